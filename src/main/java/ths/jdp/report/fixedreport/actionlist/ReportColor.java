/*
 * Applies color settings from a string parameter map to a ReportTable's rows and cells. Each
 * public static method reads keys such as scopetype, row, col, color and bgcolor, and writes row,
 * hover or click colors, or cell background and span (text) colors. Index lists come from
 * getValueList, which turns one-based comma-separated numbers into zero-based indexes. The
 * conditional methods first map each target cell to the cell whose shown value is tested, then
 * pass that map to setCondition, which returns only the target cells that pass the number or text
 * test. setAutoColor instead looks up a color for each cell value through getColor.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 设置颜色
 * 
 */
public class ReportColor {

	/**
	 * 设置行中颜色变化行颜色
	 * @param reportTable
	 * @param paramMap
	 */
	public static void interlacedColorChange(ReportTable reportTable,HashMap<String, String> paramMap){
		String bgcolor = paramMap.get("bgcolor");
		ArrayList<ReportRow> rows = reportTable.getReportRows();
		// Every row gets the same hover color, title rows included; a missing bgcolor key passes
		// null to each row.
		for(int i = 0; i < rows.size(); i++) {
			ReportRow reportRow = (ReportRow)reportTable.getReportRows().get(i);
			reportRow.setHovercolor(bgcolor);
		}
	}
	
	/**
	 * 设置行间隔色
	 * @param reportTable
	 * @param paramMap
	 */
	public static void interlacedRowColor(ReportTable reportTable,HashMap<String, String> paramMap){
		ArrayList<ReportRow> rows = reportTable.getReportRows();
		for(int i = 0; i < rows.size(); i++) {
			String bgcolor = paramMap.get("bgcolor");
			// The default "#F9F9F9" applies whenever Tool.isNull treats bgcolor as empty.
			if(Tool.isNull(bgcolor)){
				bgcolor = "#F9F9F9";
			}
			
			// Zero-based index: indexes 0, 2, 4 get bgcolor (default "#F9F9F9"), and indexes 1, 3, 5 get "#FFFFFF".
			if (i % 2 != 0){// 当奇数行时，让单行背景颜色变白
				rows.get(i).setRowcolor("#FFFFFF");
			}else {
				rows.get(i).setRowcolor(bgcolor);
			}
		}
	}
	
	/**
	 * 设置间隔行主题色，单行于双行之间的颜色
	 * @param reportTable
	 * @param paramMap
	 */
	public static void interlacedRowColor_custom(ReportTable reportTable,HashMap<String, String> paramMap) {
		ArrayList<ReportRow> rows = reportTable.getReportRows();
		String singlerowColor = paramMap.get("singlerowColor");
		String doublerowColor = paramMap.get("doublerowColor");
		for (int i = 0; i < rows.size(); i++) {
			// 未指定颜色时使用默认的主题色
			String bgcolor = paramMap.get("bgcolor");
			
			if (Tool.isNull(bgcolor)) {
				bgcolor = "#F9F9F9";
			}
			
			// Odd zero-based indexes take singlerowColor (default "#F9F9F9") and even ones take
			// doublerowColor (default "#FFFFFF"); with neither key set, index 0 is white and index
			// 1 is "#F9F9F9".
			if (i % 2 != 0) {// 当奇数行时
				if (!Tool.isNull(singlerowColor)) {
					rows.get(i).setRowcolor(singlerowColor);
				} else {
					rows.get(i).setRowcolor("#F9F9F9");
				}
			} else {
				if (!Tool.isNull(doublerowColor)) {
					rows.get(i).setRowcolor(doublerowColor);
				} else {
					rows.get(i).setRowcolor("#FFFFFF");
				}
			}
		}
	}

