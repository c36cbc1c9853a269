/*
 * Describes one callable member of a component (a method, property, constant, table or interface)
 * whose signature text is its identity: equals, hashCode, compareTo and toString all read only
 * that string. The shorter constructors feed defaults into the longest one, which does the work
 * and parses an argument count from the signature when none is given. A separate string-driven
 * constructor maps scope and type text to enum values and leaves the component details null. Extra
 * info, a table name, overrides and a source object are attached afterwards through setters.
 */
package com.fendenor.tafj.common.component;

import com.fendenor.tafj.component.parser.Features.Deprecation;
import com.fendenor.tafj.component.parser.Features.ItemType;
import com.fendenor.tafj.component.parser.Features.Scope;

import java.util.ArrayList;
import java.util.List;

public class ComponentMethodDefinition implements Comparable<ComponentMethodDefinition>
{
	private final String sJBC;
	/**
	 * Not final because setSignature can replace it; equality and hashing read it, so changing it
	 * while the object sits in a hash-based collection leaves the object unreachable under its new
	 * key.
	 */
	private String _signature;
	private final String _help;
	private final Scope				scope;
	private final ItemType					type;
	private final Deprecation			deprecation;
	private final String				sComponentName;
	private final String				sAPIClassName;
	private final int					nbArgs;
	private final int					nbConstants;
	private final String 				returnType;
	private String additionalInfo = null;
	/**
	 * Each instance starts with its own empty list, and getOverrides returns this same list, so
	 * adding through it changes this object.
	 */
	private List<ComponentMethodDefinition> overrides = new ArrayList<ComponentMethodDefinition>();
	private Object originalObject = null ;
	private String tableName = null;

	public ComponentMethodDefinition(String sComponentName, String sAPIClassName, String sSignature, String sHelp, Scope scope, String sJBC, String ReturnedProperty, ItemType type, Deprecation deprecation) throws NullPointerException
	{
		// The argument count is parsed from the signature here, and the constant count starts at
		// zero.
		this(sComponentName, sAPIClassName, sSignature, sHelp, scope, sJBC, calculateNbArgs(sSignature), 0, ReturnedProperty, type, deprecation);
	}

	public ComponentMethodDefinition(String sComponentName, String sAPIClassName, String sSignature, String sHelp, Scope scope, String sJBC, int nbArgs, ItemType type, Deprecation deprecation) throws NullPointerException
	{
		this(sComponentName, sAPIClassName, sSignature, sHelp, scope, sJBC, nbArgs, 0, null, type, deprecation);
	}

	public ComponentMethodDefinition(String sComponentName, String sAPIClassName, String sSignature, String sHelp, Scope scope, String sJBC, int nbArgs, int nbConstants, ItemType type, Deprecation deprecation) throws NullPointerException
	{
		this(sComponentName, sAPIClassName, sSignature, sHelp, scope, sJBC, nbArgs, nbConstants, null, type, deprecation);
	}

	public ComponentMethodDefinition(String sComponentName, String sAPIClassName, String sSignature, String sHelp, Scope scope, String sJBC, int nbArgs, int nbConstants, String ReturnedProperty, ItemType type, Deprecation deprecation) throws NullPointerException
	{
		if (sSignature == null)
		{
			throw new NullPointerException("Null Signature in MethodDefinition");

		}
		this._signature = sSignature;
		this._help = sHelp;
		this.scope = scope;
		this.type = type;

		this.sComponentName = sComponentName;

		if (sAPIClassName == null)
		{
			// Derive the API class name by lowercasing the part before the first dot
			int index = sComponentName.indexOf('.');
			// For example "Module.Sub.X" becomes "module.Sub.X"; a name with no dot, or with its
			// first dot at index 0, is kept unchanged.
			if (index > 0)
			{
				this.sAPIClassName = sComponentName.substring(0, index).toLowerCase() + sComponentName.substring(index);
			}
			else
			{
				this.sAPIClassName = sComponentName;
			}
		}
		else
		{
			this.sAPIClassName = sAPIClassName;
		}

		// A negative count asks for the count to be derived from the signature, so a caller can
		// pass -1 when it does not know the count.
		this.nbArgs = nbArgs < 0 ? calculateNbArgs(sSignature) : nbArgs;
		this.nbConstants = nbConstants;
		this.returnType = ReturnedProperty;
		this.sJBC = sJBC;
		this.deprecation = deprecation;
	}

	public ComponentMethodDefinition(String sSignature, String sHelp, String sScope, String sType, boolean bDummy) throws NullPointerException
	{
		if (sSignature == null)
		{
			throw new NullPointerException("Null Signature in MethodDefinition");

		}
		this._signature = sSignature;
		this._help = sHelp;

		// Scope text is matched against each enum constant's toString form, and any text that
		// matches none falls through to MODULE.
		if (sScope.equals(Scope.PUBLIC.toString()))
		{
			this.scope = Scope.PUBLIC;
		}
		else if (sScope.equals(Scope.PUBLISHED.toString()))
		{
			this.scope = Scope.PUBLISHED;
		}
		else if (sScope.equals(Scope.PRIVATE.toString()))
		{
			this.scope = Scope.PRIVATE;
		}
		else
		{
			this.scope = Scope.MODULE;
		}

		// Type text follows the same pattern, with METHOD as the fallback.
		if (sType.equals(ItemType.CONSTANT.toString()))
		{
			this.type = ItemType.CONSTANT;
		}
		else if (sType.equals(ItemType.INTERFACE.toString()))
		{
			this.type = ItemType.INTERFACE;
		}
		else if (sType.equals(ItemType.PROPERTY.toString()))
		{
			this.type = ItemType.PROPERTY;
		}
		else if (sType.equals(ItemType.TABLE.toString()))
		{
			this.type = ItemType.TABLE;
		}
		else
		{
			this.type = ItemType.METHOD;
		}

		
		// This form records no component, API class, return type or deprecation, so the name
		// getters return empty strings for it.
		this.returnType = null;
		this.sJBC = null;
		this.nbArgs = calculateNbArgs(sSignature);
		this.nbConstants = 0;
		this.sComponentName = null;
		this.sAPIClassName = null;
		this.deprecation = null;
	}

