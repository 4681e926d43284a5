/*
 * Spring MVC controller behind the topic designer. Each handler reads request parameters and
 * delegates to the injected TopicManager. It then either renders a view under report/topicmanager/
 * or returns a JSON string with message and operate fields, built by outJsonStr or inline. The
 * field, table, relation, dimension, condition and base-property pages all reload the topic
 * through toEditTopic(xmlname), so the xmlname parameter links the calls of one designer session.
 * The controller keeps no state between requests beyond the injected service, and fileSave checks
 * the target name with isInReportFolder before calling the service.
 */
package ths.jdp.report.topic.action;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.web.BaseController;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.fixedreport.bean.ReportSort;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.topic.bean.ReportTopic;
import ths.jdp.report.topic.service.TopicManager;

@Controller
public class TopicManagerAction extends BaseController{

	private static final long serialVersionUID = 130653671L;

	/**
	 * The only collaborator: every handler that reads or changes topics, sorts or tables goes
	 * through it, and no handler stores anything on the controller itself.
	 */
	@Autowired
	private TopicManager topicManager;
	
	/**
	 * 输出到页面的json字符串
	 * @param map
	 * @return
	 */
	@ResponseBody
	protected String outJsonStr(Map map) {
		// json-lib turns each map entry into a JSON field, so a map holding message and operate
		// becomes {"message":...,"operate":...}, and an empty map becomes {}.
		JSONObject jsonArray = JSONObject.fromObject(map);
		return jsonArray.toString();
	}
	
