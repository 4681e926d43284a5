/*
 * Rewrites the shown values of selected cells in place. convertDetree turns decimal degrees into
 * degree-minute-second text, and convertDateFromMillisecond passes each value through
 * Tool.getDateFromMillisecond. Both methods read one-based col, fromrow and torow keys, build a
 * set of zero-based column indexes, and walk the table's cell grid row by row over the chosen
 * range.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.HashMap;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportConvert {
	
	/**
	 * 度分秒转换
	 * @param reportTable
	 * @param paramMap
	 */
	public static void convertDetree(ReportTable reportTable, HashMap<String, String> paramMap){
		//提取列参数
		String col = paramMap.get("col");
		String fromrow = paramMap.get("fromrow");
		// fromrow and torow are one-based, and torow is then used as an exclusive bound, so
		// fromrow "2" with torow "5" processes indexes 1 to 3, that is, rows 2 to 4.
		int fromrow_int = 0;
		if(!Tool.isNull(fromrow) && Tool.isInt(fromrow)){
			fromrow_int = Integer.parseInt(fromrow) - 1;
		}
		String torow = paramMap.get("torow");
		int torow_int = 0;
		if(!Tool.isNull(torow) && Tool.isInt(torow)){
			torow_int = Integer.parseInt(torow) - 1;
		}
		ReportCell[][] reportCells = reportTable.getReportCells();
		// A torow of "1", a missing torow or one past the end makes the range run to the last row.
		if(torow_int == 0 || torow_int > reportCells.length){
			torow_int = reportCells.length;
		}
		String value = "度分秒";
		// The map works as a set of column indexes; the stored string only marks a key as present.
		HashMap<Integer , String> scopeMap = new HashMap<Integer , String>();
		//判断 col 中是否存在 逗号 ，
		if(col.contains(",")){
			String[] colArr = col.split(",");
			for(int i = 0 ; i < colArr.length ; i++){
				//判断当前 值是否为数字
				if(Tool.isInt(colArr[i]) && (Integer.parseInt(colArr[i]) - 1) >= 0){
					scopeMap.put(Integer.parseInt(colArr[i]) - 1, value);
				}
			}
		}else{
			//判断 value 是否为 数值
			if(Tool.isInt(col) && (Integer.parseInt(col) - 1) >= 0){
				scopeMap.put(Integer.parseInt(col) - 1, value);
			}
		}
		//转换选定行中指定列的值
		for(int i = fromrow_int ; i < torow_int ; i++){
			ReportCell[] reportRow = reportCells[i];
			for(int j = 0 ; j < reportRow.length ; j++){
				if(!Tool.isNull( scopeMap.get(j) )){
					reportRow[j].setShowvalue(convertDetreeToString(reportRow[j].getShowvalue()));
				}
			}
		}
	}
	
	/**
	 * 毫秒值转换为日期格式
	 * @param reportTable
	 * @param paramMap
	 */
	public static void convertDateFromMillisecond(ReportTable reportTable, HashMap<String, String> paramMap){
		//提取列参数
		String col = paramMap.get("col");
		String fromrow = paramMap.get("fromrow");
		// type is passed unchanged to Tool.getDateFromMillisecond with each value.
		String type = paramMap.get("type");
		int fromrow_int = 0;
		if(!Tool.isNull(fromrow) && Tool.isInt(fromrow)){
			fromrow_int = Integer.parseInt(fromrow) - 1;
		}
		String torow = paramMap.get("torow");
		int torow_int = 0;
		if(!Tool.isNull(torow) && Tool.isInt(torow)){
			torow_int = Integer.parseInt(torow) - 1;
		}
		ReportCell[][] reportCells = reportTable.getReportCells();
		if(torow_int == 0 || torow_int > reportCells.length){
			torow_int = reportCells.length;
		}
		String value = "度分秒";
		// Builds the same column-index set as convertDetree, with the same one-based shift and the
		// same filtering.
		HashMap<Integer , String> scopeMap = new HashMap<Integer , String>();
		//判断 col 中是否存在 逗号 ，
		if(col.contains(",")){
			String[] colArr = col.split(",");
			for(int i = 0 ; i < colArr.length ; i++){
				//判断当前 值是否为数字
				if(Tool.isInt(colArr[i]) && (Integer.parseInt(colArr[i]) - 1) >= 0){
					scopeMap.put(Integer.parseInt(colArr[i]) - 1, value);
				}
			}
		}else{
			//判断 value 是否为 数值
			if(Tool.isInt(col) && (Integer.parseInt(col) - 1) >= 0){
				scopeMap.put(Integer.parseInt(col) - 1, value);
			}
		}
		//转换选定行中指定列的值
		for(int i = fromrow_int ; i < torow_int ; i++){
			ReportCell[] reportRow = reportCells[i];
			for(int j = 0 ; j < reportRow.length ; j++){
				if(!Tool.isNull( scopeMap.get(j) )){
					reportRow[j].setShowvalue(Tool.getDateFromMillisecond(reportRow[j].getShowvalue(), type));
				}
			}
		}
	}
	
	/*
	 * 将经度从度数转换成度分秒的形式
	 */
	
	private static String convertDetreeToString(String longitude_str){
		// Input that Tool.isNull treats as empty gives "", and input that is not a number is
		// returned unchanged.
		if(!Tool.isNull(longitude_str)){
			double longitude = 0;
			String rtn_str = "";
			String[] result = new String[3];
			if(longitude_str != null && Tool.isDouble(longitude_str)){
				longitude = Double.parseDouble(longitude_str);
				// The sign is stripped and added back as a prefix, so all the parts are computed
				// on the absolute value.
				if(longitude < 0){
					rtn_str += "-";
					longitude = -longitude;
				}
				// 116.5 gives 116 degrees, then 0.5 × 60 = 30 minutes and 0 seconds, producing
				// "116°30′0″".
				int degree = (int)longitude;
				longitude = (longitude - degree) * 60;
				int minite = (int)longitude;
				longitude = (longitude - minite) * 60;
				int second = (int) longitude;
				// A fraction of a second above 0.99 rounds up, and a count of 60 carries into
				// minutes and then degrees, so 59.995 seconds becomes 0 seconds plus one more
				// minute.
				second = longitude - second > 0.99 ? second + 1 : second;
				if(second == 60){
					second = 0;
					minite++;
				}
				if(minite == 60){
					minite = 0;
					degree++;
				}
				rtn_str += String.valueOf(degree) + "°" + String.valueOf(minite) + "′" + String.valueOf(second) + "″";
				return rtn_str;
			}else{
				return longitude_str;
			}
		}else{
			return "";
		}
	}
}
