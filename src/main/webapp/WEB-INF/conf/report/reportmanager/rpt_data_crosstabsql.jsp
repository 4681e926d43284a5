<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- SQL交叉表(creator ReportCrosstabsBySql)：/report/reportmanagerData/jumppage.vm?jumpurl=report/reportmanager/rpt_data_crosstabsql&xmlname= ；
	测试 testSql，保存 saveCreatorData。行SQL的首列为行标识(列名含 key1 时按其排序)，列SQL的首列为列标识，
	数据SQL为三列：行标识、列标识、值 --%>
<c:set var="p" value="${xmlParse.reportCreator.params}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>SQL交叉表</title></head>
<body>
<form id="f" method="post" action="${ctx}/report/reportmanagerData/saveCreatorData.vm">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<p>行SQL：<textarea name="rowsql" rows="4" cols="100"><c:out value="${p.rowsql}"/></textarea></p>
	<p>列SQL：<textarea name="colsql" rows="4" cols="100"><c:out value="${p.colsql}"/></textarea></p>
	<p>数据SQL：<textarea name="datasql" rows="4" cols="100"><c:out value="${p.datasql}"/></textarea></p>
	<button type="button" id="test">测试</button> <button type="submit">保存</button> <span id="msg"></span>
</form>
<script>
var f = document.getElementById('f'), msg = document.getElementById('msg');
function send(url) {
	fetch(url, {method: 'POST', body: new URLSearchParams(new FormData(f))})
		.then(function (r) { return r.json(); }).then(function (r) { msg.textContent = r.message; });
	return false;
}
f.onsubmit = function () { return send(f.action); };
document.getElementById('test').onclick = function () { send('${ctx}/report/reportmanagerData/testSql.vm'); };
</script>
</body>
</html>
