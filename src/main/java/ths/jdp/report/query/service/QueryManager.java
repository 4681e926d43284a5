/*
 * Stores query designs as XML files and files them into folder trees kept in category XML files.
 * saveReportQuery writes a design by copying a default template and rewriting its property and
 * column sections with helpers from the XmlSourceManager base. getReportQuery loads a design and
 * its topic, then builds a dtree script that lists the columns a user can pick. Each category
 * method reads its category file with dom4j, changes the tree in memory and writes the whole
 * document back. createSort, addSort, editSort and deleteSort are synchronized, so their
 * read-change-write cycles on querysort.xml do not interleave within this instance.
 */
package ths.jdp.report.query.service;

import com.alibaba.druid.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ths.jdp.core.model.LoginUserModel;
import ths.jdp.core.web.LoginCache;
import ths.jdp.custom.util.FileUtil;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.datasource.dao.ReportDataSourceManager;
import ths.jdp.report.datasource.service.XmlSourceManager;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;
import ths.jdp.report.fixedreport.bean.ReportSort;
import ths.jdp.report.meta.enums.TopicFromEnum;
import ths.jdp.report.query.bean.ReportQuery;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.bean.MetadataTableColumn;
import ths.jdp.report.topic.bean.ReportTopic;
import ths.jdp.report.topic.service.MetaTopicParse;
import ths.jdp.report.topic.service.TopicManager;
import ths.jdp.report.topic.service.TopicXmlParse;
import ths.jdp.report.reportcategory.service.ReportSortmanager;

/**
 * Spring service that uses addElement, deleteAllChildrenXmlElement, copyTemplate, saveXmlchange,
 * getFilename and reportXmlManagerDao from its XmlSourceManager base.
 */
@Service
public class QueryManager extends XmlSourceManager{
	
	/**
	 * Used once, in getReportQuery, to resolve the code of a topic that comes from metadata.
	 */
	@Autowired
	private TopicManager topicManager;
	
	/**
	 * 获取字典项，字典不存在时返回提示项
	 * @param dictionaryCode
	 * @return
	 */
	public Map<String,String> getDictionaryMap(String dictionaryCode){
		// A missing dictionary does not fail; the caller gets a one-entry placeholder map, so a
		// dropdown built from it still has an item.
		ReportDictionary dictionary = DictionaryContext.getDictionary(dictionaryCode);
		if(dictionary != null) {
			return dictionary.getItems();
		} else {
			// LinkedHashMap keeps entries in insertion order, matching the ordered item map a real
			// dictionary supplies.
			Map<String,String> map = new LinkedHashMap<String, String>();
	        map.put("test", "请设置字典");
	        return map;
		}
	}
	
    /**
     * 
     * <p>
     * Description:保存查询设计配置到xml文件
     * </p>
     *
     * @param reportquery
     * @throws Exception
     */   
	public ReportQuery saveReportQuery(ReportQuery reportquery) throws Exception {
		// The file name comes from the design code, so a code such as "../x" would point outside
		// the query folder; checkInsideBase throws IOException before anything is written.
		String queryxmlname=Path.REPORTQUERY_PATH+reportquery.getCode()+".xml";
		checkInsideBase(Path.REPORTQUERY_PATH, queryxmlname);
		// Every section below is written on top of this fresh template copy.
		copyTemplate(Path.REPORTTEMPLATE_PATH+"querydefault.xml",queryxmlname);//复制默认查询配置模板到报表目录
		// Writes the design's property map under /root.
		addElement(reportquery.getPropertyMap(),queryxmlname,"query_property","/root","/root/property");//更新参数
		// Clearing the section first makes each save replace the output columns instead of
		// appending to them; a null or empty list leaves the section empty.
		deleteAllChildrenXmlElement(queryxmlname, "/root/showcolumns/column");
		// 输出字段
		List<MetadataTableColumn> showColumnsList = reportquery.getShowColumnsList();
		if ( showColumnsList != null && showColumnsList.size() > 0 ) {
			for ( int i = 0; i < showColumnsList.size(); i++ ){
				// Each column is turned into an attribute map and appended in list order, so the
				// stored order is the display order.
				addElement( getColumnMap(showColumnsList.get (i ) ), queryxmlname, "query_showcolumn", "/root/showcolumns",  "/root/showcolumns/column" );
			}
		}
		// Group columns are cleared and rewritten the same way as the output columns.
		deleteAllChildrenXmlElement(queryxmlname, "/root/groupcolumns/column");
		//分组字段
		List<MetadataTableColumn> groupColumnsList = reportquery.getGroupColumnsList();
		if ( groupColumnsList != null && groupColumnsList.size() > 0 ) {
			for (int i = 0; i < groupColumnsList.size(); i++) {
				addElement(getColumnMap( groupColumnsList.get (i ) ), queryxmlname, "query_groupcolumn", "/root/groupcolumns",  "/root/groupcolumns/column" );
			}
		}
		// Query (filter) columns are cleared and rewritten the same way.
		deleteAllChildrenXmlElement(queryxmlname, "/root/querycolumns/column");
		//查询字段
		List<MetadataTableColumn>queryColumnsList = reportquery.getQueryColumnsList();
		if (queryColumnsList!=null&&queryColumnsList.size()>0) {
			for (int i = 0; i < queryColumnsList.size(); i++) {
				addElement(getColumnMap(queryColumnsList.get(i)), queryxmlname, "query_querycolumn", "/root/querycolumns",  "/root/querycolumns/column" );
			}
		}
		// Returns the argument unchanged; only the file on disk is affected.
		return reportquery;
	}
	
