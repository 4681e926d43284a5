/*
 * Spring MVC controller for maintaining report dataset XML files. It covers rendering editor
 * pages, listing and saving columns, adding and deleting parameters, saving SQL and basic info,
 * renaming a dataset through its title, creating one from a template, and testing its SQL. Nearly
 * every handler reads "datasetname" from the request, hands the file and XML work to the injected
 * ReportDatasetManager, and then either fills a ModelAndView or returns a JSON object string. Most
 * JSON replies carry "message" and "operate" keys. Creating from a template redirects to jumppage
 * with jumpurl=rpt_dataset_designer, so the designer always opens through jumppage's XML loading.
 */
package ths.jdp.report.dataset.action;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.dataset.service.ReportDatasetManager;
import ths.jdp.report.datasource.dao.ReportDataSourceManager;
import ths.jdp.report.fixedreport.bean.ReportColumns;
import ths.jdp.report.fixedreport.bean.ReportDataSet;
import ths.jdp.report.fixedreport.bean.ReportXmlDataCol;
import ths.jdp.report.fixedreport.bean.ReportXmlParam;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

/**
 * 报表数据集的管理，包括报表元数据维护，报表字段设置，xml文件保存。
 */
@Controller
public class ReportDatasetManagerAction extends BaseController {
	/**
	 * Injected by Spring and shared by every handler; all reading, parsing and writing of dataset
	 * XML goes through it.
	 */
	@Autowired
	private ReportDatasetManager reportDatasetManager;
	
