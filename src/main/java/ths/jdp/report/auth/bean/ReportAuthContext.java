/*
 * Holds, in one static map, the authorization rules of every report keyed by xmlname, and works
 * out the effective rights of the logged-in user. The map is filled by ReportAuthXmlParse and kept
 * in step by putAuth and removeAuth. getAuthResult checks each rule of a report against the user's
 * department, roles and user id. It merges every matching rule into one ReportAuthResult: the
 * union of visible columns, plus query defaults combined by handleQueryParams. All writers and
 * getAuthResult synchronize on the class.
 */
package ths.jdp.report.auth.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import ths.jdp.core.model.LoginUserModel;
import ths.jdp.core.web.LoginCache;
import ths.jdp.report.auth.enums.AuthTypeEnum;
import ths.jdp.report.fixedreport.bean.ReportToolbarQuery;
import ths.jdp.util.Tool;

/**
 * 报表授权上下文，需要处理多权限过滤获取
 * <ul>
 * <li>多部门</li>
 * <li>多角色</li>
 * <li>单用户</li>
 * </ul>
 */

public class ReportAuthContext {
	
	/**
	 * Maps a report xmlname to the list of rules configured for it.
	 */
	private static Map<String, List<ReportAuth>> authMap = new HashMap<String, List<ReportAuth>>();

	public static Map<String, List<ReportAuth>> getAuthMap() {
		return authMap;
	}

	public static synchronized void setAuthMap(Map<String, List<ReportAuth>> authMap) {
		ReportAuthContext.authMap = authMap;
	}

	/**
	 * Replaces the whole rule list for one report; reports not named here keep their lists.
	 */
	public static synchronized void rePutAuthList(String xmlname, List<ReportAuth> authList) {
		authMap.put(xmlname, authList);
	}
	
	/**
	 * Works as an upsert: any rule with the same id is removed first, then the new one is appended
	 * at the end of the list.
	 */
	public static synchronized void putAuth(String xmlname, ReportAuth reportAuth) {
		List<ReportAuth> authList = authMap.get(xmlname);
		if(authList == null) {
			authList = new ArrayList<ReportAuth>();
			authMap.put(xmlname, authList);
		}
		Iterator<ReportAuth> iterator = authList.iterator();
		while(iterator.hasNext()) {
			ReportAuth auth = iterator.next();
			if(auth.getId().equals(reportAuth.getId())) {
				iterator.remove();
			}
		}
		authList.add(reportAuth);
	}
	
	public static List<ReportAuth> getAuthList(String xmlname) {
		return authMap.get(xmlname);
	}
	
	/**
	 * Returns null when no user is logged in or the report has no rules. If rules exist but none
	 * match the user, it returns a result with empty cols and an empty parameter map.
	 */
	public static synchronized ReportAuthResult getAuthResult(String xmlname) {
		LoginUserModel loginUser = null;
		try {
			loginUser = LoginCache.getLoginUser();
		} catch (Exception e) {}
		if(loginUser == null) {
			return null;
		}
		ReportAuthResult authResult = new ReportAuthResult();
		String userId = loginUser.getUserId();
		String deptId = loginUser.getDeptId();
		String roleId = loginUser.getRoleId();
		
		List<ReportAuth> authList = authMap.get(xmlname);
		
		if(authList == null || authList.isEmpty()) {
			return null;
		}
		
		Set<String> colSet = new HashSet<String>();
		Map<String, String> paramsMap = new HashMap<String, String>();
		for(ReportAuth reportAuth : authList) {
			String type = reportAuth.getType();
			String code = reportAuth.getCode();
			String cols = reportAuth.getCols();
			List<ReportToolbarQuery> queryParams = reportAuth.getQueryParams();
			// Each rule has one type, so at most one branch matches; continue only skips the
			// remaining checks.
			if(AuthTypeEnum.DEPT.getCode().equals(type) && StringUtils.equals(deptId, code)) {
				colSet.addAll(getColList(cols));
				handleQueryParams(paramsMap, queryParams);
				continue;
			}
			// roleId holds a comma-separated list of role codes
			if(AuthTypeEnum.ROLE.getCode().equals(type) && ("," + roleId + ",").indexOf("," + code + ",") != -1) {
				colSet.addAll(getColList(cols));
				handleQueryParams(paramsMap, queryParams);
				continue;
			}
			if(AuthTypeEnum.USER.getCode().equals(type) && StringUtils.equals(userId, code)) {
				colSet.addAll(getColList(cols));
				handleQueryParams(paramsMap, queryParams);
			}
			
		}
		authResult.setXmlname(xmlname);
		authResult.setCols(StringUtils.join(colSet, ","));
		authResult.setQuerParams(paramsMap);
		return authResult;
	}
	
	
	/**
	 * ids is comma-separated and is wrapped in commas like the role check. A report with no list
	 * has nothing to remove.
	 */
	public static synchronized void removeAuth(String xmlname, String ids) {
		List<ReportAuth> authList = authMap.get(xmlname);
		if(authList == null) {
			return;
		}
		Iterator<ReportAuth> iterator = authList.iterator();
		while(iterator.hasNext()) {
			ReportAuth auth = iterator.next();
			// With ids "3,7" the test string is ",3,7,", so id "3" is removed but id "37" is not.
			if(("," + ids + ",").contains("," + auth.getId() + ",")) {
				iterator.remove();
			}
		}
	}
	
	
	
