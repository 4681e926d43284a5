/*
 * Serves the table-metadata management screens of the reporting module. Page handlers build a
 * ModelAndView under report/tablemanager from a caller-supplied jumpurl, while AJAX handlers
 * delegate to TableManager and reply with a flat JSON object; where the object is built here, it
 * always has "operate" set to "true". Table definitions are addressed by the xmlname request
 * parameter: they are read through TableXmlParse and changed through TableManager. Lists placed in
 * replies are turned into JSON text first, so clients receive them as strings inside the outer
 * object and must parse them a second time. transTopic passes tables to TopicManager, which
 * creates one topic per table.
 */
package ths.jdp.report.table.action;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.web.BaseController;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.datasource.dao.ReportDataSourceManager;
import ths.jdp.report.dictionary.bean.ReportDictionary;
import ths.jdp.report.dictionary.service.DictionaryXmlParse;
import ths.jdp.report.fixedreport.bean.ReportSort;
import ths.jdp.report.fixedreport.service.ReportMap;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.bean.MetadataTableColumn;
import ths.jdp.report.table.bean.MetadataTableRelation;
import ths.jdp.report.table.service.TableManager;
import ths.jdp.report.table.service.TableXmlParse;
import ths.jdp.report.topic.service.TopicManager;

@Controller
public class TableManagerAction extends BaseController {
	/**
	 * Does the metadata work for every handler: sort tree, table and schema lookups, field and
	 * relation saves, and sort create, edit and delete.
	 */
	@Autowired
	private TableManager tableManager;
	/**
	 * Used only by transTopic to register tables as topics.
	 */
	@Autowired
	private TopicManager topicManager;

	/**
	 * Turns a flat key/value map into JSON text, e.g. {message=ok, operate=true} becomes
	 * {"message":"ok","operate":"true"}; every AJAX handler returns its reply through here.
	 */
	@ResponseBody
	protected String outJsonStr(Map map) {
		JSONObject jsonArray = JSONObject.fromObject(map);
		return jsonArray.toString();
	}

	/**
	 * Builds a view name under report/tablemanager/ from the jumpurl parameter, refusing any path
	 * that could climb out of that folder.
	 */
	private static String tableManagerView(String jumpurl) {
		if (jumpurl != null) {
			// Splitting on both slash and backslash catches "a/../b" as well as "a\..\b"; a
			// segment such as "..x" is still allowed because only an exact ".." is rejected.
			for (String segment : jumpurl.split("[/\\\\]")) {
				if ("..".equals(segment)) {
					throw new IllegalArgumentException("Invalid view name: " + jumpurl);
				}
			}
		}
		return "report/tablemanager/" + jumpurl;
	}

	@RequestMapping("report/tableManager/jumppage")
	public ModelAndView jumppage(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		List<String> dataSourceIdList = ReportDataSourceManager
				.getDataSourceInstance().getDataSourceIdList();
		String jumpurl = request.getParameter("jumpurl");
		String xmlname = request.getParameter("xmlname");
		String xmlnames = request.getParameter("xmlnames");
		String sortid = request.getParameter("sortid");
		// Re-reads the parameter's Latin-1 characters as the UTF-8 bytes they came from, e.g. the
		// three bytes of one Chinese character decoded as three Latin-1 characters become that
		// single character again.
		if (null != paramMap.get("sortname")) {
			paramMap.put("sortname",
					new String(paramMap.get("sortname").getBytes("iso-8859-1"),
							"utf-8"));
		}
		if (null != paramMap.get("filepalce")) {
			paramMap.put("filepalce",
					new String(paramMap.get("filepalce").getBytes("iso-8859-1"),
							"utf-8"));
		}
		List<ReportDictionary> dicList = new DictionaryXmlParse()
				.getDictionaries();
		List<ReportSort> sortList = tableManager.getSortTree();
		// The parsed definition named by xmlname goes to the view, which reads the table's fields
		// from it.
		TableXmlParse xmlParse = new TableXmlParse(request, xmlname);
		// The view name is checked before any model data is added, so a bad jumpurl fails the
		// request with IllegalArgumentException.
		ModelAndView result = new ModelAndView(tableManagerView(jumpurl));
		result.addObject("dataSourceIdList", dataSourceIdList);
		result.addObject("xmlParse", xmlParse);
		result.addObject("dicList", dicList);
		result.addObject("sortList", sortList);
		result.addObject("sortid", sortid);
		result.addObject("xmlname", xmlname);
		result.addObject("xmlnames", xmlnames);
		// The map is passed on after the two fields have been re-decoded, so the page shows the
		// corrected text.
		result.addObject("paramMap", paramMap);
		return result;
	}

