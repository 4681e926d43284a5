/*
 * Holds the logged-in user's identity, department, roles and region as plain properties.
 * LoginCache reads it from the session attribute login_session_user_info and returns it only when
 * the stored object is of this type.
 */
package ths.jdp.core.model;

import java.io.Serializable;

/**
 * 登录用户信息（由平台登录放入session属性login_session_user_info）
 */
public class LoginUserModel implements Serializable {

	/**
	 * A fixed serialVersionUID lets a recompiled class read back a serialized instance as long as
	 * the fields stay compatible; being Serializable lets a session holding it be serialized.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String loginName;
	private String userName;
	private String deptId;
	private String deptCode;
	/** 角色编码，多个以逗号分隔 */
	private String roleId;
	private String regionCode;
	private String regionName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
