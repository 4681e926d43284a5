/*
 * Holds one report authorization rule: the department, role or user it applies to, the columns it
 * shows and the query parameter values it fixes.
 */
package ths.jdp.report.auth.bean;

import java.util.ArrayList;
import java.util.List;
import ths.jdp.report.fixedreport.bean.ReportToolbarQuery;

/**
 * 报表授权规则，对应report_auth.xml中report/auth节点<br>
 * 类名:ReportAuth.java<br>
 */
public class ReportAuth {

	private String id;
	private String type;//授权类型编码，见AuthTypeEnum
	private String code;//部门、角色或用户编码
	private String name;
	private String cols;//可见列，逗号分隔
	/**
	 * Starts as an empty list, so query parameters can be added without a null check;
	 * setQueryParams replaces the list object itself.
	 */
	private List<ReportToolbarQuery> queryParams = new ArrayList<ReportToolbarQuery>();//查询参数限定值

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCols() {
		return cols;
	}

	public void setCols(String cols) {
		this.cols = cols;
	}

	public List<ReportToolbarQuery> getQueryParams() {
		return queryParams;
	}

	public void setQueryParams(List<ReportToolbarQuery> queryParams) {
		this.queryParams = queryParams;
	}

}
