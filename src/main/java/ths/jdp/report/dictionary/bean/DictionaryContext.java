/*
 * A process-wide, static cache of dictionaries keyed by code, backed by a ConcurrentHashMap so
 * request threads can read and update it at the same time. Every operation ignores a null code or
 * a null dictionary.
 */
package ths.jdp.report.dictionary.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存字典容器
 */
public class DictionaryContext {

    private static Map<String, ReportDictionary> dictionaryMap = new ConcurrentHashMap<String, ReportDictionary>();

    /**
     * 获取所有数据字典对象
     * 
     * @return
     */
    public static Map<String, ReportDictionary> getAllDictionary() {
        // Returns the live map, so changes made through it also change the cache.
        return dictionaryMap;
    }

    /**
     * 获得数据字典
     * 
     * @param code
     * @return
     */
    public static ReportDictionary getDictionary(String code) {
        if (code == null) {
            return null;
        }
        return dictionaryMap.get(code);
    }

    /**
     * 移除一个数据字典
     * 
     * @param code
     */
    public static void removeDictionary(String code) {
        if (code == null) {
            return;
        }
        dictionaryMap.remove(code);
    }

    public static void putDictionary(ReportDictionary reportDictionary) {
        if (reportDictionary != null && reportDictionary.getCode() != null) {
            dictionaryMap.put(reportDictionary.getCode(), reportDictionary);
        }
    }

}
