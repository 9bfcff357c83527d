package com.gartetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

/**
 * The online bookstore's endpoints (host bookstore.example, data in bookstore/store.json): the hot
 * groups, the recommended row, a built-in library's categories, and paged book lists by library and
 * keyword, library and category, series or hot group (page size from the data); and an OPDS
 * catalogue (host opds.example, data in bookstore/opds.json): the Atom feed of its books, paged and
 * searchable, with its OpenSearch description, and its members' sub-catalogue behind Basic auth
 * for the users of the data. Book files are served by BookshelfApi under
 * /bookshelf/files/NAME (opds.example's, or a book's own href on another host).
 */
public final class BookstoreApi {

	private static final String STORE = "bookstore.example/apis/store/";
	private static final String OPDS = "http://opds.example";

	private BookstoreApi() {
	}

	static void register() {
		ReplacementServer.route(STORE + "hotBooks.jspx", BookstoreApi::hotBooks);
		ReplacementServer.route(STORE + "recommend.jspx", BookstoreApi::recommend);
		ReplacementServer.route(STORE + "categories.jspx", BookstoreApi::categories);
		ReplacementServer.route(STORE + "search.jspx", r -> page(r, inLib(r).and(b -> contains(b, "title", r.param("kw"))
				|| contains(b, "author", r.param("kw")))));
		ReplacementServer.route(STORE + "category.jspx", r -> page(r, inLib(r).and(b -> str(b, "category").equals(r.param("cata")))));
		ReplacementServer.route(STORE + "series.jspx", r -> page(r, b -> b.has("series") && b.get("series").getAsInt() == r.intParam("id", -1)));
		ReplacementServer.route(STORE + "group.jspx", r -> page(r, b -> inHot(b, r.intParam("cataId", -1))));
		ReplacementServer.route("opds.example/opds/catalog", r -> opdsFeed(r, false));
		ReplacementServer.route("opds.example/opds/search", r -> opdsFeed(r, false));
		ReplacementServer.route("opds.example/opds/members", r -> signedIn(r) ? opdsFeed(r, true)
				: ReplacementServer.Reply.status(401, "Unauthorized").header("WWW-Authenticate", "Basic realm=\"opds\""));
		ReplacementServer.route("opds.example/opds/opensearch.xml", BookstoreApi::openSearch);
	}

	private static JsonObject store() throws IOException {
		return ReplacementServer.json("bookstore/store.json").getAsJsonObject();
	}

	private static String str(JsonObject o, String name) {
		return o.has(name) ? o.get(name).getAsString() : "";
	}

	private static boolean contains(JsonObject book, String field, String keyword) {
		return keyword != null && !keyword.isEmpty() && str(book, field).contains(keyword);
	}

	private static Predicate<JsonObject> inLib(ReplacementServer.Request r) {
		return b -> str(b, "lib").equals(r.param("lib"));
	}

	private static boolean inHot(JsonObject book, int cataId) {
		if (book.has("hot")) {
			for (JsonElement id : book.getAsJsonArray("hot")) {
				if (id.getAsInt() == cataId) {
					return true;
				}
			}
		}
		return false;
	}

