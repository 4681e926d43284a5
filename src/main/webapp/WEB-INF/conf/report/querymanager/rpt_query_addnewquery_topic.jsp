<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择主题</title></head>
<body>
<h3>选择主题新建查询</h3>
<ul>
	<c:forEach items="${sortList}" var="s">
		<c:choose><c:when test="${s.isfile == '1'}"><li><b><c:out value="${s.showname}"/></b></li></c:when>
		<c:otherwise><li><c:url var="q" value="/report/querymanager/jumpCustomQuery.vm"><c:param name="topicxmlname" value="${s.xmlname}"/></c:url>
			<c:url var="d" value="/report/querymanager/jumpQueryDesign.vm"><c:param name="topicxmlname" value="${s.xmlname}"/></c:url>
			<c:out value="${s.showname}"/> (<c:out value="${s.xmlname}"/>)：<a href="${q}" target="_blank">即席查询</a> | <a href="${d}" target="_blank">查询设计</a></li></c:otherwise></c:choose>
	</c:forEach>
</ul>
</body>
</html>
