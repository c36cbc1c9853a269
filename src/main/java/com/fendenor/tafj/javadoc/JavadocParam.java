package com.fendenor.tafj.javadoc;

import java.io.Serializable;

/**
 * JavaDoc for a method parameter.
 *
 */
public class JavadocParam extends AlphabeticOrderComparator implements Serializable {

	/**
	 * For serialization.
	 */
	private static final long serialVersionUID = -3477045431076425077L;

	/**
	 * The type of this parameter.
	 */
	private final String _type;
	
	/**
	 * When empty no access, when set the access is set (like synchronized).
	 */
	private final String _access;
	
	/**
	 * Description of parameter.
	 */
	private String _htmlDesc = null;
	
	/**
	 * Name of param.
	 */
	private final String _name;
	
	/**
	 * Constructor : set the type.
	 * @param type Type of param.
	 * @param name The name of the parameter
	 */
	public JavadocParam(Class type, String name) {
		this(type, name, "");
	}
	
	/**
	 * Constructor : set the type.
	 * @param type Type of param.
	 * @param name The name of the parameter
	 * @param access Access (private, protected or public like)
	 */
	public JavadocParam(Class type, String name, String access) {
		// The class constructors store Class.getName, e.g. "[I" for int[] and "java.lang.String"
		// for String.
		_type = type.getName();
		_name = name;
		_access = access;
	}

	/**
	 * Constructor : set the type.
	 * @param type Type of param.
	 * @param name The name of the parameter
	 */
	public JavadocParam(String type, String name) {
		this(type, name, "");
	}
	
	/**
	 * Constructor : set the type.
	 * @param type Type of param.
	 * @param name The name of the parameter
	 * @param access Access (private, protected or public like)
	 */
	public JavadocParam(String type, String name, String access) {
		// "TUnspecified" is normalised to "Unspecified" only in the string constructors, so the
		// type used in method signatures matches either spelling.
		if (type.equals("TUnspecified")) {
			type = "Unspecified";
		}
		_type = type;
		_name = name;
		_access = access;
	}

	/**
	 * Short Constructor : set the type & no name.
	 * @param type Type of param.
	 */
	public JavadocParam(Class type) {
		// An empty name makes every such parameter sort equal under the name ordering.
		this(type, "", "");
	}

	/**
	 * Short Constructor : set the type & no name.
	 * @param type Type of param.
	 */
	public JavadocParam(String type) {
		this(type, "", "");
	}

	
	/**
	 * Set the description.
	 * @param newDesc The whole description.
	 * @return The building builder.
	 */
	public JavadocParam setDescription(String newDesc) {
		_htmlDesc = newDesc;		
		return this;
	}
	
	/**
	 * Gets the HTML description of the param. 
	 * @return The text container HTML code.
	 */
	public String getDescription() {
		// Never returns null, so callers can render it without a check.
		return (_htmlDesc != null)?_htmlDesc:"";
	}
	
	@Override
	protected String getOrderingKey() {
		return _name;
	}

	/**
	 * Gets the argument name.
	 * @return the name of the argument.
	 */
	protected String getName() {
		return _name;
	}
	
	/**
	 * Gets the argument type.
	 * @return The type of the argument.
	 */
	protected String getType() {
		return _type;
	}
	
	/**
	 * Gets the argument access. 
	 * @return The access (like synchronized, or package).
	 */
	protected String getAccess() {
		return _access;
	}
}
