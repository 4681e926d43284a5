/*
 * Drives /report/list.vm and the detail, cache and column-chooser endpoints. Each test rebuilds a
 * 50-row r4_orders table and writes a report XML file under TestApp.conf(), on the default MariaDB
 * source or the "pg" PostgreSQL source. MockMvc gives the model for checks, while TestApp.httpGet
 * gives rendered pages that fields and submit send back the way the page's own form would. A
 * dictionary registered once for the class turns REGION codes into names.
 */
package ths.jdp.report.fixedreport.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;

import ths.jdp.TestApp;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;

/** Showing a report on MariaDB and PostgreSQL, row detail and column chooser, through ReportAction. */
public class ReportActionTest {

	/**
	 * JUnit creates a new instance for each test, so each test starts with an empty session;
	 * within a test, list() and the showCols requests share it.
	 */
	private final MockHttpSession session = new MockHttpSession();

	@BeforeClass
	public static void regionDictionary() {
		TestApp.mvc();
		ReportDictionary dictionary = new ReportDictionary();
		dictionary.setCode("r4_region");
		// A LinkedHashMap keeps east ahead of west.
		LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();
		items.put("east", "东区");
		items.put("west", "西区");
		dictionary.setItems(items);
		// The dictionary goes straight into DictionaryContext without touching dictionary.xml, and
		// the REGION column reaches it through dictionary="r4_region".
		DictionaryContext.putDictionary(dictionary);
	}

