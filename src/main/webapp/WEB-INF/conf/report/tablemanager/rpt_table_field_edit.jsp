<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="p" value="${paramMap}"/>
<c:url var="fieldUrl" value="/report/tableManager/eidtTable.vm"><c:param name="jumpurl" value="rpt_table_designer_field"/><c:param name="xmlname" value="${xmlname}"/></c:url>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑字段</title></head>
<body>
<p><a href="${fieldUrl}">返回字段列表</a></p>
<h3>编辑字段 <c:out value="${p.code}"/></h3>
<form id="f" action="${ctx}/report/tableManager/saveField.vm" method="post">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<input type="hidden" name="id" value="<c:out value='${p.id}'/>"/>
	<p>字段：<input name="code" value="<c:out value='${p.code}'/>"/> 名称：<input name="name" value="<c:out value='${p.name}'/>"/></p>
	<p>类型：<input name="datatype" value="<c:out value='${p.datatype}'/>"/> 长度：<input name="length" value="<c:out value='${p.length}'/>"/>
		精度：<input name="precision" value="<c:out value='${p.precision}'/>"/></p>
	<p>主键：<select name="isprimary"><option>false</option><option ${p.isprimary == 'true' ? 'selected' : ''}>true</option></select>
		可空：<select name="isnull"><option>true</option><option ${p.isnull == 'false' ? 'selected' : ''}>false</option></select>
		多值：<select name="ismultivalue"><option value=""></option><option ${p.ismultivalue == 'true' ? 'selected' : ''}>true</option></select></p>
	<p>输入方式：<input name="inputtype" value="<c:out value='${p.inputtype}'/>"/> 日期格式：<input name="datetype" value="<c:out value='${p.datetype}'/>"/>
		汇总函数：<input name="cumulativefunction" value="<c:out value='${p.cumulativefunction}'/>"/></p>
	<p>字典：<select name="dictionary"><option value=""></option>
		<c:forEach items="${dicList}" var="d"><option value="${d.code}" ${d.code == p.dictionary ? 'selected' : ''}><c:out value="${d.name}"/></option></c:forEach>
	</select></p>
	<p>说明：<textarea name="desc"><c:out value="${p.desc}"/></textarea></p>
	<button type="submit">保存</button>
</form>
<script>
document.getElementById('f').onsubmit = function () {
	fetch(this.action, {method: 'POST', body: new URLSearchParams(new FormData(this))})
		.then(function (r) { return r.json(); })
		.then(function (r) { alert(r.message); location.href = '${fieldUrl}'; });
	return false;
};
</script>
</body>
</html>
