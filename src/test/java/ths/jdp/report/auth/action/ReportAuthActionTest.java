/*
 * Exercises the report-rights endpoints under AUTH through TestApp, both as MockMvc model checks
 * and as JSP pages fetched over HTTP. Each rule's effect is then checked by rendering
 * /report/list.vm as a logged-in user. Rules land in the shared report_auth.xml and in
 * ReportAuthContext's memory, so each test works on a report name of its own to keep rules apart.
 * ordersReport must run first to create the table and the report files.
 */
package ths.jdp.report.auth.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.TestApp;
import ths.jdp.core.model.LoginUserModel;
import ths.jdp.report.auth.bean.ReportAuthContext;

/** Report rights: page, list, edit, save, delete, and the rules applied when the report page shows the report. */
public class ReportAuthActionTest {

	private static final String AUTH = "/report/reportsortmanager/auth/";

	/** g12_orders: 1 n1 east 2024-01-15, 2 n2 west 2024-02-15, 3 n3 east 2024-04-15; reports g12_rights, g12_rights2, g12_dates over it,
	 * a select condition on REGION and a date range on ODATE */
	@BeforeClass
	public static void ordersReport() throws Exception {
		JdbcTemplate jdbc = TestApp.jdbc("default");
		jdbc.execute("drop table if exists g12_orders");
		jdbc.execute("create table g12_orders (ID int primary key, NAME varchar(20), REGION varchar(10), ODATE date)");
		jdbc.update("insert into g12_orders values (1,'n1','east','2024-01-15'),(2,'n2','west','2024-02-15'),(3,'n3','east','2024-04-15')");
		// One report definition reused under three names; its SQL's commented conditions hold the
		// {region}, {odate1} and {odate2} placeholders, beside a select query named region and a
		// date~date query named odate.
		String xml = "<root><paramlist/><data datasource=\"\" maintitle=\"g12订单\" showtitle=\"true\" titlenum=\"1\" pagesize=\"10\">"
				+ "<![CDATA[select ID, NAME, REGION from g12_orders where 1=1 /* and REGION = '{region}' */ /* and ODATE >= '{odate1}' */ /* and ODATE <= '{odate2}' */]]></data><datacols>"
				+ "<col colname=\"ID\" coldescr=\"编号\" init=\"true\" index=\"0\" sortdirect=\"asc\" defaultsort=\"on\"/>"
				+ "<col colname=\"NAME\" coldescr=\"名称\" init=\"true\" index=\"1\"/>"
				+ "<col colname=\"REGION\" coldescr=\"地区\" init=\"true\" index=\"2\"/></datacols><toolbar isshow=\"true\"><operations/><querys>"
				+ "<query id=\"q1\" name=\"region\" showname=\"地区\" type=\"select\" contrast=\"=\" defaultvalue=\"{region}\">"
				+ "select '' c, '全部' n union all select distinct REGION, REGION from g12_orders</query>"
				+ "<query id=\"q2\" name=\"odate\" showname=\"日期\" type=\"date~date\" defaultvalue=\"\"/></querys></toolbar>"
				+ "<creator id=\"reportcreater\" classpath=\"ths.jdp.report.fixedreport.service.creator.ReportSql\" function=\"createReport\"/></root>";
		// Written into the running copy, so each test keeps its rules under a report name of its
		// own.
		for (String name : new String[] {"g12_rights", "g12_rights2", "g12_dates"}) {
			Files.write(new File(TestApp.conf(), "report/reportfile/" + name + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * An empty id creates a rule, and an existing id replaces that rule; each entry of cols
	 * becomes one repeated cols parameter, and region is the select query's default. Answers the
	 * response body, "success" when saved.
	 */
	private static String save(String xmlname, String id, String code, String region, String... cols) throws Exception {
		MockHttpServletRequestBuilder request = post(AUTH + "designerAuthSave.vm").param("xmlname", xmlname).param("id", id)
				.param("type", "user").param("code", code).param("name", "用户" + code).param("cols", cols)
				.param("queryParams[0].name", "region").param("queryParams[0].type", "select")
				.param("queryParams[0].defaultvalue", region);
		return TestApp.mvc().perform(request).andReturn().getResponse().getContentAsString();
	}

	private static Document rights() throws Exception {
		return new SAXReader().read(new File(TestApp.conf(), "report/auth/report_auth.xml"));
	}

	/**
	 * params are name/value pairs and must have an even count; e.g. "id", id adds id=<id> to the
	 * request.
	 */
	private static ModelAndView page(String url, String xmlname, String... params) throws Exception {
		MockHttpServletRequestBuilder request = get(AUTH + url).param("xmlname", xmlname);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return TestApp.mvc().perform(request).andReturn().getModelAndView();
	}

	/** the report page of a report for a logged-in user */
	private static String listAs(String xmlname, String userId, String... params) throws Exception {
		// The session attribute login_session_user_info carries the user whose rules apply; the
		// model's html entry is the rendered report table.
		LoginUserModel user = new LoginUserModel();
		user.setUserId(userId);
		user.setLoginName(userId);
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("login_session_user_info", user);
		MockHttpServletRequestBuilder request = get("/report/list.vm").session(session).param("xmlname", xmlname);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return (String) TestApp.mvc().perform(request).andReturn().getModelAndView().getModel().get("html");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRuleIsSavedListedEditedAndAppliedToItsUserOnly() throws Exception {
		// The rights page is checked first as a view name through MockMvc, then as a page rendered
		// by Jetty's JSP engine.
		assertEquals("report/sortreportmanager/auth/rpt_sortreport_designer_auth", page("designerAuth.vm", "g12_rights").getViewName());
		String authPage = TestApp.httpGet(AUTH + "designerAuth.vm?xmlname=g12_rights");
		assertTrue(authPage, authPage.contains("g12订单") && authPage.contains("designerAuthList.vm?xmlname=g12_rights"));

		// Rule for u1: only columns ID and REGION, with region fixed to east.
		assertEquals("success", save("g12_rights", "", "u1", "east", "ID", "REGION"));
		Element rule = (Element) rights().selectSingleNode("/root/report[@xmlname='g12_rights']/auth[@code='u1']");
		assertEquals("ID,REGION", rule.elementText("cols"));
		Element param = (Element) rule.selectSingleNode("queryparams/queryparam");
		assertEquals("region|east|select", param.attributeValue("key") + "|" + param.attributeValue("value") + "|" + param.attributeValue("type"));
		String id = rule.attributeValue("id");

		List<Map<String, Object>> listed = (List<Map<String, Object>>) page("designerAuthList.vm", "g12_rights").getModel().get("authList");
		assertEquals(1, listed.size());
		// The list shows the type as 用户 for user, and the query by its showname 地区 rather than by
		// region.
		assertEquals("用户", listed.get(0).get("type"));
		assertEquals("地区", listed.get(0).get("queryParams"));
		String listPage = TestApp.httpGet(AUTH + "designerAuthList.vm?xmlname=g12_rights");
		assertTrue(listPage, listPage.contains("value=\"" + id + "\"") && listPage.contains("ID,REGION"));
		Map<String, Object> edited = (Map<String, Object>) page("designerAuthEdit.vm", "g12_rights", "id", id).getModel().get("auth");
		// colsname maps ID and REGION to their descriptions 编号 and 地区, in the saved order.
		assertEquals("编号,地区", edited.get("colsname"));
		String editPage = TestApp.httpGet(AUTH + "designerAuthEdit.vm?xmlname=g12_rights&id=" + id);
		// The checked boxes and the selected type reflect the saved rule, while NAME, outside it,
		// stays unchecked.
		assertTrue(editPage, editPage.contains("name=\"cols\" value=\"REGION\" checked") && editPage.contains("name=\"cols\" value=\"NAME\" />")
				&& editPage.contains("name=\"queryParams[0].defaultvalue\" value=\"east\"") && editPage.contains("<option value=\"user\" selected"));

		// u1 asks for west, but its rule forces east; n1 is absent because NAME is not among u1's
		// columns, and the page carries a * cell that u2's page lacks.
		String u1 = listAs("g12_rights", "u1", "region", "west");
		assertTrue(u1, u1.contains(">east<") && !u1.contains(">west<") && !u1.contains(">n1<") && u1.contains(">*<"));
		// u2 has no rule, so both regions and the names show.
		String u2 = listAs("g12_rights", "u2");
		assertTrue(u2, u2.contains(">west<") && u2.contains(">n1<") && !u2.contains(">*<"));

		// Saving under the same id replaces the rule, so the file still holds one; with west and
		// all columns, u1 now sees n2 and no * cell.
		assertEquals("success", save("g12_rights", id, "u1", "west", "ID", "NAME", "REGION"));
		assertEquals(1, rights().selectNodes("/root/report[@xmlname='g12_rights']/auth").size());
		u1 = listAs("g12_rights", "u1");
		assertTrue(u1, u1.contains(">n2<") && !u1.contains(">east<") && !u1.contains(">*<"));
	}

	/** two rules of one user on the date range, saved as the rights page sends them: the widest range applies, an open end stays open */
	@Test
	public void anOpenEndOfOneRuleStaysOpenWhenTheRulesMerge() throws Exception {
		// Both rules go to u9 with no region limit; the first has a start and no end, and the
		// second has both ends.
		for (String range : new String[] {"2024-01-01~", "2024-02-01~2024-03-01"}) {
			assertEquals("success", TestApp.mvc().perform(post(AUTH + "designerAuthSave.vm").param("xmlname", "g12_dates").param("id", "")
					.param("type", "user").param("code", "u9").param("name", "用户u9").param("cols", "ID", "NAME")
					.param("queryParams[0].name", "region").param("queryParams[0].type", "select").param("queryParams[0].defaultvalue", "")
					.param("queryParams[1].name", "odate").param("queryParams[1].type", "date~date").param("queryParams[1].defaultvalue", range))
					.andReturn().getResponse().getContentAsString());
		}
		String u9 = listAs("g12_dates", "u9");
		// n3's order date lies after the second rule's end, so it shows only if the first rule's
		// open end survives the merge.
		assertTrue(u9, u9.contains(">n1<") && u9.contains(">n2<") && u9.contains(">n3<"));
	}

	@Test
	public void twoRulesDeletedInOneCallAreGoneFromFileAndMemory() throws Exception {
		save("g12_rights2", "", "u3", "", "ID");
		save("g12_rights2", "", "u4", "", "ID");
		List<?> rules = rights().selectNodes("/root/report[@xmlname='g12_rights2']/auth/@id");
		assertEquals(2, ReportAuthContext.getAuthList("g12_rights2").size());
		// Both ids, joined by a comma, go to deleteAuth in one request.
		String ids = ((org.dom4j.Node) rules.get(0)).getText() + "," + ((org.dom4j.Node) rules.get(1)).getText();
		assertEquals("success", TestApp.mvc().perform(post(AUTH + "deleteAuth.vm").param("id", ids).param("xmlname", "g12_rights2"))
				.andReturn().getResponse().getContentAsString());
		assertTrue(rights().selectNodes("/root/report[@xmlname='g12_rights2']/auth").isEmpty());
		assertTrue(ReportAuthContext.getAuthList("g12_rights2").isEmpty());
	}

	@Test
	public void aRuleOnlyInTheFileIsDeleted() throws Exception {
		Document doc = rights();
		// The rule goes straight into the file, bypassing save, so ReportAuthContext holds nothing
		// for g12_fileonly.
		doc.getRootElement().addElement("report").addAttribute("xmlname", "g12_fileonly")
				.addElement("auth").addAttribute("id", "g12_1").addAttribute("type", "user").addAttribute("code", "u5");
		Files.write(new File(TestApp.conf(), "report/auth/report_auth.xml").toPath(), doc.asXML().getBytes(StandardCharsets.UTF_8));
		assertNull(ReportAuthContext.getAuthList("g12_fileonly"));
		// Delete still answers success and removes the id from the file, although memory never
		// held it.
		assertEquals("success", TestApp.mvc().perform(post(AUTH + "deleteAuth.vm").param("id", "g12_1").param("xmlname", "g12_fileonly"))
				.andReturn().getResponse().getContentAsString());
		assertFalse(rights().asXML().contains("g12_1"));
	}
}
