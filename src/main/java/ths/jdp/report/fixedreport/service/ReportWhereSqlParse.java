/*
 * Wraps a report's SQL in an outer select whose where clause is built from the toolbar queries
 * that have query source type "datacols" and a non-empty default value. It first merges the
 * "column_date" entries from ReportMap into one column-to-format lookup. It then switches
 * DBContextHolder to the report's data source only to read that source's SQL dialect, registering
 * the source through MetaApi when it is not yet known, and puts the previous source back in a
 * finally block. Each qualifying query adds one condition, chosen by its type and contrast. When
 * no condition is produced, the SQL is returned unchanged.
 */
package ths.jdp.report.fixedreport.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.jdp.api.MetaApi;
import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.core.datasource.DynamicDataSource;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.datasource.dao.ReportDataSource;
import ths.jdp.report.fixedreport.bean.ReportToolbarQuery;
import ths.jdp.report.fixedreport.bean.ReportXmlParam;
import ths.jdp.util.SqlUtils;

public class ReportWhereSqlParse {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    public  String setWhereSql(String sql,ReportXmlParse xmlParse) throws Exception {
        // Accumulated where clause: it stays empty until the first condition, which starts it with
        // where, and every later condition is appended with and.
        String datacols="";
        //分别获取参数
        List<Map<String, String>> list=(List<Map<String, String>>)ReportMap.getAllWord().get("column_date");
        // Flattens the list of maps into one lookup, where a later entry with the same column key
        // overwrites an earlier one. A column found here is compared through
        // SqlUtils.getCharToDate, using its mapped value and the dialect, instead of as a quoted
        // literal.
        Map<String, String> columnDate = new HashMap<>();
        for (Map<String ,String> map :list) {
            for(String key:map.keySet()){
                columnDate.put(key,map.get(key));
            }
        }

