<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- the report page of /report/list.vm; the reportlist-<layout> views set "layout" and include it --%>
<c:set var="layout" value="${empty layout ? 'puptdown' : layout}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><c:out value="${reportTbale.tableMainTitle}"/></title>
<script src="${ctx}/webjars/jquery/3.7.1/jquery.min.js"></script>
<script src="${ctx}/webjars/echarts/4.9.0/echarts.min.js"></script>
<%-- the date conditions' picker (ReportTable: WdatePicker), npm package my97datepicker; it loads its files beside it --%>
<script src="${ctx}/my97datepicker/WdatePicker.js"></script>
<script>
var ctx = '${ctx}';
var charts = [];
function chartAdd(chart) { charts.push(chart); }
// the map chart's tooltips (ReportAddEChart.creatMap): a region's or a point's name and value
function mapRegionTooltip(p) { return echarts.format.encodeHTML(p.seriesName + ' ' + p.name + ' : ' + (p.value == null || isNaN(p.value) ? '-' : p.value)); }
function mapCustomPointTooltip(p) { return echarts.format.encodeHTML(p.seriesName + ' ' + p.name + ' : ' + p.value[2]); }
// the page's rows for a custom chart's script (customEcharts): [column][row] and [row][column], title row left out
var reportColDataList = ${empty reportColDataList ? '[]' : fn:replace(reportColDataList, '<', '\\u003c')};
var reportRowDataList = ${empty reportRowDataList ? '[]' : fn:replace(reportRowDataList, '<', '\\u003c')};
function mouseOver(tr, color) { tr.style.backgroundColor = color; }
function mouseOut(tr, color) { tr.style.backgroundColor = color; }
function mouseClick(tr, color) { var on = tr.getAttribute('clicked') == 'false'; tr.setAttribute('clicked', on ? 'true' : 'false'); tr.style.backgroundColor = on ? color : ''; }
function reportForm() { return document.getElementById('reportForm'); }
function goPage(n) { var f = reportForm(); f.pageNum.value = n; f.submit(); }
function reportQuery() { goPage(1); }
// export (toolbar operations); a report showing charts posts its form and the charts' images (joined by '!') to
// exportExcelWithChart in a hidden frame, then polls checkExportState until the file is written
function reportExport(templateid) {
	if (!charts.length) { location.href = ctx + '/report/exportExcel.vm?' + $(reportForm()).serialize() + '&templateid=' + templateid; return; }
	var f = document.getElementById('chartExportForm');
	$(f).children('.report-field').remove();
	$.each($(reportForm()).serializeArray(), function (i, p) { $('<input type="hidden" class="report-field"/>').attr('name', p.name).val(p.value).appendTo(f); });
	f.templateid.value = templateid;
	f.imgURL.value = $.map(charts, function (c) { return c.getDataURL({type: 'png', backgroundColor: '#fff'}); }).join('!');
	$('#exportState').text('正在导出…');
	f.submit();
	var poll = setInterval(function () {
		$.get(ctx + '/report/checkExportState.vm', function (state) {
			if (state == 'EXPORT_COMPLETE') { clearInterval(poll); $('#exportState').text('导出完成'); }
		});
	}, 1000);
}
function toggleToolbarTable() { $('.report_toolbar_table_hiderow').toggle(); }
function showCols() { window.open(ctx + '/report/showCols.vm?xmlname=' + encodeURIComponent(reportForm().xmlname.value), '_blank', 'width=400,height=500'); }
// the editor of an action (design mode): url and size from reportmap.xml
function modifed(id, url, title, width, height) { window.open(ctx + url + '&id=' + encodeURIComponent(id), '_blank', 'width=' + width + ',height=' + height); }
function deleteAction(id) { $.post(ctx + '/report/reportmanager/rptDeleteAction.vm', {xmlname: reportForm().xmlname.value, id: id}, function () { location.reload(); }); }
// the detail of a row (saveDetailsPage action): opened while its cached row is still there
function formLook(url, opentype, height, width, title, columnNum, descWidth, cacheKey, xmlname) {
	function v(s) { return s == 'null' ? '' : s; }
	height = v(height); width = v(width); columnNum = v(columnNum); descWidth = v(descWidth);
	$.get(ctx + '/report/cacheOverTime.vm', {cacheKey: cacheKey, xmlname: xmlname}, function (text) {
		if (text != 'success') { alert(text); return; }
		window.open(url + '&columnNum=' + columnNum + '&descWidth=' + descWidth + '&width=' + encodeURIComponent(width)
			+ '&cacheKey=' + cacheKey, '_blank', 'width=' + (width || 800) + ',height=' + (height || 500));
	});
}
// link columns (ReportUrl.setUrlCol): a page in a new or this window, or in a pop-up layer over the page (locked: the page
// behind it cannot be used until it is closed)
function openUrl(url, target) { window.open(url, target || '_blank'); }
function editUrl(url, title, width, height, lock) {
	var mask = lock ? $('<div style="position:fixed;top:0;left:0;right:0;bottom:0;z-index:100;background:rgba(0,0,0,.3)"></div>').appendTo(document.body) : $();
	var layer = $('<div style="position:fixed;top:10%;left:50%;transform:translateX(-50%);z-index:101;background:#fff;border:1px solid #999">'
		+ '<div style="padding:4px;background:#eee"><b></b><a href="javascript:void(0)" style="float:right">×</a></div><iframe style="border:0;display:block"></iframe></div>');
	layer.find('b').text(title);
	layer.find('iframe').attr('src', url).css({width: width, height: height});
	layer.find('a').click(function () { layer.remove(); mask.remove(); });
	layer.appendTo(document.body);
}
// frozen and scrolling table (ReportSuperTable: saveSuperTable, setScrollSmooth): the table scrolls in its box while its
// first superTableRow rows and superTableCol columns stay in place
var superTable = {row: ${reportTbale.superTableRow}, col: ${reportTbale.superTableCol}, height: ${reportTbale.superTableHeight},
	width: ${reportTbale.superTableWidth}, scroll: ${not empty reportTbale.superTableModel}};
