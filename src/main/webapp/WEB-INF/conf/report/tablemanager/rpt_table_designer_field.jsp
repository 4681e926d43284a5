<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:url var="baseUrl" value="/report/tableManager/eidtTable.vm"><c:param name="jumpurl" value="rpt_table_designer_base"/><c:param name="xmlname" value="${xmlname}"/></c:url>
<c:url var="relationUrl" value="/report/tableManager/eidtTable.vm"><c:param name="jumpurl" value="rpt_table_designer_relation"/><c:param name="xmlname" value="${xmlname}"/></c:url>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据表字段</title></head>
<body>
<p><a href="${baseUrl}">基本属性</a> | 字段 | <a href="${relationUrl}">关联关系</a></p>
<h3>字段 <c:out value="${xmlname}"/></h3>
<table border="1">
	<tr><th>字段</th><th>名称</th><th>类型</th><th>长度</th><th>精度</th><th>主键</th><th>可空</th><th>字典</th><th>操作</th></tr>
	<c:forEach items="${xmlParse.listTableColumn}" var="col">
		<c:url var="editUrl" value="/report/tableManager/showField.vm"><c:param name="jumpurl" value="rpt_table_field_edit"/><c:param name="xmlname" value="${xmlname}"/><c:param name="id" value="${col.id}"/></c:url>
		<tr><td><c:out value="${col.code}"/></td><td><c:out value="${col.displayName}"/></td><td><c:out value="${col.dataType}"/></td>
			<td><c:out value="${col.length}"/></td><td><c:out value="${col.precision}"/></td><td><c:out value="${col.isPrimary}"/></td>
			<td><c:out value="${col.isNull}"/></td><td><c:out value="${col.dictionary}"/></td>
			<td><a href="${editUrl}">编辑</a>
				<form action="${ctx}/report/tableManager/deleteField.vm" method="post" style="display:inline">
					<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/><input type="hidden" name="id" value="<c:out value='${col.id}'/>"/>
					<button type="submit">删除</button></form></td></tr>
	</c:forEach>
</table>
<form action="${ctx}/report/tableManager/saveField.vm" method="post">
	<fieldset><legend>新增字段</legend>
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	字段：<input name="code"/> 名称：<input name="name"/> 类型：<input name="datatype" size="10"/>
	长度：<input name="length" size="4"/> 精度：<input name="precision" size="4"/>
	主键：<select name="isprimary"><option>false</option><option>true</option></select>
	可空：<select name="isnull"><option>true</option><option>false</option></select>
	<button type="submit">新增</button></fieldset>
</form>
<script>
Array.prototype.forEach.call(document.forms, function (f) {
	f.onsubmit = function () {
		fetch(f.action, {method: 'POST', body: new URLSearchParams(new FormData(f))})
			.then(function (r) { return r.json(); })
			.then(function (r) { alert(r.message); location.reload(); });
		return false;
	};
});
</script>
</body>
</html>
