package com.fendenor.tafj.component;

import com.fendenor.tafj.component.parser.Annotation;
import com.fendenor.tafj.component.parser.Features;
import com.fendenor.tafj.component.parser.Member;
import com.fendenor.tafj.component.parser.Variable;

import java.util.List;

/**
 * Represents a published API component argument
 * 
 */
public class PublishedAPIArgument {
    private final String memberOrJavaName;
    private final boolean isMember;
    private final boolean isEnumeration;
    private final boolean isMutable;
    private final String javaName;
    private final String singleJavaType;
    private final boolean isList;
    private final boolean isArray;
    private final int index;
    private final String jBCName;
    private final String description;
    private final String fullType;
    private final boolean isComplex;
    private final String access;
    private final List<Annotation> annotations;

    /**
     * @param param
     *            component parameter relating to this API argument
     * @param index
     *            of the argument
     * @param description
     *            argument description
     */
    public PublishedAPIArgument(Variable param, int index, String description) {
    	this.annotations = param.annotations;
    	this.isMember = false;
    	this.isEnumeration = param.isEnumeration;
        this.access = param.access.toString();
        this.memberOrJavaName = param.nameOrValue;
        String _type = null;
        // A colon marks a complex type written as prefix:Name; a colon at position 0 is not
        // counted as one.
        int pos = param.type.indexOf(':');
        if (pos > 0) {
        	this.isComplex = true;
        	if (param.isEnumeration) {
        		// For enumerations the colon becomes '$', naming a nested class, so "A:B" gives
        		// com.fendenor.t24.api.A$B.
        		_type = "com.fendenor.t24.api." + param.type.replace(':', '$');
        	} else {
        		_type = param.type.substring(pos + 1);
        	}
        } else {
        	_type = param.type;
        	this.isComplex = false;
        }
        if (param.isEnumeration) {
          	this.fullType = _type;
        } else {
	        if (this.isComplex) {
	        	// The prefix before the colon is lower-cased into a package segment, so
	        	// "Records:Customer" gives records.Customer, which then goes under
	        	// com.fendenor.t24.api rather than the complex package.
	        	String tmp = param.type.substring(0, pos).toLowerCase() + "." + _type;
	        	// This branch sits inside the non-enumeration path, so this test is always false
	        	// here.
	        	if (param.isEnumeration) {
	        		this.fullType = "com.fendenor.t24." + tmp;
	        	} else {
		        	if (tmp.startsWith("records.") || tmp.startsWith("tables.")) {
		        		this.fullType = "com.fendenor.t24.api." + tmp;
		        	} else {
		        		this.fullType = "com.fendenor.t24.api.complex." + tmp;
		        	}
	        	}
	        } else {
	        	this.fullType = null;
	        }
        }
        if (param.access == Features.Access.INOUT || param.access == Features.Access.OUT) {
        	this.isMutable = true;
        } else {
        	this.isMutable = false;
        }
        if (!this.isComplex) {
	        // Simple types are capitalised and prefixed with T, so "string" becomes TString; only
	        // a String that is a list keeps the plain name.
	        _type = Character.toUpperCase(_type.charAt(0)) + _type.substring(1);
	        if ("String".equals(_type) && param.isList)
	        	this.singleJavaType = _type;
	        else
	        	this.singleJavaType = "T" + _type;
        } else {
        	this.singleJavaType = _type;
        }
        this.isArray = param.isArray;
        this.isList = param.isList;
        this.javaName = param.nameOrValue.replace('.', '_');
        // jBCName and the index field both follow the constructor's index.
        this.index = index;
        this.jBCName = "_ARG" + index;
        this.description = description;
    }

    protected PublishedAPIArgument(Member member, int index, String description) {
    	this.annotations = member.annotations;
    	this.isMember = true;
    	this.isEnumeration = false;
        this.access = member.access.toString();
        // The leading double underscore separates member names from plain argument names.
        this.memberOrJavaName = "__" + member.name;
        // Produces a getter call expression, so member "amount" gives this.getAmount(); an empty
        // name throws.
        String name = Character.toUpperCase(member.name.charAt(0)) + member.name.substring(1);
        this.javaName = "this.get" + name + "()";
        this.index = index;
        this.jBCName = "_ARG" + index;
        this.description = description;
        this.singleJavaType = member.type.toLowerCase();
        if (member.access == Features.Access.INOUT || member.access == Features.Access.OUT) {
        	this.isMutable = true;
        } else {
        	this.isMutable = false;
        }
        this.isList = false;
        this.isComplex = false;
        this.isArray = false;
        this.fullType = member.type;
    }

    /**
     * Gets all of a variable's annotations
     *
     * @return A list containing the annotations of a variable
     */
    public List<Annotation> getAnnotations() {
    	return this.annotations;
    }

    /**
     * Gets the Java type of a single element, without any List wrapper.
     *
     * @return Java type of a single element, such as TString, String or a complex class name
     */
    protected String getSingleJavaType() {

    	// Lists and arrays of TString give TString only when the argument is mutable, and plain
    	// String otherwise.
    	if (!((isList || isArray) && "TString".equals(this.singleJavaType))) {
	    	if (isComplex) {
	    		// For complex arguments fullType is set by the first constructor, so the null
	    		// fallback only matters for an argument built some other way.
	    		if (fullType == null) {
	    			return this.singleJavaType;
	    		} else {
	    			return this.fullType;
	    		}
	    	} else {
	    		return this.singleJavaType;
	    	}
    	} else {
            if (isMutable())
                return "TString";
            else
                return "String";
    	}
    }

    protected String getFullType() {
        return this.fullType;
    }
    
    /**
     * Gets a complete Java description of the type including List type. Examples: TString, List<TString>, List<TBoolean>
     *
     * @return Full description of the Java TTypes such as List<TString>, List<TBoolean>
     */
    public String getFullJavaType() {
        String resultType = null;
        if (this.fullType == null) {
            // Simple, non-member arguments have no fullType, so the per-element type is used.
            resultType = singleJavaType;
        } else {
        	resultType = this.fullType;
        }
        if ("TString".equals(resultType))
            resultType = isMutable() ? "TString" : "String";

        // Arrays are exposed as List too, so List<TBoolean> covers both isList and isArray.
        return (isList || isArray) ? "List<" + resultType + ">" : resultType;

    }

    public String getMemberOrJavaName() {
        return memberOrJavaName;
    }

    public boolean isMember() {
        return isMember;
    }

    public boolean isMutable() {
        return isMutable;
    }

    public String getJavaName() {
        return javaName;
    }

    public boolean isList() {
        return isList;
    }
    
    public boolean isArray() {
        return isArray;
    }

    public int getIndex() {
        return index;
    }

    public String getjBCName() {
        return jBCName;
    }

    public String getDescription() {
        return description;
    }
    
    public boolean isComplex() {
    	return isComplex;
    }

    public boolean isEnumeration() {
        return isEnumeration;
    }

    public String getAccess() {
        return access;
    }
    
}
