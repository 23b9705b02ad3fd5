/*
 * Looks up a key in a JSONObject and returns null for a null key, an absent or JSON-null value, or
 * any error from get; the object itself must not be null.
 */
package com.cyvaza.bbcat.utils;

import org.json.JSONObject;

public class JsonUtils {

	public static Object getValueFormJSONObject(String key, JSONObject object) {
		if (key == null) {
			return null;
		} else {
			if (object.isNull(key)) {
				return null;
			} else {
				Object result = null;
				try {
					result = object.get(key);
				} catch (Exception e) {
				}
				return result;
			}
		}
	}
}
