/*
 * Drives the topic manager's .vm actions over MariaDB tables j16_customer, j16_orders and
 * j16_item, imported once through the table manager. The tests build topics, then edit their
 * tables, relations, conditions, dimensions, categories and report files. Results are checked in
 * the topic XML files, in topicsort.xml and in the ReportTopic that toEditTopic parses back.
 * perform posts name/value pairs and requires status 200; call and json read its body, and topic
 * creates a topic in category 1 and can add tables. Each test uses its own topic code, so tests
 * share only the category tree, the report files and the table definitions.
 */
package ths.jdp.report.topic.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static ths.jdp.TestApp.value;
import static ths.jdp.TestApp.xml;
import static ths.jdp.TestApp.columnId;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import ths.jdp.TestApp;
import ths.jdp.report.table.bean.MetadataContext;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.topic.bean.ReportTopic;

/** Topics through the topic manager's .vm URLs, over MariaDB tables imported here. */
public class TopicManagerActionTest {

	/**
	 * Prefix of every topic manager URL; json appends the action name.
	 */
	private static final String T = "/report/topicManager/";
	/**
	 * Imported table definitions are named schema.table, and topics refer to them by that name.
	 */
	private static final String ORDERS = "test.j16_orders";
	private static final String CUSTOMER = "test.j16_customer";

	/**
	 * Runs once before all tests. j16_orders is dropped before j16_customer because of its foreign
	 * key. All three tables are imported with Cover so that topics can reference them.
	 */
	@BeforeClass
	public static void tables() throws Exception {
		JdbcTemplate my = TestApp.jdbc("default");
		my.execute("DROP TABLE IF EXISTS j16_orders");
		my.execute("DROP TABLE IF EXISTS j16_customer");
		my.execute("DROP TABLE IF EXISTS j16_item");
		my.execute("CREATE TABLE j16_customer (id INT PRIMARY KEY, cname VARCHAR(40) COMMENT '客户名称') COMMENT='客户'");
		my.execute("CREATE TABLE j16_orders (id INT PRIMARY KEY, customer_id INT, amount DECIMAL(10,2) COMMENT '金额',"
				+ " CONSTRAINT j16_fk_customer FOREIGN KEY (customer_id) REFERENCES j16_customer (id)) COMMENT='订单'");
		my.execute("CREATE TABLE j16_item (id INT PRIMARY KEY, iname VARCHAR(20))");
		importTables("j16_orders,j16_customer,j16_item", "Cover");
	}

	private static void importTables(String tables, String type) throws Exception {
		// Posts to the table manager's import action, so a full path is passed rather than a topic
		// action name.
		call("/report/tableManager/importTables", "allTable", tables, "schema", "test", "datasource", "default", "type", type, "sortid", "1");
	}

	/**
	 * params are read as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
	 * the last name. Any status other than 200 fails the test.
	 */
	private static MvcResult perform(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder request = post(url + ".vm");
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return TestApp.mvc().perform(request).andExpect(status().isOk()).andReturn();
	}

	private static String call(String url, String... params) throws Exception {
		return perform(url, params).getResponse().getContentAsString();
	}

	private static JSONObject json(String action, String... params) throws Exception {
		return JSONObject.fromObject(call(T + action, params));
	}

	/** a new topic in category 1, with the given tables */
	private static String topic(String code, String tables) throws Exception {
		// An empty xmlname creates the topic; unlike a table, its xmlname is the bare code with no
		// schema prefix. For example, j16_sales gets the name checked in
		// createsEditsAndRetitlesATopic.
		assertEquals(code, json("addNewTopic", "xmlname", "", "code", code, "name", "主题" + code, "state", "1", "desc", "",
				"sort", "1").getString("xmlname"));
		// With null tables, the topic is left with no tables and no relations.
		if (tables != null) {
			// These are the same two requests the tables page sends: add the chosen tables, then
			// delete relations by the same list. With both orders and customer chosen, the
			// imported foreign-key relation survives; with orders alone, none remains.
			json("addTableDataToTopic", "xmlname", code, "tablexmlname", tables);
			json("deleteRelationByTablenames", "xmlname", code, "tablenames", tables);
		}
		return code;
	}

	private static ReportTopic parsed(String xmlname) throws Exception {
		// toEditTopic parses the topic file into the model's reportTopic, which serves as the
		// read-back of everything saved.
		return (ReportTopic) perform(T + "toEditTopic", "xmlname", xmlname).getModelAndView().getModel().get("reportTopic");
	}

