/*
 * Tests the chart designer: saveChart posts one chart action into a report file over r9_sales, and
 * the report page's model then carries the generated ECharts script under echarthtml. report
 * writes a fresh three-column definition for each xmlname, so every chart type gets its own file.
 * The checks look for the data that each type should draw from the three rows. The GIS test saves
 * a thematic map and checks that the report page switches to the GIS view, then back to the table
 * when the map is cleared.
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
import java.util.Map;

import org.dom4j.io.SAXReader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.TestApp;

/** Charts (saveChart for every chart type, then the chart script on the report page) and GIS thematic maps. */
public class ReportXmlManagerChartActionTest {

	/**
	 * One series: names from row 1 (the titles), values from columns 2 to 3, A then B.
	 */
	private static final String SERIES = "[{seriesnamefromrow:'1',seriesnametorow:'1',seriesfromcol:'2',seriestocol:'3'}]";
	/**
	 * Two series on two y axes: column 2 as bars on axis 0, column 3 as a line on axis 1.
	 */
	private static final String TWO_AXES = "[{seriesnamefromrow:'1',seriesnametorow:'1',seriesfromcol:'2',seriestocol:'2',yaxisindex:'0',showtype:'bar'},"
			+ "{seriesnamefromrow:'1',seriesnametorow:'1',seriesfromcol:'3',seriestocol:'3',yaxisindex:'1',showtype:'line'}]";

	/** r9_sales: n1 10/20, n2 30/5, n3 25/15 */
	@BeforeClass
	public static void sales() {
		JdbcTemplate jdbc = TestApp.jdbc("default");
		jdbc.execute("drop table if exists r9_sales");
		jdbc.execute("create table r9_sales (NAME varchar(10), A int, B int)");
		// Three rows. Column A sums to 65 and column B to 40.
		jdbc.update("insert into r9_sales values ('n1',10,20),('n2',30,5),('n3',25,15)");
	}

