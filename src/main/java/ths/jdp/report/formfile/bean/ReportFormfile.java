/*
 * Holds a fill-in form definition: its identity, data source, state, template, topic and two XML
 * names, plus its columns in formfileColumnList.
 */
package ths.jdp.report.formfile.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 填报表定义<br>
 * 类名:ReportFormfile.java<br>
 */
public class ReportFormfile {

	private String id;
	private String code;
	private String name;
	private String datasource;
	private String state;
	private String description;
	private String template;
	private String topic;
	private String reportxmlname;
	private String xmlname;
	/**
	 * Starts as an empty list so that columns can be added through getFormfileColumnList().add
	 * without a null check. The getter returns the list itself, not a copy, and a null passed to
	 * the setter would make later adds throw.
	 */
	private List<FormColumn> formfileColumnList = new ArrayList<FormColumn>();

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

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getReportxmlname() {
		return reportxmlname;
	}

	public void setReportxmlname(String reportxmlname) {
		this.reportxmlname = reportxmlname;
	}

	public String getXmlname() {
		return xmlname;
	}

	public void setXmlname(String xmlname) {
		this.xmlname = xmlname;
	}

	public List<FormColumn> getFormfileColumnList() {
		return formfileColumnList;
	}

	public void setFormfileColumnList(List<FormColumn> formfileColumnList) {
		this.formfileColumnList = formfileColumnList;
	}

}
