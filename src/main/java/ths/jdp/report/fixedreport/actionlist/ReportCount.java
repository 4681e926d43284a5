/*
 * Adds a totals row to a report table, aggregated either by the database over the whole query
 * result or from the rows currently in the table. setCount picks the mode from sumStyle: any value
 * other than page runs aggregate SQL built by getSum and trims the results with tosubnum. A value
 * of page, or no value, folds the table's data rows together with getCellValue. Both modes clone
 * an existing row with copyRow as the template, place the new row after the title rows or at the
 * end, and then call reConstructArr so the cell array matches the row list.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ths.jdp.report.common.util.ReportArith;
import ths.jdp.report.common.util.ReportTool;
import ths.jdp.report.datasource.dao.ReportDataSourceManager;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.util.Tool;

/**
 * 求合并计算类
 */
public class ReportCount {

	/**
	 * 对源数据进行合并计算
	 * @param reportTable
	 * @param paramMap
	 * 参数 type 合并列合并方式 sumStyle（类型）： page或为空（本页合并）
	 * 其他（全部合并）
	 * @throws Exception
	 */
	public static void setCount(ReportTable reportTable, HashMap<String, String> paramMap) throws Exception {

		// Database mode: totals cover the full query result, not only the rows shown.
		if (null != paramMap.get("sumStyle")
				&& !paramMap.get("sumStyle").equals("page")) {

			ArrayList<ArrayList<String>> finalarrayList = new ArrayList<ArrayList<String>>();
			ArrayList<String> useList = new ArrayList<String>();

			// type 合并列合并方式

			System.out.println("------------finalSql--------------"
					+ paramMap.get("finalSql"));
			System.out.println("------------datasource--------------"
					+ paramMap.get("datasource"));

			ReportDatabase rptdb = new ReportDatabase();

			List<Integer> userCount = new ArrayList<Integer>();
			List<Integer> afterList = new ArrayList<Integer>();

			String finalSql = paramMap.get("finalSql");
			ReportXmlParse xmlParse = new ReportXmlParse();
			xmlParse.setParamMap(paramMap);
			// Report parameters are substituted into finalSql before it runs, and the result is
			// reused as the subquery of every aggregate.
			finalSql = xmlParse.replaceSqlParam(finalSql);
			finalSql = xmlParse.reparm(finalSql);
			ArrayList<ArrayList<String>> alllist = rptdb.getList(finalSql,
					paramMap.get("datasource"));
			// The first returned row supplies the column names used as aggregate targets. The last
			// row decides which columns count as numeric, with an empty value counting as 0.
			ArrayList<String> nameList = alllist.get(0);// 列名
			ArrayList<String> clounnameList = alllist.get(alllist.size() - 1);// 合计
			// 数字合计的列
			for (int j = 0; j < clounnameList.size(); j++) {
				String num = clounnameList.get(j);

				if (Tool.isNull(num)) {
					num = "0";
				}
				if (Tool.isDouble(num) || Tool.isInt(num)) {

					userCount.add(j);
				}
			}

			String typeStr = paramMap.get("type");
			// type is split on "|" and segment 0 is skipped. Each later segment is cols:function,
			// so "|3,5:sum" aggregates columns 3 and 5 (indices 2 and 4) with SQL sum when they
			// are numeric.
			String[] typeCols = typeStr.split("\\|");
			List<String> typeList = new ArrayList<String>();
			String flag = "";
			for (int i = 1; i < typeCols.length; i++) {

				String[] condiction = typeCols[i].split(":");// 第0个值是要合计的列，第1个值是合计方式

				// "all" aggregates every numeric column in order, so useList lines up with
				// userCount.
				if (condiction[0].equals("all")) {
					for (int i1 = 0; i1 < userCount.size(); i1++) {
						int cloum = userCount.get(i1);

						finalarrayList = getSum(nameList.get(cloum),
								finalSql, paramMap.get("datasource"),
								condiction[1]);
						if(finalarrayList !=null){
						// Row 1, cell 0 of the result holds the aggregate value; a failed query
						// gives null and leaves the cell blank.
						useList.add(tosubnum(finalarrayList.get(1).get(0)));
						}
						else{
							useList.add("");
						}
					}
				} else {

					// Any explicit column list switches the fill step below to afterList, whose
					// order matches the entries added to useList.
					flag = "notall";
					String[] notallList = condiction[0].split(","); // 要处理的列
					for (int j = 0; j < notallList.length; j++) {
						if (userCount.contains(Integer.valueOf(notallList[j])
								- 1)) {
							afterList.add(Integer.valueOf(notallList[j]) - 1);
							finalarrayList = getSum(nameList.get(Integer
									.valueOf(notallList[j]) - 1), finalSql,
									paramMap.get("datasource"), condiction[1]);
							if(finalarrayList !=null){
								useList.add(tosubnum(finalarrayList.get(1).get(0)));
							}
							else{
								
									useList.add("");
								}
						}
					}
				}

			}

			ArrayList<ReportRow> rows = reportTable.getReportRows();
			ReportRow newRow = null;
			// The second table row serves as the template, so the table needs at least two rows.
			newRow = copyRow(rows.get(1));
			// count starts with every column index; filled columns are removed from it, and
			// whatever remains is blanked.
			ArrayList<Integer> count = new ArrayList<Integer>();
			for (int i = 0; i < nameList.size(); i++) {
				count.add(i);

			}
			// 原始数据中没有选到的要被合计的列值进行置空处理
			if ("notall".equals(flag)) {
				for (int i = 0; i < afterList.size(); i++) {
					newRow.getReportCells().get(Integer.valueOf(afterList.get(i)))
							.setShowvalue(useList.get(i));
					newRow.getReportCells().get(Integer.valueOf(afterList.get(i)))
							.setRealvalue(useList.get(i));
					if (count.contains(afterList.get(i))) {
						// afterList.get returns an Integer, so remove drops the matching value,
						// not the element at that position.
						count.remove(afterList.get(i));
					}
				}
			}// 合计列
			else {

				for (int i = 0; i < userCount.size(); i++) {
					newRow.getReportCells().get(Integer.valueOf(userCount.get(i)))
							.setShowvalue(useList.get(i));
					newRow.getReportCells().get(Integer.valueOf(userCount.get(i)))
							.setRealvalue(useList.get(i));
					if (count.contains(userCount.get(i))) {
						count.remove(userCount.get(i));
					}
				}
			}

			for (int i = 0; i < count.size(); i++) {

				newRow.getReportCells().get(Integer.valueOf(count.get(i)))
						.setShowvalue("");
				newRow.getReportCells().get(Integer.valueOf(count.get(i)))
						.setRealvalue("");

			}

			String place = paramMap.get("place");
			String typename = paramMap.get("typename");
			String bgcolor = paramMap.get("bgcolor");
			String showcol = paramMap.get("showcol");
			// 合计统计列
			if (!Tool.isNull(showcol)) {
				// showcol is 1-based, and that cell is overwritten with the label from typename.
				newRow.getReportCells().get(Integer.valueOf(showcol)-1).setShowvalue(typename);
				newRow.getReportCells().get(Integer.valueOf(showcol)-1).setRealvalue(typename);
			}
			

			for (int i = 0; i < nameList.size(); i++) {
				newRow.getReportCells().get(Integer.valueOf(i)).setBgcolor(bgcolor);
			}
			// place=begin inserts the row right after the title rows; any other value appends it.
			if (!Tool.isNull(place) && place.equals("begin")) {
				rows.add(reportTable.getTitleRows(), newRow);
			} else {

				rows.add(newRow);
			}
			reportTable.reConstructArr(rows);

		}

		else {

			String fromrowStr = paramMap.get("fromrow");
			int fromrowInt = 0;
			String typeStr = paramMap.get("type");

			String types[] = null; // 用于存放每一列的合并方式
			// Each "|" segment is either cols:function, with 1-based columns or "all", or a bare
			// function applied to every column. Later segments override earlier ones, so
			// "sum|3:max" sums every column except column 3, which takes the maximum.
			String[] typeCols = typeStr.split("\\|");
			// 获得总列宽
			types = new String[reportTable.getReportRows().get(0)
					.getReportCells().size()];
			for (int i = 0; i < typeCols.length; i++) {
				String typecol = typeCols[i];
				String[] arr = typecol.split(":");
				if (!Tool.isNull(typecol)) {
					if (arr.length == 2) {
						String type = arr[1];
						String cols = arr[0];
						String[] colArr = cols.split(",");
						for (int j = 0; j < colArr.length; j++) {
							if (Tool.isInt(colArr[j])
									&& (Integer.parseInt(colArr[j]) - 1 >= 0)) {
								// 设置合并列号和合并方式
								types[Integer.parseInt(colArr[j]) - 1] = type;
							} else if (colArr[j].equalsIgnoreCase("all")) {
								// 表示全列合并
								for (int j2 = 0; j2 < types.length; j2++) {
									types[j2] = type;
								}
							}
						}
					}
					// 表示直接配置合并类型
					else {
						for (int j2 = 0; j2 < types.length; j2++) {
							types[j2] = typecol;
						}
					}
				}
			}
			String place = paramMap.get("place");
			String typename = paramMap.get("typename");
			String bgcolor = paramMap.get("bgcolor");
			String showcol = paramMap.get("showcol");

			//合计统计列
			int showcol_int = 0;
			if (!Tool.isNull(showcol)) {
				// showcol is 1-based; without it, the label goes into column 0 and no column is
				// blanked before it.
				showcol_int = (Integer.valueOf(showcol)-1);
			}
			
			// 计算合计的开始行
			if (Tool.isDouble(fromrowStr)) {
				// fromrow is 1-based and may be written as a decimal; values below 1 clamp to the
				// first row.
				fromrowInt = (int) Double.parseDouble(fromrowStr) - 1;
				if (fromrowInt < 0) {
					fromrowInt = 0;
				}
			}
			String decimal = paramMap.get("decimal");
			// An empty decimal pattern defaults to "0", meaning whole numbers; a pattern of "0.00"
			// would format 3.14159 as 3.14.
			decimal = (decimal == null) ? "0"
					: (decimal.trim().equals("") ? "0" : decimal.trim());
			DecimalFormat dfv = new DecimalFormat(decimal);

			ArrayList<ReportRow> rows = reportTable.getReportRows();
			int rowSize = rows.size();
			int title_sum_hidden_length = 0;// 标题、统计、隐藏的总行数
			if (rowSize > 0) {
				// 同一列有多少数字内容
				int doubleRowNum[] = new int[rows.get(0).getReportCells().size()];
				ReportRow countRow = null;
				for (int i = fromrowInt; i < rowSize; i++) {
					ReportRow row = rows.get(i);
					// Title, existing total and hidden rows are skipped and counted, and the count
					// function later subtracts them.
					if ((!row.isTitle()) && (!row.isSum())
							&& (!row.isHidden())) {
						if (countRow == null) {
							// The first data row is cloned as the accumulator. Numeric cells in
							// columns that have a function keep their value, and all others are
							// blanked.
							countRow = copyRow(row);
							for (int j = 0; j < row.getReportCells().size(); j++) {
								String curValue = row.getReportCells().get(
										Integer.valueOf(j)).getRealvalue();
								ReportCell countCell = countRow
										.getReportCells().get(
												Integer.valueOf(j));
								String countCellValue = countCell
										.getRealvalue();
								if ((Tool.isDouble(curValue))
										&& (Tool.isDouble(countCellValue))
										&& (!Tool.isNull(types[j]))) {
									countCell.setShowvalue(curValue);
									countCell.setRealvalue(curValue);
									doubleRowNum[j] += 1;
								} else {
									countCell.setShowvalue("");
									countCell.setRealvalue("");
								}
							}
						} else {
							for (int j = 0; j < row.getReportCells().size(); j++) {
								String curValue = row.getReportCells().get(
										Integer.valueOf(j)).getRealvalue();
								ReportCell countCell = (ReportCell) countRow
										.getReportCells().get(
												Integer.valueOf(j));
								String countCellValue = countCell
										.getRealvalue();

								// If both values are numeric, they are combined with the column's
								// function. If the accumulator is blank and the current value is
								// numeric, the accumulator starts from the current value. A
								// non-numeric current value leaves the accumulator unchanged.
								if ((Tool.isDouble(curValue))
										&& (Tool.isDouble(countCellValue))
										&& (!Tool.isNull(types[j]))) {
									double newValue = getCellValue(Double
											.parseDouble(curValue), Double
											.parseDouble(countCellValue),
											types[j]);
									countCell.setShowvalue(Tool.doubleToString(
											newValue, false));
									countCell.setRealvalue(Tool.doubleToString(
											newValue, false));
									doubleRowNum[j] += 1;
								} else if ((Tool.isDouble(curValue))
										&& (Tool.isNull(countCellValue))
										&& (!Tool.isNull(types[j]))) {
									countCell.setShowvalue(curValue);
									countCell.setRealvalue(curValue);
									doubleRowNum[j] += 1;
								}
							}
						}
					} else {
						title_sum_hidden_length += 1;
					}
				}
				if (null != countRow) {
					
					ArrayList<ReportCell> reportCells = countRow.getReportCells();
					//合计统计的显示名和类型设置
					reportCells.get(showcol_int).setShowvalue(typename);
					for (int i = 0; i < reportCells.size(); i++) {

						// Cells to the left of the label column are blanked in the display.
						if (i < showcol_int) {
							reportCells.get(i).setShowvalue("");
						}else{

							if ("avg".equalsIgnoreCase(types[i])) {
								String curValue = reportCells.get(i)
										.getRealvalue();
								if (Tool.isDouble(curValue)
										&& (doubleRowNum[i] > 0)) {
									// avg was accumulated as a sum, so 10, 20 and 30 give 60/3 =
									// 20.
									double value = Double.parseDouble(curValue)
											/ doubleRowNum[i];
									reportCells.get(i).setRealvalue(
											Double.toString(value));
								}
							} else if ("count"
									.equalsIgnoreCase(types[i])) {
								// count ignores the accumulated value. With 10 rows, fromrow 1 and
								// one title plus one hidden row, the result is 10 - 0 - 2 = 8.
								reportCells.get(i).setRealvalue(
										Double.toString(rowSize - fromrowInt
												- title_sum_hidden_length));
							}
							reportCells.get(i).setBgcolor(bgcolor);
						}
						if (i >= showcol_int && Tool.isDouble(reportCells.get(i).getRealvalue())) {
							// Without a decimal parameter, numeric values go through
							// ReportTool.subZeroAndDot; with one, they use the DecimalFormat
							// pattern.
							reportCells.get(i).setShowvalue(Tool.isNull(paramMap.get("decimal"))
									? ReportTool.subZeroAndDot(reportCells.get(i).getRealvalue())
									: dfv.format(Double.parseDouble(reportCells.get(i).getRealvalue())));
						}
						// Spans copied from the template are reset so the totals row has no merged
						// cells.
						reportCells.get(i).setColspan(1);
						reportCells.get(i).setRowspan(1);
					}
					if (!Tool.isNull(place) && place.equals("begin")) {
						rows.add(reportTable.getTitleRows(), countRow);
					} else {
						rows.add(countRow);
					}
				}

				// Runs whenever the table has rows, even if no data row produced a total.
				reportTable.reConstructArr(rows);
			}

		}

	}

