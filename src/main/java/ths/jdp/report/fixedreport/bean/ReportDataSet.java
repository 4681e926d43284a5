/*
 * Holds a data set definition: a name, a data type, how it is defined, a main title, and its
 * parameter list.
 */
package ths.jdp.report.fixedreport.bean;

import java.util.ArrayList;
import java.util.List;

public class ReportDataSet {

	private String datasetname;
	private String datatype;
	private String datasource; //定义方式
	private String maintitle;
	/**
	 * Starts as an empty list, so the getter returns null only after the setter is given null. The
	 * setter stores the list it receives without copying it.
	 */
	private List<ReportDataSetlParam> reportDataSetlParams = new ArrayList<>();

	public String getDatasetname() {
		return datasetname;
	}

	public void setDatasetname(String datasetname) {
		this.datasetname = datasetname;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getMaintitle() {
		return maintitle;
	}

	public void setMaintitle(String maintitle) {
		this.maintitle = maintitle;
	}

	public List<ReportDataSetlParam> getReportDataSetlParams() {
		return reportDataSetlParams;
	}

	public void setReportDataSetlParams(List<ReportDataSetlParam> reportDataSetlParams) {
		this.reportDataSetlParams = reportDataSetlParams;
	}

}
