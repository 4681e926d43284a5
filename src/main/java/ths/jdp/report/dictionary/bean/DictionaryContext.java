package ths.jdp.report.dictionary.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存字典容器
 */
public class DictionaryContext {

    private static Map<String, ReportDictionary> dictionaryMap = new HashMap<String, ReportDictionary>();

    /**
     * 获取所有数据字典对象
     * 
     * @return
     */
    public static Map<String, ReportDictionary> getAllDictionary() {
        return dictionaryMap;
    }

    /**
     * 获得数据字典
     * 
     * @param code
     * @return
     */
    public static ReportDictionary getDictionary(String code) {
        return dictionaryMap.get(code);
    }

    /**
     * 移除一个数据字典
     * 
     * @param code
     */
    public static void removeDictionary(String code) {
        dictionaryMap.remove(code);
    }

    public static void putDictionary(ReportDictionary reportDictionary) {
        if (reportDictionary != null && reportDictionary.getCode() != null) {
            dictionaryMap.put(reportDictionary.getCode(), reportDictionary);
        }
    }

}
