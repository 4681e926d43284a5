/*
 * Loads one form-definition XML file from Path.FORMFILE_PATH into a ReportFormfile bean. Property
 * attributes come from the first property element, and one FormColumn is built per column element
 * under the first columns element. Parsing runs once, inside the xmlname constructor, after which
 * getReportFormfile returns the filled bean. The no-argument constructor parses nothing and leaves
 * only an empty bean.
 */
package ths.jdp.report.formfile.service;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import ths.jdp.custom.util.res.Path;
import ths.jdp.report.datasource.service.XmlSourceManager;
import ths.jdp.report.formfile.bean.FormColumn;
import ths.jdp.report.formfile.bean.ReportFormfile;

public class FormfileXmlParse extends XmlSourceManager {
	private String xmlname;
	/**
	 * Created eagerly so that the bean exists even when the file is missing; in that case only its
	 * xmlname is set.
	 */
	private ReportFormfile reportFormfile = new ReportFormfile();
	
	public FormfileXmlParse() throws Exception{

	}
	public FormfileXmlParse(String xmlname) throws Exception{
		this.xmlname = xmlname;
		reportFormfile.setXmlname(xmlname);
		parse();
	}
	/*
	 * 解析xml
	 */
	private void parse(){
		//文件路径
		xmlname = Path.FORMFILE_PATH + File.separator +  xmlname + ".xml";
		File xmlfile= new File(xmlname);
		// A missing file is not an error: the bean keeps only its xmlname, and its column list is
		// never set.
		if(xmlfile.exists()){
		
			SAXReader reader = new SAXReader();
			try {
				Document document = reader.read(new File(xmlname));
				Element root = document.getRootElement();
				parseProperty(root);
				parseColumn(root);
	
			} catch (Exception e) {
				// Read and parse failures escape through the constructor as an unchecked
				// RuntimeException.
				throw new RuntimeException(e);
			}
		}
	}
	/*
	 * 解析property
	 */
	@SuppressWarnings("rawtypes")
	private void parseProperty(Element root){	    
		Iterator iterProperty = root.elementIterator("property");
		while (iterProperty.hasNext()) {
			Element element = (Element)iterProperty.next();
			reportFormfile.setId(element.attributeValue("id"));
			reportFormfile.setCode(element.attributeValue("code"));
			reportFormfile.setName(element.attributeValue("name"));
			reportFormfile.setDatasource(element.attributeValue("datasource"));
			reportFormfile.setState(element.attributeValue("state"));
			reportFormfile.setDescription(element.attributeValue("description"));
			reportFormfile.setTemplate(element.attributeValue("template"));
			reportFormfile.setTopic(element.attributeValue("topic"));
			reportFormfile.setReportxmlname(element.attributeValue("reportxmlname"));
			// The break limits this to the first property element; any later ones are ignored.
			break;
		}	
	}
	/*
	 * 解析columns
	 */
	@SuppressWarnings("rawtypes")
	private void parseColumn(Element root){	
		List<FormColumn> list = new ArrayList<FormColumn>();
		Iterator iterColumns = root.elementIterator("columns");
		if(iterColumns.hasNext()){
			Element cloumns = (Element)iterColumns.next();
			Iterator iterColumn = cloumns.elementIterator("column");
			FormColumn formfileColumn =  null;
			while(iterColumn.hasNext()){
				Element column = (Element)iterColumn.next();
				formfileColumn = new FormColumn();
				formfileColumn.setCode(column.attributeValue("code"));
				formfileColumn.setDatetype(column.attributeValue("datetype"));
				formfileColumn.setIskey(column.attributeValue("iskey"));
				formfileColumn.setIsshow(column.attributeValue("isshow"));
				formfileColumn.setLength(column.attributeValue("length"));
				formfileColumn.setName(column.attributeValue("name"));
				formfileColumn.setOneline(column.attributeValue("oneline"));
				formfileColumn.setPrecision(column.attributeValue("precision"));
				formfileColumn.setTable(column.attributeValue("table"));				
				list.add(formfileColumn);
				}
			}
			// Set even when there is no columns element, which gives an empty list rather than
			// leaving it unset.
			reportFormfile.setFormfileColumnList(list);		
		}

	public String getXmlname() {
		return xmlname;
	}
	public void setXmlname(String xmlname) {
		this.xmlname = xmlname;
	}
	public ReportFormfile getReportFormfile() {
		return reportFormfile;
	}
	public void setReportFormfile(ReportFormfile reportFormfile) {
		this.reportFormfile = reportFormfile;
	}

}
