<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- saveAggregate: a subtotal row under each group of merged cells (ReportAggregate.setAggregate) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>分组小计</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerData/saveAggregate.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>分组列 <input name="basiscol" value="${fn:escapeXml(paramMap.basiscol)}"/></label><br/>
	<label>计算方式(如 4:sum|5:avg) <input name="type" value="${fn:escapeXml(paramMap.type)}"/></label><br/>
	<label>从第几行起 <input name="fromrow" value="${fn:escapeXml(paramMap.fromrow)}"/></label><br/>
	<label>名称(如 小计) <input name="typename" value="${fn:escapeXml(paramMap.typename)}"/></label><br/>
	<label>名称所在列 <input name="showcol" value="${fn:escapeXml(paramMap.showcol)}"/></label><br/>
	<label>背景色 <input name="bgcolor" value="${fn:escapeXml(paramMap.bgcolor)}"/></label><br/>
	<label>小数位 <input name="decimal" value="${fn:escapeXml(paramMap.decimal)}"/></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
