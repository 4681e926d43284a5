<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- setUrlCol: links in the cells of a column (ReportUrl.setUrlCol); width and height shown without the px the handler adds --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>链接</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerData/setUrlCol.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<label>列号 <input name="col" value="${fn:escapeXml(paramMap.col)}"/></label><br/>
	<label>显示名称(空为单元格内容) <input name="showname" value="${fn:escapeXml(paramMap.showname)}"/></label><br/>
	<label>地址或脚本([COLn] 为本行第n列的值)<br/><textarea name="url" rows="4" cols="50">${fn:escapeXml(paramMap.url)}</textarea></label><br/>
	<label>打开方式 <select name="openstyle"><option value=""${paramMap.openstyle eq '' ? ' selected' : ''}>脚本</option><option value="_blank"${paramMap.openstyle eq '_blank' ? ' selected' : ''}>新窗口</option><option value="_self"${paramMap.openstyle eq '_self' ? ' selected' : ''}>本窗口</option><option value="modal"${paramMap.openstyle eq 'modal' ? ' selected' : ''}>弹出层</option></select></label><br/>
	<label>参数(JSON，如 [{"paramname":"id","paramtype":"col","paramcol":"[COL1]"}])<br/><textarea name="params" rows="4" cols="50">${empty paramMap.params ? '[]' : fn:escapeXml(paramMap.params)}</textarea></label><br/>
	<label>追加到已有链接 <select name="isadd"><option value="true"${paramMap.isadd eq 'true' ? ' selected' : ''}>是</option><option value="false"${paramMap.isadd eq 'false' ? ' selected' : ''}>否</option></select></label><br/>
	<label>弹出层标题 <input name="title" value="${fn:escapeXml(paramMap.title)}"/></label><br/>
	<label>弹出层宽(px) <input name="width" value="${fn:escapeXml(fn:replace(paramMap.width, 'px', ''))}"/></label><br/>
	<label>弹出层高(px) <input name="height" value="${fn:escapeXml(fn:replace(paramMap.height, 'px', ''))}"/></label><br/>
	<label>锁定 <select name="islock"><option value="false"${paramMap.islock eq 'false' ? ' selected' : ''}>否</option><option value="true"${paramMap.islock eq 'true' ? ' selected' : ''}>是</option></select></label><br/>
	<label>生效条件(如 3=east) <input name="effect" value="${fn:escapeXml(paramMap.effect)}"/></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
