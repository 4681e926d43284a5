/*
 * Integration tests for the ad-hoc query manager, driven through MockMvc against the `.vm` URLs. A
 * one-time setup builds the same customer and orders tables in both data sources, imports them as
 * metadata and wraps each pair in a topic, `f17_default` or `f17_pg`. The tests then apply, save,
 * reopen, fix and delete queries on those topics. They check the XML files the server writes under
 * the configuration directory and the rows that `/report/list.vm` returns. Requests that need a
 * login go through `user()`, which fills the test instance's mock session before each call.
 */
package ths.jdp.report.query.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static ths.jdp.TestApp.value;
import static ths.jdp.TestApp.xml;
import static ths.jdp.TestApp.columnId;

import java.io.File;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import ths.jdp.TestApp;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.model.LoginUserModel;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;
import ths.jdp.report.table.bean.MetadataTableColumn;

/**
 * Ad-hoc query through the query manager's .vm URLs, on topics over two related tables imported from
 * MariaDB (data source default, schema test) and PostgreSQL (data source pg, schema public).
 */
public class QueryManagerActionTest {

	/**
	 * Base path of the query manager; each helper appends the action name and `.vm` to it.
	 */
	private static final String Q = "/report/querymanager/";
	/** the customer name and the summed amount, grouped by customer, of the orders of January 2024 */
	private static final String SHOW = "{'tablecode':'S.f17_customer','columncode':'cname','columnname':'客户','dimensionType':'dimension'},"
			+ "{'tablecode':'S.f17_orders','columncode':'amount','columnname':'金额','cumulativefunction':'sum','dimensionType':'number'}";
	/**
	 * Grouping by the customer name only, so that the summed amount in SHOW comes out once per
	 * customer; like SHOW, it uses `S.` as a placeholder that is replaced by the schema before
	 * sending.
	 */
	private static final String GROUP = "{'tablecode':'S.f17_customer','columncode':'cname','columnname':'客户'}";
	/**
	 * Date condition that keeps orders whose `odate` lies in January 2024: with the inserted data
	 * it keeps orders 1 to 3 and drops order 4 of 2024-02-10.
	 */
	private static final String JANUARY = "{'tablecode':'S.f17_orders','columncode':'odate','columnname':'日期',"
			+ "'relationValue':[{'starttime':'2024-01-01','endtime':'2024-01-31'}]}";

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own session, reused
	 * by every `user()` request within that test.
	 */
	private final MockHttpSession session = new MockHttpSession();

	/**
	 * Runs once before all tests and leaves both topics in place, so the tests look them up by the
	 * names `f17_default` and `f17_pg` and never create them.
	 */
	@BeforeClass
	public static void topics() throws Exception {
		for (String ds : new String[] {"default", "pg"}) {
			JdbcTemplate db = TestApp.jdbc(ds);
			// Orders are dropped before customers because `f17_orders` holds a foreign key into
			// `f17_customer`; the other order would fail on a rerun.
			db.execute("DROP TABLE IF EXISTS f17_orders");
			db.execute("DROP TABLE IF EXISTS f17_customer");
			db.execute("CREATE TABLE f17_customer (id INT PRIMARY KEY, cname VARCHAR(40))");
			db.execute("CREATE TABLE f17_orders (id INT PRIMARY KEY, customer_id INT, amount DECIMAL(10,2), odate DATE,"
					+ " FOREIGN KEY (customer_id) REFERENCES f17_customer (id))");
			// Customer 1 is named 甲 and customer 2 is named 乙.
			db.execute("INSERT INTO f17_customer VALUES (1,'甲'),(2,'乙')");
			// January sums per customer: 甲 = 10.5 + 20 = 30.5 and 乙 = 5, since order 4 (100) is in
			// February; all four orders together sum to 135.5.
			db.execute("INSERT INTO f17_orders VALUES (1,1,10.5,'2024-01-05'),(2,1,20,'2024-01-20'),(3,2,5,'2024-01-10'),"
					+ "(4,2,100,'2024-02-10')");
			// The schema under which each data source's tables are imported and addressed: `test`
			// for the default data source and `public` for `pg`.
			String schema = "pg".equals(ds) ? "public" : "test";
			// Imports both tables' metadata from the given schema and data source into category 1,
			// with type `Cover`.
			call("/report/tableManager/importTables", "allTable", "f17_orders,f17_customer", "schema", schema, "datasource", ds,
					"type", "Cover", "sortid", "1");
			String orders = schema + ".f17_orders", customer = schema + ".f17_customer";
			// The topic codes `f17_default` and `f17_pg` are derived from the data source name,
			// which `apply()` relies on.
			String topic = topic("f17_" + ds, schema);
			String amount = columnId(orders, "amount");
			// Each dimension or measure is passed as `table.column.columnId`; the numeric group
			// `g17` lists the amount's column id, which the query page later shows as the amount
			// node's parent.
			call("/report/topicManager/saveDimension", "xmlname", topic, "iconSkin", "icon1", "downToColumns", "{}",
					"dimension", customer + ".cname." + columnId(customer, "cname") + "," + orders + ".odate." + columnId(orders, "odate"),
					"numeric", orders + ".amount." + amount, "dimensiongroup", "[]",
					"numericgroup", "[{\"id\":\"g17\",\"name\":\"度量\",\"columns\":\"" + amount + "\"}]");
		}
	}

