/*
 * Reads XML files from disk with dom4j, changes the parsed Document, and writes it back over the
 * same file, pretty-printed in UTF-8. Most public methods follow this read, modify and overwrite
 * pattern and hand element lookup, deletion, insertion and template building to the injected
 * ReportXmlDao. When an "id" is given, addElement first deletes the matching element and then
 * inserts a template-built element at the position the delete returned, so an edit keeps the
 * element where it was. One addElement overload and removeElement change only the Document, and
 * the caller saves it, for example through saveXmlchange.
 */
package ths.jdp.report.datasource.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ths.jdp.custom.util.FileUtil;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.datasource.dao.ReportXmlDao;

@Service
public class XmlSourceManager {
    private final static Logger log = LoggerFactory.getLogger(XmlSourceManager.class);

    /**
     * Supplies the element deletion, insertion and template lookup that the delete and add methods
     * hand off to.
     */
    @Autowired
    protected ReportXmlDao reportXmlManagerDao;

    /**
     * Deletes the element under elementPath whose id equals the "id" parameter and then rewrites
     * the file. With no "id", the file is still rewritten, which only re-formats it. Always
     * returns null.
     */
    public String deleteElement(HashMap<String, String> paramMap, String xmlname, String elementPath) throws Exception {
        SAXReader saxReader = new SAXReader();
        Document document = saxReader.read(new File(xmlname));
        int index = -1;
        if (null != paramMap.get("id")) {
            index = reportXmlManagerDao.deleteXmlElement(document, elementPath, paramMap.get("id"));
        }

        // The same pretty-print and UTF-8 steps as saveXmlchange, so every write produces the same
        // indented layout and encoding.
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(xmlname)), format);
        writer.write(document);
        writer.close();
        return null;
    }

    /**
     * Removes all children under elementPath through the DAO, saves the file, and returns the
     * DAO's result unchanged.
     */
    public int deleteAllChildrenXmlElement(String xmlname, String elementPath) throws Exception {
        SAXReader saxReader = new SAXReader();
        Document document = saxReader.read(new File(xmlname));

        int result = reportXmlManagerDao.deleteAllChildrenXmlElement(document, elementPath);
        saveXmlchange(document, xmlname);
        return result;
    }

    /**
     * 将模板中的指定节点拷贝到指定位置，并保存
     * 
     * @return
     * @throws Exception
     */
    public HashMap<String, String> addElement(HashMap<String, String> paramMap, String xmlname, String templateid, String parentElementPath, String elementPath) throws Exception {
        SAXReader saxReader = new SAXReader();
        Document document = saxReader.read(new File(xmlname));
        // Stays -1 when no id is given, so no earlier position is passed to addXmlElement.
        int index = -1;

        //删除元素并保存元素的位置
        if (!Tool.isNull(paramMap.get("id"))) {
            // Deleting first and keeping the index lets the new element take the old one's place,
            // which turns an add into an in-place edit when an id is present.
            index = reportXmlManagerDao.deleteXmlElement(document, elementPath, paramMap.get("id"));
        }

        //获得元素
        Element childElement = reportXmlManagerDao.getElementFromTemplate(templateid, paramMap);
        //添加元素
        reportXmlManagerDao.addXmlElement(document, parentElementPath, index, childElement);

        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(xmlname)), format);
        writer.write(document);
        writer.close();
        return null;
    }

    /**
     * 将模板中的指定节点拷贝到给定文档的指定位置（不保存）
     * 
     * @return
     * @throws Exception
     */
    public HashMap<String, String> addElement(Document document, HashMap<String, String> paramMap, String xmlname, String templateid, String parentElementPath, String elementPath)
        throws Exception {

        // Same steps as the file-based overload, but on the caller's Document and with nothing
        // written to disk.
        int index = -1;

        //删除元素并保存元素的位置
        if (!Tool.isNull(paramMap.get("id"))) {
            index = reportXmlManagerDao.deleteXmlElement(document, elementPath, paramMap.get("id"));
        }

        //获得元素
        Element childElement = reportXmlManagerDao.getElementFromTemplate(templateid, paramMap);
        //添加元素
        reportXmlManagerDao.addXmlElement(document, parentElementPath, index, childElement);

        return null;
    }

    /**
     * 保存改变
     * 
     * @param document
     * @param xmlPath
     * @throws Exception
     */
    public void saveXmlchange(Document document, String xmlPath) throws Exception {

        // Overwrites xmlPath with the whole document. Callers that built or changed a Document in
        // memory use this to persist it.
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = new XMLWriter(new FileOutputStream(new File(xmlPath)), format);
        writer.write(document);
        writer.close();
    }

    /**
     * 改变xml中属性
     * 
     * @param xmlPath
     * @param xPath
     * @param paramMap
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public String changeXmlProperty(HashMap<String, String> paramMap, String xmlPath, String xPath)
        throws Exception {
        // Updates attributes only on the first node that xPath selects, and only attributes it
        // already has. For example, the map {name=a, foo=b} on <dic name="x"> gives name="a" and
        // adds no foo. If nothing matches, the file is still rewritten.
        SAXReader saxReader = new SAXReader();
        Document document = saxReader.read(new File(xmlPath));
        // selectNodes returns a raw List, which is why the unchecked warning is suppressed. The
        // xPath is expected to select elements.
        List<Element> elements = document.selectNodes(xPath);
        if (elements.size() > 0) {
            Element ele = elements.get(0);
            for (String key : paramMap.keySet()) {
                Attribute attribute = ele.attribute(key);
                if (attribute != null) {
                    attribute.setValue(paramMap.get(key));
                }
            }
        }
        saveXmlchange(document, xmlPath);
        return null;
    }

    /**
     * 改变属性
     * 
     * @param element
     * @param paramMap
     * @return
     */
    public String changeAttribute(Element element, HashMap<String, String> paramMap) {
        // Unlike changeXmlProperty, this adds attributes that are missing. An existing attribute
        // is removed and added again, so updated attributes move to the end of the element's
        // attribute list. A null map leaves the element as it is. Works in memory only.
        if (paramMap != null) {
            for (String key : paramMap.keySet()) {
                Attribute attribute = element.attribute(key);
                if (attribute != null) {
                    element.remove(attribute);
                }
                element.addAttribute(key, paramMap.get(key));
            }
        }
        return null;
    }

    /**
     * 删除id属性等于给定值的元素后返回整个文档
     * 
     * @param id
     * @param xmlpath
     * @param xpath
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public Document removeElement(String id, String xmlpath, String xpath) throws Exception {
        SAXReader saxReader = new SAXReader();
        Document document = saxReader.read(new File(xmlpath));
        // Every selected element whose id equals the given id is removed, and elements without an
        // id are skipped. The loop walks the selected list, not the parent's children, so removals
        // do not shift it. The document is returned unsaved.
        List<Element> list = document.selectNodes(xpath);
        for (int i = 0; i < list.size(); i++) {
            Element element = (Element) list.get(i);
            if (element.attributeValue("id") != null) {
                if (element.attributeValue("id").equals(id)) {
                    element.getParent().remove(element);
                }
            }
        }
        return document;
    }

    /**
     * 获得报表列表
     * 
     * @param filepath
     * @return
     */
    public List<String> getFilename(String filepath) {
        // Returns the base names of the .xml files in the directory, so "sales.xml" gives "sales".
        // Other files are skipped, and the order is whatever File.list returns.
        List<String> list = new ArrayList<String>();
        File file = new File(filepath);
        String[] filelist = file.list();
        for (String name : filelist) {
            if (name.endsWith(".xml")) {
                list.add(name.substring(0, name.length() - ".xml".length()));
            }
        }
        return list;
    }

    /**
     * 复製模板
     *
     */
    public String copyTemplate(String  fromFilePath,String toFilePath) throws IOException{
        // The copy is handed to FileUtil, and the method always returns null.
        FileUtil.copy(fromFilePath, toFilePath);
        
        return null;
    }
}
