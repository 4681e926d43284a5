/*
 * Spring MVC controller for the report category manager: it renders views under
 * report/sortreportmanager, redirects into the report designer, and answers JSON for saving report
 * XML and for creating, editing and deleting categories. Persistent work goes to the injected
 * ReportSortmanager, and each handler turns request parameters into a call on it and wraps the
 * result. Two guards keep user-supplied names inside fixed locations: isViewInside for the view
 * name in jumppage and isFileInside for the target file in fileSave. Each throws
 * IllegalArgumentException for a bad name before any other work.
 */
package ths.jdp.report.reportcategory.action;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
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
import ths.jdp.report.reportcategory.service.ReportSortmanager;

@Controller
public class ReportSortmanagerAction extends BaseController {
    /**
     * Service for the category tree and report XML files, used by every handler except designer,
     * designerformeta and designerCenter.
     */
    @Autowired
    private ReportSortmanager sortmanager;

    /**
     * Serialises the map with json-lib, so each key becomes a member of one JSON object.
     */
    protected String outJsonStr(Map map) {
        JSONObject json_array = JSONObject.fromObject(map);
        String json = json_array.toString();
        return json;
    }

    /**
     * 跳转到指定页面
     * 
     * @return
     * @throws Exception
     */
    @RequestMapping("/report/reportsortmanager/jumppage")
    public ModelAndView jumppage(String jumpurl, @RequestParam HashMap<String, String> paramMap) throws Exception {
        // A null jumpurl skips the check. Otherwise the name is normalised under
        // report/sortreportmanager, so rpt_list passes, while ../admin/x resolves to
        // report/admin/x and is rejected.
        if (jumpurl != null && !isViewInside("report/sortreportmanager", jumpurl)) {
            throw new IllegalArgumentException("Invalid jumpurl: " + jumpurl);
        }
        ModelAndView result = new ModelAndView("report/sortreportmanager/" + jumpurl);
        result.addObject("id", paramMap.get("id"));
        result.addObject("fileid", paramMap.get("fileid"));
        result.addObject("sortid", paramMap.get("sortid"));
        result.addObject("createType", paramMap.get("createType"));
        result.addObject("xmlname", paramMap.get("xmlname"));
        if (null != paramMap.get("sortname")) {
            // Assumes UTF-8 bytes were decoded as ISO-8859-1: taking those bytes back and decoding
            // them as UTF-8 restores non-Latin category names.
            result.addObject("sortname", new String(paramMap.get("sortname").getBytes("iso-8859-1"), "utf-8"));
        }
        if (null != paramMap.get("filepalce")) {
            // Filepalce gets the same re-decoding as sortname.
            result.addObject("filepalce", new String(paramMap.get("filepalce").getBytes("iso-8859-1"), "utf-8"));
        }
        // 获取树形分类目录
        List<ReportSort> sortList = sortmanager.getSortTree();
        // The category tree is attached to every page reached this way.
        result.addObject("sortList", sortList);

        return result;
    }

    /**
     * 根据模板生成XML并打开设计器
     * 
     * @return
     * @throws Exception
     */
    @RequestMapping("/report/reportsortmanager/createXmlAndOpenDesigner")
    public String createXmlAndOpenDesigner(@RequestParam HashMap<String, String> paramMap, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // CopyTemplate receives all request parameters and returns the generated XML name, which
        // the redirect passes to the designer along with the template parameter.
        String xmlname = sortmanager.copyTemplate(paramMap);
        String template = request.getParameter("template");
        return "redirect:/report/reportmanager/designer.vm?xmlname=" + xmlname + "&template=" + template;
    }

