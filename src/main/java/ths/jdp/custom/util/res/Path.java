/*
 * Keeps the file-system locations of the reporting module in public static fields that initPath
 * fills when CustomServer starts the application. Each location is either an override read through
 * ResInfo.getResValue, which checks PropertyConfigure and then custom.xml, or a default built
 * under the web root or REPORT_ROOT. initPath must set CONF_PATH before its first ResInfo call,
 * because ResInfo finds custom.xml through that field. Until they are set, the fields are null.
 */
package ths.jdp.custom.util.res;

import java.io.File;

import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.jdp.custom.util.Tool;

public class Path {

	private static final Logger log = LoggerFactory.getLogger(Path.class);

	/**
	 * Context path of the web application, set by CustomServer only after initPath succeeds.
	 */
	public static String CONTEXT_PATH;

	/**
	 * ROOT plus WEB-INF/conf/ with a trailing separator; ResInfo reads custom.xml and the
	 * res/values files beneath it.
	 */
	public static String CONF_PATH;

	/**
	 * ths-report目录跟路径
	 */
	public static String REPORT_ROOT;

	/**
	 * 回单文件存放的跟路径
	 */
	public static String REPORT_PATH;

	/**
	 * Fixed at REPORT_ROOT/report/recyclebin/, with no configuration override.
	 */
	public static String REPORT_RECYCLEBIN;

	/**
	 * 回单SQL存放的地址
	 */
	public static String REPORTDATASET_PATH;

	/**
	 * 删除的回单SQL存放的地址
	 */
	public static String REPORTDATASETTEMPLATE_PATH;

	/**
	 * 回单模板文件地址
	 */
	public static String REPORTTEMPLATE_PATH;

	/**
	 * 回单分类文件存放跟路径
	 */
	public static String REPORTCATEGORY_PATH;

	/**
	 * 柔性表文件存放跟路径
	 */
	public static String REPORTTABLE_PATH;

	/**
	 * 删除的柔性表存放的地址
	 */
	public static String REPORTTABLETEMPLATE_PATH;

	/**
	 * 报表项存放的跟路径
	 */
	public static String REPORTTOPIC_PATH;

	/**
	 * 被删除的报表存放的跟路径
	 */
	public static String REPORTTOPICDELETE_PATH;

	/**
	 * 查询报表存放的跟路径
	 */
	public static String REPORTQUERY_PATH;

	/**
	 * 删除的查询报表存放的跟路径
	 */
	public static String REPORTQUERYDELETE_PATH;

	/**
	 * 固定查询报表的存放SQL的跟路径
	 */
	public static String REPORTQUERYFIX_PATH;

	/**
	 * 多维表存放的跟路径
	 */
	public static String FORMFILE_PATH;

	/**
	 * 删除的多维表存放的跟路径
	 */
	public static String FORMFILEDELETE_PATH;

	/**
	 * 字典文件存放的跟路径
	 */
	public static String REPORTDICTIONARY_PATH;

	/**
	 * 多维表模板的存放根路径
	 */
	public static String REPORTFORMTEMPLATE_PATH;

	/**
	 * REPORT_ROOT/report/form/; it cannot be configured.
	 */
	public static String REPORTFORM_PATH;

	public static String REPORTAUTH_PATH;

	/**
	 * Web application root on disk; once initPath has run, it always ends with the platform file
	 * separator.
	 */
	public static String ROOT;

	/**
	 * The configured "tomcat_temp" value, or java.io.tmpdir plus a separator when none is set.
	 */
	public static String TOMCAT_TEMP;

	/**
	 * Parent directory of TOMCAT_TEMP, with a trailing separator.
	 */
	public static String TOMCAT_HOME;

	public static String UPLOAD_FILES;

	public static String UPLOAD_TEMP_FILES;

	public static String WORD_TEMPLATE_DIR;

	/**
	 * The configured "exceltemplate_filepath", or REPORT_ROOT/report/exceltemplate/ by default.
	 */
	public static String EXCEL_TEMPLATE_DIR;

	/**
	 * GIS_basemapSetting地址
	 */
	public static String GIS_BASEMAPSETTING;

	/**
	 * GIS_templateConfig地址
	 */
	public static String GIS_TEMPLATE_CONFIG;

	/**
	 * GIS_地理分析配置地址
	 */
	public static String GIS_THEMATIC;

