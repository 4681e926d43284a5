/*
 * Builds a report from the SQL configured in the report XML. With no SQL it shows a blank grid
 * headed COL1..COLn; otherwise ReportWhereSqlParse adds the query conditions, the final SQL is
 * stored on reportXmlParse, ReportDatabase.getPage runs it for one page, and setDataCols swaps the
 * header's column names for configured descriptions before ConstructSqlTable renders it.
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
import ths.jdp.report.fixedreport.bean.ReportXmlData;
import ths.jdp.report.fixedreport.service.ReportWhereSqlParse;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

/**
 * 组织sql语句
 *
 */
public class ReportSql {

	/**
	 * 生成sql报表
	 * @param reportTable
	 * @param reportXmlParse
	 * @param page
	 * @throws Exception
	 */
	public static void createReport(ReportTable reportTable,
			ReportXmlParse reportXmlParse, Paging page) throws Exception {
		ReportXmlData xmldata = reportXmlParse.getXmldata();
		reportTable.setTableMainTitle(reportXmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(reportXmlParse.getXmldata().getSecondtitle());
		reportTable.setXmlName(reportXmlParse.getXmlname());	
		
		reportTable.setReportScript(reportXmlParse.getReportScript());
		reportTable.setReportToolbar(reportXmlParse.getReportToolbar());
		// Traced through the expression: null gives 0, "" gives 1 (it becomes "0", which is not
		// positive), "3" gives 3 and "-2" gives 1.
		int titleNum = 
			xmldata.getTitlenum()==null ? 0 :	
				Integer.valueOf("".equals(xmldata.getTitlenum()) ? "0" : xmldata.getTitlenum()) >0 ? Integer.valueOf("".equals(xmldata.getTitlenum()) ? "0" : xmldata.getTitlenum()) : 1;
		boolean showSort = Boolean.valueOf(xmldata.getShowsort());
		String hovercolor = xmldata.getHovercolor();
		int pageSize = xmldata.getPageSize();
		if (page.getPageSize() < 60000) {
			page.setPageSize(pageSize);
		}
		String sql = xmldata.getDatatext();
		if(Tool.isNull(sql)) {
			//如果SQL为空，显示表头为COL1..COLn、rows行cols列的空表格
			HashMap<String,String> paramMap = reportXmlParse.getParamMap();
		    // Defaults of 10 rows by 5 columns are replaced by the rows and cols parameters when
		    // Tool.isInt accepts them, e.g. rows=2, cols=3 gives header COL1 COL2 COL3 and two
		    // rows of three empty cells.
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
			for (int c = 0; c < cols; c++) {
				rowList.add("COL" + (c+1));
			}
			returnDataList.add(rowList);
			for (int r = 0; r < rows; r++) {
				rowList = new ArrayList<String>();
				for (int c = 0; c < cols; c++) {
					rowList.add("");
				}
				returnDataList.add(rowList);
			}
			// The placeholder grid is a single page, so the page number is forced to 1.
			page.setPageNum(1);
			page.setList(returnDataList);
			reportTable.Construct(page, titleNum, showSort, hovercolor, reportXmlParse);
		} else {
			//根据查询条件生成新的sql语句
			ReportWhereSqlParse reportWhereSqlParse = new ReportWhereSqlParse();
			reportXmlParse.getParamMap();
			sql = reportWhereSqlParse.setWhereSql(sql, reportXmlParse);
			reportXmlParse.setFinalSql(sql);
			//执行sql
			ReportDatabase rptdb = new ReportDatabase();
			// The Paging returned by getPage, not the one passed in, is what setDataCols and
			// ConstructSqlTable use from here on.
			page = rptdb.getPage(sql,page,reportXmlParse);
			//用配置的列描述替换表头中的字段名称
			page = setDataCols(page, reportXmlParse);
			reportTable.ConstructSqlTable(page, titleNum, showSort, hovercolor, reportXmlParse);
	    }
	    
	}
	
	/**
	 * 设置数据返回原字段的名称到reportXmlParse 
	 * @param page
	 * @param reportXmlParse 
	 * @return  page
	 */
	private static Paging setDataCols(Paging page, ReportXmlParse reportXmlParse ) {
	      // Row 0 of the result holds column names. Each name is recorded in colIndex with its
	      // position before the cell is replaced by its configured coldescr, so lookups by
	      // original name still work after relabelling; e.g. header [ID, NAME] with a description
	      // "姓名" for NAME becomes [ID, 姓名] and colIndex {ID:0, NAME:1}. Names without a
	      // description keep their original text.
	      Map<String, Map<String, String>> datacolsmap = reportXmlParse.getDatacolsmap();
		  ArrayList<ArrayList<String>> resultList = (ArrayList<ArrayList<String>>) page.getList();
		  //处理sql到表格的定义
		  if(resultList!=null && resultList.size()>0)
		  {
			  //获取第一行就是字段名称 
			  ArrayList<String> list = resultList.get(0);
			  //将原字段名称加入colIndex中
			  for (int i = 0; i < list.size(); i++) { 
				  String colname = list.get(i);
				  reportXmlParse.getColIndex().put(colname, i);
				  String coldescr = colname;
				  if(datacolsmap.get(colname) != null 
						  && datacolsmap.get(colname).get("coldescr") != null) {
					  list.set(i, datacolsmap.get(colname).get("coldescr"));
				  }				  
			  }
		  }
	      return page;
	}
}
