/*
 * Turns a laid-out report table into ECharts browser scripts. Each public method reads chart
 * settings from a string map, walks the table's cells and rows, and builds a require(...) block
 * that starts a chart in the element 'echart_div' plus an id; it then adds the result to the same
 * table as a ReportEChart. The id is the number of charts already on the table, so ids follow
 * creation order and match list positions. Row and column settings pass through validateCol and
 * parseParam before they index cells. The private helpers append theme, toolbox, axis, style and
 * mark fragments to one shared buffer in a fixed order that keeps the JavaScript braces balanced.
 * An exception while building empties the script, but the chart entry is still added.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.nfunk.jep.JEP;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportEChart;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/***
 * 创建图表动作
 * 图表类型：
 * 折线图、面积图、竖向柱状图、条形图、堆叠图(含百分比)、饼图、漏斗图、雷达图、散点图、地图、双Y轴图 
 * 双Y轴折线，含面积图、竖向柱状图可选
 * 双Y轴竖向柱状，含折线图、面积图可选
 * 
 *         X轴
 *         标题
 *             /-------------\
 *         Y轴 |                         |Y轴
 *        标题|                 | 标题
 *             |____________|
 *               图表标题
 * 
 * 图表布局由X1、X2、Y1、Y2、width、height六个数决定
 * X1：图表图片X轴距离画布左侧
 * Y1：图表图片Y轴距离画布上方
 * width：图表宽度
 * X2：X2+width=图表图片X轴距离画布右侧
 * Y2：Y2+height=图表图片Y轴距离画布下侧
 * height：图表高度
 * 
 **/
public class ReportAddEChart2 {


