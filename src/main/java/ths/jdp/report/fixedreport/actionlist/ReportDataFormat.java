/*
 * Reformats date values in report cells, rewriting both their shown value and their real value
 * with a SimpleDateFormat pattern. dataFormat picks the target cells by scope from 1-based numbers
 * (whole rows, one column across every row, or a single cell) and passes each one to formatData.
 * formatData recognises a value either as epoch milliseconds or through the input patterns listed
 * under data_from_format_date in ReportMap.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.joda.time.DateTime;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.service.ReportMap;

public class ReportDataFormat {

	/**
	 * Minimum length a value needs before it is tried as epoch milliseconds; e.g. 1000000000000
	 * has 13 digits and qualifies.
	 */
	private static final int MILLION_TIME_LENGTH = 10;

	/**
	 * 格式化时间
	 * 
	 * @param reportTable
	 * @param paramMap
	 */
	public static void dataFormat(ReportTable reportTable,
			HashMap<String, String> paramMap) {

		String scopetype = paramMap.get("scopetype");
		String format = paramMap.get("format");

		List<ReportCell> cells = new ArrayList<ReportCell>();
		// The row scope is matched without regard to case, while col and cel must match exactly.
		if ("row".equalsIgnoreCase(scopetype)) {
			ArrayList<Integer> valuelist = getValueList(paramMap.get("row"));
			for (int i = 0; i < valuelist.size(); i++) {
				ArrayList<ReportCell> reportCells = reportTable.getReportRows().get(
					valuelist.get(i)).getReportCells();
				for (int j = 0; j < reportCells.size(); j++) {
					cells.add(reportCells.get(j));
				}
			}
		} else if ("col".equals(scopetype)) {
			ArrayList<Integer> valuelist = getValueList(paramMap.get("col"));
			for (int i = 0; i < valuelist.size(); i++) {
				ArrayList<ReportRow> reportRows = reportTable.getReportRows();
				for (int j = 0; j < reportRows.size(); j++) {
					// Rows shorter than the requested column are skipped rather than failing.
					if (valuelist.get(i) >= reportRows.get(j).getReportCells().size()) {
						continue;
					}
					ReportCell reportCell = reportRows.get(j)
							.getReportCells()
							.get(valuelist.get(i));
					cells.add(reportCell);
				}
			}
		} else if ("cel".equals(scopetype)) {
			if(Tool.isInt(paramMap.get("celrow")) && Tool.isInt(paramMap.get("celcol"))){
				// celrow and celcol are 1-based, and both must pass Tool.isInt or no cell is
				// chosen.
				int celrow = Integer.parseInt(paramMap.get("celrow")) - 1;
				int celcol = Integer.parseInt(paramMap.get("celcol")) - 1;
				ReportCell reportCell = reportTable.getReportRows().get(celrow)
					.getReportCells().get(celcol);
				cells.add(reportCell);
			}
		}

		for (ReportCell reportCell : cells) {
			formatData(reportCell, format);
		}
	}

	/**
	 * 格式化单元格内容
	 * 
	 * @param reportCell
	 * @param format
	 */
	@SuppressWarnings("unused")
	private static void formatData(ReportCell reportCell, String format) {
		String realvalue = reportCell.getRealvalue();
		if (realvalue == null) {
			return;
		}
		Date millionDate = null;//毫秒转成的日期对象
		if (!Tool.isNull(realvalue) && realvalue.length() >= MILLION_TIME_LENGTH) {
			try {
				DateTime dateTime = new DateTime(Long.parseLong(realvalue));
				millionDate = dateTime.toDate();
			} catch (Exception e) {
			}
		}
		try {
			SimpleDateFormat smf = new SimpleDateFormat(format);
			List<Map<String, String>> list = (List<Map<String, String>>) ReportMap
					.getAllWord().get("data_from_format_date");
			// Every pattern is tried in turn, and each one that parses the raw value overwrites
			// showvalue, so the last matching pattern wins. The millisecond date replaces the
			// parsed date only inside a successful parse, so a timestamp is formatted only when
			// some pattern also parses its raw text.
			for (Map<String, String> map : list) {
				for (String key : map.keySet()) {
					try {
						SimpleDateFormat smf1 = new SimpleDateFormat(key);
						Date date = smf1.parse(realvalue);
						String value;
						if (millionDate != null) {
							value = smf.format(millionDate);
						} else {
							value = smf.format(date);
						}
						reportCell.setShowvalue(value);
					} catch (ParseException e) {
					}

				}
			}
			// Runs even when no pattern matched, in which case realvalue takes whatever showvalue
			// the cell already had.
			reportCell.setRealvalue(reportCell.getShowvalue());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到处理值所在数字
	 * 
	 * @param value
	 * @return
	 */
	private static ArrayList<Integer> getValueList(String value) {
		// Turns a 1-based list such as "1,3" into the indexes [0, 2], dropping entries that are
		// not integers or are below 1; value must be non-null.
		ArrayList<Integer> valuelist = new ArrayList<Integer>();
		if (value.contains(",")) {
			String[] valueArr = value.split(",");
			for (int i = 0; i < valueArr.length; i++) {
				if (Tool.isInt(valueArr[i])) {
					if (Integer.parseInt(valueArr[i]) - 1 >= 0) {
						valuelist.add(Integer.parseInt(valueArr[i]) - 1);
					}
				}
			}
		} else {
			if (Tool.isInt(value)) {
				if (Integer.parseInt(value) - 1 >= 0) {
					valuelist.add(Integer.parseInt(value) - 1);
				}
			}
		}
		return valuelist;
	}
}
