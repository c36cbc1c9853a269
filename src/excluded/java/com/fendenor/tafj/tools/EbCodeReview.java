/*
 * Scores a program source file by counting patterns in its code and weighting them, and reads or
 * writes that score in a <Rating> tag inside the file. getRating resets the tallies and reads the
 * file line by line. prepareLine drops quoted text and splits each line on semicolons, and each
 * statement then goes to countComment, newLabel or analyseCode. finalizeRating sums the weighted
 * tallies. Tallies, nesting state and paragraph length live in instance fields, so calls on one
 * instance, including the shared INSTANCE, must not overlap.
 */
package com.fendenor.tafj.tools;

import com.fendenor.tafj.basic.Analyser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.StringTokenizer;

public class EbCodeReview
{
	/**
	 * These are final fields with constant initialisers, so they count as constant expressions and
	 * can serve as the case labels in prepareLine's switch.
	 */
	final char sq = '\'';
	final char dq = '\"';
	
	/**
	 * Thresholds: paragraph lines past 100, nesting deeper than 3, blocks longer than 40 lines and
	 * code past 600 lines start adding points.
	 */
	final int maxParaLines = 100;
	final int maxNest = 3;
	final int maxNestLines = 40;
	final int maxCodeLines = 600;
	
	public static EbCodeReview INSTANCE = new EbCodeReview(); 

	/**
	 * Set by the first code statement; until then comments are not counted. getRating resets
	 * neither this nor paraLines, so both carry over from the previous file on the same instance.
	 */
	private boolean bFirstCodeLine = false;
	private String nestWord = null;
	private int nestLevel = 0;
	private int nestLines = 0;

	/**
	 * Per-file tallies; finalizeRating multiplies each by the W_ weight with the same suffix, with
	 * T_Para using W_Param.
	 */
	private int T_Comment = 0;
	private int T_Para = 0;
	private int T_Label = 0;
	private int T_Nest = 0;
	private int T_Nest_Lines = 0;
	private int T_Non_Standard = 0;
	private int T_Goto = 0;
	private int T_Code = 0;

	/**
	 * Negative weights lower the score for counted comments and labels, and positive weights raise
	 * it.
	 */
	private final int W_Comment = -1;
	private final int W_Param = 5;
	private final int W_Label = -10;
	private final int W_Nest = 50;
	private final int W_Nest_Lines = 5;
	private final int W_Non_Standard = 100;
	private final int W_Goto = 100;
	private final int W_Code = 10;
	
	private int paraLines = 0;

	/**
	 * Returns the weighted score for file f. On a read error it logs through analyser and still
	 * returns the score of whatever was counted before the failure.
	 */
	public int getRating(Analyser analyser,File f)
	{
		int ret = 0;
		
		this.nestLevel = 0;
		this.nestLines = 0;
		this.T_Comment = 0;
		this.T_Para = 0;
		this.T_Label = 0;
		this.T_Nest = 0;
		this.T_Nest_Lines = 0;
		this.T_Non_Standard = 0;
		this.T_Goto = 0;
		this.T_Code = 0;
		
		BufferedReader bufR = null;
		try
		{
			bufR = new BufferedReader(new FileReader(f));
			String sLine = null;

			while ((sLine = bufR.readLine()) != null)
			{
				String[] lines = this.prepareLine(sLine);
				
				for(String sStatement : lines)
				{
					sStatement = sStatement.trim();
					// Tests run in order, so a statement starting with *, ! or REM is a comment
					// even if it ends with a colon, and any other statement ending with : is a
					// label.
					if (sStatement.startsWith("*") || sStatement.startsWith("!") || sStatement.startsWith("REM"))
							this.countComment(sStatement);
					else if (sStatement.endsWith(":"))
							this.newLabel();
					else if (sStatement.startsWith("$INSERT ") || sStatement.startsWith("SUBROUTINE ") || sStatement.startsWith("PROGRAM "))
							; // nothing to do, normal line in the header
					else 
						this.analyseCode(sStatement);
				}
			}
			bufR.close();
		}
		catch(Exception e)
		{
			analyser.traceError("Rating: Cannot read rating code in the file '"	+ f.getAbsolutePath() + ".");
		}
					
		ret = this.finalizeRating();
		return ret;
	}

