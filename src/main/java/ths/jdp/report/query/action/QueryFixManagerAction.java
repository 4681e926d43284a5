/*
 * Handles a request that turns a topic into a fixed query report. It copies a report template to a
 * timestamped XML file, loads the topic's tables and columns through TransformManager, and writes
 * one request parameter plus one where element for each selectable column into that file via
 * ReportXmlManagerDataService. The browser is then redirected to the report list page, which is
 * given the new file name. isInsideFolder checks the file path built from the request before
 * anything is written.
 */
package ths.jdp.report.query.action;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.core.web.BaseController;
import ths.jdp.custom.util.FileUtil;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.datasource.dao.ReportXmlDao;
import ths.jdp.report.fixedreport.bean.ReportXmlParam;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManagerDataService;
import ths.jdp.report.query.bean.ReportQuery;
import ths.jdp.report.query.service.QueryManager;
import ths.jdp.report.query.service.TransformManager;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.bean.MetadataTableColumn;

/**
 * 多表联合查询控制层
 */
@Controller
public class QueryFixManagerAction extends BaseController {

    @Autowired
    private QueryManager queryManager;

    /**
     * Writes parameters and where elements into the generated report XML; managerParam is given
     * the bare file name, while saveWhereByChildElement is given the full path.
     */
    @Autowired
    private ReportXmlManagerDataService reportXmlManagerDataService;

    @Autowired
    private ReportXmlDao reportXmlManagerDao;

    /**
     * 根据主题生成固定查询报表xml，并跳转到报表页面
     *
     * @param response
     * @throws Exception
     */

    @RequestMapping("report/queryfaxmanager/applyQuery")
    public void applyQuery(
            @RequestParam HashMap<String, String> paramMap,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // getSession(false) does not create a session, so this expects one to exist already;
        // otherwise getAttribute is called on null.
        String login_minareacode = String.valueOf(request.getSession(false).getAttribute("login_minareacode"));
        paramMap.put("login_minareacode", login_minareacode);
        HashMap<String, String> returnMap = new HashMap<String, String>();
        String topicxmlname = paramMap.get("topicxmlname");

        List<MetadataTableColumn> showColumns = new ArrayList<MetadataTableColumn>();
        List<MetadataTableColumn> selectColumns = new ArrayList<MetadataTableColumn>();

        // The millisecond suffix gives each run its own file; for example, topic "sales" at
        // millisecond 1000 gives "sales_1000".
        String xmltempname = topicxmlname + "_" + System.currentTimeMillis();
        String xmlfullpath = Path.REPORTQUERYFIX_PATH + xmltempname + ".xml";
        String templatename = Path.REPORTTEMPLATE_PATH + "thsreporttopicview.xml";
        // topicxmlname comes from the request, so a value such as "../x" would resolve outside the
        // query folder. Any path that resolves outside the query folder is answered with 400
        // before the template is copied.
        if (!isInsideFolder(Path.REPORTQUERYFIX_PATH, xmlfullpath)) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // The copy must come before the param and where writes below, which edit this file in
        // place.
        FileUtil.copy(templatename, xmlfullpath);

        //根据主题获取表、展示项、过滤项
        ReportQuery reportQuery = new ReportQuery();
        reportQuery.setTopic(topicxmlname);
        // Looked up by bean name rather than injected. initReportTopic fills reportQuery's
        // ReportTopic, which the loop below reads.
        TransformManager transformManager = (TransformManager) SpringContextHelper
                .getBean("transformManager");
        transformManager.initReportTopic(reportQuery);

        List<MetadataTable> showTables = reportQuery.getReportTopic().getListMetadataTable();
        for (int i = 0; i < showTables.size(); i++) {
            MetadataTable metadataTable = showTables.get(i);
            List<MetadataTableColumn> thisMetadataTableColumns = metadataTable.getListTableColumn();
            for (int j = 0; j < thisMetadataTableColumns.size(); j++) {
                MetadataTableColumn metadataTableColumn = thisMetadataTableColumns.get(j);
                // Each column's table is rewritten to schema.code; for example, schema rpt and
                // code t_area give rpt.t_area. A column flagged both show and select goes into
                // both lists.
                metadataTableColumn.setTable(metadataTable.getSchema() + "." + metadataTable.getCode());
                if ("true".equalsIgnoreCase(metadataTableColumn.getIsShow())) {
                    showColumns.add(metadataTableColumn);
                }
                if ("true".equalsIgnoreCase(metadataTableColumn.getIsSelect())) {
                    selectColumns.add(metadataTableColumn);
                }
            }
        }
        reportQuery.setShowColumnsList(showColumns);

        for (int i = 0; i < selectColumns.size(); i++) {
            MetadataTableColumn selectColumn = selectColumns.get(i);
            ///--------------------生成对应的request，写进固定查询报表
            ReportXmlParam curEditParam = new ReportXmlParam();
            curEditParam.setId(String.valueOf(System.currentTimeMillis()));
            curEditParam.setFormat("request");
            // The parameter name and its replace token are both the column code, which the where
            // element's default value below refers to.
            curEditParam.setName(selectColumn.getCode());
            curEditParam.setReplace(selectColumn.getCode());
            curEditParam.setContent("");
            reportXmlManagerDataService.managerParam(curEditParam, xmltempname);

            ///生成对应的查询语句元素

            HashMap<String, String> queryMap = new HashMap<String, String>();

            queryMap.put("id", String.valueOf(System.currentTimeMillis()));
            queryMap.put("querysourcetype", "paramlist");
            queryMap.put("name", selectColumn.getCode());
            queryMap.put("showname", selectColumn.getDisplayName());
            // A blank input type falls back to a plain input box.
            if (Tool.isNull(selectColumn.getInputType())) {
                queryMap.put("type", "input");
            } else {
                queryMap.put("type", selectColumn.getInputType());
            }
            // Every generated filter uses a like comparison and defaults to the request-parameter
            // placeholder; for example, column AREA gets the default value {AREA}.
            queryMap.put("contrast", "like");
            queryMap.put("event", "");
            queryMap.put("jsfunction", "");
            queryMap.put("defaultvalue", "{" + selectColumn.getCode() + "}");
            queryMap.put("datetype", selectColumn.getDateType());
            queryMap.put("coltext", selectColumn.getDictionary());
            reportXmlManagerDataService.saveWhereByChildElement(queryMap, xmlfullpath, -1);
        }

        log.info("报表生成结束，报表路径：" + xmlfullpath);
        // The redirect passes the generated name without ".xml", together with the original topic
        // name.
        response.sendRedirect(request.getContextPath() + "/report/list.vm?xmlname=" + xmltempname + "&topicxmlname=" + topicxmlname);

    }

    /**
     * Resolves both paths canonically, which collapses ".." segments, then tests the prefix with a
     * trailing separator. So base /data/q accepts /data/q/a.xml but not /data/qx/a.xml. A null
     * base resolves to the working directory.
     */
    private static boolean isInsideFolder(String base, String path) throws IOException {
        String basePath = new File(base == null ? "" : base).getCanonicalPath();
        String filePath = new File(path).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }
}
