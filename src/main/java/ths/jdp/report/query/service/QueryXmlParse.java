/*
 * Loads a saved report query definition from an XML file under Path.REPORTQUERY_PATH into a
 * ReportQuery, reading it with dom4j. The named constructor resolves the file and confirms it lies
 * inside that directory. It then reads the property element, followed by the showcolumns,
 * groupcolumns and querycolumns sections. The property step must come first: when its topicFrom
 * matches the META topic source, it fetches topic information through MetaApi and indexes its
 * columns into topicInfo and columnMap, and getColumn switches on whether topicInfo is set. Each
 * column section fills both a list of MetadataTableColumn and a single-quoted, JSON-like string on
 * the ReportQuery.
 */
package ths.jdp.report.query.service;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import ths.jdp.api.MetaApi;
import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.datasource.service.XmlSourceManager;
import ths.jdp.report.meta.enums.TopicFromEnum;
import ths.jdp.report.meta.util.MetaTopicUtil;
import ths.jdp.report.query.bean.ReportQuery;
import ths.jdp.report.table.bean.MetadataContext;
import ths.jdp.report.table.bean.MetadataTableColumn;

public class QueryXmlParse extends XmlSourceManager {
	/**
	 * Holds the bare name given to the constructor until parse replaces it with the full file
	 * path, so after construction getXmlname returns something like REPORTQUERY_PATH/sales.xml
	 * rather than sales.
	 */
	private String xmlname;
	/**
	 * Created eagerly, so even when the file is missing or unreadable, callers get a ReportQuery
	 * that carries at least the query XML name.
	 */
	private ReportQuery reportQuery = new ReportQuery();
    /**
     * Topic description from MetaApi; it stays null unless the property element names the META
     * topic source, and that null decides which lookup getColumn uses.
     */
    private Map<String, Object> topicInfo;
    /**
     * Topic columns keyed by table.code, as built in getColumnMap; only filled together with
     * topicInfo.
     */
    private Map<String, Map<String, Object>> columnMap;

	/**
	 * Builds a parser without reading any file, so reportQuery stays empty until it is set from
	 * outside.
	 */
	public QueryXmlParse() throws Exception {
		super();
	}

	public QueryXmlParse(String xmlname) throws Exception {
		this.xmlname = xmlname;
		// The bare name is recorded on the result before parse turns xmlname into a path.
		reportQuery.setQueryXmlName(xmlname);
		this.parse();
	}

