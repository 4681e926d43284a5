package ths.jdp.report.fixedreport.actionlist;

import java.util.HashMap;

import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 
 * 对报表数据扩展,添加索引列
 *
 */
public class ReportAddIndex {
	/**
	 * 添加索引列，暂无处理
	 * @param reportTable 报表javabean
	 * @param paramMap 参数
	 */
	public static void setIndex(ReportTable reportTable, HashMap<String, String> paramMap){
	}
	
	/**
	 * 添加复选框类型的索引列，暂无处理
	 * @param reportTable 报表javabean
	 * @param paramMap 参数
	 */
	public static void setCheckboxIndex(ReportTable reportTable, HashMap<String, String> paramMap){
		
	}
	
}