	/** a topic over the orders and customers of the schema, joined by the orders' foreign key */
	private static String topic(String topic, String schema) throws Exception {
		// Table names qualified by the schema, as the topic manager expects them.
		String orders = schema + ".f17_orders", customer = schema + ".f17_customer";
		// An empty `xmlname` makes the call create a new topic whose code is the given one; its
		// name is 订单 followed by the code, which the designer and query pages show.
		call("/report/topicManager/addNewTopic", "xmlname", "", "code", topic, "name", "订单" + topic, "state", "1", "desc", "", "sort", "1");
		call("/report/topicManager/addTableDataToTopic", "xmlname", topic, "tablexmlname", orders + "," + customer);
		// the foreign key's relation comes without a join type: the user sets it on the topic
		call("/report/topicManager/delRelation", "xmlname", topic, "id", value(xml("topic/" + topic + ".xml"), "//relation/@id"));
		// The replacement relation inner-joins `orders.customer_id` to `customer.id`; every
		// inserted order has a customer, so no order is lost by the join.
		call("/report/topicManager/newRelation", "xmlname", topic, "id", "r17", "ltableid", orders, "lcolumnid", "customer_id",
				"rtableid", customer, "rcolumnid", "id", "relationtype", "inner join");
		return topic;
	}

	/**
	 * `params` holds alternating names and values; an odd count throws
	 * `ArrayIndexOutOfBoundsException`, and any status other than 200 fails the test before the
	 * body is read.
	 */
	private static MvcResult perform(MockHttpServletRequestBuilder request, String... params) throws Exception {
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return TestApp.mvc().perform(request).andExpect(status().isOk()).andReturn();
	}

	/**
	 * Posts without a session, which suffices for the topic and table manager calls made during
	 * setup.
	 */
	private static String call(String url, String... params) throws Exception {
		return perform(post(url + ".vm"), params).getResponse().getContentAsString();
	}

	/** a request of the logged-in user u17 (the platform login fills each of its fields), whose session holds the login's area code */
	private MockHttpServletRequestBuilder user(MockHttpServletRequestBuilder request) {
		// The same session object is reused, so each call simply overwrites the same two
		// attributes with the same login.
		LoginUserModel user = new LoginUserModel();
		user.setUserId("u17");
		user.setLoginName("u17");
		user.setUserName("用户17");
		user.setDeptId("d17");
		user.setDeptCode("d17");
		user.setRegionCode("33");
		user.setRegionName("浙江");
		session.setAttribute("login_session_user_info", user);
		session.setAttribute("login_minareacode", "33");
		return request.session(session);
	}

	/**
	 * Parses the whole response body as one JSON object; a body that is not a JSON object makes
	 * `fromObject` throw and the test fail.
	 */
	private JSONObject json(String action, String... params) throws Exception {
		return JSONObject.fromObject(perform(user(post(Q + action + ".vm")), params).getResponse().getContentAsString());
	}

