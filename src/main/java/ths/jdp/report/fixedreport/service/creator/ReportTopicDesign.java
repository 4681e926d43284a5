/*
 * Builds the paged listing of topic definitions. Titles and display options are copied from the
 * parsed report XML. Then every .xml file in the topic directory is read, checked by checkTopic
 * for usable tables and complete relations, and turned into an eight-cell row whose action links
 * depend on the operate parameter. Rows are filtered by category, name and code, sorted newest
 * first and cut to the requested page. Category data comes from topicsort.xml through getxmlSort,
 * getXmlListBySort and the recursive addSortMap. ReportTable.Construct is called last, once the
 * Paging holds the rows, the totals and the page links.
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

/**
 * 主题列表数据设计
 */
public class ReportTopicDesign {
	/**
	 * paramMap supplies rootpath, sortid, searxmlname, searxmlcode and operate. A missing key
	 * leaves the matching filter off, and a missing operate gives the view-only set of links.
	 */
	public static void topics(ReportTable reportTable,ReportXmlParse xmlParse,Paging page) throws Exception{
		HashMap<String,String> paramMap = xmlParse.getParamMap();		//获取页面上的参数信息
		HashMap<String, String> map = new HashMap<String, String>();
		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());						
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());
		List<List<String>> returnDataList = new ArrayList<List<String>>();//返回页面数据
		ArrayList<String> titleList = new ArrayList<String>();//标题
				
		ReportXmlData xmldata = xmlParse.getXmldata();
		// An empty titlenum gives 0, a positive value is kept, and 0 or a negative value becomes
		// 1; e.g. "2" gives 2 and "0" gives 1.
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
		// A Paging already sized at exactly 60000 keeps that size; otherwise the report XML's page
		// size is used.
		if (page.getPageSize()!=60000) page.setPageSize(pageSize);	
		
		// Row 0 of the result is this header, and its select-all checkbox calls change_checkbox;
		// the eight titles match the eight cells added to each row.
		titleList.add("<input type='checkbox'  value='' id='checkBox_All' onclick='change_checkbox(this)'/>");//标题值第一个列，是否全选	
		titleList.add("主题名称");
		titleList.add("主题编码");
		
		titleList.add("分类");
		titleList.add("状态");
		titleList.add("描述");
		titleList.add("最后修改时间");	
		titleList.add("操作");	

		returnDataList.add(titleList);							//标题值加入
			
		SAXReader saxReader = new SAXReader();
		String rootpath = paramMap.get("rootpath");
		// rootpath is used only when it is REPORTTOPIC_PATH or lies below it; an empty path or one
		// outside that base falls back to the base.
		if (Tool.isNull(rootpath) || !isWithinBase(rootpath, Path.REPORTTOPIC_PATH)){
			rootpath = Path.REPORTTOPIC_PATH;
		}	
		
		List<List<String>> tempDataList = new ArrayList<List<String>>();       //最终数据
		String endchar = ".xml";
		String suffix = "";
		
		String searxmlname = paramMap.get("searxmlname");
		String searxmlcode = paramMap.get("searxmlcode");
	
		String sortid = paramMap.get("sortid");

		// A null sortList turns the category filter off; sortMap is always built for the category
		// cell.
		List<String> sortList = null;
		if(!Tool.isNull(sortid)){
			sortList = getXmlListBySort(sortid);
		}
		Map<String,String> sortMap = getxmlSort();
		
		
		File rootFile = new File(rootpath);
		String[] filenames = rootFile.list();
		// A directory that cannot be listed gives null, which is treated as no files.
		if (filenames == null) filenames = new String[0];
		for (int i = 0; i < filenames.length; i++) {
			// The suffix runs from the last dot, and the ".xml" match ignores case.
			if(filenames[i].contains(".")){
				suffix = filenames[i].substring(filenames[i].lastIndexOf("."));
			}else{
				suffix = "";
			}
			
			if (endchar.equalsIgnoreCase(suffix)) {				
				ArrayList<String> dataList = new ArrayList<String>();		
				String xmlName = filenames[i].replace(".xml", "");
				File xmlFile = new File(rootFile, filenames[i]);
				Document document = saxReader.read(xmlFile);
				// checkTopic's code becomes the status text: "0" means usable, "1" means no usable
				// table, "2" means incomplete relations. These are the only codes it returns.
				String check = checkTopic(document);
				String state = "";
				if(check.equals("0")){
					state = "主题可用";
				}else if(check.equals("1")){
					state = "无可用数据表";
				}else if(check.equals("2")){
					state = "关联关系不完整";
				}
				
				// Each topic file needs a property element. Its id (fileid) is passed into the
				// edit, move, view and service links.
				String fileid = document.getRootElement().element("property").attributeValue("id");
				
				String name = document.getRootElement().element("property").attributeValue("name");
				
				//第一列，填充checkbox的值
				String strCheckBox="<input type='checkbox'  value='"+xmlName+"' name='checkbox_topic' />";
				
				dataList.add(strCheckBox);
				//第2列，主题名称
				dataList.add(name);
				//第3列，主题编码
				String code = document.getRootElement().element("property").attributeValue("code");
				dataList.add(code);
			
				//第4列 ，分类
				String desc = document.getRootElement().element("property").attributeValue("description");
				String sort="";
 				// Topics not listed in topicsort.xml get an empty category.
 				if (null!=sortMap.get(xmlName)) sort = sortMap.get(xmlName);
 				
 				String topicFrom = document.getRootElement().element("property").attributeValue("from");
				// Cells follow the header order: checkbox, name, code, category, status,
				// description, time, actions. The time must stay at index 6 for the sort below.
				dataList.add(sort);
				
				//第5列，状态
				dataList.add(state);
				
				//第6列，描述
				dataList.add(desc);
				
				//第7列,最后修改时间
				long lastmodifid = xmlFile.lastModified();
				// Modification time in milliseconds as text, which the comparator reads as a
				// double.
				dataList.add(String.valueOf(lastmodifid));
				
				//第8列，操作：编辑、删除、移动、自定义查询、报表查看
				String design_str = "<a href=\"javascript:design('" + filenames[i].replace(".xml", "")+ "','" + ReportFromfileDesign.jsArg(name)	+ "','" + ReportFromfileDesign.jsArg(desc)	+ "','" + ReportFromfileDesign.jsArg(code)	+ "','" + fileid + "')\"><img title=\"编辑\" src=\""+Path.CONTEXT_PATH+"/report/common/theme/"+ResInfo.getResValue("thsreport_style")+"/images/menumanager/edit.png\" border=\"0\"/></a>";
				// Topics whose property has from="meta" get no edit link.
				if("meta".equals(topicFrom))	design_str="";
				// Delete identifies the topic by its code and name, while the other links use the
				// file name and fileid.
				String delete_str = "<span style='width:5px; text-align:center;  display:inline-block;'></span><a href=\"javascript:deleteTopic('"+ ReportFromfileDesign.jsArg(code) + "','" + ReportFromfileDesign.jsArg(name)	+ "')\"><img  title=\"删除\" src=\""+Path.CONTEXT_PATH+"/report/common/theme/"+ResInfo.getResValue("thsreport_style")+"/images/menumanager/close.png\" border=\"0\"/></a>";
				String move_str = "<span style='width:5px; text-align:center;  display:inline-block;'></span><a href=\"javascript:moveTopic('" + filenames[i].replace(".xml", "")+ "','" + fileid + "','" + ReportFromfileDesign.jsArg(sort)	+ "')\"><img  title=\"移动\" src=\""+Path.CONTEXT_PATH+"/report/common/theme/"+ResInfo.getResValue("thsreport_style")+"/images/menumanager/openleft.png\" border=\"0\"/></a>";
				String precustomview_str = "<span style='width:5px; text-align:center;  display:inline-block;'></span><a href=\"javascript:precustomviewTopic('" + filenames[i].replace(".xml", "")+ "','" + fileid + "','" + ReportFromfileDesign.jsArg(sort)	+ "')\"><img  title=\"自定义查询\" src=\""+Path.CONTEXT_PATH+"/report/common/theme/"+ResInfo.getResValue("thsreport_style")+"/images/menumanager/view.png\" border=\"0\"/></a>";
				String precustomview_str2 = "<span style='width:5px; text-align:center;  display:inline-block;'></span><a href=\"javascript:precustomviewTopic2('" + filenames[i].replace(".xml", "")+ "','" + fileid + "','" + ReportFromfileDesign.jsArg(sort)	+ "')\"><img  title=\"自定义查询\" src=\""+Path.CONTEXT_PATH+"/report/common/theme/"+ResInfo.getResValue("thsreport_style")+"/images/menumanager/view2.png\" border=\"0\"/></a>";

				String preallview_str = "<span style='width:5px; text-align:center;  display:inline-block;'></span><a href=\"javascript:preallviewTopic('" + filenames[i].replace(".xml", "")+ "','" + fileid + "','" + ReportFromfileDesign.jsArg(sort)	+ "')\"><img  title=\"报表查看\" src=\""+Path.CONTEXT_PATH+"/report/common/theme/"+ResInfo.getResValue("thsreport_style")+"/images/menumanager/table.png\" border=\"0\"/></a>";
				String service_str = "<span style='width:5px; text-align:center;  display:inline-block;'></span><a href=\"javascript:serviceTopic('" + filenames[i].replace(".xml", "")+ "','" + fileid + "','" + ReportFromfileDesign.jsArg(sort)	+ "')\"><img  title=\"报表查看\" src=\""+Path.CONTEXT_PATH+"/report/common/theme/"+ResInfo.getResValue("thsreport_style")+"/images/menumanager/check.png\" border=\"0\"/></a>";
				String action="";
				// When operate equals "true" in any case, the row gets edit, delete, move,
				// precustomviewTopic2, report view and service links; otherwise it gets only
				// precustomviewTopic, report view and service.
				if("true".equalsIgnoreCase(paramMap.get("operate"))){				
					 action = design_str+delete_str+ move_str+ precustomview_str2 +preallview_str+service_str;
				}else{
					 action =  precustomview_str + preallview_str +service_str;
				}
				
				dataList.add(action);
				
				// Filters are applied in turn: membership in the chosen category, then
				// case-sensitive substring matches on name and code. For example, searxmlname
				// "Sales" keeps "Monthly Sales" but not "monthly sales".
				boolean flag = true;
				if(null!= sortList && !sortList.contains(xmlName)){
					flag = false;
				}
				
				if(!Tool.isNull(searxmlname)&& !name.contains(searxmlname)){
					flag = false;
				}
				if(!Tool.isNull(searxmlcode)&& !code.contains(searxmlcode)){
					flag = false;
				}
				if(flag){
					tempDataList.add(dataList);
				}
				
			}
			
		}
		// Sorting cell 6 as a double in descending order puts the newest file first.
		ArrayComparator timecol = new ArrayComparator(6, "double", "desc");//修改时间倒序
		Collections.sort(tempDataList, timecol);//排序
		// Page 3 at size 5 covers rows 10 to 14. With 12 matching rows, endrow is clamped to 12,
		// so 2 rows are shown. A page past the end adds nothing.
		int beginrow = (page.getPageNum()-1)*page.getPageSize();
		int endrow = page.getPageNum()*page.getPageSize();
		if(tempDataList.size()<endrow){
			endrow = tempDataList.size();
		}
		for(int i=beginrow;i<endrow;i++){
			returnDataList.add(tempDataList.get(i));
		}
		page.setTotal(tempDataList.size());
		// Rounds up: 12 rows at size 5 give (12 + 4) / 5 = 3 pages.
		int pages = (int) ((page.getTotal()+page.getPageSize()-1L)/page.getPageSize());
		page.setPages(pages);
		// Next and previous page numbers are set only when those pages exist.
		if(page.getPageNum()<page.getPages())
			page.setNextPage(page.getPageNum()+1);
		if(page.getPageNum()>1)
			page.setPrePage(page.getPageNum()-1);
		page.setList(returnDataList);
		// Construct is called last, because it reads the list, the totals, the page numbers and
		// the options map set above.
		reportTable.Construct(page,map,xmlParse);													
	}

	/**
	 * Resolves both paths canonically, then walks up from dirPath; it returns true when the base
	 * is dirPath itself or one of its ancestors.
	 */
	private static boolean isWithinBase(String dirPath, String basePath) throws IOException{
		File base = new File(basePath).getCanonicalFile();
		for (File f = new File(dirPath).getCanonicalFile(); f != null; f = f.getParentFile()){
			if (f.equals(base)) return true;
		}
		return false;
	}

	/**
	 * Collects the xml names of all leaves below every sort element, at any depth in
	 * topicsort.xml, whose id equals sortid. Repeated names collapse into one map key. An unknown
	 * id yields an empty list, so no topic passes the category filter.
	 */
	private static List<String> getXmlListBySort(String sortid) throws Exception{
		List<String> xmlList = new ArrayList<String>();
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+ File.separator + "topicsort.xml"));
		//按id比较，不把参数拼进XPath
		List list = new ArrayList();
		for(Object node : document.selectNodes("/root//sort")){
			if(sortid.equals(((Element)node).attributeValue("id"))) list.add(node);
		}
		Map<String,String> resultMap = new HashMap<String,String>();
		for(int i=0;i<list.size();i++){
			Element element = (Element)list.get(i);
			addSortMap(resultMap,element ,element.attributeValue("showname"));
		}
		xmlList.addAll(resultMap.keySet());
		return xmlList;
	}
	
	/**
	 * Returns "1" when a tables element has no table, "0" when it has exactly one, and otherwise
	 * "2" if a relations element is empty or any table code is missing from the relation ends; in
	 * the remaining cases it returns "0".
	 */
	private static String checkTopic(Document document) throws Exception{
		List<String> tableList = new ArrayList<String>();
		List<String> relationList = new ArrayList<String>();
		// Only the first tables element and the first relations element under root are read.
		List tablesNodes = document.selectNodes("root/tables");
		List relationsNodes = document.selectNodes("root/relations");
		if(tablesNodes.size() > 0){
			Element tables = (Element)tablesNodes.get(0);
			Iterator iterTable = tables.elementIterator("table");			
			while(iterTable.hasNext()){
				Element table = (Element)iterTable.next();
			
			   tableList.add(table.attributeValue("code"));
			}
			// Zero tables gives "1" at once. A single table gives "0" at once, because it needs no
			// relation. Two or more tables go on to the relation check.
			if(tableList.size() <= 0){
					return "1";
			}else if(tableList.size() == 1){
					return "0";
			}
		}
		// A relations element with no relation children gives "2".
		if(relationsNodes.size() > 0){
			Element relations = (Element)relationsNodes.get(0);
			Iterator iterRelation = relations.elementIterator("relation");
			while(iterRelation.hasNext()){
				Element relation = (Element)iterRelation.next();
				relationList.add(relation.attributeValue("lefttable"));
				relationList.add(relation.attributeValue("righttable"));		
			}
			if(relationList.size() <= 0){
					return "2";
				}
		}
		
		// Every table code must appear as the left or right table of some relation. For example,
		// tables A, B and C with a single relation A–B leave C uncovered and give "2". With no
		// tables element the list is empty, so this check passes.
		if(!relationList.containsAll(tableList)){
			return "2";	
		}
		return "0";
	}	
	
	/**
	 * Walks the top-level sort elements of topicsort.xml and maps each leaf's xmlname to its
	 * category name through addSortMap.
	 */
	private static Map<String,String> getxmlSort() throws Exception{
		Map<String,String> resultMap = new HashMap<String,String>();
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+ File.separator + "topicsort.xml"));
		List list = document.selectNodes("/root/sort");
		for(int i=0;i<list.size();i++){
			Element element = (Element)list.get(i);
			addSortMap(resultMap,element ,element.attributeValue("showname"));
		}
		return resultMap;
	}
	/**
	 * A sort element whose isfile is "1" is a folder, and its child sort elements take the
	 * folder's showname. Any other element is a leaf, which maps its xmlname to the category
	 * passed in, so a top-level leaf uses its own showname. Each sort element must have an isfile
	 * attribute.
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