	@RequestMapping("report/tableManager/eidtTable")
	public ModelAndView eidtTable(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		List<String> dataSourceIdList = ReportDataSourceManager
				.getDataSourceInstance().getDataSourceIdList();
		String xmlname = request.getParameter("xmlname");
		String jumpurl = request.getParameter("jumpurl");
		String sortid = request.getParameter("sortid");
		TableXmlParse xmlParse = new TableXmlParse(request, xmlname);
		// Tables of the requested schemas for this definition, used to fill the per-table lookup
		// below.
		List<MetadataTable> tablelist = tableManager.showTablesBySchemas(
				paramMap, xmlname);
		HashMap<String, MetadataTable> tablemap = new HashMap<String, MetadataTable>();
		for (MetadataTable table : tablelist) {
			// Key is schema and code joined by a dot, e.g. schema "dbo" and code "users" give
			// "dbo.users"; a later table with the same key replaces the earlier one.
			tablemap.put(table.getSchema() + "." + table.getCode(), table);
		}
		ModelAndView result = new ModelAndView(tableManagerView(jumpurl));
		result.addObject("dataSourceIdList", dataSourceIdList);
		result.addObject("xmlname", xmlname);
		result.addObject("jumpurl", jumpurl);
		result.addObject("xmlParse", xmlParse);
		result.addObject("tablemap", tablemap);
		result.addObject("sortid", sortid);
		return result;
	}

	@RequestMapping("report/tableManager/importTables")
	@ResponseBody
	public String importTables(@RequestParam HashMap<String, String> paramMap)
			throws Exception {
		// The reply is built only after importMetadata returns; if it throws, no success JSON is
		// produced.
		tableManager.importMetadata(paramMap);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}

