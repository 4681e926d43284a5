package ths.jdp.report.fixedreport.actionlist;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportEChart;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * <p>Title: ReportAddEChart</p>
 * <p>Description: echart类型图表的添加</p>
 */

public class ReportAddEChart {

	/**
	 * 
	 * <p>Description: 进行折线图或柱图的解析、js生成</p>
	 * @param reportTable
	 * @param paramMap
	 *            {charttype: 图表类型(line/stack/area/柱图) ,xcordunit: x轴参数
	 *            ,ycordunit: y轴序列参数 ,divwidth: 图表宽度 ,divheight: 图表高度
	 *            ,maintitle: 图表主标题 ,secondtitle: 图表副标题
	 *            ,xlabel: 维度显示名称 ,ylabel: 指标显示名称 ,actionId: 图表 actionId }
	 */
	public static void lineOrColumn(ReportTable reportTable,
			HashMap<String, String> paramMap) {

		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String divheight = paramMap.get("divheight");
		String divwidth = paramMap.get("divwidth");
		String xcordunit = paramMap.get("xcordunit");
		String ycordunit = paramMap.get("ycordunit");
		String charttype = paramMap.get("charttype");
		String xlabel = paramMap.get("xlabel");
		String ylabel = paramMap.get("ylabel");
		String layout = paramMap.get("layout");
		Map urlMap = new HashMap();
		int seriesIndex = 0;
		int dataIndex = 0;

		HashMap<String, String> layoutMap = null;
		if(layout != null){
			layoutMap = new HashMap();
			String[] strings = layout.split(",");
			for(String str : strings){
				String[] args = str.split(":");
				layoutMap.put(args[0], args[1]);
			}
		}
		ycordunit = ycordunit.replaceAll("&", ",");
		String chartid = String.valueOf(reportTable.getReportECharts().size());
		ReportCell[][] cells = reportTable.getReportCells();
		List<ReportRow> rowlist = reportTable.getReportRows();
		JSONObject xjsonObj = null;
		JSONArray yjsonarray = null;
		String otheroption = paramMap.get("otheroption");
		JSONObject jsonOtherOption = null;
		StringBuffer chart = new StringBuffer();
		try {
			xjsonObj = JSONObject.fromObject(xcordunit);
			String xcordunit_col = String.valueOf(xjsonObj.get("col"));
			xcordunit_col = validateCol(reportTable, xcordunit_col);
			
			jsonOtherOption = JSONObject.fromObject(otheroption);

			yjsonarray = JSONArray.fromObject(ycordunit);

			
			echartInit(chart, chartid, jsonOtherOption);

			chart.append("var commonOption=\r\n");
			
			chart.append(otheroption);
			
			chart.append(";\r\n");
			
			chart.append("otheroption.push(commonOption);\r\n");
			
			chart.append("var option ={\r\n");
			chart.append("title : {text:" + jsString(maintitle) + ",subtext:"
					+ jsString(secondtitle) + "}\r\n");
			chart.append(",tooltip : {trigger:'item',axisPointer:{type: 'none'}}\r\n");

			chart.append(",legend : {data:[");
			Map<String, String> seriesMap = new HashMap();
			for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);
				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj
						.get("seriesnamefromrow"));
				int int_ycordunit_seriesnamefromrow = parseParam(reportTable,
						ycordunit_seriesnamefromrow, "row") - 1;
				String ycordunit_seriesnametorow = String.valueOf(yjsonObj
						.get("seriesnametorow"));
				int int_ycordunit_seriesnametorow = parseParam(reportTable,
						ycordunit_seriesnametorow, "row") - 1;
				String ycordunit_seriesfromcol = String.valueOf(yjsonObj
						.get("seriesfromcol"));
				ycordunit_seriesfromcol = validateCol(reportTable,
						ycordunit_seriesfromcol);
				int int_ycordunit_seriesfromcol = parseParam(reportTable,
						ycordunit_seriesfromcol, "col") - 1;
				String ycordunit_seriestocol = String.valueOf(yjsonObj
						.get("seriestocol"));
				String ycordunit_seriesshow = "true";
				if (yjsonObj.containsKey("series_show")) {
					ycordunit_seriesshow =yjsonObj.getString("series_show");
				}
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {
					ycordunit_seriestocol = reportTable.getReportRows().get(0)
							.getReportCells().size() + "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable,
							ycordunit_seriestocol);
				}
				// 结束列
				int int_ycordunit_seriestocol = parseParam(reportTable,
						ycordunit_seriestocol, "col") - 1;

				if (k != 0)
					chart.append(",");
				int j = int_ycordunit_seriesfromcol;
				int diverse = 0;
				do {
					if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
						chart.append(jsString(cells[int_ycordunit_seriesnamefromrow][j]
										.getShowvalue()));
						seriesMap.put(cells[int_ycordunit_seriesnamefromrow][j]
								.getShowvalue(), ycordunit_seriesshow);
					} else {
						String seriesname = "";
						for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
							// 如果是第一个
							if (m == int_ycordunit_seriesnamefromrow) {
								seriesname = cells[m][j].getShowvalue();
							} else {
								seriesname += ResInfo
										.getResValue("thsreport_chartspilt")
										+ cells[m][j].getShowvalue();
							}
						}
						chart.append(jsString(seriesname));
						seriesMap.put(seriesname, ycordunit_seriesshow);
					}
					if (j != int_ycordunit_seriestocol) {
						chart.append(",");
					}
					if (j >= int_ycordunit_seriestocol)
						diverse = j-- - int_ycordunit_seriestocol;
					else
						diverse = j++ - int_ycordunit_seriestocol;
				} while (diverse != 0);
				if (k == yjsonarray.size() - 1) {
					chart.append("]");
				}
			}
			chart.append(",selected:{");
			int seriesindex = 0;
			for (Map.Entry<String, String> entry : seriesMap.entrySet()) {
				seriesindex++;
				chart.append(jsString(entry.getKey()) + ":" + entry.getValue());
				if(seriesindex !=seriesMap.size())
					chart.append(",");
			}
			chart.append("}}\r\n");
			
			//设置工具条
			setToolbox(chart, jsonOtherOption,  paramMap.get("customquery"));
			
			String isShow = "false";
			if("true".equals(paramMap.get("customquery"))){
				isShow = "true";
			}
			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");
			chart.append(",magicType : {show: true, type: ['line','bar','stack','tiled']},restore : {show: true},saveAsImage : {show: true},myTool:{show : "
					+isShow+",title : '编辑', icon : 'image://"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed("+jsString(paramMap.get("actionId"))+","+jsString(paramMap.get("urlForedit"))+","+jsString(paramMap.get("ediTtitle"))+","+jsString(paramMap.get("editPageWidth"))+","+jsString(paramMap.get("editPageHeight"))+");}},"
					+ "myTool1:{show : " +isShow+",title : '删除', icon : 'image://"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction("+jsString(paramMap.get("actionId"))+",'addRowNum')}}"
					+"}}\r\n");
			
			//calculable
			chart.append(",calculable : false\r\n");
			
			if(layoutMap != null){
				
				String x1 = layoutMap.get("x1");
				String x2 = layoutMap.get("x2");
				String y1 = layoutMap.get("y1");
				String y2 = layoutMap.get("y2");
				if(Tool.isNull(x1)){
					x1 = layoutMap.get("x");
				}
				if(Tool.isNull(x2)){
					x2 = layoutMap.get("x");
				}
				if(Tool.isNull(y1)){
					y1 = layoutMap.get("y");
				}
				if(Tool.isNull(y2)){
					y2 = layoutMap.get("y");
				}
				chart.append(",grid:{x:"+x1+",y:"+y1+",x2:"+x2+",y2:"+y2+"}\r\n");
				
			} else {
				String x1 = null; 
				String x2 = null;
				//grid
				if(jsonOtherOption.containsKey("grid") && jsonOtherOption.getJSONObject("grid") != null){
					x1 = jsonOtherOption.getJSONObject("grid").containsKey("x") ? jsonOtherOption.getJSONObject("grid").getString("x") : null;
					x2 = jsonOtherOption.getJSONObject("grid").containsKey("x2") ? jsonOtherOption.getJSONObject("grid").getString("x2") : null;
				}
				if(x1 == null || x2 == null){
					chart.append(",grid:{x: '"+(x1==null?"75":x1)+"',x2: '"+(x2==null?"75":x2)+"'}\r\n");
				}
			}

			//datazoom
			if(jsonOtherOption.containsKey("dataZoom") && jsonOtherOption.getJSONArray("dataZoom") != null){
				setDataZoom(chart,jsonOtherOption.getJSONArray("dataZoom"));
			}
		
			// x轴
			chart.append(",xAxis:[{name:" + jsString(xlabel));
			setxAxisLabel(chart,jsonOtherOption, charttype);
			chart.append(",type:'category'");
			chart.append(",data:[");
			for (int i = 0; i < rowlist.size(); i++) {
				ReportRow row = rowlist.get(i);
				if (row.isTitle() || row.isHidden() || row.isSum()) {
					continue;
				}
				chart.append(jsString(getRowValue(row, xcordunit_col)) + ",");
			}
			chart.deleteCharAt(chart.length() - 1);
			chart.append("]}]\r\n");

			// y轴
			chart.append(",yAxis:[{type:'value'");
			if(yjsonarray.size()>0)
				setyAxisLabel(chart,jsonOtherOption,charttype,yjsonarray.getJSONObject(0));
			else
				setyAxisLabel(chart,jsonOtherOption,charttype,null);
			chart.append(",name:" + jsString(ylabel) + "}]\r\n");
			// 序列
			chart.append(",series:[");
			for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);
				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj
						.get("seriesnamefromrow"));

				// 序列名起始行
				int int_ycordunit_seriesnamefromrow = parseParam(reportTable,
						ycordunit_seriesnamefromrow, "row") - 1;
				String ycordunit_seriesnametorow = String.valueOf(yjsonObj
						.get("seriesnametorow"));
				// 序列名结束行
				int int_ycordunit_seriesnametorow = parseParam(reportTable,
						ycordunit_seriesnametorow, "row") - 1;
				String ycordunit_seriesfromcol = String.valueOf(yjsonObj
						.get("seriesfromcol"));
				ycordunit_seriesfromcol = validateCol(reportTable,
						ycordunit_seriesfromcol);
				// 开始列
				int int_ycordunit_seriesfromcol = parseParam(reportTable,
						ycordunit_seriesfromcol, "col") - 1;
				String ycordunit_seriestocol = String.valueOf(yjsonObj
						.get("seriestocol"));
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {
					ycordunit_seriestocol = reportTable.getReportRows().get(0)
							.getReportCells().size() + "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable,
							ycordunit_seriestocol);
				}
				// 结束列
				int int_ycordunit_seriestocol = parseParam(reportTable,
						ycordunit_seriestocol, "col") - 1;

				String ycordunit_serieslinesmooth = String.valueOf(yjsonObj
						.get("series_line_smooth"));
				double ycordunit_serieslinesmoothvalue = 0;
				if ("true".equals(ycordunit_serieslinesmooth)) {
					String smoothValue = String.valueOf(yjsonObj
							.get("series_line_smooth_value"));
					if (Tool.isNull(smoothValue)
							|| Double.valueOf(smoothValue) < 0
							|| Double.valueOf(smoothValue) > 1) {
						ycordunit_serieslinesmoothvalue = 0.5;
					} else {
						ycordunit_serieslinesmoothvalue = Double
								.valueOf(smoothValue);
					}

				}

				if (k != 0)
					chart.append(",");
				int j = int_ycordunit_seriesfromcol;

				int diverse = 0;
				do {
					if (j != int_ycordunit_seriesfromcol) {
						chart.append(",");
					}
					if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
						chart.append("{name:"
								+ jsString(cells[int_ycordunit_seriesnamefromrow][j]
										.getShowvalue()));
						if ("line".equals(charttype)) {
							chart.append(",type:'line'");
							if (ycordunit_serieslinesmoothvalue > 0) {
								chart.append(",smooth:"
										+ ycordunit_serieslinesmoothvalue);
							}
						} else if ("stack".equals(charttype)) {
							chart.append(",stack:'堆叠'");
							chart.append(",type:'bar'");
						} else if ("area".equals(charttype)) {
							chart.append(",type:'line'");
							chart.append(",smooth:true");
						} else {
							chart.append(",type:'bar'");
						}

					} else {
						String seriesname = "";
						for (int n = int_ycordunit_seriesnamefromrow; n <= int_ycordunit_seriesnametorow; n++) {
							// 如果是第一个
							if (n == int_ycordunit_seriesnamefromrow) {
								seriesname = cells[n][j].getShowvalue();
							} else {
								seriesname += ResInfo
										.getResValue("thsreport_chartspilt")
										+ cells[n][j].getShowvalue();
							}
						}
						chart.append("{name:" + jsString(seriesname));
						if ("line".equals(charttype)) {
							chart.append(",type:'line'");
							if (ycordunit_serieslinesmoothvalue > 0) {
								chart.append(",smooth:"
										+ ycordunit_serieslinesmoothvalue);
							}
						} else if ("stack".equals(charttype)) {
							chart.append(",stack:'堆叠'");
							chart.append(",type:'bar'");
						} else if ("area".equals(charttype)) {
							chart.append(",type:'line'");
							chart.append(",smooth:true");
						} else {
							chart.append(",type:'bar'");
						}
					}

					setItemStyle(chart, yjsonObj, charttype);
					setMakelineAndMakepoint(chart, yjsonObj, rowlist.size());
					chart.append("\r\n,data:[");
					dataIndex = 0;
					for (int i = 0; i < rowlist.size(); i++) {
						ReportRow row = rowlist.get(i);
						if (row.isTitle() || row.isHidden() || row.isSum()) {
							continue;
						}
						if(!Tool.isNull(cells[i][j].getRealvalue())){
							chart.append(jsString(cells[i][j].getRealvalue()) + ",");
						}else{
							chart.append("'-',");
						}
						List<String> cellurls = cells[i][j].getCellurls();
						if(cellurls != null && cellurls.size() > 0){
							urlMap.put(seriesIndex + "_" + dataIndex, cellurls.get(cellurls.size() - 1));
						}
						dataIndex ++;
					}
					seriesIndex ++;
				
					chart.deleteCharAt(chart.length() - 1);
					chart.append("]}");
					// 列的推进放在循环尾部

					if (j >= int_ycordunit_seriestocol)
						diverse = j-- - int_ycordunit_seriestocol;
					else
						diverse = j++ - int_ycordunit_seriestocol;
				} while (diverse != 0);

				if (k == yjsonarray.size() - 1) {
					// 添加汇总序列
					addSumSeries(chart, yjsonObj, charttype, rowlist);
					chart.append("]\r\n");
				}

			}

			chart.append("};\r\n");
			
			chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");
			
			chart.append("myChart.on('click', eConsole" + chartid + ");\r\n");

			// 登记图表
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

	private static String jsString(Object value) {
		return JSONUtils.quote(String.valueOf(value));
	}

	

}
