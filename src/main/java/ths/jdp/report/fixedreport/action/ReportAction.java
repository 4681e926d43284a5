/*
 * Spring MVC handlers for configured "fixed" reports: they render a report page, export it to
 * Excel with or without a chart image, show one record as a detail form, and let a user pick which
 * columns are visible. Every handler builds a fresh ReportService for the request, calls Construct
 * with the xmlname, paging and ordering, and then reads the table, XML parse and HTML fragments it
 * produced. State that outlives a request sits in named Ehcache caches and in the session.
 * reportReptileCache holds one-time page keys and reportDetailCache holds detail strings.
 * reportShowColsCache holds per-session column choices, and the EXPORTSTATE session attribute is
 * what checkExportState reports while an export runs.
 */
package ths.jdp.report.fixedreport.action;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.model.LoginUserModel;
import ths.jdp.core.web.BaseController;
import ths.jdp.core.web.RequestHelper;
import ths.jdp.custom.util.ArrayUtil;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.cache.EhcacheManager;
import ths.jdp.report.fixedreport.bean.ReportCanSelectColumn;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportDescription;
import ths.jdp.report.fixedreport.bean.ReportPageConfig;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportToolbar;
import ths.jdp.report.fixedreport.bean.ReportToolbarOperation;
import ths.jdp.report.fixedreport.bean.ReportXmlAction;
import ths.jdp.report.fixedreport.service.ReportMap;
import ths.jdp.report.fixedreport.service.ReportService;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.report.fixedreport.service.excel.ReportExcel;
import ths.jdp.report.fixedreport.service.excel.ReportExcelFor2007;
import ths.jdp.report.fixedreport.service.excel.ReportExcelWithChart;
import ths.jdp.report.fixedreport.service.excel.ReportExcelWithChartFor2007;
import ths.jdp.util.JsonUtil;

/**
 * Holds no per-request fields, because each handler creates its own ReportService and
 * ReportXmlParse. Anything shared between calls goes through the session or the caches.
 */
@Controller
public class ReportAction extends BaseController {

    /**
     * Title: list.
     * Description: 固定报表
     *
     * @param page
     * @param request
     * @return
     * @throws Exception ModelAndView
     */

