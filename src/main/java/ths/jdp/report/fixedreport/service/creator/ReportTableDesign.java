/*
 * Builds the paged listing of table definitions for a report page. Titles, script and toolbar are
 * copied from the parsed report XML into the ReportTable, and display options go into a map. Then
 * every .xml file in the chosen directory is read, turned into an eight-cell HTML row, filtered by
 * category, schema, code and name, sorted newest first and cut to the requested page. Category
 * names come from tablesort.xml, flattened into xml-name-to-category maps by getxmlSort,
 * getXmlListBySort and the recursive addSortMap. The filled Paging goes to ReportTable.Construct
 * last, after every value it reads has been set.
 */
package ths.jdp.report.fixedreport.service.creator;

import java.io.File;
import java.io.IOException;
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

public class ReportTableDesign {
	/**
	 * 数据库表列表数据设计 
	 */
	public static void tables(ReportTable reportTable,ReportXmlParse xmlParse,Paging page) throws Exception{
		// Collects the display options titleNum, showSort and hovercolor, which Construct reads
		// together with the page.
		HashMap<String, String> map = new HashMap<String, String>();
		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());						
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());

		ReportXmlData xmldata = xmlParse.getXmldata();
		// An empty titlenum gives 0, a positive value is kept, and 0 or a negative value becomes
		// 1; e.g. "3" gives 3, while "0" or "-2" gives 1. A non-numeric value makes
		// Integer.valueOf throw.
		int titleNum=Tool.isNull(xmldata.getTitlenum())?0:(Integer.valueOf(xmldata.getTitlenum())>0?Integer.valueOf(xmldata.getTitlenum()):1);
		map.put("titleNum", String.valueOf(titleNum));							//合并标题行数
		
		boolean showSort=Boolean.valueOf(xmldata.getShowsort());				//是否显示排序图标
		if (showSort){
			map.put("showSort", "true");
		}else{
			map.put("showSort", "false");
		}			
		String hovercolor=xmldata.getHovercolor();
		map.put("hovercolor", hovercolor);
	
		int pageSize=xmldata.getPageSize();
		// A Paging already sized at exactly 60000 keeps that size; any other size is replaced by
		// the page size from the report XML.
		if (page.getPageSize()!=60000) page.setPageSize(pageSize);
		List<List<String>> returnDataList = new ArrayList<List<String>>();//返回页面数据
		ArrayList<String> titleList = new ArrayList<String>();//标题
		// Row 0 of the returned list is this header, and its first cell is a select-all checkbox
		// wired to table_checkbox; the eight titles line up with the eight cells of each data row.
		titleList.add("<input type='checkbox'  value='' id='checkBox_All' onclick='table_checkbox(this)'/>");//标题值第一个列，是否全选	
		titleList.add("数据库表名");
		titleList.add("别名");
		titleList.add("数据源");
		titleList.add("Schema");
		titleList.add("分类");
		titleList.add("最后修改时间");
		titleList.add("操作");

		returnDataList.add(titleList);							//标题值加入
		SAXReader saxReader = new SAXReader();
		HashMap<String,String> paramMap = xmlParse.getParamMap();		//获取页面上的参数信息
		String rootpath = paramMap.get("rootpath");
		// The requested rootpath is used only when it resolves to REPORTTABLE_PATH or a directory
		// below it; an empty path or one outside that base falls back to the base itself.
		if (Tool.isNull(rootpath) || !isWithinBase(rootpath, Path.REPORTTABLE_PATH)){
			rootpath = Path.REPORTTABLE_PATH;
		}
		List<List<String>> tempDataList = new ArrayList<List<String>>();       //最终数据
		String endchar = ".xml";
		String suffix = "";
		
		String sortid = paramMap.get("sortid");
		String schemaCondition = paramMap.get("schema");
		String codeCondition = paramMap.get("codeCondition");
		String nameCondition = paramMap.get("nameCondition");
		List<String> sortList = null;
		// sortList stays null when no category is chosen, which turns the category filter off
		// below; sortMap is built in either case so that each row can show its category name.
		if(!Tool.isNull(sortid)){
			sortList = getXmlListBySort(sortid);
		}
		Map<String,String> sortMap = getxmlSort();
		
		File rootFile = new File(rootpath);
		String[] filenames = rootFile.list();
		// File.list returns null when the path is not a readable directory, and the empty array
		// turns that case into an empty listing.
		if (filenames == null) filenames = new String[0];
		for (int i = 0; i < filenames.length; i++) {
			// The suffix is taken from the last dot, so "a.b.xml" yields ".xml" and a name with no
			// dot yields an empty suffix; the match ignores case.
			if(filenames[i].contains(".")){
				suffix = filenames[i].substring(filenames[i].lastIndexOf("."));
			}else{
				suffix = "";
			}
			
			if (endchar.equalsIgnoreCase(suffix)) {//去掉别的文件
				ArrayList<String> dataList = new ArrayList<String>();
				String xmlName = filenames[i].replace(".xml", "");//xmlname
				File xmlFile = new File(rootFile, filenames[i]);
				// Each file needs a root element with a property child. Its code, name, datasource
				// and schema attributes fill cells 2 to 5, and the name also goes into the
				// checkbox's tablename attribute.
				Document document = saxReader.read(xmlFile);
				//第一列，填充checkbox的值
				String strCheckBox="<input type='checkbox'  value='"+xmlName+"' name='checkbox_table' tablename='"+document.getRootElement().element("property").attributeValue("name")+"'/>";									
				dataList.add(strCheckBox);
				//第2列，xml中的数据库表名
				String code = document.getRootElement().element("property").attributeValue("code");
				dataList.add(code);
				//第3列，xml中的别名
				String name = document.getRootElement().element("property").attributeValue("name");
				dataList.add(name);
			    //第4列 ，xml表的数据源
				String datasource = document.getRootElement().element("property").attributeValue("datasource");
				dataList.add(datasource);
				//第5列，xml表的Schema
				String schema = document.getRootElement().element("property").attributeValue("schema");
				dataList.add(schema);
				//第6列，分类
				String sortname = "";
 				// Files not listed in tablesort.xml get an empty category.
 				if (null!=sortMap.get(xmlName)) sortname = sortMap.get(xmlName);
				dataList.add(sortname);
				
				//第7列,最后修改时间
				long lastmodifid = xmlFile.lastModified();
				// Cell index 6 holds the file's modification time in milliseconds as text; the
				// comparator below sorts on this index.
				dataList.add(String.valueOf(lastmodifid));
				
				//第8列，操作：设计、删除、移动
				String action = "<a href=\"javascript:design('" + filenames[i].replace(".xml", "")+ "')\"><img title=\"设计\" src=\""+Path.CONTEXT_PATH+"/report/common/theme/"+ResInfo.getResValue("thsreport_style")+"/images/menumanager/edit.png\" border=\"0\"/></a>"+
				                "<a href=\"javascript:deleteReport('" + filenames[i].replace(".xml", "")+ "','" + ReportFromfileDesign.jsArg(name)	+ "')\"><img  title=\"删除\" src=\""+Path.CONTEXT_PATH+"/report/common/theme/"+ResInfo.getResValue("thsreport_style")+"/images/menumanager/close.png\" border=\"0\"/></a>"+
								"<a href=\"javascript:moveReport('" + filenames[i].replace(".xml", "")+ "','" + ReportFromfileDesign.jsArg(sortname)	+ "')\"><img  title=\"移动\" src=\""+Path.CONTEXT_PATH+"/report/common/theme/"+ResInfo.getResValue("thsreport_style")+"/images/menumanager/openleft.png\" border=\"0\"/></a>";
				// The design, deleteReport and moveReport links pass the file name, while the
				// alias and the category go through ReportFromfileDesign.jsArg before being placed
				// in the quoted JavaScript arguments.
				dataList.add(action);
				// A row is kept only if it passes every active filter: it belongs to the chosen
				// category, its schema is equal ignoring case, and its code and name contain their
				// search text ignoring case. For example, codeCondition "ord" keeps code
				// "T_ORDER".
				boolean flag = true;
				if(null!= sortList && !sortList.contains(xmlName)){
					flag = false;
				}
				if(!Tool.isNull(schemaCondition) && !schemaCondition.equalsIgnoreCase(schema)){
					flag = false;
				}
				if(!Tool.isNull(codeCondition)&& code.toLowerCase().indexOf(codeCondition.toLowerCase())<0){
					flag = false;
				}
				if(!Tool.isNull(nameCondition)&& name.toLowerCase().indexOf(nameCondition.toLowerCase())<0){
					flag = false;
				}
				if(flag){
					tempDataList.add(dataList);
				}				
			}
			
		}
		// Comparing cell 6 as a double in descending order puts the most recently modified file
		// first; e.g. times 2000 and 1500 put the 2000 row first.
		ArrayComparator timecol = new ArrayComparator(6, "double", "desc");//修改时间倒序
		Collections.sort(tempDataList, timecol);//排序
		// Page 2 with size 10 covers rows 10 to 19. With 14 matching rows, endrow is clamped to
		// 14, so 4 rows are added. A page past the end adds no rows.
		int beginrow = (page.getPageNum()-1)*page.getPageSize();
		int endrow = page.getPageNum()*page.getPageSize();
		if(tempDataList.size()<endrow){
			endrow = tempDataList.size();
		}
		for(int i=beginrow;i<endrow;i++){
			returnDataList.add(tempDataList.get(i));
		}
		page.setTotal(tempDataList.size());
		// Ceiling division: 14 rows at size 10 give (14 + 9) / 10 = 2 pages. The 1L keeps the sum
		// in long arithmetic.
		int pages = (int) ((page.getTotal()+page.getPageSize()-1L)/page.getPageSize());
		page.setPages(pages);
		// The next and previous page numbers are set only when such a page exists; otherwise the
		// Paging keeps whatever values it already had.
		if(page.getPageNum()<page.getPages())
			page.setNextPage(page.getPageNum()+1);
		if(page.getPageNum()>1)
			page.setPrePage(page.getPageNum()-1);
		page.setList(returnDataList);
		// Construct must run last, because it reads the row list, the total, the page counts and
		// the options map filled above.
		reportTable.Construct(page,map,xmlParse);
	}
	

	/**
	 * Both paths are made canonical, which resolves "." and "..", and the loop then walks from
	 * dirPath up through its parents. For example, base /data/t accepts /data/t/sub but rejects
	 * /data/t/../x, which resolves to /data/x.
	 */
	private static boolean isWithinBase(String dirPath, String basePath) throws IOException{
		File base = new File(basePath).getCanonicalFile();
		for (File f = new File(dirPath).getCanonicalFile(); f != null; f = f.getParentFile()){
			if (f.equals(base)) return true;
		}
		return false;
	}

	/**
	 * Returns the xml names of every leaf below each sort element whose id equals sortid, at any
	 * depth in tablesort.xml. Duplicates collapse into one map key. An unknown id gives an empty
	 * list, which then filters out every row.
	 */
	private static List<String> getXmlListBySort(String sortid) throws Exception{
		List<String> xmlList = new ArrayList<String>();
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+ File.separator + "tablesort.xml"));
		//按id比较，不把参数拼进XPath
		List list = new ArrayList();
		for(Object node : document.selectNodes("/root//sort")){
			if(sortid.equals(((Element)node).attributeValue("id"))) list.add(node);
		}
		System.out.println(list.size());
		Map<String,String> resultMap = new HashMap<String,String>();
		for(int i=0;i<list.size();i++){
			Element element = (Element)list.get(i);
			addSortMap(resultMap,element ,element.attributeValue("showname"));
		}
		xmlList.addAll(resultMap.keySet());
		return xmlList;
	}
	/**
	 * Starts only from top-level sort elements, so each leaf below them is reached through
	 * addSortMap's recursion.
	 */
	private static Map<String,String> getxmlSort() throws Exception{
		Map<String,String> resultMap = new HashMap<String,String>();
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+ File.separator + "tablesort.xml"));
		List list = document.selectNodes("/root/sort");
		for(int i=0;i<list.size();i++){
			Element element = (Element)list.get(i);
			addSortMap(resultMap,element ,element.attributeValue("showname"));
		}
		return resultMap;
	}
	
	/**
	 * An element whose isfile is "1" is a folder: its child sort elements are visited with the
	 * folder's own showname, so each leaf is labelled with its nearest enclosing folder. Any other
	 * value marks a leaf, which maps its xmlname to the category passed in; a top-level leaf gets
	 * its own showname. Every sort element must carry isfile, because equalsIgnoreCase is called
	 * on that attribute.
	 */
	private static void addSortMap(Map<String, String> resultMap,Element element,String sort) throws Exception{
		if(element.attributeValue("isfile").equalsIgnoreCase("1")){
			Iterator iterquery = element.elementIterator("sort");
			while (iterquery.hasNext()) {
				Element ele = (Element) iterquery.next();
				addSortMap(resultMap,ele,element.attributeValue("showname"));
			}
		}else{
			resultMap.put(element.attributeValue("xmlname"), sort);
		}
	}
	
}
