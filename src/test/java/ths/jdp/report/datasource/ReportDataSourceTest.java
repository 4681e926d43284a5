/*
 * Checks that the report data source maps data source ids to database types and JdbcTemplates.
 * Asking for a named target switches the DBContextHolder dialect, and that switch stays until it
 * is reset. A data source registered at run time from a parameter map is usable at once and is
 * gone after deletion. The @After hook resets the holder so one test's switch does not carry into
 * the next.
 */
package ths.jdp.report.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import ths.jdp.TestApp;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.report.datasource.dao.ReportDataSource;
import ths.jdp.report.datasource.dao.ReportDataSourceManager;

/** ReportDataSource switches the targets of multiDataSource through DBContextHolder. */
public class ReportDataSourceTest {

	@After
	public void backToDefault() {
		DBContextHolder.setDefaultSource();
	}

	@Test
	public void namedTargetsAndTheDefaultRoute() throws Exception {
		TestApp.mvc();
		ReportDataSource<?> reportDataSource = ReportDataSourceManager.getDataSourceInstance();
		assertEquals("default", reportDataSource.getDataSourceDefaultId());
		// An empty id resolves to the default target, which is typed MYSQL.
		assertEquals("MYSQL", reportDataSource.getDatabaseType(""));
		assertEquals("POSTGRESQL", reportDataSource.getDatabaseType("pg"));

		String pgVersion = reportDataSource.getJdbcTemplate("pg").queryForObject("select version()", String.class);
		assertTrue(pgVersion, pgVersion.startsWith("PostgreSQL"));
		// The dialect is read after the query, so it shows that the switch outlasts the call.
		assertEquals("postgresql", DBContextHolder.getDialet());
		DBContextHolder.setDefaultSource();
		// A null id also routes to the default, and the dialect goes back to "mysql" for the
		// MariaDB server.
		String mariaVersion = reportDataSource.getJdbcTemplate(null).queryForObject("select version()", String.class);
		assertTrue(mariaVersion, mariaVersion.contains("MariaDB"));
		assertEquals("mysql", DBContextHolder.getDialet());
	}

	@Test
	public void aDataSourceAddedAtRunTimeIsRoutedAtOnce() throws Exception {
		ReportDataSource<?> reportDataSource = (ReportDataSource<?>) TestApp.rootContext().getBean("reportDataSource");
		Map<String, String> param = new HashMap<String, String>();
		param.put("datasourceCode", "runtime_pg");
		param.put("driverClass", "org.postgresql.Driver");
		param.put("jdbcUrl", "jdbc:postgresql://127.0.0.1:5432/test");
		param.put("user", "postgres");
		param.put("password", "");
		// The map keys name the new target's code, JDBC driver, URL and credentials.
		reportDataSource.updateDatasource(param);
		try {
			assertTrue(reportDataSource.getDataSourceIdList().contains("runtime_pg"));
			assertEquals("POSTGRESQL", reportDataSource.getDatabaseType("runtime_pg"));
			assertEquals(Integer.valueOf(1), reportDataSource.getJdbcTemplate("runtime_pg")
					.queryForObject("select 1 where current_database() = 'test'", Integer.class));
		} finally {
			// Deleting in finally keeps runtime_pg from staying registered when an assertion
			// fails.
			reportDataSource.deleteDatasource("runtime_pg");
		}
		assertTrue(!reportDataSource.getDataSourceIdList().contains("runtime_pg"));
	}
}
