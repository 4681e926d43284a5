/*
 * Stores one toolbar button's settings: its id, label, target URL, visibility, type, meaning, CSS
 * class, Excel export template and file name, a paged-export flag and a detail flag. Every field
 * is a string that defaults to "", except ispage, which defaults to "false". Empty fields mean
 * unset, and getters return "" rather than null unless a caller sets null.
 */
package ths.jdp.report.fixedreport.bean;

/**
 * 工具栏操作项实体类
 *
 */
public class ReportToolbarOperation {
	private String id = "";
	private String showname = "";//显示名
	private String operationurl = "";//链接URL
	/**
	 * A string flag rather than a boolean; its expected values are not defined here.
	 */
	private String isshow = "";//是否显示
	private String type = "";//类型
	private String realname = "";//实际含义
	private String cssclass = "";//按钮样式css
	private String exceltemplate="";//excel模板来源
	private String excelname="";//导出excel表名
    /**
     * The only field with a non-empty default, "false", so a whole-result export is assumed unless
     * set to another string.
     */
    private String ispage="false";//是否分页导出
    private String useDetail = "";
    
	public String getExcelname() {
		return excelname;
	}

	public void setExcelname(String excelname) {
		this.excelname = excelname;
	}

	public String getExceltemplate() {
		return exceltemplate;
	}

	public void setExceltemplate(String exceltemplate) {
		this.exceltemplate = exceltemplate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCssclass() {
		return cssclass;
	}

	public void setCssclass(String cssclass) {
		this.cssclass = cssclass;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getShowname() {
		return showname;
	}

	public void setShowname(String showname) {
		this.showname = showname;
	}

	public String getOperationurl() {
		return operationurl;
	}

	public void setOperationurl(String operationurl) {
		this.operationurl = operationurl;
	}

	public String getIsshow() {
		return isshow;
	}

	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getIspage() {
		return ispage;
	}

	public void setIspage(String ispage) {
		this.ispage = ispage;
	}

	public String getUseDetail() {
		return useDetail;
	}

	public void setUseDetail(String useDetail) {
		this.useDetail = useDetail;
	}

	/**
	 * Prints the fields from id through ispage as bracketed name=value pairs.
	 */
	@Override
	public String toString() {
		return "ReportToolbarOperation [id=" + id + ", showname=" + showname
				+ ", operationurl=" + operationurl + ", isshow=" + isshow
				+ ", type=" + type + ", realname=" + realname + ", cssclass="
				+ cssclass + ", exceltemplate=" + exceltemplate
				+ ", excelname=" + excelname + ", ispage=" + ispage + "]";
	}
}
