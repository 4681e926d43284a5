/*
 * Turns one column of a report into detail links. For each data row it joins the values of the
 * columns named in the column parameter into a text payload. It stores that payload in a
 * per-report map in the reportDetailCache Ehcache region, keyed by its MD5. It then attaches to
 * the hrefCol cell a javascript formLook call that carries the page URL, display options and that
 * key.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.cache.EhcacheManager;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.util.EncryptionUtil;

public class ReportSaveDetailsPage {
	public static void saveDetailsPage(ReportTable reportTable,
			HashMap<String, String> paramMap) throws Exception {
		
		String opentype = paramMap.get("openType");
		String columnnames = paramMap.get("column");
		String columnNum = paramMap.get("columnNum");
		String height = paramMap.get("height");
		String width = paramMap.get("width");
		String hrefcol = paramMap.get("hrefCol");
		String jsppage = paramMap.get("jsppage");
		String title = paramMap.get("title");
		String descWidth = paramMap.get("descWidth");
		if (!Tool.isNull(descWidth) && descWidth.contains("%")) {
			// The percent sign becomes "%25" and is then URL-encoded, so "30%" turns into
			// "30%2525".
			descWidth = URLEncoder.encode(descWidth.replace("%", "%25"), "utf-8");
		}
		String showname = null;
		
		String xmlname = reportTable.getXmlName();
		
		// Keeps only the file name without ".xml" as the report name and cache key; "sales.xml" in
		// any folder becomes "sales".
		xmlname = xmlname.substring(xmlname.lastIndexOf(File.separator)+1, xmlname.length()).replace(".xml", "");
		
		String ctx = paramMap.get("ctx");
			
		LinkedHashMap<String, String> returnKeyMap = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> returnDescrMap = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> returnColsMap = new LinkedHashMap<String, String>();
		if(!Tool.isNull(columnnames)) {
			List<String> columnnames_list = null;
			// 判断columnnames是否包含分隔符
			if (columnnames.contains(",≡")) {
				// Each entry is "colname:description" with an optional third field that defaults
				// to "1".
				columnnames_list = Tool.getStrToStrList(columnnames, ",≡");
			} else {
				columnnames_list = Tool.getStrToStrList(columnnames, ",");
			}
			
			for(int i = 0; i < columnnames_list.size(); i ++) {
				
					List<String>	keyvalue_list = Tool.getStrToStrList(columnnames_list.get(i), ":");
					
					// Keys are trimmed column names; a repeated name keeps its first position but
					// takes the last description and third field.
					returnKeyMap.put(keyvalue_list.get(0).trim(), keyvalue_list.get(0));
					
					returnDescrMap.put(keyvalue_list.get(0).trim(), keyvalue_list.get(1));
					
					if(keyvalue_list.size()>=3){
						returnColsMap.put(keyvalue_list.get(0).trim(), keyvalue_list.get(2));
					}else{
						returnColsMap.put(keyvalue_list.get(0).trim(), "1");
					}
									
			}
			// hrefCol is 1-based and must be at least 1, or nothing is linked.
			if(Tool.isInt(hrefcol) && Integer.parseInt(hrefcol)-1>=0) {
				
				List<ReportRow> listRow=reportTable.getReportRows();
				
				int intCol=Integer.parseInt(hrefcol)-1;		
				//初始化缓存
				Map<String, Object> rowDetail;
				// Locking on the class makes concurrent first calls for one report share a single
				// map; the map is synchronized because calls for the same report write into it.
				synchronized (ReportSaveDetailsPage.class) {
				rowDetail =(Map<String, Object>) EhcacheManager.getElementValueFromCache("reportDetailCache", xmlname);
				
				if(rowDetail==null){
					rowDetail=Collections.synchronizedMap(new HashMap<String,Object>());
					EhcacheManager.putElementToCache("reportDetailCache",xmlname,rowDetail);	
				}
				}
				
				for(int i=0;i<listRow.size();i++){
					
					ReportRow row=listRow.get(i);
					
					LinkedHashMap<String, String> map2 = new LinkedHashMap<String, String>();
					
					if(row.isHidden()||row.isSum()||row.isTitle())continue;
					
					ReportCell reportCell=row.getReportCells().get(intCol);
					
					//打开url地址
					StringBuffer openUrl = new StringBuffer();
					// Such a jsppage is used as the URL itself, with "?1=1" appended once when it
					// has no "?". Other reportdetail/ pages go through detail.vm with jsppage
					// passed along, and without a jsppage detail.vm gets only the report name.
					if(!Tool.isNull(jsppage) && ((jsppage.endsWith(".jsp")||jsppage.endsWith(".html")) || !jsppage.contains("reportdetail/"))) {
						
						if(!jsppage.contains("?")) {
							
							jsppage += "?1=1";
							
						}
						
						openUrl.append(jsppage);
					} else if(jsppage!=null && jsppage.contains("reportdetail/")) {
						openUrl.append(ctx + "/report/detail.vm?xmlname=" + xmlname+"&jsppage="+jsppage);
					} else {
						openUrl.append(ctx + "/report/detail.vm?xmlname=" + xmlname + "");
					}
					//本行中按列名索引的单元格值
					HashMap<String,Map<String,String>>	cellMap=new HashMap<String,Map<String,String>>();
					Map<String,String> map =null;
					// Cells without a column name cannot be selected; with duplicate names the
					// later cell wins.
					for(ReportCell cell:row.getReportCells()){
						map=new HashMap<String,String>();
						if (!Tool.isNull(cell.getColname())){
							map.put("showValue", cell.getShowvalue());
							map.put("realValue", cell.getRealvalue());
							cellMap.put(cell.getColname().trim(), map);
						}
					}
					StringBuffer paramCols = new StringBuffer();
					for (Map.Entry<String, String> entry : returnKeyMap.entrySet()) {
						if(cellMap.get(entry.getKey())!=null){
							String showValue=cellMap.get(entry.getKey()).get("showValue");
							String realValue=cellMap.get(entry.getKey()).get("realValue");
							// Each matched column adds "description:≡value:≡third field,≡", using
							// the real value when the show value is empty; "id:Code" with show
							// value "7" gives "Code:≡7:≡1".
							paramCols.append(returnDescrMap.get(entry.getKey()));
							paramCols.append(":≡");
							if (StringUtils.isNotEmpty(showValue)) {
								paramCols.append(showValue);
							} else {
								paramCols.append(realValue);
							}
							paramCols.append(":≡");
							paramCols.append(returnColsMap.get(entry.getKey()));
							paramCols.append(",≡");
						}
					}
					// Drops the final two-character ",≡".
					if (paramCols.length()>0)
						paramCols.delete(paramCols
								.length() - 2, paramCols.length());
					// Equal payloads share one key and cache entry, and an existing entry is left
					// as it is.
					String cacheKey=EncryptionUtil.encode(paramCols.toString(), "MD5");
					if(rowDetail.get(cacheKey)==null){
						rowDetail.put(cacheKey, paramCols.toString());
					}
					// Each argument is escaped for a single-quoted JavaScript string; the page
					// receives the cache key, not the payload.
					String url = "javascript:formLook('" + StringEscapeUtils.escapeJavaScript(openUrl.toString()) + "','"
							+ StringEscapeUtils.escapeJavaScript(opentype)
							+ "','" + StringEscapeUtils.escapeJavaScript(height) + "','"
							+ StringEscapeUtils.escapeJavaScript(width) + "','"
							+ StringEscapeUtils.escapeJavaScript(title) + "','"
							+ StringEscapeUtils.escapeJavaScript(columnNum) + "','"
							+ StringEscapeUtils.escapeJavaScript(descWidth) + "','"
							+ StringEscapeUtils.escapeJavaScript(cacheKey) + "','"
							+ StringEscapeUtils.escapeJavaScript(xmlname) + "')";
						
					List<String>	urls=reportCell.getCellurls() == null ? new ArrayList<String>():reportCell.getCellurls();
					
					// The name list starts empty on each call, so earlier shownames are replaced.
					// The cell's show value moves into the list and is cleared, while the link is
					// appended to any existing cellurls.
					List<String> names;

					if ("false".equals("false")) {
						names = new ArrayList<String>();

					} else {
						if (reportCell.getShownames() == null) {
							names = new ArrayList<String>();

						} else {
							names = reportCell.getShownames();

						}
					}
					if (!Tool.isNull(showname)) {
						reportCell.setShowvalue("");
						names.add(showname);
					} else {
						names.add(reportCell.getShowvalue());
						reportCell.setShowvalue("");
					}
					reportCell.setShownames(names);
					urls.add(url);
					reportCell.setCellurls(urls);
						
				}
			}
		}	
	}
}
