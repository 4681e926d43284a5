<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- saveColumnParse: codes of columns turned into words by a dictionary (ReportDicColumnParse.columnParse) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>字典转换</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerData/saveColumnParse.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>列号(从1起，多个以逗号分隔) <input name="col" value="${fn:escapeXml(paramMap.col)}"/></label><br/>
	<label>字典 <select name="dictionary"><c:forEach var="d" items="${dictionaryMap}"><option value="${fn:escapeXml(d.key)}"${paramMap.dictionary eq d.key ? ' selected' : ''}>${fn:escapeXml(d.key)}</option></c:forEach></select></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