	private static List<String> getColList(String cols) {
		List<String> colList = new ArrayList<String>();
		if(!Tool.isNull(cols)) {
			String[] split = cols.split(",");
			// Arrays.asList gives a fixed-size list, which is fine here because callers only read
			// it through addAll.
			colList = Arrays.asList(split);
		}
		return colList;
	}
	
	/**
	 * 合并多个授权的查询参数：选择类取并集，日期区间取最宽范围
	 */
	private static void handleQueryParams(Map<String, String> paramMap, List<ReportToolbarQuery> queryParams) {
		for(ReportToolbarQuery toolbarQuery : queryParams) {
			String type = toolbarQuery.getType();
			String name = toolbarQuery.getName();
			String value = toolbarQuery.getDefaultvalue();
			// Empty defaults are skipped, so they never widen or clear a value another rule has
			// set.
			if(Tool.isNull(value)) {
				continue;
			}
			if(paramMap.get(name) != null) {
				String oriValue = paramMap.get(name);
				if("select".equalsIgnoreCase(type) || "checkbox".equalsIgnoreCase(type) || "radio".equalsIgnoreCase(type)) {
					Set<String> valueDics = new HashSet<String>();
					String[] oriSplit = oriValue.split(",");
					String[] split = value.split(",");
					// Example: existing "a,b" and new "b,c" become a set of a, b and c; HashSet
					// order is unspecified, so the joined order may vary.
					valueDics.addAll(new ArrayList<String>(Arrays.asList(oriSplit)));
					valueDics.addAll(new ArrayList<String>(Arrays.asList(split)));
					value = StringUtils.join(valueDics, ",");
				} else if("date~date".equalsIgnoreCase(type)) {
					String[] oriDateArray = oriValue.split("\\~", -1);
					String[] tempDateArray = value.split("\\~", -1);
					String oriStartDate = Tool.isNull(oriDateArray[0]) ? "" : oriDateArray[0];
					String oriEndDate = Tool.isNull(oriDateArray[1]) ? "" : oriDateArray[1];
					String tempStartDate = Tool.isNull(tempDateArray[0]) ? "" : tempDateArray[0];
					String tempEndDate = Tool.isNull(tempDateArray[1]) ? "" : tempDateArray[1];
					String finalStartDate = oriStartDate;
					String finalEndDate = oriEndDate;
					// An empty start sorts before any value, so it wins and the range stays open
					// at the start; otherwise the earlier string start is kept.
					if(oriStartDate.compareTo(tempStartDate) >= 1) {
						finalStartDate = tempStartDate;
					}
					// An empty end means open-ended and is kept. Otherwise the later end is taken,
					// or an empty one. Example: "03~07" merged with "01~05" gives "01~07".
					if(!Tool.isNull(oriEndDate) && (oriEndDate.compareTo(tempEndDate) <= -1 || Tool.isNull(tempEndDate))) {
						finalEndDate = tempEndDate;
					}
					
					value = finalStartDate + "~" + finalEndDate;
				}
			}
			paramMap.put(name, value);
		}
	}
	
}
