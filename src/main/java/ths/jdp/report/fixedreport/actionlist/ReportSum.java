package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 加总函数 如果求和列值相等 纵向的叠加 如果求和列值不相等 横向合计
 * @function 
 * <name>setSum</name>
 * <param>
 * 		<col>2</col> 统计到第几列
 * 		<typename>合计</typename> 显示的汇总名称
 * 		<type>sum</type> 类型 支持sum avg max min
 * 		<bgcolor>4</bgcolor> 背景色
 * 		<align>center</align> 对齐方式
 * </param>
 * <javaname>setSum</javaname>
 * <javamethod></javamethod>
 * <desc>加总</desc>
 * </function>
 */
public class ReportSum {
  /**
   * Before each row whose group key differs from the previous group, inserts a summary row. Rows 0
   * and 1 never trigger one, because i > 1 is required. So row 0 is treated as the header and row
   * 1 opens the first group.
   * After the last row, one more summary row closes the last group.
   */
  public static void setSum(ReportTable reportTable, HashMap<String, String> paramMap) {
    String colparam = paramMap.get("col");
    String type = paramMap.get("type");
    
    int col = Integer.valueOf(colparam);

    List<ReportRow> rows = reportTable.getReportRows();
    int rowSize = rows.size();
    String cellShowValue = "";
    ArrayList<ReportRow> reportRows = new ArrayList<ReportRow>(rows.size());
    if (rowSize > 0) {
      Map<String, List<Integer>> tjMap = new HashMap<String, List<Integer>>();//用来统计
      // Row 1's key is the first group.
      cellShowValue = getValueByAggregateCell(rows.get(rowSize > 1 ? 1 : 0).getReportCells(), col);
      for (int i = 0; i < rowSize; i++) {
        ReportRow oldRow = rows.get(i);
        String cellSumName = getValueByAggregateCell(oldRow.getReportCells(), col);
        ArrayList<ReportCell> cells = rows.get(i).getReportCells();
        int cellSize = cells.size();
        ReportRow newrow = null;

        // Summary row layout: cells before col-1 are the previous row's own cell objects, shared
        // rather than new; cell col-1 holds the typename label; later cells hold the aggregates.
        if (!cellShowValue.equals(cellSumName) && i > 1) {// 汇总行
          newrow = new ReportRow();
        }

        for (int j = 0; j < cellSize; j++) {
          String key = j + "_" + type;
          ReportCell oldCell = cells.get(j);
          
          if (!cellShowValue.equals(cellSumName) && i > 1) {// 汇总开始
            ReportCell cell = new ReportCell();
            if (j < col - 1) {
              cell = rows.get(i - 1).getReportCells().get(j);
            } else if (j == col - 1) {
              cell = getAggregateCell(cell, paramMap);
            } else {
              // The aggregate is taken before this row's values are added, so it covers only the
              // finished group. getOtherCell then clears that column's list.
              cell = getOtherCell(cell, oldCell, paramMap, tjMap, key);
            }
            newrow.addReportCells(cell);
          }
          // The current row's integers are added after the summary, so they start the next group's
          // totals. Non-integer values are not counted.
          String shownum = oldCell.getShowvalue();         
          if (Tool.isInt(shownum)) {
            doAggregateNum(shownum, key, tjMap);
          }
        }
        // The key switches only after the summary row is built, so the next change is measured
        // from the new group.
        if (!cellShowValue.equals(cellSumName) && i > 1) {
          cellShowValue = cellSumName;
        }       
        if(null!=newrow){
        	reportRows.add(newrow);
        }        
        reportRows.add(oldRow);
      }
      if (rowSize > 1) {// 最后一组汇总
        ReportRow lastSumRow = new ReportRow();
        ArrayList<ReportCell> lastCells = rows.get(rowSize - 1).getReportCells();
        for (int j = 0; j < lastCells.size(); j++) {
          ReportCell cell = new ReportCell();
          if (j < col - 1) {
            cell = lastCells.get(j);
          } else if (j == col - 1) {
            cell = getAggregateCell(cell, paramMap);
          } else {
            cell = getOtherCell(cell, lastCells.get(j), paramMap, tjMap, j + "_" + type);
          }
          lastSumRow.addReportCells(cell);
        }
        reportRows.add(lastSumRow);
      }
    }
    new ReportTable().reConstructArr(reportRows);
    
    reportTable.setReportRows(reportRows);
  }