	private static Element sort(String attr, String value) throws Exception {
		// Returns the first matching sort in topicsort.xml, or null. The value must not contain an
		// apostrophe, since it is pasted into the XPath.
		return (Element) xml("category/topicsort.xml").selectSingleNode("//sort[@" + attr + "='" + value + "']");
	}

	@Test
	public void designerFramesRender() throws Exception {
		// Creates a category so that the left frame has a named entry to show.
		json("creatSort", "id", "1", "createType", "child", "sortname", "j16框架");
		String page = TestApp.httpGet(T + "designer.vm");
		assertTrue(page, page.contains("designerLeft.vm") && page.contains("designerCenter.vm"));
		page = TestApp.httpGet(T + "designerLeft.vm");
		assertTrue(page, page.contains("全部") && page.contains("j16框架") && page.contains("sortid=666"));
		page = TestApp.httpGet(T + "designerCenter.vm?sortid=666");
		assertTrue(page, page.contains("?xmlname=&sortid=666") && page.contains("jumpurl=rpt_topic_sort&sortid=666"));

		String id = sort("showname", "j16框架").attributeValue("id");
		// h1_listed goes into the new category, while h1_unlisted goes to category 1 through
		// topic; the category's list must show only the first.
		json("addNewTopic", "xmlname", "", "code", "h1_listed", "name", "h1主题", "state", "1", "desc", "", "sort", id);
		topic("h1_unlisted", null);
		page = TestApp.httpGet(T + "designerCenter.vm?sortid=" + id);
		// The list URL that designerCenter links to; with operate=true, the list carries design
		// and delete links.
		String list = "?xmlname=rpt_topic_list&sortid=" + id + "&operate=true";
		// The "\" style" suffix makes sure the URL ends where the attribute ends and is not just
		// the prefix of a longer one.
		assertTrue(page, page.contains(list + "\" style"));
		page = TestApp.httpGet("/report/list.vm" + list);
		assertTrue(page, page.contains("javascript:design('h1_listed'") && page.contains("javascript:deleteTopic('h1_listed'")
				&& page.contains("function design(") && !page.contains("h1_unlisted"));
	}

	@Test
	public void dialogsAndTopicPagesRender() throws Exception {
		// The topic gets both tables and a condition so that every page below has data to show.
		String x = topic("j16_pages", ORDERS + "," + CUSTOMER);
		json("newCondition", "xmlname", x, "id", "c1", "tableid", ORDERS, "columnid", "amount", "operator", "大于", "val", "5");
		String page = TestApp.httpGet(T + "jumppage.vm?jumpurl=rpt_topic_designer_main&edit=1&xmlname=" + x);
		// The link carries the table list with its comma encoded as %2c.
		assertTrue(page, page.contains(ORDERS + "," + CUSTOMER) && page.contains("?xmlname=j16_pages&tablexmlname=test.j16_orders%2ctest.j16_customer\">关联关系"));
		page = TestApp.httpGet(T + "jumppage.vm?jumpurl=rpt_topic_sort&sortid=1&xmlnames=" + x);
		assertTrue(page, page.contains("creatSort.vm") && page.contains("moveSort.vm") && page.contains("value=\"j16_pages\""));
		page = TestApp.httpGet(T + "toBasePage.vm?xmlname=&sortid=666");
		// A new topic's base page preselects the category passed as sortid.
		assertTrue(page, page.contains("addNewTopic.vm") && page.contains("<option value=\"666\" selected>"));
		page = TestApp.httpGet(T + "toBasePage.vm?xmlname=" + x);
		assertTrue(page, page.contains("value=\"主题j16_pages\"") && page.contains("toValidataCode.vm"));
		page = TestApp.httpGet(T + "toEditTopic.vm?xmlname=" + x);
		assertTrue(page, page.contains("modifyTopic.vm") && page.contains("value=\"主题j16_pages\""));
		page = TestApp.httpGet(T + "addTableToTopic.vm?xmlname=" + x);
		// The table chooser lists j16_item unchecked and the topic's orders table checked.
		assertTrue(page, page.contains("value=\"test.j16_item\" />") && page.contains("value=\"" + ORDERS + "\" checked"));
		String tables = "&tablexmlname=" + ORDERS + "," + CUSTOMER;
		page = TestApp.httpGet(T + "editField.vm?xmlname=" + x + tables);
		// Option values take the table.column:desc form that hideTableColumn's orderby_column
		// uses.
		assertTrue(page, page.contains("hideTableColumn.vm") && page.contains("value=\"test.j16_orders.amount:desc\""));
		page = TestApp.httpGet(T + "toBuildRelation.vm?xmlname=" + x + tables);
		assertTrue(page, page.contains("<td>customer_id</td>") && page.contains("name=\"rcolumnid\""));
		page = TestApp.httpGet(T + "addCondition.vm?xmlname=" + x + tables);
		// The condition added above appears as a row, and the operator options are offered.
		assertTrue(page, page.contains("<td>大于</td><td>5</td>") && page.contains("<option value=\"!=\">不等于</option>"));
		page = TestApp.httpGet(T + "toBuildDimension.vm?xmlname=" + x);
		// Dimension values take the form table.column.columnId, with the id read from the imported
		// definition.
		assertTrue(page, page.contains("saveDimension.vm") && page.contains("value=\"test.j16_customer.cname." + columnId(CUSTOMER, "cname") + "\""));
	}

