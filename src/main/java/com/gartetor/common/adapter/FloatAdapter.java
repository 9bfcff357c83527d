package com.gartetor.common.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** Lenient Float: a missing, empty or malformed value reads as 0f. */
public class FloatAdapter implements JsonDeserializer<Float> {

	@Override
	public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			// A numeric string such as "1.5" parses too. Non-numeric text or an object throws and
			// reads 0f.
			return json.getAsFloat();
		} catch (RuntimeException e) {
			return 0f;
		}
	}
}
