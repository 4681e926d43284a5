/*
 * Loads reportconvert.xml from the report template directory into static caches and answers
 * lookups from them, reparsing the whole file when a lookup misses. Each /root/maptype element
 * gives a list of single-entry maps in allWord under its key attribute, plus a key and desc record
 * in dicMapInfoList. Each of its map children also lands in a flat key-to-text map and a
 * key-to-element map shared by all maptypes. No explicit load call is needed: each getter checks
 * its cache first and calls list() when it finds nothing.
 */
package ths.jdp.report.fixedreport.service;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import ths.jdp.custom.util.res.Path;

public class ReportConvertDic {
	private static final Log log = LogFactory.getLog(ReportConvertDic.class);

	private static volatile Map<String, List<Map<String, String>>> allWord = Collections
			.synchronizedMap(new HashMap<String, List<Map<String, String>>>());
	private static volatile Map<String, String> keyValueMap = Collections
			.synchronizedMap(new HashMap<String, String>());
	private static Map<String, Element> keyOtherMap = Collections
			.synchronizedMap(new HashMap<String, Element>());
	private static List<Map<String, String>> dicMapInfoList = Collections.synchronizedList(new ArrayList<Map<String,String>>());
	
	private static synchronized void list() throws MalformedURLException,
			DocumentException {
		// Fresh maps are filled first and swapped in at the end, so readers keep the previous
		// complete maps while a parse runs, and keep them if the read throws.
		Map<String, String> newKeyValueMap = Collections.synchronizedMap(new HashMap<String, String>());
		Map<String, List<Map<String, String>>> newAllWord = Collections
				.synchronizedMap(new HashMap<String, List<Map<String, String>>>());
		// This is the same list object that getDicMapInfoList hands out, so it is emptied and
		// refilled in place rather than replaced.
		dicMapInfoList.clear();
		// 创建SAXReader的对象reader
		SAXReader saxReader = new SAXReader();
		// 禁止解析外部实体
		try {
			// Turns off external entity loading; if the parser does not support a feature, only a
			// warning is logged and the read goes ahead.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			log.warn("XML parser feature not supported", e);
		}
		Document document = saxReader.read(new File(Path.REPORTTEMPLATE_PATH
				+ File.separator + "reportconvert.xml"));
		Element rtn_element = null;
		// Example: a maptype with key A holding map children a1 with text x and a2 with text y
		// gives allWord A = [{a1=x},{a2=y}] and adds a1 to x and a2 to y in the flat map; a
		// repeated child key anywhere overwrites the earlier flat entry.
		List list = document.selectNodes("/root/maptype");
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			Map<String, String> dicMap = new HashMap<String, String>();
			List maplist = new ArrayList();
			Iterator iterquery = element.elementIterator("map");
			
			String dicKey = element.attributeValue("key");
			String dicDesc = element.attributeValue("desc");
			dicMap.put("dicKey", dicKey);
			dicMap.put("dicDesc", dicDesc);
			while (iterquery.hasNext()) {
				Element eleMap = (Element) iterquery.next();
				newKeyValueMap.put(eleMap.attributeValue("key"), eleMap.getText());
				// This map is written in place, not rebuilt, so entries from earlier loads stay
				// even if they leave the file.
				keyOtherMap.put(eleMap.attributeValue("key"), eleMap);
				Map map = new HashMap();
				map.put(eleMap.attributeValue("key"), eleMap.getText());
				maplist.add(map);
			}
			newAllWord.put(dicKey, maplist);
			
			dicMapInfoList.add(dicMap);
		}
		keyValueMap = newKeyValueMap;
		allWord = newAllWord;

	}

	/**
	 * A code not in the file forces a full reparse on every call and still returns null.
	 */
	public static List<Map<String, String>> getWordsByCode(String code)
			throws MalformedURLException, DocumentException {
		if (allWord.isEmpty() || allWord.get(code) == null) {
			list();
		}
		return allWord.get(code);
	}

	/**
	 * Null, empty or the literal text null returns null without a lookup; a key whose text is
	 * missing or empty triggers a reparse before the read.
	 */
	public static String getValueByKey(String key)
			throws MalformedURLException, DocumentException {
		if (key == null || key.equals("null") || key.equals("")
				|| key == "" ) {
			return null;
		}
		if (keyValueMap.isEmpty() || keyValueMap.get(key) == null
				|| keyValueMap.get(key).isEmpty() ) {
			list();
		}
		return keyValueMap.get(key);
	}

	/**
	 * Returns the named attribute of the key's map element, or an empty string if the key or
	 * attribute is still absent after a reparse.
	 */
	public static String getOtherByKey(String key, String attribute)
			throws MalformedURLException, DocumentException {
		String rtn_str = "";
		if (keyOtherMap.isEmpty() || keyOtherMap.get(key) == null) {
			list();
		}
		Element element = keyOtherMap.get(key);
		if (element != null && element.attributeValue(attribute) != null) {
			rtn_str = element.attributeValue(attribute);
		}
		return rtn_str;
	}

	/**
	 * Returns the live shared map, reparsing only when it is empty.
	 */
	public static Map<String, List<Map<String, String>>> getAllWord()
			throws MalformedURLException, DocumentException {
		if (allWord.isEmpty()) {
			list();
		}
		return allWord;
	}

	/**
	 * 字典列表
	 * @param refresh 是否强制刷新
	 * @return
	 * @throws MalformedURLException
	 * @throws DocumentException
	 */
	public static List<Map<String, String>> getDicMapInfoList(boolean refresh)
			throws MalformedURLException, DocumentException {
		// Reparses when the list is empty or refresh is true; list() clears it again, so the clear
		// here is repeated.
		if (dicMapInfoList == null || dicMapInfoList.size()==0 || refresh) {
			dicMapInfoList.clear();
			list();
		}
		return dicMapInfoList;
	}

	public static Map<String, List<Map<String, String>>> getAllWord(
			boolean refresh) throws MalformedURLException, DocumentException {
		if (refresh || allWord.isEmpty()) {
			list();
		}
		return allWord;
	}
	

	/**
	 * A non-empty map set here is served as-is until a refresh or a missed lookup calls list(),
	 * which replaces it.
	 */
	public static void setAllWord(Map<String, List<Map<String, String>>> allWord) {
		ReportConvertDic.allWord = allWord;
	}
}
