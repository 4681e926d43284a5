/*
 * Each test writes its own report XML file under the test configuration and opens a designer
 * dialog through its handler. It then posts a save and reads the file back. Finally it renders the
 * report page to check that the stored settings take effect. The class setup builds an eight-row
 * sales table and edits reportmap.xml once, and every test shares both. The helpers turn flat
 * key/value argument lists into MockMvc requests, each with a new session, so no session state
 * carries from one call to the next.
 */
package ths.jdp.report.fixedreport.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.servlet.ModelAndView;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import ths.jdp.TestApp;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

/**
 * The designer's data dialogs (report/reportmanager/rpt_data_*): SQL and columns, datasets, crosstabs,
 * each opened through its handler, saved, then seen on the report page over a MariaDB table.
 */
public class ReportXmlManagerDataActionTest {

	/**
	 * Four columns, matching the four columns of COLS. The crosstab and dataset tests rely on this
	 * exact column set.
	 */
	private static final String SQL = "select ID, REGION, YR, AMOUNT from r7_sales";

	/** r7_sales: east/west × 2023/2024, two rows each, with column comments; the column chooser action marked as naming columns */
	@BeforeClass
	public static void sales() throws Exception {
		// This edit of reportmap.xml adds columnEffect to the setShowCols entry, so that action
		// counts as one that names columns. The setNewCols test depends on it.
		File map = new File(TestApp.conf(), "report/template/xml/reportmap.xml");
		Files.write(map.toPath(), read(map).replace("ReportShowCols.setShowCols\"", "ReportShowCols.setShowCols\" columnEffect=\"true\"")
				.getBytes(StandardCharsets.UTF_8));
		JdbcTemplate jdbc = TestApp.jdbc("default");
		jdbc.execute("drop table if exists r7_sales");
		jdbc.execute("create table r7_sales (ID int primary key comment '编号', REGION varchar(10) comment '地区',"
				+ " YR int comment '年份', AMOUNT int comment '金额')");
		// The loop fills IDs 1 to 8 with AMOUNT = ID × 10. That gives east 2023 = 10 and 20, east
		// 2024 = 30 and 40, west 2023 = 50 and 60, and west 2024 = 70 and 80. The row counts and
		// crosstab sums asserted below follow from these values.
		int id = 0;
		for (String region : new String[] {"east", "west"}) {
			for (int yr = 2023; yr <= 2024; yr++) {
				for (int k = 1; k <= 2; k++) {
					id++;
					jdbc.update("insert into r7_sales values (?,?,?,?)", id, region, yr, id * 10);
				}
			}
		}
	}

	static File file(String xmlname) {
		return new File(TestApp.conf(), "report/reportfile/" + xmlname + ".xml");
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** a report as the designer's template makes it, with this SQL, columns and creator */
	private static void report(String xmlname, String sql, String datacols, String creator) throws Exception {
		Files.write(file(xmlname).toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><paramlist/><script></script>"
				+ "<data datasource=\"\" datatype=\"\" maintitle=\"销售\" showtitle=\"true\" titlenum=\"1\" pagesize=\"10\"><![CDATA[" + sql + "]]></data>"
				+ "<datacols>" + datacols + "</datacols><toolbar isshow=\"true\"><operations/><querys/></toolbar>" + creator
				+ "<actionlist/><page pagetype=\"sql\" total=\"true\" page=\"true\"/></root>").getBytes(StandardCharsets.UTF_8));
	}

	private static final String SQL_CREATOR = "<creator id=\"reportcreater\" classpath=\"ths.jdp.report.fixedreport.service.creator.ReportSql\" function=\"createReport\"/>";

	private static final String COLS = "<col colname=\"ID\" coldescr=\"编号\" init=\"true\" show=\"true\" index=\"0\"/>"
			+ "<col colname=\"REGION\" coldescr=\"地区\" init=\"true\" show=\"true\" index=\"1\"/>"
			+ "<col colname=\"YR\" coldescr=\"年份\" init=\"true\" show=\"true\" index=\"2\"/>"
			+ "<col colname=\"AMOUNT\" coldescr=\"金额\" init=\"true\" show=\"true\" index=\"3\"/>";

	/**
	 * Posts the parameters and parses the response body as a JSON object. The handlers answer with
	 * fields such as operate and message.
	 */
	static JSONObject json(String url, String... params) throws Exception {
		return JSONObject.fromObject(TestApp.mvc().perform(request(post(url), params)).andReturn().getResponse().getContentAsString());
	}

