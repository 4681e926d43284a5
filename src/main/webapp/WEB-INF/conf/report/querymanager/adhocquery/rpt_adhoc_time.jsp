<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>时间条件</title></head>
<body>
<h3>时间段</h3>
<input type="hidden" id="json" value="<c:out value='${jsonStr}'/>"/>
<p>在下列任一时间段内(或)，起止日期含当天：</p>
<table border="1">
	<thead><tr><th>开始</th><th>结束</th><th></th></tr></thead>
	<tbody id="times">
	<c:forEach items="${relationList}" var="r">
		<tr><td><input type="date" value="<c:out value='${r.starttime}'/>"/></td><td><input type="date" value="<c:out value='${r.endtime}'/>"/></td>
			<td><button type="button" onclick="this.parentNode.parentNode.remove()">删除</button></td></tr>
	</c:forEach>
	</tbody>
</table>
<p><button type="button" onclick="add()">添加时间段</button> <button type="button" onclick="ok()">确定</button></p>
<script>
/* 每个时间段为 {starttime, endtime}(yyyy-MM-dd，可空一端)；确定后交给查询页(opener)的 setRelation */
function add() {
	var tr = document.createElement('tr');
	tr.innerHTML = '<td><input type="date"/></td><td><input type="date"/></td><td><button type="button" onclick="this.parentNode.parentNode.remove()">删除</button></td>';
	document.getElementById('times').appendChild(tr);
}
function ok() {
	var column = JSON.parse(document.getElementById('json').value);
	var list = Array.prototype.map.call(document.getElementById('times').rows, function (tr) {
		var d = tr.querySelectorAll('input');
		return {starttime: d[0].value, endtime: d[1].value};
	});
	opener.setRelation(column.tablecode + '.' + column.columncode, JSON.stringify(list));
	window.close();
}
if (!document.getElementById('times').rows.length) { add(); }
</script>
</body>
</html>