	/**
	 * 添加和修改专题前对中文进行转码处理
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/jumppage" )
	public ModelAndView jumppage(@RequestParam HashMap<String, String> paramMap,HttpServletRequest request)
			throws Exception {
		// These four values are read straight from the request, so unlike the paramMap copies they
		// are not re-decoded below and reach the view and the service as the container decoded
		// them.
		String jumpurl = request.getParameter("jumpurl");//携带跳转后页面的文件名称
		String xmlname = request.getParameter("xmlname");//提交专题XML的文件名称
		String xmlnames = request.getParameter("xmlnames");//需要进行移动专题xml名称，以“，”隔开
		String sortid = request.getParameter("sortid");//提交的专题的目录ID
		ReportTopic reportTopic = null; //专题对象，用于页面转发
		//对带入的中文进行转码
		if(paramMap != null){
			// The container decoded parameters as ISO-8859-1; taking those bytes back and reading
			// them as UTF-8 restores Chinese text. Replacing the value of an existing key is not a
			// structural change, so calling put while iterating keySet does not throw
			// ConcurrentModificationException.
			for (String key : paramMap.keySet()) {
				paramMap.put(key, new String(
						paramMap.get(key).getBytes("iso-8859-1"), "utf-8"));
			}
		}
		// Only edit=1 loads the topic; in any other case reportTopic stays null and the page
		// receives no topic object and no tablenames entry.
		if(paramMap != null && paramMap.get("edit") != null && paramMap.get("edit").equals("1")){
			reportTopic = topicManager.toEditTopic(xmlname);
			List<MetadataTable> list = reportTopic.getListMetadataTable();
			
			// Joins the topic's table XML names with commas: tables A and B give "A,B," and the
			// last character is cut to leave "A,B". With no tables the string stays empty and the
			// cut is skipped, since substring(0, -1) would throw.
			String tablenames = "";
			for(MetadataTable mt : list){
				tablenames += mt.getTableXmlName() + ",";
			}
			if(list.size() > 0){
				tablenames = tablenames.substring(0, tablenames.length()-1);
			}
			paramMap.put("tablenames", tablenames);
		}
		List<ReportSort> sortList = topicManager.getSortTree();
		// The view name is built from jumpurl, so any value containing ".." is refused with an
		// exception before the ModelAndView is created, and the name cannot climb out of
		// report/topicmanager/ by that route.
		if(jumpurl != null && jumpurl.contains("..")){
			throw new IllegalArgumentException("jumpurl");
		}
		ModelAndView result = new ModelAndView("report/topicmanager/"+jumpurl);//跳转过去的地址
		result.addObject("reportTopic", reportTopic);//返回专题对象
		result.addObject("sortList", sortList);//返回目录对象
		result.addObject("sortid", sortid);//返回专题的目录ID
		result.addObject("xmlname", xmlname);
		result.addObject("xmlnames", xmlnames);
		result.addObject("paramMap", paramMap);
		return result;
	}
	
	/**
	 * 新建一个空的专题，并跳转到专题设计界面
	 * @param paramMap
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/createXmlAndOpenDesigner" )
	public void createXmlAndOpenDesigner(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest  request,HttpServletResponse response) throws Exception {
		// copyTemplate returns the new file's name, and the browser is redirected to the designer
		// page with that name. The name is appended to the query string as returned, without URL
		// encoding.
		String xmlname = topicManager.copyTemplate(paramMap); //新建图表
		response.sendRedirect(request.getContextPath()+"/report/reportmanager/designer.vm?xmlname="+xmlname);
	}
	
	/**
	 * 新建目录
	 * @param paramMap
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/creatSort" )
	@ResponseBody
	public String creatSort(@RequestParam HashMap<String, String> paramMap,HttpServletRequest request,HttpServletResponse response)
			throws Exception {
		// createSort signals a refusal, such as a duplicate name, by returning a non-empty map,
		// which is sent back unchanged. An empty map means success and is reused to carry the
		// success fields.
		Map<String, String> outJSONStr = topicManager.createSort(paramMap);
		if(!outJSONStr.isEmpty()){	//名称重复时返回服务的提示
			return outJsonStr(outJSONStr);
		}
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}
	/**
	 * 移动专题
	 */
	@RequestMapping("report/topicManager/moveSort" )
	@ResponseBody
	public String moveSort(@RequestParam HashMap<String, String> paramMap,String xmlnames)
			throws Exception {
		// xmlnames is required, because split on a missing value throws. Each name goes through
		// createSort with the same paramMap, overwriting its xmlname entry each time. For "a,b"
		// two calls are made; if "b" is refused the loop returns its refusal at once, but the move
		// already done for "a" stays done.
		String[] arrXmlname = xmlnames.split(",");
		for(int i=0;i<arrXmlname.length;i++){
			paramMap.put("xmlname", arrXmlname[i]);
			Map<String, String> refusal = topicManager.createSort(paramMap);
			if(!refusal.isEmpty()){
				return outJsonStr(refusal);
			}
		}
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 修改指定表格指定字段的状态
	 * @param paramMap
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/changeTableColumnState" )
	@ResponseBody
	public String changeTableColumnState(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request,HttpServletResponse response) throws Exception {
		// paramMap holds xmlname as well; reading it from the request gives the same undecoded
		// value.
		String xmlname = request.getParameter("xmlname");
		topicManager.changeTableColumnState(paramMap,xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 检验专题下的表是否存在
	 * @param paramMap
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/checkTable" )
	@ResponseBody
	public String checkTable(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request,HttpServletResponse response) throws Exception {
		String xmlname = request.getParameter("xmlname");
		// operate carries whatever string checkTable returns, so the caller reads the check's
		// outcome there, while message always reports success.
		String operate = topicManager.checkTable(paramMap.get("tablename"),xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", operate);
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 校验目录名称是否已经存在
	 * @param paramMap
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/validataSortName" )
	@ResponseBody
	public String validataSortName(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Same pattern as checkTable: the name lookup's answer travels in operate, not in message.
		String operate = topicManager.validataSortName(paramMap.get("name"));
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", operate);
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 字段设置
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/editField" )
	public ModelAndView editField(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");
		// editField works from the request map and yields the data-table list for the field page.
		// toEditTopic then reloads the topic from its XML, so the page shows the topic's current
		// state.
		List<MetadataTable> metadataTableList = topicManager.editField(paramMap);
		ReportTopic reportTopic = topicManager.toEditTopic(xmlname);
		ModelAndView result = new ModelAndView("report/topicmanager/rpt_topicmanager_designer_field");
		result.addObject("reportTopic", reportTopic);//返回专题对象
		result.addObject("metadataTableList", metadataTableList);//返回所有数据表对象
		result.addObject("xmlname", xmlname);
		result.addObject("paramMap", paramMap);
		return result;
	}
	
	/**
	 * 添加数据表
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/addTableToTopic" )
	public ModelAndView addTableToTopic(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");
		// The topic is read before addTableToTopic is called, and the sort list the page shows is
		// the value that call returns.
		ReportTopic reportTopic = topicManager.toEditTopic(xmlname);
		List<ReportSort> sortList = topicManager.addTableToTopic(paramMap,xmlname);
		ModelAndView result = new ModelAndView("report/topicmanager/rpt_topicmanager_designer_datatable");
		result.addObject("reportTopic", reportTopic);//返回专题对象
		result.addObject("sortList", sortList);//返回目录对象
		result.addObject("xmlname", xmlname);
		result.addObject("paramMap", paramMap);
		return result;
	}
	/**
	 * 打开专题编辑页面
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/toEditTopic" )
	public ModelAndView toEditTopic(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");
		// Plain edit page: only the topic, its name and the request map go to the view.
		ReportTopic reportTopic = topicManager.toEditTopic(xmlname);
		ModelAndView result = new ModelAndView("report/topicmanager/rpt_topic_edit");
		result.addObject("reportTopic", reportTopic);
		result.addObject("xmlname", xmlname);
		result.addObject("paramMap", paramMap);
		return result;
	}
	
	/**
	 * 建立关联
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/toBuildRelation" )
	public ModelAndView toBuildRelation(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");
		// The relation page needs both the topic and the table list from editField; unlike the
		// neighbouring pages it does not pass paramMap to the view.
		ReportTopic reportTopic = topicManager.toEditTopic(xmlname);
		List<MetadataTable> metadataTableList = topicManager.editField(paramMap);
		ModelAndView result = new ModelAndView("report/topicmanager/rpt_topicmanager_designer_relevance");
		result.addObject("reportTopic", reportTopic);
		result.addObject("xmlname", xmlname);
		result.addObject("metadataTableList", metadataTableList);
		return result;
	}
	
	/**
	 * 构建维度
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/toBuildDimension" )
	public ModelAndView toBuildDimension(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");
		// The dimension page receives only the reloaded topic, its name and the request map;
		// saving goes through saveDimension below.
		ReportTopic reportTopic = topicManager.toEditTopic(xmlname);
		ModelAndView result = new ModelAndView("report/topicmanager/rpt_topicmanager_designer_dimension");
		result.addObject("reportTopic", reportTopic);
		result.addObject("xmlname", xmlname);
		result.addObject("paramMap", paramMap);
		return result;
	}
	
	/**
	 * 保存维度表格sql
	 * @param paramMap
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/saveDimension" )
	@ResponseBody
	public String saveDimension(@RequestParam HashMap<String, String> paramMap) throws Exception {
		// Any exception from the service propagates instead of producing operate=false; the JSON
		// reply is built only after saveDimension returns.
		topicManager.saveDimension(paramMap);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}
	
	
	/**
	 * 打开基本属性页面
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/toBasePage" )
	public ModelAndView toBasePage(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");
		String sortid = request.getParameter("sortid");
		// Only these two parameters are re-decoded from ISO-8859-1 to UTF-8. This has to happen
		// before getParentSort so the service sees readable names; an absent parameter is skipped
		// rather than added.
		if(paramMap != null && paramMap.get("parentsortname") != null){
			paramMap.put("parentsortname", new String(
					paramMap.get("parentsortname").getBytes("iso-8859-1"), "utf-8"));
		}
		if(paramMap != null && paramMap.get("parentsortid") != null){
			paramMap.put("parentsortid", new String(
					paramMap.get("parentsortid").getBytes("iso-8859-1"), "utf-8"));
		}
		// The service returns the map the page will use, which need not be the same object that
		// was passed in, so the reassignment matters.
		paramMap = topicManager.getParentSort(xmlname,paramMap,sortid);
		
		// All topic sorts are sent to the page beside the reloaded topic and the parent-sort
		// entries set above.
		List<ReportSort> sortList = topicManager.getAllTopicSort();//获取所有主题分类
		ReportTopic reportTopic = topicManager.toEditTopic(xmlname);            
		ModelAndView result = new ModelAndView("report/topicmanager/rpt_topicmanager_designer_basepropty");
		result.addObject("reportTopic", reportTopic);//返回专题对象
		result.addObject("sortList", sortList);//返回目录对象
		result.addObject("paramMap", paramMap);
		result.addObject("xmlname", xmlname);
		return result;
	}
	
	/**
	 * 打开条件设置页面
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/addCondition" )
	public ModelAndView addCondition(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");	
		// The condition page gets the system dictionary, the topic and the table list; paramMap
		// itself is not passed to this view.
		List<Map<String, String>> systemDic = topicManager.loadSystemDictionary();
		ReportTopic reportTopic = topicManager.toEditTopic(xmlname);
		List<MetadataTable> metadataTableList = topicManager.editField(paramMap);;
		ModelAndView result = new ModelAndView("report/topicmanager/rpt_topicmanager_designer_condition");
		result.addObject("systemDic", systemDic);
		result.addObject("reportTopic", reportTopic);
		result.addObject("metadataTableList", metadataTableList);
		result.addObject("xmlname", xmlname);
		return result;
	}
	
	/**
	 * 验证编码是否已经存在
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/toValidataCode" )
	@ResponseBody
	public String toValidataCode(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");	
		// The code is checked against the topic named by xmlname, and the service's answer is
		// returned in operate.
		String operate = topicManager.toValidataCode(paramMap.get("code"),xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", operate);
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 通过表格名称删除表格之间的连接
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/deleteRelationByTablenames" )
	@ResponseBody
	public String deleteRelationByTablenames(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");	
		// tablenames is passed on as a single string; splitting it into names is left to the
		// service.
		String operate = topicManager.deleteRelationByTablenames(paramMap.get("tablenames"),xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", operate);
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 添加表格表
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/addTable" )
	@ResponseBody
	public String addTable(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");	
		// addTable returns nothing, so operate is fixed at "true" once it completes; only an
		// exception stops the success reply.
		topicManager.addTable(paramMap.get("tablename"),xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 删除专题下的表
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/delTable" )
	@ResponseBody
	public String delTable(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");	
		// Unlike addTable, delTable returns a result string, and that string is what the client
		// gets in operate.
		String operate = topicManager.delTable(paramMap.get("tablename"),xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", operate);
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 添加条件
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/newCondition" )
	@ResponseBody
	public String newCondition(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");	
		// newCondition, delCondition, newRelation, delRelation and hideTableColumn below share
		// this shape: the whole request map and xmlname go to the service, and a fixed success
		// reply follows if no exception is thrown.
		topicManager.newCondition(paramMap,xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 删除条件
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/delCondition" )
	@ResponseBody
	public String delCondition(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");	
		// The request map tells the service which condition to remove from the topic named by
		// xmlname.
		topicManager.delCondition(paramMap,xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 添加关联
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/newRelation" )
	@ResponseBody
	public String newRelation(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");	
		// The relation's details travel in the request map; xmlname picks the topic file to
		// change.
		topicManager.newRelation(paramMap,xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 删除关联
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/delRelation" )
	@ResponseBody
	public String delRelation(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");	
		topicManager.delRelation(paramMap,xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 在相关列表中隐藏字段
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/hideTableColumn" )
	@ResponseBody
	public String hideTableColumn(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");	
		topicManager.hideTableColumn(paramMap,xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 添加数据源
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/addTableDataToTopic" )
	@ResponseBody
	public String addTableDataToTopic(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");	
		// Only the exact strings "true" and "false" fill the reply; any other flag leaves the map
		// empty and the client gets {}. The "false" case is reported as the chosen tables having
		// different schemas.
		String flag = topicManager.addTableDataToTopic(paramMap,xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		if(flag.equals("true")){
			outJSONStr.put("message", "操作成功！");
			outJSONStr.put("operate", "true");
		}else if(flag.equals("false")){
			outJSONStr.put("message", "所选表Schema必须相同！");
			outJSONStr.put("operate", "false");
		}
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 保存前对新专题进行保存
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/addNewTopic" )
	@ResponseBody
	public String addNewTopic(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		String xmlname = request.getParameter("xmlname");
		// The service may return a name other than the one sent, and the reply hands it back in
		// xmlname so later calls use the saved file's name.
		String xname = topicManager.addNewTopic(paramMap,xmlname);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		outJSONStr.put("xmlname", xname);
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 修改已经存在的XML文件
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/modifyTopic" )
	@ResponseBody
	public String modifyTopic(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		// modifyTopic and editSort below take the whole request map; no xmlname is read from the
		// request here.
		topicManager.modifyTopic(paramMap);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}
	
	/**
	 * 修改目录名称
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/editSort" )
	@ResponseBody
	public String editSort(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		topicManager.editSort(paramMap);
		Map<String, String> outJSONStr = new HashMap<String, String>();
		outJSONStr.put("message", "操作成功！");
		outJSONStr.put("operate", "true");
		return outJsonStr(outJSONStr);
	}

	/**
	 * 删除目录与目录下所有表，以及表下边的专题
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/deleteSort" )
	@ResponseBody
	public String deleteSort(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		// The reply map comes wholly from the service, so message and operate are whatever
		// deleteSort put into it.
		Map<String, String> outJSONStr = topicManager.deleteSort(paramMap);
		return outJsonStr(outJSONStr);
	}

	/**
	 * 打开专题设计中心
	 * @param paramMap
	 * <ul>
	 * 		<li>xmlname：文件的名称</li>
	 * </ul>
	 * @param request
	 * @return 
	 * 返回专题设计视图
	 * <ul>
	 * 		<li> paramMap：请求参数 </li>
	 * </ul>
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/designer" )
	public ModelAndView designer(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		
		// Only the request parameters reach this view; no service call is made.
		ModelAndView result = new ModelAndView("report/topicmanager/rpt_topic_designer");
		result.addObject("paramMap", paramMap);
		return result;
	}
	
	/**
	 * 打开专题设计左侧目录树
	 * @param paramMap
	 * <ul>
	 * 		<li>xmlname：文件的名称</li>
	 * </ul>
	 * @param request
	 * @return 
	 * 返回左侧目录树视图
	 * <ul>
	 * 		<li> paramMap：请求参数 </li>
	 * 		<li> sortList：目录树 </li>
	 * </ul>
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/designerLeft"  )
	public ModelAndView designerLeft(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		// The same sort tree that jumppage loads, passed with the request map to the left-hand
		// tree view.
		List<ReportSort> sortList = topicManager.getSortTree();
		ModelAndView result = new ModelAndView("report/topicmanager/rpt_topic_designer_left");
		result.addObject("paramMap", paramMap);
		result.addObject("sortList", sortList);
		return result;
	}
	

	/**
	 * 打开专题设计中间功能栏
	 * @return 
	 * 返回中间功能栏视图
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/designerCenter")
	public ModelAndView designerCenter() throws Exception {
		// Static page: no parameters are read and no model data is added.
		ModelAndView result = new ModelAndView("report/topicmanager/rpt_topic_designer_center");
		return result;
	}
	
	/**
	 * 专题保存
	 * @param paramMap
	 * <ul>
	 * 		<li>xmlname：文件的名称</li>
	 *      <li>newxmlname：另存的名称</li>
	 *      <li>cover：是否覆盖</li>
	 * </ul>
	 * @param request
	 * @return 
	 * 返回json字符串
	 * <ul>
	 * 		<li>message：提示信息</li>
	 * 		<li>operate：是否成功</li>
	 * 		<li>xmlname：文件的名称</li>
	 * </ul>
	 * @throws Exception
	 */
	@RequestMapping("report/topicManager/fileSave" )
	@ResponseBody
	public String fileSave(@RequestParam HashMap<String, String> paramMap
			,HttpServletRequest request) throws Exception {
		// Built and serialized inline rather than through outJsonStr, using the same json-lib
		// conversion.
		Map outJSONStr = new HashMap();
		// String.valueOf turns a missing parameter into the text "null", so an absent newxmlname
		// is checked as a file named null.xml.
		String xmlname = String.valueOf(paramMap.get("xmlname"));
		String newxmlname = String.valueOf(paramMap.get("newxmlname"));
		// cover defaults to "false" and is replaced only when Tool.isNull does not flag the
		// supplied value.
		String cover = "false";
		if(!Tool.isNull(paramMap.get("cover"))){
			cover = String.valueOf(paramMap.get("cover"));
		}
		// The name is appended directly to REPORT_PATH, so the file lands inside the folder, and
		// passes the check below, only when that path ends with a separator.
		String xmlfullpath = Path.REPORT_PATH+newxmlname+".xml";
		File newFile = new File(xmlfullpath);
		// Checks run in order: a name resolving outside the report folder is refused first, then a
		// name whose file already exists; only a new name inside the folder reaches the service.
		if(!isInReportFolder(newFile)){
			outJSONStr.put("message", "["+newxmlname+"]文件名称不合法！");
			outJSONStr.put("operate", "false");
		}else if(newFile.exists()){
			outJSONStr.put("message", "["+newxmlname+"]文件名称已经存在！");
			outJSONStr.put("operate", "false");
		}else{
			// On success xmlname becomes the name the service returns; on either refusal the reply
			// echoes the original xmlname.
			xmlname = topicManager.fileSave(xmlname,newxmlname,cover);
			outJSONStr.put("message", "操作成功！");
			outJSONStr.put("operate", "true");
		}
		outJSONStr.put("xmlname", xmlname);
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		return jsonArray.toString();
	}

	/**
	 * Canonical paths resolve "." and ".." and symbolic links, so a name like "../x" under a base
	 * of /a/rpt becomes /a/x.xml and fails the prefix test. An IOException from resolving either
	 * path propagates to the caller.
	 */
	private static boolean isInReportFolder(File file) throws IOException {
		String base = new File(Path.REPORT_PATH).getCanonicalPath();
		// Without the trailing separator, /a/rpt2/x.xml would start with /a/rpt and count as
		// inside the folder.
		if(!base.endsWith(File.separator)){
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
