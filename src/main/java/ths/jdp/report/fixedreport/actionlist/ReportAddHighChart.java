/*
 * Builds Highcharts setup scripts from ranges of report cells and adds them to the table as
 * ReportHighChart entries. lineOrColumn and pieChart both read JSON axis specs from "xcordunit"
 * and "ycordunit". Each resolves row and column expressions through parseParam, where N is the
 * table size and numbers are 1-based, then writes a $('#highchart_divID').highcharts({...}) call.
 * Text is passed through jsString and values through jsNumber. The chart id is the number of
 * charts already on the table, so call order decides which div each chart targets. On any error an
 * entry with an empty script is still added.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.HashMap;

import net.sf.json.JSONObject;

import org.nfunk.jep.JEP;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportHighChart;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 根据报表单元格数据生成Highcharts图表配置
 *
 */
public class ReportAddHighChart {
	/**
	 * 产生折线图或者柱状图的XML
	 * @param reportTable
	 * @param paramMap
	 */
	public static void lineOrColumn(ReportTable reportTable,HashMap<String,String> paramMap){
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String divheight = paramMap.get("divheight");//图表div高度
		String chartheight = paramMap.get("chartheight");
		String chartwidth = paramMap.get("chartwidth");
		String divwidth = paramMap.get("divwidth");//图表div宽度
		String xcordunit = paramMap.get("xcordunit");//x轴
		String ycordunit = paramMap.get("ycordunit");//y轴
		// The type comes from ReportChartTypeConvert. When it returns an empty string, chart.type
		// is omitted and Highcharts uses its own default.
		String charttype = 	ReportChartTypeConvert.convertChartType(paramMap.get("charttype"));//图表类型
		
		//其他属性
		String otherproperties = paramMap.get("otherproperties");
		
		//图表id
		String chartid = String.valueOf(reportTable.getReportHighCharts().size());
		if(Tool.isNull(otherproperties)) otherproperties = "";
		
		//整个表格的单元格+javabean
		ReportCell[][] cells = reportTable.getReportCells();
		
		//xcordunit
		JSONObject xjsonObj = null;
		
		//ycordunit
		JSONObject yjsonObj = null;
		
		//高计图的配置
		StringBuffer chart = new StringBuffer();
		// Any failure below, such as bad JSON, a bad expression or an index outside the table, is
		// only printed, and an empty config is then stored for this chart.
		try {
		
		//解析x轴
		//name :'X轴名称', col :'列号', fromrow :'开始行号',  torow :'结束行号',  color :'填充颜色'
		xjsonObj = JSONObject.fromObject(xcordunit);
		String xcordunit_name = String.valueOf(xjsonObj.get("name"));
		String xcordunit_col = String.valueOf(xjsonObj.get("col"));
		// parseParam returns a 1-based number, so 1 is subtracted. For example, col "N" on a
		// 6-column table gives 6, then index 5.
		int int_xcordunit_col = parseParam(reportTable,xcordunit_col,"col")-1;
		String xcordunit_fromrow = String.valueOf(xjsonObj.get("fromrow"));
		int int_xcordunit_fromrow = parseParam(reportTable,xcordunit_fromrow,"row")-1;
		String xcordunit_torow = String.valueOf(xjsonObj.get("torow"));
		// torow is inclusive. For example, "N" on a 10-row table gives 10, then index 9, the last
		// row.
		int int_xcordunit_torow = parseParam(reportTable,xcordunit_torow,"row")-1;
		String color = String.valueOf(xjsonObj.get("color"));
		
		//解析y轴
		//name :'Y轴名称', seriesnamerow :'图标注行号', seriesfromcol :'开始列号', seriestocol :'结束列号'
		yjsonObj = JSONObject.fromObject(ycordunit);
		String ycordunit_name = String.valueOf(yjsonObj.get("name"));
		String ycordunit_seriesnamerow = String.valueOf(yjsonObj.get("seriesnamerow"));
		int int_ycordunit_seriesnamerow = parseParam(reportTable,ycordunit_seriesnamerow,"row")-1;
		String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));
		int int_ycordunit_seriesfromcol = parseParam(reportTable,ycordunit_seriesfromcol,"col")-1;
		String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));
		int int_ycordunit_seriestocol = parseParam(reportTable,ycordunit_seriestocol,"col")-1;
		
		//根据上面的参数拼装chart
			chart.append("$('#highchart_div"+chartid+"').highcharts({\r\n");
			  chart.append("credits:{enabled:false}\r\n");
			  if(!"".equals(charttype)){
				  chart.append(",chart:{type:'"+charttype+"'}\r\n");
			  }
			  chart.append(",title:{text:'"+jsString(maintitle)+"'}\r\n");
			  chart.append(",subtitle:{text:'"+jsString(secondtitle)+"'}\r\n");
			  chart.append(",xAxis:{title:{text:'"+jsString(xcordunit_name)+"'},categories:['");
			  // Categories are the display texts of column col across rows fromrow to torow. The
			  // torow entry closes the array.
			  for(int i=int_xcordunit_fromrow;i<=int_xcordunit_torow;i++){
				  if(i!=int_xcordunit_torow){
					  chart.append(jsString(cells[i][int_xcordunit_col].getShowvalue())+"','");
				  }else{
					  chart.append(jsString(cells[i][int_xcordunit_col].getShowvalue())+"']}\r\n");
				  }
			  }
			  // The y axis always starts at 0.
			  chart.append(",yAxis:{min:0,title:{text:'"+jsString(ycordunit_name)+"'}}\r\n");
			  chart.append(",series:[");
			  // Each column from seriesfromcol to seriestocol, inclusive, becomes one series. Its
			  // name is taken from the row seriesnamerow.
			  for(int j=int_ycordunit_seriesfromcol;j<=int_ycordunit_seriestocol;j++){
				  chart.append("{name:'"+jsString(cells[int_ycordunit_seriesnamerow][j].getShowvalue())+"',data:[");
				  for(int i=int_xcordunit_fromrow;i<=int_xcordunit_torow;i++){
					  if(i!=int_xcordunit_torow){
						  // Values are the series column's display texts over the same rows as the
						  // categories. Non-numeric cells become null.
						  chart.append(jsNumber(cells[i][j].getShowvalue())+",");
					  }else{
						  chart.append(jsNumber(cells[i][j].getShowvalue())+"]");
					  }
				  }
				  // When a colour is given, the same colour is applied to every series.
				  if(!Tool.isNull(color)) chart.append(",color:'"+color+"'");
				  if(j!=int_ycordunit_seriestocol){
					  chart.append("},");
				  }else{
					  chart.append("}]\r\n");
				  }
			  }
			  chart.append("})\r\n");
			  
			  // The full script is printed to standard output each time.
			  System.out.println(chart.toString());
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// The buffer is emptied so the stored script is blank rather than cut off partway.
			chart.setLength(0);
		}
		
		// The entry is added even after a failure, so chart ids keep counting up.
		ReportHighChart reportHighChart = new ReportHighChart();
		reportHighChart.setChartId(chartid);
		reportHighChart.setChartType(charttype);
		if(!Tool.isNull(divwidth)){
			reportHighChart.setWidth(divwidth);
		}
		if(!Tool.isNull(divheight)){
			// Height gets "px" appended, while width is stored exactly as given.
			reportHighChart.setHeight(divheight+"px");
		}
		reportHighChart.setChartXml(chart.toString());
		reportTable.getReportHighCharts().add(reportHighChart);
	}
	
	/**
	 * 到单元格去取值。
	 * 用公式计算，N表示行数，或者列数
	 * @param reportTable
	 * @param param
	 * @param rowOrcol
	 * @return
	 */
	private static int parseParam(ReportTable reportTable,String param,String rowOrcol){
		
		int returnint = 0;
		
		ReportCell[][] cells = reportTable.getReportCells();
		int rows = cells.length;
		// Reading cells[0] needs a table with at least one row.
		int cols = cells[0].length;
		
		if("row".equalsIgnoreCase(rowOrcol)){
			// Every "N" in the expression is replaced. For example, "N-2" on a 12-row table
			// becomes "12-2", which evaluates to 10.
			param = param.replace("N", String.valueOf(rows));
		}else if("col".equalsIgnoreCase(rowOrcol)){
			param = param.replace("N", String.valueOf(cols));
		}
		
		JEP parser = new JEP();
		parser.parseExpression(param);
		// The cast drops the fraction. For example, "N/2" with 7 rows gives 3.5, which becomes 3.
		returnint = (int) parser.getValue();
		
		return returnint;
	
	}
	
	/**
	 * 将单元格文本转义为JavaScript单引号字符串内容
	 * @param value
	 * @return
	 */
	private static String jsString(String value){
		// A null value becomes the text "null".
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch(c){
				// Backslashes are doubled first within each character, so escapes added here are
				// not escaped again.
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\r': sb.append("\\r"); break;
				case '\n': sb.append("\\n"); break;
				// Angle brackets are written as hex escapes, so cell text containing "</script>"
				// does not end a surrounding script element.
				case '<': sb.append("\\x3C"); break;
				case '>': sb.append("\\x3E"); break;
				// These two separators are line terminators inside string literals in older
				// JavaScript, so they are written as escapes.
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 单元格数值输出，非数值时输出null
	 * @param value
	 * @return
	 */
	private static String jsNumber(String value){
		// Accepted text is emitted verbatim as a number literal. Anything else becomes null, which
		// leaves a gap in the series.
		if(value != null && Tool.isDouble(value)){
			return value;
		}
		return "null";
	}
	
	/**
	 * 生成饼图
	 * @param reportTable
	 * @param paramMap
	 */
	public static void pieChart(ReportTable reportTable,HashMap<String,String> paramMap){
		
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String chartwidth = paramMap.get("chartwidth");
		String divwidth = paramMap.get("divwidth");//图表div宽度
		String divheight = paramMap.get("divheight");//图表div高度
		String chartheight = paramMap.get("chartheight");
		String xcordunit = paramMap.get("xcordunit");//x轴
		String ycordunit = paramMap.get("ycordunit");//y轴
		// Unlike lineOrColumn, the type is not converted here. It is matched directly against
		// "Pie2DChart".
		String charttype = paramMap.get("charttype");//图表类型
		
		//其他属性
		String otherproperties = paramMap.get("otherproperties");
		
		//图表id=当前报表的map中，HighChart的对象集合大小
		String chartid = String.valueOf(reportTable.getReportHighCharts().size());
		if(Tool.isNull(otherproperties)) otherproperties = "";
		
		//整个表格的单元格+javabean
		ReportCell[][] cells = reportTable.getReportCells();
		
		//xcordunit
		JSONObject xjsonObj = null;
		
		//ycordunit
		JSONObject yjsonObj = null;
		
		//高计图的配置
		StringBuffer chart = new StringBuffer();
		try {
		
		//解析x轴
		//name :'饼图名称', col :'数据名称所在列号', fromrow :'开始行号',  torow :'结束行号', color: '颜色', select：'选中的行'
		xjsonObj = JSONObject.fromObject(xcordunit);
		String xcordunit_name = String.valueOf(xjsonObj.get("name"));
		String xcordunit_col = String.valueOf(xjsonObj.get("col"));
		int int_xcordunit_col = parseParam(reportTable,xcordunit_col,"col")-1;
		String xcordunit_fromrow = String.valueOf(xjsonObj.get("fromrow"));
		int int_xcordunit_fromrow = parseParam(reportTable,xcordunit_fromrow,"row")-1;
		String xcordunit_torow = String.valueOf(xjsonObj.get("torow"));
		int int_xcordunit_torow = parseParam(reportTable,xcordunit_torow,"row")-1;
		String color = String.valueOf(xjsonObj.get("color"));
		// select is compared with the 0-based row index, so "3" marks the fourth table row.
		String select = String.valueOf(xjsonObj.get("select"));
		
		//解析y轴
		//name :'Y轴名称', seriesnamerow :'系列标题所在行号', seriesfromcol :'系列其实列号', seriestocol :'结束列号'
		yjsonObj = JSONObject.fromObject(ycordunit);
		String ycordunit_name = String.valueOf(yjsonObj.get("name"));
		String ycordunit_seriesnamerow = String.valueOf(yjsonObj.get("seriesnamerow"));
		int int_ycordunit_seriesnamerow = parseParam(reportTable,ycordunit_seriesnamerow,"row")-1;
		String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));
		int int_ycordunit_seriesfromcol = parseParam(reportTable,ycordunit_seriesfromcol,"col")-1;
		String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));
		int int_ycordunit_seriestocol = parseParam(reportTable,ycordunit_seriestocol,"col")-1;
		
		//根据上面的参数拼装chart
		if("Pie2DChart".equals(charttype)){
			chart.append("$('#highchart_div"+chartid+"').highcharts({\r\n");
			  chart.append("credits:{enabled:false}\r\n");
			  chart.append(",chart: {plotBackgroundColor: null,plotBorderWidth: null,plotShadow: false}\r\n");
			  chart.append(",title:{text:'"+jsString(maintitle)+"'}\r\n");
			  chart.append(",tooltip:{pointFormat: '{series.name}: <b>{point.percentage:.1f}%</b>'}\r\n");
			  chart.append(",plotOptions:{pie:{allowPointSelect: true,cursor: 'pointer',dataLabels: {enabled: true,color: '#000000',connectorColor: '#000000',format: '<b>{point.name}</b>: {point.percentage:.1f} %'}}}\r\n");
			  chart.append(",subtitle:{text:'"+jsString(secondtitle)+"'}\r\n");
			  chart.append(",series:[{type: 'pie',name:'"+jsString(ycordunit_name)+"',data:[");
			  for(int i=int_xcordunit_fromrow;i<=int_xcordunit_torow;i++){
				  if(String.valueOf(i).equals(select)){//如果是选中行，则突出
					  chart.append("{name:'"+jsString(cells[i][int_xcordunit_col].getShowvalue())+"',");
					  // Each slice takes its value from column seriesfromcol alone, in the same
					  // row as its name.
					  chart.append("y:"+jsNumber(cells[i][int_ycordunit_seriesfromcol].getShowvalue())+",");
					  chart.append("sliced:true,selected:true}");
				  }else{
					  // Slices that are not selected are written as [name, value] pairs. The
					  // selected one is an object that is pulled out and marked selected.
					  chart.append("['"+jsString(cells[i][int_xcordunit_col].getShowvalue())+"',");
					  chart.append(jsNumber(cells[i][int_ycordunit_seriesfromcol].getShowvalue())+"]");
				  }
				  //最后一行不加逗号
				  if(i!=int_xcordunit_torow){
					  chart.append(",\r\n");
				  }  

												
			 }
			  
			  // Only a single pie series is produced.
			  chart.append("]}]\r\n");
			
			  chart.append("})\r\n");
		}
			  System.out.println(chart.toString());
		} catch (Exception e) {
			System.out.println(e.getMessage());
			chart.setLength(0);
		}
		
		ReportHighChart reportHighChart = new ReportHighChart();
		reportHighChart.setChartId(chartid);
		reportHighChart.setChartType(charttype);
		if(!Tool.isNull(divwidth)){
			reportHighChart.setWidth(divwidth);
		}
		if(!Tool.isNull(divheight)){
			reportHighChart.setHeight(divheight+"px");
		}
		reportHighChart.setChartXml(chart.toString());
		reportTable.getReportHighCharts().add(reportHighChart);
		
	}

}
