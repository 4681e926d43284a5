/*
 * Manages form-definition XML files under Path.FORMFILE_PATH and the shared category tree in
 * formfilesort.xml, using dom4j. Each operation reads the whole file, edits the in-memory tree,
 * then writes the whole file back, either through saveXmlchange or an inline pretty-printed UTF-8
 * XMLWriter. In the tree, sort elements with isfile 1 are directories, and those with isfile 0
 * link a form by its xmlname. Lookups by attribute value go through findSorts. Creating a form
 * copies a default template, writes its property attributes, then links it under one category
 * through addFormfileSort.
 */
package ths.jdp.report.formfile.service;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.datasource.dao.ReportXmlDao;
import ths.jdp.report.datasource.service.XmlSourceManager;
import ths.jdp.report.fixedreport.bean.ReportSort;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManager;
import ths.jdp.report.formfile.bean.ReportFormfile;
import ths.jdp.report.topic.service.TopicXmlParse;

@Service
//数据填报xml管理
public class FormfileManager extends XmlSourceManager{
	
	/**
	 * Used to remove a category node by id, both when deleting a category and when moving one by
	 * drag.
	 */
	@Autowired
	protected ReportXmlDao reportXmlManagerDao;
	
	/**
	 * 根据主题初始化指标
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	public boolean initColumns(HashMap<String, String> paramMap, String xmlname) throws Exception {
		String code = paramMap.get("code");
		new TopicXmlParse(code).getReportTopic();

		//填报表xml文件路径
		String xmlpath = Path.FORMFILE_PATH + File.separator  + xmlname+".xml";	
		
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(xmlpath));		
		// Whatever the columns lookup finds, the method returns false.
		List columnsList = document.selectNodes("columns");
		if(columnsList.size()>0){
			Element columns = (Element)columnsList.get(0);			
		}
		return false;			
	}
	
	/**
	 * 添加主题到填报表
	 * @param paramMap
	 * @param xmlname
	 * @return add:true,edit:false
	 * @throws Exception
	 */
	public boolean addTopicToFormfile(HashMap<String, String> paramMap, String xmlname) throws Exception {
		// The result is true when the topic attribute is added or replaced, and false only when it
		// already equals code. If there is no /root/property, nothing is written and true is
		// returned.
		boolean returnflag = true;
		String code = paramMap.get("code");
		//填报表xml文件
		String xmlpath = Path.FORMFILE_PATH + File.separator  + xmlname+".xml";		
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(xmlpath));
		List list = document.selectNodes("/root/property");
		if(list.size()>0){
			Element property =(Element) list.get(0);
			// Only the first property element is updated.
			Attribute codeEm = property.attribute("topic");
			if(codeEm ==null){
				property.addAttribute("topic", code);
			}else if(codeEm.getValue().equals(code)){
				returnflag = false;
			}else{
				codeEm.setValue(code);
			}
			// Written back even when the topic was already equal, leaving the content unchanged.
			saveXmlchange(document,xmlpath);
		}
		return returnflag;	
	}
	
	/**
	 * 复制主题指标到填报表指标
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	public String copyTopicCloumnToFormfile(HashMap<String, String> paramMap, String xmlname) throws Exception {
		
		String code = paramMap.get("code");
		return null;			
	}		
	
	/**
	 * 添加填报表
	 * @param paramMap
	 * @param xmlname
	 * @return xmlname
	 * @throws Exception
	 */
	public String addNewFormfile(HashMap<String, String> paramMap, String xmlname)throws Exception {
		String xmlpath = null;
		String id = null;
		// Nothing happens unless name, state and code all pass Tool.isNull. In that case the
		// incoming xmlname is returned as given.
		if(!Tool.isNull(paramMap.get("name")) &&
		   !Tool.isNull(paramMap.get("state")) &&
		   !Tool.isNull(paramMap.get("code"))){
			
			// An empty xmlname means a new form. Its file name comes from code, so a code
			// containing a path separator is refused before any file is created.
			if(Tool.isNull(xmlname)){//新增
				xmlname = paramMap.get("code");
				if(xmlname.contains("/") || xmlname.contains("\\")){
					throw new IllegalArgumentException("填报表编码不合法");
				}
				// The new id is the current time in milliseconds, for example "1234567890123". It
				// goes into paramMap so that changeXmlProperty can write it with the other
				// properties.
				id = System.currentTimeMillis()+"";
				paramMap.put("id", id);
				xmlpath = Path.FORMFILE_PATH + File.separator  + xmlname+".xml";
				//原始默认模板xml文件导出到目录中
				String fromFilePath = Path.REPORTTEMPLATE_PATH + File.separator + "formfiledefault.xml";
				//将默认的模板拷贝到指定的目录中
				copyTemplate(fromFilePath,xmlpath);
			}
			//文件路径
			xmlpath = Path.FORMFILE_PATH + File.separator  + xmlname+".xml";
			
			SAXReader saxReader = new SAXReader();
			Document topicDocument = saxReader.read(new File(xmlpath));
			List list = topicDocument.selectNodes("/root/property");
			// When editing, id stays null up to here and is taken from the existing property
			// element. This way the category link keeps the form's original id.
			if(id == null && list.size()>0){
				Element topic =(Element) list.get(0);
				id = topic.attributeValue("id");
			}			
			//添加xml-文件的属性
			paramMap.put("description", paramMap.get("desc"));
			changeXmlProperty(paramMap,xmlpath,"/root/property");
			
			// Runs after the property file is written; it changes the category file only when
			// paramMap has a sort entry.
			addFormfileSort(paramMap ,id ,xmlname);
		}
		return xmlname;
	}
	
	/**
	 * 添加分类
	 * @param paramMap
	 * @param id
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	public String addFormfileSort(HashMap<String, String> paramMap ,String id ,String xmlname) throws Exception{
		// Without a sort parameter, the category file is neither read nor written.
		String sortid = paramMap.get("sort");
		if(sortid !=null){
			SAXReader saxReader = new SAXReader();
			Document sortDocument = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator + "formfilesort.xml"));

			//删除原有的关联分类
			List elements = sortDocument.selectNodes("/root//sort");
			for(int i=0;i<elements.size();i++){
				Element sort =(Element) elements.get(i);
				if((sort.attributeValue("xmlname") !=null) && sort.attributeValue("xmlname").equals(xmlname)){
					sort.getParent().remove(sort);									
				}
			}
			// Only the first sort whose id equals sortid gets the new link. If none matches, the
			// removals are still saved and the form ends up with no category.
			List element =  findSorts(sortDocument, "id", sortid);
			if(element.size()>0){
				Element parentNode = (Element)element.get(0);
				Element newNode =  (parentNode).addElement("sort");				
				newNode.addAttribute("id", id);
				newNode.addAttribute("xmlname", xmlname);
				newNode.addAttribute("showname", paramMap.get("name"));
				// isfile 0 marks a form entry, which addSortList leaves out of the directory tree.
				newNode.addAttribute("isfile", "0");
			}
			saveXmlchange(sortDocument,Path.REPORTCATEGORY_PATH + File.separator + "formfilesort.xml");
		}
		return null;
	}
	
	/**
	 * 得到父级分类目录名称
	 * @param xmlname
	 * @param paramMap
	 * @param sortid
	 * @return
	 * @throws Exception
	 */
	public HashMap<String, String> getParentSort(String xmlname ,HashMap<String, String> paramMap,String sortid) throws Exception{
		// For a known form, every sort linking it is visited, and the last match's parent supplies
		// parentsortname and parentsortid.
		if(! xmlname.equals("")){
			SAXReader saxReader = new SAXReader();
			Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator  + "formfilesort.xml"));
			List list = document.selectNodes("/root//sort");		
			for (int i = 0; i < list.size(); i++) {
				Element element = (Element) list.get(i);
				if (element.attributeValue("xmlname")!=null && element.attributeValue("xmlname").equals(xmlname)) {
					paramMap.put("parentsortname", element.getParent().attributeValue("showname"));
					paramMap.put("parentsortid", element.getParent().attributeValue("id"));	
				}
			}
		}else if(paramMap != null && paramMap.get("parentsortname") !=null){
			// An empty parentsortname falls back to the root category, shown as 全部 with id 1.
			if(paramMap.get("parentsortname").equals("")){
				paramMap.put("parentsortname", "全部");
				paramMap.put("parentsortid", "1");	
			}
		}
		//根据grid点击的分类id,得到分类名称
		if(! Tool.isNull(sortid)){
			paramMap.put("parentsortname", getsortnameById(sortid));
			paramMap.put("parentsortid", sortid);	
		}
		return paramMap;
	}

	/**
	 * Returns the showname of the first sort in document order, at any depth, whose id equals
	 * sortid, or null when none does.
	 */
	private String getsortnameById(String sortid) throws Exception {
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator  + "formfilesort.xml"));
		List list = document.selectNodes("/root//sort");		
		for(Object obj:list){
			Element sortele = (Element)obj;
			if(sortele.attributeValue("id") !=null && 
			   sortele.attributeValue("id").equals(sortid)){
				return sortele.attributeValue("showname");
			}
		}
		return null;
	}
	
	/**
	 * 按属性值查找分类节点（文档顺序），属性值不拼接进XPath
	 * @param document
	 * @param attr
	 * @param value
	 * @return
	 */
	private static List<Element> findSorts(Document document, String attr, String value) {
		List<Element> result = new ArrayList<Element>();
		// String.valueOf turns a null value into the text "null", so a null value matches only an
		// attribute literally written that way. The value is compared with plain equality and is
		// never part of the XPath, so its characters carry no XPath meaning.
		String expected = String.valueOf(value);
		for(Object obj:document.selectNodes("/root//sort")){
			Element sort = (Element)obj;
			if(expected.equals(sort.attributeValue(attr))){
				result.add(sort);
			}
		}
		return result;
	}
	
	/**
	 * 创建分类
	 * @param paramMap
	 * @return
	 * @throws Exception
	 */
	public String createSort(HashMap<String, String> paramMap) throws Exception {

		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator  + "formfilesort.xml"));
		// paramMap id names the reference node; the new category is placed as its child or its
		// sibling.
		List list = findSorts(document, "id", paramMap.get("id"));
		//当前字节点下的文件节点：替换位新的
		if(!Tool.isNull(paramMap.get("xmlname"))){
			List xmllist = findSorts(document, "xmlname", paramMap.get("xmlname"));
			if(xmllist.size()>0){
				for(int i=0;i<xmllist.size();i++){
					Element element = (Element)xmllist.get(i);
					element.getParent().elements().remove(element);
				}
			}
		}		
		
		if(list.size()>0){
			Element element = (Element) list.get(0);
			// clone copies every attribute of the reference node, so xmlname and isfile are
			// inherited unless overwritten below. Clearing elements drops the copied children,
			// leaving an empty category.
			Element eclone = (Element) element.clone();//clone
			eclone.elements().clear();//不复制子节点
			// The new id is the current time in milliseconds, the same scheme addNewFormfile uses.
			eclone.setAttributeValue("id", String.valueOf(System.currentTimeMillis()));
			eclone.setAttributeValue("showname", paramMap.get("sortname"));
			if(! Tool.isNull(paramMap.get("xmlname"))){
				eclone.setAttributeValue("xmlname", paramMap.get("xmlname"));
			}
			if(! Tool.isNull(paramMap.get("isfile"))){
				eclone.setAttributeValue("isfile", paramMap.get("isfile"));
			}
			// When showname is also supplied, it replaces the sortname value set just above.
			if(! Tool.isNull(paramMap.get("showname"))){
				eclone.setAttributeValue("showname", paramMap.get("showname"));
			}
			// child appends the clone as the reference node's last child. Any createType other
			// than child or brother leaves the clone out, but the file is still rewritten.
			if(paramMap.get("createType").equals("child")){
				List<Element> elements = element.elements();
				elements.add(eclone);
			}else if(paramMap.get("createType").equals("brother")){			
				List elements = element.getParent().elements();
				int index = 0;		
				for(int i=0;i<elements.size();i++){
					Element e = (Element)elements.get(i);
					if(e !=null && e.attributeValue("id") !=null){
						if(e.attributeValue("id").equals(paramMap.get("id"))){
							index = i;
							break;
						}
					}
				}
				// Inserting at the reference node's index puts the clone before it: siblings
				// [A,B,C] with reference B become [A,new,B,C]. If no sibling matches, index stays
				// 0 and the clone goes first.
				elements.add(index,eclone);				
			}		
		}	
		// The file is rewritten even when no reference node was found, so the xmlname removals
		// above are still saved.
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH + File.separator  + "formfilesort.xml")),format);
		try {
			writer.write( document );
		} finally {
			writer.close();
		}
		return null;
	}
      
	/**
	 * 拖拽实现分类结构变更
	 * @param paramMap
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public String editSort(HashMap<String, String> paramMap) throws Exception {

		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator  + "formfilesort.xml"));
		
		// sortid is the dragged node and fileid the drop target. Nothing is changed or saved
		// unless both ids are found.
		List list = findSorts(document, "id", paramMap.get("sortid"));
		List toList = findSorts(document, "id", paramMap.get("fileid"));
		
		if(list.size()>0  && toList.size()>0){
			Element element = (Element) list.get(0);
			Element toElement = (Element) toList.get(0);
			
			if(! Tool.isNull(paramMap.get("sortname"))){
				element.setAttributeValue("showname", paramMap.get("sortname"));
			}
			if(paramMap.get("createType").equals("child")){
				// Dropping a node onto its current parent changes nothing but the optional rename.
				// Otherwise, after deleteXmlElement is called with the dragged id, the same
				// element object is appended as the target's last child.
				if(!element.getParent().attributeValue("id").equals(paramMap.get("fileid"))){
					//删除拖动节点，以及子孙节点
					reportXmlManagerDao.deleteXmlElement(document, "/root//sort", paramMap.get("sortid"));
					
					//移动目标
					toElement.elements().add(element);
				}

			}else if(paramMap.get("createType").equals("brother")){
				// The dragged node is removed before the target's index is searched. When both
				// share a parent, the index therefore comes from the shortened list: dragging C
				// onto A in [A,B,C] gives [A,B], index 0, and finally [C,A,B].
				List elements = toElement.getParent().elements();
				element.getParent().elements().remove(element);			
				int index = 0;		
				for(int i=0;i<elements.size();i++){
					Element e = (Element)elements.get(i);
					if(e !=null && e.attributeValue("id") !=null ){
						if(e.attributeValue("id").equals(paramMap.get("fileid"))){
							index = i;
							break;
						}
					}
				}
				elements.add(index,element);					
			}

			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH + File.separator  + "formfilesort.xml")),format);
			try {
				writer.write( document );
			} finally {
				writer.close();
			}
		}
		return null;
	}	
	
	/**
	 * 删除分类
	 * @param paramMap
	 * @return
	 * @throws Exception
	 */
	public Map<String, String> deleteSort(HashMap<String, String> paramMap) throws Exception {
		Map<String, String> outJSONStr = new HashMap<String, String>();
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator  + "formfilesort.xml"));
		//删除分类目录
		if(!Tool.isNull(paramMap.get("sortid"))){
			List list = findSorts(document, "id", paramMap.get("sortid"));					
			if(list.size()>0){
				Element element = (Element) list.get(0);
				boolean flag = true;//false,子目录或者子报表
				for(Object object:element.elements()){
					Element e = (Element)object;
					//子节点为目录
					if(e.attributeValue("isfile").equalsIgnoreCase("1")){
						flag=false;
						break;
					}
					//子节点为报表：文件是否存在
					if(e.attributeValue("isfile").equalsIgnoreCase("0")){
						// The form file is looked for in FORMFILE_PATH under the child's xmlname
						// plus .xml.
						String xmlfullpath = Path.FORMFILE_PATH + File.separator + e.attributeValue("xmlname")+ ".xml";
						File xmlFile = new File(xmlfullpath);
						if(xmlFile.exists()){
							flag=false;
							break;
						}
					}					
				}
				// A refusal returns before anything is written, so an xmlname deletion requested
				// in the same call is skipped as well.
				if(flag==false){
					outJSONStr.put("message", "该目录下存在子目录或报表,无法删除,请先删除该目录下的子目录或报表...");
					outJSONStr.put("operate", "false");
					return outJSONStr;
				}else{
					//删除该分类和子分类
					reportXmlManagerDao.deleteXmlElement(document, "/root//sort", paramMap.get("sortid"));						
					}
			}
		}
		//删除当前字节点下的文件节点：删除当前字节点
		if(!Tool.isNull(paramMap.get("xmlname"))){
			List list = findSorts(document, "xmlname", paramMap.get("xmlname"));
			// 删除文件
			ReportXmlManager reportXmlManager = new ReportXmlManager();
			reportXmlManager.fileDelete(paramMap.get("xmlname"),"true");
			if(list.size()>0){
				for(int i=0;i<list.size();i++){
					Element element  = (Element)list.get(i);
					element.getParent().elements().remove(element);
				}
			}
		}
		// Reached when nothing blocked, including when sortid matched no node; the success message
		// is returned in that case too.
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH + File.separator + "formfilesort.xml")),format);
		try {
			writer.write( document );
		} finally {
			writer.close();
		}
		outJSONStr.put("message", "操作成功");
		outJSONStr.put("operate", "true");
		return outJSONStr;
	}	
	
	/**
	 * 得到报表分类树
	 * @return
	 * @throws Exception
	 */
	public List<ReportSort> getSortTree() throws Exception {
		List<ReportSort> resultList = new ArrayList<ReportSort>();
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(
				Path.REPORTCATEGORY_PATH + File.separator  + "formfilesort.xml"));
		// Only top-level sorts start the walk; addSortList descends from each one in document
		// order.
		List list = document.selectNodes("/root/sort");
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			addSortList(resultList, element, null);
		}
		
		return resultList;
	}		
	
	/**
	 * 报表分类树结构
	 * 
	 * @param resultList
	 * @param element
	 * @param pid
	 * @throws Exception
	 */
	private static void addSortList(List<ReportSort> resultList, Element element, String pid) throws Exception {
		// Builds a flat, pre-order list in which each directory comes before its contents and pid
		// holds the parent's id. pid stays unset for top-level nodes, which the caller passes as
		// null.
		ReportSort sort = new ReportSort();
		String id = element.attributeValue("id");
		sort.setId(id);
		sort.setXmlname(element.attributeValue("xmlname"));//xmlname:填报表名
		sort.setShowname(element.attributeValue("showname"));
		sort.setIsfile(element.attributeValue("isfile"));

        if (!Tool.isNull(pid))
            sort.setPid(pid);

        // Only isfile 1 directory nodes are added and descended into. Form entries (isfile 0) are
        // left out, along with anything below them.
        if (element.attributeValue("isfile").equalsIgnoreCase("1")) {
            resultList.add(sort);
            Iterator iterquery = element.elementIterator("sort");
			while (iterquery.hasNext()) {
				Element ele = (Element) iterquery.next();
				addSortList(resultList, ele, id);
			}
        }
	}
	
	/**
	 * 转出列表中所有报表到报表树中(给选中节点添加xml文件)
	 * @param resultList
	 * @throws Exception
	 */
	private static void getAllreport(List<ReportSort> resultList) throws Exception {
		// Adds to resultList a form entry for each .xml file in FORMFILE_PATH whose name is not
		// already an xmlname in the list. The map gives that lookup by xmlname.
		SAXReader saxReader = new SAXReader();  
		Map<String, ReportSort> resultMap = new HashMap<String, ReportSort>();
		for (ReportSort reportSort : resultList) {
			if (!Tool.isNull(reportSort.getXmlname()))
				resultMap.put(reportSort.getXmlname(), reportSort);
		}
		String endchar = ".xml";
		String suffix = ""; 
		String rootpath = Path.FORMFILE_PATH;
		File rootFile = new File(rootpath);
		//获取所有文件名字.xml,去掉.xml,得填报表的Name
		String[] filenames = rootFile.list();
		
		for (int i = 0; i < filenames.length; i++) { 
			//获取后缀名
			if (filenames[i].contains(".")) {
				// The suffix is the text from the last dot, so "a.b.xml" yields ".xml" and a name
				// without a dot yields an empty suffix. The comparison below ignores case.
				suffix = filenames[i].substring(filenames[i].lastIndexOf("."));
			} else {
				suffix = "";
			}
			//判断后缀名称是.xml
			if (endchar.equalsIgnoreCase(suffix)) {
				
				// replace removes every ".xml" occurrence in the name, not only the trailing one.
				String xmlName = filenames[i].replace(".xml", "");
				//获取唯一的xmlname
				if (null == resultMap.get(xmlName)) {
	                ReportSort rs = new ReportSort();
	                // 生成id
					rs.setId("100000" + i);
					rs.setPid("1");
					rs.setIsfile("0");
					rs.setXmlname(xmlName);
	
					File xmlFile = new File(Path.FORMFILE_PATH + filenames[i]);
					// 读取XML
					Document document = saxReader.read(xmlFile);
					// 解析XML，showname取data节点的maintitle
					String maintitle = document.getRootElement().element("data").attributeValue("maintitle");
					rs.setShowname(maintitle);
					resultList.add(rs);
								
				}
			}
		}


	}	
	
	/**
	 * 验证填报表code：true，false（存在）
	 * @param code
	 * @param name 填报表name
	 * @return
	 * @throws Exception
	 */
	public String toValidataCode(String code,String name) throws Exception {
		//填报表xml目录
		String filepath = Path.FORMFILE_PATH;
		// Returns the string "true" when no other form uses code, and "false" otherwise. name is
		// the code the form had before editing, and the form with that code is skipped. For
		// example, editing form a and keeping code a gives true, while adding code a when another
		// file already has code a gives false.
		File file = new File(filepath);
		String[] filelist = file.list();
		for (String xmlname : filelist) {
			//只处理xml文件
			if(xmlname.endsWith(".xml")){
				// Each XML file is parsed in full, columns included, only to read its code.
				FormfileXmlParse ffxm = new FormfileXmlParse(xmlname.replace(".xml", ""));
				ReportFormfile reportFormfile = ffxm.getReportFormfile();
				//编辑或添加时，如果重新输入code则验证code，否则跳过验证，直接为ture
				if( ! (reportFormfile.getCode().equals(name))){
					if(reportFormfile.getCode().equals(code)){
						return "false" ;
					}				
				}
			}
		}
		return "true";

	}	
}
