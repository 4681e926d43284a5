/*
 * A Spring MVC controller for managing report data dictionaries under the report/dictionary/
 * paths. Most handlers pass request values to DictionaryManager and wrap the outcome in a JSON
 * object with "message" and "operate" keys built by outJsonStr. addNewDictionary instead returns a
 * designer view with the data source ids and the dictionary for the requested code.
 * replaceDictionary reloads every dictionary from the XML file, fills SQL-type ones by running
 * their queries, and stores each in the in-memory DictionaryContext.
 */
package ths.jdp.report.dictionary.action;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.report.datasource.dao.ReportDataSourceManager;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;
import ths.jdp.report.dictionary.service.DictionaryManager;
import ths.jdp.report.dictionary.service.DictionaryXmlParse;

/**
 * 数据字典action
 */
@Controller
public class DictionaryManagerAction {

    @Autowired
    private DictionaryManager dictionaryManager;

    @ResponseBody
    protected String outJsonStr(Map map) {
        JSONObject jsonArray = JSONObject.fromObject(map);
        return jsonArray.toString();
    }

    /**
     * 删除报表数据字典
     * 
     * @param paramMap
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("report/dictionary/delDictionary")
    @ResponseBody
    public String delDictionary(@RequestParam
    HashMap<String, String> paramMap, HttpServletRequest request)
        throws Exception {
        // The manager removes only entries whose name and code both match. Success is reported
        // whenever no exception is thrown, even if nothing matched.
        dictionaryManager.delDictionary(paramMap);
        Map<String, String> outJSONStr = new HashMap<String, String>();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        return outJsonStr(outJSONStr);
    }

    /**
     * 添加新的数据字典
     * 
     * @param paramMap
     * @param request
     * @return
     */
    @RequestMapping("report/dictionary/addNewDictionary")
    public ModelAndView addNewDictionary(@RequestParam
    HashMap<String, String> paramMap, HttpServletRequest request) {
        // 获取所有数据源
        String code = String.valueOf(request.getParameter("code"));
        List<String> dataSourceIdList = ReportDataSourceManager.getDataSourceInstance().getDataSourceIdList();
        // The code came through String.valueOf, so a missing parameter arrives as the text "null"
        // rather than null. With no match, the view receives a null reportDictionary.
        ReportDictionary reportDictionary = dictionaryManager.getReportDictionaryByCode(code);

        ModelAndView result = new ModelAndView("report/systemmanager/dictionary/rpt_dictionary_designer_addnew");
        result.addObject("dataSourceIdList", dataSourceIdList);
        result.addObject("reportDictionary", reportDictionary);
        return result;
    }

    /**
     * 创建或编辑字典
     * 
     * @param paramMap
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("report/dictionary/createDictionary")
    @ResponseBody
    public String createDictionary(@RequestParam
    HashMap<String, String> paramMap, HttpServletRequest request)
        throws Exception {
        String code = String.valueOf(request.getParameter("code"));
        // The manager replaces any stored dictionary with the same code, so the same endpoint
        // serves both creating and editing.
        dictionaryManager.createDictionary(paramMap, code);
        Map<String, String> outJSONStr = new HashMap<String, String>();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        return outJsonStr(outJSONStr);
    }

    /**
     * 获取schema
     * 
     * @param paramMap
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("report/dictionary/getSchema")
    @ResponseBody
    public String getSchema(@RequestParam
    HashMap<String, String> paramMap, HttpServletRequest request)
        throws Exception {
        List<String> list = dictionaryManager.getSchemas(paramMap);
        Map<String, String> outJSONStr = new HashMap<String, String>();
        // The schema list is encoded as a JSON array string inside the "message" field, so the
        // client has to parse that field a second time.
        outJSONStr.put("message", JSONArray.fromObject(list).toString());
        outJSONStr.put("operate", "true");
        return outJsonStr(outJSONStr);
    }

    /**
     * 验证数据字典定义的code是否和已有代码重复
     * 
     * @param paramMap
     * @param request
     * @return
     */
    @RequestMapping("report/dictionary/toValidataCode")
    @ResponseBody
    public String toValidataCode(@RequestParam
    HashMap<String, String> paramMap, HttpServletRequest request)
        throws Exception {
        String code = String.valueOf(request.getParameter("code"));
        // operate is "false" when the code already exists in the dictionary file and "true"
        // otherwise. The message always reports success.
        String operate = dictionaryManager.toValidataCode(code);
        Map<String, String> outJSONStr = new HashMap<String, String>();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", operate);
        return outJsonStr(outJSONStr);
    }

    /**
     * 验证sql
     * 
     * @param paramMap
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("report/dictionary/toValidataSql")
    @ResponseBody
    public String toValidataSql(@RequestParam
    HashMap<String, String> paramMap, HttpServletRequest request)
        throws Exception {
        // The manager's map is returned as it is. operate is "true" when the first row has exactly
        // two columns, "false" for any other column count, and "dd" when there are no rows. The
        // message comes from the database helper.
        Map<String, String> outJSONStr = dictionaryManager.toValidataSql(paramMap.get("sql"),
            paramMap.get("datasource"));

        return outJsonStr(outJSONStr);
    }

    @RequestMapping("report/dictionary/replaceDictionary")
    @ResponseBody
    public String replaceDictionary(HttpServletResponse response)
        throws Exception {

        Map<String, String> outJSONStr = new HashMap<String, String>();
        System.out.println(">>>>>初始化字典信息...........");
        // Reads dictionary.xml fresh from disk rather than from the cache.
        DictionaryXmlParse dictionaryXmlParse = new DictionaryXmlParse();
        List<ReportDictionary> dictionaries = dictionaryXmlParse.getDictionaries();

        for (ReportDictionary reportDictionary : dictionaries) {
            String type = reportDictionary.getType();
            if (type != null && type.equalsIgnoreCase("SQL")) {

                //调用解析方法
                DictionaryManager dm = new DictionaryManager();
                dm.parseSqlDictionary(reportDictionary);
            }
            //将内容update到容器中
            DictionaryContext.putDictionary(reportDictionary);
        }

        System.out.println(">>>>>字典信息加载完毕...........");
        System.out.println(">>>>>共加载" + dictionaries.size() + "条字典记录...........");

        // This reply carries only "message" and has no "operate" key.
        outJSONStr.put("message", "字典信息加载完毕,共加载" + dictionaries.size() + "条字典记录");
        return outJsonStr(outJSONStr);
    }

}
