/*
 * Sets which report columns are exported, from the 1-based lists hiddencol and exportcol in the
 * parameter map. Hidden columns get isexport false in every row, then export columns get true, so
 * a column named in both lists ends up exported. Columns in neither list keep their current flag.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportExport {

    public static void setExport(ReportTable reportTable,
                                 HashMap<String, String> paramMap) {
        String hiddencolstr = paramMap.get("hiddencol");
        String exportcolstr = paramMap.get("exportcol");
        // 隐藏字符串和导出列同时为空则返回
        if ((null == hiddencolstr) && (null == exportcolstr)) {
            // Only a missing key stops here; an empty string goes on to the parsing below.
            return;
        }

        String value = "true";
        
        // 隐藏列组
        String[] hiddencols = hiddencolstr == null ? null : hiddencolstr.split(",");
        // 导出列组
        String[] exportcols = exportcolstr == null ? null : exportcolstr.split(",");
        
        // 隐藏列Map
        HashMap<Integer, String> hiddenMap = new HashMap<Integer, String>();
        // 导出列Map
        HashMap<Integer, String> exportMap = new HashMap<Integer, String>();

        // 设置隐藏列
        if (null != hiddencols && hiddencols.length > 0) {
            for (int i = 0; i < hiddencols.length; i++) {
                if (Tool.isInt(hiddencols[i])) {
                    // Entries that are below 1 or are not integers are skipped; e.g. "2,5" marks
                    // indexes 1 and 4.
                    if (Integer.parseInt(hiddencols[i]) - 1 >= 0) {
                        hiddenMap.put(Integer.parseInt(hiddencols[i]) - 1, value);
                    }
                }
            }
        }

        // 设置导出列
        if (null != exportcols && exportcols.length > 0) {
            for (int i = 0; i < exportcols.length; i++) {
                if (Tool.isInt(exportcols[i])) {
                    if (Integer.parseInt(exportcols[i]) - 1 >= 0) {
                        exportMap.put(Integer.parseInt(exportcols[i]) - 1, value);
                    }
                }
            }
        }

        // 设置指定列的IsExport属性
        for (int i = 0; i < reportTable.getReportRows().size(); i++) {
            ReportRow reportRow = reportTable.getReportRows().get(i);
            ArrayList<ReportCell> reportCells = reportRow.getReportCells();
            for (int j = 0; j < reportCells.size(); j++) {
                // Rows of different lengths are handled, since only the indexes present in each
                // row are tested.
                if (!Tool.isNull(hiddenMap.get(j))) {
                    reportCells.get(j).setIsexport(false);
                }      
                if(!Tool.isNull(exportMap.get(j))) {
                    reportCells.get(j).setIsexport(true);
                }
            }
        }
    }
}