    @RequestMapping(value = {"/report/list", "/report!list"})
    public ModelAndView list(Paging page, HttpServletRequest request) throws Exception {
        // beginTime is read again only by the elapsed-time log line after the report has been
        // built.
        log.info("******************报表Java部分开始执行************************" + request.getParameter("xmlname"));
        long beginTime = System.currentTimeMillis();
        //入参随机值字段tempReportKey，用于防止页面被抓取
        String tempReportKey = request.getParameter("tempReportKey");
        String tempPageSizeRequest = request.getParameter("tempPageSize");
        // unReptile returns null to refuse the request. Otherwise it returns the key the rendered
        // page must send back with its next page request; that key is added to the model as
        // tempReportKey.
        tempReportKey = unReptile(page, tempReportKey, tempPageSizeRequest);
        if (Tool.isNull(tempReportKey)) {
            ModelAndView rtn = new ModelAndView("_common/error_500");
            String message = URLDecoder.decode("非法的操作", "UTF-8");
            rtn.addObject("message", message);
            return rtn;
        }


        //获取登陆人信息
        LoginUserModel loginUserModel = this.loginInfo(request);
        if (loginUserModel != null) {
            request.setAttribute("loginid", loginUserModel.getUserId());
            request.setAttribute("loginname", loginUserModel.getLoginName());
            request.setAttribute("roles", loginUserModel.getRoleId());
        }
        if (Tool.isNull(String.valueOf(request.getSession().getAttribute("ctx")))) {
            request.getSession(false).setAttribute("ctx", String.valueOf(request.getContextPath()));
        }

        String xmlname = request.getParameter("xmlname");
        String orderby = request.getParameter("orderby");
        String ordertype = request.getParameter("ordertype");
        int tempPageSize = 0;
        // A missing or non-integer tempPageSize stays 0 and is passed to Construct as is.
        if (Tool.isInt(tempPageSizeRequest)) {
            tempPageSize = Integer.parseInt(tempPageSizeRequest);
        }
        Boolean isdesignpatterns = false;
        if ("true".equalsIgnoreCase(String.valueOf(request.getParameter("isdesignpatterns")))) {
            isdesignpatterns = true;
        }

        Boolean customquery = false;
        if ("true".equalsIgnoreCase(String.valueOf(request.getParameter("customquery")))) {
            customquery = true;
        }

        String customquerytype = String.valueOf(request.getParameter("customquerytype"));
        if (Tool.isNull(customquerytype)) {
            customquerytype = "default";
        }


        String echarthtml = "";
        String gisid = "";
        String gisDataJson = "";
        String gisConfig = "";
        //获取所有字段
        Map<String, List<Map<String, String>>> allWord = ReportMap.getAllWord();

        ReportService reportService = new ReportService();
        // The service is new and is used only after this call. Everything read from it below (page
        // config, scripts, toolbar, description, HTML, charts, table) comes after Construct has
        // run for this xmlname and page.
        page = reportService.Construct(page, xmlname, orderby, ordertype, tempPageSize, request);
        //获取报表页面配置信息
        ReportPageConfig pageConfig = reportService.getXmlParse().getPageConfig();

        String reportScript = reportService.getScriptHtml();
        String toolbarhtml = reportService.getToolBarHtml();
        //获取报表描述信息
        ReportDescription reportDescription = reportService.getReportDescription();

        //页面数据展示
        String html = reportService.getHtml();

        //图形报表部分展示数据
        ArrayList<ArrayList<String>> reportColDataList = new ArrayList<ArrayList<String>>();
        ArrayList<ArrayList<String>> reportRowDataList = new ArrayList<ArrayList<String>>();
        // In design mode no chart HTML is fetched and both chart data lists stay empty, so the
        // page receives "[]" for each.
        if (!isdesignpatterns) {
            //获取echarts图形展示
            echarthtml = reportService.getEChartHtml();

            // Row 0 of the page list is the header, and only its size is used, as the column
            // count. The remaining rows are data. For [[A,B],[1,2],[3,4]] the row list becomes
            // [[1,2],[3,4]] and the column list [[1,3],[2,4]]. Every data row must be at least as
            // long as the header, or get(k) throws.
            if (CollectionUtils.isNotEmpty(page.getList())) {
                ArrayList<ArrayList<String>> tempList = new ArrayList<ArrayList<String>>(page.getList());
                ArrayList<String> colList = tempList.get(0);
                // The header is removed from the new ArrayList copy, so the Paging list that goes
                // into the model keeps its header row.
                tempList.remove(0);
                ArrayList<String> tempCol = null;
                for (int k = 0; k < colList.size(); k++) {
                    tempCol = new ArrayList<String>();
                    for (ArrayList<String> rowList : tempList) {
                        tempCol.add(rowList.get(k));
                    }
                    reportColDataList.add(tempCol);
                }
                reportRowDataList = tempList;
            }
        }
        //获取报表基础信息，table主要用于展示非图形报表
        ReportTable reportTbale = reportService.getReportTable();

        log.info("------------------报表Java部分执行结束，共耗时" + Tool.round((System.currentTimeMillis() - beginTime) / 1000.0, 3) + "秒-----------------------------------------------------------");

        String listUrl;
        if (!isdesignpatterns) {
            log.debug("报表展示页面，非设计页面");
            // The display view is chosen from the table's layout in lower case. A layout "Grid"
            // selects "report/reportmanager/reportlist-grid", so every layout value needs a
            // matching view.
            listUrl = "report/reportmanager/reportlist-" + reportTbale.getReportLayout().toLowerCase();
        } else {
            listUrl = "report/reportmanager/reportlist";
        }

        String showTempPageSize = pageConfig.getShowTempPageSize();

        //gis图形展示
        if (!isdesignpatterns && !Tool.isNull(reportService.getXmlParse().getGisThematic())) {
            log.debug("不能用的gis功能");
            // Outside design mode, a configured GIS thematic replaces whichever list view was
            // chosen above with the GIS view.
            gisid = reportService.getXmlParse().getGisThematic();
            gisConfig = reportService.getXmlParse().getGisConfig();
            listUrl = "report/reportmanager/reportgis";
        }

        //设置导出模板
        String exceltemplate = null;
        // When several toolbar operations name an Excel template, the loop keeps overwriting, so
        // the last one in the list is sent to the page.
        if (reportTbale.getReportToolbar().getOperations() != null) {
            for (ReportToolbarOperation operation : reportTbale.getReportToolbar().getOperations()) {
                if (!Tool.isNull(operation.getExceltemplate())) {
                    exceltemplate = operation.getExceltemplate();
                }
            }
        }

        //将报表名称的展示控制传递到页面
        String showtitle = reportService.getXmlParse().getXmldata().getShowtitle();
        ModelAndView rtn = new ModelAndView(listUrl);
        rtn.addObject("xmlname", xmlname);
        rtn.addObject("showtitle", showtitle);
        rtn.addObject("html", html);
        rtn.addObject("toolbarhtml", toolbarhtml);
        rtn.addObject("echarthtml", echarthtml);
        rtn.addObject("reportColDataList", JsonUtil.toJson(reportColDataList));
        rtn.addObject("reportRowDataList", JsonUtil.toJson(reportRowDataList));
        rtn.addObject("reportScript", reportScript);
        rtn.addObject("tempPageSize", tempPageSize);
        rtn.addObject("isdesignpatterns", isdesignpatterns);
        //是否启用自定义查询
        rtn.addObject("customquery", customquery);
        //查询的类型
        rtn.addObject("customquerytype", customquerytype);
        rtn.addObject("page", page);
        rtn.addObject("allWord", allWord);
        //报表页面配置信息
        rtn.addObject("pageConfig", pageConfig);
        rtn.addObject("reportDescription", reportDescription);
        rtn.addObject("reportTbale", reportTbale);
        rtn.addObject("gisid", gisid);
        rtn.addObject("gisDataJson", gisDataJson);
        rtn.addObject("gisConfig", gisConfig);
        rtn.addObject("showTempPageSize", showTempPageSize);
        rtn.addObject("exceltemplate", exceltemplate);
        //防止爬虫
        rtn.addObject("tempReportKey", tempReportKey);
        rtn.addObject("basemapregion", request.getAttribute("basemapregion"));
        return rtn;
    }

    /**
     * The check runs only when the reportReptileCache cache exists; without it every call simply
     * gets a new UUID. With it, a first page (pageNum 1 or less) gets a new UUID that is stored
     * under itself. A later page must present a stored key, which is then removed and replaced by
     * a fresh one, so each key serves a single follow-up request.
     */
    private String unReptile(Paging page, String tempReportKey, String tempPageSizeRequest) {
        String rtnTempReportKey = "";
        //如果开启报表防爬虫配置，则进行相关校验
        if (EhcacheManager.getCacheByName("reportReptileCache") != null) {
            //重复相关的校验
            if (!Tool.isNull(tempPageSizeRequest) && Tool.isNull(tempReportKey)) {
                // A page size sent without a key is refused, so the page length can only change on
                // a request that carries a key.
                log.error("页长不能手工传递");
                return null;
            }
            int pageNum = page.getPageNum();
            // 首次打开或重新加载，存一个随机值
            if (pageNum <= 1) {
                // Opening or reloading the report starts a new key chain; no incoming key is
                // needed.
                rtnTempReportKey = Tool.getUUID();
                EhcacheManager.putElementToCache("reportReptileCache", rtnTempReportKey, rtnTempReportKey);
            } else {
                //非首次打开，获取随机值，并删除，不做操作，若有后续请求，返回空
                rtnTempReportKey = String.valueOf(EhcacheManager.getElementValueFromCache("reportReptileCache", tempReportKey));
                if (Tool.isNull(rtnTempReportKey)) {
                    log.error("没有获取到页面存储的随机值，页面可能被抓取了");
                    return null;
                }
                //存新的随机值
                EhcacheManager.removeElementValueFromCache("reportReptileCache", rtnTempReportKey);
                rtnTempReportKey = Tool.getUUID();
                EhcacheManager.putElementToCache("reportReptileCache", rtnTempReportKey, rtnTempReportKey);
            }
        } else {
            // With anti-scrape caching off, the key is only passed through to the page and never
            // checked.
            rtnTempReportKey = Tool.getUUID();
        }
        return rtnTempReportKey;
    }

