/*
 * Parses a table declaration of the component DSL into a named list of field constants and prints
 * it back in brace form. parse picks one of two input forms from the first line. A line starting
 * with '{' is read character by character as JSON and handed to TableDefJsonHelper; its field list
 * is expanded to tab-separated entries, reordered by LogicalToPhysicalHandler and numbered by
 * position. Any other line is gathered by consumeBlock and split into a header, a 't24:' table
 * name, and either a 'link:' target or a comma-separated fields list. Both forms fill the same
 * public fields and constants list that toString, clone, equals and the audit helpers read.
 */
package com.fendenor.tafj.component.parser;

import com.fendenor.tafj.common.LogicalToPhysicalHandler;
import com.fendenor.tafj.common.constants.ConstantsBasic;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Table extends DSLBlock<Table> {

	public Features.Scope scope;
	public String name;
	public String description;
	public String tableName;
	public String linkedTableName;
	/**
	 * Key returned by getLocalRefKey; while it is null, that method returns tableName instead.
	 */
	public String localRefKey = null;
	/**
	 * Line where the declaration began; every parse error message reports it.
	 */
	public int LineNo = 0;
	public boolean cachable = true; // do we need to cache the table
	/**
	 * Constants in declaration order. The JSON form numbers them by position, and the brace form
	 * keeps the values written after '='.
	 */
	public final ArrayList<Constant> constants = new ArrayList<>();
	public Features.Deprecation deprecation = null;
	public final List<Annotation> annotations = new ArrayList<>();
	
	/**
	 * Program type read from the JSON form; it stays null for tables parsed from the brace form.
	 */
	private String pgmType = null;

	public Table(){};

	/**
	 * Builds the copy for clone. Each constant is rebuilt with this table's scope, so the copy's
	 * list holds new Constant objects rather than the original ones.
	 */
	private Table(Features.Scope scope, String name, String description, String tableName, int lineNo, ArrayList<Constant> constants, Features.Deprecation deprecation, List<Annotation> annotations) {
		this.scope = scope;
		this.name = name;
		this.description = description;
		this.tableName = tableName;
		this.LineNo = lineNo;

		for (Constant constant : constants) {
			Constant cst = new Constant(this.scope, constant.name, constant.getValue(), constant.description, constant.jBCName, null, null);
			this.constants.add(cst);
		}
		this.deprecation = deprecation;
		if ( annotations != null )
			this.annotations.addAll(annotations);
	}

	@Override
	public String consumeBlock(String firstLine, LineCounter lc, BufferedReader reader) throws IOException {
		boolean needCloseBracket = false;
		int annotBalance = 0 ;
		StringBuilder sb = new StringBuilder();
		StringBuilder comment = new StringBuilder();
		String l = firstLine;
		boolean isFields = false;
		boolean firstField= true;
		LineNo = lc.lineNo;
		do{
			l = l.trim();
			// Blank lines are skipped. The continue jumps to the loop condition, which reads the
			// next line without advancing the counter.
			if(l.length() == 0) {
				continue ;
			}
			if ( l.startsWith("/*") ) {
				comment.append(l, 2, l.length());
			} else if ( l.startsWith("*") ) {
				comment.append(l, 1, l.length());
			} else {
				// The 'fields:' prefix is dropped and the rest, usually an opening brace, is kept;
				// each following line counts as a field until a closing brace.
				if ( l.startsWith("fields:")) {
					comment.setLength(0);
					sb.append(l.substring(7));
					isFields = true;
				} else if ( l.startsWith("link:")) {
					comment.setLength(0);
					// write the link 
					sb.append("{").append(l).append("}");
				} else {
					// Closing lines get neither comma nor comment. In fields mode, every field
					// after the first is prefixed with ',', so "ID = 1" followed by "NAME = 2"
					// becomes "ID = 1 ,NAME = 2".
					if ( !l.startsWith("}") ) {
						if ( isFields ) {
							// add the coma to separate from previous field
							if ( !firstField) {
								sb.append(",");
							} else {
								firstField  = false;
							}
						}
						// write the comment before the field definition ...
						if ( comment.length() > 0 ) {
							sb.append("/*").append(comment);
							if ( !comment.toString().endsWith("*/") )
								sb.append("*/");
						}
					}
					comment.setLength(0);
					sb.append(l);
				}
			}
			char[] arr = l.toCharArray();
			for( char c : arr ){
				if ( c == '{' ) {
					++annotBalance;
				} else if ( c == '}' ) {
					isFields = false;
					annotBalance--;
					// A closing brace also ends fields mode. The block is complete when the count
					// falls back to zero, and the rest of that line is then ignored.
					if (annotBalance == 0) {
						needCloseBracket = true ;
						break ;
					}
				}
			}
			lc.inc();
			sb.append(" ");
			if ( needCloseBracket ) {
				break;
			}
		}  while((l = reader.readLine() ) != null);
		lc.dec();
		return sb.toString();
	}

	public String getPgmType() {
		return pgmType;
	}

	/**
	 * True when any annotation's name equals the SessionTable name exactly.
	 */
	public boolean isSessionTable() {
		for (Annotation annotation : annotations) {
			if ( annotation.name.equals(Annotation.SUPPORTED_ANNOTATIONS.SessionTable.name()) )
				return true;
		}
		return false;
	}

	public String getLocalRefKey() {
		return localRefKey != null ? localRefKey : tableName;
	}

	/**
	 * Fills this table from one of two syntaxes, chosen by the first character of firstLine. A
	 * failure in either branch is rethrown as a ComponentParserException carrying LineNo, and the
	 * table name if it was already read.
	 */
	@Override
	public Table parse(String description, String deprecationText, String firstLine, LineCounter lc, BufferedReader reader, List<Annotation> annotations) throws ComponentParserException {
			if (firstLine.startsWith("{")) {
                // looks like the json format table definition.
                int bracketBalance = 1;
                // The opening brace counts as already consumed. Characters are then copied from
                // the reader until the brace count returns to zero, so nested objects stay whole.
                CharArrayWriter caw = new CharArrayWriter();
                caw.write('{');
                try {
                    while (bracketBalance > 0) {
                        // read() returns -1 at end of stream; a truncated definition is an error.
                        int c = reader.read();
                        if (c == -1) {
                            throw new IOException("Unexpected end of table definition");
                        }
                        caw.write(c);

                        if (c == '{') {
                            ++bracketBalance;
                        } else if (c == '}') {
                            --bracketBalance;
                        }
                    }
                    
                    TableDefJsonHelper tdjson = new TableDefJsonHelper();
                    
                    tdjson.parseTableDef(new String(caw.toCharArray()));
                    
                    // optString returns an empty string for a missing key, so an absent prefix
                    // adds nothing to the names built below.
                    String insertPrefix1 = tdjson.getTable().optString("insertPrefix");
                    name = tdjson.getTable().optString("customTableName");
                    pgmType = tdjson.getPgmType();
                    scope = tdjson.getScope();

                    String componentPrefix = tdjson.getTable().optString("componentPrefix");
                    int posSize = 0;
                    // Pairs of 1-based field index and physical position, one for each field that
                    // declares physicalPosition. When full, the array grows to 50 slots beyond the
                    // size needed, and it is trimmed to posSize before use.
                    int [][] physicPos = new int[0][2];
                    
                    StringBuilder tab = new StringBuilder();
                 
                    JSONArray jsonFieldsAry = tdjson.getFields();
                    JSONObject jsonFieldObj;
                    JSONObject fdObj;
                    String fd;
                    String customInsName;            
                    
                    int n = 0;
                    for (Object o: jsonFieldsAry) {
                        n++;                        
                        jsonFieldObj = (JSONObject) o;
                        // Each field entry is an object whose first listed key is the field name
                        // and whose value holds that field's options.
                        fd = JSONObject.getNames(jsonFieldObj)[0];
                        fdObj = jsonFieldObj.getJSONObject(fd);
                        String physicVal=fdObj.optString("physicalPosition");
                        // A customInsertName replaces the field name in every column that follows.
                        customInsName=fdObj.optString("customInsertName");
                        if (customInsName != null && customInsName.length() > 0) {
                            fd = customInsName;
                        }
                        
                        if (physicVal != null && physicVal.length() > 0) {
                            posSize++;
                            if (posSize > physicPos.length) {
                                int [][] physicPos2 = new int[posSize+50][2];
                                System.arraycopy(physicPos, 0, physicPos2,0, physicPos.length);
                                physicPos = physicPos2;
                            }
                            physicPos[posSize-1][0] = n;
                            physicPos[posSize-1][1] = Integer.parseInt(physicVal);
                        }
                        
                        // Entries in tab are separated by ConstantsBasic.FM. Each entry is the
                        // constant name, a tab and the field name, optionally followed by a tab
                        // and a value.
                        if (tab.length() > 0) {
                            tab.append(ConstantsBasic.FM);
                        }
                       
                        // Three field names expand to fixed entries with no value column.
                        // localReferenceField gives componentPrefix plus "LocalRef", overrideField
                        // gives "Override", and auditFields gives nine audit entries; all of these
                        // are numbered by position below.
                        if ("localReferenceField".equals(fd)) {                           
                            tab.append(componentPrefix+camelCase("LOCAL.REF", true)).append("\t").append(insertPrefix1+"LOCAL.REF");
                        } else if ("overrideField".equals(fd)) {
                            tab.append(componentPrefix+camelCase("OVERRIDE", true)).append("\t").append(insertPrefix1+"OVERRIDE");
                        } else if ("auditFields".equals(fd)) {
                            tab.append(componentPrefix+camelCase("RECORD.STATUS", true)).append("\t").append(insertPrefix1+"RECORD.STATUS").append(ConstantsBasic.FM);
                            tab.append(componentPrefix+camelCase("CURR.NO", true)).append("\t").append(insertPrefix1+"CURR.NO").append(ConstantsBasic.FM);
                            tab.append(componentPrefix+camelCase("INPUTTER", true)).append("\t").append(insertPrefix1+"INPUTTER").append(ConstantsBasic.FM);
                            tab.append(componentPrefix+camelCase("DATE.TIME", true)).append("\t").append(insertPrefix1+"DATE.TIME").append(ConstantsBasic.FM);
                            tab.append(componentPrefix+camelCase("AUTHORISER", true)).append("\t").append(insertPrefix1+"AUTHORISER").append(ConstantsBasic.FM);
                            tab.append(componentPrefix+camelCase("CO.CODE", true)).append("\t").append(insertPrefix1+"CO.CODE").append(ConstantsBasic.FM);
                            tab.append(componentPrefix+camelCase("DEPT.CODE", true)).append("\t").append(insertPrefix1+"DEPT.CODE").append(ConstantsBasic.FM);
                            tab.append(componentPrefix+camelCase("AUDITOR.CODE", true)).append("\t").append(insertPrefix1+"AUDITOR.CODE").append(ConstantsBasic.FM);
                            tab.append(componentPrefix+camelCase("AUDIT.DATE.TIME", true)).append("\t").append(insertPrefix1+"AUDIT.DATE.TIME");
                        } else {
                            // Other fields default the constant name to the camel-cased field
                            // name, e.g. "ACCOUNT.NUMBER" becomes "AccountNumber". They default
                            // the value to "-1", which below means use the position.
                            String cstName = fdObj.optString("constantName"); 
                            if (cstName  == null || cstName.length() == 0) {
                                cstName = camelCase(fd, true);
                            }
                            
                            String cstVal = fdObj.optString("constantValue");
                            if (cstVal == null || cstVal.length() == 0) {
                                cstVal = "-1";
                            }
                            tab.append(cstName).append("\t").append(fd).append("\t").append(cstVal);
                        }
                    }
                    
 
                    int[][] physicPos_=new int[posSize][2];
                    System.arraycopy(physicPos, 0, physicPos_,0, posSize);
                    // The FM-separated entries are reordered according to the position pairs, then
                    // read back one FM-separated item at a time.
                    String logicField=LogicalToPhysicalHandler.logicalToPhysical(physicPos_, tab.toString());
                    int cnt = 0;
                    int start = 0;
                    // A trailing FM makes the last item end at a separator, so the loop also emits
                    // it.
                    String vLogicField = logicField + ConstantsBasic.FM;
                    for (int i = 0; i < vLogicField.length(); i++) {
                         if (vLogicField.charAt(i) == ConstantsBasic.FM) {
                             String item = vLogicField.substring(start, i);
                             // An empty item still takes up a position: cnt advances without
                             // creating a constant, so later entries keep their numbers.
                             if (item.length() == 0 ) {
                                 cnt++;
                                 start = i + 1;
                                 continue;
                             }
                             start = i + 1;
                             // The item is split at its tabs: the text before the first tab is the
                             // constant name, the next column is the jBC name, and an optional
                             // third column is the value.
                             n = item.indexOf('\t');
                             String jbcName = item.substring(n+1);
                             item = item.substring(0, n);
                             n = jbcName.indexOf('\t');
                             String value = "-1";
                             if( n > 0 ) {
                                 value = jbcName.substring(n+1);
                                 jbcName = jbcName.substring(0, n);
                             }
                                
                             cnt++;
                             // A value of -1 is replaced by the 1-based position. For example,
                             // items for Id, an empty slot and Name, both with value -1, give Id =
                             // 1 and Name = 3.
                             if ("-1".equals(value)) {
                                 value = Integer.toString(cnt);
                             }
                             
                             Constant cst = new Constant(scope, item, value, "", jbcName, null, null);
                             this.constants.add(cst);
                         }
                    }                   
                    tableName = tdjson.getTableName();                    
                    name = tdjson.getCustomTableName();
                } catch (Exception e) {                  
                    // Errors in the JSON form are reported as a parser exception.
                    throw new ComponentParserException(LineNo, "Wrong table definition : " + (name != null ? name : e.getLocalizedMessage()), e);
                }


            } else {
				// Brace form: the counter's current line becomes the reported line, and the
				// caller's deprecation and annotations are recorded before the block is read.
				LineNo = lc.lineNo;
				//TODO add deprecation date and give the table as param to avoid a bad name when parsing deprecation annotation
				deprecation = Features.Deprecation.find(deprecationText);

				if ( annotations != null )
					this.annotations.addAll(annotations);
				try {
					String fullDef = consumeBlock(firstLine, lc, reader);
					fullDef = fullDef.trim();
					char[] separators = {'{','}'};
					// The pieces are used as the header (def[0]), the table-name line (def[1]) and
					// the link or fields body (def[2]).
					String[] def = cleverSplit(fullDef, separators);

					this.scope = Features.Scope.find(def[0]);

					// clean up definition
					while( def[0].indexOf("  ") >= 0 )
						def[0] = def[0].replace("  ", " ");

					// Runs of spaces are collapsed first, so the header must be exactly three
					// words, such as "public table Accounts"; the last word becomes the name.
					String[] init = def[0].split(" ");

					if (  init.length != 3 )
						throw new ComponentParserException(LineNo, "Wrong table definition : " + def[0]);

					//TODO need a better check for the common definition
					this.description = description;
					this.name = init[init.length-1];

					CommentAndLineAndAnnotation c = seperateComment(def[1]);
					// The t24 line must carry a non-empty name without spaces after ':', e.g.
					// "t24: ACCOUNT". These exceptions are caught below and rethrown wrapped with
					// the table name.
					if ( c.line.startsWith("t24")) {
						int idx = c.line.indexOf(':');
						if ( idx > 0 ) {
							this.tableName = c.line.substring(idx+1).trim();
						}
						if ( this.tableName == null || this.tableName.length() == 0 )
							throw new ComponentParserException(LineNo, "Missing table name in '" + c.line + "'. Syntax is t24:<tableName>");
						if ( this.tableName.contains(" "))
							throw new ComponentParserException(LineNo, "Invalid table name in '" + c.line + "'");
					};

					if ( def.length > 2) {
						c = seperateComment(def[2]);
						// A link body ends parsing without reading any constants. A trailing
						// ".table" is removed from the target, so "link: OTHER.table" gives
						// "OTHER".
						if ( c.line.startsWith("link")) {
							int idx = c.line.indexOf(':');
							if ( idx > 0 ) {
								this.linkedTableName = c.line.substring(idx+1).trim();
								// remove trailing .table
								if ( this.linkedTableName.endsWith(".table"))
									this.linkedTableName = this.linkedTableName.substring(0, this.linkedTableName.length() - ".table".length());
							} else {
								throw new ComponentParserException(LineNo, "Invalid link name in '" + c.line +  "'");
							}
							// No more processing
							return this;
						}
					}

					if ( def.length > 2 ) {
						String[] fields = cleverSplit(def[2], new char[]{','});
						for (String field : fields) {
							c = seperateComment(field);
							String[] detail = c.line.split("=");
							String description_ = c.comment;
							// The value is the text after the last '=', and the name is the last
							// word before the first '='. A field without '=' uses its whole line
							// for both.
							String value = detail[detail.length-1].trim();

							String[] nameAndJbcName = detail[0].split(" ");
							String name_ = nameAndJbcName[nameAndJbcName.length-1].trim();
							String jbcName = null;
							// The jBC name is read only when '(' comes after at least one
							// character, and the closing parenthesis is optional.
							int idx = name_.indexOf("(");
							if ( idx > 0 ) {
								jbcName = name_.substring(idx+1).trim();
								name_ = name_.substring(0, idx);
								if (jbcName.endsWith(")")) {
									jbcName = jbcName.substring(0, jbcName.length()-1).trim();
								}
							}
							Constant cst = new Constant(scope, name_, value, description_, jbcName, null, null);
							this.constants.add(cst);
						}
					}
				} catch (Exception e) {
					throw new ComponentParserException(LineNo, "Wrong table definition : " + (name != null ? name : e.getLocalizedMessage()), e);
				}
            }

		return this;
	}


	/**
	 * Matching is by substring, so any field name containing an audit name counts; e.g.
	 * "PAY.DATE.TIME" matches "DATE.TIME".
	 */
	public boolean isAuditField(String fieldName) {
		for (String audit : auditFields) {
			if ( fieldName.contains(audit) )
				return true;
		}
		return false;
	}
	
	/**
	 * Appends a constant with the table's current scope and returns it to the caller.
	 */
	public Constant addNewConstant(String name, String jBCName,String val,String description) {
		Constant auditConstant = new Constant(scope, name, val, description, jBCName, null, null);
		constants.add(auditConstant);
		return auditConstant;
	}

	/**
	 * Audit field names used by isAuditField; the JSON auditFields entry expands to these same
	 * nine names.
	 */
	private static String[] auditFields = {"RECORD.STATUS",
			"CURR.NO",
			"INPUTTER",
			"DATE.TIME",
			"AUTHORISER",
			"CO.CODE",
			"DEPT.CODE",
			"AUDITOR.CODE",
			"AUDIT.DATE.TIME"};

	/**
	 * Prints the brace form. A link line replaces the fields block, and each constant is written
	 * on its own line as its name, an optional (jBCName) and "= value", with no commas between
	 * fields.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(commentFromString(description));
		if ( deprecation != null && !deprecation.equals(Features.Deprecation.NONE) ) {
			sb.append("\n");
			sb.append(deprecation);
			sb.append("\n");
		}
		sb.append(scope).append(" table ").append(name).append(" {");
		sb.append("\n   t24: ").append(tableName);
		if ( linkedTableName != null ) {
			sb.append("\n   link: " + linkedTableName);
		} else {
			sb.append("\n   fields:{");
			boolean first = true;
			for (Constant cst : constants) {
				sb.append("\n       ").append(cst.name);
				if ( cst.jBCName != null && cst.jBCName.length() > 0) {
					sb.append("(").append(cst.jBCName).append(")");
				}
				sb.append(" = ").append(cst.getValue());
			}
			sb.append("\n   }");
		}
		sb.append("\n}");
		return sb.toString();
	}

	@Override
	public Table clone() {
		return new Table(scope, name, description, tableName, LineNo, constants, deprecation, annotations);
	}

	@Override
	public String getShortDescription() {
		return scope + " table " + name;
	}

	/**
	 * Tables are equal by name alone; scope, table name and constants are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if ( obj instanceof Table )
			return ((Table)obj).name.equals(this.name);
		return false;
	}

	/* Converts the string field name to camel case format*/
    private String camelCase(String str, boolean isfirstUpper) {
        // Lowercases the input, keeps only ASCII letters and digits, and uppercases the first kept
        // character after each dropped one, e.g. "CURR.NO" gives "CurrNo". A digit uses up the
        // capital, so "A.1B" gives "A1b".
        char[] ch = new char[str.length()];
               
        str=str.toLowerCase();

        boolean is_first = isfirstUpper;
        char vch;
        int vPos = 0;
        for (char c: str.toCharArray()) {             
            if (isLetterOrDigit(c)) {
                if (is_first) {
                    vch = Character.toUpperCase(c);
                    is_first = false;
                } else {
                    vch = c;
                }
                ch[vPos++] = vch;
            } else {
                is_first = true;
            }              
        }
        return new String(ch, 0,vPos); 
    }
    
    private static boolean isLetterOrDigit(char c) {
        return (c >='a' && c<='z') || (c >='A' && c<='Z') || (c >='0' && c <= '9');
    }
}
