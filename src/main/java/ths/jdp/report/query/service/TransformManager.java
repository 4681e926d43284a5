/*
 * Turns a report topic and the user's chosen columns into a query-report XML file. applyQuery
 * first resolves the topic and data source. It then copies a saved report or a template into a
 * temp XML named by tempXmlName and assembles a SELECT from the show, group and query columns,
 * topic conditions and table relations. It writes the SQL, the column list, the titles and a chain
 * of display actions into XML files. The steps share state only through the ReportQuery object, so
 * the call order in applyQuery matters. openRowTrace, the row drill-down test, decides subtotals,
 * row spans, column sorting and paging, and every action addresses columns by 1-based position in
 * the show-column list.
 */
package ths.jdp.report.query.service;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.datasource.dao.ReportDataSource;
import ths.jdp.report.datasource.dao.ReportDataSourceManager;
import ths.jdp.report.datasource.service.XmlSourceManager;
import ths.jdp.report.fixedreport.bean.ReportXmlParam;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManager;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManagerDataService;
import ths.jdp.report.meta.enums.TopicFromEnum;
import ths.jdp.report.query.bean.ReportQuery;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.bean.MetadataTableColumn;
import ths.jdp.report.table.bean.MetadataTableRelation;
import ths.jdp.report.topic.bean.ReportTopic;
import ths.jdp.report.topic.bean.TopicCondition;
import ths.jdp.report.topic.service.MetaTopicParse;
import ths.jdp.report.topic.service.TopicXmlParse;
import ths.jdp.util.SqlUtils;

/**
 * Spring service built on XmlSourceManager, from which it takes reportXmlManagerDao, copyTemplate
 * and addElement, since none of them is declared here.
 */
@Service
public class TransformManager  extends XmlSourceManager{
	
	/**
	 * Writes action and parameter nodes into the temp XML by template id; all action steps below
	 * go through writeActionToXml or setPrecision on it.
	 */
	@Autowired
	private ReportXmlManagerDataService reportXmlManagerDataService;
	
	/**
	 * Used here only by showOrHidePage to save the paging configuration.
	 */
	@Autowired
	@Qualifier("reportXmlManager")
	protected ReportXmlManager reportXmlManager; 
	

	/**
	 *  第一步：获取报表query报表的主题或者将元数据报表转化为query报表的主题
	 *  第二步：创建query报表xml,然后将reportquery.xml的模板数据写入其中
	 *  第三步：构建query查询sql
	 *  第四步：将query查询sql和数据源保存到报表xml中
	 *  第五步:将查询字段保存到报表xml中
	 *  第六步:构建自动合并以及自动合计的action保存到报表xml中
	 *  第七步：构建action,对字段格式化,如日期字段的显示方式，字段对齐方式，以及格式化
	 * @param reportQuery
	 * @param paramMap
	 * @throws Exception
	 */
	public void applyQuery(ReportQuery reportQuery, HashMap<String, String> paramMap) throws Exception{
		// Must run first: it sets reportTopic and datasource on reportQuery and replaces topic
		// with the topic XML name, which creatReportXml, getDbtype and the title step read.
		initReportTopic(reportQuery);//获取query的主题
		creatReportXml(reportQuery);//创建queryxml文件
		// Besides setting the SQL, this assigns each show column its ascode alias (COL0, COL1,
		// ...), which saveDataCol then writes as colname, so it has to precede saveDataCol.
		buildQuerySql(reportQuery,paramMap);//构建query报表sql
		saveXmlData(reportQuery);//将sql保存到xml中
		// From here on each step reads the file on disk and adds to it, so the file must already
		// have been created by creatReportXml.
		saveDataCol(reportQuery);//将查询的字段保存到xml中
		createDatetimeAction(reportQuery);//字段日期格式化
		updateQueryReportTitle(reportQuery);
		creatAlignColAction(reportQuery);//对齐方式
		createtTitleRowAction(reportQuery);//冻结表头
		createTooltip(reportQuery);//气泡提示
		createRowsanAction(reportQuery);//动态下钻行合并
		createAggregateAction(reportQuery);//创建合计
		createPrecisionAction(reportQuery);//数值精度格式化
		// Needs "openRows" in the caller's paramMap; when that value is empty, no trace action is
		// written.
		createTraceAction(reportQuery,paramMap);//动态下钻
		showOrHidePage(reportQuery);//动态分页
	}

	/**
	 * When row drill-down is off, every paging toolbar control is switched on; when it is on, only
	 * the topic's downToPageSize is passed, and only if set. Unsaved queries get customquery=true,
	 * as in every action step here.
	 */
	private void showOrHidePage(ReportQuery reportQuery) throws Exception {
		HashMap<String, String> paramMap = new HashMap<String,String>();
		paramMap.put("pagetype","sql");
		//不满足动态行下钻条件时显示完整的分页工具栏
		if(!openRowTrace(reportQuery.getShowColumnsList())){
			paramMap.put("total", "true");//总共多少条记录
			paramMap.put("nexPrevious", "true");//下页//上页
			paramMap.put("firstPage", "true");//首页//尾页
			paramMap.put("lastPage", "true");//首页//尾页
			paramMap.put("showTempPageSize", "true");//选择每页多少条
		}else{
			if (!Tool.isNull(reportQuery.getReportTopic().getDownToPageSize())) {
				paramMap.put("pagesize", reportQuery.getReportTopic().getDownToPageSize());
			}
		}
		if (!reportQuery.isIssave()) {
			paramMap.put("customquery","true");
		}
		reportXmlManager.savePageConfig(paramMap, reportQuery.getTempXmlName(),null);
	}

	/**
	 * Writes one setReportTrace action carrying the caller's openRows; openRowTrace=true is added
	 * only when the drill-down ordering rules in openRowTrace hold.
	 */
	private void createTraceAction(ReportQuery reportQuery,
			HashMap<String, String> paramMap) throws Exception {
		String templateid="setReportTrace";//上卷下钻
		String openRows=paramMap.get("openRows");
		if (Tool.isNull(openRows)) {
			//当没有动态下钻的时候，直接返回
			return;
		}
		HashMap<String, String> params = new HashMap<String,String>();
		if (openRowTrace(reportQuery.getShowColumnsList())) {
			params.put("openRowTrace", "true");//满足动态行下钻条件时打开行下钻参数
		}
		params.put("openRows", openRows);
		if (!reportQuery.isIssave()) {
			params.put("customquery", "true");
		}
		reportXmlManagerDataService.writeActionToXml(params, reportQuery.getTempXmlName(), templateid);
	}


	/**
	 * 创建合计
	 * @param reportQuery
	 * @throws Exception
	 */
	private void createAggregateAction(ReportQuery reportQuery) throws Exception{
		// Writes one setAggregate subtotal action per consecutive drill-down link, and nothing
		// when openRowTrace is false.
		String templateid = "setAggregate";
		List<MetadataTableColumn> showColumnsList = reportQuery.getShowColumnsList();
		
		if(!openRowTrace(showColumnsList)){
			//如果选中的下钻的列是间隔的，不添加合计
			return;
		}
		
		// Holds the 1-based position of each column whose downToColumn is the id of the column
		// right after it, e.g. columns a→b→c at positions 1..3 give ["1","2"].
		List<String> baseColList = new ArrayList<String>();//所有下钻列的集合
		StringBuffer aggregateType = new StringBuffer();//上下文列，设置合计方式
		List<HashMap<String, String>> aggregateList = new ArrayList<HashMap<String,String>>();
		transColumnList2Map("id", showColumnsList);//列转换成map
		// Becomes false at the first column without a usable downToColumn and stays false, so
		// links after a break in the chain are not counted.
		boolean flag = true;
		for(int i= 0;i<showColumnsList.size();i++){
			MetadataTableColumn column = showColumnsList.get(i);
			//判断是不是遵循列下钻的递进关系
			if(!Tool.isNull(column.getDownToColumn()) && !"undefined".equals(column.getDownToColumn())&&flag){
				if(i!=showColumnsList.size()-1){
					MetadataTableColumn nextColumn = showColumnsList.get(i+1);
					if(column.getDownToColumn().equals(nextColumn.getId())){
						baseColList.add(String.valueOf(i+1));
					}
				}
			}else{
				flag=false;
			}
			// Collects "|position:function" for every column whose dimension type is number,
			// ignoring case; sum at position 3 and avg at 4 give "|3:sum|4:avg", shared by all
			// subtotal actions.
			if("number".equalsIgnoreCase(column.getDimensionType()))	{
				String cumulativeFunction=column.getCumulativeFunction();
				aggregateType.append("|"+(i+1)+":"+cumulativeFunction);
			}
		}
		
		//组装参数
		for (int i=0;i<baseColList.size();i++) {
			String baseCol = baseColList.get(i);
			HashMap<String, String> paramMap = new HashMap<String,String>();
			// baseCol "2" gives basiscol "1,2" and showcol "3": the subtotal is grouped on every
			// column up to the link's source, and the label goes in the column after it.
			paramMap.put("basiscol", getNumSequenceStr(Integer.valueOf(baseCol)));
			paramMap.put("showcol", String.valueOf(Integer.valueOf(baseCol)+1));
			paramMap.put("type", aggregateType.toString());
			paramMap.put("decimal", "12");
			paramMap.put("typename", "小计");
			paramMap.put("bgcolor", "");
			paramMap.put("fromrow", "0");
			if (!reportQuery.isIssave()) {
				paramMap.put("customquery", "true");
			}
			aggregateList.add(paramMap);
		}
		
		// Because baseColList is in ascending order, this writes the entry with the longest
		// basiscol first.
		for (int i=aggregateList.size()-1;i>=0;i--) {//倒序写入action
			HashMap<String, String> paramMap =aggregateList.get(i);
			reportXmlManagerDataService.writeActionToXml(paramMap, reportQuery.getTempXmlName(), templateid);
		}
	}
	
