package com.gartetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The scholarship server (scholar.example), data in scholarship/:
 * - GET /search/{book,chapter,journal,newspaper,thesis}: the resources of that channel in
 *   resources.json whose title, author or content holds the keyword sw (GBK-encoded), or of the
 *   category cid / journal magid / newspaper npid given; paged by Pages (or page), 10 a page
 *   (jpagesize overrides): {"total", "list"}.
 * - GET /video/series: the video series of videos.json by keyword sw or category cid, paged by page;
 *   count=N gives the first N; getcount=1 answers the total only.
 * - GET /stat/search: a search statistic, recorded: {"result": 1}.
 * - GET /recommend?channel=journal|newspaper&rid=N: the recommendations of that channel in
 *   recommend.json for the recommendation list rid (an item without rid is on list 0): {"total", "list"}.
 * - GET m.books.example/apis/ird/reco.jspx?channel=book&start=&end=: the book recommendations of
 *   recommend.json, from index start (default 0) to end (default the last): {"total", "list"}.
 */
public final class ScholarshipApi {

	private static final String HOST = "scholar.example";
	private static final int PAGE_SIZE = 10;

	private ScholarshipApi() {
	}

	static void register() {
		ReplacementServer.route(HOST + "/search/", ScholarshipApi::search);
		ReplacementServer.route(HOST + "/video/series", ScholarshipApi::videos);
		ReplacementServer.route(HOST + "/recommend", ScholarshipApi::recommend);
		ReplacementServer.route("m.books.example/apis/ird/reco.jspx", ScholarshipApi::recommend);
		ReplacementServer.route(HOST + "/stat/search", request -> ReplacementServer.Reply.json(result(1, "")));
	}

	/** A parameter of the raw query decoded as GBK (the app encodes keywords so); null when absent. */
	static String gbkParam(ReplacementServer.Request request, String name) throws UnsupportedEncodingException {
		if (request.rawQuery == null) {
			return null;
		}
		for (String pair : request.rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), "GBK");
			}
		}
		return null;
	}

	static JsonObject result(int code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", code);
		reply.addProperty("msg", message);
		return reply;
	}

	private static boolean holds(JsonObject item, String keyword, String... fields) {
		if (keyword == null || keyword.isEmpty()) {
			return true;
		}
		for (String field : fields) {
			if (item.has(field) && item.get(field).getAsString().contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	private static boolean same(JsonObject item, String field, String value) {
		return value == null || value.isEmpty() || (item.has(field) && item.get(field).getAsString().equals(value));
	}

	private static JsonObject page(List<JsonObject> hits, int page, int size) {
		JsonArray list = new JsonArray();
		int from = Math.max(0, (page - 1) * size);
		for (int i = from; i < hits.size() && i < from + size; i++) {
			list.add(hits.get(i));
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("total", hits.size());
		reply.add("list", list);
		return reply;
	}

	private static ReplacementServer.Reply search(ReplacementServer.Request request) throws IOException {
		String channel = request.path.substring("/search/".length());
		String keyword = gbkParam(request, "sw");
		String cid = request.param("cid");
		String magid = request.param("magid");
		String npid = request.param("npid");
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonElement element : ReplacementServer.json("scholarship/resources.json").getAsJsonArray()) {
			JsonObject item = element.getAsJsonObject();
			if (same(item, "channel", channel) && same(item, "cid", cid) && same(item, "magid", magid)
					&& same(item, "npid", npid) && holds(item, keyword, "title", "author", "content")) {
				hits.add(item);
			}
		}
		int page = request.intParam("Pages", request.intParam("page", 1));
		return ReplacementServer.Reply.json(page(hits, page, request.intParam("jpagesize", PAGE_SIZE)));
	}

	private static ReplacementServer.Reply videos(ReplacementServer.Request request) throws IOException {
		String keyword = gbkParam(request, "sw");
		String cid = request.param("cid");
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonElement element : ReplacementServer.json("scholarship/videos.json").getAsJsonArray()) {
			JsonObject item = element.getAsJsonObject();
			if (same(item, "cid", cid) && holds(item, keyword, "title", "speaker")) {
				hits.add(item);
			}
		}
		if ("1".equals(request.param("getcount"))) {
			return ReplacementServer.Reply.json(page(hits, 1, 0));
		}
		int count = request.intParam("count", 0);
		if (count > 0) {
			return ReplacementServer.Reply.json(page(hits, 1, count));
		}
		return ReplacementServer.Reply.json(page(hits, request.intParam("page", 1), PAGE_SIZE));
	}

	private static ReplacementServer.Reply recommend(ReplacementServer.Request request) throws IOException {
		String channel = request.param("channel");
		int rid = request.intParam("rid", 0);
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonElement element : ReplacementServer.json("scholarship/recommend.json").getAsJsonArray()) {
			JsonObject item = element.getAsJsonObject();
			int itemRid = item.has("rid") ? item.get("rid").getAsInt() : 0;
			if (same(item, "channel", channel) && itemRid == rid) {
				hits.add(item);
			}
		}
		int start = Math.max(0, request.intParam("start", 0));
		int end = Math.min(hits.size() - 1, request.intParam("end", hits.size() - 1));
		JsonArray list = new JsonArray();
		for (int i = start; i <= end; i++) {
			list.add(hits.get(i));
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("total", hits.size());
		reply.add("list", list);
		return ReplacementServer.Reply.json(reply);
	}
}
