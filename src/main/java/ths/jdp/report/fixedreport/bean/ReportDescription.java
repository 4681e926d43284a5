/*
 * Holds four HTML snippets shown above and below a report's chart and table. All four start null
 * and are kept exactly as set.
 */
package ths.jdp.report.fixedreport.bean;

/*
 * 表格说明
 * */
public class ReportDescription {
	/*图表上方HTML*/
	private String chartTopHtml;
	/*图表下方HTML*/
	private String chartBottomHtml;
	/*表格上方HTML*/
	private String tableTopHtml;
	/*表格下方HTML*/
	private String tableBottomHtml;
	public String getChartTopHtml() {
		return chartTopHtml;
	}
	public void setChartTopHtml(String chartTopHtml) {
		this.chartTopHtml = chartTopHtml;
	}
	public String getChartBottomHtml() {
		return chartBottomHtml;
	}
	public void setChartBottomHtml(String chartBottomHtml) {
		this.chartBottomHtml = chartBottomHtml;
	}
	public String getTableTopHtml() {
		return tableTopHtml;
	}
	public void setTableTopHtml(String tableTopHtml) {
		this.tableTopHtml = tableTopHtml;
	}
	public String getTableBottomHtml() {
		return tableBottomHtml;
	}
	public void setTableBottomHtml(String tableBottomHtml) {
		this.tableBottomHtml = tableBottomHtml;
	}
}
