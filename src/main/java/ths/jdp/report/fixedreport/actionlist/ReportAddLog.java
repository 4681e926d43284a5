/*
 * Writes an export log to standard output. The line gives the login name and id, the current time
 * as yyyy-MM-dd HH:mm:ss, and the number of rows in the table. After it, each toolbar query from
 * the parsed XML is printed, numbered from 1, with its show name, contrast name and default value.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportToolbarQuery;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

/**
 * 
 * 报表日志
 *
 */
public class ReportAddLog {
	/**
	 * 记录导出日志
	 * @param reportTbale 报表javabean
	 * @param xmlParse 解析工具类
	 * @param loginid 登录id
	 * @param loginname 登录名
	 */
	public static void sysLog(ReportTable reportTbale,ReportXmlParse xmlParse,String loginid,String loginname) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		String thistime = df.format(new Date());
		// This counts every row in the table, title and total rows included, not just data rows.
		int dataNum = reportTbale.getReportRows().size();
		
		xmlParse.getParamMap();
		xmlParse.getDatacolsmap();
		System.out.println(loginname+"("+loginid+")在"+thistime+"导出"+dataNum+"条数据");
		ArrayList<ReportToolbarQuery> querys = xmlParse.getReportToolbar().getQuerys();
		for(int i=0;i<querys.size();i++){
			ReportToolbarQuery reportToolbarQuery = querys.get(i);
			System.out.println("条件"+(i+1)+":"+reportToolbarQuery.getShowname()+"       "+reportToolbarQuery.getContrastname()+"   "+reportToolbarQuery.getDefaultvalue());
		}
		
	
	}
}
