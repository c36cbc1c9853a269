/*
 * Parses one interface (method) definition of the component DSL into an Interface. consumeBlock
 * gathers the lines up to the balanced closing parenthesis, and splitDefinition cuts that text
 * into a header and a parameter list. parse then checks the header token count, sets scope, name
 * and return type, and turns each parameter into a Variable. A string IN parameter is placed first
 * in variables, and each return or parameter type is recorded through getTypeDependencies, with
 * enumerations registered as nested classes. toString writes the definition back in the same DSL
 * form, and parse appends to variables and annotations rather than clearing them.
 */
package com.fendenor.tafj.component.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fendenor.tafj.component.parser.Features.Access;
import com.fendenor.tafj.component.parser.Features.Deprecation;
import com.fendenor.tafj.component.parser.Features.EnterpriseAnnotation;
import com.fendenor.tafj.component.parser.Features.Multiplicity;
import com.fendenor.tafj.component.parser.Features.Scope;

/**
 * Represents a t24 subroutine/method and it's parameters
 */
public class Interface extends DSLBlock<Interface> {
	/**
	 * Set from the header by Scope.find; parse rejects a definition that has none.
	 */
	public Scope                    scope = null;
	public String                   name;
	public String                   description;

	/**
	 * Parameters in declaration order, preceded by the auto-added string IN parameter.
	 */
	public ArrayList<Variable>      variables            = new ArrayList<Variable>();
	public EnterpriseAnnotation     annotation           = null;
	public Deprecation              deprecation          = null;
	/**
	 * When null or "variable" and a component name is set, parse derives it from the component
	 * name after its first '.', then '.', then the method name.
	 */
	public String                   subroutine;
	public String                   interfaceText;
	public String                   returnType           = null;
	/**
	 * True for any non-null return multiplicity other than ENUM, not only for LIST.
	 */
	public boolean                  returnList           = false;
	public boolean                  returnEnumeration    = false;
	/**
	 * Line counter value when the definition started.
	 */
	public int                      LineNo               = 0;
	public final List<Annotation>   annotations          = new ArrayList<Annotation>();

	/**
	 * A parameter with this type is rejected in published interfaces.
	 */
	public static String            UNSPECIFIED                     = "unspecified";
	// conditionally added variable
	public static String            COMMENT_FOR_AUTO_ADDED_VAR = "MODULE.Component.methodName to invoke.";
	/**
	 * Name and comment of the auto-added string IN parameter for non-published interfaces;
	 * published ones use the two _PUBLISHED values instead.
	 */
	public static String            AUTO_ADDED_VAR_NAME        = "ModCompMethod";
	public static String            COMMENT_FOR_AUTO_ADDED_VAR_PUBLISHED = "Can be either 'javaClass:full.package.and.class' or 'jBC:MOD.Component.Method'";
	public static String            AUTO_ADDED_VAR_NAME_PUBLISHED        = "javaOrjBCImplementation";

	/**
	 * Consume a method definition within Parentheses.
	 *
	 * @param line
	 *            i.e first line of a potential method definition
	 * @param reader
	 * @throws IOException
	 */
	@Override
	public String consumeBlock(String line, LineCounter lineCnt, BufferedReader reader) throws IOException {
		// Running '(' depth across all consumed lines; reaching zero on a ')' ends the block.
		int brackets = 0;
		boolean closeFound = false;
		StringBuilder brk = new StringBuilder();
		String localLine = line;
		LineNo = lineCnt.lineNo;

		do {
			String trimmed = localLine.trim();

			// '@t24' lines only set the annotation; they are neither appended to the text nor
			// counted.
			if (trimmed.startsWith("@t24")) {
				int i = trimmed.indexOf(':');
				if (i > 0) {
					annotation = EnterpriseAnnotation.find(trimmed.substring(i + 1));
				}
			} else {
				for (char c : trimmed.toCharArray()) {
					if (c == '(')
						brackets++;
					else if (c == ')') {
						// Scanning stops at the first ')' that brings the depth back to zero, but
						// the whole line is still appended below.
						if (--brackets == 0) {
							closeFound = true;
							break;
						}
					}
				}
				if (trimmed.startsWith("*") && !trimmed.startsWith("*/")) {
					brk.append(trimmed, 1, trimmed.length());
				} else {
					brk.append(trimmed);
				}
				lineCnt.inc();
				// The space keeps words from adjacent lines apart once they are joined.
				brk.append(" ");
			}
		} while (!closeFound && (localLine = reader.readLine()) != null);
		// Undoes the last increment so the counter points at the last consumed line; a one-line
		// definition leaves it where it started.
		lineCnt.dec();
		return brk.toString();
	}

