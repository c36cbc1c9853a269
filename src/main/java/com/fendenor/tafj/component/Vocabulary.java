/*
 * Loads, on first use, a map from vocabulary property names to their descriptions, read from a
 * JSON resource on the class path, and serves lookups by name through one shared instance.
 */
package com.fendenor.tafj.component;

import com.fendenor.tafj.common.TAFJSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Vocabulary {

	private static Vocabulary INSTANCE=null;
	
	private final HashMap<String, String> hmVoc = new HashMap<String, String>();

	private Vocabulary() {
		
	}
	
	public String getDescription(String sName) {	
		return this.hmVoc.get(sName);
	}
	
	public static Vocabulary getVocabulary() {
		if(INSTANCE==null) {
			loadVocabulary();
		}
		return INSTANCE;
	}
	    
    /**
     * Any failure, including a missing resource or an entry without key or description, is turned
     * into MissingVocabularyException and nothing is stored.
     */
    private synchronized static void loadVocabulary() {
    	Vocabulary vocabulary = new Vocabulary();
    	JSONObject aJObj;
        String sFileName = "vocabulary-retail.json";
    	
    	try {
	    	InputStream myFile = TAFJSystem.getInstance().getClassLoader().getResourceAsStream(sFileName);
            if (myFile == null) {
                throw new MissingVocabularyException(sFileName + " not found in classpath.");
            }
    		aJObj = new JSONObject(new JSONTokener(myFile));
            try {
  	        	myFile.close();
			} catch (IOException e) {
			}
    		JSONArray aJArr = aJObj.getJSONArray("entries");
    		for(Object itemA : aJArr) {
    			JSONObject aItem = (JSONObject)itemA;
    			String sEntryType = aItem.optString("entryType");
    			// Only entries whose entryType is "property" are kept.
    			if(sEntryType==null || !"property".equals(sEntryType)) continue;
    			String sKey = aItem.getString("key");
    			String sPlural = aItem.optString("plural");
    			String sDesc = aItem.getString("description");
    			vocabulary.hmVoc.put(sKey,sDesc);
    			// The plural form, when present, maps to the same description; a later entry with
    			// the same key overwrites an earlier one.
    			if(sPlural!=null&&sPlural.length()>0) {
    				vocabulary.hmVoc.put(sPlural,sDesc);
    			}
			}
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MissingVocabularyException(ex.getMessage());
        }
    	
    	// Assigned only after a full load, so after a failure the instance stays null and the next
    	// getVocabulary call tries again.
    	INSTANCE = vocabulary;
    }
	

}
