/*
 * Extends XmlSourceManager to maintain dictionary.xml under Path.REPORTDICTIONARY_PATH and to keep
 * DictionaryContext in step with it. The two writing methods are synchronized on the instance:
 * they parse the file, change the dic children of the root, save with the inherited saveXmlchange,
 * and then update the cache. Lookups parse the file again through DictionaryXmlParse on each call
 * instead of reading the cache. A SQL dictionary gets its items by running its query on the named
 * data source, with the first column as key and the second as value.
 */
package ths.jdp.report.dictionary.service;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Service;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.datasource.dao.ReportDataSourceManager;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.datasource.service.XmlSourceManager;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;

@Service
public class DictionaryManager extends XmlSourceManager {

    @SuppressWarnings("unchecked")
    public synchronized String delDictionary(HashMap<String, String> paramMap)
        throws Exception {
        // Removes every dic whose name and code both match the parameters, and drops that code
        // from the cache. The file is saved even if nothing matched.
        String name = paramMap.get("name");
        String code = paramMap.get("code");
        SAXReader saxReader = new SAXReader();
        String xmlFilePath = Path.REPORTDICTIONARY_PATH + File.separator
        + "dictionary.xml";
        Document document = saxReader.read(new File(xmlFilePath));
        List<Element> list = document.selectNodes("/dictionaries/dic");
        for (Element dictionary : list) {
            if (dictionary.attributeValue("name") != null) {
                if (dictionary.attributeValue("name").equals(name)) {
                    if (dictionary.attributeValue("code") != null) {
                        if (dictionary.attributeValue("code").equals(code)) {
                            dictionary.getParent().remove(dictionary);
                            DictionaryContext.removeDictionary(code);
                        }
                    }
                }
            }
        }
        saveXmlchange(document, xmlFilePath);

        return null;
    }


    public ReportDictionary getReportDictionaryByCode(String code){
        
        // Returns the first dictionary in the file with this code, or null when the code is null
        // or not found.
        if(code != null)
        {
            DictionaryXmlParse dictionaryXmlParse = new DictionaryXmlParse();
            List<ReportDictionary> dictionaries = dictionaryXmlParse.getDictionaries();
            for (ReportDictionary rd : dictionaries) {
                if (code.equals(rd.getCode())) {
                    return rd;
                }
            }
        }
        
        return null;
    }
    

    @SuppressWarnings("unchecked")
    public synchronized String createDictionary(HashMap<String, String> paramMap, String code)
        throws Exception {
        ReportDictionary rd = new ReportDictionary();
        rd.setCode(code);
        rd.setName(paramMap.get("name"));
        rd.setDescription(paramMap.get("desc"));
        rd.setState(paramMap.get("state"));
        rd.setType(paramMap.get("type"));
        // The new id comes from the current time in milliseconds.
        rd.setId(System.currentTimeMillis() + "");
        String type = paramMap.get("type");
        SAXReader saxReader = new SAXReader();
        String xmlFilePath = Path.REPORTDICTIONARY_PATH + File.separator
        + "dictionary.xml";
        Document document = saxReader.read(new File(xmlFilePath));
        List<Element> list = document.selectNodes("/dictionaries/dic");
        // Any existing dic with the same code is removed first, so the code stays unique in the
        // file. The edited dictionary is appended at the end of the root and does not keep its old
        // position.
        for (Element dictionary : list) {
            if (dictionary.attributeValue("code") != null) {
                if (dictionary.attributeValue("code").equals(code)) {
                    dictionary.getParent().remove(dictionary);
                }
            }
        }
        Element root = document.getRootElement();
        Element dic = root.addElement("dic");
        dic.addAttribute("id", rd.getId());
        dic.addAttribute("code", code);
        dic.addAttribute("name", rd.getName());
        dic.addAttribute("state", rd.getState());
        dic.addAttribute("type", rd.getType());
        dic.addAttribute("description", rd.getDescription());
        // Type matching here is case-sensitive: only exactly "SQL" or "ITEM" stores a query or
        // items in the file.
        if (type != null && type.equals("SQL")) {
            String datasource = paramMap.get("datasource");
            // An empty data source falls back to the default data source id.
            if (Tool.isNull(datasource)) {
                datasource = ReportDataSourceManager.getDataSourceInstance().getDataSourceDefaultId();
            }
            rd.setSchema(paramMap.get("schema"));
            rd.setSql(paramMap.get("sql"));
            rd.setDatasource(datasource);

            dic.addAttribute("datasource", datasource);
            dic.addAttribute("schema", rd.getSchema());
            // The query is stored as the CDATA text of the dic element, which DictionaryXmlParse
            // reads back trimmed.
            dic.addCDATA(rd.getSql());
        } else {
            if (type != null && type.equals("ITEM")) {
                String item = paramMap.get("item");
                if (item != null) {
                    LinkedHashMap<String, String> itemsMap = new LinkedHashMap<String, String>();
                    String[] items = null;

                    // 格式: id:key:value,id:key:value
                    if (item.contains(",")) {
                        // For example, "1:M:Male,2:F:Female" gives two item elements and the map
                        // {M=Male, F=Female}.
                        items = item.split(",");
                    } else {
                        items = new String[1];
                        items[0] = item;
                    }

                    for (int i = 0; i < items.length; i++) {
                        // The limit -1 keeps trailing empty fields, so "3:U:" yields three parts
                        // with an empty value. Entries with fewer than three parts are skipped,
                        // and parts after the third are dropped. For a repeated key, both item
                        // elements are written but the map keeps the last value.
                        String[] im = items[i].split(":", -1);
                        if (im.length < 3) {
                            continue;
                        }
                        Element itemNode = dic.addElement("item");
                        itemNode.addAttribute("id", im[0]);
                        itemNode.addAttribute("key", im[1]);
                        itemNode.addAttribute("value", im[2]);
                        itemsMap.put(im[1], im[2]);
                    }
                    rd.setItems(itemsMap);
                }
            }

        }

        // The file is saved before the cache changes. parseSqlDictionary does nothing for non-SQL
        // types and runs the query for SQL ones before the cache entry is replaced.
        saveXmlchange(document, xmlFilePath);
        //添加内存
        parseSqlDictionary(rd);
        DictionaryContext.putDictionary(rd);
        return null;
    }

