/*
 * Maps one chart type name to column and another to an empty string, and returns any other name,
 * null included, unchanged.
 */
package ths.jdp.report.fixedreport.actionlist;

public class ReportChartTypeConvert {
    public static String convertChartType(String charttype) {
        if ("MSColumn2DChart".equals(charttype)) {
            return "column";
        } else if ("MSLine2DChart".equals(charttype)) {
            return "";
        } else {
            return charttype;
        }
    }
}
