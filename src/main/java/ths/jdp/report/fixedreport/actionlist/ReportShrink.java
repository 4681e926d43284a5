/*
 * Caps runs of equal values in one column so that at most showrownum consecutive rows with the
 * same shown value stay visible, and hides the rest. Merged cells taller than the cap are clipped
 * to that row span and flagged for action. Cells marked as sums are skipped entirely, and they do
 * not reset the run count.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;

import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

//说明：固定报表 setAutoShrink 函数

/* <function>
	<name>setAutoShrink</name>
	<param>
		<fromrow>2</fromrow> 从第2行开始执行
		<col type="int">1</col> 合并第一列
		<showrownum type="int">3</showrownum> 缩减后保留的合并的行数
	</param>
	<javaname>setAutoShrink</javaname>
	<javamethod></javamethod>
	<desc>内容相同的列合并</desc>
</function>*/
public class ReportShrink {
  public static void setAutoShrink(ReportTable reportTable, HashMap<String, String> paramMap) {
    String fromrowstr = paramMap.get("fromrow");
    int fromrow = Integer.valueOf(fromrowstr);
    // fromrow is 1-based. Zero is treated as starting at the second row, index 1.
    fromrow = fromrow == 0 ? 1 : fromrow - 1;

    String colstr = paramMap.get("col");
    int col = Integer.valueOf(colstr);
    col = col == 0 ? 0 : col - 1;

    String showrownumstr = paramMap.get("showrownum");
    int showrownum = Integer.valueOf(showrownumstr);
    // Zero means the default cap of 5. The cap is also stored on the table.
    showrownum = showrownum == 0 ? 5 : showrownum;
    reportTable.setShowRowNum(showrownum);
    ArrayList<ReportRow> oldrows = reportTable.getReportRows();
    int rowsize = oldrows.size();
    String oldvalue = "";
    int shownum = 1;
    for (int j = fromrow; j < rowsize; j++) {
      ReportRow oldrow = oldrows.get(j);
      ReportCell oldcell = oldrow.getReportCells().get(col);
      int rowspan = oldcell.getRowspan();
      String showvalue = oldcell.getShowvalue();
      boolean issum = oldcell.isSum();
      if (!issum) {
        if (rowspan > showrownum) {
          oldcell.setRowspan(showrownum);
          oldcell.setDoaction(true);
        }
        // The run starts from an empty value, so a leading empty cell counts as continuing the
        // run. With a cap of 3, the values A, A, A, A, B hide the fourth A, and B starts a new
        // count.
        if (!oldvalue.equals(showvalue)) {
          oldvalue = showvalue;
          shownum = 1;
        } else if (oldvalue.equals(showvalue)) {
          if (shownum < showrownum) {
            shownum++;
          } else {
            oldrow.setHidden(true);
          }
        }
      }
    }

  }
}