    /**
     * Title: exportExcel.
     * Description: excel导出
     *
     * @param request
     * @param response
     * @return
     * @throws Exception String
     */
    @RequestMapping(value = {"/report/exportExcel", "/report!exportExcel"})

    public String exportExcel(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // This state is polled through checkExportState. It is set to EXPORT_COMPLETE when the
        // export ends, also when an exception is thrown below.
        request.getSession().setAttribute("EXPORTSTATE", "EXPORT_START");
        // EXPORTSTATE was set to EXPORT_START before this block, and the finally below sets it to
        // EXPORT_COMPLETE. checkExportState reports the value in between. The export always reads
        // page 1 with a page size of 50000, so rows past that size are not exported.
        try {
        String excelVersion = request.getParameter("excelVersion");
        int tempPageSize = 50000;
        Paging page = new Paging(1, tempPageSize);
        String xmlname = request.getParameter("xmlname");
        String orderby = request.getParameter("orderby");
        String ordertype = request.getParameter("ordertype");


        LoginUserModel loginUserModel = this.loginInfo(request);
        if (loginUserModel != null) {
            request.setAttribute("loginid", loginUserModel.getUserId());
            request.setAttribute("loginname", loginUserModel.getLoginName());
            request.setAttribute("roles", loginUserModel.getRoleId());
            if (Tool.isNull(String.valueOf(request.getSession(false).getAttribute("ctx")))) {
                request.getSession(false).setAttribute("ctx", String.valueOf(request.getContextPath()));
            }
        }


        ReportService reportService = new ReportService();
        //获取配置参数，配置模板名称等信息
        ReportXmlParse xmlParse = new ReportXmlParse(request, xmlname);
        Map<String, String> paramMap = xmlParse.getParamMap();
        ReportToolbar reportToolbar = xmlParse.getReportToolbar();
        List<ReportToolbarOperation> operations = reportToolbar.getOperations();
        boolean isTemplate = false;
        String useDetail = "";
        for (int i = 0; i < operations.size(); i++) {
            if (operations.get(i).getId() != null && operations.get(i).getId().equals("exportExcel") && operations.get(i).getIspage() != null && operations.get(i).getIspage().equals("false")) {

            }
            // Operations are matched to templateid without regard to case. A missing templateid
            // matches only an operation whose id is also null. If several operations match, later
            // ones overwrite the template, name and detail setting of earlier ones.
            String templateid = request.getParameter("templateid");
            if (StringUtils.equalsIgnoreCase(templateid, operations.get(i).getId())) {
                if (!Tool.isNull(operations.get(i).getExceltemplate())) {
                    isTemplate = true;
                    paramMap.put("exceltemplate", operations.get(i).getExceltemplate());
                }
                if (!Tool.isNull(operations.get(i).getExcelname())) {
                    paramMap.put("excelname", operations.get(i).getExcelname());
                }
                // useDetail is kept unless it is empty or the literal "false". It can be "true" or
                // an action id, which adjustReportTableWithDetail resolves.
                if (!Tool.isNull(operations.get(i).getUseDetail()) && !"false".equals(operations.get(i).getUseDetail())) {
                    useDetail = operations.get(i).getUseDetail();
                }
            }
        }


        // Construct runs after template selection. Its table is the one the detail adjustment, the
        // hook and the Excel writer then change and write.
        page = reportService.Construct(page, xmlname, orderby, ordertype, tempPageSize, request);

        ReportTable reportTbale = reportService.getReportTable();

        //根据选中的参数进行详情字段的配置
        if (!Tool.isNull(useDetail)) {
            // Export flags are set before the hook runs, so the hook sees which detail cells are
            // marked for export.
            adjustReportTableWithDetail(reportTbale, xmlParse, useDetail);
        }
        //切面功能，主要用于重置报表
        aspectFunciton(reportTbale, xmlParse, String.valueOf(request.getAttribute("loginid")), String.valueOf(request.getAttribute("loginname")));

        // A missing version or "2003" writes .xls; any other value writes .xlsx. A template export
        // follows its template instead, so an .xlsx template gives .xlsx.
        if (excelVersion == null || excelVersion.equals("2003")) {

            if (isTemplate) {
                ReportExcelWithChart excel = new ReportExcelWithChart();
                excel.exportWithTemplate(response, reportTbale, paramMap);
            } else {
                ReportExcel excel = new ReportExcel();

                // The default title is written into the table and, when the operation has no
                // excelname, also becomes the file name.
                if (Tool.isNull(reportTbale.getTableMainTitle())) {
                    reportTbale.setTableMainTitle("报表导出");
                }
                excel.insertTableToExcel(reportTbale);

                String excelname = paramMap.get("excelname");
                if (Tool.isNull(excelname)) {
                    excelname = reportTbale.getTableMainTitle();
                }
                excel.export(excelname, response);
            }

        } else {
            if (isTemplate) {
                ReportExcelWithChartFor2007 excel = new ReportExcelWithChartFor2007();
                excel.exportWithTemplate(response, reportTbale, paramMap);
            } else {
                ReportExcelFor2007 excel = new ReportExcelFor2007();
                if (Tool.isNull(reportTbale.getTableMainTitle())) {
                    reportTbale.setTableMainTitle("报表导出");
                }
                excel.insertTableToExcel(reportTbale);

                String excelname = paramMap.get("excelname");
                if (Tool.isNull(excelname)) {
                    excelname = reportTbale.getTableMainTitle();
                }
                excel.export(excelname, response);
            }

        }


        } finally {
            // The finally marks the export complete even when building or writing the workbook
            // throws. The exception still propagates to the caller.
            request.getSession().setAttribute("EXPORTSTATE", "EXPORT_COMPLETE");
        }
        return null;
    }