	/** applyQuery: the temporary report of the January amounts by customer on the topic of the data source */
	private JSONObject apply(String ds, String tempXmlName) throws Exception {
		// The schema replaces the `S.` placeholder in SHOW, GROUP and JANUARY, so that the table
		// codes match the imported tables of that data source.
		String schema = "pg".equals(ds) ? "public" : "test";
		return json("applyQuery", "topic", "f17_" + ds, "tempXmlName", tempXmlName, "showColumns", SHOW.replace("S.", schema + "."),
				"groupColumns", GROUP.replace("S.", schema + "."), "queryColumns", JANUARY.replace("S.", schema + "."));
	}

	/** the report page's rows of a report, title row first */
	@SuppressWarnings("unchecked")
	private List<List<String>> rows(String xmlname, String... params) throws Exception {
		// With no extra params only `xmlname` is sent; when params are given they are sent exactly
		// as given, and the `xmlname` argument is then not used.
		MvcResult result = perform(user(get("/report/list.vm")), params.length == 0 ? new String[] {"xmlname", xmlname} : params);
		return (List<List<String>>) ((Paging) result.getModelAndView().getModel().get("page")).getList();
	}

	/**
	 * Expects the title row plus one row per customer, which is 3 rows for the two customers of
	 * January.
	 */
	private void assertJanuaryByCustomer(List<List<String>> rows) {
		assertEquals(rows.toString(), 3, rows.size());
		assertEquals("[客户, 金额]", rows.get(0).subList(0, 2).toString()); // PostgreSQL's paging adds its row number
		// The TreeMap makes the check independent of the order of the query's rows: 乙 (U+4E59)
		// sorts before 甲 (U+7532), giving the string `{乙=5.0, 甲=30.5}`.
		Map<String, Double> sums = new TreeMap<String, Double>();
		// Rows 1 and 2 are the data rows; the name is in column 0 and the sum in column 1.
		for (List<String> row : rows.subList(1, 3)) {
			sums.put(row.get(0), Double.valueOf(row.get(1)));
		}
		assertEquals("{乙=5.0, 甲=30.5}", sums.toString());
	}

	@Test
	public void appliesAQueryWhoseReportShowsOnMariaDB() throws Exception {
		// Applying writes the temporary report to `queryreport/<tempXmlName>.xml`, whose data
		// element carries the SQL, the data source and the column names.
		JSONObject r = apply("default", "query_f17_my_temp");
		assertEquals("true", r.getString("operate"));
		Document report = xml("queryreport/query_f17_my_temp.xml");
		assertEquals("default", value(report, "/root/data/@datasource"));
		assertTrue(value(report, "/root/data"), value(report, "/root/data").contains("group by test.f17_customer.cname"));
		// MariaDB's generated column name is upper case (`COL1`), while PostgreSQL's below is
		// lower case (`col1`).
		assertEquals("COL1", value(report, "/root/datacols/col[2]/@colname"));
		assertJanuaryByCustomer(rows("query_f17_my_temp"));
	}

	@Test
	public void appliesAQueryWhoseReportShowsOnPostgreSQL() throws Exception {
		apply("pg", "query_f17_pg_temp");
		Document report = xml("queryreport/query_f17_pg_temp.xml");
		assertEquals("pg", value(report, "/root/data/@datasource"));
		// On PostgreSQL the date condition compares `to_char(odate, 'YYYY-MM-DD')` with the start
		// date as a string.
		assertTrue(value(report, "/root/data"), value(report, "/root/data").contains("to_char(public.f17_orders.odate,'YYYY-MM-DD') >= '2024-01-01'"));
		assertEquals("col1", value(report, "/root/datacols/col[2]/@colname"));
		assertJanuaryByCustomer(rows("query_f17_pg_temp"));
	}

