package com.fendenor.tafj.javadoc;

import java.io.Serializable;

/**
 * JavaDoc for a classes method.
 *
 */
public class JavadocMethod  extends AlphabeticOrderComparator implements Serializable {

	/**
	 * For serialization. 
	 */
	private static final long serialVersionUID = 3140421012310809566L;

	/**
	 * The name of the method.
	 */
	private final String _name;
	
	/**
	 * List of parameters.
	 */
	private final JavadocParam [] _params;
	
	/**
	 * Description of method.
	 */
	private String _htmlDesc = null;
	
	/**
	 * The description of what the method throws.
	 */
	private String _htmlThrowsDesc = null;
	
	/**
	 * JavadocParam for the return job.
	 */
	private JavadocParam _return = null; 
	
	/**
	 * Private Hash to help looking for other JavaDoc's 
	 */
	private final int _hash;
	
	/**
	 * Description of the return parameter.
	 */
	private String _htmlReturnDesc = "";
	
	/**
	 * Message for deprecation. Set to null if not a deprecated method. 
	 */
	private String _deprecationmessage = null;

	/**
	 * Set when the method comes from an abstract class.
	 */
	private boolean _abstracted = false;
	
	/**
	 * Constructor : set the name of the method.
	 * @param name Name of the method.
	 * @param params Parameters.
	 */
	public JavadocMethod(String name, JavadocParam ... params) {
		_name = name;
		// The varargs array is kept as given, not copied.
		_params = params;
		// The key is name plus parameter types, e.g. foo(String a, int b) gives
		// "foo(java.lang.String,int," so overloads differ; parameter names and descriptions do not
		// take part.
		StringBuilder hashFac = new StringBuilder(name); 
		hashFac.append("(");
		if (params != null) {
			for(JavadocParam p : params) {
				hashFac.append(p.getType()).append(",");
			}
		}
		
		_hash = hashFac.toString().hashCode();
	}

	/**
	 * Set a deprecation message, null means no deprecation messages.
	 * @param message A message.
	 */
	public void setDeprecationMessage(String message) {
		_deprecationmessage = message;
	}

	/**
	 * Returns the deprecation message.
	 * @return The deprecation message, or null if not deprecated
	 */
	public String getDeprecationMessage() {
		return _deprecationmessage;
	}
	
	/**
	 * Set the return JavadocParam and its description at the same time.
	 * @param newReturn Return and description.
	 * @return Builder of the method.
	 */
	public JavadocMethod setReturnParam(JavadocParam newReturn) {
		_return = newReturn;
		// Applies a description parsed before the return param existed; setDescription covers the
		// opposite order.
		if (_htmlReturnDesc != null) {
			_return.setDescription(_htmlReturnDesc);
		}
		return this;
	}
	
	/**
	 * Set the description and possible return (@return).
	 * @param newDesc The whole description.
	 * @return The building builder.
	 */
	public JavadocMethod setDescription(String newDesc) {
		// Only the first "@return" and "@throws" are found; text after them, including later tags,
		// stays inside that section.
		int returnIdx = newDesc.indexOf("@return");
		int throwsIdx = newDesc.indexOf("@throws");
		
		if (returnIdx < 0 && throwsIdx < 0) {
			// Easy : first use case (and only).
			_htmlDesc = newDesc;
			// With no @return the return description becomes null, which
			// JavadocParam.getDescription reports as empty.
			_htmlReturnDesc = null;
			_htmlThrowsDesc = null;
		} else if (throwsIdx < 0) {
			// @return only....
			_htmlDesc = newDesc.substring(0, returnIdx);
			_htmlReturnDesc = newDesc.substring(returnIdx + "@return".length()).trim();
			_htmlThrowsDesc = null;
		} else if (returnIdx < 0) {
			// @throws only....
			_htmlDesc = newDesc.substring(0, throwsIdx);
			_htmlThrowsDesc = newDesc.substring(throwsIdx +"@throws".length()).trim();
			_htmlReturnDesc = null;			
		} else if (throwsIdx > returnIdx) {
			// Regular @return x@throws y
			_htmlDesc = newDesc.substring(0, returnIdx);
			_htmlReturnDesc = newDesc.substring(returnIdx + "@return".length(), throwsIdx).trim();
			_htmlThrowsDesc = newDesc.substring(throwsIdx + "@throws".length()).trim();			
		} else {
			// Reverse @throws x@return b
			_htmlDesc = newDesc.substring(0, throwsIdx);
			_htmlThrowsDesc = newDesc.substring(throwsIdx + "@throws".length(), returnIdx).trim();
			_htmlReturnDesc = newDesc.substring(returnIdx + "@return".length()).trim();
 		}
		if (_return != null) {
			_return.setDescription(_htmlReturnDesc);
		}
		return this;
	}
	
	/**
	 * Allows specifying that the method comes from an abstract class.
	 * @param isAbstracted True if the method is from an abstract class.
	 */
	public void setIsAbstracted(boolean isAbstracted) {
		_abstracted = isAbstracted;
	}
	
	public boolean isAbstracted() {
		return _abstracted;
	}

	@Override
	protected String getOrderingKey() {
		return _name;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {return false;}
		if (other instanceof JavadocMethod) {
			// Equality compares only the precomputed hash, so two different signatures with
			// colliding string hashes are treated as equal and one is dropped from a set.
			return ((JavadocMethod)other).hashCode() == hashCode();
		}
		return false;
	}
	
	/**
	 * Gets the HTML description of the method.
	 * @return The text container HTML code.
	 */
	protected String getDescription() {
		return _htmlDesc;
	}
	
	/**
	 * Gets the HTML throw description.
	 * @return Description for the throw error.
	 */
	protected String getThrowsDescription() {
		return _htmlThrowsDesc;
	}
	
	/**
	 * Returns the method name.
	 * @return The name without parameters.
	 */
	protected String getName() {
		return _name;
	}
		
	/**
	 * Gets the parameters (without their descriptions). 
	 * @return The parameters of the method.
	 */
	protected JavadocParam [] getParams() {
		return _params;
	}
	
	/**
	 * Gets the returned elements (type and comment).
	 * @return The returned info or null.
	 */
	protected JavadocParam getReturn() {
		return _return;
	}

	/**
	 * Compute the method Hashcode.
	 * @return method hashcode.
	 */
	@Override
	public int hashCode() {
		return _hash;
	}
}
