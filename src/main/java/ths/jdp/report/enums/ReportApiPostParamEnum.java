/*
 * Lists the two body formats for an API POST request. getPostParamType returns the constant whose
 * code matches exactly, and null for anything else, null included.
 */
package ths.jdp.report.enums;

public enum ReportApiPostParamEnum {
    FORM_DATA("form-data"),
    RAW("raw");
    private String code;
    ReportApiPostParamEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static ReportApiPostParamEnum getPostParamType(String code){
        for (ReportApiPostParamEnum value : values()) {
            if (value.getCode().equals(code)){
                return value;
            }
        }
        return null;
    }
}