	/**
	 * 创建自动合并
	 * @param reportQuery
	 * @throws Exception
	 */
	private void createRowsanAction(ReportQuery reportQuery) throws Exception{
		// Writes one setAutoSpanCol action listing every linked column, and nothing when
		// openRowTrace is false.
		String templateid = "setAutoSpanCol";
		List<MetadataTableColumn> showColumnsList = reportQuery.getShowColumnsList();
		
		if(!openRowTrace(showColumnsList)){
			//如果选中的下钻的列是间隔的，不添加行合并
			return;
		}

		// Unlike the subtotal step, this takes every column with a usable downToColumn, whether or
		// not the chain is unbroken, e.g. links at positions 1 and 2 give col "1,2".
		List<String> indexList = new ArrayList<String>();
		for(int i= 0;i<showColumnsList.size();i++){
			MetadataTableColumn column = showColumnsList.get(i);
			
			//判断是不是遵循列下钻的递进关系
			if(!Tool.isNull(column.getDownToColumn()) && !"undefined".equals(column.getDownToColumn())){
				indexList.add(String.valueOf(i+1));
			}
		}
		if(indexList.size()>0){
			HashMap<String, String> paramMap = new HashMap<String,String>();
			paramMap.put("col", StringUtils.join(indexList, ","));
			if (!reportQuery.isIssave()) {
				paramMap.put("customquery", "true");
			}
			reportXmlManagerDataService.writeActionToXml(paramMap, reportQuery.getTempXmlName(), templateid);
		}
	}

	/**
	 * 判断是否存在没有下钻列的维度列
	 * @param showColumnsList
	 * @return
	 */
	private boolean existNoDownToColumn(List<MetadataTableColumn> showColumnsList) {
		// Returns true when some column whose dimension type is not exactly "number" appears in no
		// link as source or target. For a→b plus a number column it returns false; adding an
		// unlinked dimension c makes it true; an empty list gives false.
		boolean flag=false;
		List<String> downToColumns = getDownToColumns(showColumnsList);
		for (MetadataTableColumn column : showColumnsList) {
			if (!"number".equals(column.getDimensionType())&&!downToColumns.contains(column.getId())) {
				//当不是数值类型，并且没有出现在下钻的列上，说明没有下钻列
				flag=true;
			}
		}
		return flag;
	}

	/**
	 *  比较下钻列的顺序，和实际的顺序是否是按照层级依次的顺序，否则不允许动态下钻
	 *  1、列顺序与其有关联的列的顺序是一致的
	 *  2、从第一个开始与它的下一个之间是关联的，例如a-b b-c c-d，横坐标轴的k列完全跟它左边第k-1列有关系
	 * @param showColumnsList
	 * @return
	 */
	private boolean downToColumnBySort(List<MetadataTableColumn> showColumnsList) {
		// Keeps, in display order, the columns that take part in any link. It then requires each
		// one's downToColumn to equal the next one's id; the last is not checked. With a→b and
		// b→c, order a,b,c passes and order a,c,b fails, because a points to b but is followed by
		// c. Lists of zero or one column pass.
		boolean flag=true;
		List<String> downToColumns = getDownToColumns(showColumnsList);
		List<MetadataTableColumn> columnList= new ArrayList<MetadataTableColumn>();
		for (MetadataTableColumn column : showColumnsList) {
			if (downToColumns.contains(column.getId())) {
				columnList.add(column);
			}
		}
		for(int i= 0;i<columnList.size();i++){
			if(i!=columnList.size()-1){
				String downToColumn = columnList.get(i).getDownToColumn();
				String nextColumnId = columnList.get(i+1).getId();
				if (!StringUtils.equals(downToColumn, nextColumnId)) {
					flag=false;
					break;
				}
			}
		}
		return flag;
	}
	
	/**
	 * 是否开启动态行下钻
	 * @param showColumnsList
	 * @return
	 */
	public boolean openRowTrace(List<MetadataTableColumn> showColumnsList){
		// True when every dimension column is linked and the linked columns stand in chain order;
		// a list holding only number columns, or no columns, also yields true.
		return !existNoDownToColumn(showColumnsList)&&downToColumnBySort(showColumnsList);
	}

	/**
	 * For each linked column this adds the target id and then the column's own id, so ids can
	 * repeat; callers only use contains on the result.
	 */
	private List<String> getDownToColumns(List<MetadataTableColumn> showColumnsList) {
		List<String> downToColumnList = new ArrayList<String>();
		for(int i= 0;i<showColumnsList.size();i++){
			MetadataTableColumn column = showColumnsList.get(i);
			//判断是不是遵循列下钻的递进关系
			if(!Tool.isNull(column.getDownToColumn()) && !"undefined".equals(column.getDownToColumn())){
				downToColumnList.add(column.getDownToColumn());
				downToColumnList.add(column.getId());
			}
		}
		return downToColumnList;
	}

	/**
	 * 创建气泡提示
	 * @param reportQuery
	 * @throws Exception
	 */
	private void createTooltip(ReportQuery reportQuery) throws Exception{
		// One setTooltip action covering positions 1 to n of all show columns, e.g. "1,2,3".
		String templateid = "setTooltip";
		List<MetadataTableColumn> showColumnsList = reportQuery.getShowColumnsList();
		List<String> columnList = new ArrayList<String>();
		for(int i= 0;i<showColumnsList.size();i++){
			columnList.add(String.valueOf(i+1));
		}
		
		HashMap<String, String> paramMap = new HashMap<String,String>();
		paramMap.put("col", StringUtils.join(columnList, ","));
		if (!reportQuery.isIssave()) {
			paramMap.put("customquery", "true");
		}
		reportXmlManagerDataService.writeActionToXml(paramMap, reportQuery.getTempXmlName(), templateid);
	}

	/**
	 * 日期字段格式化
	 * @param reportQuery
	 * @throws Exception
	 */
	private void createDatetimeAction(ReportQuery reportQuery) throws Exception{
		
		// Writes one dataFormat action per date-like column, using the chosen date format or a
		// non-default format override.
		String templateid = "dataFormat";
		
		List<MetadataTableColumn> showColumnsList = reportQuery.getShowColumnsList();
		
		if(showColumnsList!=null && showColumnsList.size()>0){
			for(int i=0 ; i< showColumnsList.size();i++){
				MetadataTableColumn metadataTableColumn = showColumnsList.get(i);
				String dataType = metadataTableColumn.getDataType();
				String dateType = metadataTableColumn.getDateType();//页面选中的日期格式化方式
				String format = metadataTableColumn.getFormat();
				// Any format other than empty or "default" replaces the date type picked on the
				// page.
				if (!Tool.isNull(format) && !"default".equals(format)) {
					dateType=format;
				}
				//日期字段
				if((dataType.equalsIgnoreCase("Smalldatetime") ||dataType.equalsIgnoreCase("timestamp")||dataType.equalsIgnoreCase("date") || dataType.equalsIgnoreCase("time") || dataType.equalsIgnoreCase("datetime")) && !Tool.isNull(dateType)){
					HashMap<String, String> paramMap = new HashMap<String,String>();
					paramMap.put("scopetype", "col");
					paramMap.put("row", "");
					paramMap.put("celrow", "");
					paramMap.put("celcol", "");
					paramMap.put("col", i+1+"");
					paramMap.put("format", dateType);
					if (!reportQuery.isIssave()) {
						paramMap.put("customquery", "true");
					}
					reportXmlManagerDataService.writeActionToXml(paramMap, reportQuery.getTempXmlName(), templateid);
				}
			}
		}
	}
	
	

