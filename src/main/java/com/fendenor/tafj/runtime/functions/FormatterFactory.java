package com.fendenor.tafj.runtime.functions;

import com.fendenor.tafj.mdb.TMessage;
import com.fendenor.tafj.mdb.formatter.MessageFormatter;

/*************************************************************************************
FormatterFactory instantiates a MessageFormatter (or subclass) by reflection from its
class name and keeps it, with the principal, for subsequent encode/decode calls.

This class is not thread safe; init must be called before encode/decode.
**************************************************************************************/

public class FormatterFactory {
	
	private String principal = null;
	private MessageFormatter formatter = null;
	private TMessage TRequest = null;
	
	public void init(String formatterClassName, String principal) throws Exception {		
		this.principal = principal;
		Class className = Class.forName(formatterClassName);
		// Needs a public no-argument constructor; the checked reflection exceptions are passed to
		// the caller.
		formatter = (MessageFormatter)className.newInstance();
	}
	
	public String decode(String message)  {
		// Each decode replaces the stored request, so encode always uses the last decoded message.
		TRequest = new TMessage();
		TRequest.setT24principal(principal);
		TRequest.setMessage(message);
		formatter.decode(TRequest);
		return TRequest.getMessage();
	}

	public String encode(String message)  {
		// Calling encode before any decode passes a null request to the formatter.
		return formatter.encode(message, TRequest, 0L, 0L);
	}
	
}
