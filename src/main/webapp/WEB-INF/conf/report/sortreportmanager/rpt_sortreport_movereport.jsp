<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>移动报表</title></head>
<body>
<h3>移动报表</h3>
<form action="${ctx}/report/reportsortmanager/creatSort.vm" method="post" onsubmit="return post(this)">
	<input type="hidden" name="isfile" value="0"/><input type="hidden" name="createType" value="child"/>
	报表：<input name="xmlname" value="<c:out value='${xmlname}'/>"/> 显示名称：<input name="showname" value="<c:out value='${xmlname}'/>"/>
	移到：<select name="id"><c:forEach items="${sortList}" var="s"><option value="${s.id}" ${s.id eq sortid ? 'selected' : ''}><c:out value="${s.showname}"/></option></c:forEach></select>
	<button type="submit">移动</button>
</form>
<script>
function post(f) {
	fetch(f.action, {method: 'POST', body: new URLSearchParams(new FormData(f))})
		.then(function (r) { return r.json(); })
		.then(function (r) { alert(r.message); parent.frames.left && parent.frames.left.location.reload(); });
	return false;
}
</script>
</body>
</html>
