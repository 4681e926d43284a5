<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="layout" value="prighttleft" scope="request"/>
<jsp:include page="reportlist.jsp"/>
