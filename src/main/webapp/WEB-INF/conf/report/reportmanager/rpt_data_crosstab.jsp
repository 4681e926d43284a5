<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- 交叉表(creator ReportCrosstabs)：/report/reportmanagerData/showCrossTabs.vm?jumpurl=report/reportmanager/rpt_data_crosstab&xmlname= ；
	测试 testCrosstabs，保存 setCrosstabs，恢复普通表 setNormaltabs。行、列为报表SQL的字段名，逗号分隔(-1 为数据栏的位置)；
	数据为 字段:汇总函数:标题，逗号分隔 --%>
<c:set var="p" value="${xmlParse.reportCreator.params}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>交叉表</title></head>
<body>
<p>字段：<c:forEach items="${xmlParse.datacolslist}" var="col"><c:out value="${col.colname}"/>(<c:out value="${col.coldescr}"/>) </c:forEach></p>
<form id="f" method="post" action="${ctx}/report/reportmanagerData/setCrosstabs.vm">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<p>行：<input name="rows" value="<c:out value='${p.rows}'/>"/> 列：<input name="cols" value="<c:out value='${p.cols}'/>"/></p>
	<p>数据：<input name="datas" size="60" value="<c:out value='${p.datas}'/>"/> 标题：<input name="title" value="<c:out value='${p.title}'/>"/></p>
	<button type="button" id="test">测试</button> <button type="submit">保存</button> <button type="button" id="normal">恢复普通表</button> <span id="msg"></span>
</form>
<script>
var f = document.getElementById('f'), msg = document.getElementById('msg');
function send(url, body) {
	fetch(url, {method: 'POST', body: body || new URLSearchParams(new FormData(f))})
		.then(function (r) { return r.json(); }).then(function (r) { msg.textContent = r.message; });
	return false;
}
f.onsubmit = function () { return send(f.action); };
document.getElementById('test').onclick = function () { send('${ctx}/report/reportmanagerData/testCrosstabs.vm'); };
document.getElementById('normal').onclick = function () {
	send('${ctx}/report/reportmanagerData/setNormaltabs.vm', new URLSearchParams({xmlname: f.xmlname.value}));
};
</script>
</body>
</html>
