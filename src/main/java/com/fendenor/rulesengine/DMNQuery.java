package com.fendenor.rulesengine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Evaluation of a DMN model of a container: the model is named by namespace and name, the input
 * values are given as tags.
 */
public class DMNQuery {

	private final TemnRulesEngine engine;
	private final String containerId;
	private String nameSpace;
	private String modelName;
	/**
	 * A repeated tag name replaces the earlier value.
	 */
	private final Map<String, Object> tags = new LinkedHashMap<>();

	DMNQuery(TemnRulesEngine engine, String containerId) {
		this.engine = engine;
		this.containerId = containerId;
	}

	public DMNQuery forNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
		return this;
	}

	public DMNQuery forModelName(String modelName) {
		this.modelName = modelName;
		return this;
	}

	public DMNQuery tag(String name, Object value) {
		tags.put(name, value);
		return this;
	}

	/** Sends the query to the rules server and returns its decisions. */
	public List<DMNDecision> evaluate() {
		JSONObject request = new JSONObject();
		// JSONObject.put with a null value removes the key, so an unset nameSpace or modelName is
		// left out of the request.
		request.put("model-namespace", nameSpace);
		request.put("model-name", modelName);
		// JSONObject(Map) skips null values, so a tag set to null is not sent.
		request.put("dmn-context", new JSONObject(tags));
		JSONObject response = engine.call("POST", "/containers/" + containerId + "/dmn", request);
		List<DMNDecision> decisions = new ArrayList<>();
		// A response without a decisions array gives an empty list.
		JSONArray array = response.optJSONArray("decisions");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			DMNDecision decision = new DMNDecision();
			decision.name = json.optString("name", null);
			// JSON null becomes Java null instead of JSONObject.NULL.
			decision.result = json.isNull("result") ? null : json.get("result");
			// hasError is false when the server omits it.
			decision.hasError = json.optBoolean("hasError");
			decision.message = json.optString("message", null);
			decisions.add(decision);
		}
		return decisions;
	}
}
