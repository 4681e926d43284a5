package ths.jdp.report.common.util;

import java.math.BigDecimal;

/**
 * 精确的加法、除法运算（合计、小计、平均值用）
 *
 */
public class ReportArith {

	/**
	 * 除法运算除不尽时的精度（小数点后位数）
	 */
	private static final int DEF_DIV_SCALE = 10;

	/**
	 * 提供精确的加法运算
	 * @param v1 被加数
	 * @param v2 加数
	 * @return 两个参数的和
	 */
	public static double add(double v1, double v2) {
		// Double.toString keeps 0.1 as "0.1", so 0.1 + 0.2 gives 0.3 and not 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	/**
	 * 提供（相对）精确的除法运算，除不尽时精确到小数点后10位，以后的数字四舍五入
	 * @param v1 被除数
	 * @param v2 除数
	 * @return 两个参数的商
	 */
	public static double div(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// 2/3 gives 0.6666666667. A zero divisor throws ArithmeticException, which the calling
		// actions catch and log.
		return b1.divide(b2, DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