    public List<String> getSchemas(HashMap<String, String> paramMap) throws Exception {
        ReportDatabase rptdb = new ReportDatabase();
        List<String> list = rptdb.getSchemas(paramMap.get("datasource"));
        return list;
    }


    /**
     * 获取所有数据源
     *
     * @return
     */
    public List<String> getAllDataSource(){
        return ReportDataSourceManager.getDataSourceInstance().getDataSourceIdList();
    }
    
	/**
	 * 验证数据字典定义的code是否和已有代码重复
	 * 
	 * @param code
	 * @return
	 */
	public String toValidataCode(String code) {
		DictionaryXmlParse dictionaryXmlParse = new DictionaryXmlParse();
		List<ReportDictionary> dictionaries = dictionaryXmlParse
				.getDictionaries();
		for (ReportDictionary rd : dictionaries) {
			// The action always passes a non-null string here, because it converts the code with
			// String.valueOf.
			if (code.equals(rd.getCode())) {
				return "false";
			}
		}
		return "true";
	}

	/**
	 * 验证sql
	 * 
	 * @param sql
	 * @param datasource
	 * @return
	 */

	public HashMap<String, String> toValidataSql(String sql, String datasource)
			throws Exception {
		HashMap<String, String> returnMap = new HashMap<String, String>();
		ReportDatabase reportDatabase = new ReportDatabase();
		List<HashMap<String, String>> resultListMap = reportDatabase
				.getListMapFromSql(sql, null, datasource);
		// For example, "select id, name from t" returning rows gives "true", "select id from t"
		// gives "false", and no rows or a null result gives "dd". Only the first row is checked.
		if (resultListMap != null && resultListMap.size() > 0) {
			Map<String, String> map = resultListMap.get(0);
			if (map.size() == 2) {
				returnMap.put("operate", "true");
			} else {
				returnMap.put("operate", "false");
			}
		} else {
			returnMap.put("operate", "dd");
		}
		returnMap.put("message", reportDatabase.getMessage());
		return returnMap;
	}

    /**
     * sql类型字典解析
     * 
     * @param reportDictionary
     */
    public void parseSqlDictionary(ReportDictionary reportDictionary){
    	
        String type = reportDictionary.getType();

        // Any type other than SQL, in any letter case, leaves the dictionary untouched.
        if (type != null && type.equalsIgnoreCase("SQL")) {
            String sql = reportDictionary.getSql();
            String datasource = reportDictionary.getDatasource();
            
            HashMap<String, String> paramMap = new HashMap<String, String>();
            

            ReportDatabase reportDatabase = new ReportDatabase();
            List<ArrayList<String>> list;
            LinkedHashMap<String, String> lhm = new LinkedHashMap<String, String>();
            try {
                list = reportDatabase.getListNoTitle(sql,datasource);
                // Rows fill the map in query order, with column 0 as key and column 1 as value. A
                // repeated key keeps its last value. If the result is null or the query throws,
                // the items stay as they were and the error is only printed.
                if(list != null){
                    
                    for (ArrayList<String> arrayList : list) {
                        lhm.put(arrayList.get(0), arrayList.get(1));
                    }
                    
                    reportDictionary.setItems(lhm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
           
        }
    }

}
