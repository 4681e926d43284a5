package ths.jdp.report.fixedreport.actionlist;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportEChart;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 添加ECharts图工具类
 *
 */
public class ReportAddEChart {

	/**
	 * 仪表盘添加
	 * 
	 * @param reportTable
	 * @param paramMap
	 */
	public static void gauge(ReportTable reportTable, HashMap<String, String> paramMap) {
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String divwidth = paramMap.get("divwidth");
		String divheight = paramMap.get("divheight");
		String splitNumber = paramMap.get("splitNumber");
		String minNumber = paramMap.get("minNumber");
		String maxNumber = paramMap.get("maxNumber");
		String charttype = paramMap.get("charttype");
		String series = paramMap.get("series");
		String seriescolor = paramMap.get("seriescolor");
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

		// 此参数用于区分不同的图区
		String chartid = String.valueOf(reportTable.getReportECharts().size());
		String otheroption = paramMap.get("otheroption");
		JSONObject jsonOtherOption = null;

		ReportCell[][] cells = reportTable.getReportCells();
		JSONObject seriesObj = null;
		StringBuffer chart = new StringBuffer();
		try {
			seriesObj = JSONObject.fromObject(series);
			String seriescol = String.valueOf(seriesObj.get("seriescol"));
			seriescol = validateCol(reportTable, seriescol);
			int int_seriescol = parseParam(reportTable, seriescol, "col") - 1;
			String seriesrow = String.valueOf(seriesObj.get("seriesrow"));
			int int_seriesrow = parseParam(reportTable, seriesrow, "row") - 1;
			String datavalue = cells[int_seriesrow][int_seriescol].getRealvalue();
			String seriesname = String.valueOf(seriesObj.get("seriesname"));
			jsonOtherOption = JSONObject.fromObject(otheroption);
			echartInit(chart, chartid, jsonOtherOption);
			chart.append("var commonOption=\r\n");
			chart.append(otheroption);
			chart.append(";\r\n");
			chart.append("otheroption.push(commonOption);\r\n");
			chart.append("var option ={\r\n");
			chart.append("title : {text:'" + escapeJs(maintitle) + "',subtext:'" + escapeJs(secondtitle) + "'}\r\n");
			chart.append(",tooltip : {formatter: '{b} : {c}'}\r\n");

			setToolbox(chart, jsonOtherOption, paramMap.get("customquery"));
			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");
			String isShow = "false";
			if ("true".equals(paramMap.get("customquery"))) {
				isShow = "true";
			}
			chart.append(",restore : {show: true},saveAsImage : {show: true},myTool:{show : " + isShow + ",title : '编辑', icon : 'image://" + Path.CONTEXT_PATH
					+ "/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed('" + escapeJs(paramMap.get("actionId"))
					+ "','" + escapeJs(paramMap.get("urlForedit")) + "','" + escapeJs(paramMap.get("ediTtitle")) + "','" + escapeJs(paramMap.get("editPageWidth")) + "','"
					+ escapeJs(paramMap.get("editPageHeight")) + "');}},myTool1:{show :" + isShow + ",title : '删除', icon : 'image://" + Path.CONTEXT_PATH
					+ "/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction('" + escapeJs(paramMap.get("actionId"))
					+ "','addRowNum')}}" + "}}\r\n");
			// 修改数据源时重新定义grid
			if(layoutMap != null) {
				String x1 = layoutMap.get("x1");
				String x2 = layoutMap.get("x2");
				String y1 = layoutMap.get("y1");
				String y2 = layoutMap.get("y2");
				if(Tool.isNull(x1)) x1 = layoutMap.get("x");
				if(Tool.isNull(x2)) x2 = layoutMap.get("x");
				if(Tool.isNull(y1)) y1 = layoutMap.get("y");
				if(Tool.isNull(y2)) y2 = layoutMap.get("y");
				chart.append(",grid:{" + "x:" + x1 +  ",y:" + y1 + ",x2:" + x2 + ",y2:" + y2 + ",width:" +layoutMap.get("width") +  ",height:" + layoutMap.get("height") + ",}\r\n");				
			}else {
				String x1 = null;
				String x2 = null;
				//设置grid左右边界，防止label文字超出范围
				if(jsonOtherOption.containsKey("grid") && (jsonOtherOption.getJSONObject("grid") != null)) {
					x1 = jsonOtherOption.getJSONObject("grid").containsKey("x") ? jsonOtherOption.getJSONObject("grid").getString("x") : null;
					x2 = jsonOtherOption.getJSONObject("grid").containsKey("x2") ? jsonOtherOption.getJSONObject("grid").getString("x2") : null;
				}
				if(x1 == null || x2 == null) {
					chart.append(",grid:{x: '"+(x1 == null ? "75" : x1 )+"',x2: '" +(x2 == null ? "75" : x2) + "'}\r\n");
				}
			}
			chart.append(",series : [{");
			chart.append("type : 'gauge'");// gauge 仪表盘
			chart.append(",splitNumber : " + splitNumber);
			chart.append(",min : " + minNumber);
			chart.append(",max : " + maxNumber + "\r\n");
			chart.append(",axisLine : {lineStyle:{color:");
			if (Tool.isNull(seriescolor)) {
				chart.append("[[0.2, '#228b22'],[0.8, '#48b'],[1, '#ff4500']]"); // 默认颜色
			} else {
				chart.append(seriescolor);// 颜色选择 单颜色选择
			}
			chart.append(",width: 8}}\r\n");
			chart.append(",axisTick : {splitNumber: " + splitNumber + ",length:12,lineStyle:{color:'auto'}}\r\n");
			chart.append(",axisLabel : {textStyle: {color:'auto'}}\r\n");
			chart.append(",splitLine : {show:true,length:30,lineStyle:{color:'auto'}}\r\n");
			chart.append(",pointer : {width:5}\r\n");
			chart.append(",title : {show:true,offsetCenter:[0, '-40%'],textStyle:{fontWeight: 'bolder'}}\r\n");
			chart.append(",detail : {formatter:'{value}',textStyle:{color: 'auto',fontWeight: 'bolder'}}\r\n");
			chart.append(",data : [{value:'" + escapeJs(datavalue) + "',name:'" + escapeJs(seriesname) + "'}]");// [{value: 40, name: '完成率'}]
			chart.append("}]\r\n");
			chart.append("};\r\n");
			
			
			chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");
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
		reportTable.getReportECharts().add(reportEChart);
	}

	/**
	 * 散点图添加
	 * 
	 * @param reportTable
	 * @param paramMap
	 */
	public static void scatter(ReportTable reportTable, HashMap<String, String> paramMap) {
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String divheight = paramMap.get("divheight");
		String divwidth = paramMap.get("divwidth");
		String xcordunit = paramMap.get("xcordunit");
		String ycordunit = paramMap.get("ycordunit");
		String charttype = paramMap.get("charttype");
		String xlabel = paramMap.get("xlabel");
		String ylabel = paramMap.get("ylabel");
		ycordunit = ycordunit.replaceAll("&", ",");
		String otheroption = paramMap.get("otheroption");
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
		JSONObject jsonOtherOption = null;

		// 此参数用于区分不同的图区
		String chartid = String.valueOf(reportTable.getReportECharts().size());
		ReportCell[][] cells = reportTable.getReportCells();
		List<ReportRow> rowlist = reportTable.getReportRows();
		JSONObject xjsonObj = null;
		JSONArray yjsonarray = null;
		StringBuffer chart = new StringBuffer();
		try {
			xjsonObj = JSONObject.fromObject(xcordunit);
			// 根据json对象获取参数，并进行处理。
			String xcordunit_col = String.valueOf(xjsonObj.get("col"));
			// 验证标准列
			xcordunit_col = validateCol(reportTable, xcordunit_col);
			// 解析标准列的位置，同时将参数转换为数组的下标位置
			int int_xcordunit_col = parseParam(reportTable, xcordunit_col, "col") - 1;
			yjsonarray = JSONArray.fromObject(ycordunit);
			jsonOtherOption = JSONObject.fromObject(otheroption);
			echartInit(chart, chartid, jsonOtherOption);
			chart.append("var commonOption=\r\n");
			chart.append(otheroption);
			chart.append(";\r\n");
			chart.append("otheroption.push(commonOption);\r\n");
			chart.append("var option ={\r\n");
			chart.append("title : {text:'" + escapeJs(maintitle) + "',subtext:'" + escapeJs(secondtitle) + "'}\r\n");
			chart.append(",tooltip : {trigger:'item'}\r\n");
			chart.append(",legend : {data:[");
			for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);
				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));
				int int_ycordunit_seriesnamefromrow = parseParam(reportTable, ycordunit_seriesnamefromrow, "row") - 1;

