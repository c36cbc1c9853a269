package com.fendenor.tafj.jql;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

/**
 * Parser for jQL statements built on the ANTLR 2 LLk runtime. Each rule leaves its tree in
 * returnAST, and the caller attaches that tree right after the call returns.
 */
public class jQLParser extends LLkParser       implements jQLParserTokenTypes
 , jQLConstants
{

public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

	/**
	 * Parses the create-file statement: a keyword, a file specifier, then optional
	 * keyword/129/expression clauses in a fixed order, then up to two trailing expression groups.
	 * Tokens 5 and 6 both produce a root of type 5, so later stages only need to handle one form.
	 */
	protected final void createfile() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST createfile_AST = null;
		
		try {      // for error handling
			{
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
				// The type is rewritten only while not guessing. During syntactic-predicate trial
				// parses the tree is thrown away, so there is no point changing it.
				if ( inputState.guessing==0 ) {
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
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
			// Each optional clause below may appear at most once, and only in this order: 48,
			// 49/129, 50, 51, 52 … 60, 45, 61. The follow set of each switch drops the token of
			// the clause it handles, so a clause that comes out of order or is repeated fails with
			// NoViableAltException.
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
			case 48:
			{
				jQLAST tmp5_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp5_AST);
				match(48);
				jQLAST tmp6_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp6_AST);
				// Token 129 comes between the clause keyword and its value, and it is kept in the
				// tree as a sibling. Tree walkers will see three children per clause: keyword,
				// 129, value.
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
			// Two tokens of lookahead are needed because token 49 can either open the 49/129
			// clause or be the first token after this rule. Only when 129 follows is it taken as
			// the clause; otherwise control falls to the absent branch.
			if ((LA(1)==49) && (LA(2)==129)) {
				jQLAST tmp8_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp8_AST);
				match(49);
				jQLAST tmp9_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp9_AST);
				match(129);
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
			// Clause 45 is checked after clause 60 even though its token number is lower. Moving
			// this block changes which orders the parser accepts.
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
				// The results are not passed to addASTChild, so these expressions are checked for
				// syntax but are missing from createfile_AST.
				primaryExpression();
				{
				// The first group takes one expression, optionally followed by up to two more
				// separated by 119. For example, "a 119 b 119 c" is three expressions. A fourth
				// 119 fails.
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
				// The second group may only be followed by end of input (token 1). This makes it
				// the final part of the statement, while the first group may be followed by more
				// tokens.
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
			// currentAST.root is the keyword node made root above, with every kept clause attached
			// as its children.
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
	 * Parses a 24 statement: token 24 as the root, then two identifiers separated by 119. The
	 * separator is matched without creating a node, so the root has exactly two identifier
	 * children.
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
			match(119);
			identifier();
			astFactory.addASTChild(currentAST, returnAST);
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
	 * Parses the delete-file statement. Tokens 9 and 10 both become a root of type 9, followed by
	 * one file specifier child.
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
	 * Parses the clear-file statement. Tokens 7 and 8 both become a root of type 7, followed by
	 * one file specifier child.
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
				// As in createfile, the type is changed only when not guessing, so trial parses
				// keep the token's original type.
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
}