	/**
	 * Parses an Interface from {@link BufferedReader}
	 *
	 * @param line
	 *            i.e first line of a potential method definition
	 * @param reader
	 * @return {@link Interface}
	 * @throws ComponentParserException
	 */
	@Override
	public Interface parse(String comment, String deprecation, String line, LineCounter lineCnt, BufferedReader reader, List<Annotation> definitionAnnotations) throws ComponentParserException {
		// Error messages report the line where the definition began, not where parsing failed.
		int orginLine = lineCnt.lineNo;
		if (definitionAnnotations != null) {
			annotations.addAll(definitionAnnotations);
		}
		try {
			String methodLine = line;
			int returnOffset;
			LineNo = lineCnt.lineNo;

			this.deprecation = Deprecation.find(deprecation);
			methodLine = consumeBlock(line, lineCnt, reader);
			methodLine = methodLine.replace('\t', ' ').trim();
			// Block 0 is the header before '(' and block 1 the parameter text, e.g. "public
			// interface getX : string (IN a string)" gives "public interface getX : string" and
			// "IN a string".
			splittedDefinition methodSplit = splitDefinition(methodLine);
			String[] methodDef = methodSplit.blocks;
			scope = Scope.find(methodDef[0]);
			if (scope == null) {
				throw new ComponentParserException(orginLine, "Scope missing in definition : " + methodDef[0]);
			} else {
				// Padding the first ':' and collapsing double spaces lets split(" ") yield one
				// token per word, e.g. "getX:string" becomes getX, :, string.
				methodDef[0] = methodDef[0].replaceFirst(":"," : ");
				while(methodDef[0].indexOf("  ")>=0){
                    methodDef[0] = methodDef[0].replace("  ", " ");
				}
	            String[] definition =  methodDef[0].split(" ");
	            this.description = comment;
				if (definition.length == 2 && name.equals("method"))
					name = "";



                Multiplicity multiplicity=Multiplicity.find(methodDef[0]);
                // A LIST return keeps its type in one token such as list<string>; ENUM and other
                // multiplicities add a marker token, so every index counted from the end shifts by
                // one.
                returnOffset =  multiplicity == null || multiplicity == Multiplicity.LIST ? 0:1;
                // E.g. [public, interface, getColour, :, ENUM, Colour] has offset 1, so index
                // 6-2-1=3 is ':', the type is the last token Colour and the name is index 2;
                // without ':' the name is the last (shifted) token.
                if(":".equals(definition[definition.length-2-returnOffset])){
                    //If ENUM is return type... its value will be one token
                    if(multiplicity != null && multiplicity == Multiplicity.ENUM) {
                        returnType = definition[definition.length-1];
                    }else{
                        returnType=definition[definition.length-1-returnOffset];
                    }
                    name=definition[definition.length-3-returnOffset];
                }else{
                    name=definition[definition.length-1-returnOffset];
                }



                if(multiplicity!=null){
                    if(multiplicity == Multiplicity.ENUM){
                        returnEnumeration=true;
                    }else{
                        returnList=true;
                    }
                }
                // E.g. list<string> becomes string; returnList keeps the fact that it was a list.
                if(multiplicity == Multiplicity.LIST){
                        int begin=returnType.indexOf('<');
                        int end=returnType.lastIndexOf('>');
                        returnType=returnType.substring(begin+1,end);
                }

	            // Expected header tokens: 'interface' and the name, plus ':' and the type, plus
	            // the marker of a non-LIST multiplicity, plus the scope word; e.g. "public
	            // interface getX : string" has 5.
	            int expectedLength = 2;

	            if(returnType!=null){
	                expectedLength+=2;
	                if(multiplicity!= null && multiplicity != Multiplicity.LIST)
	                    expectedLength+=1;
	            }
	            if (returnType != null) {
	                // An enum type is qualified as "Class:Enum" and registered as nested class
	                // "com.fendenor.t24.api.Class$Enum"; an unqualified enum gets this component's
	                // API class as its owner first.
	                if (returnType.contains(":") && this.returnEnumeration) {
	                    super.getTypeDependencies().add("com.fendenor.t24.api." + returnType.replace(':', '$'));
	                } else if(this.returnEnumeration){
	                    returnType = super.getAPIClass()+":"+returnType;
	                    super.getTypeDependencies().add("com.fendenor.t24.api." + returnType.replace(':', '$'));
	                } else{
	                    super.getTypeDependencies().add(returnType);
	                }
	            }
	            if(scope != null)
	                expectedLength+=1;

	            if(definition.length != expectedLength){
                    throw new ComponentParserException(orginLine, "Wrong method definition : " + methodDef[0]);
                }
			}
			BlockDelimiter pDel = new BlockDelimiter('(', ')'), qDel = new BlockDelimiter('"', '"');
			// Tabs and doubled spaces are collapsed before the space split used by the missing
			// comma check.
			String paramLine = methodDef[1].replace("\t", " ");
			int index = paramLine.indexOf("  ");
			while (index > 0) {
				paramLine = paramLine.replace("  ", " ");
				index = paramLine.indexOf("  ");
			}

			//check if comma is missing between 2 variable definitions
			String[] splitVariables = cleverSplit(paramLine, new char[] { ' ' }, pDel, qDel);
			if(splitVariables.length > 4){
				int scopeToken = 0;
				for(int i=3; i<splitVariables.length; i++){
					if(Access.find(splitVariables[i]) != null){
						scopeToken = i-1;
						while(splitVariables[scopeToken].startsWith("/*")){
							scopeToken = scopeToken -1;
						}
						splitVariables[scopeToken] = splitVariables[scopeToken]+",";
					}
				}
				String splitVarsWithMissingCommas = "";
				for(String splitPart : splitVariables){
					splitVarsWithMissingCommas = splitVarsWithMissingCommas+splitPart+" ";
				}
				// With four or fewer tokens methodDef[1] keeps its original text.
				methodDef[1]=splitVarsWithMissingCommas;
			}
			Variable autoAddedVar = null;
			// The auto-added parameter is added before any declared ones, so it is always first in
			// variables.
			if(Scope.PUBLISHED == scope){
				autoAddedVar = new Variable(Access.IN, AUTO_ADDED_VAR_NAME_PUBLISHED, "string", COMMENT_FOR_AUTO_ADDED_VAR_PUBLISHED, this, null);
			} else {
			    autoAddedVar = new Variable(Access.IN, AUTO_ADDED_VAR_NAME, "string", COMMENT_FOR_AUTO_ADDED_VAR, this, null);
			}
			variables.add(autoAddedVar);
			super.getTypeDependencies().add("string");
			String[] variableSets = cleverSplit(methodDef[1], new char[] { ',' }, pDel, qDel);

			for (String set : variableSets) {
				CommentAndLineAndAnnotation varComment = seperateComment(set);

				// Both the comment and the exact "IN <name> string" text must match, so a declared
				// parameter that only shares the name is still kept.
				if((COMMENT_FOR_AUTO_ADDED_VAR.equals(varComment.comment) || COMMENT_FOR_AUTO_ADDED_VAR_PUBLISHED.equals(varComment.comment))
						&& (("IN "+AUTO_ADDED_VAR_NAME+" string").equals(varComment.line) || ("IN "+AUTO_ADDED_VAR_NAME_PUBLISHED+" string").equals(varComment.line))){
					continue; //skip this one, was added by the parser
				}
				Access access = Access.find(varComment.line);
				Multiplicity varMultiplicity = null;
				varMultiplicity = Multiplicity.find(varComment.line);
				boolean isEnumeration = varMultiplicity != null && varMultiplicity == Multiplicity.ENUM ? true : false;
				// A space before '[' makes a bracketed suffix its own token.
				String multiCheck = varComment.line.replace("[", " [");
				if(Scope.PUBLISHED == scope && isEnumeration && access != Access.IN){
					throw new ComponentParserException(orginLine, "Enum parameters in interfaces can only be \"IN\" variables. : " + multiCheck);
				}
				String[] varDef = cleverSplit(multiCheck, new char[] { ' ' }, pDel, qDel);
				// Tokens needed: name and type, plus one for an access keyword, plus one for a
				// non-LIST multiplicity marker; e.g. "IN colour ENUM Colour" needs 4.
				int expectedTokens;
				if(access == null){
					if(varMultiplicity != null && Multiplicity.LIST != varMultiplicity){
						expectedTokens = 3;
					}else{
						expectedTokens = 2;
					}
				}else{
                    if(access == Access.CONSTANT){
				        throw new ComponentParserException(orginLine, "'CONSTANT' cannot be defined for Interface");
				    }
					if(varMultiplicity != null && Multiplicity.LIST != varMultiplicity){
						expectedTokens = 4;
					}else{
						expectedTokens = 3;
					}
				}

				if (varDef.length != expectedTokens) {
					throw new ComponentParserException(orginLine, "Bad variable definition : " + multiCheck);
				}

				String[] definition = new String[3];
				// Slot 0 holds access, slot 1 the name and slot 2 the type; without an access
				// keyword filling starts at slot 1 and slot 0 stays null.
				int definitionIndex =  access == null ? 1: 0;
				int dataTypeLocationInVarDef = 1;
				// Empty tokens are skipped; e.g. [IN, colour, ENUM, Colour] first puts ENUM in
				// slot 2, then Colour overwrites it, giving [IN, colour, Colour].
				for (String i : varDef) {
					if(i.length()>0){
						definition[definitionIndex++] = i;
					}
					if (definitionIndex == 3) {
						// for enumerations the last slot keeps the final token
						if (isEnumeration) {
							definitionIndex--;
						} else {
							// For a non-ENUM multiplicity the trailing marker token is dropped
							// here; varMultiplicity still records it.
							break;
						}
					}
				}

				if(definition[dataTypeLocationInVarDef] != null){
					// definition[1] is the parameter name, so a parameter named MEMBER is refused.
					if ("MEMBER".equals(definition[1])) {
						throw new ComponentParserException(orginLine, "'MEMBER(s)' cannot be defined in Interfaces");
					}
					if(isEnumeration){
						// E.g. Colour becomes <APIClass>:Colour, while Other:Colour is left as it
						// is.
						if(!definition[dataTypeLocationInVarDef+1].contains(":")){
							definition[dataTypeLocationInVarDef+1] = super.getAPIClass()+":"+definition[dataTypeLocationInVarDef+1];
						}
					}
					Variable definedVar = new Variable(access, definition[dataTypeLocationInVarDef], definition[dataTypeLocationInVarDef+1], varComment.comment, this, varComment.annotations);
					definedVar.isEnumeration = isEnumeration;
					if (varMultiplicity != null) {
						definedVar.multiplicity = varMultiplicity;
					}
					variables.add(definedVar);
					if (definedVar.type != null) {
						if (definedVar.isEnumeration) {
							super.getTypeDependencies().add("com.fendenor.t24.api." + definedVar.type.replace(':', '$'));
						} else {
							super.getTypeDependencies().add(definedVar.type);
						}
					}
					// A missing access is only logged; the Variable keeps a null access and
					// parsing continues.
					if (access == null) {
						DSLBlock.logger.error(getComponentName()+" : Missing access type (IN, OUT, INOUT, CONSTANT), Method : '" + name + "' Variable : '" + definedVar.nameOrValue + "'");
					}
					if (definedVar.type == null && access != Access.CONSTANT) {
						DSLBlock.logger.error(getComponentName()+" : Missing type, Method : '" + name + "' Variable : '" + definedVar.nameOrValue + "'");
					}
					if(Interface.UNSPECIFIED.equals(definedVar.type) && Scope.PUBLISHED == scope){
						throw new ComponentParserException(orginLine, "'published' interface cannot have 'unspecified' parameters.");
					}
				}
			}
		} catch(ComponentParserException e){
			// Parser errors pass through unchanged; anything else, such as an index out of range
			// when the header has too few tokens, is wrapped with the start line.
			throw e;
		} catch (Exception e) {
			throw new ComponentParserException(orginLine, "Bad interface definition : " + name, e);
		}
		if ((subroutine == null || "variable".equals(subroutine)) && super.getComponentName()!=null) {
			// E.g. component name "ST.Customer" and method getX give subroutine "Customer.getX"; a
			// name with no '.' or a leading '.' is an error.
			int module = super.getComponentName().indexOf(".");
			if (module <= 0)
				throw new ComponentParserException(orginLine, "Bad interface definition (Missing module): " + name);
			String moduleName = super.getComponentName().substring(module + 1);
			subroutine = moduleName + "." + name;
		}
		return this;
	}

