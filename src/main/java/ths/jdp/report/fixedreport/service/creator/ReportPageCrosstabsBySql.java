/*
 * Builds a cross-tab report from three queries held in the creator parameters: row headers
 * (paged), column headers and cell values. Each result loses its header row, and any trailing RU
 * column, through removeRuAndTitle. The header values are then laid into a two-dimensional grid,
 * and cells are filled from the value query keyed by row key and column key. The caller's page
 * number and size are restored and the row query's total is kept before the grid goes to
 * ReportTable.Construct; titles and script are set after that call.
 */
package ths.jdp.report.fixedreport.service.creator;

import java.util.ArrayList;
import java.util.HashMap;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

/**
 * 通过数据库的查询构建报表对象
 * 
 * 
 */
public class ReportPageCrosstabsBySql {

	public static void createReport(ReportTable reportTable,
			ReportXmlParse xmlParse, Paging page) throws Exception {

		// 分别取sql语句
		String rowsql = (String) xmlParse.getReportCreator().getParams()
				.get("rowsql");
		String rowsqlorderby = (String) xmlParse.getReportCreator().getParams()
				.get("rowsqlorderby");
		String totalsql = (String) xmlParse.getReportCreator().getParams()
				.get("totalsql");
		String colsql = (String) xmlParse.getReportCreator().getParams().get(
				"colsql");
		String datasql = (String) xmlParse.getReportCreator().getParams().get(
				"datasql");
		xmlParse.getXmldata().getDatasource();
		// Only the row query is sorted by rowsqlorderby; the sort is cleared before the column and
		// value queries.
		xmlParse.setDefaultsort(rowsqlorderby);

		// 查询涉及到的结果集
		int pageSize = page.getPageSize();
		page.setPageSize(xmlParse.getXmldata().getPageSize());
		int pageNo = page.getPageNum();
		long totalCount = 0;

		ReportDatabase rptdb = new ReportDatabase();
		// 取行信息
		page = rptdb.getPage(rowsql, page, xmlParse);
		// The total reported to the caller is the row query's count, since only rows are paged.
		totalCount = page.getTotal();
		ArrayList<ArrayList<String>> rowlist = (ArrayList) page
				.getList();
		rowlist = removeRuAndTitle(rowlist);
		int coltitles = 0;
		// Width of a row record, which is how many header columns sit at the left of the grid.
		if (rowlist.size() > 0)
			coltitles = (rowlist.get(0)).size();

		// 取列信息
		page.setPageSize(Integer.MAX_VALUE);
		page.setPageNum(1);
		xmlParse.setDefaultsort("");
		page = rptdb.getPage(colsql, page, xmlParse);
		ArrayList<ArrayList<String>> collist = (ArrayList) page
				.getList();
		collist = removeRuAndTitle(collist);
		int rowtitles = 0;
		// Width of a column record, which is how many header rows sit at the top of the grid.
		if (collist.size() > 0)
			rowtitles = (collist.get(0)).size();

		// 取数据
		page = rptdb.getPage(datasql, page, xmlParse);
		ArrayList<ArrayList<String>> datalist = (ArrayList) page
				.getList();
		datalist = removeRuAndTitle(datalist);

		// 组织行列交叉报表的数据结果
		String[][] frameArr = new String[rowlist.size() + rowtitles][collist
				.size()
				+ coltitles];
		String value = "";
		for (int i = 0; i < rowlist.size(); i++) {
			ArrayList<String> row = (ArrayList<String>) rowlist.get(i);
			for (int j = 0; j < row.size(); j++) {
				frameArr[i + rowtitles][j] = ((String) row.get(j)).trim();
			}
		}

		for (int i = 0; i < collist.size(); i++) {
			ArrayList<String> col = (ArrayList<String>) collist.get(i);
			for (int j = 0; j < col.size(); j++) {
				frameArr[j][i + coltitles] = ((String) col.get(j)).trim();
			}
		}

		// 放入到Map
		HashMap<String, String> dataMap = new HashMap<String, String>();
		// Only value records with exactly three fields count (row key, column key, value), stored
		// under rowkey_colkey; a later duplicate key replaces the earlier one.
		for (int i = 0; i < datalist.size(); i++) {
			ArrayList<String> data = (ArrayList<String>) datalist.get(i);
			if ((data.size()) == 3) {
				dataMap.put(((String) data.get(0)) + "_" + ((String) data.get(1)),
						(String) data.get(2));
			}
		}

		// Each cell's key joins the first field of its row (column 0) with the first field of its
		// column (row 0), so value records must use those first fields; empty values never
		// overwrite a cell.
		for (int row = 0; row < frameArr.length; row++) {
			for (int col = 0; col < frameArr[row].length; col++) {
				String Str_value = frameArr[row][0] + '_' + frameArr[0][col];
				if (!(Tool.isNull(dataMap.get(Str_value)))) {
					frameArr[row][col] = dataMap.get(Str_value);
				}
			}
		}

		ArrayList<ArrayList<String>> returnList = new ArrayList<ArrayList<String>>();
		for (int row = 0; row < frameArr.length; row++) {
			ArrayList<String> rowList = new ArrayList<String>();
			for (int col = 0; col < frameArr[row].length; col++) {
				// Cells still null, such as the top-left corner or cells with no matching value,
				// become empty strings.
				rowList.add(replaceNull(frameArr[row][col]));
			}
			returnList.add(rowList);
		}

		page.setPageNum(pageNo);
		page.setPageSize(pageSize);
		page.setTotal(totalCount);
		page.setList(returnList);
		Boolean.valueOf(
				xmlParse.getXmldata().getShowsort()).booleanValue();
		String hovercolor = xmlParse.getXmldata().getHovercolor();

		// The number of header rows is passed as the title count, and sorting is always off for
		// cross-tabs.
		reportTable.Construct(page, rowtitles, false, hovercolor, xmlParse);

		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());
	}

	private static String replaceNull(String oldValue) {
		if (Tool.isNull(oldValue)) {
			return "";
		}

		return oldValue;
	}

	/**
	 * Returns a new outer list without the header row. If the header's last cell is RU (any case),
	 * the last cell of every row, header included, is removed first. The inner row lists are
	 * shared with the input, so that removal also changes the caller's rows. Null or empty input
	 * gives an empty list.
	 */
	private static ArrayList<ArrayList<String>> removeRuAndTitle(
			ArrayList<ArrayList<String>> result) {
		ArrayList<ArrayList<String>> rowsResult = new ArrayList<ArrayList<String>>();
		if (result != null && result.size() > 0) {
			rowsResult.addAll(result);
			// 过滤权限列
			if ("RU".equalsIgnoreCase(rowsResult.get(0).get(
					rowsResult.get(0).size() - 1))) {
				for (int i = 0; i < rowsResult.size(); i++) {
					ArrayList<String> row = rowsResult.get(i);
					row.remove(row.size() - 1);
				}
			}
			rowsResult.remove(0);// 删除标题行
		}
		return rowsResult;
	}

}
