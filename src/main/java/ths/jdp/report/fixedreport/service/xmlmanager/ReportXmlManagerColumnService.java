/*
 * Keeps the column list stored under /root/datacols in a report XML file in step with the columns
 * returned by the report's SQL (or MongoDB) query or its HTTP API data source. saveColumn and
 * saveApiReportColumn use the parsed report (ReportXmlParse) to decide three things: whether this
 * is a first save, whether the source changed, and whether recorded actions forbid or depend on
 * column changes. They then fetch the live columns, carry stored column settings over by name, and
 * rewrite the XML through updateColumnXml. When a recorded action depends on columns, the new
 * column order is also stored as a setNewCols action through the inherited writeActionToXml. Both
 * return a map whose "message" and "operate" ("true"/"false") tell the caller the outcome.
 */
package ths.jdp.report.fixedreport.service.xmlmanager;

import com.arronlong.httpclientutil.exception.HttpProcessException;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.stereotype.Service;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.common.util.ReportApiUtil;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.fixedreport.bean.ReportXmlAction;
import ths.jdp.report.fixedreport.bean.ReportXmlDataCol;
import ths.jdp.report.fixedreport.service.ReportMap;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

/**
 * Holds no state of its own; file edits go through the inherited reportXmlManagerDao, and action
 * recording through the inherited writeActionToXml.
 */
@SuppressWarnings("unchecked")
@Service
public class ReportXmlManagerColumnService extends ReportXmlManager {
    /** 
     * 保存字段
     *
     * @param xmlParse
     * @param paramMap
     * @param xmlname
     * @return 
     * @throws Exception
     */
    public HashMap<String, String> saveColumn(ReportXmlParse xmlParse,HashMap<String, String> paramMap,String xmlname) throws Exception{
        // The result starts as success; each failure branch overwrites both "message" and
        // "operate" and returns early.
        HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        ArrayList<ReportXmlDataCol> columnList = new ArrayList<ReportXmlDataCol>();
        
        //如果sql没有改变，且不是第一次保存字段，那么到这里就没有什么可操作的了。只是返回而已
        if (!this.sqlChanged(xmlParse, paramMap)&&!this.isFirstSave(xmlParse)) {
            return outJSONStr;
        }else{
            // This runs before any query, so a report holding an action whose allowChangeColumn is
            // "false" rejects the change without touching the database or the file.
            if(this.existRefuseColumnAction(xmlParse)){
                outJSONStr.put("message", "操作失败！存在合并行、或添加隐藏列的操作，不能修改sql");
                outJSONStr.put("operate", "false");
                return outJSONStr;
            }
        }
        
        // Runs the submitted query after parameter substitution and reads only its column names;
        // each column's description starts out equal to its name.
        columnList = this.getSqlColumns(paramMap,xmlParse);
        //如果是第一次保存字段，那么受影响的只应该是xml文件。不被允许进行执行增加动作，补充新字段。
        if (this.isFirstSave(xmlParse)) {
            this.updateColumnXml(columnList, xmlname, true);
            return outJSONStr;
        }
        // Example: stored columns a,b,c and a new query returning a,b gives 2 < 3, so the save is
        // rejected and nothing is written.
        if(this.columnRemoved(xmlParse,columnList)){                //如果sql字段变少
            outJSONStr.put("message", "操作失败！不能减少sql字段");
            outJSONStr.put("operate", "false");
        }else if(this.columnChanged(xmlParse,columnList)){      //如果sql的列改变了（字段变多或字段名不同）
            // Stored settings are matched by column name, so columns that only moved keep their
            // descriptions, sorting and dictionary, while new names keep the defaults set in
            // getSqlColumns.
            this.mergeColumns(xmlParse,columnList);                 //合并sql的字段和历史的描述
            //如果不存在影响字段的反射，那么只变更xml不需要记录进action
            if (!this.existEffectAction(xmlParse)) {                                    
                this.updateColumnXml(columnList, xmlname, true);
            }else{                                                  //如果存在影响字段的反射，那么变更记录进action
                // Passing false keeps the merged init values. In both branches index is rewritten
                // to list position, and here the new order is also stored as a setNewCols action.
                this.updateColumnXml(columnList, xmlname, false);
                //将变动添加记录进action
                this.addColumnAction(xmlParse,columnList,paramMap,xmlname);
            }
            
        }
        return outJSONStr;
    }
    
