<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 数据字典新增/编辑：提交到 createDictionary（code, name, desc, state, type, datasource, schema, sql, item） --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="d" value="${reportDictionary}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据字典</title><%@ include file="../../reportmanager/rpt_dialog.jspf" %></head>
<body>
<h1>${empty d ? '新增数据字典' : '编辑数据字典'}</h1>
<form action="${ctx}/report/dictionary/createDictionary.vm" method="post" onsubmit="return save(this)">
<table>
	<tr><td>编码</td><td><input name="code" value="<c:out value='${d.code}'/>"${empty d ? '' : ' readonly'} required></td></tr>
	<tr><td>名称</td><td><input name="name" value="<c:out value='${d.name}'/>" required></td></tr>
	<tr><td>描述</td><td><input name="desc" value="<c:out value='${d.description}'/>"></td></tr>
	<tr><td>状态</td><td><select name="state">
		<option value="1">启用</option>
		<option value="0"<c:if test="${d.state == '0'}"> selected</c:if>>停用</option>
	</select></td></tr>
	<tr><td>类型</td><td>
		<label><input type="radio" name="type" value="SQL"<c:if test="${d.type != 'ITEM'}"> checked</c:if>>SQL</label>
		<label><input type="radio" name="type" value="ITEM"<c:if test="${d.type == 'ITEM'}"> checked</c:if>>字典项</label>
	</td></tr>
	<tr><td>数据源</td><td><select name="datasource" onchange="loadSchemas()">
		<c:forEach items="${dataSourceIdList}" var="ds">
		<option value="${ds}"<c:if test="${ds == d.datasource}"> selected</c:if>>${ds}</option>
		</c:forEach>
	</select></td></tr>
	<tr><td>Schema</td><td><select name="schema"><option value="<c:out value='${d.schema}'/>"><c:out value="${d.schema}"/></option></select></td></tr>
	<tr><td>SQL（两列：编码、名称）</td><td><textarea name="sql" rows="5" cols="60"><c:out value="${d.sql}"/></textarea>
		<button type="button" onclick="checkSql()">检查SQL</button> <span id="sqlcheck"></span></td></tr>
	<tr><td>字典项（序号:编码:名称,…）</td><td><textarea name="item" rows="3" cols="60"><c:forEach items="${d.items}" var="it" varStatus="s"><c:if test="${!s.first}">,</c:if>${s.count}:<c:out value="${it.key}"/>:<c:out value="${it.value}"/></c:forEach></textarea></td></tr>
</table>
<button type="submit">保存</button>
</form>
<script>
function getJson(url, done) {
	var x = new XMLHttpRequest();
	x.open('GET', '${ctx}/report/dictionary/' + url);
	x.onload = function () { done(JSON.parse(x.responseText)); };
	x.send();
}
function loadSchemas() {
	var f = document.forms[0], keep = f.schema.value;
	getJson('getSchema.vm?datasource=' + encodeURIComponent(f.datasource.value), function (r) {
		f.schema.options.length = 0;
		JSON.parse(r.message).forEach(function (s) { f.schema.add(new Option(s, s, false, s == keep)); });
	});
}
function checkSql() {
	var f = document.forms[0];
	getJson('toValidataSql.vm?datasource=' + encodeURIComponent(f.datasource.value) + '&sql=' + encodeURIComponent(f.sql.value), function (r) {
		document.getElementById('sqlcheck').textContent = r.operate == 'false' ? 'SQL须返回两列：编码、名称' : r.message;
	});
}
/* 保存后显示所存的字典 */
function save(f) {
	var saved = function () { location.replace(ctx + '/report/dictionary/addNewDictionary.vm?code=' + encodeURIComponent(f.code.value)); };
	if (f.code.readOnly) {
		return postForm(f, saved);
	}
	getJson('toValidataCode.vm?code=' + encodeURIComponent(f.code.value), function (r) {
		if (r.operate == 'true') {
			postForm(f, saved);
		} else {
			alert('编码已存在');
		}
	});
	return false;
}
loadSchemas();
</script>
</body>
</html>
