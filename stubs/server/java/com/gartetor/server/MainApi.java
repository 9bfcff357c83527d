package com.gartetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The culture portal's main screen (portal.example): menus, venue types, picture news, the new,
 * hot and keyword article lists, client registration, the user's focus area and the version check;
 * article detail, venues (by type, near a point), the culture calendar and the static map pictures.
 * Data under main/; a chosen area is stored back into main/areas.json (reset() forgets it).
 */
final class MainApi {

	private static final String AREAS = "main/areas.json";

	private MainApi() {
	}

	static void register() {
		ReplacementServer.route("/culture/menuInfo.jspx", r -> reply("menus", inRegion(r, "main/menus.json", "menus")));
		ReplacementServer.route("/culture/corptypesInfo.jspx", r -> reply("corptypes", inRegion(r, "main/corptypes.json", "corptypes")));
		ReplacementServer.route("/culture/pictureNewsInfo.jspx", MainApi::pictureNews);
		ReplacementServer.route("/apis/search/hotInfo.jspx", r -> list(r, byHits()));
		ReplacementServer.route("/apis/search/keyword.jspx", r -> list(r, byPubdate()));
		ReplacementServer.route("/culture/registClient.jspx", MainApi::registClient);
		ReplacementServer.route("/apis/area/getArea.jspx", MainApi::getArea);
		ReplacementServer.route("/apis/area/areas.jspx", MainApi::areas);
		ReplacementServer.route("/apis/area/setArea.jspx", MainApi::setArea);
		ReplacementServer.route("/apis/other/version.jspx", MainApi::version);
		ReplacementServer.route("portal.example/images/", MainApi::image);
		ReplacementServer.route("/culture/article2Info.jspx", MainApi::articleDetail);
		ReplacementServer.route("/culture/corpsInfo.jspx", MainApi::corps);
		ReplacementServer.route("reading.example/apis/subscription/channels.jspx", MainApi::channels);
		ReplacementServer.route("/culture/nearCorpsInfo.jspx", MainApi::nearCorps);
		ReplacementServer.route("/apis/search/byCalendar.jspx", MainApi::byCalendar);
		ReplacementServer.route("api.map.baidu.com/staticimage", MainApi::staticMap);
		ReplacementServer.route("reading.example/rss/", MainApi::channelPage);
		ReplacementServer.route("/apis/user/learning.jspx", MainApi::learning);
	}

	private static ReplacementServer.Reply reply(String key, JsonArray items) {
		JsonObject obj = new JsonObject();
		obj.add(key, items);
		return ReplacementServer.Reply.json(obj);
	}

	/** The entries of the data file whose region is the request's. */
	private static JsonArray inRegion(ReplacementServer.Request r, String file, String key) throws IOException {
		JsonArray out = new JsonArray();
		for (JsonElement e : ReplacementServer.json(file).getAsJsonObject().getAsJsonArray(key)) {
			JsonObject item = e.getAsJsonObject().deepCopy();
			if (item.get("region").getAsString().equals(r.param("region"))) {
				item.remove("region");
				out.add(item);
			}
		}
		return out;
	}

