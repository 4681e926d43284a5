<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>授权列表</title></head>
<body>
<table border="1">
	<tr><th></th><th>类型</th><th>编码</th><th>名称</th><th>可见列</th><th>查询条件</th><th>操作</th></tr>
	<c:forEach items="${authList}" var="a">
		<c:url var="u" value="/report/reportsortmanager/auth/designerAuthEdit.vm"><c:param name="xmlname" value="${xmlname}"/><c:param name="id" value="${a.id}"/></c:url>
		<tr><td><input type="checkbox" name="id" value="<c:out value='${a.id}'/>"/></td>
			<td><c:out value="${a.type}"/></td><td><c:out value="${a.code}"/></td><td><c:out value="${a.name}"/></td>
			<td><c:out value="${a.cols}"/></td><td><c:out value="${a.queryParams}"/></td>
			<td><a href="${u}" target="edit">编辑</a></td></tr>
	</c:forEach>
</table>
<button onclick="deleteAuth()">删除所选</button>
<script>
function deleteAuth() {
	var ids = [];
	document.querySelectorAll('input[name=id]:checked').forEach(function (box) { ids.push(box.value); });
	if (!ids.length) { return; }
	fetch('${ctx}/report/reportsortmanager/auth/deleteAuth.vm', {method: 'POST',
		body: new URLSearchParams({id: ids.join(','), xmlname: '<c:out value="${xmlname}"/>'})})
		.then(function (r) { return r.text(); })
		.then(function (r) { alert(r); location.reload(); });
}
</script>
</body>
</html>
