/*
 * Spring MVC controller behind the ad hoc query designer. It renders the designer, condition and
 * category pages, saves and applies query schemes, and manages the category tree, delegating the
 * work to the three injected services. Scheme output lives as XML files under the fixed-query
 * directory. A temporary file named query_<topic>_temp_<millis> is produced by applyQuery, copied
 * to report_<code> when a scheme is saved, and copied on into the report directory by
 * saveFixReport. Every file name taken from a request goes through resolveXmlPath. JSON replies
 * are string maps with message and operate keys, rendered by outJsonStr.
 */
package ths.jdp.report.query.action;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.model.LoginUserModel;
import ths.jdp.core.web.BaseController;
import ths.jdp.core.web.LoginCache;
import ths.jdp.custom.util.FileUtil;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;
import ths.jdp.report.fixedreport.bean.ReportSort;
import ths.jdp.report.fixedreport.service.ReportMap;
import ths.jdp.report.query.bean.ReportQuery;
import ths.jdp.report.query.service.QueryManager;
import ths.jdp.report.query.service.TransformManager;
import ths.jdp.report.reportcategory.service.ReportSortmanager;
import ths.jdp.report.table.bean.MetadataTableColumn;
import ths.jdp.report.topic.bean.ReportTopic;
import ths.jdp.report.topic.service.MetaTopicParse;
import ths.jdp.report.topic.service.TopicManager;
import ths.jdp.report.topic.service.TopicXmlParse;
import ths.jdp.util.JsonUtil;
import ths.jdp.util.Tool;

@Controller
public class QueryManagerAction extends BaseController {

	/**
	 * Loads and saves query schemes, category trees, dictionaries and plans; used by most
	 * handlers.
	 */
	@Autowired
	private QueryManager queryManager;
	/**
	 * Writes the temporary report XML for a scheme (applyQuery) and decides whether row tracing is
	 * offered.
	 */
	@Autowired
	private TransformManager transformManager;
	/**
	 * Reads topic properties such as "from" and "code" when the ad hoc query page picks a topic
	 * parser.
	 */
	@Autowired
	private TopicManager topicManager;

	/**
	 * Serializes a flat map into a JSON object string with json-lib; every JSON-returning handler
	 * here builds its reply through this method.
	 */
	@ResponseBody
	public String outJsonStr(Map map) {
		JSONObject jsonArray = JSONObject.fromObject(map);
		return jsonArray.toString();
	}

