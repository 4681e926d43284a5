<#-- FreeMarker template of a published form page (FormService.publishFormHtml), shown by
	/report/formmanager/jump.vm?formUrl=<xmlname>_form_look: the rows of a ReportForm, th cells name a column,
	td cells hold its value as an EL on the page's paramMap -->
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单</title></head>
<body>
<table id="form_${id}" class="report-form" border="1" cellspacing="0" style="width:100%">
<#list trs as tr>
	<tr>
	<#list tr.tds as td>
		<#if td.htmltype == "th"><th>${td.columnname}</th><#else><td><c:out value="${td.columnvalue}"/></td></#if>
	</#list>
	</tr>
</#list>
</table>
</body>
</html>
