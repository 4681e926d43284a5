package ths.jdp.report.fixedreport.actionlist;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * url操作
 */
public class ReportUrl {

    
    /**
     * setUrlCol
     * @param reportTable
     * @param paramMap
     */
    public static void setUrlCol(ReportTable reportTable,HashMap<String,String> paramMap) throws Exception {
        String openstyle=paramMap.get("openstyle");
        if(Tool.isNull(openstyle)){
            setCustomUrl(reportTable,paramMap);
        }else if("modal".equals(openstyle)){
            setModalUrl(reportTable,paramMap);
        }else{
            setOftenUrl(reportTable,paramMap);
        }
        
    }
    
    /**
     * setOftenUrl
     * @param reportTable
     * @param paramMap
     * @throws UnsupportedEncodingException
     */
    @SuppressWarnings("unchecked")
    private static void setOftenUrl(ReportTable reportTable,HashMap<String,String> paramMap) throws UnsupportedEncodingException{
        String col=paramMap.get("col");
        String showname=paramMap.get("showname"); // 显示名称
        String openstyle=paramMap.get("openstyle"); //输出方式
        String isadd=paramMap.get("isadd");
        List<ReportRow> listRow=null;
        if(Tool.isInt(col)){
            if(Integer.parseInt(col)-1 >= 0){
                int intCol=Integer.parseInt(col)-1;
                listRow=reportTable.getReportRows();
                for(int i=0;i<listRow.size();i++){
                    String url=paramMap.get("url");//url地址
                    ReportRow row=listRow.get(i);
                    if(row.isHidden()||row.isSum()||row.isTitle()){ 
                        continue;
                    }
                    if(!ReportActionCommon.effect(row, paramMap)){
                        continue;
                    }
                    ReportCell reportCell= row.getReportCells().get(intCol);
                    List<String> names;
                    if("false".equals(isadd)){
                        names=new ArrayList<String>();
                    }else{
                        names=reportCell.getShownames()==null?new ArrayList<String>():reportCell.getShownames();
                    }
                    if(!Tool.isNull(showname)){
                        names.add(showname);
                    }else{
                        names.add(reportCell.getShowvalue());
                    }
                    reportCell.setShownames(names);
                    if(null==url||url.trim().length()<=0){
                        continue;
                    }
                    List<String> urls;
                    if("false".equals(isadd)){
                        urls=new ArrayList<String>();
                    }else{
                        urls=reportCell.getCellurls()==null?new ArrayList<String>():reportCell.getCellurls();
                    }
                    StringBuffer sbUrl=new StringBuffer();
                    sbUrl.append("openUrl(");
                    // dataparams中构建url参数
                    String params = getParams(paramMap,reportTable, row);
                    if(url.startsWith("www")){
                        url = "http://"+url;
                    }
                    if(url.contains("?") && !Tool.isNull(params)){
                        url = url + "&" + params;
                    }else if(!url.contains("?") && !Tool.isNull(params)){
                        url = url + "?" + params;
                    }
                    url = replaceBlankChar(url); //ie cellurls的json数值包含\t,\n,\r时去掉
                    sbUrl.append("'"+escapeJs(url)+"'");
                    sbUrl.append(",'"+escapeJs(openstyle)+"'");
                    sbUrl.append(")");
                    urls.add(sbUrl.toString());
                    reportCell.setCellurls(urls);
                }
            }
        }
    }
    