    /**
     * Title: exportExcelWithChart.
     * Description: excel导出 (带有图形)
     *
     * @param request
     * @param response
     * @return
     * @throws Exception String
     */
    @RequestMapping(value = {"/report/exportExcelWithChart", "/report!exportExcelWithChart"})

    public String exportExcelWithChart(Paging page, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // This state is polled through checkExportState. Paging is bound from the request here,
        // unlike exportExcel's fixed first page. Exceptions inside the try are printed and not
        // rethrown, so the handler still reaches EXPORT_COMPLETE and returns normally.
        request.getSession().setAttribute("EXPORTSTATE", "EXPORT_START");
        try {
            Map<String, List<Map<String, String>>> allWord = ReportMap.getAllWord();

            String xmlname = request.getParameter("xmlname");
            String orderby = request.getParameter("orderby");
            String ordertype = request.getParameter("ordertype");
            String excelVersion = request.getParameter("excelVersion");

            int tempPageSize = 0;
            if (Tool.isInt(request.getParameter("tempPageSize"))) {
                tempPageSize = Integer.parseInt(request.getParameter("tempPageSize"));
            }
            String imgURL = request.getParameter("imgURL");
            Boolean customquery = false;
            if ("true".equalsIgnoreCase(String.valueOf(request.getParameter("customquery")))) {
                customquery = true;
            }

            LoginUserModel loginUserModel = this.loginInfo(request);
            if (loginUserModel != null) {
                request.setAttribute("loginid", loginUserModel.getUserId());
                request.setAttribute("loginname", loginUserModel.getLoginName());
                request.setAttribute("roles", loginUserModel.getRoleId());
                if (Tool.isNull(String.valueOf(request.getSession(false).getAttribute("ctx")))) {
                    request.getSession(false).setAttribute("ctx", String.valueOf(request.getContextPath()));
                }
            }
            ReportService reportService = new ReportService();
            // A tempPageSize that is missing or not an integer is passed as 0.
            page = reportService.Construct(page, xmlname, orderby, ordertype, tempPageSize, request);

            ReportTable reportTbale = reportService.getReportTable();

            Map<String, String> paramMap = new HashMap<String, String>();
            ReportXmlParse xmlParse = reportService.getXmlParse();
            // Here the toolbar comes from the service's own parse built by Construct, and paramMap
            // starts empty rather than from the XML parameters.
            List<ReportToolbarOperation> operations = xmlParse.getReportToolbar().getOperations();
            boolean isTemplate = false;
            String useDetail = "";
            for (int i = 0; i < operations.size(); i++) {
                String templateid = request.getParameter("templateid");
                if (StringUtils.equalsIgnoreCase(templateid, operations.get(i).getId())) {
                    if (!Tool.isNull(operations.get(i).getExceltemplate())) {
                        isTemplate = true;
                        paramMap.put("exceltemplate", operations.get(i).getExceltemplate());
                    }
                    if (!Tool.isNull(operations.get(i).getExcelname())) {
                        paramMap.put("excelname", operations.get(i).getExcelname());
                    }
                    if (!Tool.isNull(operations.get(i).getUseDetail()) && !"false".equals(operations.get(i).getUseDetail())) {
                        useDetail = operations.get(i).getUseDetail();
                    }
                }
            }

            // Without a toolbar template, a chart image plus a demo path registered for the
            // table's layout in thsreport_layout_exportdemo selects that demo file. Every other
            // case uses the plain excelwithouttemplate workbook. All maps in that dictionary list
            // are merged, so a later map overrides an earlier one for the same layout.
            if (!isTemplate) {
                String layout = reportTbale.getReportLayout();
                allWord = ReportMap.getAllWord();
                List<Map<String, String>> list = allWord.get("thsreport_layout_exportdemo");
                Map<String, String> demomap = new HashMap<String, String>();
                for (Map<String, String> map : list) {
                    demomap.putAll(map);
                }
                if (!Tool.isNull(imgURL) && !Tool.isNull(demomap.get(layout))) {

                    String tempTemplatePath = demomap.get(layout);
                    // Only the extension is replaced to match the requested version. A demo path
                    // "demo.xlsx" becomes "demo.xls" for version 2003 or no version, and stays
                    // "demo.xlsx" otherwise.
                    tempTemplatePath = tempTemplatePath.substring(0, tempTemplatePath.lastIndexOf("."));
                    if (excelVersion == null || excelVersion.equals("2003")) {
                        tempTemplatePath += ".xls";
                    } else {
                        tempTemplatePath += ".xlsx";
                    }
                    paramMap.put("exceltemplate", tempTemplatePath);
                } else {
                    if (excelVersion == null || excelVersion.equals("2003")) {
                        paramMap.put("exceltemplate", "excelwithouttemplate.xls");
                    } else {
                        paramMap.put("exceltemplate", "excelwithouttemplate.xlsx");
                    }
                }
            }
            //查询页面导出EXCEL
            if (customquery) {
                // A custom query page overrides any template chosen above, including one from the
                // toolbar. With no image it uses the chartless query workbook, otherwise the one
                // with a chart.
                if (Tool.isNull(imgURL)) {
                    if (excelVersion == null || excelVersion.equals("2003")) {
                        paramMap.put("exceltemplate", "querydemowhitoutchart.xls");
                    } else {
                        paramMap.put("exceltemplate", "querydemowhitoutchart.xlsx");
                    }
                } else {
                    if (excelVersion == null || excelVersion.equals("2003")) {
                        paramMap.put("exceltemplate", "querydemo.xls");
                    } else {
                        paramMap.put("exceltemplate", "querydemo.xlsx");
                    }
                }
            }
            // The image URL is passed on even when it is empty, and the chart-capable writers
            // receive it through paramMap.
            paramMap.put("chartimgurl", imgURL);
            if (!Tool.isNull(useDetail)) {
                adjustReportTableWithDetail(reportTbale, xmlParse, useDetail);
            }

            //切面功能，主要用于重置报表
            aspectFunciton(reportTbale, xmlParse, String.valueOf(request.getAttribute("loginid")), String.valueOf(request.getAttribute("loginname")));
            // Both branches use a template-driven writer, because paramMap always holds an
            // exceltemplate by this point unless a matching toolbar operation had one.
            if (excelVersion == null || excelVersion.equals("2003")) {
                ReportExcelWithChart excel = new ReportExcelWithChart();
                excel.exportWithTemplate(response, reportTbale, paramMap);
            } else {
                ReportExcelWithChartFor2007 excel = new ReportExcelWithChartFor2007();
                excel.exportWithTemplate(response, reportTbale, paramMap);
            }
        } catch (Exception e) {
            // The stack trace is printed and the request goes on, so a failed export still marks
            // EXPORTSTATE complete below.
            e.printStackTrace();
        }

        request.getSession().setAttribute("EXPORTSTATE", "EXPORT_COMPLETE");
        return null;
    }


