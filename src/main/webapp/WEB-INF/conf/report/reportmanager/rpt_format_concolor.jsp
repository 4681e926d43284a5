<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- saveConColor: colour of the cells of columns that meet a number or text condition (actiontype setConForeColor / setConBgColor; ReportColor) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>条件颜色</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerFormat/saveConColor.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>颜色 <select name="actiontype"><option value="setConForeColor"${paramMap.actiontype eq 'setConForeColor' ? ' selected' : ''}>字体</option><option value="setConBgColor"${paramMap.actiontype eq 'setConBgColor' ? ' selected' : ''}>背景</option></select></label><br/>
	<label>列号(从1起，多个以逗号分隔) <input name="col" value="${fn:escapeXml(paramMap.col)}"/></label><br/>
	<label>条件取自第几列(空为本列) <input name="datacol" value="${fn:escapeXml(paramMap.datacol)}"/></label><br/>
	<label>颜色 <input name="color" value="${fn:escapeXml(paramMap.color)}"/></label><br/>
	<label>字体颜色(背景色时) <input name="spancolor" value="${fn:escapeXml(paramMap.spancolor)}"/></label><br/>
	<label><input type="checkbox" name="innerBg" value="true"${paramMap.innerBg eq 'true' ? ' checked' : ''}/> 背景只衬在文字下</label><br/>
	<label>条件 <select name="condition"><option value="number"${paramMap.condition eq 'number' ? ' selected' : ''}>数值</option><option value="text"${paramMap.condition eq 'text' ? ' selected' : ''}>文本</option></select></label><br/>
	<label> <select name="greatertype"><option value="greater"${paramMap.greatertype eq 'greater' ? ' selected' : ''}>大于</option><option value="greaterandequal"${paramMap.greatertype eq 'greaterandequal' ? ' selected' : ''}>大于等于</option></select></label><br/>
	<label>下限 <input name="nummore" value="${fn:escapeXml(paramMap.nummore)}"/></label><br/>
	<label> <select name="lesstype"><option value="less"${paramMap.lesstype eq 'less' ? ' selected' : ''}>小于</option><option value="lessandequal"${paramMap.lesstype eq 'lessandequal' ? ' selected' : ''}>小于等于</option></select></label><br/>
	<label>上限 <input name="numless" value="${fn:escapeXml(paramMap.numless)}"/></label><br/>
	<label>文本 <input name="text" value="${fn:escapeXml(paramMap.text)}"/></label><br/>
	<label><input type="checkbox" name="fuzzy" value="true"${paramMap.fuzzy eq 'true' ? ' checked' : ''}/> 包含即可</label><br/>
	<label><input type="checkbox" name="reverse" value="true"${paramMap.reverse eq 'true' ? ' checked' : ''}/> 取反</label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
