/*
 * Serves the report format-adjustment screen and the AJAX endpoints that save its settings into a
 * named report XML. jumppage loads the parsed report XML and the shared word lists from ReportMap.
 * When an id is given, it replaces the request parameters with those the service builds for that
 * element, then renders the requested view. Most save handlers first stamp a fixed scopetype into
 * the raw parameter map, blank fields that do not apply to the chosen scope, or both. They then
 * hand the map and xmlname to a ReportXmlManagerFormatService save method. Each save handler
 * builds its success JSON only after that service call returns, so an exception from the service
 * propagates out instead.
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
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManagerFormatService;
import ths.jdp.util.JsonUtil;

@Controller
public class ReportXmlManagerFormatAction extends BaseController {

	/**
	 * This service is the only collaborator of every endpoint here. All reading and writing of the
	 * report XML goes through it, and the controller keeps nothing else between requests.
	 */
	@Autowired
	private ReportXmlManagerFormatService reportXmlManagerFormatService;
	
	/**
	 * 【跳转】跳转到报表格式调整界面
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @param jumpurl
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/jumppage")
	public ModelAndView jumppage(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname,String jumpurl) throws Exception {
		// The word lists are fetched up front and handed to the view unchanged as allWord.
		Map<String, List<Map<String, String>>> allWord = ReportMap.getAllWord();
		// The false flag is passed as given here; the layout controller's jumppage calls the
		// same-named method with true.
		ReportXmlParse xmlParse = reportXmlManagerFormatService.getXmlContent(request, xmlname, false);
		
		// With an id present, the page edits an existing element, and the service-built map
		// replaces the submitted one, so both paramMap and paramJson below reflect what it
		// returns. Without an id, the raw request parameters reach the view as they are.
		if(!Tool.isNull(paramMap.get("id"))){
			paramMap = reportXmlManagerFormatService.getActionParamMap(request, paramMap, xmlname);
		}
		
		// jumpurl is not used as a view name directly; it is first passed through
		// ReportXmlManagerChartAction.checkViewName.
		ModelAndView result = new ModelAndView(ReportXmlManagerChartAction.checkViewName(jumpurl));
		
		result.addObject("paramMap",paramMap);
		// The same map is exposed twice: as a map for the template and as a JSON string.
		result.addObject("paramJson", JsonUtil.toJson(paramMap));
		result.addObject("xmlname",xmlname);
		result.addObject("xmlParse",xmlParse);
		result.addObject("allWord", allWord);
		
		return result;
	}
	
	/**
	 * 【保存】设置智能表格
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/saveSuperTable")
	@ResponseBody
	public String saveSuperTable(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		// scopetype is overwritten unconditionally, so any value the client sent is ignored;
		// saveElement receives the whole parameter map with this marker added.
		paramMap.put("scopetype", "saveSuperTable");
		reportXmlManagerFormatService.saveElement(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		// The reply has three keys: xmlname, message, and operate set to "true". It is built only
		// after saveElement returned, because an exception from the service leaves the handler
		// before this point.
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}
	
	/**
	 * 【保存】设置是否固定列头
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/setScrollSmooth")
	@ResponseBody
	public String setScrollSmooth(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		// This handler follows the same pattern as saveSuperTable and differs only in the
		// scopetype marker.
		paramMap.put("scopetype", "setScrollSmooth");
		reportXmlManagerFormatService.saveElement(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}

	/**
	 * 【保存】自动调整列宽
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/saveAutoSpanCol")
	@ResponseBody
	public String saveAutoSpanCol(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		// Unlike the marker-based handlers, this one sets no scopetype; the parameters go
		// unchanged to a dedicated service method.
		reportXmlManagerFormatService.saveAutoSpanCol(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}
	
	
	/**
	 * 【保存】自动调整行高
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/saveAutoSpanRow")
	@ResponseBody
	public String saveAutoSpanRow(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		// This is the row counterpart of saveAutoSpanCol and also passes the parameters through
		// untouched.
		reportXmlManagerFormatService.saveAutoSpanRow(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}
	
	/**
	 * 【保存】强制调整列宽
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/saveForcedSpanCol")
	@ResponseBody
	public String saveForcedSpanCol(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		// The forced span handlers use the generic saveElement with their own markers, whereas the
		// auto-span handlers above call dedicated service methods.
		paramMap.put("scopetype", "setForcedSpanCol");
		reportXmlManagerFormatService.saveElement(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}
	
	
	/**
	 * 【保存】强制调整行高
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/saveForcedSpanRow")
	@ResponseBody
	public String saveForcedSpanRow(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		paramMap.put("scopetype", "setForcedSpanRow");
		reportXmlManagerFormatService.saveElement(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}
	
	/**
	 * 【保存】按相同值某行合并，该方法没有行选择框
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/saveGroupSpanCol")
	@ResponseBody
	public String saveGroupSpanCol(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		// The row range is blanked because this form has no row selection. Putting empty strings
		// overwrites anything the client sent under fromrow or torow, so the saved element carries
		// no row bounds.
		paramMap.put("fromrow", "");
		paramMap.put("torow", "");
		paramMap.put("scopetype", "setGroupSpanCol");
		reportXmlManagerFormatService.saveElement(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}
	
	
	/**
	 * 【保存】按相同值合并，该方法没有列选择框
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/saveGroupSpanRow")
	@ResponseBody
	public String saveGroupSpanRow(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		// This mirrors saveGroupSpanCol, except that the column range is blanked, since this form
		// has no column selection.
		paramMap.put("fromcol", "");
		paramMap.put("tocol", "");
		paramMap.put("scopetype", "setGroupSpanRow");
		reportXmlManagerFormatService.saveElement(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}
	
	/**
	 * 【保存】设置对齐元素的操作
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/saveAlign")
	@ResponseBody
	public String saveAlign(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		// 行
		if("setAlignRow".equalsIgnoreCase(paramMap.get("scopetype"))){
			// Here scopetype comes from the client rather than being stamped. A row alignment
			// keeps row and blanks col, and the match ignores case, so setalignrow also takes this
			// branch. Any other scopetype leaves both fields as sent.
			paramMap.put("col", "");
		} else if("setAlignCol".equalsIgnoreCase(paramMap.get("scopetype"))){
			// A column alignment keeps col and blanks row.
			paramMap.put("row", "");
		}
		reportXmlManagerFormatService.saveAlign(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}
	
	/**
	 * 【保存】设置元素颜色的操作
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/saveColor")
	@ResponseBody
	public String saveColor(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		// Only one target survives per scope: row keeps row, col keeps col, and cel keeps celrow
		// and celcol. For example, scopetype=col with row=2, col=3 and celrow=1 sends row, celrow
		// and celcol as empty strings and keeps col=3. An unmatched scopetype leaves all four
		// fields as submitted.
		if("row".equalsIgnoreCase(paramMap.get("scopetype"))){
			paramMap.put("col", "");
			paramMap.put("celrow", "");
			paramMap.put("celcol", "");
		} else if("col".equalsIgnoreCase(paramMap.get("scopetype"))){
			paramMap.put("row", "");
			paramMap.put("celrow", "");
			paramMap.put("celcol", "");
		} else if("cel".equalsIgnoreCase(paramMap.get("scopetype"))){
			paramMap.put("col", "");
			paramMap.put("row", "");
		}
		reportXmlManagerFormatService.saveColor(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}
	
	
	/**
	 * 【保存】设置条件字体颜色的操作
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/saveConColor")
	@ResponseBody
	public String saveConColor(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		// The condition value chooses which criteria family is kept. With number, the
		// text-matching fields (text, fuzzy, reverse) are cleared; with text, the numeric bounds
		// and their comparison types are cleared. Any other condition value passes every field
		// through unchanged.
		if("number".equalsIgnoreCase(paramMap.get("condition"))){
			paramMap.put("text", "");
			paramMap.put("fuzzy", "");
			paramMap.put("reverse", "");
		} else if("text".equalsIgnoreCase(paramMap.get("condition"))){
			paramMap.put("nummore", "");
			paramMap.put("numless", "");
			paramMap.put("greatertype", "");
			paramMap.put("lesstype", "");
		}
		reportXmlManagerFormatService.saveConColor(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}
	
	/**
	 * 【保存】数据奇数行换色
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/saveinterlacedRowColor")
	@ResponseBody
	public String saveinterlacedRowColor(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		// The marker is set as in the other generic saves, and the remaining parameters go through
		// as submitted.
		paramMap.put("scopetype", "interlacedRowColor");
		reportXmlManagerFormatService.saveElement(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}
	
	
	/**
	 * 【保存】 设置列宽
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/saveColWidth")
	@ResponseBody
	public String saveColWidth(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		paramMap.put("scopetype", "setColWidth");
		// When all equals coltype (ignoring case), col is blanked so no single column is named;
		// otherwise the submitted col stays. The marker is set before this check, so it applies in
		// both cases.
		if("coltype".equalsIgnoreCase(paramMap.get("all"))){
			paramMap.put("col", "");
		}
		reportXmlManagerFormatService.saveElement(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}	
	
	
	/**
	 * 【保存】 设置多行文本
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/saveWordBreak")
	@ResponseBody
	public String saveWordBreak(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		// This is a generic save with the setWordBreak marker; no fields are cleared.
		paramMap.put("scopetype", "setWordBreak");
		reportXmlManagerFormatService.saveElement(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}	

	/**
	 * 【保存】合并或取消合并复合表头
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/saveTitleRow")
	@ResponseBody
	public String saveTitleRow(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		paramMap.put("scopetype", "setTitleRow");
		
		// 列宽
		paramMap.put("colwidths", "");
		
		// colwidths was blanked just above, so any widths the client sent are replaced by an empty
		// string before the header change is saved.
		reportXmlManagerFormatService.saveElement(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}		
	
	/**
	 * 【保存】设置表格样式
	 * @param request
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/report/reportmanagerFormat/saveTableStyle")
	@ResponseBody
	public String saveTableStyle(HttpServletRequest request,
			@RequestParam HashMap<String, String> paramMap,String xmlname) throws Exception {
		// Both scopetype and id are forced to setTableStyle, so a client-sent id never reaches
		// saveElement and every call here targets the same fixed id.
		paramMap.put("scopetype", "setTableStyle");
		paramMap.put("id", "setTableStyle");
		reportXmlManagerFormatService.saveElement(paramMap, xmlname);
		Map outJSONStr = new HashMap();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}	
	
}
