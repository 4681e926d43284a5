/*
 * Builds a cross-tab (pivot) report from the report's SQL and puts it on a ReportTable through a
 * Paging object. If no SQL is set, a blank grid goes into the page instead. The "rows", "cols" and
 * "datas" creator parameters drive four generated queries over the base SQL: distinct row values
 * (paged), distinct column values, a row count, and a grouped aggregate query. Row titles and
 * column titles are built from those results, and aggregates are keyed by "&"-joined field values.
 * getTable then lays them out as header rows followed by data rows. Every query and key builder
 * rereads the same parameter map, so createCrosstabs must normalise "rows" and "cols" before any
 * of them runs.
 */
package ths.jdp.report.fixedreport.service.creator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.service.ReportWhereSqlParse;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

/**
 * In the creator parameters, "rows" and "cols" are comma-separated field lists and each "datas"
 * entry has the form column:function:alias. The token "-1" in rows or cols marks where the
 * aggregate columns are placed.
 */
public class ReportCrosstabs {

	/**
	 * Copies the titles and script onto the table first. It then chooses the blank grid when the
	 * data SQL is empty, otherwise the full cross-tab.
	 */
	public static void createReport(ReportTable reportTable,
			ReportXmlParse xmlParse, Paging page) throws Exception {

		createTableBaseparam(reportTable, xmlParse);

		String sqlStr = xmlParse.getXmldata().getDatatext();

		if (Tool.isNull(sqlStr)) {
			createNoSqlTable(xmlParse, page);

		} else {

			createCrosstabs(reportTable, xmlParse, page);
		}

	}

	/**
	 * Fetches the paged row titles, then the row total, column titles and aggregates unpaged, and
	 * hands the assembled grid to reportTable.Construct.
	 */
	public static void createCrosstabs(ReportTable reportTable,
			ReportXmlParse xmlParse, Paging page) throws Exception {

		// 行字段参数
		String rows = (String) xmlParse.getReportCreator().getParams().get("rows");
		// 列字段参数
		String cols = (String) xmlParse.getReportCreator().getParams().get("cols");

		// A missing field list becomes "-1", so later splits always yield at least one token.
		if (Tool.isNull(rows)) {
			xmlParse.getReportCreator().getParams().put("rows", "-1");
		}

		if (Tool.isNull(cols)) {
			xmlParse.getReportCreator().getParams().put("cols", "-1");
		}

		// 行字段参数
		rows = (String) xmlParse.getReportCreator().getParams().get("rows");
		// 列字段参数
		cols = (String) xmlParse.getReportCreator().getParams().get("cols");

		// This is a substring test on the raw strings. When neither list mentions "-1", the
		// aggregates are placed after the column fields; for example, cols "year" becomes
		// "year,-1".
		if (cols.indexOf("-1") < 0 && rows.indexOf("-1") < 0) {
			cols = cols + ",-1";
			xmlParse.getReportCreator().getParams().put("cols", cols);
		}

		// Only getRowTitle runs with the report's own page size. That makes the row titles the one
		// paged dimension.
		page.setPageSize(xmlParse.getXmldata().getPageSize());

		ArrayList<ArrayList<String>> rowsTitle = getRowTitle(reportTable,
				xmlParse, page);

		// The caller's page number and size are saved before widening the page to one huge page.
		// The count, column and data queries then see every row, and the saved values are put back
		// after the grid is built.
		int pageSize = page.getPageSize();
		int pageNo = page.getPageNum();
		page.setPageSize(Integer.MAX_VALUE);
		page.setPageNum(1);

		// 总行数
		Integer totalCount = getRowTotal(reportTable, xmlParse, page);

		// 获取列标题
		ArrayList<ArrayList<String>> colTitle = getColTitle(reportTable,
				xmlParse, page);

		Map<String, String> dataMap = getDataMap1(reportTable, xmlParse, page);

		// 获取参数中的title部分内容
		String title = (String) xmlParse.getReportCreator().getParams().get("title");
		if (Tool.isNull(title)) {
			title = "";
		}

		// The grid replaces the page list. The original paging values and the distinct-row total
		// are restored so the page describes the row titles, not the full result.
		page.setList(getTable(rowsTitle, colTitle, dataMap, title, xmlParse));
		page.setPageNum(pageNo);
		page.setPageSize(pageSize);
		page.setTotal(totalCount);

		// 合并列数
		int titleNum = 1;
		// The number of header rows equals the number of levels in a column title; it falls back
		// to 1 when there are no column titles.
		if (colTitle.size() > 0) {
			titleNum = colTitle.get(0).size();
		}

		Boolean.valueOf(xmlParse.getXmldata().getShowsort()).booleanValue();

		String hovercolor = xmlParse.getXmldata().getHovercolor();

		reportTable.Construct(page, titleNum, false, hovercolor, xmlParse);

	}

