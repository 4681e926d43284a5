/*
 * Creates and reads report definitions for a topic code through three request paths, all of which
 * address the same report name, "meta_" plus the topic code. createReport makes sure the XML file
 * exists under Path.REPORT_PATH by copying the template and calling
 * metaReportService.saveXmlContent, then redirects to the list view. The other two endpoints load
 * the parsed XML through reportXmlManager and return JSON: the configured actions in one case, the
 * columns in the other.
 */
package ths.jdp.report.meta.action;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import ths.jdp.core.web.RequestHelper;
import ths.jdp.core.web.base.BaseController;
import ths.jdp.custom.util.FileUtil;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.fixedreport.bean.ReportXmlAction;
import ths.jdp.report.fixedreport.bean.ReportXmlDataCol;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManager;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManagerDataService;
import ths.jdp.report.meta.service.MetaReportService;
import ths.jdp.report.reportcategory.service.ReportSortmanager;
import ths.jdp.util.JsonUtil;
import ths.jdp.util.Tool;

/**
 * Meta报表Action
 * 
 * 
 */
@Controller
public class MetaReportAction extends BaseController {

	@Autowired
	private MetaReportService metaReportService;

	@Autowired
	private ReportSortmanager sortmanager;

	@Autowired
	protected ReportXmlManager reportXmlManager;

	@Autowired
	private ReportXmlManagerDataService reportXmlManagerDataService;

	private final String templatexml = "metareporttemplate.xml";

	/**
	 * Meta创建报表
	 * @param topicCode
	 * @param reBuild
	 * @param sortId
	 * @param request
	 * @return			
	 * @throws Exception
	 */
	@RequestMapping("/report/meta/createreport")
	public String createReport(@RequestParam String topicCode, String reBuild,String sortId,String thsreport_design,
			HttpServletRequest request) throws Exception {

		String redirectPath = "";
		if (Tool.isNull(topicCode)) {
			throw new Exception("topicCode不能为空");
		}

		String reportName = "meta_" + topicCode;
		String newReportPath = Path.REPORT_PATH + reportName + ".xml";
		String templatePath = Path.REPORTTEMPLATE_PATH + templatexml;
		File reportFile = new File(newReportPath);
		// The canonical-path check runs before any copy. A topicCode such as "../x" resolves
		// outside the report folder, so it is rejected here instead of writing a file elsewhere.
		if (!isInsideFolder(Path.REPORT_PATH, reportFile)) {
			throw new Exception("topicCode不合法");
		}
		// An existing file is kept as it is unless reBuild is exactly "true". In both branches the
		// template copy runs before saveXmlContent.
		if (!reportFile.exists()) {
			FileUtil.copy(templatePath, newReportPath);
			metaReportService.saveXmlContent(topicCode,reportName,sortId,request);
		} else {
			if ("true".equals(reBuild)) {
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("xmlname", reportName);
				// The report name is passed under key "xmlname" to deleteSort before the template
				// overwrites the existing file.
				sortmanager.deleteSort(paramMap);
				FileUtil.copy(templatePath, newReportPath);
				metaReportService.saveXmlContent(topicCode,reportName,sortId,request);
			}
		}

		// The design flag is appended to the redirect unchanged, without encoding.
		if(!Tool.isNull(thsreport_design)){
			redirectPath = "redirect:/report/list.action?xmlname=" + reportName+"&thsreport_design="+thsreport_design;
		}
		else{
			redirectPath = "redirect:/report/list.action?xmlname=" + reportName;
		}
		
		return redirectPath;
	}

	private static boolean isInsideFolder(String baseFolder, File file) throws IOException {
		String basePath = new File(baseFolder).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The separator is appended so that a sibling folder sharing the prefix fails. For
		// example, with base "/data/reports", the file "/data/reports2/meta_a.xml" does not start
		// with "/data/reports/". The base folder itself also fails.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * 获取报表xml中Action配置
	 * 
	 * @param topicCode
	 * @param actionType
	 * @param request
	 * @throws Exception
	 */
	@RequestMapping("/report/meta/reportactionlist")
	@ResponseBody
	public String getReportActionList(@RequestParam String topicCode,
			String actionType, HttpServletRequest request) throws Exception {

		String xmlname = "meta_" + topicCode;
		ReportXmlParse xmlParse = reportXmlManager.getXmlContent(request,
				xmlname, true);
		ArrayList<ReportXmlAction> xmlActiomList = xmlParse.getXmlActiomList();
		List<Map<String, HashMap<String, String>>> actionList = new ArrayList<Map<String, HashMap<String, String>>>();
		// Each matching action becomes its own single-entry map from classpath to parameters, so
		// the JSON is a list of one-key objects.
		for (ReportXmlAction xmlAction : xmlActiomList) {
			Map<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();
			if (Tool.isNull(actionType)) {
				map.put(xmlAction.getClasspath(), xmlAction.getParamMap());
			} else {
				// The match is an exact fully qualified name. For example, actionType "Foo"
				// matches only "ths.jdp.report.fixedreport.actionlist.Foo".
				if (xmlAction.getClasspath().equals(
						"ths.jdp.report.fixedreport.actionlist." + actionType)) {
					map.put(xmlAction.getClasspath(), xmlAction.getParamMap());
				}
			}
			// Actions that did not match leave the map empty and are left out of the output.
			if (map.size() > 0) {
				actionList.add(map);
			}
		}
		return JsonUtil.toJson(actionList);
	}
	
	
	/**
	 * 获取报表列
	 * @param topicCode
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping("/report/meta/reportColumns")
	@ResponseBody
	public String getReportColumns(@RequestParam String topicCode) throws Exception{
		String xmlname = "meta_" + topicCode;
		// The request is taken from RequestHelper because this handler does not declare it as a
		// parameter.
		HttpServletRequest request = RequestHelper.getRequest();
		ReportXmlParse xmlParse = reportXmlManager.getXmlContent(request,xmlname, true);
		ArrayList<ReportXmlDataCol> columns=reportXmlManagerDataService.showColumns(xmlParse.getParamMap(),xmlname,xmlParse);
		return JsonUtil.toJson(columns);
	}
	
	
}
