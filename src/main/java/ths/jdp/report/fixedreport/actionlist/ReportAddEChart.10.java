package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportRow;

/**
 * Builds fragments of ECharts option text: mark points and lines, item styles, axis labels, toolbox,
 * data zoom, pie radii, geo maps, visual maps and their pieces.
 */
public class ReportAddEChart {

    /** 设置标记点和标记线 */
    private static void setMakelineAndMakepoint(StringBuffer chart, JSONObject yjsonObj, int xAxisSize) {
        // A missing key reads back as the text "null" through String.valueOf.
        String series_point_max = String.valueOf(yjsonObj.get("series_point_max")); // 标记点系列-最大值
        String series_point_min = String.valueOf(yjsonObj.get("series_point_min")); // 标记点系列-最小值
        String series_line_max = String.valueOf(yjsonObj.get("series_line_max")); // 标记线系列-最大值
        String series_line_min = String.valueOf(yjsonObj.get("series_line_min")); // 标记线系列-最小值
        String series_line_avg = String.valueOf(yjsonObj.get("series_line_avg")); // 标记线系列-平均值
        String series_line_custom = String.valueOf(yjsonObj.get("series_line_custom")); // 标记线系列-自定义名
        String series_line_custom_value = String.valueOf(yjsonObj.get("series_line_custom_value")); // 标记线系列-自定义值

        chart.append(",markPoint:{\r\n");
        chart.append("data:[");
        if (!Tool.isNull(series_point_max) && "true".equals(series_point_max)) {
            chart.append("{type:'max',name:'最大值'},");
        }
        if (!Tool.isNull(series_point_min) && "true".equals(series_point_min)) {
            // The min point carries no trailing comma. Only a lone max point leaves one, and that
            // comma is removed below.
            chart.append("{type:'min',name:'最小值'}");
        }
        // Drops the comma after the last appended item. With nothing appended, the buffer ends in
        // "[" and is left alone.
        if (chart.toString().endsWith(",")) {
            chart.deleteCharAt(chart.length() - 1);
        }
        chart.append("]\r\n}");

        chart.append(",markLine:{\r\n");
        chart.append("data:[");
        if (!Tool.isNull(series_line_max) && "true".equals(series_line_max)) {
            chart.append("{type:'max',name:'最大值'},");
        }
        if (!Tool.isNull(series_line_min) && "true".equals(series_line_min)) {
            chart.append("{type:'min',name:'最小值'},");
        }
        if (!Tool.isNull(series_line_avg) && "true".equals(series_line_avg)) {
            chart.append("{type:'average',name:'平均值'},");
        }
        // The custom value is used both as value and as yAxis, placing the line at that height and
        // labelling it with the same number.
        if (!Tool.isNull(series_line_custom) && !Tool.isNull(series_line_custom_value)) {
            chart.append("{name:'" + escapeJs(series_line_custom) + "',value:" + jsLiteral(series_line_custom_value) + ",yAxis:" + jsLiteral(series_line_custom_value) + "}");
        }
        // Every mark line entry except the custom one ends in a comma. This strips the last comma
        // so the array stays valid.
        if (chart.toString().endsWith(",")) {
            chart.deleteCharAt(chart.length() - 1);
        }
        chart.append("]\r\n}");
    }

    
    /**
     * 系列样式设置
     */
    private static void setItemStyle(StringBuffer chart, JSONObject yjsonObj, String charttype) {
        String series_width = String.valueOf(yjsonObj.get("series_width")); // 系列宽度
        String series_showvalue = String.valueOf(yjsonObj.get("series_showvalue")); // 系列-显示值
        String series_percent = String.valueOf(yjsonObj.get("series_percent")); // 系列-百分比
        String series_color = String.valueOf(yjsonObj.get("series_color")); // 系列-颜色
        String series_hollowing = String.valueOf(yjsonObj.get("series_hollowing")); // 系列-空心
        // 系列宽度
        if (("bar".equals(charttype) || "stack".equals(charttype) || "hbar".equals(charttype) || "mbar".equals(charttype) || "stackedBar".equals(charttype)) && !Tool.isNull(series_width)) {
            chart.append("\r\n,barWidth:" + jsLiteral(series_width));
        }
        chart.append("\r\n,itemStyle:{\r\n");
        chart.append("normal:{");
        // 面积类型独有属性
        if ("area".equals(charttype)) {
            chart.append("areaStyle: {type: 'default'},");
        }        
        // 颜色
        if (!Tool.isNull(series_color) && !"true".equals(series_hollowing)) {
            chart.append("color:'" + escapeJs(series_color) + "',");
        } else if (!Tool.isNull(series_color) && "true".equals(series_hollowing)) {
            // 设置柱子空心
            chart.append("color:'#fff'").append(",barBorderColor:'" + escapeJs(series_color) + "'").append(",barBorderWidth:6,barBorderRadius:0,");
        }
        // 系列宽度折线才有
        if (!Tool.isNull(series_width)) {
            // Written for every chart type whenever a width is set. Bar types also receive
            // barWidth above.
            chart.append("lineStyle:{width:" + jsLiteral(series_width) + "}" + ",");
        }
        if (!Tool.isNull(series_showvalue) && "true".equals(series_showvalue)) {
            chart.append("label:{show:" + series_showvalue);
            // 百分比
            if (!Tool.isNull(series_percent) && "true".equals(series_percent)) {
                chart.append(",formatter:'{c} %'");
            }
            chart.append("}");
        }
        // Strips the comma left by the last style key when no label follows.
        if (chart.toString().endsWith(",")) {
            chart.deleteCharAt(chart.length() - 1);
        }
        chart.append("}\r\n}\r\n");
    }

