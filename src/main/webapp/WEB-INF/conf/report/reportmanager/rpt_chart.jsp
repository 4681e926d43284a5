<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- chart dialog for every chart type: saveChart picks the service method and element template by charttype.
	Opened by /report/reportmanagerChart/jumppage (with the action's id: its stored params in paramMap).
	Rows and columns count from 1; row 1 is the title row. Width, height and size are stored with their units. --%>
<c:set var="p" value="${paramMap}"/>
<c:set var="type" value="${empty p.charttype ? 'bar' : p.charttype}"/>
<c:set var="otheroption" value='{"toolbox":{"show":true,"orient":"horizontal","x":"right","y":"top"},"yAxis_right_max":"","yAxis_right_min":"","yAxis_right_splitNumber":"","xAxis_up_splitline":"","xAxis_up_label":"","xAxis_up_rotate":"","xAxis_up_interval":"","xAxis_down_splitline":"","xAxis_down_label":"","xAxis_down_rotate":"","xAxis_down_interval":""}'/>
<c:set var="center">['50%','55%']</c:set>
<c:set var="legend">{legendtype:'native'}</c:set>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>图表</title><%@ include file="rpt_dialog.jspf" %></head>
<body>
<form action="${ctx}/report/reportmanagerChart/saveChart.vm" method="post" onsubmit="return postForm(this)">
	<input type="hidden" name="xmlname" value="<c:out value='${xmlname}'/>"/>
	<c:if test="${not empty p.id}"><input type="hidden" name="id" value="<c:out value='${p.id}'/>"/></c:if>
	<p>类型：<select name="charttype">
		<c:forEach var="t" items="line:折线图,bar:柱状图,area:面积图,stack:堆叠柱图,hbar:条形图,mbar:多维条图,pie:饼图,funnel:漏斗图,nestedpie:嵌套饼图,doublebar:双轴图,doublebarx:双X轴图,multibar:多Y轴图,scatter:散点图,gauge:仪表盘,radar:雷达图,map:地图,barandpie:柱图+饼图,customecharts:自定义">
			<c:set var="v" value="${fn:substringBefore(t, ':')}"/>
			<option value="${v}" ${v eq type ? 'selected' : ''}>${fn:substringAfter(t, ':')}</option>
		</c:forEach></select>
		主标题：<input name="maintitle" value="<c:out value='${p.maintitle}'/>"/> 副标题：<input name="secondtitle" value="<c:out value='${p.secondtitle}'/>"/></p>
	<p>宽：<input name="divwidth" value="<c:out value='${fn:replace(fn:replace(p.divwidth, "%", ""), "px", "")}'/>" size="5"/>
		<select name="widthunit"><option value="%">%</option><option value="px" ${fn:endsWith(p.divwidth, 'px') ? 'selected' : ''}>px</option></select>
		高(px)：<input name="divheight" value="<c:out value='${fn:replace(p.divheight, "px", "")}'/>" size="5"/>
		（空为 100% 与 350px）</p>
	<p>X轴(名称)列：<input name="xcell_col" value="<c:out value='${p.xcell_col}'/>" size="4"/>
		X轴名称：<input name="xlabel" value="<c:out value='${p.xlabel}'/>"/> Y轴名称：<input name="ylabel" value="<c:out value='${p.ylabel}'/>"/></p>
	<p>系列(JSON)：<br/><textarea name="ycordunit" rows="3" cols="100"><c:out value="${p.ycordunit}"/></textarea><br/>
		折线、柱、面积、堆叠、条形、双轴、多Y轴、雷达、柱图+饼图：[{seriesnamefromrow:'1',seriesnametorow:'1',seriesfromcol:'2',seriestocol:'3'}]，
		双轴、多Y轴每项再加 yaxisindex:'0' 与 showtype:'bar'(line、area、stackedBar)；
		散点、双X轴：[{seriesnamefromrow:'1',seriesnametorow:'1',seriescol:'2'}]，双X轴每项再加 xaxisindex、showtype；
		地图：[{seriesnamefromrow:'1',seriesnametorow:'1',seriescol:'2',pointtype:'region',regioncol:'1'}]</p>
	<fieldset><legend>饼图、漏斗图、嵌套饼图</legend>
		数值列：<input name="ycell_col" value="<c:out value='${p.ycell_col}'/>" size="4"/>
		大小(%)：<input name="large" value="<c:out value='${fn:replace(p.large, "%", "")}'/>" size="4"/>
		中心：<input name="chartposition" value="<c:out value="${empty p.chartposition ? center : p.chartposition}"/>"/>
		颜色：<input name="seriescolor" value="<c:out value='${p.seriescolor}'/>" placeholder="{c1:'#c23531'}"/>（仪表盘：[[0.2,'#228b22'],[1,'#ff4500']]）</fieldset>
	<fieldset><legend>条形图、双轴图、多Y轴图</legend>
		多维条图堆积：<select name="ispiled"><option value="">否</option><option value="yes" ${p.ispiled eq 'yes' ? 'selected' : ''}>是</option></select>
		左Y轴：<input name="ylabelleft" value="<c:out value='${p.ylabelleft}'/>"/> 右Y轴：<input name="ylabelright" value="<c:out value='${p.ylabelright}'/>"/>
		布局：<select name="gridlayout"><option value="">单图</option><option value="updown" ${p.gridlayout eq 'updown' ? 'selected' : ''}>上下</option></select>
		下部高度：<input name="gridlayoutheight" value="<c:out value='${p.gridlayoutheight}'/>" size="4"/><br/>
		多Y轴(JSON)：<input name="ylabelprop" value="<c:out value='${p.ylabelprop}'/>" size="80" placeholder="[{ylabel_name:'左'},{ylabel_name:'右'}]"/></fieldset>
	<fieldset><legend>双X轴图</legend>
		X轴(JSON)：<input name="xcordunit" value="<c:out value='${type eq "doublebarx" ? p.xcordunit : ""}'/>" placeholder="{topx:'1',bottomx:'1'}"/>
		上X轴名称：<input name="xlabeltop" value="<c:out value='${p.xlabeltop}'/>"/> 下X轴名称：<input name="xlabelbottom" value="<c:out value='${p.xlabelbottom}'/>"/></fieldset>
	<fieldset><legend>仪表盘</legend>
		名称：<input name="seriesname" value="<c:out value='${p.seriesname}'/>"/> 行：<input name="seriesrow" value="<c:out value='${p.seriesrow}'/>" size="4"/>
		列：<input name="seriescol" value="<c:out value='${p.seriescol}'/>" size="4"/>
		最小：<input name="minNumber" value="<c:out value='${p.minNumber}'/>" size="5"/> 最大：<input name="maxNumber" value="<c:out value='${p.maxNumber}'/>" size="5"/>
		分段：<input name="splitNumber" value="<c:out value='${p.splitNumber}'/>" size="4"/></fieldset>
	<fieldset><legend>柱图+饼图</legend>
		柱图类型：<select name="showtype"><c:forEach var="s" items="bar,line,stack,area"><option ${s eq p.showtype ? 'selected' : ''}>${s}</option></c:forEach></select>
		饼图名称：<input name="pietitle" value="<c:out value='${p.pietitle}'/>"/> 大小(%)：<input name="pielarge" value="<c:out value='${empty p.pielarge ? 25 : p.pielarge}'/>" size="4"/>
		位置(左%,上%)：<input name="piepositionleft" value="<c:out value='${empty p.piepositionleft ? 75 : p.piepositionleft}'/>" size="4"/>
		<input name="piepositiontop" value="<c:out value='${empty p.piepositiontop ? 30 : p.piepositiontop}'/>" size="4"/></fieldset>
	<fieldset><legend>地图</legend>
		地图名：<input name="basemapregionvalue" value="<c:out value='${p.basemapregionvalue}'/>"/>
		底色：<input name="basecolor" value="<c:out value='${p.basecolor}'/>" placeholder="rgb(238,238,238)"/> 透明度：<input name="baseopacity" value="<c:out value='${p.baseopacity}'/>" size="4"/>
		背景：<input name="echartbackground" value="<c:out value='${p.echartbackground}'/>"/>
		图例(JSON)：<input name="legendoption" value="<c:out value="${empty p.legendoption ? legend : p.legendoption}"/>"/></fieldset>
	<fieldset><legend>自定义</legend>
		脚本(定义 var option，可用 reportColDataList[列][行] 与 reportRowDataList[行][列])：<br/>
		<textarea name="echartsoption" rows="5" cols="100"><c:out value="${p.echartsoption}"/></textarea></fieldset>
	<p>其他配置(JSON，合并到图表配置)：<br/><textarea name="otheroption" rows="3" cols="100"><c:out value="${empty p.otheroption ? otheroption : p.otheroption}"/></textarea></p>
	<button type="submit">保存</button>
</form>
</body>
</html>