	@Test
	public void createsEditsAndRetitlesATopic() throws Exception {
		String x = topic("j16_sales", null);
		Document doc = xml("topic/j16_sales.xml");
		assertEquals("主题j16_sales", value(doc, "/root/property/@name"));
		// A new topic gets downToPageSize 200.
		assertEquals("200", value(doc, "/root/property/@downToPageSize"));
		assertEquals("1", sort("xmlname", x).getParent().attributeValue("id"));
		// toValidataCode answers false for a taken code when creating (empty xmlname) and true
		// when the code belongs to the topic being edited.
		assertEquals("false", json("toValidataCode", "code", "j16_sales", "xmlname", "").getString("operate"));
		assertEquals("true", json("toValidataCode", "code", "j16_sales", "xmlname", "j16_sales").getString("operate"));

		// addNewTopic with an existing xmlname updates that topic in place, and sort 666 moves its
		// category entry.
		json("addNewTopic", "xmlname", x, "code", x, "name", "销售", "state", "0", "desc", "按月", "sort", "666");
		doc = xml("topic/j16_sales.xml");
		assertEquals("0", value(doc, "/root/property/@state"));
		assertEquals("按月", value(doc, "/root/property/@description"));
		assertEquals("666", sort("xmlname", x).getParent().attributeValue("id"));

		// modifyTopic needs the property id read from the file; its changes are checked through
		// the parsed topic and the file.
		json("modifyTopic", "xmlname", x, "id", value(doc, "/root/property/@id"), "name", "销售额", "schema", "test", "desc", "改");
		ReportTopic topic = parsed(x);
		assertEquals("销售额", topic.getName());
		assertEquals("改", topic.getDescription());
		assertEquals("test", value(xml("topic/j16_sales.xml"), "/root/property/@schema"));
	}

	@Test
	public void addsTablesHidesAColumnAndKeepsATableARelationUses() throws Exception {
		// Both tables were chosen, so the foreign-key relation from orders to customer stays.
		String x = topic("j16_tables", ORDERS + "," + CUSTOMER);
		Document doc = xml("topic/j16_tables.xml");
		assertEquals(2, doc.selectNodes("/root/tables/table").size());
		assertEquals("default", value(doc, "/root/property/@datasource"));
		assertEquals(CUSTOMER, value(doc, "/root/relations/relation/@righttable"));

		// columnid lists the hidden columns as table.column, and orderby_column gives
		// table.column:direction. amount is column 2 after id and customer_id.
		json("hideTableColumn", "xmlname", x, "columnid", ORDERS + ".amount", "select_column", "", "orderby_column", ORDERS + ".id:desc");
		// Index 0 is orders, the first table added.
		MetadataTable orders = parsed(x).getListMetadataTable().get(0);
		assertEquals("false", orders.getListTableColumn().get(2).getIsShow());
		assertEquals("desc", orders.getListTableColumn().get(0).getIsOrderby());

		// delTable refuses to remove customer while a relation uses it, and the file keeps both
		// tables.
		assertEquals("false", json("delTable", "xmlname", x, "tablename", CUSTOMER).getString("operate"));
		assertEquals(2, xml("topic/j16_tables.xml").selectNodes("/root/tables/table").size());
	}

	@Test
	public void choosingOneOfTwoRelatedTablesLeavesNoRelationToTheOther() throws Exception {
		topic("h1_one", ORDERS); // the tables page's two requests with only the orders chosen
		Document doc = xml("topic/h1_one.xml");
		assertEquals(ORDERS, value(doc, "/root/tables/table/@code"));
		assertEquals(0, doc.selectNodes("/root/relations/relation").size());
	}

