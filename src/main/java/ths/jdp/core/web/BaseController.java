/*
 * Gives controllers a logger named after the concrete subclass and a shortcut that reads the
 * logged-in user from the given request's session.
 */
package ths.jdp.core.web;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.jdp.core.model.LoginUserModel;

/**
 * Controller基类
 */
public class BaseController {

	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * 当前登录用户，未登录时为null
	 */
	protected LoginUserModel loginInfo(HttpServletRequest request) {
		return LoginCache.getLoginUser(request);
	}
}
