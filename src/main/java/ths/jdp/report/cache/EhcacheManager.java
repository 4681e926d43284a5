/*
 * Wraps one process-wide Ehcache CacheManager held in a static field, which is created lazily and
 * set back to null on shutdown, so the next access builds a new one. The generic helpers add, look
 * up, put, read and remove elements by cache name and key. They trim names and keys, and they log
 * rather than throw on null or blank input. The report helpers build a key from the report XML
 * name, the file's last-modified time, the ordered parameter values and a page string, then read
 * or write it in the "reportCache" cache. That cache must already be registered, because these
 * helpers never create it.
 */
package ths.jdp.report.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

public class EhcacheManager {

	private static final Logger log = LoggerFactory.getLogger(EhcacheManager.class);
	/**
	 * Shared by every helper through getCacheManager; null until first use and again after
	 * shutdownCacheManager.
	 */
	public static CacheManager cacheManager = null;
	/**
	 * Name of the cache used by addReportCache and getReportCache; both skip caching when no cache
	 * of this name exists.
	 */
	public static String CACHE_MYCOMMONCACHE = "reportCache"; 
	
	
	/**
	 * 获取CacheManager实例，全局单例模式
	 * @return
	 */
	public static CacheManager getCacheManagerInstance() {
		// CacheManager.create() returns Ehcache's singleton manager, building it from the default
		// configuration when none exists.
		if(cacheManager == null) {
    		cacheManager = CacheManager.create();
    	}
    	return cacheManager;
	}
	
	/**
	 * 获取CacheManager实例
	 * @return
	 */
	public static CacheManager getCacheManager() {
    	// Every helper calls this, so any call made after shutdownCacheManager silently creates a
    	// fresh manager.
    	return EhcacheManager.getCacheManagerInstance();
	}
	
	/**
	 * 设置CacheManager实例
	 * @param cacheManager
	 */
	public static void setCacheManager(CacheManager cacheManager) {
    	EhcacheManager.cacheManager = cacheManager;
	}
	
	/**
	 * 通过缓存名称向缓存管理器中添加一个新Cache，已存在时先移除再重新添加
	 * @param cacheName 缓存名
	 */
	public static void addCacheByName(String cacheName) {
    	// Null or blank names are rejected; other names are trimmed, so " report " registers
    	// "report".
    	if(cacheName!=null&&!cacheName.trim().equals("")){
    		// An existing cache is dropped with all its elements, so calling this on a live cache
    		// empties it.
    		if(EhcacheManager.getCacheManager().getCache(cacheName.trim())!=null){
        		EhcacheManager.getCacheManager().removeCache(cacheName.trim());
        	}
        	// addCache(String) builds the cache from the manager's default cache configuration.
        	EhcacheManager.getCacheManager().addCache(cacheName.trim());
        	log.info(cacheName+"重新添加");
    	}else{
    		log.info("cacheName is null");
    	}
	}
	
    /**
     * 通过缓存名从缓存管理器中获取缓存Cache
     * @param cacheName 缓存名
     * @return 不存在时返回null
     */
    public static Cache getCacheByName(String cacheName){
    	Cache cache=null;
    	if(cacheName!=null&&!cacheName.trim().equals("")){
    		if(EhcacheManager.getCacheManager().getCache(cacheName.trim())!=null){
        		cache=EhcacheManager.getCacheManager().getCache(cacheName.trim());
        	}
    	}else{
    		EhcacheManager.log.info("cacheName is null");
    	}
    	return cache;
    }
    
    /**
     * 向缓存中添加elementKey，elementValue对值，缓存不存在的时候，新建缓存
     * @param cacheName 缓存名
     * @param elementKey 缓存key
     * @param elementValue 缓存value
     */
    public static void putElementToCache(String cacheName,String elementKey,Object elementValue){
    	
    	Cache cache=null;
    	if(cacheName!=null&&!cacheName.trim().equals("")){
    		if(elementKey!=null&&elementValue!=null){
    			// A missing cache is created here, unlike the report helpers, which only use a
    			// cache that already exists.
    			if(EhcacheManager.getCacheByName(cacheName.trim())!=null){
        			cache=EhcacheManager.getCacheByName(cacheName.trim());
        		}else{
        			EhcacheManager.addCacheByName(cacheName.trim());
        			cache=EhcacheManager.getCacheByName(cacheName.trim());
        		}
        		Element element=null;
        		// Any element under the trimmed key is removed before the new Element is put, so
        		// the key ends up holding only the new value.
        		if(cache.get(elementKey.trim())!=null){
        			cache.remove(elementKey.trim());
        		}
        		
        		// Keys are stored trimmed, and get and remove trim too, so " a " and "a" address
        		// the same element.
        		element=new Element(elementKey.trim(),elementValue);
        		cache.put(element);
            	EhcacheManager.log.info("添加缓存元素:"+elementKey+"成功！");
    		}else{
    			EhcacheManager.log.info("添加缓存元素失败，elementKey or elementValue is null");
    		}
    	}else{
    		EhcacheManager.log.info("添加缓存元素失败，cacheName is null");
    	}
    	
    }
    
