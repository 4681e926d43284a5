/*
 * Reads a report definition XML with dom4j and turns it into beans (parameters, script, data set,
 * column list, toolbar with queries and buttons, creator, actions, paging and map settings) that
 * callers read through the getters. Parameter values are gathered first into paramMap from the
 * login session, the request, custom resources and SQL queries. Every later step passes attribute
 * text through reparm, which fills {key} placeholders from paramMap, so parseParam must run before
 * the other steps. parseData must also come before parseToolbar, which copies the data source into
 * each query, and parseDataCols must come before it too, since select options can fall back to
 * column text. paramOrderMapUseList records the order in which keys were added to paramMap.
 */
package ths.jdp.report.fixedreport.service;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

import ths.jdp.api.MetaApi;
import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.model.LoginUserModel;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.auth.bean.ReportAuthContext;
import ths.jdp.report.auth.bean.ReportAuthResult;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;
import ths.jdp.report.enums.BaseCreator;
import ths.jdp.report.fixedreport.bean.ReportCreator;
import ths.jdp.report.fixedreport.bean.ReportPageConfig;
import ths.jdp.report.fixedreport.bean.ReportToolbar;
import ths.jdp.report.fixedreport.bean.ReportToolbarOperation;
import ths.jdp.report.fixedreport.bean.ReportToolbarQuery;
import ths.jdp.report.fixedreport.bean.ReportXmlAction;
import ths.jdp.report.fixedreport.bean.ReportXmlData;
import ths.jdp.report.fixedreport.bean.ReportXmlParam;

/**
 * Each instance serves one HttpServletRequest; the constructors that take a report name parse at
 * once, and the others leave every field at its default until checkXmlFile or the setters fill it.
 */
public class ReportXmlParse {
	private final static Logger log = LoggerFactory.getLogger(ReportXmlParse.class);
	// 参数容器(最前面的参数是reportvalue.xml里面的数据展现形式之分sql(数据库读取数据)、request(request请求域读取数据)，就是直接读取变量值)
	private HashMap<String, String> paramMap = new HashMap<String, String>();
	/**
	 * Keys in the order they were put into paramMap; a key can occur more than once, and
	 * authQuerys updates paramMap without adding keys here.
	 */
	private ArrayList<String> paramOrderMapUseList=new ArrayList<String>();
	/**
	 * Holds only parameters whose format is request, custom or sql; a param element with any other
	 * format is read but stored nowhere.
	 */
	private ArrayList<ReportXmlParam> paramList = new ArrayList<ReportXmlParam>();
	/**
	 * Looked up first by whereToParam; a non-blank entry here is returned as is, without
	 * consulting the request or session.
	 */
	private HashMap<String,String> requestMap = new HashMap<String,String>();
	// 数据配置容器
	private ReportXmlData xmldata = new ReportXmlData();
	// 字段源
	private Map<String,Map<String,String>> datacolsmap=new HashMap<String, Map<String,String>>();
	/**
	 * Column maps in document order; datacolsmap indexes the same map objects by colname, so a
	 * repeated colname keeps both entries here but only the later one in the map.
	 */
	private ArrayList<Map<String,String>> datacolslist=new ArrayList<Map<String,String>>();
	// 操作列表
	private ArrayList<ReportXmlAction> xmlActiomList = new ArrayList<ReportXmlAction>();
	// 工具栏容器
	private ReportToolbar reportToolbar = new ReportToolbar();
	// 脚本容器
	private String reportScript = "";
	// request信息
	private HttpServletRequest request;
	
	// 报表数据集xml解析的同时是否在使用数据集参数
	private boolean replaceFromParam=true;
	/**
	 * Bare report name from the constructor; parseDateSet overwrites it with the full file path,
	 * and authQuerys uses whatever value it holds as the lookup key.
	 */
	private String xmlname;
	// 报表生成器
	private ReportCreator reportCreator;
	private ReportCreator reportcreatertemp;
	/**
	 * Built by parseDataCols as comma-joined "colname direction" pairs and never reset, so a
	 * second parse on the same instance appends.
	 */
	private String defaultsort="";
	private ReportPageConfig pageConfig;
	private String finalSql;
	/**
	 * Set only by parse(), as the re-serialized document text.
	 */
	private String xmlContent;
	
	/**
	 * Leaves request null, while parseParam and whereToParam read from request, so checkXmlFile
	 * needs an instance built with a request.
	 */
	public ReportXmlParse() {}
	
	/**
	 * Stores the request without parsing; used before checkXmlFile or when fields are filled
	 * through setters.
	 */
	public ReportXmlParse(HttpServletRequest request) throws Exception {
		this.request = request;
	}
	
	public ReportXmlParse(HttpServletRequest request, String xmlname) throws Exception {
		this.request = request;
		this.xmlname = xmlname;
		// 解析报表配置及编译
		parse();
	}
	
	/**
	 * The flag is stored directly into replaceFromParam: true keeps placeholder substitution on,
	 * false makes reparm, reparmApiRaw, reparmMongoDB and replaceSqlParam return their input
	 * unchanged.
	 */
	public ReportXmlParse(HttpServletRequest request, String xmlname,boolean noReplaceParam) throws Exception {
		this.request = request;
		this.xmlname = xmlname;
		this.replaceFromParam=noReplaceParam;
		// 解析报表配置及编译
		parse();
	}
	
	/**
	 * When false, parseToolbar skips authQuerys, so query defaults and option lists are not
	 * narrowed by the report's auth result.
	 */
	private boolean inAuth = true;
	public ReportXmlParse(HttpServletRequest request, String xmlname,boolean noReplaceParam,boolean inAuth) throws Exception {
		this.request = request;
		this.xmlname = xmlname;
		this.replaceFromParam=noReplaceParam;
		this.inAuth = inAuth;
		// 解析报表配置及编译
		parse();
	}
	
	/**
	 * Reads the definition from the data set directory via parseDateSet instead of the report
	 * directories used by parse.
	 */
	public ReportXmlParse(HttpServletRequest request, String xmlname,boolean noReplaceParam,String data) throws Exception {
		this.request = request;
		this.xmlname = xmlname;
		this.replaceFromParam=noReplaceParam;
		// 解析报表配置及编译
		parseDateSet();
	}
	
	/**
	 * 解析报表数据集配置
	 * 
	 * @throws Exception
	 */
	private void parseDateSet() throws Exception {
		// The full path replaces xmlname, so getXmlname and authQuerys see the path rather than
		// the bare name after this constructor.
		xmlname = Path.REPORTDATASET_PATH+ File.separator + xmlname + ".xml";
		File xmlfile = new File(xmlname);
		if (xmlfile.exists()) {
			SAXReader reader = new SAXReader();
			try {
				Document document = reader.read(new File(xmlname));
				Element root = document.getRootElement();
				parseParam(root);
				parseScript(root);
				// Same step order as parse, except that xmlContent is not kept and no gis element
				// is read.
				parseData(root);
				parseDataCols(document);
				parseToolbar(root);
				parseCreator(root);
				parseAction(root);
				parsePageConfig(root);
			} catch (DocumentException e) {
				// A malformed document is only printed; the instance keeps whatever the steps
				// before the failure had filled in.
				e.printStackTrace();
			}
		} else {
			System.out.println(xmlname + "文件不存在!");
		}
	}

