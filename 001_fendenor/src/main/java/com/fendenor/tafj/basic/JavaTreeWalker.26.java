package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import com.fendenor.tafj.basic.intern.ExprType;

public class JavaTreeWalker extends TreeParser
       implements JavaTreeWalkerTokenTypes, JavaTreeWalkerTypeInt {

  private boolean bConcatMode = false; // boolean for Concat

  private boolean bEpressionAssign = false; // boolean expression assignment

	/**
	 * Walks a WAKE statement tree with one child expression and prints a WAKE call instead of
	 * returning a string.
	 */
	public final void wakest(AST _t) throws RecognitionException {
		
		AST wakest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType wakest0 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t173 = _t;
			AST tmp68_AST_in = (AST)_t;
			match(_t,279);
			_t = _t.getFirstChild();
			wakest0=expression(_t);
			_t = _retTree;
			// Output is emitted only when not guessing, so predicate trial walks produce no code.
			if ( inputState.guessing==0 ) {
				println("WAKE(" + wakest0.getStr() + ");");
			}
			// Restoring the saved root before stepping to its sibling leaves _retTree pointing
			// past the whole subtree, whatever the children consumed.
			_t = __t173;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Shared recovery pattern: outside a syntactic-predicate guess the error is reported
			// and the walker skips to the next sibling; while guessing the exception is rethrown
			// so the predicate can fail.
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Builds a WEOF call from an optional channel expression marked by either of two leading
	 * tokens and an optional trailing expression; the returned string is left without a closing
	 * parenthesis.
	 */
	public final String  weofst(AST _t) throws RecognitionException {
		String s = null;
		
		AST weofst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType weofst0 = new ExprType("0", 2);
		ExprType weofst1 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t175 = _t;
			AST tmp69_AST_in = (AST)_t;
			match(_t,280);
			_t = _t.getFirstChild();
			{
			// A null child means the tree has no children left; ASTNULL lets the switch read type
			// 3 and take the empty branch.
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 98:
			case 251:
			{
				{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 251:
				{
					AST tmp70_AST_in = (AST)_t;
					match(_t,251);
					_t = _t.getNextSibling();
					break;
				}
				case 98:
				{
					AST tmp71_AST_in = (AST)_t;
					match(_t,98);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				weofst0=expression(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 76:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				weofst1=expression(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t175;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WEOF(");
				// weofst0 is appended as the object itself rather than through getStr(), unlike
				// the other arguments.
				buff.append(weofst0);
				buff.append(", ");
				buff.append(weofst1.getStr());
				s = buff.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return s;
	}
	
	/**
	 * Builds an unclosed WEOFSEQ call from a single expression.
	 */
	public final String  weofseqst(AST _t) throws RecognitionException {
		String s = null;
		
		AST weofseqst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType weofseqst0 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t177 = _t;
			AST tmp72_AST_in = (AST)_t;
			match(_t,281);
			_t = _t.getFirstChild();
			weofseqst0=expression(_t);
			_t = _retTree;
			_t = __t177;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WEOFSEQ(");
				buff.append(weofseqst0.getStr());
				s = buff.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return s;
	}
	
	/**
	 * Builds an unclosed WRITE call as record, file variable, key and an optional identifier after
	 * the ON keyword token.
	 */
	public final String  writest(AST _t) throws RecognitionException {
		String s = null;
		
		AST writest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writest0 = new ExprType("null", 0);
		ExprType writest1 = new ExprType("null", 0);
		// Default file variable used when only record and key are given; it is replaced only when
		// a third expression is present.
		ExprType writest2 = new ExprType("_file0001", 5);
		ExprType writest3 = new ExprType("null", 0);
		ExprType writest4 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t179 = _t;
			AST tmp73_AST_in = (AST)_t;
			match(_t,282);
			_t = _t.getFirstChild();
			writest0=expression(_t);
			_t = _retTree;
			writest1=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				ExprType tmpE = expression(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					// An optional third expression makes the second one the file variable and the
					// third the record key, so the defaults are shifted instead of replaced.
					writest2 = writest1;
					writest1 = tmpE;
				}
				break;
			}
			case 3:
			case 104:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 104:
			{
				AST tmp74_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				writest4=identifier(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t179;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITE(");
				buff.append(writest0.getStr());
				buff.append(", ");
				buff.append(writest2.getStr());
				buff.append(", ");
				buff.append(writest1.getStr());
				buff.append(", ");
				buff.append(writest4.getStr());
				s = buff.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return s;
	}
	
	/**
	 * Builds an unclosed WRITEBLK call; the two child expressions are emitted in reverse order,
	 * the second one first.
	 */
	public final String  writeblkst(AST _t) throws RecognitionException {
		String s = null;
		
		AST writeblkst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writeblkst0 = new ExprType("null", 0);
		ExprType writeblkst1 = new ExprType("_file0001", 5);
		ExprType writeblkst2 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t189 = _t;
			AST tmp75_AST_in = (AST)_t;
			match(_t,284);
			_t = _t.getFirstChild();
			writeblkst0=expression(_t);
			_t = _retTree;
			writeblkst1=expression(_t);
			_t = _retTree;
			_t = __t189;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITEBLK(");
				buff.append(writeblkst1.getStr());
				buff.append(", ");
				buff.append(writeblkst0.getStr());
				s = buff.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return s;
	}
	
	/**
	 * Builds an unclosed WRITELIST call with the two expressions swapped and an optional
	 * identifier; writelistst2 is never emitted.
	 */
	public final String  writelistst(AST _t) throws RecognitionException {
		String s = null;
		
		AST writelistst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writelistst0 = new ExprType("null", 0);
		ExprType writelistst1 = new ExprType("null", 0);
		ExprType writelistst2 = new ExprType("null", 5);
		ExprType writelistst3 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t191 = _t;
			AST tmp76_AST_in = (AST)_t;
			match(_t,285);
			_t = _t.getFirstChild();
			writelistst0=expression(_t);
			_t = _retTree;
			writelistst1=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 104:
			{
				AST tmp77_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				writelistst3=identifier(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t191;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITELIST(");
				buff.append(writelistst1.getStr());
				buff.append(", ");
				buff.append(writelistst0.getStr());
				buff.append(", ");
				buff.append(writelistst3.getStr());
				s = buff.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return s;
	}
	
	/**
	 * Builds an unclosed WRITESEQ call: the second expression is emitted first, then the first
	 * one, then whether the optional marker token was present.
	 */
	public final String  writeseqst(AST _t) throws RecognitionException {
		String s = null;
		
		AST writeseqst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writeseqst0 = new ExprType("null", 0);
		boolean issue = false;
		
		try {      // for error handling
			AST __t183 = _t;
			AST tmp78_AST_in = (AST)_t;
			match(_t,286);
			_t = _t.getFirstChild();
			ExprType tmpNoSeq = expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			// The marker token only sets the boolean flag; an EXPRESSION node means it was absent
			// and the flag stays false.
			case 287:
			{
				AST tmp79_AST_in = (AST)_t;
				match(_t,287);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					issue = true;
				}
				break;
			}
			case 76:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ExprType tmpP = expression(_t);
			_t = _retTree;
			_t = __t183;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITESEQ(");
				buff.append(tmpP.getStr());
				buff.append(", ");
				buff.append(tmpNoSeq.getStr());
				buff.append(", ");
				buff.append(issue);
				s = buff.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return s;
	}
	
	/**
	 * Same shape as writeseqst but emits WRITESEQF.
	 */
	public final String  writeseqfst(AST _t) throws RecognitionException {
		String s = null;
		
		AST writeseqfst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writeseqfst0 = new ExprType("null", 0);
		boolean issue = false;
		
		try {      // for error handling
			AST __t185 = _t;
			AST tmp80_AST_in = (AST)_t;
			match(_t,288);
			_t = _t.getFirstChild();
			ExprType tmpNoSeq = expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 287:
			{
				AST tmp81_AST_in = (AST)_t;
				match(_t,287);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					issue = true;
				}
				break;
			}
			case 76:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ExprType tmpP = expression(_t);
			_t = _retTree;
			_t = __t185;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITESEQF(");
				buff.append(tmpP.getStr());
				buff.append(", ");
				buff.append(tmpNoSeq.getStr());
				buff.append(", ");
				buff.append(issue);
				s = buff.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return s;
	}
	
	/**
	 * Builds an unclosed WRITET call from a required expression and a channel that defaults to 0.
	 */
	public final String  writetst(AST _t) throws RecognitionException {
		String s = null;
		
		AST writetst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writetst0 = new ExprType("null", 0);
		ExprType writetst1 = new ExprType("0", 2);
		
		try {      // for error handling
			AST __t187 = _t;
			AST tmp82_AST_in = (AST)_t;
			match(_t,289);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			// The channel may come either before the main expression after a keyword token or as a
			// trailing expression; if both appear, the trailing one wins because it is assigned
			// last.
			case 251:
			{
				AST tmp83_AST_in = (AST)_t;
				match(_t,251);
				_t = _t.getNextSibling();
				writetst1=expression(_t);
				_t = _retTree;
				break;
			}
			case 76:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			writetst0=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				writetst1=expression(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t187;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITET(");
				buff.append(writetst1.getStr());
				buff.append(", ");
				buff.append(writetst0.getStr());
				s = buff.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return s;
	}
	
	/**
	 * Same layout and key shifting as writest but emits WRITEU.
	 */
	public final String  writeust(AST _t) throws RecognitionException {
		String s = null;
		
		AST writeust_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writeust0 = new ExprType("null", 0);
		ExprType writeust1 = new ExprType("null", 0);
		ExprType writeust2 = new ExprType("_file0001", 5);
		ExprType writeust3 = new ExprType("null", 0);
		ExprType writeust4 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t193 = _t;
			AST tmp84_AST_in = (AST)_t;
			match(_t,290);
			_t = _t.getFirstChild();
			writeust0=expression(_t);
			_t = _retTree;
			writeust1=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				ExprType tmpE = expression(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					// Same shift as in writest: a third expression turns the second into the file
					// variable and itself into the key.
					writeust2 = writeust1;
					writeust1 = tmpE;
				}
				break;
			}
			case 3:
			case 104:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 104:
			{
				AST tmp85_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				writeust4=identifier(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t193;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITEU(");
				buff.append(writeust0.getStr());
				buff.append(", ");
				buff.append(writeust2.getStr());
				buff.append(", ");
				buff.append(writeust1.getStr());
				buff.append(", ");
				buff.append(writeust4.getStr());
				s = buff.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return s;
	}
	
	/**
	 * Builds an unclosed WRITEV call as record, file variable, key, field position and an optional
	 * identifier.
	 */
	public final String  writevst(AST _t) throws RecognitionException {
		String s = null;
		
		AST writevst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writevst0 = new ExprType("null", 0);
		ExprType writevst1 = new ExprType("null", 0);
		ExprType writevst2 = new ExprType("null", 0);
		ExprType writevst3 = new ExprType("_file0001", 5);
		ExprType writevst4 = new ExprType("null", 0);
		ExprType writevst5 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t195 = _t;
			AST tmp86_AST_in = (AST)_t;
			match(_t,291);
			_t = _t.getFirstChild();
			writevst0=expression(_t);
			_t = _retTree;
			writevst1=expression(_t);
			_t = _retTree;
			writevst2=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				ExprType tmpE = expression(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					// With four leading expressions the second becomes the file variable, the
					// third the key and the fourth the field position, each moved down one slot.
					writevst3 = writevst1;
					writevst1 = writevst2;
					writevst2 = tmpE;
				}
				break;
			}
			case 3:
			case 104:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 104:
			{
				AST tmp87_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				writevst5=identifier(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t195;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITEV(");
				buff.append(writevst0.getStr());
				buff.append(", ");
				buff.append(writevst3.getStr());
				buff.append(", ");
				buff.append(writevst1.getStr());
				buff.append(", ");
				buff.append(writevst2.getStr());
				buff.append(", ");
				buff.append(writevst5.getStr());
				s = buff.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return s;
	}
	
	/**
	 * Same layout and shifting as writevst but emits WRITEVU.
	 */
	public final String  writevust(AST _t) throws RecognitionException {
		String s = null;
		
		AST writevust_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writevust0 = new ExprType("null", 0);
		ExprType writevust1 = new ExprType("null", 0);
		ExprType writevust2 = new ExprType("null", 0);
		ExprType writevust3 = new ExprType("_file0001", 5);
		ExprType writevust4 = new ExprType("null", 0);
		ExprType writevust5 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t197 = _t;
			AST tmp88_AST_in = (AST)_t;
			match(_t,292);
			_t = _t.getFirstChild();
			writevust0=expression(_t);
			_t = _retTree;
			writevust1=expression(_t);
			_t = _retTree;
			writevust2=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				ExprType tmpE = expression(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					// Same shift as in writevst: the second expression becomes the file variable,
					// the third the key and the fourth the field position.
					writevust3 = writevust1;
					writevust1 = writevust2;
					writevust2 = tmpE;
				}
				break;
			}
			case 3:
			case 104:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 104:
			{
				AST tmp89_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				writevust5=identifier(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t197;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITEVU(");
				buff.append(writevust0.getStr());
				buff.append(", ");
				buff.append(writevust3.getStr());
				buff.append(", ");
				buff.append(writevust1.getStr());
				buff.append(", ");
				buff.append(writevust2.getStr());
				buff.append(", ");
				buff.append(writevust5.getStr());
				s = buff.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return s;
	}
	
	@Override
	public final ExprType  expression(AST _t) throws RecognitionException {
		ExprType expr = new ExprType();
		
		AST expression_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		int tmpLineNo = 0;
		
		if(expression_AST_in!=null)
		{
			tmpLineNo = expression_AST_in.getLine();
		}
		try {      // for error handling
			AST __t221 = _t;
			AST tmp90_AST_in = (AST)_t;
			match(_t,76);
			_t = _t.getFirstChild();
			expr=expr(_t);
			_t = _retTree;
			_t = __t221;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				// The line number is taken from the EXPRESSION node before descending, so the
				// result reports where the whole expression starts rather than whatever line
				// expr() recorded.
				expr.setLineNo(tmpLineNo); // overwrite the line number
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return expr;
	}
	
	/**
	 * Walks an assignment node wrapping one EXPRESSION subtree and returns that expression's
	 * result.
	 */
	public final ExprType  expression_assign(AST _t) throws RecognitionException {
		ExprType expr = new ExprType();
		
		AST expression_assign_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		// Set Expression Mode to true.
		bEpressionAssign = true;
		
		// Set Concatenate mode.
		bConcatMode = true;
		
		try {      // for error handling
			AST __t234 = _t;
			AST tmp95_AST_in = (AST)_t;
			match(_t,32);
			_t = _t.getFirstChild();
			expr=expression(_t);
			_t = _retTree;
			_t = __t234;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				// Set Expression Mode to false as the call is returning after finishing.
				bEpressionAssign = false;
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return expr;
	}
	
}
