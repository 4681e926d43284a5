<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- saveReportLayout: chart above the table, left or right of it (ReportLayout.setReportLayout; the report page view reportlist-<layout>) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>布局</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerLayout/saveReportLayout.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>布局 <select name="reportLayout"><option value="puptdown"${paramMap.reportLayout eq 'puptdown' ? ' selected' : ''}>图上表下</option><option value="plefttright"${paramMap.reportLayout eq 'plefttright' ? ' selected' : ''}>图左表右</option><option value="prighttleft"${paramMap.reportLayout eq 'prighttleft' ? ' selected' : ''}>图右表左</option></select></label><br/>
	<label>表格宽度 <input name="tablewidth" value="${fn:escapeXml(fn:replace(fn:replace(paramMap.layoutTableWidth, '%', ''), 'px', ''))}"/></label><br/>
	<label> <select name="tablewidthtype"><option value="%">%</option><option value="px"${fn:endsWith(paramMap.layoutTableWidth, 'px') ? ' selected' : ''}>px</option></select></label><br/>
	<label>图表宽度 <input name="picturewidth" value="${fn:escapeXml(fn:replace(fn:replace(paramMap.layoutPictureWidth, '%', ''), 'px', ''))}"/></label><br/>
	<label> <select name="picturewidthtype"><option value="%">%</option><option value="px"${fn:endsWith(paramMap.layoutPictureWidth, 'px') ? ' selected' : ''}>px</option></select></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