	/**
	 * 跳转到即席查询设计页面
	 * 
	 * @param reportQuery
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "report/querymanager/jumpQueryDesign")
	public ModelAndView jumpQueryDesign(ReportQuery reportQuery,
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {

		// Read directly from the request because the bound ReportQuery may be empty when the page
		// is first opened.
		String queryxmlname = request.getParameter("queryxmlname");
		String topicxmlname = request.getParameter("topicxmlname");

		// When binding supplied no query name, a fresh ReportQuery is built from the raw request
		// parameters so getReportQuery has a name and topic to look up.
		if (reportQuery == null || Tool.isNull(reportQuery.getQueryXmlName())) {
			reportQuery = new ReportQuery();
			reportQuery.setQueryXmlName(queryxmlname);
			reportQuery.setTopic(topicxmlname);
		}

		// The returned object replaces the bound one; every later step reads its names and topic.
		reportQuery = queryManager.getReportQuery(reportQuery);

		// An existing scheme with all three XML names set reuses its temp file. Otherwise a new
		// temp name is generated so the designer has a file to apply into.
		if (!Tool.isNull(reportQuery.getQueryXmlName())
				&& !Tool.isNull(reportQuery.getReportXmlName())
				&& !Tool.isNull(reportQuery.getTempXmlName())) {
			String tempfile = resolveXmlPath(Path.REPORTQUERYFIX_PATH,
					reportQuery.getTempXmlName());
			File tempFile = new File(tempfile);
			// Recreates a missing temp file from the saved report XML, so editing starts from the
			// last saved output.
			if (!tempFile.exists()) {
				FileUtil.copy(resolveXmlPath(Path.REPORTQUERYFIX_PATH,
						reportQuery.getReportXmlName()), tempfile);
			}
		} else {
			// The timestamp suffix keeps temp names distinct across sessions on the same topic,
			// giving for example query_<topic>_temp_<millis>.
			reportQuery.setTempXmlName("query_" + reportQuery.getTopic()
					+ "_temp_" + System.currentTimeMillis());
		}

		request.setAttribute("pageTitle", reportQuery.getReportTopic().getName());
		Map<String, List<Map<String, String>>> allWord = ReportMap.getAllWord();
		List<ReportSort> sortList = queryManager.getSortTree();
		String sortname;
		// A new scheme with no query name falls back to the fixed default category name.
		if (reportQuery.getQueryXmlName() != null) {
			sortname = queryManager.getQuerySort(reportQuery.getQueryXmlName());
		} else {
			sortname = "全部";
		}
		ModelAndView result = new ModelAndView(
				"report/querymanager/rpt_query_designer");
		// The raw request value goes to the view, not the possibly resolved name on reportQuery.
		result.addObject("queryxmlname", queryxmlname);
		result.addObject("allWord", allWord);
		result.addObject("topicxmlname", topicxmlname);
		result.addObject("sortname", sortname);
		result.addObject("reportQuery", reportQuery);
		result.addObject("sortList", sortList);

		return result;
	}

	/**
	 * 根据词典代码查询字典项
	 * 
	 * @param paramMap
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "report/querymanager/getDictionaryItems")
	@ResponseBody
	public String getDictionaryItems(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) {

		String dictionarycode = request.getParameter("dictionarycode");

		return outJsonStr(queryManager.getDictionaryMap(dictionarycode));
	}

	/**
	 * 跳转至明细列表配置页面
	 * 
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/querymanager/jumpShowColumn")
	public ModelAndView jumpShowColumn(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {

		ModelAndView result = new ModelAndView(
				"report/querymanager/rpt_query_showcolumn");
		return result;
	}

	/**
	 * 跳转到查询方案管理相关页面
	 * 
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/querymanager/jumppage")
	public ModelAndView jumppage(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		String jumpurl = request.getParameter("jumpurl");
		// jumpurl becomes part of the view name below, so any value containing ".." is rejected
		// before it can climb out of report/querymanager/.
		if (jumpurl != null && jumpurl.contains("..")) {
			throw new IllegalArgumentException("Invalid jump url: " + jumpurl);
		}

		// Re-decodes a GET value that the container read as ISO-8859-1: its bytes are
		// reinterpreted as UTF-8 so Chinese category names arrive intact.
		if (paramMap != null && paramMap.get("sortname") != null) {
			paramMap.put("sortname",
					new String(paramMap.get("sortname").getBytes("iso-8859-1"),
							"utf-8"));
		}

		if (paramMap != null && paramMap.get("filepalce") != null) {
			paramMap.put(
					"filepalce",
					new String(paramMap.get("filepalce").getBytes("iso-8859-1"),
							"utf-8"));
		}

		List<ReportSort> sortList = queryManager.getSortTree();

		// The view is resolved as report/querymanager/<jumpurl>; a null jumpurl yields
		// report/querymanager/null.
		ModelAndView result = new ModelAndView("report/querymanager/" + jumpurl);
		result.addObject("jumpurl", jumpurl);
		result.addObject("paramMap", paramMap);
		result.addObject("sortList", sortList);
		return result;
	}

	/**
	 * 保存方案
	 * 
	 * @param reportQuery
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping({ "report/querymanager/saveQuery",
			"/querymanager!saveQuery" })
	@ResponseBody
	public String saveQuery(ReportQuery reportQuery,
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		// The creator is recorded only when a login user is cached for this request.
		LoginUserModel user = LoginCache.getLoginUser(request);
		if (user != null)
			reportQuery.setCreateUser(user.getUserId());

		// The user's area code is passed to the transform through paramMap along with the form
		// fields.
		String login_minareacode = String.valueOf((Object) request.getSession(false)
				.getAttribute("login_minareacode"));
		paramMap.put("login_minareacode", login_minareacode);
		// The client sends a single quote as "≡" inside the three column strings; each string is
		// converted back before it is stored or transformed.
		if (reportQuery.getShowColumns() != null) {
			reportQuery.setShowColumns(reportQuery.getShowColumns().replaceAll(
					"≡", "'"));
		}
		if (reportQuery.getGroupColumns() != null) {
			reportQuery.setGroupColumns(reportQuery.getGroupColumns()
					.replaceAll("≡", "'"));
		}
		if (reportQuery.getQueryColumns() != null) {
			reportQuery.setQueryColumns(reportQuery.getQueryColumns()
					.replaceAll("≡", "'"));
		}
		// A scheme without a code gets query_<millis>, and that code also fixes the saved file
		// name report_<code>.
		if (Tool.isNull(reportQuery.getCode())) {
			reportQuery.setCode("query_"
					+ String.valueOf(System.currentTimeMillis()));
		}

		// With a temp name, the temp XML is promoted to report_<code>.xml and that name is
		// recorded on the scheme before saving.
		if (!Tool.isNull(reportQuery.getTempXmlName())) {
			String tempPath = resolveXmlPath(Path.REPORTQUERYFIX_PATH,
					reportQuery.getTempXmlName());
			String fixName = "report_" + reportQuery.getCode();
			String fixPath = resolveXmlPath(Path.REPORTQUERYFIX_PATH, fixName);
			File tempFile = new File(tempPath);
			// If the scheme was never applied, applyQuery runs first so the copy below has a
			// source file.
			if (!tempFile.exists()) {
				transformManager.applyQuery(reportQuery, paramMap);
			}
			// The copy overwrites any earlier report_<code>.xml, so saving again under the same
			// code replaces its output.
			FileUtil.copy(tempPath, fixPath);
			reportQuery.setReportXmlName(fixName);
		}

		// The record is saved before it is linked to the category named by the sort parameter.
		queryManager.saveReportQuery(reportQuery);
		queryManager.addSort(paramMap.get("sort"), reportQuery);

		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		outJSONStr.put("xmlname", reportQuery.getReportXmlName());
		outJSONStr.put("tempXmlName", reportQuery.getTempXmlName());
		outJSONStr.put("code", reportQuery.getCode());
		return outJsonStr(outJSONStr);
	}

	/**
	 * 应用方案
	 * 
	 * @param reportQuery
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping({ "report/querymanager/applyQuery" })
	@ResponseBody
	public String applyQuery(ReportQuery reportQuery,
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {

		String login_minareacode = String.valueOf((Object) request.getSession(false)
				.getAttribute("login_minareacode"));
		paramMap.put("login_minareacode", login_minareacode);

		Map<String, String> outJSONStr = new HashMap<String, String>();

		if (reportQuery.getShowColumns() != null) {
			reportQuery.setShowColumns(reportQuery.getShowColumns().replaceAll(
					"≡", "'"));
		}
		if (reportQuery.getGroupColumns() != null) {
			reportQuery.setGroupColumns(reportQuery.getGroupColumns()
					.replaceAll("≡", "'"));
		}
		if (reportQuery.getQueryColumns() != null) {
			reportQuery.setQueryColumns(reportQuery.getQueryColumns()
					.replaceAll("≡", "'"));
		}

		// Writes the temp XML from the current columns without saving the scheme; the temp name is
		// returned so the client can render the result and pass it back to save.
		transformManager.applyQuery(reportQuery, paramMap);

		// The openRowTrace key is present only when row tracing applies to the chosen show
		// columns; clients must treat a missing key as false.
		if (transformManager.openRowTrace(reportQuery.getShowColumnsList())) {
			outJSONStr.put("openRowTrace", "true");
		}

		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		outJSONStr.put("tempXmlName", reportQuery.getTempXmlName());
		return outJsonStr(outJSONStr);
	}

	/**
	 * 跳转至固定报表设置页面
	 * 
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/querymanager/jumpShowSaveFixReportPage")
	public ModelAndView jumpShowSaveFixReportPage(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {

		if (paramMap != null && paramMap.get("sortname") != null) {
			paramMap.put("sortname",
					new String(paramMap.get("sortname").getBytes("iso-8859-1"),
							"utf-8"));
		}

		ReportSortmanager sortmanager = new ReportSortmanager();
		List<ReportSort> sortList = sortmanager.getSortTree();
		ModelAndView result = new ModelAndView(
				"report/querymanager/reportpage/fixreportinfo");
		result.addObject("paramMap", paramMap);
		result.addObject("sortList", sortList);

		return result;
	}

	@RequestMapping("report/querymanager/saveFixReport")
	@ResponseBody
	public String saveFixReport(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {

		String xmlname = request.getParameter("xmlname");

		Map<String, String> outJSONStr = new HashMap<String, String>();

		// xmlname points into the fixed-query directory and fixreportxmlname into the report
		// directory; both are checked by resolveXmlPath.
		String fixreportXmlname = paramMap.get("fixreportxmlname");
		String oldxmlpath = resolveXmlPath(Path.REPORTQUERYFIX_PATH, xmlname);
		String newxmlpath = resolveXmlPath(Path.REPORT_PATH, fixreportXmlname);

		File file = new File(oldxmlpath);
		// A missing source file is skipped silently, and the category record below is still saved.
		if (file.exists()) {
			FileUtil.copy(oldxmlpath, newxmlpath);
		}

		queryManager.saveReportSort(paramMap);

		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);

	}

	/**
	 * 创建分类目录
	 * 
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping({ "report/querymanager/creatSort",
			"querymanager!creatSort" })
	@ResponseBody
	public String creatSort(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {

		// createSort returns an empty map on success. Any entries it returns are sent back
		// unchanged, without the success keys.
		Map<String, String> outJSONStr = queryManager.createSort(paramMap);
		if (!outJSONStr.isEmpty()) { // 名称重复时返回服务的提示
			return outJsonStr(outJSONStr);
		}
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}

	@RequestMapping("report/querymanager/toValidataCode")
	@ResponseBody
	public String toValidataCode(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {

		// Unlike the other handlers, operate carries the manager's validation result instead of a
		// fixed "true", so the client reads the outcome from it.
		String operate = queryManager.toValidataCode(paramMap.get("code"));
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", operate);
		return outJsonStr(outJSONStr);
	}

	/**
	 * 编辑分类目录
	 * 
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/querymanager/editSort")
	@ResponseBody
	public String editSort(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {

		queryManager.editSort(paramMap);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}

	/**
	 * 删除分类目录
	 * 
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/querymanager/deleteSort")
	@ResponseBody
	public String deleteSort(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		// The manager's map is returned as is, so message and operate come from the service.
		Map<String, String> outJSONStr = queryManager.deleteSort(paramMap);
		return outJsonStr(outJSONStr);
	}

	@RequestMapping("report/querymanager/validataSortName")
	@ResponseBody
	public String validataSortName(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {

		String operate = queryManager.validataSortName(paramMap.get("name"));
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", operate);
		return outJsonStr(outJSONStr);
	}

	@RequestMapping("report/querymanager/validataFilename")
	@ResponseBody
	public String validataFilename(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {

		String operate = queryManager
				.validataFilename(paramMap.get("filename"));
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", operate);
		return outJsonStr(outJSONStr);
	}

	@RequestMapping("report/querymanager/getAllTopic")
	public ModelAndView getAllTopic(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {

		List<ReportSort> sortList = (new TopicManager()).getAllTopicSort();
		ModelAndView result = new ModelAndView(
				"report/querymanager/rpt_query_addnewquery_topic");
		result.addObject("paramMap", paramMap);

		result.addObject("sortList", sortList);

		return result;
	}

	/**
	 * 转发自助查询系统入口页
	 * 
	 * @return
	 */
	@RequestMapping("report/querymanager/designerMain")
	public ModelAndView designerMain() {
		ModelAndView result = new ModelAndView(
				"report/querymanager/rpt_query_designer_main");
		return result;
	}

