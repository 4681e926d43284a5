/*
 * Keeps the shared metadata registry in step with table files: addOrUpdataTable parses a file,
 * drops its old entry, then stores the result under schema.code.
 */
package ths.jdp.report.table.bean;

import ths.jdp.report.table.service.TableXmlParse;

public class MetadataChangeManager {
	public static void deleteTable(String xmlname) throws Exception{
		MetadataContext.removeTable(xmlname);	//删除对象
		// Entries are keyed by schema.code, so the key removal above may miss; this removes the
		// value whose file name matches instead.
		MetadataContext.getTables().values().remove(getTable(xmlname));	//文件名不是schema.code时按文件名删除
	}
	
	public static void addOrUpdataTable(String xmlname) throws Exception{	//新增或者替换
		TableXmlParse xmlpath = new TableXmlParse(xmlname);
		deleteTable(xmlname);	//schema.code改变时去掉旧的对象
		MetadataContext.putTable(xmlpath.getMetadataTable().getSchema(), xmlpath.getMetadataTable().getCode(), xmlpath.getMetadataTable());
	}
	
	public static MetadataTable getTable(String xmlname) throws Exception{	//获取对象
		for (MetadataTable table : MetadataContext.getTables().values()) {	//对象以schema.code为键，按文件名查找
			if (xmlname.equals(table.getTableXmlName())) {
				return table;
			}
		}
		return MetadataContext.getTable(xmlname);
	}
}
