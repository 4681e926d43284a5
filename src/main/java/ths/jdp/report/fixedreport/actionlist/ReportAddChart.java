/*
 * Builds chart XML from the cells of a filled report table and appends a ReportChart for it to the
 * table's chart list. Each public method reads its settings from a parameter map. Most row and
 * column positions go through parseParam, where N stands for the current row or column count, and
 * callers then subtract 1 to get a 0-based index. Cell text is escaped with escapeXml before it is
 * placed in single-quoted attributes. lineOrColumn writes one category per row and one dataset per
 * column, pieChart gets its label/value pairs from getPieDataFromJson, and setColumn2DChart writes
 * one set per row.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.nfunk.jep.JEP;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportChart;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * @Desc:添加图表函数
 */
public class ReportAddChart {

	/**
	 * @Description: 添加折线图，柱状图
	 * @param reportTable
	 */
	public static void lineOrColumn(ReportTable reportTable,
			HashMap<String, String> paramMap) {
		// Any exception below is only printed and no chart is added.
		String maintitle = paramMap.get("maintitle");
		String secondtitle = paramMap.get("secondtitle");
		String width = paramMap.get("width");
		String height = paramMap.get("height");
		String xcordunit = paramMap.get("xcordunit");
		String ycordunit = paramMap.get("ycordunit");
		String charttype = paramMap.get("charttype");
		String otherproperties = paramMap.get("otherproperties");
		if (Tool.isNull(otherproperties)) {
			otherproperties = "";
		}

		ReportCell[][] cells = reportTable.getReportCells();
		JSONObject xjsonObj = null;
		JSONObject yjsonObj = null;
		StringBuffer chart = new StringBuffer();
		StringBuffer categories = new StringBuffer();
		StringBuffer dataset = new StringBuffer();
		try {

			// xcordunit must be a JSON object with name, col, fromrow and torow. Each position is
			// a 1-based expression such as "2" or "N".
			xjsonObj = JSONObject.fromObject(xcordunit);
			// 折线图X轴坐标配置
			String xcordunit_name = String.valueOf(xjsonObj.get("name"));
			String xcordunit_col = String.valueOf(xjsonObj.get("col"));
			int int_xcordunit_col = parseParam(reportTable, xcordunit_col, "col") - 1;
			String xcordunit_fromrow = String.valueOf(xjsonObj.get("fromrow"));
			int int_xcordunit_fromrow = parseParam(reportTable, xcordunit_fromrow, "row") - 1;
			String xcordunit_torow = String.valueOf(xjsonObj.get("torow"));
			int int_xcordunit_torow = parseParam(reportTable, xcordunit_torow, "row") - 1;

			// ycordunit gives the series-name row and the first and last series columns, as
			// 1-based expressions like those for the X axis.
			yjsonObj = JSONObject.fromObject(ycordunit);
			// 折线图Y轴坐标配置
			String ycordunit_name = String.valueOf(yjsonObj.get("name"));
			String ycordunit_seriesnamerow = String.valueOf(yjsonObj.get("seriesnamerow"));
			int int_ycordunit_seriesnamerow = parseParam(reportTable, ycordunit_seriesnamerow, "row") - 1;
			String ycordunit_seriesfromcol = String.valueOf(yjsonObj.get("seriesfromcol"));
			int int_ycordunit_seriesfromcol = parseParam(reportTable, ycordunit_seriesfromcol, "col") - 1;
			String ycordunit_seriestocol = String.valueOf(yjsonObj.get("seriestocol"));
			int int_ycordunit_seriestocol = parseParam(reportTable, ycordunit_seriestocol, "col") - 1;

			// maintitle is used as the subcaption. otherproperties is inserted verbatim, so it
			// must already be attribute text.
			chart.append("<chart xAxisName='" + escapeXml(xcordunit_name) + "' yAxisName='" + escapeXml(ycordunit_name) + "'  subcaption='"
					+ escapeXml(maintitle) + "' " + otherproperties + " ");
			chart.append(
					"showFCMenuItem='0'  chartRightMargin='30'  chartTopMargin='7' useRoundEdges='1' palette='3' baseFontSize='12'  animation='1' yAxisMinValue='' ");
			chart.append(
					"showLegend='1' formatNumberScale='0' showBorder='1' anchorRadius='3'  lineThickness='3' customFormatNumberType='2'>");

			// 组装categories
			categories.append("<categories >");
			// Both bounds are inclusive. With fromrow "2" and torow "N" over 10 rows, the labels
			// come from 0-based rows 1 to 9 of the X column.
			for (int i = int_xcordunit_fromrow; i <= int_xcordunit_torow; i++) {
				categories.append("<category label='" + escapeXml(cells[i][int_xcordunit_col].getShowvalue()) + "'/>");
			}
			categories.append("</categories>");

			// 组装dataset
			for (int j = int_ycordunit_seriesfromcol; j <= int_ycordunit_seriestocol; j++) {
				dataset.append("<dataset seriesName='" + escapeXml(cells[int_ycordunit_seriesnamerow][j].getShowvalue())
						+ "' anchorBgColor=''>");
				for (int i = int_xcordunit_fromrow; i <= int_xcordunit_torow; i++) {
					dataset.append("<set value='" + escapeXml(cells[i][j].getShowvalue()) + "'/>");
				}
				dataset.append("</dataset>");
			}
			chart.append(categories).append(dataset);
			chart.append("</chart>");
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return;
		}

		ReportChart reportChart = new ReportChart();
		// The id is the chart count before adding, so the first chart gets "0". Width and height
		// are set only when given.
		reportChart.setChartId(String.valueOf(reportTable.getReportCharts().size()));
		reportChart.setChartType(charttype);
		if (!Tool.isNull(width)) {
			reportChart.setWidth(width);
		}
		if (!Tool.isNull(height)) {
			reportChart.setHeight(height);
		}
		reportChart.setChartXml(chart.toString());
		reportTable.getReportCharts().add(reportChart);

	}
	
