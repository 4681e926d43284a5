/*
 * Builds a report table whose rows come from the metadata service through MetaApi, for the topic
 * code given among the report parameters, instead of running SQL locally. createReport copies
 * titles and display settings, derives a default ORDER BY from columns flagged defaultsort, builds
 * a header row from the column descriptions, asks metaApi.getReportQueryData for one page,
 * converts each returned row map into cells in column order plus a row id, and copies the
 * resulting paging state onto the caller's Paging before ConstructSqlTableForMeta renders it.
 * metaApi and url are static and set once when the class loads.
 */
package ths.jdp.report.fixedreport.service.creator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ths.jdp.api.MetaApi;
import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.datasource.dao.ReportDataSource;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportXmlData;
import ths.jdp.report.fixedreport.bean.ReportXmlParam;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

@SuppressWarnings("unchecked")
public class ReportQueryFromMeta { 
	
	private static MetaApi metaApi = MetaApi.getInstance();

	/**
	 * The service context read from the jdp.meta.api.context property is passed as the first
	 * argument of every query call.
	 */
	private static String url = PropertyConfigure.getProperty("jdp.meta.api.context").toString();

	
    public static void createReport(ReportTable reportTable,
			ReportXmlParse reportXmlParse, Paging page) throws Exception {
		ReportXmlData xmldata = reportXmlParse.getXmldata();
		reportTable.setTableMainTitle(reportXmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(reportXmlParse.getXmldata().getSecondtitle());
		reportTable.setXmlName(reportXmlParse.getXmlname());		
		reportTable.setReportScript(reportXmlParse.getReportScript());
		reportTable.setReportToolbar(reportXmlParse.getReportToolbar());
		int titleNum = Tool.isNull(xmldata.getTitlenum()) ? 0 :	Integer.valueOf(xmldata.getTitlenum()) >0 ? Integer.valueOf(xmldata.getTitlenum()) : 1;
		boolean showSort = Boolean.valueOf(xmldata.getShowsort());
		String hovercolor = xmldata.getHovercolor();
		int pageSize = xmldata.getPageSize();
		// Here the configured page size applies whenever the caller's page size is below 60000.
		if (page.getPageSize() < 60000)	page.setPageSize(pageSize);
		HashMap<String, String> paramMap = reportXmlParse.getParamMap();
			
		String topicCode = null;
		ArrayList<ReportXmlParam> paramList = (ArrayList<ReportXmlParam>) reportXmlParse.getParamList();
		// If several parameters are named topicCode the last one wins; with none, topicCode stays
		// null.
		for(ReportXmlParam param : paramList){
			if("topicCode".equals(param.getName())){
				topicCode = param.getContent();
			}
		}
		//sql
	    String sql = xmldata.getDatatext();
	    // The configured SQL text is sent to the service inside paramMap under the key "sql".
	    paramMap.put("sql",sql);
	    ArrayList<Map<String, String>> datacolslist = (ArrayList<Map<String, String>>) reportXmlParse.getDatacolslist();
	    
	    //如果未定义序，需要设定默认排序 
	    if(Tool.isNull(page.getOrderBy())){
	    	String order = "";
	    	for(Map<String, String> datacol:datacolslist){
	    		String colname = datacol.get("colname") ;    	    
	    	    String defaultsort= datacol.get("defaultsort");
	    	    String sortdirect= datacol.get("sortdirect");
	    	    
	    	    if("on".equals(defaultsort)){
	    	    	if(Tool.isNull(order)){
	    	    		order =  order + " " +colname+ " " +sortdirect;
	    	    	}else{
	    	    		order =  order + "," +colname+ " " +sortdirect;	    	    		
	    	    	}	    	    	
	    	    }	    	    
	    	}
	    	page.setOrderBy(order);
	    }
	    	
	    //拼数据
	    ArrayList<ArrayList<String>> pageList = new ArrayList<ArrayList<String>>();
	    ArrayList<String> titleCode = new ArrayList<String>();
	    ArrayList<String> titleName = new ArrayList<String>();	    
		for(Map<String, String> datacol:datacolslist){				
			titleCode.add(datacol.get("colname"));
			titleName.add(datacol.get("coldescr"));
			// colIndex maps each column name to its position in the header, matching the cell
			// order built below.
			reportXmlParse.getColIndex().put(datacol.get("colname"), titleCode.size() - 1);
		}
		// The extra "RU" header cell lines up with the ROW_ID value appended to every data row.
		titleName.add("RU");
		pageList.add(titleName);
		
      	Paging result = metaApi.getReportQueryData(url, 
      	topicCode, page, paramMap);
      	if(result != null){
      		
	    	List<Map<String,Object>> topicData = result.getList();
		     
		    for(Map<String,Object> rowData : topicData)
		    {
			    ArrayList<String> data = new ArrayList<String>();
			    for(String code : titleCode){
			    	//根据名称code解析数据，填充cell
			    	String value= String.valueOf(rowData.get(code));
			    	if(Tool.isNull(value)) value = "";
			    	data.add(value);
			    }
			    data.add(String.valueOf(rowData.get("ROW_ID")));
			    
			    pageList.add(data);
		    }
	    	  
	        // The service's own Paging is given the header-plus-rows list, then copyPage moves it
	        // and its counters onto the caller's page object.
	        result.setList(pageList); 
	        copyPage(result,page);
	 	
      	}
      	
      	// When the service returned nothing and the page has no list yet, the page gets just the
      	// header row so the table can still be built.
      	if(page.getList() == null){
      		page.setList(new ArrayList());
      		page.getList().addAll(pageList);
      	}
		reportTable.ConstructSqlTableForMeta(page, titleNum, showSort, hovercolor, reportXmlParse);

	 	
	  }
    
    /*
     * 根据主题信息更新报表数据源
     */
    private static String crateDatasource(Map<String, Object> topicInfo) throws Exception{
    	// Builds connection parameters from the topic map, updates the reportDataSource bean with
    	// them and returns the datasource code; absent values become the text "null" through
    	// String.valueOf.
    	ReportDataSource reportDataSource =  (ReportDataSource) 
				SpringContextHelper.getBean("reportDataSource");
			Map<String, String> param = new HashMap<String, String>();
				param.put("datasourceCode", String.valueOf(topicInfo.get("datasourceCode")));
				param.put("driverClass", String.valueOf(topicInfo.get("driverClass")));
				param.put("jdbcUrl", String.valueOf(topicInfo.get("jdbcUrl")));
				param.put("user", String.valueOf(topicInfo.get("user")));
				param.put("password", String.valueOf(topicInfo.get("password")));
			reportDataSource.updateDatasource(param);	
    	return String.valueOf(topicInfo.get("datasourceCode"));
    }
    
    /**
     * Copies the list, totals, row and page counters and order onto newPage field by field, so
     * changes reach the caller through the object it passed in.
     */
    private static void copyPage(Paging oldPage, Paging newPage) {
    	newPage.setList(oldPage.getList());
    	
    	newPage.setTotal(oldPage.getTotal());
    	newPage.setStartRow(oldPage.getStartRow());		
    	newPage.setSize(oldPage.getSize());
    	
    	
    	newPage.setPrePage(oldPage.getPrePage());
    	newPage.setPageSize(oldPage.getPageSize());
    	newPage.setPages(oldPage.getPages());
    	
    	newPage.setPageNum(oldPage.getPageNum());
    	
    	newPage.setOrderBy(oldPage.getOrderBy());		
    	
    	newPage.setNextPage(oldPage.getNextPage());
    }

}
