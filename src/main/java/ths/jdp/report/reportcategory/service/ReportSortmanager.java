/*
 * Keeps a report category tree in reportsort.xml under REPORTCATEGORY_PATH, where each sort
 * element is either a folder (isfile="1") or a report entry (isfile="0") that names a report file
 * under REPORT_PATH through its xmlname. Each mutating method reads the whole file with SAXReader,
 * edits the dom4j tree in memory, then rewrites the whole file pretty-printed as UTF-8. These
 * methods are synchronized, so their read-modify-write cycles on one instance do not interleave.
 * Caller-supplied values go into XPath selectors only through xpathLiteral. getSortTree turns the
 * folders into a flat list that records each folder's parent id.
 */
package ths.jdp.report.reportcategory.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ths.jdp.custom.util.FileUtil;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.dataset.service.ReportDatasetManager;
import ths.jdp.report.datasource.dao.ReportXmlDao;
import ths.jdp.report.fixedreport.bean.ReportSort;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManager;

@Service
public class ReportSortmanager extends ReportXmlManager {
	/**
	 * The logger is created under ReportDatasetManager's name, so any output lands in that
	 * category.
	 */
	private static final Logger log = LoggerFactory.getLogger(ReportDatasetManager.class);
	@Autowired
	protected ReportXmlDao reportXmlManagerDao;

