/*
 * Edits report dataset definitions kept as XML files, using dom4j to read each file, the injected
 * ReportXmlDao to change its nodes, and a pretty-printed UTF-8 XMLWriter to rewrite the whole
 * file. Most methods resolve the file through xmlPath, which keeps the name inside its directory.
 * Column setup runs from showColumns, which runs the dataset's SQL or mongoDB command to learn the
 * column names and lays stored settings over them, into saveColumns, which replaces every
 * datacols/col element. The saveData variant that takes a request chains these two steps and then
 * stores the data source, data type and query text. The remaining methods copy, back up or delete
 * whole files and manage the param entries.
 */
package ths.jdp.report.dataset.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.FileUtil;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.datasource.dao.ReportXmlDao;
import ths.jdp.report.fixedreport.bean.ReportColumns;
import ths.jdp.report.fixedreport.bean.ReportDataSet;
import ths.jdp.report.fixedreport.bean.ReportXmlDataCol;
import ths.jdp.report.fixedreport.bean.ReportXmlParam;
import ths.jdp.report.fixedreport.service.ReportMap;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.report.fixedreport.service.xmlmanager.ReportXmlManager;

@Service
public class ReportDatasetManager extends ReportXmlManager {

	private static final Logger log = LoggerFactory.getLogger(ReportDatasetManager.class);

	/**
	 * DAO that performs the XPath-addressed reads, edits, inserts and deletes on an in-memory
	 * dom4j Document; it does not write files itself.
	 */
	@Autowired
	protected ReportXmlDao reportXmlManagerDao;

	/**
	 * Returns prefix + name + ".xml", or throws IOException when the canonical target lies outside
	 * the prefix's directory. With prefix "/data/ds/", name "../etc/a" resolves to
	 * "/data/etc/a.xml", which does not start with "/data/ds/", so it is rejected.
	 */
	private static String xmlPath(String prefix, String name) throws IOException {
		String path = prefix + name + ".xml";
		// Taking the parent of prefix + "x" yields the directory the prefix names when the prefix
		// ends in a separator; getAbsoluteFile keeps a relative prefix from giving a null parent.
		String base = new File(prefix + "x").getAbsoluteFile().getParentFile().getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The trailing separator makes a sibling such as "/data/ds2/a.xml" fail against base
		// "/data/ds", and the endsWith test avoids doubling it when the base is a root.
		if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return path;
	}

	/**
	 * 保存数据列内容
	 *
	 * @param paramMap
	 * @return null
	 */	
	public String saveColSql(HttpServletRequest request, HashMap<String, String> paramMap, String xmlname) throws Exception {
		SAXReader saxReader = new SAXReader();
		File xmlfile = new File(xmlPath(Path.REPORTDATASET_PATH + File.separator, xmlname));
		this.getXmlContent(request, xmlname, false);
		Document document = saxReader.read(xmlfile);
		// XPath positions start at 1, so a colindex of "1" addresses the first col under
		// /root/datacols; its content becomes the cdata value.
		reportXmlManagerDao.updateXmlData(document,"/root/datacols/col[" + paramMap.get("colindex") + "]", paramMap.get("cdata"));
		// 将document中的内容写入文件中
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		// FileOutputStream truncates the file, so the file changes only here, after all edits have
		// been made in memory.
		XMLWriter writer = new XMLWriter(new FileOutputStream(xmlfile), format);
		writer.write(document);
		writer.close();
		// The result is null on every path that does not throw.
		return null;
	}

	/**
	 * 组件文件删除
	 *
	 * @param xmlname
	 * @param cover
	 * @return null
	 */
	@Override
	public String fileDelete(String xmlname,String cover) throws IOException {
		// The prefix is used here without an added separator, so the path is the constant followed
		// directly by the name.
		String xmlfullpath=xmlPath(Path.REPORTDATASET_PATH, xmlname);
		// The backup name adds "_" and the current milliseconds, e.g. "sales" at 123456 becomes
		// "sales_123456.xml" in the template directory.
		String recxmlfullpath=xmlPath(Path.REPORTDATASETTEMPLATE_PATH, xmlname+"_"+System.currentTimeMillis());
		// The backup is made only when cover equals "true" in any letter case, and it is copied
		// before the delete below.
		if("true".equalsIgnoreCase(cover)){//删除前先备份
			FileUtil.copy(xmlfullpath,recxmlfullpath);
		}
		File inputFile = new File(xmlfullpath);
		// A missing file is not an error; nothing is deleted and null is still returned.
		if (inputFile.exists()){				
			inputFile.delete();
		}
		return null;
	}