	/**
	 * Note : this function splits multiple statements on the same line and
     *        removes the content of strings (' and ") before the split.
	 */
	private String[] prepareLine(String sLine)
	{
		// Example: CRT "A;B"; X=1 becomes CRT ; X=1, which splits into "CRT " and " X=1", so a
		// semicolon inside quotes never splits a statement. Each scan looks only for the same
		// quote character, so a ' inside a double-quoted string is skipped along with it.
		int len = sLine.length();
		int lineBegin = 0;
		
		StringBuilder sNewLine = null;
		
		char openQuote = '\0';
		int idx;
		
		for(idx=0;idx<len;idx++)
		{
			switch (sLine.charAt(idx))
			{
				case dq: // skip the string content
				{
					if (sNewLine == null) sNewLine = new StringBuilder();
					
					sNewLine.append(sLine.substring(lineBegin, idx));
					
					while (idx < len-2)
					{
						idx++;
						if (sLine.charAt(idx) == dq) break;
					}
					lineBegin = idx + 1;					
					break;
				}
				case sq: // skip the string content
				{
					if (sNewLine == null) sNewLine = new StringBuilder();
					
					sNewLine.append(sLine.substring(lineBegin, idx));
					
					while (idx < len-2)
					{
						idx++;
						if (sLine.charAt(idx) == sq) break;
					}
					lineBegin = idx + 1;					
					break;
				}
			}
		}

		if (sNewLine == null)  sNewLine = new StringBuilder(sLine);
		else if (lineBegin > 0 ) sNewLine.append(sLine.substring(lineBegin));

		// StringTokenizer drops empty pieces, so ;; or a trailing ; yields no blank statement, and
		// a line of only semicolons yields an empty array.
		StringTokenizer tok = new StringTokenizer(sNewLine.toString(),";");
		String[] ret = new String[tok.countTokens()];
		
		idx=0;
		while(tok.hasMoreTokens())
			ret[idx++] = tok.nextToken();
		
		return ret;
	}

	/**
	 * Counts a comment line, once code has started, if it contains at least
	 * two groups of spaces.
	 */
	private void countComment(String sLine)
	{
		if (!this.bFirstCodeLine) return;
		
		int nSpaceCount = 0;
		int len = sLine.length();
		
		for(int idx=0;idx<len;idx++)
		{
			if (sLine.charAt(idx) == ' ') // skip multiple space
			{
				while (idx< len && sLine.charAt(++idx) == ' ');
				
				if (++nSpaceCount == 2)
				{
					this.T_Comment++;
					return;
				}
			}
		}
	}

	
	private void newLabel()
	{
		// Example: a paragraph of 130 code lines adds 30 to T_Para when the next label is reached.
		// Lines after the last label are never checked against the limit.
		if (this.paraLines > maxParaLines)
		{
			this.paraLines -= maxParaLines; // should never be negative, just in case of bug 
			this.T_Para += this.paraLines; // give points for each line after 100.
		}
		this.paraLines = 0;
		this.T_Label++;		
	}

	/**
	 * FOR, LOOP, THEN, ELSE, LOCKED and BEGIN raise nestLevel, and NEXT, REPEAT and END lower it.
	 * When THEN, ELSE or LOCKED is followed by another word in the same statement, as in IF X THEN
	 * Y = 1, the block is treated as a one-line form: the level is undone and T_Non_Standard goes
	 * up. FOR, LOOP and BEGIN are not part of that test, so words after them keep the level.
	 */
	private void analyseCode(String sLine)
	{
		this.nestWord = null;
		this.bFirstCodeLine = true;
		
		StringTokenizer tok = new StringTokenizer(sLine, " " );
		while(tok.hasMoreTokens())
		{
			String sCodeWord = tok.nextToken();
			// This is read before the current word updates nestWord, so a GOTO directly after
			// LOCKED is not counted.
			boolean afterLocked = "LOCKED".equals(this.nestWord);

			if (sCodeWord.equals("FOR") || sCodeWord.equals("LOOP") || sCodeWord.equals("THEN") || sCodeWord.equals("ELSE") || sCodeWord.equals("LOCKED") || sCodeWord.equals("BEGIN"))
			{
				this.nestWord = sCodeWord;							 
				this.nestLevel++;
				if (this.nestLevel > this.maxNest) this.T_Nest++;
			}           
			else if (sCodeWord.equals("NEXT") || sCodeWord.equals("REPEAT") || sCodeWord.equals("END"))
			{
				this.nestLevel--;
				this.nestWord = null;            	
				if (this.nestLevel == 0) 
				{
					// Lines are charged only when the outermost block closes: a 45-line block adds
					// all 45 to T_Nest_Lines, and a 40-line block adds nothing.
					if (nestLines > this.maxNestLines) this.T_Nest_Lines += nestLines;
					this.nestLines = 0;
				}
			}
			else if (this.nestWord != null && "THEN ELSE LOCKED".indexOf(this.nestWord)>=0)
			{
				this.nestLevel--;
				this.nestWord = null;            
				this.T_Non_Standard++;
			}
			
			if (sCodeWord.equals("GOTO") && !afterLocked) this.T_Goto++;
			
		}

		
		// The statement counts as inside a block when any level is still open after its words.
		if (this.nestLevel > 0) this.nestLines ++;
		this.T_Code++;
		this.paraLines++;
	}
	