	/**
	 * 设置指定行或列的背景色
	 * @param reportTable
	 * @param paramMap
	 */
	public static void setColor(ReportTable reportTable,HashMap<String, String> paramMap) {
		// The row and col branches here use the numbers as zero-based indexes exactly as given,
		// without the one-based shift that getValueList applies; the row branch matches scopetype
		// ignoring case, while the col branch needs exactly "col".
		String scopetype = paramMap.get("scopetype");// 目标单元 row ：按行查找; col：按列查找; cel: 按单元格
		String row = paramMap.get("row");// 几行
		String col = paramMap.get("col");// 获取哪一列
		String cell = paramMap.get("cell");//目标单元
		// 背景色（如：eee、#eee、rgb(51,51,51)rgb(0,0,0)）
		String bgcolor = paramMap.get("bgcolor");
		
		//设置行背景色
		if ("row".equalsIgnoreCase(scopetype)) {
			//初始化行集合
			ArrayList<Integer> rowlist = new ArrayList<Integer>();
			// 判断 row 中是否存在 逗号 ，
			// 有：就要根据逗号拆分为多个行，没有直接赋值value
			if (row.contains(",")) {
				// Parts that Tool.isInt rejects are skipped, so "1,a,3" yields indexes 1 and 3.
				String[] rowArr = row.split(",");
				for (int i = 0; i < rowArr.length; i++) {
					// 判断当前 值是否为数字
					if (Tool.isInt(rowArr[i])) {
						rowlist.add(Integer.parseInt(rowArr[i]));
					}
				}
			} else {
				if(Tool.isInt(row)) {
					rowlist.add(Integer.parseInt(row));
				}
			}
			for(int i = 0; i < rowlist.size(); i++) {
				// An index outside the row list makes get throw IndexOutOfBoundsException.
				ReportRow reportRow = (ReportRow)reportTable.getReportRows().get(rowlist.get(i));
				reportRow.setRowcolor(bgcolor);
			}
		}else if("col".equals(scopetype)){//设置列背景色
		
			// 初始化列集合
			ArrayList<Integer> collist = new ArrayList<Integer>();
			// 判断 col 中是否存在 逗号 ，
			// 有：就要根据逗号拆分为多个列，没有直接赋值value
			if (col.contains(",")) {
				String[] colArr = col.split(",");
				for (int i = 0; i < colArr.length; i++) {
					// 判断当前 值是否为数字
					if (Tool.isInt(colArr[i])) {
						collist.add(Integer.parseInt(colArr[i]));
					}
				}
			} else {
				// 判断 col 是否为 数值
				if (Tool.isInt(col)) {
					collist.add(Integer.parseInt(col));
				}
			}
			// 循环改变元素背景色
			for(int i = 0; i < collist.size(); i++){
				//遍历表格每个单元格
				ArrayList<ReportRow> reportRows = reportTable.getReportRows();
				for(int j = 0; j < reportRows.size(); j++){
					// Every row, title rows included, must have a cell at this index, or get
					// throws.
					ReportCell reportCell =  (ReportCell)reportRows.get(j).getReportCells().get(collist.get(i));
					//设置单元格背景色
					reportCell.setBgcolor(bgcolor);
				}
			}
		}
	}
	
	/**
	 * 设置前景色
	 * @param reportTable 表格对象
	 * @param paramMap
	 */
	public static void setForeColor(ReportTable reportTable,HashMap<String, String> paramMap){
		//获取所选行、列参数，字体颜色
		String scopetype = paramMap.get("scopetype");
		String color = paramMap.get("color");
		// The chosen cells are collected into one list and colored in a single pass at the end, so
		// each branch only decides which cells are picked.
		List<ReportCell> cells = new ArrayList<ReportCell>();
		
		if ("row".equalsIgnoreCase(scopetype)) {
			// Row numbers are one-based in paramMap and getValueList shifts them, so row "1"
			// selects the first row with all its cells, title rows included.
			ArrayList<Integer> valuelist = getValueList(paramMap.get("row"));
			for(int i = 0; i < valuelist.size(); i++) {
				ArrayList<ReportCell> reportCells = ((ReportRow)reportTable.getReportRows().get(valuelist.get(i))).getReportCells();
				for(int j = 0; j < reportCells.size(); j++) {
					cells.add(reportCells.get(j));
				}
			}
		}else if("col".equals(scopetype)){
			ArrayList<Integer> valuelist = getValueList(paramMap.get("col"));
			for(int i = 0; i < valuelist.size(); i++) {
				ArrayList<ReportRow> reportRows = reportTable.getReportRows();
				for(int j = 0; j < reportRows.size(); j++) {
					// Title rows and rows too short to have the column are skipped, so ragged rows
					// are passed over instead of failing on get.
					if(!reportRows.get(j).isTitle() && valuelist.get(i) < reportRows.get(j).getReportCells().size()){//不为标题行的执行
						ReportCell reportCell = (ReportCell)reportRows.get(j).getReportCells().get(valuelist.get(i));
						cells.add(reportCell);
					}
				}
			}
		}else if("cel".equals(scopetype)){
			//cel 指定单元格的颜色
			if(Tool.isInt(paramMap.get("celrow")) && Tool.isInt(paramMap.get("celcol"))){
				//初始化行列
				int celrow = Integer.parseInt(paramMap.get("celrow")) - 1;
				// celrow and celcol are one-based, so "2" and "3" address row index 1, cell index
				// 2; a cell is taken only when both parse as integers.
				int celcol = Integer.parseInt(paramMap.get("celcol")) - 1;
				ReportCell reportCell = (ReportCell)((ReportRow)reportTable.getReportRows().get(celrow)).getReportCells().get(celcol);
				cells.add(reportCell);
			}
		}
		//遍历设置所有选定的字体颜色
		for(ReportCell reportCell : cells){
			reportCell.setSpancolor(color);
		}
	}
	
