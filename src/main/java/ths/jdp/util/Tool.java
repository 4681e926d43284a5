/*
 * Unrelated static helpers for string checks, number formatting, request parameter decoding and
 * indexing row lists; none of them keeps state.
 */
package ths.jdp.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 通用工具
 */
public class Tool {

	/**
	 * 是否为空：null、空串、空白或文本"null"
	 */
	public static boolean isNull(String str) {
		// Trimming first means " null " also counts as empty.
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/**
	 * 是否可转换为int
	 */
	public static boolean isInt(String str) {
		if (str == null) {
			return false;
		}
		try {
			// parseInt rejects surrounding spaces and values beyond int range, so " 1" and
			// 2147483648 both answer false.
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 是否可转换为double（整数也是）
	 */
	public static boolean isDouble(String str) {
		if (str == null) {
			return false;
		}
		try {
			// parseDouble trims whitespace and accepts forms such as 1e3 and NaN, so those answer
			// true.
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * double转为非科学计数法的文本
	 * 
	 * @param stripTrailingZeros 是否去掉小数末尾的0
	 */
	public static String doubleToString(double value, boolean stripTrailingZeros) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return String.valueOf(value);
		}
		// valueOf goes through Double.toString, so 100.0 gives 100.0 unstripped and 100 stripped,
		// and 1e10 prints as 10000000000 with no exponent.
		BigDecimal decimal = BigDecimal.valueOf(value);
		if (stripTrailingZeros) {
			decimal = decimal.stripTrailingZeros();
		}
		return decimal.toPlainString();
	}

	/**
	 * GET请求的参数值按UTF-8再解码一次，其他请求原样返回
	 */
	public static String decodeGetRequest(String value, HttpServletRequest request) {
		if (value == null || !"GET".equalsIgnoreCase(request.getMethod())) {
			return value;
		}
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return value;
		}
	}

	/**
	 * 以各元素中key的值为键，将列表转为Map
	 */
	public static Map<String, Map<String, Object>> list2Map(String key, List<Map<String, Object>> list) {
		Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();
		if (list != null) {
			for (Map<String, Object> item : list) {
				// Keys pass through String.valueOf, so an absent key becomes "null", and a later
				// item with the same key replaces an earlier one.
				map.put(String.valueOf(item.get(key)), item);
			}
		}
		return map;
	}
}
