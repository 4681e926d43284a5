/*
 * Builds table, column, primary-key and foreign-key descriptions from JDBC DatabaseMetaData for a
 * named report data source. getTable combines getMetadataTable, getTableRelation and
 * getTableColumn, and getTableColumn calls getPkColumn first, so one table read opens several
 * connections in turn. Display names come from database remarks; SQL Server and MySQL remarks are
 * read by helper queries on the caller's connection, and a loaded dictionary entry overrides both.
 * For MySQL the schema is passed as the JDBC catalog.
 */
package ths.jdp.report.table.dao;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.datasource.dao.ReportDataSource;
import ths.jdp.report.datasource.dao.ReportDataSourceManager;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.bean.MetadataTableColumn;
import ths.jdp.report.table.bean.MetadataTableRelation;

/**
 * Reads table, column, primary-key and foreign-key metadata through JDBC DatabaseMetaData. Each
 * public reader opens its own connection and closes it when it finishes.
 */
@Service
public class TableDao {

	/**
	 * 获取数据库所有表
	 */
	public List<MetadataTable> getAllTables(String datasource, String schema) throws Exception {
		List<MetadataTable> tables = new ArrayList<MetadataTable>();

		Connection conn = null;

		ReportDataSource reportDataSource = ReportDataSourceManager.getDataSourceInstance();
		conn = reportDataSource.getDataSourceConnection(datasource);
		try {

		String[] objectTypes = { "TABLE", "VIEW" };

		DatabaseMetaData meta = conn.getMetaData();
		String dialet = DBContextHolder.getDialect(conn);
		ResultSet rs = null;
		// For MySQL the schema argument names the database, so it goes in the catalog slot and the
		// schema pattern stays null.
		if ("mysql".equals(dialet)) {		//mysql catalog 为数据库名 	schemaPattern为空
			rs = meta.getTables(schema, null, null, objectTypes);
		} else {
			rs = meta.getTables(null, schema, null, objectTypes);
		}

		while (rs.next()) {
			MetadataTable table = new MetadataTable();

			// Copies at most the first ten result columns, turning nulls into empty strings; index
			// 2 is the third JDBC column, TABLE_NAME.
			Object[] values = new Object[10];
			for (int i = 0; i < rs.getMetaData().getColumnCount() && i < values.length; i++) {
				Object tempValue = rs.getObject(1 + i);
				if (tempValue == null) {
					tempValue = "";
				}
				values[i] = tempValue;
			}
			table.setCode((String) values[2]);

			tables.add(table);
		}
		return tables;
		} finally {
			conn.close();
		}
	}

