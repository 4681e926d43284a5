<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- 数据源与SQL：/report/reportmanagerData/jumppage.vm?jumpurl=report/reportmanager/rpt_data_sql&xmlname= ；
	保存 saveData(新SQL的列写入datacols)，测试 testSql --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据源与SQL</title></head>
<body>
<form id="f" method="post" action="${ctx}/report/reportmanagerData/saveData.vm">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<input type="hidden" name="datatype" value="<c:out value='${xmlParse.xmldata.datatype}'/>"/>
	<p>数据源：<select name="datasource">
		<c:forEach items="${dataSource}" var="ds"><option value="${ds}" ${ds == xmlParse.xmldata.datasource ? 'selected' : ''}>${ds}</option></c:forEach>
	</select>
	类型：<select name="datasourceType"><option value="">SQL</option>
		<c:if test="${hasMongo}"><c:forEach items="${allWord.datasourcetype}" var="word"><c:forEach items="${word}" var="w">
			<option value="${w.value}" ${fn:toLowerCase(w.value) == fn:toLowerCase(datasourceType) ? 'selected' : ''}>${w.value}</option>
		</c:forEach></c:forEach></c:if>
	</select></p>
	<p><textarea name="cdata" rows="16" cols="100"><c:out value="${xmlParse.xmldata.datatext}"/></textarea></p>
	<button type="submit">保存</button> <button type="button" id="test">测试</button> <span id="msg"></span>
</form>
<script>
var f = document.getElementById('f'), msg = document.getElementById('msg');
function send(url) {
	fetch(url, {method: 'POST', body: new URLSearchParams(new FormData(f))})
		.then(function (r) { return r.json(); }).then(function (r) { msg.textContent = r.message; });
	return false;
}
f.onsubmit = function () { return send(f.action); };
document.getElementById('test').onclick = function () { send('${ctx}/report/reportmanager/testSql.vm'); };
</script>
</body>
</html>
