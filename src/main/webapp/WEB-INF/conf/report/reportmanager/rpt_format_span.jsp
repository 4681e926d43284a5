<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- merges: saveAutoSpanCol/Row (equal neighbours), saveForcedSpanCol/Row, saveGroupSpanCol/Row (within the merges of a reference column/row); request param handler --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>合并单元格</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerFormat/${empty paramMap.handler ? 'saveAutoSpanCol' : fn:escapeXml(paramMap.handler)}.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<input type="hidden" name="handler" value="${fn:escapeXml(paramMap.handler)}"/>
	<label>列号(纵向合并) <input name="col" value="${fn:escapeXml(paramMap.col)}"/></label><br/>
	<label>起始行 <input name="fromrow" value="${fn:escapeXml(paramMap.fromrow)}"/></label><br/>
	<label>结束行 <input name="torow" value="${fn:escapeXml(paramMap.torow)}"/></label><br/>
	<label>行号(横向合并) <input name="row" value="${fn:escapeXml(paramMap.row)}"/></label><br/>
	<label>起始列 <input name="fromcol" value="${fn:escapeXml(paramMap.fromcol)}"/></label><br/>
	<label>结束列 <input name="tocol" value="${fn:escapeXml(paramMap.tocol)}"/></label><br/>
	<label>参照列/行(分组合并) <input name="reference" value="${fn:escapeXml(paramMap.reference)}"/></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
