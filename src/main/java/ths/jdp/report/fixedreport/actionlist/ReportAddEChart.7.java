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

public class ReportAddEChart {
			
	/**
	 * 用户自定义echart参数
	 */
	public static void customEcharts(ReportTable reportTable,HashMap<String, String> paramMap) {	
		String maintitle =paramMap.get("maintitle");
		String divheight=paramMap.get("divheight");  
		String divwidth=paramMap.get("divwidth");
		String charttype =paramMap.get("charttype");//chart 类型
		String echartsJs =paramMap.get("echartsoption");
		
		StringBuffer chart =new StringBuffer();		
		String chartid=String.valueOf(reportTable.getReportECharts().size());
		
		chart.append("var commonOption= {\r\n title : {text:"+jsString(maintitle)+"}\r\n }; \r\n");
		chart.append("var myChart = echarts.init(document.getElementById('echart_div"+chartid+"'));\r\n");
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
			String xAxisUpSplitline = jsonOtherOption.getString("xAxis_up_splitline");
			String xAxisUpLabel = jsonOtherOption.getString("xAxis_up_label");
			String xAxisUpRotate = jsonOtherOption.getString("xAxis_up_rotate");
			String xAxisUpInterval = jsonOtherOption.getString("xAxis_up_interval");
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
