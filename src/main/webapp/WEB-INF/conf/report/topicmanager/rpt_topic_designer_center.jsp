<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="sortid" value="${empty param.sortid ? '1' : param.sortid}"/>
<c:url var="newUrl" value="/report/topicManager/toBasePage.vm"><c:param name="xmlname" value=""/><c:param name="sortid" value="${sortid}"/></c:url>
<c:url var="sortUrl" value="/report/topicManager/jumppage.vm"><c:param name="jumpurl" value="rpt_topic_sort"/><c:param name="sortid" value="${sortid}"/></c:url>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>主题</title></head>
<body>
<h3>分类：<c:out value="${empty param.sortname ? '全部' : param.sortname}"/></h3>
<p><a href="${newUrl}">新建主题</a> | <a href="${sortUrl}">分类维护</a></p>
<form action="${ctx}/report/topicManager/jumppage.vm" method="get">
	<input type="hidden" name="jumpurl" value="rpt_topic_designer_main"/><input type="hidden" name="edit" value="1"/>
	主题(文件名)：<input name="xmlname"/> <button type="submit">设计</button>
</form>
</body>
</html>
