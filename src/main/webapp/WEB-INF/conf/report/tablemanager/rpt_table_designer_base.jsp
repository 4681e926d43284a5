<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="t" value="${xmlParse.metadataTable}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据表基本属性</title></head>
<body>
<c:if test="${not empty xmlname}">
	<c:url var="fieldUrl" value="/report/tableManager/eidtTable.vm"><c:param name="jumpurl" value="rpt_table_designer_field"/><c:param name="xmlname" value="${xmlname}"/></c:url>
	<c:url var="relationUrl" value="/report/tableManager/eidtTable.vm"><c:param name="jumpurl" value="rpt_table_designer_relation"/><c:param name="xmlname" value="${xmlname}"/></c:url>
	<p>基本属性 | <a href="${fieldUrl}">字段</a> | <a href="${relationUrl}">关联关系</a></p>
</c:if>
<h3>数据表基本属性 <c:out value="${xmlname}"/></h3>
<form id="f" action="${ctx}/report/tableManager/saveBase.vm" method="post">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<input type="hidden" name="id" value="<c:out value='${t.id}'/>"/>
	<p>表名：<input name="code" value="<c:out value='${t.code}'/>"/></p>
	<p>名称：<input name="name" value="<c:out value='${t.name}'/>"/></p>
	<p>Schema：<input name="schema" value="<c:out value='${t.schema}'/>"/></p>
	<p>数据源：<select name="datasource">
		<c:forEach items="${dataSourceIdList}" var="ds"><option value="${ds}" ${ds == t.datasource ? 'selected' : ''}>${ds}</option></c:forEach>
	</select></p>
	<p>状态：<select name="state"><option value="true">启用</option><option value="false" ${t.state == 'false' ? 'selected' : ''}>停用</option></select></p>
	<p>描述：<textarea name="description"><c:out value="${t.description}"/></textarea></p>
	<c:if test="${empty xmlname}">
		<p>分类：<select name="sortid">
			<c:forEach items="${sortList}" var="s"><option value="${s.id}" ${s.id == sortid ? 'selected' : ''}>${s.showname}</option></c:forEach>
		</select></p>
	</c:if>
	<button type="submit">保存</button>
</form>
<script>
document.getElementById('f').onsubmit = function () {
	fetch(this.action, {method: 'POST', body: new URLSearchParams(new FormData(this))})
		.then(function (r) { return r.json(); })
		.then(function (r) {
			location.href = '${ctx}/report/tableManager/eidtTable.vm?jumpurl=rpt_table_designer_base&xmlname=' + encodeURIComponent(r.xmlname);
		});
	return false;
};
</script>
</body>
</html>
