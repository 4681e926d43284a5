/*
 * Describes one custom legend for a chart: its name, container width, font size, icon type and a
 * list of row maps. Instances are collected in the customLegends list of ReportEChart, and the
 * class only stores values.
 */
package ths.jdp.report.fixedreport.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * echart图例
 */
public class ReportEChartLegend {

    private String legendName; // 图例名
    /**
     * Width and font size are boxed Integers, so they stay null until set, and callers must handle
     * null before unboxing.
     */
    private Integer legendWidth; // 图例容器宽度
    private Integer legendFontSize;
    private String iconType;
    /**
     * Package-private and starts empty; each row is a string-keyed map whose keys are not fixed by
     * this class.
     */
    List<Map<String, Object>> legendRows = new ArrayList<>();

    public String getLegendName() {
        return legendName;
    }

    public void setLegendName(String legendName) {
        this.legendName = legendName;
    }

    public Integer getLegendWidth() {
        return legendWidth;
    }

    public void setLegendWidth(Integer legendWidth) {
        this.legendWidth = legendWidth;
    }

    public Integer getLegendFontSize() {
        return legendFontSize;
    }

    public void setLegendFontSize(Integer legendFontSize) {
        this.legendFontSize = legendFontSize;
    }

    public List<Map<String, Object>> getLegendRows() {
        return legendRows;
    }

    /**
     * Stores the given list reference as is, so the caller and this legend share the same list.
     */
    public void setLegendRows(List<Map<String, Object>> legendRows) {
        this.legendRows = legendRows;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }
}
