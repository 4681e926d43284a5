/*
 * Fills a Paging with a blank grid for laying out a new report: one header row labelled COL1 to
 * COLn, followed by rows of empty strings, sized from the rows and cols parameters (10 by 5 when
 * absent or not integers) and set to page 1 with size 10.
 */
package ths.jdp.report.fixedreport.service.creator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;

public class ReportDefault {

	public static void design(Paging page, HashMap<String, String> paramMap) throws Exception {
		//rows 定义行数, cols 定义列数
		int rows = 10;
		int cols = 5;
		// A missing or non-integer value keeps the default; rows=3 and cols=2 give the header
		// [COL1, COL2] plus three rows of two empty strings.
		if (Tool.isInt(paramMap.get("rows"))){
			rows = Integer.parseInt(paramMap.get("rows"));
		}
		if (Tool.isInt(paramMap.get("cols"))){
			cols = Integer.parseInt(paramMap.get("cols"));
		}
		//生成returnDataList数据
		List<List<String>> returnDataList = new ArrayList<List<String>>();
		ArrayList<String> rowList = new ArrayList<String>();
		for (int c=0;c<cols;c++){
			rowList.add("COL"+(c+1));
		}
		returnDataList.add(rowList);
		for (int r=0;r<rows;r++){
			rowList = new ArrayList<String>();
			for (int c=0;c<cols;c++){
				rowList.add("");
			}
			returnDataList.add(rowList);
		}
		page.setPageNum(1);
		page.setPageSize(10);
		page.setList(returnDataList);
	}

	/**
	 * Returns "" for any value Tool.isNull accepts, otherwise the input unchanged.
	 */
	private static String replaceNull(String oldValue) {
		if (Tool.isNull(oldValue)) {
			return "";
		}
		return oldValue;
	}
}
