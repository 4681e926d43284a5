/*
 * Edits topic definitions kept as XML files in the topic directory, and the folder tree kept in
 * topicsort.xml, using dom4j. Most public methods follow one cycle: check the topic path with
 * resolveInside, parse it with a reader from createReader, add, change or remove table, column,
 * relation, condition, dimension or property nodes, then write the whole document back through
 * saveXmlchange or an XMLWriter. Table and relation entries are copied from TableXmlParse metadata
 * when they are added. Folder methods move, insert and delete sort elements. The tree builders
 * walk the nested sort elements recursively into flat ReportSort lists, where each entry carries
 * its parent id. Every call reads its files again from disk; apart from the injected DAO, no state
 * is held between calls.
 */
package ths.jdp.report.topic.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

import ths.jdp.custom.util.FileUtil;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.dataset.service.ReportDatasetManager;
import ths.jdp.report.datasource.dao.ReportXmlDao;
import ths.jdp.report.datasource.service.XmlSourceManager;
import ths.jdp.report.fixedreport.bean.ReportSort;
import ths.jdp.report.fixedreport.service.ReportMap;
import ths.jdp.report.table.bean.MetadataChangeManager;
import ths.jdp.report.table.bean.MetadataContext;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.bean.MetadataTableColumn;
import ths.jdp.report.table.bean.MetadataTableRelation;
import ths.jdp.report.table.service.TableXmlParse;
import ths.jdp.report.topic.bean.ReportTopic;
import ths.jdp.util.JsonUtil;