	/**
	 * 根据条件设置字体颜色
	 * @param reportTable 表格对象
	 * @param paramMap
	 */
	public static void setConForeColor(ReportTable reportTable,HashMap<String, String> paramMap){
		//初始化列
		ArrayList<Integer> valuelist = getValueList(paramMap.get("col"));
		// datacol is one-based: when it is an integer, each target cell is paired with the cell in
		// that column of the same row and the test runs on that cell's value; otherwise each cell
		// tests its own value.
		String dataCol = paramMap.get("datacol");
		String color = paramMap.get("color");
		Map<ReportCell, ReportCell> cells = new HashMap<ReportCell, ReportCell>();
		for(int i = 0; i < valuelist.size(); i++) {
			ArrayList<ReportRow> reportRows = reportTable.getReportRows();
			for(int j = 0; j < reportRows.size(); j++) {
				// Title rows and rows shorter than the column are left out of the map.
				if(!reportRows.get(j).isTitle() && valuelist.get(i) < reportRows.get(j).getReportCells().size() && valuelist.get(i) >= 0){
					ReportCell reportCell =  (ReportCell)reportRows.get(j).getReportCells().get(valuelist.get(i));
					ReportCell dataCell = null;
					if(!Tool.isInt(dataCol)){
						cells.put(reportCell, reportCell);
					}else{
						dataCell = (ReportCell)reportRows.get(j).getReportCells().get(Integer.parseInt(dataCol) - 1);
						cells.put(reportCell, dataCell);
					}
				}
			}
		}
		//设置条件
		List<ReportCell> cellList = setCondition(cells, paramMap);
		//修改字体颜色
		for(ReportCell reportCell : cellList){
			reportCell.setSpancolor(color);
		}
	}
	
