/*
 * Reads the logged-in user from the current or given request's session. It also checks login names
 * against the comma-separated jdp.report.superadmins property to decide who is a super admin.
 */
package ths.jdp.core.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.model.LoginUserModel;

/**
 * 登录用户：平台登录后保存在session属性login_session_user_info中
 */
public class LoginCache {

	private static final String LOGIN_USER_KEY = "login_session_user_info";

	/** 超级管理员登录名配置，多个以逗号分隔 */
	private static final String SUPER_ADMINS_KEY = "jdp.report.superadmins";

	/**
	 * 当前请求的登录用户，未登录时为null
	 */
	public static LoginUserModel getLoginUser() {
		return getLoginUser(RequestHelper.getRequest());
	}

	/**
	 * 请求的登录用户，未登录时为null
	 */
	public static LoginUserModel getLoginUser(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		// getSession(false) does not create a session, so an anonymous request stays without one.
		HttpSession session = request.getSession(false);
		if (session == null) {
			return null;
		}
		Object user = session.getAttribute(LOGIN_USER_KEY);
		return user instanceof LoginUserModel ? (LoginUserModel) user : null;
	}

	/**
	 * 是否超级管理员（登录名在jdp.report.superadmins中）
	 */
	public static boolean isSuperAdmin(String loginName) {
		// Read on every call, so until PropertyConfigure has loaded the property, everyone is
		// treated as a non-admin.
		Object superAdmins = PropertyConfigure.getProperty(SUPER_ADMINS_KEY);
		if (loginName == null || superAdmins == null) {
			return false;
		}
		// Names are trimmed and matched case-sensitively: with "admin, root", the login name
		// "root" is a super admin and "Root" is not.
		for (String name : superAdmins.toString().split(",")) {
			if (name.trim().equals(loginName)) {
				return true;
			}
		}
		return false;
	}
}
