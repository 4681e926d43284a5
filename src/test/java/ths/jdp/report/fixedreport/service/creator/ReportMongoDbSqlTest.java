/*
 * Runs MongoDB-command reports against an in-memory MongoDB server that is bound to a loopback
 * port before any test runs. The class sets mongo.uri to that server, fetches the mongoTemplate
 * bean and inserts 12 documents. Each report test writes a new report file with the ReportSql
 * creator, posts a command to saveData and then reads list pages. The dataset tests create a
 * dataset through ReportDatasetManagerActionTest, save a command into it, and check the columns
 * recorded in its XML. The FIND and AGGREGATE commands use names such as whereObject, pipeline and
 * hasPage that they do not declare, so those values come from wherever the command is run.
 */
package ths.jdp.report.fixedreport.service.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.mock.web.MockHttpSession;

import com.mongodb.BasicDBObject;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import net.sf.json.JSONObject;
import ths.jdp.TestApp;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.report.dataset.action.ReportDatasetManagerActionTest;

/**
 * Reports whose data is a MongoDB command, saved through the designer's data handler and shown by the report page,
 * on the in-memory MongoDB server that the setting mongo.uri points the mongoTemplate bean at.
 */
public class ReportMongoDbSqlTest {

	/**
	 * The projection keeps only name and qty, which is why the saved columns leave out note.
	 */
	private static final String FIND = "queryObject.put(\"name\", 1); queryObject.put(\"qty\", 1);\n"
			+ "result = mongoTemplate.getCollection(\"m11_items\").find(whereObject, queryObject);";

	/**
	 * The stages run in this order: match on the toolbar conditions, sort only when hasSort, skip
	 * and limit only when hasPage, then project name and qty.
	 */
	private static final String AGGREGATE = "import com.mongodb.*;\nproject.put(\"name\", 1); project.put(\"qty\", 1);\n"
			+ "pipeline.add(new BasicDBObject(\"$match\", matchWhere));\n"
			+ "if (hasSort) pipeline.add(new BasicDBObject(\"$sort\", sort));\n"
			+ "if (hasPage) { pipeline.add(new BasicDBObject(\"$skip\", skip)); pipeline.add(new BasicDBObject(\"$limit\", limit)); }\n"
			+ "pipeline.add(new BasicDBObject(\"$project\", project));\n"
			+ "result = mongoTemplate.getCollection(\"m11_items\").aggregate(pipeline, AggregationOptions.builder().build());";

	private static MongoServer server;

	@BeforeClass
	public static void itemsInMongo() throws Exception {
		server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", 0);
		// The property is set before the mongoTemplate bean is looked up, so the port chosen by
		// the system at bind time is the one in the URI.
		System.setProperty("mongo.uri", "mongodb://127.0.0.1:" + server.getLocalAddress().getPort() + "/test");
		MongoTemplate mongo = (MongoTemplate) TestApp.rootContext().getBean("mongoTemplate");
		// Inserts documents n1 to n12, with qty equal to the number and a note field that no
		// command projects.
		for (int i = 1; i <= 12; i++) {
			mongo.getCollection("m11_items").insert(new BasicDBObject("name", "n" + i).append("qty", i).append("note", "x"));
		}
	}

	@AfterClass
	public static void stop() {
		server.shutdownNow();
	}

