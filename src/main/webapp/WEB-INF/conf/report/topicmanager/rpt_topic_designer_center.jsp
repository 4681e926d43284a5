<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="sortid" value="${empty param.sortid ? '1' : param.sortid}"/>
<c:url var="newUrl" value="/report/topicManager/toBasePage.vm"><c:param name="xmlname" value=""/><c:param name="sortid" value="${sortid}"/></c:url>
<c:url var="sortUrl" value="/report/topicManager/jumppage.vm"><c:param name="jumpurl" value="rpt_topic_sort"/><c:param name="sortid" value="${sortid}"/></c:url>
<c:url var="listUrl" value="/report/list.vm"><c:param name="xmlname" value="rpt_topic_list"/><c:param name="sortid" value="${sortid}"/><c:param name="operate" value="true"/></c:url>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>主题</title></head>
<body>
<h3>分类：<c:out value="${empty param.sortname ? '全部' : param.sortname}"/></h3>
<p><a href="${newUrl}">新建主题</a> | <a href="${sortUrl}">分类维护</a></p>
<form action="${ctx}/report/topicManager/createXmlAndOpenDesigner.vm" method="post" target="_top">
	<input type="hidden" name="sortid" value="<c:out value='${sortid}'/>"/>
	新建报表：<select name="template"><option value="reportdefault">SQL报表</option><option value="reportapiquery">接口报表</option></select>
	<button type="submit">新建并设计</button>
</form>
<form class="post" action="${ctx}/report/topicManager/fileSave.vm" method="post">
	报表另存为：<input name="xmlname"/> 新文件名称：<input name="newxmlname"/>
	<label><input type="checkbox" name="cover" value="true"/>删除原报表（重命名）</label>
	<button type="submit">保存</button>
</form>
<iframe src="${listUrl}" style="width:100%;height:420px"></iframe>
<%@ include file="rpt_topicmanager_post.jspf" %>
</body>
</html>