    /**
     * Same flow as saveColumn for API data sources, but without a source comparison: when the
     * report already has columns, it returns success at once without calling the API.
     */
    public HashMap<String, String> saveApiReportColumn(ReportXmlParse xmlParse,HashMap<String, String> paramMap,String xmlname) throws Exception{
    	HashMap outJSONStr = new HashMap();
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        ArrayList<ReportXmlDataCol> columnList = new ArrayList<ReportXmlDataCol>();
        //如果不是第一次保存字段，那么到这里就没有什么可操作的了。只是返回而已
        if(!this.isFirstSave(xmlParse)) {
            return outJSONStr;
        }else{
            // Same refusal check as saveColumn, made before the API is called.
            if(this.existRefuseColumnAction(xmlParse)){
                outJSONStr.put("message", "操作失败！存在合并行、或添加隐藏列的操作，不能修改api配置");
                outJSONStr.put("operate", "false");
                return outJSONStr;
            }
        }
        
        // Calls the API and turns the keys of the first returned record into columns.
        columnList = this.getApiColumns(xmlParse,paramMap);
        //如果是第一次保存字段，那么受影响的只应该是xml文件。不被允许进行执行增加动作，补充新字段。
        if (this.isFirstSave(xmlParse)) {
            this.updateColumnXml(columnList, xmlname, true);
            return outJSONStr;
        }
        if(this.columnRemoved(xmlParse,columnList)){                //如果接口字段变少
            outJSONStr.put("message", "操作失败！不能减少接口返回数据结果集字段");
            outJSONStr.put("operate", "false");
        }else if(this.apiColumnChanged(xmlParse,columnList)){      //如果接口的字段变多了
            this.mergeColumns(xmlParse,columnList);                 //合并接口的字段和历史的描述
            //如果不存在影响字段的反射，那么只变更xml不需要记录进action
            if (!this.existEffectAction(xmlParse)) {                                    
                this.updateColumnXml(columnList, xmlname, true);
            }else{                                                  //如果存在影响字段的反射，那么变更记录进action
                this.updateColumnXml(columnList, xmlname, false);
                //将变动添加记录进action
                this.addColumnAction(xmlParse,columnList,paramMap,xmlname);
            }
        }
        return outJSONStr;
    }
    
    /** 
     * 获得api接口数据列
     *
     * @param xmlParse
     * @param paramMap
     * @return
     * @throws UnsupportedEncodingException 
     * @throws HttpProcessException 
     */
    private ArrayList<ReportXmlDataCol> getApiColumns(
            ReportXmlParse xmlParse, HashMap<String, String> paramMap) throws HttpProcessException, UnsupportedEncodingException {
        ArrayList<ReportXmlDataCol> columList = new ArrayList<ReportXmlDataCol>();
        
        // The datapath parameter, after substitution through reparm, selects the record list
        // inside the JSON response.
        String dataPath = xmlParse.reparm(paramMap.get("datapath"));
        String ispage = paramMap.get("ispage");
        // A null response yields an empty column list.
        String result = ReportApiUtil.getApiData(xmlParse, paramMap, null);
        if (result != null) {
        	// The JsonPath expression is "$" when datapath is empty and "$." + datapath otherwise;
        	// for example, datapath "data.rows" reads $.data.rows. The result is cast to a list of
        	// maps.
        	List<LinkedHashMap<String, Object>> dataList = (List) JsonPath.read(result, Tool.isNull(dataPath) ? "$" : "$."+dataPath, new Predicate[0]);
        	// Only the first record is inspected, so keys present only in later records do not
        	// become columns. An empty list yields no columns. Column order follows the key
        	// iteration order of that first record.
        	if (CollectionUtils.isNotEmpty(dataList)) {
        		Set<String> temDataMap = dataList.get(0).keySet();
        		for (String columnName : temDataMap) {
        			ReportXmlDataCol reportXmlDataCol = new ReportXmlDataCol();
        			reportXmlDataCol.setColname(columnName);
        			reportXmlDataCol.setColdescr(columnName);
        			columList.add(reportXmlDataCol);
				}
			}
    	}
        
        return columList;
    }
    
