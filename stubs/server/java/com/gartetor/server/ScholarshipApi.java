package com.gartetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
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
 * - GET /category?channel=book|journal|newspaper: the categories of that channel in categories.json
 *   (id, name; newspapers also issn, period, imglink), all, or 10 a page when page is given.
 * - GET /newspaper/calendar?npid=X[&year=Y[&month=M]]: the years, the months (0-based) of year Y, or
 *   the days of month M (1-based) of Y on which newspaper X has articles in resources.json (their
 *   "year" is the date, yyyy-mm-dd): {"list": [numbers, ascending]}.
 * - GET /journals?cid=C&lang=cn|en&page=N: the journals of category C in that language in journals.json
 *   (magid, magname, issn, period, imglink), 10 a page: {"total", "list"}.
 * - GET /journal/catalog?magid=X[&year=Y]: the years (newest first) in which journal X has articles in
 *   resources.json, each with the address of its issues, or the issues (qihao) of year Y, each with
 *   the address of its article search: {"list": [{"name", "url"}]} (addresses relative to the host).
 * The searches also filter by year (and month, day) of the item's date and by journal issue qihao.
 * - GET reader.example/api/note/comment/getComments.jspx?dxid=X&pageSize=N&pageNum=P: the reviews of
 *   book X, those posted here first (newest first), then those of reviews.json: {"total", "list":
 *   [{"username", "userid", "detail"}]}.
 * - GET /book/comment/post?dxid=X&bookname=&content=: adds a review of book X (kept while the server
 *   runs): {"result": 1}, or 0 without a book or text.
 * - GET /book/collected?dxNumber=X: the provinces and libraries holding book X in holdings.json:
 *   {"list": [{"province", "libraries": [names]}]}.
 * - GET /account/email?email=: binds the address unless its domain is refused in transfer.json
 *   ({"result": 0, "msg": that message}); else {"result": 1}. The bound address (one, the last bound) is
 *   kept while the server runs, until ReplacementServer.reset; a delivery that names no address goes to it.
 * - GET /transfer/book?fbf.bookname=&fbf.email=&fbf.start=&fbf.end=&fbf.self=&fbf.verifycode=: a
 *   book delivery: {"result": 1, "msg"} naming the book, pages and address; result 2 without an
 *   address given or bound, 3 without a code, 4 for more pages than transfer.json's maxPages.
 * - GET /isbn?key=K&path=: the books of resources.json whose isbn is K or whose title holds K:
 *   {"bookinfo": [item, with "interfdetailurl" = its url]}.
 * - GET /detail?dxNumber=X: the resource of resources.json whose dxid is X (404 if none): {"result": item,
 *   "readurl": its readurl, "firsturl": /detail?dxNumber=X&mf.title=T (the tail a delivery sends),
 *   "transferurl": /transfer/book?fbf.bookname=T, "commenturl": its reviews}.
 * - GET /journal/info?dxid=X: the reading data of article X: {"ssnum", "kname", "author", "authorunit",
 *   "publishdate", "page"} (its pages, e.g. "12-18"); 404 if none.
 * - GET /transfer?mf.title=&mf.email=&mf.verifycode=: an article delivery: {"result": 1, "msg"} naming the
 *   title and the address; 2 without address given or bound, 3 without a code.
 * - GET /verifycode: a code image (PNG), its shade from the request count.
 */
public final class ScholarshipApi {

	private static final String HOST = "scholar.example";
	private static final int PAGE_SIZE = 10;

	private static final List<JsonObject> POSTED_REVIEWS = new ArrayList<JsonObject>();
	/** The address /account/email bound last; null when none is. */
	static volatile String boundEmail;

	private ScholarshipApi() {
	}

