/*
 * Builds a cross-tab grid from three SQL queries run on one named data source, and puts it in a
 * Paging object as one page of string rows. Row-query records become the left-hand header columns
 * and column-query records become the top header rows. Data-query values fill the cells where a
 * row header meets a column header, and cells left unfilled come back as empty strings.
 */
package ths.jdp.report.fixedreport.actionlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.datasource.dao.ReportDataSourceManager;

public class ReportCrosstab {

    public static void crosstab(Paging page, HashMap<String, String> paramMap)
            throws Exception {

        // Remembered so that the finally block can put the thread's data-source context back once
        // the grid is built.
        String curDataSource = DBContextHolder.getDataSource();

        try {

            // 参数：行空间、列空间、数据空间
            String rowsql = paramMap.get("rowsql");
            String colsql = paramMap.get("colsql");
            String datasql = paramMap.get("datasql");
            String datasource = paramMap.get("datasource");

            // 1、查询行空间SQL并填充数组
            JdbcTemplate jdbcTemplate = ReportDataSourceManager
                    .getDataSourceInstance().getJdbcTemplate(datasource);

            List<Map<String, Object>> rowlist = new ArrayList<Map<String, Object>>();
            rowlist = jdbcTemplate.queryForList(rowsql);

            // Each row-query record becomes one body row, so the width of its first record gives
            // the number of left header columns; with no records this stays 0.
            int coltitles = 0;
            if (rowlist.size() > 0) {
                coltitles = rowlist.get(0).size();
            }

            // 2、查询列空间SQL并填充数组
            List<Map<String, Object>> collist = new ArrayList<Map<String, Object>>();
            collist = jdbcTemplate.queryForList(colsql);

            // Each column-query record fills one body column from top to bottom, so its width
            // gives the number of top header rows; e.g. 3 row records of R0,R1 and 4 column
            // records of C0 give a (3+1) by (4+2) grid.
            int rowtitles = 0;
            if (collist.size() > 0) {
                rowtitles = collist.get(0).size();
            }

            // 3、查询数据空间SQL并填充Map
            List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
            if (!Tool.isNull(datasql)) {
                datalist = jdbcTemplate.queryForList(datasql);
            }

            // 4、组合成一个二维数组
            String[][] frameArr = new String[rowlist.size() + rowtitles][collist.size()
                    + coltitles];
            String value = "";
            // 4.1 将行空间写入二维数组
            for (int i = 0; i < rowlist.size(); i++) {
                Map<String, Object> row = new HashMap<String, Object>();
                row = rowlist.get(i);
                for (int j = 0; j < row.size(); j++) {
                    // Values are read by the keys R0, R1 and so on, so the row query must alias
                    // its columns that way; a key that is absent becomes the text "null".
                    frameArr[i + rowtitles][j] = String.valueOf(row.get("R" + j)).trim();
                }
            }

            // 4.2 将列空间写入二维数组
            for (int i = 0; i < collist.size(); i++) {
                Map<String, Object> col = new HashMap<String, Object>();
                col = collist.get(i);
                for (int j = 0; j < col.size(); j++) {
                    frameArr[j][i + coltitles] = String.valueOf(col.get("C" + j)).trim();
                }
            }

            // 4.3 将数据空间数据写入map
            HashMap<String, String> dataMap = new HashMap<String, String>();
            for (int i = 0; i < datalist.size(); i++) {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data = (HashMap<String, Object>) datalist.get(i);
                // Keyed by R0 and C0 joined with an underscore, e.g. A and X give A_X; a later
                // record with the same pair replaces the earlier one.
                dataMap.put(data.get("R0") + "_" + data.get("C0"),
                        String.valueOf(data.get("D0")));
            }

            // 5、将数据写入二维数组
            for (int row = 0; row < frameArr.length; row++) {
                for (int col = 0; col < frameArr[row].length; col++) {

                    // Only the first header column and the first header row form the key, so a
                    // cell whose row starts with A, in a column topped by X, takes the value
                    // stored for A_X.
                    String Str_value = frameArr[row][0] + '_'
                            + frameArr[0][col];
                    if (!Tool.isNull(dataMap.get(Str_value))) {
                        frameArr[row][col] = dataMap.get(Str_value);
                    }
                }
            }

            // 6、将二维数组赋给结果集合
            ArrayList<ArrayList<String>> returnList = new ArrayList<ArrayList<String>>();
            for (int row = 0; row < frameArr.length; row++) {
                ArrayList<String> rowList = new ArrayList<String>();
                for (int col = 0; col < frameArr[row].length; col++) {
                    rowList.add(replaceNull(frameArr[row][col]));
                }
                returnList.add(rowList);
            }

            // 设置报表页面内容
            page.setPageNum(1);
            page.setPageSize(60000);
            page.setList(returnList);

        } catch (Exception ex) {
            throw ex;
        } finally {
            // Runs on success and on failure, restoring the source recorded on entry, or the
            // default when none was recorded.
            if (Tool.isNull(curDataSource)) {
                DBContextHolder.setDefaultSource();
            } else {
                DBContextHolder.setDataSource(curDataSource);
            }
        }

    }

    // 替换null为空字符串
    private static String replaceNull(String oldValue) {
        if (Tool.isNull(oldValue)) {
            return "";
        }
        return oldValue;
    }

}
