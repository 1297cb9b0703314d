package com.pelneren.xunwei.protocol;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;

/**
 * Turns a parameter object such as RequestParam into a name-to-value map.
 */
public class HttpParamsBuilder {

	/**
	 * One entry per instance field of the object's class, in declaration order, keyed by the
	 * field name. Static fields and fields whose value is null are left out.
	 */
	public static LinkedHashMap<String, String> buildPrimaryMap(Object param) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for (Field field : param.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
				continue;
			}
			field.setAccessible(true);
			try {
				Object value = field.get(param);
				if (value != null) {
					map.put(field.getName(), String.valueOf(value));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return map;
	}
}
