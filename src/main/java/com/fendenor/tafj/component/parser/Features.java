/*
 * Keyword enums and the deprecation marker used by the parser, each with a find method that maps
 * source text to a constant. Most find methods pad both the text and the keyword with spaces and
 * test containment. That way only whole words match, and the first constant in declaration order
 * wins. Multiplicity matches raw substrings instead. ItemType ties a keyword to a DSLBlock class
 * and builds fresh parser instances from it, and reflection helpers look up enum constants by
 * class name.
 */
package com.fendenor.tafj.component.parser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Feature and other scope related classes.
 *
 */
public class Features {

	// ------------------------------------------------------------------------------------------------------------------------
	// Common Features
	// ------------------------------------------------------------------------------------------------------------------------

	public static enum Scope {
		PUBLIC("public", 0x3),
		PRIVATE("private", 0x1),
		MODULE("module", 0x2),
		EXTERNAL("external", 0x4),
		PUBLISHED("published", 0x5);
		final String sScope;
		final int value;
		
		Scope(String scope, int nvalue) {
			// The padded form is trimmed by toString, and find pads it again to force a whole-word
			// match.
			sScope = " " + scope  + " ";		
			value = nvalue;
		}
		
		public int getValue() {
			return value;
		}

		public String toString() {
			return sScope.trim();
		}
		
		/**
		 * "public enum Colour" becomes " public enum Colour ", which contains " public ", giving
		 * PUBLIC. Null text gives null.
		 */
		public static Scope find(String match) {
			if(match!=null) {
				match = " " + match + " ";
				for ( Scope s : Scope.values())
					if( match.contains(" " + s.toString() + " ") )
						return s;
			}
			return null;
		}
	};
	
	/**
	 * find tests plain containment of the trimmed keyword, so "list<String>" matches LIST. Text
	 * holding the word "none" returns NONE, since NONE's toString is "none" and it is checked
	 * first.
	 */
	public static enum Multiplicity {
		NONE(null),
		OPTIONAL("[0..1]"),
		MANY("[0..*]"),
		MANDATORY("[1..1]"),
		ONETOMANY("[1..*]"),
		LIST("list<"),
		/**
		 * Trimmed to "*", so any asterisk matches here unless "[0..*]" already matched MANY.
		 */
		ARRAY(" *"),		// xyz *
		ENUM("ENUM");
		
		final String sMultiplicity;

		Multiplicity(String multiplicity) {
			if(multiplicity!=null)
				sMultiplicity = " " + multiplicity  + " ";
			else
				sMultiplicity = null;
		}

		public String toString() {
			if(sMultiplicity == null)
				return "none";
			return sMultiplicity.trim();
		}

		public static Multiplicity find(String match) {
			// Only the front is padded, so a keyword at the very start of the text can still
			// match.
			match = " " + match ;
			for ( Multiplicity s : Multiplicity.values())
				if( match.contains(s.toString()) )
					return s;
			if( match.endsWith(" *"))
				return ARRAY;
			
			return null;
		}
	};
	
	
	/**
	 * Deprecation level with an optional message.
	 */
	public static class Deprecation implements Cloneable {
		/**
		 * Shared constants. find hands out copies that carry the message, so these keep a null
		 * message.
		 */
		static public Deprecation NONE = new Deprecation("none");
		static public Deprecation ERROR = new Deprecation("@Deprecated(ERROR)");
		static public Deprecation WARNING = new Deprecation("@Deprecated(WARN)");

		final String sDeprecation;
		
		Deprecation(String deprecation) {
			sDeprecation = deprecation;
		}
		
		private String sMessage = null;
		public String getMessage() {
			if( sMessage == null || sMessage.trim().length()==0)
				return "No further information";
			return sMessage;
		}
		public String toString() {
			if(sDeprecation == null)
				return "none";
			// An empty message still adds the colon, so find("@Deprecated(WARN)") prints as
			// "@Deprecated(WARN):".
			if( sMessage!=null) 
				return sDeprecation + ":" + sMessage;
			return sDeprecation;
		}

		public static Deprecation find(String value) {
			if(value==null)
				return null;
			String sMessage = null;
			
			if( value.startsWith(ERROR.sDeprecation) ) {
				value = value.substring(ERROR.sDeprecation.length()).trim();
				if(value.startsWith(":")) {
					value = value.substring(1).trim();
				}
				return ERROR.clone(value);
			}

			if( value.startsWith(WARNING.sDeprecation) ) {
				value = value.substring(WARNING.sDeprecation.length()).trim();
				if(value.startsWith(":")) {
					value = value.substring(1).trim();
				}
				return WARNING.clone(value);
			}

			// Checked last because the two specific forms also start with "@Deprecated". A bare
			// "@Deprecated" counts as WARNING.
			if( value.startsWith("@Deprecated") ) {
				value = value.substring("@Deprecated".length()).trim();
				if(value.startsWith(":")) {
					value = value.substring(1).trim();
				}
				return WARNING.clone(value);
			}
			
			return null;
		}
		
		private Deprecation clone(String message) {
			Deprecation clone = (Deprecation)clone();
			clone.sMessage = message;
			return clone;
		}
		public Object clone() {
			return new Deprecation(sDeprecation);
		}
		
		/**
		 * Compares the level only and ignores the message.
		 */
		public boolean equals(Deprecation that) {
			return this.sDeprecation.equals(that.sDeprecation);
		}
	};
	
	public static enum EnterpriseAnnotation {
		NONE (null),
		integrationFlowSupportable("integrationFlowSupportable"),
		unsafe("unsafe"),
		idempotent("idempotent");

		final String sAnnotation;

