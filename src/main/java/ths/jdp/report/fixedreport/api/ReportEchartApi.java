/*
 * Serves a report's ECharts options as JSON. ReportService.Construct builds the report from the
 * request parameters. Each ReportAddEChart action in the parsed XML adds a theme, taken from its
 * otheroption JSON or from the thsreport_charttheme resource. The response also carries the
 * basemapregion request attribute and the option list the service produced.
 */
package ths.jdp.report.fixedreport.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.fixedreport.bean.ReportXmlAction;
import ths.jdp.report.fixedreport.service.ReportService;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.util.JsonUtil;

@RestController
public class ReportEchartApi {
	protected final Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * 根据报表配置获取图表选项及主题
	 *
	 * @param page
	 *            页参数
	 * @return 图表选项、主题及底图区域的JSON字符串
	 */
	@RequestMapping(value = "/report/api/echartOptions")
	public String echartOptions(Paging page, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String tempPageSizeRequest = request.getParameter("pageSize");
		String xmlname = request.getParameter("xmlname");/** XML文件名 */
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");
		// A missing or non-integer pageSize leaves 0, and that 0 is what Construct receives.
		int tempPageSize = 0;
		if (Tool.isInt(tempPageSizeRequest))
			tempPageSize = Integer.parseInt(tempPageSizeRequest);
		ReportService reportService = new ReportService();
		page = reportService.Construct(page, xmlname, orderby, ordertype, tempPageSize, request);
		List<String> themes = new ArrayList<String>();
		ReportXmlParse xmlParse = reportService.getXmlParse();
		// Adds one theme per ReportAddEChart action, in action order, and "" when otheroption is
		// empty. Null entries and other action classes add nothing.
		for (ReportXmlAction reportXmlAction : xmlParse.getXmlActiomList()) {
			if (reportXmlAction == null) {
				continue;
			}
			if ("ths.jdp.report.fixedreport.actionlist.ReportAddEChart"
					.equals(reportXmlAction.getClasspath())) {
				String otheroption = (String) reportXmlAction.getParamMap().get("otheroption");
				if (!Tool.isNull(otheroption)) {
					themes.add(getTheme(JSONObject.fromObject(otheroption)));
				}else{
					themes.add("");
				}
			}
		}
		// Read from the request attributes after Construct has run, not from the request
		// parameters.
		String basemapregion = (String) request.getAttribute("basemapregion");

		List eChartOptions = reportService.getEChartOptions();
		Map<String, Object> map = new HashMap<>(3);
		map.put("basemapregion", basemapregion);
		map.put("eChartOptions", eChartOptions);
		map.put("themes", themes);
		return JsonUtil.toJson(map);
	}

	/**
	 * 获取主题
	 */
	private static String getTheme(JSONObject jsonOtherOption) {
		String theme = "";
		// No theme key, or a theme that is empty, "default" or "undefined", gives the configured
		// thsreport_charttheme. "null" or "echarts3default" gives "". Any other value, such as
		// "dark", is returned unchanged.
		if (!jsonOtherOption.containsKey("theme")) {
			theme = ResInfo.getResValue("thsreport_charttheme");
		} else {
			theme = jsonOtherOption.getString("theme");
			if (!Tool.isNull(theme) && !"default".equals(theme) && !"undefined".equals(theme)) {
				// echarts3的默认主题
				if ("null".equals(theme) || "echarts3default".equals(theme)) {
					theme = "";
				}
			} else {
				theme = ResInfo.getResValue("thsreport_charttheme");
			}
		}
		return theme;
	}
}