	/**
	 * 解析报表配置
	 * 
	 * @throws Exception
	 */
	private void parse() throws Exception {
		// Tries REPORT_PATH first and falls back to REPORTQUERYFIX_PATH; the fallback appends the
		// name with no separator, so that constant has to end with one.
		String xmlfullname = Path.REPORT_PATH + File.separator + xmlname + ".xml";
		File xmlfile = new File(xmlfullname);
		if (!xmlfile.exists()){
			xmlfullname = Path.REPORTQUERYFIX_PATH + xmlname + ".xml";
			xmlfile = new File(xmlfullname);
		}
		
		if (xmlfile.exists()) {
			SAXReader reader = new SAXReader();
			try {
				Document document = reader.read(new File(xmlfullname));
				xmlContent = document.asXML();
				Element root = document.getRootElement();
				// Order matters: parameters first so that later reparm calls can resolve {key},
				// data before toolbar for the query data source, and columns before toolbar for
				// option SQL.
				parseParam(root);
				parseScript(root);
				parseData(root);
				parseDataCols(document);
				parseToolbar(root);
				parseCreator(root);
				parseAction(root);
				parsePageConfig(root);
				parseGis(root);
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println(xmlfullname + "文件不存在!");
		}
	}
	
	/**
	 * 校验报表配置，校验不会真实请求数据
	 * @param xmlcontent xml内容
	 * @return
	 */
	public boolean checkXmlFile(String xmlcontent) throws UnsupportedEncodingException {
		// The text is encoded as UTF-8 bytes so the parser decodes it from a byte stream rather
		// than relying on the platform charset.
		InputSource source = new InputSource(new ByteArrayInputStream(xmlcontent.getBytes("utf-8")));
		SAXReader reader = new SAXReader();
		try {
			// 禁止加载外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = reader.read(source);
			Element root = document.getRootElement();
			// Unlike parse, parseCreator runs before parseDataCols, and neither the page nor the
			// gis element is read; any exception thrown by a step is printed and turned into
			// false.
			parseParam(root);
			parseScript(root);
			parseData(root);
			parseCreator(root);
			// 校验字段配置
			parseDataCols(document);
			// 校验查询条件
			parseToolbar(root);
			// 校验操作
			parseAction(root);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	private void parsePageConfig(Element root) throws Exception {
		// A fresh config is created even when there is no page element, so getPageConfig is
		// non-null after parsing; only the first page element is read.
		pageConfig = new ReportPageConfig();
		Iterator iterData = root.elementIterator("page");
		if (iterData.hasNext()) {
			Element elePage = (Element) iterData.next();
			pageConfig.setTotal(elePage.attributeValue("total"));
			// pagetype and cacheMinute are set only when present, so the bean's own defaults
			// survive; the other attributes are copied raw, without reparm.
			if(!Tool.isNull(elePage.attributeValue("pagetype"))){
				pageConfig.setPagetype(elePage.attributeValue("pagetype"));
			} 
			pageConfig.setPage(elePage.attributeValue("page"));
			pageConfig.setPageTotal(elePage.attributeValue("pageTotal"));
			pageConfig.setFirstPage(elePage.attributeValue("firstPage"));
			pageConfig.setLastPage(elePage.attributeValue("lastPage"));
			pageConfig.setJumpPage(elePage.attributeValue("jumpPage"));
			pageConfig.setNexPrevious(elePage.attributeValue("nexPrevious"));
			pageConfig.setNumPage(elePage.attributeValue("numPage"));
			pageConfig.setShowTempPageSize(elePage.attributeValue("showTempPageSize"));
			pageConfig.setTempPageSize(elePage.attributeValue("tempPageSize"));
			if(!Tool.isNull(elePage.attributeValue("cacheMinute"))){
				pageConfig.setCacheMinute(elePage.attributeValue("cacheMinute"));
			} 
		}
	}
	/**
	 * 解析自定义变量
	 * 
	 * @param root
	 */
	private void parseParam(Element root) throws Exception {
		// Only the first paramlist element is used.
		Iterator iterParamList = root.elementIterator("paramlist");
		
		/**
		 * 往paramMap参数中添加参数信息
		 */
		if(null!=request.getSession(false) && request.getSession(false).getAttribute("login_session_user_info")!=null){
			LoginUserModel login=(LoginUserModel)request.getSession(false).getAttribute("login_session_user_info");
			
			paramMap.put("ths_loginid", login.getUserId());
			paramOrderMapUseList.add("ths_loginid");
			
			paramMap.put("ths_loginname", login.getLoginName());
			paramOrderMapUseList.add("ths_loginname");
			
			paramMap.put("ths_username", login.getUserName());
			paramOrderMapUseList.add("ths_username");
			
			paramMap.put("ths_regioncode", login.getRegionCode());
			paramOrderMapUseList.add("ths_regioncode");
			
			paramMap.put("ths_regionname", login.getRegionName());
			paramOrderMapUseList.add("ths_regionname");
			
			paramMap.put("ths_deptid", login.getDeptId());
			paramOrderMapUseList.add("ths_deptid");
			
			paramMap.put("ths_deptcode", login.getDeptCode());
			paramOrderMapUseList.add("ths_deptcode");
		}
		
		// The session's ctx attribute is exposed as {ctx}, converted with String.valueOf.
		if(null!=request.getSession(false) && request.getSession(false).getAttribute("ctx")!=null){
 			
			
			paramMap.put("ctx", String.valueOf(request.getSession(false).getAttribute("ctx")));
			paramOrderMapUseList.add("ctx");
			
		}
		
		if (iterParamList.hasNext()) {
			Element eleParamList = (Element) iterParamList.next();
			Iterator iterParam = eleParamList.elementIterator("param");
			while (iterParam.hasNext()) {
				Element eleParam = (Element) iterParam.next();
				ReportXmlParam param = new ReportXmlParam();

				// Attributes go through reparm as each param is read, so a param can refer to
				// login keys and to params declared above it; placeholders for keys not yet in
				// paramMap stay as literal text.
				param.setId(reparm(eleParam.attributeValue("id")));
				param.setName(reparm(eleParam.attributeValue("name")));
				param.setFormat(reparm(eleParam.attributeValue("format")));
				param.setReplace(reparm(eleParam.attributeValue("place")));
				param.setDatasource(reparm(eleParam.attributeValue("datasource")));
				param.setContent(reparm(eleParam.getTextTrim()));
				param.setType(reparm(eleParam.attributeValue("type")));
				/**
				 * 往paramMap参数中添加参数信息
				 */
				if ("request".equalsIgnoreCase(param.getFormat())) {
					String requestValue =StringEscapeUtils.escapeSql(whereToParam(param.getName(),param.getContent()));
							
					// For type in with a non-blank value, a second key "in-"+place is stored,
					// mapped to its own name.
					if("in".equalsIgnoreCase(param.getType()) && requestValue.trim().length()>0){
						
						paramMap.put(param.getReplace(), requestValue);
						paramMap.put("in-"+param.getReplace(), "in-"+param.getReplace());

						paramOrderMapUseList.add(param.getReplace());
						paramOrderMapUseList.add("in-"+param.getReplace());
					} else {
						paramMap.put(param.getReplace(), requestValue);	
						paramOrderMapUseList.add(param.getReplace());
					}					
					paramList.add(param);
				}else if ("custom".equalsIgnoreCase(param.getFormat())) {
					System.out.println("使用custom.xml配置参数：" + param.getReplace());
					// The value is looked up in the custom resources by the place attribute, then
					// quote-escaped like request values.
					paramMap.put(param.getReplace(), StringEscapeUtils.escapeSql(ResInfo.getResValue(param.getReplace())));
					paramOrderMapUseList.add(param.getReplace());
					paramList.add(param);
				} else if ("sql".equalsIgnoreCase(param.getFormat())) {
					List<HashMap<String, String>> datalist = new ArrayList<HashMap<String, String>>();
					String datasql = param.getContent();
					ReportDatabase rptdb = new ReportDatabase();
					datalist = rptdb.getListMapFromSql(datasql, null,param.getDatasource());
					HashMap<String, String> parmInfo = new HashMap<String, String>();
					if (datalist != null && datalist.size() > 0) {
						parmInfo = datalist.get(0);
						Iterator<Map.Entry<String, String>> iterator = parmInfo.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, String> entry = iterator.next();
							// Each column is stored under both its upper- and lower-case name,
							// e.g. column DeptName with value x gives DEPTNAME=x and deptname=x,
							// each added to the order list.
							String upKey=entry.getKey().toUpperCase();
							String dowKey=entry.getKey().toLowerCase();
							String upValue=StringEscapeUtils.escapeSql(entry.getValue());
							
							paramMap.put(upKey,upValue);
							paramMap.put(dowKey, upValue);
							paramOrderMapUseList.add(upKey);
							paramOrderMapUseList.add(dowKey);
						}
					}
					paramList.add(param);
				}

			}
		}

	}
	
	/**
	 * 解析脚本
	 * 
	 * @param root
	 * @throws Exception
	 */
	private void parseScript(Element root) throws Exception {
		// Only the first script element is read; blank text leaves reportScript as the empty
		// string.
		Iterator iterScript = root.elementIterator("script");
		if (iterScript.hasNext()) {
			Element eleScript = (Element) iterScript.next();
			if (!Tool.isNull(eleScript.getText())) {
				reportScript = reparm(eleScript.getText());
			}

		}

	}
	
	// 地图专题配置
	private String gisThematic = "";
	private String gisConfig = ""; 
	
	public String getGisThematic() {
		return gisThematic;
	}

	public void setGisThematic(String gisThematic) {
		this.gisThematic = gisThematic;
	}
	
	public String getGisConfig() {
		return gisConfig;
	}

	public void setGisConfig(String gisConfig) {
		this.gisConfig = gisConfig;
	}

	private static HashMap<String, String> sqlMap = new HashMap<String, String>(2);

	/**
	 * 解析地图相关
	 * 
	 * @param root
	 * @throws Exception
	 */
	private void parseGis(Element root) throws Exception {
		// Map settings are taken only when thematicid is non-blank, and neither value goes through
		// reparm.
		Iterator iterGis = root.elementIterator("gis");
		if (iterGis.hasNext()) {
			Element eleGis = (Element) iterGis.next();
			if (!Tool.isNull(eleGis.attributeValue("thematicid"))) {
				gisThematic = eleGis.attributeValue("thematicid");
				gisConfig = eleGis.attributeValue("config");
			}

		}

	}
	
	/**
	 * 解析工具栏配置（操作按钮及查询条件）
	 * 
	 * @param root
	 * @throws Exception
	 */
	private void parseToolbar(Element root) throws Exception {
		
		// Only the first toolbar element is read; with none, reportToolbar keeps its default
		// state.
		Iterator iterToolbarList = root.elementIterator("toolbar");
		if (iterToolbarList.hasNext()) {
			Element eleToolbar = (Element) iterToolbarList.next();
			Iterator iteroperations = eleToolbar.elementIterator("operations");
			// isshow defaults to "true"; Boolean.valueOf yields false for anything other than
			// "true" in any case.
			boolean isShow=Boolean.valueOf(eleToolbar.attributeValue("isshow","true"));
			reportToolbar.setIsshow(isShow);
			ArrayList<ReportToolbarOperation> operations = new ArrayList<ReportToolbarOperation>();
			if (iteroperations.hasNext()) {
				Element eleoperations = (Element) iteroperations.next();
				Iterator iteroperation = eleoperations.elementIterator("operation");
				while (iteroperation.hasNext()) {
					Element eleOperation = (Element) iteroperation.next();
					// 按钮权限判断
					boolean runnable = this.getRunnable(reparm(eleOperation.attributeValue("runnable")));
					if(!runnable){
						continue;
					}
					ReportToolbarOperation Operation = new ReportToolbarOperation();
					Operation.setShowname(reparm(eleOperation.attributeValue("showname")));
					Operation.setId(reparm(eleOperation.attributeValue("id")));
					Operation.setCssclass(reparm(eleOperation.attributeValue("cssclass")));
					if(!Tool.isNull(eleOperation.attributeValue("ispage"))){
						Operation.setIspage(eleOperation.attributeValue("ispage"));
					} 					
					
					// realname falls back to the showname attribute when absent.
					String realname = reparm(eleOperation.attributeValue("realname"));
					if(!Tool.isNull(realname)){
						Operation.setRealname(realname);
					} else {
						Operation.setRealname(reparm(eleOperation.attributeValue("showname")));
					}
					Operation.setOperationurl(reparm(eleOperation.attributeValue("operationurl")));
					if (Tool.isNull(Operation.getOperationurl()) && !Tool.isNull(reparm(eleOperation.getText()))) {
						// The \s* alternative matches every run of whitespace, so all whitespace
						// is removed, including inner spaces: element text "a b\n c" becomes the
						// URL "abc".
						Pattern p = Pattern.compile("\\s*|\t|\r|\n");
						Matcher m = p.matcher(reparm(eleOperation.getText()));
						Operation.setOperationurl(m.replaceAll(""));
					}
					Operation.setIsshow(reparm(eleOperation.attributeValue("isshow")));
					Operation.setExcelname(reparm(eleOperation.attributeValue("excelname")));
					Operation.setExceltemplate(reparm(eleOperation.attributeValue("exceltemplate")));
					Operation.setUseDetail(reparm(eleOperation.attributeValue("useDetail")));
					operations.add(Operation);

				}
				// Operations are set only when an operations element exists, otherwise the toolbar
				// keeps its previous list.
				reportToolbar.setOperations(operations);
			}

			Iterator iterquerys = eleToolbar.elementIterator("querys");
			ArrayList<ReportToolbarQuery> querys = new ArrayList<ReportToolbarQuery>();
			if (iterquerys.hasNext()) {
				Element elequerys = (Element) iterquerys.next();
				String showToggle= reparm(elequerys.attributeValue("showToggle","show"));
				reportToolbar.setShowToggle(showToggle);
				
				// 查询类型为table时，设置无效
				int showToggleColumn= Integer.valueOf(reparm(elequerys.attributeValue("showToggleColumn","1")));
				reportToolbar.setShowToggleColumn(showToggleColumn);
				
				boolean isToggle= Boolean.valueOf(reparm(elequerys.attributeValue("isToggle","false")));
				reportToolbar.setIsToggle(isToggle);
				
				boolean istable = Boolean.valueOf(reparm(elequerys.attributeValue("istable","false")));
				// A table layout needs a numeric colsum and is applied only when colsum is
				// positive; a missing colsum reaches Integer.valueOf as null and throws.
				if(istable){
					String tdwidth = reparm(elequerys.attributeValue("tdwidth"));
					int colsum = Integer.valueOf(reparm(elequerys.attributeValue("colsum")));
					if(colsum>0){
						reportToolbar.setIstable(istable);
						reportToolbar.setColsum(colsum);
						reportToolbar.setTdwidth(tdwidth);
					}
				}
				reportToolbar.setTotalColNum(Integer.valueOf(reparm(elequerys.attributeValue("totalColNum","12"))));
				reportToolbar.setBtnColNum(Integer.valueOf(reparm(elequerys.attributeValue("btnColNum","3"))));
				
				Iterator iterquery = elequerys.elementIterator("query");
				while (iterquery.hasNext()) {
					Element eleQuery = (Element) iterquery.next();
					ReportToolbarQuery Query = new ReportToolbarQuery();
					Query.setId(reparm(eleQuery.attributeValue("id")));
					Query.setQuerysourcetype(reparm(eleQuery.attributeValue("querysourcetype")));

					String colname=reparm(eleQuery.attributeValue("name"));
					Query.setEvent(reparm(eleQuery.attributeValue("event")));
					Query.setJsfunction(reparm(eleQuery.attributeValue("jsfunction")));
					Query.setName(reparm(eleQuery.attributeValue("name")));
					
					// 将paramMap中没有的查询参数从请求中补充进来
					if(Tool.isNull(paramMap.get(reparm(eleQuery.attributeValue("name"))))){
						String requestValue = StringEscapeUtils.escapeSql(whereToParam(reparm(eleQuery.attributeValue("name")), ""));
						paramMap.put(reparm(eleQuery.attributeValue("name")), requestValue);
						paramOrderMapUseList.add(reparm(eleQuery.attributeValue("name")));
					}
					
					Query.setType(reparm(eleQuery.attributeValue("type")));
					//type为lookup时，再去设置defaultvalue,refvalue,refname属性
					if ("lookup".equals(Query.getType())){
						Query.setDefaultvalue(reparm(eleQuery.attributeValue("defaultvalue")));
						Query.setRefvalue(reparm(eleQuery.attributeValue("refvalue")));
						Query.setRefname(reparm(eleQuery.attributeValue("refname")));
					} else {
						Query.setDefaultvalue(reparm(eleQuery.attributeValue("defaultvalue")));
					}

					Query.setTypename(ReportMap.getValueByKey(reparm(eleQuery.attributeValue("type"))));
					Query.setContrast(reparm(eleQuery.attributeValue("contrast")));
					Query.setContrastname(ReportMap.getValueByKey(reparm(eleQuery.attributeValue("contrast"))));

					Query.setShowname(reparm(eleQuery.attributeValue("showname")));
					Query.setRunnable(reparm(eleQuery.attributeValue("runnable")));
					Query.setDatetype(reparm(eleQuery.attributeValue("datetype")));
					int colspan=Integer.valueOf(reparm(eleQuery.attributeValue("colspan", "2")));
					Query.setColspan(colspan);
					Query.setDatacontent(reparm(eleQuery.getTextTrim()));
					// The data source comes from the data element, which is why parseData must run
					// first.
					Query.setDatasource(xmldata.getDatasource());
					Query.setWidth(reparm(eleQuery.attributeValue("width")));
					Query.setMetaDictionary(reparm(eleQuery.attributeValue("meta_dictionary")));
					
					/**
					 * 下拉框、复选框、单选框，获取选项数据
					 */
					if ("select".equalsIgnoreCase(Query.getType()) || "checkbox".equalsIgnoreCase(Query.getType()) || "radio".equalsIgnoreCase(Query.getType())) {
						ArrayList<ArrayList<String>> selectContent = new ArrayList<ArrayList<String>>();
						String datacontent = Query.getDatacontent();
						String metaDictionary = Query.getMetaDictionary();
						
						// 从元数据库取字典，优先级最高
						if (!Tool.isNull(metaDictionary) && !metaDictionary.contains("$meta_dictionary")) {
							MetaApi metaApi = MetaApi.getInstance();
							String url = PropertyConfigure.getProperty("jdp.meta.api.context").toString();
							List<Map<String, Object>> dictionarys = metaApi.getDictionary(url, metaDictionary);
							ArrayList<String> nullList = new ArrayList<String>();
							nullList.add(String.valueOf(""));
							nullList.add(String.valueOf("--请选择--"));
							selectContent.add(nullList);
							if(dictionarys != null && !dictionarys.isEmpty()) {
								for (Map<String, Object> temp : dictionarys) {
									ArrayList<String> thisList = new ArrayList<String>();
									thisList.add(String.valueOf(temp.get("dictionary_code")));
									thisList.add(String.valueOf(temp.get("dictionary_name")));
									selectContent.add(thisList);
								}
							}
						} else if(!Tool.isNull(datacontent) && DictionaryContext.getDictionary(datacontent.trim())!=null){
							// 判断报表字典
							ReportDictionary reportDictionary = DictionaryContext.getDictionary(datacontent.trim());
							LinkedHashMap<String, String> items = reportDictionary.getItems();
							Iterator<Map.Entry<String, String>> it =items.entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry<String, String> entry = it.next();
								Object key = entry.getKey();
								Object value = entry.getValue();
								ArrayList<String> thisList = new ArrayList<String>();
								thisList.add(String.valueOf(key));
								thisList.add(String.valueOf(value));
								selectContent.add(thisList);
							}
						}else{
							String dicSql="";
							if(!Tool.isNull(String.valueOf(datacolsmap.get(colname)))){
								dicSql = datacolsmap.get(colname).get("coltext");
								dicSql = replaceSqlParam(dicSql);
								dicSql = reparm(dicSql);
							}
							if (!Tool.isNull(Query.getDatacontent())) {
								dicSql = Query.getDatacontent();
								dicSql = replaceSqlParam(dicSql);
								dicSql = reparm(dicSql);
							}
							
							ReportDatabase rptdb = new ReportDatabase();
							selectContent = rptdb.getListNoTitle(dicSql, Query.getDatasource());
						}
						
						// The list is attached only when the first row has both code and label;
						// when no default is configured, the first row's code becomes the default
						// and is written to paramMap under the query name.
						if(selectContent!=null&&selectContent.size()>0){
							if(selectContent.get(0).size()>1){
								Query.setSelectContent(selectContent);
							}
							ArrayList<String> defaultSelect=selectContent.get(0);
							if(defaultSelect.size()>0){
								String defaultSelectKey=defaultSelect.get(0);
								if(Tool.isNull(Query.getDefaultvalue())&&!Tool.isNull(defaultSelectKey)){
									Query.setDefaultvalue(defaultSelectKey);
									paramMap.put(Query.getName(), String.valueOf(defaultSelectKey));
									paramOrderMapUseList.add(Query.getName());
								}
							}
						}
					} else if("date~date".equalsIgnoreCase(Query.getType())){
						// 日期区间放入paramMap
						String defaultValue = Query.getDefaultvalue();
						if(!Tool.isNull(defaultValue)){
							List defaultList=Arrays.asList(defaultValue.split("~")); 
							for (int i = 0; i < defaultList.size(); i++) {
								paramMap.put(Query.getName() + (i + 1),  String.valueOf(defaultList.get(i)));
								paramOrderMapUseList.add(Query.getName() + (i + 1));
							}
						}
						
					}
					
					querys.add(Query);
				}
			}
			// 报表查询条件权限判断
			if(this.inAuth){
				this.authQuerys(querys);
			}
			
			reportToolbar.setQuerys(querys);
		}

	}
	
	/**
	 * Uses the auth result registered under xmlname; with none, queries are left as built.
	 */
	private void authQuerys(ArrayList<ReportToolbarQuery> querys){
		ReportAuthResult authResult = ReportAuthContext.getAuthResult(xmlname);
		if(authResult==null){
			return;
		}
		Map<String, String> querParams = authResult.getQuerParams();
		for(ReportToolbarQuery toolbarQuery:querys){
			String type = toolbarQuery.getType();
			String name = toolbarQuery.getName();
			String defaultValue = toolbarQuery.getDefaultvalue();
			// Only queries named in the auth result's query params are touched; the value there is
			// the allowed set for that query.
			if(querParams.get(name)!=null){
				String paramValue = querParams.get(name);
				if ("select".equalsIgnoreCase(type) || "checkbox".equalsIgnoreCase(type) || "radio".equalsIgnoreCase(type)) {
					if(defaultValue != null && defaultValue.contains("~")){
						defaultValue = defaultValue.replace("~", ",");
					}
					// Wrapping both sides in commas forces whole-item matches: allowed "01,02" and
					// default "0" gives ",01,02," without ",0,", so the default becomes "01" in
					// both the query and paramMap.
					if(Tool.isNull(defaultValue) || ("," + paramValue + ",").indexOf("," + defaultValue + ",") <= -1){
						toolbarQuery.setDefaultvalue(paramValue.split(",")[0]);
						paramMap.put(name, paramValue.split(",")[0]);
					}
					ArrayList<ArrayList<String>> selectContent = toolbarQuery.getSelectContent();
					if(selectContent != null && selectContent.size() > 0) {
						Iterator<ArrayList<String>> iterator = selectContent.iterator();
						while(iterator.hasNext()) {
							ArrayList<String> tempContent = iterator.next();
							String code = tempContent.get(0);
							// Options whose code is blank or outside the allowed list are removed,
							// leaving only permitted choices.
							if(Tool.isNull(code) || ("," + paramValue + ",").indexOf("," + code + ",") <= -1) {
								iterator.remove();
							}
						}
					}
				} else if("date~date".equalsIgnoreCase(type)) {
					// The range is narrowed by string comparison: the later of the two starts and
					// the earlier of the two ends, or the allowed end when the original end is
					// empty; this matches date order only for same-format zero-padded values.
					if(!Tool.isNull(defaultValue) && defaultValue.contains("~")) {
						String oriStartDate = defaultValue.split("\\~", -1)[0];
						String oriEndDate = defaultValue.split("\\~", -1)[1];
						// Both the allowed value and the default must contain "~", otherwise index
						// 1 throws; split with -1 keeps a trailing empty part, so "s~" gives ["s",
						// ""].
						String newStartDate = paramValue.split("\\~", -1)[0];
						String newEndDate = paramValue.split("\\~", -1)[1];
						String finalStartDate = oriStartDate;
						String finalEndDate = oriEndDate;
						if(oriStartDate.compareTo(newStartDate) <= -1) {
							finalStartDate = newStartDate;
						}
						if(oriEndDate.compareTo(newEndDate) >= 1 || Tool.isNull(oriEndDate)) {
							finalEndDate = newEndDate;
						}
						toolbarQuery.setDefaultvalue(finalStartDate + "~" + finalEndDate);
						paramMap.put(name + "1", finalStartDate);
						paramMap.put(name + "2", finalEndDate);
					} else {
						// With no range default, the allowed range itself becomes the default and
						// fills name1 and name2.
						toolbarQuery.setDefaultvalue(paramValue);
						String newStartDate = paramValue.split("\\~", -1)[0];
						String newEndDate = paramValue.split("\\~", -1)[1];
						paramMap.put(name + "1", newStartDate);
						paramMap.put(name + "2", newEndDate);
					}
				} else if("date".equalsIgnoreCase(type)) {
					String newStartDate = paramValue.split("\\~", -1)[0];
					String newEndDate = paramValue.split("\\~", -1)[1];
					if(Tool.isNull(defaultValue)) {
						toolbarQuery.setDefaultvalue(newStartDate);
					} else if(defaultValue.compareTo(newStartDate) <= -1 || defaultValue.compareTo(newEndDate) >= 1 && !Tool.isNull(newEndDate)){
						toolbarQuery.setDefaultvalue(newStartDate);
					}
					paramMap.put(name, toolbarQuery.getDefaultvalue());
				}
			}
		}
	}

	/**
	 * 解析报表数据集解析
	 * 
	 * @param root
	 * @throws Exception
	 */
	private void parseData(Element root) throws Exception {
		Iterator iterData = root.elementIterator("data");
		if (iterData.hasNext()) {
			Element eleData = (Element) iterData.next();
			// The text is trimmed only when non-blank, avoiding trim on null; it is not passed
			// through reparm or replaceSqlParam here.
			String sqlText = Tool.isNull(eleData.getText())?eleData.getText(): eleData.getText().trim();
			xmldata.setDatatext(sqlText);
			xmldata.setDatasource(reparm(eleData.attributeValue("datasource")));
			xmldata.setDatatype(reparm(eleData.attributeValue("datatype", "")));
			xmldata.setMaintitle(reparm(eleData.attributeValue("maintitle")));
			xmldata.setSecondtitle(reparm(eleData.attributeValue("secondtitle")));
			xmldata.setOrderBy(reparm(eleData.attributeValue("orderby")));
			xmldata.setShowtitle(reparm(eleData.attributeValue("showtitle")));
			xmldata.setTitlenum(reparm(eleData.attributeValue("titlenum")));
			xmldata.setShowsort(reparm(eleData.attributeValue("showsort")));
			xmldata.setHovercolor(reparm(eleData.attributeValue("hovercolor")));
			// pagesize is applied only when Tool.isInt accepts it, so the bean's own page size
			// otherwise stays.
			if(Tool.isInt(reparm(eleData.attributeValue("pagesize")))){
				int pageSize = Integer.parseInt(reparm(eleData.attributeValue("pagesize")));
				xmldata.setPageSize(pageSize);
			}
			
		}

	}

	private void parseCreator(Element root) throws Exception {
		Iterator iterData = root.elementIterator("creator");
		if (iterData.hasNext()) {
			// A creator object exists only when a creator element is present; otherwise
			// reportCreator stays null.
			reportCreator = new ReportCreator();
			Element eleData = (Element) iterData.next();
			reportCreator.setClasspath(reparm(eleData.attributeValue("classpath")));
			reportCreator.setFunction(reparm(eleData.attributeValue("function")));
			reportCreator.setDatasourceType(eleData.attributeValue("datasourceType"));
			
			
			Iterator iterParam = eleData.elementIterator("param");
			while (iterParam.hasNext()) {
				Element eleParam = (Element) iterParam.next();
				reportCreator.getParams().put(reparm(eleParam.attributeValue("key")),
						reparm(eleParam.attributeValue("value")));
				
				// Non-blank element text overrides the value attribute under the same key.
				if (!Tool.isNull(eleParam.getText())) {
					// For the API creator class, key and text use $key$ placeholders via
					// reparmApiRaw; for every other class the text goes through replaceSqlParam
					// for optional clauses, not through reparm.
					if(BaseCreator.API.getCreatorClass().equals(reportCreator.getClasspath())) {
						// api无固定参数，需要原始执行
						reportCreator.getParams().put(reparmApiRaw(eleParam.attributeValue("key")), reparmApiRaw(eleParam.getText()));
					} else {
						reportCreator.getParams().put(reparm(eleParam.attributeValue("key")), replaceSqlParam(eleParam.getText()));
					}
				}
			}
		}
	}

	/**
	 * 解析操作列表
	 * 
	 * @param root
	 * @throws Exception
	 */
	private void parseAction(Element root) throws Exception {
		Iterator iterActionList = root.elementIterator("actionlist");
		if (iterActionList.hasNext()) {
			Element eleActionList = (Element) iterActionList.next();
			Iterator iterAction = eleActionList.elementIterator("action");
			while (iterAction.hasNext()) {
				Element eleAction = (Element) iterAction.next();
				ReportXmlAction xmlAction = new ReportXmlAction();
				xmlAction.setClasspath(reparm(eleAction.attributeValue("classpath")));
				xmlAction.setFunction(reparm(eleAction.attributeValue("function")));
				xmlAction.setActionId(reparm(eleAction.attributeValue("id")));
				// 按钮权限判断
				String runableStr = reparm(eleAction.attributeValue("runable"));
				// Note the spelling runable here, unlike toolbar runnable: empty or "true" allows
				// the action, anything else stores false, and the action is kept either way.
				boolean runable = Tool.isNull(runableStr) || runableStr.equalsIgnoreCase("true");
				xmlAction.setRunable(runable);

				Iterator iterActionParam = eleAction.elementIterator("param");
				// A local map that shadows the paramMap field, holding only this action's
				// key/value pairs; element text overrides the value attribute.
				HashMap<String, String> paramMap = new HashMap<String, String>();
				while (iterActionParam.hasNext()) {
					Element eleActionParam = (Element) iterActionParam.next();
					paramMap.put(reparm(eleActionParam.attributeValue("key")), reparm(eleActionParam.attributeValue("value")));
					if (!Tool.isNull(eleActionParam.getText())) {
						paramMap.put(reparm(eleActionParam.attributeValue("key")), reparm(eleActionParam.getText()));
					}
				}
				xmlAction.setParamMap(paramMap);
				xmlActiomList.add(xmlAction);
			}
		}
	}

	private void parseDataCols(Document document) throws Exception{
		Element rtn_element = null;
		// 获取所有字段配置
		List list = document.selectNodes("/root/datacols/col");
		for (int i = 0; i < list.size(); i++) {
			HashMap<String,String> colMap=new HashMap<String, String>();
			Element element=(Element) list.get(i);
			colMap.put("colname", reparm(element.attributeValue("colname")));
			colMap.put("coldescr", reparm(element.attributeValue("coldescr")));
			colMap.put("colsort", reparm(element.attributeValue("colsort")));
			// sortdirect defaults to desc when absent.
			if(Tool.isNull(element.attributeValue("sortdirect"))){
				colMap.put("sortdirect", "desc");
			}else{
				colMap.put("sortdirect", reparm(element.attributeValue("sortdirect")));
			}
			colMap.put("defaultsort", reparm(element.attributeValue("defaultsort")));
			// Columns flagged defaultsort are joined, e.g. a (no direction) then b (asc) gives "a
			// desc,b asc," and the trailing comma is cut below.
			if(!Tool.isNull(colMap.get("defaultsort"))){
				defaultsort=defaultsort+colMap.get("colname")+" "+colMap.get("sortdirect")+",";
			}
			colMap.put("init", reparm(element.attributeValue("init")));
			colMap.put("show", reparm(element.attributeValue("show")));
			colMap.put("index", reparm(element.attributeValue("index")));
			colMap.put("dictionary", reparm(element.attributeValue("dictionary")));
			colMap.put("datasource", reparm(element.attributeValue("datasource")));
			
			colMap.put("coltext", reparm(replaceSqlParam(element.getText())));
			
			datacolslist.add(colMap);

			// 按字段名索引
			datacolsmap.put(colMap.get("colname"), colMap);
		}
		if(defaultsort.endsWith(",")){
			defaultsort=defaultsort.substring(0, defaultsort.length()-1);
		}
	}

	private String whereToParam(String queryname, String defaultcontent) throws UnsupportedEncodingException {
		// Lookup order: requestMap, request parameters, request attribute, session attribute,
		// defaultcontent, then the empty string.
		String requestValue=requestMap.get(queryname);
		// 如果requestMap中不存在当前key-value
		if(Tool.isNull(requestValue)){
			// 先看是否存在重名：查询项名称相同，则使用get方式；存在多选项时，选择全部则不传，其它传
			if(request.getParameterValues(queryname) != null) {
				String[] str = request.getParameterValues(queryname);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < str.length; i++) {
					// 校验编码问题
					String utf8Value = this.getUtfchar(queryname, str[i]);
					// Multiple values of the same name are joined with "~", each re-decoded by
					// getUtfchar first.
					sb.append(utf8Value + "~");
	            }
				// A buffer equal to "~~" comes from two empty values or from one value "~", and
				// counts as no value.
				if(sb.length()==2&&sb.indexOf("~~")>=0){
					requestValue = null;
				} else {
					sb.deleteCharAt(sb.length() - 1);
					
					requestValue = sb.toString();
					// get方式需要解码
					try {
						// Decoding also turns "+" into a space; a value that cannot be decoded is
						// logged at debug level and kept as joined.
						requestValue = URLDecoder.decode(requestValue,"UTF-8");
					} catch (Exception e) {
						log.debug("can not convert value :" + requestValue + "! return original value");
					}
				}
			} 
			
			if (Tool.isNull(requestValue)) {
				requestValue = String.valueOf(request.getAttribute(queryname));
			}
			if (Tool.isNull(requestValue) && request.getSession(false)!=null && request.getSession(false).getAttribute(queryname) != null) {
				requestValue = String.valueOf(request.getSession(false).getAttribute(queryname));
				/*
				 * session中的值为日期区间（如 开始~结束）时，
				 * 拆分后设置 queryname1、queryname2 的值
				 */
				if ((!Tool.isNull(requestValue) && requestValue.indexOf("~") == requestValue.lastIndexOf("~")) && requestValue.indexOf("~") == requestValue.length() / 2) {
					request.setAttribute(queryname + "1", requestValue.split("~")[0]);
					request.setAttribute(queryname + "2", requestValue.split("~")[1]);
				}
				
				
			}
			if (Tool.isNull(requestValue)) {
				requestValue = defaultcontent;
			}
			if (Tool.isNull(requestValue)) {
				requestValue = "";
			}

		}
		
		return requestValue;
	}

