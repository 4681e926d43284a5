/*
 * Holds one rendered report: the paged query result turned into a grid of ReportCell objects
 * grouped in ReportRow objects, plus charts, a toolbar of query controls and layout settings, and
 * turns them into HTML and script fragments. One of the Construct methods runs first: it stores
 * the Paging, reads its list as rows of strings, builds a cell per value and keeps each cell both
 * in its row (appended to reportRows) and in the reportCells array at [row][column]. The
 * ConstructSql variants choose and order columns from the ReportXmlParse column list and translate
 * values through DictionaryContext dictionaries. getHtml then renders the rows, handing each row
 * this table, while the chart methods and getToolBarHtml build their own markup from the chart
 * lists and the ReportToolbar. reConstructArr re-syncs the array and the ids after the row list is
 * replaced.
 */
package ths.jdp.report.fixedreport.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

/**
 * 报表对象，存放报表所有信息
 */
public class ReportTable implements Cloneable,Serializable {
	/**
	 * Paging whose list the Construct methods read as rows of string lists; every Construct and
	 * setPage overwrite it, and Construct returns the same object it was given.
	 */
	private Paging<Map<String ,Object>> page;
	
	/**
	 * 样式表名
	 */
	private String tableStyle = ResInfo.getResValue("thsreport_style");
	
	/**
     * 报表布局样式
     */
	private String reportLayout = "puptdown";

	/**
     * 布局表格的宽度
     */
	private String layoutTableWidth = "";
	/**
     * 布局图表的宽度
     */
	private String layoutPictureWidth = "";
	
	/**
	 * 锁头格列数
	 */
	private int superTableCol = 0;
	
	/**
	 * 锁头格行数
	 */
	private int superTableRow = 0;
	
	/**
	 * 锁头格高度
	 */
	private int superTableHeight = 0;
	
	/**
	 * 锁头格宽度
	 */
	private int superTableWidth = 0;
	
	/**
	 * 锁头格模式
	 */
	private String superTableModel;
	
	/**
	 * 使用列方向锁头
	 */
	private int superTableColRight = 0;
	
	/**
	 * 使用行方向锁脚
	 */
	private int superTableRowFoot = 0;
	
	/**
	 * 超级列表可滚动区域可显示的行数
	 */
	private int superTableRowsInScrollableArea = 0;
	
	/**
	 * 超级列表可滚动区域可显示的列数
	 */
	private int superTableColumnsInScrollableArea = 0;
	
	/**
	 * 表格宽度方式  
	 * bycontent:按内容宽度显示
	 * bywindow:窗口100%显示
	 */
	private String tablewidthstyle = "bywindow";
	
	/**
	 * JDPXML的名称
	 */
	private String xmlName;
	
	
	private ReportToolbar reportToolbar = new ReportToolbar();//工具栏对象
	private String tableMainTitle = "";//报表主标题
	private String tableSecondTitle = "";//报表副标题
	
	private int titleRows = 1;//设置表头行数
	private int lockRows = 1;//锁定前n行不随滚动条一起移动
	private int lockCols = 0;//锁定前n列不随滚动条一起移动
	
	private String colWidths = "";//每列的宽度
	
	private String exportExcelTemp = "";
	
	private ArrayList<ReportRow> reportRows = new ArrayList<ReportRow>();//行数组
	
	/**
	 * Indexed [row][column]; it holds the same ReportCell objects that sit in reportRows, so a
	 * change made through either view shows in the other. Each Construct that builds rows and
	 * reConstructArr allocate a new array.
	 */
	private ReportCell[][] reportCells;//二维数组存放单元格对象
	
	private ArrayList<ReportChart> reportCharts = new ArrayList<ReportChart>();//图表对象数组
	
	private ArrayList<ReportHighChart> reportHighCharts = new ArrayList<ReportHighChart>();//HighChart图表对象数组
	
	private ArrayList<ReportEChart> reportECharts = new ArrayList<ReportEChart>();//Echart图表对象数组
	
	private String reportScript = "";//报表后台js代码
	
	private int showRowNum ;//展示行数
	
	/**
	 * Raw row data; only ConstructSqlTable, ConstructSqlTableForMeta and setResultList assign it,
	 * so it stays null after the plain Construct methods.
	 */
	private ArrayList<ArrayList<String>> resultList;

	/**
	 * 排序字段
	 */
	private String orderColumn;
	
	/**
	 * 排序方式
	 */
	private String orderType;
	
	/**
	 * Stays null until setReportCanSelectColumns is called; no default list is created.
	 */
	private List<ReportCanSelectColumn> reportCanSelectColumns;

	private ReportDescription reportDescription;

	/**
	 * No initializer, so it reads 0 until setMarqueeInternalTime is called.
	 */
	private int marqueeInternalTime;

	/**
	 * Shallow copy through Object.clone: the copy shares reportRows, reportCells, the chart lists
	 * and the toolbar with the original, so changing a row through one changes it in both. Because
	 * the class implements Cloneable, super.clone does not throw here and the null return is not
	 * reached.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return null;
	}
		
	/**
	 * Minimal build: every value becomes a cell with row and column id and equal real and shown
	 * value, with no title flag, alignment or column name. The array width comes from the first
	 * row, so no later row may be longer than it, and an empty list makes get(0) throw
	 * IndexOutOfBoundsException. Rows are appended to reportRows, so calling a Construct twice on
	 * one instance keeps the earlier rows while reportCells is replaced.
	 */
	public Paging Construct(Paging page){
			this.page = page;
			ArrayList<ArrayList<String>> resultList = (ArrayList<ArrayList<String>>) page.getList();
		reportCells = new  ReportCell[resultList.size()][resultList.get(0).size()];
		for(int i=0;i<resultList.size();i++){
			ArrayList<String> rowdata = resultList.get(i);
			ReportRow reportRow = new ReportRow();
			
			for(int j=0;j<rowdata.size();j++){
				ReportCell reportCell = new ReportCell();
				reportCell.setRowid(i);
				reportCell.setColid(j);
				reportCell.setRealvalue(rowdata.get(j));
				reportCell.setShowvalue(reportCell.getRealvalue());
				
				reportRow.addReportCells(reportCell);
		      reportCells[i][j]=reportCell;
			}
			reportRows.add(reportRow);
			}
		return page;
	}
	
	/**
	 * 获取初始化的列，并按index排序
	 * @param datacolslist
	 * @return
	 */
	private ArrayList<Map<String, String>> getInitCols(ArrayList<Map<String, String>> datacolslist) {
		// Keeps the column maps whose "init" value is exactly "true" and orders them by their
		// integer "index" with a bubble sort that swaps only on a strictly greater index, so equal
		// indexes keep their input order. Example: indexes 3, 1, 2 come out as 1, 2, 3. A missing
		// or non-numeric index throws NumberFormatException. The result is a new list holding the
		// same map objects.
		ArrayList<Map<String, String>> newCols = new ArrayList<Map<String,String>>();//新列
		for (int i = 0; i < datacolslist.size(); i++) {
			Map<String, String> map = datacolslist.get(i);
			if("true".equals(map.get("init"))){
				newCols.add(map);
			}
		}
		for (int i = 0; i < newCols.size(); i++) {//冒泡排序
			for (int j = 0; j < newCols.size() - i - 1; j++) {
				if(Integer.parseInt(newCols.get(j).get("index")) > Integer.parseInt(newCols.get(j+1).get("index"))){
					Map<String, String> temp = newCols.get(j);
					newCols.set(j, newCols.get(j+1));
					newCols.set(j+1, temp);
				}
			}
		}
		return newCols;
	}

