/*
 * Parses an enum declaration such as "public enum Colour { a, 'b', c = d }" into a scope, a name
 * and an ordered list of name/value pairs. It can write that list back out as DSL text, as Java
 * enum source, as constant lines or as a pipe-joined list. parse first calls consumeBlock to
 * gather the text up to the matching closing brace. It then splits that text on the braces and
 * scans the body one character at a time. consumeBlock shares the caller's reader mark and
 * LineCounter, so a header not followed by a brace line is handed back to the reader.
 */
package com.fendenor.tafj.component.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Enum extends DSLBlock<Enum> {
	public String name;
	public Features.Scope scope;
	public String description;
	/**
	 * Pairs are kept in declaration order, and every renderer walks them in that order.
	 */
	List<NameValuePair> values = new ArrayList<NameValuePair>();
	public Features.Deprecation deprecation = null;
	/**
	 * Set by consumeBlock to the counter value at the header line, and carried over by clone.
	 */
	public int LineNo = 0;

	public Enum() {
	}

	/**
	 * Rebuilds the DSL form: description comment, scope, name, then one indented pair per line.
	 * bNoSep skips the ",\n" separator before the first pair. scope must already be set.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder(commentFromString(description));
		sb.append( scope.toString() ).append(" enum ").append(name).append(" {\n");
		boolean bNoSep=true;
		for(NameValuePair v : values) {
			if(!bNoSep) sb.append(",\n");
			bNoSep= false;
			sb.append("    ").append(v.toString());
		}
		sb.append("\n}");		
		return sb.toString();
	}

	/**
	 * Pairs whose value equals their name emit a bare constant, which uses the no-arg constructor
	 * and takes name(). Others emit Name("value"), so "c = d" becomes c("d"), and the generated
	 * toString returns "d".
	 */
	public String toJavaString() {	
		StringBuilder sb = new StringBuilder(commentFromString(description));
		sb.append("    public static enum ").append(name).append(" {\n");
		boolean bNoSep=true;
		for(NameValuePair v : values) {
			if(!bNoSep) sb.append(",\n");
			bNoSep= false;
			sb.append("        ").append(v.toJavaString());
		}
		// The semicolon closes the constant list so the field and constructors can follow, and is
		// valid even with no constants.
		sb.append(";\n");
		sb.append("\n");
		sb.append("        final String value;\n");
		sb.append("        ").append(name).append("(String value){\n");
		sb.append("            this.value = value;\n");
		sb.append("        }\n");
		sb.append("        ").append(name).append("(){\n");
		sb.append("            this.value = this.name();\n");
		sb.append("        }\n");
		sb.append("        @Override\n");
		sb.append("        public String toString(){\n");
		sb.append("            return this.value;\n");
		sb.append("        }\n");		
		sb.append("    }\n");		
		return sb.toString();
	}

	/**
	 * The constructor deep-copies each pair, while the deprecation object is shared with the copy.
	 */
	public Enum clone() {
		return new Enum(scope, name, description, LineNo, values, deprecation);
	}

	public Enum(Features.Scope scope, String name, String description, int LineNo, List<NameValuePair> values, Features.Deprecation deprecation) {
		this.description = description;
		this.scope = scope;
		this.name = name;
		this.LineNo = LineNo;
		for(NameValuePair v : values) {
			this.values.add(v.clone());
		}
		this.deprecation = deprecation;
	}

	public Enum parse(String group1, String group2, String firstLine, LineCounter lineNo, BufferedReader buffer, List<Annotation> annotations) throws ComponentParserException {
		description = group1;
		// Captured before consumeBlock advances the counter, so every error reports the header
		// line.
		int nowLineNo = lineNo.toInt();

		try {
			// ----------
			// attempt to get the contents
			// ----------
	
			String EnumDefinition = consumeBlock(firstLine, lineNo, buffer);
			// public enum foo { a, 'b', c = d, ... }
			String[] definitions = cleverSplit(EnumDefinition, new char[] {'{','}'});	
			
			// A definition that does not split into exactly a header and a body is rejected.
			if( definitions.length != 2)
				throw new ComponentParserException(nowLineNo, "Wrong enumeration definition.");
			
			// ----------
			// Get Scope
			// ----------
	
			scope = Features.Scope.find(definitions[0]);
			if(scope == null)
				throw new ComponentParserException(nowLineNo, "Missing scope.");

			// ----------
			// Get Name
			// ----------
	
			int nI = definitions[0].lastIndexOf(' '); // skip the scope, go to the name

			if( nI < 0 )
				throw new ComponentParserException(nowLineNo, "");
	
			// The name is whatever follows the last space of the header, so "public enum Colour"
			// gives "Colour".
			name = definitions[0].substring(nI).trim();
	
			// A header ending in "enum" means no name was written.
			if(name.equals("enum")) {
				name = "";
				throw new ComponentParserException(nowLineNo, "Missing name. Must be <scope> enum <name>");
			}
	
			// ----------
			// Get Contents
			// ----------
			// Split names and values on '=', ',' and spaces found outside quotes
	
			boolean bInQuotes = false;
			// Records which quote opened the run, so the other quote kind inside it is literal, as
			// in "it's".
			char nQuote= '"';
	
			int nPrevious = 0;
			// Set by '=' so the next token is read as the value of the last pair instead of a new
			// name.
			boolean bEmptycut = false;
			NameValuePair nvp = null;

			// The padding space makes the final token end on a delimiter, so it is flushed before
			// the loop ends.
			char[] iterator = (definitions[1] + " ").toCharArray();
			for (int i = 0; i < iterator.length; i++) {
				if( iterator[i]=='"' ||  iterator[i]=='\'') {
					if (bInQuotes == true ) {
						if( iterator[i] == nQuote)
							bInQuotes = false;
					} else {
						bInQuotes = true;
						nQuote = iterator[i];
					}
					continue;
				}
				if ( bInQuotes==true )		// don't touch the quoted text
					continue;
	
				// Trace of " a, 'b', c = d ": ',' ends "a", and ',' ends "'b'", stored as b. The
				// space ends "c", '=' then only sets bEmptycut, and the last space stores "d" as
				// c's value. Each delimiter is overwritten with a space so it never appears in a
				// later token.
				if ( iterator[i]=='=' || iterator[i]==',' || iterator[i]==' ' ) {
					if (bEmptycut) {
						// reading the value
						iterator[i] = ' ';
						String s = new String(iterator, nPrevious, i - nPrevious).trim();
						if(s.length() > 0) {
							// found the value
							nvp.setValue(s);
							// The check runs after the outer quotes are stripped, so only quotes
							// inside the value are refused.
							if( nvp.getValue().contains("'") || nvp.getValue().contains("\"") )
								throw new ComponentParserException(nowLineNo, "Values for enumeration cannot contains quotes or double quotes.");
							bEmptycut = false;								
						}
					} else {
						if (iterator[i] == '=')
							bEmptycut = true;
						iterator[i] = ' ';
						String s = new String(iterator, nPrevious, i - nPrevious).trim();
						if(s.length() > 0) {
							// found the name
							nvp = new NameValuePair(s, s);
							values.add(nvp);
						}						
					}
					nPrevious = i;
				}
			}
		} catch (ComponentParserException err) {
			// Rethrown unchanged so the parser's own messages are not wrapped as "Bad enumeration
			// definition".
			throw err;
		} catch (Exception err) {
			throw new ComponentParserException(nowLineNo, "Bad enumeration definition. " + name, err);
		}	
		return this;
	}

	@Override
	public String consumeBlock(String firstLine, LineCounter lineNo, BufferedReader buffer) throws IOException {
	    int nParenthesis= 0;	
	    boolean bDone = false;
	    StringBuilder consumed = new StringBuilder();

		String sLine = firstLine;
        LineNo = lineNo.lineNo;
		
		boolean bIsStarted = false;
	    do {
	        sLine = sLine.trim();
	        
	        // Only reached after a brace-free header line. A non-empty line that does not open a
	        // block means the header stands alone, so the reader is rewound to the mark.
	        if(bIsStarted && sLine.length() > 0 && !sLine.startsWith("{") && nParenthesis == 0) {
		         buffer.reset(); // count valid only in case of reset
		         lineNo.lineNo = LineNo + 1; // count valid only in case of reset
		         break;
	        }
	        
	        if(sLine.startsWith("*") && !sLine.startsWith("*/")) {
	         // first character of line is *, not end of comment
	         consumed.append(sLine, 1, sLine.length());
	        } else {
	         consumed.append(sLine);
	        }
	        
	        // Braces are counted even inside quotes.
	        for(char c : sLine.toCharArray()) {
	            if( c=='{' )
	                nParenthesis = nParenthesis + 1;
	            else if( c=='}' ) {
	                nParenthesis = nParenthesis - 1;
	                if(nParenthesis == 0) {
	                    bDone = true;
	                    break;
	                }
	            }
	        }

	        lineNo.inc();
	        consumed.append(" ");

		    // mark after the header line so a following line that does not open the block can be given back
	        if( !bDone && !bIsStarted && nParenthesis == 0 ) {
	        	// By BufferedReader's rules, reset fails once more than 500 characters have been
	        	// read past this mark; that IOException reaches parse's general catch.
	        	buffer.mark(500);
	        	bIsStarted = true;
	        }
	        
	    } while( !bDone && (sLine = buffer.readLine()) != null );
	    lineNo.dec();
	
	    return consumed.toString();		
	}

	@Override
	public String getShortDescription() {
		return scope + " enum " + name;
	}

	@Override
	public boolean equals( Object Object ) {
		if(Object instanceof Enum) {
			Enum other = (Enum) Object;
			return other.name.equals(name);
		}
		return false;
	}

	/**
	 * getValue falls back to the name when value is null. removeQuotes strips one matching pair of
	 * outer quotes, so "'b'" gives "b" and "'b\"" stays unchanged.
	 */
	class NameValuePair {
		private String name;
		private String value;
		
		private NameValuePair(String name, String value) {
			setName(name);
			setValue(value);
		}
		private void setName(String name) {
			this.name = removeQuotes(name);
		}
		private String getName() {
			return name;
		}
		private void setValue(String value) {
			this.value = removeQuotes(value);
		}
		private String getValue() {
			return (value == null ? name : value);
		}

		private String getQuotedValue() {
			String s = (value == null ? name : value);
			return "'" + s + "'";
		}
		private String removeQuotes(String name) {
			if( name.length() > 1 ) {
				// allows both
				if( (name.charAt(0) == '"' && name.charAt(name.length()-1) == '"' ))
					return name.substring(1, name.length()-1);				
				if( (name.charAt(0) == '\'' && name.charAt(name.length()-1) == '\''))
					return name.substring(1, name.length()-1);				
			}
			return name;
		}
		
		public NameValuePair clone() {
			return new NameValuePair(getName(), getValue());		
		}

		/**
		 * A pair with a distinct value prints as c="d".
		 */
		public String toString() {
			if(getName().equals(getValue()))
				return getName();
			return name + "=\"" + value + "\"";		
		}
		
		/**
		 * Produces Colour.c TO "d". When the value holds a double quote it is wrapped in single
		 * quotes.
		 */
		public String toConstantString(String EnumName) {
			if(getName().equals(getValue()))
				return  EnumName +"."+ getName() + " TO " + "\"" + getName() + "\"";
			if( value.contains("\"") )
				return EnumName +"."+  name +" TO " +"'" + value +"'";
			else
				return EnumName +"."+  name +" TO " +"\"" + value +"\"";
		}
		
		public String toJavaString() {
			if(getName().equals(getValue()))
				return getName();
			// Inner double quotes are escaped so the value stays a valid Java string literal.
			return name + "(\"" + value.replace("\"", "\\\"") + "\")";
		}
	}
	
	/**
	 * The local list shadows the field. It holds one line per pair, in order.
	 */
	public List<String> getValuesAsConstant() {
		List<String> values = new ArrayList<>();
		for(NameValuePair nvp : this.values) {
			values.add(nvp.toConstantString(name));
		}
		return values;
	}

	/**
	 * For a, b, c=d this returns "a|b|d".
	 */
	public String getAllValues() {
		StringBuilder sb = new StringBuilder();
		boolean bNoSep=true;
		for(NameValuePair v : values) {
			if(!bNoSep) sb.append("|");
			bNoSep= false;
			sb.append(v.getValue());
		}
		return sb.toString();
	}
}
