/*
 * Reads parameters from an optional JSON string and from an HTTP request, with typed getters that
 * fall back to defaults. The constructor parses the JSON and builds a map from the raw query
 * string once. Getters check the JSON first and the request second. toJSONObject merges both
 * sources, converting query values to the types of matching fields, and toObject turns that result
 * into a bean.
 */
package com.star.gate.utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * 查询器
 */
public class ParaQuerier {

	HttpServletRequest request = null;
	JSONObject jsonObj = null;
	Map<String, String> queryMap = null;

	public ParaQuerier(HttpServletRequest request, String paraJson) {

		// A null or empty JSON string leaves jsonObj null, so only request parameters are
		// consulted.
		if (paraJson != null && !paraJson.equals("")) {
			jsonObj = JSONObject.fromObject(paraJson);
		}

		this.request = request;
		queryMap = getQueryMap();
	}
	
	public boolean containsKey(String key) {
		
		if(jsonObj != null) {
			if(jsonObj.containsKey(key))return true;
		}
		
		// This method and the numeric and boolean getters use request.getParameter, which under
		// the servlet API also sees form body parameters. getString reads only the parsed query
		// string.
		if(request != null) {
			String value  = request.getParameter(key);
			if(value != null) {
				return true;
			}
		}
		
		return false;
		
	}

	public String getString(String key, String defaultValue) {

		if (jsonObj != null && jsonObj.containsKey(key)) {
			return jsonObj.getString(key);
		}

		if (request != null) {
			String value = getParameter(key);
			if (value != null) {
				return value;
			}
		}
		return defaultValue;
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public int getInt(String key, int defaultValue) {

		if (jsonObj != null && jsonObj.containsKey(key)) {
			return jsonObj.getInt(key);
		}
		if (request != null) {
			String value = request.getParameter(key);
			if (value != null) {
				int v = defaultValue;
				try {
					// A value that is present but not numeric returns the default: with ?n=abc,
					// getInt("n", 5) gives 5.
					v = Integer.parseInt(value);
				} catch (Exception e) {

				}
				return v;
			}
		}

		return defaultValue;
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public long getLong(String key, long defaultValue) {

		if (jsonObj != null && jsonObj.containsKey(key)) {
			return jsonObj.getLong(key);
		}

		if (request != null) {
			String value = request.getParameter(key);
			if (value != null) {
				long v = defaultValue;
				try {
					v = Long.parseLong(value);
				} catch (Exception e) {

				}
				return v;
			}
		}

		return defaultValue;
	}

	public long getLong(String key) {
		return getLong(key, 0);
	}

	public boolean getBoolean(String key, boolean defaultValue) {

		if (jsonObj != null && jsonObj.containsKey(key)) {
			return jsonObj.getBoolean(key);
		}

		if (request != null) {
			String value = request.getParameter(key);
			if (value != null) {
				boolean v = defaultValue;
				try {
					// parseBoolean never throws; any text other than "true", ignoring case, yields
					// false rather than the default.
					v = Boolean.parseBoolean(value);
				} catch (Exception e) {

				}
				return v;
			}
		}
		return defaultValue;
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public <T> T toObject(Class<T> clazz) {
		JSONObject jobj = toJSONObject(clazz);
		return (T) JSONObject.toBean(jobj, clazz);
	}

	private String getParameter(String key) {
		if (!queryMap.containsKey(key)) {
			return null;
		} else {
			return queryMap.get(key);
		}
	}

	/**
	 * 获取请求参数的map形式
	 */
	private Map<String, String> getQueryMap() {

		Map<String, String> map = new HashMap<String, String>();

		if (request == null) {
			return map;
		}

		String query = StringUtils.null2String(request.getQueryString());
		if (query.equals("")) {
			return map;
		}

		String[] queryItems = query.split("&");

		for (int i = 0; i < queryItems.length; i++) { // 获取GET请求的参数和参数值

			String queryItem = queryItems[i];
			// Only items that split into exactly two parts are kept, so "a=b=c" and "a=" (split
			// drops the trailing empty part) are skipped. Keys are not decoded, a value with a
			// malformed escape stays raw, and a repeated key keeps its last value.
			String[] items = queryItem.split("=");
			if (items.length == 2) {

				String key = items[0];
				String value = items[1];

				try {
					value = URLDecoder.decode(items[1], "utf-8");
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				}

				map.put(key, value);
			}
		}
		return map;
	}

	public JSONObject toJSONObject(Class<?>... clazzs) {

		JSONObject jobj = new JSONObject();

		if (jsonObj != null) {
			// Starts from a copy of the JSON parameters; a query parameter of the same name below
			// overwrites it, the reverse of the getters' precedence.
			jobj = JSONObject.fromObject(jsonObj);
		}

		if (request != null) {

			Map<String, Class<?>> fieldTypes = new HashMap<String, Class<?>>();

			for (int i = 0; i < clazzs.length; i++) {
				Class<?> clazz = clazzs[i];

				Field[] fields = clazz.getDeclaredFields();
				for (int j = 0; j < fields.length; j++) {
					Field field = fields[j];
					if (Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					String name = field.getName();
					Class<?> type = field.getType();
					// Names are lower-cased so query keys match fields regardless of case; a name
					// declared in several classes takes the type from the last class given.
					fieldTypes.put(name.toLowerCase(), type);
				}
			}

			for (Map.Entry<String, String> e : queryMap.entrySet()) {
				String name = e.getKey();
				String value = e.getValue();
				if (value == null) {
					continue;
				}

				Class<?> cls = String.class;

				if (fieldTypes.containsKey(name.toLowerCase())) {
					cls = fieldTypes.get(name.toLowerCase());
				}

				// The type is picked by substring of its simple name, in this order, so int and
				// Integer both match "int", and parameters matching no field stay strings.
				// Unparseable int or long values throw NumberFormatException, while an unparseable
				// date is simply not written.
				String clsName = cls.getSimpleName().toLowerCase();
				if (clsName.indexOf("int") >= 0) {
					jobj.put(name, Integer.parseInt(value));
				} else if (clsName.indexOf("long") >= 0) {
					jobj.put(name, Long.parseLong(value));
				} else if (clsName.indexOf("date") >= 0) {
					try {
						jobj.put(name, DateUtil.convert(value));
					} catch (ParseException e1) {

					}
				} else if (clsName.indexOf("boolean") >= 0) {
					jobj.put(name, Boolean.parseBoolean(value));
				} else {
					jobj.put(name, value);
				}
			}

		}

		return jobj;
	}
}
