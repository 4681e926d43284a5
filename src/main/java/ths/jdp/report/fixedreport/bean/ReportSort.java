/*
 * Stores one node of the report catalogue tree: its id, the XML file name, the display name, a
 * folder-or-file marker and the parent id. Nodes link to their parent only through the pid string,
 * and no tree logic lives in this class.
 */
package ths.jdp.report.fixedreport.bean;

import java.io.Serializable;

/**
* 报表分类实体类
*/

public class ReportSort implements Serializable {
	
	private String id;//主键ID
	private String xmlname;//XML文件名
	private String showname;//显示名
	/**
	 * A string marker, not a boolean; the values that mean folder and file are not defined here.
	 */
	private String isfile;//是文件夹还是文件
	/**
	 * Holds the parent node's id string; a root's value is not fixed by this class.
	 */
	private String pid;//父节点
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}


	public String getXmlname() {
		return xmlname;
	}
	public void setXmlname(String xmlname) {
		this.xmlname = xmlname;
	}
	public String getShowname() {
		return showname;
	}
	public void setShowname(String showname) {
		this.showname = showname;
	}
	public String getIsfile() {
		return isfile;
	}
	public void setIsfile(String isfile) {
		this.isfile = isfile;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	

}
