<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- row detail page (saveDetailsPage action; createDetailsPage publishes a page of the chosen columns whose view name
	goes to jsppage). Opened by toDetailsPage (new) or by /report/reportmanagerData/jumppage with the action's id --%>
<c:set var="chosen" value=",≡${paramMap.column}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>详情页</title><%@ include file="rpt_dialog.jspf" %>
<script>
function publish(form) {
	return postForm(form, function (r) { form.jsppage.value = r.pageName; }, ctx + '/report/reportmanagerData/createDetailsPage.vm');
}
</script>
</head>
<body>
<form action="${ctx}/report/reportmanagerData/saveDetailsPage.vm" method="post" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<c:if test="${not empty paramMap.id}"><input type="hidden" name="id" value="<c:out value='${paramMap.id}'/>"/></c:if>
	<p>显示的列：
	<c:forEach var="col" items="${columns}">
		<c:set var="one" value=",≡${col.colname}:"/>
		<label><input type="checkbox" name="column" value="<c:out value='${col.colname}:${col.coldescr}:1'/>" ${fn:contains(chosen, one) ? 'checked' : ''}/><c:out value="${col.coldescr}"/></label>
	</c:forEach></p>
	<p>链接列(从1起)：<input name="hrefCol" value="<c:out value='${paramMap.hrefCol}'/>" size="4"/>
		每行字段数：<input name="columnNum" value="<c:out value='${empty paramMap.columnNum ? 2 : paramMap.columnNum}'/>" size="4"/>
		标签宽度：<input name="descWidth" value="<c:out value='${paramMap.descWidth}'/>" size="6"/></p>
	<p>标题：<input name="title" value="<c:out value='${paramMap.title}'/>"/>
		宽：<input name="width" value="<c:out value='${paramMap.width}'/>" size="6"/> 高：<input name="height" value="<c:out value='${paramMap.height}'/>" size="6"/>
		打开方式：<input name="openType" value="<c:out value='${paramMap.openType}'/>" size="8"/></p>
	<p>页面(视图名，空为默认详情页)：<input name="jsppage" value="<c:out value='${paramMap.jsppage}'/>" size="50"/>
		<button type="button" onclick="publish(this.form)">生成页面</button></p>
	<button type="submit">保存</button>
</form>
</body>
</html>
