<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- dialog of the actions that name columns: saveCheckbox, saveRadio, setOrderCol, setTooltip (request param handler; jumppage of reportmanagerData) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>列设置</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerData/${empty paramMap.handler ? 'saveCheckbox' : fn:escapeXml(paramMap.handler)}.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<input type="hidden" name="handler" value="${fn:escapeXml(paramMap.handler)}"/>
	<label>列号(从1起，多个以逗号分隔) <input name="col" value="${fn:escapeXml(paramMap.col)}"/></label><br/>
	<label>生效条件(如 3=east，复选框用) <input name="effect" value="${fn:escapeXml(paramMap.effect)}"/></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