	/**
	 * 读取单个表信息
	 */
	public MetadataTable getTable(String datasource, String schema, String tableName) {
		// Each reader opens and closes its own connection; any failure is printed and null is
		// returned instead of a partial table.
		try {
			MetadataTable table = getMetadataTable(datasource, schema, tableName);

			table.setListTableRelation(getTableRelation(datasource, schema, tableName, null));

			table.setListTableColumn(getTableColumn(datasource, schema, tableName, null));

			return table;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 读取表基本信息
	 */
	public MetadataTable getMetadataTable(String datasource, String schema, String tableName) throws Exception {
		LinkedHashMap<String, String> tableItems = null;
		ReportDictionary tableDictionary = DictionaryContext.getDictionary("TABLE_ZH");
		if (tableDictionary != null) {
			tableItems = tableDictionary.getItems();
		}

		// Defaults that stand when no metadata row matches: the name falls back to the table name
		// and state is "true".
		MetadataTable table = new MetadataTable();
		table.setDatasource(datasource);
		table.setCode(tableName);
		table.setName(tableName);
		table.setSchema(schema);
		table.setState("true");
		table.setDescription("");

		Connection conn = null;

		ReportDataSource reportDataSource = ReportDataSourceManager.getDataSourceInstance();
		conn = reportDataSource.getConnectionFromPool(datasource);
		try {

		DatabaseMetaData meta = conn.getMetaData();

		String[] objectTypes = { "TABLE", "VIEW" };

		String dialet = DBContextHolder.getDialect(conn);
		ResultSet rs = null;
		if ("mysql".equals(dialet)) {		//mysql catalog 为数据库名 	schemaPattern为空
			rs = meta.getTables(schema, null, tableName, objectTypes);
		} else {
			rs = meta.getTables(null, schema, tableName, objectTypes);
		}

		// tableName is a JDBC name pattern, so several rows may match; each overwrites the name,
		// leaving the last row's result.
		while (rs.next()) {
			String remarks = rs.getString("REMARKS");
			// Remark precedence: SQL Server uses the helper map's null-key entry when present,
			// MySQL uses its own query result in place of the driver's REMARKS, and other
			// databases keep REMARKS.
			if("sqlserver".equals(dialet)){		//sqlserver 从系统表读取表备注
				Map<String, String> tableRemarks = this.getRemarksForSqlServer(conn, tableName);
				if(tableRemarks!=null&&tableRemarks.containsKey(null)){
					remarks = tableRemarks.get(null);
				}
			}else if("mysql".equals(dialet)){
				remarks = this.getTableRemarksForMysql(conn, tableName, schema);
			}
			// An empty remark falls back to the row's TABLE_NAME.
			if (Tool.isNull(remarks)) {
				table.setName(rs.getString("TABLE_NAME"));
			} else {
				table.setName(remarks);
			}
			// 如果有字典则以字典名称为准
			String table_pk = schema + "." + tableName;
			if (tableItems != null && !Tool.isNull(tableItems.get(table_pk))) { // 有字典并且字典值不为空则以字典中的中文名为准
				table.setName(tableItems.get(table_pk));
			}
		}

		rs.close();
		return table;
		} finally {
			conn.close();
		}
	}

	/**
	 * 读取表间关联信息
	 */
	public List<MetadataTableRelation> getTableRelation(String datasource, String schema, String tableName, String catalog) throws Exception {
		Connection conn = null;
		ReportDataSource reportDataSource = ReportDataSourceManager.getDataSourceInstance();
		conn = reportDataSource.getConnectionFromPool(datasource);
		try {

		DatabaseMetaData meta = conn.getMetaData();

		// getImportedKeys lists this table's foreign-key columns with the primary-key columns they
		// reference, one row per column pair, so a two-column key yields two relations. catalog is
		// passed as given, with no MySQL branch.
		ResultSet rs = meta.getImportedKeys(catalog, schema, tableName);
		List<MetadataTableRelation> relations = new ArrayList<MetadataTableRelation>();

		rs.getMetaData();

		while (rs.next()) {
			MetadataTableRelation relation = new MetadataTableRelation();
			relation.setLeftTable(tableName);
			relation.setLeftColumn(rs.getString("FKCOLUMN_NAME"));
			relation.setRightTable(rs.getString("PKTABLE_NAME"));
			relation.setRightColumn(rs.getString("PKCOLUMN_NAME"));
			relation.setRelationType("");

			relations.add(relation);
		}

		rs.close();
		return relations;
		} finally {
			conn.close();
		}
	}

	/**
	 * 读取表字段信息
	 */
	public List<MetadataTableColumn> getTableColumn(String datasource, String schema, String tableName, String catalog) throws Exception {
		LinkedHashMap<String, String> tcolumnItems = null;
		ReportDictionary tcolumnDictionary = DictionaryContext.getDictionary("TCOLUMN_ZH");
		if (tcolumnDictionary != null) {
			tcolumnItems = tcolumnDictionary.getItems();
		}

		// Primary keys are fetched first on a separate connection, before this method opens its
		// own.
		List<String> pkList = getPkColumn(datasource, schema, tableName, catalog);

		Connection conn = null;
		ReportDataSource reportDataSource = ReportDataSourceManager.getDataSourceInstance();
		conn = reportDataSource.getConnectionFromPool(datasource);
		try {

		DatabaseMetaData meta = conn.getMetaData();
		Map<String, String> tableRemarks = null;	//sqlserver 处理
		// SQL Server is detected here from the product name rather than the dialect; its remarks
		// map replaces the driver's REMARKS for any column it names.
		if (meta.getDatabaseProductName()!=null&&meta.getDatabaseProductName().contains("SQL Server")) {
			tableRemarks = this.getRemarksForSqlServer(conn, tableName);
		}
		
		String dialet = DBContextHolder.getDialect(conn);
		ResultSet rs = null;
		if ("mysql".equals(dialet)) {		//mysql catalog 为数据库名 	schemaPattern为空
			rs = meta.getColumns(schema, null, tableName, null);
		} else {
			rs = meta.getColumns(catalog, schema, tableName, null);
		}

		List<MetadataTableColumn> cols = new ArrayList<MetadataTableColumn>();
		
		rs.getMetaData();
		
		while (rs.next()) {
			MetadataTableColumn col = new MetadataTableColumn();
			col.setCode(rs.getString("COLUMN_NAME"));
			
			String remarks = rs.getString("REMARKS");
			if(tableRemarks!=null&&tableRemarks.containsKey(rs.getString("COLUMN_NAME"))){
				remarks = tableRemarks.get(rs.getString("COLUMN_NAME"));
			}
			if (Tool.isNull(remarks)) {
				col.setDisplayName(rs.getString("COLUMN_NAME"));
			} else {
				col.setDisplayName(remarks);
			}
			// Dictionary key has the form schema.table.column, for example "dbo.orders.id".
			String col_pk = schema + "." + tableName + '.' + col.getCode();
			if (tcolumnItems != null && !Tool.isNull(tcolumnItems.get(col_pk))) { // 有字典并且字典值不为空则以字典中的中文名为准
				col.setDisplayName(tcolumnItems.get(col_pk));
			}
			String dataType = rs.getString("TYPE_NAME");
			// Any type name containing date or timestamp in any case collapses to DATE, for
			// example "datetime2" or "TIMESTAMP(6)"; other type names pass through unchanged.
			if (StringUtils.isNotEmpty(dataType)
					&& (StringUtils.containsIgnoreCase(dataType, "date") || StringUtils.containsIgnoreCase(dataType, "timestamp"))) {
				dataType = "DATE";
			}
			
			col.setDataType(dataType);
			
			String precision = "";
			String decimalDigits = rs.getString("DECIMAL_DIGITS");
			// Precision keeps DECIMAL_DIGITS only when it parses as a non-negative integer; a
			// null, non-numeric or negative value leaves it empty.
			if (!Tool.isNull(decimalDigits) && Tool.isInt(decimalDigits) && Integer.parseInt(decimalDigits) >= 0) {
				precision = decimalDigits;
			}
			col.setPrecision(precision);
			
			if (!Tool.isNull(rs.getString("COLUMN_SIZE"))) {
				col.setLength(rs.getString("COLUMN_SIZE"));
			} else {
				col.setLength("");
			}
			
			// Primary-key membership is an exact, case-sensitive match on the column name.
			if (pkList.contains(rs.getString("COLUMN_NAME"))) {
				col.setIsPrimary("true");
			} else {
				col.setIsPrimary("false");
			}
			
			int isNull = rs.getInt("NULLABLE");
			// NULLABLE 0 means nulls are not allowed; both 1 (nullable) and 2 (unknown) map to
			// "true".
			if (isNull == 0) {
				col.setIsNull("false");
			} else {
				col.setIsNull("true");
			}
			col.setInputType("");
			col.setCumulativeFunction("");
			col.setDictionary("");

			cols.add(col);
		}
		rs.close();
		return cols;
		} finally {
			conn.close();
		}
	}

	/**
	 * 读取主键信息
	 */
	public List<String> getPkColumn(String datasource, String schema, String tableName, String catalog) throws Exception {
		Connection conn = null;
		ReportDataSource reportDataSource = ReportDataSourceManager.getDataSourceInstance();
		// Uses getDataSourceConnection, as getAllTables does, where the other readers use
		// getConnectionFromPool.
		conn = reportDataSource.getDataSourceConnection(datasource);
		try {

		DatabaseMetaData meta = conn.getMetaData();

		String dialet = DBContextHolder.getDialect(conn);
		ResultSet rs = null;
		if ("mysql".equals(dialet)) {		//mysql catalog 为数据库名 	schemaPattern为空
			rs = meta.getPrimaryKeys(schema, null, tableName);
		} else {
			rs = meta.getPrimaryKeys(catalog, schema, tableName);
		}

		List<String> pkColumn = new ArrayList<String>();

		rs.getMetaData();

		// One row per key column, so a composite key returns several names.
		while (rs.next()) {
			pkColumn.add(rs.getString("COLUMN_NAME"));
		}

		rs.close();
		return pkColumn;
		} finally {
			conn.close();
		}
	}
	
	/**
	 * 获取表注释
	 * @param conn
	 * @param tableName
	 * @param schema
	 * @return 注释中第一个分号前的部分
	 */
	private String getTableRemarksForMysql(Connection conn, String tableName, String schema){
		// Runs on the caller's connection and leaves it open; a query failure is printed and null
		// is returned.
		String result = null;
		try {
			String sql = "SELECT TABLE_COMMENT FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?";
			PreparedStatement pstmt = conn.prepareStatement(sql);
			pstmt.setString(1,schema);
			pstmt.setString(2, tableName);
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()){
				result = rs.getString("TABLE_COMMENT");
			}
			rs.close();
			pstmt.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Keeps the text before the first semicolon: a comment "Orders;internal" gives "Orders".
		// If several rows match, the last one read is used.
		return result!=null?result.split(";")[0]:result;
	}

	/**
	 * sqlserver 读取注释
	 * @param conn
	 * @param tableName
	 * @return <列名,注释><null,表注释>
	 */
	public Map<String, String> getRemarksForSqlServer(Connection conn, String tableName){
		// Maps each column name to its extended-property value. A table-level property has minor
		// id 0, which matches no column id, so its COLUMN_NAME is null and the HashMap stores it
		// under the null key. Later rows for the same name overwrite earlier ones. On error the
		// stack trace is printed and the map is returned as filled so far.
		Map<String, String> result = new HashMap<String, String>();
		try {
			String sql = "SELECT ST.NAME AS TABLE_NAME, SC.NAME AS COLUMN_NAME, SEP.VALUE AS REMARKS"
					+ " FROM SYS.TABLES AS ST LEFT JOIN SYS.EXTENDED_PROPERTIES SEP ON SEP.MAJOR_ID = ST.OBJECT_ID"
					+ " LEFT JOIN SYS.COLUMNS SC ON SC.OBJECT_ID = ST.OBJECT_ID AND SC.COLUMN_ID = SEP.MINOR_ID "
					+ " WHERE ST.NAME = ?";
			
			PreparedStatement pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tableName);
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()){
				result.put(rs.getString("COLUMN_NAME"), rs.getString("REMARKS"));
			}
			rs.close();
			pstmt.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
}
