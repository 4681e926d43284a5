/*
 * Describes the creator entry of a report XML: the class and method named there, a data source
 * type, and string parameters.
 */
package ths.jdp.report.fixedreport.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 报表XML中creator数据生成器定义<br>
 * 类名:ReportCreator.java<br>
 */
public class ReportCreator implements Serializable {

	private static final long serialVersionUID = 1L;

	private String classpath;//生成器类
	private String function;//生成器方法
	private String datasourceType;
	/**
	 * The map is created up front so a parser can put entries through getParams() without a null
	 * check. setParams replaces the whole map, and passing null would make such later puts throw.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();//生成器参数，解析时直接向其中put

	public String getClasspath() {
		return classpath;
	}

	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getDatasourceType() {
		return datasourceType;
	}

	public void setDatasourceType(String datasourceType) {
		this.datasourceType = datasourceType;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

}
