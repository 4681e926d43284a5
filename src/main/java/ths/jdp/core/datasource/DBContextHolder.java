/*
 * Keeps a per-thread data source id in a ThreadLocal that DynamicDataSource reads on every
 * connection request. setDataSource switches the current thread's queries to another source, and
 * setDefaultSource switches them back. The other methods fetch the multiDataSource bean from
 * Spring. One finds the id mapped to the default source, and the others name the database kind
 * from the product name of a routed connection.
 */
package ths.jdp.core.datasource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.jdp.core.context.SpringContextHelper;

/**
 * 当前线程使用的数据源id（multiDataSource按它路由），以及数据库方言
 */
public class DBContextHolder {

	private static final Logger log = LoggerFactory.getLogger(DBContextHolder.class);

	/**
	 * Pooled threads are reused, so an id left set here applies to later work on the same thread
	 * until setDefaultSource removes it.
	 */
	private static final ThreadLocal<String> CONTEXT_HOLDER = new ThreadLocal<String>();

	/**
	 * 设置当前线程的数据源id，空值或未配置的id使用默认数据源
	 */
	public static void setDataSource(String dataSource) {
		CONTEXT_HOLDER.set(dataSource);
	}

	/**
	 * 当前线程的数据源id，使用默认数据源时为null
	 */
	public static String getDataSource() {
		return CONTEXT_HOLDER.get();
	}

	/**
	 * 当前线程恢复使用默认数据源
	 */
	public static void setDefaultSource() {
		CONTEXT_HOLDER.remove();
	}

	/**
	 * 默认数据源在multiDataSource中的id，没有时为""
	 */
	public static String getDataSourceDefaultId() {
		DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
		Object defaultTarget = dynamicDataSource.getDynamicDefaultTargetDataSource();
		for (Entry<Object, Object> entry : dynamicDataSource.getDynamicTargetDataSources().entrySet()) {
			// Compares by identity, so an entry counts only if it holds the very object set as
			// default.
			if (entry.getValue() == defaultTarget) {
				return String.valueOf(entry.getKey());
			}
		}
		return "";
	}

	/**
	 * 当前线程所选数据源（未选时为默认数据源）的方言，取不到连接时为null
	 */
	public static String getDialet() {
		DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
		Connection conn = null;
		try {
			conn = dynamicDataSource.getConnection();
			return getDialect(conn);
		} catch (SQLException e) {
			log.error("获取数据库方言失败", e);
			return null;
		} finally {
			// The connection is closed whether getDialect succeeded or not, and a failure to close
			// is only logged.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.error("", e);
				}
			}
		}
	}

	/**
	 * 连接的数据库方言：mysql、postgresql、oracle、sqlserver、db2、dm、kingbase，
	 * 其他数据库返回小写的产品名，出错时为null
	 */
	public static String getDialect(Connection conn) {
		String productName;
		try {
			productName = conn.getMetaData().getDatabaseProductName().toLowerCase();
		} catch (SQLException e) {
			log.error("获取数据库方言失败", e);
			return null;
		}
		// The checks run in this order and the first match wins. "Microsoft SQL Server" lowercases
		// to "microsoft sql server" and gives "sqlserver", "MariaDB" gives "mysql", and an
		// unmatched name such as "h2" comes back as it is.
		if (productName.contains("db2")) {
			return "db2";
		}
		if (productName.contains("mysql") || productName.contains("mariadb")) {
			return "mysql";
		}
		if (productName.contains("postgresql")) {
			return "postgresql";
		}
		if (productName.contains("sql server")) {
			return "sqlserver";
		}
		if (productName.contains("oracle")) {
			return "oracle";
		}
		if (productName.contains("kingbase")) {
			return "kingbase";
		}
		if (productName.contains("dm")) {
			return "dm";
		}
		return productName;
	}
}
