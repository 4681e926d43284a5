<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>自定义条件</title></head>
<body>
<h3>自定义条件</h3>
<input type="hidden" id="json" value="<c:out value='${jsonStr}'/>"/>
<p id="name"></p>
<p><select id="operator"><option value="=">等于</option><option value="!=">不等于</option><option value="like">包含</option>
	<option value="大于">大于</option><option value="小于">小于</option></select>
	<input id="value" placeholder="值"/> <button type="button" onclick="ok()">确定</button></p>
<script>
/* 在字段已有的条件(或)之后加一个手填值的条件，交给查询页(opener)的 setRelation */
var column = JSON.parse(document.getElementById('json').value);
document.getElementById('name').textContent = column.columnname;
function ok() {
	var op = document.getElementById('operator'), value = document.getElementById('value').value;
	var list = column.relationValue || [];
	list.push({operator: op.value, operatortext: op.options[op.selectedIndex].text, queryvalue: value, querytext: value});
	opener.setRelation(column.tablecode + '.' + column.columncode, JSON.stringify(list));
	window.close();
}
</script>
</body>
</html>
