/*
 * Records a link between two tables as plain strings: a left table and column, a right table and
 * column, and a relation type. Tables are named, not referenced as objects.
 */
package ths.jdp.report.table.bean;

/**
 * 元数据表关联关系<br>
 * 类名:MetadataTableRelation.java<br>
 */
public class MetadataTableRelation {

	private String id;
	private String code;
	private String leftTable;
	private String leftColumn;
	private String rightTable;
	private String rightColumn;
	/**
	 * Stored exactly as given; this bean does not check the value against any fixed set.
	 */
	private String relationType;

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

	public String getLeftTable() {
		return leftTable;
	}

	public void setLeftTable(String leftTable) {
		this.leftTable = leftTable;
	}

	public String getLeftColumn() {
		return leftColumn;
	}

	public void setLeftColumn(String leftColumn) {
		this.leftColumn = leftColumn;
	}

	public String getRightTable() {
		return rightTable;
	}

	public void setRightTable(String rightTable) {
		this.rightTable = rightTable;
	}

	public String getRightColumn() {
		return rightColumn;
	}

	public void setRightColumn(String rightColumn) {
		this.rightColumn = rightColumn;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

}
