/*
 * Holds a metadata table: its identity, schema, data source, state and display flag, together with
 * its columns and its relations to other tables. clone gives a shallow copy whose two lists are
 * the same objects as the original's.
 */
package ths.jdp.report.table.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 元数据表<br>
 * 类名:MetadataTable.java<br>
 */
public class MetadataTable implements Cloneable {

	private String id;
	private String code;
	private String name;
	private String schema;
	private String datasource;
	private String state;
	private String description;
	private String isshow;
	private String tableXmlName;
	/**
	 * Both lists start empty, so columns and relations can be added through the getters without a
	 * null check. The getters return the lists themselves.
	 */
	private List<MetadataTableColumn> listTableColumn = new ArrayList<MetadataTableColumn>();
	private List<MetadataTableRelation> listTableRelation = new ArrayList<MetadataTableRelation>();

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

	public String getIsshow() {
		return isshow;
	}

	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}

	public String getTableXmlName() {
		return tableXmlName;
	}

	public void setTableXmlName(String tableXmlName) {
		this.tableXmlName = tableXmlName;
	}

	public List<MetadataTableColumn> getListTableColumn() {
		return listTableColumn;
	}

	public void setListTableColumn(List<MetadataTableColumn> listTableColumn) {
		this.listTableColumn = listTableColumn;
	}

	public List<MetadataTableRelation> getListTableRelation() {
		return listTableRelation;
	}

	public void setListTableRelation(List<MetadataTableRelation> listTableRelation) {
		this.listTableRelation = listTableRelation;
	}

	/**
	 * 浅拷贝：主题按自己的字段换掉拷贝的字段列表，共用的表对象不变
	 */
	@Override
	public MetadataTable clone() {
		try {
			// super.clone copies the field references, so the copy and the original share both
			// lists. Example: after copy = t.clone(), copy.getListTableColumn().add(c) also
			// changes t, unless setListTableColumn was first given a new list on the copy.
			return (MetadataTable) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, because the class implements Cloneable. The checked exception is
			// only wrapped so that clone needs no throws clause.
			throw new IllegalStateException(e);
		}
	}

}