	/**
	 * 设置背景色
	 * @param reportTable 表格对象
	 * @param paramMap
	 */
	public static void setBgColor(ReportTable reportTable,HashMap<String, String> paramMap){
		//初始化列参数
		String scopetype = paramMap.get("scopetype");
		String color = paramMap.get("color");
		// Selection works as in setForeColor: row scope takes whole rows including titles, col
		// scope skips title and short rows, and cel takes one one-based cell; only the setter
		// called at the end differs.
		List<ReportCell> cells = new ArrayList<ReportCell>();
		
		if("row".equalsIgnoreCase(scopetype)){
			//行选择器
			ArrayList<Integer> valuelist = getValueList(paramMap.get("row"));
			for(int i = 0; i < valuelist.size(); i++) {
				ArrayList<ReportCell> reportCells = ((ReportRow)reportTable.getReportRows().get(valuelist.get(i))).getReportCells();
				for(int j = 0; j < reportCells.size(); j++) {
					cells.add(reportCells.get(j));
				}
			}
		}else if("col".equals(scopetype)){
			//列选择器
			//获取选定列的值
			ArrayList<Integer> valuelist = getValueList(paramMap.get("col"));
			//遍历table
			for(int i = 0; i < valuelist.size(); i++) {
				ArrayList<ReportRow> reportRows = reportTable.getReportRows();
				for(int j = 0; j < reportRows.size(); j++) {
					if(!reportRows.get(j).isTitle() && valuelist.get(i) < reportRows.get(j).getReportCells().size()){
						ReportCell reportCell = (ReportCell)reportRows.get(j).getReportCells().get(valuelist.get(i));
						cells.add(reportCell);
					}
				}
			}
		}else if("cel".equals(scopetype)){
			//指定单元格
			if(Tool.isInt(paramMap.get("celrow")) && Tool.isInt(paramMap.get("celcol"))){
				int celrow = Integer.parseInt(paramMap.get("celrow")) - 1;
				int celcol = Integer.parseInt(paramMap.get("celcol")) - 1;
				ReportCell reportCell = (ReportCell)((ReportRow)reportTable.getReportRows().get(celrow)).getReportCells().get(celcol);
				cells.add(reportCell);
			}
		}
		// 遍历设置背景色
		for(ReportCell reportCell : cells){
			reportCell.setBgcolor(color);
		}
	}

	
	/**
	 * 根据条件设置背景色
	 * @param reportTable
	 * @param paramMap
	 */
	public static void setConBgColor(ReportTable reportTable,HashMap<String, String> paramMap){
		
		String color = paramMap.get("color");
		//数据列
		String dataCol = paramMap.get("datacol");
		String spancolor = paramMap.get("spancolor");
		// Boolean.parseBoolean gives true only for "true" in any letter case; a missing key or any
		// other text gives false.
		boolean innerBg = Boolean.parseBoolean(paramMap.get("innerBg"));
		Map<ReportCell, ReportCell> cells = new HashMap<ReportCell, ReportCell>();
	    //获取目标列
		ArrayList<Integer> valuelist = getValueList(paramMap.get("col"));
		
		for(int i = 0; i < valuelist.size(); i++) {
			ArrayList<ReportRow> reportRows = reportTable.getReportRows();
			for(int j = 0; j < reportRows.size(); j++) {
				if(!reportRows.get(j).isTitle() && valuelist.get(i) < reportRows.get(j).getReportCells().size()){
					ReportCell reportCell =  (ReportCell)reportRows.get(j).getReportCells().get(valuelist.get(i));
					// innerBg is set on every candidate cell before filtering, so cells that fail
					// the condition still get it.
					reportCell.setInnerBg(innerBg);
					reportCell.getSpancolor();
					ReportCell dataCell = null;
					if(!Tool.isInt(dataCol)){
						cells.put(reportCell, reportCell);
					}else{
						dataCell = (ReportCell)reportRows.get(j).getReportCells().get(Integer.parseInt(dataCol) - 1);
						cells.put(reportCell, dataCell);
					}
				}
			}
		}
		//获取条件的计算最终的单元
		List<ReportCell> cellList = setCondition(cells, paramMap);
		//循环修改其背景
		for(ReportCell reportCell : cellList){
			// Matched cells get both the background color and spancolor; a missing spancolor key
			// passes null to the span color.
			reportCell.setBgcolor(color);
			reportCell.setSpancolor(spancolor);
		}
	}
	
