<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- saveHidden: hidden rows or columns (hiddentype setHiddenRow / setHiddenCol; ReportHidden) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>隐藏行列</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerData/saveHidden.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>隐藏 <select name="hiddentype"><option value="setHiddenRow"${paramMap.hiddentype eq 'setHiddenRow' ? ' selected' : ''}>行</option><option value="setHiddenCol"${paramMap.hiddentype eq 'setHiddenCol' ? ' selected' : ''}>列</option></select></label><br/>
	<label>行号(逗号分隔) <input name="row" value="${fn:escapeXml(paramMap.row)}"/></label><br/>
	<label>列号(逗号分隔，可用 2-4) <input name="col" value="${fn:escapeXml(paramMap.col)}"/></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
