package com.fendenor.tafj.jql;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

/**
 * ANTLR 2 LL(k) parser: each rule method clears returnAST, builds its subtree in a local ASTPair,
 * and leaves the result in returnAST for the caller to attach with addASTChild.
 */
public class jQLParser extends LLkParser       implements jQLParserTokenTypes
 ,jQLConstants {

	protected final void optionCopy() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST optionCopy_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			// Each token 73 to 86 becomes one leaf node; only 75 and 78 take a following
			// primaryExpression, added as a sibling after the option token rather than beneath it.
			case 73:
			{
				jQLAST tmp806_AST = null;
				tmp806_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp806_AST);
				match(73);
				optionCopy_AST = (jQLAST)currentAST.root;
				break;
			}
			case 74:
			{
				jQLAST tmp807_AST = null;
				tmp807_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp807_AST);
				match(74);
				optionCopy_AST = (jQLAST)currentAST.root;
				break;
			}
			case 75:
			{
				jQLAST tmp808_AST = null;
				tmp808_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp808_AST);
				match(75);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				optionCopy_AST = (jQLAST)currentAST.root;
				break;
			}
			case 76:
			{
				jQLAST tmp809_AST = null;
				tmp809_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp809_AST);
				match(76);
				optionCopy_AST = (jQLAST)currentAST.root;
				break;
			}
			case 77:
			{
				jQLAST tmp810_AST = null;
				tmp810_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp810_AST);
				match(77);
				optionCopy_AST = (jQLAST)currentAST.root;
				break;
			}
			case 78:
			{
				jQLAST tmp811_AST = null;
				tmp811_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp811_AST);
				match(78);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				optionCopy_AST = (jQLAST)currentAST.root;
				break;
			}
			case 79:
			{
				jQLAST tmp812_AST = null;
				tmp812_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp812_AST);
				match(79);
				optionCopy_AST = (jQLAST)currentAST.root;
				break;
			}
			case 80:
			{
				jQLAST tmp813_AST = null;
				tmp813_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp813_AST);
				match(80);
				optionCopy_AST = (jQLAST)currentAST.root;
				break;
			}
			case 81:
			{
				jQLAST tmp814_AST = null;
				tmp814_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp814_AST);
				match(81);
				optionCopy_AST = (jQLAST)currentAST.root;
				break;
			}
			case 82:
			{
				jQLAST tmp815_AST = null;
				tmp815_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp815_AST);
				match(82);
				optionCopy_AST = (jQLAST)currentAST.root;
				break;
			}
			case 83:
			{
				jQLAST tmp816_AST = null;
				tmp816_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp816_AST);
				match(83);
				optionCopy_AST = (jQLAST)currentAST.root;
				break;
			}
			case 84:
			{
				jQLAST tmp817_AST = null;
				tmp817_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp817_AST);
				match(84);
				optionCopy_AST = (jQLAST)currentAST.root;
				break;
			}
			case 85:
			{
				jQLAST tmp818_AST = null;
				tmp818_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp818_AST);
				match(85);
				optionCopy_AST = (jQLAST)currentAST.root;
				break;
			}
			case 86:
			{
				jQLAST tmp819_AST = null;
				tmp819_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp819_AST);
				match(86);
			optionCopy_AST = (jQLAST)currentAST.root;
				break;
			}
			default:
			{
				// Any token outside 73 to 86 fails here, and outside a guess the catch below
				// reports it and resyncs.
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			// When guessing is zero the parser is not inside a syntactic predicate, so it reports
			// the error and resyncs by skipping tokens until one in the follow set; while
			// guessing, the exception must propagate so the predicate fails and another
			// alternative is tried.
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_3);
			} else {
			  throw ex;
			}
		}
		// On a recovered error optionCopy_AST is still null, so the caller attaches nothing for
		// this option.
		returnAST = optionCopy_AST;
	}
	
	
	/**
	 * Accepts exactly one of tokens 133 to 140 as a single leaf; unlike optionCopy, the root is
	 * read once after the switch, which gives the same result.
	 */
	protected final void createfileChoice() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST createfileChoice_AST = null;
		
		try {      // for error handling
			{
				switch ( LA(1)) {
				case 133:
				{
					jQLAST tmp820_AST = null;
					tmp820_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp820_AST);
					match(133);
					break;
				}
				case 134:
				{
					jQLAST tmp821_AST = null;
					tmp821_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp821_AST);
					match(134);
					break;
				}
				case 135:
				{
					jQLAST tmp822_AST = null;
					tmp822_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp822_AST);
					match(135);
					break;
				}
				case 136:
				{
					jQLAST tmp823_AST = null;
					tmp823_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp823_AST);
					match(136);
					break;
				}
				case 137:
				{
					jQLAST tmp824_AST = null;
					tmp824_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp824_AST);
					match(137);
					break;
				}
				case 138:
				{
					jQLAST tmp825_AST = null;
					tmp825_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp825_AST);
					match(138);
					break;
				}
				case 139:
				{
					jQLAST tmp826_AST = null;
					tmp826_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp826_AST);
					match(139);
					break;
				}
				case 140:
				{
					jQLAST tmp827_AST = null;
					tmp827_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp827_AST);
					match(140);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			createfileChoice_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_4);
			} else {
			  throw ex;
			}
		}
		returnAST = createfileChoice_AST;
	}
	
	
	/**
	 * Token 118 is made the root rather than a child, so anything a caller later adds to this
	 * subtree hangs beneath the identifier node.
	 */
	protected final void identifier() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST identifier_AST = null;
		
		try {      // for error handling
			jQLAST tmp828_AST = null;
			tmp828_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp828_AST);
			match(118);
			identifier_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_1);
			} else {
			  throw ex;
			}
		}
		returnAST = identifier_AST;
	}
	
	
	/**
	 * Only tokens 43 and 44 are accepted; the follow set used for recovery differs from the other
	 * rules, so moving this rule to another context means rechecking _tokenSet_5.
	 */
	protected final void fileModifier() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST fileModifier_AST = null;
		
		try {      // for error handling
			{
				switch ( LA(1)) {
				case 43:
				{
					jQLAST tmp829_AST = null;
					tmp829_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp829_AST);
					match(43);
					fileModifier_AST = (jQLAST)currentAST.root;
					break;
				}
				case 44:
				{
					jQLAST tmp830_AST = null;
					tmp830_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp830_AST);
					match(44);
					fileModifier_AST = (jQLAST)currentAST.root;
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_5);
			} else {
			  throw ex;
			}
		}
		returnAST = fileModifier_AST;
	}
	
	
	/**
	 * Zero or more record expressions; with no match the loop ends at once and the rule returns a
	 * null root, so callers must accept an empty list.
	 */
	protected final void recordList() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST recordList_AST = null;
		
		try {      // for error handling
			{
				// keep reading records while the two-token lookahead still fits a record expression
				_loop138:
				do {
					// Two tokens of lookahead are needed because the first-token set alone
					// overlaps with what can follow the list; a new token admitted by
					// recordExpression must be added to both sets or the loop stops early.
					if ((LA(1)==22 || LA(1)==49 || LA(1)==88 || LA(1)==118 || LA(1)==130 || LA(1)==131
							|| LA(1)==141) && (LA(2)==1 || LA(2)==4 || LA(2)==11 || LA(2)==12 || LA(2)==13
							|| LA(2)==14 || LA(2)==15 || LA(2)==16 || LA(2)==17 || LA(2)==22 || LA(2)==41
							|| LA(2)==47 || LA(2)==49 || LA(2)==62 || LA(2)==63 || LA(2)==67 || LA(2)==68
							|| LA(2)==69 || LA(2)==70 || LA(2)==72 || LA(2)==88 || LA(2)==89 || LA(2)==90
							|| LA(2)==104 || LA(2)==118 || LA(2)==119 || LA(2)==120 || LA(2)==122 || LA(2)==123
							|| LA(2)==124 || LA(2)==125 || LA(2)==126 || LA(2)==127 || LA(2)==128 || LA(2)==129
							|| LA(2)==130 || LA(2)==131 || LA(2)==141)) {
						recordExpression();
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop138;
					}
				} while (true);
			}
			recordList_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_6);
			} else {
			  throw ex;
			}
		}
		returnAST = recordList_AST;
	}
	
	
	/**
	 * Dispatches on the first token: 11 to 17 start a sort, 90 a count, 72 a from, 4 a to, and the
	 * remaining set a selection.
	 */
	protected final void criteria() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST criteria_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				{
					sortCriteria();
					astFactory.addASTChild(currentAST, returnAST);
					criteria_AST = (jQLAST)currentAST.root;
					break;
				}
				case 90:
				{
					countCriteria();
					astFactory.addASTChild(currentAST, returnAST);
					criteria_AST = (jQLAST)currentAST.root;
					break;
				}
				case 72:
				{
					fromCriteria();
					astFactory.addASTChild(currentAST, returnAST);
					criteria_AST = (jQLAST)currentAST.root;
					break;
				}
				case 4:
				{
					toCriteria();
					astFactory.addASTChild(currentAST, returnAST);
					criteria_AST = (jQLAST)currentAST.root;
					break;
				}
				case 22:
				case 47:
				case 49:
				case 62:
				case 63:
				case 67:
				case 68:
				case 69:
				case 70:
				case 88:
				case 89:
				case 104:
				case 118:
				case 119:
				case 120:
				case 122:
				case 123:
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
				// Tokens 122 and 123 are matched without building a node, so they are dropped from
				// the tree; selectionCriteria then sees the token after them.
				switch ( LA(1)) {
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
				case 22:
				case 47:
				case 49:
				case 62:
				case 63:
				case 67:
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
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				// Tokens 122 and 123 are in the outer case list but not in selectionCriteria's own
				// check, so this rule must consume them first or selectionCriteria would throw.
				selectionCriteria();
				astFactory.addASTChild(currentAST, returnAST);
				criteria_AST = (jQLAST)currentAST.root;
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
		returnAST = criteria_AST;
	}

	
	/**
	 * Token 64 becomes the root; an optional 65 or 66 is a child, followed by the expression
	 * saved.
	 */
	protected final void savingClause() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST savingClause_AST = null;
		
		try {      // for error handling
			jQLAST tmp831_AST = null;
			tmp831_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp831_AST);
			match(64);
			{
				switch ( LA(1)) {
				case 65:
				{
					{
						jQLAST tmp832_AST = null;
						tmp832_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.addASTChild(currentAST, tmp832_AST);
						match(65);
					}
					break;
				}
				case 66:
				{
					{
						jQLAST tmp833_AST = null;
						tmp833_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.addASTChild(currentAST, tmp833_AST);
						match(66);
					}
					break;
				}
				// These tokens mean neither 65 nor 66 is present and start
				// primaryExpressionWithDict directly; adding a start token to that rule means
				// adding it here too.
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
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			primaryExpressionWithDict();
			astFactory.addASTChild(currentAST, returnAST);
			savingClause_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_8);
			} else {
			  throw ex;
			}
		}
		returnAST = savingClause_AST;
	}
	

	
	/**
	 * An optional token 47 prefix is kept as a leaf before the select expression.
	 */
	protected final void selectionCriteria() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST selectionCriteria_AST = null;
		// embeddedSelectFlag is set here and read nowhere in this method.
		int embeddedSelectFlag = 0;
		
		try {      // for error handling
			if ( inputState.guessing==0 ) {
			}
			// When 47 is followed by 141, 141 is matched but given no node, so it is absent from
			// the tree; any other token after 47 leaves that token for selectExpression.
			if ((LA(1)==47) && (LA(2)==141)) {
				jQLAST tmp834_AST = null;
				tmp834_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp834_AST);
				match(47);
				match(141);
			}
			else if ((LA(1)==47) && (LA(2)==22 || LA(2)==49 || LA(2)==62 || LA(2)==63 || LA(2)==67
					|| LA(2)==68 || LA(2)==69 || LA(2)==70 || LA(2)==88 || LA(2)==89 || LA(2)==104
					|| LA(2)==118 || LA(2)==119 || LA(2)==120 || LA(2)==124 || LA(2)==125 || LA(2)==126
					|| LA(2)==127 || LA(2)==128 || LA(2)==129 || LA(2)==130 || LA(2)==131 || LA(2)==141)) {
				jQLAST tmp835_AST = null;
				tmp835_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp835_AST);
				match(47);
			}
			else if (!(LA(1)==22 || LA(1)==49 || LA(1)==62 || LA(1)==63 || LA(1)==67 || LA(1)==68
					|| LA(1)==69 || LA(1)==70 || LA(1)==88 || LA(1)==89 || LA(1)==104 || LA(1)==118
					|| LA(1)==119 || LA(1)==120 || LA(1)==124 || LA(1)==125 || LA(1)==126 || LA(1)==127
					|| LA(1)==128 || LA(1)==129 || LA(1)==130 || LA(1)==131 || LA(1)==141)) {
				throw new NoViableAltException(LT(1), getFilename());
			}
			if ( inputState.guessing==0 ) {
			}
			selectExpression();
			astFactory.addASTChild(currentAST, returnAST);
			selectionCriteria_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_7);
			} else {
			  throw ex;
			}
		}
		returnAST = selectionCriteria_AST;
	}
	
	
	/**
	 * Follow sets used by recover: after an error, tokens are skipped until one in the set for
	 * that rule, so parsing resumes where the caller expects to continue.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());
	
	}
