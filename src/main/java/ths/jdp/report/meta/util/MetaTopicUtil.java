/*
 * Reads column and table attributes out of nested topic metadata maps, choosing the keys by column
 * source: "table" reads the nested instance map and instance ids, "dataset" reads the nested
 * datasetColumn map, and any other source yields an empty string. The getters all expect the same
 * columnInfo map shape, and trans2MetadataTableColumn calls them one after another to fill a
 * MetadataTableColumn. transferDateType and transferContrastMode turn coded topic settings into a
 * date pattern or a comparison token, each falling back to a default for unknown codes.
 */
package ths.jdp.report.meta.util;

import java.util.Map;

import ths.jdp.report.table.bean.MetadataTableColumn;
import ths.jdp.util.Tool;

/**
 * 主题表的sql拼接生成的工具类
 */

public class MetaTopicUtil {

    /**
     * Source matching ignores case, so "TABLE" and "Table" both take the table branch. The
     * unchecked cast assumes the nested value is a String map, and a missing instance or
     * datasetColumn entry throws NullPointerException when it is read.
     */
    public static String getColumnCode(String columnSrc, Map<String, Object> columnInfo) {
        String colname = "";
        if ("table".equalsIgnoreCase(columnSrc)) {
            Map<String, String> instance = (Map<String, String>) columnInfo.get("instance");
            colname = instance.get("instanceCode");
        } else if ("dataset".equalsIgnoreCase(columnSrc)) {
            Map<String, String> column = (Map<String, String>) columnInfo.get("datasetColumn");
            colname = column.get("columnName");
        }
        return colname;
    }

    /**
     * Only table-sourced columns carry a schema here, so a dataset column gets an empty string and
     * callers must allow for that when prefixing names.
     */
    public static String getTableSchema(String columnSrc, Map<String, Object> columnInfo) {
        String tableSchema = "";
        if ("table".equalsIgnoreCase(columnSrc)) {
            Map<String, String> instance = (Map<String, String>) columnInfo.get("instance");
            tableSchema = instance.get("tableSchema");
        }
        return tableSchema;
    }

    /**
     * Unlike the other getters, this reads the id straight off columnInfo rather than from a
     * nested map, and String.valueOf turns an absent key into the text "null" rather than an empty
     * string.
     */
    public static String getColumnId(String columnSrc, Map<String, Object> columnInfo) {
        String columnId = "";
        if ("table".equalsIgnoreCase(columnSrc)) {

            columnId = String.valueOf(columnInfo.get("instanceId"));
        } else if ("dataset".equalsIgnoreCase(columnSrc)) {
            columnId = String.valueOf(columnInfo.get("datasetColumnId"));
        }
        return columnId;
    }

    /**
     * For dataset columns the description goes through String.valueOf, so a missing columnDesc
     * becomes "null", while the table branch returns the raw value, which may be null.
     */
    public static String getColumnName(String columnSrc, Map<String, Object> columnInfo) {
        String columnName = "";
        if ("table".equalsIgnoreCase(columnSrc)) {
            Map<String, String> instance = (Map<String, String>) columnInfo.get("instance");
            columnName = instance.get("instanceName");
        } else if ("dataset".equalsIgnoreCase(columnSrc)) {
            Map<String, String> column = (Map<String, String>) columnInfo.get("datasetColumn");
            columnName = String.valueOf(column.get("columnDesc"));
        }
        return columnName;
    }

    /**
     * For table columns, builds a schema-qualified name by looking up the owning table in tableMap
     * under tableInstanceId as a string. For example, tableSchema "rpt" and tableInstanceCode
     * "t_area" give "rpt.t_area". tableMap must hold that id with an instance map, or the lookup
     * chain throws. Dataset columns always get the fixed alias "table1".
     */
    public static String getColumnTableCode(String columnSrc, Map<String, Object> columnInfo, Map<String, Map<String, Object>> tableMap) {
        String tableCode = "";
        if ("table".equalsIgnoreCase(columnSrc)) {
            tableCode = String.valueOf(columnInfo.get("tableInstanceCode"));
            String tableInstanceId = String.valueOf(columnInfo.get("tableInstanceId"));
            Map<String, Object> tableInfo = tableMap.get(tableInstanceId);
            Map<String, Object> tableInstance = (Map<String, Object>) tableInfo.get("instance");
            String schmea = String.valueOf(tableInstance.get("tableSchema"));
            tableCode = schmea + "." + tableCode;
        } else if ("dataset".equalsIgnoreCase(columnSrc)) {
            tableCode = "table1";
        }
        return tableCode;
    }

