/*
 * STAND-IN for the platform's metadata service and its client (reached at the setting
 * jdp.meta.api.context), which cannot be had here. Called members only. It does the service's work
 * on this machine: the setting (the url every call gets) names a folder holding
 *   <topicCode>.json          a topic: the map getTopicInfo answers (topicName, columnSrc, dialect,
 *                             topicDownToPageSize, tables, relations, columns with their instance)
 *                             and under "datasource" its JDBC settings (datasourceCode, driverClass,
 *                             jdbcUrl, user, password);
 *   dictionary/<code>.json    a dictionary: a list of {dictionary_code, dictionary_name}.
 * A topic's SQL selects each of its columns under its code from its tables, joined by its relations.
 * Data is read over JDBC with the topic's settings, or, without a jdbcUrl, from the program's data
 * source that datasourceCode names.
 */
package ths.jdp.api;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import com.fasterxml.jackson.databind.ObjectMapper;

import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DynamicDataSource;
import ths.jdp.report.meta.util.MetaTopicUtil;
import ths.jdp.util.Tool;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class MetaApi {

	private static final MetaApi INSTANCE = new MetaApi();

	/** an order by of column names, each optionally asc or desc */
	private static final Pattern ORDER_BY = Pattern.compile("\\s*\\w+(\\s+(?i:asc|desc))?\\s*(,\\s*\\w+(\\s+(?i:asc|desc))?\\s*)*");

	private final ObjectMapper mapper = new ObjectMapper();

	public static MetaApi getInstance() {
		return INSTANCE;
	}

	public Map<String, Object> getTopicInfo(String url, String topicCode) {
		Map<String, Object> topic = read(url, "", topicCode, Map.class);
		if (topic == null) {
			throw new IllegalArgumentException("The metadata service has no topic " + topicCode);
		}
		return topic;
	}

	public Map<String, Object> getDatasourceInfoByTopicCode(String url, String topicCode) {
		Map<String, Object> settings = new HashMap<String, Object>();
		Map<String, Object> datasource = (Map<String, Object>) getTopicInfo(url, topicCode).get("datasource");
		if (datasource != null) {
			for (Map.Entry<String, Object> entry : datasource.entrySet()) {
				settings.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return settings;
	}

	/** the topic's SQL with the where map's conditions, their values written into it */
	public String getTopicSql(String url, String topicCode, HashMap<String, String> paramMap, Map<String, Object> whereMap) {
		return topicSql(getTopicInfo(url, topicCode), paramMap, whereMap, null);
	}

	public Paging getTopicData(String url, String topicCode, Paging page, HashMap<String, String> paramMap,
			Map<String, Object> whereMap) {
		Map<String, Object> topic = getTopicInfo(url, topicCode);
		List<Object> values = new ArrayList<Object>();
		return query(topic, topicSql(topic, paramMap, whereMap, values), values, page);
	}

	/** runs the report's SQL, paramMap["sql"], on the topic's data source */
	public Paging getReportQueryData(String url, String topicCode, Paging page, HashMap<String, String> paramMap) {
		return query(getTopicInfo(url, topicCode), paramMap.get("sql"), new ArrayList<Object>(), page);
	}

	public List<Map<String, Object>> getDictionary(String url, String dictionaryCode) {
		List<Map<String, Object>> entries = read(url, "dictionary", dictionaryCode, List.class);
		return entries == null ? new ArrayList<Map<String, Object>>() : entries;
	}

	private <T> T read(String url, String folder, String code, Class<T> type) {
		if (Tool.isNull(url)) {
			throw new IllegalStateException("jdp.meta.api.context names no folder of the metadata service");
		}
		// a code is a file name in the folder, never a path
		File file = new File(new File(url, folder), new File(code).getName() + ".json");
		try {
			return file.isFile() ? mapper.readValue(file, type) : null;
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	/**
	 * select each column as its code from the tables and relations, where 1=1 and, for each entry of
	 * the where map (column code to contrast) whose value in paramMap is not empty, the condition;
	 * values go to the list as parameters, or into the text when the list is null
	 */
	private String topicSql(Map<String, Object> topic, Map<String, String> paramMap, Map<String, Object> whereMap,
			List<Object> values) {
		String columnSrc = String.valueOf(topic.get("columnSrc"));
		Map<String, Map<String, Object>> tables = new HashMap<String, Map<String, Object>>();
		for (Map<String, Object> table : list(topic, "tables")) {
			tables.put(String.valueOf(table.get("instanceId")), table);
		}
		Map<String, String> columns = new LinkedHashMap<String, String>();
		Set<String> tableCodes = new LinkedHashSet<String>();
		for (Map<String, Object> column : list(topic, "columns")) {
			String tableCode = MetaTopicUtil.getColumnTableCode(columnSrc, column, tables);
			String code = MetaTopicUtil.getColumnCode(columnSrc, column);
			tableCodes.add(tableCode);
			if (!columns.containsKey(code)) {
				columns.put(code, tableCode + "." + code);
			}
		}
		StringBuilder sql = new StringBuilder("select ");
		for (Map.Entry<String, String> column : columns.entrySet()) {
			sql.append(column.getValue()).append(" as ").append(column.getKey()).append(", ");
		}
		sql.setLength(sql.length() - 2);
		List<Map<String, Object>> relations = list(topic, "relations");
		if (relations.isEmpty()) {
			sql.append(" from ").append(String.join(", ", tableCodes));
		} else {
			sql.append(" from ").append(table(relations.get(0), "left"));
			for (Map<String, Object> relation : relations) {
				sql.append(' ').append(relation.get("topicRelationJoinType")).append(' ').append(table(relation, "right"))
						.append(" on ").append(table(relation, "left")).append('.').append(relation.get("leftColumnInstanceCode"))
						.append(" = ").append(table(relation, "right")).append('.').append(relation.get("rightColumnInstanceCode"));
			}
		}
		sql.append(" where 1=1");
		for (Map.Entry<String, Object> where : whereMap == null ? new HashMap<String, Object>().entrySet() : whereMap.entrySet()) {
			String column = columns.get(where.getKey());
			String value = paramMap == null ? null : paramMap.get(where.getKey());
			if (column == null || Tool.isNull(value)) {
				continue;
			}
			String contrast = String.valueOf(where.getValue()).replace("大于", ">").replace("小于", "<").trim().toLowerCase();
			if ("like".equals(contrast)) {
				sql.append(" and ").append(column).append(" like ").append(value("%" + value + "%", values));
			} else if ("区间".equals(contrast) || value.contains("~")) {
				String[] range = value.split("~", -1);
				if (!range[0].isEmpty()) {
					sql.append(" and ").append(column).append(" >= ").append(value(range[0], values));
				}
				if (range.length > 1 && !range[1].isEmpty()) {
					sql.append(" and ").append(column).append(" <= ").append(value(range[1], values));
				}
			} else if ("in".equals(contrast)) {
				sql.append(" and ").append(column).append(" in (");
				for (String item : value.split(",")) {
					sql.append(value(item, values)).append(',');
				}
				sql.setCharAt(sql.length() - 1, ')');
			} else if (contrast.matches("=|<>|!=|>|<|>=|<=")) {
				sql.append(" and ").append(column).append(' ').append(contrast).append(' ').append(value(value, values));
			}
		}
		return sql.toString();
	}

	private static String table(Map<String, Object> relation, String side) {
		return relation.get(side + "TableSchema") + "." + relation.get(side + "TableInstanceCode");
	}

	private static String value(String value, List<Object> values) {
		if (values == null) {
			return "'" + value.replace("'", "''") + "'";
		}
		values.add(value);
		return "?";
	}

	private static List<Map<String, Object>> list(Map<String, Object> topic, String key) {
		Object list = topic.get(key);
		return list == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) list;
	}

	/** the page asked for: the count and the page's rows keyed by column (any case), plus ROW_ID */
	private Paging query(Map<String, Object> topic, String sql, List<Object> values, Paging page) {
		String orderBy = page.getOrderBy();
		String ordered = Tool.isNull(orderBy) || !ORDER_BY.matcher(orderBy).matches() ? sql
				: "select * from (" + sql + ") t order by " + orderBy;
		Paging<Map<String, Object>> result = new Paging<Map<String, Object>>(page.getPageNum(), page.getPageSize());
		result.setOrderBy(orderBy);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		int first = page.getPageSize() > 0 ? (page.getPageNum() - 1) * page.getPageSize() : 0;
		try (Connection connection = connect(topic)) {
			try (ResultSet count = statement(connection, "select count(1) from (" + sql + ") t", values).executeQuery()) {
				count.next();
				result.setTotal(count.getLong(1));
			}
			PreparedStatement statement = statement(connection, ordered, values);
			if (page.getPageSize() > 0) {
				statement.setMaxRows(first + page.getPageSize());
			}
			try (ResultSet rs = statement.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				for (int n = 1; rs.next(); n++) {
					if (n <= first) {
						continue;
					}
					Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						row.put(meta.getColumnLabel(i), rs.getObject(i));
					}
					row.put("ROW_ID", n);
					rows.add(row);
				}
			}
		} catch (SQLException | ClassNotFoundException e) {
			throw new IllegalStateException("The metadata service cannot read the topic's data", e);
		}
		result.setList(rows);
		result.setSize(rows.size());
		result.setStartRow(first + 1);
		result.setPrePage(page.getPageNum() > 1 ? page.getPageNum() - 1 : 0);
		result.setNextPage(page.getPageNum() < result.getPages() ? page.getPageNum() + 1 : 0);
		return result;
	}

	private static PreparedStatement statement(Connection connection, String sql, List<Object> values) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < values.size(); i++) {
			statement.setObject(i + 1, values.get(i));
		}
		return statement;
	}

	private static Connection connect(Map<String, Object> topic) throws SQLException, ClassNotFoundException {
		Map<String, Object> settings = (Map<String, Object>) topic.get("datasource");
		if (settings == null) {
			throw new SQLException("The topic has no datasource");
		}
		if (Tool.isNull((String) settings.get("jdbcUrl"))) {
			DynamicDataSource dataSources = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
			DataSource dataSource = (DataSource) dataSources.getDynamicTargetDataSources().get(settings.get("datasourceCode"));
			if (dataSource == null) {
				throw new SQLException("No data source " + settings.get("datasourceCode"));
			}
			return dataSource.getConnection();
		}
		if (!Tool.isNull((String) settings.get("driverClass"))) {
			Class.forName((String) settings.get("driverClass"));
		}
		return DriverManager.getConnection((String) settings.get("jdbcUrl"), (String) settings.get("user"),
				(String) settings.get("password"));
	}
}
