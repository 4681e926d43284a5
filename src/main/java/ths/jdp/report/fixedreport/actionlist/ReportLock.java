/*
 * Applies top-row settings to a ReportTable. Both methods record the locked row count from toprow
 * and the column widths, then walk the first toprow rows. setTitleRow also marks those rows and
 * their cells as titles and can set colour and alignment, while setLockRow only recolours them.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportLock {
	public static void setTitleRow(ReportTable reportTable,
			HashMap<String, String> paramMap) {
		String toprow = paramMap.get("toprow");
		String colwidths = paramMap.get("colwidths");
		String bgcolor = paramMap.get("bgcolor");
		String align = paramMap.get("align");

		// A toprow that Tool.isInt rejects leaves the table untouched.
		if (!Tool.isInt(toprow)) {
			return;
		}
		reportTable.setLockRows(Integer.parseInt(toprow));
		if (!Tool.isNull(colwidths))
			reportTable.setColWidths(colwidths);

		for (int i = 0; i < Integer.parseInt(toprow); i++) {
			// A toprow larger than the row count is still stored as the lock count; rows that do
			// not exist are skipped.
			if (reportTable.getReportRows() == null
					|| reportTable.getReportRows().size()<=i || reportTable.getReportRows().get(i) == null) {
				continue;
			}
			ReportRow reportRow = reportTable.getReportRows().get(i);

			reportRow.setTitle(true);
			if (!Tool.isNull(bgcolor)) {
				reportRow.setRowcolor(bgcolor);
			}

			ArrayList<ReportCell> reportCells = reportRow.getReportCells();
			for (int j=0; j < reportCells .size() ; j++) {
				reportCells.get(j).setTitle(true);

				if (!Tool.isNull(bgcolor)) {
					reportCells.get(j).setBgcolor(bgcolor);
				}

				if (!Tool.isNull(align)) {
					reportCells.get(j).setAlign(align);
				}
			}
		}
	}

	public static void setLockRow(ReportTable reportTable,
			HashMap<String, String> paramMap) {
		String toprow = paramMap.get("toprow");

		String bgcolor = paramMap.get("bgcolor");

		String colwidths = paramMap.get("colwidths");

		if (!Tool.isInt(toprow)) {
			return;
		}

		reportTable.setLockRows(Integer.parseInt(toprow));

		// Here colwidths and bgcolor are written even when null or empty, replacing any earlier
		// values.
		reportTable.setColWidths(colwidths);

		for (int i = 0; i < Integer.parseInt(toprow); i++) {
			if (reportTable.getReportRows() == null
					|| reportTable.getReportRows().size() <= i
					|| reportTable.getReportRows().get(i) == null) {
				continue;
			}
			ReportRow reportRow = reportTable.getReportRows().get(i);

			reportRow.setRowcolor(bgcolor);

			ArrayList<ReportCell> reportCells = reportRow.getReportCells();
			for (int j = 0; j < reportCells.size(); j++) {
				reportCells.get(j).setBgcolor(bgcolor);
			}
		}
	}
}