	@Test
	public void designerOpensOnATopic() throws Exception {
		// The designer page's temporary report name starts with `query_f17_default_temp_`; only
		// that prefix is checked, since the rest is not known in advance.
		String page = TestApp.httpGet(Q + "jumpQueryDesign.vm?topicxmlname=f17_default");
		assertTrue(page, page.contains("查询设计：订单f17_default") && page.contains("data-table=\"test.f17_orders\" data-code=\"odate\"")
				&& page.contains("data-input=\"date\"") && page.contains("<option value=\"全部\" selected>")
				&& page.contains("name=\"tempXmlName\" value=\"query_f17_default_temp_"));
	}

	@Test
	public void framesShowTheQueryCategories() throws Exception {
		String page = TestApp.httpGet(Q + "designerMain.vm");
		assertTrue(page, page.contains("designerLeft.vm") && page.contains("xmlname=rpt_query_list&amp;sortid=1"));
		page = TestApp.httpGet(Q + "designerLeft.vm");
		assertTrue(page, page.contains("全部") && page.contains("?jumpurl=rpt_query_sort&sortid=666") && page.contains("getAllTopic.vm"));
	}

	@Test
	public void queryPageListsTheTopicsDimensionsInTheirGroups() throws Exception {
		// `dimensions` is a model attribute holding JavaScript-escaped JSON, so it is unescaped
		// before it is parsed as an array of tree nodes.
		MvcResult result = perform(get(Q + "jumpCustomQuery.vm"), "topicxmlname", "f17_default");
		String dimensions = (String) result.getModelAndView().getModel().get("dimensions");
		// Starts false and becomes true if any node is the amount placed under the numeric group
		// `g17` from the setup.
		boolean grouped = false;
		for (Object node : JSONArray.fromObject(StringEscapeUtils.unescapeJavaScript(dimensions))) {
			grouped |= "amount".equals(((JSONObject) node).get("code")) && "g17".equals(((JSONObject) node).get("pId")); // the last node too
		}
		assertTrue(dimensions, grouped);
		String page = TestApp.httpGet(Q + "jumpCustomQuery.vm?topicxmlname=f17_default");
		assertTrue(page, page.contains("即席查询：订单f17_default") && page.contains("test.f17_customer") && page.contains("initColumns()")
				&& page.contains("name=\"sort\" value=\"全部\""));
	}

	@Test
	public void dialogsRender() throws Exception {
		// Registers the dictionary that the condition dialog lists as options for the customer
		// column.
		dictionary();
		String column = "{\"tablecode\":\"test.f17_customer\",\"columncode\":\"cname\",\"columnname\":\"客户\",\"dictionary\":\"f17_dic\","
				+ "\"relationValue\":[{\"operator\":\"=\",\"operatortext\":\"等于\",\"queryvalue\":\"2\",\"querytext\":\"乙\"}]}";
		// The condition dialog takes its JSON encoded twice, whereas `jumpZDY` below receives
		// `time` encoded only once.
		String twice = URLEncoder.encode(URLEncoder.encode(column, "UTF-8"), "UTF-8");
		String page = TestApp.httpGet(Q + "jumpCondition.vm?jsonStr=" + twice);
		assertTrue(page, page.contains("条件：客户") && page.contains("data-queryvalue=\"2\"") && page.contains("<option value=\"1\">甲</option>")
				&& page.contains("value=\"test.f17_customer.cname\""));
		String time = URLEncoder.encode("{\"tablecode\":\"test.f17_orders\",\"columncode\":\"odate\","
				+ "\"relationValue\":[{\"starttime\":\"2024-01-01\",\"endtime\":\"\"}]}", "UTF-8");
		// `time` is already encoded once, so this second encoding makes it a double encoding, as
		// for `jumpCondition`.
		page = TestApp.httpGet(Q + "jumpMultiMonitorTime.vm?jsonStr=" + URLEncoder.encode(time, "UTF-8"));
		assertTrue(page, page.contains("<input type=\"date\" value=\"2024-01-01\"/>"));
		page = TestApp.httpGet(Q + "jumpZDY.vm?jsonStr=" + time);
		// The custom condition page echoes the JSON with its quotes escaped as `&#034;`.
		assertTrue(page, page.contains("自定义条件") && page.contains("&#034;columncode&#034;:&#034;odate&#034;"));
		assertTrue(TestApp.httpGet(Q + "jumpShowColumn.vm").contains("显示列设置"));
		// Category 666 is used as the sort id; the dialog offers 全部 as option 1.
		page = TestApp.httpGet(Q + "jumppage.vm?jumpurl=rpt_query_sort&sortid=666");
		assertTrue(page, page.contains("creatSort.vm") && page.contains("name=\"id\" value=\"666\"") && page.contains("<option value=\"1\">全部</option>"));
		page = TestApp.httpGet(Q + "getAllTopic.vm");
		assertTrue(page, page.contains("?topicxmlname=f17_pg\" target=\"_blank\">即席查询") && page.contains("?topicxmlname=f17_default\" target=\"_blank\">查询设计"));
	}

