/*
 * Spring MVC controller behind a report designer that edits a report's XML definition, one request
 * per setting. Most write endpoints hand the request parameters to ReportXmlManagerDataService,
 * often through writeActionToXml with a fixed template id, and answer with a small JSON object
 * holding message, operate and xmlname. The view endpoints load the parsed XML through
 * getXmlContent, copy its data settings (datatype, datasource and the SQL text, URL-encoded as
 * cdata) into paramMap, ask the service for the column list and render the view named by jumpurl
 * as passed through ReportXmlManagerChartAction.checkViewName. The only state kept between
 * requests is the injected service and DAO; each request works on its own paramMap and parse
 * object.
 */
package ths.jdp.report.fixedreport.action;

import com.alibaba.druid.sql.SQLUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.web.BaseController;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.datasource.dao.ReportDataSourceManager;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;
import ths.jdp.report.fixedreport.bean.ReportColumns;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportToolbarQuery;
import ths.jdp.report.fixedreport.bean.ReportXmlDataCol;
import ths.jdp.report.fixedreport.bean.ReportXmlParam;
import ths.jdp.report.fixedreport.service.ReportMap;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.report.fixedreport.service.creator.ReportCrosstabs;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManagerDataService;
import ths.jdp.report.table.dao.TableDao;
import ths.jdp.util.JsonUtil;

@Controller
public class ReportXmlManagerDataAction extends BaseController {

    /**
     * Every handler that changes the report XML delegates to this service; nothing in this
     * controller writes the file itself.
     */
    @Autowired
    private ReportXmlManagerDataService reportXmlManagerDataService;
    @Autowired
    protected TableDao tableDao;

