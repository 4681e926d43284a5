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

    public static void multibar(ReportTable reportTable, HashMap<String, String> paramMap) {

        String maintitle = paramMap.get("maintitle");
        String secondtitle = paramMap.get("secondtitle");
        String divheight = paramMap.get("divheight");
        String divwidth = paramMap.get("divwidth");
        Map urlMap = new HashMap();
        int seriesIndex = 0;
        int dataIndex = 0;
        String xcordunit = paramMap.get("xcordunit");
        String ycordunit = paramMap.get("ycordunit");
        String charttype = paramMap.get("charttype");
        String xlabel = paramMap.get("xlabel");
        String ylabelprop = paramMap.get("ylabelprop");

        String gridlayout = null;
        String gridlayoutheight = null;
        int seriesCount = 0;

        if ("updown".equals(paramMap.get("gridlayout"))) {
            gridlayout = paramMap.get("gridlayout");
            gridlayoutheight = paramMap.get("gridlayoutheight");
            if (Tool.isNull(gridlayoutheight)) {
                gridlayoutheight = "20";
            }
        }

        ycordunit = ycordunit.replaceAll("&", ",");
        ylabelprop = ylabelprop.replaceAll("&", ",");
        // grid格式为:上左右下和高宽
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
        JSONObject yjsonObj = null;
        JSONArray yjsonarray = null;
        JSONArray ylabelarray = null;

        String otheroption = paramMap.get("otheroption");
        JSONObject jsonOtherOption = null;

        StringBuffer chart = new StringBuffer();
        try {
            /**
             * 取得x坐标以及轴数据
             */
            xjsonObj = JSONObject.fromObject(xcordunit);
            String xcordunit_col = String.valueOf(xjsonObj.get("col"));
            xcordunit_col = validateCol(reportTable, xcordunit_col);

            /**
             * 取得y坐标以及轴数据
             */
            yjsonarray = JSONArray.fromObject(ycordunit);

            ylabelarray = JSONArray.fromObject(ylabelprop);

            /**
             * 以下开始解析公共属性
             */
            // 公共属性，可能某个属性没有
            jsonOtherOption = JSONObject.fromObject(otheroption);

            echartInit(chart, chartid, jsonOtherOption);

            chart.append("var commonOption=\r\n");
            chart.append(otheroption);
            chart.append(";\r\n");

            chart.append("otheroption.push(commonOption);\r\n");
            chart.append("var option ={\r\n");

            // 图的主标题和副标题
            chart.append("title : {text:'" + maintitle + "',subtext:'" + secondtitle + "'}\r\n");
            chart.append(",tooltip : {trigger:'item',axisPointer:{type: 'none'}}\r\n");

            // 图例
            chart.append(",legend : {data:[");
            for (int k = 0; k < yjsonarray.size(); k++) {
                yjsonObj = yjsonarray.getJSONObject(k);
                String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));// 获得图例从哪行
                int int_ycordunit_seriesnamefromrow = parseParam(reportTable, ycordunit_seriesnamefromrow, "row") - 1;
                String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));// 获得图例到哪行
                int int_ycordunit_seriesnametorow = parseParam(reportTable, ycordunit_seriesnametorow, "row") - 1;
                String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));// 获得图例从哪列
                ycordunit_seriesfromcol = validateCol(reportTable, ycordunit_seriesfromcol);
                int int_ycordunit_seriesfromcol = parseParam(reportTable, ycordunit_seriesfromcol, "col") - 1;
                String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));// 获得图例到哪列
                if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {// 到最后一列
                    ycordunit_seriestocol = reportTable.getReportRows().get(0).getReportCells().size() + "";
                } else {
                    ycordunit_seriestocol = validateCol(reportTable, ycordunit_seriestocol);
                }
                int int_ycordunit_seriestocol = parseParam(reportTable, ycordunit_seriestocol, "col") - 1;

                if (k != 0) {
                    // 图例之间的分隔符
                    chart.append(",");
                }

                // 图例行数，最多计为2
                seriesCount = int_ycordunit_seriesnametorow - int_ycordunit_seriesnamefromrow + 1;
                if (seriesCount > 2) {
                    seriesCount = 2;
                }

                // 配置图例循环,先行后列
                int j = int_ycordunit_seriesfromcol;// （图例从哪列，选择的行和要统计的行列的坐标）
                int diverse = 0;
                do {
                    if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
                        chart.append("'" + cells[int_ycordunit_seriesnamefromrow][j].getShowvalue() + "'");
                    } else {
                        chart.append("'");
                        String seriesname = "";
                        for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
                            if (m == int_ycordunit_seriesnamefromrow) {
                                seriesname = cells[m][j].getShowvalue();
                            } else {
                                seriesname = seriesname + ResInfo.getResValue("thsreport_chartspilt")
                                        + cells[m][j].getShowvalue();
                            }
                        }
                        chart.append(seriesname + "'");
                    }
                    if (j != int_ycordunit_seriestocol) {
                        chart.append(",");
                    }

                    // 图例取值时，行不变，列逐列移向目标列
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

            setToolbox(chart, jsonOtherOption, paramMap.get("customquery"));// 引用公共报文模块，图表保存图片等配置
            chart.append(
                    ",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");// dataView
            // 为数据映射
            String isShow = "false";
            // customquery为true时显示编辑和删除按钮
            if ("true".equals(paramMap.get("customquery"))) {
                isShow = "true";
            }
            // 编辑和删除按钮
            chart.append(",magicType : {show: true, type: ['line','bar','stack','tiled']},restore : {show: true},saveAsImage : {show: true}"
                            + ",myTool:{show : " + isShow + ",title : '编辑', icon : 'image://" + Path.CONTEXT_PATH
                            + "/report/common/theme/lightblue/images/button/edittool.png',"
                            + "onclick : function (){modifed('" + paramMap.get("actionId") + "','"
                            + paramMap.get("urlForedit") + "','" + paramMap.get("ediTtitle") + "','"
                            + paramMap.get("editPageWidth") + "','" + paramMap.get("editPageHeight") + "');}},"
                            + "myTool1:{show : " + isShow + ",title : '删除', icon : 'image://" + Path.CONTEXT_PATH
                            + "/report/common/theme/lightblue/images/button/tooldelete.png',"
                            + "onclick : function (){deleteAction('" + paramMap.get("actionId") + "','addRowNum')}}"
                            + "}}\r\n");
            chart.append(",calculable : false\r\n");

            // 指定具体布局，未给出的x1、x2、y1、y2取x、y的值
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
                chart.append(",grid:{" + "x:" + x1 + ",y:" + y1 + ",x2:" + x2 + ",y2:" + y2 + ",width:"
                        + layoutMap.get("width") + ",height:" + layoutMap.get("height") + ",}\r\n");
            } else {// 使用基于echarts的模板实现
                String x1 = null;
                String x2 = null;
                if (jsonOtherOption.containsKey("grid") && jsonOtherOption.getJSONObject("grid") != null) {
                    x1 = jsonOtherOption.getJSONObject("grid").containsKey("x")
                            ? jsonOtherOption.getJSONObject("grid").getString("x") : null;
                    x2 = jsonOtherOption.getJSONObject("grid").containsKey("x2")
                            ? jsonOtherOption.getJSONObject("grid").getString("x2") : null;
                }
                String grid = "x:'" + ((x1 == null) ? "75" : x1) + "',x2: '" + ((x2 == null) ? "75" : x2) + "'";
                if (!Tool.isNull(gridlayout)) {
                    String grid1 = grid + ",height:'" + (55 - Integer.valueOf(gridlayoutheight)) + "%'";
                    String grid2 = grid + ",height:'" + (55 - Integer.valueOf(gridlayoutheight)) + "%',top:'55%'";
                    chart.append(",grid:[{" + grid1 + "},{" + grid2 + "}]\r\n");
                } else {
                    chart.append(",grid:{" + grid + "}\r\n");
                }
            }

            if (jsonOtherOption.containsKey("dataZoom") && jsonOtherOption.getJSONArray("dataZoom") != null) {
                setDataZoom(chart, jsonOtherOption.getJSONArray("dataZoom"));// 引用公共模板属性，dataZoom
            }

            // x轴
            StringBuffer xAxisSb = new StringBuffer();
            xAxisSb.append("name:'" + xlabel + "'");
            setxAxisLabel(xAxisSb, jsonOtherOption, charttype);

            xAxisSb.append(",type:'category'");
            xAxisSb.append(",data:[");
            if (rowlist != null && rowlist.size() > 0) {
                for (int i = 0; i < rowlist.size(); i++) {
                    ReportRow row = rowlist.get(i);
                    if (row.isTitle() || row.isHidden() || row.isSum()) {
                        continue;
                    }

                    xAxisSb.append("'" + getRowValue(row, xcordunit_col) + "',");
                }
                xAxisSb.deleteCharAt(xAxisSb.length() - 1);
            }
            xAxisSb.append("]");

            // 横坐标
            if (!Tool.isNull(gridlayout)) {
                String xAxis1 = xAxisSb.toString();
                String xAxis2 = xAxisSb.toString() + ",gridIndex: 1,position:'top'";
                chart.append(",xAxis:[{" + xAxis1 + "},{" + xAxis2 + "}]\r\n");

            } else {
                chart.append(",xAxis:[{" + xAxisSb.toString() + "}]\r\n");
            }

            // 纵坐标
            chart.append(",yAxis:[");
            for (int j = 0; j < ylabelarray.size(); j++) {
                JSONObject ylableObj = (JSONObject) ylabelarray.getJSONObject(j);
                chart.append("{type:'value',name:'" + String.valueOf(ylableObj.get("ylabel_name")) + "'");
                if (!Tool.isNull(String.valueOf(ylableObj.get("ylabel_max")))) {
                    chart.append(",max:" + String.valueOf(ylableObj.get("ylabel_max")));
                }
                if (!Tool.isNull(String.valueOf(ylableObj.get("ylabel_min")))) {
                    chart.append(",min:" + String.valueOf(ylableObj.get("ylabel_min")));
                }
                if (!Tool.isNull(String.valueOf(ylableObj.get("ylabel_splitline")))) {
                    chart.append(",splitLine: {show: " + String.valueOf(ylableObj.get("ylabel_splitline")) + "}");
                }
                if (!Tool.isNull(String.valueOf(ylableObj.get("ylabel_splitNumber")))) {
                    chart.append(",splitNumber:" + String.valueOf(ylableObj.get("ylabel_splitNumber")));
                }
                if (!Tool.isNull(String.valueOf(ylableObj.get("ylabel_offset")))) {
                    chart.append(",offset:" + String.valueOf(ylableObj.get("ylabel_offset")));
                }
                if (!Tool.isNull(String.valueOf(ylableObj.get("ylabel_locate")))) {
                    chart.append(",position:'").append(String.valueOf(ylableObj.get("ylabel_locate"))).append("'");
                }
                if (!Tool.isNull(String.valueOf(ylableObj.get("ylabel_color")))) {
                    chart.append(",axisLine: { lineStyle: { color: '")
                            .append(String.valueOf(ylableObj.get("ylabel_color"))).append("' } }");
                }
                // y轴 为 %
                for (int k = 0; k < yjsonarray.size(); k++) {
                    yjsonObj = yjsonarray.getJSONObject(k);
                    String series_percent = String.valueOf(yjsonObj.get("series_percent"));// 将柱状图数值转换为百分比形式
                    String yaxisindex = String.valueOf(yjsonObj.get("yaxisindex"));// y轴
                    if (yaxisindex.equals(j + "") && !Tool.isNull(series_percent) && "true".equals(series_percent)) {
                        chart.append(",axisLabel: {formatter:'{value} %'}");
                        break;
                    }
                }
                if (!Tool.isNull(gridlayout)) {
                    chart.append(",gridIndex:1,inverse:true");
                }
                chart.append("}");
                if (j < ylabelarray.size() - 1) {
                    chart.append(",");
                }
            }
            chart.append("]\r\n");

            chart.append(",series:[");
            for (int k = 0; k < yjsonarray.size(); k++) {
                yjsonObj = yjsonarray.getJSONObject(k);
                String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));// 获得图例从哪行
                int int_ycordunit_seriesnamefromrow = parseParam(reportTable, ycordunit_seriesnamefromrow, "row") - 1;
                String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));// 获得图例到哪行
                int int_ycordunit_seriesnametorow = parseParam(reportTable, ycordunit_seriesnametorow, "row") - 1;
                String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));// 获得图例从哪列
                ycordunit_seriesfromcol = validateCol(reportTable, ycordunit_seriesfromcol);
                int int_ycordunit_seriesfromcol = parseParam(reportTable, ycordunit_seriesfromcol, "col") - 1;
                String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));// 获得图例到哪列
                if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {// 到最后一列
                    ycordunit_seriestocol = reportTable.getReportRows().get(0).getReportCells().size() + "";
                } else {
                    ycordunit_seriestocol = validateCol(reportTable, ycordunit_seriestocol);
                }
                int int_ycordunit_seriestocol = parseParam(reportTable, ycordunit_seriestocol, "col") - 1;

                String showtype = String.valueOf(yjsonObj.get("showtype"));// 获得显示类型
                String yaxisindex = String.valueOf(yjsonObj.get("yaxisindex"));// y轴
                String ycordunit_serieslinesmooth = String.valueOf(yjsonObj.get("series_line_smooth"));
                double ycordunit_serieslinesmoothvalue = 0;
                if ("true".equals(ycordunit_serieslinesmooth)) {
                    String smoothValue = String.valueOf(yjsonObj.get("series_line_smooth_value"));
                    // 平滑度为空或不在0到1之间时取0.5
                    if (Tool.isNull(smoothValue) || ((Double.valueOf(smoothValue) < 0)
                            || (Double.valueOf(smoothValue) > 1))) {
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

                    if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {

                        chart.append("{name:'" + cells[int_ycordunit_seriesnamefromrow][j].getShowvalue() + "'");
                        chart.append(",yAxisIndex:" + yaxisindex);
                        if ("line".equals(showtype)) {
                            chart.append(",type:'line'");
                            if (ycordunit_serieslinesmoothvalue > 0) {
                                chart.append(",smooth:" + ycordunit_serieslinesmoothvalue);
                            }
                        } else if ("area".equals(showtype)) {
                            chart.append(",type:'line'");
                            chart.append(",smooth:true");
                        } else {
                            chart.append(",type:'bar'");
                        }
                    } else {

                        chart.append("{name:'");
                        String seriesname = "";
                        for (int n = int_ycordunit_seriesnamefromrow; n <= int_ycordunit_seriesnametorow; n++) {
                            if (n == int_ycordunit_seriesnamefromrow) {
                                seriesname = cells[n][j].getShowvalue();
                            } else {
                                seriesname = seriesname + ResInfo.getResValue("thsreport_chartspilt")
                                        + cells[n][j].getShowvalue();
                            }
                        }
                        chart.append(seriesname + "'");
                        chart.append(",yAxisIndex:" + yaxisindex);
                        if ("line".equals(showtype)) {
                            chart.append(",type:'line'");
                            if (ycordunit_serieslinesmoothvalue > 0) {
                                chart.append(",smooth:" + ycordunit_serieslinesmoothvalue);
                            }
                        } else if ("area".equals(showtype)) {
                            chart.append(",type:'line'");
                            chart.append(",smooth:true");
                        } else {
                            chart.append(",type:'bar'");
                        }
                    }
                    if ("stackedBar".equals(showtype)) {
                        chart.append(",stack:'" + stackGroup + "'");
                    }
                    // 添加所有Item可操作样式，引用公共模板属性item style
                    setItemStyle(chart, yjsonObj, showtype);
                    setMakelineAndMakepoint(chart, yjsonObj, rowlist.size());
                    if (!Tool.isNull(gridlayout) && k > 0) {
                        chart.append("\r\n,xAxisIndex:1,yAxisIndex:1");
                    }

                    chart.append("\r\n,data:[");
                    dataIndex = 0;
                    for (int i = 0; i < rowlist.size(); i++) {
                        ReportRow row = rowlist.get(i);
                        if (row.isTitle() || row.isHidden() || row.isSum()) {
                            continue;
                        }

                        chart.append("'" + cells[i][j].getRealvalue() + "',");

                        List<String> cellurls = cells[i][j].getCellurls();
                        if (cellurls != null && cellurls.size() > 0) {
                            urlMap.put(seriesIndex + "_" + dataIndex, cellurls.get(cellurls.size() - 1));
                        }
                        dataIndex++;
                    }
                    seriesIndex++;
                    chart.deleteCharAt(chart.length() - 1);
                    chart.append("]");
                    chart.append("}");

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

            chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");
            chart.append("myChart.on('click', eConsole" + chartid + ");\r\n");
            chart.append("chartAdd(myChart);\r\n");
        } catch (Exception e) {
            e.printStackTrace();

        }

        ReportEChart reportEChart = new ReportEChart();
        reportEChart.setChartId(chartid);
        reportEChart.setChartType(charttype);
        reportEChart.setWidth(divwidth);
        reportEChart.setHeight(divheight);
        reportEChart.setChartXml(chart.toString());
        reportEChart.setUrlMap(urlMap);
        reportTable.getReportECharts().add(reportEChart);
    }
}