	/** a new report with no data yet, as the designer creates it; querys holds the toolbar's conditions */
	private static void newReport(String xmlname, String querys) throws Exception {
		// Each call overwrites the report file. It starts with an empty datatype, the ReportSql
		// creator and a page size of 5, and querys is inserted as raw XML.
		Files.write(new File(TestApp.conf(), "report/reportfile/" + xmlname + ".xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<root><paramlist/><script></script><data datasource=\"\" datatype=\"\" maintitle=\"Items\" titlenum=\"1\" pagesize=\"5\"/>"
				+ "<datacols/><toolbar isshow=\"true\"><operations/><querys>" + querys + "</querys></toolbar>"
				+ "<creator id=\"reportcreater\" classpath=\"ths.jdp.report.fixedreport.service.creator.ReportSql\" function=\"createReport\"/>"
				+ "<actionlist/><page pagetype=\"sql\" total=\"true\" page=\"true\"/></root>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * datasourceType "mongodb" marks cdata as a MongoDB command rather than SQL.
	 */
	private static JSONObject json(String url, String xmlname, String command) throws Exception {
		return JSONObject.fromObject(TestApp.mvc().perform(post(url).param("xmlname", xmlname).param("cdata", command)
				.param("datasource", "").param("datatype", "").param("datasourceType", "mongodb"))
				.andReturn().getResponse().getContentAsString());
	}

	/**
	 * An empty tempReportKey starts a new listing; later pages pass the key from the first page's
	 * model.
	 */
	private static Map<String, Object> list(String xmlname, String pageNum, String tempReportKey) throws Exception {
		return TestApp.mvc().perform(get("/report/list.vm").param("xmlname", xmlname).param("pageNum", pageNum)
				.param("tempReportKey", tempReportKey).session(new MockHttpSession())).andReturn().getModelAndView().getModel();
	}

	@Test
	public void savedMongoCommandShowsTheDocumentsAsRowsPaged() throws Exception {
		newReport("m11_items", "");
		assertEquals("true", json("/report/reportmanagerData/saveData.vm", "m11_items", FIND).get("operate"));
		String xml = new String(Files.readAllBytes(new File(TestApp.conf(), "report/reportfile/m11_items.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("classpath=\"ths.jdp.report.fixedreport.service.creator.ReportMongoDbSql\"")
				&& xml.contains("colname=\"name\"") && xml.contains("colname=\"qty\"") && !xml.contains("colname=\"note\""));

		// no order given: the first column, descending
		Map<String, Object> model = list("m11_items", "1", "");
		// The name column is sorted as text, so descending order is n9, n8, n7, n6, n5, n4, n3,
		// n2, n12, n11, n10, n1.
		Paging page = (Paging) model.get("page");
		assertEquals(12, page.getTotal());
		// 12 documents at 5 per page give 3 pages.
		assertEquals(3, page.getPages());
		assertEquals(Arrays.asList(Arrays.asList("name", "qty"), Arrays.asList("n9", "9"), Arrays.asList("n8", "8"),
				Arrays.asList("n7", "7"), Arrays.asList("n6", "6"), Arrays.asList("n5", "5")), page.getList());
		String html = (String) model.get("html");
		// qty values render as text cells, and n4 is on page 2.
		assertTrue(html, html.contains(">name</th>") && html.contains(">n9</td>") && html.contains(">5</td>") && !html.contains(">n4</td>"));

		page = (Paging) list("m11_items", "3", (String) model.get("tempReportKey")).get("page");
		// In the text order above, page 3 holds the 11th and 12th entries, n10 and n1.
		assertEquals(Arrays.asList(Arrays.asList("name", "qty"), Arrays.asList("n10", "10"), Arrays.asList("n1", "1")), page.getList());
	}

	@Test
	public void testSqlAnswersSuccessOrTheFailureText() throws Exception {
		newReport("m11_test", "");
		assertEquals("mongoDB命令执行成功", json("/report/reportmanager/testSql.vm", "m11_test", FIND).get("message"));
		// The truncated command fails to parse, and the message carries the parser's "Encountered"
		// text after the failure prefix.
		String message = (String) json("/report/reportmanager/testSql.vm", "m11_test",
				"result = mongoTemplate.getCollection(\"m11_items\").find(").get("message");
		assertTrue(message, message.startsWith("mongoDB命令执行失败") && message.contains("Encountered"));
	}

	@Test
	public void aggregationCommandPagesTheDocumentsTheToolbarConditionMatches() throws Exception {
		// A like condition on name with default n1 matches n1, n10, n11 and n12. In descending
		// text order these are n12, n11, n10, n1, for a total of 4.
		newReport("m11_agg", "<query id=\"q1\" name=\"name\" showname=\"名称\" type=\"text\" contrast=\"like\" defaultvalue=\"n1\""
				+ " querysourcetype=\"datacols\"/>");
		assertEquals("true", json("/report/reportmanagerData/saveData.vm", "m11_agg", AGGREGATE).get("operate"));
		Paging page = (Paging) list("m11_agg", "1", "").get("page");
		assertEquals(4, page.getTotal());
		assertEquals(Arrays.asList(Arrays.asList("name", "qty"), Arrays.asList("n12", "12"), Arrays.asList("n11", "11"),
				Arrays.asList("n10", "10"), Arrays.asList("n1", "1")), page.getList());
	}

	/** a new dataset with a mongoDB command saved as its data dialog posts it; answers its name */
	private static String mongoDataset(String command) throws Exception {
		// A fresh dataset is created first; its name is then used in the save post.
		String dataset = ReportDatasetManagerActionTest.create();
		// The dataset dialog posts the kind as datatype "mongoDB" with an empty datasourceType,
		// unlike the report save above.
		assertEquals("操作成功！", JSONObject.fromObject(TestApp.mvc().perform(post("/report/datasetmanager/saveData.vm").param("datasetname", dataset)
				.param("datasourceType", "").param("datasource", "").param("datatype", "mongoDB").param("cdata", command))
				.andReturn().getResponse().getContentAsString()).get("message"));
		return dataset;
	}

	private static String datasetXml(String dataset) throws Exception {
		return new String(Files.readAllBytes(new File(TestApp.conf(), "report/dataset/" + dataset + ".xml").toPath()), StandardCharsets.UTF_8);
	}

	/** MongoDB datasets: a failing mongoDB command is saved with no columns, as a failing SQL is */
	@Test
	public void aFailingMongoDatasetCommandGetsNoColumns() throws Exception {
		// The misspelled method name makes the command fail, so the saved XML has no colname
		// attribute.
		String xml = datasetXml(mongoDataset("result = mongoTemplate.getCollection(\"m11_items\").fnd(whereObject);"));
		assertFalse(xml, xml.contains("colname="));
	}

	/** MongoDB datasets: a mongoDB dataset saved as its dialog posts it gets its columns, and a report taking it shows the documents */
	@Test
	public void aMongoDatasetGetsItsColumnsAndAReportTakingItShowsTheDocuments() throws Exception {
		String dataset = mongoDataset(FIND);
		String xml = datasetXml(dataset);
		assertTrue(xml, xml.contains("colname=\"name\"") && xml.contains("colname=\"qty\""));
		newReport("m11_dataset", "");
		// Attaches the dataset as the report's data; the listing then uses the same default order,
		// with n9 as the first data row.
		TestApp.mvc().perform(post("/report/reportmanagerData/saveDataset.vm").param("xmlname", "m11_dataset").param("datasetname", dataset));
		Paging page = (Paging) list("m11_dataset", "1", "").get("page");
		assertEquals(12, page.getTotal());
		assertEquals(Arrays.asList("n9", "9"), page.getList().get(1));
	}
}
