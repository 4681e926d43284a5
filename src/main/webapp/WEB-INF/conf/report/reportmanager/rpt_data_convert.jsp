<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- setDataConvert: codes of a column turned into words by a maptype of reportconvert.xml (ReportConvertDataColumn.convertDataColumn) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据元转换</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerData/setDataConvert.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>列号 <input name="col" value="${fn:escapeXml(paramMap.col)}"/></label><br/>
	<label>数据元(reportconvert.xml 的 maptype key) <input name="dic" value="${fn:escapeXml(paramMap.dic)}"/></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
