/*
 * Holds one report column's settings as plain mutable properties with no logic beyond getters,
 * setters and a toString. Every String field starts as null and both flags start as false until a
 * setter is called, so callers must allow for null on any property they never set.
 */
package ths.jdp.report.fixedreport.bean;

public class ReportXmlDataCol {
	private String colname;
	private String coldescr;
	private String coltext;
	private String colsort;
	private boolean init;
	private boolean show;
	
	/**
	 * Kept as a String, not a number, so any ordering by it is textual unless the caller parses
	 * it.
	 */
	private String index; 
	
	private String defaultsort;
	private String sortdirect;
	private String dictionary;
	
	public String getSortdirect() {
		return sortdirect;
	}

	public void setSortdirect(String sortdirect) {
		this.sortdirect = sortdirect;
	}

	public String getDefaultsort() {
		return defaultsort;
	}

	public void setDefaultsort(String defaultsort) {
		this.defaultsort = defaultsort;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
	
	public String getColsort() {
		return colsort;
	}

	public void setColsort(String colsort) {
		this.colsort = colsort;
	}

	public String getColname() {
		return colname;
	}

	public void setColname(String colname) {
		this.colname = colname;
	}

	public String getColdescr() {
		return coldescr;
	}

	public void setColdescr(String coldescr) {
		this.coldescr = coldescr;
	}

	public String getColtext() {
		return coltext;
	}

	public void setColtext(String coltext) {
		this.coltext = coltext;
	}
	

	
	
	public String getDictionary() {
		return dictionary;
	}

	public void setDictionary(String dictionary) {
		this.dictionary = dictionary;
	}

	/**
	 * Builds a one-line summary for logging; unset fields print as the word null.
	 */
	@Override
	public String toString() {
		return "ReportXmlDataCol [colname=" + colname + ", coldescr="
				+ coldescr + ", coltext=" + coltext + ", colsort=" + colsort
				+ ", init=" + init + ", show=" + show + ", index=" + index
				+ ", defaultsort=" + defaultsort + ", sortdirect=" + sortdirect
				 + "]";
	}

	

	
}
