/*
 * Builds or refreshes a report XML definition from a metadata topic fetched through MetaApi. Both
 * public entry points read the API base address into the shared url field, fetch the topic, write
 * its output and sort columns, add query conditions for its condition columns, and then point the
 * report's data section at SQL generated for the topic and its data source. saveXmlContent also
 * sets the titles, registers a topicCode request parameter and places the report in the catalog
 * tree. The report file is read and rewritten directly with dom4j, and getReportXmlFile keeps
 * every such file inside the report directory.
 */
package ths.jdp.report.meta.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ths.jdp.api.MetaApi;
import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.datasource.dao.ReportDataSource;
import ths.jdp.report.datasource.dao.ReportXmlDao;
import ths.jdp.report.fixedreport.bean.ReportXmlDataCol;
import ths.jdp.report.fixedreport.bean.ReportXmlParam;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManagerColumnService;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManagerDataService;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManagerFileService;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManagerFormatService;
import ths.jdp.report.meta.util.MetaTopicUtil;
import ths.jdp.report.reportcategory.service.ReportSortmanager;

@Service
public class MetaReportService {

	private static final Logger log = LoggerFactory.getLogger(MetaReportService.class);

	@Autowired
	private ReportXmlManagerColumnService reportXmlManagerColumnService;

	@Autowired
	private ReportXmlManagerDataService reportXmlManagerDataService;

	@Autowired
	private ReportXmlManagerFormatService reportXmlManagerFormatService;

	@Autowired
	private ReportSortmanager sortmanager;

	@Autowired
	private ReportXmlManagerFileService reportXmlManagerFileService;

	@Autowired
	protected ReportXmlDao reportXmlManagerDao;
	
	/**
	 * Metadata API base address. Each public entry point assigns it first, and setReportXmlSql
	 * reads it, so that method only works after one of them has set it.
	 */
	private String url = null;

	/**
	 * Creates a report from a topic. Columns are written before the ReportXmlParse is constructed,
	 * queries and SQL follow, and catalog registration comes last.
	 */
	public void saveXmlContent(String topicCode, String xmlname, String sortId, HttpServletRequest request) throws Exception {
		url = PropertyConfigure.getProperty("jdp.meta.api.context").toString();
		
		MetaApi metaApi = MetaApi.getInstance();

		// The topic map is read for its "columns" list, its "columnSrc" value and its "topicName".
		Map<String, Object> topicInfo = metaApi.getTopicInfo(url, topicCode);
		writeColumn(topicInfo, xmlname);

		ReportXmlParse xmlParse = new ReportXmlParse(request, xmlname, false);

		// The topic name is used for both the main title and the second title.
		setTitle(xmlname, String.valueOf(topicInfo.get("topicName")));
		
		writeQuery(topicInfo, xmlParse);

		// Registers a parameter named topicCode whose content is the topic code, with format
		// "request".
		ReportXmlParam param = new ReportXmlParam();
		param.setName("topicCode");
		param.setReplace("topicCode");
		param.setContent(topicCode);
		param.setFormat("request");
		reportXmlManagerDataService.managerParam(param, xmlname);

		// 设置明细表的数据源
		setReportXmlSql(xmlParse, topicCode, metaApi);

		insertToCatalog(xmlname, sortId);
	}

	/**
	 * 设置数据源。
	 * @param dataSource
	 * @throws Exception
	 */
	private void setDynamicDataSource(Map<String, Object> dataSource) throws Exception {
		// Looks up the data source bean by name and passes the topic's data source map to it as a
		// raw Map.
		ReportDataSource reportDataSource = (ReportDataSource) SpringContextHelper.getBean("reportDataSource");
		reportDataSource.updateDatasource((Map) dataSource);
	}