    /** 
     * api数据源的字段改变了（历史记录在，而且新字段变多了。）
     *
     * @param xmlParse
     * @param columnList
     * @return
     */
    private boolean apiColumnChanged(ReportXmlParse xmlParse,
            ArrayList<ReportXmlDataCol> columnList) {
        ArrayList<Map<String, String>> xmlColList = xmlParse.getDatacolslist();
        // Only a larger count counts as a change. Unlike columnChanged, same-position names are
        // not compared, so an equal count with different names returns false.
        if (columnList.size()>xmlColList.size()) {
            return true;
        }
        return false;
    }
    
    /** 
     * 判断是不是第一次保存字段，是的话只记录xml，不记录action
     *
     * @param xmlParse
     * @return 
     */
    private boolean isFirstSave(ReportXmlParse xmlParse){
        // An empty stored column list is the only test for a first save.
        if (xmlParse.getDatacolslist().size()==0) {         //如果xml中没有字段，视为第一次保存
            return true;
        }
        return false;
    }
    /** 
     * 判断sql是否改变了
     *
     * @param xmlParse
     * @param paramMap
     * @return
     */
    private boolean sqlChanged(ReportXmlParse xmlParse,HashMap<String, String> paramMap){
        // Exact string comparison of the submitted query with the stored data text, so a
        // whitespace-only edit counts as a change.
        if (paramMap.get("cdata").equals(xmlParse.getXmldata().getDatatext())) {
            return false;
        }
        return true; 
    }
    
