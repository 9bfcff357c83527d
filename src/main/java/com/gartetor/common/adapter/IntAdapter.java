/*
 * Gson deserializer for Integer fields that swallows conversion failures, so one bad field does
 * not stop the enclosing object from parsing.
 */
package com.gartetor.common.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** Lenient Integer: a missing, empty or malformed value reads as 0. */
public class IntAdapter implements JsonDeserializer<Integer> {

	@Override
	public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			// getAsInt also parses numeric strings ("42" gives 42) and truncates numbers (3.9
			// gives 3), but the string "3.9" throws.
			return json.getAsInt();
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
