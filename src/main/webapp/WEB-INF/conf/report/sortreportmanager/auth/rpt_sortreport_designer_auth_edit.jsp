<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑授权</title></head>
<body>
<h3>${empty auth ? '新增授权' : '编辑授权'}</h3>
<form action="${ctx}/report/reportsortmanager/auth/designerAuthSave.vm" method="post" onsubmit="return save(this)">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<input type="hidden" name="id" value="<c:out value='${auth.id}'/>"/>
	<p>类型：<select name="type"><c:forEach items="${allWord['authtype']}" var="m"><c:forEach items="${m}" var="w">
		<option value="${w.key}" ${w.key eq auth.type ? 'selected' : ''}><c:out value="${w.value}"/></option></c:forEach></c:forEach></select>
		编码（部门id、角色编码或用户id）：<input name="code" value="<c:out value='${auth.code}'/>"/>
		名称：<input name="name" value="<c:out value='${auth.name}'/>"/></p>
	<p>可见列：<c:forEach items="${datacols}" var="col"><c:set var="on" value=""/>
		<c:forTokens items="${auth.cols}" delims="," var="c"><c:if test="${c eq col.colname}"><c:set var="on" value="checked"/></c:if></c:forTokens>
		<label><input type="checkbox" name="cols" value="<c:out value='${col.colname}'/>" ${on}/><c:out value="${empty col.coldescr ? col.colname : col.coldescr}"/></label></c:forEach></p>
	<p>查询条件的可选值（下拉、多选、单选以逗号分隔多个值；日期区间为 开始~结束）：</p>
	<c:forEach items="${querys}" var="q" varStatus="i"><c:set var="v" value=""/>
		<c:forEach items="${auth.queryParams}" var="p"><c:if test="${p.name eq q.name}"><c:set var="v" value="${p.defaultvalue}"/></c:if></c:forEach>
		<p><c:out value="${q.showname}"/>：<input type="hidden" name="queryParams[${i.index}].name" value="<c:out value='${q.name}'/>"/>
			<input type="hidden" name="queryParams[${i.index}].type" value="<c:out value='${q.type}'/>"/>
			<input name="queryParams[${i.index}].defaultvalue" value="<c:out value='${v}'/>"/></p>
	</c:forEach>
	<button type="submit">保存</button>
</form>
<script>
function save(f) {
	fetch(f.action, {method: 'POST', body: new URLSearchParams(new FormData(f))})
		.then(function (r) { return r.text(); })
		.then(function (r) { alert(r); parent.frames.list && parent.frames.list.location.reload(); });
	return false;
}
</script>
</body>
</html>