    @RequestMapping(value = "/report/checkExportState")
    @ResponseBody
    public String checkExportState(HttpServletRequest request) {
        // String.valueOf turns an unset attribute into the text "null", so a session that never
        // started an export reports "null".
        return String.valueOf(request.getSession().getAttribute("EXPORTSTATE"));
    }

    @RequestMapping(value = "/report/detail")

    public ModelAndView detail(@RequestParam HashMap<String, String> paramMap, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Every request parameter lands in paramMap, which is also returned to the view unchanged.
        String xmlname = paramMap.get("xmlname");
        String cacheKey = paramMap.get("cacheKey");
        String columnNum = paramMap.get("columnNum");
        String descWidth = paramMap.get("descWidth");
        String jspPage = paramMap.get("jsppage");
        String width = paramMap.get("width");

        // A width containing "%" is treated as URL-encoded and decoded. A plain "30%" would
        // therefore also go through URLDecoder.
        if (!Tool.isNull(descWidth) && descWidth.contains("%")) {
            descWidth = URLDecoder.decode(descWidth, "utf-8");
        }
        // The list page is expected to have cached a map per xmlname holding a field string per
        // cacheKey. After the cache entry expires, an error view asks the user to refresh.
        Map<String, Object> rowDetail = (Map<String, Object>) EhcacheManager.getElementValueFromCache("reportDetailCache", xmlname);
        if (rowDetail == null) {
            ModelAndView rtn = new ModelAndView("_common/error_500");
            rtn.addObject("message", "缓存已失效，请刷新列表页！");
            return rtn;
        }
        String columnnames = (String) rowDetail.get(cacheKey);

        // columnNum is the number of label/value pairs per row. It defaults to 2 when missing or
        // not an integer.
        int columnNum_int = 2;
        if (Tool.isInt(columnNum)) {
            columnNum_int = Integer.parseInt(columnNum);
        }
        // Each pair uses two grid columns, a label cell and a value cell, so 2 pairs give cols =
        // 4.
        int cols = columnNum_int * 2;
        int recols = 0;
        // Fields are separated by ",≡", and each field is name, value and an optional span
        // separated by ":≡".
        List<String> columnnames_list = Tool.getStrToStrList(columnnames, ",≡");
        int row = 1;
        ArrayList<Map<String, Object>> tdList = new ArrayList<Map<String, Object>>();
        Map<Integer, ArrayList<Map<String, Object>>> rowMap = new HashMap<Integer, ArrayList<Map<String, Object>>>();
        Map<String, Object> valueMap = new HashMap<String, Object>();
        rowMap.put(row, tdList);
        // recols counts the grid columns used in the current row. It counts 1 for a label plus the
        // value cell's span, and a new row starts whenever it reaches cols.
        for (int i = 0; i < columnnames_list.size(); i++) {
            Map<String, Object> tdInfo = new HashMap<String, Object>();
            String mergeCells = "1";
            List<String> columnshow_list = Tool.getStrToStrList(columnnames_list.get(i), ":≡");
            // The third part is the value cell's span. A blank or missing part gives 1, and a
            // non-numeric span throws when parsed below.
            if (columnshow_list.size() > 2) {
                mergeCells = StringUtils.isBlank(columnshow_list.get(2)) ? "1" : columnshow_list.get(2);
            }
            String showname = columnshow_list.get(0);
            String showvalue = "";
            if (columnshow_list.size() > 1) {
                showvalue = columnshow_list.get(1);
            }
            // The value map is keyed by label name, so a repeated name keeps only the last value.
            valueMap.put(showname, showvalue);
            tdInfo.put("showName", showname);
            tdInfo.put("showValue", showvalue);

            String styleDescWidth = "";
            if (!Tool.isNull(descWidth)) {
                // descWidth is changed in place, so "px" is added at most once, on the first
                // field. A value like "120" becomes "width:120px".
                if (!descWidth.endsWith("px") && !descWidth.endsWith("%")) {
                    descWidth += "px";
                }
                styleDescWidth = styleDescWidth + "width:" + descWidth;
            }
            tdInfo.put("descWidth", styleDescWidth);

            // A span equal to cols marks a full-width field. If the current row already has cells,
            // its last value cell is widened to fill that row. With cols 4 and one pair of span 1
            // in the row, sumColspan is 2, so that cell's span becomes 1 + (4 - 2) = 3. The
            // full-width field then starts a new row.
            if (Integer.parseInt(mergeCells) == cols) {
                ArrayList<Map<String, Object>> currentList = rowMap.get(row);
                if (!currentList.isEmpty()) {
                    int sumColspan = 0;
                    for (int k = 0; k < currentList.size(); k++) {
                        sumColspan++;
                        Integer curentMerge = Integer.parseInt((String) currentList.get(k).get("mergeCells"));
                        sumColspan += curentMerge;
                        if (k == currentList.size() - 1) {
                            // This widened span is stored as an Integer while other cells hold
                            // Strings. The row is closed right after, so the cast above is not
                            // reached for it again.
                            currentList.get(k).put("mergeCells", curentMerge + (cols - sumColspan));
                        }
                    }
                    row++;
                    ArrayList<Map<String, Object>> newTdList = new ArrayList<Map<String, Object>>();
                    rowMap.put(row, newTdList);
                }
                // Setting recols to cols makes the check after the add start a new row, unless
                // this was the last field.
                recols = cols;
            } else {
                recols++;
                if (recols + Integer.parseInt(mergeCells) + 1 >= cols) {
                    // When this value plus the next label would not fit, the value takes all
                    // remaining columns. With cols 6, recols 4 after the label and span 1, 4 + 1 +
                    // 1 >= 6, so the span becomes 2 and the row is full.
                    mergeCells = String.valueOf(cols - recols);
                }
                recols = recols + Integer.parseInt(mergeCells);
                // The last field stretches to the end of its row. A single field with span 1 and
                // cols 4 ends at recols 2, so its span becomes 1 + 4 - 2 = 3.
                if (i == columnnames_list.size() - 1) {
                    mergeCells = String.valueOf(Integer.parseInt(mergeCells) + cols - recols);
                }
            }
            tdInfo.put("mergeCells", mergeCells);
            rowMap.get(row).add(tdInfo);

            // No new row is opened after the last field, so rowMap never ends with an empty row.
            if (recols == cols && i != columnnames_list.size() - 1) {
                row++;
                ArrayList<Map<String, Object>> newTdList = new ArrayList<Map<String, Object>>();
                rowMap.put(row, newTdList);
                recols = 0;
            }
        }

        // The view name comes from the request, so it is used only if isRelativeViewName accepts
        // it. Otherwise the default form view is used.
        if (Tool.isNull(jspPage) || !isRelativeViewName(jspPage)) {
            jspPage = "report/reportmanager/report_form_look";
        }
        ModelAndView rtn = new ModelAndView(jspPage);
        rtn.addObject("paramMap", paramMap);
        rtn.addObject("cols", cols);
        // A missing width reaches the view as "0", not as a missing value.
        if (Tool.isNull(descWidth)) {
            descWidth = "0";
        }
        rtn.addObject("descWidth", descWidth);
        rtn.addObject("rowMap", rowMap);
        rtn.addObject("col", valueMap);
        if (!Tool.isNull(width)) {
            rtn.addObject("width", width);
        }
        return rtn;
    }

