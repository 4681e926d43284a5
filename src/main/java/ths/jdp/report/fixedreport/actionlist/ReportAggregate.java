/*
 * Inserts a subtotal row after each group of data rows in a report table and keeps the table's row
 * ids and merge anchors consistent. setAggregate first maps each column to a combine type. It then
 * walks the rows: a data row whose grouping column starts a merge opens a group through
 * copyAndSet, and each later row is folded into that copy with getCellValue. A second pass
 * finishes avg and count through getAggregateRow, inserts each subtotal row and formats its
 * numbers. It also shifts row ids and merge anchors in the rows below and in the subtotals still
 * waiting to be inserted.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.common.util.ReportArith;
import ths.jdp.report.common.util.ReportTool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 报表合计
 */
public class ReportAggregate {
	
	/**
	 * Reads basiscol (grouping columns), type (combine rules), showcol (label column), typename,
	 * bgcolor and decimal. The first data row met must start a group, since otherwise no subtotal
	 * row exists yet to add into.
	 */
	public static void setAggregate(ReportTable reportTable,HashMap<String,String> paramMap){
		if(reportTable.getReportRows().size() <= 0){
			return ;
		}
		String basiscol = paramMap.get("basiscol");//分组依据列
		String typeStr = paramMap.get("type");//计算方式
		// Each '|' entry is either cols:type, where cols lists 1-based column numbers or all, or a
		// bare type applied to every column. Later entries overwrite earlier ones, so
		// all:sum|3:avg sums every column except the third, which is averaged. The type key must
		// be present, as it is split directly.
		String[] typeCols = typeStr.split("\\|");
		// One slot per column of the first row; columns never named stay null, and their subtotal
		// cells are blanked while folding.
		String[] types = new String[reportTable.getReportRows().get(0).getReportCells().size()];
		for(int i = 0 ;i< typeCols.length;i++){
			String typecol = typeCols[i];
			String[] arr = typecol.split(":");
			if(arr.length == 2){
				String type = arr[1];
				String cols = arr[0];
				String[] colArr = cols.split(",");
				for(int j=0;j<colArr.length;j++){
					if(Tool.isInt(colArr[j]) && Integer.parseInt(colArr[j]) - 1 >= 0 ){//列号从1开始
						types[Integer.parseInt(colArr[j])-1] = type;
					}else if(colArr[j].equalsIgnoreCase("all")){
						for(int k = 0;k<types.length;k++){
							types[k] = type;
						}
					}
				}
			}else{
				for(int k = 0;k<types.length;k++){
					types[k] = typecol;
				}
			}
		}
		
		String fromrowStr = paramMap.get("fromrow");
		String decimal = getDecimalFormat(paramMap.get("decimal"));
		HashSet<Integer> basiscollist = Tool.getStrToList(basiscol, ",");
		int fromrow = 0;
		if(Tool.isInt(fromrowStr)) {
			fromrow = Integer.valueOf(fromrowStr);
		}
		fromrow = fromrow == 0 ? 1 : fromrow - 1;
		ArrayList<ReportRow> rows = reportTable.getReportRows();
		ArrayList<ReportRow> aggregateList = new ArrayList<ReportRow>();
		ArrayList<Integer> indexList = new  ArrayList<Integer>();	//每个分组最后一行的下标
		ReportRow aggregateRow = null;
		// A set decimal fixes the subtotals' places; without one they keep their digits.
		DecimalFormat df = Tool.isNull(paramMap.get("decimal")) ? null : new DecimalFormat(decimal);
		for(int i = 0;i<rows.size();i++){
			ReportRow row = rows.get(i);
			// A non-data row after an open group becomes that group's last index, so the subtotal
			// is placed below it.
			if(!ReportTool.isDataRow(row)){	//非数据行
				if(indexList.size()>0){
					indexList.remove(indexList.size()-1);
					indexList.add(i) ;	//更新
				}
				continue;	//不处理
			}
			boolean checkValue = checkGroup(rows,row,basiscollist);
			//分组列中有合并起始单元格时，开始新的分组并复制该行作为合计行
			if(!checkValue){
				aggregateRow = copyAndSet(reportTable, row,paramMap);
				aggregateList.add(aggregateRow);
				indexList.add(i);
			} else {//当前合计行相加
				// The most recent subtotal, which belongs to the group this row continues.
				ReportRow newRow = aggregateList.get(aggregateList.size() - 1);
				for(int j = 0;j< row.getReportCells().size();j++){
					if(basiscollist.contains(j)) continue; //不需处理
					//当前行和当前合计行同一列的值合计
					String curValue = row.getReportCells().get(j).getShowvalue();
					ReportCell aggregateCell = newRow.getReportCells().get(j);
					String aggregateValue = aggregateCell.getShowvalue();
					// Pairs where either side is non-numeric are left as they are.
					if(!Tool.isDouble(curValue) || !Tool.isDouble(aggregateValue)) continue; 
					if(!Tool.isNull(types[j])){
						double newValue = getCellValue(Double.parseDouble(curValue), Double.parseDouble(aggregateValue), types[j]);
						aggregateCell.setRealvalue(String.valueOf(newValue));
					}else{
						aggregateCell.setRealvalue("");
					}
				}
			// Moves the group's end to this row without changing the list size, so indexList and
			// aggregateList stay the same length and index i in both refers to the same group.
			indexList.remove(indexList.size()-1);
			indexList.add(i);	//更新
			}
		}
		// Both lists hold one entry per group. The insert position indexList.get(i) + i + 1 adds i
		// for the subtotals already placed above: with groups ending at 3 and 7, subtotals land at
		// 4 and 9.
		for(int i = 0;i<indexList.size();i++) {
			if(aggregateList.get(i) == null) continue;
			ReportRow row = aggregateList.get(i);
			// Runs before the insert, because its row range assumes the rows list holds only the i
			// earlier subtotals.
			row = getAggregateRow(row, indexList, i, basiscol, rows, types);
			ArrayList<ReportCell> reportCells = row.getReportCells();
			rows.add(indexList.get(i) + i + 1,row);	//加入合计行
			//修改rowid值和合计行后面其他单元格的mergerow值 +1
			for(int c = 0;c < reportCells.size();c++){
				reportCells.get(c).setRowid(indexList.get(i) + i + 1);
				//数值去掉多余的0和小数点
				if(Tool.isDouble(reportCells.get(c).getShowvalue())){
                  // With decimal 2 the pattern is 0.00, so 3.14159 shows as 3.14.
                  reportCells.get(c).setShowvalue(df == null ? ReportTool.subZeroAndDot(reportCells.get(c).getShowvalue())
                		  : df.format(Double.parseDouble(reportCells.get(c).getShowvalue())));
				}
				//修改添加合计后面行的重叠影响行数
				setCellAfterAdd(reportTable,reportCells.get(c));
				//修改合计行以下合计的重叠影响行数
				setAggCellAfterAdd(aggregateList,i,reportCells.get(c));
			}
			// Runs once per inserted subtotal, after that row's cells were adjusted, so each later
			// insert works on a table rebuilt from the updated rows list.
			reportTable.reConstructArr(rows);
		}
	}

