package com.gartetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud disk's endpoints on pan.books.example/pan: the public disks (cloud/disks.json) and
 * their folders and files (cloud/files.json, whose contents are the bookshelf's book files, served
 * by GET /bookshelf/files/NAME), the reader's own disk with the files uploaded to it, search by
 * keyword and type, and the upload (multipart POST) with its check. Lists answer
 * {"result":1,"msg":{"page","pageSize","pageCount","allCount","list":[...]}}.
 */
public final class CloudApi {

	private static final String HOST = "pan.books.example";
	private static final String BASE = HOST + "/pan";
	private static final String MY_DISK = "my";

	/** The reader's disk: name and whether it is public. */
	private static final JsonObject MY = new JsonObject();
	/** Uploaded files by id, with their bytes. */
	private static final Map<String, JsonObject> UPLOADS = new LinkedHashMap<String, JsonObject>();
	private static final Map<String, byte[]> UPLOADED_BYTES = new LinkedHashMap<String, byte[]>();

	static {
		MY.addProperty("id", MY_DISK);
		MY.addProperty("name", "");
		MY.addProperty("open", false);
	}

	private CloudApi() {
	}

	static void register() {
		ReplacementServer.route(BASE + "/hot", CloudApi::hot);
		ReplacementServer.route(BASE + "/files", CloudApi::files);
		ReplacementServer.route(BASE + "/search", CloudApi::search);
		ReplacementServer.route(BASE + "/my/files", CloudApi::myFiles);
		ReplacementServer.route(BASE + "/my/info", CloudApi::myInfo);
		ReplacementServer.route(BASE + "/my/open", CloudApi::myOpen);
		ReplacementServer.route(BASE + "/my/close", CloudApi::myClose);
		ReplacementServer.route(BASE + "/my/delete", CloudApi::delete);
		ReplacementServer.route(BASE + "/check", CloudApi::check);
		ReplacementServer.route(BASE + "/upload", CloudApi::upload);
		ReplacementServer.route(BASE + "/stored/", CloudApi::stored);
	}

	/** The public disks: those of the data and the reader's disk once opened. */
	private static ReplacementServer.Reply hot(ReplacementServer.Request request) throws IOException {
		return page(request, disks());
	}

	/** A folder of a disk (empty folderId: its root), optionally filtered by the keyword kw. */
	private static ReplacementServer.Reply files(ReplacementServer.Request request) throws IOException {
		String disk = value(request, "diskId");
		List<JsonObject> list = MY_DISK.equals(disk) ? myList() : fileList(disk);
		return page(request, filter(list, value(request, "folderId"), value(request, "kw")));
	}

	private static ReplacementServer.Reply myFiles(ReplacementServer.Request request) throws IOException {
		return page(request, filter(myList(), value(request, "folderId"), value(request, "kw")));
	}

