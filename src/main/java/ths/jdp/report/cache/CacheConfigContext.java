/*
 * Holds cache configurations in one static map keyed by name and shared across the process;
 * callers read, add, remove or swap the whole map through static methods.
 */
package ths.jdp.report.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 报表缓存配置信息存储类
 *
 */
public class CacheConfigContext {
	private static Map<String,CacheConfig> CacheConfigs = new HashMap<String,CacheConfig>();

	public static Map<String, CacheConfig> getCacheConfigs() {
		return CacheConfigs;
	}
	/**
	 * Replaces the map reference itself, so later lookups see only the supplied map.
	 */
	public static void setCacheConfigs(Map<String, CacheConfig> CacheConfigs) {
		CacheConfigContext.CacheConfigs = CacheConfigs;
	}
	public static CacheConfig getCacheConfig(String key){
		return CacheConfigs.get(key);
	}
	public static void removeCacheConfig(String key){
		CacheConfigs.remove(key);
	}
	public static void putCacheConfig(String key,CacheConfig cacheConfig){
		CacheConfigs.put(key,cacheConfig);
	}
}