	/**
	 * 转发自助查询系统左侧页面 取最全分类树
	 * 
	 * @return
	 */
	@RequestMapping("report/querymanager/designerLeft")
	public ModelAndView designerLeft() throws Exception {
		// Passes the full category tree to the left-hand navigation page.
		List<ReportSort> sortList = queryManager.getSortTree();
		ModelAndView result = new ModelAndView(
				"report/querymanager/rpt_query_designer_left");
		result.addObject("sortList", sortList);
		return result;
	}

	/**
	 * 转发自助查询界面
	 * 
	 * @return
	 */
	@RequestMapping("report/querymanager/jumpCustomQuery")
	public ModelAndView jumpCustomQuery(
			@RequestParam Map<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		ModelAndView result = new ModelAndView(
				"report/querymanager/adhocquery/rpt_adhoc_query_main");
		// Decodes every GET parameter in place before any value is read.
		decodeGetParamValue(paramMap, request);

		String queryxmlname = paramMap.get("queryXmlname");
		String topicXmlname = paramMap.get("topicxmlname");
		String tempXmlName = paramMap.get("tempXmlName");

		// A fresh temp name is made when the client has none, using the same pattern as
		// jumpQueryDesign.
		if (Tool.isNull(tempXmlName)) {
			tempXmlName = "query_" + topicXmlname + "_temp_"
					+ System.currentTimeMillis();
		}
		// A topic whose from property is "meta" is parsed from metadata by its code; any other
		// topic is parsed from its own XML file.
		String from = topicManager.getProperty(topicXmlname, "from");
		ReportTopic reportTopic = null;
		if ("meta".equals(from)) {
			String topicCode = topicManager.getProperty(topicXmlname, "code");
			MetaTopicParse topicParse = new MetaTopicParse(topicCode,
					topicXmlname);
			reportTopic = topicParse.getReportTopic();
		} else {
			TopicXmlParse topicXmlParse = new TopicXmlParse(topicXmlname);
			reportTopic = topicXmlParse.getReportTopic();
		}
		ObjectMapper mapper = new ObjectMapper();
		// The dimension list is changed in place below: category nodes are inserted and pId values
		// rewritten, and the result is sent to the page as the tree data.
		List<Map<String, Object>> list = reportTopic.getListDimensions();
		Map<String, List<Map<String, String>>> categary = reportTopic
				.getCategary();
		// Each category becomes a parent node in the tree. Those under the key "dimension" hang
		// from node "1" and all others from node "2".
		if (categary != null) {
			for (String key : categary.keySet()) {
				for (Map<String, String> categaryMap : categary.get(key)) {
					if (categaryMap != null) {
						Map<String, Object> children = new HashMap<String, Object>();
						List<Map<String, Object>> childrenlist = new ArrayList<Map<String, Object>>();
						children.put("name", categaryMap.get("name"));

						if ("dimension".equals(key)) {
							children.put("pId", "1");
						} else {
							children.put("pId", "2");
						}

						// Code "0" marks the node as a category. This lets the column matching
						// below skip inserted categories, which carry no columnId.
						children.put("code", "0");
						children.put("iconSkin", "icon1");
						children.put("id", categaryMap.get("id"));
						children.put("open", "true");
						children.put("isParent", "true");
						String columnId = categaryMap.get("columns");
						// columns is a comma list of column ids. For "c1,c2", every dimension
						// whose columnId is c1 or c2 gets this category's id as its pId.
						String[] columns = columnId.split(",");
						for (String id : columns) {
							for (int i = 0; i < list.size(); i++) {
								Map<String, Object> dimensionMap = list.get(i);
								// Entries with code "0" are skipped, which keeps category nodes
								// added by earlier iterations out of the columnId comparison.
								if (!dimensionMap.get("code").equals("0")) {
									if (dimensionMap.get("columnId").equals(id)) {
										dimensionMap.put("pId",
												categaryMap.get("id"));
									}
								}
							}
						}
						// Inserting at index 1 keeps the first entry on top and puts each new
						// category ahead of those inserted before it.
						list.add(1, children);
					}
				}
			}
		}
		// The JSON is escaped for JavaScript so the page can embed it inside a string literal.
		String dimensions = StringEscapeUtils.escapeJavaScript(mapper
				.writeValueAsString(list));
		result.addObject("pageTitle", reportTopic.getName());
		result.addObject("dbtype", reportTopic.getDbtype());
		result.addObject("datasource", reportTopic.getDatasource());
		result.addObject("topic", topicXmlname);
		result.addObject("topicXmlname", topicXmlname);
		result.addObject("queryXmlname", queryxmlname);
		result.addObject("tempXmlName", tempXmlName);
		result.addObject("dimensions", dimensions);
		result.addObject("topicFrom", reportTopic.getTopicFrom());
		result.addObject("downToPageSize", reportTopic.getDownToPageSize());
		result.addObject("paramsJson", JsonUtil.toJson(paramMap));

		String sortname = "全部";

		// For an existing scheme, its category and saved columns are loaded, but only when its
		// query XML file exists.
		if (!Tool.isNull(queryxmlname)) {
			sortname = queryManager.getQuerySort(queryxmlname);

			String queryXmlPath = Path.REPORTQUERY_PATH + queryxmlname
					+ ".xml";
			File file = new File(queryXmlPath);
			if (file.exists()) {
				ReportQuery reportQuery = new ReportQuery();
				reportQuery.setQueryXmlName(queryxmlname);
				reportQuery = queryManager.getReportQuery(reportQuery);

				// Show columns may come back empty; see adjustShowColumnsList.
				result.addObject("showColumns",
						adjustShowColumnsList(reportQuery));
				result.addObject("groupColumns",
						reportQuery.getGroupColumnsList());
				result.addObject("queryColumns",
						reportQuery.getQueryColumnsList());
				result.addObject("name", reportQuery.getName());
				result.addObject("description",
						reportQuery.getDescription());
				result.addObject("isAuth", reportQuery.isAuth());
			}
		}

		result.addObject("sortname", sortname);

		return result;
	}

