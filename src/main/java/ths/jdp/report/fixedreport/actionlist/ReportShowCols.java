/*
 * Lets a user pick which report columns are shown, and keeps the choice per report and session.
 * setShowCols builds the list of selectable columns from the "canShowCols" parameter and stores it
 * in the cache under xmlName_sessionId. runShowCols reads that same cache entry and hides every
 * column flagged as hidden. runShowCols therefore has an effect only after a list has been cached
 * for the current report and session.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ths.jdp.core.web.RequestHelper;
import ths.jdp.report.cache.EhcacheManager;
import ths.jdp.report.common.util.ReportTool;
import ths.jdp.report.fixedreport.bean.ReportCanSelectColumn;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportShowCols {
	public static final String CACHE_REPORTSHOWCOLS_STR = "reportShowColsCache";

	public static void setShowCols(ReportTable reportTable, HashMap<String,String> paramMap)throws Exception{
		String colStr = paramMap.get("canShowCols");
		if (colStr != null) {
			List<ReportCanSelectColumn> reportCanSelectColumns = new ArrayList<ReportCanSelectColumn>();
			// The cache key joins the report's XML name and the session id, so each session keeps
			// its own column state for each report.
			List<ReportCanSelectColumn> cacheReportCanSelectColumns = (List<ReportCanSelectColumn>) EhcacheManager.getElementValueFromCache(CACHE_REPORTSHOWCOLS_STR, reportTable.getXmlName()+ "_" + RequestHelper.getSession().getId());
			Map<String,ReportCanSelectColumn> cacheMap = new HashMap<String,ReportCanSelectColumn>();
			if(cacheReportCanSelectColumns != null){
				for(ReportCanSelectColumn reportCanSelectColumn:cacheReportCanSelectColumns){
					cacheMap.put(reportCanSelectColumn.getIndex(), reportCanSelectColumn);
				}
			}
			for (String col : colStr.split(",")) {
				int colIndex = Integer.parseInt(col) - 1;
				// A column already in the cache reuses its cached object, which keeps its hidden
				// flag. Only new columns start out visible.
				if(cacheMap.containsKey(colIndex+"")){
					reportCanSelectColumns.add(cacheMap.get(colIndex+""));
				}else{
					ReportCanSelectColumn reportCanSelectColumn = new ReportCanSelectColumn();
					reportCanSelectColumn.setIndex(colIndex + "");
					reportCanSelectColumn.setHidden(false);
					// The description joins the text of every title row at this column with "/".
					// For example, header rows "Sales" and "Q1" give "Sales/Q1".
					for (ReportRow row : reportTable.getReportRows()) {
						if (row.isTitle()) {
							String realValue = row.getReportCells().get(colIndex).getRealvalue();
							int mergerow =row.getReportCells().get(colIndex).getMergerow();
							int mergecol =row.getReportCells().get(colIndex).getMergecol();
							// A merged cell carries the row and column of its merge origin, and
							// the text is read from there. A value of -1 in either position means
							// the cell is not merged.
							if(row.getReportCells().get(colIndex).getMergecol()!=-1&&row.getReportCells().get(colIndex).getMergerow()!=-1){
								realValue=reportTable.getReportCells()[mergerow][mergecol].getRealvalue();
							}
							if (reportCanSelectColumn.getColDescr() != null) {
								reportCanSelectColumn.setColDescr(reportCanSelectColumn
										.getColDescr()
										+ "/" + realValue);
							} else {
								reportCanSelectColumn.setColDescr(realValue);
							}
						}
					}
					reportCanSelectColumns.add(reportCanSelectColumn);
				}
			}
			reportTable.setReportCanSelectColumns(reportCanSelectColumns);

			// The list is written back even when nothing changed, so the cache always matches the
			// columns currently offered.
			EhcacheManager.putElementToCache(CACHE_REPORTSHOWCOLS_STR,
					reportTable.getXmlName() + "_"
							+ RequestHelper.getSession().getId(),
							reportCanSelectColumns);
		}
	}
	public static void runShowCols(ReportTable reportTable)throws Exception{
		List<ReportCanSelectColumn> reportCanSelectColumns = (List<ReportCanSelectColumn>) EhcacheManager
		.getElementValueFromCache(
				ReportShowCols.CACHE_REPORTSHOWCOLS_STR,
				reportTable.getXmlName() + "_"
						+ RequestHelper.getSession().getId());
		if (reportCanSelectColumns != null && reportCanSelectColumns.size() > 0) {
			for (ReportCanSelectColumn reportCanSelectColumn : reportCanSelectColumns) {
				if (reportCanSelectColumn.isHidden()) {
					for (int i = 0; i < reportTable.getReportRows().size(); i++) {
						ReportRow reportRow = reportTable.getReportRows().get(i);						
						ArrayList<ReportCell> reportCells = reportRow.getReportCells();
						// Rows with too few cells for this index are skipped. The others hide this
						// column's cell through ReportTool.hiddenSpanCell.
						if (reportCells != null && reportCells.size() > Integer.parseInt(reportCanSelectColumn.getIndex())) {
							ReportTool.hiddenSpanCell(reportTable,
									reportCells.get(Integer
													.parseInt(reportCanSelectColumn
															.getIndex())),
									"hiddenCol");
						}
					}
				}
			}

		}
	}
}