    /**
     * setModalUrl
     * @param reportTable
     * @param paramMap
     */
    @SuppressWarnings("unchecked")
    private static void setModalUrl(ReportTable reportTable,HashMap<String,String> paramMap) throws UnsupportedEncodingException{
        String col=paramMap.get("col");
        String showname=paramMap.get("showname"); // 显示名称
        String title=paramMap.get("title"); //标题
        String isadd=paramMap.get("isadd");
        String islock=paramMap.get("islock");
        String width=paramMap.get("width");
        String height=paramMap.get("height");
        List<ReportRow> listRow=null;
        if(Tool.isInt(col)){
            if(Integer.parseInt(col)-1 >= 0){
                int intCol=Integer.parseInt(col)-1;
                listRow=reportTable.getReportRows();
                for(int i=0;i<listRow.size();i++){
                    String url=paramMap.get("url");//url地址
                    ReportRow row=listRow.get(i);
                    if(row.isHidden()||row.isSum()||row.isTitle()){ 
                        continue;
                    }
                    if(!ReportActionCommon.effect(row, paramMap)){
                        continue;
                    }
                    ReportCell reportCell= row.getReportCells().get(intCol);
                    List<String> names;
                    if("false".equals(isadd)){
                        names=new ArrayList<String>();
                    }else{
                        names=reportCell.getShownames()==null?new ArrayList<String>():reportCell.getShownames();
                    }
                    if(!Tool.isNull(showname)){
                        names.add(showname);
                    }else{
                        names.add(reportCell.getShowvalue());
                    }
                    reportCell.setShownames(names);
                    if(null==url||url.trim().length()<=0){
                        continue;
                    }
                    if(url.startsWith("www")){
                        url = "http://"+url;
                    }
                    List<String> urls;
                    if("false".equals(isadd)){
                        urls=new ArrayList<String>();
                    }else{
                        urls=reportCell.getCellurls()==null?new ArrayList<String>():reportCell.getCellurls();
                    }
                    StringBuffer sbUrl=new StringBuffer();
                    sbUrl.append("editUrl(");
                    
                    String params = getParams(paramMap,reportTable, row);
                    if(url.contains("?") && !Tool.isNull(params)){
                        url = url + "&" + params;
                    }else if(!url.contains("?") && !Tool.isNull(params)){
                        url = url + "?" + params;
                    }
                    url = replaceBlankChar(url); //去掉url中\t,\n,\r格式符
                    sbUrl.append("'"+escapeJs(url)+"'");
                    sbUrl.append(",'"+escapeJs(title)+"'");
                    sbUrl.append(",'"+escapeJs(width)+"'");
                    sbUrl.append(",'"+escapeJs(height)+"'");
                    sbUrl.append(","+islock);
                    sbUrl.append(")");
                    urls.add(sbUrl.toString());
                    reportCell.setCellurls(urls);
                }
            }
        }
    }

    
    /**
     * 
     * getParams
     * @param paramMap
     * @param reportTable
     * @param reportRow
     * @return
     * @throws UnsupportedEncodingException 
     */
    private static String getParams(HashMap<String, String> paramMap,ReportTable reportTable, ReportRow reportRow) throws UnsupportedEncodingException {
        String params=paramMap.get("params");
        JSONArray jsonarray= JSONArray.fromObject(params);
        String strParams="";
        for(int i=0;i<jsonarray.size();i++){
            JSONObject jsonObj = jsonarray.getJSONObject(i);
            String paramname=String.valueOf(jsonObj.get("paramname"));
            String paramtype=String.valueOf(jsonObj.get("paramtype"));
            if("col".equals(paramtype)){
                if("".equals(strParams)){
                    strParams=paramname+"="+String.valueOf(jsonObj.get("paramcol"));
                }else{
                    strParams=strParams+"&"+paramname+"="+String.valueOf(jsonObj.get("paramcol"));
                }
            }else if("constant".equals(paramtype)){
                String paramconstant=String.valueOf(jsonObj.get("paramconstant"));
                paramconstant=URLEncoder.encode(paramconstant,"UTF-8");
                if("".equals(strParams)){
                    strParams=paramname+"="+paramconstant;
                }else{
                    strParams=strParams+"&"+paramname+"="+paramconstant;
                }
            }
        }
        ReportCell[][] reportCells=reportTable.getReportCells();
        strParams = replaceParam(strParams,reportRow,reportCells);
        return strParams;
    }

