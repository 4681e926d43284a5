/*
 * Tests the report designer's HTTP handlers end to end, each on a report file it creates. create
 * posts createXmlAndOpenDesigner with the reportdefault template, then edits the written file so
 * that it queries r6_orders with three captioned columns. The handlers under test write to that
 * file; value re-reads it with XPath to check the result, and list, open or TestApp.httpGet render
 * the report or a dialog. Handlers that answer with JSON are checked by substrings such as
 * "operate":"true". The list helper uses the per-test session, so the renders within one test
 * share it.
 */
package ths.jdp.report.fixedreport.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Node;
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
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManager;

/** The report designer through the ReportXmlManager*Action handlers, on reports made from reportdefault. */
public class ReportXmlManagerActionTest {

	/**
	 * JUnit 4 makes a new instance for each test method, so each test gets its own session.
	 */
	private final MockHttpSession session = new MockHttpSession();

	@BeforeClass
	public static void orders() {
		JdbcTemplate jdbc = TestApp.jdbc("default");
		jdbc.execute("drop table if exists r6_orders");
		jdbc.execute("create table r6_orders (ID int primary key, NAME varchar(20), REGION varchar(10))");
		for (int i = 1; i <= 20; i++) {
			// Twenty rows: name is n plus the two-digit ID (7 gives "n07"), with even IDs in east
			// and odd IDs in west. Later filters rely on this split.
			jdbc.update("insert into r6_orders values (?,?,?)", i, String.format("n%02d", i), i % 2 == 0 ? "east" : "west");
		}
	}

	/** a new report from reportdefault, then its SQL and columns over r6_orders put in the file */
	private static String create(String xmlname) throws Exception {
		// The handler must answer with a redirect to the designer for this xmlname.
		String location = TestApp.mvc().perform(post("/report/reportmanager/createXmlAndOpenDesigner.vm")
				.param("template", "reportdefault").param("xmlname", xmlname)).andReturn().getResponse().getRedirectedUrl();
		assertEquals("/report/reportmanager/designer.vm?xmlname=" + xmlname, location);
		File file = file(xmlname);
		// Fills the template's empty CDATA and empty datacols. The SQL carries a commented
		// condition on '{region}', which a region parameter defined later makes take effect. If
		// the file was already filled, neither replace matches and the file is rewritten
		// unchanged.
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
				.replace("<![CDATA[]]>", "<![CDATA[select ID, NAME, REGION from r6_orders where 1=1 /* and REGION = '{region}' */]]>")
				.replace("<datacols></datacols>", "<datacols><col colname=\"ID\" coldescr=\"编号\" init=\"true\" index=\"0\" sortdirect=\"asc\" defaultsort=\"on\"/>"
						+ "<col colname=\"NAME\" coldescr=\"名称\" init=\"true\" index=\"1\"/><col colname=\"REGION\" coldescr=\"地区\" init=\"true\" index=\"2\"/></datacols>");
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return xmlname;
	}

	private static File file(String xmlname) {
		return new File(TestApp.conf(), "report/reportfile/" + xmlname + ".xml");
	}

	private static String value(String xmlname, String xpath) throws Exception {
		// Reads the file fresh on each call, so it sees what the last handler wrote. It returns
		// null when the XPath matches nothing.
		Node node = new SAXReader().read(file(xmlname)).selectSingleNode(xpath);
		return node == null ? null : node.getText();
	}

	private static String call(MockHttpServletRequestBuilder request) throws Exception {
		// UTF-8 is set on the request so that the Chinese parameter values reach the handler
		// intact.
		return TestApp.mvc().perform(request.characterEncoding("UTF-8")).andReturn().getResponse().getContentAsString();
	}

	private static ModelAndView open(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder request = get(url);
		// params are name/value pairs, so their count must be even, or params[i + 1] overruns the
		// array.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return TestApp.mvc().perform(request).andReturn().getModelAndView();
	}

	private String list(String xmlname, String... params) throws Exception {
		MockHttpServletRequestBuilder request = get("/report/list.vm").session(session).param("xmlname", xmlname);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		// Returns the rendered table markup from the model's "html" entry, not the whole page.
		return (String) TestApp.mvc().perform(request).andReturn().getModelAndView().getModel().get("html");
	}

	/** saveDetailsPage: a detail-page action linking column 2 to ID and NAME, two fields a row */
	private static String saveDetailsPage(String xmlname, String jsppage) throws Exception {
		// Two values for column, each given as name:caption:1, with a link on column 2. The
		// returned id is the first action in the list, which is the only one on a fresh report.
		call(post("/report/reportmanagerData/saveDetailsPage.vm").param("xmlname", xmlname).param("hrefCol", "2")
				.param("columnNum", "2").param("jsppage", jsppage).param("column", "ID:编号:1", "NAME:名称:1"));
		return value(xmlname, "/root/actionlist/action/@id");
	}

