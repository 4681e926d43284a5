/*
 * Builds one SQL report over a twelve-row table and queries the report JSON API through MockMvc,
 * checking JSON paths in each answer. The report pages five rows and has a text query whose
 * default value is n. It also has an action that hides the third column and one that adds a bar
 * chart, and the tests check how each endpoint reflects these settings. One test registers a
 * second data source and removes it in a finally block, so the shared data-source store is left as
 * it was.
 */
package ths.jdp.report.fixedreport.api;

import static java.util.Arrays.asList;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.jayway.jsonpath.JsonPath;

import ths.jdp.TestApp;
import ths.jdp.report.datasource.dao.ReportDataSource;

/** The report JSON API on a SQL report over MariaDB that hides a column and draws a bar chart. */
public class ReportApiTest {

	/**
	 * The report has a pagesize of 5 and a default sort of ID ascending. Its query matches NAME
	 * like n by default, which covers every row n1 to n12. The hidden action targets column 3
	 * (AMOUNT). The chart takes x labels from column 2 and its single series from column 3.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
			+ "<data datasource=\"\" maintitle=\"Sales\" titlenum=\"1\" pagesize=\"5\"><![CDATA[select ID, NAME, AMOUNT from r10_sales]]></data>"
			+ "<datacols><col colname=\"ID\" coldescr=\"编号\" init=\"true\" show=\"true\" index=\"0\" sortdirect=\"asc\" defaultsort=\"on\"/>"
			+ "<col colname=\"NAME\" coldescr=\"名称\" init=\"true\" show=\"true\" index=\"1\"/>"
			+ "<col colname=\"AMOUNT\" coldescr=\"金额\" init=\"true\" show=\"true\" index=\"2\"/></datacols>"
			+ "<toolbar isshow=\"true\"><operations/><querys><query id=\"q1\" name=\"NAME\" showname=\"名称\" type=\"text\""
			+ " contrast=\"like\" defaultvalue=\"n\" querysourcetype=\"datacols\"/></querys></toolbar>"
			+ "<creator id=\"reportcreater\" classpath=\"ths.jdp.report.fixedreport.service.creator.ReportSql\" function=\"createReport\"/>"
			+ "<actionlist><action id=\"h1\" classpath=\"ths.jdp.report.fixedreport.actionlist.ReportHidden\" function=\"setHiddenCol\">"
			+ "<param key=\"col\" value=\"3\"/></action>"
			+ "<action id=\"echart1\" classpath=\"ths.jdp.report.fixedreport.actionlist.ReportAddEChart\" function=\"lineOrColumn\">"
			+ "<param key=\"charttype\" value=\"bar\"/><param key=\"maintitle\" value=\"Amount\"/><param key=\"secondtitle\" value=\"\"/>"
			+ "<param key=\"divwidth\" value=\"100%\"/><param key=\"divheight\" value=\"300px\"/>"
			+ "<param key=\"xlabel\" value=\"名称\"/><param key=\"ylabel\" value=\"金额\"/><param key=\"xcordunit\">{col:'2'}</param>"
			+ "<param key=\"ycordunit\">[{seriesnamefromrow:'1',seriesnametorow:'1',seriesfromcol:'3',seriestocol:'3'}]</param>"
			+ "<param key=\"otheroption\">{\"toolbox\":{\"show\":\"true\",\"orient\":\"horizontal\",\"x\":\"right\",\"y\":\"top\"}}</param>"
			+ "</action></actionlist><page pagetype=\"sql\" total=\"true\" page=\"true\"/></root>";

	@BeforeClass
	public static void salesReport() throws Exception {
		TestApp.jdbc("default").execute("drop table if exists r10_sales");
		TestApp.jdbc("default").execute("create table r10_sales (ID int, NAME varchar(20), AMOUNT int)");
		// Each row gets NAME = n + i and AMOUNT = i × 10, for i from 1 to 12.
		for (int i = 1; i <= 12; i++) {
			TestApp.jdbc("default").update("insert into r10_sales values (?, ?, ?)", i, "n" + i, i * 10);
		}
		writeReport("r10_sales", XML);
	}

	private static void writeReport(String name, String xml) throws Exception {
		Files.write(new File(TestApp.conf(), "report/reportfile/" + name + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	private static ResultActions call(MockHttpServletRequestBuilder request) throws Exception {
		return TestApp.mvc().perform(request);
	}

	@Test
	public void listsTheReportNames() throws Exception {
		// The listing must include this report, though other reports in the same directory may
		// appear too.
		call(get("/report/api/all/xmlname.vm")).andExpect(jsonPath("$", hasItem("r10_sales")));
	}

	@Test
	public void answersTheReportsDefinition() throws Exception {
		call(get("/report/api/r10_sales/report.vm")).andExpect(jsonPath("$.status").value("success"))
				.andExpect(jsonPath("$.report.columns[*].coldescr", equalTo(asList("编号", "名称", "金额"))))
				.andExpect(jsonPath("$.report.actionList.length()").value(2))
				.andExpect(jsonPath("$.report.datasource.user").value("root"))
				.andExpect(jsonPath("$.report.querys[0].name").value("NAME"));
		call(get("/report/api/r10_sales/columns.vm")).andExpect(jsonPath("$.columns[2].colname").value("AMOUNT"));
		// The actionType filter is classpath.function, so only the chart action of the two
		// matches.
		call(get("/report/api/r10_sales/actionlist.vm")
				.param("actionType", "ths.jdp.report.fixedreport.actionlist.ReportAddEChart.lineOrColumn"))
				.andExpect(jsonPath("$.actionList.length()").value(1))
				.andExpect(jsonPath("$.actionList[0].paramMap.charttype").value("bar"));
		call(get("/report/api/r10_sales/querys.vm")).andExpect(jsonPath("$.querys[0].contrast").value("like"))
				.andExpect(jsonPath("$.querys[0].defaultvalue").value("n"));
		// the default data source has an empty password: its answer is still the encrypted empty text
		call(get("/report/api/r10_sales/datasource.vm"))
				.andExpect(jsonPath("$.datasource.driverClass").value("com.mysql.cj.jdbc.Driver"))
				.andExpect(jsonPath("$.datasource.jdbcUrl", startsWith("jdbc:mysql://127.0.0.1:3306/test")))
				.andExpect(jsonPath("$.datasource.password", not("")))
				.andExpect(jsonPath("$.datasource.finalSql", containsString("NAME like '%n%'")));
	}

	@Test
	public void theDataSourceAnswerEncryptsThePassword() throws Exception {
		// Gets the data-source store bean from the root context so the test can register r10_pg
		// and delete it in the finally block.
		ReportDataSource<?> reportDataSource = (ReportDataSource<?>) TestApp.rootContext().getBean("reportDataSource");
		Map<String, String> param = new HashMap<String, String>();
		param.put("datasourceCode", "r10_pg");
		param.put("driverClass", "org.postgresql.Driver");
		param.put("jdbcUrl", "jdbc:postgresql://127.0.0.1:5432/test");
		param.put("user", "postgres");
		param.put("password", "r10secret");
		reportDataSource.updateDatasource(param);
		try {
			// The same report, but with its datasource attribute pointing at the new code.
			writeReport("r10_pgsales", XML.replace("datasource=\"\"", "datasource=\"r10_pg\""));
			String body = call(get("/report/api/r10_pgsales/datasource.vm"))
					.andExpect(jsonPath("$.datasource.datasourceName").value("r10_pg"))
					.andExpect(jsonPath("$.datasource.driverClass").value("org.postgresql.Driver"))
					.andExpect(jsonPath("$.datasource.jdbcUrl").value("jdbc:postgresql://127.0.0.1:5432/test"))
					.andExpect(jsonPath("$.datasource.user").value("postgres"))
					.andReturn().getResponse().getContentAsString();
			String password = JsonPath.read(body, "$.datasource.password");
			assertNotEquals("r10secret", password);
			// The answer is Base64 text that decodes to 16 bytes and differs from the plain
			// password.
			assertEquals(16, Base64.getDecoder().decode(password).length);
			// collect: the definition with its data source, and no password
			call(get("/report/api/r10_pgsales/collect.vm")).andExpect(jsonPath("$.status").value("success"))
					.andExpect(jsonPath("$.report.datasource.jdbcUrl").value("jdbc:postgresql://127.0.0.1:5432/test"))
					.andExpect(jsonPath("$.report.datasource.user").value("postgres"))
					.andExpect(jsonPath("$.report.datasource.password").doesNotExist())
					.andExpect(jsonPath("$.report.xml", containsString("<![CDATA[select ID, NAME, AMOUNT from r10_sales]]>")));
		} finally {
			// Deleting in finally keeps r10_pg out of the shared store even when an assertion
			// fails.
			reportDataSource.deleteDatasource("r10_pg");
		}
	}

	@Test
	public void dataAnswersAPageWithTheColumnDescriptionsFirst() throws Exception {
		// Page 2 of size 5 covers rows 6 to 10. The title row still comes first, so the first
		// column reads 编号, 6, 7, 8, 9, 10.
		call(get("/report/api/r10_sales/data.vm").param("pageNum", "2").param("pageSize", "5"))
				.andExpect(jsonPath("$.pageInfo.total").value(12))
				.andExpect(jsonPath("$.pageInfo.list[0]", equalTo(asList("编号", "名称", "金额"))))
				.andExpect(jsonPath("$.pageInfo.list[*][0]", equalTo(asList("编号", "6", "7", "8", "9", "10"))));
		// The JSON pageInfo orders by AMOUNT descending. With pages of 4, page 1 is 120 to 90 and
		// page 2 is 80 to 50.
		call(get("/report/api/r10_sales/data.vm").param("pageInfo", "{\"pageNum\":2,\"pageSize\":4,\"orderBy\":\"AMOUNT desc\"}"))
				.andExpect(jsonPath("$.pageInfo.list[*][2]", equalTo(asList("金额", "80", "70", "60", "50"))));
	}

	@Test
	public void showColumnsLeavesOutTheColumnsTheActionsHide() throws Exception {
		// AMOUNT is left out because the hidden action's col value 3 names it.
		call(get("/report/api/r10_sales/showColumns.vm"))
				.andExpect(jsonPath("$.showColumns[*].colname", equalTo(asList("ID", "NAME"))))
				.andExpect(jsonPath("$.showColumns[1].coldescr").value("名称"));
	}

	@Test
	public void chartsAnswerTheirScriptAndOptions() throws Exception {
		// The chart script uses the first page of five rows, so its labels are n1 to n5.
		call(get("/report/api/r10_sales/echarts.vm")).andExpect(jsonPath("$.echarts.length()").value(1))
				.andExpect(jsonPath("$.echarts[0].chartType").value("bar"))
				.andExpect(jsonPath("$.echarts[0].echart", containsString("echarts.init(document.getElementById('echart_div0')")))
				.andExpect(jsonPath("$.echarts[0].echart", containsString("data:[\"n1\",\"n2\",\"n3\",\"n4\",\"n5\"]")));
		// A pageSize of 3 limits the options to the first three AMOUNT values.
		call(get("/report/api/echartOptions.vm").param("xmlname", "r10_sales").param("pageSize", "3"))
				.andExpect(jsonPath("$.eChartOptions.length()").value(1))
				.andExpect(jsonPath("$.eChartOptions[0]", containsString("data:[\"10\",\"20\",\"30\"]")))
				.andExpect(jsonPath("$.themes.length()").value(1));
	}

	@Test
	public void reportRowsAnswerTheRenderedCellsOrTheRequestParams() throws Exception {
		// There are six rows, the title row plus one page of five. AMOUNT's cell is marked hidden,
		// and totalCellNum counts only the two shown cells.
		call(get("/report/api/reportrows.vm").param("xmlname", "r10_sales"))
				.andExpect(jsonPath("$.length()").value(6))
				.andExpect(jsonPath("$[0].title").value(true))
				.andExpect(jsonPath("$[0].reportCells[*].showvalue", equalTo(asList("编号", "名称", "金额"))))
				.andExpect(jsonPath("$[1].reportCells[*].showvalue", equalTo(asList("1", "n1", "10"))))
				.andExpect(jsonPath("$[1].reportCells[*].ishidden", equalTo(asList(false, false, true))))
				.andExpect(jsonPath("$[1].totalCellNum").value(2));
		// With queryStatus 1, the endpoint answers the query definitions instead, with code, name
		// and default value.
		call(get("/report/api/reportrows.vm").param("xmlname", "r10_sales").param("queryStatus", "1"))
				.andExpect(jsonPath("$[0].requestParamCode").value("NAME"))
				.andExpect(jsonPath("$[0].requestParamName").value("名称"))
				.andExpect(jsonPath("$[0].requestParamDefaultval").value("n"));
	}

	@Test
	public void anUnknownReportAnswersAnError() throws Exception {
		// An unknown report name still answers JSON, with status error instead of success.
		call(get("/report/api/r10_nosuch/report.vm")).andExpect(jsonPath("$.status").value("error"));
	}
}
