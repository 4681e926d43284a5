<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<jsp:useBean id="now" class="java.util.Date"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>主题关联关系</title></head>
<body>
<%@ include file="rpt_topicmanager_nav.jspf" %>
<h3>关联关系</h3>
<table border="1">
	<tr><th>左表</th><th>左表字段</th><th>关联方式</th><th>右表</th><th>右表字段</th><th>操作</th></tr>
	<c:forEach items="${reportTopic.listTableRelation}" var="r">
		<tr><td><c:out value="${r.leftTable}"/></td><td><c:out value="${r.leftColumn}"/></td><td><c:out value="${r.relationType}"/></td>
			<td><c:out value="${r.rightTable}"/></td><td><c:out value="${r.rightColumn}"/></td>
			<td><form class="post" action="${ctx}/report/topicManager/delRelation.vm" method="post">
				<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/><input type="hidden" name="id" value="<c:out value='${r.id}'/>"/>
				<button type="submit">删除</button></form></td></tr>
	</c:forEach>
</table>
<form class="post" action="${ctx}/report/topicManager/newRelation.vm" method="post">
	<fieldset><legend>新建关联</legend>
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/><input type="hidden" name="id" value="${now.time}"/>
	<c:set var="tableOptions"><c:forEach items="${metadataTableList}" var="tb"><option><c:out value="${tb.tableXmlName}"/></option></c:forEach></c:set>
	<c:set var="columnOptions"><c:forEach items="${metadataTableList}" var="tb"><optgroup label="<c:out value='${tb.tableXmlName}'/>">
		<c:forEach items="${tb.listTableColumn}" var="col"><option><c:out value="${col.code}"/></option></c:forEach></optgroup></c:forEach></c:set>
	左表：<select name="ltableid">${tableOptions}</select> 字段：<select name="lcolumnid">${columnOptions}</select>
	<select name="relationtype"><option>left join</option><option>inner join</option><option>right join</option></select>
	右表：<select name="rtableid">${tableOptions}</select> 字段：<select name="rcolumnid">${columnOptions}</select>
	<button type="submit">新建</button></fieldset>
</form>
<form class="post" action="${ctx}/report/topicManager/deleteRelationByTablenames.vm" method="post">
	<fieldset><legend>只保留两端都在这些表中的关联</legend>
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	数据表(逗号分隔)：<input name="tablenames" value="<c:out value='${tables}'/>" size="60"/>
	<button type="submit">删除其余关联</button></fieldset>
</form>
<%@ include file="rpt_topicmanager_post.jspf" %>
</body>
</html>
