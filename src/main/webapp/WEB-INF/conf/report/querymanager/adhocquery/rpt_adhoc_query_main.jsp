<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="savedShow" value="${showColumns}"/><c:set var="savedGroup" value="${groupColumns}"/><c:set var="savedQuery" value="${queryColumns}"/>
<c:url var="plansUrl" value="/report/querymanager/jumpPlanPage.vm"><c:param name="topic" value="${topic}"/></c:url>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>即席查询</title></head>
<body>
<h2>即席查询：<c:out value="${pageTitle}"/><c:if test="${not empty name}">（方案：<c:out value="${name}"/>）</c:if></h2>
<p>数据源 <c:out value="${datasource}"/> | <a href="${plansUrl}" target="_blank">查询方案</a>
	| <a href="${ctx}/report/querymanager/jumpShowColumn.vm" target="showcolumn">显示列设置</a>
	| <a href="#" onclick="return saveAsFixed(document.getElementById('query'))">另存为固定报表</a></p>
<table border="1">
	<thead><tr><th>字段</th><th>表</th><th>显示</th><th>汇总</th><th>分组</th><th>条件</th></tr></thead>
	<tbody id="colrows"></tbody>
</table>
<form id="query" onsubmit="return applyQuery(this)">
	<input type="hidden" name="topic" value="<c:out value='${topic}'/>"/>
	<input type="hidden" name="topicFrom" value="<c:out value='${topicFrom}'/>"/>
	<input type="hidden" name="dbtype" value="<c:out value='${dbtype}'/>"/>
	<input type="hidden" name="tempXmlName" value="<c:out value='${tempXmlName}'/>"/>
	<input type="hidden" name="queryXmlName" class="plancode" value="<c:out value='${queryXmlname}'/>"/>
	<input type="hidden" name="queryXmlname" class="plancode" value="<c:out value='${queryXmlname}'/>"/>
	<p><button type="submit">查询</button></p>
	<fieldset><legend>保存方案</legend>
		名称：<input name="name" value="<c:out value='${name}'/>"/>
		描述：<input name="description" value="<c:out value='${description}'/>"/>
		分类：<input name="sort" value="<c:out value='${sortname}'/>"/>
		<label><input type="checkbox" name="auth" value="true"<c:if test="${isAuth}"> checked</c:if>/>仅自己可见</label>
		<button type="button" onclick="saveQuery(this.form, 'saveAdhocQuery')">保存</button>
	</fieldset>
</form>
<iframe id="report" name="report" style="width:100%;height:500px"></iframe>
<%@ include file="../rpt_query_columns.jspf" %>
<script>
/* dimensions：主题的维度、数值及其分组节点(code 为 0)和字段节点；字段节点的 typeId 为 2 时是数值，元数据主题的字段节点带 topicFrom */
JSON.parse("${dimensions}").forEach(function (n) {
	var tr = document.createElement('tr');
	if (n.code == '0') {
		tr.innerHTML = '<th colspan="6"></th>';
		tr.cells[0].textContent = n.name;
	} else {
		tr.className = 'qcol';
		tr.dataset.table = n.tableCode;
		tr.dataset.code = n.code;
		tr.dataset.name = n.name;
		tr.dataset.type = n.typeId == '2' ? 'number' : 'dimension';
		tr.dataset.input = n.inputType || '';
		tr.dataset.dictionary = n.dictionary || '';
		tr.dataset.downto = n.downToColumn || '';
		tr.dataset.from = n.topicFrom || '';
		tr.dataset.datatype = n.dataType || '';
		tr.dataset.datetype = n.dateType || '';
		tr.dataset.trid = n.id;
		tr.innerHTML = '<td></td><td></td>';
		tr.cells[0].textContent = n.name;
		tr.cells[1].textContent = n.tableName;
	}
	document.getElementById('colrows').appendChild(tr);
});
initColumns();
</script>
</body>
</html>