	/**
	 * The result holds one header row per column-title level, then one row per row title. Each
	 * data cell is looked up in dataMap under the row key followed by the column key, and missing
	 * cells become "".
	 */
	public static List<List<String>> getTable(
			ArrayList<ArrayList<String>> rowsTitle,
			ArrayList<ArrayList<String>> colTitle,
			Map<String, String> dataMap, String title, ReportXmlParse xmlParse)
			throws Exception {

		List<List<String>> returnList = new ArrayList<List<String>>();

		// 把列的头部塞入
		if (colTitle.size() > 0) {
			// Header row i holds level i of every column title. It is prefixed with the title text
			// once per row-title level so the header lines up above the row-title columns.
			for (int i = 0; i < colTitle.get(0).size(); i++) {

				List<String> row = new ArrayList<String>();

				if (rowsTitle.size() > 0) {
					for (int j = 0; j < rowsTitle.get(0).size(); j++) {
						row.add(title);
					}
				}

				for (int j = 0; j < colTitle.size(); j++) {

					row.add(colTitle.get(j).get(i));
				}

				returnList.add(row);

			}
		}

		// 把明细结果集塞入
		for (int i = 0; i < rowsTitle.size(); i++) {

			// The row's leading cells are its title values. The same values joined as "&v1&v2"
			// form the row part of the lookup key, matching the stKey built in getDataMap1.
			List<String> row = new ArrayList<String>();
			String rowKey = "";
			for (int j = 0; j < rowsTitle.get(i).size(); j++) {
				row.add(rowsTitle.get(i).get(j));

				rowKey = rowKey + "&" + rowsTitle.get(i).get(j);
			}

			for (int j = 0; j < colTitle.size(); j++) {

				String colKey = "";
				for (int k = 0; k < colTitle.get(j).size(); k++) {

					colKey = colKey + "&" + colTitle.get(j).get(k);
				}

				// For example, row title ["East"] and column title ["2020","Amount"] give the key
				// "&East&2020&Amount".
				if (null != dataMap.get(rowKey + colKey)) {
					row.add(dataMap.get(rowKey + colKey));
				} else {
					row.add("");
				}
			}

			returnList.add(row);

		}

		return returnList;
	}