	@Test
	public void buildsAndDeletesRelations() throws Exception {
		String x = topic("j16_rel", ORDERS + "," + CUSTOMER);
		// Adds relation r1 joining orders.id to customer.id, which together with the imported
		// relation makes two.
		json("newRelation", "xmlname", x, "id", "r1", "ltableid", ORDERS, "lcolumnid", "id", "rtableid", CUSTOMER, "rcolumnid", "id",
				"relationtype", "inner join");
		assertEquals(2, parsed(x).getListTableRelation().size());
		assertEquals("inner join", value(xml("topic/j16_rel.xml"), "//relation[@id='r1']/@relationtype"));
		// delRelation removes a relation by its id.
		json("delRelation", "xmlname", x, "id", "r1");
		assertNull(value(xml("topic/j16_rel.xml"), "//relation[@id='r1']/@id"));

		// With only orders listed, relations to any other table go, including the imported one;
		// after that, customer can be removed.
		json("deleteRelationByTablenames", "xmlname", x, "tablenames", ORDERS);
		assertEquals(0, xml("topic/j16_rel.xml").selectNodes("/root/relations/relation").size());
		assertEquals("true", json("delTable", "xmlname", x, "tablename", CUSTOMER).getString("operate"));
	}

	@Test
	public void addsAndDeletesACondition() throws Exception {
		String x = topic("j16_cond", ORDERS);
		// The value {min} is stored verbatim, braces included.
		json("newCondition", "xmlname", x, "id", "c1", "tableid", ORDERS, "columnid", "amount", "operator", "大于", "val", "{min}");
		assertEquals("{min}", parsed(x).getListTopicCondition().get(0).getValue());
		// checkTable answers false while a condition uses the table.
		assertEquals("false", json("checkTable", "xmlname", x, "tablename", ORDERS).getString("operate"));
		json("delCondition", "xmlname", x, "id", "c1");
		assertEquals(0, parsed(x).getListTopicCondition().size());
	}

	@Test
	public void savesDimensionsAndMeasuresTheParserReadsBack() throws Exception {
		String x = topic("j16_dim", ORDERS + "," + CUSTOMER);
		String cname = columnId(CUSTOMER, "cname");
		String amount = columnId(ORDERS, "amount");
		// dimension and numeric name columns as table.column.id. downToColumns maps a dimension
		// column to the column id to drill down to. dimensiongroup puts cname into group g1, and
		// numericgroup is empty.
		json("saveDimension", "xmlname", x, "dimension", CUSTOMER + ".cname." + cname, "numeric", ORDERS + ".amount." + amount,
				"iconSkin", "icon1", "downToColumns", "{\"" + CUSTOMER + ".cname\":\"" + columnId(CUSTOMER, "id") + "\"}",
				"dimensiongroup", "[{\"id\":\"g1\",\"name\":\"客户\",\"columns\":\"" + cname + "\"}]", "numericgroup", "[]");
		ReportTopic topic = parsed(x);
		List<Map<String, Object>> nodes = topic.getListDimensions();
		// The parsed tree has four nodes. cname, at index 1, carries the drill-down column id;
		// amount, at index 3, has pId "2" and takes its column comment as its name.
		assertEquals(4, nodes.size());
		assertEquals(CUSTOMER + ".cname", nodes.get(1).get("id"));
		assertEquals("客户名称", nodes.get(1).get("name"));
		assertEquals(columnId(CUSTOMER, "id"), nodes.get(1).get("downToColumn"));
		assertEquals("2", nodes.get(3).get("pId"));
		assertEquals("金额", nodes.get(3).get("name"));
		// The dimension group g1 comes back by name, and the empty numericgroup gives an empty
		// list.
		assertEquals("客户", topic.getCategary().get("dimension").get(0).get("name"));
		assertEquals(0, topic.getCategary().get("numeric").size());
	}

