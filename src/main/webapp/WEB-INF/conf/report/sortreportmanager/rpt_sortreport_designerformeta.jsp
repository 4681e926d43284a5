<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- the report manager opened on the category of the reports built from metadata topics (sort id 666) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>元数据报表管理</title></head>
<body>
<h1>元数据报表管理</h1>
<iframe name="left" src="${ctx}/report/reportsortmanager/designerLeft.vm" style="width:24%;height:600px"></iframe>
<iframe name="center" src="${ctx}/report/reportsortmanager/designerCenter.vm?sortid=666&amp;pid=1" style="width:74%;height:600px"></iframe>
</body>
</html>