	/**
	 * Runs the grouped aggregate query and stores each aggregate value under a key made of the
	 * surrounding field values plus the data alias. The keys use the same layout as getTable's row
	 * key plus column key.
	 */
	public static Map<String, String> getDataMap1(ReportTable reportTable,
			ReportXmlParse xmlParse, Paging page) throws Exception {

		ArrayList<ArrayList<String>> dataList = getDataList(reportTable,
				xmlParse, page);

		Map<String, String> dataMap = new HashMap<String, String>();

		// 行字段参数
		String rows = (String) xmlParse.getReportCreator().getParams().get("rows");
		List<String> rowArray = Tool.getStrToStrList(rows, ",");

		// 列字段参数
		String cols = (String) xmlParse.getReportCreator().getParams().get("cols");
		List<String> colArray = Tool.getStrToStrList(cols, ",");

		// 数据字段参数
		String datas = (String) xmlParse.getReportCreator().getParams().get("datas");
		List<String> dataArray = Tool.getStrToStrList(datas, ",");

		List<String> dataNameArray = new ArrayList<String>();

		// 取数据字段的别名
		for (int i = 0; i < dataArray.size(); i++) {

			// The alias is the third part of column:function:alias. An entry with fewer than three
			// parts throws ArrayIndexOutOfBoundsException here.
			dataNameArray.add(dataArray.get(i).split(":")[2]);
		}

		// 开始数据字段初始索引
		int dataIndexSt = 0;

		// 结束数据字段初始索引
		int dataIndexEnd = 0;

		// This finds where the aggregate columns sit in each result row. For example, rows
		// "region", cols "year,-1" and two datas give dataIndexSt = 1 + 1 = 2 and dataIndexEnd =
		// 4.
		if (rowArray.indexOf("-1") >= 0) {

			// 返回数据字段在行的索引
			dataIndexSt = rowArray.indexOf("-1");
			dataIndexEnd = dataIndexSt + dataArray.size();

		} else if (colArray.indexOf("-1") >= 0) {

			// 返回数据字段在列的索引
			dataIndexSt = rowArray.size() + colArray.indexOf("-1");
			dataIndexEnd = dataIndexSt + dataArray.size();
		} else {

			// 不存在 “-1”情况
			dataIndexSt = rowArray.size() + colArray.size();
			// With no "-1" in either list, the aggregate range starts after all row and column
			// fields.
			dataIndexEnd = dataIndexSt + dataArray.size() + 1;

		}

		for (int i = 0; i < dataList.size(); i++) {
			List<String> values = new ArrayList<String>();// 存放中间字段
			List<String> middleKeys = new ArrayList<String>();// 存放中间字段标识
			String stKey = "";// 存放开头字段标识
			String endKey = "";// 存放结尾字段标识

			int dataIndex = 0;

			// For example, result row ["East","2020","150","7"] with range 2..4 gives stKey
			// "&East&2020", an empty endKey, and values 150 and 7 tagged "&Amount" and "&Qty".
			for (int j = 0; j < dataList.get(i).size(); j++) {
				if (j < dataIndexSt) {
					// 获取开头部分
					stKey = stKey + "&" + dataList.get(i).get(j);

				} else if (j >= dataIndexEnd) {
					// 获取结尾部分
					endKey = endKey + "&" + dataList.get(i).get(j);
				} else {
					// 获取中间字段
					middleKeys.add("&" + dataNameArray.get(dataIndex));
					dataIndex++;
					values.add(dataList.get(i).get(j));

				}
			}

			// With a single data field and "-1" among several row or column fields, the titles
			// omit the alias. The key is then only the field values, matching titles taken
			// straight from the row or column query.
			for (int j = 0; j < dataNameArray.size(); j++) {
				String key = "";
				// 选择的“-1”为数据字段
				if ((dataArray.size() == 1)
						&& ((colArray.size() > 1 && colArray.contains("-1")) || (rowArray
								.size() > 1 && rowArray.contains("-1")))) {
					key = stKey + endKey;

				} else {

					key = stKey + middleKeys.get(j) + endKey;
				}

				// A later result row with the same key overwrites the earlier value.
				dataMap.put(key, values.get(j));

			}
		}

		return dataMap;
	}