	/**
	 * Sends a GET and returns the handler's ModelAndView, so tests can read the view name and
	 * model entries without rendering.
	 */
	static ModelAndView open(String url, String... params) throws Exception {
		return TestApp.mvc().perform(request(get(url), params)).andReturn().getModelAndView();
	}

	/**
	 * The parameters come in pairs, name then value, so an odd count throws on the last name. Each
	 * request gets a new MockHttpSession.
	 */
	private static MockHttpServletRequestBuilder request(MockHttpServletRequestBuilder request, String... params) {
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return request.session(new MockHttpSession());
	}

	/**
	 * Builds the jumppage URL that opens a dialog view for a report by name. Tests that need more
	 * parameters append them to the result.
	 */
	private static String dialog(String view, String xmlname) {
		return "/report/reportmanagerData/jumppage.vm?jumpurl=report/reportmanager/" + view + "&xmlname=" + xmlname;
	}

	/** the report's rows on the report page (title row first) */
	@SuppressWarnings("unchecked")
	static List<List<String>> rows(String xmlname, String... params) throws Exception {
		// Copies the caller's parameters and appends the xmlname pair at the end. For example,
		// ("minamt", "60") becomes ("minamt", "60", "xmlname", name).
		String[] all = Arrays.copyOf(params, params.length + 2);
		all[params.length] = "xmlname";
		all[params.length + 1] = xmlname;
		// The list page puts a Paging into its model, and the rows are its list, with the title
		// row first.
		return (List<List<String>>) ((Paging<?>) open("/report/list.vm", all).getModel().get("page")).getList();
	}

	@Test
	public void newSqlRewritesTheColumnsThatTheListShows() throws Exception {
		// Starts from an empty SQL and no columns, so the save below must build the column list
		// from the new SQL alone.
		report("r7_sql", "", "", SQL_CREATOR);
		ModelAndView dialog = open("/report/reportmanagerData/jumppage.vm", "jumpurl", "report/reportmanager/rpt_data_sql", "xmlname", "r7_sql");
		assertEquals("report/reportmanager/rpt_data_sql", dialog.getViewName());
		assertTrue(String.valueOf(dialog.getModel().get("dataSource")), ((List<?>) dialog.getModel().get("dataSource")).contains("pg"));

		JSONObject saved = json("/report/reportmanagerData/saveData.vm", "xmlname", "r7_sql", "cdata", SQL + " where REGION = 'east'",
				"datasource", "", "datatype", "", "datasourceType", "");
		assertEquals("true", saved.get("operate"));
		String xml = read(file("r7_sql"));
		// With no stored columns, each new column takes its own name as its description, and the
		// indexes run from 0 to 3 in SQL order.
		assertTrue(xml, xml.contains("colname=\"ID\" coldescr=\"ID\" init=\"true\"") && xml.contains("index=\"0\"")
				&& xml.contains("colname=\"AMOUNT\" coldescr=\"AMOUNT\" init=\"true\"") && xml.contains("index=\"3\""));
		// The filter leaves the four east rows, so the list holds the title row plus four rows.
		// Its first data row is ID 4, east, 2024, 40.
		assertEquals(Arrays.asList(Arrays.asList("ID", "REGION", "YR", "AMOUNT"), Arrays.asList("4", "east", "2024", "40")),
				rows("r7_sql").subList(0, 2));
		assertEquals(5, rows("r7_sql").size());

		// the dialog shows the stored SQL
		String page = TestApp.httpGet(dialog("rpt_data_sql", "r7_sql"));
		// The stored SQL comes back inside the textarea with its quotes HTML-escaped as &#039;.
		assertTrue(page, page.contains("where REGION = &#039;east&#039;</textarea>") && page.contains("<option value=\"pg\" >pg</option>")
				&& page.contains("action=\"/report/reportmanagerData/saveData.vm\""));

		// fewer columns are refused and the SQL stays
		saved = json("/report/reportmanagerData/saveData.vm", "xmlname", "r7_sql", "cdata", "select ID from r7_sales", "datasource", "");
		assertEquals("false", saved.get("operate"));
		assertEquals("操作失败！不能减少sql字段", saved.get("message"));
		assertTrue(read(file("r7_sql")).contains("where REGION = 'east'"));
	}

