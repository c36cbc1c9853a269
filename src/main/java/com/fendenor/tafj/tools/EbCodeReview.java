package com.fendenor.tafj.tools;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.Analyser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;


public class EbCodeReview
{ 
    /**
     * A single shared instance holds the counters as fields, so concurrent getRating calls would
     * mix their totals.
     */
    public static EbCodeReview INSTANCE = new EbCodeReview();
	
    
    final char sq = '\'';		// apostrophe
    final char dq = '"';		// quote
    final int maxParaLines = 100;	// max lines within a paragraph
    final int maxNest = 3;		// max nested statements
    final int maxNestLines = 40; // max nested lines
    final int maxCodeLines = 600; // max lines we do not penalise

    private boolean bFirstCodeLine = false;	// TRUE once some code has been seen
    private String nestWord = null;		// FOR, LOOP, THEN, ELSE, LOCKED, BEGIN
    private int nestLevel = 0;		// level of nested statements
    private int nestLines = 0;		// number of lines within one nested set

    // the totals
    private int T_Comment = 0;	// number of counted comment lines
    private int T_Para = 0;	// number of lines beyond 100 in long paragraphs
    private int T_Label = 0;	// number of labels
    private int T_Nest = 0;	// number of statements with nest level > 3 eg FOR FOR FOR FOR
    private int T_Nest_Lines = 0;	// number of lines in nested sets longer than 40 lines
    private int T_Non_Standard = 0;	// statements on the same line after THEN, ELSE or LOCKED
    private int T_Goto = 0;	// number of GOTO not after LOCKED
    private int T_Code = 0;	// number of lines of code (total)

    // the weights
    private final int W_Comment = -1;	// weight of counted comment lines
    private final int W_Param = 5;	// weight of lines beyond 100 in a paragraph
    private final int W_Label = -10;	// weight of labels
    private final int W_Nest = 50;	// weight of statements with nest level greater than 3
    private final int W_Nest_Lines = 5;	// weight of lines in long nested sets
    private final int W_Non_Standard = 100;	// weight of non-standard usage
    private final int W_Goto = 100;	// weight of unconditional BRANCH's
    private final int W_Code = 10;	// weight of lines of code beyond 600

    private int paraLines = 0;	// number of lines within one paragraph (excluding comments)

    private static final transient Logger logger = LoggerFactory.getLogger("COMPILER");

	/***
	 * Return Rating processed from the Basic file of the analyser
	 * @param analyser
	 * @return the rating values, empty if the file cannot be read
	 */
	public Map<String,String> getRating(Analyser analyser) {
		
		try {
			FileInputStream fis = new FileInputStream(analyser.getBasicFile().toFile());
			final Map<String,String> rating = getRating(fis);
			if(fis !=null) fis.close();
			return rating;
			
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		return new HashMap<String,String>();

	}
	
	/***
	 * Return Rating processed from a InputStream 
	 * @param in
	 * @return the rating values
	 */
	public Map<String,String>  getRating(InputStream in){
	
		// Counters are reset per run.
		this.bFirstCodeLine = false;	// TRUE once some code has been seen
		this.paraLines = 0;		// number of lines within one paragraph
		this.nestWord = null;		// FOR, LOOP, THEN, ELSE, LOCKED, BEGIN
		this.nestLevel = 0;		// level of nested statements
		this.nestLines = 0;		// number of lines within one nested set

		// the totals
		this.T_Comment = 0;	// number of counted comment lines
		this.T_Para = 0;	// number of lines beyond 100 in long paragraphs
		this.T_Label = 0;	// number of labels
		this.T_Nest = 0;	// number of statements with nest level > 3 eg FOR FOR FOR FOR
		this.T_Nest_Lines = 0;	// number of lines in nested sets longer than 40 lines
		this.T_Non_Standard = 0;	// statements on the same line after THEN, ELSE or LOCKED
		this.T_Goto = 0;	// number of GOTO not after LOCKED
		this.T_Code = 0;	// number of lines of code (total)

		BufferedReader br = null;
		try{
			br = new BufferedReader(new InputStreamReader(in));
			
			String line = null;
			
			while ((line = br.readLine()) != null) {
				// just parse the line that is not a comment
				String[] lines = prepareLine(line);
				for(String sline : lines){
					String s = sline.trim();
					if (! (s.startsWith("*") || s.startsWith("!") || s.startsWith("REM"))){
						
						// if last char is a colon and not an assignment
						if (s.endsWith(":") && !s.contains("="))
							newLabel();
						else if(!s.startsWith("$INSERT ") && !s.startsWith("SUBROUTINE ")&& !s.startsWith("PROGRAM ") ) {
							analyseCode(s);
						}

					} else
						countComment(s);
					}
					
				
			}
			br.close();
			endParagraph();	// the last paragraph has no label after it
		} catch (Exception e) {
			logger.error("Rating: Cannot read rating code in the file");
		}
		
		return finalizeRating();
	}

	/**
	 * Break a line into sublines on ';' and ignore separators
	 * inserted into a string.
	 *
	 * @param line Line to process.
	 * @return Line(s) that prepared for analysis.
	 */
	private String[] prepareLine(String line)
	{
		int len = line.length();
		int iStart = 0;
		StringBuilder sb = null;

		for (int i = 0; i < len; i++)
		{
			switch (line.charAt(i))
			{
				case dq:
					if (sb == null)
						sb = new StringBuilder();
					sb.append(line.substring(iStart, i));
					// The scan stops at the closing quote or at the second-last character, so an
					// unclosed literal cuts off the rest of the line, separators included.
					while (i < len - 2 && line.charAt(++i) != dq)
						;
					iStart = i + 1;
					break;

				case sq:
					if (sb == null)
						sb = new StringBuilder();
					sb.append(line.substring(iStart, i));
					while (i < len - 2 && line.charAt(++i) != sq)
						;
					iStart = i + 1;
					break;
			}
		}
		if (sb == null)
			sb = new StringBuilder(line);
		else if (iStart > 0)
			sb.append(line.substring(iStart));

		StringTokenizer st = new StringTokenizer(sb.toString(), ";");
		String[] res = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens())
		{
			res[i++] = st.nextToken();
		}

		return res;
	}

	
	/**
	 * Counts a comment line that has at least two runs of spaces,
	 * once some code has been seen.
	 */
	private void countComment(String line) {
		// ignore comments that come before any code
		if (!bFirstCodeLine)
			return;
		int count = 0;
		int len = line.length();
		for (int y = 0; y < len; y++)
			if (line.charAt(y) == ' ') {
				while (++y < len && line.charAt(y) == ' ')
					;
				if (++count == 2){
					T_Comment++;	// counted comment
					return;
				}
			}
	}