    @RequestMapping(value = "/report/detailformeta")

    public ModelAndView detailForMeta(@RequestParam HashMap<String, String> paramMap, Paging page, HttpServletRequest request) throws Exception {

        // Builds the same detail form as detail, but reads the record from the report itself
        // instead of from reportDetailCache.
        String xmlname = paramMap.get("xmlname");
        String columnNum = "";
        String descWidth = "";
        String jsppage = "";
        String width = "";
        String column = "";
        ReportService reportService = new ReportService();
        // Only the first page of 10 rows is fetched. Row 0 is the title row and row 1 is the
        // single record shown, so fewer than two rows leave both empty and every value blank.
        page = reportService.Construct(page, xmlname, "", "", 10, request);
        ArrayList<ArrayList<String>> resultList = (ArrayList<ArrayList<String>>) page.getList();
        ArrayList<String> titleRow = new ArrayList<String>();
        ArrayList<String> dataRow = new ArrayList<String>();
        //第一行为标题，第二行为数据
        if (resultList != null && resultList.size() > 1) {
            titleRow = resultList.get(0);
            dataRow = resultList.get(1);
        }
        ReportXmlParse xmlParse = reportService.getXmlParse();
        ArrayList<ReportXmlAction> xmlActiomList = xmlParse.getXmlActiomList();

        // Form settings come from the report's saveDetailsPage action. If there are several, the
        // last one wins.
        for (ReportXmlAction action : xmlActiomList) {
            if ("saveDetailsPage".equals(action.getFunction())) {
                HashMap<String, String> actionParam = action.getParamMap();
                descWidth = actionParam.get("descWidth");
                jsppage = actionParam.get("jsppage");
                width = actionParam.get("width");
                columnNum = actionParam.get("columnNum");
                column = actionParam.get("column");
            }
        }

        List<String> columnNamesList = new ArrayList<>();
        if (!Tool.isNull(column)) {
            // column lists entries separated by ",", each one "name:description[:span]". The
            // description is the label and is matched against the title row. "age:Age:2" gives
            // label "Age" with span 2.
            List<String> columnnames_list = Tool.getStrToStrList(column, ",");
            List<String> keyvalue_list = new ArrayList<>();
            for (int i = 0; i < columnnames_list.size(); i++) {
                keyvalue_list = Tool.getStrToStrList(columnnames_list.get(i), ":");
                // Each entry needs at least a name and a description, or get(1) throws.
                String columnDesc = keyvalue_list.get(1).trim();
                String col = "";
                String value = "";
                if (keyvalue_list.size() >= 3) {
                    col = keyvalue_list.get(2);
                } else {
                    col = "1";
                }
                // The value comes from the data cell under the matching title. If titles repeat,
                // the last match is used.
                for (int j = 0; j < titleRow.size(); j++) {
                    if (StringUtils.equals(titleRow.get(j), columnDesc)) {
                        value = dataRow.get(j);
                    }
                }
                // The entries are rebuilt in the ",≡" and ":≡" form that detail reads from the
                // cache, so the layout loop below is the same as in detail.
                columnNamesList.add(columnDesc + ":≡" + value + ":≡" + col);
            }
        }
        String columnnames = StringUtils.join(columnNamesList, ",≡");

        int columnNum_int = 2;
        if (Tool.isInt(columnNum)) {
            columnNum_int = Integer.parseInt(columnNum);
        }
        int cols = columnNum_int * 2;
        int recols = 0;
        List<String> columnnames_list = Tool.getStrToStrList(columnnames, ",≡");
        int row = 1;
        ArrayList<Map<String, Object>> tdList = new ArrayList<Map<String, Object>>();
        Map<Integer, ArrayList<Map<String, Object>>> rowMap = new HashMap<Integer, ArrayList<Map<String, Object>>>();
        Map<String, Object> valueMap = new HashMap<String, Object>();
        rowMap.put(row, tdList);
        for (int i = 0; i < columnnames_list.size(); i++) {
            Map<String, Object> tdInfo = new HashMap<String, Object>();
            String mergeCells = "1";
            List<String> columnshow_list = Tool.getStrToStrList(columnnames_list.get(i), ":≡");
            if (columnshow_list.size() > 2) {
                mergeCells = StringUtils.isBlank(columnshow_list.get(2)) ? "1" : columnshow_list.get(2);
            }
            String showname = columnshow_list.get(0);
            String showvalue = "";
            if (columnshow_list.size() > 1) {
                showvalue = columnshow_list.get(1);
            }
            valueMap.put(showname, showvalue);
            tdInfo.put("showName", showname);
            tdInfo.put("showValue", showvalue);

            String styleDescWidth = "";
            if (!Tool.isNull(descWidth)) {
                if (!descWidth.endsWith("px") && !descWidth.endsWith("%")) {
                    descWidth += "px";
                }
                styleDescWidth = styleDescWidth + "width:" + descWidth;
            }
            tdInfo.put("descWidth", styleDescWidth);

            if (Integer.parseInt(mergeCells) == cols) {
                ArrayList<Map<String, Object>> currentList = rowMap.get(row);
                if (!currentList.isEmpty()) {
                    int sumColspan = 0;
                    for (int k = 0; k < currentList.size(); k++) {
                        sumColspan++;
                        Integer curentMerge = Integer.parseInt((String) currentList.get(k).get("mergeCells"));
                        sumColspan += curentMerge;
                        if (k == currentList.size() - 1) {
                            currentList.get(k).put("mergeCells", curentMerge + (cols - sumColspan));
                        }
                    }
                    row++;
                    ArrayList<Map<String, Object>> newTdList = new ArrayList<Map<String, Object>>();
                    rowMap.put(row, newTdList);
                }
                recols = cols;
            } else {
                recols++;
                if (recols + Integer.parseInt(mergeCells) + 1 >= cols) {
                    mergeCells = String.valueOf(cols - recols);
                }
                recols = recols + Integer.parseInt(mergeCells);
                if (i == columnnames_list.size() - 1) {
                    mergeCells = String.valueOf(Integer.parseInt(mergeCells) + cols - recols);
                }
            }
            tdInfo.put("mergeCells", mergeCells);
            rowMap.get(row).add(tdInfo);

            if (recols == cols && i != columnnames_list.size() - 1) {
                row++;
                ArrayList<Map<String, Object>> newTdList = new ArrayList<Map<String, Object>>();
                rowMap.put(row, newTdList);
                recols = 0;
            }

        }

        // jsppage here comes from the report's action configuration, not from a request parameter.
        if (Tool.isNull(jsppage)) {
            jsppage = "report/reportmanager/report_form_look";
        }
        ModelAndView rtn = new ModelAndView(jsppage);
        rtn.addObject("paramMap", paramMap);
        rtn.addObject("cols", cols);
        if (Tool.isNull(descWidth)) {
            descWidth = "0";
        }
        rtn.addObject("descWidth", descWidth);
        rtn.addObject("rowMap", rowMap);
        rtn.addObject("col", valueMap);
        if (!Tool.isNull(width)) {
            rtn.addObject("width", width);
        }
        return rtn;
    }

