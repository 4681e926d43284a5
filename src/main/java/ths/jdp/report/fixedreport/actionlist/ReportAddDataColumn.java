/*
 * Inserts a computed column into a report table, one new cell per row, next to a reference column.
 * addDataColumn turns the 1-based settings into 0-based indexes. addColumn clones the reference
 * cell in each row, sets its real value from a sum, average, minimum, maximum or custom expression
 * over other columns, and inserts it. It then rebuilds the table's cell array.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.nfunk.jep.JEP;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.common.util.ReportArith;
import ths.jdp.report.common.util.ReportTool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * @Description: 填表添加列
 */
public class ReportAddDataColumn {

	/**
	 * @Description: 添加列统计
	 * @param reportTable
	 */
	public static void addDataColumn(ReportTable reportTable, HashMap<String, String> paramMap)
			throws UnsupportedEncodingException {
		try {
			// 参照列号
			int col = Integer.parseInt(paramMap.get("col")) - 1;
			int cloneCol = col;
			// back:后面添加列;before前面添加列
			String position = paramMap.get("position");
			// 统计列 如 1,2,3
			String calculatecols = paramMap.get("calculatecols");
			if ("back".equals(position)) {
				col++;
			}
			if (!Tool.isNull(calculatecols)) {
				String[] strCols = calculatecols.split(",");
				int[] intCols = new int[strCols.length];
				for (int i = 0; i < strCols.length; i++) {
					intCols[i] = Integer.parseInt(strCols[i]) - 1;
				}
				addColumn(reportTable, col, cloneCol, position, intCols, paramMap);
			} else {
				addColumn(reportTable, col, cloneCol, position, null, paramMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}

	}
	
	public static boolean isNumeric(String str){
	    try{
	      // A null argument throws NullPointerException instead of returning false.
	      Double.parseDouble(str);
	      return true;
	    }catch(NumberFormatException e){
	      System.out.println("错误数字："+str);
	      return false;
	    }
	}

	/**
	 * @Description: 添加列统计，逻辑处理
	 * @param reportTable
	 * @param col
	 * @param position
	 * @param intCols
	 */
	private static void addColumn(ReportTable reportTable,
			int col, int cloneCol, 
			String position,
			int[] intCols, HashMap<String, String> paramMap) {
		String title = paramMap.get("title");
		String fomula = paramMap.get("fomula");
		String text = paramMap.get("text");
		String comma = paramMap.get("comma");
		int precision = 0;
		if (!Tool.isNull(paramMap.get("precision"))) {
			precision = Integer.parseInt(paramMap.get("precision"));
		}
		ArrayList<ReportRow> rows = reportTable.getReportRows();
		String customText = text;
		double result = 0;
		for (int i = 0; i < rows.size(); i++) {
			ReportRow reportRow = rows.get(i);
			ReportCell reportCell = (ReportCell) reportRow.getReportCells().get(cloneCol).clone();
			// text is reset for each row because the custom branch rewrites it with that row's
			// values.
			text = customText;
			result = 0;
			// A row that is both hidden and a title falls through to the hidden branch. Sum,
			// average, min and max read intCols, so they need calculatecols.
			if (!reportRow.isTitle() && !reportRow.isHidden()) {
				// 求和
				if ("sum".equals(fomula)) {
					// Non-numeric cells are skipped, so the values 4, x and 8 sum to 12.
					for (int j = 0; j < intCols.length; j++) {
						String cellvalue = reportRow.getReportCells().get(intCols[j]).getRealvalue();
		         if (isNumeric(cellvalue)) {
		           result = ReportArith.add(result, Double.parseDouble(cellvalue));
		         }

					}
				}

				// 求平均
				else if ("average".equals(fomula)) {
					for (int j = 0; j < intCols.length; j++) {
						String cellvalue = reportRow.getReportCells().get(intCols[j]).getRealvalue();
						if(Tool.isNull(cellvalue)){
						  cellvalue="0";
						}

		         if (isNumeric(cellvalue)) {
		           result = ReportArith.add(result, Double.parseDouble(cellvalue));
		         }
					}
					// The divisor is the number of listed columns, not the number of numeric ones:
					// 4, x and 8 give 12 / 3 = 4, and an empty cell counts as 0.
					result = ReportArith.div(result, intCols.length);
				}

				// 求最小值
				else if ("min".equals(fomula)) {
					// If no listed cell is numeric, min and max stay 0.
					boolean first = true;
					for (int j = 0; j < intCols.length; j++) {
						String cellvalue = reportRow.getReportCells().get(intCols[j]).getRealvalue();
		         if (isNumeric(cellvalue)) {
		           // The starting value comes from the first numeric listed column.
		           if (first) {
		             result = Double.parseDouble(cellvalue);
		             first = false;
		           } else {
		             result = result < Double.parseDouble(cellvalue) ? result : Double.parseDouble(cellvalue);
		           }
		         }
					}
				}

				// 求最大值
				else if ("max".equals(fomula)) {
					boolean first = true;
					for (int j = 0; j < intCols.length; j++) {
						String cellvalue = reportRow.getReportCells().get(intCols[j]).getRealvalue();
		         if (isNumeric(cellvalue)) {
		           if (first) {
		             result = Double.parseDouble(cellvalue);
		             first = false;
		           } else {
		             result = result > Double.parseDouble(cellvalue) ? result : Double.parseDouble(cellvalue);
		           }
		         }
					}
				}

				// 公式计算
				else if ("custom".equals(fomula)) {
					// Tokens such as [COL2] are replaced from the rightmost one leftward with the
					// row's real values, and all copies of a token are replaced at once.
					// "[COL1]*[COL2]" with the values 3 and 4 becomes "3*4", which gives 12.
					while (text.indexOf("[") >= 0) {
						String strCol = text.substring(text.lastIndexOf("["), text.lastIndexOf("]") + 1);
						String strCol1 = strCol.replace("[COL", "");
						strCol1 = strCol1.replace("]", "");
						int intCol = Integer.parseInt(strCol1) - 1;
						text = text.replace(strCol, reportRow.getReportCells().get(intCol).getRealvalue());
					}
					try {
						JEP jep = new JEP();
						jep.parseExpression(text);
						result = jep.getValue();
					} catch (Exception e) {
						System.out.println(e.getMessage());
						result = 0;
					}
				}

				// 设置结果
				String showvalue = String.valueOf(result);
				reportCell.setRealvalue(ReportPrecision.changeShowValue(showvalue, precision, comma));
			}
			// 隐藏行时，不添加实际值
			else if (reportRow.isHidden()) {
				reportCell.setRealvalue("");
			}
			// 设置标题
			else if (reportRow.isTitle()) {
				reportCell.setRealvalue(title);
				reportCell.setTitle(true);
			}

			// Links are cleared, so the new cell carries none over from the reference cell.
			ReportTool.insertSpanCell(reportTable, reportCell, "insertCol", position);
			reportCell.setCellurls(null);
			reportCell.setIsexport(true);
			reportRow.addReportCells(col, reportCell);
		}
		// This is called once, after every row has its new cell.
		reportTable.reConstructArr(rows);

	}
}
