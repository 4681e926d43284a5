/*
 * Manages report permission entries stored in one XML file and keeps them in step with an
 * in-memory context. Reads go through ReportAuthXmlParse, which gives the permissions grouped by
 * report name. Writes load the file with dom4j, edit it through ReportXmlDao using XPath paths
 * built from the templates below, and then rewrite the whole file pretty-printed in UTF-8. The
 * private insertAuth is the shared write step: both the public insertAuth and updateAuth end in
 * it, and it also caches the permission in ReportAuthContext and saves the file.
 */
package ths.jdp.report.auth.service;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ths.jdp.core.web.RequestHelper;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.auth.bean.ReportAuth;
import ths.jdp.report.auth.bean.ReportAuthContext;
import ths.jdp.report.auth.bean.ReportAuthXmlParse;
import ths.jdp.report.datasource.dao.ReportXmlDao;
import ths.jdp.report.fixedreport.bean.ReportToolbarQuery;
import ths.jdp.report.fixedreport.service.ReportMap;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.util.Tool;

/**
 * 报表权限的操作类
 *
 */
@Service
public class ReportAuthService {
	@Autowired private ReportXmlDao reportXmlDao;
	/**
	 * Every write reads and overwrites this single file, so the permissions of all reports live
	 * side by side in it.
	 */
	private final String XML_PATH = Path.REPORTAUTH_PATH +File.separator+ "report_auth.xml";
	/**
	 * The %s slots are filled with xpathLiteral output, which supplies its own quotes, so these
	 * templates carry none.
	 */
	private final String REPORT_XPATH = "/root/report[@xmlname=%s]";
	private final String REPORT_XPATH_ALL = "/root/report";
	private final String AUTH_XPATH = "/root/report[@xmlname=%s]/auth";
	private final String AUTH_QUERYPARAMS_XPATH = "/root/report[@xmlname=%s]/auth[@id=%s]/queryparams";