	/**
	 * 表达式中的转义字符处理
	 *
	 * @param keyword
	 * @return
	 */
	private String escapeExprSpecialWord(String keyword) {
		if (!Tool.isNull(keyword)) {
			// The backslash is escaped first so backslashes added for later characters are not
			// doubled again; in a replaceAll replacement a backslash makes the next character
			// literal, so "a$b" becomes "a\$b" and is inserted as "a$b".
			String[] fbsArr = { "\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|" };
			for (String key : fbsArr) {
				if (keyword.contains(key)) {
					keyword = keyword.replace(key, "\\" + key);
				}
			}
		}
		return keyword;
	}


	private String getUtfchar(String queryname,String queryvalue) throws UnsupportedEncodingException {
		List<String> queryStringArray=new ArrayList<String>();
		String queryStr = request.getQueryString();
		if(queryStr!=null){
			// The query string is re-read from its ISO-8859-1 bytes as UTF-8 to recover multi-byte
			// characters.
			queryStr = new String(queryStr.getBytes("iso-8859-1"), "utf-8");
			queryStringArray=Arrays.asList(queryStr.split("&"));
		}
		for (int i = 0; i < queryStringArray.size(); i++) {
			// The greedy pattern keeps everything before the last "=", e.g. "a=1&b=x=y" yields
			// names "a" and "b=x".
			queryStringArray.set(i, queryStringArray.get(i).replaceAll("(.*)=(.*)", "$1"));
        }
		// 传入的参数名列表包含参数名称，则需要转码
		if(queryStringArray.contains(queryname)){
			queryvalue = new String(queryvalue.getBytes("iso-8859-1"), "utf-8");
		}
		return queryvalue;
	}
	
