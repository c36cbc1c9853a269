package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import com.fendenor.tafj.basic.intern.ExprType;

public class JavaTreeWalker extends antlr.TreeParser       implements JavaTreeWalkerTokenTypes,JavaTreeWalkerTypeInt  {

	public static final BitSet _tokenSet_8;

	public final void setindexst(AST _t) throws RecognitionException {

		AST setindexst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp4_AST_in = null;
		ExprType vname = new ExprType("null", 0);
		ExprType index1 = new ExprType("0", 2);
		ExprType index2 = new ExprType("0", 2);
		ExprType setvalue = new ExprType("null", 0);
		ExprType vname1 = null;
		

		try {      // for error handling
			AST __t6 = _t;
			tmp4_AST_in = (AST) _t;
			match(_t, 262);
			_t = _t.getFirstChild();
			vname1 = expression(_t);
			_t = _retTree;
			vname = vname1;
			
			// a missing node is looked at as the null tree (type 3)
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 41: {
				AST tmp5_AST_in = (AST) _t;
				match(_t, 41);
				_t = _t.getNextSibling();
				ExprType index11 = null;
				index11 = expression(_t);
				_t = _retTree;
				index1 = index11;
				
				if (_t == null) {_t = ASTNULL;}
				switch (_t.getType()) {
				case 41: {
					AST tmp6_AST_in = (AST) _t;
					match(_t, 41);
					_t = _t.getNextSibling();
					ExprType index21 = null;
					index21 = expression(_t);
					_t = _retTree;
					index2 = index21;
					break;
				}
				case 3: 
				case 98: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
				break;
			}
			case 3: 
			case 98: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 98: {
				AST tmp7_AST_in = (AST) _t;
				match(_t, 98);
				_t = _t.getNextSibling();
				// identifier() takes the node that follows token 98, so SETINDEX's last argument
				// is only ever a name, never a general expression.
				ExprType setvalue_in = null;
				setvalue_in = identifier(_t);
				_t = _retTree;
				setvalue = setvalue_in;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			// Going back to the saved node and then to its sibling moves on from the whole
			// SETINDEX subtree, however many children were read, so the caller continues with the
			// next statement.
			_t = __t6;
			_t = _t.getNextSibling();
			// While guessing (syntactic predicates), the tree is only matched and nothing is
			// emitted, so a trial parse leaves no duplicate output.
			if ( inputState.guessing==0 ) {
				// Unset parts keep their defaults, so "SETINDEX(v)" with no indexes emits "0" for
				// both indexes and "null" for the value.
				StringBuffer buf = new StringBuffer();
				buf.append("SETINDEX("); buf.append(vname.getStr());
				buf.append(", "); buf.append(index1.getStr());   
				buf.append(", "); buf.append(index2.getStr());
				buf.append(", "); buf.append(setvalue.getStr());
				buf.append(");");  println(buf.toString());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				// After an error is reported, skipping one sibling lets the walk carry on with the
				// next node instead of stopping the translation.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				// When guessing, the exception is thrown again so the predicate that is trying
				// this alternative sees it fail.
				throw ex;
			}
		}
		_retTree = _t;
	}

	public final void sleepst(AST _t) throws RecognitionException {

		AST sleepst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp35_AST_in = null;
		// The default of "1" (kind 2) is what SLEEP gets when no type-76 expression opens the
		// subtree.
		ExprType sleepvalue = new ExprType("1", 2);   
		ExprType sleeptime1 = new ExprType("null", 0);
		ExprType sleepinput = new ExprType("null", 0);
		ExprType key = new ExprType("null", 0);
		boolean timeoutright = false;
		

		try {      // for error handling
			AST __t85 = _t;
			tmp35_AST_in = (AST) _t;
			match(_t, 263);
			_t = _t.getFirstChild();
			
			if (_t == null) {_t = ASTNULL;}
			if (_t.getType() == 76) {
				sleepvalue = expression(_t);
				_t = _retTree;
			}
			else if (!_tokenSet_8.member(_t.getType())) {
				throw new NoViableAltException(_t);
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 264: {
				AST tmp38_AST_in = (AST) _t;
				match(_t, 264);
				_t = _t.getNextSibling();
				// timeoutright alone decides which form is printed: the four-argument form only
				// when token 264 was present.
				if ( inputState.guessing==0 ) {
					timeoutright = true;
				}
				break;
			}
			case 3: 
			case 41: 
			case 76: 
			case 104: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 76: {
				ExprType sleeptime1_in = null;
				sleeptime1_in = expression(_t);
				_t = _retTree;
				sleeptime1 = sleeptime1_in;
				break;
			}
			case 3: 
			case 41: 
			case 104: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 41: {
				AST tmp39_AST_in = (AST) _t;
				match(_t, 41);
				_t = _t.getNextSibling();
				ExprType sleepinput_in = null;
				sleepinput_in = expression(_t);
				_t = _retTree;
				sleepinput = sleepinput_in;
				break;
			}
			case 3: 
			case 104: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 104: {
				AST tmp40_AST_in = (AST) _t;
				match(_t, 104);
				_t = _t.getNextSibling();
				ExprType key_in = null;
				key_in = identifier(_t);
				_t = _retTree;
				key = key_in;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t85;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				// Without token 264, any time, input or key that was parsed is dropped and only
				// the first value is emitted.
				if ( timeoutright ) {
					println("SLEEP(" + sleepvalue.getStr() + "," + sleeptime1.getStr() + ", " + sleepinput.getStr() + "," + key.getStr() + ");" );
				}
				else
				{
					println("SLEEP(" + sleepvalue.getStr() + ");" );
				}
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
	}

	public final String sselectst(AST _t) throws RecognitionException {
		String ret = null;

		AST sselectst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp30_AST_in = null;
		ExprType strvariable = new ExprType("null", 0);
		// strexpr starts with kind 5, unlike the other defaults here, and this is what is printed
		// when no type-96 clause is given.
		ExprType strexpr = new ExprType("null", 5);
		ExprType sselectkey = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t74 = _t;
			tmp30_AST_in = (AST) _t;
			match(_t, 265);
			_t = _t.getFirstChild();
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 70: 
			case 73: {
				ExprType strvariable_in = null;
				strvariable_in = identifier(_t);
				_t = _retTree;
				strvariable = strvariable_in;
				break;
			}
			case 3: 
			case 96: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 96: {
				AST tmp32_AST_in = (AST) _t;
				match(_t, 96);
				_t = _t.getNextSibling();
				ExprType sselectkey_in = null;
				sselectkey_in = expression(_t);
				_t = _retTree;
				// The expression after token 96 goes into strexpr, not sselectkey, so sselectkey
				// stays at its default.
				strexpr = sselectkey_in;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t74;
			_t = _t.getNextSibling();
			// The returned text stops after the second argument with no closing ")" or ";"; the
			// caller must finish the call.
			if ( inputState.guessing==0 ) {
				StringBuffer ss = new StringBuffer();
				ss.append("SSELECT(");
				ss.append(strvariable.getStr());   
				ss.append(", ");
				ss.append(strexpr.getStr());
				ret = ss.toString();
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
		return ret;
	}

	public final String statusst(AST _t) throws RecognitionException {
		String ret = null;

		AST statusst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp34_AST_in = null;
		ExprType status = new ExprType("null", 0);
		ExprType fileno = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t83 = _t;
			tmp34_AST_in = (AST) _t;
			match(_t, 266);
			_t = _t.getFirstChild();
			ExprType status_in = null;
			// Both expressions are required in this order: the status comes first in the tree but
			// is printed after fileno.
			status_in = expression(_t);
			_t = _retTree;
			status = status_in;
			ExprType fileno_in = null;
			fileno_in = expression(_t);
			_t = _retTree;
			fileno = fileno_in;
			_t = __t83;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("STATUS(");
				// Arguments come out in reverse tree order, so a tree of (s, f) gives "STATUS(f,
				// s" with no closing parenthesis.
				buf.append(fileno.getStr());
				buf.append(", ");
				buf.append(status.getStr());   
				ret = buf.toString();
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
		return ret;
	}

	public final void stopst(AST _t) throws RecognitionException {

		AST stopst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp33_AST_in = null;
		ExprType str = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t81 = _t;
			tmp33_AST_in = (AST) _t;
			match(_t, 267);
			_t = _t.getFirstChild();
			// Each leading expression prints its own "//STOP" marker and PRINT line; the loop ends
			// at the first node that is not of type 76.
			while (true) {
				if (_t == null) {_t = ASTNULL;}
				if (_t.getType() != 76) {
					break;
				}
				ExprType str_in = null;
				str_in = expression(_t);
				_t = _retTree;
				str = str_in;
				if ( inputState.guessing==0 ) {
					println("//STOP");
					println("PRINT( 0, " + str.getStr() + ", true);");
				}
			}
			_t = __t81;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				// STOP() is emitted exactly once, after all messages, even when the subtree has no
				// expressions.
				println("STOP();");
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
	}

	public final void tracest(AST _t) throws RecognitionException {

		AST tracest_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp16_AST_in = null;
		ExprType value = new ExprType("null", 0);
		ExprType style = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t22 = _t;
			tmp16_AST_in = (AST) _t;
			match(_t, 268);
			_t = _t.getFirstChild();
			ExprType value_in = null;
			// The first expression is required; only the style is optional and printed as "null"
			// when it is absent.
			value_in = expression(_t);
			_t = _retTree;
			value = value_in;
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 76: {
				ExprType style_in = null;
				style_in = expression(_t);
				_t = _retTree;
				style = style_in;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t22;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TRACE("); buf.append(value.getStr());
				buf.append(", "); buf.append(style.getStr());
				buf.append(");");  println(buf.toString());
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
	}

	public final void timeoutst(AST _t) throws RecognitionException {

		AST timeoutst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp15_AST_in = null;
		ExprType key = new ExprType("null", 0);
		ExprType timeout = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t20 = _t;
			tmp15_AST_in = (AST) _t;
			match(_t, 269);
			_t = _t.getFirstChild();
			ExprType key_in = null;
			// The key must be an identifier node, whereas the timeout may be any expression.
			key_in = identifier(_t);
			_t = _retTree;
			key = key_in;
			ExprType timeout_in = null;
			timeout_in = expression(_t);
			_t = _retTree;
			timeout = timeout_in;
			_t = __t20;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TIMEOUT("); buf.append(key.getStr());
				buf.append(", "); buf.append(timeout.getStr());
				buf.append(");");  println(buf.toString());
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
	}

	public final String transtartst(AST _t) throws RecognitionException {
		String ret = null;

		AST transtartst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp17_AST_in = null;
		ExprType value = new ExprType("null", 0);
		boolean flag = false, bReadSet = false;
		

		try {      // for error handling
			AST __t24 = _t;
			tmp17_AST_in = (AST) _t;
			match(_t, 270);
			_t = _t.getFirstChild();
			
			// Keywords 271 and 272 are optional but must appear in this order before the value;
			// each only sets a flag.
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 271: {
				AST tmp18_AST_in = (AST) _t;
				match(_t, 271);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					flag = true;
				}
				break;
			}
			case 3: 
			case 76: 
			case 272: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 272: {
				AST tmp19_AST_in = (AST) _t;
				match(_t, 272);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					bReadSet = true; 
				}
				break;
			}
			case 3: 
			case 76: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 76: {
				ExprType value_in = null;
				value_in = expression(_t);
				_t = _retTree;
				value = value_in;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t24;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TRANSTART(");
				// The flags are appended as Java's literal true/false text, for example
				// "TRANSTART(true, false, null" when only 271 is present.
				buf.append(flag); buf.append(", ");
				buf.append(bReadSet); buf.append(", ");
				buf.append(value.getStr());
				// As with the other string-returning rules, the text is left open so the caller
				// can append further arguments.
				ret = buf.toString();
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
		return ret;
	}

	public final String transendst(AST _t) throws RecognitionException {
		String ret = null;

		AST transendst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp22_AST_in = null;
		ExprType status = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t34 = _t;
			tmp22_AST_in = (AST) _t;
			// The end rule matches token 274 and the abort rule matches 273; the two numbers are
			// not in statement order.
			match(_t, 274);
			_t = _t.getFirstChild();
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 76: {
				ExprType status_in = null;
				status_in = expression(_t);
				_t = _retTree;
				status = status_in;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t34;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TRANSEND("); buf.append(status.getStr());   
				ret = buf.toString();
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
		return ret;
	}

	public final String transabortst(AST _t) throws RecognitionException {
		String ret = null;

		AST transabortst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp23_AST_in = null;
		ExprType errortext = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t36 = _t;
			tmp23_AST_in = (AST) _t;
			match(_t, 273);
			_t = _t.getFirstChild();
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 76: {
				ExprType errortext_in = null;
				errortext_in = expression(_t);
				_t = _retTree;
				errortext = errortext_in;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t36;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TRANSABORT("); buf.append(errortext.getStr());   
				ret = buf.toString();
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
		return ret;
	}

	public final void trimst(AST _t) throws RecognitionException {

		AST trimst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp11_AST_in = null;
		ExprType string = new ExprType("null", 0);
		ExprType characters = new ExprType("null", 0);
		ExprType options = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t8 = _t;
			tmp11_AST_in = (AST) _t;
			match(_t, 275);
			_t = _t.getFirstChild();
			
			// The arguments nest: characters can appear only after a string, and options only
			// after characters, so missing tails print as "null".
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 76: {
				ExprType string_in = null;
				string_in = expression(_t);
				_t = _retTree;
				string = string_in;
				
				if (_t == null) {_t = ASTNULL;}
				switch (_t.getType()) {
				case 41: {
					AST tmp12_AST_in = (AST) _t;
					match(_t, 41);
					_t = _t.getNextSibling();
					ExprType characters_in = null;
					characters_in = expression(_t);
					_t = _retTree;
					characters = characters_in;
					
					if (_t == null) {_t = ASTNULL;}
					switch (_t.getType()) {
					case 41: {
						AST tmp13_AST_in = (AST) _t;
						match(_t, 41);
						_t = _t.getNextSibling();
						ExprType options_in = null;
						options_in = expression(_t);
						_t = _retTree;
						options = options_in;
						break;
					}
					case 3: {
						break;
					}
					default: {
						throw new NoViableAltException(_t);
					}
					}
					break;
				}
				case 3: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t8;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TRIM("); buf.append(string.getStr());
				buf.append(", "); buf.append(characters.getStr());
				buf.append(", "); buf.append(options.getStr());
				buf.append(");");  println(buf.toString());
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
	}

	public final void triggerstartst(AST _t) throws RecognitionException {

		AST triggerstartst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp29_AST_in = null;
		
		try {      // for error handling
			// This rule has no child list, so it matches a single node and moves straight to its
			// sibling without saving and restoring a parent.
			tmp29_AST_in = (AST) _t;
			match(_t, 293);
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("TRIGGERSTART();");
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
	}

	public final void triggerstopst(AST _t) throws RecognitionException {

		AST triggerstopst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp30_AST_in = null;
		
		try {      // for error handling
			tmp30_AST_in = (AST) _t;
			match(_t, 294);
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("TRIGGERSTOP();");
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
	}

	public final String ttygetst(AST _t) throws RecognitionException {
		String ret = null;

		AST ttygetst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp25_AST_in = null;
		ExprType key = new ExprType("null", 0);
		ExprType ttyvalue = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t53 = _t;
			tmp25_AST_in = (AST) _t;
			match(_t, 276);
			_t = _t.getFirstChild();
			ExprType key_in = null;
			// The key here is read with identifier() while the value is any expression; TTYSET
			// below has the same layout.
			key_in = identifier(_t);
			_t = _retTree;
			key = key_in;
			ExprType ttyvalue_in = null;
			ttyvalue_in = expression(_t);
			_t = _retTree;
			ttyvalue = ttyvalue_in;
			_t = __t53;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TTYGET("); buf.append(key.getStr());
				buf.append(", "); buf.append(ttyvalue.getStr());
				ret = buf.toString();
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
		return ret;
	}

	public final String ttysetst(AST _t) throws RecognitionException {
		String ret = null;

		AST ttysetst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp26_AST_in = null;
		ExprType key = new ExprType("null", 0);
		ExprType ttyvalue = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t57 = _t;
			tmp26_AST_in = (AST) _t;
			match(_t, 277);
			_t = _t.getFirstChild();
			ExprType key_in = null;
			key_in = identifier(_t);
			_t = _retTree;
			key = key_in;
			ExprType ttyvalue_in = null;
			ttyvalue_in = expression(_t);
			_t = _retTree;
			ttyvalue = ttyvalue_in;
			_t = __t57;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TTYSET("); buf.append(key.getStr());
				buf.append(", "); buf.append(ttyvalue.getStr());
				ret = buf.toString();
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
		return ret;
	}

	public final void unlockst(AST _t) throws RecognitionException {

		AST unlockst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp28_AST_in = null;
		ExprType filevar = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t63 = _t;
			tmp28_AST_in = (AST) _t;
			match(_t, 278);
			_t = _t.getFirstChild();
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case 76: {
				ExprType filevar_in = null;
				filevar_in = expression(_t);
				// When there is no file variable, "UNLOCK(null);" is emitted.
				_t = _retTree;
				filevar = filevar_in;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			// Here the output is printed before the walk moves back to the parent node, unlike the
			// other rules, which restore the node first; the emitted text is the same either way.
			if ( inputState.guessing==0 ) {
				println("UNLOCK(" + filevar.getStr() + ");");
			}
			_t = __t63;
			_t = _t.getNextSibling();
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
	}

	}