    /**
     * 从缓存中获取缓存元素的value值
     * @param cacheName 缓存名称
     * @param elementKey 缓存key
     * @return
     */
    public static Object getElementValueFromCache(String cacheName,String elementKey){
    	
    	Object result=null;
    	Cache cache=null;
    	if(cacheName!=null&&!cacheName.trim().equals("")){
    		if(elementKey!=null){
    			if(EhcacheManager.getCacheByName(cacheName.trim())!=null){
        			cache=EhcacheManager.getCacheByName(cacheName.trim());
        			Element element=null;
        			if(cache.get(elementKey.trim())!=null){
        				element=cache.get(elementKey.trim());
        				// An element whose value is null is logged and reported as a miss, so the
        				// caller cannot tell it from an absent key.
        				if(element.getObjectValue()==null){
        					EhcacheManager.log.info("缓存中"+elementKey+" 的值为空.");
        				}else{
        					result=element.getObjectValue();
        				}
        			}else{
        				EhcacheManager.log.info("缓存中"+elementKey+" 的Element值为空.");
        			}
        		}else{
        			EhcacheManager.log.info("获取缓存元素失败，缓存"+cacheName+" 为空.");
        		}
    		}else{
    			EhcacheManager.log.info("获取缓存元素失败，elementKey  is null");
    		}
    		
    	}else{
    		EhcacheManager.log.info("获取缓存元素失败，cacheName is null");
    	}
    	return result;
    	
    }
    
    /**
     * 从缓存中移除缓存元素
     * @param cacheName 缓存名称
     * @param elementKey 缓存key
     * @return 始终为null
     */
    public static Object removeElementValueFromCache(String cacheName,String elementKey){
    	
    	// Never assigned, so the method always returns null whatever was removed.
    	Object result=null;
    	Cache cache=null;
    	if(cacheName!=null&&!cacheName.trim().equals("")){
    		if(elementKey!=null){
    			if(EhcacheManager.getCacheByName(cacheName.trim())!=null){
        			cache=EhcacheManager.getCacheByName(cacheName.trim());
        			// As in put and get, the key is trimmed to match the stored trimmed key.
        			cache.remove(elementKey.trim());
        		}else{
        			EhcacheManager.log.info("删除缓存元素失败，缓存"+cacheName+" 为空.");
        		}
    		}else{
    			EhcacheManager.log.info("删除缓存元素失败，elementKey  is null");
    		}
    		
    	}else{
    		EhcacheManager.log.info("删除缓存元素失败，cacheName is null");
    	}
    	return result;
    	
    }
    
    /**
     * 对CacheManager进行clearAll操作
     */
    public static void clearAllFromCacheManager(){
    	if(EhcacheManager.getCacheManager()!=null){
    		// clearAll empties every cache but keeps them registered, so later puts still find
    		// their caches.
    		EhcacheManager.getCacheManager().clearAll();
    		EhcacheManager.log.info("CacheManager was clearAll...");
    	}
    }
    
    /**
     * 对CacheManager进行removalAll操作，移除CacheManager中的所有Cache
     */
    public static void removalAllFromCacheManager(){
    	if(EhcacheManager.getCacheManager()!=null){
    		// removalAll unregisters the caches themselves, so afterwards getCacheByName returns
    		// null and the report helpers stop caching until "reportCache" is added again.
    		EhcacheManager.getCacheManager().removalAll();
    		EhcacheManager.log.info("CacheManager was removalAll...");
    	}
    }
    
