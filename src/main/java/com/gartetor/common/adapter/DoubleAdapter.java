package com.gartetor.common.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** Lenient Double: a missing, empty or malformed value reads as 0d. */
public class DoubleAdapter implements JsonDeserializer<Double> {

	@Override
	public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			// A numeric string such as "2.5" parses too. Text like "abc" throws and reads 0d.
			return json.getAsDouble();
		} catch (RuntimeException e) {
			return 0d;
		}
	}
}
