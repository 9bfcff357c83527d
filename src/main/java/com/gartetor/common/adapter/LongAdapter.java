package com.gartetor.common.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** Lenient Long: a missing, empty or malformed value reads as 0L. */
public class LongAdapter implements JsonDeserializer<Long> {

	@Override
	public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			// The JSON number 3.9 truncates to 3, but the string "3.9" fails parsing and reads 0L.
			return json.getAsLong();
		} catch (RuntimeException e) {
			return 0L;
		}
	}
}
