/*
 * Adds helpers for splitting strings, parsing index lists, making UUIDs, rounding and formatting
 * dates to the inherited Tool.
 */
package ths.jdp.custom.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 报表工具（isNull、isInt、isDouble继承自ths.jdp.util.Tool）
 */
public class Tool extends ths.jdp.util.Tool {

	/**
	 * 按分隔符（按原文匹配）拆分为列表，null或空串时为空列表
	 */
	public static List<String> getStrToStrList(String str, String separator) {
		if (str == null || str.length() == 0) {
			return new ArrayList<String>();
		}
		// Pattern.quote makes the separator literal, so "|" splits "a|b" into [a, b]; split drops
		// trailing empty items, so "a,b," gives [a, b].
		return new ArrayList<String>(Arrays.asList(str.split(Pattern.quote(separator))));
	}

	/**
	 * 从1开始的序号列表（如"1,3"）转为从0开始的序号集合，非整数和小于1的忽略
	 */
	public static HashSet<Integer> getStrToList(String str, String separator) {
		HashSet<Integer> set = new HashSet<Integer>();
		for (String item : getStrToStrList(str, separator)) {
			// With "1,3,x,0" the result is {0, 2}: "x" fails isInt and 0 is below 1.
			if (isInt(item) && Integer.parseInt(item) >= 1) {
				set.add(Integer.parseInt(item) - 1);
			}
		}
		return set;
	}

	/**
	 * 32位随机UUID（不含-）
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 四舍五入保留scale位小数
	 */
	public static double round(double value, int scale) {
		// BigDecimal.valueOf throws NumberFormatException on NaN and infinities, so these values
		// pass through unchanged.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// valueOf goes through Double.toString, so 2.675 at scale 2 becomes 2.68.
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 毫秒数文本转为pattern格式的日期文本，不是毫秒数时原样返回
	 */
	public static String getDateFromMillisecond(String millisecond, String pattern) {
		if (millisecond == null || !millisecond.trim().matches("-?\\d+")) {
			return millisecond;
		}
		// Formats in the default time zone; a digit string beyond the long range throws
		// NumberFormatException.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millisecond.trim())));
	}
}
