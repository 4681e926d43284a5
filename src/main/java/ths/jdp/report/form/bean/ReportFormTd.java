/*
 * Holds one cell of a form row: its column name, its value and its HTML cell kind; templates read
 * these through getters such as ${td.columnname}.
 */
package ths.jdp.report.form.bean;

/**
 * 报表set-form中TD的数据<br>
 * 类名:ReportFormTd.java<br>
 */
public class ReportFormTd {

	private String columnname;
	private String columnvalue;
	private String htmltype;//th或td

	public String getColumnname() {
		return columnname;
	}

	public void setColumnname(String columnname) {
		this.columnname = columnname;
	}

	public String getColumnvalue() {
		return columnvalue;
	}

	public void setColumnvalue(String columnvalue) {
		this.columnvalue = columnvalue;
	}

	public String getHtmltype() {
		return htmltype;
	}

	public void setHtmltype(String htmltype) {
		this.htmltype = htmltype;
	}

}
