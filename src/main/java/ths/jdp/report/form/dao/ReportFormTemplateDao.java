/*
 * Renders a FreeMarker template from templateDir into destFile, with either a ReportForm or a Map
 * as the data model. Both public overloads pass straight to process. Each call builds its own
 * Configuration with UTF-8 and rethrowing errors, creates the destination's parent folders, and
 * turns any IO or template error into an IllegalStateException.
 */
package ths.jdp.report.form.dao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;
import ths.jdp.report.form.bean.ReportForm;

/**
 * 用FreeMarker模板生成填报表/明细页面的JSP<br>
 * 类名:ReportFormTemplateDao.java<br>
 * 模板放在templateDir下，按UTF-8读取，生成的文件按UTF-8写出。
 * 数据为ReportForm时模板中可用其属性(${id}，&lt;#list trs as tr&gt;&lt;#list tr.tds as td&gt;${td.columnname}…)；
 * 数据为Map时可用其键(如明细页面的cols、rowMap：&lt;#list rowMap as row, tds&gt;…)。
 * 要原样输出到JSP中的EL表达式在模板中写成 ${r"${...}"}。
 */
public class ReportFormTemplateDao {

	public void processTemplate(ReportForm reportForm, String templateDir, String templateFile, String destFile) {
		process(reportForm, templateDir, templateFile, destFile);
	}

	public void processTemplate(Map<String, Object> data, String templateDir, String templateFile, String destFile) {
		process(data, templateDir, templateFile, destFile);
	}

	private void process(Object data, String templateDir, String templateFile, String destFile) {
		// A new Configuration is made on every call, so templates are not cached between calls and
		// an edited template file is picked up on the next render.
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_34);
		cfg.setDefaultEncoding("UTF-8");
		// Template errors stop rendering and surface as a TemplateException, which the catch below
		// wraps.
		cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
		File dest = new File(destFile);
		// getParentFile is null for a bare name such as "a.jsp", which is then written relative to
		// the working directory. The result of mkdirs is not checked; if the folder is missing,
		// the FileOutputStream below throws.
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		try {
			cfg.setDirectoryForTemplateLoading(new File(templateDir));
			Template template = cfg.getTemplate(templateFile);
			// FileOutputStream truncates an existing file, so a template that fails partway leaves
			// the destination empty or partly written.
			Writer out = new OutputStreamWriter(new FileOutputStream(dest), "UTF-8");
			try {
				template.process(data, out);
			} finally {
				// Closing in finally releases the file even when processing throws.
				out.close();
			}
		} catch (IOException | TemplateException e) {
			throw new IllegalStateException("生成页面失败: " + templateDir + templateFile + " -> " + destFile, e);
		}
	}
}
