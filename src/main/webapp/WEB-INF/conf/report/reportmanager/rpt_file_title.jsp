<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- file dialog: title attributes of /root/data (setTitle) --%>
<c:set var="d" value="${xmlParse.xmldata}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>标题</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form action="${ctx}/report/reportmanagerFile/setTitle.vm" method="post" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<p>主标题：<input name="maintitle" value="<c:out value='${d.maintitle}'/>"/></p>
	<p>副标题：<input name="secondtitle" value="<c:out value='${d.secondtitle}'/>"/></p>
	<p>显示标题：<select name="showtitle"><option value="true">是</option><option value="false" ${d.showtitle eq 'false' ? 'selected' : ''}>否</option></select></p>
	<p>标题行数：<input name="titlenum" value="<c:out value='${d.titlenum}'/>"/></p>
	<p>列排序：<select name="showsort"><option value="true">是</option><option value="false" ${d.showsort eq 'false' ? 'selected' : ''}>否</option></select></p>
	<p>鼠标经过行颜色：<input name="hovercolor" value="<c:out value='${d.hovercolor}'/>"/></p>
	<button type="submit">保存</button>
</form>
</body>
</html>
