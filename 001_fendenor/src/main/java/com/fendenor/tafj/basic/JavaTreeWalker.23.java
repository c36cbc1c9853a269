package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import com.fendenor.tafj.basic.intern.ExprType;

/**
 * Tree walker over an ANTLR 2 AST: each rule method matches one statement node, walks its children
 * and, outside guessing mode, turns them into a pseudo-code string; the walker leaves the position
 * after the consumed subtree in _retTree.
 */
public class JavaTreeWalker extends TreeParser
       implements JavaTreeWalkerTokenTypes, JavaTreeWalkerTypeInt {

	Analyser analyser;


	/*************************************************************************************************
	 ************** <randomizest> *******************************************************************
	 **************************************************************************************************/

	/**
	 * parse a randomize statement
	 *
	 */
	public final void randomizest(AST _t) throws RecognitionException {

		AST randomizest_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType e = null;

		// On a recognition error outside guessing mode the error is reported and the walker skips
		// one sibling so the walk can continue; while guessing, the exception is rethrown so the
		// syntactic predicate fails instead.
		try {      /* for error handling */
			// Saved root of this statement subtree; after the children are walked the walker
			// returns here and steps to the next sibling, whatever was consumed inside.
			AST __t672 = _t;
			AST tmp485_AST_in = (AST)_t;
			match(_t,244);
			_t = _t.getFirstChild();
			// An empty child list is mapped to ASTNULL so the switch below can test its type
			// instead of failing on null.
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 76:
			{
				e = expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t672;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				// An argument is still parsed so the tree stays in step, but it only raises an
				// error; the emitted code is always the empty RANDOMIZE() call.
				if (e != null) analyser.traceError("The randomize Statement cannot accept a argument. It have to be with the from : RANDOMIZE()");
				println("RANDOMIZE();");
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/*************************************************************************************************
	 ************** <recordlockust> ******************************************************************
	 **************************************************************************************************/

	/**
	 * parse a recordlocku statement
	 *
	 */
	public final String  recordlockust(AST _t) throws RecognitionException {
		String rtn = null;

		AST recordlockust_AST_in = (_t == ASTNULL) ? null : _t;
		// Placeholder "null" text keeps the output argument list the same length when no lock
		// count is given.
		ExprType lockCount = new ExprType("null", 0);
		// Assigned but never read; only the record expression and the lock count reach the output.
		ExprType updateLock = new ExprType("null", 0);
		ExprType e = null;

		try {      /* for error handling */
			AST __t674 = _t;
			AST tmp486_AST_in = (AST)_t;
			match(_t,241);
			_t = _t.getFirstChild();
			// The first child is always required; without it expression() fails and the error path
			// is taken, so rtn stays null.
			e=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 76:
			{
				lockCount=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t674;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("RECORDLOCKU(");
				// The output stops after the lock count with no closing parenthesis, as the other
				// string-returning rules here do; the caller receives the argument list open.
				buffer.append(e.getStr()).append(", ").append(lockCount.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ************** <readst> ************************************************************************
	 **************************************************************************************************/

	/**
	 * parse a read statement
	 *
	 */
	public final String  readst(AST _t) throws RecognitionException {
		String rtn = null;

		AST readst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType fileVar = new ExprType("null", 0);
		// Default key used when READ has only two expressions; a third expression replaces it with
		// the second one and takes over the variable slot.
		ExprType key = new ExprType("_file0001", 5);
		ExprType lefties = new ExprType("null", 0);
		ExprType righties = new ExprType("null", 0);
		ExprType r = new ExprType("null", 0);
		ExprType e = null;
		ExprType v = null;
		ExprType e1 = null;

		try {      /* for error handling */
			AST __t676 = _t;
			AST tmp487_AST_in = (AST)_t;
			match(_t,242);
			_t = _t.getFirstChild();
			// Two expressions are required; the optional third one and the optional SETTING-style
			// identifier (node 104) follow in fixed order.
			e=expression(_t);
			_t = _retTree;
			v=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case 76:
			{
				e1=expression(_t);
				_t = _retTree;
				// The swap is only done when not guessing, so a predicate pass leaves key at its
				// default; this is harmless because nothing is emitted while guessing.
				if (inputState.guessing == 0) {
					// a third expression moves the second one into the place of the default "_file0001"
					key = v;
					v = e1;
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
			// Second optional part: node 104 followed by an identifier fills r, which otherwise
			// stays "null".
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 104:
			{
				AST tmp489_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				r=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t676;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				// Argument order is record expression, key, variable, identifier. For example READ
				// with a, b gives READ(a, _file0001, b, null, while a, b, c gives READ(a, b, c,
				// null.
				buffer.append("READ(").append(e.getStr()).append(", ").append(key.getStr()).append(", ");
				buffer.append(v.getStr()).append(", ").append(r.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ************** <readxmlst> ************************************************************************
	 **************************************************************************************************/

	/**
	 * parse a readxml statement
	 *
	 */
	public final String  readxmlst(AST _t) throws RecognitionException {
		String rtn = null;

		AST readxmlst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType fileVar = new ExprType("null", 0);
		ExprType key = new ExprType("_file0001", 5);
		ExprType lefties = new ExprType("null", 0);
		ExprType righties = new ExprType("null", 0);
		ExprType r = new ExprType("null", 0);
		ExprType e = null;
		ExprType v = null;
		ExprType e1 = null;

		try {      /* for error handling */
			AST __t678 = _t;
			AST tmp490_AST_in = (AST)_t;
			match(_t,243);
			_t = _t.getFirstChild();
			// Same layout and key-swap rule as readst; only the matched node and the emitted name
			// differ.
			e=expression(_t);
			_t = _retTree;
			v=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case 76:
			{
				e1=expression(_t);
				_t = _retTree;
				if (inputState.guessing == 0) {
					// a third expression moves the second one into the place of the default "_file0001"
					key = v;
					v = e1;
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
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 104:
			{
				AST tmp492_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				r=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t678;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				// Argument order matches READ: record, key, variable, identifier.
				buffer.append("READXML(").append(e.getStr()).append(", ").append(key.getStr()).append(", ");
				buffer.append(v.getStr()).append(", ").append(r.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ************** <readblkst> *********************************************************************
	 **************************************************************************************************/

	/**
	 * parse a readblk statement
	 *
	 */
	public final String  readblkst(AST _t) throws RecognitionException {
		String rtn = null;

		AST readblkst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType blkNum = new ExprType("null", 0);
		ExprType fileVar = new ExprType("null", 0);
		ExprType r = new ExprType("null", 0);
		ExprType r1 = null;
		ExprType r2 = null;
		ExprType r3 = null;

		try {      /* for error handling */
			AST __t680 = _t;
			AST tmp493_AST_in = (AST)_t;
			match(_t,245);
			_t = _t.getFirstChild();
			// Three expressions are required in fixed order.
			r1=expression(_t);
			_t = _retTree;
			r2=expression(_t);
			_t = _retTree;
			r3=expression(_t);
			_t = _retTree;
			_t = __t680;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("READBLK(");
				// Output reorders the operands: second expression first, then first, then third.
				// For example children x, y, z give READBLK(y, x, z.
				buffer.append(r2.getStr()).append(", ").append(r1.getStr()).append(", ").append(r3.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ************** <readlst> ************************************************************************
	 **************************************************************************************************/

	/**
	 * parse a readl statement
	 *
	 */
	public final String  readlst(AST _t) throws RecognitionException {
		String rtn = null;

		AST readlst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType fileVar = new ExprType("null", 0);
		ExprType key = new ExprType("_file0001", 5);
		ExprType lefties = new ExprType("null", 0);
		ExprType righties = new ExprType("null", 0);
		ExprType r = new ExprType("null", 0);
		ExprType e = null;
		ExprType v = null;
		ExprType e1 = null;

		try {      /* for error handling */
			AST __t682 = _t;
			AST tmp494_AST_in = (AST)_t;
			match(_t,246);
			_t = _t.getFirstChild();
			// Same layout and key-swap rule as readst; only the matched node and the emitted name
			// differ.
			e=expression(_t);
			_t = _retTree;
			v=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case 76:
			{
				e1=expression(_t);
				_t = _retTree;
				if (inputState.guessing == 0) {
					// a third expression moves the second one into the place of the default "_file0001"
					key = v;
					v = e1;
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
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 104:
			{
				AST tmp496_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				r=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t682;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				// Argument order matches READ: record, key, variable, identifier.
				buffer.append("READL(").append(e.getStr()).append(", ").append(key.getStr()).append(", ");
				buffer.append(v.getStr()).append(", ").append(r.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ************** <readlistst> *********************************************************************
	 **************************************************************************************************/

	/**
	 *
	 * <readlistst> --  a BASIC READLIST statement
	 *
	 * @param _t as the current AST node
	 *
	 * @return pseudo code or null if in guessing mode
	 *
	 * @throws RecognitionException
	 */
	public final String  readlistst(AST _t) throws RecognitionException {
		String rtn = null;

		AST readlistst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType listVar = new ExprType("null", 0);
		ExprType v = null;
		// The list defaults to "null" with type 5, the same type code as the default file key,
		// when no node 176 part is present.
		ExprType e = new ExprType("null", 5);
		ExprType r1 = new ExprType("null", 0);

		try {      /* for error handling */
			AST __t684 = _t;
			AST tmp497_AST_in = (AST)_t;
			match(_t,247);
			_t = _t.getFirstChild();
			v=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			// Node 176 introduces the list expression; types 3 and 104 mean it was left out and
			// the parser moves on.
			switch ( _t.getType()) {
			case 3:
			case 104:
			{
				break;
			}
			case 176:
			{
				AST tmp498_AST_in = (AST)_t;
				match(_t,176);
				_t = _t.getNextSibling();
				e=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 104:
			{
				AST tmp499_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				r1=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t684;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("READLIST(");
				// The list comes first in the output even though it is parsed second. For example
				// v with list L gives READLIST(L, v, null.
				buffer.append(e.getStr()).append(", ").append(v.getStr()).append(", ").append(r1.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/**
	 *
	 * <readnextst> --  a BASIC READNEXT statement
	 *
	 * @param _t as the current AST node
	 *
	 * @return pseudo code or null if in guessing mode
	 *
	 * @throws RecognitionException
	 */
	public final String  readnextst(AST _t)
	throws RecognitionException {
		String rtn = null;

		AST readnextst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType e = new ExprType("null", 0);
		ExprType list = new ExprType("null", 5);
		ExprType not = new ExprType("null", 0);
		ExprType lock = new ExprType("null", 0);
		ExprType r1 = new ExprType("null", 0);
		ExprType fileVar = null;

		try {      /* for error handling */
			AST __t686 = _t;
			AST tmp500_AST_in = (AST)_t;
			match(_t,248);
			_t = _t.getFirstChild();
			fileVar=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			// Up to two positional expressions may follow the first one: the first fills lock, the
			// second fills not. A second one is only accepted after a first.
			switch ( _t.getType()) {
			case 3:
			case 104:
			case 176:
			{
				break;
			}
			case 76:
			{
				lock=expression(_t);
				_t = _retTree;
				if (_t == null) {
					_t=ASTNULL;
				}
				switch ( _t.getType()) {
				case 3:
				case 104:
				case 176:
				{
					break;
				}
				case 76:
				{
					not=expression(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case 3:
			case 104:
			{
				break;
			}
			case 176:
			{
				AST tmp503_AST_in = (AST)_t;
				match(_t,176);
				_t = _t.getNextSibling();
				if (_t == null) {
					_t=ASTNULL;
				}
				// After node 176 the list may be an identifier (node 70 or 73) or an integer
				// literal (node 71); any other node is a parse error.
				switch ( _t.getType()) {
				case 70:
				case 73:
				{
					list=identifier(_t);
					_t = _retTree;
					break;
				}
				case 71:
				{
					list=integer(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 104:
			{
				AST tmp504_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				r1=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t686;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				// Five arguments in fixed order, with "null" in each slot that was not given: file
				// variable, lock, not, list, identifier.
				buffer.append("READNEXT(").append(fileVar.getStr()).append(", ").append(lock.getStr()).append(", ");
				buffer.append(not.getStr()).append(", ").append(list.getStr()).append(", ").append(r1.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ***************** <readseqst> ************************************************************
	 **************************************************************************************************/

	/**
	 * <readseqst> --  a BASIC READSEQ statement
	 */
	public final String  readseqst(AST _t) throws RecognitionException {
		String rtn = null;

		AST readseqst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType e = new ExprType("null", 0);
		ExprType e1 = new ExprType("null", 0);
		ExprType j = null;
		ExprType i = null;

		try {      /* for error handling */
			AST __t688 = _t;
			AST tmp505_AST_in = (AST)_t;
			match(_t,249);
			_t = _t.getFirstChild();
			// Exactly two expressions; they are emitted in reverse order, so children x, y give
			// READSEQ(y, x.
			i=expression(_t);
			_t = _retTree;
			j=expression(_t);
			_t = _retTree;
			_t = __t688;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("READSEQ(");
				buffer.append(j.getStr()).append(", ").append(i.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ************** <readtst> ***********************************************************************
	 **************************************************************************************************/

	/**
	 * parse a readt statement
	 *
	 */
	public final String  readtst(AST _t) throws RecognitionException {
		String rtn = null;

		AST readtst_AST_in = (_t == ASTNULL) ? null : _t;
		// Default first argument is the literal "0" (type 2), used when neither node 251 nor a
		// trailing expression supplies one.
		ExprType i = new ExprType("0", 2);
		ExprType e = new ExprType("null", 0);
		ExprType e2 = null;

		try {      /* for error handling */
			AST __t690 = _t;
			AST tmp506_AST_in = (AST)_t;
			match(_t,250);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t=ASTNULL;
			}
			// Node 251 gives a leading expression for i; node 76 means it is absent and the
			// required expression starts directly.
			switch ( _t.getType()) {
			case 251:
			{
				AST tmp507_AST_in = (AST)_t;
				match(_t,251);
				_t = _t.getNextSibling();
				i=expression(_t);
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
			e2=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			// A trailing expression also writes i and overwrites any value taken after node 251.
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 76:
			{
				i=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t690;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				// Only i and e2 are emitted; e stays unused. For example a lone expression x gives
				// READT(0, x.
				buffer.append("READT(").append(i.getStr()).append(", ").append(e2.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ************** <readust> ************************************************************************
	 **************************************************************************************************/

	/**
	 * parse a readu statement
	 *
	 */
	public final String  readust(AST _t) throws RecognitionException {
		String rtn = null;

		AST readust_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType fileVar = new ExprType("null", 0);
		ExprType lefties = new ExprType("null", 0);
		ExprType key = new ExprType("_file0001", 5);
		ExprType righties = new ExprType("null", 0);
		ExprType r = new ExprType("null", 0);
		ExprType e2 = new ExprType("null", 0);
		ExprType r2 = new ExprType("null", 0);
		ExprType e = null;
		ExprType v = null;
		ExprType e1 = null;

		try {      /* for error handling */
			AST __t692 = _t;
			AST tmp509_AST_in = (AST)_t;
			match(_t,252);
			_t = _t.getFirstChild();
			e=expression(_t);
			_t = _retTree;
			v=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			// Besides the types readst accepts, node 177 may follow the second expression
			// directly, so the switch also lets 177 through.
			switch ( _t.getType()) {
			case 76:
			{
				e1=expression(_t);
				_t = _retTree;
				if (inputState.guessing == 0) {
					// a third expression moves the second one into the place of the default "_file0001"
					key = v;
					v = e1;
				}
				break;
			}
			case 3:
			case 104:
			case 177:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case 3:
			case 104:
			{
				break;
			}
			// Node 177 adds an expression in e2, placed between the variable and the identifier in
			// the output.
			case 177:
			{
				AST tmp510_AST_in = (AST)_t;
				match(_t,177);
				_t = _t.getNextSibling();
				e2=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 104:
			{
				AST tmp511_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				r=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t692;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				// Five arguments in fixed order: record, key, variable, the node 177 expression
				// and the identifier, each "null" or "_file0001" by default when absent.
				buffer.append("READU(").append(e.getStr()).append(", ").append(key.getStr()).append(", ");
				buffer.append(v.getStr()).append(", ").append(e2.getStr()).append(", ").append(r.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

}