	static void register() {
		ReplacementServer.route(HOST + "/search/", ScholarshipApi::search);
		ReplacementServer.route(HOST + "/video/series", ScholarshipApi::videos);
		ReplacementServer.route(HOST + "/category", ScholarshipApi::categories);
		ReplacementServer.route(HOST + "/newspaper/calendar", ScholarshipApi::calendar);
		ReplacementServer.route(HOST + "/journals", ScholarshipApi::journals);
		ReplacementServer.route(HOST + "/journal/catalog", ScholarshipApi::catalog);
		ReplacementServer.route(HOST + "/recommend", ScholarshipApi::recommend);
		ReplacementServer.route("m.books.example/apis/ird/reco.jspx", ScholarshipApi::recommend);
		ReplacementServer.route("reader.example/api/note/comment/getComments.jspx", ScholarshipApi::reviews);
		ReplacementServer.route(HOST + "/book/comment/post", ScholarshipApi::postReview);
		ReplacementServer.route(HOST + "/book/collected", ScholarshipApi::holdings);
		ReplacementServer.route(HOST + "/account/email", ScholarshipApi::bindEmail);
		ReplacementServer.route(HOST + "/transfer/book", ScholarshipApi::transfer);
		ReplacementServer.route(HOST + "/isbn", ScholarshipApi::isbn);
		ReplacementServer.route(HOST + "/detail", ScholarshipApi::detail);
		ReplacementServer.route(HOST + "/journal/info", ScholarshipApi::journalInfo);
		ReplacementServer.route(HOST + "/transfer", ScholarshipApi::transferArticle);
		ReplacementServer.route(HOST + "/verifycode", ScholarshipApi::verifyCode);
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
					&& same(item, "npid", npid) && same(item, "qihao", request.param("qihao"))
					&& dated(item, request.intParam("year", 0), request.intParam("month", 0), request.intParam("day", 0))
					&& holds(item, keyword, "title", "author", "content")) {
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

	/** The parts (year, month, day) of an item's date, 0 where it has none. */
	private static int[] date(JsonObject item) {
		int[] parts = new int[3];
		String[] text = item.has("year") ? item.get("year").getAsString().split("-") : new String[0];
		for (int i = 0; i < 3 && i < text.length; i++) {
			try {
				parts[i] = Integer.parseInt(text[i].trim());
			} catch (NumberFormatException e) {
				parts[i] = 0;
			}
		}
		return parts;
	}

	/** Whether the item's date has the given year, month and day (0: any). */
	private static boolean dated(JsonObject item, int year, int month, int day) {
		int[] parts = date(item);
		return (year == 0 || parts[0] == year) && (month == 0 || parts[1] == month) && (day == 0 || parts[2] == day);
	}

	private static ReplacementServer.Reply categories(ReplacementServer.Request request) throws IOException {
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonElement element : ReplacementServer.json("scholarship/categories.json").getAsJsonArray()) {
			JsonObject item = element.getAsJsonObject();
			if (same(item, "channel", request.param("channel"))) {
				hits.add(item);
			}
		}
		int page = request.intParam("page", 0);
		return ReplacementServer.Reply.json(page(hits, Math.max(page, 1), page > 0 ? PAGE_SIZE : Math.max(hits.size(), 1)));
	}

	private static ReplacementServer.Reply calendar(ReplacementServer.Request request) throws IOException {
		int year = request.intParam("year", 0);
		int month = request.intParam("month", 0);
		java.util.TreeSet<Integer> numbers = new java.util.TreeSet<Integer>();
		for (JsonElement element : ReplacementServer.json("scholarship/resources.json").getAsJsonArray()) {
			JsonObject item = element.getAsJsonObject();
			if (same(item, "channel", "newspaper") && same(item, "npid", request.param("npid")) && dated(item, year, month, 0)) {
				int[] parts = date(item);
				numbers.add(year == 0 ? parts[0] : month == 0 ? parts[1] - 1 : parts[2]);
			}
		}
		JsonArray list = new JsonArray();
		for (Integer number : numbers) {
			list.add(number);
		}
		JsonObject reply = new JsonObject();
		reply.add("list", list);
		return ReplacementServer.Reply.json(reply);
	}

	private static ReplacementServer.Reply catalog(ReplacementServer.Request request) throws IOException {
		String magid = request.param("magid");
		int year = request.intParam("year", 0);
		java.util.TreeMap<Integer, String> entries = new java.util.TreeMap<Integer, String>(
				year == 0 ? java.util.Collections.reverseOrder() : null);
		for (JsonElement element : ReplacementServer.json("scholarship/resources.json").getAsJsonArray()) {
			JsonObject item = element.getAsJsonObject();
			if (!same(item, "channel", "journal") || !same(item, "magid", magid) || !dated(item, year, 0, 0)) {
				continue;
			}
			int itemYear = date(item)[0];
			if (year == 0) {
				entries.put(itemYear, "journal/catalog?magid=" + magid + "&year=" + itemYear);
			} else if (item.has("qihao")) {
				int issue = Integer.parseInt(item.get("qihao").getAsString().trim());
				entries.put(issue, "search/journal?magid=" + magid + "&year=" + year + "&qihao=" + issue + "&Pages=1");
			}
		}
		JsonArray list = new JsonArray();
		for (java.util.Map.Entry<Integer, String> entry : entries.entrySet()) {
			JsonObject row = new JsonObject();
			row.addProperty("name", year == 0 ? String.valueOf(entry.getKey()) : "第" + entry.getKey() + "期");
			row.addProperty("url", entry.getValue());
			list.add(row);
		}
		JsonObject reply = new JsonObject();
		reply.add("list", list);
		return ReplacementServer.Reply.json(reply);
	}

