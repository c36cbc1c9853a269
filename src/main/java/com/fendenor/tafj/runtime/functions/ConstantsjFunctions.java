/*
 * Holds the message type tag and property names used for external component call messages, plus
 * positions of the API class, method, runtime property and user context class names.
 */
package com.fendenor.tafj.runtime.functions;

public class ConstantsjFunctions {
	
	 public final static String EXT_COMP_JMS_TYPE = "EXTERNAL_COMPONENT_CALL";
	 public final static String MSG_PROP_ARG_TYPE_NAMES = "ARG_TYPE_NAMES";
	 public final static String MSG_PROP_API_NAME = "API_NAME";
	 public final static String MSG_PROP_API_METHOD = "API_METHOD";
	 public final static String MSG_PROP_API_RUNTIME_PROP_TYPE_NAME = "API_RUNTIME_PROP_TYPE_NAME";
	 
	 public final static String MSG_PROP_API_USER_CONTEXT_TYPE_NAME = "API_USER_CONTEXT_TYPE_NAME";
	 public final static String MSG_PROP_T24_PRINCIPAL = "T24_PRINCIPAL";
	 public final static String MSG_PROP_T24_PRINCIPAL_TYPE_NAME = "T24_PRINCIPAL_TYPE_NAME";
	 
	 public final static int API_CLASS_NAME_POS = 1;
	 public final static int API_METHOD_NAME_POS = 2;
	 public final static int API_RUNTIME_PROP_CLASS_NAME_POS = 3;
	 public final static int API_USER_CONTEXT_CLASS_NAME_POS = 4;
	 
	 /**
	  * A second group of positions, for the user context and user class name, which also starts at
	  * 1.
	  */
	 public final static int USER_CONTEXT_POS = 1;
	 public final static int USER_CLASS_NAME_POS = 2;
}
