/*
 * Edits a report's XML definition by replacing or appending one action element under
 * /root/actionlist and then rewriting the file. Every public method follows the same order:
 * resolve and parse the file inside Path.REPORT_PATH, delete the existing action whose id matches
 * the request (only if an id is sent), build a new element from a named template filled from the
 * request map, insert it, and write the whole document back as pretty-printed UTF-8. The methods
 * differ only in how the template name is chosen and, in saveConColor, in normalizing the map
 * first.
 */
package ths.jdp.report.fixedreport.service.xmlmanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ths.jdp.custom.util.res.Path;

/**
 * 显示层面xml管理<br> 
 * 类名:ReportXmlManagerFormatService.java<br> 
 */
@Service
public class ReportXmlManagerFormatService extends ReportXmlManager {
	private static final Logger log = LoggerFactory.getLogger(ReportXmlManagerFormatService.class);
	
	/**
	 * Resolves xmlname to REPORT_PATH/xmlname.xml and rejects it unless its canonical path stays
	 * under the canonical report directory; for example "sales" gives REPORT_PATH/sales.xml, while
	 * "../sales" resolves outside the directory and throws IllegalArgumentException before any
	 * file is read.
	 */
	private File getXmlFile(String xmlname) throws IOException {
		File base = new File(Path.REPORT_PATH + File.separator).getCanonicalFile();
		File file = new File(Path.REPORT_PATH + File.separator + xmlname + ".xml").getCanonicalFile();
		if (!file.toPath().startsWith(base.toPath())) {
			throw new IllegalArgumentException("Invalid xml name: " + xmlname);
		}
		return file;
	}
	
	/**
	 * Replaces or adds one action, using the map's scopetype value as the template name; always
	 * returns null, and parse, template and I/O failures propagate as exceptions.
	 */
	public String saveElement(HashMap<String, String> paramMap,String xmlname) throws Exception {
		//读取xml
		SAXReader saxReader=newSaxReader();
		Document document = saxReader.read(getXmlFile(xmlname));
		
		//根据id判断是否删除节点(需要修改的原始数据必须有id,新插入的数据为null)
		int index = -1;
		// Only edits of existing actions carry an id; deleteXmlElement removes the matching
		// /root/actionlist/action and its returned index is passed on as the insert position,
		// while a new action is added with index -1.
		if(null!=paramMap.get("id")){
			index = this.reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
		}
		
		//根据传递数据新增节点
		Element child = this.reportXmlManagerDao.getElementFromTemplate(paramMap.get("scopetype"),paramMap);
		this.reportXmlManagerDao.addXmlElement(document, "/root/actionlist", index, child);
		
		//保存xml
		OutputFormat format=OutputFormat.createPrettyPrint();
		// The encoding set here is used both for the XML declaration and for the bytes the writer
		// emits, so the two agree.
		format.setEncoding("UTF-8");
		XMLWriter writer;
		// Opening the FileOutputStream truncates the file, so the document must be fully built in
		// memory before this point.
		writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")),format);
		// Closing in finally releases the file handle even when write throws.
		try {
			writer.write(document);
		} finally {
			writer.close();
		}
		
		return null;
	}
	
	
	/**
	 * Same flow as saveElement, but always uses the fixed setAutoSpanRow template and ignores any
	 * scopetype in the map.
	 */
	public String saveAutoSpanRow(HashMap<String, String> paramMap,String xmlname) throws Exception {
		//读取xml
		SAXReader saxReader=newSaxReader();
		Document document = saxReader.read(getXmlFile(xmlname));
		
		//根据id判断是否删除节点(需要修改的原始数据必须有id,新插入的数据为null)
		int index = -1;
		if(null!=paramMap.get("id")){
			index = this.reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
		}
		
		//根据传递数据新增节点
		Element child = this.reportXmlManagerDao.getElementFromTemplate("setAutoSpanRow",paramMap);
		this.reportXmlManagerDao.addXmlElement(document, "/root/actionlist", index, child);
		
		//保存xml
		OutputFormat format=OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer;
		writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")),format);
		try {
			writer.write(document);
		} finally {
			writer.close();
		}
		
		return null;
	}
	