	/**
	 * Row titles are the distinct row values from getRowList. When "-1" is in rows and there are
	 * several data fields, each value row is repeated once per alias, with the alias inserted at
	 * the "-1" position.
	 */
	public static ArrayList<ArrayList<String>> getRowTitle(
			ReportTable reportTable, ReportXmlParse xmlParse, Paging page)
			throws Exception {

		// 从数据库里取出的“结果标识”（即行），
		ArrayList<ArrayList<String>> rowsResult = getRowList(reportTable,
				xmlParse, page);

		// 行字段参数
		String rows = (String) xmlParse.getReportCreator().getParams().get("rows");
		List<String> rowArray = Tool.getStrToStrList(rows, ",");

		// 数据字段参数
		String datas = (String) xmlParse.getReportCreator().getParams().get("datas");
		List<String> dataArray = Tool.getStrToStrList(datas, ",");

		ArrayList<String> dataNameArray = new ArrayList<String>();

		for (int i = 0; i < dataArray.size(); i++) {

			dataNameArray.add(dataArray.get(i).split(":")[2]);

		}

		// 行标识内容填充
		ArrayList<ArrayList<String>> rowTitles = new ArrayList<ArrayList<String>>();

		// “-1”存在但不唯一
		if (rowArray.contains("-1") && dataArray.size() > 1) {
			if (rowsResult.size() > 0) {
				// 数据栏在行中的索引
				int dataNum = rowArray.indexOf("-1");

				// 在行中做填充
				ArrayList<ArrayList<String>> rowList = new ArrayList<ArrayList<String>>();
				// Each result row is added once per data field. The same list object is reused,
				// which is harmless because only copies of its sublists go into the titles.
				for (int i = 0; i < rowsResult.size(); i++) {
					for (int j = 0; j < dataArray.size(); j++) {

						ArrayList<String> row = rowsResult.get(i);
						rowList.add(row);
					}
				}
				for (int i = 0; i < rowList.size(); i++) {
					ArrayList<String> rowTitle = new ArrayList<String>();
					ArrayList<String> row = rowList.get(i);

					// The database row lacks the "-1" slot, so the "-1" index in rowArray equals
					// the number of fields before it. For example, ["East","A"] with rows
					// "region,-1,city" becomes ["East","Amount","A"].
					rowTitle.addAll(row.subList(0, rowArray.indexOf("-1")));
					rowTitle.add(dataNameArray.get(i % dataNameArray.size()));
					rowTitle.addAll(row.subList(rowArray.indexOf("-1"),
							row.size()));

					rowTitles.add(rowTitle);
				}

				// Titles that share the fields before the alias are reordered so their aliases
				// follow the order given in "datas".
				sortTitle(rowTitles, dataNum, dataNameArray);

			} else {
				// 直接为数据栏的别名
				for (int j = 0; j < dataArray.size(); j++) {
					// With no row values, each alias becomes a one-cell title of its own.
					ArrayList<String> row = new ArrayList<String>();
					row.add(dataArray.get(j).split(":")[2]);
					rowTitles.add(row);
				}
			}
		} else if (rowArray.contains("-1") && dataArray.size() == 1 && rowArray.size() == 1) {
			// “-1”存在但唯一
			ArrayList<String> rowTitle = new ArrayList<String>();
			// When "-1" is the only row field and there is one data field, a single title row
			// holds that alias.
			rowTitle.addAll(dataNameArray);
			rowTitles.add(rowTitle);

		} else {
			// “-1”不存在
			rowTitles = rowsResult;
		}

		return rowTitles;
	}

