/*
 * Edits report definition XML files on disk. Each write method reads the file with a SAX reader,
 * changes nodes through the inherited reportXmlManagerDao (often building new elements from named
 * templates), and overwrites the file as pretty-printed UTF-8. Most of them first pass the target
 * through checkReportPath, which rejects names that resolve outside the report or dataset
 * directory. Action, parameter and query edits use one replace-in-place scheme: the old element is
 * deleted by id, and the position that delete returns becomes the insertion point for the rebuilt
 * element. Column lists come from SQL, MongoDB, a metadata API or saved datacols, chosen by the
 * report's creator class. Druid parsing plus JDBC metadata map select items to table columns and
 * remarks.
 */
package ths.jdp.report.fixedreport.service.xmlmanager;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.SQLObject;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.expr.SQLAllColumnExpr;
import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alibaba.druid.sql.ast.expr.SQLPropertyExpr;
import com.alibaba.druid.sql.ast.statement.SQLExprTableSource;
import com.alibaba.druid.sql.ast.statement.SQLSelectItem;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.alibaba.druid.sql.ast.statement.SQLTableSource;
import com.alibaba.druid.sql.dialect.db2.visitor.DB2SchemaStatVisitor;
import com.alibaba.druid.sql.dialect.mysql.visitor.MySqlSchemaStatVisitor;
import com.alibaba.druid.sql.dialect.oracle.visitor.OracleSchemaStatVisitor;
import com.alibaba.druid.sql.dialect.postgresql.visitor.PGSchemaStatVisitor;
import com.alibaba.druid.sql.dialect.sqlserver.visitor.SQLServerSchemaStatVisitor;
import com.alibaba.druid.sql.visitor.SchemaStatVisitor;
import com.alibaba.druid.stat.TableStat;
import com.arronlong.httpclientutil.exception.HttpProcessException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ths.jdp.api.MetaApi;
import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.custom.util.ArrayComparator;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.common.util.ReportUtil;
import ths.jdp.report.datasource.dao.ReportDataSource;
import ths.jdp.report.datasource.dao.ReportDataSourceManager;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.enums.BaseCreator;
import ths.jdp.report.fixedreport.bean.ReportCreator;
import ths.jdp.report.fixedreport.bean.ReportXmlDataCol;
import ths.jdp.report.fixedreport.bean.ReportXmlParam;
import ths.jdp.report.fixedreport.service.ReportMap;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.report.form.service.FormService;
import ths.jdp.report.table.bean.MetadataTableColumn;
import ths.jdp.report.table.dao.TableDao;

@Service
public class ReportXmlManagerDataService extends ReportXmlManager {
    private static final Logger log = LoggerFactory.getLogger(ReportXmlManagerDataService.class);
    /**
     * Column service that saveData and saveApiData hand the parsed report to before they touch the
     * data element; its returned map decides whether they go on.
     */
    @Autowired
    private ReportXmlManagerColumnService reportXmlManagerColumnService;

    /**
     * Only used by getColumnsDesr, to load SQL Server column remarks that take priority over the
     * driver's REMARKS value.
     */
    @Autowired
    protected TableDao tableDao;

