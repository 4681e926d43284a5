<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- the report designer: file menu (top), data, params and actions (middle), and the live preview in design mode --%>
<c:url var="topUrl" value="/report/reportmanager/designerTop.vm"><c:param name="xmlname" value="${xmlname}"/></c:url>
<c:url var="middleUrl" value="/report/reportmanager/designerMiddle.vm"><c:param name="xmlname" value="${xmlname}"/><c:param name="template" value="${template}"/></c:url>
<c:url var="previewUrl" value="/report/list.vm"><c:param name="xmlname" value="${xmlname}"/><c:param name="isdesignpatterns" value="true"/></c:url>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>报表设计 <c:out value="${xmlname}"/></title></head>
<body style="margin:0">
<iframe name="designerTop" src="${topUrl}" style="width:100%;height:60px;border:0"></iframe>
<iframe name="designerMiddle" src="${middleUrl}" style="width:100%;height:260px;border:0;border-top:1px solid #bed4f1"></iframe>
<iframe name="preview" src="${previewUrl}" style="width:100%;height:600px;border:0;border-top:1px solid #bed4f1"></iframe>
</body>
</html>