	private void parse() {
		// For xmlname sales, this becomes REPORTQUERY_PATH plus the separator plus sales.xml.
		xmlname = Path.REPORTQUERY_PATH + File.separator + xmlname + ".xml";
		File xmlfile = new File(xmlname);
		// A missing file, or a name that resolves outside the query directory such as ../other, is
		// skipped without notice, leaving reportQuery with only its XML name.
		if (xmlfile.exists() && isInside(new File(Path.REPORTQUERY_PATH), xmlfile)) {
			SAXReader reader = new SAXReader();
			try {
				Document document = reader.read(new File(xmlname));
				Element root = document.getRootElement();
				// Property parsing must precede the column sections because it sets topicInfo and
				// columnMap, which getColumn reads.
				this.parseProperty(root);
				this.parseShowcolumns(root);
				this.parseGroupcolumns(root);
				this.parseQuerycolumns(root);
			} catch (Exception e) {
				// Any read or parse failure is only printed; sections parsed before the failure
				// stay on reportQuery.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
	 * test. The separator is appended so that a base of /data/query does not accept
	 * /data/query2/a.xml. If either path cannot be canonicalised, the file counts as outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (java.io.IOException e) {
			return false;
		}
	}

	private void parseProperty(Element root) {
		@SuppressWarnings("unchecked")
		Iterator<Element> iterProperty = root.elementIterator("property");
		Element element;
		// Only the first property element is read; any further ones are ignored.
		if (iterProperty.hasNext()) {
			element = (Element) iterProperty.next();
			this.reportQuery.setId(element.attributeValue("id"));
			this.reportQuery.setCode(element.attributeValue("code"));
			this.reportQuery.setName(element.attributeValue("name"));
			this.reportQuery.setReportXmlName(element
					.attributeValue("reportxmlname"));
			this.reportQuery.setTempXmlName(element
					.attributeValue("tempxmlname"));
			this.reportQuery.setDatasource(element
					.attributeValue("datasource"));
			this.reportQuery.setState(element.attributeValue("state"));
			this.reportQuery
					.setDescription(element.attributeValue("description"));
			this.reportQuery.setTopic(element.attributeValue("topic"));
			this.reportQuery.setCreateUser(
					element.attributeValue("createUser"));
			// Boolean.parseBoolean yields false for a missing isAuth attribute and true only for
			// the text true in any letter case.
			this.reportQuery.setAuth(
					Boolean.parseBoolean(element.attributeValue("isAuth")));
			this.reportQuery.setAuthUsers(
					element.attributeValue("authUsers"));
			this.reportQuery.setTopicFrom(
					element.attributeValue("topicFrom"));
			// Only META-sourced queries load topic metadata; for any other topicFrom, topicInfo
			// stays null and columns come from MetadataContext.
			if (TopicFromEnum.META.getCode()
					.equals(this.reportQuery.getTopicFrom())) {
	            // Base address of the metadata service, read from the jdp.meta.api.context
	            // configuration property.
	            String url = PropertyConfigure
	            		.getProperty("jdp.meta.api.context").toString();
	            this.topicInfo = MetaApi.getInstance().getTopicInfo(
	            		url, this.reportQuery.getTopic());
	            // Must run after topicInfo is assigned, since getColumnMap reads its columns and
	            // columnSrc entries.
	            this.columnMap = getColumnMap();
			}
		}
	}

	/**
	 * 展示信息
	 * 
	 * @param root
	 */
	@SuppressWarnings("unchecked")
	private void parseShowcolumns(Element root) {
		// The list is assigned even when no showcolumns element exists, so the ReportQuery then
		// holds an empty list.
		List<MetadataTableColumn> showColumnsList =
				new ArrayList<MetadataTableColumn>();
		Iterator<Element> iters = root.elementIterator("showcolumns");
		Element eles;
		// Only the first showcolumns element is used.
		if (iters.hasNext()) {
			eles = (Element) iters.next();
			Iterator<Element> iter = eles.elementIterator("column");
			// Running row id written as trid, starting at 0 and increasing once per column in
			// document order.
			int i = 0;
			while (iter.hasNext()) {
				Element ele = (Element) iter.next();
				MetadataTableColumn column = getColumn(
						ele.attributeValue("table"), ele.attributeValue("code"));
				// The table attribute replaces whatever table the looked-up column carried.
				column.setTable(ele.attributeValue("table"));
				// Missing attributes fall back to defaults: precision 0, format default, comma
				// false and an empty sort direction. Cumulativefunction has no default, so a
				// missing one is written as null in the string below.
				column.setPrecision(Tool.isNull(ele.attributeValue("precision"))
						? "0" : ele.attributeValue("precision"));
				column.setFormat(Tool.isNull(ele.attributeValue("format"))
						? "default" : ele.attributeValue("format"));
				column.setComma(Tool.isNull(ele.attributeValue("comma"))
						? "false" : ele.attributeValue("comma"));
				column.setSortdirect(Tool.isNull(ele.attributeValue("sortdirect"))
						? "" : ele.attributeValue("sortdirect"));
				column.setCumulativeFunction(ele.attributeValue("cumulativefunction"));
				showColumnsList.add(column);

				// Entries are joined with commas and no enclosing brackets, so two columns give
				// {'trid':'0',...},{'trid':'1',...}. The tablename value is always written empty.
				if(Tool.isNull(this.reportQuery.getShowColumns())) {
					this.reportQuery.setShowColumns( 
							"{'trid':'" + i++ + 
							"','tablecode':'" + column.getTable() + 
							"','tablename':'" +
							"','columncode':'" + column.getCode() + 
							"','columnname':'" + column.getDisplayName() +
							"','cumulativefunction':'" + column.getCumulativeFunction() + 
							"','sortdirect':'" + column.getSortdirect() +
							"','precision':'" + column.getPrecision() + 
							"','comma':'" + column.getComma() + 
							"','format':'" + column.getFormat() +
							"','dictionary':'" + column.getDictionary() + 
							"','downToColumn':'" + column.getDownToColumn() + "'}");
				} else {
					this.reportQuery.setShowColumns(
							reportQuery.getShowColumns() +
							",{'trid':'" + i++ + 
							"','tablecode':'" + column.getTable() + 
							"','tablename':'','columncode':'" + column.getCode() + 
							"','columnname':'" + column.getDisplayName() + 
							"','cumulativefunction':'" + column.getCumulativeFunction() + 
							"','sortdirect':'" + column.getSortdirect() + 
							"','precision':'" + column.getPrecision() + 
							"','comma':'" + column.getComma() + 
							"','format':'" + column.getFormat() + 
							"','dictionary':'" + column.getDictionary() + 
							"','downToColumn':'" + column.getDownToColumn() + "'}");
				}
			}
		}
		this.reportQuery.setShowColumnsList(showColumnsList);
	}

	/**
	 * 分组信息
	 * 
	 * @param root
	 */
	@SuppressWarnings("unchecked")
	private void parseGroupcolumns(Element root) {
		// Follows the show-column pattern: the list is always assigned, only the first
		// groupcolumns element is read, and trid counts from 0.
		List<MetadataTableColumn> groupColumnsList =
				new ArrayList<MetadataTableColumn>();
		Iterator<Element> iters = root.elementIterator("groupcolumns");
		Element eles;
		if (iters.hasNext()) {
			int i = 0;
			eles = (Element) iters.next();
			Iterator<Element> iter = eles.elementIterator("column");
			while (iter.hasNext()) {
				Element ele = (Element) iter.next();
				MetadataTableColumn column = getColumn(
						ele.attributeValue("table"), ele.attributeValue("code"));
				column.setTable(ele.attributeValue("table"));
				// An absent or empty backgColor attribute becomes an empty string, so the string
				// below never shows null for it.
				column.setBackgColor(!"".equals(ele.attributeValue("backgColor"))
						&& ele.attributeValue("backgColor") != null ?
						ele.attributeValue("backgColor") : "");
				groupColumnsList.add(column);
				// Uses the same comma-joined, single-quoted form as the show columns, but puts
				// tablecode first and adds only the background colour.
				if (Tool.isNull(this.reportQuery.getGroupColumns())) {
					this.reportQuery.setGroupColumns(
							"{'tablecode':'" + column.getTable() + 
							"','columncode':'" + column.getCode() + 
							"','columnname':'" + column.getDisplayName() + 
							"','trid':'" + i++ + 
							"','tablename':'" +
							"','backgColor':'" + column.getBackgColor() + "'" + "}");
				} else {
					this.reportQuery.setGroupColumns(
							reportQuery.getGroupColumns() +
							",{'tablecode':'" + column.getTable() +
							"','columncode':'" + column.getCode() +
							"','columnname':'" + column.getDisplayName() +
							"','trid':'" + i++ +
							"','tablename':'" +
							"','backgColor':'" + column.getBackgColor() + "'" + "}");
				}
			}
		}
		this.reportQuery.setGroupColumnsList(groupColumnsList);
	}

	/**
	 * 查询信息
	 * 
	 * @param root
	 */
	@SuppressWarnings("unchecked")
	private void parseQuerycolumns(Element root) {
		// Same pattern as the other sections, reading only the first querycolumns element.
		List<MetadataTableColumn> queryColumnsList =
				new ArrayList<MetadataTableColumn>();
		Iterator<Element> iters = root.elementIterator("querycolumns");
		Element eles;
		if (iters.hasNext()) {
			eles = (Element) iters.next();
			Iterator<Element> iter = eles.elementIterator("column");
			int i = 0;
			while (iter.hasNext()) {
				Element ele = (Element) iter.next();
				MetadataTableColumn column = getColumn(
						ele.attributeValue("table"), 
						ele.attributeValue("code"));
				column.setOperator(ele.attributeValue("operator"));
				column.setValue(ele.attributeValue("value"));
				column.setTable(ele.attributeValue("table"));
				column.setOperator(ele.attributeValue("operator"));
				column.setOperatorText(ele.attributeValue("operatortext"));
				// Queryvalue and querytext default to empty strings, while operator, operatortext
				// and value stay null when absent.
				column.setQueryValue(ele.attributeValue("queryvalue") == null ? "" 
						: ele.attributeValue("queryvalue"));
				column.setQueryText(ele.attributeValue("querytext") == null ? "" 
						: ele.attributeValue("querytext"));
				// The column element's own text content is stored as the relation value.
				column.setRelationValue(ele.getText() == null ? ""
						: ele.getText());
				queryColumnsList.add(column);

				// Inputtype, dictionary and datetype are not read from the XML; they come from the
				// metadata column returned by getColumn.
				if (Tool.isNull(this.reportQuery.getQueryColumns())) {
					this.reportQuery.setQueryColumns(
							"{'trid':'" + i++ + 
							"','tablename':'" + 
							"','tablecode':'" + column.getTable() + 
							"','columncode':'" + column.getCode() + 
							"','columnname':'" + column.getDisplayName() +
							"','operator':'" + column.getOperator() + 
							"','operatortext':'" + column.getOperatorText() +
							"','inputtype':'" + column.getInputType() + 
							"','queryvalue':'" + column.getQueryValue() +
							"','querytext':'" + column.getQueryText() + 
							"','dictionary':'" + column.getDictionary() +
							"','datetype':'" + column.getDateType() + 
							"','relationValue':'" + column.getRelationValue() + "'}");
				} else {
					this.reportQuery.setQueryColumns(reportQuery.getQueryColumns() +
							",{'trid':'" + i++ + 
							"','tablename':'" +	
							"','tablecode':'" + column.getTable() + 
							"','columncode':'" + column.getCode() +
							"','columnname':'" + column.getDisplayName() +
							"','operator':'" + column.getOperator() + 
							"','operatortext':'" + column.getOperatorText() + 
							"','inputtype':'" + column.getInputType() + 
							"','queryvalue':'" + column.getQueryValue() + 
							"','querytext':'" + column.getQueryText() + 
							"','dictionary':'" + column.getDictionary() +
							"','datetype':'" + column.getDateType() + 
							"','relationValue':'" + column.getRelationValue() + "'}");
				}
			}
		}
		this.reportQuery.setQueryColumnsList(queryColumnsList);
	}
	
	 /**
     * 将column放到Map里面，key为table.code
     *
     * @return
     */
    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> getColumnMap() {
        // Rebuilds the index from scratch on each call and also stores it in the field.
        columnMap = new HashMap<String, Map<String, Object>>();
        List<Map<String, Object>> columnList = (List<Map<String, Object>>) topicInfo
                .get("columns");
        // A missing columnSrc becomes the text null, which matches neither branch below and leaves
        // the map empty.
        String columnSrc = String.valueOf(topicInfo.get("columnSrc"));
        for (Map<String, Object> columnInfo : columnList) {
            String tableSchema = MetaTopicUtil.getTableSchema(columnSrc, columnInfo);
            String tableCode = String.valueOf(columnInfo.get("tableInstanceCode"));
            String columnCode = MetaTopicUtil.getColumnCode(columnSrc, columnInfo);
            // Table columns are keyed schema.tableInstanceCode.columnCode, e.g. dw.t_sales.amount,
            // so the XML table attribute must be dw.t_sales for getColumn's table plus dot plus
            // code lookup to match. Dataset columns are all keyed under table1, e.g.
            // table1.amount.
            if("table".equals(columnSrc)) {
                columnMap.put(tableSchema + "." + tableCode + "." + columnCode, columnInfo);
            }else if("dataset".equals(columnSrc)) {
            	columnMap.put("table1." + columnCode, columnInfo);
            }
        }
        return columnMap;
    }

	/**
     * 获取column信息，无主题信息时从MetadataContext获取，否则从主题列信息转换
     *
     * @param table
     * @param code
     * @return
     */
    private MetadataTableColumn getColumn(String table, String code) {
        // Starting from a blank column means a code unknown to MetadataContext still yields an
        // object whose fields the parsers then fill from the XML.
        MetadataTableColumn column = new MetadataTableColumn();
        if(topicInfo == null) {
            MetadataTableColumn tempColumn =  MetadataContext
                    .getColumn(table, code);
            if(tempColumn != null) {
                // The parsers' setters are applied to this clone, not to the instance returned by
                // MetadataContext.
                column = (MetadataTableColumn)tempColumn.clone();
            }
        }else{
            String columnSrc = String.valueOf(topicInfo.get("columnSrc"));
            // With topic metadata, the column is converted from the columnMap entry for
            // table.code; see getColumnMap for the key form.
            column = MetaTopicUtil.trans2MetadataTableColumn(
                    columnMap.get(table + "." + code), columnSrc);
        }
        return column;
    }

	/**
	 * @return the xmlname
	 */
	public String getXmlname() {
		return xmlname;
	}

	/**
	 * @param xmlname the xmlname to set
	 */
	public void setXmlname(String xmlname) {
		this.xmlname = xmlname;
	}

	/**
	 * @return the reportQuery
	 */
	public ReportQuery getReportQuery() {
		// Returns the same instance the parse steps filled.
		return reportQuery;
	}

	/**
	 * @param reportQuery the reportQuery to set
	 */
	public void setReportQuery(ReportQuery reportQuery) {
		this.reportQuery = reportQuery;
	}

}
