<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="sortid" value="${empty param.sortid ? '1' : param.sortid}"/>
<c:url var="jump" value="/report/reportsortmanager/jumppage.vm"><c:param name="sortid" value="${sortid}"/><c:param name="id" value="${sortid}"/><c:param name="fileid" value="${param.pid}"/></c:url>
<c:url var="listUrl" value="/report/list.vm"><c:param name="xmlname" value="rpt_report_list"/><c:param name="sortid" value="${sortid}"/></c:url>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>报表</title></head>
<body>
<h3>分类：<c:out value="${empty param.sortname ? '全部' : param.sortname}"/></h3>
<p><a href="${jump}&amp;jumpurl=rpt_sortreport_addsort">新建分类</a> |
	<a href="${jump}&amp;jumpurl=rpt_sortreport_editsort">修改或移动分类</a> |
	<a href="${jump}&amp;jumpurl=rpt_sortreport_addreport">新建报表</a> |
	<a href="${jump}&amp;jumpurl=rpt_sortreport_saveas">报表另存为</a> |
	<a href="${jump}&amp;jumpurl=rpt_sortreport_movereport">移动报表</a></p>
<form action="${ctx}/report/reportsortmanager/deleteSort.vm" method="post" onsubmit="return post(this)">
	<input type="hidden" name="sortid" value="<c:out value='${sortid}'/>"/>
	<button type="submit">删除当前分类</button>
</form>
<iframe src="${listUrl}" style="width:100%;height:420px"></iframe>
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
