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

/**
 * ANTLR 2 LL(k) parser for jQL statements; every rule leaves its subtree in returnAST, and the
 * caller links it into its own tree right after the call.
 */
public class jQLParser extends LLkParser implements jQLParserTokenTypes,jQLConstants
 {
	
	// -----------------------------------------------------------------------
	// Statics
	// -----------------------------------------------------------------------
	
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	
	static final Logger logger = LoggerFactory.getLogger("DATABASE");
		
	/**
	 * Replaces the default ANTLR stderr output; recognition errors go only to the DATABASE logger,
	 * and parsing carries on after recovery.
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
	
	Hashtable<String,jQLColumn> dictItems  = null;
	jQLColumn lastDictItem = null;
	jQLAST currentNoDictItemInBetween = null;
	
	
	/**
	 * initialize the pre-defined dictionary items
	 * @param dictItems
	 *            the dictionary items by name
	 */
	public void init(Hashtable<String,jQLColumn> dictItems) {
		setASTNodeClass("com.fendenor.tafj.jql.jQLAST");
		this.dictItems = dictItems;
	}
	
	/**
	 * test the word is a jQL verb.
	 * @param word
	 * @return true if the word is one of the jQL verbs
	 */
	public static boolean isJQLVerb(String word)
	{
		// Exact, case-sensitive match against JQLVerbs. A null word returns false, because
		// equals(null) is false.
		for(String verb : jQLConstants.JQLVerbs)
		{
			if(verb.equals(word))
				return true;
		}
		return false;			
	}
	
	public boolean useJoinView = false;
	/**
	 * Sets useJoinView when the name is a known join field and never clears it, so the flag stays
	 * on for the rest of this parser's life. Names missing from dictItems are ignored.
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
	  super(tokenBuf,k);
	  tokenNames = _tokenNames;
	  buildTokenTypeASTClassMap();
	  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
	}
	
	public jQLParser(TokenBuffer tokenBuf) {
	  // The grammar needs two tokens of lookahead (see copy), so k is fixed at 2.
	  this(tokenBuf,2);
	}
	
	protected jQLParser(TokenStream lexer, int k) {
	  super(lexer,k);
	  tokenNames = _tokenNames;
	  buildTokenTypeASTClassMap();
	  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
	}
	
	public jQLParser(TokenStream lexer) {
	  this(lexer,2);
	}
	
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
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST jqlStatement_AST = null;
		
		try {      // for error handling
			{
			// The first token chooses the verb rule. Each verb has its own token type; some
			// statements have two spellings (5/6, 7/8, 9/10). An unknown first token raises
			// NoViableAltException, which the catch below logs and recovers from.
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
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			jqlStatement_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// Outside syntactic-predicate guessing the error is logged and tokens are skipped up
			// to a member of _tokenSet_0, so the method returns normally with a partial or null
			// AST. While guessing, the exception must propagate so the predicate fails.
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		// Stays null if recovery ran before any root was built, so callers must handle a null AST.
		returnAST = jqlStatement_AST;
	}
	
	/**
	 * Statement rooted at token 87: one primaryExpression, more of them each after token 119, then
	 * exactly one trailing clause chosen by tokens 92..103.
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
			// Token 87 becomes the root and all later tokens and expressions become its children.
			astFactory.makeASTRoot(currentAST, tmp25_AST);
			match(87);
			primaryExpression();
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop237:
			do {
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
				// After token 94 an optional modifier (65 or 95) may appear. The empty case lists
				// the tokens that can start the primaryExpression, so those fall through without a
				// modifier.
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
	 * Statement rooted at token 71; token 72 with a file specifier is required. A second file
	 * specifier after token 4, the expression list or token 91, and then options are all optional.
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
			match(72);
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			}
			{
			// Token 4 adds a target file. The other listed tokens are what may follow when there
			// is no target, including token 1, which ends the statement.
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
					// The loop only continues on tokens that can start a primaryExpression; an
					// option token (73..86) or token 1 ends the list.
					if ((LA(1)==22 || LA(1)==49 || LA(1)==88 || LA(1)==118 || LA(1)==130 || LA(1)==131 || LA(1)==141)) {
						primaryExpression();
						astFactory.addASTChild(currentAST, returnAST);
						{
						// Each expression may be paired with a second one through token 119; the
						// listed follow tokens mean a lone expression.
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
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			{
			_loop256:
			do {
				// Options come last and repeat; tokens 73..86 are the only ones that start
				// optionCopy.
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
}
