/*
 * Loads reportmap.xml from the report template directory into static caches and serves lookups
 * from them, reparsing the file whenever a lookup finds nothing. Each /root/maptype becomes a list
 * of single-entry key-to-text maps in allWord under its key attribute, while every map child also
 * goes into a flat key-to-text map and a key-to-element map. Getters check their cache and call
 * list() on an empty cache or a missing key, so no load call is needed first.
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

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

import ths.jdp.custom.util.res.Path;

public class ReportMap {
	private static final Logger log = LoggerFactory
			.getLogger(ReportMap.class);

	private static Map<String, List<Map<String, String>>> allWord = Collections
			.synchronizedMap(new HashMap<String, List<Map<String, String>>>());
	private static Map<String, String> keyValueMap = Collections
			.synchronizedMap(new HashMap<String, String>());
	private static Map<String, Element> keyOtherMap = Collections
			.synchronizedMap(new HashMap<String, Element>());

	/**
	 * Not synchronized, so concurrent misses may each parse the file, and the last swap decides
	 * which maps stay.
	 */
	private static void list() throws MalformedURLException,
			DocumentException {
		// Built apart and assigned at the end, so a failed read leaves the previous maps in place.
		Map<String, String> newKeyValueMap = Collections.synchronizedMap(new HashMap<String, String>());
		Map<String, List<Map<String, String>>> newAllWord = Collections
				.synchronizedMap(new HashMap<String, List<Map<String, String>>>());
		// 创建SAXReader的对象reader
		SAXReader saxReader = new SAXReader();
		// 禁止解析外部实体
		try {
			// Disables external entities; an unsupported feature only logs a warning.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			log.warn("XML parser feature not supported", e);
		}
		Document document = saxReader.read(new File(Path.REPORTTEMPLATE_PATH
				+ File.separator + "reportmap.xml"));
		Element rtn_element = null;
		List list = document.selectNodes("/root/maptype");
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			List maplist = new ArrayList();
			Iterator iterquery = element.elementIterator("map");
			while (iterquery.hasNext()) {
				Element eleMap = (Element) iterquery.next();
				newKeyValueMap.put(eleMap.attributeValue("key"), eleMap.getText());
				// Updated in place across loads, so stale keys are never dropped.
				keyOtherMap.put(eleMap.attributeValue("key"), eleMap);
				Map map = new HashMap();
				map.put(eleMap.attributeValue("key"), eleMap.getText());
				maplist.add(map);
			}
			// Maptypes sharing a key attribute overwrite each other, and the last in file order
			// wins.
			newAllWord.put(element.attributeValue("key"), maplist);
		}
		keyValueMap = newKeyValueMap;
		allWord = newAllWord;

	}

	public static List<Map<String, String>> getWordsByCode(String code)
			throws MalformedURLException, DocumentException {
		// An unknown code reparses the file on every call and still returns null.
		if (allWord.isEmpty() || allWord.get(code) == null) {
			list();
		}
		return allWord.get(code);
	}

	public static String getValueByKey(String key)
			throws MalformedURLException, DocumentException {
		// Null, empty and the literal text null return null at once; missing or empty text forces
		// a reparse.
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
	 * Yields an empty string when the key or the attribute is absent after reparsing.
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

	public static Map<String, List<Map<String, String>>> getAllWord()
			throws MalformedURLException, DocumentException {
		if (allWord.isEmpty()) {
			list();
		}
		return allWord;
	}

	/**
	 * Replaces the cache until the next list() call overwrites it.
	 */
	public static void setAllWord(Map<String, List<Map<String, String>>> allWord) {
		ReportMap.allWord = allWord;
	}
}