	/**
	 * 无分组列且存在未设置汇总函数的显示列时，清空显示列
	 */
	private List<MetadataTableColumn> adjustShowColumnsList(
			ReportQuery reportQuery) {
		// The list from the scheme is cleared in place. For example, with no group columns and
		// show columns A (sum) and B (no function), B forces an empty result.
		List<MetadataTableColumn> showColumnsList = reportQuery
				.getShowColumnsList();
		List<MetadataTableColumn> groupColumnsList = reportQuery
				.getGroupColumnsList();

		boolean isClearShowColumnsList = false;
		if (CollectionUtils.isEmpty(groupColumnsList)) {
			for (MetadataTableColumn column : showColumnsList) {
				if (Tool.isNull(column.getCumulativeFunction())) {
					isClearShowColumnsList = true;
					break;
				}
			}
		}

		// If any group column exists, the show columns are returned unchanged whatever their
		// functions.
		if (isClearShowColumnsList) {
			showColumnsList.clear();
		}
		return showColumnsList;
	}

	@RequestMapping("report/querymanager/jumpCondition")
	public ModelAndView jumpCondition(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		ModelAndView result = new ModelAndView(
				"report/querymanager/adhocquery/rpt_adhoc_condition");

		// jsonStr arrives as an encoded GET value and is decoded before it is parsed into a map.
		String jsonStr = Tool.decodeGetRequest(paramMap.get("jsonStr"),
				request);

		Map jsonMap = JsonUtil.json2map(jsonStr);

		if (jsonMap != null) {
			// relationValue goes to the view twice: as the parsed list for iteration, and as a
			// JSON array string for scripts.
			result.addObject("relationList", jsonMap.get("relationValue"));
			result.addObject("relationValue", JSONArray
					.fromObject(jsonMap.get("relationValue")).toString());
		}

		// Dictionary items are looked up by the code stored under "dictionary" in the condition
		// JSON.
		String dictionaryCode = jsonMap == null ? null : String.valueOf(jsonMap.get("dictionary"));
		if (!Tool.isNull(dictionaryCode)) {
			ReportDictionary dictionary = DictionaryContext
					.getDictionary(dictionaryCode);
			if (dictionary != null) {
				LinkedHashMap<String, String> items = dictionary.getItems();
				// Items are added only when the dictionary exists and has at least one entry, so
				// the page can test for their presence.
				if (items != null && items.size() > 0) {
					result.addObject("dictionarys", items);
				}
			}
		}

		result.addObject("jsonMap", jsonMap);

		result.addObject("jsonStr", jsonStr);

		return result;
	}