	/**
	 * Same selection and ordering as getInitCols, but the filter is the "show" key equal to
	 * "true"; ConstructSqlTableForMeta uses it.
	 */
	private ArrayList<Map<String, String>> getShowCols(ArrayList<Map<String, String>> datacolslist) {//获取显示列
		ArrayList<Map<String, String>> newCols = new ArrayList<Map<String,String>>();//新列
		for (int i = 0; i < datacolslist.size(); i++) {
			Map<String, String> map = datacolslist.get(i);
			if("true".equals(map.get("show"))){
				newCols.add(map);
			}
		}
		for (int i = 0; i < newCols.size(); i++) {//冒泡排序
			for (int j = 0; j < newCols.size() - i - 1; j++) {
				if(Integer.parseInt(newCols.get(j).get("index")) > Integer.parseInt(newCols.get(j+1).get("index"))){
					Map<String, String> temp = newCols.get(j);
					newCols.set(j, newCols.get(j+1));
					newCols.set(j+1, temp);
				}
			}
		}
		return newCols;
	}
	
	/**
	 * Builds the grid from configured columns rather than raw row positions: table column j is the
	 * j-th "init" column, and its values come from the row position xmlParse.getColIndex() gives
	 * for that colname. Example: if the second init column is "AREA" and getColIndex maps "AREA"
	 * to 4, cell [i][1] gets element 4 of result row i. A colname missing from getColIndex fails
	 * on the Integer unboxing with a NullPointerException. The first titleRowCount rows become
	 * title rows.
	 */
	public Paging<Map<String ,Object>> ConstructSqlTable(Paging page,int titleRowCount,boolean showSort,String hovercolor,ReportXmlParse xmlParse){
			this.page = page;
		boolean title = false;
			ArrayList<ArrayList<String>> resultList = (ArrayList<ArrayList<String>>) page.getList();
		this.resultList = resultList;
		ArrayList<Map<String, String>> datacolslist = xmlParse.getDatacolslist();
		datacolslist = getInitCols(datacolslist);
		if(resultList!=null){
		reportCells = new  ReportCell[resultList.size()][datacolslist.size()];
		}
		ArrayList<String> titlerow = resultList.get(0);
		// Cells are filled column by column so each column's source position is looked up once;
		// rows are assembled afterwards from the finished array.
		for(int j=0;j<datacolslist.size();j++){
			Map<String, String> map = datacolslist.get(j);
			String colname = map.get("colname");
			int index = (Integer) xmlParse.getColIndex().get(colname);
			for(int i=0;i<resultList.size();i++){
				ArrayList<String> rowdata = resultList.get(i);
				if(titleRowCount>0&&i<titleRowCount){
					title = true;
				}else{
					title = false;
				}
					ReportCell reportCell = new ReportCell();
					reportCell.setRowid(i);
					reportCell.setColid(j);
					reportCell.setAlign("center");
				reportCell.setRealvalue(rowdata.get(index));
					reportCell.setShowvalue(reportCell.getRealvalue());
				reportCell.setColname(colname);
				reportCell.setTitle(title);
				reportCell.setIsexport(true);
					// A sort marker goes only on title cells, and only when sorting is on and the
					// column map has a non-empty "colsort".
					if(title&&showSort&&!Tool.isNull(map.get("colsort"))){
						reportCell.setShowsort(true);
					}
		      reportCells[i][j]=reportCell;
			}
		}
		// Second pass builds one ReportRow per result row from the array, so the row lists and the
		// array share cell objects; only non-title rows carry hovercolor.
		for(int i=0;i<resultList.size();i++){
			ReportRow reportRow = new ReportRow();
			reportRow.setRowid(i);
			if(titleRowCount>0&&i<titleRowCount){
				title = true;
			}else{
				title = false;
			}
			reportRow.setTitle(title);
			if(!title){
			reportRow.setHovercolor(hovercolor);
			}
			for(int j=0;j<datacolslist.size();j++){
				reportRow.addReportCells(reportCells[i][j]);
			}
			reportRows.add(reportRow);
		}
		//遍历datacol，将数据字典转换
		for(int i=0;i<datacolslist.size();i++){
			Map<String, String> datacol = datacolslist.get(i);
			String dictionary = datacol.get("dictionary");
			String separator = datacol.get("separator");
			// With no separator configured, multi-value cells are split on commas.
			if(Tool.isNull(separator)){
				separator = ",";
			}
			//此列存在数据字典
			if(!Tool.isNull(dictionary)){
				// Walks reportRows rather than the result list, so title rows are translated too,
				// and rows left from an earlier Construct call on this instance would be included
				// as well.
				for(int j=0;j<reportRows.size();j++){
					ReportCell reportCel = reportRows.get(j).getReportCells().get(i);//处理第i列的数据
					if(!Tool.isNull(reportCel.getRealvalue())){
						if(null!=DictionaryContext.getDictionary(dictionary)){
							LinkedHashMap<String, String> items = DictionaryContext.getDictionary(dictionary).getItems();
							String realValue = reportCel.getRealvalue();
							if(!Tool.isNull(realValue)){
								//有分隔符
								List<String> valueList = new ArrayList<String>();
								// String.split treats the separator as a regular expression, so
								// characters such as | or . act as regex operators and must be
								// written escaped in the configuration.
								String[] tempList = realValue.split(separator);
								for (String temp : tempList) {
									// A code with no dictionary entry gives null, which
									// StringUtils.join renders as an empty string. Example: value
									// "1,9" with items {1=A} becomes "A,".
									String val = items.get(temp);
									valueList.add(val);
								}
								String val = StringUtils.join(valueList,",");
								// The cell keeps its original code when the joined text is judged
								// empty by Tool.isNull.
								if(!Tool.isNull(val)){
									reportCel.setRealvalue(val);
									reportCel.setShowvalue(val);
								}
							}
						}
					}
				}
			}
		}
		return page;
	}
	
	/**
	 * Same construction as ConstructSqlTable, but the columns come from the "show" flag through
	 * getShowCols, and dictionary translation looks up the whole cell value as one key with no
	 * splitting.
	 */
	public Paging<Map<String ,Object>> ConstructSqlTableForMeta(Paging page,int titleRowCount,boolean showSort,String hovercolor,ReportXmlParse xmlParse){
		this.page = page;
		boolean title = false;
		ArrayList<ArrayList<String>> resultList = (ArrayList<ArrayList<String>>) page.getList();
		this.resultList = resultList;
		ArrayList<Map<String, String>> datacolslist = xmlParse.getDatacolslist();
		datacolslist = this.getShowCols(datacolslist);
		if(resultList!=null){
			reportCells = new  ReportCell[resultList.size()][datacolslist.size()];
		}
		ArrayList<String> titlerow = resultList.get(0);
		for(int j=0;j<datacolslist.size();j++){
			Map<String, String> map = datacolslist.get(j);
			String colname = map.get("colname");
			int index = (Integer) xmlParse.getColIndex().get(colname);
			for(int i=0;i<resultList.size();i++){
				ArrayList<String> rowdata = resultList.get(i);
				if(titleRowCount>0&&i<titleRowCount){
					title = true;
				}else{
					title = false;
				}
				ReportCell reportCell = new ReportCell();
				reportCell.setRowid(i);
				reportCell.setColid(j);
				reportCell.setAlign("center");
				reportCell.setRealvalue(rowdata.get(index));
				reportCell.setShowvalue(reportCell.getRealvalue());
				reportCell.setColname(colname);
				reportCell.setTitle(title);
				reportCell.setIsexport(true);
				if(title&&showSort&&!Tool.isNull(map.get("colsort"))){
					reportCell.setShowsort(true);
				}
				reportCells[i][j]=reportCell;
			}
		}
		for(int i=0;i<resultList.size();i++){
			ReportRow reportRow = new ReportRow();
			reportRow.setRowid(i);
			if(titleRowCount>0&&i<titleRowCount){
				title = true;
			}else{
				title = false;
			}
			reportRow.setTitle(title);
			if(!title){
				reportRow.setHovercolor(hovercolor);
			}
			for(int j=0;j<datacolslist.size();j++){
				reportRow.addReportCells(reportCells[i][j]);
			}
			reportRows.add(reportRow);
		}
		//遍历datacol，将数据字典转换
		for(int i=0;i<datacolslist.size();i++){
			Map<String, String> datacol = datacolslist.get(i);
			String dictionary = datacol.get("dictionary");
			//此列存在数据字典
			if(!Tool.isNull(dictionary)){
				for(int j=0;j<reportRows.size();j++){
					ReportCell reportCel = reportRows.get(j).getReportCells().get(i);//处理第i列的数据
					if(!Tool.isNull(reportCel.getRealvalue())){
						if(null!=DictionaryContext.getDictionary(dictionary)){
							LinkedHashMap<String, String> items = DictionaryContext.getDictionary(dictionary).getItems();
							// Whole-value lookup: "1,3" is looked up as the single key "1,3"; an
							// unmatched value leaves the cell unchanged.
							String val = items.get(reportCel.getRealvalue());
							if(!Tool.isNull(val)){
								reportCel.setRealvalue(val);
								reportCel.setShowvalue(val);
							}
						}
					}
				}
			}
		}
		return page;
	}

