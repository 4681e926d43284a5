/*
 * A plain holder for one report topic, filled through its setters and read back through its
 * getters, with no logic of its own. It carries the topic's descriptive strings (identity, source,
 * database type, page size) and four lists for the tables, fixed conditions, table relations and
 * dimension tree nodes. It also holds a category map keyed by string. MetaTopicParse builds one of
 * these and fills it from a topic-info map and an XML model file.
 */
package ths.jdp.report.topic.bean;

import java.util.List;
import java.util.Map;

import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.bean.MetadataTableRelation;

public class ReportTopic{

	private String id;					//主题id
	private String code;				//主题code
	private String name;				//名字
	private String schema;				//主题库
	private String datasource;			//数据源
	private String state;				//状态
	private String description;			//描述
	private String topicXmlName;		//主题模型名称
	private String topicFrom;			//主题来源
	private String columnSrc;			//主题列来源
	private String dbtype;				//主题库类型
	/**
	 * Kept as text, not as a number; MetaTopicParse puts "200" here when the fetched value is
	 * flagged empty by Tool.isNull.
	 */
	private String downToPageSize;		//key(topicDownToPageSize)存储在 getTopicInfo返回数据Map中
	
	/**
	 * MetaTopicParse stores an empty list here and keeps the table data in its own map instead.
	 */
	private List<MetadataTable> listMetadataTable;//包含的表
	private List<TopicCondition> listTopicCondition;//条件 
	private List<MetadataTableRelation> listTableRelation;//表的关系
	/**
	 * Each entry is a node of a flat tree: root nodes have pId "0" and code "0", and child nodes
	 * point at their root through pId.
	 */
	private List<Map<String,Object>> listDimensions;//维度
	
	private Map<String, List<Map<String, String>>> categary;
	
	/**
	 * Writes the same field as setListdimensions below, so either name may be used.
	 */
	public void setListDimensions(List<Map<String, Object>> listDimensions) {
		this.listDimensions = listDimensions;
	}
	
	public Map<String, List<Map<String, String>>> getCategary() {
		return categary;
	}

	public void setCategary(Map<String, List<Map<String, String>>> categary) {
		this.categary = categary;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getTopicXmlName() {
		return topicXmlName;
	}
	public void setTopicXmlName(String topicXmlName) {
		this.topicXmlName = topicXmlName;
	}
	public List<MetadataTable> getListMetadataTable() {
		return listMetadataTable;
	}
	public void setListMetadataTable(List<MetadataTable> listMetadataTable) {
		this.listMetadataTable = listMetadataTable;
	}
	public List<MetadataTableRelation> getListTableRelation() {
		return listTableRelation;
	}
	public void setListTableRelation(List<MetadataTableRelation> listTableRelation) {
		this.listTableRelation = listTableRelation;
	}
	public List<TopicCondition> getListTopicCondition() {
		return listTopicCondition;
	}
	public void setListTopicCondition(List<TopicCondition> listTopicCondition) {
		this.listTopicCondition = listTopicCondition;
	}
	public List<Map<String,Object>> getListDimensions() {
		return listDimensions;
	}
	/**
	 * Differs from setListDimensions only in the case of one letter; both assign the same field,
	 * and MetaTopicParse calls this one.
	 */
	public void setListdimensions(List<Map<String,Object>> listDimensions) {
		this.listDimensions = listDimensions;
	}

	public String getTopicFrom() {
		return topicFrom;
	}

	public void setTopicFrom(String topicFrom) {
		this.topicFrom = topicFrom;
	}

	public String getColumnSrc() {
		return columnSrc;
	}

	public void setColumnSrc(String columnSrc) {
		this.columnSrc = columnSrc;
	}

	public String getDbtype() {
		return dbtype;
	}

	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}

	public String getDownToPageSize() {
		return downToPageSize;
	}

	public void setDownToPageSize(String downToPageSize) {
		this.downToPageSize = downToPageSize;
	}
	
}