    /**
     * 判断视图名称是否为视图目录下的相对路径（不含上级目录及前缀指令）
     */
    private static boolean isRelativeViewName(String viewName) {
        // A colon covers prefixes such as "redirect:" and "forward:", which Spring's view
        // resolution treats specially, so any name containing one is rejected.
        if (viewName.indexOf(':') >= 0) {
            return false;
        }
        // Backslashes are made forward slashes before splitting, so "a\..\b" and "a/../b" both
        // fail on the ".." segment. Names such as "a/b" or "..x" pass.
        for (String segment : viewName.replace('\\', '/').split("/")) {
            if ("..".equals(segment.trim())) {
                return false;
            }
        }
        return true;
    }

    @RequestMapping(value = "/report/cacheOverTime")
    @ResponseBody
    public String cacheOverTime(String cacheKey, String xmlname) {
        // Lets a page find out whether a detail entry is still cached before opening detail. It
        // returns "success" only when both the report's map and the record's key exist.
        Map<String, Object> rowDetail = (Map<String, Object>) EhcacheManager.getElementValueFromCache("reportDetailCache", xmlname);

        if (rowDetail != null && rowDetail.get(cacheKey) != null) {
            return "success";
        }
        return "缓存已失效，请刷新列表页！";
    }


    /**
     * @Description: 执行切面
     * @param: @param reportTbale
     * @param: @param xmlParse
     * @param: @param loginid
     * @param: @param loginname
     * @return: void
     */
    private void aspectFunciton(ReportTable reportTbale, ReportXmlParse xmlParse, String loginid, String loginname) {
        // A reporting hook runs only when both a class path and a method name are configured as
        // resources. It gets the table, the parse, the login id and the login name, so it can
        // change the table before it is written.
        if (!Tool.isNull(ResInfo.getResValue("thsreport_logclasspath")) && !Tool.isNull(ResInfo.getResValue("thsreport_logfunction"))) {

            try {
                // The login values reach here through String.valueOf, so a missing user arrives as
                // the text "null", not as null.
                Object[] creatorArgs = new Object[]{reportTbale, xmlParse, loginid, loginname};
                Class<?>[] creatorArgsClass = new Class<?>[creatorArgs.length];
                for (int i = 0; i < creatorArgs.length; i++) {
                    // Parameter types are the runtime classes of the arguments. The configured
                    // method must be public and declare exactly those classes, or getMethod
                    // throws. The Class object is passed as the invoke target, which Method.invoke
                    // ignores when the method is static.
                    creatorArgsClass[i] = creatorArgs[i].getClass();
                }
                // 根据类获取类对象
                Class<?> myClass = Class.forName(ResInfo.getResValue("thsreport_logclasspath"));
                //根据方法名和对应参数的类型确定一个方法
                Method method = myClass.getMethod(ResInfo.getResValue("thsreport_logfunction"), creatorArgsClass);
                //执行方法
                method.invoke(myClass, creatorArgs);

            } catch (Exception e) {
                // Any failure to find or run the hook is printed and ignored, and the export goes
                // on with the table unchanged by the hook.
                e.printStackTrace();
            }
        }

    }


