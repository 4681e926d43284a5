<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- saveSuperTable: frozen rows and columns (ReportSuperTable.saveSuperTable) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>超级表格</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerFormat/saveSuperTable.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>冻结行数 <input name="row" value="${fn:escapeXml(paramMap.row)}"/></label><br/>
	<label>冻结列数 <input name="col" value="${fn:escapeXml(paramMap.col)}"/></label><br/>
	<label>右侧冻结列数 <input name="colRight" value="${fn:escapeXml(paramMap.colRight)}"/></label><br/>
	<label>底部冻结行数 <input name="rowFoot" value="${fn:escapeXml(paramMap.rowFoot)}"/></label><br/>
	<label>滚动区行数 <input name="rowsInScrollableArea" value="${fn:escapeXml(paramMap.rowsInScrollableArea)}"/></label><br/>
	<label>滚动区列数 <input name="columnsInScrollableArea" value="${fn:escapeXml(paramMap.columnsInScrollableArea)}"/></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