    /** X轴样式，默认显示坐标轴刻度线、坐标轴分段间隔 */
    private static void setxAxisLabel(StringBuffer chart, JSONObject jsonOtherOption, String charttype) {
        String xAxis_rotate = String.valueOf(jsonOtherOption.get("xAxis_rotate")); // X轴-刻度轴旋转
        String xAxis_interval = String.valueOf(jsonOtherOption.get("xAxis_interval")); // X轴-间隔个数
        String xAxis_splitline = String.valueOf(jsonOtherOption.get("xAxis_splitline")); // X轴-坐标网格线
        String xAxis_position = String.valueOf(jsonOtherOption.get("xAxis_position")); // X轴-top轴
        String xAxis_label = String.valueOf(jsonOtherOption.get("xAxis_label")); // X轴-坐标轴刻度标签
        String xAxis_axisline = String.valueOf(jsonOtherOption.get("xAxis_axisline")); // X轴-坐标轴刻度线
        if (!Tool.isNull(xAxis_splitline)) {
            chart.append(",splitLine: {show: " + jsLiteral(xAxis_splitline) + "}");
        }
        // 坐标轴轴线
        String showXAxis = "true";
        // The axis line is shown unless a value is configured.
        if (!Tool.isNull(xAxis_axisline)) {
            showXAxis = jsLiteral(xAxis_axisline);
        }
        chart.append(",axisLine: {show: " + showXAxis);
        if ("doublebarx".equals(charttype)) {
            // Keeps the x axis line from being drawn at the zero of the value axis.
            chart.append(",onZero:false");
        }
        chart.append("}");
        // 顶部轴
        if ("top".equals(xAxis_position)) {
            chart.append(",position:'" + xAxis_position + "'");
        }
        chart.append(",axisLabel:{");
        if (!Tool.isNull(xAxis_label)) {
            chart.append("show:" + jsLiteral(xAxis_label) + ",");
        }
        if (!Tool.isNull(xAxis_rotate)) {
            chart.append("rotate:" + jsLiteral(xAxis_rotate) + ",");
        }
        // With no interval configured, ECharts chooses the label spacing ('auto').
        if (!Tool.isNull(xAxis_interval)) {
            chart.append("interval:" + jsLiteral(xAxis_interval));
        } else {
            chart.append("interval:'auto'");
        }
        chart.append("}\r\n");
    }

