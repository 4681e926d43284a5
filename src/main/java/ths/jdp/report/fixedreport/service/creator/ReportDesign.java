/*
 * Builds the management tables for report definition files and for dataset files. reportfiles and
 * datasetfiles follow the same path: copy titles, script and toolbar onto the ReportTable, and put
 * display settings into a fresh map. Each then lists the .xml files of a folder confined by
 * isWithinFolder, reads them with the entity-blocking SAXReader, filters by name and title, sorts
 * newest first, slices out the requested page and passes it to ReportTable.Construct. reportfiles
 * also reads reportsort.xml through getxmlSort and getXmlListBySort, whose recursive helper
 * addSortMap maps each file to its category. It uses that map to fill a category column and to
 * filter by a chosen category.
 */
package ths.jdp.report.fixedreport.service.creator;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.jaxen.SimpleVariableContext;
import org.xml.sax.InputSource;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.ArrayComparator;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportXmlData;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

public class ReportDesign{
	/**
	 * 
	 * @Title: reportfiles 
	 * @Description: 报表管理
	 * @param reportTable
	 * @param xmlParse
	 * @param page
	 * @throws Exception
	 * @return: void
	 */
	public static void reportfiles(ReportTable reportTable, ReportXmlParse xmlParse,Paging page) throws Exception {
		// Settings passed to Construct live in this separate map, while the parse's paramMap
		// supplies the search parameters read further down.
		HashMap<String, String> map = new HashMap<String, String>();
		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());
		
		ReportXmlData xmldata = xmlParse.getXmldata();
		// Null or blank gives 0, positive values are kept, zero or negative become 1; non-numeric text
		// throws NumberFormatException.
		int titleNum = Tool.isNull(xmldata.getTitlenum()) ? 0 : (Integer.valueOf(xmldata.getTitlenum()) > 0 ? Integer
				.valueOf(xmldata.getTitlenum()) : 1);
		map.put("titleNum", String.valueOf(titleNum));
		boolean showSort = Boolean.valueOf(xmldata.getShowsort());
		if (showSort){
			map.put("showSort","true");
		}else{
			map.put("showSort","false");
		}
		String hovercolor = xmldata.getHovercolor();
		map.put("hovercolor", hovercolor);
		int pageSize = xmldata.getPageSize();
		// Unless the current page size is exactly 60000, the size configured in the XML replaces
		// it.
		if (page.getPageSize() != 60000) {
			page.setPageSize(pageSize);
		}
		//读取xml文件
		SAXReader saxReader = createSaxReader();
		
		List<List<String>> returnDataList = new ArrayList<List<String>>();
		ArrayList<String> titleList = new ArrayList<String>();
		titleList.add("文件名称");
		titleList.add("标题");
		titleList.add("副标题");
		titleList.add("分类");
		titleList.add("最后修改时间");
		titleList.add("操作");
		returnDataList.add(titleList);
		
		HashMap<String, String> paramMap = xmlParse.getParamMap();
		List<List<String>> tempDataList = new ArrayList<List<String>>();
		String rootpath = paramMap.get("rootpath");
		// A missing rootpath, or one that resolves outside the report folder, falls back to the
		// report folder.
		if (Tool.isNull(rootpath) || !isWithinFolder(Path.REPORT_PATH, rootpath)) {
			rootpath = Path.REPORT_PATH;
		}
		String endchar = ".xml";//只显示xml文件
		String suffix = "";
		String searxmlname = paramMap.get("searxmlname");
		String searmaintitle = paramMap.get("searmaintitle");
		String sortid = paramMap.get("sortid");
		List<String> sortList = null;
		// sortList stays null when no category is chosen, which disables the category filter
		// below.
		if (!Tool.isNull(sortid)) {
			sortList = getXmlListBySort(sortid);
		}
		// reportsort.xml is parsed on each call to build the map from file name (without .xml) to
		// category name.
		Map<String, String> sortMap = getxmlSort();
		
