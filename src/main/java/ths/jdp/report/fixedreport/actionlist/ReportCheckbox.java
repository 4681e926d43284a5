/*
 * Inserts a checkbox cell at position tocol in every row not flagged as a sum row, by cloning that
 * row's cell at refercol. The header row gets a select-all box, and rows from fromrow on get a box
 * whose id and value are the escaped realvalue; other rows get an empty cell. A row's box can be
 * disabled by a value in a chosen column. The table is rebuilt from the row list once all rows are
 * changed.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;

import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 在表格tocol列插入一列checkbox，表头为全选框，数据行用realvalue作为checkbox的值。
 */
public class ReportCheckbox {

	/**
	 * 参数包括：表头行号，分项起始行，单元格所在列(固定)，要复制的单元格所在列，单元格的宽度，中间加~指定disable，前面是列，后面是显示的值。
	 * 
	 * @param reportTable
	 * @param paramMap
	 */
	public static void setCheckbox(ReportTable reportTable, HashMap<String, String> paramMap) {
		String titlerowstr = paramMap.get("titlerow");// 表头所在行
		// All four positions are 1-based, and values of 0 or less clamp to index 0; a missing or
		// non-integer value makes Integer.valueOf throw.
		int titlerow = Integer.valueOf(titlerowstr);
		titlerow = titlerow > 0 ? (titlerow - 1) : 0;
		String fromrowstr = paramMap.get("fromrow");// 分项起始行
		int fromrow = Integer.valueOf(fromrowstr);
		fromrow = fromrow > 0 ? (fromrow - 1) : 0;
		String tocolstr = paramMap.get("tocol");// 固定列
		int tocol = Integer.valueOf(tocolstr);
		tocol = tocol > 0 ? (tocol - 1) : 0;
		String refercolstr = paramMap.get("refercol");// 要复制的单元格所在列
		int refercol = Integer.valueOf(refercolstr);
		refercol = refercol > 0 ? (refercol - 1) : 0;
		String width = paramMap.get("width");// 单元格的宽度

		String disabled = paramMap.get("disabled");// 中间加~指定disable，前面是列，后面是显示的值。
		int isDisabled = -1;
		String isDisabledValue = "^";
		// disabled has the form col~values, and "^" marks that no rule applies. A box is disabled
		// when the row's realvalue in that column is contained in values, so 2~AB disables rows
		// whose second column holds A, B or AB.
		if (null != disabled && disabled.trim().length() > 0) {
			String[] arrs = disabled.split("~");
			if (arrs.length == 2) {
				isDisabled = Integer.valueOf(arrs[0]) > 0 ? (Integer.valueOf(arrs[0]) - 1) : 0;
				isDisabledValue = arrs[1];
			}
		}
		boolean disable = false;

		ArrayList<ReportRow> oldrows = reportTable.getReportRows();
		int rowsize = oldrows.size();
		for (int i = 0; i < rowsize; i++) {
			ReportRow oldrow = oldrows.get(i);
			boolean issum = oldrow.isSum();
			// 合计行不处理。
			if (!issum) {
				ArrayList<ReportCell> oldcCells = oldrow.getReportCells();
				if (isDisabled != -1 && !("^".equals(isDisabledValue))) {
					// The column index refers to the row before the checkbox cell is inserted.
					String showValue = oldcCells.get(isDisabled).getRealvalue();
					if (null != showValue && showValue.trim().length() > 0) {
						disable = isDisabledValue.contains(showValue);
					}
				}
				ReportCell cell = getCheckboxCell(i, titlerow, fromrow, refercol, disable, oldcCells);
				// 设置宽度
				cell.setWidth(width);
				// Inserting moves the cell at tocol and every cell after it one place right.
				oldcCells.add(tocol, cell);
			}
		}

		reportTable.reConstructArr(oldrows);
	}

	private static ReportCell getCheckboxCell(int i, int titlerow, int fromrow, int refercol, boolean disable, ArrayList<ReportCell> oldcCells) {
		ReportCell cell = (ReportCell) oldcCells.get(refercol).clone();
		// The header test comes first, so when titlerow equals fromrow that row gets the
		// select-all box. i counts every row in the list, sum rows included.
		if (i == titlerow) {// 表头
			String checkbox = "<input id='sel_all_checkbox' type='checkbox'/>";
			cell.setShowvalue(checkbox);
			cell.setShowsort(false);
		} else if (i >= fromrow) {// 分项起始行
			String checkbox = "";
			String attrValue = escapeAttr(cell.getRealvalue());
			if (disable) {
				checkbox = "<input style='color:grey;' name='sel_checkbox' disabled='disabled' type='checkbox' id='"
						+ attrValue + "' value='" + attrValue + "'/>";
			} else {
				checkbox = "<input name='sel_checkbox' type='checkbox' id='" + attrValue + "' value='"
						+ attrValue + "'/>";
			}
			cell.setShowvalue(checkbox);
			cell.setCellurls(null);
		} else {// 表头之前和分项之前
			cell.setShowvalue("");
			cell.setShowsort(false);
		}
		return cell;
	}

	// 转义HTML属性值中的特殊字符
	private static String escapeAttr(String value) {
		// String.valueOf turns null into the text null. The ampersand is replaced first, so the
		// entities added afterwards are not escaped a second time.
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}
}
