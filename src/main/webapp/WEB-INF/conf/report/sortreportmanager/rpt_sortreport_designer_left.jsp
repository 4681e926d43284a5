<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>报表分类</title></head>
<body>
<h3>报表分类</h3>
<ul>
	<c:forEach items="${sortList}" var="s">
		<li><c:url var="u" value="/report/reportsortmanager/designerCenter.vm"><c:param name="sortid" value="${s.id}"/><c:param name="pid" value="${s.pid}"/><c:param name="sortname" value="${s.showname}"/></c:url>
			<a href="${u}" target="center"><c:out value="${s.showname}"/></a> <small>(${s.id}<c:if test="${not empty s.pid}">，上级 ${s.pid}</c:if>)</small></li>
	</c:forEach>
</ul>
</body>
</html>
