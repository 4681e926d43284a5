<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- setShowCols: the columns a user may hide with the column chooser (ReportShowCols.setShowCols); the report's shown columns in datacols order --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>列选择</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerData/setShowCols.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<c:set var="n" value="0"/>
	<c:set var="can" value=",${paramMap.canShowCols},"/>
	<c:set var="def" value=",${paramMap.defaultShowCols},"/>
	<table>
		<tr><th>列</th><th>可选</th><th>默认显示</th></tr>
		<c:forEach var="col" items="${xmlParse.datacolslist}"><c:if test="${col.init eq 'true'}"><c:set var="n" value="${n + 1}"/><c:set var="key" value=",${n},"/>
		<tr><td>${n}. ${fn:escapeXml(col.coldescr)}</td>
			<td><input type="checkbox" name="canShowCols" value="${n}"${fn:contains(can, key) ? ' checked' : ''}/></td>
			<td><input type="checkbox" name="defaultShowCols" value="${n}"${fn:contains(def, key) ? ' checked' : ''}/></td></tr>
		</c:if></c:forEach>
	</table>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