	/**
	 * 字段对齐方式 
	 * @param reportQuery
	 * @throws Exception
	 */
	private void creatAlignColAction(ReportQuery reportQuery) throws Exception{
		// Groups column positions by alignment and writes one setAlignCol action per non-empty
		// group.
		String templateid = "setAlignCol";
		List<MetadataTableColumn> showColumnsList = reportQuery.getShowColumnsList();
		
		if(showColumnsList!=null && showColumnsList.size()>0){
			
			List<String> leftList = new ArrayList<String>();
			List<String> rightList = new ArrayList<String>();
			List<String> centerList = new ArrayList<String>();
			
			for(int i=0 ; i< showColumnsList.size();i++){
				MetadataTableColumn metadataTableColumn = showColumnsList.get(i);
				String align = metadataTableColumn.getAlign();
				String dataType = metadataTableColumn.getDataType();
				String dimensionType = metadataTableColumn.getDimensionType();
				String dictionary = metadataTableColumn.getDictionary();
				String col = String.valueOf(i+1);
				// An explicit align other than left, right or center puts the column in no group.
				// When align is empty, date, datetime, timestamp or a dictionary gives center. A
				// numeric type gives right: NUMBER, float, double, or any name containing "int" or
				// "decimal" such as bigint. Anything else, including time, gives left.
				if(!Tool.isNull(align)){
					if("left".equals(align)){
						leftList.add(col);
					}else if("right".equals(align)){
						rightList.add(col);
					}else if("center".equals(align)){
						centerList.add(col);
					}
				}else{
					//对齐方式为空的情况下判断，如果是日期或者有字典则先居中，然后判断是不纯数字，如果是则右对齐，否则左对齐
					if("date".equalsIgnoreCase(dataType)||"datetime".equalsIgnoreCase(dataType) || "timestamp".equalsIgnoreCase(dataType)||!Tool.isNull(dictionary)){
						//日期或者包含数据字典的居中 
						centerList.add(col);
					}else if(dataType.equalsIgnoreCase("NUMBER") || dataType.toLowerCase().indexOf("int")>-1|| dataType.toLowerCase().indexOf("decimal")>-1||dataType.toLowerCase().equalsIgnoreCase("decimal")||dataType.toLowerCase().equalsIgnoreCase("float")||dataType.toLowerCase().equalsIgnoreCase("double")){
						//数字居右
						rightList.add(col);
					}else{
						//居左
						leftList.add(col);
					}
				}
			}
			// Positions are joined with commas, e.g. columns 1 and 3 left-aligned give col "1,3";
			// the id is the current time in milliseconds.
			if(leftList.size()>0){
				HashMap<String, String> paramMap = new HashMap<String,String>();
				paramMap.put("col", StringUtils.join(leftList, ","));
				paramMap.put("value", "left");
				paramMap.put("id", System.currentTimeMillis()+"");
				paramMap.put("templateid", templateid);
				if (!reportQuery.isIssave()) {
					paramMap.put("customquery", "true");
				}
				reportXmlManagerDataService.writeActionToXml(paramMap, reportQuery.getTempXmlName(), templateid);
			}
			if(rightList.size()>0){
				HashMap<String, String> paramMap = new HashMap<String,String>();
				paramMap.put("col", StringUtils.join(rightList, ","));
				paramMap.put("value", "right");
				paramMap.put("id", System.currentTimeMillis()+"");
				paramMap.put("templateid", templateid);
				if (!reportQuery.isIssave()) {
					paramMap.put("customquery", "true");
				}
				reportXmlManagerDataService.writeActionToXml(paramMap, reportQuery.getTempXmlName(), templateid);
			}
			if(centerList.size()>0){
				HashMap<String, String> paramMap = new HashMap<String,String>();
				paramMap.put("col", StringUtils.join(centerList, ","));
				paramMap.put("value", "center");
				paramMap.put("id", System.currentTimeMillis()+"");
				paramMap.put("templateid", templateid);
				if (!reportQuery.isIssave()) {
					paramMap.put("customquery", "true");
				}
				reportXmlManagerDataService.writeActionToXml(paramMap, reportQuery.getTempXmlName(), templateid);
			}
		}
	}
	
	/**
	 * 冻结表头
	 * @param reportQuery
	 * @throws Exception
	 */
	private void createtTitleRowAction(ReportQuery reportQuery) throws Exception{
		// Freezes the header through toprow=1 with centered titles; nothing is written when there
		// are no show columns.
		String templateid= "setTitleRow";
		List<MetadataTableColumn> showColumnsList = reportQuery.getShowColumnsList();
		
		if(showColumnsList!=null && showColumnsList.size()>0){
			HashMap<String, String> paramMap = new HashMap<String,String>();
			paramMap.put("toprow", "1");
			paramMap.put("bgcolor", "");
			paramMap.put("id", System.currentTimeMillis()+"");
			paramMap.put("colwidths", "");
			paramMap.put("align", "center");
			if (!reportQuery.isIssave()) {
				paramMap.put("customquery", "true");
			}
			reportXmlManagerDataService.writeActionToXml(paramMap, reportQuery.getTempXmlName(), templateid);
		}
	}
	
	/**
	 * 数值字段精度格式化
	 * @param reportQuery
	 * @throws Exception
	 */
	private void createPrecisionAction(ReportQuery reportQuery) throws Exception{
		
		// Only the numeric type names listed below get precision formatting; other columns are
		// left untouched.
		List<MetadataTableColumn> showColumnsList = reportQuery.getShowColumnsList();
		if(showColumnsList!=null && showColumnsList.size()>0){
			List<MetadataTableColumn> zeroList = new ArrayList<MetadataTableColumn>();
			for(int i=0 ; i< showColumnsList.size();i++){
				MetadataTableColumn metadataTableColumn = showColumnsList.get(i);
				String precision = metadataTableColumn.getPrecision();
				String dataType = metadataTableColumn.getDataType();
				if(dataType.equalsIgnoreCase("smallint") || dataType.equalsIgnoreCase("int")
						|| dataType.equalsIgnoreCase("tinyint") || dataType.equalsIgnoreCase("numeric")
						|| dataType.equalsIgnoreCase("double") || dataType.equalsIgnoreCase("money")
						|| dataType.equalsIgnoreCase("smallmoney") || dataType.equalsIgnoreCase("float")
						|| dataType.equalsIgnoreCase("real") || dataType.equalsIgnoreCase("integer")
						|| dataType.equalsIgnoreCase("number") || dataType.equalsIgnoreCase("numeric")
						|| dataType.equalsIgnoreCase("decimal")){
					// Columns with precision "0" or a count function are gathered for one shared
					// zero-precision call; each other numeric column gets its own setPrecision
					// call with its own precision and comma values.
					String comma = metadataTableColumn.getComma();
					// 当设置为0或选中count是，设置一个通用的规则，设置精度为0
					if ("0".equals(metadataTableColumn.getPrecision()) || "count".equals(metadataTableColumn.getCumulativeFunction())) {
						// Stores the 1-based position on the shared column object itself, so the
						// index set here is visible to later readers of showColumnsList.
						metadataTableColumn.setIndex(i+1+"");
						zeroList.add(metadataTableColumn);
					}else{
						HashMap<String, String> paramMap = new HashMap<String,String>();
						paramMap.put("scopetype", "col");
						paramMap.put("row", "");
						paramMap.put("celrow", "");
						paramMap.put("celcol", "");
						paramMap.put("precision", precision);
						paramMap.put("col", i+1+"");
						paramMap.put("comma", comma);
						if (!reportQuery.isIssave()) {
							paramMap.put("customquery", "true");
						}
						reportXmlManagerDataService.setPrecision(paramMap, reportQuery.getTempXmlName());
					}
				}
			}
			// For a count column at 2 and a precision-"0" column at 5, the loop builds "2,5," and
			// the substring drops the trailing comma, giving one call with col "2,5" and comma
			// "false".
			if (zeroList.size()>0) {
				//精度为0的列放在最后统一设置
				String col="";
				for (MetadataTableColumn metadataTableColumn : zeroList) {
					col +=metadataTableColumn.getIndex()+",";
				}
				col=col.substring(0, col.length()-1);
				HashMap<String, String> paramMap = new HashMap<String,String>();
				paramMap.put("scopetype", "col");
				paramMap.put("row", "");
				paramMap.put("celrow", "");
				paramMap.put("celcol", "");
				paramMap.put("precision", "0");
				paramMap.put("col", col);
				paramMap.put("comma", "false");
				if (!reportQuery.isIssave()) {
					paramMap.put("customquery", "true");
				}
				reportXmlManagerDataService.setPrecision(paramMap, reportQuery.getTempXmlName());
			}
		}
		
	}
	
	/**
	 * 保存自动分组的Action
	 * @param reportQuery
	 * @throws Exception 
	 */
	private void saveGroupAction(ReportQuery reportQuery) throws Exception{
		// Appends span actions through addElement for the group columns: the first gets
		// setAutoSpanCol, and each later one gets setGroupSpanCol referencing all earlier
		// positions. Group columns at show positions 1, 3, 4 give setAutoSpanCol col 1, then col 3
		// with reference "1", then col 4 with reference "1,3", and basisCol ends as "1,3,4".
		String xmlfullpath = Path.REPORTQUERYFIX_PATH+reportQuery.getTempXmlName()+".xml";
		List<MetadataTableColumn> groupColumns = reportQuery.getGroupColumnsList();
		List<MetadataTableColumn> showColumns = reportQuery.getShowColumnsList();
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		String cols = "";
		if(groupColumns!=null && groupColumns.size()>0){
			for(int i=0;i<groupColumns.size();i++){
				if(i==0){
					cols = String.valueOf(getColIndex(showColumns, groupColumns.get(i)));
					paramMap.put("col", cols);
					// paramMap is reused across iterations, so fromrow, torow and reference set
					// for a later column stay in the map, and id is reset to "" after each write.
					addElement(paramMap, xmlfullpath,"setAutoSpanCol" ,"/root/actionlist" , "/root/actionlist/action");
				}else{
					paramMap.put("col", String.valueOf(getColIndex(showColumns, groupColumns.get(i))));
					paramMap.put("fromrow", "");
					paramMap.put("torow", "");
					paramMap.put("reference", cols);
					addElement(paramMap, xmlfullpath,"setGroupSpanCol" ,"/root/actionlist" , "/root/actionlist/action");
					cols += ","+String.valueOf(getColIndex(showColumns, groupColumns.get(i)));
				}
				paramMap.put("id", "");
			}
			// saveCountAction reads this value as its starting basiscol, so this method has to run
			// before it.
			reportQuery.setBasisCol(cols);
		}
	}
	
