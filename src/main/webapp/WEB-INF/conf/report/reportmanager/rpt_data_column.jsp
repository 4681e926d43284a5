<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- setDataColumn: a column computed from other columns (ReportAddDataColumn.addDataColumn) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加列</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerData/setDataColumn.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>参照列 <input name="col" value="${fn:escapeXml(paramMap.col)}"/></label><br/>
	<label>位置 <select name="position"><option value="back"${paramMap.position eq 'back' ? ' selected' : ''}>参照列后</option><option value="before"${paramMap.position eq 'before' ? ' selected' : ''}>参照列前</option></select></label><br/>
	<label>列标题 <input name="title" value="${fn:escapeXml(paramMap.title)}"/></label><br/>
	<label>计算 <select name="fomula"><option value="sum"${paramMap.fomula eq 'sum' ? ' selected' : ''}>求和</option><option value="average"${paramMap.fomula eq 'average' ? ' selected' : ''}>平均</option><option value="min"${paramMap.fomula eq 'min' ? ' selected' : ''}>最小</option><option value="max"${paramMap.fomula eq 'max' ? ' selected' : ''}>最大</option><option value="custom"${paramMap.fomula eq 'custom' ? ' selected' : ''}>公式</option></select></label><br/>
	<label>参与计算的列(逗号分隔) <input name="calculatecols" value="${fn:escapeXml(paramMap.calculatecols)}"/></label><br/>
	<label>公式(如 [COL2]*100/[COL3]) <input name="text" value="${fn:escapeXml(paramMap.text)}"/></label><br/>
	<label>小数位 <input name="precision" value="${fn:escapeXml(paramMap.precision)}"/></label><br/>
	<label>千分位 <select name="comma"><option value="true"${paramMap.comma eq 'true' ? ' selected' : ''}>是</option><option value="false"${paramMap.comma eq 'false' ? ' selected' : ''}>否</option></select></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
