/*
 * Serves the report layout screen and saves layout and toolbar settings into a named report XML
 * through ReportXmlManagerLayoutService. jumppage loads the parsed XML, passing true to
 * getXmlContent, swaps in the stored parameters when an id is given, and renders the view name
 * returned by ReportXmlManagerChartAction.checkViewName. saveReportLayout fills in default widths
 * and derives combined width strings before calling saveElement. saveToolbar passes the parameters
 * straight to the service's saveToolbar. Both save handlers build the same success JSON only after
 * the service returns.
 */
package ths.jdp.report.fixedreport.action;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.web.BaseController;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.service.ReportMap;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManagerLayoutService;
import ths.jdp.util.JsonUtil;

@Controller
public class ReportXmlManagerLayoutAction extends BaseController{

	@Autowired
	private ReportXmlManagerLayoutService reportXmlManagerLayoutService;
	
	
	/**
	 * 【跳转】设置布局
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @param jumpurl
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerLayout/jumppage")
	@ResponseBody
	public ModelAndView jumppage(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname,String jumpurl) throws Exception {
		ReportXmlParse xmlParse = reportXmlManagerLayoutService.getXmlContent(request, xmlname, true);

		Map<String, List<Map<String, String>>> allWord = ReportMap.getAllWord();
		
		// A non-empty id means an existing element is being edited, so the service-built map
		// replaces the submitted parameters for the page.
		if(!Tool.isNull(paramMap.get("id"))){
			paramMap = reportXmlManagerLayoutService.getActionParamMap(request, paramMap, xmlname);
		}
		
		ModelAndView result = new ModelAndView(ReportXmlManagerChartAction.checkViewName(jumpurl));
		result.addObject("xmlname",xmlname);
		result.addObject("xmlParse",xmlParse);
		result.addObject("paramMap",paramMap);
		result.addObject("paramJson", JsonUtil.toJson(paramMap));
		result.addObject("allWord", allWord);
		
		return result;
	}
	
	/**
	 * 【保存】布局修改
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerLayout/saveReportLayout")
	@ResponseBody
	public String saveReportLayout(@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		paramMap.put("scopetype", "setReportLayout");
		
		// For the side-by-side layouts (plefttright and prighttleft, compared ignoring case), both
		// parts default to 49% when neither width is given. If only one width is given, no
		// defaults are applied.
		if(Tool.isNull(paramMap.get("tablewidth")) && Tool.isNull(paramMap.get("picturewidth")) 
				&& ("plefttright".equalsIgnoreCase(paramMap.get("reportLayout")) 
					|| "prighttleft".equalsIgnoreCase(paramMap.get("reportLayout")))){
			paramMap.put("tablewidth","49");
			paramMap.put("picturewidth","49");
			paramMap.put("tablewidthtype","%");
			paramMap.put("picturewidthtype","%");
		}
		
		// The combined value is the number followed by its unit; for example, tablewidth 49 with
		// tablewidthtype % gives layoutTableWidth 49%. An empty tablewidth stores an empty string
		// instead.
		if(Tool.isNull(paramMap.get("tablewidth"))){
			paramMap.put("layoutTableWidth", "");
		} else {
			paramMap.put("layoutTableWidth", paramMap.get("tablewidth") + paramMap.get("tablewidthtype"));
		}
		
		// The picture part gets the same derivation, built from picturewidth and picturewidthtype.
		if(Tool.isNull(paramMap.get("picturewidth"))){
			paramMap.put("layoutPictureWidth", "");
		} else {
			paramMap.put("layoutPictureWidth", paramMap.get("picturewidth") + paramMap.get("picturewidthtype"));
		}
		
		reportXmlManagerLayoutService.saveElement(paramMap, xmlname);
		
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}	
	/**
	 * 【保存】报表布局工具条
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(value="/report/reportmanagerLayout/saveToolbar")
	public String saveToolbar(@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception{
		// No marker or defaults are added here; the toolbar parameters go to the service as
		// submitted.
		reportXmlManagerLayoutService.saveToolbar(paramMap, xmlname);
		
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}
}
