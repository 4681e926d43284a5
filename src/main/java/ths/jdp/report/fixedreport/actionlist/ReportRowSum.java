/*
 * Inserts a new column into every row of a ReportTable. Header rows get the typename label. Each
 * later row gets one figure from that row's existing cells: the sum, average, maximum or minimum,
 * computed by getValueByType and formatted with a DecimalFormat pattern.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 添加一列
 *
 */
public class ReportRowSum {
	/**
	 * 添加一列
	 * 
	 * @param reportTable
	 * @param paramMap
	 */
	public static void setRowSum(ReportTable reportTable, HashMap<String, String> paramMap) {
		String colStr = paramMap.get("col");

		String fromrowStr = paramMap.get("fromrow");

		String typename = paramMap.get("typename");

		String type = paramMap.get("type");

		String decimal = paramMap.get("decimal");

		// decimal is a DecimalFormat pattern; absent or blank becomes "0", which prints whole
		// numbers.
		decimal = decimal == null ? "0" : decimal.trim().equals("") ? "0"
				: decimal.trim();

		int colNum = Integer.valueOf(colStr);

		int col = colNum > 0 ? colNum - 1 : 0;

		// col and fromrow are 1-based, with 0 or less treated as 1; rows up to and including row
		// fromrow are labelled, so fromrow=2 labels the first two rows.
		int fromrow = Integer.valueOf(fromrowStr) > 0 ? Integer.valueOf(fromrowStr) - 1 : 0;

		DecimalFormat format = new DecimalFormat(decimal);

		ArrayList<ReportRow> rows = reportTable.getReportRows();

		int rowSize = rows.size();

		for (int j = 0; j < rowSize; j++) {

			ReportRow row = rows.get(j);
			List<ReportCell> cells = row.getReportCells();
			int cellSize = cells.size();

			// cellSize is read before the insert, so the new cell never counts toward its own
			// value.
			ReportCell cell = getCloneCell(cells, col);

			if (j <= fromrow) {
				cell.setShowvalue(typename);
				cells.add(col, cell);
			} else {
				double[] sums = new double[cellSize];

				for (int k = 0; k < cellSize; k++) {

					ReportCell oldCell = cells.get(k);

					String showValue = oldCell.getShowvalue();

					if (null == showValue || "".equals(showValue.trim())) {
						sums[k] = 0;
					} else{
						// Blank or non-numeric cells count as 0, also in averages: "3", "x", "5"
						// sums to 8 and averages 8/3, shown as "2.67" with pattern "0.00".
						if(Tool.isDouble(showValue))
							sums[k] = Double.valueOf(showValue);
					}

				}
				
				double value=getValueByType(sums, type);

				cell.setShowvalue(format.format(value));

				cells.add(col, cell);

			}

		}
	}

	/**
	 * 按照规则获取值
	 * @param sums
	 * @param type
	 * @return
	 */
	private static double getValueByType(double[] sums, String type) {
		int length=sums.length;
		double value=0;
		// Types starting with "m" begin from the first cell, and only "max" and "min" then
		// compare; other types sum, and "avg" divides by the cell count.
		if(type.toLowerCase().startsWith("m")){
			value=sums[0];
			for(int j=1;j<length;j++){
				if("max".equalsIgnoreCase(type)){
					value=(value)>sums[j]?(value):sums[j];
				}else if ("min".equalsIgnoreCase(type)){
					value=(value)<sums[j]?(value):sums[j];
				}
			}
		}else{
			for(int j=0;j<length;j++){
				value+=sums[j];
			}
			if("avg".equalsIgnoreCase(type)){
				value/=length;
			}
		}
		return value;
	}

	/**
	 * 新得到的单元格
	 * @param cells
	 * @param col
	 * @return
	 */
	private static ReportCell getCloneCell(List<ReportCell> cells, int col) {
		// The new cell is cloned from the cell just left of the insert position (or the first
		// cell when inserting at the start), so it inherits that cell's style.
		ReportCell oldCell = cells.get(col > 0 ? col - 1 : 0);
		ReportCell cell = (ReportCell) oldCell.clone();
		return cell;
	}
}
