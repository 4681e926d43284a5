/*
 * Spring MVC controller behind the report designer: each handler passes its request data to the
 * injected report XML manager, then either renders a designer view or answers with a small JSON
 * object. The JSON replies share the keys message and operate, and operate is the string true
 * whenever the manager call returns; an exception propagates without any reply map being built.
 * The designer page picks its template from the report's creator class through BaseCreator.
 * createXmlAndOpenDesigner copies a template and then redirects the browser to that page.
 */
package ths.jdp.report.fixedreport.action;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.web.BaseController;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.datasource.dao.ReportDataSource;
import ths.jdp.report.datasource.dao.ReportDataSourceManager;
import ths.jdp.report.enums.BaseCreator;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManager;

@Controller
public class ReportXmlManagerAction extends BaseController {
    /**
     * Single manager bean selected by name; every mapped handler except designerTop and
     * designerMiddle calls it.
     */
    @Autowired
    @Qualifier("reportXmlManager")
    protected ReportXmlManager reportXmlManager;

    /**
     * Turns a map into its JSON object text with json-lib; some handlers build the same text
     * inline instead.
     */
    protected String outJsonStr(Map map) {
        JSONObject jsonArray = JSONObject.fromObject(map);
        return jsonArray.toString();
    }
    
    /**
     * paramMap carries every request parameter, xmlname included, because it is an annotated Map.
     * xmlParse has no annotation, so Spring fills it from matching request parameters rather than
     * from the report file.
     */
    @RequestMapping({"/report/reportmanager/savePageConfig"})
    @ResponseBody
    public String savePageConfig(@RequestParam HashMap<String, String> paramMap, String xmlname, ReportXmlParse xmlParse)
            throws Exception {
        reportXmlManager.savePageConfig(paramMap, xmlname, xmlParse);
        HashMap<String, String> outJSONStr = new HashMap<String, String>();
        outJSONStr.put("message", "操作成功");
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("operate", "true");
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }
    
    @RequestMapping({"/report/reportmanager/rptActionList"})
    @ResponseBody
    public String rptActionList(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap,
            String xmlname)
            throws Exception {
        // The manager's action list text goes back in the message field, not a status text.
        String actionList = reportXmlManager.getActionList(request, paramMap, xmlname);
        HashMap outJSONStr = new HashMap();
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("message", actionList);
        outJSONStr.put("operate", "true");
        return outJsonStr(outJSONStr);
    }
    
    @RequestMapping({"/report/reportmanager/rptDeleteAction"})
    @ResponseBody
    public String rptDeleteAction(@RequestParam HashMap<String, String> paramMap, String xmlname)
            throws Exception {
        reportXmlManager.deleteElement(paramMap, xmlname);
        HashMap outJSONStr = new HashMap();
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("message", "删除成功");
        outJSONStr.put("operate", "true");
        return outJsonStr(outJSONStr);
    }

    @RequestMapping({"/report/reportmanager/deleteReport"})
    @ResponseBody
    public String deleteReport(String xmlname)
            throws Exception {
        // The second argument is the literal string true. The reply names the report under
        // datasetname instead of the xmlname key the other handlers use.
        reportXmlManager.fileDelete(xmlname, "true");
        Map outJSONStr = new HashMap();
        outJSONStr.put("datasetname", xmlname);
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        return outJsonStr(outJSONStr);
    }
    
    @RequestMapping({"/report/reportmanager/designer"})
    public ModelAndView designer(String xmlname, HttpServletRequest request)
            throws Exception {
        // An explicit template parameter wins; only when it is missing or empty is the template
        // derived from the parsed report.
        String template = request.getParameter("template");
        if (Tool.isNull(template)){
            ReportXmlParse xmlParse = reportXmlManager.getXmlContent(request, xmlname, true);
            // A report without a creator falls back to the DEFAULT class name and so maps to
            // template reportdefault; a creator whose classpath is the ReportApi class maps to
            // reportapiquery.
            String creatorClasspath = xmlParse.getReportCreator() == null ? BaseCreator.DEFAULT.getCreatorClass() : xmlParse.getReportCreator().getClasspath();
            // A classpath matching no constant gives an empty template, not null; getCreator runs
            // twice, once to test and once to read.
            template = BaseCreator.getCreator(creatorClasspath) == null ? "" :
                    BaseCreator.getCreator(creatorClasspath).getTemplate();
        }
        ModelAndView result = new ModelAndView("report/reportmanager/rpt_designer");
        result.addObject("xmlname", xmlname);
        result.addObject("template", template);
        return result;
    }
    
    @RequestMapping({"/report/reportmanager/designerTop"})
    public ModelAndView designerTop(String xmlname)
            throws Exception {
        ModelAndView result = new ModelAndView("report/reportmanager/rpt_designer_top");
        result.addObject("xmlname", xmlname);
        return result;
    }
    
    @RequestMapping({"/report/reportmanager/designerMiddle"})
    public ModelAndView designerMiddle(String xmlname, HttpServletRequest request)
            throws Exception {
        // The template is passed on as sent, possibly null, with none of the fallback that
        // designer applies.
        String template = request.getParameter("template");
        ModelAndView result = new ModelAndView("report/reportmanager/rpt_designer_middle");
        result.addObject("xmlname", xmlname);
        result.addObject("template", template);
        return result;
    }
    
    @RequestMapping({"/report/reportmanager/createXmlAndOpenDesigner"})
    public void createXmlAndOpenDesigner(HttpServletRequest request, HttpServletResponse response, String template,String xmlname)
            throws Exception {
        // The manager returns the name the copy was stored under, and that name replaces the
        // requested one in the redirect to the designer page under the context path.
        xmlname = this.reportXmlManager.copyTemplate(template, xmlname);
        response.sendRedirect(request.getContextPath() + "/report/reportmanager/designer.vm?xmlname=" + xmlname);
    }
    
    @RequestMapping({"/report/reportmanager/testSql"})
    @ResponseBody
    public String testSql(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname)
            throws Exception {
        // The report is parsed first and handed to the manager with the request parameters; only
        // the message entry of the returned map reaches the client.
        ReportXmlParse xmlParse = reportXmlManager.getXmlContent(request, xmlname, true);
        paramMap = reportXmlManager.testSql(paramMap, xmlname, xmlParse);
        Map outJSONStr = new HashMap();
        outJSONStr.put("message", paramMap.get("message"));
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping({"/report/reportmanager/testApi"})
    @ResponseBody
    public String testApi(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname)
            throws Exception {
        // Same flow as testSql, but the manager's API test supplies the message.
        ReportXmlParse xmlParse = reportXmlManager.getXmlContent(request, xmlname, true);
        paramMap = reportXmlManager.testApi(paramMap, xmlname, xmlParse);
        Map outJSONStr = new HashMap();
        outJSONStr.put("message", paramMap.get("message"));
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }


    /**
     * Not mapped to any URL; returns the identifiers listed by the shared data source instance,
     * and being protected it is open to subclasses.
     */
    protected List<String> getAllDataSource(){
        ReportDataSource dataSource = ReportDataSourceManager.getDataSourceInstance();
        List<String> list = dataSource.getDataSourceIdList();
        return list;
    }
}