	/** r4_orders: 50 orders n01..n50, even ids east, odd west; a report r4_<name> over it */
	private static void report(String name, String dataSource, String actions) throws Exception {
		// An empty dataSource leaves the report's datasource attribute empty while the table is
		// built on "default", so such reports must resolve to the default target.
		JdbcTemplate jdbc = TestApp.jdbc(dataSource.isEmpty() ? "default" : dataSource);
		// The table is dropped and refilled on every call, so rows added by an earlier test, such
		// as n00 in the cache test, do not carry over.
		jdbc.execute("drop table if exists r4_orders");
		jdbc.execute("create table r4_orders (ID int primary key, NAME varchar(20), REGION varchar(10), AMOUNT int)");
		for (int i = 1; i <= 50; i++) {
			// For example, i=7 gives row (7, "n07", "west", 70), and i=8 gives an east row; that
			// makes 25 east and 25 west.
			jdbc.update("insert into r4_orders values (?,?,?,?)", i, String.format("n%02d", i), i % 2 == 0 ? "east" : "west", i * 10);
		}
		String xml = "<root><paramlist/>"
				+ "<data datasource=\"" + dataSource + "\" maintitle=\"订单\" showtitle=\"true\" titlenum=\"1\" showsort=\"true\" pagesize=\"10\">"
				+ "<![CDATA[select ID, NAME, REGION, AMOUNT from r4_orders where 1=1 /* and REGION = '{region}' */]]></data><datacols>"
				+ "<col colname=\"ID\" coldescr=\"编号\" init=\"true\" index=\"0\" colsort=\"1\" sortdirect=\"asc\" defaultsort=\"on\"/>"
				+ "<col colname=\"AMOUNT\" coldescr=\"金额\" init=\"false\" index=\"9\"/>"
				+ "<col colname=\"NAME\" coldescr=\"名称\" init=\"true\" index=\"1\" colsort=\"1\"/>"
				+ "<col colname=\"REGION\" coldescr=\"地区\" init=\"true\" index=\"2\" dictionary=\"r4_region\"/>"
				+ "</datacols><toolbar isshow=\"true\"><operations/><querys>"
				+ "<query id=\"q1\" name=\"region\" showname=\"地区\" type=\"input\" contrast=\"=\" defaultvalue=\"{region}\"/></querys></toolbar>"
				+ "<creator id=\"reportcreater\" classpath=\"ths.jdp.report.fixedreport.service.creator.ReportSql\" function=\"createReport\"/>"
				+ "<actionlist>" + actions + "</actionlist><page pagetype=\"sql\"/></root>";
		// For other data sources the loop runs over an empty array and the names stay upper case.
		for (String column : "pg".equals(dataSource) ? new String[] {"ID", "NAME", "REGION", "AMOUNT"} : new String[0]) {
			xml = xml.replace("colname=\"" + column, "colname=\"" + column.toLowerCase()); // PostgreSQL answers lower case names
		}
		Files.write(new File(TestApp.conf(), "report/reportfile/" + name + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	private ModelAndView list(String xmlname, String... params) throws Exception {
		MockHttpServletRequestBuilder request = get("/report/list.vm").session(session).param("xmlname", xmlname);
		// Parameters come as name, value pairs, so an odd count runs off the end of the array.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return TestApp.mvc().perform(request).andReturn().getModelAndView();
	}

	/**
	 * the fields the form formId of a rendered page submits: its named inputs (boxes when checked) and its selects' options;
	 * changed, each field but the names (xmlname, colname) another value: a box toggled, the next option, a text with "1" added
	 */
	static Map<String, String> fields(String page, String formId, boolean changed) {
		// (?s) lets the form span lines, and the lazy match stops at the first </form> after it.
		Matcher form = Pattern.compile("(?s)<form id=\"" + formId + "\".*?</form>").matcher(page);
		assertTrue(page, form.find());
		Map<String, String> fields = new LinkedHashMap<String, String>();
		// Group 1 holds an input's attributes, and groups 2 and 3 hold a select's name and body;
		// only selects written exactly as <select name="..."> are caught.
		Matcher field = Pattern.compile("(?s)<input ([^>]*)>|<select name=\"([^\"]*)\">(.*?)</select>").matcher(form.group());
		while (field.find()) {
			if (field.group(2) != null) {
				List<String> options = new ArrayList<String>();
				int chosen = 0;
				Matcher option = Pattern.compile("<option value=\"([^\"]*)\"\\s*(selected)?").matcher(field.group(3));
				while (option.find()) {
					// chosen becomes the index of a selected option; the last one wins, and with
					// none it stays 0.
					chosen = option.group(2) == null ? chosen : options.size();
					options.add(option.group(1));
				}
				// When changed, the next option is taken and wraps around, so with 3 options and
				// index 2 chosen, index 0 is sent; a select needs at least one option.
				fields.put(field.group(2), options.get(changed ? (chosen + 1) % options.size() : chosen));
				continue;
			}
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(field.group(1)), value = Pattern.compile("value=\"([^\"]*)\"").matcher(field.group(1));
			// Inputs without a name are skipped, as a browser would do.
			if (!name.find()) {
				continue;
			}
			String text = value.find() ? HtmlUtils.htmlUnescape(value.group(1)) : "";
			boolean box = field.group(1).contains("type=\"checkbox\""), on = field.group(1).matches("(?s).*\\schecked\\b.*");
			// Fields ending in "name" keep their values; other texts get "1" appended and boxes
			// flip. on also flips for text inputs, but it only matters for boxes.
			if (changed && !name.group(1).endsWith("name")) {
				text = box ? text : text + "1";
				on = !on;
			}
			// Unchecked boxes are left out of the submitted fields.
			if (!box || on) {
				fields.put(name.group(1), text);
			}
		}
		return fields;
	}

	/** the report page's form (reportForm) submitted as its script does, with these fields set (goPage sets pageNum) */
	private static String submit(String page, String... set) throws Exception {
		Map<String, String> fields = fields(page, "reportForm", false);
		for (int i = 0; i < set.length; i += 2) {
			fields.put(set[i], set[i + 1]);
		}
		// The action is taken from the form tag with exactly this attribute order, and the request
		// is sent as a GET.
		Matcher action = Pattern.compile("<form id=\"reportForm\" method=\"get\" action=\"([^\"]*)\"").matcher(page);
		assertTrue(page, action.find());
		StringBuilder url = new StringBuilder(action.group(1) + "?");
		for (Map.Entry<String, String> field : fields.entrySet()) {
			// Only the values are URL-encoded, and the trailing '&' is harmless.
			url.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8")).append('&');
		}
		return TestApp.httpGet(url.toString());
	}

	/** the east orders by name descending, page 2 of 3: n30, n28 .. n12 */
	private void showsFilteredSortedSecondPage(String xmlname, String nameColumn) throws Exception {
		ModelAndView first = list(xmlname);
		assertEquals("report/reportmanager/reportlist-puptdown", first.getViewName());
		String html = (String) first.getModel().get("html");
		assertTrue(html, html.startsWith("<table class=\"report-table\"") && html.contains(">编号<") && html.contains(">名称<"));
		assertFalse(html, html.contains("金额"));
		// 11 table rows are the header plus a page of 10.
		assertEquals(11, html.split("<tr").length - 1);
		assertTrue(html, html.contains(">n01<") && html.contains(">n10<") && !html.contains(">n11<"));
		assertTrue(html, html.contains(">西区<") && html.contains(">东区<"));

		ModelAndView second = list(xmlname, "region", "east", "pageNum", "2", "orderby", nameColumn, "ordertype", "DESC",
				"tempReportKey", (String) first.getModel().get("tempReportKey"));
		Paging<?> page = (Paging<?>) second.getModel().get("page");
		assertEquals(2, page.getPageNum());
		// 25 east orders at 10 per page give 3 pages. Sorted descending they run n50..n32 on page
		// 1, n30..n12 on page 2 and n10..n02 on page 3.
		assertEquals(3, page.getPages());
		assertEquals(25, page.getTotal());
		html = (String) second.getModel().get("html");
		assertEquals(11, html.split("<tr").length - 1);
		assertTrue(html, html.indexOf(">n30<") > 0 && html.indexOf(">n30<") < html.indexOf(">n28<") && html.contains(">n12<"));
		assertFalse(html, html.contains(">n32<") || html.contains(">n10<") || html.contains("西区"));
		String toolbar = (String) second.getModel().get("toolbarhtml");
		// The toolbar echoes the filter value back into its input.
		assertTrue(toolbar, toolbar.contains("name=\"region\"") && toolbar.contains("value=\"east\""));
	}

	@Test
	public void listOnMariaDb() throws Exception {
		report("r4_maria", "", "<action id=\"c1\" classpath=\"ths.jdp.report.fixedreport.actionlist.ReportAddEChart\" function=\"lineOrColumn\">"
				+ "<param key=\"charttype\" value=\"bar\"/><param key=\"maintitle\" value=\"amount\"/>"
				+ "<param key=\"xcordunit\">{col:'2'}</param>"
				+ "<param key=\"ycordunit\">[{seriesnamefromrow:'1',seriesnametorow:'1',seriesfromcol:'1',seriestocol:'1'}]</param>"
				+ "<param key=\"otheroption\">{\"toolbox\":{\"show\":\"true\",\"orient\":\"horizontal\",\"x\":\"right\",\"y\":\"top\"}}</param></action>");
		showsFilteredSortedSecondPage("r4_maria", "NAME");
		String echart = (String) list("r4_maria").getModel().get("echarthtml");
		assertTrue(echart, echart.contains("echarts.init(document.getElementById('echart_div0')") && echart.contains("\"n01\",\"n02\""));
		// the chart's edit button opens the editor reportmap.xml names for the action
		assertTrue(echart, echart.contains("modifed(\"c1\",\"/report/reportmanagerChart/jumppage.vm?jumpurl="));

		String page = TestApp.httpGet("/report/list.vm?xmlname=r4_maria");
		assertTrue(page, page.contains("<table class=\"report-table\"") && page.contains(">n10<"));
		assertTrue(page, page.contains("action=\"/report/list.vm\"") && page.contains("name=\"region\"") && page.contains("name=\"tempReportKey\""));
		// The rendered page loads the echarts script and defines the function that draws chart 0.
		assertTrue(page, page.contains("/webjars/echarts/4.9.0/echarts.min.js") && page.contains("function showEchart0()"));
	}

	@Test
	public void listOnPostgreSql() throws Exception {
		report("r4_pg", "pg", "");
		showsFilteredSortedSecondPage("r4_pg", "name");
	}

	@Test
	public void displayModeQueriesUseThePageCache() throws Exception {
		report("r4_cache", "", "");
		// A cache of 5 minutes is set for this report before the first page is fetched.
		TestApp.mvc().perform(post("/report/reportmanagerFile/setCacheMinute.vm").param("xmlname", "r4_cache").param("cacheMinute", "5"));
		String first = TestApp.httpGet("/report/list.vm?xmlname=r4_cache");
		// Resubmitting the form runs the display-mode query once, which fills the cache.
		String cached = submit(first);
		TestApp.jdbc("default").update("insert into r4_orders values (0, 'n00', 'east', 0)");
		// A row inserted after caching must not appear. n00 would sort first and raise the count
		// to 51, so seeing n01 and 50 rows proves the cached result was used.
		String page = submit(cached);
		assertTrue(page, page.contains("共 50 条") && page.contains(">n01<") && !page.contains(">n00<"));
	}

	@Test
	public void memoryPagingCountsTheRows() throws Exception {
		report("r4_memory", "", "");
		File xml = new File(TestApp.conf(), "report/reportfile/r4_memory.xml");
		// Switches the report to in-memory paging while keeping everything else the same.
		Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).replace("pagetype=\"sql\"", "pagetype=\"memory\"")
				.getBytes(StandardCharsets.UTF_8));
		String page = TestApp.httpGet("/report/list.vm?xmlname=r4_memory");
		// 50 rows at 10 per page give 5 pages.
		assertTrue(page, page.contains("共 50 条") && page.contains("第 1/5 页"));
		page = submit(page, "pageNum", "2");
		// Page 2 holds rows 11 to 20.
		assertTrue(page, page.contains("共 50 条") && page.contains("第 2/5 页") && page.contains(">n11<") && page.contains(">n20<") && !page.contains(">n21<"));
	}

	/** an optional condition with two parameters is kept when both have values; a lone comment end is plain text */
	@Test(timeout = 30000)
	public void anOptionalConditionTakesTwoParameters() throws Exception {
		report("r4_range", "", "");
		File xml = new File(TestApp.conf(), "report/reportfile/r4_range.xml");
		Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8)
				.replace("/* and REGION = '{region}' */", "and NAME not like '%*/' /* and ID between {region} and {hi} */")
				.replace("</querys>", "<query id=\"q2\" name=\"hi\" showname=\"到\" type=\"input\" contrast=\"=\"/></querys>")
				.getBytes(StandardCharsets.UTF_8));
		// region=3 and hi=4 give "ID between 3 and 4", so only n03 and n04 are listed.
		String html = (String) list("r4_range", "region", "3", "hi", "4").getModel().get("html");
		assertTrue(html, html.contains(">n03<") && html.contains(">n04<") && !html.contains(">n05<"));
	}

	@Test
	public void aWrongAntiScrapingKeyIsRefused() throws Exception {
		report("r4_key", "", "");
		// Asking for a later page with a key that was never issued sends the request to the error
		// view.
		ModelAndView refused = list("r4_key", "pageNum", "2", "tempReportKey", "not-issued");
		assertEquals("_common/error_500", refused.getViewName());
		assertEquals("非法的操作", refused.getModel().get("message"));
	}

	@Test
	public void detailLaysOutACachedRow() throws Exception {
		// hrefCol picks the link column and columnNum=2 lays out two fields per row. Each entry
		// gives column, label and span; REGION spans 4 cells.
		report("r4_detail", "", "<action id=\"d1\" classpath=\"ths.jdp.report.fixedreport.actionlist.ReportSaveDetailsPage\" function=\"saveDetailsPage\">"
				+ "<param key=\"hrefCol\" value=\"2\"/><param key=\"columnNum\" value=\"2\"/>"
				+ "<param key=\"column\" value=\"ID:编号:1,≡NAME:名称:1,≡REGION:地区:4\"/></action>");
		String html = (String) list("r4_detail").getModel().get("html");
		// The eighth formLook argument is the row's cache key, taken from the link whose sixth
		// argument is '2'.
		Matcher link = Pattern.compile("formLook\\('[^']*','[^']*','[^']*','[^']*','[^']*','2','[^']*','(\\w+)','r4_detail'\\)").matcher(html);
		assertTrue(html, link.find());
		String cacheKey = link.group(1);
		// cacheOverTime is asked about the key before the detail page is requested, and must
		// answer "success".
		assertEquals("success", TestApp.mvc().perform(get("/report/cacheOverTime.vm").param("cacheKey", cacheKey).param("xmlname", "r4_detail"))
				.andReturn().getResponse().getContentAsString());

		ModelAndView detail = TestApp.mvc().perform(get("/report/detail.vm").param("xmlname", "r4_detail").param("cacheKey", cacheKey)
				.param("columnNum", "2")).andReturn().getModelAndView();
		assertEquals("report/reportmanager/report_form_look", detail.getViewName());
		@SuppressWarnings("unchecked")
		Map<Integer, List<Map<String, Object>>> rowMap = (Map<Integer, List<Map<String, Object>>>) detail.getModel().get("rowMap");
		// The rows are numbered from 1: ID and NAME fill row 1, and REGION alone fills row 2,
		// translated to 西区 through the dictionary.
		assertEquals(2, rowMap.size());
		assertEquals("编号", rowMap.get(1).get(0).get("showName"));
		assertEquals("1", rowMap.get(1).get(0).get("showValue"));
		assertEquals("n01", rowMap.get(1).get(1).get("showValue"));
		assertEquals("西区", rowMap.get(2).get(0).get("showValue"));
		assertEquals("4", String.valueOf(rowMap.get(2).get(0).get("mergeCells")));
	}

	@Test
	public void chosenColumnsAreHiddenOnTheNextList() throws Exception {
		report("r4_cols", "", "<action id=\"s1\" classpath=\"ths.jdp.report.fixedreport.actionlist.ReportShowCols\" function=\"setShowCols\">"
				+ "<param key=\"canShowCols\" value=\"1,2,3\"/></action>");
		String html = (String) list("r4_cols").getModel().get("html");
		// Before any choice is made, no column is hidden.
		assertFalse(html, html.contains("display:none"));
		ModelAndView chooser = TestApp.mvc().perform(get("/report/showCols.vm").session(session).param("xmlname", "r4_cols"))
				.andReturn().getModelAndView();
		assertEquals("report/reportmanager/reportlist-showcols", chooser.getViewName());
		assertEquals(3, ((List<?>) chooser.getModel().get("reportCanSelectColumns")).size());
		// The choice of columns 1 and 3 goes into the shared session, so it applies to this test's
		// next list call.
		assertEquals("success", TestApp.mvc().perform(post("/report/showCols.vm").session(session).param("xmlname", "r4_cols")
				.param("showCols", "1", "3")).andReturn().getResponse().getContentAsString());

		html = (String) list("r4_cols").getModel().get("html");
		// The NAME cell (colid 1) now carries display:none, while ID (colid 0), which was not
		// chosen, stays visible.
		Matcher name = Pattern.compile("<td[^>]*colid=\"1\"[^>]*style=\"([^\"]*)\">n01<").matcher(html);
		assertTrue(html, name.find() && name.group(1).contains("display:none"));
		assertFalse(html, html.matches("(?s).*colid=\"0\"[^>]*display:none.*"));
	}

	/** totals by the first column (the region, moved first): a row under each region sums its ids */
	@Test
	public void sumRowsCloseEachGroup() throws Exception {
		report("r4_sum", "", "<action id=\"s1\" classpath=\"ths.jdp.report.fixedreport.actionlist.ReportSum\" function=\"setSum\">"
				+ "<param key=\"col\" value=\"1\"/><param key=\"type\" value=\"sum\"/><param key=\"typename\" value=\"合计\"/>"
				+ "<param key=\"bgcolor\" value=\"\"/><param key=\"align\" value=\"\"/></action>");
		File xml = new File(TestApp.conf(), "report/reportfile/r4_sum.xml");
		// The order of replacements matters: ID moves from index 0 to 3 before REGION moves from 2
		// to 0. Done the other way round, REGION would end up at 3. The query keeps only ids 2, 4,
		// 5 and 7.
		Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8)
				.replace("where 1=1", "where ID in (2, 4, 5, 7)").replace("index=\"0\"", "index=\"3\"").replace("index=\"2\"", "index=\"0\"")
				.getBytes(StandardCharsets.UTF_8));
		String html = (String) list("r4_sum").getModel().get("html");
		// Each cell's column id and text are collected, and colid 0 starts a new row marked " | ".
		Matcher cells = Pattern.compile("rowid=\"(\\d+)\"[^>]* colid=\"(\\d+)\"[^>]*>([^<]*)<").matcher(html);
		StringBuilder table = new StringBuilder();
		while (cells.find()) {
			table.append(cells.group(2).equals("0") ? " | " : ",").append(cells.group(3));
		}
		// The header row comes first. The east rows 2 and 4 close with a total of 6 and the west
		// rows 5 and 7 with a total of 12; the name column of each total row shows 0.
		assertEquals(" | 地区,名称,编号 | 东区,n02,2 | 东区,n04,4 | 合计,0,6 | 西区,n05,5 | 西区,n07,7 | 合计,0,12", table.toString());
	}
}
