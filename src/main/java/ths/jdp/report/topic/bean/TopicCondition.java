/*
 * Holds one filter condition of a topic as five plain strings: a table and column, an operator and
 * a value, plus an id. It only stores what its setters receive and checks none of it.
 */
package ths.jdp.report.topic.bean;

/**
 * 主题过滤条件<br>
 * 类名:TopicCondition.java<br>
 */
public class TopicCondition {

	private String id;
	private String table;
	private String column;
	private String operator;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