	private int finalizeRating()
	{
		int nRating = 0;
		
		// Example: 650 code lines add (650-600)*10 = 500. With 4 labels (-40) and 2 GOTOs (+200)
		// the result is 660. This overwrites T_Code, so it gives a meaningful result only once per
		// getRating.
		if (this.T_Code > maxCodeLines)
		{
			this.T_Code -= this.maxCodeLines; //should never be negative, just in case of a bug
			nRating += (this.T_Code * W_Code); // give points for each line after 600.
		}
		else this.T_Code = 0; // remove points awarded during the progress of the loop.
		
		nRating += this.T_Comment * this.W_Comment;
		nRating += this.T_Goto * this.W_Goto;
		nRating += this.T_Para * this.W_Param;
		nRating += this.T_Label * this.W_Label;
		nRating += this.T_Nest * this.W_Nest;
		nRating += this.T_Nest_Lines * this.W_Nest_Lines;
		nRating += this.T_Non_Standard * this.W_Non_Standard;
	
		return nRating;
		
	}
	
	/**
	 * Returns the integer between the first <Rating> and the first </Rating> in the file. It
	 * returns -9999999 when a tag is missing, the value is empty or the file cannot be read. A
	 * value that Integer.parseInt rejects, such as one with spaces, throws NumberFormatException
	 * to the caller.
	 */
	public static int getRatingFromFile(Analyser analyser,File pathFileName)
	{
		String contents = null; 
		String ratingOpen  = "<Rating>";
		String ratingClose = "</Rating>";
		String newRating = "";
		int rating = -9999999;
		
		try
		{
			contents = getStringFromInputStream(new FileInputStream(pathFileName));
			int startIdx = contents.indexOf(ratingOpen);
			int endIdx   = contents.indexOf(ratingClose);
			if(startIdx != -1 && endIdx != -1)
			{
				newRating = contents.substring(startIdx+ratingOpen.length(), endIdx);
				if(!newRating.equals(""))
				{
					rating = Integer.parseInt(newRating);
				}
			}
		}
		catch(FileNotFoundException e1)
		{
			analyser.traceError("Rating: File '" + pathFileName + " not found.");
		}
		catch(IOException e)
		{
			analyser.traceError("Rating: Cannot read rating code in the file '"	+ pathFileName + ".");
		}
		return rating;
	}
	/**
	 * Decodes with the platform default charset, one character at a time, until the end of the
	 * stream.
	 */
	public static String getStringFromInputStream( InputStream is ) throws IOException 
	{
	   StringBuffer sb = new StringBuffer();
	   Reader in = new InputStreamReader(is);
	        int c;
	        while ( (c = in.read()) != -1 )
	            sb.append((char)c);

	        return sb.toString();
	} 
	

	/**
	 * If either marker is missing, a three-line header of dashes around <Rating>rating</Rating>
	 * goes in front of the whole text. Otherwise only the text from * <Rating> up to the closing
	 * tag is replaced. The header lines start with *, so getRating reads them as comments.
	 */
	public static void insertRatinghHeader(Analyser analyser,File pathFileName, String rating)
	{
		String simpleRatingHeader     = "* <Rating>" + rating;
		String fullRatingHeader       = "*-----------------------------------------------------------------------------\n* <Rating>" + rating + "</Rating>\n" + "*-----------------------------------------------------------------------------\n";
		int ratingOffset  = -1;
		int ratingEndOffset = -1;
		StringBuffer contents = null;
		try
		{
			contents = new StringBuffer(getStringFromInputStream(new FileInputStream(pathFileName)));
			ratingOffset  = contents.indexOf("* <Rating>");
			ratingEndOffset = contents.indexOf("</Rating>");
			if(ratingOffset == -1 || ratingEndOffset == -1) // header or closing tag not found
			{
				// Inserting a space and then replacing it has the same effect as inserting the
				// header at offset 0.
				contents.insert(0, " ");
				contents.replace(0, 1, fullRatingHeader);
			}
			else
			{
				// The replacement stops before "</Rating>", so the old closing tag and the dashed
				// lines stay in place.
				contents.replace(ratingOffset, ratingEndOffset, simpleRatingHeader);
			}
			try
			{
				// Rewrites the whole file with the platform default charset.
				FileWriter write = new FileWriter(pathFileName);
				write.write(contents.toString());
				write.close();
			}
			catch (IOException e)
			{
				analyser.traceError("Rating: Cannot write rating code in the file '"	+ pathFileName + ".");
			}
		}
		catch(FileNotFoundException e1)
		{
			analyser.traceError("Rating: File '" + pathFileName + " not found.");
		}
		catch(IOException e)
		{
			analyser.traceError("Rating: Cannot read rating code in the file '"	+ pathFileName + ".");
		}
	}
	
}
