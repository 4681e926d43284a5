/*
 * Builds a report table for a report topic. It copies display settings from the parsed report XML
 * into the parameter map and loads the topic's table metadata through the transformManager bean.
 * It then splits the columns into shown and searchable ones, turns filled request parameters into
 * like-conditions and derives an ORDER BY over positional COLn aliases before running a paged
 * query. After the query it relabels the header row, builds the cell grid and rewrites dictionary
 * and date cells. The visible-column choices are cached under the XML name plus session id, read
 * before the list is built and written back after.
 */
package ths.jdp.report.fixedreport.service.creator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.web.RequestHelper;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.cache.EhcacheManager;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;
import ths.jdp.report.fixedreport.actionlist.ReportHidden;
import ths.jdp.report.fixedreport.bean.ReportCanSelectColumn;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportToolbar;
import ths.jdp.report.fixedreport.bean.ReportXmlData;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.report.query.bean.ReportQuery;
import ths.jdp.report.query.service.TransformManager;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.bean.MetadataTableColumn;
import ths.jdp.report.topic.bean.TopicCondition;

public class ReportTopicView {
	/***
	 * 按报表主题查询数据并构建报表表格
	 * @param reportTable
	 * @param xmlParse
	 * @param page
	 * @throws Exception 
	 */
	public static void topics(ReportTable reportTable,ReportXmlParse xmlParse,Paging page) throws Exception {
		HashMap<String, String> paramMap = xmlParse.getParamMap();//参数集合
		//查询报表集合的主题
		String topicxmlname = (String) xmlParse.getParamMap().get("topicxmlname");//主题名称
		
		List<MetadataTableColumn> showColumns = new ArrayList<MetadataTableColumn>();//显示列
		
		List<MetadataTableColumn> selectColumns = new ArrayList<MetadataTableColumn>();//查询条件列
		
		HashMap<String, String> columsMap = new HashMap<String,String>();//列名Map
		HashMap<Integer, MetadataTableColumn> columsFormatMap = new HashMap<Integer,MetadataTableColumn>();//字段格式集合
		
		String show_sql="";
		String datasource="";
        ReportXmlData xmldata = xmlParse.getXmldata();
        //设置报表表头行数
		int titleNum = Tool.isNull(xmldata.getTitlenum())?0:Integer.valueOf(xmldata.getTitlenum())>0?Integer.valueOf(xmldata.getTitlenum()):1;
		paramMap.put("titleNum", String.valueOf(titleNum));
		//是否显示排序
		boolean showSort = Boolean.valueOf(xmldata.getShowsort());
		paramMap.put("showSort", String.valueOf(showSort));
		//设置鼠标移入变色行配色
		String hovercolor = xmldata.getHovercolor();
		// String.valueOf turns a null hovercolor into the text "null".
		paramMap.put("hovercolor", String.valueOf(hovercolor));
		//每页显示多少记录
		int pageSize = xmldata.getPageSize();
        // The XML page size replaces the caller's only when the caller asked for fewer than 60000
        // rows, so a size of 60000 or more is kept.
        if(page.getPageSize()<60000){
        	page.setPageSize(pageSize);
        }
	    
        //查询
        ReportQuery reportQuery = new ReportQuery();
		reportQuery.setTopic(topicxmlname);
		//初始化报表主题对象
		TransformManager transformManager = (TransformManager)SpringContextHelper.getBean("transformManager");
		// initReportTopic must run before getReportTopic is read below, since it fills the topic
		// on reportQuery.
		transformManager.initReportTopic(reportQuery);
		//获取报表主题的显示字段元数据集合
		List<MetadataTable> showTables = reportQuery.getReportTopic().getListMetadataTable();
		for(int i=0;i<showTables.size();i++){
			MetadataTable metadataTable = showTables.get(i);
			List<MetadataTableColumn> thisMetadataTableColumns = metadataTable.getListTableColumn();
			for(int j=0;j<thisMetadataTableColumns.size();j++){
				MetadataTableColumn metadataTableColumn = thisMetadataTableColumns.get(j);
				// The schema.code name stored here is what each TopicCondition later copies as its
				// table.
				metadataTableColumn.setTable(metadataTable.getSchema()+"."+metadataTable.getCode());
				//显示字段
				if("true".equalsIgnoreCase(metadataTableColumn.getIsShow())){
					showColumns.add(metadataTableColumn);
				}
				//查询条件字段
				if("true".equalsIgnoreCase(metadataTableColumn.getIsSelect())){
					selectColumns.add(metadataTableColumn);
				}
			}
		}
		 reportQuery.setShowColumnsList(showColumns);
		
		//获得缓存中的可选列
		List<ReportCanSelectColumn> cacheReportCanSelectColumns = (List<ReportCanSelectColumn>)EhcacheManager.getElementValueFromCache("reportShowColsCache", xmlParse.getXmlname()+"_"+RequestHelper.getSession().getId());
		//放入到一个Map里面，key为该列的Index值，value为ReportCanSelectColumn对象
		Map<String,ReportCanSelectColumn> cacheMap = new HashMap<String, ReportCanSelectColumn>();
		// The cache returns null when this report and session have no stored entry, leaving
		// cacheMap empty.
		if(cacheReportCanSelectColumns!=null){
			for(ReportCanSelectColumn reportCanSelectColumn:cacheReportCanSelectColumns){
				cacheMap.put(reportCanSelectColumn.getIndex(), reportCanSelectColumn);
			}
		}
		List<ReportCanSelectColumn> reportCanSelectColumns = new ArrayList<ReportCanSelectColumn>();
		
		if(showColumns!=null&&showColumns.size()>0){
			for(int i=0;i<showColumns.size();i++){
				//如果该列已经存在于缓存中
				if(cacheMap.containsKey(i+"")){
					reportCanSelectColumns.add(cacheMap.get(i+""));
				}else{
					//新增，该列不将被隐藏
					MetadataTableColumn showColumn = showColumns.get(i);
					ReportCanSelectColumn reportCanSelectColumn = new ReportCanSelectColumn();
					reportCanSelectColumn.setIndex(i+"");
					reportCanSelectColumn.setHidden(false);
					reportCanSelectColumn.setColDescr(showColumn.getDisplayName());
					reportCanSelectColumns.add(reportCanSelectColumn);
				}
			}
		}
		reportTable.setReportCanSelectColumns(reportCanSelectColumns);
		// The merged list is stored back under the same key, so the session keeps its choices on
		// later calls.
		EhcacheManager.putElementToCache("reportShowColsCache", xmlParse.getXmlname()+"_"+RequestHelper.getSession().getId(), reportCanSelectColumns);
		
		List<TopicCondition> listTopicCondition = new ArrayList<TopicCondition>();
		//设置查询条件
		//当前只设置like一种
		for(int i=0;i<selectColumns.size();i++){
			//设置查询条件
			MetadataTableColumn metadataTableColumn = selectColumns.get(i);
			TopicCondition topicCondition = new TopicCondition();
			// The id comes from the current milliseconds, so conditions built in the same
			// millisecond share an id.
			topicCondition.setId(String.valueOf(System.currentTimeMillis()));
			topicCondition.setTable(metadataTableColumn.getTable());
			topicCondition.setColumn(metadataTableColumn.getCode());
			topicCondition.setOperator("like");
			// The value is looked up by column code in paramMap, and conditions whose value is
			// empty are dropped, so only filled fields filter.
			topicCondition.setValue(paramMap.get(metadataTableColumn.getCode()));
			if(!Tool.isNull(topicCondition.getValue())){
				listTopicCondition.add(topicCondition);
			}
		}
		
		reportQuery.getReportTopic().setListTopicCondition(listTopicCondition);
		
		//设置order by
		String orderCol = "";
		for(int i=0;i<showColumns.size();i++){
			MetadataTableColumn showColumn = showColumns.get(i);
			String isOrderby = showColumn.getIsOrderby();
			if(!Tool.isNull(isOrderby)){
				if(!"".equalsIgnoreCase(orderCol)){
					orderCol = orderCol+",";
				}
				// Sorting refers to the alias COL plus the column's position in showColumns, with
				// the isOrderby text appended as the direction: columns 0 and 2 with "asc" and
				// "desc" give "COL0 asc,COL2 desc".
				orderCol = orderCol + "COL"+i+" "+isOrderby;
			}
		}
		//增加报表工作区
		ReportToolbar reportToolbar = xmlParse.getReportToolbar();
        reportTable.setReportToolbar(reportToolbar);
		
        // buildQuerySql sets the sql and datasource on reportQuery from the topic and the
        // conditions set above.
        transformManager.buildQuerySql(reportQuery, xmlParse.getParamMap());
        show_sql = reportQuery.getSql();
        // getPage is given xmlParse rather than reportQuery, so the datasource is carried through
        // xmldata.
        datasource = reportQuery.getDatasource();
        //设置xmldata里的datasource属性
        xmlParse.getXmldata().setDatasource(datasource);
        //分页查询
        ReportDatabase rptdb = new ReportDatabase();
        // With no ordered column the query falls back to COL0 descending.
        if(Tool.isNull(orderCol)){
        	page.setOrderBy("COL0 desc");
        }else{
        	page.setOrderBy(orderCol);
        }
	    page = rptdb.getPage(show_sql, page,xmlParse);
        //添加字段显示名
	    for(int k = 0; k < showColumns.size(); k++){
	    	// Only columns with a dictionary or a date format go into columsFormatMap, keyed by
	    	// their index in showColumns.
	    	columsMap.put(showColumns.get(k).getAscode(), showColumns.get(k).getDisplayName());
	    	if(!Tool.isNull(showColumns.get(k).getDictionary())||!Tool.isNull(showColumns.get(k).getDateType())){
	    		columsFormatMap.put(k, showColumns.get(k));
	    	}
	    }
	    // The first row holds the column names; each is replaced by its display name from
	    // columsMap, and a name with no match is kept.
	    ArrayList<ArrayList<String>> resultList = (ArrayList<ArrayList<String>>)page.getList();
        //修改第一行的数据为显示名
        if(resultList!=null&&resultList.size()>0){
        	ArrayList<String> list = resultList.get(0);
	        for(int i = 0; i < list.size(); i++){
	        	String colname = list.get(i);
	        	String coldescr = columsMap.get(colname);
	        	if(Tool.isNull(coldescr))
	        		coldescr = String.valueOf(colname);
	        	list.set(i, coldescr);
	        }
        }
        // Construct builds reportCells from the page, so the header renaming above must come
        // first.
        reportTable.Construct(page, paramMap,xmlParse);
        //构建表Title
        reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());
        reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());
        reportTable.setXmlName(xmlParse.getXmlname());
        //设置reportScript
        reportTable.setReportScript(xmlParse.getReportScript());
        
        Iterator entries = columsFormatMap.entrySet().iterator();
        while (entries.hasNext()) {
             Map.Entry entry = (Map.Entry) entries.next();
             // The key is used directly as the cell column index, relying on the grid columns
             // following showColumns order. Every row is visited, the header row included.
             Integer key = (Integer)entry.getKey();
             //字典类型
             MetadataTableColumn metadataTableColumn = (MetadataTableColumn)entry.getValue();
             ReportCell[][] reportCells = reportTable.getReportCells();
             for(int i=0;i<reportCells.length;i++){
            	 //将字典对应数据抽出来
            	 String dictionaryKey = reportCells[i][key].getRealvalue();
            	 // Empty cells are skipped, so they keep their shown value.
            	 if(Tool.isNull(dictionaryKey)) continue;
            	 
            	 ReportDictionary reportDictionary = DictionaryContext.getDictionary(metadataTableColumn.getDictionary());
        		//如果该列为字典列	 找到字典对应的value
        		if(reportDictionary!=null){
        			//根据字典code和字典key从字典里获取Value
		        	
	        		String dictionaryValue = (String)reportDictionary.getItems().get(dictionaryKey);
	            	 
	            	 // Only showvalue changes; realvalue keeps the key, and a key missing from the
	            	 // dictionary leaves the cell unchanged.
	            	 if(!Tool.isNull(dictionaryKey)&&!Tool.isNull(dictionaryValue)){
			    		 reportCells[i][key].setShowvalue(dictionaryValue);
			    	 }
        		}
        		//日期类型
        		String datetype = metadataTableColumn.getDateType();
        		// The value is parsed and re-formatted with the same pattern. If it fails to
        		// parse, the exception is swallowed and the cell keeps its current showvalue. When
        		// a column has both a dictionary and a date type, the date output wins.
        		if(!Tool.isNull(datetype)){
        			try {
        				SimpleDateFormat formatter = new SimpleDateFormat(datetype);
                		String str = formatter.format(formatter.parse(dictionaryKey));
                		reportCells[i][key].setShowvalue(str);
					} catch (Exception e) {
					}	
        		}
             }
        }
        
        //设置隐藏列
        if(page.getList().size()>0){
	        HashMap hiddenCol = new HashMap();
			// The hidden-column setting is the number of shown columns plus one, as text, and is
			// applied only when the page has rows.
			hiddenCol.put("col", String.valueOf(showColumns.size()+1));
    		new ReportHidden();
			ReportHidden.setHiddenCol(reportTable, hiddenCol);
        }
	}
}
