/*
 * Keeps table metadata as one XML file per table under the report table directory, named
 * schema.code, and files those tables in a category tree kept in tablesort.xml. Imports read table
 * definitions through the table DAO and turn each into a file by copying a template, filling
 * property attributes and adding column and relation elements. Later edits to relations, columns
 * or base properties each reread the file, change the in-memory document and rewrite it
 * pretty-printed in UTF-8. Most table-file writes are followed by
 * MetadataChangeManager.addOrUpdataTable and deletions by deleteTable, so that registry follows
 * the files. Names from callers pass checkXmlName before they become paths, and the public methods
 * that rewrite tablesort.xml are synchronized on this instance.
 */
package ths.jdp.report.table.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultAttribute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ths.jdp.custom.util.FileUtil;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.datasource.dao.ReportXmlDao;
import ths.jdp.report.datasource.service.XmlSourceManager;
import ths.jdp.report.fixedreport.bean.ReportSort;
import ths.jdp.report.table.bean.MetadataChangeManager;
import ths.jdp.report.table.bean.MetadataContext;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.bean.MetadataTableColumn;
import ths.jdp.report.table.bean.MetadataTableRelation;
import ths.jdp.report.table.dao.TableDao;
import ths.jdp.report.reportcategory.service.ReportSortmanager;

/**
 * Spring service that adds table-specific handling to XmlSourceManager, whose two-argument
 * copyTemplate it uses for raw file copies.
 */
@Service
public class TableManager extends XmlSourceManager {

	/**
	 * The logger.
	 */
	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Reads and edits XML documents by XPath and builds elements from named templates such as
	 * table_column, table_relation and sort.
	 */
	@Autowired
	protected ReportXmlDao reportXmlManagerDao;

	/**
	 * Supplies table definitions, with their columns and relations, for a datasource and schema.
	 */
	@Autowired
	protected TableDao tableDao;
	
	/*
	 * 元数据导入
	 */

	public String importMetadata(HashMap<String, String> paramMap) throws Exception {

		// allTable must be present; it is split on commas, e.g. "EMP,,DEPT" gives three entries,
		// and entries for which Tool.isNull holds are skipped below.
		String[] tableNames = paramMap.get("allTable").split(",");
		String schema = paramMap.get("schema");
		String datasource = paramMap.get("datasource");
		String type = paramMap.get("type");
		String sortid = paramMap.get("sortid");

		List<MetadataTable> tables = new ArrayList<MetadataTable>();
		// All definitions are fetched before any file is written, and names for which the DAO
		// returns null are dropped.
		for (int i = 0; i < tableNames.length; i++) {
			String tableName = tableNames[i];
			if (!Tool.isNull(tableName)) {
				MetadataTable table = tableDao.getTable(datasource, schema, tableName);
				if (null != table) {
					tables.add(table);
				}
			}
		}
		int rowint = 0;
		for (MetadataTable metadataTable : tables) {
			// The file name is schema.code, e.g. schema HR and code EMP give HR.EMP.xml.
			String xmlname = metadataTable.getSchema() + "." + metadataTable.getCode();
			checkXmlName(xmlname);
			File inputFile = new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml");
			// type is compared case-insensitively: Cover rebuilds the file, Ignore only creates
			// missing files, update creates missing files or adds new columns to existing ones;
			// any other value writes nothing but is still counted and logged.
			if ("Cover".equalsIgnoreCase(type)) {
				if (inputFile.exists()) {
					inputFile.delete();
				}
				createTableXml(metadataTable, sortid);
			} else if ("Ignore".equalsIgnoreCase(type)) {
				if (!inputFile.exists()) {
					createTableXml(metadataTable, sortid);
				}
			} else if ("update".equalsIgnoreCase(type)) {

				if (!inputFile.exists()) {
					createTableXml(metadataTable, sortid);
				} else {
					// 仅更新主表
					updataTableXml(metadataTable, sortid);
				}
			}
			rowint++;
			log.info("共有数据集"+tables.size()+"个，已经创建"+rowint+"个，最后创建的数据集是："+xmlname+",执行"+type+"操作");
		}

		// Always returns null; progress is reported only through the log.
		return null;
	}