    /**
     * 保存复选框
     *
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    @RequestMapping("/report/reportmanagerData/saveCheckbox")
    @ResponseBody
    public String saveCheckbox(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // 写action到xml
        reportXmlManagerDataService.writeActionToXml(paramMap, xmlname, "saveCheckbox");

        // The success reply is built only after writeActionToXml returns; if the service throws,
        // the exception leaves the handler and none of this JSON is produced. operate is the
        // string "true", not a JSON boolean.
        Map outJSONStr = new HashMap();
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");

        // json-lib turns the map into an object string such as
        // {"xmlname":"r1","message":"操作成功！","operate":"true"}; key order follows the HashMap and
        // is not fixed.
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    //单选
    @RequestMapping("/report/reportmanagerData/saveRadio")
    @ResponseBody
    public String saveRadio(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // 写action到xml
        reportXmlManagerDataService.writeActionToXml(paramMap, xmlname, "saveRadio");

        // Same flow as saveCheckbox; only the template id passed to writeActionToXml differs
        // ("saveRadio").
        Map outJSONStr = new HashMap();
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");

        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/saveDetailsPage")
    @ResponseBody
    public String saveDetailsPage(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname, String[] column) throws Exception {
        // The selected columns are joined with ",≡" and stored under "column", replacing any
        // "column" request parameter. jumppage splits this stored value on the same ",≡" and takes
        // the text before ":" as the column name, so both sides must keep the same separator.
        // Example: {"a:x","b:y"} becomes "a:x,≡b:y"; a null array becomes "".
        paramMap.put("column", arrayToStr(column, ",≡"));
        // 写action到xml
        reportXmlManagerDataService.writeActionToXml(paramMap, xmlname, "saveDetailsPage");

        Map outJSONStr = new HashMap();
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");

        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * 保存JSP
     *
     * @param paramMap
     * @param xmlname
     * @return
     */
    @RequestMapping("/report/reportmanagerData/createDetailsPage")
    @ResponseBody
    public String createDetailsPage(@RequestParam HashMap<String, String> paramMap, String xmlname, String[] column, String isCover) {
        // Unlike the save handlers, the reply has no message key; it carries the path of the
        // generated detail page instead.
        Map outJSONStr = new HashMap();

        // createDetailJSP2 receives the raw column array, not the joined string that
        // saveDetailsPage stores.
        reportXmlManagerDataService.createDetailJSP2(paramMap, xmlname, column);
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("operate", "true");
        // Example: xmlname "sales" gives pageName "sales_form_look" and the reply path
        // "reportcustom/reportdetail/sales_form_look".
        String pageName = xmlname + "_form_look";
        outJSONStr.put("pageName", "reportcustom/reportdetail/" + pageName);

        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * Joins the array with the separator between elements and none after the last. When
     * Tool.isNull accepts the separator, "," is used instead. A null array yields ""; a null
     * element is appended as the text "null" by StringBuilder. Example: {"a","b","c"} with ",≡"
     * gives "a,≡b,≡c".
     */
    private String arrayToStr(String[] column, String seperator) {
        if (Tool.isNull(seperator)) {
            seperator = ",";
        }
        StringBuilder builder = new StringBuilder();
        if (column != null) {
            for (int i = 0; i < column.length; i++) {
                builder.append(column[i]);
                // Skipping the separator after index length-1 avoids a trailing separator, which
                // would leave an empty last piece when the value is split again.
                if (i != column.length - 1) {
                    builder.append(seperator);
                }
            }
        }
        return builder.toString();
    }

    /**
     * 保存SQL
     *
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    @RequestMapping("/report/reportmanagerData/saveColSql")
    @ResponseBody
    public String saveColSql(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        reportXmlManagerDataService.saveColSql(request, paramMap, xmlname);

        // The reply uses the key "datasetname" rather than "xmlname" for the same xmlname value,
        // so callers of this endpoint read a different key than the other save handlers.
        Map outJSONStr = new HashMap();
        outJSONStr.put("datasetname", xmlname);
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");

        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/showDatasetList")
    public ModelAndView showDatasetList(@RequestParam HashMap<String, String> paramMap, String xmlname, String jumpurl) throws Exception {
        // The dataset list is a list of string lists built by the service from paramMap and
        // xmlname; it goes to the view unchanged.
        List<List<String>> dataSetList = reportXmlManagerDataService.getDatasetList(paramMap, xmlname);

        // The view name is jumpurl as returned by ReportXmlManagerChartAction.checkViewName; the
        // same call is used by every view endpoint here.
        ModelAndView result = new ModelAndView(ReportXmlManagerChartAction.checkViewName(jumpurl));
        result.addObject("paramMap", paramMap);
        result.addObject("xmlname", xmlname);
        result.addObject("dataSetList", dataSetList);

        return result;
    }

    /**
     * 保存数据格式
     *
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    @RequestMapping("/report/reportmanagerData/saveDataFormat")
    @ResponseBody
    public String saveDataFormat(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // scopetype decides which location keys survive. "row" keeps row and blanks col, celrow
        // and celcol; "col" keeps col and blanks row, celrow and celcol; "cel" keeps celrow and
        // celcol and blanks col and row. Any other or missing scopetype leaves all keys as sent.
        // The keys are set to "" rather than removed, so they still reach writeActionToXml, with
        // empty values instead of whatever the form submitted.
        String templateid = "dataFormat";
        // equalsIgnoreCase is called on the literal, so a missing scopetype (null from the map)
        // simply fails every branch instead of throwing.
        if ("row".equalsIgnoreCase(paramMap.get("scopetype"))) {
            paramMap.put("col", "");
            paramMap.put("celrow", "");
            paramMap.put("celcol", "");
        } else if ("col".equalsIgnoreCase(paramMap.get("scopetype"))) {
            paramMap.put("row", "");
            paramMap.put("celrow", "");
            paramMap.put("celcol", "");
        } else if ("cel".equalsIgnoreCase(paramMap.get("scopetype"))) {
            paramMap.put("col", "");
            paramMap.put("row", "");
        }
        // 写action到xml
        reportXmlManagerDataService.writeActionToXml(paramMap, xmlname, templateid);

        Map outJSONStr = new HashMap();
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");

        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * 保存动态数据集
     *
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    @RequestMapping("/report/reportmanagerData/saveDataset")
    @ResponseBody
    public String saveDataset(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // setDataset gets the whole parameter map; this handler adds nothing to it.
        reportXmlManagerDataService.setDataset(paramMap, xmlname);
        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * 展示交叉表参数
     *
     * @param request
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    @RequestMapping("/report/reportmanagerData/showCrosstabs")
    @ResponseBody
    public String showCrosstabs(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // Reads the stored crosstab parameters from the report creator. The boolean argument to
        // getXmlContent is false here, while showColumns, toDetailsPage and saveColumns pass true.
        ReportXmlParse xmlParse = this.reportXmlManagerDataService.getXmlContent(request, xmlname, false);
        Map<String, String> params = xmlParse.getReportCreator().getParams();

        // The parameters are serialised to a JSON string and nested as a string under "message",
        // so the client must parse the reply and then parse message again. Example: params {a=1}
        // gives message "{\"a\":\"1\"}".
        JSONObject jsonArray = JSONObject.fromObject(params);
        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", jsonArray.toString());
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonResultArray = JSONObject.fromObject(outJSONStr);
        return jsonResultArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/setCrosstabs")
    @ResponseBody
    public String setCrosstabs(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // setCrosstabs stores the crosstab settings through the service; the reply is the fixed
        // success JSON.
        reportXmlManagerDataService.setCrosstabs(paramMap, xmlname);
        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/testCrosstabs")
    @ResponseBody
    public String testCrosstabs(Paging page, HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // Builds a fresh parse object straight from the request instead of through the service,
        // then overwrites its creator parameters with this request's paramMap. Those parameters
        // are applied only to this in-memory object; the handler itself writes nothing.
        ReportXmlParse xmlParse = new ReportXmlParse(request, xmlname);
        xmlParse.getReportCreator().setParams(paramMap);
        // The table is built into a throwaway ReportTable; only success or failure reaches the
        // client, never the table content.
        ReportTable reportTable = new ReportTable();
        HashMap outJSONStr = new HashMap();
        // Only exceptions from createReport are caught and reported as operate "false" with the
        // exception message appended; failures in the ReportXmlParse constructor or setParams
        // occur before the try and propagate.
        try {
            ReportCrosstabs.createReport(reportTable, xmlParse, page);
            outJSONStr.put("message", "操作成功！");
            outJSONStr.put("operate", "true");
            outJSONStr.put("xmlname", xmlname);
        } catch (Exception e) {
            outJSONStr.put("message", "操作失败！" + e.getMessage());
            outJSONStr.put("operate", "false");
            outJSONStr.put("xmlname", xmlname);
            e.printStackTrace();
        }
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/setNormaltabs")
    @ResponseBody
    public String setNormaltabs(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // setNormaltabs is the non-crosstab counterpart of setCrosstabs and returns the same fixed
        // success JSON.
        reportXmlManagerDataService.setNormaltabs(paramMap, xmlname);
        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/testSql")
    @ResponseBody
    public String testSql(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // paramMap is replaced by the map the service returns, and only its "message" entry is
        // sent back; this reply has no operate or xmlname key.
        paramMap = reportXmlManagerDataService.testCreatorData(request, paramMap, xmlname);
        Map outJSONStr = new HashMap();
        outJSONStr.put("message", paramMap.get("message"));
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * 保存设置内容
     *
     * @param request
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    @RequestMapping("/report/reportmanagerData/saveCreatorData")
    @ResponseBody
    public String saveCreatorData(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // The request is passed through so the service can read more than the bound parameter map.
        reportXmlManagerDataService.saveCreatorData(request, paramMap, xmlname);
        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * The template id written is "addDescription", not the endpoint name; the third argument to
     * writeActionToXml is the template id.
     */
    @RequestMapping("/report/reportmanagerData/setDescription")
    @ResponseBody
    public String setDescription(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // 写action到xml
        reportXmlManagerDataService.writeActionToXml(paramMap, xmlname, "addDescription");

        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * Template id "setOrderCol"; the reply is the same fixed success JSON.
     */
    @RequestMapping("/report/reportmanagerData/setOrderCol")
    @ResponseBody
    public String setOrderCol(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // 写action到xml
        reportXmlManagerDataService.writeActionToXml(paramMap, xmlname, "setOrderCol");

        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * Template id "addDataColumn"; the reply is the same fixed success JSON.
     */
    @RequestMapping("/report/reportmanagerData/setDataColumn")
    @ResponseBody
    public String setDataColumn(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // 写action到xml
        reportXmlManagerDataService.writeActionToXml(paramMap, xmlname, "addDataColumn");

        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("operate", "true");
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * Template id "convertDataColumn"; the reply is the same fixed success JSON.
     */
    @RequestMapping("/report/reportmanagerData/setDataConvert")
    @ResponseBody
    public String setDataConvert(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // 写action到xml
        reportXmlManagerDataService.writeActionToXml(paramMap, xmlname, "convertDataColumn");

        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("operate", "true");
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * Template id "setInsert"; the reply is the same fixed success JSON.
     */
    @RequestMapping("/report/reportmanagerData/setInsert")
    @ResponseBody
    public String setInsert(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // 写action到xml
        reportXmlManagerDataService.writeActionToXml(paramMap, xmlname, "setInsert");

        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("operate", "true");
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * Template id "setTooltip"; the reply is the same fixed success JSON.
     */
    @RequestMapping("/report/reportmanagerData/setTooltip")
    @ResponseBody
    public String setTooltip(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // 写action到xml
        reportXmlManagerDataService.writeActionToXml(paramMap, xmlname, "setTooltip");

        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * Template id "setDataImg"; the reply is the same fixed success JSON.
     */
    @RequestMapping("/report/reportmanagerData/setDataImg")
    @ResponseBody
    public String setDataImg(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // 写action到xml
        reportXmlManagerDataService.writeActionToXml(paramMap, xmlname, "setDataImg");

        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/setIndex")
    @ResponseBody
    public String setIndex(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // Uses a dedicated service method instead of writeActionToXml.
        reportXmlManagerDataService.setIndex(paramMap, xmlname);
        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/setPrecision")
    @ResponseBody
    public String setPrecision(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // Same scopetype blanking as saveDataFormat: row, col or cel keeps only its own location
        // keys and blanks the rest with "". If the scope keys change, both blocks need to change
        // together. The cleaned map then goes to setPrecision rather than writeActionToXml.
        if ("row".equalsIgnoreCase(paramMap.get("scopetype"))) {
            paramMap.put("col", "");
            paramMap.put("celrow", "");
            paramMap.put("celcol", "");
        } else if ("col".equalsIgnoreCase(paramMap.get("scopetype"))) {
            paramMap.put("row", "");
            paramMap.put("celrow", "");
            paramMap.put("celcol", "");
        } else if ("cel".equalsIgnoreCase(paramMap.get("scopetype"))) {
            paramMap.put("col", "");
            paramMap.put("row", "");
        }

        reportXmlManagerDataService.setPrecision(paramMap, xmlname);

        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/setShowValue")
    @ResponseBody
    public String setShowValue(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // setShowValue receives the unmodified parameter map.
        reportXmlManagerDataService.setShowValue(paramMap, xmlname);
        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/setUrlCol")
    @ResponseBody
    public String setUrlCol(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // setUrlCol receives the unmodified parameter map.
        reportXmlManagerDataService.setUrlCol(paramMap, xmlname);
        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/saveData")
    @ResponseBody
    public String saveData(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {

        // The reply is the service's own map, so message and operate come from the service, and
        // xmlname is added or overwritten here. The service must return a non-null map because
        // xmlname is put into it directly.
        HashMap outJSONStr = reportXmlManagerDataService.saveData(request, paramMap, xmlname);
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/saveApiData")
    @ResponseBody
    public String saveApiData(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {

        // Same contract as saveData but through saveApiData; the service's map is the reply.
        HashMap outJSONStr = reportXmlManagerDataService.saveApiData(request, paramMap, xmlname);
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/showColumns")
    public ModelAndView showColumns(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname, String jumpurl) throws Exception {
        // The parse is loaded with the flag true. datatype and datasource are copied from it so
        // the service and the view see the report's current data settings.
        ReportXmlParse xmlParse = reportXmlManagerDataService.getXmlContent(request, xmlname, true);
        paramMap.put("datatype", xmlParse.getXmldata().getDatatype());
        paramMap.put("datasource", xmlParse.getXmldata().getDatasource());
        // A SQL text rejected by Tool.isNull becomes "", so the encoding below always gets a
        // string.
        String sql = Tool.isNull(xmlParse.getXmldata().getDatatext()) ? "" : xmlParse.getXmldata().getDatatext();
        // UTF-8 form encoding turns spaces into "+", so "select a from t" is stored as
        // "select+a+from+t"; whoever reads cdata must decode it.
        sql = URLEncoder.encode(sql, "UTF-8");
        paramMap.put("cdata", sql);
        // The service builds the column list from the filled-in paramMap together with the parse
        // object.
        ArrayList<ReportXmlDataCol> columns = reportXmlManagerDataService.showColumns(paramMap, xmlname, xmlParse);
        // The full dictionary map is passed to the view alongside the columns.
        Map<String, ReportDictionary> dictionaryMap = DictionaryContext.getAllDictionary();

        ModelAndView result = new ModelAndView(ReportXmlManagerChartAction.checkViewName(jumpurl));
        result.addObject("xmlname", xmlname);
        result.addObject("columns", columns);
        result.addObject("dictionaryMap", dictionaryMap);
        result.addObject("paramMap", paramMap);

        return result;
    }

    @RequestMapping("/report/reportmanagerData/showCrossTabs")
    public ModelAndView showCrossTabs(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname, String jumpurl) throws Exception {
        // The path differs from showCrosstabs only in the capital T; this one renders a view,
        // while showCrosstabs returns JSON. Only datatype and datasource are copied, and the whole
        // parse object goes to the view.
        ReportXmlParse xmlParse = reportXmlManagerDataService.getXmlContent(request, xmlname, false);
        paramMap.put("datatype", xmlParse.getXmldata().getDatatype());
        paramMap.put("datasource", xmlParse.getXmldata().getDatasource());

        ModelAndView result = new ModelAndView(ReportXmlManagerChartAction.checkViewName(jumpurl));
        result.addObject("xmlname", xmlname);
        result.addObject("paramMap", paramMap);
        result.addObject("xmlParse", xmlParse);
        return result;
    }

    /**
     * 获取要展示的所有列
     *
     * @param request
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    @RequestMapping("/report/reportmanagerData/showColumnsScr")
    @ResponseBody
    public List<Map<String, Object>> showColumnsScr(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // sql cannot be null after the Tool.isNull substitution; an empty SQL text returns null
        // without looking for columns.
        ReportXmlParse xmlParse = reportXmlManagerDataService.getXmlContent(request, xmlname, true);
        String sql = Tool.isNull(xmlParse.getXmldata().getDatatext()) ? "" : xmlParse.getXmldata().getDatatext();
        if ("".equals(sql) || sql == null) {
            return null;
        }
        //格式化后输出
        String sqlType = ReportXmlManagerDataService.getDruidSqlType(xmlParse);
        String result = SQLUtils.format(sql, sqlType);
        System.out.println("格式化后输出：\n" + result);
        System.out.println("*********************");

        // getColumnsScr receives the unformatted sql together with the same dialect and the
        // request parameters.
        List<Map<String, Object>> columnsScr = reportXmlManagerDataService.getColumnsScr(xmlParse, sql, sqlType, paramMap);
        return columnsScr;
    }

    @RequestMapping("/report/reportmanagerData/toDetailsPage")
    public ModelAndView toDetailsPage(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname, String jumpurl) throws Exception {
        // Same preparation as showColumns, but line breaks and tabs are replaced before encoding,
        // and no dictionary map is added.
        ReportXmlParse xmlParse = reportXmlManagerDataService.getXmlContent(request, xmlname, true);
        paramMap.put("datatype", xmlParse.getXmldata().getDatatype());
        paramMap.put("datasource", xmlParse.getXmldata().getDatasource());
        // Each carriage return, line feed and tab becomes one space, so "a\r\nb" becomes "a  b"
        // with two spaces; the SQL then encodes without %0D or %0A.
        String sql = Tool.isNull(xmlParse.getXmldata().getDatatext()) ? "" : xmlParse.getXmldata().getDatatext().replaceAll("\r|\n|\t", " ");
        sql = URLEncoder.encode(sql, "UTF-8");
        paramMap.put("cdata", sql);
        ArrayList<ReportXmlDataCol> columns = reportXmlManagerDataService.showColumns(paramMap, xmlname, xmlParse);
        ModelAndView mv = new ModelAndView(ReportXmlManagerChartAction.checkViewName(jumpurl));
        mv.addObject("xmlname", xmlname);
        mv.addObject("columns", columns);
        mv.addObject("paramMap", paramMap);
        return mv;
    }

    @RequestMapping("/report/reportmanagerData/saveColumns")
    @ResponseBody
    public String saveColumns(ReportColumns reportColumns, HttpServletRequest request, @RequestParam HashMap<String, String> paramMap,
                              String xmlname) throws Exception {
        // Spring binds ReportColumns from the form fields; its column list and the parse object go
        // to the service, whose map becomes the reply. Here cdata is the raw datatext, not
        // URL-encoded as in showColumns.
        ReportXmlParse xmlParse = reportXmlManagerDataService.getXmlContent(request, xmlname, true);
        paramMap.put("datatype", xmlParse.getXmldata().getDatatype());
        paramMap.put("datasource", xmlParse.getXmldata().getDatasource());
        paramMap.put("cdata", xmlParse.getXmldata().getDatatext());
        Map outJSONStr = reportXmlManagerDataService.saveColumns(reportColumns.getColumns(), xmlname, xmlParse);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/managerParam")
    @ResponseBody
    public String managerParam(ReportXmlParam curEditParam, String xmlname) throws Exception {
        // A fresh empty ReportXmlParam stands in when none was bound, so the service never
        // receives null; its result map is returned as is.
        if (curEditParam == null) {
            curEditParam = new ReportXmlParam();
        }
        Map outJSONStr = reportXmlManagerDataService.managerParam(curEditParam, xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * 删除条件
     *
     * @param curEditParam
     * @param xmlname
     * @return
     * @throws Exception
     */
    @RequestMapping("/report/reportmanagerData/deleteParam")
    @ResponseBody
    public String deleteParam(ReportXmlParam curEditParam, String xmlname) throws Exception {
        // Same null guard as managerParam before deleteParam.
        if (curEditParam == null) {
            curEditParam = new ReportXmlParam();
        }
        Map outJSONStr = reportXmlManagerDataService.deleteParam(curEditParam, xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * 保存条件
     *
     * @param request
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    @RequestMapping("/report/reportmanagerData/saveWhere")
    @ResponseBody
    public String saveWhere(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // The parse is loaded before saveWhere because the service takes it as an argument.
        ReportXmlParse xmlParse = reportXmlManagerDataService.getXmlContent(request, xmlname, false);
        // Only the exact, case-sensitive type "date~date" forces contrast to "区间", overriding any
        // contrast the form sent.
        if ("date~date".equals(paramMap.get("type"))) {
            paramMap.put("contrast", "区间");
        }
        Map outJSONStr = reportXmlManagerDataService.saveWhere(paramMap, xmlname, xmlParse);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * 保存隐藏行/列
     *
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    @RequestMapping("/report/reportmanagerData/saveHidden")
    @ResponseBody
    public String saveHidden(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // setHiddenRow blanks col and setHiddenCol blanks row, so only the relevant index reaches
        // the service; any other hiddentype leaves both keys as sent. The match ignores case.
        if ("setHiddenRow".equalsIgnoreCase(paramMap.get("hiddentype"))) {
            paramMap.put("col", "");
        } else if ("setHiddenCol".equalsIgnoreCase(paramMap.get("hiddentype"))) {
            paramMap.put("row", "");
        }
        reportXmlManagerDataService.saveHidden(paramMap, xmlname);

        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    /**
     * 保存显示/隐藏列
     *
     * @param xmlname
     * @return
     * @throws Exception
     */
    @RequestMapping("/report/reportmanagerData/setShowCols")
    @ResponseBody
    public String setShowCols(@RequestParam HashMap<String, String> paramMap, String xmlname, String[] canShowCols, String[] defaultShowCols) throws Exception {
        // Both lists are joined with "," and then every space is removed, including spaces inside
        // a name: {"a b","c"} gives "ab,c". A null array gives "".
        paramMap.put("canShowCols", arrayToStr(canShowCols, ",").replaceAll(" ", ""));
        paramMap.put("defaultShowCols", arrayToStr(defaultShowCols, ",").replaceAll(" ", ""));
        reportXmlManagerDataService.setShowCols(paramMap, xmlname);

        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/saveCountRow")
    @ResponseBody
    public String saveCountRow(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // The reply map is created before the service call; if saveCountRow throws, it is
        // discarded and the exception propagates.
        Map outJSONStr = new HashMap();
        reportXmlManagerDataService.saveCountRow(paramMap, xmlname);
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/saveAggregate")
    @ResponseBody
    public String saveAggregate(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // Same flow as saveCountRow, calling saveAggregate instead.
        Map outJSONStr = new HashMap();
        reportXmlManagerDataService.saveAggregate(paramMap, xmlname);
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/saveColumnParse")
    @ResponseBody
    public String saveColumnParse(@RequestParam HashMap<String, String> paramMap, String xmlname) throws Exception {
        // Template id "columnParse"; there is no preprocessing of the parameters, unlike
        // saveDataFormat.
        String templateid = "columnParse";
        reportXmlManagerDataService.writeActionToXml(paramMap, xmlname, templateid);

        Map outJSONStr = new HashMap();
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");

        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping("/report/reportmanagerData/jumppage")
    public ModelAndView jumppage(ReportXmlParam curEditParam, ReportToolbarQuery curToolbarQuery, HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname, String jumpurl) throws Exception {
        // jumppage renders any designer dialog named by jumpurl and preloads the model it may
        // need: word lists, data source ids, the edited condition, the toolbar query, the Mongo
        // flag and, for an existing action, its ordered columns.
        ReportXmlParse xmlParse = reportXmlManagerDataService.getXmlContent(request, xmlname, false);

        ModelAndView result = new ModelAndView(ReportXmlManagerChartAction.checkViewName(jumpurl));

        Map<String, List<Map<String, String>>> allWord = ReportMap.getAllWord();
        result.addObject("allWord", allWord);
        // The ids of the data sources known to ReportDataSourceManager are added to the model at
        // the end.
        List<String> dataSource = ReportDataSourceManager.getDataSourceInstance().getDataSourceIdList();

        if (curEditParam == null) {
            curEditParam = new ReportXmlParam();
        }
        // When the bound condition has an id, it is replaced by the stored condition whose id
        // matches ignoring case. There is no break, so the last match wins; with no match, the
        // bound object holding only the submitted fields stays.
        if (curEditParam.getId() != null) {
            // 获取条件
            ArrayList<ReportXmlParam> paramList = xmlParse.getParamList();
            for (int i = 0; i < paramList.size(); i++) {
                if (curEditParam.getId().equalsIgnoreCase(paramList.get(i).getId())) {
                    curEditParam = paramList.get(i);
                }
            }
        }

        result.addObject("curEditParam", curEditParam);

        // 是否有mongoTemplate
        MongoTemplate mongoTemplate = null;
        // A failed lookup of the "mongoTemplate" bean is logged at info level and treated as no
        // Mongo source; the view only gets the hasMongo flag.
        try {
            mongoTemplate = (MongoTemplate) SpringContextHelper.getBean("mongoTemplate");
        } catch (Exception e) {
            log.info("无mongoDB数据源配置");
        }

        if (mongoTemplate != null) {
            result.addObject("hasMongo", true);
        } else {
            result.addObject("hasMongo", false);
        }

        // 获取工具栏查询设置
        ArrayList<ReportToolbarQuery> querys = xmlParse.getReportToolbar().getQuerys();
        // The request's "id" is matched exactly, case-sensitive unlike the condition match,
        // against the toolbar queries; the last match wins, and with no match the bound
        // curToolbarQuery stays.
        if (paramMap.get("id") != null) {
            for (int i = 0; i < querys.size(); i++) {
                if (paramMap.get("id").equals(querys.get(i).getId())) {
                    curToolbarQuery = querys.get(i);
                }
            }
        }
        result.addObject("curToolbarQuery", curToolbarQuery);
        // 获取action参数及列
        if (!Tool.isNull(paramMap.get("id"))) {
            // From here paramMap is the map returned by the service, and the model and paramJson
            // below hold it instead of the request's map. Columns are loaded only when that map
            // has columnNum.
            paramMap = reportXmlManagerDataService.getActionParamMap(request, paramMap, xmlname);
            if (paramMap.get("columnNum") != null) {
                paramMap.put("datatype", xmlParse.getXmldata().getDatatype());
                paramMap.put("datasource", xmlParse.getXmldata().getDatasource());
                String sql = Tool.isNull(xmlParse.getXmldata().getDatatext()) ? "" : xmlParse.getXmldata().getDatatext();
                sql = URLEncoder.encode(sql, "UTF-8");
                paramMap.put("cdata", sql);
                ArrayList<ReportXmlDataCol> columns = reportXmlManagerDataService.showColumns(paramMap, xmlname, xmlParse);
                // 已选展示列排在前面，其余列依次排后
                String showColumn = paramMap.get("column");
                if (!Tool.isNull(showColumn)) {
                    ArrayList<ReportXmlDataCol> tempColumns = new ArrayList<>();
                    // Moves the stored columns to the front in stored order and keeps the rest in
                    // their original order. Example: column "b:x,≡a:y" with columns [a,b,c] gives
                    // tempColumns [b,a], leftovers [c], result [b,a,c]. Stored names with no
                    // matching column are skipped, and a name stored twice adds that column twice.
                    String[] split = showColumn.split(",≡");
                    for (String temp : split) {
                        // Only the text before the first ":" is the column name; it is trimmed
                        // before comparing, and the comparison is case-sensitive.
                        String columnName = temp.split(":")[0];
                        for (ReportXmlDataCol dataCol : columns) {
                            if (StringUtils.equals(dataCol.getColname(), columnName.trim())) {
                                tempColumns.add(dataCol);
                                break;
                            }
                        }
                    }
                    // Removing the chosen columns before appending the remainder keeps them from
                    // appearing twice in the result.
                    columns.removeAll(tempColumns);
                    tempColumns.addAll(columns);
                    columns = tempColumns;
                }

                result.addObject("columns", columns);
            }
        }
        // The dictionary map is added whether or not columns were loaded.
        result.addObject("dictionaryMap", DictionaryContext.getAllDictionary());

        result.addObject("xmlParse", xmlParse);
        result.addObject("paramMap", paramMap);
        // paramJson is a JSON copy of the same final paramMap.
        result.addObject("paramJson", JsonUtil.toJson(paramMap));
        result.addObject("xmlname", xmlname);
        result.addObject("dataSource", dataSource);
        // datasourceType is null when the parse has no report creator; only this line guards
        // against a missing creator.
        result.addObject("datasourceType", xmlParse.getReportCreator() == null ? null : xmlParse.getReportCreator().getDatasourceType());

        return result;
    }
}