	/**
	 * 保存计算合计的Action
	 * @param reportQuery
	 * @throws Exception 
	 */
	private void saveCountAction(ReportQuery reportQuery) throws Exception{
		// Writes one setAggregate subtotal per group column, from the last to the first, with
		// basiscol shortened by one position each time.
		String xmlfullpath = Path.REPORTQUERYFIX_PATH+reportQuery.getTempXmlName()+".xml";
		List<MetadataTableColumn> groupColumns = reportQuery.getGroupColumnsList();
		List<MetadataTableColumn> showColumns = reportQuery.getShowColumnsList();
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		//groupColumns里面应该包含的是要动态分组的字段
		String basiscol = reportQuery.getBasisCol();
		if(groupColumns!=null && groupColumns.size()>0){
			// With basisCol "1,3,4" and three group columns, the passes use basiscol "1,3,4", then
			// "1,3", then "1"; basisCol must be non-null here, since indexOf is called on it.
			for(int j=groupColumns.size()-1;j>=0;j--){
				paramMap.put("typename", "小计");//分组名称
				String showcol = String.valueOf(getColIndex(showColumns, groupColumns.get(j)));
				paramMap.put("showcol", showcol);
				paramMap.put("basiscol", basiscol);
				paramMap.put("decimal", "12");
				//背景色:如果没有选择背景色则取系统默认配置
				String defaultBgColor=ResInfo.getResValue("thsreport_query_count_bgcolor");
				// Only an exactly empty background color falls back to the configured resource
				// default; any other value, including null, is passed as it is.
				paramMap.put("bgcolor", "".equals(groupColumns.get(j).getBackgColor()) ? defaultBgColor :groupColumns.get(j).getBackgColor());
				//参与计算的字段
				String countCol = "";
	            // The same "|position:function" list is rebuilt on every pass from all show
	            // columns that have a cumulative function, e.g. "|4:sum".
	            for(int i=0 ; i < showColumns.size();i++){
	            	MetadataTableColumn column = showColumns.get(i);
	            	if(!Tool.isNull(column.getCumulativeFunction())){
	            		countCol += "|"+String.valueOf(i + 1)+":"+column.getCumulativeFunction();
	            	}
	            }
	            paramMap.put("type", countCol);
	            addElement(paramMap, xmlfullpath,"setAggregate" ,"/root/actionlist" , "/root/actionlist/action");
	            paramMap.put("id", "");
	            // A basiscol with no comma, such as "1", is left unchanged for any later pass.
	            if(basiscol.indexOf(",")>0){
	            	basiscol = basiscol.substring(0,basiscol.lastIndexOf(","));
	            }
			}
		}
	}
	
	/**
	 * Relies on the columns' equals; a column absent from the list yields 0, since indexOf returns
	 * -1.
	 */
	private int getColIndex(List<MetadataTableColumn> showColumns,MetadataTableColumn column){
		return showColumns.indexOf(column) + 1;
	}
	
	/**
     * 初始化query报表的主题,将元数据主题专为query主题
     */
	public void initReportTopic(ReportQuery reportQuery) throws Exception{
		
		// "meta" topics are converted by MetaTopicParse, given the topic name twice; all other
		// sources are read by TopicXmlParse. Either way the resulting topic replaces reportQuery's
		// topic name and data source.
		String topicFrom = reportQuery.getTopicFrom();
		ReportTopic reportTopic=null;
		//判断主题来源是元数据还是query主题
		if("meta".equals(topicFrom)){
			//元数据主题转换为Query主题，reportQuery内包含主体主题信息
			MetaTopicParse metaTopicParse = new MetaTopicParse(reportQuery.getTopic(),reportQuery.getTopic());
			reportTopic = metaTopicParse.getReportTopic();
		}else{
			//如果是Query主题，获取Query主题明细信息
			TopicXmlParse topicXmlParse = new TopicXmlParse(reportQuery.getTopic());
			reportTopic = topicXmlParse.getReportTopic();
		}
		reportQuery.setReportTopic(reportTopic);
		// From here on, getTopic returns the topic XML name, which creatReportXml writes as the
		// topicCode parameter.
		reportQuery.setTopic(reportTopic.getTopicXmlName());
		// A topic with no data source borrows the data source of its first metadata table; with no
		// tables the data source stays empty.
		if (Tool.isNull(reportTopic.getDatasource()) && reportTopic.getListMetadataTable()!=null && reportTopic.getListMetadataTable().size()>0) {
			//如果为空，则取第一个基表的数据源
			reportTopic.setDatasource(((MetadataTable) reportTopic.getListMetadataTable().get(0)).getDatasource());
		}
		reportQuery.setDatasource(reportTopic.getDatasource());
	}
	
	/**
	 * 创建query报表xml文件
	 * @param reportQuery
	 * @throws Exception
	 */
	private void creatReportXml(ReportQuery reportQuery) throws Exception{
		// A saved report "report_<queryXmlName>.xml" is copied as-is and the method returns at
		// once, so the topicCode parameter is written only when a template is used.
		String xmlfullpath = Path.REPORTQUERYFIX_PATH+reportQuery.getTempXmlName()+".xml";
		
		//如果已保存的query报表xml存在，直接拷贝该文件
		if (!Tool.isNull(reportQuery.getQueryXmlName())) {
			String queryXmlPath=Path.REPORTQUERYFIX_PATH+ "report_"+reportQuery.getQueryXmlName()+".xml";
			File file =new File(queryXmlPath);
			if(file.exists()){
				copyTemplate(queryXmlPath, xmlfullpath);
				return;
			}
		}
		//拷贝报表模板文件
		String templatename = Path.REPORTTEMPLATE_PATH + "reportquery.xml";
		// Topics coming from metadata use the metareportquery.xml template instead of
		// reportquery.xml.
		if (TopicFromEnum.META.getCode().equals(reportQuery.getTopicFrom())) {
			templatename = Path.REPORTTEMPLATE_PATH + "metareportquery.xml";
		}
		copyTemplate(templatename, xmlfullpath);
		// Registers topicCode as a request-format parameter whose content is the topic XML name
		// set by initReportTopic.
		ReportXmlParam param = new ReportXmlParam();
		param.setName("topicCode");
		param.setReplace("topicCode");
		param.setContent(reportQuery.getTopic());
		param.setFormat("request");
		reportXmlManagerDataService.managerParam(param,reportQuery.getTempXmlName());
	}
	
