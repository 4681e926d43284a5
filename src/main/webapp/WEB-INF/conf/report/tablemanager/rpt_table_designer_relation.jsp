<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:url var="baseUrl" value="/report/tableManager/eidtTable.vm"><c:param name="jumpurl" value="rpt_table_designer_base"/><c:param name="xmlname" value="${xmlname}"/></c:url>
<c:url var="fieldUrl" value="/report/tableManager/eidtTable.vm"><c:param name="jumpurl" value="rpt_table_designer_field"/><c:param name="xmlname" value="${xmlname}"/></c:url>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>关联关系</title><%@ include file="../reportmanager/rpt_dialog.jspf" %></head>
<body>
<p><a href="${baseUrl}">基本属性</a> | <a href="${fieldUrl}">字段</a> | 关联关系</p>
<h3>关联关系 <c:out value="${xmlname}"/></h3>
<form id="f" action="${ctx}/report/tableManager/saveRelation.vm" method="post">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<input type="hidden" name="relations"/>
	<table id="rows" border="1">
		<tr><th>本表字段</th><th>关联表</th><th>关联表字段</th><th>关联方式</th></tr>
		<c:forEach items="${xmlParse.listTableRelation}" var="r" varStatus="st">
			<tr><td><input name="leftcolumn" value="<c:out value='${r.leftColumn}'/>"/></td><td><input name="righttable" value="<c:out value='${r.rightTable}'/>"/></td>
				<td><input name="rightcolumn" value="<c:out value='${r.rightColumn}'/>"/></td><td><input name="relationtype" value="<c:out value='${r.relationType}'/>"/></td></tr>
		</c:forEach>
		<tr><td><select name="leftcolumn"><option value=""></option>
				<c:forEach items="${xmlParse.listTableColumn}" var="col"><option><c:out value="${col.code}"/></option></c:forEach></select></td>
			<td><select name="righttable"><c:forEach items="${tablemap}" var="e"><option><c:out value="${e.key}"/></option></c:forEach></select></td>
			<td><input name="rightcolumn"/></td>
			<td><select name="relationtype"><option>left join</option><option>inner join</option><option>right join</option></select></td></tr>
	</table>
	<p>本表字段留空的行不保存。<button type="submit">保存</button></p>
</form>
<script>
var f = document.getElementById('f');
f.onsubmit = function () {
	var list = [], rows = document.getElementById('rows').rows;
	for (var i = 1; i < rows.length; i++) {
		var r = {};
		Array.prototype.forEach.call(rows[i].querySelectorAll('[name]'), function (el) { r[el.name] = el.value; });
		if (r.leftcolumn) list.push(r);
	}
	f.relations.value = JSON.stringify(list);
	return postForm(f, function () { location.reload(); });
};
</script>
</body>
</html>
