<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- saveTitleRow: the first rows shown as title rows (ReportLock.setTitleRow) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>标题行</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerFormat/saveTitleRow.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>标题行数 <input name="toprow" value="${fn:escapeXml(paramMap.toprow)}"/></label><br/>
	<label>背景色 <input name="bgcolor" value="${fn:escapeXml(paramMap.bgcolor)}"/></label><br/>
	<label>对齐 <select name="align"><option value=""${paramMap.align eq '' ? ' selected' : ''}>不变</option><option value="left"${paramMap.align eq 'left' ? ' selected' : ''}>左</option><option value="center"${paramMap.align eq 'center' ? ' selected' : ''}>中</option><option value="right"${paramMap.align eq 'right' ? ' selected' : ''}>右</option></select></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
