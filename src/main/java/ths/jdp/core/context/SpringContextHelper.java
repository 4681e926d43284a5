/*
 * Keeps the ApplicationContext that Spring hands to this bean in a static field, so getBean can
 * look up beans by name from code Spring does not manage.
 */
package ths.jdp.core.context;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 静态获取Spring bean；需在Spring配置中声明为bean
 */
public class SpringContextHelper implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		SpringContextHelper.applicationContext = context;
	}

	/**
	 * 按名称获取bean，不存在时抛出NoSuchBeanDefinitionException
	 */
	public static Object getBean(String name) {
		// Until Spring has called setApplicationContext the field is null, and this throws
		// NullPointerException.
		return applicationContext.getBean(name);
	}
}
