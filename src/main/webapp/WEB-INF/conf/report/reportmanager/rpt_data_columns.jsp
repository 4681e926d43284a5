<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- 列设置：/report/reportmanagerData/showColumns.vm?jumpurl=report/reportmanager/rpt_data_columns&xmlname= (SQL的列与已存设置)，
	经 jumppage 打开时为已存的列；保存 saveColumns，列描述可取数据库注释(showColumnsScr) --%>
<c:set var="cols" value="${empty columns ? xmlParse.datacolslist : columns}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>列设置</title></head>
<body>
<form id="f" method="post" action="${ctx}/report/reportmanagerData/saveColumns.vm">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<table border="1">
		<tr><th>字段</th><th>描述</th><th>可排序</th><th>默认排序</th><th>排序方向</th><th>字典</th></tr>
		<c:forEach items="${cols}" var="col" varStatus="st">
			<c:set var="p" value="columns[${st.index}]."/>
			<tr>
				<td><c:out value="${col.colname}"/><input type="hidden" name="${p}colname" value="<c:out value='${col.colname}'/>"/>
					<input type="hidden" name="${p}coltext" value="<c:out value='${col.coltext}'/>"/>
					<a href="${ctx}/report/reportmanagerData/jumppage.vm?jumpurl=report/reportmanager/rpt_data_colsql&amp;xmlname=<c:out value='${xmlname}'/>&amp;colindex=${st.index + 1}">SQL</a></td>
				<td><input name="${p}coldescr" data-col="<c:out value='${col.colname}'/>" value="<c:out value='${col.coldescr}'/>"/></td>
				<td><input type="checkbox" name="${p}colsort" value="1" ${empty col.colsort ? '' : 'checked'}/></td>
				<td><input type="checkbox" name="${p}defaultsort" value="on" ${empty col.defaultsort ? '' : 'checked'}/></td>
				<td><select name="${p}sortdirect"><option value="desc">降序</option><option value="asc" ${col.sortdirect == 'asc' ? 'selected' : ''}>升序</option></select></td>
				<td><select name="${p}dictionary"><option value=""></option>
					<c:forEach items="${dictionaryMap}" var="d"><option value="${d.key}" ${d.key == col.dictionary ? 'selected' : ''}>${d.key}</option></c:forEach>
				</select></td>
			</tr>
		</c:forEach>
	</table>
	<button type="submit">保存</button> <button type="button" id="remarks">取数据库注释为描述</button> <span id="msg"></span>
</form>
<script>
var f = document.getElementById('f'), msg = document.getElementById('msg');
f.onsubmit = function () {
	fetch(f.action, {method: 'POST', body: new URLSearchParams(new FormData(f))})
		.then(function (r) { return r.json(); }).then(function (r) { msg.textContent = r.message; });
	return false;
};
document.getElementById('remarks').onclick = function () {
	fetch('${ctx}/report/reportmanagerData/showColumnsScr.vm', {method: 'POST', body: new URLSearchParams({xmlname: f.xmlname.value})})
		.then(function (r) { return r.text(); }).then(function (t) {
			(t ? JSON.parse(t) : []).forEach(function (c) {
				var name = (c.aliasName && c.aliasName != '*' ? c.aliasName : c.columnName).toUpperCase();
				f.querySelectorAll('input[data-col]').forEach(function (i) {
					if (i.getAttribute('data-col').toUpperCase() == name) { i.value = c.displayName; }
				});
			});
		});
};
</script>
</body>
</html>
