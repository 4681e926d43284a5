/*
 * Updates layout and toolbar settings in a report's XML definition and writes the file back as
 * pretty-printed UTF-8. saveElement follows the replace-or-append action pattern but locates the
 * file through ReportUtil.getXmlFullPath, reading and writing that same path. saveToolbar resets
 * toolbar attributes to defaults and then applies each request entry, either as a querys attribute
 * or as one button's visibility.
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

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.common.util.ReportUtil;

/**
 * 与布局相关xml处理服务<br> 
 * 类名:ReportXmlManagerLayoutService.java<br> 
 */
@Service
public class ReportXmlManagerLayoutService extends ReportXmlManager {
	private static final Logger log = LoggerFactory.getLogger(ReportXmlManagerLayoutService.class);
	
	/**
	 * The canonical path of xmlname.xml must lie under the canonical report directory, otherwise
	 * IllegalArgumentException is thrown.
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
	 * 保存xml的布局配置
	 */
	public String saveElement(HashMap<String, String> paramMap,String xmlname) throws Exception {
		//读取xml
		SAXReader saxReader=newSaxReader();
		String xmlfullpath = ReportUtil.getXmlFullPath(paramMap,xmlname);
		Document document = saxReader.read(new File(xmlfullpath));
		
		//根据id判断是否删除节点(需要修改的原始数据必须有id,新插入的数据为null)
		int index = -1;
		// An id marks an edit: the matching action is removed and its index reused for the new
		// element; without an id, -1 is passed.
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
		writer = new XMLWriter(new FileOutputStream(new File(xmlfullpath)),format);
		try {
			writer.write(document);
		} finally {
			writer.close();
		}
		
		return null;
	}
	/**
	 * 保存xml的工具栏配置
	 */
	public String saveToolbar(HashMap<String, String> paramMap,String xmlname) throws Exception {
		// A null or empty map leaves the file untouched, and the method returns null.
		if(null!=paramMap&&!paramMap.isEmpty()){
			//读取xml
			SAXReader saxReader=newSaxReader();
			File xmlFile = getXmlFile(xmlname);
			Document document = saxReader.read(xmlFile);
			
			//重置属性为初始值,其他属性的设置在代码中动态修改
			this.reportXmlManagerDao.updateXmlAttribute(document, "/root/toolbar/operations/operation/@isshow", "false");
			this.reportXmlManagerDao.updateXmlAttribute(document, "/root/toolbar/querys/@isToggle", "false");
			this.reportXmlManagerDao.updateXmlAttribute(document, "/root/toolbar/querys/@showToggleColumn", "1");
			
			String tempKey = null;
			
			for(String key : paramMap.keySet()){
				//按钮后台显示控制
				if(key.startsWith("toggle_")){
					//toggle_前缀的参数写入querys标签的属性
					
					tempKey = key.replace("toggle_", "");
					// A missing attribute is created with the value and then set again, so new and
					// existing attributes both end with the request value; replace above strips
					// every "toggle_", so "toggle_isToggle" targets isToggle.
					if(!this.reportXmlManagerDao.hasAttribute(document, "/root/toolbar/querys/@"+tempKey)){
						this.reportXmlManagerDao.addXmlAttribute(document, "/root/toolbar/querys", tempKey, paramMap.get(key));
					}
					
					this.reportXmlManagerDao.updateXmlAttribute(document, "/root/toolbar/querys/@"+tempKey, paramMap.get(key));
				}else{
					//按钮参数
					String tempIsShow = "false";
					
					// isshow becomes "true" only when Tool.isNull rejects the value and it equals
					// "true" ignoring case; for example {"export":"TRUE"} shows the operation with
					// id export, while "1" hides it.
					if(!Tool.isNull(paramMap.get(key))&&paramMap.get(key).equalsIgnoreCase("true")){
						tempIsShow = "true";
					}
					this.reportXmlManagerDao.updateXmlAttribute(document, "/root/toolbar/operations/operation[@id='"+key+"']/@isshow", tempIsShow);
				}
			}
			
			//保存xml
			OutputFormat format=OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			XMLWriter writer;
			// Writes to the same canonical file that was read.
			writer = new XMLWriter(new FileOutputStream(xmlFile),format);
			try {
				writer.write(document);
			} finally {
				writer.close();
			}
		}
		
		return null;
		
		
	}
}
