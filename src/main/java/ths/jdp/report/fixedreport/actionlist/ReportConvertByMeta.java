/*
 * Rewrites the shown values of chosen report columns in place, either as degree-minute-second text
 * or as dates built from millisecond values. Both public methods read the same parameters: a
 * 1-based column list in col, plus optional 1-based fromrow and torow. They turn the columns into
 * a set of 0-based indices, walk the row range of the table's cell array and replace each matching
 * cell's show value, leaving real values as they are. convertDetree hands each value to
 * convertDetreeToString, while convertDateFromMillisecond passes each value and the type format to
 * Tool.getDateFromMillisecond.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.HashMap;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportTable;

//数据元数据操作类
public class ReportConvertByMeta {

    /**
     * 将指定的列（度分秒）转换为（xx° xx′ xx″）
     * @param reportTable
     * @param paramMap 参数
     */
    public static void convertDetree(ReportTable reportTable, HashMap<String, String> paramMap) {
        String col = paramMap.get("col");
        String fromrow = paramMap.get("fromrow");//开始行
        // fromrow is 1-based; an absent or non-integer value leaves the start at index 0.
        int fromrow_int = 0;
        if (!Tool.isNull(fromrow) && Tool.isInt(fromrow)) {
            fromrow_int = Integer.parseInt(fromrow) - 1;
        }
        String torow = paramMap.get("torow");//截至行
        int torow_int = 0;
        if (!Tool.isNull(torow) && Tool.isInt(torow)) {
            torow_int = Integer.parseInt(torow) - 1;
        }
        ReportCell[][] reportCells = reportTable.getReportCells();
        // torow minus one is used as an exclusive end, so fromrow=2 and torow=5 visit indices 1 to
        // 3. A torow of 1, an absent or non-numeric torow, or one past the row count falls back to
        // the whole table.
        if (torow_int == 0 || torow_int > reportCells.length) {
            torow_int = reportCells.length;
        }
        // Only the presence of a key in scopeMap matters; the stored string is just a non-null
        // marker for the isNull check below.
        String value = "度分秒";
        HashMap<Integer, String> scopeMap = new HashMap<Integer, String>();
        // col takes a comma list such as "2,4", giving indices 1 and 3; non-integer or
        // non-positive entries are dropped without notice.
        if (col.contains(",")) {
            String[] colArr = col.split(",");
            for (int i = 0; i < colArr.length; i++) {
                if (Tool.isInt(colArr[i]) && (Integer.parseInt(colArr[i]) - 1 >= 0)) {
                    scopeMap.put(Integer.parseInt(colArr[i]) - 1, value);
                }
            }
        } else {
            if (Tool.isInt(col) && (Integer.parseInt(col) - 1 >= 0)) {
                scopeMap.put(Integer.parseInt(col) - 1, value);
            }
        }
        for (int i = fromrow_int; i < torow_int; i++) {
            ReportCell[] reportRow = reportCells[i];
            // Every cell of the row is checked against the index set, so a listed column beyond a
            // short row's length is simply never reached.
            for (int j = 0; j < reportRow.length; j++) {
                if (!Tool.isNull(scopeMap.get(Integer.valueOf(j)))) {
                    reportRow[j].setShowvalue(convertDetreeToString(reportRow[j].getShowvalue())); //设置显示值
                }
            }
        }
    }

    /**
     * 将指定的列（毫秒）按type指定的格式转换为日期
     * @param reportTable
     * @param paramMap 参数
     */
    public static void convertDateFromMillisecond(ReportTable reportTable, HashMap<String, String> paramMap) {
        String col = paramMap.get("col");
        String fromrow = paramMap.get("fromrow");//开始行
        String type = paramMap.get("type");
        int fromrow_int = 0;
        if (!Tool.isNull(fromrow) && Tool.isInt(fromrow)) {
            fromrow_int = Integer.parseInt(fromrow) - 1;
        }
        String torow = paramMap.get("torow");//截至行
        int torow_int = 0;
        if (!Tool.isNull(torow) && Tool.isInt(torow)) {
            torow_int = Integer.parseInt(torow) - 1;
        }
        ReportCell[][] reportCells = reportTable.getReportCells();
        if (torow_int == 0 || torow_int > reportCells.length) {
            torow_int = reportCells.length;
        }
        // As in convertDetree, only the keys of this map matter, not the stored text.
        String value = "度分秒";
        HashMap<Integer, String> scopeMap = new HashMap<Integer, String>();
        if (col.contains(",")) {
            String[] colArr = col.split(",");
            for (int i = 0; i < colArr.length; i++) {
                if (Tool.isInt(colArr[i]) && (Integer.parseInt(colArr[i]) - 1 >= 0)) {
                    scopeMap.put(Integer.parseInt(colArr[i]) - 1, value);
                }
            }
        } else {
            if (Tool.isInt(col) && (Integer.parseInt(col) - 1 >= 0)) {
                scopeMap.put(Integer.parseInt(col) - 1, value);
            }
        }
        for (int i = fromrow_int; i < torow_int; i++) {
            ReportCell[] reportRow = reportCells[i];
            for (int j = 0; j < reportRow.length; j++) {
                if (!Tool.isNull(scopeMap.get(Integer.valueOf(j)))) {
                    // type is passed through unchanged as the date format; an absent type reaches
                    // Tool.getDateFromMillisecond as null.
                    reportRow[j].setShowvalue(Tool.getDateFromMillisecond(reportRow[j].getShowvalue(), type)); //设置显示值
                }
            }
        }
    }

    /**
     * 将经纬度转换为度分秒
     * @param longitude_str
     * @return
     */
    private static String convertDetreeToString(String longitude_str) {
        // Empty input yields an empty string rather than null.
        if (Tool.isNull(longitude_str)) {
            return ""; //如果为空直接返回不作转换
        }
        double longitude = 0.0;
        String rtn_str = "";
        String[] result = new String[3];
        if (longitude_str != null && Tool.isDouble(longitude_str)) {
            longitude = Double.parseDouble(longitude_str);
            // The sign is split off and the parts are computed on the absolute value, so -12.25
            // gives degree 12, minutes 0.25*60=15, seconds 0 and the text -12°15′0″.
            String sign = longitude < 0 ? "-" : "";
            longitude = Math.abs(longitude);
            int degree = (int) longitude;
            longitude = (longitude - degree) * 60;

            int minite = (int) longitude;
            longitude = (longitude - minite) * 60;

            int second = (int) longitude;
            // Seconds are truncated, except that a leftover fraction above 0.99 rounds up. That
            // can reach 60, which is then carried into minutes and, in turn, into degrees.
            second = ((longitude - second) > 0.99 ? ++second : second);//不满一秒的按一秒
            if (second >= 60) {
                second -= 60;
                minite++;
            }
            if (minite >= 60) {
                minite -= 60;
                degree++;
            }
            rtn_str += sign + String.valueOf(degree) + "°";
            rtn_str += String.valueOf(minite) + "′";
            rtn_str += String.valueOf(second) + "″";
            return rtn_str;
        } else {
            // Text that Tool.isDouble rejects is returned unchanged.
            return longitude_str; //如果不是数字不作度分秒转换
        }
    }
}