	/**
	 * Puts the request's datasetname into the caller's map, overwriting any value under that key,
	 * and serializes the map as one JSON object. For example, {message:"操作成功！", operate:"true"}
	 * with datasetname=ds1 gives an object with those two keys plus "datasetname":"ds1"; key order
	 * follows the HashMap.
	 */
	@RequestMapping("report/datasetmanager/outJsonStr")
	@ResponseBody
	protected String outJsonStr(Map map,
			HttpServletRequest request) {
		String datasetname = request.getParameter("datasetname");
		map.put("datasetname", datasetname);
		JSONObject jsonArray = JSONObject.fromObject(map);
		return jsonArray.toString();	
	}

	
	/**
	 * 跳转到jumpurl指定的页面
	 * @param curEditParam
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/datasetmanager/jumppage")
	public ModelAndView jumppage(
			ReportXmlParam curEditParam,
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) 
					throws Exception {
		
		// jumpurl is appended to "report/datasetmanager/" to form the view name, so any value
		// containing ".." is refused before it reaches the view resolver.
		String jumpurl = request.getParameter("jumpurl");
		if (jumpurl != null && jumpurl.contains("..")) {
			throw new IllegalArgumentException("jumpurl");
		}

		String datasetname = request.getParameter("datasetname");
		// Loads with the flag false, whereas showColumns, saveColumns and testSql pass true.
		ReportXmlParse xmlParse = reportDatasetManager.getXmlContent(request, datasetname, false);

		//取得参数
		if (curEditParam == null) {
			// Gives a non-null object so the getId() call below and the view's curEditParam
			// reference do not fail.
			curEditParam = new ReportXmlParam();
		}
		//从参数xml中取得所选列表和ID
		if (!(curEditParam.getId() == null)) {
			ArrayList<ReportXmlParam> paramList = xmlParse.getParamList();
			for (int i = 0; i < paramList.size(); i++) {
				if (curEditParam.getId().equalsIgnoreCase(paramList.get(i).getId())) {
					curEditParam = paramList.get(i);
				}
			}
		}
		//取得所有的数据源id
		List<String> dataSourceIdList = ReportDataSourceManager.getDataSourceInstance().getDataSourceIdList();
		
		//链接参数
		ModelAndView mv = new ModelAndView(
				"report/datasetmanager/"+jumpurl);
		mv.addObject("datasetname",datasetname);
		mv.addObject("curEditParam", curEditParam);
        mv.addObject("dataSourceIdList",dataSourceIdList);
        // The page gets the whole parsed XML, so it can list every parameter alongside the one
        // being edited.
        mv.addObject("xmlParse", xmlParse);
        
		return mv;
	}	
	
	/**
	 * 保存sql语句
	 * @param paramMap
	 * @return
	 */
	@RequestMapping("report/datasetmanager/saveColSql")
    @ResponseBody
	public String saveColSql(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request)
		    throws Exception {
			String datasetname = request.getParameter("datasetname");
			// Any exception from the service propagates out of the handler, so the success reply
			// below is only built when the save completes.
			reportDatasetManager.saveColSql(request, paramMap, datasetname);
			
	        Map outJSONStr = new HashMap();
	        outJSONStr.put("datasetname", datasetname);
	        outJSONStr.put("message", "操作成功！");
	        outJSONStr.put("operate", "true");
	        // Sends the reply through outJsonStr, which sets datasetname again from the same
	        // request parameter.
	        return outJsonStr(outJSONStr, request);  
	}
	/**
	 * 删除数据集
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/datasetmanager/deleteDataset")
    @ResponseBody
	public String deleteDataset(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request)
		    throws Exception {
			String datasetname = request.getParameter("datasetname");
			// The dataset name goes straight to the service together with the string flag "true";
			// the reply carries no result from the delete itself.
			reportDatasetManager.fileDelete(datasetname, "true");
			
	        Map outJSONStr = new HashMap();
	        outJSONStr.put("datasetname", datasetname);
	        outJSONStr.put("message", "操作成功！");
	        outJSONStr.put("operate", "true");
	        return outJsonStr(outJSONStr, request);  
	}
	
	
	@RequestMapping("report/datasetmanager/showColumns")
    public ModelAndView showColumns(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) 
					throws Exception {
			String datasetname = request.getParameter("datasetname");
			String jumpurl = request.getParameter("jumpurl");
			// Same ".." guard as in jumppage, since this view name is also built from jumpurl.
			if (jumpurl != null && jumpurl.contains("..")) {
				throw new IllegalArgumentException("jumpurl");
			}
		
			ReportXmlParse xmlParse = reportDatasetManager.getXmlContent(request, datasetname, true);
			
			// Copies the stored data type, data source and data text (under the key "cdata") into
			// paramMap, overriding request values with the same keys. showColumns below then works
			// from the saved definition.
			paramMap.put("datatype", xmlParse.getXmldata().getDatatype());
			paramMap.put("datasource", xmlParse.getXmldata().getDatasource());
			paramMap.put("cdata", xmlParse.getXmldata().getDatatext());
			
			// The column list returned by the service is what the chosen page renders.
			ArrayList<ReportXmlDataCol> columns = reportDatasetManager.showColumns(paramMap, datasetname, xmlParse);
			ModelAndView mv = new ModelAndView("report/datasetmanager/"+jumpurl);
			mv.addObject("datasetname",datasetname);
			mv.addObject("paramMap", paramMap);
			mv.addObject("columns", columns);
			return mv;
	}
	
	
	/**
	 * 保存字段列表
	 * @param columns
	 * @param paramMap
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/datasetmanager/saveColumns")
    @ResponseBody
	public String saveColumns(
			ReportColumns columns,
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request)
		    throws Exception {
			String datasetname = request.getParameter("datasetname");
			ReportXmlParse xmlParse = reportDatasetManager.getXmlContent(request, datasetname, true);
			// Fills paramMap from the stored XML the same way showColumns does.
			paramMap.put("datatype", xmlParse.getXmldata().getDatatype());
			paramMap.put("datasource", xmlParse.getXmldata().getDatasource());
			paramMap.put("cdata", xmlParse.getXmldata().getDatatext());
			
			// The whole JSON reply, including message and status, comes from the service map
			// rather than being built here.
			Map outJSONStr = reportDatasetManager.saveColumnBeans(columns, datasetname, xmlParse);
			JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
			return jsonArray.toString();
	}
	
	
	/**
	 * 维护参数
	 * @param curEditParam
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/datasetmanager/managerParam")
    @ResponseBody
	public String managerParam(
			ReportXmlParam curEditParam,
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) 
					throws Exception {
		
			String datasetname = request.getParameter("datasetname");

			//取得参数
			if (curEditParam == null) {
				curEditParam = new ReportXmlParam();
			}
			// The service decides between adding and updating the parameter and returns the reply
			// map unchanged by this handler.
			Map outJSONStr = reportDatasetManager.managerParam(curEditParam, datasetname);
			JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		 	return jsonArray.toString();
	}
	
	/**
	 * 删除参数
	 * @param curEditParam
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/datasetmanager/deleteParam")
    @ResponseBody
	public String deleteParam(
			ReportXmlParam curEditParam,
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) 
					throws Exception {
		
			String datasetname = request.getParameter("datasetname");

			//取得参数
			if (curEditParam == null) {
				curEditParam = new ReportXmlParam();
			}
			// As with managerParam, the reply map is built by the service.
			Map outJSONStr = reportDatasetManager.deleteParam(curEditParam, datasetname);
			JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
		 	return jsonArray.toString();
	}
	

	
	/**
	 * 保存基本信息和sql语句
	 * @param paramMap
	 * @return
	 */
	@RequestMapping("report/datasetmanager/saveData")
    @ResponseBody
	public String saveData(
			ReportXmlParam curEditParam,
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request)
		    throws Exception {
			String datasetname = request.getParameter("datasetname");
			// Saves the basic info and SQL from paramMap. The success message is returned only if
			// this call does not throw.
			reportDatasetManager.saveData(request, paramMap, datasetname);
			
	        Map outJSONStr = new HashMap();
	        outJSONStr.put("datasetname", datasetname);
	        outJSONStr.put("message", "操作成功！");
	        outJSONStr.put("operate", "true");
	        return outJsonStr(outJSONStr, request);  
	}
	
	
	/**
	 * 保存标题
	 * @param paramMap
	 * @return
	 */
	@RequestMapping("report/datasetmanager/setTitle")
    @ResponseBody
	public String setTitle(
			ReportXmlParam curEditParam,
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request)
		    throws Exception {
		String datasetname = request.getParameter("datasetname");
		Map outJSONStr = new HashMap();
		
		// String.valueOf turns a missing "datasetname_new" into the text "null", so the candidate
		// file would be REPORTDATASET_PATH + "null.xml".
		String newxmlname = String.valueOf(paramMap.get("datasetname_new"));
		String xmlfullpath = Path.REPORTDATASET_PATH + newxmlname + ".xml";
		File newFile = new File(xmlfullpath);
		//判断重命名文件是否存在，是否与普通保存的名字重复
		if (!isInsideFolder(new File(Path.REPORTDATASET_PATH), newFile)) {
			outJSONStr.put("message", "["+newxmlname+"]标示无效！");
			outJSONStr.put("operate", "false");
		}
		else if (newFile.exists() && !newxmlname.equalsIgnoreCase(datasetname)){
			outJSONStr.put("message", "["+newxmlname+"]标示已经存在！");
			outJSONStr.put("operate", "false");
		}
		else{
			if (!newxmlname.equalsIgnoreCase(datasetname)) {
				// Renames first; the returned name is the one the title is written to and the one
				// reported back.
				datasetname = reportDatasetManager.fileSave(datasetname, newxmlname, "true");
			}
			reportDatasetManager.setTitle(paramMap, datasetname);
			outJSONStr.put("datasetname", datasetname);
			outJSONStr.put("message", "操作成功！");
			outJSONStr.put("operate", "true");
		}
		
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
	 	return jsonArray.toString();

	}	
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. Base /data/ds with file
	 * /data/ds/../other/a.xml resolves to /data/other/a.xml, so the result is false. The separator
	 * appended to the base keeps /data/ds2/a.xml from matching base /data/ds.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	