    /** Y轴样式 */
    private static void setyAxisLabel(StringBuffer chart, JSONObject jsonOtherOption, String charttype, JSONObject yjsonObj) {
        String yAxis_max = String.valueOf(jsonOtherOption.get("yAxis_max")); // Y轴-最大值
        String yAxis_min = String.valueOf(jsonOtherOption.get("yAxis_min")); // Y轴-最小值
        String yAxis_splitNumber = String.valueOf(jsonOtherOption.get("yAxis_splitNumber")); // Y轴-分割段数
        String yAxis_splitline = String.valueOf(jsonOtherOption.get("yAxis_splitline")); // Y轴-坐标网格线
        String yAxis_axisline = String.valueOf(jsonOtherOption.get("yAxis_axisline")); // Y轴-坐标轴刻度线
        if (!Tool.isNull(yAxis_splitline)) {
            chart.append(",splitLine: {show: " + jsLiteral(yAxis_splitline) + "}");
        }
        if (!Tool.isNull(yAxis_axisline)) {
            chart.append(",axisLine: {show: " + jsLiteral(yAxis_axisline) + "}");
        }
        // 最大最小分割段数
        if (!Tool.isNull(yAxis_max)) {
            chart.append(",max:" + jsLiteral(yAxis_max));
        }
        if (!Tool.isNull(yAxis_min)) {
            chart.append(",min:" + jsLiteral(yAxis_min));
        }
        if (!Tool.isNull(yAxis_splitNumber)) {
            chart.append(",splitNumber:" + jsLiteral(yAxis_splitNumber));
        }
        // 百分比符号
        if (yjsonObj != null && !"hbar".equals(charttype) && !"mbar".equals(charttype)) {
            String series_percent = String.valueOf(yjsonObj.get("series_percent")); // 系列-百分比
            if (!Tool.isNull(series_percent) && "true".equals(series_percent)) {
                chart.append(",axisLabel: {formatter:'{value} %'}");
            }
        }
    }

    /** 设置工具箱 */
    private static void setToolbox(StringBuffer chart, JSONObject jsonOtherOption, String isshow) {
        // json-lib's getJSONObject and getString throw if "toolbox" or its keys are missing.
        JSONObject toolboxJson = jsonOtherOption.getJSONObject("toolbox");
        String toolbox_show = jsLiteral(toolboxJson.getString("show"));
        String toolbox_orient = toolboxJson.getString("orient");
        String toolbox_positionV = toolboxJson.getString("y");
        String toolbox_positionH = toolboxJson.getString("x");
        // 是否显示工具箱
        if ("true".equals(isshow)) {
            // A true isshow overrides the configured flag.
            toolbox_show = "'true'";
        }
        // The toolbox object is written without its closing brace, so further keys can follow
        // before it is closed.
        chart.append(",toolbox: {show:" + toolbox_show);
        chart.append(",orient:'" + escapeJs(toolbox_orient) + "'");
        chart.append(",x:'" + escapeJs(toolbox_positionH) + "'");
        chart.append(",y:'" + escapeJs(toolbox_positionV) + "'");
    }

