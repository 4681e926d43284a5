<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>查询方案</title></head>
<body>
<h3>主题 <c:out value="${topic}"/> 的查询方案</h3>
<ul>
	<c:forEach items="${plans}" var="p">
		<li><c:url var="u" value="/report/querymanager/jumpCustomQuery.vm"><c:param name="topicxmlname" value="${topic}"/><c:param name="queryXmlname" value="${p.xmlname}"/></c:url>
			<a href="${u}" target="_blank"><c:out value="${p.showname}"/></a> (<c:out value="${p.xmlname}"/>)</li>
	</c:forEach>
</ul>
<c:if test="${empty plans}"><p>没有查询方案</p></c:if>
</body>
</html>
