package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import com.fendenor.tafj.basic.intern.ExprType;
import com.fendenor.tafj.common.util.BasicConvert;
import java.util.Vector;

/**
 * Tree walker that turns parsed BASIC statement subtrees into Java source text; each rule matches
 * one node type, walks its children, and either prints code or returns a call fragment.
 */
public class JavaTreeWalker extends TreeParser
	implements JavaTreeWalkerTokenTypes
	,JavaTreeWalkerTypeInt
 {
	Analyser analyser;
	/**
	 * Set while insert mode is active; constructs that cannot be inserted set badInsert.
	 */
	private boolean modeInsert = false;
	private boolean badInsert = false;

	public final String  matwritest(AST _t) throws RecognitionException {
		String result = null;
		result = null;
		AST matwritest_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		AST file = null;
		ExprType flag;
		ExprType flag1;
		ExprType flag2;
		ExprType var_ref;

		flag = new ExprType("null", 0);
		flag1 = new ExprType("_file0001", 5);
		flag2 = new ExprType("null", 0);
		var_ref = new ExprType("null", 0);

		try {
			AST __t379 = _t;
			AST tmp48_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,210);
			_t = _t.getFirstChild();
			file = (AST)_t;
			AST tmp49_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,73);
			_t = _t.getNextSibling();
			flag = expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				flag2 = expression(_t);
				_t = _retTree;
				// Inside syntactic predicates (guessing > 0) no values are swapped and no text is
				// emitted; only tree matching runs.
				if(inputState.guessing==0)
				{
					// with two expressions the first one is the file variable
					flag1 = flag;
					flag = flag2;
				}
				break;
			}
			case 3: case 104:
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 104:
			{
				AST tmp52_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				var_ref = identifier(_t);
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
			// Restore the root node and step to its sibling so the caller resumes after the whole
			// MATWRITE subtree.
			_t = __t379;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				// Without a second expression, the first argument is the default "_file0001" and
				// the second is the single expression; the emitted text stops after var_ref, so
				// the caller must close the call.
				final String s = (new StringBuilder()).append("MATWRITE(").append(BasicConvert.convertNameVar(file.getText())).append(", ").append(flag1.getStr()).append(", ").append(flag.getStr()).append(", ").append(var_ref.getStr()).toString();
				result = s;
			}
		}
		catch (RecognitionException ex) {
			// While guessing, the error is rethrown so the predicate fails; otherwise it is
			// reported and the walker skips one node to recover.
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}

	public final String  matwriteust(AST _t) throws RecognitionException {
		String result = null;
		result = null;
		AST matwriteust_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		AST file = null;
		ExprType flag;
		ExprType flag1;
		ExprType flag2;
		ExprType var_ref;

		flag = new ExprType("null", 0);
		flag1 = new ExprType("_file0001", 5);
		flag2 = new ExprType("null", 0);
		var_ref = new ExprType("null", 0);

		try {
			AST __t382 = _t;
			AST tmp53_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,211);
			_t = _t.getFirstChild();
			file = (AST)_t;
			AST tmp54_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,73);
			_t = _t.getNextSibling();
			flag = expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				flag2 = expression(_t);
				_t = _retTree;
				if(inputState.guessing==0)
				{
					// with two expressions the first one is the file variable
					flag1 = flag;
					flag = flag2;
				}
				break;
			}
			case 104: case 3:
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 104:
			{
				AST tmp57_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				var_ref = identifier(_t);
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
			_t = __t382;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				// Same layout as MATWRITE; any argument that was never parsed shows up in the text
				// as the default ExprType string, so unset slots are still filled.
				final String s = (new StringBuilder()).append("MATWRITEU(").append(BasicConvert.convertNameVar(file.getText())).append(", ").append(flag1.getStr()).append(", ").append(flag.getStr()).append(", ").append(var_ref.getStr()).toString();
				result = s;
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}

	public final void msleepst(AST _t) throws RecognitionException {

		AST msleepst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType expr = null;
		ExprType expr1;

		expr1 = new ExprType("null", 0);

		try {
			AST __t404 = _t;
			AST tmp58_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,212);
			_t = _t.getFirstChild();
			expr = expression(_t);
			_t = _retTree;
			_t = __t404;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				println((new StringBuilder()).append("MSLEEP(").append(expr.getStr()).append(");").toString());
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
	}

	public final void napst(AST _t) throws RecognitionException {

		AST napst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType expr = null;
		ExprType expr1;

		expr1 = new ExprType("null", 0);

		try {
			AST __t407 = _t;
			AST tmp59_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,213);
			_t = _t.getFirstChild();
			expr = expression(_t);
			_t = _retTree;
			_t = __t407;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				println((new StringBuilder()).append("NAP(").append(expr.getStr()).append(");").toString());
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
	}

	public final String  nobufst(AST _t) throws RecognitionException {
		String result = null;
		result = null;
		AST nobufst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType flag;

		flag = new ExprType("_file0001", 5);

		try {
			AST __t397 = _t;
			AST tmp60_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,214);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 70: case 73:
			{
				flag = identifier(_t);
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
			_t = __t397;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				// With no identifier, the default file variable "_file0001" is used.
				final String s = (new StringBuilder()).append("NOBUF(").append(flag.getStr()).toString();
				result = s;
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}

	public final void nullst(AST _t) throws RecognitionException {

		AST nullst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		try {
			AST tmp61_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,215);
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				// The statement emits only a comment, so it has no effect at run time.
				println("//NULL");
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
	}

	public final void onst(AST _t) throws RecognitionException {

		AST onst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		AST lblref = null;
		ExprType var_ref = null;
		ExprType var_ref1;

		var_ref1 = new ExprType("null", 0);
		int i = 1;
		String exprJ = null;
		boolean isGosub = false;
		boolean gosubArgFalse = false;
		Vector v = new Vector();

		try {
			AST __t156 = _t;
			AST tmp63_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,98);
			_t = _t.getFirstChild();
			var_ref = expression(_t);
			_t = _retTree;
			if(inputState.guessing==0)
			{
				// On non-zero grammar levels the switch is opened here, before the labels are
				// walked, and closed by the single "}" at the end; on level 0 the whole switch is
				// emitted only after all labels have been collected in v.
				if(analyser.getGrammarLevel() != 0)
				{
					// The ON construct emits a switch with returns, so it is flagged as not
					// allowed while insert mode is active.
					if(modeInsert)
						badInsert = true;
					println("//ON...GOSUB/GOTO");
					// The switch selector must be an int: types 1 and 2 are cast, type 3 uses
					// intValue(), and everything else uses toInt().
					switch(var_ref.getType())
					{
					 case 1:
                 case 2:
                 	if(analyser.getGrammarLevel() == 3)
                 		println((new StringBuilder()).append("switch ((int)").append(var_ref.getStr()).append(") {").toString());
                 	else
                 		println((new StringBuilder()).append("switch ((int)").append(var_ref.getStr()).append(") {").toString());
                 	break;

                 case 3:
                 	println((new StringBuilder()).append("switch (").append(var_ref.getStr()).append(".intValue()) {").toString());
                 	break;

                 case 5:
                 	println((new StringBuilder()).append("switch (").append(var_ref.getStr()).append(".toInt()) {").toString());
                 	break;

                 default:
                 	println((new StringBuilder()).append("switch (").append(var_ref.getStr()).append(".toInt()) {").toString());
                 	break;
					}
				}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 180:
			{
				AST tmp66_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,180);
				_t = _t.getNextSibling();
				if(inputState.guessing==0)
				{
					// At level 0 a GOSUB needs a return label that is pushed before the jump and
					// defined after the switch; higher levels call the label directly instead.
					if(analyser.getGrammarLevel() == 0)
						exprJ = createLabel();
					else
					{
						// GOSUB without a return label; at level 1 this selects the GOSUB(label,
						// false) form.
						isGosub = true;
						gosubArgFalse = true;
					}
				}
				break;
			}
			case 185:
			{
				AST tmp67_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,185);
				_t = _t.getNextSibling();
				break;
			}
			case 186:
			{
				AST tmp68_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,186);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			 }
			}
			{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==93)) {
					lblref = (AST)_t;
					AST tmp69_AST_in = (_t == ASTNULL) ? null : (AST)_t;
					match(_t,93);
					_t = _t.getNextSibling();
					if(inputState.guessing==0)
					{
						if(analyser.getGrammarLevel() == 0)
						{
							String exprJ_ = "lbl_" + BasicConvert.convertName(lblref.getText());
							v.addElement(exprJ_);
						} else if(i == 1)
						{
							// The first label is emitted as "default:" instead of "case 1:", so
							// out-of-range values and 1 share the first target; after that i
							// counts 2, 3 and so on.
							println((new StringBuilder()).append("default:").toString());
						} else
						{
							println((new StringBuilder()).append("case ").append(i).append(":").toString());
						}
					}
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 30: case 67:
					{
						commentinst(_t);
						_t = _retTree;
						break;
					}
					case 3: case 93:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					 }
					}
					if(inputState.guessing==0)
					{
						// i is only incremented on levels 1 and above, and "default:"/"case"
						// headers are only printed there, so level 0 depends on the later emission
						// at the end of the method.
						if(analyser.getGrammarLevel() == 1)
						{
							String s = "lbl_" + BasicConvert.convertName(lblref.getText());
							i++;
							indent();
							if(isGosub)
							{
								if(gosubArgFalse)
									println((new StringBuilder()).append("GOSUB(").append(s).append(", false);\t//GOSUB ").append(lblref.getText()).toString());
								else
									println((new StringBuilder()).append("GOSUB(").append(s).append(");\t//GOSUB ").append(lblref.getText()).toString());
								// After each GOSUB the post-call result is checked, and a value
								// other than LABEL_NULL is returned at once so that a pending jump
								// propagates.
								println("_Sys_PostGlobus = postGOSUB(); if (_Sys_PostGlobus != LABEL_NULL) return _Sys_PostGlobus;\t//Post GOSUB");
							} else
							{
								// "if (true)" keeps the following "break;" reachable for the Java
								// compiler.
								println((new StringBuilder()).append("if (true) return ").append(s).append(";\t//GOTO ").append(lblref.getText()).toString());
							}
							println("break;");
							unindent();
						} else
						if(analyser.getGrammarLevel() > 1)
						{
							String s1 = BasicConvert.convertName(lblref.getText());
							i++;
							indent();
							if(isGosub)
							{
								println((new StringBuilder()).append("_Sys_PostGlobus = lbl_").append(s1).append("(); if (_Sys_PostGlobus != LABEL_NULL) return _Sys_PostGlobus;\t//GOSUB").toString());
							} else
							{
								println((new StringBuilder()).append("if (true) return lbl_").append(s1).append(";\t//GOTO ").append(lblref.getText()).toString());
							}
							println("break;");
							unindent();
						}
					}
				}
				else {
					break; }
			}
			}
			_t = __t156;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				if(analyser.getGrammarLevel() == 0)
				{
					println("//ON...GOSUB/GOTO");
					if(exprJ != null)
						println((new StringBuilder()).append("lstack.push(").append(exprJ).append(");").toString());
					// var_ref is appended as the ExprType object itself, not getStr(), so the
					// emitted text depends on ExprType.toString().
					println((new StringBuilder()).append("switch (toVar(").append(var_ref).append(").toInt()) {").toString());
					// Cases are numbered from 1, so an ON value of 1 jumps to the first label; any
					// other value lands on the default branch and uses the first label again.
					for(int j = 0; j < v.size(); j++)
					{
						println((new StringBuilder()).append("case ").append(j + 1).append(":").toString());
						indent();
						println((new StringBuilder()).append("lstack.push(").append(v.elementAt(j)).append(");").toString());
						println("break;");
						unindent();
					}

					println("default:");
					indent();
					// v.elementAt(0) throws if the ON statement had no labels, because this path
					// always emits a default branch that pushes the first label.
					println((new StringBuilder()).append("lstack.push(").append(v.elementAt(0)).append(");").toString());
					println("break;");
					unindent();
					println("}");
					// "if (true) break;" leaves the enclosing dispatch loop so the pushed label
					// runs next, without making the following code unreachable.
					println("if (true) break;");
					// The return label is defined right after the dispatch, so a GOSUB resumes
					// here.
					if(exprJ != null)
						doLabel(new TreeWalkerParams(exprJ, exprJ));
				} else
				{
					println("}");
				}
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
	}

	public final String  openst(AST _t) throws RecognitionException {
		String result = null;
		result = null;
		AST openst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType flag;
		ExprType flag1;
		ExprType flag2;
		ExprType flag3;
		String expr;
		ExprType var_ref;

		flag = new ExprType("null", 0);
		flag1 = new ExprType("_file0001", 5);
		flag2 = new ExprType("null", 0);
		flag3 = new ExprType("null", 0);
		expr = "0";
		var_ref = new ExprType("null", 0);

		try {
			AST __t287 = _t;
			AST tmp70_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,216);
			_t = _t.getFirstChild();
			flag = expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				flag1 = expression(_t);
				_t = _retTree;
				if(inputState.guessing==0)
				{
					// With two expressions the first is the file variable and the second the file
					// name; with one, flag2 stays "null" and the single expression is the name.
					flag2 = flag;
					flag = flag1;
				}
				break;
			}
			case 3: case 96: case 104: case 220:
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 220:
			{
				AST tmp74_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,220);
				_t = _t.getNextSibling();
				if(inputState.guessing==0)
				{
					// Recorded when the read-only marker is present, but this value is not passed
					// into the emitted OPEN text.
					final String s = "Constants.READONLY_FILE";
					expr = s;
				}
				break;
			}
			case 3: case 96: case 104:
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 96:
			{
				AST tmp73_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,96);
				_t = _t.getNextSibling();
				flag3 = identifier(_t);
				_t = _retTree;
				break;
			}
			case 3: case 104:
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 104:
			{
				AST tmp75_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				var_ref = identifier(_t);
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
			_t = __t287;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				final String s1 = (new StringBuilder()).append("OPEN(").append(flag2.getStr()).append(", ").append(flag.getStr()).append(", ").append(flag3.getStr()).append(", ").append(var_ref.getStr()).toString();
				result = s1;
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}

	public final String  opendevst(AST _t) throws RecognitionException {
		String result = null;
		result = null;
		AST opendevst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		boolean flag2 = false;
		ExprType expr;
		ExprType flag1;
		ExprType flag3;

		expr = new ExprType("null", 0);
		flag1 = new ExprType("null", 0);
		flag3 = new ExprType("null", 0);

		try {
			AST __t289 = _t;
			AST tmp76_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,217);
			_t = _t.getFirstChild();
			expr = expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 70: case 73:
			{
				flag1 = identifier(_t);
				_t = _retTree;
				break;
			}
			case 96: case 220:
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 220:
			{
				AST tmp77_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,220);
				_t = _t.getNextSibling();
				if(inputState.guessing==0)
				{
					// Becomes the final boolean argument of OPENDEV and is printed as "true" or
					// "false".
					flag2 = true;
				}
				break;
			}
			case 96:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			AST tmp78_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,96);
			_t = _t.getNextSibling();
			flag3 = identifier(_t);
			_t = _retTree;
			_t = __t289;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				// Arguments are expression, target variable, optional identifier (or "null"), then
				// the flag; the closing parenthesis is left for the caller.
				final String s = (new StringBuilder()).append("OPENDEV(").append(expr.getStr()).append(", ").append(flag3.getStr()).append(", ").append(flag1.getStr()).append(", ").append(flag2).toString();
				result = s;
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}

	public final String  openpathst(AST _t) throws RecognitionException {
		String result = null;
		result = null;
		AST openpathst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType flag;
		// If no identifier follows, the default file variable is used as the first argument.
		ExprType flag1 = new ExprType("_file0001", 5);
		ExprType flag3;

		flag = new ExprType("null", 0);
		flag3 = new ExprType("null", 0);

		try {
			AST __t307 = _t;
			AST tmp79_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,218);
			_t = _t.getFirstChild();
			flag = expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 96:
			{
				AST tmp80_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,96);
				_t = _t.getNextSibling();
				flag1 = identifier(_t);
				_t = _retTree;
				break;
			}
			case 3: case 104:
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 104:
			{
				AST tmp81_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				flag3 = identifier(_t);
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
			_t = __t307;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				final String s = (new StringBuilder()).append("OPENPATH(").append(flag1.getStr()).append(", ").append(flag.getStr()).append(", ").append(flag3.getStr()).toString();
				result = s;
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}

	public final String  openseqst(AST _t) throws RecognitionException {
		String result = null;
		result = null;
		AST openseqst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType expr;
		ExprType flag1;
		boolean flag3;
		ExprType flag4;

		flag3 = false;
		expr = new ExprType("null", 0);
		flag1 = new ExprType("null", 0);
		flag4 = new ExprType("null", 0);

		try {
			AST __t295 = _t;
			AST tmp82_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,219);
			_t = _t.getFirstChild();
			expr = expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				flag1 = expression(_t);
				_t = _retTree;
				break;
			}
			case 96: case 220:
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 220:
			{
				AST tmp83_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,220);
				_t = _t.getNextSibling();
				if(inputState.guessing==0)
				{
					// Passed as the final boolean argument of OPENSEQ.
					flag3 = true;
				}
				break;
			}
			case 96:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			AST tmp84_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,96);
			_t = _t.getNextSibling();
			flag4 = identifier(_t);
			_t = _retTree;
			_t = __t295;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				// The target variable comes first, then the path expression and the optional
				// second expression, which is "null" when it is absent.
				final String s = (new StringBuilder()).append("OPENSEQ(").append(flag4.getStr()).append(", ").append(expr.getStr()).append(", ").append(flag1.getStr()).append(", ").append(flag3).toString();
				result = s;
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}
}
