/*
 * Spring MVC controller for the pages and AJAX endpoints that list, edit, save and delete the
 * authorization rules of one report, identified by its xmlname. Storage and lookup go through
 * ReportAuthService. The index and edit pages also parse the report definition with ReportXmlParse
 * to get its title, toolbar query fields and data columns. Before the edit page renders,
 * handleAuthParamsData turns the stored rule into a JSON-shaped map and adds column descriptions,
 * split date-range defaults and date types for the page to use.
 */
package ths.jdp.report.auth.action;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.report.auth.bean.ReportAuth;
import ths.jdp.report.auth.service.ReportAuthService;
import ths.jdp.report.fixedreport.bean.ReportToolbarQuery;
import ths.jdp.report.fixedreport.service.ReportMap;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.util.JsonUtil;
import ths.jdp.util.Tool;

@Controller
public class ReportAuthAction {

	@Autowired
	private ReportAuthService reportAuthService;

	/**
	 * 打开指定报表的授权页面
	 * @param xmlname
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/report/reportsortmanager/auth/designerAuth")
	public ModelAndView reportAuthIndex(String xmlname, HttpServletRequest request)
			throws Exception {
		ModelAndView result = new ModelAndView(
				"report/sortreportmanager/auth/rpt_sortreport_designer_auth");
		// The report XML is parsed here only to read the main title shown on the authorization
		// page.
		ReportXmlParse xmlParse = new ReportXmlParse(request, xmlname, true, false);
		String mainTitle = xmlParse.getXmldata().getMaintitle();
		result.addObject("mainTitle", mainTitle);
		result.addObject("xmlname", xmlname);
		// The base URL always includes the port, even when it is the scheme's default port.
		result.addObject("contextUrl", 
				request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath());
		return result;
	}

	/**
	 * 打开指定报表授权列表页面
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/report/reportsortmanager/auth/designerAuthList")
	public ModelAndView reportAuthList(String xmlname)
			throws Exception {
		ModelAndView result = new ModelAndView(
				"report/sortreportmanager/auth/rpt_sortreport_designer_auth_list");
		List<Map<String, Object>> authList = reportAuthService.getAuthList(xmlname);
		result.addObject("authList", authList);
		result.addObject("xmlname", xmlname);
		return result;
	}
	
	
	/**
	 * 打开指定报表授权编辑页面
	 * @param xmlname
	 * @param id
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/report/reportsortmanager/auth/designerAuthEdit")
	public ModelAndView reportAuthEdit(String xmlname, String id, HttpServletRequest request)
			throws Exception {
		ModelAndView result = new ModelAndView(
				"report/sortreportmanager/auth/rpt_sortreport_designer_auth_edit");
		// A null rule (for example a new rule with no id yet) leaves "auth" out of the model, so
		// the page renders empty; the report XML is still parsed because the query fields and
		// columns are needed either way.
		ReportAuth auth = reportAuthService.getAuth(xmlname, id);
		ReportXmlParse xmlParse = new ReportXmlParse(request, xmlname, true, false);
		if(auth != null) {
			String authJson = JsonUtil.toJson(auth);
			authJson = handleAuthParamsData(authJson, xmlParse);
			// The rule goes through JSON and back to a Map, so the view gets plain keys plus the
			// extra keys added by handleAuthParamsData.
			result.addObject("auth", JsonUtil.toObject(authJson, Map.class));
		}
		Map<String, List<Map<String, String>>> allWord = ReportMap.getAllWord();
		ArrayList<ReportToolbarQuery> querys = xmlParse.getReportToolbar().getQuerys();
		ArrayList<Map<String, String>> datacols = xmlParse.getDatacolslist();
		result.addObject("id", id);
		result.addObject("xmlname", xmlname);
		result.addObject("allWordJson", JsonUtil.toJson(allWord));
		result.addObject("allWord", allWord);
		result.addObject("querys", querys);
		result.addObject("datacols", datacols);
		result.addObject("querysJson", JsonUtil.toJson(querys));
		return result;
	}
	
	
	/**
	 * 保存报表授权
	 * @param auth
	 * @param xmlname
	 * @return
	 */
	@RequestMapping("/report/reportsortmanager/auth/designerAuthSave")
	@ResponseBody
	public String reportAuthSave(ReportAuth auth, String xmlname) {
		try {
			// An id for which Tool.isNull is true means a new rule and is inserted; any other id
			// updates the existing rule for this report.
			if(Tool.isNull(auth.getId())) {
				reportAuthService.insertAuth(auth, xmlname);
			} else {
				reportAuthService.updateAuth(auth, xmlname);
			}
			return "success";
		} catch (Exception e) {
			// Any failure is printed to stderr and the caller only receives the literal "error".
			e.printStackTrace();
		}
		return "error";
	}
	
	
	/**
	 * 删除指定报表的指定授权
	 * @param id
	 * @param xmlname
	 * @return
	 */
	@RequestMapping("/report/reportsortmanager/auth/deleteAuth")
	@ResponseBody
	public String deleteAuth(String id, String xmlname) {
		try {
			reportAuthService.deleteAuth(id, xmlname);
			return "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "error";
	}
	
	
	private String handleAuthParamsData(String authJson, ReportXmlParse xmlParse) {
		// Returns the rule re-serialized as JSON, mutated in three ways: "colsname" with the
		// column descriptions, "defaultvalue1"/"defaultvalue2" for date ranges, and "datetype" for
		// date queries.
		Map<String, Object> authMap = (Map<String, Object>) JsonUtil.toObject(authJson, Map.class);
		String cols = String.valueOf(authMap.get("cols"));
		if(!Tool.isNull(cols)) {
			Map<String, Map<String, String>> datacolsmap = xmlParse.getDatacolsmap();
			List<String> colnameList = new ArrayList<String>();
			// Column ids not found in the report's column map are dropped, so cols "c1,c9" with
			// only c1 defined yields just c1's coldescr.
			String[] split = cols.split(",");
			for(String col : split) {
				if(datacolsmap.get(col) != null) {
					colnameList.add(datacolsmap.get(col).get("coldescr"));
				}
			}
			authMap.put("colsname", StringUtils.join(colnameList, ","));
		}
		
		ArrayList<ReportToolbarQuery> querys = xmlParse.getReportToolbar().getQuerys();
		List<Map<String, Object>> querysList = (List<Map<String, Object>>) authMap.get("queryParams");
		for(Map<String, Object> tempQuery : querysList) {
			String defaultValue = String.valueOf(tempQuery.get("defaultvalue"));
			String type = String.valueOf(tempQuery.get("type"));
			if(StringUtils.equals(type, "date~date") && !Tool.isNull(defaultValue)) {
				// The -1 limit keeps empty parts, so "01~" splits to ["01", ""] and an open end
				// stays in defaultvalue2.
				String[] valueArray = defaultValue.split("\\~", -1);
				tempQuery.put("defaultvalue1", valueArray[0]);
				tempQuery.put("defaultvalue2", valueArray[1]);
			}
			if(StringUtils.equals(type, "date~date") || StringUtils.equals(type, "date")) {
				// datetype is copied from the toolbar query with the same name; if several share a
				// name, the last one wins.
				for(ReportToolbarQuery toolbarQuery : querys) {
					if(String.valueOf(tempQuery.get("name")).equals(toolbarQuery.getName())) {
						tempQuery.put("datetype", toolbarQuery.getDatetype());
					}
				}
			}
		}
		return JsonUtil.toJson(authMap);
	}

}
