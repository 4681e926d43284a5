/*
 * Builds a report table from a third-party interface's JSON response instead of SQL. createReport
 * copies titles, script and toolbar from the parsed report XML onto the ReportTable, fetches the
 * response through ReportApiUtil and uses JsonPath with the datapath parameter to pick out the
 * record list. Each record becomes one row of the configured column values, in datacols order.
 * Paging figures then come either from a total read at pagetotalpath, when ispage is 1, or from
 * the row count. A header row of column names is put first, setDataCols swaps those names for
 * descriptions, and ReportTable.ConstructSqlTable renders the result.
 */
package ths.jdp.report.fixedreport.service.creator;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.common.util.ReportApiUtil;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportXmlData;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

/**
 * 通过请求第三方接口的方式获取数据、构建报表数据
 */
public class ReportApi {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReportApi.class);

    public static void createReport(ReportTable reportTable,ReportXmlParse xmlParse,Paging page)throws Exception {

        Map<String, String> params = xmlParse.getReportCreator().getParams();
        // Column names in datacols order; they fix the column order of every row and later form
        // the header row.
        ArrayList<String> colNameList = (ArrayList<String>) xmlParse.getDatacolslist().stream().map(map -> map.get("colname")).collect(Collectors.toList());
        ArrayList<String> columnNameList;
        List<ArrayList<String>> resultList = new ArrayList<>();
        ReportXmlData xmldata = xmlParse.getXmldata();

        reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());
        reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());
        reportTable.setXmlName(xmlParse.getXmlname());
        reportTable.setReportScript(xmlParse.getReportScript());
        reportTable.setReportToolbar(xmlParse.getReportToolbar());

        // Number of title rows: 0 when titlenum is null, 1 when it is empty or not positive, and
        // otherwise its parsed value. For example, "3" gives 3, while "" or "0" gives 1.
        int titleNum = xmldata.getTitlenum() == null ? 0 : (Integer.parseInt(Objects.equals(xmldata.getTitlenum(), "") ? "0" : xmldata.getTitlenum())) > 0 ?
                Integer.parseInt(Objects.equals(xmldata.getTitlenum(), "") ? "0" : xmldata.getTitlenum()) : 1;

        boolean showSort = Boolean.parseBoolean(xmldata.getShowsort());
        String hovercolor = xmldata.getHovercolor();
        int pageSize = xmldata.getPageSize();
        // A page size of 60000 or more is kept as it is; a smaller one is replaced by the report's
        // configured size.
        if(page.getPageSize() < 60000){
            page.setPageSize(pageSize);
        }
        //获取到第三方接口响应数据
        String apiData = ReportApiUtil.getApiData(xmlParse,(HashMap) params,page);

        String dataPath = xmlParse.reparm(params.get("datapath"));
        // With no datapath, the response root itself must be the record array; a datapath of
        // data.rows reads $.data.rows.
        List<Map<String,String>> dataList = JsonPath.read(apiData, ! Tool.isNull(dataPath) ? "$."+dataPath : "$", new Predicate[0]);

        if(CollectionUtils.isNotEmpty(dataList)) {

            for(Map<String, String> map : dataList) {
                columnNameList = new ArrayList<>();
                for (String colName : colNameList) {
                    // String.valueOf turns a key missing from the record into the text null.
                    columnNameList.add(String.valueOf(map.get(colName)));
                }
                // 重新组装dataList
                resultList.add(columnNameList);
            }
            String ispage = params.get("ispage");
            if("1".equals(ispage)){
                // When no total can be read, the page size is used as the total. pages is the
                // ceiling of total over size, so a total of 45 with size 20 gives (45+19)/20 = 3.
                int pageTotal = getPageTotal(apiData, params) == null ? page.getPageSize() : getPageTotal(apiData, params);
                page.setTotal(pageTotal);
                int pages = (int) ((page.getTotal() + page.getPageSize() - 1L) / page.getPageSize());
                page.setPages(pages);
                // The next and previous page numbers are set only when such a page exists.
                if (page.getPageNum() < page.getPages()) {
                    page.setNextPage(page.getPageNum() + 1);
                }
                if (page.getPageNum() > 1) {
                    page.setPrePage(page.getPageNum() - 1);
                }
            }else{
                // Without paging by the interface, all returned rows form one page sized to the
                // row count.
                page.setPageSize(resultList.size());
                page.setTotal(resultList.size());
                page.setPages(1);
            }

            // The header is inserted at index 0 after the counts are set, so it is not counted;
            // setDataCols depends on it being first.
            resultList.add(0,colNameList);
            page.setList(resultList);
            page = setDataCols(page, xmlParse);
            reportTable.ConstructSqlTable(page,titleNum,showSort,hovercolor, xmlParse);
        } else {
            // With no records, the table keeps its titles and toolbar but ConstructSqlTable is
            // never called.
            return;
        }

    }

    /**
     * 设置字段名称
     * @param page
     * @param xmlParse
     * @return
     */
    private static Paging setDataCols(Paging page, ReportXmlParse xmlParse){
        // Records each raw column name's position in xmlParse's column index. It then replaces
        // that header cell with the coldescr from datacolsmap when one is configured, while the
        // index keeps the raw name.
        Map<String, Map<String, String>> datacolsmap = xmlParse.getDatacolsmap();
        ArrayList<ArrayList<String>> resultList = (ArrayList<ArrayList<String>>) page.getList();
        if (resultList!=null && resultList.size()>0) {
            ArrayList<String> list = resultList.get(0);
            for (int i = 0; i < list.size(); i++) {
                String colname = list.get(i);
                xmlParse.getColIndex().put(colname, i);
                String coldescr = colname;
                if ( datacolsmap.get(colname) != null) {
                    if (datacolsmap.get(colname).get("coldescr") != null) {
                        list.set(i, datacolsmap.get(colname).get("coldescr"));
                    }
                }
            }
        }
        return page;
    }

    /**
     * Reads the value at $.pagetotalpath and narrows any numeric JSON type to int, so a Double of
     * 120.7 gives 120. A string is parsed. Any other type gives null, and a missing path or
     * unparsable string is logged and also gives null.
     */
    private static Integer getPageTotal(String apiData, Map<String, String> params){
        try {
            Object total = JsonPath.read(apiData, "$." + params.get("pagetotalpath"), new Predicate[0]);
            if(total instanceof Integer){
                return (Integer) total;
            }else if(total instanceof Double){
                return ((Double) total).intValue();
            }else if(total instanceof Long){
                return ((Long) total).intValue();
            }else if(total instanceof BigInteger){
                return ((BigInteger) total).intValue();
            }else if(total instanceof String){
                return Integer.parseInt((String)total);
            }else{
                return null;
            }
        }catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("分页总数配置获取的数据路径出错，请检查【{}】！", params.get("pagetotalpath"));
        }
        return null;
    }
}
