/*
 * Replaces the real values of chosen columns with labels from a named data dictionary. columnParse
 * turns the 1-based col parameter into indexes, and for each row long enough it looks the cell's
 * realvalue up in the dictionary's items. The label is written back only when it is not blank, so
 * unmatched values stay unchanged.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 数据字典
 */
public class ReportDicColumnParse {

	/**
	 * 通过字典获取数据
	 * @param reportTable
	 * @param paramMap
	 */
	public static void columnParse(ReportTable reportTable,HashMap<String, String> paramMap){
		//参数：字典名
		String dictionary = paramMap.get("dictionary");
		
		List<String> cols = new ArrayList<String>();
		//获取对应的行列数值
		ArrayList<Integer> valuelist = getValueList(paramMap.get("col"));
		for (int i = 0; i < valuelist.size(); i++) {
			ArrayList<ReportRow> reportRows = reportTable.getReportRows();
			for(int j = 0; j < reportRows.size(); j++){
				if(valuelist.get(i) >= reportRows.get(j).getReportCells().size()){
					continue;
				}
				ReportCell reportCell = reportRows.get(j).getReportCells().get(valuelist.get(i));
				Map<String, ReportDictionary> dictionaryMap = DictionaryContext.getAllDictionary();
				// A dictionary name that is not in the map gives null here, and the next line then
				// throws NullPointerException.
				ReportDictionary reportDictionary = dictionaryMap.get(dictionary);
				LinkedHashMap<String, String> items = reportDictionary.getItems();
				// Title cells are treated like data cells, so a title equal to a dictionary key is
				// replaced too.
				if(items != null && items.size() > 0){
					String realvalue = reportCell.getRealvalue();
					if(StringUtils.isNotBlank(items.get(realvalue))){
						reportCell.setRealvalue(items.get(realvalue));
					}
				}
			
			}
		}
	}
	
	/**
	 * 得到处理值所在数字
	 * 
	 * @param value
	 * @return
	 */
	private static ArrayList<Integer> getValueList(String value) {
		// "2,4" becomes [1, 3]; entries that are not integers or are below 1 are dropped.
		ArrayList<Integer> valuelist = new ArrayList<Integer>();
		if (value.contains(",")) {
			String[] valueArr = value.split(",");
			for (int i = 0; i < valueArr.length; i++) {
				if (Tool.isInt(valueArr[i])) {
					if (Integer.parseInt(valueArr[i]) - 1 >= 0) {
						valuelist.add(Integer.parseInt(valueArr[i]) - 1);
					}
				}
			}
		} else {
			if (Tool.isInt(value)) {
				if (Integer.parseInt(value) - 1 >= 0) {
					valuelist.add(Integer.parseInt(value) - 1);
				}
			}
		}
		return valuelist;
	}
}
