<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>报表另存为</title></head>
<body>
<h3>报表另存为</h3>
<form action="${ctx}/report/reportsortmanager/fileSave.vm" method="post" onsubmit="return post(this)">
	报表：<input name="xmlname" value="<c:out value='${xmlname}'/>"/> 新文件名称：<input name="newxmlname"/>
	<label><input type="checkbox" name="cover" value="true"/>删除原报表（重命名）</label>
	<button type="submit">保存</button>
</form>
<script>
function post(f) {
	fetch(f.action, {method: 'POST', body: new URLSearchParams(new FormData(f))})
		.then(function (r) { return r.json(); })
		.then(function (r) { alert(r.message); parent.frames.left && parent.frames.left.location.reload(); });
	return false;
}
</script>
</body>
</html>