	/**
	 * 按字段的值设置单元格背景色
	 * @param reportTable
	 * @param paramMap
	 */
	public static void setAutoColor(ReportTable reportTable,HashMap<String, String> paramMap){
		
		//从第几行开始
		String fromR = paramMap.get("fromrow");
		//指定字段
		String col = paramMap.get("col");
		//背景色
		String bgcolors = paramMap.get("bgcolor");
		//默认颜色
		String defaultcolor = paramMap.get("defaultcolor");
		//行或列
		String rowcol = paramMap.get("rowcol");
		// Any rowcol value other than "col" colors whole rows instead of cells.
		rowcol = rowcol == null ? "col" : rowcol;

		//设置列
		String showcols = paramMap.get("showcol");
		
		// fromrow is used directly as a zero-based start index, and a value of 0 or a missing key
		// becomes 1, so row index 0 is never colored; fromrow "3" starts at index 3.
		int fromRow = (fromR == null ? 1 : (Integer.valueOf(fromR) == 0 ? 1 : Integer.valueOf(fromR)));
		// col is one-based; 0 or a negative number leaves the table untouched, and a number past
		// the first row's cell count colors nothing but still reaches reConstructArr.
		int colnum = Integer.valueOf(col);
		if(colnum > 0){
			colnum = colnum -1;
			ArrayList<ReportRow> rows = reportTable.getReportRows();
			int rowsize = rows.size();
			// The column count comes from the first row only, and later rows are read at colnum
			// against that count.
			int colsize = rows.get(0).getReportCells().size();
			if(colnum < colsize){
				for(int j = fromRow ; j < rowsize ; j++){
					ReportRow row = rows.get(j);
					String showValue = ((ReportCell)row.getReportCells().get(colnum)).getShowvalue();
					// bgcolor holds "value:color" pairs separated by commas; with "A:#f00,B:#0f0",
					// a shown value "B" gives "#0f0", while a value with no match gives the empty
					// string and defaultcolor is used instead.
					String[] bgs = bgcolors.split(",");
					String bgcolor = getColor(showValue, bgs);
					if("col".equals(rowcol)){
						if(null!=showcols&& showcols.trim().length()>0){
							String[] cols = showcols.split(",");
							for(int i=0;i<cols.length;i++){
								// showcol lists the one-based columns to paint with the color
								// chosen from column col; 0 or a negative number maps to the first
								// column, and numbers at or past colsize are skipped.
								int showcolnum = Integer.valueOf(cols[i])> 0 ? Integer.valueOf(cols[i]) - 1 : 0;
								if(showcolnum < colsize){
									((ReportCell)row.getReportCells().get(showcolnum)).setBgcolor(((bgcolor == null || bgcolor.trim().length() == 0) ? defaultcolor : bgcolor));
								}
							}
						}else{
							((ReportCell)row.getReportCells().get(colnum)).setBgcolor(((bgcolor == null || bgcolor.trim().length() == 0) ? defaultcolor : bgcolor));
						}
					}else{
						if(null!=bgcolor&& bgcolor.trim().length()>0){
							row.setRowcolor(bgcolor);
						}else{
							row.setRowcolor(defaultcolor);
						} 
					}
				}
			}
			// Runs after all rows are colored, and only when col is positive.
			reportTable.reConstructArr(rows);
		}
	}
	
	/**
	 * 获取字段值对应的背景色
	 * @param showValue
	 * @param bgs
	 * @return
	 */
	private static String getColor(String showValue, String[] bgs) {
		String bgcolor = "";
		// Pairs are checked in order and the first whose key equals showValue exactly wins;
		// entries that do not split into exactly two parts on ":" are ignored.
		for(int k = 0 , length = bgs.length ; k < length ; k++){
			String[] vals = bgs[k].split(":");
			if(vals.length == 2){
				if(showValue.equals(vals[0])){
					return vals[1];
				}
			}
		}
		return bgcolor;
	}
	
	/**
	 * 初始化参数对应的值的集合
	 * @param value
	 * @return
	 */
	private static ArrayList<Integer> getValueList(String value){
		ArrayList<Integer> valuelist = new ArrayList<Integer>();
		// 判断 value 中是否存在 逗号 ，
		if (value.contains(",")) {
			String[] valueArr = value.split(",");
			for (int i = 0; i < valueArr.length; i++) {
				// 判断当前 值是否为数字
				if (Tool.isInt(valueArr[i]) && (Integer.parseInt(valueArr[i]) - 1) >= 0) {
					valuelist.add(Integer.parseInt(valueArr[i]) - 1);
				}
			}
		}else{
			// 判断 value 是否为 数值
			if(Tool.isInt(value) && (Integer.parseInt(value) - 1) >= 0){
				valuelist.add(Integer.parseInt(value) - 1);
			}
		}
		return valuelist;
	}
	
