/*
 * Builds a ReportTopic for one topic code by merging topic info fetched through MetaApi with an
 * XML model file stored under Path.REPORTTOPIC_PATH. The two-argument constructor runs the whole
 * parse at once, and the result is read afterwards through getReportTopic. parse fetches the info
 * map first and, only if the XML file exists, runs the property, table, relation, condition and
 * dimension steps in that order. The table step fills tableMap, which the condition and dimension
 * steps pass to MetaTopicUtil to resolve each column's table, so it must run before them. The
 * property step sets topicFrom, which is later copied into every dimension node.
 */
package ths.jdp.report.topic.service;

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
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.datasource.service.XmlSourceManager;
import ths.jdp.report.meta.util.MetaTopicUtil;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.bean.MetadataTableRelation;
import ths.jdp.report.topic.bean.ReportTopic;
import ths.jdp.report.topic.bean.TopicCondition;
import ths.jdp.util.Tool;

/**
 * 对meta主题建模进行解析
 *
 */
public class MetaTopicParse extends XmlSourceManager {
    /**
     * Holds the bare model name until parse replaces it with the full file path, so getXmlname
     * returns the path after construction.
     */
    private String xmlname;
    private String topicCode;
    
    /**
     * Created eagerly, so a caller always gets an object, even when no XML file exists and only
     * the xml name has been set.
     */
    private ReportTopic reportTopic = new ReportTopic();

    private String url = null;
    
    /**
     * Replaced by the map MetaApi returns; the keys read are columnSrc, dialect,
     * topicDownToPageSize, tables, columns and relations.
     */
    private Map<String, Object> topicInfo =new HashMap<String, Object>();
	
    /**
     * Maps a table's instanceId, as a string, to its raw map; it is filled only when columnSrc is
     * "table", and a repeated instanceId keeps the later table.
     */
    private Map<String, Map<String, Object>> tableMap =  new HashMap<String, Map<String, Object>>();
    
    /**
     * Leaves url null and parses nothing, so the topic stays empty unless it is set through
     * setReportTopic.
     */
    public MetaTopicParse() throws Exception{
    	
    }

  
	/**
	 * Because parsing happens inside the constructor, any parse failure reaches the caller as a
	 * RuntimeException thrown from new.
	 */
	public MetaTopicParse(String topicCode, String xmlname) throws Exception {
        super();
        this.xmlname = xmlname;
        this.topicCode = topicCode;
        reportTopic.setTopicXmlName(xmlname);
        url = PropertyConfigure.getProperty("jdp.meta.api.context").toString();
        parse();
    }

