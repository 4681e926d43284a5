/*
 * Spring MVC controller for file-level work on report XML files kept under Path.REPORT_PATH:
 * saving under a new name, setting the title and cache minutes, saving raw XML, and opening an
 * editor page. Most of the work is handed to the file service. jumppage can first read the raw
 * file into request attributes through readFileByLines, so the rendered view can use them.
 */
package ths.jdp.report.fixedreport.action;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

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
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManagerFileService;
import ths.jdp.util.JsonUtil;

@Controller
public class ReportXmlManagerFileAction extends BaseController {
    @Autowired
    private ReportXmlManagerFileService reportXmlManagerFileService;

    @RequestMapping({"/report/reportmanagerFile/fileSave"})
    @ResponseBody
    public String fileSave(@RequestParam HashMap<String, String> paramMap, String xmlname)
            throws IOException {
        Map outJSONStr = new HashMap();
        // String.valueOf turns a missing newxmlname into the text null, so the existence check
        // would then look for null.xml.
        String newxmlname = String.valueOf(paramMap.get("newxmlname"));
        // cover stays false unless a non-empty value is sent.
        String cover = "false";
        if (!Tool.isNull(paramMap.get("cover"))) {
            cover = String.valueOf(paramMap.get("cover"));
        }
        String xmlfullpath = Path.REPORT_PATH + newxmlname + ".xml";
        File newFile = new File(xmlfullpath);
        // An existing target file refuses the save with operate false whatever cover says; cover
        // reaches the service only when the target is absent.
        if (newFile.exists()) {
            outJSONStr.put("message", "[" + newxmlname + "]文件名称已经存在！");
            outJSONStr.put("operate", "false");
        } else {
            // On success the reply carries the name the service returns; when refused it echoes
            // the original xmlname.
            xmlname = this.reportXmlManagerFileService.fileSave(xmlname, newxmlname, cover);
            outJSONStr.put("message", "操作成功！");
            outJSONStr.put("operate", "true");
        }
        outJSONStr.put("xmlname", xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping({"/report/reportmanagerFile/setTitle"})
    @ResponseBody
    public String setTitle(@RequestParam HashMap<String, String> paramMap, String xmlname)
            throws Exception {
        this.reportXmlManagerFileService.setTitle(paramMap, xmlname);
        Map outJSONStr = new HashMap();
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping({"/report/reportmanagerFile/jumppage"})
    @ResponseBody
    public ModelAndView jumppage(String jumpurl, String xmlname, @RequestParam HashMap<String, String> paramMap,
            HttpServletRequest request)
            throws Exception {
        // The report is parsed with the third argument false, unlike the chart and designer
        // handlers, which pass true.
        ReportXmlParse xmlParse = this.reportXmlManagerFileService.getXmlContent(request, xmlname, false);
        // Only the exact value true triggers the raw read; the attributes it sets live on the
        // request, so the view rendered from this handler can read them.
        if ("true".equals(paramMap.get("readfile"))) {
            readFileByLines(xmlname, request);
        }
        ModelAndView result = new ModelAndView(ReportXmlManagerChartAction.checkViewName(jumpurl));
        result.addObject("paramMap", paramMap);
        result.addObject("paramJson", JsonUtil.toJson(paramMap));
        result.addObject("xmlname", xmlname);
        result.addObject("xmlParse", xmlParse);
        return result;
    }

    /**
     * Loads the report file as UTF-8 text into request attribute fileStr, each line ending in a
     * newline, and a matching column of line numbers into liStr. For a three-line file, fileStr
     * holds those three lines and liStr the numbers 1 to 1003, since 1000 extra numbers follow the
     * real ones. On any IOException the error is printed and neither attribute is set.
     */
    private void readFileByLines(String fileName, HttpServletRequest request) {
        int line = 1;
        BufferedReader reader = null;
        try {
            // Both paths are made canonical so that dot segments and symbolic links resolve before
            // the containment test. Path.startsWith compares whole name elements, so a sibling
            // such as reports2 does not pass for reports, and a name like ../x throws.
            File baseDir = new File(Path.REPORT_PATH + File.separator).getCanonicalFile();
            File reportFile = new File(Path.REPORT_PATH + File.separator + fileName + ".xml").getCanonicalFile();
            if (!reportFile.toPath().startsWith(baseDir.toPath())) {
                throw new IOException("Invalid report file name: " + fileName);
            }
            fileName = reportFile.getPath();
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "utf-8"));
            String tempString = null;
            String liStr = "";
            String fileStr = "";
            while ((tempString = reader.readLine()) != null) {
                fileStr = fileStr + tempString + "\n";
                liStr = liStr + line + "\n";
                line++;
            }
            // extra line numbers past the end of the file, for lines added while editing
            for (int i = 1; i <= 1000; i++) {
                liStr = liStr + line + "\n";
                line++;
            }
            request.setAttribute("liStr", liStr);
            request.setAttribute("fileStr", fileStr);
        } catch (IOException e) {
            System.out.println(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    System.out.println(e);
                }
            }
        }
    }

    @RequestMapping({"/report/reportmanagerFile/saveXmlFile"})
    @ResponseBody
    public String saveXmlFile(HttpServletRequest request, @RequestParam HashMap<String, String> paramMap, String xmlname)
            throws Exception {
        // The service builds the whole reply map here, so its keys depend on the service rather
        // than on this handler.
        Map outJSONStr = this.reportXmlManagerFileService.saveXmlFile(request, paramMap, xmlname);
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }

    @RequestMapping({"/report/reportmanagerFile/setCacheMinute"})
    @ResponseBody
    public String setCacheMinute(@RequestParam HashMap<String, String> paramMap, String xmlname)
            throws Exception {
        this.reportXmlManagerFileService.setCacheMinute(paramMap, xmlname);
        Map outJSONStr = new HashMap();
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        JSONObject jsonArray = JSONObject.fromObject(outJSONStr);
        return jsonArray.toString();
    }
}