	/**
	 * The LinkedHashMap keeps the insertion order 1, 2, which the exact JSON string compared by
	 * `getDictionaryItems` depends on.
	 */
	private static void dictionary() {
		ReportDictionary dictionary = new ReportDictionary();
		dictionary.setCode("f17_dic");
		LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();
		items.put("1", "甲");
		items.put("2", "乙");
		dictionary.setItems(items);
		DictionaryContext.putDictionary(dictionary);
	}

	@Test
	public void looksUpADictionarysItemsAndTheTopicsNodes() throws Exception {
		dictionary();
		assertEquals("{\"1\":\"甲\",\"2\":\"乙\"}", json("getDictionaryItems", "dictionarycode", "f17_dic").toString());
		// An unknown dictionary code returns a single placeholder item rather than an empty
		// object.
		assertEquals("{\"test\":\"请设置字典\"}", json("getDictionaryItems", "dictionarycode", "f17_none").toString());
		// Sent without a session and with the parameter spelled `topicXmlname`.
		String nodes = perform(get(Q + "getNode.vm"), "topicXmlname", "f17_default").getResponse().getContentAsString();
		assertTrue(nodes, nodes.contains("\"tableCode\":\"test.f17_orders\"") && nodes.contains("\"code\":\"odate\""));
	}

	/** saveAdhocQuery: saves the plan of the January amounts by customer in the category */
	private JSONObject plan(String name, String sort) throws Exception {
		// The temporary report must exist before the plan is saved, so the query is applied first;
		// with the name 一月 the temporary name is `query_f17_一月_temp`, which the `saveQuery` call
		// below reuses.
		String temp = "query_f17_" + name + "_temp";
		apply("default", temp);
		return json("saveAdhocQuery", "topic", "f17_default", "tempXmlName", temp, "showColumns", SHOW.replace("S.", "test."),
				"groupColumns", GROUP.replace("S.", "test."), "queryColumns", JANUARY.replace("S.", "test."), "name", name,
				"description", "按客户", "sort", sort);
	}

	@Test
	public void savesAPlanThatThePlanListShowsAndTheQueryPageReopens() throws Exception {
		// The category 全部 is the one whose id is 1, as the `querysort.xml` check below shows.
		JSONObject saved = plan("一月", "全部");
		String code = saved.getString("code");
		// The plan's report name is `report_` plus the generated code, which is also the name of
		// its file under `queryreport`.
		assertEquals("report_" + code, saved.getString("xmlname"));
		Document doc = xml("query/" + code + ".xml");
		assertEquals("u17", value(doc, "/root/property/@createUser"));
		assertEquals("cname", value(doc, "/root/groupcolumns/column/@code"));
		assertTrue(value(doc, "/root/querycolumns/column"), value(doc, "/root/querycolumns/column").contains("2024-01-31"));
		assertEquals("1", ((Element) xml("category/querysort.xml").selectSingleNode("//sort[@xmlname='" + code + "']")).getParent().attributeValue("id"));
		assertTrue(xml("queryreport/report_" + code + ".xml").selectSingleNode("/root/data") != null);

		String page = TestApp.httpGet(Q + "jumpPlanPage.vm?topic=f17_default");
		assertTrue(page, page.contains(">一月</a> (" + code + ")") && page.contains("queryXmlname=" + code));

		Map<String, Object> model = perform(get(Q + "jumpCustomQuery.vm"), "topicxmlname", "f17_default", "queryXmlname", code)
				.getModelAndView().getModel();
		assertEquals("一月", model.get("name"));
		@SuppressWarnings("unchecked")
		List<MetadataTableColumn> show = (List<MetadataTableColumn>) model.get("showColumns");
		assertEquals("default", show.get(1).getFormat()); // a plan's column with no format reads as the default one
		page = TestApp.httpGet(Q + "jumpCustomQuery.vm?topicxmlname=f17_default&queryXmlname=" + code);
		assertTrue(page, page.contains("方案：一月") && page.contains("data-kind=\"group\" data-key=\"test.f17_customer.cname\""));

		// `saveQuery` is sent without `queryColumns`, and the saved plan's second show column
		// keeps its table code.
		JSONObject designed = json("saveQuery", "topic", "f17_default", "tempXmlName", "query_f17_一月_temp", "showColumns",
				SHOW.replace("S.", "test."), "groupColumns", GROUP.replace("S.", "test."), "name", "设计", "sort", "全部");
		assertEquals("test.f17_orders", value(xml("query/" + designed.getString("code") + ".xml"), "/root/showcolumns/column[2]/@table"));
	}

