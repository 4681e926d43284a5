/*
 * Helpers for the merge layout of a report table's cells. A merge start has mergecol and mergerow
 * set to -1 and spans of at least 1. A covered cell has both spans at 0 and points to its start
 * cell. hiddenSpanCell and insertSpanCell keep these links and spans consistent when a row or
 * column is hidden or inserted. resetMergeRow retargets the links in one column, and subZeroAndDot
 * trims trailing zeros from numeric text.
 */
package ths.jdp.report.common.util;

import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportTool {
	/**
	 * A data row is any row that is not a title, sum or hidden row.
	 */
	public static boolean isDataRow(ReportRow row){
		if(!row.isTitle() && !row.isSum() && !row.isHidden())
			return true;
		return false;
	}
	
	/**
	 * Marks cell as covered by recording the start cell's column and row and setting both spans to
	 * 0. The hide and insert code relies on these zero spans.
	 */
	public static void setBeMergedCell(ReportCell cell, ReportCell mergedCell) {
		cell.setMergecol(mergedCell.getColid());
		cell.setMergerow(mergedCell.getRowid());
		cell.setColspan(0);
		cell.setRowspan(0);
	}
	
	public static void setMergeCell(ReportCell cell, Integer colspan, Integer rowspan) {
		cell.setMergecol(-1);
		cell.setMergerow(-1);
		if(null != colspan)
			cell.setColspan(colspan.intValue());
		if(null != rowspan)
			cell.setRowspan(rowspan.intValue());
		// A span left at 0, either by a null argument or because it was passed as 0, is raised to
		// 1, so a merge start always covers at least itself.
		if(cell.getColspan() == 0)
			cell.setColspan(1);
		if(cell.getRowspan() == 0)
			cell.setRowspan(1);	
	}
	
	/**
	 * 
	 * 
	 * @param reportTable
	 * @param reportCell 被操作的单元格
	 * @param hiddenType
	 */
	public static void hiddenSpanCell(ReportTable reportTable, 
			ReportCell reportCell, String hiddenType){
		 if("hiddenRow".equalsIgnoreCase(hiddenType)){
			 // Hiding a covered cell shrinks its start cell's rowspan by one. If the start row is
			 // already hidden, the cell that took over from it, found through newMergerow, shrinks
			 // instead.
			 if(reportCell.getColspan()==0&&reportCell.getRowspan()==0){
//				  如果隐藏一个跨行单元格的被跨行单元格，该被跨行单元格对应的行与原始行列都绝对走向终点了。
				 int mergecol=reportCell.getMergecol();
				 int mergecrow=reportCell.getMergerow();
				 ReportCell mergecCell=(ReportCell) reportTable.getReportCells()[mergecrow][mergecol];
				 ReportRow mergeRow=(ReportRow) reportTable.getReportRows().get(mergecrow);
				 if(mergeRow.isHidden()){
					 int newMergerow=mergeRow.getReportCells().get(mergecol).getNewMergerow();
					 int newrowspan=reportTable.getReportCells()[newMergerow][mergecol].getRowspan()-1;
					 reportTable.getReportCells()[newMergerow][mergecol].setRowspan(newrowspan);
				 }else{
				 mergecCell.setRowspan(mergecCell.getRowspan()-1);
				 }
			 }else if(reportCell.getRowspan()>1){
//				 跨行单元的处理思路是新生成一个左上角开始的跨行单元格，
				 int newrowspan=reportCell.getRowspan()-1;
				 for(int i=0;i<reportCell.getRowspan()-1;i++){
					 ReportCell nextColCell=(ReportCell)reportTable.getReportCells()[reportCell.getRowid()+1+i][reportCell.getColid()];
					 if(nextColCell!=null && !nextColCell.isHidden()){
						nextColCell.setRowspan(newrowspan);
						nextColCell.setColspan(reportCell.getColspan());
						nextColCell.setRealvalue("");
						ReportCell oriMergeCell=null;
						// The takeover row is stored on the original start cell, so that cells
						// hidden later can reach the new start. That cell is this one when its
						// mergerow is -1, otherwise the cell in this column at its mergerow.
						if(reportCell.getMergerow()==-1){
							oriMergeCell=reportCell;
						}else{
							oriMergeCell=(ReportCell)reportTable.getReportRows().get(reportCell.getMergerow()).getReportCells().get(reportCell.getColid());
						}
						oriMergeCell.setNewMergerow(nextColCell.getRowid());
						break;
					 }
				 }
			 }
		 }
		 else if("hiddenCol".equalsIgnoreCase(hiddenType)){
			 // Hiding a column follows the same rules on colspan, but without newMergerow
			 // tracking.
			 if(reportCell.getColspan()==0&&reportCell.getRowspan()==0){
//				  如果隐藏一个跨列单元格的被跨行单元格，该被跨行单元格对应的行与原始行列都绝对走向终点了。
				 int mergecol=reportCell.getMergecol();
				 int mergecrow=reportCell.getMergerow();
				 ReportCell mergecCell=(ReportCell) reportTable.getReportCells()[mergecrow][mergecol];
				 mergecCell.setColspan(mergecCell.getColspan()-1);
			 }else if(reportCell.getColspan()>1){
//				 跨列单元的处理思路是新生成一个左上角开始的跨列单元格，
				 int newcolspan=reportCell.getColspan()-1;
				 for(int i=0;i<reportCell.getColspan()-1;i++){
					 ReportCell nextColCell=(ReportCell)reportTable.getReportCells()[reportCell.getRowid()][reportCell.getColid()+1+i];
					 if(nextColCell!=null && !nextColCell.isHidden()){
						nextColCell.setColspan(newcolspan);
						nextColCell.setRowspan(reportCell.getRowspan());
						nextColCell.setRealvalue("");
						break;
					 }
				 }
			 }
		 }
		 // Every call hides the cell and drops it from export, even when it has no span.
		 reportCell.setHidden(true);
		 reportCell.setIsexport(false);
	}
	
	
	public static void insertSpanCell(ReportTable reportTable, 
			ReportCell reportCell, String hiddenType,String position){
		if("insertCol".equalsIgnoreCase(hiddenType)){
			 if(reportCell.getColspan()==0&&reportCell.getRowspan()==0){
				 int mergecol=reportCell.getMergecol();
				 int mergecrow=reportCell.getMergerow();
				 // A covered cell widens its start cell only when the start lies in the same row.
				 if(reportCell.getMergerow()==reportCell.getRowid()){
					 ReportCell mergecCell=(ReportCell) reportTable.getReportCells()[mergecrow][mergecol];
					 mergecCell.setColspan(mergecCell.getColspan()+1);
				 }
			 }else if(reportCell.getColspan()>1){
				 if("back".equalsIgnoreCase(position)){
					 reportCell.setColspan(0);
					 ReportCell mergecCell=(ReportCell) reportTable.getReportCells()[reportCell.getRowid()][reportCell.getColid()];
					 mergecCell.setColspan(mergecCell.getColspan()+1);
				 }else{
					 reportCell.setColspan(1);
				 }
			 }
			 int startCol=reportCell.getColid();
			 int curRow=reportCell.getRowid();
			 ReportRow currow=(ReportRow)reportTable.getReportRows().get(curRow);
			 // Adds one to each mergecol in this row that is at or after the cell's column, for
			 // example mergecol 3 becomes 4 when colid is 2. Merge starts have -1 there and are
			 // never shifted.
			 for(int i=startCol;i<currow.getReportCells().size();i++){
				 if(currow.getReportCells().get(i).getMergecol()>=startCol){
					 currow.getReportCells().get(i).setMergecol(currow.getReportCells().get(i).getMergecol()+1);
				 }
			 }
		 }
		else if("insertRow".equalsIgnoreCase(hiddenType)){
			int curCol=reportCell.getColid();
			int startRow=reportCell.getRowid();
			ReportCell[][] reportCells=reportTable.getReportCells();
			// Applies the same shift to mergerow down this column, starting from the cell's row.
			for(int i=startRow;i<reportCells.length;i++){
				if(reportCells[i][curCol].getMergerow()>=startRow){
					reportCells[i][curCol].setMergerow(reportCells[i][curCol].getMergerow()+1);
				}
			}
		}
	}
	
	
	public static String subZeroAndDot(String s){
		// Only text with a dot after the first character is trimmed. For example, "12.500" becomes
		// "12.5", "3.00" becomes "3", and "100" stays unchanged.
		if(s.indexOf(".") > 0){
			s = s.replaceAll("0+?$", "");//去掉多余的0
			s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
		}
		return s;
	}
	

	/**
	 *重设合并的行号，在新插入行的时候，原始被合并信息的行不在的情况下，需要重设为合并行
	 * @param reportTable
	 * @param col
	 * @param oldRowid
	 * @param newRowid
	 */
	public static void resetMergeRow(ReportTable reportTable, int col, int oldRowid, int newRowid){
		// In column col of every row, any cell whose mergerow equals oldRowid is pointed at
		// newRowid.
		for(int i = 0; i < reportTable.getReportRows().size(); i++){
			ReportCell reportCell = reportTable.getReportRows().get(i).getReportCells().get(col);
			if(reportCell.getMergerow() == oldRowid)
				reportCell.setMergerow(newRowid);
		}
		
	}
}
