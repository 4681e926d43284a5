/*
 * Holds one multi-table report query: its identity and state fields, the chosen topic, and three
 * column selections that each exist both as raw JSON text and as a list of MetadataTableColumn.
 * The list getters parse the text on their first call and cache the result, building each column
 * through getMetadataTableColumn. That method either reads the column straight from the JSON or
 * clones it from MetadataContext, depending on topicFrom. getPropertyMap flattens the scalar
 * fields into a string map and assigns an id on first use.
 */
package ths.jdp.report.query.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.meta.enums.TopicFromEnum;
import ths.jdp.report.table.bean.MetadataContext;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.bean.MetadataTableColumn;
import ths.jdp.report.topic.bean.ReportTopic;

/**
 * 多表联合报表查询bean
 */

public class ReportQuery {

    private String id=null;//自动生成报表id

    private String code;//code

    private String name;//名称

    private String datasource;//数据源

    private String state;//状态

    private String description;//描述

    private String queryXmlName;//存放查询信息xml名称

    private String reportXmlName;//报表名称

    private String tempXmlName;//固定查询转化后报表临时xml在页面获取

    private String topic;//主题名称

    private String topicFrom;//主题来源

    /**
     * Filled by TransformManager.initReportTopic when a topic is turned into a fixed query report.
     */
    private ReportTopic reportTopic;//主题表

    private String tableTreeHtml;//左侧表树

    private String sql;//查询sql

    private boolean issave=false;

    private String dbtype;//数据库类型

    private String basisCol;//基础列主键(通用指标时有值)

    private String createUser;

    private boolean isAuth;

    private String authUsers;

    /**
     * Parsed form of showColumns. Once built or set, it is returned as is, even if showColumns
     * changes later.
     */
    private List<MetadataTableColumn> showColumnsList;

    /**
     * Comma-separated JSON objects without enclosing brackets; the list getters wrap the text in [
     * ] before parsing.
     */
    private String showColumns;

    private List<MetadataTableColumn> groupColumnsList;

    private String groupColumns;

    private List<MetadataTableColumn> queryColumnsList;

    private String queryColumns;

    private List<MetadataTable> tables;

    /**
     * 获取查询属性Map
     */
    public HashMap<String,String> getPropertyMap(){
        // Changes the bean: an empty id is replaced by the current millisecond and kept, so later
        // calls and getId return that same value. description and authUsers are blanked when
        // empty, while other fields may map to null, and isAuth becomes "true" or "false".
        HashMap<String,String> map = new HashMap<String,String>();
        if(Tool.isNull(id)){
            id=String.valueOf(System.currentTimeMillis());
        }
        map.put("id", id);
        map.put("code", code);
        map.put("name", name);
        map.put("datasource", datasource);
        map.put("state", state);
        map.put("description", Tool.isNull(description)?"":description);
        map.put("topic", topic);
        map.put("reportxmlname", reportXmlName);
        map.put("tempxmlname", tempXmlName);
        map.put("createUser", createUser);
        map.put("isAuth", isAuth+"");
        map.put("authUsers", Tool.isNull(authUsers)?"":authUsers);
        map.put("topicFrom", topicFrom);
        return map;
    }

    public boolean isIssave() {
        return issave;
    }

    public void setIssave(boolean issave) {
        this.issave = issave;
    }

    public String getReportXmlName() {
        return reportXmlName;
    }

