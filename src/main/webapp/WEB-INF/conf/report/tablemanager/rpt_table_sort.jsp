<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="sortid" value="${empty sortid ? '1' : sortid}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据表分类</title></head>
<body>
<h3>数据表分类</h3>
<form action="${ctx}/report/tableManager/creatSort.vm" method="post">
	<fieldset><legend>新建分类</legend>
	<input type="hidden" name="id" value="<c:out value='${sortid}'/>"/>
	名称：<input name="sortname"/>
	<select name="createType"><option value="child">作为当前分类的子分类</option><option value="brother">作为当前分类的同级分类</option></select>
	<button type="submit">新建</button></fieldset>
</form>
<form action="${ctx}/report/tableManager/editSort.vm" method="post">
	<fieldset><legend>修改或移动当前分类</legend>
	<input type="hidden" name="sortid" value="<c:out value='${sortid}'/>"/>
	新名称：<input name="sortname"/> 移到：<select name="fileid">
		<c:forEach items="${sortList}" var="s"><option value="${s.id}">${s.showname}</option></c:forEach></select>
	<select name="createType"><option value="child">之下</option><option value="brother">之前</option></select>
	<button type="submit">保存</button></fieldset>
</form>
<form action="${ctx}/report/tableManager/deleteSort.vm" method="post">
	<fieldset><legend>删除当前分类</legend>
	<input type="hidden" name="sortid" value="<c:out value='${sortid}'/>"/>
	<button type="submit">删除</button></fieldset>
</form>
<form action="${ctx}/report/tableManager/moveSort.vm" method="post">
	<fieldset><legend>移动数据表</legend>
	<input type="hidden" name="createType" value="child"/><input type="hidden" name="isfile" value="0"/>
	数据表(逗号分隔)：<input name="xmlnames" value="<c:out value='${xmlnames}'/>"/> 移到：<select name="id">
		<c:forEach items="${sortList}" var="s"><option value="${s.id}">${s.showname}</option></c:forEach></select>
	<button type="submit">移动</button></fieldset>
</form>
<form action="${ctx}/report/tableManager/deleteSort.vm" method="post">
	<fieldset><legend>删除数据表</legend>
	数据表：<input name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<button type="submit">删除</button></fieldset>
</form>
<script>
Array.prototype.forEach.call(document.forms, function (f) {
	f.onsubmit = function () {
		fetch(f.action, {method: 'POST', body: new URLSearchParams(new FormData(f))})
			.then(function (r) { return r.json(); })
			.then(function (r) { alert(r.message); parent.frames.left && parent.frames.left.location.reload(); });
		return false;
	};
});
</script>
</body>
</html>
