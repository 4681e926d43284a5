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
	
	/**
	 * 
	 *<br>------------------------------<br>
	 * 雷达图
	 *
	 *@param reportTable
	 *@param paramMap
	 */
	public static void radar(ReportTable reportTable, HashMap<String, String> paramMap) {
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String divheight = paramMap.get("divheight");
		String divwidth = paramMap.get("divwidth");
		String xcordunit = paramMap.get("xcordunit");
		String ycordunit = paramMap.get("ycordunit");
		String charttype = paramMap.get("charttype");
		String ylabel = paramMap.get("ylabel");
		ycordunit = ycordunit.replaceAll("&", ",");
		// 自定义的图表位置信息，格式为 key:value,key:value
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
		// 定义图表的ID号
		String chartid = String.valueOf(reportTable.getReportECharts().size());
		ReportCell[][] cells = reportTable.getReportCells();
		List<ReportRow> rowlist = reportTable.getReportRows();
		JSONObject xjsonObj = null;
		JSONArray yjsonarray = null;
		JSONObject yjsonObj = null;
		String otheroption = paramMap.get("otheroption");
		JSONObject jsonOtherOption = null;
		// echarts代码
		StringBuffer chart = new StringBuffer();
		// 雷达图取数据最大值，作为各指标的最大值
		Double max = 0.0;
		try {
			// 解析基准系列定义的json串
			xjsonObj = JSONObject.fromObject(xcordunit);
			String xcordunit_col = String.valueOf(xjsonObj.get("col"));

			// 校验x轴坐标基准列
			xcordunit_col = validateCol(reportTable, xcordunit_col);

			// 提取echarts配置项
			jsonOtherOption = JSONObject.fromObject(otheroption);

			// 解析主系列定义的json串
			yjsonarray = JSONArray.fromObject(ycordunit);

			// 图表头部公共配置
			echartInit(chart, chartid, jsonOtherOption);
			chart.append("var commonOption=\r\n");
			chart.append(otheroption);
			chart.append(";\r\n");
			chart.append("otheroption.push(commonOption);\r\n");
			chart.append("var option ={\r\n");
			chart.append("title : {text:'" + maintitle + "',subtext:'" + secondtitle + "'}\r\n");
			chart.append(",tooltip : {trigger:'item',axisPointer:{type: 'none'}}\r\n");
			chart.append(",legend : {data:[");
			for (int k = 0; k < yjsonarray.size(); k++) {
				yjsonObj = yjsonarray.getJSONObject(k);
				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));
				int int_ycordunit_seriesnamefromrow = parseParam(reportTable, ycordunit_seriesnamefromrow, "row") - 1;
				// 系列名称结束行号
				String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
				int int_ycordunit_seriesnametorow = parseParam(reportTable, ycordunit_seriesnametorow, "row") - 1;
				// 系列数据起始列号
				String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));
				ycordunit_seriesfromcol = validateCol(reportTable, ycordunit_seriesfromcol);
				int int_ycordunit_seriesfromcol = parseParam(reportTable, ycordunit_seriesfromcol, "col") - 1;
				// 系列数据结束列号
				String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {
					ycordunit_seriestocol = reportTable.getReportRows().get(0).getReportCells().size() + "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable, ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol = parseParam(reportTable, ycordunit_seriestocol, "col") - 1;

				if (k != 0) {
					chart.append(",");
				}
				for (int j = int_ycordunit_seriesfromcol, diverse = 0;; ) {
					if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
						chart.append("'" + cells[int_ycordunit_seriesnamefromrow][j].getShowvalue() + "'");
					} else {
						chart.append("'");
						String seriesname = "";
						for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
							if (m == int_ycordunit_seriesnamefromrow) {
								seriesname = cells[m][j].getShowvalue();
							} else {
								seriesname = seriesname + ResInfo.getResValue("thsreport_chartspilt") + cells[m][j].getShowvalue();
							}
						}
						chart.append(seriesname + "'");
					}
					// 判断是否到主系列右下边坐标
					if (j != int_ycordunit_seriestocol) {
						chart.append(",");
					}
					for (int i = 0; i < rowlist.size(); i++) {
						ReportRow row = rowlist.get(i);
						if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
							double value = Double.parseDouble(cells[i][j].getRealvalue());
							if (value > max) {
								max = value;
							}
						}
					}
					if (j >= int_ycordunit_seriestocol) {
						diverse = j-- - int_ycordunit_seriestocol;
					} else {
						diverse = j++ - int_ycordunit_seriestocol;
					}
					if (diverse == 0) {
						break;
					}
				}
				if (k == yjsonarray.size() - 1) {
					chart.append("]}\r\n");
				}
			}
			setToolbox(chart, jsonOtherOption, paramMap.get("customquery"));
			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");
			String isShow = "false";
			if ("true".equals(paramMap.get("customquery"))) {
				isShow = "true";
			}
			chart.append(",magicType : {show: true, type: ['pie', 'funnel']},restore : {show: true},saveAsImage : {show: true},myTool:{show : " + isShow + ",title : '编辑', icon : 'image://" + Path.CONTEXT_PATH + "/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed('" + paramMap.get("actionId") + "','" + paramMap.get("urlForedit") + "','" + paramMap.get("ediTtitle") + "','" + paramMap.get("editPageWidth") + "','" + paramMap.get("editPageHeight") + "');}},myTool1:{show : " + isShow + ",title : '删除', icon : 'image://" + Path.CONTEXT_PATH + "/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction('" + paramMap.get("actionId") + "','addRowNum')}}}}\r\n");
			chart.append(",polar:[{indicator:[");
			for (int i = 0; i < rowlist.size(); i++) {
				ReportRow row = rowlist.get(i);
				if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
					if (max > 100) {
						chart.append("{text:'" + getRowValue(row, xcordunit_col) + "', max: '" + max.intValue() + "'},");
					} else {
						chart.append("{text:'" + getRowValue(row, xcordunit_col) + "'},");
					}
				}
			}
			chart.deleteCharAt(chart.length() - 1);
			chart.append("]}]\r\n");
			chart.append(",calculable : false\r\n");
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
				chart.append(",grid:{x:" + x1 + ",y:" + y1 + ",x2:" + x2 + ",y2:" + y2 + ",width:" + layoutMap.get("width") + ",height:" + layoutMap.get("height") + ",}\r\n");
			} else {
				String x1 = null;
				String x2 = null;
				if (jsonOtherOption.containsKey("grid") && jsonOtherOption.getJSONObject("grid") != null) {
					x1 = jsonOtherOption.getJSONObject("grid").containsKey("x") ? jsonOtherOption.getJSONObject("grid").getString("x") : null;
					x2 = jsonOtherOption.getJSONObject("grid").containsKey("x2") ? jsonOtherOption.getJSONObject("grid").getString("x2") : null;
				}
				if (x1 == null || x2 == null) {
					chart.append(",grid:{x: '" + (x1 == null ? "75" : x1) + "',x2: '" + (x2 == null ? "75" : x2) + "'}\r\n");
				}
			}			
			chart.append(",series:[{");
			chart.append(" name:'" + ylabel + "'");
			if ("radar".equals(charttype)) {
				chart.append(",type:'radar'");
			}
			chart.append(",data:[");

			for (int k = 0; k < yjsonarray.size(); k++) {
				yjsonObj = yjsonarray.getJSONObject(k);
				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));
				int int_ycordunit_seriesnamefromrow = parseParam(reportTable, ycordunit_seriesnamefromrow, "row") - 1;
				// 系列名称结束行号
				String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
				int int_ycordunit_seriesnametorow = parseParam(reportTable, ycordunit_seriesnametorow, "row") - 1;
				// 系列数据起始列号
				String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));
				ycordunit_seriesfromcol = validateCol(reportTable, ycordunit_seriesfromcol);
				int int_ycordunit_seriesfromcol = parseParam(reportTable, ycordunit_seriesfromcol, "col") - 1;
				// 系列数据结束列号
				String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {
					ycordunit_seriestocol = reportTable.getReportRows().get(0).getReportCells().size() + "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable, ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol = parseParam(reportTable, ycordunit_seriestocol, "col") - 1;

				if (k != 0) {
					chart.append(",");
				}
				for (int j = int_ycordunit_seriesfromcol, diverse = 0;; ) {
					if (j != int_ycordunit_seriesfromcol) {
						chart.append(",");
					}
					if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
						chart.append("{name:'" + cells[int_ycordunit_seriesnamefromrow][j].getShowvalue() + "'");
					} else {
						chart.append("{name:'");
						String seriesname = "";
						for (int n = int_ycordunit_seriesnamefromrow; n <= int_ycordunit_seriesnametorow; n++) {
							if (n == int_ycordunit_seriesnamefromrow) {
								seriesname = cells[n][j].getShowvalue();
							} else {
								seriesname = seriesname + ResInfo.getResValue("thsreport_chartspilt") + cells[n][j].getShowvalue();
							}
						}
						chart.append(seriesname + "'");
					}
					setItemStyle(chart, yjsonObj, charttype);
					chart.append("\r\n" + ",value:[");

					for (int i = 0; i < rowlist.size(); i++) {
						ReportRow row = rowlist.get(i);
						if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
							chart.append("'" + cells[i][j].getRealvalue() + "',");
						}
					}
					chart.deleteCharAt(chart.length() - 1);
					chart.append("]}");
					if (j >= int_ycordunit_seriestocol) {
						diverse = j-- - int_ycordunit_seriestocol;
					} else {
						diverse = j++ - int_ycordunit_seriestocol;
					}
					if (diverse == 0) {
						break;
					}
				}
				if (k == yjsonarray.size() - 1) {
					chart.append("]\r\n");
					chart.append("}]\r\n");
				}
			}
			chart.append("};\r\n");
			chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");
			chart.append("chartAdd(myChart);\r\n");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 定义图表对象，返回到上层方法
		ReportEChart reportEChart = new ReportEChart();
		reportEChart.setChartId(chartid);
		reportEChart.setChartType(charttype);
		reportEChart.setWidth(divwidth);
		reportEChart.setHeight(divheight);
		reportEChart.setChartXml(chart.toString());
		reportTable.getReportECharts().add(reportEChart);
	}

	/**
	 * 
	 *<br>------------------------------<br>
	 * echarts地图封装
	 *
	 *@param reportTable	报表表格对象
	 *@param paramMap
	 */
	
	public static void creatMap(ReportTable reportTable, HashMap<String, String> paramMap) {
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String divheight = paramMap.get("divheight");
		String divwidth = paramMap.get("divwidth");
		String ycordunit = paramMap.get("ycordunit");

		String charttype = paramMap.get("charttype");
		// 获取整个图表的背景色
		String echartBackground = paramMap.get("echartbackground");
		
		Map<String, String> urlMap = new HashMap<String, String>();	//URL区域跳转		
		ycordunit = ycordunit.replaceAll("&", ",");
		// 定义图表的ID号
		String chartid = String.valueOf(reportTable.getReportECharts().size());
		JSONArray yjsonarray = null;
		String otheroption = paramMap.get("otheroption");
		JSONObject jsonOtherOption = null;
		// echarts代码
		StringBuffer chart = new StringBuffer();
		ReportEChart reportEChart = new ReportEChart();
		try {
			// 提取echarts配置项
			jsonOtherOption = JSONObject.fromObject(otheroption);
			// 解析主系列定义的json串
			yjsonarray = JSONArray.fromObject(ycordunit);
			// 地图头部公共配置
			echartBackground = Tool.isNull(echartBackground) ? "" : echartBackground;
			echartInit(chart, chartid, jsonOtherOption);
			chart.append("var commonOption=\r\n");
			chart.append(otheroption);
			chart.append(";\r\n");
			chart.append("var option ={\r\n");
			chart.append("title : {text:'" + maintitle + "',subtext:'" + secondtitle + "'}\r\n");
			if (!Tool.isNull(echartBackground)) {
				chart.append(",backgroundColor:'" + echartBackground + "'");
			}
			setMapLegend(chart, yjsonarray, reportTable, paramMap, reportEChart);
			
			chart.append(",tooltip : {trigger:'item', formatter: function(params){return mapRegionTooltip(params,option);}}\r\n");
			setGeoData(chart, paramMap);
			setLayout(chart, paramMap, jsonOtherOption);
			setMapToolbox(chart, paramMap);  //地图工具箱
			setMapSeries(chart, reportTable, yjsonarray, paramMap, urlMap);
			
			chart.append("};\r\n");
			chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");
			// 在浏览器控制台输出最终的json串
			chart.append("console.log(JSON.stringify(option));\r\n");
			chart.append("myChart.on('click', eConsole" + chartid + ");\r\n");
			chart.append("chartAdd(myChart);\r\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		reportEChart.setEchartBackground(echartBackground);
		reportEChart.setChartId(chartid);
		reportEChart.setChartType(charttype);
		reportEChart.setWidth(divwidth);
		reportEChart.setHeight(divheight);
		reportEChart.setChartXml(chart.toString());
		reportEChart.setUrlMap(urlMap);
		reportTable.getReportECharts().add(reportEChart);
	}
	
}
