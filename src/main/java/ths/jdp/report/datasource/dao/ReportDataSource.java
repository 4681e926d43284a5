/*
 * Most methods look up the "multiDataSource" DynamicDataSource bean through SpringContextHelper
 * and work on its map of target data sources keyed by id. They list the ids, find the default
 * entry, resolve a DataSource by name (an empty name falls back to the default) and open
 * connections. For c3p0 and Druid entries, the connection helpers open a separate DriverManager
 * connection from the pool's driver, URL and credentials, with "remarks" set. updateDatasource and
 * deleteDatasource change that map in place, closing the c3p0 or Druid pool they remove.
 */
package ths.jdp.report.datasource.dao;

import com.alibaba.druid.pool.DruidDataSource;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.core.datasource.DynamicDataSource;
import ths.jdp.custom.util.Tool;

/**
 * Registered under the name "reportDataSource", which is the name
 * ReportDataSourceManager.getDataSourceInstance looks up.
 */
@Repository("reportDataSource")
public class ReportDataSource<T> {

	/**
	 * Built from the runtime class, so a subclass logs under its own name.
	 */
	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	@Resource
	protected JdbcTemplate jdbcTemplate;
	
	/**
	 * 获取多数据源默认配置的id
	 * 
	 * @return
	 */
	public String getDataSourceDefaultId() {
		String dataSourceDefaultId = "";
		DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
		Map<Object, Object> dynamicTargetDataSources = dynamicDataSource.getDynamicTargetDataSources();
		Iterator<Entry<Object, Object>> it = dynamicTargetDataSources.entrySet().iterator();
		while (it.hasNext()) {
			Entry<Object, Object> entry = it.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			// Entries are matched by identity, not equals. If several ids share the default
			// object, the last one iterated wins; if none match, the empty string is returned.
			if (value == dynamicDataSource.getDynamicDefaultTargetDataSource()) {
				dataSourceDefaultId = String.valueOf(key);
			}
		}

		return dataSourceDefaultId;
	}

	/**
	 * 获取数据源id集合
	 * 
	 * @return
	 */
	public List<String> getDataSourceIdList() {
		List<String> dataSourceIdList = new ArrayList<String>();
		DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
		Map<Object, Object> dynamicTargetDataSources = dynamicDataSource.getDynamicTargetDataSources();
		Iterator<Entry<Object, Object>> it = dynamicTargetDataSources.entrySet().iterator();
		while (it.hasNext()) {
			Entry<Object, Object> entry = it.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			// String.valueOf turns a null key into "null"; the list order is the map's iteration
			// order.
			dataSourceIdList.add(String.valueOf(key));
		}
		return dataSourceIdList;
	}

	/**
	 * 获取默认数据源
	 * 
	 * @return
	 */
	public DataSource getDataSource() {
		DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
		DataSource dynamicDefaultTargetDataSource = (DataSource) dynamicDataSource.getDynamicDefaultTargetDataSource();
		return dynamicDefaultTargetDataSource;
	}

	/**
	 * 获取数据源
	 * 
	 * @return
	 */
	public DataSource getDataSource(String dataSourceName) {
		DataSource dataSource = null;
		// Null or empty names, as judged by Tool.isNull, resolve to the default target. Any other
		// name is looked up directly, and an unknown name yields null.
		if (Tool.isNull(dataSourceName)) {
			dataSource = getDataSource();
		} else {
			DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
			Map<Object, Object> dynamicTargetDataSources = dynamicDataSource.getDynamicTargetDataSources();
			dataSource = (DataSource) dynamicTargetDataSources.get(dataSourceName);
		}
		return dataSource;
	}

	/**
	 * 获取数据源的连接
	 * 
	 * @param dataSourceName
	 * @return
	 * @throws SQLException
	 */
	public Connection getDataSourceConnection(String dataSourceName) throws SQLException {
		Connection connection = null;
		// The connection is borrowed from the resolved DataSource and the caller must close it. A
		// name with no entry makes getDataSource return null, so this line throws
		// NullPointerException.
		connection = getDataSource(dataSourceName).getConnection();
		return connection;
	}

