<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>报表管理</title></head>
<body>
<h1>报表管理</h1>
<iframe name="left" src="${ctx}/report/reportsortmanager/designerLeft.vm" style="width:24%;height:600px"></iframe>
<iframe name="center" src="${ctx}/report/reportsortmanager/designerCenter.vm" style="width:74%;height:600px"></iframe>
</body>
</html>
