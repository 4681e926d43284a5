<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>新建报表</title></head>
<body>
<h3>新建报表</h3>
<form action="${ctx}/report/reportsortmanager/createXmlAndOpenDesigner.vm" method="post" target="_top">
	文件名称：<input name="xmlname"/>
	模板：<select name="template"><option value="reportdefault">SQL报表</option><option value="reportapiquery">接口报表</option></select>
	分类：<select name="sortid"><c:forEach items="${sortList}" var="s"><option value="${s.id}" ${s.id eq sortid ? 'selected' : ''}><c:out value="${s.showname}"/></option></c:forEach></select>
	<button type="submit">新建并设计</button>
</form>
</body>
</html>
