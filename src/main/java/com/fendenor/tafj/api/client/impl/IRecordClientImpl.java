/*
 * Adapts a jVar and its jSession to IRecordClient: getAttributes reads the attributes from the
 * jVar on each call, while setAttributes only refills this object's own list and leaves the jVar
 * untouched.
 */
package com.fendenor.tafj.api.client.impl;

import com.fendenor.tafj.api.client.IRecordClient;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;

import java.util.ArrayList;
import java.util.List;

public class IRecordClientImpl extends ArrayList<String> implements IRecordClient {

	private static final long serialVersionUID = 1223242738703710793L;
	private jVar var;
	


	private jSession session = null;
	
	public IRecordClientImpl(jSession session, jVar var) {
		this.var = var;
		this.session = session;
	}
	
	@Override
    public List<String> getAttributes() {
		List<String> attributes = new ArrayList<String>();
		// Attribute positions are 1-based, so the loop runs from 1 up to the attribute-mark count
		// inclusive.
		int count = var.dCount(ConstantsBasic.AM);
		for (int i = 1; i <= count; i++) {
			DynArray dc = session.jvHelper.get(var, i, true);
			String dynArray = null;
			// A missing attribute is kept as an empty string so list positions stay aligned with
			// attribute numbers.
			if (dc == null) {
				attributes.add("");	
			} else {
			    if (dc instanceof DynArray) {
					dynArray = ((Object) dc).toString();
				} else if ((Object) dc instanceof CharArray) {
					dynArray = ((Object) dc).toString();
				} else if (dc instanceof jVar) {
					dynArray = dc.toString();
				} else {
	                dynArray = (String) (Object) dc;
				}
				attributes.add(dynArray);	
			}
			
		}
		
		return attributes;
	}

	@Override
    public void setAttributes(List<String> attributes) {
		this.clear();
		for (int i = 0; i < attributes.size(); i++) {
			this.add(attributes.get(i));	
		}
		
		
	}
}
