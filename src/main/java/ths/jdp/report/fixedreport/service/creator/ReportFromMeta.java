/*
 * Builds a report whose rows come from the meta API. createReport copies titles, script and
 * toolbar onto the table, settles title rows and page size, then calls getMetaReportData. That
 * method turns the page XML's topicCode parameter, toolbar queries, optional parent-key filter and
 * default column sort into a getTopicData request against the configured API context, then
 * reshapes the returned maps into string rows. copyPage moves the API's paging state onto the
 * caller's Paging, which ReportTable.ConstructSqlTableForMeta renders. The shared MetaApi instance
 * and URL are fixed when the class loads.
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
import ths.jdp.report.fixedreport.bean.ReportToolbarQuery;
import ths.jdp.report.fixedreport.bean.ReportXmlData;
import ths.jdp.report.fixedreport.bean.ReportXmlParam;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

/**
 * 
 * 根据公共数据创建报表
 * 
 */
public class ReportFromMeta {
	private static MetaApi metaApi = MetaApi.getInstance();
	/**
	 * Read once when the class is loaded, so later changes to the property are not seen.
	 */
	private static String url=PropertyConfigure.getProperty("jdp.meta.api.context").toString();
	/**
	 * 创建报表
	 */
	public static void createReport(ReportTable reportTable,ReportXmlParse xmlParse,Paging page) throws Exception {
		ReportXmlData xmldata = xmlParse.getXmldata();
		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());	
		// 标题行数
		int titleNum = Tool.isNull(xmldata.getTitlenum()) ? 0 : Integer
				.valueOf(xmldata.getTitlenum()) > 0 ? Integer.valueOf(xmldata
				.getTitlenum()) : 1;
		boolean showSort = Boolean.valueOf(xmldata.getShowsort());
		String hovercolor = xmldata.getHovercolor();
		int pageSize = xmldata.getPageSize();
		// Only sizes below 60000 are replaced by the XML page size; 60000 or larger is kept.
		if(page.getPageSize() < 60000) {
			page.setPageSize(pageSize);
		}
		page=getMetaReportData(xmlParse,page);
		reportTable.ConstructSqlTableForMeta(page, titleNum, showSort, hovercolor, xmlParse);
	}
	
	
	/**
	 * 根据主题信息在本地创建或更新数据源，返回数据源编码
	 */
	private static String crateDatasource(Map<String,Object> topicInfo)throws Exception{
		// 获取spring容器的数据源对象
        ReportDataSource reportDataSource = (ReportDataSource) SpringContextHelper.getBean("reportDataSource");
        // Copies the code, driver, JDBC URL, user and password of the topic into a parameter map
        // for updateDatasource; a missing key becomes the text "null" through String.valueOf.
        Map<String,String> param = new HashMap<String,String>();
        param.put("datasourceCode", String.valueOf(topicInfo.get("datasourceCode")));
        param.put("driverClass", String.valueOf(topicInfo.get("driverClass")));
        param.put("jdbcUrl", String.valueOf(topicInfo.get("jdbcUrl")));
        param.put("user", String.valueOf(topicInfo.get("user")));
        param.put("password", String.valueOf(topicInfo.get("password")));
        reportDataSource.updateDatasource(param);

        return String.valueOf(topicInfo.get("datasourceCode"));
	}
	
	/**
	 * 获取公共数据并封装到page
	 * @param xmlParse
	 * @param page
	 * @return
	 */
	public static Paging getMetaReportData(ReportXmlParse xmlParse,Paging page){
		HashMap<String, String> paramMap = xmlParse.getParamMap();
		// 查询条件
		String topicCode = null;
		// If several params are named topicCode the last one wins; with none, topicCode stays
		// null.
		ArrayList<ReportXmlParam> paramList = xmlParse.getParamList();
		for (ReportXmlParam param : paramList) {
			if ("topicCode".equals(param.getName())) {
				topicCode = param.getContent();
			}
		}
		// 获取查询
		ArrayList<ReportToolbarQuery> querys = xmlParse.getReportToolbar().getQuerys();
		// Each toolbar query maps its name to its comparison operator.
		Map<String, Object> whereMap = new HashMap<String, Object>();
		for (ReportToolbarQuery query : querys) {
			String queryName = query.getName();
			String contrast = query.getContrast();
			whereMap.put(queryName, contrast);
		}
		// 获取下级子表参数
		String pkName = paramMap.get("pkName");
		String pkValue = paramMap.get("pkValue");
		// Both pkName and pkValue are needed to add the equality filter on the parent key; the
		// value is written into the map from getParamMap under the key's name.
		if (!Tool.isNull(pkName) && !Tool.isNull(pkValue)) {
			whereMap.put(pkName, "=");
			paramMap.put(pkName, pkValue);
		}

		// 获取排序集合
		ArrayList<Map<String, String>> datacolslist = xmlParse.getDatacolslist();
		// A default order is built only when the page has none: each column with defaultsort "on"
		// adds "colname sortdirect", e.g. columns A asc and B desc give " A asc,B desc" with a
		// leading space.
		if (Tool.isNull(page.getOrderBy())) {
			String order = "";
			for (Map<String, String> datacol : datacolslist) {
				String colname = datacol.get("colname");
				String defaultsort = datacol.get("defaultsort");
				String sortdirect = datacol.get("sortdirect");
				if ("on".equals(defaultsort)) {
					if (Tool.isNull(order)) {
						order = order + " " + colname + " " + sortdirect;
					} else {
						order = order + "," + colname + " " + sortdirect;
					}
				}
			}
			page.setOrderBy(order);
		}
		ArrayList<ArrayList<String>> pageList = new ArrayList<ArrayList<String>>();

		// 根据字段名称获取key
		ArrayList<String> titleCode = new ArrayList<String>();
		ArrayList<String> titleName = new ArrayList<String>();
		int i = 0;
		// The header holds each column's coldescr in datacolslist order, and colIndex records each
		// colname's position in that order.
		for (Map<String, String> datacol : datacolslist) {
			titleCode.add(datacol.get("colname"));
			titleName.add(datacol.get("coldescr"));
			xmlParse.getColIndex().put(datacol.get("colname"), i);
			i++;
		}
		// A trailing RU header matches the ROW_ID value appended to every data row.
		titleName.add("RU");
		pageList.add(titleName);
		// 调用getTopicData()
		Paging result = metaApi.getTopicData(url,topicCode, page, paramMap, whereMap);
		if (result !=null) {
			List<Map<String, Object>> topicData = (List<Map<String, Object>>) result.getList();
			for (Map<String, Object> rowData : topicData) {
				ArrayList<String> data = new ArrayList<String>();
				for (String code : titleCode) {
					// String.valueOf turns a missing value into the text "null" before Tool.isNull
					// decides whether to blank it.
					String value = String.valueOf(rowData.get(code));
					if (Tool.isNull(value)) {
						value = "";
					}
					data.add(value);
				}
				data.add(String.valueOf(rowData.get("ROW_ID")));
				pageList.add(data);
			}
			result.setList(pageList);
			// The caller's page receives the API's list and paging values, and the same page
			// object is returned.
			copyPage(result, page);
		}
		// When the API returns null and the page has no list, the page gets a list holding only
		// the header row; a page that already had a list keeps it.
		if (page.getList() == null) {
			page.setList(new ArrayList());
			page.getList().addAll(pageList);
		}
		return page;
	}
	private static void copyPage(Paging srcPage,Paging destPage){
        // Every paging field is overwritten, including page size and orderBy, with the values the
        // API reports.
        destPage.setList(srcPage.getList());
        destPage.setTotal(srcPage.getTotal());
        destPage.setStartRow(srcPage.getStartRow());
        destPage.setSize(srcPage.getSize());
        destPage.setPrePage(srcPage.getPrePage());
        destPage.setPageSize(srcPage.getPageSize());
        destPage.setPages(srcPage.getPages());    
        destPage.setPageNum(srcPage.getPageNum());
        destPage.setOrderBy(srcPage.getOrderBy());
        destPage.setNextPage(srcPage.getNextPage());
    }

}