	@Test
	public void createOpensTheDesigner() throws Exception {
		create("r6_new");
		assertTrue(file("r6_new").isFile());
		// A fresh report takes its title from reportdefault.
		assertEquals("新建报表", value("r6_new", "/root/data/@maintitle"));
		// a name already taken keeps its file
		create("r6_new");
		// The SQL written by the first create survives, so creating under a taken name did not
		// reset the file.
		assertTrue(value("r6_new", "/root/data").contains("r6_orders"));
	}

	@Test
	public void designerFramesRender() throws Exception {
		create("r6_frames");
		// Strips any ;jsessionid segment added by URL rewriting, so that the frame URLs compare as
		// plain strings.
		String designer = TestApp.httpGet("/report/reportmanager/designer.vm?xmlname=r6_frames").replaceAll(";jsessionid=[^?]*", "");
		assertTrue(designer, designer.contains("/report/reportmanager/designerTop.vm?xmlname=r6_frames")
				&& designer.contains("/report/reportmanager/designerMiddle.vm?xmlname=r6_frames&template=reportdefault")
				&& designer.contains("/report/list.vm?xmlname=r6_frames&isdesignpatterns=true"));
		String top = TestApp.httpGet("/report/reportmanager/designerTop.vm?xmlname=r6_frames");
		assertTrue(top, top.contains("xmlname = 'r6_frames'") && top.contains("jumpurl=report/reportmanager/rpt_file_xml&readfile=true")
				&& top.contains("/report/reportmanager/deleteReport.vm"));
		String middle = TestApp.httpGet("/report/reportmanager/designerMiddle.vm?xmlname=r6_frames&template=reportdefault");
		assertTrue(middle, middle.contains("/report/reportmanager/rptActionList.vm?xmlname=") && middle.contains("function modifed(")
				&& middle.contains("/report/reportmanagerData/jumppage.vm?jumpurl=report/reportmanager/rpt_data_sql")
				&& middle.contains("/report/reportmanagerFormat/jumppage.vm?jumpurl=report/reportmanager/rpt_format_span&handler=saveAutoSpanCol")
				&& middle.contains("/report/reportmanagerChart/jumppage.vm?jumpurl=report/reportmanager/rpt_chart"));
		// every dialog the frames open is a view that exists
		Matcher dialog = Pattern.compile("jumpurl=(report/reportmanager/\\w+)").matcher(top + middle);
		// Every jumpurl named in the top and middle frames must resolve to a .jsp file under the
		// conf folder.
		while (dialog.find()) {
			assertTrue(dialog.group(1), new File(TestApp.conf(), dialog.group(1) + ".jsp").isFile());
		}
		String preview = TestApp.httpGet("/report/list.vm?xmlname=r6_frames&isdesignpatterns=true");
		// The preview renders real rows (n01 is the first by ID) and passes isdesignpatterns on in
		// a hidden field.
		assertTrue(preview, preview.contains(">n01<") && preview.contains("name=\"isdesignpatterns\" value=\"true\""));

		// a report without <creator> is made by ReportSql, so it is designed as a reportdefault one
		Files.write(file("r6_nocreator").toPath(), "<root><data/></root>".getBytes(StandardCharsets.UTF_8));
		// The bare file has no creator element, yet the designer model still names reportdefault
		// as its template.
		assertEquals("reportdefault", open("/report/reportmanager/designer.vm", "xmlname", "r6_nocreator").getModel().get("template"));
		assertEquals("report/reportmanager/rpt_param", open("/report/reportmanagerData/jumppage.vm", "xmlname", "r6_nocreator",
				"jumpurl", "report/reportmanager/rpt_param").getViewName());
	}

	@Test
	public void titleAttributesAreSet() throws Exception {
		create("r6_title");
		// Before setTitle, the rows use the default hover color.
		assertTrue(TestApp.httpGet("/report/list.vm?xmlname=r6_title").contains("mouseOver(this,'#FFFDD7')"));
		call(post("/report/reportmanagerFile/setTitle.vm").param("xmlname", "r6_title").param("maintitle", "订单明细").param("hovercolor", "#eee"));
		assertTrue(TestApp.httpGet("/report/list.vm?xmlname=r6_title").contains("mouseOver(this,'#eee')"));
		assertEquals("订单明细", value("r6_title", "/root/data/@maintitle"));
		assertEquals("#eee", value("r6_title", "/root/data/@hovercolor"));
		// Changing title attributes leaves the data element's SQL in place.
		assertTrue(value("r6_title", "/root/data").contains("r6_orders"));
	}