    /**
     * 一次新建只解析一个topic相关的内容
     * 
     */
    private void parse() {
    	MetaApi metaApi = MetaApi.getInstance();
    	// The topic info is fetched before the file check, so the API is queried even when no XML
    	// model exists.
    	topicInfo = metaApi.getTopicInfo(url, topicCode);
    	
    	// For the name "sales", the result is REPORTTOPIC_PATH, then the platform separator, then
    	// "sales.xml".
    	this.xmlname = Path.REPORTTOPIC_PATH + File.separator + xmlname+".xml";
        File xmlfile = new File(xmlname);
        // With no file, the lists on the topic stay null and only the xml name is set.
        if (xmlfile.exists()) {
            SAXReader reader = new SAXReader();

            try {
                Document document = reader.read(new File(xmlname));
                Element root = document.getRootElement();
                //解析property
                parseProperty(root);
                //解析表
                parseTable();
                //解析表关系
                parseRelation();
                //解析表条件
                parseCondition();
                //解析维度
                parseDimensions(root);
            } catch (Exception e) {
                // Errors are printed and passed on to the caller, so a half-filled report topic is
                // never returned as if parsing had succeeded.
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }
    /**
     * 解析property
     * @param root	
     */
    private void parseProperty(Element root){
    	// Only the first property element is read; without one, id, code, topicFrom, columnSrc,
    	// dbtype and the page size all stay null.
    	Iterator iterProperty = root.elementIterator("property");
        if (iterProperty.hasNext()) {
            Element element = (Element) iterProperty.next();
            reportTopic.setId(element.attributeValue("id"));
            reportTopic.setCode(element.attributeValue("code"));
            reportTopic.setName(element.attributeValue("name"));
            reportTopic.setState(element.attributeValue("state"));
            reportTopic.setDescription(element.attributeValue("description"));
            
            reportTopic.setTopicFrom("meta");
            // String.valueOf turns a missing key into the text "null", not a null reference.
            reportTopic.setColumnSrc(String.valueOf(topicInfo.get("columnSrc")));
            reportTopic.setDbtype(String.valueOf(topicInfo.get("dialect")));

            String downToPageSize = String.valueOf(topicInfo.get("topicDownToPageSize"));
            if(Tool.isNull(downToPageSize)){
            	downToPageSize = "200";
            }
            reportTopic.setDownToPageSize(downToPageSize);
        }
    }

    /**
     * 解析表列信息，生成维度
     * @param root
     */
    @SuppressWarnings("unchecked")
	private void parseDimensions(Element root){        
        // Produces, for example, for three columns with data types 1, 2 and 1: the dimension root,
        // column one, column three, the numeric root, then column two.
        List<Map<String, Object>> listDimensions =new ArrayList<Map<String, Object>>();
        // When there is no info or no columns, the method returns without setting the list, so the
        // topic's dimensions stay null.
        if(topicInfo != null && topicInfo.get("columns") != null){
        	List<Map<String, Object>> columnList = (List<Map<String, Object>>) topicInfo.get("columns");
        	String columnSrc = String.valueOf(topicInfo.get("columnSrc"));

        	// The dimension root node is added whenever any column exists, even if no column has
        	// data type "1".
        	if(columnList.size() > 0 ){
        		Element dimension = root.element("dimension");	
                Map<String, Object> dimensionMap = new HashMap<String, Object>();
                dimensionMap.put("id", dimension.attributeValue("id"));           			//父id
                dimensionMap.put("pId", "0");
                dimensionMap.put("name", dimension.attributeValue("name"));	  	//父名称
                dimensionMap.put("iconSkin", dimension.attributeValue("iconSkin"));
                dimensionMap.put("open", dimension.attributeValue("open"));
                dimensionMap.put("isParent", dimension.attributeValue("isParent"));
                dimensionMap.put("code", "0");
                listDimensions.add(dimensionMap);
        		Tool.list2Map("topicColumnId", columnList);
            	for (Map<String, Object> column : columnList) {
            		String topicColumnDataType = String.valueOf(column.get("topicColumnDataType"));
            		// Only columns of data type "1" go under the dimension root; any other type is
            		// skipped in this pass.
            		if("1".equals(topicColumnDataType)){
            			Map<String, Object> tempMap = new HashMap<String, Object>();
	                    tempMap.put("id", MetaTopicUtil.getColumnId(columnSrc, column));
	                    tempMap.put("code", MetaTopicUtil.getColumnCode(columnSrc, column));
	                    tempMap.put("name", String.valueOf(column.get("quotaColumnName")));
	                    tempMap.put("tableCode", MetaTopicUtil.getColumnTableCode(columnSrc, column, tableMap));
	                    tempMap.put("pId", dimensionMap.get("id"));    
	                    tempMap.put("iconSkin", "icon1");
	                    tempMap.put("dataType", MetaTopicUtil.getColumnDataType(columnSrc, column));
	                    tempMap.put("topicFrom", reportTopic.getTopicFrom());

	                    //可下钻  downToColumn = columnId  sortdirect = ASC
                        String downToColumnId = String.valueOf(column.get("downToColumnId"));
                        if(!Tool.isNull(downToColumnId)){
                        	tempMap.put("sortdirect", "asc");
                        	tempMap.put("downToColumn", downToColumnId);
                        }
                        
                        tempMap.put("dateType", MetaTopicUtil.transferDateType(String.valueOf(column.get("queryColumnDateType"))));
                        // The control type is lowercased here, so "HIDDEN" becomes "hidden"; a
                        // missing value becomes "null".
                        tempMap.put("inputType", String.valueOf(column.get("queryColumnControlType")).toLowerCase());
                        listDimensions.add(tempMap);
            		}
				}
        	}
        	
        	// A second pass over the same columns builds the numeric branch; its root, too, is
        	// added even when no column has data type "2".
        	if(columnList.size() > 0 ){
        		Element dimension = root.element("numeric");	
                Map<String, Object> dimensionMap = new HashMap<String, Object>();
                dimensionMap.put("id", dimension.attributeValue("id"));           			//父id
                dimensionMap.put("pId", "0");
                dimensionMap.put("name", dimension.attributeValue("name"));	  	//父名称
                dimensionMap.put("iconSkin", dimension.attributeValue("iconSkin"));
                dimensionMap.put("open", dimension.attributeValue("open"));
                dimensionMap.put("isParent", dimension.attributeValue("isParent"));
                dimensionMap.put("code", "0");
                listDimensions.add(dimensionMap);
            	for (Map<String, Object> column : columnList) {
            		String topicColumnDataType = String.valueOf(column.get("topicColumnDataType"));
            		if("2".equals(topicColumnDataType)){
            			Map<String, Object> tempMap = new HashMap<String, Object>();
	                    tempMap.put("id", MetaTopicUtil.getColumnId(columnSrc, column));
	                    tempMap.put("code", MetaTopicUtil.getColumnCode(columnSrc, column));
	                    tempMap.put("name", String.valueOf(column.get("quotaColumnName")));
	                    tempMap.put("tableCode", MetaTopicUtil.getColumnTableCode(columnSrc, column, tableMap));
	                    tempMap.put("pId", dimensionMap.get("id"));    
	                    tempMap.put("iconSkin", "icon1");
	                    tempMap.put("dataType", MetaTopicUtil.getColumnDataType(columnSrc, column));
	                    tempMap.put("topicFrom", reportTopic.getTopicFrom());
	                    
	                    // The precision key is added only for columns where Tool.isNull does not
	                    // flag the value.
	                    if(!Tool.isNull(String.valueOf(column.get("queryColumnPrecision")))){
	                    	tempMap.put("precision", String.valueOf(column.get("queryColumnPrecision")));
	                    }
	                    listDimensions.add(tempMap);
            		}
				}
        	}
        	
        	reportTopic.setListdimensions(listDimensions);

        }else{
        	return;
        }
    }

    /**
     * 解析表，生成表
     */
    @SuppressWarnings("unchecked")
	private void parseTable(){
        // Without the tables key, nothing is set and tableMap stays empty, so later table-code
        // lookups get no entries.
        if(topicInfo != null && topicInfo.get("tables") != null){
        	List<MetadataTable> listMetadataTable = new ArrayList<MetadataTable>();
        	String columnSrc = String.valueOf(topicInfo.get("columnSrc"));
        	if("table".equals(columnSrc)){
            	List<Map<String, Object>> tableList = (List<Map<String, Object>>) topicInfo.get("tables");
            	if(tableList.size() > 0 ){
            		for (Map<String, Object> table : tableList) {
            			tableMap.put(String.valueOf(table.get("instanceId")), table);
					}
            	}
        	}
        	
            // The list set here is always the new, empty one; the tables only reach tableMap.
            reportTopic.setListMetadataTable(listMetadataTable);
        }else{
        	return;
        }
    }

    /**
     * 解析表之间的关系，生成表关系
     */
    
    @SuppressWarnings("unchecked")
	private void parseRelation(){
    	// Unlike the other steps, this one always sets a list, empty when columnSrc is not "table"
    	// or there are no relations.
    	String columnSrc = String.valueOf(topicInfo.get("columnSrc"));
        List<MetadataTableRelation> listMetadataTableRelation = new ArrayList<MetadataTableRelation>();
    	if("table".equals(columnSrc)){
            List<Map<String, Object>> relations = (List<Map<String, Object>>) topicInfo.get("relations");
            if(relations != null && relations.size() > 0){
            	for (Map<String, Object> relation : relations) {
            		MetadataTableRelation metdataTableRelation = new MetadataTableRelation();
            		metdataTableRelation.setId(String.valueOf(relation.get("topicRelationId")));
            		// Qualified as schema.code; schema "dw" and code "orders" give "dw.orders".
            		metdataTableRelation.setLeftTable(String.valueOf(relation.get("leftTableSchema"))+"."+String.valueOf(relation.get("leftTableInstanceCode")));
            		metdataTableRelation.setLeftColumn(String.valueOf(relation.get("leftColumnInstanceCode")));
            		metdataTableRelation.setRightTable(String.valueOf(relation.get("rightTableSchema"))+"."+String.valueOf(relation.get("rightTableInstanceCode")));
            		metdataTableRelation.setRightColumn(String.valueOf(relation.get("rightColumnInstanceCode")));
            		metdataTableRelation.setRelationType(String.valueOf(relation.get("topicRelationJoinType")));
            		listMetadataTableRelation.add(metdataTableRelation);
				}
            	
            }
    	}
        reportTopic.setListTableRelation(listMetadataTableRelation);
    }

    /**
     * 解析表条件内容，生成表条件

     *
     */
    @SuppressWarnings("unchecked")
    private void parseCondition(){
        List<TopicCondition> listTopicCondition = new ArrayList<TopicCondition>();
        // When there are no columns, the topic's condition list stays null rather than empty.
        if(topicInfo != null && topicInfo.get("columns") != null){
        	List<Map<String, Object>> columnList = (List<Map<String, Object>>) topicInfo.get("columns");
        	String columnSrc = String.valueOf(topicInfo.get("columnSrc"));
        	for (Map<String, Object> column : columnList) {
        		// Takes only columns of type "1" whose control type is exactly "HIDDEN", in upper
        		// case; each becomes a fixed filter built from its default value.
        		if("1".equals(String.valueOf(column.get("topicColumnType"))) && "HIDDEN".equals(String.valueOf(column.get("queryColumnControlType")))){
                    TopicCondition condition = new TopicCondition();
                    condition.setId(String.valueOf(column.get("topicColumnId")));
                    condition.setTable(MetaTopicUtil.getColumnTableCode(columnSrc, column, tableMap));
                    condition.setColumn(MetaTopicUtil.getColumnCode(columnSrc, column));
                    // The stored contrast mode is turned into an operator by
                    // MetaTopicUtil.transferContrastMode.
                    condition.setOperator(MetaTopicUtil.transferContrastMode(String.valueOf(column.get("queryColumnContrastMode"))));
                    condition.setValue(String.valueOf(column.get("queryColumnDefaultValue")));
                    listTopicCondition.add(condition);
        		}
			}
        	reportTopic.setListTopicCondition(listTopicCondition);
        }
    }

    public String getXmlname() {
        return xmlname;
    }

    /**
     * Parsing has already run in the constructor, so a new name here does not re-parse anything.
     */
    public void setXmlname(String xmlname) {
        this.xmlname = xmlname;
    }

    public ReportTopic getReportTopic() {
        return reportTopic;
    }

    public void setReportTopic(ReportTopic reportTopic) {
        this.reportTopic = reportTopic;
    }

}