	/**
	 * 统计表达式处理 处理数据行 返回处理之后的行索引
	 * @param reportTable
	 * @param param
	 * @param rowOrcol
	 * @return
	 */
	private static int parseParam(ReportTable reportTable, String param,String rowOrcol){
		// Replaces every 'N' with the row or column count and evaluates the result with JEP,
		// truncating to int. With 20 rows, "N-1" gives 19, which callers turn into index 18. With
		// no rows the column count is 0.
		int returnint = 0;
		ReportCell[][] cells = reportTable.getReportCells();
		int rows = cells.length;
		int cols = rows > 0 ? cells[0].length : 0;
		// If rowOrcol is neither "row" nor "col", N is left in the expression as it is.
		if("row".equalsIgnoreCase(rowOrcol)){
			param = param.replace("N", String.valueOf(rows));
		}else if("col".equalsIgnoreCase(rowOrcol)){
			param = param.replace("N", String.valueOf(cols));
		}
		
		// The value is evaluated as a double and then cast, so "N/2" with 7 rows gives 3.5 and
		// then 3.
		JEP parser = new JEP();
		parser.parseExpression(param);
		returnint = (int) parser.getValue();
		
		return returnint;
	}

	/**
	 * 转义XML属性值中的特殊字符
	 * @param value
	 * @return
	 */
	private static String escapeXml(String value) {
		// String.valueOf turns null into the text "null", so a missing title or cell value appears
		// as "null" in the chart.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\'': sb.append("&apos;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * @Description: 添加2D饼图
	 * @param reportTable
	 */
	public static void pieChart(ReportTable reportTable,
			HashMap<String, String> paramMap) {
		String maintitle = paramMap.get("maintitle");
		String width = paramMap.get("width");
		String height = paramMap.get("height");
		String charttype = paramMap.get("charttype");
		String piedata = paramMap.get("piedata");
		String titlenum = paramMap.get("titlenum");		
		// titlenum is the number of heading rows and defaults to 1. A non-integer throws before
		// the try block, so the exception reaches the caller.
		if (Tool.isNull(titlenum)) {
			titlenum ="1";
		}
		int int_titlenum = Integer.parseInt(titlenum);
		
        String otherproperties = paramMap.get("otherproperties");
        if (Tool.isNull(otherproperties)) {
            otherproperties = "";
        }
		
		ReportCell[][] cells = reportTable.getReportCells();
		JSONObject piejsonObj = null;
		// dataSize is the row count minus the heading rows: 5 rows and titlenum 1 give 4.
		int dataSize = getReportDatas(cells,int_titlenum);
		DecimalFormat format = new DecimalFormat("0.00");
		StringBuffer chart = new StringBuffer();
		StringBuffer dataset = new StringBuffer();
		try {
			piejsonObj = JSONObject.fromObject(piedata);	
			ArrayList<Map<String,String>> pielist = getPieDataFromJson(piejsonObj,reportTable);
		
			chart.append("<chart caption='" + escapeXml(maintitle) + "' palette='3' "
					+ "showFCMenuItem='0' showValues='1' "+ otherproperties + ">");
			// 无数据时显示占位项
			boolean flag = false;
			// Only a count of exactly zero gets the placeholder. A negative count, which happens
			// when titlenum exceeds the row count, goes to the else branch, and an empty pielist
			// there gives a chart with no sets.
			if(dataSize == 0){
				dataset.append("<set label='无数据' value='1' />");
			}else{
				for(int i=0; i < pielist.size(); i++){
					Map<String,String> map = pielist.get(i);
					// The flag is set when any value is non-zero at two decimals; then every
					// entry is written as is, otherwise each becomes a "无数据" placeholder with
					// value 1. Values such as 0.004 count as zero. A non-numeric value
					// throws and no chart is added.
					if(!(format.format(Double.valueOf(map.get("value"))).equals("0.00"))){
						flag= true;
					}
				}
				for(int i=0; i < pielist.size(); i++){
					Map<String,String> map = pielist.get(i);
					if(flag){
						dataset.append("<set label='" + escapeXml(map.get("label")) + "' value='" + escapeXml(map.get("value")) + "' />");
					}
					else{
						dataset.append("<set label='无数据' value='1' />");
					}
				}
			}
			
			chart.append(dataset);
			chart.append("</chart>");			
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		ReportChart reportChart = new ReportChart();
		reportChart.setChartId(String.valueOf(reportTable
				.getReportCharts().size()));
		reportChart.setChartType(charttype);
		if (!Tool.isNull(width)) {
			reportChart.setWidth(width);
		}
		if (!Tool.isNull(height)) {
			reportChart.setHeight(height);
		}
		reportChart.setChartXml(chart.toString());
		reportTable.getReportCharts().add(reportChart);
	}
	
	/**
	 * 根据不同生成格式获取数据
	 * @param piejsonObj
	 * @param reportTable
	 */
	private static ArrayList<Map<String,String>> getPieDataFromJson(JSONObject piejsonObj,
			ReportTable reportTable) {
		ArrayList<Map<String,String>> pielist = new ArrayList<Map<String,String>>();
		// A datatype of "col" in any case reads a vertical run of rows. Any other value reads one
		// row across several columns.
		String pietype = piejsonObj.getString("datatype");
		ReportCell[][] cells = reportTable.getReportCells();
		int rows = cells.length;
		// An empty table returns an empty list before any position is parsed.
		if(rows == 0){
			return pielist;
		}
		int cols = cells[0].length;
		if("col".equalsIgnoreCase(pietype)){
			String piedata_col = String.valueOf(piejsonObj.get("datacol"));
			int int_piedata_col = parseParam(reportTable, piedata_col, "col") - 1;
			String pietitle_col = String.valueOf(piejsonObj.get("titlecol"));
			int int_pietitle_col = parseParam(reportTable, pietitle_col, "col") -1;
			String piedata_fromrow = String.valueOf(piejsonObj.get("fromrow"));
			int int_piedata_fromrow = parseParam(reportTable, piedata_fromrow, "row") -1;
			// fromrow and torow are capped at the row count, and the loop stops before the 0-based
			// torow. fromrow "2" and torow "5" read 0-based rows 1 to 3, and torow "N" over 10
			// rows reads up to 0-based row 8.
			int_piedata_fromrow = int_piedata_fromrow > rows ? rows : int_piedata_fromrow;
			String piedata_torow = String.valueOf(piejsonObj.get("torow"));
			int int_piedata_torow = parseParam(reportTable, piedata_torow, "row") -1;
			int_piedata_torow = int_piedata_torow > rows ? rows :int_piedata_torow;
			for(int i=int_piedata_fromrow; i < int_piedata_torow ; i++){
				Map<String,String> map = new HashMap<String,String>();
				map.put("label", cells[i][int_pietitle_col].getShowvalue());				
				map.put("value", cells[i][int_piedata_col].getShowvalue());
				pielist.add(map);
			}
		}else{// row 标题可能是从扩展列中获取
			// datarow is the only expression here. datacols and titlerowcol are parsed as plain
			// integers, so N is not accepted in them.
			String piedata_row = String.valueOf(piejsonObj.get("datarow"));
			int int_piedata_row = parseParam(reportTable, piedata_row, "row") -1; 
			// istitle is true only for the text "true" in any case. Labels then come literally
			// from titlecols, matched by position with datacols.
			boolean istitle = Boolean.valueOf(String.valueOf(piejsonObj.get("istitle")));
			String piedata_cols = String.valueOf(piejsonObj.get("datacols"));
			String[] piedatas = piedata_cols.split(",");
			int piedatas_length = piedatas.length;
			
			String[] pietitles = new String[piedatas_length];
			if(istitle){
				String pie_titlecols = String.valueOf(piejsonObj.get("titlecols"));
				// If titlecols has fewer entries than datacols, reading pietitles[j] below throws,
				// and pieChart adds no chart.
				pietitles = pie_titlecols.split(",");
			}else{//取标题列的指定行
				String pietitle_rowcol = String.valueOf(piejsonObj.get("titlerowcol"));
				// titlerowcol is a 1-based row, capped at the last row. With datacols "2,3" and
				// titlerowcol "1", the labels come from cells [0][1] and [0][2].
				int int_pietitle_rowcol = Integer.valueOf(pietitle_rowcol) -1 ;
				int_pietitle_rowcol = int_pietitle_rowcol > rows - 1 ? rows - 1 : int_pietitle_rowcol; 
				for(int i= 0; i < piedatas_length; i++){
					 int int_piedata_col = Integer.valueOf(piedatas[i]) -1; 
					 pietitles[i] = cells[int_pietitle_rowcol][int_piedata_col].getShowvalue();
				}
			}
			
			for(int j= 0; j < piedatas_length;j++){
				Map<String,String> map = new HashMap<String,String>();
				
				map.put("label", pietitles[j]);
				
				// Values are read from the data row at each listed column, in list order.
				int int_piedata_col = Integer.valueOf(piedatas[j]) -1; 
				map.put("value", cells[int_piedata_row][int_piedata_col].getShowvalue());
				pielist.add(map);
			}
		}		
		return pielist;
	}
	
	/**
	 * 计算报表数据内容
	 * @param cells
	 * @param int_titlenum
	 * @return
	 */
	private static int getReportDatas(ReportCell[][] cells,int int_titlenum){
		// Returns 0 for an empty table and goes negative when int_titlenum exceeds the row count.
		int datasize = 0;
		int datacell = cells.length;
		if(datacell > 0){
			datasize = datacell - int_titlenum;
		}
		return datasize;
	}

	/**
	 * Builds a 2D column chart with labels from labelcol and values from valuecol. Unlike the
	 * other builders it has no try block, so a bad expression or an index outside the table
	 * reaches the caller and no chart is added.
	 */
	public static void setColumn2DChart(ReportTable reportTable,
			HashMap<String, String> paramMap) {
		String maintitle = paramMap.get("maintitle");
		String y_name = paramMap.get("y_name");
		String x_name = paramMap.get("x_name");
		String width = paramMap.get("width");
		String height = paramMap.get("height");
		String charttype = paramMap.get("charttype");

		// A missing entry becomes the text "null", and that text is handed to the expression
		// parser.
		String fromrow = String.valueOf(paramMap.get("fromrow"));
		String labelcol = String.valueOf(paramMap.get("labelcol"));
		String valuecol = String.valueOf(paramMap.get("valuecol"));
		int int_labelcol = parseParam(reportTable, labelcol, "col") - 1;
		int int_valuecol = parseParam(reportTable, valuecol, "col") - 1;
		int int_fromrow = parseParam(reportTable, fromrow, "row") - 1;
		String torow = String.valueOf(paramMap.get("torow"));
		int int_torow = parseParam(reportTable, torow, "row") - 1;
		ReportCell[][] cells = reportTable.getReportCells();
		StringBuffer chart = new StringBuffer();
		StringBuffer dataset = new StringBuffer();
		chart.append("<chart palette='2' caption='" + escapeXml(maintitle) + "' xAxisName='" + escapeXml(x_name) + "' yAxisName='" + escapeXml(y_name)
				+ "' showValues='0' decimals='2' formatNumberScale='0' useRoundEdges='1'>");
		// A table with no rows or only one row gets a single zero-valued placeholder.
		if(cells.length > 1) {
			// The loop runs from the 0-based fromrow to the 0-based torow inclusive. With fromrow "2" and torow
			// "5", it reads 0-based rows 1 to 4.
			for (int i = 0; i <= int_torow - int_fromrow; i++) {
				dataset.append("<set value='" + escapeXml(cells[int_fromrow + i][int_valuecol].getShowvalue()) + "' label='"
						+ escapeXml(cells[int_fromrow + i][int_labelcol].getShowvalue()) + "'/>");
			}
		} else {
			dataset.append("<set value='0' label='无数据'/>");
		}
		
		chart.append(dataset);
		chart.append("</chart>");
		ReportChart reportChart = new ReportChart();
		reportChart.setChartId(String.valueOf(reportTable.getReportCharts().size()));
		reportChart.setChartType(charttype);
		if (!Tool.isNull(width)) {
			reportChart.setWidth(width);
		}
		if (!Tool.isNull(height)) {
			reportChart.setHeight(height);
		}
		reportChart.setChartXml(chart.toString());
		reportTable.getReportCharts().add(reportChart);
	}
}