	/**
	 * 
	 * @param page
	 * @param map 
	 * titleNum：标题行数
	 * showSort：排序
	 * hovercolor： hover
	 * ExportCol ： 设置不导出哪列
	 * noExportCol ： 不导出的列号
	 * @param xmlParse
	 * @return
	 */
	public Paging Construct(Paging page,HashMap<String, String> map, ReportXmlParse xmlParse){
		// Options are read from the map by key: "titleNum" must parse as an int (missing gives
		// NumberFormatException), "showSort" is false unless its text is "true" in any case, and
		// noExportCol stays Integer.MAX_VALUE, a column index the loop never reaches, unless
		// "ExportCol" is exactly "true", in which case "noExportCol" must parse as an int.
		// Example: ExportCol "true" with noExportCol "0" marks column 0 of every row as not
		// exported.
		int titleNum = Integer.parseInt(map.get("titleNum"));
		boolean showSort = Boolean.parseBoolean(map.get("showSort"));
		String hovercolor = map.get("hovercolor");
		int noExportCol = Integer.MAX_VALUE;
		if("true".equals(map.get("ExportCol"))){
			noExportCol = Integer.parseInt(map.get("noExportCol"));
		}
		this.page = page;
		boolean title = false;
		ArrayList<ArrayList<String>> resultList = (ArrayList<ArrayList<String>>) page.getList();
		// Column names are taken from the XML column list by position, not by name: cell j gets
		// the colname of entry j, so a non-empty colList needs at least as many entries as a row
		// has values or get(j) throws.
		List<Map<String, String>> colList = xmlParse.getDatacolslist();
		// A null or empty list builds nothing and leaves reportRows and reportCells as they were;
		// the page is still stored and returned.
		if(resultList!=null&&resultList.size()>0){
		reportCells = new  ReportCell[resultList.size()][resultList.get(0).size()];
		for(int i=0;i<resultList.size();i++){
			ArrayList<String> rowdata = resultList.get(i);
			ReportRow reportRow = new ReportRow();
			reportRow.setRowid(i);
				if(titleNum>0&&i<titleNum){
					title = true;
				}else{
					title = false;
				}
				reportRow.setTitle(title);
				if(!title){
					reportRow.setHovercolor(hovercolor);
				}
			for(int j=0;j<rowdata.size();j++){
					// Null values are stored as empty strings, so later code sees no null real
					// values from this method.
					String realVal = rowdata.get(j) == null ? "" : String.valueOf(rowdata.get(j));
				ReportCell reportCell = new ReportCell();
				reportCell.setRowid(i);
				reportCell.setColid(j);
					reportCell.setRealvalue(realVal);
					reportCell.setShowvalue(reportCell.getRealvalue());
					reportCell.setTitle(title);
					reportCell.setAlign("center");
					reportCell.setIsexport(true);
					if (colList != null && colList.size() > 0) {
						Map<String, String> colMap = colList.get(j);
						if (colMap != null) {
							String colName = colMap.get("colname");
							 reportCell.setColname(colName);
						}
					}

					// Every title cell gets the showSort flag directly, with no per-column colsort
					// check as in ConstructSqlTable.
					if (title){//只是标题行需要处理排序
						reportCell.setShowsort(showSort);
					}
					if(j == noExportCol){//不显示导出的列
						reportCell.setIsexport(false);
					}
				reportRow.addReportCells(reportCell);
					
		      reportCells[i][j]=reportCell;
			}
			reportRows.add(reportRow);
			}
		}
		return page;
	}
	
	/**
	 * Same as the map-based Construct, without column names or export exclusion and without
	 * turning null values into empty strings; a null or empty list builds nothing.
	 */
	public Paging Construct(Paging page,int titleRowCount,boolean showSort,String hovercolor,ReportXmlParse xmlParse){
		this.page = page;
		boolean title = false;
		ArrayList<ArrayList<String>> resultList = (ArrayList<ArrayList<String>>) page.getList();
		if(resultList!=null&&resultList.size()>0){
		reportCells = new  ReportCell[resultList.size()][resultList.get(0).size()];
		for(int i=0;i<resultList.size();i++){
			ArrayList<String> rowdata = resultList.get(i);
			ReportRow reportRow = new ReportRow();
			reportRow.setRowid(i);
			if(titleRowCount>0&&i<titleRowCount){
				title = true;
			}else{
				title = false;
			}
			reportRow.setTitle(title);
			if(!title){
				reportRow.setHovercolor(hovercolor);
			}
			for(int j=0;j<rowdata.size();j++){
				ReportCell reportCell = new ReportCell();
				reportCell.setRowid(i);
				reportCell.setColid(j);
				reportCell.setRealvalue(rowdata.get(j));
				reportCell.setShowvalue(reportCell.getRealvalue());
				reportCell.setTitle(title);
				reportCell.setAlign("center");
				reportCell.setIsexport(true);
				
				if(title){//只是标题行需要处理排序
					reportCell.setShowsort(showSort);
				}
				reportRow.addReportCells(reportCell);
		      reportCells[i][j]=reportCell;
			}
			reportRows.add(reportRow);
			}
		}
		return page;
	}
	
	//根据rows重新构建数组reportCells， 更新rows，cells中的行id，列id
	public ArrayList<ReportRow> reConstructArr(ArrayList<ReportRow> rows){
		// Makes the given list reportRows and rebuilds reportCells from it, renumbering each row
		// and cell so ids match list positions after rows are reordered, added or removed.
		// Example: a row moved from position 5 to position 0 gets rowid 0, and its cells get rowid
		// 0 with colid 0 to n-1. The array width comes from the first row, so an empty list throws
		// and no row may hold more cells than the first.
		reportRows = rows;
		int rowSize = rows.size();
		reportCells = new  ReportCell[rowSize][rows.get(0).getReportCells().size()];
		for(int i = 0; i < rowSize; i++){
			ReportRow row = rows.get(i);
			row.setRowid(i);
			List<ReportCell> cells = row.getReportCells();
			int cellSize = cells.size();
			for(int j = 0; j < cellSize; j++){
				ReportCell cell = cells.get(j);
				cell.setRowid(i);
				cell.setColid(j);
				reportCells[i][j] = cell;
			}
		}
		return rows;
	}
	
	/**
	 * 得到报表html代码
	 * @return
	 */
	public String getHtml(){
		// Both branches emit the same table id and attributes; any tablewidthstyle other than
		// "bycontent" takes the second branch, which adds fixed table layout and the width from
		// getTableWidth. Each row gets setReportTable(this) right before its getHtml(i), so its
		// rendering can read this table's settings.
		StringBuffer tableHtml = new StringBuffer();
		if (reportRows == null) {
			return "";
		}
		if(("bycontent").equals(tablewidthstyle)){
			tableHtml.append("<table class=\"report-table\"  "+" id=GridView1  rules=all cellSpacing=0>\r\n");
			for(int i=0;i<reportRows.size();i++){
				reportRows.get(i).setReportTable(this);
				tableHtml.append(reportRows.get(i).getHtml(i)+"\r\n");
			}
			tableHtml.append("</table>");
		}else{
			tableHtml.append("<table class=\"report-table\"  "+"style=\"table-layout:fixed;"+getTableWidth()+"\"  id=GridView1  rules=all cellSpacing=0"+">\r\n");
			for(int i=0;i<reportRows.size();i++){
				reportRows.get(i).setReportTable(this);
				tableHtml.append(reportRows.get(i).getHtml(i)+"\r\n");
			}
			tableHtml.append("</table>");
		}
		
		return tableHtml.toString();
	}

