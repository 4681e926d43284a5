/*
 * Describes one chart on a report: a type string, an id, chart XML text and layout settings. The
 * class offers string constants for the chart types, each one equal to its own name. A new chart
 * defaults to 97% width, 200px height and no line break.
 */
package ths.jdp.report.fixedreport.bean;

public class ReportChart {

	//一维数据折线图
	public static final String Line2DChart="Line2DChart";
	//二维数据柱状图
	public static final String Column2DChart="Column2DChart";
	//二维数据柱状图 3D效果
	public static final String Column3DChart="Column3DChart";
	//圆饼图
		public static final String Pie2DChart="Pie2DChart";
	//横向柱状图
		public static final String Bar2DChart="Bar2DChart";
	
	//二维数据折线图  // series  Xaxis*Xaxis.series*Series
	public static final String MSLine2DChart="MSLine2DChart";
	//二维数据柱状图  // series   Xaxis*Xaxis.series*Series
	public static final String MSColumn2DChart="MSColumn2DChart";
	//二维数据柱状图  // series   Xaxis*Xaxis.series*Series 3D效果
	public static final String MSColumn3DChart="MSColumn3DChart";
	//柱形图和折线图组合// series   Xaxis*Xaxis.series*Series
	public static final String MSColumnLine3DChart="MSColumnLine3DChart";
	//双Y轴柱状图 与折线图组合  // series   Xaxis*line*column
	public static final String MSCombiDY2DChart="MSCombiDY2DChart";
	//堆叠柱形图  // series   Xaxis*Xaxis.series*Series
	public static final String StackedColumn2DChart="StackedColumn2DChart";
	//仪表盘
	public static final String AngularGauge="AngularGauge";
	//散点图
	public static final String Scatter2DChart="Scatter2DChart";
	
	//多系列 折线图与柱状图组合图
	public static final String MSCombi2DChart="MSCombi2DChart";
	
	
	//图形类型
	private String chartType;
	//唯一id
	private String chartId;
	
	private String chartXml;
	//是否另起一行
	private boolean newline=false;
	//宽
	private String width="97%";
	//高
	private String height="200px";
	
	/**
	 * chartType is a free string, and the setter does not check it against the constants above.
	 */
	public String getChartType() {
		return chartType;
	}
	public void setChartType(String chartType) {
		this.chartType = chartType;
	}
	public String getChartId() {
		return chartId;
	}
	public void setChartId(String chartId) {
		this.chartId = chartId;
	}
	public String getChartXml() {
		return chartXml;
	}
	public void setChartXml(String chartXml) {
		this.chartXml = chartXml;
	}
	public boolean isNewline() {
		return newline;
	}
	public void setNewline(boolean newline) {
		this.newline = newline;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	
	
}