	/**
	 * 生成query报表sql
	 * @param reportQuery
	 * @throws SQLException 
	 */
	public void buildQuerySql(ReportQuery reportQuery,HashMap<String, String> paramMap) throws SQLException{
		// Builds "select <columns> from <joins> where 1=1 <conditions> [group by ...]" and stores
		// it with reportQuery.setSql.
		StringBuffer sqlBuffer = new StringBuffer();//生成的查询数据SQL
		// The database type decides the alias case, the SQL Server numeric guard and the date
		// conversion in dealOperator; it is null when the data source lookup fails.
		String dbtype = getDbtype(reportQuery);
		sqlBuffer.append("select ");
		
		List<MetadataTableColumn> showColumns = reportQuery.getShowColumnsList();//所选的显示字段的集合
		List<MetadataTableColumn> groupColumns = reportQuery.getGroupColumnsList();//所选维度字段的集合
		List<TopicCondition> topicConditions = reportQuery.getReportTopic().getListTopicCondition();//固定检索条件
		List<MetadataTableColumn> queryColumns = reportQuery.getQueryColumnsList();//查询器条件字段的集合
		if(groupColumns==null){
			groupColumns=new ArrayList<MetadataTableColumn>();
		}
		// Holds "table.code" keys so show columns can be matched against group columns by table
		// and code rather than by object identity.
		List<String> groupColumsMap=new ArrayList<String>();
		for (int i = 0; i < groupColumns.size(); i++) {
			groupColumsMap.add(groupColumns.get(i).getTable()+"."+groupColumns.get(i).getCode());
		}
		
		// Null lists become empty so the table collection and condition loops below need no null
		// checks.
		if(topicConditions==null){
			topicConditions=new ArrayList<TopicCondition>();
		}
		if(queryColumns==null){
			queryColumns=new ArrayList<MetadataTableColumn>();
		}
		//重新设值字段别名
		if(showColumns!=null && showColumns.size()>0){
			MetadataTableColumn showColumn ;
			//更新showColumn的ascode为自定的规则
			for(int i=0;i<showColumns.size();i++){
				// Aliases are positional, e.g. the third column becomes COL2, or col2 for
				// PostgreSQL, so they change whenever the column order changes.
				showColumn = showColumns.get(i);
				if ("POSTGRESQL".equalsIgnoreCase(dbtype)) {
					showColumn.setAscode("col"+i);
				}else{
					showColumn.setAscode("COL"+i);
				}
				if(i!=0){
					sqlBuffer.append(",");
				}
				// In a grouped query, each non-group column is aggregated, defaulting to count,
				// and group columns appear raw unless their function is count.
				if(groupColumns.size()>0){
					//是否分组字段,如果是归类字段，则不用聚合函数
					if(!groupColumsMap.contains(showColumn.getTable()+"."+showColumn.getCode())){
						//不为分组字段
						String cumulativeFunction = showColumn.getCumulativeFunction();
						// Example: t.amount with no function in a grouped query becomes
						// "count(t.amount) as COL1".
						if(Tool.isNull(cumulativeFunction)){
							cumulativeFunction = "count";
						}
						if("sum".equalsIgnoreCase(cumulativeFunction) || "avg".equalsIgnoreCase(cumulativeFunction) || "max".equalsIgnoreCase(cumulativeFunction) || 
								"min".equalsIgnoreCase(cumulativeFunction)){
							// For SQL Server, values that are not numeric or contain E count as 0,
							// and the rest are cast to decimal(18,12). Example: "sum(case when
							// ISNUMERIC(t.x)=1 and t.x not like '%E%' then cast(t.x as
							// decimal(18,12)) else 0 end) as COL1".
							if("Microsoft SQL Server".equalsIgnoreCase(dbtype)){
								sqlBuffer.append(cumulativeFunction+"(case when ISNUMERIC("+showColumn.getTable()+"."+showColumn.getCode()+")=1 and  "+showColumn.getTable()+"."+showColumn.getCode()+" not like '%E%'  then cast("+showColumn.getTable()+"."+showColumn.getCode()+" as decimal(18,12))  else 0 end) as "+ showColumn.getAscode()+"");
							}else{
								sqlBuffer.append(cumulativeFunction + "("+showColumn.getTable()+"."+showColumn.getCode()+")"+ " as "+ showColumn.getAscode()+"");
							}
						}else{
							// Functions other than sum, avg, max and min, such as count, wrap the
							// column directly with no numeric guard.
							sqlBuffer.append(cumulativeFunction + "("+showColumn.getTable()+"."+showColumn.getCode()+")"+ " as "+ showColumn.getAscode()+"");
						}
					}else{
						// A group column with a count function is counted instead of being
						// selected raw.
						if("count".equalsIgnoreCase(showColumn.getCumulativeFunction())){
							String cumulativeFunction = showColumn.getCumulativeFunction();
							sqlBuffer.append(cumulativeFunction + "("+showColumn.getTable()+"."+showColumn.getCode()+")"+ " as "+ showColumn.getAscode()+"");
						}else{
							sqlBuffer.append(showColumn.getTable()+"."+showColumn.getCode() + " as "+ showColumn.getAscode()+"");
						}
					}
				}else{
					// Without group columns, only columns whose dimension type is exactly "number"
					// are aggregated, and their function is used as given, with no count default.
					if("number".equals(showColumn.getDimensionType())){
						String cumulativeFunction = showColumn.getCumulativeFunction();
						if("sum".equalsIgnoreCase(cumulativeFunction) || "avg".equalsIgnoreCase(cumulativeFunction) || "max".equalsIgnoreCase(cumulativeFunction) || 
								"min".equalsIgnoreCase(cumulativeFunction)){
							if("Microsoft SQL Server".equalsIgnoreCase(dbtype)){
								sqlBuffer.append(cumulativeFunction+"(case when ISNUMERIC("+showColumn.getTable()+"."+showColumn.getCode()+")=1 and  "+showColumn.getTable()+"."+showColumn.getCode()+" not like '%E%'  then cast("+showColumn.getTable()+"."+showColumn.getCode()+" as decimal(18,12))  else 0 end) as "+ showColumn.getAscode()+"");
							}else{
								sqlBuffer.append(cumulativeFunction + "("+showColumn.getTable()+"."+showColumn.getCode()+")"+ " as "+ showColumn.getAscode()+"");
							}
						}else{
							sqlBuffer.append(cumulativeFunction + "("+showColumn.getTable()+"."+showColumn.getCode()+")"+ " as "+ showColumn.getAscode()+"");
						}
					}else{
						sqlBuffer.append(showColumn.getTable()+"."+showColumn.getCode() + " as "+ showColumn.getAscode()+"");
					}
				}
			}
			sqlBuffer.append(" from ");
			List<MetadataTableRelation> relations = reportQuery.getReportTopic().getListTableRelation();
			// Collects distinct table names in the order show, group, query and condition columns;
			// appendTable uses this list only when the topic has no relations.
			List<String> tables = new ArrayList<String>();
			//组装表集合，包含showcolumn groupcolumns, queryColums
			for(MetadataTableColumn col :showColumns){
				if(!tables.contains(col.getTable())){
					tables.add(col.getTable());
				}
			}
			for(MetadataTableColumn col : groupColumns){
				if(!tables.contains(col.getTable())){
					tables.add(col.getTable());
				}
			}
			for(MetadataTableColumn col : queryColumns){
				if(!tables.contains(col.getTable())){
					tables.add(col.getTable());
				}
			}
			for(TopicCondition top : topicConditions){
				if(!tables.contains(top.getTable())){
					tables.add(top.getTable());
				}		
			}
			
			//获取表与表之间的关联关系
			List<MetadataTableRelation> returnRelations = relations;
			//重新包装表之间的关系，补上其余没有直接关联的表
			sqlBuffer.append(appendTable(returnRelations,tables));
			// "1=1" lets every following condition begin with " and ".
			sqlBuffer.append(" where 1=1 ");
			if(topicConditions!=null && topicConditions.size()>0){
				for(int i=0;i<topicConditions.size(); i++){
					TopicCondition topicCondition = topicConditions.get(i);
					String table = topicCondition.getTable();
					String column = topicCondition.getColumn();
					// Replaces each "{key}" in the condition value with the caller's parameter,
					// e.g. "{orgId}" with orgId=12 becomes "12"; the change stays on the topic's
					// condition object.
					for (Map.Entry<String, String> entry : paramMap.entrySet()) {
						String key = entry.getKey().toString();
						String value = entry.getValue().toString();
						topicCondition.setValue(topicCondition.getValue().replace("{"+key+"}", value));
					}
					// A temporary column with input type "input" and no data type, so dealOperator
					// builds a plain comparison and quotes the value.
					MetadataTableColumn queryColumn = new MetadataTableColumn();
					queryColumn.setInputType("input");
					queryColumn.setTable(table);
					queryColumn.setCode(column);
					queryColumn.setOperator(topicCondition.getOperator());
					queryColumn.setQueryValue(topicCondition.getValue());
					// Skipped when empty or when the value still starts with "{", i.e. a
					// placeholder at its start that no parameter replaced.
					if(Tool.isNull(queryColumn.getQueryValue()) || queryColumn.getQueryValue().indexOf("{")==0){
						//该查询值为空，不加入查询SQL
				    }else{
				    	sqlBuffer.append(" and ");
						dealOperator(sqlBuffer, queryColumn,dbtype);
				    }
				}
			}
			//如果查询条件值不为空的情况下,拼接sql
			if(queryColumns!=null && queryColumns.size()>0){
				for(int i=0;i<queryColumns.size(); i++){
					MetadataTableColumn queryColumn = queryColumns.get(i);
					//query查询条件拼接,基于表名+字段名
					//relationValue:条件(如(starttime<=now<=endtime))
					//operator 操作符(=/<>/like/date/...)
					sqlBuffer.append(" and ");
					// Without relationValue a single comparison is added; otherwise relationValue
					// is a JSON array of alternatives joined by " or " inside parentheses.
					if(Tool.isNull(queryColumn.getRelationValue())){
						dealOperator(sqlBuffer, queryColumn,dbtype);
					}else{
						sqlBuffer.append(" (");
						String relationValue = queryColumn.getRelationValue();
						JSONArray	jsonarray = JSONArray.fromObject(relationValue);
						MetadataTableColumn timeColumn;
						for(int j=0;j<jsonarray.size();j++){
							if(j!=0){
								sqlBuffer.append(" or ");
							}
							JSONObject jsonObj = jsonarray.getJSONObject(j);
							//字段 = 字段值 
							if("date".equals(queryColumn.getInputType())){
								// Date input: each element's starttime and endtime become ">=" and
								// "<=" comparisons joined by " and ", and either bound may be left
								// out.
								sqlBuffer.append(" ( ");
								timeColumn = new MetadataTableColumn();
								timeColumn.setInputType(queryColumn.getInputType());
								timeColumn.setTable(queryColumn.getTable());
								timeColumn.setCode(queryColumn.getCode());
								timeColumn.setDataType(queryColumn.getDataType());
								if(!Tool.isNull(jsonObj.getString("starttime"))){
									timeColumn.setOperator(">=");
									timeColumn.setQueryValue(jsonObj.getString("starttime"));
									dealOperator(sqlBuffer, timeColumn,dbtype);
								}
								if(!Tool.isNull(jsonObj.getString("starttime"))&&!Tool.isNull(jsonObj.getString("endtime"))){
									sqlBuffer.append(" and ");
								}
								if(!Tool.isNull(jsonObj.getString("endtime"))){
									timeColumn.setOperator("<=");
									timeColumn.setQueryValue(jsonObj.getString("endtime"));
									dealOperator(sqlBuffer, timeColumn,dbtype);
								}
								sqlBuffer.append(" ) ");
							}else{
								// Non-date input: each element supplies its own operator and
								// queryvalue on a temporary copy of the column.
								MetadataTableColumn tempColumn = new MetadataTableColumn();
								tempColumn.setInputType(queryColumn.getInputType());
								tempColumn.setTable(queryColumn.getTable());
								tempColumn.setCode(queryColumn.getCode());
								tempColumn.setOperator(jsonObj.getString("operator"));
								tempColumn.setQueryValue(jsonObj.getString("queryvalue"));
								tempColumn.setDataType(queryColumn.getDataType());
								String dictionary = queryColumn.getDictionary();
								String isMultiValue = queryColumn.getIsMultiValue();
								//当包含数据字典并且是多值查询的时候的时候，需要进行字符串拼接操作
								if(!Tool.isNull(dictionary) && "true".equals(isMultiValue)){
									// Dictionary fields with multiple values are matched as
									// comma-separated lists by dealConcatFunc rather than by a
									// plain comparison.
									dealConcatFunc(sqlBuffer, tempColumn,dbtype);
								}else{
									dealOperator(sqlBuffer, tempColumn,dbtype);
								}
							}
						}
						// An empty array would leave " and ( )", so 1=1 is put inside the
						// parentheses.
						if(jsonarray.size()==0){
							//如果该方式没有选择任何条件，则设置为固定常量1=1，以免影响sql执行
							sqlBuffer.append(" 1=1 ");
						}
						sqlBuffer.append(")");
					} 
				}
			}
			//交叉报表增加Group By
			if(groupColumns!=null && groupColumns.size()>0){
				// Groups by every group column in its selected order, as table.code.
				sqlBuffer.append(" group by ");
				MetadataTableColumn groupColumn ; 
				for(int i=0;i<groupColumns.size();i++){
					groupColumn = groupColumns.get(i);
					if(i!=0){
						sqlBuffer.append(",");
					}
					sqlBuffer.append(groupColumn.getTable()+".");
					sqlBuffer.append(groupColumn.getCode());
				}
			}
			reportQuery.setSql(sqlBuffer.toString());
		}else{
			// Throws when there are no show columns, and the SQL is left unset.
			throw new RuntimeException("显示字段为空！");
		}
	}
	
