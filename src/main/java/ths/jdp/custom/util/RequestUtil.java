package ths.jdp.custom.util;

import java.util.Map;

import ths.jdp.api.BaseApi;

public class RequestUtil extends BaseApi {

	/**
	 * Get 请求
	 * 
	 * @param url
	 * @param paramMap
	 * @return
	 */
	public String getRequest(String url, Map<String, Object> paramMap) {

		// Any failure is printed and rethrown as a RuntimeException, so callers need no throws
		// clause. postRequest does the same.
		try {

			String resultJson = this.httpGet(url, paramMap);

			return resultJson;

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	/**
	 * Post 请求
	 * 
	 * @param url
	 * @param paramMap
	 * @return
	 */
	public String postRequest(String url, Map<String, Object> paramMap) {

		try {

			String resultJson = this.httpPost(url, paramMap);

			return resultJson;

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

}
