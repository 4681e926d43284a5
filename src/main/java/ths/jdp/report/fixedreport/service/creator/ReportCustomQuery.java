/*
 * Builds a daily air-data report table from rows of T_ENV_AIRDATA_DAY. create copies titles,
 * script and toolbar from the parsed report definition onto the ReportTable, and writes display
 * settings (title row count, sort flag, hover colour) into the parse's parameter map. It then runs
 * a fixed query for one page through ReportDatabase and hands that page to ReportTable.Construct.
 * buildSql assembles a grouped aggregate query from the JSON in the "params" parameter. In it,
 * groupcolumn entries become select and group-by columns, numcolumn entries become aggregate
 * columns or left-joined subqueries, and serachcolumn entries become where conditions.
 */
package ths.jdp.report.fixedreport.service.creator;

import java.util.HashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportXmlData;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

/**
 * 
 * @ClassName: ReportCustomQuery 
 * @Description: 空气质量日统计
 */
public class ReportCustomQuery {
	
	/**
	 * When "params" is blank, params stays an empty JSONObject, so all three arrays read below
	 * must be present in the JSON for the method to get past its first lines.
	 */
	private String buildSql(HashMap<String, String> paramMap)
	{
		JSONObject params = new JSONObject();
		if (!Tool.isNull(paramMap.get("params"))){
			params=JSONObject.fromObject(paramMap.get("params"));
		}
		JSONArray groupcolumn=params.getJSONArray("groupcolumn");	 //行头集合对象
		JSONArray numcolumn=params.getJSONArray("numcolumn");	//自定义列头集合对象
		JSONArray serachcolumn=params.getJSONArray("serachcolumn");	//查询条件集合对象
		
		String selectSQL = "select ";
		String groupBySQL = " group by ";
		String whereSQL = " where 1=1 ";
		// Orders by ROWNUM first, and each column that carries an "order" value is appended after
		// it as ",NAME direction".
		String oberbySQL = " order by ROWNUM ";
		String columnsName = "";
		
		//遍历行头集合
		JSONArray childColumn=new JSONArray();
		JSONObject groupObj=null;
		JSONObject numObj=null;
		JSONObject serachObj=null;
		int i=0,m=0,k=0;
		// Each group column adds "code name, " to the inner select, its alias to the outer column
		// list and its code to the group by. For example {code:"city",name:"CITY",order:"desc"}
		// yields "city CITY, ", " group by city" and " order by ROWNUM ,CITY desc".
		for(i=0;i<groupcolumn.size();i++){
			groupObj=groupcolumn.getJSONObject(i);
			selectSQL += groupObj.getString("code")+" "+groupObj.getString("name")+", ";
			columnsName +=groupObj.getString("name")+", ";
			groupBySQL += (i>0?",":"")+groupObj.getString("code");
			if (!Tool.isNull(groupObj.getString("order"))){
				oberbySQL += ","+groupObj.getString("name")+" "+groupObj.getString("order");
			}
		}//end for
		
		//遍历自定义列头集合
		JSONObject childObj=null;
		// Entries with a non-blank zdy are held back in childColumn for joined subqueries; the
		// rest become "code(code) name", so {code:"sum",name:"S"} gives "sum(sum) S, ". Both kinds
		// still add their alias to the outer column list and may add an order term.
		for(i=0;i<numcolumn.size();i++){
			numObj=numcolumn.getJSONObject(i);
			if (!Tool.isNull(numObj.getString("zdy"))){//自定义项
				childColumn.add(numObj);
			}else{
				selectSQL += numObj.getString("code")+"("+numObj.getString("code")+") "+numObj.getString("name")+", ";
			}
			columnsName +=numObj.getString("name")+", ";
			if (!Tool.isNull(numObj.getString("order"))){
				oberbySQL += ","+numObj.getString("name")+" "+numObj.getString("order");
			}
		}//end for
		
		
		//遍历查询条件集合
		for(i=0;i<serachcolumn.size();i++){
			serachObj=serachcolumn.getJSONObject(i);
			// Each condition appends " and " plus code and relation, and adds a
			// to_date(value,'format') operand only when format is non-empty.
			whereSQL += " and "+serachObj.getString("code")+serachObj.getString("relation");
			if (serachObj.getString("format")!=null && !"".equals(serachObj.getString("format"))){
				whereSQL += "to_date("+serachObj.getString("value")+",'"+serachObj.getString("format")+"')";
			}
		}//end for
		
		//拼装最终的SQL
		String finalSQL="select "+columnsName+"from(";
		finalSQL+=selectSQL+" from tenv.tenv.T_ENV_AIRDATA_DAY"+whereSQL;
		if (groupcolumn.size()>0){
			finalSQL+=groupBySQL;
		}
		finalSQL+=")t";
		// Without held-back columns, the order by closes the query at once; otherwise each
		// held-back column is left-joined in turn, and the order by is appended only after the
		// last join.
		if (childColumn.size()<1){
			finalSQL+=oberbySQL;
		}else{
			String childSQL= " left join (  ";
			String child_selectSQL="";
			String child_whereSQL="";
			for(i=0;i<childColumn.size();i++){
				childObj=childColumn.getJSONObject(i);
				child_selectSQL="select ";
				child_whereSQL = " where 1=1 ";
				
				// Only zdy "value" builds a new subquery; for other zdy values childSQL keeps
				// whatever it held before. The subquery copies every search condition except
				// monitortime and replaces that one with the column's own starttime and endtime
				// bounds.
				if ("value".equals(childObj.getString("zdy"))){
					//选择监测值时的拼装方法
					child_selectSQL += childObj.getString("code")+"("+childObj.getString("code")+") "+childObj.getString("name")+", ";
					
					for(k=0;k<serachcolumn.size();k++){
						serachObj=serachcolumn.getJSONObject(k);
						if (!"monitortime".equals(serachObj.getString("code"))){
							child_whereSQL += " and "+serachObj.getString("code")+serachObj.getString("relation");
						}
					}
					if (!Tool.isNull(childObj.getString("starttime"))){
						child_whereSQL += " and monitortime>=";
						if (!Tool.isNull(childObj.getString("format"))){
							child_whereSQL += "to_date("+childObj.getString("starttime")+",'"+childObj.getString("format")+"')";
						}
					}
					if (!Tool.isNull(childObj.getString("endtime"))){
						child_whereSQL += " and monitortime<=";
						if (!Tool.isNull(childObj.getString("format"))){
							child_whereSQL += "to_date("+childObj.getString("endtime")+",'"+childObj.getString("format")+"')";
						}
					}
					childSQL = child_selectSQL + " from tenv.T_ENV_AIRDATA_DAY "+child_whereSQL;
					if (groupcolumn.size()>0){
						childSQL+=groupBySQL;
					}
				}//end if
				
				//将上面的组装SQL 加入到最终的SQL中
				finalSQL = finalSQL + childSQL +")t"+i+2+ " on 1=1 ";
				for(m=0;m<groupcolumn.size();m++){
					groupObj=groupcolumn.getJSONObject(m);
					finalSQL += " and t."+groupObj.getString("code")+"=t"+i+2+"."+groupObj.getString("code");
				}
				if (i==childColumn.size()-1){
					finalSQL+=oberbySQL;
				}
				
			}//end for
		}
			
		return null;
	}
	
