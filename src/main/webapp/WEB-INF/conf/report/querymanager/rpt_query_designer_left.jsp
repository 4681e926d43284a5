<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>查询分类</title></head>
<body>
<h3>查询分类</h3>
<p><a href="${ctx}/report/querymanager/getAllTopic.vm" target="center">新建查询</a></p>
<ul>
	<c:forEach items="${sortList}" var="s">
		<li><c:url var="u" value="/report/list.vm"><c:param name="xmlname" value="rpt_query_list"/><c:param name="sortid" value="${s.id}"/></c:url>
			<c:url var="m" value="/report/querymanager/jumppage.vm"><c:param name="jumpurl" value="rpt_query_sort"/><c:param name="sortid" value="${s.id}"/></c:url>
			<a href="${u}" target="center"><c:out value="${s.showname}"/></a> <small>(${s.id}<c:if test="${not empty s.pid}">，上级 ${s.pid}</c:if>)</small>
			<a href="${m}" target="center">维护</a></li>
	</c:forEach>
</ul>
</body>
</html>