	@Test
	public void newColumnsOfAReportWhoseActionsNameColumnsAreRecordedAsSetNewCols() throws Exception {
		// Keeps only the ID and REGION entries of COLS and gives REGION a dictionary, so the test
		// can see whether column attributes survive a SQL change.
		report("r7_newcols", "select ID, REGION from r7_sales", COLS.substring(0, COLS.indexOf("<col colname=\"YR\"")).replace("coldescr=\"地区\"", "coldescr=\"地区\" dictionary=\"r7_dic\""), SQL_CREATOR);
		Files.write(file("r7_newcols").toPath(), read(file("r7_newcols")).replace("<actionlist/>", "<actionlist><action id=\"s1\""
				+ " classpath=\"ths.jdp.report.fixedreport.actionlist.ReportShowCols\" function=\"setShowCols\"><param key=\"canShowCols\" value=\"1,2\"/>"
				+ "</action></actionlist>").getBytes(StandardCharsets.UTF_8));
		// The new SQL reorders the two stored columns and adds AMOUNT. The action names columns
		// through the reportmap.xml edit, so the save records a setNewCols action with the new
		// positions REGION:0, ID:1, AMOUNT:2.
		assertEquals("true", json("/report/reportmanagerData/saveData.vm", "xmlname", "r7_newcols", "cdata", "select REGION, ID, AMOUNT from r7_sales",
				"datasource", "").get("operate"));
		String xml = read(file("r7_newcols"));
		assertTrue(xml, xml.contains("dictionary=\"r7_dic\""));
		assertTrue(xml, xml.contains("function=\"setNewCols\"") && xml.contains("<param key=\"newcols\" value=\"{REGION:0,ID:1,AMOUNT:2}\"/>"));
		String html = (String) open("/report/list.vm", "xmlname", "r7_newcols").getModel().get("html");
		// the new column is not shown by the stored columns; the recorded action adds it
		assertTrue(html, html.contains(">地区</th>") && html.contains(">AMOUNT</th>") && html.contains(">west</td>") && html.contains(">50</td>"));
	}

	@Test
	public void testSqlAnswersSuccessOrTheDatabaseError() throws Exception {
		report("r7_test", "", "", SQL_CREATOR);
		// A query that runs answers a fixed success message. A failing one answers a message that
		// includes the database's complaint about the unknown column.
		assertEquals("SQL执行成功", json("/report/reportmanager/testSql.vm", "xmlname", "r7_test", "cdata", SQL, "datasource", "").get("message"));
		String message = (String) json("/report/reportmanager/testSql.vm", "xmlname", "r7_test", "cdata", "select NOPE from r7_sales",
				"datasource", "").get("message");
		assertTrue(message, message.contains("NOPE"));
	}

	@Test
	public void columnsDialogTakesRemarksFromTheDatabaseAndSavesTheColumns() throws Exception {
		// The stored descriptions are made equal to the column names for ID and REGION, so any
		// Chinese descriptions in the remarks below can only come from the table's column
		// comments.
		report("r7_cols", SQL, COLS.replace("编号", "ID").replace("地区", "REGION"), SQL_CREATOR);
		ModelAndView dialog = open("/report/reportmanagerData/showColumns.vm", "jumpurl", "report/reportmanager/rpt_data_columns", "xmlname", "r7_cols");
		assertEquals("report/reportmanager/rpt_data_columns", dialog.getViewName());
		assertEquals(4, ((List<?>) dialog.getModel().get("columns")).size());
		String page = TestApp.httpGet("/report/reportmanagerData/showColumns.vm?jumpurl=report/reportmanager/rpt_data_columns&xmlname=r7_cols");
		assertTrue(page, page.contains("name=\"columns[3].coldescr\" data-col=\"AMOUNT\" value=\"金额\""));

		// This endpoint answers a JSON array with one entry per column, in SQL order, pairing each
		// columnName with the database comment as displayName.
		JSONArray remarks = JSONArray.fromObject(TestApp.mvc().perform(post("/report/reportmanagerData/showColumnsScr.vm").param("xmlname", "r7_cols"))
				.andReturn().getResponse().getContentAsString());
		assertEquals(4, remarks.size());
		assertEquals("ID", remarks.getJSONObject(0).get("columnName"));
		assertEquals("编号", remarks.getJSONObject(0).get("displayName"));
		assertEquals("地区", remarks.getJSONObject(1).get("displayName"));

		// Only column 0 sends sortdirect and defaultsort. The XML assertion then checks that these
		// two attributes were stored on ID alone, after its other attributes.
		assertEquals("设置成功！", json("/report/reportmanagerData/saveColumns.vm", "xmlname", "r7_cols",
				"columns[0].colname", "ID", "columns[0].coldescr", "编号", "columns[0].sortdirect", "asc", "columns[0].defaultsort", "on",
				"columns[1].colname", "REGION", "columns[1].coldescr", "地区",
				"columns[2].colname", "YR", "columns[2].coldescr", "年份", "columns[3].colname", "AMOUNT", "columns[3].coldescr", "金额")
				.get("message"));
		String xml = read(file("r7_cols"));
		assertTrue(xml, xml.contains("colname=\"ID\" coldescr=\"编号\" init=\"true\" show=\"true\" index=\"0\" sortdirect=\"asc\" defaultsort=\"on\""));
		// With empty orderby and ordertype, the default sort of ID ascending applies, so the first
		// data row is ID 1. The title row now shows the saved descriptions.
		List<List<String>> rows = rows("r7_cols", "orderby", "", "ordertype", "");
		assertEquals(Arrays.asList("编号", "地区", "年份", "金额"), rows.get(0));
		assertEquals("1", rows.get(1).get(0));
	}

