<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="sortid" value="${empty param.sortid ? '1' : param.sortid}"/>
<c:url var="importUrl" value="/report/tableManager/jumppage.vm"><c:param name="jumpurl" value="rpt_table_import"/><c:param name="sortid" value="${sortid}"/></c:url>
<c:url var="newUrl" value="/report/tableManager/createXml.vm"><c:param name="jumpurl" value="rpt_table_designer_base"/><c:param name="sortid" value="${sortid}"/></c:url>
<c:url var="sortUrl" value="/report/tableManager/jumppage.vm"><c:param name="jumpurl" value="rpt_table_sort"/><c:param name="sortid" value="${sortid}"/></c:url>
<c:url var="listUrl" value="/report/list.vm"><c:param name="xmlname" value="rpt_table_list"/><c:param name="sortid" value="${sortid}"/></c:url>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据表</title><%@ include file="../reportmanager/rpt_dialog.jspf" %></head>
<body>
<h3>分类：<c:out value="${empty param.sortname ? '全部' : param.sortname}"/></h3>
<p><a href="${importUrl}">从数据库导入</a> | <a href="${newUrl}">新建数据表</a> | <a href="${sortUrl}">分类维护</a></p>
<form action="${ctx}/report/tableManager/eidtTable.vm" method="get">
	<input type="hidden" name="jumpurl" value="rpt_table_designer_base"/>
	<input type="hidden" name="sortid" value="<c:out value='${sortid}'/>"/>
	数据表(schema.表名)：<input name="xmlname"/> <button type="submit">设计</button>
</form>
<form action="${ctx}/report/tableManager/transTopic.vm" method="post" onsubmit="return postForm(this, function () {})">
	转为主题 — 数据表(逗号分隔)：<input name="tables"/> 主题名称(逗号分隔)：<input name="tablenames"/>
	<button type="submit">转为主题</button>
</form>
<iframe src="${listUrl}" style="width:100%;height:420px"></iframe>
</body>
</html>