	/**
	 * Counts one argument at the first non-space character after the first '(' and one more for
	 * each comma before the last ')'. For "foo(a, b)", '(' is at 3 and ')' at 8; 'a' counts 1 and
	 * the comma makes 2. "foo()", "foo( )" and signatures without a '(' past index 0 give 0.
	 * Nested commas also count, so "f(g(x,y))" gives 2.
	 */
	private static int calculateNbArgs(String sSignature)
	{
		int nbArgs = 0;
		int nb = sSignature.indexOf('(');

		if (nb > 0)
		{
			int nb2 = sSignature.lastIndexOf(')');
			if (nb2 > (nb + 1))
			{
				boolean bArgFound = false;
				for (int i = nb + 1; i < nb2; i++)
				{
					if (!bArgFound && (sSignature.charAt(i) != ' '))
					{
						bArgFound = true;
						nbArgs++;
					}
					else if (sSignature.charAt(i) == ',')
					{
						nbArgs++;
					}
				}
			}
		}
		return nbArgs;
	}

	public int getNbArgs()
	{
		return nbArgs;
	}

	public int getNbConstants()
	{
		return nbConstants;
	}

	public String getJBC()
	{
		return sJBC;
	}

	public String getComponentName()
	{
		// Null is mapped to "" so callers never need a null check.
		if (this.sComponentName == null)
		{
			return "";
		}
		return this.sComponentName;
	}

	public String getAPIClassName()
	{
		if (this.sAPIClassName == null)
		{
			return "";
		}
		return this.sAPIClassName;
	}

	public ItemType getType()
	{
		return type;
	}

	public Deprecation getDeprecation()
	{
		return deprecation;
	}

	public String getHelp()
	{
		return _help;
	}

	public String getSignature()
	{
		return _signature;
	}

	/**
	 * Returns the text before the first '(', so "foo(a,b)" gives "foo"; with no '(', or with '('
	 * at index 0, the whole signature comes back.
	 */
	public String getSignatureNoParam()
	{
		if (_signature == null)
		{
			return null;
		}

		int p = _signature.indexOf('(');
		if (p > 0)
		{
			return _signature.substring(0, p);
		}

		return _signature;
	}

	public void setSignature(String sSignature)
	{
		this._signature = sSignature;
	}

	public Scope getScope()
	{
		return scope;
	}

	public String toString()
	{
		return _signature;
	}

	/**
	 * A plain String comparison of signatures, consistent with equals, so sorted and hashed
	 * collections treat the same definitions as duplicates.
	 */
	public int compareTo(ComponentMethodDefinition t)
	{
		return _signature.compareTo(t._signature);
	}

	/**
	 * Uses the constructor with explicit counts, so nbArgs is copied rather than re-parsed.
	 * additionalInfo and tableName carry over, while the copy gets a null returnType, its own
	 * empty overrides list and a null originalObject.
	 */
	public ComponentMethodDefinition Clone()
	{
		ComponentMethodDefinition c = new ComponentMethodDefinition(this.sComponentName, this.sAPIClassName, this._signature, this._help, this.scope, this.sJBC, this.nbArgs, this.nbConstants, this.type,
		        this.deprecation);
		c.setAdditionalInfo(additionalInfo);
		c.setTableName(tableName);
		return c;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}

		if (obj instanceof ComponentMethodDefinition)
		{
			// Because toString returns the signature, two definitions are equal exactly when their
			// signatures match, whatever their scope, type or component.
			return obj.toString().equals(this.toString());
		}

		return false;
	}

	public String getAdditionalInfo()
	{
		return additionalInfo;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public ComponentMethodDefinition setAdditionalInfo(String additionalInfo)
	{
		this.additionalInfo = additionalInfo;

		return this;
	}

	/**
	 * @return the returnType
	 */
	public final String getReturnType()
	{
		return returnType;
	}

	/**
	 * @return the overrides
	 */
	public final List<ComponentMethodDefinition> getOverrides()
	{
		return overrides;
	}

	/**
	 * @param overrides the overrides to set
	 */
	public final void setOverrides(List<ComponentMethodDefinition> overrides)
	{
		this.overrides = overrides;
	}

	/**
	 * @return the originalObject
	 */
	public final Object getOriginalObject()
	{
		return originalObject;
	}

	/**
	 * @param originalObject the originalObject to set
	 */
	public final void setOriginalObject(Object originalObject)
	{
		this.originalObject = originalObject;
	}

	@Override
	public int hashCode()
	{
		// Hashes the same field equals compares, so equal objects share a hash code.
		return this._signature.hashCode();
	}

	/**
	 * @return the tableName
	 */
	public String getTableName()
	{
		return tableName;
	}

	/**
	 * @param tableName the tableName to set
	 */
	public ComponentMethodDefinition setTableName(String tableName)
	{
		this.tableName = tableName;

		return this;
	}
}
