/*
 * Drives the dataset manager endpoints through TestApp's MockMvc and its Jetty server. Each test
 * makes a fresh dataset from the datasetdefault template through create and edits it with posts
 * whose JSON replies call parses. It then checks both the replies and the dataset file in the
 * running copy's report/dataset folder. sales runs once beforehand and fills b13_sales, the table
 * the saved SQL queries. The last two tests also put a dataset into a report and render the report
 * and the designer pages.
 */
package ths.jdp.report.dataset.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.servlet.ModelAndView;

import com.fasterxml.jackson.databind.ObjectMapper;

import ths.jdp.TestApp;
import ths.jdp.report.fixedreport.bean.ReportXmlDataCol;

/** Datasets through ReportDatasetManagerAction, on datasets made from datasetdefault over b13_sales, and a report taking one. */
public class ReportDatasetManagerActionTest {

	/**
	 * {area} sits inside the like pattern, so filling it with east keeps only rows whose AREA
	 * contains east.
	 */
	private static final String SQL = "select ID, AREA, AMT from b13_sales where AREA like '%{area}%'";

	@BeforeClass
	public static void sales() {
		JdbcTemplate jdbc = TestApp.jdbc("default");
		jdbc.execute("drop table if exists b13_sales");
		jdbc.execute("create table b13_sales (ID int primary key, AREA varchar(10), AMT int)");
		// Rows 1 to 6: even ids are east and odd ids west, and AMT is ten times the id, so rows 2,
		// 4 and 6 are east with AMT 20, 40 and 60.
		for (int i = 1; i <= 6; i++) {
			jdbc.update("insert into b13_sales values (?,?,?)", i, i % 2 == 0 ? "east" : "west", i * 10);
		}
	}

	/** a new dataset; answers its name */
	public static String create() throws Exception {
		// Creation answers a redirect to the designer rather than JSON, so the name has to be
		// taken from the redirect URL.
		String location = TestApp.mvc().perform(post("/report/datasetmanager/createXmlAndOpenDatasetDesigner.vm")
				.param("template", "datasetdefault")).andReturn().getResponse().getRedirectedUrl();
		assertTrue(location, location.startsWith("/report/datasetmanager/jumppage.vm?jumpurl=rpt_dataset_designer&datasetname="));
		Thread.sleep(2); // the next one gets another millisecond, so another name
		return location.substring(location.lastIndexOf('=') + 1);
	}

	/** saves the dataset's data: a SQL on data source default */
	private static Map<?, ?> saveData(String name, String sql) throws Exception {
		// Answers the JSON reply; saving also derives the dataset's columns from the SQL, as the
		// next test checks.
		return call(post("/report/datasetmanager/saveData.vm").param("datasetname", name).param("datasource", "default")
				.param("datatype", "sql").param("cdata", sql));
	}

	private static File file(String folder, String name) {
		return new File(TestApp.conf(), "report/" + folder + "/" + name + ".xml");
	}

	private static Document xml(String name) throws Exception {
		return new SAXReader().read(file("dataset", name));
	}

	private static Map<?, ?> call(MockHttpServletRequestBuilder request) throws Exception {
		// Forces UTF-8 on the request so Chinese parameter values arrive intact; the body is
		// parsed as a JSON object.
		String json = TestApp.mvc().perform(request.characterEncoding("UTF-8")).andReturn().getResponse().getContentAsString();
		return new ObjectMapper().readValue(json, Map.class);
	}

	private static ModelAndView showColumns(String name) throws Exception {
		return TestApp.mvc().perform(get("/report/datasetmanager/showColumns.vm").param("datasetname", name)
				.param("jumpurl", "rpt_dataset_columns")).andReturn().getModelAndView();
	}

