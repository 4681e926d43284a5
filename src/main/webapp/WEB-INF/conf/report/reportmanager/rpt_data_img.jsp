<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- setDataImg: numbers of columns drawn as bars (ReportAddDataImg.setDataImg) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据条</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerData/setDataImg.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>列号(从1起，多个以逗号分隔) <input name="col" value="${fn:escapeXml(paramMap.col)}"/></label><br/>
	<label>最小值 <input name="min" value="${fn:escapeXml(paramMap.min)}"/></label><br/>
	<label>最大值 <input name="max" value="${fn:escapeXml(paramMap.max)}"/></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
