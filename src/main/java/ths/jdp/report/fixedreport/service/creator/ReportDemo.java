/*
 * Lists the report definition XML files of one folder as a single page of table rows. xmlfiles
 * confines the requested rootpath to Path.REPORT_PATH through isWithinFolder, and reads each
 * matching file with the SAXReader from createSaxReader. It collects the file name, the main and
 * second titles from the data element, the modification time, the size and a constant column,
 * after a header row. A file-name search takes precedence over a title search.
 */
package ths.jdp.report.fixedreport.service.creator;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;

public class ReportDemo {
	/**
	 * 
	 * @Title: xmlfiles 
	 * @Description: 报表管理
	 * @param page
	 * @param paramMap
	 * @throws Exception
	 * @return: void
	 */
	public static void xmlfiles(Paging page, HashMap<String, String> paramMap) throws Exception {
		//读取xml文件
		SAXReader saxReader = createSaxReader();
		List<List<String>> returnDataList = new ArrayList<List<String>>();
		ArrayList<String> rowList = new ArrayList<String>();
		rowList.add("文件名称");
		rowList.add("标题");
		rowList.add("副标题");
		rowList.add("最后修改时间");
		rowList.add("文件大小");
		rowList.add("文件大小2");
		returnDataList.add(rowList);
		
		String rootpath = paramMap.get("rootpath");
		// A missing rootpath, or one that resolves outside the report folder, falls back to the
		// report folder itself.
		if (Tool.isNull(rootpath) || !isWithinFolder(Path.REPORT_PATH, rootpath)) {
			rootpath = Path.REPORT_PATH;
		}
		String endchar = ".xml";//只显示xml文件
		String searxmlname = paramMap.get("searxmlname");
		String searmaintitle = paramMap.get("searmaintitle");
		File rootFile = new File(rootpath);
		// list() returns null when rootpath is not a readable directory; that case is treated as
		// an empty listing.
		String[] filenames = rootFile.list();
		if (filenames == null) {
			filenames = new String[0];
		}
		for (int i = 0; i < filenames.length; i++) {
			// Matches ".xml" anywhere in the name, so "a.xml.bak" is listed too.
			if (filenames[i].contains(endchar)) {
				rowList = new ArrayList<String>();
				rowList.add(filenames[i]);
				File xmlFile = new File(rootFile, filenames[i]);// 根据XML路径读取流
				Document document = saxReader.read(xmlFile);
				// dom4j returns null for a missing data element, so a file without one throws
				// here.
				String maintitle = document.getRootElement().element("data").attributeValue("maintitle");
				rowList.add(maintitle);
				String secondtitle = document.getRootElement().element("data").attributeValue("secondtitle");
				rowList.add(secondtitle);
				long lastmodifid = xmlFile.lastModified();
				rowList.add(String.valueOf(lastmodifid));
				rowList.add(String.valueOf(xmlFile.length()));
				
				rowList.add(String.valueOf(100));
				
				// When searxmlname is set, searmaintitle is ignored; with neither set, every file
				// is kept.
				if (!Tool.isNull(searxmlname)){//查找文件名称
					if (filenames[i].contains(searxmlname)){
						returnDataList.add(rowList);
					}
				}else if (!Tool.isNull(searmaintitle)){//查找标题
					if (maintitle.contains(searmaintitle)){
						returnDataList.add(rowList);
					}
				}else{
					returnDataList.add(rowList);
				}
			}
		}
		// All rows go on one page of size 6000, with no slicing by page number.
		page.setPageNum(1);
		page.setPageSize(6000);
		page.setList(returnDataList);
	}
	private static String replaceNull(String oldValue) {
		if (Tool.isNull(oldValue)) {
			return "";
		}
		return oldValue;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. The separator
	 * appended to the base stops a sibling such as "/reports2" from passing as being inside
	 * "/reports".
	 */
	private static boolean isWithinFolder(String base, String path) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String targetPath = new File(path).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	//不解析外部实体和外部DTD
	private static SAXReader createSaxReader() {
		SAXReader saxReader = new SAXReader();
		// Every external entity or DTD reference resolves to empty input, so parsing reads only
		// the listed file.
		saxReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		return saxReader;
	}
}
