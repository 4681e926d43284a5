/*
 * Stores the settings for one chart: its type, id, data string, width, height and line-break flag.
 * It keeps the same type-name constants and defaults as ReportEChart, but has no URL map, legends
 * or background. It only stores values through getters and setters.
 */
package ths.jdp.report.fixedreport.bean;

public class ReportHighChart {
    /**
     * Type names that match ReportEChart's constants character for character, so the same
     * chartType string is valid for both classes.
     */
    public static final String Line2DChart="Line2DChart";
    public static final String Column2DChart="Column2DChart";
    public static final String Column3DChart="Column3DChart";
    public static final String Pie2DChart="Pie2DChart";
    public static final String Bar2DChart="Bar2DChart";
    public static final String MSLine2DChart="MSLine2DChart";
    public static final String MSColumn2DChart="MSColumn2DChart";
    public static final String MSColumn3DChart="MSColumn3DChart";
    public static final String MSColumnLine3DChart="MSColumnLine3DChart";
    public static final String MSCombiDY2DChart="MSCombiDY2DChart";
    public static final String StackedColumn2DChart="StackedColumn2DChart";
    public static final String AngularGauge="AngularGauge";
    public static final String Scatter2DChart = "Scatter2DChart";
    public static final String MSCombi2DChart = "MSCombi2DChart";

    private String chartType;//图象类型
    private String chartId; //图表id
    /**
     * Kept as an opaque string with no parsing or validation here.
     */
    private String chartXml; //图表数据

    private boolean newline=false;

    /**
     * Defaults are "97%" and "200px"; the values are CSS-style strings and must carry their own
     * units.
     */
    private String width="97%";
    private String height="200px";

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public String getChartId() {
        return chartId;
    }

    public void setChartId(String chartId) {
        this.chartId = chartId;
    }

    public String getChartXml() {
        return chartXml;
    }

    public void setChartXml(String chartXml) {
        this.chartXml = chartXml;
    }

    public boolean isNewline() {
        return newline;
    }

    public void setNewline(boolean newline) {
        this.newline = newline;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
