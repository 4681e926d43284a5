<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- setShowValue: a fixed text or report param written into cells (ReportShowValue.setShowValue); the param key shown without the braces the handler adds --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>固定值</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerData/setShowValue.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>列号(可用 N 表示末列) <input name="col" value="${fn:escapeXml(paramMap.col)}"/></label><br/>
	<label>行号(空为全部行) <input name="row" value="${fn:escapeXml(paramMap.row)}"/></label><br/>
	<label>值类型 <select name="datatype"><option value="text"${paramMap.datatype eq 'text' ? ' selected' : ''}>文本</option><option value="param"${paramMap.datatype eq 'param' ? ' selected' : ''}>报表参数</option></select></label><br/>
	<label>文本 <input name="value" value="${fn:escapeXml(paramMap.value)}"/></label><br/>
	<label>参数名 <input name="paramkey" value="${fn:escapeXml(fn:replace(fn:replace(paramMap.paramkey, '{', ''), '}', ''))}"/></label><br/>
	<label>条件 <select name="condition"><option value="1"${paramMap.condition eq '1' ? ' selected' : ''}>全部</option><option value="2"${paramMap.condition eq '2' ? ' selected' : ''}>值为空时</option><option value="3"${paramMap.condition eq '3' ? ' selected' : ''}>满足比较时</option></select></label><br/>
	<label>比较 <select name="conditionType"><option value="1"${paramMap.conditionType eq '1' ? ' selected' : ''}>等于</option><option value="2"${paramMap.conditionType eq '2' ? ' selected' : ''}>包含</option><option value="3"${paramMap.conditionType eq '3' ? ' selected' : ''}>大于等于</option><option value="4"${paramMap.conditionType eq '4' ? ' selected' : ''}>小于等于</option><option value="5"${paramMap.conditionType eq '5' ? ' selected' : ''}>大于</option><option value="6"${paramMap.conditionType eq '6' ? ' selected' : ''}>小于</option></select></label><br/>
	<label>比较值 <input name="conditionVal" value="${fn:escapeXml(paramMap.conditionVal)}"/></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
