/*
 * Builds an HTML description block from parameters and stores it on the report at one of four
 * positions: above or below the table, or above or below the chart. Missing styling parameters get
 * defaults. The block is a div whose id names the position, with inline font, colour, alignment
 * and border rules, followed by any extra style text. The existing ReportDescription is reused, so
 * calls for different positions add up. A second call for the same position replaces the first.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.HashMap;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportDescription;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 
 * 报表添加描述信息
 * 	   
 */
public class ReportAddDescription {
	
	/**
	 * 添加描述信息
	 * @param reportTable 报表javabean
	 * @param paramMap 参数
	 */
	public static void addDescription(ReportTable reportTable,HashMap<String,String> paramMap){
		
		//获取table中的报表描述对象
		ReportDescription reportDescription = null;
		// Reusing the stored object keeps HTML set by earlier calls for other positions.
		if(reportTable.getReportDescription() != null){
			reportDescription = reportTable.getReportDescription();
		}else{
			reportDescription = new ReportDescription();
		}
		
		//初始化参数，如果为空，则给初始值
		String position = paramMap.get("position")==null?"tabletop":paramMap.get("position");//标识放在表格的表头（表格上方）、表尾（表格下方）、图表上方和图表下方(tabletop,tablebottom,charttop,chartbottom)
		String borderwidth = paramMap.get("borderwidth")==null?"0px":paramMap.get("borderwidth");//边框宽度
		String bordercolor = paramMap.get("bordercolor")==null?"#FFF":paramMap.get("bordercolor");//边框颜色
		String fontsize = paramMap.get("fontsize")==null?"10px":paramMap.get("fontsize");//字体大小
		String fontcolor = paramMap.get("fontcolor")==null?"#000":paramMap.get("fontcolor");//字体颜色
		String align = paramMap.get("align")==null?"left":paramMap.get("align");//对齐方式
		String description = paramMap.get("description");//具体说明
		String style = paramMap.get("style");//样式
		
		//添加描述信息内容
		StringBuffer descriptionHtml = new StringBuffer();
		descriptionHtml.append("<div class=\"report_description\"");
		// A position outside the four known names gets a div with no id.
		if(position.equals("tabletop")){
			descriptionHtml.append(" id=\"description_tabletop\" ");
		}else if(position.equals("tablebottom")){
			descriptionHtml.append(" id=\"description_tablebottom\" ");
		}else if(position.equals("charttop")){
			descriptionHtml.append(" id=\"description_charttop\" ");
		}else if(position.equals("chartbottom")){
			descriptionHtml.append(" id=\"description_chartbottom\" ");
		}
		descriptionHtml.append("\r\n style=\"");
		descriptionHtml.append("font-size:"+fontsize+";");
		descriptionHtml.append("color:"+fontcolor+";");
		descriptionHtml.append("text-align:"+align+";");
		descriptionHtml.append("border:"+"solid "+borderwidth +" "+bordercolor+";");
		// Extra style text is appended after the built-in rules, inside the same style attribute.
		if(!Tool.isNull(style)) descriptionHtml.append(style);
		descriptionHtml.append(" \">\r\n");
		// The description is inserted as raw HTML, and a missing one appends the text "null".
		descriptionHtml.append(description);
		descriptionHtml.append(" \r\n</div>");
		
		// The HTML is stored only for the four known positions. For any other position it is
		// dropped, yet the description object is still set on the table below.
		if(position.equals("tabletop")){
			reportDescription.setTableTopHtml(descriptionHtml.toString());
		}else if(position.equals("tablebottom")){
			reportDescription.setTableBottomHtml(descriptionHtml.toString());
		}else if(position.equals("charttop")){
			reportDescription.setChartTopHtml(descriptionHtml.toString());
		}else if(position.equals("chartbottom")){
			reportDescription.setChartBottomHtml(descriptionHtml.toString());
		}
		
		//添加到报表对象中
		reportTable.setReportDescription(reportDescription);
	}

	
}
