<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- file dialog: the report's XML as text (jumppage readfile=true puts it in fileStr), saved by saveXmlFile,
	which refuses text that does not parse as a report --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑XML</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form action="${ctx}/report/reportmanagerFile/saveXmlFile.vm" method="post" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<textarea name="content" spellcheck="false" style="width:100%;height:560px;font-family:monospace"><c:out value="${fileStr}"/></textarea>
	<button type="submit">保存</button>
</form>
</body>
</html>
