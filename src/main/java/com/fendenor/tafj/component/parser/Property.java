/*
 * Parses one property declaration of the component DSL into scope, visibility, name, type, array
 * dimensions and an optional jBC common binding, and prints it back as DSL text. parse first calls
 * consumeBlock, which pulls the declaration's lines from the shared reader and LineCounter. It
 * then splits the joined text on braces and parentheses and fills the public fields. toString
 * rebuilds text from those fields, clone copies them, and equals matches properties by name under
 * a relaxed visibility rule.
 */
package com.fendenor.tafj.component.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Property extends DSLBlock<Property> {

	public Features.Scope scope;
	public Features.Visibility visibility;
	public Features.Deprecation deprecation = null;
	public String name;
	/**
	 * Parenthesized dimension list as written, e.g. "(2, 5)"; it is set only when the dimensions
	 * came from a comma list, and toString prints it only for properties without a common binding.
	 */
	public String arrayDef = "";
	public String type;
	public String description;
	public String commonFile;
	public String commonVar;
	/**
	 * Number of array dimensions; zero means a scalar, and toString prints dimensions only when
	 * this is above zero.
	 */
	public int nbDimension;
	public int LineNo = 0;
	public final List<Annotation> annotations = new ArrayList<>();

	public Property() {
	};

	private Property(Features.Scope scope, Features.Visibility visibility, String name, String type, String description, String commonFile, String commonVar, int nbDimension,
						String arrayDef, int lineNo, Features.Deprecation deprecation, List<Annotation> annotations) {
		this.scope = scope;
		this.visibility = visibility;
		this.name = name;
		this.type = type;
		this.description = description;
		this.commonFile = commonFile;
		this.commonVar = commonVar;
		this.nbDimension = nbDimension;
		this.LineNo = lineNo;
		this.deprecation = deprecation;
		this.arrayDef = arrayDef;
		if ( annotations != null )
			this.annotations.addAll(annotations);
	}

	/**
	 * Joins the declaration into one space-separated string and drops the leading '*' of comment
	 * lines. If the first line leaves the brace count at zero, the declaration is that one line
	 * unless the next line opens a brace. If a brace block is open, reading stops once the count
	 * returns to zero.
	 */
	@Override
	public String consumeBlock(String firstLine, LineCounter lc, BufferedReader reader) throws IOException {
		boolean foundClosedBracket = false;
		int annotBalance = 0 ;
		StringBuilder sb = new StringBuilder();
		String l = firstLine;
		boolean isEndOfBlock = false ;
		LineNo = lc.lineNo;
		do {
			l = l.trim();
			// A balanced line followed by a non-empty line that opens no block: rewind to the mark
			// so that line is read again as the next declaration, and move the counter just past
			// the starting line.
			if (isEndOfBlock && l.length() > 0 && !l.startsWith("{") && annotBalance == 0 ) {
				// most likely a missing bracket
				reader.reset();
				lc.lineNo = LineNo + 1; 
				break;
			}
			if ( l.startsWith("*") && !l.startsWith("*/") ) {
				sb.append(l, 1, l.length());
			} else {
				sb.append(l);
			}
			char[] arr = l.toCharArray();
			for( char c : arr ){
				if ( c == '{' ) {
					++annotBalance;
				} else if ( c == '}' ) {
					annotBalance--;
					if (annotBalance == 0) {
						foundClosedBracket = true ;
						break ;
					}
				}
			}
			lc.inc();
			sb.append(" ");
			if (!foundClosedBracket && !isEndOfBlock && annotBalance == 0) {
				// The mark is set once, after the first balanced line. Reading more than 500
				// characters past it makes the later reset fail with an IOException.
				reader.mark(500);
				isEndOfBlock = true;
			}
			if ( foundClosedBracket ) {
				break;
			}
		}  while((l = reader.readLine() ) != null);
		lc.dec();
		return sb.toString();

	}

	/**
	 * The caller's description, deprecation text and annotations are stored before the block is
	 * read. Any parse failure except a ComponentParserException is wrapped with the current line
	 * and the name.
	 */
	@Override
	public Property parse(String description, String deprecationText, String dslBlock, LineCounter lc, BufferedReader reader, List<Annotation> annotations) throws ComponentParserException {
		//TODO add deprecation date and give the property as param to avoid a bad name when parsing deprecation annotation
		deprecation = Features.Deprecation.find(deprecationText);

		if ( annotations != null )
			this.annotations.addAll(annotations);
		try {
			String fullDef = consumeBlock(dslBlock, lc, reader);
			fullDef = fullDef.replace('\t', ' ').trim();
			// An empty list "()" is read as one dimension of size 1.
			fullDef = fullDef.replace("()", "(1)");
			char[] separators = {'{','}','(',')'};
			String[] def = cleverSplit(fullDef, separators);

			Features.Scope scope = Features.Scope.find(def[0]);
			Features.Visibility vis = Features.Visibility.find(def[0]);
			// Text after the first ':' of the header is the type, e.g. "public property read
			// amount : number" gives type "number". Without a ':' after the first character, the
			// type defaults to "string".
			int typeSep = def[0].indexOf(':');
			if ( typeSep > 0 ) {
				type = def[0].substring(typeSep+1).trim();
				def[0] = def[0].substring(0,typeSep).trim();
			} else {
				type = "string" ;
			}

			String[] init = def[0].split(" ");

			//TODO need a better check for the common definition
			this.description = description;
			this.scope = scope;
			this.visibility = vis;
			// The name is the last space-separated word of the header once the type is removed.
			this.name = init[init.length-1];

			if ( def.length > 2 ) {
				try {
					// If the third piece is a plain integer, it is the dimension count. Otherwise
					// the second piece must be a comma list of integers, e.g. "2, 5" gives
					// nbDimension 2 and arrayDef "(2, 5)".
					this.nbDimension = Integer.parseInt(def[2]);
				} catch (NumberFormatException e) {
					// not a problem !!!
					try {
						//check that format is (1, 2, 3, ...)
						String[] intArray = def[1].split(",");
						for (String intValue_ : intArray) {
							Integer.parseInt(intValue_.trim());
						}
						this.nbDimension = intArray.length;
						arrayDef = "(" + def[1] + ")";
					} catch (NumberFormatException e2) {
						throw new ComponentParserException(lc.lineNo, "Cannot get the dimensions : " + fullDef);
					}
				}
			}
			if ( def.length > 1 ){
				// can be an annotation !
				CommentAndLineAndAnnotation c = seperateComment(def[1]);		
				// A body line such as "jBC: F.COMMON -> VAR" gives commonFile "F.COMMON" and
				// commonVar "VAR". If "->" is missing, indexing common[1] throws, and the catch
				// below reports a bad definition.
				if (c.line.trim().startsWith("jBC")) {
					// extract common
					int idx = c.line.indexOf(':');
					if ( idx > 0 ) {
						String[] common = c.line.substring(idx+1).trim().split("->");
						this.commonFile = common[0].trim();
						this.commonVar = common[1].trim();
					}
				}
			}

		} catch (ComponentParserException e) {
			throw e;
		} catch (Exception e) {
			throw new ComponentParserException(lc.lineNo, "Bad property definition : " + this.name, e);
		}
		return this;
	}

	/**
	 * A property with a common binding prints as a brace block, with a jBC line carrying the
	 * dimension count as "(n)". A property without one prints on a single line, followed by
	 * arrayDef.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(commentFromString(description));
		if ( deprecation != null && !deprecation.equals(Features.Deprecation.NONE) ) {
			sb.append("\n");
			sb.append(deprecation);
			sb.append("\n");
		}
		if ( commonFile  != null ){
			sb.append(scope).append(" property ").append(visibility).append(" ").append(name).append(" : ").append(type != null ? type : "string");

			sb.append(" {");
			sb.append("\n   jBC: ").append(commonFile).append(" ->").append(commonVar);
			if (nbDimension > 0 )
				sb.append("(").append(nbDimension).append(")");
			sb.append("\n}");				
		} else {
			sb.append(scope).append(" property ").append(visibility).append(" ").append(name);
			if (nbDimension > 0 )
				sb.append(arrayDef);

			sb.append(" : ").append(type != null ? type : "string");
		}
		return sb.toString();
	}

	/**
	 * The copy gets its own annotation list holding the same Annotation elements.
	 */
	@Override
	public Property clone() {
		return new Property(scope, visibility, name, type, description, commonFile, commonVar, nbDimension, arrayDef, LineNo, deprecation, annotations);
	}

	@Override
	public String getShortDescription() {
		return scope + " property " + visibility + " " + name;
	}


	/**
	 * Names must match, and READONLY is compared as READ. Equal visibilities match, and READWRITE
	 * on either side matches any visibility.
	 */
	@Override
	public boolean equals(Object obj) {
		if ( obj instanceof Property ) {
			Property other = (Property)obj ;
			if ( other.name.equals(this.name) ) {
				Features.Visibility oVis = other.visibility;
				Features.Visibility thisVis =  this.visibility;
				if ( oVis == Features.Visibility.READONLY )
					oVis = Features.Visibility.READ;
				if ( thisVis == Features.Visibility.READONLY )
					thisVis = Features.Visibility.READ;
				if ( thisVis == oVis )
					return true;
				if ( oVis == Features.Visibility.READWRITE || thisVis == Features.Visibility.READWRITE )
					return true;
				return false;
			}
			else
				return false;
		}
		return false;
	}

}