	/**
	 * Subtotals not yet inserted (index above num) hold merge anchors by row number; in the same
	 * column, any anchor at or after the inserted row's position moves down by one.
	 */
	private static void setAggCellAfterAdd(
			ArrayList<ReportRow> aggregateList, int num,
			ReportCell reportCell) {
		int curCol = reportCell.getColid();
		int startRow = reportCell.getRowid();
		for(int i = num+1;i<aggregateList.size();i++){
			ReportCell cell = aggregateList.get(i).getReportCells().get(curCol);
			if(cell.getMergerow() >= startRow){
				cell.setMergerow(cell.getMergerow()+1);
			}
		}
		
	}

	/**
	 * Walks the table's cell grid in one column from the inserted row's position to the bottom,
	 * moving each rowid down by one and moving down every merge anchor that points at or after
	 * that position.
	 */
	private static void setCellAfterAdd(ReportTable reportTable,
			ReportCell reportCell) {
		int curCol = reportCell.getColid();
		int startRow = reportCell.getRowid();
		ReportCell[][] reportCells = reportTable.getReportCells();//选取表格所有单元格
		for(int i = startRow;i<reportCells.length;i++){//从添加行开始修改
			reportCells[i][curCol].setRowid(reportCells[i][curCol].getRowid() + 1);//修改rowid
			if(reportCells[i][curCol].getMergerow() >= startRow){//修改重叠影响行数
				reportCells[i][curCol].setMergerow(reportCells[i][curCol].getMergerow() + 1);
			}
		}
	}

