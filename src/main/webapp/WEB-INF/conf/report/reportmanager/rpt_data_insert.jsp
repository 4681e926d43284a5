<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- setInsert: a copy of a row inserted before another (ReportInsert.setInsert) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>插入行</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerData/setInsert.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>复制第几行 <input name="referrow" value="${fn:escapeXml(paramMap.referrow)}"/></label><br/>
	<label>插入到第几行 <input name="torow" value="${fn:escapeXml(paramMap.torow)}"/></label><br/>
	<label>复制内容 <select name="ifvalue"><option value="yes"${paramMap.ifvalue eq 'yes' ? ' selected' : ''}>是</option><option value="no"${paramMap.ifvalue eq 'no' ? ' selected' : ''}>否(空行)</option></select></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
