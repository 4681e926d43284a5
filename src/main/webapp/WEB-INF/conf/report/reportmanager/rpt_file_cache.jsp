<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- file dialog: minutes a shown page stays cached, /root/page/@cacheMinute (setCacheMinute); 0 caches nothing --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>缓存</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form action="${ctx}/report/reportmanagerFile/setCacheMinute.vm" method="post" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<p>缓存分钟数：<input type="number" min="0" name="cacheMinute" value="<c:out value='${xmlParse.pageConfig.cacheMinute}'/>"/></p>
	<button type="submit">保存</button>
</form>
</body>
</html>
