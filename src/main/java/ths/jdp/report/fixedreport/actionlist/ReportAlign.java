/*
 * Sets cell alignment on chosen rows, on chosen columns, or by default from each cell's content,
 * optionally setting a width as well. Each method writes straight into the cells of the table's
 * row list.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 对齐方式 :align
 */
public class ReportAlign {
	
	/**
	 * 设置行对齐方式
	 * @param reportTable
	 * @param paramMap
	 */
	public static void setAlignRow(ReportTable reportTable,HashMap<String,String> paramMap){
		String row = paramMap.get("row");
		String value = paramMap.get("value");
		HashMap<Integer,String> scopeMap = new HashMap<Integer,String>();
		// Row numbers are 1-based; entries that are not integers or are below 1 are dropped, and
		// every kept row gets the same value.
		if(row.contains(",")){ 
			String[] rowArr = row.split(",");
			for(int i = 0;i < rowArr.length;i++){
				if(Tool.isInt(rowArr[i]) && Integer.parseInt(rowArr[i])-1 >= 0){
					scopeMap.put(Integer.parseInt(rowArr[i])-1, value);
				}
			}
		}else{
			if(Tool.isInt(row) && Integer.parseInt(row)-1 >= 0){
				scopeMap.put(Integer.parseInt(row)-1, value);
			}
		}
		
		for(int i = 0;i < reportTable.getReportRows().size();i++){
			ReportRow reportRow = reportTable.getReportRows().get(i);
			// Rows absent from the map keep their current alignment.
			if(Tool.isNull(scopeMap.get(i)))continue;
			ArrayList<ReportCell> reportCells = reportRow.getReportCells();
				for(int k = 0;k<reportCells.size();k++){
					reportCells.get(k).setAlign(scopeMap.get(i));
				}
		}
	}
	
	/**
	 * 设置列对齐方式
	 * @param reportTable
	 * @param paramMap
	 */
	public static void setAlignCol(ReportTable reportTable,HashMap<String,String> paramMap){
		String col = paramMap.get("col");
		String value = paramMap.get("value");
		HashMap<Integer,String> scopeMap = new HashMap<Integer,String>();
		// Parsed like setAlignRow, but keyed by 0-based column index and applied to that column in
		// every row.
		if(col.contains(",")){ 
			String[] colArr = col.split(",");
			for(int i = 0;i < colArr.length;i++){
				if(Tool.isInt(colArr[i]) && Integer.parseInt(colArr[i])-1 >= 0){
					scopeMap.put(Integer.parseInt(colArr[i])-1, value);
				}
			}
		}else{
			if(Tool.isInt(col) && Integer.parseInt(col)-1 >= 0){
				scopeMap.put(Integer.parseInt(col)-1, value);
			}
		}
		
		for(int i = 0;i < reportTable.getReportRows().size();i++){
			ReportRow reportRow = reportTable.getReportRows().get(i);
			ArrayList<ReportCell> reportCells  = reportRow.getReportCells(); 
			for(int j = 0;j<reportCells.size();j++) {
				if(Tool.isNull(scopeMap.get(j)))continue;
				reportCells.get(j).setAlign(scopeMap.get(j)); 
			}
		}
	}
	
	/**
	 * 设置默认对齐
	 * @param reportTable
	 * @param paramMap
	 */
	public static void setDefaultAlign(ReportTable reportTable, HashMap<String, String> paramMap) {
		for(int i = 0;i < reportTable.getReportRows().size();i++) {
			ReportRow reportRow = reportTable.getReportRows().get(i);
			ArrayList<ReportCell> reportCells = reportRow.getReportCells();
			for(int j = 0;j < reportCells.size();j++) {
				String cellValue = reportCells.get(j).getRealvalue();
				/**
				 * 设置单元格宽度，对应 paramMap里面的 width key值
				 */
				if(paramMap.get("width") != null && !"".equals(paramMap.get("width"))) {
					reportCells.get(j).setWidth(paramMap.get("width"));
				}
				// Row 0 is centered as the header. Other cells go right when their realvalue
				// parses as a number and left otherwise, so 12.5 aligns right and abc aligns left.
				if(i == 0) {
					reportCells.get(j).setAlign("center");
				} else if(Tool.isDouble(cellValue)) {
					 reportCells.get(j).setAlign("right");
				} else {
					reportCells.get(j).setAlign("left");
				}
			}
		}
	}

}
