<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- setScrollSmooth: a scrolling table with frozen header (ReportSuperTable.setScrollSmooth) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>平滑滚动</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerFormat/setScrollSmooth.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>冻结行数 <input name="superTableRow" value="${fn:escapeXml(paramMap.superTableRow)}"/></label><br/>
	<label>冻结列数 <input name="superTableCol" value="${fn:escapeXml(paramMap.superTableCol)}"/></label><br/>
	<label>高度(px) <input name="superTableHeight" value="${fn:escapeXml(paramMap.superTableHeight)}"/></label><br/>
	<label>宽度(px) <input name="superTableWidth" value="${fn:escapeXml(paramMap.superTableWidth)}"/></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