	/*
	 * 更新主表页面
	 */
	private void updataTableXml(MetadataTable metadataTable, String sortid) throws Exception {

		// Unlike createTableXml, only code, schema, datasource, state and description are
		// overwritten here; name, id and relations keep their file values.
		String xmlname = metadataTable.getSchema() + "." + metadataTable.getCode();

		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml"));

		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@code", metadataTable.getCode());
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@schema", metadataTable.getSchema());
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@datasource", metadataTable.getDatasource());
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@state", metadataTable.getState());
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@description", metadataTable.getDescription());

		// 从数据库读取字段
		List<MetadataTableColumn> columns = metadataTable.getListTableColumn();

		int i = 0;
		// 更新字段
		for (MetadataTableColumn column : columns) {
			i++;
			// Columns are matched by code; existing ones are left untouched and none are removed,
			// so only columns new in the database are appended.
			Element ele = reportXmlManagerDao.selectXmlElement(document, "/root/columns/column", "code", column.getCode());
			// 若没有此列
			if (null == ele) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("code", column.getCode());
				map.put("name", column.getDisplayName());
				map.put("datatype", column.getDataType());
				map.put("length", column.getLength());
				map.put("isprimary", column.getIsPrimary());
				map.put("precision", column.getPrecision());
				map.put("isnull", column.getIsNull());
				map.put("dictionary", column.getDictionary());
				map.put("cumulativefunction", column.getCumulativeFunction());
				// An explicit input type wins; otherwise a data type containing date or time in
				// any case gives date, and any other type leaves inputtype out of the map.
				if (Tool.isNull(column.getInputType())) {
					if (column.getDataType().toLowerCase().indexOf("date") >= 0 || column.getDataType().toLowerCase().indexOf("time") >= 0) {
						map.put("inputtype", "date");
					}
				} else {
					map.put("inputtype", column.getInputType());
				}
				map.put("desc", column.getDesc());
				map.put("datetype", column.getDateType());
				// Ids are the clock in milliseconds with the counter appended as text, e.g. 5000
				// and i = 12 give "500012", so columns added in the same millisecond still get
				// different ids; i also counts columns that were skipped.
				map.put("id", String.valueOf(System.currentTimeMillis()) + i);
				Element childElement = reportXmlManagerDao.getElementFromTemplate("table_column", map);
				reportXmlManagerDao.addXmlElement(document, "/root/columns", -1, childElement);
			}
		}

