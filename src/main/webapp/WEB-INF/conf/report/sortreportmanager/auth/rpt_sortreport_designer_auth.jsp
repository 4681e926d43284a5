<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:url var="listUrl" value="${contextUrl}/report/reportsortmanager/auth/designerAuthList.vm"><c:param name="xmlname" value="${xmlname}"/></c:url>
<c:url var="editUrl" value="${contextUrl}/report/reportsortmanager/auth/designerAuthEdit.vm"><c:param name="xmlname" value="${xmlname}"/></c:url>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>报表授权</title></head>
<body>
<h2>报表授权：<c:out value="${mainTitle}"/> (<c:out value="${xmlname}"/>)</h2>
<p><a href="${editUrl}" target="edit">新增授权</a></p>
<iframe name="list" src="${listUrl}" style="width:100%;height:300px"></iframe>
<iframe name="edit" style="width:100%;height:400px"></iframe>
</body>
</html>
