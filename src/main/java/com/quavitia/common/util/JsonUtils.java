/*
 * Wraps one shared Gson instance so conversion never throws. Errors are printed and replaced by
 * null, an empty map or "". toMap round-trips through JSON, turning an object's fields into string
 * key-value pairs.
 */
package com.quavitia.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class JsonUtils {
	private static Gson gson;
	
	static{
		gson = new Gson();
	}
	
	public static <T> T fromJson(String jsonStr, Class<T> clazz){
		T result = null;
		if (jsonStr != null) {
			try{
				result = gson.fromJson(jsonStr, clazz);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static Map<String, String> toMap(Object obj){
		HashMap<String, String> responseMap = new HashMap<String, String>();
		if (obj != null) {
			try {
				Type type = new TypeToken<HashMap<String,String>>(){}.getType();
				// Number and boolean fields read as strings, but a nested object or array makes
				// fromJson throw, leaving the empty map.
				responseMap = gson.fromJson(gson.toJson(obj), type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return responseMap;
	}
	
	public static String toJson(Object obj){
		String result = "";
		try {
			if(obj != null){
				result = gson.toJson(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
