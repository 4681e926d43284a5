<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<jsp:useBean id="now" class="java.util.Date"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>主题条件</title></head>
<body>
<%@ include file="rpt_topicmanager_nav.jspf" %>
<h3>固定检索条件</h3>
<table border="1">
	<tr><th>数据表</th><th>字段</th><th>比较</th><th>值</th><th>操作</th></tr>
	<c:forEach items="${reportTopic.listTopicCondition}" var="cd">
		<tr><td><c:out value="${cd.table}"/></td><td><c:out value="${cd.column}"/></td><td><c:out value="${cd.operator}"/></td><td><c:out value="${cd.value}"/></td>
			<td><form class="post" action="${ctx}/report/topicManager/delCondition.vm" method="post">
				<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/><input type="hidden" name="id" value="<c:out value='${cd.id}'/>"/>
				<button type="submit">删除</button></form></td></tr>
	</c:forEach>
</table>
<form class="post" action="${ctx}/report/topicManager/newCondition.vm" method="post">
	<fieldset><legend>新建条件</legend>
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/><input type="hidden" name="id" value="${now.time}"/>
	数据表：<select name="tableid"><c:forEach items="${metadataTableList}" var="tb"><option><c:out value="${tb.tableXmlName}"/></option></c:forEach></select>
	字段：<select name="columnid"><c:forEach items="${metadataTableList}" var="tb"><optgroup label="<c:out value='${tb.tableXmlName}'/>">
		<c:forEach items="${tb.listTableColumn}" var="col"><option><c:out value="${col.code}"/></option></c:forEach></optgroup></c:forEach></select>
	比较：<select name="operator"><c:forEach items="${systemDic}" var="m"><c:forEach items="${m}" var="e"><option value="<c:out value='${e.key}'/>"><c:out value="${e.value}"/></option></c:forEach></c:forEach></select>
	值：<input name="val" title="可写 {参数名}，查询时换成同名参数的值"/>
	<button type="submit">新建</button></fieldset>
</form>
<%@ include file="rpt_topicmanager_post.jspf" %>
</body>
</html>
