<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>主题设计</title></head>
<body>
<%@ include file="rpt_topicmanager_nav.jspf" %>
<h3><c:out value="${reportTopic.name}"/> (<c:out value="${reportTopic.code}"/>)</h3>
<p>数据源：<c:out value="${reportTopic.datasource}"/>　状态：<c:out value="${reportTopic.state}"/></p>
<p>描述：<c:out value="${reportTopic.description}"/></p>
<p>数据表：<c:out value="${paramMap.tablenames}"/></p>
<p>关联关系：${empty reportTopic.listTableRelation ? 0 : reportTopic.listTableRelation.size()}　条件：${empty reportTopic.listTopicCondition ? 0 : reportTopic.listTopicCondition.size()}</p>
</body>
</html>