	@Test
	public void cacheMinutesTakeOnlyAnInteger() throws Exception {
		create("r6_cache");
		call(post("/report/reportmanagerFile/setCacheMinute.vm").param("xmlname", "r6_cache").param("cacheMinute", "5"));
		assertEquals("5", value("r6_cache", "/root/page/@cacheMinute"));
		call(post("/report/reportmanagerFile/setCacheMinute.vm").param("xmlname", "r6_cache").param("cacheMinute", "five"));
		// "five" is not an integer, so the stored 5 stays.
		assertEquals("5", value("r6_cache", "/root/page/@cacheMinute"));
	}

	@Test
	public void pagingIsSavedAndApplied() throws Exception {
		create("r6_page");
		call(post("/report/reportmanager/savePageConfig.vm").param("xmlname", "r6_page").param("pagesize", "3")
				.param("pagetype", "sql").param("page", "true").param("total", "true"));
		assertEquals("3", value("r6_page", "/root/data/@pagesize"));
		assertEquals("true", value("r6_page", "/root/page/@total"));
		// jumpPage was not posted, so it is saved as false.
		assertEquals("false", value("r6_page", "/root/page/@jumpPage"));
		String html = list("r6_page");
		// split gives one more piece than there are "<tr" occurrences. The expected 4 is what the
		// first page draws with pagesize 3.
		assertEquals(4, html.split("<tr").length - 1);
	}

	@Test
	public void actionListShowsAndDeletesAnAction() throws Exception {
		create("r6_actions");
		String id = saveDetailsPage("r6_actions", "");
		String message = (String) new ObjectMapper().readValue(
				call(get("/report/reportmanager/rptActionList.vm").param("xmlname", "r6_actions")), Map.class).get("message");
		// The action list numbers its entries and builds the edit and delete calls from the action
		// id.
		assertTrue(message, message.contains("1.详情页：第2列")
				&& message.contains("modifed('" + id + "','/report/reportmanagerData/jumppage.vm?jumpurl=report/reportmanager/rpt_detailspage&xmlname=r6_actions'")
				&& message.contains("deleteAction('" + id + "'"));
		call(post("/report/reportmanager/rptDeleteAction.vm").param("xmlname", "r6_actions").param("id", id));
		assertNull(value("r6_actions", "/root/actionlist/action"));
	}

	@Test
	public void dialogsOpenWithTheStoredValues() throws Exception {
		create("r6_dialogs");
		String id = saveDetailsPage("r6_dialogs", "");
		for (String handler : new String[] {"Data", "Format", "Layout", "Chart"}) {
			ModelAndView dialog = open("/report/reportmanager" + handler + "/jumppage.vm", "xmlname", "r6_dialogs", "id", id,
					"jumpurl", "report/reportmanager/rpt_x");
			assertEquals("report/reportmanager/rpt_x", dialog.getViewName());
			// All four handlers' jumppage put the stored action's params in paramMap. The two
			// posted columns come back joined by ",≡".
			assertEquals(handler, "ID:编号:1,≡NAME:名称:1", ((Map<?, ?>) dialog.getModel().get("paramMap")).get("column"));
		}
		String detail = TestApp.httpGet("/report/reportmanagerData/jumppage.vm?jumpurl=report/reportmanager/rpt_detailspage&xmlname=r6_dialogs&id=" + id);
		// The detail dialog checks only the stored columns, so REGION stays unchecked, and it
		// keeps hrefCol and the id for the next save.
		assertTrue(detail, detail.contains("value=\"NAME:名称:1\" checked") && !detail.contains("value=\"REGION:地区:1\" checked")
				&& detail.contains("name=\"hrefCol\" value=\"2\"") && detail.contains("name=\"id\" value=\"" + id + "\""));

		call(post("/report/reportmanagerFile/setCacheMinute.vm").param("xmlname", "r6_dialogs").param("cacheMinute", "7"));
		String file = "/report/reportmanagerFile/jumppage.vm?xmlname=r6_dialogs&jumpurl=report/reportmanager/";
		assertTrue(TestApp.httpGet(file + "rpt_file_title").contains("name=\"maintitle\" value=\"新建报表\""));
		assertTrue(TestApp.httpGet(file + "rpt_file_cache").contains("name=\"cacheMinute\" value=\"7\""));
		String page = TestApp.httpGet(file + "rpt_file_page");
		// pagesize 10 and a checked jumpPage are the values from reportdefault, since this report
		// never saved paging.
		assertTrue(page, page.contains("name=\"pagesize\" value=\"10\"") && page.contains("name=\"jumpPage\" value=\"true\" checked"));
		assertTrue(TestApp.httpGet(file + "rpt_file_saveas").contains("name=\"newxmlname\""));
	}

