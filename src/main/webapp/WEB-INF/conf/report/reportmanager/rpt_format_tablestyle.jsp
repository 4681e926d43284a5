<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- saveTableStyle and saveWordBreak (request param handler): style, width by window or content, maximum characters, word break (ReportTableStyle.setTableStyle) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表格样式</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerFormat/${empty paramMap.handler ? 'saveTableStyle' : fn:escapeXml(paramMap.handler)}.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<input type="hidden" name="handler" value="${fn:escapeXml(paramMap.handler)}"/>
	<label>样式名 <input name="style" value="${fn:escapeXml(paramMap.style)}"/></label><br/>
	<label>表格宽度 <select name="tablewidthstyle"><option value="bywindow"${paramMap.tablewidthstyle eq 'bywindow' ? ' selected' : ''}>按窗口</option><option value="bycontent"${paramMap.tablewidthstyle eq 'bycontent' ? ' selected' : ''}>按内容</option></select></label><br/>
	<label>最多字符(按内容时) <input name="maxchar" value="${fn:escapeXml(paramMap.maxchar)}"/></label><br/>
	<label>自动换行 <select name="wordbreak"><option value="false"${paramMap.wordbreak eq 'false' ? ' selected' : ''}>否</option><option value="true"${paramMap.wordbreak eq 'true' ? ' selected' : ''}>是</option></select></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