		// The whole document is already in memory, so the same file can be truncated and
		// rewritten; the registry is refreshed only after the writer closes.
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml")), format);
		writer.write(document);
		writer.close();
		MetadataChangeManager.addOrUpdataTable(xmlname);

	}

	/**
	 * 创建主表xml
	 * 
	 * @param metadataTable
	 * @param sortid
	 * @throws Exception
	 */
	private void createTableXml(MetadataTable metadataTable, String sortid) throws Exception {

		String xmlname = metadataTable.getSchema() + "." + metadataTable.getCode();

		// 从报表模版复制报表文件
		new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml");
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sortid", sortid);
		paramMap.put("xmlname", xmlname);
		// copyTemplate copies the default table template to this name and files it under sortid in
		// tablesort.xml, so the file read next exists with the template's structure.
		copyTemplate(paramMap);

		// 从数据库读取关联关系
		List<MetadataTableRelation> relations = metadataTable.getListTableRelation();

		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml"));
		// A new file gets a fresh clock-based id, and the name attribute is set here, which the
		// update path never does.
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@id", String.valueOf(System.currentTimeMillis()));
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@code", metadataTable.getCode());
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@name", metadataTable.getName());
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@schema", metadataTable.getSchema());
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@datasource", metadataTable.getDatasource());
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@state", metadataTable.getState());
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@description", metadataTable.getDescription());

		// 保存关联关系
		int i = 0;
		for (MetadataTableRelation relation : relations) {
			// i keeps counting into the column loop below, so within one millisecond relation and
			// column ids do not repeat.
			i++;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("lefttable", xmlname);
			map.put("leftcolumn", relation.getLeftColumn());
			// The right table is given the left table's schema, e.g. right table DEPT in schema HR
			// becomes HR.DEPT.
			map.put("righttable", metadataTable.getSchema() + "." + relation.getRightTable());
			map.put("rightcolumn", relation.getRightColumn());
			map.put("relationtype", relation.getRelationType());
			map.put("id", String.valueOf(System.currentTimeMillis()) + i);
			Element childElement = reportXmlManagerDao.getElementFromTemplate("table_relation", map);
			reportXmlManagerDao.addXmlElement(document, "/root/relations", -1, childElement);
		}

		// 从数据库读取字段
		List<MetadataTableColumn> columns = metadataTable.getListTableColumn();

		for (MetadataTableColumn column : columns) {
			i++;
			HashMap<String, String> map = new HashMap<String, String>();
			String displayName = column.getDisplayName();
			// Double quotes and angle brackets are stripped from the display name, e.g. <Total
			// "Amount"> becomes Total Amount.
			if(!Tool.isNull(displayName)){
				displayName = displayName.replace("\"", "");
				displayName = displayName.replace("<", "");
				displayName = displayName.replace(">", "");
			}
			map.put("code", column.getCode());
			map.put("name",displayName);
			map.put("datatype", column.getDataType());
			map.put("length", column.getLength());
			map.put("isprimary", column.getIsPrimary());
			map.put("precision", column.getPrecision());
			map.put("isnull", column.getIsNull());
			map.put("dictionary", column.getDictionary());
			map.put("cumulativefunction", column.getCumulativeFunction());
			// Here a date or time data type forces inputtype to date even when the column has its
			// own input type, e.g. TIMESTAMP matches on time; the data type is dereferenced, so it
			// must not be null.
			if(column.getDataType().toLowerCase().indexOf("date")>=0 ||column.getDataType().toLowerCase().indexOf("time")>=0){
				map.put("inputtype", "date");
			}else{
				map.put("inputtype", column.getInputType());
			}
			
			map.put("desc", column.getDesc());
			map.put("datetype", column.getDateType());
			map.put("id", String.valueOf(System.currentTimeMillis()) + i);
			System.out.println(map);
			Element childElement = reportXmlManagerDao.getElementFromTemplate("table_column", map);
			reportXmlManagerDao.addXmlElement(document, "/root/columns", -1, childElement);
		}

		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml")), format);
		writer.write(document);
		writer.close();
		MetadataChangeManager.addOrUpdataTable(xmlname);
	}

	/**
	 * Lists the tables of the given datasource and schema straight from the DAO, without reading
	 * any XML file.
	 */
	public List<MetadataTable> getTables(HashMap<String, String> paramMap) throws Exception {
		String schema = paramMap.get("schema");
		String datasource = paramMap.get("datasource");
		return tableDao.getAllTables(datasource, schema);
	}

	/**
	 * Schema names come from a new ReportDatabase for the datasource given in paramMap.
	 */
	public List<String> getSchemas(HashMap<String, String> paramMap) throws Exception {
		ReportDatabase rptdb = new ReportDatabase();
		List<String> list = rptdb.getSchemas(paramMap.get("datasource"));
		return list;
	}

	/*
	 * 保存关联关系
	 */
	public String saveRelation(HashMap<String, String> paramMap, String xmlname) throws Exception {
		checkXmlName(xmlname);
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml"));

		// Replaces the whole relation list: every existing relation element is removed, then one
		// is added per entry of the relations JSON array.
		reportXmlManagerDao.deleteAllChildrenXmlElement(document, "/root/relations/relation");

		String relationStr = paramMap.get("relations");

		JSONArray jsonArray = JSONArray.fromObject(relationStr);

		MetadataTable table = MetadataChangeManager.getTable(xmlname);
		table.getCode();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObj = jsonArray.getJSONObject(i);

			// String.valueOf turns a missing key into the text null, which is then stored as the
			// attribute value.
			String leftcolumn = String.valueOf(jsonObj.get("leftcolumn"));
			String righttable = String.valueOf(jsonObj.get("righttable"));
			String rightcolumn = String.valueOf(jsonObj.get("rightcolumn"));
			String relationtype = String.valueOf(jsonObj.get("relationtype"));

			HashMap<String, String> map = new HashMap<String, String>();
			// Unlike relations written during import, these carry no id and the right table is
			// stored exactly as sent.
			map.put("lefttable", xmlname);
			map.put("leftcolumn", leftcolumn);
			map.put("righttable", righttable);
			map.put("rightcolumn", rightcolumn);
			map.put("relationtype", relationtype);
			Element childElement = reportXmlManagerDao.getElementFromTemplate("table_relation", map);
			reportXmlManagerDao.addXmlElement(document, "/root/relations", -1, childElement);
		}

		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml")), format);
		writer.write(document);
		writer.close();
		MetadataChangeManager.addOrUpdataTable(xmlname);
		return null;

	}

	public List<MetadataTable> showTablesBySchemas(HashMap<String, String> paramMap, String xmlname) throws Exception {
		List<MetadataTable> list = new ArrayList<MetadataTable>();
		checkXmlName(xmlname);
		// The schema comes from this table's own file, and the result is every table in
		// MetadataContext with that schema, compared case-insensitively.
		TableXmlParse xmlParse = new TableXmlParse(xmlname);
		String schemas = xmlParse.getMetadataTable().getSchema();
		Collection<MetadataTable> tables = MetadataContext.getTables().values();
		for (MetadataTable metadataTable : tables) {
			if (schemas.equalsIgnoreCase(metadataTable.getSchema())) {
				list.add(metadataTable);
			}
		}
		return list;
	}

	/*
	 * 获取字段信息
	 * 
	 * @param paramMap
	 * 
	 * @param xmlname
	 * 
	 * @return
	 * 
	 * @throws Exception
	 */
	public HashMap<String, String> getFieldInfo(HashMap<String, String> paramMap, String xmlname) throws Exception {
		checkXmlName(xmlname);
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml"));
		// The column is found by its id attribute; an unknown id leaves element null and the
		// attribute read below fails.
		Element element = reportXmlManagerDao.selectXmlElement(document, "/root/columns/column", "id", paramMap.get("id"));

		DefaultAttribute e=null;
		List list=element.attributes();
		
		// Each attribute name and text is copied into paramMap, overwriting keys of the same name,
		// and that same map is returned.
		for(int i=0;i<list.size();i++){
			e=(DefaultAttribute) list.get(i);
	        paramMap.put(e.getName(), e.getText());
		}
		return paramMap;
	}

	/*
	 * 删除数据库表字段
	 * 
	 * @param paramMap
	 * 
	 * @param xmlname
	 * 
	 * @return
	 * 
	 * @throws Exception
	 */
	public String deleteTableField(HashMap<String, String> paramMap, String xmlname) throws Exception {
		checkXmlName(xmlname);
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml"));

		// Only the column with the given id is removed; relation elements that name its code stay
		// as they are.
		reportXmlManagerDao.deleteXmlElement(document, "/root/columns/column", paramMap.get("id"));

		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml")), format);
		writer.write(document);
		writer.close();
		MetadataChangeManager.addOrUpdataTable(xmlname);

		return null;
	}

	/*
	 * 保存数据库表字段
	 * 
	 * @param paramMap
	 * 
	 * @param xmlname
	 * 
	 * @return
	 * 
	 * @throws Exception
	 */
	public String saveTableField(HashMap<String, String> paramMap, String xmlname) throws Exception {
		checkXmlName(xmlname);
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml"));

		int index = -1;

		// datetype is defaulted to an empty string before paramMap itself becomes the template
		// values for the new column.
		if (Tool.isNull(paramMap.get("datetype"))) {
			paramMap.put("datetype", "");
		}

		// With an id, the old column is removed first and the position deleteXmlElement returns is
		// passed on as the insert index; without one the index stays -1.
		if (null != paramMap.get("id")) {
			index = reportXmlManagerDao.deleteXmlElement(document, "/root/columns/column", paramMap.get("id"));
		}

		Element childElement = reportXmlManagerDao.getElementFromTemplate("table_column", paramMap);
		reportXmlManagerDao.addXmlElement(document, "/root/columns", index, childElement);

		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml")), format);
		writer.write(document);
		writer.close();
		MetadataChangeManager.addOrUpdataTable(xmlname);

		return null;
	}

	/*
	 * 保存数据库表基本信息
	 * 
	 * @param paramMap
	 * 
	 * @param xmlname
	 * 
	 * @return
	 * 
	 * @throws Exception
	 */
	public synchronized String saveTablebase(HashMap<String, String> paramMap, String xmlname) throws Exception {
		// A blank name means a new table: copyTemplate creates the file and its sort entry and
		// returns the name, which is the paramMap xmlname if given, else the clock in
		// milliseconds.
		if (Tool.isNull(xmlname)) {
			xmlname = copyTemplate(paramMap);
		}
		checkXmlName(xmlname);

		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml"));

		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@code", paramMap.get("code"));
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@name", paramMap.get("name"));
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@schema", paramMap.get("schema"));
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@datasource", paramMap.get("datasource"));
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@state", paramMap.get("state"));
		reportXmlManagerDao.updateXmlAttribute(document, "/root/property/@description", paramMap.get("description"));

		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml")), format);
		writer.write(document);
		writer.close();

		String tableName = paramMap.get("code");
		String schema = paramMap.get("schema");
		// If code or schema changed, the file is renamed to schema.code, e.g. HR.OLD saved with
		// code NEW becomes HR.NEW.
		if (!xmlname.equals(schema + "." + tableName)) {
			String newxmlname = schema + "." + tableName;
			checkXmlName(newxmlname);
			// 删除老文件
			MetadataChangeManager.deleteTable(xmlname);
			String xmlfullpath = Path.REPORTTABLE_PATH + xmlname + ".xml";
			String newxmlfullpath = Path.REPORTTABLE_PATH + newxmlname + ".xml";
			String xmloldfullpath = Path.REPORT_RECYCLEBIN + xmlname + "_" + System.currentTimeMillis() + ".xml";

			// The file is copied to the new name and to a recycle-bin copy stamped with the clock
			// before the old file is deleted.
			FileUtil.copy(xmlfullpath, newxmlfullpath);
			// 移动老报表到回收站
			FileUtil.copy(xmlfullpath, xmloldfullpath);
			File inputFile = new File(xmlfullpath);
			if (inputFile.exists()) {
				inputFile.delete();
			}

			// Sort entries must follow the rename, or the category tree would still point at the
			// deleted name.
			renameSort(xmlname, newxmlname);

			xmlname = newxmlname;
		}
		MetadataChangeManager.addOrUpdataTable(xmlname);
		// Returns the final name, which is the new one after a rename.
		return xmlname;
	}

	private void renameSort(String xmlname, String newxmlname) throws Exception {
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator + "tablesort.xml"));
		// Every sort node anywhere in the tree that names the old file is repointed; the file is
		// rewritten even when none matched.
		List list = document.selectNodes("/root//sort[@xmlname=" + ReportSortmanager.xpathLiteral(xmlname) + "]");
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Element element = (Element) list.get(i);
				element.setAttributeValue("xmlname", newxmlname);
			}

		}

		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH + File.separator + "tablesort.xml")), format);
		writer.write(document);
		writer.close();

	}

	/*
	 * 复制模板到报表目录
	 * 
	 * @param paramMap
	 * 
	 * @throws Exception
	 */
	public synchronized String copyTemplate(HashMap<String, String> paramMap) throws Exception {
		// paramMap is changed in place: xmlname, isfile and, when blank, id and sortid are put
		// back into it, so callers see the values used.
		String xmlname = paramMap.get("xmlname");
		if (Tool.isNull(paramMap.get("xmlname"))) {
			xmlname = String.valueOf(System.currentTimeMillis());
		}
		checkXmlName(xmlname);

		//从报表模版复制报表文件
		String fromFilePath = Path.REPORTTEMPLATE_PATH + File.separator + "tabledefault.xml";
		String toFilePath = Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml";

		// The two-argument copyTemplate overload copies tabledefault.xml to the target file.
		copyTemplate(fromFilePath, toFilePath);

		//文件主目录
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator + "tablesort.xml"));
		// Sort nodes already naming this file are removed first, so the name ends up filed once,
		// under the new parent.
		List xmllist = document.selectNodes("/root//sort[@xmlname=" + ReportSortmanager.xpathLiteral(xmlname) + "]");
		for (int i = 0; i < xmllist.size(); i++) {
			Element element = (Element) xmllist.get(i);
			element.getParent().elements().remove(element);
		}

		// The sort node's id defaults to the clock in milliseconds; isfile 0 marks it as a table
		// entry, the kind getSortTree does not list.
		if (Tool.isNull(paramMap.get("id"))) {
			paramMap.put("id", String.valueOf(System.currentTimeMillis()));
		}
		paramMap.put("xmlname", xmlname);
		paramMap.put("isfile", "0");
		Element childElement = reportXmlManagerDao.getElementFromTemplate("sort", paramMap);

		if (Tool.isNull(paramMap.get("sortid"))) {
			paramMap.put("sortid", "1");
		}
		// The parent is the sort node whose id equals sortid, which defaults to 1.
		reportXmlManagerDao.addXmlElement(document, "/root//sort[@id=" + ReportSortmanager.xpathLiteral(paramMap.get("sortid")) + "]", -1, childElement);

		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH + File.separator + "tablesort.xml")), format);
		writer.write(document);
		writer.close();
		MetadataChangeManager.addOrUpdataTable(xmlname);
		return xmlname;
	}
	
	// ------------------------以下为目录维护tablesort.xml文件的方法
	/**
	 * 创建目录树
	 * 
	 * @param paramMap
	 * @throws Exception
	 */
	public synchronized Map<String, String> createSort(HashMap<String, String> paramMap) throws Exception {
		
		// Returns message and operate entries; operate false means the name was rejected and
		// nothing was written.
		Map<String, String> outJSONStr = new HashMap<String, String>();
		
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator + "tablesort.xml"));

		String sortname = paramMap.get("sortname");
		String isfile = paramMap.get("isfile");
		String xmlname = paramMap.get("xmlname");
		String showname = paramMap.get("showname");

		String createType = paramMap.get("createType");

		// The node whose id is given is the anchor: a child goes under it, a brother goes next to
		// it.
		List list = document.selectNodes("/root//sort[@id=" + ReportSortmanager.xpathLiteral(paramMap.get("id")) + "]");

		// 判斷showname是否重名
		if (!Tool.isNull(sortname)) {
			// A sortname requires the anchor to exist; it is compared case-insensitively against
			// the anchor's children for child, or the anchor's siblings for brother.
			Element element = (Element) list.get(0);
			List<Element> eles = new ArrayList<Element>();
			if (createType.equals("child")) {
				eles = element.elements();
			} else if (createType.equals("brother")) {
				eles = element.getParent().elements();
			}
			boolean flag = true;
			for (Element e : eles) {
				if (sortname.equalsIgnoreCase(e.attributeValue("showname"))) {
					flag = false;
				}
			}
			// 如果显示名称重复
			if (!flag) {
				outJSONStr.put("message", "该名称已存在，请更换不重复名称");
				outJSONStr.put("operate","false");
				return outJSONStr;
			}
		}

		// 如果xmlname不为空
		if (!Tool.isNull(xmlname)) {
			// Any sort node already pointing at this xmlname is removed, keeping one entry per
			// file.
			List xmllist = document.selectNodes("/root//sort[@xmlname=" + ReportSortmanager.xpathLiteral(paramMap.get("xmlname")) + "]");
			if (xmllist.size() > 0) {
				for (int i = 0; i < xmllist.size(); i++) {
					Element element = (Element) xmllist.get(i);
					element.getParent().elements().remove(element);
				}
			}
		}
		// 创建目录树
		if (list.size() > 0) {
			Element element = (Element) list.get(0);
			// The new node is a childless clone of the anchor, so attributes not set below, isfile
			// included when none is given, are inherited from it.
			Element eclone = (Element) element.clone();
			eclone.elements().clear();
			eclone.setAttributeValue("id", String.valueOf(System.currentTimeMillis()));
			if (!Tool.isNull(xmlname)) {
				eclone.setAttributeValue("xmlname", xmlname);
			} else {
				eclone.setAttributeValue("xmlname", "");
			}
			if (!Tool.isNull(isfile)) {
				eclone.setAttributeValue("isfile", isfile);
			}
			// showname prefers sortname, then showname, else an empty string.
			if (!Tool.isNull(sortname)) {
				eclone.setAttributeValue("showname", sortname);
			} else if (!Tool.isNull(showname)) {
				eclone.setAttributeValue("showname", showname);
			} else {
				eclone.setAttributeValue("showname", "");
			}

			if (createType.equals("child")) {
				List<Element> elements = element.elements();
				elements.add( eclone);
			} else if (createType.equals("brother")) {
				List elements = element.getParent().elements();
				int index = 0;
				for (int i = 0; i < elements.size(); i++) {
					Element e = (Element) elements.get(i);
					if (e != null && e.attributeValue("id") != null && e.attributeValue("id").equals(paramMap.get("id"))) {
						index = i;
						break;
					}
				}
				// Inserting at the anchor's index puts the new node just before it; if the anchor
				// is not found among its parent's children the index stays 0.
				elements.add( index, eclone);
			}
		}

		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH + File.separator + "tablesort.xml")), format);
		writer.write(document);
		writer.close();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate","true");
		return outJSONStr;
	}

	/**
	 * 编辑目录树
	 * 
	 * @param paramMap
	 * @throws Exception
	 */
	public synchronized Map<String, String> editSort(HashMap<String, String> paramMap) throws Exception {
		
		Map<String, String> outJSONStr = new HashMap<String, String>();
		
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator + "tablesort.xml"));

		// sortid is the node to move or rename and fileid the target; equal ids skip all changes
		// yet still report success.
		if (!paramMap.get("sortid").equalsIgnoreCase(paramMap.get("fileid"))) {
			List list = document.selectNodes("/root//sort[@id=" + ReportSortmanager.xpathLiteral(paramMap.get("sortid")) + "]");
			List toList = document.selectNodes("/root//sort[@id=" + ReportSortmanager.xpathLiteral(paramMap.get("fileid")) + "]");

			if (list.size() > 0 && toList.size() > 0) {
				Element element = (Element) list.get(0);
				Element toElement = (Element) toList.get(0);
				if (!Tool.isNull(paramMap.get("sortname"))) {
					element.setAttributeValue("showname", paramMap.get("sortname"));
				}
				if (paramMap.get("createType").equals("child")) {
					// A node already directly under the target is not moved; otherwise it is
					// deleted by id and appended to the target's children.
					if (!element.getParent().attributeValue("id").equals(paramMap.get("fileid"))) {
						reportXmlManagerDao.deleteXmlElement(document, "/root//sort", paramMap.get("sortid"));
						toElement.elements().add(element);
					}
				} else if (paramMap.get("createType").equals("brother")) {
					List elements = toElement.getParent().elements();
					// The node is removed before the target's index is looked up, since removing
					// it from the same parent would shift that index; it is then inserted just
					// before the target.
					element.getParent().elements().remove(element);
					int index = 0;
					for (int i = 0; i < elements.size(); i++) {
						Element e = (Element) elements.get(i);
						if (e != null && e.attributeValue("id") != null && e.attributeValue("id").equals(paramMap.get("fileid"))) {
							index = i;
							break;
						}
					}
					elements.add(index, element);
				}
				// The file is written only when both the node and the target were found.
				OutputFormat format = OutputFormat.createPrettyPrint();
				format.setEncoding("UTF-8");
				XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH + File.separator + "tablesort.xml")), format);
				writer.write(document);
				writer.close();
			}
		}
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate","true");
		return outJSONStr;
	}

	/**
	 * 删除目录树
	 * 
	 * @param paramMap
	 * @throws Exception
	 */
	public synchronized Map<String, String> deleteSort(HashMap<String, String> paramMap) throws Exception {
		
		Map<String, String> outJSONStr = new HashMap<String, String>();
		
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator + "tablesort.xml"));

		// A sort node is deleted only if none of its direct children has isfile 1 or is an isfile
		// 0 entry whose table file still exists; entries for missing files do not block it.
		if (!Tool.isNull(paramMap.get("sortid"))) {
			List list = document.selectNodes("/root//sort[@id=" + ReportSortmanager.xpathLiteral(paramMap.get("sortid")) + "]");
			if (list.size() > 0) {
				Element element = (Element) list.get(0);
				boolean flag = true;
				for (Object object :element.elements()) {
					Element e = (Element) object;
					if (e.attributeValue("isfile").equalsIgnoreCase("1")) {
						flag = false;
						break;
					}
					// 判断目录下的表文件是否存在
					else if (e.attributeValue("isfile").equalsIgnoreCase("0")) {
						String xmlfullpath = Path.REPORTTABLE_PATH + e.attributeValue("xmlname") + ".xml";
						File xmlFile =new File(xmlfullpath);  
						if (xmlFile.exists()) {
							flag = false;
							break;
						}
					}
				}
				if (!flag) {
					outJSONStr.put("message", "该目录下存在子目录或报表,无法删除,请先删除该目录下的子目录或报表...");
					outJSONStr.put("operate","false");
					return outJSONStr;
				}
				reportXmlManagerDao.deleteXmlElement(document, "/root//sort", paramMap.get("sortid"));
			}
		}

		// A given xmlname also has its table file deleted, with a backup since cover is true, and
		// all its sort entries dropped; both parts can run in one call.
		if (!Tool.isNull(paramMap.get("xmlname"))) {
			List list = document.selectNodes("/root//sort[@xmlname=" + ReportSortmanager.xpathLiteral(paramMap.get("xmlname")) + "]");
			fileDelete(paramMap.get("xmlname"), "true");
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					Element element = (Element) list.get(i);
					element.getParent().elements().remove(element);
				}
			}
		}

		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH + File.separator + "tablesort.xml")), format);
		writer.write(document);
		writer.close();
		outJSONStr.put("message", "操作成功");
		outJSONStr.put("operate","true");
		return outJSONStr;
	}

	/**
	 * 通过xml文件得到目录树
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<ReportSort> getSortTree() throws Exception {
		List<ReportSort> resultList = new ArrayList<ReportSort>();
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator + "tablesort.xml"));

		// Only top-level sort nodes start the walk; addSortList descends from each.
		List list = document.selectNodes("/root/sort");
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			addSortList(resultList, element, null);
		}
		return resultList;
	}

	/**
	 * Adds nodes depth-first in pre-order, so a parent always precedes its children; only isfile 1
	 * nodes are added or descended into, so table entries and anything under them are left out.
	 * pid is the parent's id and stays unset for top-level nodes.
	 */
	private static void addSortList(List<ReportSort> resultList, Element element, String pid) throws Exception {
		ReportSort sort = new ReportSort();
		String id = element.attributeValue("id");
		sort.setId(id);
		sort.setXmlname(element.attributeValue("xmlname"));
		sort.setShowname(element.attributeValue("showname"));
		sort.setIsfile(element.attributeValue("isfile"));
		if (!Tool.isNull(pid)) {
			sort.setPid(pid);
		}
		if (element.attributeValue("isfile").equalsIgnoreCase("1")) {
			resultList.add(sort);
			Iterator iterquery = element.elementIterator("sort");
			while (iterquery.hasNext()) {
				Element ele = (Element) iterquery.next();
				addSortList(resultList, ele, id);
			}
		}
	}

	// 删除报表xml
	public String fileDelete(String xmlname, String cover) throws Exception {
		// With cover true the file is first copied to the table template directory as
		// name_clock.xml; the file is then deleted if present and the name removed from the
		// registry.
		checkXmlName(xmlname);
		String xmlfullpath = Path.REPORTTABLE_PATH + xmlname + ".xml";
		String recxmlfullpath = Path.REPORTTABLETEMPLATE_PATH + xmlname + "_" + System.currentTimeMillis() + ".xml";
		if ("true".equalsIgnoreCase(cover)) {
			FileUtil.copy(xmlfullpath, recxmlfullpath);
		}
		File inputFile = new File(xmlfullpath);
		if (inputFile.exists()) {
			inputFile.delete();
		}
		MetadataChangeManager.deleteTable(xmlname);

		return null;
	}

	/**
	 * Both paths are made canonical, resolving .. and links, and the file must lie inside the
	 * table directory: HR.EMP passes, ../x fails with IllegalArgumentException. The added trailing
	 * separator stops a sibling directory whose name merely starts with the base name from
	 * passing.
	 */
	private static void checkXmlName(String xmlname) throws IOException {
		String basePath = new File(Path.REPORTTABLE_PATH).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		String filePath = new File(Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml").getCanonicalPath();
		if (!filePath.startsWith(basePath)) {
			throw new IllegalArgumentException("invalid xmlname: " + xmlname);
		}
	}
}
