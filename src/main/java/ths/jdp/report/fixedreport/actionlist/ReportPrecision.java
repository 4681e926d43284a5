/*
 * Reformats numeric cell text to a fixed number of decimals with thousands separators.
 * setPrecision gathers the target cells by row, column or single cell. It then passes each show
 * value through changeShowValue, which strips commas and rounds and formats through
 * decimalNumbers. The result is written back as the show value and, without commas, as the real
 * value.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportPrecision {
	public static void setPrecision(ReportTable reportTable, HashMap<String, String> paramMap)
			throws UnsupportedEncodingException {
		String scopetype = paramMap.get("scopetype");

		List<ReportCell> cells = new ArrayList<ReportCell>();

		// "row" is matched ignoring case, while "col" and "cel" must match exactly. Row and column
		// lists are 1-based, such as "1,3", and getValueList turns them into 0-based indexes;
		// hidden and title rows are skipped in both of these scopes.
		if ("row".equalsIgnoreCase(scopetype)) {
			ArrayList<Integer> valuelist = getValueList(paramMap.get("row"));
			for (int i = 0; i < valuelist.size(); i++) {
				if ((valuelist.get(i)) < reportTable.getReportRows().size()) {
					ReportRow row = reportTable.getReportRows().get((valuelist.get(i)));
					if ((!row.isHidden()) && (!row.isTitle())) {
						ArrayList<ReportCell> reportCells = row
								.getReportCells();
						for (int j = 0; j < reportCells.size(); j++) {
							cells.add(reportCells.get(j));
						}
					}
				}
			}
		} else if ("col".equals(scopetype)) {
			ArrayList<Integer> valuelist = getValueList(paramMap
					.get("col"));

			for (int i = 0; i < valuelist.size(); i++) {
				ArrayList<ReportRow> reportRows = reportTable.getReportRows();
				for (int j = 0; j < reportRows.size(); j++) {
					ReportRow row = reportRows.get(j);
					if ((!row.isHidden()) && (!row.isTitle())
							&& (valuelist.get(i)) < row.getReportCells().size()) {
						ReportCell reportCell = row.getReportCells().get(
								(valuelist.get(i)));
						cells.add(reportCell);
					}
				}
			}
		} else if (("cel".equals(scopetype))
				&& (Tool.isInt(paramMap.get("celrow")))
				&& (Tool.isInt(paramMap.get("celcol")))) {
			// The single-cell scope takes 1-based celrow and celcol and applies even to hidden or
			// title rows.
			int celrow = Integer.parseInt(paramMap.get("celrow")) - 1;
			int celcol = Integer.parseInt(paramMap.get("celcol")) - 1;
			ReportCell reportCell = reportTable.getReportRows()
					.get(celrow).getReportCells().get(celcol);
			cells.add(reportCell);
		}

		String comma = paramMap.get("comma");

		// An absent, blank or unparsable precision means 0 decimals; a parse failure is only
		// printed.
		int precision = 0;
		if (StringUtils.isNotBlank(paramMap.get("precision")))
			try {
				precision = Integer
						.parseInt(paramMap.get("precision"));
				
			} catch (Exception localException) {
				localException.printStackTrace();
			}

		for (int i = 0; i < cells.size(); i++) {
			String showvalue = cells.get(i).getShowvalue();
			showvalue = changeShowValue(showvalue, precision, comma);
			
			cells.get(i).setRealvalue(deleteComma(showvalue));
			
			cells.get(i).setShowvalue(showvalue);
		}
	}

	public static String changeShowValue(String showvalue, int precision,
			String comma) {
		showvalue = deleteComma(showvalue);
		if (Tool.isDouble(showvalue)) {
			showvalue = decimalNumbers(fromStringToDouble(showvalue),
					precision);
		}
		// Separators stay unless comma is exactly "false": "1234.567" at precision 2 gives
		// "1,234.57", or "1234.57" with comma="false". Text that Tool.isDouble rejects only loses
		// its commas.
		if ("false".equals(comma)) {
			showvalue = deleteComma(showvalue);
		}
		return showvalue;
	}

	public static String deleteComma(String commastr) {
		String value = "";
		if (!Tool.isNull(commastr) && commastr.contains(",")) {
			// \Q makes the comma a literal in the regex; null, empty or comma-free text is
			// returned as given.
			value = commastr.replaceAll("\\Q,", "");
		} else {
			value = commastr;
		}
		return value;
	}

	/**
	 * 按精度格式化数字，带千分位
	 * @param num
	 * @param prec
	 * @return
	 */
	public static String decimalNumbers(double num, int prec) {
		DecimalFormat df = new DecimalFormat();
		String str = "";
		if (prec > 0) {
			str = ".";
		}
		num = Tool.round(num, prec);
		for (int i = 0; i < prec; i++) {
			str = str + "0";
		}
		// The pattern is "#,##0" plus a dot and prec zeros, such as "#,##0.00" for prec 2, applied
		// after Tool.round.
		str = "#,##0" + str;
		df.applyPattern(str);
		return df.format(num);
	}

	public static double fromStringToDouble(String value) {
		String valuedele = "";
		valuedele = deleteComma(value);
		// Anything that is not numeric after removing commas yields 0.0 instead of an exception.
		if (Tool.isDouble(valuedele)) {
			try {
				return Double.parseDouble(valuedele);
			} catch (Exception e) {
				return 0.0;
			}
		}
		return 0.0;
	}

	private static ArrayList<Integer> getValueList(String value) {
		ArrayList<Integer> valuelist = new ArrayList<Integer>();
		// Entries that are not integers, or are below 1, are dropped: "2,0,x,5" gives [1, 4].
		if (value.contains(",")) {
			String[] valueArr = value.split(",");
			for (int i = 0; i < valueArr.length; i++) {
				if ((Tool.isInt(valueArr[i]))
						&& (Integer.parseInt(valueArr[i]) - 1 >= 0))
					valuelist.add(Integer.valueOf(Integer
							.parseInt(valueArr[i]) - 1));
			}
		} else if ((Tool.isInt(value)) && (Integer.parseInt(value) - 1 >= 0)) {
			valuelist.add(Integer.valueOf(Integer.parseInt(value) - 1));
		}
		return valuelist;
	}
}
