/*
 * Builds dialect-specific SQL fragments as plain strings. Each public method first maps the
 * dialect name to a canonical key through normalize, then branches on that key, and converts Java
 * date patterns with the two format helpers where the SQL function needs one.
 */
package ths.jdp.util;

/**
 * 按数据库方言生成SQL片段。方言为小写：mysql、postgresql、oracle、sqlserver、db2、dm、kingbase
 * （也接受ReportDataSource.getDatabaseType的小写结果，如microsoft sql server、kingbasees）。
 * 日期格式为Java格式，如yyyy-MM-dd HH:mm:ss。值须已由调用方转义。
 */
public class SqlUtils {

	/**
	 * 文本值按格式转为日期的表达式，以空格开头；未知方言时为文本值本身
	 */
	public static String getCharToDate(String value, String format, String dialect) {
		String type = normalize(dialect);
		if ("mysql".equals(type)) {
			return " str_to_date('" + value + "','" + toMysqlFormat(format) + "')";
		}
		if ("postgresql".equals(type) || "kingbase".equals(type)) {
			return " to_timestamp('" + value + "','" + toOracleFormat(format) + "')";
		}
		if ("oracle".equals(type) || "dm".equals(type) || "db2".equals(type)) {
			return " to_date('" + value + "','" + toOracleFormat(format) + "')";
		}
		if ("sqlserver".equals(type)) {
			// Style 120 fixes the input layout as yyyy-mm-dd hh:mi:ss, so format is ignored for
			// SQL Server.
			return " convert(datetime,'" + value + "',120)";
		}
		return " '" + value + "'";
	}

	/**
	 * 日期字段按格式转为文本的表达式；未知方言时为字段本身
	 */
	public static String dateFieldToChar(String column, String format, String dialect) {
		String type = normalize(dialect);
		if ("mysql".equals(type)) {
			return "date_format(" + column + ",'" + toMysqlFormat(format) + "')";
		}
		if ("sqlserver".equals(type)) {
			// The varchar length cuts the style 120 text to the pattern's length: yyyy-MM-dd has
			// 10 characters, so only the date part is kept.
			return "convert(varchar(" + format.length() + ")," + column + ",120)";
		}
		// Reached by postgresql, kingbase, oracle, db2 and dm; a null key from normalize falls
		// through to the bare column.
		if (type != null) {
			return "to_char(" + column + ",'" + toOracleFormat(format) + "')";
		}
		return column;
	}

	/**
	 * 拼接 'prefix' + 字段 + 'suffix' 的表达式
	 */
	public static String getConcatString(String dialect, String column, String prefix, String suffix) {
		String type = normalize(dialect);
		if ("mysql".equals(type)) {
			return "concat('" + prefix + "'," + column + ",'" + suffix + "')";
		}
		if ("sqlserver".equals(type)) {
			return "'" + prefix + "'+" + column + "+'" + suffix + "'";
		}
		return "'" + prefix + "'||" + column + "||'" + suffix + "'";
	}

	/**
	 * Maps a free-form name to a canonical key by case-insensitive substring tests, e.g. MariaDB
	 * becomes mysql. Null or no match yields null, which every caller treats as an unknown
	 * dialect.
	 */
	private static String normalize(String dialect) {
		if (dialect == null) {
			return null;
		}
		String name = dialect.toLowerCase();
		if (name.contains("mysql") || name.contains("mariadb")) {
			return "mysql";
		}
		if (name.contains("postgresql")) {
			return "postgresql";
		}
		if (name.contains("kingbase")) {
			return "kingbase";
		}
		if (name.contains("sqlserver") || name.contains("sql server")) {
			return "sqlserver";
		}
		if (name.contains("oracle")) {
			return "oracle";
		}
		if (name.contains("db2")) {
			return "db2";
		}
		// Only the exact name dm matches, so longer names that merely contain those two letters
		// stay unknown.
		if ("dm".equals(name)) {
			return "dm";
		}
		return null;
	}

	/** Java日期格式转MySQL格式，如yyyy-MM-dd HH:mm:ss → %Y-%m-%d %H:%i:%s */
	private static String toMysqlFormat(String format) {
		// Replacements are case-sensitive, so month MM and minute mm stay distinct, and the %m
		// inserted for the month holds no mm for the later step to touch.
		return format.replace("yyyy", "%Y").replace("MM", "%m").replace("dd", "%d").replace("HH", "%H")
				.replace("mm", "%i").replace("ss", "%s");
	}

	/** Java日期格式转Oracle/PostgreSQL格式，如yyyy-MM-dd HH:mm:ss → YYYY-MM-DD HH24:MI:SS */
	private static String toOracleFormat(String format) {
		// MM is left as it is because it already means month here; HH becomes HH24 before mm is
		// handled.
		return format.replace("yyyy", "YYYY").replace("dd", "DD").replace("HH", "HH24").replace("mm", "MI")
				.replace("ss", "SS");
	}
}
