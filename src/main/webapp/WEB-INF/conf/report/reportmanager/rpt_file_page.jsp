<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- file dialog: page size and the paging bar, /root/data/@pagesize and /root/page/@* (savePageConfig) --%>
<c:set var="p" value="${xmlParse.pageConfig}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>分页</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form action="${ctx}/report/reportmanager/savePageConfig.vm" method="post" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<p>每页行数：<input type="number" min="1" name="pagesize" value="${xmlParse.xmldata.pageSize}"/></p>
	<p>分页方式：<select name="pagetype"><option value="sql">数据库分页</option><option value="memory" ${p.pagetype eq 'memory' ? 'selected' : ''}>内存分页</option></select></p>
	<p>
		<label><input type="checkbox" name="page" value="true" ${p.page ne 'false' ? 'checked' : ''}/>分页栏</label>
		<label><input type="checkbox" name="total" value="true" ${p.total ne 'false' ? 'checked' : ''}/>总条数</label>
		<label><input type="checkbox" name="pageTotal" value="true" ${p.pageTotal ne 'false' ? 'checked' : ''}/>总页数</label>
		<label><input type="checkbox" name="firstPage" value="true" ${p.firstPage ne 'false' ? 'checked' : ''}/>首页</label>
		<label><input type="checkbox" name="lastPage" value="true" ${p.lastPage ne 'false' ? 'checked' : ''}/>末页</label>
		<label><input type="checkbox" name="nexPrevious" value="true" ${p.nexPrevious ne 'false' ? 'checked' : ''}/>上一页/下一页</label>
		<label><input type="checkbox" name="numPage" value="true" ${p.numPage ne 'false' ? 'checked' : ''}/>页码</label>
		<label><input type="checkbox" name="jumpPage" value="true" ${p.jumpPage ne 'false' ? 'checked' : ''}/>跳转</label>
		<label><input type="checkbox" name="showTempPageSize" value="true" ${p.showTempPageSize eq 'true' ? 'checked' : ''}/>选择每页行数</label>
	</p>
	<button type="submit">保存</button>
</form>
</body>
</html>