    public static void shutdownCacheManager(){
    	if(EhcacheManager.getCacheManager()!=null){
    		// The field is cleared after shutdown, so the next call creates a new manager.
    		EhcacheManager.getCacheManager().shutdown();
    		EhcacheManager.setCacheManager(null);
    		EhcacheManager.log.info("CacheManager was shutdown...");
    	}
    }
    
    
    /**
     * 打印出缓存中的所有key
     * @param cache 缓存
     * @param cacheKey 本次请求的key
     */
    public static void printCache(Cache cache,String cacheKey){
    	if(cache==null){
    		EhcacheManager.log.info("cache is null,no print info.");
    	}else{
    		EhcacheManager.log.info("缓存状态： " +cache.getStatus().toString());
    		// Status is compared by its string form against the three known states; any other
    		// status prints nothing further.
    		if(cache.getStatus().toString().trim().equals(Status.STATUS_UNINITIALISED.toString())){
    			EhcacheManager.log.info("缓存状态： 未初始化"+cache.getStatus().toString());
    		}else if(cache.getStatus().toString().trim().equals(Status.STATUS_SHUTDOWN.toString())){
    			EhcacheManager.log.info("缓存状态： 已关闭"+cache.getStatus().toString());
    		}else if(cache.getStatus().toString().trim().equals(Status.STATUS_ALIVE.toString())){
    			if(cache.getKeys().size()==0){
    				EhcacheManager.log.info(cache.getName()+" exits,but no value.");
    			}else{
    				for(int i=0;i<cache.getKeys().size();i++){
    					Object thekey=cache.getKeys().get(i);
        				cache.get(thekey.toString());
        				EhcacheManager.log.info("缓存中存在的key:"+thekey.toString());
        			}
        			EhcacheManager.log.info("这一次请求的key:"+cacheKey);
    			}
    		}
    	}
  
    }
    
    
    
    /**
     * 根据缓存名查找缓存，不存在时记录日志
     * @param cacheName 缓存名
     */
    public static void printCacheByName(String cacheName){
    	
    	if(cacheName!=null&&!cacheName.trim().equals("")){
    		if(EhcacheManager.getCacheManager().getCache(cacheName.trim())!=null){
        		EhcacheManager.getCacheManager().getCache(cacheName.trim());
        	}else{
        		EhcacheManager.log.info(cacheName+" --null");
        	}
    	}else{
    		EhcacheManager.log.info("cacheName is null,no print info.");
    	}
    	
    }
    
    /**
     * 向缓存中添加报表缓存信息
     * @param pageString
     * @param xmlParse
     * @param reportCacheTable
     */
    public static void addReportCache(String pageString,ReportXmlParse xmlParse,ReportTable reportCacheTable){
    	
    	Cache cache=getCacheByName(CACHE_MYCOMMONCACHE);//获取缓存 
    	//拼接缓存key
    	
    	String paramString=xmlParse.getXmlname().replace(Path.REPORT_PATH, "")+"&"+getReportFileLastModified(xmlParse.getXmlname());
    	ArrayList<String> paramOrderMapUseList=xmlParse.getParamOrderMapUseList();
    	HashMap<String,String> paramMap=xmlParse.getParamMap();
    	for(int i=0;i<paramOrderMapUseList.size();i++){
    		paramString=paramString+"&"+paramOrderMapUseList.get(i)+"="+paramMap.get(paramOrderMapUseList.get(i));
    	}
    	String elementKey = paramString+"-----"+pageString;
    	
    	//缓存过期时间
    	int cacheMinute=0;
    	// cacheMinute stays 0 when the configured value is not an integer; "5" gives 300 seconds
    	// for both idle and live time.
    	if(Tool.isInt(xmlParse.getPageConfig().getCacheMinute())){
    		cacheMinute=Integer.parseInt(xmlParse.getPageConfig().getCacheMinute());
    	}
    	// An element is written only when the key is absent; an existing entry is kept and its
    	// expiry is not reset.
    	if(cache!=null &&cache.get(elementKey)==null){
    		Element element =new Element(elementKey.trim(), reportCacheTable);
            element.setTimeToIdle(cacheMinute*60);
            element.setTimeToLive(cacheMinute*60);
            
            //判断缓存是否过多
            if(cache.getSize() >= cache.getCacheConfiguration().getMaxEntriesLocalHeap()){
                //清除缓存
            	log.info(CACHE_MYCOMMONCACHE+"已经缓存"+cache.getSize()+"个,允许存放"+cache.getCacheConfiguration().getMaxEntriesLocalHeap()+"个,"+"将清除所有缓存，"+"重新存放。");
                cache.removeAll(); 
            }
            
            cache.put(element);
    		
    	}
    	
    }
    
