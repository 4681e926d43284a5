/*
 * Reflection helpers on top of Spring BeanUtils that map between property names and accessor
 * method names.
 */
package ths.jdp.custom.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

public class PowerBeanUtil extends BeanUtils {
	/**
	 * Upper-cases the first letter and prefixes "get", e.g. "userName" gives "getUserName"; an
	 * empty string throws StringIndexOutOfBoundsException.
	 */
	public static String getReaderMethodName(String property) {
		return "get" + property.substring(0, 1).toUpperCase() + property.substring(1);
	}

	/**
	 * 从给定的类型，找出所有的属性读取方法(getter方法)
	 * 
	 * @param bean
	 *            类型
	 * @return 所有的属性读取方法
	 */
	public static List<Method> getReaders(Class<?> bean) {
		Method[] ms = bean.getMethods();
		List<Method> list = new ArrayList<Method>();
		for (int i = 0; i < ms.length; i++) {
			// Keeps public methods, inherited ones included, that are named get* or is* other than
			// getClass, take no parameters and do not return void.
			if ((!ms[i].getName().equals("getClass")) && (ms[i].getName().startsWith("get") || ms[i].getName().startsWith("is"))) {
				if (ms[i].getParameterTypes().length == 0 && ms[i].getReturnType() != void.class)
					list.add(ms[i]);
			}
		}
		return list;
	}

	/**
	 * 获取getter或setter方法对应的属性名
	 * 
	 * @param propertyMethod
	 *            getter或setter方法
	 * @return 相应的属性名
	 */
	public static String getPropertyName(Method propertyMethod) {
		String ret;
		String mName = propertyMethod.getName();
		// The first letter keeps its case, so "getUserName" gives "UserName" and "isActive" gives
		// "Active"; a bare "get" or "is" throws StringIndexOutOfBoundsException.
		if (mName.startsWith("get") || mName.startsWith("set"))
			ret = mName.substring(3, 4) + mName.substring(4);
		else if (mName.startsWith("is"))
			ret = mName.substring(2, 3) + mName.substring(3);
		else {
			throw new RuntimeException("Not a getter/setter Method!");
		}
		return ret;
	}
}
