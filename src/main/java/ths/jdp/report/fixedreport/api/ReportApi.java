/*
 * Serves report definitions over HTTP as JSON. Each endpoint builds a ReportXmlParse from the
 * report name in the path and from the request, then takes one part of the parsed definition:
 * columns, actions, toolbar queries, datasource, a data page or charts. It wraps that part in a
 * map with status "success", or with status "error" and the exception message if anything throws.
 * Reports whose creator classpath is ReportFromMeta follow a separate path, where the datasource
 * and SQL come from the meta API by topic code instead of from the Spring "multiDataSource" bean
 * and the XML's own SQL text.
 */
package ths.jdp.report.fixedreport.api;

import com.alibaba.druid.pool.DruidDataSource;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ths.jdp.api.MetaApi;
import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DynamicDataSource;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportEChart;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportToolbar;
import ths.jdp.report.fixedreport.bean.ReportToolbarQuery;
import ths.jdp.report.fixedreport.bean.ReportXmlAction;
import ths.jdp.report.fixedreport.bean.ReportXmlData;
import ths.jdp.report.fixedreport.bean.ReportXmlParam;
import ths.jdp.report.fixedreport.service.ReportService;
import ths.jdp.report.fixedreport.service.ReportWhereSqlParse;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.report.fixedreport.service.creator.ReportFromMeta;
import ths.jdp.util.EncryptionUtil;
import ths.jdp.util.JsonUtil;
import ths.jdp.util.Tool;

@RestController
public class ReportApi {

	/**
	 * Returns the names of every report XML that ReportService reports, as a JSON array.
	 */
	@RequestMapping(value="/report/api/all/xmlname")
	public String allXmlName() {
		List<String> xmlNameList =  new ReportService().getAllReportXmlName();
		return JsonUtil.toJson(xmlNameList);
	}
	
	
	@RequestMapping(value="/report/api/{xmlName}/collect")
	public String collect(@PathVariable("xmlName") String xmlName,@RequestParam Map<String,Object> paramMap,HttpServletRequest request) {
		Map<String,Object> resultMap = new HashMap<String, Object>();		
		try {
			ReportXmlParse xmlParse = new ReportXmlParse(request,xmlName);
			
			Map<String, Object> datasourceInfo = this.parseDatasource(xmlParse);
			
			Map<String,Object> returnDatasource = new HashMap<String,Object>();
			// Only these three keys are copied, so the encrypted password, oriSql and finalSql
			// that parseDatasource also returns stay out of this response.
			returnDatasource.put("driverClass", datasourceInfo.get("driverClass"));
			returnDatasource.put("jdbcUrl", datasourceInfo.get("jdbcUrl"));
			returnDatasource.put("user", datasourceInfo.get("user"));
			
			Map<String,Object> report = new HashMap<String, Object>();
			report.put("datasource", returnDatasource);
			
			String xml = xmlParse.getXmlContent();			
			String classpath = xmlParse.getReportCreator().getClasspath();
			//Meta reports: write the resolved sql into the xml。
			if("ths.jdp.report.fixedreport.service.creator.ReportFromMeta".equals(classpath)){
				xml = this.setSqlInXml(xml, String.valueOf(datasourceInfo.get("finalSql")));
			}
			report.put("xml", xml);
			
			resultMap.put("report",report);
			resultMap.put("status","success");
		}catch(Exception e) {
			e.printStackTrace();
			resultMap.put("status","error");
			resultMap.put("msg",e.getMessage());
		}
		return JsonUtil.toJson(resultMap);
	}
	
	
	@RequestMapping(value="/report/api/{xmlname}/report")
	public String getReport(@PathVariable("xmlname") String xmlname,@RequestParam Map<String,String> paramMap,HttpServletRequest request){
		Map<String,Object> resultMap = new HashMap<String, Object>();
		try {					
			ReportXmlParse xmlParse = this.reportXmlParse(paramMap,xmlname,request);
			Map<String,Object> report = new HashMap<String, Object>();
						
			report.put("columns", parseColumns(xmlParse));
			// A null actionType turns off the filter in parseActionList, so every configured
			// action is listed.
			report.put("actionList", this.parseActionList(xmlParse,null));
			report.put("datasource", this.parseDatasource(xmlParse));
			report.put("querys", this.parseQuerys(xmlParse));
			
			resultMap.put("report",report);
			resultMap.put("status","success");
		}catch(Exception e) {
			e.printStackTrace();
			resultMap.put("status","error");
			resultMap.put("msg",e.getMessage());
		}
		
		return JsonUtil.toJson(resultMap);
	}
	@RequestMapping(value="/report/api/{xmlname}/columns")
	public String getReportColumns(@PathVariable("xmlname") String xmlname,@RequestParam Map<String,String> paramMap,HttpServletRequest request) {
		Map<String,Object> resultMap = new HashMap<String, Object>();
		try {
			ReportXmlParse xmlParse =  this.reportXmlParse(paramMap,xmlname,request);
			resultMap.put("columns", parseColumns(xmlParse));			
			resultMap.put("status","success");
		}catch(Exception e) {
			e.printStackTrace();
			resultMap.put("status","error");
			resultMap.put("msg",e.getMessage());
		}
		return JsonUtil.toJson(resultMap);
	}
	
	
	@RequestMapping(value="/report/api/{xmlname}/showColumns")
	public String getReportShowColumns(@PathVariable("xmlname") String xmlname,@RequestParam Map<String,String> paramMap,HttpServletRequest request) {
		Map<String,Object> resultMap = new HashMap<String, Object>();
		try {
			ReportXmlParse xmlParse =  this.reportXmlParse(paramMap,xmlname,request);
			// This runs ReportService.Construct, so it renders the report rather than only reading
			// the XML.
			ArrayList<Map<String, String>> showColumns = parseShowColumns(xmlParse,request);		
			
			resultMap.put("showColumns", showColumns);
			resultMap.put("status","success");
		}catch(Exception e) {
			e.printStackTrace();
			resultMap.put("status","error");
			resultMap.put("msg",e.getMessage());
		}
		return JsonUtil.toJson(resultMap);
	}
	
