<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- params (/root/paramlist: managerParam, deleteParam) and toolbar query conditions (/root/toolbar/querys: saveWhere),
	opened by /report/reportmanagerData/jumppage; with id the param (curEditParam) or condition (curToolbarQuery) is edited --%>
<c:url var="selfUrl" value="/report/reportmanagerData/jumppage.vm"><c:param name="jumpurl" value="report/reportmanager/rpt_param"/><c:param name="xmlname" value="${xmlname}"/></c:url>
<c:set var="p" value="${curEditParam}"/>
<c:set var="q" value="${curToolbarQuery}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>参数与查询条件</title><%@ include file="rpt_dialog.jspf" %>
<script>function reopen() { refreshDesigner(); location.href = '${selfUrl}'; }</script>
</head>
<body>
<h3>参数</h3>
<table border="1" cellspacing="0">
	<tr><th>名称</th><th>占位符</th><th>取值方式</th><th>内容</th><th></th></tr>
	<c:forEach var="prm" items="${xmlParse.paramList}">
	<tr>
		<td><c:out value="${prm.name}"/></td><td><c:out value="${prm.replace}"/></td><td>${prm.format}</td><td><c:out value="${prm.content}"/></td>
		<td><a href="${selfUrl}&id=${prm.id}">编辑</a>
			<form action="${ctx}/report/reportmanagerData/deleteParam.vm" method="post" onsubmit="return postForm(this, reopen)" style="display:inline">
				<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/><input type="hidden" name="id" value="${prm.id}"/><button type="submit">删除</button>
			</form></td>
	</tr>
	</c:forEach>
</table>
<form action="${ctx}/report/reportmanagerData/managerParam.vm" method="post" onsubmit="return postForm(this, reopen)">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<c:if test="${not empty p.name}"><input type="hidden" name="id" value="<c:out value='${p.id}'/>"/></c:if>
	名称 <input name="name" value="<c:out value='${p.name}'/>" required/>
	占位符 <input name="replace" value="<c:out value='${p.replace}'/>" required/>
	取值方式 <select name="format">
		<option value="request">请求参数</option>
		<option value="custom" ${p.format eq 'custom' ? 'selected' : ''}>custom.xml</option>
		<option value="sql" ${p.format eq 'sql' ? 'selected' : ''}>SQL</option>
	</select>
	数据源 <select name="datasource"><option value="">默认</option>
		<c:forEach var="ds" items="${dataSource}"><option value="${ds}" ${ds eq p.datasource ? 'selected' : ''}>${ds}</option></c:forEach>
	</select><br/>
	内容(默认值或SQL) <textarea name="content" cols="60"><c:out value="${p.content}"/></textarea>
	<button type="submit">${empty p.name ? '添加参数' : '保存参数'}</button>
</form>

<h3>查询条件</h3>
<table border="1" cellspacing="0">
	<tr><th>显示名</th><th>名称</th><th>类型</th><th>比较</th><th></th></tr>
	<c:forEach var="query" items="${xmlParse.reportToolbar.querys}">
	<tr>
		<td><c:out value="${query.showname}"/></td><td><c:out value="${query.name}"/></td><td>${query.typename}</td><td>${query.contrastname}</td>
		<td><a href="${selfUrl}&id=${query.id}">编辑</a>
			<form action="${ctx}/report/reportmanagerData/saveWhere.vm" method="post" onsubmit="return postForm(this, reopen)" style="display:inline">
				<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/><input type="hidden" name="id" value="${query.id}"/>
				<input type="hidden" name="operate" value="delete"/><button type="submit">删除</button>
			</form></td>
	</tr>
	</c:forEach>
</table>
<form action="${ctx}/report/reportmanagerData/saveWhere.vm" method="post" onsubmit="return postForm(this, reopen)">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<c:if test="${not empty q.name}"><input type="hidden" name="id" value="<c:out value='${q.id}'/>"/></c:if>
	来源 <select name="querysourcetype">
		<option value="datacols">列(过滤查询结果)</option>
		<option value="paramlist" ${q.querysourcetype eq 'paramlist' ? 'selected' : ''}>参数(替换SQL中的占位符)</option>
	</select>
	列 <select name="name"><c:forEach var="col" items="${xmlParse.datacolslist}">
		<option value="<c:out value='${col.colname}'/>" ${col.colname eq q.name ? 'selected' : ''}><c:out value="${col.coldescr}"/>(<c:out value="${col.colname}"/>)</option></c:forEach>
	</select>
	参数 <select name="paramname"><c:forEach var="prm" items="${xmlParse.paramList}">
		<option value="<c:out value='${prm.name}'/>" ${prm.name eq q.name ? 'selected' : ''}><c:out value="${prm.name}"/></option></c:forEach>
	</select><br/>
	显示名 <input name="showname" value="<c:out value='${q.showname}'/>"/>
	类型 <select name="type"><c:forEach var="m" items="${allWord.querytype}"><c:forEach var="e" items="${m}">
		<option value="${e.key}" ${e.key eq q.type ? 'selected' : ''}>${e.value}</option></c:forEach></c:forEach>
	</select>
	比较 <select name="contrast"><c:forEach var="m" items="${allWord.contrast}"><c:forEach var="e" items="${m}">
		<option value="${e.key}" ${e.key eq q.contrast ? 'selected' : ''}>${e.value}</option></c:forEach></c:forEach>
	</select>
	日期格式 <input name="datetype" value="<c:out value='${q.datetype}'/>" placeholder="yyyy-MM-dd"/>
	宽度 <input name="width" value="<c:out value='${q.width}'/>" size="6"/><br/>
	选项(下拉等的SQL或字典编码) <textarea name="coltext" cols="60"><c:out value="${q.datacontent}"/></textarea>
	<button type="submit">${empty q.name ? '添加条件' : '保存条件'}</button>
</form>
</body>
</html>
