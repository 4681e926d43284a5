/*
 * Maps a topic source code to a constant; META, with code "meta", is the only constant.
 */
package ths.jdp.report.meta.enums;

/**
 * 主题来源，code为查询配置中from属性的值
 */
public enum TopicFromEnum {
	META("meta");

	private String code;

	TopicFromEnum(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
