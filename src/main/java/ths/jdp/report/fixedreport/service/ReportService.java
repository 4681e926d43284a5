/*
 * Builds one fixed report per request: it parses the report XML named by xmlname, gets a
 * ReportTable from the cache, from ReportSql or from a creator class called by reflection, then
 * runs the XML's actions on that table by reflection. Construct and ConstructNo store the parse
 * result and table in instance fields. runReportXmlAction, isCanUseCache and the getters all read
 * those fields, so one of the two Construct methods must run before them. Each instance therefore
 * holds one report at a time, and a later Construct call replaces it.
 */
package ths.jdp.report.fixedreport.service;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.cache.EhcacheManager;
import ths.jdp.report.fixedreport.actionlist.ReportHidden;
import ths.jdp.report.fixedreport.actionlist.ReportShowCols;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportCreator;
import ths.jdp.report.fixedreport.bean.ReportDescription;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportXmlAction;
import ths.jdp.report.fixedreport.service.creator.ReportSql;

/**
 * <报表对外服务类>
 */
public class ReportService {
	protected final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Replaced with a fresh table, or the cached one, on every Construct or ConstructNo call;
     * every output getter reads it.
     */
    private ReportTable reportTable;
	/**
	 * Also set on every Construct call; isCanUseCache reads its page config and runReportXmlAction
	 * reads its SQL, data source and parameters.
	 */
	private ReportXmlParse xmlParse;
	/**
	 * 
	 * @param page 分页信息
	 * @param xmlname 报表XML的ID
	 * @param orderby 当前排序字段
	 * @param ordertype 排序类型
	 * @param tempPageSize 分页大小定义
	 * @param request 请求到达时定义的请求信息
	 * @return
	 * @throws Exception 
	 */
    public Paging Construct(Paging page, String xmlname, String orderby, String ordertype, Integer tempPageSize, HttpServletRequest request) throws Exception{

		// The parse must be created first, because the cache lookup and isCanUseCache both depend
		// on it.
		xmlParse = new ReportXmlParse(request,xmlname);
		// A null or zero page size keeps the size defined in the XML.
		if(tempPageSize!=null&&0!=tempPageSize){
			xmlParse.getXmldata().setPageSize(tempPageSize);
		}
		reportTable = new ReportTable();
		// 判断是否需要重新添加排序规则-如果在本地未设置则采用默认，否则采用外侧设定的
		reportTable.setOrderColumn(orderby);
		reportTable.setOrderType(ordertype);
		// The order string is built in two steps, so orderby "NAME" with ordertype "desc" gives
		// "NAME desc". If only ordertype is given, it is appended to the page's existing orderBy.
		if (!Tool.isNull(orderby)) {
			page.setOrderBy(orderby);
		}
		if (!Tool.isNull(ordertype)) {
			page.setOrderBy(page.getOrderBy() + " " + ordertype);
		}
		// 判断缓存技术是否存在，以及是否可用
		String pageString = page.getPageNum() + "/" + page.getPageSize() + "/" + page.getOrderBy();
		// The lookup always runs, but its result is used only when isCanUseCache also allows
		// caching.
		ReportTable reportCacheTable = EhcacheManager.getReportCache(pageString, xmlParse);
		if (isCanUseCache(request.getParameter("isdesignpatterns")) && reportCacheTable != null) {
			reportTable = reportCacheTable;
			// On a cache hit the caller's Paging is swapped for the cached one, so callers must
			// use the returned value.
			page = reportTable.getPage();
			log.info(">>>>缓存数据命中，不再执行后台代码.参数部分除外。");
		} else { // 重新生成
			ReportCreator reportCreator = xmlParse.getReportCreator();
			if (reportCreator == null || Tool.isNull(reportCreator.getClasspath())
					|| Tool.isNull(reportCreator.getFunction())) {
				// Without a complete creator entry, meaning both classpath and function are set,
				// the table is filled from the XML's SQL.
				ReportSql.createReport(reportTable, xmlParse, page);
			} else {

				// Parameter types come from the runtime classes of the arguments, so the creator
				// method must declare exactly ReportTable, ReportXmlParse and the runtime Paging
				// class.
				Object[] creatorArgs = { reportTable, xmlParse, page };
				Class[] creatorArgsClass = new Class[creatorArgs.length];
				for (int idx = 0; idx < creatorArgs.length; idx++) {
					creatorArgsClass[idx] = creatorArgs[idx].getClass();
				}
				Class<?> myClass = Class.forName(reportCreator.getClasspath());
				Method method = myClass.getMethod(reportCreator.getFunction(), creatorArgsClass);
				try {
					// The receiver is a Class object, so only a static creator method can be
					// invoked; Method.invoke ignores the receiver only for static methods.
					method.invoke(myClass, creatorArgs);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("反射" + reportCreator.getClasspath() + "创建报表失败");
					// Unlike action failures, a creator failure is rethrown and aborts the whole
					// build.
					throw e;
				}
			}
			// 获取action的顺序按后加后执行，针对字段定制类型强制在最后执行
			ArrayList<ReportXmlAction> xmlActionList = xmlParse.getXmlActiomList();
			// Puts every setShowCols action after all other actions.
			sortXmlActions(xmlActionList);
			// 判断动作是否需要执行
			for (int i = 0; i < xmlActionList.size(); i++) {
				ReportXmlAction reportXmlAction = xmlActionList.get(i);
				boolean runable = reportXmlAction.isRunable();
				// Actions whose isRunable() returns false are skipped.
				if (false != runable) {
					runReportXmlAction(reportXmlAction, xmlname, request);
				}
			}
			// 对照权限实施隐藏特定项
			ReportHidden.setAuthHiddenCol(reportTable, null);
			// 选择器无缓存，否则将数据装载进入Ehcache
			if (isCanUseCache(request.getParameter("isdesignpatterns")) && reportTable.getReportCanSelectColumns() == null) {
				EhcacheManager.addReportCache(pageString, xmlParse, reportTable);
			}
		}// 如果是不需要读缓存
		//调用列显示切换 动作
		ReportShowCols.runShowCols(reportTable);
		return page;
	}
    
