<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- the dataset's params (/root/paramlist: managerParam adds or, with id, replaces one and refuses a name in use; deleteParam),
	opened by /report/datasetmanager/jumppage; with id the param (curEditParam) is edited --%>
<c:url var="selfUrl" value="/report/datasetmanager/jumppage.vm"><c:param name="jumpurl" value="rpt_dataset_param"/><c:param name="datasetname" value="${datasetname}"/></c:url>
<c:set var="p" value="${curEditParam}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>参数</title><%@ include file="../reportmanager/rpt_dialog.jspf" %>
<script>function reopen() { location.href = '${selfUrl}'; }</script>
</head>
<body>
<h3>参数</h3>
<table border="1" cellspacing="0">
	<tr><th>名称</th><th>占位符</th><th>取值方式</th><th>内容</th><th></th></tr>
	<c:forEach var="prm" items="${xmlParse.paramList}">
	<tr>
		<td><c:out value="${prm.name}"/></td><td><c:out value="${prm.replace}"/></td><td>${prm.format}</td><td><c:out value="${prm.content}"/></td>
		<td><a href="${selfUrl}&id=${prm.id}">编辑</a>
			<form action="${ctx}/report/datasetmanager/deleteParam.vm" method="post" onsubmit="return postForm(this, reopen)" style="display:inline">
				<input type="hidden" name="datasetname" value="<c:out value='${datasetname}'/>"/><input type="hidden" name="id" value="${prm.id}"/><button type="submit">删除</button>
			</form></td>
	</tr>
	</c:forEach>
</table>
<form action="${ctx}/report/datasetmanager/managerParam.vm" method="post" onsubmit="return postForm(this, reopen)">
	<input type="hidden" name="datasetname" value="<c:out value='${datasetname}'/>"/>
	<c:if test="${not empty p.name}"><input type="hidden" name="id" value="<c:out value='${p.id}'/>"/></c:if>
	名称 <input name="name" value="<c:out value='${p.name}'/>" required/>
	占位符 <input name="replace" value="<c:out value='${p.replace}'/>" required/>
	取值方式 <select name="format">
		<option value="request">请求参数</option>
		<option value="custom" ${p.format eq 'custom' ? 'selected' : ''}>custom.xml</option>
		<option value="sql" ${p.format eq 'sql' ? 'selected' : ''}>SQL</option>
	</select>
	数据源 <select name="datasource"><option value="">默认</option>
		<c:forEach var="ds" items="${dataSourceIdList}"><option value="${ds}" ${ds eq p.datasource ? 'selected' : ''}>${ds}</option></c:forEach>
	</select><br/>
	内容(默认值或SQL) <textarea name="content" cols="60"><c:out value="${p.content}"/></textarea>
	<button type="submit">${empty p.name ? '添加参数' : '保存参数'}</button>
</form>
</body>
</html>