$(function () {
	if (!superTable.scroll) { return; }
	var box = $('#report_scroll').css({overflow: 'auto', maxHeight: superTable.height ? superTable.height + 'px' : '70vh',
		maxWidth: superTable.width ? superTable.width + 'px' : '100%'});
	var rows = box.find('table').first().find('tr'), top = 0;
	rows.slice(0, superTable.row).each(function () {
		$(this).children().css({position: 'sticky', top: top + 'px', zIndex: 2, background: '#fff'});
		top += this.offsetHeight;
	});
	rows.each(function () {
		var left = 0;
		$(this).children().slice(0, superTable.col).each(function () {
			$(this).css({position: 'sticky', left: left + 'px', zIndex: 1, background: '#fff'});
			left += this.offsetWidth;
		});
	});
});
$(function () {
	$('[sort-column]').click(function () {
		var f = reportForm(), col = $(this).attr('sort-column');
		f.ordertype.value = f.orderby.value == col && f.ordertype.value == 'ASC' ? 'DESC' : 'ASC';
		f.orderby.value = col;
		goPage(1);
	});
	if (typeof showEcharts == 'function') { showEcharts(); }
});
</script>
</head>
<body>
<c:if test="${showtitle ne 'false'}">
	<h2><c:out value="${reportTbale.tableMainTitle}"/></h2>
	<c:if test="${not empty reportTbale.tableSecondTitle}"><h3><c:out value="${reportTbale.tableSecondTitle}"/></h3></c:if>
</c:if>
<form id="reportForm" method="get" action="${ctx}/report/list.vm">
	<input type="hidden" name="xmlname" value="<c:out value="${xmlname}"/>"/>
	<input type="hidden" name="pageNum" value="${page.pageNum}"/>
	<input type="hidden" name="tempReportKey" value="<c:out value="${tempReportKey}"/>"/>
	<input type="hidden" name="orderby" value="<c:out value="${reportTbale.orderColumn}"/>"/>
	<input type="hidden" name="ordertype" value="<c:out value="${reportTbale.orderType}"/>"/>
	<input type="hidden" name="isdesignpatterns" value="${isdesignpatterns}"/>
	<c:if test="${customquery}">
		<input type="hidden" name="customquery" value="true"/>
		<input type="hidden" name="customquerytype" value="<c:out value="${customquerytype}"/>"/>
	</c:if>
	${toolbarhtml}
	<c:if test="${not empty reportTbale.reportToolbar.querys}"><input type="submit" value="查询" onclick="this.form.pageNum.value=1"/></c:if>
	<c:if test="${not empty reportTbale.reportCanSelectColumns}"><a href="javascript:showCols()">选择列</a></c:if>