	/**
	 * 数据源配置
	 *
	 * @param paramMap
	 * @return 列配置列表
	 */	
	public ArrayList<ReportXmlDataCol> showColumns(HashMap<String, String> paramMap,String xmlname, ReportXmlParse xmlParse) throws Exception {
		// Stays empty when no query text is sent or the query returns no column row.
		ArrayList<ReportXmlDataCol> columList = new ArrayList<ReportXmlDataCol>();
		// Null or empty request values fall back to the empty string.
		String datatype = "";
		if (!Tool.isNull(paramMap.get("datatype"))) {
			datatype = paramMap.get("datatype");
		}
		String datasource = "";
		if (!Tool.isNull(paramMap.get("datasource"))) {
			datasource = paramMap.get("datasource");
		}
		String sql = "";
		if (!Tool.isNull(paramMap.get("cdata"))) {
			sql = paramMap.get("cdata");
		}
		// a mongoDB command (the data type is reportmap.xml's mongoDB, any case) is read as the report's data dialog reads it
		boolean mongoDB = !Tool.isNull(ReportMap.getValueByKey("mongoDB")) && StringUtils.equalsIgnoreCase(ReportMap.getValueByKey("mongoDB"), datatype);
		// With no parser, the query runs exactly as sent, with no parameter substitution.
		if(xmlParse!=null){
			sql = mongoDB ? xmlParse.reparmMongoDB(xmlParse.replaceMongoDBParam(sql)) : xmlParse.reparm(sql);
		}
		if (!Tool.isNull(sql)) {
			ReportDatabase rptdb = new ReportDatabase();
			// The datasource value is ignored for mongoDB commands.
			Paging page = mongoDB ? rptdb.getMongoDbColumnPage(sql) : rptdb.getColumnPage(sql, datasource);
			// The page list is read as rows of strings whose first row is the column names.
			ArrayList<ArrayList<String>> pageResult = (ArrayList) page.getList();
			ArrayList<String> columnNames = pageResult == null || pageResult.isEmpty() ? new ArrayList<String>() : pageResult.get(0);//列名，SQL运行失败时没有列
			// With no parser, there are no stored settings, so every column takes the defaults
			// below.
			Map<String,Map<String,String>> datacolsmap=xmlParse!=null?xmlParse.getDatacolsmap():new HashMap<String,Map<String,String>>();
			// A column not configured before gets its name as description, show false, init true
			// and its position as index; a new third column AMT gives coldescr "AMT" and index
			// "2".
			for (int i = 0; i < columnNames.size(); i++) {
				ReportXmlDataCol rows = new ReportXmlDataCol();
				rows.setColname(columnNames.get(i));
				String coldescr=columnNames.get(i);
				String coltext="";
				String colsort="";
				String defaultsort="";
				String show="false";
				String init="true";
				String index=""+i;
				// Stored settings replace all seven values, even when a stored value is absent and
				// so null.
				if (datacolsmap.get(columnNames.get(i))!=null){//原来已配置了列的显示
					coldescr=datacolsmap.get(columnNames.get(i)).get("coldescr");
					coltext=datacolsmap.get(columnNames.get(i)).get("coltext");
					colsort=datacolsmap.get(columnNames.get(i)).get("colsort");
					defaultsort=datacolsmap.get(columnNames.get(i)).get("defaultsort");
					show=datacolsmap.get(columnNames.get(i)).get("show");
					init=datacolsmap.get(columnNames.get(i)).get("init");
					index=datacolsmap.get(columnNames.get(i)).get("index");
				}
				rows.setColdescr(coldescr);
				rows.setColtext(coltext);
				rows.setColsort(colsort);
				rows.setDefaultsort(defaultsort);
				// init is true only for exactly "true"; show is true unless exactly "false", so a
				// null stored show displays the column.
				rows.setInit("true".equals(init));
				rows.setShow(!"false".equals(show));
				rows.setIndex(index);
				columList.add(rows);
			}
		}
		return columList;
	}