    /** <排序xml action执行队列> 
     * @param xmlActiomList
     */
    private void sortXmlActions(ArrayList<ReportXmlAction> xmlActiomList) {
    	// A null or empty list is left as is.
    	if(xmlActiomList==null||xmlActiomList.size()==0){
    		return;
    	}
    	// Stable partition done in place on the parse's own list: [A, setShowCols, B] becomes [A,
    	// B, setShowCols], with the relative order kept inside each group.
    	ArrayList<ReportXmlAction> actions = new ArrayList<ReportXmlAction>();
    	actions.addAll(xmlActiomList);
    	xmlActiomList.clear();
    	ArrayList<ReportXmlAction> setShowColsActions = new ArrayList<ReportXmlAction>();
    	for (ReportXmlAction action : actions) {
    		if("setShowCols".equals(action.getFunction())) {
    			setShowColsActions.add(action);
    		} else {
    			xmlActiomList.add(action);
    		}
		}
    	xmlActiomList.addAll(setShowColsActions);
	}

	/**
	 * Same as Construct, except that actions run in two passes: setPrecision actions first, then
	 * all the rest.
	 */
	public Paging ConstructNo(Paging page, String xmlname, String orderby, String ordertype, Integer tempPageSize, HttpServletRequest request) throws Exception{

		xmlParse = new ReportXmlParse(request,xmlname);
		if(tempPageSize!=null&&0!=tempPageSize){
			xmlParse.getXmldata().setPageSize(tempPageSize);
		}
		reportTable = new ReportTable();
		// 判断是否需要重新添加排序规则-如果在本地未设置则采用默认，否则采用外侧设定的
		reportTable.setOrderColumn(orderby);
		reportTable.setOrderType(ordertype);
		if (!Tool.isNull(orderby)) {
			page.setOrderBy(orderby);
		}
		if (!Tool.isNull(ordertype)) {
			page.setOrderBy(page.getOrderBy() + " " + ordertype);
		}
		// 判断缓存技术是否存在，以及是否可用
		String pageString = page.getPageNum() + "/" + page.getPageSize() + "/" + page.getOrderBy();
		ReportTable reportCacheTable = EhcacheManager.getReportCache(pageString, xmlParse);
		if (isCanUseCache(request.getParameter("isdesignpatterns")) && reportCacheTable != null) {
			reportTable = reportCacheTable;
			page = reportTable.getPage();
			log.info(">>>>缓存数据命中，不再执行后台代码.参数部分除外。");
		} else { // 重新生成
			ReportCreator reportCreator = xmlParse.getReportCreator();
			if (reportCreator == null || Tool.isNull(reportCreator.getClasspath())
					|| Tool.isNull(reportCreator.getFunction())) {
				ReportSql.createReport(reportTable, xmlParse, page);
			} else {

				Object[] creatorArgs = { reportTable, xmlParse, page };
				Class[] creatorArgsClass = new Class[creatorArgs.length];
				for (int idx = 0; idx < creatorArgs.length; idx++) {
					creatorArgsClass[idx] = creatorArgs[idx].getClass();
				}
				Class<?> myClass = Class.forName(reportCreator.getClasspath());
				Method method = myClass.getMethod(reportCreator.getFunction(), creatorArgsClass);
				try {
					method.invoke(myClass, creatorArgs);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("反射" + reportCreator.getClasspath() + "创建报表失败");
					throw e;
				}
			}

			// 获取action的顺序按后加后执行， 但是要求在setPrecision的最后
			ArrayList<ReportXmlAction> xmlActionList = xmlParse.getXmlActiomList();
			sortXmlActions(xmlActionList);
			// 判断动作是否需要执行
			for (int i = 0; i < xmlActionList.size(); i++) {
				ReportXmlAction reportXmlAction = xmlActionList.get(i);
				String function = reportXmlAction.getFunction();
				boolean runable = reportXmlAction.isRunable();
				// First pass: only runnable setPrecision actions.
				if (false != runable && "setPrecision".equals(function)) {
					// comma为false时将精度置为0
					if ("false".equals(reportXmlAction.getParamMap().get("comma"))) {
						// This writes into the action's own parameter map, so the zero precision
						// is what the action receives.
						reportXmlAction.getParamMap().put("precision", "0");
					}
					runReportXmlAction(reportXmlAction, xmlname, request);
				}

			}
			// Second pass: every other runnable action, still with setShowCols last because of the
			// sort.
			for (int i = 0; i < xmlActionList.size(); i++) {
				ReportXmlAction reportXmlAction = xmlActionList.get(i);
				String function = reportXmlAction.getFunction();
				boolean runable = reportXmlAction.isRunable();
				if (!"setPrecision".equals(function) && false != runable) {
					runReportXmlAction(reportXmlAction, xmlname, request);
				}
			}
			// 对照权限实施隐藏特定项
			ReportHidden.setAuthHiddenCol(reportTable, null);
			// 选择器无缓存，否则将数据装载进入Ehcache
			if (isCanUseCache(request.getParameter("isdesignpatterns")) && reportTable.getReportCanSelectColumns() == null) {
				EhcacheManager.addReportCache(pageString, xmlParse, reportTable);
			}
		}// 如果是不需要读缓存
		//调用列显示切换 动作
		ReportShowCols.runShowCols(reportTable);
		return page;
	}
	/**
	 * <执行单个xml动作>
	 * @param reportXmlAction
	 * @param xmlname
	 * @throws Exception
	 */
	public void runReportXmlAction(ReportXmlAction reportXmlAction,
			String xmlname,HttpServletRequest request) throws Exception {
		String classpath = reportXmlAction.getClasspath();
		String function = reportXmlAction.getFunction();
		HashMap<String, String> paramMap = reportXmlAction.getParamMap();
		String type = paramMap.get("charttype");

		// The "classpath.function" key looks up the edit page URL, width and height registered in
		// ReportMap.
		String key = reportXmlAction.getClasspath() + "."
				+ reportXmlAction.getFunction();
		String editPageUrl = ReportMap.getOtherByKey(key, "url");
		String editPageWidth = ReportMap.getOtherByKey(key, "width");
		String editPageHeight = ReportMap.getOtherByKey(key, "height");
		// The XML name is appended so the edit page knows which report it belongs to.
		editPageUrl += "&xmlname=" + xmlname;
		paramMap.put("editPageWidth", editPageWidth);
		paramMap.put("urlForedit", editPageUrl);
		paramMap.put("editPageHeight", editPageHeight);
		// Each known charttype gets a display title; an unknown type leaves ediTtitle unset.
		if (!Tool.isNull(type)) {
			if ("line".equals(type)) {
				paramMap.put("ediTtitle", "折线图");
			} else if ("bar".equals(type)) {
				paramMap.put("ediTtitle", "柱状图");
			} else if ("hbar".equals(type)) {
				paramMap.put("ediTtitle", "条形图");
			} else if ("mbar".equals(type)) {
				paramMap.put("ediTtitle", "多维条图");
			} else if ("doublebar".equals(type)) {
				paramMap.put("ediTtitle", "双轴图");
			} else if ("radar".equals(type)) {
				paramMap.put("ediTtitle", "雷达图");
			} else if ("stack".equals(type)) {
				paramMap.put("ediTtitle", "堆叠柱图");
			} else if ("pie".equals(type)) {
				paramMap.put("ediTtitle", "饼图");
			} else if ("scatter".equals(type)) {
				paramMap.put("ediTtitle", "散点图");
			} else if ("gauge".equals(type)) {
				paramMap.put("ediTtitle", "仪表图");
			} else if ("area".equals(type)) {
				paramMap.put("ediTtitle", "面积图");
			} else if ("multibar".equals(type)) {
				paramMap.put("ediTtitle", "多Y轴图");
			}
		}
		
		
		//加入actionId
		paramMap.put("actionId", reportXmlAction.getActionId());
		// Per-request values are written over any same-named entries in the action's map.
		paramMap.put("customquery", request.getParameter("customquery"));
		paramMap.put("finalSql", xmlParse.getFinalSql());
		paramMap.put("datasource",xmlParse.getXmldata().getDatasource());
		paramMap.put("ctx",request.getContextPath());
		
		HashMap<String, String> xmlParamMap = xmlParse.getParamMap();
		//复制到action的参数中
		if(xmlParamMap!=null){
			// XML-level parameters fill only keys the action lacks, so the action's own values
			// win.
			for (Map.Entry<String, String> entry : xmlParamMap.entrySet()) {
				if(paramMap.get(entry.getKey())==null){
					paramMap.put(entry.getKey(), entry.getValue());
				}
			}
		}
		// The target method must declare (ReportTable, HashMap), since lookup uses the exact
		// runtime classes.
		Object[] args = { reportTable, paramMap };
		Class[] argsClass = new Class[args.length];
		for (int idx = 0; idx < args.length; idx++)
			argsClass[idx] = args[idx].getClass();

		Class<?> myClass = Class.forName(classpath);
		Method method = myClass.getMethod(function, argsClass);
		try {
			// As with creators, only a static method can be invoked. A lookup failure propagates,
			// but an invocation failure is only logged, so the remaining actions still run.
			method.invoke(myClass, args);
		} catch (Exception e) {
			log.error("动作" + classpath + "." + function + "执行失败." + e.getMessage(), e);
		}
		
		// Lets an action pass basemapregion back out to the page through the request.
		if(paramMap.get("basemapregion")!=null){
			request.setAttribute("basemapregion", paramMap.get("basemapregion"));
		}
	}