	/**
	 * True when the text starts with '*', '#' or '/'; empty text is not a comment.
	 */
	private boolean isComment(String s) {
		String chars = s;
		if (chars.isEmpty()) {
			return false;
		}
		// If line starts with comment, return
		if (!(chars.charAt(0) == '*' || chars.charAt(0) == '#' || chars.charAt(0) == '/')) {
			return false;
		} else {
			return true;
		}
	}

	private splittedDefinition splitDefinition(String s) {
		splittedDefinition split = new splittedDefinition();
		char[] c = s.toCharArray();
		int start = 0, length = c.length, last = length - 1;
		boolean comment = false;
		int depth = 0, state = 0;
		for (int p = 0; p < length; p++) {
			if (!comment) {
				if (p < last && c[p] == '/' && c[p + 1] == '*') {
					comment = true;
				}
				switch (state) {
				case 0:
					if (c[p] == '(') {
						depth++;
						if (p - start - 1 >= 0) {
							String str = new String(c, start, p - start).trim();
							if (str.length() > 0)
								split.setBlock(state, str);
						}
						start = p + 1;
						state = 1;
					}
					break;
				case 1:
					if (c[p] == '(')
						depth++;
					else if (c[p] == ')')
						depth--;
					if (depth == 0) {
						if (p - start - 1 >= 0) {
							String str = new String(c, start, p - start).trim();
							if (str.length() > 0)
								split.setBlock(state, str);
						}
						start = p + 1;
						state = 2;
					}
					break;
				case 2:
					if (c[p] == '{') {
						start = p + 1;
						depth++;
						state = 3;
					}
					break;
				case 3:
					if (c[p] == '{')
						depth++;
					else if (c[p] == '}')
						depth--;
					if (depth == 0) {

						if (p - start - 1 >= 0) {
							String str = new String(c, start, p - start).trim();
							if (str.length() > 0)
								split.setBlock(state, str);
						}
						start = p + 1;
						state = 4;
					}
					break;
				}
			} else {
				if (p < last && c[p] == '*' && c[p + 1] == '/') {
					comment = false;
				}
			}
		}

		if (start < length) {
			String str = new String(c, start, length - start).trim();
			if (str.length() > 0)
				split.setBlock(state, str);
		}
		return split;
	}

