/*
 * Base class with one hook for each response format. HttpRequestSyncHandler calls the hook that
 * matches the form the body parsed into. Every default returns null or false, so a subclass
 * overrides only the formats it expects. parseJSON fills a new instance of any class from JSON
 * keys named like its fields, using reflection.
 */
package com.jd.solroza.services.http;

import com.google.gson.stream.JsonReader;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.SolrozaOpenAPIException;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * 请求结果解析
 * 
 * @see HttpResult
 */
public abstract class HttpResultParser {
	/**
	 * Receives a body that parsed as an integer; a non-null return is thrown by the handler, and
	 * null lets parsing continue.
	 */
	public SolrozaException parseExceptions(int code) {
		return null;
	}

	/**
	 * Returns null when the instance cannot be built or the cast fails.
	 */
	public SolrozaOpenAPIException parseOpenAPIException(JSONObject open,
			Class c) {
		try {
			return (SolrozaOpenAPIException) parseJSON(open, c);
		} catch (Exception e) {
			return null;
		}
	}
	
	@Deprecated
	public HttpResult parseIntegerResult(String result) {return null;}
	/**
	 * 使用XML格式返回时，必须实现的方法
	 * 
	 * @param document
	 * @return
	 */
	public HttpResult parseXMLResult(Document document) {
		return null;
	}

	/**
	 * Used instead of every other hook when the request's isJsonResult is true.
	 */
	public HttpResult parseReaderResult(JsonReader jsonReader) {
		return null;
	}

	/**
	 * 使用JSON格式返回时，必须实现的方法
	 * 
	 * @param jsonObject
	 * @return
	 */
	public HttpResult parseJSONResult(JSONObject jsonObject) {
		return null;
	}

	public HttpResult parseJSONArrayResult(JSONArray jsonArray) {
		return null;
	}

	public boolean hasXMLResult() {
		return false;
	}

	/**
	 * Return true to have parseCodeResult tried before the XML and JSON hooks.
	 */
	public boolean hasCodeResult() {
		return false;
	}

	/**
	 * The class needs a public no-argument constructor. Each declared field is read from the key
	 * with the same name: Integer, Long and Boolean fields keep their type, and any other field is
	 * set to the value's string form. A missing key or a type the field cannot hold leaves that
	 * field unchanged, and a construction failure returns null.
	 */
	public Object parseJSON(JSONObject jo, @SuppressWarnings("rawtypes") Class c) {
		jo.length();
		try {
			Object obj = c.getConstructor().newInstance();
			Field[] fields = c.getDeclaredFields();
			for (Field f : fields) {
				f.setAccessible(true);
				try {
					if (f.getType().equals(Integer.class)) {
						f.set(obj, jo.getInt(f.getName()));
					} else if (f.getType().equals(Long.class)) {
						f.set(obj, jo.getLong(f.getName()));
					} else if (f.getType().equals(Boolean.class)) {
						f.set(obj, jo.get(f.getName()));
					} else {
						f.set(obj, jo.get(f.getName()).toString());
					}
				} catch (Exception e) {
				}
			}
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public HttpResult parseCodeResult(String result){
		return null;
	}
}
