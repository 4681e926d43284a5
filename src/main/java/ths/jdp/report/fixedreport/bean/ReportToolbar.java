/*
 * Holds a report toolbar's settings: the export flag, the query fields and operation buttons, show
 * and toggle flags, frozen column count and grid sizes. The query and operation lists start empty
 * and are exposed directly, so callers fill them through the getters. It only stores values.
 */
package ths.jdp.report.fixedreport.bean;

import java.util.ArrayList;

/**
 * 工具栏实体类
 *
 */
public class ReportToolbar {
    private boolean exportexcel = false;
    private ArrayList<ReportToolbarQuery> querys = new ArrayList<ReportToolbarQuery>();
    private ArrayList<ReportToolbarOperation> operations = new ArrayList<ReportToolbarOperation>();
    private boolean isshow = true;
    private boolean istable = false;
    private boolean isToggle = false;
    /**
     * The accessors for showToggle and showToggleColumn come before their field declarations,
     * which Java allows for instance fields.
     */
    public String getShowToggle() {
		return showToggle;
	}
	public void setShowToggle(String showToggle) {
		this.showToggle = showToggle;
	}
	public int getShowToggleColumn() {
		return showToggleColumn;
	}
	public void setShowToggleColumn(int showToggleColumn) {
		this.showToggleColumn = showToggleColumn;
	}
	/**
	 * No initializer, so it is null until set, unlike the other fields here.
	 */
	private String showToggle ;
    /**
     * Defaults to 1, and nothing stops zero or negative values.
     */
    private int showToggleColumn = 1;
    private int colsum = 0;//冻结列数目
    private String tdwidth = "";//单个td的宽度
    /**
     * Defaults to 12 columns, matching the col-sm grid named in its comment, with 4 of those given
     * to buttons by default. Nothing checks that btnColNum stays at or below totalColNum.
     */
    private int totalColNum = 12;//总列数，对应col-sm-？
    private int btnColNum = 4;//按钮列数
    
    
    public boolean isExportexcel() {
        return exportexcel;
    }

    public void setExportexcel(boolean exportexcel) {
        this.exportexcel = exportexcel;
    }

    public ArrayList<ReportToolbarQuery> getQuerys() {
        return querys;
    }

    public void setQuerys(ArrayList<ReportToolbarQuery> querys) {
        this.querys = querys;
    }

    public ArrayList<ReportToolbarOperation> getOperations() {
        return operations;
    }

    public void setOperations(ArrayList<ReportToolbarOperation> operations) {
        this.operations = operations;
    }

    public boolean isIsshow() {
        return isshow;
    }

    public void setIsshow(boolean isshow) {
        this.isshow = isshow;
    }

    public boolean isIstable() {
		return istable;
	}

	public void setIstable(boolean istable) {
		this.istable = istable;
	}

	public int getColsum() {
        return colsum;
    }

    public void setColsum(int colsum) {
        this.colsum = colsum;
    }

    public String getTdwidth() {
        return tdwidth;
    }

    public void setTdwidth(String tdwidth) {
        this.tdwidth = tdwidth;
    }

    public int getTotalColNum() {
        return totalColNum;
    }

    public void setTotalColNum(int totalColNum) {
        this.totalColNum = totalColNum;
    }

    public int getBtnColNum() {
        return btnColNum;
    }

    public void setBtnColNum(int btnColNum) {
        this.btnColNum = btnColNum;
    }

    public boolean isIsToggle() {
        return isToggle;
    }

    /**
     * Assigns the isToggle field through a parameter named toggle, so the bean property name here
     * is "isToggle".
     */
    public void setIsToggle(boolean toggle) {
        isToggle = toggle;
    }
}
