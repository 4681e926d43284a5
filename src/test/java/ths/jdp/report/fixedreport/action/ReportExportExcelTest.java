/*
 * Tests the report module's Excel export over MariaDB through MockMvc and the running app in
 * TestApp. The class setup creates r5_orders and writes two report definitions into the configured
 * reportfile folder: r5_orders from XML, and r5_chart, which adds a pie chart action to it. Each
 * test asks one export endpoint for a workbook and reopens the body with POI through sheet. It
 * then compares the text of the cells from a given row down, as read by text. The session test
 * shares one MockHttpSession between the export and checkExportState, so the state the export
 * leaves is visible.
 */
package ths.jdp.report.fixedreport.action;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import ths.jdp.TestApp;

/**
 * Excel export of a SQL report over MariaDB that merges equal names and hides its third and
 * fourth columns, whose row-detail page shows them.
 */
public class ReportExportExcelTest {

	/**
	 * Report r5_orders: four columns under Chinese captions, sorted by ID ascending. Operations
	 * tpl and tplx export through an .xls or .xlsx template file named r5out, and detail uses the
	 * detail-page columns. Action s1 spans column 2 (NAME), so equal names merge. Action h1 hides
	 * columns 3 and 4. Action d1 gives the detail page AMOUNT and NOTE, joined by ",≡" as the
	 * designer stores columns.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
			+ "<data datasource=\"\" maintitle=\"Orders\" titlenum=\"1\" pagesize=\"10\"><![CDATA[select ID, NAME, AMOUNT, NOTE from r5_orders]]></data>"
			+ "<datacols><col colname=\"ID\" coldescr=\"编号\" init=\"true\" show=\"true\" index=\"0\" sortdirect=\"asc\" defaultsort=\"on\"/>"
			+ "<col colname=\"NAME\" coldescr=\"名称\" init=\"true\" show=\"true\" index=\"1\"/>"
			+ "<col colname=\"AMOUNT\" coldescr=\"金额\" init=\"true\" show=\"true\" index=\"2\"/>"
			+ "<col colname=\"NOTE\" coldescr=\"备注\" init=\"true\" show=\"true\" index=\"3\"/></datacols>"
			+ "<toolbar isshow=\"true\"><operations>"
			+ "<operation id=\"tpl\" showname=\"按模板导出\" exceltemplate=\"excelwithouttemplate.xls\" excelname=\"r5out\"/>"
			+ "<operation id=\"tplx\" showname=\"按新格式模板导出\" exceltemplate=\"excelwithouttemplate.xlsx\" excelname=\"r5out\"/>"
			+ "<operation id=\"detail\" showname=\"导出明细\" useDetail=\"true\"/></operations><querys/></toolbar>"
			+ "<creator id=\"reportcreater\" classpath=\"ths.jdp.report.fixedreport.service.creator.ReportSql\" function=\"createReport\"/>"
			+ "<actionlist><action id=\"s1\" classpath=\"ths.jdp.report.fixedreport.actionlist.ReportSpan\" function=\"setAutoSpanColNew\">"
			+ "<param key=\"col\" value=\"2\"/></action>"
			+ "<action id=\"h1\" classpath=\"ths.jdp.report.fixedreport.actionlist.ReportHidden\" function=\"setHiddenCol\">"
			+ "<param key=\"col\" value=\"3,4\"/></action>"
			+ "<action id=\"d1\" classpath=\"ths.jdp.report.fixedreport.actionlist.ReportSaveDetailsPage\" function=\"saveDetailsPage\">"
			+ "<param key=\"column\" value=\"AMOUNT:金额,≡NOTE:备注\"/></action></actionlist>"
			+ "<page pagetype=\"sql\" total=\"true\" page=\"true\"/></root>";

	@BeforeClass
	public static void ordersReport() throws Exception {
		// Drops and recreates the table so that each run starts from the same three rows.
		TestApp.jdbc("default").execute("drop table if exists r5_orders");
		TestApp.jdbc("default").execute("create table r5_orders (ID int, NAME varchar(20), AMOUNT int, NOTE varchar(20))");
		// Two rows share the name 'a' (IDs 1 and 2), so the span action has exactly one group to
		// merge.
		TestApp.jdbc("default").update("insert into r5_orders values (1, 'a', 10, 'x'), (2, 'a', 20, 'y'), (3, 'b', 30, 'z')");
		// The file name without .xml is the xmlname that the requests pass.
		Files.write(new File(TestApp.conf(), "report/reportfile/r5_orders.xml").toPath(), XML.getBytes(StandardCharsets.UTF_8));
		// r5_chart: the same with a pie chart of the amounts
		Files.write(new File(TestApp.conf(), "report/reportfile/r5_chart.xml").toPath(), XML.replace("<actionlist>", "<actionlist>"
				+ "<action id=\"c1\" classpath=\"ths.jdp.report.fixedreport.actionlist.ReportAddEChart\" function=\"pieOrFunnel\">"
				+ "<param key=\"charttype\" value=\"pie\"/><param key=\"xcordunit\">{col:'2'}</param><param key=\"ycordunit\">{seriescol:'3'}</param><param key=\"otheroption\">{toolbox:{show:false,orient:'',x:'',y:''}}</param></action>")
				.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void exportsTheReportAsXlsAndXlsx() throws Exception {
		for (String version : new String[] {"2003", "2007"}) {
			// The requested version picks the extension that the Content-Disposition file name
			// must carry, and that name is built from maintitle "Orders".
			String ext = "2003".equals(version) ? ".xls" : ".xlsx";
			MockHttpServletResponse response = TestApp.mvc()
					.perform(get("/report/exportExcel.vm").param("xmlname", "r5_orders").param("excelVersion", version))
					.andExpect(header().string("Content-Disposition", "attachment; filename=\"Orders" + ext + "\"")).andReturn().getResponse();
			Sheet sheet = sheet(response);
			assertEquals(ext, "Orders", sheet.getSheetName());
			// Only ID and NAME come out, because the hidden AMOUNT and NOTE columns are left out
			// of the export. The list is the header row plus the three data rows.
			assertEquals(ext, "[[编号, 名称], [1, a], [2, a], [3, b]]", text(sheet, 0).toString());
			assertEquals(ext, 1, sheet.getNumMergedRegions());
			// Excel rows are 1-based: header in row 1, the two 'a' names in rows 2 and 3 of column
			// B, so the one merged region is B2:B3.
			assertEquals(ext, "B2:B3", sheet.getMergedRegion(0).formatAsString());
		}
	}

	@Test
	public void exportThroughAnOperationsTemplateFillsTable() throws Exception {
		MockHttpServletResponse response = TestApp.mvc()
				.perform(get("/report/exportExcel.vm").param("xmlname", "r5_orders").param("templateid", "tpl"))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"r5out.xls\"")).andReturn().getResponse();
		// The .xls template puts the table at row index 19, and the file name comes from the
		// operation's excelname rather than the title.
		assertEquals("[[编号, 名称], [1, a], [2, a], [3, b]]", text(sheet(response), 19).toString());
		// an .xlsx template, exported in the default version, is read and written as .xlsx, and an .xls one in 2007 as .xls
		response = TestApp.mvc().perform(get("/report/exportExcel.vm").param("xmlname", "r5_orders").param("templateid", "tplx"))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"r5out.xlsx\"")).andReturn().getResponse();
		assertEquals("[[编号, 名称], [1, a], [2, a], [3, b]]", text(sheet(response), 19).toString());
		// Even with excelVersion 2007, the .xls template gives an .xls file, so the template's
		// extension decides the format.
		response = TestApp.mvc().perform(get("/report/exportExcel.vm").param("xmlname", "r5_orders").param("templateid", "tpl").param("excelVersion", "2007"))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"r5out.xls\"")).andReturn().getResponse();
		assertEquals("[[编号, 名称], [1, a], [2, a], [3, b]]", text(sheet(response), 19).toString());
	}

	/** export with charts from the report page of a report with a chart (reportExport): its report form and its chart export form, the chart's image in */
	@Test
	public void exportWithChartPutsThePostedImageIntoTheSheet() throws Exception {
		String page = TestApp.httpGet("/report/list.vm?xmlname=r5_chart");
		assertTrue(page, page.contains("chartAdd(myChart)"));
		// The (?s) flag lets .*? run across lines. The pattern requires reportForm to come before
		// chartExportForm and captures the chart form's action URL.
		Matcher form = Pattern.compile("(?s)<form id=\"reportForm\".*?</form>.*?<form id=\"chartExportForm\" method=\"post\" action=\"([^\"]*)\".*?</form>").matcher(page);
		assertTrue(page, form.find());
		MockHttpServletRequestBuilder request = post(form.group(1));
		// Matches only the hidden inputs inside the captured forms. The value group is optional,
		// so an input without a value attribute still matches.
		Matcher field = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\"(?: value=\"([^\"]*)\")?").matcher(form.group());
		while (field.find()) {
			// The hidden imgURL field, which the page fills from the chart, is posted as a
			// generated PNG data URL. A field with no value is posted as an empty string rather
			// than null.
			request.param(field.group(1), field.group(1).equals("imgURL") ? png() : StringUtils.defaultString(field.group(2)));
		}
		MockHttpServletResponse response = TestApp.mvc().perform(request)
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"Orders.xlsx\"")).andReturn().getResponse();
		Sheet sheet = sheet(response);
		// The workbook must hold exactly the one posted image.
		assertEquals(1, sheet.getWorkbook().getAllPictures().size());
		// The chart export uses the same template layout as tpl, with the table at row index 19.
		assertEquals("[[编号, 名称], [1, a], [2, a], [3, b]]", text(sheet, 19).toString());
	}

	@Test
	public void exportStateIsCompleteAfterAnExport() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// The builder is built once and performed twice; both runs carry the same session, so the
		// second sees what the export stored.
		MockHttpServletRequestBuilder state = get("/report/checkExportState.vm").session(session);
		// Before any export in this session, the state endpoint writes the literal text "null".
		TestApp.mvc().perform(state).andExpect(content().string("null"));
		TestApp.mvc().perform(get("/report/exportExcel.vm").session(session).param("xmlname", "r5_orders"));
		TestApp.mvc().perform(state).andExpect(content().string("EXPORT_COMPLETE"));
	}

	@Test
	public void queryPageExportPutsTheChartAboveTheTable() throws Exception {
		// The customquery path; no Content-Disposition is checked, and sheet reads whichever
		// format comes back.
		MockHttpServletResponse response = TestApp.mvc().perform(post("/report/exportExcelWithChart.vm")
				.param("xmlname", "r5_orders").param("customquery", "true").param("imgURL", png())).andReturn().getResponse();
		Sheet sheet = sheet(response);
		assertEquals(1, sheet.getWorkbook().getAllPictures().size());
		// the chart takes rows 1 to 12, the table starts on the 13th
		assertEquals("[[编号, 名称], [1, a], [2, a], [3, b]]", text(sheet, 12).toString());
		// without a chart the query page's template holds the table alone
		response = TestApp.mvc().perform(post("/report/exportExcelWithChart.vm").param("xmlname", "r5_orders")
				.param("customquery", "true").param("excelVersion", "2007")).andReturn().getResponse();
		assertEquals("[[编号, 名称], [1, a], [2, a], [3, b]]", text(sheet(response), 0).toString());
	}

	@Test
	public void detailExportAddsEveryChosenDetailColumn() throws Exception {
		MockHttpServletResponse response = TestApp.mvc()
				.perform(get("/report/exportExcel.vm").param("xmlname", "r5_orders").param("templateid", "detail")).andReturn().getResponse();
		// Only the header row is compared. The detail operation adds AMOUNT and NOTE even though
		// the report hides columns 3 and 4.
		assertEquals("[编号, 名称, 金额, 备注]", text(sheet(response), 0).get(0).toString());
	}

	private static Sheet sheet(MockHttpServletResponse response) throws Exception {
		// WorkbookFactory detects .xls or .xlsx from the bytes themselves, so one helper serves
		// every test; only the first sheet is read.
		Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(response.getContentAsByteArray()));
		return wb.getSheetAt(0);
	}

	/** the shown text of the rows from firstRow on, up to the first empty row */
	private static List<List<String>> text(Sheet sheet, int firstRow) {
		List<List<String>> rows = new ArrayList<List<String>>();
		DataFormatter formatter = new DataFormatter();
		// Stops at the first missing row, or at a row whose getLastCellNum is not positive (POI
		// gives -1 for a row with no cells). The table must therefore be contiguous from firstRow.
		for (int i = firstRow; sheet.getRow(i) != null && sheet.getRow(i).getLastCellNum() > 0; i++) {
			List<String> cells = new ArrayList<String>();
			Row row = sheet.getRow(i);
			for (int j = 0; j < row.getLastCellNum(); j++) {
				Cell cell = row.getCell(j);
				// Missing cells become "" so that each cell keeps its column position.
				// DataFormatter gives the text as displayed, so numeric 1 reads as "1".
				cells.add(cell == null ? "" : formatter.formatCellValue(cell));
			}
			rows.add(cells);
		}
		return rows;
	}

	/** a small chart image as the page posts it: a base64 PNG data URL */
	private static String png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 40 by 20 RGB image is enough, since the tests only count pictures in the
		// workbook.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", out);
		return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
