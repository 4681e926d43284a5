/*
 * Manages report definition XML files on disk. Files are read with a SAX reader that has external
 * entities and DTD loading turned off. The action list or page attributes are edited through the
 * injected DAO, and the same file is rewritten pretty-printed as UTF-8. Other methods copy a
 * template into a new report, move a report to the recycle bin, render the action list as an HTML
 * table, generate a form page from chosen columns, and test a query or API, putting the outcome
 * under "message" in the caller's map. Paths built by concatenation under Path constants are
 * checked by requireInside before use.
 */
package ths.jdp.report.fixedreport.service.xmlmanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.custom.util.FileUtil;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.common.util.ReportApiUtil;
import ths.jdp.report.common.util.ReportUtil;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.datasource.dao.ReportXmlDao;
import ths.jdp.report.fixedreport.bean.ReportXmlAction;
import ths.jdp.report.fixedreport.bean.ReportXmlDataCol;
import ths.jdp.report.fixedreport.service.ReportMap;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.report.form.bean.ReportForm;
import ths.jdp.report.form.bean.ReportFormTd;
import ths.jdp.report.form.bean.ReportFormTr;
import ths.jdp.report.form.service.FormService;
import ths.jdp.util.JsonUtil;

@Service
public class ReportXmlManager {
	private static final Logger log = LoggerFactory.getLogger(ReportXmlManager.class);

	/**
	 * Performs the XPath-based deletions, insertions and attribute updates on parsed documents for
	 * the editing methods below.
	 */
	@Autowired
	protected ReportXmlDao reportXmlManagerDao;