	/**
	 * 数据源配置
	 *
	 * @param reportColumns
	 * @return 操作结果
	 */	
	public HashMap<String, String> saveColumnBeans(ReportColumns reportColumns, String xmlname,ReportXmlParse xmlParse)
			throws Exception {
		// Unwraps the submitted column list and passes it on unchanged.
		return saveColumns(reportColumns.getColumns(),xmlname,xmlParse);
	}
	/**
	 * 数据源配置
	 *
	 * @param columList
	 * @return 操作结果
	 */	
	public HashMap<String, String> saveColumns(ArrayList<ReportXmlDataCol> columList, String xmlname,ReportXmlParse xmlParse)throws Exception {
		//先合并一下，为了合并之前列不该之前配置
		mergeColumns(xmlParse,columList);

		// The returned map carries xmlname, message and operate for the caller's JSON reply.
		HashMap<String, String> outJSONStr = new HashMap<String, String>();
		SAXReader saxReader = new SAXReader();
		File xmlfile = new File(xmlPath(Path.REPORTDATASET_PATH + File.separator, xmlname));
		Document document = saxReader.read(xmlfile);
		//先删除组件列表中所有列
		reportXmlManagerDao.deleteAllChildrenXmlElement(document,"/root/datacols/col");
		//添加修改列到组件中
		for (int i = 0; i < columList.size(); i++) {
			// Columns are written in list order, each appended at the end of /root/datacols
			// because the position is -1.
			ReportXmlDataCol reportXmlDataCol = columList.get(i);
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("colname", reportXmlDataCol.getColname());
			paramMap.put("coldescr", reportXmlDataCol.getColdescr());
			paramMap.put("init", String.valueOf(reportXmlDataCol.isInit()));
			paramMap.put("index", reportXmlDataCol.getIndex());
			paramMap.put("show", String.valueOf(reportXmlDataCol.isShow()));
			// A null or empty sort value is stored as an empty string, so the template always
			// receives both sort keys.
			if(!Tool.isNull(reportXmlDataCol.getColsort())){
				paramMap.put("colsort", reportXmlDataCol.getColsort());
			}else{
				paramMap.put("colsort", "");
			}
			if(!Tool.isNull(reportXmlDataCol.getDefaultsort())){
				paramMap.put("defaultsort", reportXmlDataCol.getDefaultsort());
			}else{
				paramMap.put("defaultsort", "");
			}
			paramMap.put("coltext", reportXmlDataCol.getColtext());
			// The new col element is built from the "datacols_col" template, filled with the
			// values in paramMap.
			Element childElement = reportXmlManagerDao.getElementFromTemplate("datacols_col", paramMap);
			reportXmlManagerDao.addXmlElement(document,"/root/datacols", -1,childElement);
		}
		// 将document中的内容写入文件中
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(xmlfile), format);
		writer.write(document);
		writer.close();
		outJSONStr.put("xmlname", xmlname);
		outJSONStr.put("message", "设置成功！");
		outJSONStr.put("operate", "true");
		return outJSONStr;
	}
	/**
	 * 合并一下，为了合并之前列不该之前配置
	 * @param xmlParse
	 * @param columnList
	 */
	private void mergeColumns(ReportXmlParse xmlParse,ArrayList<ReportXmlDataCol> columnList){
		// xmlParse must not be null here, since its map is used directly.
		Map<String,Map<String,String>> datacolsmap=xmlParse.getDatacolsmap();
		for(int i=0;i<columnList.size();i++){
			ReportXmlDataCol col=columnList.get(i);
			// For a column already in the file, only init, show and index are restored; the
			// description, text and sort values sent in the list still win.
			if (datacolsmap.containsKey(col.getColname())){
				//原来配置过，则获取原来的值
				String init=datacolsmap.get(col.getColname()).get("init");
				String show=datacolsmap.get(col.getColname()).get("show");
				String index=datacolsmap.get(col.getColname()).get("index");
				// The same parsing as in showColumns applies: only "true" sets init, and anything
				// but "false" shows the column.
				col.setInit("true".equals(init));
				col.setShow(!"false".equals(show));
				col.setIndex(index);
			}
		}
	}

	/**
	 * xml组件参数管理
	 *
	 * @param curEditParam
	 * @return 操作结果
	 */
	public HashMap<String, String> managerParam(ReportXmlParam curEditParam,String xmlname) throws Exception {
		// An edit is done as delete-then-insert, so the same code serves both adding and changing
		// a param.
		HashMap<String, String> outJSONStr = new HashMap<String, String>();
		SAXReader saxReader = new SAXReader();
		File xmlfile = new File(xmlPath(Path.REPORTDATASET_PATH + File.separator, xmlname));
		Document document = saxReader.read(xmlfile);
		// 删除Param
		int index = reportXmlManagerDao.deleteXmlElement(document,"/root/paramlist/param", curEditParam.getId());
		// 判断Param是否重复
		if (reportXmlManagerDao.selectXmlElement(document,"/root/paramlist/param", "name", curEditParam.getName()) == null) {
			// 不重复
			if (Tool.isNull(curEditParam.getId())) {
				// A new param gets the current milliseconds as its id.
				curEditParam.setId(String.valueOf(System.currentTimeMillis()));
			}
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("id", curEditParam.getId());
			paramMap.put("name", curEditParam.getName());
			// The template's "place" key takes the param's replace value.
			paramMap.put("place", curEditParam.getReplace());
			paramMap.put("format", curEditParam.getFormat());
			paramMap.put("datasource", curEditParam.getDatasource());
			paramMap.put("content", curEditParam.getContent());
			// The template is chosen by format, so a format of "text" selects "param_text".
			Element childElement = reportXmlManagerDao.getElementFromTemplate("param_" + curEditParam.getFormat(), paramMap);
			reportXmlManagerDao.addXmlElement(document,"/root/paramlist",index, childElement);
			// 将document中的内容写入文件中
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			XMLWriter writer = new XMLWriter(new FileOutputStream(xmlfile), format);
			writer.write(document);
			writer.close();
			outJSONStr.put("xmlname", xmlname);
			outJSONStr.put("message", "操作成功！");
			outJSONStr.put("operate", "true");

		} else {
			// On a duplicate name, the document is not written, so the earlier deletion never
			// reaches the file.
			outJSONStr.put("xmlname", xmlname);
			outJSONStr.put("message", "参数名不能重复！");
			outJSONStr.put("operate", "false");
		}
		return outJSONStr;
	}

	/**
	 * xml组件删除Param
	 *
	 * @param curEditParam
	 * @param xmlname
	 * @return 操作结果
	 */
	public HashMap<String, String> deleteParam(ReportXmlParam curEditParam,String xmlname) throws Exception {
		HashMap<String, String> outJSONStr = new HashMap<String, String>();
		SAXReader saxReader = new SAXReader();
		File xmlfile = new File(xmlPath(Path.REPORTDATASET_PATH + File.separator, xmlname));
		Document document = saxReader.read(xmlfile);
		// 删除Param
		int index = reportXmlManagerDao.deleteXmlElement(document,"/root/paramlist/param", curEditParam.getId());
		// The file is rewritten only when a param with that id was found; otherwise the returned
		// map is empty and has no operate key.
		if (index > -1) {
			// 将document中的内容写入文件中
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			XMLWriter writer = new XMLWriter(new FileOutputStream(xmlfile), format);
			writer.write(document);
			writer.close();
			// 删除
			outJSONStr.put("xmlname", xmlname);
			outJSONStr.put("message", "删除成功！");
			outJSONStr.put("operate", "true");
		}
		return outJSONStr;
	}

	/**
	 * 数据源配置
	 *
	 * @param paramMap
	 * @return 操作结果
	 */	
	public HashMap<String, String> saveData(HttpServletRequest request, HashMap<String, String> paramMap, String xmlname) throws Exception {
		SAXReader saxReader = new SAXReader();
		File xmlfile = new File(xmlPath(Path.REPORTDATASET_PATH + File.separator, xmlname));
		// The parser is built with parameter replacement, so placeholders in the new query are
		// resolved before its columns are read.
		ReportXmlParse xmlParse=getXmlContent(request, xmlname, true);
		// paramMap supplies the new query, data type and data source used to discover the columns.
		ArrayList<ReportXmlDataCol> columList=showColumns(paramMap, xmlname, xmlParse);
		// saveColumns writes the refreshed column list to the file before the next read.
		HashMap<String, String> saveMap=saveColumns(columList, xmlname,xmlParse);

		// The file is read again after saveColumns wrote it; reading it earlier would overwrite
		// the new columns with the old ones.
		Document document = saxReader.read(xmlfile);
		reportXmlManagerDao.updateXmlAttribute(document,"/root/data/@datasource",paramMap.get("datasource"));
		reportXmlManagerDao.updateXmlAttribute(document,"/root/data/@datatype",paramMap.get("datatype"));
		reportXmlManagerDao.updateXmlData(document,"/root/data",paramMap.get("cdata"));
		// 将document中的内容写入文件中
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(xmlfile), format);
		writer.write(document);
		writer.close();

		// The caller gets saveColumns' result; the data source and query changes add no entries to
		// it.
		return saveMap;
	}



	/**
	 * 组件文件保存
	 *
	 * @param xmlname
	 * @param newxmlname
	 * @param cover
	 * @return newxmlname
	 */
	public String fileSave(String xmlname,String newxmlname,String cover) throws IOException {
		String xmlfullpath=xmlPath(Path.REPORTDATASET_PATH, xmlname);
		String newxmlfullpath=xmlPath(Path.REPORTDATASET_PATH, newxmlname);
		// The recycle-bin copy is named with "_" and the current milliseconds, so repeated saves
		// do not collide.
		String xmloldfullpath=xmlPath(Path.REPORT_RECYCLEBIN, xmlname+"_"+System.currentTimeMillis());
		// With cover "true", the file is moved to the new name and a copy of the old content goes
		// to the recycle bin.
		if("true".equalsIgnoreCase(cover)){//复制到回收站时，删除旧文件
			
			// When both names resolve to the same path, no copy is made, so the file is never
			// copied onto itself.
			if (!xmlfullpath.equals(newxmlfullpath)){
				FileUtil.copy(xmlfullpath,newxmlfullpath);
			}
			//复制到回收站
			FileUtil.copy(xmlfullpath,xmloldfullpath);
			File inputFile = new File(xmlfullpath);
			// The original is deleted only after both copies and only when the names differ, so
			// saving under the same name keeps it.
			if (inputFile.exists() && !xmlfullpath.equals(newxmlfullpath)){				
				inputFile.delete();
			}
		}else{
			//另存为
			FileUtil.copy(xmlfullpath,newxmlfullpath);
		}
		return newxmlname;
	}

	/**
	 * 标题设置
	 *
	 * @param paramMap
	 * @return paramMap
	 */	
	public HashMap<String, String> setTitle(HashMap<String, String> paramMap, String xmlname) throws Exception {
		SAXReader saxReader = new SAXReader();
		File xmlfile = new File(xmlPath(Path.REPORTDATASET_PATH + File.separator, xmlname));
		Document document = saxReader.read(xmlfile);
		// Each request key becomes an attribute name on /root/data, so key "title" with value
		// "Sales" sets data/@title to "Sales".
		Set<String> set=new HashSet<String>();
		set=paramMap.keySet();
		Iterator<String> iterator=set.iterator();
		while(iterator.hasNext()){
			String key=(String)iterator.next();
			reportXmlManagerDao.updateXmlAttribute(document,"/root/data/@"+key,paramMap.get(key));
		}
		// 将document中的内容写入文件中
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(xmlfile), format);
		writer.write(document);
		writer.close();
		// The same map is returned to the caller unchanged.
		return paramMap;
	}


	/**
	 * 根据模板复制生成新的数据集文件
	 * @param template
	 * @param reportdataset
	 * @return 新文件名
	 * @throws IOException
	 * @throws DocumentException
	 */
	public String copyTemplate(String template, ReportDataSet reportdataset)  throws IOException, DocumentException {
		// The new file name is the current milliseconds, and that name without ".xml" is returned.
		String xmlname = String.valueOf(System.currentTimeMillis());	
		String xmlfullpath=Path.REPORTDATASET_PATH+xmlname+".xml";
		// Only the template name passes through xmlPath; the target is built from the generated
		// number.
		String templatename=xmlPath(Path.REPORTTEMPLATE_PATH, template);
		FileUtil.copy(templatename,xmlfullpath);
		return xmlname;
	}



	/**
	 * 数据源配置
	 *
	 * @param paramMap
	 * @return paramMap
	 */	
	public HashMap<String, String> saveData(HashMap<String, String> paramMap, String xmlname) throws Exception {
		// Stores only the data source, data type and query text; unlike the request variant, it
		// leaves the column list as it is.
		SAXReader saxReader = new SAXReader();
		File xmlfile = new File(xmlPath(Path.REPORTDATASET_PATH + File.separator, xmlname));
		Document document = saxReader.read(xmlfile);
		reportXmlManagerDao.updateXmlAttribute(document,"/root/data/@datasource",paramMap.get("datasource"));
		reportXmlManagerDao.updateXmlAttribute(document,"/root/data/@datatype",paramMap.get("datatype"));
		reportXmlManagerDao.updateXmlData(document,"/root/data",paramMap.get("cdata"));
		// 将document中的内容写入文件中
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(xmlfile), format);
		writer.write(document);
		writer.close();

		return paramMap;
	}

	/**
	 * Builds a new parser on each call and passes isReplaceParam through, so saveColSql gets one
	 * without parameter replacement and saveData gets one with it.
	 */
	@Override
	public ReportXmlParse getXmlContent(HttpServletRequest request, String xmlname,boolean isReplaceParam) throws Exception {
		ReportXmlParse xmlParse=new ReportXmlParse(request, xmlname,isReplaceParam,"");
		return xmlParse;
	}

}