	@Override
	public String toString() {
		// Writes the comment, then any '@t24:' annotation and deprecation, then the header with '
		// : ' and the return type, then every parameter, the auto-added one included, separated by
		// commas and closed by a new line and ')'.
		StringBuilder str = new StringBuilder(commentFromString(description));

		if (annotation != null && annotation != EnterpriseAnnotation.NONE) {
			str.append("\n");
			str.append("@t24:").append(annotation);
			str.append("\n");
		}
		if (deprecation != null && !deprecation.equals(Deprecation.NONE)) {
			str.append("\n");
			str.append(deprecation);
			str.append("\n");
		}
		str.append(scope).append(" interface ").append(name);
		if (returnType != null) {
			// returnList is true for any non-ENUM multiplicity, so those return types are written
			// as list<...>.
			if (returnList) {
				str.append(" : ").append("list<").append(returnType).append(">");
			} else if(returnEnumeration){
			    str.append(" : ").append("ENUM ").append(returnType);
			} else {
				str.append(" : ").append(returnType);
			}
		}

		str.append(" (");
		boolean first = true;
		for (Variable var : variables) {
			if (!first)
				str.append(",");
			str.append(commentFromString(var.description));
			str.append(var.access).append(" ").append(var.nameOrValue).append(" ");
			if (var.multiplicity == Multiplicity.LIST) {
				str.append("list<").append(var.type).append(">");
			} else if(var.multiplicity == Multiplicity.ENUM){
			    str.append("ENUM ").append(var.type);
			} else{
				str.append(var.type);
				// Any other multiplicity besides NONE is written as a marker after the type.
				if (var.multiplicity != Multiplicity.NONE)
					str.append(" ").append(var.multiplicity);
			}
			first = false;
		}
		str.append("\n)");
		return str.toString();
	}

	@Override
	public Interface clone() {
		// Returns a new, empty Interface instead of copying this one's fields.
		return new Interface();
	}

	@Override
	public String getShortDescription() {
		return scope + " interface " + name;
	}

	@Override
	public boolean equals(Object s) {
		// Only names are compared; scope, return type and parameters are ignored.
		if (s instanceof Interface)
			return ((Interface) s).name.equals(name);
		else
			return false;
	}

	/**
	 * Holds the five parts indexed by splitDefinition's state; parts that are never set stay empty
	 * strings, not null.
	 */
	class splittedDefinition {
		String[] blocks = new String[] {"","","","",""};

		private void setBlock(int i, String s) {
			this.blocks[i] = s;
		}
	}
}