	/**
	 * 判断当前行是否仍属于上一分组：分组列中有rowspan>=1的单元格时返回false
	 */
	private static boolean checkGroup(ArrayList<ReportRow> rows, ReportRow row,
			HashSet<Integer> basiscollist) {
		// A grouping cell with rowspan 1 or more starts a merge, so the row opens a new group;
		// cells with a rowspan below 1 keep the current group going.
		Iterator<Integer> iterator = basiscollist.iterator();
		while(iterator.hasNext()){
			ReportCell cel = row.getReportCells().get(iterator.next());
			if(cel.getRowspan() >= 1) return false;
		}
		return true;
	}

	/**
	 * <p>校验两个行的basiscol列的值是否相同 ，true没变 false变化</p>
	 *
	 */
	
	private static boolean checkEquals(ArrayList<ReportRow> rows, ReportRow row,String basiscol) {
		// Compares the concatenated grouping values of this row and of the nearest data row above
		// it, ignoring case; index 0 counts as no row above, so the result is then false.
		String currowvalue = getRowValue(row,basiscol);
		int uprowindex_int = row.getRowid();
		uprowindex_int--;
		uprowindex_int = getTopDataRowIndex(rows,uprowindex_int);
		if (uprowindex_int > 0){
			String uprowvalue = getRowValue(rows.get(uprowindex_int),basiscol);
			if (currowvalue.equalsIgnoreCase(uprowvalue)){
				return true;	//相等不变
			}
		}
		return false;
	}
	
	/**
	 * <p>获取之前最近的数据行</p>
	 * 
	 */
	
	private static int  getTopDataRowIndex(ArrayList<ReportRow> rows, int uprowindex_int) {
		// Row 0 is never examined, and 0 is returned when no data row lies between index 1 and the
		// start index.
		int topdataindex = 0;
		for (int i = uprowindex_int;i > 0;i--){
			if (ReportTool.isDataRow(rows.get(i))){
				topdataindex = i;
				break;
			}
		}
		return topdataindex;
	}
	
	/**
	 * <p>获取行中列组合的值</p>
	 *
	 */
	
	private static String getRowValue(ReportRow row ,String basiscol) {
		String rtnvalue = "";
		// Non-integer entries and columns past the row's end are skipped; for 1,3 the result is
		// cell 0's realvalue followed by cell 2's.
		List<String> basiscolList = Arrays.asList(basiscol.split(","));
		for (int i = 0;i < basiscolList.size();i++){
			String thiscol = basiscolList.get(i);
			if (Tool.isInt(thiscol)){
				int thiscol_int = Integer.parseInt(thiscol) - 1;
				if (row.getReportCells().size() > thiscol_int){
					rtnvalue = rtnvalue + row.getReportCells().get(thiscol_int).getRealvalue();
				}
			}
		}
		return rtnvalue;
	}

	/**
	 * <p>获取最大的列数</p>
	 * 
	 */
	
	private static int getMaxCol(String basiscol) {
		// Returns the largest 1-based entry minus one, or 0 when none parses; 1,3 gives 2.
		int maxcol = 0;
		List<String> basiscolList = Arrays.asList(basiscol.split(","));
		for (int i = 0;i < basiscolList.size();i++){
			String thiscol = basiscolList.get(i);
			if (Tool.isInt(thiscol)){
				int thiscol_int = Integer.parseInt(thiscol) - 1;
				if (thiscol_int > maxcol){
					maxcol = thiscol_int;
				}
			}
		}
		return maxcol;
	}
	
