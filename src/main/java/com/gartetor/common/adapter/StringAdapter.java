/*
 * Gson deserializer for String fields that keeps JSON which is not text as its serialized form
 * instead of failing.
 */
package com.gartetor.common.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** Lenient String: a missing, empty or malformed value reads as null. */
public class StringAdapter implements JsonDeserializer<String> {

	@Override
	public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			// Primitives give their text, so 12 gives "12" and true gives "true", while an object
			// or array gives its JSON, such as {"a":1}.
			return json.isJsonPrimitive() ? json.getAsString() : json.toString();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
