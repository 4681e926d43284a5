/*
 * Holds the settings for one chart in a report: its chart type, id, data string, size, line-break
 * flag, a URL map, custom legends and a background. The class only stores values through getters
 * and setters and does no checking or rendering itself. The constants give the chart type names
 * the fields can be compared against.
 */
package ths.jdp.report.fixedreport.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: echart图表
 */
public class ReportEChart {
    /**
     * Chart type names, each equal to its own identifier. Comparisons against chartType are exact
     * string matches, so the spelling and case here are the contract.
     */
    public static final String Line2DChart = "Line2DChart";
    public static final String Column2DChart = "Column2DChart";
    public static final String Column3DChart = "Column3DChart";
    public static final String Pie2DChart = "Pie2DChart";
    public static final String Bar2DChart = "Bar2DChart";
    public static final String MSLine2DChart = "MSLine2DChart";
    public static final String MSColumn2DChart = "MSColumn2DChart";
    public static final String MSColumn3DChart = "MSColumn3DChart";
    public static final String MSColumnLine3DChart = "MSColumnLine3DChart";
    public static final String MSCombiDY2DChart = "MSCombiDY2DChart";
    public static final String StackedColumn2DChart = "StackedColumn2DChart";
    public static final String AngularGauge = "AngularGauge";
    public static final String Scatter2DChart = "Scatter2DChart";
    public static final String MSCombi2DChart = "MSCombi2DChart";

    private String chartType;// 图象类型
    private String chartId; // 图表id
    /**
     * Kept as an opaque string; the field name says XML, but nothing here parses or validates the
     * content.
     */
    private String chartXml; // 图表数据

    /**
     * Defaults to false, so the chart does not force a new line unless a caller sets it.
     */
    private boolean newline = false;

    /**
     * Width and height are CSS-style strings with units, defaulting to "97%" and "200px"; they are
     * stored as given, so a caller must include the unit.
     */
    private String width = "97%";
    private String height = "200px";

    @SuppressWarnings("rawtypes")
    private Map urlMap = new HashMap();

    /**
     * Starts as an empty list, so callers can add legends through the getter without first calling
     * the setter.
     */
    private List<ReportEChartLegend> customLegends = new ArrayList<>(); // echart图例
    private String echartBackground;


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

    @SuppressWarnings("rawtypes")
    public Map getUrlMap() {
        return urlMap;
    }

    /**
     * Replaces the map reference instead of copying it, so later changes to the passed map show
     * through this chart.
     */
    @SuppressWarnings("rawtypes")
    public void setUrlMap(Map urlMap) {
        this.urlMap = urlMap;
    }

    public List<ReportEChartLegend> getCustomLegends() {
        return customLegends;
    }

    public void setCustomLegends(List<ReportEChartLegend> customLegends) {
        this.customLegends = customLegends;
    }

    public String getEchartBackground() {
        return echartBackground;
    }

    public void setEchartBackground(String echartBackground) {
        this.echartBackground = echartBackground;
    }
}