	/**
	 * Reads display settings from the parsed XML definition, and these must be set before the
	 * query runs, because getPage and Construct both receive xmlParse and paramMap.
	 */
	public static void create(ReportTable reportTable, ReportXmlParse xmlParse,
			Paging page) throws Exception {
		ReportXmlData xmldata = xmlParse.getXmldata();
		HashMap<String, String> paramMap = xmlParse.getParamMap();
		// Fixed query in which years is exposed as COL0; the page is sorted by that column, newest
		// first.
		String sql = "select years as COL0,a.* from T_ENV_AIRDATA_DAY a";
		page.setOrderBy("COL0 desc");
		
		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());
		// Null or blank gives 0, positive values are kept, zero or negative become 1; "3" gives 3, "0"
		// gives 1, non-numeric text throws NumberFormatException.
		int titleNum = Tool.isNull(xmldata.getTitlenum()) ? 0 :(Integer.valueOf(xmldata.getTitlenum())>0? Integer.valueOf(xmldata.getTitlenum()):1) ;
		paramMap.put("titleNum",String.valueOf(titleNum));
		boolean showSort = Boolean.valueOf(xmldata.getShowsort());
		paramMap.put("showSort",String.valueOf(showSort));
		String hovercolor = xmldata.getHovercolor();
		paramMap.put("hovercolor",String.valueOf(hovercolor));
		int pageSize = xmldata.getPageSize();
		// The configured page size is applied only while the current size is below 60000, so a
		// larger requested size is left untouched.
		if (page.getPageSize() < 60000){
			page.setPageSize(pageSize);
		}
		// The SQL is stored on xmlParse before getPage, which is given the same xmlParse.
		xmlParse.setFinalSql(sql);
		ReportDatabase rptdb = new ReportDatabase();
		page = rptdb.getPage(sql, page,xmlParse);
		reportTable.Construct(page, paramMap, xmlParse);
	}

}