		File rootFile = new File(rootpath);
		String[] filenames = rootFile.list();
		if (filenames == null) {
			filenames = new String[0];
		}
		for (int i = 0; i < filenames.length; i++) {
			// The suffix is taken from the last dot and compared ignoring case, so "A.XML" is
			// listed while "a.xml.bak" is not. The later replace(".xml", "") is case-sensitive,
			// however, so "A.XML" keeps its full name.
			if (filenames[i].contains(".")){
				suffix = filenames[i].substring(filenames[i].lastIndexOf("."));
			}else{
				suffix = "";
			}
			
			if (endchar.equalsIgnoreCase(suffix)) {
				ArrayList<String> dataList = new ArrayList<String>();
				String xmlName = filenames[i].replace(".xml", "");
				dataList.add(xmlName);
				// The file is resolved inside the listed folder.
				File xmlFile = new File(rootFile, filenames[i]);// 根据XML路径读取流
				Document document = saxReader.read(xmlFile);
				String maintitle = document.getRootElement().element("data").attributeValue("maintitle");
				dataList.add(maintitle);
				String secondtitle = document.getRootElement().element("data").attributeValue("secondtitle");
				dataList.add(secondtitle);
				// Files that no category lists get an empty category column.
				if (null == sortMap.get(xmlName)) {
					dataList.add("");
				} else {
					dataList.add(sortMap.get(xmlName));
				}
				long lastmodifid = xmlFile.lastModified();
				dataList.add(String.valueOf(lastmodifid));
				// The action column holds HTML links that call design and deleteReport with the
				// bare name; the icon paths depend on the thsreport_style resource value.
				String action = "<a href=\"javascript:design('"+filenames[i].replace(".xml", "")+"')\"><img title=\"设计\" src=\""+ Path.CONTEXT_PATH
						+ "/report/common/theme/"+ ResInfo.getResValue("thsreport_style")
						+"/images/menumanager/edit.png\" border=\"0\"/></a><a href=\"javascript:deleteReport('"
						+ filenames[i].replace(".xml", "") + "')\"><img  title=\"删除\" src=\""+ Path.CONTEXT_PATH
						  + "/report/common/theme/"+ ResInfo.getResValue("thsreport_style")
						  +"/images/menumanager/close.png\" border=\"0\"/></a>";
				dataList.add(action);
				// The filters combine with AND: each non-blank criterion must match for the row to
				// be kept.
				boolean flag = true;
				if (!Tool.isNull(searxmlname)) {//查找文件名称
					if (!filenames[i].contains(searxmlname)) {
						flag = false;
					}
				}
				if (!Tool.isNull(searmaintitle)) {//查找标题
					if (!maintitle.contains(searmaintitle)) {
						flag = false;
					}
				}
				if (null != sortList) {//如果是分类点击的
					if (!sortList.contains(xmlName)) {
						flag = false;
					}
				}
				if (flag) {
					tempDataList.add(dataList);
				}
			}
		}
		// Column 4 holds the last-modified time in milliseconds, so rows are sorted newest first.
		ArrayComparator timecol = new ArrayComparator(4, "double", "desc");
		Collections.sort(tempDataList, timecol);
		// Slices out the requested page: pageNum 2 with pageSize 20 gives rows 20 to 39, and
		// endrow is capped at the list size. If beginrow is past the end, only the header row
		// remains.
		int beginrow = (page.getPageNum() - 1) * page.getPageSize();
		int endrow = (page.getPageNum()) * page.getPageSize();
		if (tempDataList.size() < endrow) {
			endrow = tempDataList.size();
		}
		for (int i = beginrow; i < endrow; i++) {
			returnDataList.add(tempDataList.get(i));
		}
		// The total is the filtered row count, not the size of the current page.
		page.setTotal(tempDataList.size());
		page.setList(returnDataList);
		map.put("ExportCol", "true"); 
		// Index 5 is the action-link column of this table.
		map.put("noExportCol", "5"); 
		