@Service
public class TopicManager extends XmlSourceManager {
	private static final Logger log = LoggerFactory
			.getLogger(ReportDatasetManager.class);
	/**
	 * Injected by Spring. editSort and deleteSort use it to remove sort elements by id, and
	 * copyTemplate uses it to build a sort element from a template and insert it.
	 */
	@Autowired
	protected ReportXmlDao reportXmlManagerDao;
	/**
	 * 把表及其关联关系添加到专题 不在列表中的表会从专题中删除
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception 
	 */
	public String addTableDataToTopic(HashMap<String, String> paramMap,String xmlname) throws Exception {
		// A comma-separated list of table xml names. When it is absent, no file is read or
		// written, and the method still returns "true".
		String tablexmlname = paramMap.get("tablexmlname");
		if(tablexmlname!=null){
			String[] tablexmlnames = null;
			// A value with no comma gives the same one-element array that split would return.
			if(tablexmlname.contains(",")){
				tablexmlnames = tablexmlname.split(",");
			}else{
				tablexmlnames = new String[1];
				tablexmlnames[0] = tablexmlname;
			}
			SAXReader saxReader = createReader();
			// Throws IOException when the canonical path leaves the topic directory, for example
			// for an xmlname such as "../x".
			String xmlPath= resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH+File.separator+xmlname+".xml");
			Document topicDocument = saxReader.read(new File(xmlPath));
			List<String> relationidlist = new ArrayList<String>();
			// Both node lists are taken once, before the loop. Tables and relations appended
			// inside the loop are not in them, so a name given twice, as in "a,a", adds table a
			// twice.
			List tableList = topicDocument.selectNodes("/root/tables//"+"table");
			List relationList = topicDocument.selectNodes("/root/relations//"+"relation");
			for (String tableName : tablexmlnames) {
				TableXmlParse tableXmlParse = new TableXmlParse(tableName);
				MetadataTable metadataTable = tableXmlParse.getMetadataTable();
				//设置datasource
				List propertyList = topicDocument.selectNodes("/root/property");
				if(propertyList.size()>0){
					Element property = (Element) propertyList.get(0);
					// The property element must already carry a datasource attribute, because
					// attribute returns null when it is absent.
					Attribute datasource = property.attribute("datasource");
					datasource.setValue(metadataTable.getDatasource());
				}
				//设置表信息
				boolean tableflag = true;
				// The table counts as present when any existing table element has a code equal to
				// the name. The flag is never set back to true.
				for (int i = 0; i < tableList.size(); i++) {
					Element table = (Element) tableList.get(i);
					if(table.attributeValue("code")!=null&&table.attributeValue("code").equals(tableName)){
						tableflag = false;
					}
				}
				if(tableflag){
					List tablesList = topicDocument.selectNodes("/root/tables");
					// Requires a /root/tables element to exist; get(0) on an empty list throws
					// IndexOutOfBoundsException.
					Element tables = (Element) tablesList.get(0);
					Element table = tables.addElement("table");
					
					table.addAttribute("id", metadataTable.getId());
					table.addAttribute("code", tableName);
					table.addAttribute("isshow", "true");
					// Each metadata column is copied with isshow "true", so a newly added table
					// starts with all of its columns visible.
					List<MetadataTableColumn> listTableColumn = metadataTable.getListTableColumn();
					for (MetadataTableColumn tableColumn : listTableColumn) {
						Element column = table.addElement("column");
						column.addAttribute("id", tableColumn.getId());
						column.addAttribute("code", tableColumn.getCode());
						column.addAttribute("isshow", "true");
					}
				}

				//设置关联关系
				List<MetadataTableRelation> listTableRelation = metadataTable.getListTableRelation();
				for (MetadataTableRelation metadataTableRelation : listTableRelation) {
					relationidlist.add(metadataTableRelation.getId());
					boolean relationflag = true;
					// Relations are deduplicated by id against the relations that were in the file
					// when it was loaded.
					for (int i = 0; i < relationList.size(); i++) {
						Element relation = (Element) relationList.get(i);
						if(relation.attributeValue("id")!=null&&relation.attributeValue("id").equals(metadataTableRelation.getId())){
							relationflag = false;
						}
					}
					if(relationflag){
						// Requires a /root/relations element, for the same reason as the tables
						// container above.
						List relationsList = topicDocument.selectNodes("/root/relations");
						Element relations = (Element) relationsList.get(0);
						Element relation = relations.addElement("relation");
						relation.addAttribute("id", metadataTableRelation.getId());
						relation.addAttribute("lefttable", metadataTableRelation.getLeftTable());
						relation.addAttribute("leftcolumn", metadataTableRelation.getLeftColumn());
						relation.addAttribute("righttable", metadataTableRelation.getRightTable());
						relation.addAttribute("rightcolumn", metadataTableRelation.getRightColumn());
						relation.addAttribute("relationtype", metadataTableRelation.getRelationType());
						
					}
				}
			}
			// Second pass: any table that was in the file before the call and is not named in the
			// input gets removed. Tables added above are all named, so checking only the earlier
			// list is enough. Relation elements that point at a removed table stay;
			// deleteRelationByTablenames removes those.
			for (int i = 0; i < tableList.size(); i++) {
				boolean del = true;
				Element table = (Element) tableList.get(i);
				for (String tableName : tablexmlnames) {
					if(tableName.equals(table.attributeValue("code"))){
						del = false;
						break;
					}
				}
				if(del){
					//删除表
					table.getParent().remove(table);
				}
			}
			// All additions and removals are written back in one save, after both passes.
			saveXmlchange(topicDocument, xmlPath);
		}
		return "true";
	}

	/**
	 * 改变列的展示状态
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception 
	 */
	public String changeTableColumnState(HashMap<String, String> paramMap,String xmlname) throws Exception{
		// id is the column code, pid is the code of its table, and isshow is the new value,
		// written as given.
		String id = paramMap.get("id");
		String pid = paramMap.get("pid");
		String isshow = paramMap.get("isshow");
		SAXReader saxReader = createReader();
		String xmlPath= resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH+File.separator+xmlname+".xml");
		Document document = saxReader.read(new File(xmlPath));
		
		List tablesList = document.selectNodes("/root/tables/table");
		for (Object obj : tablesList) {
			Element tableNode = (Element)obj;
			// Only tables whose code equals pid are searched, so two tables that share a column
			// code are told apart.
			if(tableNode.attributeValue("code")!=null && tableNode.attributeValue("code").equals(pid)){
				Iterator columnIterator = tableNode.elementIterator("column");
				while( columnIterator.hasNext()){
					Element columnNode = (Element) columnIterator.next();
					if(columnNode.attributeValue("code")!=null && columnNode.attributeValue("code").equals(id)){
						Attribute attrisshow = columnNode.attribute("isshow");
						// Only an isshow attribute that already exists is updated. A column
						// without one is left as it is.
						if (attrisshow != null) {
							attrisshow.setValue(isshow);
						}
					}
				}
			}
			
		}
		// The file is written even when no column matched, which leaves its content unchanged.
		saveXmlchange(document,xmlPath);
		return null;
	}
	/**
	 * 设置列的隐藏、选择和排序  多列逗号隔离
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception 
	 */
	public String hideTableColumn(HashMap<String, String> paramMap,String xmlname) throws Exception{
		//要隐藏的列
		String columnids = paramMap.get("columnid");
		//选择列的id
		String select_columns = paramMap.get("select_column");
		//排序字段
		String orderby_columns = paramMap.get("orderby_column");
		// Only columnid decides whether any work is done. select_column and orderby_column must
		// then be non-null as well, because equals("") is called on both.
		if(columnids!=null){

			String[] columnid = null;
			List<String> columnList = null;
			// An empty columnid leaves columnList null, so below every column is set visible.
			if(!columnids.equals("")){
				if(columnids.contains(",")){
					columnid = columnids.split(",");
				}else{
					columnid = new String[1];
					columnid[0] = columnids;
				}
				// Entries are compared with keys of the form "tableCode.columnCode", built in the
				// loop below.
				columnList = Arrays.asList(columnid);
			}
			
			String[] select_column = null;
			List<String> select_columnList = null;
			if(!select_columns.equals("")){
				if(select_columns.contains(",")){
					select_column = select_columns.split(",");
				}else{
					select_column = new String[1];
					select_column[0] = select_columns;
				}
				select_columnList = Arrays.asList(select_column);
			}
			
			String[] orderby_column = null;
			HashMap<String, String> orderby_columnMap = new HashMap<String,String>();
			// Each entry has the form "table.column:value". For example, "t1.c1:desc,t1.c2" gives
			// {t1.c1=desc, t1.c2=""}. "t1.c1:" also maps to "", because split drops the trailing
			// empty part. An entry with two colons splits into three parts and is ignored.
			if(!orderby_columns.equals("")){
				if(orderby_columns.contains(",")){
					orderby_column = orderby_columns.split(",");
				}else{
					orderby_column = new String[1];
					orderby_column[0] = orderby_columns;
				}
				for (int i = 0; i < orderby_column.length; i++) {
					String orderby_str = orderby_column[i];
					if(orderby_str.split(":").length==2){
						orderby_columnMap.put(orderby_str.split(":")[0],orderby_str.split(":")[1]);
					}else if(orderby_str.split(":").length==1){
						orderby_columnMap.put(orderby_str.split(":")[0],"");
					}
				}
			}
			SAXReader saxReader = createReader();
			String xmlPath= resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH+File.separator+xmlname+".xml");
			Document document = saxReader.read(new File(xmlPath));
			// Column elements at any depth under a table are selected. The code used for the key
			// is the code of the column's direct parent.
			List allColumn = document.selectNodes("/root/tables/table//column");
			for (int i = 0; i < allColumn.size(); i++) {
				Element column = (Element) allColumn.get(i);
				Element table = column.getParent();
				Attribute tablecode = table.attribute("code");
				//展示列
				Attribute isshow = column.attribute("isshow");
				//该列的code
				Attribute columncode = column.attribute("code");
				if(isshow!=null&&tablecode!=null&&columncode!=null){
					// For example, table code "orders" with column code "amount" gives the key
					// "orders.amount".
					String tempcode = tablecode.getValue()+"."+columncode.getValue();
					// Every column's isshow is rewritten: "false" when listed, "true" otherwise.
					// Each call therefore replaces the whole set of hidden columns.
					if(columnList!=null&&columnList.contains(tempcode)){
						isshow.setValue("false");
					}else{
						isshow.setValue("true");
					}
				}
				//选择列
				Attribute isselect = null;
				// A missing isselect is added empty first, so the lookup below always finds it.
				if(column.attribute("isselect")==null){
					column.addAttribute("isselect", "");
				}
				isselect = column.attribute("isselect");
				if(isselect!=null&&tablecode!=null&&columncode!=null){
					String tempcode = tablecode.getValue()+"."+columncode.getValue();
					// Like isshow, every column is rewritten on each call: listed columns get
					// "false", all others get "true".
					if(select_columnList!=null&&select_columnList.contains(tempcode)){
						isselect.setValue("false");
					}else{
						isselect.setValue("true");
					}
				}
				//排序列
				Attribute isorderby = null;
				if(column.attribute("isorderby")==null){
					column.addAttribute("isorderby", "");
				}
				isorderby = column.attribute("isorderby");
				if(isorderby!=null&&tablecode!=null&&columncode!=null){
					String tempcode = tablecode.getValue()+"."+columncode.getValue();
					// Only columns named in orderby_column are changed. Other columns keep their
					// earlier isorderby value, so leaving a column out does not clear its sort
					// setting.
					if(orderby_columnMap!=null&&orderby_columnMap.get(tempcode)!=null){
						isorderby.setValue(orderby_columnMap.get(tempcode));
					}
				}
			}
			saveXmlchange(document, xmlPath);
		}
		
		return null;
	}
	
	/**
	 * 修改专题属性
	 * @param paramMap {id,name,schema,desc,xmlname}
	 * @return
	 * @throws Exception 
	 */
	public String modifyTopic(HashMap<String, String> paramMap) throws Exception{
		String id = paramMap.get("id");
		String name = paramMap.get("name");
		String schema = paramMap.get("schema");
		String desc = paramMap.get("desc");
		String xmlname = paramMap.get("xmlname");
		// xmlname is replaced here by the full checked path, and that path is used for both
		// reading and saving.
		xmlname = resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH+File.separator+ xmlname +".xml");
		SAXReader saxReader = createReader();
		Document document = saxReader.read(new File(xmlname));
		
		// Picks property elements whose id attribute equals id. selectByAttribute compares values
		// in Java, so id never becomes part of an XPath expression.
		List list = selectByAttribute(document, "/root//property", "id", id);
		// When no property matches, the document is still saved without changes.
		if(list.size()>0){
			Element element = (Element)list.get(0);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", name);
			map.put("schema", schema);
			// The desc parameter is stored under the attribute name description.
			map.put("description", desc);
			changeAttribute(element,map);
		}
		saveXmlchange(document, xmlname);
		return null;
	}
	
	
	
	public String addNewTopic(HashMap<String, String> paramMap, String xmlname) throws Exception{
		String result = null;
		String xmlpath = null;
		String id = null;
		// Nothing is created or written unless name, state and code all pass Tool.isNull;
		// otherwise null is returned.
		if(!Tool.isNull(paramMap.get("name"))&&!Tool.isNull(paramMap.get("state"))&&!Tool.isNull(paramMap.get("code"))){
			//复制一份默认的文件来使用
			String from = paramMap.get("from");
			// An empty xmlname means a new topic. Its file is named after code, and its id is the
			// current time in milliseconds, stored back into paramMap for changeXmlProperty.
			if(xmlname.equals("")){
				xmlname = paramMap.get("code");
				id = System.currentTimeMillis()+"";
				paramMap.put("id", id);
				String templateXml = "topicdefault.xml";
				// from equal to "meta" picks the metadata template; any other value, including
				// null, keeps topicdefault.xml.
				if("meta".equals(from)){
					templateXml = "metatopictemplate.xml";
				}
				String fromFilePath = Path.REPORTTEMPLATE_PATH+File.separator + templateXml;
				xmlpath =  resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH + File.separator + xmlname + ".xml");
				copyTemplate(fromFilePath, xmlpath);
				// For a new topic the return value is its code. For an existing topic it is the
				// xmlname that was passed in.
				result = paramMap.get("code");
			}else{
				xmlpath =  resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH + File.separator + xmlname + ".xml");
				result = xmlname;
				SAXReader saxReader = createReader();
				Document topicDocument = saxReader.read(new File(xmlpath));
				List list = topicDocument.selectNodes("/root/property");
				if(list.size()>0){
					Element topic =  (Element) list.get(0);
					// id is read from the existing property element. It stays null when the file
					// has no /root/property.
					id = topic.attributeValue("id");
				}
			}
			// desc is copied to description before the property attributes are written from
			// paramMap.
			paramMap.put("description", paramMap.get("desc"));
			changeXmlProperty(paramMap,xmlpath , "/root/property");
			String sortid = paramMap.get("sort");
			// With a sort id given, the topic is filed again: every sort entry for this xmlname is
			// removed, then one entry is added under the chosen folder.
			if(sortid!=null){
				SAXReader saxReader = createReader();
				Document sortDocument = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml"));
				
				// The concatenation gives "/root//sort", which matches sort elements at any depth.
				List elements = sortDocument.selectNodes("/root/"+"/"+"sort");
				for (int i = 0; i < elements.size(); i++) {
					Element sort = (Element) elements.get(i);
					// In the create branch, xmlname now holds code, so entries of a topic with
					// that code are the ones removed.
					if(sort.attributeValue("xmlname")!=null && sort.attributeValue("xmlname").equals(xmlname)){
						sort.getParent().remove(sort);
					}
				}
				
				List element = selectByAttribute(sortDocument, "/root//sort", "id", sortid);
				// If no folder has the given sort id, the topic has already been removed from all
				// folders and is not added back anywhere.
				if(element.size()>0){
					Element parentNode = (Element)element.get(0);
					Element newNode = parentNode.addElement("sort");
					newNode.addAttribute("id", id);
					newNode.addAttribute("xmlname", result);
					newNode.addAttribute("showname", paramMap.get("name"));
					// isfile "0" marks a topic leaf. Folder entries use "1", as the tree builders
					// below expect.
					newNode.addAttribute("isfile", "0");
				}
				saveXmlchange(sortDocument, Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml");
			}
		}
		return result;
	}
	private String myFileDelete(String xmlname,String cover) throws IOException{
		// The name is appended to REPORTTOPIC_PATH with no separator, so the resulting path
		// depends on how that constant ends.
		String xmlfullpath =  resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH + xmlname+ ".xml");
		// The backup name adds an underscore and the current milliseconds, for example
		// t1_<millis>.xml, so repeated deletions of one name keep separate copies.
		String recxmlfullpath =  resolveInside(Path.REPORTTOPICDELETE_PATH, Path.REPORTTOPICDELETE_PATH + xmlname + "_" + System.currentTimeMillis() + ".xml");
		// A backup copy is made only when cover is "true", compared without regard to case. The
		// topic file is deleted in either case.
		if("true".equalsIgnoreCase(cover)){
			FileUtil.copy(xmlfullpath, recxmlfullpath);
		}
		File inputFile = new File(xmlfullpath);
		// A missing file is skipped, and the boolean returned by delete is not checked.
		if (inputFile.exists()) {
			inputFile.delete();
		}
		return null;
	}
	/**
	 * code是最新修改的code  name是原来的  
	 * 原来的可能为空
	 * keyname不能有重复的   从文件里面进行对比
	 * @param code
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public String toValidataCode(String code,String name) throws Exception{
		// REPORTTOPIC_PATH must name a readable directory; File.list returns null otherwise, and
		// the loop would throw NullPointerException.
		String filepath= Path.REPORTTOPIC_PATH;
		File file = new File(filepath);  
		String[] filelist = file.list();
		for (String xmlname : filelist) {
			if(xmlname.endsWith(".xml")){
				// Each topic file is parsed fully through toEditTopic to read its code.
				ReportTopic reportTopic = toEditTopic(xmlname.replace(".xml", ""));
				// The topic whose current code equals name is skipped, so keeping your own code
				// passes. For example, with codes a and b, code "b" with name "a" returns "false",
				// and code "a" with name "a" returns "true".
				if(!reportTopic.getCode().equals(name)){
					if(reportTopic.getCode().equals(code)){
						return "false";
					}
				}
				
			}
		}
		return "true";
	}
	/**
	 * 根据表名添加表之间的关联关系 两端的表都在列表中才添加
	 * @param tablenames
	 * @param xmlname
	 * @return
	 * @throws Exception 
	 */
	public String addRelationByTablenames(String tablenames,String xmlname) throws Exception{
		// A null list reads and writes nothing, and "true" is returned.
		if(tablenames!=null){
			String[] tablexmlnames = null;
			if(tablenames.contains(",")){
				tablexmlnames = tablenames.split(",");
			}else{
				tablexmlnames = new String[1];
				tablexmlnames[0] = tablenames;
			}
			SAXReader saxReader = createReader();
			String xmlpath= resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH+File.separator+xmlname+".xml");
			Document topicDocument = saxReader.read(new File(xmlpath));
			// Existing relations are read once. Relations added during the loop are not checked
			// for duplicates.
			List relationList = topicDocument.selectNodes("/root/relations//"+"relation");
			for (String tableName : tablexmlnames) {
				TableXmlParse tableXmlParse = new TableXmlParse(tableName);
				MetadataTable metadataTable = tableXmlParse.getMetadataTable();
				List<MetadataTableRelation> listTableRelation = metadataTable.getListTableRelation();
				for (MetadataTableRelation metadataTableRelation : listTableRelation) {
					boolean relationflag = true;
					for (int i = 0; i < relationList.size(); i++) {
						Element relation = (Element) relationList.get(i);
						if(relation.attributeValue("id")!=null&&relation.attributeValue("id").equals(metadataTableRelation.getId())){
							relationflag = false;
						}
					}
					// A relation is added only when both of its end tables are in the input list.
					// For example, with "a,b", a relation from a to c is skipped.
					List<String> tablenameList = Arrays.asList(tablexmlnames);
					if(!tablenameList.contains(metadataTableRelation.getLeftTable())||!tablenameList.contains(metadataTableRelation.getRightTable())){
						relationflag = false;
					}
					if(relationflag){
						// Requires a /root/relations element; get(0) throws
						// IndexOutOfBoundsException otherwise.
						List relationsList = topicDocument.selectNodes("/root/relations");
						Element relations = (Element) relationsList.get(0);
						Element relation = relations.addElement("relation");
						relation.addAttribute("id", metadataTableRelation.getId());
						relation.addAttribute("lefttable", metadataTableRelation.getLeftTable());
						relation.addAttribute("leftcolumn", metadataTableRelation.getLeftColumn());
						relation.addAttribute("righttable", metadataTableRelation.getRightTable());
						relation.addAttribute("rightcolumn", metadataTableRelation.getRightColumn());
						relation.addAttribute("relationtype", metadataTableRelation.getRelationType());
						
					}
				}
			}
			saveXmlchange(topicDocument, xmlpath);
		}
		return "true";
	}
	
	
	
	
	/**
	 * 新增表的时候 删除多余的关联关系
	 * @param tablenames
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	public String deleteRelationByTablenames(String tablenames,String xmlname) throws Exception{
		if(tablenames!=null){
			String[] tablexmlnames = null;
			if(tablenames.contains(",")){
				tablexmlnames = tablenames.split(",");
			}else{
				tablexmlnames = new String[1];
				tablexmlnames[0] = tablenames;
			}
			// Relations are kept only when both end tables are in this list.
			List<String> tablenamelist = Arrays.asList(tablexmlnames);
			SAXReader saxReader = createReader();
			String xmlpath= resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH+File.separator+xmlname+".xml");
			Document topicDocument = saxReader.read(new File(xmlpath));
			// Direct children of /root/relations only, unlike the // form used elsewhere.
			List relationlist = topicDocument.selectNodes("/root/relations/relation");
			for (Object obj : relationlist) {
				Element relation = (Element) obj;
				String leftTable = relation.attributeValue("lefttable");  
				String rightTable = relation.attributeValue("righttable");
				//两端的表都在列表中的关联关系才保留
				if(!tablenamelist.contains(leftTable)||!tablenamelist.contains(rightTable)){
					// A relation missing its lefttable or righttable attribute gives null, which
					// the list does not contain, so that relation is removed too.
					relation.getParent().remove(relation);
				}
			}
			saveXmlchange(topicDocument, xmlpath);
		}
		return "true";
	}
	
	
	
	public List<MetadataTable> editField(HashMap<String, String> paramMap) throws Exception {
		String tablexmlname = paramMap.get("tablexmlname");
		// tablexmlname must be non-null here; there is no null check as in the other methods.
		String[] tablexmlnames = tablexmlname.split(",");
		TableXmlParse tableXmlParse = null;
		List<MetadataTable> list = new ArrayList<MetadataTable>();
		for (String xmlname : tablexmlnames) {
			MetadataTable mt = MetadataChangeManager.getTable(xmlname);
			// Each table returned by MetadataChangeManager.getTable gets the name it was looked up
			// by, so callers can match it back to the request.
			mt.setTableXmlName(xmlname);
			list.add(mt);
		}
		return list;
	}

	public  ReportTopic toEditTopic(String xmlname) throws Exception{
		// Parses the named topic through TopicXmlParse and returns the resulting ReportTopic.
		TopicXmlParse topicXmlParse = new TopicXmlParse(xmlname);
		return topicXmlParse.getReportTopic();
	}
	
	
	
	

	
	/**
	 * 
	 * @param tablename
	 * @param xmlname
	 * @throws Exception
	 */
	public String delTable(String tablename,String xmlname) throws Exception{
		// checkTable returns "false" when the table is used by any condition or relation. Nothing
		// is then changed, and "false" goes back to the caller.
		String result = checkTable(tablename, xmlname);
		if(result.equals("true")){
			SAXReader saxReader = createReader();
			String xmlpath= resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH+File.separator+xmlname+".xml");
			Document topicDocument = saxReader.read(new File(xmlpath));
			//删除表本身
			List tablelist = topicDocument.selectNodes("/root/tables//table");
			for (Object obj : tablelist) {
				Element tableEle = (Element) obj;
				// Every table element with this code is removed. The relations and conditions were
				// checked above, so none refer to it.
				if(tableEle.attributeValue("code")!=null&&tableEle.attributeValue("code").equals(tablename)){
					tableEle.getParent().remove(tableEle);
				}
			}
			saveXmlchange(topicDocument, xmlpath);
		}
		return result;
	}
	
	
	/**
	 * 
	 * @param tablename
	 * @param xmlname
	 * @throws Exception
	 */
	public String addTable(String tablename,String xmlname) throws Exception{
		
		// Table metadata is loaded before the topic file is read, so an unknown table name fails
		// before any change is made.
		TableXmlParse tableXmlParse = new TableXmlParse(tablename);
		MetadataTable metadataTable = tableXmlParse.getMetadataTable();
		String xmlpath = resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH+File.separator+xmlname+".xml");
		SAXReader saxReader = createReader();
		Document topicDocument = saxReader.read(new File(xmlpath));
		//设置datasource
		List propertyList = topicDocument.selectNodes("/root/property");
		if(propertyList.size()>0){
			Element proNode = (Element) propertyList.get(0);
			// Unlike addTableDataToTopic, the datasource is only filled in when it is currently
			// empty; a value already set is kept.
			if(Tool.isNull(proNode.attributeValue("datasource"))){
				// The datasource attribute itself must exist; attribute returns null when it is
				// absent.
				Attribute datasource = proNode.attribute("datasource");
				datasource.setValue(metadataTable.getDatasource());
			}
		}
		List list = topicDocument.selectNodes("/root/tables");
		// Without a /root/tables element no table is added, but the file is still saved.
		if(list.size()>0){
			List tableList = topicDocument.selectNodes("/root/tables//table");
			boolean tableflag = true;
			for (int i = 0; i < tableList.size(); i++) {
				Element table = (Element) tableList.get(i);
				if(table.attributeValue("code")!=null&&table.attributeValue("code").equals(tablename)){
					tableflag = false;
				}
			}
			// An already present code is skipped, so calling again for the same table adds
			// nothing. No relations are added here.
			if(tableflag){
				Element tablesEle = (Element)list.get(0);
				Element tableEle = tablesEle.addElement("table");
				tableEle.addAttribute("id", metadataTable.getId());
				tableEle.addAttribute("code", tablename);
				tableEle.addAttribute("isshow", "true");
				
				List<MetadataTableColumn> listTableColumn = metadataTable.getListTableColumn();
				for (MetadataTableColumn metadataTableColumn : listTableColumn) {
					Element column = tableEle.addElement("column");
					column.addAttribute("id", metadataTableColumn.getId());
					column.addAttribute("code", metadataTableColumn.getCode());
					column.addAttribute("isshow", "true");
				}
			}
			

		}
		saveXmlchange(topicDocument, xmlpath);
		return null;
	}
	
	public String newRelation(HashMap<String, String> paramMap,String xmlname) throws Exception{
		// All values are stored as given. Nothing checks whether the relation id already exists or
		// whether the tables and columns are in the topic.
		String id = paramMap.get("id");
		String ltableid= paramMap.get("ltableid");
		String lcolumnid = paramMap.get("lcolumnid");
		String rtableid = paramMap.get("rtableid");
		String rcolumnid = paramMap.get("rcolumnid");
		String relationtype = paramMap.get("relationtype");
		String xmlpath= resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH+File.separator+xmlname+".xml");
		SAXReader saxReader = createReader();
		Document document = saxReader.read(new File(xmlpath));
		List relations = document.selectNodes("/root/relations");
		// The file is written only when a relations container exists; otherwise the call changes
		// nothing.
		if(relations.size()>0){
			Element element = (Element) relations.get(0);
			Element relation = element.addElement("relation");
			relation.addAttribute("id", id);
			relation.addAttribute("lefttable", ltableid);
			relation.addAttribute("leftcolumn", lcolumnid);
			relation.addAttribute("righttable", rtableid);
			relation.addAttribute("rightcolumn", rcolumnid);
			relation.addAttribute("relationtype", relationtype);
			saveXmlchange(document, xmlpath);
		}
		return null;
	}

	public String delRelation(HashMap<String, String> paramMap,String xmlname) throws Exception{
		String id = paramMap.get("id");
		String xmlpath= resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH+File.separator+xmlname+".xml");
		// The inherited removeElement gets the id, the file path and the element path, and returns
		// the document that is saved next.
		Document document = removeElement(id, xmlpath, "/root/relations/relation");
		saveXmlchange(document, xmlpath);
		return null;
	}
	public String newCondition(HashMap<String, String> paramMap,String xmlname) throws Exception{
		String id = paramMap.get("id");
		// As in newRelation, the condition attributes are stored as given, with no check against
		// the topic's tables.
		String tableid= paramMap.get("tableid");
		String columnid = paramMap.get("columnid");
		String operator = paramMap.get("operator");
		String val = paramMap.get("val");
		String xmlpath= resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH+File.separator+xmlname+".xml");
		SAXReader saxReader = createReader();
		Document document = saxReader.read(new File(xmlpath));
		List conditions = document.selectNodes("/root/conditions");
		// Written only when a conditions container exists.
		if(conditions.size()>0){
			Element element = (Element) conditions.get(0);
			Element condition = element.addElement("condition");
			condition.addAttribute("id", id);
			condition.addAttribute("table", tableid);
			condition.addAttribute("column", columnid);
			condition.addAttribute("operator", operator);
			condition.addAttribute("value", val);
			saveXmlchange(document, xmlpath);
		}
		return null;
	}
	
	public String delCondition(HashMap<String, String> paramMap,String xmlname) throws Exception{
		String id = paramMap.get("id");
		String xmlpath= resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH+File.separator+xmlname+".xml");
		// Same flow as delRelation, with the conditions path.
		Document document = removeElement(id, xmlpath, "/root/conditions/condition");
		saveXmlchange(document, xmlpath);
		return null;
	}
	/**
	 * 校验文件夹的名字
	 * @param name
	 * @return
	 */
	public String validataSortName(String name) throws Exception {
		SAXReader saxReader = createReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml"));
		List list = document.selectNodes("/root//sort");
		for (Object obj : list) {
			Element element = (Element) obj;
			// Only folders (isfile "1") anywhere in the tree are compared, with an exact and
			// case-sensitive match on showname.
			if(element.attributeValue("isfile")!=null&&element.attributeValue("isfile").equals("1")&&element.attributeValue("showname")!=null&&element.attributeValue("showname").equals(name)){
				return "false";
			}
		}
		return "true";
	}
	
	
	public Map<String, String> createSort(HashMap<String, String> paramMap) throws Exception{
		// On success the map stays empty. Only the duplicate-name case fills message and operate.
		Map<String,String> outJSONStr = new HashMap<String, String>();
		SAXReader saxReader = createReader();
		String xmlpath = Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml";
		Document document = saxReader.read(new File(xmlpath));
		String sortname = paramMap.get("sortname"); 
		String isfile = paramMap.get("isfile");
		String xmlname = paramMap.get("xmlname");
		String showname = paramMap.get("showname");
		String createType = paramMap.get("createType");
		// The anchor folder is found by id. The new node becomes its child or its sibling,
		// depending on createType.
		List list = selectByAttribute(document, "/root//sort", "id", paramMap.get("id"));
		// 先检验命名是否重复
		if(!Tool.isNull(sortname)){
			// When sortname is given, the anchor must exist; get(0) on an empty list throws
			// IndexOutOfBoundsException.
			Element element = (Element)list.get(0);
			List<Element> eles = new ArrayList<Element>();
			// "child" compares against the anchor's children, "brother" against the anchor's
			// siblings, the anchor included. Any other createType leaves eles empty and skips the
			// check. A null createType throws NullPointerException.
			if(createType.equals("child")){  // 新增为子级 
				eles = element.elements();
			}else if(createType.equals("brother")){   // 新增为同级 
				eles = element.getParent().elements();
			}
			boolean flag = true;
			for (Element e : eles) {
				// The comparison ignores case, so "Sales" clashes with an existing "sales".
				if(sortname.equalsIgnoreCase(e.attributeValue("showname"))){
					flag = false;
				}
			}
			if(flag==false){
				outJSONStr.put("message", "该名称已存在，请更换不重复名称");
				outJSONStr.put("operate", "false");
				return outJSONStr;
			}
		}
		
		//先检验啊一下是不是存在这个xmlname 如果存在就把它放到这个新建的目录下面
		if(!Tool.isNull(xmlname)){
			// Any existing entries for this xmlname are removed first, so the topic ends up under
			// the new node only.
			List xmllist = selectByAttribute(document, "/root//sort", "xmlname", paramMap.get("xmlname"));
			if(xmllist.size()>0){
				for (int i = 0; i < xmllist.size(); i++) {
					Element element = (Element) xmllist.get(i);
					// This removes the element from its parent, because dom4j's elements() list is
					// backed by the parent's content.
					element.getParent().elements().remove(element);
				}
			}
		}
		if(list.size()>0){
			Element element = (Element)list.get(0);
			// The clone copies the anchor's attributes. Clearing its elements makes it start
			// empty, and the fresh millisecond id keeps it apart from the anchor.
			Element eclone = (Element)element.clone();
			eclone.elements().clear();
			eclone.setAttributeValue("id", String.valueOf(System.currentTimeMillis()));
			if(!Tool.isNull(xmlname)){
				eclone.setAttributeValue("xmlname", xmlname);
				// For a topic entry, the display name is replaced by the topic's own name property
				// and is not taken from paramMap.
				showname = getShownameByXmlname(xmlname);
			}else{
				// 只考虑到目录 所以xmlname为空
				eclone.setAttributeValue("xmlname","");
			}
			
			if(!Tool.isNull(isfile)){
				eclone.setAttributeValue("isfile", isfile);
			}
			
			
			// The display name comes from sortname first, then from showname, otherwise it is
			// empty.
			if(!Tool.isNull(sortname)){
				eclone.setAttributeValue("showname", sortname);
			}else if(!Tool.isNull(showname)){
				eclone.setAttributeValue("showname", showname);
			}else{
				eclone.setAttributeValue("showname","");
			}
			if(createType.equals("child")){  // 新增为子级 
				List<Element> elements = element.elements();
				elements.add(eclone);
			}else if(createType.equals("brother")){   // 新增为同级 
				List elements = element.getParent().elements();
				// The new node is inserted at the anchor's position, so it lands just before the
				// anchor. If the anchor id is not found, it is inserted at index 0.
				int index = 0;
				for (int i = 0; i < elements.size(); i++) {
					Element e = (Element) elements.get(i);
					if(e!=null&&e.attributeValue("id")!=null&&e.attributeValue("id").equals(paramMap.get("id"))){
						index = i;
						break;
					}
				}
				elements.add(index, eclone);
			}
		}
		// The file is saved even when no anchor matched, in which case only removals of xmlname
		// entries are written.
		saveXmlchange(document, xmlpath);
		return outJSONStr;
	}
	
	public String getProperty(String topicXmlname ,String key) throws Exception{
		String value = null;
		// A null or empty name returns null without reading anything.
		if(!Tool.isNull(topicXmlname)){
			SAXReader saxReader = createReader();
			String xmlpath =  resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH + File.separator + topicXmlname + ".xml");
			Document document = saxReader.read(new File(xmlpath));
			// "root/property" is relative to the document node, so it selects the same element as
			// "/root/property".
			List selectNodes = document.selectNodes("root/property");
			if(selectNodes.size()>0){
				Element node = (Element) selectNodes.get(0);
				// null when the property element lacks the attribute.
				value = node.attributeValue(key);
			}
		}
		return value;
	}
	
	
	private String getShownameByXmlname(String xmlname) throws Exception{
		// The display name of a topic is the name attribute of its property element.
		return getProperty(xmlname, "name");
	}
	
	
	/**
	 * 移动目录
	 * @param paramMap
	 * @return
	 * @throws Exception
	 */
	public String editSort(HashMap<String, String> paramMap) throws Exception{
		//停留在原地
		if(paramMap.get("sortid").equalsIgnoreCase(paramMap.get("fileid"))){
			return null;
		}
		//增加判断操纵当前目录的话  不会进行任何操作
		SAXReader saxReader = createReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml"));
		List list = selectByAttribute(document, "/root//sort", "id", paramMap.get("sortid"));
		List toList = selectByAttribute(document, "/root//sort", "id", paramMap.get("fileid"));
		// If either id is not found, nothing is changed or written.
		if(list.size()>0 && toList.size()>0){
			Element element = (Element)list.get(0);//移动的目录
			Element toElement = (Element)toList.get(0);
			// The moved folder can be renamed in the same call.
			if(!Tool.isNull(paramMap.get("sortname"))){
				element.setAttributeValue("showname", paramMap.get("sortname"));
			}
			if(paramMap.get("createType").equals("child")){  // 新增为子级 
				
				// Skipped when the folder is already a direct child of the target. Otherwise it is
				// removed by id through the DAO and appended to the target's children.
				if(!element.getParent().attributeValue("id").equals(paramMap.get("fileid"))){
					reportXmlManagerDao.deleteXmlElement(document, "/root//sort", paramMap.get("sortid"));
					toElement.elements().add(element);
				}
			}else if(paramMap.get("createType").equals("brother")){   // 新增为同级 
				List elements  = toElement.getParent().elements();
				// The folder is detached before the target's index is searched. The index is
				// therefore taken after removal, and the folder is inserted just before the
				// target.
				element.getParent().elements().remove(element);
				int index = 0;
				for (int i = 0; i < elements.size(); i++) {
					Element e = (Element) elements.get(i);
					if(e!=null&&e.attributeValue("id")!=null&&e.attributeValue("id").equals(paramMap.get("fileid"))){
						index = i;
						break;
					}
				}
				elements.add(index, element);
			}
			// The catalogue is written here with a pretty-printing UTF-8 XMLWriter, not through
			// saveXmlchange.
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml")),format);
			writer.write(document);
			writer.close();
		}
		return null;
	}
	public Map<String,String> deleteSort(HashMap<String,String> paramMap) throws Exception{
		Map<String,String> outJSONStr = new HashMap<String, String>();
		SAXReader saxReader = createReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml"));
		// Folder deletion and topic deletion are separate steps. One call can do either or both,
		// and the catalogue is saved in every case.
		if(!Tool.isNull(paramMap.get("sortid"))){
			List list = selectByAttribute(document, "/root//sort", "id", paramMap.get("sortid"));
			if(list.size()>0){
				Element element = (Element)list.get(0);
				/*
				 * 删除目录的时候 在目录下或者孙子级目录下不可以有专题存在
				 */
				boolean flag = true;
				// Only direct children are checked. Any subfolder child blocks deletion already,
				// and a topic deeper down always sits under such a subfolder, so deeper levels
				// need no check.
				for (Object object : element.elements()) {
					Element e = (Element)object;
					// Every child must carry isfile, or equalsIgnoreCase throws
					// NullPointerException.
					if(e.attributeValue("isfile").equalsIgnoreCase("1")){
						flag = false;
						break;
					}else if(e.attributeValue("isfile").equalsIgnoreCase("0")){
						// A topic entry blocks deletion only while its file still exists. Entries
						// whose file is gone do not block.
						String xmlfullpath =  Path.REPORTTOPIC_PATH + e.attributeValue("xmlname") + ".xml";
						File xmlFile = new File(xmlfullpath);
						if(xmlFile.exists()){
							flag = false;
							break;
						}
					}
				}
				if(flag == false){
					
					outJSONStr.put("message", "该目录下存在子目录或报表,无法删除,请先删除该目录下的子目录或报表...");
					outJSONStr.put("operate", "false");
					return outJSONStr;
				}

				// The DAO removes the sort element with this id from the document in memory; it is
				// written at the end.
				reportXmlManagerDao.deleteXmlElement(document, "/root//sort", paramMap.get("sortid"));
				
			}
		}
		if(!Tool.isNull(paramMap.get("xmlname"))){
			List list = selectByAttribute(document, "/root//sort", "xmlname", paramMap.get("xmlname"));
			// The topic file is backed up and deleted at once, before the catalogue is saved. Each
			// catalogue entry for it is then detached from its parent.
			myFileDelete(paramMap.get("xmlname"),"true");
			if(list.size()>0){
				for (int i = 0; i < list.size(); i++) {
					Element element = (Element) list.get(i);
					element.getParent().elements().remove(element);
				}
			}
		}
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml")),format);
		writer.write(document);
		writer.close();
		// Reached on every path that is not blocked, including calls where neither sortid nor
		// xmlname was given.
		outJSONStr.put("message", "操作成功");
		outJSONStr.put("operate","true");
		return outJSONStr;
	}
	
	public String checkTable(String tablename,String xmlname) throws Exception{
		// Returns "false" when tablename is named by any condition or is either end of any
		// relation, and "true" otherwise.
		List<String> list = getAllRelationTable(xmlname);
		for (String name : list) {
			if(tablename.equals(name)){
				return "false";
			}
		}
		return "true";
	}
	
	public List<String> getAllRelationTable(String xmlname)throws Exception{
		// Condition tables come first, then both ends of each relation. Duplicates are kept, and a
		// missing lefttable or righttable adds null.
		List<String> resultList = new ArrayList<String>();
		SAXReader saxReader = createReader();
		String xmlpath= resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH+File.separator+xmlname+".xml");
		Document document = saxReader.read(new File(xmlpath));
		//将检索条件中的表添加进去
		List conditionList = document.selectNodes("/root/conditions//condition");
		for (Object obj : conditionList) {
			Element condition = (Element) obj;
			if(condition.attributeValue("table")!=null){
				resultList.add(condition.attributeValue("table"));
			}
			
		}
		List relationList = document.selectNodes("/root/relations//relation");
		for (Object obj : relationList) {
			Element relation = (Element) obj;
			resultList.add(relation.attributeValue("lefttable"));
			resultList.add(relation.attributeValue("righttable"));
		}
		return resultList;
	}
	
	public HashMap<String, String> getParentSort(String xmlname,HashMap<String, String> paramMap,String sortid) throws Exception{
		// xmlname must be non-null. When several sort entries match it, the last one in document
		// order sets the parent.
		if(!xmlname.equals("")){
			SAXReader saxReader = createReader();
			Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml"));
			List list = document.selectNodes("/root//sort");
			for (int i = 0; i < list.size(); i++) {
				Element element = (Element) list.get(i);
				if(element.attributeValue("xmlname")!=null&&element.attributeValue("xmlname").equals(xmlname)){
					paramMap.put("parentsortname", element.getParent().attributeValue("showname"));
					paramMap.put("parentsortid", element.getParent().attributeValue("id"));
				}
			}
		}else if (paramMap!=null&&paramMap.get("parentsortname")!=null&&paramMap.get("parentsortname").equals("")) {  //新建
			paramMap.put("parentsortname", "全部");
			paramMap.put("parentsortid", "1");
		}
		// An explicit sortid overrides any parent found above. Its name comes from the first
		// folder with that id.
		if(!Tool.isNull(sortid)){
			paramMap.put("parentsortname", getsortnameById(sortid));
			paramMap.put("parentsortid", sortid);
		}
		return paramMap;
	}
	private String getsortnameById(String sortid) throws Exception{
		SAXReader saxReader = createReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml"));
		List list = document.selectNodes("/root//sort");
		for (Object obj : list) {
			Element sortele = (Element) obj;
			// The first sort with a matching id wins. null is returned when none matches.
			if(sortele.attributeValue("id")!=null&&sortele.attributeValue("id").equals(sortid)){
				return sortele.attributeValue("showname");
			}
		}
		return null;
	}
	
	/**
	 * 获取全部的专题tree
	 * @return
	 * @throws Exception
	 */
	public List<ReportSort> getAllTopicSort() throws Exception{
		List<ReportSort> resultList = new ArrayList<ReportSort>();
		SAXReader saxReader = createReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml"));
		// Only top-level sort elements start the walk; addTopicList goes down through the nested
		// ones.
		List list = document.selectNodes("/root/sort");
		// The names from the topic directory, compared with each leaf's xmlname to leave out
		// topics whose file is gone.
		List<String> filelist = getFilename(Path.REPORTTOPIC_PATH);
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			addTopicList(resultList, element, null,filelist);
		}
		return resultList;
	}
	
	private void addTopicList(List<ReportSort> resultList,  Element element,String pid,List<String> filelist) throws Exception{
		ReportSort sort = new ReportSort();
		String id = element.attributeValue("id");
		sort.setId(id);
		//保留原有的目录
		sort.setXmlname(element.attributeValue("xmlname"));
		sort.setShowname(element.attributeValue("showname"));
		sort.setIsfile(element.attributeValue("isfile"));
		if(!Tool.isNull(pid)){
			sort.setPid(pid);
		}
		// A folder is added before its children, so a parent always comes before its descendants
		// in the list. Its id is passed on as their pid. A missing isfile throws
		// NullPointerException.
		if(element.attributeValue("isfile").equalsIgnoreCase("1")){
			Iterator iterquery = element.elementIterator("sort");
			resultList.add(sort);
			while( iterquery.hasNext()){
				Element ele = (Element) iterquery.next();
				addTopicList(resultList, ele, id,filelist);
			}
		}else if(element.attributeValue("isfile").equalsIgnoreCase("0")){
			// A topic leaf is added only if its file is listed and checkTopic accepts it. The loop
			// returns after the first matching name in both cases. Any isfile other than "1" or
			// "0" is dropped.
			for (String file : filelist) {
				if(file.equals(sort.getXmlname())){
					if(checkTopic(sort.getXmlname())){
						resultList.add(sort);
					}
					return;
				}
			}
		}
	}
	
	/**
	 * Accepts a topic that has exactly one table, or one where every table is an end of some
	 * relation. For example, tables a, b and c with only the relation a–b fail, because c is not
	 * covered.
	 */
	private static boolean checkTopic(String xmlname) throws Exception{
		String xmlpath= Path.REPORTTOPIC_PATH+File.separator+xmlname+".xml";
		SAXReader saxReader = createReader();
		Document document = saxReader.read(new File(xmlpath));
		List<String> tableList = new ArrayList<String>();
		List<String> relationList = new ArrayList<String>();
		List tablesNodes = document.selectNodes("root/tables");
		List relationsNodes = document.selectNodes("root/relations");
		if(tablesNodes.size()>0){
			Element tables = (Element) tablesNodes.get(0);
			Iterator iterTable = tables.elementIterator("table");
			while (iterTable.hasNext()) {
				Element table = (Element) iterTable.next();
				tableList.add(table.attributeValue("code"));
			}
			// A tables element with no table children is rejected, and a single table needs no
			// relations.
			if(tableList.size()<=0){
				return false;
			}else if(tableList.size()==1){
				return true;
			}
		}
		// If a relations element exists but holds no relation, the topic is rejected. If there is
		// no relations element, relationList stays empty, and the containsAll check below decides.
		if(relationsNodes.size()>0){
			Element relations = (Element) relationsNodes.get(0);
			Iterator iterRelation = relations.elementIterator("relation");
			while (iterRelation.hasNext()) {
				Element relation = (Element) iterRelation.next();
				relationList.add(relation.attributeValue("lefttable"));
				relationList.add(relation.attributeValue("righttable"));
			}
			if(relationList.size()<=0) return false;
		}
		// With no tables element, tableList is empty and containsAll is true, so such a topic
		// passes unless the relations rule above rejected it.
		if(!relationList.containsAll(tableList)){
			return false;
		}
		return true;
	}
	/**
	 * 仅仅获取目录
	 * @return
	 * @throws Exception
	 */
	public List<ReportSort> getSortTree() throws Exception{
		List<ReportSort> resultList = new ArrayList<ReportSort>();
		SAXReader saxReader = createReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml"));
		List list = document.selectNodes("/root/sort");
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			addSortList(resultList, element, null);
		}
		return resultList;
	}
	
	private static void addSortList(List<ReportSort> resultList,  Element element,String pid) throws Exception{
		ReportSort sort = new ReportSort();
		String id = element.attributeValue("id");
		sort.setId(id);
		//保留原有的目录
		sort.setXmlname(element.attributeValue("xmlname"));
		sort.setShowname(element.attributeValue("showname"));
		sort.setIsfile(element.attributeValue("isfile"));
		if(!Tool.isNull(pid)){
			sort.setPid(pid);
		}
		// Only folders are listed. A topic leaf is neither added nor walked.
		if(element.attributeValue("isfile").equalsIgnoreCase("1")){
			resultList.add(sort);
			Iterator iterquery = element.elementIterator("sort");
			while( iterquery.hasNext()){
				Element ele = (Element) iterquery.next();
				addSortList(resultList, ele, id);
			}
		}
	}
	
	/**
	 * 获取表的目录树
	 * @return
	 * @throws Exception
	 */
	public List<ReportSort> addTableToTopic(HashMap<String, String> paramMap,String xmlname) throws Exception{
		List<ReportSort> resultList = new ArrayList<ReportSort>();
		SAXReader saxReader = createReader();
		// Reads the table catalogue, not the topic catalogue. paramMap and xmlname are not used.
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"tablesort.xml"));
		List list = document.selectNodes("/root/sort");
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			addSortListForTable(resultList, element, null);
		}
		return resultList;
	}
	
	private static void addSortListForTable(List<ReportSort> resultList,  Element element,String pid) throws Exception{
		ReportSort sort = new ReportSort();
		String id = element.attributeValue("id");
		sort.setId(id);
		sort.setIsfile(element.attributeValue("isfile"));
		sort.setXmlname(element.attributeValue("xmlname"));
		// Starts non-null, so folders always pass the check below. A table leaf replaces it with
		// the MetadataContext result and is kept only when that is not null.
		MetadataTable metadataTable = new MetadataTable();
		if(element.attributeValue("isfile").equals("1")){
			sort.setShowname(element.attributeValue("showname"));
		}else if(element.attributeValue("isfile").equals("0")){
			// A table leaf shows the name from its metadata, not the showname attribute in the
			// catalogue.
			metadataTable = MetadataContext.getTable(element.attributeValue("xmlname"));
			if (metadataTable != null) {
				sort.setShowname(metadataTable.getName());
			}
		}
		if(!Tool.isNull(pid)){
			sort.setPid(pid);
		}
		if(metadataTable!= null){
			boolean flag = true;
			for (ReportSort rs : resultList) {
				// Entries are deduplicated by xmlname. A table filed under two folders appears
				// once, at its first place in document order. Folders with an empty xmlname are
				// never treated as duplicates.
				if(!"".equals(sort.getXmlname())&&rs.getXmlname().equals(sort.getXmlname())){
					flag = false;
					break;
				}
			}
			if(flag){
				resultList.add(sort);
			}
		}
		// Children are walked only for folders, after the folder itself is considered, so parents
		// come before children.
		if(element.attributeValue("isfile").equalsIgnoreCase("1")){
			Iterator iterquery = element.elementIterator("sort");
			while( iterquery.hasNext()){
				Element ele = (Element) iterquery.next();
				addSortListForTable(resultList, ele, id);
			}
		}
	}
	
	
	/**
	 * 复制一份template的模板
	 * @param paramMap
	 * @return
	 * @throws Exception 
	 */
	public String copyTemplate(HashMap<String, String> paramMap) throws Exception{
		String xmlname = paramMap.get("xmlname");
		// Without an id, a new report file is first copied from the named template and given a
		// millisecond name. With an id, the given xmlname is used.
		if(Tool.isNull(paramMap.get("id"))){
			xmlname = myCopyTemplate(paramMap.get("template"));
		}
		SAXReader saxReader = createReader();
		Document xmldocument = saxReader.read(new File(resolveInside(Path.REPORT_PATH, Path.REPORT_PATH+File.separator+xmlname+".xml")));
		List elements = xmldocument.selectNodes("/root/data");
		// This default is replaced by the maintitle of /root/data when that element exists, even
		// when maintitle itself is absent and gives null.
		String showname= "默认报表";
		if(elements.size()>0){
			Element ele = (Element) elements.get(0);
			showname = ele.attributeValue("maintitle");
		}
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml"));
		if(Tool.isNull(paramMap.get("id"))){
			paramMap.put("id", String.valueOf(System.currentTimeMillis()));
		}
		paramMap.put("xmlname", xmlname);
		paramMap.put("showname", showname);
		paramMap.put("isfile", "0");
		// The DAO builds the sort element from the "sort" template, filled from paramMap: id,
		// xmlname, showname and isfile "0".
		Element childElement = reportXmlManagerDao.getElementFromTemplate("sort", paramMap);
		// Without a sortid, the entry goes under the folder with id "1".
		if(Tool.isNull(paramMap.get("sortid"))){
			paramMap.put("sortid", "1");
		}
		List<Element> targetSorts = selectByAttribute(document, "/root//sort", "id", paramMap.get("sortid"));
		// Uses the unique path of the first matching folder. When no folder matches, the predicate
		// false() makes the path select no node.
		String targetPath = targetSorts.size()>0 ? targetSorts.get(0).getUniquePath() : "/root//sort[false()]";
		reportXmlManagerDao.addXmlElement(document, targetPath, -1, childElement);
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml")),format);
		
		writer.write(document);
		writer.close();
		return xmlname;
	}
	
	/**
	 * 由另存为引发complete事件发生的文件复制工作
	 * @param xmlname 现在的文件名称
	 * @param newxmlname 新的名称 
	 * @param cover
	 * @return
	 * @throws Exception
	 */
	public String fileSave(String xmlname,String newxmlname,String cover) throws Exception{
		// Both report paths are checked to stay inside REPORT_PATH. The names are appended with no
		// separator.
		String xmlfullpath =  resolveInside(Path.REPORT_PATH, Path.REPORT_PATH + xmlname+ ".xml");
		String newxmlfullpath =  resolveInside(Path.REPORT_PATH, Path.REPORT_PATH + newxmlname+ ".xml");
		String xmloldfullpath =  resolveInside(Path.REPORT_RECYCLEBIN, Path.REPORT_RECYCLEBIN + xmlname + "_" + System.currentTimeMillis() + ".xml");
		/*
		 * 原文件要被删除并且保存一份
		 */
		if("true".equalsIgnoreCase(cover)){
			FileUtil.copy(xmlfullpath, newxmlfullpath);
			FileUtil.copy(xmlfullpath,xmloldfullpath);
			File inputFile = new File(xmlfullpath);
			if (inputFile.exists()) {
				inputFile.delete();
			}
		}else{
			FileUtil.copy(xmlfullpath, newxmlfullpath);
		}
		SAXReader saxReader = createReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml"));
		// In both cases, every catalogue entry pointing at the old name is switched to the new
		// one.
		List list = selectByAttribute(document, "/root//sort", "xmlname", xmlname);
		if(list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				Element element = (Element) list.get(i);
				element.setAttributeValue("xmlname", newxmlname);
			}
		}
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH+File.separator+"topicsort.xml")),format);
		writer.write(document);
		writer.close();
		
		return newxmlname;
	}
	
	public String myCopyTemplate(String template) throws IOException{
		// The new report name is the current time in milliseconds, which is also returned to the
		// caller.
		String xmlname = String.valueOf(System.currentTimeMillis());
		String xmlfullpath =  Path.REPORT_PATH + xmlname+ ".xml";
		// The template name is checked to stay inside the template directory before it is copied.
		String templatename =  resolveInside(Path.REPORTTEMPLATE_PATH, Path.REPORTTEMPLATE_PATH + template + ".xml");
		FileUtil.copy(templatename, xmlfullpath);
		return xmlname;
	}
	
	
	/**
	 * 加载系统词典
	 * @return
	 * @throws Exception 
	 */
	public List<Map<String,String>> loadSystemDictionary() throws Exception{
		// Returns the word list that ReportMap holds under the code "contrast".
		List<Map<String,String>> keyWord = ReportMap.getWordsByCode("contrast");
		return keyWord;
	}
	
	/**
	 * 保存维度
	 * @param paramMap
	 * @throws Exception 
	 */
	public void saveDimension(HashMap<String, String> paramMap) throws Exception{
		String xmlname = paramMap.get("xmlname");
		String dimensionStr = paramMap.get("dimension");
		String numericStr = paramMap.get("numeric");
		String iconSkin = paramMap.get("iconSkin");
		//下拉字段
		String downToColumns = paramMap.get("downToColumns");
		//下拉字段转换为map
		Map<String, String> downToColumnMap = null;
		// downToColumns must be a JSON object; the map is read below without a null check.
		downToColumnMap = (Map<String, String>) JsonUtil.toObject(downToColumns, Map.class);
		String xmlPath = resolveInside(Path.REPORTTOPIC_PATH, Path.REPORTTOPIC_PATH+File.separator+xmlname+".xml");
		SAXReader saxReader = createReader();
		Document topicDocument = saxReader.read(new File(xmlPath));
		Element root = topicDocument.getRootElement();
		// The dimensions container is created if missing, so older topic files without it can
		// still be saved.
		Element dimensions = root.element("dimensions");
		if (dimensions==null) {
			dimensions = DocumentHelper.createElement("dimensions");
			root.add(dimensions);
		}
		// dimension and numeric are created with fixed ids "1" and "2" only when missing. Existing
		// ones are emptied with clearContent, which keeps their attributes, so each save replaces
		// their columns completely.
		Element dimension = dimensions.element("dimension");
		Element category = dimensions.element("category");
		if (category!=null) {
			category.clearContent();
		}else{
			category = DocumentHelper.createElement("category");
			dimensions.add(category);
		}
		
		if (dimension==null) {
			dimension = DocumentHelper.createElement("dimension");
			dimension.addAttribute("id", "1");
			dimension.addAttribute("name", "维度");
			dimension.addAttribute("iconSkin", "icon1");
			dimension.addAttribute("open", "true");
			dimension.addAttribute("isParent", "true");
			dimensions.add(dimension);
		}else{
			dimension.clearContent();
		}
		Element numeric = dimensions.element("numeric");
		if (numeric==null) {
			numeric = DocumentHelper.createElement("numeric");
			numeric.addAttribute("id", "2");
			numeric.addAttribute("name", "数值");
			numeric.addAttribute("iconSkin", "icon1");
			numeric.addAttribute("open", "true");
			numeric.addAttribute("isParent", "true");
			dimensions.add(numeric);
		}else{
			numeric.clearContent();
		}
		// The group containers under category are emptied or created the same way, then filled
		// from the JSON lists below.
		Element dimensiongroup = category.element("dimension");
		if (dimensiongroup!=null) {
			dimensiongroup.clearContent();
		}else{
			dimensiongroup = DocumentHelper.createElement("dimension");
			category.add(dimensiongroup);
		}
		Element numericgroup = category.element("numeric");
		if (numericgroup!=null) {
			numericgroup.clearContent();
		}else{
			numericgroup = DocumentHelper.createElement("numeric");
			category.add(numericgroup);
		}
		long count = Long.valueOf(new Date().getTime());
		int i = 1;
		if (!Tool.isNull(dimensionStr)) {
			// Each entry has four dot-separated parts. For example, "db.orders.amount.c7" gives
			// tablecode "db.orders", columncode "amount" and id "c7". Fewer than four parts throw
			// ArrayIndexOutOfBoundsException.
			String[] dimensionArray = dimensionStr.split(",");
			for (String tempDimension : dimensionArray) {
				String[] attrs = tempDimension.split("\\.");
				String tableCode = attrs[0]+"."+attrs[1];
				String columnCode = attrs[2];
				Element column = DocumentHelper.createElement("column");
				column.addAttribute("id",attrs[3]);
				i++;
				column.addAttribute("tablecode", tableCode);
				column.addAttribute("columncode", columnCode);
				column.addAttribute("iconSkin", iconSkin);

				// The key joins tablecode and columncode, for example "db.orders.amount"; the
				// attribute is added only when the map has that key.
				if(downToColumnMap.get(tableCode+"."+columnCode) != null){
					column.addAttribute("downToColumn", downToColumnMap.get(tableCode+"."+columnCode));
				}
				dimension.add(column);
			}
		}
		
		if (!Tool.isNull(numericStr)) {
			String[] numericArray = numericStr.split(",");
			for (String tempNumeric : numericArray) {
				// Numeric entries use the same four-part format as dimensions, but get no
				// downToColumn.
				String[] attrs = tempNumeric.split("\\.");
				String tableCode = attrs[0]+"."+attrs[1];
				String columnCode = attrs[2];
				Element column = DocumentHelper.createElement("column");
				column.addAttribute("id",attrs[3]);
				i++;
				column.addAttribute("tablecode", tableCode);
				column.addAttribute("columncode", columnCode);
				column.addAttribute("iconSkin", iconSkin);
				numeric.add(column);
			}
		}
		
		// Both parameters must be JSON arrays of objects; a null result would fail at size(). The
		// id, name and columns of each object are cast to String.
		List<Map> dimensiongroups = (List<Map>) JsonUtil.toObject(paramMap.get("dimensiongroup"),List.class);
		List<Map> numericgroups = (List<Map>) JsonUtil.toObject(paramMap.get("numericgroup"), List.class);
		
		if (dimensiongroups.size()>0) {
			Element dimensionCategory = null;
			for (Map map : dimensiongroups) {
				dimensionCategory = DocumentHelper.createElement("category");
				dimensionCategory.addAttribute("id", (String) map.get("id"));
				dimensionCategory.addAttribute("name", (String) map.get("name"));
				dimensionCategory.addAttribute("columns", (String) map.get("columns"));
				dimensiongroup.add(dimensionCategory);
			}
		}
		
		if (numericgroups.size()>0) {
			Element numerCategory = null;
			for (Map map : numericgroups) {
				numerCategory = DocumentHelper.createElement("category");
				numerCategory.addAttribute("id", (String) map.get("id"));
				numerCategory.addAttribute("name", (String) map.get("name"));
				numerCategory.addAttribute("columns", (String) map.get("columns"));
				numericgroup.add(numerCategory);
			}
		}
		saveXmlchange(topicDocument, xmlPath);
	}
	
	/**
	 * 创建不解析外部实体的读取器
	 */
	private static SAXReader createReader() throws SAXException {
		// External general entities, external parameter entities and external DTD loading are all
		// switched off. setFeature throws SAXException if the parser does not support one of them.
		SAXReader saxReader = new SAXReader();
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This feature name belongs to the Apache Xerces parser.
		saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return saxReader;
	}
	
	/**
	 * 确认文件路径位于指定目录之内
	 */
	private static String resolveInside(String base, String path) throws IOException {
		// Both sides are made canonical, so "..", "." and symbolic links are resolved before the
		// prefix test.
		String basePath = new File(base).getCanonicalPath();
		// The trailing separator stops a sibling directory from passing. For example, base
		// /data/topic must not accept /data/topic2/x.xml, which shares the prefix /data/topic.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!new File(path).getCanonicalPath().startsWith(basePath)) {
			throw new IOException("File is outside of " + base + ": " + path);
		}
		// The path is returned as given, not in canonical form.
		return path;
	}
	
	/**
	 * 按属性值筛选节点 属性值不拼进XPath
	 */
	private static List<Element> selectByAttribute(Document document, String path, String attrName, String value) {
		List<Element> result = new ArrayList<Element>();
		// String.valueOf turns null into "null", so a null value matches only an attribute whose
		// text is literally "null".
		String expected = String.valueOf(value);
		for (Object obj : document.selectNodes(path)) {
			Element element = (Element) obj;
			// Elements without the attribute give null and never match. Matches are returned in
			// document order.
			if (expected.equals(element.attributeValue(attrName))) {
				result.add(element);
			}
		}
		return result;
	}
	
}
