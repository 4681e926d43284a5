/*
 * Tests reports, topics and row details built from metadata topics, through the meta actions'
 * URLs. Before any test runs, metadataService writes JSON topic and dictionary files into a
 * temporary folder, sets jdp.meta.api.context to that folder, and recreates and fills two tables
 * on data source "default". JUnit creates a new instance for each test method, so the session
 * field gives each test one session that all of its requests share. Tests that use details first
 * call detailsAction, which creates the meta_e18_meta report and saves its details-page action.
 * The ad-hoc query test first reads the column nodes from the query page's model, then builds the
 * applyQuery post from them.
 */
package ths.jdp.report.meta.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.servlet.ModelAndView;

import com.fasterxml.jackson.databind.ObjectMapper;

import ths.jdp.TestApp;
import ths.jdp.core.dao.base.Paging;

/**
 * Reports and topics from metadata topics, and their row details, through the meta actions' .vm URLs. The metadata service's
 * folder (jdp.meta.api.context) holds topic e18_meta over MariaDB tables e18_orders and e18_region on the program's
 * data source "default", e18_sql the same with its own JDBC settings, and dictionary e18_region.
 */
public class MetaActionTest {

	/**
	 * Writes the posted column lists as JSON and reads the query page's dimensions back.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	/**
	 * Shared by every request in one test, so the tempReportKey and the query page's temporary
	 * state carry across its calls.
	 */
	private final MockHttpSession session = new MockHttpSession();

	@BeforeClass
	public static void metadataService() throws Exception {
		File folder = Files.createTempDirectory("e18meta").toFile();
		System.setProperty("jdp.meta.api.context", folder.getPath());
		// As the tests below show, type "3" columns become shown columns, type "1" become toolbar
		// conditions (a region select filled from the dictionary, and a like input on name), and
		// type "2" sorts by id, which the first test finds descending.
		String columns = column("1", "3", "e18_orders", "id", "编号", "")
				+ "," + column("2", "3", "e18_orders", "name", "名称", "")
				+ "," + column("3", "3", "e18_region", "rname", "地区", "")
				+ "," + column("4", "3", "e18_orders", "amount", "金额", ",'topicColumnDataType':'2'")
				+ "," + column("5", "1", "e18_orders", "region", "地区", ",'queryColumnControlType':'SELECT','queryColumnContrastMode':'EQUALS','queryColumnDictionary':'e18_region'")
				+ "," + column("6", "1", "e18_orders", "name", "名称", ",'queryColumnControlType':'INPUT','queryColumnContrastMode':'LIKE'")
				+ "," + column("7", "2", "e18_orders", "id", "编号", ",'sortColumnSortType':'1'");
		// The topic is written with single quotes and converted by write. It left-joins
		// e18_orders.region to e18_region.code, and the text ends open at 'datasource': so each
		// file can append its own data source object.
		String topic = "{'topicName':'订单','columnSrc':'table','dialect':'MYSQL','topicDownToPageSize':'200',"
				+ "'tables':[{'instanceId':'e18_orders','instance':{'tableSchema':'test'}},{'instanceId':'e18_region','instance':{'tableSchema':'test'}}],"
				+ "'relations':[{'topicRelationId':'r1','leftTableSchema':'test','leftTableInstanceCode':'e18_orders','leftColumnInstanceCode':'region',"
				+ "'rightTableSchema':'test','rightTableInstanceCode':'e18_region','rightColumnInstanceCode':'code','topicRelationJoinType':'left join'}],"
				+ "'columns':[" + columns + "],'datasource':";
		// e18_meta names only the program's data source, and its report uses creator
		// ReportFromMeta. e18_sql carries full JDBC settings, and its report becomes a ReportSql
		// report on data source e18db.
		write(new File(folder, "e18_meta.json"), topic + "{'datasourceCode':'default'}}");
		write(new File(folder, "e18_sql.json"), topic + "{'datasourceCode':'e18db','driverClass':'com.mysql.cj.jdbc.Driver',"
				+ "'jdbcUrl':'jdbc:mysql://127.0.0.1:3306/test?useSSL=false&allowPublicKeyRetrieval=true','user':'root','password':''}}");
		// The dictionary names differ from the table's rname values, so the toolbar options come
		// from the dictionary codes while the rows show the joined table's names.
		write(new File(folder, "dictionary/e18_region.json"),
				"[{'dictionary_code':'east','dictionary_name':'东区'},{'dictionary_code':'west','dictionary_name':'西区'}]");

		JdbcTemplate jdbc = TestApp.jdbc("default");
		jdbc.execute("drop table if exists e18_orders");
		jdbc.execute("drop table if exists e18_region");
		jdbc.execute("create table e18_orders (id int primary key, name varchar(20), region varchar(10), amount int)");
		jdbc.execute("create table e18_region (code varchar(10), rname varchar(10))");
		jdbc.update("insert into e18_region values ('east', '东部'), ('west', '西部')");
		for (int i = 1; i <= 25; i++) {
			// Rows n01 to n25 with zero-padded names: even ids are east (12 rows) and odd ids are
			// west (13 rows), and the amount is id × 10.
			jdbc.update("insert into e18_orders values (?,?,?,?)", i, String.format("n%02d", i), i % 2 == 0 ? "east" : "west", i * 10);
		}
	}

