/*
 * Turns a character buffer holding one row record into a CharArray built by jParserDocument. The
 * record is a <row> element whose children are tags named c plus a column number, optionally
 * carrying m, s or t numeric attributes. parse scans the characters once, tracking two flags,
 * inTag and inAttribute. It decodes the column number from each opening tag name and the m, s or t
 * values from quoted attributes. It passes each text span, each self-closing tag and the first
 * other quoted attribute to addNode as absolute offsets into the same array. Input that does not
 * end in </row> (after one optional trailing newline), or any exception during the scan, yields
 * the unparsed range wrapped in a CharArray instead.
 */
package com.fendenor.tafj.common;

import com.fendenor.tafj.common.dynArray.CharArray;

public class jParser {
	
	private final static char LESS_THAN = '<';
	private final static char GREATER_THAN = '>';
	
	/**
	 * Parses the whole array; an empty array fails both length checks in the other overload and
	 * comes back wrapped unparsed.
	 */
	public final static CharArray parse(char[] docData) {
		return parse(docData,0,docData.length);
	}
	
	public final static CharArray parse(char[] data,int start,int length) {
		// Kept so both fallback paths return the caller's full range, including any trailing
		// newline trimmed below.
		int lengthOriginal=length;
		// reduce the length to not consider the last \n character
		try {
			// A single '\n' right after the final '>' is dropped so the "</row>" check below can
			// match; two or more trailing newlines make that check fail and the input is returned
			// unparsed.
			if(length>2 && data[start+length-1]=='\n' && data[start+length-2]=='>') {
				length--;
			}
			
			// Only records ending exactly in "</row>" are parsed; the tag is matched character by
			// character from the end, and length>6 leaves at least one character before it.
			if(length>6 && 
			   data[start+length-1]==GREATER_THAN &&
			   data[start+length-2]=='w' &&
			   data[start+length-3]=='o' &&
			   data[start+length-4]=='r' &&
			   data[start+length-5]=='/' &&
			   data[start+length-6]==LESS_THAN) {
				
				// The document receives the same array, and every offset given to addNode below is
				// an absolute index into data, not relative to start.
				jParserDocument doc=new jParserDocument(data,50);
				// Only the first quoted attribute whose name does not end in m, s or t (the row's
				// id, for instance) becomes a node; later ones such as xml:space are ignored.
				boolean nodeAdded=false;
				// Stops the scan before "</row>", so the root's closing tag is never treated as a
				// closing tag.
				length-=6;
				// Index of the first character inside the current quoted value; subtracting 3
				// reaches the last letter of the attribute name when it is written as
				// name="value".
				int offsetStart=0;
				// Column number decoded from the latest <cN...> tag; it stays 0 until one is seen,
				// so the row's id attribute is added with type 0.
				int nodeType=0;
				
				// The m, s and t values default to 1 and are reset to 1 at each opening tag and
				// after each text node, so a tag without such an attribute reports 1.
				int mv=1;
				int sv=1;
				int tv=1;
				
				// Index just after the most recent '>' of an opening or self-closing tag; 0 means
				// no tag has closed yet, which suppresses text nodes before the first tag.
				int offsetText=0;
				boolean inTag=false;
				boolean inAttribute=false;
				// One-character lookaheads such as data[idx+1] stay inside the array because
				// "</row>" follows the scanned range.
				for(int idx=start; idx<start+length; idx++) {
					if(!inTag) {
						if(data[idx]==LESS_THAN) {
							// A closing tag never sets inTag, so its name and '>' pass as plain
							// characters and offsetText keeps pointing at the text after the
							// matching opening tag.
							if(data[idx+1]=='/') {
								// closing tag: add the text collected since the last start tag
								if(offsetText>0) {
									// Example: for <c67 m="2">Y</c67> this adds type 67, mv 2, sv
									// 1, tv 1, the offset of 'Y', length 1, and an end at the '<'
									// of </c67>.
									doc.addNode(nodeType,mv,sv,tv,offsetText,idx-offsetText,idx);
									mv=1;
									sv=1;
									tv=1;
								}
							} else {
								inTag=true;
								// it is a tag, get the node start tag
								mv=1;
								sv=1;
								tv=1;
								// Only tag names starting with 'c' update nodeType; other tags
								// such as row leave the previous column number in place.
								if(data[idx+1]=='c') {
									idx++;
									// node start
									while(data[idx]!=GREATER_THAN && data[idx]!=' ' && data[idx]!='/') {
										idx++;
									}
									// nodeIndexIdx is the last digit of the name; the loop below
									// then reads digits right to left with place values 1, 10,
									// 100. For <c67 m=...> that gives 7*1 + 6*10 = 67.
									int nodeIndexIdx=idx-1;
									idx--;
									int columnIdx=1;
									nodeType=0;
									// read the column number backwards up to the 'c'
									while(data[idx]!='c') {
										nodeType+=((data[idx]-48)*columnIdx);
										columnIdx*=10;
										idx--;
									}
									// Resumes at the last digit so the loop's idx++ lands on the
									// delimiter, which the in-tag branch then handles: '>' ends
									// the tag, '/' precedes a self-close, and a space precedes
									// attributes.
									idx=nodeIndexIdx;						
								}
							}
						}
					} else {
						switch(data[idx]) {
							case GREATER_THAN:
								inTag=false;
								// A self-closing tag such as <c67/> becomes a zero-length node
								// whose offset and end are both the '>' position; mv, sv and tv
								// keep their values until the next opening tag resets them.
								if(data[idx-1]=='/') {
									doc.addNode(nodeType,mv,sv,tv,idx,0,idx);
								}
								// Element text starts right after this '>'; whitespace after the
								// row's own tag adds nothing, because the next '<' opens a tag
								// rather than closing one.
								offsetText=idx+1;
								break;
							case '"':
							case '\'':
								// A quote opens a value only when none is open; either quote kind
								// can close it, since both cases share this branch.
								if(!inAttribute) {
									offsetStart=idx+1;
									inAttribute=true;
								} else {
									// Chooses by the character three places before the value
									// start, which is the last letter of the name in name="value";
									// a space around '=' shifts this and selects a different
									// character.
									switch(data[offsetStart-3]) {
										case 'm':
											int mf=1;
											// Builds the number from the last digit backwards,
											// e.g. m="12" gives 2*1 + 1*10 = 12; an empty value
											// leaves 0.
											mv=0;
											for(int mIdx=idx-1; mIdx>=offsetStart; mIdx--) {
												mv+=((data[mIdx]-48)*mf);
												mf*=10;
											}
										break;
										case 's':
											int sf=1;
											sv=0;
											for(int sIdx=idx-1; sIdx>=offsetStart; sIdx--) {
												sv+=((data[sIdx]-48)*sf);
												sf*=10;
											}
										break;
										case 't':
											int tf=1;
											tv=0;
											for(int tIdx=idx-1; tIdx>=offsetStart; tIdx--) {
												tv+=((data[tIdx]-48)*tf);
												tf*=10;
											}
										break;
										default:
											if(!nodeAdded) {
												// insert a node into the document (node type, mv, sv, tv, offset, length, end)
												doc.addNode(nodeType,mv,sv,tv,offsetStart,idx-offsetStart,idx);
												nodeAdded=true;
											}
										break;
									}
									// The value counts as closed only when the quote is followed
									// by a space, '>' or '/'; otherwise inAttribute stays true and
									// the next quote is handled as another closing quote.
									if(data[idx+1]==' ' ||
									   data[idx+1]==GREATER_THAN ||
									   data[idx+1]=='/') {
										inAttribute=false;
									}
								}
								break;
						}						
					}						
				}
				return doc.toCharArray();
			} else {
				// Not a row record: the caller's range is wrapped as is, using the original length
				// so a trimmed newline is kept.
				CharArray doc = new CharArray(data);
				doc.setBoundaries(start,lengthOriginal);
				return doc;
			}
		} catch(Exception ex) {
			// Any exception thrown during the scan or by jParserDocument falls back to the same
			// unparsed wrapper; nodes added before it are discarded with the local document.
			CharArray doc = new CharArray(data);
			doc.setBoundaries(start,lengthOriginal);
			return doc;
		}
	}
	
