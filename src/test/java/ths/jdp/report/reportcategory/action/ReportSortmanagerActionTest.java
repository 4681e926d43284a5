/*
 * Integration tests for the report category manager under `/report/reportsortmanager/`, run with
 * MockMvc and plain GETs. They create, rename, move and delete categories, and after each request
 * they reread `report/category/reportsort.xml` to see the result. They also create, save-as and
 * delete report files, and render the management lists that `/report/list.vm` shows as reports.
 * Categories are found by a `g12_` show name, since their ids are generated; the last test writes
 * small XML files into the configuration directory so that each list has a row to show.
 */
package ths.jdp.report.reportcategory.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import ths.jdp.TestApp;
import ths.jdp.core.model.LoginUserModel;

/** Report categories and report files, and the management lists shown as reports through list.vm. */
public class ReportSortmanagerActionTest {

	private static final String SORT = "/report/reportsortmanager/";

	/**
	 * Unlike the query test's helper, this one checks no status and returns the body of any
	 * response; `url` must already include the `.vm` suffix.
	 */
	private static String call(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder request = post(SORT + url);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return TestApp.mvc().perform(request).andReturn().getResponse().getContentAsString();
	}

	/**
	 * Reads the category file from disk on each call, so assertions see the changes written by the
	 * preceding requests.
	 */
	private static Document tree() throws Exception {
		return new SAXReader().read(new File(TestApp.conf(), "report/category/reportsort.xml"));
	}

	/**
	 * Returns the first `sort` node anywhere in the tree with that show name, or null once it has
	 * been renamed or deleted.
	 */
	private static Element category(String showname) throws Exception {
		return (Element) tree().selectSingleNode("//sort[@showname='" + showname + "']");
	}

	/**
	 * Returns the `html` model attribute of the report list for one category; the session decides
	 * whether rights links are included.
	 */
	private static String reportList(String sortid, MockHttpSession session) throws Exception {
		return (String) TestApp.mvc().perform(get("/report/list.vm").session(session).param("xmlname", "rpt_report_list")
				.param("sortid", sortid)).andReturn().getModelAndView().getModel().get("html");
	}

	@Test
	public void framesAndDialogsRender() throws Exception {
		call("creatSort.vm", "id", "1", "sortname", "g12_frames", "createType", "child");
		String id = category("g12_frames").attributeValue("id");
		assertTrue(TestApp.httpGet(SORT + "designer.vm").contains("/report/reportsortmanager/designerLeft.vm"));
		assertTrue(TestApp.httpGet(SORT + "designerformeta.vm").contains("sortid=666"));
		String left = TestApp.httpGet(SORT + "designerLeft.vm");
		assertTrue(left, left.contains(">g12_frames</a>") && left.contains("sortid=" + id));
		String center = TestApp.httpGet(SORT + "designerCenter.vm?sortid=" + id);
		assertTrue(center, center.contains("xmlname=rpt_report_list&sortid=" + id));
		// The category created above must come preselected in the dialogs that choose a category.
		String selected = "<option value=\"" + id + "\" selected";
		// Each row holds the dialog's `jumpurl`, the action its form posts to, and a marker:
		// either the preselected category or the report name `g12_x` passed to the page.
		String[][] dialogs = {{"rpt_sortreport_addsort", "creatSort.vm", selected}, {"rpt_sortreport_editsort", "editSort.vm", selected},
				{"rpt_sortreport_movereport", "creatSort.vm", "value=\"g12_x\""},
				{"rpt_sortreport_addreport", "createXmlAndOpenDesigner.vm", selected}, {"rpt_sortreport_saveas", "fileSave.vm", "value=\"g12_x\""}};
		for (String[] dialog : dialogs) {
			// Every dialog gets the same category as both `sortid` and `fileid`, and the same
			// report name.
			String page = TestApp.httpGet(SORT + "jumppage.vm?jumpurl=" + dialog[0] + "&sortid=" + id + "&fileid=" + id + "&xmlname=g12_x");
			assertTrue(page, page.contains(SORT + dialog[1]) && page.contains(dialog[2]));
		}
		assertTrue(TestApp.httpGet(SORT + "jumppage.vm?jumpurl=rpt_sortreport_editsort&sortid=" + id).contains("value=\"g12_frames\""));
	}

