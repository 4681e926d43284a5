/*
 * Holds one action from a report XML action list: its id, the class and method it names, its
 * string parameters, and whether it may run.
 */
package ths.jdp.report.fixedreport.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 报表XML中actionlist/action操作定义<br>
 * 类名:ReportXmlAction.java<br>
 */
public class ReportXmlAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String actionId;
	private String classpath;//执行类
	private String function;//执行方法
	/**
	 * Unlike ReportCreator.params this map starts null, so code that fills it must call
	 * setParamMap before putting entries.
	 */
	private HashMap<String, String> paramMap;//操作参数
	/**
	 * A boolean field defaults to false, so an action stays not runnable until setRunable(true) is
	 * called.
	 */
	private boolean runable;//是否执行（按钮权限）

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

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

	public HashMap<String, String> getParamMap() {
		return paramMap;
	}

	public void setParamMap(HashMap<String, String> paramMap) {
		this.paramMap = paramMap;
	}

	public boolean isRunable() {
		return runable;
	}

	public void setRunable(boolean runable) {
		this.runable = runable;
	}

}
