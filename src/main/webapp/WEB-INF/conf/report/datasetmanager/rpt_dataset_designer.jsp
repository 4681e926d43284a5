<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- the dataset designer (/report/datasetmanager/designer; a new dataset lands here through jumppage): its pages SQL and data source, columns, params and
	title open in the frame below; without datasetname it offers a new dataset made from report/template/xml/datasetdefault.xml --%>
<c:url var="dataUrl" value="/report/datasetmanager/jumppage.vm"><c:param name="jumpurl" value="rpt_dataset_data"/><c:param name="datasetname" value="${datasetname}"/></c:url>
<c:url var="columnsUrl" value="/report/datasetmanager/showColumns.vm"><c:param name="jumpurl" value="rpt_dataset_columns"/><c:param name="datasetname" value="${datasetname}"/></c:url>
<c:url var="paramUrl" value="/report/datasetmanager/jumppage.vm"><c:param name="jumpurl" value="rpt_dataset_param"/><c:param name="datasetname" value="${datasetname}"/></c:url>
<c:url var="titleUrl" value="/report/datasetmanager/jumppage.vm"><c:param name="jumpurl" value="rpt_dataset_title"/><c:param name="datasetname" value="${datasetname}"/></c:url>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据集设计 <c:out value="${datasetname}"/></title></head>
<body>
<h3>数据集 <c:out value="${datasetname}"/> <c:out value="${xmlParse.xmldata.maintitle}"/></h3>
<p><a href="${ctx}/report/datasetmanager/createXmlAndOpenDatasetDesigner.vm?template=datasetdefault">新建数据集</a>
| <a href="${ctx}/report/list.vm?xmlname=rpt_dataset_list">数据集列表</a></p>
<c:if test="${not empty datasetname}">
<p><a href="${dataUrl}" target="datasetPage">SQL与数据源</a> | <a href="${columnsUrl}" target="datasetPage">列设置</a>
| <a href="${paramUrl}" target="datasetPage">参数</a> | <a href="${titleUrl}" target="datasetPage">标题与标识</a></p>
<iframe name="datasetPage" src="${dataUrl}" style="width:100%;height:600px;border:0;border-top:1px solid #bed4f1"></iframe>
</c:if>
</body>
</html>
