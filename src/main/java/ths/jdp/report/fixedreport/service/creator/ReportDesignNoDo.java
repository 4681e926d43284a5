/*
 * Builds two paged file-listing tables for the report designer, one of report definition XML files
 * and one of dataset XML files, and hands each to ReportTable.Construct. Both public methods
 * follow the same path. They copy titles, script and toolbar from the parsed page XML onto the
 * table and read the .xml files of a directory under a fixed base. They pull title attributes from
 * each file with a SAXReader built by newSaxReader, filter by search parameters, sort newest
 * first, then cut out one page and store it in the Paging. The report listing also reads the
 * category file through getxmlSort and getXmlListBySort, which share the recursive addSortMap
 * walk.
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
import org.dom4j.io.SAXReader;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.ArrayComparator;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportXmlData;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

/**
 * 
 * 省略操作部分获取方法
  */
public class ReportDesignNoDo {
	/**
	 * 
	 * 创建报表文件列表
	 */
	public static void reportfiles(ReportTable reportTable,ReportXmlParse xmlParse,Paging page) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());
		// 标题行数
		ReportXmlData xmldata = xmlParse.getXmldata();
		// Title row count: an empty titlenum gives 0, a positive value is used as is, and zero or
		// a negative value becomes 1; e.g. "3" gives 3, "0" gives 1, "-2" gives 1.
		int titleNum = Tool.isNull(xmldata.getTitlenum()) ? 0 : Integer
				.valueOf(xmldata.getTitlenum()) > 0 ? Integer.valueOf(xmldata
				.getTitlenum()) : 1;
		map.put("titleNum", String.valueOf(titleNum));
		//排序按钮是否显示
		boolean showSort = Boolean.valueOf(xmldata.getShowsort());
		if(showSort){
			map.put("showSort", "true");
		}else {
			map.put("showSort", "false");
		}
		// 获取背景色
		String hovercolor = xmldata.getHovercolor();
		map.put("hovercolor", hovercolor);
		//分页大小
		int pageSize = xmldata.getPageSize();
		// Any incoming page size other than 60000 is replaced by the page size configured in the
		// XML; a page already sized 60000 keeps it.
		if(page.getPageSize() != 60000) {
			page.setPageSize(pageSize);
		}
		SAXReader saxReader = newSaxReader();
		List<List<String>> returnDataList = new ArrayList<List<String>>();
		//表头处理和添加
		ArrayList<String> titleList = new ArrayList<String>();
		titleList.add("文件名称");
		titleList.add("标题");
		titleList.add("副标题");
		titleList.add("分类");
		titleList.add("最后修改时间");
		titleList.add("操作");
		//处理标题
		returnDataList.add(titleList);		
		//得到param参数并将参数放到一起
		HashMap<String, String> paramMap = xmlParse.getParamMap();
		//临时数据，没有新增列和序列号
		List<List<String>> tempDataList = new ArrayList<List<String>>();
		
		// An explicit rootpath parameter must resolve inside the report base folder, otherwise
		// checkInsideBase throws and no listing is built; without the parameter the base folder
		// itself is listed.
		String rootpath = paramMap.get("rootpath");
		if(Tool.isNull(rootpath)) {
			rootpath = Path.REPORT_PATH;
		} else {
			checkInsideBase(rootpath, Path.REPORT_PATH);
		}
		String endchar = ".xml";
		String suffix = "";
		String searxmlname = paramMap.get("searxmlname");
		String searmaintitle = paramMap.get("searmaintitle");
		// sortid is fixed to "1", so sortList is loaded from category id 1 and the reports filed
		// there are left out of the listing below.
		String sortid = "1";
		List<String> sortList = null;
		if(!Tool.isNull(sortid)) {
			sortList = getXmlListBySort(sortid);
		}
		// Maps each report name to the name of the category directly holding it, for the 分类
		// column.
		Map<String,String> sortMap = getxmlSort();
		File rootFile = new File(rootpath);
		// File.list returns null when the path is not a directory or cannot be read; treating that
		// as empty yields a table with only the header row.
		String[] filenames = rootFile.list();
		if(filenames == null) {
			filenames = new String[0];
		}
		for(int i=0;i<filenames.length;i++) {
			// The suffix starts at the last dot, so "a.b.XML" yields ".XML", which the
			// case-insensitive check below accepts; names without a dot are skipped.
			if(filenames[i].contains(".")) {
				suffix = filenames[i].substring(filenames[i].lastIndexOf("."));
			} else {
				suffix = "";
			}
			if(endchar.equalsIgnoreCase(suffix)) {
				ArrayList<String> dataList = new ArrayList<String>();
				String xmlName = filenames[i].replace(".xml", "");
				dataList.add(xmlName);
				File xmlFile = new File(rootFile, filenames[i]);
				// Each listed file is parsed in full, and its root must have a data child whose
				// maintitle and secondtitle attributes fill the title columns.
				Document document = saxReader.read(xmlFile);
				String maintitle = document.getRootElement().element("data").attributeValue("maintitle");
				dataList.add(maintitle);
				String secondtitle = document.getRootElement().element("data").attributeValue("secondtitle");
				dataList.add(secondtitle);
				if(null == sortMap.get(xmlName)) {
					dataList.add("");
				} else {
					dataList.add(sortMap.get(xmlName));
				}
				
				// The last-modified time is stored as milliseconds since the epoch in column 4,
				// the column the sort below orders on.
				long lastmodifid = xmlFile.lastModified();
				dataList.add(String.valueOf(lastmodifid));

				// The action cell calls addreporttosort with the report name, the addsortid
				// parameter and the main title, the last two passed through
				// ReportFromfileDesign.jsArg.
				String action = "<a href=\"javascript:addreporttosort('"+filenames[i].replace(".xml", "")+"','"+ReportFromfileDesign.jsArg(paramMap.get("addsortid"))+"','"+ReportFromfileDesign.jsArg(maintitle)+"') \" style='cursor:pointer;padding-top:10px;argin-top: 10px'  >【选&nbsp;&nbsp;择】</a>";
				dataList.add(action);
				// A row is kept only if every given filter passes: the file name contains
				// searxmlname, the main title contains searmaintitle, and the report is not in the
				// category id 1 list; an empty search value is ignored.
				boolean flag = true;
				if(!Tool.isNull(searxmlname)) {
					if(!filenames[i].contains(searxmlname)) {
						flag = false;
					}
				}
				if(!Tool.isNull(searmaintitle)) {
					if(!maintitle.contains(searmaintitle)) {
						flag = false;
					}
				}
				if(null != sortList) {
					if(sortList.contains(xmlName)) {
						flag = false;
					}
				}
				if(flag) {	
					tempDataList.add(dataList);
				}
			}
		}
		//按最后修改时间倒序排序
		ArrayComparator timecol = new ArrayComparator(4,"double","desc");
		Collections.sort(tempDataList, timecol);
		//截取指定的数据，返回到页面:分页实现
		//取得传入page的起始行和结束行
		int beginrow = (page.getPageNum() - 1) * page.getPageSize();
		int endrow = page.getPageNum() * page.getPageSize();
		//判断传入的页面布局是否有数据/一般情况下有，最后一页可能不满
		if(tempDataList.size() < endrow) {
			endrow = tempDataList.size();
		}
		for(int i=beginrow;i<endrow;i++) {
			returnDataList.add(tempDataList.get(i));
		}
		// The total counts all filtered rows, while the list holds only the header row plus this
		// page's rows.
		page.setTotal(tempDataList.size());
		page.setList(returnDataList);
		//导出EXCEL列信息，不画出表头
		map.put("ExportCol", "true");
		// 5 is the index of the 操作 column in titleList.
		map.put("noExportCol", "5");
		reportTable.Construct(page,map,xmlParse);
	}
	/**
	 * 
	 * 创建数据集文件列表
	 */
	public static void datasetfiles(ReportTable reportTable,ReportXmlParse xmlParse,Paging page) throws Exception {
		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());
		// 标题行数
		ReportXmlData xmldata = xmlParse.getXmldata();
		// Same title-count rule as reportfiles: empty gives 0, positive is kept, zero or negative
		// gives 1.
		int titleNum = Tool.isNull(xmldata.getTitlenum()) ? 0 : Integer
				.valueOf(xmldata.getTitlenum()) > 0 ? Integer.valueOf(xmldata
				.getTitlenum()) : 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("titleNum", String.valueOf(titleNum));
		//排序按钮是否显示
		boolean showSort = Boolean.valueOf(xmldata.getShowsort());
		if(showSort){
			map.put("showSort", "true");
		}else {
			map.put("showSort", "false");
		}
		String hovercolor = xmldata.getHovercolor();
		map.put("hovercolor", hovercolor);
		//导出EXCEL列信息，不画出表头
		map.put("ExportCol", "true");
		// 3 is the index of the 操作 column in this four-column table.
		map.put("noExportCol", "3");
		//分页大小
		int pageSize = xmldata.getPageSize();
		if(page.getPageSize() != 60000) {
			page.setPageSize(pageSize);
		}
		SAXReader saxReader = newSaxReader();
		List<List<String>> returnDataList = new ArrayList<List<String>>();
		//表头处理和添加
		ArrayList<String> titleList = new ArrayList<String>();
		titleList.add("文件名称");
		titleList.add("数据集名称");
		titleList.add("最后修改时间");
		titleList.add("操作");
		//处理标题
		returnDataList.add(titleList);
	
		//得到param参数并将参数放到一起
		HashMap<String, String> paramMap = xmlParse.getParamMap();
		//临时数据，没有新增列和序列号
		List<List<String>> tempDataList = new ArrayList<List<String>>();
		// rootpath is checked against the dataset base folder rather than the report base.
		String rootpath = paramMap.get("rootpath");
		if(Tool.isNull(rootpath)) {
			rootpath = Path.REPORTDATASET_PATH;
		} else {
			checkInsideBase(rootpath, Path.REPORTDATASET_PATH);
		}
		String endchar = ".xml";
		String suffix = "";
		String searxmlname = paramMap.get("searxmlname");
		String searmaintitle = paramMap.get("searmaintitle");
		File rootFile = new File(rootpath);
		String[] filenames = rootFile.list();
		if(filenames == null) {
			filenames = new String[0];
		}
		for(int i=0;i<filenames.length;i++) {
			if(filenames[i].contains(".")) {
				suffix = filenames[i].substring(filenames[i].lastIndexOf("."));
			} else {
				suffix = "";
			}
			if(endchar.equalsIgnoreCase(suffix)) {
				ArrayList<String> dataList = new ArrayList<String>();
				// Columns are the name without .xml, maintitle from the data element, and the
				// millisecond last-modified time at index 2, which the sort below uses.
				dataList.add(filenames[i].replace(".xml", ""));
				File xmlFile = new File(rootFile, filenames[i]);
				Document document = saxReader.read(xmlFile);
				String maintitle = document.getRootElement().element("data").attributeValue("maintitle");
				dataList.add(maintitle);
				long lastmodifid = xmlFile.lastModified();
				dataList.add(String.valueOf(lastmodifid));
				// Edit and delete icons are loaded from the theme folder named by the
				// thsreport_style resource value.
				String action = "<a href=\"javascript:design('"+ filenames[i].replace(".xml", "")+"')\"><img src=\""+ Path.CONTEXT_PATH+ "/report/common/theme/" + ResInfo.getResValue("thsreport_style") +"/images/menumanager/edit.png\" border=\"0\"/></a><a href=\"javascript:deleteDataset('"+filenames[i].replace(".xml", "")+"')\"><img src=\""+ Path.CONTEXT_PATH+ "/report/common/theme/" + ResInfo.getResValue("thsreport_style") +"/images/menumanager/close.png\" border=\"0\"/></a>";
				dataList.add(action);
				// Same name and title filters as the report listing, without the category
				// exclusion.
				boolean flag = true;
				if(!Tool.isNull(searxmlname)) {
					if(!filenames[i].contains(searxmlname)) {
						flag = false;
					}
				}
				if(!Tool.isNull(searmaintitle)) {
					if(!maintitle.contains(searmaintitle)) {
						flag = false;
					}
				}
				if(flag) {	
					tempDataList.add(dataList);
				}
			}
		}
		//按最后修改时间倒序排序
		ArrayComparator timecol = new ArrayComparator(2,"double","desc");
		Collections.sort(tempDataList, timecol);
		//截取指定的数据，返回到页面:分页实现
		//取得传入page的起始行和结束行
		int beginrow = (page.getPageNum() - 1) * page.getPageSize();
		int endrow = page.getPageNum() * page.getPageSize();
		//判断传入的页面布局是否有数据/一般情况下有，最后一页可能不满
		if(tempDataList.size() < endrow) {
			endrow = tempDataList.size();
		}
		for(int i=beginrow;i<endrow;i++) {
			returnDataList.add(tempDataList.get(i));
		}
		page.setTotal(tempDataList.size());
		page.setList(returnDataList);
		
		reportTable.Construct(page,map,xmlParse);
	}
	/**
	 * 将null或空值替换为空字符串
	 * @param oldValue
	 * @return
	 */
	private static String replaceNull(String oldValue) {
		if(Tool.isNull(oldValue)) {
			oldValue = "";
		}
		return oldValue;
	}
	/**
	 * 校验目录位于基础目录之内
	 */
	private static void checkInsideBase(String dirPath, String basePath) throws Exception {
		// Both paths are made canonical, resolving ".." and symbolic links, then the directory and
		// each of its ancestors are compared with the base; e.g. base /r and dir /r/a/../b resolve
		// to /r/b, whose parent /r matches. The base itself counts as inside.
		File base = new File(basePath).getCanonicalFile();
		for(File f = new File(dirPath).getCanonicalFile(); f != null; f = f.getParentFile()) {
			if(f.equals(base)) {
				return;
			}
		}
		throw new IllegalArgumentException("rootpath is outside of the base folder");
	}
	/**
	 * 创建不加载外部实体的SAXReader
	 */
	private static SAXReader newSaxReader() throws Exception {
		// Turns off external general entities, external parameter entities and loading of external
		// DTDs, so files are parsed without fetching outside content; each caller gets its own
		// reader.
		SAXReader saxReader = new SAXReader();
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return saxReader;
	}
	/**
	 * 获取分类下所有报表名称集合
	 */
	private static List<String> getXmlListBySort(String sortid) throws Exception {
		List<String> xmlList = new ArrayList<String>();
		SAXReader saxReader = newSaxReader();
		
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator + "reportsort.xml"));
		//递归遍历只考虑本一级分类的显示
		List list = document.selectNodes("/root//sort[@id='"+sortid+"']");
		System.out.println(list.size());
		Map<String,String> resultMap = new HashMap<String,String>();
		for(int i=0;i<list.size();i++) {
			Element element = (Element) list.get(i);
			addSortMap(resultMap, element,element.attributeValue("showname"));
		}

		xmlList.addAll(resultMap.keySet());
		return xmlList;
	}
	
	/**
	 * 获取报表分类集合
	 */
	private static Map<String,String> getxmlSort() throws Exception {
		Map<String,String> resultMap = new HashMap<String,String>();
		SAXReader saxReader = newSaxReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator + "reportsort.xml"));
		// Starts only from top-level sort elements; addSortMap descends into nested categories.
		List list = document.selectNodes("/root/sort");
		for(int i=0;i<list.size();i++) {
			Element element = (Element) list.get(i);
			addSortMap(resultMap,element,element.attributeValue("showname"));
		}
		return resultMap;
	}
	/**
	* 递归收集分类结点下的报表，以报表名为键、分类名为值放入resultMap
	* @param resultMap 结果集合
	* @param element 分类结点
	* @param sort 分类名称
	* @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private static void addSortMap(Map<String,String> resultMap,Element element,String sort) throws Exception {
		// Nodes with isfile="1" are categories whose child sort elements are visited with this
		// node's showname, so a report maps to its nearest enclosing category: category A holding
		// category B holding report r gives r -> B. A top-level report gets its own showname, and
		// a report name seen twice keeps the last category.
		if(element.attributeValue("isfile").equalsIgnoreCase("1")) {
			Iterator iterquery = element.elementIterator("sort");
			while (iterquery.hasNext()) 
			{
				Element ele = (Element) iterquery.next();
				addSortMap(resultMap,ele,element.attributeValue("showname"));
			}
		} else {
			resultMap.put(element.attributeValue("xmlname"),sort);
		}
	}
}