	@RequestMapping("report/querymanager/jumpMultiMonitorTime")
	public ModelAndView jumpMultiMonitorTime(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		ModelAndView result = new ModelAndView(
				"report/querymanager/adhocquery/rpt_adhoc_time");

		// Same decoding and relationValue handling as jumpCondition, without the dictionary
		// lookup.
		String jsonStr = Tool.decodeGetRequest(paramMap.get("jsonStr"),
				request);
		Map jsonMap = JsonUtil.json2map(jsonStr);

		if (jsonMap != null) {
			result.addObject("relationList", jsonMap.get("relationValue"));
			result.addObject("relationValue", JSONArray
					.fromObject(jsonMap.get("relationValue")).toString());
		}

		result.addObject("jsonStr", jsonStr);
		return result;
	}

	@RequestMapping("report/querymanager/jumpZDY")
	public ModelAndView jumpZDY(@RequestParam HashMap<String, String> paramMap) {
		ModelAndView result = new ModelAndView(
				"report/querymanager/adhocquery/rpt_adhoc_condition_custom");
		// Passed through without the GET decoding used by the two handlers above.
		result.addObject("jsonStr", paramMap.get("jsonStr"));
		return result;
	}

	@RequestMapping("report/querymanager/getNode")
	@ResponseBody
	public List<Map<String, Object>> getNode(
			@RequestParam HashMap<String, String> paramMap) throws Exception {
		// Returns the topic's dimension list, parsed from the topic XML file, as the response
		// body.
		String topicXmlname = paramMap.get("topicXmlname");
		TopicXmlParse topicXmlParse = new TopicXmlParse(topicXmlname);
		if (topicXmlParse == null) {
			return null;
		} else {
			return topicXmlParse.getReportTopic().getListDimensions();
		}
	}

