/*
 * Holds the description of one component's service: a metamodel version, a component name and an
 * ordered list of methods, each with its variables. createFromT24Component fills the list from
 * parser objects, and callers read it back through the getters, either whole or filtered to the
 * external methods. Version and name can each be set only once, and until set their getters report
 * "N/A". Method and Variable are inner (non-static) classes, so each Variable is tied to a Method
 * and each Method to this definition.
 */
package com.fendenor.tafj.component;

import com.fendenor.tafj.component.parser.Features.Access;
import com.fendenor.tafj.component.parser.Features.EnterpriseAnnotation;
import com.fendenor.tafj.component.parser.Features.Multiplicity;
import com.fendenor.tafj.component.parser.Features.Scope;

import java.util.ArrayList;
import java.util.List;

public class ServiceDefinition {

    /**
     * Filled by createFromT24Component in parser order; getMethods hands out this same list, so
     * changes made through it show up here.
     */
    private final List<Method> methods;
    private String metamodelVersion=null;
    private String componentName=null;
	
    public ServiceDefinition() {
        methods = new ArrayList<Method>();
    }
    
    /**
     * Throws on a second call even when the value is the same; passing null leaves the field
     * unset, so a later call still succeeds.
     */
    public void setMetamodelVersion(String metamodelVersion) throws Exception {
    	if(this.metamodelVersion!=null) {
    		throw new Exception("Version already set to : "+this.metamodelVersion);
    	}
    	this.metamodelVersion=metamodelVersion;
    }
    
    public String getMetamodelVersion() {
    	if(this.metamodelVersion==null) {
    		return "N/A";
    	}
    	return this.metamodelVersion;
    }

    public void setComponentName(String componentName) throws Exception {
    	if(this.componentName!=null) {
    		throw new Exception("Name already set to : "+this.componentName);
    	}
    	this.componentName=componentName;
    }
    
    public String getComponentName() {
    	if(this.componentName==null) {
    		return "N/A";
    	}
    	return this.componentName;
    }
    
    public final List<Method> getMethods() {
        return this.methods;
    }
    
    /**
     * Builds a new list on each call, in the order of methods. A method counts as external when
     * its scope is EXTERNAL, or when it is PUBLIC and the metamodel version is exactly the literal
     * tested below.
     */
    public final List<Method> getExternalMethods() {
    	List<Method> retVal = new ArrayList<Method>();
    	for(Method method : this.methods){
			if (method.scope.equals(Scope.EXTERNAL) || (this.metamodelVersion.equals("1.30.6") 
					&& method.scope.equals(Scope.PUBLIC))){
				retVal.add(method);
			}
		}
    	return retVal;
    }

    /**
     * Fills this definition with a copy of the given parsed methods and their variables.
     * 
     * @param aMethod the methods read from the component
     */
    public void createFromT24Component(ArrayList<com.fendenor.tafj.component.parser.Method> aMethod) {
    	// Appends to the existing list rather than replacing it, so a second call adds the methods
    	// again.
    	for(com.fendenor.tafj.component.parser.Method methodT24 : aMethod){
    		Method method = new Method();
    		methods.add(method);
    		method.annotation=methodT24.annotation;
    		method.description=methodT24.description;
    		// The parser's interfaceName goes into the field named Interface.
    		method.Interface=methodT24.interfaceName;
    		method.name=methodT24.name;
    		method.scope=methodT24.scope;
    		method.subroutine=methodT24.subroutine;
    		for(com.fendenor.tafj.component.parser.Variable variableT24 : methodT24.variables){
    			// A Variable can only be created through an existing Method because it is an inner
    			// class.
    			Method.Variable variable = method.new Variable();
    			method.variables.add(variable);
    			// The parser's nameOrValue becomes the variable name.
    			variable.name=variableT24.nameOrValue;
    			variable.description=variableT24.description;
    			variable.multiplicity=variableT24.multiplicity;
    			variable.access=variableT24.access;
    			variable.type=variableT24.type;
    		}
    	}
    }
    
    /**
     * A complete method description
     */
    public class Method {
    	/**
    	 * These fields are private, yet createFromT24Component assigns them directly, which Java
    	 * allows because Method is nested in ServiceDefinition.
    	 */
    	private EnterpriseAnnotation annotation=null;
    	private Scope scope;
    	private String name;
    	private String description;
    	private String subroutine;
    	private String Interface;

        public ArrayList<Variable> variables = new ArrayList<Variable>();
        
        public final EnterpriseAnnotation getAnnotation() {
            return annotation;
        }

        public final Scope getScope() {
            return this.scope;
        }

        public final String getName() {
            return this.name;
        }

        public final String getDescription() {
            return this.description;
        }

        public final String getSubroutine() {
            return this.subroutine;
        }

        public final String getInterface() {
        	return this.Interface;
        }
        
        public final ArrayList<Variable> getVariables() {
            return this.variables;
        }

        /**
         * A complete variable description
         */
        public class Variable {

        	/**
        	 * These defaults stay in place until the fields are assigned.
        	 */
        	private Access access = Access.INOUT;
        	private String name;
        	private String type;
        	private String description;
        	private Multiplicity multiplicity=Multiplicity.NONE;
            
            public final Access getAccess() {
                return this.access;
            }

            public final String getName() {
                return this.name;
            }

            public final String getType() {
                return this.type;
            }

            /**
             * Capitalises the part after the first colon, or the whole type if there is no colon:
             * "mml:string" has its colon at 3, so "s" is taken from 4 to 5 and becomes "String";
             * "integer" becomes "Integer". If the substring fails, for example on an empty type or
             * "mml:", the error is printed and the raw type is returned.
             */
            public final String getTypeString() {
            	String retVal = this.type;
            	int iIndexColumn = type.indexOf(':');
            	try{
	            	if(iIndexColumn>0) {
	            		retVal = type.substring(iIndexColumn+1,iIndexColumn+2).toUpperCase()+type.substring(iIndexColumn+2);
	            	} else {
	            		retVal = type.substring(0,1).toUpperCase()+type.substring(1);
	            	}
            	} catch (Exception ex){
            		System.out.println("Error on type : "+this.type);
            	}
                return retVal;
            }

            public final String getDescription() {
                return this.description;
            }

            public final Multiplicity getMultiplicity() {
                return this.multiplicity;
            }
            
            /**
             * ONETOMANY counts both as a collection here and as mandatory in isMandatory.
             */
            public boolean isCollection() {
            	if((this.multiplicity == Multiplicity.MANY) ||
                    	(this.multiplicity == Multiplicity.ONETOMANY)) {
                    	return true;            		
            	}
            	return false;
            }
            
            public boolean isMandatory() {
            	if((this.multiplicity == Multiplicity.MANDATORY) ||
                    	(this.multiplicity == Multiplicity.ONETOMANY)) {
                    	return true;            		
            	}
            	return false;
            }
            
            /**
             * Matches exactly and is case-sensitive: "mml:string" is primitive but "mml:String" is
             * not, while Integer and Boolean must be capitalised.
             */
            public boolean isPrimitive() {
            	if("mml:string".equals(this.type)) {
                	return true;
            	} else if("mml:Integer".equals(this.type)) {
                	return true;
            	} else if("mml:Boolean".equals(this.type)) {
                	return true;
            	} else if("string".equals(this.type)) {
                	return true;
            	} else if("Integer".equals(this.type)) {
                	return true;
            	} else if("Boolean".equals(this.type)) {
                	return true;
            	} else {
            		return false;
            	}
            }
            
        }
    }
}