	/**
	 * 复制本行并将basiscol列的值置空,showcol列的单元格显示typename
	 * @param reportTable
	 * @param row
	 * @param map
	 * @return
	 */
	private static ReportRow copyAndSet(ReportTable reportTable,ReportRow row,Map<String,String> map){
		String basiscol = map.get("basiscol");
		HashSet<Integer> basiscollist = Tool.getStrToList(basiscol, ",");
		String colparam = map.get("showcol");
		// showcol must be an integer, since Integer.valueOf throws otherwise.
		int col = Integer.valueOf(colparam) - 1;
		ReportRow newRow = copyRow(row);
		newRow.setSum(true);
		ArrayList<ReportCell> cells = newRow.getReportCells();
		for(int i = 0;i<cells.size();i++){
			// Spans are read from the original row, while values and spans are written on the
			// copy.
			ReportCell cel = row.getReportCells().get(i);
			if(basiscollist.contains(i)){
				cells.get(i).setRealvalue("");
				// A covered cell is swapped for its merge anchor, so the span grows on the cell
				// that owns the merge.
				if(cel.getMergecol() >= 0 && cel.getMergerow() >= 0){
					cel = reportTable.getReportRows().get(cel.getMergerow()).getReportCells().get(cel.getMergecol());
				}
				if(col == i){//合计名称所在列
					// The label column becomes a single cell so typename can show there.
					cells.get(i).setColspan(1);
					cells.get(i).setRowspan(1);
				 }else{
					// Other grouping columns extend the anchor's rowspan by one and mark the copy
					// as merged into it, so the group's cell also covers its subtotal row.
					ReportTool.setMergeCell(cel, null, (cel.getRowspan() + 1));
					ReportTool.setBeMergedCell(cells.get(i), cel);
				}			
			} else {
				//非数值清空
				if(!Tool.isDouble(cells.get(i).getShowvalue())){
					cells.get(i).setRealvalue("");
				}
				// A value cell stands alone when its positive rowspan is no more than the smallest
				// positive grouping rowspan. getMinRowspan returns Integer.MAX_VALUE when no
				// grouping cell has a positive span, so then every positive span qualifies. Cells
				// with rowspan 0 join the merge instead.
				if(cel.getRowspan() <= getMinRowspan(row,basiscollist) && cel.getRowspan() != 0){
					//不参与合并，单独成格
					cells.get(i).setColspan(1);
					cells.get(i).setRowspan(1);
				} else {
					if(cel.getMergecol() >= 0 && cel.getMergerow() >= 0){
					cel = reportTable.getReportRows().get(cel.getMergerow()).getReportCells().get(cel.getMergecol());
					}
					ReportTool.setMergeCell(cel, null, (cel.getRowspan() + 1));
					ReportTool.setBeMergedCell(cells.get(i), cel);	
				}
			}
		}
		
		newRow.getReportCells().get(col).setShowvalue(map.get("typename"));
		// The background color covers the label column and all columns to its right.
		for(int i = col;i<cells.size();i++){
			cells.get(i).setBgcolor(map.get("bgcolor"));
		}
		return newRow;
	}
	/**
	 * 获取分组列最小合并单元格数
	 * @param reportRow
	 * @param basiscollist
	 * @return
	 */
	private static int getMinRowspan(ReportRow reportRow,
			HashSet<Integer> basiscollist) {
		// Zero and negative spans are ignored; grouping spans 0, 3 and 2 give 2.
		Iterator<Integer> iterator = basiscollist.iterator();
		int min = Integer.MAX_VALUE;
		while(iterator.hasNext()){
			int rowsapn = reportRow.getReportCells().get(iterator.next()).getRowspan();
			if(rowsapn < min && rowsapn > 0 ) min = rowsapn;
		}
		return min;
	}

	/**
	 * 
	 * @param reportRow 合计真正的行
	 * @param indexList 合计行位置列表
	 * @param i	下标
	 * @param basiscol 分组列
	 * @param rows
	 * @param types 合计类型
	 * @return
	 */
	private static ReportRow getAggregateRow(ReportRow reportRow,ArrayList<Integer> indexList,int i, String basiscol,ArrayList<ReportRow> rows, String[] types) {
		List<ReportCell> cells = reportRow.getReportCells();
		int cellSize = cells.size();
		// Only columns to the right of the last grouping column are finished.
		for(int j = getMaxCol(basiscol) + 1;j<cellSize;j++){
			String currValue = cells.get(j).getShowvalue();
			//合计行的合计范围
			int num = i == 0 ? indexList.get(i) : (indexList.get(i) - indexList.get(i - 1));
			int datarows = 0;
			//统计该分组中的数据行数
			for(int r = indexList.get(i) + i - num + 1;r <= indexList.get(i) + i;r++) {
				if(ReportTool.isDataRow(rows.get(r)))datarows++;
			}
			// avg turns the running sum into a mean over the data rows, and count replaces the
			// summed value with the data-row count; other types keep the folded result.
			if("avg".equalsIgnoreCase(types[j]) && Tool.isDouble(currValue)){
				double value = ReportArith.div(Double.parseDouble(currValue), datarows);
				cells.get(j).setRealvalue(String.valueOf(value));
			} else if("count".equalsIgnoreCase(types[j])){
				 cells.get(j).setRealvalue(String.valueOf(datarows));
			}
		}
		return reportRow;
	}
	