	/**
	 * Sums the widths of the visible cells of the first row only. Every visible cell must carry a
	 * width containing "px"; one empty or non-px width resets the total to 0, and then no width is
	 * emitted. Example: "100px", "80.5px" and a hidden cell give " width:180.5px;", while "100px"
	 * and "80px" give " width:180.0px;" because a double prints with a decimal.
	 */
	private String getTableWidth() {
		String tableWidth = "";
		double tableWidthInt = 0;
		if(reportRows.size()>0){
			ReportRow toprow = reportRows.get(0);
			ArrayList<ReportCell> reportCells = toprow.getReportCells();
			for(int i=0;i<reportCells.size();i++){
				if(!reportCells.get(i).isHidden()){
					String cellWidth = reportCells.get(i).getWidth();
					if(Tool.isNull(cellWidth)){
						tableWidthInt=0;
						break;
					}
					if(!cellWidth.contains("px")){
						tableWidthInt=0;
						break;
					}
					// replace removes every "px" occurrence; parseDouble throws
					// NumberFormatException if what remains is not a number.
					tableWidthInt = tableWidthInt+(Double.parseDouble(cellWidth.replace("px", "")));
				}
			}
		}
		if(tableWidthInt>0){
			tableWidth = " width:"+tableWidthInt+"px;";
		}
		return tableWidth;
	}
	
	public ArrayList<ReportHighChart> getReportHighCharts() {
		return reportHighCharts;
	}
	public void setReportHighCharts(ArrayList<ReportHighChart> reportHighCharts) {
		this.reportHighCharts = reportHighCharts;
	}
	public ArrayList<ReportEChart> getReportECharts() {
		return reportECharts;
	}
	public void setReportECharts(ArrayList<ReportEChart> reportECharts) {
		this.reportECharts = reportECharts;
	}

	/**
	 * 得到图表的html代码
	 * @return
	 */
	public String getChartHtml(){
		// One block per ReportChart: an empty div "div"+id, a hidden input "input"+id holding the
		// chart XML, and a script that creates an UltraCharts object for the Flash chart file,
		// loads the XML from that input and renders it into the div. The chart id is what ties the
		// three elements together, so ids must be distinct across charts.
		StringBuffer chartHtml = new StringBuffer();
		for(int i=0;i<reportCharts.size();i++){
			String chartid=reportCharts.get(i).getChartId();
			String chartxml=reportCharts.get(i).getChartXml();
			String chartType=reportCharts.get(i).getChartType();
			String width = reportCharts.get(i).getWidth();
			String height=reportCharts.get(i).getHeight();
		
			chartHtml.append("<div id=\"div"+chartid+"\" "+
							"style=\"height:"+height+";background-color:#e3ebfa; overflow:auto;width: "+width+";display:;margin-left:4px;float:left\">\r\n");
			chartHtml.append("</div>\r\n");
			chartHtml.append("<input type=\"hidden\"  id=\"input"+chartid+"\" value=\""+chartxml+"\"/>\r\n");
			chartHtml.append("<script type=\"text/javascript\">\r\n");
			chartHtml.append("var chart"+chartid+" = new UltraCharts(\"./thscommon/jsp/report/UltraChartsAS3Sampler/Charts/UltraChartsAS3.swf\", \"flash"+chartid+"\", \""+chartType+"\");\r\n");
			chartHtml.append("chart"+chartid+".setDataXML(document.getElementById('input"+chartid+"').value);\r\n");
			chartHtml.append("chart"+chartid+".render(\"div"+chartid+"\");\r\n");
			chartHtml.append("</script>\r\n");
		}
		return chartHtml.toString();
	}
	/**
	 * 得到HighChart图表的html代码
	 * @return
	 */
	public String getHighChartHtml(){
		// For each HighChart, emits a div "highchart_div"+id and a script whose body is the stored
		// chart script. A percentage width is also passed to resizechart as a fraction: "50%"
		// gives 0.5, while a percentage Tool.isDouble rejects gives 1.0. The width is tested with
		// contains, so a null width throws NullPointerException.
		StringBuffer chartHtml = new StringBuffer();
		for(int i=0;i<reportHighCharts.size();i++){
			String chartid=reportHighCharts.get(i).getChartId();
			String chartxml=reportHighCharts.get(i).getChartXml();
			String width = reportHighCharts.get(i).getWidth();
			String height=reportHighCharts.get(i).getHeight();
			
			
			chartHtml.append("<div id=\"highchart_div"+chartid+"\" class=\"highchart_div\" "+
					"style=\"min-width:300px;height:"+height+";background-color:#e3ebfa; overflow:auto;width: "+width+";display:;margin-left:0px;float:left\">\r\n");
			chartHtml.append("</div>\r\n");
			chartHtml.append("<script type=\"text/javascript\">\r\n");
			if(width.contains("%")){
				Double floatwidth = 1.0;
				if(Tool.isDouble(width.replace("%", ""))){
					floatwidth=((Double.parseDouble(width.replace("%", "")))/100);
				}
				chartHtml.append("resizechart(\"highchart_div"+chartid+"\","+floatwidth+");\r\n");
			}
			chartHtml.append(chartxml);
			chartHtml.append("</script>\r\n");
		}
		return chartHtml.toString();
	}
	
