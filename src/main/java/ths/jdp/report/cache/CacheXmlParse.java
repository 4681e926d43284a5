/*
 * Loads report cache settings from report/cache.xml under the configuration path when the
 * constructor runs. A default element supplies fallback values. Each cache element inside ehcaches
 * then becomes a CacheConfig whose missing attributes take those fallbacks, which is why the
 * defaults are parsed first. If the file is absent, every setting stays null and the list stays
 * empty; a parse error is printed and keeps whatever was read up to that point.
 */
package ths.jdp.report.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;

/**
 * 解析cache.xml
 * 
 */
public class CacheXmlParse {

	// 以下为默认缓存
	private Integer maxElementsInMemory; //缓存中对象的最大数
	private Boolean eternal; //缓存中的对象是否永远不过期（如果为true，则对象的失效时间将被忽略）
	private Long timeToIdleSeconds; //对象在失效前的允许闲置时间（单位：秒），若eternal属性为为true，则对象不受此参数限
	private Long timeToLiveSeconds; //对象在失效前允许存活的时间（单位：秒），若eternal属性为为true，则对象不受此参数限制
	private Boolean overflowToDisk; //当内存中对象数量达到上限，将对象溢出到磁盘
	private Boolean isRun;//是否启用ehcache
	// 自定义缓存
	private List<CacheConfig> configList = new ArrayList<CacheConfig>();					

	/**
	 * 构造函数
	 */
	public CacheXmlParse(){
		this.parse();
	}

	/**
	 * 解析cache.xml
	 */
	private void parse(){
		// 获得解析xml路径
		String xmlname = Path.CONF_PATH+"report"+File.separator+"cache.xml";
		// 判断文件是否存在
		File xmlfile = new File(xmlname);
		// A missing file is not an error; the object then simply holds no settings.
		if(xmlfile.exists()){
			SAXReader reader = new SAXReader();
			Document document;
			Element root;// 根
			try {
				document = reader.read(new File(xmlname));
				root =document.getRootElement();				
				this.parseDefault(root);				
				this.parseConfig(root);					
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析默认配置
	 */
	private void parseDefault(Element root){
		// 以下为默认缓存
		Iterator iterDefault = root.elementIterator("default");
		// Only the first default element is read. A missing numeric attribute makes parseInt or
		// parseLong throw, which ends parsing in parse and leaves the custom list empty.
		if(iterDefault.hasNext()){
			Element element = (Element) iterDefault.next();
			this.maxElementsInMemory = Integer.parseInt(element.attributeValue("maxElementsInMemory"));
			// Boolean.parseBoolean is true only for "true" in any case, so an absent attribute or
			// other text such as "yes" gives false.
			this.eternal = Boolean.parseBoolean(element.attributeValue("eternal"));
			this.timeToIdleSeconds = Long.parseLong(element.attributeValue("timeToIdleSeconds"));
			this.timeToLiveSeconds = Long.parseLong(element.attributeValue("timeToLiveSeconds"));
			this.overflowToDisk = Boolean.parseBoolean(element.attributeValue("overflowToDisk"));
		}
	}

	/**
	 * 解析自定义配置
	 */
	private void parseConfig(Element root){
		// 自定义缓存
		Iterator iterEhcaches = root.elementIterator("ehcaches");
		if(iterEhcaches.hasNext()){
			Element ehcaches = (Element) iterEhcaches.next();
			// isRun stays null when there is no ehcaches element.
			this.isRun = Boolean.parseBoolean(ehcaches.attributeValue("isrun"));
			Iterator iterCaches = ehcaches.elementIterator("cache");
			while(iterCaches.hasNext()){
				Element cacheEle = (Element) iterCaches.next();
				CacheConfig cacheConfig = new CacheConfig();
				cacheConfig.setName(cacheEle.attributeValue("name"));
				// Only an explicit "false", in any case, disables a cache; a missing or other
				// value leaves it enabled.
				if("false".equalsIgnoreCase(cacheEle.attributeValue("isrun"))){
					cacheConfig.setRun(false);
				}else{
					cacheConfig.setRun(true);
				}
				// Each attribute that Tool.isNull treats as empty falls back to the matching
				// default. That default is itself null when the default element was absent. For
				// example, a cache without maxElementsInMemory copies the default's value.
				if(Tool.isNull(cacheEle.attributeValue("maxElementsInMemory"))){
					cacheConfig.setMaxElementsInMemory(this.maxElementsInMemory);	
				}else{
					cacheConfig.setMaxElementsInMemory(Integer.parseInt(cacheEle.attributeValue("maxElementsInMemory")));
				}
				if(Tool.isNull(cacheEle.attributeValue("eternal"))){
					cacheConfig.setEternal(this.eternal);	
				}else{
					cacheConfig.setEternal(Boolean.parseBoolean(cacheEle.attributeValue("eternal")));
				}
				if(Tool.isNull(cacheEle.attributeValue("timeToIdleSeconds"))){
					cacheConfig.setTimeToIdleSeconds(this.timeToIdleSeconds);
				}else{
					cacheConfig.setTimeToIdleSeconds(Long.parseLong(cacheEle.attributeValue("timeToIdleSeconds")));
				}
				
				if(Tool.isNull(cacheEle.attributeValue("timeToLiveSeconds"))){
					cacheConfig.setTimeToLiveSeconds(this.timeToLiveSeconds);	
				}else{
					cacheConfig.setTimeToLiveSeconds(Long.parseLong(cacheEle.attributeValue("timeToLiveSeconds")));
				}				
				if(Tool.isNull(cacheEle.attributeValue("overflowToDisk"))){
					cacheConfig.setOverflowToDisk(this.overflowToDisk);	
				}else{
					cacheConfig.setOverflowToDisk(Boolean.parseBoolean(cacheEle.attributeValue("overflowToDisk")));
				}
				// A cache element that fails to parse stops the loop, but the configs added before
				// it stay in the list.
				this.configList.add(cacheConfig);
			}
		}
	}

	public Boolean getIsRun() {
		return isRun;
	}

	public void setIsRun(Boolean isRun) {
		this.isRun = isRun;
	}

	public Integer getMaxElementsInMemory() {
		return maxElementsInMemory;
	}

	public void setMaxElementsInMemory(Integer maxElementsInMemory) {
		this.maxElementsInMemory = maxElementsInMemory;
	}

	public Boolean getEternal() {
		return eternal;
	}

	public void setEternal(Boolean eternal) {
		this.eternal = eternal;
	}

	public Long getTimeToIdleSeconds() {
		return timeToIdleSeconds;
	}

	public void setTimeToIdleSeconds(Long timeToIdleSeconds) {
		this.timeToIdleSeconds = timeToIdleSeconds;
	}

	public Long getTimeToLiveSeconds() {
		return timeToLiveSeconds;
	}

	public void setTimeToLiveSeconds(Long timeToLiveSeconds) {
		this.timeToLiveSeconds = timeToLiveSeconds;
	}

	public Boolean getOverflowToDisk() {
		return overflowToDisk;
	}

	public void setOverflowToDisk(Boolean overflowToDisk) {
		this.overflowToDisk = overflowToDisk;
	}

	public List<CacheConfig> getConfigList() {
		return configList;
	}

	public void setConfigList(List<CacheConfig> configList) {
		this.configList = configList;
	}
	

}