	private static List<JsonObject> articles(ReplacementServer.Request r) throws IOException {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : inRegion(r, "main/articles.json", "articles")) {
			JsonObject a = e.getAsJsonObject();
			a.addProperty("adrcover", a.remove("picture").getAsBoolean()
					? "http://portal.example/images/" + a.get("articleid").getAsString() + ".png" : "");
			out.add(a);
		}
		return out;
	}

	private static ReplacementServer.Reply pictureNews(ReplacementServer.Request r) throws IOException {
		JsonArray out = new JsonArray();
		for (JsonObject a : articles(r)) {
			if (!a.get("adrcover").getAsString().isEmpty()) {
				out.add(a);
			}
		}
		return reply("picturenews", out);
	}

	private static Comparator<JsonObject> byHits() {
		return (a, b) -> b.get("hits").getAsInt() - a.get("hits").getAsInt();
	}

	private static Comparator<JsonObject> byPubdate() {
		return (a, b) -> b.get("pubdate").getAsString().compareTo(a.get("pubdate").getAsString());
	}

	/** LIST reply: the region's articles filtered by kw, cataid and corpid, ordered, paged by start/row. */
	private static ReplacementServer.Reply list(ReplacementServer.Request r, Comparator<JsonObject> order) throws IOException {
		String kw = r.param("kw");
		int cataid = r.intParam("cataid", -1), corpid = r.intParam("corpid", -1);
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject a : articles(r)) {
			if ((cataid < 0 || a.get("cataid").getAsInt() == cataid) && (corpid < 0 || a.get("corpid").getAsInt() == corpid)
					&& (kw == null || a.get("title").getAsString().contains(kw) || a.get("description").getAsString().contains(kw))) {
				hits.add(a);
			}
		}
		Collections.sort(hits, order);
		return page(r, hits, kw);
	}

	/** LIST reply: a page (start/row) of the hits, the keyword marked in the titles. */
	private static ReplacementServer.Reply page(ReplacementServer.Request r, List<JsonObject> hits, String kw) {
		int start = Math.max(0, r.intParam("start", 0)), row = Math.max(0, r.intParam("row", 10));
		JsonArray page = new JsonArray();
		for (int i = start; i < Math.min(hits.size(), start + row); i++) {
			JsonObject a = hits.get(i);
			if (kw != null && !kw.isEmpty()) {
				a.addProperty("title", a.get("title").getAsString().replace(kw, "<em>" + kw + "</em>"));
			}
			JsonArray fields = new JsonArray();
			fields.add(field("title", "标题"));
			fields.add(field("acttime", "时间"));
			fields.add(field("actaddress", "地点"));
			a.add("fielddesc", fields);
			page.add(a);
		}
		JsonObject msg = new JsonObject();
		msg.addProperty("row", page.size());
		msg.addProperty("total", hits.size());
		msg.add("articlelist", page);
		JsonObject obj = new JsonObject();
		obj.addProperty("result", 1);
		obj.add("msg", msg);
		return ReplacementServer.Reply.json(obj);
	}

	/**
	 * The region's articles whose day of activity (acttime) lies in [begin, end): with onlycount=true
	 * the count of each day, else a LIST of them by cataid or by the venue type (corptype), earliest first.
	 */
	private static ReplacementServer.Reply byCalendar(ReplacementServer.Request r) throws IOException {
		LocalDate begin, end;
		try {
			begin = LocalDate.parse(r.param("begin"));
			end = LocalDate.parse(r.param("end"));
		} catch (RuntimeException e) {
			return failed("begin and end are yyyy-MM-dd");
		}
		int cataid = r.intParam("cataid", -1), corptype = r.intParam("corptype", -1);
		Map<Integer, Integer> typeOfCorp = new HashMap<Integer, Integer>();
		for (JsonObject c : corpsInRegion(r)) {
			typeOfCorp.put(c.get("corpid").getAsInt(), c.get("corptypeid").getAsInt());
		}
		Map<LocalDate, Integer> perDay = new HashMap<LocalDate, Integer>();
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject a : articles(r)) {
			String time = a.get("acttime").getAsString();
			LocalDate day = time.length() < 10 ? null : LocalDate.parse(time.substring(0, 10));
			if (day == null || day.isBefore(begin) || !day.isBefore(end)) {
				continue;
			}
			perDay.merge(day, 1, Integer::sum);
			if ((cataid < 0 || a.get("cataid").getAsInt() == cataid)
					&& (corptype < 0 || Integer.valueOf(corptype).equals(typeOfCorp.get(a.get("corpid").getAsInt())))) {
				hits.add(a);
			}
		}
		if ("true".equals(r.param("onlycount"))) {
			JsonArray counts = new JsonArray();
			for (LocalDate day = begin; day.isBefore(end); day = day.plusDays(1)) {
				counts.add(perDay.getOrDefault(day, 0));
			}
			JsonObject obj = new JsonObject();
			obj.addProperty("result", 1);
			obj.add("msg", counts);
			return ReplacementServer.Reply.json(obj);
		}
		Collections.sort(hits, (a, b) -> a.get("acttime").getAsString().compareTo(b.get("acttime").getAsString()));
		return page(r, hits, null);
	}

	private static JsonObject field(String key, String label) {
		JsonObject f = new JsonObject();
		f.addProperty(key, label);
		return f;
	}

	private static ReplacementServer.Reply registClient(ReplacementServer.Request r) {
		int type = r.intParam("registtype", 0);
		JsonObject obj = new JsonObject();
		obj.addProperty("result", r.intParam("clientType", 0) == 3 && (type == 1 || type == 2) ? 1 : 0);
		return ReplacementServer.Reply.json(obj);
	}

	private static JsonObject user(JsonObject data, String uid) {
		for (JsonElement e : data.getAsJsonArray("users")) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject area(JsonObject data, String id) {
		for (JsonElement e : data.getAsJsonArray("areas")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static ReplacementServer.Reply failed(String text) {
		JsonObject obj = new JsonObject();
		obj.addProperty("result", 0);
		obj.addProperty("errorMsg", text);
		return ReplacementServer.Reply.json(obj);
	}

	private static ReplacementServer.Reply getArea(ReplacementServer.Request r) throws IOException {
		JsonObject data = ReplacementServer.json(AREAS).getAsJsonObject();
		JsonObject user = user(data, r.param("uid"));
		JsonObject area = user == null ? null : area(data, user.get("areaid").getAsString());
		if (area == null) {
			return failed("未设置关注地区");
		}
		JsonObject obj = new JsonObject();
		obj.addProperty("result", 1);
		obj.add("msg", area);
		return ReplacementServer.Reply.json(obj);
	}

	private static ReplacementServer.Reply areas(ReplacementServer.Request r) throws IOException {
		JsonObject data = ReplacementServer.json(AREAS).getAsJsonObject();
		JsonObject user = user(data, r.param("uid"));
		String selected = user == null ? "" : user.get("areaid").getAsString();
		JsonArray all = data.getAsJsonArray("areas");
		int page = Math.max(1, r.intParam("page", 1)), size = Math.max(1, r.intParam("pageSize", all.size()));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			JsonObject a = all.get(i).getAsJsonObject().deepCopy();
			a.addProperty("selected", a.get("id").getAsString().equals(selected));
			out.add(a);
		}
		JsonObject obj = new JsonObject();
		obj.addProperty("result", 1);
		obj.add("msg", out);
		return ReplacementServer.Reply.json(obj);
	}

	private static ReplacementServer.Reply setArea(ReplacementServer.Request r) throws IOException {
		JsonObject data = ReplacementServer.json(AREAS).getAsJsonObject();
		JsonObject user = user(data, r.param("uid"));
		JsonObject area = area(data, r.param("areaid"));
		if (user == null) {
			return failed("请先登录");
		}
		if (area == null) {
			return failed("没有这个地区");
		}
		user.addProperty("areaid", area.get("id").getAsString());
		ReplacementServer.useData(AREAS, data.toString());
		JsonObject obj = new JsonObject();
		obj.addProperty("result", 1);
		obj.addProperty("msg", "已设为优先关注：" + area.get("name").getAsString());
		return ReplacementServer.Reply.json(obj);
	}

	private static ReplacementServer.Reply version(ReplacementServer.Request r) throws IOException {
		for (JsonElement e : ReplacementServer.json("main/versions.json").getAsJsonObject().getAsJsonArray("versions")) {
			JsonObject v = e.getAsJsonObject();
			if (v.get("productId").getAsInt() == r.intParam("productId", -1)
					&& v.get("clientType").getAsString().equals(r.param("clientType"))) {
				JsonObject obj = new JsonObject();
				obj.addProperty("result", 1);
				obj.add("msg", v);
				return ReplacementServer.Reply.json(obj);
			}
		}
		return failed("没有这个产品");
	}

	private static List<JsonObject> corpsInRegion(ReplacementServer.Request r) throws IOException {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : ReplacementServer.json("main/corps.json").getAsJsonObject().getAsJsonArray("corps")) {
			if (e.getAsJsonObject().get("regioncode").getAsString().equals(r.param("region"))) {
				out.add(e.getAsJsonObject().deepCopy());
			}
		}
		return out;
	}

	/** One article with its organising venue (actcorp), by articleid. */
	private static ReplacementServer.Reply articleDetail(ReplacementServer.Request r) throws IOException {
		for (JsonObject a : articles(r)) {
			if (a.get("articleid").getAsString().equals(r.param("articleid"))) {
				JsonArray actcorp = new JsonArray();
				for (JsonObject c : corpsInRegion(r)) {
					if (c.get("corpid").getAsInt() == a.get("corpid").getAsInt()) {
						c.addProperty("logoimage", c.remove("logoimg").getAsString());
						c.addProperty("corptype", c.remove("corptypeid").getAsInt());
						actcorp.add(c);
						a.addProperty("actcoordinate", c.get("latitude").getAsString() + "," + c.get("longitude").getAsString());
					}
				}
				a.addProperty("article", a.get("description").getAsString());
				a.add("actcorp", actcorp);
				return ReplacementServer.Reply.json(a);
			}
		}
		return ReplacementServer.Reply.status(404, "no article " + r.param("articleid"));
	}

	/** The venues of a venue type, by name in pinyin order (the client sorts them). */
	private static ReplacementServer.Reply corps(ReplacementServer.Request r) throws IOException {
		JsonArray out = new JsonArray();
		for (JsonObject c : corpsInRegion(r)) {
			if (c.get("corptypeid").getAsInt() == r.intParam("corptypeid", -1)) {
				out.add(c);
			}
		}
		JsonObject obj = new JsonObject();
		obj.addProperty("orderType", "pinyin");
		obj.add("corps", out);
		return ReplacementServer.Reply.json(obj);
	}

	/** The reading tab's subscription channels, paged by page/pageSize when given. */
	private static ReplacementServer.Reply channels(ReplacementServer.Request r) throws IOException {
		JsonArray all = ReplacementServer.json("main/channels.json").getAsJsonObject().getAsJsonArray("channels");
		int size = Math.max(1, r.intParam("pageSize", all.size())), page = Math.max(1, r.intParam("page", 1));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			out.add(all.get(i));
		}
		JsonObject obj = new JsonObject();
		obj.addProperty("result", 1);
		obj.add("msg", out);
		return ReplacementServer.Reply.json(obj);
	}

	/** The page of the reading channel at this address (its name as title), 404 for another address. */
	private static ReplacementServer.Reply channelPage(ReplacementServer.Request r) throws IOException {
		for (JsonElement e : ReplacementServer.json("main/channels.json").getAsJsonObject().getAsJsonArray("channels")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("url").getAsString().equals("http://" + r.host + r.path)) {
				String name = c.get("channel").getAsString();
				return ReplacementServer.Reply.html("<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>");
			}
		}
		return ReplacementServer.Reply.status(404, "no such channel");
	}

	/** The learning record page of the user `uid`: that user's entries of main/learning.json, newest first. */
	private static ReplacementServer.Reply learning(ReplacementServer.Request r) throws IOException {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement e : ReplacementServer.json("main/learning.json").getAsJsonObject().getAsJsonArray("records")) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(r.param("uid"))) {
				mine.add(e.getAsJsonObject());
			}
		}
		mine.sort(Comparator.comparing((JsonObject o) -> o.get("time").getAsString()).reversed());
		StringBuilder html = new StringBuilder("<html><body><ul>");
		for (JsonObject o : mine) {
			html.append("<li>").append(o.get("time").getAsString()).append(" ").append(o.get("title").getAsString()).append("</li>");
		}
		return ReplacementServer.Reply.html(html.append("</ul></body></html>").toString());
	}

	/** The region's venues within 10 km of longitude/latitude, nearest first (the name as "corpname"). */
	private static ReplacementServer.Reply nearCorps(ReplacementServer.Request r) throws IOException {
		double lng = Double.parseDouble(r.param("longitude")), lat = Double.parseDouble(r.param("latitude"));
		List<JsonObject> near = new ArrayList<JsonObject>();
		for (JsonObject c : corpsInRegion(r)) {
			double dx = (c.get("longitude").getAsDouble() - lng) * 111.32 * Math.cos(Math.toRadians(lat));
			double dy = (c.get("latitude").getAsDouble() - lat) * 110.57;
			c.addProperty("distance", Math.sqrt(dx * dx + dy * dy));
			if (c.get("distance").getAsDouble() <= 10) {
				c.addProperty("corpname", c.remove("name").getAsString());
				near.add(c);
			}
		}
		Collections.sort(near, (a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
		JsonArray out = new JsonArray();
		for (JsonObject c : near) {
			c.remove("distance");
			out.add(c);
		}
		return reply("corps", out);
	}

	/** A 160x100 PNG in a colour drawn from the image's name. */
	private static ReplacementServer.Reply image(ReplacementServer.Request r) throws IOException {
		return png(160, 100, r.path.hashCode());
	}

	/** The static map picture: a PNG of the asked width and height (at most 1024), its colour from the centre. */
	private static ReplacementServer.Reply staticMap(ReplacementServer.Request r) throws IOException {
		int width = Math.min(1024, r.intParam("width", 400)), height = Math.min(1024, r.intParam("height", 300));
		if (width <= 0 || height <= 0 || r.param("center") == null) {
			return ReplacementServer.Reply.status(400, "width, height and center needed");
		}
		// This stub only paints one colour chosen from the hash of the centre text, with the
		// bottom fifth darker. The Baidu static map service instead returns a rendered map of the
		// area around that centre.
		return png(width, height, r.param("center").hashCode());
	}

	private static ReplacementServer.Reply png(int width, int height, int seed) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(0x404040 | (seed & 0xBFBFBF));
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, y < height * 4 / 5 ? color.getRGB() : color.darker().getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new ReplacementServer.Reply(200, "image/png", out.toByteArray());
	}
}