    /** 
     * 判断列是否减少了
     *
     * @param xmlParse
     * @param columnList
     * @return 
     */
    private boolean columnRemoved(ReportXmlParse xmlParse,ArrayList<ReportXmlDataCol> columnList){
        ArrayList<Map<String, String>> xmlColList = xmlParse.getDatacolslist();
        // Only counts are compared; a same-size list with different names is left to
        // columnChanged.
        if (columnList.size()<xmlColList.size()) {
            return true;
        }
        return false;
    }
    /** 
     * 判断列是否改变了(新字段变多了，或者同位置的字段名不同)
     *
     * @param xmlParse
     * @param columnList
     * @return
     */
    private boolean columnChanged(ReportXmlParse xmlParse,ArrayList<ReportXmlDataCol> columnList){
        ArrayList<Map<String, String>> xmlColList = xmlParse.getDatacolslist();
        // This size check also keeps the loop below in range: after it, columnList is no longer
        // than xmlColList, so xmlColList.get(i) is valid for every i.
        if (columnList.size()>xmlColList.size()) {
            return true;
        }
        for (int i = 0; i < columnList.size(); i++) {
            ReportXmlDataCol col = columnList.get(i);
            Map<String, String> mapCol = xmlColList.get(i);
            if (!col.getColname().equals(mapCol.get("colname"))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 是否存在影响字段的反射
     *
     * @param xmlParse
     * @return
     * @throws MalformedURLException 
     * @throws DocumentException 
     */
    private boolean existEffectAction(ReportXmlParse xmlParse) throws MalformedURLException, DocumentException{
        boolean result = false;
        // Builds the set of action keys, each written as classpath.function, whose configured
        // columnEffect is "true". From each "actiondescr" entry map it takes the last key in
        // iteration order.
        Map<String, List<Map<String, String>>> allWord = ReportMap.getAllWord();
        Map<String,String> columnEffectAction = new HashMap<String,String>();
        List<Map<String, String>> listActions = allWord.get("actiondescr");
        for (int i = 0; i < listActions.size(); i++) {
            Map<String, String> map = listActions.get(i);
            Set keySet = map.keySet();
            Iterator<String> iter = keySet.iterator();
            Object key = new Object();
            while (iter.hasNext()) {
                key = iter.next();
            }
            String actionkey = key.toString();
            if("true".equals(ReportMap.getOtherByKey(actionkey, "columnEffect"))){
                columnEffectAction.put(actionkey, actionkey);
            }
        }
        //报表中已记录的动作
        ArrayList<ReportXmlAction> xmlActionList = xmlParse.getXmlActiomList();
        for (int i = 0; i < xmlActionList.size(); i++) {
            ReportXmlAction action = xmlActionList.get(i);
            // Recorded actions are keyed in the same classpath + "." + function form; the scan
            // stops at the first match.
            String key = action.getClasspath()+"."+action.getFunction();
            if(columnEffectAction.containsKey(key)){
                result = true;
                break;
            }
        }
        return result;
    }
    /** 
     * 是否存在禁止更改字段的反射
     *
     * @param xmlParse
     * @return 
     * @throws DocumentException 
     * @throws MalformedURLException 
     */
    private boolean existRefuseColumnAction(ReportXmlParse xmlParse) throws MalformedURLException, DocumentException{
        boolean result = false;
        Map<String, List<Map<String, String>>> allWord = ReportMap.getAllWord();
        Map<String,String> columnEffectAction = new HashMap<String,String>();
        List<Map<String, String>> listActions = allWord.get("actiondescr");
        for (int i = 0; i < listActions.size(); i++) {
            Map<String, String> map = listActions.get(i);
            Set keySet = map.keySet();
            Iterator<String> iter = keySet.iterator();
            Object key = new Object();
            while (iter.hasNext()) {
                key = iter.next();
            }
            String actionkey = key.toString();
            // Same scan as existEffectAction, but it collects actions whose allowChangeColumn
            // setting is "false".
            if("false".equals(ReportMap.getOtherByKey(actionkey, "allowChangeColumn"))){
                columnEffectAction.put(actionkey, actionkey);
            }
        }
        //报表中已记录的动作
        ArrayList<ReportXmlAction> xmlActionList = xmlParse.getXmlActiomList();
        for (int i = 0; i < xmlActionList.size(); i++) {
            ReportXmlAction action = xmlActionList.get(i);
            String key = action.getClasspath()+"."+action.getFunction();
            if(columnEffectAction.containsKey(key)){
                result = true;
                break;
            }
        }
        return result;
    }
    
    
    /** 
     * 将字段描述信息插入xml文件
     *
     * @param columList
     * @param xmlname
     */
    public void insertColumnXml(ArrayList<ReportXmlDataCol> columList,String xmlname){
        // Always writes in first-save mode: init becomes true and index becomes list position for
        // every column.
        this.updateColumnXml(columList, xmlname,true);
    }
    
    /** 
     * 更新xml文件中的字段描述信息
     *
     * @param columList
     * @param xmlname
     */
    private void updateColumnXml(ArrayList<ReportXmlDataCol> columList,String xmlname,boolean isfisrt){
        // Reads the report file, removes every /root/datacols/col, then adds one element per
        // column built from the "datacols_col" template, and writes the document back
        // pretty-printed in UTF-8.
        SAXReader saxReader = new SAXReader();
        try {
            //禁止解析外部实体
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The report file name is checked by reportFilePath before the file is read, so a name
            // that resolves outside Path.REPORT_PATH fails here.
            File xmlFile = new File(reportFilePath(Path.REPORT_PATH, Path.REPORT_PATH+File.separator+xmlname+".xml"));
            Document document = saxReader.read(xmlFile);
            // Deleting every old col first means the file ends up holding exactly the entries of
            // columList.
            reportXmlManagerDao.deleteAllChildrenXmlElement(document, "/root/datacols/col");
            for (int i = 0; i < columList.size(); i++) {
                ReportXmlDataCol reportXmlDataCol = columList.get(i);
                HashMap<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("colname", reportXmlDataCol.getColname());
                paramMap.put("coldescr", reportXmlDataCol.getColdescr());
                // init and index from the bean are provisional; the isfisrt block below overwrites
                // index, and in first-save mode init as well.
                paramMap.put("init", String.valueOf(reportXmlDataCol.isInit()));
                paramMap.put("index", reportXmlDataCol.getIndex());
                paramMap.put("show", String.valueOf(reportXmlDataCol.isShow()));
                //可能会出现null问题，为空时写入空字符串
                if(!Tool.isNull(reportXmlDataCol.getSortdirect()))
                    paramMap.put("sortdirect", reportXmlDataCol.getSortdirect());
                else
                    paramMap.put("sortdirect", "");
                if(!Tool.isNull(reportXmlDataCol.getDefaultsort()))
                    paramMap.put("defaultsort", reportXmlDataCol.getDefaultsort());
                else
                    paramMap.put("defaultsort", "");
                if(!Tool.isNull(reportXmlDataCol.getColtext()))
                    paramMap.put("coltext", reportXmlDataCol.getColtext());
                else
                    paramMap.put("coltext", "");
                if(!Tool.isNull(reportXmlDataCol.getColsort()))
                    paramMap.put("colsort", reportXmlDataCol.getColsort());
                else
                    paramMap.put("colsort", "");
                if(!Tool.isNull(reportXmlDataCol.getDictionary())){
                    paramMap.put("dictionary", reportXmlDataCol.getDictionary());
                }
                else{
                    paramMap.put("dictionary", "");
                }
                
                // Both branches set index to the loop position, so the stored index always matches
                // element order; isfisrt only decides whether init is forced to "true".
                if (isfisrt) {
                    paramMap.put("init", "true");
                    paramMap.put("index", String.valueOf(i));
                }else{
                    paramMap.put("index", String.valueOf(i));
                }
                
                
                Element childElement = reportXmlManagerDao.getElementFromTemplate("datacols_col", paramMap);
                reportXmlManagerDao.addXmlElement(document, "/root/datacols", -1, childElement);
            }
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("UTF-8");
            // The stream is closed by try-with-resources even if writing fails. Any failure,
            // including a rejected path, reaches the catch below.
            try (FileOutputStream out = new FileOutputStream(xmlFile)) {
                XMLWriter writer = new XMLWriter(out, format);
                writer.write(document);
                writer.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // passed on, so that the save reports the failure and not success
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
    
    /**
     * 确认文件路径位于报表目录之内
     *
     * @param base
     * @param fullPath
     * @return
     * @throws IOException
     */
    private static String reportFilePath(String base, String fullPath) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links before the prefix test. For
        // example, with base /data/report, the name "../x" resolves to /data/x, which fails the
        // test and throws.
        String baseDir = new File(base == null ? "" : base).getCanonicalPath();
        String target = new File(fullPath).getCanonicalPath();
        // Appending the separator stops a sibling directory such as /data/report2 from matching
        // the base /data/report.
        String prefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
        if (!target.startsWith(prefix)) {
            throw new IOException("报表文件路径不合法：" + fullPath);
        }
        // On success the path is returned as given, not in canonical form.
        return fullPath;
    }
    
    /** 
     * 将新字段以setNewCols内部方法，记录进action。
     *     将各列的index记录下来。
     * @param xmlParse
     * @param columnList
     * @param paramMap
     * @param xmlname
     * @throws Exception 
     */
    private void addColumnAction(ReportXmlParse xmlParse,ArrayList<ReportXmlDataCol> columnList,HashMap<String, String> paramMap,String xmlname) throws Exception{
        // Builds a brace-wrapped list of name:index pairs; for example, columns id,name give
        // "{id:0,name:1}". The trailing comma is trimmed, and an empty list gives "{}".
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        for (int i = 0; i < columnList.size(); i++) {
            ReportXmlDataCol col = columnList.get(i);
            sb.append(col.getColname()+":"+String.valueOf(i)+",");
        }
        if (sb.toString().endsWith(",")) {
            sb.deleteCharAt(sb.length()-1);
        }
        sb.append("}");
        // The caller's paramMap is modified in place, so writeActionToXml sees "newcols" together
        // with the submitted parameters when it stores the setNewCols action.
        paramMap.put("newcols", sb.toString());
        this.writeActionToXml(paramMap, xmlname, "setNewCols");
    }
    
    /** 
     * 获得sql字段
     *
     * @param paramMap
     * @param xmlParse
     * @return
     * @throws Exception
     */
    private ArrayList<ReportXmlDataCol> getSqlColumns(HashMap<String, String> paramMap,ReportXmlParse xmlParse) throws Exception{
        ArrayList<ReportXmlDataCol> columList = new ArrayList<ReportXmlDataCol>();
        // Missing or empty datasource, cdata and datasourceType each default to an empty string.
        String datasource = "";
        if(!Tool.isNull(paramMap.get("datasource"))){
            datasource = paramMap.get("datasource");
        }
        String sql = "";
        if(!Tool.isNull(paramMap.get("cdata"))){
            sql = paramMap.get("cdata");
        }
        String datasourceType = "";
        if (!Tool.isNull(paramMap.get("datasourceType"))) {
            datasourceType = paramMap.get("datasourceType");
        }
        if (xmlParse!=null) {
            // When datasourceType matches the configured mongoDB value (ignoring case),
            // MongoDB-specific parameter replacement is used; otherwise reparm is used.
            // Substitution is skipped entirely when xmlParse is null.
            if(!Tool.isNull(ReportMap.getValueByKey("mongoDB"))&&StringUtils.equalsIgnoreCase(ReportMap.getValueByKey("mongoDB"), datasourceType)){
                sql = xmlParse.replaceMongoDBParam(sql);
                sql = xmlParse.reparmMongoDB(sql);
            }else{
                sql = xmlParse.reparm(sql);
            }
        }
        
        // An empty query returns an empty list without contacting any database.
        if(!Tool.isNull(sql)){
            ReportDatabase rptdb = new ReportDatabase();
            Paging page = null;
            if(!Tool.isNull(ReportMap.getValueByKey("mongoDB"))&&StringUtils.equalsIgnoreCase(ReportMap.getValueByKey("mongoDB"), datasourceType)){
                page = rptdb.getMongoDbColumnPage(sql);
            }else{
                page = rptdb.getColumnPage(sql, datasource);
            }
            // The first row of the returned page holds the column names, which become both the
            // name and the description of each column.
            ArrayList<ArrayList<String>> pageResult = (ArrayList<ArrayList<String>>)page.getList();
            ArrayList<String> columnNames = pageResult.get(0);
            for (int i = 0; i < columnNames.size(); i++) {
                ReportXmlDataCol rows = new ReportXmlDataCol();
                rows.setColname(columnNames.get(i));
                rows.setColdescr(columnNames.get(i));
                columList.add(rows);
            }
        }
        return columList;
    }
    
    /** 
     * 合并sql字段和，xml文件中已存的原始描述信息
     *
     * @param xmlParse
     * @param columnList
     */
    @SuppressWarnings("rawtypes")
    private void mergeColumns(ReportXmlParse xmlParse,ArrayList<ReportXmlDataCol> columnList){
        // Stored entries are looked up by column name. init and show become true only for the
        // exact string "true". The copied index is later replaced by position in updateColumnXml.
        Map<String, Map<String, String>> datacolsmap = xmlParse.getDatacolsmap();
        for (int i = 0; i < columnList.size(); i++) {
            ReportXmlDataCol col = columnList.get(i);
            if (datacolsmap.containsKey(col.getColname())) {
                String coldescr = datacolsmap.get(col.getColname()).get("coldescr");
                String colsort = datacolsmap.get(col.getColname()).get("colsort");
                String sortdirect = datacolsmap.get(col.getColname()).get("sortdirect");
                String defaultsort = datacolsmap.get(col.getColname()).get("defaultsort");
                String init = datacolsmap.get(col.getColname()).get("init");
                String show = datacolsmap.get(col.getColname()).get("show");
                String index = datacolsmap.get(col.getColname()).get("index");
                String coltext = datacolsmap.get(col.getColname()).get("coltext");
                String dictionary = datacolsmap.get(col.getColname()).get("dictionary");
                col.setDictionary(dictionary);
                col.setColdescr(coldescr);
                col.setColsort(colsort);
                col.setSortdirect(sortdirect);
                col.setDefaultsort(defaultsort);
                col.setInit("true".equals(init)?true:false);
                col.setShow("true".equals(show)?true:false);
                col.setColtext(coltext);
                col.setIndex(index);
            }
        }
    }

}
