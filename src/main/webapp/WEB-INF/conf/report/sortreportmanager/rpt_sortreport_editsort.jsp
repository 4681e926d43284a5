<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>修改分类</title></head>
<body>
<h3>修改或移动分类</h3>
<form action="${ctx}/report/reportsortmanager/editSort.vm" method="post" onsubmit="return post(this)">
	<input type="hidden" name="sortid" value="<c:out value='${sortid}'/>"/>
	名称：<input name="sortname" value="<c:forEach items='${sortList}' var='s'><c:if test='${s.id eq sortid}'><c:out value='${s.showname}'/></c:if></c:forEach>"/>
	<select name="createType"><option value="child">放在下列分类之下</option><option value="brother">放在下列分类之前</option></select>
	<select name="fileid"><c:forEach items="${sortList}" var="s"><option value="${s.id}" ${s.id eq fileid ? 'selected' : ''}><c:out value="${s.showname}"/></option></c:forEach></select>
	<button type="submit">保存</button>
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
