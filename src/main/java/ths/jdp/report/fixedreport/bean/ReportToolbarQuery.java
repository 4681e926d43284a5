/*
 * Stores one query condition shown in a report toolbar: its name, label, type, comparison
 * operator, default value, data source, lookup and dictionary settings, JavaScript hooks, dropdown
 * options, layout span, required flag and width. Every string field starts as "", so getters
 * return "" rather than null unless a caller sets null. The class only stores values, and no check
 * links type to the fields it uses.
 */
package ths.jdp.report.fixedreport.bean;

import java.util.ArrayList;

/**
 * 查询条件实体类
 *
 */
public class ReportToolbarQuery {
	private String id = "";
	private String querysourcetype = "";
	private String name = "";
	private String refname = "";//参照类型编码
	private String showname = "";
	private String type = "";
	private String typename = "";
	/**
	 * Holds the comparison operator text and its display name; neither is checked against a fixed
	 * set here.
	 */
	private String contrast = "";//查询条件的比较符
	private String contrastname = "";//查询条件比较符名称
	private String defaultvalue = "";
	private String datasource = "";
	private String datacontent = "";//参照内容
	private String datetype = "";
	/**
	 * Kept as text and not validated here.
	 */
	private String jsfunction = "";//js方法
	private String event = "";//点击事件
	/**
	 * A JSON string stored as given and not parsed here.
	 */
	private String refvalue = "";// 参照json字符串
	private String format="";//日期格式
	private String metaDictionary = "";//数据字典code
	/**
	 * Each inner list is one option, in the order id, name and a selected flag, per its comment.
	 * For example, ["1","Open","true"] is a selected option with id 1. The outer list starts
	 * empty, so options must be added or set before rendering.
	 */
	private ArrayList<ArrayList<String>> selectContent = new ArrayList<ArrayList<String>>();//下拉框内容，二维数组，里层数组为id，名称，是否选中
	/**
	 * Defaults to 2 layout columns per condition; no range check is applied.
	 */
	private int colspan = 2;//查询表单所占列数，一个td
	/**
	 * A string flag for whether the condition must be filled in; its accepted values are not
	 * defined here.
	 */
	private String runnable = "";//查询条件是否必须输入
	private String width = "";// 查询条件显示长度宽度
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDatetype() {
		return datetype;
	}

	public void setDatetype(String datetype) {
		this.datetype = datetype;
	}

	public String getShowname() {
		return showname;
	}

	public void setShowname(String showname) {
		this.showname = showname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDefaultvalue() {
		return defaultvalue;
	}

	public void setDefaultvalue(String defaultvalue) {
		this.defaultvalue = defaultvalue;
	}

	public ArrayList<ArrayList<String>> getSelectContent() {
		return selectContent;
	}

	/**
	 * Stores the caller's list reference without copying it, so later changes to that list show
	 * through this query.
	 */
	public void setSelectContent(ArrayList<ArrayList<String>> selectContent) {
		this.selectContent = selectContent;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public int getColspan() {
		return colspan;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getRunnable() {
		return runnable;
	}

	public void setRunnable(String runnable) {
		this.runnable = runnable;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuerysourcetype() {
		return querysourcetype;
	}

	public void setQuerysourcetype(String querysourcetype) {
		this.querysourcetype = querysourcetype;
	}

	public String getContrast() {
		return contrast;
	}

	public void setContrast(String contrast) {
		this.contrast = contrast;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getContrastname() {
		return contrastname;
	}

	public void setContrastname(String contrastname) {
		this.contrastname = contrastname;
	}

	public String getDatacontent() {
		return datacontent;
	}

	public void setDatacontent(String datacontent) {
		this.datacontent = datacontent;
	}

	public String getJsfunction() {
		return jsfunction;
	}

	public void setJsfunction(String jsfunction) {
		this.jsfunction = jsfunction;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getRefname() {
		return refname;
	}

	public void setRefname(String refname) {
		this.refname = refname;
	}

	public String getRefvalue() {
		return refvalue;
	}

	public void setRefvalue(String refvalue) {
		this.refvalue = refvalue;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getMetaDictionary() {
		return metaDictionary;
	}

	public void setMetaDictionary(String metaDictionary) {
		this.metaDictionary = metaDictionary;
	}
}