	/**
	 * Divides every numeric cell right of the grouping columns by the group's data-row count,
	 * counting rows indexList.get(i) - num through indexList.get(i) with no shift for earlier
	 * subtotals.
	 */
	private static ReportRow getAggregateRow(ReportRow reportRow,ArrayList<Integer> indexList,int i, String basiscol,ArrayList<ReportRow> rows) {
		List<ReportCell> cells = reportRow.getReportCells();
		int cellSize = cells.size();
		for(int j = getMaxCol(basiscol) + 1;j<cellSize;j++){
			String currValue = cells.get(j).getShowvalue();
			if(Tool.isDouble(currValue)){
				//合计行的合计范围
				int num = i == 0 ? indexList.get(i) : (indexList.get(i) - indexList.get(i - 1));
				int datarows = 0;
				//统计该分组中的数据行数
				for(int r = indexList.get(i) - num;r <= indexList.get(i);r++) {
					if(ReportTool.isDataRow(rows.get(r)))datarows++;
				}
				double value = ReportArith.div(Double.parseDouble(currValue), datarows);
				cells.get(j).setRealvalue(String.valueOf(value));
			}
		}
		return reportRow;
	}

	/**
	 * 计算行值
	 * @param curValue
	 * @param aggregateValue
	 * @param type
	 * @return
	 */
	public static double getCellValue(double curValue, double aggregateValue, String type) {
		double out = 0;
		// max and min keep the larger or smaller value, and another type starting with m gives 0.
		// Every other type, avg and count included, adds; getAggregateRow later turns those sums
		// into a mean or a count.
		if(type.toLowerCase().startsWith("m")) {
			if("max".equalsIgnoreCase(type)) {
				out = curValue > aggregateValue ? curValue : aggregateValue;
			} else if("min".equalsIgnoreCase(type)) {
				out = curValue < aggregateValue ? curValue : aggregateValue;
			}
		} else {
			out = ReportArith.add(curValue, aggregateValue);
		}
		return out;
	}
	
	/**
	 * copy新行
	 * @param oldRow
	 * @return
	 */
	public static ReportRow copyRow(ReportRow oldRow){
		ReportRow newRow = new ReportRow();
		for(int i = 0;i<oldRow.getReportCells().size();i++){
			ReportCell reportCell = (ReportCell)oldRow.getReportCells().get(i).clone();
			reportCell.setShowsort(false);
			newRow.addReportCells(reportCell);
		}
		newRow.setSum(true);
		// The copy keeps the source rowid; setAggregate later replaces it with the insert
		// position.
		newRow.setRowid(oldRow.getRowid());
		return newRow;
	}
	
	/**
	 * 获取合并值
	 * @param reportCells
	 * @param col
	 * @return
	 */
	private static String getValueByAggregateCell(ArrayList<ReportCell> reportCells, int col){
		// Concatenates the showvalues of cells 0 through col inclusive; a negative col gives an
		// empty string.
		String value = "";
		if(col >= 0){
			for(int i = 0;i <= col;i++){
				ReportCell cell = reportCells.get(i);
				value += cell.getShowvalue();
			}
		}
		return value;
	}
	

	/**
	 * 保留数位
	 * @param decimal
	 * @return
	 */
	private static String getDecimalFormat(String decimal) {
		StringBuffer result = new StringBuffer("0");
		// Null, blank or 0 gives pattern 0; n gives 0. followed by n zeros, so 2 yields 0.00. A
		// non-integer value makes Integer.parseInt throw NumberFormatException.
		decimal = decimal == null ? "0" : (decimal.trim().equals("") ? "0" : decimal.trim());
		if("0".equals(decimal)) {
			return result.toString();
		} else {
			result.append(".");
			int number = Integer.parseInt(decimal);
			for(int i = 0;i < number;i++) {
				result.append("0");
			}
		}
		return result.toString();
	}
}