	/**
	 * 保存主题设置报表的sql语句和数据来源
	 * @param reportQuery
	 * @throws Exception 
	 */
	private void saveXmlData(ReportQuery reportQuery) throws Exception{
		// Loads the temp XML, sets /root/data's datasource attribute and its text to the generated
		// SQL, then rewrites the file pretty-printed in UTF-8.
		String xmlfullpath = Path.REPORTQUERYFIX_PATH+reportQuery.getTempXmlName()+".xml";
		SAXReader saxReader = new SAXReader();
		//禁止解析外部实体
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = saxReader.read(new File(xmlfullpath));

		// reportQuery.getDatasource() was filled in by initReportTopic, and getSql by
		// buildQuerySql.
		reportXmlManagerDao.updateXmlAttribute(document,"/root/data/@datasource",reportQuery.getDatasource());
		//更新data节点内容
		reportXmlManagerDao.updateXmlData(document, "/root/data", reportQuery.getSql());
		OutputFormat format = OutputFormat.createPrettyPrint(); // 美化格式
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(xmlfullpath)), format);
		writer.write(document);
		writer.close(); 
	}
	
	
	/**
	 * 保存查询条件器中查询字段,包含排序,对齐方式等信息
	 * @param reportQuery
	 * @throws Exception 
	 */
	private void saveDataCol(ReportQuery reportQuery) throws Exception{
		String xmlfullpath = Path.REPORTQUERYFIX_PATH+reportQuery.getTempXmlName()+".xml";
		SAXReader saxReader = new SAXReader();
		//禁止解析外部实体
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = saxReader.read(new File(xmlfullpath));
		
		//删除所有子节点
		reportXmlManagerDao.deleteAllChildrenXmlElement(document, "/root/datacols/col");
		
		// Existing datacols/col entries are removed first, so the column list is rebuilt from
		// showColumnsList on every run.
		Element childElement =null; 
		List<MetadataTableColumn> showColumns = reportQuery.getShowColumnsList();
		for (int i = 0; i < showColumns.size(); i++) {
			MetadataTableColumn metadataTableColumn= showColumns.get(i);
			String sortdirect =metadataTableColumn.getSortdirect();
			String align =metadataTableColumn.getAlign()==null?"":metadataTableColumn.getAlign();
			String colsort="";
			String defaultsort="";
	        
			// Only the exact lower-case "asc" or "desc" turns on default sorting; any other value,
			// or null, clears sortdirect.
			if (sortdirect==null||(!sortdirect.equals("asc") && !sortdirect.equals("desc"))) {
				//不启用排序
				sortdirect="";
			}else{
				//启用排序
				defaultsort="on";
			}
			
			HashMap<String,String> paramMap = new HashMap<String,String>();
			// The alias assigned in buildQuerySql links each XML column to its SQL result column,
			// and index is its 1-based position.
			String colName = metadataTableColumn.getAscode();
			paramMap.put("colname", colName);
			paramMap.put("coldescr", metadataTableColumn.getDisplayName());
			paramMap.put("dictionary", metadataTableColumn.getDictionary());
			paramMap.put("init", "true");//是否初始化从数据集取字段顺序
			paramMap.put("index", String.valueOf(i+1));
			paramMap.put("show", "true");
			paramMap.put("sortdirect", sortdirect);
			paramMap.put("align", align);
			// Column sorting is offered only when row drill-down is off; the result is the same
			// for every column in this loop.
			if(!openRowTrace(reportQuery.getShowColumnsList())){
				paramMap.put("colsort", "on");
			}else{
				paramMap.put("colsort", "");
			}
			paramMap.put("defaultsort", defaultsort);
			paramMap.put("coltext", "");
			// Builds each col node from the "datacols_col" template and appends it at the end of
			// /root/datacols.
			childElement = reportXmlManagerDao.getElementFromTemplate("datacols_col", paramMap);
			reportXmlManagerDao.addXmlElement(document, "/root/datacols", -1, childElement);
		}
		OutputFormat format = OutputFormat.createPrettyPrint(); // 美化格式
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(xmlfullpath)), format);
		writer.write(document);
		writer.close();
	}
	

	/**
	 * 多值字典字段的查询条件构造
	 * @param sqlBuffer
	 * @param tempColumn
	 * @param dbtype
	 */
	private void dealConcatFunc(StringBuffer sqlBuffer,MetadataTableColumn tempColumn,String dbtype) {
		// Builds a condition for a column holding comma-separated dictionary values, e.g. "b" with
		// like becomes the pattern '%,b,%'.
		String value = tempColumn.getQueryValue();
		if (value != null) {
			value = value.replace("'", "''");//转义单引号
		}
		//字段全名：表名.字段名
		String key = tempColumn.getTable()+"."+tempColumn.getCode();
		String operator = tempColumn.getOperator();
		
		// Maps the Chinese words for greater than and less than to > and <, and "not_like" to "not
		// like", before checking.
		operator = operator.replace("大于", ">").replace("小于", "<");
		operator = operator.replace("not_like", "not like");
		//根据操作符,构建条件SQL
		if("like".equalsIgnoreCase(operator) || "not like".equalsIgnoreCase(operator)){
			// For like and not like, the column expression goes through SqlUtils.getConcatString
			// with commas as the added arguments, and the value is wrapped as '%,v,%'.
			value = "'%,"+value+",%'";
			key = SqlUtils.getConcatString(dbtype.toLowerCase(), key, ",", ",");
		}else if("rlike".equalsIgnoreCase(operator)){
			// rlike puts a comma before the value, e.g. ",b%", and is sent as like.
			value = "'," + value + "%'";
			operator="like";
		}
		else if("llike".equalsIgnoreCase(operator)){
			// llike puts a comma after the value, e.g. "%b,", and is sent as like.
			value = "'%" + value + ",'";
			operator="like";
		}else{
			value = "'"+value+"'";
		}
		// Anything outside the allowed operator list throws before the clause is appended.
		checkOperator(operator);
		sqlBuffer.append(" "+key);
		sqlBuffer.append(" "+operator);
		sqlBuffer.append(" "+value);
	}

	/**
	 * query所有查询条件字段构造
	 * @param sqlBuffer
	 * @param queryColumn
	 * @param dbType
	 */
	private void dealOperator(StringBuffer sqlBuffer, MetadataTableColumn queryColumn,String dbType) {
		// Appends one "column operator value" condition, choosing quoting and conversion by input
		// type and data type.
		String inputtype = queryColumn.getInputType();
		//字段全名：表名.字段名
		String key = queryColumn.getTable()+"."+queryColumn.getCode();
		String operator = queryColumn.getOperator();
		String value = queryColumn.getQueryValue();
		if (value != null) {
			value = value.replace("'", "''");//转义单引号
		}
		String dataType = queryColumn.getDataType();
		
		//多选框
		if("checkbox".equals(inputtype)){
			// A checkbox value "1,2" becomes "( t.c='1' or  t.c='2')"; this branch does not use
			// the operator at all.
			String[] datavalues = value.split(",");
			sqlBuffer.append("(");
			for(int j=0;j<datavalues.length;j++){
				if(j!=datavalues.length-1){
					sqlBuffer.append(" "+key+"="+"'"+datavalues[j]+"'"+" or ");
				}else{
					sqlBuffer.append(" "+key+"="+"'"+datavalues[j]+"')");
				}
			}
		}else{
			// Words and spellings are mapped to symbols as in dealConcatFunc; like wraps the value
			// as %v%, rlike as v%, and llike as %v.
			operator = operator.replace("大于", ">").replace("小于", "<");
			operator = operator.replace("not_like", "not like");
			//根据操作符,构建条件SQL
			if("like".equalsIgnoreCase(operator)||"not like".equalsIgnoreCase(operator)){
				value = "'%"+value+"%'";
			}else if("rlike".equalsIgnoreCase(operator)){
				value = "'"+value + "%'";
				operator="like";
			}
			else if("llike".equalsIgnoreCase(operator)){
				value = "'%"+value + "'";
				operator="like";
			}
			// Thrown before anything is appended, so an unsupported operator leaves the buffer
			// unchanged.
			checkOperator(operator);
			//判断查询字段类型是否为日期类型
			if("date".equalsIgnoreCase(dataType) || "datetime".equalsIgnoreCase(dataType)|| "timestamp".equalsIgnoreCase(dataType)){
				// Date-typed columns are converted to text by SqlUtils.dateFieldToChar and
				// compared as quoted strings; the default pattern yyyy-MM-dd is stored back on the
				// column.
				if(Tool.isNull(queryColumn.getDateType())){
					//如果为空设置成默认的yyyy-MM-dd格式
					queryColumn.setDateType("yyyy-MM-dd");
				}
				sqlBuffer.append(" "+SqlUtils.dateFieldToChar(key, queryColumn.getDateType(), dbType.toLowerCase()));
				sqlBuffer.append(" "+operator );
				sqlBuffer.append(" '"+value+"'");
			}else{
				sqlBuffer.append(" "+key);
				sqlBuffer.append(" "+operator);
				// Bare values appear only for numeric types with a numeric value, or for like
				// patterns that are already quoted. For example, INT with "5" gives " t.c = 5",
				// while varchar with "5" gives " t.c = '5'".
				if(isNumber(queryColumn,value)||"like".equalsIgnoreCase(operator)||"not like".equalsIgnoreCase(operator)){
					sqlBuffer.append(" "+value);
				}else{
					// Date input with a date pattern and a known database type goes through
					// SqlUtils.getCharToDate; otherwise the value is quoted.
					if("date".equals(inputtype) && !Tool.isNull(queryColumn.getDateType()) && !Tool.isNull(dbType)){
						sqlBuffer.append(SqlUtils.getCharToDate(value, queryColumn.getDateType(), dbType.toLowerCase()));
					}else{
						sqlBuffer.append(" '"+value+"'");
					}
				}
			}
		}
	}

	/**
	 * 校验操作符是否为支持的比较操作符
	 * @param operator
	 */
	private void checkOperator(String operator) {
		// Trims the operator and compares symbols exactly but like and not like ignoring case;
		// rlike and llike have already been rewritten to like by the callers.
		String op = operator.trim();
		if (!("=".equals(op) || "<>".equals(op) || "!=".equals(op) || ">".equals(op) || "<".equals(op)
				|| ">=".equals(op) || "<=".equals(op) || "like".equalsIgnoreCase(op) || "not like".equalsIgnoreCase(op))) {
			throw new IllegalArgumentException("不支持的操作符");
		}
	}

	/**
	 * 判断输入类型是否数值
	 * @param queryColumn
	 * @param value
	 * @return
	 */
	private boolean isNumber(MetadataTableColumn queryColumn,String value) {
		// True only when the upper-cased type is DECIMAL, NUMBER, FLOAT, DOUBLE or contains INT,
		// and the value passes Tool.isDouble or Tool.isInt; an empty type gives false.
		String dataType =queryColumn.getDataType();
		if (!Tool.isNull(dataType)) {
			dataType=dataType.toUpperCase();
			if(("DECIMAL".equals(dataType) || "NUMBER".equals(dataType) || "FLOAT".equals(dataType) || "DOUBLE".equals(dataType)|| "DOUBLE".equals(dataType) || dataType.contains("INT"))){
				if (Tool.isDouble(value)||Tool.isInt(value) ) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 重新构建from 表和关联条件
	 * @param returnRelations
	 * @param tables
	 */
	private String appendTable(List<MetadataTableRelation> returnRelations,List<String> tables) {
		// With relations, it opens with the first relation as "L type R on L.lc = R.rc" and then
		// adds more joins; without relations it lists the tables separated by commas, e.g.
		// "t1,t2".
		StringBuffer sqlBuffer = new StringBuffer();
		List<String> hasTables = new ArrayList<String>();
		List<MetadataTableRelation> innerRelations = new ArrayList<MetadataTableRelation>();
		innerRelations.addAll(returnRelations);
		if(returnRelations!=null && returnRelations.size()>0){
			//可获取出来的关联关系
			MetadataTableRelation relation = returnRelations.get(0);
			//取第一个关联关系
			String lefttable = relation.getLeftTable();
			String righttable = relation.getRightTable();
			String leftColumn = relation.getLeftColumn();
			String rightColumn = relation.getRightColumn();
			sqlBuffer.append(" "+lefttable);
			sqlBuffer.append(" "+relation.getRelationType());
			sqlBuffer.append(" "+righttable);
			sqlBuffer.append(" on "+lefttable+"."+leftColumn);
			sqlBuffer.append(" = "+righttable+"."+rightColumn);
			hasTables.add(lefttable);
			hasTables.add(righttable);
			// Tracks the relations still unused; each outer pass can append at most one of them.
			innerRelations.remove(relation);
			//循环其余的关联关系补齐数据
			for(int i=1; i<returnRelations.size();i++){
				// Takes the first unused relation that joins an already-joined table to a new one.
				// A relation between two joined tables, or between two new ones, is skipped in
				// that pass, and one that never connects is left out of the SQL.
				for(MetadataTableRelation rel :innerRelations){
					String ltable = rel.getLeftTable();
					String rtable = rel.getRightTable();
					String lColumn = rel.getLeftColumn();
					String rColumn = rel.getRightColumn();
					String rType = rel.getRelationType();
					if(hasTables.contains(ltable) && !hasTables.contains(rtable)){
						sqlBuffer.append(" "+rType);
						sqlBuffer.append(" "+rtable);
						sqlBuffer.append(" on "+ltable+"."+lColumn);
						sqlBuffer.append(" = "+rtable+"."+rColumn);
						hasTables.add(rtable);
						// The break right after remove leaves the for-each before it moves on over
						// the changed list.
						innerRelations.remove(rel);
						break;
					}
					if(hasTables.contains(rtable) && !hasTables.contains(ltable)){
						// When only the right table is already joined, the left table is appended
						// instead, so left and right join are swapped to keep the outer side.
						// Example: X left join A with A joined becomes " right join X on X.xc =
						// A.ac".
						if(rType.equalsIgnoreCase("left join")){
							rType = "right join";
						}else if(rType.equalsIgnoreCase("right join")){
							rType = "left join";
						}
						sqlBuffer.append(" "+rType);
						sqlBuffer.append(" "+ltable);
						sqlBuffer.append(" on "+ltable+"."+lColumn);
						sqlBuffer.append(" = "+rtable+"."+rColumn);
						hasTables.add(ltable);
						innerRelations.remove(rel);
						break;
					}
				}
			}
		}else{
			for(int i=0; i<tables.size(); i++){
				if(i==0){
					sqlBuffer.append(tables.get(i));
				}else{
					sqlBuffer.append(","+tables.get(i));
				}
			}
		}	
		return sqlBuffer.toString();
	}

	
	/**
	 * 重新组装表的join关联sql
	 * @param relations
	 * @param tables
	 * @return
	 */
	private List<MetadataTableRelation> getTableList(List<MetadataTableRelation> relations,List<String> tables){
		// For each table after the first, gets the shortest relation path from the first table
		// through getRelation and returns the distinct relations found; fewer than two tables give
		// an empty list.
		List<MetadataTableRelation> retunList = new ArrayList<MetadataTableRelation>();
		if(tables.size()<=1){
			return retunList;
		}
		String rootTable  = tables.get(0);//获取一个根表
		List<MetadataTableRelation> list;
		for(int i=1; i<tables.size(); i++){
			list = getRelation(relations, rootTable, tables.get(i));
			for(MetadataTableRelation r : list){
				if(!retunList.contains(r)){
					retunList.add(r);
				}
			}
		}
		
		StringBuffer sqlBuffer = new StringBuffer();
		for(int i=0; i<retunList.size(); i++){
			MetadataTableRelation relation = retunList.get(i);
			String lefttable = relation.getLeftTable();
			String righttable = relation.getRightTable();
			String leftColumn = relation.getLeftColumn();
			String rightColumn = relation.getRightColumn();
			
			if(i==0){//将第一个表设置进去
				sqlBuffer.append(" "+lefttable);
			}
			sqlBuffer.append(" "+relation.getRelationType());
			sqlBuffer.append(" "+righttable);
			sqlBuffer.append(" on "+lefttable+"."+leftColumn);
			sqlBuffer.append(" = "+righttable+"."+rightColumn);
		}
		return retunList;
	}
	
	/**
	 * 根据根表与目标表获取关联关系
	 * @param relations
	 * @param rootTable
	 * @param targetTable
	 * @return
	 */
	private List<MetadataTableRelation> getRelation(List<MetadataTableRelation> relations,String rootTable,String targetTable){
		
		// Builds candidate paths from rootTable. A relation directly joining root and target, in
		// either direction, ends the scan as a one-element path. A relation that only touches root
		// starts a path that getLastRelation extends from its other table.
		List<MetadataTableRelation> retunList = new ArrayList<MetadataTableRelation>();
		List<List<MetadataTableRelation>> allList = new ArrayList<List<MetadataTableRelation>>();//所有可能联系的集合
		
		for(MetadataTableRelation r : relations){
			List<MetadataTableRelation> all = new ArrayList<MetadataTableRelation>();
			if(rootTable.equalsIgnoreCase(r.getLeftTable()) && targetTable.equalsIgnoreCase(r.getRightTable())){
				all.add(r);
				allList.add(all);
				break;
			}else if(targetTable.equalsIgnoreCase(r.getLeftTable()) && rootTable.equalsIgnoreCase(r.getRightTable())){
				all.add(r);
				allList.add(all);
				break;
			}else if(rootTable.equalsIgnoreCase(r.getLeftTable()) || rootTable.equalsIgnoreCase(r.getRightTable())){
				all.add(r);
				if(rootTable.equalsIgnoreCase(r.getLeftTable())){
					getLastRelation(relations, all,r.getRightTable(),targetTable);
				}else{
					getLastRelation(relations, all,r.getLeftTable(),targetTable);
				}
				allList.add(all);
			}
		}
		// Keeps the shortest candidate whose first relation touches root and whose last touches
		// target; 99999 serves as an upper bound. If none qualifies, the list is empty.
		int min = 99999;
		for(int i=0; i<allList.size();i++){
			List<MetadataTableRelation> list = allList.get(i);
			MetadataTableRelation startR = list.get(0);
			MetadataTableRelation endR = list.get(list.size()-1);
			// With the relations in main, root A and target C: A-B extended by B-C gives [A-B,
			// B-C] and is kept. A-D extended by D-E ends away from C and is dropped.
			if((rootTable.equalsIgnoreCase(startR.getLeftTable()) || rootTable.equalsIgnoreCase(startR.getRightTable()))
					&& (targetTable.equalsIgnoreCase(endR.getLeftTable()) || targetTable.equalsIgnoreCase(endR.getRightTable()))){
				if(list.size()<min){
					min = list.size();
					retunList = list;
				}
			}
		}
		return retunList;
	}
	
	/**
	 * 循环获取直到目标表出现
	 * @param relations
	 * @param all
	 * @param rootTable
	 * @param targetTable
	 */
	public void getLastRelation(List<MetadataTableRelation> relations, List<MetadataTableRelation> all,String rootTable,String targetTable){
		// Extends `all` in place depth-first from rootTable toward targetTable and returns
		// nothing; callers read the path from `all`.
		for(MetadataTableRelation r : relations){
			// Skips only the relation added last, so the walk does not step straight back over the
			// link it just used.
			if(r == all.get(all.size()-1)){
				continue;
			}
			// Stops once the path holds as many relations as exist, which bounds the recursion on
			// cyclic relation sets.
			if(all.size()>=relations.size()){
				break;
			}
			// A relation joining the current table directly to the target, in either direction,
			// completes the path and ends this level's loop.
			if(rootTable.equalsIgnoreCase(r.getLeftTable()) && targetTable.equalsIgnoreCase(r.getRightTable())){
				all.add(r);
				break;
			}else if(targetTable.equalsIgnoreCase(r.getLeftTable()) && rootTable.equalsIgnoreCase(r.getRightTable())){
				all.add(r);
				break;
			}else if(rootTable.equalsIgnoreCase(r.getLeftTable()) || rootTable.equalsIgnoreCase(r.getRightTable())){
				// A relation touching the current table is appended and the search continues from
				// its other table; after that returns, this loop keeps scanning and may append
				// more.
				all.add(r);
				if(rootTable.equalsIgnoreCase(r.getLeftTable())){
					getLastRelation(relations, all,r.getRightTable(),targetTable);
				}else{
					getLastRelation(relations, all,r.getLeftTable(),targetTable);
				}
			}
		}
	}
	
	/**
	 * Sets both maintitle and secondtitle on /root/data to the topic name, in a file located from
	 * REPORT_ROOT rather than REPORTQUERYFIX_PATH.
	 */
	private void updateQueryReportTitle(ReportQuery reportQuery) throws Exception{
		String topicName = reportQuery.getReportTopic().getName();
		String tempXmlname = reportQuery.getTempXmlName();
		SAXReader saxReader = new SAXReader();
		//禁止解析外部实体
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		String filePath = Path.REPORT_ROOT + File.separator + "report" + File.separator + "queryreport" + File.separator + tempXmlname + ".xml";
		Document document = saxReader.read(new File(filePath));
		reportXmlManagerDao.updateXmlAttribute(document,"/root/data/@maintitle",topicName);
		reportXmlManagerDao.updateXmlAttribute(document,"/root/data/@secondtitle",topicName);
		OutputFormat format = OutputFormat.createPrettyPrint(); // 美化格式
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(filePath), format);
		writer.write(document);
		writer.close(); 
	}
	
	/**
	 * Runs getTableList on the chains A-B-C and A-D-E without printing anything; the paths found
	 * are [A-B] for B, [A-B, B-C] for C, [A-D] for D and [A-D, D-E] for E.
	 */
	public static void main(String[] args){
		List<MetadataTableRelation> relations = new ArrayList<MetadataTableRelation>();
		MetadataTableRelation m1 = new MetadataTableRelation();
		m1.setLeftTable("A");
		m1.setLeftColumn("a_1");
		m1.setRightTable("B");
		m1.setRightColumn("b_1");
		m1.setRelationType("left join");
		relations.add(m1);
		MetadataTableRelation m2 = new MetadataTableRelation();
		m2.setLeftTable("B");
		m2.setLeftColumn("B_1");
		m2.setRightTable("C");
		m2.setRightColumn("C_1");
		m2.setRelationType("left join");
		relations.add(m2);
		MetadataTableRelation m3 = new MetadataTableRelation();
		m3.setLeftTable("A");
		m3.setLeftColumn("A_1");
		m3.setRightTable("D");
		m3.setRightColumn("D_1");
		m3.setRelationType("left join");
		relations.add(m3);
		MetadataTableRelation m4 = new MetadataTableRelation();
		m4.setLeftTable("D");
		m4.setLeftColumn("D_1");
		m4.setRightTable("E");
		m4.setRightColumn("E_1");
		m4.setRelationType("left join");
		relations.add(m4);
		List<String> tables = new ArrayList<String>();
		tables.add("A");
		tables.add("B");
		tables.add("C");
		tables.add("D");
		tables.add("E");
		TransformManager transformManager = new TransformManager();
		transformManager.getTableList(relations, tables);
	}

	/**
	 * query数据方式中，需要知道当前数据库的类型
	 * @param reportQuery
	 * @return 
	 */
	private String getDbtype(ReportQuery reportQuery) {
		// Metadata topics carry the database type on reportQuery; other topics look it up by data
		// source name. A failed lookup prints the stack trace and returns null.
		String dbtype=null;
		String from = reportQuery.getTopicFrom();
		if (TopicFromEnum.META.getCode().equals(from)) {
			dbtype=reportQuery.getDbtype();
		}else {
			String datasource=reportQuery.getDatasource();
			ReportDataSource reportDataSource=ReportDataSourceManager.getDataSourceInstance();
			try {
				dbtype=reportDataSource.getDatabaseType(datasource);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return dbtype;
	}
	
	/**
	 * 将指定的主题数据列表转换为主题键值对的map，方便查询，注意要在这个id在集合中是唯一的
	 * @param uniqueKey
	 * @param columnList
	 * @return
	 */
	private Map<String,MetadataTableColumn> transColumnList2Map(String uniqueKey,List<MetadataTableColumn> columnList){
		// Keys by column id whatever non-empty uniqueKey is passed; later columns with the same id
		// replace earlier ones.
		Map<String,MetadataTableColumn> columnMap = new HashMap<String,MetadataTableColumn>();
		if (Tool.isNull(uniqueKey) || columnList == null) {
			return columnMap;
		}
		for (MetadataTableColumn column : columnList) {
			columnMap.put(column.getId(), column);
		}
		return columnMap;
	}
	
	/**
	 * 根据指定的个数获取一个按顺序1开始的对应个数的序号
	 * @param num
	 * @return
	 */
	private String getNumSequenceStr(int num){
		// Returns "1,2,...,num", e.g. 3 gives "1,2,3"; zero or negative gives "".
		List<String> sequenceList = new ArrayList<String>();
		for (int i = 1; i <=num ; i++) {
			sequenceList.add(String.valueOf(i));
		}
		return StringUtils.join(sequenceList, ",");
	}

}
