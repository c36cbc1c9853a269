package com.fendenor.tafj.basic;

import antlr.CommonAST;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.intern.EquateData;

import java.io.StringBufferInputStream;
import java.util.Vector;

/**
 * This class is designed to read a token stream and expand any equates.
 * 
 * \begin{itemize} \item It implements the ANTLR interface \texttt{TokenStream} and filters the tokens of its upstream lexer.
 * \item The class builds a token queue so that it can correctly replace an equate with multiple tokens. After processing the class will return tokens from the queue
 *  until the queue is exhausted and then it will start reading from its input stream once again. The analyser class provides
 *  the equates defined in the Basic source code. These are read when the equate is found in the input stream. 
 * \end{itemize}
 */
public class EquateFilterStream implements BasicParserTokenTypes, TokenStream, BasicConstants {
	
	/** logger. */
	final static Logger loggerCompiler = LoggerFactory.getLogger("COMPILER");

	/** Defines Default lexer queue size. */
	private static final int DEFAULT_QUEUE_SIZE = 10;
	/** Upstream token stream. */
	protected TokenStream lexer 				= null;
	/** token queue. */
	protected BasicToken[] queue 				= new BasicToken[DEFAULT_QUEUE_SIZE];
	/** Position of the next free queue location. */
	protected int queue_depth 					= 0;
	/** Once set, equate values are parsed as expressions only. */
	protected boolean skipStement				= false;
	protected boolean atflag					= false; // suppresses equate expansion of the next token
	protected boolean callflag					= false; // suppresses equate expansion of the next token
	private Analyser analyser;
	
	static final int DEFAULT_LEXER_DEPTH = 10;
	
	/**
	* Constructor for objects.
	* 
	* @param in
	* lexer upstream
	* @param an
	* analysis data
	*/
	public EquateFilterStream(TokenStream in, Analyser an) {
		lexer = in;			// stream
		analyser = an;
	}

