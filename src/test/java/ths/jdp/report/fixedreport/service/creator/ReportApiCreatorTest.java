/*
 * Checks API-backed reports against a small HTTP server that the class starts on a loopback port
 * and stops after all tests. The server answers three paths: paged item rows, a Paging-shaped list
 * that echoes the kind parameter, and a plain-text failure. The static server and its base URL api
 * are set once in serveApi and read by both tests. The first test must run its steps in order:
 * create the report file, test and save the API settings, shrink the page size in the saved XML,
 * then list pages using the tempReportKey from the first page. The second test writes its own
 * report file with the ReportDesignByApi creator and reads the echoed rows.
 */
package ths.jdp.report.fixedreport.service.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.servlet.ModelAndView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.sf.json.JSONObject;
import ths.jdp.TestApp;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

/**
 * Reports over an HTTP JSON API, served from this machine: the designer's API dialog (rpt_data_api, saveApiData,
 * testApi) with creator ReportApi, and creator ReportDesignByApi that reads a Paging answer.
 */
public class ReportApiCreatorTest {

	/**
	 * Bound and started in serveApi and stopped in stop; it is shared by all tests.
	 */
	private static HttpServer server;
	private static String api;

	/** /r7/items: 12 items, paged by pageSize/pageNum, as {"data":{"total":12,"rows":[{"name":..,"qty":..}]}}; /r7/down answers text */
	@BeforeClass
	public static void serveApi() throws Exception {
		// Port 0 lets the system pick a free port, so the real port is read back from getAddress
		// before api is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/r7/items", exchange -> {
			Map<String, String> query = query(exchange);
			// The defaults of 100 and 1 mean a request without paging parameters gets all 12 rows.
			int size = Integer.parseInt(query.getOrDefault("pageSize", "100")), num = Integer.parseInt(query.getOrDefault("pageNum", "1"));
			StringBuilder rows = new StringBuilder();
			// For pageSize 5 and pageNum 2, i runs from 6 to min(12, 10) = 10, giving n6 to n10;
			// page 3 gives n11 and n12, and any later page gives an empty rows array.
			for (int i = (num - 1) * size + 1; i <= Math.min(12, num * size); i++) {
				// A comma goes before every row except the first.
				rows.append(rows.length() == 0 ? "" : ",").append("{\"name\":\"n").append(i).append("\",\"qty\":").append(i).append("}");
			}
			answer(exchange, "{\"code\":0,\"data\":{\"total\":12,\"rows\":[" + rows + "]}}");
		});
		// The first list entry is the header row, and the parsed kind value is written into both
		// data rows, so the test can see which value reached the API.
		server.createContext("/r7/paging", exchange -> answer(exchange, "{\"pageNum\":1,\"pageSize\":10,\"total\":2,\"list\":"
				+ "[[\"名称\",\"种类\"],[\"a\",\"" + query(exchange).get("kind") + "\"],[\"b\",\"" + query(exchange).get("kind") + "\"]]}"));
		// The body is not JSON, so testApi can only pass it back as text.
		server.createContext("/r7/down", exchange -> answer(exchange, "service down"));
		server.start();
		api = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/**
	 * The raw query is split on "&" and then on the first "=", and only the value is URL-decoded
	 * as UTF-8. A key with no "=" maps to "", and a repeated key keeps its last value.
	 */
	private static Map<String, String> query(HttpExchange exchange) throws java.io.UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return map;
	}

	private static void answer(HttpExchange exchange, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The length is the UTF-8 byte count, not the character count, because the Chinese header
		// text takes several bytes per character.
		exchange.sendResponseHeaders(200, bytes.length);
		// Closing the body stream ends the exchange.
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Params come as name/value pairs. Each request gets a fresh session, so no session state
	 * carries over between calls.
	 */
	private static MockHttpServletRequestBuilder with(MockHttpServletRequestBuilder request, String... params) {
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return request.session(new MockHttpSession());
	}

	/**
	 * These are the API dialog's form fields: a GET with paging on, where page size and number go
	 * out as pageSize and pageNum, the total is read at data.total and the rows at data.rows.
	 */
	private static String[] settings(String url) {
		return new String[] {"xmlname", "r7_api", "url", url, "method", "GET", "postparamtype", "form-data", "raw", "", "ispage", "1",
				"pagesizepath", "pageSize", "pagenumpath", "pageNum", "pagetotalpath", "data.total", "orderpath", "", "datapath", "data.rows"};
	}

	private static Map<String, Object> list(String xmlname, String... params) throws Exception {
		return TestApp.mvc().perform(with(get("/report/list.vm").param("xmlname", xmlname), params)).andReturn().getModelAndView().getModel();
	}

	@Test
	public void apiReportShowsTheApiRowsPageByPage() throws Exception {
		// Creates r7_api.xml from the reportapiquery template; the dialog and the save below work
		// on that file.
		TestApp.mvc().perform(get("/report/reportmanager/createXmlAndOpenDesigner.vm").param("template", "reportapiquery").param("xmlname", "r7_api"));
		ModelAndView dialog = TestApp.mvc().perform(with(get("/report/reportmanagerData/jumppage.vm"), "jumpurl", "report/reportmanager/rpt_data_api",
				"xmlname", "r7_api")).andReturn().getModelAndView();
		assertEquals("report/reportmanager/rpt_data_api", dialog.getViewName());

		String[] settings = settings(api + "/r7/items");
		assertEquals("测试成功", json("/report/reportmanager/testApi.vm", settings).get("message"));
		// A failing answer's body comes back as the message.
		assertEquals("service down", json("/report/reportmanager/testApi.vm", settings(api + "/r7/down")).get("message"));

		// Saving reads the rows at datapath and writes one column for each field.
		assertEquals("true", json("/report/reportmanagerData/saveApiData.vm", settings).get("operate"));
		File file = new File(TestApp.conf(), "report/reportfile/r7_api.xml");
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("colname=\"name\"") && xml.contains("colname=\"qty\"") && xml.contains("<param key=\"datapath\" value=\"data.rows\"/>"));
		// Changing the saved page size from 10 to 5 spreads 12 rows over three pages (12 / 5
		// rounded up).
		Files.write(file.toPath(), xml.replace("pagesize=\"10\"", "pagesize=\"5\"").getBytes(StandardCharsets.UTF_8));

		Map<String, Object> model = list("r7_api");
		Paging<?> page = (Paging<?>) model.get("page");
		assertEquals(12, page.getTotal());
		assertEquals(3, page.getPages());
		assertEquals(Arrays.asList(Arrays.asList("name", "qty"), Arrays.asList("n1", "1"), Arrays.asList("n2", "2"), Arrays.asList("n3", "3"),
				Arrays.asList("n4", "4"), Arrays.asList("n5", "5")), page.getList());
		// Passing the first page's tempReportKey reaches page 2; index 0 is the header row, so
		// index 1 is n6.
		page = (Paging<?>) list("r7_api", "pageNum", "2", "tempReportKey", (String) model.get("tempReportKey")).get("page");
		assertEquals(Arrays.asList("n6", "6"), page.getList().get(1));
		assertEquals(6, page.getList().size());
		// The same page fetched over real HTTP renders only the first five rows.
		String html = TestApp.httpGet("/report/list.vm?xmlname=r7_api");
		assertTrue(html, html.contains(">n5</td>") && !html.contains(">n6</td>"));

		html = TestApp.httpGet("/report/reportmanagerData/jumppage.vm?jumpurl=report/reportmanager/rpt_data_api&xmlname=r7_api");
		// Reopening the dialog fills in the saved URL and selects paging.
		assertTrue(html, html.contains("name=\"url\" size=\"80\" value=\"" + api + "/r7/items\"") && html.contains("<option value=\"1\" selected>"));
	}

	@Test
	public void designByApiShowsThePagingTheApiAnswers() throws Exception {
		// The report file is written directly: apiurl points at /r7/paging, and kind defaults to
		// "all" through its param element.
		Files.write(new File(TestApp.conf(), "report/reportfile/r7_byapi.xml").toPath(), ("<root><paramlist>"
				+ "<param id=\"p1\" name=\"apiurl\" place=\"apiurl\" format=\"request\">" + api + "/r7/paging</param>"
				+ "<param id=\"p2\" name=\"kind\" place=\"kind\" format=\"request\">all</param></paramlist>"
				+ "<data datasource=\"\" maintitle=\"接口\" titlenum=\"1\" pagesize=\"10\"></data><datacols/><toolbar isshow=\"true\"><operations/><querys/></toolbar>"
				+ "<creator id=\"reportcreater\" classpath=\"ths.jdp.report.fixedreport.service.creator.ReportDesignByApi\" function=\"reportfiles\"/>"
				+ "<actionlist/><page pagetype=\"sql\"/></root>").getBytes(StandardCharsets.UTF_8));
		// The kind request parameter is sent on to the API, which echoes it into each row.
		List<?> rows = ((Paging<?>) list("r7_byapi", "kind", "fruit").get("page")).getList();
		assertEquals(Arrays.asList(Arrays.asList("名称", "种类"), Arrays.asList("a", "fruit"), Arrays.asList("b", "fruit")), rows);
		// With no kind parameter, the default "all" from the paramlist reaches the API and shows
		// in the HTML.
		String html = (String) list("r7_byapi").get("html");
		assertTrue(html, html.contains(">种类<") && html.contains(">all<"));
	}

	/**
	 * Posts the pairs with a fresh session and parses the response body as a JSON object.
	 */
	private static JSONObject json(String url, String... params) throws Exception {
		return JSONObject.fromObject(TestApp.mvc().perform(with(post(url), params)).andReturn().getResponse().getContentAsString());
	}
}
