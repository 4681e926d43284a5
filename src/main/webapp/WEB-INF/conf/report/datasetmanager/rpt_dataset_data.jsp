<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- the dataset's data source, type and SQL (saveData derives the columns from the new SQL), testSql tries the SQL
	or MongoDB command as posted; opened by /report/datasetmanager/jumppage --%>
<c:set var="d" value="${xmlParse.xmldata}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>SQL与数据源</title><%@ include file="../reportmanager/rpt_dialog.jspf" %>
<script>
function testSql(form) { form.datasourceType.value = form.datatype.value; return postForm(form, function () {}, ctx + '/report/datasetmanager/testSql.vm'); }
</script>
</head>
<body>
<h3>SQL与数据源</h3>
<form action="${ctx}/report/datasetmanager/saveData.vm" method="post" onsubmit="return postForm(this, function () { location.reload(); })">
	<input type="hidden" name="datasetname" value="<c:out value='${datasetname}'/>"/><input type="hidden" name="datasourceType"/>
	数据源 <select name="datasource"><option value="">默认</option>
		<c:forEach var="ds" items="${dataSourceIdList}"><option value="${ds}" ${ds eq d.datasource ? 'selected' : ''}>${ds}</option></c:forEach>
	</select>
	类型 <select name="datatype"><option value="sql">SQL</option><option value="mongoDB" ${d.datatype eq 'mongoDB' ? 'selected' : ''}>mongoDB</option></select><br/>
	<textarea name="cdata" rows="12" cols="100"><c:out value="${d.datatext}"/></textarea><br/>
	<button type="submit">保存</button> <button type="button" onclick="testSql(this.form)">测试</button>
</form>
</body>
</html>
