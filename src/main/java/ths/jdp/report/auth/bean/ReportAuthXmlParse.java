/*
 * Loads report_auth.xml from Path.REPORTAUTH_PATH into a map from report xmlname to its list of
 * ReportAuth rules. The expected layout is report elements with an xmlname attribute; each holds
 * auth elements with type, id, code and name attributes, an optional cols text and optional
 * queryparams/queryparam entries (key, value, type). When the constructor gets true, each parsed
 * report list is pushed into ReportAuthContext, replacing that report's rules. A missing file
 * leaves the map empty. Parse errors are printed, and the map keeps only the reports read before
 * the failure.
 */
package ths.jdp.report.auth.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import ths.jdp.custom.util.res.Path;
import ths.jdp.report.fixedreport.bean.ReportToolbarQuery;

/**
 * 报表授权解析xml文件
 */
public class ReportAuthXmlParse {
	
	
	private Map<String, List<ReportAuth>> reportAuthMap = new HashMap<String, List<ReportAuth>>();
	
	private static Logger logger = Logger.getLogger(ReportAuthXmlParse.class);
	
	private static final String XMLNAME = Path.REPORTAUTH_PATH + File.separator + "report_auth.xml";
	
	/**
	 * Parsing happens in the constructor, so the map is complete as soon as the object exists.
	 */
	public ReportAuthXmlParse(boolean initflag) {
		parse();
		if(initflag) {
			//初始化时，报表授权内容初始化
			Set<Entry<String, List<ReportAuth>>> entrySet = reportAuthMap.entrySet();
			for(Entry<String, List<ReportAuth>> entry : entrySet) {
				ReportAuthContext.rePutAuthList(entry.getKey(), entry.getValue());
			}
		}
		
	}
	
	/**
	 * 解析报表授权xml文档
	 */
	private void parse() {
		File xmlfile = new File(XMLNAME);
		if(xmlfile.exists()) {
			SAXReader reader = new SAXReader();
			try {
				// Turning off external general and parameter entities stops the parser from
				// loading content the XML file points to outside itself.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document document = reader.read(xmlfile);
				Element root = document.getRootElement();
				parseReportAuth(root);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 解析报表授权节点
	 * @param root
	 */
	private void parseReportAuth(Element root) {
		Iterator iterReport = root.elementIterator("report");
		if(iterReport == null) {
			return;
		}
		while(iterReport.hasNext()) {
			Element report = (Element) iterReport.next();
			String xmlname = report.attributeValue("xmlname");
			List<ReportAuth> authList = new ArrayList<ReportAuth>();
			Iterator iterAuth = report.elementIterator("auth");
			if(iterAuth == null) {
				continue;
			}
			while(iterAuth.hasNext()) {
				Element auth = (Element) iterAuth.next();
				ReportAuth reportAuth = new ReportAuth();
				reportAuth.setType(auth.attributeValue("type"));
				reportAuth.setId(auth.attributeValue("id"));
				reportAuth.setCode(auth.attributeValue("code"));
				reportAuth.setName(auth.attributeValue("name"));
				Element colsEle = auth.element("cols");
				if(colsEle != null) {
					// getTextTrim strips surrounding whitespace, so the comma-separated column
					// list can be indented in the file.
					reportAuth.setCols(colsEle.getTextTrim());
				}
				
				Element paramEle = auth.element("queryparams");
				List<ReportToolbarQuery> toolbarQueryList = new ArrayList<ReportToolbarQuery>();
				if(paramEle != null) {
					Iterator iterParam = paramEle.elementIterator("queryparam");
					while(iterParam.hasNext()) {
						ReportToolbarQuery toolbarQuery = new ReportToolbarQuery();
						Element element = (Element) iterParam.next();
						// The XML attribute key becomes the query name and value the default
						// value; ReportAuthContext later matches and merges on these.
						toolbarQuery.setName(element.attributeValue("key"));
						toolbarQuery.setDefaultvalue(element.attributeValue("value"));
						toolbarQuery.setType(element.attributeValue("type"));
						toolbarQueryList.add(toolbarQuery);
					}
				}
				
				reportAuth.setQueryParams(toolbarQueryList);
				authList.add(reportAuth);
			}
			// A report with no auth elements still gets an empty list, and a repeated xmlname
			// replaces the earlier entry.
			reportAuthMap.put(xmlname, authList);
		}
	}
	
	
	
	public Map<String, List<ReportAuth>> getReportAuthMap() {
		return this.reportAuthMap;
	}
	
	
	public void setReportAuthMap(Map<String, List<ReportAuth>> reportAuthMap) {
		this.reportAuthMap = reportAuthMap;
	}
	
}