	@RequestMapping(value="/report/api/{xmlname}/actionlist")
	public String getReportActionList(@PathVariable("xmlname") String xmlname,@RequestParam Map<String,String> paramMap,HttpServletRequest request){
		Map<String,Object> resultMap = new HashMap<String, Object>();
		try {			
			ReportXmlParse xmlParse = this.reportXmlParse(paramMap,xmlname,request);	
			// String.valueOf turns a missing actionType parameter into the text "null" rather than
			// a null reference, and that text is what the filter receives.
			String actionType = String.valueOf(paramMap.get("actionType"));
			resultMap.put("actionList", this.parseActionList(xmlParse,actionType));		
			resultMap.put("status","success");			
			
		}catch(Exception e) {
			e.printStackTrace();
			resultMap.put("status","error");
			resultMap.put("msg",e.getMessage());
		}
		return JsonUtil.toJson(resultMap);
	}
	
	@RequestMapping(value="/report/api/{xmlname}/datasource")
	public String getReportDatasource(@PathVariable("xmlname") String xmlname,@RequestParam Map<String,String> paramMap,HttpServletRequest request){
		Map<String,Object> resultMap = new HashMap<String, Object>();
		try {
			ReportXmlParse xmlParse = this.reportXmlParse(paramMap,xmlname,request);
			resultMap.put("datasource", this.parseDatasource(xmlParse));
			resultMap.put("status","success");
		}catch(Exception e) {
			e.printStackTrace();
			resultMap.put("status","error");
			resultMap.put("msg",e.getMessage());
		}
		return JsonUtil.toJson(resultMap);
	}
		