	/**
	 * Same as saveAutoSpanRow, with the setAutoSpanCol template.
	 */
	public String saveAutoSpanCol(HashMap<String, String> paramMap,String xmlname) throws Exception {
		//读取xml
		SAXReader saxReader=newSaxReader();
		Document document = saxReader.read(getXmlFile(xmlname));
		
		//根据id判断是否删除节点(需要修改的原始数据必须有id,新插入的数据为null)
		int index = -1;
		if(null!=paramMap.get("id")){
			index = this.reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
		}
		
		//根据传递数据新增节点
		Element child = this.reportXmlManagerDao.getElementFromTemplate("setAutoSpanCol",paramMap);
		this.reportXmlManagerDao.addXmlElement(document, "/root/actionlist", index, child);
		
		//保存xml
		OutputFormat format=OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer;
		writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")),format);
		try {
			writer.write(document);
		} finally {
			writer.close();
		}
		
		return null;
	}
	
	
	/**
	 * Same steps and template choice (scopetype) as saveElement.
	 */
	public String saveAlign(HashMap<String, String> paramMap,String xmlname) throws Exception {
		//读取xml
		SAXReader saxReader=newSaxReader();
		Document document = saxReader.read(getXmlFile(xmlname));
		
		//根据id判断是否删除节点(需要修改的原始数据必须有id,新插入的数据为null)
		int index = -1;
		if(null!=paramMap.get("id")){
			index = this.reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
		}
		
		//根据传递数据新增节点
		Element child = this.reportXmlManagerDao.getElementFromTemplate(paramMap.get("scopetype"),paramMap);
		this.reportXmlManagerDao.addXmlElement(document, "/root/actionlist", index, child);
		
		//保存xml
		OutputFormat format=OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer;
		writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")),format);
		try {
			writer.write(document);
		} finally {
			writer.close();
		}
		
		return null;
	}
	
	
	/**
	 * Like saveColor, picks the template by actiontype, but first normalizes the condition fields
	 * so the template receives non-null strings.
	 */
	public String saveConColor(HashMap<String, String> paramMap,String xmlname) throws Exception {
		//读取xml
		SAXReader saxReader=newSaxReader();
		Document document = saxReader.read(getXmlFile(xmlname));
		
		//根据id判断是否删除节点(需要修改的原始数据必须有id,新插入的数据为null)
		int index = -1;
		if(null!=paramMap.get("id")){
			index = this.reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
		}
		
		//根据传递数据新增节点
		
		//清洗数据
		String fuzzy = paramMap.get("fuzzy");
		String reverse = paramMap.get("reverse");
		String nummore = paramMap.get("nummore");
		String numless = paramMap.get("numless");
		String text = paramMap.get("text");
		
		// Flags become "true" only for a case-insensitive "true" and otherwise the empty string,
		// so "TRUE" gives "true" while "yes" or a missing value gives "".
		reverse = (null!=reverse&&"true".equalsIgnoreCase(reverse))?"true":"";
		fuzzy = (null!=fuzzy&&"true".equalsIgnoreCase(fuzzy))?"true":"";
		// Missing thresholds and text become "" rather than null.
		nummore = (null==nummore)?"":nummore;
		numless = (null==numless)?"":numless;
		text = (null==text)?"":text;
		
		// The cleaned values are written back into the caller's map, which the caller still sees
		// after return and which is the map handed to the template.
		paramMap.put("fuzzy",fuzzy);
		paramMap.put("reverse",reverse);
		paramMap.put("nummore",nummore);
		paramMap.put("numless",numless);
		paramMap.put("text",text);
		
		Element child = this.reportXmlManagerDao.getElementFromTemplate(paramMap.get("actiontype"),paramMap);
		this.reportXmlManagerDao.addXmlElement(document, "/root/actionlist", index, child);
		//保存xml
		OutputFormat format=OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer;
		writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")),format);
		try {
			writer.write(document);
		} finally {
			writer.close();
		}
		
		return null;
	}
	
	
	/**
	 * Replaces or adds one action with the template named by actiontype, passing the map through
	 * unchanged.
	 */
	public String saveColor(HashMap<String, String> paramMap,String xmlname) throws Exception {
		//读取xml
		SAXReader saxReader=newSaxReader();
		Document document = saxReader.read(getXmlFile(xmlname));
		
		//根据id判断是否删除节点(需要修改的原始数据必须有id,新插入的数据为null)
		int index = -1;
		if(null!=paramMap.get("id")){
			index = this.reportXmlManagerDao.deleteXmlElement(document, "/root/actionlist/action", paramMap.get("id"));
		}
		
		//根据传递数据新增节点
		Element child = this.reportXmlManagerDao.getElementFromTemplate(paramMap.get("actiontype"),paramMap);
		this.reportXmlManagerDao.addXmlElement(document, "/root/actionlist", index, child);
		
		//保存xml
		OutputFormat format=OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer;
		writer = new XMLWriter(new FileOutputStream(new File(Path.REPORT_PATH + File.separator + xmlname + ".xml")),format);
		try {
			writer.write(document);
		} finally {
			writer.close();
		}
		
		return null;
	}
	
}
