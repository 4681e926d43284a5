/*
 * Holds a report's paging options as strings: the paging mode, flags that turn each pager control
 * on or off, the page-size choices and a cache time. All values are stored as text and none are
 * parsed or checked here, so readers must turn the "true" flags and numbers into real values
 * themselves.
 */
package ths.jdp.report.fixedreport.bean;

public class ReportPageConfig {
	/**
	 * Defaults to "sql"; per its comment the other mode is client-side JavaScript paging, and the
	 * value is not restricted here.
	 */
	private String pagetype = "sql";// 分页是为sql查询还是js假分页
	/**
	 * Every display flag from total through numPage defaults to the string "true", so all pager
	 * parts are shown unless a caller overrides them. Comparisons must be string matches, not
	 * booleans.
	 */
	private String total = "true";// 记录数
	private String page = "true";//小图标似的分页
	private String pageTotal = "true";// 总页数
	private String firstPage = "true";// 首页
	private String lastPage = "true";// 末页
	private String jumpPage="true";
	private String nexPrevious = "true";// 上一页下一页
	private String numPage = "true";// 数字页码
	/**
	 * These three default to the empty string rather than null, so callers can test for "" to mean
	 * not configured.
	 */
	private String showTempPageSize="";//是否有每页记录数选择项
	private String tempPageSize="";//每页记录数配置值
	/**
	 * A number of minutes stored as text; it is not parsed here, so a non-numeric value is only
	 * caught by whoever reads it.
	 */
	private String cacheMinute="";//当前报表分页缓存缓存时间,单位为分钟
	
	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(String pageTotal) {
		this.pageTotal = pageTotal;
	}

	public String getFirstPage() {
		return firstPage;
	}

	public void setFirstPage(String firstPage) {
		this.firstPage = firstPage;
	}

	public String getLastPage() {
		return lastPage;
	}

	public void setLastPage(String lastPage) {
		this.lastPage = lastPage;
	}

	public String getJumpPage() {
		return jumpPage;
	}

	public void setJumpPage(String jumpPage) {
		this.jumpPage = jumpPage;
	}

	public String getNexPrevious() {
		return nexPrevious;
	}

	public void setNexPrevious(String nexPrevious) {
		this.nexPrevious = nexPrevious;
	}

	public String getNumPage() {
		return numPage;
	}

	public void setNumPage(String numPage) {
		this.numPage = numPage;
	}

	public String getPagetype() {
		return pagetype;
	}

	public void setPagetype(String pagetype) {
		this.pagetype = pagetype;
	}

	public String getShowTempPageSize() {
		return showTempPageSize;
	}

	public void setShowTempPageSize(String showTempPageSize) {
		this.showTempPageSize = showTempPageSize;
	}

	public String getTempPageSize() {
		return tempPageSize;
	}

	public void setTempPageSize(String tempPageSize) {
		this.tempPageSize = tempPageSize;
	}

	public String getCacheMinute() {
		return cacheMinute;
	}

	public void setCacheMinute(String cacheMinute) {
		this.cacheMinute = cacheMinute;
	}
	
	
}
