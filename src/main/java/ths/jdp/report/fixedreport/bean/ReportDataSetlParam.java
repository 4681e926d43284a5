package ths.jdp.report.fixedreport.bean;

import java.io.Serializable;

/**
 * 数据集参数<br>
 * 类名:ReportDataSetlParam.java<br>
 * Only the element type of ReportDataSet.reportDataSetlParams; nothing fills it yet, so it has no properties.
 */
public class ReportDataSetlParam implements Serializable {

	private static final long serialVersionUID = 1L;


}
