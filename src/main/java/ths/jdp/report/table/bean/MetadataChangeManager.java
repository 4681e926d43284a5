package ths.jdp.report.table.bean;

import ths.jdp.report.table.service.TableXmlParse;

public class MetadataChangeManager {
	public static void deleteTable(String xmlname) throws Exception{
		MetadataContext.removeTable(xmlname);	//删除对象
	}
	
	/**
	 * The map key is built as schema.code from the parsed XML, so an entry already under that key
	 * is replaced.
	 */
	public static void addOrUpdataTable(String xmlname) throws Exception{	//新增或者替换
		TableXmlParse xmlpath = new TableXmlParse(xmlname);
		MetadataContext.putTable(xmlpath.getMetadataTable().getSchema(), xmlpath.getMetadataTable().getCode(), xmlpath.getMetadataTable());
	}
	
	public static MetadataTable getTable(String xmlname) throws Exception{	//获取对象
		return MetadataContext.getTable(xmlname);
	}
}
