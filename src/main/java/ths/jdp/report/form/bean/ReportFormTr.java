/*
 * Holds one form row as an ordered list of ReportFormTd cells.
 */
package ths.jdp.report.form.bean;

import java.util.ArrayList;

/**
 * 报表set-form中TR的数据<br> 
 * 类名:ReportFormTr.java<br> 
 */
public class ReportFormTr {

	private ArrayList<ReportFormTd> tds;

	public ArrayList<ReportFormTd> getTds() {
		return tds;
	}

	public void setTds(ArrayList<ReportFormTd> tds) {
		this.tds = tds;
	}

}