	private void newLabel() {
		endParagraph();
		T_Label++;
	}

	private void endParagraph() {
		// Only lines beyond 100 count: a paragraph of 130 code lines adds 30 to T_Para.
		if (paraLines > maxParaLines) {
			paraLines -= maxParaLines;
			T_Para += paraLines;
		}
		paraLines = 0;
	}

	private void analyseCode(String line) {	// only call this on non-comment lines
		nestWord = null;
		bFirstCodeLine = true;

		StringTokenizer st = new StringTokenizer(line, " ");
		while (st.hasMoreTokens()) {
			String w = st.nextToken();
			boolean afterLocked = "LOCKED".equals(nestWord);

			if (w.equals("FOR") || w.equals("LOOP") || w.equals("THEN") || w.equals("ELSE") || w.equals("LOCKED")
					|| w.equals("BEGIN")) {
				nestWord = w;
				nestLevel++;
				if (nestLevel > maxNest)
					T_Nest++;
			} else if (w.equals("NEXT") || w.equals("REPEAT") || w.equals("END")) {
				nestLevel--;
				nestWord = null;
				if (nestLevel == 0) {
					if (nestLines > maxNestLines)
						T_Nest_Lines += nestLines;
					nestLines = 0;
				}
			} else if (nestWord != null && "THEN ELSE LOCKED".indexOf(nestWord) >= 0) {
				nestLevel--;
				nestWord = null;
				T_Non_Standard++;
			}

			if (w.equals("GOTO") && !afterLocked)
				T_Goto++;
		}
		// Lines inside a nest accumulate until the level drops back to 0; a nested set of 45 lines
		// adds 45, one of 40 adds nothing.
		if (nestLevel > 0)
			nestLines++;
		T_Code++;
		paraLines++;
	}

