/*
 * Turns chart settings posted from a page, held in a string parameter map, into entries of a
 * report XML file. Most save methods follow one path: dealHeightAndWidth turns the raw size fields
 * into CSS-style sizes, a few derived fields such as xcordunit are built as single-quoted object
 * strings, and the map goes to the inherited writeActionToXml with a chart type key. saveGis
 * instead edits the report file directly through reportXmlManagerDao and then rewrites the file.
 * showGisList reads a JSON file of thematic maps into an id-to-name map. Each method changes the
 * caller's map in place, so the caller sees the added and rewritten entries.
 */
package ths.jdp.report.fixedreport.service.xmlmanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;

/**
 * <p>
 * Title: ReportXmlManagerChartService
 * </p>
 * <p>
 * Description: 图表
 * </p>
 */
@Service
public class ReportXmlManagerChartService extends ReportXmlManager {
    private static final Logger log = LoggerFactory
            .getLogger(ReportXmlManagerChartService.class);

    /**
     * 处理jsp中传过来的宽和高
     * 
     * @param paramMap
     */
    private void dealHeightAndWidth(HashMap<String, String> paramMap) {
        // Defaults are used when Tool.isNull reports the posted value as missing: full width and a
        // fixed 350px height.
        String divwidth = "100%";
        String divheight = "350px";
        // Width takes its unit from widthunit, so divwidth "80" with widthunit "%" gives "80%".
        if (!Tool.isNull(paramMap.get("divwidth")))
            divwidth = paramMap.get("divwidth") + paramMap.get("widthunit");
        // Height always gets "px", so "400" becomes "400px".
        if (!Tool.isNull(paramMap.get("divheight")))
            divheight = paramMap.get("divheight") + "px";
        // The sized strings replace the raw numbers under the same keys, so the method must run
        // once per map; a second call would turn "400px" into "400pxpx".
        paramMap.put("divwidth", divwidth);
        paramMap.put("divheight", divheight);
    }

