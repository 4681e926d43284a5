/*
 * Builds a small sales table, two dictionaries and a conversion file once, then writes a fresh
 * report definition for each case and drives the designer's handlers. It drives them either by
 * posting parameters straight to a handler (save) or by loading a dialog page and re-posting its
 * form (submit). Each case then renders the report through the list page and checks single cells
 * by their rowid/colid attributes, and the action list by its item count and wording. The cases
 * share the database table, the dictionary context and the files under TestApp.conf(). Each case
 * writes its own report name, so their action lists stay separate.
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.TestApp;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;
import ths.jdp.report.fixedreport.bean.ReportTable;

/** The designer's data, format and layout actions saved through their handlers, then seen on the report page; the action list lists them. */
public class ReportDesignerActionsTest {

	/**
	 * Handler prefixes: save appends the handler name and ".vm", while dialog URLs append
	 * "jumppage.vm".
	 */
	private static final String DATA = "/report/reportmanagerData/", FORMAT = "/report/reportmanagerFormat/", LAYOUT = "/report/reportmanagerLayout/";

	/**
	 * JUnit 4 builds a new instance for each test method, so the session is shared only by the
	 * list requests within one case.
	 */
	private final MockHttpSession session = new MockHttpSession();

	/** r8_sales: columns ID NAME REGION AMOUNT QTY FLAG DAY (1..7), rows 2..5 of the table under its title row */
	@BeforeClass
	public static void salesTable() throws Exception {
		JdbcTemplate jdbc = TestApp.jdbc("default");
		// Dropping first lets reruns start again from exactly four rows. Sums used below: AMOUNT
		// is 91.376 in all, 30.626 for east and 60.75 for west; QTY is 45, 1, 1 and 7.
		jdbc.execute("drop table if exists r8_sales");
		jdbc.execute("create table r8_sales (ID int, NAME varchar(10), REGION varchar(10), AMOUNT decimal(10,3), QTY int, FLAG varchar(2), DAY varchar(10))");
		jdbc.update("insert into r8_sales values (1,'a1','east',10.126,45,'1','2024-01-05'),(2,'a2','east',20.5,1,'1','2024-02-06'),"
				+ "(3,'a3','west',20.5,1,'1','2024-03-07'),(4,'a4','west',40.25,7,'7','2024-04-08')");
		// The region dictionary maps only "east", so "west" cells keep their raw value.
		ReportDictionary region = new ReportDictionary();
		region.setCode("r8_region");
		LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();
		items.put("east", "东区");
		region.setItems(items);
		DictionaryContext.putDictionary(region);
		// Overwrites the conversion file with two map types. r8_chain maps "1" to "7" and maps "7"
		// to another value, which shows whether a converted value gets converted a second time.
		Files.write(new File(TestApp.conf(), "report/template/xml/reportconvert.xml").toPath(), ("<root><maptype key=\"r8_flag\" desc=\"标志\">"
				+ "<map key=\"1\">是</map><map key=\"7\">否</map></maptype><maptype key=\"r8_chain\" desc=\"链\"><map key=\"1\">7</map><map key=\"7\">否</map></maptype></root>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Overwrites the named report file with a definition that has an empty action list, so every
	 * case starts from no saved actions.
	 */
	private static void report(String name) throws Exception {
		StringBuilder cols = new StringBuilder();
		String[] names = {"ID", "NAME", "REGION", "AMOUNT", "QTY", "FLAG", "DAY"};
		for (int i = 0; i < names.length; i++) {
			// The col index attribute is 0-based and matches the rendered colid. Handler
			// parameters count columns from 1, so "col 7" is DAY at colid 6. Only ID carries the
			// default ascending sort.
			cols.append("<col colname=\"" + names[i] + "\" coldescr=\"" + names[i].toLowerCase() + "\" init=\"true\" index=\"" + i + "\""
					+ (i == 0 ? " sortdirect=\"asc\" defaultsort=\"on\"" : "") + "/>");
		}
		// titlenum="1" gives one title row at rowid 0, with the data at rowid 1..4. Handler row
		// numbers count from 1 and include the title, so "row 3" is rowid 2.
		String xml = "<root><paramlist/><data datasource=\"\" maintitle=\"销售\" showtitle=\"true\" titlenum=\"1\" showsort=\"false\" pagesize=\"10\">"
				+ "<![CDATA[select ID, NAME, REGION, AMOUNT, QTY, FLAG, DAY from r8_sales]]></data><datacols>" + cols + "</datacols>"
				+ "<toolbar isshow=\"true\"><operations><operation id=\"export\" showname=\"导出\" isshow=\"true\">reportExport('')</operation>"
				+ "<operation id=\"print\" showname=\"打印\" isshow=\"true\">window.print()</operation></operations><querys/></toolbar>"
				+ "<creator id=\"reportcreater\" classpath=\"ths.jdp.report.fixedreport.service.creator.ReportSql\" function=\"createReport\"/>"
				+ "<actionlist/><page pagetype=\"sql\"/></root>";
		Files.write(new File(TestApp.conf(), "report/reportfile/" + name + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** posts to a handler as the dialogs do; answers nothing, fails unless the handler says it saved */
	private static void save(String xmlname, String url, String... params) throws Exception {
		// Parameters come in name/value pairs. A repeated name, such as canShowCols, is sent with
		// each of its values.
		MockHttpServletRequestBuilder request = post(url + ".vm").param("xmlname", xmlname);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		String json = TestApp.mvc().perform(request).andReturn().getResponse().getContentAsString();
		// A handler counts as successful only if its JSON answer contains "operate":"true"; the
		// message carries the whole answer for diagnosis.
		assertTrue(url + ": " + json, json.contains("\"operate\":\"true\""));
	}

	/** posts the dialog's form as a browser does (its fields' values, selected options, the given values in their place) */
	private static void submit(String dialog, String... values) throws Exception {
		String page = TestApp.httpGet(dialog);
		// (?s) lets the match run across lines. The first posting form wins, and group 1 is its
		// action URL.
		Matcher form = Pattern.compile("(?s)<form method=\"post\" action=\"([^\"]*)\".*?</form>").matcher(page);
		assertTrue(page, form.find());
		Map<String, String> fields = new LinkedHashMap<String, String>();
		// Inputs match only with name written before value; textareas give their body, and selects
		// give their option list to be searched.
		Matcher field = Pattern.compile("(?s)<input [^>]*name=\"([^\"]*)\" value=\"([^\"]*)\"|<textarea name=\"([^\"]*)\"[^>]*>(.*?)</textarea>"
				+ "|<select name=\"([^\"]*)\">(.*?)</select>").matcher(form.group());
		while (field.find()) {
			if (field.group(5) != null) {
				// A select takes its option marked selected, otherwise its first option, otherwise
				// an empty string.
				Matcher selected = Pattern.compile("<option value=\"([^\"]*)\" selected").matcher(field.group(6));
				Matcher first = Pattern.compile("<option value=\"([^\"]*)\"").matcher(field.group(6));
				fields.put(field.group(5), selected.find() ? selected.group(1) : first.find() ? first.group(1) : "");
			} else {
				// Values are HTML-unescaped because the page writes them as entities (e.g. &amp;
				// becomes &).
				fields.put(field.group(1) != null ? field.group(1) : field.group(3),
						StringEscapeUtils.unescapeHtml(field.group(1) != null ? field.group(2) : field.group(4)));
			}
		}
		// Given values are put last, so they replace the form's own. The LinkedHashMap keeps the
		// form's order and appends new names.
		for (int i = 0; i < values.length; i += 2) {
			fields.put(values[i], values[i + 1]);
		}
		// Posts to the form's own action; xmlname travels only as the form's hidden field.
		MockHttpServletRequestBuilder request = post(form.group(1));
		for (Map.Entry<String, String> f : fields.entrySet()) {
			request.param(f.getKey(), f.getValue());
		}
		String json = TestApp.mvc().perform(request).andReturn().getResponse().getContentAsString();
		assertTrue(form.group(1) + ": " + json, json.contains("\"operate\":\"true\""));
	}

	/** the list of the report's actions, checked to hold count actions, each with its words */
	private static String actionList(String xmlname, int count) throws Exception {
		String actions = TestApp.mvc().perform(get("/report/reportmanager/rptActionList.vm").param("xmlname", xmlname))
				.andReturn().getResponse().getContentAsString();
		// Counts the "<li>" occurrences: text with two items splits into three pieces, so the
		// count is 3 - 1 = 2.
		assertEquals(actions, count, actions.split("<li>").length - 1);
		// Rejects the marker shown for an unrecognised action, and any unresolved template
		// placeholder.
		assertFalse(actions, actions.contains("未识别操作") || actions.contains("${"));
		return actions;
	}

	private ModelAndView list(String xmlname) throws Exception {
		// Returns the model as well as the view, because the tests read both "html" and the
		// ReportTable.
		return TestApp.mvc().perform(get("/report/list.vm").session(session).param("xmlname", xmlname)).andReturn().getModelAndView();
	}

	/** the cell at rowid/colid (0-based) of the report page's table html: the whole th/td element */
	private static String cell(String html, int row, int col) {
		// rowid must come before colid. The quote after each number keeps colid="1" from matching
		// colid="10", and \1 closes the same th or td lazily.
		Matcher m = Pattern.compile("<(t[hd])[^>]* rowid=\"" + row + "\"[^>]* colid=\"" + col + "\" .*?</\\1>").matcher(html);
		assertTrue(row + "," + col + " in " + html, m.find());
		return m.group();
	}

	@Test
	public void dataActionsShowInTheTableAndTheActionList() throws Exception {
		report("r8_data");
		// DAY (col 7) gets the yyyy/MM/dd pattern; AMOUNT (col 4) gets two decimals, so 10.126
		// becomes 10.13 and 20.5 becomes 20.50.
		save("r8_data", DATA + "saveDataFormat", "scopetype", "col", "col", "7", "format", "yyyy/MM/dd");
		save("r8_data", DATA + "setPrecision", "scopetype", "col", "col", "4", "precision", "2");
		// Hides ID (colid 0) and "row 3", which is rowid 2, the second data row.
		save("r8_data", DATA + "saveHidden", "hiddentype", "setHiddenCol", "col", "1");
		save("r8_data", DATA + "saveHidden", "hiddentype", "setHiddenRow", "row", "3");
		// FLAG goes through the conversion file and REGION through the dictionary.
		save("r8_data", DATA + "setDataConvert", "col", "6", "dic", "r8_flag");
		save("r8_data", DATA + "saveColumnParse", "col", "3", "dictionary", "r8_region");
		// NAME shows the given text in place of the row whose value equals a3, which is rowid 3.
		save("r8_data", DATA + "setShowValue", "col", "2", "datatype", "text", "value", "甲", "condition", "3", "conditionType", "1", "conditionVal", "a3");
		save("r8_data", DATA + "setTooltip", "col", "2");
		// Only AMOUNT's header gets a sort-column attribute.
		save("r8_data", DATA + "setOrderCol", "col", "4");
		save("r8_data", DATA + "setDescription", "position", "tabletop", "description", "说明文字");
		// QTY renders as a bar whose width is its value: 45 becomes width:45.0%.
		save("r8_data", DATA + "setDataImg", "col", "5");
		// [COL1] is replaced by the row's first column, so row 1's link calls alert('1').
		save("r8_data", DATA + "setUrlCol", "col", "2", "url", "alert('[COL1]')");
		save("r8_data", DATA + "setShowCols", "canShowCols", "2", "canShowCols", "3");

		ModelAndView mv = list("r8_data");
		String html = (String) mv.getModel().get("html");
		assertTrue(cell(html, 1, 6), cell(html, 1, 6).contains(">2024/01/05<"));
		assertTrue(cell(html, 1, 3), cell(html, 1, 3).contains(">10.13<") && cell(html, 2, 3).contains(">20.50<"));
		assertTrue(cell(html, 0, 0).contains("display:none") && cell(html, 4, 0).contains("display:none"));
		Matcher hiddenRow = Pattern.compile("<tr  style=\" display:none \"[^>]*><td rowid=\"(\\d+)\"").matcher(html);
		// Exactly one row is hidden, and its first cell is rowid 2.
		assertTrue(html, hiddenRow.find() && "2".equals(hiddenRow.group(1)) && !hiddenRow.find());
		assertTrue(cell(html, 1, 5).contains(">是<") && cell(html, 4, 5).contains(">否<"));
		assertTrue(cell(html, 1, 2).contains(">东区<") && cell(html, 3, 2).contains(">west<"));
		// NAME is both converted and linked, so the shown text ends in </a> and the tooltip holds
		// the raw value.
		assertTrue(cell(html, 3, 1), cell(html, 3, 1).contains(">甲</a>") && cell(html, 1, 1).contains("title=\"a1\"") && cell(html, 1, 1).endsWith("</a></td>"));
		assertTrue(cell(html, 1, 1), cell(html, 1, 1).contains("onclick=\"alert('1')\""));
		assertTrue(cell(html, 0, 3).contains("sort-column=\"AMOUNT\"") && !cell(html, 0, 2).contains("sort-column"));
		assertTrue(cell(html, 1, 4), cell(html, 1, 4).contains("width:45.0%"));
		ReportTable table = (ReportTable) mv.getModel().get("reportTbale");
		assertTrue(table.getReportDescription().getTableTopHtml().contains("说明文字"));
		assertEquals(2, table.getReportCanSelectColumns().size());

		// the action list: each saved action listed with its words, editable in the dialog reportmap.xml names for it
		String actions = actionList("r8_data", 13);
		assertTrue(actions, actions.contains("数据格式：yyyy/MM/dd") && actions.contains("隐藏列：第1列") && actions.contains("数据元转换：第6列 r8_flag"));
		// The edit link passes the action id and the data-format dialog URL. Swapping in
		// "jumppage" reaches the same handler without the suffix, and paramMap reloads the saved
		// format.
		Matcher edit = Pattern.compile("modifed\\('(\\d+)','(/report/reportmanagerData/jumppage.vm\\?jumpurl=report/reportmanager/rpt_data_format)&").matcher(actions);
		assertTrue(actions, edit.find());
		ModelAndView dialog = TestApp.mvc().perform(get(edit.group(2).replace("jumppage.vm", "jumppage")).param("xmlname", "r8_data")
				.param("id", edit.group(1))).andReturn().getModelAndView();
		assertEquals("report/reportmanager/rpt_data_format", dialog.getViewName());
		assertEquals("yyyy/MM/dd", ((Map<?, ?>) dialog.getModel().get("paramMap")).get("format"));
	}

	@Test
	public void rowsAndColumnsAddedByDataActions() throws Exception {
		report("r8_rows");
		// ID is at colid 1 after the index column is added at colid 0, so a col number N in these
		// saves is colid N.
		save("r8_rows", DATA + "saveCheckbox", "col", "2", "effect", "");
		save("r8_rows", DATA + "saveRadio", "col", "3");
		// The new column "和" after AMOUNT adds AMOUNT and QTY at one decimal: 10.126 + 45 = 55.126
		// shows 55.1, and 40.25 + 7 = 47.25 shows 47.3.
		save("r8_rows", DATA + "setDataColumn", "col", "4", "position", "back", "title", "和", "fomula", "sum", "calculatecols", "4,5", "precision", "1");
		// Inserts a copy of row 2 (the first data row) at rowid 1, which is why two rows show ID
		// 1.
		save("r8_rows", DATA + "setInsert", "referrow", "2", "torow", "2", "ifvalue", "yes");
		// The page total of AMOUNT from row 2 includes the copy: 91.376 + 10.126 = 101.502.
		save("r8_rows", DATA + "saveCountRow", "sumStyle", "page", "type", "4:sum", "fromrow", "2", "showcol", "1", "typename", "合计");
		save("r8_rows", DATA + "setIndex", "orderby", "asc");
		actionList("r8_rows", 6);
		String html = (String) list("r8_rows").getModel().get("html");
		// the index column first, then ID NAME REGION AMOUNT 和 QTY FLAG DAY; rows: title, the copy of row 2, rows 2..5, the total
		assertTrue(cell(html, 1, 0).contains(">1<") && cell(html, 5, 0).contains(">5<") && cell(html, 0, 0).contains("></th>"));
		assertTrue(cell(html, 3, 2), cell(html, 0, 2).contains("id='checkBox_All'") && cell(html, 3, 2).contains("type='checkbox'")
				&& cell(html, 3, 2).contains("value='a2'/>"));
		assertTrue(cell(html, 4, 3), cell(html, 4, 3).contains("type='radio' value='west'") && cell(html, 0, 3).contains(">选择<"));
		assertTrue(cell(html, 0, 5).contains(">和<") && cell(html, 2, 5).contains(">55.1<") && cell(html, 5, 5).contains(">47.3<"));
		assertTrue(cell(html, 1, 1).contains(">1<") && cell(html, 2, 1).contains(">1<") && cell(html, 3, 1).contains(">2<"));
		assertTrue(cell(html, 6, 1), cell(html, 6, 1).contains(">合计<") && cell(html, 6, 4).contains(">101.502<") && cell(html, 6, 2).contains("></td>"));

		// a value converted by one rule is not converted again by a later rule
		report("r8_chain");
		save("r8_chain", DATA + "setDataConvert", "col", "6", "dic", "r8_chain");
		html = (String) list("r8_chain").getModel().get("html");
		// FLAG "1" becomes "7" and stays "7", while the raw "7" takes its own mapping.
		assertTrue(html, cell(html, 1, 5).contains(">7<") && cell(html, 4, 5).contains(">否<"));

		// a page count from row 3 counts rows 3..5; the ID column left of the label column stays blank
		report("r8_count");
		// Counts QTY over rows 3..5, which is rowid 2..4, so it shows 3. The label goes to NAME
		// (colid 1).
		save("r8_count", DATA + "saveCountRow", "sumStyle", "page", "type", "1:sum|5:count", "fromrow", "3", "showcol", "2", "typename", "合计");
		html = (String) list("r8_count").getModel().get("html");
		assertTrue(html, cell(html, 5, 1).contains(">合计<") && cell(html, 5, 4).contains(">3<") && cell(html, 5, 0).contains("></td>"));

		report("r8_group");
		save("r8_group", FORMAT + "saveAutoSpanCol", "col", "3");
		// Subtotals of AMOUNT under each merged REGION group: east 10.126 + 20.5 = 30.626 and west
		// 20.5 + 40.25 = 60.75. Each group's rowspan of 3 takes in its subtotal row.
		save("r8_group", DATA + "saveAggregate", "basiscol", "3", "type", "4:sum", "showcol", "2", "typename", "小计");
		actionList("r8_group", 2);
		html = (String) list("r8_group").getModel().get("html");
		// a subtotal under each REGION group, inside the group's merged REGION cell
		assertTrue(html, cell(html, 3, 1).contains(">小计<") && cell(html, 3, 3).contains(">30.626<") && cell(html, 1, 2).contains("rowspan=\"3\""));
		assertTrue(html, cell(html, 6, 1).contains(">小计<") && cell(html, 6, 3).contains(">60.75<") && cell(html, 4, 2).contains("rowspan=\"3\""));
		// the same from the dialog with 2 decimal places: the subtotals show exactly two
		report("r8_decimal");
		save("r8_decimal", FORMAT + "saveAutoSpanCol", "col", "3");
		// With decimal 2, 30.626 rounds to 30.63 and 60.75 keeps two places.
		submit(DATA + "jumppage.vm?jumpurl=report/reportmanager/rpt_data_aggregate&xmlname=r8_decimal", "basiscol", "3", "type", "4:sum",
				"showcol", "2", "typename", "小计", "decimal", "2");
		html = (String) list("r8_decimal").getModel().get("html");
		assertTrue(html, cell(html, 3, 3).contains(">30.63<") && cell(html, 6, 3).contains(">60.75<"));
		// a page total from the dialog with the format 0.0 shows one decimal place
		report("r8_countf");
		// The 0.0 format rounds 91.376 to 91.4. showcol 1 puts the label at colid 0.
		submit(DATA + "jumppage.vm?jumpurl=report/reportmanager/rpt_data_count&xmlname=r8_countf", "type", "4:sum", "fromrow", "2",
				"showcol", "1", "typename", "合计", "decimal", "0.0");
		html = (String) list("r8_countf").getModel().get("html");
		assertTrue(html, cell(html, 5, 0).contains(">合计<") && cell(html, 5, 3).contains(">91.4<"));

		report("r8_min");
		// In the first row, min(10.126, 45) = 10.126 shows 10.1 at one decimal. The new column
		// sits right after AMOUNT, at colid 4.
		save("r8_min", DATA + "setDataColumn", "col", "4", "position", "back", "title", "小", "fomula", "min", "calculatecols", "2,4,5", "precision", "1");
		html = (String) list("r8_min").getModel().get("html");
		// the minimum of NAME AMOUNT QTY starts from AMOUNT, the first numeric one
		assertTrue(cell(html, 1, 4), cell(html, 1, 4).contains(">10.1<"));
	}

	@Test
	public void mergesJoinTheirCells() throws Exception {
		report("r8_span");
		// REGION east east west west merges into two rowspans of 2; the second east cell carries
		// rowspan 0.
		save("r8_span", FORMAT + "saveAutoSpanCol", "col", "3");
		// FLAG merges down only inside REGION groups between rows 1 and 2.
		save("r8_span", FORMAT + "saveGroupSpanCol", "col", "6", "reference", "3", "fromrow", "1", "torow", "2");
		// Row 5 (rowid 4) joins equal neighbours across, and row 4 follows row 5's joins.
		save("r8_span", FORMAT + "saveAutoSpanRow", "row", "5");
		save("r8_span", FORMAT + "saveGroupSpanRow", "row", "4", "reference", "5");
		// Forced merges: title cells 1..2 and DAY rows 2..3; each covered cell is hidden.
		save("r8_span", FORMAT + "saveForcedSpanRow", "row", "1", "fromcol", "1", "tocol", "2");
		save("r8_span", FORMAT + "saveForcedSpanCol", "col", "7", "fromrow", "2", "torow", "3");
		actionList("r8_span", 6);
		String html = (String) list("r8_span").getModel().get("html");
		assertTrue(html, cell(html, 1, 2).contains("rowspan=\"2\"") && cell(html, 2, 2).contains("rowspan=\"0\"") && cell(html, 3, 2).contains("rowspan=\"2\""));
		// the FLAGs 1 1 | 1 7 merge down the column only inside a REGION group
		assertTrue(html, cell(html, 1, 5).contains("rowspan=\"2\""));
		// QTY and FLAG both 7 in row 5; in row 4 (both 1) joined where row 5 joins them
		assertTrue(html, cell(html, 4, 4).contains("colspan=\"2\"") && cell(html, 3, 4).contains("colspan=\"2\"") && cell(html, 2, 4).contains("colspan=\"1\""));
		assertTrue(html, cell(html, 0, 0).contains("colspan=\"2\"") && cell(html, 0, 1).contains("display:none"));
		assertTrue(html, cell(html, 1, 6).contains("rowspan=\"2\"") && cell(html, 2, 6).contains("display:none"));
	}

	@Test
	public void formatActionsStyleTheCells() throws Exception {
		report("r8_format");
		// Column 2 (colid 1) aligns right and the title row aligns left; other cells keep center.
		save("r8_format", FORMAT + "saveAlign", "scopetype", "setAlignCol", "col", "2", "value", "right");
		save("r8_format", FORMAT + "saveAlign", "scopetype", "setAlignRow", "row", "1", "value", "left");
		// Only the single cell at row 2, column 2 (rowid 1, colid 1) gets the red background.
		save("r8_format", FORMAT + "saveColor", "actiontype", "setBgColor", "scopetype", "cel", "celrow", "2", "celcol", "2", "color", "#ff0000");
		// Column 3's font colour reaches the data rows but not the title.
		save("r8_format", FORMAT + "saveColor", "actiontype", "setForeColor", "scopetype", "col", "col", "3", "color", "#00ff00");
		// Only AMOUNT above 30, which is 40.25 at rowid 4, gets the blue background with white
		// text.
		save("r8_format", FORMAT + "saveConColor", "actiontype", "setConBgColor", "col", "4", "condition", "number", "nummore", "30", "greatertype", "greater",
				"color", "#0000ff", "spancolor", "#ffffff");
		save("r8_format", FORMAT + "saveConColor", "actiontype", "setConForeColor", "col", "2", "condition", "text", "text", "a2", "color", "#123456");
		// Alternating colours: the title row gets the double-row colour, and the first data row
		// the single-row one.
		save("r8_format", FORMAT + "saveinterlacedRowColor", "singlerowColor", "#eeeeee", "doublerowColor", "#dddddd");
		save("r8_format", FORMAT + "saveColWidth", "col", "2", "value", "120", "type", "px");
		save("r8_format", FORMAT + "saveWordBreak", "wordbreak", "true", "tablewidthstyle", "bywindow");
		actionList("r8_format", 9);
		String html = (String) list("r8_format").getModel().get("html");
		assertTrue(html, cell(html, 1, 1).contains("text-align:right;") && cell(html, 0, 1).contains("text-align:left;") && cell(html, 1, 2).contains("text-align:center;"));
		assertTrue(html, cell(html, 1, 1).contains("background-color:#ff0000;") && !cell(html, 2, 1).contains("background-color"));
		assertTrue(html, cell(html, 1, 2).contains("color:#00ff00;") && !cell(html, 0, 2).contains("color:#00ff00;"));
		assertTrue(html, cell(html, 4, 3).contains("background-color:#0000ff;") && cell(html, 4, 3).contains("color:#ffffff;") && !cell(html, 3, 3).contains("#0000ff"));
		assertTrue(html, cell(html, 2, 1).contains("color:#123456;") && !cell(html, 1, 1).contains("#123456"));
		assertTrue(html, html.contains("<tr  style=\" background-color:#dddddd;\"><th") && html.contains("<tr  style=\" background-color:#eeeeee;\" onmouseover"));
		assertTrue(html, cell(html, 3, 1).contains("width:120px;") && cell(html, 3, 1).contains("WORD-WRAP: break-word;"));
	}

	@Test
	public void tableStyleLayoutAndToolbar() throws Exception {
		report("r8_layout");
		// The maxchar setting of 3 cuts DAY text to three characters plus "...".
		save("r8_layout", FORMAT + "saveTableStyle", "style", "blue", "tablewidthstyle", "bycontent", "maxchar", "3", "wordbreak", "false");
		// toprow 2 renders rowid 0 and 1 as th cells with the grey background.
		save("r8_layout", FORMAT + "saveTitleRow", "toprow", "2", "bgcolor", "#cccccc", "align", "");
		save("r8_layout", FORMAT + "saveSuperTable", "row", "3", "col", "1", "rowsInScrollableArea", "5");
		save("r8_layout", FORMAT + "setScrollSmooth", "superTableRow", "1", "superTableCol", "2", "superTableHeight", "300");
		save("r8_layout", LAYOUT + "saveReportLayout", "reportLayout", "plefttright");
		save("r8_layout", LAYOUT + "saveToolbar", "export", "true");
		actionList("r8_layout", 5);
		ModelAndView mv = list("r8_layout");
		assertEquals("report/reportmanager/reportlist-plefttright", mv.getViewName());
		ReportTable table = (ReportTable) mv.getModel().get("reportTbale");
		assertEquals("49%", table.getLayoutTableWidth());
		String html = (String) mv.getModel().get("html");
		assertTrue(html, html.startsWith("<table class=\"report-table\"   id=GridView1") && cell(html, 4, 6).contains(">202...<") && "blue".equals(table.getTableStyle()));
		assertTrue(html, cell(html, 1, 0).startsWith("<th") && cell(html, 1, 0).contains("background-color:#cccccc;") && cell(html, 2, 0).startsWith("<th")
				&& cell(html, 3, 0).startsWith("<td"));
		// The super-table settings are read back as model, scrollable rows, height and fixed
		// columns.
		assertEquals("smooth 5 300 2", table.getSuperTableModel() + " " + table.getSuperTableRowsInScrollableArea() + " " + table.getSuperTableHeight() + " "
				+ table.getSuperTableCol());
		String toolbar = (String) mv.getModel().get("toolbarhtml");
		// Only export is kept in the toolbar, so print disappears.
		assertTrue(toolbar, toolbar.contains("value=\"导出\"") && !toolbar.contains("打印"));
		// The full page is fetched to check the side-by-side layout and the super-table script
		// that the template writes.
		String page = TestApp.httpGet("/report/list.vm?xmlname=r8_layout");
		assertTrue(page, page.contains("<div style=\"display:flex\">") && page.contains("width:49%")
				&& page.contains("var superTable = {row: 1, col: 2, height: 300,") && page.contains("scroll: true}"));
	}

	/** link columns saved from their dialog as it posts: a link to a new window and one to a pop-up layer in the cells */
	@Test
	public void linkColumnsFromTheirDialog() throws Exception {
		report("r8_link");
		String dialog = DATA + "jumppage.vm?jumpurl=report/reportmanager/rpt_data_url&xmlname=r8_link";
		// _blank gives openUrl. Modal gives editUrl with the title and width in px; with no height
		// given, the cell carries 400px.
		submit(dialog, "col", "2", "url", "/report/detail.vm", "openstyle", "_blank");
		submit(dialog, "col", "3", "url", "/report/detail.vm", "openstyle", "modal", "title", "明细", "width", "500");
		String html = (String) list("r8_link").getModel().get("html");
		assertTrue(html, cell(html, 1, 1).contains("openUrl('/report/detail.vm','_blank')")
				&& cell(html, 1, 2).contains("editUrl('/report/detail.vm','明细','500px','400px',false)"));
	}

	/** data and layout actions reopened in their dialog (as the action list opens them) and saved unchanged leave the report file as it was */
	@Test
	public void actionsSavedUnchangedKeepTheFile() throws Exception {
		report("r8_resave");
		// Base URL of the data dialogs, finished by each dialog's name.
		String dialog = DATA + "jumppage.vm?xmlname=r8_resave&jumpurl=report/reportmanager/";
		submit(dialog + "rpt_data_url", "col", "2", "url", "/report/detail.vm", "openstyle", "modal", "width", "500", "height", "300");
		submit(dialog + "rpt_data_showvalue", "col", "3", "datatype", "param", "paramkey", "rg");
		submit(LAYOUT + "jumppage.vm?xmlname=r8_resave&jumpurl=report/reportmanager/rpt_layout_report", "reportLayout", "plefttright",
				"tablewidth", "60", "tablewidthtype", "%", "picturewidth", "300", "picturewidthtype", "px");
		// Snapshot of the file after three fresh saves, compared after each action is reopened and
		// resubmitted unchanged.
		File file = new File(TestApp.conf(), "report/reportfile/r8_resave.xml");
		String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Each action-list item's modifed call gives its id and dialog URL; submit reposts the
		// loaded form as it stands.
		Matcher edit = Pattern.compile("modifed\\('(\\d+)','([^']*)'").matcher(actionList("r8_resave", 3));
		while (edit.find()) {
			submit(edit.group(2) + "&id=" + edit.group(1));
		}
		assertEquals(saved, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/** every dialog reportmap.xml names for these actions, and the toolbar's, renders its form through its jumppage */
	@Test
	public void dialogsRender() throws Exception {
		report("r8_dialog");
		Document map = new SAXReader().read(new File(TestApp.conf(), "report/template/xml/reportmap.xml"));
		List<String> urls = new ArrayList<String>();
		// Collects the url attribute of every map under the actiondescr map type, keeping only the
		// data, format, layout and showcols dialogs.
		for (Object node : map.selectNodes("/root/maptype[@key='actiondescr']/map/@url")) {
			String url = ((Attribute) node).getValue();
			if (url.matches(".*jumpurl=report/reportmanager/rpt_(data|format|layout|showcols).*")) {
				urls.add(url);
			}
		}
		assertEquals(39, urls.size());
		// The toolbar dialog is added by hand, since only the map's URLs are collected above.
		urls.add(LAYOUT + "jumppage.vm?jumpurl=report/reportmanager/rpt_layout_toolbar");
		for (String url : urls) {
			String page = TestApp.httpGet(url + "&xmlname=r8_dialog");
			// Each dialog must post under /report/reportmanager and carry the report name as a
			// field.
			assertTrue(url + page, page.contains("<form method=\"post\" action=\"/report/reportmanager") && page.contains("name=\"xmlname\" value=\"r8_dialog\""));
		}
		// The toolbar dialog shows print checked, because the fresh report's print operation has
		// isshow="true".
		assertTrue(TestApp.httpGet(urls.get(urls.size() - 1) + "&xmlname=r8_dialog").contains("name=\"print\" value=\"true\" checked"));
	}
}
