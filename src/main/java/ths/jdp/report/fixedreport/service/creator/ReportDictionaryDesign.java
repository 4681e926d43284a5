/*
 * Builds the paged data dictionary list for the designer and passes it to ReportTable.Construct
 * with one title row. Entries come from DictionaryXmlParse, and each becomes a row of name, code,
 * type, description and an edit/delete action cell. Rows are filtered by name, sorted and paged.
 * Unlike the file listings, it also fills the page count and the next and previous page numbers
 * itself.
 */
package ths.jdp.report.fixedreport.service.creator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.ArrayComparator;
import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.custom.util.res.ResInfo;
import ths.jdp.report.dictionary.bean.ReportDictionary;
import ths.jdp.report.dictionary.service.DictionaryXmlParse;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

/**
 * 
 * 省略操作部分获取方法
  */
public class ReportDictionaryDesign {
	/**
	 * 
	 * 创建数据字典列表
	 */
	public static void dictionaries(ReportTable reportTable,ReportXmlParse xmlParse,Paging page) throws Exception {
		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());
		List<List<String>> returnDataList = new ArrayList<List<String>>();
		//表头处理和添加
		ArrayList<String> titleList = new ArrayList<String>();
		titleList.add("名称");
		titleList.add("编码");
		titleList.add("类型");
		titleList.add("描述");
		titleList.add("操作");
		//处理标题
		returnDataList.add(titleList);
		//临时数据，没有新增列和序列号
		List<List<String>> tempDataList = new ArrayList<List<String>>();
		ArrayList<String> dataList = null;
		// 获取数据字典
		DictionaryXmlParse dictionaryXmlParse=new DictionaryXmlParse();
		List<ReportDictionary> dictionaries=dictionaryXmlParse.getDictionaries();
		//得到param参数并将参数放到一起
		HashMap<String,String> paramMap=xmlParse.getParamMap();
	    //查询条件
		String searxmlname = paramMap.get("searxmlname");
		
		// 遍历数据字典
		for (ReportDictionary dictionary : dictionaries){
			dataList = new ArrayList<String>();
			String name=dictionary.getName();
			dataList.add(name);
			String code=dictionary.getCode();
			dataList.add(code);
			String type=dictionary.getType();
			dataList.add(type);
			dataList.add(dictionary.getDescription());
			// Name and code go through ReportFromfileDesign.jsArg before being placed in the
			// design and deleteDictionary calls; the button titles are 编辑 and 删除.
			String action = "<a href=\"javascript:design('"+ReportFromfileDesign.jsArg(name)+"','"+ReportFromfileDesign.jsArg(code)+"')\"><img title=\"编辑\" src=\""+ Path.CONTEXT_PATH+ "/report/common/theme/"+ ResInfo.getResValue("thsreport_style") +"/images/menumanager/edit.png\" border=\"0\"/></a><a href=\"javascript:deleteDictionary('"+ReportFromfileDesign.jsArg(name)+"','"+ReportFromfileDesign.jsArg(code)+"')\"><img title=\"删除\" src=\""+ Path.CONTEXT_PATH+ "/report/common/theme/" + ResInfo.getResValue("thsreport_style") +"/images/menumanager/close.png\" border=\"0\"/></a>";
			dataList.add(action);
			boolean flag = true;
			// Only searxmlname is used, matched as a substring of the dictionary name.
			if(!Tool.isNull(searxmlname)) {
				if(!name.contains(searxmlname)) {
					flag = false;
				}
			}
			if(flag) {	
				tempDataList.add(dataList);
			}
		}
		//根据按钮进行排序(倒序)
		ArrayComparator timecol = new ArrayComparator(4,"double","desc");
		Collections.sort(tempDataList, timecol);
		//截取指定的数据，返回到页面:分页实现
		//分页大小
		int pageSize = xmlParse.getXmldata().getPageSize();
		// The page size is settled after filtering but before the row range is computed, with the
		// same 60000 rule as the file listings.
		if(page.getPageSize() != 60000) {
			page.setPageSize(pageSize);
		}
		//取得传入page的起始行和结束行
		int beginrow = (page.getPageNum() - 1) * page.getPageSize();
		int endrow = page.getPageNum() * page.getPageSize();
		//判断传入的页面布局是否有数据/一般情况下有，最后一页可能不满
		if(tempDataList.size() < endrow) {
			endrow = tempDataList.size();
		}
		for(int i=beginrow;i<endrow;i++) {
			returnDataList.add(tempDataList.get(i));
		}
		page.setTotal(tempDataList.size());
		// Ceiling division: 25 rows at size 10 give (25 + 9) / 10 = 3 pages, and no rows give 0
		// pages; a nonzero page size is required.
		int pages = (int) ((page.getTotal() + page.getPageSize() - 1) / page.getPageSize());
		page.setPages(pages);
		// Next and previous page numbers are set only when such a page exists; otherwise they keep
		// whatever the incoming Paging held.
		if(page.getPageNum() < page.getPages()) {
			page.setNextPage(page.getPageNum() + 1);
		}
		if(page.getPageNum() > 1) {
			page.setPrePage(page.getPageNum() - 1);
		}
		page.setList(returnDataList);
		HashMap<String, String> map = new HashMap<String, String>();
		// The dictionary table uses a single title row and passes no sort, colour or export
		// settings.
		map.put("titleNum", String.valueOf(1));
		reportTable.Construct(page,map,xmlParse);
	}
	
}
