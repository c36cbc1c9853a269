/*
 * Turns the token stream of one query-language statement into a tree of jQLAST nodes, reading with
 * two tokens of lookahead. jqlStatement picks a verb rule from the first token. Each verb rule
 * makes its keyword the root and attaches children from shared rules such as fileModifier,
 * fileSpecifier, recordList, criteria and savingClause, and criteria leads down through the
 * selection rules to primaryExpression and primaryExpressionWithDict. Every rule returns its
 * result in the inherited returnAST field, so a caller reads it right after each call. Instance
 * state links the rules: dictItems, supplied by init, is consulted for 104 tokens, lastDictItem
 * carries the most recent field into later comparisons written without one, and useJoinView
 * records join fields met by sortCriteria.
 */
package com.fendenor.tafj.jql;

import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.util.Hashtable;
import antlr.Token;

/**
 * Extends ANTLR's LLkParser. LA(i) is the type and LT(i) the token i places ahead, match(t)
 * consumes one token of type t or throws MismatchedTokenException, and inputState.guessing counts
 * the syntactic predicates in progress. The rules test token types by number; the same numbers
 * index _tokenNames. Type 1 is the library's end-of-input type, and most verb rules require it
 * after their last clause.
 */
public class jQLParser extends LLkParser implements jQLParserTokenTypes,jQLConstants
 {
	
	// -----------------------------------------------------------------------
	// Statics
	// -----------------------------------------------------------------------
	
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	
	/**
	 * One logger shared by all instances. reportError sends every recovered syntax error here with
	 * the exception attached, instead of the base class's own reporting.
	 */
	static final Logger logger = LoggerFactory.getLogger("DATABASE");
		
	/**
	 * Every rule's catch block calls this only when inputState.guessing is 0, so failures inside
	 * syntactic predicates are never logged. After it the rule calls recover and returns normally,
	 * usually with a null tree, and the caller goes on as if the sub-rule had produced nothing.
	 */
	public void reportError(RecognitionException e)
	{
		logger.error("ERROR",e);
	}
	
	// -----------------------------------------------------------------------
	// Fields
	// -----------------------------------------------------------------------
	
	public int selectFactorCount = 0;
	
	jQLStatement stmt;
	
	/**
	 * Dictionary entries keyed by the token text of 104 names. The field stays null until init
	 * runs. testJoinField and primaryExpressionWithDict call get on it with no null check, so a
	 * 104 token met on a real parse before init raises NullPointerException. During predicates
	 * neither lookup runs.
	 */
	Hashtable<String,jQLColumn> dictItems  = null;
	/**
	 * Column found for the last 104 token read by primaryExpressionWithDict on a real parse, or
	 * null when its text had no entry. selectFactorExpressionNoDictItemInBetweenOperator uses it
	 * as the left operand of an operator written without a field, so in 104 129 22 123 128 49 the
	 * 128 comparison reuses the column found for the 104 token. Nothing in this class resets it
	 * between statements, so a value can carry over from an earlier parse on the same instance.
	 */
	jQLColumn lastDictItem = null;
	jQLAST currentNoDictItemInBetween = null;
	
	
	/**
	 * initialize the pre-defined dictionary items
	 * @param dictItems
	 *            the dictionary items by name
	 */
	public void init(Hashtable<String,jQLColumn> dictItems) {
		// Every rule casts astFactory output to jQLAST. This makes the factory create that class
		// for every token type, because buildTokenTypeASTClassMap leaves no per-type overrides.
		setASTNodeClass("com.fendenor.tafj.jql.jQLAST");
		// The field refers to the caller's own map, so entries added or removed later are seen by
		// the next lookup.
		this.dictItems = dictItems;
	}
	
	/**
	 * test the word is a jQL verb.
	 * @param word
	 * @return true if the word is one of the jQL verbs
	 */
	public static boolean isJQLVerb(String word)
	{
		// Compares with String.equals against each entry of jQLConstants.JQLVerbs in turn, so the
		// match is exact and case-sensitive. A null word matches no non-null entry and the method
		// returns false, as it does for an empty list. Only that list is consulted, not the token
		// types the parser dispatches on.
		for(String verb : jQLConstants.JQLVerbs)
		{
			if(verb.equals(word))
				return true;
		}
		return false;			
	}
	
	/**
	 * Public flag set by testJoinField when a sort field is a join field. It starts false and
	 * nothing in this class sets it back, so once any join field has been seen, the instance
	 * reports true for every later statement as well.
	 */
	public boolean useJoinView = false;
	/**
	 * Called from sortCriteria with the text of each 104 sort field, and only on real parses. A
	 * name with no dictionary entry, or whose entry is not a join field, leaves the flag as it
	 * was; the flag never goes from true to false here.
	 */
	public void testJoinField(String text)
	{
		jQLColumn field = dictItems.get(text);
		if(field != null && field.isJoinField())
		{
			useJoinView = true;
		}
	}
	
	// -----------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------
	
	protected jQLParser(TokenBuffer tokenBuf, int k) {
	  // k is the lookahead depth the base class keeps. The public constructors pass 2, matching
	  // the LA(1) and LA(2) tests throughout the rules.
	  super(tokenBuf,k);
	  // The base class uses tokenNames to name token types in MismatchedTokenException messages,
	  // so it is set before any rule can call match.
	  tokenNames = _tokenNames;
	  // Clearing the type map first means the factory built next knows no per-type classes and
	  // creates every node with its default class, which init later switches to jQLAST.
	  buildTokenTypeASTClassMap();
	  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
	}
	
	/**
	 * Public constructor over a ready token buffer, always with two tokens of lookahead.
	 */
	public jQLParser(TokenBuffer tokenBuf) {
	  this(tokenBuf,2);
	}
	
	/**
	 * The base class wraps the lexer in its own token buffer; the rest matches the buffer
	 * constructor.
	 */
	protected jQLParser(TokenStream lexer, int k) {
	  super(lexer,k);
	  tokenNames = _tokenNames;
	  buildTokenTypeASTClassMap();
	  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
	}
	
	/**
	 * Usual entry point: parse straight from a lexer with two tokens of lookahead.
	 */
	public jQLParser(TokenStream lexer) {
	  this(lexer,2);
	}
	
	/**
	 * Shares the input state, including the token buffer and guessing depth, with another parser,
	 * so both consume the same tokens; the depth is 2 here as well.
	 */
	public jQLParser(ParserSharedInputState state) {
	  super(state,2);
	  tokenNames = _tokenNames;
	  buildTokenTypeASTClassMap();
	  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
	}	
	
	///////////////////////////
	// TOPLEVEL
	///////////////////////////
	
	public final void jqlStatement(jQLStatement jqlStmt) throws RecognitionException, TokenStreamException 
	{
		
		// Entry rule: LA(1) alone picks one verb rule, which matches its own keyword and builds
		// the whole tree. The pairs 5 and 6, 7 and 8, 9 and 10 each share one rule, which retypes
		// the second spelling to the first. Errors inside the verb rule are handled there, so an
		// exception in this rule comes only from an unknown first token; it is logged, input is
		// skipped to _tokenSet_0, and returnAST ends null.
		returnAST = null;
		// Each rule builds into its own ASTPair. root is the tree so far and child the last node
		// added, so addASTChild appends after that node and makeASTRoot puts a new node above
		// everything collected, with the old root and its siblings as the new node's children.
		ASTPair currentAST = new ASTPair();
		jQLAST jqlStatement_AST = null;
		
		try {      // for error handling
			{
			// Example: first token 25 sends the parse to selectVerb, 71 to copy and 87 to setptr.
			// No token is consumed here; the chosen rule matches the verb itself.
			switch ( LA(1)) {
			case 5:
			case 6:
			{
				createfile();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 7:
			case 8:
			{
				clearfile();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 9:
			case 10:
			{
				deletefile();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 18:
			{
				list_itemVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 19:
			{
				list_labelVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 20:
			{
				sort_itemVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 21:
			{
				sort_labelVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 24:
			{
				delete();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 25:
			{
				selectVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 26:
			{
				sselectVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 27:
			{
				bselectVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 28:
			{
				countVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 29:
			{
				esearchVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 30:
			{
				listVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 31:
			{
				reformatVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 32:
			{
				searchVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 33:
			{
				sortVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 34:
			{
				sreformatVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 35:
			{
				statVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 36:
			{
				sumVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 37:
			{
				t_dumpVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 38:
			{
				i_dumpVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 39:
			{
				s_dumpVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 40:
			{
				t_loadVerb();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 71:
			{
				copy();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 87:
			{
				setptr();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				// Also reached on empty input, where LA(1) is type 1.
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			// Exactly one child was added, so this root is the verb rule's own tree, or null if
			// that rule failed and recovered.
			jqlStatement_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// Inside a predicate the exception must propagate so the guessing caller can mark the
			// alternative as failed and rewind; logging there would report errors for input that
			// another alternative accepts.
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		// Callers such as getAST read the statement tree from this field right after the rule
		// returns.
		returnAST = jqlStatement_AST;
	}
	
	/**
	 * Tree rooted at 87: one or more expressions joined by 119 separator nodes, then exactly one
	 * option from 92 to 103. Options 92, 93, 97, 101 and 102 read an expression, 94 reads an
	 * optional 65 or 95 and then an expression, and 96, 98, 99, 100 and 103 stand alone. Example:
	 * 87 22 119 118 96 gives (87 22 119 118 96), with every node a direct child of 87.
	 */
	protected final void setptr() throws RecognitionException, TokenStreamException 
	{
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST setptr_AST = null;
		
		try {      // for error handling
			{
			jQLAST tmp25_AST = null;
			tmp25_AST = (jQLAST)astFactory.create(LT(1));
			// makeASTRoot on an empty pair only sets the root, so every node added afterwards
			// becomes its child in input order.
			astFactory.makeASTRoot(currentAST, tmp25_AST);
			match(87);
			primaryExpression();
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop237:
			do {
				// Only a 119 keeps the list going, and each 119 must be followed by an expression;
				// a missing one is reported inside primaryExpression.
				if ((LA(1)==119)) {
					jQLAST tmp26_AST = null;
					tmp26_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp26_AST);
					match(119);
					primaryExpression();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop237;
				}
				
			} while (true);
			}
			{
			// The option is required: end of input or any unlisted token throws here, so 87 22
			// followed by end of input is rejected.
			switch ( LA(1)) {
			case 92:
			{
				{
				jQLAST tmp27_AST = null;
				tmp27_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp27_AST);
				match(92);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			case 93:
			{
				{
				jQLAST tmp28_AST = null;
				tmp28_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp28_AST);
				match(93);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			case 94:
			{
				{
				jQLAST tmp33_AST = null;
				tmp33_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp33_AST);
				match(94);
				// 65 and 95 are optional markers in front of the 94 expression. The listed
				// expression-start tokens mean neither marker is present, and the expression is
				// read in both cases.
				switch ( LA(1)) {
				case 65:
				{
					{
					jQLAST tmp34_AST = null;
					tmp34_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp34_AST);
					match(65);
					}
					break;
				}
				case 95:
				{
					{
					jQLAST tmp35_AST = null;
					tmp35_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp35_AST);
					match(95);
					}
					break;
				}
				case 22:
				case 49:
				case 88:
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
				// The expression comes after the optional marker, so 94 65 22 adds 94, 65 and 22
				// as consecutive children of 87.
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			case 96:
			{
				{
				jQLAST tmp37_AST = null;
				tmp37_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp37_AST);
				match(96);
				}
				break;
			}
			case 97:
			{
				{
				jQLAST tmp38_AST = null;
				tmp38_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp38_AST);
				match(97);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			case 98:
			{
				{
				jQLAST tmp41_AST = null;
				tmp41_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp41_AST);
				match(98);
				}
				break;
			}
			case 99:
			{
				{
				jQLAST tmp42_AST = null;
				tmp42_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp42_AST);
				match(99);
				}
				break;
			}
			case 100:
			{
				{
				jQLAST tmp43_AST = null;
				tmp43_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp43_AST);
				match(100);
				}
				break;
			}
			case 101:
			{
				{
				jQLAST tmp44_AST = null;
				tmp44_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp44_AST);
				match(101);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			case 102:
			{
				{
				jQLAST tmp46_AST = null;
				tmp46_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp46_AST);
				match(102);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			case 103:
			{
				{
				jQLAST tmp48_AST = null;
				tmp48_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp48_AST);
				match(103);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			}
			// The result is the 87 node with separators, operands and the option as flat children;
			// no nesting is introduced by this rule.
			setptr_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = setptr_AST;
	}
	
	/**
	 * Tree rooted at 71: a required 72 and file specifier, an optional 4 and second file
	 * specifier, then an expression list, a single 91, or nothing, and finally any number of
	 * options from 73 to 86. fileSpecifier and optionCopy return sibling lists, so their nodes
	 * become direct children: 71 72 22 4 118 73 gives (71 72 22 4 118 73).
	 */
	protected final void copy() throws RecognitionException, TokenStreamException 
	{
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST copy_AST = null;
		
		try {      // for error handling
			{
			jQLAST tmp49_AST = null;
			tmp49_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp49_AST);
			match(71);
			{
			jQLAST tmp50_AST = null;
			tmp50_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp50_AST);
			// 72 must come directly after 71. Otherwise match throws, the error is logged, and the
			// rule returns null after recovery.
			match(72);
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			}
			{
			// Only 4 introduces the second file specifier. The other listed tokens are those
			// allowed after the first one and mean it is absent; anything else throws.
			switch ( LA(1)) {
			case 1:
			case 22:
			case 49:
			case 73:
			case 74:
			case 75:
			case 76:
			case 77:
			case 78:
			case 79:
			case 80:
			case 81:
			case 82:
			case 83:
			case 84:
			case 85:
			case 86:
			case 88:
			case 91:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 4:
			{
				{
				jQLAST tmp51_AST = null;
				tmp51_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp51_AST);
				match(4);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			{
			// two-token lookahead decides between the expression list, the 91 token and nothing
			if ((LA(1)==1 || LA(1)==22 || LA(1)==49 || (LA(1) >= 73 && LA(1) <= 86) || LA(1)==88 || LA(1)==118
					|| LA(1)==130 || LA(1)==131 || LA(1)==141)
					&& (LA(2)==1 || LA(2)==22 || LA(2)==49 || (LA(2) >= 73 && LA(2) <= 86) || LA(2)==88 || LA(2)==118
					|| LA(2)==119 || LA(2)==130 || LA(2)==131 || LA(2)==141)) {
				{
				_loop252:
				do {
					// Each pass reads one expression and, if 119 follows, a second one with the
					// separator kept as a node. For 22 119 118 49 the first pass reads 22, 119 and
					// 118 and the second reads 49. The loop stops at the first option token or at
					// end of input.
					if ((LA(1)==22 || LA(1)==49 || LA(1)==88 || LA(1)==118 || LA(1)==130 || LA(1)==131 || LA(1)==141)) {
						primaryExpression();
						astFactory.addASTChild(currentAST, returnAST);
						{
						// 119 pairs the expression just read with one more. The other listed
						// tokens let the loop continue or end, and any token outside them throws.
						switch ( LA(1)) {
						case 119:
						{
							{
							jQLAST tmp52_AST = null;
							tmp52_AST = (jQLAST)astFactory.create(LT(1));
							astFactory.addASTChild(currentAST, tmp52_AST);
							match(119);
							primaryExpression();
							astFactory.addASTChild(currentAST, returnAST);
							}
							break;
						}
						case 1:
						case 22:
						case 49:
						case 73:
						case 74:
						case 75:
						case 76:
						case 77:
						case 78:
						case 79:
						case 80:
						case 81:
						case 82:
						case 83:
						case 84:
						case 85:
						case 86:
						case 88:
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
					}
					else {
						break _loop252;
					}
					
				} while (true);
				}
			}
			else if (LA(1)==91) {
				{
				jQLAST tmp53_AST = null;
				tmp53_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp53_AST);
				match(91);
				}
			}
			else if (!((LA(1)==1 || (LA(1) >= 73 && LA(1) <= 86))
					&& (LA(2)==1 || LA(2)==22 || LA(2)==49 || (LA(2) >= 73 && LA(2) <= 86) || LA(2)==88 || LA(2)==118
					|| LA(2)==130 || LA(2)==131 || LA(2)==141))) {
				// Thrown when the lookahead fits neither an expression list, 91, nor the plain
				// start of the options or end of input.
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			{
			_loop256:
			do {
				// Options repeat in any order and any number, duplicates included. For 75 and 78,
				// optionCopy also reads one expression and returns it as the option's next
				// sibling, so both land under 71.
				if (((LA(1) >= 73 && LA(1) <= 86))) {
					optionCopy();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop256;
				}
				
			} while (true);
			}
			}
			// Nothing here requires end of input after the last option; a remaining token is
			// simply left unconsumed by this rule.
			copy_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = copy_AST;
	}



	/**
	 * Tree rooted at type 5 for keyword 5 or 6: a file specifier, then optional keyed clauses in a
	 * fixed order, each written as key, 129 and a value. The order is 48, 49, 50 through 60, 45,
	 * 61. Each later switch lists only keys that may still come, so a key out of order, or
	 * repeated, reaches a default branch and throws. Last come up to six trailing expressions that
	 * are checked but never attached.
	 */
	protected final void createfile() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST createfile_AST = null;
		
		try {      // for error handling
			{
			// Keywords 5 and 6 are alternatives; whichever appears becomes the root.
			switch ( LA(1)) {
			case 5:
			{
				jQLAST tmp2_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp2_AST);
				match(5);
				break;
			}
			case 6:
			{
				jQLAST tmp3_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp3_AST);
				match(6);
				if ( inputState.guessing==0 ) {
					// Only the node type changes, so both spellings reach later stages as type 5.
					// During a predicate the tree is discarded anyway, which is why the change is
					// skipped then.
					tmp3_AST.setType(5);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			// The file specifier's nodes go directly under the root before any clause.
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
			switch ( LA(1)) {
			case 1:
			case 22:
			case 45:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			// Clause 48 keeps both of its tokens as nodes: 48 129 22 adds 48, 129 and 22 as three
			// consecutive children of the root, and every later clause follows the same layout.
			case 48:
			{
				jQLAST tmp5_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp5_AST);
				match(48);
				jQLAST tmp6_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp6_AST);
				match(129);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			{
			// 49 is ambiguous here: followed by 129 it opens the 49 clause, otherwise it may start
			// a trailing expression, since primaryExpression accepts 49. The two-token test
			// settles it: 49 129 133 takes the clause, while 49 followed by end of input leaves 49
			// for the trailing part.
			if ((LA(1)==49) && (LA(2)==129)) {
				jQLAST tmp8_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp8_AST);
				match(49);
				jQLAST tmp9_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp9_AST);
				match(129);
				// This clause's value is one token from 133 to 140 rather than an expression; see
				// createfileChoice.
				createfileChoice();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==1 || LA(1)==22 || LA(1)==45 || LA(1)==49 || LA(1)==50 || LA(1)==51
					|| LA(1)==52 || LA(1)==53 || LA(1)==54 || LA(1)==55 || LA(1)==56 || LA(1)==57
					|| LA(1)==58 || LA(1)==59 || LA(1)==60 || LA(1)==61 || LA(1)==88 || LA(1)==118
					|| LA(1)==130 || LA(1)==131 || LA(1)==141)
					&& (LA(2)==1 || LA(2)==22 || LA(2)==49 || LA(2)==88 || LA(2)==118 || LA(2)==119
					|| LA(2)==129 || LA(2)==130 || LA(2)==131 || LA(2)==141)) {
				// the optional clause is absent
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			// Each block from here on handles one key. Its case list holds only the keys that may
			// still come after it, plus trailing-expression starts and end of input, which
			// enforces the order. Example: 5 118 50 129 22 48 129 22 fails at the second 48,
			// because the block after clause 50 does not list 48.
			switch ( LA(1)) {
			case 1:
			case 22:
			case 45:
			case 49:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 50:
			{
				jQLAST tmp12_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp12_AST);
				match(50);
				jQLAST tmp13_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp13_AST);
				match(129);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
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
			case 1:
			case 22:
			case 45:
			case 49:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 51:
			{
				jQLAST tmp15_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp15_AST);
				match(51);
				jQLAST tmp16_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp16_AST);
				match(129);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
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
			case 1:
			case 22:
			case 45:
			case 49:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 52:
			{
				jQLAST tmp18_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp18_AST);
				match(52);
				jQLAST tmp19_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp19_AST);
				match(129);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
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
			case 1:
			case 22:
			case 45:
			case 49:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 53:
			{
				jQLAST tmp21_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp21_AST);
				match(53);
				jQLAST tmp22_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp22_AST);
				match(129);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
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
			case 1:
			case 22:
			case 45:
			case 49:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 54:
			{
				jQLAST tmp24_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp24_AST);
				match(54);
				jQLAST tmp25_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp25_AST);
				match(129);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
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
			case 1:
			case 22:
			case 45:
			case 49:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 55:
			{
				jQLAST tmp27_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp27_AST);
				match(55);
				jQLAST tmp28_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp28_AST);
				match(129);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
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
			case 1:
			case 22:
			case 45:
			case 49:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 56:
			{
				jQLAST tmp30_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp30_AST);
				match(56);
				jQLAST tmp31_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp31_AST);
				match(129);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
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
			case 1:
			case 22:
			case 45:
			case 49:
			case 58:
			case 59:
			case 60:
			case 61:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 57:
			{
				jQLAST tmp33_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp33_AST);
				match(57);
				jQLAST tmp34_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp34_AST);
				match(129);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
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
			case 1:
			case 22:
			case 45:
			case 49:
			case 59:
			case 60:
			case 61:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 58:
			{
				jQLAST tmp36_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp36_AST);
				match(58);
				jQLAST tmp37_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp37_AST);
				match(129);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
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
			case 1:
			case 22:
			case 45:
			case 49:
			case 60:
			case 61:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 59:
			{
				jQLAST tmp39_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp39_AST);
				match(59);
				jQLAST tmp40_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp40_AST);
				match(129);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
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
			case 1:
			case 22:
			case 45:
			case 49:
			case 61:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 60:
			{
				jQLAST tmp42_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp42_AST);
				match(60);
				jQLAST tmp43_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp43_AST);
				match(129);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			{
			// 45 comes between 60 and 61. At this point a 45 is taken as a clause key, not as the
			// prefix fileSpecifier accepts.
			switch ( LA(1)) {
			case 1:
			case 22:
			case 49:
			case 61:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 45:
			{
				jQLAST tmp45_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp45_AST);
				match(45);
				jQLAST tmp46_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp46_AST);
				match(129);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			{
			// 61 is the last key; after it only trailing expressions or end of input may appear.
			switch ( LA(1)) {
			case 1:
			case 22:
			case 49:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 61:
			{
				jQLAST tmp49_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp49_AST);
				match(61);
				jQLAST tmp50_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp50_AST);
				match(129);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			{
			// trailing expressions are parsed but not added to the tree
			switch ( LA(1)) {
			// End of input right after the clauses ends the rule with no trailing part.
			case 1:
			{
				break;
			}
			case 22:
			case 49:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				// Up to two groups follow, each of one to three expressions joined by 119. For
				// example, 22 119 22 118 and then end of input is a group of two followed by a
				// group of one. Separators and expressions are matched but never added to the
				// root.
				primaryExpression();
				{
				switch ( LA(1)) {
				case 1:
				case 22:
				case 49:
				case 88:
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
					primaryExpression();
					{
					switch ( LA(1)) {
					case 1:
					case 22:
					case 49:
					case 88:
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
						primaryExpression();
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					}
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				{
				// The second group is optional; end of input here closes the statement.
				switch ( LA(1)) {
				case 1:
				{
					break;
				}
				case 22:
				case 49:
				case 88:
				case 118:
				case 130:
				case 131:
				case 141:
				{
					primaryExpression();
					{
					// Inside the second group only 119 or end of input may follow an expression,
					// so any further token, such as a seventh expression, throws.
					switch ( LA(1)) {
					case 1:
					{
						break;
					}
					case 119:
					{
						match(119);
						primaryExpression();
						{
						switch ( LA(1)) {
						case 1:
						{
							break;
						}
						case 119:
						{
							match(119);
							primaryExpression();
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
						}
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					}
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			// The root is 5, with file specifier and clause nodes as its children; the trailing
			// part adds nothing.
			createfile_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = createfile_AST;
	}
	
	/**
	 * Builds (24 I1 I2) from 24, an identifier, a 119 and a second identifier. Here the 119 is
	 * matched without a node, unlike the separators kept by setptr and copy. Both identifiers must
	 * be 118 tokens, since identifier accepts nothing else.
	 */
	protected final void delete() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST delete_AST = null;
		
		try {      // for error handling
			jQLAST tmp66_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp66_AST);
			match(24);
			identifier();
			astFactory.addASTChild(currentAST, returnAST);
			// The separator is required: 24 118 118 fails here with MismatchedTokenException,
			// which is logged and leaves the result null.
			match(119);
			identifier();
			astFactory.addASTChild(currentAST, returnAST);
			// makeASTRoot ran first, so both identifiers are children of 24 in input order.
			delete_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = delete_AST;
	}
	
	/**
	 * Tree rooted at type 9 from keyword 9 or 10 and one file specifier, whose sibling nodes
	 * become the root's children. For example, 10 45 118 gives (9 45 118) on a real parse.
	 */
	protected final void deletefile() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST deletefile_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 9:
			{
				jQLAST tmp69_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp69_AST);
				match(9);
				break;
			}
			case 10:
			{
				jQLAST tmp70_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp70_AST);
				match(10);
				if ( inputState.guessing==0 ) {
					tmp70_AST.setType(9);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			// The specifier is required. This rule does not demand end of input afterwards; only
			// fileSpecifier's own follow check limits what may come next.
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			deletefile_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = deletefile_AST;
	}
	
	/**
	 * Same layout as deletefile for keywords 7 and 8, with 8 retyped to 7, so 8 118 gives (7 118).
	 */
	protected final void clearfile() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST clearfile_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 7:
			{
				jQLAST tmp72_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp72_AST);
				match(7);
				break;
			}
			case 8:
			{
				jQLAST tmp73_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp73_AST);
				match(8);
				if ( inputState.guessing==0 ) {
					tmp73_AST.setType(7);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			// Input that ends right after the keyword fails inside fileSpecifier, which logs the
			// error and returns null, leaving the keyword node alone.
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			clearfile_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = clearfile_AST;
	}

	/**
	 * Keyword 27 with the shape shared by the list-style verbs: root keyword, optional file
	 * modifier, file specifier, record list, any number of criteria, then optionally 41 with a
	 * target file specifier, and end of input. Example: 27 118 11 118 gives (27 118 (11 118)). The
	 * record list is empty because 11 cannot start a record, and criteria hands 11 to
	 * sortCriteria.
	 */
	protected final void bselectVerb() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST bselectVerb_AST = null;

		try { // for error handling
			jQLAST tmp9_AST = null;
			tmp9_AST = (jQLAST) astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp9_AST);
			match(27);
			{
				// 43 or 44 means a modifier is present. The other listed tokens start a file
				// specifier and mean there is none. Anything else, including end of input, throws.
				switch ((LA(1))) {
				case 43:
				case 44: {
					fileModifier();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				case 22:
				case 45:
				case 46:
				case 49:
				case 88:
				case 90:
				case 104:
				case 118:
				case 130:
				case 131:
				case 141: {
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			// Required file specifier; its nodes follow the modifier under the 27 root.
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			// The record list is taken only when both lookahead tokens fit it.
			if ((LA(1) == 1 || LA(1) == 4 || LA(1) == 11 || LA(1) == 12
					|| LA(1) == 13 || LA(1) == 14 || LA(1) == 15 || LA(1) == 16
					|| LA(1) == 17 || LA(1) == 22 || LA(1) == 41 || LA(1) == 47
					|| LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || LA(1) == 67
					|| LA(1) == 68 || LA(1) == 69 || LA(1) == 70 || LA(1) == 72
					|| LA(1) == 88 || LA(1) == 89 || LA(1) == 90 || LA(1) == 104
					|| LA(1) == 118 || LA(1) == 119 || LA(1) == 120
					|| LA(1) == 122 || LA(1) == 123 || LA(1) == 124
					|| LA(1) == 125 || LA(1) == 126 || LA(1) == 127
					|| LA(1) == 128 || LA(1) == 129 || LA(1) == 130
					|| LA(1) == 131 || LA(1) == 141)
					&& (LA(2) == 1 || LA(2) == 4 || LA(2) == 11 || LA(2) == 12
							|| LA(2) == 13 || LA(2) == 14 || LA(2) == 15
							|| LA(2) == 16 || LA(2) == 17 || LA(2) == 22
							|| LA(2) == 23 || LA(2) == 41 || LA(2) == 45
							|| LA(2) == 46 || LA(2) == 47 || LA(2) == 49
							|| LA(2) == 62 || LA(2) == 63 || LA(2) == 67
							|| LA(2) == 68 || LA(2) == 69 || LA(2) == 70
							|| LA(2) == 72 || LA(2) == 88 || LA(2) == 89
							|| LA(2) == 90 || LA(2) == 104 || LA(2) == 118
							|| LA(2) == 119 || LA(2) == 120 || LA(2) == 122
							|| LA(2) == 123 || LA(2) == 124 || LA(2) == 125
							|| LA(2) == 126 || LA(2) == 127 || LA(2) == 128
							|| LA(2) == 129 || LA(2) == 130 || LA(2) == 131
							|| LA(2) == 141)) {
				// recordList may read nothing, so the test above mainly confirms that the two
				// tokens after the file specifier are acceptable here. In 27 118 22 22, both 22
				// tokens become record expressions.
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			} else {
				// Reached when either lookahead token cannot appear at this point.
				throw new NoViableAltException(LT(1), getFilename());
			}
			{
				_loop:
				do {
					// Criteria repeat until a token that cannot start one. 41 and end of input are
					// excluded so they reach the closing switch.
					if (LA(1) == 4 || LA(1) == 11 || LA(1) == 12
							|| LA(1) == 13 || LA(1) == 14 || LA(1) == 15
							|| LA(1) == 16 || LA(1) == 17 || LA(1) == 22
							|| LA(1) == 47 || LA(1) == 49 || LA(1) == 62
							|| LA(1) == 63 || LA(1) == 67 || LA(1) == 68
							|| LA(1) == 69 || LA(1) == 70 || LA(1) == 72
							|| LA(1) == 88 || LA(1) == 89 || LA(1) == 90
							|| LA(1) == 104 || LA(1) == 118 || LA(1) == 119
							|| LA(1) == 120 || LA(1) == 122 || LA(1) == 123
							|| LA(1) == 124 || LA(1) == 125 || LA(1) == 126
							|| LA(1) == 127 || LA(1) == 128 || LA(1) == 129
							|| LA(1) == 130 || LA(1) == 131 || LA(1) == 141) {
						criteria();
						astFactory.addASTChild(currentAST, returnAST);
					} else {
						break _loop;
					}

				} while (true);
			}
			// The statement must end here. Only end of input, or 41 with a target specifier, is
			// accepted, so a stray token after the criteria throws.
			switch ((LA(1))) {
			case 1: {
				break;
			}
			// The 41 node and the target specifier's nodes come after the criteria as further
			// children of the root.
			case 41: {
				jQLAST tmp11_AST = null;
				tmp11_AST = (jQLAST) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp11_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			// Children of the root in order: modifier, file specifier, records, criteria, then 41
			// and the target.
			bselectVerb_AST = (jQLAST) currentAST.root;
		} catch (RecognitionException ex) {
			// Same error policy as every rule: log and recover on a real parse, rethrow during a
			// predicate.
			if (inputState.guessing == 0) {
				reportError(ex);
				recover(ex, _tokenSet_0);
			} else {
				throw ex;
			}
		}
		returnAST = bselectVerb_AST;
	}

	/**
	 * Keyword 28, with the list-verb shape plus an optional 42 token between the modifier and the
	 * file specifier. 42 must come after the modifier, so 28 42 43 fails when fileSpecifier meets
	 * 43.
	 */
	protected final void countVerb() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST countVerb_AST = null;

		try { // for error handling
			jQLAST tmp16_AST = null;
			tmp16_AST = (jQLAST) astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp16_AST);
			match(28);
			{
				switch ((LA(1))) {
				case 43:
				case 44: {
					fileModifier();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				case 22:
				case 42:
				case 45:
				case 46:
				case 49:
				case 88:
				case 90:
				case 104:
				case 118:
				case 130:
				case 131:
				case 141: {
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			{
				// 42 becomes its own child node. The listed tokens start a file specifier and mean
				// 42 is absent.
				switch ((LA(1))) {
				case 42: {
					jQLAST tmp19_AST = null;
					tmp19_AST = (jQLAST) astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp19_AST);
					match(42);
					break;
				}
				case 22:
				case 45:
				case 46:
				case 49:
				case 88:
				case 90:
				case 104:
				case 118:
				case 130:
				case 131:
				case 141: {
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			// The specifier's nodes follow the optional 42 and precede the records.
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			// The record list is taken only when both lookahead tokens fit it.
			if ((LA(1) == 1 || LA(1) == 4 || LA(1) == 11 || LA(1) == 12
					|| LA(1) == 13 || LA(1) == 14 || LA(1) == 15 || LA(1) == 16
					|| LA(1) == 17 || LA(1) == 22 || LA(1) == 41 || LA(1) == 47
					|| LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || LA(1) == 67
					|| LA(1) == 68 || LA(1) == 69 || LA(1) == 70 || LA(1) == 72
					|| LA(1) == 88 || LA(1) == 89 || LA(1) == 90 || LA(1) == 104
					|| LA(1) == 118 || LA(1) == 119 || LA(1) == 120
					|| LA(1) == 122 || LA(1) == 123 || LA(1) == 124
					|| LA(1) == 125 || LA(1) == 126 || LA(1) == 127
					|| LA(1) == 128 || LA(1) == 129 || LA(1) == 130
					|| LA(1) == 131 || LA(1) == 141)
					&& (LA(2) == 1 || LA(2) == 4 || LA(2) == 11 || LA(2) == 12
							|| LA(2) == 13 || LA(2) == 14 || LA(2) == 15
							|| LA(2) == 16 || LA(2) == 17 || LA(2) == 22
							|| LA(2) == 23 || LA(2) == 41 || LA(2) == 45
							|| LA(2) == 46 || LA(2) == 47 || LA(2) == 49
							|| LA(2) == 62 || LA(2) == 63 || LA(2) == 67
							|| LA(2) == 68 || LA(2) == 69 || LA(2) == 70
							|| LA(2) == 72 || LA(2) == 88 || LA(2) == 89
							|| LA(2) == 90 || LA(2) == 104 || LA(2) == 118
							|| LA(2) == 119 || LA(2) == 120 || LA(2) == 122
							|| LA(2) == 123 || LA(2) == 124 || LA(2) == 125
							|| LA(2) == 126 || LA(2) == 127 || LA(2) == 128
							|| LA(2) == 129 || LA(2) == 130 || LA(2) == 131
							|| LA(2) == 141)) {
				// Records are read as in bselectVerb; for example 28 118 49 and end of input reads
				// 49 as one record node, retyped to 118.
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			} else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			{
				_loop:
				do {
					if (LA(1) == 4 || LA(1) == 11 || LA(1) == 12
							|| LA(1) == 13 || LA(1) == 14 || LA(1) == 15
							|| LA(1) == 16 || LA(1) == 17 || LA(1) == 22
							|| LA(1) == 47 || LA(1) == 49 || LA(1) == 62
							|| LA(1) == 63 || LA(1) == 67 || LA(1) == 68
							|| LA(1) == 69 || LA(1) == 70 || LA(1) == 72
							|| LA(1) == 88 || LA(1) == 89 || LA(1) == 90
							|| LA(1) == 104 || LA(1) == 118 || LA(1) == 119
							|| LA(1) == 120 || LA(1) == 122 || LA(1) == 123
							|| LA(1) == 124 || LA(1) == 125 || LA(1) == 126
							|| LA(1) == 127 || LA(1) == 128 || LA(1) == 129
							|| LA(1) == 130 || LA(1) == 131 || LA(1) == 141) {
						criteria();
						astFactory.addASTChild(currentAST, returnAST);
					} else {
						break _loop;
					}

				} while (true);
			}
			// Only end of input, or a 41 target, may close this statement.
			switch ((LA(1))) {
			case 1: {
				break;
			}
			case 41: {
				jQLAST tmp21_AST = null;
				tmp21_AST = (jQLAST) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp21_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			countVerb_AST = (jQLAST) currentAST.root;
		} catch (RecognitionException ex) {
			if (inputState.guessing == 0) {
				reportError(ex);
				recover(ex, _tokenSet_0);
			} else {
				throw ex;
			}
		}
		returnAST = countVerb_AST;
	}

	/**
	 * Keyword 29 with the list-verb shape: optional modifier, file specifier, records, criteria,
	 * optional 41 target, then end of input.
	 */
	protected final void esearchVerb() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST esearchVerb_AST = null;

		try { // for error handling
			jQLAST tmp22_AST = null;
			tmp22_AST = (jQLAST) astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp22_AST);
			match(29);
			{
				switch ((LA(1))) {
				case 43:
				case 44: {
					fileModifier();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				case 22:
				case 45:
				case 46:
				case 49:
				case 88:
				case 90:
				case 104:
				case 118:
				case 130:
				case 131:
				case 141: {
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			// Required; 29 followed straight by end of input already throws in the modifier switch
			// above.
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			// The record list is taken only when both lookahead tokens fit it.
			if ((LA(1) == 1 || LA(1) == 4 || LA(1) == 11 || LA(1) == 12
					|| LA(1) == 13 || LA(1) == 14 || LA(1) == 15 || LA(1) == 16
					|| LA(1) == 17 || LA(1) == 22 || LA(1) == 41 || LA(1) == 47
					|| LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || LA(1) == 67
					|| LA(1) == 68 || LA(1) == 69 || LA(1) == 70 || LA(1) == 72
					|| LA(1) == 88 || LA(1) == 89 || LA(1) == 90 || LA(1) == 104
					|| LA(1) == 118 || LA(1) == 119 || LA(1) == 120
					|| LA(1) == 122 || LA(1) == 123 || LA(1) == 124
					|| LA(1) == 125 || LA(1) == 126 || LA(1) == 127
					|| LA(1) == 128 || LA(1) == 129 || LA(1) == 130
					|| LA(1) == 131 || LA(1) == 141)
					&& (LA(2) == 1 || LA(2) == 4 || LA(2) == 11 || LA(2) == 12
							|| LA(2) == 13 || LA(2) == 14 || LA(2) == 15
							|| LA(2) == 16 || LA(2) == 17 || LA(2) == 22
							|| LA(2) == 23 || LA(2) == 41 || LA(2) == 45
							|| LA(2) == 46 || LA(2) == 47 || LA(2) == 49
							|| LA(2) == 62 || LA(2) == 63 || LA(2) == 67
							|| LA(2) == 68 || LA(2) == 69 || LA(2) == 70
							|| LA(2) == 72 || LA(2) == 88 || LA(2) == 89
							|| LA(2) == 90 || LA(2) == 104 || LA(2) == 118
							|| LA(2) == 119 || LA(2) == 120 || LA(2) == 122
							|| LA(2) == 123 || LA(2) == 124 || LA(2) == 125
							|| LA(2) == 126 || LA(2) == 127 || LA(2) == 128
							|| LA(2) == 129 || LA(2) == 130 || LA(2) == 131
							|| LA(2) == 141)) {
				// Record list after a successful two-token check, possibly empty.
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			} else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			{
				_loop:
				do {
					if (LA(1) == 4 || LA(1) == 11 || LA(1) == 12
							|| LA(1) == 13 || LA(1) == 14 || LA(1) == 15
							|| LA(1) == 16 || LA(1) == 17 || LA(1) == 22
							|| LA(1) == 47 || LA(1) == 49 || LA(1) == 62
							|| LA(1) == 63 || LA(1) == 67 || LA(1) == 68
							|| LA(1) == 69 || LA(1) == 70 || LA(1) == 72
							|| LA(1) == 88 || LA(1) == 89 || LA(1) == 90
							|| LA(1) == 104 || LA(1) == 118 || LA(1) == 119
							|| LA(1) == 120 || LA(1) == 122 || LA(1) == 123
							|| LA(1) == 124 || LA(1) == 125 || LA(1) == 126
							|| LA(1) == 127 || LA(1) == 128 || LA(1) == 129
							|| LA(1) == 130 || LA(1) == 131 || LA(1) == 141) {
						criteria();
						astFactory.addASTChild(currentAST, returnAST);
					} else {
						break _loop;
					}

				} while (true);
			}
			// Closing check: end of input or a 41 target, nothing else.
			switch ((LA(1))) {
			case 1: {
				break;
			}
			case 41: {
				jQLAST tmp25_AST = null;
				tmp25_AST = (jQLAST) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp25_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			esearchVerb_AST = (jQLAST) currentAST.root;
		} catch (RecognitionException ex) {
			if (inputState.guessing == 0) {
				reportError(ex);
				recover(ex, _tokenSet_0);
			} else {
				throw ex;
			}
		}
		returnAST = esearchVerb_AST;
	}

	/**
	 * Keyword 30, with the same optional 42 as countVerb between the modifier and the file
	 * specifier, then records, criteria, an optional 41 target and end of input.
	 */
	protected final void  listVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST listVerb_AST = null;
		
		try {      // for error handling
			Object tmp31_AST = null;
			jQLAST tmp31_AST2 = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp31_AST2);
			match(30);
			{
			switch ( LA(1)) {
						case 22:
						case 42:
						case 45:
						case 46:
						case 49:
						case 88:
						case 90:
						case 104:
						case 118:
						case 130:
						case 131:
						case 141: {
			  				break;
						}
						case 43:
						case 44: {
						      fileModifier();
						      astFactory.addASTChild(currentAST, returnAST);
						      break;
						}
						default: {
						      throw new NoViableAltException(LT(1), getFilename());
						}
			}
			}
			{
			// 42 here is optional and keeps its own node; it is not accepted before the modifier.
			switch ( LA(1)) {
						case 22:
						case 45:
						case 46:
						case 49:
						case 88:
						case 90:
						case 104:
						case 118:
						case 130:
						case 131:
						case 141: {
			  				break;
						}
						case 42: {
						      Object tmp32_AST = null;
						      jQLAST tmp32_AST2 = (jQLAST)astFactory.create(LT(1));
						      astFactory.addASTChild(currentAST, tmp32_AST2);
						      match(42);
						      break;
						}
						default: {
						      throw new NoViableAltException(LT(1), getFilename());
						}
			}
			}
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
			// record list is taken only when both lookahead tokens may follow it
			if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)
					&& (LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||LA(2)==22||LA(2)==23||LA(2)==41||LA(2)==45||LA(2)==46||LA(2)==47||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
				// Records are read only when both lookahead tokens fit; otherwise the rule throws.
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop40:
			do {
				// Criteria loop with the same start set as the other list verbs, so 41 and end of
				// input fall through to the closing switch.
				if ((LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop40;
				}
				
			} while (true);
			}
			// Closing switch: end of input or a 41 target.
			switch ( LA(1)) {
						case 1: {
			  				break;
						}
						case 41: {
						      Object tmp33_AST = null;
						      jQLAST tmp33_AST2 = (jQLAST)astFactory.create(LT(1));
						      astFactory.addASTChild(currentAST, tmp33_AST2);
						      match(41);
						      fileSpecifier();
						      astFactory.addASTChild(currentAST, returnAST);
						      break;
						}
						default: {
						      throw new NoViableAltException(LT(1), getFilename());
						}
			}
			listVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = listVerb_AST;
	}
	
	/**
	 * Keyword 18 with the list-verb shape and no 42 option.
	 */
	protected final void  list_itemVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST list_itemVerb_AST = null;
		
		try {      // for error handling
			Object tmp35_AST = null;
			jQLAST tmp35_AST2 = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp35_AST2);
			match(18);
			{
			switch ( LA(1)) {
						case 22:
						case 45:
						case 46:
						case 49:
						case 88:
						case 90:
						case 104:
						case 118:
						case 130:
						case 131:
						case 141: {
			  				break;
						}
						case 43:
						case 44: {
						      fileModifier();
						      astFactory.addASTChild(currentAST, returnAST);
						      break;
						}
						default: {
						      throw new NoViableAltException(LT(1), getFilename());
						}
			}
			}
			// File specifier right after the optional modifier.
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
			// record list is taken only when both lookahead tokens may follow it
			if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)
					&& (LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||LA(2)==22||LA(2)==23||LA(2)==41||LA(2)==45||LA(2)==46||LA(2)==47||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
				// Record list, possibly empty, after the two-token check.
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop47:
			do {
				if ((LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop47;
				}
				
			} while (true);
			}
			// The statement must end here, possibly after a 41 target.
			switch ( LA(1)) {
						case 1: {
			  				break;
						}
						case 41: {
						      Object tmp36_AST = null;
						      jQLAST tmp36_AST2 = (jQLAST)astFactory.create(LT(1));
						      astFactory.addASTChild(currentAST, tmp36_AST2);
						      match(41);
						      fileSpecifier();
						      astFactory.addASTChild(currentAST, returnAST);
						      break;
						}
						default: {
						      throw new NoViableAltException(LT(1), getFilename());
						}
			}
			list_itemVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = list_itemVerb_AST;
	}
	
	/**
	 * Keyword 19, same layout as list_itemVerb.
	 */
	protected final void  list_labelVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST list_labelVerb_AST = null;
		
		try {      // for error handling
			Object tmp38_AST = null;
			jQLAST tmp38_AST2 = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp38_AST2);
			match(19);
			{
			switch ( LA(1)) {
						case 22:
						case 45:
						case 46:
						case 49:
						case 88:
						case 90:
						case 104:
						case 118:
						case 130:
						case 131:
						case 141: {
			  				break;
						}
						case 43:
						case 44: {
						      fileModifier();
						      astFactory.addASTChild(currentAST, returnAST);
						      break;
						}
						default: {
						      throw new NoViableAltException(LT(1), getFilename());
						}
			}
			}
			// File specifier nodes go after the optional modifier.
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
			// record list is taken only when both lookahead tokens may follow it
			if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)
					&& (LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||LA(2)==22||LA(2)==23||LA(2)==41||LA(2)==45||LA(2)==46||LA(2)==47||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
				// Record list after the two-token check; e.g. 19 118 22 and end of input reads 22
				// as a record.
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop55:
			do {
				if ((LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop55;
				}
				
			} while (true);
			}
			// Only end of input or a 41 target may follow the criteria.
			switch ( LA(1)) {
						case 1: {
			  				break;
						}
						case 41: {
						      Object tmp39_AST = null;
						      jQLAST tmp39_AST2 = (jQLAST)astFactory.create(LT(1));
						      astFactory.addASTChild(currentAST, tmp39_AST2);
						      match(41);
						      fileSpecifier();
						      astFactory.addASTChild(currentAST, returnAST);
						      break;
						}
						default: {
						      throw new NoViableAltException(LT(1), getFilename());
						}
			}
			list_labelVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = list_labelVerb_AST;
	}

    // Parser rules for the reformat, search and select verbs. Each builds its AST from the verb
    // keyword, an optional file modifier, the file specifier, criteria and optional trailing clauses.
    protected final void reformatVerb() throws RecognitionException, TokenStreamException {
    	
    	// Keyword 31 with the list-verb shape: optional modifier, file specifier, records,
    	// criteria, optional 41 target, end of input.
    	returnAST = null;
    	ASTPair currentAST = new ASTPair();
    	jQLAST reformatVerb_AST = null;
    	
    	try {      // for error handling
    		jQLAST tmp26_AST = null;
    		tmp26_AST = (jQLAST)astFactory.create(LT(1));
    		astFactory.makeASTRoot(currentAST, tmp26_AST);
    		match(31);
    		{
    			switch ( LA(1)) {
    			case 22:
    			case 45:
    			case 46:
    			case 49:
    			case 88:
    			case 90:
    			case 104:
    			case 118:
    			case 130:
    			case 131:
    			case 141:
    			{
    				break;
    			}
    			case 43:
    			case 44:
    			{
    				fileModifier();
    				astFactory.addASTChild(currentAST, returnAST);
    				break;
    			}
    			default:
    			{
    				throw new NoViableAltException(LT(1), getFilename());
    			}
    			}
    		}
    		fileSpecifier();
    		astFactory.addASTChild(currentAST, returnAST);
    		{
    			// Throws when either lookahead token falls outside the sets a record list may
    			// start with or be followed by; otherwise the record list is read, possibly empty.
    			if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14 && LA(1) != 15
    					&& LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41 && LA(1) != 47 && LA(1) != 49
    					&& LA(1) != 62 && LA(1) != 63 && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70
    					&& LA(1) != 72 && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
    					&& LA(1) != 119 && LA(1) != 120 && LA(1) != 122 && LA(1) != 123 && LA(1) != 124 && LA(1) != 125
    					&& LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130 && LA(1) != 131
    					&& LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13
    					&& LA(2) != 14 && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
    					&& LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
    					&& LA(2) != 63 && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
    					&& LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
    					&& LA(2) != 120 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
    					&& LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
    				if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14 && LA(1) != 15
    						&& LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41 && LA(1) != 47 && LA(1) != 49
    						&& LA(1) != 62 && LA(1) != 63 && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70
    						&& LA(1) != 72 && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
    						&& LA(1) != 119 && LA(1) != 120 && LA(1) != 122 && LA(1) != 123 && LA(1) != 124 && LA(1) != 125
    						&& LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130 && LA(1) != 131
    						&& LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13
    						&& LA(2) != 14 && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
    						&& LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
    						&& LA(2) != 63 && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
    						&& LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
    						&& LA(2) != 120 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
    						&& LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
    					throw new NoViableAltException(LT(1), getFilename());
    				}
    			}
    			else {
    				// Records follow the file specifier's nodes under the 31 root.
    				recordList();
    				astFactory.addASTChild(currentAST, returnAST);
    			}
    			
    		}
    		{
    			_loop255:
    			do {
    				if (LA(1) == 4 || LA(1) == 11 || LA(1) == 12 || LA(1) == 13 || LA(1) == 14 || LA(1) == 15 || LA(1) == 16
    						|| LA(1) == 17 || LA(1) == 22 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63
    						|| LA(1) == 67 || LA(1) == 68 || LA(1) == 69 || LA(1) == 70 || LA(1) == 72 || LA(1) == 88
    						|| LA(1) == 89 || LA(1) == 90 || LA(1) == 104 || LA(1) == 118 || LA(1) == 119 || LA(1) == 120
    						|| LA(1) == 122 || LA(1) == 123 || LA(1) == 124 || LA(1) == 125 || LA(1) == 126 || LA(1) == 127
    						|| LA(1) == 128 || LA(1) == 129 || LA(1) == 130 || LA(1) == 131 || LA(1) == 141) {
    					criteria();
    					astFactory.addASTChild(currentAST, returnAST);
    				}
    				else {
    					break _loop255;
    				}
    				
    			} while (true);
    		}
    		{
    			// Closing switch: end of input or 41 with a target specifier.
    			switch ( LA(1)) {
    			case 1:
    			{
    				break;
    			}
    			case 41:
    			{
    				jQLAST tmp30_AST = null;
    				tmp30_AST = (jQLAST)astFactory.create(LT(1));
    				astFactory.addASTChild(currentAST, tmp30_AST);
    				match(41);
    				fileSpecifier();
    				astFactory.addASTChild(currentAST, returnAST);
    				break;
    			}
    			default:
    			{
    				throw new NoViableAltException(LT(1), getFilename());
    			}
    			}
    		}
    		reformatVerb_AST = (jQLAST)currentAST.root;
    	}
    	catch (RecognitionException ex) {
    		if (inputState.guessing==0) {
    			reportError(ex);
    			recover(ex,_tokenSet_0);
    		} else {
    		  throw ex;
    		}
    	}
    	returnAST = reformatVerb_AST;
    }
    
    /**
     * Keyword 32, same layout and checks as reformatVerb.
     */
    protected final void searchVerb() throws RecognitionException, TokenStreamException {
    	
    	returnAST = null;
    	ASTPair currentAST = new ASTPair();
    	jQLAST searchVerb_AST = null;
    	
    	try {      // for error handling
    		jQLAST tmp32_AST = null;
    		tmp32_AST = (jQLAST)astFactory.create(LT(1));
    		astFactory.makeASTRoot(currentAST, tmp32_AST);
    		match(32);
    		{
    			switch ( LA(1)) {
    			case 22:
    			case 45:
    			case 46:
    			case 49:
    			case 88:
    			case 90:
    			case 104:
    			case 118:
    			case 130:
    			case 131:
    			case 141:
    			{
    				break;
    			}
    			case 43:
    			case 44:
    			{
    				fileModifier();
    				astFactory.addASTChild(currentAST, returnAST);
    				break;
    			}
    			default:
    			{
    				throw new NoViableAltException(LT(1), getFilename());
    			}
    			}
    		}
    		fileSpecifier();
    		astFactory.addASTChild(currentAST, returnAST);
    		{
    			// Either lookahead token outside the record-list sets leads to the throw below;
    			// both inside it leads to recordList.
    			if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14 && LA(1) != 15
    					&& LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41 && LA(1) != 47 && LA(1) != 49
    					&& LA(1) != 62 && LA(1) != 63 && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70
    					&& LA(1) != 72 && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
    					&& LA(1) != 119 && LA(1) != 120 && LA(1) != 122 && LA(1) != 123 && LA(1) != 124 && LA(1) != 125
    					&& LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130 && LA(1) != 131
    					&& LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13
    					&& LA(2) != 14 && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
    					&& LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
    					&& LA(2) != 63 && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
    					&& LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
    					&& LA(2) != 120 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
    					&& LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
    				if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14 && LA(1) != 15
    						&& LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41 && LA(1) != 47 && LA(1) != 49
    						&& LA(1) != 62 && LA(1) != 63 && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70
    						&& LA(1) != 72 && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
    						&& LA(1) != 119 && LA(1) != 120 && LA(1) != 122 && LA(1) != 123 && LA(1) != 124 && LA(1) != 125
    						&& LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130 && LA(1) != 131
    						&& LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13
    						&& LA(2) != 14 && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
    						&& LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
    						&& LA(2) != 63 && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
    						&& LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
    						&& LA(2) != 120 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
    						&& LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
    					throw new NoViableAltException(LT(1), getFilename());
    				}
    			}
    			else {
    				// Record list, possibly empty, under the 32 root.
    				recordList();
    				astFactory.addASTChild(currentAST, returnAST);
    			}
    			
    		}
    		{
    			_loop265:
    			do {
    				if (LA(1) == 4 || LA(1) == 11 || LA(1) == 12 || LA(1) == 13 || LA(1) == 14 || LA(1) == 15 || LA(1) == 16
    						|| LA(1) == 17 || LA(1) == 22 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63
    						|| LA(1) == 67 || LA(1) == 68 || LA(1) == 69 || LA(1) == 70 || LA(1) == 72 || LA(1) == 88
    						|| LA(1) == 89 || LA(1) == 90 || LA(1) == 104 || LA(1) == 118 || LA(1) == 119 || LA(1) == 120
    						|| LA(1) == 122 || LA(1) == 123 || LA(1) == 124 || LA(1) == 125 || LA(1) == 126 || LA(1) == 127
    						|| LA(1) == 128 || LA(1) == 129 || LA(1) == 130 || LA(1) == 131 || LA(1) == 141) {
    					criteria();
    					astFactory.addASTChild(currentAST, returnAST);
    				}
    				else {
    					break _loop265;
    				}
    				
    			} while (true);
    		}
    		{
    			// End of input or a 41 target; anything else throws.
    			switch ( LA(1)) {
    			case 1:
    			{
    				break;
    			}
    			case 41:
    			{
    				jQLAST tmp33_AST = null;
    				tmp33_AST = (jQLAST)astFactory.create(LT(1));
    				astFactory.addASTChild(currentAST, tmp33_AST);
    				match(41);
    				fileSpecifier();
    				astFactory.addASTChild(currentAST, returnAST);
    				break;
    			}
    			default:
    			{
    				throw new NoViableAltException(LT(1), getFilename());
    			}
    			}
    		}
    		searchVerb_AST = (jQLAST)currentAST.root;
    	}
    	catch (RecognitionException ex) {
    		if (inputState.guessing==0) {
    			reportError(ex);
    			recover(ex,_tokenSet_0);
    		} else {
    		  throw ex;
    		}
    	}
    	returnAST = searchVerb_AST;
    }
    
    /**
     * Keyword 25. Unlike the list verbs it reads no record list: criteria follow the file
     * specifier directly. It also accepts an optional 120 before the modifier and an optional 121
     * at the very end, both consumed without nodes and independent of each other, and an optional
     * saving clause after the 41 target.
     */
    protected final void selectVerb() throws RecognitionException, TokenStreamException {
    	
    	returnAST = null;
    	ASTPair currentAST = new ASTPair();
    	jQLAST selectVerb_AST = null;
    	
    	try {      // for error handling
    		jQLAST tmp34_AST = null;
    		tmp34_AST = (jQLAST)astFactory.create(LT(1));
    		astFactory.makeASTRoot(currentAST, tmp34_AST);
    		match(25);
    		{
    			// A leading 120 is optional; the listed tokens mean it is absent.
    			switch ( LA(1)) {
    			case 22:
    			case 43:
    			case 44:
    			case 45:
    			case 46:
    			case 49:
    			case 88:
    			case 90:
    			case 104:
    			case 118:
    			case 130:
    			case 131:
    			case 141:
    			{
    				break;
    			}
    			case 120:
    			{
    				// The 120 leaves no node, and nothing requires a matching 121 later.
    				match(120);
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
    			case 45:
    			case 46:
    			case 49:
    			case 88:
    			case 90:
    			case 104:
    			case 118:
    			case 130:
    			case 131:
    			case 141:
    			{
    				break;
    			}
    			case 43:
    			case 44:
    			{
    				fileModifier();
    				astFactory.addASTChild(currentAST, returnAST);
    				break;
    			}
    			default:
    			{
    				throw new NoViableAltException(LT(1), getFilename());
    			}
    			}
    		}
    		// File specifier, directly followed by the criteria loop.
    		fileSpecifier();
    		astFactory.addASTChild(currentAST, returnAST);
    		{
    			_loop262:
    			do {
    				// Without a record list, what follows the file specifier goes to criteria. For
    				// 25 118 104 129 22, criteria reads 104 129 22 as a selection, giving the tree
    				// (129 104 22) under the root.
    				if (LA(1) == 4 || LA(1) == 11 || LA(1) == 12 || LA(1) == 13 || LA(1) == 14 || LA(1) == 15 || LA(1) == 16
    						|| LA(1) == 17 || LA(1) == 22 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63
    						|| LA(1) == 67 || LA(1) == 68 || LA(1) == 69 || LA(1) == 70 || LA(1) == 72 || LA(1) == 88
    						|| LA(1) == 89 || LA(1) == 90 || LA(1) == 104 || LA(1) == 118 || LA(1) == 119 || LA(1) == 120
    						|| LA(1) == 122 || LA(1) == 123 || LA(1) == 124 || LA(1) == 125 || LA(1) == 126 || LA(1) == 127
    						|| LA(1) == 128 || LA(1) == 129 || LA(1) == 130 || LA(1) == 131 || LA(1) == 141) {
    					criteria();
    					astFactory.addASTChild(currentAST, returnAST);
    				}
    				else {
    					break _loop262;
    				}
    				
    			} while (true);
    		}
    		{
    			// 64 and 121 are accepted here so a saving clause and a closing 121 may follow
    			// without a target.
    			switch ( LA(1)) {
    			case 1:
    			case 64:
    			case 121:
    			{
    				break;
    			}
    			case 41:
    			{
    				jQLAST tmp41_AST = null;
    				tmp41_AST = (jQLAST)astFactory.create(LT(1));
    				astFactory.addASTChild(currentAST, tmp41_AST);
    				match(41);
    				fileSpecifier();
    				astFactory.addASTChild(currentAST, returnAST);
    				break;
    			}
    			default:
    			{
    				throw new NoViableAltException(LT(1), getFilename());
    			}
    			}
    		}
    		{
    			// The saving clause, if any, comes after the target and before the closing 121.
    			switch ( LA(1)) {
    			case 1:
    			case 121:
    			{
    				break;
    			}
    			case 64:
    			{
    				savingClause();
    				astFactory.addASTChild(currentAST, returnAST);
    				break;
    			}
    			default:
    			{
    				throw new NoViableAltException(LT(1), getFilename());
    			}
    			}
    		}
    		{
    			// Only end of input, or a single 121 followed by it, may come last.
    			switch ( LA(1)) {
    			case 1:
    			{
    				break;
    			}
    			case 121:
    			{
    				// The closing 121 is consumed without a node.
    				match(121);
    				break;
    			}
    			default:
    			{
    				throw new NoViableAltException(LT(1), getFilename());
    			}
    			}
    		}
    		selectVerb_AST = (jQLAST)currentAST.root;
    	}
    	catch (RecognitionException ex) {
    		if (inputState.guessing==0) {
    			reportError(ex);
    			recover(ex,_tokenSet_0);
    		} else {
    		  throw ex;
    		}
    	}
    	returnAST = selectVerb_AST;
    }
	
/**
 * Keyword 33 with the list-verb shape: optional modifier, file specifier, records, criteria,
 * optional 41 target, end of input.
 */
protected final void sortVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST sortVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp63_AST = null;
			tmp63_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp63_AST);
			match(33);
			// optional file modifier
			{
				switch ( LA(1)) {
				case 22:
				case 45:
				case 46:
				case 49:
				case 88:
				case 90:
				case 104:
				case 118:
				case 130:
				case 131:
				case 141:
				{
					break;
				}
				case 43:
				case 44:
				{
					fileModifier();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			// record list
			{
				// Records are read when both lookahead tokens fit; if either does not, the rule
				// throws.
				if ((LA(1) == 1 || LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 41 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) && 
						(LA(2) == 1 || LA(2) == 4 || (LA(2) >= 11 && LA(2) <= 17) || LA(2) == 22 || LA(2) == 23 || LA(2) == 41 || (LA(2) >= 45 && LA(2) <= 47) || LA(2) == 49 || LA(2) == 62 || LA(2) == 63 || (LA(2) >= 67 && LA(2) <= 70) || LA(2) == 72 || (LA(2) >= 88 && LA(2) <= 90) || LA(2) == 104 || (LA(2) >= 118 && LA(2) <= 120) || (LA(2) >= 122 && LA(2) <= 131) || LA(2) == 141)) {
					recordList();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else if ((LA(1) == 1 || LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 41 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) && 
						(LA(2) == 1 || LA(2) == 4 || (LA(2) >= 11 && LA(2) <= 17) || LA(2) == 22 || LA(2) == 23 || LA(2) == 41 || (LA(2) >= 45 && LA(2) <= 47) || LA(2) == 49 || LA(2) == 62 || LA(2) == 63 || (LA(2) >= 67 && LA(2) <= 70) || LA(2) == 72 || (LA(2) >= 88 && LA(2) <= 90) || LA(2) == 104 || (LA(2) >= 118 && LA(2) <= 120) || (LA(2) >= 122 && LA(2) <= 131) || LA(2) == 141)) {
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
				
			}
			// selection criteria
			{
				_loop166:
				do {
					if (LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) {
						// Each criterion is appended after the records under the 33 root.
						criteria();
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop166;
					}
					
				} while (true);
			}
			// optional target file
			{
				// The statement ends here: end of input, or 41 and a target specifier.
				switch ( LA(1)) {
				case 1:
				{
					break;
				}
				case 41:
				{
					jQLAST tmp64_AST = null;
					tmp64_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp64_AST);
					match(41);
					fileSpecifier();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			sortVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = sortVerb_AST;
	}
	
/**
 * Given a list, display one or more items.
 */
	protected final void sort_itemVerb() throws RecognitionException, TokenStreamException {
		
		// Keyword 20, laid out exactly like sortVerb: optional modifier, file specifier, records,
		// criteria, optional 41 target, end of input.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST sort_itemVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp65_AST = null;
			tmp65_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp65_AST);
			match(20);
			// optional file modifier
			{
				switch ( LA(1)) {
				case 22:
				case 45:
				case 46:
				case 49:
				case 88:
				case 90:
				case 104:
				case 118:
				case 130:
				case 131:
				case 141:
				{
					break;
				}
				case 43:
				case 44:
				{
					fileModifier();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			// record list
			{
				// Same two-token check as sortVerb before the record list.
				if ((LA(1) == 1 || LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 41 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) && 
						(LA(2) == 1 || LA(2) == 4 || (LA(2) >= 11 && LA(2) <= 17) || LA(2) == 22 || LA(2) == 23 || LA(2) == 41 || (LA(2) >= 45 && LA(2) <= 47) || LA(2) == 49 || LA(2) == 62 || LA(2) == 63 || (LA(2) >= 67 && LA(2) <= 70) || LA(2) == 72 || (LA(2) >= 88 && LA(2) <= 90) || LA(2) == 104 || (LA(2) >= 118 && LA(2) <= 120) || (LA(2) >= 122 && LA(2) <= 131) || LA(2) == 141)) {
					recordList();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else if ((LA(1) == 1 || LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 41 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) && 
						(LA(2) == 1 || LA(2) == 4 || (LA(2) >= 11 && LA(2) <= 17) || LA(2) == 22 || LA(2) == 23 || LA(2) == 41 || (LA(2) >= 45 && LA(2) <= 47) || LA(2) == 49 || LA(2) == 62 || LA(2) == 63 || (LA(2) >= 67 && LA(2) <= 70) || LA(2) == 72 || (LA(2) >= 88 && LA(2) <= 90) || LA(2) == 104 || (LA(2) >= 118 && LA(2) <= 120) || (LA(2) >= 122 && LA(2) <= 131) || LA(2) == 141)) {
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
				
			}
			// selection criteria
			{
				_loop176:
				do {
					if (LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) {
						criteria();
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop176;
					}
					
				} while (true);
			}
			// optional target file
			{
				// Only end of input or a 41 target may close the statement.
				switch ( LA(1)) {
				case 1:
				{
					break;
				}
				case 41:
				{
					jQLAST tmp66_AST = null;
					tmp66_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp66_AST);
					match(41);
					fileSpecifier();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			sort_itemVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = sort_itemVerb_AST;
	}
	
/**
 * Process records using the processing information contained 
 * in a target record of a label file.
 */
	protected final void sort_labelVerb() throws RecognitionException, TokenStreamException {
		
		// Keyword 21, same layout as sortVerb and sort_itemVerb.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST sort_labelVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp67_AST = null;
			tmp67_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp67_AST);
			match(21);
			// optional file modifier
			{
				switch ( LA(1)) {
				case 22:
				case 45:
				case 46:
				case 49:
				case 88:
				case 90:
				case 104:
				case 118:
				case 130:
				case 131:
				case 141:
				{
					break;
				}
				case 43:
				case 44:
				{
					fileModifier();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			// record list
			{
				// Record list after the two-token check, possibly empty.
				if ((LA(1) == 1 || LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 41 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) && 
						(LA(2) == 1 || LA(2) == 4 || (LA(2) >= 11 && LA(2) <= 17) || LA(2) == 22 || LA(2) == 23 || LA(2) == 41 || (LA(2) >= 45 && LA(2) <= 47) || LA(2) == 49 || LA(2) == 62 || LA(2) == 63 || (LA(2) >= 67 && LA(2) <= 70) || LA(2) == 72 || (LA(2) >= 88 && LA(2) <= 90) || LA(2) == 104 || (LA(2) >= 118 && LA(2) <= 120) || (LA(2) >= 122 && LA(2) <= 131) || LA(2) == 141)) {
					recordList();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else if ((LA(1) == 1 || LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 41 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) && 
						(LA(2) == 1 || LA(2) == 4 || (LA(2) >= 11 && LA(2) <= 17) || LA(2) == 22 || LA(2) == 23 || LA(2) == 41 || (LA(2) >= 45 && LA(2) <= 47) || LA(2) == 49 || LA(2) == 62 || LA(2) == 63 || (LA(2) >= 67 && LA(2) <= 70) || LA(2) == 72 || (LA(2) >= 88 && LA(2) <= 90) || LA(2) == 104 || (LA(2) >= 118 && LA(2) <= 120) || (LA(2) >= 122 && LA(2) <= 131) || LA(2) == 141)) {
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
				
			}
			// selection criteria
			{
				_loop186:
				do {
					if (LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) {
						criteria();
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop186;
					}
					
				} while (true);
			}
			// optional target file
			{
				// End of input or a 41 target; anything else throws.
				switch ( LA(1)) {
				case 1:
				{
					break;
				}
				case 41:
				{
					jQLAST tmp68_AST = null;
					tmp68_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp68_AST);
					match(41);
					fileSpecifier();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			sort_labelVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = sort_labelVerb_AST;
	}

/**
 * Keyword 34. The first token after it decides: 43 or 44 reads a modifier and then a file
 * specifier, while any file-specifier start reads the specifier alone. Then come a record list,
 * criteria and an optional 41 target, and the statement must end.
 */
protected final void sreformatVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST sreformatVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp21_AST = null;
			tmp21_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp21_AST);
			match(34);
			{
			// The listed tokens start a file specifier with no modifier.
			switch ( LA(1)) {
			case 22:
			case 45:
			case 46:
			case 49:
			case 88:
			case 90:
			case 104:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				{
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			// A modifier is always followed by a specifier in this branch.
			case 43:
			case 44:
			{
				{
				fileModifier();
				astFactory.addASTChild(currentAST, returnAST);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			{
			// a record list is required here: any other lookahead is rejected
			if ((LA(1) == 1||LA(1) == 4||LA(1) == 11||LA(1) == 12||LA(1) == 13||LA(1) == 14||LA(1) == 15||LA(1) == 16||LA(1) == 17||LA(1) == 22||LA(1) == 41||LA(1) == 47||LA(1) == 49||LA(1) == 62||LA(1) == 63||LA(1) == 67||LA(1) == 68||LA(1) == 69||LA(1) == 70||LA(1) == 72||LA(1) == 88||LA(1) == 89||LA(1) == 90||LA(1) == 104||LA(1) == 118||LA(1) == 119||LA(1) == 120||LA(1) == 122||LA(1) == 123||LA(1) == 124||LA(1) == 125||LA(1) == 126||LA(1) == 127||LA(1) == 128||LA(1) == 129||LA(1) == 130||LA(1) == 131||LA(1) == 141)
					&& (LA(2) == 1||LA(2) == 4||LA(2) == 11||LA(2) == 12||LA(2) == 13||LA(2) == 14||LA(2) == 15||LA(2) == 16||LA(2) == 17||LA(2) == 22||LA(2) == 23||LA(2) == 41||LA(2) == 45||LA(2) == 46||LA(2) == 47||LA(2) == 49||LA(2) == 62||LA(2) == 63||LA(2) == 67||LA(2) == 68||LA(2) == 69||LA(2) == 70||LA(2) == 72||LA(2) == 88||LA(2) == 89||LA(2) == 90||LA(2) == 104||LA(2) == 118||LA(2) == 119||LA(2) == 120||LA(2) == 122||LA(2) == 123||LA(2) == 124||LA(2) == 125||LA(2) == 126||LA(2) == 127||LA(2) == 128||LA(2) == 129||LA(2) == 130||LA(2) == 131||LA(2) == 141)) {
				// Record list; the condition above throws on any other lookahead pair.
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop6:
			do {
				if (LA(1) == 4||LA(1) == 11||LA(1) == 12||LA(1) == 13||LA(1) == 14||LA(1) == 15||LA(1) == 16||LA(1) == 17||LA(1) == 22||LA(1) == 47||LA(1) == 49||LA(1) == 62||LA(1) == 63||LA(1) == 67||LA(1) == 68||LA(1) == 69||LA(1) == 70||LA(1) == 72||LA(1) == 88||LA(1) == 89||LA(1) == 90||LA(1) == 104||LA(1) == 118||LA(1) == 119||LA(1) == 120||LA(1) == 122||LA(1) == 123||LA(1) == 124||LA(1) == 125||LA(1) == 126||LA(1) == 127||LA(1) == 128||LA(1) == 129||LA(1) == 130||LA(1) == 131||LA(1) == 141) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop6;
				}
				
			} while (true);
			}
			{
			// End of input or a 41 target closes the statement.
			switch ( LA(1)) {
			case 1:
			{
				break;
			}
			case 41:
			{
				{
				jQLAST tmp22_AST = null;
				tmp22_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp22_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			sreformatVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = sreformatVerb_AST;
	}
	
	/**
	 * Keyword 26: modifier and specifier as in sreformatVerb, then criteria directly with no
	 * record list, an optional 41 target, an optional saving clause, and end of input. Example: 26
	 * 118 64 22 gives (26 118 (64 22)).
	 */
	protected final void sselectVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST sselectVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp23_AST = null;
			tmp23_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp23_AST);
			match(26);
			{
			// File-specifier starts mean no modifier; 43 or 44 means a modifier and then a
			// specifier.
			switch ( LA(1)) {
			case 22:
			case 45:
			case 46:
			case 49:
			case 88:
			case 90:
			case 104:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				{
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			case 43:
			case 44:
			{
				{
				fileModifier();
				astFactory.addASTChild(currentAST, returnAST);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			{
			_loop9:
			do {
				// Criteria follow the specifier directly; an expression here is read as a
				// selection, not as a record.
				if (LA(1) == 4||LA(1) == 11||LA(1) == 12||LA(1) == 13||LA(1) == 14||LA(1) == 15||LA(1) == 16||LA(1) == 17||LA(1) == 22||LA(1) == 47||LA(1) == 49||LA(1) == 62||LA(1) == 63||LA(1) == 67||LA(1) == 68||LA(1) == 69||LA(1) == 70||LA(1) == 72||LA(1) == 88||LA(1) == 89||LA(1) == 90||LA(1) == 104||LA(1) == 118||LA(1) == 119||LA(1) == 120||LA(1) == 122||LA(1) == 123||LA(1) == 124||LA(1) == 125||LA(1) == 126||LA(1) == 127||LA(1) == 128||LA(1) == 129||LA(1) == 130||LA(1) == 131||LA(1) == 141) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop9;
				}
				
			} while (true);
			}
			{
			// 64 is listed so a saving clause may follow without a target.
			switch ( LA(1)) {
			case 1:
			case 64:
			{
				break;
			}
			case 41:
			{
				{
				jQLAST tmp24_AST = null;
				tmp24_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp24_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			{
			// The saving clause is last. If it is present, no end-of-input check follows it.
			switch ( LA(1)) {
			case 1:
			{
				break;
			}
			case 64:
			{
				{
				savingClause();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			sselectVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = sselectVerb_AST;
	}
	
	/**
	 * Keyword 35, same layout as sreformatVerb: modifier and specifier chosen by the first token,
	 * then records, criteria and an optional 41 target.
	 */
	protected final void statVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST statVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp25_AST = null;
			tmp25_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp25_AST);
			match(35);
			{
			// No modifier when a file-specifier start follows the keyword.
			switch ( LA(1)) {
			case 22:
			case 45:
			case 46:
			case 49:
			case 88:
			case 90:
			case 104:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				{
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			case 43:
			case 44:
			{
				{
				fileModifier();
				astFactory.addASTChild(currentAST, returnAST);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			{
			// a record list is required here: any other lookahead is rejected
			if ((LA(1) == 1||LA(1) == 4||LA(1) == 11||LA(1) == 12||LA(1) == 13||LA(1) == 14||LA(1) == 15||LA(1) == 16||LA(1) == 17||LA(1) == 22||LA(1) == 41||LA(1) == 47||LA(1) == 49||LA(1) == 62||LA(1) == 63||LA(1) == 67||LA(1) == 68||LA(1) == 69||LA(1) == 70||LA(1) == 72||LA(1) == 88||LA(1) == 89||LA(1) == 90||LA(1) == 104||LA(1) == 118||LA(1) == 119||LA(1) == 120||LA(1) == 122||LA(1) == 123||LA(1) == 124||LA(1) == 125||LA(1) == 126||LA(1) == 127||LA(1) == 128||LA(1) == 129||LA(1) == 130||LA(1) == 131||LA(1) == 141)
					&& (LA(2) == 1||LA(2) == 4||LA(2) == 11||LA(2) == 12||LA(2) == 13||LA(2) == 14||LA(2) == 15||LA(2) == 16||LA(2) == 17||LA(2) == 22||LA(2) == 23||LA(2) == 41||LA(2) == 45||LA(2) == 46||LA(2) == 47||LA(2) == 49||LA(2) == 62||LA(2) == 63||LA(2) == 67||LA(2) == 68||LA(2) == 69||LA(2) == 70||LA(2) == 72||LA(2) == 88||LA(2) == 89||LA(2) == 90||LA(2) == 104||LA(2) == 118||LA(2) == 119||LA(2) == 120||LA(2) == 122||LA(2) == 123||LA(2) == 124||LA(2) == 125||LA(2) == 126||LA(2) == 127||LA(2) == 128||LA(2) == 129||LA(2) == 130||LA(2) == 131||LA(2) == 141)) {
				// Record list after the two-token check.
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop12:
			do {
				if (LA(1) == 4||LA(1) == 11||LA(1) == 12||LA(1) == 13||LA(1) == 14||LA(1) == 15||LA(1) == 16||LA(1) == 17||LA(1) == 22||LA(1) == 47||LA(1) == 49||LA(1) == 62||LA(1) == 63||LA(1) == 67||LA(1) == 68||LA(1) == 69||LA(1) == 70||LA(1) == 72||LA(1) == 88||LA(1) == 89||LA(1) == 90||LA(1) == 104||LA(1) == 118||LA(1) == 119||LA(1) == 120||LA(1) == 122||LA(1) == 123||LA(1) == 124||LA(1) == 125||LA(1) == 126||LA(1) == 127||LA(1) == 128||LA(1) == 129||LA(1) == 130||LA(1) == 131||LA(1) == 141) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop12;
				}
				
			} while (true);
			}
			{
			// Closing switch: end of input or 41 with a target specifier.
			switch ( LA(1)) {
			case 1:
			{
				break;
			}
			case 41:
			{
				{
				jQLAST tmp26_AST = null;
				tmp26_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp26_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			statVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = statVerb_AST;
	}

	/**
 * The JQL Parser.
 * Implements the grammar and produces an Abstract Syntax Tree.
 *
 */

protected final void sumVerb() throws RecognitionException, TokenStreamException {
		
		// Keyword 36 with the list-verb shape: optional modifier, file specifier, records,
		// criteria, optional 41 target, end of input.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST sumVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp3_AST = null;
			tmp3_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp3_AST);
			match(36);
			{
			switch ( LA(1)) {
			case 43:
			case 44:
			{
				fileModifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 22:
			case 45:
			case 46:
			case 49:
			case 88:
			case 90:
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
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
				// Records are read when both lookahead tokens fit; the else branch below throws
				// otherwise.
				if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)&&(LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||(LA(2) >= 22 && LA(2) <= 23)||LA(2)==41||(LA(2) >= 45 && LA(2) <= 47)||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
					recordList();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)&&(LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||(LA(2) >= 22 && LA(2) <= 23)||LA(2)==41||(LA(2) >= 45 && LA(2) <= 47)||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
				}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop35:
			do {
				if ((LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop35;
				}
				
			} while (true);
			}
			{
			// End of input, or 41 and a target specifier, must close the statement.
			switch ( LA(1)) {
			case 1:
			{
				break;
			}
			case 41:
			{
				jQLAST tmp4_AST = null;
				tmp4_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp4_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			
			sumVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			
			if(inputState.guessing == 0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
				throw ex;
			}
			
		}
		returnAST = sumVerb_AST;
	}
	
	
	/**
	 * Keyword 37, with the same layout as sumVerb.
	 */
	protected final void t_dumpVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST t_dumpVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp5_AST = null;
			tmp5_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp5_AST);
			match(37);
			{
			switch ( LA(1)) {
			case 43:
			case 44:
			{
				fileModifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 22:
			case 45:
			case 46:
			case 49:
			case 88:
			case 90:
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
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
				// Same two-token record-list check as sumVerb.
				if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)&&(LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||(LA(2) >= 22 && LA(2) <= 23)||LA(2)==41||(LA(2) >= 45 && LA(2) <= 47)||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
					recordList();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)&&(LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||(LA(2) >= 22 && LA(2) <= 23)||LA(2)==41||(LA(2) >= 45 && LA(2) <= 47)||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
				}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop40:
			do {
				if ((LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop40;
				}
				
			} while (true);
			}
			{
			// Only end of input or a 41 target may follow the criteria.
			switch ( LA(1)) {
			case 1:
			{
				break;
			}
			case 41:
			{
				jQLAST tmp6_AST = null;
				tmp6_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp6_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			
			t_dumpVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			
			if(inputState.guessing == 0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
				throw ex;
			}
			
		}
		returnAST = t_dumpVerb_AST;
	}
	
	
	/**
	 * Keyword 38, with the same layout as sumVerb.
	 */
	protected final void i_dumpVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST i_dumpVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp7_AST = null;
			tmp7_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp7_AST);
			match(38);
			{
			switch ( LA(1)) {
			case 43:
			case 44:
			{
				fileModifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 22:
			case 45:
			case 46:
			case 49:
			case 88:
			case 90:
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
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
				// Records are read only when both lookahead tokens fit; otherwise the rule throws.
				if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)&&(LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||(LA(2) >= 22 && LA(2) <= 23)||LA(2)==41||(LA(2) >= 45 && LA(2) <= 47)||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
					recordList();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)&&(LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||(LA(2) >= 22 && LA(2) <= 23)||LA(2)==41||(LA(2) >= 45 && LA(2) <= 47)||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
				}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop45:
			do {
				if ((LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop45;
				}
				
			} while (true);
			}
			{
			// Closing switch: end of input or a 41 target.
			switch ( LA(1)) {
			case 1:
			{
				break;
			}
			case 41:
			{
				jQLAST tmp8_AST = null;
				tmp8_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp8_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			
			i_dumpVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			
			if(inputState.guessing == 0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
				throw ex;
			}
			
		}
		returnAST = i_dumpVerb_AST;
	}
	/**
	 * Recovery set for primaryExpression and identifier. It sits among the methods, but a static
	 * method call builds it, so its position does not affect initialization.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	/**
	 * Recovery set for fileSpecifier.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

	/** Parses a dump verb: optional file modifier, file specifier, record list, criteria and an optional target file. */
	protected final  void  s_dumpVerb() throws RecognitionException, TokenStreamException {
		
		// Keyword 39. The two-token check throws directly when it fails, and recordList then runs
		// unconditionally; the effect matches the other list verbs.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST s_dumpVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp10_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp10_AST);
			match(39);
			{
			switch ( LA(1)) {
				case 43:
				case 44:
				{
					fileModifier();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				case 22:
				case 45:
				case 46:
				case 49:
				case 88:
				case 90:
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
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
			// the record list is only taken when both lookahead tokens allow it
			if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14 && LA(1) != 15
					&& LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41 && LA(1) != 47 && LA(1) != 49
					&& LA(1) != 62 && LA(1) != 63 && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70
					&& LA(1) != 72 && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
					&& LA(1) != 119 && LA(1) != 120 && LA(1) != 122 && LA(1) != 123 && LA(1) != 124 && LA(1) != 125
					&& LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130 && LA(1) != 131
					&& LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13
					&& LA(2) != 14 && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
					&& LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
					&& LA(2) != 63 && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
					&& LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
					&& LA(2) != 120 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
					&& LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
				throw new NoViableAltException(LT(1), getFilename());
			}
			// Records follow the specifier; for example 39 118 22 and end of input reads 22 as a
			// record.
			recordList();
			astFactory.addASTChild(currentAST, returnAST);
			}
			{
			_loop210:
			do {
				if (LA(1) == 4 || LA(1) == 11 || LA(1) == 12 || LA(1) == 13 || LA(1) == 14 || LA(1) == 15 || LA(1) == 16
						|| LA(1) == 17 || LA(1) == 22 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63
						|| LA(1) == 67 || LA(1) == 68 || LA(1) == 69 || LA(1) == 70 || LA(1) == 72 || LA(1) == 88
						|| LA(1) == 89 || LA(1) == 90 || LA(1) == 104 || LA(1) == 118 || LA(1) == 119 || LA(1) == 120
						|| LA(1) == 122 || LA(1) == 123 || LA(1) == 124 || LA(1) == 125 || LA(1) == 126 || LA(1) == 127
						|| LA(1) == 128 || LA(1) == 129 || LA(1) == 130 || LA(1) == 131 || LA(1) == 141) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop210;
				}
				
			} while (true);
			}
			{
			// End of input or a 41 target; anything else throws.
			switch ( LA(1)) {
			case 1:
			{
				break;
			}
			case 41:
			{
				jQLAST tmp12_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp12_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			s_dumpVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = s_dumpVerb_AST;
	}

	/** Parses a load verb: optional file modifier, file specifier, record list and optional selection criteria. */
	protected final  void  t_loadVerb() throws RecognitionException, TokenStreamException {
		
		// Keyword 40. Its record-list check uses narrower sets than the list verbs. 4, 11 to 17,
		// 41, 72, 90, 122 and 123 are not accepted as LA(1), so a sort, from, to or count
		// criterion, or a 41, directly after the file specifier throws.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST t_loadVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp11_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp11_AST);
			match(40);
			{
			switch ( LA(1)) {
			
				case 43:
				
				case 44:
				
				{
					fileModifier();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				case 22:
				
				case 45:
				
				case 46:
				
				case 49:
				
				case 88:
				
				case 90:
				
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
			// File specifier after the optional modifier.
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
			// the record list is only taken when both lookahead tokens allow it
			if (LA(1) != 1 && LA(1) != 22 && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 67
					&& LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 88 && LA(1) != 89 && LA(1) != 104
					&& LA(1) != 118 && LA(1) != 119 && LA(1) != 120 && LA(1) != 124 && LA(1) != 125 && LA(1) != 126
					&& LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141
					|| LA(2) != 1 && LA(2) != 22 && LA(2) != 23 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
					&& LA(2) != 63 && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 88
					&& LA(2) != 89 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119 && LA(2) != 120 && LA(2) != 122
					&& LA(2) != 123 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128
					&& LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
				throw new NoViableAltException(LT(1), getFilename());
			}
			// Record list once the check has passed, possibly empty.
			recordList();
			astFactory.addASTChild(currentAST, returnAST);
			}
			{
			// After the records come either end of input or exactly one selectionCriteria, with no
			// criteria loop and no target. Nothing checks for end of input after that selection.
			switch ( LA(1)) {
			case 1:
			{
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
				// selectionCriteria handles an optional leading 47 and then a full select
				// expression.
				selectionCriteria();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			// Children of the 40 root: modifier, specifier, records, then at most one selection.
			t_loadVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = t_loadVerb_AST;
	}
	
	/**
	 * Reads one operand. 22, 130 and 131 become single nodes; 49 becomes a node retyped to 118 on
	 * real parses; 88 becomes a root over one nested operand, so 88 88 22 nests as (88 (88 22));
	 * 118 goes through identifier; 141 is consumed with no node. 104 is not accepted here;
	 * primaryExpressionWithDict handles it.
	 */
	protected final void primaryExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST primaryExpression_AST = null;
		
		try {      // for error handling
			{


			switch ( LA(1) ) {
				
				case 22:
				
				{
					jQLAST tmp41_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, tmp41_AST);
					match(22);
					primaryExpression_AST = (jQLAST)currentAST.root;
					break;
				}
				case 49:
				
				{
					Token token = LT(1);
					jQLAST tmp42_AST = (jQLAST)astFactory.create(token);
					astFactory.addASTChild(currentAST, tmp42_AST);
					match(49);
					// Stored as 118, so later stages see 49 like an identifier; the text is
					// untouched by this rule.
					if ( inputState.guessing==0 ) {
						tmp42_AST.setType(118);
					}
					primaryExpression_AST = (jQLAST)currentAST.root;
					break;
				}
				case 88:
				
				{
					jQLAST tmp43_AST = (jQLAST)astFactory.create(LT(1));
					// The nested operand becomes 88's only child; recursion allows any depth of 88
					// prefixes.
					astFactory.makeASTRoot(currentAST, tmp43_AST);
					match(88);
					primaryExpression();
					astFactory.addASTChild(currentAST, returnAST);
					primaryExpression_AST = (jQLAST)currentAST.root;
					break;
				}
				case 118:
				{
					// Identifiers keep their 118 type and become the rule's tree.
					identifier();
					astFactory.addASTChild(currentAST, returnAST);
					primaryExpression_AST = (jQLAST)currentAST.root;
					break;
				}
				case 130:
				
				{
					jQLAST tmp44_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, tmp44_AST);
					match(130);
					primaryExpression_AST = (jQLAST)currentAST.root;
					break;
				}
				case 131:
				
				{
					jQLAST tmp45_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, tmp45_AST);
					match(131);
					primaryExpression_AST = (jQLAST)currentAST.root;
					break;
				}
				case 141:
				
				{
					// Only 141 leaves no node: the rule's result is null, so the caller's
					// addASTChild adds nothing for it.
					match(141);
					primaryExpression_AST = (jQLAST)currentAST.root;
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
				// Operand errors recover to _tokenSet_1; the enclosing rule then carries on with a
				// null operand.
				recover(ex,_tokenSet_1);
			} else {
			  throw ex;
			}
		}
		returnAST = primaryExpression_AST;
	}
	
	/**
	 * Returns a sibling list rather than one rooted tree: an optional 45 or 46, then the name as
	 * an expression, a 90 token, or a 104 token retyped to 118, then optionally 119 and a second
	 * expression. Callers add the list, so every element becomes a child of their root. Example:
	 * 45 104 119 22 yields the siblings 45, a 118-typed node, 119 and 22.
	 */
	protected final  void  fileSpecifier() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST fileSpecifier_AST = null;
		
		try {      // for error handling
			{
			// Only 45 or 46 add a prefix node; the listed name-start tokens mean no prefix. Any
			// other token throws.
			switch ( LA(1)) {
			case 22:
			case 49:
			case 88:
			case 90:
			case 104:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			case 45:
			{
				jQLAST tmp36_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp36_AST);
				match(45);
				break;
			}
			case 46:
			{
				jQLAST tmp37_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp37_AST);
				match(46);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			{
			// Exactly one name form is required: an expression, a 90 kept as its own node, or a
			// 104.
			switch ( LA(1)) {
			case 22:
			case 49:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			// 90 is a complete name by itself here.
			case 90:
			{
				jQLAST tmp38_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp38_AST);
				match(90);
				break;
			}
			case 104:
			{
				Token token = LT(1);
				jQLAST tmp39_AST = (jQLAST)astFactory.create(token);
				astFactory.addASTChild(currentAST, tmp39_AST);
				match(104);
				if ( inputState.guessing==0 ) {
					// Stored as 118 so the name looks like an identifier. No dictionary lookup
					// happens, so lastDictItem is unaffected by file names.
					tmp39_AST.setType(118);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			{
			// The 119 branch needs an expression start at LA(2). A 119 followed by anything else
			// is left for the follow check and for the caller.
			if (LA(1) == 119 && (LA(2) == 22 || LA(2) == 49 || LA(2) == 88 || LA(2) == 118 || LA(2) == 130
					|| LA(2) == 131 || LA(2) == 141)) {
				jQLAST tmp40_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp40_AST);
				match(119);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
			}
			// otherwise nothing more belongs to the file specifier, provided the lookahead may follow it
			else if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
					&& LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41 && LA(1) != 45
					&& LA(1) != 47 && LA(1) != 48 && LA(1) != 49 && LA(1) != 50 && LA(1) != 51 && LA(1) != 52
					&& LA(1) != 53 && LA(1) != 54 && LA(1) != 55 && LA(1) != 56 && LA(1) != 57 && LA(1) != 58
					&& LA(1) != 59 && LA(1) != 60 && LA(1) != 61 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
					&& LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72 && LA(1) != 73
					&& LA(1) != 74 && LA(1) != 75 && LA(1) != 76 && LA(1) != 77 && LA(1) != 78 && LA(1) != 79
					&& LA(1) != 80 && LA(1) != 81 && LA(1) != 82 && LA(1) != 83 && LA(1) != 84 && LA(1) != 85
					&& LA(1) != 86 && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 91 && LA(1) != 104
					&& LA(1) != 118 && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
					&& LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129
					&& LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11
					&& LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15 && LA(2) != 16 && LA(2) != 17
					&& LA(2) != 22 && LA(2) != 23 && LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47
					&& LA(2) != 49 && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66
					&& LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 73
					&& LA(2) != 74 && LA(2) != 75 && LA(2) != 76 && LA(2) != 77 && LA(2) != 78 && LA(2) != 79
					&& LA(2) != 80 && LA(2) != 81 && LA(2) != 82 && LA(2) != 83 && LA(2) != 84 && LA(2) != 85
					&& LA(2) != 86 && LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
					&& LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
					&& LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130
					&& LA(2) != 131 && LA(2) != 141) {
				// Thrown when either lookahead token may not follow a file specifier. The sets
				// cover every context that calls this rule, including createfile's clause keys and
				// copy's options.
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			fileSpecifier_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				// Recovers to _tokenSet_2 and returns null, so the caller's tree has no file
				// nodes.
				recover(ex,_tokenSet_2);
			} else {
			  throw ex;
			}
		}
		returnAST = fileSpecifier_AST;
	}


	/**
	 * Reads one option token from 73 to 86 as a node. 75 and 78 also read one expression, which is
	 * returned as the option's next sibling rather than its child, because both are added with
	 * addASTChild. Other input throws and recovers to _tokenSet_3.
	 */
	protected final void optionCopy() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST optionCopy_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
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
				// Example: 75 22 returns the siblings 75 and 22, and copy places both directly
				// under its root.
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
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				// On a real parse the option is logged and skipped, and the result is null.
				recover(ex,_tokenSet_3);
			} else {
			  throw ex;
			}
		}
		returnAST = optionCopy_AST;
	}
	
	
	/**
	 * Reads exactly one token from 133 to 140 as a single node, used as the value of createfile's
	 * 49 clause. Other input throws, is logged, and recovers to _tokenSet_4.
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
				// A failed choice leaves 49 and 129 in createfile's tree with no value after them.
				recover(ex,_tokenSet_4);
			} else {
			  throw ex;
			}
		}
		returnAST = createfileChoice_AST;
	}
	
	
	/**
	 * Matches one 118 token as a single-node tree. A different token fails in match, is logged,
	 * and recovers to _tokenSet_1 with a null result.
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
	 * One node for 43 or 44. Callers switch on these tokens before calling, so the default branch
	 * is reached only when the rule is called directly with other input.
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
	 * Reads zero or more record expressions. The first becomes the root and the rest its siblings;
	 * the result is null when none was read. The LA(2) test keeps a primary expression that begins
	 * a selection for criteria: in 22 23, the 23 is not in the set, so the loop stops and 22 is
	 * read later as the left side of a 23 comparison.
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
					if ((LA(1)==22 || LA(1)==49 || LA(1)==88 || LA(1)==118 || LA(1)==130 || LA(1)==131
							|| LA(1)==141) && (LA(2)==1 || LA(2)==4 || LA(2)==11 || LA(2)==12 || LA(2)==13
							|| LA(2)==14 || LA(2)==15 || LA(2)==16 || LA(2)==17 || LA(2)==22 || LA(2)==41
							|| LA(2)==47 || LA(2)==49 || LA(2)==62 || LA(2)==63 || LA(2)==67 || LA(2)==68
							|| LA(2)==69 || LA(2)==70 || LA(2)==72 || LA(2)==88 || LA(2)==89 || LA(2)==90
							|| LA(2)==104 || LA(2)==118 || LA(2)==119 || LA(2)==120 || LA(2)==122 || LA(2)==123
							|| LA(2)==124 || LA(2)==125 || LA(2)==126 || LA(2)==127 || LA(2)==128 || LA(2)==129
							|| LA(2)==130 || LA(2)==131 || LA(2)==141)) {
						// Each record is a full primary expression, so 88 prefixes and 141 are
						// accepted too.
						recordExpression();
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop138;
					}
				} while (true);
			}
			// Null when no record was read; the caller's addASTChild then adds nothing.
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
	 * Routes one criterion by its first token: 11 to 17 go to sortCriteria, 90 to countCriteria,
	 * 72 to fromCriteria, 4 to toCriteria, and every selection start to selectionCriteria. A
	 * leading 122 or 123 is consumed with no node, so a connector written before a selection does
	 * not appear in the tree.
	 */
	protected final void criteria() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST criteria_AST = null;
		
		try {      // for error handling
			// One token of lookahead suffices; each target rule performs its own two-token checks.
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
				// 122 and 123 are matched without nodes, and the selection after them is parsed as
				// though they were absent.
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
				// The selection's nodes become this criterion's result and are added by the verb
				// rule beside its other criteria.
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
	 * Tree rooted at 64, with an optional 65 or 66 child and one value read by
	 * primaryExpressionWithDict, so a 104 value is accepted and updates lastDictItem. Example: 64
	 * 65 104 gives (64 65 104).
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
				// 65 and 66 are optional single-token markers; the value follows either way.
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
			// The value is required; a missing one is logged inside primaryExpressionWithDict and
			// leaves only 64 and the marker.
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
	 * Handles an optional leading 47. When 141 follows it, the 47 becomes a node and the 141 is
	 * dropped; when a selection start follows it, only the 47 node is added. Without 47 the first
	 * token must start a selection. The 47 node and the selectExpression tree are returned as
	 * siblings.
	 */
	protected final void selectionCriteria() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST selectionCriteria_AST = null;
		int embeddedSelectFlag = 0;
		
		try {      // for error handling
			if ( inputState.guessing==0 ) {
			}
			// Example: 47 141 104 129 22 keeps 47, drops 141, and parses 104 129 22 as the
			// selection.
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
				// Without 47, a token that cannot start a select factor throws here; for example,
				// end of input right after a connector is rejected.
				throw new NoViableAltException(LT(1), getFilename());
			}
			if ( inputState.guessing==0 ) {
			}
			// The select expression's tree follows the optional 47 node.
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
	 * Recovery sets 3 to 8 serve optionCopy, createfileChoice, fileModifier, recordList and
	 * recordExpression, the criteria and selection rules, and savingClause, in that order.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());

    // Builds the AST for one sort criterion; the alternate keywords 13, 15 and 17 are
    // retyped to 12, 14 and 16 respectively.
    protected final void sortCriteria() throws RecognitionException, TokenStreamException {
        // Dispatches on the sort keyword. 11 takes an 88 131 pair or one or two fields; 12 takes a
        // pair or one field; 13 takes one field; 14 to 17 take an identifier followed by more
        // identifiers. On real parses each 104 field goes to testJoinField, while 118 fields go
        // through identifier and are not checked.
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        jQLAST sortCriteria_AST = null;

        try {      // for error handling
            // The keyword always becomes the root, so the fields it names are its children.
            switch (LA(1)) {
                case 11: {
                    jQLAST temp_AST = (jQLAST) astFactory.create(LT(1));
                    astFactory.makeASTRoot(currentAST, temp_AST);
                    match(11);

                    // 88 must be followed by 131, as sortEvalExpression requires; 104 and 118 name
                    // a field.
                    switch (LA(1)) {
                        case 88: {
                            sortEvalExpression();
                            astFactory.addASTChild(currentAST, returnAST);
                            break;
                        }
                        case 104:
                        case 118: {
                            switch (LA(1)) {
                                case 104: {
                                    Token fldToken = LT(1);
                                    jQLAST fld_AST = (jQLAST) astFactory.create(fldToken);
                                    astFactory.addASTChild(currentAST, fld_AST);
                                    match(104);
                                    if (inputState.guessing == 0) {
                                        // Join detection runs only on real parses, so a guess that
                                        // later rewinds never sets useJoinView.
                                        testJoinField(fld_AST.getText());
                                    }
                                    break;
                                }
                                case 118: {
                                    identifier();
                                    astFactory.addASTChild(currentAST, returnAST);
                                    break;
                                }
                                default: {
                                    throw new NoViableAltException(LT(1), getFilename());
                                }
                            }
                            // an optional second field
                            if (LA(1) != 104 && LA(1) != 118 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11
                                    && LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15 && LA(2) != 16
                                    && LA(2) != 17 && LA(2) != 22 && LA(2) != 41 && LA(2) != 47 && LA(2) != 49
                                    && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 67 && LA(2) != 68
                                    && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88 && LA(2) != 89
                                    && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119 && LA(2) != 120
                                    && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124 && LA(2) != 125
                                    && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130
                                    && LA(2) != 131 && LA(2) != 141) {
                                // The inner test rejects a token that can neither be a second
                                // field nor follow the first one.
                                if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13
                                        && LA(1) != 14 && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22
                                        && LA(1) != 41 && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63
                                        && LA(1) != 64 && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70
                                        && LA(1) != 72 && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104
                                        && LA(1) != 118 && LA(1) != 119 && LA(1) != 120 && LA(1) != 121
                                        && LA(1) != 122 && LA(1) != 123 && LA(1) != 124 && LA(1) != 125
                                        && LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129
                                        && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1 && LA(2) != 4
                                        && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15
                                        && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41
                                        && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
                                        && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66 && LA(2) != 67
                                        && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
                                        && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
                                        && LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122
                                        && LA(2) != 123 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
                                        && LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130
                                        && LA(2) != 131 && LA(2) != 141) {
                                    throw new NoViableAltException(LT(1), getFilename());
                                }
                                break;
                            }
                            // Second field. Example: 11 104 118 and end of input takes 104 and
                            // then 118, giving (11 104 118).
                            switch (LA(1)) {
                                case 104: {
                                    Token fldToken = LT(1);
                                    jQLAST fld_AST = (jQLAST) astFactory.create(fldToken);
                                    astFactory.addASTChild(currentAST, fld_AST);
                                    match(104);
                                    if (inputState.guessing == 0) {
                                        testJoinField(fld_AST.getText());
                                    }
                                    break;
                                }
                                case 118: {
                                    identifier();
                                    astFactory.addASTChild(currentAST, returnAST);
                                    break;
                                }
                                default: {
                                    throw new NoViableAltException(LT(1), getFilename());
                                }
                            }
                            break;
                        }
                        default: {
                            throw new NoViableAltException(LT(1), getFilename());
                        }
                    }
                    sortCriteria_AST = (jQLAST) currentAST.root;
                    break;
                }
                case 12: {
                    jQLAST temp_AST = (jQLAST) astFactory.create(LT(1));
                    astFactory.makeASTRoot(currentAST, temp_AST);
                    match(12);

                    // 12 takes a pair or exactly one field, with no second field.
                    switch (LA(1)) {
                        case 88: {
                            sortEvalExpression();
                            astFactory.addASTChild(currentAST, returnAST);
                            break;
                        }
                        case 104:
                        case 118: {
                            switch (LA(1)) {
                                case 104: {
                                    Token fldToken = LT(1);
                                    jQLAST fld_AST = (jQLAST) astFactory.create(fldToken);
                                    astFactory.addASTChild(currentAST, fld_AST);
                                    match(104);
                                    if (inputState.guessing == 0) {
                                        testJoinField(fld_AST.getText());
                                    }
                                    break;
                                }
                                case 118: {
                                    identifier();
                                    astFactory.addASTChild(currentAST, returnAST);
                                    break;
                                }
                                default: {
                                    throw new NoViableAltException(LT(1), getFilename());
                                }
                            }
                            break;
                        }
                        default: {
                            throw new NoViableAltException(LT(1), getFilename());
                        }
                    }
                    sortCriteria_AST = (jQLAST) currentAST.root;
                    break;
                }
                case 13: {
                    Token token = LT(1);
                    jQLAST temp_AST = (jQLAST) astFactory.create(token);
                    astFactory.makeASTRoot(currentAST, temp_AST);
                    match(13);
                    if (inputState.guessing == 0) {
                        temp_AST.setType(12);
                    }
                    // 13 takes exactly one field and, unlike 11 and 12, no 88 pair.
                    switch (LA(1)) {
                        case 104: {
                            Token fldToken = LT(1);
                            jQLAST fld_AST = (jQLAST) astFactory.create(fldToken);
                            astFactory.addASTChild(currentAST, fld_AST);
                            match(104);
                            if (inputState.guessing == 0) {
                                testJoinField(fld_AST.getText());
                            }
                            break;
                        }
                        case 118: {
                            identifier();
                            astFactory.addASTChild(currentAST, returnAST);
                            break;
                        }
                        default: {
                            throw new NoViableAltException(LT(1), getFilename());
                        }
                    }
                    sortCriteria_AST = (jQLAST) currentAST.root;
                    break;
                }
                case 14: {
                    jQLAST temp_AST = (jQLAST) astFactory.create(LT(1));
                    astFactory.makeASTRoot(currentAST, temp_AST);
                    match(14);
                    // 14 needs a 118 identifier. A 104 here fails inside identifier, which logs
                    // and recovers.
                    identifier();
                    astFactory.addASTChild(currentAST, returnAST);
                    // followed by further identifiers, a limiter expression or nothing
                    if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                            && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                            && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                            && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                            && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                            && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                            && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                            && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                            && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15
                            && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41
                            && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
                            && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66 && LA(2) != 67
                            && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
                            && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
                            && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
                            && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
                            && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                        if (LA(1) != 69 && LA(1) != 70 && LA(1) != 124 && LA(1) != 125 && LA(1) != 126
                                && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 || LA(2) != 22 && LA(2) != 49
                                && LA(2) != 88 && LA(2) != 118 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
                                && LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131
                                && LA(2) != 141) {
                            if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                                    && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                                    && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                                    && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                                    && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                                    && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                                    && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                                    && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                                    && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14
                                    && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
                                    && LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49
                                    && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66
                                    && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
                                    && LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
                                    && LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123
                                    && LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128
                                    && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                                throw new NoViableAltException(LT(1), getFilename());
                            }
                        } else {
                            limiterPrimaryExpression();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    } else {
                        // Further identifiers are read while the token after each may follow one.
                        // Example: 14 118 118 118 and end of input gives (14 118 118 118).
                        while (LA(1) == 118 && (LA(2) == 1 || LA(2) == 4 || LA(2) == 11 || LA(2) == 12
                                || LA(2) == 13 || LA(2) == 14 || LA(2) == 15 || LA(2) == 16 || LA(2) == 17
                                || LA(2) == 22 || LA(2) == 41 || LA(2) == 47 || LA(2) == 49 || LA(2) == 62
                                || LA(2) == 63 || LA(2) == 64 || LA(2) == 67 || LA(2) == 68 || LA(2) == 69
                                || LA(2) == 70 || LA(2) == 72 || LA(2) == 88 || LA(2) == 89 || LA(2) == 90
                                || LA(2) == 104 || LA(2) == 118 || LA(2) == 119 || LA(2) == 120 || LA(2) == 121
                                || LA(2) == 122 || LA(2) == 123 || LA(2) == 124 || LA(2) == 125 || LA(2) == 126
                                || LA(2) == 127 || LA(2) == 128 || LA(2) == 129 || LA(2) == 130 || LA(2) == 131
                                || LA(2) == 141)) {
                            identifier();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    }
                    sortCriteria_AST = (jQLAST) currentAST.root;
                    break;
                }
                case 15: {
                    Token token = LT(1);
                    jQLAST temp_AST = (jQLAST) astFactory.create(token);
                    astFactory.makeASTRoot(currentAST, temp_AST);
                    match(15);
                    if (inputState.guessing == 0) {
                        temp_AST.setType(14);
                    }
                    // From here 15 behaves exactly as 14.
                    identifier();
                    astFactory.addASTChild(currentAST, returnAST);
                    if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                            && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                            && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                            && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                            && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                            && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                            && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                            && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                            && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15
                            && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41
                            && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
                            && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66 && LA(2) != 67
                            && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
                            && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
                            && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
                            && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
                            && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                        if (LA(1) != 69 && LA(1) != 70 && LA(1) != 124 && LA(1) != 125 && LA(1) != 126
                                && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 || LA(2) != 22 && LA(2) != 49
                                && LA(2) != 88 && LA(2) != 118 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
                                && LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131
                                && LA(2) != 141) {
                            if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                                    && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                                    && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                                    && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                                    && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                                    && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                                    && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                                    && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                                    && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14
                                    && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
                                    && LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49
                                    && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66
                                    && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
                                    && LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
                                    && LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123
                                    && LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128
                                    && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                                throw new NoViableAltException(LT(1), getFilename());
                            }
                        } else {
                            limiterPrimaryExpression();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    } else {
                        while (LA(1) == 118 && (LA(2) == 1 || LA(2) == 4 || LA(2) == 11 || LA(2) == 12
                                || LA(2) == 13 || LA(2) == 14 || LA(2) == 15 || LA(2) == 16 || LA(2) == 17
                                || LA(2) == 22 || LA(2) == 41 || LA(2) == 47 || LA(2) == 49 || LA(2) == 62
                                || LA(2) == 63 || LA(2) == 64 || LA(2) == 67 || LA(2) == 68 || LA(2) == 69
                                || LA(2) == 70 || LA(2) == 72 || LA(2) == 88 || LA(2) == 89 || LA(2) == 90
                                || LA(2) == 104 || LA(2) == 118 || LA(2) == 119 || LA(2) == 120 || LA(2) == 121
                                || LA(2) == 122 || LA(2) == 123 || LA(2) == 124 || LA(2) == 125 || LA(2) == 126
                                || LA(2) == 127 || LA(2) == 128 || LA(2) == 129 || LA(2) == 130 || LA(2) == 131
                                || LA(2) == 141)) {
                            identifier();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    }
                    sortCriteria_AST = (jQLAST) currentAST.root;
                    break;
                }
                case 16: {
                    jQLAST temp_AST = (jQLAST) astFactory.create(LT(1));
                    astFactory.makeASTRoot(currentAST, temp_AST);
                    match(16);
                    // 16 follows the same pattern as 14: one identifier, then further identifiers
                    // or the checks below.
                    identifier();
                    astFactory.addASTChild(currentAST, returnAST);
                    if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                            && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                            && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                            && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                            && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                            && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                            && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                            && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                            && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15
                            && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41
                            && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
                            && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66 && LA(2) != 67
                            && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
                            && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
                            && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
                            && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
                            && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                        if (LA(1) != 69 && LA(1) != 70 && LA(1) != 124 && LA(1) != 125 && LA(1) != 126
                                && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 || LA(2) != 22 && LA(2) != 49
                                && LA(2) != 88 && LA(2) != 118 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
                                && LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131
                                && LA(2) != 141) {
                            if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                                    && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                                    && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                                    && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                                    && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                                    && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                                    && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                                    && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                                    && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14
                                    && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
                                    && LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49
                                    && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66
                                    && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
                                    && LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
                                    && LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123
                                    && LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128
                                    && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                                throw new NoViableAltException(LT(1), getFilename());
                            }
                        } else {
                            limiterPrimaryExpression();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    } else {
                        while (LA(1) == 118 && (LA(2) == 1 || LA(2) == 4 || LA(2) == 11 || LA(2) == 12
                                || LA(2) == 13 || LA(2) == 14 || LA(2) == 15 || LA(2) == 16 || LA(2) == 17
                                || LA(2) == 22 || LA(2) == 41 || LA(2) == 47 || LA(2) == 49 || LA(2) == 62
                                || LA(2) == 63 || LA(2) == 64 || LA(2) == 67 || LA(2) == 68 || LA(2) == 69
                                || LA(2) == 70 || LA(2) == 72 || LA(2) == 88 || LA(2) == 89 || LA(2) == 90
                                || LA(2) == 104 || LA(2) == 118 || LA(2) == 119 || LA(2) == 120 || LA(2) == 121
                                || LA(2) == 122 || LA(2) == 123 || LA(2) == 124 || LA(2) == 125 || LA(2) == 126
                                || LA(2) == 127 || LA(2) == 128 || LA(2) == 129 || LA(2) == 130 || LA(2) == 131
                                || LA(2) == 141)) {
                            identifier();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    }
                    sortCriteria_AST = (jQLAST) currentAST.root;
                    break;
                }
                case 17: {
                    Token token = LT(1);
                    jQLAST temp_AST = (jQLAST) astFactory.create(token);
                    astFactory.makeASTRoot(currentAST, temp_AST);
                    match(17);
                    if (inputState.guessing == 0) {
                        temp_AST.setType(16);
                    }
                    // 17, now typed 16, behaves as 16.
                    identifier();
                    astFactory.addASTChild(currentAST, returnAST);
                    if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                            && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                            && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                            && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                            && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                            && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                            && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                            && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                            && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15
                            && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41
                            && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
                            && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66 && LA(2) != 67
                            && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
                            && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
                            && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
                            && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
                            && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                        if (LA(1) != 69 && LA(1) != 70 && LA(1) != 124 && LA(1) != 125 && LA(1) != 126
                                && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 || LA(2) != 22 && LA(2) != 49
                                && LA(2) != 88 && LA(2) != 118 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
                                && LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131
                                && LA(2) != 141) {
                            if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                                    && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                                    && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                                    && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                                    && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                                    && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                                    && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                                    && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                                    && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14
                                    && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
                                    && LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49
                                    && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66
                                    && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
                                    && LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
                                    && LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123
                                    && LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128
                                    && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                                throw new NoViableAltException(LT(1), getFilename());
                            }
                        } else {
                            limiterPrimaryExpression();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    } else {
                        while (LA(1) == 118 && (LA(2) == 1 || LA(2) == 4 || LA(2) == 11 || LA(2) == 12
                                || LA(2) == 13 || LA(2) == 14 || LA(2) == 15 || LA(2) == 16 || LA(2) == 17
                                || LA(2) == 22 || LA(2) == 41 || LA(2) == 47 || LA(2) == 49 || LA(2) == 62
                                || LA(2) == 63 || LA(2) == 64 || LA(2) == 67 || LA(2) == 68 || LA(2) == 69
                                || LA(2) == 70 || LA(2) == 72 || LA(2) == 88 || LA(2) == 89 || LA(2) == 90
                                || LA(2) == 104 || LA(2) == 118 || LA(2) == 119 || LA(2) == 120 || LA(2) == 121
                                || LA(2) == 122 || LA(2) == 123 || LA(2) == 124 || LA(2) == 125 || LA(2) == 126
                                || LA(2) == 127 || LA(2) == 128 || LA(2) == 129 || LA(2) == 130 || LA(2) == 131
                                || LA(2) == 141)) {
                            identifier();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    }
                    sortCriteria_AST = (jQLAST) currentAST.root;
                    break;
                }
                default: {
                    throw new NoViableAltException(LT(1), getFilename());
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                reportError(ex);
                // Like every criterion rule, sortCriteria recovers to _tokenSet_7.
                recover(ex, _tokenSet_7);
            } else {
                throw ex;
            }
        }
        returnAST = sortCriteria_AST;
    }
	/**
	 * Recovery set for primaryExpressionWithDict and constantExpression.
	 */
	public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());

	/* - - - - - P U B L I C  M E T H O D S - - - - - */
	
	/**
	 * Parses a FROM criterion: the FROM token as root, followed by a primary expression.
	 * @throws RecognitionException
	 * @throws TokenStreamException
	 */
	protected final void fromCriteria() throws RecognitionException, TokenStreamException
{
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST fromCriteria_AST = null;
		
		try {      // for error handling
			jQLAST tmp6_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp6_AST);
			match(72);
			// The operand comes from primaryExpression, so a 104 field is rejected here; failures
			// recover to _tokenSet_7 like the other criteria.
			primaryExpression();
			astFactory.addASTChild(currentAST, returnAST);
			fromCriteria_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_7);
			} else
				throw ex;
		}
		returnAST = fromCriteria_AST;
	}
	
	/**
	 * Parses a TO criterion: the TO token as root, followed by a primary expression.
	 * @throws RecognitionException
	 * @throws TokenStreamException
	 */
	protected final void toCriteria() throws RecognitionException, TokenStreamException
{
		// Same pattern as fromCriteria with root 4: (4 operand), where the operand may not be a
		// 104 field.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST toCriteria_AST = null;
		
		try {      // for error handling
			jQLAST tmp7_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp7_AST);
			match(4);
			primaryExpression();
			astFactory.addASTChild(currentAST, returnAST);
			toCriteria_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_7);
			} else
				throw ex;
		}
		returnAST = toCriteria_AST;
	}
	
	/**
	 * Builds (90 operand) with the operand from primaryExpression, so 104 is rejected and 88
	 * prefixes nest as usual.
	 */
	protected final void countCriteria() throws RecognitionException, TokenStreamException
{
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST countCriteria_AST = null;
		
		try {      // for error handling
			jQLAST tmp8_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp8_AST);
			match(90);
			primaryExpression();
			astFactory.addASTChild(currentAST, returnAST);
			countCriteria_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_7);
			} else
				throw ex;
		}
		returnAST = countCriteria_AST;
	}
	
	/**
	 * Parses a record expression, which is a single primary expression.
	 * @throws RecognitionException
	 * @throws TokenStreamException
	 */
	protected final void recordExpression() throws RecognitionException, TokenStreamException
{
		// Wraps one primaryExpression in its own error handling, which recovers to _tokenSet_6,
		// the set recordList also uses.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST recordExpression_AST = null;
		
		try {      // for error handling
			primaryExpression();
			astFactory.addASTChild(currentAST, returnAST);
			recordExpression_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_6);
			} else
				throw ex;
		}
		returnAST = recordExpression_AST;
	}
	
/**
 * Parses a primary expression and records the dictionary item of a dictionary id.
 * @throws RecognitionException
 * @throws TokenStreamException
 */
	public final void primaryExpressionWithDict() throws RecognitionException, TokenStreamException
{
		// Same alternatives as primaryExpression plus 104, a dictionary name that keeps its own
		// type. For 104 on a real parse, lastDictItem becomes the map entry for its text, or null
		// if there is none; this is the only place it is assigned. The operand nested under 88
		// uses primaryExpression, so 88 104 is rejected.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST primaryExpression_AST = null;
		jQLAST s_AST = null;
		jQLAST x_AST = null;
		jQLAST c_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 22:
			{
				// Single-node alternatives mirror primaryExpression, including the retype of 49 to
				// 118 below.
				x_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, x_AST);
				match(22);
				primaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case 49:
			{
				s_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, s_AST);
				match(49);
				if ( inputState.guessing==0 ) {
					s_AST.setType(118);
				}
				primaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case 88:
			{
				x_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, x_AST);
				match(88);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				primaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case 104:
			{
				c_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, c_AST);
				match(104);
				if ( inputState.guessing==0 ) {
					// Guarded because guesses rewind: selectPrimaryExpression guesses through this
					// rule before parsing for real, and only the real pass may change
					// lastDictItem.
					lastDictItem = dictItems.get(c_AST.getText());
				}
				primaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case 118:
			{
				identifier();
				astFactory.addASTChild(currentAST, returnAST);
				primaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case 130:
			{
				x_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, x_AST);
				match(130);
				primaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case 131:
			{
				x_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, x_AST);
				match(131);
				primaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case 141:
			{
				// 141 leaves no node here either, so the result is null.
				match(141);
				primaryExpression_AST = (jQLAST)currentAST.root;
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
				recover(ex,_tokenSet_9);
			} else
				throw ex;
		}
		returnAST = primaryExpression_AST;
	}

	/**
	 * Parses a chain of select factors. Explicit connectors 122 and 123, and 47 retyped to 122,
	 * each become the new root over everything so far, so A 123 B 122 C builds (122 (123 A B) C):
	 * strictly left to right, with no precedence. A connector followed by 47 wraps a nested
	 * selectExpressionNoWith between artificial 120 and 121 nodes. Factors written side by side
	 * are handled by the implicit forms further down.
	 */
	protected final void selectExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST selectExpression_AST = null;
		
		try {      // for error handling
			// The first factor is required and starts as the root; connectors later rise above it.
			selectFactorExpression();
			astFactory.addASTChild(currentAST, returnAST);
			// Each pass consumes one connector and factor, or one implicit factor, and loops
			// again; only the break below leaves the loop.
			while (true) {
				// an explicit connector (47, 122 or 123) followed by a select factor or a WITH
				if ((LA(1)==47 || LA(1)==122 || LA(1)==123) && (LA(2)==22 || LA(2)==47 || LA(2)==49
						|| LA(2)==62 || LA(2)==63 || LA(2)==67 || LA(2)==68 || LA(2)==69 || LA(2)==70
						|| LA(2)==88 || LA(2)==89 || LA(2)==104 || LA(2)==118 || LA(2)==119 || LA(2)==120
						|| LA(2)==124 || LA(2)==125 || LA(2)==126 || LA(2)==127 || LA(2)==128 || LA(2)==129
						|| LA(2)==130 || LA(2)==131 || LA(2)==141)) {
					// Syntactic predicate: mark the position, raise guessing so actions and
					// dictionary lookups are skipped, try the tokens, then rewind. Only a complete
					// match sets the flag.
					boolean synPredMatched123With = false;
					if (LA(1)==123 && LA(2)==47) {
						int _m123With = mark();
						synPredMatched123With = true;
						inputState.guessing++;
						try {
							match(123);
							match(47);
						}
						catch (RecognitionException pe) {
							synPredMatched123With = false;
						}
						rewind(_m123With);
						inputState.guessing--;
					}
					if ( synPredMatched123With ) {
						// Example: A 123 47 B gives (123 A ( B )), where ( and ) are artificial
						// nodes of types 120 and 121 around B's tree. The 47 itself leaves no
						// node.
						jQLAST operator_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, operator_AST);
						match(123);
						match(47);
						// the nested expression is wrapped in artificial parentheses
						if ( inputState.guessing==0 ) {
							// Artificial nodes are made only on real parses; a guess keeps no
							// tree.
							jQLToken dummySelectExpressionBeginToken = new jQLToken();
							jQLAST dummySelectExpressionTokenAst = (jQLAST) astFactory.create(dummySelectExpressionBeginToken);
							dummySelectExpressionTokenAst.setType(120);
							dummySelectExpressionTokenAst.setText("(");
							astFactory.addASTChild(currentAST, dummySelectExpressionTokenAst);
						}
						// The nested body stops at a second 47 or at any token it cannot join, and
						// this loop then takes over from that token.
						selectExpressionNoWith();
						astFactory.addASTChild(currentAST, returnAST);
						if ( inputState.guessing==0 ) {
							jQLToken dummySelectExpressionEndToken = new jQLToken();
							jQLAST dummySelectExpressionTokenAst = (jQLAST) astFactory.create(dummySelectExpressionEndToken);
							dummySelectExpressionTokenAst.setType(121);
							dummySelectExpressionTokenAst.setText(")");
							astFactory.addASTChild(currentAST, dummySelectExpressionTokenAst);
						}
						continue;
					}
					boolean synPredMatched122With = false;
					if (LA(1)==122 && LA(2)==47) {
						int _m122With = mark();
						synPredMatched122With = true;
						inputState.guessing++;
						try {
							match(122);
							match(47);
						}
						catch (RecognitionException pe) {
							synPredMatched122With = false;
						}
						rewind(_m122With);
						inputState.guessing--;
					}
					// Same wrapping for 122 followed by 47.
					if ( synPredMatched122With ) {
						jQLAST operator_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, operator_AST);
						match(122);
						match(47);
						if ( inputState.guessing==0 ) {
							jQLToken dummySelectExpressionBeginToken = new jQLToken();
							jQLAST dummySelectExpressionTokenAst = (jQLAST) astFactory.create(dummySelectExpressionBeginToken);
							dummySelectExpressionTokenAst.setType(120);
							dummySelectExpressionTokenAst.setText("(");
							astFactory.addASTChild(currentAST, dummySelectExpressionTokenAst);
						}
						selectExpressionNoWith();
						astFactory.addASTChild(currentAST, returnAST);
						if ( inputState.guessing==0 ) {
							jQLToken dummySelectExpressionEndToken = new jQLToken();
							jQLAST dummySelectExpressionTokenAst = (jQLAST) astFactory.create(dummySelectExpressionEndToken);
							dummySelectExpressionTokenAst.setType(121);
							dummySelectExpressionTokenAst.setText(")");
							astFactory.addASTChild(currentAST, dummySelectExpressionTokenAst);
						}
						continue;
					}
					boolean synPredMatched123 = false;
					if (LA(1)==123 && (LA(2)==22 || LA(2)==49 || LA(2)==62 || LA(2)==63 || LA(2)==67
							|| LA(2)==68 || LA(2)==69 || LA(2)==70 || LA(2)==88 || LA(2)==89 || LA(2)==104
							|| LA(2)==118 || LA(2)==119 || LA(2)==120 || LA(2)==124 || LA(2)==125
							|| LA(2)==126 || LA(2)==127 || LA(2)==128 || LA(2)==129 || LA(2)==130
							|| LA(2)==131 || LA(2)==141)) {
						int _m123 = mark();
						synPredMatched123 = true;
						inputState.guessing++;
						try {
							match(123);
						}
						catch (RecognitionException pe) {
							synPredMatched123 = false;
						}
						rewind(_m123);
						inputState.guessing--;
					}
					// 123 without 47. An operator written without a field, with a fitting LA(2),
					// goes to the rule that fills in the last field; otherwise, after the follow
					// check, selectFactorWithExpression reads a full factor.
					if ( synPredMatched123 ) {
						jQLAST operator_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, operator_AST);
						match(123);
						// Example: 104 129 22 123 128 49 gives (123 (129 104 22) (128 F 49)),
						// where F is a 104-typed node holding the original column name of the
						// entry found for the first 104 token.
						if (LA(1) != 62 && LA(1) != 63 && LA(1) != 68 && LA(1) != 89 && LA(1) != 120 && LA(1) != 124
								&& LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 || LA(2)
								!= 1 && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14
								&& LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 41
								&& LA(2) != 47 && LA(2) != 49 && LA(2) != 62 && LA(2) != 63 && LA(2) != 64
								&& LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
								&& LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
								&& LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123
								&& LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128
								&& LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
							if (LA(1) != 22 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 67 && LA(1) != 68
									&& LA(1) != 69 && LA(1) != 70 && LA(1) != 88 && LA(1) != 89 && LA(1) != 104
									&& LA(1) != 118 && LA(1) != 119 && LA(1) != 120 && LA(1) != 124 && LA(1) != 125
									&& LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130
									&& LA(1) != 131 && LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11
									&& LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15 && LA(2) != 16
									&& LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41 && LA(2) != 47
									&& LA(2) != 49 && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 67
									&& LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
									&& LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
									&& LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
									&& LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
									&& LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
								throw new NoViableAltException(LT(1), getFilename());
							}
							selectFactorWithExpression();
							astFactory.addASTChild(currentAST, returnAST);
							continue;
						}
						// The operator becomes this factor's root, with the synthesized field as
						// its first child.
						selectFactorExpressionNoDictItemInBetweenOperator();
						astFactory.addASTChild(currentAST, returnAST);
						continue;
					}
					boolean synPredMatched122 = false;
					if (LA(1)==122 && (LA(2)==22 || LA(2)==49 || LA(2)==62 || LA(2)==63 || LA(2)==67
							|| LA(2)==68 || LA(2)==69 || LA(2)==70 || LA(2)==88 || LA(2)==89 || LA(2)==104
							|| LA(2)==118 || LA(2)==119 || LA(2)==120 || LA(2)==124 || LA(2)==125
							|| LA(2)==126 || LA(2)==127 || LA(2)==128 || LA(2)==129 || LA(2)==130
							|| LA(2)==131 || LA(2)==141)) {
						int _m122 = mark();
						synPredMatched122 = true;
						inputState.guessing++;
						try {
							match(122);
						}
						catch (RecognitionException pe) {
							synPredMatched122 = false;
						}
						rewind(_m122);
						inputState.guessing--;
					}
					// Same handling for 122 without 47.
					if ( synPredMatched122 ) {
						jQLAST operator_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, operator_AST);
						match(122);
						if (LA(1) != 62 && LA(1) != 63 && LA(1) != 68 && LA(1) != 89 && LA(1) != 120 && LA(1) != 124
								&& LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 || LA(2)
								!= 1 && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14
								&& LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 41
								&& LA(2) != 47 && LA(2) != 49 && LA(2) != 62 && LA(2) != 63 && LA(2) != 64
								&& LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
								&& LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
								&& LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123
								&& LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128
								&& LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
							if (LA(1) != 22 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 67 && LA(1) != 68
									&& LA(1) != 69 && LA(1) != 70 && LA(1) != 88 && LA(1) != 89 && LA(1) != 104
									&& LA(1) != 118 && LA(1) != 119 && LA(1) != 120 && LA(1) != 124 && LA(1) != 125
									&& LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130
									&& LA(1) != 131 && LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11
									&& LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15 && LA(2) != 16
									&& LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41 && LA(2) != 47
									&& LA(2) != 49 && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 67
									&& LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
									&& LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
									&& LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
									&& LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
									&& LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
								throw new NoViableAltException(LT(1), getFilename());
							}
							selectFactorWithExpression();
							astFactory.addASTChild(currentAST, returnAST);
							continue;
						}
						selectFactorExpressionNoDictItemInBetweenOperator();
						astFactory.addASTChild(currentAST, returnAST);
						continue;
					}
					boolean synPredMatched47 = false;
					if (LA(1)==47) {
						int _m47 = mark();
						synPredMatched47 = true;
						inputState.guessing++;
						try {
							match(47);
						}
						catch (RecognitionException pe) {
							synPredMatched47 = false;
						}
						rewind(_m47);
						inputState.guessing--;
					}
					// A lone 47 acts as 122: its node is retyped and the following factor parsed.
					if ( synPredMatched47 ) {
						Token operatorToken = LT(1);
						jQLAST operator_AST = (jQLAST)astFactory.create(operatorToken);
						astFactory.makeASTRoot(currentAST, operator_AST);
						match(47);
						// a leading 47 is turned into a 122 node
						if ( inputState.guessing==0 ) {
							operator_AST.setType(122);
						}
						// After the retyped 47 a select factor is read; the inner checks reject
						// lookahead that fits neither a factor nor an operator written without a
						// field.
						if (LA(1) != 22 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 67 && LA(1) != 68
								&& LA(1) != 69 && LA(1) != 70 && LA(1) != 88 && LA(1) != 89 && LA(1) != 104
								&& LA(1) != 118 && LA(1) != 119 && LA(1) != 120 && LA(1) != 124 && LA(1) != 125
								&& LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130
								&& LA(1) != 131 && LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11
								&& LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15 && LA(2) != 16
								&& LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41 && LA(2) != 47
								&& LA(2) != 49 && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 67
								&& LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
								&& LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
								&& LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
								&& LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
								&& LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
							if (LA(1) != 62 && LA(1) != 63 && LA(1) != 68 && LA(1) != 89 && LA(1) != 120 && LA(1) != 124
									&& LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129
									|| LA(2) != 1 && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13
									&& LA(2) != 14 && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22
									&& LA(2) != 41 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62 && LA(2) != 63
									&& LA(2) != 64 && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70
									&& LA(2) != 72 && LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104
									&& LA(2) != 118 && LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122
									&& LA(2) != 123 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127
									&& LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
								throw new NoViableAltException(LT(1), getFilename());
							}
							selectFactorExpressionNoDictItemInBetweenOperator();
							astFactory.addASTChild(currentAST, returnAST);
							continue;
						}
						selectFactorExpression();
						astFactory.addASTChild(currentAST, returnAST);
						continue;
					}
					// A connector followed by a factor start must match one of the forms above;
					// falling through to this line throws.
					throw new NoViableAltException(LT(1), getFilename());
				}
				if (LA(1) != 62 && LA(1) != 63 && LA(1) != 68 && LA(1) != 89 && LA(1) != 120 && LA(1) != 124
						&& LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 || LA(2) != 1
						&& LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15
						&& LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 41 && LA(2) != 47 && LA(2) != 49
						&& LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 67 && LA(2) != 68 && LA(2) != 69
						&& LA(2) != 70 && LA(2) != 72 && LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104
						&& LA(2) != 118 && LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123
						&& LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
						&& LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
					// no explicit connector: try an implicit OR, then a plain factor, otherwise the expression ends
					boolean synPredMatchedImplicitOR = false;
					// The implicit-OR form is tried first, by guessing a whole
					// selectFactorExpressionImplicitOR. It needs a 104 field directly followed by
					// an operator, as in 104 129 22, optionally after 69 or 67 or inside 120.
					if ((LA(1)==67 || LA(1)==69 || LA(1)==104 || LA(1)==120) && (LA(2)==62 || LA(2)==63
							|| LA(2)==67 || LA(2)==68 || LA(2)==69 || LA(2)==89 || LA(2)==104 || LA(2)==120
							|| LA(2)==124 || LA(2)==125 || LA(2)==126 || LA(2)==127 || LA(2)==128
							|| LA(2)==129)) {
						int _mImplicitOR = mark();
						synPredMatchedImplicitOR = true;
						inputState.guessing++;
						try {
							selectFactorExpressionImplicitOR();
						}
						catch (RecognitionException pe) {
							synPredMatchedImplicitOR = false;
						}
						rewind(_mImplicitOR);
						inputState.guessing--;
					}
					if ( synPredMatchedImplicitOR ) {
						selectFactorExpressionImplicitOR();
						astFactory.addASTChild(currentAST, returnAST);
						continue;
					}
					boolean synPredMatchedFactor = false;
					// Next, a plain factor written after the previous one is guessed. If it
					// parses, it is appended as a sibling with no connector node above the two.
					if ((LA(1)==22 || LA(1)==49 || LA(1)==62 || LA(1)==63 || LA(1)==67 || LA(1)==68
							|| LA(1)==69 || LA(1)==70 || LA(1)==88 || LA(1)==89 || LA(1)==104 || LA(1)==118
							|| LA(1)==119 || LA(1)==120 || LA(1)==124 || LA(1)==125 || LA(1)==126
							|| LA(1)==127 || LA(1)==128 || LA(1)==129 || LA(1)==130 || LA(1)==131
							|| LA(1)==141) && (LA(2)==1 || LA(2)==4 || LA(2)==11 || LA(2)==12 || LA(2)==13
							|| LA(2)==14 || LA(2)==15 || LA(2)==16 || LA(2)==17 || LA(2)==22 || LA(2)==23
							|| LA(2)==41 || LA(2)==47 || LA(2)==49 || LA(2)==62 || LA(2)==63 || LA(2)==64
							|| LA(2)==67 || LA(2)==68 || LA(2)==69 || LA(2)==70 || LA(2)==72 || LA(2)==88
							|| LA(2)==89 || LA(2)==90 || LA(2)==104 || LA(2)==118 || LA(2)==119
							|| LA(2)==120 || LA(2)==121 || LA(2)==122 || LA(2)==123 || LA(2)==124
							|| LA(2)==125 || LA(2)==126 || LA(2)==127 || LA(2)==128 || LA(2)==129
							|| LA(2)==130 || LA(2)==131 || LA(2)==141)) {
						int _mFactor = mark();
						synPredMatchedFactor = true;
						inputState.guessing++;
						try {
							selectFactorExpression();
						}
						catch (RecognitionException pe) {
							synPredMatchedFactor = false;
						}
						rewind(_mFactor);
						inputState.guessing--;
					}
					if ( synPredMatchedFactor ) {
						selectFactorExpression();
						astFactory.addASTChild(currentAST, returnAST);
						continue;
					}
					// No form applies, so the expression ends and the pending token is left for
					// the caller.
					selectExpression_AST = (jQLAST)currentAST.root;
					break;
				}
				// two factors side by side are joined under an artificial OR node
				if ( inputState.guessing==0 ) {
					jQLToken dummyOrToken = new jQLToken();
					jQLAST dummyOrTokenAst = (jQLAST) astFactory.create(dummyOrToken);
					dummyOrTokenAst.setType(123);
					dummyOrTokenAst.setText("OR");
					astFactory.makeASTRoot(currentAST, dummyOrTokenAst);
				}
				// Example: A 128 49 with A = (129 104 22) becomes (OR A (128 F 49)). The operator
				// came without a field, so F is filled in from lastDictItem, or is @ID.
				selectFactorExpressionNoDictItemInBetweenOperator();
				astFactory.addASTChild(currentAST, returnAST);
			}
		}
		catch (RecognitionException ex) {
			// On a real parse the error is logged and input skipped to _tokenSet_7.
			// selectExpression_AST is set only at the normal exit, so the result is then null.
			if (inputState.guessing==0) {
				reportError(ex);
				
				recover(ex,_tokenSet_7);
			} else {
			  throw ex;
			}
		}
		returnAST = selectExpression_AST;
	}
    /**
     * One factor: an optional 69, taken only when a factor start follows it, an optional 67, then
     * selectPrimaryExpression. All three go in with addASTChild, so 69 67 104 129 22 returns the
     * siblings 69, 67 and (129 104 22).
     */
    protected final void selectFactorExpression() throws RecognitionException, TokenStreamException {
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        jQLAST selectFactorExpression_AST = null;
        
        try {      // for error handling
            {
                // A 69 followed by a factor start is a prefix. A 69 followed by anything else
                // falls to the second test, where selectPrimaryExpression may take it as a leading
                // operator.
                if ((LA(1)==69) && (LA(2)==22||LA(2)==49||LA(2)==62||LA(2)==63||LA(2)==67||LA(2)==68||LA(2)==69||LA(2)==70||LA(2)==88||LA(2)==89||LA(2)==104||(LA(2)>=118 && LA(2)<=120)||(LA(2)>=124 && LA(2)<=131)||LA(2)==141)) {
                    {
                        jQLAST  tmp28_AST = null;
                        tmp28_AST = (jQLAST)astFactory.create(LT(1));
                        astFactory.addASTChild(currentAST, tmp28_AST);
                        match(69);
                    }
                }
                else if ((LA(1)==22||LA(1)==49||LA(1)==62||LA(1)==63||LA(1)==67||LA(1)==68||LA(1)==69||LA(1)==70||LA(1)==88||LA(1)==89||LA(1)==104||(LA(1)>=118 && LA(1)<=120)||(LA(1)>=124 && LA(1)<=131)||LA(1)==141) && (LA(2)==1||LA(2)==4||(LA(2)>=11 && LA(2)<=17)||LA(2)==22||LA(2)==23||LA(2)==41||LA(2)==47||LA(2)==49||(LA(2)>=62 && LA(2)<=64)||(LA(2)>=67 && LA(2)<=70)||LA(2)==72||(LA(2)>=88 && LA(2)<=90)||LA(2)==104||(LA(2)>=118 && LA(2)<=131)||LA(2)==141)) {
                }
                else {
                    throw new NoViableAltException(LT(1), getFilename());
                }
                
            }
            {
                // 67 is the only prefix in this switch; the listed tokens go straight to
                // selectPrimaryExpression.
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
                    {
                        jQLAST  tmp30_AST = null;
                        tmp30_AST = (jQLAST)astFactory.create(LT(1));
                        astFactory.addASTChild(currentAST, tmp30_AST);
                        match(67);
                    }
                    break;
                }
                default:
                {
                    throw new NoViableAltException(LT(1), getFilename());
                }
                }
            }
            // The primary expression always comes last, after whichever prefixes were taken.
            selectPrimaryExpression();
            astFactory.addASTChild(currentAST, returnAST);
            selectFactorExpression_AST = (jQLAST)currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing==0) {
                reportError(ex);
                recover(ex,_tokenSet_7);
            } else {
            throw ex;
            }
        }
        returnAST = selectFactorExpression_AST;
    }
    
    /**
     * Body that follows a connector and 47. It starts with selectFactorWithExpression and then,
     * like selectExpression, joins further factors: with 122 or 123 roots, with an artificial OR
     * before an operator written without a field, or with an implicit-OR or plain-factor guess. It
     * has no case for 47, so a second 47 ends this body and returns to selectExpression.
     */
    protected final void selectExpressionNoWith() throws RecognitionException, TokenStreamException {
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        jQLAST selectExpressionNoWith_AST = null;
        
        try {      // for error handling
            // A leading operator here takes the retyping form of selectPrimaryExpression instead
            // of a synthesized field.
            selectFactorWithExpression();
            astFactory.addASTChild(currentAST, returnAST);
            {
                _loop211:
                do {
                    // A connector needs a factor start after it. 47 is not among them, so 123 47
                    // ends the body.
                    if ((LA(1)==122||LA(1)==123) && (LA(2)==22||LA(2)==49||LA(2)==62||LA(2)==63||LA(2)==67||LA(2)==68||LA(2)==69||LA(2)==70||LA(2)==88||LA(2)==89||LA(2)==104||(LA(2)>=118 && LA(2)<=120)||(LA(2)>=124 && LA(2)<=131)||LA(2)==141)) {
                        {
                            switch ( LA(1)) {
                            case 122:
                            {
                                jQLAST  tmp31_AST = null;
                                tmp31_AST = (jQLAST)astFactory.create(LT(1));
                                astFactory.makeASTRoot(currentAST, tmp31_AST);
                                match(122);
                                // After a connector, an operator whose LA(2) fits is completed
                                // from lastDictItem; otherwise a full factor is read.
                                if ((LA(1)==62||LA(1)==63||LA(1)==68||LA(1)==89||LA(1)==120||(LA(1)>=124 && LA(1)<=129)) && (LA(2)==1||LA(2)==4||(LA(2)>=11 && LA(2)<=17)||LA(2)==22||LA(2)==41||LA(2)==47||LA(2)==49||(LA(2)>=62 && LA(2)<=64)||(LA(2)>=67 && LA(2)<=70)||LA(2)==72||(LA(2)>=88 && LA(2)<=90)||LA(2)==104||(LA(2)>=118 && LA(2)<=131)||LA(2)==141)) {
                                    selectFactorExpressionNoDictItemInBetweenOperator();
                                    astFactory.addASTChild(currentAST, returnAST);
                                }
                                else if ((LA(1)==22||LA(1)==49||LA(1)==62||LA(1)==63||LA(1)==67||LA(1)==68||LA(1)==69||LA(1)==70||LA(1)==88||LA(1)==89||LA(1)==104||(LA(1)>=118 && LA(1)<=120)||(LA(1)>=124 && LA(1)<=131)||LA(1)==141) && (LA(2)==1||LA(2)==4||(LA(2)>=11 && LA(2)<=17)||LA(2)==22||LA(2)==23||LA(2)==41||LA(2)==47||LA(2)==49||(LA(2)>=62 && LA(2)<=64)||(LA(2)>=67 && LA(2)<=70)||LA(2)==72||(LA(2)>=88 && LA(2)<=90)||LA(2)==104||(LA(2)>=118 && LA(2)<=131)||LA(2)==141)) {
                                    selectFactorWithExpression();
                                    astFactory.addASTChild(currentAST, returnAST);
                                }
                                else {
                                    throw new NoViableAltException(LT(1), getFilename());
                                }
                                
                            }
                                break;
                            case 123:
                            {
                                jQLAST  tmp32_AST = null;
                                tmp32_AST = (jQLAST)astFactory.create(LT(1));
                                astFactory.makeASTRoot(currentAST, tmp32_AST);
                                match(123);
                                if ((LA(1)==62||LA(1)==63||LA(1)==68||LA(1)==89||LA(1)==120||(LA(1)>=124 && LA(1)<=129)) && (LA(2)==1||LA(2)==4||(LA(2)>=11 && LA(2)<=17)||LA(2)==22||LA(2)==41||LA(2)==47||LA(2)==49||(LA(2)>=62 && LA(2)<=64)||(LA(2)>=67 && LA(2)<=70)||LA(2)==72||(LA(2)>=88 && LA(2)<=90)||LA(2)==104||(LA(2)>=118 && LA(2)<=131)||LA(2)==141)) {
                                    selectFactorExpressionNoDictItemInBetweenOperator();
                                    astFactory.addASTChild(currentAST, returnAST);
                                }
                                else if ((LA(1)==22||LA(1)==49||LA(1)==62||LA(1)==63||LA(1)==67||LA(1)==68||LA(1)==69||LA(1)==70||LA(1)==88||LA(1)==89||LA(1)==104||(LA(1)>=118 && LA(1)<=120)||(LA(1)>=124 && LA(1)<=131)||LA(1)==141) && (LA(2)==1||LA(2)==4||(LA(2)>=11 && LA(2)<=17)||LA(2)==22||LA(2)==23||LA(2)==41||LA(2)==47||LA(2)==49||(LA(2)>=62 && LA(2)<=64)||(LA(2)>=67 && LA(2)<=70)||LA(2)==72||(LA(2)>=88 && LA(2)<=90)||LA(2)==104||(LA(2)>=118 && LA(2)<=131)||LA(2)==141)) {
                                    selectFactorWithExpression();
                                    astFactory.addASTChild(currentAST, returnAST);
                                }
                                else {
                                    throw new NoViableAltException(LT(1), getFilename());
                                }
                                
                            }
                                break;
                            default:
                            {
                                throw new NoViableAltException(LT(1), getFilename());
                            }
                            }
                        }
                    }
                    else if ((LA(1)==62||LA(1)==63||LA(1)==68||LA(1)==89||LA(1)==120||(LA(1)>=124 && LA(1)<=129)) && (LA(2)==1||LA(2)==4||(LA(2)>=11 && LA(2)<=17)||LA(2)==22||LA(2)==41||LA(2)==47||LA(2)==49||(LA(2)>=62 && LA(2)<=64)||(LA(2)>=67 && LA(2)<=70)||LA(2)==72||(LA(2)>=88 && LA(2)<=90)||LA(2)==104||(LA(2)>=118 && LA(2)<=131)||LA(2)==141)) {
                        // The artificial OR becomes root over everything collected so far, just as
                        // in selectExpression.
                        if ( inputState.guessing==0 ) {
                            // no explicit operator: insert an implicit "OR" node as the new root
                            jQLToken newNode = new jQLToken();
                            jQLAST tmp33_AST = null;
                            tmp33_AST = (jQLAST) astFactory.create(newNode);
                            tmp33_AST.setType(123);
                            tmp33_AST.setText("OR");
                            astFactory.makeASTRoot(currentAST, tmp33_AST);
                        }
                        selectFactorExpressionNoDictItemInBetweenOperator();
                        astFactory.addASTChild(currentAST, returnAST);
                    }
                    else {
                        // Guesses, in order, an implicit-OR comparison and then a plain factor. A
                        // failed guess rewinds, and when both fail the body ends.
                        boolean synPredMatched217 = false;
                        if (((LA(1)==67||LA(1)==69||LA(1)==104||LA(1)==120) && (LA(2)==62||LA(2)==63||(LA(2)>=67 && LA(2)<=69)||LA(2)==89||LA(2)==104||LA(2)==120||(LA(2)>=124 && LA(2)<=129)))) {
                            int _m217 = mark();
                            synPredMatched217 = true;
                            inputState.guessing++;
                            try {
                                {
                                    selectFactorExpressionImplicitOR();
                                }
                            }
                            catch (RecognitionException pe) {
                                synPredMatched217 = false;
                            }
                            rewind(_m217);
                            inputState.guessing--;
                        }
                        if ( synPredMatched217 ) {
                            selectFactorExpressionImplicitOR();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                        else {
                            boolean synPredMatched219 = false;
                            if (((LA(1)==22||LA(1)==49||LA(1)==62||LA(1)==63||LA(1)==67||LA(1)==68||LA(1)==69||LA(1)==70||LA(1)==88||LA(1)==89||LA(1)==104||(LA(1)>=118 && LA(1)<=120)||(LA(1)>=124 && LA(1)<=131)||LA(1)==141) && (LA(2)==1||LA(2)==4||(LA(2)>=11 && LA(2)<=17)||LA(2)==22||LA(2)==23||LA(2)==41||LA(2)==47||LA(2)==49||(LA(2)>=62 && LA(2)<=64)||(LA(2)>=67 && LA(2)<=70)||LA(2)==72||(LA(2)>=88 && LA(2)<=90)||LA(2)==104||(LA(2)>=118 && LA(2)<=131)||LA(2)==141))) {
                                int _m219 = mark();
                                synPredMatched219 = true;
                                inputState.guessing++;
                                try {
                                    {
                                        selectFactorExpression();
                                    }
                                }
                                catch (RecognitionException pe) {
                                    synPredMatched219 = false;
                                }
                                rewind(_m219);
                                inputState.guessing--;
                            }
                            if ( synPredMatched219 ) {
                                selectFactorExpression();
                                astFactory.addASTChild(currentAST, returnAST);
                            }
                            else {
                                // The only exit from this loop.
                                break _loop211;
                            }
                            
                        }
                    }
                } while (true);
            }
            selectExpressionNoWith_AST = (jQLAST)currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing==0) {
                reportError(ex);
                recover(ex,_tokenSet_7);
            } else {
            throw ex;
            }
        }
        returnAST = selectExpressionNoWith_AST;
    }
	
	/**
	 * Two forms. 120 opens a group: the 120 node, a nested selectExpression and a required 121
	 * node are siblings, so the brackets stay in the tree. An operator (62, 63, 68, 89, 124 to
	 * 129) becomes the root without retyping, followed by a synthesized left operand and then zero
	 * or more values read by primaryExpressionWithDict.
	 */
	protected final void selectFactorExpressionNoDictItemInBetweenOperator() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST selectFactorExpressionNoDictItemInBetweenOperator_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			// A missing 121 is reported by match and leaves the group without its closing node.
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
					// The operator keeps its own type here, unlike the leading-operator form of
					// selectPrimaryExpression.
					switch ( LA(1)) {
					case 62:
					{
						jQLAST tmp85_AST = null;
						tmp85_AST = (jQLAST)astFactory.create(LT(1));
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
				if (inputState.guessing==0) {
					// the operator's left operand is the last dictionary item, or @ID when there is none
					if (lastDictItem != null)
					{
						jQLToken tok = new jQLToken();
						jQLAST ast;
						
						ast = (jQLAST)astFactory.create(tok);
						ast.setType(104);
						// The text comes from the column's getOriginalColumnName, not from the
						// token that found it, and the node is typed 104 like a written field.
						ast.setText(lastDictItem.getOriginalColumnName());
						astFactory.addASTChild(currentAST, ast);
					}
					else
					{
						jQLToken tok = new jQLToken();
						jQLAST ast;
						
						ast = (jQLAST)astFactory.create(tok);
						ast.setType(104);
						// This branch is also taken when the last 104 name had no dictionary
						// entry, since the lookup stored null in that case.
						ast.setText("@ID");
						astFactory.addASTChild(currentAST, ast);
					}
				}
				{
					_loop443:
					do {
						// Values are read while the token after each may follow one. Example: 129
						// 22 49 and end of input gives (129 F 22 49), with 49 retyped to 118. A
						// 104 value updates lastDictItem only after F has been built.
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
	 * Same checks as selectFactorExpression: a 69 only when a factor start follows, then an
	 * optional 67, then selectPrimaryExpression. It is used after connectors in selectExpression
	 * and throughout selectExpressionNoWith.
	 */
	protected final void selectFactorWithExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST selectFactorWithExpression_AST = null;
		
		try {      // for error handling
			// 69 counts as a prefix only when LA(2) can start a factor; otherwise it is left for
			// selectPrimaryExpression.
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
			// selectPrimaryExpression and is left for it to consume.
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
			selectPrimaryExpression();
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
	 * Reads a field-operator-value comparison with optional 69 and 67 prefixes, in that order,
	 * then makes an artificial OR node the root. The OR holds only this comparison, and the caller
	 * appends it after the preceding factor. A 120 instead wraps one nested implicit-OR comparison
	 * between 120 and 121 nodes.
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
					// Prefixes come in a fixed order: 67 69 104 129 22 fails because 69 may not
					// follow 67.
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
					// The field must be a 104 token; it goes in before the operator becomes root
					// above it.
					jQLAST tmp99_AST = null;
					tmp99_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp99_AST);
					match(104);
					{
						// The operator becomes root over the prefixes and the field: 69 104 129 22
						// becomes (129 69 104 22). The operator is not retyped.
						switch ( LA(1)) {
						case 62:
						{
							jQLAST tmp100_AST = null;
							tmp100_AST = (jQLAST)astFactory.create(LT(1));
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
							// An optional 119 before the value is consumed without a node.
							match(119);
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
					}
					// The value is read with primaryExpressionWithDict, so a 104 value updates
					// lastDictItem.
					primaryExpressionWithDict();
					astFactory.addASTChild(currentAST, returnAST);
					if ( inputState.guessing==0 ) {
						
						// selectFactorCount counts completed implicit-OR comparisons on real
						// parses only; guesses do not add to it.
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
				// Bracketed form: 120 and 121 stay as nodes around one nested comparison, which
				// carries its own OR root.
				case 120:
				{
					jQLAST tmp108_AST = null;
					tmp108_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp108_AST);
					match(120);
					{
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
	 * Three forms. A leading operator (62, 63, 68, 69, 70, 89, 124 to 129) becomes the root and is
	 * retyped for all but 69 and 70, followed by values. 120 opens a bracketed nested
	 * selectExpression, with the 120 and 121 nodes kept. Anything else is an operand: if a guess
	 * finds operand, operator, operand, the operator becomes root over the first operand and the
	 * values; otherwise a single operand is read.
	 */
	protected final void selectPrimaryExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST selectPrimaryExpression_AST = null;
		
		try {      // for error handling
			// With an operator first there is no written field, and the values become the
			// operator's only children.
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
				switch ( LA(1)) {
				case 62:
				{
					Token op = LT(1);
					jQLAST op_AST = (jQLAST)astFactory.create(op);
					astFactory.makeASTRoot(currentAST, op_AST);
					match(62);
					if (inputState.guessing==0) {
						// On real parses operators are retyped: 62 to 111, 63 to 112, 68 to 113,
						// 89 to 115, 124 to 107, 125 to 109, 126 to 110, 127 to 106, 128 to 108
						// and 129 to 105. Only this leading form retypes, so the same operator
						// written after a field keeps its own type.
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
					// 69 and 70 lead in the same way but keep their own types.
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
				// Values, each optionally preceded by a 119 that leaves no node, are taken while
				// the following token may come after one. Example: 129 22 119 49 and end of input
				// gives (105 22 49), with 49 typed 118.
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
			// The brackets are kept as nodes; a missing 121 is reported by match.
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
				// Entering the guess requires an operand start at LA(1) and an operator or operand
				// start at LA(2); the guess itself decides.
				if ((LA(1)==22||LA(1)==49||LA(1)==88||LA(1)==104||LA(1)==118||LA(1)==130
						||LA(1)==131||LA(1)==141) && (LA(2)==22||LA(2)==23||LA(2)==49
						||LA(2)==62||LA(2)==63||LA(2)==68||LA(2)==88||LA(2)==89
						||LA(2)==118||LA(2)==124||LA(2)==125||LA(2)==126||LA(2)==127
						||LA(2)==128||LA(2)==129||LA(2)==130||LA(2)==131||LA(2)==141)) {
					// try the "operand operator operand" form without building the tree
					int mark = mark();
					synPredMatched = true;
					inputState.guessing++;
					try {
						// During the guess, guessing is above 0, so the 104 lookup in
						// primaryExpressionWithDict is skipped and lastDictItem stays unchanged
						// until the real parse below.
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
					// Real parse of the guessed form. The first operand is added, then the
					// operator becomes root over it, so 104 129 22 gives (129 104 22) with 129
					// keeping its own type.
					primaryExpressionWithDict();
					astFactory.addASTChild(currentAST, returnAST);
					switch ( LA(1)) {
					case 23:
					{
						jQLAST tmp_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp_AST);
						match(23);
						// 23 takes exactly two more operands, read by primaryExpression: 104 23 22
						// 22 gives (23 104 22 22). Further values may still follow in the loop
						// below.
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
					// Further values, as in the leading-operator form.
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
				// Single-operand form. The operand may be preceded by 119 and must be followed by
				// a token that may follow a factor; otherwise this throws.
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
				// A 119 before the lone operand is consumed without a node.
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
			// Same policy as the other rules, with the test written the other way round: rethrow
			// during guesses, otherwise log and recover to _tokenSet_7.
			if (inputState.guessing!=0) {
				throw ex;
			}
			reportError(ex);
			recover(ex,_tokenSet_7);
		}
		returnAST = selectPrimaryExpression_AST;
	}
	
	/**
	 * Accepts exactly 88 followed by 131 and builds (88 131). Any other token after 88 throws, is
	 * logged, and recovers to _tokenSet_7, leaving a null result.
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
			// Rethrown while guessing so that a failed predicate does not consume input through
			// recover.
			if (inputState.guessing!=0) {
				throw ex;
			}
			reportError(ex);
			recover(ex,_tokenSet_7);
		}
		returnAST = sortEvalExpression_AST;
	}
	
	/**
	 * An optional 69 or 70, a required operator from 124 to 129, then one primaryExpression, all
	 * added as siblings. So 69 124 22 returns 69, 124 and 22 side by side rather than a rooted
	 * tree.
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
			// The operator is required: 69 22 fails here because 22 is not in 124 to 129.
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
			// The operand comes from primaryExpression, so 104 fields are not accepted.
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
	 * Chains limiter items, making 122 or 123 the root each time, left to right: L1 122 L2 123 L3
	 * gives (123 (122 L1 L2) L3). Errors recover to _tokenSet_0 rather than _tokenSet_7.
	 */
	protected final void limiterExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST limiterExpression_AST = null;
		
		try {      // for error handling
			limiterPrimaryExpression();
			astFactory.addASTChild(currentAST, returnAST);
			// Each connector must be followed by a complete limiter item; the loop ends at the
			// first token that is neither 122 nor 123.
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
			recover(ex,_tokenSet_0);
		}
		returnAST = limiterExpression_AST;
	}

	/**
	 * One node for a REAL, STRING or INTEGER token, using the named constants from the token-type
	 * interface instead of literal numbers. Other input throws and recovers to _tokenSet_9.
	 */
	protected final void constantExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST constantExpression_AST = null;
		
		try {      // for error handling
			{
			switch ( LA(1)) {
			case REAL:
			{
				jQLAST tmp123_AST = null;
				tmp123_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp123_AST);
				match(REAL);
				constantExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case STRING:
			{
				jQLAST tmp124_AST = null;
				tmp124_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp124_AST);
				match(STRING);
				constantExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case INTEGER:
			{
				jQLAST tmp125_AST = null;
				tmp125_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp125_AST);
				match(INTEGER);
				constantExpression_AST = (jQLAST)currentAST.root;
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
				recover(ex,_tokenSet_9);
			} else {
			  throw ex;
			}
		}
		returnAST = constantExpression_AST;
	}
	
	
	/**
	 * Display names indexed by token type, passed to the base class in each constructor for
	 * exception messages. Their order must line up with the type numbers the rules test; nothing
	 * in this class looks a name up.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"TO\"",
		"\"CREATE-FILE\"",
		"\"CREATE.FILE\"",
		"\"CLEAR-FILE\"",
		"\"CLEAR.FILE\"",
		"\"DELETE-FILE\"",
		"\"DELETE.FILE\"",
		"\"BY\"",
		"\"BY-DSND\"",
		"\"BY.DSND\"",
		"\"BY-EXP\"",
		"\"BY.EXP\"",
		"\"BY-EXP-DSND\"",
		"\"BY.EXP.DSND\"",
		"\"LIST-ITEM\"",
		"\"LIST-LABEL\"",
		"\"SORT-ITEM\"",
		"\"SORT-LABEL\"",
		"REAL",
		"\"BETWEEN\"",
		"\"DELETE\"",
		"\"SELECT\"",
		"\"SSELECT\"",
		"\"BSELECT\"",
		"\"COUNT\"",
		"\"ESEARCH\"",
		"\"LIST\"",
		"\"REFORMAT\"",
		"\"SEARCH\"",
		"\"SORT\"",
		"\"SREFORMAT\"",
		"\"STAT\"",
		"\"SUM\"",
		"\"T-DUMP\"",
		"\"I-DUMP\"",
		"\"S-DUMP\"",
		"\"T-LOAD\"",
		"\"USING\"",
		"\"WITHIN\"",
		"\"ONLY\"",
		"\"TAPE\"",
		"\"DICT\"",
		"\"DATA\"",
		"\"WITH\"",
		"\"HASHMETHOD\"",
		"\"TYPE\"",
		"\"PERM\"",
		"\"LOG\"",
		"\"TRANS\"",
		"\"BACKUP\"",
		"\"DATABASE\"",
		"\"SCHEMA\"",
		"\"TABLE\"",
		"\"DATATABLESPACE\"",
		"\"INDEXTABLESPACE\"",
		"\"ASSOCIATE\"",
		"\"READONLY\"",
		"\"BATCH_WRITE\"",
		"\"LIKE\"",
		"\"UNLIKE\"",
		"\"SAVING\"",
		"\"UNIQUE\"",
		"\"NONULLS\"",
		"\"EACH\"",
		"\"SAID\"",
		"\"NOT\"",
		"\"NO\"",
		"\"COPY\"",
		"\"FROM\"",
		"\"CRT\"",
		"\"DELETING\"",
		"\"\"",
		"\"HEX\"",
		"\"ID.SUP\"",
		"\"LPTR\"",
		"\"NEW.PAGE\"",
		"\"NO.PAGE\"",
		"\"NUM.SUP\"",
		"\"OVERWRITING\"",
		"\"REPORTING\"",
		"\"SQWAWK\"",
		"\"UNICODE\"",
		"\"UPDATING\"",
		"\"SETPTR\"",
		"\"EVAL\"",
		"\"MATCHES\"",
		"\"SAMPLE\"",
		"\"ALL\"",
		"\"AS\"",
		"\"AT\"",
		"\"BANNER\"",
		"\"NEXT\"",
		"\"BRIEF\"",
		"\"COPIES\"",
		"\"DEFER\"",
		"\"HOLD\"",
		"\"LNUM\"",
		"\"NFMT\"",
		"\"NOFMT\"",
		"\"NOEJECT\"",
		"\"DICT_ITEM\"",
		"EQID",
		"NEID",
		"GTID",
		"LTID",
		"LEID",
		"GEID",
		"LIKEID",
		"UNLIKEID",
		"SAIDID",
		"EVALID",
		"MATCHESID",
		"RULE_REF",
		"WS",
		"IDENT",
		"COMMA",
		"LPAREN",
		"RPAREN",
		"AND",
		"OR",
		"GT",
		"LE",
		"GE",
		"NE",
		"LT",
		"EQ",
		"INTEGER",
		"STRING",
		"EXPR",
		"\"XML\"",
		"\"CLOB\"",
		"\"BLOB\"",
		"\"VARCHAR\"",
		"\"UD\"",
		"\"MULTI-COLUMN\"",
		"\"JSON\"",
		"\"DES\"",
		"\"ANY\""
	};
	
	/**
	 * Leaves the map null, so the factory has no per-type node classes and uses the class set
	 * through init for every node.
	 */
	protected void buildTokenTypeASTClassMap() {
		tokenTypeToASTClassMap=null;
	};
	
	/**
	 * Word arrays for the recovery BitSets: each long holds 64 token types, with bit i of word n
	 * standing for type 64n+i. The values depend on the type numbering shared with _tokenNames and
	 * must change with it.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 2L, 0L, 0L};
		return data;
	}
	/**
	 * Words for the set used by primaryExpression and identifier.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { -103354080167918L, -18012201642098823L, 8207L, 0L, 0L, 0L};
		return data;
	}
	/**
	 * Words for the set used by fileSpecifier.
	 */
	private static final long[] mk_tokenSet_2() {
		long[] data = { -103354088556526L, -18013298737807495L, 8207L, 0L, 0L, 0L};
		return data;
	}
	/**
	 * Words for the set used by optionCopy.
	 */
	private static final long[] mk_tokenSet_3() {
		long[] data = { 2L, 8388096L, 0L, 0L};
		return data;
	}
	/**
	 * Words for the set used by createfileChoice.
	 */
	private static final long[] mk_tokenSet_4() {
		long[] data = { 4611158252850249730L, 18014398526259200L, 8204L, 0L, 0L, 0L};
		return data;
	}
	/**
	 * Words for the set used by fileModifier.
	 */
	private static final long[] mk_tokenSet_5() {
		long[] data = { 672901120393216L, 18015498104995840L, 8204L, 0L, 0L, 0L};
		return data;
	}
	/**
	 * Words for the set used by recordList and recordExpression.
	 */
	private static final long[] mk_tokenSet_6() {
		long[] data = { -4610980131957901294L, -162128486956269192L, 8207L, 0L, 0L, 0L};
		return data;
	}
	/**
	 * Words for the set used by criteria, the sort, from, to and count rules and the selection
	 * rules.
	 */
	private static final long[] mk_tokenSet_7() {
		long[] data = { -4610980131957901294L, -18013298880413319L, 8207L, 0L, 0L, 0L};
		return data;
	}
	/**
	 * Words for the set used by savingClause.
	 */
	private static final long[] mk_tokenSet_8() {
		long[] data = { 2L, 144115188075855872L, 0L, 0L};
		return data;
	}
	/**
	 * Words for the set used by primaryExpressionWithDict and constantExpression.
	 */
	private static final long[] mk_tokenSet_9() {
		long[] data = { -4610980131949512686L, -18013298880413319L, 8207L, 0L, 0L, 0L};
		return data;
	}
}