	/**
	 * 获取数据库元数据
	 * 
	 * @return
	 * @throws SQLException
	 */
	public DatabaseMetaData getDatabaseMeta(String datasource) throws SQLException {
		// This method does not close the connection it opens; the returned metadata is read
		// through it.
		return this.getDataSourceConnection(datasource).getMetaData();
	}

	/**
	 * 获取数据库类型
	 * 
	 * @return
	 * @throws SQLException
	 */
	public String getDatabaseType(String datasource) throws SQLException {
		String dbType = "";
		Connection connect = null;
		try {
			connect = this.getDataSourceConnection(datasource);
			dbType = connect.getMetaData().getDatabaseProductName();
			// The order matters because "mysql" and "postgresql" both contain "sql". For example,
			// "PostgreSQL" lower-cases to "postgresql" and must be caught here before the generic
			// "sql" test maps it to "Microsoft SQL Server". A product name matching none of the
			// tests is returned unchanged at the end.
			if (dbType.toLowerCase().contains("db2")) {
				return "DB2";
			}
			if (dbType.toLowerCase().contains("mysql")) {
				return "MYSQL";
			}
			if (dbType.toLowerCase().contains("postgresql")) {
				return "POSTGRESQL";
			}
			if (dbType.toLowerCase().contains("sql")) {
				return "Microsoft SQL Server";
			}
			if (dbType.toLowerCase().contains("ora")) {
				return "ORACLE";
			}
			if (dbType.toLowerCase().contains("dm")) {
				return "DM";
			}
			if (dbType.toLowerCase().contains("kingbasees")) {
				return "KingbaseES";
			}
		} catch (SQLException e) {
			// A failure while connecting or reading metadata yields "", while the finally block
			// still closes any connection that was opened.
			e.printStackTrace();
			return "";
		} finally {
			if (connect != null) {
				connect.close();
			}
		}
		return dbType;
	}
	
	
	/**
	 * 获取JdbcTemplate
	 * @param dataSourceName
	 * @return
	 */
	public JdbcTemplate getJdbcTemplate(String dataSourceName) {
		// Every call returns the same injected template. Only the name stored in DBContextHolder
		// differs, so this must be called before each use with a different data source.
		DBContextHolder.setDataSource(dataSourceName);
		return jdbcTemplate;
	}

	/**
	 * 根据数据源id，获取对应的带注释的连接对象。
	 * 
	 * @param datasourceName
	 * @return
	 */
	public Connection getConnectionForRemarks(String datasourceName) {
		Connection conn = null;
		try {
			// The fallback uses DBContextHolder's default id, not getDataSourceDefaultId in this
			// class.
			if(Tool.isNull(datasourceName)) {
				datasourceName = DBContextHolder.getDataSourceDefaultId();
			}
			DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
			// If the entry is not a ComboPooledDataSource, or the id is unknown, the resulting
			// exception is caught below and the method returns null.
			ComboPooledDataSource comboPooledDataSource = (ComboPooledDataSource) dynamicDataSource
					.getDynamicTargetDataSources().get(datasourceName);
			// Loading the driver class runs its static initializer, which registers a JDBC driver
			// with DriverManager before getConnection is called.
			Class.forName(comboPooledDataSource.getDriverClass()).newInstance();
			Properties props = new Properties();
			props.setProperty("user", comboPooledDataSource.getUser());
			props.setProperty("password", comboPooledDataSource.getPassword());
			props.setProperty("remarks", "true"); // 设置可以获取remarks信息,具体参数说明参考MYSQL相关JDBC驱动文档；
			// This connection is opened outside the pool with the pool's URL and credentials, and
			// the caller owns it and must close it.
			conn = DriverManager.getConnection(comboPooledDataSource.getJdbcUrl(), props);
		} catch (Exception e) {
			log.error("Failed to open connection for data source " + datasourceName, e);
		}
		return conn;
	}

