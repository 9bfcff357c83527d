/*
 * Gson reads a JSON value into a Boolean, judging any number by whether it is non-zero and
 * anything else by its text.
 */
package com.gartetor.common.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** Lenient Boolean: a missing, empty or malformed value reads as false. */
public class BooleanAdapter implements JsonDeserializer<Boolean> {

	@Override
	public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			// The number 0.5 truncates to 0 and gives false, while the string "1" goes to
			// parseBoolean and gives false too.
			return json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber() ? json.getAsInt() != 0 : Boolean.parseBoolean(json.getAsString());
		} catch (RuntimeException e) {
			return false;
		}
	}
}