	/**
	 * 复制新建的报表数据集xml，并打开设计器
	 * @param reportdataset
	 * @param paramMap
	 * @throws Exception
	 */
	@RequestMapping("report/datasetmanager/createXmlAndOpenDatasetDesigner")
	public void createXmlAndOpenDatasetDesigner(
			ReportDataSet reportdataset,
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request,
			HttpServletResponse response
			) 
					throws Exception {
			
		String template = request.getParameter("template");
		// copyTemplate returns the name of the new dataset. That name is placed unencoded in the
		// redirect URL, which opens the designer through jumppage.
		String datasetname = reportDatasetManager.copyTemplate(template, reportdataset);

		//链接参数
		response.sendRedirect(
				request.getContextPath() + 
				"/report/datasetmanager/jumppage.vm?jumpurl=rpt_dataset_designer&datasetname="+datasetname);
	}
	

	/**
	 * 进入数据集设计器
	 * @param paramMap
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/datasetmanager/designer")
	public ModelAndView designer(
			@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request) 
					throws Exception {
			String datasetname = request.getParameter("datasetname");
			// Fixed designer view; unlike jumppage, this handler loads no XML and passes only the
			// raw request parameters.
			ModelAndView mv = new ModelAndView("report/datasetmanager/rpt_dataset_designer");
			mv.addObject("paramMap", paramMap);
			mv.addObject("datasetname", datasetname);
			return mv;
	}
	
	
	/**
	 * 测试sql语句
	 * @param paramMap
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("report/datasetmanager/testSql")
    @ResponseBody
	public String testSql(@RequestParam HashMap<String, String> paramMap,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		System.out.println(paramMap.get("datasource"));
		System.out.println(paramMap.get("cdata"));
		String datasetname = request.getParameter("datasetname");
		// The stored XML is loaded and passed to the service along with the request's datasource
		// and cdata values.
		ReportXmlParse xmlParse = reportDatasetManager.getXmlContent(request, datasetname, true);
		paramMap = reportDatasetManager.testSql(paramMap, datasetname, xmlParse);
		
		Map outJSONStr = new HashMap();
		// Only the service's "message" entry is returned; the other entries in the returned map
		// are dropped.
		outJSONStr.put("message", paramMap.get("message"));
		JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
	 	return jsonArray.toString();
		
	}
	      
}
