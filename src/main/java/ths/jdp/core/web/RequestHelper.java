/*
 * Gets the request that Spring's RequestContextHolder binds to the current thread, and that
 * request's session.
 */
package ths.jdp.core.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 获取当前线程绑定的请求和会话
 */
public class RequestHelper {

	/**
	 * 当前请求，不在请求线程中时为null
	 */
	public static HttpServletRequest getRequest() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes instanceof ServletRequestAttributes) {
			return ((ServletRequestAttributes) attributes).getRequest();
		}
		return null;
	}

	/**
	 * 当前会话，没有时创建
	 */
	public static HttpSession getSession() {
		// Unlike getRequest, this throws IllegalStateException outside a request, and getSession()
		// creates a session when none exists.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
	}
}
