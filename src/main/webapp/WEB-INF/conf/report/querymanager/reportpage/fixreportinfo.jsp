<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>另存为固定报表</title></head>
<body>
<h3>另存为固定报表</h3>
<form id="fix" action="${ctx}/report/querymanager/saveFixReport.vm" method="post" onsubmit="return save(this)">
	<input type="hidden" name="xmlname" value="<c:out value='${paramMap.xmlname}'/>"/>
	报表文件名：<input name="fixreportxmlname"/>
	报表分类：<select name="fixreportsort"><c:forEach items="${sortList}" var="s">
		<option value="<c:out value='${s.showname}'/>"<c:if test="${s.showname == paramMap.sortname}"> selected</c:if>><c:out value="${s.showname}"/></option></c:forEach></select>
	<button type="submit">保存</button>
</form>
<script>
function post(url, body) { return fetch(url, {method: 'POST', body: body}).then(function (r) { return r.json(); }); }
/* 文件名在报表目录中已存在时不保存 */
function save(f) {
	post('${ctx}/report/querymanager/validataFilename.vm', new URLSearchParams({filename: f.fixreportxmlname.value})).then(function (r) {
		if (r.operate == 'false') { alert('该报表文件名已存在'); return; }
		post(f.action, new URLSearchParams(new FormData(f))).then(function (r) { alert(r.message); window.close(); });
	});
	return false;
}
</script>
</body>
</html>
