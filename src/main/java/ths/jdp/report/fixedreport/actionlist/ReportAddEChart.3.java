package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportEChart;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportAddEChart {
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
		String secondtitle = paramMap.get("secondtitle");
		String divwidth = paramMap.get("divwidth");
		String divheight = paramMap.get("divheight");
		String charttype = paramMap.get("charttype");
		Map urlMap = new HashMap<String, String>();
		int seriesIndex = 0;
		int dataIndex = 0;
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
		List<String> radiusList = new ArrayList<String>();
	
		StringBuffer chart = new StringBuffer();
		try {
			xjsonObj = JSONObject.fromObject(xcordunit);
			String xcordunit_col = String.valueOf(xjsonObj.get("col"));
			
			xcordunit_col = validateCol(reportTable, xcordunit_col);
			String[] xcordunit_cols = xcordunit_col.split(","); 
			radiusList = getPieRadius(xcordunit_cols, chartlarge);
			
			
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
			chart.append("title : {text:'"+maintitle+"',subtext:'"+secondtitle+"'}\r\n");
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
			List<String> legendList = new ArrayList<String>();
			for(int j=0; j<xcordunit_cols.length; j++) {
				String tempXCol = xcordunit_cols[j];
				for (int i = 0; i < rowlist.size(); i++) {
					ReportRow row = rowlist.get(i);
					if(row.isTitle() || row.isHidden() || row.isSum()){
						continue;
					}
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
				seriesSb.append(" name:'"+ylabel+"'");
				seriesSb.append(",type:'pie'");
				seriesSb.append(",radius:"+radiusList.get(j)+"");
				seriesSb.append(",center:"+chartposition);
				seriesSb.append(",data:[");
				
				int curSum = 0;
				for (int i = 0; i < rowlist.size(); i++) {
					ReportRow row = rowlist.get(i);
					if(row.isTitle() || row.isHidden() || row.isSum()){
						continue;
					}
					
					curSum += Tool.isNull(cells[i][int_ycordunit_seriescol].getRealvalue()) ? 0 : (Integer.valueOf(cells[i][int_ycordunit_seriescol].getRealvalue()));
					//实现自动合并，若xx列下面仍有未合并的行，则在该行结束合并
					if(i == rowlist.size()-1
							|| !StringUtils.equals(getRowValue(row,tempXCol), getRowValue(rowlist.get(i+1),tempXCol))) {
						seriesSb.append("{value:'"+curSum+"'");
						seriesSb.append(",name:'"+StringEscapeUtils.escapeJavaScript(getRowValue(row,tempXCol))+"'},");
						
						curSum = 0;
					}
					if(cells[i][int_ycordunit_seriescol].isHidden()
							|| cells[i][int_ycordunit_seriescol].getMergecol()>=0
							|| cells[i][int_ycordunit_seriescol].getMergerow()>=0){
						continue;
					}
					List<String> cellurls = cells[i][int_ycordunit_seriescol].getCellurls();
					//取最后一个配置的url
					if(cellurls != null && cellurls.size()>0){
						urlMap.put(seriesIndex + "_" + dataIndex, cellurls.get(cellurls.size()-1));
					}
	
					dataIndex++;
				}
				seriesSb.deleteCharAt(seriesSb.length()-1);
				seriesSb.append("]");
				String labelPosition = "";
				if(j != xcordunit_cols.length-1)
					labelPosition = ",position:'inner'";
				seriesSb.append(",itemStyle:{ normal:{ label:{ show: true"+labelPosition+" }, labelLine :{show:true} } } ");
				seriesSb.append("},");
				chart.append(seriesSb.toString());
			}
			chart.append("]");
			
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
			chart.append("title : {text:'"+maintitle+"',subtext:'"+secondtitle+"'}\r\n");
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
				if(cells[i][Integer.parseInt(xcordunit_col)-1].isHidden()
						|| cells[i][Integer.parseInt(xcordunit_col)-1].getMergecol()>=0
						|| cells[i][Integer.parseInt(xcordunit_col)-1].getMergerow()>=0){
					continue;
				}
				
				chart.append("'"+StringEscapeUtils.escapeJavaScript(getRowValue(row,xcordunit_col))+"',");
			}
			chart.deleteCharAt(chart.length()-1);
			chart.append("]}\r\n");

			
			chart.append(",series:[{");
			chart.append(" name:'"+ylabel+"'");
			if("pie".equals(charttype)){
				chart.append(",type:'pie'");
			}else if("funnel".equals(charttype)){
				chart.append(",type:'funnel'");
			}else if("radar".equals(charttype)){
				chart.append(",type:'radar'");
			}
			chart.append(",radius:'"+chartlarge+"'");
			chart.append(",center:"+chartposition);
			chart.append(",data:[");
			for (int i = 0; i < rowlist.size(); i++) {
				ReportRow row = rowlist.get(i);
				if(row.isTitle() || row.isHidden() || row.isSum()){
					continue;
				}
				
				if(cells[i][int_ycordunit_seriescol].isHidden()
						|| cells[i][int_ycordunit_seriescol].getMergecol()>=0
						|| cells[i][int_ycordunit_seriescol].getMergerow()>=0){
					continue;
				}
				
				chart.append("{value:'"+StringEscapeUtils.escapeJavaScript(String.valueOf(cells[i][int_ycordunit_seriescol].getRealvalue()))+"'");
				chart.append(",name:'"+StringEscapeUtils.escapeJavaScript(getRowValue(row,xcordunit_col))+"'},");
				List<String> cellurls = cells[i][int_ycordunit_seriescol].getCellurls();
				
				//取最后一个配置的url
				if(cellurls != null && cellurls.size()>0){
					urlMap.put(seriesIndex + "_" + dataIndex, cellurls.get(cellurls.size()-1));
				}

				dataIndex++;
			}
			chart.deleteCharAt(chart.length()-1);
			chart.append("]");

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
