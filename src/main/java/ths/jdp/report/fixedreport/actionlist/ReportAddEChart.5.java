package ths.jdp.report.fixedreport.actionlist;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportEChart;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportAddEChart {

    public static void doublebar(ReportTable reportTable, HashMap<String, String> paramMap) {
        String maintitle = paramMap.get("maintitle");
        String secondtitle = paramMap.get("secondtitle");
        String divheight = paramMap.get("divheight");
        String divwidth = paramMap.get("divwidth");
        Map urlMap = new HashMap();// 确定url是在哪个series的哪个位置
        int seriesIndex = 0;
        int dataIndex = 0;

        String xcordunit = paramMap.get("xcordunit");
        String ycordunit = paramMap.get("ycordunit");
        
        String charttype = paramMap.get("charttype");// 图标样式
        String xlabel = paramMap.get("xlabel");
        String ylabelleft = paramMap.get("ylabelleft");
        String ylabelright = paramMap.get("ylabelright");
        String gridlayout = null;// up-down
        String gridlayoutheight = null;// up-down 是下部的高度
        int seriesCount = 0;
        if ("updown".equals(paramMap.get("gridlayout"))) {
            gridlayout = paramMap.get("gridlayout");
            gridlayoutheight = paramMap.get("gridlayoutheight");
            if (Tool.isNull(gridlayoutheight)) {
                gridlayoutheight = "20";
            }
        }
        ycordunit = ycordunit.replaceAll("&", ",");

        String layout = paramMap.get("layout");
        HashMap<String, String> layoutMap = null;
        if (layout != null) {
            layoutMap = new HashMap<String, String>();
            String[] strings = layout.split(",");
            for (String str : strings) {
                String[] args = str.split(":");
                layoutMap.put(args[0], args[1]);
            }
        }

        String chartid = String.valueOf(reportTable.getReportECharts().size());
        ReportCell[][] cells = reportTable.getReportCells();
        List<ReportRow> rowlist = reportTable.getReportRows();
        JSONObject xjsonObj = null;
        JSONArray yjsonarray = null;
        String otheroption = paramMap.get("otheroption");
        JSONObject jsonOtherOption = null;

        // 记录图表xml
        StringBuffer chart = new StringBuffer();

        try {
            xjsonObj = JSONObject.fromObject(xcordunit);
            String xcordunit_col = String.valueOf(xjsonObj.get("col"));
            xcordunit_col = validateCol(reportTable, xcordunit_col);// 标准化

            yjsonarray = JSONArray.fromObject(ycordunit);
            jsonOtherOption = JSONObject.fromObject(otheroption);
            
            String yAxis_right_max = jsonOtherOption.getString("yAxis_right_max");
            String yAxis_right_min = jsonOtherOption.getString("yAxis_right_min");
            String yAxis_right_splitNumber = jsonOtherOption.getString("yAxis_right_splitNumber");
            String yAxis_right_splitline = String.valueOf(jsonOtherOption.get("yAxis_right_splitline"));// 网格
            String yAxis_left_max = String.valueOf(jsonOtherOption.get("yAxis_left_max"));
            String yAxis_left_min = String.valueOf(jsonOtherOption.get("yAxis_left_min"));
            String yAxis_left_splitNumber = String.valueOf(jsonOtherOption.get("yAxis_left_splitNumber"));
            String yAxis_left_splitline = String.valueOf(jsonOtherOption.get("yAxis_left_splitline"));
            String yAxis_left_axisline = String.valueOf(jsonOtherOption.get("yAxis_left_axisline"));
            String yAxis_right_axisline = String.valueOf(jsonOtherOption.get("yAxis_right_axisline"));
            echartInit(chart, chartid, jsonOtherOption);
            chart.append("var commonOption=\r\n");
            chart.append(otheroption);
            chart.append(";\r\n");
            chart.append("otheroption.push(commonOption);\r\n");
            chart.append("var option ={\r\n");
            chart.append("title : {text:'" + escapeJs(maintitle) + "',subtext:'" + escapeJs(secondtitle) + "'}\r\n");
            chart.append(",tooltip : {trigger:'item',axisPointer:{type: 'none'}}\r\n");// 双柱 固定为item
            
            // 绑定图例
            chart.append(",legend : {data:[");
            for (int k = 0; k < yjsonarray.size(); k++) {
                JSONObject yjsonObj = yjsonarray.getJSONObject(k);
                String ycordunit_seriesnamefromrow =
                    String.valueOf(yjsonObj.get("seriesnamefromrow"));
                int int_ycordunit_seriesnamefromrow =
                    parseParam(reportTable, ycordunit_seriesnamefromrow,
                        "row") - 1; // "B2 或者数字" - 1
                String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
                int int_ycordunit_seriesnametorow =
                    parseParam(reportTable, ycordunit_seriesnametorow,
                        "row") - 1; // "B3 或者数字" - 1
                String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));
                ycordunit_seriesfromcol = validateCol(reportTable, ycordunit_seriesfromcol);
                int int_ycordunit_seriesfromcol =
                    parseParam(reportTable, ycordunit_seriesfromcol,
                        "col") - 1; // "B2 或者数字" - 1
                String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));
                if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {
                    ycordunit_seriestocol = reportTable.getReportRows().get(0).getReportCells().size() + "";
                } else {
                    ycordunit_seriestocol = validateCol(reportTable, ycordunit_seriestocol);
                }
                int int_ycordunit_seriestocol =
                    parseParam(reportTable, ycordunit_seriestocol, "col") - 1; // "B2 或者数字" - 1
                if (k != 0) {
                    chart.append(",");
                }
                seriesCount = int_ycordunit_seriesnametorow - int_ycordunit_seriesnamefromrow + 1;
                if (seriesCount > 2) {
                    seriesCount = 2;//只能取2行数据
                }
                int j = int_ycordunit_seriesfromcol;
                int diverse = 0;
                do {
                    if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) { // 说明是单行
                        chart.append("'" + escapeJs(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue()) + "'");
                    } else {
                        chart.append("'");
                        String seriesname = "";
                        for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
                            if (m == int_ycordunit_seriesnamefromrow) {// 第一行
                                seriesname = cells[m][j].getShowvalue();
                            } else {
                                seriesname = seriesname + ResInfo.getResValue("thsreport_chartspilt")
                                    + cells[m][j].getShowvalue();
                            }
                        }
                        chart.append(escapeJs(seriesname) + "'");
                    }
                    if (j != int_ycordunit_seriestocol) {
                        chart.append(",");
                    }
                    if (j >= int_ycordunit_seriestocol) {
                        diverse = j-- - int_ycordunit_seriestocol;
                    } else {
                        diverse = j++ - int_ycordunit_seriestocol;
                    }
                } while (diverse != 0);
                if (k == yjsonarray.size() - 1) {
                    chart.append("]}\r\n");
                }
            }

            // 添加工具箱
            setToolbox(chart, jsonOtherOption, paramMap.get("customquery"));
            chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");

            String isShow = "false";
            if ("true".equals(paramMap.get("customquery"))) {
                isShow = "true";
            }
            chart.append(",magicType : {show: true, type: ['line','bar','stack','tiled']},restore : {show: true},saveAsImage : {show: true},"
                + "myTool:{show : "
                + isShow
                + ",title : '编辑', icon : 'image://"
                + Path.CONTEXT_PATH
                + "/report/common/theme/lightblue/images/button/edittool.png',"
                + "onclick : function (){modifed('"
                + escapeJs(paramMap.get("actionId"))
                + "','"
                + escapeJs(paramMap.get("urlForedit"))
                + "','"
                + escapeJs(paramMap.get("ediTtitle"))
                + "','"
                + escapeJs(paramMap.get("editPageWidth"))
                + "','"
                + escapeJs(paramMap.get("editPageHeight"))
                + "');"
                + "}},"
                + "myTool1:{show : "
                + isShow
                + ",title : '删除', icon : 'image://"
                + Path.CONTEXT_PATH
                + "/report/common/theme/lightblue/images/button/tooldelete.png',"
                + "onclick : function (){deleteAction('"
                + escapeJs(paramMap.get("actionId")) + "','addRowNum')}}" + "}}\r\n");
            chart.append(",calculable : false\r\n");
            // 设置布局
            if (layoutMap != null) {
                String x1 = layoutMap.get("x1");
                String x2 = layoutMap.get("x2");
                String y1 = layoutMap.get("y1");
                String y2 = layoutMap.get("y2");
                if (Tool.isNull(x1)) {
                    x1 = layoutMap.get("x");
                }
                if (Tool.isNull(x2)) {
                    x2 = layoutMap.get("x");
                }
                if (Tool.isNull(y1)) {
                    y1 = layoutMap.get("y");
                }
                if (Tool.isNull(y2)) {
                    y2 = layoutMap.get("y");
                }
                chart.append(",grid:{x:" + x1 + ",y:" + y1 + ",x2:" + x2 + ",y2:" + y2 + ",width:"
                    + layoutMap.get("width") + ",height:" + layoutMap.get("height") + ",}\r\n");
            } else {
                String x1 = null;
                String x2 = null;
                if (jsonOtherOption.containsKey("grid") && jsonOtherOption.getJSONObject("grid") != null) {
                    x1 =
                            jsonOtherOption.getJSONObject("grid").containsKey("x") ? jsonOtherOption
                                    .getJSONObject("grid").getString("x") : null;
                    x2 =
                            jsonOtherOption.getJSONObject("grid").containsKey("x2") ? jsonOtherOption
                                    .getJSONObject("grid").getString("x2") : null;
                }
                String grid = "x:'" + (x1 == null ? "75" : x1) + "',x2: '" + (x2 == null ? "75" : x2) + "'";
                if (!Tool.isNull(gridlayout)) {
                    String grid1 = grid + ",height:'" + (55 - Integer.valueOf(gridlayoutheight)) + "%'";
                    String grid2 =
                        grid + ",height:'" + (55 - Integer.valueOf(gridlayoutheight)) + "%',top:'55%'";
                    chart.append(",grid:[{" + grid1 + "},{" + grid2 + "}]\r\n");
                } else {
                    chart.append(",grid:{" + grid + "}\r\n");
                }
            }

            // 添加数据区域缩放组件
            if (jsonOtherOption.containsKey("dataZoom") && jsonOtherOption.getJSONArray("dataZoom") != null) {
                setDataZoom(chart, jsonOtherOption.getJSONArray("dataZoom"));
            }

            // 添加坐标轴轴线刻度添加细节
            StringBuffer xAxisSb = new StringBuffer();
            xAxisSb.append("name:'" + escapeJs(xlabel) + "'");
            setxAxisLabel(xAxisSb, jsonOtherOption, charttype);

            xAxisSb.append(",type:'category'");
            xAxisSb.append(",data:[");
            if (rowlist != null && rowlist.size() > 0) {
                for (int i = 0; i < rowlist.size(); i++) {
                    ReportRow row = rowlist.get(i);
                    if (row.isTitle() || row.isHidden() || row.isSum()) {
                        continue;
                    }
                    xAxisSb.append("'" + escapeJs(String.valueOf(getRowValue(row, xcordunit_col))) + "',");
                }
                xAxisSb.deleteCharAt(xAxisSb.length() - 1);
            }
            xAxisSb.append("]");

            if (!Tool.isNull(gridlayout)) {// 上下布局
                String xAxis1 = xAxisSb.toString();
                String xAxis2 = xAxisSb.toString() + ",gridIndex: 1,position:'top'";
                chart.append(",xAxis:[{" + xAxis1 + "},{" + xAxis2 + "}]\r\n");
            } else {
                chart.append(",xAxis:[{" + xAxisSb.toString() + "}]\r\n");
            }

            // y坐标轴
            chart.append(",yAxis:[");
            chart.append("{type:'value',name:'" + escapeJs(ylabelleft) + "'");
            if (!Tool.isNull(yAxis_left_max)) {
                chart.append(",max:" + yAxis_left_max);
            }
            if (!Tool.isNull(yAxis_left_min)) {
                chart.append(",min:" + yAxis_left_min);
            }
            if (!Tool.isNull(yAxis_left_splitNumber)) {
                chart.append(",splitNumber:" + yAxis_left_splitNumber);
            }
            if (!Tool.isNull(yAxis_left_splitline)) {
                chart.append(",splitLine: {show: " + yAxis_left_splitline + "}");
            }
            if (!Tool.isNull(yAxis_left_axisline)) {
                chart.append(",axisLine: {show: " + yAxis_left_axisline + "}");
            }
            for(int k = 0; k < yjsonarray.size(); k++){
                JSONObject yjsonObj = yjsonarray.getJSONObject(k);
                String series_percent = String.valueOf(yjsonObj.get("series_percent"));
                String yaxisindex =  String.valueOf(yjsonObj.get("yaxisindex"));
                if(yaxisindex.equals("0") && !Tool.isNull(series_percent) && "true".equals(series_percent)){
                    chart.append(",axisLabel: {formatter:'{value} %'}");
                    break;
                }
            }
            chart.append("}");
            chart.append(",{type:'value',name:'" + escapeJs(ylabelright) + "'");
            if (!Tool.isNull(yAxis_right_max)) {
                chart.append(",max:" + yAxis_right_max);
            }
            if (!Tool.isNull(yAxis_right_min)) {
                chart.append(",min:" + yAxis_right_min);
            }
            if (!Tool.isNull(yAxis_right_splitNumber)) {
                chart.append(",splitNumber:" + yAxis_right_splitNumber);
            }
            if (!Tool.isNull(yAxis_right_splitline)) {
                chart.append(",splitLine: {show: " + yAxis_right_splitline + "}");
            }
            if (!Tool.isNull(yAxis_right_axisline)) {
                chart.append(",axisLine: {show: " + yAxis_right_axisline + "}");
            }
            for(int k = 0; k < yjsonarray.size(); k++){
                JSONObject yjsonObj = yjsonarray.getJSONObject(k);
                String series_percent = String.valueOf(yjsonObj.get("series_percent"));
                String yaxisindex =  String.valueOf(yjsonObj.get("yaxisindex"));
                if(yaxisindex.equals("1") && !Tool.isNull(series_percent) && "true".equals(series_percent)){
                    chart.append(",axisLabel: {formatter:'{value} %'}");
                    break;
                }
            }
            if (!Tool.isNull(gridlayout)) {
                chart.append(",gridIndex:1,inverse:true");
            }
            chart.append("}");
            chart.append("]\r\n");
            // series
            chart.append(",series:[");
            for (int k = 0; k < yjsonarray.size(); k++) {
                JSONObject yjsonObj = yjsonarray.getJSONObject(k);

                String ycordunit_seriesnamefromrow =
                    String.valueOf(yjsonObj.get("seriesnamefromrow"));
                int int_ycordunit_seriesnamefromrow =
                    parseParam(reportTable, ycordunit_seriesnamefromrow, "row") - 1; // "B2 或者数字" - 1

                String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
                int int_ycordunit_seriesnametorow =
                    parseParam(reportTable, ycordunit_seriesnametorow, "row") - 1; // "B3 或者数字" - 1

                String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));
                ycordunit_seriesfromcol = validateCol(reportTable, ycordunit_seriesfromcol);
                int int_ycordunit_seriesfromcol =
                    parseParam(reportTable, ycordunit_seriesfromcol, "col") - 1; // "B2 或者数字" - 1

                String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));
                if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {
                    ycordunit_seriestocol = reportTable.getReportRows().get(0).getReportCells().size() + "";
                } else {
                    ycordunit_seriestocol = validateCol(reportTable, ycordunit_seriestocol);
                }
                int int_ycordunit_seriestocol =
                    parseParam(reportTable, ycordunit_seriestocol, "col") - 1; // "B2 或者数字" - 1

                String showtype = String.valueOf(yjsonObj.get("showtype"));
                String yaxisindex = String.valueOf(yjsonObj.get("yaxisindex"));
                String ycordunit_serieslinesmooth =
                    String.valueOf(yjsonObj.get("series_line_smooth"));
                double ycordunit_serieslinesmoothvalue = 0.0;
                if ("true".equals(ycordunit_serieslinesmooth)) {
                    String smoothValue =
                        String.valueOf(yjsonObj.get("series_line_smooth_value"));
                    if (Tool.isNull(smoothValue)
                        || Double.valueOf(smoothValue) < 0 || Double.valueOf(smoothValue) > 1) {
                        ycordunit_serieslinesmoothvalue = 0.5;
                    } else {
                        ycordunit_serieslinesmoothvalue = Double.valueOf(smoothValue);
                    }
                    
                }

                if (k != 0) {
                    chart.append(",");
                }

                String stackGroup = "stackGroup" + k;
                int j = int_ycordunit_seriesfromcol;
                int diverse = 0;
                do {
                    if (j != int_ycordunit_seriesfromcol) {
                        chart.append(",");
                    }
                    if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) { // 单行
                        chart.append("{name:'" + escapeJs(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue()) + "'");
                        chart.append(",yAxisIndex:" + yaxisindex);

                        if ("line".equals(showtype)) {
                            chart.append(",type:'line'");
                            if (ycordunit_serieslinesmoothvalue > 0.0) {
                                chart.append(",smooth:" + ycordunit_serieslinesmoothvalue);
                            }

                        } else if ("area".equals(showtype)) {
                            chart.append(",type:'line'");
                            chart.append(",smooth:true");
                        } else {// 其他类型按柱状图处理
                            chart.append(",type:'bar'");
                        }
                    } else {// 如果是多行
                        chart.append("{name:'");
                        String seriesname = "";
                        for (int n = int_ycordunit_seriesnamefromrow; n <= int_ycordunit_seriesnametorow; n++) {
                            if (n == int_ycordunit_seriesnamefromrow) {// 第一行
                                seriesname = cells[n][j].getShowvalue();
                            } else {
                                seriesname =
                                    seriesname + ResInfo.getResValue("thsreport_chartspilt")
                                        + cells[n][j].getShowvalue();
                            }
                        }
                        chart.append(escapeJs(seriesname) + "'");
                        chart.append(",yAxisIndex:" + yaxisindex);

                        if ("line".equals(showtype)) {
                            chart.append(",type:'line'");
                            if (ycordunit_serieslinesmoothvalue > 0.0) {
                                chart.append(",smooth:" + ycordunit_serieslinesmoothvalue);
                            }

                        } else if ("area".equals(showtype)) {
                            chart.append(",type:'line'");
                            chart.append(",smooth:true");
                        } else {// 其他类型按柱状图处理
                            chart.append(",type:'bar'");
                        }
                    }
                    if ("stackedBar".equals(showtype)) { // 堆积图
                        chart.append(",stack:'" + stackGroup + "'");
                    }

                    // 填充颜色等属性
                    setItemStyle(chart, yjsonObj, showtype);

                    // 添加最值mark线和点
                    setMakelineAndMakepoint(chart, yjsonObj, rowlist.size());

                    if (!Tool.isNull(gridlayout) && k > 0) {// 下半部分
                        chart.append("\r\n,xAxisIndex:1,yAxisIndex:1");
                    }

                    chart.append("\r\n,data:[");
                    for (int i = 0; i < rowlist.size(); i++) {
                        ReportRow row = rowlist.get(i);
                        if (row.isTitle() || row.isHidden() || row.isSum()) {
                            continue;
                        }
                        chart.append("'" + escapeJs(String.valueOf(cells[i][j].getRealvalue())) + "',");
                        List<String> cellurls = cells[i][j].getCellurls();
                        if(cellurls != null && cellurls.size()>0){
                            urlMap.put(seriesIndex+"_"+dataIndex, cellurls.get(cellurls.size()-1));
                         }
                        dataIndex++;
                    }
                    seriesIndex++;
                    dataIndex =0;
                    chart.deleteCharAt(chart.length() - 1);
                    chart.append("]"); // data 画完了 画系列的}
                    chart.append("}");

                    // 逐列向目标列移动，处理完目标列后结束
                    if (j >= int_ycordunit_seriestocol) {
                        diverse = j-- - int_ycordunit_seriestocol;
                    } else {
                        diverse = j++ - int_ycordunit_seriestocol;
                    }
                } while (diverse != 0);
                if (k == yjsonarray.size() - 1) {
                    chart.append("]\r\n");
                }
            }

            chart.append("};\r\n");
            // 合并option和commonOption
            chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");
            chart.append("myChart.on('click', eConsole" + chartid + ");\r\n");

            chart.append("chartAdd(myChart);\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 添加回到list
        ReportEChart reportEChart = new ReportEChart();
        reportEChart.setChartId(chartid);
        reportEChart.setChartType(charttype);
        reportEChart.setWidth(divwidth);
        reportEChart.setHeight(divheight);
        reportEChart.setChartXml(chart.toString());
        reportEChart.setUrlMap(urlMap);
        reportTable.getReportECharts().add(reportEChart);
    }

    private static String escapeJs(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\r': sb.append("\\r"); break;
                case '\n': sb.append("\\n"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                case '&': sb.append("\\u0026"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
