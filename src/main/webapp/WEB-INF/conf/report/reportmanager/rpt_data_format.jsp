<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- saveDataFormat: date format of rows, columns or a cell (ReportDataFormat.dataFormat) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据格式</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerData/saveDataFormat.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>范围 <select name="scopetype"><option value="row"${paramMap.scopetype eq 'row' ? ' selected' : ''}>按行</option><option value="col"${paramMap.scopetype eq 'col' ? ' selected' : ''}>按列</option><option value="cel"${paramMap.scopetype eq 'cel' ? ' selected' : ''}>单元格</option></select></label><br/>
	<label>行号 <input name="row" value="${fn:escapeXml(paramMap.row)}"/></label><br/>
	<label>列号(从1起，多个以逗号分隔) <input name="col" value="${fn:escapeXml(paramMap.col)}"/></label><br/>
	<label>单元格行 <input name="celrow" value="${fn:escapeXml(paramMap.celrow)}"/></label><br/>
	<label>单元格列 <input name="celcol" value="${fn:escapeXml(paramMap.celcol)}"/></label><br/>
	<label>格式(如 yyyy-MM-dd) <input name="format" value="${fn:escapeXml(paramMap.format)}"/></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