    /**
     * 在缓存中获取指定的报表缓存信息
     * @param pageString
     * @param xmlParse
     * @return 未命中时返回null
     */
    public static ReportTable getReportCache(String pageString,ReportXmlParse xmlParse){
    	
    	//拼接缓存key
    	String cacheKey;
    	ReportTable reportCacheTable=null;
    	// Must build exactly the same string as addReportCache, including the file's modified
    	// time. Editing the XML changes the key, so entries cached before the edit are no longer
    	// hit.
    	String paramString=xmlParse.getXmlname().replace(Path.REPORT_PATH, "")+"&"+getReportFileLastModified(xmlParse.getXmlname());
    	ArrayList<String> paramOrderMapUseList=xmlParse.getParamOrderMapUseList();
    	HashMap<String,String> paramMap=xmlParse.getParamMap();
    	for(int i=0;i<paramOrderMapUseList.size();i++){
    		paramString=paramString+"&"+paramOrderMapUseList.get(i)+"="+paramMap.get(paramOrderMapUseList.get(i));
    	}
    	cacheKey = paramString+"-----"+pageString;
    	// Trimmed to match the trimmed key that addReportCache stores.
    	cacheKey=cacheKey.trim();
    	Cache cache=getCacheByName(CACHE_MYCOMMONCACHE);//获取缓存
    	Element element = cache!=null ? cache.get(cacheKey) : null;
    	if(element!=null){
    		log.info("本次请求缓存的key：["+cacheKey+"]"+"共有缓存["+cache.getSize()+"]个，允许存放["+cache.getCacheConfiguration().getMaxEntriesLocalHeap()+"]个。");
    		Object obj=element.getObjectValue();//获取缓存的内容
    		// Values under these keys are stored by addReportCache as ReportTable; any other
    		// object under the same key would make this cast throw ClassCastException.
    		reportCacheTable=(ReportTable)obj;
    	}
    	return  reportCacheTable;
    }
    
    
    
    /**
     * 根据请求参数生成缓存key
     * @param pageNum
     * @param pageSize
     * @param orderBy
     * @param xmlParse
     * @return
     */
    public static String getCacheKey(Integer pageNum,Integer pageSize,String orderBy,ReportXmlParse xmlParse){
    
    	// Null arguments become the text "null", so pageNum 2, pageSize 20 and no orderBy give
    	// "2/20/null".
    	String pageInfo = pageNum+"/"+pageSize+"/"+orderBy;
    	//拼接缓存key
    	String paramString=xmlParse.getXmlname().replace(Path.REPORT_PATH, "")+"&"+getReportFileLastModified(xmlParse.getXmlname());
    	ArrayList<String> paramOrderMapUseList=xmlParse.getParamOrderMapUseList();
    	HashMap<String,String> paramMap=xmlParse.getParamMap();
    	for(int i=0;i<paramOrderMapUseList.size();i++){
    		paramString=paramString+"&"+paramOrderMapUseList.get(i)+"="+paramMap.get(paramOrderMapUseList.get(i));
    	}
    	// Same layout as the report cache keys, with pageInfo in the place of pageString after
    	// "-----".
    	String cacheKey = paramString+"-----"+pageInfo;
    	return cacheKey;
    }
    
    
    /**
     * 根据xml名称获取xml文件最后修改时间
     * @param xmlname
     * @return 文件不存在时返回空串
     */
    private static  String getReportFileLastModified(String xmlname){
    	// The empty string is returned when Tool.isNull rejects the name or the file does not
    	// exist, so the key then holds "name&" followed directly by the parameters.
    	String lastModified="";
    	if(Tool.isNull(xmlname)){
    		return lastModified;
    	}
    	// The prefix is stripped and then added again, so a name given with or without REPORT_PATH
    	// maps to the same file, e.g. "sales" becomes REPORT_PATH+"sales.xml".
    	xmlname=xmlname.replace(Path.REPORT_PATH, "");
    	String xmlPath = Path.REPORT_PATH +xmlname+".xml";
    	File file = new File(xmlPath);
    	if(file.exists()){
    		// Milliseconds since the epoch, as returned by File.lastModified.
    		lastModified = String.valueOf(file.lastModified());
    	}
    	return lastModified;
    }
    
    
}
