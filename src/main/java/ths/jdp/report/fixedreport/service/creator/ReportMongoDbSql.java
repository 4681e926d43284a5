/*
 * Builds an ordinary report, either from a query run through ReportDatabase.queryMongoDBPage or,
 * when the XML carries no query text, as a blank grid. createReport copies titles, script and
 * toolbar from xmlParse, and derives the title count, sort flag, hover color and page size. It
 * then fills the page and calls the matching ReportTable construct method. setDataCols runs only
 * on query results: it records column positions in xmlParse and swaps headers for configured
 * descriptions.
 */
package ths.jdp.report.fixedreport.service.creator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportXmlData;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

/**
 * 通过数据库查询创建普通报表对象
 * 
 * 
 */
public class ReportMongoDbSql {

	public static void createReport(ReportTable reportTable,
			ReportXmlParse xmlParse, Paging page) throws Exception {
		ReportXmlData xmldata = xmlParse.getXmldata();

		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());

		// Empty gives 0, a positive value is kept, and zero or negative becomes 1; a non-numeric
		// value makes Integer.valueOf throw.
		int titleNum = Tool.isNull(xmldata.getTitlenum()) ? 0 : (Integer
				.valueOf(xmldata.getTitlenum()) > 0 ? Integer.valueOf(xmldata
				.getTitlenum()) : 1);
		boolean showSort = Boolean.valueOf(xmldata.getShowsort());
		String hovercolor = xmldata.getHovercolor();
		int pageSize = xmldata.getPageSize();
		// The XML page size applies only while the caller's page size is below 60000; larger
		// requested sizes are kept.
		if (page.getPageSize() < 60000) {
			page.setPageSize(pageSize);
		}

		// 有sql查询语句则按照数据库查询结果生成报表，否则生成标准空白模板
		String command = xmldata.getDatatext();

		if (Tool.isNull(command)) {// 生成空白模板
			HashMap<String, String> paramMap = xmlParse.getParamMap();

			// The default blank grid is 10 rows by 5 columns; the rows and cols request parameters
			// override it only when Tool.isInt accepts them. For example, rows=2 and cols=3 give
			// header COL1, COL2, COL3 and two rows of three empty strings.
			int rows = 10;
			int cols = 5;

			if (Tool.isInt(paramMap.get("rows"))) {
				rows = Integer.parseInt(paramMap.get("rows"));
			}
			if (Tool.isInt(paramMap.get("cols"))) {
				cols = Integer.parseInt(paramMap.get("cols"));
			}

			List<List<String>> returnDataList = new ArrayList<List<String>>();
			ArrayList<String> rowList = new ArrayList<String>();

			// 生成标题栏列名
			for (int c = 0; c < cols; c++) {
				rowList.add("COL" + (c + 1));
			}
			returnDataList.add(rowList);

			// 生成空数据
			for (int r = 0; r < rows; r++) {
				rowList = new ArrayList<String>();
				for (int c = 0; c < cols; c++) {
					rowList.add("");
				}
				returnDataList.add(rowList);
			}

			// The blank grid is a single page, so the page number is forced to 1.
			page.setPageNum(1);
			page.setList(returnDataList);

			// 构建报表
			reportTable.Construct(page, titleNum, showSort, hovercolor, xmlParse);
		} else {// 数据库查询
			ReportDatabase rptdb = new ReportDatabase();
			page = rptdb.queryMongoDBPage(command, page, xmlParse);
			// An empty result list is treated as failure and reported with the database helper's
			// message.
			if (page.getList().isEmpty()) {
				throw new Exception(rptdb.getMessage());
			}

			page = setDataCols(page, xmlParse);

			reportTable.ConstructSqlTable(page, titleNum, showSort, hovercolor,
					xmlParse);
		}
	}
	
	/**
	 * Uses the first result row as the header. Each original column name is recorded in xmlParse's
	 * column index with its position, then replaced by the configured coldescr if the datacols map
	 * has one. The index is filled before the rename, so lookups by raw column name keep working.
	 * The list is changed in place and the same page is returned.
	 */
	private  static Paging setDataCols(Paging page, ReportXmlParse xmlParse){
		// 如果定制了列的名称描述，则按照定制的描述进行显示
		Map<String, Map<String, String>> datacolsmap = xmlParse.getDatacolsmap();
		@SuppressWarnings("unchecked")
		ArrayList<ArrayList<String>> resultList=(ArrayList)page.getList();
		if (CollectionUtils.isNotEmpty(resultList)) {
			ArrayList<String> list = resultList.get(0);
			for (int i = 0; i < list.size(); i++) {
				String colname = list.get(i);
				xmlParse.getColIndex().put(colname, i); // 需要取数据的列名
				
				String coldescr = colname;
				if (datacolsmap.get(colname) != null && datacolsmap.get(colname).get("coldescr") != null){
					list.set(i, datacolsmap.get(colname).get("coldescr"));
				}
				
			}
		}
		return page;
		
	}

}