	/**
	 * Fills the static fields from the web root. realPath must be non-null and non-empty, or the
	 * trailing-separator check throws.
	 */
	public static void initPath(String realPath) throws DocumentException {

		ROOT = realPath;
		// Appends a separator when it is missing, e.g. "/opt/app" gives ROOT "/opt/app/" and
		// CONF_PATH "/opt/app/WEB-INF/conf/".
		if (!ROOT.substring(ROOT.length() - 1, ROOT.length()).equals(java.io.File.separator))
			ROOT = ROOT + java.io.File.separator;
		CONF_PATH = ROOT + "WEB-INF" + java.io.File.separator + "conf" + java.io.File.separator;
		// REPORT_ROOT starts as CONF_PATH, so by default all report folders sit under
		// WEB-INF/conf/report/.
		REPORT_ROOT = CONF_PATH;

		// A configured "thsreport_root" replaces the default only if that path exists. It is used
		// as given, so it needs a trailing separator: "/data/ths" would produce
		// "/data/thsreport/..." for the paths below.
		if (!Tool.isNull(ResInfo.getResValue("thsreport_root"))) {
			File file = new File(ResInfo.getResValue("thsreport_root"));
			if (file.exists()) {
				REPORT_ROOT = ResInfo.getResValue("thsreport_root");
			} else {
				log.error("custom.xml中配置了一个不存在的路径[" + ResInfo.getResValue("thsreport_root") + "]");
				log.error("继续用默认路径[" + REPORT_ROOT + "]");
			}
		}

		log.info(realPath);

		// getResValue already runs resInit on every call, and resInit rereads custom.xml only when
		// its modification time has changed, so this call usually reloads nothing.
		ResInfo.resInit();

		// The overrides below are used exactly as configured, with no separator appended; the
		// defaults are REPORT_ROOT/report/<folder>/.
		if (Tool.isNull(ResInfo.getResValue("thsreport_filepath"))) {
			REPORT_PATH = REPORT_ROOT + "report" + java.io.File.separator + "reportfile" + java.io.File.separator;
		} else {
			REPORT_PATH = ResInfo.getResValue("thsreport_filepath");
		}

		if (Tool.isNull(ResInfo.getResValue("exceltemplate_filepath"))) {
			EXCEL_TEMPLATE_DIR = REPORT_ROOT + "report" + java.io.File.separator + "exceltemplate"
					+ java.io.File.separator;
		} else {
			EXCEL_TEMPLATE_DIR = ResInfo.getResValue("exceltemplate_filepath");
		}

		if (Tool.isNull(ResInfo.getResValue("thsreport_datasetpath"))) {
			REPORTDATASET_PATH = REPORT_ROOT + "report" + java.io.File.separator + "dataset" + java.io.File.separator;
		} else {
			REPORTDATASET_PATH = ResInfo.getResValue("thsreport_datasetpath");
		}

		if (Tool.isNull(ResInfo.getResValue("thsreport_datasettemplatepath"))) {
			REPORTDATASETTEMPLATE_PATH = REPORT_ROOT + "report" + java.io.File.separator + "recdataset" + java.io.File.separator;
		} else {
			REPORTDATASETTEMPLATE_PATH = ResInfo.getResValue("thsreport_datasettemplatepath");
		}

		log.info("ths-report文件存放的跟路径为：" + REPORT_PATH);

		// These locations are fixed under REPORT_ROOT/report/ and have no configuration key.
		REPORTTEMPLATE_PATH = REPORT_ROOT + "report" + java.io.File.separator + "template" + java.io.File.separator
				+ "xml" + java.io.File.separator;

		REPORTTOPICDELETE_PATH = REPORT_ROOT + "report" + java.io.File.separator + "rectopic" + java.io.File.separator;
		REPORTQUERYDELETE_PATH = REPORT_ROOT + "report" + java.io.File.separator + "recquery" + java.io.File.separator;
		REPORTQUERYFIX_PATH = REPORT_ROOT + "report" + java.io.File.separator + "queryreport" + java.io.File.separator;

		REPORT_RECYCLEBIN = REPORT_ROOT + "report" + java.io.File.separator + "recyclebin" + java.io.File.separator;

		FORMFILEDELETE_PATH = REPORT_ROOT + "report" + java.io.File.separator + "recformfile" + java.io.File.separator;
		REPORTFORMTEMPLATE_PATH = REPORT_ROOT + "report" + java.io.File.separator + "template" + java.io.File.separator
				+ "form" + java.io.File.separator;
		REPORTFORM_PATH = REPORT_ROOT + "report" + java.io.File.separator + "form" + java.io.File.separator;
		REPORTAUTH_PATH = REPORT_ROOT + "report" + java.io.File.separator + "auth" + java.io.File.separator;

		if (Tool.isNull(ResInfo.getResValue("thsreport_category"))) {
			REPORTCATEGORY_PATH = REPORT_ROOT + "report" + java.io.File.separator + "category" + java.io.File.separator;
		} else {
			REPORTCATEGORY_PATH = ResInfo.getResValue("thsreport_category");
		}

		if (Tool.isNull(ResInfo.getResValue("thsreport_table_filepath"))) {
			REPORTTABLE_PATH = REPORT_ROOT + "report" + java.io.File.separator + "table" + java.io.File.separator;
		} else {
			REPORTTABLE_PATH = ResInfo.getResValue("thsreport_table_filepath");
		}

		if (Tool.isNull(ResInfo.getResValue("thsreport_table_filepath_rec"))) {
			REPORTTABLETEMPLATE_PATH = REPORT_ROOT + "report" + java.io.File.separator + "rectable" + java.io.File.separator;
		} else {
			REPORTTABLETEMPLATE_PATH = ResInfo.getResValue("thsreport_table_filepath_rec");
		}

		if (Tool.isNull(ResInfo.getResValue("thsreport_topic_filepath"))) {
			REPORTTOPIC_PATH = REPORT_ROOT + "report" + java.io.File.separator + "topic" + java.io.File.separator;
		} else {
			REPORTTOPIC_PATH = ResInfo.getResValue("thsreport_topic_filepath");
		}

		if (Tool.isNull(ResInfo.getResValue("thsreport_query_filepath"))) {
			REPORTQUERY_PATH = REPORT_ROOT + "report" + java.io.File.separator + "query" + java.io.File.separator;
		} else {
			REPORTQUERY_PATH = ResInfo.getResValue("thsreport_query_filepath");
		}

		if (Tool.isNull(ResInfo.getResValue("thsreport_formfile_filepath"))) {
			FORMFILE_PATH = REPORT_ROOT + "report" + java.io.File.separator + "formfile" + java.io.File.separator;
		} else {
			FORMFILE_PATH = ResInfo.getResValue("thsreport_formfile_filepath");
		}

		if (Tool.isNull(ResInfo.getResValue("thsreport_dictionary_filepath"))) {
			REPORTDICTIONARY_PATH = REPORT_ROOT + "report" + java.io.File.separator + "dictionary" + java.io.File.separator;
		} else {
			REPORTDICTIONARY_PATH = ResInfo.getResValue("thsreport_dictionary_filepath");
		}

		if (!Tool.isNull(ResInfo.getResValue("tomcat_temp"))) {
			TOMCAT_TEMP = ResInfo.getResValue("tomcat_temp");
		} else {
			TOMCAT_TEMP = System.getProperty("java.io.tmpdir") + File.separator;
		}

		// java.io.File drops a trailing separator, so "/usr/tomcat/temp/" has the parent
		// "/usr/tomcat" and TOMCAT_HOME becomes "/usr/tomcat/"; a path with no parent produces the
		// text "null/".
		File tempPath = new File(TOMCAT_TEMP);
		TOMCAT_HOME = tempPath.getParent() + File.separator;

		// UPLOAD_FILES and WORD_TEMPLATE_DIR fall back to java.io.tmpdir, as TOMCAT_TEMP does.
		if (!Tool.isNull(ResInfo.getResValue("upload_files"))) {
			UPLOAD_FILES = ResInfo.getResValue("upload_files");
		} else {
			UPLOAD_FILES = System.getProperty("java.io.tmpdir") + File.separator;
		}

		if (!Tool.isNull(ResInfo.getResValue("word_template_dir"))) {
			WORD_TEMPLATE_DIR = ResInfo.getResValue("word_template_dir");
		} else {
			WORD_TEMPLATE_DIR = System.getProperty("java.io.tmpdir") + File.separator;
		}

		/** GIS_baseMapSetting.json地址 */
		if (!Tool.isNull(ResInfo.getResValue("gis_baseMapSetting"))) {
			// Unlike the overrides above, the GIS keys are taken relative to ROOT, so a value such
			// as "gis/my.json" resolves inside the web root.
			GIS_BASEMAPSETTING = ROOT + ResInfo.getResValue("gis_baseMapSetting");
		} else {
			GIS_BASEMAPSETTING = ROOT + "gis" + File.separator + "gisconfig" + File.separator + "json" + File.separator
					+ "baseMapSetting.json";
		}

		/** GIS_templateConfig.json地址 */
		if (!Tool.isNull(ResInfo.getResValue("gis_template_config"))) {
			GIS_TEMPLATE_CONFIG = ROOT + ResInfo.getResValue("gis_template_config");
		} else {
			GIS_TEMPLATE_CONFIG = ROOT + "report" + File.separator + "gis" + File.separator + "template" + File.separator + "config.json";
		}

		/** GIS_地理分析配置 */
		if (!Tool.isNull(ResInfo.getResValue("gis_thematic"))) {
			GIS_THEMATIC = ROOT + ResInfo.getResValue("gis_thematic");
		} else {
			// Unlike the other defaults, this directory path has no trailing separator.
			GIS_THEMATIC = ROOT + "gis" + File.separator + "gisconfig" + File.separator + "thematic";
		}
	}
}