	@RequestMapping("report/tableManager/getTableBySchemas")
	@ResponseBody
	public String getTableBySchemas(@RequestParam HashMap<String, String> paramMap)
			throws Exception {
		// Only table codes go to the client, e.g. {"message":"[\"t1\",\"t2\"]","operate":"true"},
		// with the array held as a string.
		List<MetadataTable> tablelist = tableManager.getTables(paramMap);
		List<String> listCode = new ArrayList<String>();
		for (MetadataTable metadataTable : tablelist) {
			listCode.add(metadataTable.getCode());
		}
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", JSONArray.fromObject(listCode).toString());
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}
	@RequestMapping("report/tableManager/findSchemas")
	@ResponseBody
	public String findSchemas(@RequestParam HashMap<String, String> paramMap)
			throws Exception {
		List<String> list = tableManager.getSchemas(paramMap);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", JSONArray.fromObject(list).toString());
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}
	@RequestMapping("report/tableManager/saveRelation")
	@ResponseBody
	public String saveRelation(@RequestParam HashMap<String, String> paramMap,HttpServletRequest request)
			throws Exception {
		String xmlname = request.getParameter("xmlname");
		// The relation is written into the definition named by the xmlname request parameter.
		tableManager.saveRelation(paramMap, xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}

	@RequestMapping("report/tableManager/deleteField")
	@ResponseBody
	public String deleteField(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");
		tableManager.deleteTableField(paramMap, xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}

	@RequestMapping("report/tableManager/saveField")
	@ResponseBody
	public String saveField(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");
		tableManager.saveTableField(paramMap, xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}

	@RequestMapping("report/tableManager/initColAndTableSelect")
	@ResponseBody
	public String initColAndTableSelect(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");
		// Parses the definition again on every call, so the reply reflects the current saved state
		// of its columns and relations.
		TableXmlParse xmlParse = new TableXmlParse(request, xmlname);
		List<MetadataTableColumn> list = xmlParse.getListTableColumn();
		List<MetadataTableRelation> relations = xmlParse.getListTableRelation();
		List<MetadataTable> tablelist = tableManager.showTablesBySchemas(
				paramMap, xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("col", JSONArray.fromObject(list).toString());
		// Sends columns, tables and relations together so the client can fill its column and table
		// selects and draw relations from a single request.
		outJSONStr.put("table", JSONArray.fromObject(tablelist).toString());
		outJSONStr.put("relation", JSONArray.fromObject(relations).toString());
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}
	@RequestMapping("report/tableManager/showAllFields")
	@ResponseBody
	public String showAllFields(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");
		TableXmlParse xmlParse = new TableXmlParse(request, xmlname);
		List<MetadataTableColumn> list = xmlParse.getListTableColumn();
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("col", JSONArray.fromObject(list).toString());
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}

	@RequestMapping("report/tableManager/showField")
	public ModelAndView showField(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");
		String jumpurl = request.getParameter("jumpurl");
		// Word lists from ReportMap and the dictionaries give the field page its choices.
		Map<String, List<Map<String, String>>> allWord = ReportMap.getAllWord();
		List<ReportDictionary> dicList = new DictionaryXmlParse()
				.getDictionaries();
		// Replaces the request map with the stored field details, so the page shows saved values
		// rather than the submitted ones.
		paramMap = tableManager.getFieldInfo(paramMap, xmlname);
		ModelAndView result = new ModelAndView(tableManagerView(jumpurl));
		result.addObject("paramMap", paramMap);
		result.addObject("allWord", allWord);
		result.addObject("dicList", dicList);
		result.addObject("xmlname", xmlname);
		return result;
	}

	@RequestMapping("report/tableManager/saveBase")
	@ResponseBody
	public String saveBase(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");
		// The name returned by saveTablebase replaces the request value and is sent back so the
		// page can use it in later calls.
		xmlname = tableManager.saveTablebase(paramMap, xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		outJSONStr.put("xmlname", xmlname);
		return outJsonStr(outJSONStr);
	}

	@RequestMapping("report/tableManager/createXml")
	public ModelAndView createXml(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		List<String> dataSourceIdList = ReportDataSourceManager
				.getDataSourceInstance().getDataSourceIdList();
		String sortid = request.getParameter("sortid");
		String jumpurl = request.getParameter("jumpurl");
		List<ReportSort> sortList = tableManager.getSortTree();
		ModelAndView result = new ModelAndView(tableManagerView(jumpurl)
				+ "");
		result.addObject("dataSourceIdList", dataSourceIdList);
		result.addObject("sortList", sortList);
		result.addObject("sortid", sortid);
		return result;
	}

	@RequestMapping("report/tableManager/creatSort")
	@ResponseBody
	public String creatSort(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		// Sort handlers return TableManager's own reply map unchanged, so its keys and success
		// flag come from the service.
		Map<String, String> outJSONStr = tableManager.createSort(paramMap);
		return outJsonStr(outJSONStr);
	}

	@RequestMapping("report/tableManager/moveSort")
	@ResponseBody
	public String moveSort(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request,String xmlnames) throws Exception {
		// One comma-separated list, e.g. "a,b", gives one createSort call per name with xmlname
		// set to that name; the other parameters are shared by all calls.
		String[] arrXmlname=xmlnames.split(",");
		for(int i=0;i<arrXmlname.length;i++){
			paramMap.put("xmlname", arrXmlname[i]);
			// The map from each createSort call is ignored, so the reply reports success whatever
			// those calls return.
			tableManager.createSort(paramMap);
		}
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}
	@RequestMapping("report/tableManager/editSort")
	@ResponseBody
	public String editSort(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		Map<String, String> outJSONStr = tableManager.editSort(paramMap);
		return outJsonStr(outJSONStr);
	}

	@RequestMapping("report/tableManager/deleteSort")
	@ResponseBody
	public String deleteSort(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) throws Exception {
		Map<String, String> outJSONStr = tableManager.deleteSort(paramMap);
		return outJsonStr(outJSONStr);
	}

	@RequestMapping("report/tableManager/designer")
	public ModelAndView designer(HttpServletRequest request) throws Exception {
		ModelAndView result = new ModelAndView(
				"report/tablemanager/rpt_table_designer");
		return result;
	}

	@RequestMapping("report/tableManager/designerLeft")
	public ModelAndView designerLeft() throws Exception {
		// The left pane gets the sort tree to list categories.
		List<ReportSort> sortList = tableManager.getSortTree();
		ModelAndView result = new ModelAndView(
				"report/tablemanager/rpt_table_designer_left");
		result.addObject("sortList", sortList);
		return result;
	}

	@RequestMapping("report/tableManager/designerCenter")
	public ModelAndView designerCenter() throws Exception {
		ModelAndView result = new ModelAndView(
				"report/tablemanager/rpt_table_designer_center");
		return result;
	}

	@RequestMapping("report/tableManager/transTopic")
	@ResponseBody
	public String transTopic(@RequestParam String tables,@RequestParam String tablenames)
			throws Exception {
		// Tables and names are paired by position; e.g. tables "a,b" with names "A" give a→A and
		// b→b, since a missing name falls back to the code.
		String[] arrTable=tables.split(",");
		String[] arrTableNames=tablenames.split(",");
		for(int i=0;i<arrTable.length;i++){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("code",arrTable[i]);
			map.put("name",i<arrTableNames.length?arrTableNames[i]:arrTable[i]);
			map.put("state","1");
			map.put("sort","1");	//登记到主题目录树的根目录
			// only tables without an existing topic file get a new topic
			if(!new File(Path.REPORTTOPIC_PATH+File.separator+arrTable[i]+".xml").exists()){
			// The topic is created first and then the table is added to it, with the code used for
			// both arguments.
			topicManager.addNewTopic(map, "");
			topicManager.addTable(arrTable[i], arrTable[i]);
			}
		}
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}

}
