/*
 * Drives the table manager's .vm actions end to end against MariaDB tables i15_customer and
 * i15_orders and a PostgreSQL schema i15. Each result is checked three ways: the JSON or HTML
 * response, the XML files under the conf report directory, and the in-memory MetadataContext.
 * Every request goes through call, which posts name/value pairs and requires status 200; json and
 * list parse its body. Tests share the table files and tablesort.xml, so most of them begin with
 * importTables("Cover") to get known definitions whatever order JUnit runs them in.
 */
package ths.jdp.report.table.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static ths.jdp.TestApp.value;
import static ths.jdp.TestApp.xml;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import ths.jdp.TestApp;
import ths.jdp.report.fixedreport.bean.ReportSort;
import ths.jdp.report.table.bean.MetadataContext;
import ths.jdp.report.table.bean.MetadataTable;

/** The table manager through its .vm URLs, on MariaDB and PostgreSQL tables made here. */
public class TableManagerActionTest {

	/**
	 * Prefix of every table manager URL; call appends the action name and ".vm".
	 */
	private static final String T = "/report/tableManager/";

	/**
	 * Runs once before all tests. i15_orders is dropped first because its foreign key references
	 * i15_customer. The table and column comments become display names on import, as
	 * importsTablesCoverIgnoreUpdate checks.
	 */
	@BeforeClass
	public static void tables() {
		JdbcTemplate my = TestApp.jdbc("default");
		my.execute("DROP TABLE IF EXISTS i15_orders");
		my.execute("DROP TABLE IF EXISTS i15_customer");
		my.execute("CREATE TABLE i15_customer (id INT PRIMARY KEY COMMENT '客户编号', cname VARCHAR(40) COMMENT '客户名称') COMMENT='客户'");
		my.execute("CREATE TABLE i15_orders (id INT PRIMARY KEY COMMENT '订单编号', customer_id INT COMMENT '客户',"
				+ " amount DECIMAL(10,2), CONSTRAINT i15_fk_customer FOREIGN KEY (customer_id) REFERENCES i15_customer (id)) COMMENT='订单;内部'");
		JdbcTemplate pg = TestApp.jdbc("pg");
		// The PostgreSQL table lives in its own schema i15, so the schema and table lists of the
		// two datasources can be told apart.
		pg.execute("CREATE SCHEMA IF NOT EXISTS i15");
		pg.execute("DROP TABLE IF EXISTS i15.i15_pg");
		pg.execute("CREATE TABLE i15.i15_pg (id INT PRIMARY KEY)");
	}

