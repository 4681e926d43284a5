/*
 * Applies frozen-header and scrolling display settings to a ReportTable from string request
 * parameters. Each public method sets a display mode string and parses integer counts from
 * paramMap, with fallbacks. It also marks the leading rows as titles so they stay fixed while the
 * rest scrolls. The two marquee methods reuse setScrollSmooth and then overwrite its mode, so
 * whichever mode is set last is the one kept. In the scroll mode, cells flagged hidden get a zero
 * width.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 报表超级表格显示设置
 */
public class ReportSuperTable {

	// 超级表格（滚动冻结）显示
	public static void saveSuperTable(ReportTable reportTable, HashMap<String, String> paramMap) {
		// Each value is used only when it is a non-null integer string; otherwise the matching
		// setting falls back to a default below.
		String colStr = paramMap.get("col");
		String colRightStr = paramMap.get("colRight");
		String rowStr = paramMap.get("row");
		String rowFootStr = paramMap.get("rowFoot");
		String rowsInScrollableAreaStr = paramMap.get("rowsInScrollableArea");
		String columnsInScrollableAreaStr = paramMap.get("columnsInScrollableArea");
		reportTable.setSuperTableModel("tableScroll");
		if (!Tool.isNull(rowStr) && Tool.isInt(rowStr)) {
			reportTable.setSuperTableRow(Integer.parseInt(rowStr));

			// 冻结表头，将对应的row控制为Title
			for (int i = 0; i < Integer.parseInt(rowStr); i++) {
				if (reportTable.getReportRows() != null && reportTable.getReportRows().size() > i
						&& reportTable.getReportRows().get(i) != null) {
					ReportRow reportRow = reportTable.getReportRows().get(i);
					reportRow.setTitle(true);
					ArrayList<ReportCell> reportCells = reportRow.getReportCells();
					for (int j = 0; j < reportCells.size(); j++) {
						reportCells.get(j).setTitle(true);
					}
				}
			}
		} else {
			// No valid row count means no frozen header rows, and no rows are marked as titles.
			reportTable.setSuperTableRow(0);
		}

		if (!Tool.isNull(colStr) && Tool.isInt(colStr)) {
			reportTable.setSuperTableCol(Integer.parseInt(colStr));
		} else {
			reportTable.setSuperTableCol(0);
		}

		if (!Tool.isNull(colRightStr) && Tool.isInt(colRightStr)) {
			reportTable.setSuperTableColRight(Integer.parseInt(colRightStr));
		} else {
			reportTable.setSuperTableColRight(0);
		}

		if (!Tool.isNull(rowFootStr) && Tool.isInt(rowFootStr)) {
			reportTable.setSuperTableRowFoot(Integer.parseInt(rowFootStr));
		} else {
			reportTable.setSuperTableRowFoot(0);
		}

		if (!Tool.isNull(rowsInScrollableAreaStr) && Tool.isInt(rowsInScrollableAreaStr)) {
			reportTable.setSuperTableRowsInScrollableArea(Integer.parseInt(rowsInScrollableAreaStr));
		} else {
			// Unlike the other counts, which fall back to 0, the number of rows in the scroll area
			// defaults to 10.
			reportTable.setSuperTableRowsInScrollableArea(10);
		}

		if (!Tool.isNull(columnsInScrollableAreaStr) && Tool.isInt(columnsInScrollableAreaStr)) {
			reportTable.setSuperTableColumnsInScrollableArea(Integer.parseInt(columnsInScrollableAreaStr));
		} else {
			reportTable.setSuperTableColumnsInScrollableArea(0);
		}

		// 隐藏列的宽度设为0px
		for (int i = 0; i < reportTable.getReportRows().size(); i++) {
			ReportRow row = reportTable.getReportRows().get(i);

			for (int j = 0; j < row.getReportCells().size(); j++) {
				ReportCell cel = row.getReportCells().get(j);

				if (null == cel.getWidth()) {

				}
				if (cel.isHidden()) {
					cel.setWidth("0px");
				}

			}
		}

	}

	// 平滑滚动
	public static void setScrollSmooth(ReportTable reportTable, HashMap<String, String> paramMap) {
		String superTableRow = paramMap.get("superTableRow");
		String superTableCol = paramMap.get("superTableCol");
		String superTableHeight = paramMap.get("superTableHeight");
		String superTableWidth = paramMap.get("superTableWidth");
		if (!Tool.isNull(superTableRow) && Tool.isInt(superTableRow)) {
			// Uses the same title marking as saveSuperTable, driven by the superTableRow key
			// instead of row.
			reportTable.setSuperTableRow(Integer.parseInt(superTableRow));

			// 冻结表头，将对应的row控制为Title
			for (int i = 0; i < Integer.parseInt(superTableRow); i++) {
				if (reportTable.getReportRows() != null && reportTable.getReportRows().size() > i
						&& reportTable.getReportRows().get(i) != null) {
					ReportRow reportRow = reportTable.getReportRows().get(i);
					reportRow.setTitle(true);
					ArrayList<ReportCell> reportCells = reportRow.getReportCells();
					for (int j = 0; j < reportCells.size(); j++) {
						reportCells.get(j).setTitle(true);
					}
				}
			}
		} else {
			reportTable.setSuperTableRow(0);
		}

		if (!Tool.isNull(superTableCol) && Tool.isInt(superTableCol)) {
			reportTable.setSuperTableCol(Integer.parseInt(superTableCol));
		} else {
			reportTable.setSuperTableCol(0);
		}

		// Width and height are overwritten only when given as integers; otherwise the table keeps
		// its previous values and no default is applied.
		reportTable.setSuperTableModel("smooth");
		if (Tool.isInt(superTableWidth)) {
			reportTable.setSuperTableWidth(Integer.parseInt(superTableWidth));
		}
		if (Tool.isInt(superTableHeight)) {
			reportTable.setSuperTableHeight(Integer.parseInt(superTableHeight));
		}

	}

	public static void setTableRowMarquee(ReportTable reportTable, HashMap<String, String> paramMap) {
		// setScrollSmooth must run first because it sets the mode to smooth. The next line
		// replaces that mode with rowMarquee while keeping the parsed rows, columns and size.
		setScrollSmooth(reportTable, paramMap);
		reportTable.setSuperTableModel("rowMarquee");
		String marqueeInternalTime = paramMap.get("marqueeInternalTime");
		// The marquee interval defaults to 100 when the parameter is missing or not an integer.
		if (Tool.isInt(marqueeInternalTime)) {
			reportTable.setMarqueeInternalTime(Integer.parseInt(marqueeInternalTime));
		} else {
			reportTable.setMarqueeInternalTime(100);
		}
	}

	public static void setTableColMarquee(ReportTable reportTable, HashMap<String, String> paramMap) {
		// Follows the same sequence as the row marquee, ending in colMarquee mode with the same
		// interval default.
		setScrollSmooth(reportTable, paramMap);
		reportTable.setSuperTableModel("colMarquee");

		String marqueeInternalTime = paramMap.get("marqueeInternalTime");
		if (Tool.isInt(marqueeInternalTime)) {
			reportTable.setMarqueeInternalTime(Integer.parseInt(marqueeInternalTime));
		} else {
			reportTable.setMarqueeInternalTime(100);
		}
	}
}
