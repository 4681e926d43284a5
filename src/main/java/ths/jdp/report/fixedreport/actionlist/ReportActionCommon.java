/*
 * Decides whether a report row passes the optional "effect" rule, written as column=value or
 * column!=value, so row actions can skip rows that fail it.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.HashMap;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;

/**
 * @Desc:报表处理函数基类
 */
public class ReportActionCommon {

	/**
	 * @param reportRow
	 * @param paramMap
	 */
	static boolean effect(ReportRow reportRow, HashMap<String, String> paramMap) {
		boolean flag = true;
		String effect = paramMap.get("effect");
		if (Tool.isNull(effect)) {
			return flag;
		}
		else {
			// "!=" is used only when it appears after the first character. With "3!=Y" a row fails
			// when its 3rd cell's real value is "Y", and "3=" compares with an empty value. A
			// non-integer column, or more than two parts after the split, lets every row pass.
			String t = effect.indexOf("!=") > 0 ? "!=" : "=";
			String[] arr = effect.split(t);
			if (arr.length == 1) {
				arr = new String[]{ arr[0], "" };
			}
			if (arr.length == 2) {

				String colStr = arr[0];
				if (Tool.isInt(colStr)) {
					int col = Integer.parseInt(colStr) -1;
					ReportCell cell = reportRow.getReportCells().get(col);
					if("!=".equals(t)){
						if (arr[1].equals(cell.getRealvalue())) {
							flag =false;
						}
						  
					}
					else {
						if(!arr[1].equals(cell.getRealvalue())){
							flag =false;
						}
					}
				}
			}
		}
		return flag;
	}
}