	@Test
	public void savesAPlanAsAFixedReportInAReportCategoryThatTheReportPageShows() throws Exception {
		// Builds the temporary report that the fixed report is then saved from.
		apply("default", "query_f17_fix_temp");
		String page = TestApp.httpGet(Q + "jumpShowSaveFixReportPage.vm?xmlname=query_f17_fix_temp");
		assertTrue(page, page.contains("value=\"query_f17_fix_temp\"") && page.contains("<option value=\"元数据报表\">"));
		// Returns true while the name `f17_fixed` is unused, and false once the fixed report has
		// been saved under it.
		assertEquals("true", json("validataFilename", "filename", "f17_fixed").getString("operate"));
		json("saveFixReport", "xmlname", "query_f17_fix_temp", "fixreportxmlname", "f17_fixed", "fixreportsort", "元数据报表");
		// The report category 元数据报表 is the node with id 666 in `reportsort.xml`.
		assertEquals("666", ((Element) xml("category/reportsort.xml").selectSingleNode("//sort[@xmlname='f17_fixed']")).getParent()
				.attributeValue("id"));
		assertJanuaryByCustomer(rows("f17_fixed"));
		assertEquals("false", json("validataFilename", "filename", "f17_fixed").getString("operate"));
	}

	/**
	 * Looks up the first `sort` node, anywhere in `querysort.xml`, whose attribute has the value,
	 * reading the file fresh each time; it returns null when there is none.
	 */
	private Element querySort(String attr, String value) throws Exception {
		return (Element) xml("category/querysort.xml").selectSingleNode("//sort[@" + attr + "='" + value + "']");
	}

	@Test
	public void createsRenamesAndDeletesQueryCategories() throws Exception {
		// Creates the child category f17甲 under category 1; a second creation with the same name
		// is refused with a message containing 已存在.
		assertEquals("true", json("creatSort", "id", "1", "createType", "child", "sortname", "f17甲").getString("operate"));
		JSONObject refused = json("creatSort", "id", "1", "createType", "child", "sortname", "f17甲");
		assertEquals("false", refused.getString("operate"));
		assertTrue(refused.getString("message").contains("已存在"));
		assertEquals("false", json("validataSortName", "name", "f17甲").getString("operate"));
		String id = querySort("showname", "f17甲").attributeValue("id");
		// Renames the category to f17乙 and moves it under 666, after which the old name counts as
		// free again.
		json("editSort", "sortid", id, "fileid", "666", "createType", "child", "sortname", "f17乙");
		assertEquals("666", querySort("showname", "f17乙").getParent().attributeValue("id"));
		assertEquals("true", json("validataSortName", "name", "f17甲").getString("operate"));

		// The plan's `sort` parameter is the category's show name; the lookup below shows that the
		// plan is filed under the renamed category's id.
		String code = plan("二月", "f17乙").getString("code");
		assertEquals(id, querySort("xmlname", code).getParent().attributeValue("id"));
		// `toValidataCode` returns false while the code belongs to an existing plan, and true once
		// the plan is deleted.
		assertEquals("false", json("toValidataCode", "code", code).getString("operate"));
		assertEquals("false", json("deleteSort", "sortid", id).getString("operate")); // it holds a plan
		// Deleting by `xmlname` removes the plan file and its report file; afterwards
		// `report/recquery` holds at least one entry.
		json("deleteSort", "xmlname", code);
		assertFalse(new File(TestApp.conf(), "report/query/" + code + ".xml").exists());
		assertFalse(new File(TestApp.conf(), "report/queryreport/report_" + code + ".xml").exists());
		assertTrue(new File(TestApp.conf(), "report/recquery").list().length > 0);
		assertEquals("true", json("toValidataCode", "code", code).getString("operate"));
		// With its only plan gone the category can now be deleted, and its node leaves
		// `querysort.xml`.
		assertEquals("true", json("deleteSort", "sortid", id).getString("operate"));
		assertNull(querySort("id", id));
	}

