<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- saveCountRow: a total row (ReportCount.setCount) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>合计行</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerData/saveCountRow.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>合计范围 <select name="sumStyle"><option value="page"${paramMap.sumStyle eq 'page' ? ' selected' : ''}>本页</option><option value="all"${paramMap.sumStyle eq 'all' ? ' selected' : ''}>全部数据</option></select></label><br/>
	<label>合计方式(如 4,5:sum|6:avg，all:sum) <input name="type" value="${fn:escapeXml(paramMap.type)}"/></label><br/>
	<label>从第几行起 <input name="fromrow" value="${fn:escapeXml(paramMap.fromrow)}"/></label><br/>
	<label>位置 <select name="place"><option value="end"${paramMap.place eq 'end' ? ' selected' : ''}>表尾</option><option value="begin"${paramMap.place eq 'begin' ? ' selected' : ''}>表头下</option></select></label><br/>
	<label>名称(如 合计) <input name="typename" value="${fn:escapeXml(paramMap.typename)}"/></label><br/>
	<label>名称所在列 <input name="showcol" value="${fn:escapeXml(paramMap.showcol)}"/></label><br/>
	<label>背景色 <input name="bgcolor" value="${fn:escapeXml(paramMap.bgcolor)}"/></label><br/>
	<label>小数格式 <input name="decimal" value="${fn:escapeXml(paramMap.decimal)}"/></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
