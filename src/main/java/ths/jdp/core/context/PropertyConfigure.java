/*
 * Spring calls processProperties with the loaded properties while resolving placeholders. Each
 * value is stored in a static map, and a JVM system property of the same name takes its place. The
 * superclass then does the placeholder work. getProperty reads that map from anywhere and returns
 * null for unknown keys or before loading.
 */
package ths.jdp.core.context;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * 加载属性文件（替换Spring配置中的占位符），并保存供静态读取
 */
@SuppressWarnings("deprecation")
public class PropertyConfigure extends PropertyPlaceholderConfigurer {

	private static final Map<String, Object> PROPERTIES = new ConcurrentHashMap<String, Object>();

	@Override
	protected void processProperties(ConfigurableListableBeanFactory beanFactory, Properties props)
			throws BeansException {
		for (String key : props.stringPropertyNames()) {
			// 与占位符一样，同名系统属性(-D)优先于文件中的值
			PROPERTIES.put(key, System.getProperty(key, props.getProperty(key)));
		}
		super.processProperties(beanFactory, props);
	}

	/**
	 * 属性值；属性不存在或尚未加载时为null
	 */
	public static Object getProperty(String key) {
		// ConcurrentHashMap.get throws on a null key, so a null key is answered here instead.
		return key == null ? null : PROPERTIES.get(key);
	}
}