	/**
	 * 得到Echart图表的html代码
	 * @return
	 */
	public String getEChartHtml(){
		// Output has two parts. First a script defining showEcharts(), which calls each
		// showEchart<id>() inside try/catch and, if one throws, logs the error and replaces that
		// chart's div content with a no-content message. Then, per chart, a div "echart_div"+id
		// and a script defining showEchart<id>() and eConsole<id>(param). Empty height and width
		// default to "350px" and "100%".
		StringBuffer chartHtml = new StringBuffer();
		chartHtml.append("<script type=\"text/javascript\">\r\n");
		chartHtml.append("function showEcharts(){\r\n");
		for(int i=0;i<reportECharts.size();i++){
			String chartid=reportECharts.get(i).getChartId();
			chartHtml.append("try{\r\n");
			chartHtml.append("showEchart"+chartid+"();\r\n");
			chartHtml.append("}catch(e){\r\n");
			chartHtml.append("console.log(e);\r\n");
			chartHtml.append("$('#echart_div"+chartid+"').removeClass('echart_div');$('#echart_div"+chartid+"').html(\"<span>图表无内容！</span>\");\r\n}\r\n");
		}
		chartHtml.append("}\r\n");
		chartHtml.append("</script>\r\n");
		for(int i=0;i<reportECharts.size();i++){
			String chartid=reportECharts.get(i).getChartId();
			String chartxml=reportECharts.get(i).getChartXml();
			String width = reportECharts.get(i).getWidth();
			String height=reportECharts.get(i).getHeight();
			String echartBackground=reportECharts.get(i).getEchartBackground();
			Map<String, String> urlMap = reportECharts.get(i).getUrlMap();
			if(Tool.isNull(height)){
				//改成默认
				height = "350px";
			}
			if(Tool.isNull(width)){
				//改成默认
				width = "100%";
			}
			if(Tool.isNull(echartBackground)){
				echartBackground="transparent";
			}
			chartHtml.append("<div id=\"echart_div"+chartid+"\" class=\"echart_div\" "+
					"style=\"height:"+height+";width: "+width+";\">\r\n");
			chartHtml.append("</div>\r\n");
			chartHtml.append("<script type=\"text/javascript\">\r\n");
			
			chartHtml.append("var otheroption=[];");
			//图表初始化
			chartHtml.append("function showEchart"+chartid+"(){\r\n");
			// An empty chart script yields a function that shows a no-data message in the div
			// instead of drawing.
			if(StringUtils.isEmpty(chartxml)) {
				chartHtml.append("$('#echart_div"+chartid+"').removeClass('echart_div');$('#echart_div"+chartid+"').html(\"<span>暂无数据！</span>\");\r\n");
			}else {
				chartHtml.append(chartxml+"\r\n");
			}
			// For "map" charts, custom legend markup is appended into the div; it sits inside a
			// double-quoted JavaScript string, which is why getCustomLegendHtml quotes its
			// attributes with single quotes.
			if("map".equalsIgnoreCase(reportECharts.get(i).getChartType())) {
				chartHtml.append("$(\"#echart_div"+chartid+"\").append(\""+getCustomLegendHtml(reportECharts.get(i).getCustomLegends())+"\");");
			}
			chartHtml.append("}");
			chartHtml.append("\r\n\r\n");
			//图表事件处理
			chartHtml.append("function eConsole"+chartid+"(param){\r\n");
			// Each urlMap entry becomes a test on param.seriesIndex+'_'+param.dataIndex. Example:
			// key "0_3" runs its script for data index 3 of series 0. Keys and values are inserted
			// verbatim into the script.
			if(urlMap!=null && urlMap.size()>0) {
				//根据系列下标和数据下标执行配置的脚本
				for(Map.Entry<String, String> entry:urlMap.entrySet()) {
					String key = entry.getKey().toString();
					String value = entry.getValue().toString();
					chartHtml.append("if(param.seriesIndex+'_'+param.dataIndex=='"+key+"'){"+value+"}\r\n");
				}
			}
			chartHtml.append("console.log(param);\r\n");
			chartHtml.append("}\r\n");

			chartHtml.append("</script>\r\n");
		}

		
		return chartHtml.toString();
	}
	/**
	 * 获取EChart的option
	 * @return
	 */
	public List getEChartOptions(){
		// Cuts the option literal out of each non-empty chart script: from just after "var option
		// =" (12 characters) up to three characters before "myChart.setOption". Example: "var
		// option = {a:1};\r\nmyChart.setOption(option);" yields " {a:1}". Both markers must appear
		// in that order, otherwise indexOf returns -1 and substring throws or cuts the wrong
		// range.
		List options = new ArrayList();
		for(int i=0;i<reportECharts.size();i++){
			String chartxml=reportECharts.get(i).getChartXml();
			if(!Tool.isNull(chartxml)){
				options.add(chartxml.substring(chartxml.indexOf("var option =")+12, chartxml.indexOf("myChart.setOption")-3));
			}
		}
		return options;
	}
	
	
	/**
	 * 得到工具栏html
	 * @return
	 */
	public String getToolBarHtml(){
		// Returns an empty string when the toolbar is hidden; otherwise the whole layout comes
		// from setToolbarTable, with a hidden "toolbarflag" input set to false added if that
		// produced nothing.
		StringBuffer toolbarHtml = new StringBuffer();
		boolean isShow = reportToolbar.isIsshow();
   		if(!isShow){
   			return toolbarHtml.toString();
   		}
	   		setToolbarTable(toolbarHtml);
	   		if(Tool.isNull(toolbarHtml.toString())){
	   			toolbarHtml.append("<input id=\"toolbarflag\" type=\"hidden\" value=\"false\">");
	   		}
   		return toolbarHtml.toString();
	}
	
	/**
	 * 配置只用table进行工具栏输出处理
	 * @param toolbarHtml
	 */
	private void setToolbarTable(StringBuffer toolbarHtml) {
		// Queries of type "hidden" become hidden inputs; the others are shown only when their
		// runnable is not "false". With no shown operation and no shown query only a false
		// toolbarflag is written; with operations alone, a one-cell table of buttons. Otherwise a
		// grid of getTotalColNum columns: an invisible first row of empty cells fixes column
		// widths, the first body row holds queries in the space left of the button cell, and the
		// remaining queries flow into full-width rows below.
		ArrayList<ReportToolbarQuery> querys = reportToolbar.getQuerys();
		ArrayList<ReportToolbarQuery> inputquerys = new ArrayList<ReportToolbarQuery>();//查询工具处理
		ArrayList<ReportToolbarQuery> hiddenquerys = new ArrayList<ReportToolbarQuery>();//隐藏的查询工具处理
		boolean isToggle = reportToolbar.isIsToggle();
		String showToggle = reportToolbar.getShowToggle();
		int showToggleColumn = reportToolbar.getShowToggleColumn();
		for(int i = 0;i<querys.size();i++){
			if("hidden".equals(querys.get(i).getType())){
				hiddenquerys.add(querys.get(i));
			}else if(!"false".equals(querys.get(i).getRunnable())){
				inputquerys.add(querys.get(i));
			}
		}
		int querySize = inputquerys.size();

		ArrayList<ReportToolbarOperation> operations = reportToolbar.getOperations();
		int operationSize = 0;
		for(int i=0;i<operations.size();i++){
			ReportToolbarOperation operation = operations.get(i);
			if("true".equalsIgnoreCase(operation.getIsshow())){
				operationSize ++;
			}
		}
		for(int j = 0; j <hiddenquerys.size();j++){
			toolbarHtml.append("<input type=\"hidden\" name=\""+hiddenquerys.get(j).getName()+"\" value=\""+StringEscapeUtils.escapeHtml(hiddenquerys.get(j).getDefaultvalue())+"\" id=\""+hiddenquerys.get(j).getName()+"\" />");
		}
		if(operationSize == 0&&querySize == 0){
			toolbarHtml.append("<input id=\"toolbarflag\" type=\"hidden\" value=\"false\">");
			return;
		}
		if(operationSize != 0&&querySize == 0){
			toolbarHtml.append("<table class=\"report_toolbar_table\" >");
			toolbarHtml.append("<tr>");
			toolbarHtml.append("<td>");
			for(int i=0;i<operations.size();i++){
				ReportToolbarOperation operation = operations.get(i);
				if("true".equalsIgnoreCase(operation.getIsshow())){
					toolbarHtml.append("<input  type=\"button\" class=\"button toolbarbutton "+ operation.getCssclass()+"\" name=\"operation"+i+"\" onclick=\""+operation.getOperationurl()+"\" value=\""+operation.getShowname()+"\"/>");
				}
			}
			toolbarHtml.append("</td>");
			toolbarHtml.append("</tr>");
			toolbarHtml.append("</table>");
			return;
		}

		toolbarHtml.append("<table class=\"report_toolbar_table\" >");

		toolbarHtml.append("<thead>");
		//存放空的td用来控制td的列宽度
		toolbarHtml.append("<tr class=\"report_toolbar_table_firstrow\" style=\"height:0px\" >");
		for(int i=0;i<reportToolbar.getTotalColNum();i++){
			toolbarHtml.append("<td></td>");
		}
		toolbarHtml.append("</tr>");
		toolbarHtml.append("</thead>");

		toolbarHtml.append("<tbody>");
		
		// Space for queries in the first row, where each query takes one label cell plus its
		// colspan. Example: 8 columns with a 2-column button cell leave 6; queries with colspan 2
		// need 3 each, so two fit and the third starts a later row.
		int syColspan = reportToolbar.getTotalColNum()-reportToolbar.getBtnColNum();
		int curCol = 0;//存放当前已输出的查询控件个数
		toolbarHtml.append("<tr>");
		for(int i=0;i<querySize;i++){ 
			// When a query does not fit, the rest of the first row is padded with empty cells and
			// the loop stops; curCol then counts the queries already placed, and the later loop
			// starts from it.
			if(!(1+inputquerys.get(i).getColspan() > syColspan)){
				toolbarHtml.append("<td>");
				toolbarHtml.append("<span class=\"report_span\">"+inputquerys.get(i).getShowname()+"</span>");
				toolbarHtml.append("</td>");
				toolbarHtml.append("<td colspan=\""+inputquerys.get(i).getColspan()+"\">");
				toolbarHtml.append(getTdStyle(inputquerys.get(i))+"</span>");
				toolbarHtml.append("</td>");
				syColspan = syColspan - (1+inputquerys.get(i).getColspan());
				if ( i == querySize-1 ){//最后一个，补空td
					while(syColspan>0){
						toolbarHtml.append("<td></td>");
						syColspan--;
					}
				}
				curCol++;
			}else{//换行输出
				while(syColspan>0){
					toolbarHtml.append("<td></td>");					
					syColspan--;
				}
				break;
			}
		}
		// The button cell's min-width is 100px per shown operation, so three shown buttons give
		// min-width: 300px.
		String btnMinWidthStyle = "";
		int btnMinWidth = 0;
		if(operations != null && operations.size() > 0){
			for(int i=0;i<operations.size();i++){
				if("true".equalsIgnoreCase(operations.get(i).getIsshow())){
					btnMinWidth += 100;
				}
			}
			btnMinWidthStyle = "style=\"min-width: "+btnMinWidth+"px;\"";
		}
		toolbarHtml.append("<td colspan=\""+reportToolbar.getBtnColNum()+"\" "+btnMinWidthStyle+"> ");
		//显示的控制条件是按钮已经输出且共查询控件数量大于当前输出的数量时
		if(curCol<querySize){
		toolbarHtml.append("<div id=\"report_toolbar_table_icon\" ");
			if(!("show").equalsIgnoreCase(showToggle)){
				toolbarHtml.append(" style=\"display:none\" ");
			}
			if(isToggle){
				toolbarHtml.append(" isToggle=\"true\" ");
			toolbarHtml.append(" class=\"expand_icon\" onclick=\"toggleToolbarTable()\"></div>");
		}else{
			toolbarHtml.append(" class=\"collapse_icon\" onclick=\"toggleToolbarTable()\"></div>");
		}
		}
		for(int i=0;i<operations.size();i++){
			ReportToolbarOperation operation = operations.get(i);
			if("true".equalsIgnoreCase(operation.getIsshow())){
				toolbarHtml.append("<input type=\"button\"  class=\"button toolbarbutton "+ operation.getCssclass()+"\" name=\"operation"+i+"\" onclick=\""+operation.getOperationurl()+"\" value=\""+operation.getShowname()+"\"/>");
			}
		}
		toolbarHtml.append("</td>");
		toolbarHtml.append("</tr>");
		
		// Rows below the first use the full column count. rowNum counts the first row as 1 and
		// grows with each new row; rows past showToggleColumn get the report_toolbar_table_hiderow
		// class. Example: showToggleColumn 2 leaves the second row plain and marks the third.
		syColspan = reportToolbar.getTotalColNum();
		int rowNum = 1;
		for(int i=curCol;i<querySize;i++){ 
			if(syColspan==reportToolbar.getTotalColNum()){
				rowNum++;
				if(rowNum>showToggleColumn){
					toolbarHtml.append("<tr class=\"report_toolbar_table_hiderow\">");
				}else{	
			toolbarHtml.append("<tr>");
				}
			}
			if(!(1+inputquerys.get(i).getColspan() > syColspan)){
				toolbarHtml.append("<td>");
				toolbarHtml.append("<span class=\"report_span\">"+inputquerys.get(i).getShowname()+"</span>");
				toolbarHtml.append("</td>");
				toolbarHtml.append("<td colspan=\""+inputquerys.get(i).getColspan()+"\">");
				toolbarHtml.append(getTdStyle(inputquerys.get(i))+"</span>");
				toolbarHtml.append("</td>");
				syColspan = syColspan - (1+inputquerys.get(i).getColspan());
				if ( i == querySize-1 ){//最后一个
					while(syColspan>0){
						toolbarHtml.append("<td></td>");
						syColspan--;
					}
				}
			}else{//换行输出
				while(syColspan>0){
					toolbarHtml.append("<td></td>");		
					syColspan--;
				}
			}
			// A row closes exactly when its remaining span reaches zero, and the span resets for
			// the next row.
			if(syColspan==0){
				toolbarHtml.append("</tr>");
				syColspan = reportToolbar.getTotalColNum();
			}
		}
		toolbarHtml.append("</tbody>");
		toolbarHtml.append("</table>");
	}
	
