/*
 * Wraps a JSON object whose content can be read back as JSON text or replaced wholesale from a new
 * JSON string.
 */
package com.fendenor.api;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java version of a t24 STRUCTURE object 
 */
public class MStructure extends JSONObject {


    public MStructure(String json) throws JSONException {
		super(json);
	}

	/**
	 * @return the value of the structure
	 */
    public String get(){
		return super.toString();
	}

	/**
	 * Update the value of the structure 
	 * @param json
	 */
    public void set(String json) {
		try {
			// The new text is parsed before anything is cleared, so a parse failure only prints a
			// stack trace and leaves the current keys in place.
			JSONObject newJson = new JSONObject(json);
			clear();
			this.copy(newJson);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JSONObject copy(JSONObject newJson) throws Exception {
		JSONObject ans = new JSONObject(); 
		Iterator<String> iter = newJson.keys();
		while(iter.hasNext()){
			String key = iter.next();
			super.put(key, newJson.get(key));
		}
		return newJson;
	}

	public void clear() {
		Iterator<String> iter = super.keys();
		// Keys are gathered first and removed afterwards, so no entry is removed while the key
		// iterator is still in use.
		ArrayList<String> list = new ArrayList<String>();
		String key = null;
		while(iter.hasNext()){
			key = iter.next();
			list.add(key);
		}
		for(String k :list){
			super.remove(k);
		}
	}
}
