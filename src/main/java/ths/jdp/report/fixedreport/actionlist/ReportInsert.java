/*
 * Edits a ReportTable's row list in place. setInsert copies one row through copyRow and inserts
 * the copy at another position. insertIndexRow adds a row-number cell at the front of every row,
 * numbered from the table's paging state. Both hand the changed list back to reConstructArr as
 * their last step.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 添加一行
 * 
 */
public class ReportInsert {

	/**
	 * 插入一行
	 * 
	 * @param reportTable
	 * @param paramMap
	 */
	public static void setInsert(ReportTable reportTable, HashMap<String, String> paramMap) {
		String referRow = paramMap.get("referrow") == null ? null : paramMap.get("referrow").trim();

		String toRow = paramMap.get("torow") == null ? null : paramMap.get("torow").trim();

		// A missing ifvalue counts as "yes", and the copy then carries the source cells' contents;
		// any other value gives new blank cells.
		String ifValue = paramMap.get("ifvalue")==null?"yes":paramMap.get("ifvalue").trim();

		if (null == referRow || referRow.length() <= 0 || null == toRow
				|| toRow.length() <= 0) {
			return;
		}

		int referNum = Integer.valueOf(referRow);

		int toNum = Integer.valueOf(toRow);

		ArrayList<ReportRow> rows = reportTable.getReportRows();

		int rowSize = rows.size();

		// Both numbers are 1-based and must lie in 1..rowSize, so a copy cannot go after the last
		// row; out-of-range input leaves the table unchanged.
		if (referNum <= 0 || referNum > rowSize || toNum <= 0 || toNum > rowSize) {
			return;
		}

		referNum--;
		toNum--;

		ReportRow newRow = copyRow(rows.get(referNum), ifValue);

		// The copy takes index toNum and pushes the row already there down; referrow=3, torow=1
		// puts a copy of the third row first, and the old third row becomes the fourth.
		rows.add(toNum, newRow);

		reportTable.reConstructArr(rows);
	}

	/**
	 * 在首列插入一列行号
	 * 
	 * @param reportTable
	 * @param paramMap
	 *            ：升序/降序（asc/desc）,不写默认为升序（orderby：asc）
	 */
	public static void insertIndexRow(ReportTable reportTable,
			HashMap<String, String> paramMap) {
		String orderby = paramMap.get("orderby");
		int startNo=1;
		if (Tool.isNull(orderby))
			orderby = "asc";
		ArrayList<ReportRow> rows = reportTable.getReportRows();
		Paging page=reportTable.getPage();
		if("asc".equalsIgnoreCase(orderby)){
			 // The counter starts at the number of rows on earlier pages and is raised before each
			 // use, so page 2 with page size 10 begins at 11.
			 startNo = (page.getPageNum()-1)*page.getPageSize();
		}else{
			 // The counter starts one above the highest number to show and is lowered before use:
			 // total 25, page 2, size 10 gives 25-10+1=16, so the first number is 15.
			 startNo = (int)(page.getTotal()-(page.getPageNum()-1)*page.getPageSize())+1;
		}
		for (int i = 0; i < rows.size(); i++) {
			ReportRow reportRow = rows.get(i);
			// Each index cell is cloned from the row's first cell and keeps its style, so every
			// row needs at least one cell.
			ReportCell reportCell = (ReportCell)rows.get(i).getReportCells().get(0).clone();
			if (reportRow.isTitle() || reportRow.isHidden()) {
				if(reportRow.isHidden()){
					reportCell.setRealvalue("");
				}else if(reportRow.isTitle()){
					reportCell.setRealvalue("");
					reportCell.setTitle(true);
					reportCell.setShowsort(false);
				}
			} else {
				if("asc".equalsIgnoreCase(orderby)){
					startNo++;
					reportCell.setRealvalue(String.valueOf(startNo));
				}else{
					// Sum rows are numbered in ascending mode, but in descending mode they stay
					// blank and use no number.
					if(!reportRow.isSum()){
						startNo--;
						reportCell.setRealvalue(String.valueOf(startNo));
					}else{
						reportCell.setRealvalue("");
					}
				}		
			}
			reportCell.setIndexcolumn(true);
			reportCell.setRowspan(1);
			reportCell.setColspan(1);
			reportCell.setHidden(false);
			reportCell.setWidth("45px");
			reportCell.setCellurls(null);
			reportCell.setAlign("center");
			reportCell.setIsexport(true);
			reportRow.addReportCells(0, reportCell);
		}
		reportTable.reConstructArr(rows);
	}

	/**
	 * 复制行
	 * 
	 * @param reportRow
	 * @param ifValue
	 * @return
	 */
	private static ReportRow copyRow(ReportRow reportRow, String ifValue) {
		ReportRow newRow = new ReportRow();

		ArrayList<ReportCell> cells = reportRow.getReportCells();

		for (int i = 0; i < cells.size(); i++) {			
			ReportCell reportCell = new ReportCell();			
			if ("yes".equalsIgnoreCase(ifValue))
				reportCell = (ReportCell) reportRow.getReportCells().get(i).clone();
			newRow.addReportCells(reportCell);
		}

		newRow.setHidden(reportRow.isHidden());

		newRow.setRowcolor(reportRow.getRowcolor());

		newRow.setRowid(reportRow.getRowid());

		newRow.setSum(reportRow.isSum());

		newRow.setTitle(reportRow.isTitle());

		return newRow;
	}
}
