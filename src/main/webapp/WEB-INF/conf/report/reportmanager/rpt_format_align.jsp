<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- saveAlign: alignment of rows or columns (scopetype setAlignRow / setAlignCol; ReportAlign) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>对齐</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerFormat/saveAlign.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>范围 <select name="scopetype"><option value="setAlignRow"${paramMap.scopetype eq 'setAlignRow' ? ' selected' : ''}>行</option><option value="setAlignCol"${paramMap.scopetype eq 'setAlignCol' ? ' selected' : ''}>列</option></select></label><br/>
	<label>行号(逗号分隔) <input name="row" value="${fn:escapeXml(paramMap.row)}"/></label><br/>
	<label>列号(逗号分隔) <input name="col" value="${fn:escapeXml(paramMap.col)}"/></label><br/>
	<label>对齐 <select name="value"><option value="left"${paramMap.value eq 'left' ? ' selected' : ''}>左</option><option value="center"${paramMap.value eq 'center' ? ' selected' : ''}>中</option><option value="right"${paramMap.value eq 'right' ? ' selected' : ''}>右</option></select></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
