<#-- FreeMarker template of a published row detail page (FormService.publishDetail, createDetailsPage): rowMap (row
	number -> cells {showName, descWidth, mergeCells}) lays out the chosen columns; the published page shows the
	values of the row from col (label -> value), which /report/detail.vm hands it -->
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>详情</title></head>
<body>
<table class="report-form-look" border="1" cellspacing="0" style="width:100%">
<#list rowMap as row, tds>
	<tr>
	<#list tds as td>
		<th style="${td.descWidth}">${td.showName}</th>
		<td colspan="${td.mergeCells}"><c:out value="${r"${col['"}${td.showName}${r"']}"}"/></td>
	</#list>
	</tr>
</#list>
</table>
</body>
</html>
