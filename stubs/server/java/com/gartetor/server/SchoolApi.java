package com.gartetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The sign-in's units and users (data under school/): {@code /apis/unit/schools4Area.jspx?areaId=} the
 * units (libraries) of an area in units.json; {@code /apis/unit/login.jspx} (form unitId, uname, pwd)
 * checks a user of that unit in users.json and answers the user's uid and unit, or refuses.
 */
final class SchoolApi {

	private SchoolApi() {
	}

	static void register() {
		ReplacementServer.route("/apis/unit/schools4Area.jspx", SchoolApi::units);
		ReplacementServer.route("/apis/unit/login.jspx", SchoolApi::login);
	}

	private static ReplacementServer.Reply units(ReplacementServer.Request r) throws IOException {
		JsonArray out = new JsonArray();
		for (JsonElement e : ReplacementServer.json("school/units.json").getAsJsonObject().getAsJsonArray("units")) {
			if (e.getAsJsonObject().get("areaId").getAsString().equals(r.param("areaId"))) {
				out.add(e);
			}
		}
		JsonObject obj = new JsonObject();
		obj.addProperty("result", 1);
		obj.add("msg", out);
		return ReplacementServer.Reply.json(obj);
	}

	private static ReplacementServer.Reply login(ReplacementServer.Request r) throws IOException {
		for (JsonElement e : ReplacementServer.json("school/users.json").getAsJsonObject().getAsJsonArray("users")) {
			JsonObject user = e.getAsJsonObject();
			if (user.get("name").getAsString().equals(r.param("uname")) && user.get("password").getAsString().equals(r.param("pwd"))
					&& user.get("unitId").getAsString().equals(r.param("unitId"))) {
				JsonObject obj = new JsonObject();
				obj.addProperty("result", 1);
				obj.addProperty("uid", user.get("uid").getAsString());
				obj.addProperty("unitId", user.get("unitId").getAsString());
				return ReplacementServer.Reply.json(obj);
			}
		}
		return ReplacementServer.Reply.json(ScholarshipApi.result(0, "用户名或密码错误"));
	}
}