	/**
	 * Copies report xmlname to newxmlname, then points every entry that named xmlname at
	 * newxmlname. When cover is "true" (any case), the source is also backed up to the recycle bin
	 * and deleted, which makes this a rename. Returns newxmlname.
	 */
	@SuppressWarnings("unchecked")
	public synchronized String fileSave(String xmlname,String newxmlname,String cover) throws Exception{
		String xmlfullpath =  Path.REPORT_PATH+xmlname+".xml";  // 拷贝的源头及文件路径
		String newxmlfullpath = Path.REPORT_PATH+newxmlname+".xml";
		// The backup name carries the current millisecond count, so repeated backups of one report
		// do not overwrite each other.
		String xmloldfullpath = Path.REPORT_RECYCLEBIN+xmlname+"_"+System.currentTimeMillis()+".xml";
		// All three paths are validated before any file is copied or deleted, so a name such as
		// "../x" fails without touching the disk.
		checkInside(Path.REPORT_PATH, xmlfullpath);
		checkInside(Path.REPORT_PATH, newxmlfullpath);
		checkInside(Path.REPORT_RECYCLEBIN, xmloldfullpath);
		if("true".equalsIgnoreCase(cover)){
			FileUtil.copy(xmlfullpath, newxmlfullpath);
			// The backup is written before the delete below, so the original content still exists
			// if deletion succeeds.
			FileUtil.copy(xmlfullpath, xmloldfullpath);
			File inputFile = new File(xmlfullpath);
			if (inputFile.exists()) {
				inputFile.delete();
			}
		}else{
			FileUtil.copy(xmlfullpath, newxmlfullpath);
		}
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"reportsort.xml"));
		// The // axis matches entries at any depth, not only under root.
		List list = document.selectNodes("/root//sort[@xmlname=" + xpathLiteral(xmlname) + "]");
		if (list.size() > 0) {
			for(int i=0; i<list.size();i++){
				Element element = (Element) list.get(i);
				element.setAttributeValue("xmlname", newxmlname);
			}
		} 

		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH+File.separator+"reportsort.xml")), format);             
		writer.write(document);
		writer.close();
		return newxmlname;
	}

	/**
	 * With no id, a new report file is first created from the template, and its returned name
	 * replaces xmlname. The report's title is then read and a new entry is added to folder sortid,
	 * which defaults to "1".
	 */
	@SuppressWarnings("unchecked")
	public synchronized String copyTemplate(HashMap<String,String> paramMap) throws Exception{
		String xmlname = paramMap.get("xmlname");
		if(Tool.isNull(paramMap.get("id"))){
			xmlname = copyTemplate(paramMap.get("template"),xmlname);
		}
		SAXReader saxReader = new SAXReader();
		checkInside(Path.REPORT_PATH, Path.REPORT_PATH+File.separator+xmlname+".xml");
		Document xmldocument = saxReader.read(new File(Path.REPORT_PATH+File.separator+xmlname+".xml"));
		List elements = xmldocument.selectNodes("/root/data");
		// This default title is kept only when the report has no /root/data element.
		String showname = "默认报表";
		if (elements.size() > 0) {
			Element ele=(Element)elements.get(0);
			// If the data element has no maintitle attribute, dom4j returns null and showname
			// becomes null.
			showname = ele.attributeValue("maintitle");
		}
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"reportsort.xml"));
		// A missing id is filled with the current millis, so new entries get distinct ids as long
		// as calls are at least a millisecond apart.
		if(Tool.isNull(paramMap.get("id"))){
			paramMap.put("id", String.valueOf(System.currentTimeMillis()));
		}
		paramMap.put("xmlname", xmlname);
		paramMap.put("showname", showname);
		paramMap.put("isfile", "0");
		// id, xmlname, showname and isfile are put into paramMap before the element is built from
		// the template. The sortid default is set afterwards and is used only to choose the
		// parent.
		Element childElement = reportXmlManagerDao.getElementFromTemplate("sort",paramMap);
		if(Tool.isNull(paramMap.get("sortid"))){ //默认添加至根节点下
			paramMap.put("sortid", "1");
		}
		reportXmlManagerDao.addXmlElement(document,"/root//sort[@id="+xpathLiteral(paramMap.get("sortid"))+"]",-1,childElement);
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH+File.separator+"reportsort.xml")), format);             
		writer.write(document);
		writer.close();
		return xmlname;
	}

	/**
	 * Canonicalising both paths resolves ".." and links before comparison. The walk starts at the
	 * file's parent, so a path equal to base itself is rejected. Example: base /r with
	 * /r/../etc/a.xml gives /etc/a.xml, whose ancestors /etc and / never equal /r, so it throws.
	 */
	private static void checkInside(String base, String fullpath) throws IOException {
		File root = new File(base).getCanonicalFile();
		for (File f = new File(fullpath).getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
			if (f.equals(root)) {
				return;
			}
		}
		throw new IOException("Invalid report file name: " + fullpath);
	}

	/**
	 * Quotes a value as an XPath string literal. With no apostrophe it uses single quotes (null
	 * becomes 'null'); with an apostrophe but no double quote it uses double quotes. Otherwise it
	 * splits at each apostrophe: a'b"c becomes concat('a',"'",'b"c').
	 */
	public static String xpathLiteral(String s) {
		if (s == null || s.indexOf('\'') < 0) {
			return "'" + s + "'";
		}
		if (s.indexOf('"') < 0) {
			return "\"" + s + "\"";
		}
		return "concat('" + s.replace("'", "',\"'\",'") + "')";
	}

	/**
	 * Creates a copy of the entry with the given id, either as its last child or as its preceding
	 * sibling. When xmlname is given, every existing entry for that report is removed first, so
	 * the report ends up listed only once. The file is rewritten even when the id is not found.
	 */
	@SuppressWarnings("unchecked")
	public synchronized String createSort(HashMap<String,String> paramMap) throws Exception{
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"reportsort.xml"));
		List list = document.selectNodes("/root//sort[@id="+xpathLiteral(paramMap.get("id"))+"]");
		if(!Tool.isNull(paramMap.get("xmlname"))){
			List xmllist = document.selectNodes("/root//sort[@xmlname="+xpathLiteral(paramMap.get("xmlname"))+"]");
			if(xmllist.size()>0){
				for(int i=0;i<xmllist.size();i++){
					Element element = (Element) xmllist.get(i);
					// dom4j's elements() list is backed by the parent, so removing from it
					// detaches the node from the document.
					element.getParent().elements().remove(element);//移象剪切
				}
			}
		}
		if (list.size() > 0) {
			Element element = (Element) list.get(0);
			// The clone is deep, so its children are cleared and it inherits only the target's
			// attributes. Attributes not overridden below keep the target's values.
			Element eclone = (Element) element.clone();
			eclone.elements().clear();
			eclone.setAttributeValue("id", String.valueOf(System.currentTimeMillis()));
			eclone.setAttributeValue("showname", paramMap.get("sortname"));
			if(!Tool.isNull(paramMap.get("xmlname"))){
				eclone.setAttributeValue("xmlname", paramMap.get("xmlname"));
			}
			if(!Tool.isNull(paramMap.get("isfile"))){
				eclone.setAttributeValue("isfile", paramMap.get("isfile"));
			}
			// A non-empty showname takes precedence over sortname.
			if(!Tool.isNull(paramMap.get("showname"))){
				eclone.setAttributeValue("showname", paramMap.get("showname"));
			}
			if(paramMap.get("createType").equals("child")){
				List<Element> elements = element.elements();
				elements.add(eclone);
			}else if(paramMap.get("createType").equals("brother")){
				List elements = element.getParent().elements();
				int index = 0;
				// Finds the target's position among its siblings, falling back to 0. Inserting
				// there places the clone directly before the target: [A,T,C] becomes
				// [A,clone,T,C].
				for(int i=0;i<elements.size();i++){
					Element e = (Element)elements.get(i);
					if(e!=null&&e.attributeValue("id")!=null&&e.attributeValue("id").equals(paramMap.get("id"))){
						index = i;
						break;
					}
				}
				elements.add(index, eclone);
			}
		} 

		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH+File.separator+"reportsort.xml")), format);             
		writer.write(document);
		writer.close();
		return null;
	}

	/**
	 * Renames the entry sortid if sortname is given, then moves it under or beside entry fileid.
	 * The file is saved only when both ids exist.
	 */
	@SuppressWarnings("unchecked")
	public synchronized String editSort(HashMap<String,String> paramMap) throws Exception{
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"reportsort.xml"));
		List list = document.selectNodes("/root//sort[@id="+xpathLiteral(paramMap.get("sortid"))+"]");
		List toList = document.selectNodes("/root//sort[@id="+xpathLiteral(paramMap.get("fileid"))+"]");

		if (list.size() > 0 && toList.size() > 0) {
			Element element = (Element) list.get(0);
			Element toElement = (Element) toList.get(0);
			if(!Tool.isNull(paramMap.get("sortname"))){
				element.setAttributeValue("showname", paramMap.get("sortname"));
			}
			if(paramMap.get("createType").equals("child")){
				// A child move is skipped when the entry already sits directly under fileid.
				if(!element.getParent().attributeValue("id").equals(paramMap.get("fileid"))){
					reportXmlManagerDao.deleteXmlElement(document,"/root//sort",paramMap.get("sortid"));
					toElement.elements().add(element);
				}
			}else if(paramMap.get("createType").equals("brother")){
				List elements = toElement.getParent().elements();
				// The entry is removed before the index search, so the index is taken from the
				// shortened list. With [S,A,T], moving S before T gives [A,T], then index 1, then
				// [A,S,T].
				element.getParent().elements().remove(element);
				int index = 0;
				for(int i=0;i<elements.size();i++){
					Element e = (Element)elements.get(i);
					if(e!=null&&e.attributeValue("id")!=null&&e.attributeValue("id").equals(paramMap.get("fileid"))){
						index = i;
						break;
					}
				}
				elements.add(index, element);
			}
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH+File.separator+"reportsort.xml")), format);             
			writer.write(document);
			writer.close();
		}
		return null;
	}

	/**
	 * Returns a message map, with operate set to "false" when deletion is refused and "true"
	 * otherwise. A missing sortid, or one not found in the tree, still counts as success.
	 */
	@SuppressWarnings("unchecked")
	public synchronized Map<String, String> deleteSort(HashMap<String,String> paramMap) throws Exception{
		Map<String, String> outJSONStr = new HashMap<String, String>();
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"reportsort.xml"));
		if(!Tool.isNull(paramMap.get("sortid"))){
			List list = document.selectNodes("/root//sort[@id="+xpathLiteral(paramMap.get("sortid"))+"]");
			if (list.size() > 0) {
				Element element = (Element) list.get(0);
				boolean flag = true;
				// Only direct children are checked. Any child folder, or any report entry whose
				// file still exists, blocks deletion. Report entries whose files are gone do not
				// block it.
				for(Object object : element.elements()){
					Element e = (Element)object;
					if(e.attributeValue("isfile").equalsIgnoreCase("1")){
						flag =  false;
						break;
					}else if(e.attributeValue("isfile").equalsIgnoreCase("0")){
						String xmlfullpath = Path.REPORT_PATH+e.attributeValue("xmlname")+".xml";
						File xmlFile = new File(xmlfullpath);
						if(xmlFile.exists()){
							flag =  false;
							break;
						}
					} 
				}
				if(!flag){
					outJSONStr.put("message","该目录下存在子目录或报表,无法删除,请先删除该目录下的子目录或报表...");
					outJSONStr.put("operate","false");
					return outJSONStr;
				}
				reportXmlManagerDao.deleteXmlElement(document,"/root//sort",paramMap.get("sortid"));
			}
		}
		if(!Tool.isNull(paramMap.get("xmlname"))){
			List list = document.selectNodes("/root//sort[@xmlname="+xpathLiteral(paramMap.get("xmlname"))+"]");
			// The report file is handled by the inherited fileDelete before all entries naming it
			// are removed from the tree.
			fileDelete(paramMap.get("xmlname"),"true");
			if(list.size()>0){
				for(int i=0;i<list.size();i++){
					Element element = (Element) list.get(i);
					element.getParent().elements().remove(element);
				}
			}
		}
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH+File.separator+"reportsort.xml")), format);          
		writer.write(document);
		writer.close();
		outJSONStr.put("message","操作成功");
		outJSONStr.put("operate","true");
		return outJSONStr;
	}

	/**
	 * Walks the top-level sort elements in document order and collects each one with its folder
	 * descendants.
	 */
	@SuppressWarnings("unchecked")
	public List<ReportSort> getSortTree() throws Exception {
		List<ReportSort> resultList = new ArrayList<ReportSort>();

		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"reportsort.xml"));
		List list = document.selectNodes("/root/sort");
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			addSortList(resultList,element,null);
		}
		return resultList;
	}
	@SuppressWarnings("unchecked")
	private static void addSortList(List<ReportSort> resultList,Element element,String pid) throws Exception{
		ReportSort sort = new ReportSort();
		String id = element.attributeValue("id");
		sort.setId(id);
		sort.setXmlname(element.attributeValue("xmlname"));
		sort.setShowname(element.attributeValue("showname"));
		sort.setIsfile(element.attributeValue("isfile"));
		if(!Tool.isNull(pid)){
			sort.setPid(pid);
		}
		if(element.attributeValue("isfile").equalsIgnoreCase("1")){
			resultList.add(sort);
			Iterator iterquery = element.elementIterator("sort");
			while (iterquery.hasNext()) {
				Element ele = (Element) iterquery.next();
				addSortList(resultList,ele,id);
			}  
		}
	}
	/**
	 * Appends an entry for each .xml file in REPORT_PATH whose name is not yet an xmlname in
	 * resultList. Each new entry sits under parent "1" and takes its title from the root's data
	 * element.
	 */
	private static void getAllreport(List<ReportSort> resultList) throws Exception{
		SAXReader saxReader = new SAXReader();
		Map<String, ReportSort> resultMap = new HashMap<String, ReportSort>();
		for(ReportSort reportSort : resultList){
			if(Tool.isNull(reportSort.getXmlname())){
				continue;
			}
			resultMap.put(reportSort.getXmlname(), reportSort);
		}
		String endchar=".xml";
		String suffix="";
		String rootpath = Path.REPORT_PATH;
		File rootFile = new File(rootpath);
		String filenames[] =rootFile.list();
		for(int i=0;i<filenames.length;i++){
			// Everything from the last dot onward is the suffix; the case-insensitive comparison
			// accepts ".XML". The replace below strips only a lowercase ".xml".
			if(filenames[i].contains(".")){
				suffix=filenames[i].substring(filenames[i].lastIndexOf("."));
			}else{ 
				suffix="";
			}
			if(endchar.equalsIgnoreCase(suffix)){
				String xmlName = filenames[i].replace(".xml", "");
				if(null == resultMap.get(xmlName)){
					ReportSort rs = new ReportSort();
					// The id joins "100000" with the file's listing index, so index 7 gives
					// "1000007".
					rs.setId("100000" + i);
					rs.setPid("1");
					rs.setIsfile("0");
					rs.setXmlname(xmlName);
					File xmlFile = new File(Path.REPORT_PATH+filenames[i]);
					Document document = saxReader.read(xmlFile);
					String maintitle=document.getRootElement().element("data").attributeValue("maintitle");
					rs.setShowname(maintitle);
					resultList.add(rs);
				}else{
					continue;
				}

			}
		}
	}
}
