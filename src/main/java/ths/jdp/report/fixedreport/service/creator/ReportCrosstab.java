/*
 * Builds a cross-tab grid from three queries on the named data source. The row-header query
 * supplies keys R0, R1 and so on, the column-header query supplies C0, C1 and so on, and the cell
 * query supplies R0, C0 and D0. Headers are written into a two-dimensional array, and cells are
 * filled by matching the row's first-column value with the column's first-row value. The grid is
 * stored in the Paging as one page of size 60000. The data source saved at the start is restored
 * in the finally block.
 */
package ths.jdp.report.fixedreport.service.creator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.datasource.dao.ReportDataSourceManager;

public class ReportCrosstab {
	
	/**
	 * 数据交叉统计
	 * @param page
	 * @param paramMap
	 * @throws Exception
	 */
	public static void crosstab(Paging page,HashMap<String, String> paramMap) throws Exception{
		
		String curDataSource =  DBContextHolder.getDataSource();
		 
		try {
			String rowsql = paramMap.get("rowsql");		//行标题sql
			String colsql = paramMap.get("colsql");		//列标题sql
			String datasql = paramMap.get("datasql");	//数据源sql
			String datasource = paramMap.get("datasource");	//获取数据源参数
			JdbcTemplate jdbcTemplate = ReportDataSourceManager.getDataSourceInstance().getJdbcTemplate(datasource);
			
			//查询行标题sql
			List<Map<String, Object>> rowlist = new ArrayList<>();
			// Each rowsql result is one row header, and its column count sets how many leading
			// header columns the grid has.
			rowlist = jdbcTemplate.queryForList(rowsql);
			int coltitles = 0 ;//列数
			if (rowlist.size()>0) {
				coltitles = rowlist.get(0).size();
			}
			
			//查询列标题sql
			List<Map<String, Object>> collist = new ArrayList<>();
			// Each colsql result is one grid column, and its column count sets how many header
			// rows the grid has.
			collist = jdbcTemplate.queryForList(colsql);
			int rowtitles = 0 ;//行数
			if (collist.size()>0) {
				rowtitles = collist.get(0).size();
			}
			
			//查询数据sql
			List<Map<String, Object>> datalist = new ArrayList<>();
			if (!Tool.isNull(datasql)) {
				datalist = jdbcTemplate.queryForList(datasql);
			}
			
			//构造二维数组 存放标题
			String[][] frameArr = new String[rowlist.size()+rowtitles][collist.size()+coltitles];
			//存放行标题
			String value = "";
			for (int i = 0; i < rowlist.size(); i++) {
				Map<String, Object> row  = new HashMap<>();
				row = rowlist.get(i);
				for (int j = 0; j < row.size() ; j++) {
					
					// Row header i goes below the header rows, with its R0, R1 and later values
					// across the leading columns; a missing key becomes the text null.
					frameArr[i+rowtitles][j] = String.valueOf(row.get("R"+j)).trim();
				}
			}
			//存放列标题
			for (int i = 0; i < collist.size(); i++) {
				Map<String, Object> col = new HashMap<>();
				col = collist.get(i);
				for (int j = 0; j < col.size(); j++) {
					// Column header i fills column coltitles+i downward with its C0, C1 and later
					// values.
					frameArr[j][i+coltitles] = String.valueOf(col.get("C"+j)).trim();
				}
			}
			//存放数据源(解析数据,key存放 行,col,value存放数据)
			HashMap<String, String> dataMap = new HashMap<>(); 
			for (int i = 0; i < datalist.size(); i++) {
				Map<String, Object> data = new HashMap<>(); 
				data = datalist.get(i);	
				
				// Keys join R0 and C0 with an underscore, as in A_B, and a later row with the same
				// pair overwrites the earlier value.
				dataMap.put(data.get("R0")+"_"+data.get("C0"), String.valueOf(data.get("D0")));
			}
			//命中数据
			for (int row = 0; row < frameArr.length; row++) {
				for (int col = 0; col < frameArr[row].length; col++) {
					// Builds the same R_C key form from column 0 of this row and row 0 of this
					// column. Only a non-empty mapped value overwrites the cell.
					String Str_value = frameArr[row][0]+'_'+frameArr[0][col];
					if (!Tool.isNull( dataMap.get(Str_value) )  ) {
						frameArr[row][col] = dataMap.get(Str_value);
					}
				}
			}
			//List存放 page显示列表
			ArrayList<ArrayList<String>> returnList = new ArrayList<>();
			for (int row = 0; row < frameArr.length; row++) {
				ArrayList<String> rowList = new ArrayList<>();
				for (int col = 0; col < frameArr[row].length; col++) {
					// Cells that were never filled, and other values Tool.isNull flags, become
					// empty strings.
					rowList.add(replaceNull(frameArr[row][col]));
				}
				returnList.add(rowList);
			}
			//赋值显示page
			page.setPageNum(1);
			// One page holds everything, and 60000 is a size ReportApi.createReport leaves
			// unchanged.
			page.setPageSize(60000);
			page.setList(returnList);
			
		} catch (Exception ex) {
			throw ex;
		}finally {
    		// Restores the data source saved at the start whether the queries succeed or throw; an
    		// empty saved value means the default source.
    		if(Tool.isNull(curDataSource)){
    	        DBContextHolder.setDefaultSource();
                }else{
    	            DBContextHolder.setDataSource(curDataSource);
                }
        }
	}
	
	private static String replaceNull(String oldValue){
		if(Tool.isNull(oldValue)){
			return "";
		}else{
			return oldValue;
		}
	}

}
