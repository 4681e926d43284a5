<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- the column chooser (/report/showCols.vm): the checked columns stay shown on the next list --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8"><title>选择列</title>
<script src="${ctx}/webjars/jquery/3.7.1/jquery.min.js"></script>
</head>
<body>
<form id="showColsForm" method="post" action="${ctx}/report/showCols.vm">
	<input type="hidden" name="xmlname" value="<c:out value="${xmlname}"/>"/>
	<c:forEach var="col" items="${reportCanSelectColumns}">
		<label><input type="checkbox" name="showCols" value="${col.index + 1}" ${col.hidden ? '' : 'checked'}/> <c:out value="${col.colDescr}"/></label><br/>
	</c:forEach>
	<input type="submit" value="确定"/>
</form>
<script>
$('#showColsForm').submit(function () {
	$.post(this.action, $(this).serialize(), function () {
		if (window.opener) { window.opener.location.reload(); window.close(); } else { history.back(); }
	});
	return false;
});
</script>
</body>
</html>