    public void setReportXmlName(String reportXmlName) {
        this.reportXmlName = reportXmlName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQueryXmlName() {
        return queryXmlName;
    }

    public void setQueryXmlName(String queryXmlName) {
        this.queryXmlName = queryXmlName;
    }

    public List<MetadataTable> getTables() {
        return tables;
    }

    public void setTables(List<MetadataTable> tables) {
        this.tables = tables;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<MetadataTableColumn> getShowColumnsList() {
        // Builds the list only when none is cached and the text is non-empty; with neither, the
        // method returns null. For example, text holding two objects separated by a comma becomes
        // a two-element array after wrapping.
        if(showColumnsList==null&&!Tool.isNull(showColumns)){
            showColumnsList = new ArrayList<MetadataTableColumn>();
            MetadataTableColumn column;
            String tempShowColumns="["+this.showColumns+"]";
            JSONArray jsonarray = JSONArray.fromObject(tempShowColumns);
            JSONObject jsonObj;
            for(int i=0;i<jsonarray.size();i++){
                jsonObj = jsonarray.getJSONObject(i);

                column = getMetadataTableColumn(jsonObj);
                // Display options are optional and are copied only when their key is present;
                // otherwise the column keeps its existing value, which for context-sourced columns
                // is the value cloned from the metadata.
                if(jsonObj.containsKey("sortdirect")){
                    column.setSortdirect(jsonObj.getString("sortdirect"));
                }
                if(jsonObj.containsKey("align")){
                    column.setAlign(jsonObj.getString("align"));
                }
                if(jsonObj.containsKey("comma")){
                    column.setComma(jsonObj.getString("comma"));
                }
                if(jsonObj.containsKey("precision")){
                    column.setPrecision(jsonObj.getString("precision"));
                }
                if(jsonObj.containsKey("cumulativefunction")){
                    column.setCumulativeFunction(jsonObj.getString("cumulativefunction"));
                }
                if(jsonObj.containsKey("format")){
                    column.setFormat(jsonObj.getString("format"));
                }
                if(jsonObj.containsKey("dimensionType")){
                    column.setDimensionType(jsonObj.getString("dimensionType"));
                }
                if(jsonObj.containsKey("downToColumn")){
                    column.setDownToColumn(jsonObj.getString("downToColumn"));
                }
                showColumnsList.add(column);
            }
        }
        return showColumnsList;
    }

    /**
     * Setting a list bypasses parsing, and passing null lets the next getShowColumnsList call
     * parse showColumns again.
     */
    public void setShowColumnsList(List<MetadataTableColumn> showColumnsList) {
        this.showColumnsList = showColumnsList;
    }

    /**
     * Returns the raw text as stored; it is not regenerated from showColumnsList.
     */
    public String getShowColumns() {
        return showColumns;
    }

    public void setShowColumns(String showColumns) {
        this.showColumns = showColumns;
    }

    public List<MetadataTableColumn> getGroupColumnsList() {
        // Parsed and cached the same way as the show list. Here every entry must carry tablecode,
        // because getString throws when the key is missing.
        if(groupColumnsList==null&&!Tool.isNull(groupColumns)){
            groupColumnsList = new ArrayList<MetadataTableColumn>();
            MetadataTableColumn column;
            String tempColumns="["+this.groupColumns+"]";
            JSONArray jsonarray = JSONArray.fromObject(tempColumns);
            JSONObject jsonObj;
            for(int i=0;i<jsonarray.size();i++){
                jsonObj = jsonarray.getJSONObject(i);

                column = getMetadataTableColumn(jsonObj);
                column.setTable(jsonObj.getString("tablecode"));
                if(jsonObj.containsKey("backgColor")){
                    column.setBackgColor(jsonObj.getString("backgColor"));
                }
                groupColumnsList.add(column);
            }
        }
        return groupColumnsList;
    }

    /**
     * Same rule as setShowColumnsList: null lets groupColumns be parsed again.
     */
    public void setGroupColumnsList(List<MetadataTableColumn> groupColumnsList) {
        this.groupColumnsList = groupColumnsList;
    }

    public String getGroupColumns() {
        return groupColumns;
    }

    public void setGroupColumns(String groupColumns) {
        this.groupColumns = groupColumns;
    }

    public List<MetadataTableColumn> getQueryColumnsList() {
        // Parsed and cached like the other lists; each entry must have tablecode.
        if(queryColumnsList==null&&!Tool.isNull(queryColumns)){
            queryColumnsList = new ArrayList<MetadataTableColumn>();
            MetadataTableColumn column;
            String tempColumns="["+this.queryColumns+"]";
            JSONArray jsonarray = JSONArray.fromObject(tempColumns);
            JSONObject jsonObj;
            for(int i=0;i<jsonarray.size();i++){
                jsonObj = jsonarray.getJSONObject(i);

                column = getMetadataTableColumn(jsonObj);
                column.setTable(jsonObj.getString("tablecode"));
                // An entry with relationValue carries only that. Any other entry must have all
                // four of queryvalue, querytext, operator and operatortext, or getString throws.
                if(jsonObj.containsKey("relationValue")){
                    column.setRelationValue(jsonObj.getString("relationValue"));
                }else{
                    column.setQueryValue(jsonObj.getString("queryvalue"));
                    column.setQueryText(jsonObj.getString("querytext"));
                    column.setOperator(jsonObj.getString("operator"));
                    column.setOperatorText(jsonObj.getString("operatortext"));
                }
                queryColumnsList.add(column);
            }
        }
        return queryColumnsList;
    }

    /**
     * topicFrom decides how the column is built. The META code builds a new column from JSON keys,
     * requiring tablecode, columncode and columnname. A missing or other value looks the column up
     * in MetadataContext by table and column code and edits the clone() result. That lookup must
     * find a column, since a null result makes the clone call throw.
     */
    private MetadataTableColumn getMetadataTableColumn(JSONObject jsonObj) {
        MetadataTableColumn column = null;
        String topicFrom = null;
        if(jsonObj.containsKey("topicFrom")){
            topicFrom = jsonObj.getString("topicFrom");
        }
        // Comparing from the enum side means a missing topicFrom, held as null, simply takes the
        // else branch.
        if(TopicFromEnum.META.getCode().equals(topicFrom)){
            column = new MetadataTableColumn();
            // dataType, inputType, dateType and trid are optional here and are set only when
            // present.
            column.setTable(jsonObj.getString("tablecode"));
            column.setCode(jsonObj.getString("columncode"));
            column.setDisplayName(jsonObj.getString("columnname"));
            if(jsonObj.containsKey("dataType")){
                column.setDataType(jsonObj.getString("dataType"));
            }
            if(jsonObj.containsKey("inputType")){
                column.setInputType(jsonObj.getString("inputType"));
            }
            if(jsonObj.containsKey("dateType")){
                column.setDateType(jsonObj.getString("dateType"));
            }
            if(jsonObj.containsKey("trid")){
                column.setId(jsonObj.getString("trid"));
            }
        }else{
            column = (MetadataTableColumn) MetadataContext.getColumn(jsonObj.getString("tablecode"), jsonObj.getString("columncode")).clone();
            //如果是数据元，存储表名返回页面使用
            column.setTable(jsonObj.getString("tablecode"));
            column.setDisplayName(jsonObj.getString("columnname"));
            // Context columns get an id of table.code; for example, tablecode t_area and code name
            // give "t_area.name". META columns take trid instead, when it is present.
            column.setId(column.getTable()+"."+column.getCode());
        }
        return column;
    }

    /**
     * Same rule as setShowColumnsList: null lets queryColumns be parsed again.
     */
    public void setQueryColumnsList(List<MetadataTableColumn> queryColumnsList) {
        this.queryColumnsList = queryColumnsList;
    }

    public String getQueryColumns() {
        return queryColumns;
    }

    public void setQueryColumns(String queryColumns) {
        this.queryColumns = queryColumns;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public ReportTopic getReportTopic() {
        return reportTopic;
    }

    public void setReportTopic(ReportTopic reportTopic) {
        this.reportTopic = reportTopic;
    }

    public String getTableTreeHtml() {
        return tableTreeHtml;
    }

    public void setTableTreeHtml(String tableTreeHtml) {
        this.tableTreeHtml = tableTreeHtml;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getDbtype() {
        return dbtype;
    }

    public void setDbtype(String dbtype) {
        this.dbtype = dbtype;
    }

    public String getBasisCol() {
        return basisCol;
    }

    public void setBasisCol(String basisCol) {
        this.basisCol = basisCol;
    }

    public String getTempXmlName() {
        return tempXmlName;
    }

    public void setTempXmlName(String tempXmlName) {
        this.tempXmlName = tempXmlName;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public boolean isAuth() {
        return isAuth;
    }

    public void setAuth(boolean isAuth) {
        this.isAuth = isAuth;
    }

    public String getAuthUsers() {
        return authUsers;
    }

    public void setAuthUsers(String authUsers) {
        this.authUsers = authUsers;
    }

    public String getTopicFrom() {
        return topicFrom;
    }

    public void setTopicFrom(String topicFrom) {
        this.topicFrom = topicFrom;
    }

}