	@Test
	public void createLandsInTheDesigner() throws Exception {
		String name = create();
		assertEquals("新建数据集", xml(name).valueOf("/root/data/@maintitle"));
		String designer = TestApp.httpGet("/report/datasetmanager/jumppage.vm?jumpurl=rpt_dataset_designer&datasetname=" + name)
				.replaceAll(";jsessionid=[^?]*", "");
		assertTrue(designer, designer.contains("数据集 " + name + " 新建数据集")
				&& designer.contains("/report/datasetmanager/jumppage.vm?jumpurl=rpt_dataset_data&datasetname=" + name)
				&& designer.contains("/report/datasetmanager/showColumns.vm?jumpurl=rpt_dataset_columns&datasetname=" + name)
				&& designer.contains("jumpurl=rpt_dataset_param") && designer.contains("jumpurl=rpt_dataset_title"));
		// The start page offers creation from datasetdefault and embeds no iframe.
		String start = TestApp.httpGet("/report/datasetmanager/designer.vm");
		assertTrue(start, start.contains("/report/datasetmanager/createXmlAndOpenDatasetDesigner.vm?template=datasetdefault")
				&& !start.contains("iframe"));
	}

	@Test
	public void saveDataDerivesTheColumnsThatAreListedAndSaved() throws Exception {
		String name = create();
		assertEquals("操作成功！", saveData(name, SQL).get("message"));
		Document doc = xml(name);
		assertEquals("default", doc.valueOf("/root/data/@datasource"));
		assertEquals(SQL, doc.valueOf("/root/data").trim());
		// There is one column per selected column; XPath counts from 1, so col[3] is AMT.
		assertEquals(3, doc.selectNodes("/root/datacols/col").size());
		assertEquals("AMT", doc.valueOf("/root/datacols/col[3]/@colname"));

		ModelAndView columns = showColumns(name);
		assertEquals("report/datasetmanager/rpt_dataset_columns", columns.getViewName());
		assertEquals("sql", ((Map<?, ?>) columns.getModel().get("paramMap")).get("datatype"));
		List<?> list = (List<?>) columns.getModel().get("columns");
		// The model's list counts from 0, so index 1 is AREA.
		assertEquals("AREA", ((ReportXmlDataCol) list.get(1)).getColname());

		// Only descriptions and colsort are sent; the checks below confirm that the attributes not
		// sent are kept.
		Map<?, ?> saved = call(post("/report/datasetmanager/saveColumns.vm").param("datasetname", name)
				.param("columns[0].colname", "ID").param("columns[0].coldescr", "编号")
				.param("columns[1].colname", "AREA").param("columns[1].coldescr", "地区").param("columns[1].colsort", "true")
				.param("columns[2].colname", "AMT").param("columns[2].coldescr", "金额"));
		assertEquals("设置成功！", saved.get("message"));
		doc = xml(name);
		assertEquals("地区", doc.valueOf("/root/datacols/col[@colname='AREA']/@coldescr"));
		assertEquals("true", doc.valueOf("/root/datacols/col[@colname='AREA']/@colsort"));
		// init, show and index stay as saveData set them
		assertEquals("true", doc.valueOf("/root/datacols/col[@colname='AMT']/@init"));
		assertEquals("2", doc.valueOf("/root/datacols/col[@colname='AMT']/@index"));
		assertEquals(3, ((List<?>) showColumns(name).getModel().get("columns")).size());
	}

	@Test
	public void aFailingSqlShowsNoColumns() throws Exception {
		String name = create();
		// The failing SQL is still saved; showColumns then lists no columns but keeps the SQL text
		// in paramMap.
		saveData(name, "select NOPE from b13_sales");
		ModelAndView columns = showColumns(name);
		assertEquals(0, ((List<?>) columns.getModel().get("columns")).size());
		assertEquals("select NOPE from b13_sales", ((Map<?, ?>) columns.getModel().get("paramMap")).get("cdata"));
	}

	@Test
	public void columnSqlIsSaved() throws Exception {
		String name = create();
		saveData(name, SQL);
		assertEquals("操作成功！", call(post("/report/datasetmanager/saveColSql.vm").param("datasetname", name)
				.param("colindex", "2").param("cdata", "select 'east' from dual")).get("message"));
		assertEquals("select 'east' from dual", xml(name).valueOf("/root/datacols/col[@colname='AREA']"));
		// Columns without their own SQL keep empty text.
		assertEquals("", xml(name).valueOf("/root/datacols/col[@colname='ID']"));
	}