	/**
	 * 获取权限列表
	 * @return
	 */
	public List<Map<String,Object>> getAuthList(String xmlname)throws Exception{
		// Parsed only for its toolbar query definitions, which are used below to turn each
		// permission's query parameter names into display names.
		ReportXmlParse reportXmlParse = new ReportXmlParse(RequestHelper.getRequest(), xmlname, true, false);
		
		// 缓存权限，每次心加载
		ReportAuthXmlParse reportAuthXmlParse = new ReportAuthXmlParse(false);
		Map<String,List<ReportAuth>> reportAuthMap = reportAuthXmlParse.getReportAuthMap();
		List<ReportAuth> AuthList = reportAuthMap.get(xmlname);
		List<Map<String,Object>> returnList = new ArrayList<Map<String,Object>>();
		// A report with no permissions gives an empty list, not null.
		if(AuthList==null){
			return returnList;
		}
		
		Map<String,List<Map<String,String>>> allWord = new HashMap<String,List<Map<String,String>>>();
		try {
			allWord = ReportMap.getAllWord();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String,String> authTypeMap = getAuthTypeMap();
		for(ReportAuth reportAuth : AuthList){//遍历列表
			Map<String,Object> authMap = new HashMap<String,Object>();
			authMap.put("cols", reportAuth.getCols());
			authMap.put("id", reportAuth.getId());
			authMap.put("code", reportAuth.getCode());
			authMap.put("name", reportAuth.getName());
			// Type codes are replaced by their labels from the authtype dictionary; a code that is
			// missing there gives null.
			authMap.put("type", authTypeMap.get(reportAuth.getType()));
			authMap.put("queryParamList", reportAuth.getQueryParams());
			List<String> queryParamList = new ArrayList<String>();
			// Every toolbar query is checked by name, so a parameter that matches two queries adds
			// two labels. For example, parameters a and b whose queries show as Area and Date
			// yield "Area,Date", in the permission's parameter order.
			for(ReportToolbarQuery toolbarQuery : reportAuth.getQueryParams()){
				for(ReportToolbarQuery query : reportXmlParse.getReportToolbar().getQuerys()){
					if(toolbarQuery.getName().equals(query.getName())){
						queryParamList.add(query.getShowname());
					}
				}
			}
			authMap.put("queryParams", StringUtils.join(queryParamList,","));
			returnList.add(authMap);
		}
		return returnList;
		
	}
	
	/**
	 * 获取权限
	 * @param id
	 * @param xmlname
	 * @return
	 */
	public ReportAuth getAuth(String xmlname,String id){
		ReportAuthXmlParse reportAuthXmlParse = new ReportAuthXmlParse(false);
		Map<String,List<ReportAuth>> reportAuthMap = reportAuthXmlParse.getReportAuthMap();
		List<ReportAuth> AuthList = reportAuthMap.get(xmlname);
		ReportAuth reportAuth = null;
		if(AuthList==null){
			return reportAuth;
		}
		// The loop does not stop at a hit, so if ids repeat, the last match is returned. The
		// result is null when nothing matches or the report has no list.
		for(ReportAuth temp :AuthList){
			String tempId = temp.getId();
			if(StringUtils.equals(id, tempId)){
				reportAuth = temp;
			}
		}
		return reportAuth;
	}
	
	
	/**
	 * 添加权限
	 * @param auth
	 * @param xmlname
	 * @throws Exception
	 */
	public  void  insertAuth(ReportAuth auth,String xmlname) throws Exception{
		SAXReader saxReader = new SAXReader(); 
        Document document = saxReader.read(new File(XML_PATH));
        insertAuth(auth, xmlname, document);
	}
	
	/**
	 * 更新权限
	 * @param auth
	 * @param xmlname
	 * @throws Exception 
	 */
	public void updateAuth(ReportAuth auth,String xmlname) throws Exception{
		String id = auth.getId();
		// 获得xml文档
		SAXReader saxReader = new SAXReader(); 
        Document document = saxReader.read(new File(XML_PATH));
		// Only an existing entry is replaced: it is removed and the new data is added under the
		// same report. If no entry matches, nothing changes, but the file is still rewritten
		// below.
		Element authElement = reportXmlDao.selectXmlElement(document,String.format(AUTH_XPATH, xpathLiteral(xmlname)), "id",id);
		if(authElement!=null){
			reportXmlDao.deleteXmlElement(document, String.format(AUTH_XPATH, xpathLiteral(xmlname)), id);
			// insertAuth already saves the file, so the save below writes the same document a
			// second time.
			insertAuth(auth, xmlname, document);
		}
		
		// 保存xml
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(XML_PATH)),format);
		writer.write(document);
		writer.close();
	}
	
	
	/**
	 * 删除权限
	 * @param id
	 * @param xmlname
	 * @throws Exception 
	 */
	public void deleteAuth(String id,String xmlname) throws Exception{
		
		// 获得xml文档
		SAXReader saxReader = new SAXReader(); 
        Document document = saxReader.read(new File(XML_PATH));
        // 删除权限
        	// The id may list several ids separated by commas; each one is deleted.
        	String[] ids = id.split(",");
			for(String temp : ids){
				reportXmlDao.deleteXmlElement(document, String.format(AUTH_XPATH, xpathLiteral(xmlname)), temp);
			}
        
        // 移除context中缓存权限
        ReportAuthContext.removeAuth(xmlname, id);
        
		// 保存xml
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(XML_PATH)),format);
		writer.write(document);
		writer.close();
	}
	
	
	/**
	 * 插入权限的公共模块
	 * @param auth
	 * @param xmlname
	 * @param document
	 * @throws Exception
	 */
	private void  insertAuth(ReportAuth auth,String xmlname,Document document) throws Exception{
		// 寻找report节点(没有的话自动创建)
        Element reportElement = reportXmlDao.selectXmlElement(document,REPORT_XPATH_ALL,"xmlname",xmlname);
		HashMap<String,String> paramMap =  new HashMap<String,String>();
		// A missing report element is first created from the auth_report template and appended
		// under the root, because the permission below is added beneath it by an XPath on its
		// xmlname.
		if(reportElement==null){//没有对应的节点
			paramMap.put("xmlname", xmlname);
        	Element reportTemplate = reportXmlDao.getElementFromTemplate("auth_report",paramMap);
			reportXmlDao.addXmlElement(document,"/root",-1,reportTemplate);
		}
		
		// 添加权限
		String id = auth.getId();
		// The generated millisecond timestamp is written back into auth, so the caller, the cached
		// copy and the XML all share the same id.
		if(Tool.isNull(id)){//主要是确保节点有id，以便删除、更新额操作
			id = String.valueOf(System.currentTimeMillis());//直接用时间作为id
			auth.setId(id);
		}
		paramMap.put("id", id);
		paramMap.put("type", auth.getType());
		paramMap.put("code",auth.getCode());
		paramMap.put("name",auth.getName());
		paramMap.put("cols", auth.getCols());
		Element authTemplate = reportXmlDao.getElementFromTemplate("auth_node",paramMap);
		// The permission is added before its parameters, because the paths below select the
		// queryparams element inside this new node by its id.
		reportXmlDao.addXmlElement(document,String.format(REPORT_XPATH, xpathLiteral(xmlname)),-1,authTemplate);
		
		// 添加权限参数
		if(auth.getQueryParams()!=null && auth.getQueryParams().size()>0){
			for(ReportToolbarQuery tempQuery:auth.getQueryParams()){
				HashMap<String,String> tempMap =  new HashMap<String,String>();
				tempMap.put("key", tempQuery.getName());
				// Each parameter is stored as key, value and type, with the value taken from the
				// query's default value.
				tempMap.put("value",tempQuery.getDefaultvalue());
				tempMap.put("type",tempQuery.getType());
				Element queryparamTemplate = reportXmlDao.getElementFromTemplate("auth_queryparam",tempMap);
				reportXmlDao.addXmlElement(document,String.format(AUTH_QUERYPARAMS_XPATH, xpathLiteral(xmlname),xpathLiteral(id)),-1,queryparamTemplate);
			}
		}
		// 缓存权限
		ReportAuthContext.putAuth(xmlname, auth);
		
		// 保存xml
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(new File(XML_PATH)),format);
		writer.write(document);
		writer.close();
	}
	
	
	
	/**
	 * 获取报表权限替换类型字典,这个需要作为一个通用的方法，待抽取方法
	 * @return
	 */
	private Map<String,String> getAuthTypeMap(){
		Map<String,String> authTypeMap = new HashMap<String,String>();
		Map<String,List<Map<String,String>>> allWord = new HashMap<String,List<Map<String,String>>>();
		try {
			allWord = ReportMap.getAllWord();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The authtype entries of every dictionary map are merged into one code-to-label map; a
		// later duplicate code overwrites an earlier one.
		List<Map<String,String>> authTypeList = allWord.get("authtype");
		for(Map<String,String> authType : authTypeList){
			for(Map.Entry<String,String> entry: authType.entrySet()){
				authTypeMap.put(entry.getKey(), entry.getValue());
			}
		}
		return authTypeMap;
	}
	
	/**
	 * 将值转换为XPath字符串字面量
	 * @param value
	 * @return
	 */
	private static String xpathLiteral(String value){
		// String.valueOf turns null into the text "null", so a null value yields 'null'.
		String text = String.valueOf(value);
		// XPath 1.0 literals cannot escape quotes, so the value is wrapped in whichever quote kind
		// it lacks; for example, a'b becomes "a'b".
		if(text.indexOf('\'')<0){
			return "'"+text+"'";
		}
		if(text.indexOf('"')<0){
			return "\""+text+"\"";
		}
		// When both quote kinds are present, the value is split at each single quote and rejoined
		// with concat, so it's "x" becomes concat('it',"'",'s "x"'). The -1 limit keeps empty
		// trailing pieces, so a final quote is not lost.
		String[] parts = text.split("'", -1);
		StringBuilder sb = new StringBuilder("concat(");
		for(int i=0;i<parts.length;i++){
			if(i>0){
				sb.append(",\"'\",");
			}
			sb.append("'").append(parts[i]).append("'");
		}
		sb.append(")");
		return sb.toString();
	}
}