	@Test
	public void categoriesAreCreatedRenamedMovedAndRefusedDeletionWhileHoldingAReport() throws Exception {
		assertTrue(call("creatSort.vm", "id", "1", "sortname", "g12_a", "createType", "child").contains("\"operate\":\"true\""));
		call("creatSort.vm", "id", "1", "sortname", "g12_b", "createType", "child");
		String a = category("g12_a").attributeValue("id");
		String b = category("g12_b").attributeValue("id");
		// `brother` creates a sibling of `a`, so the new category's parent is `a`'s parent, 1.
		call("creatSort.vm", "id", a, "sortname", "g12_c", "createType", "brother");
		assertEquals("1", category("g12_c").getParent().attributeValue("id"));

		// Renames `a` to `g12_a2` and, through `fileid`, moves it under `b` in the same call.
		call("editSort.vm", "sortid", a, "fileid", b, "createType", "child", "sortname", "g12_a2");
		assertNull(category("g12_a"));
		assertEquals(b, category("g12_a2").getParent().attributeValue("id"));

		// Putting a report into `a` makes the category's deletion refused until the report is
		// gone.
		call("createXmlAndOpenDesigner.vm", "template", "reportdefault", "xmlname", "g12_held", "sortid", a);
		String refused = call("deleteSort.vm", "sortid", a);
		assertTrue(refused, refused.contains("\"operate\":\"false\""));
		assertNotNull(category("g12_a2"));
		assertTrue(call("deleteSort.vm", "sortid", b).contains("\"operate\":\"false\"")); // holds a category

		// Deleting by `xmlname` removes the report file itself, after which the empty category can
		// be deleted.
		assertTrue(call("deleteSort.vm", "xmlname", "g12_held").contains("\"operate\":\"true\""));
		assertFalse(new File(TestApp.conf(), "report/reportfile/g12_held.xml").exists());
		assertTrue(call("deleteSort.vm", "sortid", a).contains("\"operate\":\"true\""));
		assertNull(category("g12_a2"));
	}

	@Test
	public void aNewReportInACategoryIsListedUnderItAndSaveAsRenamesIt() throws Exception {
		call("creatSort.vm", "id", "1", "sortname", "g12_new", "createType", "child");
		String id = category("g12_new").attributeValue("id");
		// Creating a report both writes the file and redirects to the designer for it.
		TestApp.mvc().perform(post(SORT + "createXmlAndOpenDesigner.vm").param("template", "reportdefault")
				.param("xmlname", "g12_sales").param("sortid", id))
				.andExpect(redirectedUrl("/report/reportmanager/designer.vm?xmlname=g12_sales&template=reportdefault"));
		assertTrue(new File(TestApp.conf(), "report/reportfile/g12_sales.xml").exists());
		// The report becomes a child `sort` node of the category, with `isfile` 0 and the default
		// show name 新建报表.
		Element node = (Element) category("g12_new").selectSingleNode("sort[@xmlname='g12_sales']");
		assertEquals("0", node.attributeValue("isfile"));
		assertEquals("新建报表", node.attributeValue("showname"));

		MockHttpSession session = new MockHttpSession();
		// A fresh session with no login: the list shows the new report, but neither the list
		// report itself nor any `authReport` link.
		String html = reportList(id, session);
		assertTrue(html, html.contains(">g12_sales<") && html.contains("javascript:moveReport('g12_sales','g12_new')"));
		assertFalse(html, html.contains(">rpt_report_list<") || html.contains("authReport("));

		// With `cover` true, saving as a new name replaces the old node and file, while a save
		// onto an existing name is refused with 文件名称已经存在.
		String saved = call("fileSave.vm", "xmlname", "g12_sales", "newxmlname", "g12_sales2", "cover", "true");
		assertTrue(saved, saved.contains("\"xmlname\":\"g12_sales2\"") && saved.contains("\"operate\":\"true\""));
		assertNotNull(category("g12_new").selectSingleNode("sort[@xmlname='g12_sales2']"));
		assertNull(tree().selectSingleNode("//sort[@xmlname='g12_sales']"));
		assertFalse(new File(TestApp.conf(), "report/reportfile/g12_sales.xml").exists());
		assertTrue(call("fileSave.vm", "xmlname", "g12_sales2", "newxmlname", "g12_sales2").contains("文件名称已经存在"));

		// the rights link is offered to super administrators (jdp.report.superadmins) only
		LoginUserModel admin = new LoginUserModel();
		// Only the login name is set, which is what decides the rights link here.
		admin.setLoginName("admin");
		session.setAttribute("login_session_user_info", admin);
		assertTrue(reportList(id, session).contains("javascript:authReport('g12_sales2')"));
	}

