<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- setIndex: a first column numbering the rows (ReportInsert.insertIndexRow) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>序号列</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerData/setIndex.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>顺序 <select name="orderby"><option value="asc"${paramMap.orderby eq 'asc' ? ' selected' : ''}>升序</option><option value="desc"${paramMap.orderby eq 'desc' ? ' selected' : ''}>降序</option></select></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
