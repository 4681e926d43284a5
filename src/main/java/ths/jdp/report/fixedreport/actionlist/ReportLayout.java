/*
 * Stores the requested layout and the picture and table widths on the table. For the two
 * side-by-side layouts, percentage widths that add up to more than 99 are each lowered by one
 * point.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.HashMap;

import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportLayout {
	public static void setReportLayout(ReportTable reportTable,
			HashMap<String, String> paramMap) {
		String reportLayout = paramMap.get("reportLayout");
		reportTable.setReportLayout(reportLayout);

		String layoutPictureWidth = paramMap.get("layoutPictureWidth");
		String layoutTableWidth = paramMap.get("layoutTableWidth");
		if (("plefttright".equalsIgnoreCase(
				reportLayout))
				|| ("prighttleft".equalsIgnoreCase(
						reportLayout))) {
			if (layoutPictureWidth != null && layoutTableWidth != null
					&& (layoutPictureWidth.indexOf("%") > 0)
					&& (layoutTableWidth.indexOf("%") > 0)) {
				int pwidth = Integer.parseInt(layoutPictureWidth.substring(0,
						layoutPictureWidth.indexOf("%")));
				int twidth = Integer.parseInt(layoutTableWidth.substring(0,
						layoutTableWidth.indexOf("%")));
				// Only the integer before the first "%" is read, so "50%" and "50%" total 100 and
				// become "49%" and "49%"; widths without a "%" after some text are stored
				// unchanged.
				if (pwidth + twidth > 99) {
					pwidth--;
					twidth--;
					layoutPictureWidth = pwidth + "%";
					layoutTableWidth = twidth + "%";
				}
			}
		}
		reportTable.setLayoutPictureWidth(layoutPictureWidth);
		reportTable.setLayoutTableWidth(layoutTableWidth);
	}
}
