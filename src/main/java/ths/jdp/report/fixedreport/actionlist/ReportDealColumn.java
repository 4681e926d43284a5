/*
 * Reorders, drops and adds report columns according to a JSON object, passed as newcols, that maps
 * column names to positions. Positions only set the order: {A:1,B:3} makes A the new column 0 and
 * B column 1. Existing columns are found by colname in the first row and moved across all rows,
 * and names not found become new cells filled from the table's result list. The new cell matrix
 * and freshly built rows then replace the old ones.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.sf.json.JSONObject;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportDealColumn {

	
	public static void setNewCols(ReportTable reportTable,HashMap<String, String> paramMap){
		
		// The result list needs at least one row, since its first row is read before the
		// empty-parameter check.
		ArrayList<ArrayList<String>> resultList = reportTable.getResultList();
		
		//原始标题行
		ArrayList<String> titlerow = resultList.get(0);
		//前台传入参数 {A:1,B:3}  字段：位置 【新标题：字段名】
		String newCols = paramMap.get("newcols");
		
		if(Tool.isNull(newCols)){
			return;
		}
		
		//转成json对象
		JSONObject jsonCols = JSONObject.fromObject(newCols);
		LinkedHashMap<Integer,String> map = new LinkedHashMap<Integer,String>(); 
    	for (Iterator<?> iter = jsonCols.keySet().iterator(); iter.hasNext();) {
    		Object k = iter.next();//参数名
    		Integer v = Integer.parseInt(String.valueOf(jsonCols.get(k)));//位置
    		// Positions are the keys, so two names with the same position leave only the later
    		// name.
    		map.put(v, String.valueOf(k));
    	}
		
    	//总行数，总列数
    	ReportCell[][] newCells = new ReportCell[resultList.size()][map.size()];
    	
    	ArrayList<ReportRow> oldrows = reportTable.getReportRows();
    	ArrayList<ReportRow> newrows = new ArrayList<ReportRow>();
    	
    	ReportRow oldTitleRow = reportTable.getReportRows().get(0);
    	
    	
    	String titleBgColor = oldTitleRow.getReportCells().get(0).getBgcolor();
    	
    	ArrayList<Integer> positions = new ArrayList<Integer>(map.keySet());
    	Collections.sort(positions);
    	
    	
    	for(int i = 0 ; i < map.size() ; i++){
    		String colname = map.get(positions.get(i));
    		boolean flag = true;
    		for(int j = 0 ; j < oldTitleRow.getReportCells().size() ; j++){
    			if(colname.equals(oldTitleRow.getReportCells().get(j).getColname())){
    				
    				for(int k = 0 ; k < oldrows.size() ; k++){
    					ReportCell reportCell = oldrows.get(k).getReportCells().get(j);
    					reportCell.setColid(i);
    					newCells[k][i] = reportCell;
    				}
    				flag = false;
    				break;
    			}
    		}
    		
    		//支持增加新参数
    		if(flag){
    			for(int k = 0 ; k < oldrows.size() ; k++){
    				ReportCell reportCell = new ReportCell();
    				
    				reportCell.setColid(i);
					reportCell.setRowid(k);
					// A new column takes the result-list value at the new index i in row k, so
					// result-list rows must line up with the old rows.
					reportCell.setRealvalue(resultList.get(k).get(i));
					reportCell.setShowvalue(reportCell.getRealvalue());
					reportCell.setColname(colname);
					reportCell.setIsexport(true);
					reportCell.setTitle(oldrows.get(k).isTitle());
					
					// Only row 0 gets the colour taken from the first old title cell.
					if(k == 0){//标题行，设置标题颜色
						reportCell.setBgcolor(titleBgColor);
					}
					
					newCells[k][i] = reportCell;
    				
    			}
    		}
    	}
    	
    	reportTable.setReportCells(newCells);
    	
    	for(int i = 0 ; i < oldrows.size() ; i++){
    		ReportRow oldrow = oldrows.get(i);
    		ReportRow reportRow = new ReportRow();
    		// Row id, title flag and hover colour are copied, while cells come only from the new
    		// matrix, so columns absent from the JSON are dropped.
    		reportRow.setRowid(oldrow.getRowid());
    		reportRow.setTitle(oldrow.isTitle());
    		reportRow.setHovercolor(oldrow.getHovercolor());
    		for(int j = 0 ; j < map.size() ; j++){
    			reportRow.addReportCells(newCells[i][j]);
    		}
    		newrows.add(reportRow);
    	}
    	
    	reportTable.setReportRows(newrows);
    	
    	
	}
}