	/**
	 * params are read as name, value pairs; for example, call("findSchemas", "datasource",
	 * "default") posts datasource=default to /report/tableManager/findSchemas.vm. An odd count
	 * throws ArrayIndexOutOfBoundsException on the last name.
	 */
	private static String call(String action, String... params) throws Exception {
		MockHttpServletRequestBuilder request = post(T + action + ".vm");
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		// Any status other than 200 fails the test before the body is read.
		return TestApp.mvc().perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	private static JSONObject json(String action, String... params) throws Exception {
		return JSONObject.fromObject(call(action, params));
	}

	private static List<?> list(String action, String... params) throws Exception {
		// The list actions return their array as a JSON string inside the message field, so the
		// body is parsed twice.
		return JSONArray.fromObject(json(action, params).getString("message"));
	}

	/**
	 * Imports both tables of schema test from the default datasource into category 1. type decides
	 * what happens to existing definitions, and the three values used here behave differently, as
	 * importsTablesCoverIgnoreUpdate traces.
	 */
	private static void importTables(String type) throws Exception {
		json("importTables", "allTable", "i15_orders,i15_customer", "schema", "test", "datasource", "default", "type", type, "sortid", "1");
	}

	/**
	 * Returns the first sort element whose attribute equals value, or null. The value is pasted
	 * between apostrophes in the XPath, so it must not contain one.
	 */
	private static Element sort(String file, String attr, String value) throws Exception {
		return (Element) xml("category/" + file).selectSingleNode("//sort[@" + attr + "='" + value + "']");
	}

	@Test
	public void designerFramesRender() throws Exception {
		String page = TestApp.httpGet(T + "designer.vm");
		// designer.vm is the frame page and must reference both the left and center frames.
		assertTrue(page, page.contains("designerLeft.vm") && page.contains("designerCenter.vm"));
		page = TestApp.httpGet(T + "designerLeft.vm");
		// The left frame shows the root category, whose id is 666.
		assertTrue(page, page.contains("全部") && page.contains("sortid=666"));
		page = TestApp.httpGet(T + "designerCenter.vm?sortid=666");
		assertTrue(page, page.contains("jumpurl=rpt_table_import&sortid=666"));
	}

	@Test
	public void tablePagesRender() throws Exception {
		// Imports first, so the edit pages below have test.i15_orders and test.i15_customer to
		// show.
		importTables("Cover");
		String page = TestApp.httpGet(T + "jumppage.vm?jumpurl=rpt_table_import&sortid=1");
		// The import page must offer the pg datasource as an option.
		assertTrue(page, page.contains("importTables.vm") && page.contains("<option value=\"pg\">"));
		page = TestApp.httpGet(T + "createXml.vm?jumpurl=rpt_table_designer_base&sortid=1");
		assertTrue(page, page.contains("saveBase.vm") && page.contains("全部"));
		// The same edit action renders the base, field and relation pages, chosen by jumpurl.
		page = TestApp.httpGet(T + "eidtTable.vm?jumpurl=rpt_table_designer_base&xmlname=test.i15_orders");
		assertTrue(page, page.contains("value=\"i15_orders\"") && page.contains("value=\"订单\""));
		page = TestApp.httpGet(T + "eidtTable.vm?jumpurl=rpt_table_designer_field&xmlname=test.i15_orders");
		assertTrue(page, page.contains("customer_id") && page.contains("订单编号"));
		page = TestApp.httpGet(T + "eidtTable.vm?jumpurl=rpt_table_designer_relation&xmlname=test.i15_orders");
		// The relation page offers test.i15_customer as a right table because import turned the
		// foreign key into a relation.
		assertTrue(page, page.contains("value=\"test.i15_customer\"") && page.contains("<option>test.i15_orders</option>"));
		// Column ids are generated on import, so the id is read back from the file before
		// showField asks for it.
		String id = value(xml("table/test.i15_customer.xml"), "//column[@code='cname']/@id");
		page = TestApp.httpGet(T + "showField.vm?jumpurl=rpt_table_field_edit&xmlname=test.i15_customer&id=" + id);
		assertTrue(page, page.contains("value=\"客户名称\"") && page.contains("value=\"" + id + "\""));
		page = TestApp.httpGet(T + "jumppage.vm?jumpurl=rpt_table_sort&sortid=1");
		assertTrue(page, page.contains("creatSort.vm") && page.contains("moveSort.vm"));
	}

	@Test
	public void listsSchemasOfTheNamedDatasource() throws Exception {
		// MariaDB lists test but not i15, which exists only on PostgreSQL; PostgreSQL lists i15
		// and public but not test.
		List<?> mariadb = list("findSchemas", "datasource", "default");
		assertTrue(mariadb.toString(), mariadb.contains("test") && !mariadb.contains("i15"));
		List<?> pg = list("findSchemas", "datasource", "pg");
		assertTrue(pg.toString(), pg.contains("i15") && pg.contains("public") && !pg.contains("test"));
	}

	@Test
	public void listsTablesOfASchema() throws Exception {
		List<?> mariadb = list("getTableBySchemas", "datasource", "default", "schema", "test");
		assertTrue(mariadb.toString(), mariadb.contains("i15_orders") && mariadb.contains("i15_customer"));
		// Re-serialising gives a fixed string to compare; schema i15 holds exactly one table.
		assertEquals("[\"i15_pg\"]", JSONArray.fromObject(list("getTableBySchemas", "datasource", "pg", "schema", "i15")).toString());
	}

	@Test
	public void importsTablesCoverIgnoreUpdate() throws Exception {
		// Cover writes each definition fresh from database metadata. The table comment becomes the
		// property name, and column comments become column names. The primary key sets isprimary.
		// DECIMAL(10,2) gives precision 2. The foreign key becomes a relation from
		// orders.customer_id to customer.id.
		importTables("Cover");
		Document orders = xml("table/test.i15_orders.xml");
		assertEquals("订单", value(orders, "/root/property/@name"));
		assertEquals("default", value(orders, "/root/property/@datasource"));
		assertEquals("订单编号", value(orders, "//column[@code='id']/@name"));
		assertEquals("true", value(orders, "//column[@code='id']/@isprimary"));
		assertEquals("false", value(orders, "//column[@code='customer_id']/@isprimary"));
		assertEquals("2", value(orders, "//column[@code='amount']/@precision"));
		assertEquals("customer_id", value(orders, "//relation[@righttable='test.i15_customer']/@leftcolumn"));
		assertEquals("id", value(orders, "//relation[@righttable='test.i15_customer']/@rightcolumn"));
		assertEquals("test.i15_orders", value(orders, "//relation/@lefttable"));
		assertEquals("客户", value(xml("table/test.i15_customer.xml"), "/root/property/@name"));
		assertNotNull(sort("tablesort.xml", "xmlname", "test.i15_customer"));
		// The three columns id, customer_id and amount reach MetadataContext as well, so an import
		// refreshes memory and not just the file.
		assertEquals(3, MetadataContext.getTable("test", "i15_orders").getListTableColumn().size());

		Path customer = new File(TestApp.conf(), "report/table/test.i15_customer.xml").toPath();
		// The customer file is edited by hand and a database column is added, so that the three
		// modes differ. Ignore leaves the file without phone. update adds phone but keeps the
		// edited name. Cover rewrites the name from the column comment.
		Files.write(customer, new String(Files.readAllBytes(customer), "UTF-8").replace("客户名称", "改过的名称").getBytes("UTF-8"));
		TestApp.jdbc("default").execute("ALTER TABLE i15_customer ADD COLUMN phone VARCHAR(20) COMMENT '电话'");
		try {
			importTables("Ignore");
			assertNull(value(xml("table/test.i15_customer.xml"), "//column[@code='phone']/@name"));
			importTables("update");
			Document updated = xml("table/test.i15_customer.xml");
			assertEquals("电话", value(updated, "//column[@code='phone']/@name"));
			assertEquals("改过的名称", value(updated, "//column[@code='cname']/@name"));
			// Three columns after update: id, cname and the new phone.
			assertEquals(3, MetadataContext.getTable("test", "i15_customer").getListTableColumn().size());
			importTables("Cover");
			assertEquals("客户名称", value(xml("table/test.i15_customer.xml"), "//column[@code='cname']/@name"));
			// Repeated imports leave exactly one category entry for the table.
			assertEquals(1, xml("category/tablesort.xml").selectNodes("//sort[@xmlname='test.i15_customer']").size());
		} finally {
			// The column is dropped in finally so that later tests and reruns see the two-column
			// table again.
			TestApp.jdbc("default").execute("ALTER TABLE i15_customer DROP COLUMN phone");
		}
	}

	@Test
	public void createsAndRenamesATableDefinition() throws Exception {
		// An empty xmlname means create; the file is named schema.code, here test.i15_item.
		JSONObject created = json("saveBase", "xmlname", "", "code", "i15_item", "name", "明细", "schema", "test",
				"datasource", "default", "state", "true", "description", "d", "sortid", "1");
		assertEquals("test.i15_item", created.getString("xmlname"));
		assertEquals("明细", value(xml("table/test.i15_item.xml"), "/root/property/@name"));
		assertEquals("1", sort("tablesort.xml", "xmlname", "test.i15_item").getParent().attributeValue("id"));
		assertNotNull(MetadataContext.getTable("test", "i15_item"));
		// Every table held in memory must have a non-empty code; an entry with a blank code left
		// over from creating the definition fails here.
		for (MetadataTable table : MetadataContext.getTables().values()) {
			assertFalse("the template's entry stayed in memory", "".equals(table.getCode()));
		}

		// A non-empty xmlname with a different code renames the definition. The old file, category
		// entry and memory entry must all go, and new ones must appear under test.i15_goods.
		JSONObject renamed = json("saveBase", "xmlname", "test.i15_item", "code", "i15_goods", "name", "货品", "schema", "test",
				"datasource", "default", "state", "true", "description", "");
		assertEquals("test.i15_goods", renamed.getString("xmlname"));
		assertFalse(new File(TestApp.conf(), "report/table/test.i15_item.xml").exists());
		assertEquals("货品", value(xml("table/test.i15_goods.xml"), "/root/property/@name"));
		assertNotNull(sort("tablesort.xml", "xmlname", "test.i15_goods"));
		assertNull(sort("tablesort.xml", "xmlname", "test.i15_item"));
		// The old key is looked up in its single "schema.code" form.
		assertNull(MetadataContext.getTable("test.i15_item"));
		assertEquals("货品", MetadataContext.getTable("test", "i15_goods").getName());
	}

	@Test
	public void editsAndDeletesAColumn() throws Exception {
		importTables("Cover");
		String id = value(xml("table/test.i15_customer.xml"), "//column[@code='cname']/@id");
		// saveField replaces the column with this id. The checks below show that it keeps its
		// position and id while the sent attributes, such as cumulativefunction, change.
		json("saveField", "xmlname", "test.i15_customer", "id", id, "code", "cname", "name", "客户名", "datatype", "VARCHAR",
				"length", "40", "precision", "", "isprimary", "false", "isnull", "true", "inputtype", "", "cumulativefunction", "count",
				"dictionary", "", "desc", "名称");
		Document doc = xml("table/test.i15_customer.xml");
		// column[2] is cname, the second column after id.
		assertEquals("cname", value(doc, "/root/columns/column[2]/@code"));
		assertEquals(id, value(doc, "/root/columns/column[2]/@id"));
		assertEquals("count", value(doc, "/root/columns/column[2]/@cumulativefunction"));
		assertEquals("客户名", MetadataContext.getColumn("test", "i15_customer", "cname").getDisplayName());

		// deleteField removes the column by id from both the file and memory.
		json("deleteField", "xmlname", "test.i15_customer", "id", id);
		assertNull(value(xml("table/test.i15_customer.xml"), "//column[@code='cname']/@id"));
		assertNull(MetadataContext.getColumn("test", "i15_customer", "cname"));
	}

	@Test
	public void savesRelations() throws Exception {
		importTables("Cover");
		// Each object gives the left column, right table, right column and join type; the left
		// table is the table being saved.
		String relations = "[{\"leftcolumn\":\"customer_id\",\"righttable\":\"test.i15_customer\",\"rightcolumn\":\"id\",\"relationtype\":\"inner join\"}]";
		// saveRelation replaces the whole relation list: here it becomes one relation, and the
		// empty array below clears it.
		json("saveRelation", "xmlname", "test.i15_orders", "relations", relations);
		Document doc = xml("table/test.i15_orders.xml");
		assertEquals(1, doc.selectNodes("/root/relations/relation").size());
		assertEquals("inner join", value(doc, "//relation/@relationtype"));
		assertEquals("inner join", MetadataContext.getTable("test", "i15_orders").getListTableRelation().get(0).getRelationType());

		// a code that the file name starts with renames the file to schema.code, as any other code does
		assertEquals("test.i15_order", json("saveBase", "xmlname", "test.i15_orders", "code", "i15_order", "name", "订单", "schema", "test",
				"datasource", "default", "state", "true", "description", "").getString("xmlname"));
		assertNull("the old entry stayed in memory", MetadataContext.getTable("test.i15_orders"));
		// Saving relations under the new name must not bring the old entry back into memory, which
		// the check after it confirms.
		json("saveRelation", "xmlname", "test.i15_order", "relations", "[]");
		assertEquals(0, MetadataContext.getTable("test", "i15_order").getListTableRelation().size());
		assertNull(MetadataContext.getTable("test.i15_orders"));
	}

	@Test
	public void createsMovesAndDeletesATableCategory() throws Exception {
		importTables("Cover");
		// creatSort answers operate true or false; a second child of the same parent with an
		// existing name gets false.
		assertEquals("true", json("creatSort", "id", "1", "createType", "child", "sortname", "i15甲").getString("operate"));
		assertEquals("true", json("creatSort", "id", "1", "createType", "child", "sortname", "i15乙").getString("operate"));
		assertEquals("false", json("creatSort", "id", "1", "createType", "child", "sortname", "i15甲").getString("operate"));
		String a = sort("tablesort.xml", "showname", "i15甲").attributeValue("id");
		String b = sort("tablesort.xml", "showname", "i15乙").attributeValue("id");

		// editSort renames category a and, with createType child, moves it under category b, which
		// is passed as fileid.
		json("editSort", "sortid", a, "fileid", b, "createType", "child", "sortname", "i15丙");
		Element moved = sort("tablesort.xml", "id", a);
		assertEquals("i15丙", moved.attributeValue("showname"));
		assertEquals(b, moved.getParent().attributeValue("id"));

		// moveSort with isfile 0 moves the table's entry, found by xmlname, into category a; its
		// body is not parsed.
		call("moveSort", "xmlnames", "test.i15_customer", "id", a, "createType", "child", "isfile", "0");
		assertEquals(1, xml("category/tablesort.xml").selectNodes("//sort[@xmlname='test.i15_customer']").size());
		assertEquals(a, sort("tablesort.xml", "xmlname", "test.i15_customer").getParent().attributeValue("id"));
		// A category that still holds a table cannot be deleted.
		assertEquals("false", json("deleteSort", "sortid", a).getString("operate"));

		// deleteSort with an xmlname deletes the table definition. Its file goes, rectable must
		// hold at least one file, and the memory entry is removed, after which the empty category
		// a can be deleted.
		json("deleteSort", "xmlname", "test.i15_customer");
		assertFalse(new File(TestApp.conf(), "report/table/test.i15_customer.xml").exists());
		assertTrue(new File(TestApp.conf(), "report/rectable").list().length > 0);
		assertNull(MetadataContext.getTable("test", "i15_customer"));
		assertEquals("true", json("deleteSort", "sortid", a).getString("operate"));
		assertNull(sort("tablesort.xml", "id", a));
	}

	@Test
	public void turnsTablesIntoTopicsThatTheTopicTreeLists() throws Exception {
		importTables("Cover");
		// Names are matched to tables by position. The empty second name leaves the customer topic
		// named after its xmlname, test.i15_customer.
		json("transTopic", "tables", "test.i15_orders,test.i15_customer", "tablenames", "订单,");
		assertEquals("test.i15_customer", value(xml("topic/test.i15_customer.xml"), "/root/property/@name"));
		// The second call, with both names given, rewrites both topics.
		json("transTopic", "tables", "test.i15_orders,test.i15_customer", "tablenames", "订单,客户");
		Document topic = xml("topic/test.i15_orders.xml");
		assertEquals("订单", value(topic, "/root/property/@name"));
		assertEquals("default", value(topic, "/root/property/@datasource"));
		// The orders topic's table element carries the three imported columns.
		assertEquals(3, topic.selectNodes("/root/tables/table[@code='test.i15_orders']/column").size());
		assertEquals("1", sort("topicsort.xml", "xmlname", "test.i15_customer").getParent().attributeValue("id"));

		// The topic tree is read from the model of querymanager's getAllTopic.vm, not from its
		// HTML.
		@SuppressWarnings("unchecked")
		List<ReportSort> tree = (List<ReportSort>) TestApp.mvc().perform(get("/report/querymanager/getAllTopic.vm"))
				.andReturn().getModelAndView().getModel().get("sortList");
		// Exactly two entries start with test.i15_, so running transTopic twice must not duplicate
		// tree entries.
		int found = 0;
		for (ReportSort s : tree) {
			if (s.getXmlname().startsWith("test.i15_")) {
				found++;
			}
		}
		assertEquals(2, found);
	}
}
