<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- 接口数据源(creator ReportApi)：/report/reportmanagerData/jumppage.vm?jumpurl=report/reportmanager/rpt_data_api&xmlname= ；
	保存 saveApiData(写creator的param)，测试 testApi。数据路径、总数路径为JsonPath(不含$.)，每页条数、页码、排序为发给接口的参数名 --%>
<c:set var="p" value="${xmlParse.reportCreator.params}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>接口数据源</title></head>
<body>
<form id="f" method="post" action="${ctx}/report/reportmanagerData/saveApiData.vm">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<p>接口地址：<input name="url" size="80" value="<c:out value='${p.url}'/>"/></p>
	<p>请求方式：<select name="method"><option value="GET">GET</option><option value="POST" ${p.method == 'POST' ? 'selected' : ''}>POST</option></select>
	POST参数格式：<select name="postparamtype"><option value="form-data">form-data</option><option value="raw" ${p.postparamtype == 'raw' ? 'selected' : ''}>raw(JSON)</option></select></p>
	<p>请求体(raw)：<textarea name="raw" rows="4" cols="80"><c:out value="${p.raw}"/></textarea></p>
	<p>分页：<select name="ispage"><option value="0">否</option><option value="1" ${p.ispage == '1' ? 'selected' : ''}>是</option></select>
	每页条数参数：<input name="pagesizepath" value="<c:out value='${p.pagesizepath}'/>"/>
	页码参数：<input name="pagenumpath" value="<c:out value='${p.pagenumpath}'/>"/>
	总数路径：<input name="pagetotalpath" value="<c:out value='${p.pagetotalpath}'/>"/></p>
	<p>排序参数：<input name="orderpath" value="<c:out value='${p.orderpath}'/>"/>
	数据路径：<input name="datapath" value="<c:out value='${p.datapath}'/>"/></p>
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
document.getElementById('test').onclick = function () { send('${ctx}/report/reportmanager/testApi.vm'); };
</script>
</body>
</html>
