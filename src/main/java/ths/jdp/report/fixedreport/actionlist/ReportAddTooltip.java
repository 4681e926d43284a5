/*
 * Sets the tooltip flag on the cells of the chosen columns in every row of the report. The columns
 * come from a comma-separated list of 1-based numbers in "col". Title and non-data rows are
 * included, unlike the data-row filter used by the progress bars.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 
 * 报表添加鼠标提示
 *
 */
public class ReportAddTooltip {
	
	/**
	 * 对指定列的单元格显示鼠标提示
	 * @param reportTable 报表javabean
	 * @param paramMap 参数
	 * @throws UnsupportedEncodingException 
	 */
	public static void setTooltip(ReportTable reportTable, HashMap<String, String> paramMap) throws UnsupportedEncodingException{
		
			String cols = paramMap.get("col");
			
			// A missing "col" parameter throws here. For example, "1,3" becomes indices 0 and 2.
			String[] strCols = cols.split(",");
			int[] intCols = new int[strCols.length];
			for(int i=0;i<strCols.length;i++){
				intCols[i] = Integer.parseInt(strCols[i])-1;
			}
			
		
			//循环
			List<ReportRow> listRow = reportTable.getReportRows();
			for(int i=0;i<listRow.size();i++){
				ReportRow row = listRow.get(i);
		
				for(int j=0;j<intCols.length;j++){
					// A column number past the end of any row throws IndexOutOfBoundsException.
					ReportCell reportCell = row.getReportCells().get(intCols[j]);
					reportCell.setShowtitle(true);
				}
				
			}

	}

}
