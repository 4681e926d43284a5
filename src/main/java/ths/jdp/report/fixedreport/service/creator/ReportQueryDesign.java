/*
 * Lists the saved custom-query XML files under a query directory as a paged table with design,
 * delete and move links, for the ReportTable supplied by the caller. querys reads each file's
 * property element, hides access-controlled files from users who are neither creator nor
 * authorised, labels each file with its category from querysort.xml, filters by category and name,
 * sorts newest first and slices one page. The category lookups walk querysort.xml through the
 * recursive addSortMap. Every XML read goes through createSaxReader, and the listed directory must
 * resolve inside Path.REPORTQUERY_PATH.
 */
package ths.jdp.report.fixedreport.service.creator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.model.LoginUserModel;
import ths.jdp.core.web.LoginCache;
import ths.jdp.custom.util.ArrayComparator;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportXmlData;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

public class ReportQueryDesign {
	
	/**
	 * 读取自定义查询配置文件
	 * 把需要显示的查询配置信息读出来 并组织到reporttable返回到前台
	 * @param reportTable
	 * @param reportXmlParse
	 * @param page
	 * @throws Exception
	 */
	public static void querys(ReportTable reportTable,
			ReportXmlParse reportXmlParse, Paging page) throws Exception {
		// With no logged-in user, userId stays null and every file marked isAuth="true" is skipped
		// further down.
		String userId = null;
		LoginUserModel user = LoginCache.getLoginUser();
		if(user != null) {
			userId = user.getUserId();
		}
		HashMap<String,String> map = new HashMap<String, String>();
		reportTable.setTableMainTitle(reportXmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(reportXmlParse.getXmldata().getSecondtitle());
		reportTable.setXmlName(reportXmlParse.getXmlname());
		reportTable.setReportScript(reportXmlParse.getReportScript());
		reportTable.setReportToolbar(reportXmlParse.getReportToolbar());
		ReportXmlData xmldata = reportXmlParse.getXmldata();
		// Tool.isNull on the title number gives 0, a positive number is kept, and zero or a
		// negative gives 1, e.g. "3" → 3, "-2" → 1; a non-numeric value makes Integer.valueOf
		// throw.
		int titleNum =
			Tool.isNull(xmldata.getTitlenum()) ? 0 :
			Integer.valueOf(xmldata.getTitlenum()) >0 ? Integer.valueOf(xmldata.getTitlenum()) : 1;
		map.put("titleNum", String.valueOf(titleNum));
		boolean showSort = Boolean.valueOf(xmldata.getShowsort());
		if (showSort) {
			map.put("showSort", "true");;
		} else {
			map.put("showSort", "false");
		}
		String hovercolor = xmldata.getHovercolor();
		map.put("hovercolor", hovercolor);
		int pageSize = xmldata.getPageSize();
		// The configured page size replaces the caller's unless the caller's page size is exactly
		// 60000.
		if (page.getPageSize() != 60000) {
			page.setPageSize(pageSize);
		}
		List<List<String>> returnDataList = new ArrayList<List<String>>();
		//add title
		ArrayList<String> titleList = new ArrayList<String>();
		titleList.add("名称");
		titleList.add("分类");
		titleList.add("最后修改时间");
		titleList.add("操作");
		// This header row is always the first entry of the returned list, ahead of the data rows
		// of whichever page is shown.
		returnDataList.add(titleList);
		
		SAXReader saxReader = createSaxReader();
		HashMap<String, String> paramMap = reportXmlParse.getParamMap();
		String rootpath = paramMap.get("rootpath");
		if (Tool.isNull(rootpath)) {
			rootpath = Path.REPORTQUERY_PATH;
		}
		List<List<String>> tempDataList = new ArrayList<List<String>>();
		String endchar = ".xml";
		String suffix = "";
		String searname = (String)paramMap.get("searname"); //前台输入的搜索条件
		String searcode = (String)paramMap.get("searcode"); //查询条件中加载的查询编码
		String sortid = (String)paramMap.get("sortid"); //查询条件中加载的查询分类
		List<String> sortList = null; //从树节点过来的分类条件，只显示查询分类下的内容
		// sortList stays null when no category is chosen, which the filter below reads as "no
		// category restriction".
		if (!Tool.isNull(sortid)) {
			//查询表中找出查询分类下存在的查询编号
			sortList = getXmlListBySort(sortid);
		}
		Map<String, String> sortMap  = getxmlSort();
		//遍历当前文件夹下的文件和文件夹
		File rootFile = new File(rootpath);
		// Canonical paths are compared, so a rootpath parameter using ".." or a link that leaves
		// Path.REPORTQUERY_PATH is rejected before anything is listed.
		if (!isWithinBase(new File(Path.REPORTQUERY_PATH), rootFile)) {
			throw new IllegalArgumentException("rootpath");
		}
		String[] filenames = rootFile.list();
		// File.list returns null when the path is not a readable directory, and an empty array
		// keeps the loop and paging working with zero rows.
		if (filenames == null) {
			filenames = new String[0];
		}
		for(int i=0;i<filenames.length;i++){
		  	
			// The suffix is taken from the last dot and compared case-insensitively, e.g.
			// "a.b.XML" gives ".XML" and is accepted, while "readme" gives "".
			if(filenames[i].contains(".")){
				suffix = filenames[i].substring(filenames[i].lastIndexOf("."));
			} else {
				suffix = "";
			}
			//遍历当前文件夹下是xml的文件
			if(endchar.equalsIgnoreCase(suffix)){
				
				ArrayList<String> dataList = new ArrayList<String>();
				//从文件列表下获取文件名
				String xmlName = filenames[i].replace(".xml", "");
				File xmlFile = new File(rootFile, filenames[i]);
				Document document = saxReader.read(xmlFile);
				String fileid = document.getRootElement().element("property")
						.attributeValue("id");
				String name = document.getRootElement().element("property")
						.attributeValue("name");
				String topic = document.getRootElement().element("property")
						.attributeValue("topic");
				String tempxmlname = document.getRootElement().element("property")
						.attributeValue("tempxmlname");
				String isAuth = document.getRootElement().element("property")
						.attributeValue("isAuth");
				// Only files with isAuth exactly "true" are restricted; the creator, or a user
				// listed in the comma-separated authUsers (e.g. "u1,u2" admits u2), may see them.
				if ("true".equals(isAuth)) {
					String createUser = document.getRootElement().element("property")
								.attributeValue("createUser");
					String authUsers = document.getRootElement().element("property")
								.attributeValue("authUsers");
					List<String> authUserList = new ArrayList<String>();
					if (authUsers != null) {
						authUserList = new ArrayList(Arrays.asList(authUsers.split(",")));
					}
					if (userId == null 
							|| !(userId.equals(createUser) || authUserList.contains(userId))) {
						//非创建人且未授权的不能查看
						continue;
					}
				}
				dataList.add(name);
				// Files not mapped by querysort.xml get an empty category name.
				String sortname = "";
				if (null != sortMap.get(xmlName)) {
					sortname = sortMap.get(xmlName);
				}
				dataList.add(sortname);
				// Milliseconds since the epoch are stored as text so the comparator below can sort
				// column 2 numerically.
				long lastmodifid = xmlFile.lastModified();
				dataList.add(String.valueOf(lastmodifid));
				// Three links call design2, deleteQuery and moveQuery; each value is passed
				// through ReportFromfileDesign.jsArg before being placed inside the quoted
				// JavaScript arguments, and the icons are built from the context path and the
				// configured thsreport_style theme.
				String action = "<a href=\"javascript:design2('"+
								 ReportFromfileDesign.jsArg(filenames[i].replace(".xml", ""))+"','"+ReportFromfileDesign.jsArg(name)+"','"+
								 ReportFromfileDesign.jsArg(name)+"','"+ReportFromfileDesign.jsArg(fileid)+"','"+ReportFromfileDesign.jsArg(topic)+"','"+ReportFromfileDesign.jsArg(tempxmlname)+
								 "')\" style=\"margin-left:10px;\"><img title=\"自定义查询\" src=\"" +
								 Path.CONTEXT_PATH + "/report/common/theme/" +
								 ResInfo.getResValue("thsreport_style") +
								 "/images/menumanager/view2.png\" border=\"0\"/></a>" +
								 "<a href=\"javascript:deleteQuery('"+
				                 ReportFromfileDesign.jsArg(filenames[i].replace(".xml", ""))+"','"+ReportFromfileDesign.jsArg(name)+
				                 "')\" style=\"margin-left:10px;\"><img  title=\"删除\" src=\"" +
				                 Path.CONTEXT_PATH + "/report/common/theme/" +
								 ResInfo.getResValue("thsreport_style") +
								 "/images/menumanager/close.png\" border=\"0\"/></a>"+
								 "<a href=\"javascript:moveQuery('"+
				                 ReportFromfileDesign.jsArg(filenames[i].replace(".xml", ""))+"','"+ReportFromfileDesign.jsArg(fileid)+"','"+ReportFromfileDesign.jsArg(sortname)+
				                 "')\" style=\"margin-left:10px;\"><img  title=\"移动\" src=\"" +
				                 Path.CONTEXT_PATH + "/report/common/theme/" +
								 ResInfo.getResValue("thsreport_style") +
								 "/images/menumanager/openleft.png\" border=\"0\"/></a>";
				dataList.add(action);
				
				// Rows are kept only if they pass both filters: membership in the chosen
				// category's xml names and a substring match of the search text in the display
				// name.
				boolean flag = true;
				if (null != sortList && !sortList.contains(xmlName)) {
					flag = false;
				}
				if (!Tool.isNull(searname) && !name.contains(searname)) {
					flag = false;
				}
				if (flag) tempDataList.add(dataList);
			}
		}
		// Sorts on column 2 (modification time) as numbers, descending, so the newest queries come
		// first.
		ArrayComparator timecol = new ArrayComparator(2,"double","desc");
		Collections.sort(tempDataList,timecol);
		// Page slice example: pageNum 2, pageSize 20 gives rows 20 to 39; with only 25 rows endrow
		// becomes 25 and 5 rows are shown, and a start past the end adds none.
		int beginrow = (page.getPageNum() - 1) * page.getPageSize();
		int endrow = page.getPageNum() * page.getPageSize();
		if (tempDataList.size() < endrow) endrow = tempDataList.size();
		for (int i = beginrow; i < endrow; i++) {
			returnDataList.add(tempDataList.get(i));
		}
		// The total counts filtered rows only, not the header row.
		page.setTotal(tempDataList.size());
		page.setList(returnDataList);
		reportTable.Construct(page, map, reportXmlParse);
	}
	
	/**
	 * Collects the xml names under the category whose id equals sortid, searching sort elements at
	 * any depth in querysort.xml; only the map's keys are returned.
	 */
	private static List<String> getXmlListBySort(String sortid) throws Exception {
		List<String> xmlList = new ArrayList<String>();
		SAXReader saxReader = createSaxReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator 
				+ "querysort.xml"));
		List list = document.selectNodes("/root//sort");
		Map<String, String> resultMap = new HashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element)list.get(i);
			// 只处理id与所选分类相同的节点
			if (!sortid.equals(element.attributeValue("id"))) {
				continue;
			}
			addSortMap(resultMap, element, element.attributeValue("showname"));
		}
		xmlList.addAll(resultMap.keySet());
		return xmlList;
	}
	
	/**
	 * Maps each xml name to a category display name, starting only from the top-level sort
	 * elements under root.
	 */
	private static Map<String, String> getxmlSort() throws Exception {
		Map<String, String> resultMap = new HashMap<String, String>();
		SAXReader saxReader = createSaxReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator 
				+ "querysort.xml"));
		List list = document.selectNodes("/root/sort");
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element)list.get(i);
			addSortMap(resultMap, element, element.attributeValue("showname"));
		}
		return resultMap;
	}
	
	/**
	 * An element with isfile "1" is a folder whose child sort elements are visited recursively
	 * with the folder's own showname; any other element is a query entry stored as xmlname → sort.
	 * Thus a query inside folder "Sales" maps to "Sales", while a top-level entry maps to its own
	 * showname.
	 */
	private static void addSortMap(Map<String, String> resultMap, 
			Element element, String sort
			) throws Exception {
		if(element.attributeValue("isfile").equalsIgnoreCase("1")) {
			Iterator iterquery = element.elementIterator("sort");
			while(iterquery.hasNext())
		    {
		    	Element ele = (Element)iterquery.next();
		    	addSortMap(resultMap, ele, element.attributeValue("showname"));
		    }
		} else {
			resultMap.put(element.attributeValue("xmlname"), sort);
		}
	}
	
	/**
	 * 判断目录是否位于基础目录之内
	 */
	private static boolean isWithinBase(File base, File file) throws IOException {
		// Canonical paths resolve "." , ".." and symbolic links before the comparison.
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Appending the separator stops a sibling such as "/data/query2" from matching the base
		// "/data/query"; the base itself is also accepted.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}
	
	/**
	 * 创建不加载外部实体的SAXReader
	 */
	private static SAXReader createSaxReader() throws Exception {
		// External general entities, external parameter entities and external DTD loading are all
		// switched off for every reader this class creates.
		SAXReader saxReader = new SAXReader();
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return saxReader;
	}
}
