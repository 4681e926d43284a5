/*
 * Reads dictionary.xml once, when the object is constructed, into a list with one ReportDictionary
 * per dic child of the root, in document order. Each new instance reads the file again, so callers
 * see what is currently on disk. If the file is missing or cannot be read, the list stays empty.
 * The dictionary type, compared without regard to case, decides what else is loaded: SQL adds the
 * element text, data source and schema, ITEM adds the item key/value pairs, and other types get
 * only the common attributes.
 */
package ths.jdp.report.dictionary.service;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import ths.jdp.custom.util.res.Path;
import ths.jdp.report.dictionary.bean.ReportDictionary;

/**
 * 〈一个字典配置文件的解析〉
 */
public class DictionaryXmlParse {

    /**
     * The path is fixed when the class loads.
     */
    private static final String XMLNAME = Path.REPORTDICTIONARY_PATH
    + File.separator + "dictionary.xml";

    private List<ReportDictionary> dictionaries = new ArrayList<ReportDictionary>();

    public DictionaryXmlParse() {
        this.parse();
    }

    private void parse() {

        File xmlfile = new File(XMLNAME);
        if (xmlfile.exists()) {
            SAXReader reader = new SAXReader();
            Document document;
            try {
                document = reader.read(xmlfile);
                Element root = document.getRootElement();
                parseDictionary(root);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析字典配置
     * 
     * @param root
     */
    private void parseDictionary(Element root) {
        @SuppressWarnings("rawtypes")
        Iterator iterDic = root.elementIterator("dic");
        ReportDictionary dictionary = null;

        while (iterDic.hasNext()) {
            Element element = (Element) iterDic.next();
            dictionary = new ReportDictionary();

            dictionary.setId(element.attributeValue("id"));
            dictionary.setCode(element.attributeValue("code"));
            dictionary.setName(element.attributeValue("name"));
            dictionary.setState(element.attributeValue("state"));
            dictionary.setType(element.attributeValue("type"));
            dictionary.setDescription(element.attributeValue("description"));

            if ("SQL".equalsIgnoreCase(dictionary.getType())) {
                parseSql(element, dictionary);
            } else {
                if ("ITEM".equalsIgnoreCase(dictionary.getType())) {
                    parseItem(element, dictionary);
                }
            }
            dictionaries.add(dictionary);
        }
    }

    /**
     * 解析sql字典
     * 
     * @param sql
     * @param dictionary
     */
    private void parseSql(Element sql, ReportDictionary dictionary) {
        // getTextTrim trims the text and collapses internal whitespace, so a multi-line query
        // becomes a single line.
        dictionary.setSql(sql.getTextTrim());
        dictionary.setDatasource(sql.attributeValue("datasource"));
        dictionary.setSchema(sql.attributeValue("schema"));
    }

    /**
     * 解析输入框字典
     * 
     * @param item
     * @param dictionary
     */
    private void parseItem(Element item, ReportDictionary dictionary) {
        @SuppressWarnings("rawtypes")
        Iterator iterItem = item.elementIterator("item");
        LinkedHashMap<String, String> itemMap = new LinkedHashMap<String, String>(); // 装载item的key和value
        while (iterItem.hasNext()) {
            Element element = (Element) iterItem.next();
            // Insertion order follows the item elements. For a repeated key, the last value is
            // kept.
            itemMap.put(element.attributeValue("key"),element.attributeValue("value"));
        }
        dictionary.setItems(itemMap);
    }

    public List<ReportDictionary> getDictionaries() {
        return dictionaries;
    }

    public void setDictionaries(List<ReportDictionary> dictionaries) {
        this.dictionaries = dictionaries;
    }

}