	/**
	 * Builds column titles the same way getRowTitle builds row titles, using "cols" and
	 * getColList; the alias goes at the "-1" index of the column list.
	 */
	public static ArrayList<ArrayList<String>> getColTitle(
			ReportTable reportTable, ReportXmlParse xmlParse, Paging page)
			throws Exception {

		// 从数据库里取出的“结果标识”（即列），
		ArrayList<ArrayList<String>> colsResult = getColList(reportTable,
				xmlParse, page);

		// 列字段参数
		String cols = (String) xmlParse.getReportCreator().getParams().get("cols");
		List<String> colArray = Tool.getStrToStrList(cols, ",");

		// 数据字段参数
		String datas = (String) xmlParse.getReportCreator().getParams().get("datas");
		List<String> dataArray = Tool.getStrToStrList(datas, ",");

		ArrayList<String> dataNameArray = new ArrayList<String>();

		for (int i = 0; i < dataArray.size(); i++) {

			dataNameArray.add(dataArray.get(i).split(":")[2]);

		}

		// 列标识内容填充
		ArrayList<ArrayList<String>> colTitles = new ArrayList<ArrayList<String>>();

		// “-1”存在但不唯一
		if (colArray.contains("-1") && dataArray.size() > 1) {
			if (colsResult.size() > 0) {
				// 数据栏在列中的索引
				int dataNum = colArray.indexOf("-1");

				// 在列中做填充
				ArrayList<ArrayList<String>> colList = new ArrayList<ArrayList<String>>();
				for (int i = 0; i < colsResult.size(); i++) {
					for (int j = 0; j < dataArray.size(); j++) {
						ArrayList<String> row = colsResult.get(i);
						colList.add(row);
					}
				}
				for (int i = 0; i < colList.size(); i++) {
					ArrayList<String> colTitle = new ArrayList<String>();
					ArrayList<String> col = colList.get(i);

					// For example, column values ["2020"] with cols "year,-1" give
					// ["2020","Amount"] and ["2020","Qty"].
					colTitle.addAll(col.subList(0, dataNum));
					colTitle.add(dataNameArray.get(i % dataNameArray.size()));
					colTitle.addAll(col.subList(dataNum, col.size()));

					colTitles.add(colTitle);

				}
				sortTitle(colTitles, dataNum, dataNameArray);
			} else {
				// 直接为纯数据栏的别名
				for (int j = 0; j < dataArray.size(); j++) {
					ArrayList<String> row = new ArrayList<String>();
					row.add(dataArray.get(j).split(":")[2]);
					colTitles.add(row);
				}
			}
		} else if (colArray.contains("-1") && dataArray.size() == 1
				&& colArray.size() == 1) {
			// “-1”存在但唯一
			ArrayList<String> colTitle = new ArrayList<String>();
			colTitle.addAll(dataNameArray);
			colTitles.add(colTitle);

		} else {
			// “-1”不存在
			colTitles = colsResult;
		}

		return colTitles;
	}

	/**
	 * Wraps the filtered base SQL and selects row fields, then column fields, with aggregate
	 * expressions spliced in at "-1", grouping by every plain field. For example, rows "region"
	 * and cols "year,-1" with data "amt:sum:Amount" select region, year and sum(amt), grouped by
	 * region and year.
	 */
	public static ArrayList<ArrayList<String>> getDataList(
			ReportTable reportTable, ReportXmlParse xmlParse, Paging page)
			throws Exception {

		// 从数据库里取出的“数据标识”，
		ArrayList<ArrayList<String>> dataResult = new ArrayList<ArrayList<String>>();

		ReportDatabase rptdb = new ReportDatabase();

		String datasource = xmlParse.getXmldata().getDatasource();// 数据源
		String sql = new ReportWhereSqlParse().setWhereSql(
				xmlParse.getXmldata().getDatatext(), xmlParse);// 带where条件的sql
		StringBuilder dataSql = new StringBuilder();
		StringBuilder groupStr = new StringBuilder();

		dataSql.append("SELECT  ");
		groupStr.append(" GROUP BY ");

		// 数据字段参数
		String datas = (String) xmlParse.getReportCreator().getParams().get("datas");
		List<String> dataArray = Tool.getStrToStrList(datas, ",");

		// 行字段参数
		String rows = (String) xmlParse.getReportCreator().getParams().get("rows");
		List<String> rowArray = Tool.getStrToStrList(rows, ",");

		for (int i = 0; i < rowArray.size(); i++) {
			
			// "-1" in rows expands to function(column) for each data entry in order. That order is
			// what getDataMap1 relies on to pair values with aliases.
			if (rowArray.get(i).equalsIgnoreCase("-1")) {
				
				for (String dataStr : dataArray) {
					String arr[] = dataStr.split(":");
					// Only entries with exactly three parts produce an aggregate expression.
					if (arr.length == 3) {
						String col = arr[0];
						String formula = arr[1];
						dataSql.append(" " + formula + "(" + col + ") ,");
					}

				}

			} else {
				dataSql.append(" " + rowArray.get(i) + " ,");
				groupStr.append(" " + rowArray.get(i) + " ,");
			}
		}

		// 列字段参数
		String cols = (String) xmlParse.getReportCreator().getParams().get("cols");
		List<String> colArray = Tool.getStrToStrList(cols, ",");

		for (int i = 0; i < colArray.size(); i++) {
			if (colArray.get(i).equalsIgnoreCase("-1")) {
				// The aggregates are emitted once: if rows already placed them, a "-1" in cols is
				// skipped.
				if (rowArray.contains("-1")) {
					continue;
				}
				
				for (String dataStr : dataArray) {
					String arr[] = dataStr.split(":");
					if (arr.length == 3) {
						String col = arr[0];
						String formula = arr[1];
						dataSql.append(" " + formula + "(" + col + ") ,");
					}

				}

			} else {
				dataSql.append(" " + colArray.get(i) + " ,");
				groupStr.append(" " + colArray.get(i) + " ,");
			}
		}

		// Drops the trailing comma of the select list. A GROUP BY with no field (still ending in
		// "BY ") is cleared entirely.
		if (dataSql.toString().endsWith(",")) {

			dataSql.delete(dataSql.length() - 1, dataSql.length());
			if (groupStr.toString().endsWith(",")) {
				groupStr.delete(groupStr.length() - 1, groupStr.length());
			} else {
				groupStr.setLength(0);
			}

		}

		dataSql.append("from  (" + sql + ") datatable ");
		dataSql.append(groupStr);

		ArrayList<ArrayList<String>> result = rptdb.getListNoTitle(dataSql
				.toString(), page, datasource, xmlParse);

		// A null result from the database layer means the query failed; its message becomes the
		// exception text.
		if (result == null) {
			throw new Exception(rptdb.getMessage());
		}

		dataResult.addAll(result);

		return dataResult;
	}