	/**
	 * Turns off external general entities, external parameter entities and external DTD loading,
	 * so a parsed report cannot pull in outside content. A parser that rejects one of these
	 * features surfaces as DocumentException, the same checked type that read throws.
	 */
	protected SAXReader newSaxReader() throws DocumentException {
		SAXReader saxReader = new SAXReader();
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e);
		}
		return saxReader;
	}

	/**
	 * 删除actionList中的一个元素
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	public String deleteElement(HashMap<String, String> paramMap, String xmlname) throws Exception {
		SAXReader saxReader = newSaxReader();
		Document document = saxReader.read(new File(ReportUtil.getXmlFullPath(paramMap, xmlname)));

		int index = -1;
		// Only an id present in the map triggers removal of the matching action; without one the
		// file is rewritten with unchanged content, only reformatted.
		if (null != paramMap.get("id")) {
			index = reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
		}

		// 格式化xml文件
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		// Opening the output stream truncates the file, so the document must already be fully read
		// into memory before this line.
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(ReportUtil.getXmlFullPath(paramMap, xmlname))), format);
		try {
			writer.write(document);
		} finally {
			// Closing in finally flushes and releases the file even when writing fails.
			writer.close();
		}
		return null;
	}
	
	
	/**
	 * Deletes report xmlname, first copying it to the recycle bin when cover is "true" in any
	 * letter case. The copy gets a millisecond suffix, e.g. "sales_<millis>.xml", so repeated
	 * deletions of one name do not collide. Both paths are checked before any file access, so a
	 * name like "../x" throws IOException.
	 */
	public String fileDelete(String xmlname ,String cover) throws IOException {
		String xmlfullpath=requireInside(Path.REPORT_PATH, Path.REPORT_PATH + xmlname+".xml");
		String recxmlfullpath=requireInside(Path.REPORT_RECYCLEBIN, Path.REPORT_RECYCLEBIN + xmlname+"_"+System.currentTimeMillis()+".xml");	
		if("true".equalsIgnoreCase(cover)){
			FileUtil.copy(xmlfullpath, recxmlfullpath);
		}
		File inputFile = new File(xmlfullpath);
		if(inputFile.exists()){
			inputFile.delete();
		}
		return null;
	}

	/**
	 * 获得定制页面按钮列表
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	public String getActionList(HttpServletRequest request, HashMap<String, String> paramMap, String xmlname) throws Exception {
		// Renders the actions as one table row whose cells each hold a list of up to four actions.
		ReportXmlParse xmlParse = getXmlContent(request, xmlname, false);

		ArrayList<ReportXmlAction> actionlist = xmlParse.getXmlActiomList();

		StringBuilder sb = new StringBuilder();

		// Four actions share a 280px column: 5 actions give ceil(5/4.0)=2, so 2*280. Math.ceil
		// returns a double, so the style reads "560.0px". An empty list yields "0.0px" and an
		// empty row.
		sb.append("<table style=\"width:" + Math.ceil(actionlist.size() / 4.0) * 280 + "px\">");
		sb.append("<tr id=\"tr_actionList\">");
		for (int i = 0; i < actionlist.size(); i++) {
			ReportXmlAction action = actionlist.get(i);

			// The key classpath.function looks up the display text and edit-page settings in
			// ReportMap. The text's ${name} placeholders are then filled from the action's own
			// parameters.
			String key = action.getClasspath() + "." + action.getFunction();
			String value = ReportMap.getValueByKey(key);
			value = this.replaceParam(value, action.getParamMap());
			String editPageUrl = ReportMap.getOtherByKey(key, "url");
			String editPageWidth = ReportMap.getOtherByKey(key, "width");
			String editPageHeight = ReportMap.getOtherByKey(key, "height");
			String editPageTitle = ReportMap.getOtherByKey(key, "title");
			// xmlname is joined with "&", so it extends whatever query string the configured url
			// already carries.
			editPageUrl = editPageUrl + "&xmlname=" + xmlname;
			String allowdelete=ReportMap.getOtherByKey(key, "allowdelete");
			String allowmodify=ReportMap.getOtherByKey(key, "allowmodify");

			// Actions 0, 4, 8, ... each open a new cell and list.
			if (i % 4 == 0) {
				sb.append("<td style=\"border-right: 1px solid #bed4f1;\">");
				sb.append("<ul>");
			}

			sb.append("<li>");
			sb.append("<span id=\"descrCol\" name=\"descrCol\" class=\"ordinarytype\" title=\"" + value + "\"> ");
			// Only an allowmodify of "false" renders plain text; any other value, including a
			// missing one, produces the modifed(...) edit link.
			if("false".equalsIgnoreCase(allowmodify)){
				sb.append("<a>" + (i + 1) + "." + value + " </a>");
			}else{
				sb.append("<a href=\"javascript:modifed('" + action.getActionId() + "','" + editPageUrl + "','" + editPageTitle + "','" + editPageWidth + "','" + editPageHeight + "');\">" + (i + 1) + "." + value + " </a>");
			}
			sb.append("</span>");
			// The delete link is hidden only when allowdelete is "false", except that the last
			// action always gets one.
			if(!"false".equalsIgnoreCase(allowdelete) || i==actionlist.size()-1){
				sb.append("<span class=\"op\">");
				sb.append("<a href=\"javascript:deleteAction('" + action.getActionId() + "','" + "addRowNum" + "');\" title=\"删除\"> </a> ");
				sb.append("</span>");
			}
			sb.append("</li>");
			// Pads the final list to four rows: with 6 actions the last i is 5, i%4 is 1, so 3-1=2
			// empty items are added.
			if (i == actionlist.size() - 1 && i % 4 != 3) {
				for (int j = 0; j < 3 - (i % 4); j++) {
					sb.append("<li/>");
				}
			}
			// A cell closes after its fourth action or after the last action, whichever comes
			// first.
			if (i % 4 == 3 || i == actionlist.size() - 1) {
				sb.append("</ul>");
				sb.append("</td>");
			}
		}
		sb.append("</tr>");
		sb.append("</table>");
		return sb.toString();
	}

	/**
	 * 正则替换占位符
	 * @param value
	 * @param params
	 * @return
	 */
	public String replaceParam(String value, HashMap<String, String> params) {
		// A null or empty template, or a null parameter map, yields the fixed text "未识别操作" instead
		// of a substituted string.
		if (Tool.isNull(value) || null == params) {
			return "未识别操作";
		}
		// Replacement is literal text, not a pattern, so values need no escaping. A null value
		// becomes an empty string, and placeholders with no matching key remain as written.
		for (String key : params.keySet()) {
			value = value.replace("${" + key + "}", StringUtils.defaultString(params.get(key)));
		}
		return value;

	}

	/**
	 * 写xml文件
	 * @param paramMap(参数ID)
	 * @param xmlname(xml参数名称)
	 * @param templateid(模板ID)
	 * @return HashMap<String, String> 配置项MAP
	 * @throws Exception
	 */
	public HashMap<String, String> writeActionToXml(HashMap<String, String> paramMap, String xmlname, String templateid)
			throws Exception {
		SAXReader saxReader = newSaxReader();
		String xmlpath = ReportUtil.getXmlFullPath(paramMap, xmlname);// 配置文件全路径
		Document document = saxReader.read(new File(xmlpath));

		// Deleting the old action first returns its position, so the rebuilt element is inserted
		// where it stood and an edited action keeps its place. With no id, -1 is passed and
		// placement is left to the DAO.
		int index = -1;
		if (!Tool.isNull(paramMap.get("id"))) {
			index = reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
		}
		// Builds the new action element from template templateid, filled from paramMap.
		Element childElement = reportXmlManagerDao.getElementFromTemplate(templateid, paramMap);
		reportXmlManagerDao.addXmlElement(document, "/root/actionlist", index, childElement);

		// 格式化xml文件
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(xmlpath)), format);
		try {
			writer.write(document);
		} finally {
			writer.close();
		}
		return null;
	}

	/**
	 * 保存配置项
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	public HashMap<String, String> writeActionToXml(HashMap<String, String> paramMap, String xmlname) throws Exception {

		SAXReader saxReader = newSaxReader();
		// Unlike the overload above, this one takes the template id from paramMap "templateid" and
		// builds the path under REPORT_PATH, checked by requireInside.
		String xmlfullpath = requireInside(Path.REPORT_PATH, Path.REPORT_PATH + File.separator + xmlname + ".xml");
		Document document = saxReader.read(new File(xmlfullpath));

		int index = -1;
		if (!Tool.isNull(paramMap.get("id"))) {
			index = reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
		}
		Element childElement = reportXmlManagerDao.getElementFromTemplate(paramMap.get("templateid"), paramMap);
		reportXmlManagerDao.addXmlElement(document, "/root/actionlist", index, childElement);

		// 格式化xml文件
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(xmlfullpath)), format);
		try {
			writer.write(document);
		} finally {
			writer.close();
		}
		return null;
	}

	/**
	 * 动态创建form范例jsp
	 * @param paramMap
	 * @param xmlname
	 * @param columns
	 * @return
	 */
	public String createDetailsJSP(HashMap<String, String> paramMap, String xmlname, ArrayList<ReportXmlDataCol> columns) {
		ReportForm reportForm=new ReportForm();
		// The form id is the current time in milliseconds.
		reportForm.setId(System.currentTimeMillis()+"");
		
		String columnnames = paramMap.get("column");
		if (!Tool.isNull(columnnames)) {
			String[] columnnamearr = null;
			// Names are split only on comma plus space, so "a,b" without a space is treated as one
			// column name.
			if (columnnames.contains(", ")) {
				columnnamearr = columnnames.split(", ");
			} else {
				columnnamearr = new String[1];
				columnnamearr[0] = columnnames;
			}
			List<String> columndesclist = new ArrayList<String>();
			List<String> columnmatchlist = new ArrayList<String>();
			for (String columnname : columnnamearr) {
				// Names with no matching column are dropped; the label list and name list grow
				// together, so equal indexes refer to one field.
				for (ReportXmlDataCol rxd : columns) {
					if (rxd.getColname().equals(columnname)) {
						columndesclist.add(rxd.getColdescr());
						columnmatchlist.add(columnname);
						break;
					}
				}

			}
			// columnNum must parse as a positive integer: null or non-numeric text throws
			// NumberFormatException, and zero throws ArithmeticException in the modulo below.
			int columncount=Integer.parseInt(paramMap.get("columnNum"));
			int totalcount=columndesclist.size();
			int trcount = 0;
			// Ceiling division: 5 fields at 2 per row give 3 rows.
			if(totalcount%columncount==0){
				trcount = totalcount/columncount;
			}else{
				trcount = totalcount/columncount+1;
			}
			ArrayList<ReportFormTr> trs=new ArrayList<ReportFormTr>();
			int k=0;
			for(int j=0;j<trcount;j++){
				ReportFormTr tr=new ReportFormTr();
				ArrayList<ReportFormTd> tds=new ArrayList<ReportFormTd>();
				// Each field takes two cells, a th label and a td value, so a full row spans
				// columncount*2 cells.
				for(int i=0;i<columncount*2;i++){
					// Stops once the pair number exceeds the fields left for this row. With 5
					// fields and 2 per row, row 2 has 1 left: i=0 gives 0.5 and i=1 gives 1.0,
					// both allowed, while i=2 gives 1.5 and breaks.
					if((i+1)/2.0>totalcount-columncount*j){
						break;
					}
					ReportFormTd column=new ReportFormTd();
					column.setColumnname(columndesclist.get(k));
					column.setColumnvalue("${paramMap."+ columnmatchlist.get(k) + "}");
					// k advances only after the td, so a th and its following td describe the same
					// field.
					if(i%2!=0){
						column.setHtmltype("td");
						k++;
					}else{
						column.setHtmltype("th");
					}
					tds.add(column);
				}
				tr.setTds(tds);
				trs.add(tr);
			}
			reportForm.setTrs(trs);
			
			FormService formService=new FormService();
			// Writes form1.jsp for this report. When no columns are requested, nothing is written
			// and null is still returned.
			formService.publishFormHtml(reportForm, xmlname,"form1.jsp");
		}
		return null;
	}

	/**
	 * 拷贝模板生成新的XML
	 * @param template
	 * @return
	 * @throws IOException 
	 */
	public String copyTemplate(String template, String xmlname) throws IOException {
		// A blank name becomes a millisecond timestamp, which is returned so the caller learns the
		// generated name.
		if (StringUtils.isBlank(xmlname)) {
			xmlname = String.valueOf(System.currentTimeMillis());
		}
		String xmlfullpath=requireInside(Path.REPORT_PATH, Path.REPORT_PATH + xmlname + ".xml");
		String templatename=requireInside(Path.REPORTTEMPLATE_PATH, Path.REPORTTEMPLATE_PATH + template + ".xml");
		File file=new File(xmlfullpath);
		// An existing report is never overwritten; the name is returned either way.
		if(!file.exists()){
			FileUtil.copy(templatename, xmlfullpath);
		}
		return xmlname;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. Example: base /data/report with
	 * /data/report/../etc/x.xml resolves to /data/etc/x.xml, which lacks the prefix, so
	 * IOException is thrown. The trailing separator keeps /data/report2 from matching. The
	 * uncanonicalized fullPath is returned.
	 */
	private static String requireInside(String base, String fullPath) throws IOException {
		String dir = new File(base).getCanonicalPath();
		String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
		String target = new File(fullPath).getCanonicalPath();
		if (!target.startsWith(prefix)) {
			throw new IOException("Invalid report file name: " + fullPath);
		}
		return fullPath;
	}

	/**
	 * 测试SQL
	 * @param paramMap
	 * @return
	 * @throws Exception 
	 */
	public HashMap<String, String> testSql(HashMap<String, String> paramMap, String xmlname, ReportXmlParse xmlParse) throws Exception {
		ReportDatabase rptdb=new ReportDatabase();
		String datasource = "";
		String datasourceType = "";

		if (!Tool.isNull(paramMap.get("datasource"))) {
			datasource = paramMap.get("datasource");
		}
		if (!Tool.isNull(paramMap.get("datasourceType"))) {
			datasourceType = paramMap.get("datasourceType");
		}

		String sql = "";
		if (!Tool.isNull(paramMap.get("cdata"))) {
			sql = paramMap.get("cdata");
		}
		// The MongoDB branch is taken only when ReportMap has a "mongoDB" value that equals
		// datasourceType ignoring case; otherwise the statement is tested against the named data
		// source.
		if (!Tool.isNull(ReportMap.getValueByKey("mongoDB")) && StringUtils.equalsIgnoreCase(ReportMap.getValueByKey("mongoDB"), datasourceType)) {
			MongoTemplate mongoTemplate = (MongoTemplate) SpringContextHelper.getBean("mongoTemplate");
			// xmlParse is optional. When it is given, parameters are substituted before the test,
			// in two passes for MongoDB and one for SQL.
			if (xmlParse != null) {
				sql = xmlParse.replaceMongoDBParam(sql);
				sql = xmlParse.reparmMongoDB(sql);
			}
			rptdb.selectSql(mongoTemplate, sql);
			// The caller's map is mutated and returned, with the database's outcome text under
			// "message".
			paramMap.put("message", rptdb.getMessage());
			return paramMap;
		} else {
			if (xmlParse != null) {
				sql = xmlParse.reparm(sql);
			}
			rptdb.testSql(sql, datasource);
			paramMap.put("message", rptdb.getMessage());
			return paramMap;
		}
	}

	/**
	 * 测试接口是否通
	 * @param paramMap
	 * @param xmlname
	 * @param xmlParse
	 * @return
	 * @throws Exception
	 */
	public HashMap<String, String> testApi(HashMap<String, String> paramMap, String xmlname, ReportXmlParse xmlParse) throws Exception {
		String apiData = ReportApiUtil.getApiData(xmlParse, paramMap, null);
		// API数据是否为标准JSON格式
		if (!Tool.isNull(apiData)
				&& (JsonUtil.toObject(apiData, Map.class) != null || JsonUtil.toObject(apiData, List.class) != null)) {
			paramMap.put("message", "测试成功");
		} else {
			paramMap.put("message", apiData);
		}
		return paramMap;
	}

	/**
	 * 保存分页等其它配置项
	 * @param paramMap
	 * @param xmlname
	 * @return
	 * @throws Exception
	 */
	public String savePageConfig(HashMap<String, String> paramMap, String xmlname, ReportXmlParse xmlParse) throws Exception {

		SAXReader saxReader = newSaxReader();
		String xmlfullpath = ReportUtil.getXmlFullPath(paramMap, xmlname);
		Document document = saxReader.read(new File(xmlfullpath));

		// Each flag is normalized to "true" or "false": anything but a case-insensitive "true",
		// including a missing entry, is stored as "false".
		String total = (!Tool.isNull(paramMap.get("total")) && paramMap.get("total").equalsIgnoreCase("true")) ? "true" : "false";
		String page = (!Tool.isNull(paramMap.get("page")) && paramMap.get("page").equalsIgnoreCase("true")) ? "true" : "false";
		String pageTotal = (!Tool.isNull(paramMap.get("pageTotal")) && paramMap.get("pageTotal").equalsIgnoreCase("true")) ? "true" : "false";
		String firstPage = (!Tool.isNull(paramMap.get("firstPage")) && paramMap.get("firstPage").equalsIgnoreCase("true")) ? "true" : "false";
		String lastPage = (!Tool.isNull(paramMap.get("lastPage")) && paramMap.get("lastPage").equalsIgnoreCase("true")) ? "true" : "false";
		String jumpPage = (!Tool.isNull(paramMap.get("jumpPage")) && paramMap.get("jumpPage").equalsIgnoreCase("true")) ? "true" : "false";
		String nexPrevious = (!Tool.isNull(paramMap.get("nexPrevious")) && paramMap.get("nexPrevious").equalsIgnoreCase("true")) ? "true" : "false";
		String numPage = (!Tool.isNull(paramMap.get("numPage")) && paramMap.get("numPage").equalsIgnoreCase("true")) ? "true" : "false";
		String showTempPageSize = (!Tool.isNull(paramMap.get("showTempPageSize")) && paramMap.get("showTempPageSize").equalsIgnoreCase("true")) ? "true" : "false";
		// pagesize and pagetype are written as received, with no normalization.
		reportXmlManagerDao.updateXmlAttribute(document, "/root/data/@pagesize", paramMap.get("pagesize"));
		reportXmlManagerDao.updateXmlAttribute(document, "/root/page/@pagetype", paramMap.get("pagetype"));
		reportXmlManagerDao.updateXmlAttribute(document, "/root/page/@total", total);
		reportXmlManagerDao.updateXmlAttribute(document, "/root/page/@page", page);
		reportXmlManagerDao.updateXmlAttribute(document, "/root/page/@pageTotal", pageTotal);
		reportXmlManagerDao.updateXmlAttribute(document, "/root/page/@firstPage", firstPage);
		reportXmlManagerDao.updateXmlAttribute(document, "/root/page/@lastPage", lastPage);
		reportXmlManagerDao.updateXmlAttribute(document, "/root/page/@jumpPage", jumpPage);
		reportXmlManagerDao.updateXmlAttribute(document, "/root/page/@nexPrevious", nexPrevious);
		reportXmlManagerDao.updateXmlAttribute(document, "/root/page/@numPage", numPage);
		reportXmlManagerDao.updateXmlAttribute(document, "/root/page/@showTempPageSize", showTempPageSize);
		// 格式化xml文件
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(xmlfullpath)), format);
		try {
			writer.write(document);
		} finally {
			writer.close();
		}
		return null;
	}

	/**
	 * 获取整个xml解析后的对象
	 * @throws Exception
	 */
	public ReportXmlParse getXmlContent(HttpServletRequest request, String xmlname, boolean isReplaceParam) throws Exception {
		// Parsing happens in the ReportXmlParse constructor; isReplaceParam is passed through
		// unchanged.
		ReportXmlParse xmlParse = new ReportXmlParse(request, xmlname, isReplaceParam);

		return xmlParse;
	}

	/**
	 * 1.获取XML对象 2.获取id指定的action 3.将action中的参数合并到paramMap中 4.返回配置项MAP
	 * @param paramMap
	 * @return
	 */
	public HashMap<String, String> getActionParamMap(HttpServletRequest request, HashMap<String, String> paramMap, String xmlname) throws Exception {
		// 解析查看XML
		ReportXmlParse xmlParse = getXmlContent(request, xmlname, false);
		// 获取自定义动作列表
		ArrayList<ReportXmlAction> actionlist = xmlParse.getXmlActiomList();

		// paramMap must contain "id", because equals is called on it and a null throws
		// NullPointerException.
		String id = paramMap.get("id");
		for (int i = 0; i < actionlist.size(); i++) {
			ReportXmlAction action = actionlist.get(i);

			// The first action with this id wins, and its parameters overwrite same-named entries.
			// With no match, the map is returned unchanged.
			if (id.equals(action.getActionId())) {
				paramMap.putAll(action.getParamMap());
				break;
			}
		}
		return paramMap;
	}
}
