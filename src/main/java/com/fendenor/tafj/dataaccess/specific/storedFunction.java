package com.fendenor.tafj.dataaccess.specific;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.regex.Pattern;

import oracle.sql.CLOB;
import oracle.xdb.XMLType;

/**
 * This class contains the stored functions which must be declared in the Database to be used.<br>
 * Each function is public and static.<br>
 * @noextend This class is not intended to be subclassed by clients.
 */
class storedFunction
{
	/**
	 * Splitting on these tags leaves, per field, a run of attribute text, the field value and the
	 * closing tag remainder, so the tokens come in groups of four after a two-token prefix.
	 */
	private static final Pattern tagXMLRecord = Pattern.compile("<c\\p{Digit}+|</c|>");
	/**
	 * Splits attribute text such as m='2' s='3' or its double-quoted form so that the multivalue
	 * number lands in index 1 and the subvalue number in index 2.
	 */
	private static final Pattern pMulti = Pattern.compile("m='|' s='|'|m=\"|\" s=\"|\"");

	// The five escaped XML character encodings and the characters they stand for.
	private static final String[] XMLEncoded = { "&lt;",	 "&gt;",   "&quot;", "&amp;",	"&apos;" };
	private static final String[] XMLDecoded = { "<", 		 ">",			"\"",		"&"	,		"'" };
	private static final char[][] cXMLEncoded;
	private static final char[][] cXMLDecoded;
	private static final String XML_SPACE	= "&#x20;";		// A space character has been translated into it's XML code.

	// Record marks
	static final char IM = '\u00ff';
	static final String sIM = Character.toString('\u00ff');
	/**
	 * RM shares its code point with IM, and FM shares its code point with AM, so either name
	 * produces the same mark.
	 */
	static final char RM = '\u00ff';
	static final String sRM = Character.toString('\u00ff');
	static final char AM = '\u00fe';
	static final String sAM = Character.toString('\u00fe');
	static final char FM = '\u00fe';
	static final String sFM = Character.toString('\u00fe');
	static final char VISUAL_FM = '^';
	static final char VM = '\u00fd';
	static final String sVM = Character.toString('\u00fd');
	static final char VISUAL_VM = ']';
	static final char SM = '\u00fc';
	static final String sSM = Character.toString('\u00fc');
	static final char VISUAL_SM = '\\';
	static final char TM = '\u00fb';
	static final String sTM = Character.toString('\u00fb');
	private static int _nIsUTFJBase = 0;

	static
	{
		int nbParam;
		nbParam = XMLEncoded.length;
		
		cXMLEncoded = new char[nbParam][];
		for (int i = 0 ; i < nbParam; i++)
		    cXMLEncoded[i] = XMLEncoded[i].toCharArray();

		cXMLDecoded = new char[nbParam][];
		for (int i = 0 ; i < nbParam; i++)
		    cXMLDecoded[i] = XMLDecoded[i].toCharArray();
	}
	
	/**
	 * Builds a session-duration temporary CLOB on the connection of the XML value, so the result
	 * lives until the session ends unless it is freed.
	 */
	public static Clob convertBar2(XMLType record) throws SQLException, IOException
	{	
		CLOB cl;

		char[] cRecord = XMLRecordToCharA_old(record.getStringVal());
		
		cl = CLOB.createTemporary(record.getJavaSqlConnection(), true, CLOB.DURATION_SESSION );
		cl.putChars(1L, cRecord);
		
		return cl;
	}
	
	public static void main(String[] args) throws Exception
	{
       	Clob my_clob = CLOB.getEmptyCLOB();
   		my_clob.setString( 1,"Hello" );
   		System.out.println("done");

	}

	
	public static String convertBar(XMLType record) throws SQLException, IOException
	{	
		char[] cRecord = XMLRecordToCharA_old(record.getStringVal());

		return(new String(cRecord));
	}
	
