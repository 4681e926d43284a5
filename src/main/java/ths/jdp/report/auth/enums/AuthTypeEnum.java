/*
 * Maps each authorization type to the lowercase code stored in the XML.
 */
package ths.jdp.report.auth.enums;

/**
 * 报表授权类型，code为report_auth.xml中auth节点的type属性值
 */
public enum AuthTypeEnum {
	DEPT("dept"),
	ROLE("role"),
	USER("user");

	private String code;

	AuthTypeEnum(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