	/**
	 * Returns the control markup for one query by its type, compared ignoring case; an unknown
	 * type yields an empty string. When both event and jsfunction are set they become one
	 * attribute, such as onchange="doSearch()", and a width becomes an inline style only when set.
	 */
	private String getTdStyle(ReportToolbarQuery query){
		StringBuffer rtnStr = new StringBuffer();
		//处理query
		String type = query.getType();
		String runnable = query.getRunnable();
		boolean isRun = getRunnable(runnable);
		String defaultValue = query.getDefaultvalue();
		String event = query.getEvent();
		String jsfunction = query.getJsfunction();
		String extendHtml = "";
		if(!Tool.isNull(event)&&!Tool.isNull(jsfunction)){
			extendHtml=event+"=\""+jsfunction+"\"";
		}
		String width = Tool.isNull(query.getWidth())?"":("width:"+query.getWidth()+";");
		if("input".equalsIgnoreCase(type)){
			rtnStr.append("<input type=\"text\" name=\""+query.getName()+"\" "+extendHtml+" value=\""+StringEscapeUtils.escapeHtml(query.getDefaultvalue())+"\" class=\"report_toolbar_input\" style=\""+width+"\"/>");
		}
		else if("date".equalsIgnoreCase(type)){
			String datetype = query.getDatetype();
			datetype = (datetype==null)?"yyyy-MM-dd":(datetype.length()<=0)?"yyyy-MM-dd":datetype;
			String callback = "";
			// For date fields a change handler moves into the WdatePicker onpicked callback and
			// the plain attribute is dropped, so the function runs when a date is picked into the
			// readonly field.
			if("onchange".equalsIgnoreCase(event)||"onpropertychange".equalsIgnoreCase(event)){
				extendHtml="";
				callback=",onpicked:function(){"+jsfunction+";}";
			}
			rtnStr.append("<input type=\"text\" name=\""+query.getName()+"\" value=\""+StringEscapeUtils.escapeHtml(query.getDefaultvalue())+"\" class=\"Wdate report_toolbar_date\"  "+extendHtml+" style=\""+width+"\" readonly=\"readonly\" onclick=\"WdatePicker({ el: this.id, dateFmt: '"+datetype+"', skin: 'whyGreen' "+callback+"})\"/>");
		}
		else if("select".equalsIgnoreCase(type)){
			// A field getRunnable judges not editable is rendered disabled, and its selected value
			// comes from getRunnableShow instead of the default.
			if(isRun){
				rtnStr.append("<select name=\""+query.getName()+"\" disabled=\"true\" class=\"report_select\" style=\""+width+"\" "+extendHtml+" >");
				defaultValue = getRunnableShow(runnable,defaultValue);
			}
			else
				rtnStr.append("<select name=\""+query.getName()+"\" class=\"report_select\" style=\""+width+"\" "+extendHtml+" >");
			ArrayList<ArrayList<String>> selectContent = query.getSelectContent();
			for(int option = 0; option < selectContent.size(); option++){
				ArrayList<String> optionMap = selectContent.get(option);
				String optionKey = optionMap.get(0);
				String optionValue = optionMap.get(1);
				String selectHtml = "";
				// The option whose key equals the default, ignoring case, is marked selected.
				if(optionKey.equalsIgnoreCase(defaultValue)){
					selectHtml = "selected";
				}
				rtnStr.append("<option value =\""+StringEscapeUtils.escapeHtml(optionKey)+"\" title=\""+StringEscapeUtils.escapeHtml(optionValue)+"\" "+selectHtml+">"+StringEscapeUtils.escapeHtml(optionValue)+"</option>");
			}
			rtnStr.append("</select>");
		}
		//checkbox
		else if("checkbox".equalsIgnoreCase(type)){
			ArrayList<ArrayList<String>> selectContent = query.getSelectContent();
			for(int option = 0; option < selectContent.size(); option++){
				ArrayList<String> optionMap = selectContent.get(option);
				String optionKey = optionMap.get(0);
				String optionValue = optionMap.get(1);
				String selectHtml = "";
				// contains is a substring test on the whole default text: with default "10,2",
				// keys "1", "10", "0" and "2" are all checked.
				if(query.getDefaultvalue().contains(optionKey)){
					selectHtml = "checked";
				}
				rtnStr.append("<input type=\"checkbox\" class=\"report_toolbar_checkbox\" name=\""+query.getName()+"\" "+extendHtml+" value =\""+StringEscapeUtils.escapeHtml(optionKey)+"\" "+selectHtml+" />"+StringEscapeUtils.escapeHtml(optionValue));
			}
		}
		//radio
		else if("radio".equalsIgnoreCase(type)){
			ArrayList<ArrayList<String>> selectContent = query.getSelectContent();
			for(int option = 0; option < selectContent.size(); option++){
				ArrayList<String> optionMap = selectContent.get(option);
				String optionKey = optionMap.get(0);
				String optionValue = optionMap.get(1);
				String selectHtml = "";
				if(query.getDefaultvalue().contains(optionKey)){
					selectHtml = "checked";
				}
				rtnStr.append("<input type=\"radio\" class=\"report_toolbar_radio\" name=\""+query.getName()+"\" value =\""+StringEscapeUtils.escapeHtml(optionKey)+"\" "+selectHtml+" "+extendHtml+" />"+StringEscapeUtils.escapeHtml(optionValue));
			}
		}
		else if("date~date".equalsIgnoreCase(type)){
			String name = query.getName();
			String datetype = query.getDatetype();
			datetype = (datetype==null)?"yyyy-MM-dd":(datetype.length()<=0)?"yyyy-MM-dd":datetype;
			String datewidth = "105px";
			// Only the full date-time format gets the wider 160px fields; every other format uses
			// 105px.
			if(datetype.equals("yyyy-MM-dd HH:mm:ss")){
				datewidth = "160px";
			}
			String defaultValue1="",defaultValue2="";
			// Defaults arrive as "start~end". String.split drops trailing empty parts, so "a~"
			// sets only the start, "~b" gives an empty start and end "b", and text without "~"
			// leaves both empty.
			if(defaultValue.contains("~")&&defaultValue.split("~").length==2){
				defaultValue1=defaultValue.split("~")[0];
				defaultValue2=defaultValue.split("~")[1];
			}
			if(defaultValue.contains("~")&&defaultValue.split("~").length==1){
				defaultValue1=defaultValue.split("~")[0];
			}
			// The two pickers limit each other: the first's maxDate is the value of field name+"2"
			// and the second's minDate the value of name+"1"; both inputs carry the query name.
			rtnStr.append("<input id=\""+name+"1\" onFocus=\"WdatePicker({el: this.id, dateFmt: '"+datetype+"', skin: 'whyGreen',maxDate:'#F{$dp.$D(\\'"+name+"2\\')}'})\" type=\"text\" name=\""+name+"\" value=\""+StringEscapeUtils.escapeHtml(defaultValue1)+"\" class=\"Wdate report_toolbar_date\" style=\"margin-right:3px;width:"+datewidth+";\" readonly=\"readonly\" onclick=\"WdatePicker({ el: this.id, dateFmt: '"+datetype+"', skin: 'whyGreen',maxDate:'#F{$dp.$D(\\'"+name+"2\\')}'})\"/>至 ");
			rtnStr.append("<input id=\""+name+"2\" onFocus=\"WdatePicker({el: this.id, dateFmt: '"+datetype+"', skin: 'whyGreen',minDate:'#F{$dp.$D(\\'"+name+"1\\')}'})\" type=\"text\" name=\""+name+"\" value=\""+StringEscapeUtils.escapeHtml(defaultValue2)+"\" class=\"Wdate report_toolbar_date\" style=\"width:"+datewidth+";\" readonly=\"readonly\" onclick=\"WdatePicker({ el: this.id, dateFmt: '"+datetype+"', skin: 'whyGreen',minDate:'#F{$dp.$D(\\'"+name+"1\\')}'})\"/></span> ");
		}
		else if("tree".equalsIgnoreCase(type)){
			// The tree control uses the fixed ids region_id and region_name, so two tree queries
			// on one page would share those ids.
			rtnStr.append("<input type=\"hidden\" id=\"region_id\"/><input id=\"region_name\" type=\"text\" name=\""+query.getName()+"\" value=\""+StringEscapeUtils.escapeHtml(query.getDefaultvalue())+"\" class=\"report_toolbar_input\" /><input type=\"button\" value=\"选择\" onclick=\"getRegion();\" class=\"report_select_btn\" />");
		}else if("hidden".equalsIgnoreCase(type)){
			rtnStr.append("<input type=\"hidden\" name=\""+query.getName()+"\" value=\""+StringEscapeUtils.escapeHtml(query.getDefaultvalue())+"\" id=\""+query.getName()+"\" />");
		}
		else if("lookup".equalsIgnoreCase(type)){
			
			// A lookup shows a text field bound to refname and refvalue that runs jsfunction on
			// click and calls lookupChange on change, plus a hidden field with the query name and
			// default; without a jsfunction nothing is written.
			if(!Tool.isNull(jsfunction)){
				rtnStr.append("<input type=\"text\" id=\""+query.getRefname()+"\" name=\""+query.getRefname()+"\" onclick=\""+jsfunction+"\""+" onchange=\"lookupChange('"+query.getRefname()+"','"+query.getName()+"')\" value=\""+StringEscapeUtils.escapeHtml(query.getRefvalue())+"\"  class=\"report_toolbar_input\"/>");
				rtnStr.append("<input type=\"hidden\" id=\""+query.getName()+"\" name=\""+query.getName()+"\" value=\""+StringEscapeUtils.escapeHtml(query.getDefaultvalue())+"\"   id=\""+query.getName()+"\" />");
			}
		}
		return rtnStr.toString();
	}

