/*
 * Lists the project skins and looks one up by name, ignoring case, so "skin_5_0" finds SKIN_5_0.
 */
package ths.jdp.core.enums;

/**
 * 项目皮肤
 */
public enum ProjectSkinEnum {

	SKIN_VIEW_UI, SKIN_5_0;

	/**
	 * 按名称（不区分大小写）取皮肤，未知时为null
	 */
	public static ProjectSkinEnum getSkinByStr(String skin) {
		for (ProjectSkinEnum value : values()) {
			if (value.name().equalsIgnoreCase(skin)) {
				return value;
			}
		}
		return null;
	}
}