    /**
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping(value = "/report/showCols", method = RequestMethod.GET)
    public ModelAndView setShowCols(HttpServletRequest request
            , @RequestParam String xmlname) throws Exception {
        // Column choices are cached per report and per session under the key "xmlname_sessionId".
        // If nothing is cached, the view receives null.
        ModelAndView mav = new ModelAndView("report/reportmanager/reportlist-showcols");
        List<ReportCanSelectColumn> reportCanSelectColumns = (List<ReportCanSelectColumn>) EhcacheManager.getElementValueFromCache("reportShowColsCache", xmlname + "_" + RequestHelper.getSession().getId());
        mav.addObject("reportCanSelectColumns", reportCanSelectColumns);
        mav.addObject("xmlname", xmlname);
        return mav;
    }

    @RequestMapping(value = "/report/showCols", method = RequestMethod.POST)
    @ResponseBody
    public String showCols(HttpServletRequest request
            , @RequestParam String xmlname) throws Exception {
        // Posted values are 1-based column numbers, while each column's stored index is 0-based;
        // hence the +1 when comparing.
        String[] canShowColsArr = request.getParameterValues("showCols");
        List<ReportCanSelectColumn> reportCanSelectColumns = (List<ReportCanSelectColumn>) EhcacheManager.getElementValueFromCache("reportShowColsCache", xmlname + "_" + RequestHelper.getSession().getId());
        if (reportCanSelectColumns != null) {
            String canShowCols = ArrayUtil.join(canShowColsArr);
            for (ReportCanSelectColumn reportCanSelectColumn : reportCanSelectColumns) {
                // Wrapping both sides in commas makes a number match only a whole entry of the
                // joined list. With "1,11", column 1 matches ",1," and is not also matched through
                // "11".
                if (("," + canShowCols + ",").contains("," + (Integer.parseInt(reportCanSelectColumn.getIndex()) + 1) + ",")) {
                    reportCanSelectColumn.setHidden(false);
                } else {
                    reportCanSelectColumn.setHidden(true);
                }
            }
            // Each cached column is marked shown or hidden, and the list is put back under the
            // same session key. If nothing was cached for this session, nothing is stored and
            // "success" is still returned.
            EhcacheManager.putElementToCache("reportShowColsCache", xmlname + "_" + RequestHelper.getSession().getId(), reportCanSelectColumns);
        }
        return "success";
    }

    /**
     * @Description: 用于导出excel时的详情列导出实现
     * @param: @param reportTbale
     * @param: @param xmlParse
     * @param: @param useDetail
     * @return: void
     */
    private void adjustReportTableWithDetail(ReportTable reportTbale, ReportXmlParse xmlParse, String useDetail) {
        // Marks for export the cells named in a saveDetailsPage action's column setting. With
        // useDetail "true" the first such action is used; otherwise only the action whose id
        // equals useDetail.
        ArrayList<ReportXmlAction> actionlist = xmlParse.getXmlActiomList();

        String detailColumn = "";
        for (int i = 0; i < actionlist.size(); i++) {
            ReportXmlAction action = actionlist.get(i);
            if ("saveDetailsPage".equals(action.getFunction())) {
                HashMap<String, String> paramMap = action.getParamMap();
                if ("true".equals(useDetail) || useDetail.equals(action.getActionId())) {
                    detailColumn = paramMap.get("column");
                    break;
                }
            }
        }
        //此处用于记录需要导出的列
        List<String> columnList = new ArrayList<>();
        if (!Tool.isNull(detailColumn)) {
            // The regex splits on a comma optionally followed by "≡", so both the plain "," form
            // and the ",≡" form are accepted.
            String[] columnSplit = detailColumn.split(",≡?");
            for (String column : columnSplit) {
                if (!Tool.isNull(column)) {
                    // Only the part before the first ":" is kept, trimmed. "age:Age:2" yields
                    // column name "age".
                    String[] temp = column.split(":");
                    columnList.add(temp[0].trim());
                }
            }
        }
        // Matching is by exact column name, and cells are only ever switched to exported, never
        // back. No matching action or an empty column setting leaves the table unchanged.
        for (ReportRow reportRow : reportTbale.getReportRows()) {
            for (ReportCell reportCell : reportRow.getReportCells()) {
                if (columnList.contains(reportCell.getColname())) {
                    reportCell.setIsexport(true);
                }
            }
        }
    }

}
