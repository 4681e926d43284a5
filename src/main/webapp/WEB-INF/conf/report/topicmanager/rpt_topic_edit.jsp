<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>主题名称与描述</title></head>
<body>
<%@ include file="rpt_topicmanager_nav.jspf" %>
<h3>主题名称与描述</h3>
<form class="post" action="${ctx}/report/topicManager/modifyTopic.vm" method="post">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<input type="hidden" name="id" value="<c:out value='${reportTopic.id}'/>"/>
	<p>名称：<input name="name" value="<c:out value='${reportTopic.name}'/>"/></p>
	<p>Schema：<input name="schema" value="<c:out value='${reportTopic.schema}'/>"/></p>
	<p>描述：<textarea name="desc"><c:out value="${reportTopic.description}"/></textarea></p>
	<button type="submit">保存</button>
</form>
<%@ include file="rpt_topicmanager_post.jspf" %>
</body>
</html>
