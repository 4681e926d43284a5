/*
 * Runs report queries and turns their results into lists of string rows, where the first row can
 * hold the column names. The relational path runs SQL over JDBC: getPage resolves report
 * parameters and checks the requested sort, then takes one of three routes. It reads everything
 * when the page size is at least 60000, wraps the SQL in a count query plus a dialect-specific
 * paging query, or skips rows on a scrollable cursor. The MongoDB path runs BeanShell commands in
 * an Interpreter preloaded with query, filter, pipeline, sort and page variables, then reads the
 * projected fields out of the returned cursor. Every query method overwrites the shared message
 * field with its outcome.
 */
package ths.jdp.report.datasource.dao;

import bsh.EvalError;
import bsh.Interpreter;

import com.google.common.collect.Lists;
import com.mongodb.BasicDBObject;
import com.mongodb.Cursor;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.core.datasource.DynamicDataSource;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.fixedreport.bean.ReportToolbarQuery;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.util.JsonFormatUtil;

public class ReportDatabase{
	private static final Logger log=LoggerFactory.getLogger(ReportDatabase.class);
	/**
	 * Passed as listType to the select methods: SQL_CONTAINTITLE puts the column-name row first in
	 * the result, SQL_NOTITLE leaves it out.
	 */
	private static final int SQL_CONTAINTITLE = 1;
	private static final int SQL_NOTITLE = 2;
	
	/**
	 * Text describing the outcome of the last query or MongoDB command run through this instance,
	 * set by the select and Mongo methods and read through getMessage.
	 */
	private String message;