	@Test
	public void createsRenamesMovesAndDeletesCategories() throws Exception {
		String x = topic("j16_sorted", null);
		assertEquals("true", json("creatSort", "id", "1", "createType", "child", "sortname", "j16甲").getString("operate"));
		assertEquals("true", json("creatSort", "id", "1", "createType", "child", "sortname", "j16乙").getString("operate"));
		// A duplicate name under the same parent is refused, with a message that says so.
		JSONObject refused = json("creatSort", "id", "1", "createType", "child", "sortname", "j16甲");
		assertEquals("false", refused.getString("operate"));
		assertTrue(refused.getString("message").contains("已存在"));
		String a = sort("showname", "j16甲").attributeValue("id");
		String b = sort("showname", "j16乙").attributeValue("id");

		// editSort renames a and moves it under b, which is passed as fileid.
		json("editSort", "sortid", a, "fileid", b, "createType", "child", "sortname", "j16丙");
		Element moved = sort("id", a);
		assertEquals("j16丙", moved.attributeValue("showname"));
		assertEquals(b, moved.getParent().attributeValue("id"));

		// Moves the topic's category entry into a; exactly one entry must remain.
		json("moveSort", "xmlnames", x, "id", a, "createType", "child", "isfile", "0");
		assertEquals(1, xml("category/topicsort.xml").selectNodes("//sort[@xmlname='j16_sorted']").size());
		assertEquals(a, sort("xmlname", x).getParent().attributeValue("id"));
		// A further move of the topic, into b with these parameters, is refused with operate
		// false.
		assertEquals("false", json("moveSort", "xmlnames", x, "id", b, "createType", "child", "sortname", "j16丙").getString("operate"));
		// A category that still holds a topic cannot be deleted.
		assertEquals("false", json("deleteSort", "sortid", a).getString("operate"));

		// deleteSort with an xmlname deletes the topic. Its file goes and rectopic must hold at
		// least one file, after which the empty category can be deleted.
		json("deleteSort", "xmlname", x);
		assertFalse(new File(TestApp.conf(), "report/topic/j16_sorted.xml").exists());
		assertTrue(new File(TestApp.conf(), "report/rectopic").list().length > 0);
		assertEquals("true", json("deleteSort", "sortid", a).getString("operate"));
		assertNull(sort("id", a));
	}

	@Test
	public void reportFunctionsOnTheTopicTree() throws Exception {
		// The root category's center page carries two forms: one to create a report from a
		// template and one to save it under a new name.
		String page = TestApp.httpGet(T + "designerCenter.vm?sortid=666");
		assertTrue(page, page.contains("action=\"/report/topicManager/createXmlAndOpenDesigner.vm\"")
				&& page.contains("name=\"sortid\" value=\"666\"") && page.contains("<option value=\"reportdefault\">")
				&& page.contains("action=\"/report/topicManager/fileSave.vm\"") && page.contains("name=\"newxmlname\"")
				&& page.contains("name=\"cover\" value=\"true\""));
		// Creates a report file from template reportdefault in category 666 and redirects to the
		// report designer; the generated xmlname is cut from the redirect.
		String location = TestApp.mvc().perform(post(T + "createXmlAndOpenDesigner.vm").param("sortid", "666")
				.param("template", "reportdefault")).andReturn().getResponse().getRedirectedUrl();
		String xmlname = location.substring(location.indexOf("xmlname=") + "xmlname=".length());
		// The redirect must be exactly the designer path plus the xmlname.
		assertEquals("/report/reportmanager/designer.vm?xmlname=" + xmlname, location);
		assertTrue(new File(TestApp.conf(), "report/reportfile/" + xmlname + ".xml").isFile());
		assertEquals("666", sort("xmlname", xmlname).getParent().attributeValue("id"));
		assertTrue(TestApp.httpGet(location).contains(xmlname));

		// fileSave refuses a name that is already taken (rpt_report_list) when cover is not sent.
		// With cover true, it renames the report: the old file and category entry go, and the new
		// ones stay in category 666.
		assertEquals("false", json("fileSave", "xmlname", xmlname, "newxmlname", "rpt_report_list").getString("operate"));
		assertEquals("j16_saved", json("fileSave", "xmlname", xmlname, "newxmlname", "j16_saved", "cover", "true")
				.getString("xmlname"));
		assertFalse(new File(TestApp.conf(), "report/reportfile/" + xmlname + ".xml").exists());
		assertTrue(new File(TestApp.conf(), "report/reportfile/j16_saved.xml").isFile());
		assertNull(sort("xmlname", xmlname));
		assertEquals("666", sort("xmlname", "j16_saved").getParent().attributeValue("id"));
	}

	@Test
	public void twoTopicsOverOneTableBothParse() throws Exception {
		// j16_item_a is built while the table has two columns. price is then added and imported
		// with update, so j16_item_b sees three.
		topic("j16_item_a", "test.j16_item");
		TestApp.jdbc("default").execute("ALTER TABLE j16_item ADD COLUMN price INT");
		importTables("j16_item", "update");
		topic("j16_item_b", "test.j16_item");

		// Each topic keeps the columns it was built with (two for a, three for b), while memory
		// holds the updated three.
		assertEquals(2, parsed("j16_item_a").getListMetadataTable().get(0).getListTableColumn().size());
		assertEquals(3, parsed("j16_item_b").getListMetadataTable().get(0).getListTableColumn().size());
		assertEquals(3, MetadataContext.getTable("test", "j16_item").getListTableColumn().size());
	}
}
