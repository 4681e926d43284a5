/*
 * Marks report columns as sortable: the comma-separated 1-based numbers in the "col" parameter
 * become 0-based indexes, and the matching cell in every title row gets its show-sort flag set, so
 * a multi-row header marks each of its levels.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportSetOrderCol {
	public static void setOrderCol(ReportTable reportTable,HashMap<String,String> paramMap)throws UnsupportedEncodingException{
		String cols = paramMap.get("col");
		String[] strCols = cols.split(",");
		int[] intCols = new int[strCols.length];
		for(int i=0;i<strCols.length;i++){
			// The numbers are 1-based, so "1,3" becomes indexes 0 and 2.
			intCols[i]=Integer.parseInt(strCols[i])-1;
		}
		List<ReportRow> listRow = reportTable.getReportRows();
		for(int i=0;i<listRow.size();i++){
			ReportRow row = listRow.get(i);
			if(row.isTitle()){
				for(int j=0;j<intCols.length;j++){
					ReportCell reportCell = row.getReportCells().get(intCols[j]);
					reportCell.setShowsort(true);
				}
			}
		}
	}
}