	@Test
	public void opensTheTopicViewReportFilteredByACondition() throws Exception {
		// A separate topic keeps the column hiding below from affecting `f17_default`, which the
		// other tests use.
		String topic = topic("f17_view", "test");
		// shows the amount, the date and the customer; the customer name alone is a filter (the lists name the others)
		call("/report/topicManager/hideTableColumn", "xmlname", topic, "columnid", "test.f17_orders.id,test.f17_orders.customer_id,test.f17_customer.id",
				"select_column", "test.f17_orders.id,test.f17_orders.customer_id,test.f17_orders.amount,test.f17_orders.odate,test.f17_customer.id",
				"orderby_column", "");
		// A redirect (302) is expected here instead of 200, so the helper `perform()` cannot be
		// used; the target carries a generated report name `f17_view_<digits>`.
		String location = TestApp.mvc().perform(user(get("/report/queryfaxmanager/applyQuery.vm")).param("topicxmlname", topic))
				.andExpect(status().isFound()).andReturn().getResponse().getRedirectedUrl();
		assertTrue(location, location.matches("/report/list\\.vm\\?xmlname=f17_view_\\d+&topicxmlname=f17_view"));
		// Extracts the generated report name from the redirect URL.
		String xmlname = location.replaceAll(".*xmlname=(f17_view_\\d+)&.*", "$1");
		// The `cname` filter's default value is the placeholder `{cname}`, which the request
		// parameter `cname` fills in.
		assertEquals("{cname}", value(xml("queryreport/" + xmlname + ".xml"), "/root/toolbar/querys/query[@name='cname']/@defaultvalue"));
		// With cname=甲 and no date condition, both of 甲's orders appear, January 5 and 20, so
		// there are 3 rows with the title row; the name is in column 2, after the amount and the
		// date.
		List<List<String>> rows = rows(xmlname, "xmlname", xmlname, "topicxmlname", topic, "cname", "甲");
		assertEquals(rows.toString(), 3, rows.size());
		assertEquals("甲", rows.get(1).get(2));
		assertEquals("甲", rows.get(2).get(2));
	}

	@Test
	public void aPlanShowingOnlyMeasuresPagesByTheTopicsDrillDownPageSize() throws Exception {
		// Only a measure is shown, with no group or query columns, so the whole orders table is
		// summed.
		json("applyQuery", "topic", "f17_default", "tempXmlName", "query_f17_sum_temp", "showColumns",
				"{'tablecode':'test.f17_orders','columncode':'amount','columnname':'金额','cumulativefunction':'sum','dimensionType':'number'}");
		// The report's page size is 200.
		assertEquals("200", value(xml("queryreport/query_f17_sum_temp.xml"), "/root/data/@pagesize"));
		// Sum of all four orders: 10.5 + 20 + 5 + 100 = 135.5; going through Double makes the
		// check independent of the returned decimal scale, for example `135.50`.
		assertEquals("135.5", String.valueOf(Double.valueOf(rows("query_f17_sum_temp").get(1).get(0))));
	}
}