	/**
	 * Returns without touching the XML or the data source when the topic's data source has no
	 * non-null jdbcUrl.
	 */
	private void setReportXmlSql(ReportXmlParse xmlParse, String topicCode, MetaApi metaApi) throws Exception {
		Map<String, Object> dataSource = metaApi.getDatasourceInfoByTopicCode(url, topicCode);
		if (!dataSource.containsKey("jdbcUrl") || dataSource.get("jdbcUrl") == null) {
			return ;
		}
		
		HashMap<String, String> paramMap = xmlParse.getParamMap();
		// The toolbar query list is fetched here, but the return value is not used.
		xmlParse.getReportToolbar().getQuerys();

		Map<String, Object> whereMap = new HashMap<String, Object>();
		String pkName = paramMap.get("pkName");
		String pkValue = paramMap.get("pkValue");
		// Adds a primary-key filter only when both request values are present. For example,
		// pkName=ID and pkValue=7 give whereMap {ID:"="}, and paramMap gains ID=7 before
		// getTopicSql is called.
		if (!Tool.isNull(pkName) && !Tool.isNull(pkValue)) {
			whereMap.put(pkName, "=");
			paramMap.put(pkName, pkValue);
		}
		
		// 获取主题的SQL
		String sql = metaApi.getTopicSql(url, topicCode, paramMap, whereMap);

		// If datasourceCode is absent, String.valueOf stores the text "null".
		xmlParse.getXmldata().setDatasource(String.valueOf(dataSource.get("datasourceCode")));
		xmlParse.getXmldata().setDatatext(sql);
		xmlParse.getXmldata().setDatatype("sql");

		// The XML file is rewritten before the data source is registered with the report data
		// source bean.
		updateReport(xmlParse);

		setDynamicDataSource(dataSource);
	}

	/**
	 * 更新xml中sql。
	 * @param xmlParse
	 * @throws IOException
	 * @throws DocumentException 
	 */
	private void updateReport(ReportXmlParse xmlParse) throws IOException, DocumentException {
        // Parses the report file and sets the data attributes, the SQL text and the creator
        // attributes. It then overwrites the same file as pretty-printed UTF-8.
        File reportFile = getReportXmlFile(xmlParse.getXmlname());
        SAXReader saxReader = new SAXReader();
        Document document = saxReader.read(reportFile);
        
        updateXmlAttribute(document, "/root/data/@datasource", xmlParse.getXmldata().getDatasource());
        updateXmlAttribute(document, "/root/data/@datatype", xmlParse.getXmldata().getDatatype());
        
        updateXmlData(document, "/root/data", xmlParse.getXmldata().getDatatext());
        
        // Switches the report's creator to the SQL-based creator class, with datasourceType "sql".
        updateXmlAttribute(document, "/root/creator/@classpath", "ths.jdp.report.fixedreport.service.creator.ReportSql");
        updateXmlAttribute(document, "/root/creator/@datasourceType", "sql");
        
        OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
        // The output stream is opened only after the read has finished, because opening it
        // truncates the file.
        XMLWriter writer = new XMLWriter(new FileOutputStream(reportFile), format);
        //写入新XML文档
        writer.write(document);
        writer.close();  
	}

