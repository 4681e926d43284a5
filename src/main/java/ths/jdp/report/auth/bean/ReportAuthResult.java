/*
 * Value holder built by ReportAuthContext.getAuthResult: the report's xmlname, the comma-joined
 * columns the user may see, and merged query default values keyed by parameter name.
 */
package ths.jdp.report.auth.bean;

import java.util.Map;

public class ReportAuthResult {

	private String xmlname;
	private String cols;
	private Map<String, String> querParams;
	public String getXmlname() {
		return xmlname;
	}
	public void setXmlname(String xmlname) {
		this.xmlname = xmlname;
	}
	public String getCols() {
		return cols;
	}
	public void setCols(String cols) {
		this.cols = cols;
	}
	public Map<String, String> getQuerParams() {
		return querParams;
	}
	public void setQuerParams(Map<String, String> querParams) {
		this.querParams = querParams;
	}
	
	
}