	@RequestMapping(value="/report/api/{xmlname}/data")
	public String getReportData(@PathVariable("xmlname") String xmlname,@RequestParam Map<String,String> paramMap,String pageInfo,HttpServletRequest request){
		// createPageInfo runs outside the try, so a malformed pageNum, pageSize or pageInfo
		// propagates out of the handler instead of producing the status "error" map.
		Paging page = this.createPageInfo(paramMap,pageInfo);
		Map<String,Object> resultMap = new HashMap<String, Object>();
		try {
			ReportXmlParse xmlParse = this.reportXmlParse(paramMap,xmlname,request);			
			String classpath = xmlParse.getReportCreator().getClasspath();
			// Local reports run their own SQL: getFinalSql applies the where clause and
			// parameters, ReportDatabase fetches the page, and parseDataTitle replaces header
			// column names with descriptions.
			if(!"ths.jdp.report.fixedreport.service.creator.ReportFromMeta".equals(classpath)){
				ReportDatabase rptdb = new ReportDatabase();
				String finalSql = this.getFinalSql(xmlParse);
				page = rptdb.getPage(finalSql,page,xmlParse);
				this.parseDataTitle(page,xmlParse);
				
			}else{
				// Meta reports hand both SQL and paging to ReportFromMeta.
				page = ReportFromMeta.getMetaReportData(xmlParse, page);
			}
			
			resultMap.put("pageInfo", page);
			resultMap.put("status","success");
			
		}catch(Exception e) {
			e.printStackTrace();
			resultMap.put("status","error");
			resultMap.put("msg",e.getMessage());
		}
		
		return JsonUtil.toJson(resultMap);
	}
	@RequestMapping(value="/report/api/{xmlname}/querys")
	public String getReportQuery(@PathVariable("xmlname") String xmlname,@RequestParam Map<String,String> paramMap,HttpServletRequest request) {
		Map<String,Object> resultMap = new HashMap<String, Object>();
		try {
			ReportXmlParse xmlParse = this.reportXmlParse(paramMap,xmlname,request);
			resultMap.put("querys", this.parseQuerys(xmlParse));
			resultMap.put("status","success");
		}catch(Exception e) {
			e.printStackTrace();
			resultMap.put("status","error");
			resultMap.put("msg",e.getMessage());
		}
		
		return JsonUtil.toJson(resultMap);
	}
	@RequestMapping(value="/report/api/{xmlname}/echarts")
	public String getReportCharts(@PathVariable("xmlname") String xmlname,@RequestParam Map<String,String> paramMap,String pageInfo,HttpServletRequest request) {
		Map<String,Object> resultMap = new HashMap<String, Object>();
		Paging page = this.createPageInfo(paramMap,pageInfo);
		try {
			// The ReportXmlParse built here is not kept; if its constructor throws, the error map
			// is returned before Construct runs.
			this.reportXmlParse(paramMap,xmlname,request);
			
			ReportService reportService = new ReportService();
			page = reportService.Construct(page, xmlname, page.getOrderBy(),"",null,request);
			ReportTable reportTable = reportService.getReportTable();
			ArrayList<ReportEChart> reportECharts = reportTable.getReportECharts();
			
			List<Map<String,Object>> echarts = new ArrayList<Map<String,Object>>();
			// With no charts in the report the response holds an empty echarts list, not null.
			if(reportECharts!=null && reportECharts.size()>0){
				for(ReportEChart echart :reportECharts){
					Map<String,Object> chartMap = new HashMap<String, Object>();
					chartMap.put("chartType", echart.getChartType());
					chartMap.put("echart", echart.getChartXml());
					echarts.add(chartMap);
				}
			}
			
			resultMap.put("echarts", echarts);
			resultMap.put("status","success");
		}catch(Exception e) {
			e.printStackTrace();
			resultMap.put("status","error");
			resultMap.put("msg",e.getMessage());
		}
		
		return JsonUtil.toJson(resultMap);
	}

	private ReportXmlParse reportXmlParse(Map<String, String> paramMap, String xmlname,HttpServletRequest request)throws Exception {
		ReportXmlParse xmlParse = new ReportXmlParse(request,xmlname);
		return xmlParse;
	}

	private Paging createPageInfo(Map<String,String> paramMap,String pageInfo) {
		// A non-empty pageInfo JSON is used as a whole and pageNum, pageSize and orderBy are then
		// ignored. Otherwise the defaults are page 1 with 10 rows, so a request with only
		// pageSize=25 gives page 1 of 25 rows, and orderBy stays unset when absent.
		Paging page= new Paging();
		if(!Tool.isNull(pageInfo)) {
			page = (Paging)JsonUtil.toObject(pageInfo, Paging.class);
		}else {			
			String pageNum = paramMap.get("pageNum");
			String pageSize= paramMap.get("pageSize");
			String orderBy = paramMap.get("orderBy");		
			if(!Tool.isNull(pageNum)) {
				// Integer.valueOf throws NumberFormatException on non-numeric text such as "abc".
				page.setPageNum(Integer.valueOf(pageNum));
			}else {
				page.setPageNum(1);
			}
			if(!Tool.isNull(pageSize)) {
				page.setPageSize(Integer.valueOf(pageSize));
			}else {
				page.setPageSize(10);
			}
			if(!Tool.isNull(orderBy)) {
				page.setOrderBy(orderBy);
			}
		}		
		
		return page;
	}
	