    /**
     * 保存xml
     * 
     * @param paramMap
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/report/reportsortmanager/fileSave")
    public String fileSave(@RequestParam HashMap<String, String> paramMap) throws Exception {
        Map outJSONStr = new HashMap();
        // String.valueOf turns a missing parameter into the text null rather than failing.
        String newxmlname = String.valueOf(paramMap.get("newxmlname"));
        String xmlname = String.valueOf(paramMap.get("xmlname"));
        // Cover defaults to false and is passed to the service unchanged.
        String cover = "false";
        if (!Tool.isNull(paramMap.get("cover"))) {
            cover = String.valueOf(paramMap.get("cover"));
        }
        // No separator is inserted, so the name is appended directly to REPORT_PATH.
        String xmlfullpath = Path.REPORT_PATH + newxmlname + ".xml";
        File newFile = new File(xmlfullpath);
        // The name is checked before any existence test, so a value like ../x ends in an exception
        // instead of a JSON reply.
        if (!isFileInside(new File(Path.REPORT_PATH), newFile)) {
            throw new IllegalArgumentException("Invalid file name: " + newxmlname);
        }
        // 如果存在对应的文件
        if (newFile.exists()) {
            outJSONStr.put("message", "[" + newxmlname + "]文件名称已经存在！");
            outJSONStr.put("operate", "false");
        }
        // 当不存在同名文件时候
        else {
            // On success, xmlname is replaced by the name the service returns, and that is what
            // the client receives.
            xmlname = sortmanager.fileSave(xmlname, newxmlname, cover);
            outJSONStr.put("message", "操作成功！");
            outJSONStr.put("operate", "true");
        }
        outJSONStr.put("xmlname", xmlname);

        JSONObject json_array = JSONObject.fromObject(outJSONStr);
        String json = json_array.toString();
        return json;
    }

    /**
     * 创建分类
     * 
     * @param paramMap
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/report/reportsortmanager/creatSort")
    public String creatSort(@RequestParam HashMap<String, String> paramMap) throws Exception {
        // A failure in the service propagates as an exception; the success reply is built only
        // after createSort returns.
        sortmanager.createSort(paramMap);
        Map<String, String> outJSONStr = new HashMap<String, String>();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        return outJsonStr(outJSONStr);
    }

    /**
     * 修改分类
     * 
     * @param paramMap
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/report/reportsortmanager/editSort")
    public String editSort(@RequestParam HashMap<String, String> paramMap) throws Exception {
        // Gives the same success reply as creatSort.
        sortmanager.editSort(paramMap);
        Map<String, String> outJSONStr = new HashMap<String, String>();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        return outJsonStr(outJSONStr);
    }

    /**
     * 删除分类
     * 
     * @param paramMap
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/report/reportsortmanager/deleteSort")
    public String deleteSort(@RequestParam HashMap<String, String> paramMap) throws Exception {
        // The service builds the reply map itself, so it decides the message and operate values.
        Map<String, String> outJSONStr = sortmanager.deleteSort(paramMap);
        return outJsonStr(outJSONStr);
    }

    /*******************************************************************************************************************
     * 报表设计器
     * 
     * @return
     ******************************************************************************************************************/
    @RequestMapping("/report/reportsortmanager/designer")
    public String designer() throws Exception {
        // Plain view name; no model data is added.
        return "report/sortreportmanager/rpt_sortreport_designer";
    }

    @RequestMapping("/report/reportsortmanager/designerformeta")
    public String designerformeta() throws Exception {
        return "report/sortreportmanager/rpt_sortreport_designerformeta";
    }

    @RequestMapping("/report/reportsortmanager/designerLeft")
    public String designerLeft(HttpServletRequest request) throws Exception {
        // 获取树形分类目录
        List<ReportSort> sortList = sortmanager.getSortTree();
        // Stored as a request attribute for the left-hand panel view.
        request.setAttribute("sortList", sortList);
        return "report/sortreportmanager/rpt_sortreport_designer_left";
    }

    @RequestMapping("/report/reportsortmanager/designerCenter")
    public String designerCenter() throws Exception {
        return "report/sortreportmanager/rpt_sortreport_designer_center";
    }

    /**
     * Works on path names only, without touching the file system; Path.startsWith compares whole
     * name elements, so report/sortreportmanager2/x is not accepted.
     */
    private static boolean isViewInside(String base, String relative) {
        java.nio.file.Path basePath = Paths.get(base).normalize();
        return basePath.resolve(relative).normalize().startsWith(basePath);
    }

    /**
     * Canonical-path prefix check with a trailing separator, as in QueryXmlParse.isInside, except
     * that an IOException propagates to the caller instead of meaning outside.
     */
    private static boolean isFileInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

}