    /**
     * 保存折线或者柱状图
     * 
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    public HashMap<String, String> saveLineBarChart(
            HashMap<String, String> paramMap, String xmlname) throws Exception {

        // 处理宽和高
        dealHeightAndWidth(paramMap);

        String xcell_col = paramMap.get("xcell_col");
        
        // Plain concatenation, so xcell_col "2" gives "{col:'2'}", and a missing value gives
        // "{col:'null'}".
        String xcordunit="{col:'" + xcell_col + "'}";
        paramMap.put("xcordunit", xcordunit);

        // The third argument picks the chart type for writeActionToXml, and its result is returned
        // unchanged.
        return writeActionToXml(paramMap, xmlname, "lineOrColumn");
    }

    /**
     * 保存地图
     * 
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    public HashMap<String, String> saveMap(HashMap<String, String> paramMap,
            String xmlname) throws Exception {

        // 处理宽和高
        dealHeightAndWidth(paramMap);

        String xcell_col = paramMap.get("xcell_col");
        
        String xcordunit="{col:'" + xcell_col + "'}";
        paramMap.put("xcordunit", xcordunit);
        
        // Each put stores the value already held under the same key, so present values stay as
        // they were; a key that was absent is added with a null value.
        paramMap.put("titlepsition", paramMap.get("titlepsition"));

        paramMap.put("tulishow", paramMap.get("tulishow"));
        paramMap.put("tuliposition", paramMap.get("tuliposition"));
        paramMap.put("toolshow", paramMap.get("toolshow"));
        paramMap.put("toolshowchuizhi", paramMap.get("toolshowchuizhi"));
        paramMap.put("toolshowshuiping", paramMap.get("toolshowshuiping"));
        paramMap.put("toolpailie", paramMap.get("toolpailie"));
        paramMap.put("toolmirobox", paramMap.get("toolmirobox"));
        paramMap.put("tulipaif", paramMap.get("tulipaif"));
        paramMap.put("rulermincolor", paramMap.get("rulermincolor"));
        paramMap.put("rulermaxcolor", paramMap.get("rulermaxcolor"));

        // Apart from the extra style keys above, this path matches the line/bar save except for
        // the "map" type key.
        return writeActionToXml(paramMap, xmlname, "map");
    }

    /**
     * 保存雷达图
     * 
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    public HashMap<String, String> saveRadarChart(
            HashMap<String, String> paramMap, String xmlname) throws Exception {

        // 处理宽和高
        dealHeightAndWidth(paramMap);

        String xcell_col = paramMap.get("xcell_col");
        
        String xcordunit="{col:'" + xcell_col + "'}";
        paramMap.put("xcordunit", xcordunit);
        
        return writeActionToXml(paramMap, xmlname, "radar");
    }

    /**
     * 保存GIS地图
     * 
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    public HashMap<String, String> saveGis(HashMap<String, String> paramMap,
            String xmlname) throws Exception {
        // 1.获得document的节点
        SAXReader saxReader = new SAXReader();
        // 禁止解析外部实体
        saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // The report name is resolved and checked against the report folder before anything is
        // read or written.
        File reportFile = reportXmlFile(xmlname);
        Document document = saxReader.read(reportFile);

        // The id is forced to "thematic", overriding any id the caller sent, so the branch below
        // runs on every call.
        paramMap.put("id", "thematic");
        int index = -1;
        if (null != paramMap.get("id")) {
            // 2.删除之前存在的元素
            index = reportXmlManagerDao.deleteXmlElement(document, "/root/gis",
                    paramMap.get("id"));
        }
        // 3.生成新建节点的dom对象
        Element childElement = reportXmlManagerDao.getElementFromTemplate(
                "gis_add", paramMap);

        // 4.添加新节点
        reportXmlManagerDao.addXmlElement(document, "/root", index,
                childElement);

        // 5.更新xml
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        // Opening a FileOutputStream truncates the report file at once, so if write fails the file
        // is left empty or partial.
        XMLWriter writer = new XMLWriter(
                new FileOutputStream(reportFile), format);
        // Closing the writer in finally releases the file even when write throws.
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        // Unlike the other save methods, this one returns null, so callers must not use the
        // result.
        return null;
    }

    /**
     * 获取报表目录下的xml文件
     * 
     * @param xmlname
     * @return
     * @throws IOException
     */
    private File reportXmlFile(String xmlname) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the comparison, so xmlname
        // "sales" maps to REPORT_PATH/sales.xml, while "../other" resolves outside the base and is
        // rejected.
        File base = new File(Path.REPORT_PATH + File.separator).getCanonicalFile();
        File file = new File(Path.REPORT_PATH + File.separator + xmlname
                + ".xml").getCanonicalFile();
        // Path.startsWith compares whole name elements, so a sibling folder whose name merely
        // begins with the base folder's name does not pass.
        if (file.equals(base) || !file.toPath().startsWith(base.toPath())) {
            throw new IllegalArgumentException("Invalid report name: " + xmlname);
        }
        return file;
    }

    /**
     * 读取GIS地图的文件列表
     * 
     * @throws Exception
     */
    public HashMap<String, String> showGisList() throws Exception {
        // The thematic list is always read from one fixed file, thematicJson.json, under
        // GIS_THEMATIC.
        String thematicFile = Path.GIS_THEMATIC + File.separator
                + "thematicJson.json";
        File file = new File(thematicFile);
        HashMap<String, String> gisMap = new HashMap<String, String>();
        // A missing file gives an empty map rather than an error; isFile already implies exists.
        if (file.isFile() && file.exists()) {
            StringBuilder sb = new StringBuilder();
            // The file is decoded as UTF-8 whatever the platform default is.
            InputStreamReader read = new InputStreamReader(new FileInputStream(
                    file), "utf-8");// 考虑到编码格式
            try {
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                // Lines are joined with no separator, which still parses because line breaks
                // between JSON tokens are only whitespace.
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    sb.append(lineTxt);
                }
            } finally {
                // Closing the InputStreamReader also closes the FileInputStream it wraps; the
                // BufferedReader holds no other resource.
                read.close();
            }
            // The file must hold a top-level array of objects, each with id and name; a missing
            // key makes getString throw, and a repeated id keeps the last name read.
            JSONArray json = JSONArray.fromObject(sb.toString());
            for (int i = 0; i < json.size(); i++) {
                JSONObject jsonObject = json.getJSONObject(i);
                gisMap.put(jsonObject.getString("id"),
                        jsonObject.getString("name"));
            }
        }
        return gisMap;
    }

    /**
     * 保存横向柱状图
     * 
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    public HashMap<String, String> saveHbarChart(
            HashMap<String, String> paramMap, String xmlname) throws Exception {

        // 处理宽和高
        dealHeightAndWidth(paramMap);

        String xcell_col = paramMap.get("xcell_col");
        
        String xcordunit="{col:'" + xcell_col + "'}";
        paramMap.put("xcordunit", xcordunit);

        // Same steps as the line/bar save; only the "hbar" type key differs.
        return writeActionToXml(paramMap, xmlname, "hbar");
    }

    /**
     * 保存仪表盘
     * 
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    public HashMap<String, String> setGaugeChart(
            HashMap<String, String> paramMap, String xmlname) throws Exception {
        // 处理宽和高
        dealHeightAndWidth(paramMap);

        // Gauge scale defaults are 0 to 100 in 10 splits; posted values are kept as strings and
        // are not checked to be numbers.
        String minNumber = "0";
        String maxNumber = "100";
        String splitNumber = "10";
        if (!Tool.isNull(paramMap.get("minNumber")))
            minNumber = paramMap.get("minNumber");
        if (!Tool.isNull(paramMap.get("maxNumber")))
            maxNumber = paramMap.get("maxNumber");
        if (!Tool.isNull(paramMap.get("splitNumber")))
            splitNumber = paramMap.get("splitNumber");
        paramMap.put("minNumber", minNumber);
        paramMap.put("maxNumber", maxNumber);
        paramMap.put("splitNumber", splitNumber);

        // 页面显示配置json
        String seriesname = paramMap.get("seriesname");
        String seriescol = paramMap.get("seriescol");
        String seriesrow = paramMap.get("seriesrow");
        // For seriesname "Speed", seriescol "3" and seriesrow "1" this builds
        // "{seriesname:'Speed',seriescol:'3',seriesrow:'1'}"; the values are not escaped.
        String series = "{seriesname:'" + seriesname + "'," + "seriescol:'"
                + seriescol + "'," + "seriesrow:'" + seriesrow + "'}";
        paramMap.put("series", series);

        return writeActionToXml(paramMap, xmlname, "gauge");
    }

    /**
     * 保存散点图
     * 
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    public HashMap<String, String> setScatterChart(
            HashMap<String, String> paramMap, String xmlname) throws Exception {
        // 处理宽和高
        dealHeightAndWidth(paramMap);

        String xcell_col = paramMap.get("xcell_col");
        
        String xcordunit="{col:'" + xcell_col + "'}";
        paramMap.put("xcordunit", xcordunit);

        // Scatter uses the same x column field as the line/bar save, under the "scatter" type key.
        return writeActionToXml(paramMap, xmlname, "scatter");
    }

    /**
     * 保存饼图
     * 
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    public HashMap<String, String> savePieChart(HashMap<String, String> paramMap,
            String xmlname) throws Exception {
        
        // 处理宽和高
        dealHeightAndWidth(paramMap);
        // Pie size defaults to "60%"; a posted "70" becomes "70%", and like the sizes above, a
        // second call on the same map would append the sign again.
        String large = "60%";
        if (!Tool.isNull(paramMap.get("large")))//饼图数据例显示
        	large = paramMap.get("large")+"%";
        paramMap.put("large", large);
        
        String xcell_col = paramMap.get("xcell_col");
        String ycell_col = paramMap.get("ycell_col");
        
        // The y field is stored under seriescol instead of col, so ycell_col "4" gives
        // "{seriescol:'4'}".
        String ycordunit = "{seriescol:'" + ycell_col + "'}";
        paramMap.put("ycordunit", ycordunit);
        
        String xcordunit = "{col:'" + xcell_col + "'}";
        paramMap.put("xcordunit", xcordunit);
        // Pie and funnel charts share this one type key.
        return writeActionToXml(paramMap, xmlname, "pieOrFunnel");
    }
    
    /**
     * 保存并列多柱图
     * 
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    public HashMap<String, String> saveDoublebarChart(HashMap<String, String> paramMap,
            String xmlname) throws Exception {
        
        // 处理宽和高
        dealHeightAndWidth(paramMap);
        
        String xcell_col = paramMap.get("xcell_col");
       
        String xcordunit = "{col:'" + xcell_col + "'}";
        paramMap.put("xcordunit", xcordunit);
        return writeActionToXml(paramMap, xmlname, "doublebar");
    }
    
    /**
     * Same steps as the parallel multi-bar save; only the "multibar" type key differs.
     */
    public HashMap<String, String> saveMultibarChart(HashMap<String, String> paramMap,
            String xmlname) throws Exception {
        
        // 处理宽和高
        dealHeightAndWidth(paramMap);
        
        String xcell_col = paramMap.get("xcell_col");
        
        String xcordunit = "{col:'" + xcell_col + "'}";
        paramMap.put("xcordunit", xcordunit);
        return writeActionToXml(paramMap, xmlname, "multibar");
    }
    
    
    /**
     * 保存堆点并行多数据柱状图
     * 
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    public HashMap<String, String> saveDoublebarxChart(HashMap<String, String> paramMap,
            String xmlname) throws Exception {
        
        // 处理宽和高
        dealHeightAndWidth(paramMap);
        // No derived coordinate fields are built here; apart from the size fields, the map goes to
        // writeActionToXml as posted.
        return writeActionToXml(paramMap, xmlname, "doublebarx");
    }
    
    /**
     * 保存嵌套饼图
     * 
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    public HashMap<String, String> saveNestedPieChart(HashMap<String, String> paramMap,
            String xmlname) throws Exception {
        
        // 处理宽和高
        dealHeightAndWidth(paramMap);
        // Same size and coordinate handling as savePieChart, written under the "nestedPie" type
        // key.
        String large = "60%";
        if (!Tool.isNull(paramMap.get("large")))//饼图数据例显示
        	large = paramMap.get("large")+"%";
        paramMap.put("large", large);
        
        String xcell_col = paramMap.get("xcell_col");
        String ycell_col = paramMap.get("ycell_col");
        
        String ycordunit = "{seriescol:'" + ycell_col + "'}";
        paramMap.put("ycordunit", ycordunit);
        
        String xcordunit = "{col:'" + xcell_col + "'}";
        paramMap.put("xcordunit", xcordunit);
        return writeActionToXml(paramMap, xmlname, "nestedPie");
    }
    
    
    /**
     * 保存柱状图+饼状图
     * 
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    public HashMap<String, String> saveBarAndPie(HashMap<String, String> paramMap,
            String xmlname) throws Exception {
        
        // 处理宽和高
        dealHeightAndWidth(paramMap);
        
        String xcell_col = paramMap.get("xcell_col");
        
        String xcordunit = "{col:'" + xcell_col + "'}";
        paramMap.put("xcordunit", xcordunit);
        // Same steps as the line/bar save, under the "barAndPie" type key.
        return writeActionToXml(paramMap, xmlname, "barAndPie");
    }
    
    /**
     * Only the size fields are rewritten; every other posted field reaches the "customecharts"
     * entry unchanged.
     */
    public HashMap<String, String> saveCustomEcharts(HashMap<String, String> paramMap,
            String xmlname) throws Exception {
        
        // 处理宽和高
        dealHeightAndWidth(paramMap);
        return writeActionToXml(paramMap, xmlname, "customecharts");
    }

}
