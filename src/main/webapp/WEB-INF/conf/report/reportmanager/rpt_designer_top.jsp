<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- designer top: the dialogs of the report file (title, paging, cache minutes, raw XML, save as) and its deletion --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8"><title>报表文件</title>
<script>
var ctx = '${ctx}', xmlname = '<c:out value="${xmlname}"/>';
// opens a dialog: its path under the context (handler and jumpurl), the report's name added
function dialog(path, width, height) { window.open(ctx + path + '&xmlname=' + encodeURIComponent(xmlname), '_blank', 'width=' + (width || 600) + ',height=' + (height || 400)); }
function deleteReport() {
	if (!confirm('删除报表 ' + xmlname + ' ?')) { return; }
	fetch(ctx + '/report/reportmanager/deleteReport.vm', {method: 'POST', body: new URLSearchParams({xmlname: xmlname})})
		.then(function (r) { return r.json(); })
		.then(function (r) { alert(r.message); parent.document.body.innerHTML = '报表已移入回收站'; });
}
</script>
</head>
<body>
<b>报表 <c:out value="${xmlname}"/></b> |
<a href="javascript:dialog('/report/reportmanagerFile/jumppage.vm?jumpurl=report/reportmanager/rpt_file_title')">标题</a> |
<a href="javascript:dialog('/report/reportmanagerFile/jumppage.vm?jumpurl=report/reportmanager/rpt_file_page')">分页</a> |
<a href="javascript:dialog('/report/reportmanagerFile/jumppage.vm?jumpurl=report/reportmanager/rpt_file_cache')">缓存</a> |
<a href="javascript:dialog('/report/reportmanagerFile/jumppage.vm?jumpurl=report/reportmanager/rpt_file_xml&readfile=true', 900, 700)">编辑XML</a> |
<a href="javascript:dialog('/report/reportmanagerFile/jumppage.vm?jumpurl=report/reportmanager/rpt_file_saveas')">另存为</a> |
<a href="javascript:parent.location.reload()">刷新</a> |
<a href="javascript:deleteReport()">删除报表</a>
</body>
</html>
