/*
 * Drives the dictionary controller through MockMvc and through real HTTP. It covers creating ITEM
 * and SQL dictionaries, checking that they are stored both in dictionary.xml under TestApp.conf()
 * and in DictionaryContext, rendering the edit form, validating codes and SQL, listing schemas,
 * reloading, deleting, and filling a report's select query from a dictionary. All tests share the
 * c14_area table built once on the default data source, as well as the one dictionary.xml file.
 * For that reason each test creates dictionaries under its own code.
 */
package ths.jdp.report.dictionary.action;

import static org.apache.commons.lang.StringEscapeUtils.escapeHtml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.servlet.ModelAndView;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import ths.jdp.TestApp;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;

/** Dictionaries kept in dictionary.xml and DictionaryContext, and their use by a report's select condition on the report page. */
public class DictionaryManagerActionTest {

	private static final String SQL = "select code, name from c14_area order by code";

	@BeforeClass
	public static void table() {
		JdbcTemplate db = TestApp.jdbc("default");
		// Dropping first means that a rerun on the same database starts again from exactly two
		// rows.
		db.execute("drop table if exists c14_area");
		// The extra note column lets acceptsTwoColumnSqlOnly build a three-column query that must
		// be refused.
		db.execute("create table c14_area (code varchar(10), name varchar(20), note varchar(20))");
		db.update("insert into c14_area values ('01', '北区', 'n'), ('02', '南区', 's')");
	}