	@Test
	public void columnsDialogOpensOnSqlWithAParam() throws Exception {
		// The SQL holds the placeholder {minamt}, with a request parameter whose default is 0. The
		// dialog must still list all four columns from it.
		report("r7_colparam", SQL + " where AMOUNT >= {minamt}", COLS, SQL_CREATOR);
		Files.write(file("r7_colparam").toPath(), read(file("r7_colparam")).replace("<paramlist/>", "<paramlist>"
				+ "<param id=\"p1\" name=\"minamt\" place=\"minamt\" format=\"request\">0</param></paramlist>").getBytes(StandardCharsets.UTF_8));
		String page = TestApp.httpGet("/report/reportmanagerData/showColumns.vm?jumpurl=report/reportmanager/rpt_data_columns&xmlname=r7_colparam");
		assertTrue(page, page.contains("name=\"columns[0].colname\" value=\"ID\"") && page.contains("name=\"columns[3].colname\" value=\"AMOUNT\""));
	}

	/** the dialog's every field, given another value and saved, shows that value when the dialog opens again */
	@Test
	public void columnsDialogOffersOnlyWhatItSaves() throws Exception {
		report("r7_colform", SQL, COLS, SQL_CREATOR);
		ReportDictionary dictionary = new ReportDictionary();
		dictionary.setCode("r7_dictionary");
		// Registers a dictionary in the shared DictionaryContext before the page is read, so the
		// dialog's dictionary field has a code to offer and round-trip.
		DictionaryContext.putDictionary(dictionary);
		String url = "/report/reportmanagerData/showColumns.vm?jumpurl=report/reportmanager/rpt_data_columns&xmlname=r7_colform";
		Map<String, String> sent = ReportActionTest.fields(TestApp.httpGet(url), "f", true);
		MockHttpServletRequestBuilder save = post("/report/reportmanagerData/saveColumns.vm");
		// Posts every field read from the page unchanged. The page read afterwards must yield an
		// equal map, so any field the save ignores or alters fails the test.
		for (Map.Entry<String, String> field : sent.entrySet()) {
			save.param(field.getKey(), field.getValue());
		}
		assertTrue(TestApp.mvc().perform(save).andReturn().getResponse().getContentAsString().contains("设置成功！"));
		assertEquals(sent, ReportActionTest.fields(TestApp.httpGet(url), "f", false));
	}

	@Test
	public void columnSqlIsSavedAndShownAgain() throws Exception {
		report("r7_colsql", SQL, COLS, SQL_CREATOR);
		// The save gives colindex 2 its own SQL. The stored datacols list is zero-based, so the
		// SQL lands at position 1, the REGION entry, and position 0 keeps an empty coltext.
		assertEquals("操作成功！", json("/report/reportmanagerData/saveColSql.vm", "xmlname", "r7_colsql", "colindex", "2",
				"cdata", "select distinct REGION, REGION from r7_sales").get("message"));
		ReportXmlParse stored = (ReportXmlParse) open("/report/reportmanagerData/jumppage.vm", "jumpurl", "report/reportmanager/rpt_data_colsql",
				"xmlname", "r7_colsql", "colindex", "2").getModel().get("xmlParse");
		assertEquals("select distinct REGION, REGION from r7_sales", stored.getDatacolslist().get(1).get("coltext"));
		assertEquals("", stored.getDatacolslist().get(0).get("coltext"));
		String page = TestApp.httpGet(dialog("rpt_data_colsql", "r7_colsql") + "&colindex=2");
		assertTrue(page, page.contains(">select distinct REGION, REGION from r7_sales</textarea>") && page.contains("name=\"colindex\" value=\"2\""));
	}