	@RequestMapping({ "report/querymanager/saveAdhocQuery" })
	@ResponseBody
	public String saveAdhocQuery(ReportQuery reportQuery,
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		LoginUserModel user = LoginCache.getLoginUser(request);
		if (user != null)
			reportQuery.setCreateUser(user.getUserId());

		String login_minareacode = String.valueOf((Object) request.getSession(false)
				.getAttribute("login_minareacode"));
		paramMap.put("login_minareacode", login_minareacode);
		if (reportQuery.getShowColumns() != null) {
			reportQuery.setShowColumns(reportQuery.getShowColumns().replaceAll(
					"≡", "'"));
		}
		if (reportQuery.getGroupColumns() != null) {
			reportQuery.setGroupColumns(reportQuery.getGroupColumns()
					.replaceAll("≡", "'"));
		}
		if (reportQuery.getQueryColumns() != null) {
			reportQuery.setQueryColumns(reportQuery.getQueryColumns()
					.replaceAll("≡", "'"));
		}
		if (Tool.isNull(reportQuery.getCode())) {
			// 如果是修改方案则使用原方案的code
			if (!Tool.isNull(paramMap.get("queryXmlname"))) {
				reportQuery.setCode(paramMap.get("queryXmlname"));
			} else {
				reportQuery.setCode("query_"
						+ String.valueOf(System.currentTimeMillis()));
			}
		}

		// Same promotion of the temp XML to report_<code> as in saveQuery, now using a code that
		// may have been reused from the existing scheme.
		if (!Tool.isNull(reportQuery.getTempXmlName())) {
			String tempPath = resolveXmlPath(Path.REPORTQUERYFIX_PATH,
					reportQuery.getTempXmlName());
			String fixName = "report_" + reportQuery.getCode();
			String fixPath = resolveXmlPath(Path.REPORTQUERYFIX_PATH, fixName);
			File tempFile = new File(tempPath);
			if (!tempFile.exists()) {
				transformManager.applyQuery(reportQuery, paramMap);
			}
			FileUtil.copy(tempPath, fixPath);
			reportQuery.setReportXmlName(fixName);
		}

		queryManager.saveReportQuery(reportQuery);
		queryManager.addSort(paramMap.get("sort"), reportQuery);

		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		outJSONStr.put("xmlname", reportQuery.getReportXmlName());
		outJSONStr.put("tempXmlName", reportQuery.getTempXmlName());
		outJSONStr.put("code", reportQuery.getCode());
		// Besides the saveQuery fields, name, description, authorization flag and category go back
		// so the ad hoc page can refresh its header without reloading.
		outJSONStr.put("name", reportQuery.getName());
		outJSONStr.put("description", reportQuery.getDescription());
		outJSONStr.put("isAuth", reportQuery.isAuth() + "");
		outJSONStr.put("sortname", paramMap.get("sort"));
		return outJsonStr(outJSONStr);
	}

