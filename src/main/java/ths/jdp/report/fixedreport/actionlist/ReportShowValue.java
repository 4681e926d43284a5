/*
 * Overwrites the shown and real values of chosen report cells with a fixed value. Column and row
 * parameters are arithmetic expressions that may use N, and parseParam evaluates them with JEP. An
 * optional condition decides which cells are written. Without a row, every row of each column is
 * processed except title cells. With a row, only that single cell is considered.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.nfunk.jep.JEP;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportShowValue {
  public static void setShowValue(ReportTable reportTable, HashMap<String, String> paramMap) {
    List<Integer> cols = new ArrayList<Integer>();
    // Only a comma after the first character splits the parameter. Each piece is an expression, so
    // "2,N-1" with 8 columns gives indexes 1 and 6.
    if (paramMap.get("col") != null && paramMap.get("col").indexOf(",") > 0) {
      for (String col : paramMap.get("col").split(",")) {
        cols.add(parseParam(reportTable, col, "col") - 1);
      }
    } else {
      cols.add(parseParam(reportTable, paramMap.get("col"), "col") - 1);
    }
    if(cols.size()==0){
      return;
    }
    for (int i = 0; i < cols.size(); i++) {
      int col = cols.get(i);
      String value = "";
      String datatype = paramMap.get("datatype");
      // For "text" the literal "value" parameter is written. For "param" the "paramkey" string
      // itself is written. Any other datatype writes an empty string.
      if (datatype.equals("text")) {
        value = paramMap.get("value");
      } else if (datatype.equals("param")) {
        value = paramMap.get("paramkey");
      }
	  String conditionType = paramMap.get("conditionType");
      ReportCell[][] cells = reportTable.getReportCells();
      if (Tool.isNull(paramMap.get("row"))) {
        for (int row = 0; row < cells.length; row++) {
          // A null condition or "1" writes always. "2" writes only over an empty real value. "3"
          // writes only when execConditionType accepts the cell's real value.
          if (paramMap.get("condition") == null || "1".equals(paramMap.get("condition")) || ("2".equals(paramMap.get("condition")) && "".equals(cells[row][col].getRealvalue())) || ("3".equals(paramMap.get("condition")) && execConditionType(cells[row][col].getRealvalue(), paramMap.get("conditionVal"), conditionType))) {
			if (!cells[row][col].isTitle()) {
              cells[row][col].setShowvalue(value);
              cells[row][col].setRealvalue(value);
            }
          }
        }
      } else {
        // In this single-row branch, title cells are not skipped.
        int row = parseParam(reportTable, paramMap.get("row"), "row") - 1;
        if (paramMap.get("condition") == null || "1".equals(paramMap.get("condition")) || ("2".equals(paramMap.get("condition")) && "".equals(cells[row][col].getRealvalue())) || ("3".equals(paramMap.get("condition")) && execConditionType(cells[row][col].getRealvalue(), paramMap.get("conditionVal"),conditionType))) {
          cells[row][col].setShowvalue(value);
          cells[row][col].setRealvalue(value);
        }
      }
    }
  }


	/**
	 * When conditionType is not an integer, the value must equal conditionVal exactly. A null
	 * value passes. Types 2 and above require both values to be numbers, or the check fails. The
	 * types are: 1 equals, 2 contains, 3 >=, 4 <=, 5 >, 6 <. For example, type 3 with "12" against
	 * "10" passes. An integer type outside 1-6 passes.
	 */
	private static boolean execConditionType(String value , String conditionValue,  String conditionType) {
		boolean flag = true ;
		
		if(!Tool.isInt(conditionType)) {
			flag = conditionValue.equals(value);
		} else {
			if(value == null) {
				return flag;
			}
			if(Integer.parseInt(conditionType) > 1) {
				if(!Tool.isDouble(value) || !Tool.isDouble(conditionValue)) {
					flag = false;
					return flag;
				}
			}
			switch(Integer.parseInt(conditionType)) {
			case 1:
				flag = conditionValue.equals(value);
				break ;
			case 2:
				flag = value.contains(conditionValue);
				break ;
			case 3:
				flag = (Double.parseDouble(value) >= Double.parseDouble(conditionValue)) ;
				break ;
			case 4:
				flag = (Double.parseDouble(value) <= Double.parseDouble(conditionValue)) ;
				break ;
			case 5:
				flag = (Double.parseDouble(value) > Double.parseDouble(conditionValue)) ;
				break ;
			case 6:
				flag = (Double.parseDouble(value) < Double.parseDouble(conditionValue)) ;
				break ;
			}
		}
		return flag ;
	}

  /**
   * N is replaced by the table's row or column count, and the expression is evaluated. The double
   * result is truncated, so "N/2" with 5 rows gives 2.
   */
  private static int parseParam(ReportTable reportTable, String param, String rowOrcol) {
    int returnint = 0;
    ReportCell[][] cells = reportTable.getReportCells();
    int rows = cells.length;
    int cols = cells[0].length;
    if ("row".equalsIgnoreCase(rowOrcol)) {
      param = param.replace("N", String.valueOf(rows));
    } else if ("col".equalsIgnoreCase(rowOrcol)) {
      param = param.replace("N", String.valueOf(cols));
    }
    JEP parser = new JEP();
    parser.parseExpression(param);
    returnint = (int) parser.getValue();
    return returnint;
  }
}