	@Test
	public void theListReportsRenderWithTheirFilesAndScripts() throws Exception {
		// Each file below gives one list a known row; `dictionary.xml` is overwritten as a whole.
		File conf = TestApp.conf();
		write(conf, "report/dataset/g12_ds.xml", "<root><data maintitle=\"g12数据集\"/></root>");
		write(conf, "report/table/g12_tb.xml", "<root><property code=\"g12_orders\" name=\"g12订单\" datasource=\"default\" schema=\"test\"/></root>");
		write(conf, "report/topic/g12_tp.xml", "<root><property id=\"1\" name=\"g12主题\" code=\"g12_tp\" description=\"\"/></root>");
		write(conf, "report/query/g12_q.xml", "<root><property id=\"1\" name=\"g12查询\" topic=\"g12_tp\" tempxmlname=\"t\"/></root>");
		write(conf, "report/dictionary/dictionary.xml", "<dictionaries><dic id=\"1\" code=\"g12_dic\" name=\"g12字典\" type=\"ITEM\">"
				+ "<items><item key=\"a\" value=\"A\"/></items></dic></dictionaries>");
		// Each row holds the list's `xmlname` (the topic list with `operate=true`), a link
		// expected in a row, and a marker of the page's scripts.
		String[][] lists = {{"rpt_report_list", "javascript:design('rpt_report_list')", "function authReport("},
				{"rpt_dataset_list", "javascript:deleteDataset('g12_ds')", "function deleteDataset("},
				{"rpt_table_list", "javascript:design('g12_tb')", "function moveReport("},
				{"rpt_topic_list&operate=true", "javascript:deleteTopic('g12_tp','g12主题')", "function precustomviewTopic2("},
				{"rpt_dictionary_list", "javascript:deleteDictionary('g12字典','g12_dic')", "/report/dictionary/delDictionary.vm"},
				{"rpt_query_list", "javascript:design2('g12_q'", "function moveQuery("}};
		for (String[] list : lists) {
			String page = TestApp.httpGet("/report/list.vm?xmlname=" + list[0]);
			assertTrue(page, page.contains("<table class=\"report-table\"") && page.contains(list[1]) && page.contains(list[2]));
			// the files' modified time is shown as a date, not in milliseconds (the dictionaries have none)
			assertTrue(page, list[0].startsWith("rpt_dictionary")
					|| page.matches("(?s).*>\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d<.*") && !page.matches("(?s).*>\\d{13}<.*"));
		}
	}

	/**
	 * Writes UTF-8 bytes and replaces any existing file; the parent directory must already exist,
	 * or `Files.write` throws.
	 */
	private static void write(File conf, String path, String xml) throws Exception {
		Files.write(new File(conf, path).toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}
}
