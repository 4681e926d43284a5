/*
 * Walks nested maps one key per dot-separated segment and returns null as soon as a step lands on
 * a non-map, e.g. path a.b on {a:5}.
 */
package ths.jdp.util;

import java.util.Map;

/**
 * 嵌套Map（如MongoDB文档）取值
 */
public class JsonFormatUtil {

	/**
	 * 按以点分隔的路径（如a.b.c）取值，不存在时为null
	 */
	public static Object getByPath(Map map, String path) {
		Object value = map;
		for (String name : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map) value).get(name);
		}
		return value;
	}
}