	/**
	 * 设置条件
	 * @param cells 单元格集合
	 * @param paramMap
	 * @return 单元格集合
	 */
	private static List<ReportCell> setCondition(Map<ReportCell, ReportCell> cells,HashMap<String, String> paramMap){
		List<ReportCell> returnCells = new ArrayList<ReportCell>();
		//判断参数中是否含有条件
		if(Tool.isNull(paramMap.get("condition"))){
			return returnCells;
		}
		//遍历单元格集合
		for(ReportCell keyCell : cells.keySet()) {
			// A cell starts as matching and each failed test clears the flag, so every bound given
			// must hold at once.
			boolean flag = true;
			ReportCell cell = cells.get(keyCell);
			//获取条件类型，数字or文本
			if(paramMap.get("condition").equalsIgnoreCase("number")){
				//数字
				//获取条件参数
				String nummore = paramMap.get("nummore");
				String numless = paramMap.get("numless");
				String greatertype = paramMap.get("greatertype");
				String lesstype = paramMap.get("lesstype");
				//判断参数是否为double型数值，得到小节点
				if(Tool.isDouble(nummore) || Tool.isDouble(numless)){
					if(!Tool.isDouble(cell.getShowvalue())){
						flag = false;
					}
				}
				//得到gt、ge节点，并进行判断
				if(Tool.isDouble(nummore) && Tool.isDouble(cell.getShowvalue())){
					// "greater" keeps values strictly above nummore and "greaterandequal" also
					// keeps values equal to it; nummore 10 drops 10 under "greater" but keeps it
					// under "greaterandequal". Any other greatertype applies no lower bound.
					if(greatertype.equalsIgnoreCase("greater")){
						if(Double.parseDouble(nummore) >= Double.parseDouble(cell.getShowvalue())){
							flag = false;
						}
					}else if(greatertype.equalsIgnoreCase("greaterandequal")){
						if(Double.parseDouble(nummore) > Double.parseDouble(cell.getShowvalue())){
							flag = false;
						}
					}
				}
				//lt, le
				if(Tool.isDouble(numless) && Tool.isDouble(cell.getShowvalue())){
					// Only values at or above numless reach the inner checks: "less" drops all of
					// them, keeping values below numless, while "lessandequal" drops only values
					// above it; with numless 5, a value of 5 fails "less" and passes
					// "lessandequal".
					if(Double.parseDouble(numless) <= Double.parseDouble(cell.getShowvalue())){
						if(lesstype.equalsIgnoreCase("less")){
							if(Double.parseDouble(numless) <= Double.parseDouble(cell.getShowvalue())){
								flag = false;
							}
						}else if(lesstype.equalsIgnoreCase("lessandequal")){
							if(Double.parseDouble(numless) < Double.parseDouble(cell.getShowvalue())){
								flag = false;
							}
						}
					}
				}
			}else if(paramMap.get("condition").equalsIgnoreCase("text")){
				//取出参数
				String text = paramMap.get("text");
				String fuzzy = paramMap.get("fuzzy");
				String reverse = paramMap.get("reverse");
				// reverse and fuzzy become "true" only for "true" in any letter case, and null
				// otherwise.
				reverse = ((null != reverse && "true".equalsIgnoreCase(reverse)) ? "true" : null);
				fuzzy = ((null != fuzzy && "true".equalsIgnoreCase(fuzzy)) ? "true" : null);
				// When Tool.isNull(text) holds, no text test runs and every cell passes.
				if(!Tool.isNull(text)){
					//判断模糊匹配是否为开启状态
					if(!Tool.isNull(fuzzy) && fuzzy.equalsIgnoreCase("true")){
						//模糊
						if(!Tool.isNull(reverse) && fuzzy.equalsIgnoreCase("true")){
							// Fuzzy mode tests case-sensitive substring containment: without
							// reverse a value must contain text, and with reverse it must not.
							if(cell.getShowvalue().indexOf(text) >= 0){
								flag = false;
							}
						}else if(Tool.isNull(reverse)){
							if(cell.getShowvalue().indexOf(text) < 0){
								flag = false;
							}
						}
					}else{
						//精确
						if(!Tool.isNull(reverse) && reverse.equalsIgnoreCase("true")){
							// Exact mode compares while ignoring case: without reverse the value
							// must equal text, and with reverse it must differ.
							if(text.equalsIgnoreCase(cell.getShowvalue())){
								flag = false;
							}
						}else if(Tool.isNull(reverse)){
							if(!text.equalsIgnoreCase(cell.getShowvalue())){
								flag = false;
							}
						}
					}
				}
			}else {
				// Any condition other than "number" or "text" (ignoring case) matches no cell.
				flag = false;
			}
			if(flag){
				returnCells.add(keyCell);
			}
		}
		
		return returnCells;
	}
	
	/**
	 * 设置行点击色
	 * @param reportTable
	 * @param paramMap
	 */
	public static void setCheckedRowBgColor(ReportTable reportTable,HashMap<String, String> paramMap){
		String color = paramMap.get("color");
		ArrayList<ReportRow> rows = reportTable.getReportRows();
		for(int i = 0; i < rows.size(); i++) {
			// Every row, title rows included, gets the same click color.
			ReportRow reportRow = (ReportRow)reportTable.getReportRows().get(i);
			reportRow.setClickColor(color);
		}
	}

	
}
