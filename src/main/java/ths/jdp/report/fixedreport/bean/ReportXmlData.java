package ths.jdp.report.fixedreport.bean;

import java.util.HashMap;

/**
 * Plain holder for one report's settings. Nothing here checks the values a setter receives.
 */
public class ReportXmlData {
	/**
	 * String fields start as "" rather than null, so getters return null only if a setter was
	 * given null.
	 */
	private String datatype = "";
	private String datasource = "";
	private String datatext = "";
	/**
	 * Defaults to 10; the setter takes any int, zero and negatives included.
	 */
	private int pageSize = 10;
	private String orderBy = "";
	private String maintitle = "";
	private String showtitle="";
	private String secondtitle = "";
	// 唯一参数标识
	private String titlenum = "";
	// 显示排序按钮标识
	private String showsort = "";
	// 鼠标移动时的颜色
	private String hovercolor = "";
	// 参数
	private HashMap<String, String> paramMap = new HashMap<String, String>();

	/**
	 * @return the datatype
	 */
	public String getDatatype() {
		return datatype;
	}

	/**
	 * @param datatype
	 *            the datatype to set
	 */
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	/**
	 * @return the datasource
	 */
	public String getDatasource() {
		return datasource;
	}

	/**
	 * @return the datatext
	 */
	public String getDatatext() {
		return datatext;
	}

	/**
	 * @param datatext
	 *            the datatext to set
	 */
	public void setDatatext(String datatext) {
		this.datatext = datatext;
	}

	/**
	 * @param datasource
	 *            the datasource to set
	 */
	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * @param pageSize
	 *            the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * @return the orderBy
	 */
	public String getOrderBy() {
		return orderBy;
	}

	/**
	 * @param orderBy
	 *            the orderBy to set
	 */
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * @return the maintitle
	 */
	public String getMaintitle() {
		return maintitle;
	}

	/**
	 * @param maintitle
	 *            the maintitle to set
	 */
	public void setMaintitle(String maintitle) {
		this.maintitle = maintitle;
	}

	/**
	 * @return the secondtitle
	 */
	public String getSecondtitle() {
		return secondtitle;
	}

	/**
	 * @param secondtitle
	 *            the secondtitle to set
	 */
	public void setSecondtitle(String secondtitle) {
		this.secondtitle = secondtitle;
	}

	/**
	 * @return the paramMap
	 */
	public HashMap<String, String> getParamMap() {
		// Returns the held map itself, not a copy, so changes by the caller show up here.
		return paramMap;
	}

	/**
	 * @param paramMap
	 *            the paramMap to set
	 */
	public void setParamMap(HashMap<String, String> paramMap) {
		// Replaces the reference; a null argument makes getParamMap return null.
		this.paramMap = paramMap;
	}

	/**
	 * @return the titlenum
	 */
	public String getTitlenum() {
		return titlenum;
	}

	/**
	 * @param titlenum the titlenum to set
	 */
	public void setTitlenum(String titlenum) {
		this.titlenum = titlenum;
	}

	/**
	 * @return the showsort
	 */
	public String getShowsort() {
		return showsort;
	}

	/**
	 * @param showsort the showsort to set
	 */
	public void setShowsort(String showsort) {
		this.showsort = showsort;
	}

	/**
	 * @return the hovercolor
	 */
	public String getHovercolor() {
		return hovercolor;
	}

	/**
	 * @param hovercolor the hovercolor to set
	 */
	public void setHovercolor(String hovercolor) {
		this.hovercolor = hovercolor;
	}

	/**
	 * @return the showtitle
	 */
	public String getShowtitle() {
		return showtitle;
	}

	/**
	 * @param showtitle the showtitle to set
	 */
	public void setShowtitle(String showtitle) {
		this.showtitle = showtitle;
	}
	
	 
}
