/*
 * Holds a form's id and its ordered list of rows, each a ReportFormTr, as intermediate data for a
 * report's set-form.
 */
package ths.jdp.report.form.bean;

import java.util.ArrayList;

/**
 * 报表set-form中间数据<br> 
 * 类名:ReportForm.java<br> 
 */
public class ReportForm {
	
	private String id;
	private ArrayList<ReportFormTr> trs;

	public ArrayList<ReportFormTr> getTrs() {
		return trs;
	}

	public void setTrs(ArrayList<ReportFormTr> trs) {
		this.trs = trs;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
