<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- saveColWidth: width of columns (ReportWidth.setColWidth) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>列宽</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerFormat/saveColWidth.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>范围 <select name="coltype"><option value=""${paramMap.coltype eq '' ? ' selected' : ''}>指定列</option><option value="all"${paramMap.coltype eq 'all' ? ' selected' : ''}>全部列</option></select></label><br/>
	<label>列号(从1起，多个以逗号分隔) <input name="col" value="${fn:escapeXml(paramMap.col)}"/></label><br/>
	<label>宽度 <input name="value" value="${fn:escapeXml(paramMap.value)}"/></label><br/>
	<label>单位 <select name="type"><option value="px"${paramMap.type eq 'px' ? ' selected' : ''}>px</option><option value="%"${paramMap.type eq '%' ? ' selected' : ''}>%</option></select></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
