package com.fendenor.tafj.jql;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

/**
 * Parser rules that build jQLAST trees. Each rule leaves its subtree in returnAST, and the caller
 * attaches it right after the call. Because of that, nothing may be placed between a rule call and
 * the following addASTChild.
 */
public class jQLParser extends LLkParser       implements jQLParserTokenTypes
 ,jQLConstants
{

	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());

	/**
	 * The operator-first form makes the leading token the root over all operands that follow. The
	 * parenthesised form keeps both brackets as plain children. Any other input is either "operand
	 * operator operand", checked by a trial parse, or a single operand.
	 */
	protected final void selectPrimaryExpression() throws RecognitionException, TokenStreamException {
		
		// Cleared first so that a rule which fails and recovers hands back null rather than the
		// previous rule's tree.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST selectPrimaryExpression_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 62:
			case 63:
			case 68:
			case 69:
			case 70:
			case 89:
			case 124:
			case 125:
			case 126:
			case 127:
			case 128:
			case 129:
			{
				// The leading token becomes the root, and every operand parsed below hangs under
				// it as a child. Most branches also retype the root.
				switch ( LA(1)) {
				case 62:
				{
					Token op = LT(1);
					jQLAST op_AST = (jQLAST)astFactory.create(op);
					astFactory.makeASTRoot(currentAST, op_AST);
					match(62);
					// The retype runs only on a real parse. During a trial parse (guessing > 0)
					// the nodes are thrown away.
					if (inputState.guessing==0) {
						op_AST.setType(111);
					}
					break;
				}
				case 63:
				{
					Token op = LT(1);
					jQLAST op_AST = (jQLAST)astFactory.create(op);
					astFactory.makeASTRoot(currentAST, op_AST);
					match(63);
					if (inputState.guessing==0) {
						op_AST.setType(112);
					}
					break;
				}
				case 68:
				{
					Token op = LT(1);
					jQLAST op_AST = (jQLAST)astFactory.create(op);
					astFactory.makeASTRoot(currentAST, op_AST);
					match(68);
					if (inputState.guessing==0) {
						op_AST.setType(113);
					}
					break;
				}
				case 69:
				{
					jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, tmp_AST);
					match(69);
					break;
				}
				case 70:
				{
					jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, tmp_AST);
					match(70);
					break;
				}
				case 89:
				{
					Token op = LT(1);
					jQLAST op_AST = (jQLAST)astFactory.create(op);
					astFactory.makeASTRoot(currentAST, op_AST);
					match(89);
					if (inputState.guessing==0) {
						op_AST.setType(115);
					}
					break;
				}
				case 124:
				{
					Token op = LT(1);
					jQLAST op_AST = (jQLAST)astFactory.create(op);
					astFactory.makeASTRoot(currentAST, op_AST);
					match(124);
					if (inputState.guessing==0) {
						op_AST.setType(107);
					}
					break;
				}
				case 125:
				{
					Token op = LT(1);
					jQLAST op_AST = (jQLAST)astFactory.create(op);
					astFactory.makeASTRoot(currentAST, op_AST);
					match(125);
					if (inputState.guessing==0) {
						op_AST.setType(109);
					}
					break;
				}
				case 126:
				{
					Token op = LT(1);
					jQLAST op_AST = (jQLAST)astFactory.create(op);
					astFactory.makeASTRoot(currentAST, op_AST);
					match(126);
					if (inputState.guessing==0) {
						op_AST.setType(110);
					}
					break;
				}
				case 127:
				{
					Token op = LT(1);
					jQLAST op_AST = (jQLAST)astFactory.create(op);
					astFactory.makeASTRoot(currentAST, op_AST);
					match(127);
					if (inputState.guessing==0) {
						op_AST.setType(106);
					}
					break;
				}
				case 128:
				{
					Token op = LT(1);
					jQLAST op_AST = (jQLAST)astFactory.create(op);
					astFactory.makeASTRoot(currentAST, op_AST);
					match(128);
					if (inputState.guessing==0) {
						op_AST.setType(108);
					}
					break;
				}
				case 129:
				{
					Token op = LT(1);
					jQLAST op_AST = (jQLAST)astFactory.create(op);
					astFactory.makeASTRoot(currentAST, op_AST);
					match(129);
					if (inputState.guessing==0) {
						op_AST.setType(105);
					}
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				 }
				// This needs two tokens of lookahead. An operand is taken only when the token
				// after it also fits the follow set, so a trailing token that belongs to the
				// enclosing rule ends the loop instead of being consumed.
				while ((LA(1)==22||LA(1)==49||LA(1)==88||LA(1)==104||LA(1)==118||LA(1)==119
						||LA(1)==130||LA(1)==131||LA(1)==141) && (LA(2)==1||LA(2)==4||LA(2)==11
						||LA(2)==12||LA(2)==13||LA(2)==14||LA(2)==15||LA(2)==16||LA(2)==17
						||LA(2)==22||LA(2)==41||LA(2)==47||LA(2)==49||LA(2)==62||LA(2)==63
						||LA(2)==64||LA(2)==67||LA(2)==68||LA(2)==69||LA(2)==70||LA(2)==72
						||LA(2)==88||LA(2)==89||LA(2)==90||LA(2)==104||LA(2)==118||LA(2)==119
						||LA(2)==120||LA(2)==121||LA(2)==122||LA(2)==123||LA(2)==124
						||LA(2)==125||LA(2)==126||LA(2)==127||LA(2)==128||LA(2)==129
						||LA(2)==130||LA(2)==131||LA(2)==141)) {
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
					// An optional 119 may stand before an operand. It is matched and dropped, so
					// it never appears in the tree.
					case 119:
					{
						match(119);
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					 }
					primaryExpressionWithDict();
					astFactory.addASTChild(currentAST, returnAST);
				}
				selectPrimaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			// Both brackets are added as children and neither becomes root. For example, "( x )"
			// yields three siblings: open, the inner tree, and close.
			case 120:
			{
				jQLAST open_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, open_AST);
				match(120);
				selectExpression();
				astFactory.addASTChild(currentAST, returnAST);
				jQLAST close_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, close_AST);
				match(121);
				selectPrimaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			default:
			{
				boolean synPredMatched = false;
				// The trial parse is tried only when the first two tokens could start the
				// operand-operator-operand form. Otherwise the cost of mark and rewind is skipped.
				if ((LA(1)==22||LA(1)==49||LA(1)==88||LA(1)==104||LA(1)==118||LA(1)==130
						||LA(1)==131||LA(1)==141) && (LA(2)==22||LA(2)==23||LA(2)==49
						||LA(2)==62||LA(2)==63||LA(2)==68||LA(2)==88||LA(2)==89
						||LA(2)==118||LA(2)==124||LA(2)==125||LA(2)==126||LA(2)==127
						||LA(2)==128||LA(2)==129||LA(2)==130||LA(2)==131||LA(2)==141)) {
					// try the "operand operator operand" form without building the tree
					int mark = mark();
					synPredMatched = true;
					// While guessing is raised, any RecognitionException reaches the catch below
					// instead of being reported. The stream is then rewound to mark, so the real
					// parse starts again from the same token. The rewind and the decrement must
					// both happen on the success path and the failure path.
					inputState.guessing++;
					try {
						primaryExpressionWithDict();
						switch ( LA(1)) {
						case 23:
						{
							match(23);
							break;
						}
						case 62:
						{
							match(62);
							break;
						}
						case 63:
						{
							match(63);
							break;
						}
						case 68:
						{
							match(68);
							break;
						}
						case 89:
						{
							match(89);
							break;
						}
						case 122:
						{
							match(122);
							break;
						}
						case 123:
						{
							match(123);
							break;
						}
						case 124:
						{
							match(124);
							break;
						}
						case 125:
						{
							match(125);
							break;
						}
						case 126:
						{
							match(126);
							break;
						}
						case 127:
						{
							match(127);
							break;
						}
						case 128:
						{
							match(128);
							break;
						}
						case 129:
						{
							match(129);
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						 }
						primaryExpressionWithDict();
					}
					catch (RecognitionException pe) {
						synPredMatched = false;
					}
					rewind(mark);
					inputState.guessing--;
				}
				if (synPredMatched) {
					primaryExpressionWithDict();
					astFactory.addASTChild(currentAST, returnAST);
					// The operator is made root over the operand already added, so "a op b c"
					// becomes op(a, b, c). 23 differs: it takes exactly two further plain
					// primaryExpressions, not operands with a dictionary.
					switch ( LA(1)) {
					case 23:
					{
						jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp_AST);
						match(23);
						primaryExpression();
						astFactory.addASTChild(currentAST, returnAST);
						primaryExpression();
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
					case 62:
					{
						jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp_AST);
						match(62);
						break;
					}
					case 63:
					{
						jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp_AST);
						match(63);
						break;
					}
					case 68:
					{
						jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp_AST);
						match(68);
						break;
					}
					case 89:
					{
						jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp_AST);
						match(89);
						break;
					}
					case 124:
					{
						jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp_AST);
						match(124);
						break;
					}
					case 125:
					{
						jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp_AST);
						match(125);
						break;
					}
					case 126:
					{
						jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp_AST);
						match(126);
						break;
					}
					case 127:
					{
						jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp_AST);
						match(127);
						break;
					}
					case 128:
					{
						jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp_AST);
						match(128);
						break;
					}
					case 129:
					{
						jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp_AST);
						match(129);
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					 }
					while ((LA(1)==22||LA(1)==49||LA(1)==88||LA(1)==104||LA(1)==118
							||LA(1)==119||LA(1)==130||LA(1)==131||LA(1)==141) && (LA(2)==1
							||LA(2)==4||LA(2)==11||LA(2)==12||LA(2)==13||LA(2)==14
							||LA(2)==15||LA(2)==16||LA(2)==17||LA(2)==22||LA(2)==41
							||LA(2)==47||LA(2)==49||LA(2)==62||LA(2)==63||LA(2)==64
							||LA(2)==67||LA(2)==68||LA(2)==69||LA(2)==70||LA(2)==72
							||LA(2)==88||LA(2)==89||LA(2)==90||LA(2)==104||LA(2)==118
							||LA(2)==119||LA(2)==120||LA(2)==121||LA(2)==122||LA(2)==123
							||LA(2)==124||LA(2)==125||LA(2)==126||LA(2)==127||LA(2)==128
							||LA(2)==129||LA(2)==130||LA(2)==131||LA(2)==141)) {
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
							match(119);
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						 }
						primaryExpressionWithDict();
						astFactory.addASTChild(currentAST, returnAST);
					}
					selectPrimaryExpression_AST = (jQLAST)currentAST.root;
					break;
				}
				// This is the fallback for a single operand. It rejects input up front if the
				// first token cannot start an operand or the second cannot follow one, before any
				// token is consumed.
				if (LA(1)!=22 && LA(1)!=49 && LA(1)!=88 && LA(1)!=104 && LA(1)!=118 && LA(1)!=119
						&& LA(1)!=130 && LA(1)!=131 && LA(1)!=141 || LA(2)!=1 && LA(2)!=4
						&& LA(2)!=11 && LA(2)!=12 && LA(2)!=13 && LA(2)!=14 && LA(2)!=15
						&& LA(2)!=16 && LA(2)!=17 && LA(2)!=22 && LA(2)!=41 && LA(2)!=47
						&& LA(2)!=49 && LA(2)!=62 && LA(2)!=63 && LA(2)!=64 && LA(2)!=67
						&& LA(2)!=68 && LA(2)!=69 && LA(2)!=70 && LA(2)!=72 && LA(2)!=88
						&& LA(2)!=89 && LA(2)!=90 && LA(2)!=104 && LA(2)!=118 && LA(2)!=119
						&& LA(2)!=120 && LA(2)!=121 && LA(2)!=122 && LA(2)!=123 && LA(2)!=124
						&& LA(2)!=125 && LA(2)!=126 && LA(2)!=127 && LA(2)!=128 && LA(2)!=129
						&& LA(2)!=130 && LA(2)!=131 && LA(2)!=141) {
					throw new NoViableAltException(LT(1), getFilename());
				}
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
					match(119);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				 }
				primaryExpressionWithDict();
				astFactory.addASTChild(currentAST, returnAST);
				selectPrimaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			}
		}
		catch (RecognitionException ex) {
			// Inside a trial parse the error must propagate so that the enclosing predicate can
			// see the failure. Only a real parse reports the error and skips ahead.
			if (inputState.guessing!=0) {
				throw ex;
			}
			reportError(ex);
			// Recovery discards tokens until one in _tokenSet_7 appears. The rule then returns a
			// null tree, so callers may receive null.
			recover(ex,_tokenSet_7);
		}
		returnAST = selectPrimaryExpression_AST;
	}
	
	/**
	 * This accepts exactly 88 followed by 131, with 88 as root and 131 as its only child. Any
	 * other token is reported and recovered, and the result is null.
	 */
	protected final void sortEvalExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST sortEvalExpression_AST = null;
		
		try {      // for error handling
			jQLAST root_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, root_AST);
			match(88);
			jQLAST child_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, child_AST);
			match(131);
			sortEvalExpression_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			}
			reportError(ex);
			recover(ex,_tokenSet_7);
		}
		returnAST = sortEvalExpression_AST;
	}
	
	/**
	 * The shape is an optional 69 or 70, then one required token from 124 to 129, then a
	 * primaryExpression. All of them become flat siblings with no root. For example, "69 124 x"
	 * gives three children at the same level.
	 */
	protected final void limiterPrimaryExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST limiterPrimaryExpression_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 69:
			{
				jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp_AST);
				match(69);
				break;
			}
			case 70:
			{
				jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp_AST);
				match(70);
				break;
			}
			// These cases only confirm that no prefix is present. The token itself is consumed by
			// the next switch.
			case 124:
			case 125:
			case 126:
			case 127:
			case 128:
			case 129:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			switch ( LA(1)) {
			case 124:
			{
				jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp_AST);
				match(124);
				break;
			}
			case 125:
			{
				jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp_AST);
				match(125);
				break;
			}
			case 126:
			{
				jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp_AST);
				match(126);
				break;
			}
			case 127:
			{
				jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp_AST);
				match(127);
				break;
			}
			case 128:
			{
				jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp_AST);
				match(128);
				break;
			}
			case 129:
			{
				jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp_AST);
				match(129);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			primaryExpression();
			astFactory.addASTChild(currentAST, returnAST);
			limiterPrimaryExpression_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			}
			reportError(ex);
			recover(ex,_tokenSet_7);
		}
		returnAST = limiterPrimaryExpression_AST;
	}
	
	/**
	 * A chain joined by 122 or 123 is left-associative. Each connector becomes a new root over the
	 * tree built so far. For example, "A 122 B 123 C" becomes 123(122(A, B), C).
	 */
	protected final void limiterExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST limiterExpression_AST = null;
		
		try {      // for error handling
			limiterPrimaryExpression();
			astFactory.addASTChild(currentAST, returnAST);
			while (LA(1)==122||LA(1)==123) {
				switch ( LA(1)) {
				case 122:
				{
					jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, tmp_AST);
					match(122);
					break;
				}
				case 123:
				{
					jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, tmp_AST);
					match(123);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				 }
				limiterPrimaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
			}
			limiterExpression_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing!=0) {
				throw ex;
			}
			reportError(ex);
			// Unlike its sub-rules, this rule recovers to _tokenSet_0, so after an error it skips
			// to a different set of tokens than they do.
			recover(ex,_tokenSet_0);
		}
		returnAST = limiterExpression_AST;
	}
	
	}
