package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.nfunk.jep.JEP;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportEChart;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportAddEChart {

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
			chart.append("title : {text:'" + maintitle + "',subtext:'" + secondtitle + "'}"+"\r\n");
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
	            	if(Tool.isNull(smoothValue) || (Double.valueOf(smoothValue) < 0 || Double.valueOf(smoothValue) > 1)){
	            		smoothValue = 0.5 + "";
	            	}
	            	ycordunit_serieslinesmoothvalue = Double.valueOf(smoothValue);
	            }
				if(k!=0) chart.append(",");
				int j=int_ycordunit_seriesfromcol;
				int diverse=0;
				do{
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
					int pieValue=0;//饼图相关，取值
					dataIndex = 0;
					for(int i=0;i<rowlist.size();i++){
						ReportRow row = rowlist.get(i);
						if(row.isTitle() || row.isHidden() || row.isSum())continue;
						if(!Tool.isNull(cells[i][j].getRealvalue())){
							chart.append("'" + StringEscapeUtils.escapeJavaScript(cells[i][j].getRealvalue()) + "',");
							pieValue += Integer.valueOf(cells[i][j].getRealvalue());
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
					pieSb.append(",tooltip:{formatter:'{a} <br/>{b} : {c} ({d}%)'}"+"}");//饼图提示框
					pieSeriesList.add(pieSb.toString());
					if(j>=int_ycordunit_seriestocol){
						diverse=j--   -   int_ycordunit_seriestocol;
					}else{
						diverse=j++   -   int_ycordunit_seriestocol;
					}
				}while(diverse!=0);
				chart.append(",{name:'" + pieTitle + "',type:'pie'");//饼图的名称
				chart.append(",center:['" + towPara.replace("%", "") + "%','" + threePara.replaceAll("%", "") + "%']");//饼图的位置
				chart.append(",radius:'" + pieLarge.replace("%", "") + "%'");//饼图大小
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
		ReportCell[][] cells = reportTable.getReportCells();
		int cols = cells[0].length;//列数
		String params[] = param.split(",");
		String result[] = new String[params.length];
		for(int i=0;i<params.length;i++){
			//处理xcol和ycol
			if(Tool.isInt(params[i])){
				result[i] = Integer.parseInt(params[i])-1>cols?String.valueOf(cols):params[i];
			}else{
				result[i] = String.valueOf(cols);
			}
		}
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<result.length;i++){
			sb.append(result[i]);
			sb.append(",");
		}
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
	
}
