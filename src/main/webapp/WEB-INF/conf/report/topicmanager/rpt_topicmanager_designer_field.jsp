<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>主题字段</title></head>
<body>
<%@ include file="rpt_topicmanager_nav.jspf" %>
<h3>字段设置</h3>
<%-- 勾选“不作查询条件”的字段以 select_column 提交，处理方法把它们记为 isselect="false"，其余为 "true" --%>
<form class="post" action="${ctx}/report/topicManager/hideTableColumn.vm" method="post">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<input type="hidden" name="columnid" value=""/><input type="hidden" name="select_column" value=""/><input type="hidden" name="orderby_column" value=""/>
	<table border="1">
		<tr><th>数据表</th><th>字段</th><th>名称</th><th>隐藏</th><th>不作查询条件</th><th>排序</th></tr>
		<c:forEach items="${reportTopic.listMetadataTable}" var="tb">
			<c:forEach items="${tb.listTableColumn}" var="col">
				<c:set var="key" value="${tb.tableXmlName}.${col.code}"/>
				<tr><td><c:out value="${tb.tableXmlName}"/></td><td><c:out value="${col.code}"/></td><td><c:out value="${col.displayName}"/></td>
					<td><input type="checkbox" name="columnid" value="<c:out value='${key}'/>" ${col.isShow == 'false' ? 'checked' : ''}/></td>
					<td><input type="checkbox" name="select_column" value="<c:out value='${key}'/>" ${col.isSelect == 'false' ? 'checked' : ''}/></td>
					<td><select name="orderby_column"><option value="<c:out value='${key}'/>:"></option>
						<option value="<c:out value='${key}'/>:asc" ${col.isOrderby == 'asc' ? 'selected' : ''}>升序</option>
						<option value="<c:out value='${key}'/>:desc" ${col.isOrderby == 'desc' ? 'selected' : ''}>降序</option></select></td></tr>
			</c:forEach>
		</c:forEach>
	</table>
	<button type="submit">保存</button>
</form>
<%@ include file="rpt_topicmanager_post.jspf" %>
</body>
</html>