	/**
	 * The id doubles as topicColumnSort. The more text is placed just before the closing brace, so
	 * it must be empty or start with a comma.
	 */
	private static String column(String id, String type, String table, String code, String name, String more) {
		return "{'topicColumnId':'" + id + "','topicColumnType':'" + type + "','topicColumnDataType':'1','topicColumnSort':'" + id
				+ "','quotaColumnName':'" + name + "','isShow':'true','instanceId':'" + table + "." + code + "','tableInstanceId':'" + table
				+ "','tableInstanceCode':'" + table + "','instance':{'instanceCode':'" + code + "','instanceName':'" + name
				+ "','tableSchema':'test','columnDatatype':'varchar'}" + more + "}";
	}

	private static void write(File file, String json) throws Exception {
		file.getParentFile().mkdirs();
		// Every single quote becomes a double quote, so no value written this way can hold an
		// apostrophe.
		Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	private static String file(String path) throws Exception {
		return new String(Files.readAllBytes(new File(TestApp.conf(), path).toPath()), StandardCharsets.UTF_8);
	}

	private ModelAndView view(String url, String... params) throws Exception {
		return perform(get(url), params).getModelAndView();
	}

	/**
	 * Params come as name/value pairs, and the request always carries this test's session.
	 */
	private org.springframework.test.web.servlet.MvcResult perform(MockHttpServletRequestBuilder request, String... params) throws Exception {
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return TestApp.mvc().perform(request.session(session)).andReturn();
	}

	/** the page's joined(): the objects as JSON, comma-joined, a single quote written as ≡ */
	private static String joined(List<Object> list) throws Exception {
		String json = JSON.writeValueAsString(list);
		// Cutting off the first and last characters removes the array brackets. Single quotes
		// inside values become ≡ only after JSON encoding.
		return json.substring(1, json.length() - 1).replace('\'', '≡');
	}

	/** createreport on a topic: the redirect to the report meta_<topicCode> */
	private String createReport(String topicCode) throws Exception {
		// The report file is meta_ plus the topic code; the action answers with a redirect to its
		// listing.
		return perform(get("/report/meta/createreport.vm"), "topicCode", topicCode).getResponse().getRedirectedUrl();
	}

	@Test
	public void reportFromATopicShowsItsRowsPagedWithItsConditions() throws Exception {
		assertEquals("/report/list.action?xmlname=meta_e18_meta", createReport("e18_meta"));
		String xml = file("report/reportfile/meta_e18_meta.xml");
		assertTrue(xml, xml.contains("creator.ReportFromMeta") && xml.contains("maintitle=\"订单\""));
		assertTrue(file("report/category/reportsort.xml").contains("xmlname=\"meta_e18_meta\""));

		ModelAndView first = view("/report/list.vm", "xmlname", "meta_e18_meta");
		String html = (String) first.getModel().get("html");
		assertTrue(html, html.contains(">编号<") && html.contains(">名称<") && html.contains(">地区<") && html.contains(">金额<"));
		// Eleven rows: one header and ten data rows of the first page.
		assertEquals(11, html.split("<tr").length - 1);
		// sorted by id descending, the region's name from the related table
		assertTrue(html, html.indexOf(">n25<") > 0 && html.indexOf(">n25<") < html.indexOf(">n24<") && html.contains(">西部<"));
		// Descending from n25, the first page ends at n16, so n15 is on page 2.
		assertFalse(html, html.contains(">n15<"));
		String toolbar = (String) first.getModel().get("toolbarhtml");
		assertTrue(toolbar, toolbar.contains("name=\"region\"") && toolbar.contains("<option value =\"east\"") && toolbar.contains("name=\"name\""));

		// With region east, 12 rows at 10 per page give 2 pages, and page 2 holds the two lowest
		// even ids, n04 and n02, plus the header.
		ModelAndView second = view("/report/list.vm", "xmlname", "meta_e18_meta", "region", "east", "pageNum", "2",
				"tempReportKey", (String) first.getModel().get("tempReportKey"));
		Paging<?> page = (Paging<?>) second.getModel().get("page");
		assertEquals(12, page.getTotal());
		assertEquals(2, page.getPages());
		html = (String) second.getModel().get("html");
		assertEquals(3, html.split("<tr").length - 1);
		assertTrue(html, html.contains(">n04<") && html.contains(">n02<") && html.contains(">东部<") && !html.contains("西部"));
	}

	@Test
	public void reportFromATopicWithJdbcSettingsIsASqlReportOnThem() throws Exception {
		assertEquals("/report/list.action?xmlname=meta_e18_sql", createReport("e18_sql"));
		String xml = file("report/reportfile/meta_e18_sql.xml");
		assertTrue(xml, xml.contains("creator.ReportSql") && xml.contains("datasource=\"e18db\"")
				&& xml.contains("from test.e18_orders left join test.e18_region"));
		// like n1 matches n10 to n19 but not n01, because the name is zero-padded, so there are
		// ten rows plus the header.
		String html = (String) view("/report/list.vm", "xmlname", "meta_e18_sql", "name", "n1").getModel().get("html");
		assertTrue(html, html.contains(">n19<") && html.contains(">n10<") && !html.contains(">n20<"));
		assertEquals(11, html.split("<tr").length - 1);
	}

	private void detailsAction() throws Exception {
		createReport("e18_meta");
		// The column values are given as code, label and a number; hrefCol and columnNum are the
		// detail page's settings.
		perform(post("/report/reportmanagerData/saveDetailsPage.vm"), "xmlname", "meta_e18_meta", "hrefCol", "2", "columnNum", "2",
				"column", "name:名称:1", "column", "amount:金额:1", "column", "rname:地区:4");
	}

	@Test
	public void actionsAndColumnsOfTheTopicsReport() throws Exception {
		detailsAction();
		String actions = perform(get("/report/meta/reportactionlist.vm"), "topicCode", "e18_meta", "actionType", "ReportSaveDetailsPage")
				.getResponse().getContentAsString();
		assertTrue(actions, actions.startsWith("[{\"ths.jdp.report.fixedreport.actionlist.ReportSaveDetailsPage\":{")
				&& actions.contains("\"columnNum\":\"2\""));
		assertEquals("[]", perform(get("/report/meta/reportactionlist.vm"), "topicCode", "e18_meta", "actionType", "ReportColor")
				.getResponse().getContentAsString());

		String columns = perform(get("/report/meta/reportColumns.vm"), "topicCode", "e18_meta").getResponse().getContentAsString();
		assertTrue(columns, columns.matches("(?s)\\[\\{.*\"colname\":\"id\".*\"colname\":\"name\".*\"colname\":\"rname\".*"
				+ "\"colname\":\"amount\".*\"colname\":\"region\".*\\]"));
		assertTrue(columns, columns.contains("\"coldescr\":\"金额\""));
	}

	@Test
	public void rowDetailOfTheTopicsReport() throws Exception {
		detailsAction();
		// Row 7 is odd, so it joins to west and shows 西部; its amount is 7 × 10 = 70, returned as
		// text.
		ModelAndView detail = view("/report/detailformeta.vm", "xmlname", "meta_e18_meta", "pkName", "id", "pkValue", "7");
		assertEquals("report/reportmanager/report_form_look", detail.getViewName());
		@SuppressWarnings("unchecked")
		Map<String, Object> values = (Map<String, Object>) detail.getModel().get("col");
		assertEquals("n07", values.get("名称"));
		assertEquals("70", values.get("金额"));
		assertEquals("西部", values.get("地区"));
		@SuppressWarnings("unchecked")
		Map<Integer, List<Map<String, Object>>> rowMap = (Map<Integer, List<Map<String, Object>>>) detail.getModel().get("rowMap");
		// The three saved columns, with columnNum 2, are laid out in two rows.
		assertEquals(2, rowMap.size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void topicFromAMetadataTopicOpensTheAdHocQuery() throws Exception {
		// Creating a topic redirects to the ad-hoc query page for it.
		assertEquals("/report/querymanager/jumpCustomQuery.vm?topicxmlname=e18_meta",
				perform(get("/report/meta/createtopic.vm"), "topicCode", "e18_meta", "topicName", "订单主题").getResponse().getRedirectedUrl());
		String topic = file("report/topic/e18_meta.xml");
		assertTrue(topic, topic.contains("code=\"e18_meta\"") && topic.contains("name=\"订单主题\"") && topic.contains("from=\"meta\""));
		assertTrue(file("report/category/topicsort.xml").contains("xmlname=\"e18_meta\""));
		// again: the topic is renamed in place, still once in the topic tree
		perform(get("/report/meta/createtopic.vm"), "topicCode", "e18_meta", "topicName", "订单主题二");
		assertTrue(file("report/topic/e18_meta.xml").contains("name=\"订单主题二\""));
		// Splitting on the text gives 2 parts only if it appears exactly once, not at the very
		// end.
		assertEquals(2, file("report/category/topicsort.xml").split("xmlname=\"e18_meta\"").length);

		ModelAndView query = view("/report/querymanager/jumpCustomQuery.vm", "topicxmlname", "e18_meta");
		assertEquals("meta", query.getModel().get("topicFrom"));
		// the page's rows (rpt_adhoc_query_main.jsp): a header where a node's code is 0, else a column as column() sends it
		List<String> headers = new ArrayList<String>();
		Map<String, Map<String, Object>> columns = new HashMap<String, Map<String, Object>>();
		for (Map<String, Object> n : (List<Map<String, Object>>) JSON.readValue(
				StringEscapeUtils.unescapeJavaScript((String) query.getModel().get("dimensions")), List.class)) {
			// Nodes whose code is 0 are the group headers; every other node is a column.
			if ("0".equals(String.valueOf(n.get("code")))) {
				headers.add((String) n.get("name"));
				continue;
			}
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			// Each pair is the key the page posts, then the node key it is read from; a missing
			// node value is posted as "".
			for (String[] key : new String[][] {{"topicFrom", "topicFrom"}, {"tablecode", "tableCode"}, {"columncode", "code"},
					{"columnname", "name"}, {"dataType", "dataType"}, {"inputType", "inputType"}, {"dateType", "dateType"}, {"trid", "id"}}) {
				c.put(key[0], n.get(key[1]) == null ? "" : n.get(key[1]));
			}
			// The map is keyed by tableCode.code, and tableCode includes the schema, as in
			// "test.e18_orders.name".
			columns.put(n.get("tableCode") + "." + n.get("code"), c);
		}
		assertEquals("[维度, 度量]", headers.toString());

		// the ad-hoc query applied on the meta topic, as queryParams() posts it: names and regions shown, the orders of region east
		List<Object> show = new ArrayList<Object>();
		for (String key : new String[] {"test.e18_orders.name", "test.e18_region.rname"}) {
			Map<String, Object> s = new LinkedHashMap<String, Object>(columns.get(key));
			s.put("cumulativefunction", "");
			s.put("dimensionType", "dimension");
			show.add(s);
		}
		Map<String, Object> east = new LinkedHashMap<String, Object>(columns.get("test.e18_orders.region"));
		// A single equals condition on region east; querytext carries the dictionary's name for
		// it.
		east.put("relationValue", "[{\"operator\":\"=\",\"operatortext\":\"等于\",\"queryvalue\":\"east\",\"querytext\":\"东区\"}]");
		Map<String, Object> form = query.getModel();
		String temp = (String) form.get("tempXmlName");
		// Posts the fields the query page's model supplied, with the shown columns and the east
		// condition joined as the page's script joins them.
		String applied = perform(post("/report/querymanager/applyQuery.vm"), "topic", (String) form.get("topic"), "topicFrom",
				(String) form.get("topicFrom"), "dbtype", (String) form.get("dbtype"), "tempXmlName", temp, "queryXmlName", "", "queryXmlname", "",
				"name", "", "description", "", "sort", (String) form.get("sortname"), "showColumns", joined(show), "groupColumns", "",
				"queryColumns", joined(Collections.singletonList(east))).getResponse().getContentAsString();
		assertTrue(applied, applied.contains("\"operate\":\"true\""));
		Paging<?> page = (Paging<?>) view("/report/list.vm", "xmlname", temp, "customquery", "true").getModel().get("page");
		assertEquals(12, page.getTotal());
		for (Object row : page.getList().subList(1, page.getList().size())) {
			// Each data row starts with an even-numbered name from n02 to n24, followed by the
			// east region's name from the joined table.
			assertTrue(row.toString(), row.toString().matches("\\[n(0[2468]|1[02468]|2[024]), 东部.*"));
		}
	}
}
