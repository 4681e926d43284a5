/*
 * Replaces codes in one report column with their dictionary meanings. convertDataColumn loads
 * every dictionary through ReportConvertDic.getAllWord and resolves the column expression with
 * parseParam. It then applies each rule of the named dictionary to every non-title row, using
 * getMapFirstKey to pick the code that each rule matches.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentException;
import org.nfunk.jep.JEP;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.service.ReportConvertDic;

/**
 * 源数据元数据转换类
 */
public class ReportConvertDataColumn {

    /**
     * 根据数据元规则转化原数据
     *
     * @param paramMap
     * 参数
     *            col 源数据列 dic 数据元名称
     * @throws DocumentException
     * @throws MalformedURLException
     */
    public static void convertDataColumn(ReportTable reportTable, HashMap<String, String> paramMap) throws MalformedURLException, DocumentException {
        // Nothing happens unless the parameter map carries both dic and col.
        if ((paramMap != null) && (paramMap.get("dic") != null)&& (paramMap.get("col") != null)) {
            //得到全部的数据元名称和内容
            Map<String, List<Map<String, String>>> allWord = ReportConvertDic.getAllWord(true);
            // col may be an expression in which N stands for the column count; with 8 columns,
            // "N-1" evaluates to 7 and becomes index 6.
            int col = parseParam(reportTable, paramMap.get("col"), "col") - 1;// 得到代码转换的列
            //得到转换表的转换规则表
            List<Map<String, String>> dic = allWord.get(String.valueOf(paramMap.get("dic")));
            ReportCell[][] cells = reportTable.getReportCells();
            // Marks rows already rewritten, so each row is converted at most once. A replacement
            // that equals a later rule's code is not converted again, and the earliest matching
            // rule wins.
            boolean[] converted = new boolean[cells.length];
            //遍历所有的转换规则
            for (int i=0; i<dic.size(); i++) {
            	Map<String, String> dicMap = dic.get(i);
            	//得到本条规则的第一个值（key）
            	String mapKey = getMapFirstKey(dicMap);
            	//遍历表里的所有行，将此规则的内容应用到每一行需要转换的列的内容上
            	for (int row = 0; row < cells.length; row++) {
            		//判断是否非标题，如果不是标题的话，就判断当前单元格和规则的内容是否相同，一样的话就将单元格的值改为转的内容
            		if(cells[row][col].isTitle()==false){
            			// Matching compares the cell's show value with the rule's code, and the
            			// replacement is written to both the show value and the real value.
            			if(!converted[row] && StringUtils.equals(cells[row][col].getShowvalue(), mapKey)){
            				cells[row][col].setShowvalue(dicMap.get(mapKey));
            				cells[row][col].setRealvalue(dicMap.get(mapKey));
            				converted[row] = true;
            			}
            		}
            	}
            }
        }
    }

    /**
     * 得到一个map的第一个key值
     * @param map
     * @return
     */
    private static String getMapFirstKey(Map<String, String> map){
    	// Returns the first key, in the map's iteration order, for which Tool.isNull is false; an
    	// empty or null map gives null.
    	if(map !=null && !map.isEmpty()){
    		for (String key : map.keySet()) {
				if(!Tool.isNull(key)){
					return key;
				}
			}
    	}
    	return null;
    }
    
    /**
     * 解析传进来的参数
     * @param reportTable
     * @param param
     * @param rowOrcol
     * @return
     */
    private static int parseParam(ReportTable reportTable, String param, String rowOrcol) {
        int returnint = 0;
        ReportCell[][] cells = reportTable.getReportCells();
        int rows = cells.length;
        // The column count comes from the first row, so the table must have at least one row.
        int cols = cells[0].length;
        if ("row".equalsIgnoreCase(rowOrcol)) {
            param = param.replace("N", String.valueOf(rows));
        } else if ("col".equalsIgnoreCase(rowOrcol)) {
            param = param.replace("N", String.valueOf(cols));
        }
        JEP parser = new JEP();
        parser.parseExpression(param);
        // JEP yields a double, so the cast truncates a fractional result toward zero.
        returnint = (int) parser.getValue();
        return returnint;
    }
}
