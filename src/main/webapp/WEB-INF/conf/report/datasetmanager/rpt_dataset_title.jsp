<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- the dataset's titles and its name (setTitle renames the file when datasetname_new differs, then reopens the designer
	under the name it answers); opened by /report/datasetmanager/jumppage --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>标题与标识</title><%@ include file="../reportmanager/rpt_dialog.jspf" %>
<script>
function reopen(r) { top.location.href = ctx + '/report/datasetmanager/jumppage.vm?jumpurl=rpt_dataset_designer&datasetname=' + encodeURIComponent(r.datasetname); }
</script>
</head>
<body>
<h3>标题与标识</h3>
<form action="${ctx}/report/datasetmanager/setTitle.vm" method="post" onsubmit="return postForm(this, reopen)">
	<input type="hidden" name="datasetname" value="<c:out value='${datasetname}'/>"/>
	<p>标识 <input name="datasetname_new" value="<c:out value='${datasetname}'/>" required/></p>
	<p>标题 <input name="maintitle" value="<c:out value='${xmlParse.xmldata.maintitle}'/>"/></p>
	<p>副标题 <input name="secondtitle" value="<c:out value='${xmlParse.xmldata.secondtitle}'/>"/></p>
	<button type="submit">保存</button>
</form>
</body>
</html>