	@Test
	public void datasetSqlParamsAndColumnsLandInTheReport() throws Exception {
		File dir = new File(TestApp.conf(), "report/dataset");
		// The dataset file is a template whose %s fills maintitle. Both dataset files share the
		// SQL with {minamt}, the parameter, and columns whose AMOUNT description differs from
		// COLS.
		String dataset = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><paramlist><param id=\"p1\" name=\"minamt\" place=\"minamt\" format=\"request\">0</param></paramlist>"
				+ "<data datasource=\"\" datatype=\"\" maintitle=\"%s\"><![CDATA[" + SQL + " where AMOUNT >= {minamt}]]></data>"
				+ "<datacols>" + COLS.replace("金额", "销售额") + "</datacols></root>";
		Files.write(new File(dir, "r7_ds_old.xml").toPath(), String.format(dataset, "旧").getBytes(StandardCharsets.UTF_8));
		// The older file's timestamp is set back 60 seconds so the list order is fixed: r7_ds,
		// written later, comes first.
		new File(dir, "r7_ds_old.xml").setLastModified(System.currentTimeMillis() - 60000);
		Files.write(new File(dir, "r7_ds.xml").toPath(), String.format(dataset, "销售数据集").getBytes(StandardCharsets.UTF_8));
		report("r7_dsreport", "", "", SQL_CREATOR);

		ModelAndView dialog = open("/report/reportmanagerData/showDatasetList.vm", "jumpurl", "report/reportmanager/rpt_data_dataset", "xmlname", "r7_dsreport");
		assertEquals("report/reportmanager/rpt_data_dataset", dialog.getViewName());
		@SuppressWarnings("unchecked")
		List<List<String>> list = (List<List<String>>) dialog.getModel().get("dataSetList");
		assertEquals(Arrays.asList("r7_ds", "销售数据集"), list.get(0).subList(0, 2)); // the newest first
		assertEquals("r7_ds_old", list.get(1).get(0));
		String page = TestApp.httpGet("/report/reportmanagerData/showDatasetList.vm?jumpurl=report/reportmanager/rpt_data_dataset&xmlname=r7_dsreport");
		assertTrue(page, page.contains("name=\"datasetname\" value=\"r7_ds\"") && page.contains("销售数据集"));

		// Copies the dataset's SQL, parameter list and columns into the report file.
		assertEquals("true", json("/report/reportmanagerData/saveDataset.vm", "xmlname", "r7_dsreport", "datasetname", "r7_ds").get("operate"));
		String xml = read(file("r7_dsreport"));
		assertTrue(xml, xml.contains("where AMOUNT >= {minamt}") && xml.contains("name=\"minamt\"") && xml.contains("coldescr=\"销售额\""));
		// With minamt = 60, the rows are IDs 6, 7 and 8 (60, 70, 80), plus the title row, so there
		// are four rows.
		List<List<String>> rows = rows("r7_dsreport", "minamt", "60");
		assertEquals(Arrays.asList("编号", "地区", "年份", "销售额"), rows.get(0));
		assertEquals(4, rows.size()); // 60, 70, 80
	}

