/*
 * Performs whole-file operations on report XML files: save-as or move with a recycle-bin backup,
 * setting attributes on /root/data, replacing a file with edited text after validation, and
 * setting the cacheMinute attribute on /root/page. Each method checks every path it builds with
 * reportFilePath before touching it. The dom4j-based methods read with external entities disabled
 * and write back pretty-printed in UTF-8.
 */
package ths.jdp.report.fixedreport.service.xmlmanager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ths.jdp.custom.util.FileUtil;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

@SuppressWarnings("unchecked")
@Service
public class ReportXmlManagerFileService extends ReportXmlManager {
    private static final Logger log = LoggerFactory.getLogger(ReportXmlManagerFileService.class);
    /**
     * 报表文件另存为
     *
     * @param xmlname
     * @param newxmlname
     * @param cover
     * @return
     * @throws IOException
     */
    public String fileSave(String xmlname,String newxmlname,String cover) throws IOException {
        String xmlfullpath = reportFilePath(Path.REPORT_PATH, Path.REPORT_PATH + xmlname + ".xml");
        String newxmlfullpath = reportFilePath(Path.REPORT_PATH, Path.REPORT_PATH + newxmlname + ".xml");
        // The backup name ends in the current time in milliseconds, so repeated saves of the same
        // report get distinct backup files.
        String xmloldfullpath = reportFilePath(Path.REPORT_RECYCLEBIN, Path.REPORT_RECYCLEBIN + xmlname +"_" +System.currentTimeMillis()+ ".xml");
        // With cover "true" (ignoring case), the report is copied to the new name, backed up to
        // the recycle bin, and the original is deleted. When both names resolve to the same file,
        // only the backup happens. Any other cover value makes a plain copy and leaves the
        // original with no backup.
        if("true".equalsIgnoreCase(cover)){
            boolean sameFile = new File(xmlfullpath).getCanonicalPath().equals(new File(newxmlfullpath).getCanonicalPath());
            if(!sameFile){
                FileUtil.copy(xmlfullpath, newxmlfullpath);
            }
            FileUtil.copy(xmlfullpath, xmloldfullpath);
            File inputFile = new File(xmlfullpath);
            if(inputFile.exists() && !sameFile){
                inputFile.delete();
            }
        }else{
            FileUtil.copy(xmlfullpath, newxmlfullpath);
        }
        return newxmlname;
    }

    /**
     * 确认文件路径位于指定目录之内
     *
     * @param base
     * @param fullPath
     * @return
     * @throws IOException
     */
    private static String reportFilePath(String base, String fullPath) throws IOException {
        // Same check as in the column service: canonical target must lie under the canonical base
        // plus a separator; otherwise IOException is thrown.
        String baseDir = new File(base == null ? "" : base).getCanonicalPath();
        String target = new File(fullPath).getCanonicalPath();
        String prefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
        if (!target.startsWith(prefix)) {
            throw new IOException("报表文件路径不合法：" + fullPath);
        }
        return fullPath;
    }

    /**
     * 设置标题
     *
     * @param paramMap
     * @param xmlname
     * @return
     * @throws Exception
     */
    public HashMap<String, String> setTitle(HashMap<String, String> paramMap, String xmlname)
            throws Exception {
        SAXReader saxReader = new SAXReader();
        //禁止解析外部实体
        saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        File xmlFile = new File(reportFilePath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname
                + ".xml"));
        Document document = saxReader.read(xmlFile);
        Set<String> set = new HashSet<String>();
        // Every key in paramMap becomes an attribute of /root/data. A missing attribute is added
        // first and then updated, so, for example, {title: T} ends with title="T" whether or not
        // it existed.
        set = paramMap.keySet();
        for (String key : set) {
            // 属性不存在则先添加
            if (!reportXmlManagerDao.hasAttribute(document, "/root/data/@" + key)) {
                reportXmlManagerDao.addXmlAttribute(document, "/root/data", key,
                        paramMap.get(key));
            }
            // 更新属性值
            reportXmlManagerDao.updateXmlAttribute(document, "/root/data/@" + key,
                    paramMap.get(key));
        }
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        // The writer is closed in finally so the file stream is released even when writing fails.
        XMLWriter writer = new XMLWriter(new FileOutputStream(xmlFile), format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
        return paramMap;
    }
    public HashMap<String, String> saveXmlFile(HttpServletRequest request,HashMap<String, String> paramMap,String xmlname) throws Exception{
        String fileName = reportFilePath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
        String content = paramMap.get("content");
        paramMap.put("xmlname", xmlname);
        Writer writer = null;
        ReportXmlParse repotxmlparse = new ReportXmlParse(request);
        // The edited text is validated before anything is opened for writing, so invalid content
        // leaves the file untouched and returns "operate" false.
        boolean checkxml = repotxmlparse.checkXmlFile(content);
        if (checkxml) {
            try {
                // The content is written as raw UTF-8 text rather than through dom4j, so it is
                // saved as given apart from the replacements below.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "utf-8"));
                String space = "　";
                content = content.replaceAll(space, " ");
                // A long run of spaces is turned into a CRLF line break.
                content = content.replaceAll("                     ", "\r\n");
                //将<br>标签转义后写入
                content = content.replaceAll("<br>", "&lt;br&gt;");
                writer.write(content);
                writer.flush();
                paramMap.put("message", "操作成功！");
                paramMap.put("operate", "true");
            } catch (IOException e) {
                paramMap.put("message", "操作失败！");
                // The message is set and the exception is rethrown, so the caller gets the
                // exception rather than the map.
                throw e;
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                    }
                }
            }
        }else{
            paramMap.put("message", "操作失败，修改后的文件不符合系统格式！");
            paramMap.put("operate", "false");
        }
        return paramMap;
    }
    
    
    public void setCacheMinute(HashMap<String, String> paramMap, String xmlname) throws Exception{
        String cacheMinute = paramMap.get("cacheMinute");
        // An absent or non-integer cacheMinute returns without reading or writing the file.
        if (cacheMinute==null||!Tool.isInt(cacheMinute)) {
            return;
        }
        SAXReader saxReader = new SAXReader();
        //禁止解析外部实体
        saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        File xmlFile = new File(reportFilePath(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname
                + ".xml"));
        Document document = saxReader.read(xmlFile);
        // The old attribute is deleted before the new one is added, so /root/page ends up with a
        // single cacheMinute value.
        reportXmlManagerDao.deleteXmlAttribute(document, "/root/page/@cacheMinute");
        reportXmlManagerDao.addXmlAttribute(document, "/root/page", "cacheMinute",cacheMinute);
        // 写入xml文件
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(xmlFile),
                format);
        try {
            writer.write(document);
        } finally {
            writer.close();
        }
    }

}
