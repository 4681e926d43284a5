/*
 * Hides rows or columns of a report table, or stops columns from being exported, using 1-based
 * numbers from the parameter map or the columns a user is allowed to see. Hiding goes through
 * ReportTool.hiddenSpanCell for each affected cell, which also covers merged cells that span into
 * the hidden area. setAuthHiddenCol also masks the values of the cells it hides with an asterisk.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.auth.bean.ReportAuthContext;
import ths.jdp.report.auth.bean.ReportAuthResult;
import ths.jdp.report.common.util.ReportTool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportHidden {

	public static void setHiddenRow(ReportTable reportTable,
			HashMap<String, String> paramMap) {
		String row = paramMap.get("row");
		String value = "true";

		if (null == row || row.trim().length() <= 0) {
			return;
		}

		HashMap<Integer, String> scopeMap = new HashMap<Integer, String>();
		// "2,4" marks indexes 1 and 3; entries that are not integers or are below 1 are ignored.
		if (row.contains(",")) {
			String[] rowArr = row.split(",");
			for (int i = 0; i < rowArr.length; i++) {
				if (Tool.isInt(rowArr[i])) {
					if (Integer.parseInt(rowArr[i]) - 1 >= 0) {
						scopeMap.put(Integer.parseInt(rowArr[i]) - 1, value);
					}
				}
			}
		} else {
			if (Tool.isInt(row)) {
				if (Integer.parseInt(row) - 1 >= 0) {
					scopeMap.put(Integer.parseInt(row) - 1, value);
				}
			}
		}

		for (int i = 0; i < reportTable.getReportRows().size(); i++) {
			ReportRow reportRow = reportTable.getReportRows().get(i);
			if (!Tool.isNull(scopeMap.get(i))) {
				// The row itself is flagged hidden, and each of its cells is also passed on with
				// the hiddenRow mode.
				reportRow.setHidden(true);
				ArrayList<ReportCell> reportCells = reportRow.getReportCells();
				for (int j = 0; j < reportCells.size(); j++) {
					// 如果是合并单元格，还要处理扩散情况
					ReportTool.hiddenSpanCell(reportTable, reportCells.get(j),
							"hiddenRow");
				}
			}
		}
	}

	public static void setHiddenCol(ReportTable reportTable,
			HashMap<String, String> paramMap) {
		String col = paramMap.get("col");
		String value = "true";

		if (null == col || col.trim().length() <= 0) {
			return;
		}

		HashMap<Integer, String> scopeMap = new HashMap<Integer, String>();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		String[] colArr = col.split(",");
		for (int i = 0; i < colArr.length; i++) {
			if (Tool.isInt(colArr[i])) {
				if (Integer.parseInt(colArr[i]) - 1 >= 0) {
					scopeMap.put(Integer.parseInt(colArr[i]) - 1, value);
				}
			} else if (!Tool.isNull(colArr[i]) && colArr[i].contains("-")) {
				
				// A range such as "4-6" marks indexes 3, 4 and 5; only the first two parts after
				// splitting are used, and a start above the end marks nothing.
				String[] colSection = colArr[i].split("-");
				
				if (colSection.length >= 2) {
					String min = colSection[0];
					String max = colSection[1];
					if (Tool.isInt(min) && Tool.isInt(max)) {
						// The end is capped at 3000, so "1-5000" marks only columns 1 to 3000.
						max = (Integer.valueOf(max) > 3000) ? "3000" : max;
						for (int j = Integer.valueOf(min); j <= Integer.valueOf(max); j++) {
							scopeMap.put(j - 1, value);
						}
					}
				}
			}

		}

		for (int i = 0; i < reportTable.getReportRows().size(); i++) {
			ReportRow reportRow = reportTable.getReportRows().get(i);
			ArrayList<ReportCell> reportCells = reportRow.getReportCells();
			for (int j = 0; j < reportCells.size(); j++) {
				// Unlike rows, no column flag is set here, and hiding happens only inside
				// hiddenSpanCell with the hiddenCol mode.
				if (!Tool.isNull(scopeMap.get(j))) {
					// 如果是合并单元格，还要处理扩散情况
					ReportTool.hiddenSpanCell(reportTable, reportCells.get(j),
							"hiddenCol");
				}
			}
		}
	}
	/**
	 * 将指定列的IsExport属性设为false,
	 * @param reportTable
	 * @param paramMap
	 */
	public static void setNotCxportCol(ReportTable reportTable,
			HashMap<String, String> paramMap) {
		String col = paramMap.get("col");
		String value = "true";

		if (null == col || col.trim().length() <= 0) {
			return;
		}

		HashMap<Integer, String> scopeMap = new HashMap<Integer, String>();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		String[] colArr = col.split(",");
		for (int i = 0; i < colArr.length; i++) {
			// Only single numbers count here, so range entries such as "2-4" are ignored.
			if (Tool.isInt(colArr[i])) {
				if (Integer.parseInt(colArr[i]) - 1 >= 0) {
					scopeMap.put(Integer.parseInt(colArr[i]) - 1, value);
				}
			} 
		}

		for (int i = 0; i < reportTable.getReportRows().size(); i++) {
			ReportRow reportRow = reportTable.getReportRows().get(i);
			ArrayList<ReportCell> reportCells = reportRow.getReportCells();
			for (int j = 0; j < reportCells.size(); j++) {
				// The cell stays visible and only isexport is cleared.
				if (!Tool.isNull(scopeMap.get(j))) {
					// 只设置导出为false，不隐藏单元格
					reportCells.get(j).setIsexport(false);
				}
			}
		}
	}

	/**
	 * 根据权限隐藏列，并且将内容替换成*
	 * @param reportTable
	 * @param paramMap
	 */
	public static void setAuthHiddenCol(ReportTable reportTable,HashMap<String, String> paramMap){
		
		String xmlname = reportTable.getXmlName();
		// With no auth result for this report's XML name, or an empty column list, nothing is
		// hidden.
		ReportAuthResult authResult = ReportAuthContext.getAuthResult(xmlname);
		
		if(authResult == null){
			return;
		}
		
		String cols = authResult.getCols();
		
		if(Tool.isNull(cols)){
			return;
		}
		
		String[] split = cols.split(",");
		
		List<String> colList = Arrays.asList(split);
		
		for (int i = 0; i < reportTable.getReportRows().size(); i++) {
			
			ReportRow reportRow = reportTable.getReportRows().get(i);
			ArrayList<ReportCell> reportCells = reportRow.getReportCells();
			
			for (int j = 0; j < reportCells.size(); j++) {
				
				ReportCell reportCell = reportCells.get(j);
				String colname = reportCell.getColname();
				// Matching is by exact colname in every row, title rows included, so any column
				// not in the permitted list is hidden and both its shown and real values become an
				// asterisk.
				if(!colList.contains(colname)){
					//如果是合并单元格，还要处理扩散情况
					ReportTool.hiddenSpanCell(reportTable,reportCell,"hiddenCol");
					
					reportCell.setShowvalue("*");
					reportCell.setRealvalue("*");
				}
			}
		}
	}
}
