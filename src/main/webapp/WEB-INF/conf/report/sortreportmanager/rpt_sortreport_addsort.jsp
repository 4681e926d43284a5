<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>新建分类</title></head>
<body>
<h3>新建分类</h3>
<form action="${ctx}/report/reportsortmanager/creatSort.vm" method="post" onsubmit="return post(this)">
	名称：<input name="sortname"/>
	<select name="createType"><option value="child">作为下列分类的子分类</option><option value="brother">作为下列分类的同级分类</option></select>
	<select name="id"><c:forEach items="${sortList}" var="s"><option value="${s.id}" ${s.id eq sortid ? 'selected' : ''}><c:out value="${s.showname}"/></option></c:forEach></select>
	<button type="submit">新建</button>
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