   /**
    * Return the next token in the stream, expanding equate references and
    * recording equate definitions.
    *
    * @return the next token in the stream.
    * @exception TokenStreamException invalid input.
    */
	public Token nextToken() throws TokenStreamException {
		// Queued tokens are served before the lexer is read again, so an expansion is consumed
		// fully before any later source token.
		if (queue_depth > 0)
			return queue[--queue_depth];

		Token t = lexer.nextToken();
		if (t == null) return null; // end of file
		int type = t.getType();
		
		// Token type LITERAL_CALL sets callflag so that an identifier right after it is not expanded as an
		// equate.
		if (type == LITERAL_CALL)
			callflag = true;

		// Expand a reference to a known equate
		if (type == IDENT && analyser.equateContainsKey(t.getText()) && !callflag && !atflag) {
			callflag = false;
			atflag = false;
			
			BasicAST astTraceData = new BasicAST();
			astTraceData.initialize(t);
			EquateData ed;
			
			boolean nowLit = false;

			// Attempt to ID the equate as LIT.
			ed = analyser.getEquate(t.getText());
			// An equate counts as literal unless its value holds both an opening and a closing
			// parenthesis; only then is it tried as a function call.
			if (ed != null && (ed.isLit() || !ed.getValueEquate().contains("(") || !ed.getValueEquate().contains(")"))) {
				nowLit = true;
			} 
			
			if (nowLit)
				analyser.traceEquateUsed(astTraceData);
			else {
				if (ed != null) {
					String valEquate = ed.getValueEquate();
					// The function name is the text before the first '(' of the value; the check
					// above guarantees that '(' exists, so indexOf never returns -1 here.
					String fname = valEquate.substring(0, valEquate.indexOf('(')).trim();
					boolean isBasic = analyser.isFunctionBasic(fname);
					boolean isUser = analyser.isFunctionUser(fname);
					ed.setBasicFunction(isBasic);
					ed.setUserFunction(isUser);
					boolean canBeExpanded = ed.testEquateNotExpression();
					// Only a known basic or user function whose value passes
					// testEquateNotExpression is kept as a function; any other value is
					// substituted as a literal.
					if ((isBasic || isUser) && canBeExpanded) {
						ed.setFunction(true);
					} else {
						nowLit = true;
						analyser.traceEquateUsed(astTraceData);
					}
				}
			}

			// Equ ups line number
			int eline = t.getLine();
			String fname = ((BasicToken) t).getFile();

			// Replace Id token with equate data tokens.
			ed = analyser.getEquate(t.getText());
			BasicToken[] queue_tok = null;
			if (nowLit) {
				queue_tok = ed.valueArrayToken;
			} else {
				// Simple substitution if not literal definition.
				queue_tok = new BasicToken[1];
				// A function equate queues just its first value token, with its text replaced by
				// the equate name.
				queue_tok[0] = ed.valueArrayToken[0];
				queue_tok[0].setText(t.getText());
			}

			// create space by shifting down current queue OK
			if (queue_depth + queue_tok.length >= queue.length) {
				BasicToken[] tmp_que = queue;
				// When grown, the array is sized exactly to the needed depth, so the next insert
				// usually grows it again.
				queue = new BasicToken[queue_depth + queue_tok.length];
				System.arraycopy(tmp_que, 0, queue, queue_tok.length, queue_depth);
			} else
				System.arraycopy(queue, 0, queue, queue_tok.length, queue_depth);

			// loop through queue, ensuring the line numbers are set.
			for (int index = 0; index < queue_tok.length; index++) {
				// Each queued token is a copy carrying the referencing line and file, so errors
				// point at the use site and the shared equate value tokens stay unchanged.
				BasicToken lqt = new BasicToken(queue_tok[index]);
				lqt.setLine(eline);
				lqt.setFile(fname);
				// Tokens are stored in reverse so that popping from the top returns them in source
				// order; with three tokens, token 0 lands at index 2 and is returned first.
				queue[queue_tok.length - index - 1] = lqt;
			}
			
			// Now set the queue-depth and get the next token to process
			queue_depth += queue_tok.length;
			// The first expanded token replaces t, while type still holds the original identifier
			// type, so the definition branch and the flag update below see the identifier type.
			t = queue_depth > 0 ? queue[--queue_depth] : lexer.nextToken();
		}
		boolean isSkip = false;
		boolean isExpr = false;
		
		// Equate definition: record its value and pass its tokens on
		if (type == LITERAL_EQU || type == LITERAL_EQUATE) {
			// Each pass handles one name of a definition; the loop stops on tokens SEMI, COMMENT, EOL or
			// EOF, the ends of a statement.
			while ((type != SEMI)
					&& (type != COMMENT)
					&& (type != EOL)
					&& (type != EOF)) {
				BasicToken tid = (BasicToken) lexer.nextToken();
				// After a separator of type COMMA, tokens are skipped up to the next identifier,
				// which is the next equate name.
				if (type == COMMA) {
					while (tid.getType() != IDENT)
						tid = (BasicToken) lexer.nextToken();
				}
				if (tid == null || tid.getType() != IDENT)
					break;
				
				BasicAST astTraceData = new BasicAST();
				astTraceData.initialize(tid);

				BasicToken tdrop = (BasicToken) lexer.nextToken();
				if (tdrop == null) break;
				// The token after the name chooses the mode: LITERAL_LIT keeps the value as a
				// statement-parsed token list (isSkip), LITERAL_TO parses it as a bracketed expression.
				switch (tdrop.getType()) {
					case LITERAL_TO:
						isSkip = false;
						break;
					case LITERAL_LIT:
						isSkip = true;
						break;
					default:
						break;
				}
				// Next token for analysis
				BasicToken tnext = (BasicToken) lexer.nextToken();
				type = tnext.getType();
				// Process the equate expression
				Vector<BasicToken> tokCtrlList = new Vector<BasicToken>();
				Vector<BasicToken> tokEvalList = new Vector<BasicToken>();
				Vector<BasicToken> tokIdList = new Vector<BasicToken>();
				
				boolean evalFailed = false;

				if (isSkip) {
					int cnt = 0;
					// The value runs until a statement end or, at depth zero, a type COMMA separator;
					// cnt is never changed, so only the type tests end this loop.
					while (cnt >= 0 && type != EOL && type != COMMENT && type != EOF && type != SEMI && (cnt != 0 || type != COMMA)) {
						if (cnt >= 0) {
							tokCtrlList.addElement(tnext);
						}
						String txt = tnext.getText();
						String text = txt + "\r\n";
						// A value starting with IF sets skipStement, and it stays set for every
						// later value on this stream.
						if (text.startsWith("IF")) {
							skipStement = true;
						}
						
						StringBufferInputStream reader2 = new StringBufferInputStream(text);
						IncludeFilterStream s2 = new IncludeFilterStream(null, reader2, analyser);
						DefineFilterStream s3 = new DefineFilterStream(s2);
						TokenFilterStream str2 = new TokenFilterStream(s3, analyser);
						BasicParserInt p2 = new BasicParser(str2);
						try {
							CommonAST newTree2 = null;
							isExpr = false;
							if (!skipStement) {
								// A throwaway Analyser is used for the statement attempt so that a
								// failed try leaves the shared analyser untouched.
								p2.init(new Analyser(null));
								p2.setNoLogger(true);
								try {
									p2.statement();
									newTree2 = (CommonAST) p2.getAST();
								} catch (RecognitionException notAStatement) {
									newTree2 = null;
								}
							}
							
							// When no statement tree is produced, the text is retried wrapped in
							// parentheses as an expression.
							if (newTree2 == null) {
								String txt2 = "(" + txt + ")\r\n";
								StringBufferInputStream reader3 = new StringBufferInputStream(txt2);
								IncludeFilterStream s4 = new IncludeFilterStream(null, reader3, analyser);
								DefineFilterStream s5 = new DefineFilterStream(s4);
								str2 = new TokenFilterStream(s5, analyser);
								BasicParserInt p3 = new BasicParser(str2);
								p3.init(analyser);
								p3.expression();
								CommonAST newTree3 = (CommonAST) p3.getAST();
								isExpr = true;
								
								if (newTree3 == null) {
									// should never happen
									throw new InternalCompilerException("Error - no output.");
								}
							}
							tokIdList = str2.getTokens();
						} catch (Exception ec) {
							// A parse failure here is printed and marks the value as failed;
							// tokIdList then keeps its earlier content.
							ec.printStackTrace();
							System.err.println("exception: " + ec);
							evalFailed = true;
						}
						tnext = (BasicToken) lexer.nextToken();
						type = tnext.getType();
					}
				} else {
					// Better parser
					String text = "";
					int uparan  = 0;
					int isSub = 0;
					// uparan tracks bracket depth so a separator inside brackets does not end the
					// value; a closing bracket beyond the opening depth makes it negative and ends
					// the loop.
					while (uparan  >= 0 && type != EOL && type != COMMENT && type != EOF && type != SEMI && (uparan  != 0 || type != COMMA)) {
						switch (type) {
						case LBRACK:
						case LPAREN:
							uparan +=  1;
							break;
						case RBRACK:
						case RPAREN:
							uparan -= 1;
							break;
						// Type GT closes the bracket opened by LT only while isSub is set; with no
						// open LT it leaves the depth as it is.
						case GT:
							if (isSub != 0){
								uparan -= 1;
								isSub = 0;
							}
							break;
						case LT:
							uparan += 1;
							isSub = 1;
							break;
						}

						if (uparan  >= 0) {
							tokCtrlList.addElement(tnext);
							// String literals are rebuilt with a quote character that does not
							// appear in the text, so the re-lexed value keeps its content.
							if (tnext.getType() == STRING) {
								char c = '\"';
								if (tnext.getText().indexOf(c) > 0 && tnext.getText().indexOf('\'') > 0)
									text = text + "\\" + tnext.getText() + "\\ ";
								else if (tnext.getText().indexOf(c) > 0 && tnext.getText().indexOf('\\') > 0)
									text = text + "'" + tnext.getText() + "' ";
								else if (tnext.getText().indexOf('\'') > 0 && tnext.getText().indexOf('\\') > 0)
									text = text + "\"" + tnext.getText() + "\" ";
								else if (tnext.getText().indexOf(c) > 0)
									text = text + "'" + tnext.getText() + "' ";
								else 
									text = text + "\"" + tnext.getText() + "\" ";
							} else
								text = text + tnext.getText() + " ";
						}
						tnext = (BasicToken) lexer.nextToken();
						type = tnext.getType();
					}

					String txt = "(" + text + ")\r\n";
					StringBufferInputStream reader3 = new StringBufferInputStream(txt);
					IncludeFilterStream s2 = new IncludeFilterStream(null, reader3, analyser);
					DefineFilterStream s3 = new DefineFilterStream(s2);
					// The value goes through a nested EquateFilterStream, so equates used inside a
					// definition are expanded before it is recorded.
					EquateFilterStream s4 = new EquateFilterStream(s3, analyser);
					TenantFilterStream s5 = new TenantFilterStream(s4, analyser);
					TokenFilterStream str3 = new TokenFilterStream(s5, analyser);
					BasicParserInt p3 = null;
					try {
						p3 = new BasicParser(str3);
						// modeSkip is set for the expression parse and reset afterwards, also
						// when expression() throws.
						analyser.modeSkip = true;
						p3.init(analyser);
						p3.expression();
						CommonAST newTree3 = (CommonAST) p3.getAST();
						isExpr = true;
						
						if (newTree3 == null) {
							// should never happen
							throw new InternalCompilerException("Error - no output.");
						}
						tokEvalList = str3.getTokens();
					} catch (Exception ex) {
						evalFailed = true;
					} finally {
						analyser.modeSkip = false;
					}
				}
				
				BasicToken[] queue_tok = new BasicToken[tokCtrlList.size()];
				tokCtrlList.copyInto(queue_tok);

				if (evalFailed) {
					// If the value fails to parse, the raw value tokens are recorded as the
					// equate value instead.
					analyser.traceEquateDefine(astTraceData, queue_tok, isSkip);
				} else if (isSkip) {
					BasicToken[] eqv = null;
					if (isExpr) {
						// The bracketed reparse adds a leading "(" and three trailing tokens,
						// taken to be ")" and the line ending pieces; these four are removed, so a
						// five-token list leaves one value token.
						eqv = new BasicToken[tokIdList.size() - 4];
						tokIdList.remove(tokIdList.size() - 1);
						tokIdList.remove(tokIdList.size() - 1);
						tokIdList.remove(tokIdList.size() - 1);
						tokIdList.remove(0);
					} else {
						String txt = tokIdList.elementAt(tokIdList.size() - 1).getText();
						if (txt == null) {
							eqv = new BasicToken[tokIdList.size() - 2];
							tokIdList.remove(tokIdList.size()-1);
							tokIdList.remove(tokIdList.size()-1);
						} else {
							BasicToken lt = tokIdList.elementAt(tokIdList.size() - 1);
							// One trailing line-end token is dropped from a statement-parsed
							// value; any other last token is kept.
							if (lt.getText().equals("\r\n") || lt.getText().equals("\r") || lt.getText().equals("\n") || lt.getText() == null) {
							    eqv = new BasicToken[tokIdList.size() - 1];
								tokIdList.remove(tokIdList.size()-1);
							} else {
								eqv = new BasicToken[tokIdList.size()];
							}
						}
					}
					tokIdList.copyInto(eqv);
					analyser.traceEquateDefine(astTraceData, eqv, isSkip);
				} else {
					BasicToken[] eqv = null;
					eqv = new BasicToken[tokEvalList.size() - 4];
					tokEvalList.remove(tokEvalList.size() - 1);
					tokEvalList.remove(tokEvalList.size() - 1);
					tokEvalList.remove(tokEvalList.size() - 1);
					tokEvalList.remove(0);
					tokEvalList.copyInto(eqv);
					analyser.traceEquateDefine(astTraceData, eqv, false);
				}

				// All tokens read for the definition are queued again, name, mode token, value and
				// the token after it, so the parser still sees the full statement.
				if (queue_depth + queue_tok.length + 3 >= queue.length) {
					BasicToken[] tmp_que = queue;
					queue = new BasicToken[queue_depth + queue_tok.length + 3];
					System.arraycopy(tmp_que, 0, queue, queue_tok.length + 3, queue_depth);
				} else
					System.arraycopy(queue, 0, queue, queue_tok.length + 3, queue_depth);

				queue[queue_tok.length + 2] = tid;
				queue[queue_tok.length + 1] = tdrop;
				for (int index = 0; index < queue_tok.length; index++)
					queue[queue_tok.length - index] = queue_tok[index];

				// tnext, the token that ended the value, sits at the bottom of the stack and is
				// returned last.
				queue[0] = tnext;
				queue_depth += queue_tok.length + 3;
			}
		}
		
		// Token type AT suppresses expansion of the next identifier unless a LITERAL_CALL token came just
		// before it.
		atflag = (type == AT) && !callflag;
		callflag = (type == LITERAL_CALL);

		return t; // defaut
	} 

}