	/**
	 * 判断此控件是否不可编辑（为true时下拉框被禁用）
	 * @param runnable
	 * @return
	 */
	private boolean getRunnable(String runnable) {
		// Parses runnable as "first^second" and looks only at the first part, which must split on
		// "~" into exactly two parts a~b. If a is "none", the field is locked when b is not blank;
		// otherwise it is locked when b contains a as a substring. Examples: "none~X" gives true,
		// "2~1,2,3" true, "4~1,2,3" false, and "none~" false because split drops the empty tail
		// and leaves one part.
		boolean isRun = false;
		if(null == runnable || runnable.trim().length()<=0)
			return isRun;
		String runfirst[] = runnable.split("\\^");
		if(runfirst.length>=1){
			String runs[] = runfirst[0].split("~");
			if(runs.length ==2){
				String isshow = runs[0];
				String show = runs[1];
				if("none".equalsIgnoreCase(isshow)){
					if(null != show && show.trim().length()>0){
						isRun = true;
					}
				}else{
					if(show.contains(isshow)){//含过滤值  不可编辑
						isRun = true;
					}
				}
			}
		}
		return isRun;
	}
	/**
	 * Returns the text after "~" in the second "^" part, or the default when runnable lacks
	 * exactly two "^" parts or that part is not exactly "x~y". Example: "none~A^k~Label" gives
	 * "Label".
	 */
	private String getRunnableShow(String runnable,String defaultValue) {
		String rtnVal = defaultValue;
		if(null == runnable || runnable.trim().length()<=0)
			return rtnVal;
		String runfirst[] = runnable.split("\\^");
		if(runfirst.length==2){
			String runs[] = runfirst[1].split("~");
			if(runs.length ==2){
				rtnVal = runs[1];
			}
		}
		return rtnVal;
	}
	
