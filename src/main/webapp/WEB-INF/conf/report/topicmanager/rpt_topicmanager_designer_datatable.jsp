<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>主题数据表</title></head>
<body>
<%@ include file="rpt_topicmanager_nav.jspf" %>
<h3>主题中的数据表</h3>
<table border="1">
	<tr><th>数据表</th><th>名称</th><th>操作</th></tr>
	<c:forEach items="${reportTopic.listMetadataTable}" var="tb">
		<tr><td><c:out value="${tb.tableXmlName}"/></td><td><c:out value="${tb.name}"/></td>
			<td><form class="post" action="${ctx}/report/topicManager/delTable.vm" method="post" data-refusal="该表被关联关系或条件使用，不能移除">
				<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/><input type="hidden" name="tablename" value="<c:out value='${tb.tableXmlName}'/>"/>
				<button type="submit">移除</button></form></td></tr>
	</c:forEach>
</table>
<h3>选择数据表</h3>
<p>勾选主题要包含的数据表，未勾选的表从主题中去掉，两端不都在所选表中的关联关系一并去掉。</p>
<form id="choose" action="${ctx}/report/topicManager/addTableDataToTopic.vm" method="post">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<ul>
	<c:forEach items="${sortList}" var="s">
		<c:choose>
			<c:when test="${s.isfile == '1'}"><li><b><c:out value="${s.showname}"/></b></li></c:when>
			<c:otherwise>
				<c:set var="chosen" value="${false}"/>
				<c:forEach items="${reportTopic.listMetadataTable}" var="tb"><c:if test="${tb.tableXmlName == s.xmlname}"><c:set var="chosen" value="${true}"/></c:if></c:forEach>
				<li><label><input type="checkbox" name="tablexmlname" value="<c:out value='${s.xmlname}'/>" ${chosen ? 'checked' : ''}/>
					<c:out value="${s.xmlname}"/> <c:out value="${s.showname}"/></label></li>
			</c:otherwise>
		</c:choose>
	</c:forEach>
	</ul>
	<button type="submit">保存</button>
</form>
<%@ include file="rpt_topicmanager_post.jspf" %>
<script>
var choose = document.getElementById('choose');
choose.onsubmit = function () {
	var p = topicParams(choose);
	topicPost(choose.action, choose).then(function (r) {
		if (r.operate != 'true') { alert(r.message); return; }
		var names = new URLSearchParams({xmlname: p.get('xmlname'), tablenames: p.get('tablexmlname') || ''});
		fetch('${ctx}/report/topicManager/deleteRelationByTablenames.vm', {method: 'POST', body: names})
			.then(function (r) { return r.json(); })
			.then(function (r) { alert(r.message); location.reload(); });
	});
	return false;
};
</script>
</body>
</html>
