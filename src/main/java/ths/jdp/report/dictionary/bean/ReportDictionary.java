/*
 * Holds one data dictionary definition: identifying fields, a type marker, the data source, schema
 * and query used by the SQL kind, and an ordered map of item codes to names used by the item kind.
 */
package ths.jdp.report.dictionary.bean;

import java.util.LinkedHashMap;

/**
 * 数据字典<br>
 * 类名:ReportDictionary.java<br>
 */
public class ReportDictionary {

	private String id;
	private String code;
	private String name;
	private String state;
	private String type;//SQL或ITEM
	private String description;
	private String datasource;
	private String schema;
	private String sql;
	/**
	 * A LinkedHashMap returns items in the order they were put, so lists built from it keep the
	 * configured order. The field starts null. getItems returns the map itself, not a copy, so
	 * changes a caller makes show in this bean.
	 */
	private LinkedHashMap<String, String> items;//字典项，键为编码，值为名称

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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public LinkedHashMap<String, String> getItems() {
		return items;
	}

	public void setItems(LinkedHashMap<String, String> items) {
		this.items = items;
	}

}
