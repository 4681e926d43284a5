/*
 * Holds one parameter from a report XML parameter list: its id and name, how its value is
 * obtained, the SQL placeholder it replaces, a data source, its text content and an optional type.
 */
package ths.jdp.report.fixedreport.bean;

import java.io.Serializable;

/**
 * 报表XML中paramlist/param参数定义<br>
 * 类名:ReportXmlParam.java<br>
 */
public class ReportXmlParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Stored as the raw string from the XML; nothing in this bean checks it against the three
	 * listed values.
	 */
	private String format;//取值方式：request、custom、sql
	private String replace;//SQL中被替换的占位符，对应XML属性place
	private String datasource;
	private String content;//参数节点的文本内容
	/**
	 * Any other value, or null, is kept unchanged; this bean only stores it.
	 */
	private String type;//in表示in条件

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getReplace() {
		return replace;
	}

	public void setReplace(String replace) {
		this.replace = replace;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