	@Test
	public void paramsAndQueryConditionsApplyToTheReport() throws Exception {
		create("r6_params");
		String added = call(post("/report/reportmanagerData/managerParam.vm").param("xmlname", "r6_params").param("name", "region")
				.param("replace", "region").param("format", "request"));
		// Adding parameter region succeeds.
		assertTrue(added, added.contains("\"operate\":\"true\""));
		String refused = call(post("/report/reportmanagerData/managerParam.vm").param("xmlname", "r6_params").param("name", "region")
				.param("replace", "other").param("format", "request"));
		// A second parameter under the same name is refused, even with a different replace value.
		assertTrue(refused, refused.contains("\"operate\":\"false\""));
		String paramId = value("r6_params", "/root/paramlist/param[@name='region']/@id");
		call(post("/report/reportmanagerData/saveWhere.vm").param("xmlname", "r6_params").param("querysourcetype", "datacols")
				.param("name", "NAME").param("type", "input").param("contrast", "like"));
		String queryId = value("r6_params", "/root/toolbar/querys/query/@id");
		// A query built from a data column gets its name in braces as the default value and the
		// column caption as its label.
		assertEquals("{NAME}", value("r6_params", "/root/toolbar/querys/query/@defaultvalue"));
		assertEquals("名称", value("r6_params", "/root/toolbar/querys/query/@showname"));

		// region=east keeps even IDs, and NAME like n1 keeps n10 to n19. Together they leave n10,
		// n12, n14, n16 and n18, so n11 (west) and n02 (no n1) must be absent.
		String html = list("r6_params", "region", "east", "NAME", "n1");
		assertTrue(html, html.contains(">n10<") && html.contains(">n12<") && !html.contains(">n11<") && !html.contains(">n02<"));
		String dialog = TestApp.httpGet("/report/reportmanagerData/jumppage.vm?jumpurl=report/reportmanager/rpt_param&xmlname=r6_params&id=" + paramId);
		// The dialog lists the query row with the captions for the input type and the like
		// contrast.
		assertTrue(dialog, dialog.contains("name=\"replace\" value=\"region\"") && dialog.contains("<td>名称</td><td>NAME</td><td>文本框</td><td>包含</td>"));

		call(post("/report/reportmanagerData/deleteParam.vm").param("xmlname", "r6_params").param("id", paramId));
		call(post("/report/reportmanagerData/saveWhere.vm").param("xmlname", "r6_params").param("id", queryId).param("operate", "delete"));
		assertNull(value("r6_params", "/root/paramlist/param"));
		assertNull(value("r6_params", "/root/toolbar/querys/query"));
		html = list("r6_params", "region", "east", "NAME", "n1");
		// With both removed, neither filter applies and the first page starts at n01, n02.
		assertTrue(html, html.contains(">n02<") && html.contains(">n01<"));
	}

	@Test
	public void rawXmlIsSavedOnlyWhenItParses() throws Exception {
		create("r6_raw");
		String page = TestApp.httpGet("/report/reportmanagerFile/jumppage.vm?jumpurl=report/reportmanager/rpt_file_xml&readfile=true&xmlname=r6_raw");
		// The greedy group with (?s) takes the whole textarea body across lines. unescapeHtml
		// turns its entities back into XML before it is posted.
		Matcher textarea = Pattern.compile("(?s)<textarea name=\"content\"[^>]*>(.*)</textarea>").matcher(page);
		assertTrue(page, textarea.find());
		String content = StringEscapeUtils.unescapeHtml(textarea.group(1)).replace("新建报表", "手工编辑");
		assertTrue(call(post("/report/reportmanagerFile/saveXmlFile.vm").param("xmlname", "r6_raw").param("content", content))
				.contains("\"operate\":\"true\""));
		assertEquals("手工编辑", value("r6_raw", "/root/data/@maintitle"));
		String refused = call(post("/report/reportmanagerFile/saveXmlFile.vm").param("xmlname", "r6_raw").param("content", "<root><data></root>"));
		// Malformed XML is refused and the file keeps the last good content.
		assertTrue(refused, refused.contains("\"operate\":\"false\""));
		assertEquals("手工编辑", value("r6_raw", "/root/data/@maintitle"));
	}

