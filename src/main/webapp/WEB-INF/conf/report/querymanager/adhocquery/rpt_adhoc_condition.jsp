<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>查询条件</title></head>
<body>
<h3>条件：<c:out value="${jsonMap.columnname}"/></h3>
<input type="hidden" id="column" value="<c:out value='${jsonMap.tablecode}.${jsonMap.columncode}'/>"/>
<p>满足下列任一条件(或)：</p>
<table border="1">
	<thead><tr><th>比较</th><th>值</th><th></th></tr></thead>
	<tbody id="conds">
	<c:forEach items="${relationList}" var="r">
		<tr data-operator="<c:out value='${r.operator}'/>" data-operatortext="<c:out value='${r.operatortext}'/>"
			data-queryvalue="<c:out value='${r.queryvalue}'/>" data-querytext="<c:out value='${r.querytext}'/>">
			<td><c:out value="${r.operatortext}"/></td><td><c:out value="${r.querytext}"/></td>
			<td><button type="button" onclick="this.parentNode.parentNode.remove()">删除</button></td></tr>
	</c:forEach>
	</tbody>
</table>
<p>新条件：<select id="operator">
		<option value="=">等于</option><option value="!=">不等于</option><option value="like">包含</option><option value="not_like">不包含</option>
		<option value="rlike">开头是</option><option value="llike">结尾是</option><option value="大于">大于</option><option value="大于=">大于等于</option>
		<option value="小于">小于</option><option value="小于=">小于等于</option></select>
	<c:choose>
		<c:when test="${not empty dictionarys}"><select id="value"><c:forEach items="${dictionarys}" var="d">
			<option value="<c:out value='${d.key}'/>"><c:out value="${d.value}"/></option></c:forEach></select></c:when>
		<c:otherwise><input id="value"/></c:otherwise>
	</c:choose>
	<button type="button" onclick="add()">添加</button></p>
<p><button type="button" onclick="ok()">确定</button></p>
<script>
/* 每个条件为 {operator, operatortext, queryvalue, querytext}；确定后交给查询页(opener)的 setRelation */
function add() {
	var op = document.getElementById('operator'), value = document.getElementById('value'), tr = document.createElement('tr');
	tr.dataset.operator = op.value;
	tr.dataset.operatortext = op.options[op.selectedIndex].text;
	tr.dataset.queryvalue = value.value;
	tr.dataset.querytext = value.options ? value.options[value.selectedIndex].text : value.value;
	tr.innerHTML = '<td></td><td></td><td><button type="button" onclick="this.parentNode.parentNode.remove()">删除</button></td>';
	tr.cells[0].textContent = tr.dataset.operatortext;
	tr.cells[1].textContent = tr.dataset.querytext;
	document.getElementById('conds').appendChild(tr);
}
function ok() {
	var list = Array.prototype.map.call(document.getElementById('conds').rows, function (tr) {
		var d = tr.dataset;
		return {operator: d.operator, operatortext: d.operatortext, queryvalue: d.queryvalue, querytext: d.querytext};
	});
	opener.setRelation(document.getElementById('column').value, JSON.stringify(list));
	window.close();
}
</script>
</body>
</html>
