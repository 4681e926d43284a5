package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportEChart;
import ths.jdp.report.fixedreport.bean.ReportEChartLegend;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportAddEChart {

	private static String getPieceMark(JSONObject yjsonobject,JSONObject seriesMark,String valLab)
	{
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
					int longitudecol = Integer.valueOf(String.valueOf(yjsonObj.get("longitudecol"))) - 1;
					int latitudecol = Integer.valueOf(String.valueOf(yjsonObj.get("latitudecol"))) - 1;
					if (Tool.isNull(cells[i][longitudecol].getShowvalue()) || Tool.isNull(cells[i][latitudecol].getShowvalue())) {
						continue;
					}
				}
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
		StringBuffer sb = new StringBuffer();
		
		String divUrl = null;
		if ("unit".equals(valuetype)) {
			divUrl = jsonObject.getString("unitDiv");
		}else if ("range".equals(valuetype)) {
			divUrl = jsonObject.getString("rangeDiv");
		}
		String url1 = divUrl.split(",")[0];
		String url2 = divUrl.split(",")[1];
		
		
		int nameWidth = 40;
		int valueWidth = 36;
		
		if (9 * value.length() > valueWidth) {
			valueWidth = 9 * value.length();
		}
		if (11 * name.length() > nameWidth) {
			nameWidth = 11 * name.length();
		}
		sb.append(",label:{");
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
		return divImage.split(",")[0];
	}
	
	
	private static void setLayout(StringBuffer chart,HashMap<String, String> paramMap,JSONObject jsonOtherOption) {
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
		chart.append(",toolbox: {feature : {mark : {show: true},dataView : {show: false, readOnly: false},restore : {show: true}}}");
	}

	
	private static void setPieLabelFormatter(StringBuffer chart,JSONObject jsonOtherOption)
	{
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
		if (Tool.isNull(value) || Tool.isDouble(value)) {
			return value;
		}
		return "'" + escapeJs(value) + "'";
	}
	
	private static String escapeJs(String value)
	{
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\r': sb.append("\\r"); break;
			case '\n': sb.append("\\n"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private static void echartInit(StringBuffer chart,String chartid,JSONObject jsonOtherOption)
	{
		String theme = getTheme(jsonOtherOption);
		chart.append("var myChart = echarts.init(document.getElementById('echart_div"+chartid+"'),'"+theme+"');\r\n");
	}
	
}
