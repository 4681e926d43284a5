<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- setDescription: a text above or below the table or chart (ReportAddDescription.addDescription) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>描述信息</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerData/setDescription.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>位置 <select name="position"><option value="tabletop"${paramMap.position eq 'tabletop' ? ' selected' : ''}>表格上方</option><option value="tablebottom"${paramMap.position eq 'tablebottom' ? ' selected' : ''}>表格下方</option><option value="charttop"${paramMap.position eq 'charttop' ? ' selected' : ''}>图表上方</option><option value="chartbottom"${paramMap.position eq 'chartbottom' ? ' selected' : ''}>图表下方</option></select></label><br/>
	<label>内容<br/><textarea name="description" rows="4" cols="50">${fn:escapeXml(paramMap.description)}</textarea></label><br/>
	<label>字号(如 12px) <input name="fontsize" value="${fn:escapeXml(paramMap.fontsize)}"/></label><br/>
	<label>字体颜色 <input name="fontcolor" value="${fn:escapeXml(paramMap.fontcolor)}"/></label><br/>
	<label>对齐 <select name="align"><option value="left"${paramMap.align eq 'left' ? ' selected' : ''}>左</option><option value="center"${paramMap.align eq 'center' ? ' selected' : ''}>中</option><option value="right"${paramMap.align eq 'right' ? ' selected' : ''}>右</option></select></label><br/>
	<label>边框宽度(如 0px) <input name="borderwidth" value="${fn:escapeXml(paramMap.borderwidth)}"/></label><br/>
	<label>边框颜色 <input name="bordercolor" value="${fn:escapeXml(paramMap.bordercolor)}"/></label><br/>
	<label>其它样式 <input name="style" value="${fn:escapeXml(paramMap.style)}"/></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
