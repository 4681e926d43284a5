/*
 * Loads a report topic definition from an XML file under the report-topic path into the
 * ReportTopic held by this object. The String constructor records the name and parses at once.
 * parse reads the file with dom4j and fills the topic section by section: properties, tables,
 * relations, conditions, then dimension tree nodes and categories. Tables must be loaded before
 * dimensions, because dimension and numeric columns are looked up among the tables already stored
 * on the topic. Callers read the result through getReportTopic; only construction triggers a
 * parse.
 */
package ths.jdp.report.topic.service;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.datasource.dao.ReportDataSourceManager;
import ths.jdp.report.datasource.service.XmlSourceManager;
import ths.jdp.report.table.bean.MetadataChangeManager;
import ths.jdp.report.table.bean.MetadataContext;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.bean.MetadataTableColumn;
import ths.jdp.report.table.bean.MetadataTableRelation;
import ths.jdp.report.topic.bean.ReportTopic;
import ths.jdp.report.topic.bean.TopicCondition;

public class TopicXmlParse extends XmlSourceManager {

	/**
	 * Holds the bare topic name until parse runs, then the full file path built from it.
	 */
	private String xmlname;

	/**
	 * Starts as an empty topic, so a missing file still yields a usable, mostly unset object.
	 */
	private ReportTopic reportTopic = new ReportTopic();

	/**
	 * Parses nothing, so xmlname stays null and the topic stays empty unless a setter fills them.
	 */
	public TopicXmlParse() throws Exception {
	}

	public TopicXmlParse(String xmlname) throws Exception {
		this.xmlname = xmlname;
		// The topic gets the bare name before parse rewrites xmlname into a path, so the topic
		// never sees the path.
		this.reportTopic.setTopicXmlName(xmlname);
		this.parse();
	}