	/**
	 * Builds one legend-box per legend; font size and width go into attributes as given, or empty
	 * when null, and a width also sets a px style. Each row shows a colour swatch when legendColor
	 * is set, otherwise an image when legendImage is set; a row with neither is left out. Labels
	 * are escaped after String.valueOf, so a missing label prints as "null".
	 */
	private String getCustomLegendHtml(List<ReportEChartLegend> legends) {
		StringBuffer sb = new StringBuffer();
		for(ReportEChartLegend legend:legends) {
			Integer legendWidth = legend.getLegendWidth();
			Integer legendFontSize = legend.getLegendFontSize();
			sb.append("<div class='legend-box' fontSize='"+(legendFontSize!=null?legendFontSize:"")+"' legendWidth='"+(legendWidth!=null?legendWidth:"")+"'>");
			sb.append("<div class='legend legend-area' "+(legendWidth!=null?("style='width:"+legendWidth+"px'"):"")+">");
			sb.append("<div class='legend-title'><p class='c-color' style=''>"+legend.getLegendName()+"</p><div class='legend-down' title='收起'></div></div>");
			sb.append("<div class='legend-main'><ul class='legend-level-main'>");
			List<Map<String, Object>> legendRows = legend.getLegendRows();
			for(Map<String, Object> legendRow:legendRows) {
				String label = StringEscapeUtils.escapeHtml(String.valueOf(legendRow.get("label")));
				if(legendRow.get("legendColor")!=null) {
					sb.append("<li><span class='color-span' style='background:"+legendRow.get("legendColor")+"'></span><p>"+label+"</p></li>");
				}else if(legendRow.get("legendImage")!=null) {
					sb.append("<li><span class='image-span' style='background:url("+legendRow.get("legendImage")+") no-repeat;'></span><p>"+label+"</p></li>");
				}
			}
			sb.append("</ul></div>");
			sb.append("</div>");
			sb.append("</div>");
		}
		return sb.toString();
	}
	
	public int getTitleRows() {
		return titleRows;
	}
	public void setTitleRows(int titleRows) {
		this.titleRows = titleRows;
	}
	public int getLockRows() {
		return lockRows;
	}
	public void setLockRows(int lockRows) {
		this.lockRows = lockRows;
	}
	public int getLockCols() {
		return lockCols;
	}
	public void setLockCols(int lockCols) {
		this.lockCols = lockCols;
	}
	public String getExportExcelTemp() {
		return exportExcelTemp;
	}
	public void setExportExcelTemp(String exportExcelTemp) {
		this.exportExcelTemp = exportExcelTemp;
	}
	/**
	 * Returns the live list, so changes made through it change this table's rows.
	 */
	public ArrayList<ReportRow> getReportRows() {
		return reportRows;
	}
	/**
	 * Replacing the list leaves reportCells and all ids untouched; reConstructArr updates both
	 * together.
	 */
	public void setReportRows(ArrayList<ReportRow> reportRows) {
		this.reportRows = reportRows;
	}
	public ReportCell[][] getReportCells() {
		return reportCells;
	}
	/**
	 * Replacing the array does not change reportRows, so the two views can then hold different
	 * cells.
	 */
	public void setReportCells(ReportCell[][] reportCells) {
		this.reportCells = reportCells;
	}
	
	public String getTableMainTitle() {
		return tableMainTitle;
	}
	public void setTableMainTitle(String tableMainTitle) {
		this.tableMainTitle = tableMainTitle;
	}
	public String getTableSecondTitle() {
		return tableSecondTitle;
	}
	public void setTableSecondTitle(String tableSecondTitle) {
		this.tableSecondTitle = tableSecondTitle;
	}

	public ReportToolbar getReportToolbar() {
		return reportToolbar;
	}

	public void setReportToolbar(ReportToolbar reportToolbar) {
		this.reportToolbar = reportToolbar;
	}

	public ArrayList<ReportChart> getReportCharts() {
		return reportCharts;
	}
	public void setReportCharts(ArrayList<ReportChart> reportCharts) {
		this.reportCharts = reportCharts;
	}

	public String getXmlName() {
		return xmlName;
	}

	public void setXmlName(String xmlName) {
		this.xmlName = xmlName;
	}
	public String getReportScript() {
		return reportScript;
	}
	public void setReportScript(String reportScript) {
		this.reportScript = reportScript;
	}

	public String getColWidths() {
		return colWidths;
	}

	public void setColWidths(String colWidths) {
		this.colWidths = colWidths;
	}
	/**
	 * No initializer, so it reads 0 until setShowRowNum is called.
	 */
	public int getShowRowNum() {
		return showRowNum;
	}

	public void setShowRowNum(int showRowNum) {
		this.showRowNum = showRowNum;
	}
	/**
	 * The same Paging object the last Construct call or setPage stored.
	 */
	public Paging getPage() {
		return page;
	}

	public void setPage(Paging page) {
		this.page = page;
	}
	public ReportDescription getReportDescription() {
		return reportDescription;
	}
	public void setReportDescription(ReportDescription reportDescription) {
		this.reportDescription = reportDescription;
	}
	public String getTableStyle() {
		return tableStyle;
	}
	public void setTableStyle(String tableStyle) {
		this.tableStyle = tableStyle;
	}
	public String getReportLayout() {
		return reportLayout;
	}
	public void setReportLayout(String reportLayout) {
		this.reportLayout = reportLayout;
	}
	public String getLayoutTableWidth() {
		return layoutTableWidth;
	}
	public void setLayoutTableWidth(String layoutTableWidth) {
		this.layoutTableWidth = layoutTableWidth;
	}
	public String getLayoutPictureWidth() {
		return layoutPictureWidth;
	}
	public void setLayoutPictureWidth(String layoutPictureWidth) {
		this.layoutPictureWidth = layoutPictureWidth;
	}

	/**
	 * Null unless a ConstructSqlTable method or setResultList assigned it.
	 */
	public ArrayList<ArrayList<String>> getResultList() {
		return resultList;
	}

	public void setResultList(ArrayList<ArrayList<String>> resultList) {
		this.resultList = resultList;
	}

	public int getSuperTableCol() {
		return superTableCol;
	}

	public void setSuperTableCol(int superTableCol) {
		this.superTableCol = superTableCol;
	}

	public int getSuperTableRow() {
		return superTableRow;
	}

	public void setSuperTableRow(int superTableRow) {
		this.superTableRow = superTableRow;
	}
	
	public int getSuperTableColRight() {
		return superTableColRight;
	}

	public void setSuperTableColRight(int superTableColRight) {
		this.superTableColRight = superTableColRight;
	}

	public int getSuperTableRowFoot() {
		return superTableRowFoot;
	}

	public void setSuperTableRowFoot(int superTableRowFoot) {
		this.superTableRowFoot = superTableRowFoot;
	}

	public int getSuperTableRowsInScrollableArea() {
		return superTableRowsInScrollableArea;
	}

	public void setSuperTableRowsInScrollableArea(int superTableRowsInScrollableArea) {
		this.superTableRowsInScrollableArea = superTableRowsInScrollableArea;
	}

	public int getSuperTableColumnsInScrollableArea() {
		return superTableColumnsInScrollableArea;
	}

	public void setSuperTableColumnsInScrollableArea(
			int superTableColumnsInScrollableArea) {
		this.superTableColumnsInScrollableArea = superTableColumnsInScrollableArea;
	}

	/**
	 * getHtml only checks for "bycontent"; the default "bywindow" and any other value get the
	 * fixed-layout table.
	 */
	public String getTablewidthstyle() {
		return tablewidthstyle;
	}

	public void setTablewidthstyle(String tablewidthstyle) {
		this.tablewidthstyle = tablewidthstyle;
	}

	public int getSuperTableHeight() {
		return superTableHeight;
	}

	public void setSuperTableHeight(int superTableHeight) {
		this.superTableHeight = superTableHeight;
	}

	public int getSuperTableWidth() {
		return superTableWidth;
	}

	public void setSuperTableWidth(int superTableWidth) {
		this.superTableWidth = superTableWidth;
	}

	public String getOrderColumn() {
		return orderColumn;
	}
	public void setOrderColumn(String orderColumn) {
		this.orderColumn = orderColumn;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public List<ReportCanSelectColumn> getReportCanSelectColumns() {
		return reportCanSelectColumns;
	}

	public void setReportCanSelectColumns(List<ReportCanSelectColumn> reportCanSelectColumns) {
		this.reportCanSelectColumns = reportCanSelectColumns;
	}

	public String getSuperTableModel() {
		return superTableModel;
	}

	public void setSuperTableModel(String superTableModel) {
		this.superTableModel = superTableModel;
	}

    public void setMarqueeInternalTime(int marqueeInternalTime) {
		this.marqueeInternalTime = marqueeInternalTime;
    }

	/**
	 * Reads 0 until setMarqueeInternalTime is called.
	 */
	public int getMarqueeInternalTime() {
		return marqueeInternalTime;
	}
}