		reportTable.Construct(page, map, xmlParse);
	}
	
	/**
	 * 
	 * @Title: datasetfiles 
	 * @Description: 数据集管理
	 * @param reportTable
	 * @param xmlParse
	 * @param page
	 * @throws Exception
	 * @return: void
	 */
	public static void datasetfiles(ReportTable reportTable, ReportXmlParse xmlParse,Paging page) throws Exception {
		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());
		ReportXmlData xmldata = xmlParse.getXmldata();
		// Null or blank gives 0, positive values are kept, and zero or negative become 1.
		int titleNum = Tool.isNull(xmldata.getTitlenum()) ? 0 : (Integer.valueOf(xmldata.getTitlenum()) > 0 ? Integer
				.valueOf(xmldata.getTitlenum()) : 1);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("titleNum", String.valueOf(titleNum));
		boolean showSort = Boolean.valueOf(xmldata.getShowsort());
		if (showSort){
			map.put("showSort","true");
		}else{
			map.put("showSort","false");
		}
		String hovercolor = xmldata.getHovercolor();
		map.put("hovercolor", hovercolor);
		map.put("ExportCol", "true");
		// Index 3 is the action-link column of this four-column table.
		map.put("noExportCol", "3");
		int pageSize = xmldata.getPageSize();
		if (page.getPageSize() != 60000) {
			page.setPageSize(pageSize);
		}
		//读取xml文件
		SAXReader saxReader = createSaxReader();
		
		List<List<String>> returnDataList = new ArrayList<List<String>>();
		ArrayList<String> titleList = new ArrayList<String>();
		titleList.add("文件名称");
		titleList.add("数据集名称");
		titleList.add("最后修改时间");
		titleList.add("操作");
		returnDataList.add(titleList);
		
		HashMap<String, String> paramMap = xmlParse.getParamMap();
		List<List<String>> tempDataList = new ArrayList<List<String>>();
		String rootpath = paramMap.get("rootpath");
		// The requested folder must lie inside the dataset folder, otherwise the dataset folder
		// itself is listed.
		if (Tool.isNull(rootpath) || !isWithinFolder(Path.REPORTDATASET_PATH, rootpath)) {
			rootpath = Path.REPORTDATASET_PATH;
		}
		String endchar = ".xml";//只显示xml文件
		String suffix = "";
		String searxmlname = paramMap.get("searxmlname");
		String searmaintitle = paramMap.get("searmaintitle");
		File rootFile = new File(rootpath);
		String[] filenames = rootFile.list();
		if (filenames == null) {
			filenames = new String[0];
		}
		for (int i = 0; i < filenames.length; i++) {
			if (filenames[i].contains(".")){
				suffix = filenames[i].substring(filenames[i].lastIndexOf("."));
			}else{
				suffix = "";
			}
			if (endchar.equalsIgnoreCase(suffix)) {
				ArrayList<String> dataList = new ArrayList<String>();
				dataList.add(filenames[i].replace(".xml", ""));
				File xmlFile = new File(rootFile, filenames[i]);// 根据XML路径读取流
				Document document = saxReader.read(xmlFile);
				String maintitle = document.getRootElement().element("data").attributeValue("maintitle");
				dataList.add(maintitle);
				long lastmodifid = xmlFile.lastModified();
				dataList.add(String.valueOf(lastmodifid));
				String action = "<a href=\"javascript:design('"+filenames[i].replace(".xml", "")+"')\"><img src=\""+ Path.CONTEXT_PATH
						+ "/report/common/theme/" + ResInfo.getResValue("thsreport_style")
						+ "/images/menumanager/edit.png\" border=\"0\"/></a>" +
								"<a href=\"javascript:deleteDataset('"
						+ filenames[i].replace(".xml", "") + "')\"><img src=\""+ Path.CONTEXT_PATH
						  + "/report/common/theme/" + ResInfo.getResValue("thsreport_style")
						  +"/images/menumanager/close.png\" border=\"0\"/></a>";
				dataList.add(action);
				boolean flag = true;
				if (!Tool.isNull(searxmlname)) {//查找文件名称
					if (!filenames[i].contains(searxmlname)) {
						flag = false;
					}
				}
				// Datasets have no category, so only the name and title filters apply.
				if (!Tool.isNull(searmaintitle)) {//查找数据集名称
					if (!maintitle.contains(searmaintitle)) {
						flag = false;
					}
				}
				if (flag) {
					tempDataList.add(dataList);
				}
			}
		}
		// Column 2 holds the last-modified time, so rows are sorted newest first.
		ArrayComparator timecol = new ArrayComparator(2, "double", "desc");
		Collections.sort(tempDataList, timecol);
		int beginrow = (page.getPageNum() - 1) * page.getPageSize();
		int endrow = (page.getPageNum()) * page.getPageSize();
		if (tempDataList.size() < endrow) {
			endrow = tempDataList.size();
		}
		for (int i = beginrow; i < endrow; i++) {
			returnDataList.add(tempDataList.get(i));
		}
		page.setTotal(tempDataList.size());
		page.setList(returnDataList);
		reportTable.Construct(page, map, xmlParse);
	}
	/**
	 * Returns "" for any value Tool.isNull accepts, otherwise the input unchanged.
	 */
	private static String replaceNull(String oldValue) {
		if (Tool.isNull(oldValue)) {
			return "";
		}
		return oldValue;
	}
	
	/**
	 * 
	 * @Title: getXmlListBySort 
	 * @Description: 通过分类ID获得XML文件名称列表
	 * @param sortid
	 * @return
	 * @throws Exception
	 * @return: List<String>
	 */
	private static List<String> getXmlListBySort(String sortid) throws Exception {
		// Matches sort elements with the given id at any depth under root. Because the id is bound
		// as the XPath variable $sortid, it is compared as a string value instead of becoming part
		// of the expression. Each match is expanded by addSortMap, and the file names are returned
		// in HashMap key order, with duplicates collapsed.
		List<String> xmlList = new ArrayList<String>();
		SAXReader saxReader = createSaxReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"reportsort.xml"));
		//分类ID作为XPath变量传入
		XPath xpath = document.createXPath("/root//sort[@id=$sortid]");
		SimpleVariableContext variables = new SimpleVariableContext();
		variables.setVariableValue("sortid", sortid);
		xpath.setVariableContext(variables);
		List list = xpath.selectNodes(document);
		System.out.println(list.size());
		Map<String, String> resultMap = new HashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			addSortMap(resultMap, element, element.attributeValue("showname"));
		}
		xmlList.addAll(resultMap.keySet());
		return xmlList;
	}
	
	/**
	 * 
	 * @Title: getxmlSort 
	 * @Description: 获得所有xml的分类信息 key:文件名称value:分类名称
	 * @return
	 * @throws Exception
	 * @return: Map<String,String>
	 */
	private static Map<String, String> getxmlSort() throws Exception {
		// Only top-level sort elements are selected here, and addSortMap walks down into nested
		// ones.
		Map<String, String> resultMap = new HashMap<String, String>();

		SAXReader saxReader = createSaxReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"reportsort.xml"));
		List list = document.selectNodes("/root/sort");
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			addSortMap(resultMap, element, element.attributeValue("showname"));
		}
		return resultMap;
	}
	
	/**
	 * 
	 * @Title: addSortMap 
	 * @Description: 构造分类信息
	 * @param resultMap
	 * @param element
	 * @param sort
	 * @throws Exception
	 * @return: void
	 */
	private static void addSortMap(Map<String, String> resultMap, Element element, String sort) throws Exception {
		// An element with isfile "1" is a folder: its child sort elements are visited with the
		// folder's showname as their category, so a file takes the name of its nearest enclosing
		// folder. Any other element is a file entry mapping xmlname to the category passed in, and
		// a later duplicate overwrites an earlier one. An element without isfile throws
		// NullPointerException here.
		if (element.attributeValue("isfile").equalsIgnoreCase("1")) {
			Iterator iterquery = element.elementIterator("sort");
			while (iterquery.hasNext()) {
				Element ele = (Element) iterquery.next();
				addSortMap(resultMap, ele, element.attributeValue("showname"));
			}
		} else {
			resultMap.put(element.attributeValue("xmlname"), sort);
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. The trailing
	 * separator stops "/reports2" from counting as inside "/reports".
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
		// Every external entity or DTD reference resolves to empty input, so only the named file
		// is read.
		saxReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		return saxReader;
	}
}
