/*
 * Loads report metadata into caches when the web application starts. contextInitialized first sets
 * the root and context paths in Path, since the table loader reads its directory from
 * Path.REPORTTABLE_PATH. It then loads tables, dictionaries and permissions in that order and
 * finally obtains the Ehcache manager. Table metadata comes from each .xml file in the table
 * directory. Dictionaries come from DictionaryXmlParse, and those of type SQL are parsed before
 * being registered. Shutdown does nothing.
 */
package ths.jdp.report.common.util;

import java.io.File;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.dom4j.DocumentException;

import ths.jdp.custom.util.res.Path;
import ths.jdp.report.auth.bean.ReportAuthXmlParse;
import ths.jdp.report.cache.EhcacheManager;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;
import ths.jdp.report.dictionary.service.DictionaryManager;
import ths.jdp.report.dictionary.service.DictionaryXmlParse;
import ths.jdp.report.table.bean.MetadataContext;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.service.TableXmlParse;

public class ReportListener implements ServletContextListener {
	
	// 系统启动时会调用此方法
	@Override
	public void contextInitialized(ServletContextEvent ctxEvt) {
		// A DocumentException skips the remaining startup steps and is only printed, so
		// contextInitialized still returns normally.
		try {
		// 获取项目的根目录
		Path.initPath(ctxEvt.getServletContext().getRealPath("/"));
		
		Path.CONTEXT_PATH = ctxEvt.getServletContext().getContextPath();
		//初始化表信息
		initTableInfoCache();
		
		//初始化报表字典
		initReportDictionary();
		
		//初始化权限
		initReportAuth();

		EhcacheManager.getCacheManager();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		
	}
	
	/**
	 * 初始化XML中表信息
	 */
	private void initTableInfoCache() {
		System.out.println(">>>>>初始化数据表信息...........");
		String suffix = "";
		File file = new File(Path.REPORTTABLE_PATH);
		String[] tableXmlFile = file.list();
		for (int i = 0; i < tableXmlFile.length; i++) {
			if (tableXmlFile[i].contains(".")) {
				suffix = (String) tableXmlFile[i].substring(tableXmlFile[i]
						.lastIndexOf("."));
			}else
				suffix = "";

			// Only files whose last extension is .xml in any letter case are loaded. Files without
			// a dot get an empty suffix and are ignored.
			if (".xml".equalsIgnoreCase(suffix)) {
				// Strips the extension, so "orders.xml" is loaded as TableXmlParse("orders").
				String xmlName = tableXmlFile[i].substring(0, tableXmlFile[i].lastIndexOf("."));

				try {
					TableXmlParse tableXmlParse = new TableXmlParse(xmlName);
					MetadataTable table = tableXmlParse.getMetadataTable();
				
					System.out.println("------表："+table.getName()+"/"+table.getCode()+"----------");
					// Tables are registered by schema and code, as read from the parsed metadata.
					MetadataContext.putTable(table.getSchema(), table.getCode(), table);
				} catch (Exception e) {
					// A table file that fails to load is printed and skipped, so the remaining
					// tables still load.
					e.printStackTrace();
				}
			}
		}
		System.out.println(">>>>>初始化数据表信息结束...........");
	}
	
	private void initReportSqlCache() {
	}
	
	private void initReportDictionary() {
		System.out.println(">>>>>初始化字典信息...........");
		DictionaryXmlParse dictionaryXmlParse = new DictionaryXmlParse();
		List<ReportDictionary> dictionaries = dictionaryXmlParse.getDictionaries();
		for (ReportDictionary reportDictionary : dictionaries) {
			String type = reportDictionary.getType();
			// Only dictionaries whose type is "SQL", in any case, go through DictionaryManager
			// first. Every dictionary is registered either way.
			if(type != null && type.equalsIgnoreCase("SQL")){
				DictionaryManager dm=new DictionaryManager();
				dm.parseSqlDictionary(reportDictionary);
			}
			DictionaryContext.putDictionary(reportDictionary);
		}
		System.out.println(">>>>>字典信息加载完毕...........");
		System.out.println(">>>>>共加载"+dictionaries.size()+"条字典记录...........");
	}
	
	/**
	 * 初始化XML权限配置文件
	 */
	private void initReportAuth() {
		System.out.println(">>>>>初始化报表权限配置...........");
		// The instance is built only for the work its constructor does and is not kept.
		new ReportAuthXmlParse(true);
		System.out.println(">>>>>权限配置加载完毕...........");
	}
}
