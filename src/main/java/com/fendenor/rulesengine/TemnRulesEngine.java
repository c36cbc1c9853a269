/*
 * Sends JSON requests to a rules server over HttpURLConnection and turns the replies into DMNRule
 * and DMNDecision objects. forDMN builds the client from system properties; listContainers and the
 * DMNQuery objects from forContainerId both go through call, which adds basic authentication and
 * fails with IllegalStateException on an HTTP status of 400 or more, an I/O error or an empty
 * error body. Each call opens its own connection; the client keeps only the host and credentials.
 */
package com.fendenor.rulesengine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the rules server (JSON over HTTP). The server is given by the system properties
 * temn.rules.engine.url.host (base URL, e.g. http://127.0.0.1:8090/rules), temn.rules.engine.user
 * and temn.rules.engine.password (basic authentication, when a user is set).
 * <ul>
 * <li>GET {host}/containers: {"containers":[{"containerId","nameSpace","modelName","input":{name:type}}]}</li>
 * <li>POST {host}/containers/{id}/dmn with {"model-namespace","model-name","dmn-context":{tags}}:
 * {"decisions":[{"name","result","hasError","message"}]}</li>
 * </ul>
 */
public class TemnRulesEngine {

	/**
	 * Kept without a trailing slash, so request paths that begin with "/" join with a single
	 * slash.
	 */
	private final String host;
	private final String user;
	private final String password;

	private TemnRulesEngine(String host, String user, String password) {
		this.host = host;
		this.user = user;
		this.password = password;
	}

	/** A client of the DMN models of the server named by the system properties. */
	public static TemnRulesEngine forDMN() {
		String host = System.getProperty("temn.rules.engine.url.host");
		if (host == null || host.isEmpty()) {
			throw new IllegalStateException("temn.rules.engine.url.host is not set");
		}
		return new TemnRulesEngine(host.endsWith("/") ? host.substring(0, host.length() - 1) : host,
				System.getProperty("temn.rules.engine.user"), System.getProperty("temn.rules.engine.password"));
	}

	public DMNQuery forContainerId(String containerId) {
		return new DMNQuery(this, containerId);
	}

	/** The DMN models deployed on the server. */
	public List<DMNRule> listContainers() {
		// A reply without a "containers" array gives an empty list.
		JSONArray array = call("GET", "/containers", null).optJSONArray("containers");
		List<DMNRule> rules = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			DMNRule rule = new DMNRule();
			// optString with a null default makes an absent field null rather than an empty
			// string.
			rule.containerId = json.optString("containerId", null);
			rule.nameSpace = json.optString("nameSpace", null);
			rule.modelName = json.optString("modelName", null);
			JSONObject input = json.optJSONObject("input");
			if (input != null) {
				for (String key : input.keySet()) {
					// Input values are kept as the JSON values the server sent, the type per input
					// name.
					rule.input.put(key, input.get(key));
				}
			}
			rules.add(rule);
		}
		return rules;
	}

	/**
	 * Package-private so that DMNQuery.evaluate can post through the same client.
	 */
	JSONObject call(String method, String path, JSONObject body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(host + path).openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept", "application/json");
			if (user != null && !user.isEmpty()) {
				// A user with no password sends "user:", an empty password.
				String credentials = user + ":" + (password == null ? "" : password);
				connection.setRequestProperty("Authorization",
						"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			}
			// Only requests with a body, the DMN POST, write output; GET sends none.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = connection.getResponseCode();
			// Below 400 the reply is read from the input stream, otherwise from the error stream,
			// which can be null, in which case the text is empty.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String text = in == null ? "" : read(in);
			if (status >= 400) {
				throw new IllegalStateException("Rules server " + method + " " + path + " failed: " + status + " " + text);
			}
			// The reply must be a JSON object; an empty or non-object body makes the org.json
			// parser throw JSONException.
			return new JSONObject(text);
		} catch (IOException e) {
			// Network failures and failures to open the connection surface as
			// IllegalStateException carrying the host.
			throw new IllegalStateException("Rules server " + host + " cannot be reached", e);
		}
	}

	private static String read(InputStream in) throws IOException {
		// The stream is closed after reading, and the bytes are decoded as UTF-8.
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			input.transferTo(out);
			return out.toString(StandardCharsets.UTF_8.name());
		}
	}
}
