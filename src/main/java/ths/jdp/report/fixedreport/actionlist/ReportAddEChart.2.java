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
    // 横向柱状图hbar,堆积 mbar
    public static void hbar(ReportTable reportTable, HashMap<String, String> paramMap) {
    	String maintitle = (String) paramMap.get("maintitle");
		String secondtitle = (String) paramMap.get("secondtitle");
		String divheight = (String) paramMap.get("divheight");
		String divwidth = (String) paramMap.get("divwidth");

		// 获得对应的url
        Map urlMap = new HashMap();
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
					chart.append("]}\r\n");
				}
			}
			setToolbox(chart, jsonOtherOption, (String) paramMap.get("customquery"));

			chart.append(",feature : {mark : {show: true},dataView : {show: false, readOnly: false}");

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
			chart.append(",xAxis:[{name:'" + escapeJsString(xlabel) + "'");
			setxAxisLabel(chart, jsonOtherOption, charttype);// 动态设置

			chart.append(",type:'value'");

			chart.append("}]\r\n");
			chart.append(",yAxis:[{type:'category'");
			//如果要明确某一个字段字体颜色，可以再加yAxis个数的判断 ，获取后面一个属性作为style
			if(yjsonarray.size() > 0){
				setyAxisLabel(chart, jsonOtherOption, charttype, yjsonarray.getJSONObject(0));
			}else{
				setyAxisLabel(chart, jsonOtherOption, charttype, null);	
			}
			chart.append(",name:'"+escapeJsString(ylabel)+"'\r\n");
			chart.append(",data:[");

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
					seriesIndex++;
					chart.append(",type:'bar'\r\n");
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
						chart.append("'" + escapeJsString(cells[i][j].getRealvalue()) + "',");
					}
					chart.deleteCharAt(chart.length() - 1);
					chart.append("]}\r\n");
					if("mbar".equals(charttype)&&(!"yes".equals(isPiled))){
						seriesIndex++;
						if(seriesIndex%2==0){
							seriesTooltip=seriesTooltip+"<br/>{a"+(seriesIndex-2)+"}:{c"+(seriesIndex-2)+"}%";
						}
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
							chart.append((100-Integer.parseInt(cells[i][j].getShowvalue())) + ",");
						}
						chart.deleteCharAt(chart.length() - 1);
						chart.append("]}\r\n");
					}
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
					urlseriesIndex++;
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

}