	/** a report over r9_sales: columns 1 NAME, 2 A (销量), 3 B (退货); row 1 the titles */
	private static String report(String xmlname) throws Exception {
		// Sorted by NAME ascending, so every chart sees n1, n2, n3 in that order. The toolbar is
		// hidden and the action list starts empty.
		String xml = "<root><paramlist/><data datasource=\"\" maintitle=\"销售\" showtitle=\"true\" titlenum=\"1\" pagesize=\"10\">"
				+ "<![CDATA[select NAME, A, B from r9_sales]]></data><datacols>"
				+ "<col colname=\"NAME\" coldescr=\"地区\" init=\"true\" index=\"0\" colsort=\"1\" sortdirect=\"asc\" defaultsort=\"on\"/>"
				+ "<col colname=\"A\" coldescr=\"销量\" init=\"true\" index=\"1\"/><col colname=\"B\" coldescr=\"退货\" init=\"true\" index=\"2\"/>"
				+ "</datacols><toolbar isshow=\"false\"><operations/><querys/></toolbar>"
				+ "<creator id=\"reportcreater\" classpath=\"ths.jdp.report.fixedreport.service.creator.ReportSql\" function=\"createReport\"/>"
				+ "<actionlist/><page pagetype=\"sql\"/></root>";
		Files.write(new File(TestApp.conf(), "report/reportfile/" + xmlname + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return xmlname;
	}

	private static String call(MockHttpServletRequestBuilder request) throws Exception {
		return TestApp.mvc().perform(request.characterEncoding("UTF-8")).andReturn().getResponse().getContentAsString();
	}

	/** the chart dialog's save with its default other options and the given fields */
	private static String saveChart(String xmlname, String... fields) throws Exception {
		// Sends the dialog's default other options as JSON. fields, as name/value pairs, add to or
		// extend the request.
		MockHttpServletRequestBuilder request = post("/report/reportmanagerChart/saveChart.vm").param("xmlname", xmlname).param("maintitle", "销售图")
				.param("otheroption", "{\"toolbox\":{\"show\":true,\"orient\":\"horizontal\",\"x\":\"right\",\"y\":\"top\"},\"yAxis_right_max\":\"\","
						+ "\"yAxis_right_min\":\"\",\"yAxis_right_splitNumber\":\"\",\"xAxis_up_splitline\":\"\",\"xAxis_up_label\":\"\",\"xAxis_up_rotate\":\"\","
						+ "\"xAxis_up_interval\":\"\",\"xAxis_down_splitline\":\"\",\"xAxis_down_label\":\"\",\"xAxis_down_rotate\":\"\",\"xAxis_down_interval\":\"\"}");
		for (int i = 0; i < fields.length; i += 2) {
			request.param(fields[i], fields[i + 1]);
		}
		return call(request);
	}

	private static ModelAndView list(String xmlname) throws Exception {
		return TestApp.mvc().perform(get("/report/list.vm").param("xmlname", xmlname)).andReturn().getModelAndView();
	}

	@Test
	public void everyChartTypeDrawsTheReportsRows() throws Exception {
		// Each row holds a chart type, a fragment its script must contain, then the dialog fields
		// as name/value pairs. Two-series types draw A first and then B, so a fragment of 20, 5,
		// 15 is column B. The single-value types read column 2: pie finds n2 with value 30.
		String[][] charts = {
				{"line", "data:[\"10\",\"30\",\"25\"]", "xcell_col", "1", "ycordunit", SERIES},
				{"bar", "data:[\"20\",\"5\",\"15\"]", "xcell_col", "1", "ycordunit", SERIES},
				{"area", "data:[\"10\",\"30\",\"25\"]", "xcell_col", "1", "ycordunit", SERIES},
				{"stack", "data:[\"10\",\"30\",\"25\"]", "xcell_col", "1", "ycordunit", SERIES},
				{"hbar", "data:['10','30','25']", "xcell_col", "1", "ycordunit", SERIES},
				{"mbar", "data:['20','5','15']", "xcell_col", "1", "ycordunit", SERIES, "ispiled", "yes"},
				{"pie", "{value:'30',name:'n2'}", "xcell_col", "1", "ycell_col", "2", "chartposition", "['50%','55%']"},
				{"funnel", "{value:'25',name:'n3'}", "xcell_col", "1", "ycell_col", "2", "chartposition", "['50%','55%']"},
				{"nestedpie", "{value:'10',name:'n1'}", "xcell_col", "1", "ycell_col", "2", "chartposition", "['50%','55%']"},
				{"doublebar", "data:['20','5','15']", "xcell_col", "1", "ycordunit", TWO_AXES},
				{"doublebarx", "data:[\"10\",\"30\",\"25\"]", "xcordunit", "{topx:'1',bottomx:'1'}",
						"ycordunit", "[{seriesnamefromrow:'1',seriesnametorow:'1',seriescol:'2',showtype:'bar'}]"},
				{"multibar", "data:['10','30','25']", "xcell_col", "1", "ycordunit", TWO_AXES,
						"ylabelprop", "[{ylabel_name:'销量'},{ylabel_name:'退货'}]"},
				{"scatter", "data:[10,30,25]", "xcell_col", "1", "ycordunit", "[{seriesnamefromrow:'1',seriesnametorow:'1',seriescol:'2'}]"},
				{"gauge", "data : [{value:'30',name:'销量'}]", "seriesname", "销量", "seriesrow", "3", "seriescol", "2"},
				{"radar", "value:['20','5','15']", "xcell_col", "1", "ycordunit", SERIES},
				{"map", "{name:'n2',value:'30'}", "basemapregionvalue", "r9", "legendoption", "{legendtype:'native'}",
						"ycordunit", "[{seriesnamefromrow:'1',seriesnametorow:'1',seriescol:'2',pointtype:'region',regioncol:'1'}]"},
				{"barandpie", "data:['10','30','25']", "xcell_col", "1", "ycordunit", SERIES.replace("'3'", "'2'"),
						"pietitle", "合计", "pielarge", "25", "piepositionleft", "75", "piepositiontop", "30"},
				{"customecharts", "series:[{type:'bar',data:reportColDataList[1]}]",
						"echartsoption", "var option = {xAxis:{type:'category',data:reportColDataList[0]},yAxis:{},series:[{type:'bar',data:reportColDataList[1]}]};"}};
		for (String[] chart : charts) {
			String xmlname = report("r9_" + chart[0]);
			String[] fields = new String[chart.length];
			fields[0] = "charttype";
			System.arraycopy(chart, 0, fields, 1, 1);
			// Rebuilds the row as request fields. For the line row, it becomes charttype line,
			// xcell_col 1, ycordunit SERIES; the expected fragment at index 1 is skipped.
			System.arraycopy(chart, 2, fields, 2, chart.length - 2);
			assertTrue(chart[0], saveChart(xmlname, fields).contains("\"operate\":\"true\""));
			ModelAndView page = list(xmlname);
			String echart = (String) page.getModel().get("echarthtml");
			// Each chart is the only one on its report, so it must be drawn into echart_div0.
			assertTrue(chart[0] + ": " + echart, echart.contains("echarts.init(document.getElementById('echart_div0')") && echart.contains(chart[1]));
			assertFalse(chart[0], echart.contains("暂无数据"));
		}
		// barandpie's pie sums the series; the map hands its region to the page; a custom chart reads the page's rows
		assertTrue(list("r9_barandpie").getModel().get("echarthtml").toString().contains("value:65"));
		assertEquals("r9", list("r9_map").getModel().get("basemapregion"));
		String page = TestApp.httpGet("/report/list.vm?xmlname=r9_customecharts");
		// The page lists each column's values in row order, as strings.
		assertTrue(page, page.contains("var reportColDataList = [[\"n1\",\"n2\",\"n3\"],[\"10\",\"30\",\"25\"],[\"20\",\"5\",\"15\"]];"));
	}

	@Test
	public void aNestedPieSumsDecimalValues() throws Exception {
		File file = new File(TestApp.conf(), "report/reportfile/" + report("r9_decimalpie") + ".xml");
		// Divides A by 4, so n1's value is 10 / 4 = 2.5, and the pie must show it as '2.5'.
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
				.replace("select NAME, A, B", "select NAME, A/4 A, B").getBytes(StandardCharsets.UTF_8));
		saveChart("r9_decimalpie", "charttype", "nestedpie", "xcell_col", "1", "ycell_col", "2", "chartposition", "['50%','55%']");
		String echart = (String) list("r9_decimalpie").getModel().get("echarthtml");
		assertTrue(echart, echart.contains("{value:'2.5',name:'n1'}"));
	}

	@Test
	public void aChartWithoutTypeIsRefused() throws Exception {
		report("r9_notype");
		assertTrue(saveChart("r9_notype", "charttype", "").contains("\"operate\":\"false\""));
		// A refused save leaves no action in the file.
		assertTrue(new SAXReader().read(new File(TestApp.conf(), "report/reportfile/r9_notype.xml")).selectNodes("/root/actionlist/action").isEmpty());
	}

	@Test
	public void aSavedChartIsListedAndEditedInTheDialog() throws Exception {
		report("r9_edit");
		saveChart("r9_edit", "charttype", "pie", "xcell_col", "1", "ycell_col", "2", "large", "40", "divwidth", "500", "widthunit", "px",
				"chartposition", "['50%','55%']");
		@SuppressWarnings("unchecked")
		String actions = (String) new com.fasterxml.jackson.databind.ObjectMapper().readValue(
				call(get("/report/reportmanager/rptActionList.vm").param("xmlname", "r9_edit")), Map.class).get("message");
		assertTrue(actions, actions.contains("饼图/漏斗图：销售图") && actions.contains("jumpurl=report/reportmanager/rpt_chart&xmlname=r9_edit"));
		// The id of the saved chart action, needed to reopen and replace it.
		String id = new SAXReader().read(new File(TestApp.conf(), "report/reportfile/r9_edit.xml")).valueOf("/root/actionlist/action/@id");

		String dialog = TestApp.httpGet("/report/reportmanagerChart/jumppage.vm?jumpurl=report/reportmanager/rpt_chart&xmlname=r9_edit&id=" + id);
		// The dialog reopens with the stored type, size, width unit and value column selected.
		assertTrue(dialog, dialog.contains("<option value=\"pie\" selected>") && dialog.contains("name=\"id\" value=\"" + id + "\"")
				&& dialog.contains("name=\"divwidth\" value=\"500\"") && dialog.contains("<option value=\"px\" selected>")
				&& dialog.contains("name=\"large\" value=\"40\"") && dialog.contains("name=\"ycell_col\" value=\"2\""));
		// saved again from the dialog, the chart is replaced and keeps its size
		saveChart("r9_edit", "id", id, "charttype", "funnel", "xcell_col", "1", "ycell_col", "3", "large", "40", "divwidth", "500", "widthunit", "px",
				"chartposition", "['50%','55%']");
		String echart = (String) list("r9_edit").getModel().get("echarthtml");
		// ycell_col 3 now reads B, so n2 shows 5. radius 40% and width 500px come from the resent
		// fields. No echart_div1 means the action was replaced, not added.
		assertTrue(echart, echart.contains("type:'funnel'") && echart.contains("radius:'40%'") && echart.contains("width: 500px;")
				&& echart.contains("{value:'5',name:'n2'}") && !echart.contains("echart_div1"));
	}

	@Test
	public void aThematicMapSwitchesTheReportToTheGisView() throws Exception {
		report("r9_gis");
		String dialog = TestApp.httpGet("/report/reportmanagerChart/showGisList.vm?jumpurl=report/reportmanager/rpt_chart_gis&xmlname=r9_gis");
		assertTrue(dialog, dialog.contains("<option value=\"region\" >区域专题图</option>") && dialog.contains("saveGis.vm"));
		assertTrue(call(post("/report/reportmanagerChart/saveGis.vm").param("xmlname", "r9_gis").param("thematicid", "region")
				.param("config", "zoom=5")).contains("\"operate\":\"true\""));

		ModelAndView page = list("r9_gis");
		// Once a map is saved, the report renders through the reportgis view with the map's id in
		// the model.
		assertEquals("report/reportmanager/reportgis", page.getViewName());
		assertEquals("region", page.getModel().get("gisid"));
		String html = TestApp.httpGet("/report/list.vm?xmlname=r9_gis");
		// The page hands the thematic id and config to the map through data attributes and still
		// lists the rows.
		assertTrue(html, html.contains("data-thematic=\"region\" data-config=\"zoom=5\"") && html.contains(">n1<"));
		dialog = TestApp.httpGet("/report/reportmanagerChart/showGisList.vm?jumpurl=report/reportmanager/rpt_chart_gis&xmlname=r9_gis");
		assertTrue(dialog, dialog.contains("<option value=\"region\" selected>"));

		// saved again without a map, the report shows as a table
		call(post("/report/reportmanagerChart/saveGis.vm").param("xmlname", "r9_gis").param("thematicid", ""));
		// An empty thematicid removes the map, and the report is back on its table view.
		assertEquals("report/reportmanager/reportlist-puptdown", list("r9_gis").getViewName());
	}
}