	public Connection getConnectionFromDruid(String datasourceName) {
		Connection conn = null;
		try {
			if(Tool.isNull(datasourceName)) {
				datasourceName = DBContextHolder.getDataSourceDefaultId();
			}
			DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
			DruidDataSource druidDataSource = (DruidDataSource) dynamicDataSource.getDynamicTargetDataSources()
					.get(datasourceName);
			Class.forName(druidDataSource.getDriverClassName()).newInstance();
			Properties props = new Properties();
			props.setProperty("user", druidDataSource.getUsername());
			props.setProperty("password", druidDataSource.getPassword());
			props.setProperty("remarks", "true"); // 设置可以获取remarks信息,具体参数说明参考MYSQL相关JDBC驱动文档；
			// Druid entries also get "useInformationSchema", which the c3p0 path does not set.
			props.setProperty("useInformationSchema", "true");
			// 设置可以获取tables remarks信息

			conn = DriverManager.getConnection(druidDataSource.getUrl(), props);
		} catch (Exception e) {
			log.error("Failed to open connection for data source " + datasourceName, e);
		}
		return conn;
	}

	public Connection getConnectionFromPool(String datasourceName) {
		Connection conn = null;
		if(Tool.isNull(datasourceName)) {
			datasourceName = DBContextHolder.getDataSourceDefaultId();
		}
		DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
		DataSource dataSource = (DataSource) dynamicDataSource.getDynamicTargetDataSources().get(datasourceName);
		// Only Druid and c3p0 entries are handled. Any other DataSource type, or an unknown id,
		// leaves conn null.
		if(dataSource instanceof DruidDataSource) {
			conn = getConnectionFromDruidPool(dataSource);
		}else if(dataSource instanceof ComboPooledDataSource){
			conn = getConnectionFromC3p0Pool(dataSource);
		}
		return conn;
	}

	private Connection getConnectionFromC3p0Pool(DataSource dataSource) {
		Connection conn = null;
		try {
			ComboPooledDataSource comboPooledDataSource = (ComboPooledDataSource) dataSource;
			// Like the public helpers, this opens a new DriverManager connection from the pool's
			// settings rather than checking one out of the pool.
			Class.forName(comboPooledDataSource.getDriverClass()).newInstance();
			Properties props = new Properties();
			props.setProperty("user", comboPooledDataSource.getUser());
			props.setProperty("password", comboPooledDataSource.getPassword());
			props.setProperty("remarks", "true");
			conn = DriverManager.getConnection(comboPooledDataSource.getJdbcUrl(), props);
		} catch (Exception e) {
			log.error("Failed to open connection from c3p0 settings", e);
		}
		return conn;
	}
	
	private Connection getConnectionFromDruidPool(DataSource dataSource) {
		Connection conn = null;
		try {
			DruidDataSource druidDataSource = (DruidDataSource) dataSource;
			Class.forName(druidDataSource.getDriverClassName()).newInstance();
			Properties props = new Properties();
			props.setProperty("user", druidDataSource.getUsername());
			props.setProperty("password", druidDataSource.getPassword());
			props.setProperty("remarks", "true");
			props.setProperty("useInformationSchema", "true");
			conn = DriverManager.getConnection(druidDataSource.getUrl(), props);
		} catch (Exception e) {
			log.error("Failed to open connection from Druid settings", e);
		}
		return conn;
	}
	
	public String getDataSourcePoolType(String datasourceName) {
		if(Tool.isNull(datasourceName)) {
			datasourceName = DBContextHolder.getDataSourceDefaultId();
		}
		DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
		// Returns the fully qualified class name of the stored entry. An unknown id throws
		// NullPointerException, because nothing here catches it.
		return dynamicDataSource.getDynamicTargetDataSources().get(datasourceName).getClass().getName();
	}
	
