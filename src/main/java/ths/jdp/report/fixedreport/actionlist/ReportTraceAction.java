/*
 * Applies expand and collapse state to tree-like columns of a ReportTable, where a cell spanning
 * several rows acts as a group node. setReportTrace parses the openRows setting and sends each
 * column entry to a close-all, open-all or open-selected routine, collecting the row numbers those
 * routines return. The routines set open or close icons on cells of the chosen 1-based column and
 * return row numbers as strings to hide. The merged list is then passed to ReportHidden as a
 * comma-joined row parameter. When openRowTrace is not exactly "true", only the header cell icon
 * changes and nothing is hidden.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.util.Tool;

/**
 * 列数据展开折叠
 */

public class ReportTraceAction {
	
		public static void setReportTrace(ReportTable reportTable, HashMap<String, String> paramMap) {
			String openRows = paramMap.get("openRows");
			String adjustRowNum = paramMap.get("adjustRowNum");
			String openRowTrace = paramMap.get("openRowTrace");
			if (Tool.isNull(openRows)) {// 如果没有展开列的列号设置则直接返回
				return;
			}
			// openRows holds entries separated by |, each written as col:rows. For example,
			// "2:|3:ALL|4:A,B" closes column 2, opens all of column 3 and opens only the groups
			// shown as A or B in column 4.
			String[] openRowArray = openRows.split("\\|");
			List<String> hiddenRowList = new ArrayList<String>();// 需要隐藏的rowid
			for (String openRow : openRowArray) {
				if(Tool.isNull(openRow)){
					continue;
				}
				// The -1 limit keeps a trailing empty part, so "2:" yields an empty rows value,
				// which selects close-all.
				String[] rowSetting = openRow.split(":", -1);
				String col = rowSetting[0];
				String rows = rowSetting[1];
				if (Tool.isNull(rows)) {// 标题项，关闭所有
					closeAllRow(reportTable,Integer.valueOf(col),openRowTrace);					
				} else if ("ALL".equals(rows)) {//全部展开
					hiddenRowList.addAll(openAllRow(reportTable,Integer.valueOf(col),openRowTrace));	
				}else{
					hiddenRowList.addAll(openPartRow(reportTable,Integer.valueOf(col),rows,adjustRowNum,openRowTrace));
				}
			}
			// Hiding happens once, after all columns are processed, so row numbers from several
			// columns go into one call; duplicates are not removed.
			if(hiddenRowList.size()>0){
				hideRow(reportTable,hiddenRowList);
			}
		}
		/**
		 * 隐藏行
		 * @param reportTable
		 * @param rowList 隐藏行列表
		 */
	    private static void hideRow(ReportTable reportTable, List<String> rowList) {
	    	// Builds a fresh parameter map so the hidden-row action sees only the row list; for
	    	// example, ["7","12"] becomes row=7,12.
	    	if(rowList.size()>0){
				HashMap<String,String> paramMap = new HashMap<String,String>();
				paramMap.put("row", StringUtils.join(rowList, ","));
				ReportHidden.setHiddenRow(reportTable, paramMap);
	    	}
	    }

		/**
		 * 展开所有树表，除小计外的节点都标记为展开
		 * @param reportTable
		 * @param col
		 * @param openRowTrace
		 */
	    private static List<String> openAllRow(ReportTable reportTable, Integer col, String openRowTrace) {
    		ArrayList<ReportRow> reportRows = reportTable.getReportRows();
    		List<String> hideRowList = new ArrayList<String>();
    		// Row 0 is treated as the column header, and its icon is set even when the trace is
    		// off.
    		reportRows.get(0).getReportCells().get(col-1).setCellIcon("open");
    		if(!"true".equals(openRowTrace)){//是否显示展开路径
    			return hideRowList;
    		}
    		for (int i = 0; i < reportRows.size(); i++) {
				ReportRow row = reportRows.get(i);
				ReportCell curCell = row.getReportCells().get(col-1);
				// A cell spanning rows is a group: it is marked open, and row rowid+rowspan is
				// queued for hiding, so rowid 3 with rowspan 4 hides row 7. Single-row cells are
				// marked open unless their text is the label 小计.
				if(curCell.getRowspan() > 1){
					curCell.setCellIcon("open");
					int rowid = curCell.getRowid();
					int rowspan = curCell.getRowspan();
					int sumRow = rowid + rowspan;
					hideRowList.add(String.valueOf(sumRow));
				}else if(!"小计".equals(curCell.getShowvalue())){
					curCell.setCellIcon("open");
				}
    		}
			return hideRowList;
    	}