	/**
	 * 用paramMap中的值替换 {key} 形式的参数
	 * @param parm
	 * @return
	 */
	public String reparm(String parm) {
		// Substitution runs over every paramMap key in HashMap iteration order; placeholders whose
		// key is absent from paramMap are left in the text.
		if (replaceFromParam && paramMap != null && parm != null && !"".equals(parm)) {
			// 获取所有的参数信息
			Iterator iterator = paramMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = String.valueOf(iterator.next());
				// A key inwhereX is rebuilt from X on each call, e.g. dept="01,02" gives " AND
				// dept IN ('01','02') "; updating an existing key during keySet iteration is not a
				// structural change.
				if (key.startsWith("inwhere")) {
					String oldkey = key.substring(7);
					String oldvalue = paramMap.get(oldkey);
					if (null != oldvalue && oldvalue.trim().length() > 0) {
						paramMap.put(key,
								" AND " + oldkey + " IN ('" + paramMap.get(oldkey).replace(",", "','") + "') ");
					}
				}

				if (!Tool.isNull(paramMap.get(key))) {
					String requestValue = "";

					// 转义表达式
					requestValue = escapeExprSpecialWord(paramMap.get(key));

					parm = parm.replaceAll("\\{" + key + "\\}", String.valueOf(requestValue));
				} else {
					// A key with a blank value removes its placeholder entirely.
					parm = parm.replaceAll("\\{" + key + "\\}", "");
				}
			}
		}
		return parm;
	}

	/**
	 * 针对特定接口进行参数替换，主要针对第三方接口
	 * 无固定参数
	 * @param raw
	 * @return
	 */
	public String reparmApiRaw(String raw) {
		if (replaceFromParam && paramMap != null && !Tool.isNull(raw)) {
			for (String key : paramMap.keySet()) {
				// Placeholders have the form $key$; quoteReplacement inserts the stored value
				// literally, and a null value becomes the empty string.
				raw = raw.replaceAll("\\$" + key + "\\$", paramMap.get(key) == null ? "" : Matcher.quoteReplacement(paramMap.get(key)));
			}
		}
		return raw;
	}
	 
	/**
	 * 替换sql中注释包裹的可选条件：参数有值时保留条件并替换参数，否则去掉
	 * @param sql
	 * @return
	 */
	public String replaceSqlParam(String sql) {
		if(Tool.isNull(sql)){
			return sql;
		}
		if(!replaceFromParam){
			return sql;
		}
		Pattern placesFn = Pattern
				.compile("\\/\\*[\\s\\S]*\\*\\/");
		String sql1,sql2,sql0="";
		while(sql.indexOf("*/")>=0){
			sql1=sql.substring(0,sql.indexOf("*/")+2);// 替换前面的/**/
			sql2=sql.substring(sql.indexOf("*/")+2,sql.length());// 替换后面的/**/
			Matcher matcherFn=placesFn.matcher(sql1);
			if(matcherFn.find()){
				log.info("sql中的函数部分："+matcherFn.group(0));
				String fn=matcherFn.group(0);
				String resultFn=fn.substring(2,fn.length()-2); // 去左侧两个/*和右侧*/
				Pattern placesParam = Pattern.compile("\\{.*?\\}"); // 参数部分{ }
				Matcher matcherParam=placesParam.matcher(fn); // 获取参数
				if(matcherParam.find()){
					sql1=sql1.replace(fn,replaceClauseParams(matcherParam,resultFn));
				}else{
					// A comment holding no placeholder is replaced by a single space.
					sql1=sql1.replace(fn," ");
				}
			}else{
				sql0+=sql1; // 无对应/*的*/保留
				sql1="";
			}
			sql=sql1+sql2;
		}
		return sql0+sql;
	}
	/**
	 * 可选条件中的参数：matcherParam已找到第一个{key}；每个参数都有值时返回替换后的条件，否则返回空串
	 */
	private String replaceClauseParams(Matcher matcherParam,String resultFn) {
		// The matcher has already found the first {key}; every placeholder must have a non-empty
		// value, otherwise the whole clause becomes the empty string.
		do{
			// paramMap中是否有值
			String key=matcherParam.group(0);
			key=key.substring(1,key.length()-1);// 去左侧{和右侧}
			if(paramMap != null && paramMap.get(key)!=null && !"".equals(paramMap.get(key))){
				// String.replace swaps every occurrence of this placeholder with the raw stored
				// value, with no regex escaping needed.
				resultFn=resultFn.replace(matcherParam.group(0), paramMap.get(key)); // 替换
			}else{
				return ""; // 无参数替换
			}
		}while(matcherParam.find());
		return resultFn;
	}
	/**
	 * Expects "owned~required" role lists, e.g. "r1,r2~r2,r3" is allowed because r2 is shared;
	 * null or blank allows, and any text that does not split into exactly two parts denies,
	 * including "r1~", since split drops the trailing empty part.
	 */
	private boolean getRunnable(String runnable) {
		boolean show = false;
		if (null != runnable && runnable.trim().length() > 0) {
			String[] strs = runnable.split("~");
			if (strs.length == 2) {
				String[] roles = strs[1].split(",");
				List<String> owned = Arrays.asList(strs[0].split(","));
				for (int i = 0; i < roles.length; i++) {
					show = !Tool.isNull(roles[i]) && owned.contains(roles[i]);
					if (show) {
						break;
					}
				}
			}
		}else{
			show = true;
		}

		return show;
	}

	/**
	 * Returns the live map, so changes by the caller affect later substitutions; a null map set
	 * through setParamMap turns reparm off.
	 */
	public HashMap<String, String> getParamMap() {
		return paramMap;
	}

	public void setParamMap(HashMap<String, String> paramMap) {
		this.paramMap = paramMap;
	}

	public HashMap<String, String> getRequestMap() {
		return requestMap;
	}

	public void setRequestMap(HashMap<String, String> requestMap) {
		this.requestMap = requestMap;
	}

	/**
	 * @return the paramOrderMapUseList
	 */
	public ArrayList<String> getParamOrderMapUseList() {
		return paramOrderMapUseList;
	}

	/**
	 * @param paramOrderMapUseList the paramOrderMapUseList to set
	 */
	public void setParamOrderMapUseList(ArrayList<String> paramOrderMapUseList) {
		this.paramOrderMapUseList = paramOrderMapUseList;
	}

	public ReportXmlData getXmldata() {
		return xmldata;
	}

	public void setXmldata(ReportXmlData xmldata) {
		this.xmldata = xmldata;
	}

	public String getXmlname() {
		return xmlname;
	}

	public void setXmlname(String xmlname) {
		this.xmlname = xmlname;
	}

	public ArrayList<ReportXmlAction> getXmlActiomList() {
		return xmlActiomList;
	}

	public void setXmlActiomList(ArrayList<ReportXmlAction> xmlActiomList) {
		this.xmlActiomList = xmlActiomList;
	}

	public ReportToolbar getReportToolbar() {
		return reportToolbar;
	}

	public void setReportToolbar(ReportToolbar reportToolbar) {
		this.reportToolbar = reportToolbar;
	}

	public String getReportScript() {
		return reportScript;
	}

	public void setReportScript(String reportScript) {
		this.reportScript = reportScript;
	}

	public ArrayList<ReportXmlParam> getParamList() {
		return paramList;
	}

	public void setParamList(ArrayList<ReportXmlParam> paramList) {
		this.paramList = paramList;
	}

	public Map<String, Map<String, String>> getDatacolsmap() {
		return datacolsmap;
	}

	public void setDatacolsmap(Map<String, Map<String, String>> datacolsmap) {
		this.datacolsmap = datacolsmap;
	}

	public ArrayList<Map<String, String>> getDatacolslist() {
		return datacolslist;
	}

	public void setDatacolslist(ArrayList<Map<String, String>> datacolslist) {
		this.datacolslist = datacolslist;
	}

	/**
	 * @return the reportCreator
	 */
	public ReportCreator getReportCreator() {
		return reportCreator;
	}

	/**
	 * @param reportCreator the reportCreator to set
	 */
	public void setReportCreator(ReportCreator reportCreator) {
		this.reportCreator = reportCreator;
	}

	/**
	 * @return the reportcreatertemp
	 */
	public ReportCreator getReportcreatertemp() {
		return reportcreatertemp;
	}

	/**
	 * @param reportcreatertemp the reportcreatertemp to set
	 */
	public void setReportcreatertemp(ReportCreator reportcreatertemp) {
		this.reportcreatertemp = reportcreatertemp;
	}

	/**
	 * @return the defaultsort
	 */
	public String getDefaultsort() {
		return defaultsort;
	}

	/**
	 * @param defaultsort the defaultsort to set
	 */
	public void setDefaultsort(String defaultsort) {
		this.defaultsort = defaultsort;
	}

	/**
	 * @return the pageConfig
	 */
	public ReportPageConfig getPageConfig() {
		return pageConfig;
	}

	/**
	 * @param pageConfig the pageConfig to set
	 */
	public void setPageConfig(ReportPageConfig pageConfig) {
		this.pageConfig = pageConfig;
	}

	/**
	 * @return the finalSql
	 */
	public String getFinalSql() {
		return finalSql;
	}

	/**
	 * @param finalSql the finalSql to set
	 */
	public void setFinalSql(String finalSql) {
		this.finalSql = finalSql;
	}

	/**
	 * @return the xmlContent
	 */
	public String getXmlContent() {
		return xmlContent;
	}

	/**
	 * @param xmlContent the xmlContent to set
	 */
	public void setXmlContent(String xmlContent) {
		this.xmlContent = xmlContent;
	}

	private Map<String, Integer> colIndex = new HashMap<String, Integer>();
	
	
	
	public Map<String, Integer> getColIndex() {
		return colIndex;
	}

	public void setColIndex(Map<String, Integer> colIndex) {
		this.colIndex = colIndex;
	}
	
	/**
	 * 替换MONGODB参数
	 * @param parm
	 * @return
	 */
	public String reparmMongoDB(String parm) {
		// Like reparm without the inwhere handling: a value is wrapped in slashes, e.g. {name}
		// with ab becomes /ab/, and a blank value becomes ''.
		if (replaceFromParam && paramMap != null && parm != null && !"".equals(parm)) {
			// 获取所有的参数信息
			Iterator iterator = paramMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = String.valueOf(iterator.next());
				if (!Tool.isNull(paramMap.get(key))) {
					String requestValue = "";
					requestValue = escapeExprSpecialWord(paramMap.get(key));
					parm = parm.replaceAll("\\{" + key + "\\}", "/"+String.valueOf(requestValue)+"/");
				} else {
					parm = parm.replaceAll("\\{" + key + "\\}", "''");
				}
			}
		}
		return parm;
	}

	/**
	 * 替换mongodb语句中注释包裹的 {key} 参数
	 * @param sql
	 * @return
	 */
	public String replaceMongoDBParam(String sql) {
		// Same clause handling as replaceSqlParam, but it runs even when replaceFromParam is false
		// and logs nothing.
		if(Tool.isNull(sql)){
			return sql;
		}
		Pattern placesFn = Pattern
				.compile("\\/\\*[\\s\\S]*\\*\\/");
		String sql1,sql2,sql0="";
		while(sql.indexOf("*/")>=0){
			sql1=sql.substring(0,sql.indexOf("*/")+2);// 替换前面的/**/
			sql2=sql.substring(sql.indexOf("*/")+2,sql.length());// 替换后面的/**/
			Matcher matcherFn=placesFn.matcher(sql1);
			if(matcherFn.find()){
				String fn=matcherFn.group(0);
				String resultFn=fn.substring(2,fn.length()-2); // 去左侧两个/*和右侧*/
				Pattern placesParam = Pattern.compile("\\{.*?\\}"); // 参数部分{ }
				Matcher matcherParam=placesParam.matcher(fn); // 获取参数
				if(matcherParam.find()){
					sql1=sql1.replace(fn,replaceClauseParams(matcherParam,resultFn));
				}else{
					sql1=sql1.replace(fn," ");
				}
			}else{
				sql0+=sql1; // 无对应/*的*/保留
				sql1="";
			}
			sql=sql1+sql2;
		}
		return sql0+sql;
	}


}
