/*
 * Wraps the list of data columns; the list stays null until setColumns is called.
 */
package ths.jdp.report.fixedreport.bean;

import java.util.ArrayList;

/**
 * 列集合
 * */
public class ReportColumns {
	private ArrayList<ReportXmlDataCol> columns;

	public ArrayList<ReportXmlDataCol> getColumns() {
		return columns;
	}

	public void setColumns(ArrayList<ReportXmlDataCol> columns) {
		this.columns = columns;
	}
}
