/*
 * STAND-IN for the outside DMN rules server that com.fendenor.rulesengine.TemnRulesEngine talks
 * to (it cannot be had here). It serves the two calls the client makes, over HTTP on 127.0.0.1:
 *   GET  /rules/containers                -> the models found in the rules directory
 *   POST /rules/containers/{id}/dmn       -> the decisions of a model for the given inputs
 * A model is a JSON file of the rules directory:
 *   {"containerId":"c1","nameSpace":"ns","modelName":"age",
 *    "input":{"age":"number"},
 *    "decisions":[{"name":"category","rules":[{"when":{"age":">=18"},"then":"ADULT"},
 *                                             {"when":{},"then":"MINOR"}]}]}
 * The first rule whose conditions all hold gives the decision's result; a condition is a value,
 * optionally after one of = != < <= > >= (numbers compare as numbers). No matching rule gives a
 * decision with hasError true.
 * Run: java com.fendenor.rulesengine.server.RulesServer PORT RULES_DIR
 * and point temn.rules.engine.url.host at http://127.0.0.1:PORT/rules
 */
package com.fendenor.rulesengine.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RulesServer {

	private final File rulesDir;
	private HttpServer server;

	public RulesServer(File rulesDir) {
		this.rulesDir = rulesDir;
	}

	public static void main(String[] args) throws IOException {
		new RulesServer(new File(args[1])).start(Integer.parseInt(args[0]));
	}

	/** Starts serving on 127.0.0.1:port (0 for any free port); returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/rules/containers", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		JSONObject response;
		try {
			String path = exchange.getRequestURI().getPath();
			if ("GET".equals(exchange.getRequestMethod()) && path.equals("/rules/containers")) {
				JSONArray containers = new JSONArray();
				for (JSONObject model : models()) {
					containers.put(new JSONObject().put("containerId", model.getString("containerId"))
							.put("nameSpace", model.getString("nameSpace")).put("modelName", model.getString("modelName"))
							.put("input", model.optJSONObject("input", new JSONObject())));
				}
				response = new JSONObject().put("containers", containers);
			} else if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/dmn")) {
				String containerId = path.substring("/rules/containers/".length(), path.length() - "/dmn".length());
				JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				JSONObject model = find(containerId, request.optString("model-namespace"), request.optString("model-name"));
				if (model == null) {
					status = 404;
					response = new JSONObject().put("message", "No model " + request.optString("model-name") + " in " + containerId);
				} else {
					response = new JSONObject().put("decisions", evaluate(model, request.optJSONObject("dmn-context", new JSONObject())));
				}
			} else {
				status = 404;
				response = new JSONObject().put("message", "Unknown request " + path);
			}
		} catch (Exception e) {
			status = 500;
			response = new JSONObject().put("message", String.valueOf(e));
		}
		byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private List<JSONObject> models() throws IOException {
		List<JSONObject> models = new ArrayList<>();
		File[] files = rulesDir.listFiles((dir, name) -> name.endsWith(".json"));
		if (files != null) {
			for (File file : files) {
				models.add(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
			}
		}
		return models;
	}

	private JSONObject find(String containerId, String nameSpace, String modelName) throws IOException {
		for (JSONObject model : models()) {
			if (model.getString("containerId").equals(containerId) && model.getString("nameSpace").equals(nameSpace)
					&& model.getString("modelName").equals(modelName)) {
				return model;
			}
		}
		return null;
	}

	private static JSONArray evaluate(JSONObject model, JSONObject context) {
		JSONArray decisions = new JSONArray();
		JSONArray definitions = model.getJSONArray("decisions");
		for (int i = 0; i < definitions.length(); i++) {
			JSONObject definition = definitions.getJSONObject(i);
			JSONObject decision = new JSONObject().put("name", definition.getString("name")).put("hasError", true)
					.put("message", "No rule matched for decision " + definition.getString("name"));
			JSONArray rules = definition.getJSONArray("rules");
			for (int r = 0; r < rules.length(); r++) {
				JSONObject rule = rules.getJSONObject(r);
				if (matches(rule.optJSONObject("when", new JSONObject()), context)) {
					decision.put("result", rule.get("then")).put("hasError", false).remove("message");
					break;
				}
			}
			decisions.put(decision);
		}
		return decisions;
	}

	private static boolean matches(JSONObject when, JSONObject context) {
		for (String input : when.keySet()) {
			if (context.isNull(input) || !holds(String.valueOf(context.get(input)), when.getString(input).trim())) {
				return false;
			}
		}
		return true;
	}

	private static boolean holds(String value, String condition) {
		String op = "=";
		for (String candidate : new String[] { "!=", "<=", ">=", "<", ">", "=" }) {
			if (condition.startsWith(candidate)) {
				op = candidate;
				condition = condition.substring(candidate.length()).trim();
				break;
			}
		}
		int cmp;
		try {
			cmp = new BigDecimal(value.trim()).compareTo(new BigDecimal(condition));
		} catch (NumberFormatException e) {
			cmp = value.compareTo(condition);
		}
		switch (op) {
			case "!=": return cmp != 0;
			case "<=": return cmp <= 0;
			case ">=": return cmp >= 0;
			case "<": return cmp < 0;
			case ">": return cmp > 0;
			default: return cmp == 0;
		}
	}
}
