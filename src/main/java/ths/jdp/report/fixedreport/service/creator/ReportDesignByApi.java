/*
 * Fills a ReportTable from data fetched over HTTP rather than from files. reportfiles copies
 * titles, script and toolbar from the parsed XML definition. It then splits the XML params into
 * the endpoint URL, the request method and request params, overlays request-time values and calls
 * RequestUtil. The JSON reply is parsed into a Paging through the shared ObjectMapper in toObject.
 * That paging and a display settings map go to ReportTable.Construct, and the paging is then
 * copied into the caller's page.
 */
package ths.jdp.report.fixedreport.service.creator;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.custom.util.RequestUtil;
import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportTable;
import ths.jdp.report.fixedreport.bean.ReportXmlData;
import ths.jdp.report.fixedreport.bean.ReportXmlParam;
import ths.jdp.report.fixedreport.service.ReportXmlParse;

public class ReportDesignByApi {
	
	/**
	 * One mapper shared by every call, configured once in the static block: nulls are omitted,
	 * dates use "yyyy-MM-dd HH:mm:ss" in GMT+8, and single-quoted JSON is accepted.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();
	static {
		//日期不写为时间戳
		objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS,false);
		//date 类型数据的时区
		objectMapper.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		//null的不输出
		objectMapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
		//不序列化null属性值
		objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		// 忽略JSON字符串中不识别的属性
		objectMapper.getDeserializationConfig().withoutFeatures(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		// 日期格式
		objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		// 空对象不抛异常
		objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		// Lets the API reply carry fields that Paging does not declare without failing the parse.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		//解析单引号
		objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
    }


	/**
	 * The caller's page is only an output here; its contents are overwritten from the API reply at
	 * the end.
	 */
	public static void reportfiles(ReportTable reportTable,
			ReportXmlParse xmlParse,Paging page) throws Exception {

		RequestUtil requestUtil=new RequestUtil();
		HashMap<String, String> map = new HashMap<String, String>();				
		reportTable.setTableMainTitle(xmlParse.getXmldata().getMaintitle());// 主标题
		reportTable.setTableSecondTitle(xmlParse.getXmldata().getSecondtitle());// 副标题
		reportTable.setXmlName(xmlParse.getXmlname());
		reportTable.setReportScript(xmlParse.getReportScript());
		reportTable.setReportToolbar(xmlParse.getReportToolbar());
		String url=null;
		Map<String,Object> params=new HashMap<String,Object>();
		String requestType=null;
		ArrayList<ReportXmlParam> paramList=xmlParse.getParamList();
		// Names are matched case-insensitively; if "apiurl" or "requesttype" appears twice, the
		// last one wins, and every other param goes into the request by name.
		for(int i=0;i<paramList.size();i++){
			ReportXmlParam reportXmlParam=paramList.get(i);
			if("apiurl".equalsIgnoreCase(reportXmlParam.getName())){
				url=reportXmlParam.getContent();
			}else if("requesttype".equalsIgnoreCase(reportXmlParam.getName())){
				requestType=reportXmlParam.getContent();
			}else{
				params.put(reportXmlParam.getName(), reportXmlParam.getContent());
			}
		}
		// Removes the entry made by an XML param that has no name.
		params.remove(null); 
		  
		HashMap<String,String> paramMap=xmlParse.getParamMap();
		if(paramMap!=null && !paramMap.isEmpty()){
			paramMap.remove(null);
			for(String key:paramMap.keySet()){
				// A blank request value falls back to the XML param content; with no such param,
				// it becomes an empty string.
				if(Tool.isNull(paramMap.get(key))){
					// Example: XML param deptId with content "10" and a blank request value for
					// deptId gives deptId="10"; a blank value for an unknown key gives "".
					paramMap.put(key, params.get(key)==null?"":String.valueOf(params.get(key)));
				}
			}
			// Request-time values overwrite the XML contents for the same key.
			params.putAll(paramMap);
		}
		
		String result=null;
		
		// Any value other than POST, including a missing requesttype (null), sends a GET.
		if(StringUtils.equalsIgnoreCase(requestType, "POST")){
			result=requestUtil.postRequest(url, params);
		}else{
			result=requestUtil.getRequest(url, params);
		}
		

		// toObject returns null instead of throwing when the reply is not valid Paging JSON.
		Paging resultPage=toObject(result,Paging.class);
		if(resultPage==null){
			throw new Exception("API response could not be parsed as paging data");
		}
		//设置页面参数
		ReportXmlData xmldata=xmlParse.getXmldata();
		//设置标题行数
		int titleNum=Tool.isNull(xmldata.getTitlenum())?0:(Integer.parseInt(xmldata.getTitlenum())>0?Integer.parseInt(xmldata.getTitlenum()):1);
		// The title row count is 0 when titlenum is blank, its own value when positive, and 1 when
		// zero or negative, e.g. "3" gives 3 and "-2" gives 1.
		map.put("titleNum", String.valueOf(titleNum));	
		//是否显示排序
		boolean showSort=Boolean.parseBoolean(xmldata.getShowsort());
		// parseBoolean is true only for "true" in any case; null or other text gives false.
		if(showSort){
			map.put("showSort", "true");	
		}else{
			map.put("showSort", "false");	
		}
		//hover背景颜色
		String hovercolor=xmldata.getHovercolor();
		map.put("hovercolor", hovercolor);	
		// Construct is given the paging built from the API reply, not the caller's page.
		reportTable.Construct(resultPage, map,xmlParse);
		
		// BeanUtils.copyProperties takes the destination first, so the reply's list and counts
		// land in the caller's page.
		BeanUtils.copyProperties(page, resultPage);
		
	}
	
	/**
	 * Parse and I/O errors are printed and swallowed, so null means failure.
	 */
	public static <T> T toObject(String json, Class<T> clazz) {
		T t = null;
		try {
			t = objectMapper.readValue(json, clazz);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return t;
	}
}