	@Test
	public void crosstabShowsRegionsByYearsAndBackToANormalTable() throws Exception {
		report("r7_cross", SQL, COLS, SQL_CREATOR);
		// Index 5 is the cols value and index 3 is the rows value. The clones below change just
		// these positions.
		String[] settings = {"xmlname", "r7_cross", "rows", "REGION", "cols", "YR", "datas", "AMOUNT:sum:金额", "title", "地区"};
		ModelAndView dialog = open("/report/reportmanagerData/showCrossTabs.vm", "jumpurl", "report/reportmanager/rpt_data_crosstab", "xmlname", "r7_cross");
		assertEquals("report/reportmanager/rpt_data_crosstab", dialog.getViewName());
		assertEquals("true", json("/report/reportmanagerData/testCrosstabs.vm", settings).get("operate"));
		String[] wrong = settings.clone();
		wrong[5] = "NOPE";
		assertEquals("false", json("/report/reportmanagerData/testCrosstabs.vm", wrong).get("operate"));

		// Saving switches the creator to the crosstab class, stores the settings as parameters,
		// and raises pagesize to 60000.
		assertEquals("true", json("/report/reportmanagerData/setCrosstabs.vm", settings).get("operate"));
		String xml = read(file("r7_cross"));
		assertTrue(xml, xml.contains("classpath=\"ths.jdp.report.fixedreport.service.creator.ReportCrosstabs\" function=\"createReport\"")
				&& xml.contains("<param key=\"datas\" value=\"AMOUNT:sum:金额\"/>") && xml.contains("pagesize=\"60000\""));
		// The message field holds the stored settings as a JSON string, so it is parsed a second
		// time.
		JSONObject stored = JSONObject.fromObject(json("/report/reportmanagerData/showCrosstabs.vm", "xmlname", "r7_cross").get("message"));
		assertEquals("YR", stored.get("cols"));

		Map<String, Object> model = open("/report/list.vm", "xmlname", "r7_cross").getModel();
		// Each cell is the AMOUNT sum for one region and year. East 2023 = 10+20 = 30, east 2024 =
		// 30+40 = 70, west 2023 = 50+60 = 110, west 2024 = 70+80 = 150.
		assertEquals(Arrays.asList(Arrays.asList("地区", "2023", "2024"), Arrays.asList("east", "30", "70"), Arrays.asList("west", "110", "150")), ((Paging<?>) model.get("page")).getList());
		String html = (String) model.get("html");
		assertTrue(html, html.contains(">2024<") && html.contains(">150<"));
		html = TestApp.httpGet("/report/list.vm?xmlname=r7_cross");
		assertTrue(html, html.contains(">2023</th>") && html.contains(">west</td>") && html.contains(">150</td>"));
		String page = TestApp.httpGet("/report/reportmanagerData/showCrossTabs.vm?jumpurl=report/reportmanager/rpt_data_crosstab&xmlname=r7_cross");
		assertTrue(page, page.contains("name=\"rows\" value=\"REGION\"") && page.contains("value=\"AMOUNT:sum:金额\""));
		String[] dataInRows = settings.clone();
		// Saving rows as REGION,-1 must leave the rendered table the same as with plain REGION.
		dataInRows[3] = "REGION,-1";
		json("/report/reportmanagerData/setCrosstabs.vm", dataInRows);
		assertEquals(Arrays.asList(Arrays.asList("地区", "2023", "2024"), Arrays.asList("east", "30", "70"), Arrays.asList("west", "110", "150")), rows("r7_cross"));

		// Going back to a normal table restores the SQL creator, so the list shows the title plus
		// all eight rows.
		assertEquals("true", json("/report/reportmanagerData/setNormaltabs.vm", "xmlname", "r7_cross").get("operate"));
		assertTrue(read(file("r7_cross")).contains("creator.ReportSql\" function=\"createReport\"/>"));
		assertEquals(9, rows("r7_cross").size());
	}

	@Test
	public void sqlCrosstabIsSavedIntoAReportWithoutCreator() throws Exception {
		// An empty creator argument writes a report with no creator element.
		report("r7_sqlcross", SQL, COLS, "");
		String page = TestApp.httpGet(dialog("rpt_data_crosstabsql", "r7_sqlcross"));
		assertTrue(page, page.contains("name=\"rowsql\" rows=\"4\" cols=\"100\"></textarea>"));
		String[] settings = {"xmlname", "r7_sqlcross", "rowsql", "select distinct REGION KEY1 from r7_sales",
				"colsql", "select distinct YR from r7_sales order by YR", "datasql", "select REGION, YR, sum(AMOUNT) from r7_sales group by REGION, YR"};
		assertEquals("SQL执行成功", json("/report/reportmanagerData/testSql.vm", settings).get("message"));
		String[] wrong = settings.clone();
		// Index 5 is the colsql value. The failure message names the column SQL as the part that
		// failed.
		wrong[5] = "select NOPE from r7_sales";
		assertEquals("列SQL执行失败", json("/report/reportmanagerData/testSql.vm", wrong).get("message"));

		assertEquals("true", json("/report/reportmanagerData/saveCreatorData.vm", settings).get("operate"));
		assertTrue(read(file("r7_sqlcross")).contains("classpath=\"ths.jdp.report.fixedreport.service.creator.ReportCrosstabsBySql\""));
		page = TestApp.httpGet(dialog("rpt_data_crosstabsql", "r7_sqlcross"));
		assertTrue(page, page.contains(">select distinct YR from r7_sales order by YR</textarea>"));
		// Unlike the column crosstab, the title row's first cell is empty here. The sums are the
		// same as before.
		assertEquals(Arrays.asList(Arrays.asList("", "2023", "2024"), Arrays.asList("east", "30", "70"), Arrays.asList("west", "110", "150")),
				rows("r7_sqlcross"));
	}
}
