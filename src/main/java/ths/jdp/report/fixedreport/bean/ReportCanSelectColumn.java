/*
 * Holds one column a user may pick: its index kept as a string, a description text and a hidden
 * flag, with plain accessors.
 */
package ths.jdp.report.fixedreport.bean;

public class ReportCanSelectColumn {
	private String index;
	private String colDescr;
	private boolean hidden;
	
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public String getColDescr() {
		return colDescr;
	}
	public void setColDescr(String colDescr) {
		this.colDescr = colDescr;
	}
	public boolean isHidden() {
		return hidden;
	}
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
}
