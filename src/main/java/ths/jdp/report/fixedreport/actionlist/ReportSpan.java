/*
 * Merges cells of a ReportTable in place, driven by a map of string parameters whose row and
 * column numbers are 1-based and are converted to 0-based indexes. Three kinds of merge are
 * offered: auto merges adjacent cells with the same show value, forced merges a whole given range,
 * and group merges equal values only where reference rows or columns allow it. The methods
 * suffixed New, together with setAutoColCombine, walk the ReportRow lists and record merges
 * through ReportTool.setBeMergedCell and setMergeCell, using getStrToList to parse index lists and
 * getMaxMinRow to widen forced ranges. The remaining methods write colspan and rowspan directly on
 * the cells, where a span of 0 marks a cell absorbed by an earlier anchor. The class keeps no
 * state of its own, so each call acts on the table as earlier calls left it.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.common.util.ReportTool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

public class ReportSpan {

    /**
     * Turns a comma-separated list of 1-based numbers into a set of 0-based indexes, keeping only
     * entries Tool.isInt accepts that are at least 1; for example "3,1,x,0,3" gives {2, 0}.
     * Duplicates collapse, and callers get the HashSet's iteration order, not the order of the
     * text. A null str fails on contains.
     */
    public static HashSet<Integer> getStrToList(String str) {
        HashSet<Integer> set = new HashSet<Integer>();

        if (str.contains(",")) {
            String[] rowArr = str.split(",");
            for (int i = 0; i < rowArr.length; i++) {
                if (Tool.isInt(rowArr[i]) && (Integer.parseInt(rowArr[i]) - 1 >= 0)) {
                    set.add(Integer.parseInt(rowArr[i]) - 1);
                }
            }
        } else {
            // Without a comma the whole string is treated as one number, so the same rules apply
            // as in the loop above.
            if (Tool.isInt(str) && (Integer.parseInt(str) - 1 >= 0)) {
                set.add(Integer.parseInt(str) - 1);
            }
        }

        return set;
    }

    /**
     * 获取该扫描区域内的最大范围边界
     * 
     * @param reportTable
     * @param range 扫描区域(stRow, stCol, endRow, endCol)
     */
    public static Map<String, Integer> getMaxMinRow(ReportTable reportTable, Map<String, Integer> range) {

        // Keeps the bounds as they were when this pass started; they fix the loop limits and are
        // compared at the end to decide whether another pass is needed.
        int stRowNow = range.get("stRow");
        int stColNow = range.get("stCol");
        int endRowNow = range.get("endRow");
        int endColNow = range.get("endCol");

        // The loops use the starting bounds, so cells that come into the range during this pass
        // are only scanned by the recursive call.
        for (int i = stRowNow; i <= endRowNow; i++) {
            ReportRow reportRow = reportTable.getReportRows().get(i);
            for (int j = stColNow; j <= endColNow; j++) {
                ReportCell reportCel = reportRow.getReportCells().get(j);
                // The test is against the range's current endRow, so the farthest-reaching span
                // wins; for example a cell in row 2 with rowspan 3 while endRow is 2 gives 2 + 3 >
                // 2, and endRow becomes 4.
                if (reportCel.getRowspan() > 1 && i + reportCel.getRowspan() > (Integer) range.get("endRow")) {
                    range.put("endRow", i + reportCel.getRowspan() - 1);
                }
                if (reportCel.getColspan() > 1 && j + reportCel.getColspan() > (Integer) range.get("endCol")) {
                    range.put("endCol", j + reportCel.getColspan() - 1);
                }
                // A cell whose mergerow and mergecol are both non-negative points to an anchor,
                // and the range start is pulled back so that anchor is inside it.
                if (reportCel.getMergecol() >= 0 && reportCel.getMergerow() >= 0) {
                    if (reportCel.getMergerow() < range.get("stRow")) {
                        range.put("stRow", reportCel.getMergerow());
                    }
                    if (reportCel.getMergecol() < range.get("stCol")) {
                        range.put("stCol", reportCel.getMergecol());
                    }
                }
            }
        }

        // Each pass only moves starts down and ends up, so recursion repeats until a pass changes
        // nothing. The map passed in is updated and returned, and must hold all four keys, or
        // unboxing a missing one throws.
        if (stRowNow != range.get("stRow") || stColNow != range.get("stCol") || endRowNow != range.get("endRow")
                || endColNow != range.get("endCol")) {
            range = getMaxMinRow(reportTable, range);
        }

        return range;
    }

    /**
     * Merges, within each listed row, runs of visible neighbouring cells that have the same show
     * value (ignoring case) and the same rowspan.
     */
    public static void setAutoSpanRowNew(ReportTable reportTable, HashMap<String, String> paramMap) {
        // The "row" key must be present, since getStrToList calls contains on it.
        String rowStr = paramMap.get("row");

        HashSet<Integer> rows = getStrToList(rowStr);
        for (Integer row : rows) {

            ReportRow reportRow = reportTable.getReportRows().get(row);

            int startCol = 0;
            int endCol = reportRow.getReportCells().size() - 1;
            // startCol is advanced by the width each step consumes, so one pass covers the row
            // from left to right.
            while (startCol <= endCol) {
                ReportCell reportcel = reportRow.getReportCells().get(startCol);
                // Hidden cells cannot start a run and are stepped over one at a time.
                if (reportcel.isHidden()) {
                    startCol++;
                    continue;
                }
                int colspan = reportcel.getColspan();
                // A non-zero colspan makes this cell the head of a new run; a colspan of 0 means
                // it belongs to an earlier merge and is handled in the else branch.
                if (colspan != 0) {
                    int i = startCol + 1;
                    for (; i <= endCol; i++) {
                        ReportCell nextReportcel = reportRow.getReportCells().get(i);
                        // Hidden neighbours and neighbours with a zero span are stepped over
                        // without ending the run and add nothing to the width.
                        if (nextReportcel.isHidden() || nextReportcel.getColspan() == 0 || nextReportcel.getRowspan() == 0) {
                            continue;
                        }
                        if (!reportcel.getShowvalue().equalsIgnoreCase(nextReportcel.getShowvalue()) || nextReportcel.getRowspan() != reportcel.getRowspan()) {
                            break;
                        }
                        // Widths add up; for cells A(1), A(1), B(1) in columns 0 to 2 the run
                        // stops at B with colspan 2, so the next head is column 2.
                        colspan += (nextReportcel.getColspan());
                        ReportTool.setBeMergedCell(nextReportcel, reportcel);
                    }
                    // The step is the summed colspan, not the index i where the scan stopped.
                    startCol += colspan;
                    ReportTool.setMergeCell(reportcel, colspan, null);
                } else {
                    // A covered cell finds its anchor through the table's two-dimensional cell
                    // array at mergerow and mergecol, and following equal cells are attached to
                    // that anchor. setMergeCell is not called on the anchor here.
                    ReportCell mergeCol = reportTable.getReportCells()[reportcel.getMergerow()][reportcel.getMergecol()];
                    int i = startCol + 1;
                    for (; i <= endCol; i++) {
                        ReportCell nextReportcel = reportRow.getReportCells().get(i);
                        if (nextReportcel.isHidden()) {
                            continue;
                        }
                        if (!reportcel.getShowvalue().equalsIgnoreCase(nextReportcel.getShowvalue()) || nextReportcel.getRowspan() != reportcel.getRowspan()) { // 值或行跨度与当前单元不一致,不能再继续,因此中断循环
                            break;
                        }
                        ReportTool.setBeMergedCell(nextReportcel, mergeCol);
                    }
                    // Resumes at the cell that broke the run, or just past endCol if none did.
                    startCol = i;
                }
            }
        }

    }

    /**
     * Works like setAutoSpanRowNew, but over a rectangle of rows and columns given as startRow,
     * endRow, startCol and endCol, and it also attaches zero-span neighbours to the current head.
     */
    public static void setAutoColCombine(ReportTable reportTable, HashMap<String, String> paramMap) {
        // String.valueOf turns a missing key into the text "null" before Tool.isNull examines it.
        String startColStr = String.valueOf(paramMap.get("startCol"));
        String endColStr = String.valueOf(paramMap.get("endCol"));

        String startRowStr = String.valueOf(paramMap.get("startRow"));
        String endRowStr = String.valueOf(paramMap.get("endRow"));

        // Bounds are converted to 0-based. The end row is capped at the last row, so "50" on a
        // 10-row table gives 9; the start row is not capped.
        int startRow = (Tool.isNull(startRowStr) ? 0 : Integer.parseInt(startRowStr) - 1);
        int endRow = (Tool.isNull(endRowStr) ? reportTable.getReportRows().size() - 1 : Math.min(Integer.parseInt(endRowStr) - 1, reportTable
                .getReportRows().size() - 1));

        ArrayList<ReportRow> reportRows = reportTable.getReportRows();

        // Collects every row index in the range; the loop advances startRow itself, so it is not
        // reused afterwards.
        HashSet<Integer> rows = new HashSet<Integer>();
        for (; startRow <= endRow; startRow++) {
            rows.add(startRow);
        }
        for (Integer row : rows) {
            ReportRow reportRow = reportRows.get(row);
            // Column bounds are computed again for each row, because the cap on endCol uses that
            // row's own cell count.
            int startCol = (Tool.isNull(startColStr) ? 0 : Integer.parseInt(startColStr) - 1);
            int endCol = (Tool.isNull(endColStr) ? reportRow.getReportCells().size() - 1 : Math.min(Integer.parseInt(endColStr) - 1, reportRow.getReportCells()
                    .size() - 1));
            while (startCol <= endCol) {
                ReportCell reportcel = reportRow.getReportCells().get(startCol);
                if (reportcel.isHidden()) {
                    startCol++;
                    continue;
                }
                int colspan = reportcel.getColspan();
                if (colspan != 0) {
                    int i = startCol + 1;
                    for (; i <= endCol; i++) {
                        ReportCell nextReportcel = reportRow.getReportCells().get(i);
                        if (nextReportcel.isHidden() || nextReportcel.getColspan() == 0 || nextReportcel.getRowspan() == 0) {
                            // Unlike setAutoSpanRowNew, a neighbour with a zero colspan or rowspan
                            // is also handed to setBeMergedCell with the current head. Hidden
                            // neighbours with non-zero spans are only skipped.
                            if ((nextReportcel.getColspan() == 0 || nextReportcel.getRowspan() == 0)) {
                                ReportTool.setBeMergedCell(nextReportcel, reportcel);
                            }
                            continue;
                        }
                        if (!reportcel.getShowvalue().equalsIgnoreCase(nextReportcel.getShowvalue()) || nextReportcel.getRowspan() != reportcel.getRowspan()) {
                            break;
                        }
                        colspan += nextReportcel.getColspan();
                        ReportTool.setBeMergedCell(nextReportcel, reportcel);
                    }
                    startCol += colspan;
                    ReportTool.setMergeCell(reportcel, colspan, null);
                } else {
                    ReportCell mergeCol = reportTable.getReportCells()[reportcel.getMergerow()][reportcel.getMergecol()];
                    int i = startCol + 1;
                    for (; i <= endCol; i++) {
                        ReportCell nextReportcel = reportRow.getReportCells().get(i);
                        if (nextReportcel.isHidden()) {
                            continue;
                        }
                        if (!reportcel.getShowvalue().equalsIgnoreCase(nextReportcel.getShowvalue()) || nextReportcel.getRowspan() != reportcel.getRowspan()) { // 值或行跨度与当前单元不一致,不能再继续,因此中断循环
                            break;
                        }
                        ReportTool.setBeMergedCell(nextReportcel, mergeCol);
                    }
                    startCol = i;
                }
            }
        }

    }

    /**
     * For each listed column, runs down the rows and merges runs of cells with the same show value
     * (ignoring case) and the same colspan, adding up their rowspans.
     */
    public static void setAutoSpanColNew(ReportTable reportTable, HashMap<String, String> paramMap) {
        String colStr = paramMap.get("col");
        HashSet<Integer> cols = getStrToList(colStr);
        for (Integer col : cols) {
            int startRow = 0;
            int endRow = reportTable.getReportRows().size() - 1;
            while (startRow <= endRow) {
                // The head cell is taken as it is, with no hidden check, unlike the row variants.
                ReportCell reportcel = reportTable.getReportRows().get(startRow).getReportCells().get(col);
                int rowspan = reportcel.getRowspan();
                int i = startRow + 1;
                for (; i <= endRow; i++) {
                    ReportCell nextReportcel = reportTable.getReportRows().get(i).getReportCells().get(col);
                    if (nextReportcel.isHidden() || nextReportcel.getColspan() == 0 || nextReportcel.getRowspan() == 0) {
                        continue;
                    }
                    if (!reportcel.getShowvalue().equalsIgnoreCase(nextReportcel.getShowvalue()) || nextReportcel.getColspan() != reportcel.getColspan()) {
                        break;
                    }
                    rowspan += (nextReportcel.getRowspan());
                    ReportTool.setBeMergedCell(nextReportcel, reportcel);
                }
                // Math.max keeps the loop moving when the head's rowspan is 0; for example a
                // covered cell that starts no run still advances one row.
                startRow += Math.max(rowspan, 1);
                // setMergeCell is called for every head, including those whose rowspan sum is 0.
                ReportTool.setMergeCell(reportcel, null, rowspan);
            }
        }
    }

    /**
     * Merges one row's columns fromcol to tocol into a single block, with no check on values;
     * fromcol and tocol default to the whole row. Nothing happens unless row is an integer.
     */
    public static void setForcedSpanRowNew(ReportTable reportTable, HashMap<String, String> paramMap) {

        String row = paramMap.get("row");
        String fromCol = paramMap.get("fromcol");
        String toCol = paramMap.get("tocol");

        if (!Tool.isNull(row) && Tool.isInt(row)) {
            int rowNum = Integer.parseInt(row) - 1;
            ReportRow reportRow = reportTable.getReportRows().get(rowNum);
            int fromColNum = Tool.isNull(fromCol) ? 0 : Integer.parseInt(fromCol) - 1;
            int toColNum = Tool.isNull(toCol) ? reportRow.getReportCells().size() - 1 : Integer.parseInt(toCol) - 1;

            // The seed range is one row high; getMaxMinRow widens it until every span touching it
            // lies inside.
            Map<String, Integer> range = new HashMap<String, Integer>();
            range.put("stRow", rowNum);
            range.put("stCol", fromColNum);
            range.put("endRow", rowNum);
            range.put("endCol", toColNum);

            range = getMaxMinRow(reportTable, range);

            // The anchor is the top-left cell of the widened range.
            ReportCell reportcel = reportTable.getReportRows().get(range.get("stRow")).getReportCells().get(range.get("stCol"));

            // Height is the anchor's rowspan plus the rowspans of visible, non-zero cells below it
            // in the anchor column; for example range rows 3 to 5 with rowspan 1 each gives 3.
            int rowspan = reportcel.getRowspan();
            for (int i = range.get("stRow") + 1; i <= range.get("endRow"); i++) {
                ReportCell reportcell = reportTable.getReportRows().get(i).getReportCells().get(range.get("stCol"));
                if (!reportcell.isHidden() && reportcell.getRowspan() != 0 && reportcell.getColspan() != 0) {
                    rowspan += reportcell.getRowspan();
                }
            }

            // Width is found the same way along the anchor row.
            int colspan = reportcel.getColspan();
            for (int i = range.get("stCol") + 1; i <= range.get("endCol"); i++) {
                ReportCell reportcell = reportTable.getReportRows().get(range.get("stRow")).getReportCells().get(i);
                if (!reportcell.isHidden() && reportcell.getRowspan() != 0 && reportcell.getColspan() != 0) {
                    colspan += reportcell.getColspan();
                }
            }

            // Every cell of the range is handed to setBeMergedCell with the anchor, the anchor
            // itself included, and setMergeCell runs on the anchor only after this loop.
            for (int i = range.get("stRow"); i <= range.get("endRow"); i++) {
                for (int j = range.get("stCol"); j <= range.get("endCol"); j++) {
                    ReportTool.setBeMergedCell(reportTable.getReportRows().get(i).getReportCells().get(j), reportcel);
                }
            }

            ReportTool.setMergeCell(reportcel, colspan, rowspan);

        }

    }

    /**
     * Performs the same widened forced merge as setForcedSpanRowNew, once for each integer entry
     * in a comma-separated col list. Entries that are not integers are skipped.
     */
    public static void setForcedSpanColNew(ReportTable reportTable, HashMap<String, String> paramMap) {
        String colStr = paramMap.get("col");
        String fromRow = paramMap.get("fromrow");
        String toRow = paramMap.get("torow");
        if (!Tool.isNull(colStr)) {
            String[] cols = colStr.split(",");
            for (String col : cols) {
                if (Tool.isInt(col)) {
                    int colNum = Integer.parseInt(col) - 1;
                    // Every column uses the same fromrow and torow, defaulting to the whole table
                    // height.
                    int fromRowNum = Tool.isNull(fromRow) ? 0 : Integer.parseInt(fromRow) - 1;
                    int toRowNum = Tool.isNull(toRow) ? reportTable.getReportRows().size() - 1 : Integer.parseInt(toRow) - 1;

                    Map<String, Integer> range = new HashMap<String, Integer>();
                    range.put("stRow", fromRowNum);
                    range.put("stCol", colNum);
                    range.put("endRow", toRowNum);
                    range.put("endCol", colNum);

                    // Each column gets its own range, so a later column is widened against the
                    // merges already made for earlier ones.
                    range = getMaxMinRow(reportTable, range);

                    ReportCell reportcel = reportTable.getReportRows().get(range.get("stRow")).getReportCells().get(range.get("stCol"));

                    int rowspan = reportcel.getRowspan();

                    for (int i = range.get("stRow") + 1; i <= range.get("endRow"); i++) {
                        ReportCell reportcell = reportTable.getReportRows().get(i).getReportCells().get(range.get("stCol"));
                        if (!reportcell.isHidden() && reportcell.getRowspan() != 0 && reportcell.getColspan() != 0) {
                            rowspan += reportcell.getRowspan();
                        }
                    }

                    int colspan = reportcel.getColspan();
                    for (int i = range.get("stCol") + 1; i <= range.get("endCol"); i++) {
                        ReportCell reportcell = reportTable.getReportRows().get(range.get("stRow")).getReportCells().get(i);
                        if (!reportcell.isHidden() && reportcell.getRowspan() != 0 && reportcell.getColspan() != 0) {
                            colspan += reportcell.getColspan();
                        }
                    }

                    for (int i = range.get("stRow"); i <= range.get("endRow"); i++) {
                        for (int j = range.get("stCol"); j <= range.get("endCol"); j++) {
                            ReportTool.setBeMergedCell(reportTable.getReportRows().get(i).getReportCells().get(j), reportcel);
                        }
                    }

                    ReportTool.setMergeCell(reportcel, colspan, rowspan);

                }
            }

        }

    }

    /**
     * Merges equal neighbouring cells in one row, like the auto merge, but a run also stops at any
     * column where a reference row starts a block of its own.
     */
    public static void setGroupSpanRowNew(ReportTable reportTable, HashMap<String, String> paramMap) {
        String row = paramMap.get("row");
        String fromCol = paramMap.get("fromcol");
        String toCol = paramMap.get("tocol");
        String reference = paramMap.get("reference");

        if (!Tool.isNull(row) && Tool.isInt(row)) {

            int rowNum = Integer.parseInt(row) - 1;
            // 分组引用
            HashSet<Integer> references = getStrToList(Tool.isNull(reference) ? "" : reference);

            ReportRow reportRow = reportTable.getReportRows().get(rowNum);
            // Here Tool.isInt picks the default, so a non-numeric fromcol or tocol falls back to
            // the row's bounds instead of throwing.
            int fromColNum = Tool.isInt(fromCol) ? Integer.parseInt(fromCol) - 1 : 0;
            int toColNum = Tool.isInt(toCol) ? Integer.parseInt(toCol) - 1 : reportRow.getReportCells().size() - 1;

            while (fromColNum <= toColNum) {
                // The head is not checked for being hidden; a covered head adds no width, and the
                // Math.max below still moves on one column.
                ReportCell reportcel = reportRow.getReportCells().get(fromColNum);
                int colspan = reportcel.getColspan();

                for (int i = fromColNum + 1; i <= toColNum; i++) {
                    ReportCell nextReportcel = reportRow.getReportCells().get(i);
                    if (nextReportcel.isHidden() || nextReportcel.getColspan() == 0 || nextReportcel.getRowspan() == 0) {
                        continue;
                    }
                    boolean flag = true;
                    // A reference cell with colspan greater than 0 at column i starts a block
                    // there, so the group boundary stops the run. For example, reference colspans
                    // 2, 0, 1 under values A A A merge columns 0 and 1 and stop at 2.
                    for (Integer referenceNumber : references) {
                        if (reportTable.getReportRows().get(referenceNumber).getReportCells().get(i).getColspan() > 0) {
                            flag = false;
                            break;
                        }
                    }

                    if (!flag || !reportcel.getShowvalue().equalsIgnoreCase(nextReportcel.getShowvalue()) || reportcel.getRowspan() != nextReportcel.getRowspan()) {
                        break;
                    }

                    // Reads the same cell as nextReportcel, adding its colspan to the running
                    // width.
                    colspan += reportRow.getReportCells().get(i).getColspan();
                    ReportTool.setBeMergedCell(nextReportcel, reportcel);
                }
                // Math.max guarantees a step of at least one column even when the head's colspan
                // is 0.
                fromColNum += Math.max(colspan, 1);
                ReportTool.setMergeCell(reportcel, colspan, null);
            }
        }
    }

    /**
     * Vertical form of setGroupSpanRowNew: merges equal cells down one column, stopping where a
     * reference column starts a block of its own.
     */
    public static void setGroupSpanColNew(ReportTable reportTable, HashMap<String, String> paramMap) {
        String col = paramMap.get("col");
        String fromRow = paramMap.get("fromrow");
        String toRow = paramMap.get("torow");
        String reference = paramMap.get("reference");

        if (!Tool.isNull(col) && Tool.isInt(col)) {
            int colNum = Integer.parseInt(col) - 1;
            HashSet<Integer> references = getStrToList(Tool.isNull(reference) ? "" : reference);
            int fromRowNum = Tool.isInt(fromRow) ? Integer.parseInt(fromRow) - 1 : 0;
            int toRowNum = Tool.isInt(toRow) ? Integer.parseInt(toRow) - 1 : reportTable.getReportRows().size() - 1;

            while (fromRowNum <= toRowNum) {
                ReportCell reportcel = reportTable.getReportRows().get(fromRowNum).getReportCells().get(colNum);
                int rowspan = reportcel.getRowspan();
                for (int i = fromRowNum + 1; i <= toRowNum; i++) {
                    ReportCell nextReportcel = reportTable.getReportRows().get(i).getReportCells().get(colNum);
                    if (nextReportcel.isHidden() || nextReportcel.getRowspan() == 0 || nextReportcel.getColspan() == 0) {
                        continue;
                    }
                    boolean flag = true;

                    // A reference cell with rowspan greater than 0 in row i marks a new group
                    // there, so the run stops.
                    for (Integer referenceNumber : references) {
                        if (reportTable.getReportRows().get(i).getReportCells().get(referenceNumber).getRowspan() > 0) {
                            flag = false;
                            break;
                        }
                    }

                    // Values are compared ignoring case, and colspans must match so that the
                    // merged block stays rectangular.
                    if (!flag || !reportcel.getShowvalue().equalsIgnoreCase(nextReportcel.getShowvalue()) || reportcel.getColspan() != nextReportcel.getColspan()) {
                        break;
                    }
                    rowspan += nextReportcel.getRowspan();
                    ReportTool.setBeMergedCell(nextReportcel, reportcel);
                }
                // Steps past the merged rows, and always by at least one row.
                fromRowNum += Math.max(rowspan, 1);
                ReportTool.setMergeCell(reportcel, null, rowspan);
            }
        }
    }

    /**
     * 根据对应值横向合并
     * @param reportTable
     * @param paramMap
     */
    public static void setAutoSpanRow(ReportTable reportTable, HashMap<String, String> paramMap) {
        // The "row" key is required; a null value fails on contains.
        String row = paramMap.get("row");
        String fromcol = paramMap.get("fromcol");

        // fromcol only sets where the scan starts; a missing or non-integer value starts at column
        // 0.
        int fromcol_int = 0;

        if (!Tool.isNull(fromcol) && Tool.isInt(fromcol)) {
            fromcol_int = Integer.parseInt(fromcol) - 1;
        }

        // Parses the same way as getStrToList, but keeps the input order and any duplicates.
        ArrayList<Integer> scopeArr = new ArrayList<Integer>();
        if (row.contains(",")) {
            String[] rowArr = row.split(",");
            for (int i = 0; i < rowArr.length; i++) {
                if (Tool.isInt(rowArr[i]) && (Integer.parseInt(rowArr[i]) - 1 >= 0)) {
                    scopeArr.add(Integer.parseInt(rowArr[i]) - 1);
                }
            }
        } else {
            if (Tool.isInt(row) && (Integer.parseInt(row) - 1 >= 0)) {
                scopeArr.add(Integer.parseInt(row) - 1);
            }
        }

        // Works on the two-dimensional cell array and uses row 0's width for every row.
        ReportCell[][] reportCells = reportTable.getReportCells();

        for (int i = 0; i < scopeArr.size(); i++) {
            int rownum = scopeArr.get(i);
            // Only cells with colspan above 0 start a run; cells zeroed by an earlier run are
            // skipped. For A A A B this gives colspan 3 at column 0 and then handles B.
            for (int j = fromcol_int; j < reportCells[0].length; j++) {
                ReportCell reportCell = reportCells[rownum][j];
                if (reportCell.getColspan() > 0) {
                    checkRowShowValue(reportCell, reportCells);
                }
            }
        }
    }

    /**
     * 检查从指定单元格开始的行是否有相同的对应值,如果找到对应值一样的连续单元格,则进行记录
     * @param reportCell
     * @param reportCells
     */
    private static void checkRowShowValue(ReportCell reportCell, ReportCell[][] reportCells) {
        // Locates the run by the cell's own rowid and colid, so these must match its place in the
        // array. Comparison uses equals and is case-sensitive, unlike the New methods.
        String showValue = reportCell.getShowvalue();
        int rowid = reportCell.getRowid();
        int colid = reportCell.getColid();

        int i = colid + 1;

        // The run may reach the end of the row. Each absorbed cell adds exactly 1 whatever its own
        // colspan, and hidden cells are not treated differently.
        while (i < reportCells[0].length && showValue.equals(reportCells[rowid][i].getShowvalue())) {
            reportCells[rowid][i].setColspan(0);
            reportCell.setColspan(reportCell.getColspan() + 1);
            ++i;
        }
    }

    /**
     * 根据对应值纵向合并,范围由fromrow和torow指定
     * @param reportTable
     * @param paramMap
     */
    public static void setAutoSpanCol(ReportTable reportTable, HashMap<String, String> paramMap) {
        // The "col" key is required, since contains is called on it.
        String col = paramMap.get("col");
        String fromRow = paramMap.get("fromrow");
        String toRow = paramMap.get("torow");
        int fromNum = 0;
        int toNum = 0;
        // fromrow is parsed with Integer.valueOf, so a non-numeric value throws; values of 0 or
        // less start at row 0.
        if (null != fromRow && fromRow.trim().length() > 0)
            fromNum = Integer.valueOf(fromRow) > 0 ? Integer.valueOf(fromRow) - 1 : 0;

        ArrayList<Integer> scopeArr = new ArrayList<Integer>();
        if (col.contains(",")) {
            String[] colArr = col.split(",");
            for (int i = 0; i < colArr.length; i++) {
                if (Tool.isInt(colArr[i]) && (Integer.parseInt(colArr[i]) - 1 >= 0)) {
                    scopeArr.add(Integer.parseInt(colArr[i]) - 1);
                }
            }
        } else {
            if (Tool.isInt(col) && (Integer.parseInt(col) - 1 >= 0)) {
                scopeArr.add(Integer.parseInt(col) - 1);
            }
        }

        ReportCell[][] reportCells = reportTable.getReportCells();
        // toNum is an exclusive bound. torow "5" gives num 4, so rows 0 to 3 are scanned, and a
        // torow not above fromNum falls back to the full height.
        int cellsLength = reportCells.length;
        if (null != toRow && toRow.trim().length() > 0) {
            int num = Integer.valueOf(toRow) > 0 ? Integer.valueOf(toRow) - 1 : 0;
            toNum = num > fromNum ? num : cellsLength;
        } else {
            toNum = cellsLength;
        }

        for (int i = 0; i < scopeArr.size(); i++) {
            int colnum = scopeArr.get(i);
            // Only the start cells are limited to this range; checkColShowValue may extend a run
            // past toNum.
            for (int j = fromNum; j < toNum; j++) {
                ReportCell reportCell = reportCells[j][colnum];
                if (reportCell.getRowspan() > 0) {
                    checkColShowValue(reportCell, reportCells);
                }
            }
        }
    }

    /**
     * 检查从指定单元格开始的列是否有相同的对应值,如果找到对应值一样的连续单元格,则进行记录
     * @param reportCell
     * @param reportCells
     */
    private static void checkColShowValue(ReportCell reportCell, ReportCell[][] reportCells) {
        // Vertical twin of checkRowShowValue: identical values below (case-sensitive) are zeroed
        // and each adds 1 to the head's rowspan, down to the last row at most.
        String showValue = reportCell.getShowvalue();
        int rowid = reportCell.getRowid();
        int colid = reportCell.getColid();

        int i = rowid + 1;

        while (i < reportCells.length && showValue.equals(reportCells[i][colid].getShowvalue())) {
            reportCells[i][colid].setRowspan(0);
            reportCell.setRowspan(reportCell.getRowspan() + 1);
            ++i;
        }
    }

    /**
     * 强制横向合并
     * @param reportTable
     * @param paramMap
     */
    public static void setForcedSpanRow(ReportTable reportTable, HashMap<String, String> paramMap) {

        // Merges columns fromcol to tocol of one row without comparing values, summing every
        // colspan, zeros included, into the first cell.
        String row = paramMap.get("row");
        String fromCol = paramMap.get("fromcol");
        String toCol = paramMap.get("tocol");

        if (!Tool.isNull(row) && Tool.isInt(row)) {
            int rowNum = Integer.parseInt(row) - 1;
            ReportRow reportRow = reportTable.getReportRows().get(rowNum);
            int fromColNum = Tool.isNull(fromCol) ? 0 : Integer.parseInt(fromCol) - 1;
            int toColNum = Tool.isNull(toCol) ? reportRow.getReportCells().size() - 1 : Integer.parseInt(toCol) - 1;

            // For example, colspans 1, 2, 1 over columns 0 to 2 give 4 on column 0, and the other
            // two become 0.
            int colspan = reportRow.getReportCells().get(fromColNum).getColspan();

            for (int i = fromColNum + 1; i <= toColNum; i++) {
                colspan = colspan + reportRow.getReportCells().get(i).getColspan();
                // Each absorbed cell is zeroed as it is counted, so the anchor's new width is
                // written only after the loop.
                reportRow.getReportCells().get(i).setColspan(0);
            }

            reportRow.getReportCells().get(fromColNum).setColspan(colspan);
        }
    }

    /**
     * 强制竖向合并
     * @param reportTable
     * @param paramMap
     */
    public static void setForcedSpanCol(ReportTable reportTable, HashMap<String, String> paramMap) {
        // Vertical twin of setForcedSpanRow: sums rowspans from fromrow to torow into the first
        // cell of the column and zeroes the rest.
        String col = paramMap.get("col");
        String fromRow = paramMap.get("fromrow");
        String toRow = paramMap.get("torow");

        if (!Tool.isNull(col) && Tool.isInt(col)) {
            int colNum = Integer.parseInt(col) - 1;

            int fromRowNum = Tool.isNull(fromRow) ? 0 : Integer.parseInt(fromRow) - 1;
            int toRowNum = Tool.isNull(toRow) ? reportTable.getReportRows().size() - 1 : Integer.parseInt(toRow) - 1;

            int rowspan = reportTable.getReportRows().get(fromRowNum).getReportCells().get(colNum).getRowspan();

            for (int i = fromRowNum + 1; i <= toRowNum; i++) {
                rowspan += reportTable.getReportRows().get(i).getReportCells().get(colNum).getRowspan();
                reportTable.getReportRows().get(i).getReportCells().get(colNum).setRowspan(0);
            }
            reportTable.getReportRows().get(fromRowNum).getReportCells().get(colNum).setRowspan(rowspan);
        }
    }

    /**
     * 按分组合并
     * @param reportTable
     * @param paramMap
     */
    public static void setGroupSpanRow(ReportTable reportTable, HashMap<String, String> paramMap) {
        // Merges equal values along one row, but only across columns where the single reference
        // row has a zero colspan, that is, where the reference is covered by a block starting to
        // the left.
        String row = paramMap.get("row");
        String fromCol = paramMap.get("fromcol");
        String toCol = paramMap.get("tocol");
        String reference = paramMap.get("reference");
        int colspan;

        if (!Tool.isNull(row) && Tool.isInt(row)) {
            int rowNum = Integer.parseInt(row) - 1;
            // reference is parsed with Integer.parseInt and must be a single number; when absent,
            // -1 means no reference row.
            int referenceNum = Tool.isNull(reference) ? -1 : Integer.parseInt(reference) - 1;
            ReportRow reportRow = reportTable.getReportRows().get(rowNum);
            ReportRow referenceRow = referenceNum < 0 ? null : reportTable.getReportRows().get(referenceNum);
            int fromColNum = Tool.isNull(fromCol) ? 0 : Integer.parseInt(fromCol) - 1;
            int toColNum = Tool.isNull(toCol) ? reportRow.getReportCells().size() - 1 : Integer.parseInt(toCol) - 1;
            while (fromColNum <= toColNum) {
                ReportCell reportcel = reportRow.getReportCells().get(fromColNum);
                // Each run starts at width 1, whatever the head's current colspan.
                colspan = 1;

                for (int i = fromColNum + 1; i <= toColNum; i++) {
                    ReportCell referenceCel = referenceRow == null ? null : referenceRow.getReportCells().get(i);
                    // Column i joins only if the reference cell there is covered, or there is no
                    // reference, and the value matches ignoring case. For example, reference
                    // colspans 2, 0 with values A, A merge into width 2.
                    if ((referenceCel == null || referenceCel.getColspan() == 0) && reportcel.getShowvalue().equalsIgnoreCase(reportRow.getReportCells().get(i).getShowvalue())) {
                        reportRow.getReportCells().get(i).setColspan(0);
                        colspan++;
                    } else {
                        break;
                    }
                }
                // Steps past every column the run covered, so each column is visited as a head at
                // most once.
                fromColNum += colspan;
                reportcel.setColspan(colspan);
            }
        }
    }

    /**
     * 按分组合并
     * @param reportTable
     * @param paramMap
     */
    public static void setGroupSpanCol(ReportTable reportTable, HashMap<String, String> paramMap) {
        // Vertical form of setGroupSpanRow: equal values in one column merge only across rows
        // where the reference column's cell has rowspan 0.
        String col = paramMap.get("col");
        String fromRow = paramMap.get("fromrow");
        String toRow = paramMap.get("torow");
        String reference = paramMap.get("reference");
        int rowspan;
        if (!Tool.isNull(col) && Tool.isInt(col)) {
            int colNum = Integer.parseInt(col) - 1;
            int referenceNum = Tool.isNull(reference) ? -1 : Integer.parseInt(reference) - 1;
            int fromRowNum = Tool.isNull(fromRow) ? 0 : Integer.parseInt(fromRow) - 1;
            int toRowNum = Tool.isNull(toRow) ? reportTable.getReportRows().size() - 1 : Integer.parseInt(toRow) - 1;
            while (fromRowNum <= toRowNum) {
                ReportCell reportcel = reportTable.getReportRows().get(fromRowNum).getReportCells().get(colNum);
                // Each run starts at height 1, whatever the head's current rowspan.
                rowspan = 1;
                for (int i = fromRowNum + 1; i <= toRowNum; i++) {
                    ReportCell referenceCel = referenceNum < 0 ? null : reportTable.getReportRows().get(i).getReportCells().get(referenceNum);
                    // Without a reference only the values decide; with one, a reference cell with
                    // non-zero rowspan ends the run.
                    if ((referenceCel == null || referenceCel.getRowspan() == 0) && reportcel.getShowvalue().equalsIgnoreCase(reportTable.getReportRows().get(i).getReportCells().get(colNum).getShowvalue())) {
                        reportTable.getReportRows().get(i).getReportCells().get(colNum).setRowspan(0);
                        rowspan += 1;
                    } else {
                        break;
                    }
                }
                fromRowNum += rowspan;
                reportcel.setRowspan(rowspan);
            }
        }
    }
}