	/**
	 * 创建ComboPooledDataSource，C3p0连接池的数据源
	 * @param param
	 * @throws Exception
	 */
	private ComboPooledDataSource createC3p0Datasource(Map<String,String> param) throws Exception {
		ComboPooledDataSource datasource = new ComboPooledDataSource();
		datasource.setDriverClass(param.get("driverClass"));
		datasource.setJdbcUrl(param.get("jdbcUrl"));
		datasource.setUser(param.get("user"));
		datasource.setPassword(param.get("password"));
		// Optional settings are applied only when present and non-empty, so missing keys keep
		// c3p0's defaults. For example, {"maxPoolSize":"20"} sets only the maximum. A non-numeric
		// value makes Integer.parseInt throw NumberFormatException to the caller.
		if(!Tool.isNull(param.get("minPoolSize"))){
			datasource.setMinPoolSize(Integer.parseInt(param.get("minPoolSize")));
		}
		if(!Tool.isNull(param.get("maxPoolSize"))){
			datasource.setMaxPoolSize(Integer.parseInt(param.get("maxPoolSize")));
		}
		if(!Tool.isNull(param.get("initialPoolSize"))){
			datasource.setInitialPoolSize(Integer.parseInt(param.get("initialPoolSize")));
		}
		if(!Tool.isNull(param.get("maxIdleTime"))){
			datasource.setMaxIdleTime(Integer.parseInt(param.get("maxIdleTime")));
		}
		if(!Tool.isNull(param.get("acquireIncrement"))){
			datasource.setAcquireIncrement(Integer.parseInt(param.get("acquireIncrement")));
		}
		if(!Tool.isNull(param.get("maxStatements"))){
			datasource.setMaxStatements(Integer.parseInt(param.get("maxStatements")));
		}
		if(!Tool.isNull(param.get("idleConnectionTestPeriod"))){
			datasource.setIdleConnectionTestPeriod(Integer.parseInt(param.get("idleConnectionTestPeriod")));
		}
		if(!Tool.isNull(param.get("acquireRetryAttempts"))){
			datasource.setAcquireRetryAttempts(Integer.parseInt(param.get("acquireRetryAttempts")));
		}
		if(!Tool.isNull(param.get("breakAfterAcquireFailure"))){
			// Boolean.parseBoolean gives true only for "true" in any case; any other non-empty
			// text sets false.
			datasource.setBreakAfterAcquireFailure(Boolean.parseBoolean(param.get("breakAfterAcquireFailure")));
		}
		if(!Tool.isNull(param.get("testConnectionOnCheckout"))){
			datasource.setTestConnectionOnCheckout(Boolean.parseBoolean(param.get("testConnectionOnCheckout")));
		}
		return datasource;
	}
	
	/**
	 * 根据修改参数，更新动态数据源
	 * @param param 修改后的参数值
	 * @throws Exception 
	 */
	public void updateDatasource(Map<String,String> param) throws Exception {
		DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
		String datasourceCode = param.get("datasourceCode");
		// The new pool is built before the old one is removed, so bad parameters throw here and
		// leave the existing entry in place.
		ComboPooledDataSource newDatasource = createC3p0Datasource(param);
		// The old pool is closed and removed first. The replacement is always c3p0, even if the
		// old entry was Druid.
		deleteDatasource(datasourceCode);
		dynamicDataSource.getDynamicTargetDataSources().put(datasourceCode, newDatasource);
	}
	
	/**
	 * 删除数据源
	 * @param key 数据源的key
	 */
	public void deleteDatasource(String key){
		DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
		Map<Object,Object> dynamicTargetDataSources = dynamicDataSource.getDynamicTargetDataSources();
		// An unknown key is a no-op. c3p0 and Druid pools are closed; other types are just removed
		// from the map.
		if(dynamicTargetDataSources.containsKey(key)){
			Object datasource = dynamicTargetDataSources.get(key);
			if(datasource instanceof ComboPooledDataSource){
				ComboPooledDataSource comboPooledDataSource = (ComboPooledDataSource) datasource;
				comboPooledDataSource.close();
			} else if(datasource instanceof DruidDataSource){
				((DruidDataSource) datasource).close();
			}
			// The entry is removed only after its pool is closed.
			dynamicTargetDataSources.remove(key);
		}
	}
	

}
