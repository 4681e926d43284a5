<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- designer middle: the dialogs of the data source, params, data/format/layout/chart actions, and the report's
	action list (rptActionList) whose entries call modifed (edit in the dialog reportmap.xml names) and deleteAction --%>
<c:set var="data" value="/report/reportmanagerData/jumppage.vm?jumpurl=report/reportmanager/"/>
<c:set var="format" value="/report/reportmanagerFormat/jumppage.vm?jumpurl=report/reportmanager/"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8"><title>报表设计</title>
<style>.op a:after { content: '[删除]'; } li { list-style: none; }</style>
<script>
var ctx = '${ctx}', xmlname = '<c:out value="${xmlname}"/>';
// opens a dialog: its path under the context (handler and jumpurl), the report's name added
function dialog(path, width, height) { window.open(ctx + path + '&xmlname=' + encodeURIComponent(xmlname), '_blank', 'width=' + (width || 700) + ',height=' + (height || 500)); }
// edit an action of the list: url (reportmap.xml, with xmlname) of its dialog
function modifed(id, url, title, width, height) { window.open(ctx + url + '&id=' + encodeURIComponent(id), '_blank', 'width=' + (width || 700) + ',height=' + (height || 500)); }
function deleteAction(id) {
	if (!confirm('删除该操作?')) { return; }
	fetch(ctx + '/report/reportmanager/rptDeleteAction.vm', {method: 'POST', body: new URLSearchParams({xmlname: xmlname, id: id})})
		.then(function () { parent.location.reload(); });
}
function loadActions() {
	fetch(ctx + '/report/reportmanager/rptActionList.vm?xmlname=' + encodeURIComponent(xmlname))
		.then(function (r) { return r.json(); })
		.then(function (r) { document.getElementById('actionList').innerHTML = r.message; });
}
window.onload = loadActions;
</script>
</head>
<body>
<p>数据：
<c:choose>
	<c:when test="${template eq 'reportapiquery'}"><a href="javascript:dialog('${data}rpt_data_api')">接口数据源</a></c:when>
	<c:otherwise><a href="javascript:dialog('${data}rpt_data_sql', 900, 600)">SQL数据源</a></c:otherwise>
