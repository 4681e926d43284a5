<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>显示列设置</title></head>
<body>
<h3>显示列设置</h3>
<p>查询页中勾选为显示的字段：排序、数值精度、千分位、日期格式(如 yyyy-MM-dd)，确定后在下次查询时生效。</p>
<table border="1">
	<thead><tr><th>字段</th><th>排序</th><th>精度</th><th>千分位</th><th>日期格式</th></tr></thead>
	<tbody id="settings"></tbody>
</table>
<p><button type="button" onclick="save()">确定</button></p>
<script>
/* 读写查询页(opener)字段行 tr.qcol 的 data-sortdirect/precision/comma/format */
var shown = opener ? Array.prototype.filter.call(opener.document.querySelectorAll('tr.qcol'), function (tr) { return tr.querySelector('.show').checked; }) : [];
shown.forEach(function (tr) {
	var d = tr.dataset, row = document.createElement('tr');
	row.innerHTML = '<td></td><td><select name="sortdirect"><option value="">不排序</option><option value="asc">升序</option><option value="desc">降序</option></select></td>'
		+ '<td><input name="precision" size="4"/></td><td><input type="checkbox" name="comma"/></td><td><input name="format" size="12"/></td>';
	row.cells[0].textContent = d.name;
	row.querySelector('[name=sortdirect]').value = d.sortdirect || '';
	row.querySelector('[name=precision]').value = d.precision || '';
	row.querySelector('[name=comma]').checked = d.comma == 'true';
	row.querySelector('[name=format]').value = d.format || '';
	document.getElementById('settings').appendChild(row);
});
function save() {
	Array.prototype.forEach.call(document.getElementById('settings').rows, function (row, i) {
		var d = shown[i].dataset;
		d.sortdirect = row.querySelector('[name=sortdirect]').value;
		d.comma = String(row.querySelector('[name=comma]').checked);
		['precision', 'format'].forEach(function (k) {
			var v = row.querySelector('[name=' + k + ']').value;
			if (v) { d[k] = v; } else { delete d[k]; }
		});
	});
	window.close();
}
</script>
</body>
</html>