    /** 缩放数据区域 */
    private static void setDataZoom(StringBuffer chart, JSONArray jsonArray) {
        if (jsonArray.size() > 0) {
            chart.append(",dataZoom:[");
            for (int i = 0; i < jsonArray.size(); i++) {
                chart.append("{");
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Set entrySet = jsonObject.entrySet();
                int index = 0;

                for (Object entryObj : entrySet) {
                    @SuppressWarnings("unchecked")
                    Map.Entry<String, Object> entry = (Map.Entry<String, Object>) entryObj;
                    String keyStr = entry.getKey();
                    String valueStr = null;
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        valueStr = (String)value;
                    } else {
                        valueStr = value.toString();
                    }
                    // 对部分结构多样的json处理，其他处理 对外层添加''
                    if (valueStr.startsWith("[") && valueStr.endsWith("]")) {
                        chart.append("'" + escapeJs(keyStr) + "':" + jsArray(valueStr));
                    } else if ("xAxisIndex".equals(keyStr) || "yAxisIndex".equals(keyStr)) {
                        chart.append("'" + escapeJs(keyStr) + "':[" + jsLiteral(valueStr) + "]");
                    } else {
                        chart.append("'" + escapeJs(keyStr) + "':'" + escapeJs(valueStr) + "'");
                    }                  
                    // The entry count decides where commas go, so no trailing comma has to be
                    // removed.
                    if (index < entrySet.size() - 1) {
                        chart.append(",");
                    }
                    index++;
                }
                chart.append("}");
                if (i < jsonArray.size() - 1) {
                    chart.append(",");
                }
            }
            chart.append("]");
        }
    }
    
    /**
     * 获取饼图单元格的显示半径集合
     */
    private static List<String> getPieRadius(String[] xcordunit_cols, String chartlarge) {
        chartlarge = chartlarge.replace("%", "");
        List<String> radiusList = new ArrayList<String>();
        // Integer.valueOf throws NumberFormatException on a fractional size such as "80.5%".
        int large = Integer.valueOf(chartlarge);
        int space = 10; // 圆之间的间隔(百分比)
        int radius = 15; // 每个圆环的宽度(百分比)
        for (int i = 0; i < xcordunit_cols.length; i++) {
            String minRadius = null;           
            // 针对最内圆放置x轴内容，特殊处理内半径为0
            if (i == xcordunit_cols.length - 1 && xcordunit_cols.length > 1) {               
                minRadius = "0";               
            } else {
                // Each ring is 15 points wide with a 10-point gap. With "80%" and three columns,
                // the rings are [65%,80%], [40%,55%] and [0,30%], because the innermost ring is
                // filled to the centre. A single column yields only [65%,80%].
                minRadius = (large - radius * (i + 1) - space * i) + "%";
            }
            String maxRadius = (large - radius * i - space * i) + "%";
            radiusList.add("['" + minRadius + "','" + maxRadius + "']");         
        }
        // 颠倒一下radius，保证大圆在下
        Collections.reverse(radiusList);
        return radiusList;
    }
    
    /**
     * 堆叠柱状图系列值求和显示
     * @param chart 系列语句
     * @param yjsonObj Y轴系列参数
     * @param charttype 图表类型
     * @param rowlist 表格数据集
     */
    private static void addSumSeries(StringBuffer chart, JSONObject yjsonObj, String charttype, List<ReportRow> rowlist) {
        // 系列求和，取系列-系列颜色
        String series_sum = String.valueOf(yjsonObj.get("series_sum"));         
        String series_color = String.valueOf(yjsonObj.get("series_color"));
        // Because a default colour is set here, the text-colour check below always passes.
        if (Tool.isNull(series_color)) {
            series_color = "#FF6347";
        }
        if ("stack".equals(charttype) && "true".equals(series_sum)) {
            // Adds an extra bar series to the '堆叠' stack whose data are all zeros. It adds no
            // height, and its top label carries the sum. The formatter is emitted as JavaScript
            // source, so sumSeriesFormatter and option must exist in the page.
            chart.append(",{name:'series_sum',stack:'堆叠',type:'bar'");
            // 样式
            chart.append(",itemStyle:{");
            chart.append("normal:{");
            chart.append("label:{show:true,position:'top',borderColor:'" + escapeJs(series_color) + "',backgroundColor:'" + escapeJs(series_color) + "',borderWidth:1,borderRadius:20,padding:[4,5,5,4],formatter:function (params) {return sumSeriesFormatter(params,option)}");
            // 文字颜色
            if (!Tool.isNull(series_color)) {
                chart.append(",textStyle:{color:'#ffff'}");
            }
            chart.append("}");
            chart.append("}");
            chart.append("}");
            // 数据
            chart.append(",data:[");
            for (int i = 0; i < rowlist.size(); i++) {
                ReportRow row = rowlist.get(i);
                 // Title, hidden and sum rows are skipped, so there is one zero per visible data
                 // row.
                 if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
                     chart.append("0,");
                 }
            }
            chart.deleteCharAt(chart.length() - 1);
            chart.append("]");
            chart.append("}");
        }
    }
    
    /**
     * 地图
     * basemapregionvalue 地图区域 value,name
     * basecolor 地图底色
     * baseopacity 地图透明度
     */
    private static void setGeoData(StringBuffer chart,HashMap<String, String> paramMap) {
        String regionValue = paramMap.get("basemapregionvalue");
        String baseColor = paramMap.get("basecolor");
        String baseOpacity = paramMap.get("baseopacity");
        chart.append(",geo:{map:'" + escapeJs(regionValue) +"'");
        chart.append(",label:{normal:{show:true}}");
        if (Tool.isNull(baseColor)) {
            baseColor = "rgb(238,238,238)";
        }
        if (!Tool.isNull(baseOpacity)) {
            // Expects an rgb(...) colour ending in ')'. The last character is dropped and the
            // opacity appended: rgb(238,238,238) with 0.5 gives rgb(238,238,238,0.5).
            baseColor = baseColor.substring(0, baseColor.length() - 1) + "," + baseOpacity + ")";
        }
        chart.append(",itemStyle:{");
        chart.append("normal:{");
        chart.append("areaColor:'" + escapeJs(baseColor) + "'");
        chart.append("}");
        chart.append(",emphasis:{");
        chart.append("areaColor:'" + escapeJs(baseColor) + "',borderWidth:1");
        chart.append("}");
        chart.append("}");
        chart.append("}");
    }

    /**
     * 视觉映射显示
     * @param showVisualMap 是否显示视觉映射
     */
    private static void setVisualMap(StringBuffer chart, JSONArray yjsonarray, boolean showVisualMap) {
        // Y轴参数解析
        chart.append(",visualMap:[");
        int showIndex = 0;
        for (int i = 0; i < yjsonarray.size(); i++) {
            JSONObject yjsonobject = yjsonarray.getJSONObject(i);
            String pointtype = String.valueOf(yjsonobject.get("pointtype"));
            Object seriesMarksObject = yjsonobject.get("seriesMarks");
            // Series without seriesMarks produce no visualMap entry. If none qualify, the result
            // is an empty array.
            if (null != seriesMarksObject) {
                JSONArray seriesMarks = yjsonobject.getJSONArray("seriesMarks");
                String legendShow = String.valueOf(yjsonobject.get("showlegend"));
                String legendType = String.valueOf(yjsonobject.get("legendtype"));
                // 是否展示视觉映射
                if (showVisualMap) {
                    if (Tool.isNull(legendShow)) {
                        legendShow = "false";
                    }
                } else {
                    legendShow = "false";
                }
                // 计算visualmap 左偏移 每个图例80个像素
                if ("true".equals(legendShow)) {
                    showIndex++;
                }
                chart.append("{show:" + jsLiteral(legendShow));
                // 区域地图
                if ("region".equals(pointtype) && "continuous".equals(legendType)) {
                    setContinuous(chart, yjsonobject, seriesMarks);
                }  else {
                    setPiecewise(chart, yjsonobject, seriesMarks);
                }
                int padding = 80;
                // showIndex counts the maps shown so far. The first shown map sits at left 0, the
                // second at 80, and so on. A hidden map placed before any shown map gets -80.
                chart.append(",left:"+(showIndex - 1)*padding);
                chart.append("},");
            }           
        }
        if (chart.toString().endsWith(",")) {
            chart.deleteCharAt(chart.length() - 1);
        }
        chart.append("]");
    }
    
    /**
     * 连续型视觉映射显示
     */
    private static void setContinuous(StringBuffer chart, JSONObject yjsonobject, JSONArray seriesMarks) {
        String valueType = yjsonobject.getString("valuetype");
        // 取标记设置中的最小值和最大值，按[从大值到小值]的顺序拼接
        Map<String, String> minMap = getSeriesMarkMin(valueType, seriesMarks);
        Map<String, String> maxMap = getSeriesMarkMax(valueType, seriesMarks);
        // text and color are ordered high end first, then low end, pairing each end's label with
        // its colour.
        chart.append(",min:" + jsLiteral(minMap.get("minValue")) + ",max:" + jsLiteral(maxMap.get("maxValue")));
        chart.append(",text:['" + escapeJs(maxMap.get("maxLabel")) + "','" + escapeJs(minMap.get("minLabel")) + "']");
        chart.append(",color:['" + escapeJs(maxMap.get("maxColor")) + "','" + escapeJs(minMap.get("minColor")) + "']");
    }
    
    /**
     * 获取标记设置支持色块映射的最小值参数
     * @param valuetype 值类型
     * @param seriesMarks 标记设置参数
     */
    private static Map<String, String> getSeriesMarkMin(String valuetype,JSONArray seriesMarks) {
        Map<String, String> minMap = new HashMap<String, String>();
        if ("unit".equals(valuetype)) {
            for (int i = 0; i < seriesMarks.size(); i++) {
                JSONObject mark = seriesMarks.getJSONObject(i);
                if (minMap.get("minValue") == null || Integer.valueOf(minMap.get("minValue")) > mark.getInt("unitValue")) {
                    minMap.put("minValue", mark.getString("unitValue"));
                    minMap.put("minColor", mark.getString("unitColor"));
                    minMap.put("minLabel", mark.getString("label"));
                }
            }
        } else {
            for (int i = 0; i < seriesMarks.size(); i++) {
                JSONObject mark = seriesMarks.getJSONObject(i);
                String minValue = String.valueOf(mark.get("rangeMinValue"));
                // Marks with an open lower bound are ignored. If every mark is skipped, the map
                // stays empty and callers read null for each key.
                if ("min".equalsIgnoreCase(minValue) || Tool.isNull(minValue)) {
                    continue;
                }
                // The strict comparison keeps the first mark when several share the smallest
                // value. Integer.valueOf throws on decimal values.
                if (minMap.get("minValue") == null || Integer.valueOf(minMap.get("minValue")) > Integer.valueOf(minValue)) {
                    minMap.put("minValue", minValue);
                    minMap.put("minColor", mark.getString("rangeColor"));
                    minMap.put("minLabel", mark.getString("label"));
                }
            }
        }
        return minMap;
    }
    
    /**
     * 获取标记设置支持色块映射的最大值参数
     * @param valuetype 值类型
     * @param seriesMarks 标记设置参数
     */
    private static Map<String, String> getSeriesMarkMax(String valuetype, JSONArray seriesMarks) {
        Map<String, String> maxMap = new HashMap<String, String>();
        if ("unit".equals(valuetype)) {
            for (int i = 0; i < seriesMarks.size(); i++) {
                JSONObject mark = seriesMarks.getJSONObject(i);
                if (maxMap.get("maxValue") == null || Integer.valueOf(maxMap.get("maxValue")) < mark.getInt("unitValue")) {
                    maxMap.put("maxValue", mark.getString("unitValue"));
                    maxMap.put("maxColor", mark.getString("unitColor"));
                    maxMap.put("maxLabel", mark.getString("label"));
                }
            }
        } else {
            for (int i = 0; i < seriesMarks.size(); i++) {
                JSONObject mark = seriesMarks.getJSONObject(i);
                String maxValue = String.valueOf(mark.get("rangeMaxValue"));
                if ("max".equalsIgnoreCase(maxValue) || Tool.isNull(maxValue)) {
                    continue;
                }
                // The strict comparison keeps the first mark when several share the largest value.
                if (maxMap.get("maxValue") == null || Integer.valueOf(maxMap.get("maxValue")) < Integer.valueOf(maxValue)) {
                    maxMap.put("maxValue", maxValue);
                    maxMap.put("maxColor", mark.getString("rangeColor"));
                    maxMap.put("maxLabel", mark.getString("label"));
                }
            }
        }
        return maxMap;
    }
    
    /**
     * 分段型视觉映射显示分段参数设置
     */
    private static void setPiecewise(StringBuffer chart, JSONObject yjsonobject, JSONArray seriesMarks) {
        String valueType = yjsonobject.getString("valuetype");
        // Unit pieces keep their value as a quoted string. Value types other than unit or range
        // append no pieces at all.
        if ("unit".equals(valueType)) {
            chart.append(",pieces:[");
            for (int j = 0; j < seriesMarks.size(); j++) {
                chart.append("{");
                String unitValue = seriesMarks.getJSONObject(j).getString("unitValue");
                String label = seriesMarks.getJSONObject(j).getString("label");
                chart.append("value:'" + escapeJs(unitValue) + "',label:'" + escapeJs(label) + "'");
                chart.append(getPieceMark(yjsonobject, seriesMarks.getJSONObject(j), valueType));
                chart.append("},");
            }
            chart.deleteCharAt(chart.length() - 1);
            chart.append("]");
        } else if ("range".equals(valueType)) {
            chart.append(",pieces:[");
            for (int j = 0; j < seriesMarks.size(); j++) {
                chart.append("{");
                String rangeMinValue = seriesMarks.getJSONObject(j).getString("rangeMinValue");
                String rangeMaxValue = seriesMarks.getJSONObject(j).getString("rangeMaxValue");
                String label = seriesMarks.getJSONObject(j).getString("label");                
                Double minValue = null;
                if ("min".equalsIgnoreCase(rangeMinValue) || Tool.isNull(rangeMinValue)) {
                    // 范围最小值未设置，不做添加处理
                } else {
                    // Double.valueOf normalises the number, so "5" is written as 5.0.
                    minValue = Double.valueOf(rangeMinValue);
                    chart.append("min:" + minValue + ",");
                }
                Double maxValue = null;
                if ("max".equalsIgnoreCase(rangeMaxValue) || Tool.isNull(rangeMaxValue)) {
                    // 范围最大值未设置，不做添加处理
                } else {
                    maxValue = Double.valueOf(rangeMaxValue);
                    chart.append("max:" + maxValue + ",");
                }
                // 判断label，拼接上
                if(!Tool.isNull(label)) {
                    chart.append("label:'"+escapeJs(label)+"'");
                } else if(minValue != null && maxValue != null) {
                    // 区间
                    chart.append("label:'"+escapeJs(rangeMinValue)+"-"+escapeJs(rangeMaxValue)+"'");
                } else if (minValue != null && maxValue == null) {
                    // >=min
                    chart.append("label:'>="+escapeJs(rangeMinValue)+"'");
                } else if (minValue == null && maxValue != null) {
                    // <= max
                    chart.append("label:'<="+escapeJs(rangeMaxValue)+"'");
                }
                chart.append(getPieceMark(yjsonobject, seriesMarks.getJSONObject(j), valueType));
                chart.append("},");
            }
            chart.deleteCharAt(chart.length() - 1);
            chart.append("]");
        }
    }

    /** 转义为单引号JS字符串内容 */
    private static String escapeJs(String value) {
        String str = String.valueOf(value);
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\'' || c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** 数值或布尔值原样输出，其他值输出为JS字符串 */
    private static String jsLiteral(String value) {
        String str = String.valueOf(value);
        if ("true".equals(str) || "false".equals(str)) {
            return str;
        }
        try {
            Double.parseDouble(str);
            // parseDouble also accepts forms such as "NaN", "Infinity", hex floats and a trailing
            // "d" or "f", so this pattern is what keeps them out. Those end up quoted: "12.5"
            // gives 12.5, "1e3" gives 1e3, "NaN" gives 'NaN'. A null or missing input arrives here
            // as the text "null" and is quoted as 'null'.
            if (str.trim().matches("[-+]?[0-9.eE+\\-]+")) {
                return str.trim();
            }
        } catch (NumberFormatException e) {
            // 非数值，按字符串处理
        }
        return "'" + escapeJs(str) + "'";
    }

    /** 数组值按JSON重新序列化输出 */
    private static String jsArray(String value) {
        try {
            // Re-serialises through JSON so only a well-formed array reaches the output, and
            // escapes angle brackets as escapeJs does. Text that does not parse falls back to a
            // quoted string.
            return JSONArray.fromObject(value).toString().replace("<", "\\u003c").replace(">", "\\u003e");
        } catch (RuntimeException e) {
            return "'" + escapeJs(value) + "'";
        }
    }

}
