/*
 * Sets the width of chosen columns in every row of a report table, using string parameters from a
 * map. setWidth pairs 1-based column numbers with their own width strings, while setColWidth gives
 * one width plus a unit to listed columns or to all of them. Both change the row cells in place.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 报表宽度
 */
public class ReportWidth {
    /**
     * 单元格宽度
     * 
     * @param reportTable
     * @param paramMap
     *        setWidth
     */
    public static void setWidth(ReportTable reportTable, HashMap<String, String> paramMap) {
        // col and value are read without a null check, so the contains calls below need both to be
        // present.
        String col = paramMap.get("col");
        String value = paramMap.get("value"); // 宽度
        HashMap<Integer, String> scopeMap = new HashMap<Integer, String>();
        // 多列时col和value均以逗号分隔
        if (col.contains(",") && value.contains(",")) {
            String[] colArr = col.split(",");
            String[] valueArr = value.split(",");
            // Widths pair with columns by position, so col "2,4" with value "80,120" gives
            // scopeMap {1:"80", 3:"120"}. If there are fewer widths than columns, nothing is set.
            if (valueArr.length >= colArr.length) {
                for (int i = 0; i < colArr.length; i++) {
                    if (Tool.isInt(colArr[i])) {
                        if (Integer.parseInt(colArr[i]) - 1 >= 0) {
                            scopeMap.put(Integer.parseInt(colArr[i]) - 1, valueArr[i]);
                        }
                    }
                }
            }
        } else if (Tool.isInt(col)) { // 只有1列
            // Column numbers are 1-based, so "3" becomes index 2, and "0" or a negative number is
            // ignored.
            if (Integer.parseInt(col) - 1 >= 0) {
                scopeMap.put(Integer.parseInt(col) - 1, value);
            }
        }
        for (int i = 0; i < reportTable.getReportRows().size(); i++) {
            ReportRow reportRow = reportTable.getReportRows().get(i);
            ArrayList<ReportCell> reportCells = reportRow.getReportCells();
            for (int j = 0; j < reportCells.size(); j++) {
                // Only indices with a non-empty width in scopeMap are updated, and all other cells
                // keep their width.
                if (!Tool.isNull(scopeMap.get(j))) {
                    reportCells.get(j).setWidth(scopeMap.get(j));
                }
            }
        }
    }

    /**
     * 列编辑
     * 
     * @param reportTable
     * @param paramMap
     *        setColWidth
     */
    public static void setColWidth(ReportTable reportTable, HashMap<String, String> paramMap) {
        String coltype = paramMap.get("coltype");
        String cols = paramMap.get("col");
        String value = paramMap.get("value"); // 宽度
        String type = paramMap.get("type"); // 宽度单位
        ArrayList<Integer> collist = new ArrayList<Integer>();
        // With "all", the column count comes from the first row, which must exist.
        if (null != coltype && coltype.equalsIgnoreCase("all")) {
            for (int i = 0; i < reportTable.getReportRows().get(0).getReportCells().size(); i++) {
                collist.add(i);
            }
        } else if (cols.contains(",")) {
            String[] rowArr = cols.split(",");
            for (int i = 0; i < rowArr.length; i++) {
                if (Tool.isInt(rowArr[i])) {
                    // Negative indices can enter collist here and are filtered out by the bounds
                    // check further down.
                    collist.add(Integer.parseInt(rowArr[i]) - 1);
                }
            }
        } else if (Tool.isInt(cols)) { // 只有1列
            collist.add(Integer.parseInt(cols) - 1);
        }
        for (int i = 0; i < reportTable.getReportRows().size(); i++) {
            for (Integer col : collist) {
                ArrayList<ReportCell> reportCells = reportTable.getReportRows().get(i).getReportCells();
                // Indices past a row's cell count are skipped, so shorter rows are tolerated.
                if (col >= 0 && col < reportCells.size()) {
                    // The value and the unit are joined directly, so "120" with "px" gives
                    // "120px".
                    reportCells.get(col).setWidth(value + type);
                }
            }
        }
    }
}
