/*
 * Maps each report creator kind to a designer template name, a display name, the fully qualified
 * name of the class that builds the report, and the method to call on it. Lookup goes from that
 * class name back to the constant.
 */
package ths.jdp.report.enums;

public enum BaseCreator {
    DEFAULT("reportdefault", "DEFAULT", "ths.jdp.report.fixedreport.service.creator.ReportSql", "createReport"),
    API("reportapiquery", "API", "ths.jdp.report.fixedreport.service.creator.ReportApi", "createReport");
    private String template;
    private String creatorName;
    private String creatorClass;
    private String creatorFunc;
    BaseCreator(String template, String creatorName, String creatorClass, String creatorFunc) {
        this.template = template;
        this.creatorName = creatorName;
        this.creatorClass = creatorClass;
        this.creatorFunc = creatorFunc;
    }

    public String getTemplate() {
        return template;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorClass() {
        return creatorClass;
    }

    public String getCreatorFunc() {
        return creatorFunc;
    }

    /**
     * Compares the class string exactly against both constants in declaration order. A null or
     * unknown classPath matches nothing and yields null, so callers must check the result.
     */
    public static BaseCreator getCreator(String classPath) {
        for (BaseCreator value : values()) {
            if (value.getCreatorClass().equals(classPath)){
                return value;
            }
        }
        return null;
    }

}
