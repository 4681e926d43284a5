/*
 * Empties the shared report cache held by CacheHandler and prints its entry count before and
 * after, so the effect shows in the console.
 */
package ths.jdp.report.cache;

/**
 * @description    清除报表缓存
 *
 */
public class CacheClear {


	public void clearCache(){		
		CacheHandler handler = CacheHandler.getInstance();		
		System.out.println("----------------清理前缓存的数量"+handler.getCache().getSize()+"---------------------");		
		handler.clearCache();	
		System.out.println("----------------清理后缓存的数量"+handler.getCache().getSize()+"---------------------");		
	}




}
