<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- saveToolbar: which toolbar buttons show (operation ids) and how the query conditions fold (toggle_*) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>工具栏</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form method="post" action="${ctx}/report/reportmanagerLayout/saveToolbar.vm" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="${fn:escapeXml(xmlname)}"/>
	<input type="hidden" name="id" value="${fn:escapeXml(paramMap.id)}"/>
	<c:forEach var="op" items="${xmlParse.reportToolbar.operations}">
	<label><input type="checkbox" name="${fn:escapeXml(op.id)}" value="true"${op.isshow eq 'true' ? ' checked' : ''}/> ${fn:escapeXml(op.showname)}</label><br/>
	</c:forEach>
	<label><input type="checkbox" name="toggle_isToggle" value="true"${xmlParse.reportToolbar.isToggle ? ' checked' : ''}/> 查询条件默认收起</label><br/>
	<label>展开按钮 <select name="toggle_showToggle"><option value="show">显示</option><option value="hide"${xmlParse.reportToolbar.showToggle eq 'show' ? '' : ' selected'}>隐藏</option></select></label><br/>
	<label>收起时显示的条件行数 <input name="toggle_showToggleColumn" value="${xmlParse.reportToolbar.showToggleColumn}" size="3"/></label><br/>
	<input type="submit" value="保存"/>
</form>
</body>
</html>