	/**
	 * Demo: prints a row record held as a char array, then the CharArray that parse returns for
	 * it.
	 */
	public static void main(String[] args) {
		String xml = "" + 
		"<row id=\"GLOBAL.TEXT\" xml:space=\"preserve\"><c1>AWAITING APPLICATION</c1><c1 m=\"2" + 
		"\">AWAITING FUNCTION</c1><c1 m=\"3\">AWAITING ID</c1><c1 m=\"4\">AWAITING PAGE INSTRU" + 
		"CTIONS</c1><c1 m=\"5\">OVERRIDE</c1><c1 m=\"6\">CONTINUE</c1><c1 m=\"7\">SELECT APPLIC" + 
		"ATION</c1><c1 m=\"8\">PLEASE REKEY</c1><c1 m=\"9\">AWAITING VALIDATION</c1><c1 m=\"10" + 
		"\">  FIRST AUTHOR </c1><c1 m=\"11\">     AUTHORISED</c1><c1 m=\"12\">      VALIDATED<" + 
		"/c1><c1 m=\"13\">        DELETED</c1><c1 m=\"14\">       REVERSED</c1><c1 m=\"15\">HIS" + 
		"TORY RESTORE</c1><c1 m=\"16\">    HOLD STATUS</c1><c1 m=\"17\">   ERROR STATUS</c1><" + 
		"c1 m=\"18\">        PRINTED</c1><c1 m=\"19\">JAN FEB MAR APR MAY JUN JUL AUG SEP OCT" + 
		" NOV DEC</c1><c1 m=\"20\">TMB</c1><c1 m=\"21\">USER</c1><c1 m=\"22\">TER</c1><c1 m=\"23" + 
		"\">PAGE</c1><c1 m=\"24\">ACTION</c1><c1 m=\"25\">AUTHORISE</c1><c1 m=\"26\">COPY</c" + 
		"1><c1 m=\"27\">DELETE</c1><c1 m=\"28\">EXCEPTION</c1><c1 m=\"29\">HISTORY RESTORE</c1" + 
		"><c1m=\"30\">INPUT</c1><c1 m=\"31\">LIST</c1><c1 m=\"32\">PRINT</c1><c1 m=\"33\">REVERSE</c" + 
		"1><c1 m=\"34\">SEE</c1><c1 m=\"35\">VERIFY</c1><c1 m=\"36\">REF</c1><c1 m=\"37\">CR</c1><" + 
		"c1 m=\"38\">DR</c1><c1 m=\"39\">FUNCT.</c1><c1 m=\"40\">FUNCTION</c1><c1 m=\"41\">A2CDEH" + 
		"ILPRSV</c1><c1 m=\"42\">VERIFIED</c1><c1 m=\"43\">FCY</c1><c1 m=\"44\">LCY</c1><c1 m=\"" + 
		"45\">PLEASE ENTER YOUR SIGN ON NAME</c1><c1 m=\"46\">FAST.INPUT</c1><c1 m=\"47\">Q-AU" + 
		"DITOR.REVIEW</c1><c1 m=\"48\">AUDITOR REVIEWED</c1><c1 m=\"49\">BACKGROUND.VALID</c1" + 
		"><c1 m=\"50\">G1</c1><c1 m=\"51\">UPDATING FILES</c1><c1 m=\"52\">TXN COMPLETE</c1><c1" + 
		" m=\"53\">TXN CANCELLED</c1><c1 m=\"54\">OV.APPROVAL</c1><c1 m=\"55\">&lt;F1&gt; &lt;F" + 
		"2&gt; &lt;F3&gt; &lt;F4&gt; &lt;F5&gt; &lt;F6&gt; &lt;F7&gt; &lt;F8&gt;</c1><c1" + 
		"m=\"56\">Y NO</c1><c1 m=\"57\">PLEASE ENTER YOUR PASSWORD</c1><c1 m=\"58\">RECORD.AUTO" + 
		"MATICALLY.OPENED</c1><c1 m=\"59\">%</c1><c1 m=\"60\">M=RUN ACTION</c1><c1 m=\"61\">ENT" + 
		"ER ACTION</c1><c14>2</c14><c15>1_R08.000m</c15><c16>0804041415</c16><c17>6_AUTHO" + 
		"RISER</c17><c18>GB0010001</c18><c19>200</c19></row>";
		
		
		
		xml = 
		"<row id=\"FT1116500001\">"+
		"<c1>ACRP</c1>"+
		"<c2>36662000</c2>"+
		"<c4>1</c4>"+
		"<c5>CHF</c5>"+
		"<c6>180.00</c6>"+
		"<c7>20091231</c7>"+
		"<c11>CHF149990001</c11>"+
		"<c12>1</c12>"+
		"<c13>CHF</c13>"+
		"<c15>20091231</c15>"+
		"<c18>20110614</c18>"+
		"<c19>366620</c19>"+
		"<c44>NO</c44>"+
		"<c45>DEBIT PLUS CHARGES</c45>"+
		"<c49>DEBIT PLUS CHARGES</c49>"+
		"<c55>366620</c55>"+
		"<c57>NO</c57>"+
		"<c62>NO</c62>"+
		"<c63>TR</c63>"+
		"<c67/>"+
		"<c67 m=\"2\">Y</c67>"+
		"<c67 m=\"3\">Reprise 31.12.2009</c67>"+
		"<c67 m=\"4\">Reprise 31.12.2009</c67>"+
		"<c67 m=\"7\">N</c67>"+
		"<c67 m=\"8\">20091231</c67>"+
		"<c70>CHF180.00</c70>"+
		"<c71>CHF180.00</c71>"+
		"<c81>CH0010001</c81>"+
		"<c82>CH0010001</c82>"+
		"<c87>180.00</c87>"+
		"<c88>180.00</c88>"+
		"<c94>99</c94>"+
		"<c95>366620</c95>"+
		"<c98>N</c98>"+
		"<c99>N</c99>"+
		"<c101>366620</c101>"+
		"<c111>0</c111>"+
		"<c112>0</c112>"+
		"<c113>0</c113>"+
		"<c114>0</c114>"+
		"<c136>NO</c136>"+
		"<c148>0</c148>"+
		"<c149>0</c149>"+
		"<c153>20110614</c153>"+
		"<c157>NATURAL</c157>"+
		"<c174>158680237559937.00</c174>"+
		"<c174 m=\"2\">1-2</c174>"+
		"<c175>CR.BACKDATED}CREDIT VALUE BACKDATED</c175>"+
		"<c175 m=\"2\">ACCT.UNAUTH.OD}Unauthorised overdraft of &amp; &amp; on account &amp;.{CHF}180}36662000{CHF{180{36662000{366620{213{{</c175>"+
		"<c177>1</c177>"+
		"<c178>2375_SQ.TEC.USR__OFS_GCS</c178>"+
		"<c179>1106111638</c179>"+
		"<c180>2375_SQ.TEC.USR_OFS_GCS</c180>"+
		"<c181>CH0010001</c181>"+
		"<c182>1</c182>"+
		"</row>";
		
		// Each child sits on its own indented line and the array ends with "</row>\n", so this
		// input exercises the newline trim, m attributes and the self-closing <c67/> path.
		char[] bytes = {'<', 'r', 'o', 'w', ' ', 'i', 'd', '=',
				'\"', 'F', 'T', '1', '1', '1', '6', '5', '0', '1', 'G', '2',
				'U', '\"', '>', '\n', ' ', ' ', '<', 'c', '1', '>', 'A', 'C',
				'R', 'P', '<', '/', 'c', '1', '>', '\n', ' ', ' ', '<', 'c',
				'2', '>', '3', '6', '9', '1', '6', '2', '0', '4', '<', '/',
				'c', '2', '>', '\n', ' ', ' ', '<', 'c', '4', '>', '1', '<',
				'/', 'c', '4', '>', '\n', ' ', ' ', '<', 'c', '5', '>', 'C',
				'A', 'D', '<', '/', 'c', '5', '>', '\n', ' ', ' ', '<', 'c',
				'6', '>', '2', '.', '1', '3', '<', '/', 'c', '6', '>', '\n',
				' ', ' ', '<', 'c', '7', '>', '2', '0', '0', '9', '1', '2',
				'3', '1', '<', '/', 'c', '7', '>', '\n', ' ', ' ', '<', 'c',
				'1', '1', '>', 'C', 'A', 'D', '1', '4', '9', '9', '9', '0',
				'0', '0', '1', '<', '/', 'c', '1', '1', '>', '\n', ' ', ' ',
				'<', 'c', '1', '2', '>', '1', '<', '/', 'c', '1', '2', '>',
				'\n', ' ', ' ', '<', 'c', '1', '3', '>', 'C', 'A', 'D', '<',
				'/', 'c', '1', '3', '>', '\n', ' ', ' ', '<', 'c', '1', '5',
				'>', '2', '0', '0', '9', '1', '2', '3', '1', '<', '/', 'c',
				'1', '5', '>', '\n', ' ', ' ', '<', 'c', '1', '8', '>', '2',
				'0', '1', '1', '0', '6', '1', '4', '<', '/', 'c', '1', '8',
				'>', '\n', ' ', ' ', '<', 'c', '1', '9', '>', '3', '6', '9',
				'1', '6', '2', '<', '/', 'c', '1', '9', '>', '\n', ' ', ' ',
				'<', 'c', '4', '4', '>', 'N', 'O', '<', '/', 'c', '4', '4',
				'>', '\n', ' ', ' ', '<', 'c', '4', '5', '>', 'D', 'E', 'B',
				'I', 'T', ' ', 'P', 'L', 'U', 'S', ' ', 'C', 'H', 'A', 'R',
				'G', 'E', 'S', '<', '/', 'c', '4', '5', '>', '\n', ' ', ' ',
				'<', 'c', '4', '9', '>', 'D', 'E', 'B', 'I', 'T', ' ', 'P',
				'L', 'U', 'S', ' ', 'C', 'H', 'A', 'R', 'G', 'E', 'S', '<',
				'/', 'c', '4', '9', '>', '\n', ' ', ' ', '<', 'c', '5', '5',
				'>', '3', '6', '9', '1', '6', '2', '<', '/', 'c', '5', '5',
				'>', '\n', ' ', ' ', '<', 'c', '5', '7', '>', 'N', 'O', '<',
				'/', 'c', '5', '7', '>', '\n', ' ', ' ', '<', 'c', '6', '2',
				'>', 'N', 'O', '<', '/', 'c', '6', '2', '>', '\n', ' ', ' ',
				'<', 'c', '6', '3', '>', 'T', 'R', '<', '/', 'c', '6', '3',
				'>', '\n', ' ', ' ', '<', 'c', '6', '7', '/', '>', '\n', ' ',
				' ', '<', 'c', '6', '7', ' ', 'm', '=', '\"', '2', '\"', '>',
				'Y', '<', '/', 'c', '6', '7', '>', '\n', ' ', ' ', '<', 'c',
				'6', '7', ' ', 'm', '=', '\"', '3', '\"', '>', 'R', 'e', 'p',
				'r', 'i', 's', 'e', ' ', '3', '1', '.', '1', '2', '.', '2',
				'0', '0', '9', '<', '/', 'c', '6', '7', '>', '\n', ' ', ' ',
				'<', 'c', '6', '7', ' ', 'm', '=', '\"', '4', '\"', '>', 'R',
				'e', 'p', 'r', 'i', 's', 'e', ' ', '3', '1', '.', '1', '2',
				'.', '2', '0', '0', '9', '<', '/', 'c', '6', '7', '>', '\n',
				' ', ' ', '<', 'c', '6', '7', ' ', 'm', '=', '\"', '7', '\"',
				'>', 'N', '<', '/', 'c', '6', '7', '>', '\n', ' ', ' ', '<',
				'c', '6', '7', ' ', 'm', '=', '\"', '8', '\"', '>', '2', '0',
				'0', '9', '1', '2', '3', '1', '<', '/', 'c', '6', '7', '>',
				'\n', ' ', ' ', '<', 'c', '7', '0', '>', 'C', 'A', 'D', '2',
				'.', '1', '3', '<', '/', 'c', '7', '0', '>', '\n', ' ', ' ',
				'<', 'c', '7', '1', '>', 'C', 'A', 'D', '2', '.', '1', '3',
				'<', '/', 'c', '7', '1', '>', '\n', ' ', ' ', '<', 'c', '8',
				'1', '>', 'C', 'H', '0', '0', '1', '0', '0', '0', '1', '<',
				'/', 'c', '8', '1', '>', '\n', ' ', ' ', '<', 'c', '8', '2',
				'>', 'C', 'H', '0', '0', '1', '0', '0', '0', '1', '<', '/',
				'c', '8', '2', '>', '\n', ' ', ' ', '<', 'c', '8', '7', '>',
				'2', '.', '0', '5', '<', '/', 'c', '8', '7', '>', '\n', ' ',
				' ', '<', 'c', '8', '8', '>', '2', '.', '0', '5', '<', '/',
				'c', '8', '8', '>', '\n', ' ', ' ', '<', 'c', '9', '4', '>',
				'9', '9', '<', '/', 'c', '9', '4', '>', '\n', ' ', ' ', '<',
				'c', '9', '5', '>', '3', '6', '9', '1', '6', '2', '<', '/',
				'c', '9', '5', '>', '\n', ' ', ' ', '<', 'c', '9', '8', '>',
				'N', '<', '/', 'c', '9', '8', '>', '\n', ' ', ' ', '<', 'c',
				'9', '9', '>', 'N', '<', '/', 'c', '9', '9', '>', '\n', ' ',
				' ', '<', 'c', '1', '0', '1', '>', '3', '6', '9', '1', '6',
				'2', '<', '/', 'c', '1', '0', '1', '>', '\n', ' ', ' ', '<',
				'c', '1', '1', '1', '>', '0', '<', '/', 'c', '1', '1', '1',
				'>', '\n', ' ', ' ', '<', 'c', '1', '1', '2', '>', '0', '<',
				'/', 'c', '1', '1', '2', '>', '\n', ' ', ' ', '<', 'c', '1',
				'1', '3', '>', '0', '<', '/', 'c', '1', '1', '3', '>', '\n',
				' ', ' ', '<', 'c', '1', '1', '4', '>', '0', '<', '/', 'c',
				'1', '1', '4', '>', '\n', ' ', ' ', '<', 'c', '1', '3', '6',
				'>', 'N', 'O', '<', '/', 'c', '1', '3', '6', '>', '\n', ' ',
				' ', '<', 'c', '1', '4', '8', '>', '0', '<', '/', 'c', '1',
				'4', '8', '>', '\n', ' ', ' ', '<', 'c', '1', '4', '9', '>',
				'0', '<', '/', 'c', '1', '4', '9', '>', '\n', ' ', ' ', '<',
				'c', '1', '5', '3', '>', '2', '0', '1', '1', '0', '6', '1',
				'4', '<', '/', 'c', '1', '5', '3', '>', '\n', ' ', ' ', '<',
				'c', '1', '5', '7', '>', 'N', 'A', 'T', 'U', 'R', 'A', 'L',
				'<', '/', 'c', '1', '5', '7', '>', '\n', ' ', ' ', '<', 'c',
				'1', '7', '4', '>', '1', '5', '8', '6', '8', '0', '1', '6',
				'6', '0', '7', '7', '2', '3', '8', '.', '0', '0', '<', '/',
				'c', '1', '7', '4', '>', '\n', ' ', ' ', '<', 'c', '1', '7',
				'4', ' ', 'm', '=', '\"', '2', '\"', '>', '1', '-', '2', '<',
				'/', 'c', '1', '7', '4', '>', '\n', ' ', ' ', '<', 'c', '1',
				'7', '5', '>', 'N', 'O', '.', 'H', 'O', 'L', 'I', 'D', 'A',
				'Y', '.', 'T', 'A', 'B', 'L', 'E', '}', 'H', 'O', 'L', 'I',
				'D', 'A', 'Y', ' ', 'T', 'A', 'B', 'L', 'E', ' ', 'F', 'O',
				'R', ' ', '&', 'a', 'm', 'p', ';', ' ', 'M', 'I', 'S', 'S',
				'I', 'N', 'G', '{', 'C', 'A', '0', '0', '2', '0', '0', '9',
				'<', '/', 'c', '1', '7', '5', '>', '\n', ' ', ' ', '<', 'c',
				'1', '7', '5', ' ', 'm', '=', '\"', '2', '\"', '>', 'C', 'R',
				'.', 'B', 'A', 'C', 'K', 'D', 'A', 'T', 'E', 'D', '}', 'C',
				'R', 'E', 'D', 'I', 'T', ' ', 'V', 'A', 'L', 'U', 'E', ' ',
				'B', 'A', 'C', 'K', 'D', 'A', 'T', 'E', 'D', '<', '/', 'c',
				'1', '7', '5', '>', '\n', ' ', ' ', '<', 'c', '1', '7', '5',
				' ', 'm', '=', '\"', '3', '\"', '>', 'N', 'O', '.', 'H', 'O',
				'L', 'I', 'D', 'A', 'Y', '.', 'T', 'A', 'B', 'L', 'E', '}',
				'H', 'O', 'L', 'I', 'D', 'A', 'Y', ' ', 'T', 'A', 'B', 'L',
				'E', ' ', 'F', 'O', 'R', ' ', '&', 'a', 'm', 'p', ';', ' ',
				'M', 'I', 'S', 'S', 'I', 'N', 'G', '{', 'C', 'A', '0', '0',
				'2', '0', '0', '9', '<', '/', 'c', '1', '7', '5', '>', '\n',
				' ', ' ', '<', 'c', '1', '7', '5', ' ', 'm', '=', '\"', '4',
				'\"', '>', 'A', 'C', 'C', 'T', '.', 'U', 'N', 'A', 'U', 'T',
				'H', '.', 'O', 'D', '}', 'U', 'n', 'a', 'u', 't', 'h', 'o',
				'r', 'i', 's', 'e', 'd', ' ', 'o', 'v', 'e', 'r', 'd', 'r',
				'a', 'f', 't', ' ', 'o', 'f', ' ', '&', 'a', 'm', 'p', ';',
				' ', '&', 'a', 'm', 'p', ';', ' ', 'o', 'n', ' ', 'a', 'c',
				'c', 'o', 'u', 'n', 't', ' ', '&', 'a', 'm', 'p', ';', '.',
				'{', 'C', 'A', 'D', '}', '2', '.', '1', '3', '}', '3', '6',
				'9', '1', '6', '2', '0', '4', '{', 'C', 'A', 'D', '{',
				'2', '.', '1', '3', '{', '3', '6', '9', '1', '6', '2',
				'0', '4', '{', '3', '6', '9', '1', '6', '2', '{', '2',
				'1', '3', '{', '{', '<', '/', 'c', '1', '7', '5', '>', '\n',
				' ', ' ', '<', 'c', '1', '7', '7', '>', '1', '<', '/', 'c',
				'1', '7', '7', '>', '\n', ' ', ' ', '<', 'c', '1', '7', '8',
				'>', '1', '6', '6', '0', '_', 'S', 'Q', '.', 'T', 'E', 'C',
				'.', 'U', 'S', 'R', '_', '_', 'O', 'F', 'S', '_', 'G', 'C',
				'S', '<', '/', 'c', '1', '7', '8', '>', '\n', ' ', ' ', '<',
				'c', '1', '7', '9', '>', '1', '1', '0', '6', '1', '1', '2',
				'1', '2', '7', '<', '/', 'c', '1', '7', '9', '>', '\n', ' ',
				' ', '<', 'c', '1', '8', '0', '>', '1', '6', '6', '0', '_',
				'S', 'Q', '.', 'T', 'E', 'C', '.', 'U', 'S', 'R', '_', 'O',
				'F', 'S', '_', 'G', 'C', 'S', '<', '/', 'c', '1', '8', '0',
				'>', '\n', ' ', ' ', '<', 'c', '1', '8', '1', '>', 'C', 'H',
				'0', '0', '1', '0', '0', '0', '1', '<', '/', 'c', '1', '8',
				'1', '>', '\n', ' ', ' ', '<', 'c', '1', '8', '2', '>', '1',
				'<', '/', 'c', '1', '8', '2', '>', '\n', '<', '/', 'r', 'o',
				'w', '>', '\n'};
		
		
		System.out.println(new String(bytes));
		CharArray doc = parse(bytes);
		System.out.println(doc.toString());
	}

}