</form>
<form id="chartExportForm" method="post" action="${ctx}/report/exportExcelWithChart.vm" target="exportFrame">
	<input type="hidden" name="excelVersion" value="2007"/><input type="hidden" name="templateid"/><input type="hidden" name="imgURL"/>
</form>
<iframe name="exportFrame" style="display:none"></iframe><span id="exportState"></span>
<c:if test="${not empty gisid}">
	<%-- GIS view (reportgis): the thematic map the XML names; the map engine is not part of this program --%>
	<div id="report_gis" data-thematic="<c:out value="${gisid}"/>" data-config="<c:out value="${gisConfig}"/>">GIS: <c:out value="${gisid}"/></div>
</c:if>
<div style="display:${layout eq 'puptdown' ? 'block' : 'flex'}">
	<div id="report_chart" style="order:${layout eq 'prighttleft' ? 2 : 1};width:${layout eq 'puptdown' || empty reportTbale.layoutPictureWidth ? '100%' : reportTbale.layoutPictureWidth}">
		${reportDescription.chartTopHtml}
		${echarthtml}
		${reportDescription.chartBottomHtml}
	</div>
	<div id="report_table" style="order:${layout eq 'prighttleft' ? 1 : 2};width:${layout eq 'puptdown' || empty reportTbale.layoutTableWidth ? '100%' : reportTbale.layoutTableWidth}">
		${reportDescription.tableTopHtml}
		<div id="report_scroll">${html}</div>
		${reportDescription.tableBottomHtml}
		<c:if test="${pageConfig.page ne 'false'}">
		<div class="report_paging">
			<c:if test="${pageConfig.total ne 'false'}">共 ${page.total} 条</c:if>
			<c:if test="${pageConfig.pageTotal ne 'false'}">第 ${page.pageNum}/${page.pages} 页</c:if>
			<c:if test="${pageConfig.firstPage ne 'false'}"><a href="javascript:goPage(1)">首页</a></c:if>
			<c:if test="${pageConfig.nexPrevious ne 'false' and page.pageNum > 1}"><a href="javascript:goPage(${page.pageNum - 1})">上一页</a></c:if>
			<c:if test="${pageConfig.numPage ne 'false'}">
				<c:forEach var="n" begin="${page.pageNum > 5 ? page.pageNum - 4 : 1}" end="${page.pages > page.pageNum + 4 ? page.pageNum + 4 : page.pages}">
					<c:choose>
						<c:when test="${n == page.pageNum}"><b>${n}</b></c:when>
						<c:otherwise><a href="javascript:goPage(${n})">${n}</a></c:otherwise>
					</c:choose>
				</c:forEach>
			</c:if>
			<c:if test="${pageConfig.nexPrevious ne 'false' and page.pageNum < page.pages}"><a href="javascript:goPage(${page.pageNum + 1})">下一页</a></c:if>
			<c:if test="${pageConfig.lastPage ne 'false'}"><a href="javascript:goPage(${page.pages})">末页</a></c:if>
			<c:if test="${pageConfig.jumpPage ne 'false'}">
				<input type="number" id="jumpPageNum" min="1" max="${page.pages}" style="width:4em"/>
				<input type="button" value="跳转" onclick="goPage(document.getElementById('jumpPageNum').value || 1)"/>
			</c:if>
			<c:if test="${showTempPageSize eq 'true'}">
				每页 <select name="tempPageSize" form="reportForm" onchange="goPage(1)">
					<c:forEach var="size" items="10,20,50,100">
						<option value="${size}" ${size == page.pageSize ? 'selected' : ''}>${size}</option>
					</c:forEach>
				</select> 条
			</c:if>
		</div>
		</c:if>
	</div>
</div>
<script>
${reportScript}
</script>
</body>
</html>