        ArrayList<ReportToolbarQuery> Querys = xmlParse.getReportToolbar().getQuerys();
        if(Querys.size() > 0){
            String datasource = xmlParse.getXmldata().getDatasource();//得到数据源
            // Saved so that the finally block can restore the caller's data source once the
            // dialect has been read.
            String curDataSource = DBContextHolder.getDataSource();
            String dialet;
            try {
            if(Tool.isNull(datasource)){ //数据源为空，使用默认库
                DBContextHolder.setDefaultSource();
            }else{
                DBContextHolder.setDataSource(datasource);
                DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
                // A named source missing from the dynamic map is fetched from the meta API by the
                // topicCode report parameter and registered through reportDataSource. Without
                // topicCode or the API context URL it is only logged, and the dialect is still
                // read.
                if(!dynamicDataSource.getDynamicTargetDataSources().containsKey(datasource)){//如果当前源不存在
                    String url = PropertyConfigure.getProperty("jdp.meta.api.context").toString();
                    MetaApi metaApi = MetaApi.getInstance();
                    String topicCode = "";
                    for(ReportXmlParam param:xmlParse.getParamList()){
                        if("topicCode".equals(param.getName())){
                            topicCode = param.getContent();
                            break;
                        }
                    }
                    if(!Tool.isNull(topicCode) && !Tool.isNull(url)){
                        Map<String,Object> dataSource = metaApi.getDatasourceInfoByTopicCode(url,topicCode);
                        ReportDataSource reportDataSource = (ReportDataSource)SpringContextHelper.getBean("reportDataSource");
                        reportDataSource.updateDatasource((Map)dataSource);
                    }else{
                        log.error("！！！数据源"+datasource+"未配置，不能为空！！！");
                    }
                }
            }
            // The dialect of the selected source, which is used below only as an argument to
            // SqlUtils.getCharToDate.
            dialet = DBContextHolder.getDialet();
            } finally {
            // Runs even when switching or registering throws; an empty saved value means the
            // default source.
            if(Tool.isNull(curDataSource)){
                DBContextHolder.setDefaultSource();
            }else{
                DBContextHolder.setDataSource(curDataSource);
            }
            }


            for(int i=0;i<Querys.size();i++){
                ReportToolbarQuery query=Querys.get(i);
                // Only datacols queries whose default value is non-empty contribute a condition;
                // every other query is skipped.
                if("datacols".equals(query.getQuerysourcetype())){
                    if(!Tool.isNull(query.getDefaultvalue())){
                        String name =query.getName();
                        // Names containing Chinese characters are wrapped in double quotes as SQL
                        // identifiers, and the quoted form is also the key looked up in
                        // columnDate.
                        if(isContainChinese(name)){
                            name = "\""+name+"\"";
                        }
                        String contrast =query.getContrast();
                        String defaultvalue =query.getDefaultvalue();
                        // escapeSql doubles any single quote in the value before it is placed
                        // inside the quoted literals built below.
                        defaultvalue = StringEscapeUtils.escapeSql(defaultvalue);
                        // The contrast may be written as the Chinese words for greater and less
                        // than, which become > and <. Any other text, such as =, like or IN, is
                        // used as it stands.
                        contrast=contrast.replace("大于", ">").replace("小于", "<");

                        // For like, the value is wrapped for a contains match, so abc becomes
                        // %abc%. Checkbox queries keep the bare value.
                        if("like".equalsIgnoreCase(contrast)&&!"checkbox".equals(query.getType())){
                            defaultvalue="%"+defaultvalue+"%";
                        }

                        // A range value uses ~ as separator: ~b gives only an upper bound, a~ only
                        // a lower bound and a~b both. Each bound goes through getCharToDate when
                        // the column has a format entry and is otherwise compared as a quoted
                        // string.
                        if("date~date".equals(query.getType())){
                            // For ~b the first tilde is removed, leaving b, so the two checks
                            // below add nothing more.
                            if(defaultvalue.startsWith("~")){
                                defaultvalue=defaultvalue.replaceFirst("~", "");
                                if("".equals(datacols)){
                                    if(null!=columnDate.get(name)){
                                        datacols=" where "+name+" <= "+SqlUtils.getCharToDate(defaultvalue,columnDate.get(name),dialet);
                                    }else{
                                        datacols=" where "+name+" <=  '"+defaultvalue+"' ";
                                    }
                                }else{
                                    if(null!=columnDate.get(name)){
                                        datacols=" "+datacols+" and "+name+" <= "+SqlUtils.getCharToDate(defaultvalue,columnDate.get(name),dialet);
                                    }else{
                                        datacols=" "+datacols+" and "+name+" <=  '"+defaultvalue+"' ";
                                    }
                                }
                            }
                            // For a~ replaceFirst removes the tilde, leaving a, so the split check
                            // below adds nothing more.
                            if(defaultvalue.endsWith("~")){
                                defaultvalue=defaultvalue.replaceFirst("~", "");
                                if("".equals(datacols)){
                                    if(null!=columnDate.get(name)){
                                        datacols=" where  "+name+" >= "+SqlUtils.getCharToDate(defaultvalue,columnDate.get(name),dialet);
                                    }else{
                                        datacols=" where  "+name+" >= '"+defaultvalue+"' ";
                                    }
                                }else{
                                    if(null!=columnDate.get(name)){
                                        datacols=" "+datacols+" and  "+name+" >= "+SqlUtils.getCharToDate(defaultvalue,columnDate.get(name),dialet);
                                    }else{
                                        datacols=" "+datacols+" and  "+name+" >= '"+defaultvalue+"'";
                                    }
                                }
                            }
                            if(defaultvalue.contains("~")){
                                // Only a value that splits into exactly two parts, such as a~b,
                                // yields the pair >= a and <= b. Any other number of parts adds
                                // nothing.
                                if(defaultvalue.split("~").length==2){
                                    String[]  datevalues= defaultvalue.split("~");
                                    if("".equals(datacols)){
                                        if(null!=columnDate.get(name)){
                                            datacols=" where  "+name+" >= "+SqlUtils.getCharToDate(datevalues[0],columnDate.get(name),dialet)+" and "+name+" <= "+SqlUtils.getCharToDate(datevalues[1],columnDate.get(name),dialet);
                                        }else{
                                            datacols=" where  "+name+" >= '"+datevalues[0]+"' and "+name+" <=  '"+datevalues[1]+"' ";
                                        }
                                    }else{
                                        if(null!=columnDate.get(name)){
                                            datacols=" "+datacols+" and  "+name+" >= "+SqlUtils.getCharToDate(datevalues[0],columnDate.get(name),dialet)+" and "+name+" <= "+SqlUtils.getCharToDate(datevalues[1],columnDate.get(name),dialet);
                                        }else{
                                            datacols=" "+datacols+" and  "+name+" >= '"+datevalues[0]+"' and "+name+" <=  '"+datevalues[1]+"' ";
                                        }
                                    }
                                }
                            }
                        }else if("checkbox".equals(query.getType())){
                            // Checkbox values joined by ~ become a parenthesised or-list of
                            // equality tests, so x~y gives ( name = 'x' or name = 'y' ). The
                            // contrast is ignored here.
                            if(defaultvalue.contains("~") ){
                                if("".equals(datacols) && !Tool.isNull(defaultvalue) ){
                                    datacols=" where (";
                                }else if(!"".equals(datacols) && !Tool.isNull(defaultvalue) ){
                                    datacols=" "+datacols+" and  ( ";
                                }
                                String[]  datevalues= defaultvalue.split("~");
                                // The last element closes the parenthesis opened above instead of
                                // adding another or.
                                for (int j = 0; j < datevalues.length; j++) {
                                    log.info("~~~~~~~~~~~~~~~~"+datevalues[j]);
                                    if(j!= datevalues.length-1){
                                        datacols=datacols+" "+name+" = '"+datevalues[j]+"' or ";
                                    }else{
                                        datacols=datacols+" "+name+" = '"+datevalues[j]+"' )";
                                    }
                                }
                            } else {
                                // A single checkbox value is compared with the configured
                                // contrast, like a plain field.
                                if("".equals(datacols)){
                                    datacols=" where  "+name+" "+contrast+" '"+defaultvalue+"' ";
                                }else{
                                    datacols=" "+datacols+" and  "+name+" "+contrast+" '"+defaultvalue+"' ";
                                }
                            }
                        }else{
                            // For other types, a column with a format entry is checked first and
                            // compared with its converted value. Next comes the IN contrast.
                            // Everything else is compared against a quoted literal.
                            if("".equals(datacols)){
                                if(null!=columnDate.get(name)){
                                    datacols=" where  "+name+" "+contrast+SqlUtils.getCharToDate(defaultvalue,columnDate.get(name),dialet);
                                }else if("IN".equals(contrast)){
                                    //in 条件：按逗号拆分为多个值
                                    String []splits=defaultvalue.split(",");
                                    // Each comma-separated part is quoted, so a,b becomes in
                                    // ('a','b'). Only the exact upper-case contrast IN reaches
                                    // this path.
                                    List<String> splitList = new ArrayList<>();
                                    for (String split : splits) {
                                        splitList.add("'" + split + "'");
                                    }
                                    datacols=" where  "+name+" in ("+StringUtils.join(splitList, ",")+") ";
                                }else{
                                    datacols=" where  "+name+" "+contrast+" '"+defaultvalue+"' ";
                                }
                            }else{
                                if(null!=columnDate.get(name)){
                                    datacols=" "+datacols+" and  "+name+" "+contrast+SqlUtils.getCharToDate(defaultvalue,columnDate.get(name),dialet);
                                }else if("IN".equals(contrast)){
                                    //in 条件：按逗号拆分为多个值
                                    String[] splits = defaultvalue.split(",");
                                    // Same IN expansion as in the first-condition case, appended
                                    // with and.
                                    List<String> splitList = new ArrayList<>();
                                    for (String split : splits) {
                                        splitList.add("'" + split + "'");
                                    }
                                    datacols=" "+datacols+" and  "+name+" in ("+StringUtils.join(splitList, ",")+") ";
                                }else{
                                    datacols=" "+datacols+" and  "+name+" "+contrast+" '"+defaultvalue+"' ";
                                }
                            }
                        }
                    }
                }
            }
            // The original query becomes a derived table aliased t, so the conditions filter on
            // its result columns.
            if (!"".equals(datacols)){
                sql = " select * from ("+sql+") t "+datacols;
            }
        }
        return sql;
    }

    /**
     * 判断一个字符串是否包含中文
     * @param str
     * @return
     */
    private boolean isContainChinese(String str) {
        // Matches any character in the CJK unified ideographs range U+4E00 to U+9FA5, and a single
        // match anywhere in the string is enough.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }
}