	private static ReplacementServer.Reply journals(ReplacementServer.Request request) throws IOException {
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonElement element : ReplacementServer.json("scholarship/journals.json").getAsJsonArray()) {
			JsonObject item = element.getAsJsonObject();
			if (same(item, "cid", request.param("cid")) && same(item, "lang", request.param("lang"))) {
				hits.add(item);
			}
		}
		return ReplacementServer.Reply.json(page(hits, request.intParam("page", 1), PAGE_SIZE));
	}

	private static ReplacementServer.Reply reviews(ReplacementServer.Request request) throws IOException {
		String dxid = request.param("dxid");
		List<JsonObject> hits = new ArrayList<JsonObject>();
		synchronized (POSTED_REVIEWS) {
			for (int i = POSTED_REVIEWS.size() - 1; i >= 0; i--) {
				if (same(POSTED_REVIEWS.get(i), "dxid", dxid)) {
					hits.add(POSTED_REVIEWS.get(i));
				}
			}
		}
		for (JsonElement element : ReplacementServer.json("scholarship/reviews.json").getAsJsonArray()) {
			if (same(element.getAsJsonObject(), "dxid", dxid)) {
				hits.add(element.getAsJsonObject());
			}
		}
		return ReplacementServer.Reply.json(page(hits, request.intParam("pageNum", 1), request.intParam("pageSize", 20)));
	}

	private static ReplacementServer.Reply postReview(ReplacementServer.Request request) {
		String dxid = request.param("dxid");
		String content = request.param("content");
		if (dxid == null || dxid.isEmpty() || content == null || content.trim().isEmpty()) {
			return ReplacementServer.Reply.json(result(0, "评论失败"));
		}
		JsonObject review = new JsonObject();
		review.addProperty("dxid", dxid);
		review.addProperty("username", "");
		review.addProperty("userid", "0");
		review.addProperty("detail", content);
		synchronized (POSTED_REVIEWS) {
			POSTED_REVIEWS.add(review);
		}
		return ReplacementServer.Reply.json(result(1, ""));
	}

	private static ReplacementServer.Reply holdings(ReplacementServer.Request request) throws IOException {
		JsonArray list = new JsonArray();
		for (JsonElement element : ReplacementServer.json("scholarship/holdings.json").getAsJsonArray()) {
			JsonObject item = element.getAsJsonObject();
			if (item.get("dxid").getAsString().equals(request.param("dxNumber"))) {
				list.add(item);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("list", list);
		return ReplacementServer.Reply.json(reply);
	}

	private static ReplacementServer.Reply bindEmail(ReplacementServer.Request request) throws IOException {
		String email = request.param("email");
		String domain = email == null ? "" : email.substring(email.indexOf('@') + 1);
		for (JsonElement element : ReplacementServer.json("scholarship/transfer.json").getAsJsonObject().getAsJsonArray("refused")) {
			JsonObject refused = element.getAsJsonObject();
			if (refused.get("domain").getAsString().equalsIgnoreCase(domain)) {
				return ReplacementServer.Reply.json(result(0, refused.get("msg").getAsString()));
			}
		}
		boundEmail = email;
		return ReplacementServer.Reply.json(result(1, "邮箱绑定成功"));
	}

	/** The address a delivery names in the given parameter, else the bound one. */
	private static String address(ReplacementServer.Request request, String param) {
		String named = request.param(param);
		return named == null || named.isEmpty() ? boundEmail : named;
	}

	private static ReplacementServer.Reply transfer(ReplacementServer.Request request) throws IOException {
		String email = address(request, "fbf.email");
		int start = request.intParam("fbf.start", 0);
		int end = request.intParam("fbf.end", 0);
		int maxPages = ReplacementServer.json("scholarship/transfer.json").getAsJsonObject().get("maxPages").getAsInt();
		if (email == null || email.isEmpty()) {
			return ReplacementServer.Reply.json(result(2, "请填写接收邮箱"));
		} else if (request.param("fbf.verifycode") == null || request.param("fbf.verifycode").isEmpty()) {
			return ReplacementServer.Reply.json(result(3, "验证码错误"));
		} else if (end - start + 1 > maxPages) {
			return ReplacementServer.Reply.json(result(4, "每次最多传递" + maxPages + "页"));
		}
		return ReplacementServer.Reply.json(result(1, String.format("《%s》第%d-%d页已发送至%s",
				request.param("fbf.bookname"), start, end, email)));
	}

	private static ReplacementServer.Reply isbn(ReplacementServer.Request request) throws IOException {
		String key = request.param("key");
		JsonArray books = new JsonArray();
		for (JsonElement element : ReplacementServer.json("scholarship/resources.json").getAsJsonArray()) {
			JsonObject item = element.getAsJsonObject();
			if (same(item, "channel", "book") && key != null && !key.isEmpty()
					&& (same(item, "isbn", key) || holds(item, key, "title"))) {
				JsonObject book = item.deepCopy();
				if (item.has("url")) {
					book.add("interfdetailurl", item.get("url"));
				}
				books.add(book);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("bookinfo", books);
		return ReplacementServer.Reply.json(reply);
	}

	/** The resource of resources.json whose dxid is the given one, null if none. */
	private static JsonObject resource(String dxid) throws IOException {
		for (JsonElement element : ReplacementServer.json("scholarship/resources.json").getAsJsonArray()) {
			if (dxid != null && same(element.getAsJsonObject(), "dxid", dxid)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static String text(JsonObject item, String field) {
		return item.has(field) ? item.get(field).getAsString() : "";
	}

	private static ReplacementServer.Reply detail(ReplacementServer.Request request) throws IOException {
		String dxid = request.param("dxNumber");
		JsonObject item = resource(dxid);
		if (item == null) {
			return ReplacementServer.Reply.status(404, "no resource " + dxid);
		}
		String title = URLEncoder.encode(text(item, "title"), "UTF-8");
		JsonObject reply = new JsonObject();
		reply.add("result", item);
		reply.addProperty("readurl", text(item, "readurl"));
		reply.addProperty("firsturl", "http://" + HOST + "/detail?dxNumber=" + dxid + "&mf.title=" + title);
		reply.addProperty("transferurl", "http://" + HOST + "/transfer/book?fbf.bookname=" + title);
		reply.addProperty("commenturl", "http://reader.example/api/note/comment/getComments.jspx?dxid=" + dxid);
		return ReplacementServer.Reply.json(reply);
	}

	private static ReplacementServer.Reply journalInfo(ReplacementServer.Request request) throws IOException {
		JsonObject item = resource(request.param("dxid"));
		if (item == null || !item.has("page")) {
			return ReplacementServer.Reply.status(404, "no article " + request.param("dxid"));
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("ssnum", item.has("ssnum") ? text(item, "ssnum") : text(item, "dxid"));
		reply.addProperty("kname", text(item, "kname"));
		reply.addProperty("author", text(item, "author"));
		reply.addProperty("authorunit", text(item, "authorunit"));
		reply.addProperty("publishdate", text(item, "year"));
		reply.addProperty("page", text(item, "page"));
		return ReplacementServer.Reply.json(reply);
	}

	private static ReplacementServer.Reply transferArticle(ReplacementServer.Request request) {
		String email = address(request, "mf.email");
		if (email == null || email.isEmpty()) {
			return ReplacementServer.Reply.json(result(2, "请填写接收邮箱"));
		} else if (request.param("mf.verifycode") == null || request.param("mf.verifycode").isEmpty()) {
			return ReplacementServer.Reply.json(result(3, "验证码错误"));
		}
		return ReplacementServer.Reply.json(result(1, String.format("《%s》的文献传递已提交，将发送至%s", request.param("mf.title"), email)));
	}

	private static ReplacementServer.Reply verifyCode(ReplacementServer.Request request) throws IOException {
		BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		int shade = 0x606060 + (ReplacementServer.recorded().size() % 8) * 0x101010;
		for (int x = 0; x < 80; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, x / 20 % 2 == 0 ? shade : 0xF0F0F0);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return new ReplacementServer.Reply(200, "image/png", out.toByteArray());
	}
}