	/**
	 * Returns the distinct column-field values ordered by those fields. This is empty when cols is
	 * only "-1" or has no tokens.
	 */
	public static ArrayList<ArrayList<String>> getColList(
			ReportTable reportTable, ReportXmlParse xmlParse, Paging page)
			throws Exception {

		// 从数据库里取出的“列标识”，
		ArrayList<ArrayList<String>> colResult = new ArrayList<ArrayList<String>>();

		ReportDatabase rptdb = new ReportDatabase();

		String datasource = xmlParse.getXmldata().getDatasource();// 数据源

		String cols = (String) xmlParse.getReportCreator().getParams().get("cols");// 带逗号分隔的要用的列名数组

		String sql = new ReportWhereSqlParse().setWhereSql(
				xmlParse.getXmldata().getDatatext(), xmlParse);

		StringBuilder colSql = new StringBuilder();
		StringBuilder orderStr = new StringBuilder();

		colSql.append("SELECT distinct ");
		orderStr.append(" ORDER BY ");

		// 列字段（可能包含“-1”）
		List<String> colArray = Tool.getStrToStrList(cols, ",");

		// && binds tighter than ||, so this reads (only "-1") or (no tokens).
		if (colArray.contains("-1") && colArray.size() == 1
				|| colArray.size() == 0) {

			return colResult;
		}

		for (int i = 0; i < colArray.size(); i++) {
			if (!colArray.get(i).equalsIgnoreCase("-1")) {

				colSql.append(" " + colArray.get(i) + ",");

				orderStr.append(" " + colArray.get(i) + ",");

			}
		}

		// Removes the trailing comma from both the select list and the ORDER BY list.
		if (colSql.toString().endsWith(",")) {

			colSql.delete(colSql.length() - 1, colSql.length());
			orderStr.delete(orderStr.length() - 1, orderStr.length());

		}

		colSql.append(" from  (" + sql + ") coltable ");
		colSql.append(orderStr);

		ArrayList<ArrayList<String>> result = rptdb.getListNoTitle(colSql
				.toString(), page, datasource, xmlParse);

		if (result == null) {
			throw new Exception(rptdb.getMessage());
		}

		colResult.addAll(result);

		return result;
	}

