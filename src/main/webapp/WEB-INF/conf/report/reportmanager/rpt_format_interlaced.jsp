<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- saveinterlacedRowColor: alternate row colours (ReportColor.interlacedRowColor_custom) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>隔行换色</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerFormat/saveinterlacedRowColor.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>奇数行颜色 <input name="singlerowColor" value="${fn:escapeXml(paramMap.singlerowColor)}"/></label><br/>
	<label>偶数行颜色 <input name="doublerowColor" value="${fn:escapeXml(paramMap.doublerowColor)}"/></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
