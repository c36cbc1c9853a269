package com.fendenor.tafj.component;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.Analyser;
import com.fendenor.tafj.basic.BasicCompiler;
import com.fendenor.tafj.basic.BasicConstants;
import com.fendenor.tafj.basic.Translator;
import com.fendenor.tafj.basic.intern.EquateData;
import com.fendenor.tafj.basic.intern.InsertData;
import com.fendenor.tafj.basic.intern.LabelData;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.basic.intern.WhereData;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class Incorporator 
{
	private Analyser analyser;
	private Translator translator;
	private HashMap<String, Path> inserts = new HashMap<>();
	private BasicFile fileBasic = null;
	/**
	 * Indexed by INCORPORATE_ACTION ordinal. Entries stay null until loadExceptions reads the
	 * file, and isException treats null as "nothing excluded".
	 */
	private final String[] exceptions = new String[INCORPORATE_ACTION.values().length];
	private final static transient Logger logger = LoggerFactory.getLogger("COMPILER");
	private int remainingInserts = 0;
	
	/**
	 * Defines what elements to incorporate in the basic program
	 */
	public enum INCORPORATE_ACTION
	{
		ALL(""),
		METHOD("methods"),
		TABLES("tables"),
		VARIABLES("properties"),
		CONSTANTS("constants");
		
		private final String stringValue;
		private INCORPORATE_ACTION(String stringValue)
		{
			this.stringValue = stringValue;
		}
		
		@Override
		public String toString()
		{
			return stringValue;
		}
		
		public int toInt()
		{
			return ordinal();
		}
	}
	
	public static void main(String[] args) 
	{
	    // manual test entry point
		System.setProperty("tafj.home", "/home/developer/tafj_dev");
		File file = new File("/home/developer/globus/DEV_COMP/SL.BP/SL.ACCBAL.UPDATE.b");
		
		TAFJSystem.init(new String[]{"-cf", "tafj"}, null);
		Incorporator incorporator = new Incorporator();
		try 
		{
			incorporator.incorporateFully(file);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void init(int uniqueId, HashMap<String, Path> inserts, File file)
	{
		if(inserts != null)
		{
	        this.inserts = inserts;
		}
		TAFJSystem.setProjectUniqueId(uniqueId);
		loadExceptions();
		fileBasic = new BasicFile(file);
		// initialize needed static data
		StaticContext.getInstance().init(1, false, null);

		// run 'half' the compiler (avoids code generation)
		// the analyser will be re-used intensively later on
		BasicCompiler compiler = new BasicCompiler(null, false);
		analyser = compiler.initAnalyser(fileBasic); 
		// Order matters: the cache is cleared, the analyser gets this insert table, and only then
		// is the cache initialised from it.
		compiler.clearInsertCache();
		analyser.tableInsert = this.inserts;
		compiler.initInsertCache();
		
		// run the parser (will not translate)
		translator = compiler.getTranslator();
		// The additional inserts must be set before parse so that insert lookups during parsing
		// can see them.
		translator.setAdditionalInserts(inserts);
		translator.parse(fileBasic, analyser);
	}
	
	/**
	 * This method will build the properties and exception arrays 
	 * out of the .incorporationExceptions file, if it exists in the
	 * configuration directory.
	 */
	private Properties loadExceptions()
	{
		File folder = TAFJSystem.getInstance().getConfFolder();
	    if(!folder.exists() || !folder.canRead())
	    {
	    	return null;
	    }
	    
	    File file = new File(folder, ".incorporationExceptions");
	    
	    if(!file.exists() || !file.canRead())
	    {
	    	return null;
	    }
	    
	    Properties userProperties = new Properties();
		InputStream in = null;
		try
		{
			// Open the properties file as an input stream
			in = new FileInputStream(file);
			// Load the properties from the user file
			userProperties.load(in);
						
			// build exceptions array
			String excep;
			for(INCORPORATE_ACTION ia : INCORPORATE_ACTION.values())
			{
				String property = userProperties.getProperty(ia.toString());
				if(property == null)
				{
					excep = "";
				}
				else
				{
					// The value is wrapped in commas so isException can match whole names. For
					// example "F.READ,F.WRITE" becomes ",F.READ,F.WRITE,", which contains
					// ",F.READ," but not ",READ,".
					excep = "," + property + ",";
				}
				exceptions[ia.toInt()] = excep;
			}
			
			return userProperties; // the loading went well, return the properties
		}
		catch(Exception e)
		{
			logger.error("failed to load exceptions file", e);
		}
		finally
		{
			// close the stream
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException ignore){}
			}
		}
		
		return null; // there was an error
	}
	
	/**
	 * Splits the specified text using the given delimiter. This version of split understands <i>nested</i> parenthesis, etc.
	 * that is eventually present in the source text. E.g. it would not cut into:  MAT CUSTOM.FIELD.ARRAY<5> ,X
	 */
	private String[] cleverSplit(String text, char sep)
	{
		ArrayList<String> list = new ArrayList<String>();
		int n = 0, chunkStart = 0;
		int skipUntil = 0;
		// Holds the expected closing character for each open '(' or '<'. Nesting deeper than 99
		// levels goes past the array.
		char[] corre = new char[100];
		char insid = ' ';
		boolean in = false;
		for(char c : text.toCharArray())
		{
			// we'll skip everything found within quotes
			if(in)
			{
				if(c == insid)
				{
					in = false;
				}
			}
			else
			{
				if(c == '\'' || c == '\"')
				{
					in = true;
					insid = c;
					// n must track the character index, and the continue skips the increment at
					// the bottom of the loop.
					n++; // we need to increment here because of the 'continue' below
					continue;
				}
				
				// The closing character is checked before any opening one, so a matching ')' or
				// '>' pops a level instead of being read as new input.
				if(skipUntil > 0 && c == corre[skipUntil])
				{
					skipUntil--;
				}
				else
				{
					if(c == '(')
					{
						skipUntil++;
						corre[skipUntil] = ')';
					}
					else if(c == '<')
					{
						skipUntil++;
						corre[skipUntil] = '>';
					}
					else if(c == sep && skipUntil == 0)
					{
						String subString = new String(text.toCharArray(), chunkStart, n - chunkStart).trim();
						
						list.add(subString);
						chunkStart = n + 1; 
					}
				}
			}
			n++;
		}
		// Adds the text after the last separator. Empty text gives an empty array, and a trailing
		// separator adds no empty element.
		if(chunkStart < text.toCharArray().length)
		{
			String subString = new String(text.toCharArray(), chunkStart, text.toCharArray().length - chunkStart).trim();
			list.add(subString);
		}
		return list.toArray(new String[0]);
	}
	
	/**
	 * Incorporates (and removes) all inserts from the given file. Saves the file to disk.
	 * @param file The file to incorporate.
	 * @throws IOException If the save fails.
	 */
	public void incorporateFully(File file) throws IOException
	{
		if(analyser == null)
		{
		   // When init was not called, the class loader's hash code is used as the project id,
		   // with no extra inserts.
		   init(this.getClass().getClassLoader().hashCode(), new HashMap<String, Path>(), file);
		}
		
		LegacyDocument document = new LegacyDocument(file);
		incorporate(document, INCORPORATE_ACTION.ALL);
		
		verifyInserts(document);
		FileWriter writer = new FileWriter(file);
		writer.write(document.get());
		writer.flush();
		writer.close();
	}
	
	public int getNbRemainingInserts()
	{
		return remainingInserts;
	}
	
	/**
	 * Incorporates all inserts (unless listed in the exceptions file) into the
	 * document. Basically the idea is to analyze the using the compiler and
	 * replace all that was seen within insert files with the code from the
	 * insert itself (very roughly).<br />
	 * The incorporation will be done in reverse order (last incorporated will
	 * be the first insert found in the file). This is to be able to 'blindly'
	 * shift line numbers down in the original source and avoid to re-read the
	 * file every time.
	 * @param document The document to incorporate the elements into.
	 */
	public void incorporate(LegacyDocument document, INCORPORATE_ACTION initialAction)
	{
		// this will obtain a list of items to validate and wipe the insert table
		Analyser.ComponentIncorporationItem[] items = analyser.validateComponentRulesAndClear(true);
		
		if(items == null)
		{
			return;
		}
		// Items are applied from the last one in sorted order back to the first, so each edit only
		// moves text after the items still waiting and their recorded lines and columns stay
		// valid.
		Arrays.sort(items);
        int shiftCount = items.length;
		
		// we will need to shift line numbers...
        int shiftMethodsStart = 0;
        int shiftCurrent = Integer.MAX_VALUE;
        int shiftLast = 0;
        String nl = null;
        
        // go backwards from there...
        for(int i = shiftCount - 1; i >= 0; i--)
        {
        	Analyser.ComponentIncorporationItem item = items[i];

        	if(item.type != Analyser.ValidationItemType.INSERT)
        	{
        		// only keep the items matching the requested action
        		switch(initialAction)
        		{
        			case METHOD: if(item.type != Analyser.ValidationItemType.CALL) continue; break;
        			case TABLES: if(item.type != Analyser.ValidationItemType.IOCALL) continue; break;
        			case VARIABLES: if(item.type != Analyser.ValidationItemType.COMMON) continue; break;
        			case CONSTANTS: if(item.type != Analyser.ValidationItemType.EQUATE) continue; break;
        			default: break;
        		}
        		
        		// discard the items listed in the exceptions file
        		if(isException(item))
        		{
        			continue;
        		}
        		
        		try 
        		{
        			// shift line?
        			int line = item.line;
        			// Items on or after the earliest rewritten line are moved down by the number
        			// of lines that earlier get/set rewrites added (shiftMethodsStart).
        			if(line >= shiftCurrent)
        			{
        				line += shiftMethodsStart;
        			}
        			
					int lineOffset = document.getLineOffset(line); // offset in the file
    				int lineLength = document.getLineLength(line); // length in the file, current line+line termination
    				
    				// get newline character (first time)
    				if(nl == null)
    				{
    					// The first item's line sets the delimiter used for all inserted text. The
    					// document's first legal delimiter is used when that line has none.
    					nl = document.getLineDelimiter(line);
    					if(nl == null)
    					{
    						nl = document.getLegalLineDelimiters()[0];
    					}
    				}
    				int lineLengthWithoutDelimiter = lineLength - nl.length();
    				String mbi = nl + "* Before incorporation : ";
    				String sMbi = mbi;
    				String _line = document.get(lineOffset, lineLengthWithoutDelimiter); // current line inside file
    				
    				// count the extra columns taken by tab characters up to the item's column
    				int tabLength = 0, cur = 0;
    				for(char c : _line.toCharArray())
    				{
    					if(c == '\t')
    					{
    						// Tabs are expanded to 8-column stops, because item.col counts
    						// expanded columns. A tab at column 3 adds 4 extra columns and moves
    						// cur to 8, and poss = col - tabLength turns the column back into a
    						// character index in _line.
    						int len = (8 - (cur % 8) - 1);
    						tabLength += len;
    						cur += len + 1;
    					}
    					else
    					{
    						if(cur >= item.col)
    						{
    							break;
    						}
    						cur++;
    					}
    				}
    				
    				// build the new text
    				String oldTextWithSpaces = item.oldText;
    				String newText = item.newText;
    				boolean inlineReplace = false;
    				int poss = item.col - tabLength;
    				int deleteLength = item.oldText.length();
    				
    				if(item.type == Analyser.ValidationItemType.CALL || item.type == Analyser.ValidationItemType.IOCALL)
    				{
    					// Searches back from the item toward the start of the line for the CALL
    					// keyword. For a plain CALL, deleteLength then grows to cover "CALL " and
    					// any text up to the routine name.
    					int idx = _line.lastIndexOf("CALL ", poss);

    					// determine start of 'CALL '
    					if(idx >= 0)
    					{
    						if(item.type == Analyser.ValidationItemType.IOCALL)
    						{
    							// Finds the call's parenthesised argument list, matching nested
    							// pairs. Line breaks inside the arguments are removed.
    							int open = document.cleverFind(new char[]{'('}, Character.valueOf(')'), lineOffset + poss, 1);
    							int close = document.cleverFind(new char[]{')'}, Character.valueOf('('), open + 1, 1);
    							String arguments = document.get(open + 1, close - open - 1).replace(nl, "");
    							String afterArguments = document.get(close + 1, (lineOffset + lineLengthWithoutDelimiter - close - 1)).replace(nl, "");
    							// params are zero-based, in the order the arguments appear in the
    							// original call. Each routine below maps its own positions:
    							// params[2] takes the result, and the others become arguments.
    							String[] params = cleverSplit(arguments, ',');
    							int o = newText.indexOf('(');
    							if(o > 0) newText = newText.substring(0, o);
    							
    							if(item.oldText.equals("F.READ"))
    							{
    								newText = params[2] + " = " + newText + "(" + params[1] + ", " + params[4] + ")";
    							}
    							else if(item.oldText.equals("CACHE.READ"))
    							{
    								newText = params[2] + " = " + newText + "(" + params[1] + ", " + params[3] + ")";
    							}
    							else if(item.oldText.equals("F.WRITE"))
    							{
    								newText = newText + "(" + params[1] + ", " + params[2] + ")";
    							}
    							else if(item.oldText.equals("F.READU"))
    							{
    								newText = params[2] + " = " + newText + "(" + params[1] + ", " + params[4] + ", " + params[5] + ")";
    							}
    							else if(item.oldText.equals("F.DELETE"))
    							{
    								newText = newText + "(" + params[1] + ")";
    							}
    							
    							// nothing is deleted, the new code is inserted before the original line
    							newText += afterArguments + sMbi;
    							// A zero delete length keeps the original call text in the
    							// document.
    							deleteLength = 0;
    						}
    						else
    						{
    							deleteLength += (poss - idx);
    						}
    						
    						poss = idx;
    					}
    				}
    				
    				// common block
    				if(item.type == Analyser.ValidationItemType.COMMON)
    				{
    					boolean changeToGet = newText.indexOf(".set") > 0;
    					
    					int tmp_poss = document.cleverFind(new char[] {'='}, null, lineOffset + poss, 1, Character.valueOf('\n'));
    					if(tmp_poss > 0)
    					{
    						char op = document.getChar(tmp_poss -1);
    						if(op == '+' || op == '-' || op == '*' || op == '/' || op == ':')
    						{
    							// compound assignment (e.g. +=): rewrite it as a plain assignment and process this item again
    							String siffix = document.get(lineOffset + poss + oldTextWithSpaces.length(), tmp_poss -1 - (lineOffset + poss + oldTextWithSpaces.length())).trim();
    							document.replace(tmp_poss -1, 2, "= " + oldTextWithSpaces + " " + op);
    							// The loop decrements i next, so this makes the same item be
    							// processed again against the rewritten plain assignment.
    							i++;
    							// now fix the new text
    							poss = tmp_poss - lineOffset + 1;
    							newText = item.newText.replace(".set", ".get");
    							if(newText.endsWith(">"))
    							{
    								newText = newText.substring(0, newText.length() -1);
    							}
    							if(!newText.endsWith(")"))
    							{
    								newText += ")";
    							}
    							if(siffix.length() > 0)
    							{
    								if(siffix.startsWith("("))
    								{
    									newText = newText.substring(0, newText.length() - 2) + siffix;
    								}
    								else
    								{
    									newText += siffix;
    								}
    							}
    							  							
    							changeToGet = false;
    						}
    					}
    					
    					String matArgument = null;
    					boolean isMat = false;
						// A trailing "(>" in newText marks a dimensioned (MAT) access whose index
						// must be copied from the source.
						if(newText.endsWith("(>"))
						{
							// detects MAT usage and removes possible spaces if no MAT given
							isMat = true;
							int pendingOldText = lineOffset + poss + oldTextWithSpaces.length(); // oldText position + space
							int save = pendingOldText;
							while(document.getChar(pendingOldText) == ' ') pendingOldText++;
							// With no '(' after the name, the variable is used as a whole array.
							// Only MATBUILD, MATPARSE or an assignment to an empty string are
							// rewritten then, and other cases go on with the generic handling.
							if(document.getChar(pendingOldText) != '(')
							{
								// process MATBUILD and MATPARSE construct
								if(processMATs(document, _line, lineOffset, poss, oldTextWithSpaces, newText, document.getLineDelimiter(line)))
								{
									continue;
								}
							}
							
							deleteLength += (pendingOldText - save);
							
							int arg_start = pendingOldText;
							int arg_end = document.cleverFind(new char[] {')', nl.charAt(0)}, Character.valueOf('('), arg_start + 1, 1, Character.valueOf('\n'));
							// Drops the trailing '>'. The ')' is added only when the access is not
							// an assignment, because an assignment gets its value argument
							// appended later.
							newText = newText.substring(0, newText.length() - 1) + (changeToGet ? "" : ")");
	
							if(arg_end > 0 && document.getChar(arg_end) == ')')
							{
								// multiple choices: only a variable OR an expression, eg: ZERO.AMOUNTS<STMT.AMOUNT, 1, SC> OR ZERO.AMOUNTS < I, J > OR (A+B)<12>
								
								// trying to determine whether this must be inlined
								int inPos = _line.indexOf(oldTextWithSpaces);
								int commaAfter = -1;
								int openBefore = -1;
								if(inPos > 0)
								{
									commaAfter = _line.substring(inPos).indexOf(",");
									openBefore = _line.substring(0, inPos).indexOf("(");
								}
								
								// The access is replaced inline only when a comma follows it on
								// the line, which marks it as an argument inside a call.
								if(openBefore < inPos && commaAfter > 0)
								{
									inlineReplace = true;
								}
								matArgument = document.get(arg_start + 1, arg_end - arg_start - 1);
								// The deleted span now covers the spaces, the parenthesis and the
								// index text, so the whole "NAME (i,j)" is replaced.
								deleteLength += (arg_end - arg_start + 1);
							}
						}
						
						int end = 0;
						String space = null;
						for(;;)
						{
							int charOffset = lineOffset + poss + deleteLength + end;
							if(document.getChar(charOffset) == ' ') end++;
							else
							{
								break;
							}
						}
						// A '<...>' after the name is a field reference. It is kept in `space` and
						// removed from the source with any spaces before it.
						if(document.getChar(lineOffset + poss + deleteLength + end) == '<')
						{
							int close = document.cleverFind(new char[]{'>'}, null, lineOffset + poss + deleteLength + end, 1, Character.valueOf('\n'));
							if(close > 0)
							{
								space = document.get(lineOffset + poss + deleteLength + end, close - (lineOffset + poss + deleteLength + end) + 1);
								deleteLength += (space.length() + end);
							}
						}
						
						// 8 is the length of ".get/set"; pos1 + 1 keeps the dot. For example
						// "X.get/set(" becomes "X.get(" or "X.set(". With textLen 4 only the "get"
						// or "set" word is swapped.
						int textLen = 8;
						int pos1 = 0;
						if(space == null)
						{
							pos1 = newText.indexOf(".get/set");
							boolean contains = pos1 > 0;
							
							// search lines backwards search for 'CALL'
							if(!contains)
							{
								int atCursor = document.cleverFind(new char[]{'('}, Character.valueOf(')'), lineOffset + poss, -1);
					    		if(atCursor >= 0)
					    		{
					    			int lineMinus = document.getLineOfOffset(atCursor);
					    			// shiftMethodsStart counts added lines only while items stay
					    			// within the same enclosing call line. A different line resets
					    			// the count.
					    			if(lineMinus != shiftLast + shiftMethodsStart)
					    			{
					    				shiftLast = lineMinus;
					    				shiftMethodsStart = 0;
					    			}
					    			String lineToCheck = document.get(document.getLineOffset(lineMinus), document.getLineLength(lineMinus)).trim();
					    			
					    			if(lineToCheck.startsWith("CALL"))
									{
										contains = true;
										textLen = 4; // replace 'set' or 'get', don't try to replace the '<'
						    			pos1 = newText.indexOf(".get");

						    			if(pos1 < 0)
						    			{
						    				textLen = 4; // replace 'set' or 'get', don't try to replace the '<'
						    				pos1 = newText.indexOf(".set");
						    			}
									}
					    		}
							}
							else
							{
								int atCursor = document.cleverFind(new char[]{'('}, Character.valueOf(')'), lineOffset + poss, -1);
					    		if(atCursor >= 0)
					    		{
					    			int lineMinus = document.getLineOfOffset(atCursor);
					    			if(lineMinus != shiftLast + shiftMethodsStart)
					    			{
					    				shiftLast = lineMinus;
					    				shiftMethodsStart = 0;
					    			}
					    		}
							}
							
							if(contains)
							{
								String replaceWithGet, replaceWithSet;
								
								replaceWithGet = newText.substring(0, pos1 + 1) + "get" +  newText.substring(pos1 + textLen);
								replaceWithSet = newText.substring(0, pos1 + 1) + "set" +  newText.substring(pos1 + textLen);
								
								String argument = "tmp." + oldTextWithSpaces;
								
								if(isMat)
								{
									argument += "." + matArgument.replace(" ", "").replace(",", ".");
								}
								
								String getLine = null;
								String setLine = null;
								int cut;
								
								// A MAT access passed by reference is wrapped in a temporary
								// variable: a get call before the statement and a set call after
								// it, so the callee's changes are written back.
								if(isMat && inlineReplace == false)
								{
									// make a set - get call
									cut = replaceWithSet.lastIndexOf(')');
									setLine = replaceWithSet.substring(0, cut) + matArgument + ", " + argument + ")";
									cut = replaceWithGet.lastIndexOf(')');
									getLine = replaceWithGet.substring(0, cut) + matArgument  + ")";
								}
								else
								{
									cut = replaceWithGet.lastIndexOf('(');
									getLine = replaceWithGet.substring(0, cut + 1);
									getLine += ")";
									
									cut = replaceWithSet.lastIndexOf('(');
									setLine = replaceWithSet.substring(0, cut + 1);
									setLine += argument;
									setLine += ")";
								}
			
					    		int start, end2, endline;
					    		// The whole statement, from the line holding the opening '(' to
					    		// the line after the matching ')', is replaced, so multi-line
					    		// calls are rewritten as a unit.
					    		int atCursor = document.cleverFind(new char[]{'('}, Character.valueOf(')'), lineOffset + poss, -1);
					    		if(atCursor == -1)
					    		{ 
					    			System.out.println("Cannot handle " + _line);
					    			continue; 
					    		}
					    		start = document.getLineOfOffset(atCursor);
					    		int s = document.getLineOffset(start);
					    		// shiftCurrent holds the earliest line touched by a rewrite. Only
					    		// items at or after it need shifting.
					    		if(shiftCurrent > start)
					    		{
					    			shiftCurrent = start; // the call was done on an earlier line than previous - set new line
					    		}
					    		
					    		// search lines forward search for ')'
				    			atCursor = document.cleverFind(new char[]{')'}, Character.valueOf('('), lineOffset + poss, 1);
					    		if(atCursor == -1)
					    		{ 
					    			System.out.println("Cannot handle " + _line);
					    			continue; 
					    		}
				    			endline = document.getLineOfOffset(atCursor) + 1;
				    			end2 = document.getLineOffset(endline);
				    			String inBetween = document.get(s, end2 - s);
					    		
					    		String theNewCode;
			                    if(inlineReplace == false)
			                    {
					    			theNewCode = argument + " = " + getLine;
					    			
					    			theNewCode += nl;
					    			// poss is made relative to the start of inBetween, so the
					    			// access can be swapped for the temporary name inside the
					    			// copied text.
					    			poss = lineOffset + poss - s;
					    			
					    			theNewCode += inBetween.substring(0, poss) + argument + inBetween.substring(poss + deleteLength);
					    			theNewCode += setLine;
					    			theNewCode += nl;
			                    }
			                    else
			                    {
			                    	theNewCode = inBetween.replace(oldTextWithSpaces, getLine);
			                    }
			                    
			                    replaceInDoc(document, s, end2 - s, theNewCode, theNewCode.endsWith(mbi) ? sMbi.length() : 0);
			                    
					    		endline = document.getLineOffset(endline + 2);
			                    
			                    boolean addtmpUsed = !inlineReplace;
			                    if(addtmpUsed)
			                    {
			                    	// Each non-inline rewrite adds a get line before the
			                    	// statement, so later items on or after shiftCurrent move down
			                    	// by one more line.
			                    	shiftMethodsStart++;
			                    }
			                    continue;
    						}
    					}
    					
    					if(changeToGet)
    					{
    						// the value is assigned: turn the expression on the right side into a set call
    						ExpressionResult res = null;
    										
    						if(space != null)
    						{
    							// inside a block there is a substitution
    							String t2 = newText;
    							int open = t2.lastIndexOf('(');
    							if(open > 0)
    							{
    								t2 = t2.substring(0, open + 1) + (matArgument != null ? matArgument : "") + ")";

    								int p = t2.indexOf(".set");
        							// Turns ".set" into ".get" by replacing the 's', for example
        							// "X.set(" becomes "X.get(".
        							t2 = t2.substring(0, p + 1) + "g" + t2.substring(p + 2);
        							
    								res = getExpression(document, lineOffset + poss + deleteLength, nl);
    								
    		                    	if(newText.endsWith(")")) newText = newText.substring(0, newText.length() -1);
    								// Read-modify-write through tmp: read the record, assign the
    								// field reference in tmp, then set the whole value back.
    								newText = "tmp = ''; tmp=" + t2 + "; tmp" + space + "=" + res + "; " + newText  + (matArgument != null ? matArgument + ", " : "") + "tmp)";
    							}
    						}
    						else
    						{
    							// either push an expression to an index table, or take a dynamic arrays value (or even part of it)
    							if(newText.endsWith(")")) newText = newText.substring(0, newText.length() -1);
    							
    							res = getExpression(document, lineOffset + poss + deleteLength, nl);
    							
    							// An expression holding ELSE (for example a locate with an ELSE
    							// branch) is split into a block closed by END ELSE ... END.
    							int poss2 = res.toString().indexOf("ELSE");
    							if(poss2 > 0)
    							{
    								StringBuffer sb = new StringBuffer();
    								sb.append(res.toString().substring(0, poss2 - 1)).append(")").append(nl);
    								sb.append(" END ELSE " + nl);
    								sb.append(res.toString().substring(poss2 + 4));
    								sb.append(nl);
    								sb.append(" END ");
    								
    								newText += sb.toString();
                                    newText = nl + newText;
                                }
    							else
    							{
    								newText += (matArgument != null ? matArgument + ", " : "") + res + ")";
    							}
                            }
    						
    						// res.IntValue is the offset of the last character of the expression,
    						// so the length reaches through that character.
    						replaceInDoc(document, lineOffset + poss, res.IntValue - (lineOffset + poss) + 1, newText, 0);
    						continue;
                        }
    					
    					if(matArgument != null)
                        {
    						// insert argument in method call
    						if(newText.endsWith(")"))
    						{
                                newText = newText.substring(0, newText.length() - 1);
                            }
    						newText += matArgument + ")";
                        }
    					
	                    if(space != null)
	                    {
	                        newText += space;
	                    }
	                    
	                    String sss = newText;
	                    if(sss.indexOf(".get") > 0 || sss.indexOf(".set") > 0)
	                    {
	                       // here we want to analyse the preceding expression and discard some useless text
	                       // for instance: DIM A(2); IF A(i) EQ P THEN ... would generate: IF A(i).get.(2) EQ P THEN...
	                       // so 'A' and '(2)' has to be removed
	                	   newText = doFunctionsCheck(newText, _line, poss);
	                    	
	                	   // DEL on a field is rewritten as get into tmp, DEL on tmp, then set.
	                	   // The whole line is replaced (poss 0, full length).
	                	   if(_line.trim().startsWith("DEL ") && newText.indexOf(".get/set") > 0)
	                	   {
	                		   // special case: delete ARR<i> (the replace works better when made again using get and set
	                		   // other situation is handled right ways with get or set
	                		  String t2 = newText.replace(".get/set", ".set");
	                		  String prefix1 = t2.substring(0, t2.indexOf("<"));
	                		  
	                		  t2 = newText.replace(".get/set", ".get");
	                		  String prefix0 = t2.substring(0, newText.indexOf("<"));
	                		  String prefix2 =  prefix0.substring(0, prefix0.indexOf("<"));
	                		  String post = newText.substring(newText.indexOf("<"));
	                		  newText = "tmp = ''; tmp = " + prefix2 + "; " + "DEL tmp" + post + "; " + prefix1.replace(")", ", tmp);");
	                		  poss = 0;
	                		  deleteLength = _line.length();
	                	   }
	                    }
	                    
	                    // replace the code at this point
	                    replaceInDoc(document, lineOffset + poss, deleteLength, newText, newText.endsWith(mbi) ? sMbi.length() : 0);
        			}
        			else
        			{
    					replaceInDoc(document, lineOffset + poss, deleteLength, newText, newText.endsWith(mbi) ? sMbi.length() : 0);
                    }
				}
        		catch (Exception e) 
        		{
					e.printStackTrace();
        		}
        	}
        }
        
        // Applied once after all items, to every CASE OTHERWISE in the document.
        document.replace("CASE\\s+OTHERWISE", "CASE 1");
	}

	/**
	 * Walks back from poss to the nearest '(' and then over the upper-case word before it. If that
	 * word is a known function name, the get form is used with an empty argument list.
	 */
	private String doFunctionsCheck(String newText, String _line, int poss)
	{
	   String theCurrent = "";
	   int poss1 = poss;
	   boolean skip = false, upperCase = false;
	   while(poss > 0)
	   {
		  char c = _line.charAt(poss);
		  if(skip == false)
		  {
			  if(c == '(')
			  {
				  skip = true;
				  poss1 = poss;
			  }
			  
			  poss--;
		  }
		  else if(c >= 'A' && c <= 'Z') 
		  {
			  // ok - still inside function name
			  poss--;
			  upperCase = true;
		  }
		  else if(upperCase == false && c == ' ')
		  {
			  // searching for the function (even in presence of spaces
			  poss--;
		  }
		  else
		  {
			  poss++;
			  if(poss < poss1)
			  {
				  theCurrent = _line.substring(poss, poss1).trim();
				  
				  // FUNCTIONS is read in groups of four, and the first entry of each group is the
				  // name compared.
				  for(int i=0; i < BasicConstants.FUNCTIONS.length; i+=4)
				  {
					 if(BasicConstants.FUNCTIONS[i].equals(theCurrent))
					 {
					    // here we have a match
					     String replaced = newText.replace(".get/set", ".get");
						 if(replaced.indexOf("()") < 0)
						 {
							// here we have a non-resolved function call
							String n1 = replaced.substring(replaced.indexOf(")") + 1);
							// Keeps only the text after the first ')' and puts "()" after the
							// method name.
							replaced =  replaced.substring(0, replaced.indexOf("(")) + "()" + n1;
						 }
						 return replaced;
				   	}
				}
			  }
			  break;
		  }
	   }
	   
	   return newText;
	}
	
	/**
	 * Returns true only when the document was rewritten, so the caller skips the item.
	 */
	private boolean processMATs(LegacyDocument document, String _line, int lineOffset, int poss, String oldTextWithSpaces, String newText, String nl)
	{
		// detect MATBUILD and MATPARSE (has to be 'LV<V-1>' => MAT LVARR = DYNAMIC.ARRAY
		// find the expression of this stuff, starting from the old text
		int assignPos = document.cleverFind(new char[] {'=', ';'}, null, lineOffset + poss + oldTextWithSpaces.length(), 1, Character.valueOf('\n'));
		// Finding ';' before any '=' means this statement has no assignment.
		if(assignPos >= 0 && document.getChar(assignPos) == ';')
		{
			assignPos = -1;
		}
		
		if(assignPos <= 0)
		{
			// check if 'MATBUILD' or 'MATPARSE' can be found
			boolean build = false;
			// MATBUILD and MATPARSE are looked up only before the item's position on the line.
			int i = _line.lastIndexOf("MATBUILD", poss);
			if(i < 0)
			{
				i = _line.lastIndexOf("MATPARSE", poss);  // no assignment or not initialized
				
				if(i < 0)
				{
					return false;
				}
			}
			else
			{
				build = true;
			}
			
			int froma = _line.indexOf(" FROM ", i);
			if(froma <= 0)
			{
				// MAT CORREL constructs are not handled here
				return false;
			}
			
			// get the text between MATPARSE and FROM
			int s = i, len = 0;
			
			String dynArrayUsed = null;
			int end = _line.indexOf(" ", froma + " FROM ".length());
			if(end < 0) end = _line.length();
			len = end - s;

			if(build)
			{
				// For MATBUILD the dynamic array is the text between the keyword and FROM,
				// skipping "MATPARSE "-length characters. For MATPARSE it is the word after FROM.
				dynArrayUsed = _line.substring(s + "MATPARSE ".length(), froma);
			}
			else
			{
				dynArrayUsed = _line.substring(froma + " FROM ".length(), end);
			}

			// perform the same FUNCTION check to remove the useless function call leading to 
			// the current assignment, i.e: DIM ARR(N); MATPARSE ARR FROM DATA
			// result must be: MAT ARR = DATA or MAT DATA = ARR, not someclass.method.get/set.rubbish.rubbish() = DATA.
			if(newText.endsWith(">") || newText.endsWith(")"))
			{
				String theCurrent = "";
				String nt = newText;
				nt = nt.substring(0, nt.length() - 1);
				String check = ".get/set";
				int poss2 = nt.lastIndexOf(check);
				if(poss2 < 0)
				{
					check= ".set";
					poss2 = nt.lastIndexOf(check);
					if(poss2 < 0)
					{
						check = ".get";
						poss2 = nt.lastIndexOf(check);
						if(poss2 < 0)
						{
							return false;
						}
					}
				}
				if(build)
				{
					theCurrent = dynArrayUsed + " = " + nt.substring(0, poss2) + ".getDynArrayFrom" + nt.substring(poss2 + check.length()) + ")";
				}
				else
				{
					theCurrent = nt.substring(0, poss2) + ".setDynArrayTo" + nt.substring(poss2 + check.length()) + dynArrayUsed + ")";
				}
				
				document.replace(lineOffset + i, len, theCurrent);
				return true;
			}
		}
		else
		{
			int newline = assignPos - lineOffset +1;
            while(_line.charAt(newline) == ' ')
            {
            	newline++;
                if(newline == _line.length())
                {
					return false;
                }
            }
            
            // The value must be an empty string literal, '' or "", for the clear rewrite to apply.
            if((_line.charAt(newline) == '\'' || _line.charAt(newline) == '"') && _line.charAt(newline+1) == _line.charAt(newline))
            {
            	// here we have an assignment to empty string after the current MAT construct
            	// we'll have to parse sth like MAT CUSTOM.FIELD.ARRAYS = ''
            	// check for 'MAT '
            	int i = _line.lastIndexOf("MAT ", poss);
            	if(i >= 0)
            	{
            		// also check that nothing happens before the 'MAT' text
            		String v = _line.substring(i + 3, poss);
            		// Only spaces may sit between "MAT" and the variable, otherwise the construct
            		// is left alone.
            		if(v.trim().length() == 0)
            		{
	                   // The length runs from "MAT" through the two quote characters.
	                   int len = newline + 2 - i;
	                   if(newText.endsWith(">") || newText.endsWith(")"))
	                   {
	                	   String nt = newText;
	                	   nt = nt.substring(0, nt.length() - 1);
	                	   String check = ".get/set";
	       				   int nt2 = nt.lastIndexOf(check);
	       				   if(nt2 < 0)
	       				   {
	       					   check= ".set";
	       					   nt2 = nt.lastIndexOf(check);
	       					   if(nt2 < 0)
	       					   {
	       						   check = ".get";
	       						   nt2 = nt.lastIndexOf(check);
	       						   if(nt2 < 0)
	       						   {
	       							   return false; // not handled
	       						   }
	       					   }
	       				   }
	                	   
						   document.replace(lineOffset + i, len, nt.substring(0, nt2) + ".clear" + nt.substring(nt2 + check.length()) + ")");
						   return true;   
	                   }
            		}
            	}
            }
		}

		return false;
	}

    /**
     * Returns wether an object on this translation unit matches the type of exception
     * it represents, and its name matches one of the exceptions named in the '.incorporationExceptions' file
     * 
     * @param object Object to discard when copying code.
     */       
	private boolean isException(Analyser.ComponentIncorporationItem object)
    {
    	boolean result;

    	String exception = "," + object.oldText + ","; // note the commas
    	
    	switch(object.type)
    	{
    		case CALL:
    			if(exceptions[INCORPORATE_ACTION.METHOD.toInt()] == null) return false;
    			result = exceptions[INCORPORATE_ACTION.METHOD.toInt()].contains(exception); 
    			break;
    		case COMMON:
    			if(exceptions[INCORPORATE_ACTION.VARIABLES.toInt()] == null) return false;
    			result = exceptions[INCORPORATE_ACTION.VARIABLES.toInt()].contains(exception); 
    			break;
    		case EQUATE:
    			if(exceptions[INCORPORATE_ACTION.CONSTANTS.toInt()] == null) return false;
    			result = exceptions[INCORPORATE_ACTION.CONSTANTS.toInt()].contains(exception); 
    			break;
    		case IOCALL:
    			if(exceptions[INCORPORATE_ACTION.TABLES.toInt()] == null) return false;
    			// For table calls the exception list is matched against the file name, not the
    			// routine name.
    			exception = "," + object.file + ",";
    			result = exceptions[INCORPORATE_ACTION.TABLES.toInt()].contains(exception); 
    			break;
    		default:
    			result = false;
    			break;
    	}

		return result;
    }
	
	
	/**
	 * Holds an expression text and the offset where it ends in the document.
	 */
	class ExpressionResult
	{
		/**
		 * IntValue is the offset of the last character of the expression in the document. It is 0
		 * when the search failed.
		 */
		private final String StringValue; 
		private final int IntValue; 
		private ExpressionResult(String s, int i)
		{
			StringValue = s;
			IntValue = i;
		}
		
		@Override
		public String toString()
		{
			return StringValue;
		}
	}

	/**
	 * Reads the text after the first '=' from iposs up to the next ';' or line end.
	 */
	private ExpressionResult getExpression(LegacyDocument document, int iposs, String nl)
	{
		String lexpression = "";
		int endOfExpressionOffset = 0;
		try
		{
    		// here we must determine the current expression to be pushed on the stack!
    		int i = document.cleverFind(new char[]{'='}, null, iposs, 1, Character.valueOf('\n'));
    		endOfExpressionOffset = document.cleverFind(new char[]{';', nl.charAt(0)}, null, i, 1);
    		if(document.getChar(endOfExpressionOffset) == nl.charAt(0))
    		{
    			// here we have an expression being the last piece of the line
    			endOfExpressionOffset--;
    		}
    		else if(document.getChar(endOfExpressionOffset) == ';')
    		{
    			// here we have an expression followed by ';' (e.g. ARR<IDX>= ... ; ARR<IDX+1> = ...
    			endOfExpressionOffset--;
    		}
    		
    		lexpression = document.get(i + 1, endOfExpressionOffset - i).trim();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return new ExpressionResult(lexpression, endOfExpressionOffset);
	}
	
	/**
	 * Errors are printed and not thrown, so one bad item does not stop the rest. correlLen is
	 * passed through to the document replace.
	 */
	private void replaceInDoc(LegacyDocument document, int offset, int length, String content, int correlLen)
	{
		String original = "N/A";
		try 
		{
			original = document.get(offset, length);
		}
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}

		try
		{
			document.replace(offset, length, content, correlLen);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Verifies the inserts used within the document and removes any insert that would not be used anymore.
	 * @param document The document to verify the inserts on.
	 * @return Returns wether an insert was removed from the document, based on the result of the test done.
	 */
	public boolean verifyInserts(LegacyDocument document)
	{
		// Re-parses the edited text so that usage flags reflect the incorporated code, not the
		// original source.
		fileBasic.setOriginalContents(document.get());
		BasicCompiler bc = new BasicCompiler(null, false);
		analyser = bc.initAnalyser(fileBasic);
		translator.parse(fileBasic, analyser);
		
		Set<String> inserts = new HashSet<String>();
		for(InsertData ins : analyser.getListInsert()) inserts.add(ins.nameInsert);
		HashSet<String> usedInserts = new HashSet<String>();
		
		// common
		Collection<VariableData> vars = analyser.listVariable.getVariableTable().values();
		for(VariableData vd : vars)
		{
			// These two names never mark an insert as used.
			if((vd.isCommon && vd.isUsed == true) && !"RUNNING.IN.JBASE".equals(vd.nameVariable))
			{
				// this variable must have been retrieved from an insert (no declaration zone!) or else, declared(?)
				Vector v = vd.whereCommon;
				if(v != null && v.size() > 0)
				{
					// The first location where the common variable appears names the file it came
					// from.
					String cf = (((WhereData)v.firstElement())).nameFile;
					if(usedInserts.contains(cf) == false)
					{
						if(inserts.contains(cf))
						{
							usedInserts.add(cf);
						}
					}
				}
			}
		}
		
		// equates
		for(EquateData eq : analyser.getListEquate().getEquateTable().values())
		{
			if(eq.isUsed == true && !"C$SYSDIM".equals(eq.nameEquate))
			{
				String cf = eq.nameFile;
				if(usedInserts.contains(cf) == false)
				{
					if(inserts.contains(cf))
					{
						usedInserts.add(cf);
					}
				}
			}
		}
		
		// labels
		for(LabelData lab : analyser.getListLabel().getLabelTable().values())
		{
			if(lab.isUsed == true)
			{
				String cf = lab.nameFile;
				if(usedInserts.contains(cf) == false)
				{
					if(inserts.contains(cf))
					{
						usedInserts.add(cf);
					}
				}
			}
		}
		
		boolean removal = false;
		// Starts from all inserts found and counts down once for each one replaced successfully.
		remainingInserts = inserts.size();
        for(String item : inserts)
        {
        	InsertData id = getInsertData(item);
        	if(id != null && !usedInserts.contains(item))
        	{
				if(removeInsertFromDoc(document, id))
				{
        			removal = true;
        			remainingInserts--;
	    		}
	    	}
        }
        
        return removal;
	}
	
	/**
	 * Removes the insert specified, from the content of the document provided, by replacing it with a comment stating "not used anymore".
	 * @param document The parsed document object in which modifications are made, based on the elements to clean.
	 * @param original The InsertData object defining the insert to remove.
	 * @return Returns wether the action was successful or not.
	 */
	private boolean removeInsertFromDoc(LegacyDocument document, InsertData original)
	{
		try
		{
			int lineOffset = document.getLineOffset(original.line);
			int lineLength = document.getLineLength(original.line);
			String line = document.get(lineOffset, lineLength);
			
			int offset = 0;
			// Scans back from the insert column to the '$' of $INSERT. If no '$' is found, offset
			// 0 keeps nothing before the comment.
			for(int i=original.column;i>=0;i--)
			{
				if(line.charAt(i) == '$')
				{
					offset = i;
					break;
				}
			}
			
			// The insert statement is turned into a comment line, and the rest of the line after
			// the insert name is kept.
			document.replace(lineOffset, lineLength, line.substring(0, offset) + "* $INSERT " + original.nameInsert + " - Not Used anymore;" + line.substring(original.column + original.nameInsert.length() - 1));
		}
		catch(Exception e)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Gets the insert data for the insert specified.
	 * @param name The name of the insert to get the data for.
	 * @return Returns the InsertData object for the insert requested, OR null if no data found.
	 */
	private InsertData getInsertData(String name)
	{
		InsertData found = null;
		for(InsertData id : analyser.getListInsert())
		{
			if(id.nameInsert.equals(name))
			{
				found = id;
				break;
			}
		}
		
		return found;
	}
	
	/**
	 * Any parse error is swallowed and null is returned.
	 */
	private Analyser parseFile(File file, StringReader reader)
	{
		// run the parser (will not translate)
		BasicCompiler compiler = new BasicCompiler(null, false);
		Analyser an = null;
		try 
		{
			an = compiler.parserStream(new BasicFile(file.getAbsolutePath()), reader);
		} 
		catch (Exception e)
		{
		}

		return an;
	}
}
