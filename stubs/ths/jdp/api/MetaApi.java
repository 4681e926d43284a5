/*
 * STAND-IN for the client of the platform's metadata service (reached at the setting
 * jdp.meta.api.context), which cannot be had here. Called members only.
 */
package ths.jdp.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ths.jdp.core.dao.base.Paging;

public class MetaApi {

	private static final MetaApi INSTANCE = new MetaApi();

	public static MetaApi getInstance() {
		return INSTANCE;
	}

	public Map<String, Object> getTopicInfo(String url, String topicCode) {
		throw unavailable();
	}

	public Map<String, Object> getDatasourceInfoByTopicCode(String url, String topicCode) {
		throw unavailable();
	}

	public String getTopicSql(String url, String topicCode, HashMap<String, String> paramMap, Map<String, Object> whereMap) {
		throw unavailable();
	}

	public Paging getTopicData(String url, String topicCode, Paging page, HashMap<String, String> paramMap,
			Map<String, Object> whereMap) {
		throw unavailable();
	}

	public Paging getReportQueryData(String url, String topicCode, Paging page, HashMap<String, String> paramMap) {
		throw unavailable();
	}

	public List<Map<String, Object>> getDictionary(String url, String dictionaryCode) {
		throw unavailable();
	}

	private static IllegalStateException unavailable() {
		return new IllegalStateException("The metadata service is not available");
	}
}
