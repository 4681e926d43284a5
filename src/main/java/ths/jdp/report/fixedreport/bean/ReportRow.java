/*
 * Holds one table row's cells and display settings, and getHtml renders them into a single HTML tr
 * element. The row fields decide the tr's class, style and mouse handlers. Each cell in
 * reportCells is then linked back to this row and appended in list order. reportTable holds the
 * owning table for code that needs to reach it from the row.
 */
package ths.jdp.report.fixedreport.bean;

import java.util.ArrayList;

import ths.jdp.custom.util.Tool;

public class ReportRow {
	private int rowid;
	private String rowcolor;
	/**
	 * Title rows get no hover or click handlers in getHtml; other rows do.
	 */
	private boolean title = false;
	
	private boolean hidden = false;	
	private boolean sum = false;	
	/**
	 * The default hover color; getHtml also restores it when Tool.isNull judges the field empty.
	 */
	private String hovercolor = "#FFFDD7";
	private String trClass;//行css类型
	private ArrayList<ReportCell> reportCells = new ArrayList<ReportCell>();
	
	private ReportTable reportTable;
    /**
     * When set, getHtml adds click highlighting and makes the hover handlers ignore a row marked
     * clicked.
     */
    private String clickColor;


    /**
	 * 得到字符串形式的html代码
	 */
	public String getHtml(int rownum) {
		// Builds the tr start tag from the row fields, then each cell's HTML followed by CRLF,
		// then the closing tag.
		StringBuffer rowHtml = new StringBuffer();
		String style = "";
		String hover = "";
        String tr_stylecolor="";
        String tr_class = "";
		if (!Tool.isNull(rowcolor)) {
			tr_stylecolor=rowcolor;
			style += " background-color:" + rowcolor + ";";
		}
		// Replaces the whole style, so a hidden row loses its background color, and the background
		// only applies to visible rows.
		if (hidden)
			style = " display:none ";
		// Writes the default back into the field, so calling getHtml changes hovercolor as a side
		// effect.
		if (Tool.isNull(hovercolor))
			hovercolor = "#FFFDD7";
		//非标题行时鼠标划过颜色有效
		if (!title && null != hovercolor && hovercolor.trim().length() > 0) {
		    // With no clickColor, the mouse handlers just swap between the hover color and the row
		    // color. For example, with rowcolor "#EEE" the result is
		    // onmouseover="mouseOver(this,'#FFFDD7');" onmouseout="mouseOut(this,'#EEE');".
		    if (Tool.isNull(clickColor)) {
                hover = " onmouseover=\"mouseOver(this,'" + hovercolor + "');\" onmouseout=\"mouseOut(this,'" + tr_stylecolor + "');\"";
            } else {
                // With clickColor set, the row starts with clicked='false', and the hover handlers
                // run only while that attribute is still 'false'. The handlers use jQuery's $ to
                // read the attribute.
                hover = " onmouseover=\"if('false'==$(this).attr('clicked')){mouseOver(this,'" + hovercolor + "');}\" onmouseout=\"if('false'==$(this).attr('clicked')){mouseOut(this, '" + tr_stylecolor + "');}\"";
                //增加点击事件
                hover += " clicked='false' onclick=\"mouseClick(this, '" + clickColor + "');\"";
            }
		}
		
		if (!Tool.isNull(trClass))
			tr_class = " class=\"" + trClass + "\"";
		// With no trClass the output has two spaces after "<tr", and the style attribute is always
		// written, even when it is empty.
		rowHtml.append("<tr" + tr_class + "  style=\"" + style + "\"" + hover + ">");

		for (int i = 0; i < reportCells.size(); i++) {
			// The back-reference is set right before each cell renders, so a cell's getHtml can
			// read this row's state even if it was added without one.
			reportCells.get(i).setReportRow(this);
			rowHtml.append(reportCells.get(i).getHtml() + "\r\n");
		}
		
		rowHtml.append("</tr>");
		return rowHtml.toString();
	}
	
	public int getRowid() {
		return rowid;
	}

	public void setRowid(int rowid) {
		this.rowid = rowid;
	}

	public String getRowcolor() {
		return rowcolor;
	}

	public void setRowcolor(String rowcolor) {
		this.rowcolor = rowcolor;
	}

	public ArrayList<ReportCell> getReportCells() {
		return reportCells;
	}

	public void setReportCells(ArrayList<ReportCell> reportCells) {
		this.reportCells = reportCells;
	}
	
	public void addReportCells(ReportCell reportCell){
		this.reportCells.add(reportCell);
	}
	/**
	 * Inserts at the given position with ArrayList semantics, so an index below 0 or above size()
	 * throws IndexOutOfBoundsException.
	 */
	public void addReportCells(int index,ReportCell reportCell){
		this.reportCells.add(index,reportCell);
	}

	public boolean isTitle() {
		return title;
	}

	public void setTitle(boolean title) {
		this.title = title;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isSum() {
		return sum;
	}

	public void setSum(boolean sum) {
		this.sum = sum;
	}

	public String getHovercolor() {
		return hovercolor;
	}

	public void setHovercolor(String hovercolor) {
		this.hovercolor = hovercolor;
	}

	public String getTrClass() {
		return trClass;
	}

	public void setTrClass(String trClass) {
		this.trClass = trClass;
	}

	public ReportTable getReportTable() {
		return reportTable;
	}

	public void setReportTable(ReportTable reportTable) {
		this.reportTable = reportTable;
	}

    public String getClickColor() {
        return clickColor;
    }

    public void setClickColor(String clickColor) {
        this.clickColor = clickColor;
    }
	
}