	/**
	 * 计算合计内容
	 * 
	 * @param curValue
	 *            当前值
	 * @param aggregateValue
	 *            求和值
	 * @param type
	 *            合并方式 sum，max，min，avg
	 * @return 对内容进行合并计算
	 */
	public static double getCellValue(double curValue, double aggregateValue,
			String type) {
		// max and min keep the larger or the smaller value. Other types starting with m leave 0,
		// and every remaining type, including sum, avg and count, adds through ReportArith.add.
		double out = 0;
		if (type.toLowerCase().startsWith("m")) {
			if ("max".equalsIgnoreCase(type))
				out = curValue > aggregateValue ? curValue : aggregateValue;
			else if ("min".equalsIgnoreCase(type))
				out = curValue < aggregateValue ? curValue : aggregateValue;
		} else {
			out = ReportArith.add(curValue, aggregateValue);
		}
		return out;
	}

	/**
	 * 复制行 包括行格式、行内容，并标记为合计行
	 * 
	 * @param oldRow
	 * @return
	 */
	public static ReportRow copyRow(ReportRow oldRow) {
		ReportRow newRow = new ReportRow();
		for (int i = 0; i < oldRow.getReportCells().size(); i++) {
			// Cells are cloned rather than shared, so edits to the totals row stay off the source
			// row, and sorting is switched off on each copy.
			ReportCell reportCell = (ReportCell) oldRow.getReportCells().get(
					Integer.valueOf(i)).clone();
			reportCell.setShowsort(false);
			newRow.addReportCells(reportCell);
		}
		// Marking the copy as a sum row lets the page-mode loop skip it if totals are computed
		// again.
		newRow.setSum(true);
		newRow.setRowid(oldRow.getRowid());
		return newRow;
	}

