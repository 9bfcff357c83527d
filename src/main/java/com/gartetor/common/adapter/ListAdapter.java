package com.gartetor.common.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** Lenient list of strings: an array gives its items as text, a single value a list of one, null an empty list. */
public class ListAdapter implements JsonDeserializer<List<String>> {

	@Override
	public List<String> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Subclasses choose the list type through newList(), so the result is never null here.
		List<String> list = newList();
		// A JSON null gives an empty list, never null.
		if (json == null || json.isJsonNull()) {
			return list;
		}
		if (json.isJsonArray()) {
			for (JsonElement item : json.getAsJsonArray()) {
				// Nested objects and arrays keep their JSON text, and a null item becomes the text
				// null. So [1,{"a":2}] gives "1" and {"a":2}.
				list.add(item.isJsonPrimitive() ? item.getAsString() : item.toString());
			}
		} else {
			// A lone value such as "x" becomes a list of one item.
			list.add(json.isJsonPrimitive() ? json.getAsString() : json.toString());
		}
		return list;
	}

	/** The list the items go into. */
	protected List<String> newList() {
		return new ArrayList<String>();
	}
}