	private String getFinalSql(ReportXmlParse xmlParse) throws Exception {
		// The order matters: the toolbar where clause is merged into the raw data text first, and
		// replaceSqlParam and then reparm substitute parameters into the combined text, so both
		// steps see the added where clause.
		ReportXmlData xmldata = xmlParse.getXmldata();
		String oriSql = xmldata.getDatatext();
		ReportWhereSqlParse reportWhereSqlParse = new ReportWhereSqlParse();
		String finalSql = reportWhereSqlParse.setWhereSql(oriSql,xmlParse);
		finalSql = xmlParse.replaceSqlParam(finalSql);
		finalSql = xmlParse.reparm(finalSql);
		return finalSql;
	}

	private Paging parseDataTitle(Paging page,ReportXmlParse xmlParse){
		// Treats the first row of the page list as the header of column names and overwrites each
		// name in place with its coldescr when the XML column map has one. A header [id, name]
		// where only name has a description keeps id and swaps name for that description.
		Map<String, Map<String, String>> datacolsmap = xmlParse.getDatacolsmap();
		@SuppressWarnings("unchecked")
		ArrayList<ArrayList<String>> resultList = (ArrayList<ArrayList<String>>)page.getList();
		if(resultList!=null && resultList.size()>0){
			ArrayList<String> list = resultList.get(0);
			for(int i=0;i<list.size();i++){
				String colname = list.get(i);
				String coldescr = colname;
				if(datacolsmap.get(colname)!=null && datacolsmap.get(colname).get("coldescr")!=null){
					list.set(i, datacolsmap.get(colname).get("coldescr"));
				}				
			}
		}
		return page;
	}
	

	private ArrayList<Map<String, String>> parseColumns(ReportXmlParse xmlParse) {
		ArrayList<Map<String, String>> datacolslist = xmlParse.getDatacolslist();
		return datacolslist;
	}

	private ArrayList<Map<String, String>> parseShowColumns(ReportXmlParse xmlParse,HttpServletRequest request)throws Exception {
		// Renders the report on a fresh default page and walks the cells of the first rendered
		// row. Each non-hidden cell whose colname has a column definition yields that definition,
		// with coldescr set to the cell's shown value and an index counting from 0. Hidden cells
		// and cells without a definition take no index, and the result is empty when no rows are
		// rendered.
		ArrayList<Map<String, String>> datacolslist = xmlParse.getDatacolslist();
		
		Paging page = new Paging();
		ReportService reportService = new ReportService();
		page = reportService.Construct(page, xmlParse.getXmlname(), page.getOrderBy(),"",null,request);
		ReportTable reportTable = reportService.getReportTable();
		ArrayList<ReportRow> reportRows = reportTable.getReportRows();
		ArrayList<Map<String, String>> showColumnsList = new ArrayList<Map<String,String>>();
		if(reportRows!=null && reportRows.size()>0){
			// Indexes the definitions by colname; if two share a colname, the later one wins.
			Map<String, Map<String, String>> dataColListMap = new HashMap<String, Map<String,String>>();
			for(Map<String, String> dataMap : datacolslist){
				dataColListMap.put(dataMap.get("colname"), dataMap);
			}
			ArrayList<ReportCell> reportCells = reportRows.get(0).getReportCells();
			int index = 0;
			for(ReportCell reportCell:reportCells){
				boolean hidden = reportCell.isHidden();
				if(!hidden){
					Map<String, String> dataColMap = dataColListMap.get(reportCell.getColname());
					if(dataColMap==null){
						continue;
					}
					// These puts and removes act on the very maps held in datacolslist, so the
					// returned entries and that list both end up with the new coldescr and index
					// and without init and show.
					dataColMap.put("coldescr", reportCell.getShowvalue());
					dataColMap.put("index", String.valueOf(index++));
					showColumnsList.add(dataColMap);
					dataColMap.remove("init");
					dataColMap.remove("show");
				}
			}
		}
		return showColumnsList;
	}
	
	
	private List<Map<String,Object>> parseActionList(ReportXmlParse xmlParse,String actionType){
		// Each action becomes a map of classpath, function (under the key spelled "functon") and
		// its params. When Tool.isNull(actionType) is false, only actions whose classpath, a dot
		// and function equal actionType are kept, so "a.b.C.run" matches classpath a.b.C with
		// function run.
		ArrayList<ReportXmlAction> xmlActiomList = xmlParse.getXmlActiomList();
		List<Map<String,Object>> actionList = new ArrayList<Map<String,Object>>();
		for(ReportXmlAction reportAction:xmlActiomList) {
			Map<String, Object> actionMap = new HashMap<String, Object>();
			actionMap.put("classpath", reportAction.getClasspath());
			actionMap.put("functon", reportAction.getFunction());
			actionMap.put("paramMap", reportAction.getParamMap());
			if(Tool.isNull(actionType)) {
				actionList.add(actionMap);
			}else {
				if(actionType.equals(reportAction.getClasspath()+"."+reportAction.getFunction())) {
					actionList.add(actionMap);
				}
			}
			
		}
		return actionList;
	}

