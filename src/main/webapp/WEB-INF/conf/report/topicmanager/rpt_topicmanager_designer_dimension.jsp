<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>主题维度</title></head>
<body>
<%@ include file="rpt_topicmanager_nav.jspf" %>
<h3>维度与数值</h3>
<form id="f" class="post" action="${ctx}/report/topicManager/saveDimension.vm" method="post">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<input type="hidden" name="iconSkin" value="icon1"/><input type="hidden" name="downToColumns" value="{}"/>
	<table border="1">
		<tr><th>数据表</th><th>字段</th><th>名称</th><th>维度</th><th>数值</th><th>下钻字段</th></tr>
		<c:forEach items="${reportTopic.listMetadataTable}" var="tb">
			<c:set var="tcode" value="${tb.schema}.${tb.code}"/>
			<c:forEach items="${tb.listTableColumn}" var="col">
				<c:set var="isDim" value="${false}"/><c:set var="isNum" value="${false}"/><c:set var="down" value=""/>
				<c:forEach items="${reportTopic.listDimensions}" var="d">
					<c:if test="${d.tableCode == tcode && d.code == col.code}">
						<c:if test="${d.typeId == '1'}"><c:set var="isDim" value="${true}"/><c:set var="down" value="${d.downToColumn}"/></c:if>
						<c:if test="${d.typeId == '2'}"><c:set var="isNum" value="${true}"/></c:if>
					</c:if>
				</c:forEach>
				<c:set var="v"><c:out value="${tcode}.${col.code}"/></c:set>
				<tr><td><c:out value="${tb.tableXmlName}"/></td><td><c:out value="${col.code}"/></td><td><c:out value="${col.displayName}"/></td>
					<td><input type="checkbox" name="dimension" value="${v}.<c:out value='${col.id}'/>" ${isDim ? 'checked' : ''}/></td>
					<td><input type="checkbox" name="numeric" value="${v}.<c:out value='${col.id}'/>" ${isNum ? 'checked' : ''}/></td>
					<td><select class="down" data-key="${v}"><option value=""></option>
						<c:forEach items="${tb.listTableColumn}" var="other"><option value="<c:out value='${other.id}'/>" ${other.id == down ? 'selected' : ''}><c:out value="${other.code}"/></option></c:forEach></select></td></tr>
			</c:forEach>
		</c:forEach>
	</table>
	<p>维度分组(JSON，如 [{"id":"g1","name":"地区","columns":"字段id,字段id"}])：<br/>
		<textarea name="dimensiongroup" cols="80">[<c:forEach items="${reportTopic.categary.dimension}" var="g" varStatus="st">${st.first ? '' : ','}{"id":"<c:out value='${g.id}'/>","name":"<c:out value='${g.name}'/>","columns":"<c:out value='${g.columns}'/>"}</c:forEach>]</textarea></p>
	<p>数值分组(JSON)：<br/>
		<textarea name="numericgroup" cols="80">[<c:forEach items="${reportTopic.categary.numeric}" var="g" varStatus="st">${st.first ? '' : ','}{"id":"<c:out value='${g.id}'/>","name":"<c:out value='${g.name}'/>","columns":"<c:out value='${g.columns}'/>"}</c:forEach>]</textarea></p>
	<button type="submit">保存</button>
</form>
<script>
// 下钻字段：维度字段(schema.表.字段) → 下钻到的字段id
document.getElementById('f').onprepare = function () {
	var down = {};
	Array.prototype.forEach.call(document.querySelectorAll('select.down'), function (s) {
		if (s.value) { down[s.getAttribute('data-key')] = s.value; }
	});
	this.downToColumns.value = JSON.stringify(down);
};
</script>
<%@ include file="rpt_topicmanager_post.jspf" %>
</body>
</html>