	/***
	 * 折线图、面积图、竖向柱状图
	 **/
	public static void lineOrColumn(ReportTable reportTable, HashMap<String, String> paramMap) {
		// Builds a vertical category chart. The x axis lists labels taken from the xcordunit
		// columns of each visible data row. Every column in each ycordunit block becomes one
		// series, whose type follows charttype: 'line', 'stack', 'area', or a plain bar for
		// anything else. The legend loop and the series loop resolve the same ranges in the same
		// order, so legend names match series names one for one.
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String divheight = paramMap.get("divheight");
		String divwidth = paramMap.get("divwidth");
		// urlMap collects one link per data cell under keys "seriesIndex_dataIndex". Series are
		// counted in the order they are emitted across all blocks, and points are counted over
		// visible rows only. The map is stored on the ReportEChart with the script.
		Map<String, String> urlMap = new HashMap<String, String>();
		int seriesIndex = 0;
		int dataIndex = 0;
		// 传过来的X轴数据格式如：{"col":"1,2"}
		// 一般是把第N列或第N行作为X轴
		String xcordunit = paramMap.get("xcordunit");
		// 传过来的Y轴数据格式如：
		// [{"seriesnamefromrow":"1","seriesnametorow":"3","seriesfromcol":"2","seriestocol":"4"},{"seriesnamefromrow":"1","seriesnametorow":"1","seriesfromcol":"5","seriestocol":"5"}]
		// 可以有多个数据序列，每个数据序列取值范围可以是一块区域
		String ycordunit = paramMap.get("ycordunit");
		String charttype = paramMap.get("charttype");
		String xlabel = paramMap.get("xlabel");
		String ylabel = paramMap.get("ylabel");
		String layout = paramMap.get("layout");
		// layout is a comma list of key:value pairs; for example "x:40,y1:60,width:500" gives
		// x=40, y1=60 and width=500. Every entry needs a colon, because args[1] is read without a
		// check and this runs before the try block.
		HashMap<String, String> layoutMap = null;
		if (layout != null) {
			layoutMap = new HashMap<String, String>();
			String[] strings = layout.split(",");
			for (String str : strings) {
				String[] args = str.split(":");
				layoutMap.put(args[0], args[1]);
			}
		}
		// The series JSON arrives with '&' in place of its commas, and they are restored before
		// parsing. ycordunit must be present, since this line runs outside the try block.
		ycordunit = ycordunit.replaceAll("&", ",");
		// The count is read before this chart is appended, so it equals the new chart's index in
		// getReportECharts(). It also ties together the div id and the click handler name written
		// into the script.
		String chartid = String.valueOf(reportTable.getReportECharts().size());
		ReportCell[][] cells = reportTable.getReportCells();
		List<ReportRow> rowlist = reportTable.getReportRows();
		JSONObject xjsonObj = null;
		JSONArray yjsonarray = null;
		String otheroption = paramMap.get("otheroption");
		JSONObject jsonOtherOption = null;

		// All script text builds up here. The catch block clears it, so a failure leaves an empty
		// script rather than half-built JavaScript.
		StringBuffer chart = new StringBuffer();
		try {
			xjsonObj = JSONObject.fromObject(xcordunit);
			String xcordunit_col = String.valueOf(xjsonObj.get("col"));
			// validateCol caps each listed column at the table width; "2,9" on a 6-column table
			// becomes "2,6". The result stays 1-based and comma separated, the form getRowValue
			// expects.
			xcordunit_col = validateCol(reportTable, xcordunit_col);

			jsonOtherOption = JSONObject.fromObject(otheroption);
			yjsonarray = JSONArray.fromObject(ycordunit);
			chart.append("require(\r\n");
			chart.append("[\r\n");
			chart.append("'echarts',\r\n");
			chart.append("'echarts/chart/bar',\r\n ");
			chart.append("'echarts/chart/line'\r\n");
			chart.append("],\r\n");
			chart.append("function (ec) {\r\n");
			chart.append("");
			chart.append("var myChart = ec.init(document.getElementById('echart_div" + chartid + "'));\r\n");
			// The theme is set first. The raw otheroption object is then applied as a base option,
			// and this chart's own option is set later on top of it.
			setTheme(chart, jsonOtherOption);
			initCommonOption(chart, otheroption);
			chart.append("var option ={\r\n");
			// 标题
			chart.append("title : {text:'" + maintitle + "',subtext:'" + secondtitle + "'}\r\n");
			// 数据提示
			chart.append(",tooltip : {trigger:'axis',axisPointer:{type: 'none'}}\r\n");
			// 图例
			chart.append(",legend : {data:[");
			// Resolves one ycordunit block per k. Rows and columns are 1-based expressions, in
			// which N may stand for the total count; parseParam evaluates them and minus one gives
			// the 0-based index. A seriestocol of "-1" means the last column. It is taken from the
			// cell count of the first report row and skips validateCol.
			for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);
				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));
				int int_ycordunit_seriesnamefromrow = parseParam(reportTable,ycordunit_seriesnamefromrow, "row") - 1;
				String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
				int int_ycordunit_seriesnametorow = parseParam(reportTable,ycordunit_seriesnametorow, "row") - 1;
				String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));
				ycordunit_seriesfromcol = validateCol(reportTable, ycordunit_seriesfromcol);
				int int_ycordunit_seriesfromcol = parseParam(reportTable, ycordunit_seriesfromcol, "col") - 1;
				String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {// 选择到最后一列
					ycordunit_seriestocol = reportTable.getReportRows().get(0).getReportCells().size() + "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable, ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol =parseParam(reportTable, ycordunit_seriestocol,"col") - 1;

				// Blocks after the first are joined to the names already written with a comma, so
				// all blocks share one legend data array.
				if (k != 0)
					chart.append(",");
				// earch by col
				if (int_ycordunit_seriestocol >= int_ycordunit_seriesfromcol) {
					for (int j = int_ycordunit_seriesfromcol; j <= int_ycordunit_seriestocol; j++) {
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("'" + ReportAddEChart.escapeJs(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue()) + "'");
						} else {
							chart.append("'");
							String seriesname = "";
							for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
								if (m == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[m][j].getShowvalue();
								} else {
									seriesname += ResInfo.getResValue("thsreport_chartspilt")+ cells[m][j].getShowvalue();
								}
							}
							chart.append(ReportAddEChart.escapeJs(seriesname) + "'");
						}
						// Commas go between names within a block but not after the last one; the
						// separator between blocks is added at the top of the loop.
						if (j != int_ycordunit_seriestocol)
							chart.append(",");
					}
				} else {
					for (int j = int_ycordunit_seriesfromcol; j >= int_ycordunit_seriestocol; j--) {
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("'"+ ReportAddEChart.escapeJs(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue()) + "'");
						} else {
							chart.append("'");
							String seriesname = "";
							for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
								if (m == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[m][j].getShowvalue();
								} else {
									seriesname += ResInfo.getResValue("thsreport_chartspilt")+ cells[m][j].getShowvalue();
								}
							}
							chart.append(ReportAddEChart.escapeJs(seriesname) + "'");
						}
						if (j != int_ycordunit_seriestocol)
							chart.append(",");
					}
				}
				// The legend closes only after the last block.
				if (k == yjsonarray.size() - 1) {
					chart.append("]}\r\n");
				}
			}

			// setToolbox opens the toolbox object and leaves it open. The feature string appended
			// next ends with braces that close the onclick function, myTool1, feature and toolbox
			// in turn, so the two calls must stay together.
			setToolbox(chart, jsonOtherOption, paramMap.get("customquery")) ;
			
			// The edit and delete icons show only when customquery is exactly "true". Their
			// onclick handlers call the page functions modifed and deleteAction with the action id
			// and edit-page settings copied from paramMap as they are.
			String isShow = "false";
			if("true".equals(paramMap.get("customquery"))){
				isShow = "true";
			}
			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");
			chart.append(",magicType : {show: true, type: ['line','bar','stack','tiled']},restore : {show: true},saveAsImage : {show: false},myTool:{show : "+isShow+",title : '编辑', icon : '"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed('"+paramMap.get("actionId")+"','"+paramMap.get("urlForedit")+"','"+paramMap.get("ediTtitle")+"','"+paramMap.get("editPageWidth")+"','"+paramMap.get("editPageHeight")+"');}},myTool1:{show : "+isShow+",title : '删除', icon : '"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction('"+paramMap.get("actionId")+"','addRowNum')}}}}\r\n");
			chart.append(",calculable : false\r\n");
			// A missing x1, x2, y1 or y2 falls back to the shared x or y value. Layout "x:40,y:60"
			// gives a grid with x 40, x2 40, y 60 and y2 60.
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
				chart.append(",grid:{x:" + x1 + ",y:" + y1 + ",x2:" + x2
						+ ",y2:" + y2 + "}\r\n");
			}

			// X轴
			chart.append(",xAxis:[{name:'" + xlabel + "'");
			// Axis line, split line, rotation and interval come from otheroption. They are written
			// before the type and data, inside the same axis object.
			setxAxisLabel(chart, jsonOtherOption, charttype);
			chart.append(",type:'category'");
			chart.append(",data:[");
			// Only rows that are not title, hidden or sum rows give a category. The series loop
			// uses the same filter, so each data array lines up with these labels point for point.
			for (int i = 0; i < rowlist.size(); i++) {
				ReportRow row = rowlist.get(i);
				if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
					chart.append("'" + ReportAddEChart.escapeJs(getRowValue(row, xcordunit_col)) + "',");
				}
			}
			// Every label is written with a trailing comma, so the last character is dropped
			// before the array is closed.
			chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
			chart.append("]}]\r\n");
			// Y轴
			chart.append(",yAxis:[{type:'value'");
			// Percent formatting on the value axis is decided by the first series block alone.
			if(yjsonarray.size()>0){
				setyAxisLabel(chart, jsonOtherOption, charttype, yjsonarray.getJSONObject(0));
			}else{
				setyAxisLabel(chart, jsonOtherOption, charttype, null);
			}
			
			chart.append(",name:'" + ylabel + "'}]\r\n");

			// 数据
			chart.append(",series:[");
			// Repeats the legend's range resolution, so each column gives one series object in the
			// same position as its legend entry.
			for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);
				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));
				int int_ycordunit_seriesnamefromrow = parseParam(reportTable,ycordunit_seriesnamefromrow, "row") - 1;
				String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
				int int_ycordunit_seriesnametorow = parseParam(reportTable,ycordunit_seriesnametorow, "row") - 1;
				String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));
				ycordunit_seriesfromcol = validateCol(reportTable, ycordunit_seriesfromcol);
				int int_ycordunit_seriesfromcol = parseParam(reportTable, ycordunit_seriesfromcol, "col") - 1;
				String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {// 选择到最后一列
					ycordunit_seriestocol = reportTable.getReportRows().get(0)
							.getReportCells().size()
							+ "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable,
							ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol = parseParam(reportTable,
						ycordunit_seriestocol, "col") - 1;
				if (k != 0)
					chart.append(",");
				// earch by col
				if (int_ycordunit_seriestocol >= int_ycordunit_seriesfromcol) {
					for (int j = int_ycordunit_seriesfromcol; j <= int_ycordunit_seriestocol; j++) {
						if (j != int_ycordunit_seriesfromcol) {
							chart.append(",");
						}
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("{name:'"
									+ ReportAddEChart.escapeJs(cells[int_ycordunit_seriesnamefromrow][j]
											.getShowvalue()) + "'");
							// 'stack' puts every series into one stack with a fixed name. 'area'
							// is a smoothed line whose fill setItemStyle adds later.
							if ("line".equals(charttype)) {
								chart.append(",type:'line'");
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
							chart.append("{name:'");
							String seriesname = "";
							for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
								if (m == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[m][j].getShowvalue();
								} else {
									seriesname += ResInfo.getResValue("thsreport_chartspilt")
											+ cells[m][j].getShowvalue();
								}
							}
							chart.append(ReportAddEChart.escapeJs(seriesname) + "'");
							if ("line".equals(charttype)) {
								chart.append(",type:'line'");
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

						// Style and mark settings are read from the block's JSON, so every column
						// in a block shares them. rowlist.size() counts all rows, hidden and title
						// rows included, and sets where a custom mark line ends.
						setItemStyle(chart, yjsonObj, charttype);
						setMakelineAndMakepoint(chart, yjsonObj,
								rowlist.size());
						chart.append("\r\n,data:[");

						// dataIndex restarts for each series, because links are keyed per series
						// by point position.
						dataIndex = 0;
						// Row index i addresses both rowlist and the cell grid, so the two must be
						// in the same row order. Empty real values become '-', which ECharts draws
						// as a gap. The other values are written as quoted strings.
						for (int i = 0; i < rowlist.size(); i++) {
							ReportRow row = rowlist.get(i);
							if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
								if (!Tool.isNull(cells[i][j].getRealvalue())) {
									chart.append("'"+ ReportAddEChart.escapeJs(cells[i][j].getRealvalue())+ "',");
								} else {
									chart.append("'-',");
								}
								// Only the last URL in a cell's list is kept. For example, the
								// second emitted series at the fourth visible row is stored under
								// "1_3".
								List<String> cellurls = cells[i][j].getCellurls();
								if(cellurls!=null && cellurls.size()>0){
									urlMap.put(seriesIndex+"_"+dataIndex, cellurls.get(cellurls.size()-1));
								}
								dataIndex++;
							}
						}
						// seriesIndex is never reset, so it keeps counting across blocks and
						// matches this series' position in the series array.
						seriesIndex++;
						chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
						chart.append("]}");
					}
				} else {
					// Mirror of the ascending branch for reversed column ranges; it walks from the
					// larger index down to the smaller.
					for (int j = int_ycordunit_seriesfromcol; j >= int_ycordunit_seriestocol; j--) {
						if (j != int_ycordunit_seriesfromcol) {
							chart.append(",");
						}
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("{name:'"
									+ ReportAddEChart.escapeJs(cells[int_ycordunit_seriesnamefromrow][j]
											.getShowvalue()) + "'");
							if ("line".equals(charttype)) {
								chart.append(",type:'line'");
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
							chart.append("{name:'");
							String seriesname = "";
							for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
								if (m == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[m][j].getShowvalue();
								} else {
									seriesname += ResInfo.getResValue("thsreport_chartspilt")
											+ cells[m][j].getShowvalue();
								}
							}
							chart.append(ReportAddEChart.escapeJs(seriesname) + "'");
							if ("line".equals(charttype)) {
								chart.append(",type:'line'");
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
						setMakelineAndMakepoint(chart, yjsonObj,
								rowlist.size());
						chart.append("\r\n,data:[");

						dataIndex = 0;
						for (int i = 0; i < rowlist.size(); i++) {
							ReportRow row = rowlist.get(i);
							if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
								if (!Tool.isNull(cells[i][j].getRealvalue())) {
									chart.append("'"
											+ ReportAddEChart.escapeJs(cells[i][j].getRealvalue()) + "',");
								} else {
									chart.append("'-',");
								}
								List<String> cellurls = cells[i][j].getCellurls();
								if(cellurls!=null && cellurls.size()>0){
									urlMap.put(seriesIndex+"_"+dataIndex, cellurls.get(cellurls.size()-1));
								}
								dataIndex++;
							}
						}
						seriesIndex++;
						chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
						chart.append("]}");
					}
				}

				// The series array closes only after the last block.
				if (k == yjsonarray.size() - 1) {
					chart.append("]\r\n");
				}
			}
			// The option object closes here. The click handler named eConsole plus the chart id
			// must be defined by the page. chartAdd receives the chart instance.
			chart.append("};\r\n");
			chart.append("myChart.setOption(option); \r\n");
			chart.append("myChart.on('click', eConsole"+chartid+");\r\n");
			chart.append("chartAdd(myChart);\r\n");
			chart.append("});\r\n");
		} catch (Exception e) {
			e.printStackTrace();
			chart.setLength(0);
		}
		ReportEChart reportEChart = new ReportEChart();
		reportEChart.setChartId(chartid);
		reportEChart.setChartType(charttype);
		reportEChart.setWidth(divwidth);
		reportEChart.setHeight(divheight);
		reportEChart.setChartXml(chart.toString());
		// Links gathered before a failure stay in the map even when the script has been cleared.
		reportEChart.setUrlMap(urlMap);
		reportTable.getReportECharts().add(reportEChart);
	}

	/***
	 * 水平条形图、水平堆叠图
	 **/
	public static void hbar(ReportTable reportTable, HashMap<String, String> paramMap) {
		// Builds horizontal bars. The axes are swapped: x is the value axis and y lists the row
		// labels. With charttype 'mbar', each real series is followed by a transparent filler
		// series in the same stack. The filler holds 100 minus each value, so every bar spans 0 to
		// 100 and reads as a percentage.
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String divheight = paramMap.get("divheight");
		String divwidth = paramMap.get("divwidth");
		Map<String, String> urlMap = new HashMap<String, String>();
		// urlseriesIndex counts only real series. For 'mbar' it is doubled when keys are built,
		// because a filler follows each real series.
		int urlseriesIndex = 0;
		int urldataIndex = 0;
		// 传过来的X轴数据格式如：{"col":"1,2"}
		// 一般是把第N列或第N行作为X轴
		String xcordunit = paramMap.get("xcordunit");
		// 传过来的Y轴数据格式如：
		// [{"seriesnamefromrow":"1","seriesnametorow":"3","seriesfromcol":"2","seriestocol":"4"},{"seriesnamefromrow":"1","seriesnametorow":"1","seriesfromcol":"5","seriestocol":"5"}]
		// 可以有多个数据序列，每个数据序列取值范围可以是一块区域
		String ycordunit = paramMap.get("ycordunit");
		String charttype = paramMap.get("charttype");
		String xlabel = paramMap.get("xlabel");
		String ylabel = paramMap.get("ylabel");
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
			chart.append("require(\r\n");
			chart.append("[\r\n");
			chart.append("'echarts',\r\n");
			chart.append("'echarts/chart/bar',\r\n ");
			chart.append("'echarts/chart/line'\r\n");
			chart.append("],\r\n");
			chart.append("function (ec) {\r\n");
			chart.append("var myChart = ec.init(document.getElementById('echart_div"+chartid+"'));\r\n");
			setTheme(chart, jsonOtherOption);
			initCommonOption(chart, otheroption);
			chart.append("var option ={\r\n");
			chart.append("title : {text:'"+maintitle+"',subtext:'"+ secondtitle + "'}\r\n");
			
			chart.append(",tooltip : {trigger:'axis',axisPointer:{type: 'none'}");
			
			// seriesTooltip gathers one tooltip line per real series for 'mbar'. seriesIndex
			// counts every emitted series, fillers included.
			String seriesTooltip ="";
			int seriesIndex =0;
			// '###' marks where the per-series tooltip lines go. Those lines are only known once
			// the series loop has run, so the mark is replaced at the end.
			if("mbar".equals(charttype)){
				chart.append(",formatter :'{b}###'");
			}
			
			chart.append("}\r\n");
			
			chart.append(",legend : {data:[");
			// Same range resolution and legend naming as in lineOrColumn. Here the names are
			// written without escapeJs.
			for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);
				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));
				int int_ycordunit_seriesnamefromrow = parseParam(reportTable,ycordunit_seriesnamefromrow, "row") - 1;
				String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
				int int_ycordunit_seriesnametorow = parseParam(reportTable,ycordunit_seriesnametorow, "row") - 1;
				String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));
				ycordunit_seriesfromcol = validateCol(reportTable,ycordunit_seriesfromcol);
				int int_ycordunit_seriesfromcol = parseParam(reportTable,ycordunit_seriesfromcol, "col") - 1;
				String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {// 选择到最后一列
					ycordunit_seriestocol = reportTable.getReportRows().get(0).getReportCells().size()+ "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable, ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol = parseParam(reportTable,ycordunit_seriestocol, "col") - 1;
				if (k != 0)
					chart.append(",");
				// earch by col
				if (int_ycordunit_seriestocol >= int_ycordunit_seriesfromcol) {
					for (int j = int_ycordunit_seriesfromcol; j <= int_ycordunit_seriestocol; j++) {
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("'" + cells[int_ycordunit_seriesnamefromrow][j].getShowvalue() + "'");
						} else {
							chart.append("'");
							String seriesname = "";
							for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
								if (m == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[m][j].getShowvalue();
								} else {
									seriesname += ResInfo.getResValue("thsreport_chartspilt")+ cells[m][j].getShowvalue();
								}
							}
							chart.append(seriesname + "'");
						}
						if (j != int_ycordunit_seriestocol)
							chart.append(",");
					}
				} else {
					for (int j = int_ycordunit_seriesfromcol; j >= int_ycordunit_seriestocol; j--) {
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("'"+ cells[int_ycordunit_seriesnamefromrow][j].getShowvalue() + "'");
						} else {
							chart.append("'");
							String seriesname = "";
							for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
								if (m == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[m][j].getShowvalue();
								} else {
									seriesname += ResInfo.getResValue("thsreport_chartspilt")+ cells[m][j].getShowvalue();
								}
							}
							chart.append(seriesname + "'");
						}
						if (j != int_ycordunit_seriestocol)
							chart.append(",");
					}
				}
				if (k == yjsonarray.size() - 1) {
					chart.append("]}\r\n");
				}
			}
			setToolbox(chart, jsonOtherOption,paramMap.get("customquery"));
			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");
			// Only plain 'hbar' offers stack and tiled switching in the toolbox; 'mbar' gets line
			// and bar only.
			chart.append(",magicType : {show: true, type: ['line','bar'");
			if("hbar".equals(charttype)){
				chart.append(",'stack','tiled'");
			}
			
			String isShow = "false";
			if("true".equals(paramMap.get("customquery"))){
				isShow = "true";
			}
			chart.append("]},restore : {show: true},saveAsImage : {show: false},myTool:{show : "+isShow+",title : '编辑', icon : '"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed('"+paramMap.get("actionId")+"','"+paramMap.get("urlForedit")+"','"+paramMap.get("ediTtitle")+"','"+paramMap.get("editPageWidth")+"','"+paramMap.get("editPageHeight")+"');}},myTool1:{show : "+isShow+",title : '删除', icon : '"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction('"+paramMap.get("actionId")+"','addRowNum')}}}}\r\n");
			chart.append(",calculable : false\r\n");
			
			if(layoutMap!=null){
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
				chart.append(",grid:{x:"+x1 +",y:"+y1 +",x2:"+x2 +",y2:"+y2+"}\r\n");
			}
			// X轴
			chart.append(",xAxis:[{name:'" + xlabel + "'");
			setxAxisLabel(chart, jsonOtherOption, charttype);
			// The x axis carries the numbers here, so it gets no data array.
			chart.append(",type:'value'");
			chart.append("}]\r\n");
			// Y轴
			chart.append(",yAxis:[{type:'category'");
			if(yjsonarray.size()>0){
				setyAxisLabel(chart, jsonOtherOption, charttype, yjsonarray.getJSONObject(0));
			}else{
				setyAxisLabel(chart, jsonOtherOption, charttype, null);
			}
			chart.append(",name:'" + ylabel + "'\r\n");
			// The category labels sit on the y axis and use the same visible-row filter as the
			// series data below.
			chart.append(",data:[");
			for (int i = 0; i < rowlist.size(); i++) {
				ReportRow row = rowlist.get(i);
				if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
					chart.append("'" + getRowValue(row, xcordunit_col) + "',");
				}
			}
			chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
			chart.append("]}]\r\n");

			// 数据
			chart.append(",series:[");
			for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);
				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));
				int int_ycordunit_seriesnamefromrow = parseParam(reportTable,ycordunit_seriesnamefromrow, "row") - 1;
				String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
				int int_ycordunit_seriesnametorow = parseParam(reportTable,ycordunit_seriesnametorow, "row") - 1;
				String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));
				ycordunit_seriesfromcol = validateCol(reportTable, ycordunit_seriesfromcol);
				int int_ycordunit_seriesfromcol = parseParam(reportTable, ycordunit_seriesfromcol, "col") - 1;
				String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {// 选择到最后一列
					ycordunit_seriestocol = reportTable.getReportRows().get(0).getReportCells().size()+ "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable, ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol = parseParam(reportTable,ycordunit_seriestocol, "col") - 1;
				if (k != 0)
					chart.append(",");
				// earch by col
				if (int_ycordunit_seriestocol >= int_ycordunit_seriesfromcol) {
					for (int j = int_ycordunit_seriesfromcol; j <= int_ycordunit_seriestocol; j++) {
						if (j != int_ycordunit_seriesfromcol) {
							chart.append(",");
						}
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("{name:'"
									+ cells[int_ycordunit_seriesnamefromrow][j]
											.getShowvalue() + "'");
						} else {
							chart.append("{name:'");
							String seriesname = "";
							for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
								if (m == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[m][j].getShowvalue();
								} else {
									seriesname += ResInfo.getResValue("thsreport_chartspilt")
											+ cells[m][j].getShowvalue();
								}
							}
							chart.append(seriesname + "'");
						}
						// Counted once for the real series; for 'mbar' it is counted again for the
						// filler below.
						seriesIndex++;
						chart.append(",type:'bar'\r\n");
						// 'mbar' real series join the shared stack so their fillers can sit on top
						// of them.
						if("mbar".equals(charttype)){
							chart.append(",stack:'堆叠'\r\n");
						}
						setItemStyle(chart, yjsonObj, charttype);
						setMakelineAndMakepoint(chart, yjsonObj,
								rowlist.size());
						chart.append("\r\n,data:[");
						for (int i = 0; i < rowlist.size(); i++) {
							ReportRow row = rowlist.get(i);
							if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
								chart.append("'"
										+ cells[i][j].getRealvalue() + "',");
							}
						}
						chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
						chart.append("]}\r\n");
						// Trace for 'mbar': the first column takes seriesIndex from 0 to 1 and its
						// filler takes it to 2, which adds the line {a0}:{c0}%. The second column
						// adds {a2}:{c2}%. Two increments always leave an even count, so each real
						// series gives exactly one line, indexed by its own series position.
						if("mbar".equals(charttype)){
							//堆叠图小于100%做个空白的
							seriesIndex++;
							if(seriesIndex %2 ==0){
								seriesTooltip += "<br/>{a"+(seriesIndex-2)+"}:{c"+(seriesIndex-2)+"}%";
							}
							chart.append(",");
							if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
								chart.append("{name:'"
										+ cells[int_ycordunit_seriesnamefromrow][j]
												.getShowvalue() + "'");
							} else {
								chart.append("{name:'");
								String seriesname = "";
								for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
									if (m == int_ycordunit_seriesnamefromrow) {
										seriesname = cells[m][j].getShowvalue();
									} else {
										seriesname += ResInfo.getResValue("thsreport_chartspilt")
												+ cells[m][j].getShowvalue();
									}
								}
								chart.append(seriesname + "'");
							}
							chart.append(",type:'bar'\r\n");
							chart.append(",stack:'堆叠'\r\n");
							// The filler is fully transparent in both normal and emphasis states,
							// so only the real segment shows.
							chart.append(",itemStyle :{");
							chart.append("normal:{\r\n");
							chart.append("barBorderColor:'rgba(0,0,0,0)'");
							chart.append(",color:'rgba(0,0,0,0)'");
							chart.append("}");
							
							chart.append("\r\n,emphasis:{");
							chart.append("barBorderColor:'rgba(0,0,0,0)'");
							chart.append(",color:'rgba(0,0,0,0)'");
							chart.append("}}");
							
							chart.append("\r\n,data:[");
							for (int i = 0; i < rowlist.size(); i++) {
								ReportRow row = rowlist.get(i);
								if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
									// Each filler value is 100 minus the real value, so 37.5 gives
									// 62.5 and the pair totals 100. Double.parseDouble throws on
									// an empty or non-numeric cell, and the catch block then
									// empties the whole chart.
									chart.append(100 - Double.parseDouble(cells[i][j].getRealvalue()));
									chart.append(",");
								}
							}
							chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
							chart.append("]}\r\n");
						}
						// Links are recorded after the series text. With 'mbar' the key uses twice
						// urlseriesIndex: the second real series is stored under "2_0", its
						// position in the series array.
						urldataIndex = 0;
						for (int i = 0; i < rowlist.size(); i++) {
							ReportRow row = rowlist.get(i);
							if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
								
								List<String> cellurls = cells[i][j].getCellurls();
								if(cellurls!=null && cellurls.size()>0){
									urlMap.put(("mbar".equals(charttype) ? urlseriesIndex * 2 : urlseriesIndex)+"_"+urldataIndex, cellurls.get(cellurls.size()-1));
								}
								urldataIndex++;
							}
						}
						urlseriesIndex++;
					}
				} else {
					// Mirror of the ascending branch for reversed ranges. It keeps the same 'mbar'
					// filler and tooltip handling, so both branches must change together.
					for (int j = int_ycordunit_seriesfromcol; j >= int_ycordunit_seriestocol; j--) {
						if (j != int_ycordunit_seriesfromcol) {
							chart.append(",");
						}
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("{name:'"
									+ cells[int_ycordunit_seriesnamefromrow][j]
											.getShowvalue() + "'");
						} else {
							chart.append("{name:'");
							String seriesname = "";
							for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
								if (m == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[m][j].getShowvalue();
								} else {
									seriesname += ResInfo.getResValue("thsreport_chartspilt")
											+ cells[m][j].getShowvalue();
								}
							}
							chart.append(seriesname + "'");
						}
						seriesIndex++;
						chart.append(",type:'bar'\r\n");
						if("mbar".equals(charttype)){
							chart.append(",stack:'堆叠'\r\n");
						}
						setItemStyle(chart, yjsonObj, charttype);
						setMakelineAndMakepoint(chart, yjsonObj,
								rowlist.size());
						chart.append("\r\n,data:[");
						for (int i = 0; i < rowlist.size(); i++) {
							ReportRow row = rowlist.get(i);
							if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
								chart.append("'"
										+ cells[i][j].getRealvalue() + "',");
							}
						}
						chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
						chart.append("]}\r\n");
						if("mbar".equals(charttype)){
							//堆叠图小于100%做个空白的
							seriesIndex++;
							if(seriesIndex %2 ==0){
								seriesTooltip += "<br/>{a"+(seriesIndex-2)+"}:{c"+(seriesIndex-2)+"}%";
							}
							chart.append(",");
							if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
								chart.append("{name:'"
										+ cells[int_ycordunit_seriesnamefromrow][j]
												.getShowvalue() + "'");
							} else {
								chart.append("{name:'");
								String seriesname = "";
								for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
									if (m == int_ycordunit_seriesnamefromrow) {
										seriesname = cells[m][j].getShowvalue();
									} else {
										seriesname += ResInfo.getResValue("thsreport_chartspilt")
												+ cells[m][j].getShowvalue();
									}
								}
								chart.append(seriesname + "'");
							}
							chart.append(",type:'bar'\r\n");
							chart.append(",stack:'堆叠'\r\n");
							chart.append(",itemStyle :{");
							chart.append("normal:{\r\n");
							chart.append("barBorderColor:'rgba(0,0,0,0)'");
							chart.append(",color:'rgba(0,0,0,0)'");
							chart.append("}");
							
							chart.append("\r\n,emphasis:{");
							chart.append("barBorderColor:'rgba(0,0,0,0)'");
							chart.append(",color:'rgba(0,0,0,0)'");
							chart.append("}}");
							
							chart.append("\r\n,data:[");
							for (int i = 0; i < rowlist.size(); i++) {
								ReportRow row = rowlist.get(i);
								if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
									chart.append(100 - Double.parseDouble(cells[i][j].getRealvalue()));
									chart.append(",");
								}
							}
							chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
							chart.append("]}\r\n");
						}
						urldataIndex = 0;
						for (int i = 0; i < rowlist.size(); i++) {
							ReportRow row = rowlist.get(i);
							if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
								
								List<String> cellurls = cells[i][j].getCellurls();
								if(cellurls!=null && cellurls.size()>0){
									urlMap.put(("mbar".equals(charttype) ? urlseriesIndex * 2 : urlseriesIndex)+"_"+urldataIndex, cellurls.get(cellurls.size()-1));
								}
								urldataIndex++;
							}
						}
						urlseriesIndex++;
					}
				}

				if (k == yjsonarray.size() - 1) {
					chart.append("]\r\n");
				}
			}
			chart.append("};\r\n");
			// Replaces the first '###' in the buffer with the collected tooltip lines. This runs
			// after the option is closed, so every series has been counted.
			if("mbar".equals(charttype)){
				chart.replace(chart.indexOf("###"),chart.indexOf("###")+3, seriesTooltip);
			}
			chart.append("myChart.setOption(option); \r\n");
			chart.append("myChart.on('click', eConsole"+chartid+");\r\n");
			chart.append("chartAdd(myChart);\r\n");
			chart.append("});\r\n");
		} catch (Exception e) {
			e.printStackTrace();
			chart.setLength(0);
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

	/***
	 * 饼图、漏斗图、雷达图
	 * **/
	public static void pieOrFunnel(ReportTable reportTable, HashMap<String, String> paramMap) {
		// Builds a single pie or funnel series. Each qualifying row becomes a slice, named by its
		// xcordunit label and valued by the one ycordunit column seriescol. Here ycordunit is a
		// single JSON object and gets no '&' replacement.
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String divwidth = paramMap.get("divwidth");
		String divheight = paramMap.get("divheight");
		String charttype = paramMap.get("charttype");
		Map<String, String> urlMap = new HashMap<String, String>();
		int seriesIndex = 0;
		int dataIndex = 0;
		String chartlarge = paramMap.get("large");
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
		// A size without '%' gets one added, so "70" becomes "70%". A missing size defaults to
		// 60%.
		if (!Tool.isNull(chartlarge)) {
			if (chartlarge.lastIndexOf("%") < 0) {
				chartlarge += "%";
			}
		} else {
			chartlarge = "60%";
		}
		// chartposition is written as the series center exactly as given, so it must already be
		// JavaScript for the center value.
		String chartposition = paramMap.get("chartposition");
		String ylabel = paramMap.get("ylabel");
		String xcordunit = paramMap.get("xcordunit");
		String ycordunit = paramMap.get("ycordunit");
		String otheroption = paramMap.get("otheroption");
		JSONObject jsonOtherOption = null;
		String chartid = String.valueOf(reportTable.getReportECharts().size());
		ReportCell[][] cells = reportTable.getReportCells();
		List<ReportRow> rowlist = reportTable.getReportRows();
		JSONObject xjsonObj = null;
		JSONObject yjsonObj = null;
		StringBuffer chart = new StringBuffer();
		try {
			xjsonObj = JSONObject.fromObject(xcordunit);
			String xcordunit_col = String.valueOf(xjsonObj.get("col"));
			xcordunit_col = validateCol(reportTable, xcordunit_col);
			// Only seriescol is read from ycordunit; it is clamped and turned into a 0-based
			// column index.
			yjsonObj = JSONObject.fromObject(ycordunit);
			String ycordunit_seriescol = String.valueOf(yjsonObj
					.get("seriescol"));
			ycordunit_seriescol = validateCol(reportTable, ycordunit_seriescol);
			int int_ycordunit_seriescol = parseParam(reportTable,
					ycordunit_seriescol, "col") - 1;
			jsonOtherOption = JSONObject.fromObject(otheroption);
			chart.append("require(\r\n");
			chart.append("[\r\n");
			chart.append("'echarts',\r\n");
			chart.append("'echarts/chart/pie',\r\n ");
			chart.append("'echarts/chart/funnel'\r\n");
			chart.append("],\r\n");
			chart.append("function (ec) {\r\n");
			chart.append("var myChart = ec.init(document.getElementById('echart_div"+chartid+"'));\r\n");
			setTheme(chart, jsonOtherOption);
			initCommonOption(chart, otheroption);
			chart.append("var option ={\r\n");
			// 标题
			chart.append("title : {text:'" + maintitle + "',subtext:'"+ secondtitle + "'}\r\n");
			// 数据提示
			// item:数据项图形触发，主要在散点图，饼图等无类目轴的图表中使用。
			// {a}（系列名称），{b}（数据项名称），{c}（数值）
			chart.append(",tooltip : {trigger:'item',formatter:'{a} <br/>{b} : {c} ({d}%)'}\r\n");
			// Same toolbox pairing as in lineOrColumn: the feature string below closes the object
			// setToolbox opened.
			setToolbox(chart, jsonOtherOption, paramMap.get("customquery")) ;
			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");
			
			String isShow = "false";
			if("true".equals(paramMap.get("customquery"))){
				isShow = "true";
			}
			chart.append(",magicType : {show: true, type: ['pie', 'funnel']},restore : {show: true},saveAsImage : {show: false},myTool:{show : "+isShow+",title : '编辑', icon : '"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed('"+paramMap.get("actionId")+"','"+paramMap.get("urlForedit")+"','"+paramMap.get("ediTtitle")+"','"+paramMap.get("editPageWidth")+"','"+paramMap.get("editPageHeight")+"');}},myTool1:{show : "+isShow+",title : '删除', icon : '"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction('"+paramMap.get("actionId")+"','addRowNum')}}}}\r\n");
			chart.append(",calculable : false\r\n");
			if(layoutMap!=null){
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
				// This grid also carries the layout's width and height. A missing one is written
				// as null.
				chart.append(",grid:{x:"+x1 +",y:"+y1 +",x2:"+x2 +",y2:"+y2+",width:"+layoutMap.get("width")+",height:"+layoutMap.get("height")+",}\r\n");
			}
			//分类标签
			chart.append(",legend:{");
			chart.append("data:[");
			// Legend rows are also filtered on the cell in the first column listed in xcordunit.
			// That cell must be visible and have negative merge column and merge row values,
			// besides the row-level title, hidden and sum checks.
			for (int i = 0; i < rowlist.size(); i++) {
				ReportRow row = rowlist.get(i);
				if (!row.isTitle() && !row.isHidden() && !row.isSum()&& !cells[i][Integer.parseInt(xcordunit_col.split(",")[0])-1].isHidden()&& cells[i][Integer.parseInt(xcordunit_col.split(",")[0]) - 1].getMergecol()<0&& cells[i][Integer.parseInt(xcordunit_col.split(",")[0]) - 1].getMergerow() < 0) {
					chart.append("'" + getRowValue(row, xcordunit_col) + "',");
				}
			}
			chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
			chart.append("]}\r\n");

			// 数据
			chart.append(",series:[{");
			chart.append(" name:'" + ylabel + "'");
			// Only 'pie', 'funnel' and 'radar' set a type; any other charttype leaves the series
			// without one.
			if ("pie".equals(charttype)) {
				chart.append(",type:'pie'");
			} else if ("funnel".equals(charttype)) {
				chart.append(",type:'funnel'");
			} else if ("radar".equals(charttype)) {
				chart.append(",type:'radar'");
			}
			// 大小和位置
			chart.append(",radius:'" + chartlarge + "'");
			chart.append(",center:" + chartposition);
			chart.append(",data:[");
			// The data filter applies the same cell checks to the value column instead. Each kept
			// row's link goes under series 0 with a running point index.
			for (int i = 0; i < rowlist.size(); i++) {
				ReportRow row = rowlist.get(i);
				if (!row.isTitle() && !row.isHidden() && !row.isSum()&& !cells[i][  int_ycordunit_seriescol].isHidden() && cells[i][  int_ycordunit_seriescol].getMergecol()<0 && cells[i][  int_ycordunit_seriescol].getMergerow()<0) {
					chart.append("{value:'" + cells[i][ int_ycordunit_seriescol].getRealvalue() + "'"); 
					chart.append(",name:'" + getRowValue(row, xcordunit_col) + "'},");
					List<String> cellurls = cells[i][  int_ycordunit_seriescol].getCellurls();
					if(cellurls!=null && cellurls.size()>0){
						urlMap.put(seriesIndex+"_"+dataIndex, cellurls.get(cellurls.size()-1));
					}
					dataIndex++;
				}
			}
			chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
			chart.append("]");
			// Slice labels show name, value and percentage through the ECharts placeholders {b},
			// {c} and {d}.
			chart.append(",itemStyle:{ normal:{ label:{ show: true, formatter: '{b} : {c} ({d}%)' }, labelLine :{show:true} } } ");
			chart.append("}]");
			
			//图表颜色
			String colors = paramMap.get("seriescolor");
			if(!Tool.isNull(colors)){
				chart.append(",color:[");
				// seriescolor is a JSON object whose values, in the order keys() returns them,
				// form the palette; the keys themselves are ignored.
				JSONObject colorObj = JSONObject.fromObject(colors);
				@SuppressWarnings("unchecked")
				Iterator<String> it = colorObj.keys();
				while (it.hasNext()) {
					String key = it.next();
					String value = colorObj.getString(key);
					chart.append("'"+value+"',");
				}
				chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
				chart.append("]");
			}
			
			chart.append("};\r\n");
			chart.append("myChart.setOption(option); \r\n");
			chart.append("myChart.on('click', eConsole"+chartid+");\r\n");
			chart.append("chartAdd(myChart);\r\n");
			chart.append("});\r\n");
		} catch (Exception e) {
			e.printStackTrace();
			chart.setLength(0);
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

	/***
	 * 仪表盘
	 * **/
	public static void gauge(ReportTable reportTable, HashMap<String, String> paramMap) {
		// Builds a gauge showing one cell. series names a single row and column, whose real value
		// becomes the pointer value under the given series name. splitNumber, minNumber and
		// maxNumber are written into the script unquoted.
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String divwidth = paramMap.get("divwidth");
		String divheight = paramMap.get("divheight");
		String splitNumber = paramMap.get("splitNumber");
		String minNumber = paramMap.get("minNumber");
		String maxNumber = paramMap.get("maxNumber");
		String charttype = paramMap.get("charttype");
		// 数据系列:{"seriescol":"1","seriesrow":"1","seriesname":"数据系列"}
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
		String chartid = String.valueOf(reportTable.getReportECharts().size());
		String otheroption = paramMap.get("otheroption");
		JSONObject jsonOtherOption = null;
		ReportCell[][] cells = reportTable.getReportCells();
		JSONObject seriesObj = null;
		String seriescol;
		int int_seriescol;
		String seriesrow;
		int int_seriesrow;
		String datavalue;
		String seriesname;
		StringBuffer chart = new StringBuffer();
		try {
			seriesObj = JSONObject.fromObject(series);
			seriescol = String.valueOf(seriesObj.get("seriescol"));
			seriescol = validateCol(reportTable, seriescol);
			int_seriescol = parseParam(reportTable, seriescol, "col") - 1;
			seriesrow = String.valueOf(seriesObj.get("seriesrow"));
			int_seriesrow = parseParam(reportTable, seriesrow, "row") - 1;
			// Both coordinates go through parseParam, so expressions such as "N" are allowed; on
			// 10 rows "N" gives 10 and index 9. Only the column is clamped by validateCol.
			datavalue = cells[int_seriesrow][int_seriescol].getRealvalue();
			seriesname = String.valueOf(seriesObj.get("seriesname"));

			jsonOtherOption = JSONObject.fromObject(otheroption);
			chart.append("require(\r\n");
			chart.append("[\r\n");
			chart.append("'echarts',\r\n");
			chart.append("'echarts/chart/gauge'\r\n ");
			chart.append("],\r\n");
			chart.append("function (ec) {\r\n");
			chart.append("var myChart = ec.init(document.getElementById('echart_div"+chartid+"'));\r\n");
			setTheme(chart, jsonOtherOption);
			initCommonOption(chart, otheroption);
			chart.append("var option ={\r\n");
			chart.append("title : {text:'" + maintitle + "',subtext:'"+ secondtitle + "'}\r\n");
			chart.append(",tooltip : {formatter: '{b} : {c}'}\r\n");

			setToolbox(chart, jsonOtherOption, paramMap.get("customquery")) ;
			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");
			
			String isShow = "false";
			if("true".equals(paramMap.get("customquery"))){
				isShow = "true";
			}
			// The gauge toolbox has restore and the two custom icons but no magicType switch.
			chart.append(",restore : {show: true},saveAsImage : {show: false},myTool:{show : "+isShow+",title : '编辑', icon : '"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed('"+paramMap.get("actionId")+"','"+paramMap.get("urlForedit")+"','"+paramMap.get("ediTtitle")+"','"+paramMap.get("editPageWidth")+"','"+paramMap.get("editPageHeight")+"');}},myTool1:{show :"+isShow+",title : '删除', icon : '"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction('"+paramMap.get("actionId")+"','addRowNum')}}}}\r\n");


			if(layoutMap!=null){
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
				chart.append(",grid:{x:"+x1 +",y:"+y1 +",x2:"+x2 +",y2:"+y2+",width:"+layoutMap.get("width")+",height:"+layoutMap.get("height")+",}\r\n");
			}
				
			chart.append(",series : [{");
			chart.append("type : 'gauge'");
			chart.append(",splitNumber : " + splitNumber);
			chart.append(",min : " + minNumber);
			chart.append(",max : " + maxNumber + "\r\n");
			// Without seriescolor the ring uses three colour bands ending at 0.2, 0.8 and 1 of the
			// range. A supplied value replaces the whole colour array as written.
			chart.append(",axisLine : {lineStyle:{color:");
			if (Tool.isNull(seriescolor)) {
				chart.append("[[0.2, '#228b22'],[0.8, '#48b'],[1, '#ff4500']]");
			} else {
				chart.append(seriescolor);
			}
			chart.append(",width: 8}}\r\n");

			// The same splitNumber value sets both the major divisions and the ticks within each
			// division.
			chart.append(",axisTick : {splitNumber: " + splitNumber + ",length:12,lineStyle:{color:'auto'}}\r\n");
			chart.append(",axisLabel : {textStyle: {color:'auto'}}\r\n");
			chart.append(",splitLine : {show:true,length:30,lineStyle:{color:'auto'}}\r\n");
			chart.append(",pointer : {width:5}\r\n");
			chart.append(",title : {show:true,offsetCenter:[0, '-40%'],textStyle:{fontWeight: 'bolder'}}\r\n");
			chart.append(",detail : {formatter:'{value}',textStyle:{color: 'auto',fontWeight: 'bolder'}}\r\n");
			// 数据
			chart.append(",data : [{value:'" + datavalue + "',name:'"
					+ seriesname + "'}]");
			chart.append("}]\r\n");
			chart.append("};\r\n");
			// No click handler is bound for gauges, and no link map is stored.
			chart.append("myChart.setOption(option); \r\n");
			chart.append("chartAdd(myChart);\r\n");
			chart.append("});\r\n");
		} catch (Exception e) {
			e.printStackTrace();
			chart.setLength(0);
		}
		ReportEChart reportEChart = new ReportEChart();
		reportEChart.setChartId(chartid);
		reportEChart.setChartType(charttype);
		reportEChart.setWidth(divwidth);
		reportEChart.setHeight(divheight);
		reportEChart.setChartXml(chart.toString());
		reportTable.getReportECharts().add(reportEChart);
	}

	/***
	 * 散点图
	 **/
	public static void scatter(ReportTable reportTable, HashMap<String, String> paramMap) {
		// Builds a scatter chart in which each ycordunit entry names one column. Every visible row
		// gives a point that pairs the real value of the xcordunit column with the shown value of
		// the series column.
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String divheight = paramMap.get("divheight");
		String divwidth = paramMap.get("divwidth");
		// 传过来的X轴数据格式如：{"col":"1"}
		// 一般是把第N列作为X轴
		String xcordunit = paramMap.get("xcordunit");
		// 传过来的Y轴数据格式如：
		// [{"seriesnamefromrow":"1","seriesnametorow":"3","seriescol":"2"},{"seriesnamefromrow":"1","seriesnametorow":"1","seriescol":"5"}]
		// 可以有多个数据序列，每个数据序列取值范围是一个单元格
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
		String chartid = String.valueOf(reportTable.getReportECharts().size());
		ReportCell[][] cells = reportTable.getReportCells();
		List<ReportRow> rowlist = reportTable.getReportRows();
		JSONObject xjsonObj = null;
		JSONArray yjsonarray = null;
		StringBuffer chart = new StringBuffer();
		try {
			xjsonObj = JSONObject.fromObject(xcordunit);
			String xcordunit_col = String.valueOf(xjsonObj.get("col"));
			xcordunit_col = validateCol(reportTable, xcordunit_col);
			// The x column becomes a single 0-based index; "3" becomes 2.
			int int_xcordunit_col = parseParam(reportTable, xcordunit_col,"col") - 1;

			yjsonarray = JSONArray.fromObject(ycordunit);

			jsonOtherOption = JSONObject.fromObject(otheroption);
			chart.append("require(\r\n");
			chart.append("[\r\n");
			chart.append("'echarts',\r\n");
			chart.append("'echarts/chart/scatter'\r\n ");
			chart.append("],\r\n");
			chart.append("function (ec) {\r\n");
			chart.append("var myChart = ec.init(document.getElementById('echart_div"+chartid+"'));\r\n");
			setTheme(chart, jsonOtherOption);
			initCommonOption(chart, otheroption);
			chart.append("var option ={\r\n");
			// 标题
			chart.append("title : {text:'" + maintitle + "',subtext:'"+ secondtitle + "'}\r\n");
			// 数据提示
			chart.append(",tooltip : {trigger:'axis'}\r\n");
			// 图例
			chart.append(",legend : {data:[");
			// Each entry has one seriescol, so each gives one legend name, joined over its name
			// rows when they span several rows.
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
				String ycordunit_seriescol = String.valueOf(yjsonObj
						.get("seriescol"));
				ycordunit_seriescol = validateCol(reportTable,
						ycordunit_seriescol);
				int int_ycordunit_seriescol = parseParam(reportTable,
						ycordunit_seriescol, "col") - 1;
				if (k != 0)
					chart.append(",");
				if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
					chart.append("'"
							+ cells[int_ycordunit_seriesnamefromrow][int_ycordunit_seriescol]
									.getShowvalue() + "'");
				} else {
					chart.append("'");
					String seriesname = "";
					for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
						if (m == int_ycordunit_seriesnamefromrow) {
							seriesname = cells[m][int_ycordunit_seriescol]
									.getShowvalue();
						} else {
							seriesname += ResInfo.getResValue("thsreport_chartspilt")
									+ cells[m][int_ycordunit_seriescol]
											.getShowvalue();
						}
					}
					chart.append(seriesname + "'");
				}

				if (k == yjsonarray.size() - 1) {
					chart.append("]}\r\n");
				}
			}
			setToolbox(chart, jsonOtherOption, paramMap.get("customquery")) ;
			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");
			
			String isShow = "false";
			if("true".equals(paramMap.get("customquery"))){
				isShow = "true";
			}
			chart.append(",restore : {show: true},saveAsImage : {show: false},myTool:{show : "+isShow+",title : '编辑', icon : '"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed('"+paramMap.get("actionId")+"','"+paramMap.get("urlForedit")+"','"+paramMap.get("ediTtitle")+"','"+paramMap.get("editPageWidth")+"','"+paramMap.get("editPageHeight")+"');}},myTool1:{show : "+isShow+",title : '删除', icon : '"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction('"+paramMap.get("actionId")+"','addRowNum')}}}}\r\n");

			if(layoutMap!=null){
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
				chart.append(",grid:{x:"+x1 +",y:"+y1 +",x2:"+x2 +",y2:"+y2+",width:"+layoutMap.get("width")+",height:"+layoutMap.get("height")+",}\r\n");
			}
			
			// X轴
			chart.append(",xAxis:[{name:'" + xlabel + "'");
			setxAxisLabel(chart, jsonOtherOption, charttype);
			chart.append(",type:'value'}]");
			// Y轴
			chart.append(",yAxis:[{type:'value'");
			// Passing null for the series object means the y axis never gets a percent formatter.
			setyAxisLabel(chart, jsonOtherOption, charttype, null);
			chart.append(",name:'" + ylabel + "'}]\r\n");

			// 数据
			chart.append(",series:[");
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
				String ycordunit_seriescol = String.valueOf(yjsonObj
						.get("seriescol"));
				ycordunit_seriescol = validateCol(reportTable,
						ycordunit_seriescol);
				int int_ycordunit_seriescol = parseParam(reportTable,
						ycordunit_seriescol, "col") - 1;
				if (k != 0)
					chart.append(",");
				if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
					chart.append("{name:'"
							+ cells[int_ycordunit_seriesnamefromrow][int_ycordunit_seriescol]
									.getShowvalue());
					chart.append("',type:'scatter'");

					chart.append(",data:[");
				} else {
					chart.append("{name:'");
					String seriesname = "";
					for (int n = int_ycordunit_seriesnamefromrow; n <= int_ycordunit_seriesnametorow; n++) {
						if (n == int_ycordunit_seriesnamefromrow) {
							seriesname = cells[n][int_ycordunit_seriescol]
									.getShowvalue();
						} else {
							seriesname += ResInfo.getResValue("thsreport_chartspilt")
									+ cells[n][int_ycordunit_seriescol]
											.getShowvalue();
						}
					}
					chart.append(seriesname + "'");
					chart.append(",type:'scatter'");
					chart.append(",data:[");
				}

				// Points are written as ['x','y'] string pairs. The series' style and marks follow
				// the data array inside the same object.
				for (int i = 0; i < rowlist.size(); i++) {
					ReportRow row = rowlist.get(i);
					if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
						chart.append("['" + cells[i][int_xcordunit_col].getRealvalue() + "','"
								+ cells[i][int_ycordunit_seriescol].getShowvalue() + "'],");
					}
				}
				chart.deleteCharAt(chart.length() - 1);
				chart.append("]");
				setItemStyle(chart, yjsonObj, charttype);
				setMakelineAndMakepoint(chart, yjsonObj, rowlist.size());
				chart.append("}\r\n");
			}
			// Unlike the other axis charts, the series array closes once after the loop rather
			// than on the last block.
			chart.append("]\r\n");

			chart.append("};\r\n");
			chart.append("myChart.setOption(option); \r\n");
			chart.append("chartAdd(myChart);\r\n");
			chart.append("});\r\n");

		} catch (Exception e) {
			e.printStackTrace();
			chart.setLength(0);
		}
		ReportEChart reportEChart = new ReportEChart();
		reportEChart.setChartId(chartid);
		reportEChart.setChartType(charttype);
		reportEChart.setWidth(divwidth);
		reportEChart.setHeight(divheight);
		reportEChart.setChartXml(chart.toString());
		reportTable.getReportECharts().add(reportEChart);
	}

	/*****
	 * 双Y轴折线，含面积图、竖向柱状图可选 *****
	 **/
	public static void doublebar(ReportTable reportTable, HashMap<String, String> paramMap) {
		// Builds a two-axis chart. Each ycordunit block picks its axis through yaxisindex (0 left,
		// 1 right) and its drawing through showtype ('line', 'area', 'stackedBar' or a bar), so
		// lines and bars can share one category axis.
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String divheight = paramMap.get("divheight");
		String divwidth = paramMap.get("divwidth");
		Map<String, String> urlMap = new HashMap<String, String>();
		int seriesIndex = 0;
		int dataIndex = 0;
		// 传过来的X轴数据格式如：{"col":"1,2"}
		// 一般是把第N列或第N行作为X轴
		String xcordunit = paramMap.get("xcordunit");
		// 传过来的Y轴数据格式如：
		// [{"seriesnamefromrow":"1","seriesnametorow":"3","seriesfromcol":"2","seriestocol":"4"},{"seriesnamefromrow":"1","seriesnametorow":"1","seriesfromcol":"5","seriestocol":"5"}]
		// 可以有多个数据序列，每个数据序列取值范围可以是一块区域
		String ycordunit = paramMap.get("ycordunit");
		String charttype = paramMap.get("charttype");
		String xlabel = paramMap.get("xlabel");
		String ylabelleft = paramMap.get("ylabelleft");
		String ylabelright = paramMap.get("ylabelright");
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
		StringBuffer chart = new StringBuffer();
		try {
			xjsonObj = JSONObject.fromObject(xcordunit);
			String xcordunit_col = String.valueOf(xjsonObj.get("col"));
			xcordunit_col = validateCol(reportTable, xcordunit_col);

			yjsonarray = JSONArray.fromObject(ycordunit);

			jsonOtherOption = JSONObject.fromObject(otheroption);
			// The right-axis max, min and splitNumber are read with getString, which in json-lib
			// throws when the key is absent, so otheroption must define them. The other axis keys
			// go through String.valueOf and give the text "null" when absent.
			String yAxis_right_max = jsonOtherOption
					.getString("yAxis_right_max");
			String yAxis_right_min = jsonOtherOption
					.getString("yAxis_right_min");
			String yAxis_right_splitNumber = jsonOtherOption
					.getString("yAxis_right_splitNumber");
			String yAxis_right_splitline = String.valueOf(jsonOtherOption
					.get("yAxis_right_splitline"));

			String yAxis_left_max = String.valueOf(jsonOtherOption
					.get("yAxis_left_max"));
			String yAxis_left_min = String.valueOf(jsonOtherOption
					.get("yAxis_left_min"));
			String yAxis_left_splitNumber = String.valueOf(jsonOtherOption
					.get("yAxis_left_splitNumber"));
			String yAxis_left_splitline = String.valueOf(jsonOtherOption
					.get("yAxis_left_splitline"));
			String yAxis_left_axisline = String.valueOf(jsonOtherOption
					.get("yAxis_left_axisline"));
			String yAxis_right_axisline = String.valueOf(jsonOtherOption
					.get("yAxis_right_axisline"));

			chart.append("require(\r\n");
			chart.append("[\r\n");
			chart.append("'echarts',\r\n");
			chart.append("'echarts/chart/bar',\r\n ");
			chart.append("'echarts/chart/line'\r\n");
			chart.append("],\r\n");
			chart.append("function (ec) {\r\n");
			chart.append("var myChart = ec.init(document.getElementById('echart_div"+chartid+"'));\r\n");
			setTheme(chart, jsonOtherOption);
			initCommonOption(chart, otheroption);
			chart.append("var option ={\r\n");
			// 标题
			chart.append("title : {text:'" + maintitle + "',subtext:'"
					+ secondtitle + "'}\r\n");
			// 数据提示
			chart.append(",tooltip : {trigger:'axis',axisPointer:{type: 'none'}}\r\n");
			// 图例
			chart.append(",legend : {data:[");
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
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {// 选择到最后一列
					ycordunit_seriestocol = reportTable.getReportRows().get(0)
							.getReportCells().size()
							+ "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable,
							ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol = parseParam(reportTable,
						ycordunit_seriestocol, "col") - 1;
				if (k != 0)
					chart.append(",");
				// earch by col
				if (int_ycordunit_seriestocol >= int_ycordunit_seriesfromcol) {
					for (int j = int_ycordunit_seriesfromcol; j <= int_ycordunit_seriestocol; j++) {
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("'"
									+ cells[int_ycordunit_seriesnamefromrow][j]
											.getShowvalue() + "'");
						} else {
							chart.append("'");
							String seriesname = "";
							for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
								if (m == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[m][j].getShowvalue();
								} else {
									seriesname += ResInfo
											.getResValue("thsreport_chartspilt")
											+ cells[m][j].getShowvalue();
								}
							}
							chart.append(seriesname + "'");
						}
						if (j != int_ycordunit_seriestocol)
							chart.append(",");
					}
				} else {
					for (int j = int_ycordunit_seriesfromcol; j >= int_ycordunit_seriestocol; j--) {
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("'"
									+ cells[int_ycordunit_seriesnamefromrow][j]
											.getShowvalue() + "'");
						} else {
							chart.append("'");
							String seriesname = "";
							for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
								if (m == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[m][j].getShowvalue();
								} else {
									seriesname += ResInfo
											.getResValue("thsreport_chartspilt")
											+ cells[m][j].getShowvalue();
								}
							}
							chart.append(seriesname + "'");
						}
						if (j != int_ycordunit_seriestocol)
							chart.append(",");
					}
				}
				if (k == yjsonarray.size() - 1) {
					chart.append("]}\r\n");
				}
			}
			
			setToolbox(chart, jsonOtherOption, paramMap.get("customquery")) ;
			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");
			
			String isShow = "false";
			if("true".equals(paramMap.get("customquery"))){
				isShow = "true";
			}
			
			chart.append(",magicType : {show: true, type: ['line','bar','stack','tiled']},restore : {show: true},saveAsImage : {show: false},myTool:{show : "+isShow+",title : '编辑', icon : '"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed('"+paramMap.get("actionId")+"','"+paramMap.get("urlForedit")+"','"+paramMap.get("ediTtitle")+"','"+paramMap.get("editPageWidth")+"','"+paramMap.get("editPageHeight")+"');}},myTool1:{show : "+isShow+",title : '删除', icon : '"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction('"+paramMap.get("actionId")+"','addRowNum')}}}}\r\n");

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
				chart.append(",grid:{x:" + x1 + ",y:" + y1 + ",x2:" + x2
						+ ",y2:" + y2 + ",width:" + layoutMap.get("width")
						+ ",height:" + layoutMap.get("height") + ",}\r\n");
			}

			// X轴
			chart.append(",xAxis:[{name:'" + xlabel + "'");
			setxAxisLabel(chart, jsonOtherOption, charttype);
			chart.append(",type:'category'");
			chart.append(",data:[");
			// Here the x labels skip the loop and the trailing-comma removal when the row list is
			// null or empty.
			if (rowlist != null && rowlist.size() > 0) {
				for (int i = 0; i < rowlist.size(); i++) {
					ReportRow row = rowlist.get(i);
					if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
						chart.append("'" + getRowValue(row, xcordunit_col)
								+ "',");
					}
				}
				chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
			}
			
			chart.append("]}]\r\n");

			// Y轴
			chart.append(",yAxis:[");
			// 左侧Y轴
			chart.append("{type:'value',name:'" + ylabelleft + "'");
			// Left-axis settings come from the yAxis_left keys of otheroption and are written
			// unquoted, so max 100 gives ,max:100.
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

			// The first block assigned to axis 0 with series_percent "true" gives the left axis a
			// percent label. The labelled break stops the scan, so the formatter is written at
			// most once.
			basefor: for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);
				JSONObject seriesStyle = yjsonObj;
				String series_percent = String.valueOf(seriesStyle
						.get("series_percent"));
				String yaxisindex = String
						.valueOf(seriesStyle.get("yaxisindex"));
				if (yaxisindex.equals("0") && !Tool.isNull(series_percent)
						&& ("true".equals(series_percent))) {
					chart.append(",axisLabel: {formatter:'{value} %'}");
					break basefor;
				}

			}
			chart.append("}");
			// 右侧Y轴
			chart.append(",{type:'value',name:'" + ylabelright + "'");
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
				chart.append(",splitLine: {show: " + yAxis_right_splitline
						+ "}");
			}
			if (!Tool.isNull(yAxis_right_axisline)) {
				chart.append(",axisLine: {show: " + yAxis_right_axisline + "}");
			}
			// Same scan for the right axis, matching blocks with yaxisindex "1".
			basefor: for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);
				JSONObject seriesStyle = yjsonObj;
				String series_percent = String.valueOf(seriesStyle
						.get("series_percent"));
				String yaxisindex = String
						.valueOf(seriesStyle.get("yaxisindex"));
				if (yaxisindex.equals("1") && !Tool.isNull(series_percent)
						&& ("true".equals(series_percent))) {
					chart.append(",axisLabel: {formatter:'{value} %'}");
					break basefor;
				}
			}
			chart.append("}");
			chart.append("]\r\n");
			// 数据
			chart.append(",series:[");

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
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {// 选择到最后一列
					ycordunit_seriestocol = reportTable.getReportRows().get(0)
							.getReportCells().size()
							+ "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable,
							ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol = parseParam(reportTable,
						ycordunit_seriestocol, "col") - 1;

				// showtype and yaxisindex are copied into the script as written; a missing
				// yaxisindex becomes the text null.
				String showtype = String.valueOf(yjsonObj.get("showtype"));
				String yaxisindex = String.valueOf(yjsonObj.get("yaxisindex"));

				if (k != 0)
					chart.append(",");
				// Each block gets its own stack name, such as stackGroup0 and stackGroup1.
				// 'stackedBar' columns of one block pile up together but never onto another
				// block's bars.
				String stackGroup ="stackGroup"+k;
				// earch by col
				if (int_ycordunit_seriestocol >= int_ycordunit_seriesfromcol) {
					for (int j = int_ycordunit_seriesfromcol; j <= int_ycordunit_seriestocol; j++) {
						if (j != int_ycordunit_seriesfromcol) {
							chart.append(",");
						}
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("{name:'"
									+ cells[int_ycordunit_seriesnamefromrow][j]
											.getShowvalue() + "'");
							chart.append(",yAxisIndex:" + yaxisindex);
							if ("line".equals(showtype)) {
								chart.append(",type:'line'");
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
									seriesname += ResInfo
											.getResValue("thsreport_chartspilt")
											+ cells[n][j].getShowvalue();
								}
							}
							chart.append(seriesname + "'");
							chart.append(",yAxisIndex:" + yaxisindex);
							if ("line".equals(showtype)) {
								chart.append(",type:'line'");
							} else if ("area".equals(showtype)) {
								chart.append(",type:'line'");
								chart.append(",smooth:true");
							} else {
								chart.append(",type:'bar'");
							}
						}
						
						if ("stackedBar".equals(showtype)) {
							chart.append(",stack:'"+stackGroup+"'");
						}

						// showtype, not charttype, drives setItemStyle here, so bar width and area
						// fill follow each block's own drawing type.
						setItemStyle(chart, yjsonObj, showtype);
						setMakelineAndMakepoint(chart, yjsonObj,
								rowlist.size());
						chart.append("\r\n,data:[");
						
						
						dataIndex = 0;
						for (int i = 0; i < rowlist.size(); i++) {
							ReportRow row = rowlist.get(i);
							if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
								
								// Values are written quoted with no '-' substitution, so an empty
								// cell gives an empty string.
								chart.append("'" + cells[i][j].getRealvalue() + "',");
								List<String> cellurls = cells[i][j].getCellurls();
								if(cellurls!=null && cellurls.size()>0){
									urlMap.put(seriesIndex+"_"+dataIndex, cellurls.get(cellurls.size()-1));
								}
								dataIndex++;
							}
						}
						
						seriesIndex++;
						chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
						chart.append("]");
						chart.append("}");
					}
				} else {
					// Mirror of the ascending branch for reversed ranges, with the same axis,
					// type, stack and link handling.
					for (int j = int_ycordunit_seriesfromcol; j >= int_ycordunit_seriestocol; j--) {
						if (j != int_ycordunit_seriesfromcol) {
							chart.append(",");
						}
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("{name:'"
									+ cells[int_ycordunit_seriesnamefromrow][j]
											.getShowvalue() + "'");
							chart.append(",yAxisIndex:" + yaxisindex);
							if ("line".equals(showtype)) {
								chart.append(",type:'line'");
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
									seriesname += ResInfo
											.getResValue("thsreport_chartspilt")
											+ cells[n][j].getShowvalue();
								}
							}
							chart.append(seriesname + "'");
							chart.append(",yAxisIndex:" + yaxisindex);
							if ("line".equals(showtype)) {
								chart.append(",type:'line'");
							} else if ("area".equals(showtype)) {
								chart.append(",type:'line'");
								chart.append(",smooth:true");
							} else {
								chart.append(",type:'bar'");
							}
						}
						if ("stackedBar".equals(showtype)) {
							chart.append(",stack:'"+stackGroup+"'");
						}
						setItemStyle(chart, yjsonObj, showtype);
						setMakelineAndMakepoint(chart, yjsonObj,
								rowlist.size());
						chart.append("\r\n,data:[");
						
						dataIndex = 0;
						for (int i = 0; i < rowlist.size(); i++) {
							ReportRow row = rowlist.get(i);
							if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
								chart.append("'" + cells[i][j].getRealvalue()+ "',");
								List<String> cellurls = cells[i][j].getCellurls();
								if(cellurls!=null && cellurls.size()>0){
									urlMap.put(seriesIndex+"_"+dataIndex, cellurls.get(cellurls.size()-1));
								}
								dataIndex++;
							}
						}
						seriesIndex++;
						chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
						chart.append("]");
						chart.append("}");
					}
				}
				if (k == yjsonarray.size() - 1) {
					chart.append("]\r\n");
				}
			}

			chart.append("};\r\n");
			chart.append("myChart.setOption(option); \r\n");
			chart.append("myChart.on('click', eConsole"+chartid+");\r\n");
			chart.append("chartAdd(myChart);\r\n");
			chart.append("});\r\n");
		} catch (Exception e) {
			e.printStackTrace();
			chart.setLength(0);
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

	/***
	 * 雷达图
	 **/
	public static void radar(ReportTable reportTable, HashMap<String, String> paramMap) {
		// Builds one radar series. Visible rows become polar indicators named by their xcordunit
		// labels. Each ycordunit column becomes one data item whose value array holds that
		// column's real values in the same row order.
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String divheight = paramMap.get("divheight");
		String divwidth = paramMap.get("divwidth");
		// 传过来的X轴数据格式如：{"col":"1,2"}
		// 一般是把第N列或第N行作为X轴
		String xcordunit = paramMap.get("xcordunit");
		// 传过来的Y轴数据格式如：
		// [{"seriesnamefromrow":"1","seriesnametorow":"3","seriesfromcol":"2","seriestocol":"4"},{"seriesnamefromrow":"1","seriesnametorow":"1","seriesfromcol":"5","seriestocol":"5"}]
		// 可以有多个数据序列，每个数据序列取值范围可以是一块区域
		String ycordunit = paramMap.get("ycordunit");
		String charttype = paramMap.get("charttype");
		String ylabel = paramMap.get("ylabel");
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

		StringBuffer chart = new StringBuffer();
		try {
			xjsonObj = JSONObject.fromObject(xcordunit);
			String xcordunit_col = String.valueOf(xjsonObj.get("col"));
			xcordunit_col = validateCol(reportTable, xcordunit_col);

			jsonOtherOption = JSONObject.fromObject(otheroption);
			yjsonarray = JSONArray.fromObject(ycordunit);
			chart.append("require(\r\n");
			chart.append("[\r\n");
			chart.append("'echarts',\r\n");
			chart.append("'echarts/chart/radar'\r\n");
			chart.append("],\r\n");
			chart.append("function (ec) {\r\n");
			chart.append("var myChart = ec.init(document.getElementById('echart_div"+chartid+"'));\r\n");
			setTheme(chart, jsonOtherOption);
			initCommonOption(chart, otheroption);
			chart.append("var option ={\r\n");
			// 标题
			chart.append("title : {text:'" + maintitle + "',subtext:'"+ secondtitle + "'}\r\n");
			// 数据提示
			chart.append(",tooltip : {trigger:'axis',axisPointer:{type: 'none'}}\r\n");
			
			//分类标签
			chart.append(",legend : {data:[");
			for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);
				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));
				int int_ycordunit_seriesnamefromrow = parseParam(reportTable,ycordunit_seriesnamefromrow, "row") - 1;
				String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
				int int_ycordunit_seriesnametorow = parseParam(reportTable,ycordunit_seriesnametorow, "row") - 1;
				String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));
				ycordunit_seriesfromcol = validateCol(reportTable,ycordunit_seriesfromcol);
				int int_ycordunit_seriesfromcol = parseParam(reportTable,ycordunit_seriesfromcol, "col") - 1;
				String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {// 选择到最后一列
					ycordunit_seriestocol = reportTable.getReportRows().get(0).getReportCells().size()+ "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable, ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol = parseParam(reportTable,ycordunit_seriestocol, "col") - 1;
				if (k != 0)
					chart.append(",");
				// earch by col
				if (int_ycordunit_seriestocol >= int_ycordunit_seriesfromcol) {
					for (int j = int_ycordunit_seriesfromcol; j <= int_ycordunit_seriestocol; j++) {
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("'" + cells[int_ycordunit_seriesnamefromrow][j].getShowvalue() + "'");
						} else {
							chart.append("'");
							String seriesname = "";
							for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
								if (m == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[m][j].getShowvalue();
								} else {
									seriesname += ResInfo.getResValue("thsreport_chartspilt")+ cells[m][j].getShowvalue();
								}
							}
							chart.append(seriesname + "'");
						}
						if (j != int_ycordunit_seriestocol)
							chart.append(",");
					}
				} else {
					for (int j = int_ycordunit_seriesfromcol; j >= int_ycordunit_seriestocol; j--) {
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("'"+ cells[int_ycordunit_seriesnamefromrow][j].getShowvalue() + "'");
						} else {
							chart.append("'");
							String seriesname = "";
							for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
								if (m == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[m][j].getShowvalue();
								} else {
									seriesname += ResInfo.getResValue("thsreport_chartspilt")+ cells[m][j].getShowvalue();
								}
							}
							chart.append(seriesname + "'");
						}
						if (j != int_ycordunit_seriestocol)
							chart.append(",");
					}
				}
				if (k == yjsonarray.size() - 1) {
					chart.append("]}\r\n");
				}
			}
			
			setToolbox(chart, jsonOtherOption, paramMap.get("customquery")) ;
			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");
			
			String isShow = "false";
			if("true".equals(paramMap.get("customquery"))){
				isShow = "true";
			}
			
			// The toolbox offers pie and funnel switching, with the same edit and delete icons as
			// the other charts.
			chart.append(",magicType : {show: true, type: ['pie', 'funnel']},restore : {show: true},saveAsImage : {show: false},myTool:{show : "+isShow+",title : '编辑', icon : '"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed('"+paramMap.get("actionId")+"','"+paramMap.get("urlForedit")+"','"+paramMap.get("ediTtitle")+"','"+paramMap.get("editPageWidth")+"','"+paramMap.get("editPageHeight")+"');}},myTool1:{show : "+isShow+",title : '删除', icon : '"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction('"+paramMap.get("actionId")+"','addRowNum')}}}}\r\n");
			// 雷达指标
			chart.append(",polar:[{indicator:[");
			for (int i = 0; i < rowlist.size(); i++) {
				ReportRow row = rowlist.get(i);
				if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
					chart.append("{text:'" + getRowValue(row, xcordunit_col) + "'},");
				}
			}
			chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
			chart.append("]}]\r\n");

			chart.append(",calculable : false\r\n");
			
			if(layoutMap!=null){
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
				chart.append(",grid:{x:"+x1 +",y:"+y1 +",x2:"+x2 +",y2:"+y2+",width:"+layoutMap.get("width")+",height:"+layoutMap.get("height")+",}\r\n");
			}
			// 数据
			chart.append(",series:[{");
			chart.append(" name:'" + ylabel + "'");
			// The type is written only when charttype is 'radar'.
			if ("radar".equals(charttype)) {
				chart.append(",type:'radar'");
			}
			chart.append(",data:[");
			for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);
				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));
				int int_ycordunit_seriesnamefromrow = parseParam(reportTable,ycordunit_seriesnamefromrow, "row") - 1;
				String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
				int int_ycordunit_seriesnametorow = parseParam(reportTable,ycordunit_seriesnametorow, "row") - 1;
				String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));
				ycordunit_seriesfromcol = validateCol(reportTable,ycordunit_seriesfromcol);
				int int_ycordunit_seriesfromcol = parseParam(reportTable,ycordunit_seriesfromcol, "col") - 1;
				String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {// 选择到最后一列
					ycordunit_seriestocol = reportTable.getReportRows().get(0).getReportCells().size()+ "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable,ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol = parseParam(reportTable,ycordunit_seriestocol, "col") - 1;
				if (k != 0)
					chart.append(",");
				// earch by col
				if (int_ycordunit_seriestocol >= int_ycordunit_seriesfromcol) {
					for (int j = int_ycordunit_seriesfromcol; j <= int_ycordunit_seriestocol; j++) {
						if (j != int_ycordunit_seriesfromcol) {
							chart.append(",");
						}
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("{name:'"+ cells[int_ycordunit_seriesnamefromrow][j].getShowvalue() + "'");
						} else {
							chart.append("{name:'");
							String seriesname = "";
							for (int n = int_ycordunit_seriesnamefromrow; n <= int_ycordunit_seriesnametorow; n++) {
								if (n == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[n][j].getShowvalue();
								} else {
									seriesname += ResInfo.getResValue("thsreport_chartspilt")+ cells[n][j].getShowvalue();
								}
							}
							chart.append(seriesname + "'");
						}
						// 面积，光点等样式
						setItemStyle(chart, yjsonObj, charttype);
						// Radar items hold their numbers under value rather than data.
						chart.append("\r\n,value:[");
						for (int i = 0; i < rowlist.size(); i++) {
							ReportRow row = rowlist.get(i);
							if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
								chart.append("'" + cells[i][j].getRealvalue() + "',");
							}
						}
						chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
						chart.append("]}");
					}
				} else {
					for (int j = int_ycordunit_seriesfromcol; j >= int_ycordunit_seriestocol; j--) {
						if (j != int_ycordunit_seriesfromcol) {
							chart.append(",");
						}
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("{name:'"+ cells[int_ycordunit_seriesnamefromrow][j].getShowvalue() + "'");
						} else {
							chart.append("{name:'");
							String seriesname = "";
							for (int n = int_ycordunit_seriesnamefromrow; n <= int_ycordunit_seriesnametorow; n++) {
								if (n == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[n][j].getShowvalue();
								} else {
									seriesname += ResInfo.getResValue("thsreport_chartspilt")+ cells[n][j].getShowvalue();
								}
							}
							chart.append(seriesname + "'");
						}
						setItemStyle(chart, yjsonObj, charttype);
						chart.append("\r\n,value:[");
						for (int i = 0; i < rowlist.size(); i++) {
							ReportRow row = rowlist.get(i);
							if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
								chart.append("'" + cells[i][j].getRealvalue() + "',");
							}
						}
						chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
						chart.append("]}");
					}
				}
				// After the last block, both the data array and the single series object are
				// closed.
				if (k == yjsonarray.size() - 1) {
					chart.append("]\r\n");
					chart.append("}]\r\n");
				}
			}
			chart.append("};\r\n");
			chart.append("myChart.setOption(option); \r\n");
			chart.append("chartAdd(myChart);\r\n");
			chart.append("});\r\n");
		} catch (Exception e) {
			e.printStackTrace();
			chart.setLength(0);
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
	 * 取行中指定列（逗号分隔的列号）的值，多列时用分隔符拼接
	 * 
	 * @param row
	 * @param basiscol
	 * @return
	 */
	private static String getRowValue(ReportRow row, String basiscol) {
		// Example: basiscol "1,3" on a row holding "East", "x", "North" gives "East", the
		// separator from thsreport_chartspilt, then "North". Parts that fail Tool.isInt or lie
		// beyond the row's cell count are skipped. While the result is still empty, the next value
		// is taken without a separator.
		String rtnvalue = "";
		List<String> basiscolList = Arrays.asList(basiscol.split(","));
		for (int i = 0; i < basiscolList.size(); i++) {
			String thiscol = basiscolList.get(i);
			if (Tool.isInt(thiscol)) {
				int thiscol_int = Integer.parseInt(thiscol) - 1;
				if (row.getReportCells().size() > thiscol_int) {
					if ("".equals(rtnvalue)) {
						rtnvalue = row.getReportCells().get(thiscol_int).getRealvalue();
					} else {
						rtnvalue += ResInfo.getResValue("thsreport_chartspilt")+ row.getReportCells().get(thiscol_int).getRealvalue();
					}
				}
			}
		}
		return rtnvalue;
	}

	// 解析行列表达式，其中的 N 代表总行数或总列数
	private static int parseParam(ReportTable reportTable, String param,String rowOrcol) {
		// Replaces every N with the total row or column count, evaluates the text with JEP and
		// truncates the result to int. On a 12-row grid, "N-1" becomes "12-1" and returns 11.
		// Callers subtract 1 to get a 0-based index. The grid needs at least one row, because the
		// column count is read from its first row.
		int returnint = 0;
		ReportCell[][] cells = reportTable.getReportCells();
		int rows = cells.length;
		int cols = cells[0].length;
		if ("row".equalsIgnoreCase(rowOrcol)) {
			param = param.replace("N", String.valueOf(rows));
		} else if ("col".equalsIgnoreCase(rowOrcol)) {
			param = param.replace("N", String.valueOf(cols));
		}
		JEP parser = new JEP();
		parser.parseExpression(param);
		returnint = (int) parser.getValue();
		return returnint;
	}

	// 校验列号，超出范围或非数字时取最大列
	private static String validateCol(ReportTable reportTable, String param) {
		// Each comma-separated part that Tool.isInt accepts is capped at the column count of the
		// first grid row, and any other part is replaced by that count. On 6 columns, "2,9,x"
		// gives "2,6,6".
		ReportCell[][] cells = reportTable.getReportCells();
		int cols = cells[0].length;
		String[] params = param.split(",");
		String[] result = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			if (Tool.isInt(params[i])) {
				result[i] = Integer.parseInt(params[i]) > cols ? String.valueOf(cols) : params[i];
			} else {
				result[i] = String.valueOf(cols);
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < result.length; i++) {
			sb.append(result[i]);
			sb.append(",");
		}
		if (sb.toString().endsWith(",")) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	private static void setTheme(StringBuffer chart,JSONObject jsonOtherOption) {
		// The theme comes from otheroption's theme key, and an empty value or "default" falls back
		// to resource key thsreport_charttheme. Callers emit this right after ec.init and before
		// any option is set.
		String theme = "";
		if (jsonOtherOption.containsKey("theme")){
			theme = jsonOtherOption.getString("theme");
		}
		if(Tool.isNull(theme) || "default".equals(theme)){
			theme = ResInfo.getResValue("thsreport_charttheme");
		}
		chart.append("\r\n myChart.setTheme('" + theme + "');\r\n");
	}
	
	
	private static void initCommonOption(StringBuffer chart, String option) {
		// The otheroption text is written into the script as a JavaScript object and applied
		// before the chart's own option. It must therefore be valid as a JavaScript expression as
		// well as JSON.
		chart.append("var commonOption=\r\n");
		chart.append(option);
		chart.append(";\r\n");
		chart.append("myChart.setOption(commonOption);\r\n");
	}
	
	private static void setMakelineAndMakepoint(StringBuffer chart,
			JSONObject yjsonObj, int xAxisSize) {
		// A flag counts only when it is exactly "true". A custom line needs both a name and a
		// value. It is written as a start and end point pair running from x -1 to xAxisSize at the
		// given height: name T, value 80 and 12 rows give
		// [{name:'T',value:80,xAxis:-1,yAxis:80},{name:'',xAxis:12,yAxis:80}].
		String series_point_max = String.valueOf(yjsonObj
				.get("series_point_max"));
		String series_point_min = String.valueOf(yjsonObj
				.get("series_point_min"));
		String series_line_max = String.valueOf(yjsonObj.get("series_line_max"));
		String series_line_min = String.valueOf(yjsonObj.get("series_line_min"));
		String series_line_avg = String.valueOf(yjsonObj.get("series_line_avg"));
		String series_line_custom = String.valueOf(yjsonObj
				.get("series_line_custom"));
		String series_line_custom_value = String.valueOf(yjsonObj
				.get("series_line_custom_value"));
		chart.append(",markPoint:{\r\n");
		chart.append("data:[");
		if (!Tool.isNull(series_point_max)
				&& ("true".equals(series_point_max))) {
			chart.append("{type:'max',name:'最大值'},");
		}
		if (!Tool.isNull(series_point_min)
				&& ("true".equals(series_point_min))) {
			chart.append("{type:'min',name:'最小值'}");
		}
		// The min point is written without a comma, so only a lone max point can leave one; it is
		// trimmed before closing.
		if(chart.toString().endsWith(",")){
			chart.deleteCharAt(chart.length() - 1);
		}
		chart.append("]\r\n}");
		chart.append(",markLine:{\r\n");
		chart.append("data:[");
		if (!Tool.isNull(series_line_max) && ("true".equals(series_line_max))) {
			chart.append("{type:'max',name:'最大值'},");
		}
		if (!Tool.isNull(series_line_min) && ("true".equals(series_line_min))) {
			chart.append("{type:'min',name:'最小值'},");
		}
		if (!Tool.isNull(series_line_avg) && ("true".equals(series_line_avg))) {
			chart.append("{type:'average',name:'平均值'},");
		}
		if (!Tool.isNull(series_line_custom)
				&& !Tool.isNull(series_line_custom_value)) {
			chart.append("[{name:'" + series_line_custom + "',value:"
					+ series_line_custom_value + ",xAxis:-1,yAxis:"
					+ series_line_custom_value + "}");
			chart.append(",{name:'',"+"xAxis:"+String.valueOf(xAxisSize)+",yAxis:"
					+ series_line_custom_value + "}]");
		}
		// Trims the comma left by the last max, min or average entry when no custom line follows.
		if(chart.toString().endsWith(",")){
			chart.deleteCharAt(chart.length() - 1);
		}
		chart.append("]\r\n}");
	}
	
	private static void setItemStyle(StringBuffer chart, JSONObject yjsonObj,
			String charttype) {
		// series_width feeds both barWidth, for the bar, stack, hbar, mbar and stackedBar types
		// only, and lineStyle width. The itemStyle object is always written, even when empty, as
		// itemStyle:{normal:{}}.
		String series_width = String.valueOf(yjsonObj.get("series_width"));
		String series_showvalue = String.valueOf(yjsonObj
				.get("series_showvalue"));
		
		String series_percent = String.valueOf(yjsonObj
				.get("series_percent"));
		String series_color = String.valueOf(yjsonObj.get("series_color"));
		if (("bar".equals(charttype) || "stack".equals(charttype)
				|| "hbar".equals(charttype) || "mbar".equals(charttype) || "stackedBar"
					.equals(charttype)) && !Tool.isNull(series_width)) {
			chart.append("\r\n,barWidth:" + series_width);
		}
		chart.append("\r\n,itemStyle:{\r\n");
		chart.append("normal:{");
		// The fill is what separates 'area' from the plain smoothed line the callers emit with
		// type line.
		if ("area".equals(charttype)) {
			chart.append("areaStyle: {type: 'default'},");
		}
		if (!Tool.isNull(series_color)) {
			chart.append("color:'" + series_color + "',");
		}
		if (!Tool.isNull(series_width)) {
			chart.append("lineStyle:{width:" + series_width + "},");
		}

		if (!Tool.isNull(series_showvalue)
				&& ("true".equals(series_showvalue))) {
			// series_percent adds a '{c} %' label only when values are shown. The label entry has
			// no trailing comma.
			chart.append("label:{show:"+series_showvalue);
			if(!Tool.isNull(series_percent) && "true".equals(series_percent)){
				chart.append(",formatter:'{c} %'");
			}
			chart.append("}");
		}
		// Drops the comma after the last area, colour or lineStyle entry; a colour alone gives
		// normal:{color:'#c00'}.
		if(chart.toString().endsWith(",")){
			chart.deleteCharAt(chart.length() - 1);
		}
		chart.append("}\r\n}\r\n");
		
	}

	private static void setxAxisLabel(StringBuffer chart,JSONObject jsonOtherOption, String charttype) {
		// Keys are read with String.valueOf, so an absent key becomes the text "null", and whether
		// it is then skipped depends on Tool.isNull.
		String xAxis_rotate = String.valueOf(jsonOtherOption.get("xAxis_rotate"));
		String xAxis_interval = String.valueOf(jsonOtherOption.get("xAxis_interval"));
		String xAxis_splitline = String.valueOf(jsonOtherOption.get("xAxis_splitline"));
		String xAxis_position = String.valueOf(jsonOtherOption.get("xAxis_position"));
		String xAxis_label = String.valueOf(jsonOtherOption.get("xAxis_label"));
		String xAxis_axisline = String.valueOf(jsonOtherOption.get("xAxis_axisline"));
		if (!Tool.isNull(xAxis_splitline)) {
			chart.append(",splitLine: {show: " + xAxis_splitline + "}");
		}
		
		if (!Tool.isNull(xAxis_axisline)) {
			chart.append(",axisLine: {show: " + xAxis_axisline + "}");
		}
		
		// position is written only for 'top'; otherwise ECharts keeps its default.
		if("top".equals(xAxis_position)){
			chart.append(",position:'" + xAxis_position + "'");
		}

		
		// show and rotate each end with a comma because interval always closes the object. Rotate
		// 45 with no interval gives axisLabel:{rotate:45,interval:'auto'}.
		chart.append(",axisLabel:{");
		
		if (!Tool.isNull(xAxis_label)) {
			chart.append("show:" + xAxis_label + ",");
		}
		
		if (!Tool.isNull(xAxis_rotate)) {
			chart.append("rotate:" + xAxis_rotate +",");
		}
		
		
		if (!Tool.isNull(xAxis_interval)) {
			chart.append("interval:" + xAxis_interval);
		}else{
			chart.append("interval:'auto'");
		}
		chart.append("}\r\n");
	}

	private static void setyAxisLabel(StringBuffer chart,
			JSONObject jsonOtherOption, String charttype, JSONObject yjsonObj) {
		// Axis line, split line, max, min and splitNumber come from otheroption and are written
		// unquoted, so yAxis_max 100 gives ,max:100.
		String yAxis_max = String.valueOf(jsonOtherOption.get("yAxis_max"));
		String yAxis_min = String.valueOf(jsonOtherOption.get("yAxis_min"));
		String yAxis_splitNumber = String.valueOf(jsonOtherOption
				.get("yAxis_splitNumber"));
		String yAxis_splitline = String.valueOf(jsonOtherOption
				.get("yAxis_splitline"));
		String yAxis_axisline = String.valueOf(jsonOtherOption
				.get("yAxis_axisline"));

		if (!Tool.isNull(yAxis_splitline)) {
			chart.append(",splitLine: {show: " + yAxis_splitline + "}");
		}
		
		if (!Tool.isNull(yAxis_axisline)) {
			chart.append(",axisLine: {show: " + yAxis_axisline + "}");
		}


		if (!Tool.isNull(yAxis_max)) {
			chart.append(",max:" + yAxis_max);
		}
		if (!Tool.isNull(yAxis_min)) {
			chart.append(",min:" + yAxis_min);
		}
		if (!Tool.isNull(yAxis_splitNumber)) {
			chart.append(",splitNumber:" + yAxis_splitNumber);
		}
		// In hbar and mbar the y axis holds categories, so the percent formatter is left off
		// there.
		if (yjsonObj != null) {
			if("hbar".equals(charttype) || "mbar".equals(charttype)){
				//水平条形不支持百分比
			}else{
				String series_percent = String.valueOf(yjsonObj.get("series_percent"));
				if(!Tool.isNull(series_percent) && "true".equals(series_percent)){
					chart.append(",axisLabel: {formatter:'{value} %'}");
				}
			}
			
		}
	}

	private static void setToolbox(StringBuffer chart,JSONObject jsonOtherOption,String isshow) {
		// otheroption must hold a toolbox object with show, orient, x and y. json-lib's
		// getJSONObject and getString throw when these are missing, and the caller's catch then
		// empties the chart. The object is left open for the caller's feature string to close.
		JSONObject toolboxJson = jsonOtherOption.getJSONObject("toolbox");
		String toolbox_show = toolboxJson.getString("show");
		String toolbox_orient = toolboxJson.getString("orient");
		String toolbox_positionV = toolboxJson.getString("y");
		String toolbox_positionH = toolboxJson.getString("x");
		// When customquery is "true", the configured show value is replaced by the quoted string
		// 'true', which JavaScript treats as true.
		if("true".equals(isshow)){
			toolbox_show = "'true'";
		}
		chart.append(",toolbox: {show:"+toolbox_show);
		chart.append(",orient:'"+toolbox_orient+"'");
		chart.append(",x:'"+toolbox_positionH+"'");
		chart.append(",y:'"+toolbox_positionV+"'");
	}

	/***
	 * 地图
	 **/
	public static void creatMap(ReportTable reportTable, HashMap<String, String> paramMap) {
		// Builds a region map. Each ycordunit column becomes a map series whose items pair a row
		// label with that column's shown value. Legend, toolbox and roam controller appear only
		// when their flags equal "0". xlabel and ylabel serve as the lower and upper bounds of the
		// colour scale.
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String divheight = paramMap.get("divheight");
		String divwidth = paramMap.get("divwidth");
		// 传过来的X轴数据格式如：{"col":"1,2"}
		// 一般是把第N列或第N行作为X轴
		String xcordunit = paramMap.get("xcordunit");
		// 传过来的Y轴数据格式如：
		// [{"seriesnamefromrow":"1","seriesnametorow":"3","seriesfromcol":"2","seriestocol":"4"},{"seriesnamefromrow":"1","seriesnametorow":"1","seriesfromcol":"5","seriestocol":"5"}]
		// 可以有多个数据序列，每个数据序列取值范围可以是一块区域
		String ycordunit = paramMap.get("ycordunit");
		String charttype = paramMap.get("charttype");
		String xlabel = paramMap.get("xlabel");
		String ylabel = paramMap.get("ylabel");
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
		
		// 地图属性
		// 标题位置
		String titlep = paramMap.get("titlepsition");
		// The title is centred when no position is given.
		if(Tool.isNull(titlep)){
			titlep = "center";
		}
		// 图例显示及位置
		String tulishow = paramMap.get("tulishow");
		String tuliposition = paramMap.get("tuliposition");
		// 工具箱显示及垂直、水平位置
		String toolshow = paramMap.get("toolshow");
		String toolshowchuizhi = paramMap.get("toolshowchuizhi");
		String toolshowshuiping = paramMap.get("toolshowshuiping");
		// 工具箱排列方向
		String toolpailie = paramMap.get("toolpailie");
		// 漫游工具
		String toolmirobox = paramMap.get("toolmirobox");
		// 图例排版的方向
		String tulipaif = paramMap.get("tulipaif");
		// 尺度最大、最小颜色
		String rulermaxcolor = paramMap.get("rulermaxcolor");
		String rulermincolor = paramMap.get("rulermincolor");		
		// 尺度的最小值、最大值
		if(Tool.isNull(xlabel) || !Tool.isInt(xlabel)){
			xlabel = "0";
		}
		if(Tool.isNull(ylabel) || !Tool.isInt(ylabel)){
			ylabel = "20000";
		}
		
		// Same '&' restoration as the other builders; it runs outside the try block, so ycordunit
		// must be present.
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
			chart.append("require(\r\n");
			chart.append("[\r\n");
			chart.append("'echarts',\r\n");
			chart.append("'echarts/chart/map',\r\n ");
			chart.append("],\r\n");
			chart.append("function (ec) {\r\n");
			chart.append("var myChart = ec.init(document.getElementById('echart_div"+chartid+"'));\r\n");
			
			// No common option is applied here, so otheroption supplies only the theme.
			setTheme(chart, jsonOtherOption);
			
			
					// year and mapunit fall back to fixed defaults and are written into the
					// tooltip text; fm is the unit shown in brackets after each value.
					String year = paramMap.get("year");
					if(Tool.isNull(year)){
						year = "2015";
					}
					String mapunit = paramMap.get("mapunit");
					if(Tool.isNull(mapunit)){
						mapunit = "台";
					}
					String fm = mapunit;
			
			chart.append("var option ={\r\n");
			// 标题
			chart.append("title : {text:'" + maintitle + "',subtext:'"+ secondtitle + "',x:'"+titlep+"'}\r\n");

			// The generated formatter splits the first tooltip argument on spaces and drops its
			// last word. It collects the values of a[5].valueMap in iteration order and pairs them
			// index by index as name:value(unit) lines, placed under the region name a[1] and the
			// year.
			chart.append(",tooltip : {trigger:'item',"
					+ " formatter: function(a){"
					+ "   var arr = a[0].split(\" \");"
					+ "arr.pop();" + "var arrPara=[];"
					+ "var tt = a[5].valueMap;"
					+ "for(var i in tt ){" + "arrPara.push(tt[i]);" + "}"
					+ "var fa=\"\";"
					+ "for(var j=0;j<arr.length;j++){" + "fa += arr[j]+\":\"+arrPara[j].toString()+"+"\"("+fm+")"+"\"+"+"\"</br>\";"
					+ "}"
					+ " return a[1]+\"</br>\"+"+"\""+year+"</br>\"+fa;"
					+ "}" + "}\r\n");
			// The legend is built only when tulishow is "0". Its columns are walked in ascending
			// order only, so a reversed range adds no names.
			if("0".equals(tulishow)){
			chart.append(",legend : { orient: '"+tulipaif+"', x:'"+tuliposition+"',data:[" );	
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
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {// 选择到最后一列
					ycordunit_seriestocol = reportTable.getReportRows().get(0)
							.getReportCells().size()
							+ "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable,
							ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol = parseParam(reportTable,
						ycordunit_seriestocol, "col") - 1;
				if (k != 0)
					chart.append(",");
				// earch by col
					for (int j = int_ycordunit_seriesfromcol; j <= int_ycordunit_seriestocol; j++) {
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("'"
									+ cells[int_ycordunit_seriesnamefromrow][j]
											.getShowvalue() + "'");
						} else {
							chart.append("'");
							String seriesname = "";
							for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
								if (m == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[m][j].getShowvalue();
								} else {
									seriesname += ResInfo.getResValue("thsreport_chartspilt")
											+ cells[m][j].getShowvalue();
								}
							}
							chart.append(seriesname + "'");
						}
						if (j != int_ycordunit_seriestocol)
							chart.append(",");
					}

				if (k == yjsonarray.size() - 1) {
					chart.append("]}\r\n");
				}
			}		
			}		
			
			
			
			String isShow = "false";
			if("true".equals(paramMap.get("customquery"))){
				isShow = "true";
			}
			// The scale colours are listed high end first, then low end, running between xlabel
			// and ylabel.
			chart.append(",dataRange: {" +
					 "min: "+xlabel+"," +
					 "max: "+ylabel+"," +
					 "color:['"+rulermaxcolor+"','"+rulermincolor+"'],"+
					 "text:['高','低'],calculable : false}");	
			
			if(layoutMap!=null){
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
				chart.append(",grid:{x:"+x1 +",y:"+y1 +",x2:"+x2 +",y2:"+y2+",width:"+layoutMap.get("width")+",height:"+layoutMap.get("height")+",}\r\n");
			}		
			
			
			// The map toolbox is built here directly rather than through setToolbox, with mark,
			// data view and restore only.
			if("0".equals(toolshow)){		
				chart.append(",toolbox: {show: true," +
					"orient : '"+toolpailie+"'," +
					"x: '"+toolshowshuiping+"'," +
					"y: '"+toolshowchuizhi+"'," +
					"feature : {" +
					"mark : {show: true}," +
					"dataView : {show: false, readOnly: false}," +
					"restore : {show: true}" +
					"}" +
					"}");	
			}
			// The roam controller is fixed to the right edge with a single map type switch.
			if("0".equals(toolmirobox)){		
				chart.append(",roamController: {" +
					"show: true," +
					"x: 'right'," +
					"mapTypeControl: {" +
					"'上海': true" +
					"}" +
					"}");	
			}
			
			// 数据
			chart.append(",series:[");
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
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {// 选择到最后一列
					ycordunit_seriestocol = reportTable.getReportRows().get(0)
							.getReportCells().size()
							+ "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable,
							ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol = parseParam(reportTable,
						ycordunit_seriestocol, "col") - 1;
				if (k != 0)
					chart.append(",");
					// Map series take every column of the block in ascending order. For 'map', the
					// series gets the map type, single selection and labels that always show;
					// other charttype values fall back to the line or bar types used in
					// lineOrColumn.
					for (int j = int_ycordunit_seriesfromcol; j <= int_ycordunit_seriestocol; j++) {
						if (j != int_ycordunit_seriesfromcol) {
							chart.append(",");
						}
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("{name:'"	+ cells[int_ycordunit_seriesnamefromrow][j].getShowvalue() + "'");
							if ("line".equals(charttype)) {
								chart.append(",type:'line'");
							} else if ("stack".equals(charttype)) {
								chart.append(",stack:'堆叠'");
								chart.append(",type:'bar'");
							} else if ("area".equals(charttype)) {
								chart.append(",type:'line'");
								chart.append(",smooth:true");
							} else if ("map".equals(charttype)) {
								chart.append(",type:'map'");
								chart.append(",mapType:'上海'");
								chart.append(",selectedMode : 'single'");
								chart.append(",itemStyle:{normal:{label:{show:true}},emphasis:{label:{show:true}}}");
							}
							
							else {
								chart.append(",type:'bar'");
							}
						} else {
							chart.append("{name:'");
							String seriesname = "";
							for (int n = int_ycordunit_seriesnamefromrow; n <= int_ycordunit_seriesnametorow; n++) {
								if (n == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[n][j].getShowvalue();
								} else {
									seriesname += ResInfo.getResValue("thsreport_chartspilt")
											+ cells[n][j].getShowvalue();
								}
							}
							chart.append(seriesname + "'");
							if ("line".equals(charttype)) {
								chart.append(",type:'line'");
							} else if ("stack".equals(charttype)) {
								chart.append(",stack:'堆叠'");
								chart.append(",type:'bar'");
							} else if ("area".equals(charttype)) {
								chart.append(",type:'line'");
								chart.append(",smooth:true");
							}else if ("map".equals(charttype)) {
								chart.append(",type:'map'");
								chart.append(",mapType:'上海'");
								chart.append(",selectedMode : 'single'");
								chart.append(",itemStyle:{normal:{label:{show:true}},emphasis:{label:{show:true}}}");
							}
							else {
								chart.append(",type:'bar'");
							}
						}
						chart.append("\r\n,data:[");
						for (int i = 0; i < rowlist.size(); i++) {
							ReportRow row = rowlist.get(i);
							if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
								// Values are written unquoted from the shown value, so each must
								// read as a JavaScript number. Names come from getRowValue, and
								// ECharts matches them against the map's region names.
								chart.append("{name:'" + getRowValue(row, xcordunit_col) + "',value:" + cells[i][j].getShowvalue()+"}");
								chart.append(",");
					}
						}
						chart.deleteCharAt(chart.length() - 1); // 去除最后一个逗号
						chart.append("]}");
					}
				if (k == yjsonarray.size() - 1) {
					chart.append("]\r\n");
				}
			}
			chart.append("};\r\n");
			chart.append("myChart.setOption(option); \r\n");
			chart.append("chartAdd(myChart);\r\n");
			chart.append("})\r\n");
		} catch (Exception e) {
			e.printStackTrace();
			chart.setLength(0);
		}
		// No link map is stored for maps, and no click handler is bound in the script.
		ReportEChart reportEChart = new ReportEChart();
		reportEChart.setChartId(chartid);
		reportEChart.setChartType(charttype);
		reportEChart.setWidth(divwidth);
		reportEChart.setHeight(divheight);
		reportEChart.setChartXml(chart.toString());
		reportTable.getReportECharts().add(reportEChart);
	}


}