		/**
		 * 关闭所有树表
		 * @param reportTable
		 * @param col
		 * @param openRowTrace
		 */
    	private static void closeAllRow(ReportTable reportTable, Integer col, String openRowTrace) {
    		ArrayList<ReportRow> reportRows = reportTable.getReportRows();
    		reportRows.get(0).getReportCells().get(col-1).setCellIcon("close");
    		if(!"true".equals(openRowTrace)){//是否显示展开路径
    			return;
    		}
    		for (int i = 0; i < reportRows.size(); i++) {
				ReportRow row = reportRows.get(i);
				ReportCell curCell = row.getReportCells().get(col-1);
				// Every non-summary cell with a rowspan of at least 1 is closed. No rows are
				// returned for hiding, so closing all only changes icons.
				if(curCell.getRowspan() >= 1 && !row.isSum()){
					curCell.setCellIcon("close");
				}
    		}
		}
    	private static List<String> openPartRow(ReportTable reportTable, Integer col,
				String rows,String adjustRowNum,String openRowTrace) {
    		// rows is split on commas into display values; for example, "A,B" opens only the
    		// groups whose spanning cell shows A or B.
    		List<String> rowList = Arrays.asList(rows.split(","));
    		List<String> hideRowList = new ArrayList<String>();
    		hideRowList.addAll(openPartRow(reportTable, col, rowList, openRowTrace));
    		return hideRowList;
		}
		/**
    	 * 按序号展开部分节点
    	 * @param reportTable
    	 * @param col
    	 * @param rowList
    	 * @param openRowTrace 
    	 */
    	private static List<String> openPartRowWithAdjust(ReportTable reportTable, Integer col,
    			List<String> rowList,String openRowTrace) {
    		List<String> hideRowNumList = new ArrayList<String>();
    		ArrayList<ReportRow> reportRows = reportTable.getReportRows();
    		ArrayList<ReportRow> newRowList = new ArrayList<ReportRow>();
    		reportRows.get(0).getReportCells().get(col-1).setCellIcon("open");
    		if(!"true".equals(openRowTrace)){//是否显示展开路径
    			return hideRowNumList;
    		}
    		for(ReportRow curRow:reportRows){
    			ReportCell reportCell = curRow.getReportCells().get(col-1);
        		if(reportCell.getRowspan()>1){
        			newRowList.add(curRow);
        		}
    		}
    		
    		for(int i=0;i<newRowList.size();i++){
    			ReportRow reportRow = newRowList.get(i);
    			ReportCell reportCell = reportRow.getReportCells().get(col-1);
    			int rowid = reportCell.getRowid();
    			int rowspan = reportCell.getRowspan();
    			// Groups are numbered by their order among the spanning cells, starting at 1, so
    			// rows="2" opens the second group whatever its rowid.
    			if(rowList.contains(String.valueOf(i+1))){//展开那一行
    				reportCell.setCellIcon("open");
    				hideRowNumList.add(String.valueOf(rowid+ rowspan));
    				for(int j=0;j<rowspan - 1;j++){
    					reportRows.get(rowid + j).getReportCells().get(col-1).setCellIcon("open");
    				}
    			}else{
    				reportCell.setCellIcon("close");
    				for(int j=0;j< rowspan -1;j++){
    					hideRowNumList.add(String.valueOf(rowid+j+1));
    				}
    				reportRows.get(rowid + rowspan - 1).getReportCells().get(col-1).setCellIcon("close");
    			}
	    		}
			return hideRowNumList;
		}
    	/**
    	 * 按显示值展开部分节点
    	 * @param reportTable
    	 * @param col
    	 * @param rowList
    	 * @param openRowTrace 
    	 */
    	private static List<String> openPartRow(ReportTable reportTable, Integer col,
    			List<String> rowList,String openRowTrace) {
    		List<String> hideRowNumList = new ArrayList<String>();
    		ArrayList<ReportRow> reportRows = reportTable.getReportRows();
    		ArrayList<ReportRow> newRowList = new ArrayList<ReportRow>();
    		reportRows.get(0).getReportCells().get(col-1).setCellIcon("open");
    		if(!"true".equals(openRowTrace)){//是否显示展开路径
    			return hideRowNumList;
    		}
    		// Only cells spanning more than one row count as group nodes, and they are collected
    		// in table order.
    		for(ReportRow curRow:reportRows){
    			ReportCell reportCell = curRow.getReportCells().get(col-1);
        		if(reportCell.getRowspan()>1){
        			newRowList.add(curRow);
        		}
    		}
    		
    		for(int i=0;i<newRowList.size();i++){
    			ReportRow reportRow = newRowList.get(i);
    			ReportCell reportCell = reportRow.getReportCells().get(col-1);
    			int rowid = reportCell.getRowid();
    			int rowspan = reportCell.getRowspan();
    			String title = reportCell.getShowvalue();
    			// An opened group hides row rowid+rowspan and marks list indexes rowid to
    			// rowid+rowspan-2 open. A closed group hides the rows inside its span and marks
    			// the last one closed: for rowid 3 and rowspan 4, it hides rows 4, 5 and 6 and
    			// sets close on list index 6.
    			if(rowList.contains(title)){//展开那一行
    				reportCell.setCellIcon("open");
    				hideRowNumList.add(String.valueOf(rowid+ rowspan));
    				for(int j=0;j<rowspan - 1;j++){
    					reportRows.get(rowid + j).getReportCells().get(col-1).setCellIcon("open");
    				}
    			}else{
    				reportCell.setCellIcon("close");
    				for(int j=0;j< rowspan -1;j++){
    					hideRowNumList.add(String.valueOf(rowid+j+1));
    				}
    				reportRows.get(rowid + rowspan - 1).getReportCells().get(col-1).setCellIcon("close");
    			}
	    		}
			return hideRowNumList;
		}
    	/**
    	 * 根据行号展开列数据
    	 * @param reportTable
    	 * @param col
    	 * @param rowList
    	 * @param openRowTrace 
    	 * @return
    	 */
	    private static List<String> openPartRowNoAdjust(ReportTable reportTable, Integer col,
				List<String> rowList,String openRowTrace) {
			List<String> hideRowNumList = new ArrayList<String>();
    		ArrayList<ReportRow> reportRows = reportTable.getReportRows();
    		reportRows.get(0).getReportCells().get(col-1).setCellIcon("open");
    		if(!"true".equals(openRowTrace)){//是否显示展开路径
    			return hideRowNumList;
    		}
    		for(ReportRow reportRow:reportRows){
    			ReportCell reportCell = reportRow.getReportCells().get(col-1);
    			int rowid = reportCell.getRowid();
    			int rowspan = reportCell.getRowspan();
    			if(rowspan > 1){
	    			// Here groups are chosen by rowid itself, so rows="3" opens the group whose
	    			// spanning cell has rowid 3.
	    			if(rowList.contains(String.valueOf(rowid))){//展开那一行
	    				reportCell.setCellIcon("open");
	    				hideRowNumList.add(String.valueOf(rowid+ rowspan));
	    				for(int j=0;j<rowspan - 1;j++){
	    					reportRows.get(rowid + j).getReportCells().get(col-1).setCellIcon("open");
	    				}
	    			}else{
	    				reportCell.setCellIcon("close");
	    				for(int j=0;j< rowspan -1;j++){
	    					hideRowNumList.add(String.valueOf(rowid+j+1));
	    				}
	    				reportRows.get(rowid + rowspan - 1).getReportCells().get(col-1).setCellIcon("close");
	    			}
    			}
    		}
			return hideRowNumList;
		}
}
