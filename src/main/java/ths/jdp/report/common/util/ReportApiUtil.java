/*
 * Calls an external HTTP data source for a report and returns the response text from
 * HttpClientUtil. getApiData reads the URL, method, parameter format, body and paging settings
 * from paramMap, passing several of them through xmlParse.reparm. It then writes the sort value,
 * and the paging values when ispage is "1", into the map returned by getParamMap and into the JSON
 * body. GET requests carry that map as an encoded query string, form-data requests send it as a
 * form map, and any other request posts the JSON body.
 */
package ths.jdp.report.common.util;

import com.arronlong.httpclientutil.HttpClientUtil;
import com.arronlong.httpclientutil.common.HttpConfig;
import com.arronlong.httpclientutil.common.HttpMethods;
import com.arronlong.httpclientutil.exception.HttpProcessException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.enums.ReportApiPostParamEnum;
import ths.jdp.report.fixedreport.service.ReportXmlParse;
import ths.jdp.util.JsonUtil;

/**
 * 对接第三方接口方法
 *
 */
public class ReportApiUtil {
	
	/**
	 * 获取第三方数据解析方法，发出请求获取数据
	 * @param xmlParse
	 * @param paramMap
	 * @param page
	 * @return
	 * @throws HttpProcessException
	 */
	public static String getApiData(ReportXmlParse xmlParse , HashMap<String, String> paramMap ,Paging page) throws HttpProcessException, UnsupportedEncodingException {
        // Sort and paging values are added to this map. GET and form-data requests send its
        // contents, while JSON requests send only raw.
        HashMap<String, String> reportParams=xmlParse.getParamMap();
		String url = xmlParse.reparm(paramMap.get("url"));     //url
	    String method=paramMap.get("method");     //请求方式
	    String postparamtype = paramMap.get("postparamtype"); //参数格式
	   
	    String orderpathParamName = xmlParse.reparm(paramMap.get("orderpath"));  //排序字段参数名称
	    String raw = xmlParse.reparmApiRaw(paramMap.get("raw")); //请求体参数
	    String ispage=paramMap.get("ispage");   //是否分页
	
	    // The sort key is written into the body first, and any paging values are then merged into
	    // that result.
	    raw = setOrderBy(reportParams, raw, orderpathParamName,page);     //设置排序字段
	    
	    if("1".equals(ispage)){
	    	//分页数据
	    	HashMap<String, String> pageParam = constructPageParam(xmlParse, paramMap, page);
			// Paging values go to both the parameter map and, when raw parses as a JSON object,
			// the body. For example, pagesizepath "size" with page size 20 puts size=20 in both.
			reportParams.putAll(pageParam);
	    	if(!Tool.isNull(raw)){
	    		Map map = JsonUtil.toObject(raw, Map.class);
	    		if(map!=null){
	    			map.putAll(pageParam);
	    			raw = JsonUtil.toJson(map);
	    		}
	    	}
		}
	    
	    HttpConfig config = null;
	    // Only GET is matched by name. Any other method is sent as form-data or JSON depending on
	    // postparamtype.
	    if(HttpMethods.GET.getName().equals(method)){
	    	//get
	    	
	    	if(url.contains("?")){
	    		// Uses & when the url already has a query string, so "api?a=1" becomes
	    		// "api?a=1&k=v", while "api" becomes "api?k=v".
	    		url=url+"&"+constructParams(reportParams);
	    	}else {
	    		url=url+"?"+constructParams(reportParams);	
			}
    		config = HttpConfig.custom().method(HttpMethods.valueOf(method)).url(url);
	    	
    	}else if(ReportApiPostParamEnum.FORM_DATA.getCode().equals(postparamtype)){
	    	//form-data
	    	Map<String, Object> map = new HashMap<String, Object>();
		    map.putAll(reportParams);
			config = HttpConfig.custom().method(HttpMethods.valueOf(method)).url(url).map(map);
			
	    }else{
	    	//json
	    	BasicHeader header = new BasicHeader("Content-Type","application/json;charset=UTF-8"); 
			List<Header> headersList = new ArrayList<Header>();
			headersList.add(header);
			// This request sends raw as the body with a JSON content type, and reportParams is not
			// used.
			config = HttpConfig.custom().url(url).method(HttpMethods.valueOf(method)).json(raw).headers(headersList.toArray(new Header[headersList.size()]));
	    } 
	    
	   return HttpClientUtil.send(config);
		
	}
	
	
	/**
	 * 构建排序参数
	 * @param reportParams
	 * @param raw
	 * @param orderParamName
	 * @param page
	 * @return
	 */
	private static String setOrderBy(HashMap<String, String> reportParams ,String raw,String orderParamName,Paging page){
		// With no page, the sort value is an empty string. It is still written under the
		// configured parameter name.
		String orderBy = page == null?"":page.getOrderBy();
	    setApiParam(orderParamName, orderBy, reportParams);
	    // If raw is empty or does not parse to a map, it is returned unchanged.
	    if(!Tool.isNull(raw)){
    		Map map = JsonUtil.toObject(raw, Map.class);
    		if(map!=null){
    			map.put(orderParamName, orderBy);
    			raw = JsonUtil.toJson(map);
    		}
		}
		return raw;
	}
	
	private static HashMap<String, String> constructPageParam(ReportXmlParse xmlParse , HashMap<String, String> paramMap ,Paging page){
		HashMap<String, String> pageParam=new HashMap<String, String>();
		String pagesizeParamName = xmlParse.reparm(paramMap.get("pagesizepath"));  //每页参数名称
		String pagenumpathParamName = xmlParse.reparm(paramMap.get("pagenumpath")); //分页参数名称
		
		// Without a page, the request asks for page 1, sized by the report xml's configured page
		// size.
		if(null == page){
			//设置不分页的参数
			setApiParam(pagesizeParamName, xmlParse.getXmldata().getPageSize()+"", pageParam);
			setApiParam(pagenumpathParamName, 1+"", pageParam);
		}else{
		   //设置每页数
		   setApiParam(pagesizeParamName, page.getPageSize()+"", pageParam);
		   //设置第几页
		   setApiParam(pagenumpathParamName, page.getPageNum()+"", pageParam);
		}
		return pageParam;
	}

	
	/**
	 * A parameter name that Tool.isNull rejects is skipped, so a path left unconfigured adds
	 * nothing.
	 */
	private static void setApiParam(String paramName,String paramValue,HashMap<String, String> param){
		 if(!Tool.isNull(paramName)){
			 param.put(paramName, paramValue);			 
		 }
	}
	
	/**
	 * Joins entries as key=value pairs separated by &, URL-encoding each value as UTF-8 unless
	 * Tool.isNull rejects it. Pair order follows HashMap iteration.
	 */
	private static String constructParams(HashMap<String, String> paramMap) throws UnsupportedEncodingException{
		StringBuilder sb = new StringBuilder();
        if(paramMap!=null && !paramMap.isEmpty()) {
            for(Map.Entry<String, String> entry : paramMap.entrySet()) {
            	String value = entry.getValue();
            	if(!Tool.isNull(value)){
            		value = URLEncoder.encode(value, "UTF-8");//编码
            	}
                sb.append(entry.getKey()).append("=")
                    .append(value).append("&");
            }
           
        }
        if(sb.length()>0){
        	// Removes the trailing &, for example "a=1&b=x+y&" becomes "a=1&b=x+y". An empty map
        	// gives an empty string.
        	return sb.substring(0,sb.lastIndexOf("&"));   
        }
        return sb.toString();
	}
	

}
