<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- GIS thematic map: the maps of gis/gisconfig/thematic/thematicJson.json (gisListMap, id to name); saveGis
	writes /root/gis (template gis_add) and the report then shows in the GIS view. No map shows the table again. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>GIS专题图</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form action="${ctx}/report/reportmanagerChart/saveGis.vm" method="post" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<p>专题图：<select name="thematicid">
		<option value="">（不使用）</option>
		<c:forEach var="gis" items="${gisListMap}">
			<option value="<c:out value='${gis.key}'/>" ${gis.key eq xmlParse.gisThematic ? 'selected' : ''}><c:out value="${gis.value}"/></option>
		</c:forEach></select></p>
	<p>配置：<input name="config" value="<c:out value='${xmlParse.gisConfig}'/>" size="60"/></p>
	<button type="submit">保存</button>
</form>
</body>
</html>