	private static List<JsonObject> books(JsonObject store, Predicate<JsonObject> filter) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : store.getAsJsonArray("books")) {
			if (filter.test(e.getAsJsonObject())) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	/** A book as the app reads it; the file is served by BookshelfApi on this host. */
	private static JsonObject book(JsonObject b) {
		JsonObject o = new JsonObject();
		o.addProperty("title", str(b, "title"));
		o.addProperty("author", str(b, "author"));
		o.addProperty("downloadUrl", "http://bookstore.example/bookshelf/files/" + str(b, "file"));
		o.addProperty("bookCover", "http://portal.example/images/bookstore/" + str(b, "id") + ".png");
		o.addProperty("issued", str(b, "issued"));
		o.addProperty("dxid", str(b, "id"));
		o.addProperty("summary", str(b, "summary"));
		o.addProperty("bookType", str(b, "lib"));
		String file = str(b, "file");
		o.addProperty("fileType", file.substring(file.lastIndexOf('.') + 1));
		o.addProperty("category", str(b, "category"));
		return o;
	}

	private static ReplacementServer.Reply ok(JsonObject msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", 1);
		reply.add("msg", msg);
		return ReplacementServer.Reply.json(reply);
	}

	private static ReplacementServer.Reply failed() {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", 0);
		return ReplacementServer.Reply.json(reply);
	}

	private static ReplacementServer.Reply hotBooks(ReplacementServer.Request r) throws IOException {
		JsonObject store = store();
		JsonArray groups = new JsonArray();
		for (JsonElement e : store.getAsJsonArray("hotGroups")) {
			JsonObject g = e.getAsJsonObject();
			JsonObject group = new JsonObject();
			group.addProperty("name", str(g, "name"));
			group.addProperty("description", str(g, "description"));
			group.addProperty("cataId", g.get("cataId").getAsInt());
			group.addProperty("image", "http://portal.example/images/bookstore/group" + g.get("cataId").getAsInt() + ".png");
			JsonArray list = new JsonArray();
			for (JsonObject b : books(store, b -> inHot(b, g.get("cataId").getAsInt()))) {
				list.add(book(b));
			}
			group.add("list", list);
			groups.add(group);
		}
		JsonObject msg = new JsonObject();
		msg.add("list", groups);
		return ok(msg);
	}

	private static ReplacementServer.Reply recommend(ReplacementServer.Request r) throws IOException {
		JsonObject store = store();
		JsonObject rec = store.getAsJsonObject("recommend");
		JsonArray list = new JsonArray();
		for (JsonElement e : rec.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			if (item.has("book")) {
				for (JsonObject b : books(store, b -> str(b, "id").equals(str(item, "book")))) {
					JsonObject o = book(b);
					o.addProperty("type", 1);
					list.add(o);
				}
			} else {
				for (JsonElement s : store.getAsJsonArray("series")) {
					if (s.getAsJsonObject().get("id").getAsInt() == item.get("series").getAsInt()) {
						JsonObject o = new JsonObject();
						o.addProperty("type", 2);
						o.add("series", s);
						list.add(o);
					}
				}
			}
		}
		JsonObject msg = new JsonObject();
		msg.addProperty("name", str(rec, "name"));
		msg.addProperty("image", str(rec, "image"));
		msg.add("list", list);
		return ok(msg);
	}

	/** The categories of a built-in library's books, in the order they first appear. */
	private static ReplacementServer.Reply categories(ReplacementServer.Request r) throws IOException {
		JsonObject store = store();
		if (r.param("lib") == null || !store.getAsJsonObject("libraries").has(r.param("lib"))) {
			return failed();
		}
		List<String> names = new ArrayList<String>();
		for (JsonObject b : books(store, inLib(r))) {
			if (!names.contains(str(b, "category"))) {
				names.add(str(b, "category"));
			}
		}
		JsonArray list = new JsonArray();
		names.forEach(list::add);
		JsonObject msg = new JsonObject();
		msg.add("list", list);
		return ok(msg);
	}

	/** One page (1-based "page") of the matching books. */
	private static ReplacementServer.Reply page(ReplacementServer.Request r, Predicate<JsonObject> filter) throws IOException {
		JsonObject store = store();
		List<JsonObject> found = books(store, filter);
		int size = store.get("pageSize").getAsInt();
		int page = Math.max(1, r.intParam("page", 1));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			list.add(book(found.get(i)));
		}
		JsonObject msg = new JsonObject();
		msg.addProperty("allCount", found.size());
		msg.addProperty("pageCount", (found.size() + size - 1) / size);
		msg.addProperty("page", page);
		msg.addProperty("pageSize", size);
		msg.add("list", list);
		return ok(msg);
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String enc(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the request's Basic credentials are those of a user of the members' sub-catalogue. */
	private static boolean signedIn(ReplacementServer.Request r) throws IOException {
		String auth = r.headers.get("authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			return false;
		}
		String given = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		for (JsonElement u : ReplacementServer.json("bookstore/opds.json").getAsJsonObject().getAsJsonObject("members").getAsJsonArray("users")) {
			if (given.equals(str(u.getAsJsonObject(), "name") + ":" + str(u.getAsJsonObject(), "password"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The catalogue (or its members' sub-catalogue) as an Atom feed: with "q", the books whose title
	 * or author contains it, else all; paged by "page" (1-based) with a next link while more remain.
	 * The root's first page starts with the sub-catalogue. Feed-level links come before the entries,
	 * and each entry ends with its acquisition link.
	 */
	private static ReplacementServer.Reply opdsFeed(ReplacementServer.Request r, boolean members) throws IOException {
		JsonObject data = ReplacementServer.json("bookstore/opds.json").getAsJsonObject();
		String q = r.param("q");
		List<JsonObject> found = books(data, b -> b.has("members") == members
				&& (q == null || contains(b, "title", q) || contains(b, "author", q)));
		int size = data.get("pageSize").getAsInt();
		int page = Math.max(1, r.intParam("page", 1));
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:dc=\"http://purl.org/dc/terms/\">");
		out.append("<title>").append(xml(q == null ? str(data, "title") : q)).append("</title>");
		out.append("<subtitle>").append(xml(str(data, "subtitle"))).append("</subtitle>");
		out.append("<link rel=\"search\" type=\"application/opensearchdescription+xml\" href=\"").append(OPDS).append("/opds/opensearch.xml\"/>");
		if (page * size < found.size()) {
			String base = members ? OPDS + "/opds/members?" : q == null ? OPDS + "/opds/catalog?" : OPDS + "/opds/search?q=" + enc(q) + "&amp;";
			out.append("<link rel=\"next\" type=\"application/atom+xml;profile=opds-catalog\" href=\"").append(base)
					.append("page=").append(page + 1).append("\"/>");
		}
		if (!members && q == null && page == 1) {
			JsonObject sub = data.getAsJsonObject("members");
			out.append("<entry><title>").append(xml(str(sub, "title"))).append("</title><content type=\"text\">")
					.append(xml(str(sub, "summary"))).append("</content><link rel=\"subsection\" type=\"application/atom+xml;profile=opds-catalog\" href=\"")
					.append(OPDS).append("/opds/members\"/></entry>");
		}
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			JsonObject b = found.get(i);
			out.append("<entry><title>").append(xml(str(b, "title"))).append("</title>");
			out.append("<author><name>").append(xml(str(b, "author"))).append("</name></author>");
			out.append("<dc:issued>").append(xml(str(b, "issued"))).append("</dc:issued>");
			out.append("<dc:publisher>").append(xml(str(b, "publisher"))).append("</dc:publisher>");
			out.append("<summary>").append(xml(str(b, "summary"))).append("</summary>");
			out.append("<link rel=\"http://opds-spec.org/image\" type=\"image/png\" href=\"http://portal.example/images/opds/")
					.append(str(b, "id")).append(".png\"/>");
			out.append("<link rel=\"http://opds-spec.org/acquisition\" type=\"application/txt\" href=\"")
					.append(b.has("href") ? xml(str(b, "href")) : OPDS + "/bookshelf/files/" + xml(str(b, "file"))).append("\"/></entry>");
		}
		out.append("</feed>");
		return new ReplacementServer.Reply(200, "application/atom+xml;profile=opds-catalog; charset=utf-8",
				out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static ReplacementServer.Reply openSearch(ReplacementServer.Request r) {
		String doc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OpenSearchDescription xmlns=\"http://a9.com/-/spec/opensearch/1.1/\">"
				+ "<ShortName>search</ShortName><Url type=\"application/atom+xml\" template=\"" + OPDS
				+ "/opds/search?q={searchTerms}\"/></OpenSearchDescription>";
		return new ReplacementServer.Reply(200, "application/opensearchdescription+xml; charset=utf-8",
				doc.getBytes(StandardCharsets.UTF_8));
	}
}