    /**
     * 
     * <p>
     * Description:将字段转换成map结构便于存储到xml中
     * </p>
     *
     * @param reporttablecolumn
     * @return
     */
	@SuppressWarnings("rawtypes")
	private HashMap<String, String> getColumnMap(MetadataTableColumn reporttablecolumn) {
		// Keys become the stored attribute names; "name" holds the display name, not the column
		// code.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", reporttablecolumn.getId());
		map.put("code", reporttablecolumn.getCode());
		map.put("table", reporttablecolumn.getTable());
		map.put("cumulativefunction", reporttablecolumn.getCumulativeFunction());
		map.put("datatype", reporttablecolumn.getDataType());
		map.put("datetype", reporttablecolumn.getDateType());
		map.put("defaultsort", reporttablecolumn.getDefaultsort());
		map.put("dictionary", reporttablecolumn.getDictionary());
		map.put("name", reporttablecolumn.getDisplayName());
		map.put("inputtype", reporttablecolumn.getInputType());
		map.put("operator", reporttablecolumn.getOperator());
		map.put("operatortext", reporttablecolumn.getOperatorText());
		map.put("precision", reporttablecolumn.getPrecision());
		map.put("sortdirect", reporttablecolumn.getSortdirect());
		map.put("comma", reporttablecolumn.getComma());
		map.put("value", reporttablecolumn.getValue());
		map.put("queryvalue", reporttablecolumn.getQueryValue());
		map.put("querytext", reporttablecolumn.getQueryText());
		map.put("isprimary", reporttablecolumn.getIsPrimary());
		map.put("isnull", reporttablecolumn.getIsNull());
        map.put("length", reporttablecolumn.getLength());
        map.put("backgColor", reporttablecolumn.getBackgColor());
        map.put("format", reporttablecolumn.getFormat());
		map.put("relationValue",reporttablecolumn.getRelationValue());
		return map;
	}