	/**
	 * 
	 * <判断是否使用缓存>
	 * @param isdesignpatterns 是否是定制
	 * @return
	 */
	public boolean isCanUseCache(String isdesignpatterns){
		// A missing or empty flag disables caching.
		if(Tool.isNull(isdesignpatterns)){
			return false;
		}else{
			int cacheMinute = 0;
			// A cacheMinute that is not an integer counts as 0, which disables caching.
			if(Tool.isInt(xmlParse.getPageConfig().getCacheMinute())){
				cacheMinute = Integer.parseInt(xmlParse.getPageConfig().getCacheMinute());
			}
			// For example, flag "false" with cacheMinute "5" allows caching; flag "TRUE" never
			// does, because the comparison ignores case.
			if (cacheMinute > 0 && !"true".equalsIgnoreCase(isdesignpatterns)) {
				return true;
			}else{
				return false;
			}
		}
	}
	//加载模板
	public void createReportWithTemplate(String templateName, String xmlName) {
	}
	
	//获取gis格式json
	public String getReportGisJson() {
		StringBuilder sb1 = new StringBuilder();
		List<ReportRow> rows = reportTable.getReportRows();
		List<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
		// Builds one map per data row from the current reportTable; hidden, sum and title rows are
		// skipped.
		for (int i = 0; i < rows.size(); i++) {
			ReportRow row = rows.get(i);
			if (row.isHidden() || row.isSum() || row.isTitle()) {
				continue;
			}
			Map<String,String> data = new HashMap<String,String>();
			ArrayList<ReportCell> cells = row.getReportCells();
			for (int j = 0; j < cells.size(); j++) {
				ReportCell cell = cells.get(j);
				// Cells without a column name are left out of the map.
				if (Tool.isNull(cell.getColname())) {
					continue;
				}
				// The real value is stored, not the displayed value; if two cells share a column
				// name, the later one wins.
				data.put(cell.getColname(), cell.getRealvalue());
			}
			dataList.add(data);
		}
		// The result is a JSON array of flat objects, one object per data row.
		return JSONArray.fromObject(dataList).toString();
	}
	
	
	public List<String> getAllReportXmlName(){
		List<String> result = new ArrayList<String>();
		// Lists only the top level of the report directory.
		File reportFileDic = new File(Path.REPORT_PATH);
		String[] fileNames = reportFileDic.list();
		for(String fileName :fileNames){
			if(!fileName.endsWith(".xml")){
				continue;
			}
			// Only the trailing extension is stripped, so "sales.xml" becomes "sales".
			fileName = fileName.replaceAll("\\.xml$", "");
			result.add(fileName);
		}
		return result;
	}
	
	/**
	 * Like the getters below, this returns output from the table built by the most recent
	 * Construct call.
	 */
	public String getHtml(){
		return reportTable.getHtml();
	}
	
	public String getToolBarHtml(){
		return reportTable.getToolBarHtml();
	}
    public String getScriptHtml(){
    	return reportTable.getReportScript();
    }
	public String getChartHtml() {
		return reportTable.getChartHtml();
	}
	public String getHighChartHtml() {
		return reportTable.getHighChartHtml();
	}
	public String getEChartHtml() {
		return reportTable.getEChartHtml();
	}
	public List getEChartOptions(){
		return reportTable.getEChartOptions();
	}
	public ReportDescription getReportDescription() {
		return reportTable.getReportDescription();
	}
	public ReportTable getReportTable() {
		return reportTable;
	}

	public void setReportTable(ReportTable reportTable) {
		this.reportTable = reportTable;
	}

	public ReportXmlParse getXmlParse() {
		return xmlParse;
	}

	public void setXmlParse(ReportXmlParse xmlParse) {
		this.xmlParse = xmlParse;
	}
	
}
