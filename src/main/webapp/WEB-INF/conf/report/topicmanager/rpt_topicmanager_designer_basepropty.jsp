<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="t" value="${reportTopic}"/>
<c:set var="parent" value="${empty paramMap.parentsortid ? '1' : paramMap.parentsortid}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>主题基本属性</title></head>
<body>
<c:if test="${not empty xmlname}"><%@ include file="rpt_topicmanager_nav.jspf" %></c:if>
<h3>主题基本属性 <c:out value="${xmlname}"/></h3>
<form id="f" action="${ctx}/report/topicManager/addNewTopic.vm" method="post">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<p>编码：<input name="code" value="<c:out value='${t.code}'/>" required/></p>
	<p>名称：<input name="name" value="<c:out value='${t.name}'/>" required/></p>
	<p>状态：<select name="state"><option value="1">启用</option><option value="0" ${t.state == '0' ? 'selected' : ''}>停用</option></select></p>
	<p>描述：<textarea name="desc"><c:out value="${t.description}"/></textarea></p>
	<p>分类：<select name="sort">
		<c:forEach items="${sortList}" var="s"><c:if test="${s.isfile == '1'}"><option value="${s.id}" ${s.id == parent ? 'selected' : ''}><c:out value="${s.showname}"/></option></c:if></c:forEach>
	</select></p>
	<button type="submit">保存</button>
</form>
<script>
var f = document.getElementById('f');
f.onsubmit = function () {
	var check = new URLSearchParams({code: f.code.value, xmlname: f.xmlname.value});
	fetch('${ctx}/report/topicManager/toValidataCode.vm', {method: 'POST', body: check})
		.then(function (r) { return r.json(); })
		.then(function (r) {
			if (r.operate == 'false') {
				alert('编码已被其他主题使用');
				return;
			}
			fetch(f.action, {method: 'POST', body: new URLSearchParams(new FormData(f))})
				.then(function (r) { return r.json(); })
				.then(function (r) {
					location.href = '${ctx}/report/topicManager/jumppage.vm?jumpurl=rpt_topic_designer_main&edit=1&xmlname=' + encodeURIComponent(r.xmlname);
				});
		});
	return false;
};
</script>
</body>
</html>
