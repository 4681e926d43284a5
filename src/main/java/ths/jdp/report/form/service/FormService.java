/*
 * Publishes form pages by running a template through ReportFormTemplateDao into a JSP named after
 * the form, xmlname plus _form_look.jsp. Each publish method first builds the target path, then
 * has checkDestDir confirm that the file sits directly in its publish directory, and only then
 * renders the template. A rejected name throws IllegalArgumentException before anything is
 * written.
 */
package ths.jdp.report.form.service;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import ths.jdp.custom.util.res.Path;
import ths.jdp.report.form.bean.ReportForm;
import ths.jdp.report.form.dao.ReportFormTemplateDao;

/**
 * 填报表服务类
 */
public class FormService {

	/**
	 * 填报表界面
	 * 
	 * @param reportForm  填报表实体
	 * @param xmlname     填报表名称
	 * @param templateFile 模板文件名称
	 */
	public void publishFormHtml(ReportForm reportForm, String xmlname, String templateFile) {
		// 发布的文件路径
		String destPath = Path.REPORTFORM_PATH + xmlname + "_form_look.jsp";
		// Must run before processTemplate, so that a name that resolves outside REPORTFORM_PATH is
		// rejected before any file is written.
		checkDestDir(Path.REPORTFORM_PATH, destPath);
		// 模板文件路径
		String templatePath = Path.REPORTFORMTEMPLATE_PATH;
		ReportFormTemplateDao reportFormTemplateDao = new ReportFormTemplateDao();
		reportFormTemplateDao.processTemplate(reportForm, templatePath, templateFile, destPath);

	}

	/**
	 * 数据明细界面
	 * 
	 * @param tableMap     组合数据，用于填充模板
	 * @param xmlname      填报表名称
	 * @param templateFile 模板文件名称
	 */
	public void publishDetail(Map<String, Object> tableMap, String xmlname, String templateFile) {
		// 发布的文件路径
		String fileName = xmlname + "_form_look.jsp";
		// The detail page goes under WEB-INF/conf/reportcustom/reportdetail below Path.ROOT.
		// destDir ends with a separator, so the prefix check below resolves to that directory.
		String destDir = Path.ROOT + File.separator + "WEB-INF" + File.separator + "conf" + File.separator
				+ "reportcustom" + File.separator + "reportdetail" + File.separator;
		String destPath = destDir + fileName;
		checkDestDir(destDir, destPath);
		// 模板文件路径
		String templatePath = Path.REPORTFORMTEMPLATE_PATH;
		ReportFormTemplateDao reportFormTemplateDao = new ReportFormTemplateDao();
		reportFormTemplateDao.processTemplate(tableMap, templatePath, templateFile, destPath);
	}

	/**
	 * 校验发布文件位于发布目录下
	 */
	private static void checkDestDir(String dirPrefix, String destPath) {
		try {
			// Appending a fixed file name to the prefix and taking its canonical parent gives the
			// publish directory, and destPath must have that same parent. For example, xmlname "a"
			// passes, while "../a" or "x/a" resolves to another directory and is rejected.
			File expected = new File(dirPrefix + "_form_look.jsp").getCanonicalFile().getParentFile();
			File actual = new File(destPath).getCanonicalFile().getParentFile();
			if (expected == null || !expected.equals(actual)) {
				throw new IllegalArgumentException("Invalid form name: " + destPath);
			}
		} catch (IOException e) {
			// Failures while canonicalizing are reported as the same invalid-name error, with the
			// cause attached.
			throw new IllegalArgumentException("Invalid form name: " + destPath, e);
		}
	}

}