	/**
	 * 给定数据库求合语句，返回合并后的数据。
	 * 
	 * @param sumName
	 * @param sqlall
	 * @param dataSource
	 * @param countType
	 * @return
	 * @throws SQLException
	 */
	public static ArrayList<ArrayList<String>> getSum(
			String sumName, String sqlall, String dataSource, String countType)
			throws SQLException {
		String sql = "";
		String datasql = "(" + sqlall + ") a ";
		String dbtype = ReportDataSourceManager.getDataSourceInstance().getDatabaseType(dataSource);
		// Oracle, dm and DB2 aggregate the column directly; other database types first CONVERT it
		// to decimal(20,2). For example, sum over column x gives "select sum(a.x) from (finalSql)
		// a".
		if (("ORACLE".equalsIgnoreCase(dbtype)) || ("dm".equalsIgnoreCase(dbtype))
				|| ("DB2".equalsIgnoreCase(dbtype))) {
			sql = "select  " + countType + "(a." + sumName + ") from "
					+ datasql;
		} else {
			sql = "select  " + countType + "(CONVERT(decimal(20,2),a."
					+ sumName + ")) from " + datasql;
		}
		ArrayList<ArrayList<String>> nowsum = new ArrayList<ArrayList<String>>();
		ReportDatabase rptdb = new ReportDatabase();
		try {
			nowsum = rptdb.getList(sql, dataSource);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed query returns null instead of throwing, and callers turn that into a blank
			// cell.
			nowsum = null;
		}
		return nowsum;
	}

	private static String tosubnum(String num) {
		// Truncates to at most two decimals without rounding: 12.345 gives 12.34 and 12.001 gives
		// 12, while 12.5 and values without a point are returned as they are.
		if (num.contains(".")) {
			String[] numList = num.split("\\.");
			String lasttwo = "";
			if (numList[1].length() >= 2) {
				lasttwo = numList[1].substring(0, 2);

				if (!"00".equals(lasttwo)) {

					num = numList[0] + "." + numList[1].substring(0, 2);
				}
				else {
					num = numList[0];
				}
			}
			else{
				num = numList[0] + "." +numList[1];
			}

		}
		return num;
	}

}
