<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- the columns of the dataset's SQL (showColumns runs it: none when it fails), saveColumns saves their settings,
	saveColSql the SQL text of one column (colindex counts /root/datacols/col from 1) --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>列设置</title><%@ include file="../reportmanager/rpt_dialog.jspf" %></head>
<body>
<h3>列设置</h3>
<p>SQL：<c:out value="${paramMap.cdata}"/></p>
<form action="${ctx}/report/datasetmanager/saveColumns.vm" method="post" onsubmit="return postForm(this, function () { location.reload(); })">
	<input type="hidden" name="datasetname" value="<c:out value='${datasetname}'/>"/>
	<table border="1" cellspacing="0">
		<tr><th>列名</th><th>描述</th><th>可排序</th><th>默认排序</th><th>列SQL</th></tr>
		<c:forEach var="col" items="${columns}" varStatus="s"><c:set var="n" value="columns[${s.index}]."/>
		<tr>
			<td><c:out value="${col.colname}"/><input type="hidden" name="${n}colname" value="<c:out value='${col.colname}'/>"/>
				<input type="hidden" name="${n}init" value="${col.init}"/><input type="hidden" name="${n}show" value="${col.show}"/>
				<input type="hidden" name="${n}index" value="<c:out value='${col.index}'/>"/></td>
			<td><input name="${n}coldescr" value="<c:out value='${col.coldescr}'/>"/></td>
			<td><input type="checkbox" name="${n}colsort" value="true" ${empty col.colsort ? '' : 'checked'}/></td>
			<td><input type="checkbox" name="${n}defaultsort" value="true" ${empty col.defaultsort ? '' : 'checked'}/></td>
			<td><c:out value="${col.coltext}"/><input type="hidden" name="${n}coltext" value="<c:out value='${col.coltext}'/>"/></td>
		</tr>
		</c:forEach>
	</table>
	<button type="submit">保存列</button>
</form>
<h3>列SQL</h3>
<form action="${ctx}/report/datasetmanager/saveColSql.vm" method="post" onsubmit="return postForm(this, function () { location.reload(); })">
	<input type="hidden" name="datasetname" value="<c:out value='${datasetname}'/>"/>
	列 <select name="colindex"><c:forEach var="col" items="${columns}" varStatus="s"><option value="${s.count}"><c:out value="${col.colname}"/></option></c:forEach></select><br/>
	<textarea name="cdata" rows="4" cols="80"></textarea> <button type="submit">保存列SQL</button>
</form>
</body>
</html>
