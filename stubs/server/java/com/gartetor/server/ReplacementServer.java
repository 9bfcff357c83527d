package com.gartetor.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Replacement of the app's web servers (portal.example, api.service.example, m.books.example, ...),
 * run in-process on port 80 of 127.0.0.1 (or of -Dserver.address) by the start and the tests; the test JVM's hosts file points the
 * app's host names here. Each part of the app registers its endpoints in a class of its own; every
 * reply is computed from the request and the data files under {@code server/} on the class path.
 */
public final class ReplacementServer {

	/** One endpoint. */
	public interface Route {
		Reply handle(Request request) throws IOException;
	}

	private static final Map<String, Route> ROUTES = new LinkedHashMap<String, Route>();
	private static final List<Request> RECORDED = Collections.synchronizedList(new ArrayList<Request>());
	private static final Map<String, String> OVERRIDES = new LinkedHashMap<String, String>();
	private static HttpServer server;

	static {
		// each part of the app adds its endpoints here
		BookshelfApi.register();
		SharedScreensApi.register();
		MainApi.register();
		ScholarshipApi.register();
		BookstoreApi.register();
		CloudApi.register();
		StatisticsApi.register();
		SchoolApi.register();
	}

	private ReplacementServer() {
	}

	/** Adds an endpoint for a path (any host), or for "host/path". A path ending in '/' is a prefix. */
	public static void route(String path, Route route) {
		ROUTES.put(path, route);
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(System.getProperty("server.address", "127.0.0.1"), 80), 0);
		server.createContext("/", ReplacementServer::dispatch);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The requests served so far, oldest first. */
	public static List<Request> recorded() {
		synchronized (RECORDED) {
			return new ArrayList<Request>(RECORDED);
		}
	}

	/** Lets a test give a data file of its own in place of the shipped one; null restores it. */
	public static void useData(String name, String content) {
		synchronized (OVERRIDES) {
			if (content == null) {
				OVERRIDES.remove(name);
			} else {
				OVERRIDES.put(name, content);
			}
		}
	}

	/** Forgets the recorded requests, the data the tests gave and the bound delivery address. */
	public static void reset() {
		RECORDED.clear();
		ScholarshipApi.boundEmail = null;
		synchronized (OVERRIDES) {
			OVERRIDES.clear();
		}
	}

	/** A data file, as text. */
	public static String text(String name) throws IOException {
		synchronized (OVERRIDES) {
			if (OVERRIDES.containsKey(name)) {
				return OVERRIDES.get(name);
			}
		}
		InputStream in = ReplacementServer.class.getClassLoader().getResourceAsStream("server/" + name);
		if (in == null) {
			throw new IOException("no data file " + name);
		}
		try {
			return new String(readAll(in, 0), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/** A data file, as JSON. */
	public static JsonElement json(String name) throws IOException {
		return JsonParser.parseString(text(name));
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange);
		RECORDED.add(request);
		Reply reply;
		try {
			Route route = find(request.host + request.path);
			if (route == null) {
				route = find(request.path);
			}
			reply = route == null ? Reply.status(404, "no such page: " + request.path) : route.handle(request);
		} catch (RuntimeException e) {
			reply = Reply.status(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		for (Map.Entry<String, String> header : reply.headers.entrySet()) {
			exchange.getResponseHeaders().add(header.getKey(), header.getValue());
		}
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private static Route find(String key) {
		Route route = ROUTES.get(key);
		if (route != null) {
			return route;
		}
		String best = null;
		for (String prefix : ROUTES.keySet()) {
			if (prefix.endsWith("/") && key.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		return best == null ? null : ROUTES.get(best);
	}

	/** Reads to the end, pausing pauseMillis after each read: request bodies come at about 8 MB a second, as over a link, so a long upload runs for a while. */
	static byte[] readAll(InputStream in, int pauseMillis) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
			try {
				Thread.sleep(pauseMillis);
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}
		return out.toByteArray();
	}

	/** One request, with its query and form parameters decoded. */
	public static final class Request {
		public final String method;
		public final String host;
		public final String path;
		/** The query as sent (undecoded), for parameters in other charsets than UTF-8. */
		public final String rawQuery;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, String> headers = new LinkedHashMap<String, String>();
		public final byte[] body;

		Request(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			String hostHeader = exchange.getRequestHeaders().getFirst("Host");
			host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
			path = exchange.getRequestURI().getRawPath();
			rawQuery = exchange.getRequestURI().getRawQuery();
			for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
				headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
			}
			body = readAll(exchange.getRequestBody(), 1);
			parse(exchange.getRequestURI().getRawQuery());
			String type = headers.get("content-type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parse(String query) throws UnsupportedEncodingException {
			if (query == null || query.isEmpty()) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int otherwise) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (RuntimeException e) {
				return otherwise;
			}
		}

		@Override
		public String toString() {
			return method + " " + host + path + " " + params;
		}
	}

	/** One reply. */
	public static final class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply json(Object json) {
			return new Reply(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
		}

		public static Reply html(String html) {
			return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply status(int status, String text) {
			return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}
}
