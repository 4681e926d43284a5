/*
 * Lists report definition files and dataset definition files as paged report tables with action
 * links. reportfiles scans a folder confined to Path.REPORT_PATH, and datasetfiles scans one
 * confined to Path.REPORTDATASET_PATH. Each reads every .xml file, builds one row per file,
 * filters rows by the search params, sorts newest first and cuts out the requested page. The
 * header row and page rows then go to ReportTable.Construct. reportfiles also reads
 * reportsort.xml, walked recursively by addSortMap, for each file's category and for the category
 * filter. All parsing goes through newSaxReader.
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
import ths.jdp.core.model.LoginUserModel;
import ths.jdp.core.web.LoginCache;
import ths.jdp.custom.util.ArrayComparator;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.enums.BaseCreator;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportXmlData;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

public class ReportDesignHaveMove{

	/**
	 * page must carry a pageNum of at least 1; its page size, list, total and page links are
	 * written here.
	 */
	public static void reportfiles(ReportTable reportTable,
			ReportXmlParse xmlParse,Paging page) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();				
		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());// 主标题
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());// 副标题
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());
		//设置页面参数
		ReportXmlData xmldata=xmlParse.getXmldata();
		//设置标题行数
		int titleNum=Tool.isNull(xmldata.getTitlenum())?0:(Integer.valueOf(xmldata.getTitlenum())>0?Integer.valueOf(xmldata.getTitlenum()):1);
		map.put("titleNum", String.valueOf(titleNum));	
		//是否显示排序
		boolean showSort=Boolean.valueOf(xmldata.getShowsort());
		if(showSort){
			map.put("showSort", "true");	
		}else{
			map.put("showSort", "false");	
		}
		//hover背景颜色
		String hovercolor=xmldata.getHovercolor();
		map.put("hovercolor", hovercolor);	
		int pageSize=xmldata.getPageSize();
		// A caller page size of exactly 60000 is kept; any other is replaced by the definition's
		// page size.
		if(page.getPageSize()!=(60000)){
			page.setPageSize(pageSize);
		}
		//设置Xml结构
		SAXReader saxReader = newSaxReader();
		List<List<String>> returnDataList = new ArrayList<List<String>>();
		
		ArrayList<String> titleList = new ArrayList<String>();
		
		titleList.add("文件名称");
		titleList.add("标题");
		titleList.add("副标题");
		titleList.add("分类");
		titleList.add("最后修改时间");
		titleList.add("操作");
		// The header row stays first in the list, so the list holds at most pageSize+1 rows.
		returnDataList.add(titleList);
		HashMap<String, String> paramMap=xmlParse.getParamMap();
		List<List<String>> tempDataList = new ArrayList<List<String>>();
		String rootpath=paramMap.get("rootpath");
		// A requested folder is used only if its canonical path is REPORT_PATH or lies under it;
		// otherwise the base folder is listed.
		if(Tool.isNull(rootpath) || !isInsideFolder(rootpath, Path.REPORT_PATH)){
			rootpath=Path.REPORT_PATH;
		}
			
		String endchar=".xml";
		String suffix="";
		String searxmlname=paramMap.get("searxmlname");
		String searmaintitle=paramMap.get("searmaintitle");
		String sortid=paramMap.get("sortid");
		List<String> sortList=null;
		// Without sortid, sortList stays null and no category filter applies.
		if(!Tool.isNull(sortid)){
			//根据树的类型获取文件名
			sortList= getXmlListBySort(sortid);
		}
		Map<String, String> sortMap= getxmlSort();
		File rootFile=new File(rootpath);		
		String[] filenames = rootFile.list();
		// list() returns null when the path is not a readable directory; this gives an empty table
		// instead.
		if(filenames == null){
			filenames = new String[0];
		}
		for(int i=0;i < filenames.length;i++) {
			// The suffix starts at the last dot, e.g. "a.b.XML" gives ".XML", which matches
			// endchar case-insensitively.
			if(filenames[i].contains(".")){
				suffix=filenames[i].substring(filenames[i].lastIndexOf("."));
			}else{
				suffix="";
			}
			
			if(endchar.equalsIgnoreCase(suffix)){
				
				ArrayList<String> dataList = new ArrayList<String>();
				//文件名
				String xmlName=filenames[i].replace(".xml", "");
				dataList.add(xmlName);
				
				//标题
				File xmlFile = new File(rootpath, filenames[i]);
				Document document = saxReader.read(xmlFile);
				// Each listed file needs data and creator elements under its root; element returns
				// null for a missing one and the call throws.
				String maintitle = document.getRootElement().element("data").attributeValue("maintitle");
				dataList.add(maintitle);
				
				//副标题
				String secondtitle=document.getRootElement().element("data").attributeValue("secondtitle");
				String creatorClasspath = document.getRootElement().element("creator").attributeValue("classpath");
				// An unknown creator classpath yields an empty template.
				String template=BaseCreator.getCreator(creatorClasspath)==null?"":BaseCreator.getCreator(creatorClasspath).getTemplate();
				// Row columns are name, main title, subtitle, category, modified time, action; the
				// sort index 4 and noExportCol 5 depend on this order.
				dataList.add(secondtitle);
				
				String sortname="";
				if(null !=sortMap.get(xmlName)){
					sortname=sortMap.get(xmlName);
				}
				
				
				dataList.add(sortname);
				
				//最后修改时间
				long lastmodifid = xmlFile.lastModified();
				// Milliseconds since the epoch, kept as text and compared as a number when
				// sorting.
				dataList.add(String.valueOf(lastmodifid));
				String authHtml="";
				LoginUserModel loginUser=null;
				// A failing login lookup counts as no user, so no authorise link is added.
				try{
					loginUser=LoginCache.getLoginUser();
				}catch(Exception e){
					
				}
				//超级管理员显示授权链接
				if(loginUser!=null && LoginCache.isSuperAdmin(loginUser.getLoginName())){
					authHtml="<a class=\"report_list_a\" href=\"javascript:authReport('"+filenames[i].replace(".xml", "")+"')\"><img  title=\"授权\" src=\""+Path.CONTEXT_PATH
					+"/report/common/theme/"
					+ ResInfo.getResValue("thsreport_style")+"/images/menumanager/auth.png\" border=\"0\"/></a>";
				}
				String templateParam="";
				if(!Tool.isNull(template)){
					// A template becomes a second JS argument, e.g. design('sales','t1').
					templateParam=","+"'"+template+"'";
				}
				//操作
				String action="<a class=\"report_list_a\" href=\"javascript:design('"+filenames[i].replace(".xml", "")+"'"+templateParam+")\"><img title=\"设计\" src=\""+Path.CONTEXT_PATH
				+"/report/common/theme/"
				+ ResInfo.getResValue("thsreport_style")+"/images/menumanager/edit.png\" border=\"0\"/></a><a class=\"report_list_a\" href=\"javascript:deleteReport('"
				+filenames[i].replace(".xml", "")+"')\""
				+"><img  title=\"删除\" src=\""+Path.CONTEXT_PATH+"/report/common/theme/"
				+ ResInfo.getResValue("thsreport_style")+"/images/menumanager/close.png\" border=\"0\"/></a>"+authHtml
				+"<a class=\"report_list_a\" href=\"javascript:moveReport('"
				+filenames[i].replace(".xml", "")+"','"+ReportFromfileDesign.jsArg(sortname)+"')\""
				+"><img  title=\"移动\" src=\""+Path.CONTEXT_PATH+"/report/common/theme/"
				+ ResInfo.getResValue("thsreport_style")+"/images/menumanager/openleft.png\" border=\"0\"/></a>";
						
				dataList.add(action);
				
				boolean flag=true;
				// A file must pass every filter; the name search is a substring test on the file
				// name including ".xml", and the title search a substring test on the main title.
				if(!Tool.isNull(searxmlname) && !filenames[i].contains(searxmlname)){
					flag=false;
				}
				if(!Tool.isNull(searmaintitle) && !maintitle.contains(searmaintitle)){
					flag=false;
				}
				if(null !=sortList && !sortList.contains(xmlName)){
					flag=false;
				}
				if(flag){
					tempDataList.add(dataList);
				}
				
			}
			
		}
		//对数据集相应的列进行排序
		ArrayComparator timecol = new ArrayComparator(4,"double","desc");				
		// Column 4 compared as a double, descending, puts the newest files first.
		Collections.sort(tempDataList,timecol);		
		// Example: pageNum 2 and pageSize 10 give rows 10 to 19, with endrow capped at the row
		// count; if beginrow is past the end, no rows are added.
		int beginrow=(page.getPageNum()-1)*page.getPageSize();
		int endrow=page.getPageNum()*page.getPageSize();
		if(tempDataList.size()<endrow){
			endrow=tempDataList.size();
		}
		for(int i=beginrow;i<endrow;i++){
			returnDataList.add(tempDataList.get(i));
		}
		page.setTotal(tempDataList.size());
		// Ceiling division in long arithmetic: 25 rows with page size 10 give 3 pages.
		int pages=(int) ((page.getTotal()+page.getPageSize()-1L)/page.getPageSize());
		page.setPages(pages);
		// The next and previous page numbers are set only when such a page exists; otherwise they
		// stay as they were on page.
		if(page.getPageNum()<page.getPages()){
			page.setNextPage(page.getPageNum()+1);
		}
		if(page.getPageNum()>1){
			page.setPrePage(page.getPageNum()-1);
		}
		
		page.setList(returnDataList);
		//设置导出参数
		map.put("ExportCol", "true");
		// 5 is the index of the action column in the row layout.
		map.put("noExportCol", "5");
		reportTable.Construct(page, map,xmlParse);
	}
	
	/**
	 * Follows the same scan, filter, sort and slice flow as reportfiles, but with four columns, no
	 * category filter or category lookup, and only edit and delete links; on page it sets just the
	 * size, total and list.
	 */
	public static void datasetfiles(ReportTable reportTable,
			ReportXmlParse xmlParse,Paging page) throws Exception {
		
		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());// 主标题
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());// 副标题
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());
		//设置页面参数
		ReportXmlData xmldata=xmlParse.getXmldata();
		//设置标题行数
		int titleNum=Tool.isNull(xmldata.getTitlenum())?0:(Integer.valueOf(xmldata.getTitlenum())>0?Integer.valueOf(xmldata.getTitlenum()):1);
		
		HashMap<String, String> map = new HashMap<String, String>();	
		map.put("titleNum", String.valueOf(titleNum));	
		//是否显示排序
		boolean showSort=Boolean.valueOf(xmldata.getShowsort());
		if(showSort){
			map.put("showSort", "true");	
		}else{
			map.put("showSort", "false");	
		}
		//hover背景颜色
		String hovercolor=xmldata.getHovercolor();
		map.put("hovercolor", hovercolor);	
		
		
		//设置导出参数
		map.put("ExportCol", "true");
		// 3 is the index of the action column in this four-column layout.
		map.put("noExportCol", "3");
		int pageSize=xmldata.getPageSize();
		if(page.getPageSize()!=(60000)){
			page.setPageSize(pageSize);
		}
		//设置Xml结构
		SAXReader saxReader = newSaxReader();
		List<List<String>> returnDataList = new ArrayList<List<String>>();
		
		ArrayList<String> titleList = new ArrayList<String>();
		
		titleList.add("文件名称");
		titleList.add("数据集名称");
		titleList.add("最后修改时间");
		titleList.add("操作");
		returnDataList.add(titleList);
		HashMap<String, String> paramMap=xmlParse.getParamMap();
		List<List<String>> tempDataList = new ArrayList<List<String>>();
		String rootpath=paramMap.get("rootpath");
		// Dataset listings are confined to REPORTDATASET_PATH in the same way.
		if(Tool.isNull(rootpath) || !isInsideFolder(rootpath, Path.REPORTDATASET_PATH)){
			rootpath=Path.REPORTDATASET_PATH;
		}
			
		String endchar=".xml";
		String suffix="";
		String searxmlname=paramMap.get("searxmlname");
		String searmaintitle=paramMap.get("searmaintitle");
		File rootFile=new File(rootpath);		
		String[] filenames = rootFile.list();
		if(filenames == null){
			filenames = new String[0];
		}
		for(int i=0;i < filenames.length;i++) {
			if(filenames[i].contains(".")){
				suffix=filenames[i].substring(filenames[i].lastIndexOf("."));
			}else{
				suffix="";
			}
			
			if(endchar.equalsIgnoreCase(suffix)){
				
				ArrayList<String> dataList = new ArrayList<String>();
				//文件名
				String xmlName=filenames[i].replace(".xml", "");
				dataList.add(xmlName);
				
				//标题
				File xmlFile = new File(rootpath, filenames[i]);
				Document document = saxReader.read(xmlFile);
				String maintitle = document.getRootElement().element("data").attributeValue("maintitle");
				dataList.add(maintitle);
				
				//最后修改时间
				long lastmodifid = xmlFile.lastModified();
				dataList.add(String.valueOf(lastmodifid));
				
				//操作
				String action="<a href=\"javascript:design('"+filenames[i].replace(".xml", "")+"')\"><img src=\""+Path.CONTEXT_PATH
				+"/report/common/theme/"
				+ ResInfo.getResValue("thsreport_style")+"/images/menumanager/edit.png\" border=\"0\"/></a><a href=\"javascript:deleteDataset('"
				+filenames[i].replace(".xml", "")+"')\""
				+"><img src=\""+Path.CONTEXT_PATH+"/report/common/theme/"
				+ ResInfo.getResValue("thsreport_style")+"/images/menumanager/close.png\" border=\"0\"/></a>";
				dataList.add(action);
				
				boolean flag=true;
				if(!Tool.isNull(searxmlname) && !filenames[i].contains(searxmlname)){
					flag=false;
				}
				if(!Tool.isNull(searmaintitle) && !maintitle.contains(searmaintitle)){
					flag=false;
				}
				if(flag){
					tempDataList.add(dataList);
				}
				
			}
			
		}
		//对数据集相应的列进行排序
		ArrayComparator timecol = new ArrayComparator(2,"double","desc");				
		// Column 2 holds the modified time, so rows sort newest first.
		Collections.sort(tempDataList,timecol);		
		int beginrow=(page.getPageNum()-1)*page.getPageSize();
		int endrow=page.getPageNum()*page.getPageSize();
		if(tempDataList.size()<endrow){
			endrow=tempDataList.size();
		}
		for(int i=beginrow;i<endrow;i++){
			returnDataList.add(tempDataList.get(i));
		}
		
		page.setTotal(tempDataList.size());
		page.setList(returnDataList);
         
		reportTable.Construct(page, map,xmlParse);
	}
	
	
	/**
	 * Canonicalizes both paths, then walks up the path's parents to the file-system root; true if
	 * any of them equals base, including the path itself. Example: base /r with /r/sub/../x
	 * resolves to /r/x, whose parent is /r, so true; /r/../other resolves to /other, so false.
	 */
	private static boolean isInsideFolder(String path, String base) throws IOException {
		File baseDir = new File(base).getCanonicalFile();
		for (File f = new File(path).getCanonicalFile(); f != null; f = f.getParentFile()) {
			if (f.equals(baseDir)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Maps a blank value to "" and returns any other unchanged.
	 */
	private static String replaceNull(String oldValue) {
		if (Tool.isNull(oldValue)) {
			return "";
		} else {
			return oldValue;
		}
	}
	
	//不解析外部实体的读取器
	private static SAXReader newSaxReader() throws Exception{
		// setFeature throws when the underlying parser does not know a feature name, and that
		// reaches every caller as an Exception.
		SAXReader saxReader = new SAXReader();
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return saxReader;
	}
	
	/**
	 * Collects the xmlname of every leaf beneath any sort element, at any depth, whose id equals
	 * sortid exactly. Duplicates collapse through the map keys, and an unknown id gives an empty
	 * list, which then filters out every file.
	 */
	private static List<String> getXmlListBySort(String sortid) throws Exception{
		List<String> xmlList = new ArrayList<String>();
		SAXReader saxReader = newSaxReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator
				+"reportsort.xml"));
		//按id筛选分类节点，不把参数拼进XPath
		List list=new ArrayList();
		for(Object node:document.selectNodes("/root//sort")){
			if(sortid.equals(((Element) node).attributeValue("id"))){
				list.add(node);
			}
		}
		System.out.println(list.size());
		Map<String, String> resultMap=new HashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			addSortMap(resultMap,element,element.attributeValue("showname"));
		}
		xmlList.addAll(resultMap.keySet());
		return xmlList;
	}
	
	
	/**
	 * Starts from the top-level sort elements only and maps each leaf's xmlname to the showname of
	 * the container directly holding it. For example, A containing B containing leaf x gives x→B,
	 * and a top-level leaf maps to its own showname.
	 */
	private static Map<String, String> getxmlSort() throws Exception{
		Map<String, String> resultMap=new HashMap<String, String>();
		SAXReader saxReader = newSaxReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator
				+"reportsort.xml"));
		List list=document.selectNodes("/root/sort");
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			addSortMap(resultMap,element,element.attributeValue("showname"));
		}
		return resultMap;
		
	}
	
	private static void addSortMap(Map<String, String> resultMap,Element element,String sort) throws Exception{
		// Every sort element needs an isfile attribute; "1" marks a container whose child sort
		// elements are walked with its own showname.
		if(element.attributeValue("isfile").equalsIgnoreCase("1")){
			Iterator iterquery = element.elementIterator("sort");
			while (iterquery.hasNext()) {
				Element ele = (Element) iterquery.next();
				addSortMap(resultMap,ele,element.attributeValue("showname"));
			}	
		}else{
			// If an xmlname appears twice, the later entry overwrites the earlier category.
			resultMap.put(element.attributeValue("xmlname"), sort);
		}
		
	}
	
	
}
