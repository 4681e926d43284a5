/*
 * Reads one table-metadata XML file from the report table directory and turns it into a
 * MetadataTable with its column and relation lists. Either constructor stores the name and runs
 * parse at once, so a built instance is already filled in. parse resolves the path and reads the
 * document with external entity and external DTD loading off. It then hands the root to the
 * property, column and relation parsers in that order, and the column and relation parsers each
 * pass their list field to the table.
 */
package ths.jdp.report.table.service;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.datasource.dao.ReportDataSourceManager;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.bean.MetadataTableColumn;
import ths.jdp.report.table.bean.MetadataTableRelation;

public class TableXmlParse {

	/**
	 * Holds the bare name when constructed, but parse overwrites it with the full file path, so
	 * getXmlname returns the path afterwards.
	 */
	private String xmlname;
	
	/**
	 * Set only by the first constructor; parsing never reads it.
	 */
	private HttpServletRequest request;
	
	private MetadataTable metadataTable = new MetadataTable();
	
	private List<MetadataTableColumn> listTableColumn = new ArrayList<MetadataTableColumn>();

	private List<MetadataTableRelation> listTableRelation = new ArrayList<MetadataTableRelation>();
	
	public TableXmlParse(HttpServletRequest request, String xmlname) throws Exception {
		this.request = request;
		this.xmlname = xmlname;
		
		// 解析XML文件
		parse();
	}
	
	public TableXmlParse(String xmlname) throws Exception {
		this.xmlname = xmlname;
		
		// 解析XML文件
		parse();
	}
	
	/**
	 * 解析XML文件
	 */
	private void parse() throws Exception{
		// The name is recorded before xmlname is rewritten, so the table keeps the bare name; for
		// example "orders" becomes REPORTTABLE_PATH, a separator and "orders.xml".
		metadataTable.setTableXmlName(xmlname);
		//得到文件路径
		xmlname = Path.REPORTTABLE_PATH + File.separator + xmlname + ".xml";

		File xmlfile = new File(xmlname);

		// A missing file is not an error: the constructor returns normally and the table gets
		// neither the property values nor either list.
		if (xmlfile.exists()) {
			SAXReader reader = new SAXReader();
			
			// Any read or parse failure is printed and then thrown on to the caller.
			try {
				// 禁止加载外部实体
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// This feature is separate from the entity switches; without it a DOCTYPE could
				// still make the reader fetch an external DTD.
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document document = reader.read(new File(xmlname));
				Element root = document.getRootElement();
				
				parseProperty(root);
				
				parseColumn(root);

				parseRelation(root);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			
		}

	}
	
	/**
	 * @param root
	 * 解析属性节点
	 */
	private void parseProperty(Element root) throws Exception{
		Iterator iterProperty = root.elementIterator("property");
		
		// Only the first property element is read and any later ones are ignored. Without one,
		// every property field stays unset and the datasource default is not applied either.
		if (iterProperty.hasNext()) {
			Element element = (Element) iterProperty.next();
			metadataTable.setId(element.attributeValue("id"));
			metadataTable.setCode(element.attributeValue("code"));
			metadataTable.setName(element.attributeValue("name"));
			metadataTable.setSchema(element.attributeValue("schema"));
			String  datasource =element.attributeValue("datasource");
			//如果xml为空  数据源ID设置成默认值
			if(Tool.isNull(datasource))
			{
			   // When Tool.isNull accepts the attribute value, the data source manager's default
			   // id is used instead.
			   datasource =ReportDataSourceManager.getDataSourceInstance().getDataSourceDefaultId();
			}
			metadataTable.setDatasource(datasource);
			metadataTable.setState(element.attributeValue("state"));
			metadataTable.setDescription(element.attributeValue("description"));
		}
	}
	
	/**
	 * @param root
	 * 解析列节点
	 */
	private void parseColumn(Element root) throws Exception{
		Iterator iterColumns = root.elementIterator("columns");
		// Only the first columns element is read; each column child inside it becomes one
		// MetadataTableColumn, kept in document order, and a missing attribute gives a null value.
		if(iterColumns.hasNext())
		{
			Element eleColumns = (Element)iterColumns.next();
			Iterator iterCol = eleColumns.elementIterator("column");
			while(iterCol.hasNext())
			{	
				Element eleCol = (Element)iterCol.next();
				MetadataTableColumn col =new MetadataTableColumn();
				col.setId(eleCol.attributeValue("id"));
				col.setCode(eleCol.attributeValue("code"));
				// The XML "name" attribute fills the display name, not a code.
				col.setDisplayName(eleCol.attributeValue("name"));
				col.setDataType(eleCol.attributeValue("datatype"));
				col.setPrecision(eleCol.attributeValue("precision"));
				col.setLength(eleCol.attributeValue("length"));
				col.setIsPrimary(eleCol.attributeValue("isprimary"));
				col.setIsMultiValue(eleCol.attributeValue("ismultivalue"));
				col.setIsNull(eleCol.attributeValue("isnull"));
				col.setInputType(eleCol.attributeValue("inputtype"));
				col.setCumulativeFunction(eleCol.attributeValue("cumulativefunction"));
				col.setDictionary(eleCol.attributeValue("dictionary"));
				col.setDesc(eleCol.attributeValue("desc"));
				col.setDateType(eleCol.attributeValue("datetype")); 
				listTableColumn.add(col);
			}
			
		}
		// Runs even without a columns element, so a parsed table gets an empty list rather than
		// none.
		metadataTable.setListTableColumn(listTableColumn);
	}
	
	/**
	 * @param root
	 * 解析关联关系节点
	 */
	private void parseRelation(Element root) throws Exception{
		Iterator iterRelations = root.elementIterator("relations");
		// Follows the same rules as columns: first relations element only, one
		// MetadataTableRelation per relation child, with table and column names kept as raw
		// strings.
		if(iterRelations.hasNext())
		{
			Element eleRelations = (Element)iterRelations.next();
			Iterator iterRelation = eleRelations.elementIterator("relation");
			while(iterRelation.hasNext())
			{	
				Element ele =(Element)iterRelation.next();
				MetadataTableRelation relation = new MetadataTableRelation();
				relation.setId(ele.attributeValue("id"));
				relation.setLeftTable(ele.attributeValue("lefttable"));
				relation.setLeftColumn(ele.attributeValue("leftcolumn"));
				relation.setRightTable(ele.attributeValue("righttable"));
				relation.setRightColumn(ele.attributeValue("rightcolumn"));
				relation.setRelationType(ele.attributeValue("relationtype"));
				listTableRelation.add(relation);
			}
		}
		metadataTable.setListTableRelation(listTableRelation);
	}
	
	public String getXmlname() {
		return xmlname;
	}

	public void setXmlname(String xmlname) {
		this.xmlname = xmlname;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public MetadataTable getMetadataTable() {
		return metadataTable;
	}

	/**
	 * Setters only replace fields; nothing is parsed again.
	 */
	public void setMetadataTable(MetadataTable metadataTable) {
		this.metadataTable = metadataTable;
	}

	public List<MetadataTableColumn> getListTableColumn() {
		return listTableColumn;
	}

	public void setListTableColumn(List<MetadataTableColumn> listTableColumn) {
		this.listTableColumn = listTableColumn;
	}

	public List<MetadataTableRelation> getListTableRelation() {
		return listTableRelation;
	}

	public void setListTableRelation(List<MetadataTableRelation> listTableRelation) {
		this.listTableRelation = listTableRelation;
	}
}