		EnterpriseAnnotation(String value) {
			if(value!=null)
				sAnnotation = " " + value  + " ";
			else
				sAnnotation = null;
		}
		public String toString() {
			if(sAnnotation == null)
				return "none";
			return sAnnotation.trim();
		}
		/**
		 * Whole-word match. Text containing the word "none" returns NONE, because NONE is checked
		 * first.
		 */
		public static EnterpriseAnnotation find(String match) {
			match = " " + match + " ";
			for ( EnterpriseAnnotation s : EnterpriseAnnotation.values())
				if( match.contains(" " + s.toString() + " ") )
					return s;
			return null;
		}
	};

	
	/**
	 * INOUT IN OUT CONSTANT
	 */
	public static enum Access {
		INOUT("INOUT"),IN("IN"),OUT("OUT"),CONSTANT("CONSTANT");

		final String sAccess;
				
		Access(String function) {
			sAccess = " " + function  + " ";		
		}

		public String toString() {
			return sAccess.trim();
		}

		/**
		 * "IN x" is padded to " IN x ", which fails " INOUT " but matches " IN ".
		 */
		public static Access find(String match) {
			match = " " + match + " ";				
			for ( Access a : Access.values())
				if( match.contains(" " + a.toString() + " ") )
					return a;
			return null;
		}
	};
	
	/** 
	 * Returns the constant of the named enum class for the given value name.
	 */
	public static Object stringtoEnum(String EnumName, String ValueName)  
	{  
		// Calls the enum's static valueOf by reflection. Nested enums need the binary name with
		// '$'. Any failure prints the stack trace and returns null.
		try  
		{  
			Class<?> cl = Class.forName(EnumName);  
		    java.lang.reflect.Method valueOf = cl.getDeclaredMethod("valueOf",String.class);  
	      
	        return valueOf.invoke(null,ValueName);
		}catch(Exception e){e.printStackTrace();}  
		return null;
	}  
	
	@SuppressWarnings("rawtypes")
	public static void main(String... args) throws Exception
	{
	    // Reads a private static field named ENUM$VALUES from Visibility and prints each element.
	    // It throws if the class declares no such field.
	    Field f = Class.forName("com.fendenor.tafj.component.parser.Features$Visibility").getDeclaredField("ENUM$VALUES");
	    System.out.println( f );  
	    f.setAccessible(true);
	    Object o = f.get(null);
	    System.out.println( o.getClass());
	    for( Object enums : (Object[])o) {
	    	System.out.println( enums.toString());
	    }
	}

	/**
	 * Matches on toString, which for these enums is the lower-case keyword, so "readonly" finds
	 * READONLY. A non-enum class ends in null through the catch.
	 */
	public static Object getEnumField(String EnumName, String ValueName)  
	{  
		try  
		{  
		    // Reads the constants of the enum class named by EnumName. Any failure returns null.
		    Object o = Class.forName(EnumName).getEnumConstants();
		    System.out.println( o.getClass());
		    for( Object enums : (Object[])o) {
		    	if(ValueName.equals(enums.toString()))
		    		return enums;
		    }
		    return null;
		}catch(Exception e){
			return null;
		}  
	} 
	
	/**
	 * Reads the values array of an enum class by reflection.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <E extends Enum> E[] getEnumValues(Class<E> aEnumType)
	throws NoSuchFieldException, IllegalAccessException
	{
	    // Uses the same field-name lookup as main, so it throws NoSuchFieldException when that
	    // field is absent.
	    Field valuesField = aEnumType.getDeclaredField("ENUM$VALUES");
	    System.out.println( valuesField);
	    System.out.println( Modifier.toString(valuesField.getModifiers()));
	    valuesField.setAccessible(true);
	    return (E[])valuesField.get(null);
	}
	  
		
	/**
	 * readonly readwrite read write
	 */
	public static enum Visibility {
		READONLY("readonly"),READWRITE("readwrite"),READ("read"),WRITE("write");

		final String sVisibility;
		
		Visibility(String visibility) {
			sVisibility = " " + visibility  + " ";		
		}

		public String toString() {
			return sVisibility.trim();
		}

		/**
		 * Whole-word matching keeps "readonly" from also matching READ.
		 */
		public static Visibility find(String match) {
			match = " " + match + " ";
			for ( Visibility v : Visibility.values())
				if( match.contains(" " + v.toString() + " ") )
					return v;
			return null;
		}
	};
	

	public static enum ItemType {
		 METHOD("method", Method.class)
		,MEMBER("member", Member.class)
		,TABLE("table", Table.class)
		,PROPERTY("property", Property.class)
		,CONSTANT("constant", Constant.class)
		,INTERFACE("interface", Interface.class)
		,ENUM("enum", Enum.class)
		;

		String sType;
		Class<?> block;
		
		<T extends DSLBlock<?>> ItemType(String sType, Class<T> block) {
			this.sType = " " + sType  + " ";
			try {
				this.block = block;
			} catch (Exception  e) {
				e.printStackTrace();
			}
		}

		public String toString() {
			return sType.trim();
		}
		
		/**
		 * Creates a fresh parser block through the stored class's no-arg constructor on every
		 * call. It returns null after printing the stack trace if creation fails.
		 */
		public <T extends DSLBlock<?>> DSLBlock<T> newInstance() {
			try {
				return (DSLBlock<T>) block.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * A lone "{" is treated as a table block. Otherwise the first keyword in declaration order
		 * wins, so "public enum Colour {" gives ENUM.
		 */
		public static ItemType find(String match) {
			// check if its a block
			if( match.equals("{"))
				return ItemType.TABLE;
			// look for a match
			match = " " + match + " ";
			for ( ItemType f : ItemType.values())
				if( match.contains(" " + f.toString() + " ") )
					return f;
			
			return null;
		}
	};
}
