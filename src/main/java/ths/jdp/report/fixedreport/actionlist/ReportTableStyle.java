/*
 * Copies the table style and the column width mode from request parameters onto a ReportTable,
 * then pushes word-wrap and character-limit flags down to every cell. The width mode defaults to
 * bywindow when the parameter is absent.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.HashMap;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 通用报表自动换行动作类
 */
public class ReportTableStyle {
	public static void setTableStyle(ReportTable reportTable, HashMap<String, String> paramMap) {
		String style = paramMap.get("style");
		String tablewidthstyle = paramMap.get("tablewidthstyle"); // 表格宽度如何计算，根据窗口还是根据内容
		if (Tool.isNull(tablewidthstyle)){
			tablewidthstyle = "bywindow";
		}
		String maxchar = paramMap.get("maxchar");
		String wordbreak = paramMap.get("wordbreak");
		// Word wrapping is enabled only when wordbreak is true and the width follows the window.
		// For example, wordbreak=true with bycontent leaves every cell unwrapped.
		boolean flag = false;
		if (!Tool.isNull(style)) {
			reportTable.setTableStyle(style);
		}

		if ("true".equalsIgnoreCase(wordbreak) && "bywindow".equalsIgnoreCase(tablewidthstyle)) {
			flag = true;
		}
		reportTable.setTablewidthstyle(tablewidthstyle);

		for (int i = 0; i < reportTable.getReportRows().size(); i++) {
			for (int j = 0; j < reportTable.getReportRows().get(i).getReportCells().size(); j++) {
				reportTable.getReportRows().get(i).getReportCells().get(j).setWordBreak(flag);
				// maxchar applies only in bycontent mode and only when it parses as an integer;
				// otherwise cells keep their existing limit.
				if ("bycontent".equalsIgnoreCase(tablewidthstyle) && Tool.isInt(maxchar)) {
					reportTable.getReportRows().get(i).getReportCells().get(j).setMaxchar(Integer.parseInt(maxchar));
				}
			}
		}
	}

}