	private Map<String,String> finalizeRating() {
		Map<String,String> rating = new HashMap<String,String>();
		
		logger.info("******* Rating Start *******");
		int count = 0;
		// Only code lines over 600 are weighted: 650 lines give (650-600)*10 = 500.
		if (T_Code > maxCodeLines) {
			T_Code -= maxCodeLines;
			count += T_Code * W_Code;
			logger.debug("CodeLines    = " + count);
			rating.put("CodeLines", Integer.toString(count));
		} else {
			T_Code = 0;
			logger.debug("CodeLines    = " + count);
			rating.put("CodeLines", Integer.toString(count));
		}

		// Comments and labels carry negative weights and lower the rating; every other measure
		// raises it.
		count += (T_Comment * W_Comment);
		logger.info("Comments       = " + (T_Comment * W_Comment));
		rating.put("Comments", "" + (T_Comment * W_Comment));
		count += (T_Goto * W_Goto);
		logger.info("Gotos          = " + (T_Goto * W_Goto));
		rating.put("Gotos", "" + (T_Goto * W_Goto));
		count += (T_Para * W_Param);
		logger.info("ParaLines      = " + (T_Para * W_Param));
		rating.put("ParaLines", "" + (T_Para * W_Param));
		count += (T_Label * W_Label);
		logger.info("Labels         = " + (T_Label * W_Label));
		rating.put("Labels", "" + (T_Label * W_Label));
		count += (T_Nest * W_Nest);
		logger.info("Nests          = " + (T_Nest * W_Nest));
		rating.put("Nests", "" + (T_Nest * W_Nest));
		count += (T_Nest_Lines * W_Nest_Lines);
		logger.info("Conditions     = " + (T_Nest_Lines * W_Nest_Lines));
		rating.put("Conditions", "" + (T_Nest_Lines * W_Nest_Lines));
		count += (T_Non_Standard * W_Non_Standard);
		logger.info("SameLine       = " + (T_Non_Standard * W_Non_Standard));
		rating.put("SameLine", "" + (T_Non_Standard * W_Non_Standard));

		logger.info("OverAll Rating = " + count);
		logger.info("******** Rating End ********");
		rating.put("Rating",Integer.toString(count));
		return rating;		
	}
	
	/**
	 * Extract a Rating from a compile file
	 * 
	 * @param a The analyser of the Basic file
	 * @return rating if found, else -9999999
	 */
	public static int getRatingFromFile(Analyser a){
		FileInputStream fis = null;
		final String startTag = "<Rating>";
		final String endTag = "</Rating>";
		final String zeroStr = "";
		// The sentinel is returned when the file cannot be read, when either tag is missing, or
		// when the tag is empty.
		int rating = -9999999;
		
		File file = a.getBasicFile().getFile();

		try {
			fis = new FileInputStream(file);
			String data = getStringFromInputStream(fis);
			int int_st = data.indexOf(startTag);
			int int_end = data.indexOf(endTag);
			
			if (int_st!=-1 && int_end!=-1){
				String ratingStr = data.substring(int_st+startTag.length(), int_end);
				if (!ratingStr.equals(zeroStr))	rating = Integer.parseInt(ratingStr);
			}
			if(fis !=null) fis.close();
			
		} catch (FileNotFoundException e) {
			a.traceError("Rating: File '"+ file + " not found.");
		} catch (IOException e) {
			a.traceError("Rating: Cannot read rating code in the file '" + file + ".");
		}		
		return rating;
	}
	
	private static String getStringFromInputStream(InputStream input) throws IOException 
	{
	      StringBuffer buf = new StringBuffer();
	      
	      Reader in = new InputStreamReader(input);
	      int ch;
	
	      while ( (ch=in.read()) != -1)
	      {
	          buf.append((char)ch);
	      }
	
	      if (in != null) in.close();
	
	      return buf.toString();
	}	

	/**
	 * Store a Rating into a compile file
	 * 
	 * @param a The analyser used to trace errors
	 * @param file The file to update
	 * @param rating The rating to store
	 */
	public static void insertRatinghHeader(Analyser a,File file,String rating){
		FileInputStream fis = null;
		FileWriter fw = null;
		final String sl = "* ";
		final String space = " ";
		String replace = sl + "<Rating>"+rating;
		final String tag = "*-----------------------------------------------------------------------------\n* <Rating>"+rating+"</Rating>\n*-----------------------------------------------------------------------------\n";  
		final String ratingStart = sl + "<Rating>";
		final String ratingEnd = "</Rating>";
		StringBuffer sb = null;

		try {
			fis = new FileInputStream(file);
			sb = new StringBuffer(getStringFromInputStream(fis));
			
			int int_st = sb.indexOf(ratingStart);
			int int_end = sb.indexOf(ratingEnd);
			
			// The space inserted at the start is replaced at once by the header, so the file
			// content stays after the header.
			if (int_st == -1 || int_end == -1){// tag or closing tag not found in the file so add it to begin
				sb.insert(0, space);
				sb.replace(0, 1, tag);
			}else // tag found in the file just use for update
				sb.replace(int_st, int_end, replace);
			try {
				fw = new FileWriter(file);
				fw.write(sb.toString());
				fw.close();
			} catch (IOException e) {
				a.traceError("Rating: Cannot write rating code in the file '" + file + ".");
			}
			
		} catch (FileNotFoundException e) {
			a.traceError("Rating: File '"+ file + " not found.");
		} catch (IOException e) {
			a.traceError("Rating: Cannot read rating code in the file '" + file + ".");
		}		
	}

}