	/**
	 * Sets UTF-8 on the request, requires status 200 and decodes the body as UTF-8, so Chinese
	 * messages compare equal.
	 */
	private static JSONObject json(MockHttpServletRequestBuilder request) throws Exception {
		return JSONObject.fromObject(TestApp.mvc().perform(request.characterEncoding("UTF-8")).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}

	private static void create(String code, String type, String items) throws Exception {
		MockHttpServletRequestBuilder request = post("/report/dictionary/createDictionary.vm").param("code", code)
				.param("name", code + "名").param("desc", "说明").param("state", "1").param("type", type);
		if ("SQL".equals(type)) {
			request.param("datasource", "default").param("schema", "test").param("sql", SQL);
		} else {
			request.param("item", items);
		}
		assertEquals("true", json(request).get("operate"));
	}

	/**
	 * The file is read again on each call, so the result reflects the latest write; a code with no
	 * dic element gives null, which deletes relies on.
	 */
	private static Element dic(String code) throws Exception {
		Document doc = new SAXReader().read(new File(TestApp.conf(), "report/dictionary/dictionary.xml"));
		return (Element) doc.selectSingleNode("/dictionaries/dic[@code='" + code + "']");
	}

	@Test
	public void createsItemAndSqlDictionaries() throws Exception {
		create("C14_YN", "ITEM", "1:1:是,2:0:否");
		create("C14_AREA", "SQL", null);
		assertEquals(2, dic("C14_YN").elements("item").size());
		assertEquals("否", ((Element) dic("C14_YN").elements("item").get(1)).attributeValue("value"));
		// The query is kept as the element's text, and the data source as an attribute.
		assertEquals(SQL, dic("C14_AREA").getTextTrim());
		assertEquals("default", dic("C14_AREA").attributeValue("datasource"));
		// The printed maps list entries in item order and in row order.
		assertEquals("{1=是, 0=否}", DictionaryContext.getDictionary("C14_YN").getItems().toString());
		assertEquals("{01=北区, 02=南区}", DictionaryContext.getDictionary("C14_AREA").getItems().toString());
	}

	@Test
	public void opensTheFormWithTheStoredValues() throws Exception {
		create("C14_EDIT", "SQL", null);
		ModelAndView mav = TestApp.mvc().perform(get("/report/dictionary/addNewDictionary.vm").param("code", "C14_EDIT"))
				.andReturn().getModelAndView();
		assertEquals("report/systemmanager/dictionary/rpt_dictionary_designer_addnew", mav.getViewName());
		assertEquals(SQL, ((ReportDictionary) mav.getModel().get("reportDictionary")).getSql());
		assertTrue(((List<?>) mav.getModel().get("dataSourceIdList")).contains("pg"));

		// A real HTTP render checks the template output, including that the stored data source
		// comes out as the selected option.
		String page = TestApp.httpGet("/report/dictionary/addNewDictionary.vm?code=C14_EDIT");
		assertTrue(page, page.contains("value=\"C14_EDIT名\"") && page.contains(SQL)
				&& page.contains("<option value=\"pg\">") && page.contains("<option value=\"default\" selected>"));
		create("C14_ITEMS", "ITEM", "1:a:甲,2:b:乙");
		page = TestApp.httpGet("/report/dictionary/addNewDictionary.vm?code=C14_ITEMS");
		// An ITEM dictionary's items are joined back into the same string format they were created
		// from.
		assertTrue(page, page.contains("1:a:甲,2:b:乙"));
		page = TestApp.httpGet("/report/dictionary/addNewDictionary.vm");
		// With no code, the form posts to createDictionary.
		assertTrue(page, page.contains("action=\"/report/dictionary/createDictionary.vm\""));
	}

	@Test
	public void refusesAUsedCode() throws Exception {
		create("C14_USED", "ITEM", "1:1:x");
		// A code already in use answers "false", and an unused one answers "true".
		assertEquals("false", json(post("/report/dictionary/toValidataCode.vm").param("code", "C14_USED")).get("operate"));
		assertEquals("true", json(post("/report/dictionary/toValidataCode.vm").param("code", "C14_FREE")).get("operate"));
	}

	@Test
	public void acceptsTwoColumnSqlOnly() throws Exception {
		JSONObject two = json(post("/report/dictionary/toValidataSql.vm").param("sql", SQL).param("datasource", "default"));
		assertEquals("true", two.get("operate"));
		assertEquals("SQL执行成功", two.get("message"));
		// A three-column query is refused even though it runs.
		assertEquals("false", json(post("/report/dictionary/toValidataSql.vm")
				.param("sql", "select code, name, note from c14_area").param("datasource", "default")).get("operate"));
	}

	@Test
	public void listsTheSchemasOfADataSource() throws Exception {
		JSONObject answer = json(post("/report/dictionary/getSchema.vm").param("datasource", "default"));
		// The schema names come back as JSON text inside the message field.
		JSONArray schemas = JSONArray.fromObject(answer.getString("message"));
		assertTrue(schemas.toString(), schemas.contains("test") && schemas.contains("information_schema"));
	}

	@Test
	public void reloadsAfterTheTableChanged() throws Exception {
		create("C14_RELOAD", "SQL", null);
		JdbcTemplate db = TestApp.jdbc("default");
		// The new row exists only in the table, so C14_RELOAD can show it only after a reload.
		db.update("insert into c14_area values ('03', '西区', 'w')");
		try {
			JSONObject answer = json(post("/report/dictionary/replaceDictionary.vm"));
			assertTrue(answer.getString("message"), answer.getString("message").startsWith("字典信息加载完毕,共加载"));
			assertEquals("西区", DictionaryContext.getDictionary("C14_RELOAD").getItems().get("03"));
		} finally {
			db.update("delete from c14_area where code = '03'");
		}
	}

	@Test
	public void reloadReadsTheTypeInAnyCase() throws Exception {
		create("C14_LOWER", "SQL", null);
		File file = new File(TestApp.conf(), "report/dictionary/dictionary.xml");
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The regex changes only the type attribute inside the C14_LOWER tag, with $1 keeping the
		// attributes before it; it needs code to come before type in that tag.
		Files.write(file.toPath(), xml.replaceFirst("(code=\"C14_LOWER\"[^>]*)type=\"SQL\"", "$1type=\"sql\"")
				.getBytes(StandardCharsets.UTF_8));
		assertEquals("sql", dic("C14_LOWER").attributeValue("type"));
		json(post("/report/dictionary/replaceDictionary.vm"));
		assertEquals("{01=北区, 02=南区}", DictionaryContext.getDictionary("C14_LOWER").getItems().toString());
	}

	@Test
	public void deletes() throws Exception {
		create("C14_DEL", "ITEM", "1:1:x");
		// The delete request sends both the code and the dictionary's name.
		assertEquals("true", json(post("/report/dictionary/delDictionary.vm").param("code", "C14_DEL").param("name", "C14_DEL名"))
				.get("operate"));
		assertNull(dic("C14_DEL"));
		// The delete clears the entry from the loaded context as well as from the file.
		assertNull(DictionaryContext.getDictionary("C14_DEL"));
	}

	@Test
	public void reportSelectConditionOffersTheDictionaryItems() throws Exception {
		// The item keys 01 and 02 equal the c14_area codes the report lists.
		create("C14_REGION", "ITEM", "1:01:北区,2:02:南区");
		// The select query's body names the dictionary that supplies its options, and defaultvalue
		// {code} takes the request's code parameter.
		Files.write(new File(TestApp.conf(), "report/reportfile/c14_dicreport.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<root><paramlist/><script></script>"
				+ "<data datasource=\"default\" maintitle=\"c14\" titlenum=\"1\" pagesize=\"10\"><![CDATA[select code, name from c14_area]]></data>"
				+ "<datacols><col colname=\"code\" init=\"true\" show=\"true\" index=\"0\" sortdirect=\"asc\" defaultsort=\"on\"/>"
				+ "<col colname=\"name\" init=\"true\" show=\"true\" index=\"1\"/></datacols>"
				+ "<toolbar isshow=\"true\"><operations/><querys><query id=\"q1\" name=\"code\" showname=\"区域\" type=\"select\""
				+ " defaultvalue=\"{code}\" contrast=\"=\" querysourcetype=\"datacols\">C14_REGION</query></querys></toolbar>"
				+ "<creator id=\"reportcreater\" classpath=\"ths.jdp.report.fixedreport.service.creator.ReportSql\" function=\"createReport\"/>"
				+ "<actionlist/><page pagetype=\"sql\"/></root>").getBytes(StandardCharsets.UTF_8));
		// code=02 should preselect 南区, and the new session keeps this request apart from any
		// earlier state.
		Map<String, Object> model = TestApp.mvc().perform(get("/report/list.vm").param("xmlname", "c14_dicreport").param("code", "02")
				.session(new MockHttpSession()))
				.andReturn().getModelAndView().getModel();
		String toolbar = String.valueOf(model.get("toolbarhtml"));
		// Each option's title is the HTML-escaped name, and only the 02 option carries selected.
		assertTrue(toolbar, toolbar.contains("<option value =\"01\" title=\"" + escapeHtml("北区") + "\" >")
				&& toolbar.contains("<option value =\"02\" title=\"" + escapeHtml("南区") + "\" selected>"));
	}
}
