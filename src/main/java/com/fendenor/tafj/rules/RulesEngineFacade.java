/*
 * Gives access to the remote rules engine through a single lazily created instance. getInstance
 * builds the instance and copies the engine host, user and password from TAFJSystem into JVM
 * system properties. evaluate runs a DMN query built from tags and returns the decisions column by
 * column. getRulesFromServer lists containers row by row.
 */
package com.fendenor.tafj.rules;

import com.fendenor.rulesengine.DMNDecision;
import com.fendenor.rulesengine.DMNQuery;
import com.fendenor.rulesengine.DMNRule;
import com.fendenor.rulesengine.TemnRulesEngine;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.dynArray.Entry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RulesEngineFacade {
	
	/**
	 * Set on the first getInstance call and returned unchanged afterwards.
	 */
	private static RulesEngineFacade INSTANCE = null;
	
	public RulesEngineFacade(){
		
		TAFJSystem.init(null,null);
	}
	
	/**
	 * Gets the Singleton instance of this class
	 * 
	 * @return the instance
	 */
	
	public static RulesEngineFacade getInstance(){
		
		if(INSTANCE == null){
			
			INSTANCE = new RulesEngineFacade();
			// Runs only when the instance is first created, after the constructor has initialised
			// TAFJSystem; a missing property leaves any existing system property as it is.
			if (TAFJSystem.getInstance().getProperty("temn.rules.engine.url.host") != null) {
	            System.setProperty("temn.rules.engine.url.host", TAFJSystem.getInstance()
	                    .getProperty("temn.rules.engine.url.host"));
	        }
	        if (TAFJSystem.getInstance().getProperty("temn.rules.engine.user") != null) {
	            System.setProperty("temn.rules.engine.user", TAFJSystem.getInstance()
	                    .getProperty("temn.rules.engine.user"));
	        }
	        if (TAFJSystem.getInstance().getProperty("temn.rules.engine.password") != null) {
	            System.setProperty("temn.rules.engine.password",
	                    TAFJSystem.getInstance().getProperty("temn.rules.engine.password"));
	        }
		}
		return INSTANCE;		
	}
	
	/**
     * This method calls the rules engine
     * containerId       : container id of the rule
     * nameSpace         : name space of the rule 
     * modelname         : model name of the rule 
     * ArrayList<Entry> inputs of the rule 
     * return two dimensional array: Object[][]
     */
	public Object[][] evaluate(String containerId, String namespace,
			String modelName, ArrayList<Entry> tagsList) {
		
		DMNQuery query = TemnRulesEngine.forDMN().forContainerId(containerId)
				.forNameSpace(namespace).forModelName(modelName);
		
		// Each entry becomes one query tag; an empty list sends the query with no tags.
		for (Entry tagvalue : tagsList) {
			query.tag(tagvalue.getKey(), tagvalue.getValue());
		}
		List<DMNDecision> decisionList = query.evaluate();		
		// Row 0 holds results, row 1 error flags and row 2 messages, one column per decision; two
		// decisions give a 3×2 array, and no decisions give three empty rows.
		Object[][] resultSet= new Object[3][decisionList.size()];
		int count=0;
		for (DMNDecision decision : decisionList) {			
			resultSet[0][count]=decision.result;
			resultSet[1][count]=decision.hasError;	
			resultSet[2][count]=decision.message;	
			count++;
		}
		return resultSet;
	}
	
	/**
     * This method calls the rules engine for getRules
     */
	public Object[][] getRulesFromServer() {		
		
		List<DMNRule> dmnList=TemnRulesEngine.forDMN().listContainers();		
		// One row per container with four columns; column 3 holds an Object[] of that container's
		// input names.
		Object[][] resultSet= new Object[dmnList.size()][4];
		int count=0;		 
		for (DMNRule decision : dmnList) {
			resultSet[count][0]=decision.containerId;
			resultSet[count][1]=decision.nameSpace;
			resultSet[count][2]=decision.modelName;
			Object[] inputKeys = new Object[decision.input.size()];
			int mapCount=0;
			// The array is sized to the map, so each key fills one slot in the map's iteration
			// order.
			Iterator iterator = decision.input.entrySet().iterator();
			while (iterator.hasNext()) {
			    inputKeys[mapCount] = ((Map.Entry) iterator.next()).getKey();
			    mapCount++;
			}
			resultSet[count][3]=inputKeys;				
			count++;
		}
		return resultSet;
	}

}
