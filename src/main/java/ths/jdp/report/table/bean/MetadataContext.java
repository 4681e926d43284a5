/*
 * Holds every loaded table definition in one static map keyed "schema.code", for example schema
 * "dbo" and table "orders" give "dbo.orders". Overloads taking a single string use it as the full
 * key. The column and relation lookups fetch a table by that key and then scan its list by code.
 */
package ths.jdp.report.table.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataContext {
	
	/**
	 * Shared by all callers; setTables replaces the whole map rather than merging into it.
	 */
	private static Map<String, MetadataTable> tables = new HashMap<String, MetadataTable>();
	
	
	public static Map<String, MetadataTable> getTables() {
		return tables;
	}

	public static void setTables(Map<String, MetadataTable> tables) {
		MetadataContext.tables = tables;
	}

	public static MetadataTable getTable(String schema, String table){
		return tables.get(schema+"."+table);
	}
	
	public static MetadataTable getTable(String xmlname){
		return tables.get(xmlname);
	}
	
	public static void removeTable(String xmlname){
		tables.remove(xmlname);
	}
	
	public static void putTable(String schema, String table, MetadataTable metaDataTable){
		tables.put(schema+"."+table, metaDataTable);
	}
	
	public static void removeTable(String schema, String table){
		tables.remove(schema+"."+table);
	}
	
	/**
	 * Scans the table's columns in order and returns the first whose code equals column, or null
	 * when none matches. The table must already be registered, since its column list is read
	 * without a check.
	 */
	public static MetadataTableColumn getColumn(String schema, String table, String column){
		MetadataTableColumn metadataTableColumn = null;
		MetadataTable metaDataTable = tables.get(schema+"."+table);
		List<MetadataTableColumn> list = metaDataTable.getListTableColumn();
		for(int i = 0; i < list.size(); i ++){
			if(column.equals(list.get(i).getCode())){
				metadataTableColumn = list.get(i);
				break;
			}
		}
		return metadataTableColumn;
	}
	
	public static MetadataTableColumn getColumn(String tablexmlname, String column){
		MetadataTableColumn metadataTableColumn = null;
		MetadataTable metaDataTable = tables.get(tablexmlname);
		List<MetadataTableColumn> list = metaDataTable.getListTableColumn();
		for(int i = 0; i < list.size(); i ++){
			if(column.equals(list.get(i).getCode())){
				metadataTableColumn = list.get(i);
				break;
			}
		}
		return metadataTableColumn;
	}
	
	/**
	 * Same first-match scan, over the relation list and by relation code.
	 */
	public static MetadataTableRelation getRelation(String schema, String table, String relation){
		MetadataTableRelation metadataTableRelation = null;
		MetadataTable metaDataTable = tables.get(schema+"."+table);
		List<MetadataTableRelation> list = metaDataTable.getListTableRelation();
		for(int i = 0; i < list.size(); i ++){
			if(relation.equals(list.get(i).getCode())){
				metadataTableRelation = list.get(i);
				break;
			}
		}
		return metadataTableRelation;
	}
}