	/**
	 * Only the runs of marks needed to move from the previous field, multivalue and subvalue
	 * position to the next one are written, so gaps in numbering become empty positions; for
	 * example going from field 1 to field 4 writes three field marks.
	 */
	public static char[] XMLRecordToCharA_old(String sXml)
	{
		String[] tokens 	= tagXMLRecord.split(sXml);
		CharArrayWriter ca = new CharArrayWriter(128);  

		// Assumes the first token holds at least ten characters, since the first nine and the last
		// are dropped; shorter input throws.
		String sPres = tokens[0].substring(9,tokens[0].length()-1);
		
		int len = tokens.length;
		int prevFM = 1;
		int prevMV = 1;
		int prevSV = 1;
		int nFM 		= 1;
		int nMV 		= 1;
		int nSV 		= 1;
		boolean decrementI = false;
		// The loop starts at the first value token and steps over one four-token group per field.
		for (int i=2;i < len;i+=4)
		{
			try
			{
				nFM = Integer.parseInt(tokens[i+2]);
			}
			catch(Exception e)
			{
				// When no field number follows the last value, a trailing field mark is written
				// and the loop ends; otherwise the field counts as the next one and the index is
				// shifted by one to stay aligned.
				if((i+2)>=tokens.length)
				{
					ca.write(0xfe);
					break;
				}
				else
				{
					nFM++;
					decrementI = true;
					i++;
				}
			}

			// Multivalue and subvalue positions reset to 1 for each token unless its attributes
			// say otherwise.
			nMV = 1;
			nSV = 1;	
			if (tokens[i].length() > 0) 
			{
				String[] mult = pMulti.split(tokens[i]);
				int nTmpLength = mult.length;

				if (nTmpLength>1)
				{
					nMV = Integer.parseInt(mult[1]);
					if (nTmpLength>2)
						nSV = Integer.parseInt(mult[2]);
				}
			}
			
			// Moving to a new field resets the multivalue and subvalue positions so the later
			// checks do not write stale marks.
			if (prevFM < nFM)
			{
				for (int count = prevFM ; count < nFM; count++)
					ca.write(0xfe);
				prevMV = 1;
				prevSV = 1;
				prevFM = nFM;
			}
			if (prevMV < nMV)
			{
				for (int count = prevMV ; count < nMV; count++)
					ca.write(0xfd);
				prevSV = 1;
				prevMV = nMV;
			}
			if (prevSV < nSV)
			{
				for (int count = prevSV ; count < nSV; count++)
					ca.write(0xfc);
				prevSV = nSV;
			}
			
			try
			{
				ca.write(tokens[i+1]);
			}
			catch (IOException e)
			{
			}
		}
			
		// Entity decoding runs after the marks are inserted, so decoded characters are never read
		// as tags.
		return replaceAll(ca.toCharArray(), cXMLEncoded, cXMLDecoded, ca.size());
	}	

	/**
	 * This method replaces, in the first baseLength chars of cBase, every occurrence
	 * of each cFrom[n] sequence with the matching cTo[n] sequence.
	 * A negative baseLength means the whole of cBase.
	 * 
	 * @param cBase the element to be modified.
	 * @param cFrom the element list to be replaced.
	 * @param cTo the element list replacing them.
	 * @param baseLength the number of chars of cBase to process.
	 * @return the modified chars, or an empty array if cBase or baseLength is empty.
	 */
	public static final char[] replaceAll(char[] cBase, char[][] cFrom, char[][] cTo, int baseLength)
	{
	    // An empty input or a zero length returns an empty array without touching cFrom.
	    if (cBase.length == 0 || baseLength == 0)
	  		return new char[0];
	  
	  	if (baseLength < 0)
	  		baseLength = cBase.length;
	
	  	int nbParam = cFrom.length;
	  	CharArrayWriter caw = new CharArrayWriter();
	
		boolean[] bCheck = new boolean[nbParam];
		for (int i= 0; i < nbParam; i++)
			bCheck[i] = true;

	  	int idx = 0;
	  	int nLastPos = 0;
	    boolean bFound = false;
	    // idx counts the characters matched so far of the one pattern still being tried; patterns
	    // that fail at the current position are switched off through bCheck until a match
	    // completes or the attempt is abandoned.
	    for (int i=0; i < baseLength; i++)
	    {
	    	bFound = false;
	    	for (int nParam=0; nParam < nbParam; nParam++)
	    	{
	    		if (!bCheck[nParam])
	    			continue;
	    		
	    		if (cBase[i] == cFrom[nParam][idx])
	    		{
	    			bFound = true;
	    			idx++;

	    			if (idx == cFrom[nParam].length)
	    			{
		    			// Copies the untouched text between the last replacement and the start of
		    			// this match, then the replacement.
		    			caw.write(cBase, nLastPos, i + 1 - cFrom[nParam].length - nLastPos);
		    			caw.write(cTo[nParam], 0, cTo[nParam].length);

		    			nLastPos = i + 1;
		    			idx = 0;
			    		for (int n=0; n < nbParam; n++)
			    			bCheck[n] = true;
	    			}
	    			// Only one pattern advances per character, so the first pattern whose next
	    			// character matches wins.
	    			break;
	    		}
	    		bCheck[nParam] = false;
	    	}
			if (!bFound)
			{
		    	for (int n=0; n < nbParam; n++)
	    			bCheck[n] = true;
//		    	Back in the size item to verify
				i -= idx;
				idx = 0;
			}
	    }
	    
	    // Copies whatever follows the last replacement unchanged.
	    if (baseLength > nLastPos) 
		    caw.write(cBase, nLastPos, baseLength - nLastPos);
	    
	  	return caw.toCharArray();
	  }

}