    public static String getColumnDataType(String columnSrc, Map<String, Object> columnInfo) {
        String dataType = "";
        if ("table".equalsIgnoreCase(columnSrc)) {
            Map<String, String> instance = (Map<String, String>) columnInfo.get("instance");
            dataType = instance.get("columnDatatype");
        } else if ("dataset".equalsIgnoreCase(columnSrc)) {
            Map<String, String> column = (Map<String, String>) columnInfo.get("datasetColumn");
            dataType = String.valueOf(column.get("columnDataType"));
        }
        return dataType;
    }

    /**
     * 将1,2,3,4等时间类型装换成对应的日期格式，否则返回yyyy-MM-dd
     *
     * @param topicType
     * @return
     */
    public static String transferDateType(String topicType) {
        // Starting from the day pattern means null, blank or unlisted codes are treated as day
        // granularity, the same as code 1.
        String returnValue = "yyyy-MM-dd";
        //day(日),month(月),year(年),datetime(日期时间)
        if ("1".equals(topicType)) {
            returnValue = "yyyy-MM-dd";
        } else if ("2".equals(topicType)) {
            returnValue = "yyyy-MM";
        } else if ("3".equals(topicType)) {
            returnValue = "yyyy";
        } else if ("4".equals(topicType)) {
            returnValue = "yyyy-MM-dd HH:mm:ss";
        }
        return returnValue;
    }

    /**
     * 主题过滤条件匹配对应的sql表达式
     *
     * @param topicType
     * @return
     */
    public static String transferContrastMode(String topicType) {
        // Unknown or null codes fall back to like, the same result as LIKE. Matching is
        // case-sensitive, so "equals" also yields like.
        String returnValue = "like";
        if ("LIKE".equals(topicType)) {
            returnValue = "like";
        } else if ("EQUALS".equals(topicType)) {
            returnValue = "=";
        } else if ("GREATERTHAN_EQUALS".equals(topicType)) {
            returnValue = "大于=";
        } else if ("LESSTHAN_EQUALS".equals(topicType)) {
            returnValue = "小于=";
        } else if ("GREATERTHAN".equals(topicType)) {
            returnValue = "大于";
        } else if ("LESSTHAN".equals(topicType)) {
            returnValue = "小于";
        } else if ("SECTION".equals(topicType)) {
            returnValue = "区间";
        }
        return returnValue;
    }

    /**
     * A null columnInfo returns an empty column instead of failing. The table field comes from
     * tableInstanceCode without a schema prefix, unlike getColumnTableCode. inputType is
     * lower-cased after String.valueOf, so a missing control type becomes "null".
     */
    public static MetadataTableColumn trans2MetadataTableColumn(Map<String, Object> columnInfo, String columnSrc) {
        MetadataTableColumn metadataTableColumn = new MetadataTableColumn();
        if (columnInfo == null) {
            return metadataTableColumn;
        }
        metadataTableColumn.setId(getColumnId(columnSrc, columnInfo));
        metadataTableColumn.setCode(getColumnCode(columnSrc, columnInfo));
        metadataTableColumn.setTable(String.valueOf(columnInfo.get("tableInstanceCode")));
        metadataTableColumn.setDisplayName(getColumnName(columnSrc, columnInfo));
        //字段类型
        metadataTableColumn.setDataType(getColumnDataType(columnSrc, columnInfo));
        //时间粒度
        metadataTableColumn.setDateType(transferDateType(String.valueOf(columnInfo.get("queryColumnDateType"))));
        //输入框类型
        metadataTableColumn.setInputType(String.valueOf(columnInfo.get("queryColumnControlType")).toLowerCase());

        //计算精度
        String precision = Tool.isNull(String.valueOf(columnInfo.get("queryColumnPrecision"))) ? "" : String.valueOf(columnInfo.get("queryColumnPrecision"));
        metadataTableColumn.setPrecision(precision);

        // As with precision above, the drill-down column id becomes an empty string whenever
        // Tool.isNull rejects its stringified value.
        String downToColumn = Tool.isNull(String.valueOf(columnInfo.get("downToColumnId"))) ? "" : String.valueOf(columnInfo.get("downToColumnId"));
        metadataTableColumn.setDownToColumn(downToColumn);

        return metadataTableColumn;
    }
}