	private Map<String,Object> parseDatasource(ReportXmlParse xmlParse)throws Exception {
		// For local reports the map holds datasourceName, the connection details from
		// getDatasource, the raw SQL as oriSql and the processed finalSql. For meta reports it
		// holds the meta datasource details and a finalSql built by the meta API.
		Map<String, Object> datasourceMap = new HashMap<String, Object>();
		ReportXmlData xmldata = xmlParse.getXmldata();
		
		String classpath = xmlParse.getReportCreator().getClasspath();
		if(!"ths.jdp.report.fixedreport.service.creator.ReportFromMeta".equals(classpath)){
			String datasource = xmldata.getDatasource();
			datasourceMap.put("datasourceName", datasource);
			datasourceMap.putAll(this.getDatasource(datasource));
			String oriSql = xmldata.getDatatext();
			datasourceMap.put("oriSql", oriSql);
			
			datasourceMap.put("finalSql", this.getFinalSql(xmlParse));
			
		}else{
			String url = PropertyConfigure.getProperty("jdp.meta.api.context").toString();
			String topicCode = this.getTopicCode(xmlParse);

			MetaApi metaApi = MetaApi.getInstance();
			Map<String, Object> datasourceInfo = metaApi.getDatasourceInfoByTopicCode(url,topicCode);
			datasourceMap.putAll(this.getMetaDatasource(datasourceInfo));
			
			HashMap<String, String> paramMap = xmlParse.getParamMap();
			ArrayList<ReportToolbarQuery> querys = xmlParse.getReportToolbar().getQuerys();
			Map<String, Object> whereMap = new HashMap<String, Object>();
			// Maps each toolbar query name to its contrast operator; a later query with the same
			// name overwrites the earlier one.
			for(ReportToolbarQuery query:querys){
				String queryName = query.getName();
				String contrast = query.getContrast();
				whereMap.put(queryName, contrast);
			}
			String pkName = paramMap.get("pkName");
			String pkValue = paramMap.get("pkValue");
			// The key condition is added only when both pkName and pkValue are given; it uses "="
			// and also writes the value into the map returned by getParamMap.
			if(!Tool.isNull(pkName)&&!Tool.isNull(pkValue)){
				whereMap.put(pkName, "=");
				paramMap.put(pkName, pkValue);
			}
			
			String topicSql = metaApi.getTopicSql(url,topicCode, paramMap, whereMap);
			datasourceMap.put("finalSql", topicSql);
		}
		
		return datasourceMap;
	}
	
	
	
