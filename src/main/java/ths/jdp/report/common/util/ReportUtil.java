/*
 * Builds the path of a report's xml file and rejects names that resolve outside its directory.
 * getXmlFullPath picks the custom-query directory when customquery is "true" and the report
 * directory otherwise. ensureInsideBase then compares canonical paths and throws
 * IllegalArgumentException if the path escapes the directory or cannot be resolved.
 */
package ths.jdp.report.common.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import ths.jdp.custom.util.res.Path;

public class ReportUtil {
	
	/**
	 * 获取查询配置路径
	 * @param paramMap
	 * @param xmlname
	 * @return
	 */
	public static String getXmlFullPath(
			HashMap<String, String> paramMap, String xmlname){
		String xmlFullPath = "";
		String basePrefix = "";
		if("true".equals(paramMap.get("customquery"))){
			basePrefix = Path.REPORTQUERYFIX_PATH == null ? "" : Path.REPORTQUERYFIX_PATH;
			xmlFullPath = Path.REPORTQUERYFIX_PATH + xmlname+".xml";
		}else{
			basePrefix = (Path.REPORT_PATH == null ? "" : Path.REPORT_PATH) + File.separator;
			xmlFullPath = Path.REPORT_PATH + File.separator + xmlname + ".xml";
		}
		ensureInsideBase(basePrefix, xmlFullPath, xmlname);
		return xmlFullPath;
	}

	/**
	 * 校验配置文件路径位于配置目录之内
	 */
	private static void ensureInsideBase(String basePrefix, String fullPath, String xmlname){
		try {
			File baseDir;
			// A prefix that does not end in a separator is treated as a file-name prefix, so its
			// parent becomes the base. For example, "/data/q/fix_" is checked against "/data/q/".
			if(basePrefix.isEmpty() || basePrefix.endsWith(File.separator) || basePrefix.endsWith("/")){
				baseDir = new File(basePrefix);
			}else{
				File parent = new File(basePrefix).getParentFile();
				baseDir = parent == null ? new File("") : parent;
			}
			String basePath = baseDir.getCanonicalPath();
			// The trailing separator stops a sibling such as "/data/reportsX" from passing a
			// "/data/reports" prefix check.
			if(!basePath.endsWith(File.separator)){
				basePath = basePath + File.separator;
			}
			String targetPath = new File(fullPath).getCanonicalPath();
			if(!targetPath.startsWith(basePath)){
				throw new IllegalArgumentException("Invalid report xml name: " + xmlname);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid report xml name: " + xmlname, e);
		}
	}
}
