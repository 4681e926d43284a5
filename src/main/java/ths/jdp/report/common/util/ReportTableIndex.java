/*
 * getColumnNameByIndex returns null for any table and index.
 */
package ths.jdp.report.common.util;

import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportTableIndex {
	public static String getColumnNameByIndex(ReportTable table,int index){
		return null;
	}
}
