/*
 * Turns one column of a report table into HTML checkboxes in place. Each visible, non-sum cell's
 * shown value is replaced with an input named after the cell's column. Heading rows get a
 * select-all box. Other rows get a box whose value is their old shown value, or an empty cell when
 * the row fails the effect rule checked by ReportActionCommon.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.HashMap;
import java.util.List;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * @Description: 添加复选框
 */
public class ReportAddCheckbox {
	
	  /**
	   * @Description: 构造表格
	   * @param reportTable
	   * @param paramMap
	   * @throws Exception
	   */
	  public static void saveCheckboxCol(ReportTable reportTable, HashMap<String, String> paramMap) throws Exception {
	    String colStr = paramMap.get("col");
	    if (Tool.isInt(colStr)) {
	      int col = Integer.parseInt(colStr) - 1;
	      // col is 1-based. A non-integer or a value below 1 leaves the table unchanged.
	      if(col>=0){
	        List<ReportRow> listRow= reportTable.getReportRows();
	        for (int i = 0; i < listRow.size(); i++) {
	          ReportRow row = listRow.get(i);
	          if (!row.isHidden() && !row.isSum()) {
	            ReportCell reportCell =  row.getReportCells().get(col);
	            String showvalue = reportCell.getShowvalue();
	           if (row.isTitle()) {
	                showvalue ="<input name='paramMap."+reportCell.getColname()+"' type='checkbox'  value='' id='checkBox_All' "
	                    + "onclick='table_checkbox_change(this)'/>";
	            } else {
	            	if(!ReportActionCommon.effect(row, paramMap)){
	            		showvalue ="";
	            	}
	                else{
	                	// The old shown value is escaped so that quotes or angle brackets in it
	                	// stay inside the value attribute. Both kinds of box call the page
	                	// function table_checkbox_change.
	                	showvalue ="<input name='paramMap."+reportCell.getColname()+"' type='checkbox' onclick=\"table_checkbox_change(this,'1')\" value='"+escapeHtml(showvalue)+"'/>";
	                }
	            }
	            reportCell.setShowvalue(showvalue);
	          }
	        }
	      }
	    }
	   
	   
	  }

	  /**
	   * @Description: 转义HTML属性值中的特殊字符
	   * @param value
	   * @return
	   */
	  private static String escapeHtml(String value) {
	    // The apostrophe is escaped as a numeric reference, and a null value becomes the text
	    // "null".
	    String s = String.valueOf(value);
	    StringBuilder sb = new StringBuilder(s.length());
	    for (int i = 0; i < s.length(); i++) {
	      char c = s.charAt(i);
	      switch (c) {
	      case '&': sb.append("&amp;"); break;
	      case '<': sb.append("&lt;"); break;
	      case '>': sb.append("&gt;"); break;
	      case '\'': sb.append("&#39;"); break;
	      case '"': sb.append("&quot;"); break;
	      default: sb.append(c);
	      }
	    }
	    return sb.toString();
	  }
}
