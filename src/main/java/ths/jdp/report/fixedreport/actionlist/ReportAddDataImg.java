/*
 * Turns raw numbers in chosen report columns into HTML progress bars. setDataImg reads a
 * comma-separated list of 1-based column numbers and optional min/max from the parameters. For
 * each data row it replaces each chosen cell's display value with the markup from getImgStr,
 * always scaled against 100 in "%" mode. getImgStr scales the number with div and mul, caps it at
 * full length, and returns a themed image bar, a red "---" table for negative lengths, or the text
 * unchanged when it is not numeric.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.common.util.ReportTool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 
 * 对报表数据扩展,数据转化成进度条形图，暂时只处理比例的数据
 *
 */
public class ReportAddDataImg {
	
	/**
	 * @param reportTable 报表javabean
	 * @param paramMap 参数
	 */
	public static void setDataImg(ReportTable reportTable, HashMap<String, String> paramMap){
		// The "col" parameter must be present, or split throws. Each entry must be a plain
		// integer, or parseInt throws. For example, "2,5" becomes indices 1 and 4.
		String cols = paramMap.get("col");
		String[] strCols = cols.split(",");
		int[] intCols = new int[strCols.length];
		for(int i=0;i<strCols.length;i++){
			intCols[i] = Integer.parseInt(strCols[i])-1;
		}
		// Both stay -1 when the parameter is missing or blank according to Tool.isNull. Otherwise
		// they are parsed as doubles, and a bad number throws.
		double min = -1;//显示条形图的最小值
		double max = -1;//显示条形图的最大值
		if(!Tool.isNull(paramMap.get("min"))){
			min = Double.parseDouble(paramMap.get("min"));
		}
		if(!Tool.isNull(paramMap.get("max"))){
			max = Double.parseDouble(paramMap.get("max"));
		}
		
		// "%" makes getImgStr read the value as a share of 100 rather than use it directly.
		String sign = "%";//代表参数 最大值、最小值、默认值是百分比
		
		List<ReportRow> listRow = reportTable.getReportRows();
		
		//循环
		for(int i=1;i<reportTable.getReportRows().size();i++)
		{	
			// The loop starts at index 1, so the first row is never converted, whatever it holds.
			ReportRow row = listRow.get(i);		
			if(!ReportTool.isDataRow(row)) continue;//非数据行跳过
			
			for(int j=0;j<intCols.length;j++){
				// A column number beyond the row's cell list throws IndexOutOfBoundsException.
				ReportCell reportCell = row.getReportCells().get(intCols[j]);
				// The bar is built from the raw value, not the current display text. The display
				// text is then overwritten with HTML.
				reportCell.setShowvalue(getImgStr(100, reportCell.getRealvalue(),sign,min,max));
				reportCell.setShowtitle(true);
			}
			
			
		}
		
	}
	

	
	
	
	/**
	 * 根据数据，返回自定义样式的进度条图形。
	 * 对参数进行容错。
	 * @param paramValueMax 参数可接受的最大值，默认100,如果方法使用时，想自定义，则此处填入其他值
	 * @param value			参数的实际值
	 * @param sign			参数标志
	 * 						1、当传入 %时，表示 paramValueMax是个百分比，需要把value转换成对应百分比的长度
	 * 						2、当传入 其他时，表示 value和paramValueMax直接等效进行计算
	 * @param compMin		极小值，值与paramValueMax有相同的意义
	 * @param compMax		极大值，值与paramValueMax有相同的意义
	 * @return 页面显示的数值，进度条样式或文字
	 */
	public static String getImgStr(double paramValueMax,String value,String sign,double compMin,double compMax) {

		// Starts as the input text, so a value that cannot be drawn is shown unchanged.
		String imgStr = value;
		
		int pipelLength = 100;//每条进度条本身的长度（单位百分比）
		double imgAllLength = 100;//进度条在表格中的长度（单位百分比）
		double imgLength = 0;//进度条值得长度（单位百分比）
		double imgCompMin = 0;
		double imgCompMax = 0;
		String temp = "cursor:pointer;";
		// The bar image path is built from the web context path and the theme named by the
		// "thsreport_style" resource. The background image below uses the same theme folder.
		String imgPath = Path.CONTEXT_PATH +"/report/common/theme/"+ResInfo.getResValue("thsreport_style")+"/images/table/bar.png";//报表模板里图片的路径
	
		
		/*处理一些异常情况的默认值设定，为了容错--------------------start-----------------*/
		if(!Tool.isDouble(value)){
			// Text that Tool.isDouble rejects is returned as is, with no bar.
			return imgStr;
		}
		
		
		
		if("%".equals(sign)){//参数进度条，第一步，数值转换
			// For example, value "45.5" with max 100 gives 45.5/100 = 0.455, times 100 = 45.5, the
			// bar width in percent.
			imgLength = mul(div(Double.parseDouble(value),paramValueMax,10), pipelLength);
			imgCompMin = mul(div(compMin,paramValueMax,10), pipelLength);
			imgCompMax = mul(div(compMax,paramValueMax,10), pipelLength);
			// This is 100 for any nonzero max. A max of 0 makes the BigDecimal division throw
			// ArithmeticException.
			imgAllLength = mul(div(paramValueMax,paramValueMax,10), pipelLength);

			//如果值得长度超过了可显示的长度
			if(imgLength>imgAllLength){
				// For example, value 130 against max 100 gives 130, which is cut to 100 so the bar
				// never overflows its box.
				imgLength = imgAllLength;
			}
		}else{//非参数进度条
			
			imgLength = paramValueMax;
			imgCompMin = compMin;
			imgCompMax = compMax;
		}
		
		/*处理一些异常情况的默认值设定--------------------end-----------------*/
		
		/*图表不同样式的输出-------------------------START*/
		
	
		if (imgLength >= 0 ) {
			// A length of zero still takes this branch and draws a 0% bar. In "%" mode, only a
			// negative value, such as -5 giving -5, reaches the dash table below.
			imgStr = "<div    style=\"background:url('"+Path.CONTEXT_PATH +"/report/common/theme/"+ResInfo.getResValue("thsreport_style")+"/images/table/back_center2.png') repeat-x left top;" +
			"height:15px; width:100%;" +
			"margin:0px;" +
			"padding:0px;" +
			"text-align:left;" +
			"display:inline-table; " 
			+temp+"\">"
			+"<img src=\""+imgPath+"\"  style=\"width:"+imgLength+"%;height:15px;float:left;margin-left: -3px;margin-right: -3px; "+temp+"\" />"
			+"</div>";
		} else {
	
			// The table width comes from imgAllLength, which is 100 in "%" mode.
			imgStr="<table align=\"center\" height=\"9px\"" +
					" width="+imgAllLength+"%"+
					" border=\"0\" >"+
					"\t<tr>"+
					"\t\t<td height=\"9\" width=\"100%\" " +
					"valign=\"middle\" " +
					"align=\"left\" " +
					"style=" +
					"\"color:red; " +
					"background-position:center;"+
					"height:9px; "+
					"background-repeat: repeat-x; " +
					"\">" +
					"---" +
					"</td>" +
					"\t</tr>" +
					"</table>";
			
		}
		
		/*图表不同样式的输出-------------------------END*/
		
		
		return imgStr;

	}
	/** 
     * 提供精确的除法运算。当发生除不尽的情况时，由scale参数指 
     * 定精度，以后的数字四舍五入。 
     * @param v1 被除数 
     * @param v2 除数 
     * @param scale 表示表示需要精确到小数点以后几位。 
     * @return 两个参数的商 
     */ 
    public static double div(double v1,double v2,int scale){ 
        // A negative scale is rejected before any division.
        if(scale<0){ 
            throw new IllegalArgumentException( 
                "The scale must be a positive integer or zero"); 
        } 
        // Going through Double.toString gives BigDecimal the short decimal form, so 0.1 becomes
        // exactly 0.1 and not its long binary expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v1)); 
        BigDecimal b2 = new BigDecimal(Double.toString(v2)); 
        // The quotient is rounded half-up to scale digits, so div(1,3,10) gives 0.3333333333. A
        // divisor of zero throws ArithmeticException.
        return b1.divide(b2,scale,BigDecimal.ROUND_HALF_UP).doubleValue(); 
    }
	/** 
     * 提供精确的乘法运算。 
     * @param v1 被乘数 
     * @param v2 乘数 
     * @return 两个参数的积 
     */ 
    public static double mul(double v1,double v2){ 
        BigDecimal b1 = new BigDecimal(Double.toString(v1)); 
        BigDecimal b2 = new BigDecimal(Double.toString(v2)); 
        // The product is exact in BigDecimal and is rounded only once, when converted back to
        // double.
        return b1.multiply(b2).doubleValue();
    }

}