	//获取数据库schema
	public List<String> getSchemas(String datasource) throws  Exception 
	{
		// MySQL reports its databases as catalogs, while the other dialects use schemas, so the
		// metadata call depends on the detected dialect. Errors are printed and swallowed, so a
		// failure returns whatever names were collected, possibly none.
		List<String> schemas=new ArrayList<String>();
		Connection conn = null;
		ResultSet rs = null;
		try{
			
			ReportDataSource reportDataSource = ReportDataSourceManager.getDataSourceInstance();
			conn = reportDataSource.getDataSourceConnection(datasource);
			
			DatabaseMetaData meta = conn.getMetaData();
			String dialet = DBContextHolder.getDialect(conn);
			if("mysql".equals(dialet)){
				rs = meta.getCatalogs();
			}else{
				rs = meta.getSchemas();
			}
			
			
			while(rs.next()){
				schemas.add(rs.getObject(1).toString());
			}
			// The finally block closes these again and also restores the default data source on
			// DBContextHolder, whether or not the lookup succeeded.
			rs.close();
			conn.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
				if(conn!=null){
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			DBContextHolder.setDefaultSource();
		}
		return schemas;
	}
	
	public Paging getPage(String sql,Paging page,ReportXmlParse xmlParse) throws  Exception{
		//报表参数url
		sql = xmlParse.replaceSqlParam(sql);
		// Both parameter passes of the report definition run before any wrapping, so the count,
		// paging and sort queries all see the resolved SQL.
		sql = xmlParse.reparm(sql);
		String datasource=xmlParse.getXmldata().getDatasource();		
		// A missing Paging becomes page 1 of 10 rows, with total -1 meaning not yet counted.
		if(page==null){
			page=new Paging(1, 10);
			page.setTotal(-1);
		}
		// A client orderBy is kept only when every comma-separated item names a report data
		// column, optionally followed by asc or desc. Otherwise it is cleared, so the default-sort
		// rules below decide the order instead.
		if(!Tool.isNull(page.getOrderBy()) && !isSortableOrderBy(page.getOrderBy(), xmlParse)){
			page.setOrderBy("");
		}
		// The newlines keep the SQL on its own lines, so a trailing line comment cannot swallow
		// the closing parenthesis of the wrapping queries. selectCursor relies on the leading
		// newline when it tests for "\nexec".
		sql="\n"+sql+"\n";
	    // Download path: a page size of at least 60000 skips counting and paging and returns the
	    // whole result, sorted by selectSqlWithSort.
	    if(page.getPageSize()>=60000){
	    	//若pageSize >= 60000,按照全部查询处理
	    	page.setList(selectSqlWithSort(sql, datasource, xmlParse, page, SQL_CONTAINTITLE));
	    	return page;
	    }
		ReportDataSource reportDataSource= ReportDataSourceManager.getDataSourceInstance();
		String dbtype=reportDataSource.getDatabaseType(datasource);

		//分页方式的选择.
		String pagetype = xmlParse.getPageConfig().getPagetype();
		// pagetype comes from the report's page configuration. Only "memory" and "sql" produce
		// rows; any other value returns the page without a list.
		log.info("当前分页类型："+pagetype +";当前数据库类型："+dbtype);
		// In sql mode the total is counted first by wrapping the query in select count(*), because
		// the paged query that follows only returns one page.
		if("sql".equals(pagetype)){
			//sql查询总行数
			String totalSql="select count(*) from ("+sql+") t1";
			log.info("分页sql：\n"+totalSql+"\n");
			setTotalCount(totalSql, page,datasource);
			
			//page pages
			int pages = (int) ((page.getTotal() + page.getPageSize() - 1) / page.getPageSize());
			page.setPages(pages);

			//page nextPage
			if (page.getPageNum() < page.getPages()) {
				page.setNextPage(page.getPageNum() + 1);
			}

			//page prePage
			if (page.getPageNum() > 1) {
				page.setPrePage(page.getPageNum() - 1);
			}
		}
		
//		默认排序--sql
		String defaultsort = xmlParse.getDefaultsort();
		// Merges the client sort and the report's default sort into one ORDER BY body. With both
		// present, client "a desc" and default "b" give "a desc  ,b", so the client order wins.
		// With neither present, the first data column is sorted descending. With only the default
		// present, orderBy is set to the empty string, so the concatenation starts cleanly with
		// the default.
		if(!Tool.isNull(page.getOrderBy()) && !Tool.isNull(defaultsort)){
			//前台有排序，后台有时，以前台为先
			defaultsort = "," + defaultsort;
		}else if(Tool.isNull(page.getOrderBy()) && Tool.isNull(defaultsort)){
			//前台后台都没有
			page.setOrderBy((String)((Map)xmlParse.getDatacolslist().get(0)).get("colname")+" desc ");
		}else if(Tool.isNull(page.getOrderBy()) && !Tool.isNull(defaultsort)){
			//前台没有，后台有
			page.setOrderBy("");
		}
		
		// Memory mode runs the plain SQL and moves the cursor to the page start, taking the total
		// from the cursor. Sql mode asks the database for just one page through handleSql and
		// reads all rows of that wrapped query.
		if("memory".equals(pagetype)){
			//内存方式，游标获取
			page.setList(selectCursor(sql, page, datasource, SQL_CONTAINTITLE));
		}else if("sql".equals(pagetype)){
			//sql方式,分页后查询
			sql=handleSql(dbtype, sql, page, defaultsort);
			page.setList(selectSql(sql, datasource, SQL_CONTAINTITLE));
		}
		return page;
	}
	
	/**
	 * 排序字段须为报表数据列，方向为asc/desc
	 * @param orderBy
	 * @param xmlParse
	 * @return
	 */
	private boolean isSortableOrderBy(String orderBy,ReportXmlParse xmlParse){
		// Example: "name desc, age" passes when both name and age are colname values in the
		// report's data columns (compared ignoring case). "name descending" fails on the
		// direction, and "name desc x" fails because it has three parts. A report with no column
		// list rejects every order.
		List<?> cols = xmlParse.getDatacolslist();
		if(cols == null){
			return false;
		}
		for(String item : orderBy.split(",")){
			String[] parts = item.trim().split("\\s+");
			if(parts.length == 0 || parts.length > 2){
				return false;
			}
			if(parts.length == 2 && !"asc".equalsIgnoreCase(parts[1]) && !"desc".equalsIgnoreCase(parts[1])){
				return false;
			}
			boolean found = false;
			for(Object col : cols){
				if(col instanceof Map && parts[0].equalsIgnoreCase(String.valueOf(((Map)col).get("colname")))){
					found = true;
					break;
				}
			}
			if(!found){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * sql分页方式
	 * @param dbtype
	 * @param sql
	 * @param page
	 * @param defaultsort
	 * @return
	 */
	private String handleSql(String dbtype,String sql,Paging page,String defaultsort){
		//oracle分页sql处理
		if("ORACLE".equalsIgnoreCase(dbtype)||"dm".equalsIgnoreCase(dbtype)){
			// The ROW_NUMBER dialects number the rows of the sorted query as RU and keep those
			// from page.getFirst() up to pageSize*pageNum. For example, the upper bound is 30 for
			// page 3 of size 10. The extra RU column comes back as the last column of each row.
			sql="SELECT b.* FROM (SELECT a.*,ROW_NUMBER() OVER (ORDER BY "+page.getOrderBy()+"  "+defaultsort+") RU FROM ("+sql+") a) b WHERE RU<="+(page.getPageSize()*page.getPageNum())+" AND RU>="+page.getFirst();
		}
		//mysql分页sql处理
		else if("MYSQL".equalsIgnoreCase(dbtype)){
			// MySQL uses LIMIT offset,count with offset getFirst()-1, so it returns exactly
			// pageSize rows from that point.
			sql="SELECT b.* FROM ("+sql+") b ORDER BY "+page.getOrderBy()+" "+defaultsort+" LIMIT "+(page.getFirst()-1)+","+page.getPageSize();
		}
		//sqlServer分页sql处理
		else if("Microsoft SQL Server".equalsIgnoreCase(dbtype)){
			sql="SELECT b.* FROM (SELECT a.*,ROW_NUMBER() OVER (ORDER BY "+page.getOrderBy()+"  "+defaultsort+") RU FROM ("+sql+") a) b WHERE RU<="+(page.getPageSize()*page.getPageNum())+" AND RU>="+page.getFirst();
		}
		//db2分页sql处理
		else if("DB2".equalsIgnoreCase(dbtype)){
			sql="SELECT b.* FROM (SELECT a.*,ROW_NUMBER() OVER (ORDER BY "+page.getOrderBy()+"  "+defaultsort+") RU FROM ("+sql+") a) b WHERE RU<="+(page.getPageSize()*page.getPageNum())+" AND RU>="+page.getFirst();
		}
		//postgresql分页sql处理
		else if("POSTGRESQL".equalsIgnoreCase(dbtype)){
			sql="SELECT b.* FROM (SELECT a.*,ROW_NUMBER() OVER (ORDER BY "+page.getOrderBy()+"  "+defaultsort+") RU FROM ("+sql+") a) b WHERE RU<="+(page.getPageSize()*page.getPageNum())+" AND RU>="+page.getFirst();
		}
		//人大金仓分页sql处理
		else if("KingbaseES".equalsIgnoreCase(dbtype)){
			sql="SELECT b.* FROM (SELECT a.*,ROW_NUMBER() OVER (ORDER BY "+page.getOrderBy()+"  "+defaultsort+") RU FROM ("+sql+") a) b WHERE RU<="+(page.getPageSize()*page.getPageNum())+" AND RU>="+page.getFirst();
		}
		// A database type not matched above leaves the SQL unwrapped, so the caller reads its
		// entire result as the page.
		return sql;
	}

	/**
	 * @category 报表获取行列sql时的查询，不要总行数
	 * @param sql
	 * @param datasource
	 * @return
	 * @throws Exception
	 */
	public Paging getColumnPage(String sql,String datasource) throws  Exception{
		// Reads only the first 10 rows with a header row, mainly to learn the column names. The
		// total stays -1 because no count query runs.
		Paging page=new Paging();
		page.setPageNum(1);
		page.setPageSize(10);
		page.setTotal(-1);
		sql="\n"+sql+"\n";
		page.setList(selectSql(sql, page, datasource, SQL_CONTAINTITLE));
		return page;
	}
	
	public Paging testSql(String sql,String datasource)throws SQLException{
		// Runs the SQL as a trial with the same first-page-of-10 setup. On failure the list is
		// null and getMessage holds the error text.
		Paging page=new Paging();
		page.setPageNum(1);
		page.setPageSize(10);
		page.setTotal(-1);
		//page总数
		if(Tool.isNull(page.getOrderBy()))
		{
			page.setOrderBy("");
		}
		sql="\n"+sql+"\n";
		//跳转到相应的数据库
		ReportDataSourceManager.getDataSourceInstance();
		
		page.setList(selectSql(sql, page, datasource, SQL_CONTAINTITLE));
		return page;
	}
	
	public ArrayList<ArrayList<String>> getListNoTitle(String sql,Paging page,String datasource,ReportXmlParse xmlParse) throws  Exception{
		// Report parameters are resolved before running. The result has at most pageSize rows and
		// no header row, read from the start of the result set.
		sql = xmlParse.replaceSqlParam(sql);
		sql = xmlParse.reparm(sql);
		if(page==null){
			page=new Paging();
			page.setPageNum(1);
			page.setPageSize(10);
			page.setTotal(-1);
		}
		return  selectSql(sql, page, datasource, SQL_NOTITLE);
	}
	
	public ArrayList<ArrayList<String>> getListNoTitle(String sql,String datasource) throws  Exception{
		// Both overloads below read every row with no paging. They differ only in whether the
		// column-name row comes first.
		return  selectSql(sql, datasource, SQL_NOTITLE);
	}
	
	public ArrayList<ArrayList<String>> getList(String sql,String datasource) throws  Exception{
		return  selectSql(sql, datasource, SQL_CONTAINTITLE);
	}
	
	//计算总条数
	private void setTotalCount(String sql,Paging page,String datasource) throws  SQLException{
		try {
			if(!Tool.isNull(datasource)){
				// The count runs on a JdbcTemplate built directly on the target DataSource, looked
				// up by id in the "multiDataSource" bean's target map. The id is the given
				// datasource, else the one already on the context holder, else the default id.
				DBContextHolder.setDataSource(datasource);
			}
			String curDataSource = DBContextHolder.getDataSource();
			if(Tool.isNull(curDataSource)){
				curDataSource = DBContextHolder.getDataSourceDefaultId();
			}
			DynamicDataSource dynamicDataSource = (DynamicDataSource)SpringContextHelper.getBean("multiDataSource");
			JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource)dynamicDataSource.getDynamicTargetDataSources().get(curDataSource));
			// Any failure, including an unknown id, surfaces as an SQLException to getPage. The
			// finally block always resets the context holder to the default source.
			Long total = jdbcTemplate.queryForObject(sql, Long.class);
			page.setTotal(total);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		}finally{
			DBContextHolder.setDefaultSource();
		}
	}
	
	private ArrayList<ArrayList<String>> selectSql(String sql,Paging page,String datasource,int listType) throws  SQLException{
		Connection conn=null;
		ReportDataSource reportDataSource=ReportDataSourceManager.getDataSourceInstance();
		// Shared conversion used by all the JDBC readers: NUMBER, NUMERIC, DOUBLE and DECIMAL
		// columns are read as BigDecimal. When the resource key striptrailingzeros is TRUE, 12.500
		// becomes "12.5" and 100.00 becomes "100" (toPlainString avoids 1E+2). CLOB columns,
		// matched by exact upper-case name, are read in full, other types use getString, and null
		// or empty values become "". Any exception makes the method return null with message set.
		conn = reportDataSource.getDataSourceConnection(datasource);
		//打开数据库连接
		ResultSet rs = null;
		Statement statement = null;
		ResultSetMetaData rsmd = null;
		String dns = "";
		ArrayList<ArrayList<String>> returnAL =new ArrayList<ArrayList<String>>();
		try{
			// A scrollable, read-only statement, which selectCursor also needs for absolute() and
			// last().
			statement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			rs = statement.executeQuery(sql);
			rsmd = rs.getMetaData();
			ArrayList rowAL = null;
			rowAL = new ArrayList<String>();
			// The column-name row is always built, but it is only added for SQL_CONTAINTITLE.
			for(int i=1;i<=rsmd.getColumnCount();i++){
				rowAL.add(rsmd.getColumnName(i));
			}//列名

			if (listType == SQL_CONTAINTITLE){
				returnAL.add(rowAL);
			}
			
			int rows = 0;
			while(rs.next()){
				rowAL = new ArrayList<String>();
				for(int i=1;i<=rsmd.getColumnCount();i++){
					String temp="";
					String sqlcoltype=rsmd.getColumnTypeName(i);
					if("NUMBER".equalsIgnoreCase(sqlcoltype)
							|| "NUMERIC".equalsIgnoreCase(sqlcoltype)
							|| "DOUBLE".equalsIgnoreCase(sqlcoltype)
							|| "DECIMAL".equalsIgnoreCase(sqlcoltype)){
						sqlcoltype = "NUMBER";
						if(rs.getBigDecimal(i) != null){
							if("TRUE".equalsIgnoreCase(ResInfo.getResValue("striptrailingzeros"))){
								temp=rs.getBigDecimal(i).stripTrailingZeros().toPlainString();//去除末尾0
							}else{
								temp=String.valueOf(rs.getBigDecimal(i));
							}
						}
					}
					else if("CLOB".equals(sqlcoltype)){
						Clob clob = rs.getClob(i);
						if(clob != null){
							temp = clob.getSubString(1, (int)clob.length());
						}
					}else{
						temp=rs.getString(i);
					}
					if(Tool.isNull(temp)){
						temp="";
					}
					rowAL.add(temp);
				}
				returnAL.add(rowAL);
				rows ++;
				// Stops after pageSize data rows; the header row does not count toward the limit.
				if(rows >= page.getPageSize()){
					break;
				}
			}
			//totalcount也可以在这里设置
			try{	
				// Lowers pageNum to the page count when it is past it, using whatever pages value
				// the Paging already holds.
				if (page.getPageNum() > page.getPages()){
					page.setPageNum(Long.valueOf(page.getPages()).intValue());
				}
				message="SQL执行成功";
				return returnAL;
			}catch (Exception e){
				message=e.getMessage();
				log.error("",e);
				return returnAL;
			}
		}catch(SQLException e){
			message="SQL运行失败"+e.getMessage()+"\n";
			log.error("SQL运行失败", e.getMessage()+"\n当前数据源："+datasource+"\n"+sql);
			log.error("",e);
			return null;
		}catch(Exception e){
			message="SQL运行失败"+e.getMessage()+"\n";
			log.error("SQL运行失败", e.getMessage()+"\n当前数据源："+datasource+"\n"+sql);
			log.error("",e);
			return null;
		}finally{
			//关闭数据库连接
			try{
				// Closes the result set, statement and connection in that order. A close failure
				// is only printed, so the value returned above still reaches the caller.
				if(rs!=null){
					rs.close();
				}
				if(statement!=null){
					statement.close();
				}
				if(conn!=null){
					//关闭数据库连接
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @category 不分页，直接读取
	 * @param sql
	 * @param datasource
	 * @param listType
	 * @return
	 * @throws SQLException
	 */
	private ArrayList<ArrayList<String>>selectSql(String sql,String datasource,int listType) throws  SQLException{
		Connection conn=null;
		ReportDataSource reportDataSource= ReportDataSourceManager.getDataSourceInstance();
		// Reads every row of the result with no limit. Errors set message and return null, and the
		// finally block logs the data source and SQL whether or not the query succeeded.
		conn = reportDataSource.getDataSourceConnection(datasource);
		//打开数据库连接
		ResultSet rs = null;
		Statement statement = null;
		ResultSetMetaData rsmd = null;
		String dns = "";
		ArrayList<ArrayList<String>> returnAL =new ArrayList<ArrayList<String>>();
		try{
			statement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			rs = statement.executeQuery(sql);
			rsmd = rs.getMetaData();
			ArrayList rowAL = null;
			rowAL = new ArrayList<String>();
			for(int i=1;i<=rsmd.getColumnCount();i++){
				rowAL.add(rsmd.getColumnName(i));
			}//列名
			if (listType == SQL_CONTAINTITLE){
				returnAL.add(rowAL);
			}
			while(rs.next()){
				rowAL = new ArrayList<String>();
				for(int i=1;i<=rsmd.getColumnCount();i++){
					String temp="";
					String sqlcoltype=rsmd.getColumnTypeName(i);
					if("NUMBER".equalsIgnoreCase(sqlcoltype)
							|| "NUMERIC".equalsIgnoreCase(sqlcoltype)
							|| "DOUBLE".equalsIgnoreCase(sqlcoltype)
							|| "DECIMAL".equalsIgnoreCase(sqlcoltype)){
						sqlcoltype = "NUMBER";
						if(rs.getBigDecimal(i) != null){
							if("TRUE".equalsIgnoreCase(ResInfo.getResValue("striptrailingzeros"))){
								temp=rs.getBigDecimal(i).stripTrailingZeros().toPlainString();//去除末尾0
							}else{
								temp=String.valueOf(rs.getBigDecimal(i));
							}
						}
					}
					else if("CLOB".equals(sqlcoltype)){
						Clob clob = rs.getClob(i);
						if(clob != null){
							temp = clob.getSubString(1, (int)clob.length());
						}
					}else{
						temp=rs.getString(i);
					}
					if(Tool.isNull(temp)){
						temp="";
					}
					rowAL.add(temp);
				}
				returnAL.add(rowAL);
			}
		}catch(SQLException e){
			message="SQL运行失败"+e.getMessage()+"\n";
			log.error("SQL运行失败", e.getMessage()+"\n当前数据源："+datasource+"\n"+sql);
			e.printStackTrace();
			return null;
		}catch(Exception e){
			message="SQL运行失败"+e.getMessage()+"\n";
			log.error("SQL运行失败", e.getMessage()+"\n当前数据源："+datasource+"\n"+sql);
			return null;
		}finally{		
			//关闭数据库连接
			try{
				//控制台打印sql
				log.info("\n当前数据源："+datasource+"\n"+sql+"\n");
				if(rs!=null){
					rs.close();
				}
				if(statement!=null){
					statement.close();
				}
				if(conn!=null){
					//关闭数据库连接
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return returnAL;
	}
	
	/**
	 * @category 报表下载使用方法：参数pageSize大于等于60000，返回整个查询结果
	 * 			 memory分页模式，在sql基础上加order by排序后，再返回查询结果（避免排序不了的问题）
	 * @param sql
	 * @param datasource
	 * @param page
	 * @param xmlParse
	 * @param listType
	 * @return
	 * @throws SQLException
	 */
	private ArrayList<ArrayList<String>>selectSqlWithSort(String sql,String datasource,ReportXmlParse xmlParse,Paging page,int listType) throws  SQLException{
		Connection conn=null;
		ReportDataSource reportDataSource= ReportDataSourceManager.getDataSourceInstance();
		conn = reportDataSource.getDataSourceConnection(datasource);
		//打开数据库连接
		ResultSet rs = null;
		Statement statement = null;
		ResultSetMetaData rsmd = null;
		String dns = "";
		// Wraps the query so the full export comes back ordered. The client orderBy wins, else the
		// report default sort is used, else the SQL runs unchanged. For example, orderBy "name
		// desc" gives SELECT * FROM (\n...\n) T ORDER BY name desc.
		String defaultSort = xmlParse.getDefaultsort();
		if(!Tool.isNull(page.getOrderBy())){
			sql = "SELECT * FROM ("+sql+") T"+" ORDER BY "+page.getOrderBy();
		}else{
			if(!Tool.isNull(defaultSort)){
				sql = "SELECT * FROM ("+sql+") T"+" ORDER BY "+defaultSort;
			}
		}
		ArrayList<ArrayList<String>> returnAL =new ArrayList<ArrayList<String>>();
		try{
			statement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			rs = statement.executeQuery(sql);
			rsmd = rs.getMetaData();
			ArrayList rowAL = null;
			rowAL = new ArrayList<String>();
			for(int i=1;i<=rsmd.getColumnCount();i++){
				rowAL.add(rsmd.getColumnName(i));
			}//列名
			if (listType == SQL_CONTAINTITLE){
				returnAL.add(rowAL);
			}
			while(rs.next()){
				rowAL = new ArrayList<String>();
				for(int i=1;i<=rsmd.getColumnCount();i++){
					String temp="";
					String sqlcoltype=rsmd.getColumnTypeName(i);
					if("NUMBER".equalsIgnoreCase(sqlcoltype)
							|| "NUMERIC".equalsIgnoreCase(sqlcoltype)
							|| "DOUBLE".equalsIgnoreCase(sqlcoltype)
							|| "DECIMAL".equalsIgnoreCase(sqlcoltype)){
						sqlcoltype = "NUMBER";
						if(rs.getBigDecimal(i) != null){
							if("TRUE".equalsIgnoreCase(ResInfo.getResValue("striptrailingzeros"))){
								temp=rs.getBigDecimal(i).stripTrailingZeros().toPlainString();//去除末尾0
							}else{
								temp=String.valueOf(rs.getBigDecimal(i));
							}
						}
					}
					else if("CLOB".equals(sqlcoltype)){
						Clob clob = rs.getClob(i);
						if(clob != null){
							temp = clob.getSubString(1, (int)clob.length());
						}
					}else{
						temp=rs.getString(i);
					}
					if(Tool.isNull(temp)){
						temp="";
					}
					rowAL.add(temp);
				}
				returnAL.add(rowAL);
			}
		}catch(SQLException e){
			message="SQL运行失败"+e.getMessage()+"\n";
			log.error("SQL运行失败", e.getMessage()+"\n"+sql);
			e.printStackTrace();
			return null;
		}catch(Exception e){
			message="SQL运行失败"+e.getMessage()+"\n";
			log.error("SQL运行失败", e.getMessage()+"\n"+sql);
			return null;
		}finally{		
			//关闭数据库连接
			try{
				//控制台打印sql
				log.info("\n"+sql+"\n");
				if(rs!=null){
					rs.close();
				}
				if(statement!=null){
					statement.close();
				}
				if(conn!=null){
					//关闭数据库连接
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return returnAL;
	}
	
	private ArrayList<ArrayList<String>> selectCursor(String sql,Paging page,String datasource,int listType) throws  SQLException {
		Connection conn=null;
		ResultSet rs = null;
		Statement statement = null;
		ResultSetMetaData rsmd = null;
		String dns = "";
		String driverClass = "";
		ArrayList<ArrayList<String>> returnAL =new ArrayList<ArrayList<String>>();
		//打开数据库连接
		ReportDataSource reportDataSource= ReportDataSourceManager.getDataSourceInstance();
		// Memory paging: the whole query runs, the cursor jumps to the page start, and one page is
		// read, with the total taken from the cursor's last row.
		conn = reportDataSource.getDataSourceConnection(datasource);
		//查询驱动类
		driverClass = conn.getMetaData().getDriverName();
		try{
			statement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			rs = statement.executeQuery(sql);
			rsmd = rs.getMetaData();
			ArrayList rowAL = null;
			// 跳过中间无用的行，直接读取当前页
			if (page.getPageNum() < 1){
				page.setPageNum(1);
			}
			
			// Rows to skip: page 3 of size 10 gives 20. absolute(20) lands on row 20, so the
			// next() in the read loop starts at row 21.
			int int_solute = (page.getPageNum() - 1) * page.getPageSize();
			
			if (int_solute > 0){
				// SQL starting with exec, after the newline added by the callers, is stepped over
				// one next() at a time instead of using absolute().
				if(sql.startsWith("\nexec")){
					for(int j=0;j<int_solute;j++){
						rs.next();
					}
				}else{
					rs.absolute(int_solute);
				}
			}
			
			rowAL = new ArrayList<String>();
			for(int i=1;i<=rsmd.getColumnCount();i++){
				rowAL.add(rsmd.getColumnName(i));
			}// 列名
			if (listType == SQL_CONTAINTITLE){
				returnAL.add(rowAL);
			}
			int rows = 0;
			
			while(rs.next()){
				rowAL = new ArrayList<String>();
				for(int i=1;i<=rsmd.getColumnCount();i++){
					String temp="";
					String sqlcoltype=rsmd.getColumnTypeName(i);
					// Same numeric handling as selectSql, but CLOB columns are read with getString
					// here instead of through Clob.
					if("NUMBER".equalsIgnoreCase(sqlcoltype)
							|| "NUMERIC".equalsIgnoreCase(sqlcoltype)
							|| "DOUBLE".equalsIgnoreCase(sqlcoltype)
							|| "DECIMAL".equalsIgnoreCase(sqlcoltype)){
						sqlcoltype = "NUMBER";
						if(rs.getBigDecimal(i) != null){
							if("TRUE".equalsIgnoreCase(ResInfo.getResValue("striptrailingzeros"))){
								temp=rs.getBigDecimal(i).stripTrailingZeros().toPlainString();//去除末尾0
							}else{
								temp=String.valueOf(rs.getBigDecimal(i));
							}
						}
					}
					else{
						temp=rs.getString(i);
					}
					if(Tool.isNull(temp)){
						temp="";
					}
					rowAL.add(temp);
				}
				returnAL.add(rowAL);
				rows ++;
				if(rows >= page.getPageSize()){
					break;
				}
			}
			//totalcount也可以在这里设置
			try{
				// For the jTDS driver the result set is fetched again from the statement before
				// jumping to the end.
				if("net.sourceforge.jtds.jdbc.Driver".equals(driverClass)){
					rs=statement.getResultSet();
				}
				// The row number of the last row is the total row count, and an empty result gives
				// 0. A failure here still returns the rows already read, with the error in
				// message.
				rs.last();   //移到最后一行
				page.setTotal(rs.getRow());   //最后一行的行号即总条数
				// Uses >= here, so pageNum is also set when it already equals pages.
				if (page.getPageNum() >= page.getPages()){
					page.setPageNum(Long.valueOf(page.getPages()).intValue());
				}
				message="SQL执行成功";
				return returnAL;
			}catch (Exception e){
				message=e.getMessage();
				log.error("",e);
				return returnAL;
			}
		}catch(SQLException e){
			message="SQL运行失败"+e.getMessage()+"\n";
			log.error("SQL运行失败", e.getMessage()+"\n"+sql);
			return null;
		}catch(Exception e){
			message="SQL运行失败"+e.getMessage()+"\n";
			log.error("SQL运行失败", e.getMessage()+"\n"+sql);
			return null;
		}
		finally{
			//关闭数据库连接
			try{
				//控制台打印sql
				log.info("\n"+sql);
				if(rs!=null){
					rs.close();
				}
				if(statement!=null){
					statement.close();
				}
				if(conn!=null){
					//关闭数据库连接
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public List<HashMap<String, String>> getListMapFromSql(String sql,Paging page,String datasource) throws  Exception{
		// Turns the header-plus-rows result into one map per row, keyed by column name. If two
		// columns share a name, the later column's value replaces the earlier one. A failed query
		// yields an empty list.
		List<HashMap<String, String>> rtn_listmap =new ArrayList<HashMap<String, String>>();
		if(page==null){
			page=new Paging();
			page.setPageNum(1);
			page.setPageSize(10);
			page.setTotal(-1);
		}
		sql="\n"+sql+"\n";
		ArrayList<ArrayList<String>> pageList =selectSql(sql, page, datasource, SQL_CONTAINTITLE);
		if(pageList != null){
			// Starts at index 1 because index 0 is the column-name row.
			for(int i= 1;i< pageList.size();i++){
				HashMap<String, String> rowmap =new HashMap<String, String>();
				for(int j=0;j< pageList.get(0).size();j++){
					rowmap.put(pageList.get(0).get(j), pageList.get(i).get(j));
				}
				rtn_listmap.add(rowmap);
			}
		}
		return rtn_listmap;
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public Paging queryMongoDBPage(String command, Paging page,ReportXmlParse xmlParse) throws EvalError, ParseException{
		MongoTemplate mongoTemplate = getMongoTemplate();
		// Trailing semicolons and whitespace are stripped so that ".limit(...)" or ".count()" can
		// be chained onto the command as one expression.
		command = handleCommand(command);
		command = xmlParse.replaceMongoDBParam(command);
		Interpreter executor = new Interpreter();
		// A command counts as aggregation when it contains ".aggregate"; that choice picks the
		// executor variables, the paging method and the result parser.
		Boolean isAggregate = command.contains(".aggregate");
		
		if(page==null){
			page=new Paging(1, 10);
			page.setTotal(-1);
		}
		
		// 设置排序
		BasicDBObject sort = new BasicDBObject();
		String defaultsort = xmlParse.getDefaultsort();
		
		//		默认排序--mongodb 与 html排序
		if(!Tool.isNull(page.getOrderBy()) && !Tool.isNull(defaultsort)){
			//前台后台都有，以前台为先
			getSort(page.getOrderBy(), sort);
			getSort(defaultsort, sort);
		}else if(Tool.isNull(page.getOrderBy()) && Tool.isNull(defaultsort)){
			//前台后台都无，默认生成
			sort.append((String)((Map)xmlParse.getDatacolslist().get(0)).get("colname"), -1);
		}else if(Tool.isNull(page.getOrderBy()) && !Tool.isNull(defaultsort)){
			//前台无，后台有
			getSort(defaultsort, sort);
		}else if(!Tool.isNull(page.getOrderBy()) && Tool.isNull(defaultsort)){
			//前台有，后台无
			getSort(page.getOrderBy(), sort);
		}
		
		// 获取总条数
		executor = getExecutor(isAggregate, mongoTemplate, null, null);
		executor = setCondition(executor, xmlParse, isAggregate);
		setPageTotal(command, executor, page, isAggregate);
		
		// 重新设置条件，按获取数据进行初始化
		executor = getExecutor(isAggregate, mongoTemplate, page, sort);
		executor = setCondition(executor, xmlParse, isAggregate);
		
		//page pages
		int pages = (int) ((page.getTotal() + page.getPageSize() - 1) / page.getPageSize());
		page.setPages(pages);

		//page nextPage
		if (page.getPageNum() < page.getPages()) {
			page.setNextPage(page.getPageNum() + 1);
		}

		//page prePage
		if (page.getPageNum() > 1) {
			page.setPrePage(page.getPageNum() - 1);
		}
		
		Object queryResult = null;
		ArrayList<ArrayList<String>> dataList = Lists.newArrayList();
		try{
			// mongoDB Aggregation特殊处理
			if(!isAggregate){
				StringBuffer sb = new StringBuffer();
				// The command is expected to assign its cursor to result. The appended limit, skip
				// and sort read the page and sort variables set just below. For example, page 2 of
				// size 10 skips 10 documents.
				sb.append(command).append(".limit(page.getPageSize()).skip(page.getPageSize()*(page.getPageNum()-1)).sort(sort);");
				executor.set("sort", sort);
				executor.set("page", page);
				executor.eval(sb.toString());
				queryResult = executor.get("result");
				dataList = parseResult(executor, (DBCursor)queryResult);
			}else{
				// Aggregate paging and sorting come only from the hasPage, skip, limit, hasSort
				// and sort variables bound in the interpreter, so the command itself has to use
				// them.
				executor.eval(command);
				queryResult = executor.get("result");
				dataList = parseAggregateResult(executor, (Cursor)queryResult);
			}
		}catch(Exception e){
			message = "mongoDB命令执行失败" + e.getMessage() + "\n";
			e.printStackTrace();
		}
		// On failure dataList is still empty, with not even a header row, and message holds the
		// error.
		page.setList(dataList);
		return page;
	}
	
	/* -----------------------------------获取mongoDB query _start_---------------------------------------*/
	/**
	 * 获取执行器，执行脚本
	 * @param isAggregate
	 * @param mongoTemplate
	 * @param page
	 * @param sort
	 * @return
	 * @throws EvalError
	 */
	private Interpreter getExecutor(Boolean isAggregate,MongoTemplate mongoTemplate,Paging page,DBObject sort) throws EvalError{
		Interpreter executor = null;
		// The two variants bind different variable names, so the command has to use the names of
		// the variant chosen here.
		if(isAggregate){
			// aggregation
			executor = executeAggregateCommand(mongoTemplate, page, sort);
		}else{
			// find
			executor = executeSimpleCommand(mongoTemplate);
		}
		return executor;
	}
	
	/**
	 * 解析mongoDB aggregate query 结果
	 * @param executor
	 * @param result
	 * @return
	 * @throws EvalError
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<ArrayList<String>> parseAggregateResult(Interpreter executor,Cursor result) throws EvalError{
		// Columns come from the project object the command filled. Each document is converted to a
		// Map and every column name is looked up in it as a path, with dates formatted and missing
		// values turned into "".
		ArrayList<ArrayList<String>> dataList = Lists.newArrayList();
		ArrayList<String> fullColumn = parseColumn(executor, "project");
		dataList.add(0, fullColumn);
		if(result != null){
			while(result.hasNext()){
				ArrayList<String> tempList = Lists.newArrayList();
				@SuppressWarnings("rawtypes")
				DBObject dbObject = (DBObject)result.next();
				for(String col : fullColumn){
					tempList.add(handleMongoDbDataObj(JsonFormatUtil.getByPath(dbObject.toMap(), col)));
				}
				dataList.add(tempList);
			}
		}
		return dataList;
	}
	
	/**
	 * 解析mongoDB simple query 结果
	 * @param executor
	 * @param result
	 * @return
	 * @throws EvalError
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<ArrayList<String>> parseResult(Interpreter executor,DBCursor result) throws EvalError{
		// Columns come from the queryObject projection. toArray() pulls all remaining documents of
		// the cursor, which the appended limit has already cut to one page.
		ArrayList<ArrayList<String>> dataList = Lists.newArrayList();
		ArrayList<String> fullColumn = parseColumn(executor, "queryObject");
		dataList.add(0, fullColumn);
		if(result != null){
			for(@SuppressWarnings("rawtypes")
			DBObject dbObject : result.toArray()){
				ArrayList<String> tempList = Lists.newArrayList();
				for(String col : fullColumn){
					tempList.add(handleMongoDbDataObj(JsonFormatUtil.getByPath(dbObject.toMap(), col)));
				}
				dataList.add(tempList);
			}
		}
		return dataList;
	}
	
	/**
	 * 查询 mongo DB, for dataSet preview
	 */
	public ArrayList<ArrayList<String>> selectMongoDbSql(Paging page, String command){
		// Preview for a data set: the command runs on the first page, but only the column-name row
		// is returned and no documents. Any error is printed and yields an empty list.
		MongoTemplate mongoTemplate = getMongoTemplate();
		ArrayList<ArrayList<String>> dataList = Lists.newArrayList();
		StringBuffer sb = new StringBuffer();
		Interpreter executor;
		ArrayList<String> fullColumn = null;
		try {
			command = handleCommand(command);
			if(command.contains(".aggregate")){
				// mongoDB Aggregation处理
				executor = executeAggregateCommand(mongoTemplate, page, null);
				executor.eval(command);
				fullColumn = parseColumn(executor, "project");
			}else{
				executor = executeSimpleCommand(mongoTemplate);
				// Only limit and skip are appended here, so the preview runs with no sort.
				sb.append(command).append(".limit(page.getPageSize()).skip(page.getPageSize()*(page.getPageNum()-1));");
				executor.set("page", page);
				executor.eval(sb.toString());
				fullColumn = parseColumn(executor, "queryObject");
			}
			dataList.add(0, fullColumn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataList;
	}
	
	/**
	 * 解析查询字段
	 * @param executor
	 * @param queryField
	 * @return
	 * @throws EvalError
	 */
	private ArrayList<String> parseColumn(Interpreter executor,String queryField) throws EvalError{
		// A field counts as shown when its projection value is a positive Integer, Boolean true,
		// or any String (a computed field). For example, {name:1, _id:0, total:"$amount"} gives
		// [name, total]. Other types, such as Double 1.0, are left out.
		DBObject queryColumn = null;
		queryColumn = (DBObject) executor.get(queryField);
		ArrayList<String> colList = Lists.newArrayList();
		for(String colStr : queryColumn.keySet()){
			Object isShow = queryColumn.get(colStr);
			if(isShow instanceof Integer){
				if((Integer)isShow > 0){
					colList.add(colStr);	
				}
			}else if(isShow instanceof Boolean){
				if((Boolean)isShow){
					colList.add(colStr);	
				}
			}else if(isShow instanceof String){
				colList.add(colStr);
			}
		}
		return colList;
	}
	
	/**
	 * 数据格式处理
	 * @param obj
	 * @return
	 */
	private String handleMongoDbDataObj(Object obj){
		// null becomes "", dates become yyyy-MM-dd HH:mm:ss in the default time zone, and
		// everything else uses toString().
		if(obj == null){
			return "";
		}
		if(obj instanceof Date){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return sdf.format(obj);
		}else{
			return obj.toString();
		}
	}
	
	/**
	 * 设置过滤条件
	 * @param executor
	 * @return
	 * @throws ParseException 
	 * @throws EvalError 
	 */
	@SuppressWarnings("unchecked")
	private Interpreter setCondition(Interpreter executor,ReportXmlParse xmlParse,Boolean isAggregate) throws ParseException, EvalError{
		// Adds toolbar filter defaults to the where object bound in the interpreter, whereObject
		// for find and matchWhere for aggregation. Only queries whose source type is "datacols"
		// and that have a default value take part. When there are no toolbar queries, an empty
		// object is bound instead.
		ArrayList<ReportToolbarQuery> querys = xmlParse.getReportToolbar().getQuerys();
		DBObject where = new BasicDBObject();
		if(CollectionUtils.isNotEmpty(querys)){
			// 初始化WHERE条件，获取脚本里已经存在的查询过滤条件
			if(!isAggregate && executor.get("whereObject") != null){
				where = (DBObject)executor.get("whereObject");
			}else if(isAggregate && executor.get("matchWhere") != null){
				where = (DBObject)executor.get("matchWhere");
			}
			for(ReportToolbarQuery query : querys){
				if("datacols".equals(query.getQuerysourcetype()) && !Tool.isNull(query.getDefaultvalue())){
					String contrast = query.getContrast();
					String name = query.getName();
					String defaultvalue = query.getDefaultvalue();
					// Date ranges use "~" as separator: "~X" gives $lte X, "X~" gives $gte X, and
					// "X~Y" gives both. Each side is parsed as yyyy-MM-dd HH:mm:ss, and a
					// ParseException propagates to the caller.
					if("date~date".equals(query.getType())){
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						DBObject dbObject = new BasicDBObject();
						if(defaultvalue.startsWith("~")){
							defaultvalue = defaultvalue.replaceFirst("~", "");
							dbObject.put("$lte", sdf.parse(defaultvalue));
							where.put(name, dbObject);
						}
						if(defaultvalue.endsWith("~")){
							defaultvalue = defaultvalue.replaceFirst("~", "");
							dbObject.put("$gte", sdf.parse(defaultvalue));
							where.put(name, dbObject);
						}
						if(defaultvalue.contains("~") && defaultvalue.split("~").length == 2){
							String[] datevalues = defaultvalue.split("~");
							dbObject.put("$gte", sdf.parse(datevalues[0]));
							dbObject.put("$lte", sdf.parse(datevalues[1]));
							where.put(name, dbObject);
						}
					}else if("checkbox".equals(query.getType())){
						// Several checked values joined by "~" become an $in list of strings; a
						// single value follows the contrast rules.
						if(defaultvalue.contains("~")){
							where.put(name, new BasicDBObject("$in",Arrays.asList(defaultvalue.split("~"))));
						}else{
							DBObject dbObject = new BasicDBObject();
							// A contrast containing "大于" (greater than) maps to $gt and one
							// containing "小于" (less than) maps to $lt, each applied to the string
							// value. Anything else becomes an equality match.
							if(contrast.contains("大于")){
								dbObject.put("$gt", defaultvalue);
								where.put(name, dbObject);
							}else if(contrast.contains("小于")){
								dbObject.put("$lt", defaultvalue);
								where.put(name, dbObject);
							}else{
								where.put(name, defaultvalue);
							}
						}
					}else{
						DBObject dbObject = new BasicDBObject();
						// 此处没有判断<、>、<=、>=同时为>/</>=/<=对应多个时的场景
						if(contrast.contains("大于")){
							dbObject.put("$gt", defaultvalue);
							where.put(name, dbObject);
						}else if(contrast.contains("小于")){
							dbObject.put("$lt", defaultvalue);
							where.put(name, dbObject);
						}else if("IN".equals(contrast)){
							// "IN" splits the value on commas into an $in list, while "like"
							// builds a case-insensitive regex that treats the value as literal
							// text and matches it anywhere in the field.
							dbObject.put("$in",Arrays.asList(defaultvalue.split(",")));
							where.put(name, dbObject);
						}else if("like".equals(contrast)){
							// Compiles the given regular expression into a pattern with the given flags 
							Pattern p = Pattern.compile("^.*" + Pattern.quote(defaultvalue) + ".*$",Pattern.CASE_INSENSITIVE);   
							where.put(name, p);
						}else{
							where.put(name, defaultvalue);
						}
					}
				}
			}
		}
		
		// 重新设置脚本WHERE条件
		if(!isAggregate){
			// The merged filter is bound under the same name the command reads, replacing the
			// earlier binding.
			executor.set("whereObject", where);
		}else{
			executor.set("matchWhere", where); 
		}
		return executor;
	}
	
	/**
	 * mongoDB,取行列
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public Paging getMongoDbColumnPage(String command) throws Exception{
		// Column discovery for MongoDB: page 1 of 10 with an uncounted total, whose list holds
		// only the projected column names.
		Paging page = new Paging();
		page.setPageNum(1);
		page.setPageSize(10);
		page.setTotal(-1);
		page.setList(selectMongoDbSql(page,command));
		return page;
	}
	/* -----------------------------------获取mongoDB query _end_---------------------------------------*/
	
	/**
	 * 执行 mongoDB 命令
	 * @param mongoTemplate
	 * @param command
	 */
	public void selectSql(MongoTemplate mongoTemplate, String command){
		// Runs a command only to report success or failure through message; any cursor it produces
		// is discarded. A command that is blank after stripping is rejected before evaluation.
		try{
			command = handleCommand(command);
			if(StringUtils.isBlank(command)){
				message = "mongoDB命令执行失败,代码内容不能为空!\n";
				return;
			}
			if(command.contains(".aggregate")){
				// mongoDB Aggregation处理
				executeAggregateCommand(mongoTemplate, null, null).eval(command);
			}else{
				executeSimpleCommand(mongoTemplate).eval(command);
			}
			message = "mongoDB命令执行成功";
		}catch(Exception e){
			message = "mongoDB命令执行失败" + e.getMessage() + "\n";
			log.error("", e);
		}
	}
	
	/**
	 * 获取排序字段
	 * @param sortStr
	 * @param sort
	 */
	private void getSort(String sortStr,BasicDBObject sort){
		// Example: "name desc, age" gives {name:-1, age:1}; any direction other than desc,
		// including none, sorts ascending. Empty items are skipped.
		if(Tool.isNull(sortStr)) return;
		String[] sortArr = sortStr.split(",");
		for (String sortName : sortArr) {
			String[] parts = sortName.trim().split("\\s+");
			if(Tool.isNull(parts[0])){
				continue;
			}
			if(parts.length > 1 && "desc".equalsIgnoreCase(parts[1])){
				sort.append(parts[0], -1);
			}else{
				sort.append(parts[0], 1);
			}
		}
	}
	
	/**
	 * 设置总条数
	 * @param command 命令
	 * @param executor 执行器
	 * @param page 分页对象
	 * @param isAggregate 是否聚合命令
	 */
	private void setPageTotal(String command,Interpreter executor,Paging page,Boolean isAggregate){
		// A find command is counted by appending .count(), which must leave an Integer in result.
		// An aggregation is counted by walking its whole cursor, since it has no paging yet. On
		// failure the stack trace is printed and the page total stays unchanged.
		long pageTotal = 0l;
		try {
			if(!isAggregate){
				StringBuffer sb = new StringBuffer();
				sb.append(command).append(".count();");
				executor.eval(sb.toString());
				pageTotal = ((Integer)executor.get("result")).longValue();
			}else{
				// 查询总条数，聚合命令特殊处理(无skip/limit命令)
				executor.eval(command);
				@SuppressWarnings("unchecked")
				Cursor result = (Cursor)executor.get("result");
				while (result.hasNext()) {
					result.next();
					pageTotal++;
				}
			}
			page.setTotal(pageTotal);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化mongoDB简单命令执行的参数,得到执行器
	 * @return
	 * @throws EvalError 
	 */
	private Interpreter executeSimpleCommand(MongoTemplate mongoTemplate) throws EvalError{
		// Binds queryObject (projection), whereObject (filter), result and mongoTemplate, the
		// names a find command is expected to use.
		Interpreter executor = new Interpreter();
		Object result = null;
		DBObject queryObject = new BasicDBObject();
		DBObject whereObject = new BasicDBObject();
		executor.set("queryObject", queryObject);
		executor.set("whereObject", whereObject);
		executor.set("result", result);
		executor.set("mongoTemplate", mongoTemplate);
		return executor;
	}
	
	/**
	 * 初始化mongoDB Aggregation命令执行的参数,得到执行器
	 * @param mongoTemplate
	 * @param page
	 * @param sort
	 * @return
	 * @throws EvalError
	 */
	private Interpreter executeAggregateCommand(MongoTemplate mongoTemplate,Paging page,DBObject sort) throws EvalError{
		// Binds pipeline, project, matchWhere, result and mongoTemplate, and sets hasPage and
		// hasSort to false. Page 2 of size 10 sets skip 10 and limit 10 and turns hasPage on; a
		// sort object turns hasSort on.
		Interpreter executor = new Interpreter();
		Object result = null;
		DBObject project = new BasicDBObject();
		DBObject matchWhere = new BasicDBObject();
		List<DBObject> pipeline = new ArrayList<DBObject>();
		executor.set("pipeline", pipeline);
		executor.set("project", project);
		executor.set("matchWhere", matchWhere);
		executor.set("hasPage", false);
		executor.set("hasSort", false);
		// pageInfo
		if(page != null){
			executor.set("hasPage", true);
			executor.set("skip",(page.getPageNum()-1)*page.getPageSize());
			executor.set("limit",page.getPageSize());
		}
		// sortInfo
		if(sort != null){
			executor.set("hasSort", true);
			executor.set("sort", sort);
		}
		executor.set("result", result);
		executor.set("mongoTemplate", mongoTemplate);
		return executor;
	}

	/**
	 * Matches the run of semicolons and whitespace at the end of a command, such as ";\n ", which
	 * handleCommand removes.
	 */
	private String regex = "[;\\s\\n\\r]*$";
	private String handleCommand(String command){
		Pattern p = Pattern.compile(regex);   
		Matcher matcher = p.matcher(command);
		return matcher.replaceAll("");
	}
	/**
	 * The mongoTemplate bean is looked up again from the Spring context on every call.
	 */
	public MongoTemplate getMongoTemplate(){
		return (MongoTemplate)SpringContextHelper.getBean("mongoTemplate");
	}
}