    /**
     * setCustomUrl
     * @param reportTable
     * @param paramMap
     * @throws Exception
     */
    private static void setCustomUrl(ReportTable reportTable,HashMap<String,String> paramMap) throws Exception{
        String col=paramMap.get("col");
        String showname=paramMap.get("showname"); // 显示名称
        String isadd=paramMap.get("isadd");
        List<ReportRow> listRow;
        if(Tool.isInt(col)){
            if(Integer.parseInt(col)-1 >= 0){
                int intCol=Integer.parseInt(col)-1;
                listRow=reportTable.getReportRows();
                for(int i=0;i<listRow.size();i++){
                    String url=paramMap.get("url");//url地址
                    ReportRow row=listRow.get(i);
                    if(row.isHidden()||row.isSum()||row.isTitle()){ 
                        continue;
                    }
                    if(!ReportActionCommon.effect(row, paramMap)){
                        continue;
                    }
                    if(null!=url){
                        url=replaceJSParam(url,row,reportTable.getReportCells());
                    }
                    ReportCell reportCell= row.getReportCells().get(intCol);
                    List<String> names;
                    if("false".equals(isadd)){
                        names=new ArrayList<String>();
                    }else{
                        names=reportCell.getShownames();
                        names= null == names ? new ArrayList<String>() : names;
                    }
                    if(!Tool.isNull(showname)){
                        names.add(showname);
                    }else{
                        names.add(reportCell.getShowvalue());
                    }
                    reportCell.setShownames(names);
                    if(null==url||url.trim().length()<=0){
                        continue;
                    }
                    List<String> urls;
                    if("false".equals(isadd)){
                        urls=new ArrayList<String>();
                    }else{
                        urls=reportCell.getCellurls();
                        urls= null == urls ? new ArrayList<String>() : urls;
                    }
                    //如果此处不去掉\t,\n,\r格式符，点击url时弹出窗口，加上formname参数时就会报错，因为值包含格式符格式格式不正确
                    url = replaceBlankChar(url); 
                    urls.add(url);
                    reportCell.setCellurls(urls);
                }
            }
        }
    }
    
    /**
     * 用行中各单元格的实际值(URL编码后)替换[COLn]占位符
     * @param url
     * @param reportRow
     * @param reportCells
     * @return
     * @throws UnsupportedEncodingException 
     */
    private static String replaceParam(String url, ReportRow reportRow,ReportCell[][] reportCells) throws UnsupportedEncodingException {
        int rowid= reportRow.getRowid();
        for(int j=0;j<reportCells[rowid].length;j++){
            ReportCell reportcell=reportCells[rowid][j];
            String realValue=reportcell.getRealvalue();
            realValue = URLEncoder.encode(realValue,"UTF-8");
            url = url.replaceAll("\\["+"COL"+(j+1)+"\\]",  realValue);
        }
        return url;
    }
    
    /**
     * 用行中各单元格的实际值替换[COLn]占位符
     * @param url
     * @param reportRow
     * @param reportCells
     * @return
     */
    private static String replaceJSParam(String url, ReportRow reportRow,ReportCell[][] reportCells) throws UnsupportedEncodingException{
        int rowid= reportRow.getRowid();
        for(int j=0;j<reportCells[rowid].length;j++){
            ReportCell reportcell=reportCells[rowid][j];
            String realValue=reportcell.getRealvalue();
            url=url.replaceAll("\\["+"COL"+(j+1)+"\\]",  Matcher.quoteReplacement(escapeJs(realValue)));
        }
        return url;
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\u0027"); break;
                case '"': sb.append("\\u0022"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '&': sb.append("\\u0026"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
   
    /**
     * 去除格式符,单元格的json数值带格式符时用ie打开会出错
     * 
     * @param str
     * @return
     */
    public static String replaceBlankChar(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\t|\r|\n"); //去掉制表符、回车和换行
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
    
    
}
