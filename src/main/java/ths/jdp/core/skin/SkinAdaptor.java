package ths.jdp.core.skin;

/**
 * 皮肤适配器
 */
public interface SkinAdaptor {

	/**
	 * 日期控件样式
	 */
	String getDateStyle();

	/**
	 * 日期区间控件的宽度
	 */
	String getDateGroupStyle(String defaultWidth);
}