	@Test
	public void saveAsCopiesOrRenames() throws Exception {
		create("r6_saveas");
		assertTrue(call(post("/report/reportmanagerFile/fileSave.vm").param("xmlname", "r6_saveas").param("newxmlname", "r6_saveas2"))
				.contains("\"xmlname\":\"r6_saveas2\""));
		// Without cover, the source file stays beside the copy.
		assertTrue(file("r6_saveas").isFile() && file("r6_saveas2").isFile());
		// A target name that already exists is refused.
		assertTrue(call(post("/report/reportmanagerFile/fileSave.vm").param("xmlname", "r6_saveas").param("newxmlname", "r6_saveas2"))
				.contains("\"operate\":\"false\""));
		call(post("/report/reportmanagerFile/fileSave.vm").param("xmlname", "r6_saveas").param("newxmlname", "r6_saveas3").param("cover", "true"));
		// With cover=true, the source is removed and only the new name remains.
		assertTrue(!file("r6_saveas").exists() && file("r6_saveas3").isFile());
	}

	@Test
	public void deleteMovesTheFileToTheRecycleBin() throws Exception {
		create("r6_delete");
		call(post("/report/reportmanager/deleteReport.vm").param("xmlname", "r6_delete"));
		assertFalse(file("r6_delete").exists());
		// A deleted report lands in the recycle bin under its name plus "_" and a suffix; exactly
		// one such entry is expected.
		String[] binned = new File(TestApp.conf(), "report/recyclebin").list((dir, name) -> name.startsWith("r6_delete_"));
		assertEquals(1, binned.length);
	}

	@Test
	public void publishedDetailPageShowsARow() throws Exception {
		create("r6_detail");
		String dialog = TestApp.httpGet("/report/reportmanagerData/toDetailsPage.vm?jumpurl=report/reportmanager/rpt_detailspage&xmlname=r6_detail");
		// Before any detail page is saved, the dialog offers every column, REGION included.
		assertTrue(dialog, dialog.contains("name=\"column\" value=\"REGION:地区:1\""));
		String created = call(post("/report/reportmanagerData/createDetailsPage.vm").param("xmlname", "r6_detail")
				.param("columnNum", "2").param("column", "ID:编号:1", "NAME:名称:1"));
		String pageName = "reportcustom/reportdetail/r6_detail_form_look";
		// The generated page path is reportcustom/reportdetail/ plus the xmlname plus _form_look.
		assertTrue(created, created.contains("\"pageName\":\"" + pageName + "\""));
		saveDetailsPage("r6_detail", pageName);
		// Captures the link URL (first argument) and the cache key (eighth argument) of the
		// formLook call on column 2.
		Matcher link = Pattern.compile("formLook\\('([^']*)','[^']*','[^']*','[^']*','[^']*','2','[^']*','(\\w+)'").matcher(list("r6_detail"));
		assertTrue(link.find());
		// The URL sits in a script string with escaped slashes, so "\/" is undone before the
		// suffix check.
		assertTrue(link.group(1), link.group(1).replace("\\/", "/").endsWith("/report/detail.vm?xmlname=r6_detail&jsppage=" + pageName));
		// The cache key from the list render finds the row, and the page shows the first row: ID
		// 1, n01.
		String detail = TestApp.httpGet("/report/detail.vm?xmlname=r6_detail&columnNum=2&jsppage=" + pageName + "&cacheKey=" + link.group(2));
		assertTrue(detail, detail.contains("<th style=\"\">编号</th>") && detail.contains(">1</td>") && detail.contains(">n01</td>"));

		// the form page of the same columns (form1.jsp), shown by /report/formmanager/jump.vm
		ArrayList<ReportXmlDataCol> columns = new ArrayList<ReportXmlDataCol>();
		for (String[] col : new String[][] {{"ID", "编号"}, {"NAME", "名称"}}) {
			ReportXmlDataCol column = new ReportXmlDataCol();
			column.setColname(col[0]);
			column.setColdescr(col[1]);
			columns.add(column);
		}
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("column", "ID, NAME");
		form.put("columnNum", "2");
		// Generates form page r6_form_form_look directly through the reportXmlManager bean, with
		// no handler in between.
		TestApp.rootContext().getBean("reportXmlManager", ReportXmlManager.class).createDetailsJSP(form, "r6_form", columns);
		String formPage = TestApp.httpGet("/report/formmanager/jump.vm?formUrl=r6_form_form_look&NAME=n07");
		// The generated form shows the NAME value passed to jump.vm in its cell.
		assertTrue(formPage, formPage.contains("<th>名称</th>") && formPage.contains("<td>n07</td>"));
	}
}
