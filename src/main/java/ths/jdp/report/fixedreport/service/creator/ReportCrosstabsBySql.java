/*
 * Builds a cross-tab grid from three queries and hands it to the report table. A paged row query
 * supplies the row labels and the total count, then an unpaged column query supplies the column
 * labels, and an unpaged data query supplies (row key, column key, value) triples. The labels
 * frame a two-dimensional array, and the triples fill the cells whose first-column and first-row
 * labels match. The caller's page number, size and total are restored before the grid goes to
 * reportTable.Construct.
 */
package ths.jdp.report.fixedreport.service.creator;

import java.util.ArrayList;
import java.util.HashMap;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

public class ReportCrosstabsBySql {
    public static void createReport(ReportTable reportTable, ReportXmlParse xmlParse, Paging page) throws Exception {
        String rowsql = (String) xmlParse.getReportCreator().getParams().get("rowsql");
        String totalsql = (String) xmlParse.getReportCreator().getParams().get("totalsql");
        String colsql = (String) xmlParse.getReportCreator().getParams().get("colsql");
        String datasql = (String) xmlParse.getReportCreator().getParams().get("datasql");
        String datasourcename = xmlParse.getXmldata().getDatasource();

        // The default sort depends on whether rowsql mentions these names, and it only affects the
        // paged row query because it is cleared right after that query.
        if (rowsql.toLowerCase().contains("orderbycol"))
            xmlParse.setDefaultsort("orderbycol");
        else if (rowsql.toLowerCase().contains("key1"))
            xmlParse.setDefaultsort("key1");
        page.setPageSize(xmlParse.getXmldata().getPageSize());

        int pageSize = page.getPageSize();
        int pageNo = page.getPageNum();
        long totalCount = 0;

        ReportDatabase rptdb = new ReportDatabase();
        page = rptdb.getPage(rowsql, page, xmlParse);
        ArrayList<ArrayList<String>> rowlist = (ArrayList<ArrayList<String>>) page.getList();
        totalCount = page.getTotal();
        // Paging is widened to one page of Integer.MAX_VALUE rows and the sort is cleared, so the
        // column and data queries return every row; the saved page number and size are put back
        // before Construct.
        page.setPageSize(Integer.MAX_VALUE);
        page.setPageNum(1);
        xmlParse.setDefaultsort("");

        rowlist = removeRuAndTitle(rowlist);
        // coltitles is the width of each row-label entry, that is, how many leading grid columns
        // hold row labels. rowtitles, below, is the height of the column-label area.
        int coltitles = 0;
        if (rowlist.size() > 0)
            coltitles = rowlist.get(0).size();

        page = rptdb.getPage(colsql, page, xmlParse);
        ArrayList<ArrayList<String>> collist = (ArrayList<ArrayList<String>>) page.getList();
        collist = removeRuAndTitle(collist);
        int rowtitles = 0;
        if (collist.size() > 0)
            rowtitles = collist.get(0).size();

        page = rptdb.getPage(datasql, page, xmlParse);
        ArrayList<ArrayList<String>> datalist = (ArrayList<ArrayList<String>>) page.getList();
        datalist = removeRuAndTitle(datalist);

        // Example: 3 row entries of 1 label and 4 column entries of 2 labels give a 5 x 5 grid.
        // Rows 0-1 hold column labels, column 0 holds row labels, and the top-left 2 x 1 corner
        // stays null.
        String[][] frameArr = new String[rowlist.size() + rowtitles][collist.size() + coltitles];

        String value = "";

        for (int i = 0; i < rowlist.size(); i++) {
            ArrayList<String> row = rowlist.get(i);
            for (int j = 0; j < row.size(); j++) {
                frameArr[i + rowtitles][j] = row.get(j).trim();
            }
        }
        for (int i = 0; i < collist.size(); i++) {
            ArrayList<String> col = collist.get(i);
            for (int j = 0; j < col.size(); j++) {
                // Column entries are transposed: entry i becomes grid column i + coltitles, with
                // its labels running down from row 0.
                frameArr[j][i + coltitles] = col.get(j).trim();
            }
        }

        HashMap<String, String> dataMap = new HashMap<String, String>();
        for (int i = 0; i < datalist.size(); i++) {
            ArrayList<String> data = datalist.get(i);
            // Only three-value data rows are kept, and a later row with the same key overwrites an
            // earlier one.
            if (data.size() == 3 )
                dataMap.put(data.get(0) + "_" + data.get(1), data.get(2));
        }
        for (int row = 0; row < frameArr.length; row++) {
            for (int col = 0; col < frameArr[row].length; col++) {
                // Only the first label column and the top label row form the key. With data row
                // ["A","X","5"], a cell whose row starts with "A" and whose column is headed "X"
                // gets "5". Every cell, labels included, is checked.
                String Str_value = frameArr[row][0] + '_' + frameArr[0][col];
                if (!Tool.isNull(dataMap.get(Str_value)))
                    frameArr[row][col] = dataMap.get(Str_value);
            }
        }

        ArrayList<ArrayList<String>> returnList = new ArrayList<ArrayList<String>>();
        for (int row = 0; row < frameArr.length; row++) {
            ArrayList<String> rowList = new ArrayList<String>();
            for (int col = 0; col < frameArr[row].length; col++) {
                // Unfilled null cells, and any value Tool.isNull flags, become empty strings.
                rowList.add(replaceNull(frameArr[row][col]));
            }
            returnList.add(rowList);
        }

        page.setPageNum(pageNo);
        page.setPageSize(pageSize);
        // The total comes from the row query, so the pager counts row entries, not grid rows.
        page.setTotal(totalCount);
        page.setList(returnList);
        Boolean showsort = Boolean.valueOf(xmlParse.getXmldata().getShowsort());
        String hovercolor = xmlParse.getXmldata().getHovercolor();
        reportTable.Construct(page, rowtitles, false, hovercolor, xmlParse);
        reportTable.setReportToolbar(xmlParse.getReportToolbar());
    }
    private static String replaceNull(String oldValue) {
        if (Tool.isNull(oldValue))
            return "";
        return oldValue;
    }

    // Drops a trailing "RU" column (if the header has one) and the header row itself.
    private static ArrayList<ArrayList<String>> removeRuAndTitle(ArrayList<ArrayList<String>> result) {
        ArrayList<ArrayList<String>> rowsResult = new ArrayList<ArrayList<String>>();
        // Null or empty input gives an empty list. The outer list is copied but the inner rows are
        // shared, so dropping the RU column also shortens the caller's rows.
        if (result != null && result.size() > 0) {
            rowsResult.addAll(result);
            ArrayList<String> row0 = rowsResult.get(0);
            // Only the header's last cell decides. The removal then applies to every row, header
            // included, before the header itself is dropped.
            if ("RU".equalsIgnoreCase(row0.get(row0.size() - 1))) {
                for (int i = 0; i < rowsResult.size(); i++) {
                    ArrayList<String> row = rowsResult.get(i);
                    row.remove(row.size() - 1);
                }
            }
            rowsResult.remove(0);
        }
        return rowsResult;
    }
}
