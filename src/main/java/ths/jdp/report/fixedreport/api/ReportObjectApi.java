/*
 * Serves a fixed report as JSON from one endpoint. With queryStatus=1 it parses the report XML
 * named by xmlname and returns only the toolbar query fields, each with its code, label and
 * default value. Otherwise ReportService.Construct fills the paging object, and every row of the
 * service's report table becomes an ordered map. That map holds the row flags plus a list of cell
 * maps. objToStr blanks empty values, getColNum counts the visible cells, and getCalulateWidth
 * writes a width formula for the row.
 */
package ths.jdp.report.fixedreport.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportToolbarQuery;
import ths.jdp.report.fixedreport.service.ReportService;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.util.JsonUtil;

/**
 * 固定报表rest接口
 */
@RestController
public class ReportObjectApi {
	@RequestMapping(value = "/report/api/reportrows", produces = "application/json;charset=UTF-8")
	public String reportRows(Paging page, HttpServletRequest request) throws Exception {
		ReportService reportService = new ReportService();
		String tempPageSizeRequest = request.getParameter("pageSize");
		String xmlname = request.getParameter("xmlname");
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");
		// A missing or non-integer pageSize leaves 0, and that 0 is passed to Construct as it is.
		int tempPageSize = 0;
		if (Tool.isInt(tempPageSizeRequest)) {
			tempPageSize = Integer.parseInt(tempPageSizeRequest);
		}

		// queryStatus=1 returns before any data query runs, so the caller gets the query
		// definitions instead of report rows.
		if ("1".equals(request.getParameter("queryStatus"))) {
			ReportXmlParse xmlParse = new ReportXmlParse(request, xmlname);
			ArrayList<ReportToolbarQuery> Querys = xmlParse.getReportToolbar().getQuerys();
			ArrayList<Map<String, Object>> queryList = new ArrayList<>();
			Map<String, Object> queryMap = null;
			for (ReportToolbarQuery query : Querys) {
				queryMap = new HashMap<>();
				queryMap.put("requestParamCode", query.getName());
				queryMap.put("requestParamName", query.getShowname());
				queryMap.put("requestParamDefaultval", query.getDefaultvalue());
				queryList.add(queryMap);
			}
			return JsonUtil.toJson(queryList);
		}

		// The report table read in the row loop below comes from this same service instance, and
		// it is read only after this call.
		page = reportService.Construct(page, xmlname, orderby, ordertype, tempPageSize, request);

		// 将首行之后的行数据按列整理
		ArrayList<ArrayList<String>> reportColDataList = new ArrayList<ArrayList<String>>();
		// Only the first row fixes the column count. For example, rows [[h1,h2],[a,b],[c,d]] give
		// the columns [a,c] and [b,d]. A later row shorter than the first makes get(k) throw
		// IndexOutOfBoundsException.
		if (CollectionUtils.isNotEmpty(page.getList())) {
			// Copying into a new ArrayList means the remove below leaves page.getList() unchanged.
			ArrayList<ArrayList<String>> tempList = new ArrayList<ArrayList<String>>(page.getList());
			ArrayList<String> colList = tempList.get(0);
			tempList.remove(0);
			ArrayList<String> tempCol = null;
			for (int k = 0; k < colList.size(); k++) {
				tempCol = new ArrayList<String>();
				for (ArrayList<String> rowList : tempList) {
					tempCol.add(rowList.get(k));
				}
				reportColDataList.add(tempCol);
			}
		}

		// 准备数据
		List<LinkedHashMap<String, Object>> resultList = new ArrayList<>();
		List<LinkedHashMap<String, Object>> cellList = null;
		LinkedHashMap<String, Object> cell = null;
		LinkedHashMap<String, Object> row = null;
		for (ReportRow reportRow : reportService.getReportTable().getReportRows()) {
			row = new LinkedHashMap<>();
			cellList = new ArrayList<>();
			int _count = 0;
			for (ReportCell reportCell : reportRow.getReportCells()) {
				cell = new LinkedHashMap<>();
				// objToStr keeps non-string values such as the int spans as numbers in the JSON,
				// and turns null or empty strings into "".
				cell.put("align", objToStr(reportCell.getAlign()));
				cell.put("bgcolor", objToStr(reportCell.getBgcolor()));
				cell.put("rowspan", objToStr(reportCell.getRowspan()));
				cell.put("colspan", objToStr(reportCell.getColspan()));
				cell.put("mergerow", objToStr(reportCell.getMergerow()));
				cell.put("mergecol", objToStr(reportCell.getMergecol()));
				cell.put("rowid", objToStr(reportCell.getRowid()));
				cell.put("colid", objToStr(reportCell.getColid()));
				cell.put("showvalue", objToStr(reportCell.getShowvalue()));
				cell.put("width", objToStr((reportCell.getWidth() == null ? "" : reportCell.getWidth().toString())));
				cell.put("spancolor", objToStr(reportCell.getSpancolor()));
				cell.put("ishidden", reportCell.isHidden());
				// Counts the visible cells whose width Tool.isNull treats as empty; hidden cells
				// are left out even when they have no width.
				if (Tool.isNull(String.valueOf(reportCell.getWidth())) && !reportCell.isHidden()) {
					_count++;
				}
				cellList.add(cell);
			}
			/**
			 * 动态设置列宽
			 */
			row.put("title", reportRow.isTitle());
			// expression holds the formula from getCalulateWidth, or "" when no cell has a % or px
			// width.
			row.put("expression", getCalulateWidth(reportRow));
			row.put("reportCells", cellList);
			row.put("widthNoChangeCellNum", _count);
			// totalCellNum counts all visible cells, while widthNoChangeCellNum counts only the
			// visible ones without a width.
			row.put("totalCellNum", getColNum(reportRow));
			row.put("rowcolor", reportRow.getRowcolor());
			
			resultList.add(row);
		}

		return JsonUtil.toJson(resultList);
	}

