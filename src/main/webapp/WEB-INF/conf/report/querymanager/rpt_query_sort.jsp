<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="sortid" value="${empty paramMap.sortid ? '1' : paramMap.sortid}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>查询分类</title></head>
<body>
<h3>查询分类 <c:out value="${sortid}"/></h3>
<form class="post" action="${ctx}/report/querymanager/creatSort.vm" method="post">
	<fieldset><legend>新建分类</legend>
	<input type="hidden" name="id" value="<c:out value='${sortid}'/>"/>
	名称：<input name="sortname"/>
	<select name="createType"><option value="child">作为当前分类的子分类</option><option value="brother">作为当前分类的同级分类</option></select>
	<button type="submit">新建</button></fieldset>
</form>
<form class="post" action="${ctx}/report/querymanager/editSort.vm" method="post">
	<fieldset><legend>修改或移动当前分类</legend>
	<input type="hidden" name="sortid" value="<c:out value='${sortid}'/>"/>
	新名称：<input name="sortname"/> 移到：<select name="fileid">
		<c:forEach items="${sortList}" var="s"><option value="${s.id}"><c:out value="${s.showname}"/></option></c:forEach></select>
	<select name="createType"><option value="child">之下</option><option value="brother">之前</option></select>
	<button type="submit">保存</button></fieldset>
</form>
<form class="post" action="${ctx}/report/querymanager/deleteSort.vm" method="post">
	<fieldset><legend>删除当前分类</legend>
	<input type="hidden" name="sortid" value="<c:out value='${sortid}'/>"/>
	<button type="submit">删除</button></fieldset>
</form>
<form class="post" action="${ctx}/report/querymanager/creatSort.vm" method="post">
	<fieldset><legend>移动查询方案</legend>
	<input type="hidden" name="createType" value="child"/><input type="hidden" name="isfile" value="0"/>
	方案：<input name="xmlname" value="<c:out value='${paramMap.xmlname}'/>"/> 移到：<select name="id">
		<c:forEach items="${sortList}" var="s"><option value="${s.id}"><c:out value="${s.showname}"/></option></c:forEach></select>
	<button type="submit">移动</button></fieldset>
</form>
<form class="post" action="${ctx}/report/querymanager/deleteSort.vm" method="post">
	<fieldset><legend>删除查询方案</legend>
	方案：<input name="xmlname" value="<c:out value='${paramMap.xmlname}'/>"/>
	<button type="submit">删除</button></fieldset>
</form>
<%@ include file="rpt_query_post.jspf" %>
</body>
</html>
