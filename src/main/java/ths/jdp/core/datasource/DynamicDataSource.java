/*
 * Routes each connection request to the data source whose id DBContextHolder holds for the current
 * thread. The two setters pass their values on to Spring and also keep the same map and default
 * object here. determineTargetDataSource looks the id up in that kept map on every call and falls
 * back to the default.
 */
package ths.jdp.core.datasource;

import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 动态数据源（Spring bean multiDataSource）：按DBContextHolder中当前线程的数据源id路由。
 * 每次取连接都读取targetDataSources这个Map本身，运行中put/remove的数据源立即生效；
 * id为空或不在Map中时使用默认数据源。
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

	private Map<Object, Object> dynamicTargetDataSources;

	private Object dynamicDefaultTargetDataSource;

	@Override
	public void setTargetDataSources(Map<Object, Object> targetDataSources) {
		super.setTargetDataSources(targetDataSources);
		this.dynamicTargetDataSources = targetDataSources;
	}

	@Override
	public void setDefaultTargetDataSource(Object defaultTargetDataSource) {
		super.setDefaultTargetDataSource(defaultTargetDataSource);
		this.dynamicDefaultTargetDataSource = defaultTargetDataSource;
	}

	@Override
	protected Object determineCurrentLookupKey() {
		return DBContextHolder.getDataSource();
	}

	@Override
	protected DataSource determineTargetDataSource() {
		String key = (String) determineCurrentLookupKey();
		// A blank or unknown id yields null here and falls to the default below; with no default,
		// an IllegalStateException is thrown.
		Object target = StringUtils.isBlank(key) ? null : dynamicTargetDataSources.get(key);
		if (target == null) {
			target = dynamicDefaultTargetDataSource;
		}
		if (target == null) {
			throw new IllegalStateException("Cannot determine target DataSource for lookup key [" + key + "]");
		}
		// resolveSpecifiedDataSource turns the stored map value into a DataSource.
		return resolveSpecifiedDataSource(target);
	}

	/**
	 * 数据源id与数据源的Map（可修改，修改后立即参与路由）
	 */
	public Map<Object, Object> getDynamicTargetDataSources() {
		return dynamicTargetDataSources;
	}

	/**
	 * 默认数据源，与Map中默认id对应的是同一个对象
	 */
	public Object getDynamicDefaultTargetDataSource() {
		return dynamicDefaultTargetDataSource;
	}
}
