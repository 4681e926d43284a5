/*
 * Turns regions of a ReportTable's cell grid into ECharts initialisation script. There is one
 * public builder per chart kind: line or bar, horizontal bar, nested pie, pie or funnel, gauge,
 * scatter, dual-axis bar, multi-axis bar, raw user script, two-x-axis bar, radar, map, and bar
 * with pie. Each builder reads string settings from a map and resolves row and column references
 * with parseParam and validateCol. It appends JavaScript to a StringBuffer through the private
 * helpers and stores the result in a new ReportEChart added to the table's chart list. The chart
 * id is that list's size before the add, so ids run 0, 1, 2 on each table. The script ends with
 * myChart.setOption on a deep jQuery merge of option and commonOption, so keys written by the user
 * win over generated ones.
 */
package ths.jdp.report.fixedreport.actionlist;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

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
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.nfunk.jep.JEP;
import ths.jdp.report.fixedreport.bean.ReportEChartLegend;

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

		// Settings are read as raw strings. A key missing from the map stays null, and later
		// either prints as the text "null" inside the script or fails when parsed.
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
		// Maps "seriesIndex_dataIndex" to the last URL configured on a data cell. seriesIndex
		// counts every emitted series across all y entries, and dataIndex counts the visible rows
		// within one series, so each key names one drawn data point.
		Map urlMap = new HashMap();
		int seriesIndex = 0;
		int dataIndex = 0;

		// layout is comma-separated "key:value" pairs; "x:50,y2:30" gives {x=50, y2=30}. A pair
		// without a colon throws ArrayIndexOutOfBoundsException here, before the try block, so it
		// leaves the method. A value containing a further colon keeps only the text before it.
		HashMap<String, String> layoutMap = null;
		if(layout != null){
			layoutMap = new HashMap();
			String[] strings = layout.split(",");
			for(String str : strings){
				String[] args = str.split(":");
				layoutMap.put(args[0], args[1]);
			}
		}
		// Every '&' becomes ',' before the text is parsed as a JSON array, which lets the
		// configuration carry its commas as '&'. A null ycordunit throws here, outside the try
		// block.
		ycordunit = ycordunit.replaceAll("&", ",");
		// Counts the charts already on the table. This chart is added at the end of the method, so
		// the next builder called on the same table gets the next number.
		String chartid = String.valueOf(reportTable.getReportECharts().size());
		ReportCell[][] cells = reportTable.getReportCells();
		List<ReportRow> rowlist = reportTable.getReportRows();
		JSONObject xjsonObj = null;
		JSONArray yjsonarray = null;
		String otheroption = paramMap.get("otheroption");
		JSONObject jsonOtherOption = null;
		StringBuffer chart = new StringBuffer();
		try {
			// xcordunit is a JSON object whose "col" holds one or more 1-based column numbers
			// separated by commas. validateCol clamps them, and getRowValue later joins their
			// values into each category label.
			xjsonObj = JSONObject.fromObject(xcordunit);
			String xcordunit_col = String.valueOf(xjsonObj.get("col"));
			xcordunit_col = validateCol(reportTable, xcordunit_col);
			
			// The same otheroption text is both parsed here for the helpers and written verbatim
			// into the script as commonOption, so it must be valid JSON and valid JavaScript at
			// once.
			jsonOtherOption = JSONObject.fromObject(otheroption);

			yjsonarray = JSONArray.fromObject(ycordunit);

			
			// echartInit has to come first because it declares myChart, which every later
			// statement of the generated script uses.
			echartInit(chart, chartid, jsonOtherOption);

			// commonOption holds the user's raw option object; the final setOption merges it over
			// option, so any key it sets overrides what this method generates.
			chart.append("var commonOption=\r\n");
			
			chart.append(otheroption);
			
			chart.append(";\r\n");
			
			// The script does not declare the otheroption array it pushes onto, so the hosting
			// page must provide it before this script runs.
			chart.append("otheroption.push(commonOption);\r\n");
			
			chart.append("var option ={\r\n");
			// Titles are double-quoted JSON strings from jsString in this builder, whereas most
			// other builders escape into single quotes.
			chart.append("title : {text:" + jsString(maintitle) + ",subtext:"
					+ jsString(secondtitle) + "}\r\n");
			chart.append(",tooltip : {trigger:'item',axisPointer:{type: 'none'}}\r\n");

			// The legend loop and the series loop further down read the same y keys and resolve
			// them the same way. Legend names and series names therefore match one to one, which
			// ECharts needs to link them.
			chart.append(",legend : {data:[");
			Map<String, String> seriesMap = new HashMap();
			for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);
				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj
						.get("seriesnamefromrow"));
				// parseParam evaluates the row expression, with N standing for the row count, and
				// the -1 turns the 1-based result into an array index; "3" gives index 2.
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
				// series_show defaults to "true". It is copied unquoted into the legend's selected
				// map, so it should be a JavaScript boolean literal such as true or false.
				String ycordunit_seriesshow = "true";
				if (yjsonObj.containsKey("series_show")) {
					ycordunit_seriesshow =yjsonObj.getString("series_show");
				}
				// "-1" selects the last column: the first row's cell count becomes the end column,
				// e.g. 8 cells give "8" and index 7 after the -1.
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
				// The do-while visits every column from the start column to the end column
				// inclusive, in whichever direction leads there. diverse is the column just
				// written minus the end column, so it is 0 only right after the end column. From 2
				// to 4 it writes 2, 3, 4; from 4 to 2 it writes 4, 3, 2.
				int j = int_ycordunit_seriesfromcol;
				int diverse = 0;
				do {
					// With one name row the header cell is the name. With several, the cells of
					// all name rows are joined with the resource separator "thsreport_chartspilt",
					// e.g. "East" over "Sales" gives "East", the separator, then "Sales".
					if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
						chart.append(jsString(cells[int_ycordunit_seriesnamefromrow][j]
										.getShowvalue()));
						// seriesMap is keyed by name, so two series with the same name share one
						// selected entry, holding the flag of the one visited last.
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
					// The comma follows every name except the end column's; the k != 0 check above
					// supplies the comma between two y entries.
					if (j != int_ycordunit_seriestocol) {
						chart.append(",");
					}
					if (j >= int_ycordunit_seriestocol)
						diverse = j-- - int_ycordunit_seriestocol;
					else
						diverse = j++ - int_ycordunit_seriestocol;
				} while (diverse != 0);
				// The data array of the legend is closed once, after the last y entry, so the
				// selected map can follow inside the same legend object.
				if (k == yjsonarray.size() - 1) {
					chart.append("]");
				}
			}
			// selected maps each legend name to its show flag, e.g. {"East":true,"West":false}.
			// HashMap iteration decides the entry order, which makes no difference to an object
			// literal.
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
			
			// The edit and delete buttons appear only when customquery is exactly "true". Their
			// onclick code calls modifed and deleteAction, which the hosting page must define.
			String isShow = "false";
			if("true".equals(paramMap.get("customquery"))){
				isShow = "true";
			}
			// setToolbox leaves ",toolbox: {show:...,orient,x,y" open. The feature text written
			// here ends with "}}", which closes feature and then toolbox.
			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");
			chart.append(",magicType : {show: true, type: ['line','bar','stack','tiled']},restore : {show: true},saveAsImage : {show: true},myTool:{show : "
					+isShow+",title : '编辑', icon : 'image://"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed("+jsString(paramMap.get("actionId"))+","+jsString(paramMap.get("urlForedit"))+","+jsString(paramMap.get("ediTtitle"))+","+jsString(paramMap.get("editPageWidth"))+","+jsString(paramMap.get("editPageHeight"))+");}},"
					+ "myTool1:{show : " +isShow+",title : '删除', icon : 'image://"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction("+jsString(paramMap.get("actionId"))+",'addRowNum')}}"
					+"}}\r\n");
			
			//calculable
			chart.append(",calculable : false\r\n");
			
			// An explicit layout takes precedence over otheroption. x1, x2, y1 and y2 fall back to
			// the shared x and y values, so "x:40,y:20" gives grid x:40, x2:40, y:20, y2:20.
			// Values are written unquoted, and a missing one prints as null.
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
				// Without a layout, a grid with '75' for each margin missing from otheroption.grid
				// is written. When both x and x2 are present nothing is written here, and the grid
				// inside commonOption takes effect through the final merge.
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
				// Zoom settings are written only when otheroption carries a dataZoom array;
				// setDataZoom converts each of its entries into an object.
				setDataZoom(chart,jsonOtherOption.getJSONArray("dataZoom"));
			}
		
			// x轴
			chart.append(",xAxis:[{name:" + jsString(xlabel));
			// charttype is passed on because setxAxisLabel adds onZero:false only for
			// "doublebarx"; this chart type never matches it.
			setxAxisLabel(chart,jsonOtherOption, charttype);
			chart.append(",type:'category'");
			chart.append(",data:[");
			// Title, hidden and sum rows are left out of the categories. The data loops skip
			// exactly the same rows, so category i and data point i come from the same table row.
			for (int i = 0; i < rowlist.size(); i++) {
				ReportRow row = rowlist.get(i);
				if (row.isTitle() || row.isHidden() || row.isSum()) {
					continue;
				}
				chart.append(jsString(getRowValue(row, xcordunit_col)) + ",");
			}
			// Removes the comma after the last category before the data array is closed.
			chart.deleteCharAt(chart.length() - 1);
			chart.append("]}]\r\n");

			// y轴
			chart.append(",yAxis:[{type:'value'");
			// Only the first y entry's series_percent decides whether the value axis gets a '%'
			// suffix; later entries cannot change it.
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

				// When series_line_smooth is "true", series_line_smooth_value is used if it lies
				// in [0, 1] and 0.5 otherwise; "0.3" gives smooth:0.3 and "1.5" gives 0.5. A
				// non-numeric value throws NumberFormatException, which the catch turns into an
				// empty script. With the flag off the value stays 0 and no smooth key is written.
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
					// Within one y entry a comma goes before every series except the start
					// column's; the k != 0 check above handles the boundary between entries.
					if (j != int_ycordunit_seriesfromcol) {
						chart.append(",");
					}
					if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
						chart.append("{name:"
								+ jsString(cells[int_ycordunit_seriesnamefromrow][j]
										.getShowvalue()));
						// charttype picks the series form. "line" gives a line with optional
						// smoothing, "stack" a bar in the shared stack '堆叠', and "area" a smoothed
						// line that setItemStyle gives an areaStyle. Any other value gives a plain
						// bar.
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

					// Both helpers append keys into the series object that is still open, so they
					// must run after the type keys and before data is opened.
					setItemStyle(chart, yjsonObj, charttype);
					setMakelineAndMakepoint(chart, yjsonObj, rowlist.size());
					chart.append("\r\n,data:[");
					// dataIndex restarts at 0 for each series, while seriesIndex keeps rising, so
					// keys run 0_0, 0_1, … then 1_0, 1_1.
					dataIndex = 0;
					for (int i = 0; i < rowlist.size(); i++) {
						ReportRow row = rowlist.get(i);
						if (row.isTitle() || row.isHidden() || row.isSum()) {
							continue;
						}
						// A blank real value is written as '-', which ECharts treats as a missing
						// point rather than zero. Other values are written as double-quoted
						// strings.
						if(!Tool.isNull(cells[i][j].getRealvalue())){
							chart.append(jsString(cells[i][j].getRealvalue()) + ",");
						}else{
							chart.append("'-',");
						}
						// Only the last URL configured on a cell is kept, and dataIndex advances
						// for every visible row whether or not it has a URL.
						List<String> cellurls = cells[i][j].getCellurls();
						if(cellurls != null && cellurls.size() > 0){
							urlMap.put(seriesIndex + "_" + dataIndex, cellurls.get(cellurls.size() - 1));
						}
						dataIndex ++;
					}
					seriesIndex ++;
				
					// Drops the comma after the last data point, then closes data and the series
					// object.
					chart.deleteCharAt(chart.length() - 1);
					chart.append("]}");
					// 列的推进放在循环尾部

					if (j >= int_ycordunit_seriestocol)
						diverse = j-- - int_ycordunit_seriestocol;
					else
						diverse = j++ - int_ycordunit_seriestocol;
				} while (diverse != 0);

				// After the last y entry, addSumSeries may add the stack total series using that
				// entry's settings. The series array is closed only after it.
				if (k == yjsonarray.size() - 1) {
					// 添加汇总序列
					addSumSeries(chart, yjsonObj, charttype, rowlist);
					chart.append("]\r\n");
				}

			}

			chart.append("};\r\n");
			
			// $.extend(true, {}, option, commonOption) deep-merges both into a fresh object.
			// Nested keys from commonOption replace generated ones, and generated keys it does not
			// name are kept.
			chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");
			
			// eConsole plus the chart id is a per-chart click handler that the page must define.
			// The urlMap stored below uses the same series and data positions as the emitted
			// arrays.
			chart.append("myChart.on('click', eConsole" + chartid + ");\r\n");

			// 登记图表
			chart.append("chartAdd(myChart);\r\n");

			

		} catch (Exception e) {
			// On any failure the partly built script is discarded. The ReportEChart below is still
			// created and added, with an empty script and whatever URLs were collected before the
			// failure.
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
		// Adding the chart is what raises the list size, and so the id of the next chart built on
		// this table.
		reportTable.getReportECharts().add(reportEChart);

	}

	/**
	 * Returns a double-quoted literal from json-lib's JSONUtils.quote. A null value arrives as the
	 * text "null" and so becomes the string "null", not JavaScript null.
	 */
	private static String jsString(Object value) {
		return JSONUtils.quote(String.valueOf(value));
	}

    // 横向柱状图hbar,堆积 mbar
    public static void hbar(ReportTable reportTable, HashMap<String, String> paramMap) {
    	// charttype "hbar" draws plain horizontal bars and "mbar" stacks them. For mbar, unless
    	// ispiled is "yes", each visible bar series is followed by a transparent partner that
    	// fills its bar up to 100.
    	String maintitle = (String) paramMap.get("maintitle");
		String secondtitle = (String) paramMap.get("secondtitle");
		String divheight = (String) paramMap.get("divheight");
		String divwidth = (String) paramMap.get("divwidth");

		// 获得对应的url
        Map urlMap = new HashMap();
        // urlseriesIndex holds the ECharts index of the visible series being written. It differs
        // from a simple column count once transparent partner series sit between the visible ones.
        int urlseriesIndex = 0;
        int urldataIndex = 0;

        String xcordunit = (String) paramMap
				.get("xcordunit");
        String ycordunit = (String) paramMap
				.get("ycordunit"); // 多个的时候是 ,分割
        String charttype = (String) paramMap.get("charttype");
        String xlabel = (String) paramMap.get("xlabel");
        String ylabel = (String) paramMap.get("ylabel");
        String layout = (String) paramMap.get("layout");
        // ispiled "yes" switches off the transparent 100-complement partner series; for hbar it
        // makes no difference.
        String isPiled=(String)paramMap.get("ispiled");
		HashMap<String, String> layoutMap = null;
        if (layout != null) {
			layoutMap = new HashMap<String, String>();
			String[] strings = layout.split(",");
			for (String str : strings) {
				String[] args = str.split(":");
				layoutMap.put(args[0], args[1]);
			}
		}
 		ycordunit= ycordunit.replaceAll("&", ",");
		
        String chartid = String.valueOf(reportTable.getReportECharts().size());
        ReportCell cells[][] = reportTable.getReportCells();
		List<ReportRow> rowlist=reportTable.getReportRows();

		JSONObject xjsonObj = null;
		JSONArray yjsonarray = null;

		String otheroption = (String)paramMap.get("otheroption");
		JSONObject jsonOtherOption=null;

        StringBuffer chart=new StringBuffer();
		try {
			xjsonObj = JSONObject.fromObject(xcordunit);
			String xcordunit_col = String.valueOf(xjsonObj.get("col"));
			xcordunit_col = validateCol(reportTable, xcordunit_col);
			jsonOtherOption=JSONObject.fromObject(otheroption);
			yjsonarray= JSONArray.fromObject(ycordunit);
			// 基本
			echartInit(chart, chartid, jsonOtherOption);
			chart.append("var commonOption=\r\n");
			chart.append(otheroption);
			chart.append(";\r\n");
			chart.append("otheroption.push(commonOption);\r\n");
			// 开始
			chart.append("var option ={\r\n");

			// Titles are escaped with escapeJsString and placed in single quotes here, unlike
			// lineOrColumn's double-quoted jsString output.
			chart.append("title : {text:'" + escapeJsString(maintitle) + "',subtext:'"
					+ escapeJsString(secondtitle) + "'}\r\n");
			chart.append(",tooltip : {trigger:'item',axisPointer:{type: 'none'}");
			chart.append("}\r\n");
			chart.append(",legend : {data:[");
			int seriesIndex=0;
			String seriesTooltip="";
			for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);

				String ycordunit_seriesnamefromrow = String
						.valueOf(yjsonObj.get("seriesnamefromrow"));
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
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {

					ycordunit_seriestocol = reportTable.getReportRows().get(0)
							.getReportCells().size()
							+ "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable,
							ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol = parseParam(reportTable,
						ycordunit_seriestocol, "col") - 1;
				if (k != 0) {
					chart.append(",");
				}
				// Uses the same two-direction column walk as lineOrColumn: diverse reaches 0 only
				// after the end column has been written.
				int j = int_ycordunit_seriesfromcol, diverse = 0;
				do {

					if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
						chart.append("'" + escapeJsString(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue())
								+ "'");
					} else {
						chart.append("'");

						String seriesname = "";
						for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
							if (m == int_ycordunit_seriesnamefromrow) {
								seriesname = cells[m][j].getShowvalue();
							} else {

								seriesname = seriesname
										+ ResInfo.getResValue("thsreport_chartspilt")
										+ cells[m][j].getShowvalue();

							}
						}

						chart.append(escapeJsString(seriesname) + "'");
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
					// After the last y entry the legend is closed with "]}"; this chart writes no
					// selected map.
					chart.append("]}\r\n");
				}
			}
			setToolbox(chart, jsonOtherOption, (String) paramMap.get("customquery"));

			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");

			// magicType offers stack and tiled switching only for "hbar"; mbar keeps only line and
			// bar.
			chart.append(",magicType : {show: true, type: ['line','bar'");
			if ("hbar".equals(charttype)) {
				chart.append(",'stack','tiled'");
			}
			String isShow="false";
			if("true".equals(paramMap.get("customquery"))){
				isShow="true";
			}
			chart
					.append("]},restore : {show: true},saveAsImage : {show: true},myTool:{show : "+isShow+",title : '编辑', icon : 'image://"
							+Path.CONTEXT_PATH
							+ "/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed('"
							+ escapeJsString(paramMap.get("actionId"))
							+ "','"
							+ escapeJsString(paramMap.get("urlForedit"))
							+ "','"
							+ escapeJsString(paramMap.get("ediTtitle"))
							+ "','"
							+ escapeJsString(paramMap.get("editPageWidth"))
							+ "','"
							+ escapeJsString(paramMap.get("editPageHeight"))
							+ "');}},myTool1:{show : "
							+ isShow
							+ ",title : '删除', icon : 'image://"
							+Path.CONTEXT_PATH
							+ "/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction('"
							+ escapeJsString(paramMap.get("actionId")) + "','addRowNum')}}}}\r\n");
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
				chart.append(",grid:{x:"+x1+",y:"+y1+",x2:"+x2+",y2:"+y2+"}\r\n");
			} else {
				String x1=null;
				String x2=null;
				if(jsonOtherOption.containsKey("grid")&& jsonOtherOption.getJSONObject("grid") != null){
					x1=jsonOtherOption.getJSONObject("grid").containsKey("x")?jsonOtherOption.getJSONObject("grid").getString("x"):null;
					x2=jsonOtherOption.getJSONObject("grid").containsKey("x2")?jsonOtherOption.getJSONObject("grid").getString("x2"):null;
				}
				if(x1==null||x2==null){

				chart.append(",grid:{x: '" + (x1 == null? "75":escapeJsString(x1)) + "',x2: '" + (x2 == null? "75":escapeJsString(x2)) + "'}\r\n");
				}
			}
			// The axes are swapped for horizontal bars: x is the value axis, and the y axis
			// carries the category labels built from xcordunit.
			chart.append(",xAxis:[{name:'" + escapeJsString(xlabel) + "'");
			setxAxisLabel(chart, jsonOtherOption, charttype);// 动态设置

			chart.append(",type:'value'");

			chart.append("}]\r\n");
			chart.append(",yAxis:[{type:'category'");
			//如果要明确某一个字段字体颜色，可以再加yAxis个数的判断 ，获取后面一个属性作为style
			if(yjsonarray.size() > 0){
				// setyAxisLabel skips its '%' formatter for hbar and mbar, so only split lines,
				// axis line and the range settings come from otheroption here.
				setyAxisLabel(chart, jsonOtherOption, charttype, yjsonarray.getJSONObject(0));
			}else{
				setyAxisLabel(chart, jsonOtherOption, charttype, null);	
			}
			chart.append(",name:'"+escapeJsString(ylabel)+"'\r\n");
			chart.append(",data:[");

			// Category labels go on the y axis. Rows are filtered exactly as in the data loops, so
			// label i and bar i come from the same row.
			for (int i = 0; i < rowlist.size(); i++) {
				ReportRow row = rowlist.get(i);
				if (row.isTitle() || row.isHidden() || row.isSum()) {
					continue;
				}
				chart.append("'" + escapeJsString(getRowValue(row, xcordunit_col)) + "',");
			}
			chart.deleteCharAt(chart.length() - 1);
			chart.append("]}]\r\n");
			// 柱状图，堆积图
			chart.append(",series:[");
			for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);

				String ycordunit_seriesnamefromrow = String
						.valueOf(yjsonObj.get("seriesnamefromrow"));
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
				if ("-1".equalsIgnoreCase(ycordunit_seriestocol)) {

					ycordunit_seriestocol = reportTable.getReportRows().get(0)
							.getReportCells().size()
							+ "";
				} else {
					ycordunit_seriestocol = validateCol(reportTable,
							ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol = parseParam(reportTable,
						ycordunit_seriestocol, "col") - 1;
				if (k != 0) {
					chart.append(",");
				}
				int j = int_ycordunit_seriesfromcol, diverse = 0;
				do {

					if (j != int_ycordunit_seriesfromcol) {
						chart.append(",");
					}
					if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
						chart.append("{name:'" + escapeJsString(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue())
								+ "'");
					} else {
						chart.append("{name:'");

						String seriesname = "";
						for (int n = int_ycordunit_seriesnamefromrow; n <= int_ycordunit_seriesnametorow; n++) {
							if (n == int_ycordunit_seriesnamefromrow) {
								seriesname = cells[n][j].getShowvalue();
							} else {

								seriesname = seriesname
										+ ResInfo.getResValue("thsreport_chartspilt")
										+ cells[n][j].getShowvalue();

							}
						}

						chart.append(escapeJsString(seriesname) + "'");
					}
					// seriesIndex counts emitted series, including the transparent partners added
					// below.
					seriesIndex++;
					chart.append(",type:'bar'\r\n");
					// For mbar every visible bar joins the '堆叠' stack, the same stack its partner
					// uses.
					if ("mbar".equals(charttype)) {
						chart.append(",stack:'堆叠'\r\n");
					}

					setItemStyle(chart, yjsonObj, charttype);

					setMakelineAndMakepoint(chart, yjsonObj, rowlist.size());

					chart.append("\r\n,data:[");

					for (int i = 0; i < rowlist.size(); i++) {
						ReportRow row = rowlist.get(i);
						if (row.isTitle() || row.isHidden() || row.isSum()) {
							continue;
						}
						// Values are written as single-quoted strings; a blank value stays an
						// empty string.
						chart.append("'" + escapeJsString(cells[i][j].getRealvalue()) + "',");
					}
					chart.deleteCharAt(chart.length() - 1);
					chart.append("]}\r\n");
					// For mbar without ispiled "yes", a same-named series follows each visible
					// one. It is stacked on it, fully transparent, and holds 100 minus the value,
					// so 35 gets a partner of 65 and the pair reaches 100. Each value must parse
					// as a double; a blank or text cell throws, and the catch empties the script.
					if("mbar".equals(charttype)&&(!"yes".equals(isPiled))){
						seriesIndex++;
						if(seriesIndex%2==0){
							seriesTooltip=seriesTooltip+"<br/>{a"+(seriesIndex-2)+"}:{c"+(seriesIndex-2)+"}%";
						}
						// Separates the visible series from its partner. The partner ends with
						// "]}" and no comma, so the comma rule between columns stays the same as
						// without partners.
						chart.append(",");
						if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
							chart.append("{name:'" + escapeJsString(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue())
									+ "'");
						} else {
							chart.append("{name:'");

							String seriesname = "";
							for (int n = int_ycordunit_seriesnamefromrow; n <= int_ycordunit_seriesnametorow; n++) {
								if (n == int_ycordunit_seriesnamefromrow) {
									seriesname = cells[n][j].getShowvalue();
								} else {

									seriesname = seriesname
											+ ResInfo.getResValue("thsreport_chartspilt")
											+ cells[n][j].getShowvalue();

								}
							}

							chart.append(escapeJsString(seriesname) + "'");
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
							if (row.isTitle() || row.isHidden() || row.isSum()) {
								continue;
							}
							chart.append((100-Double.parseDouble(cells[i][j].getRealvalue())) + ",");
						}
						chart.deleteCharAt(chart.length() - 1);
						chart.append("]}\r\n");
					}
					// URLs are collected in a separate pass and keyed by urlseriesIndex, the
					// visible series, never by a partner. With partners, the second column's URLs
					// therefore land under "2_n".
					urldataIndex = 0;
					for (int i = 0; i < rowlist.size(); i++) {
						ReportRow row = rowlist.get(i);
						if (row.isTitle() || row.isHidden() || row.isSum()) {
							continue;
						}
						List<String> cellurls = cells[i][j].getCellurls();
						if (cellurls != null && cellurls.size() > 0) {
							urlMap.put(urlseriesIndex + "_" + urldataIndex,
									cellurls.get(cellurls.size() - 1));
						}
						urldataIndex++;
					}
					// After each column urlseriesIndex jumps to the next series to be written: one
					// ahead for hbar and two ahead for mbar with partners.
					urlseriesIndex = seriesIndex;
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
			// 联合
			chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");
			chart.append("myChart.on('click', eConsole" + chartid
					+ ");\r\n");
			chart.append("chartAdd(myChart);\r\n");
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
        reportEChart.setUrlMap(urlMap); // 有行列的字段作为 url跳转
        reportTable.getReportECharts().add(reportEChart);
    }

    // 转义为 JavaScript 单引号字符串内容
    private static String escapeJsString(Object value) {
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

	/**  
	 * <p>Description: 双层饼图</p>  
	 */  
	public static void nestedPie(ReportTable reportTable, HashMap<String, String> paramMap) {
		/**
		 * 参数的map每个key的含义
		 * maintitle-主标题
		 * secondtitle-副标题
		 * charttype-图表类型
		 * large-图大小
		 * divwidth-DIV宽度
		 * divheight-DIV高度
		 * ylabel-Y轴标题
		 * xcordunit-X轴坐标信息
		 * ycordunit-Y轴坐标信息
		 * otheroption-其他配置
		 */
		String maintitle = paramMap.get("maintitle");
		// The nested pie draws one ring per column listed in xcordunit's col. Every ring sums the
		// same value column over runs of equal labels.
		String secondtitle = paramMap.get("secondtitle");
		String divwidth = paramMap.get("divwidth");
		String divheight = paramMap.get("divheight");
		String charttype = paramMap.get("charttype");
		Map urlMap = new HashMap<String, String>();
		int seriesIndex = 0;
		int dataIndex = 0;
		// large is the outer size in percent. A bare number gets '%' appended and a blank value
		// falls back to "60%", so "80" becomes "80%".
		String chartlarge=paramMap.get("large");
		String layout = paramMap.get("layout");
		HashMap<String,String> layoutMap = null;
		if(layout!=null){
			layoutMap = new HashMap<String, String>();
			String[] strings = layout.split(",");
			for (String str : strings) {
				String[] args = str.split(":");
				layoutMap.put(args[0], args[1]);
			}
		}
		if(!Tool.isNull(chartlarge)){
			if(chartlarge.lastIndexOf("%")<0){
				chartlarge=chartlarge+"%";
			}
		}else{
			chartlarge="60%";
		}
		// chartposition is inserted unquoted as the center value, so it must already be a
		// JavaScript value such as ['50%','50%'].
		String chartposition=paramMap.get("chartposition");
		String ylabel = paramMap.get("ylabel");
		String xcordunit = paramMap.get("xcordunit");
		String ycordunit = paramMap.get("ycordunit");
		
		String otheroption = paramMap.get("otheroption");
		JSONObject jsonOtherOption =  null;
		String chartid = String.valueOf(reportTable.getReportECharts().size());
		ReportCell[][] cells = reportTable.getReportCells();
		List<ReportRow> rowlist = reportTable.getReportRows();
		JSONObject xjsonObj = null;
		JSONObject yjsonObj = null;
		List<String> radiusList = new ArrayList<String>();
	
		StringBuffer chart = new StringBuffer();
		try {
			xjsonObj = JSONObject.fromObject(xcordunit);
			String xcordunit_col = String.valueOf(xjsonObj.get("col"));
			
			xcordunit_col = validateCol(reportTable, xcordunit_col);
			// Each listed x column becomes one ring. getPieRadius returns one radius pair per
			// column, innermost first after its reversal, so column j of xcordunit_cols uses
			// radiusList.get(j) and the first listed column is the innermost ring.
			String[] xcordunit_cols = xcordunit_col.split(","); 
			radiusList = getPieRadius(xcordunit_cols, chartlarge);
			
			
			yjsonObj = JSONObject.fromObject(ycordunit);
			String ycordunit_seriescol = String.valueOf(yjsonObj.get("seriescol"));
			ycordunit_seriescol = validateCol(reportTable, ycordunit_seriescol);
			// One value column feeds every ring; only the label column differs from ring to ring.
			int int_ycordunit_seriescol = parseParam(reportTable,ycordunit_seriescol,"col")-1;

			jsonOtherOption =  JSONObject.fromObject(otheroption);
			echartInit(chart,chartid,jsonOtherOption);
			
			chart.append("var commonOption=\r\n");
			chart.append(otheroption);
			chart.append(";\r\n");
			chart.append("otheroption.push(commonOption);\r\n");
			chart.append("var option ={\r\n");
			chart.append("title : {text:'"+escapeJs(maintitle)+"',subtext:'"+escapeJs(secondtitle)+"'}\r\n");
			chart.append(",tooltip : {trigger:'item',formatter:'{a} <br/>{b} : {c} ({d}%)'}\r\n");
			setToolbox(chart, jsonOtherOption, paramMap.get("customquery"));
			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");
			String isShow = "false";
			if("true".equals(paramMap.get("customquery"))){
				isShow = "true";
			}
			chart.append(",magicType : {show: true, type: ['pie']},restore : {show: true},saveAsImage : {show: true},"
					+ "myTool:{show : " + isShow + ",title : '编辑', icon : 'image://" + Path.CONTEXT_PATH
							+ "/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed('" + paramMap.get("actionId") + "','" + paramMap.get("urlForedit") + "','" + paramMap.get("ediTtitle") + "','" + paramMap.get("editPageWidth") + "','" + paramMap.get("editPageHeight") + "');}},"
					+ "myTool1:{show : " + isShow + ",title : '删除', icon : 'image://" + Path.CONTEXT_PATH
							+ "/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction('" + paramMap.get("actionId") + "','addRowNum')}}"
					+ "}}\r\n");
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
					chart.append(",grid:{x:"+x1+",y:"+y1+",x2:"+x2
							+",y2:"+y2+",width:"+layoutMap.get("width")+",height:"+
							layoutMap.get("height")+",}\r\n");
			}else{
				String x1 = null;
				String x2 = null;
				if(jsonOtherOption.containsKey("grid")){
					if(jsonOtherOption.getJSONObject("grid")!=null){
						x1 = jsonOtherOption.getJSONObject("grid").containsKey("x") ? jsonOtherOption.getJSONObject("grid").getString("x") : null;
						x2 = jsonOtherOption.getJSONObject("grid").containsKey("x2") ? jsonOtherOption.getJSONObject("grid").getString("x2") : null;
					}
				}
				if(x1 == null || x2 ==null){
					chart.append(",grid:{x: '"+(x1==null?"75":x1)+"',x2: '"+(x2==null?"75":x2)+"'}\r\n");
				}
			}
			chart.append(",legend:{");
			chart.append("data:[");
			// The legend lists every visible label of every ring column in order, so a label
			// repeated down a column appears once per row.
			List<String> legendList = new ArrayList<String>();
			for(int j=0; j<xcordunit_cols.length; j++) {
				String tempXCol = xcordunit_cols[j];
				for (int i = 0; i < rowlist.size(); i++) {
					ReportRow row = rowlist.get(i);
					if(row.isTitle() || row.isHidden() || row.isSum()){
						continue;
					}
					// Hidden cells, and cells whose mergecol or mergerow is 0 or above, are left
					// out of the legend.
					if(cells[i][Integer.parseInt(tempXCol)-1].isHidden()
							|| cells[i][Integer.parseInt(tempXCol)-1].getMergecol()>=0
							|| cells[i][Integer.parseInt(tempXCol)-1].getMergerow()>=0){
						continue;
					}
					legendList.add("'"+StringEscapeUtils.escapeJavaScript(getRowValue(row, tempXCol))+"'");
				}
			}
			chart.append(StringUtils.join(legendList, ","));
			chart.append("]}\r\n");
			
			chart.append(",series:[");
			for(int j=0; j<xcordunit_cols.length; j++) {
				String tempXCol = xcordunit_cols[j];
				StringBuffer seriesSb = new StringBuffer();
				seriesSb.append("{");
				// Every ring carries ylabel as its series name, so the tooltip's {a} shows the
				// same text for all rings.
				seriesSb.append(" name:'"+ylabel+"'");
				seriesSb.append(",type:'pie'");
				seriesSb.append(",radius:"+radiusList.get(j)+"");
				seriesSb.append(",center:"+chartposition);
				seriesSb.append(",data:[");
				
				// Consecutive rows with the same label in this ring's column form one slice whose
				// value is their sum. A slice closes when the next row's label differs or the last
				// row is reached, so labels A, A, B with values 1, 2, 3 give A:3 and B:3. The
				// comparison uses the next row in the list, even if that row is a title, hidden or
				// sum row.
				double curSum = 0;
				for (int i = 0; i < rowlist.size(); i++) {
					ReportRow row = rowlist.get(i);
					if(row.isTitle() || row.isHidden() || row.isSum()){
						continue;
					}
					
					// A blank value counts as 0; a non-numeric one throws NumberFormatException
					// and the catch empties the script.
					curSum += Tool.isNull(cells[i][int_ycordunit_seriescol].getRealvalue()) ? 0 : (Double.valueOf(cells[i][int_ycordunit_seriescol].getRealvalue()));
					//实现自动合并，若xx列下面仍有未合并的行，则在该行结束合并
					if(i == rowlist.size()-1
							|| !StringUtils.equals(getRowValue(row,tempXCol), getRowValue(rowlist.get(i+1),tempXCol))) {
						// BigDecimal removes the double's trailing zeros, and toPlainString keeps
						// the result out of exponent form. 3.0 is written as '3', 2.5 as '2.5' and
						// 1200.0 as '1200'.
						seriesSb.append("{value:'"+BigDecimal.valueOf(curSum).stripTrailingZeros().toPlainString()+"'");
						seriesSb.append(",name:'"+StringEscapeUtils.escapeJavaScript(getRowValue(row,tempXCol))+"'},");
						
						curSum = 0;
					}
					// The merge check follows the summing, so hidden or merged value cells still
					// add to their slice but give no URL and do not advance dataIndex.
					if(cells[i][int_ycordunit_seriescol].isHidden()
							|| cells[i][int_ycordunit_seriescol].getMergecol()>=0
							|| cells[i][int_ycordunit_seriescol].getMergerow()>=0){
						continue;
					}
					List<String> cellurls = cells[i][int_ycordunit_seriescol].getCellurls();
					//取最后一个配置的url
					if(cellurls != null && cellurls.size()>0){
						// seriesIndex stays 0 in this method and dataIndex is never reset, so URL
						// keys number the counted rows of all rings in one sequence.
						urlMap.put(seriesIndex + "_" + dataIndex, cellurls.get(cellurls.size()-1));
					}
	
					dataIndex++;
				}
				seriesSb.deleteCharAt(seriesSb.length()-1);
				seriesSb.append("]");
				String labelPosition = "";
				// Every ring except the last listed one puts its labels inside the slices. The
				// last, outermost ring keeps outside labels with label lines.
				if(j != xcordunit_cols.length-1)
					labelPosition = ",position:'inner'";
				seriesSb.append(",itemStyle:{ normal:{ label:{ show: true"+labelPosition+" }, labelLine :{show:true} } } ");
				seriesSb.append("},");
				chart.append(seriesSb.toString());
			}
			chart.append("]");
			
			//系列颜色设置
			String colors = paramMap.get("seriescolor");
			// seriescolor is a JSON object whose values, taken in key order, become the color
			// array; keys are ignored. {"a":"#f00","b":"#0f0"} gives color:['#f00','#0f0'].
			if(!Tool.isNull(colors)){
				chart.append(",color:[");
				JSONObject colorObj =  JSONObject.fromObject(colors);
				Iterator it=colorObj.keys();
		        while(it.hasNext()){  
		            String key = (String)it.next();  
		            String value = colorObj.getString(key);  
		            chart.append("'"+value+"',");
		        }  
				chart.deleteCharAt(chart.length()-1);
				chart.append("]");
			}
			chart.append("};\r\n");
			chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");
			chart.append("myChart.on('click', eConsole"+chartid+");\r\n");
			chart.append("chartAdd(myChart);\r\n");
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
	/**  
	 * <p>Description: 饼图和漏斗图</p>
	 */  
	public static void pieOrFunnel(ReportTable reportTable, HashMap<String, String> paramMap) {
		/**
		 * 参数的map每个key的含义
		 * maintitle-主标题
		 * secondtitle-副标题
		 * charttype-图表类型
		 * large-图大小
		 * divwidth-DIV宽度
		 * divheight-DIV高度
		 * ylabel-Y轴标题
		 * xcordunit-X轴坐标信息
		 * ycordunit-Y轴坐标信息
		 * otheroption-其他配置
		 */
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String divwidth = paramMap.get("divwidth");
		String divheight = paramMap.get("divheight");
		String charttype = paramMap.get("charttype");
		Map urlMap = new HashMap<String, String>();
		int seriesIndex = 0;
		int dataIndex = 0;
		// Same size rule as nestedPie: a bare number gets '%', and a blank value means "60%".
		String chartlarge=paramMap.get("large");
		String layout = paramMap.get("layout");
		HashMap<String,String> layoutMap = null;
		if(layout!=null){
			layoutMap = new HashMap<String, String>();
			String[] strings = layout.split(",");
			for (String str : strings) {
				String[] args = str.split(":");
				layoutMap.put(args[0], args[1]);
			}
		}
		if(!Tool.isNull(chartlarge)){
			if(chartlarge.lastIndexOf("%")<0){
				chartlarge=chartlarge+"%";
			}
		}else{
			chartlarge="60%";
		}
		String chartposition=paramMap.get("chartposition");
		String ylabel = paramMap.get("ylabel");
		String xcordunit = paramMap.get("xcordunit");
		String ycordunit = paramMap.get("ycordunit");
		
		String otheroption = paramMap.get("otheroption");
		JSONObject jsonOtherOption =  null;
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
			
			
			yjsonObj = JSONObject.fromObject(ycordunit);
			String ycordunit_seriescol = String.valueOf(yjsonObj.get("seriescol"));
			ycordunit_seriescol = validateCol(reportTable, ycordunit_seriescol);
			int int_ycordunit_seriescol = parseParam(reportTable,ycordunit_seriescol,"col")-1;

			jsonOtherOption =  JSONObject.fromObject(otheroption);
			echartInit(chart,chartid,jsonOtherOption);
			
			chart.append("var commonOption=\r\n");
			chart.append(otheroption);
			chart.append(";\r\n");
			chart.append("otheroption.push(commonOption);\r\n");
			chart.append("var option ={\r\n");
			chart.append("title : {text:'"+escapeJs(maintitle)+"',subtext:'"+escapeJs(secondtitle)+"'}\r\n");
			chart.append(",tooltip : {trigger:'item',formatter:'{a} <br/>{b} : {c} ({d}%)'}\r\n");
			setToolbox(chart, jsonOtherOption, paramMap.get("customquery"));
			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");
			String isShow = "false";
			if("true".equals(paramMap.get("customquery"))){
				isShow = "true";
			}
			chart.append(",magicType : {show: true, type: ['pie', 'funnel']},restore : {show: true},saveAsImage : {show: true},"
					+ "myTool:{show : " + isShow + ",title : '编辑', icon : 'image://" + Path.CONTEXT_PATH
							+ "/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed('" + paramMap.get("actionId") + "','" + paramMap.get("urlForedit") + "','" + paramMap.get("ediTtitle") + "','" + paramMap.get("editPageWidth") + "','" + paramMap.get("editPageHeight") + "');}},"
					+ "myTool1:{show : " + isShow + ",title : '删除', icon : 'image://" + Path.CONTEXT_PATH
							+ "/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction('" + paramMap.get("actionId") + "','addRowNum')}}"
					+ "}}\r\n");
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
					chart.append(",grid:{x:"+x1+",y:"+y1+",x2:"+x2
							+",y2:"+y2+",width:"+layoutMap.get("width")+",height:"+
							layoutMap.get("height")+",}\r\n");
			}else{
				String x1 = null;
				String x2 = null;
				if(jsonOtherOption.containsKey("grid")){
					if(jsonOtherOption.getJSONObject("grid")!=null){
						x1 = jsonOtherOption.getJSONObject("grid").containsKey("x") ? jsonOtherOption.getJSONObject("grid").getString("x") : null;
						x2 = jsonOtherOption.getJSONObject("grid").containsKey("x2") ? jsonOtherOption.getJSONObject("grid").getString("x2") : null;
					}
				}
				if(x1 == null || x2 ==null){
					chart.append(",grid:{x: '"+(x1==null?"75":x1)+"',x2: '"+(x2==null?"75":x2)+"'}\r\n");
				}
			}
			chart.append(",legend:{");
			chart.append("data:[");
			for (int i = 0; i < rowlist.size(); i++) {
				ReportRow row = rowlist.get(i);
				if(row.isTitle() || row.isHidden() || row.isSum()){
					continue;
				}
				// Only the first listed x column decides whether a row is left out as hidden or
				// merged, while the legend text itself joins every listed column.
				if(cells[i][Integer.parseInt(xcordunit_col.split(",")[0])-1].isHidden()
						|| cells[i][Integer.parseInt(xcordunit_col.split(",")[0])-1].getMergecol()>=0
						|| cells[i][Integer.parseInt(xcordunit_col.split(",")[0])-1].getMergerow()>=0){
					continue;
				}
				
				chart.append("'"+StringEscapeUtils.escapeJavaScript(getRowValue(row,xcordunit_col))+"',");
			}
			chart.deleteCharAt(chart.length()-1);
			chart.append("]}\r\n");

			
			chart.append(",series:[{");
			chart.append(" name:'"+ylabel+"'");
			// charttype selects pie, funnel or radar. Any other value writes no type key and
			// leaves the type to commonOption or to ECharts' default.
			if("pie".equals(charttype)){
				chart.append(",type:'pie'");
			}else if("funnel".equals(charttype)){
				chart.append(",type:'funnel'");
			}else if("radar".equals(charttype)){
				chart.append(",type:'radar'");
			}
			// A single radius string is used here, e.g. '60%', unlike the per-ring pairs of
			// nestedPie.
			chart.append(",radius:'"+chartlarge+"'");
			chart.append(",center:"+chartposition);
			chart.append(",data:[");
			for (int i = 0; i < rowlist.size(); i++) {
				ReportRow row = rowlist.get(i);
				if(row.isTitle() || row.isHidden() || row.isSum()){
					continue;
				}
				
				// Here the value cell decides whether a row is skipped, while the legend loop
				// above checks the label cell. The legend and the data can therefore differ in
				// length.
				if(cells[i][int_ycordunit_seriescol].isHidden()
						|| cells[i][int_ycordunit_seriescol].getMergecol()>=0
						|| cells[i][int_ycordunit_seriescol].getMergerow()>=0){
					continue;
				}
				
				// Values and names are escaped with commons-lang's escapeJavaScript and written as
				// single-quoted strings.
				chart.append("{value:'"+StringEscapeUtils.escapeJavaScript(String.valueOf(cells[i][int_ycordunit_seriescol].getRealvalue()))+"'");
				chart.append(",name:'"+StringEscapeUtils.escapeJavaScript(getRowValue(row,xcordunit_col))+"'},");
				List<String> cellurls = cells[i][int_ycordunit_seriescol].getCellurls();
				
				//取最后一个配置的url
				if(cellurls != null && cellurls.size()>0){
					// dataIndex counts only emitted slices, so the key "0_n" belongs to slice n of
					// the single series.
					urlMap.put(seriesIndex + "_" + dataIndex, cellurls.get(cellurls.size()-1));
				}

				dataIndex++;
			}
			chart.deleteCharAt(chart.length()-1);
			chart.append("]");

			// setPieLabelFormatter adds the itemStyle label settings while the series object is
			// still open; the "}]" that follows closes it.
			setPieLabelFormatter(chart, jsonOtherOption);
			chart.append("}]");
			
			//系列颜色设置
			String colors = paramMap.get("seriescolor");
			if(!Tool.isNull(colors)){
				chart.append(",color:[");
				JSONObject colorObj =  JSONObject.fromObject(colors);
				Iterator it=colorObj.keys();
		        while(it.hasNext()){  
		            String key = (String)it.next();  
		            String value = colorObj.getString(key);  
		            chart.append("'"+value+"',");
		        }  
				chart.deleteCharAt(chart.length()-1);
				chart.append("]");
			}
			chart.append("};\r\n");
			chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");
			chart.append("myChart.on('click', eConsole"+chartid+");\r\n");
			chart.append("chartAdd(myChart);\r\n");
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
		// splitNumber, minNumber and maxNumber are written unquoted, so each must be a number; a
		// missing one prints as null.
		String splitNumber = paramMap.get("splitNumber");
		String minNumber = paramMap.get("minNumber");
		String maxNumber = paramMap.get("maxNumber");
		String charttype = paramMap.get("charttype");
		// series is a JSON object: seriesrow and seriescol locate the one cell whose real value
		// the needle shows, and seriesname captions the dial.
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
			// Rows go through parseParam with N as the row count, so "N" addresses the last row of
			// the table.
			int int_seriesrow = parseParam(reportTable, seriesrow, "row") - 1;
			// The gauge reads a single cell, and its real value is written as a quoted string in
			// the data entry.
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
			// Without seriescolor a three-band default is written. A given seriescolor is inserted
			// as raw JavaScript, so it must already be an array of [fraction, colour] pairs.
			if (Tool.isNull(seriescolor)) {
				chart.append("[[0.2, '#228b22'],[0.8, '#48b'],[1, '#ff4500']]"); // 默认颜色
			} else {
				chart.append(seriescolor);// 颜色选择 单颜色选择
			}
			chart.append(",width: 8}}\r\n");
			// splitNumber is reused as the tick count inside each segment.
			chart.append(",axisTick : {splitNumber: " + splitNumber + ",length:12,lineStyle:{color:'auto'}}\r\n");
			chart.append(",axisLabel : {textStyle: {color:'auto'}}\r\n");
			chart.append(",splitLine : {show:true,length:30,lineStyle:{color:'auto'}}\r\n");
			chart.append(",pointer : {width:5}\r\n");
			chart.append(",title : {show:true,offsetCenter:[0, '-40%'],textStyle:{fontWeight: 'bolder'}}\r\n");
			chart.append(",detail : {formatter:'{value}',textStyle:{color: 'auto',fontWeight: 'bolder'}}\r\n");
			chart.append(",data : [{value:'" + escapeJs(datavalue) + "',name:'" + escapeJs(seriesname) + "'}]");// [{value: 40, name: '完成率'}]
			chart.append("}]\r\n");
			chart.append("};\r\n");
			
			
			// Gauges get no click handler, and no urlMap is set on the chart.
			chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");
			chart.append("chartAdd(myChart);\r\n");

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
		// Same '&' to ',' conversion as the other builders, so the y settings can be parsed as a
		// JSON array.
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
			// Each scatter y entry names one seriescol rather than a column range, so it yields
			// exactly one legend name and one series.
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
			// No y entry is passed, so the value axis never receives the '%' suffix for scatter
			// charts.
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

				// Each point is the cell's shown value through jsLiteral: numbers and booleans are
				// written raw and other text quoted, so "12.5" gives 12.5 and "n/a" gives 'n/a'.
				for (int i = 0; i < rowlist.size(); i++) {
					ReportRow row = rowlist.get(i);
					if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
						chart.append(jsLiteral(cells[i][int_ycordunit_seriescol].getShowvalue()) + ",");
					}
				}
				chart.deleteCharAt(chart.length() - 1);
				chart.append("]");

				// Here the style and mark settings are appended after data, whereas the bar
				// builders put them before it; both orders give the same object.
				setItemStyle(chart, yjsonObj, charttype);

				setMakelineAndMakepoint(chart, yjsonObj, rowlist.size());

				chart.append("}\r\n");
			}
			chart.append("]\r\n");

			chart.append("};\r\n");
			
			// Scatter charts get no click handler and no urlMap.
			chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");
			chart.append("chartAdd(myChart);\r\n");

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


    /**
     * Builds bars or lines against a left and a right value axis; each y entry's yaxisindex picks
     * the axis. gridlayout "updown" splits the chart into two stacked grids that share the
     * category labels.
     */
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
        // Only "updown" turns on the split. gridlayoutheight defaults to 20 and decides both grid
        // heights below.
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
            
            // getString throws for an absent key, unlike the String.valueOf(get(...)) reads that
            // follow. yAxis_right_max, yAxis_right_min and yAxis_right_splitNumber must therefore
            // be present in otheroption, or the catch empties the script.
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
                // In the up-down layout both grids share the margins and have a height of 55 minus
                // gridlayoutheight percent, the second starting 55% from the top; 20 gives two
                // grids 35% high. Otherwise one grid is written, and unlike lineOrColumn it is
                // written even when otheroption gives both margins.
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
            // The x axis text is built once in its own buffer so that the up-down layout can write
            // it twice.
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

            // The second x axis is a copy of the first, attached to grid 1 and drawn at that
            // grid's top.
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
            // Left-axis settings come from otheroption's yAxis_left_* keys and are written
            // unquoted when present.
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
            // The left axis gets a '%' suffix when any y entry on axis "0" has series_percent
            // "true"; the loop stops at the first such entry. The right axis below uses axis "1"
            // the same way.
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
            // In the up-down layout the right axis moves to grid 1 and is inverted, so its values
            // grow downward from the x axis drawn at the top of that grid.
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

                // stackGroup is named per y entry, so the stackedBar columns of one entry stack on
                // each other but never onto another entry's.
                String stackGroup = "stackGroup" + k;
                int j = int_ycordunit_seriesfromcol;
                int diverse = 0;
                do {
                    if (j != int_ycordunit_seriesfromcol) {
                        chart.append(",");
                    }
                    if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) { // 单行
                        chart.append("{name:'" + escapeJs(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue()) + "'");
                        // yaxisindex is written unquoted, so it should be 0 or 1 to match the two
                        // axes defined above.
                        chart.append(",yAxisIndex:" + yaxisindex);

                        // showtype picks each entry's form: "line" with optional smoothing, "area"
                        // as a smoothed line, and anything else as a bar. "stackedBar" also adds
                        // the stack key below.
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

                    // In the up-down layout every entry after the first moves to grid 1. The later
                    // yAxisIndex:1 overrides the one written from yaxisindex, since the last
                    // duplicate key wins in a JavaScript object literal.
                    if (!Tool.isNull(gridlayout) && k > 0) {// 下半部分
                        chart.append("\r\n,xAxisIndex:1,yAxisIndex:1");
                    }

                    chart.append("\r\n,data:[");
                    for (int i = 0; i < rowlist.size(); i++) {
                        ReportRow row = rowlist.get(i);
                        if (row.isTitle() || row.isHidden() || row.isSum()) {
                            continue;
                        }
                        // Values are written as single-quoted strings; a blank cell gives ''
                        // rather than a gap.
                        chart.append("'" + escapeJs(String.valueOf(cells[i][j].getRealvalue())) + "',");
                        List<String> cellurls = cells[i][j].getCellurls();
                        if(cellurls != null && cellurls.size()>0){
                            urlMap.put(seriesIndex+"_"+dataIndex, cellurls.get(cellurls.size()-1));
                         }
                        dataIndex++;
                    }
                    seriesIndex++;
                    // dataIndex resets after each series, and seriesIndex has already moved on, so
                    // the next series' keys start at n_0.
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
            chart.setLength(0);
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

    /**
     * This String overload is the one the builders' String-typed calls resolve to. It follows the
     * same rules as escapeJsString, so say "hi" becomes say \"hi\". The extra capacity of 16
     * leaves room for a few escapes before the builder has to grow.
     */
    static String escapeJs(String value) {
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


    /**
     * Works like doublebar, but with any number of value axes, one per object in ylabelprop; each
     * y entry chooses its axis by position through yaxisindex.
     */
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
        // ylabelprop also carries '&' between its objects and must parse as a JSON array after the
        // conversion. A null value throws here, before the try block.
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
            chart.append("title : {text:'" + escapeJs(maintitle) + "',subtext:'" + escapeJs(secondtitle) + "'}\r\n");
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
                        chart.append("'" + escapeJs(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue()) + "'");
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
                        chart.append(escapeJs(seriesname) + "'");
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

                    xAxisSb.append("'" + escapeJs(getRowValue(row, xcordunit_col)) + "',");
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
            // Each ylabelprop object becomes one value axis. ylabel_name is its name, and max,
            // min, splitLine, splitNumber, offset, position (from ylabel_locate) and axis colour
            // (from ylabel_color) are added only when set.
            // {"ylabel_name":"Rate","ylabel_locate":"right","ylabel_offset":"60"} gives a
            // right-hand axis moved 60 pixels out.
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
                    // Axis j gets the '%' suffix if any y entry whose yaxisindex equals j has
                    // series_percent "true"; the first such entry ends the search.
                    yjsonObj = yjsonarray.getJSONObject(k);
                    String series_percent = String.valueOf(yjsonObj.get("series_percent"));// 将柱状图数值转换为百分比形式
                    String yaxisindex = String.valueOf(yjsonObj.get("yaxisindex"));// y轴
                    if (yaxisindex.equals(j + "") && !Tool.isNull(series_percent) && "true".equals(series_percent)) {
                        chart.append(",axisLabel: {formatter:'{value} %'}");
                        break;
                    }
                }
                // In the up-down layout every value axis in this loop is placed on grid 1 and
                // inverted.
                if (!Tool.isNull(gridlayout)) {
                    chart.append(",gridIndex:1,inverse:true");
                }
                chart.append("}");
                // Axes are separated by commas, with none after the last, so the array needs no
                // trimming.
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

                        chart.append("{name:'" + escapeJs(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue()) + "'");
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
                        chart.append(escapeJs(seriesname) + "'");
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
                    // As in doublebar, the later yAxisIndex:1 replaces the index written from
                    // yaxisindex for every entry after the first.
                    if (!Tool.isNull(gridlayout) && k > 0) {
                        chart.append("\r\n,xAxisIndex:1,yAxisIndex:1");
                    }

                    chart.append("\r\n,data:[");
                    // dataIndex restarts for each series so that URL keys count the visible rows
                    // of that series from 0.
                    dataIndex = 0;
                    for (int i = 0; i < rowlist.size(); i++) {
                        ReportRow row = rowlist.get(i);
                        if (row.isTitle() || row.isHidden() || row.isSum()) {
                            continue;
                        }

                        chart.append("'" + escapeJs(cells[i][j].getRealvalue()) + "',");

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

			
	/**
	 * 用户自定义echart参数
	 */
	public static void customEcharts(ReportTable reportTable,HashMap<String, String> paramMap) {	
		// Wraps ECharts code written by the user. That code must assign a variable named option,
		// which is then merged with a commonOption holding only the title. There is no try block
		// and no otheroption push, and no urlMap is set.
		String maintitle =paramMap.get("maintitle");
		String divheight=paramMap.get("divheight");  
		String divwidth=paramMap.get("divwidth");
		String charttype =paramMap.get("charttype");//chart 类型
		String echartsJs =paramMap.get("echartsoption");
		
		StringBuffer chart =new StringBuffer();		
		String chartid=String.valueOf(reportTable.getReportECharts().size());
		
		// The title is a double-quoted JSON string; it overrides any title the user's option sets,
		// through the final merge.
		chart.append("var commonOption= {\r\n title : {text:"+jsString(maintitle)+"}\r\n }; \r\n");
		// myChart is initialised here without a theme, unlike the builders that call echartInit.
		chart.append("var myChart = echarts.init(document.getElementById('echart_div"+chartid+"'));\r\n");
		// echartsoption is inserted verbatim, so whatever it contains runs as part of this chart's
		// script.
		chart.append(echartsJs);
		chart.append("\r\n");
		chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");	
		chart.append("myChart.on('click', eConsole"+chartid+");\r\n");
		chart.append("chartAdd(myChart);\r\n");	
		
		ReportEChart reportEChart = new ReportEChart();
		reportEChart.setChartId(chartid);
		reportEChart.setChartType(charttype);
		reportEChart.setWidth(divwidth);
		reportEChart.setHeight(divheight);
		reportEChart.setChartXml(chart.toString());
		reportTable.getReportECharts().add(reportEChart);
	}
	
	/**
	 * Draws series against two category axes that share one value axis. The bottom axis (index 0)
	 * takes its labels from bottomx and the top axis (index 1) from topx. Each y entry names one
	 * seriescol and moves to the top axis with xaxisindex "1".
	 */
	public static void doublebarx(ReportTable reportTable,HashMap<String, String> paramMap){
		
		String maintitle =paramMap.get("maintitle");
		String secondtitle =paramMap.get("secondtitle");
		String divheight=paramMap.get("divheight");  
		String divwidth=paramMap.get("divwidth");
		Map urlMap = new HashMap();
		int seriesIndex = 0, dataIndex = 0;
		
		String xcordunit =paramMap.get("xcordunit");//x轴
		String ycordunit =paramMap.get("ycordunit");//Y轴
		String charttype = paramMap.get("charttype");//chart 类型
		String xlabeltop=paramMap.get("xlabeltop");//x轴文字
		String xlabelbottom=paramMap.get("xlabelbottom");//x轴文字
		String ylabel =  paramMap.get("ylabel");//Y轴单位
		
		ycordunit=ycordunit.replaceAll("&", ",");//开始位置前台传过来为&分隔
		
		//图形布局空间
		String layout=paramMap.get("layout");
		HashMap<String, String> layoutMap=null;
		if(layout!=null){
		 layoutMap=new HashMap<String, String>();
		 String[] strings=layout.split(",");		
		 for(String str:strings){
			 String[] args=str.split(":");
			 layoutMap.put(args[0], args[1]);
		 }
			
		}
		
		//图形内容
		String chartid=String.valueOf(reportTable.getReportECharts().size());
		ReportCell[][] cells = reportTable.getReportCells();		
		List<ReportRow> rowlist = reportTable.getReportRows();
		ReportRow thisrow;
		
		//十字坐标
		JSONObject xjsonObj=null;
		JSONArray yjsonarray=null;
		
		String otheroption=paramMap.get("otheroption");
		JSONObject jsonOtherOption =null;
		StringBuffer chart =new StringBuffer();		
		
		try{
			xjsonObj=JSONObject.fromObject(xcordunit);//十字坐标x	
			// topx and bottomx are column lists in the same form as xcordunit's col, so each label
			// may join several columns.
			String xcordunit_col_top=String.valueOf(xjsonObj.get("topx"));//x轴起始列
			String xcordunit_col_bottom=String.valueOf(xjsonObj.get("bottomx"));//x轴起始下列
			xcordunit_col_top = validateCol(reportTable, xcordunit_col_top);
			xcordunit_col_bottom = validateCol(reportTable, xcordunit_col_bottom);
			yjsonarray=JSONArray.fromObject(ycordunit);//十字坐标y			
			jsonOtherOption = JSONObject.fromObject(otheroption);  

			echartInit(chart, chartid, jsonOtherOption);

			chart.append("var commonOption=\r\n");
			chart.append(otheroption);
			chart.append(";\r\n");
			chart.append("otheroption.push(commonOption);\r\n");
			chart.append("var option ={\r\n");
			chart.append("title : {text:"+jsString(maintitle)+",subtext:"+jsString(secondtitle)+"}\r\n");
			chart.append(",tooltip : {trigger:'item',axisPointer:{type: 'none'}}\r\n");
			
			
			chart.append(",legend : {data:[");
			
			for (int k = 0; k < yjsonarray.size(); k++) {
				JSONObject yjsonObj=yjsonarray.getJSONObject(k);			
				
				String ycordunit_seriesnamefromrow=String.valueOf(yjsonObj.get("seriesnamefromrow"));//y轴起始行
				int int_ycordunit_seriesnamefromrow=parseParam(reportTable, ycordunit_seriesnamefromrow, "row")-1;
				
				String ycordunit_seriesnametorow=String.valueOf(yjsonObj.get("seriesnametorow"));//y轴结束行
				int int_ycordunit_seriesnametorow=parseParam(reportTable, ycordunit_seriesnametorow, "row")-1;
				
				String ycordunit_seriescol=String.valueOf(yjsonObj.get("seriescol"));//y轴起始列			
				ycordunit_seriescol = validateCol(reportTable, ycordunit_seriescol);
				int int_ycordunit_seriescol=parseParam(reportTable, ycordunit_seriescol, "col")-1;
				
				if(k!=0)
					chart.append(",");
				// The loop bounds are equal, so it runs exactly once, for seriescol.
				for (int j = int_ycordunit_seriescol; j <= int_ycordunit_seriescol; j++) {
					
					 if(int_ycordunit_seriesnamefromrow==int_ycordunit_seriesnametorow){
						chart.append(jsString(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue()));
					 }else{
							String seriesname="";
							for(int m=int_ycordunit_seriesnamefromrow;m<=int_ycordunit_seriesnametorow;m++){
								if(m==int_ycordunit_seriesnamefromrow){
									seriesname=cells[m][j].getShowvalue();
								}else{
									seriesname=seriesname+ResInfo.getResValue("thsreport_chartspilt")+cells[m][j].getShowvalue();
								}
							}
							chart.append(jsString(seriesname));
					 }
					if(j!=int_ycordunit_seriescol)
						chart.append(",");
					// The legend is closed inside the loop, after the last y entry's name.
					if(k==yjsonarray.size()-1){
					   chart.append("]}\r\n");
					}					
				}				
			}
			
			setToolbox(chart,jsonOtherOption,paramMap.get("customquery"));//---toolbox
			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");
			String isShow="false";
			if("true".equals(paramMap.get("customquery")))
				isShow="true";
			//参数名和后面参数对应 actionId,urlForedit,ediTtitle,editPageWidth,editPageHeight,;
			chart.append(",magicType : {show: true, type: ['line','bar','stack','tiled']}," +
					"restore : {show: true},saveAsImage : {show: true}," +
					"myTool:{show : "+isShow+",title : '编辑', icon : 'image://"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/edittool.png',onclick : function (){modifed("+jsString(paramMap.get("actionId"))+","+jsString(paramMap.get("urlForedit"))+","+jsString(paramMap.get("ediTtitle"))+","+jsString(paramMap.get("editPageWidth"))+","+jsString(paramMap.get("editPageHeight"))+");}}," +
					"myTool1:{show : "+isShow+",title : '删除', icon : 'image://"+Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/tooldelete.png',onclick : function (){deleteAction("+jsString(paramMap.get("actionId"))+",'addRowNum')}}}}\r\n");
			
			chart.append(",calculable : false\r\n");
			if(layoutMap!=null){
				String x1=layoutMap.get("x1");
				String x2=layoutMap.get("x2");
				String y1=layoutMap.get("y1");
				String y2=layoutMap.get("y2");
				if(Tool.isNull(x1))
					x1=layoutMap.get("x");
				if(Tool.isNull(x2))
					x2=layoutMap.get("x");
				if(Tool.isNull(y1))
					y1=layoutMap.get("y");
				if(Tool.isNull(y2))
					y2=layoutMap.get("y");
				chart.append(",grid:{x:"+x1+",y:"+y1+",x2:"+x2+",y2:"+y2+",width:"+layoutMap.get("width")+",height:"+layoutMap.get("height")+",}\r\n");
				
			}else{
				
				String x1=null;
				String x2=null;
				
				if(jsonOtherOption.containsKey("grid")
						&&jsonOtherOption.getJSONObject("grid")!=null){
					x1=jsonOtherOption.getJSONObject("grid").containsKey("x")?jsonOtherOption.getJSONObject("grid").getString("x"):null;
					x2=jsonOtherOption.getJSONObject("grid").containsKey("x2")?jsonOtherOption.getJSONObject("grid").getString("x2"):null;
				}
				
				// The margin grid is always written here, even when otheroption gives both
				// margins; the merge with commonOption still lets its grid override these values.
				String grid="x:'"+(x1==null?"75":x1) +"',x2: '"+ (x2==null?"75":x2)+"'";
				
				chart.append(",grid:{"+grid+"}\r\n");
			}			
			
			/*--------------------------上表格滚动条---------------*/
			if(jsonOtherOption.containsKey("dataZoom")&&jsonOtherOption.getJSONArray("dataZoom")!=null){
				setDataZoom(chart, jsonOtherOption.getJSONArray("dataZoom"));
			}
	
			
			//----xaixs-----label
			//要设置上表格坐标轴"xAxis_up"+属性
			StringBuffer xAxisSbTop = new StringBuffer();			
			// getString throws when a key is missing, so all four xAxis_up_* keys and all four
			// xAxis_down_* keys must be in otheroption. Their values are copied onto the generic
			// xAxis_* keys that setxAxisLabel reads. The top settings must be copied in before the
			// top axis is built, and replaced before the bottom axis is built.
			String xAxisUpSplitline = jsonOtherOption.getString("xAxis_up_splitline");
			String xAxisUpLabel = jsonOtherOption.getString("xAxis_up_label");
			String xAxisUpRotate = jsonOtherOption.getString("xAxis_up_rotate");
			String xAxisUpInterval = jsonOtherOption.getString("xAxis_up_interval");
			// These puts change only the parsed jsonOtherOption; the commonOption written into the
			// script is the original otheroption text.
			jsonOtherOption.put("xAxis_splitline", xAxisUpSplitline);
			jsonOtherOption.put("xAxis_label", xAxisUpLabel);
			jsonOtherOption.put("xAxis_rotate", xAxisUpRotate);
			jsonOtherOption.put("xAxis_interval", xAxisUpInterval);
			xAxisSbTop.append("name:"+jsString(xlabeltop));
			setxAxisLabel(xAxisSbTop, jsonOtherOption,charttype);
			xAxisSbTop.append(",type:'category'");
			xAxisSbTop.append(",data:[");
			if(rowlist != null && rowlist.size() > 0)
			{
				for(int i = 0 ;i < rowlist.size();i++){
					thisrow = rowlist.get(i);
					if (thisrow.isTitle()||thisrow.isHidden()||thisrow.isSum()){
	   					  continue;
	   				  }
					xAxisSbTop.append(jsString(getRowValue(thisrow,xcordunit_col_top))+",");					
				}
				xAxisSbTop.deleteCharAt(xAxisSbTop.length()-1);
			}
			xAxisSbTop.append("]");
			
			//下表格属性
			StringBuffer xAxisSbBottom = new StringBuffer();
			String xAxisDownSplitline = jsonOtherOption.getString("xAxis_down_splitline");
			String xAxisDownLabel = jsonOtherOption.getString("xAxis_down_label");
			String xAxisDownRotate = jsonOtherOption.getString("xAxis_down_rotate");
			String xAxisDownInterval = jsonOtherOption.getString("xAxis_down_interval");
			jsonOtherOption.put("xAxis_splitline", xAxisDownSplitline);
			jsonOtherOption.put("xAxis_label", xAxisDownLabel);
			jsonOtherOption.put("xAxis_rotate", xAxisDownRotate);
			jsonOtherOption.put("xAxis_interval", xAxisDownInterval);
			xAxisSbBottom.append("name:"+jsString(xlabelbottom));
			setxAxisLabel(xAxisSbBottom, jsonOtherOption,charttype);
			xAxisSbBottom.append(",type:'category'");
			xAxisSbBottom.append(",data:[");
			if(rowlist != null && rowlist.size() > 0)
			{
				for(int i = 0 ;i < rowlist.size();i++){
					thisrow = rowlist.get(i);
					if (thisrow.isTitle()||thisrow.isHidden()||thisrow.isSum()){
	   					  continue;
	   				  }
					xAxisSbBottom.append(jsString(getRowValue(thisrow,xcordunit_col_bottom))+",");					
				}
				xAxisSbBottom.deleteCharAt(xAxisSbBottom.length()-1);
			}
			xAxisSbBottom.append("]");
			
			
			
			// The bottom axis comes first and is therefore xAxisIndex 0, the default for series,
			// even though the top axis was built first.
			chart.append(",xAxis:[{"+xAxisSbBottom.toString()+"},{" + xAxisSbTop.toString()+"}]\r\n");//两个坐标
			chart.append(",yAxis:[");
			
 			chart.append("{type:'value',name:"+jsString(ylabel));
 			if(yjsonarray.size() > 0){	
 				setyAxisLabel(chart, jsonOtherOption, charttype, yjsonarray.getJSONObject(0));
 			}else{
 				setyAxisLabel(chart, jsonOtherOption, charttype, null);
 			}
 			
 			chart.append("}");
 			chart.append("]\r\n");
			
			//坐标循环
			chart.append(",series:[");
			for (int k = 0; k <yjsonarray.size(); k++) {
				
				
				JSONObject yjsonObj=yjsonarray.getJSONObject(k);							
				
				String ycordunit_seriesnamefromrow=String.valueOf(yjsonObj.get("seriesnamefromrow"));//y轴起始行
				int int_ycordunit_seriesnamefromrow=parseParam(reportTable, ycordunit_seriesnamefromrow, "row")-1;
				
				String ycordunit_seriesnametorow=String.valueOf(yjsonObj.get("seriesnametorow"));//y轴结束行
				int int_ycordunit_seriesnametorow=parseParam(reportTable, ycordunit_seriesnametorow, "row")-1;
				
				String ycordunit_seriescol=String.valueOf(yjsonObj.get("seriescol"));//y轴起始列
				ycordunit_seriescol = validateCol(reportTable, ycordunit_seriescol);
				int int_ycordunit_seriescol=parseParam(reportTable, ycordunit_seriescol, "col")-1;
				
				String xAxisIndex = String.valueOf(yjsonObj.get("xaxisindex"));
				String showtype = String.valueOf(yjsonObj.get("showtype"));
				
				String ycordunit_serieslinesmooth = String.valueOf(yjsonObj.get("series_line_smooth"));
				double ycordunit_serieslinesmoothvalue = 0.0;
				if("true".equals(ycordunit_serieslinesmooth)){
					String smoothValue = String.valueOf(yjsonObj.get("series_line_smooth_value"));
					if(Tool.isNull(smoothValue) || (Double.valueOf(smoothValue) < 0.0) || (Double.valueOf(smoothValue) > 1.0)){
						ycordunit_serieslinesmoothvalue = 0.5;
					}else{
						ycordunit_serieslinesmoothvalue = Double.valueOf(smoothValue);
					}
				}
				
				
				if(k!=0)
					chart.append(",");
				String stackGroup = "stackGroup" + k;
				
				for (int j = int_ycordunit_seriescol; j <= int_ycordunit_seriescol; j++) {
					  
					  if(j!=int_ycordunit_seriescol)
						    chart.append(",");
					 
					  if(int_ycordunit_seriesnamefromrow==int_ycordunit_seriesnametorow){
						  chart.append("{name:"+jsString(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue()));
						  if("line".equals(showtype)){
							  chart.append(",type:'line'");
							  if(ycordunit_serieslinesmoothvalue > 0.0){
								  chart.append(",smooth:" + ycordunit_serieslinesmoothvalue);
							  }
						  }else if("area".equals(showtype)){
							  chart.append(",type:'line'");
							  chart.append(",smooth:true");
						  }else{
							  chart.append(",type:'bar'");
						  }
					  }else{
						    chart.append("{name:");
							String seriesname="";
							for(int n=int_ycordunit_seriesnamefromrow;n<=int_ycordunit_seriesnametorow;n++){
								if(n==int_ycordunit_seriesnamefromrow){
									seriesname=cells[n][j].getShowvalue();
								}else{
									seriesname=seriesname+ResInfo.getResValue("thsreport_chartspilt")+cells[n][j].getShowvalue();
								}
							}
							chart.append(jsString(seriesname));
							if("line".equals(showtype)){
								  chart.append(",type:'line'");
								  if(ycordunit_serieslinesmoothvalue > 0.0){
									  chart.append(",smooth:" + ycordunit_serieslinesmoothvalue);
								  }
							  }else if("area".equals(showtype)){
								  chart.append(",type:'line'");
								  chart.append(",smooth:true");
							  }else{
								  chart.append(",type:'bar'");
							  }
					  }
					  
					  if("stackedBar".equals(showtype)){
						  chart.append(",stack:'" + stackGroup+"'");
					  }
					  
					  
					  /**
					   * xAxisIndex 指定是用上坐标系还是下坐标系，默认用下坐标系。
					   */
					  if(!"bar".equals(showtype)&&"1".equals(xAxisIndex)){
						  // A series moves to the top axis only when xaxisindex is "1" and
						  // showtype is not "bar".
						  chart.append(",xAxisIndex:1");
					  }
					  
					  setItemStyle(chart,yjsonObj,showtype);
					  setMakelineAndMakepoint(chart,yjsonObj,rowlist.size());
					  
					  chart.append("\r\n,data:[");
					  dataIndex = 0;			
					  
					  for (int i = 0 ;i < rowlist.size() ; i++){
	   					  thisrow = rowlist.get(i);
	   					  if (thisrow.isTitle()||thisrow.isHidden()||thisrow.isSum()){
	   						  continue;
	   					  }
	   					  
						  // Values are written as double-quoted strings through jsString.
						  chart.append(jsString(cells[i][j].getRealvalue())+",");//值赋值
						  List<String> cellurls = cells[i][j].getCellurls();
						  if(cellurls != null && cellurls.size() > 0){
							  urlMap.put(seriesIndex + "_" + dataIndex, cellurls.get(cellurls.size()-1));
						  }
						  dataIndex++;
	   				  }
					  
					  seriesIndex ++;
					  chart.deleteCharAt(chart.length()-1);
				      chart.append("]");
				      
					  chart.append("}");
					  
					  if(k==yjsonarray.size()-1)
						  chart.append("]\r\n");
				  }
				
				
			}
			             
            chart.append("};\r\n");
            
            chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");	
            chart.append("myChart.on('click', eConsole"+chartid+");\r\n");
            chart.append("chartAdd(myChart);\r\n");
			
		}catch(Exception e){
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
			chart.append("title : {text:'" + escapeJs(maintitle) + "',subtext:'" + escapeJs(secondtitle) + "'}\r\n");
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
				// The same two-direction column walk as the do-while loops, written as an endless
				// for that breaks once diverse is 0 after the end column.
				for (int j = int_ycordunit_seriesfromcol, diverse = 0;; ) {
					if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
						chart.append("'" + escapeJs(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue()) + "'");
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
						chart.append(escapeJs(seriesname) + "'");
					}
					// 判断是否到主系列右下边坐标
					if (j != int_ycordunit_seriestocol) {
						chart.append(",");
					}
					for (int i = 0; i < rowlist.size(); i++) {
						ReportRow row = rowlist.get(i);
						if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
							// Every visible cell in the series range must parse as a double. A
							// blank or text value throws, and the catch empties the script.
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
			// One indicator per visible row, labelled from the xcordunit columns; series values
			// appear in the same row order.
			for (int i = 0; i < rowlist.size(); i++) {
				ReportRow row = rowlist.get(i);
				if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
					// When the largest value exceeds 100, every indicator gets that value
					// truncated to an integer as its max; 250.7 gives max '250'. Otherwise no max
					// key is written.
					if (max > 100) {
						chart.append("{text:'" + escapeJs(getRowValue(row, xcordunit_col)) + "', max: '" + max.intValue() + "'},");
					} else {
						chart.append("{text:'" + escapeJs(getRowValue(row, xcordunit_col)) + "'},");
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
			// The radar has one series. Each column of each y entry becomes one entry of its data,
			// holding the visible rows' values in indicator order.
			chart.append(",series:[{");
			chart.append(" name:'" + ylabel + "'");
			// The type key is written only for charttype "radar"; any other value leaves the type
			// to commonOption.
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
						chart.append("{name:'" + escapeJs(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue()) + "'");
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
						chart.append(escapeJs(seriesname) + "'");
					}
					setItemStyle(chart, yjsonObj, charttype);
					// value is the radar's name for an entry's array; the values are single-quoted
					// strings in indicator order.
					chart.append("\r\n" + ",value:[");

					for (int i = 0; i < rowlist.size(); i++) {
						ReportRow row = rowlist.get(i);
						if (!row.isTitle() && !row.isHidden() && !row.isSum()) {
							chart.append("'" + escapeJs(cells[i][j].getRealvalue()) + "',");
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
			chart.setLength(0);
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
		// Builds a geo map. The geo component draws the base map named by basemapregionvalue, and
		// each y entry becomes a series: a map coloured by region, or scatter points placed by
		// longitude and latitude. Colour keys come from visualMap entries or from custom legends
		// attached to the chart object.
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
		// The chart object is created before the try block because setMapLegend stores custom
		// legends on it while the script is being built.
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
			// Unlike the other builders, the map script does not push commonOption onto the page's
			// otheroption array.
			chart.append("var option ={\r\n");
			chart.append("title : {text:'" + escapeJs(maintitle) + "',subtext:'" + escapeJs(secondtitle) + "'}\r\n");
			if (!Tool.isNull(echartBackground)) {
				chart.append(",backgroundColor:'" + echartBackground + "'");
			}
			// setMapLegend writes the visualMap array first; with a non-native legend type it also
			// attaches custom legend data to reportEChart.
			setMapLegend(chart, yjsonarray, reportTable, paramMap, reportEChart);
			
			// The tooltip formatter calls mapRegionTooltip, which the page must define, and passes
			// it the generated option.
			chart.append(",tooltip : {trigger:'item', formatter: function(params){return mapRegionTooltip(params,option);}}\r\n");
			setGeoData(chart, paramMap);
			setLayout(chart, paramMap, jsonOtherOption);
			setMapToolbox(chart, paramMap);  //地图工具箱
			// setMapSeries writes the series array and fills urlMap with "seriesIndex_dataIndex"
			// keys for the map's points.
			setMapSeries(chart, reportTable, yjsonarray, paramMap, urlMap);
			
			chart.append("};\r\n");
			chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); \r\n");
			// 在浏览器控制台输出最终的json串
			chart.append("console.log(JSON.stringify(option));\r\n");
			chart.append("myChart.on('click', eConsole" + chartid + ");\r\n");
			chart.append("chartAdd(myChart);\r\n");
		} catch (Exception e) {
			e.printStackTrace();
			chart.setLength(0);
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


	/**
	 * Draws bar or line series from column ranges and, after each y entry, a pie whose slices are
	 * the column totals. The pie's position and size come from piepositionleft, piepositiontop and
	 * pielarge, and its name from pietitle. showtype applies to every non-pie series of the chart.
	 */
	public static void barAndPie(ReportTable reportTable, HashMap<String,String> paramMap){
		String maintitle = (String) paramMap.get("maintitle");	//主标题
		String secondtitle = (String) paramMap.get("secondtitle");//副标题
		String divheight = (String) paramMap.get("divheight");	//canvas高度
		String divwidth = (String) paramMap.get("divwidth");		//canvas宽度
		String xcordunit = (String) paramMap.get("xcordunit");	//X轴
		String ycordunit = (String) paramMap.get("ycordunit");	//Y轴
		String charttype = (String) paramMap.get("charttype");	//图形类型
		String xlabel = (String) paramMap.get("xlabel");			//X轴名称
		String ylabel = (String) paramMap.get("ylabel");			//y轴名称
		String layout = (String) paramMap.get("layout");			//chart在canvas内部图形位置
		// These three values must be present: they are stripped of '%' and given it back, so a
		// null value throws NullPointerException inside the try, and the catch empties the script.
		String towPara = (String) paramMap.get("piepositionleft");//第二个坐标，饼图才有
		String threePara = (String) paramMap.get("piepositiontop");//第三个坐标，饼图才有
		String pieLarge = (String) paramMap.get("pielarge");
		String pieTitle = (String) paramMap.get("pietitle");
		String showType = paramMap.get("showtype");//叠加图、折线图、面积图标识
		Map urlMap = new HashMap();
		int seriesIndex = 0;			//第几个series
		int dataIndex = 0;			//第几个data
		HashMap<String,String> layoutMap = null;
		if(layout != null){
			layoutMap = new HashMap<String,String>();
			String[] strings = layout.split(",");
			for(String str : strings){
				String[] as = str.split(":");
				layoutMap.put(as[0], as[1]);
			}
		}
		//ycordunit为区域字符串
		ycordunit=ycordunit.replaceAll("&", ",");//将&替换为,
		//图形id取当前表格已有图形的数量
		String chartid = String.valueOf(reportTable.getReportECharts().size());
		ReportCell[][] cells = reportTable.getReportCells();
		List<ReportRow> rowlist = reportTable.getReportRows();
		JSONObject xjsonObj = null;
		JSONArray yjsonarray = null;
		String otheroption = paramMap.get("otheroption");
		JSONObject jsonOtherOption = null;
		/**
		 * 准备echart标准字符串，通过调用js来实现图形展现
		 */
		StringBuffer chart = new StringBuffer();
		try {
			xjsonObj = JSONObject.fromObject(xcordunit);	//X轴区域,这个还是JSONObject
			String xcordunit_col = String.valueOf(xjsonObj.get("col"));
			xcordunit_col = validateCol(reportTable, xcordunit_col);
			jsonOtherOption=JSONObject.fromObject(otheroption);
			yjsonarray = JSONArray.fromObject(ycordunit);	//Y轴区域为JSON数组
			//图形初始化
			echartInit(chart, chartid, jsonOtherOption);
			//添加自定义option其他配置
			chart.append("var commonOption=\r\n");
			chart.append(otheroption);
			chart.append(";\r\n");
			chart.append("otheroption.push(commonOption);\r\n");
			chart.append("var option ={\r\n");
			//标题
			chart.append("title : {text:'" + escapeJs(maintitle) + "',subtext:'" + escapeJs(secondtitle) + "'}"+"\r\n");
			//提示框
			chart.append(",tooltip : {trigger:'item',axisPointer:{type: 'none'}}"+"\r\n");
			//图例
			chart.append(",legend : {data:[");
			//series标签处理
			Map<String,String> seriesMap=new HashMap<String, String>();
			for(int k=0;k<yjsonarray.size();k++){
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);
				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));
				int int_ycordunit_seriesnamefromrow = parseParam(reportTable, ycordunit_seriesnamefromrow, "row")-1;
				String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
				int int_ycordunit_seriesnametorow = parseParam(reportTable, ycordunit_seriesnametorow, "row")-1;
				String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));
				ycordunit_seriesfromcol = validateCol(reportTable, ycordunit_seriesfromcol);
				int int_ycordunit_seriesfromcol = parseParam(reportTable, ycordunit_seriesfromcol, "col")-1;
				String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));
				//显示或隐藏series
				String ycordunit_seriesshow = "true";
				// series_show defaults to "true" and goes unquoted into the selected map, as in
				// lineOrColumn.
				if(yjsonObj.containsKey("series_show"))
					ycordunit_seriesshow = yjsonObj.getString("series_show");
				if("-1".equalsIgnoreCase(ycordunit_seriestocol)){
					ycordunit_seriestocol = reportTable.getReportRows().get(0).getReportCells().size()+"";
				}else{
					ycordunit_seriestocol = validateCol(reportTable, ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol = parseParam(reportTable, ycordunit_seriestocol, "col")-1;
				if(k!=0) chart.append(",");
				int j=int_ycordunit_seriesfromcol;
				int diverse=0;
				do{
					if(int_ycordunit_seriesnamefromrow==int_ycordunit_seriesnametorow){
						chart.append("'"+StringEscapeUtils.escapeJavaScript(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue())+"'");
						seriesMap.put(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue(), ycordunit_seriesshow);
					}else{
						chart.append("'");
						String seriesname="";
						for(int m=int_ycordunit_seriesnamefromrow;m<=int_ycordunit_seriesnametorow;m++){
							if(m==int_ycordunit_seriesnamefromrow){
								seriesname=cells[m][j].getShowvalue();
							}else{
								seriesname+=ResInfo.getResValue("thsreport_chartspilt")+cells[m][j].getShowvalue();
							}
						}
						chart.append(StringEscapeUtils.escapeJavaScript(seriesname)+"'");
						seriesMap.put(seriesname, ycordunit_seriesshow);
					}
					if(j!=int_ycordunit_seriestocol)chart.append(",");
					if(j>=int_ycordunit_seriestocol){
						diverse=j--   -   int_ycordunit_seriestocol;
					}else{
						diverse=j++   -   int_ycordunit_seriestocol;
					}
				}while(diverse!=0);
				if(k==yjsonarray.size()-1) chart.append("]");
			}
			// series显示或隐藏
			chart.append(",selected:{");
			int seriesindex=0;
			for (Map.Entry<String ,String> entry : seriesMap.entrySet()) {  
				seriesindex++;
				chart.append("'"+StringEscapeUtils.escapeJavaScript(entry.getKey())+"':"+entry.getValue() );
				if(seriesindex!=seriesMap.size()) chart.append(",");
			} 
			chart.append("}}"+"\r\n");
			setToolbox(chart, jsonOtherOption, paramMap.get("customquery"));
			String isShow = "false";
			if("true".equals(paramMap.get("customquery"))){
				isShow = "true";
			}
			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}"+
						",magicType : {show: true, type: ['line','bar','stack','tiled']},"+
						"restore : {show: true},saveAsImage : {show: true},"+
						"myTool:{show : "+isShow+",title : '编辑', icon : 'image://" + Path.CONTEXT_PATH+"/report/common/theme/lightblue/images/button/edittool.png',"+
						"onclick : function (){modifed('"+paramMap.get("actionId")+"','"+paramMap.get("urlForedit")+"','"+paramMap.get("ediTtitle")+"','"+paramMap.get("editPageWidth")+"','"+paramMap.get("editPageHeight")+"');}},"+
						"myTool1:{show : "+isShow+",title : '删除', icon : 'image://" + Path.CONTEXT_PATH + "/report/common/theme/lightblue/images/button/tooldelete.png',"+
						"onclick : function (){deleteAction('"+paramMap.get("actionId")+"','addRowNum')}}"+
						"}}"+"\r\n");
			chart.append(",calculable : false"+"\r\n");	//是否启用拖动动画
			//grid里面放置x和y坐标之类的
			//如果布局格式存在
			if(layoutMap != null){
				String x1 = layoutMap.get("x1"),x2 = layoutMap.get("x2"),y1 = layoutMap.get("y1"),y2 = layoutMap.get("y2");
				if(Tool.isNull(x1)) {
					x1 = layoutMap.get("x");
				}
				if(Tool.isNull(x2)) {
					x2 = layoutMap.get("x");
				}
				if(Tool.isNull(y1)) {
					y1 = layoutMap.get("y");
				}
				if(Tool.isNull(y2)) {
					y2 = layoutMap.get("y");
				}
				chart.append(",grid:{x:"+x1+",y:"+y1+",x2:"+x2+",y2:"+y2+"}"+"\r\n");
			}else{
				String x1 = null,x2 = null;
				if(jsonOtherOption.containsKey("grid") && jsonOtherOption.getJSONObject("grid") != null){
					x1 = jsonOtherOption.getJSONObject("grid").containsKey("x") ? jsonOtherOption.getJSONObject("grid").getString("x") : null;
					x2 = jsonOtherOption.getJSONObject("grid").containsKey("x2") ? jsonOtherOption.getJSONObject("grid").getString("x2") : null;
				}
				if(x1 == null || x2 == null){
					chart.append(",grid:{x: '"+(x1 == null ? "75" : x1)+"',x2: '"+(x2 == null ? "75" : x2)+"'}"+"\r\n");									
				}
			}
			//数据区域缩放
			if(jsonOtherOption.containsKey("dataZoom") && jsonOtherOption.getJSONArray("dataZoom") != null){
				setDataZoom(chart, jsonOtherOption.getJSONArray("dataZoom"));
			}
			//x轴标题
			chart.append(",xAxis:[{name:'" + xlabel + "'");
			setxAxisLabel(chart, jsonOtherOption, charttype);			//设置x轴坐标样式
			chart.append(",type:'category'");
			chart.append(",data:[");									//X轴事例名称
			for(int i=0;i<rowlist.size();i++){
				ReportRow row = rowlist.get(i);
				if(row.isTitle() || row.isHidden() || row.isSum())continue;
				chart.append("'" + StringEscapeUtils.escapeJavaScript(getRowValue(row, xcordunit_col)) + "',");
			}
			chart.deleteCharAt(chart.length()-1);
			chart.append("]}]"+"\r\n");
			chart.append(",yAxis:[{type:'value'");	//Y轴坐标
			if(yjsonarray.size()>0){
				setyAxisLabel(chart, jsonOtherOption, charttype, yjsonarray.getJSONObject(0));
			}else{
				setyAxisLabel(chart, jsonOtherOption, charttype,  null);
			}
			chart.append(",name:'"+ylabel+"'}]"+"\r\n");	
			// pieSeriesList is declared outside the y-entry loop and never cleared. The pie
			// written after entry k therefore holds one slice for every column of entries 0 to k.
			List<String> pieSeriesList = new ArrayList<String>();
			chart.append(",series:[");
			for(int k=0;k<yjsonarray.size();k++){
				JSONObject yjsonObj = yjsonarray.getJSONObject(k);
				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));
				int int_ycordunit_seriesnamefromrow = parseParam(reportTable, ycordunit_seriesnamefromrow, "row")-1;
				String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
				int int_ycordunit_seriesnametorow = parseParam(reportTable, ycordunit_seriesnametorow, "row")-1;
				String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));
				ycordunit_seriesfromcol = validateCol(reportTable, ycordunit_seriesfromcol);
				int int_ycordunit_seriesfromcol = parseParam(reportTable, ycordunit_seriesfromcol, "col")-1;
				String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));
				if("-1".equalsIgnoreCase(ycordunit_seriestocol)){
					ycordunit_seriestocol = reportTable.getReportRows().get(0).getReportCells().size()+"";
				}else{
					ycordunit_seriestocol = validateCol(reportTable, ycordunit_seriestocol);
				}
				int int_ycordunit_seriestocol = parseParam(reportTable, ycordunit_seriestocol, "col")-1;
				//折线图平滑参数，取值范围0到1，超出范围时取0.5
	            String ycordunit_serieslinesmooth = String.valueOf(yjsonObj.get("series_line_smooth"));
	            double ycordunit_serieslinesmoothvalue = 0;
	            if("true".equals(ycordunit_serieslinesmooth)){
	            	String smoothValue =  String.valueOf(yjsonObj.get("series_line_smooth_value"));
	            	// A blank or out-of-range smoothing value is replaced by "0.5" before parsing,
	            	// so "2" gives smooth:0.5.
	            	if(Tool.isNull(smoothValue) || (Double.valueOf(smoothValue) < 0 || Double.valueOf(smoothValue) > 1)){
	            		smoothValue = 0.5 + "";
	            	}
	            	ycordunit_serieslinesmoothvalue = Double.valueOf(smoothValue);
	            }
				if(k!=0) chart.append(",");
				int j=int_ycordunit_seriesfromcol;
				int diverse=0;
				do{
					// pieSb builds the pie slice for the current column, using the same name as
					// the bar series and, after the data loop, the column total.
					StringBuffer pieSb = new StringBuffer();
					if(j!=int_ycordunit_seriesfromcol)chart.append(",");
					if(int_ycordunit_seriesnamefromrow==int_ycordunit_seriesnametorow){
						chart.append("{name:'"+StringEscapeUtils.escapeJavaScript(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue())+"'");
						pieSb.append("{name:'"+StringEscapeUtils.escapeJavaScript(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue())+"'");
						if("line".equals(showType)){
							chart.append(",type:'line'");
							if(ycordunit_serieslinesmoothvalue > 0){
								chart.append(",smooth:"+ycordunit_serieslinesmoothvalue);
							}
						}else if("stack".equals(showType)){
							chart.append(",stack:'堆叠'");
							chart.append(",type:'bar'");
	   	            	}else if("area".equals(showType)){
	   	            		chart.append(",type:'line'");
	   	            		chart.append(",smooth:true");
	   	            	}else{
							chart.append(",type:'bar'");
						} 
					}else{
						chart.append("{name:'");
						String seriesname="";
						for(int n=int_ycordunit_seriesnamefromrow;n<=int_ycordunit_seriesnametorow;n++){
							if(n==int_ycordunit_seriesnamefromrow){
								seriesname=cells[n][j].getShowvalue();
							}else{
								seriesname+=ResInfo.getResValue("thsreport_chartspilt")+cells[n][j].getShowvalue();
							}
						}
						chart.append(StringEscapeUtils.escapeJavaScript(seriesname)+"'");
						pieSb.append("{name:'"+StringEscapeUtils.escapeJavaScript(seriesname)+"'");
						if("line".equals(showType)){
							chart.append(",type:'line'");
							if(ycordunit_serieslinesmoothvalue > 0){
								chart.append(",smooth:"+ycordunit_serieslinesmoothvalue);
							}
						}else if("stack".equals(showType)){
							chart.append(",stack:'堆叠'");
							chart.append(",type:'bar'");
	   	            	}else if("area".equals(showType)){
	   	            		chart.append(",type:'line'");
	   	            		chart.append(",smooth:true");
	   	            	}else{
							chart.append(",type:'bar'");
						} 
					}
					//自定义条形颜色
					setItemStyle(chart, yjsonObj, showType);
					//设置连接线及节点 make-line和make-point配置
					setMakelineAndMakepoint(chart, yjsonObj, rowlist.size());
					//series数据
					chart.append("\r\n"+",data:[");
					// pieValue adds up the non-blank values of the visible rows, so 10, blank and
					// 5 give 15. Blank cells add nothing and appear as '-' in the bar series.
					double pieValue=0;//饼图相关，取值
					dataIndex = 0;
					for(int i=0;i<rowlist.size();i++){
						ReportRow row = rowlist.get(i);
						if(row.isTitle() || row.isHidden() || row.isSum())continue;
						if(!Tool.isNull(cells[i][j].getRealvalue())){
							chart.append("'" + StringEscapeUtils.escapeJavaScript(cells[i][j].getRealvalue()) + "',");
							pieValue += Double.valueOf(cells[i][j].getRealvalue());
						}else{
							chart.append("'-',");
						}
						//点击后连接信息的获取
						List<String> cellurls = cells[i][j].getCellurls();
						if(null != cellurls && cellurls.size() > 0){
							urlMap.put(seriesIndex + "_" + dataIndex, cellurls.get(cellurls.size() -1));
						}
						dataIndex ++;
					}
					seriesIndex ++;
					chart.deleteCharAt(chart.length()-1);
					chart.append("]}");
					pieSb.append(",value"+":"+pieValue);
					// Each slice carries its own tooltip formatter showing name, value and
					// percentage.
					pieSb.append(",tooltip:{formatter:'{a} <br/>{b} : {c} ({d}%)'}"+"}");//饼图提示框
					pieSeriesList.add(pieSb.toString());
					if(j>=int_ycordunit_seriestocol){
						diverse=j--   -   int_ycordunit_seriestocol;
					}else{
						diverse=j++   -   int_ycordunit_seriestocol;
					}
				}while(diverse!=0);
				// The pie is written after each y entry's bar series and takes its name from
				// pietitle.
				chart.append(",{name:'" + escapeJs(pieTitle) + "',type:'pie'");//饼图的名称
				// Both positions are normalised to percentages: piepositionleft "30%" and
				// piepositiontop "40" give center ['30%','40%']. pielarge is treated the same way
				// for the radius.
				chart.append(",center:['" + towPara.replace("%", "") + "%','" + threePara.replaceAll("%", "") + "%']");//饼图的位置
				chart.append(",radius:'" + pieLarge.replace("%", "") + "%'");//饼图大小
				// z:100 draws the pie above the bar series that share the canvas.
				chart.append(",z:100");//饼图层级
				chart.append(",data:[" + StringUtils.join(pieSeriesList, ",") + "]");//饼图数据
				setPieLabelFormatter(chart, jsonOtherOption);
				chart.append("}");
				if(k==yjsonarray.size()-1) chart.append("]"+"\r\n");
			}
			chart.append("};"+"\r\n");
			chart.append("myChart.setOption($.extend(true, {}, option, commonOption)); "+"\r\n");
			//点击事件
			chart.append("myChart.on('click', eConsole"+chartid+");\r\n");
			chart.append("chartAdd(myChart);"+"\r\n");
		} catch (Exception e) {
			e.printStackTrace();
			chart.setLength(0);
		}
		ReportEChart reportEChart = new ReportEChart();
		//图形id
		reportEChart.setChartId(chartid);
		reportEChart.setChartType(charttype);
		reportEChart.setWidth(divwidth);
		reportEChart.setHeight(divheight);
		reportEChart.setChartXml(chart.toString());
		reportEChart.setUrlMap(urlMap);
		reportTable.getReportECharts().add(reportEChart);
	}
	
	//拼接X轴行标题，如果为多列的话，拼接名字
	private static String getRowValue(ReportRow row, String basiscol){
		// Builds a row label by joining the real values of the listed 1-based columns with the
		// resource separator "thsreport_chartspilt"; "1,3" gives cell 1's value, the separator,
		// then cell 3's value. Entries that are not integers, or lie beyond the row's cells, are
		// skipped. While the result is still empty the next value replaces it, so leading empty
		// values leave no separator.
		String rtnvalue = "";
		List<String> basiscolList = Arrays.asList(basiscol.split(","));
		for(int i=0;i<basiscolList.size();i++){
			String thiscol=basiscolList.get(i);
			if(Tool.isInt(thiscol)){
				int thiscol_int=Integer.parseInt(thiscol)-1;
				if(row.getReportCells().size()>thiscol_int){
					if("".equals(rtnvalue)){
						rtnvalue = row.getReportCells().get(thiscol_int).getRealvalue();
					}else{
						rtnvalue += ResInfo.getResValue("thsreport_chartspilt")+row.getReportCells().get(thiscol_int).getRealvalue();
					}
				}
			}
		}
		return rtnvalue;
	}
	
	private static int parseParam(ReportTable reportTable, String param, String rowOrcol){
		// With 12 rows, "N-1" becomes "12-1" and evaluates to 11. Every N in the text is replaced,
		// and the double result is cast to int, which truncates fractions. Callers subtract 1 to
		// get an array index. Row 0 must exist, because the column count is read from it.
		int returnint = 0;
		ReportCell[][] cells = reportTable.getReportCells();
		int rows = cells.length, cols = cells[0].length;
		if("row".equalsIgnoreCase(rowOrcol)){
			//将区域字符串中的N替换为行数
			param = param.replace("N", String.valueOf(rows));
		}else if("col".equalsIgnoreCase(rowOrcol)){
			//将区域字符串中的N替换为列数
			param = param.replace("N", String.valueOf(cols));
		}
		//用JEP计算表达式的值
		JEP parser = new JEP();
		parser.parseExpression(param);
		returnint = (int) parser.getValue();
		return returnint;
	}
	
	//验证col参数中包含的列
	private static String validateCol(ReportTable reportTable, String param){
		// Normalises a comma-separated column list. Integers above the column count are clamped to
		// it and non-integers become the column count, so with 5 columns "2,9,x" becomes "2,5,5".
		// The parts keep their positions, so a list of several columns stays that long.
		ReportCell[][] cells = reportTable.getReportCells();
		int cols = cells[0].length;//列数
		String params[] = param.split(",");
		String result[] = new String[params.length];
		for(int i=0;i<params.length;i++){
			//处理xcol和ycol
			if(Tool.isInt(params[i])){
				result[i] = Integer.parseInt(params[i])>cols?String.valueOf(cols):params[i];
			}else{
				result[i] = String.valueOf(cols);
			}
		}
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<result.length;i++){
			sb.append(result[i]);
			sb.append(",");
		}
		// The join loop always leaves one trailing comma, which is removed here.
		if(sb.toString().endsWith(",")){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}
	/**
	 * 获取图形主题
	 */
	private static String getTheme(JSONObject jsonOtherOption)
	{
		// Chooses the theme passed to echarts.init. A missing theme key, a blank value, "default"
		// or "undefined" give the resource value thsreport_charttheme. "null" or "echarts3default"
		// give an empty name, and any other value is used as written.
		String theme="";
		if(!jsonOtherOption.containsKey("theme"))
		{
			theme =ResInfo.getResValue("thsreport_charttheme");
		}
		else {
			theme=jsonOtherOption.getString("theme");
			if(Tool.isNull(theme)||"default".equals(theme)||"undefined".equals(theme))
			{
				theme =ResInfo.getResValue("thsreport_charttheme");
			}
			else if("null".equals(theme) || "echarts3default".equals(theme))
			{
				theme="";
			}
		}
		return theme;
	}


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

        // Both markPoint and markLine are always written, with empty data arrays when no flag is
        // set; only the exact text "true" turns an item on. With series_line_max and
        // series_line_avg set, markLine gets the max entry followed by the average entry.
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
        // Reads series_* styling from one y entry and writes an optional barWidth plus an
        // itemStyle.normal object. charttype may be a chart type or, in the multi-axis builders, a
        // per-series showtype.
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
            // A colour fills the series unless series_hollowing is "true"; then the fill is white
            // and the colour moves to a 6-pixel border. Without a colour neither key is written,
            // whatever the hollowing flag says.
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
        // The value label appears only when series_showvalue is "true". series_percent "true" then
        // adds ' %' after each value, so 42 is shown as 42 %.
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
        // Reads the xAxis_* keys from the parsed otheroption. Each value set there goes through
        // jsLiteral, so "45" or "false" are written raw and other text is quoted; rotate "45" with
        // interval "0" gives axisLabel:{rotate:45,interval:0}.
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
            // Only "top" is written as a position; any other value leaves the axis at its default
            // side.
            chart.append(",position:'" + xAxis_position + "'");
        }
        // axisLabel always ends with an interval entry, so the commas after show and rotate never
        // need trimming.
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
        // Appends value-axis keys into an axis object the caller has already opened, reading
        // yAxis_* from otheroption; nothing is closed here, so the caller must close the object.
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
        // orient, x and y are escaped into single-quoted strings, so x "right" gives x:'right'.
        chart.append(",orient:'" + escapeJs(toolbox_orient) + "'");
        chart.append(",x:'" + escapeJs(toolbox_positionH) + "'");
        chart.append(",y:'" + escapeJs(toolbox_positionV) + "'");
    }

    /** 缩放数据区域 */
    private static void setDataZoom(StringBuffer chart, JSONArray jsonArray) {
        // An empty array writes nothing. Entry keys are quoted, and values are handled by shape:
        // array text goes through jsArray, xAxisIndex and yAxisIndex are wrapped in an array, and
        // the rest become quoted strings. {"type":"slider","start":20,"xAxisIndex":0} gives
        // {'type':'slider','start':'20','xAxisIndex':[0]}.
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
                    // Numbers, booleans and nested JSON become text through toString before the
                    // shape test, so a nested array is recognised by its brackets.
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
        // After the reversal, index 0 holds the innermost ring, so nestedPie's first x column
        // becomes the innermost ring and the last becomes the outermost.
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
        // Only "stack" charts whose y entry has series_sum exactly "true" get the extra series; in
        // every other case nothing is appended.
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
        // basemapregionvalue names the registered map the geo component draws, and region labels
        // are always shown. basecolor defaults to rgb(238,238,238) and colours both the normal and
        // hovered areas; hovering also adds a 1-pixel border.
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
                    // With showVisualMap false every entry is hidden. With true, a blank
                    // showlegend becomes "false", so a map is shown only through an explicit
                    // value.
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
                    // Continuous maps are written only for region series with legendtype
                    // "continuous"; every other series, point series included, gets piecewise
                    // pieces.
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
        // min and max come from the lowest and highest marks. Unit marks 10 labelled 'low' in blue
        // and 90 labelled 'high' in red give min:10, max:90, text:['high','low'] and
        // color:['red','blue'].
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
        // For unit marks the smallest unitValue wins and brings its unitColor and label; the first
        // mark is always taken because the map starts empty. For range marks the smallest numeric
        // rangeMinValue wins with its rangeColor, so bounds min, 0 and 10 select the mark starting
        // at 0.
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
        // Mirrors getSeriesMarkMin: the largest unitValue, or the largest numeric rangeMaxValue,
        // wins with its colour and label. Upper bounds of "max" or blank are skipped, so bounds
        // 10, 50 and max select 50.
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
                // getPieceMark adds the piece's colour or symbol according to pointtype, reading
                // the mark's key that starts with the value type.
                chart.append(getPieceMark(yjsonobject, seriesMarks.getJSONObject(j), valueType));
                chart.append("},");
            }
            chart.deleteCharAt(chart.length() - 1);
            chart.append("]");
        } else if ("range".equals(valueType)) {
            chart.append(",pieces:[");
            // Each range mark becomes a piece, with min and max written only for numeric bounds;
            // "min", "max" or blank leave that side open. The label is the mark's own, or else
            // built from the bounds: 10 and 50 give '10-50', only 10 gives '>=10', and only 50
            // gives '<=50'.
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

    /** 数值或布尔值原样输出，其他值输出为JS字符串 */
    private static String jsLiteral(String value) {
        String str = String.valueOf(value);
        // Only the exact lowercase words pass as booleans; "TRUE" is quoted as a string.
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


	private static String getPieceMark(JSONObject yjsonobject,JSONObject seriesMark,String valLab)
	{
		// valLab is the value type and prefixes the key read from the mark: a region series of
		// type "unit" reads unitColor, an image series of type "range" reads rangeImage. Region
		// gives a colour, image a symbol image with a size defaulting to 30, and div an image
		// symbol from the first comma-separated part of the Div value. Other point types add
		// nothing.
		String pieceMark = "";
		String pointtype = yjsonobject.getString("pointtype");
		if ("region".equals(pointtype)) {
			// 区域
			String color = seriesMark.getString(valLab + "Color");
			pieceMark = ",color:'"+color+"'";
		}else if ("image".equals(pointtype)) {
			// 图形
			String imageSize = yjsonobject.getString("imageSize");
			if (Tool.isNull(imageSize)) {
				imageSize = "30";
			}
			String image = seriesMark.getString(valLab + "Image");
			pieceMark = ",symbolSize:"+imageSize +",symbol:'image://"+ image+"'";
		}else if ("div".equals(pointtype)) {
			// 带数字图形
			String image = seriesMark.getString(valLab + "Div");
			pieceMark = ",symbol:'image://"+ image.split(",")[0]+"'";
		}
		return pieceMark;
	}
	
	private static void setMapSeries(StringBuffer chart,ReportTable reportTable,JSONArray yjsonarray,HashMap<String, String> paramMap, Map<String, String> urlMap) {
		// Writes one series per y entry. The name comes from seriescol's name rows, joined with
		// the resource separator when several rows are used, and setMapSeriesData writes the type
		// and data and closes the object. seriesindex is the series position used in URL keys, and
		// the array is closed after the last entry.
		int seriesindex = 0;
		ReportCell[][] cells=reportTable.getReportCells();
		chart.append(",series:[");
		for (int k = 0; k < yjsonarray.size(); k++) {
			JSONObject yjsonObj = yjsonarray.getJSONObject(k);

			String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));
			int int_ycordunit_seriesnamefromrow = parseParam(reportTable,ycordunit_seriesnamefromrow, "row") - 1;// 名称从哪一行取
			String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
			int int_ycordunit_seriesnametorow = parseParam(reportTable,ycordunit_seriesnametorow, "row") - 1;// 名称到哪一行取
			String ycordunit_seriescol = String.valueOf(yjsonObj.get("seriescol"));
			ycordunit_seriescol = validateCol(reportTable,ycordunit_seriescol);
			int int_ycordunit_seriescol = parseParam(reportTable,ycordunit_seriescol, "col") - 1;

			
			if (k != 0) {
				chart.append(",");
			}

			
			
			int j = int_ycordunit_seriescol;
			if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
				chart.append("{name:'"+escapeJs(cells[int_ycordunit_seriesnamefromrow][j].getShowvalue())+"'");
			} else {
				chart.append("{name:'");
				String seriesname = "";
				for (int n = int_ycordunit_seriesnamefromrow; n <= int_ycordunit_seriesnametorow; n++) {
					if (n == int_ycordunit_seriesnamefromrow) {
						seriesname = cells[n][j].getShowvalue();
					} else {
						seriesname += ResInfo.getResValue("thsreport_chartspilt") + cells[n][j].getShowvalue();
					}
				}
				chart.append(escapeJs(seriesname)+"'");
			}
			
			
			setMapSeriesData(chart, reportTable, j, yjsonObj,paramMap,urlMap,seriesindex);

			seriesindex ++;
			
			if(k==yjsonarray.size() - 1)
			{
				chart.append("]\r\n");
			}
		}
	}
	

	/**
	 * @param chart
	 * @param reportTable
	 * @param ycordunit_seriescol series字段
	 * @param yjsonObj
	 */
	private static void setMapSeriesData(StringBuffer chart,ReportTable reportTable,int ycordunit_seriescol,JSONObject yjsonObj,HashMap<String, String> paramMap, Map<String, String> urlMap,int seriesindex)
	{
		// Region series take their names from regioncol and are drawn as a map on geo component 0,
		// zoomable by the user. Other point types take names from pointcol and become scatter
		// points on the geo coordinates, with a tooltip from mapCustomPointTooltip, which the page
		// must define.
		ReportCell[][] cells=reportTable.getReportCells();
		List<ReportRow> rowlist=reportTable.getReportRows();
		String pointtype = yjsonObj.getString("pointtype");
		String nameCol = null;

		if ("region".equals(pointtype)) {
			//区域模式
			nameCol = yjsonObj.getString("regioncol");
			chart.append(",type:'map'");
			chart.append(",roam:'true'");
			chart.append(",geoIndex:0");
		}else {
			//点模式
			nameCol = yjsonObj.getString("pointcol");
			chart.append(",type:'scatter'");
			chart.append(",coordinateSystem:'geo'");
			// 点的提示框
			chart.append(",tooltip:{formatter:function(params){return mapCustomPointTooltip(params,option);}}");
		}

		chart.append("\r\n,data:[");

		int datalen=rowlist.size();
		int dataindex = 0;
		for(int i=0;i<datalen;i++)
		{
			ReportRow row = rowlist.get(i);
			if(!row.isTitle() && !row.isHidden() && !row.isSum())
			{
				// 如果为点模式，需要比较后续字段中的经纬度是否都为空，其一为空时则不生成series数据
				if (!"region".equals(pointtype)) {
					// longitudecol and latitudecol are 1-based. A row missing either coordinate is
					// skipped without advancing dataindex, so URL keys count only the points
					// actually emitted.
					int longitudecol = Integer.valueOf(String.valueOf(yjsonObj.get("longitudecol"))) - 1;
					int latitudecol = Integer.valueOf(String.valueOf(yjsonObj.get("latitudecol"))) - 1;
					if (Tool.isNull(cells[i][longitudecol].getShowvalue()) || Tool.isNull(cells[i][latitudecol].getShowvalue())) {
						continue;
					}
				}
				// Each datum is a name and a value plus any mark settings from getSeriesDataMark;
				// a region named 'North' with 42 gives {name:'North',value:'42'}.
				chart.append("{name:'" + escapeJs(getRowValue(row, nameCol)) + "',value:"+getMapPointValue(i, ycordunit_seriescol,yjsonObj, cells)+getSeriesDataMark(cells[i][ycordunit_seriescol].getShowvalue(),getRowValue(row, nameCol), pointtype,yjsonObj)+"}");
				chart.append(",");
				
				List<String> cellurls = cells[i][ycordunit_seriescol].getCellurls();
				if (cellurls != null && cellurls.size() > 0)
				{
					urlMap.put(seriesindex + "_" + dataindex, cellurls.get(cellurls.size() - 1));
				}
				dataindex ++;
			}
		}
		// 去掉最后一条数据后的逗号
		if (dataindex > 0) {
			chart.deleteCharAt(chart.length()-1);
		}
		chart.append("]}");
	}
	
	/**
	 * 获取当前点数据
	 * @param yjsonObj
	 * @param cells
	 * @return
	 */
	private static String getMapPointValue(int row,int col,JSONObject yjsonObj,ReportCell[][] cells)
	{
		// A region value is the quoted shown value. A point value is [longitude, latitude, value],
		// each through jsNumber, so 10.5, 20.25 and 7 give [10.5,20.25,7].
		String pointtype = yjsonObj.getString("pointtype");
		String pointValue = "";
		// 区域模式
		if ("region".equals(pointtype)) {
			pointValue = "'"+escapeJs(cells[row][col].getShowvalue())+"'";
		}
		// 点模式
		else {
			int longitudecol = Integer.valueOf(String.valueOf(yjsonObj.get("longitudecol")));
			int latitudecol = Integer.valueOf(String.valueOf(yjsonObj.get("latitudecol")));
			// 根据经纬度获取地址坐标
			pointValue = "[" + jsNumber(cells[row][longitudecol - 1].getShowvalue()) + "," + jsNumber(cells[row][latitudecol - 1].getShowvalue()) + ","+jsNumber(cells[row][col].getShowvalue())+"]";
		}
		
		return pointValue;
	}
	
	/**
	 * 添加series数据的各自标识（颜色、图片等）
	 * @param yjsonObj
	 * @return
	 */
	private static String getSeriesDataMark(String value,String name,String pointtype,JSONObject yjsonObj)
	{
		// Returns the symbol settings of the first mark that matches the value, and an empty
		// string for region series or series without seriesMarks. Unit marks match on exact text
		// and range marks through valueInrange, with both ends inclusive. Image marks give an
		// image symbol sized by imageSize, 30 by default. Div marks give a rich label from
		// createDivLabel on a 1-pixel symbol.
		StringBuffer series = new StringBuffer();
		
		Object seriesMarksObject = yjsonObj.get("seriesMarks");
		if (seriesMarksObject != null) {
			// 遍历选取区间值的对应

			JSONArray seriesMarkArray = yjsonObj.getJSONArray("seriesMarks");
			for (int i = 0; i < seriesMarkArray.size(); i++) {
				JSONObject jsonObject = seriesMarkArray.getJSONObject(i);
				// 区域
				if ("region".equals(pointtype)) {
					// 区域不在此处生成标识
					break;
				}else if ("image".equals(pointtype)) {
					
					String valueType = yjsonObj.getString("valuetype");
					String imageSize = String.valueOf(yjsonObj.get("imageSize"));
					if (Tool.isNull(imageSize)) {
						imageSize = "30";
					}
					if ("unit".equals(valueType)) {
						String unitValue = jsonObject.getString("unitValue");
						String unitImage = jsonObject.getString("unitImage");
						if (unitValue.equals(value)) {
							series.append(",symbolSize:"+imageSize+",symbol:'image://$"+unitImage+"',itemStyle:{normal:{opacity:1}}");
							break;
						}
					}else if ("range".equals(valueType)) {
						String rangeMinValue = jsonObject.getString("rangeMinValue");
						String rangeMaxValue = jsonObject.getString("rangeMaxValue");
						String rangeImage = jsonObject.getString("rangeImage");
						if (valueInrange(value, rangeMinValue, rangeMaxValue)) {
							series.append(",symbolSize:"+imageSize+",symbol:'image://$"+rangeImage+"',itemStyle:{normal:{opacity:1}}");
							break;
						}
					}
					
				}else if ("div".equals(pointtype)) {
					
					// 带数字的图片
					String valueType = yjsonObj.getString("valuetype");
					if ("unit".equals(valueType)) {
						String unitValue = jsonObject.getString("unitValue");
						if (unitValue.equals(value)) {
							series.append(createDivLabel(jsonObject,name,value,valueType)+",symbolSize:1,itemStyle:{normal:{opacity:1}}");
							break;
						}
					}else if ("range".equals(valueType)) {
						String rangeMinValue = jsonObject.getString("rangeMinValue");
						String rangeMaxValue = jsonObject.getString("rangeMaxValue");
						if (valueInrange(value, rangeMinValue, rangeMaxValue)) {
							series.append(createDivLabel(jsonObject,name,value,valueType)+",symbolSize:1,itemStyle:{normal:{opacity:1}}");
							break;
						}
					}			
					
				}
			}
			
			
		}
		return series.toString();
	}
	/**
	 * 生成带数字的div图片标识数据（根据value和name的长度计算宽度）
	 * @param jsonObject
	 * @param name
	 * @param value
	 * @param valuetype
	 * @return
	 */
	private static String createDivLabel(JSONObject jsonObject,String name,String value,String valuetype)
	{
		// The mark's Div value holds two image URLs separated by a comma: the first is the
		// background of the value box and the second the background of the name box. A value
		// without a comma makes the split below throw.
		StringBuffer sb = new StringBuffer();
		
		String divUrl = null;
		if ("unit".equals(valuetype)) {
			divUrl = jsonObject.getString("unitDiv");
		}else if ("range".equals(valuetype)) {
			divUrl = jsonObject.getString("rangeDiv");
		}
		String url1 = divUrl.split(",")[0];
		String url2 = divUrl.split(",")[1];
		
		
		// Box widths grow with the text: 9 pixels per value character with at least 36, and 11
		// pixels per name character with at least 40. Value "12345" gives 45, and a five-letter
		// name gives 55.
		int nameWidth = 40;
		int valueWidth = 36;
		
		if (9 * value.length() > valueWidth) {
			valueWidth = 9 * value.length();
		}
		if (11 * name.length() > nameWidth) {
			nameWidth = 11 * name.length();
		}
		sb.append(",label:{");
		// The formatter puts the value and the name into the rich styles value and name defined
		// below, so they sit side by side to the right of the point.
		sb.append("normal:{show:true,formatter:'{value|"+escapeJs(value)+"}{name|"+escapeJs(name)+"}'");
		sb.append(",position:'right',offset:[-19,-20]");
		sb.append(",rich:{");
		sb.append("value:{color:'white',lineheight:40,align:'center',width:"+valueWidth+",height:40,verticalAlign:'center',backgroundColor:{image:'"+url1+"'},padding:[6,-2,0,9]}");
		sb.append(",name:{color:'#000000',height:40,width:"+nameWidth+",align:'center',fontSize:10,verticalAlign:'center',backgroundColor:{image:'"+url2+"'},padding:[6,10,0,10]}");
		sb.append("}");
		sb.append("}");
		sb.append("}");
		
		return sb.toString();
	}
	/**
	 * 判断当前值是否在范围内
	 * @param value
	 * @param rangeMinValue
	 * @param rangeMaxValue
	 * @return
	 */
	private static boolean valueInrange(String value, String rangeMinValue, String rangeMaxValue) {
		// Both ends are inclusive, and "min", "max" or blank mean unbounded; 50 lies in 10 to 50
		// and in min to 50, but not in 51 to max. A value that Tool.isDouble rejects is never in
		// range, and a non-numeric bound throws NumberFormatException.
		Double minValue = null;
		Double maxValue = null;
		
		if (!Tool.isDouble(value)) {
			return false;
		}
		
		boolean flag = false;
		Double doubleValue = Double.valueOf(value);
		if ("min".equalsIgnoreCase(rangeMinValue) || Tool.isNull(rangeMinValue)) {
			minValue = -Double.MAX_VALUE;
		}else {
			minValue = Double.valueOf(rangeMinValue);
		}
		if ("max".equalsIgnoreCase(rangeMaxValue) || Tool.isNull(rangeMaxValue)) {
			maxValue = Double.MAX_VALUE;
		}else {
			maxValue = Double.valueOf(rangeMaxValue);
		}
		if (doubleValue >= minValue && doubleValue <= maxValue) {
			flag = true;
		}
		return flag;
	}
	
	private static void setMapLegend(StringBuffer chart,JSONArray yjsonarray,ReportTable reportTable,HashMap<String, String> paramMap, ReportEChart reportEChart) {
		// 获取图例配置
		String legendoption = paramMap.get("legendoption");
		// legendoption must parse as a JSON object with a legendtype key, since getString throws
		// without it. "native" shows the visual maps; any other type hides them and attaches
		// custom legend data to the chart object instead.
		JSONObject jsonLegendObject = JSONObject.fromObject(legendoption);
		String legendtype = jsonLegendObject.getString("legendtype");
		// 原生图例
		if ("native".equals(legendtype)) {
			setVisualMap(chart,yjsonarray,true);
		}
		// 自定义图例
		else {
			setVisualMap(chart,yjsonarray,false);
			reportEChart.setCustomLegends(getCustomLegends(reportTable, yjsonarray, jsonLegendObject));
		}
	}
	private static List<ReportEChartLegend> getCustomLegends(ReportTable reportTable,JSONArray yjsonarray,JSONObject jsonLegendObject)
	{
		// Creates one legend per y entry whose showlegend is "true". Its name is built like the
		// series name, and its font size and width come from legend_fontsize and legend_width when
		// set. Each seriesMark becomes a row with its label plus, depending on pointtype, a colour
		// or an image.
		ReportCell[][] cells=reportTable.getReportCells();
		List<ReportEChartLegend> legends = new ArrayList<ReportEChartLegend>();
		for (int k = 0; k < yjsonarray.size(); k++) {
			JSONObject yjsonObj = yjsonarray.getJSONObject(k);
			String showlegend = String.valueOf(yjsonObj.get("showlegend"));
			if ("true".equals(showlegend)) {
				// 添加图例且展示
				ReportEChartLegend customLegend = new ReportEChartLegend();
				
				String ycordunit_seriesnamefromrow = String.valueOf(yjsonObj.get("seriesnamefromrow"));
				int int_ycordunit_seriesnamefromrow = parseParam(reportTable,ycordunit_seriesnamefromrow, "row") - 1;// 名称从哪一行取
				String ycordunit_seriesnametorow = String.valueOf(yjsonObj.get("seriesnametorow"));
				int int_ycordunit_seriesnametorow = parseParam(reportTable,ycordunit_seriesnametorow, "row") - 1;// 名称到哪一行取
				String ycordunit_seriescol = String.valueOf(yjsonObj.get("seriescol"));
				ycordunit_seriescol = validateCol(reportTable,ycordunit_seriescol);
				int int_ycordunit_seriescol = parseParam(reportTable,ycordunit_seriescol, "col") - 1;
				
				int j = int_ycordunit_seriescol;
				String seriesName = null;
				if (int_ycordunit_seriesnamefromrow == int_ycordunit_seriesnametorow) {
					seriesName = cells[int_ycordunit_seriesnamefromrow][j].getShowvalue();
				} else {
					for (int m = int_ycordunit_seriesnamefromrow; m <= int_ycordunit_seriesnametorow; m++) {
						if (m == int_ycordunit_seriesnamefromrow) {
							seriesName = cells[m][j].getShowvalue();
						} else {
							seriesName += ResInfo.getResValue("thsreport_chartspilt") + cells[m][j].getShowvalue();
						}
					}
				}
				customLegend.setLegendName(seriesName);
				if (!Tool.isNull(String.valueOf(jsonLegendObject.get("legend_fontsize")))) {
					customLegend.setLegendFontSize(Integer.valueOf(jsonLegendObject.getString("legend_fontsize")));
				}
				if (!Tool.isNull(String.valueOf(jsonLegendObject.get("legend_width")))) {
					customLegend.setLegendWidth(Integer.valueOf(jsonLegendObject.getString("legend_width")));
				}
				
				String pointtype = yjsonObj.getString("pointtype");
				String valuetype = yjsonObj.getString("valuetype");
				JSONArray seriesMarks = yjsonObj.getJSONArray("seriesMarks");
				List<Map<String, Object>> legendRows = customLegend.getLegendRows();
				for (int l = 0; l < seriesMarks.size(); l++) {
					Map<String, Object> legendRow = new HashMap<String, Object>();
					JSONObject seriesMark = seriesMarks.getJSONObject(l);
					legendRow.put("label", String.valueOf(seriesMark.get("label")));
					if ("region".equals(pointtype)) {
						legendRow.put("legendColor", getSeriesColor(valuetype,seriesMark));
					}else if ("image".equals(pointtype)) {
						legendRow.put("legendImage", getSeriesImage(valuetype,seriesMark));
					}else if ("div".equals(pointtype)) {
						legendRow.put("legendImage", getSeriesDiv(valuetype,seriesMark));
					}
					legendRows.add(legendRow);
				}
				
				legends.add(customLegend);
			}
		}
		return legends;
	}

	private static String getSeriesColor(String valueType,JSONObject seriesMark)
	{
		// Returns the mark's unitColor or rangeColor by value type, or null for any other type.
		String color = null;
		if ("unit".equals(valueType)) {
			color = String.valueOf(seriesMark.get("unitColor"));
		}else if ("range".equals(valueType)) {
			color = String.valueOf(seriesMark.get("rangeColor"));
		}
		return color;
	}
	
	private static String getSeriesImage(String valueType,JSONObject seriesMark)
	{
		String image = null;
		if ("unit".equals(valueType)) {
			image = String.valueOf(seriesMark.get("unitImage"));
		}else if ("range".equals(valueType)) {
			image = String.valueOf(seriesMark.get("rangeImage"));
		}
		return image;
	}
	
	private static String getSeriesDiv(String valueType,JSONObject seriesMark)
	{
		String divImage = null;
		if ("unit".equals(valueType)) {
			divImage = String.valueOf(seriesMark.get("unitDiv"));
		}else if ("range".equals(valueType)) {
			divImage = String.valueOf(seriesMark.get("rangeDiv"));
		}
		// Only the first URL of the comma-separated pair is used as the legend image.
		return divImage.split(",")[0];
	}
	
	
	private static void setLayout(StringBuffer chart,HashMap<String, String> paramMap,JSONObject jsonOtherOption) {
		// Applies the same grid rules as the chart builders' inline blocks to the map. An explicit
		// layout gives margins with x and y fallbacks plus width and height. Otherwise '75'
		// margins are written unless otheroption.grid gives both x and x2.
		String layout = paramMap.get("layout");
		HashMap<String, String> layoutMap = null;
		// 解析布局参数（key:value,key:value）
		if(layout != null)
		{
			layoutMap = new HashMap<String, String>();
			String[] strings = layout.split(",");
			String[] args;
			for (String str : strings)
			{
				args = str.split(":");
				layoutMap.put(args[0], args[1]);
			}
		}
		
		if (layoutMap!=null) {
			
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
			chart.append(",grid:{x:" + x1 + ",y:" + y1 + ",x2:" + x2 +",y2:" +  y2 + ",width:"+layoutMap.get("width")+",height:"+layoutMap.get("height")+",}"
					+ "\r\n");
		}else {
			String x1 = null;
			String x2 = null;
			if (jsonOtherOption.containsKey("grid") && jsonOtherOption.getJSONObject("grid") != null) {
				x1 = jsonOtherOption.getJSONObject("grid").containsKey("x") ? jsonOtherOption.getJSONObject("grid").getString("x") : null;
				x2 = jsonOtherOption.getJSONObject("grid").containsKey("x2") ? jsonOtherOption.getJSONObject("grid").getString("x2") : null;
			}
			if (x1 == null || x2 == null) {
				chart.append(",grid:{x: '" + (x1 == null ? "75" : x1) + "',x2: '"+(x2 == null ? "75" : x2)+"'}"
						+ "\r\n");
			}
		}
	}
	
	private static void setMapToolbox(StringBuffer chart,HashMap<String, String> paramMap) {
		// The map toolbox is fixed: mark and restore on, data view off, and no edit or delete
		// buttons.
		chart.append(",toolbox: {feature : {mark : {show: true},dataView : {show: false, readOnly: false},restore : {show: true}}}");
	}

	
	private static void setPieLabelFormatter(StringBuffer chart,JSONObject jsonOtherOption)
	{
		// Without pielabel, the label shows name, value and percentage. With pielabel a part is
		// dropped only when its flag is the text "false": value "false" gives "{b} : {d}%", and
		// name and value "false" give ": {d}%". When all three are "false" the formatter is empty
		// and the label is hidden.
		String formatter = "{b} : {c} ({d}%)";
		String show = "true";
		if(jsonOtherOption.get("pielabel") != null)
		{
			formatter = "";

			JSONObject pieLabel = jsonOtherOption.getJSONObject("pielabel");
			
			String pieLabelName = String.valueOf(pieLabel.get("pie_label_name"));
			String pieLabelValue = String.valueOf(pieLabel.get("pie_label_value"));
			String pieLabelPercent = String.valueOf(pieLabel.get("pie_label_percent"));
			
			if(!"false".equals(pieLabelName))
			{
				formatter += "{b} ";
			}
			if(!"false".equals(pieLabelValue) && !"false".equals(pieLabelPercent))
			{
				// 数值和比例都存在
				formatter += ": {c} ({d}%)";
			}
			else if("false".equals(pieLabelValue) && !"false".equals(pieLabelPercent))
			{
				// 数值不存在比例存在
				formatter += ": {d}%";
			}
			else if(!"false".equals(pieLabelValue) && "false".equals(pieLabelPercent))
			{
				// 数值存在比例不存在
				formatter += ": {c}";
			}
			
			if (Tool.isNull(formatter)) {
				show = "false";
			}
		}
		
		chart.append(",itemStyle:{ normal:{ label:{ show: "+show+", formatter: '"+formatter+"' }, labelLine :{show:true} } } ");
	}
	
	private static String jsNumber(String value)
	{
		// Blank and numeric text is returned raw and anything else is quoted, so a blank value
		// leaves an empty slot in the point array.
		if (Tool.isNull(value) || Tool.isDouble(value)) {
			return value;
		}
		return "'" + escapeJs(value) + "'";
	}
	
	private static void echartInit(StringBuffer chart,String chartid,JSONObject jsonOtherOption)
	{
		// Declares myChart on the element whose id is echart_div followed by the chart id, passing
		// the name from getTheme as a quoted theme argument.
		String theme = getTheme(jsonOtherOption);
		chart.append("var myChart = echarts.init(document.getElementById('echart_div"+chartid+"'),'"+theme+"');\r\n");
	}

}
