/*
 * Joins a string array with commas; a null array gives an empty string.
 */
package ths.jdp.custom.util;

import org.apache.commons.lang.StringUtils;

/**
 * 数组工具
 */
public class ArrayUtil {

	/**
	 * 以逗号连接，null时为空串
	 */
	public static String join(String[] array) {
		return array == null ? "" : StringUtils.join(array, ",");
	}
}