</c:choose>
| <a href="javascript:dialog('/report/reportmanagerData/showColumns.vm?jumpurl=report/reportmanager/rpt_data_columns', 900, 600)">列设置</a>
| <a href="javascript:dialog('/report/reportmanagerData/showDatasetList.vm?jumpurl=report/reportmanager/rpt_data_dataset')">数据集</a>
| <a href="javascript:dialog('/report/reportmanagerData/showCrossTabs.vm?jumpurl=report/reportmanager/rpt_data_crosstab')">交叉表</a>
| <a href="javascript:dialog('${data}rpt_data_crosstabsql', 900, 600)">SQL交叉表</a>
| <a href="javascript:dialog('${data}rpt_param', 800, 600)">参数与查询条件</a>
| <a href="javascript:dialog('/report/reportmanagerData/toDetailsPage.vm?jumpurl=report/reportmanager/rpt_detailspage', 800, 500)">详情页</a>
</p>
<p>数据处理：
<a href="javascript:dialog('${data}rpt_data_col&handler=saveCheckbox')">复选框</a>
<a href="javascript:dialog('${data}rpt_data_col&handler=saveRadio')">单选框</a>
<a href="javascript:dialog('${data}rpt_data_format')">数据格式</a>
<a href="javascript:dialog('${data}rpt_data_description')">报表说明</a>
<a href="javascript:dialog('${data}rpt_data_col&handler=setOrderCol')">排序列</a>
<a href="javascript:dialog('${data}rpt_data_column')">计算列</a>
<a href="javascript:dialog('${data}rpt_data_convert')">数据转换</a>
<a href="javascript:dialog('${data}rpt_data_insert')">插入行列</a>
<a href="javascript:dialog('${data}rpt_data_col&handler=setTooltip')">提示信息</a>
<a href="javascript:dialog('${data}rpt_data_img')">数据图片</a>
<a href="javascript:dialog('${data}rpt_data_index')">序号</a>
<a href="javascript:dialog('${data}rpt_data_precision')">精度</a>
<a href="javascript:dialog('${data}rpt_data_showvalue')">显示值</a>
<a href="javascript:dialog('${data}rpt_data_url')">链接列</a>
<a href="javascript:dialog('${data}rpt_data_hidden&hiddentype=setHiddenRow')">隐藏行</a>
<a href="javascript:dialog('${data}rpt_data_hidden&hiddentype=setHiddenCol')">隐藏列</a>
<a href="javascript:dialog('${data}rpt_data_count')">合计行</a>
<a href="javascript:dialog('${data}rpt_data_aggregate')">汇总</a>
<a href="javascript:dialog('${data}rpt_data_columnparse')">字典解析</a>
<a href="javascript:dialog('${data}rpt_showcols')">列选择</a>
</p>
<p>格式：
<a href="javascript:dialog('${format}rpt_format_supertable')">智能表格</a>
<a href="javascript:dialog('${format}rpt_format_scrollsmooth')">平滑滚动</a>
<a href="javascript:dialog('${format}rpt_format_span&handler=saveAutoSpanCol')">自动合并列</a>
<a href="javascript:dialog('${format}rpt_format_span&handler=saveAutoSpanRow')">自动合并行</a>
<a href="javascript:dialog('${format}rpt_format_span&handler=saveForcedSpanCol')">强制合并列</a>
<a href="javascript:dialog('${format}rpt_format_span&handler=saveForcedSpanRow')">强制合并行</a>
<a href="javascript:dialog('${format}rpt_format_span&handler=saveGroupSpanCol')">分组合并列</a>
<a href="javascript:dialog('${format}rpt_format_span&handler=saveGroupSpanRow')">分组合并行</a>
<a href="javascript:dialog('${format}rpt_format_align&scopetype=setAlignCol')">列对齐</a>
<a href="javascript:dialog('${format}rpt_format_align&scopetype=setAlignRow')">行对齐</a>
<a href="javascript:dialog('${format}rpt_format_color&actiontype=setForeColor')">字体颜色</a>
<a href="javascript:dialog('${format}rpt_format_color&actiontype=setBgColor')">背景颜色</a>
<a href="javascript:dialog('${format}rpt_format_concolor&actiontype=setConForeColor')">条件字体颜色</a>
<a href="javascript:dialog('${format}rpt_format_concolor&actiontype=setConBgColor')">条件背景颜色</a>
<a href="javascript:dialog('${format}rpt_format_interlaced')">隔行变色</a>
<a href="javascript:dialog('${format}rpt_format_colwidth')">列宽</a>
<a href="javascript:dialog('${format}rpt_format_tablestyle&handler=saveWordBreak')">换行</a>
<a href="javascript:dialog('${format}rpt_format_titlerow')">锁定标题行</a>
<a href="javascript:dialog('${format}rpt_format_tablestyle&handler=saveTableStyle')">表格样式</a>
</p>
<p>布局与图表：
<a href="javascript:dialog('/report/reportmanagerLayout/jumppage.vm?jumpurl=report/reportmanager/rpt_layout_report')">布局</a>
<a href="javascript:dialog('/report/reportmanagerLayout/jumppage.vm?jumpurl=report/reportmanager/rpt_layout_toolbar')">工具栏</a>
<a href="javascript:dialog('/report/reportmanagerChart/jumppage.vm?jumpurl=report/reportmanager/rpt_chart', 900, 600)">图表</a>
<a href="javascript:dialog('/report/reportmanagerChart/showGisList.vm?jumpurl=report/reportmanager/rpt_chart_gis')">GIS专题图</a>
</p>
<div id="actionList"></div>
</body>
</html>