	/**
	 * When the file does not exist, nothing is read and the topic keeps only its xml name. Any
	 * parse failure is printed and rethrown as a RuntimeException.
	 */
	private void parse() {
		// Reassigns the field, so after construction getXmlname returns a path such as
		// REPORTTOPIC_PATH/sales.xml rather than "sales"; running this twice would prefix the path
		// again.
		this.xmlname = Path.REPORTTOPIC_PATH + File.separator + xmlname + ".xml";
		// ---------------读原有配置文件
		File xmlfile = new File(this.xmlname);
		if (xmlfile.exists()) {
			SAXReader reader = new SAXReader();
			Document document;
			try {
				// 禁止解析外部实体
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// Also stops loading of an external DTD; if the parser rejects any of these
				// features, the exception reaches the catch below like any read error.
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				document = reader.read(new File(this.xmlname));
				Element root = document.getRootElement();
				// Order matters: parseProperty sets the datasource used for the dbtype lookup, and
				// parseTable must precede parseDimensions, whose column lookups search the tables
				// it stores.
				this.parseProperty(root);
				this.parseTable(root);
				this.parseRelation(root);
				this.parseCondition(root);
				this.parseDimensions(root);
				this.parseCategory(root);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Builds a flat list of tree nodes: a group node with pId "0", followed by column nodes whose
	 * pId and typeId point back to that group's id. With no dimensions element it returns before
	 * calling the setter, so the topic's list keeps its previous value rather than becoming empty.
	 */
	private void parseDimensions(Element root) {
		List<Map<String, Object>> listDimensions = new ArrayList<Map<String, Object>>();
		Element dimensions = root.element("dimensions");
		if (dimensions == null) {
			return;
		}

		Element dimension = dimensions.element("dimension");
		Element numeric = dimensions.element("numeric");
		if (dimension != null) {
			// A column yields a node only when its tablecode equals schema + "." + code of a
			// loaded table and its columncode matches one of that table's columns; columns that
			// match nothing are dropped without notice.
			Iterator dimensionColumns = dimension.elementIterator("column");
			Map<String, Object> dimensionMap = new HashMap<String, Object>();
			dimensionMap.put("id", dimension.attributeValue("id"));
			dimensionMap.put("pId", "0");
			dimensionMap.put("code", "0");
			dimensionMap.put("name", dimension.attributeValue("name"));
			dimensionMap.put("iconSkin", dimension.attributeValue("iconSkin"));
			dimensionMap.put("open", dimension.attributeValue("open"));
			dimensionMap.put("isParent", dimension.attributeValue("isParent"));

			listDimensions.add(dimensionMap);

			while (dimensionColumns.hasNext()) {
				Element column = (Element) dimensionColumns.next();
				String tableCode = column.attributeValue("tablecode");
				String columnCode = column.attributeValue("columncode");
				String iconSkin = column.attributeValue("iconSkin");
				Map<String, Object> tempMap = new HashMap<String, Object>();
				// A blank or absent downToColumn is stored as "" so readers of the map never see
				// null for this key.
				tempMap.put("downToColumn", Tool.isNull(column.attributeValue("downToColumn")) ? "" : column.attributeValue("downToColumn"));
				for (MetadataTable table : this.reportTopic.getListMetadataTable()) {
					if (StringUtils.equals(table.getSchema() + "." + table.getCode(), tableCode)) {
						tempMap.put("tableCode", tableCode);
						tempMap.put("tableName", table.getName());
						for (MetadataTableColumn tableColumn : table.getListTableColumn()) {
							if (StringUtils.equals(columnCode, tableColumn.getCode())) {
								// Dimension node ids are derived, not read: for tablecode
								// "dw.sales" and columncode "region" the id becomes
								// "dw.sales.region".
								tempMap.put("id", tableCode + "." + columnCode);
								tempMap.put("code", tableColumn.getCode());
								tempMap.put("name", tableColumn.getDisplayName());
								tempMap.put("pId", dimensionMap.get("id"));
								tempMap.put("typeId", dimensionMap.get("id"));
								tempMap.put("iconSkin", iconSkin);
								tempMap.put("columnId", column.attributeValue("id"));
								tempMap.put("dataType", tableColumn.getDataType());
								tempMap.put("dateType", tableColumn.getDateType());
								tempMap.put("inputType", tableColumn.getInputType());
								tempMap.put("precision", tableColumn.getPrecision());
								tempMap.put("dictionary", tableColumn.getDictionary());
								tempMap.put("isMultiValue", tableColumn.getIsMultiValue());
								// If several loaded columns match, the same map is added once for
								// each match, and later matches overwrite its values.
								listDimensions.add(tempMap);
							}
						}
					}
				}
			}
		}

		// Numeric nodes follow the same matching as dimension nodes, but take their id from the
		// column element's own id attribute and carry no downToColumn or isMultiValue keys.
		if (numeric != null) {
			Iterator numericColumns = numeric.elementIterator("column");
			Map<String, Object> numericMap = new HashMap<String, Object>();
			numericMap.put("id", numeric.attributeValue("id"));
			numericMap.put("pId", "0");
			numericMap.put("code", "0");
			numericMap.put("name", numeric.attributeValue("name"));
			numericMap.put("iconSkin", numeric.attributeValue("iconSkin"));
			numericMap.put("open", numeric.attributeValue("open"));
			numericMap.put("isParent", numeric.attributeValue("isParent"));
			listDimensions.add(numericMap);

			while (numericColumns.hasNext()) {
				Element column = (Element) numericColumns.next();
				String tableCode = column.attributeValue("tablecode");
				String columnCode = column.attributeValue("columncode");
				String iconSkin = column.attributeValue("iconSkin");
				Map<String, Object> tempMap = new HashMap<String, Object>();
				for (MetadataTable table : this.reportTopic.getListMetadataTable()) {
					if (StringUtils.equals(table.getSchema() + "." + table.getCode(), tableCode)) {
						tempMap.put("tableCode", tableCode);
						tempMap.put("tableName", table.getName());
						for (MetadataTableColumn tableColumn : table.getListTableColumn()) {
							if (StringUtils.equals(columnCode, tableColumn.getCode())) {
								tempMap.put("id", column.attributeValue("id"));
								tempMap.put("code", tableColumn.getCode());
								tempMap.put("name", tableColumn.getDisplayName());
								tempMap.put("pId", numericMap.get("id"));
								tempMap.put("typeId", numericMap.get("id"));
								tempMap.put("iconSkin", iconSkin);
								tempMap.put("columnId", column.attributeValue("id"));
								tempMap.put("dataType", tableColumn.getDataType());
								tempMap.put("dateType", tableColumn.getDateType());
								tempMap.put("inputType", tableColumn.getInputType());
								tempMap.put("precision", tableColumn.getPrecision());
								tempMap.put("dictionary", tableColumn.getDictionary());
								listDimensions.add(tempMap);
							}
						}
					}
				}
			}
		}
		// When dimensions exists but has neither child, an empty list is stored.
		this.reportTopic.setListdimensions(listDimensions);
	}

	/**
	 * Categories stay as raw attribute strings; columns and index are copied without being split
	 * or converted to numbers.
	 */
	private void parseCategory(Element root) {
		Map<String, List<Map<String, String>>> categary = new HashMap<String, List<Map<String, String>>>();
		Element dimensions = root.element("dimensions");
		if (dimensions == null) {
			// The topic's categories become null, not an empty map, when either the dimensions or
			// the category element is missing.
			this.reportTopic.setCategary(null);
			return;
		}
		Element category = dimensions.element("category");
		if (category == null) {
			this.reportTopic.setCategary(null);
			return;
		}

		Element dimension = category.element("dimension");
		Element numeric = category.element("numeric");
		if (dimension != null) {
			List<Map<String, String>> categaryList = new ArrayList<Map<String, String>>();
			Iterator iterCategory = dimension.elementIterator("category");
			while (iterCategory.hasNext()) {
				Element eleRelation = (Element) iterCategory.next();
				Map<String, String> categaryMap = new HashMap<String, String>();
				categaryMap.put("name", eleRelation.attributeValue("name"));
				categaryMap.put("id", eleRelation.attributeValue("id"));
				categaryMap.put("columns", eleRelation.attributeValue("columns"));
				categaryMap.put("index", eleRelation.attributeValue("index"));
				categaryList.add(categaryMap);
			}
			// A key is present only when its child element exists, so readers must expect
			// "dimension" or "numeric" to be absent.
			categary.put("dimension", categaryList);
		}
		if (numeric != null) {
			List<Map<String, String>> categaryList = new ArrayList<Map<String, String>>();
			Iterator iterCategory = numeric.elementIterator("category");
			while (iterCategory.hasNext()) {
				Element eleRelation = (Element) iterCategory.next();
				Map<String, String> categaryMap = new HashMap<String, String>();
				categaryMap.put("name", eleRelation.attributeValue("name"));
				categaryMap.put("id", eleRelation.attributeValue("id"));
				categaryMap.put("columns", eleRelation.attributeValue("columns"));
				categaryMap.put("index", eleRelation.attributeValue("index"));
				categaryList.add(categaryMap);
			}
			categary.put("numeric", categaryList);
		}
		this.reportTopic.setCategary(categary);
	}

	/**
	 * Only the first property element is read; without one, id, code, datasource and the other
	 * properties stay unset.
	 */
	private void parseProperty(Element root) {
		Iterator iterProperty = root.elementIterator("property");
		if (iterProperty.hasNext()) {
			Element element = (Element) iterProperty.next();
			this.reportTopic.setId(element.attributeValue("id"));
			this.reportTopic.setCode(element.attributeValue("code"));
			this.reportTopic.setName(element.attributeValue("name"));
			this.reportTopic.setDatasource(element.attributeValue("datasource"));
			this.reportTopic.setState(element.attributeValue("state"));
			this.reportTopic.setDescription(element.attributeValue("description"));
			this.reportTopic.setDownToPageSize(element.attributeValue("downToPageSize"));
			try {
				// A failed database-type lookup is printed and swallowed, leaving dbtype unset
				// while the rest of the file is still parsed.
				String dbtype = ReportDataSourceManager.getDataSourceInstance().getDatabaseType(this.reportTopic.getDatasource());
				this.reportTopic.setDbtype(dbtype);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析数据表
	 * 
	 * @param root
	 */
	private void parseTable(Element root) throws Exception {
		// Always stores a list, empty when there is no tables element; only the first tables
		// element is read.
		List<MetadataTable> listMetadataTable = new ArrayList<MetadataTable>();

		Iterator iterTables = root.elementIterator("tables");
		if (iterTables.hasNext()) {
			Element eleTables = (Element) iterTables.next();
			Iterator iterTable = eleTables.elementIterator("table");
			while (iterTable.hasNext()) {
				Element eleTable = (Element) iterTable.next();
				MetadataTable table = new MetadataTable();
				// The table comes from MetadataContext by its file name; the attributes set below
				// are applied to a copy, so the shared entry keeps all its columns.
				table = MetadataChangeManager.getTable(eleTable.attributeValue("code")).clone();
				table.setTableXmlName(eleTable.attributeValue("code"));
				table.setId(eleTable.attributeValue("id"));
				table.setIsshow(eleTable.attributeValue("isshow"));

				// The table's columns are replaced by only those listed in the XML, in document
				// order, so unlisted columns are absent from the topic.
				Iterator iterColumn = eleTable.elementIterator("column");
				List<MetadataTableColumn> listTableColumn = new ArrayList<MetadataTableColumn>();
				while (iterColumn.hasNext()) {
					Element eleColumn = (Element) iterColumn.next();
					MetadataTableColumn column = new MetadataTableColumn();
					// Each column is looked up by the table's schema, the table's code and the
					// column code; if that lookup returns null, the clone call throws, and parse
					// rethrows the failure as a RuntimeException.
					column = MetadataContext.getColumn(table.getSchema(), table.getCode(), eleColumn.attributeValue("code")).clone();
					column.setId((eleColumn.attributeValue("id")));
					column.setIsShow((eleColumn.attributeValue("isshow")));
					// Absent isselect and isorderby flags become "" instead of null, matching the
					// downToColumn handling in dimensions.
					if (Tool.isNull(eleColumn.attributeValue("isselect"))) {
						column.setIsSelect("");
					} else {
						column.setIsSelect(eleColumn.attributeValue("isselect"));
					}

					if (Tool.isNull(eleColumn.attributeValue("isorderby"))) {
						column.setIsOrderby("");
					} else {
						column.setIsOrderby(eleColumn.attributeValue("isorderby"));
					}

					listTableColumn.add(column);
				}
				table.setListTableColumn(listTableColumn);

				listMetadataTable.add(table);
			}
		}
		this.reportTopic.setListMetadataTable(listMetadataTable);
	}

	/**
	 * 解析数据表关联
	 * 
	 * @param root
	 */
	private void parseRelation(Element root) {
		// Copies relation attributes as plain strings without checking them against the loaded
		// tables; only the first relations element is read, and an empty list is stored when none
		// exists.
		List<MetadataTableRelation> listMetadataTableRelation = new ArrayList<MetadataTableRelation>();
		Iterator iterRelations = root.elementIterator("relations");
		if (iterRelations.hasNext()) {
			Element eleRelations = (Element) iterRelations.next();
			Iterator iterRelation = eleRelations.elementIterator("relation");
			while (iterRelation.hasNext()) {
				Element eleRelation = (Element) iterRelation.next();
				MetadataTableRelation relation = new MetadataTableRelation();
				relation.setId(eleRelation.attributeValue("id"));
				relation.setLeftTable(eleRelation.attributeValue("lefttable"));
				relation.setLeftColumn(eleRelation.attributeValue("leftcolumn"));
				relation.setRightTable(eleRelation.attributeValue("righttable"));
				relation.setRightColumn(eleRelation.attributeValue("rightcolumn"));
				relation.setRelationType(eleRelation.attributeValue("relationtype"));
				listMetadataTableRelation.add(relation);
			}
		}
		this.reportTopic.setListTableRelation(listMetadataTableRelation);
	}

	/**
	 * 解析过滤条件
	 * 
	 * @param root
	 */
	private void parseCondition(Element root) {
		// Conditions follow the same pattern: only the first conditions element, raw string
		// attributes, and an empty list when there are none.
		List<TopicCondition> listTopicCondition = new ArrayList<TopicCondition>();
		Iterator iterConditions = root.elementIterator("conditions");
		if (iterConditions.hasNext()) {
			Element eleConditions = (Element) iterConditions.next();
			Iterator iterCondition = eleConditions.elementIterator("condition");
			while (iterCondition.hasNext()) {
				Element eleCondition = (Element) iterCondition.next();
				TopicCondition condition = new TopicCondition();
				condition.setId(eleCondition.attributeValue("id"));
				condition.setTable(eleCondition.attributeValue("table"));
				condition.setColumn(eleCondition.attributeValue("column"));
				condition.setOperator(eleCondition.attributeValue("operator"));
				condition.setValue(eleCondition.attributeValue("value"));
				listTopicCondition.add(condition);
			}
		}
		this.reportTopic.setListTopicCondition(listTopicCondition);
	}

	public String getXmlname() {
		return xmlname;
	}

	/**
	 * Changing the name afterwards does not re-read the file or update the topic's xml name.
	 */
	public void setXmlname(String xmlname) {
		this.xmlname = xmlname;
	}

	public ReportTopic getReportTopic() {
		return reportTopic;
	}

	/**
	 * Replaces the parsed topic outright; this object never re-reads or re-parses after a
	 * replacement.
	 */
	public void setReportTopic(ReportTopic reportTopic) {
		this.reportTopic = reportTopic;
	}
}
