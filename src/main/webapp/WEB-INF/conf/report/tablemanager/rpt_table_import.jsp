<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>从数据库导入数据表</title><%@ include file="../reportmanager/rpt_dialog.jspf" %></head>
<body>
<h3>从数据库导入数据表</h3>
<form id="f" action="${ctx}/report/tableManager/importTables.vm" method="post" onsubmit="return postForm(this, function () {})">
	<p>数据源：<select name="datasource" onchange="load('findSchemas', 'schemas')">
		<c:forEach items="${dataSourceIdList}" var="ds"><option value="${ds}">${ds}</option></c:forEach>
	</select></p>
	<p>Schema：<input name="schema" list="schemas" onchange="load('getTableBySchemas', 'tables')"/><datalist id="schemas"></datalist></p>
	<p>数据表：<select id="tables" multiple size="10" onchange="pick()"></select><br/>
		选中的表(逗号分隔)：<input name="allTable" size="60"/></p>
	<p>已存在时：<label><input type="radio" name="type" value="Cover"/>覆盖</label>
		<label><input type="radio" name="type" value="Ignore" checked/>忽略</label>
		<label><input type="radio" name="type" value="update"/>补充新字段</label></p>
	<p>分类：<select name="sortid">
		<c:forEach items="${sortList}" var="s"><option value="${s.id}" ${s.id == sortid ? 'selected' : ''}>${s.showname}</option></c:forEach>
	</select></p>
	<button type="submit">导入</button>
</form>
<script>
var f = document.getElementById('f');
function load(url, target) {
	fetch('${ctx}/report/tableManager/' + url + '.vm', {method: 'POST', body: new URLSearchParams({datasource: f.datasource.value, schema: f.schema.value})})
		.then(function (r) { return r.json(); })
		.then(function (r) {
			var el = document.getElementById(target);
			el.innerHTML = '';
			JSON.parse(r.message).forEach(function (v) { el.appendChild(new Option(v, v)); });
		});
}
function pick() {
	f.allTable.value = Array.prototype.map.call(document.getElementById('tables').selectedOptions, function (o) { return o.value; }).join(',');
}
load('findSchemas', 'schemas');
</script>
</body>
</html>
