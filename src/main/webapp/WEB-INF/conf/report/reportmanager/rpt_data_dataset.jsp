<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- 选用数据集：/report/reportmanagerData/showDatasetList.vm?jumpurl=report/reportmanager/rpt_data_dataset&xmlname= ；
	保存 saveDataset(数据集的数据源、SQL、参数和列写入报表) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择数据集</title></head>
<body>
<form id="f" method="post" action="${ctx}/report/reportmanagerData/saveDataset.vm">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<table border="1">
		<tr><th></th><th>数据集</th><th>标题</th></tr>
		<c:forEach items="${dataSetList}" var="ds">
			<tr><td><input type="radio" name="datasetname" value="<c:out value='${ds[0]}'/>"/></td><td><c:out value="${ds[0]}"/></td><td><c:out value="${ds[1]}"/></td></tr>
		</c:forEach>
	</table>
	<button type="submit">确定</button> <span id="msg"></span>
</form>
<script>
document.getElementById('f').onsubmit = function () {
	fetch(this.action, {method: 'POST', body: new URLSearchParams(new FormData(this))})
		.then(function (r) { return r.json(); }).then(function (r) { document.getElementById('msg').textContent = r.message; });
	return false;
};
</script>
</body>
</html>