				String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
				int int_ycordunit_seriesnametorow = parseParam(reportTable, ycordunit_seriesnametorow, "row") - 1;

				String ycordunit_seriescol = String.valueOf(yjsonObj.get("seriescol"));
				ycordunit_seriescol = validateCol(reportTable, ycordunit_seriescol);
				int int_ycordunit_seriescol = parseParam(reportTable, ycordunit_seriescol, "col") - 1;
				if (k != 0) {
					chart.append(",");
				}
				if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
					chart.append("'" + escapeJs(cells[int_ycordunit_seriesnamefromrow][int_ycordunit_seriescol].getShowvalue()) + "'");
				} else { // 系列名称跨多行时拼接
					chart.append("'");
					String seriesname = "";
					for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
						if (m == int_ycordunit_seriesnamefromrow) {
							seriesname = cells[m][int_ycordunit_seriescol].getShowvalue();
						} else {
							seriesname = seriesname + ResInfo.getResValue("thsreport_chartspilt") + cells[m][int_ycordunit_seriescol].getShowvalue();
						}
					}
					chart.append(escapeJs(seriesname) + "'");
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
			chart.append(",restore : {show: true},saveAsImage : {show: true},myTool:{show : " + isShow + ",title : '编辑', icon : 'image://" + Path.CONTEXT_PATH
					+ "/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed('" + escapeJs(paramMap.get("actionId"))
					+ "','" + escapeJs(paramMap.get("urlForedit")) + "','" + escapeJs(paramMap.get("ediTtitle")) + "','" + escapeJs(paramMap.get("editPageWidth")) + "','"
					+ escapeJs(paramMap.get("editPageHeight")) + "');}},myTool1:{show : " + isShow + ",title : '删除', icon : 'image://" + Path.CONTEXT_PATH
					+ "/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction('" + escapeJs(paramMap.get("actionId"))
					+ "','addRowNum')}}" + "}}\r\n");
			// 修改数据源时重新定义grid
			if(layoutMap != null) {
				String x1 = layoutMap.get("x1");
				String x2 = layoutMap.get("x2");
				String y1 = layoutMap.get("y1");
				String y2 = layoutMap.get("y2");
				if(Tool.isNull(x1)) x1 = layoutMap.get("x");
				if(Tool.isNull(x2)) x2 = layoutMap.get("x");
				if(Tool.isNull(y1)) y1 = layoutMap.get("y");
				if(Tool.isNull(y2)) y2 = layoutMap.get("y");
				chart.append(",grid:{" + "x:" + x1 +  ",y:" + y1 + ",x2:" + x2 + ",y2:" + y2 + ",width:" +layoutMap.get("width") +  ",height:" + layoutMap.get("height") + ",}\r\n");		
			}else {
				String x1 = null;
				String x2 = null;
				//设置grid左右边界，防止label文字超出范围
				if(jsonOtherOption.containsKey("grid") && (jsonOtherOption.getJSONObject("grid") != null)) {
					x1 = jsonOtherOption.getJSONObject("grid").containsKey("x") ? jsonOtherOption.getJSONObject("grid").getString("x") : null;
					x2 = jsonOtherOption.getJSONObject("grid").containsKey("x2") ? jsonOtherOption.getJSONObject("grid").getString("x2") : null;
				}
				if(x1 == null || x2 == null) {
					chart.append(",grid:{x: '"+(x1 == null ? "75" : x1 )+"',x2: '" +(x2 == null ? "75" : x2) + "'}\r\n");
				}
			}

			chart.append(",xAxis:[{");
			chart.append("name:'" + escapeJs(xlabel) + "'"); // 横坐标名称
			setxAxisLabel(chart, jsonOtherOption, charttype);
			chart.append(",data:[");
			for (int i = 0; i < rowlist.size(); i++) {
				ReportRow row = rowlist.get(i);
				if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
					chart.append("'" + escapeJs(getRowValue(row, xcordunit_col)) + "',");
				}
			}
			chart.deleteCharAt(chart.length() - 1);
			chart.append("]");
			chart.append(",type:'category'}]");

			chart.append(",yAxis:[{type:'value'");
			setyAxisLabel(chart, jsonOtherOption, charttype, null);
			chart.append(",name:'" + escapeJs(ylabel) + "'}]\r\n");

			/**
			 * 图区
			 */
			chart.append(",series:["); // 系列列表。每个系列通过 type 决定自己的图表类型

			for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);

				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));
				int int_ycordunit_seriesnamefromrow = parseParam(reportTable, ycordunit_seriesnamefromrow, "row") - 1;

				String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
				int int_ycordunit_seriesnametorow = parseParam(reportTable, ycordunit_seriesnametorow, "row") - 1;

				String ycordunit_seriescol = String.valueOf(yjsonObj.get("seriescol"));
				ycordunit_seriescol = validateCol(reportTable, ycordunit_seriescol);
				int int_ycordunit_seriescol = parseParam(reportTable, ycordunit_seriescol, "col") - 1;

				if (k != 0) {
					chart.append(",");
				}
				if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
					chart.append("{name:'" + escapeJs(cells[int_ycordunit_seriesnamefromrow][int_ycordunit_seriescol].getShowvalue()));
					chart.append("',type:'scatter'");
					chart.append(",data:[");
				} else { // 系列名称跨多行时拼接
					chart.append("{name:'");
					String seriesname = "";
					for (int n = int_ycordunit_seriesnamefromrow; n <= int_ycordunit_seriesnametorow; n++) {
						if (n == int_ycordunit_seriesnamefromrow) {
							seriesname = cells[n][int_ycordunit_seriescol].getShowvalue();
						} else {
							seriesname = seriesname + ResInfo.getResValue("thsreport_chartspilt") + cells[n][int_ycordunit_seriescol].getShowvalue();
						}
					}
					chart.append(escapeJs(seriesname) + "'");
					chart.append(",type:'scatter'");
					chart.append(",data:[");
				}

				for (int i = 0; i < rowlist.size(); i++) {
					ReportRow row = rowlist.get(i);
					if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
						chart.append(cells[i][int_ycordunit_seriescol].getShowvalue() + ",");
					}
				}
				chart.deleteCharAt(chart.length() - 1);
				chart.append("]");

				setItemStyle(chart, yjsonObj, charttype);

				setMakelineAndMakepoint(chart, yjsonObj, rowlist.size());

				chart.append("}\r\n");
			}
			chart.append("]\r\n");

			chart.append("};\r\n");
			
			chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");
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
		reportTable.getReportECharts().add(reportEChart);
	}

	/**
	 * 转义放入JavaScript单引号字符串中的文本
	 */
	private static String escapeJs(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\r': sb.append("\\r"); break;
			case '\n': sb.append("\\n"); break;
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			case '&': sb.append("\\x26"); break;
			default:
				if (c == 0x2028 || c == 0x2029) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

}