  /**
   * The key covers cells 0 to col-1, the columns left of the summed ones. With col 2 and values
   * "A", "B", "C", it is "AB".
   */
  private static String getValueByAggregateCell(ArrayList<ReportCell> reportCells, int col) {
    String value = "";
    if (col >= 0) {
      for (int i = 0; i < col; i++) {
        ReportCell cell = reportCells.get(i);
        value += cell.getShowvalue();
      }
    }
    return value;
  }

  /**
   * 统计每个列的数据
   */
  private static void doAggregateNum(String shownum, String key, Map<String, List<Integer>> tjMap) {
    int showsum = Integer.parseInt(shownum);
    if (null != tjMap) {
      if (null != tjMap && tjMap.containsKey(key)) {
        tjMap.get(key).add(showsum);
      } else if (null != tjMap && !tjMap.containsKey(key)) {
        List<Integer> list = new ArrayList<Integer>();
        list.add(showsum);
        tjMap.put(key, list);
      }
    }
  }

  /**
   * 填充其他数据，及对应汇总数据
   * 
   * @param tjMap 用来统计每个列的数据
   */
  private static ReportCell getOtherCell(ReportCell cell, ReportCell oldCell,
      HashMap<String, String> paramMap, Map<String, List<Integer>> tjMap, String key) {
    String type = paramMap.get("type");
    String showname = oldCell.getShowvalue();
    // A blank cell in the current row shows a single space instead of an aggregate.
    if ("".equals(showname)) {
      cell.setShowvalue(" ");
    } else if (null != tjMap) {
      List<Integer> valueList = tjMap.containsKey(key) ? tjMap.get(key) : new ArrayList<Integer>();
      cell.setShowvalue(String.valueOf(getSumByValues(valueList, type)));
      valueList.clear();
    }
    cell.setBgcolor(paramMap.get("bgcolor"));
    // An empty align parameter keeps the source cell's alignment.
    cell.setAlign("".equals(paramMap.get("align")) ? oldCell.getAlign() : paramMap.get("align"));
    return cell;
  }

  /**
   * 汇总行
   */
  private static ReportCell getAggregateCell(ReportCell cell, HashMap<String, String> paramMap) {
    cell.setRealvalue(paramMap.get("typename"));
    cell.setShowvalue(paramMap.get("typename"));
    cell.setBgcolor(paramMap.get("bgcolor"));
    return cell;
  }

  /**
   * 通过传值和类型计算加总
   * @param valueList 对应列值数组
   * @param type 类型 sum-总和 max-最大值 min-最小值 avg-平均值
   */
  private static int getSumByValues(List<Integer> valueList, String type) {
    // Types starting with "m" take max or min, starting from the first value. Others sum, and
    // "avg" uses integer division: 7 and 8 give 15/2 = 7. An empty list sums to 0.
    int num = 0;
    int listSize=valueList.size()>0?valueList.size():1;
    if (type.toLowerCase().startsWith("m")) {      
      num = valueList.isEmpty() ? 0 : valueList.get(0);
      for (Integer j : valueList) {
        if ("max".equalsIgnoreCase(type)) {
          if (j > num) {
            num = j;
          }
        } else if ("min".equalsIgnoreCase(type)) {
          if (j < num) {
            num = j;
          }
        }
      }
    } else {
      for (Integer i : valueList) {
        num += i;
      }
      if("avg".equalsIgnoreCase(type)){
    	  num=num/listSize;
      }
    }
    return num;
  }
}