	/**
	 * Returns "" for null and for strings that Tool.isNull treats as empty, returns other strings
	 * as text, and returns non-strings unchanged so they keep their JSON type.
	 */
	private Object objToStr(Object obj) {
		if (obj == null) {
			return "";
		} else if (obj instanceof String) {
			if (Tool.isNull(String.valueOf(obj))) {
				return "";
			} else {
				return obj.toString();
			}
		} else {
			return obj;
		}
	}
	
	
	private int getColNum(ReportRow reportRow) {
		int _count = 0;
		for (ReportCell reportCell : reportRow.getReportCells()) {
			if(!reportCell.isHidden()){
				_count++;
			}
		}
		return _count;
	}
	
	
	/**
	 * Collects % widths as tableWidth*p/100 terms and px widths as plain numbers, hidden cells
	 * included, then subtracts both sums from tableWidth and divides by remainCellNum. For
	 * example, widths 20%, 100px and 50px give
	 * (tableWidth-(tableWidth*20/100)-(100+50))/remainCellNum. With only % or only px widths one
	 * bracket is left out, and with neither the result is "".
	 */
	private String getCalulateWidth(ReportRow reportRow) {
			   StringBuilder sbDivide=new StringBuilder();
			   StringBuilder sbAdd=new StringBuilder();
			   StringBuilder total=new StringBuilder();
			   for (ReportCell reportCell : reportRow.getReportCells()) {
				  if(Tool.isNull(reportCell.getWidth())){
					  continue;
				  }
				  // A width that matches neither suffix, such as 120 or 5em, adds nothing to the
				  // formula.
				  if(reportCell.getWidth().endsWith("%")){
					  String persent=reportCell.getWidth().replaceAll("%", "");
					  sbDivide.append("tableWidth").append("*").append(persent).append("/").append("100").append("+");
				  }
				  if(reportCell.getWidth().toLowerCase().endsWith("px")){
					  String width=reportCell.getWidth().replaceAll("(?i)px", "");
					  sbAdd.append(width).append("+");
				  }
			}
			if(!Tool.isNull(sbDivide.toString()) && !Tool.isNull(sbAdd.toString())){//两个都有的时候
				// substring drops the trailing + left by the loop.
				total.append("(").append("tableWidth").append("-(").append(sbDivide.substring(0, sbDivide.length()-1)).append(")").append("-").append("(").append(sbAdd.substring(0, sbAdd.length()-1)).append(")").append(")").append("/").append("remainCellNum");
			}else if(!Tool.isNull(sbDivide.toString()) && Tool.isNull(sbAdd.toString())){//只有百分比
				total.append("(").append("tableWidth").append("-(").append(sbDivide.substring(0, sbDivide.length()-1)).append("))").append("/").append("remainCellNum");
			}else if(Tool.isNull(sbDivide.toString()) && !Tool.isNull(sbAdd.toString())){//只有px
				total.append("(").append("tableWidth").append("-(").append(sbAdd.substring(0, sbAdd.length()-1)).append(")").append(")").append("/").append("remainCellNum");
			}
			return total.toString();
		}

}
