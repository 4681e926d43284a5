/*
 * Writes a computed value into report cells. Row and column references in the parameters are first
 * turned into 0-based indexes by two helpers, which accept "N" for the last row or column. For
 * type "TB", it reads two source cells from one row and writes their percentage change into each
 * target cell. Any other type leaves the cells unchanged.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportSetValue {

	public static void setCellValue(ReportTable reportTable, HashMap<String, String> paramMap) {
		String setrow = String.valueOf(paramMap.get("setrow"));
		String setcol = String.valueOf(paramMap.get("setcol"));
		String type = String.valueOf(paramMap.get("type")); // 类型 TB为同比计算
		String getrow = String.valueOf(paramMap.get("getrow"));
		String getcol = String.valueOf(paramMap.get("getcol"));

		ReportCell[][] cell = reportTable.getReportCells();
		ArrayList<ReportRow> reportList = reportTable.getReportRows();
		int cellLength = reportList.get(0).getReportCells().size();
		int rowLength = reportList.size();
		// The row helper resolves against the row-list size, and the column helper resolves
		// against the first row's cell count. Both are then used to index the two-dimensional cell
		// array.
		int setrows = getRealRowData(rowLength, setrow);
		String[] setcols = getRealColsData(cellLength, setcol);
		int getrows = getRealRowData(rowLength, getrow);
		String[] getcols = getRealColsData(cellLength, getcol);
		DecimalFormat format = new DecimalFormat("0.00");
		try {
			if ("TB".equalsIgnoreCase(type)) {
				double cellvalue = 0.0;
				// Both source values are formatted to two decimals before comparing, so a value
				// such as 0.004 counts as zero. Only the first two entries of getcol are read, so
				// getcol needs at least two columns.
				String cell1 = format.format(Double.valueOf(cell[getrows][Integer.valueOf(getcols[0]).intValue()].getShowvalue()));
				String cell2 = format.format(Double.valueOf(cell[getrows][Integer.valueOf(getcols[1]).intValue()].getShowvalue()));
				// 同比算法
				for (int i = 0; i < setcols.length; i++) {
					int in_setcol = Integer.valueOf(setcols[i]);
					// The result is (cell1 - cell2) / cell2 * 100. For example, 120 and 100 give
					// 20.00. When the base is zero, the result is 0.00 if both values are zero and
					// 100.00 otherwise.
					if (!"0.00".equals(cell2)) {
						cellvalue = (Double.valueOf(cell1) - Double.valueOf(cell2)) / Double.valueOf(cell2) * 100;
						cell[setrows][in_setcol].setShowvalue(format.format(cellvalue) + "");
					} else if ("0.00".equals(cell1) && "0.00".equals(cell2)) {
						cell[setrows][in_setcol].setShowvalue("0.00");
					} else {
						cell[setrows][in_setcol].setShowvalue("100.00");
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Unable to set report cell values from row " + getrow + " and columns " + getcol, e);
		}
	}

	/**
	 * Turns a column spec into 0-based index strings, one per comma-separated entry. A plain
	 * number n gives n-1. "N" gives the last column. "N-k" gives k columns before the last; with
	 * 10 columns, "N-2" gives "7".
	 */
	private static String[] getRealColsData(int cellLength, String param) {
		String[] cols = null;
		String[] colvalue = null;
		try {
			if (param.contains(",")) {
				cols = param.split(",");
				colvalue = new String[cols.length];
				for (int i = 0; i < cols.length; i++) {
					if (cols[i].contains("N")) {
						if (cols[i].contains("-")) {
							String[] col = cols[i].split("-");
							colvalue[i] = ((cellLength - Integer.valueOf(col[1]).intValue()) - 1) + "";
						} else {
							colvalue[i] = (cellLength - 1) + "";
						}
					} else {
						colvalue[i] = (Integer.valueOf(cols[i]).intValue() - 1) + "";
					}
				}
			} else {
				if (param.contains("N")) {
					if (param.contains("-")) {
						String[] col = param.split("-");
						colvalue = new String[] { ((cellLength - Integer.valueOf(col[1]).intValue()) - 1) + "" };
					} else {
						colvalue = new String[] { (cellLength - 1) + "" };
					}
				} else {
					colvalue = new String[] { (Integer.valueOf(param).intValue() - 1) + "" };
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return colvalue;
	}

	/**
	 * "N" yields the last row index, and a number n yields n-1. With 12 rows, "N" gives 11 and "5"
	 * gives 4.
	 */
	private static int getRealRowData(int rowLength, String param) {
		int rowsvalue = 0;
		try {
			if ("N".equals(param)) {// 表示最后一条数据
				rowsvalue = rowLength;
			} else {
				rowsvalue = Integer.valueOf(param);
			}
		} catch (Exception e) {

		}
		return rowsvalue - 1;
	}
}
