/*
 * Spring MVC controller for the chart and map settings of a report definition. Page handlers
 * render the view name that arrives in jumpurl once checkViewName has vetted it, and pass along
 * the request parameters or the parsed report. Save handlers hand the parameters and report name
 * to the chart service and reply with JSON carrying message, operate and xmlname. saveChart
 * dispatches, picking one service method from the charttype parameter. Beyond the two injected
 * services the controller keeps no state.
 */
package ths.jdp.report.fixedreport.action;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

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
import ths.jdp.report.fixedreport.service.ReportMap;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManager;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManagerChartService;
import ths.jdp.util.JsonUtil;

@Controller
public class ReportXmlManagerChartAction extends BaseController {
    @Autowired
    private ReportXmlManagerChartService reportXmlManagerChartService;
    /**
     * Used here only to parse the report for showGisList.
     */
    @Autowired
    @Qualifier("reportXmlManager")
    protected ReportXmlManager reportXmlManager;

    @RequestMapping({"/report/reportmanagerChart/jumppage"})
    public ModelAndView jumppage(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap,
            String xmlname, String jumpurl)
            throws Exception {
        // The shared word lists from ReportMap are fetched on every call and sent to the view
        // whatever the other parameters hold.
        Map<String, List<Map<String, String>>> allWord = ReportMap.getAllWord();
        // With a non-empty id, the raw request parameters are replaced by the map the chart
        // service builds from the request, the parameters and the report; without one, the view
        // gets the raw parameters.
        if (!Tool.isNull(paramMap.get("id"))) {
            paramMap = reportXmlManagerChartService.getActionParamMap(request, paramMap, xmlname);
        }
        ModelAndView result = new ModelAndView(checkViewName(jumpurl));
        result.addObject("paramMap", paramMap);
        // The view receives the same map twice, once as an object and once as JSON text.
        result.addObject("paramJson", JsonUtil.toJson(paramMap));
        result.addObject("xmlname", xmlname);
        result.addObject("allWord", allWord);
        return result;
    }

    @RequestMapping({"/report/reportmanagerChart/showGisList"})
    public ModelAndView showGisList(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap,
            String xmlname, String jumpurl)
            throws Exception {
        // The report is parsed with the third argument true, the same call the designer handlers
        // make, and is shown alongside the service's GIS list.
        ReportXmlParse xmlParse = this.reportXmlManager.getXmlContent(request, xmlname, true);
        HashMap<String, String> gisListMap = this.reportXmlManagerChartService.showGisList();
        ModelAndView result = new ModelAndView(checkViewName(jumpurl));
        result.addObject("gisListMap", gisListMap);
        result.addObject("xmlParse", xmlParse);
        result.addObject("xmlname", xmlname);
        return result;
    }

    @RequestMapping({"/report/reportmanagerChart/saveGis"})
    @ResponseBody
    public String saveGis(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname)
            throws Exception {
        this.reportXmlManagerChartService.saveGis(paramMap, xmlname);
        Map<String, String> outJSONStr = new HashMap<String, String>();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping({"/report/reportmanagerChart/saveChart"})
    @ResponseBody
    public String saveChart(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname)
            throws Exception {
        String chartType = "";
        // A missing or empty charttype skips every save and falls through to the failure reply at
        // the end.
        if (!Tool.isNull(paramMap.get("charttype"))) {
            chartType = paramMap.get("charttype");
            // Routing: area, line, bar and stack go to saveLineBarChart; pie and funnel go to
            // savePieChart; hbar and mbar go to saveHbarChart; each other listed type has its own
            // method. For example, charttype=stack fails this negated test, so control reaches the
            // saveLineBarChart call in the else branch.
            if (!"area".equals(chartType) && !"line".equals(chartType) && !"bar".equals(chartType)
                    && !"stack".equals(chartType)) {
                if (!"pie".equals(chartType) && !"funnel".equals(chartType)) {
                    if ("nestedpie".equals(chartType)) {
                        this.reportXmlManagerChartService.saveNestedPieChart(paramMap, xmlname);
                    } else if ("doublebar".equals(chartType)) {
                        this.reportXmlManagerChartService.saveDoublebarChart(paramMap, xmlname);
                    } else if ("doublebarx".equals(chartType)) {
                        this.reportXmlManagerChartService.saveDoublebarxChart(paramMap, xmlname);
                    } else if ("scatter".equals(chartType)) {
                        this.reportXmlManagerChartService.setScatterChart(paramMap, xmlname);
                    } else if ("gauge".equals(chartType)) {
                        this.reportXmlManagerChartService.setGaugeChart(paramMap, xmlname);
                    } else if ("radar".equals(chartType)) {
                        this.reportXmlManagerChartService.saveRadarChart(paramMap, xmlname);
                    } else if (!"hbar".equals(chartType) && !"mbar".equals(chartType)) {
                        if ("map".equals(chartType)) {
                            this.reportXmlManagerChartService.saveMap(paramMap, xmlname);
                        } else if ("barandpie".equals(chartType)) {
                            this.reportXmlManagerChartService.saveBarAndPie(paramMap, xmlname);
                        } else if ("multibar".equals(chartType)) {
                            this.reportXmlManagerChartService.saveMultibarChart(paramMap, xmlname);
                        } else if ("customecharts".equals(chartType)) {
                            this.reportXmlManagerChartService.saveCustomEcharts(paramMap, xmlname);
                        }
                    } else {
                        this.reportXmlManagerChartService.saveHbarChart(paramMap, xmlname);
                    }
                } else {
                    this.reportXmlManagerChartService.savePieChart(paramMap, xmlname);
                }
            } else {
                this.reportXmlManagerChartService.saveLineBarChart(paramMap, xmlname);
            }
            // A non-empty type matching none of the listed names calls no service method but still
            // gets this success reply.
            Map<String, String> outJSONStr = new HashMap<String, String>();
            outJSONStr.put("message", "操作成功！");
            outJSONStr.put("operate", "true");
            outJSONStr.put("xmlname", xmlname);
            JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
            return jsonArray.toString();
        }
        // Reached only when charttype is absent or empty, so operate is false here.
        Map<String, String> outJSONStr = new HashMap<String, String>();
        outJSONStr.put("message", "操作失败，统计图类型为空！");
        outJSONStr.put("operate", "false");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * Rejects any view name containing a colon, which keeps out Spring prefixes such as redirect:
     * and forward:, or a double dot, which could climb out of the view directory; null passes
     * through unchanged. For example, report/chart/edit comes back as is, while redirect:/x or
     * ../x throws IllegalArgumentException. It is static and package-private, so the file
     * controller reuses it.
     */
    static String checkViewName(String jumpurl) {
        if (jumpurl != null && (jumpurl.contains(":") || jumpurl.contains(".."))) {
            throw new IllegalArgumentException("Invalid view name");
        }
        return jumpurl;
    }
}
