/*
 * Gives static callers the Spring bean named "reportDataSource", fetched through
 * SpringContextHelper and cast to ReportDataSource.
 */
package ths.jdp.report.datasource.dao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.jdp.core.context.SpringContextHelper;

/**
 * 获取DataSource的插件管理类。
 */
public class ReportDataSourceManager<T> {

	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	public static ReportDataSource getDataSourceInstance() {
		ReportDataSource reportDataSource = (ReportDataSource) SpringContextHelper.getBean("reportDataSource");
		return reportDataSource;
	}

}
