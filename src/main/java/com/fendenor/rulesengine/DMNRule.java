package com.fendenor.rulesengine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A DMN model deployed on the rules server, with its inputs (name and type).
 */
public class DMNRule {

	public String containerId;
	public String nameSpace;
	public String modelName;
	/**
	 * Maps an input name to its type as sent by the server. It stays empty when the server sends
	 * no input.
	 */
	public Map<String, Object> input = new LinkedHashMap<>();
}
