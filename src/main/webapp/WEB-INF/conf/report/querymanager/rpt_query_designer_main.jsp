<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>自助查询</title></head>
<body>
<h1>自助查询</h1>
<iframe name="left" src="${ctx}/report/querymanager/designerLeft.vm" style="width:24%;height:600px"></iframe>
<iframe name="center" src="${ctx}/report/list.vm?xmlname=rpt_query_list&amp;sortid=1" style="width:74%;height:600px"></iframe>
</body>
</html>