	@Test
	public void paramsAreAddedRefusedWhenDuplicateAndDeleted() throws Exception {
		String name = create();
		Map<?, ?> added = call(post("/report/datasetmanager/managerParam.vm").param("datasetname", name).param("name", "area")
				.param("replace", "area").param("format", "request").param("content", "e"));
		// The post has no id, so it adds a param; operate answers "true" as a string.
		assertEquals("true", added.get("operate"));
		String id = xml(name).valueOf("/root/paramlist/param/@id");
		assertEquals("area", xml(name).valueOf("/root/paramlist/param[@id='" + id + "']/@place"));

		// The same name sent without an id is refused, and the count check below shows nothing was
		// added.
		Map<?, ?> duplicate = call(post("/report/datasetmanager/managerParam.vm").param("datasetname", name).param("name", "area")
				.param("replace", "area2").param("format", "custom"));
		assertEquals("参数名不能重复！", duplicate.get("message"));
		assertEquals("false", duplicate.get("operate"));
		// the same param edited under its id keeps its name
		call(post("/report/datasetmanager/managerParam.vm").param("datasetname", name).param("id", id).param("name", "area")
				.param("replace", "area").param("format", "request").param("content", "w"));
		assertEquals(1, xml(name).selectNodes("/root/paramlist/param").size());
		// The edit replaced the text e with w.
		assertEquals("w", xml(name).valueOf("/root/paramlist/param"));

		ModelAndView page = TestApp.mvc().perform(get("/report/datasetmanager/jumppage.vm").param("datasetname", name)
				.param("jumpurl", "rpt_dataset_param").param("id", id)).andReturn().getModelAndView();
		assertEquals("area", ((ths.jdp.report.fixedreport.bean.ReportXmlParam) page.getModel().get("curEditParam")).getReplace());

		assertEquals("删除成功！", call(post("/report/datasetmanager/deleteParam.vm").param("datasetname", name).param("id", id)).get("message"));
		assertEquals(0, xml(name).selectNodes("/root/paramlist/param").size());
		// Deleting an id that is already gone answers an empty JSON object.
		assertTrue(call(post("/report/datasetmanager/deleteParam.vm").param("datasetname", name).param("id", id)).isEmpty());
	}

	@Test
	public void retitleAndRename() throws Exception {
		String name = create();
		String other = create();
		Map<?, ?> titled = call(post("/report/datasetmanager/setTitle.vm").param("datasetname", name)
				.param("datasetname_new", name).param("maintitle", "销售"));
		assertEquals("操作成功！", titled.get("message"));
		assertEquals("销售", xml(name).valueOf("/root/data/@maintitle"));

		// A new name that contains a path is refused, and no file appears in reportfile.
		Map<?, ?> outside = call(post("/report/datasetmanager/setTitle.vm").param("datasetname", name)
				.param("datasetname_new", "../reportfile/b13_x").param("maintitle", "x"));
		assertEquals("[../reportfile/b13_x]标示无效！", outside.get("message"));
		assertFalse(file("reportfile", "b13_x").exists());
		// A name already used by the other dataset is refused, and the title stays 销售.
		Map<?, ?> taken = call(post("/report/datasetmanager/setTitle.vm").param("datasetname", name)
				.param("datasetname_new", other).param("maintitle", "x"));
		assertEquals("[" + other + "]标示已经存在！", taken.get("message"));
		assertEquals("销售", xml(name).valueOf("/root/data/@maintitle"));

		Map<?, ?> renamed = call(post("/report/datasetmanager/setTitle.vm").param("datasetname", name)
				.param("datasetname_new", "b13_sales").param("maintitle", "销售额"));
		// The rename moves the file: the old one is gone, b13_sales carries the new title, and
		// recyclebin gets exactly one file whose name starts with the old name and _.
		assertEquals("b13_sales", renamed.get("datasetname"));
		assertFalse(file("dataset", name).exists());
		assertEquals("销售额", xml("b13_sales").valueOf("/root/data/@maintitle"));
		String[] recycled = new File(TestApp.conf(), "report/recyclebin").list((dir, n) -> n.startsWith(name + "_"));
		assertEquals(1, recycled.length);
	}

