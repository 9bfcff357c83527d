package com.gartetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bookshelf's endpoints: the book files the shelf downloads, named in bookshelf/books.json
 * (GET any-host /bookshelf/files/NAME), and the shelf sync of the reader cloud (POST
 * cloud.reader.example/reader_cloud/shelf/sync with uid and a JSON array books), which keeps what
 * is posted by user.
 */
public final class BookshelfApi {

	private static final Map<String, List<JsonObject>> SYNCED = new LinkedHashMap<String, List<JsonObject>>();

	private BookshelfApi() {
	}

	static void register() {
		ReplacementServer.route("/bookshelf/files/", BookshelfApi::file);
		ReplacementServer.route("cloud.reader.example/reader_cloud/shelf/sync", BookshelfApi::sync);
	}

	private static ReplacementServer.Reply file(ReplacementServer.Request request) throws IOException {
		String name = request.path.substring("/bookshelf/files/".length());
		for (JsonElement element : ReplacementServer.json("bookshelf/books.json").getAsJsonArray()) {
			JsonObject book = element.getAsJsonObject();
			if (book.get("name").getAsString().equals(name)) {
				byte[] body = book.get("content").getAsString().getBytes(StandardCharsets.UTF_8);
				return new ReplacementServer.Reply(200, contentType(name), body);
			}
		}
		return ReplacementServer.Reply.status(404, "no such book: " + name);
	}

	private static String contentType(String name) {
		if (name.endsWith(".txt")) {
			return "text/plain; charset=utf-8";
		} else if (name.endsWith(".epub")) {
			return "application/epub+zip";
		} else if (name.endsWith(".pdf")) {
			return "application/pdf";
		}
		return "application/octet-stream";
	}

	private static ReplacementServer.Reply sync(ReplacementServer.Request request) {
		String uid = request.param("uid");
		String books = request.param("books");
		JsonObject reply = new JsonObject();
		if (!"POST".equals(request.method) || uid == null || uid.isEmpty() || books == null) {
			reply.addProperty("result", 0);
			return ReplacementServer.Reply.json(reply);
		}
		JsonArray posted = JsonParser.parseString(books).getAsJsonArray();
		int count;
		synchronized (SYNCED) {
			List<JsonObject> kept = SYNCED.get(uid);
			if (kept == null) {
				kept = new ArrayList<JsonObject>();
				SYNCED.put(uid, kept);
			}
			for (JsonElement element : posted) {
				kept.add(element.getAsJsonObject());
			}
			count = kept.size();
		}
		reply.addProperty("result", 1);
		reply.addProperty("count", count);
		return ReplacementServer.Reply.json(reply);
	}
}
