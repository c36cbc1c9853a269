package com.fendenor.tafj.jql;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

public class jQLParser extends LLkParser       implements jQLParserTokenTypes, jQLConstants
 
	
{
	
	/**
	 * Counts the implicit OR nodes built by selectFactorExpressionImplicitOR. It only rises
	 * outside guessing mode, so trial parses never inflate it.
	 */
	public int selectFactorCount=0;
	jQLColumn lastDictItem=null;
	
	protected final void selectFactorExpressionNoDictItemInBetweenOperator() throws RecognitionException, TokenStreamException {
		
		// Cleared first so that a caller reading returnAST after a recovered error gets null, not
		// a stale subtree.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST selectFactorExpressionNoDictItemInBetweenOperator_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 120:
			{
				jQLAST tmp83_AST = null;
				tmp83_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp83_AST);
				match(120);
				{
					selectExpression();
					astFactory.addASTChild(currentAST, returnAST);
					jQLAST tmp84_AST = null;
					tmp84_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp84_AST);
					match(121);
				}
				selectFactorExpressionNoDictItemInBetweenOperator_AST = (jQLAST)currentAST.root;
				break;
			}
			case 62:
			case 63:
			case 68:
			case 89:
			case 124:
			case 125:
			case 126:
			case 127:
			case 128:
			case 129:
			{
				{
					switch ( LA(1)) {
					case 62:
					{
						jQLAST tmp85_AST = null;
						tmp85_AST = (jQLAST)astFactory.create(LT(1));
						// makeASTRoot makes the operator the parent of whatever follows. The
						// synthesized operand and every value parsed in the loop therefore become
						// its children, in that order.
						astFactory.makeASTRoot(currentAST, tmp85_AST);
						match(62);
						break;
					}
					case 63:
					{
						jQLAST tmp86_AST = null;
						tmp86_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp86_AST);
						match(63);
						break;
					}
					case 68:
					{
						jQLAST tmp87_AST = null;
						tmp87_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp87_AST);
						match(68);
						break;
					}
					case 89:
					{
						jQLAST tmp88_AST = null;
						tmp88_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp88_AST);
						match(89);
						break;
					}
					case 124:
					{
						jQLAST tmp89_AST = null;
						tmp89_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp89_AST);
						match(124);
						break;
					}
					case 125:
					{
						jQLAST tmp90_AST = null;
						tmp90_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp90_AST);
						match(125);
						break;
					}
					case 126:
					{
						jQLAST tmp91_AST = null;
						tmp91_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp91_AST);
						match(126);
						break;
					}
					case 127:
					{
						jQLAST tmp92_AST = null;
						tmp92_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp92_AST);
						match(127);
						break;
					}
					case 128:
					{
						jQLAST tmp93_AST = null;
						tmp93_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp93_AST);
						match(128);
						break;
					}
					case 129:
					{
						jQLAST tmp94_AST = null;
						tmp94_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp94_AST);
						match(129);
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
				}
				// Tree-building actions run only when not guessing. During a syntactic-predicate
				// trial the parse is rewound, so adding nodes then would corrupt the tree.
				if (inputState.guessing==0) {
					// the operator's left operand is the last dictionary item, or @ID when there is none
					if (lastDictItem != null)
					{
						jQLToken tok = new jQLToken();
						jQLAST ast;
						
						// A fresh token of type 104 is created rather than reusing the input. No
						// text is consumed, so the token stream position stays unchanged.
						ast = (jQLAST)astFactory.create(tok);
						ast.setType(104);
						ast.setText(lastDictItem.getOriginalColumnName());
						astFactory.addASTChild(currentAST, ast);
					}
					else
					{
						jQLToken tok = new jQLToken();
						jQLAST ast;
						
						ast = (jQLAST)astFactory.create(tok);
						ast.setType(104);
						ast.setText("@ID");
						astFactory.addASTChild(currentAST, ast);
					}
				}
				{
					// Zero or more values follow the operator. Zero is accepted, leaving the
					// operator with only its synthesized operand.
					_loop443:
					do {
						// Two-token lookahead decides whether another value belongs to this
						// operator or starts the next clause. Adding a token type to either set
						// changes where the list stops.
						if ((LA(1)==22||LA(1)==49||LA(1)==88||LA(1)==104||LA(1)==118||LA(1)==130||LA(1)==131||LA(1)==141) && (LA(2)==1||LA(2)==4||LA(2)==11||LA(2)==12||LA(2)==13||LA(2)==14||LA(2)==15||LA(2)==16||LA(2)==17||LA(2)==22||LA(2)==41||LA(2)==47||LA(2)==49||LA(2)==62||LA(2)==63||LA(2)==64||LA(2)==67||LA(2)==68||LA(2)==69||LA(2)==70||LA(2)==72||LA(2)==88||LA(2)==89||LA(2)==90||LA(2)==104||LA(2)==118||LA(2)==119||LA(2)==120||LA(2)==121||LA(2)==122||LA(2)==123||LA(2)==124||LA(2)==125||LA(2)==126||LA(2)==127||LA(2)==128||LA(2)==129||LA(2)==130||LA(2)==131||LA(2)==141)) {
							primaryExpressionWithDict();
							astFactory.addASTChild(currentAST, returnAST);
						}
						else {
							break _loop443;
						}
						
					} while (true);
				}
				selectFactorExpressionNoDictItemInBetweenOperator_AST = (jQLAST)currentAST.root;
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_7);
			} else {
				throw ex;
			}
		}
		returnAST = selectFactorExpressionNoDictItemInBetweenOperator_AST;
	}
	
	
	
	/**
	 * Parses a primary expression optionally preceded by token 69 and then token 67. Both prefixes
	 * are kept as sibling children ahead of the primary.
	 */
	protected final void selectFactorWithExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST selectFactorWithExpression_AST = null;
		
		try {      // for error handling
			// Token 69 can also begin the expression itself. It is taken as a prefix only when the
			// second token can start an expression. The empty branch below means no prefix, and
			// anything else is a syntax error.
			if ((LA(1)==69) && (LA(2)==22||LA(2)==49||LA(2)==62||LA(2)==63||LA(2)==67||LA(2)==68||LA(2)==69||LA(2)==70||LA(2)==88||LA(2)==89||LA(2)==104||LA(2)==118||LA(2)==119||LA(2)==120||LA(2)==124||LA(2)==125||LA(2)==126||LA(2)==127||LA(2)==128||LA(2)==129||LA(2)==130||LA(2)==131||LA(2)==141)) {
				jQLAST tmp110_AST = null;
				tmp110_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp110_AST);
				match(69);
			}
			else if ((LA(1)==22||LA(1)==49||LA(1)==62||LA(1)==63||LA(1)==67||LA(1)==68||LA(1)==69||LA(1)==70||LA(1)==88||LA(1)==89||LA(1)==104||LA(1)==118||LA(1)==119||LA(1)==120||LA(1)==124||LA(1)==125||LA(1)==126||LA(1)==127||LA(1)==128||LA(1)==129||LA(1)==130||LA(1)==131||LA(1)==141) && (LA(2)==1||LA(2)==4||LA(2)==11||LA(2)==12||LA(2)==13||LA(2)==14||LA(2)==15||LA(2)==16||LA(2)==17||LA(2)==22||LA(2)==23||LA(2)==41||LA(2)==47||LA(2)==49||LA(2)==62||LA(2)==63||LA(2)==64||LA(2)==67||LA(2)==68||LA(2)==69||LA(2)==70||LA(2)==72||LA(2)==88||LA(2)==89||LA(2)==90||LA(2)==104||LA(2)==118||LA(2)==119||LA(2)==120||LA(2)==121||LA(2)==122||LA(2)==123||LA(2)==124||LA(2)==125||LA(2)==126||LA(2)==127||LA(2)==128||LA(2)==129||LA(2)==130||LA(2)==131||LA(2)==141)) {
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			// Token 67 is an optional prefix. Every other listed token is a valid start for
			// selectPrimaryWithExpression and is left for it to consume.
			switch ( LA(1)) {
			case 22:
			case 49:
			case 62:
			case 63:
			case 68:
			case 69:
			case 70:
			case 88:
			case 89:
			case 104:
			case 118:
			case 119:
			case 120:
			case 124:
			case 125:
			case 126:
			case 127:
			case 128:
			case 129:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 67:
			{
				jQLAST tmp112_AST = null;
				tmp112_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp112_AST);
				match(67);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			selectPrimaryWithExpression();
			astFactory.addASTChild(currentAST, returnAST);
			selectFactorWithExpression_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_7);
			} else {
				throw ex;
			}
		}
		returnAST = selectFactorWithExpression_AST;
	}
	
	
	/**
	 * Parses an optional 69, optional 67, a dictionary item of type 104, an operator and one
	 * value, then wraps the result under a synthesized OR node. Parentheses recurse into this same
	 * rule.
	 */
	protected final void selectFactorExpressionImplicitOR() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST selectFactorExpressionImplicitOR_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 67:
			case 69:
			case 104:
			{
				{
					// Either prefix may be absent. Token 104 is required in all cases, and it is
					// matched as the dictionary item below.
					switch ( LA(1)) {
					case 69:
					{
						jQLAST tmp97_AST = null;
						tmp97_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.addASTChild(currentAST, tmp97_AST);
						match(69);
						break;
					}
					case 67:
					case 104:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
				}
				{
					switch ( LA(1)) {
					case 67:
					{
						jQLAST tmp98_AST = null;
						tmp98_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.addASTChild(currentAST, tmp98_AST);
						match(67);
						break;
					}
					case 104:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
				}
				{
					jQLAST tmp99_AST = null;
					tmp99_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp99_AST);
					match(104);
					{
						switch ( LA(1)) {
						case 62:
						{
							jQLAST tmp100_AST = null;
							tmp100_AST = (jQLAST)astFactory.create(LT(1));
							// The operator becomes the root over the dictionary item, giving
							// operator(item, value).
							astFactory.makeASTRoot(currentAST, tmp100_AST);
							match(62);
							break;
						}
						case 63:
						{
							jQLAST tmp101_AST = null;
							tmp101_AST = (jQLAST)astFactory.create(LT(1));
							astFactory.makeASTRoot(currentAST, tmp101_AST);
							match(63);
							break;
						}
						case 68:
						{
							jQLAST tmp102_AST = null;
							tmp102_AST = (jQLAST)astFactory.create(LT(1));
							astFactory.makeASTRoot(currentAST, tmp102_AST);
							match(68);
							break;
						}
						case 89:
						{
							jQLAST tmp103_AST = null;
							tmp103_AST = (jQLAST)astFactory.create(LT(1));
							astFactory.makeASTRoot(currentAST, tmp103_AST);
							match(89);
							break;
						}
						case 124:
						{
							jQLAST tmp104_AST = null;
							tmp104_AST = (jQLAST)astFactory.create(LT(1));
							astFactory.makeASTRoot(currentAST, tmp104_AST);
							match(124);
							break;
						}
						case 125:
						{
							jQLAST tmp105_AST = null;
							tmp105_AST = (jQLAST)astFactory.create(LT(1));
							astFactory.makeASTRoot(currentAST, tmp105_AST);
							match(125);
							break;
						}
						case 126:
						{
							jQLAST tmp106_AST = null;
							tmp106_AST = (jQLAST)astFactory.create(LT(1));
							astFactory.makeASTRoot(currentAST, tmp106_AST);
							match(126);
							break;
						}
						case 127:
						{
							jQLAST tmp107_AST = null;
							tmp107_AST = (jQLAST)astFactory.create(LT(1));
							astFactory.makeASTRoot(currentAST, tmp107_AST);
							match(127);
							break;
						}
						case 128:
						{
							jQLAST tmp111_AST = null;
							tmp111_AST = (jQLAST)astFactory.create(LT(1));
							astFactory.makeASTRoot(currentAST, tmp111_AST);
							match(128);
							break;
						}
						case 129:
						{
							jQLAST tmp113_AST = null;
							tmp113_AST = (jQLAST)astFactory.create(LT(1));
							astFactory.makeASTRoot(currentAST, tmp113_AST);
							match(129);
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
					}
					{
						switch ( LA(1)) {
						case 22:
						case 49:
						case 88:
						case 104:
						case 118:
						case 130:
						case 131:
						case 141:
						{
							break;
						}
						case 119:
						{
							// Token 119 is consumed but never added to the tree, so it has no
							// effect on the resulting AST.
							match(119);
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
					}
					primaryExpressionWithDict();
					astFactory.addASTChild(currentAST, returnAST);
					// The OR node is made root over the whole subtree built so far. The
					// comparison, including any 69 or 67 prefix children, becomes its child.
					if ( inputState.guessing==0 ) {
						
						selectFactorCount++;
						System.out.println("primaryExpression OR");
						jQLToken tok = new jQLToken();
						jQLAST ast;
						
						ast = (jQLAST)astFactory.create(tok);
						ast.setType(123);
						ast.setText("OR");
						
						astFactory.makeASTRoot(currentAST, ast);
					}
					selectFactorExpressionImplicitOR_AST = (jQLAST)currentAST.root;
					break;
				}
				}
				case 120:
				{
					jQLAST tmp108_AST = null;
					tmp108_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp108_AST);
					match(120);
					{
						// A parenthesised group recurses. The bracket tokens 120 and 121 stay in
						// the tree as siblings around the nested result.
						selectFactorExpressionImplicitOR();
						astFactory.addASTChild(currentAST, returnAST);
						jQLAST tmp109_AST = null;
						tmp109_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.addASTChild(currentAST, tmp109_AST);
						match(121);
					}
					selectFactorExpressionImplicitOR_AST = (jQLAST)currentAST.root;
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			catch (RecognitionException ex) {
				if (inputState.guessing==0) {
					reportError(ex);
					recover(ex,_tokenSet_7);
				} else {
					throw ex;
				}
			}
			returnAST = selectFactorExpressionImplicitOR_AST;
		}
		
		
		
		/**
		 * Resynchronisation set shared by these rules. After an error, tokens are discarded until
		 * one of these appears.
		 */
		public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
		
		
	}
