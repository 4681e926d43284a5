<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- the detail of a list row (/report/detail.vm): rowMap holds the rows of label and value cells --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>详情</title></head>
<body>
<table class="report-form-look" border="1" cellspacing="0" style="width:100%">
	<c:forEach var="row" items="${rowMap}">
	<tr>
		<c:forEach var="td" items="${row.value}">
		<th style="${td.descWidth}"><c:out value="${td.showName}"/></th>
		<td colspan="${td.mergeCells}">${td.showValue}</td>
		</c:forEach>
	</tr>
	</c:forEach>
</table>
</body>
</html>
