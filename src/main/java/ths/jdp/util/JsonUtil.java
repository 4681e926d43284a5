/*
 * Converts between objects and JSON text with one shared Jackson ObjectMapper that the static
 * block configures once. Write failures become IllegalArgumentException, while read failures
 * become null.
 */
package ths.jdp.util;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON转换（Jackson）
 */
public class JsonUtil {

	/**
	 * Shared by all callers; ObjectMapper is thread-safe once configured, so the configure call
	 * must stay in the static initializer, ahead of any use.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();
	static {
		// 忽略JSON中不识别的属性
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * 对象转JSON
	 */
	public static String toJson(Object obj) {
		try {
			return objectMapper.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("对象无法转换为JSON", e);
		}
	}

	/**
	 * JSON转对象；为空、格式不对或与类型不符时返回null
	 */
	public static <T> T toObject(String json, Class<T> clazz) {
		if (StringUtils.isBlank(json)) {
			return null;
		}
		try {
			return objectMapper.readValue(json, clazz);
		} catch (IOException e) {
			// IOException covers both malformed JSON and a type mismatch, so a caller cannot tell
			// these apart, nor tell them from blank input.
			return null;
		}
	}

	/**
	 * JSON对象转Map；为空或格式不对时返回null
	 */
	public static Map json2map(String json) {
		return toObject(json, Map.class);
	}
}
