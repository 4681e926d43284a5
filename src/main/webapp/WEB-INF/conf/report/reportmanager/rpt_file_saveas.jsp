<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- file dialog: save the report under a new name (fileSave); with cover the old file goes to the recycle bin --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>另存为</title><%@ include file="rpt_dialog.jspf" %>
<script>
function openSaved(r) { if (window.opener && !opener.closed) { opener.parent.location.href = ctx + '/report/reportmanager/designer.vm?xmlname=' + encodeURIComponent(r.xmlname); } }
</script>
</head>
<body>
<form action="${ctx}/report/reportmanagerFile/fileSave.vm" method="post" onsubmit="return postForm(this, openSaved)">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<p>新名称：<input name="newxmlname" required/></p>
	<p><label><input type="checkbox" name="cover" value="true"/>重命名(原文件移入回收站)</label></p>
	<button type="submit">保存</button>
</form>
</body>
</html>
