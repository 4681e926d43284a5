/*
 * Sends HTTP requests through HttpClientUtil with UTF-8 encoding and returns the response body as
 * text. httpGet and httpPost both pass their parameters through toStringMap first. That step drops
 * null keys and null values and turns the rest into strings, keeping their original order. GET
 * then puts the parameters in the query string, and POST sends them as form fields.
 */
package ths.jdp.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import com.arronlong.httpclientutil.HttpClientUtil;
import com.arronlong.httpclientutil.common.HttpConfig;
import com.arronlong.httpclientutil.exception.HttpProcessException;

/**
 * HTTP接口调用基类
 */
public class BaseApi {

	/**
	 * GET请求，参数拼接在URL的查询串中，返回响应内容
	 */
	protected String httpGet(String url, Map<String, Object> params)
			throws HttpProcessException, UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		// Each key and value is URL-encoded as UTF-8, so {q: "a b"} on "/s?x=1" gives
		// "/s?x=1&q=a+b".
		for (Map.Entry<String, String> entry : toStringMap(params).entrySet()) {
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
					.append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		if (query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		return HttpClientUtil.get(HttpConfig.custom().url(url).encoding("UTF-8"));
	}

	/**
	 * POST请求，参数作为表单字段提交，返回响应内容
	 */
	protected String httpPost(String url, Map<String, Object> params) throws HttpProcessException {
		// A Map<String, String> is not a Map<String, Object> in Java generics, so the entries are
		// copied into one.
		Map<String, Object> form = new LinkedHashMap<String, Object>(toStringMap(params));
		return HttpClientUtil.post(HttpConfig.custom().url(url).map(form).encoding("UTF-8"));
	}

	/** 去掉空键和空值，值转为文本 */
	private Map<String, String> toStringMap(Map<String, Object> params) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					map.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		return map;
	}
}