	@RequestMapping("report/querymanager/jumpPlanPage")
	public ModelAndView jumpPlanPage(
			@RequestParam HashMap<String, String> paramMap) throws Exception {
		ModelAndView result = new ModelAndView(
				"/report/querymanager/adhocquery/rpt_adhoc_plan");
		String topic = paramMap.get("topic");
		// Lists the saved plans for the given topic on the plan page.
		List<Map<String, String>> planList = queryManager
				.findPlanByTopic(topic);
		result.addObject("plans", planList);
		result.addObject("topic", topic);
		return result;
	}

	private static String resolveXmlPath(String base, String name)
			throws IOException {
		// Returns base + name + ".xml" unchanged, but only after checking that its canonical form
		// stays inside base.
		String path = base + name + ".xml";
		// Appending "x" and taking the parent gives the base directory whether or not base ends
		// with a separator. For example, "/data/fix/" gives /data/fix.
		File baseDir = new File(base + "x").getAbsoluteFile().getParentFile()
				.getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		// Path.startsWith compares whole path elements, so /data/fixother is not inside /data/fix.
		// A name such as "../b" resolves to /data/b.xml and is rejected with
		// IllegalArgumentException.
		if (!target.toPath().startsWith(baseDir.toPath())) {
			throw new IllegalArgumentException("Invalid file name: " + name);
		}
		return path;
	}

	private void decodeGetParamValue(Map<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		// Only existing keys are overwritten, so the map's structure does not change while it is
		// being iterated.
		for (Map.Entry<String, String> entry : paramMap.entrySet()) {
			paramMap.put(entry.getKey(),
					Tool.decodeGetRequest(entry.getValue(), request));
		}
	}
}
