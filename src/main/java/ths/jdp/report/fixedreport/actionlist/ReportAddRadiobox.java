package ths.jdp.report.fixedreport.actionlist;

import java.util.HashMap;
import java.util.List;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 
 * 在报表中添加一个radio类型
 *
 */
public class ReportAddRadiobox {

	/**
	 * 在表格中对某列加上radiobox类型
	 * @param reportTable 报表javabean
	 * @param paramMap 参数
	 * @throws Exception 
	 */
	public static void saveRadioboxCol(ReportTable reportTable, HashMap<String, String> paramMap) throws Exception{
		String colStr = paramMap.get("col");
		
		// col must be an integer of at least 1. "0", "-2" or "abc" leave the table unchanged
		// without error.
		if(Tool.isInt(colStr)&&(Integer.parseInt(colStr)-1)>=0){//列号须为正整数
			int col = Integer.parseInt(colStr)-1;
			
			List<ReportRow> listRow = reportTable.getReportRows();
			for(int i=0;i<listRow.size();i++){
				ReportRow row = listRow.get(i);
				// Hidden and sum rows keep their content.
				if(row.isHidden()){//假如该行是隐藏行,那么不输出该行
					continue;
				}
				if(row.isSum()){//如果是合计行
					continue;
				}
	
				ReportCell reportCell = row.getReportCells().get(col);
				
				
				
				String showvalue = reportCell.getShowvalue();
				if(row.isTitle()){//如果是标头行
					
					showvalue = "选择";
					
				}
				else{
					// All radios in the column share the name paramMap.<colname>, so only one can
					// be picked. The former show value becomes the escaped value and no longer
					// appears as text.
					showvalue = "<input name='paramMap."+reportCell.getColname()+"' type='radio' value='"+htmlAttr(showvalue)+"'/>";
				}
				reportCell.setShowvalue(showvalue);
				
			}
				 
		}

	}    
	
	/**
	 * 转义HTML属性值
	 * @param value
	 * @return
	 */
	private static String htmlAttr(String value){
		// null becomes "null". Each character is replaced on its own, so an existing "&amp;" turns
		// into "&amp;amp;". Escaping both quote kinds keeps the single-quoted value attribute
		// intact.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	


}