	/**
	 * Returns one page of distinct row-field values. Sorting is passed through the page instead of
	 * the SQL, and the header row the paged call returns is stripped.
	 */
	public static ArrayList<ArrayList<String>> getRowList(
			ReportTable reportTable, ReportXmlParse xmlParse, Paging page)
			throws Exception {

		// 从数据库里取出的“结果标识”（即行），
		ArrayList<ArrayList<String>> rowsResult = new ArrayList<ArrayList<String>>();

		ReportDatabase rptdb = new ReportDatabase();

		xmlParse.getXmldata().getDatasource();
		String rows = (String) xmlParse.getReportCreator().getParams().get("rows");// 带逗号分隔的要用的列名数组
		String sql = new ReportWhereSqlParse().setWhereSql(
				xmlParse.getXmldata().getDatatext(), xmlParse);// 带where条件的sql

		List<String> rowArray = Tool.getStrToStrList(rows, ",");

		// Grouped as (only "-1") or (no tokens). In either case there are no row values to query.
		if (rowArray.contains("-1") && rowArray.size() == 1
				|| rowArray.size() == 0) {
			return rowsResult;
		}

		StringBuilder rowSql = new StringBuilder();
		StringBuilder orderStr = new StringBuilder();

		rowSql.append("SELECT distinct ");

		for (int i = 0; i < rowArray.size(); i++) {
			if (!rowArray.get(i).equalsIgnoreCase("-1")) {

				rowSql.append(" " + rowArray.get(i) + ",");
				orderStr.append(" " + rowArray.get(i) + ",");
			}
		}

		if (rowSql.toString().endsWith(",")) {

			rowSql.delete(rowSql.length() - 1, rowSql.length());
			orderStr.delete(orderStr.length() - 1, orderStr.length());

		}

		rowSql.append(" from  (" + sql + ") rowtable ");

		// Sort order goes on the page, and the report's default sort is cleared, so getPage orders
		// by the row fields only.
		page.setOrderBy(orderStr.toString());
		xmlParse.setDefaultsort("");

		// This is the one paged query: it uses the page number and size set in createCrosstabs.
		page = rptdb.getPage(rowSql.toString(), page, xmlParse);
		ArrayList<ArrayList<String>> result = (ArrayList) page.getList();

		if (result != null && result.size() > 0) {
			rowsResult.addAll(result);

			// The first row is the title row. When its last cell reads "RU", that trailing column
			// is removed from every row before the title row itself is dropped.
			ArrayList<String> row0 = rowsResult.get(0);
			if ("RU".equalsIgnoreCase(row0.get(row0.size() - 1))) {
				for (int i = 0; i < rowsResult.size(); i++) {
					ArrayList<String> row = rowsResult.get(i);
					row.remove(row.size() - 1);
				}
			}

			// 去掉标题行
			rowsResult.remove(0);
		}

		return rowsResult;

	}

	/**
	 * 
	 * 此函数用于获取reportTable的总行数
	 * 
	 * @param reportTable
	 * @param xmlParse
	 * @param page
	 * @throws Exception
	 */
	public static Integer getRowTotal(ReportTable reportTable,
			ReportXmlParse xmlParse, Paging page) throws Exception {

		ReportDatabase rptdb = new ReportDatabase();

		String datasource = xmlParse.getXmldata().getDatasource();// 数据源
		String rows = (String) xmlParse.getReportCreator().getParams().get("rows");// 带逗号分隔的要用的列名数组
		String sql = new ReportWhereSqlParse().setWhereSql(
				xmlParse.getXmldata().getDatatext(), xmlParse);// 带where条件的sql

		List<String> rowArray = Tool.getStrToStrList(rows, ",");

		// With "-1" as the only row field, the total is fixed at 1.
		if (rowArray.size() == 1 && rowArray.contains("-1")) {

			return 1;
		}

		StringBuilder rowSql = new StringBuilder();

		// Counts distinct combinations of the row fields over the filtered SQL.
		rowSql.append("SELECT COUNT(*)  FROM ");

		// 去掉排序条件
		rowSql.append("(SELECT distinct");

		for (int i = 0; i < rowArray.size(); i++) {
			if (!rowArray.get(i).equalsIgnoreCase("-1")) {

				rowSql.append(" " + rowArray.get(i) + ",");
			}
		}

		if (rowSql.toString().endsWith(",")) {

			rowSql.delete(rowSql.length() - 1, rowSql.length());

		}

		rowSql.append(" from  (" + sql + ") rowtable ) rowtable");

		ArrayList<ArrayList<String>> result = rptdb.getListNoTitle(rowSql
				.toString(), page, datasource, xmlParse);

		if (result == null) {
			throw new Exception(rptdb.getMessage());
		}

		// The count is read from the first cell of the first row and parsed as an integer.
		return Integer.parseInt(result.get(0).get(0));

	}

