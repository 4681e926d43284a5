/*
 * Shortens the shown text of chosen columns to set lengths and appends "...", starting from a
 * given row and skipping sum rows. Parameters are parsed into 0-based column indexes plus one
 * length per column. Each cell is then cut by doSubString, which can also set the cell's
 * show-title flag. The edited rows are passed back to the table through reConstructArr.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;

import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 *<function>
 *  <name>setSubString</name>
 *  <display></display>
 *  <param>
 *    <fromrow type="N">1</fromrow> 执行的开始行，可选，默认从第2行开始
 *    <col type="N">1</col> 截取的列，可指定多列，英文逗号分隔
 *    <length type="N">13</length> 截取的长度，可指定多列长度，英文逗号分隔
 *    <showtitle type="String">yes</showtitle> 是否在截取的单元格显示title
 * </param>
 *   <javaname>setSubString</javaname>
 *     <desc>截取列内容，超出长度的部分以...显示</desc>
 *</function>
 */
public class ReportSubString {

	public static void setSubString(ReportTable reportTable,
			HashMap<String, String> paramMap) {
		String fromrow = paramMap.get("fromrow");
		String col = paramMap.get("col");
		String length = paramMap.get("length");
		String showtitle = paramMap.get("showtitle");

		// If fromrow is missing or 0, processing starts at the second row, index 1. Otherwise the
		// 1-based fromrow is converted to an index.
		int int_fromrow = fromrow == null ? 1 : Integer.valueOf(fromrow) == 0 ? 1
				: Integer.valueOf(fromrow) - 1;

		// Without both a column list and a length list, nothing is changed.
		if (null == col || col.trim().length() <= 0 || length == null
				|| length.trim().length() <= 0)
			return;

		int[] cols = getSetSubCols(col);

		int int_cols = cols.length;

		int[] lengths = getSetSubLength(length, cols);

		ArrayList<ReportRow> rows = reportTable.getReportRows();
		int rowSize = rows.size();

		for (int i = int_fromrow; i < rowSize; i++) {
			ReportRow row = rows.get(i);

			boolean issum = row.isSum();
			if (!issum) {
				ArrayList<ReportCell> cells = row.getReportCells();

				for (int j = 0; j < int_cols; j++) {
					ReportCell cell = cells.get(cols[j]);

					doSubString(cell, lengths[j], showtitle);
				}
			}
		}

		reportTable.reConstructArr(rows);
	}

	private static void doSubString(ReportCell cell, int length, String showtitle) {
		String value = cell.getShowvalue();
		// Text longer than the limit is cut and gets "..." appended. With limit 4, "abcdefg"
		// becomes "abcd...". The show-title flag is set even when no cut happens.
		if (value.length() > length) {
			value = value.substring(0, length) + "...";

			cell.setShowvalue(value);
		}

		if (null != showtitle && "yes".equalsIgnoreCase(showtitle)) {
			cell.setShowtitle(true);
		}
	}

	/**
	 * Lengths pair with columns by position. Columns beyond the last given length reuse that
	 * length, so columns "2,3,4" with lengths "10,5" get 10, 5 and 5.
	 */
	private static int[] getSetSubLength(String length, int[] cols) {
		String[] strLength = length.split(",");

		int int_strLength = strLength.length;

		int int_cols = cols.length;

		int[] lengths = new int[int_cols];
		for (int i = 0; i < int_cols; i++) {
			if (i < int_strLength) {
				lengths[i] = Integer.valueOf(strLength[i]);
			} else {
				lengths[i] = Integer.valueOf(strLength[int_strLength - 1]);
			}
		}

		return lengths;
	}

	/**
	 * Column numbers are 1-based in the parameter, so "2" becomes index 1.
	 */
	private static int[] getSetSubCols(String col) {
		String[] strCols = col.split(",");

		int length = strCols.length;

		int[] cols = new int[length];

		for (int i = 0; i < length; i++) {
			int colnum = Integer.valueOf(strCols[i]) - 1;

			cols[i] = colnum;
		}

		return cols;
	}
}
