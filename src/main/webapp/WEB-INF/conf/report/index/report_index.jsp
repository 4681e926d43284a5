<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="loginUser" value="<%= ths.jdp.core.web.LoginCache.getLoginUser(request) %>"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>报表平台</title></head>
<body>
<h1>报表平台</h1>
<p>登录用户：<c:out value="${loginUser.loginName}" default="无"/></p>
<ul>
	<li><a href="${ctx}/report/reportsortmanager/designer.vm">报表管理</a></li>
	<li><a href="${ctx}/report/datasetmanager/designer.vm">数据集管理</a></li>
	<li><a href="${ctx}/report/tableManager/designer.vm">数据表管理</a></li>
	<li><a href="${ctx}/report/topicManager/designer.vm">主题管理</a></li>
	<li><a href="${ctx}/report/querymanager/jumpQueryDesign.vm">自助查询</a></li>
	<li><a href="${ctx}/report/dictionary/addNewDictionary.vm">新建字典</a></li>
</ul>
<h2>管理列表</h2>
<ul>
	<li><a href="${ctx}/report/list.vm?xmlname=rpt_report_list">报表</a></li>
	<li><a href="${ctx}/report/list.vm?xmlname=rpt_dataset_list">数据集</a></li>
	<li><a href="${ctx}/report/list.vm?xmlname=rpt_table_list">数据表</a></li>
	<li><a href="${ctx}/report/list.vm?xmlname=rpt_topic_list&amp;operate=true">主题</a></li>
	<li><a href="${ctx}/report/list.vm?xmlname=rpt_dictionary_list">字典</a></li>
	<li><a href="${ctx}/report/list.vm?xmlname=rpt_query_list">查询方案</a></li>
</ul>
</body>
</html>
