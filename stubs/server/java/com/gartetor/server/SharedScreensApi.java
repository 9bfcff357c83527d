package com.gartetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Pages for the in-app web viewers (WebViewer, TitledWebViewer, WebViewerActivity): on any app host,
 * {@code /shared/page/<id>} is the page of that id in {@code shared_screens/pages.json}, an HTML page
 * with its title, its text and links to the pages it names.
 */
final class SharedScreensApi {

	static final String PAGE_PATH = "/shared/page/";

	private SharedScreensApi() {
	}

	static void register() {
		ReplacementServer.route(PAGE_PATH, SharedScreensApi::page);
	}

	private static ReplacementServer.Reply page(ReplacementServer.Request request) throws IOException {
		String id = request.path.substring(PAGE_PATH.length());
		JsonObject page = find(id);
		if (page == null) {
			return ReplacementServer.Reply.status(404, "no such page: " + id);
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(escape(page.get("title").getAsString())).append("</title></head><body><h1>")
				.append(escape(page.get("title").getAsString())).append("</h1><p>")
				.append(escape(page.get("body").getAsString())).append("</p><ul>");
		for (JsonElement link : page.getAsJsonArray("links")) {
			JsonObject target = find(link.getAsString());
			if (target != null) {
				html.append("<li><a href=\"").append(PAGE_PATH).append(escape(link.getAsString())).append("\">")
						.append(escape(target.get("title").getAsString())).append("</a></li>");
			}
		}
		return ReplacementServer.Reply.html(html.append("</ul></body></html>").toString());
	}

	private static JsonObject find(String id) throws IOException {
		JsonArray pages = ReplacementServer.json("shared_screens/pages.json").getAsJsonArray();
		for (JsonElement page : pages) {
			if (page.getAsJsonObject().get("id").getAsString().equals(id)) {
				return page.getAsJsonObject();
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
