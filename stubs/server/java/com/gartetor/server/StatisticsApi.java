package com.gartetor.server;

import com.google.gson.JsonObject;

/**
 * The statistics address: a statistic record sent by GET (query) or POST (form) to
 * {@code /apis/stat/add.jspx} on any app host is recorded (as every request is) and answered with
 * {@code {"result": 1, "count": <number of parameters received>}}.
 */
final class StatisticsApi {

	private StatisticsApi() {
	}

	static void register() {
		ReplacementServer.route("/apis/stat/add.jspx", request -> {
			JsonObject reply = new JsonObject();
			reply.addProperty("result", 1);
			reply.addProperty("count", request.params.size());
			return ReplacementServer.Reply.json(reply);
		});
	}
}
