/*
 * Builds a paged listing of the form-definition XML files found in one directory, for display in a
 * report table. formfiles reads each .xml file's property element and looks up its category name
 * in the map from getxmlSort. When a category is chosen, it also filters by the XML names from
 * getXmlListBySort. It adds HTML action links whose script arguments pass through jsArg, then
 * sorts the rows, slices out the requested page and hands it to ReportTable.Construct. Both
 * category helpers read formfilesort.xml and walk it with the recursive addSortMap.
 */
package ths.jdp.report.fixedreport.service.creator;

import java.io.File;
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

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.ArrayComparator;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportXmlData;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

public class ReportFromfileDesign {

	/**
	 * Fills reportTable from xmlParse: header data first, then a title row of five fixed captions
	 * followed by one row per matching XML file. The page object is changed in place (page size,
	 * total and list) before Construct receives it.
	 */
	public static void formfiles(ReportTable reportTable,
			ReportXmlParse xmlParse, Paging page) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());

		List<List<String>> returnDataList = new ArrayList<List<String>>();
		ArrayList<String> titleList = new ArrayList<String>();
		ReportXmlData xmldata = xmlParse.getXmldata();
		// Title count from the XML: empty gives 0, a positive number is kept, and zero or negative
		// becomes 1, so "3" gives 3 and "-2" gives 1. A non-numeric value makes Integer.valueOf
		// throw.
		int titleNum = Tool.isNull(xmldata.getTitlenum()) ? 0 : (Integer
				.valueOf(xmldata.getTitlenum()) > 0 ? Integer.valueOf(xmldata
				.getTitlenum()) : 1);
		map.put("titleNum", String.valueOf(titleNum));
		// Only the text "true", in any case, turns sorting on; null or anything else gives false.
		boolean showSort = Boolean.valueOf(xmldata.getShowsort());
		if (showSort) {
			map.put("showSort", "true");
		} else {
			map.put("showSort", "false");
		}
		String hovercolor = xmldata.getHovercolor();
		map.put("hovercolor", hovercolor);
		int pageSize = xmldata.getPageSize();
		// The XML page size replaces the caller's one unless the caller's page size is exactly
		// 60000, in which case it is kept.
		if (page.getPageSize() != 60000) {
			page.setPageSize(pageSize);
		}

		// Header row; each data row below fills these five columns in the same order.
		titleList.add("表单名称");
		titleList.add("分类");
		titleList.add("描述");
		titleList.add("最后修改时间");
		titleList.add("操作");
		returnDataList.add(titleList);

		SAXReader saxReader = new SAXReader();
		// The reader is set not to load external general or parameter entities while parsing the
		// form files.
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		HashMap<String, String> paramMap = xmlParse.getParamMap();
		String rootpath = paramMap.get("rootpath");
		// Without a rootpath request parameter the listing falls back to Path.FORMFILE_PATH.
		if (Tool.isNull(rootpath)) {
			rootpath = Path.FORMFILE_PATH;
		}
		List<List<String>> tempDataList = new ArrayList<List<String>>();

		String endchar = ".xml";
		String suffix = "";
		String searxmlname = paramMap.get("searxmlname");
		String sortid = paramMap.get("sortid");
		// Stays null when no sortid is given, which later means no category filtering.
		List<String> sortList = null;
		if (!Tool.isNull(sortid)) {
			sortList = getXmlListBySort(sortid);
		}

		// Maps each form XML name to its category name, used for the second column and the move
		// link.
		Map<String, String> sortMap = getxmlSort();

		File rootFile = new File(rootpath);

		// File.list returns null when the path is not a readable directory; the empty array then
		// yields a listing with only the header row.
		String[] filenames = rootFile.list();
		if (filenames == null) {
			filenames = new String[0];
		}

		for (int i = 0; i < filenames.length; i++) {
			// The suffix is taken from the last dot, so a name like a.b.xml still counts, and the
			// comparison below ignores case.
			if (filenames[i].contains(".")) {
				suffix = filenames[i]
						.substring(filenames[i].lastIndexOf("."));
			} else {
				suffix = "";
			}

			if (endchar.equalsIgnoreCase(suffix)) {

				ArrayList<String> dataList = new ArrayList<String>();

				String xmlName = filenames[i].replace(".xml", "");
				File xmlFile = new File(rootFile, filenames[i]);
				// Every listed .xml file must parse and have a property child under its root,
				// whose id, name, code and description attributes feed the row.
				Document document = saxReader.read(xmlFile);

				String fileid = document.getRootElement().element("property")
						.attributeValue("id");
				String name = document.getRootElement().element("property")
						.attributeValue("name");
				dataList.add(name);

				String code = document.getRootElement().element("property")
						.attributeValue("code");
				String desc = document.getRootElement().element("property")
						.attributeValue("description");

				// Files not listed in the category XML get an empty category.
				String sortname = "";
				if (null != sortMap.get(xmlName)) {
					sortname = sortMap.get(xmlName);
				}
				dataList.add(sortname);

				dataList.add(desc);
				// Modification time in milliseconds since the epoch, stored as text in the fourth
				// column.
				long lastmodifid = xmlFile.lastModified();
				dataList.add(String.valueOf(lastmodifid));
				String action = "<a href=\"javascript:design('" + jsArg(filenames[i].replace(".xml", "")) + "','" + jsArg(name) + "','" + jsArg(desc) + "','" + jsArg(code) + "','" + jsArg(fileid) + "')\"><img title=\"编辑\" src=\"" + Path.CONTEXT_PATH + "/report/common/theme/" + ResInfo.getResValue("thsreport_style")
						+ "/images/menumanager/edit.png\" border=\"0\"/></a>"
						+ "<a href=\"javascript:deleteTopic('" + jsArg(code) + "','" + jsArg(name) + "')\"><img  title=\"删除\" src=\"" + Path.CONTEXT_PATH + "/report/common/theme/" + ResInfo.getResValue("thsreport_style")
						+ "/images/menumanager/close.png\" border=\"0\"/></a>"
						+ "<a href=\"javascript:moveFormfile('" + jsArg(filenames[i].replace(".xml", "")) + "','" + jsArg(sortname) + "')\"><img  title=\"移动\" src=\"" + Path.CONTEXT_PATH + "/report/common/theme/"
						+ ResInfo.getResValue("thsreport_style") + "/images/menumanager/openleft.png\" border=\"0\"/></a>";
				dataList.add(action);

				// A row is kept only if it passes both filters. When a category is chosen, its XML
				// name must be in that category. When search text is given, its display name must
				// contain that text, case-sensitively.
				boolean flag = true;

				if (null != sortList && !sortList.contains(xmlName)) {
					flag = false;
				}

				if (!Tool.isNull(searxmlname) && !name.contains(searxmlname)) {
					flag = false;
				}

				if (flag) {
					tempDataList.add(dataList);
				}

			}
		}

		// Sorts all kept rows before slicing, so every page is cut from the same order.
		ArrayComparator timecol = new ArrayComparator(4, "double", "desc");
		Collections.sort(tempDataList, timecol);

		// Zero-based slice for the requested page: pageNum 2 with pageSize 20 gives rows 20 to 39,
		// and endrow is cut to the row count. If beginrow is past the end, nothing is added and
		// the page holds only the header.
		int beginrow = (page.getPageNum() - 1) * page.getPageSize();
		int endrow = page.getPageNum() * page.getPageSize();
		if (tempDataList.size() < endrow) {
			endrow = tempDataList.size();
		}
		for (int i = beginrow; i < endrow; i++) {
			returnDataList.add(tempDataList.get(i));
		}
		// Total is the number of filtered rows across all pages, not the size of this page.
		page.setTotal(tempDataList.size());
		page.setList(returnDataList);

		reportTable.Construct(page, map, xmlParse);

	}

	static String jsArg(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<'
					|| c == '>' || c == '&' || c == '%' || c == '\u2028'
					|| c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the XML names of all leaf entries under every sort element, at any depth, whose id
	 * equals sortid. A name repeated in the category file appears once, because the names pass
	 * through a map's key set.
	 */
	private static List<String> getXmlListBySort(String sortid)
			throws Exception {
		List<String> xmlList = new ArrayList<String>();

		SAXReader saxReader = new SAXReader();
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH
				+ File.separator + "formfilesort.xml"));
		// sortid is bound as an XPath variable, not concatenated into the expression
		XPath xpath = document.createXPath("/root//sort[@id=$sortid]");
		SimpleVariableContext variables = new SimpleVariableContext();
		variables.setVariableValue("sortid", sortid);
		xpath.setVariableContext(variables);
		List list = xpath.selectNodes(document);
		Map<String, String> resultMap = new HashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			addSortMap(resultMap, element, element.attributeValue("showname"));
		}
		xmlList.addAll(resultMap.keySet());

		return xmlList;
	}

	/**
	 * Reads only the top-level sort elements of formfilesort.xml and maps each leaf's xmlname to a
	 * category name through addSortMap.
	 */
	private static Map<String, String> getxmlSort() throws Exception {
		Map<String, String> resultMap = new HashMap<String, String>();
		SAXReader saxReader = new SAXReader();
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH
				+ File.separator + "formfilesort.xml"));
		List list = document.selectNodes("/root/sort");
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			addSortMap(resultMap, element, element.attributeValue("showname"));
		}
		return resultMap;
	}

	/**
	 * When isfile is "1" it recurses into the child sort elements, passing its own showname as
	 * their category; otherwise it stores xmlname with the given name. A top-level leaf therefore
	 * maps to its own showname. A leaf inside container B, itself inside container A, maps to B,
	 * its nearest container. A later duplicate xmlname overwrites an earlier one.
	 */
	private static void addSortMap(Map<String, String> resultMap,
			Element element, String sort) throws Exception {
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
}