	@Test
	public void testSqlAnswersSuccessAndFailure() throws Exception {
		String name = create();
		assertEquals("SQL执行成功", call(post("/report/datasetmanager/testSql.vm").param("datasetname", name)
				.param("datasource", "default").param("cdata", "select ID from b13_sales")).get("message"));
		String failed = (String) call(post("/report/datasetmanager/testSql.vm").param("datasetname", name)
				.param("datasource", "default").param("cdata", "select NOPE from b13_sales")).get("message");
		// The failure text names the offending column from the database's error.
		assertTrue(failed, failed.startsWith("SQL运行失败") && failed.contains("NOPE"));
	}

	@Test
	public void deleteBacksTheFileUp() throws Exception {
		String name = create();
		assertEquals("操作成功！", call(post("/report/datasetmanager/deleteDataset.vm").param("datasetname", name)).get("message"));
		assertFalse(file("dataset", name).exists());
		// Delete leaves exactly one backup in recdataset, whose name starts with the dataset name
		// and _.
		String[] backups = new File(TestApp.conf(), "report/recdataset").list((dir, n) -> n.startsWith(name + "_"));
		assertEquals(1, backups.length);
	}

	@Test
	public void aReportTakesTheDataset() throws Exception {
		String name = create();
		call(post("/report/datasetmanager/managerParam.vm").param("datasetname", name).param("name", "area")
				.param("replace", "area").param("format", "request"));
		saveData(name, SQL);
		TestApp.mvc().perform(post("/report/reportmanager/createXmlAndOpenDesigner.vm").param("template", "reportdefault")
				.param("xmlname", "b13_report"));
		// saveDataset copies the dataset's SQL and its three columns into b13_report, as checked
		// below.
		assertEquals("操作成功！", call(post("/report/reportmanagerData/saveDataset.vm").param("xmlname", "b13_report")
				.param("datasetname", name)).get("message"));
		Document report = new SAXReader().read(file("reportfile", "b13_report"));
		assertEquals(SQL, report.valueOf("/root/data").trim());
		assertEquals(3, report.selectNodes("/root/datacols/col").size());

		String html = (String) TestApp.mvc().perform(get("/report/list.vm").session(new MockHttpSession())
				.param("xmlname", "b13_report").param("area", "east")).andReturn().getModelAndView().getModel().get("html");
		// With area=east, rows 2, 4 and 6 remain; 60 is row 6's AMT, and no west row shows.
		assertTrue(html, html.contains(">east<") && !html.contains(">west<") && html.contains(">60<"));
	}

	@Test
	public void designerPagesShowTheDataset() throws Exception {
		String name = create();
		call(post("/report/datasetmanager/managerParam.vm").param("datasetname", name).param("name", "area")
				.param("replace", "area").param("format", "request"));
		saveData(name, SQL);
		String page = "/report/datasetmanager/jumppage.vm?datasetname=" + name + "&jumpurl=";
		String data = TestApp.httpGet(page + "rpt_dataset_data");
		// The JSP escapes the SQL's quotes as &#039;, and default is preselected as the data
		// source.
		assertTrue(data, data.contains("<option value=\"default\" selected>") && data.contains("AREA like &#039;%{area}%&#039;")
				&& data.contains("/report/datasetmanager/testSql.vm"));
		String columns = TestApp.httpGet("/report/datasetmanager/showColumns.vm?jumpurl=rpt_dataset_columns&datasetname=" + name);
		// Column options are numbered from 1, so AMT, the third column, has value 3.
		assertTrue(columns, columns.contains("name=\"columns[1].colname\" value=\"AREA\"") && columns.contains("<option value=\"3\">AMT</option>"));
		assertTrue(TestApp.httpGet(page + "rpt_dataset_param").contains("<td>area</td>"));
		String title = TestApp.httpGet(page + "rpt_dataset_title");
		// The title page is prefilled with the current name and the template's title.
		assertTrue(title, title.contains("name=\"datasetname_new\" value=\"" + name + "\"") && title.contains("name=\"maintitle\" value=\"新建数据集\""));
	}
}