	/**
	 * 获取报表目录下的xml文件。
	 * @param xmlname
	 * @return 报表xml文件
	 * @throws IOException
	 */
	private File getReportXmlFile(String xmlname) throws IOException {
		// Resolves the file and rejects any name whose canonical path falls outside REPORT_PATH.
		// For example, "../x" escapes the directory and raises an IOException.
		File base = new File(Path.REPORT_PATH + File.separator);
		File file = new File(Path.REPORT_PATH + File.separator + xmlname + ".xml");
		String basePath = base.getCanonicalPath();
		// The trailing separator makes the prefix test exact, so a sibling directory such as
		// "reports2" does not pass a check against a base named "reports".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("报表文件不在报表目录中：" + xmlname);
		}
		return file;
	}

	/**
	 * 更新属性值
	 * @param document
	 * @param xpath
	 * @param attrValue
	 */
	private void updateXmlAttribute(Document document, String xpath, String attrValue) {
		// Every node matched by the XPath is cast to Attribute and given the value. When nothing
		// matches, nothing changes.
		List list = document.selectNodes(xpath);
        Iterator iterator = list.iterator();  
        while( iterator.hasNext() ){  
            Attribute attribute = (Attribute)iterator.next();
            attribute.setValue(attrValue);
        } 
	}
	
	/**
	 * 更新数据
	 * @param document
	 * @param xpath
	 * @param textValue
	 */
	private void updateXmlData(Document document, String xpath, String textValue) {
		// For each matched element, removes only the first CDATA child, then appends a new CDATA
		// section with the text. Other text nodes are left in place.
		List list = document.selectNodes(xpath);
        Iterator iterator = list.iterator();  
        while( iterator.hasNext() ){  
            Element element = (Element)iterator.next();
            
            Iterator iter = element.content().iterator();
            Node n = null;
            while( iter.hasNext() ){
            	n = (Node)iter.next();
            	if(n.CDATA_SECTION_NODE == n.getNodeType()){
            		element.remove(n);
            		// The loop stops right after the removal, so the iterator is not advanced over
            		// the modified content list.
            		break;
            	}
            }
            element.addCDATA(textValue);
        }
	}
	
	/**
	 * 设置报表标题。
	 * @param xmlname
	 * @param topicName
	 * @throws Exception
	 */
	private void setTitle(String xmlname, String topicName) throws Exception {
		// Passes the topic name to the file service as both the main title and the second title.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("maintitle", topicName);
		paramMap.put("secondtitle", topicName);
		reportXmlManagerFileService.setTitle(paramMap, xmlname);
	}

	/**
	 * 将报表加入到目录树上。
	 * @param xmlname
	 * @throws Exception
	 */
	private void insertToCatalog(String xmlname, String sortId) throws Exception {
		// A blank sortId falls back to the parent node id "666".
		if (Tool.isNull(sortId)) {
			sortId = "666";
		}
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// These values are passed as-is to createSort, with the target catalog node id in "id".
		paramMap.put("isfile", "0");
		paramMap.put("createType", "child");
		paramMap.put("id", sortId);
		paramMap.put("xmlname", xmlname);

		sortmanager.createSort(paramMap);
	}

	/**
	 * Refreshes an existing report. It fails fast when the API address is blank, and it skips the
	 * title, the topicCode parameter and the catalog step that saveXmlContent performs.
	 */
	public void updateXmlContent(String topicCode, String xmlname, HttpServletRequest request) throws Exception {
		url = PropertyConfigure.getProperty("jdp.meta.api.context").toString();
		if (Tool.isNull(url)) {
			log.error("jdp.meta.api.context配置不能为空！");
			throw new RuntimeException("jdp.meta.api.context配置不能为空！");
		}
		
		MetaApi metaApi = MetaApi.getInstance();

		Map<String, Object> topicInfo = metaApi.getTopicInfo(url, topicCode);
		writeColumn(topicInfo, xmlname);

		ReportXmlParse xmlParse = new ReportXmlParse(request, xmlname, false);
		
		writeQuery(topicInfo, xmlParse);
		
		setReportXmlSql(xmlParse, topicCode, metaApi);
	}
	
	@SuppressWarnings("unchecked")
	private void hideColumn(Map<String, Object> topicInfo, String xmlname, ReportXmlParse xmlParse) throws Exception {
		List<Map<String, Object>> columns = (List<Map<String, Object>>) topicInfo.get("columns");
		// 列信息
		Map<String, Map<String, String>> datacolsmap = xmlParse.getDatacolsmap();

		// 需要隐藏的列索引，以及所有输出列的列名。
		Set<String> hideColumnSet = new HashSet<String>();
		Set<String> allColumnSet  = new HashSet<String>();
		
		String columnSrc = String.valueOf(topicInfo.get("columnSrc"));
		
		for (Map<String, Object> column: columns) {
			String topicColumnType = String.valueOf(column.get("topicColumnType"));
			if ("3".equals(topicColumnType)) {
				String columnCode = MetaTopicUtil.getColumnCode(columnSrc, column);
				
				Map<String, String> datacol = datacolsmap.get(columnCode);
				if (datacol != null) {
					String index = datacol.get("index");
					// 新索引(格式为：从1开始)
					index = String.valueOf(Integer.parseInt(index)+1);
					
					String isShow = String.valueOf(column.get("isShow"));
					allColumnSet.add(columnCode);
					if ("false".equals(isShow)) {
						hideColumnSet.add(index);
					}
				}
			}
		}

		for (Map<String, Object> column: columns) {
			String topicColumnType = String.valueOf(column.get("topicColumnType"));
			if (!"3".equals(topicColumnType)) {
				String columnCode = MetaTopicUtil.getColumnCode(columnSrc, column);
				
				Map<String, String> datacol = datacolsmap.get(columnCode);
				if (datacol != null) {
					String index = datacol.get("index");
					// 新索引(格式为：从1开始)
					index = String.valueOf(Integer.parseInt(index)+1);
					
					if (!allColumnSet.contains(columnCode)) {
						hideColumnSet.add(index);
					}
				}
			}
		}

		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("xmlname", xmlname);
		paramMap.put("hiddentype", "setHiddenCol");
		// The HashSet gives no defined order to the joined list, and an empty set yields an empty
		// col value.
		paramMap.put("col", StringUtils.join(hideColumnSet, ","));
		paramMap.put("row", "");
		reportXmlManagerDataService.saveHidden(paramMap, xmlname);
	}
	
	@SuppressWarnings("unchecked")
	private void setAlign(Map<String, Object> topicInfo, String xmlname, ReportXmlParse xmlParse) throws Exception {
		List<Map<String, Object>> columns = (List<Map<String, Object>>) topicInfo.get("columns");
		// 列信息
		Map<String, Map<String, String>> datacolsmap = xmlParse.getDatacolsmap();

		// 需要居左对齐的列。
		Set<String> leftColumnSet = new HashSet<String>();
		// 需要居右对齐的列。
		Set<String> rightColumnSet = new HashSet<String>();

		String columnSrc = String.valueOf(topicInfo.get("columnSrc"));
		for (Map<String, Object> column: columns) {
			String columnCode = MetaTopicUtil.getColumnCode(columnSrc, column);
			
			Map<String, String> datacol = datacolsmap.get(columnCode);
			if (datacol != null) {
				String index = datacol.get("index");
				// 新索引(格式为：从1开始)
				index = String.valueOf(Integer.parseInt(index)+1);
				
				if ("table".equalsIgnoreCase(columnSrc)) {
					// Table-sourced columns carry their data type in a nested "instance" map.
					Map<String, Object> instance = (Map<String, Object>) column.get("instance");
					String columnDataType = String.valueOf(instance.get("columnDatatype"));
					if ("number".equalsIgnoreCase(columnDataType)) {
						rightColumnSet.add(index);
					} else if ("date".equalsIgnoreCase(columnDataType) 
							|| "datetime".equalsIgnoreCase(columnDataType)
							|| "timestamp".equalsIgnoreCase(columnDataType)) {
						// 居中。
					} else {
						leftColumnSet.add(index);
					}
				} else if ("dataset".equalsIgnoreCase(columnSrc)) {
					
					leftColumnSet.add(index);
				}
			}
		}

		if (leftColumnSet.size() > 0) {
			HashMap<String, String> leftMap = new HashMap<String, String>();
			leftMap.put("xmlname", xmlname);
			leftMap.put("scopetype", "setAlignCol");
			leftMap.put("col", StringUtils.join(leftColumnSet, ","));
			leftMap.put("value", "left");
			reportXmlManagerFormatService.saveAlign(leftMap, xmlname);
		}
		
		if (rightColumnSet.size() > 0) {
			HashMap<String, String> rightMap = new HashMap<String, String>();
			rightMap.put("xmlname", xmlname);
			rightMap.put("scopetype", "setAlignCol");
			rightMap.put("col", StringUtils.join(rightColumnSet, ","));
			rightMap.put("value", "right");
			reportXmlManagerFormatService.saveAlign(rightMap, xmlname);
		}

		// 如果居左或者居右，则默认一行居中。
		if (leftColumnSet.size() > 0 || rightColumnSet.size() > 0) {
			HashMap<String, String> middleMap = new HashMap<String, String>();
			middleMap.put("xmlname", xmlname);
			middleMap.put("scopetype", "setAlignRow");
			middleMap.put("row", "1");
			middleMap.put("value", "center");
			reportXmlManagerFormatService.saveAlign(middleMap, xmlname);
		}
	}

	/**
	 * 将元数据库中的内容写入列中。
	 * @param topicInfo
	 */
	@SuppressWarnings("unchecked")
	private void writeColumn(Map<String, Object> topicInfo, String xmlname) {
		List<Map<String, Object>> columns = (List<Map<String, Object>>) topicInfo.get("columns");
		// Keyed by column id, so repeated ids update a single entry.
		LinkedHashMap<String, ReportXmlDataCol> columnMap = new LinkedHashMap<String, ReportXmlDataCol>();

		String columnSrc = String.valueOf(topicInfo.get("columnSrc"));
		for (Map<String, Object> column: columns) {
			buildDataCol(columnSrc, column, columnMap);
		}
		
		for (Map<String, Object> column: columns) {
			setColSortOrQuery(columnSrc, column, columnMap);
		}

		ArrayList<ReportXmlDataCol> columnList = new ArrayList<ReportXmlDataCol>();

		Iterator<Map.Entry<String, ReportXmlDataCol>> iterator = columnMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ReportXmlDataCol> entry = iterator.next();
			columnList.add(entry.getValue());
		}

		Collections.sort(columnList, new Comparator<ReportXmlDataCol>(){
			@Override
			public int compare(ReportXmlDataCol o1, ReportXmlDataCol o2) {
				Integer index1 = Integer.valueOf(o1.getIndex());
				Integer index2 = Integer.valueOf(o2.getIndex());
				return index1.compareTo(index2);
			}
		});

		reportXmlManagerColumnService.insertColumnXml(columnList, xmlname);
	}

	/**
	 * 从元数据中封装出这样的列实体。
	 * @param columnInfo 从元数据取出的列信息。
	 * @param allColumnMap 封装成的列实体集合
	 */
	private void buildDataCol(String columnSrc, Map<String, Object> columnInfo, LinkedHashMap<String, ReportXmlDataCol> allColumnMap) {
		String topicColumnType = String.valueOf(columnInfo.get("topicColumnType"));
		if ("3".equals(topicColumnType)) {	// 输出列
			String columnId = MetaTopicUtil.getColumnId(columnSrc, columnInfo);
			
			ReportXmlDataCol dataCol = allColumnMap.get(columnId);
			if (dataCol == null) {
				dataCol = new ReportXmlDataCol();
				allColumnMap.put(columnId, dataCol);
			}
			dataCol.setColname(MetaTopicUtil.getColumnCode(columnSrc, columnInfo));
			
			// 列中文名
			String coldescr = String.valueOf(columnInfo.get("quotaColumnName"));
			dataCol.setColdescr(coldescr);
			
			// 列在元数据页面中的顺序
			String index = String.valueOf(columnInfo.get("topicColumnSort"));
			dataCol.setIndex(index);
			
			String show = String.valueOf(columnInfo.get("isShow"));
			if (!"false".equals(show)) {
				show = "true";
			}
			dataCol.setShow(Boolean.valueOf(show));
			dataCol.setInit(Boolean.valueOf(show));
		}
	}

	private void setColSortOrQuery(String columnSrc, Map<String, Object> columnInfo, LinkedHashMap<String, ReportXmlDataCol> allColumnMap) {
		String topicColumnType = String.valueOf(columnInfo.get("topicColumnType"));
		
		// Looked up for every column type, but used only for sort columns (type "2").
		String columnId = MetaTopicUtil.getColumnId(columnSrc, columnInfo);
		ReportXmlDataCol dataCol = allColumnMap.get(columnId);
		
		// A sort column that is not also an output column is added hidden but initialised. Its
		// index is computed after the put, so with three columns already present the size becomes
		// 4 and the index is "5".
		if (dataCol == null && "2".equals(topicColumnType)) { // 排序列
			dataCol = new ReportXmlDataCol();
			
			allColumnMap.put(columnId, dataCol);
			
			dataCol.setShow(false);
			dataCol.setInit(true);
			dataCol.setIndex(String.valueOf(allColumnMap.size()+1));
			
			dataCol.setColname(MetaTopicUtil.getColumnCode(columnSrc, columnInfo));
			// 列中文名
			String coldescr = MetaTopicUtil.getColumnName(columnSrc, columnInfo);
			dataCol.setColdescr(coldescr);
		}
		
		// Marks the column as a default sort, whether it was newly created or was an existing
		// output column.
		if ("2".equals(topicColumnType)) { 	// 如果是排序列
			// "0" maps to asc and "1" to desc. Any other value is stored unchanged.
			String sortdirect = String.valueOf(columnInfo.get("sortColumnSortType")); // 0:asc, 1:desc
			if ("0".equals(sortdirect)) {
				sortdirect = "asc";
			} else if ("1".equals(sortdirect)) {
				sortdirect = "desc";
			}
			dataCol.setDefaultsort("on");
			dataCol.setSortdirect(sortdirect);
		}
	}

	@SuppressWarnings("unchecked")
	private void writeQuery(Map<String, Object> topicInfo, ReportXmlParse xmlParse) throws Exception {
		List<Map<String, Object>> columns = (List<Map<String, Object>>) topicInfo.get("columns");

		String columnSrc = String.valueOf(topicInfo.get("columnSrc"));
		for (Map<String, Object> column: columns) {
			buildQuery(columnSrc, column, xmlParse);
		}
	}

	/**
	 * For condition columns (type "1"), re-reads the report file on each call and returns if a
	 * query with the same id already exists. Otherwise it builds the query attributes and saves
	 * them through saveWhere.
	 */
	private void buildQuery(String columnSrc, Map<String, Object> columnInfo, ReportXmlParse xmlParse) throws Exception {

		String topicColumnType = String.valueOf(columnInfo.get("topicColumnType"));
		String xmlname = xmlParse.getXmlname();

		if ("1".equals(topicColumnType)) { // 条件列
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String name = MetaTopicUtil.getColumnCode(columnSrc, columnInfo);
			String id = MetaTopicUtil.getColumnId(columnSrc, columnInfo);
			
			SAXReader saxReader = new SAXReader();
	        Document document = saxReader.read(getReportXmlFile(xmlname));

	        // 已存在的查询条件不再重复添加
	        Element query = reportXmlManagerDao.selectXmlElement(document, "/root/toolbar/querys/query", "id", id);
	        if (query != null) {
	        	return ;
	        }
			
			paramMap.put("id", id); 
			paramMap.put("name", name);
			paramMap.put("showname", MetaTopicUtil.getColumnName(columnSrc, columnInfo));
			paramMap.put("querysourcetype", "datacols");
			
			String queryColumnContrastMode = String.valueOf(columnInfo.get("queryColumnContrastMode"));	// 对比方式
			paramMap.put("contrast", MetaTopicUtil.transferContrastMode(queryColumnContrastMode));
			
			String queryColumnControlType = String.valueOf(columnInfo.get("queryColumnControlType"));
			paramMap.put("type", transferControlType(queryColumnControlType));	// 控件类型
			
			String queryColumnDateType = String.valueOf(columnInfo.get("queryColumnDateType"));
			paramMap.put("datetype", MetaTopicUtil.transferDateType(queryColumnDateType));	// 日期类型
			
			// The default value references the column's own code, so a code of AREA gives
			// "{AREA}".
			paramMap.put("defaultvalue", "{" + name + "}");	// 默认值
			String queryColumnDictionary = String.valueOf(columnInfo.get("queryColumnDictionary"));
			// A dictionary value that Tool.isNull treats as blank is stored as an empty string.
			if (Tool.isNull(queryColumnDictionary)) {
				queryColumnDictionary = "";
			}
			paramMap.put("meta_dictionary", queryColumnDictionary);	// 数据字典
			reportXmlManagerDataService.saveWhere(paramMap, xmlname, xmlParse);
		}
	}
	
	/**
	 * 转换主题控件类型。
	 * @param topicType 主题类型
	 * @return 标准的控件类型。
	 */
	private String transferControlType(String topicType) {
		String returnValue = null;
		
		if (Tool.isNull(topicType)) {
			returnValue = "";
		} else {
			returnValue = topicType.toLowerCase();
			if ("date_to_date".equals(returnValue)) {
				returnValue = "date~date";
			}
		}
		
		return returnValue;
	}
}