	/** Files (type 1) of the public disks, or the public disks (type 2), whose name or description holds kw. */
	private static ReplacementServer.Reply search(ReplacementServer.Request request) throws IOException {
		String keyword = value(request, "kw");
		List<JsonObject> found = new ArrayList<JsonObject>();
		if ("2".equals(request.param("type"))) {
			for (JsonObject disk : disks()) {
				if (matches(disk, keyword)) {
					found.add(disk);
				}
			}
		} else {
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonObject disk : disks()) {
				all.addAll(MY_DISK.equals(disk.get("id").getAsString()) ? myList() : fileList(disk.get("id").getAsString()));
			}
			for (JsonObject file : all) {
				if (!file.get("directory").getAsBoolean() && matches(file, keyword)) {
					found.add(file);
				}
			}
		}
		return page(request, found);
	}

	private static ReplacementServer.Reply myInfo(ReplacementServer.Request request) {
		return info();
	}

	private static ReplacementServer.Reply myOpen(ReplacementServer.Request request) {
		synchronized (MY) {
			MY.addProperty("name", value(request, "name"));
			MY.addProperty("open", true);
		}
		return info();
	}

	private static ReplacementServer.Reply myClose(ReplacementServer.Request request) {
		synchronized (MY) {
			MY.addProperty("open", false);
		}
		return info();
	}

	private static ReplacementServer.Reply delete(ReplacementServer.Request request) {
		JsonObject reply = new JsonObject();
		synchronized (UPLOADS) {
			String id = value(request, "fileId");
			boolean removed = UPLOADS.remove(id) != null;
			UPLOADED_BYTES.remove(id);
			reply.addProperty("result", removed ? 1 : 0);
			reply.addProperty("msg", removed ? id : "");
			reply.addProperty("errorMsg", removed ? "" : "没有这个文件");
		}
		return ReplacementServer.Reply.json(reply);
	}

	/** Form field res: the URL-encoded JSON [{"crc","name","filesize"}]; answers the crcs already uploaded, state 2. */
	private static ReplacementServer.Reply check(ReplacementServer.Request request) throws IOException {
		JsonObject reply = new JsonObject();
		String res = request.param("res");
		if (!"POST".equals(request.method) || res == null) {
			reply.addProperty("result", 0);
			return ReplacementServer.Reply.json(reply);
		}
		JsonArray known = new JsonArray();
		for (JsonElement element : JsonParser.parseString(URLDecoder.decode(res, "UTF-8")).getAsJsonArray()) {
			String crc = element.getAsJsonObject().get("crc").getAsString();
			synchronized (UPLOADS) {
				for (JsonObject file : UPLOADS.values()) {
					if (crc.equals(file.get("crc").getAsString())) {
						JsonObject state = new JsonObject();
						state.addProperty("crc", crc);
						state.addProperty("state", 2);
						known.add(state);
						break;
					}
				}
			}
		}
		reply.addProperty("result", 1);
		reply.add("msg", known);
		return ReplacementServer.Reply.json(reply);
	}

	/** Multipart POST with upid, title, md5, owner and file: stores the file in the reader's disk. */
	private static ReplacementServer.Reply upload(ReplacementServer.Request request) {
		JsonObject reply = new JsonObject();
		String type = request.headers.get("content-type");
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		Map<String, String> fileNames = new LinkedHashMap<String, String>();
		if (!"POST".equals(request.method) || type == null || !type.startsWith("multipart/form-data")) {
			reply.addProperty("result", 0);
			return ReplacementServer.Reply.json(reply);
		}
		String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).split(";")[0].trim();
		parseMultipart(request.body, boundary, parts, fileNames);
		byte[] bytes = parts.get("file");
		String upid = text(parts.get("upid"));
		if (bytes == null || upid.isEmpty()) {
			reply.addProperty("result", 0);
			reply.addProperty("errorMsg", "没有文件");
			return ReplacementServer.Reply.json(reply);
		}
		String fileName = fileNames.get("file");
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		JsonObject file = new JsonObject();
		file.addProperty("id", "u" + upid);
		file.addProperty("disk", MY_DISK);
		file.addProperty("parent", "");
		file.addProperty("name", text(parts.get("title")));
		file.addProperty("suffix", dot < 0 ? "" : fileName.substring(dot + 1));
		file.addProperty("description", text(parts.get("abstracts")));
		file.addProperty("directory", false);
		file.addProperty("crc", text(parts.get("md5")).isEmpty() ? md5(bytes) : text(parts.get("md5")));
		file.addProperty("size", size(bytes.length));
		file.addProperty("from", text(parts.get("owner")));
		file.addProperty("path", "http://" + BASE + "/stored/u" + upid);
		synchronized (UPLOADS) {
			UPLOADS.put("u" + upid, file);
			UPLOADED_BYTES.put("u" + upid, bytes);
		}
		reply.addProperty("result", 1);
		reply.addProperty("msg", "u" + upid);
		return ReplacementServer.Reply.json(reply);
	}

	private static ReplacementServer.Reply stored(ReplacementServer.Request request) {
		String id = request.path.substring(request.path.lastIndexOf('/') + 1);
		synchronized (UPLOADS) {
			byte[] bytes = UPLOADED_BYTES.get(id);
			return bytes == null ? ReplacementServer.Reply.status(404, "no such file: " + id)
					: new ReplacementServer.Reply(200, "application/octet-stream", bytes);
		}
	}

	private static ReplacementServer.Reply info() {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", 1);
		synchronized (MY) {
			reply.add("msg", MY.deepCopy());
		}
		return ReplacementServer.Reply.json(reply);
	}

	private static List<JsonObject> disks() throws IOException {
		List<JsonObject> disks = new ArrayList<JsonObject>();
		for (JsonElement element : ReplacementServer.json("cloud/disks.json").getAsJsonArray()) {
			JsonObject data = element.getAsJsonObject();
			disks.add(disk(data.get("id").getAsString(), data.get("name").getAsString(),
					data.get("description").getAsString(), data.get("owner").getAsString()));
		}
		synchronized (MY) {
			if (MY.get("open").getAsBoolean()) {
				disks.add(disk(MY_DISK, MY.get("name").getAsString(), "", ""));
			}
		}
		return disks;
	}

	private static JsonObject disk(String id, String name, String description, String owner) {
		JsonObject disk = new JsonObject();
		disk.addProperty("id", id);
		disk.addProperty("name", name);
		disk.addProperty("description", description);
		disk.addProperty("cover", "");
		disk.addProperty("directory", true);
		disk.addProperty("root", true);
		disk.addProperty("open", true);
		disk.addProperty("from", owner);
		return disk;
	}

	/** The files of a data disk; a file's content and size come from the bookshelf's book files. */
	private static List<JsonObject> fileList(String diskId) throws IOException {
		Map<String, String> contents = new LinkedHashMap<String, String>();
		for (JsonElement element : ReplacementServer.json("bookshelf/books.json").getAsJsonArray()) {
			JsonObject book = element.getAsJsonObject();
			contents.put(book.get("name").getAsString(), book.get("content").getAsString());
		}
		String owner = "";
		for (JsonElement element : ReplacementServer.json("cloud/disks.json").getAsJsonArray()) {
			if (element.getAsJsonObject().get("id").getAsString().equals(diskId)) {
				owner = element.getAsJsonObject().get("owner").getAsString();
			}
		}
		List<JsonObject> files = new ArrayList<JsonObject>();
		for (JsonElement element : ReplacementServer.json("cloud/files.json").getAsJsonArray()) {
			JsonObject data = element.getAsJsonObject();
			if (!data.get("disk").getAsString().equals(diskId)) {
				continue;
			}
			JsonObject file = new JsonObject();
			file.addProperty("id", data.get("id").getAsString());
			file.addProperty("disk", diskId);
			file.addProperty("parent", data.get("parent").getAsString());
			file.addProperty("name", data.get("name").getAsString());
			boolean directory = data.has("directory") && data.get("directory").getAsBoolean();
			file.addProperty("directory", directory);
			file.addProperty("from", owner);
			if (!directory) {
				String name = data.get("file").getAsString();
				byte[] bytes = contents.containsKey(name) ? contents.get(name).getBytes(StandardCharsets.UTF_8) : new byte[0];
				file.addProperty("suffix", name.substring(name.lastIndexOf('.') + 1));
				file.addProperty("path", "http://" + HOST + "/bookshelf/files/" + name);
				file.addProperty("crc", md5(bytes));
				file.addProperty("size", size(bytes.length));
			}
			files.add(file);
		}
		return files;
	}

	private static List<JsonObject> myList() {
		synchronized (UPLOADS) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject file : UPLOADS.values()) {
				list.add(file.deepCopy());
			}
			return list;
		}
	}

	private static List<JsonObject> filter(List<JsonObject> files, String folderId, String keyword) {
		List<JsonObject> kept = new ArrayList<JsonObject>();
		for (JsonObject file : files) {
			if (file.get("parent").getAsString().equals(folderId) && matches(file, keyword)) {
				kept.add(file);
			}
		}
		return kept;
	}

	private static boolean matches(JsonObject item, String keyword) {
		if (keyword.isEmpty()) {
			return true;
		}
		return item.get("name").getAsString().contains(keyword)
				|| (item.has("description") && item.get("description").getAsString().contains(keyword));
	}

	/** Page page (from 1) of pageSize (default 20) items of the list. */
	private static ReplacementServer.Reply page(ReplacementServer.Request request, List<JsonObject> items) {
		int page = number(request.param("page"), 1);
		int pageSize = number(request.param("pageSize"), 20);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * pageSize; i >= 0 && i < items.size() && i < page * pageSize; i++) {
			list.add(items.get(i));
		}
		JsonObject msg = new JsonObject();
		msg.addProperty("page", page);
		msg.addProperty("pageSize", pageSize);
		msg.addProperty("pageCount", (items.size() + pageSize - 1) / pageSize);
		msg.addProperty("allCount", items.size());
		msg.add("list", list);
		JsonObject reply = new JsonObject();
		reply.addProperty("result", 1);
		reply.add("msg", msg);
		return ReplacementServer.Reply.json(reply);
	}

	/** Splits a multipart body into its parts' bytes, by part name, and the file names given; a part cut off (no delimiter after it) is left out. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> fileNames) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary.replace("\"", "");
		String[] pieces = text.split(java.util.regex.Pattern.quote(delimiter), -1);
		for (int i = 0; i < pieces.length - 1; i++) {
			String part = pieces[i];
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (file.find()) {
				fileNames.put(name.group(1), new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String value(ReplacementServer.Request request, String name) {
		String value = request.param(name);
		return value == null ? "" : value;
	}

	private static String text(byte[] bytes) {
		return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
	}

	private static int number(String text, int otherwise) {
		try {
			return text == null ? otherwise : Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String size(int length) {
		return length < 1024 ? length + "B" : (length / 1024) + "KB";
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