	/**
	 * Resolves the design and its topic, copies the topic's datasource and database type onto the
	 * design, and builds the column-tree script.
	 */
	public ReportQuery getReportQuery(ReportQuery reportQuery) throws Exception {

		ReportTopic reportTopic = null;
		// If no XML name is given, or a topic is already set, the passed object is used as it is;
		// otherwise the design is reloaded from its XML file and replaces the argument.
		if (Tool.isNull(reportQuery.getQueryXmlName())
				|| !Tool.isNull(reportQuery.getTopic())) {
		} else {
			QueryXmlParse queryXmlParse = new QueryXmlParse(
					reportQuery.getQueryXmlName());
			reportQuery = queryXmlParse.getReportQuery();
		}
		// Topics marked as META go through the metadata parser, which needs the topic code looked
		// up first; any other topicFrom value, null included, parses the topic XML named by
		// getTopic.
		if (TopicFromEnum.META.getCode().equals(reportQuery.getTopicFrom())) {
			String topicCode = topicManager.getProperty(
					reportQuery.getTopic(), "code");
			MetaTopicParse metaTopicParse = new MetaTopicParse(topicCode,
					reportQuery.getTopic());
			reportTopic = metaTopicParse.getReportTopic();
		} else {
			TopicXmlParse topicXmlParse = new TopicXmlParse(
					reportQuery.getTopic());
			reportTopic = topicXmlParse.getReportTopic();
		}
		reportQuery.setReportTopic(reportTopic);
		// The topic field is replaced with the topic's XML name, so later code works with that
		// name whatever form the caller passed in.
		reportQuery.setTopic(reportTopic.getTopicXmlName());
		reportQuery.setDatasource(reportTopic.getDatasource());
		// The database type is looked up by the topic's datasource and stored on the design.
		String dbtype = ReportDataSourceManager.getDataSourceInstance()
				.getDatabaseType(reportTopic.getDatasource());
		reportQuery.setDbtype(dbtype);
		List<MetadataTable> tableList = reportTopic.getListMetadataTable();
		// Builds dtree add() calls: one node 'root' with parent -1, then for each visible table
		// its visible column leaves followed by the table's folder node.
		StringBuffer treeSB = new StringBuffer();
		treeSB.append("d.add('root',-1,'我是根节点');\r\n");
		if (tableList != null && tableList.size() > 0) {
			
			for (int i = 0; i < tableList.size(); i++) {
				MetadataTable table = tableList.get(i);
				// Only tables and columns whose flag is exactly "true" appear in the tree.
				if ("true".equals(table.getIsshow())) {
					String tablecolumns = "";
					List<MetadataTableColumn> listTableColumn = table.getListTableColumn();
					for (int j = 0; j < listTableColumn.size(); j++) {
						MetadataTableColumn column = listTableColumn.get(j);
						if ("true".equals(column.getIsShow())) {
							// A column with no input type defaults to "input". The date type is
							// blanked unless the input type is "date", so non-date columns carry
							// an empty datetype.
							if (Tool.isNull(column.getInputType())) {
								column.setInputType("input");
							}
							if (!"date".equals(column.getInputType())) {
								column.setDateType("");
							}
							String schema=table.getSchema();
							String tablecode = table.getCode();
							String columncode = column.getCode();
							// Collects the ids of the table's leaves; for schema dbo, table orders
							// and column id this adds "dbo_orders_id;". These match the anchor ids
							// written below, so the folder node's columns attribute lists its
							// leaves.
							tablecolumns = tablecolumns + table.getSchema()+ "_"
									+ table.getCode() + "_" + column.getCode()+ ";";
							String sortdirect = column.getSortdirect() == null ? "": column.getSortdirect();

							// The leaf id is "schema.table.column" and its parent id is
							// "schema.table", which is the id the folder node gets after the loop.
							treeSB.append("d.add('"+table.getSchema()+"."+ table.getCode() + "."+ column.getCode()+ "'");
							treeSB.append(",'"+table.getSchema()+"." + table.getCode() + "'");
							// Column metadata is written as attributes of the anchor, so
							// client-side script can read them when a leaf is picked. Values are
							// concatenated into the quotes as they are.
							treeSB.append(",\"<a style='cursor:pointer;' id='"+ table.getSchema() +"_"+ table.getCode() + "_"+ column.getCode() + "'");
							treeSB.append(" inputtype='" + column.getInputType() + "'");
							treeSB.append(" table='" + schema+"."+tablecode + "'");
							treeSB.append(" column='" + columncode + "'");
							treeSB.append(" sortdirect='" + sortdirect + "'");

							treeSB.append(" precision='"+ column.getPrecision() + "'");
							treeSB.append(" dictionary='"+ column.getDictionary() + "'");
							treeSB.append(" cumulativefunction='"+ column.getCumulativeFunction() + "'");
							treeSB.append(" datatype='" + column.getDataType()+ "'");
							treeSB.append(" datetype='" + column.getDateType()+ "'");
							treeSB.append(" backgColor='" + column.getBackgColor()+ "'");
							treeSB.append(" tablename='" + table.getName()+ "'>");
							treeSB.append(column.getDisplayName());
							treeSB.append("</a>\"");
							treeSB.append(",\"\"");
							treeSB.append(",\"\"");
							treeSB.append(",\"\"");
							// Three empty dtree arguments, then the leaf icon path, prefixed with
							// the page's ctx variable.
							treeSB.append(",ctx+\"/report/common/dtree/img/page.png\");\r\n");
						}
					}
					// Adds the table folder under 'root', carrying the leaf ids collected in
					// tablecolumns; it is appended after the table's leaves.
					treeSB.append("d.add('"+ table.getSchema() + "."+ table.getCode() + "'" + ",'root'" + ",\"<a style='cursor:pointer;' columns='"
									+ tablecolumns + "'>" + table.getName()
									+ "</a>\",'',''," + "'',ctx+'/report/common/dtree/img/folder.png',ctx+'/report/common/dtree/img/folderopen.png');\r\n");
				}
			}
		}
		reportQuery.setTableTreeHtml(treeSB.toString());
		reportQuery.setReportTopic(reportTopic);
		return reportQuery;
	}
    /**
     * 
     * <p>
     * Description:获取查询分类树
     * </p>
     *
     * @return
     * @throws Exception
     */
	public List<ReportSort> getSortTree() throws Exception {
    	// Reads querysort.xml and walks each top-level sort element into one flat list of folders.
    	List<ReportSort> resultlist=new ArrayList<ReportSort>();
    	SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"querysort.xml"));
		List list = document.selectNodes("/root/sort");
		for (int i=0;i<list.size();i++) {
			Element element=(Element) list.get(i);
			addSortList(resultlist, element, null);
		}
    	return resultlist;
    }
    /**
     * Flattens the folder tree depth-first. pid is the parent folder's id and is null for
     * top-level entries. An element whose isfile is not "1" is neither added nor descended into,
     * and an element with no isfile attribute throws NullPointerException.
     */
    private static void addSortList(List<ReportSort> resultlist,Element element,String pid) throws Exception{
    	ReportSort sort=new ReportSort();
    	String id=element.attributeValue("id");
    	sort.setId(id);
    	sort.setXmlname((element.attributeValue("xmlname")));
    	sort.setShowname(element.attributeValue("showname"));
    	sort.setIsfile(element.attributeValue("isfile"));
    	// pid is set only for nested entries, so top-level folders keep no parent id.
    	if(!Tool.isNull(pid)){
			sort.setPid(pid);
			
		}
    	// 只收集分类文件夹，并递归其子分类
    	if (element.attributeValue("isfile").equalsIgnoreCase("1")) {
			// The parent is added before its children, so the list is in preorder: folder A (id 1)
			// containing folder B gives [A with no pid, B with pid 1].
			resultlist.add(sort);
			Iterator iterquery=element.elementIterator("sort");
			while (iterquery.hasNext()) {
						Element ele=(Element) iterquery.next();
						addSortList(resultlist, ele, id);
			}	
		}
    }
    
	/**
	 * <p>
	 * Description:查询xml删除文件
	 * </p>
	 *
	 * @param xmlname 文件命名
	 * @param cover 是否备份
	 */
	private String myFileDelete(String xmlname,String cover) throws IOException {
		// Deletes a design's XML file and its fixed report file "report_<xmlname>.xml". When cover
		// is "true" in any letter case, each file is first copied into the delete folder. Returns
		// null.
		String xmlfullpath=Path.REPORTQUERY_PATH+xmlname+".xml";
		// The backup name carries the current time in milliseconds, such as "abc_<millis>.xml", so
		// repeated deletes of the same code do not collide.
		String recxmlfullpath = Path.REPORTQUERYDELETE_PATH+xmlname+"_"+ System.currentTimeMillis() +".xml";
		// All four paths are checked before any copy or delete happens.
		checkInsideBase(Path.REPORTQUERY_PATH, xmlfullpath);
		checkInsideBase(Path.REPORTQUERYDELETE_PATH, recxmlfullpath);
		if("true".equalsIgnoreCase(cover)){
			FileUtil.copy( xmlfullpath, recxmlfullpath );
		}
		
		File inputFile = new File(xmlfullpath);
		if ( inputFile.exists() ) {
			// A missing file is skipped, and the result of delete() is not checked.
			inputFile.delete();
		}
		
     String queryreportpath = Path.REPORTQUERYFIX_PATH+"report_"+xmlname+".xml";
			// The report backup puts the millisecond value straight after the name, with no
			// underscore, as "report_abc<millis>.xml".
			String recqueryreportpath = Path.REPORTQUERYDELETE_PATH+"report_"+xmlname+System.currentTimeMillis()+".xml";
			checkInsideBase(Path.REPORTQUERYFIX_PATH, queryreportpath);
			checkInsideBase(Path.REPORTQUERYDELETE_PATH, recqueryreportpath);
			if("true".equalsIgnoreCase(cover)){
       	FileUtil.copy( queryreportpath, recqueryreportpath );
			}
       File reportFile = new File(queryreportpath);
       if ( reportFile.exists() ) {
			   reportFile.delete();
       }
       
       return null;
	}

	/**
	 * Both paths are canonicalized, which resolves ".." and links. The trailing separator keeps
	 * base "/data/query" from accepting "/data/query2/x", and it means a path equal to the base
	 * itself is rejected too.
	 */
	private static void checkInsideBase(String base, String fullpath) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!new File(fullpath).getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + fullpath);
		}
	}
	/**
	 * <p>
	 * Description:将报表放入分类文件夹
	 * </p>
	 *
	 * @param sort 分类文件夹名称
	 * @param reportquery 查询设计
	 * @return
	 */
	public synchronized String addSort(String sort,ReportQuery reportquery) throws Exception{
		// Scans every sort node at any depth. A node whose showname and topic equal the design's
		// name and topic is removed from its parent, and a new report entry is added under every
		// folder whose showname equals sort, so the design moves into that folder. The node list
		// is selected before the loop, so removed nodes are still visited.
		SAXReader SAXreader = new SAXReader();
		String xmlpath = Path.REPORTCATEGORY_PATH+File.separator+"querysort.xml";
		Document document = SAXreader.read( new File( xmlpath ) );
		List nodes = document.selectNodes( "/root//sort" );
		for (Object obj : nodes) {
			Element node = (Element) obj;
			if (StringUtils.equals(node.attributeValue("showname"),(reportquery.getName())) && StringUtils.equals(node.attributeValue("topic"),(reportquery.getTopic()))) {
				node.getParent().remove(node);
			}
			if (node.attributeValue("showname") != null&&node.attributeValue("showname").equals(sort)) {
				// isfile "0" marks a report entry; folders carry "1", as addSortList and
				// validataSortName test.
				Element addElement = node.addElement("sort");
				addElement.addAttribute("id", reportquery.getId());
				addElement.addAttribute("xmlname", reportquery.getCode());
				addElement.addAttribute("isfile", "0");
				addElement.addAttribute("showname", reportquery.getName());
				addElement.addAttribute("topic", reportquery.getTopic());
			}
		}
		// The whole category document is written back. The method returns null.
		saveXmlchange(document, xmlpath);
		return null;
		
	}
	/**
	 * <p>
	 * Description:根据xmlname获取分类文件夹名称
	 * </p>
	 *
	 * @param xmlname 报表名称
	 * @return 分类文件夹名称
	 */
	public String getQuerySort(String xmlname) throws Exception {
		 // Returns the showname of the parent of the first entry with this xmlname whose parent
		 // has a non-empty showname, or null when there is none.
		 SAXReader SAXreader = new SAXReader();
		 String xmlpath = Path.REPORTCATEGORY_PATH+File.separator+"querysort.xml";
		 Document document = SAXreader.read(new File(xmlpath));
		 List nodes = document.selectNodes("/root//sort");
		 for (Object obj : nodes) {
			Element node = (Element) obj;
			if (node.attributeValue("xmlname")!=null&&node.attributeValue("xmlname").equals(xmlname)) {
				    Element parent = node.getParent();
				    if (!Tool.isNull(parent.attributeValue("showname"))) {
				    	return parent.attributeValue("showname");
				    }
			}
		 }
		return null;
	}
	/**
	 * <p>
	 * Description:验证code是否存在
	 * </p>
	 *
	 * @param code 报表的code
	 * @return 是否存在
	 */
	public String toValidataCode(String code) {
		// Returns the strings "false" when a name listed by getFilename equals code exactly, and
		// "true" otherwise.
		String filepath=Path.REPORTQUERY_PATH;
		List<String>filenames = getFilename(filepath);
		for (String filename : filenames) {
			if (filename.equals(code)) {
				return "false";
			}
		}
		return "true";
	}
	/**
	 * <p>
	 * Description:创建分类文件夹
	 * </p>
	 *
	 * @param paramMap 参数
	 * @return 返回结果
	 * @throws Exception
	 */
	public synchronized Map<String, String> createSort(HashMap<String, String> paramMap) throws Exception {
		// paramMap key "id" names the anchor node, and createType "child" or "brother" places the
		// new node under the anchor or beside it. sortname makes a folder; xmlname files a report.
		Map<String, String> outJSONStr= new HashMap<String, String>();
		SAXReader saxReader=new SAXReader();
		String xmlpath=Path.REPORTCATEGORY_PATH+File.separator+"querysort.xml";
		Document document = saxReader.read(new File(xmlpath));	
		boolean flag=true;
		
		String sortname=paramMap.get("sortname");
		String isfile=paramMap.get("isfile");
		String xmlname=paramMap.get("xmlname");
		String showname=paramMap.get("showname");	
		String createType=paramMap.get("createType");
	    //根据id 查询新建元素的父元素
		List list = document.selectNodes("/root//sort[@id="+ReportSortmanager.xpathLiteral(paramMap.get("id"))+"]");
	    // 兄弟节点验证名称重复
		if(!Tool.isNull(sortname)){
			Element element =(Element) list.get(0);
			List<Element> eles = new ArrayList<Element>();
			if (createType.equals("child")) {
				eles = element.elements();
			}else if (createType.equals("brother")) {
				 eles = element.getParent().elements();
			}
			 for(Element e : eles){
				 if (sortname.equalsIgnoreCase(e.attributeValue("showname"))) {
					 flag=false; 
				}   
			 }
			 if (!flag) {
				 outJSONStr.put("message","该名称已存在，请更换不重复名称");
				 outJSONStr.put("operate", "false");
				 // On a duplicate, the method returns an operate=false message and writes nothing.
				 return outJSONStr;
			}
		}
		// 根据文件名称 删除原来分类列表下的文件
		if (!Tool.isNull(xmlname)) {
		
			// Every existing entry for this report is removed first, so it ends up filed in only
			// one folder.
			List xmllist = document.selectNodes("/root//sort[@xmlname="+ReportSortmanager.xpathLiteral(paramMap.get("xmlname"))+"]");
			if (xmllist.size() > 0) {
				for (int i = 0; i < xmllist.size(); i++) {
					Element element =(Element) xmllist.get(i);
					element.getParent().elements().remove(element);
			    }		
			}	
		}
		//创建新节点
		if (list.size() > 0) {
				Element element =(Element) list.get(0);
				Element eclone = (Element) element.clone();
			eclone.elements().clear();
			eclone.setAttributeValue("id",String.valueOf(System.currentTimeMillis()));
			if (!Tool.isNull(xmlname)) {
				eclone.setAttributeValue("xmlname", xmlname);	
				// For a report, the showname is taken from the design file's property name and
				// replaces any showname parameter.
				showname=getShownameByXmlname(xmlname);
			}else {
				eclone.setAttributeValue("xmlname", "");	
			}
			if (!Tool.isNull(isfile)) {
				eclone.setAttributeValue("isfile", isfile);	
			}
			// The label is chosen in this order: sortname, then showname, then empty.
			if (!Tool.isNull(sortname)) {
				eclone.setAttributeValue("showname", sortname);		
			}else if(!Tool.isNull(showname)){
				eclone.setAttributeValue("showname", showname);
			}else{
				eclone.setAttributeValue("showname", "");	
			}
			// "child" appends to the end of the anchor's children. "brother" inserts at the
			// anchor's index, so siblings [a,b,c] with anchor b give [a,new,b,c]; if the anchor is
			// not found, the index stays 0.
			if (createType.equals("child")) {
				List<Element> elements = element.elements();
				elements.add(eclone);
			}else if (createType.equals("brother")) {
				List elements = element.getParent().elements();
				int index=0;
				for (int i = 0; i < elements.size(); i++) {
					Element e = (Element) elements.get(i);
					if (e!=null && e.attributeValue("id")!=null && e.attributeValue("id").equals(paramMap.get("id"))) {
						index = i;
						break;
					}
				}	
			   elements.add(index,eclone);
			}
		}
		saveXmlchange(document, xmlpath);
		// On success the map is empty; only the duplicate case sets operate.
		return outJSONStr;
	}
	/**
	 * 
	 * <p>
	 * Description:根据xmlname获取查询设计名称
	 * </p>
	 *
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	private  String getShownameByXmlname(String xmlname) throws Exception{
		// Returns the name attribute of the first root/property in the design file, or null when
		// xmlname is empty or there is no property.
		String showname=null;
		if (!Tool.isNull(xmlname)) {
			SAXReader saxReader=new SAXReader();
			String xmlpath=Path.REPORTQUERY_PATH+File.separator+xmlname+".xml";
			checkInsideBase(Path.REPORTQUERY_PATH, xmlpath);
			Document document = saxReader.read(new File(xmlpath));
			List selectNodes = document.selectNodes("root/property");
			if (selectNodes.size() > 0) {
				Element node =(Element) selectNodes.get(0);
				showname = node.attributeValue("name");
			}
		}
		return showname;
	}
	
	 /**
     * 
     * <p>
     * Description:保存固定查询保存到指定目录
     * </p>
     *
     * @param paramMap 包含fixreportsort(分类文件夹名称)和fixreportxmlname(固定查询文件名)
     * @return
     * @throws Exception
     */   
	public String saveReportSort(HashMap<String, String> paramMap) throws Exception {
		// Adds a report entry under the first folder in reportsort.xml whose showname equals
		// fixreportsort; if none matches, the file is written back unchanged.
		String fixreportxmlname=paramMap.get("fixreportxmlname");
		String fixreportsort=paramMap.get("fixreportsort");
		SAXReader saxReader=new SAXReader();
		String xmlpath=Path.REPORTCATEGORY_PATH+File.separator+"reportsort.xml";
		Document document = saxReader.read(new File(xmlpath));
		List sortNodes = document.selectNodes("/root//sort");
		for (Object obj : sortNodes) {
			Element sort = (Element) obj;
			if (sort.attributeValue("showname")!=null&&sort.attributeValue("showname").equals(fixreportsort)) {
				    Element addElement = sort.addElement("sort");
					addElement.addAttribute("id",System.currentTimeMillis()+"");
					addElement.addAttribute("xmlname", fixreportxmlname);
					addElement.addAttribute("showname", "");
					addElement.addAttribute("isfile", "0");
					break;
			}
			
		}
		saveXmlchange(document, xmlpath);
		return null;
	}
	/**
	 * 
	 * <p>
	 * Description:编辑分类文件夹
	 * </p>
	 *
	 * @param paramMap
	 *            编辑传过的参数
	 * @return
	 * @throws Exception
	 */
	public synchronized String editSort(HashMap<String, String> paramMap) throws Exception {
		// Renames and/or moves the folder with id sortid, relative to the node with id fileid.
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator
				+ "querysort.xml"));
		// 被编辑元素的集合
		List list = document.selectNodes("/root//sort[@id=" + ReportSortmanager.xpathLiteral(paramMap.get("sortid")) + "]");
		// 目标父元素
		List toList = document.selectNodes("/root//sort[@id=" + ReportSortmanager.xpathLiteral(paramMap.get("fileid")) + "]");
		// Nothing is changed or written unless both ids match a node.
		if (list.size() > 0 && toList.size() > 0) {
			Element element = (Element) list.get(0); // 被编辑元素
			Element toElement = (Element) toList.get(0); // 目标父元素
			if (!Tool.isNull(paramMap.get("sortname"))) {
				element.setAttributeValue("showname", paramMap.get("sortname"));
			}
			// 跟成子父节点
			if (paramMap.get("createType").equals("child")) {
				// For "child", a node already under the target is only renamed. Otherwise it is
				// deleted from its old place by id and appended under the target.
				if (!element.getParent().attributeValue("id").equals(paramMap.get("fileid"))) {
					// 根据id删除原节点
					reportXmlManagerDao.deleteXmlElement(document, "/root//sort", paramMap.get("sortid"));
					toElement.elements().add(element);
				}
				// 跟成兄弟
			} else if (paramMap.get("createType").equals("brother")) {
				// For "brother", the node is detached first and then inserted at the target's
				// index among the target's siblings. When both share a parent, the index is
				// searched after the removal, so it reflects the shortened list.
				List elements = toElement.getParent().elements();
				element.getParent().elements().remove(element);
				int index = 0;
				for (int i = 0; i < elements.size(); i++) {
					Element e = (Element) elements.get(i);
					if (e != null && e.attributeValue("id") != null
							&& e.attributeValue("id").equals(paramMap.get("fileid"))) {
						index = i;
						break;
					}
				}
				elements.add(index, element);
			}
			// 保存
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH
					+ File.separator + "querysort.xml")), format);
			writer.write(document);
			writer.close();
		}
		return null;
	}
	/**
	 * <p>
	 * Description:验证名称是存在
	 * </p>
	 *
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public String validataSortName(String name) throws Exception {
		// Returns "false" when any folder (isfile "1") anywhere in the tree has exactly this
		// showname; report entries are not compared.
		System.out.println(name);
		 SAXReader saxReader=new SAXReader();
		   Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"querysort.xml"));
		   List list = document.selectNodes("/root//sort");
		   for (Object obj : list) {
			Element element = (Element)obj;
			if (element.attributeValue("isfile")!=null && element.attributeValue("isfile").equals("1")) {
				System.out.println(element.attributeValue("showname"));
				if (element.attributeValue("showname")!=null && element.attributeValue("showname").equals(name)) {
					return "false";
				}
			}
		   }	
	return "true";
	}
	/**
	 * <p>
	 * Description:验证文件名是否存在
	 * </p>
	 *
	 * @param filename
	 * @return
	 * @throws Exception
	 */
	public String validataFilename(String filename) throws Exception {
		// Each name from REPORT_PATH has every ".xml" occurrence removed before the exact
		// comparison.
		List<String>filenames = getFilename(Path.REPORT_PATH);
		for (String name : filenames) {
			name = name.replace(".xml", "");
			if (name.equals(filename)) {
				return "false";
			}
		}
		return "true";
	}
	/**
	 * <p>
	 * Description:删除分类文件夹
	 * </p>
	 *
	 * @param paramMap
	 *            包含sortid(删除文件夹id)和xmlname(分类文件名称)
	 * @throws Exception
	 */
	public synchronized Map<String, String> deleteSort(HashMap<String, String> paramMap) throws Exception {
		// Handles two independent requests. sortid deletes a folder only if it is empty enough;
		// xmlname deletes a design's files, backing them up first, and removes all of its entries.
		Map<String, String> outJSONStr = new HashMap<String, String>();
		SAXReader saxReader = new SAXReader();
		Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH + File.separator
				+ "querysort.xml"));
		if (!Tool.isNull(paramMap.get("sortid"))) {
			List list = document.selectNodes("/root//sort[@id=" + ReportSortmanager.xpathLiteral(paramMap.get("sortid")) + "]");
			if (list.size() > 0) {
				Element element = (Element) list.get(0);
				// 判断是否有子节点且子节点下没有文件
				boolean flag = true;
				// Only direct children are checked. A subfolder blocks the delete, and a report
				// blocks it only while its design file still exists; a child with no isfile
				// attribute throws NullPointerException.
				for (Object object : element.elements()) {
					Element e = (Element) object;
					if (e.attributeValue("isfile").equalsIgnoreCase("1")) {
						flag = false;
						break;
					} else if (e.attributeValue("isfile").equalsIgnoreCase("0")) {
						String xmlfullpath = Path.REPORTQUERY_PATH + e.attributeValue("xmlname") + ".xml";
						File xmlFile = new File(xmlfullpath);
						if (xmlFile.exists()) {
							flag = false;
							break;
						}
					}
				}
				if (!flag) {
					outJSONStr.put("message", "该目录下存在子目录或报表,无法删除,请先删除该目录下的子目录或报表...");
					outJSONStr.put("operate", "false");
					return outJSONStr;
				}
				reportXmlManagerDao.deleteXmlElement(document, "/root//sort", paramMap.get("sortid"));
			}
		}
		if (!Tool.isNull(paramMap.get("xmlname"))) {
			List list = document.selectNodes("/root//sort[@xmlname=" + ReportSortmanager.xpathLiteral(paramMap.get("xmlname"))
					+ "]");
			// The files are deleted before the entries are removed, and even when no entry
			// matches.
			myFileDelete(paramMap.get("xmlname"), "true");
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					Element element = (Element) list.get(i);
					element.getParent().elements().remove(element);
				}
			}
		}
		// The file is rewritten and success is reported even when neither key is given.
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(Path.REPORTCATEGORY_PATH
				+ File.separator + "querysort.xml")), format);
		writer.write(document);
		writer.close();
		outJSONStr.put("message", "操作成功");
		outJSONStr.put("operate", "true");
		return outJSONStr;
	}
	/**
	 * <p>Description:获取父文件夹名称及id</p>
	 * @param xmlname
	 * 				报表名称  
	 * @return
	 * 				父分类文件名称及id
	 * @throws Exception
	 */
	public HashMap<String, String> getParentSort(String xmlname) throws Exception {
		// An empty xmlname yields the root folder "全部" with id "1". Otherwise each matching entry
		// overwrites the map, so the last match in document order wins, and no match gives an
		// empty map. A null xmlname throws NullPointerException.
		HashMap<String, String> paramMap=new HashMap<String, String>();
		if (!xmlname.equals("")) {
			SAXReader saxReader=new SAXReader();
			Document document = saxReader.read(new File(Path.REPORTCATEGORY_PATH+File.separator+"querysort.xml"));
			List list =  document.selectNodes("/root//sort");
				for (int i = 0; i < list.size(); i++) {
					Element element =(Element) list.get(i);
					if (element.attributeValue("xmlname")!=null&&element.attributeValue("xmlname").equals(xmlname)) {						
						paramMap.put("parentsortname", element.getParent().attributeValue("showname"));
						paramMap.put("parentsortid", element.getParent().attributeValue("id"));

					}
				}
		}else{
			//全部的id为1
			paramMap.put("parentsortname", "全部");
			paramMap.put("parentsortid", "1");

		}
		
		
		return paramMap;
	}
	/**
	 * 根据topic查找相关方案集合
	 * @param topic
	 * @return
	 * @throws Exception
	 */
	public List<Map<String,String>> findPlanByTopic(String topic) throws Exception{
		// Lists the designs in REPORTQUERY_PATH whose property topic equals topic, returning
		// showname, xmlname and lastmodifid for each visible one. File.list returns null for a
		// missing folder, which throws at filenames.length.
		List<Map<String,String>> planList = new ArrayList<Map<String,String>>();
		String userId=null;
		LoginUserModel user=LoginCache.getLoginUser();
		if (null!=user) {
			userId=user.getUserId();
		} 
		SAXReader saxReader=new SAXReader();
		String rootpath=Path.REPORTQUERY_PATH;
		String endchar = ".xml";
		String suffix = "";
		
		File rootFile=new File(rootpath);
		String[] filenames=rootFile.list();
		for (int i = 0; i < filenames.length; i++) {
			 // The suffix is taken from the last dot and compared to ".xml" ignoring case; a name
			 // with no dot gets an empty suffix and is skipped.
			 if(filenames[i].contains(".")){
				 suffix = filenames[i].substring(filenames[i].lastIndexOf("."));
	         }else{
	        	 suffix = "";
	         }
			if (endchar.equalsIgnoreCase(suffix)) {// 只处理xml文件
				String xmlname = filenames[i].replace(".xml", "");
				File xmlFile = new File(Path.REPORTQUERY_PATH  + filenames[i]);
				long lastmodifid=xmlFile.lastModified();
				// Each design is parsed and is expected to have a property element under its root.
				Document document = saxReader.read(xmlFile); 
				String curTopic = document.getRootElement().element("property").attributeValue("topic");
				String showname = document.getRootElement().element("property").attributeValue("name");
				if (StringUtils.equals(topic, curTopic)) {
					Map<String,String> resultMap =  new HashMap<String, String>();
					resultMap.put("showname", showname);
					resultMap.put("xmlname", xmlname);
					resultMap.put("lastmodifid", String.valueOf(lastmodifid));
					
					String isAuth=document.getRootElement().element("property").attributeValue("isAuth");
					// When isAuth is "true", the design is listed only for the logged-in user who
					// created it or appears in authUsers; with no logged-in user it is hidden.
					// Otherwise it is listed for everyone.
					if("true".equals(isAuth)){
						String createUser=document.getRootElement().element("property").attributeValue("createUser");
						String authUsers=document.getRootElement().element("property").attributeValue("authUsers");
						List<String> authUserList=new ArrayList<String>();
						if (authUsers!=null) {
							// authUsers is split on commas without trimming, so "u1, u2" yields "
							// u2", which will not match "u2".
							authUserList=new ArrayList<String>(Arrays.asList(authUsers.split(",")));
						}
						if (userId!=null&&(userId.equals(createUser)||authUserList.contains(userId))) {
							planList.add(resultMap);
						}						
					}else{
						planList.add(resultMap);
					}
				}
			}
		}
		// Sorts by lastmodifid, compared as strings and descending; millisecond values with the
		// same digit count order as numbers do, so the newest comes first.
		Collections.sort(planList, new Comparator<Map<String,String>>() {
		@Override
		public int compare(Map<String, String> o1, Map<String, String> o2) {
			String lastmodifid2=o2.get("lastmodifid");
			String lastmodifid1=o1.get("lastmodifid");
					return lastmodifid2.compareTo(lastmodifid1);
				}
		});
		return planList;
	}
}
