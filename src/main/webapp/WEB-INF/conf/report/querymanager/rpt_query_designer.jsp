<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="savedShow" value="${reportQuery.showColumnsList}"/><c:set var="savedGroup" value="${reportQuery.groupColumnsList}"/>
<c:set var="savedQuery" value="${reportQuery.queryColumnsList}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>查询设计</title></head>
<body>
<h2>查询设计：<c:out value="${pageTitle}"/></h2>
<c:if test="${empty reportQuery.topic}"><p>请先<a href="${ctx}/report/querymanager/getAllTopic.vm">选择主题</a>，或打开<a href="${ctx}/report/querymanager/designerMain.vm">自助查询</a>。</p></c:if>
<p><a href="${ctx}/report/querymanager/jumpShowColumn.vm" target="showcolumn">显示列设置</a>
	| <a href="#" onclick="return saveAsFixed(document.getElementById('query'))">另存为固定报表</a></p>
<table border="1">
	<thead><tr><th>字段</th><th>表</th><th>显示</th><th>汇总</th><th>分组</th><th>条件</th></tr></thead>
	<tbody>
	<c:forEach items="${reportQuery.reportTopic.listMetadataTable}" var="t"><c:if test="${t.isshow == 'true'}">
		<c:forEach items="${t.listTableColumn}" var="col"><c:if test="${col.isShow == 'true'}">
		<tr class="qcol" data-table="<c:out value='${t.schema}.${t.code}'/>" data-code="<c:out value='${col.code}'/>" data-name="<c:out value='${col.displayName}'/>"
			data-input="<c:out value='${col.inputType}'/>" data-dictionary="<c:out value='${col.dictionary}'/>">
			<td><c:out value="${col.displayName}"/></td><td><c:out value="${t.name}"/></td></tr>
		</c:if></c:forEach>
	</c:if></c:forEach>
	</tbody>
</table>
<form id="query" onsubmit="return applyQuery(this)">
	<input type="hidden" name="topic" value="<c:out value='${reportQuery.topic}'/>"/>
	<input type="hidden" name="topicFrom" value="<c:out value='${reportQuery.topicFrom}'/>"/>
	<input type="hidden" name="dbtype" value="<c:out value='${reportQuery.dbtype}'/>"/>
	<input type="hidden" name="tempXmlName" value="<c:out value='${reportQuery.tempXmlName}'/>"/>
	<input type="hidden" name="queryXmlName" value="<c:out value='${reportQuery.queryXmlName}'/>"/>
	<input type="hidden" name="code" class="plancode" value="<c:out value='${reportQuery.code}'/>"/>
	<p><button type="submit">查询</button></p>
	<fieldset><legend>保存方案</legend>
		名称：<input name="name" value="<c:out value='${reportQuery.name}'/>"/>
		描述：<input name="description" value="<c:out value='${reportQuery.description}'/>"/>
		分类：<select name="sort"><c:forEach items="${sortList}" var="s">
			<option value="<c:out value='${s.showname}'/>"<c:if test="${s.showname == sortname}"> selected</c:if>><c:out value="${s.showname}"/></option></c:forEach></select>
		<label><input type="checkbox" name="auth" value="true"<c:if test="${reportQuery.auth}"> checked</c:if>/>仅自己可见</label>
		<button type="button" onclick="saveQuery(this.form, 'saveQuery')">保存</button>
	</fieldset>
</form>
<iframe id="report" name="report" style="width:100%;height:500px"></iframe>
<%@ include file="rpt_query_columns.jspf" %>
<script>initColumns();</script>
</body>
</html>
