/*
 * Loads key-value settings from the property elements of WEB-INF/conf/custom.xml, then from a
 * second file under res/values named by custom.xml's "values" key, and serves them through static
 * getters. Each getter first calls resInit, which reparses a file only when its last-modified time
 * differs from the recorded one, so edits take effect without a restart. Every method synchronizes
 * on the class, which guards the two shared maps.
 */
package ths.jdp.custom.util.res;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.custom.util.Tool;

public class ResInfo {

	private static final Logger log = LoggerFactory.getLogger(ResInfo.class);

	/**
	 * Merged settings. The map is never cleared, so a key removed from a file keeps its last
	 * loaded value.
	 */
	private static HashMap<String, String> resInfoMap = new HashMap<String, String>();

	/**
	 * Maps a file name to its last-modified time as text, used to detect changes; custom.xml is
	 * stored under "custom.xml" and the values file under its own name.
	 */
	private static HashMap<String, String> fileModify = new HashMap<String, String>();

	/**
	 * 初始化配置文件信息
	 */
	public static synchronized void resInit() {
		SAXReader reader = new SAXReader();
		String filePath = "";

		filePath = Path.CONF_PATH + "custom.xml";

		try {

			File mainFile = new File(filePath);

			// On the first call the stored time is null and equalsIgnoreCase(null) is false, so
			// the file is parsed; custom.xml entries overwrite existing keys.
			if (mainFile.exists() && !String.valueOf(mainFile.lastModified()).equalsIgnoreCase(fileModify.get("custom.xml"))) {

				// The time is recorded before parsing, so a file that fails to parse is not read
				// again until it changes.
				fileModify.put("custom.xml", String.valueOf(mainFile.lastModified()));

				log.info("custom.xml文件被修改，重新加载:" + String.valueOf(mainFile.lastModified()) + "/" + fileModify.get("custom.xml"));

				Document document = reader.read(mainFile);
				Element root = document.getRootElement();
				Iterator iteratorproperty = root.elementIterator("property");
				while (iteratorproperty.hasNext()) {
					Element elementproperty = (Element) iteratorproperty.next();
					String syskey = elementproperty.attributeValue("syskey");
					String sysvalue = elementproperty.attributeValue("sysvalue");
					resInfoMap.put(syskey, sysvalue);
				}

			}

			if (!Tool.isNull(resInfoMap.get("values"))) {

				String valuePath = Path.CONF_PATH + "res" + File.separator + "values" + File.separator + resInfoMap.get("values");
				File valueFile = new File(valuePath);

				if (valueFile.exists() && !String.valueOf(valueFile.lastModified()).equalsIgnoreCase(String.valueOf(fileModify.get(resInfoMap.get("values"))))) {
					fileModify.put(resInfoMap.get("values"), String.valueOf(valueFile.lastModified()));

					log.info(resInfoMap.get("values") + "文件被修改，重新加载:" + valueFile.lastModified() + "/" + fileModify.get(resInfoMap.get("values")));

					Document document = reader.read(valueFile);
					Element root = document.getRootElement();
					Iterator iteratorproperty = root.elementIterator("property");
					while (iteratorproperty.hasNext()) {
						Element elementproperty = (Element) iteratorproperty.next();
						String syskey = elementproperty.attributeValue("syskey");
						String sysvalue = elementproperty.attributeValue("sysvalue");
						// Keys already present win, so custom.xml overrides the values file, and a
						// changed values-file entry does not replace a key that is already loaded.
						if (!resInfoMap.containsKey(syskey))
							resInfoMap.put(syskey, sysvalue);
					}
				}

			}

		} catch (Exception e) {
			log.error("获取系统全局变量失败", e);
			e.printStackTrace();
		}
	}

	/**
	 * 获取相应的属性值，该方法同时支持数字，字符串返回
	 * 
	 * @param syskey
	 * @return
	 */
	public static synchronized String getResValue(String syskey) {
		// A PropertyConfigure entry that passes the Tool.isNull check takes precedence over the
		// file settings; otherwise the map value is returned, which is null for a key no file
		// defined.
		resInit();
		String resValue = "";
		if (!Tool.isNull(String.valueOf(PropertyConfigure.getProperty(syskey)))) {
			resValue = String.valueOf(PropertyConfigure.getProperty(syskey));
		} else {
			resValue = resInfoMap.get(syskey);
		}
		return resValue;
	}

	/**
	 * 获取相应的int值，只支持数字
	 * 
	 * @param syskey
	 * @return
	 */
	public static synchronized int getResIntValue(String syskey) {
		// Reads only the file settings, not PropertyConfigure. A missing or non-integer value
		// returns 0, e.g. "12" gives 12 and "abc" gives 0.
		String rtn = "";
		resInit();
		rtn = resInfoMap.get(syskey);

		if (Tool.isInt(rtn))
			return Integer.parseInt(rtn);

		return 0;
	}

	/**
	 * 获取相应的double值，只支持数字
	 * 
	 * @param syskey
	 * @return
	 */
	public static synchronized double getResDoubleValue(String syskey) {
		// Works like getResIntValue but parses a double, returning 0.0 for missing or non-numeric
		// values.
		String rtn = "";
		resInit();
		rtn = resInfoMap.get(syskey);

		if (Tool.isDouble(rtn))
			return Double.parseDouble(rtn);

		return 0.0;
	}
}
