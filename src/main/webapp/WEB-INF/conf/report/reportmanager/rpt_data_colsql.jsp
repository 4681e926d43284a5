<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- 列的SQL(查询条件下拉的取值SQL)：/report/reportmanagerData/jumppage.vm?jumpurl=report/reportmanager/rpt_data_colsql&xmlname=&colindex=
	(colindex 为列在 datacols 中的序号，从1起)；保存 saveColSql --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>列SQL</title></head>
<body>
<p><c:forEach items="${xmlParse.datacolslist}" var="col" varStatus="st">
	<c:url var="u" value="/report/reportmanagerData/jumppage.vm"><c:param name="jumpurl" value="report/reportmanager/rpt_data_colsql"/>
		<c:param name="xmlname" value="${xmlname}"/><c:param name="colindex" value="${st.count}"/></c:url>
	<a href="${u}"><c:out value="${col.coldescr}"/></a>
</c:forEach></p>
<c:if test="${not empty paramMap.colindex}">
	<c:set var="col" value="${xmlParse.datacolslist[paramMap.colindex - 1]}"/>
	<form id="f" method="post" action="${ctx}/report/reportmanagerData/saveColSql.vm">
		<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
		<input type="hidden" name="colindex" value="<c:out value='${paramMap.colindex}'/>"/>
		<p><c:out value="${col.colname}"/> <c:out value="${col.coldescr}"/></p>
		<p><textarea name="cdata" rows="8" cols="100"><c:out value="${col.coltext}"/></textarea></p>
		<button type="submit">保存</button> <span id="msg"></span>
	</form>
	<script>
	document.getElementById('f').onsubmit = function () {
		fetch(this.action, {method: 'POST', body: new URLSearchParams(new FormData(this))})
			.then(function (r) { return r.json(); }).then(function (r) { document.getElementById('msg').textContent = r.message; });
		return false;
	};
	</script>
</c:if>
</body>
</html>