	private Map<String,Object> getDatasource(String datasource) {
		// Takes the named target from the "multiDataSource" bean, or its default target when the
		// name is empty. Only c3p0 and Druid pools are recognised, by class name, so any other
		// pool type yields an empty map. A non-empty name with no matching target makes get return
		// null, and getClass then throws NullPointerException.
		Map<String,Object> result = new HashMap<String, Object>();
		DynamicDataSource dynamicDataSource = (DynamicDataSource)SpringContextHelper.getBean("multiDataSource");
		Map<Object,Object> dynamicTargetDataSources  = dynamicDataSource.getDynamicTargetDataSources();
		ComboPooledDataSource c3p0Datasource = null;
		DruidDataSource druidDataSource = null;
		if(Tool.isNull(datasource)) {
			String thisDataSourceClassName = dynamicDataSource.getDynamicDefaultTargetDataSource().getClass().getName();
			if(thisDataSourceClassName.contains("ComboPooledDataSource")){
				c3p0Datasource = (ComboPooledDataSource) dynamicDataSource.getDynamicDefaultTargetDataSource();
			}else if(thisDataSourceClassName.contains("DruidDataSource")){
				druidDataSource = (DruidDataSource) dynamicDataSource.getDynamicDefaultTargetDataSource();
			}			
		}else {			
			 String thisDataSourceClassName = dynamicTargetDataSources.get(datasource).getClass().getName();
			 if(thisDataSourceClassName.contains("ComboPooledDataSource")){
				 c3p0Datasource = (ComboPooledDataSource)dynamicTargetDataSources.get(datasource);
			 }else if(thisDataSourceClassName.contains("DruidDataSource")){
				 druidDataSource = (DruidDataSource)dynamicTargetDataSources.get(datasource);
			 }
		}
		
		if(c3p0Datasource!=null){
			result.put("driverClass", c3p0Datasource.getDriverClass());
			result.put("jdbcUrl", c3p0Datasource.getJdbcUrl());
			result.put("user", c3p0Datasource.getUser());
			// In both pool branches the password goes into the map only as the DES-encrypted
			// string produced with desKey().
			result.put("password", EncryptionUtil.encryptDesToString(c3p0Datasource.getPassword(), desKey()));
		}
		if(druidDataSource!=null){
			result.put("driverClass", druidDataSource.getDriverClassName());
			result.put("jdbcUrl", druidDataSource.getRawJdbcUrl());
			result.put("user", druidDataSource.getUsername());
			result.put("password", EncryptionUtil.encryptDesToString(druidDataSource.getPassword(), desKey()));
		}
		
		return result;
	}
	
	/** the DES key of the handed-out passwords: the setting jdp.report.api.deskey */
	private static String desKey() {
		return String.valueOf(PropertyConfigure.getProperty("jdp.report.api.deskey"));
	}
	
	private Map<String,Object> getMetaDatasource(Map<String,Object> datasourceInfo) {
		// Uses the same key names as getDatasource, with the meta datasourceCode stored as
		// datasourceName. A missing password is encrypted as the text "null" because of
		// String.valueOf.
		Map<String,Object> result = new HashMap<String, Object>();
		
		result.put("datasourceName", datasourceInfo.get("datasourceCode"));
		result.put("driverClass", datasourceInfo.get("driverClass"));
		result.put("jdbcUrl", datasourceInfo.get("jdbcUrl"));
		result.put("user", datasourceInfo.get("user"));
		result.put("password", EncryptionUtil.encryptDesToString(String.valueOf(datasourceInfo.get("password")), desKey()));
		
		return result;
	}
	
	
	private ArrayList<ReportToolbarQuery> parseQuerys(ReportXmlParse xmlParse){
		ReportToolbar reportToolbar = xmlParse.getReportToolbar();
		ArrayList<ReportToolbarQuery> querys = reportToolbar.getQuerys();
		return querys;
	}
	
	private String getTopicCode(ReportXmlParse xmlParse){
		// The loop does not stop at the first match, so if several params are named topicCode the
		// last one's content wins. With none it returns null, which is passed on to the meta API
		// calls.
		String topicCode = null;
		ArrayList<ReportXmlParam> paramList = xmlParse.getParamList();
		for(ReportXmlParam param:paramList){
			if("topicCode".equals(param.getName())){
				topicCode = param.getContent();
			}
		}		
		return topicCode;
	}
	
	
	private String setSqlInXml(String xml,String sql){
		// Adds the SQL as a new CDATA child of /root/data after any existing content and
		// serialises the document again. XML that fails to parse is returned unchanged. A document
		// without /root/data makes element null, so addCDATA throws, and collect turns that into
		// status "error".
		Document document = null;
		try {
			document = DocumentHelper.parseText(xml);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		
		if(document==null){
			return xml;
		} 
		Element element= (Element) document.selectSingleNode("/root/data");
		element.addCDATA(sql);
		
		
		return document.asXML();
	}
}