	/**
	 * 
	 * 此函数用于在没有SQL时构建空白表格
	 * 
	 * @param xmlParse
	 * @param page
	 * @throws Exception
	 */
	public static void createNoSqlTable(ReportXmlParse xmlParse, Paging page)
			throws Exception {
		HashMap<String, String> paramMap = xmlParse.getParamMap();

		// The grid defaults to 10 rows by 5 columns unless the XML parameter map holds integer
		// "rows" or "cols" values.
		int rows = 10;
		int cols = 5;

		if (Tool.isInt(paramMap.get("rows"))) {
			rows = Integer.parseInt(paramMap.get("rows"));
		}

		if (Tool.isInt(paramMap.get("cols"))) {
			cols = Integer.parseInt(paramMap.get("cols"));
		}
		List<List<String>> returnDataList = new ArrayList();
		ArrayList<String> rowList = new ArrayList();
		// The header row is labelled COL1 to COLn, followed by the requested number of rows of
		// empty strings.
		for (int c = 0; c < cols; c++) {
			rowList.add("COL" + (c + 1));
		}
		returnDataList.add(rowList);

		for (int r = 0; r < rows; r++) {
			rowList = new ArrayList();
			for (int c = 0; c < cols; c++) {
				rowList.add("");
			}
			returnDataList.add(rowList);
		}

		// The grid always lands on page 1 with a page size of 10, whatever the row count.
		page.setPageNum(1);
		page.setPageSize(10);
		page.setList(returnDataList);
	}

	/**
	 * 将XML基本参数拷贝到REPORTTABLE上
	 * 
	 * @param reportTable
	 * @param xmlParse
	 */
	public static void createTableBaseparam(ReportTable reportTable,
			ReportXmlParse xmlParse) throws Exception {
		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());
	}

	/**
	 * 对同一分类下的 titles 按照给定的顺序进行排序
	 * 
	 * @param titles
	 * @param dataNum
	 * @param dataNameArray
	 * @throws Exception
	 */
	public static void sortTitle(ArrayList<ArrayList<String>> titles,
			int dataNum, ArrayList<String> dataNameArray) throws Exception {
		// An exchange sort in place that only swaps pairs whose first dataNum cells are equal. A
		// pair is swapped when the earlier title's alias comes later in dataNameArray. When
		// dataNum is 0, every prefix is empty and equal, so all titles are ordered by alias.
		ArrayList<String> temp;
		for (int i = 0; i < titles.size() - 1; i++) {
			for (int j = i + 1; j < titles.size(); j++) {

				if (compareListToList(titles.get(i).subList(0, dataNum), titles
						.get(j).subList(0, dataNum))
						&& (dataNameArray
								.indexOf(titles.get(i).get(dataNum)) > dataNameArray
								.indexOf(titles.get(j).get(dataNum)))) {
					temp = titles.get(i);
					titles.set(i, titles.get(j));
					titles.set(j, temp);
				}
			}
		}
	}

	/**
	 * 比较两个序列是否一致
	 * 
	 * @param source
	 *            原序列
	 * @param target
	 *            目标序列
	 * @return 一致时返回true
	 */
	public static boolean compareListToList(List<String> source,
			List<String> target) throws Exception {

		// Lists are equal only when their sizes match and each pair of elements is equal by
		// equals. Two empty lists are equal.
		boolean flag = true;
		if (source.size() == target.size()) {
			for (int i = 0; i < source.size(); i++) {
				if (!source.get(i).equals(target.get(i))) {

					flag = false;
					break;

				}

			}
		} else {
			flag = false;
		}
		return flag;
	}

}
