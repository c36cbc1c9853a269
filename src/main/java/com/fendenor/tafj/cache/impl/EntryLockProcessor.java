package com.fendenor.tafj.cache.impl;

import com.tangosol.util.InvocableMap;
import com.tangosol.util.processor.AbstractProcessor;

/**
 * Entry processor for locking an entry: sets the value if the entry has none and returns the current value.
 *
 */
public class EntryLockProcessor extends AbstractProcessor{

	private static final long serialVersionUID = 8170373828474633805L;		//NOSONAR
	private final String value;
	
	/**
	 * Constructor with value to be set on the server if the entry does not exist.
	 * @param value
	 */
	public EntryLockProcessor(String value){
		super();
		this.value = value;
    }
	
	
	@Override
	public Object process(InvocableMap.Entry entry){
		// Runs on the member that owns the entry, so the check and the set happen as one step for
		// that key.
		String currentValue = (String) entry.getValue();
        
        if (currentValue == null )
       	 {
       	 	entry.setValue(value);
       	 	// Returns the value just set, so the caller can tell it won by comparing the result
       	 	// with its own value.
       	 	return value;
       	 }
        return currentValue;
    }      
}
