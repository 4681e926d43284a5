/*
 * Wraps Ehcache behind an eagerly built singleton. Loading the class reads /ehcache.xml from the
 * classpath and makes sure a default cache named THS_REPORT_CACHE exists. Other caches are created
 * or looked up through the same CacheManager, which is reached through the default cache.
 */
package ths.jdp.report.cache;

import java.net.URL;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * 缓存实现类
 */
public class CacheHandler {
	private Cache cache;
	private final String cacheName = "THS_REPORT_CACHE";
	/**
	 * Built when the class is first loaded, so the cache setup runs once per class loader.
	 */
	private static CacheHandler cacheHandler = new CacheHandler();

	/**
	 * 初始化
	 */
	private CacheHandler() {
		System.out.println("---------------创建单例 begin--------------");
		initCache();
		System.out.println("---------------创建单例 end--------------");
	}

	/**
	 * 获取单例类
	 */
	public static CacheHandler getInstance() {
		return cacheHandler;
	}

	/**
	 * 初始化缓存
	 */
	private void initCache() {
		CacheManager cacheManager = null;
		URL url = getClass().getResource("/ehcache.xml");
		cacheManager = new CacheManager(url);
		cache = cacheManager.getCache(cacheName);
		if (cache==null) {
			// This fallback is used only when the configuration defines no cache of this name;
			// unlike the caches added later, it can overflow to disk.
			cache = new Cache(cacheName,10000,true,false,600000,300000);
			cacheManager.addCache(cache);
		}
	}
	
	public Cache getCache(){
		return cache;
	}
	
	/**
	 * 根据名字获取指定的缓存
	 * @return
	 */
	public Cache getCacheByName(String cacheName) {
		// Searches the manager that owns the default cache, so only caches registered there are
		// found.
		return cache.getCacheManager().getCache(cacheName);
	}
	
	/**
	 * 清空缓存
	 */
	public void clearCache(){
		if(cache != null){
			cache.removeAll();
		}
	}

	/**
	 * 根据查询名字清空缓存
	 */
	public void clearCacheByName(String cacheName){
		getCacheByName(cacheName).removeAll();
	}

	/**
	 * 增加新的缓存
	 */
	public Cache addCache(String cacheName){
		CacheManager cacheManager = cache.getCacheManager();
		Cache customCache = new Cache(cacheName,10000,false,false,600000,300000);
		cacheManager.addCache(customCache);
		return customCache;
	}

	/**
	 * 根据查询函数的要求添加一个指定属性的缓存
	 */
	public Cache addCache(String name,Integer maxElementsInMemory,Boolean eternal,Long timeToIdleSeconds,Long timeToLiveSeconds,Boolean overflowToDisk){

		System.out.println(cache);
		CacheManager cacheManager = cache.getCacheManager();
		// Arguments are passed in the library constructor's order (overflow, eternal, time to
		// live, time to idle), which differs from this method's parameter order.
		Cache customCache = new Cache(name,maxElementsInMemory,overflowToDisk,eternal,timeToLiveSeconds,timeToIdleSeconds);
		cacheManager.addCache(customCache);
		return customCache;
	}
	
	
	
	/**
	 * Demo: stores an object in a new cache and reads it back by name through the manager.
	 */
	public static void main(String[] args) {
		Cache cache = getInstance().addCache("mycache");	
		Object object = new Object();
		System.out.println(object);
		Element element = new Element("123",object);
		cache.put(element);
		CacheHandler cacheHandler = CacheHandler.cacheHandler;
		Cache cache1 =getInstance().getCacheByName("mycache");
		System.out.println(cache1.get("123").getObjectValue()+"11");
	}


}