    /**
     * Copies a saved dataset into a report: the data element's datasource and datatype attributes
     * and its SQL text, then the dataset's paramlist and datacols in place of the report's own.
     * The file is written before updateCreator runs, because updateCreator re-reads the file from
     * disk. Always returns null.
     */
    public String setDataset(HashMap<String, String> paramMap, String xmlname) throws Exception {
        // Both names are checked before anything is read, so a datasetname or xmlname with ".."
        // segments that leaves its directory fails with an IOException and no file is opened or
        // overwritten.
        checkReportPath(Path.REPORTDATASET_PATH, Path.REPORTDATASET_PATH + File.separator + paramMap.get("datasetname") + ".xml");
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        SAXReader saxReader = newSaxReader();
        Document dataSetDocument = saxReader.read(new File(Path.REPORTDATASET_PATH + File.separator + paramMap.get("datasetname") + ".xml"));
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));
        // The dataset file must have a data element under its root; every later step reads from
        // it.
        Element data = dataSetDocument.getRootElement().element("data");
        // 写入报表信息
        reportXmlManagerDao.updateXmlAttribute(document, "/root/data/@datasource", data.attributeValue("datasource"));
        reportXmlManagerDao.updateXmlAttribute(document, "/root/data/@datatype", data.attributeValue("datatype"));
        reportXmlManagerDao.updateXmlData(document, "/root/data", data.getText());
        // 用数据集的参数和列替换原有内容
        reportXmlManagerDao.deleteAllChildrenXmlElement(document, "/root/paramlist");
        reportXmlManagerDao.deleteAllChildrenXmlElement(document, "/root/datacols");
        Element paramlist = dataSetDocument.getRootElement().element("paramlist");
        Element datacols = dataSetDocument.getRootElement().element("datacols");
        // The clones are needed because a dom4j element that already has a parent cannot be added
        // to another document.
        reportXmlManagerDao.addXmlElement(document, "/root", 0, (Element) paramlist.clone());
        reportXmlManagerDao.addXmlElement(document, "/root", 0, (Element) datacols.clone());
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        // Opening the FileOutputStream truncates the report file at once, so the document must be
        // fully built before this point; closing in finally releases the file even if the write
        // throws.
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        // a mongoDB dataset: the report's creator as its data dialog sets it
        paramMap.put("datasourceType", data.attributeValue("datatype"));
        updateCreator(xmlname, paramMap);
        return null;
    }

    // 生成数据sql测试
    public HashMap<String, String> testCreatorData(HttpServletRequest request, HashMap<String, String> paramMap, String xmlname) throws Exception {
        String datasource = DBContextHolder.getDataSource();
        String rowSql = paramMap.get("rowsql");
        String colSql = paramMap.get("colsql");
        String dataSql = paramMap.get("datasql");
        ReportDatabase rptdb = new ReportDatabase();
        // testSql leaves its outcome in the ReportDatabase's message, and each call replaces it,
        // so the message is read straight after each test.
        rptdb.testSql(rowSql, datasource);
        String rowSqlResult = rptdb.getMessage();
        if (!"SQL执行成功".equals(rowSqlResult)) {
            paramMap.put("message", "行SQL执行失败");
            return paramMap;
        }
        rptdb.testSql(colSql, datasource);
        String colSqlResult = rptdb.getMessage();
        if (!"SQL执行成功".equals(colSqlResult)) {
            paramMap.put("message", "列SQL执行失败");
            return paramMap;
        }
        rptdb.testSql(dataSql, datasource);
        String dataSqlResult = rptdb.getMessage();
        if (!"SQL执行成功".equals(dataSqlResult)) {
            paramMap.put("message", "数据SQL执行失败");
            return paramMap;
        }
        paramMap.put("message", rptdb.getMessage());
        return paramMap;
    }

    // 生成数据sql保存
    public void saveCreatorData(HttpServletRequest request, HashMap<String, String> paramMap, String xmlname) throws Exception {
        String xmlPath = Path.REPORT_PATH + File.separator + xmlname + ".xml";
        checkReportPath(Path.REPORT_PATH, xmlPath);
        SAXReader saxReader = newSaxReader();
        Document topicDocument = saxReader.read(new File(xmlPath));
        Element root = topicDocument.getRootElement();
        Element creator = root.element("creator") != null ? root.element("creator") : root.addElement("creator");
        if (creator != null) {
            // clearContent drops the old param children so repeated saves do not stack up params;
            // addAttribute on an existing attribute name replaces its value.
            creator.clearContent();
            creator.addAttribute("id", "reportcreater");
            creator.addAttribute("classpath", "ths.jdp.report.fixedreport.service.creator.ReportCrosstabsBySql");
            creator.addAttribute("function", "createReport");
        }
        if (paramMap.size() > 0) {
            // Order of the param children follows HashMap iteration, not the order the caller
            // inserted keys.
            for (final String key : paramMap.keySet()) {
                Element dimensionCategory = DocumentHelper.createElement("param");
                dimensionCategory.addAttribute("key", key);
                dimensionCategory.addAttribute("value", "");
                // The value goes in as CDATA so SQL holding "<" or "&" is stored without escaping;
                // the value attribute stays empty.
                dimensionCategory.addCDATA(paramMap.get(key));
                creator.add(dimensionCategory);
            }
        }
        Element dimensionCategory = DocumentHelper.createElement("param");
        dimensionCategory.addAttribute("key", "totalsql");
        dimensionCategory.addAttribute("value", "");
        // Wraps the row SQL in a count query, for example "select a from t" becomes "select
        // count(1) KEY1 from (select a from t)".
        String totalsql = "select count(1) KEY1 from (" + paramMap.get("rowsql") + ")";
        dimensionCategory.addCDATA(totalsql);
        creator.add(dimensionCategory);
        saveXmlchange(topicDocument, xmlPath);

    }

    /**
     * Rejects a path whose canonical form is outside the canonical base directory. The base always
     * ends with a separator, so a sibling such as "/data/report2/x.xml" does not pass as inside
     * "/data/report". Example: dir "/data/report" and path "/data/report/../x.xml" give
     * "/data/x.xml", which does not start with "/data/report/", so an IOException is thrown.
     * Canonical paths also resolve symbolic links before the comparison.
     */
    private static void checkReportPath(String dir, String path) throws IOException {
        String base = new File(dir + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!new File(path).getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid report file path: " + path);
        }
    }

    /**
     * Writes a document to the given path as pretty-printed UTF-8, overwriting the file; the
     * stream is closed even when writing fails.
     */
    public void saveXmlchange(Document document, String xmlPath) throws Exception {
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(xmlPath)), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
    }

    // 保存列数据
    public String saveColSql(HttpServletRequest request, HashMap<String, String> paramMap, String xmlname) throws Exception {
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        SAXReader saxReader = newSaxReader();
        getXmlContent(request, xmlname, false);
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));
        // 修改设置
        reportXmlManagerDao.updateXmlData(document, "/root/datacols/col[" + paramMap.get("colindex") + "]", paramMap.get("cdata"));
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        return null;
    }

    // 获取数据集列表
    public List<List<String>> getDatasetList(HashMap<String, String> paramMap, String xmlname) throws Exception {
        // 读取xml
        SAXReader saxReader = newSaxReader();
        String rootpath = Path.REPORTDATASET_PATH;
        File rootFile = new File(rootpath);
        String endchar = ".xml";
        String suffix = "";
        String[] filenames = rootFile.list();
        List<List<String>> tempDataList = new ArrayList<List<String>>();
        for (int i = 0; i < filenames.length; i++) {
            // The suffix is taken from the last dot, so "a.b.xml" yields ".xml"; a name with no
            // dot gets an empty suffix and is skipped. The comparison ignores case.
            if (filenames[i].contains(".")) {
                suffix = filenames[i].substring(filenames[i].lastIndexOf("."));
            } else {
                suffix = "";
            }
            if (endchar.equalsIgnoreCase(suffix)) {
                ArrayList<String> dataList = new ArrayList<String>();
                dataList.add(filenames[i].replace(".xml", ""));
                File xmlFile = new File(rootpath + filenames[i]);
                Document document = saxReader.read(xmlFile);
                String maintitle = document.getRootElement().element("data").attributeValue("maintitle");
                dataList.add(maintitle);
                long lastmodifid = xmlFile.lastModified();
                dataList.add(String.valueOf(lastmodifid));
                tempDataList.add(dataList);
            }
        }
        // Sorts on column index 2, the modification time read as a double, in descending order so
        // the most recently changed dataset comes first.
        ArrayComparator timecol = new ArrayComparator(2, "double", "desc");
        Collections.sort(tempDataList, timecol);
        return tempDataList;
    }

    /**
     * Replaces the creator whose id is reportcreater with one built from the createcrosstabs
     * template and appended under root with position -1, then sets data@pagesize to 60000. Always
     * returns null.
     */
    public HashMap<String, String> setCrosstabs(HashMap<String, String> paramMap, String xmlname) throws Exception {
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        SAXReader saxReader = newSaxReader();
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));

        // 修改设置
        reportXmlManagerDao.deleteXmlElement(document, "/root/creator", "reportcreater");
        Element childElement = reportXmlManagerDao.getElementFromTemplate("createcrosstabs", paramMap);
        reportXmlManagerDao.addXmlElement(document, "/root", -1, childElement);

        // 修改页面大小
        reportXmlManagerDao.updateXmlAttribute(document, "/root/data/@pagesize", "60000");
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        return null;
    }

    /**
     * Same replacement as setCrosstabs but with the createnormaltabs template, and the page size
     * is left unchanged. Always returns null.
     */
    public HashMap<String, String> setNormaltabs(HashMap<String, String> paramMap, String xmlname) throws Exception {
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        SAXReader saxReader = newSaxReader();
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));
        reportXmlManagerDao.deleteXmlElement(document, "/root/creator", "reportcreater");
        Element childElement = reportXmlManagerDao.getElementFromTemplate("createnormaltabs", paramMap);
        reportXmlManagerDao.addXmlElement(document, "/root", -1, childElement);
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        return null;
    }

    /**
     * Saves a show-value action. A "text" datatype keeps value and clears paramkey; a "param"
     * datatype wraps the key in braces (for example "region" becomes "{region}") and clears value;
     * any other datatype leaves both as given. datatype must be present, since equals is called on
     * it.
     */
    public HashMap<String, String> setShowValue(HashMap<String, String> paramMap, String xmlname) throws Exception {
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        String datatype = paramMap.get("datatype");
        if (datatype.equals("text")) {
            paramMap.put("value", paramMap.get("value"));
            paramMap.put("paramkey", "");
        } else if (datatype.equals("param")) {
            paramMap.put("paramkey", "{" + paramMap.get("paramkey") + "}");
            paramMap.put("value", "");
        }
        SAXReader saxReader = newSaxReader();
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));
        // Stays -1 for a new action; for an edited one it becomes the position of the removed
        // action, so the rebuilt action goes back into the same slot in actionlist.
        int index = -1;
        if (!Tool.isNull(paramMap.get("id"))) {
            // id不为空，删除此id的xml操作项
            index = reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
        }
        Element childElement = reportXmlManagerDao.getElementFromTemplate("setShowValue", paramMap);
        reportXmlManagerDao.addXmlElement(document, "/root/actionlist", index, childElement);
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        return null;
    }

    // Url列的效果
    public HashMap<String, String> setUrlCol(HashMap<String, String> paramMap, String xmlname) throws Exception {
        if (Tool.isNull(paramMap.get("islock"))) {
            paramMap.put("islock", "");
        }
        if (Tool.isNull(paramMap.get("openstyle"))) {
            paramMap.put("openstyle", "");
        }
        if (Tool.isNull(paramMap.get("params"))) {
            paramMap.put("params", "");
        }
        if (Tool.isNull(paramMap.get("title"))) {
            paramMap.put("title", "");
        }
        if (Tool.isNull(paramMap.get("width"))) {
            paramMap.put("width", "600px");
        } else {
            paramMap.put("width", paramMap.get("width") + "px");
        }
        if (Tool.isNull(paramMap.get("height"))) {
            paramMap.put("height", "400px");
        } else {
            paramMap.put("height", paramMap.get("height") + "px");
        }
        return writeActionToXml(paramMap, xmlname, "setUrlCol");
    }

    // 设置精度
    public HashMap<String, String> setPrecision(HashMap<String, String> paramMap, String xmlname) throws Exception {
        SAXReader saxReader = newSaxReader();
        String xmlpath = ReportUtil.getXmlFullPath(paramMap, xmlname);
        Document document = saxReader.read(new File(xmlpath));
        int index = -1;
        if (!Tool.isNull(paramMap.get("id"))) {
            // id不为空，删除此id的xml操作项
            index = reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
        }
        Element childElement = reportXmlManagerDao.getElementFromTemplate("setPrecision", paramMap);
        reportXmlManagerDao.addXmlElement(document, "/root/actionlist", index, childElement);
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(xmlpath)), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        return null;
    }

    /**
     * Replaces the action with the given id, or appends one when there is no id, using the
     * setIndex template. Always returns null.
     */
    public HashMap<String, String> setIndex(HashMap<String, String> paramMap, String xmlname) throws Exception {
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        SAXReader saxReader = newSaxReader();
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));
        int index = -1;
        if (!Tool.isNull(paramMap.get("id"))) {
            // id不为空，删除此id的xml操作项
            index = reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
        }
        Element childElement = reportXmlManagerDao.getElementFromTemplate("setIndex", paramMap);
        reportXmlManagerDao.addXmlElement(document, "/root/actionlist", index, childElement);
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        return null;
    }

    /**
     * Saves the report's data SQL. The steps run in this order: parse the report, let the column
     * service save the columns, update the creator, and stop if the column service answered
     * operate "false". Only then is the file read again, so the edits of those earlier steps are
     * the base for the new data attributes and SQL text. updateCreator runs even when the column
     * save fails.
     */
    public HashMap<String, String> saveData(HttpServletRequest request, HashMap<String, String> paramMap, String xmlname) throws Exception {
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        // 获取xml信息
        ReportXmlParse xmlParse = getXmlContent(request, xmlname, true);
        HashMap<String, String> outJson = reportXmlManagerColumnService.saveColumn(xmlParse, paramMap, xmlname);
        //保存creator
        updateCreator(xmlname, paramMap);
        if ("false".equals(outJson.get("operate"))) {
            return outJson;
        }
        SAXReader saxReader = newSaxReader();
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));
        // 写入报表信息
        reportXmlManagerDao.updateXmlAttribute(document, "/root/data/@datasource", paramMap.get("datasource"));
        reportXmlManagerDao.updateXmlAttribute(document, "/root/data/@datatype", paramMap.get("datatype"));
        reportXmlManagerDao.updateXmlData(document, "/root/data", paramMap.get("cdata"));
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        return outJson;
    }

    public HashMap<String, String> saveApiData(HttpServletRequest request, HashMap<String, String> paramMap, String xmlname) throws Exception {
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        // 获取xml信息
        ReportXmlParse xmlParse = getXmlContent(request, xmlname, true);
        HashMap<String, String> outJson = reportXmlManagerColumnService.saveApiReportColumn(xmlParse, paramMap, xmlname);
        if ("false".equals(outJson.get("operate"))) {
            return outJson;
        }
        SAXReader saxReader = newSaxReader();
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));
        // 写入报表信息
        paramMap.forEach((key, value) -> {
            if (!key.equals("raw")) {
                reportXmlManagerDao.updateXmlAttribute(document, "/root/creator/param[@key='" + key + "']/@value", value);
            } else if (key.equals("raw")) {
                reportXmlManagerDao.updateXmlData(document, "/root/creator/param[@key='" + key + "']", value);
            }
        });
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        return outJson;
    }

    /**
     * Switches the creator to the MongoDB class and records the datasourceType attribute, but only
     * when ReportMap has a non-empty "mongoDB" value equal, ignoring case, to the map's
     * datasourceType. Otherwise it returns before reading or writing the file.
     */
    private void updateCreator(String xmlname, HashMap<String, String> paramMap) throws Exception {
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        if (Tool.isNull(ReportMap.getValueByKey("mongoDB")) || !StringUtils.equalsIgnoreCase(ReportMap.getValueByKey("mongoDB"), paramMap.get("datasourceType"))) {
            return;
        }
        String MongoDBCreator = "ths.jdp.report.fixedreport.service.creator.ReportMongoDbSql";
        // 获取配置文件
        SAXReader saxReader = newSaxReader();
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));
        reportXmlManagerDao.updateXmlAttribute(document, "/root/creator/@classpath", MongoDBCreator);
        reportXmlManagerDao.updateXmlAttribute(document, "/root/creator/@datasourceType", paramMap.get("datasourceType"));
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
    }

    /**
     * 管理参数
     *
     * @throws Exception
     */
    public HashMap<String, String> managerParam(ReportXmlParam curEditParam, String xmlname) throws Exception {
        HashMap<String, String> outJSONStr = new HashMap<String, String>();
        SAXReader saxReader = newSaxReader();
        String xmlfullpath = Path.REPORT_PATH + File.separator + xmlname + ".xml";
        checkReportPath(Path.REPORT_PATH, xmlfullpath);
        File xmlfile = new File(xmlfullpath);
        if (!xmlfile.exists()) {
            // The query-fix directory is joined to the name with no separator added.
            xmlfullpath = Path.REPORTQUERYFIX_PATH + xmlname + ".xml";
            checkReportPath(Path.REPORTQUERYFIX_PATH, xmlfullpath);
            xmlfile = new File(xmlfullpath);
        }
        Document document = saxReader.read(xmlfile);
        int index = reportXmlManagerDao.deleteXmlElement(document, "/root/paramlist/param", curEditParam.getId());
        // 判断参数名是否重复
        if (reportXmlManagerDao.selectXmlElement(document, "/root/paramlist/param", "name", curEditParam.getName()) == null) {
            // 写入xml
            if (Tool.isNull(curEditParam.getId())) {
                // A new parameter gets the current time in milliseconds as its id.
                curEditParam.setId(String.valueOf(System.currentTimeMillis()));
            }
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("id", curEditParam.getId());
            paramMap.put("name", curEditParam.getName());
            paramMap.put("place", curEditParam.getReplace());
            paramMap.put("format", curEditParam.getFormat());
            paramMap.put("datasource", curEditParam.getDatasource());
            paramMap.put("content", curEditParam.getContent());
            // The template is chosen by the parameter's format, so a format of X is built from the
            // template named "param_X", and the element is inserted where the old one stood, or at
            // -1 when nothing was removed.
            Element childElement = reportXmlManagerDao.getElementFromTemplate("param_" + curEditParam.getFormat(), paramMap);
            reportXmlManagerDao.addXmlElement(document, "/root/paramlist", index, childElement);
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("UTF-8");
            XMLWriter writer = new XMLWriter(new FileOutputStream(new File(xmlfullpath)), format);
            try {
                writer.write(document);
            } finally {
                writer.close();
            }
            outJSONStr.put("xmlname", xmlname);
            outJSONStr.put("message", "操作成功！");
            outJSONStr.put("operate", "true");
        } else {
            outJSONStr.put("xmlname", xmlname);
            outJSONStr.put("message", "参数名不能重复！");
            outJSONStr.put("operate", "false");
        }
        return outJSONStr;
    }

    /**
     * 删除参数
     *
     * @throws Exception
     */
    public HashMap<String, String> deleteParam(ReportXmlParam curEditParam, String xmlname) throws Exception {
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        HashMap<String, String> outJSONStr = new HashMap<String, String>();
        SAXReader saxReader = newSaxReader();
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));
        int index = reportXmlManagerDao.deleteXmlElement(document, "/root/paramlist/param", curEditParam.getId());
        // 写入xml
        if (index > -1) {
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("UTF-8");
            XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
            try {
                writer.write(document);
            } finally {
                writer.close();
            }
            outJSONStr.put("xmlname", xmlname);
            outJSONStr.put("message", "删除成功！");
            outJSONStr.put("operate", "true");
        }
        return outJSONStr;
    }

    // 列设置

    public ArrayList<ReportXmlDataCol> showColumns(HashMap<String, String> paramMap, String xmlname, ReportXmlParse xmlParse) throws Exception {
        ArrayList<ReportXmlDataCol> columList = new ArrayList<ReportXmlDataCol>();
        Map<String, Map<String, String>> datacolsmap = xmlParse.getDatacolsmap();
        // 获取列的集合
        ArrayList<String> columnNames = new ArrayList<String>();
        ReportCreator reportCreator = xmlParse.getReportCreator();
        if (reportCreator != null && reportCreator.getClasspath().contains("ReportFromMeta")) {
            columnNames = getColumnNamesByMeta(paramMap, xmlParse);
        } else if (reportCreator != null && reportCreator.getClasspath().contains("ReportMongoDbSql")) {
            columnNames = getColumnNamesByMongoDBSql(paramMap, xmlParse);
        } else if (reportCreator != null && BaseCreator.API.getCreatorClass().equals(reportCreator.getClasspath())) {
            columnNames = getColumnNamesByApi(xmlParse, reportCreator.getParams());
        } else {
            columnNames = getColumnNamesBySql(paramMap, xmlParse);
        }
        for (int i = 0; i < columnNames.size(); i++) {
            ReportXmlDataCol rows = new ReportXmlDataCol();
            rows.setColname(columnNames.get(i));
            String coldescr = columnNames.get(i);
            String coltext = "";
            String colsort = "";
            String dictionary = "";
            String sortdirect = "desc";
            String defaultsort = ""; // 默认排序
            String index = "";
            boolean init = true;
            boolean show = true;
            // Saved settings are matched by exact column name. When an entry exists,
            // Boolean.valueOf turns a missing or non-"true" init or show into false, and null
            // descriptions or sort fields are copied as they are.
            if (datacolsmap.get(columnNames.get(i)) != null) {
                coldescr = datacolsmap.get(columnNames.get(i)).get("coldescr");
                coltext = datacolsmap.get(columnNames.get(i)).get("coltext");
                colsort = datacolsmap.get(columnNames.get(i)).get("colsort");
                defaultsort = datacolsmap.get(columnNames.get(i)).get("defaultsort");
                index = datacolsmap.get(columnNames.get(i)).get("index");
                init = Boolean.valueOf(datacolsmap.get(columnNames.get(i)).get("init"));
                show = Boolean.valueOf(datacolsmap.get(columnNames.get(i)).get("show"));

                // 防止是datacols标签中的空值数据
                if (!Tool.isNull(datacolsmap.get(columnNames.get(i)).get("sortdirect"))) {
                    sortdirect = datacolsmap.get(columnNames.get(i)).get("sortdirect");
                }
                if (!Tool.isNull(datacolsmap.get(columnNames.get(i)).get("dictionary"))) {
                    dictionary = datacolsmap.get(columnNames.get(i)).get("dictionary");
                }
            }
            rows.setColdescr(coldescr);
            rows.setColtext(coltext);
            rows.setColsort(colsort);
            rows.setSortdirect(sortdirect);
            rows.setDefaultsort(defaultsort);
            rows.setDictionary(dictionary);
            rows.setIndex(index);
            rows.setInit(init);
            rows.setShow(show);

            columList.add(rows);
        }
        return columList;
    }

    /**
     * API reports run no query here: the names are the colname values of the saved datacols, in
     * saved order.
     */
    private ArrayList<String> getColumnNamesByApi(ReportXmlParse xmlParse, Map<String, String> params) throws HttpProcessException {
        return (ArrayList<String>) xmlParse.getDatacolslist().stream().map(map -> map.get("colname")).collect(Collectors.toList());
    }

    /**
     * Gets column names by running the report SQL. The cdata value is URL-decoded as UTF-8,
     * parameter placeholders are replaced by the parsed report, and the first row of the returned
     * column page is taken as the names. With no SQL the list is empty; with no datasource an
     * empty name is passed.
     */
    private ArrayList<String> getColumnNamesBySql(HashMap<String, String> paramMap, ReportXmlParse xmlParse) throws Exception {
        ArrayList<String> columnNames = new ArrayList<>();
        String datatype = "";
        // 获取datatype
        if (!Tool.isNull(paramMap.get("datatype"))) {
            datatype = paramMap.get("datatype");
        }
        String datasource = "";
        // 获取datasource
        if (!Tool.isNull(paramMap.get("datasource"))) {
            datasource = paramMap.get("datasource");
        }
        String sql = "";
        // 获取sql
        if (!Tool.isNull(paramMap.get("cdata"))) {
            sql = paramMap.get("cdata");
            // URL decoding turns "%3D" into "=" and "+" into a space, so a SQL text holding a
            // literal "+" reaches the database with a space in its place.
            sql = URLDecoder.decode(sql, "UTF-8");
        }
        if (xmlParse != null) {
            // 替换参数
            sql = xmlParse.reparm(sql);
        }
        if (!Tool.isNull(sql)) {
            ReportDatabase rptdb = new ReportDatabase();
            // 获取 字段
            Paging page = rptdb.getColumnPage(sql, datasource);
            ArrayList<ArrayList<String>> pageResult = (ArrayList<ArrayList<String>>) page.getList();
            columnNames = pageResult.get(0);
        }
        return columnNames;
    }

    /**
     * MongoDB counterpart of getColumnNamesBySql. The decoded query goes through
     * replaceMongoDBParam and then reparmMongoDB, in that order, before the first row of the
     * column page is taken as the names. Needs a non-null xmlParse whenever a query is given.
     */
    private ArrayList<String> getColumnNamesByMongoDBSql(HashMap<String, String> paramMap, ReportXmlParse xmlParse) throws Exception {
        ArrayList<String> columnNames = new ArrayList<>();
        String datatype = "";
        // 获取datatype
        if (!Tool.isNull(paramMap.get("datatype"))) {
            datatype = paramMap.get("datatype");
        }
        String sql = "";
        // 获取sql
        if (!Tool.isNull(paramMap.get("cdata"))) {
            sql = paramMap.get("cdata");
            sql = URLDecoder.decode(sql, "UTF-8");
        }
        if (!Tool.isNull(sql)) {
            ReportDatabase rptdb = new ReportDatabase();
            sql = xmlParse.replaceMongoDBParam(sql);
            // 替换参数
            sql = xmlParse.reparmMongoDB(sql);
            // 获取 字段
            Paging page = rptdb.getMongoDbColumnPage(sql);
            ArrayList<ArrayList<String>> pageResult = (ArrayList<ArrayList<String>>) page.getList();
            columnNames = pageResult.get(0);
        }
        return columnNames;
    }

    /**
     * Gets column names from the metadata API for the topic named by the report's topicCode
     * parameter. When several parameters have that name the last one wins, and a missing one
     * leaves the code empty. The API base URL comes from the jdp.meta.api.context property.
     */
    private ArrayList<String> getColumnNamesByMeta(HashMap<String, String> paramMap, ReportXmlParse xmlParse) throws Exception {
        ArrayList<String> columnNames = new ArrayList<>();
        // 获取参数
        ArrayList<ReportXmlParam> paramList = xmlParse.getParamList();
        String topicCode = "";
        for (ReportXmlParam param : paramList) {
            if ("topicCode".equals(param.getName())) {
                topicCode = param.getContent();
            }
        }
        // 根据主题Code获取 字段
        MetaApi metaApi = MetaApi.getInstance();
        String url = PropertyConfigure.getProperty("jdp.meta.api.context").toString();
        Map<String, Object> topicInfo = metaApi.getTopicInfo(url, topicCode);
        List<Map<String, Object>> columns = (List<Map<String, Object>>) topicInfo.get("columns");
        String columnSrc = String.valueOf(topicInfo.get("columnSrc"));
        // 先放入 时间维度的字段
        for (Map<String, Object> column : columns) {
            String topicColumnType = String.valueOf(column.get("topicColumnType"));
            if ("3".equals(topicColumnType)) {
                String columnCode = getColumnCode(columnSrc, column);
                if (!columnNames.contains(columnCode)) {
                    columnNames.add(columnCode);
                }
            }
        }
        // 再放入 其他
        for (Map<String, Object> column : columns) {
            String topicColumnType = String.valueOf(column.get("topicColumnType"));
            if (!"3".equals(topicColumnType)) {
                String columnCode = getColumnCode(columnSrc, column);
                if (!columnNames.contains(columnCode)) {
                    columnNames.add(columnCode);
                }
            }
        }
        return columnNames;
    }

    // 列设置保存
    public HashMap<String, String> saveColumns(ArrayList<ReportXmlDataCol> columList, String xmlname, ReportXmlParse xmlParse) throws Exception {
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        // 将列表数据设置到对应的列上
        mergeColumns(xmlParse, columList);
        HashMap<String, String> outJSONStr = new HashMap<String, String>();
        SAXReader saxReader = newSaxReader();
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));
        // 删除datacols所有子元素
        reportXmlManagerDao.deleteAllChildrenXmlElement(document, "/root/datacols/col");
        // 添加datacols所有子元素
        for (int i = 0; i < columList.size(); i++) {
            ReportXmlDataCol reportXmlDataCol = columList.get(i);
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("colname", reportXmlDataCol.getColname());
            paramMap.put("coldescr", reportXmlDataCol.getColdescr());
            paramMap.put("init", String.valueOf(reportXmlDataCol.isInit()));
            paramMap.put("index", reportXmlDataCol.getIndex());
            paramMap.put("show", String.valueOf(reportXmlDataCol.isShow()));
            // String.valueOf turns a null sort direction into the text "null".
            paramMap.put("sortdirect", String.valueOf(reportXmlDataCol.getSortdirect()));
            if (!Tool.isNull(reportXmlDataCol.getColsort())) {
                paramMap.put("colsort", reportXmlDataCol.getColsort());
            } else {
                paramMap.put("colsort", "");
            }
            if (!Tool.isNull(reportXmlDataCol.getDefaultsort())) {
                paramMap.put("defaultsort", reportXmlDataCol.getDefaultsort());
            } else {
                paramMap.put("defaultsort", "");
            }
            if (!Tool.isNull(reportXmlDataCol.getDictionary())) {
                paramMap.put("dictionary", reportXmlDataCol.getDictionary());
            } else {
                paramMap.put("dictionary", "");
            }
            paramMap.put("coltext", reportXmlDataCol.getColtext());
            Element childElement = reportXmlManagerDao.getElementFromTemplate("datacols_col", paramMap);
            reportXmlManagerDao.addXmlElement(document, "/root/datacols", -1, childElement);
        }
        // 写入xml
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("message", "设置成功！");
        outJSONStr.put("operate", "true");
        return outJSONStr;
    }

    /**
     * 将列表数据设置到对应的列上
     *
     * @param columnList
     */
    private void mergeColumns(ReportXmlParse xmlParse, ArrayList<ReportXmlDataCol> columnList) {
        Map<String, Map<String, String>> datacolsmap = xmlParse.getDatacolsmap();
        for (int i = 0; i < columnList.size(); i++) {
            ReportXmlDataCol col = columnList.get(i);
            if (datacolsmap.containsKey(col.getColname())) {
                String init = datacolsmap.get(col.getColname()).get("init");
                String show = datacolsmap.get(col.getColname()).get("show");
                String index = datacolsmap.get(col.getColname()).get("index");
                col.setInit("true".equals(init));
                col.setShow("true".equals(show));
                col.setIndex(index);
            }
        }
    }

    // 条件设置
    // 删除所有查询条件
    public HashMap<String, String> deleteAllWhere(String xmlname) throws Exception {
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        HashMap<String, String> outJSONStr = new HashMap<String, String>();
        SAXReader saxReader = newSaxReader();
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));
        // 删除
        reportXmlManagerDao.deleteAllChildrenXmlElement(document, "/root/toolbar/querys/query");
        // 写入xml
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        return outJSONStr;
    }

    // 保存查询条件
    public HashMap<String, String> saveWhere(HashMap<String, String> paramMap, String xmlname, ReportXmlParse xmlParse) throws Exception {
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        HashMap<String, String> outJSONStr = new HashMap<String, String>();
        SAXReader saxReader = newSaxReader();
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));
        int index = reportXmlManagerDao.deleteXmlElement(document, "/root/toolbar/querys/query", paramMap.get("id"));
        if (!"delete".equals(paramMap.get("operate"))) {
            if ("datacols".equals(paramMap.get("querysourcetype"))) {
                paramMap.put("defaultvalue", "{" + paramMap.get("name") + "}");
                Map<String, Map<String, String>> datacolsmap = xmlParse.getDatacolsmap();
                String coldescr = "";
                if (!datacolsmap.containsKey(paramMap.get("name"))) {
                    coldescr = paramMap.get("showname");
                } else {
                    coldescr = datacolsmap.get(paramMap.get("name")).get("coldescr");
                }
                paramMap.put("showname", coldescr);
            } else if ("paramlist".equals(paramMap.get("querysourcetype"))) {
                paramMap.put("defaultvalue", "{" + paramMap.get("paramname") + "}");
                // The empty-string concatenation turns a missing paramname into the text "null".
                paramMap.put("name", "" + paramMap.get("paramname") + "");
            }
            // datetype is kept only when type starts with "date", for example "datetime"; "text"
            // clears it. type must be present.
            if (paramMap.get("type").indexOf("date") != 0) {
                paramMap.put("datetype", "");
            }
            // 写入xml
            if (Tool.isNull(paramMap.get("coltext"))) {
                paramMap.put("coltext", "");
            }
            Element childElement = reportXmlManagerDao.getElementFromTemplate("toolbar_querys_query", paramMap);
            reportXmlManagerDao.addXmlElement(document, "/root/toolbar/querys", index, childElement);
        }
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        outJSONStr.put("xmlname", xmlname);
        outJSONStr.put("message", "操作成功！");
        outJSONStr.put("operate", "true");
        return outJSONStr;
    }

    // 在指定位置写入查询条件
    public void saveWhereByChildElement(HashMap<String, String> paramMap, String xmlFullname, int index) throws DocumentException, IOException {
        SAXReader saxReader = newSaxReader();
        Document document = saxReader.read(new File(xmlFullname));
        // 写入xml
        Element childElement = reportXmlManagerDao.getElementFromTemplate("toolbar_querys_query", paramMap);
        reportXmlManagerDao.addXmlElement(document, "/root/toolbar/querys", index, childElement);
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(xmlFullname)), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
    }

    /**
     * Saves a hide action whose template name is the hiddentype value itself. A deletion is tried
     * whenever id is non-null, even when it is empty.
     */
    public String saveHidden(HashMap<String, String> paramMap, String xmlname) throws Exception {
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        SAXReader saxReader = newSaxReader();
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));
        String hiddenType = paramMap.get("hiddentype");
        int index = -1;
        if (null != paramMap.get("id")) {
            // id不为空，删除此id的xml操作项
            index = reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
        }
        Element childElement = reportXmlManagerDao.getElementFromTemplate(paramMap.get("hiddentype"), paramMap);
        reportXmlManagerDao.addXmlElement(document, "/root/actionlist", index, childElement);
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        return null;
    }

    // 保存是否行号
    public String saveCountRow(HashMap<String, String> paramMap, String xmlname) throws Exception {
        SAXReader saxReader = newSaxReader();
        String xmlfullpath = ReportUtil.getXmlFullPath(paramMap, xmlname);
        Document document = saxReader.read(new File(xmlfullpath));
        int index = -1;
        if (null != paramMap.get("id")) {
            index = reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
        }
        Element childElement = reportXmlManagerDao.getElementFromTemplate("setCount", paramMap);
        reportXmlManagerDao.addXmlElement(document, "/root/actionlist", index, childElement);
        // 写入xml
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(xmlfullpath)), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        return null;
    }

    // 保存求和
    public String saveAggregate(HashMap<String, String> paramMap, String xmlname) throws Exception {
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        SAXReader saxReader = newSaxReader();
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));
        int index = -1;
        if (null != paramMap.get("id")) {
            // id不为空，删除此id的xml操作项
            index = reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
        }
        Element childElement = reportXmlManagerDao.getElementFromTemplate("setAggregate", paramMap);
        reportXmlManagerDao.addXmlElement(document, "/root/actionlist", index, childElement);
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        return null;
    }

    public ReportXmlManagerColumnService getReportXmlManagerColumnService() {
        return reportXmlManagerColumnService;
    }

    public void setReportXmlManagerColumnService(ReportXmlManagerColumnService reportXmlManagerColumnService) {
        this.reportXmlManagerColumnService = reportXmlManagerColumnService;
    }

    /**
     * 生成详细页面
     */
    public void createDetailJSP2(HashMap<String, String> paramMap, String xmlname, String[] column) {
        String descWidth = paramMap.get("descWidth");
        String columnNum = paramMap.get("columnNum");
        if (Tool.isNull(columnNum)) {
            columnNum = "2";
        }
        Integer cols = Integer.parseInt(columnNum) * 2;
        Integer recols = 0;
        Map<String, Object> tableMap = new HashMap<>();
        Map<Integer, ArrayList<Map<String, Object>>> rowMap = new HashMap<>();
        // 参数取值
        tableMap.put("cols", cols);
        tableMap.put("rowMap", rowMap);
        int row = 1;
        ArrayList<Map<String, Object>> tdList = new ArrayList<>();
        rowMap.put(row, tdList);
        for (int i = 0; i < column.length; i++) {
            Map<String, Object> tdInfo = new HashMap<>();
            String mergeCells = "1";
            List<String> columnshow_list = Tool.getStrToStrList(column[i], ":");
            if (columnshow_list.size() > 2) {
                mergeCells = StringUtils.isBlank(columnshow_list.get(2)) ? "1" : columnshow_list.get(2);
            } else if (columnshow_list.size() <= 2) {
                // 在没有取到数值的情况下，维持默认的1，不进行更改
                mergeCells = "1";
            }
            String showname = columnshow_list.get(1);
            tdInfo.put("showName", showname);
            String styleDescWidth = "";
            // A bare number gets "px", so "120" gives "width:120px" while "50%" gives "width:50%".
            // Once the suffix is added it stays on descWidth for later entries.
            if (!Tool.isNull(descWidth)) {
                if (!descWidth.endsWith("px") && !descWidth.endsWith("%")) {
                    descWidth = descWidth + "px";
                }
                styleDescWidth = styleDescWidth + "width:" + descWidth;
            }
            tdInfo.put("descWidth", styleDescWidth);
            // 如果达到列数
            if (Integer.parseInt(mergeCells) == cols) {
                // 说明已经占满一行
                ArrayList<Map<String, Object>> currentList = rowMap.get(row);
                if (!currentList.isEmpty()) {
                    int sumColspan = 0;
                    for (int k = 0; k < currentList.size(); k++) {
                        // 需要加上自己本身
                        sumColspan++;
                        Integer curentMerge = Integer.parseInt((String) currentList.get(k).get("mergeCells"));
                        sumColspan += curentMerge;
                        // 如果是最后一个
                        if (k == currentList.size() - 1) {
                            // 跟自身相加的差   加在最后一个td上
                            currentList.get(k).put("mergeCells", curentMerge + (cols - sumColspan));
                        }
                    }
                    row++;
                    ArrayList<Map<String, Object>> newTdList = new ArrayList<>();
                    rowMap.put(row, newTdList);
                }
                recols = cols;
            } else {
                // 没有占满一行加1
                recols = recols + 1;
                // 判断当前行占用的列 加上当前列占用的列，是否超过列总数,虽然没有超，但是是接下来最后一个的情况
                if ((recols + Integer.parseInt(mergeCells) + 1) >= cols) {
                    mergeCells = String.valueOf(cols - recols);
                }
                // 自身内容占有的列
                recols = recols + Integer.parseInt(mergeCells);
                // 如果是最后一个
                if (i == column.length - 1) {
                    mergeCells = String.valueOf(Integer.parseInt(mergeCells) + cols - recols);
                }
            }
            // 将合并单元格放入td中
            tdInfo.put("mergeCells", mergeCells);
            rowMap.get(row).add(tdInfo);

            // 如果满员,且不是最后一个,新增list
            if (recols == cols && i != column.length - 1) {
                row++;
                ArrayList<Map<String, Object>> newTdList = new ArrayList<>();
                rowMap.put(row, newTdList);
                recols = 0;
            }
        }
        FormService formService = new FormService();
        formService.publishDetail(tableMap, xmlname, "detail.jsp");
    }

    // 保存是否显示具体列
    public String setShowCols(HashMap<String, String> paramMap, String xmlname) throws Exception {
        checkReportPath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        SAXReader saxReader = newSaxReader();
        Document document = saxReader.read(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml"));
        int index = -1;
        if (null != paramMap.get("id")) {
            // id不为空，删除此id的xml操作项
            index = reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
        }
        Element childElement = reportXmlManagerDao.getElementFromTemplate("setShowCols", paramMap);
        reportXmlManagerDao.addXmlElement(document, "/root/actionlist", index, childElement);
        // 写入xml
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        return null;
    }


    /**
     * 获取字段code
     *
     * @param columnSrc  数据源类型 table：源于元数据，dataset：源于sql数据集
     * @param columnInfo 字段信息
     */
    private String getColumnCode(String columnSrc, Map<String, Object> columnInfo) {
        String colname = "";
        if ("table".equalsIgnoreCase(columnSrc)) {
            Map<String, String> instance = (Map<String, String>) columnInfo.get("instance");
            colname = instance.get("instanceCode");
        } else if ("dataset".equalsIgnoreCase(columnSrc)) {
            Map<String, String> column = (Map<String, String>) columnInfo.get("datasetColumn");
            colname = column.get("columnName");
        }
        return colname;
    }

    /**
     * Maps each select item of the SQL to a table column and its display name. Column metadata is
     * fetched again only when the table or schema differs from the previous item, so neighbouring
     * items on one table share a single lookup. A "*" item emits every column of its table; any
     * other item emits the first column whose code matches its name ignoring case, with the item's
     * alias. Items that resolve to no table reuse the last lookup but never match.
     */
    public List<Map<String, Object>> getColumnsScr(ReportXmlParse xmlParse, String sql, String sqlType, HashMap<String, String> paramMap) throws Exception {
        List<Map<String, Object>> columnsscr = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> lists = analysisSql(xmlParse, sql, sqlType);
        List<MetadataTableColumn> results = null;
        String tableName = "";
        String schemaName = "";
        String columnName = null;
        for (Map<String, Object> map : lists) {
            if ((String) map.get("tableName") != null) {
                // StringUtils.equalsIgnoreCase treats two nulls as equal, so items without a
                // schema on the same table do not trigger a new lookup.
                if (!((String) map.get("tableName")).equalsIgnoreCase(tableName) || !StringUtils.equalsIgnoreCase(schemaName, (String) map.get("schemaName"))) {
                    tableName = (String) map.get("tableName");
                    schemaName = (String) map.get("schemaName");
                    // columnName is always null here, so the whole column list of the table is
                    // loaded.
                    results = getColumnsDesr(xmlParse.getXmldata().getDatasource(), schemaName, tableName, columnName, null);
                }

            }
            if (results != null && !results.isEmpty()) {
                // An item matches the loaded table when it names that table and either has no
                // schema or the same schema.
                if ((map.get("schemaName") == null && tableName.equalsIgnoreCase((String) map.get("tableName"))) || (tableName.equalsIgnoreCase((String) map.get("tableName")) && schemaName.equalsIgnoreCase((String) map.get("schemaName")))) {
                    if ("*".equalsIgnoreCase((String) map.get("aliasName"))) {
                        for (MetadataTableColumn result : results) {
                            Map<String, Object> map1 = new HashMap<String, Object>();
                            map1.put("aliasName", (String) map.get("aliasName"));
                            map1.put("columnName", result.getCode());
                            map1.put("displayName", result.getDisplayName());
                            columnsscr.add(map1);
                        }
                    } else {
                        for (MetadataTableColumn result : results) {
                            Map<String, Object> map1 = new HashMap<String, Object>();
                            if (result.getCode().equalsIgnoreCase((String) map.get("columnName"))) {
                                map1.put("aliasName", (String) map.get("aliasName"));
                                map1.put("columnName", result.getCode());
                                map1.put("displayName", result.getDisplayName());
                                columnsscr.add(map1);
                                break;
                            }

                        }
                    }

                }
            }

        }
        return columnsscr;
    }

    /**
     * Reads column codes and display names for one table through JDBC DatabaseMetaData. The
     * connection is obtained according to the pool type: a ComboPooledDataSource pool uses the
     * remarks connection and a DruidDataSource pool uses the Druid connection. MySQL gets the
     * schema as the catalog argument, since its driver treats databases as catalogs. The display
     * name is the SQL Server remark when one exists for the column, otherwise REMARKS, and the
     * column name when both are empty.
     */
    private List<MetadataTableColumn> getColumnsDesr(String datasource, String schema, String tableName, String columnName, String catalog) throws Exception {
        Connection conn = null;
        ReportDataSource reportDataSource = ReportDataSourceManager.getDataSourceInstance();
        //区分连接池类型
        String dataSourcePoolType = reportDataSource.getDataSourcePoolType(datasource);
        if (dataSourcePoolType.contains("ComboPooledDataSource")) {
            conn = reportDataSource.getConnectionForRemarks(datasource);
        } else if (dataSourcePoolType.contains("DruidDataSource")) {
            conn = reportDataSource.getConnectionFromDruid(datasource);
        }
        ResultSet rs = null;
        try {
        DatabaseMetaData meta = conn.getMetaData();
        String dialet = DBContextHolder.getDialect(conn);
        Map<String, String> tableRemarks = null;
        if ("sqlserver".equals(dialet)) {
            tableRemarks = tableDao.getRemarksForSqlServer(conn, tableName);
        }
        if ("mysql".equals(dialet)) {
            rs = meta.getColumns(schema, null, tableName, columnName);
        } else {
            rs = meta.getColumns(catalog, schema, tableName, columnName);
        }
        List<MetadataTableColumn> cols = new ArrayList<MetadataTableColumn>();
        while (rs.next()) {
            MetadataTableColumn col = new MetadataTableColumn();
            col.setCode(rs.getString("COLUMN_NAME"));
            String remarks = rs.getString("REMARKS");
            if (tableRemarks != null && tableRemarks.containsKey(rs.getString("COLUMN_NAME"))) {
                //优先使用从元数据分析中获取的remarks
                remarks = tableRemarks.get(rs.getString("COLUMN_NAME"));
            }
            if (Tool.isNull(remarks)) {
                col.setDisplayName(rs.getString("COLUMN_NAME"));
            } else {
                col.setDisplayName(remarks);
            }
            cols.add(col);
        }
        return cols;
        } finally {
            // The nested finally closes the connection even when closing the result set throws.
            try {
                if (rs != null) {
                    rs.close();
                }
            } finally {
                if (conn != null) {
                    conn.close();
                }
            }
        }
    }

    /**
     * Parses the SQL with Druid for the given dialect and returns one map per resolved select
     * item, with upper-cased columnName, tableName and schemaName where known, plus aliasName.
     * Only the first statement is read, and it must be a SELECT over a single query block for the
     * casts to hold. sqlType must be one of the five names getSchemaStatVisitor knows, or the
     * visitor is null. The visitor gathers the statement's tables for unqualified items.
     */
    public static List<Map<String, Object>> analysisSql(ReportXmlParse xmlParse, String sql, String sqlType) {
        // 使用Parser解析生成AST，这里SQLStatement就是AST
        List<SQLStatement> sqlStatementList = SQLUtils.parseStatements(sql, sqlType);
        SQLStatement stmt = sqlStatementList.get(0);

        // 使用visitor来访问AST  也更精确一些
        SchemaStatVisitor visitor = getSchemaStatVisitor(sql, sqlType);
        stmt.accept(visitor);
        List<SQLSelectItem> list = ((SQLSelectQueryBlock) ((SQLSelectStatement) stmt).getSelect().getQuery()).getSelectList();
        if (list == null) {
            return null;
        }
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (SQLSelectItem item : list) {
            SQLExpr sqlExpr = item.getExpr();
            if (sqlExpr instanceof SQLIdentifierExpr) {
                SQLIdentifierExpr expr = (SQLIdentifierExpr) sqlExpr;
                //TODO:由于获取的列可能是表的数据，也可能是别名，所以这里只能暂时获取一个属于多个表的情况，但不是实际来源的表，需要后期改善
                if (expr.getResolvedOwnerObject() == null) {
                    // An unqualified column with no resolved owner gets one map per table in the
                    // statement, so with a join getColumnsScr keeps whichever tables actually have
                    // that column.
                    for (TableStat.Name name : visitor.getTables().keySet()) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("columnName", expr.getName().toUpperCase());
                        map.put("aliasName", item.getAlias());
                        map.put("tableName", name.toString().toUpperCase());
                        result.add(map);
                    }


                } else {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("columnName", expr.getName().toUpperCase());
                    map.put("aliasName", item.getAlias());
                    getSchemaTable(xmlParse, map, expr.getResolvedOwnerObject());
                    result.add(map);
                }
            } else if (sqlExpr instanceof SQLPropertyExpr) {
                //带表名，含别名的情况下，直接copy
                SQLPropertyExpr expr = (SQLPropertyExpr) sqlExpr;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("columnName", expr.getName().toUpperCase());
                getSchemaTable(xmlParse, map, expr.getResolvedOwnerObject());
                map.put("aliasName", item.getAlias());
                result.add(map);
            } else if (sqlExpr instanceof SQLAllColumnExpr) {
                //通配符的情况，exprsqlIdentifier
                for (TableStat.Name name : visitor.getTables().keySet()) {
                    if (name != null && name.toString().contains(".")) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        String[] split = name.toString().split("\\.");
                        map.put("aliasName", "*");
                        map.put("schemaName", split[0].toUpperCase());
                        map.put("tableName", split[1].toUpperCase());
                        result.add(map);
                    } else if (name != null) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("aliasName", "*");
                        map.put("tableName", name.toString().toUpperCase());
                        result.add(map);
                    }
                }
                break;
            }
        }
        return result;
    }

    /**
     * Fills schemaName and tableName from a column's owner. For a plain table reference, "hr.emp"
     * gives schema "hr" and table "emp", not upper-cased, and a bare name sets only the table. For
     * any other owner, its SQL text is analysed again and the first result with the same column
     * name supplies both values; they stay null when none matches. That branch looks up the SQL
     * type twice, each time opening a database connection, and prints the formatted SQL to
     * standard output.
     */
    private static void getSchemaTable(ReportXmlParse xmlParse, Map<String, Object> map, SQLObject sqlObject) {
        if (!(sqlObject instanceof SQLExprTableSource)) {
            map.put("schemaName", null);
            map.put("tableName", null);
            SQLTableSource selectTableReference = (SQLTableSource) sqlObject;
            String sql = selectTableReference.toString();
            String result = SQLUtils.format(sql, getDruidSqlType(xmlParse));
            System.out.println("格式化后输出：\n" + result);
            List<Map<String, Object>>  lists = analysisSql(xmlParse, sql, getDruidSqlType(xmlParse));
            for (Map<String, Object> map2 : lists) {
                if ((String)map.get("columnName") !=null &&((String)map.get("columnName")).equalsIgnoreCase((String)map2.get("columnName"))){
                    map.put("schemaName", map2.get("schemaName"));
                    map.put("tableName", map2.get("tableName"));
                    break;
                }else{
                    map.put("schemaName", null);
                    map.put("tableName", null);
                }
            }
            return;
        }
        SQLExprTableSource selectTableReference = (SQLExprTableSource) sqlObject;
        Object obj = selectTableReference.getExpr();
        if (obj instanceof SQLPropertyExpr) {
            SQLPropertyExpr tempObj = (SQLPropertyExpr) obj;
            map.put("schemaName", tempObj.getOwnernName());
            map.put("tableName", tempObj.getName());
        } else {
            SQLIdentifierExpr tempObj = (SQLIdentifierExpr) obj;
            map.put("tableName", tempObj.getName());
        }
    }

    /**
     * Returns the Druid schema visitor for mysql, oracle, sqlserver, db2 or postgresql, matched
     * ignoring case, and null for any other name.
     */
    private static SchemaStatVisitor getSchemaStatVisitor(String sql, String sqlType) {
        Map<String, Object> map = new HashMap<String, Object>();
        Object o = null;
        if ("mysql".equalsIgnoreCase(sqlType)) {
            o = new MySqlSchemaStatVisitor();
        } else if ("oracle".equalsIgnoreCase(sqlType)) {
            o = new OracleSchemaStatVisitor();
        } else if ("sqlserver".equalsIgnoreCase(sqlType)) {
            o = new SQLServerSchemaStatVisitor();
        } else if ("db2".equalsIgnoreCase(sqlType)) {
            o = new DB2SchemaStatVisitor();
        } else if ("postgresql".equalsIgnoreCase(sqlType)) {
            o = new PGSchemaStatVisitor();
        }
        return (SchemaStatVisitor) o;
    }

    /**
     * Opens a connection to the report's datasource only to read its dialect, maps it to the
     * matching Druid type name, and closes the connection. An SQLException is printed and leaves
     * the result null, as does a dialect outside the five known ones.
     */
    public static String getDruidSqlType(ReportXmlParse xmlParse) {
        String sqlType = null;
        String datasource = xmlParse.getXmldata().getDatasource();
        ReportDataSource reportDataSource = ReportDataSourceManager.getDataSourceInstance();
        Connection conn = null;
        try {
            conn = reportDataSource.getDataSourceConnection(datasource);
            String dialet = DBContextHolder.getDialect(conn);
            if ("db2".equalsIgnoreCase(dialet)) {
                sqlType = "db2";
            } else if ("sqlserver".equalsIgnoreCase(dialet)) {
                sqlType = "sqlserver";
            } else if ("oracle".equalsIgnoreCase(dialet)) {
                sqlType = "oracle";
            } else if ("mysql".equalsIgnoreCase(dialet)) {
                sqlType = "mysql";
            } else if ("postgresql".equalsIgnoreCase(dialet)) {
                sqlType = "postgresql";
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return sqlType;
    }
}
