package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import com.fendenor.tafj.basic.intern.ExprType;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.util.BasicConvert;

/**
 * Tree walker that turns the parsed BASIC syntax tree into Java source text through println. Every
 * rule method reads the subtree at _t and leaves the next sibling in _retTree, so callers must
 * reload _t from _retTree after each call.
 */
public class JavaTreeWalker extends TreeParser
       implements JavaTreeWalkerTokenTypes,JavaTreeWalkerTypeInt
{

	Analyser analyser;

	private int labelthenCount = 0;

	private int labelelseCount = 0;

	private boolean modeInsert = false;

	private boolean badInsert = false;

	public static final BitSet _tokenSet_0;

	public static final BitSet _tokenSet_5;

	public static final BitSet _tokenSet_6;

	public final String getxst(AST _t) throws RecognitionException{
		String s = null;
		AST getxst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		// The optional parts keep the text "null" when absent, so GETX always receives seven
		// arguments. The built string has no closing parenthesis or semicolon, and the caller
		// receives it as it stands.
		ExprType objLval = new ExprType("null", 0);
		ExprType intLocal = new ExprType("null", 0);
		ExprType costLength = new ExprType("null", 0);
		ExprType strVarname = new ExprType("null", 0);
		ExprType intx = new ExprType("null", 0);
		ExprType intWidth = new ExprType("null", 0);
		ExprType intNumPos = new ExprType("null", 0);
		try {      // for error handling
			AST __t323 = _t;
			AST tmp65_AST_in = (AST)_t;
			match(_t,179);
			_t = _t.getFirstChild();
			objLval=identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 41:
			{
				AST tmp66_AST_in = (AST)_t;
				match(_t,41);
				_t = _t.getNextSibling();
				intLocal=expression(_t);
				_t = _retTree;
				break;
			}
			case 104:
			case 176:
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
				AST tmp67_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				costLength=expression(_t);
				_t = _retTree;
				break;
			}
			case 176:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			AST tmp68_AST_in = (AST)_t;
			match(_t,176);
			_t = _t.getNextSibling();
			strVarname=identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 156:
			case 177:
			{
				break;
			}
			case 173:
			{
				AST tmp69_AST_in = (AST)_t;
				match(_t,173);
				_t = _t.getNextSibling();
				intx=expression(_t);
				_t = _retTree;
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
			case 3:
			case 177:
			{
				break;
			}
			case 156:
			{
				AST tmp70_AST_in = (AST)_t;
				match(_t,156);
				_t = _t.getNextSibling();
				intWidth=expression(_t);
				_t = _retTree;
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
			case 3:
			{
				break;
			}
			case 177:
			{
				AST tmp71_AST_in = (AST)_t;
				match(_t,177);
				_t = _t.getNextSibling();
				intNumPos=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t323;
			_t = _t.getNextSibling();
			// Code is built only outside syntactic-predicate guessing. In guessing mode, errors
			// are rethrown rather than reported.
			if ( inputState.guessing==0 ) {
				{
												StringBuffer cmd = new StringBuffer();
												cmd.append("GETX(");
												cmd.append(objLval.getStr());
												cmd.append(",");
												cmd.append(intLocal.getStr());
												cmd.append(",");
												cmd.append(costLength.getStr());
												cmd.append(",");
												cmd.append(strVarname.getStr());
												cmd.append(",");
												cmd.append(intx.getStr());
												cmd.append(",");
												cmd.append(intWidth.getStr());
												cmd.append(",");
												cmd.append(intNumPos.getStr());
												s = cmd.toString();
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
		return s;
	}
	
	public final void gosubst(AST _t) throws RecognitionException {
		
		AST gosubst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST label_AST = null;
		
		try {      // for error handling
			AST __t285 = _t;
			AST tmp36_AST_in = (AST)_t;
			match(_t,180);
			_t = _t.getFirstChild();
			label_AST = (AST)_t;
			match(_t,93);
			_t = _t.getNextSibling();
			_t = __t285;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				// generate java 
				
				if ( analyser.getGrammarLevel()  == 0 ){
					
					// insert the basic command into the generated java to make the debug easier
					
					println("//GOSUB "+label_AST.getText());
					// This label marks the point after the GOSUB, and control returns to it from
					// the subroutine. It is pushed before the subroutine target, so the target is
					// popped first.
					String lbl_return = createLabel();
					
					// Generate java code :
					// lstack.push(lbl_return);
					println("lstack.push("+ lbl_return + ");");
					
					String lbl_gosub_name = BasicConvert.convertName(label_AST.getText());
					String lbl_gosub = "lbl_" + lbl_gosub_name;
					
					// With call-stack checking on, a failed checkCallStack exits the program. The
					// label stack is cleaned and null is returned, so the switch loop stops.
					if (StaticContext.getInstance().modeCheckCallStatck) {
						println("try{");
						indent();
						
						// Generate java code :
						// checkCallStack("-gs:" + "gosub");
						println("checkCallStack(\"-gs:" + lbl_gosub_name+"\");");
						
						unindent();
						println("}catch(Exception e){");
						indent();
						
						// EXIT(0);
						println("EXIT(0);");
						println("lstack.clean();");
						
						// return
						println("return null;");
						unindent();
						println("}");
					}
					
					// lstack.push(lbl_gosub);
					println("lstack.push(" +lbl_gosub+ ");");
					
					// break;
					println("break;");
					TreeWalkerParams argPrintLabel = new TreeWalkerParams(lbl_return, lbl_return);
					doLabel(argPrintLabel);
				}else if ( analyser.getGrammarLevel()  == 1 ){
					
					// A GOSUB at level 1 or above marks an insertion as unusable. The field is
					// only ever set here and in gotost.
					if (modeInsert) {
						badInsert = true;
					}
					
					// Generate java code :
					// GOSUB(lbl_gosub_name);
					println("GOSUB(lbl_"+ BasicConvert.convertName(label_AST.getText()) + ");" + "\t//GOSUB "+label_AST.getText());
					// postGOSUB may ask for a transfer elsewhere. Any value other than LABEL_NULL
					// is returned at once to the caller.
					println("_Sys_PostGlobus = postGOSUB(); if (_Sys_PostGlobus != LABEL_NULL) return _Sys_PostGlobus;\t//Post GOSUB");
						
				}else{
				
					if (modeInsert) {
						badInsert = true;
					}					

					// Generate java code :
					String lbl_gosub_name = BasicConvert.convertName(label_AST.getText());
					if (StaticContext.getInstance().modeCheckCallStatck) {
						println("try{ checkCallStack(\"-gs:" + lbl_gosub_name + "\"); }catch(Exception e){" +
							"session.setStateSubroutine(STATE_EXIT); return LABEL_EXIT;}");
					}
					// lbl_gosub();
					println("_Sys_PostGlobus = lbl_"+  lbl_gosub_name + "(); if (_Sys_PostGlobus != LABEL_NULL) return _Sys_PostGlobus;\t//GOSUB");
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
	
	public final void gotost(AST _t) throws RecognitionException {
		
		AST gotost_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST label_AST = null;
		
		try {      // for error handling
			AST __t282 = _t;
			AST tmp35_AST_in = (AST)_t;
			match(_t,186);
			_t = _t.getFirstChild();
			label_AST = (AST)_t;
			match(_t,93);
			_t = _t.getNextSibling();
			_t = __t282;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				if ( analyser.getGrammarLevel()  == 0 ){

					// insert the basic command into the generated java to make the debug easier
					println("//GOTO "+label_AST.getText());

					// Generate java code :
					// lstack.push(lbl_goto_name);
					println("lstack.push(lbl_"+BasicConvert.convertName(label_AST.getText())+");");
					
					// break;
					println("if(true) break;");
				} else {
					if (modeInsert) {
						badInsert = true;
					}				
					// Generate java code :
					String lbl_goto_name = BasicConvert.convertName(label_AST.getText());
					// if (true) return lbl_goto_name;
					println("if (true) return lbl_"+lbl_goto_name + ";\t//GOTO "+label_AST.getText());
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
	
	public final void headingst(AST _t) throws RecognitionException {
		
		AST headingst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		// The width defaults to "0" when no width clause precedes the expression.
		ExprType widthInHeadingSt = new ExprType("0", 2);
		ExprType exprHeadingSt = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t360 = _t;
			AST tmp48_AST_in = (AST)_t;
			match(_t,187);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 98:
			{
				AST tmp49_AST_in = (AST)_t;
				match(_t,98);
				_t = _t.getNextSibling();
				widthInHeadingSt=expr(_t);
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
			exprHeadingSt=expression(_t);
			_t = _retTree;
			_t = __t360;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("HEADING("+widthInHeadingSt.getStr()+ ", " + exprHeadingSt.getStr() + ");");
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
	
	public final void headingest(AST _t) throws RecognitionException {
		
		AST headingest_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType widthInHeadingSt = new ExprType("0", 2);
		ExprType exprHeadingSt = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t363 = _t;
			AST tmp50_AST_in = (AST)_t;
			match(_t,188);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 98:
			{
				AST tmp51_AST_in = (AST)_t;
				match(_t,98);
				_t = _t.getNextSibling();
				widthInHeadingSt=expr(_t);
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
			exprHeadingSt=expression(_t);
			_t = _retTree;
			_t = __t363;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("HEADINGE("+widthInHeadingSt.getStr()+", "+exprHeadingSt.getStr()+");");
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
	
	public final void headingnst(AST _t) throws RecognitionException {
		
		AST headingnst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		ExprType widthInHeadingSt = new ExprType("0", 2);
		ExprType exprHeadingSt = new ExprType("null", 0);

		try {      // for error handling
			AST __t366 = _t;
			AST tmp52_AST_in = (AST)_t;
			match(_t,189);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 98:
			{
				AST tmp53_AST_in = (AST)_t;
				match(_t,98);
				_t = _t.getNextSibling();
				widthInHeadingSt=expr(_t);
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
			exprHeadingSt=expression(_t);
			_t = _retTree;
			_t = __t366;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("HEADINGN("+ widthInHeadingSt.getStr()+ ", " + exprHeadingSt.getStr() + ");");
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
	
	public final void hushst(AST _t) throws RecognitionException {
		
		AST hushst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		ExprType exprHush = null;
		
		try {      // for error handling
			AST __t369 = _t;
			AST tmp54_AST_in = (AST)_t;
			match(_t,190);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				exprHush=expression(_t);
				_t = _retTree;
				break;
			}
			case 98:
			{
				AST tmp56_AST_in = (AST)_t;
				match(_t,98);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					// The keyword forms become the constants 1 and 0. The expression form passes
					// the parsed expression on.
					exprHush = new ExprType("1",2);
				}
				break;
			}
			case 99:
			{
				AST tmp57_AST_in = (AST)_t;
				match(_t,99);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					exprHush = new ExprType("0",2);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t369;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				// exprHush is set on every path that does not throw, so it is not null here
				// outside guessing mode.
				println("HUSH("+ exprHush.getStr() + ");");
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

	public final String ifst(AST _t) throws RecognitionException {
		
		String s = null;
		AST ifst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType exprLogic = new ExprType("null", 0);
		
		// for generated java
		String strIf = "";
	
		try {      // for error handling
	
			AST __t303 = _t;
			AST tmp42_AST_in = (AST)_t;
			match(_t,191);
			_t = _t.getFirstChild();
			exprLogic=expression(_t);
			_t = _retTree;
			_t = __t303;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				s = exprLogic.getStr();
			}
			
			// collect the comments following the condition
			{
			_loop307:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==30)||(_t.getType()==67)) {
					// Comments right after the condition are gathered into one string instead of
					// being printed. ifthenelsest appends them to the generated if line.
					String str1 = commentnoprintst(_t);
					_t = _retTree;
					if ( inputState.guessing==0 ) {
						strIf += str1;
					}
				}
				else {
					break _loop307;
				}
				
			} while (true);
			}
			if ( inputState.guessing==0 ) {
				// COMP_SEP is always present in the result, even when no comment follows.
				// ifthenelsest depends on this.
				s += ConstantsBasic.COMP_SEP + strIf;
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

	protected final void ifthenelsest(AST _t,String strExprIf) throws RecognitionException {
		
		AST ifthenelsest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST thenelse_AST = null;
		AST t1_AST = null;
		
		// flag to know if the "then" is used
		boolean aThen = false;
		
		// flag to know if the "else" is used
		boolean aElse = false;
		
		boolean opennedif = false;
		boolean endifDone = false;
		
		// Both counters rise once per IF statement, including nested ones, before any code is
		// emitted for it.
		labelthenCount++;
		labelelseCount++;
		
		// At grammar levels other than 0 the body is emitted as a Java block. Indenting here is
		// balanced by the unindent before printlnif, so the if line itself sits at the outer
		// level.
		if( analyser.getGrammarLevel()  != 0 ){
			indent();
		}

		// extraction of condition and comment
		String sCond = strExprIf.substring(0,strExprIf.indexOf(ConstantsBasic.COMP_SEP));
		// Everything after the first COMP_SEP is the collected trailing comment text. It is
		// appended to the emitted if line.
		String sComment = strExprIf.substring(strExprIf.indexOf(ConstantsBasic.COMP_SEP)+1);
		int endifLine = 0;
		String labelthen = null;
		
		// If value is numeric
		if ( analyser.getGrammarLevel() == 0){
			try{
				// The whole string, separator and comment included, is parsed. It only parses as
				// an int when COMP_SEP and the comment text leave a plain number, and any failure
				// keeps sCond unchanged.
				int iVar = Integer.parseInt(strExprIf);
				sCond = "jVarFactory.get(" + iVar + ")";
			}catch(Exception e){
			}
		}

		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			// Optional THEN branch. If it is absent, the token must be in _tokenSet_5, or the walk
			// fails with NoViableAltException.
			if (_t.getType() == 91) {
				thenelse_AST = (AST)_t;
				match(_t,91);
				_t = _t.getFirstChild();
				// java
				if ( inputState.guessing==0 ){
					aThen = true;
					// Level 0 code runs as a label switch inside a loop. The inverted test pushes
					// the label to resume at and breaks out, which skips the THEN body. That label
					// is emitted later, after the ELSE part or at the end.
					if ( analyser.getGrammarLevel() == 0){
						// IF....THEN statement
						{
							// insert the basic command into the generated java to make the debug easier
							println("//IF....THEN");
						}
						
						// Generate java code :
						// if (!(boolVal(condIf))) {
						println("if (!(boolVal(" +sCond + "))) {");
						indent();
						labelthen = createLabel();
						// Generate java code :
						// lstack.push(labelthen);
						println("lstack.push("+labelthen+");");
						
						// break;
						println("break;");
						unindent();
						println("}");
					}else{
						// create en embrace
						opennedif = true;
						unindent();
						printlnif("if (boolVal(" +sCond +"))"+sComment);
						println("{");
						indent();
					}
				}
				{
				_loop325:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==93)) {
						label(_t);
						_t = _retTree;
					}
					else if ((_tokenSet_0.member(_t.getType()))) {
						statement(_t);
						_t = _retTree;
					}
					else {
						break _loop325;
					}
					
				} while (true);
				}
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 90:
				{
					// A THEN-only IF records the ENDIF line so that it can be printed after the
					// whole statement.
					endifLine = endStmtLineDetectorst(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				_t = thenelse_AST;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ){
					// This closes the block opened for THEN at non-zero levels. At level 0 nothing
					// was opened.
					if( analyser.getGrammarLevel()  != 0 ){
						unindent();
						println("}");
					}
				}
				{
				_loop328:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==30)||(_t.getType()==67)) {
						commentinst(_t);
						_t = _retTree;
					}
					else {
						break _loop328;
					}
					
				} while (true);
				}
			}
			else if (!_tokenSet_5.member(_t.getType())) {
				throw new NoViableAltException(_t);
			}
			if (_t==null) _t=ASTNULL;
			if (_t.getType() == 89) {
				thenelse_AST = (AST)_t;
				t1_AST = (_t==ASTNULL) ? null : (AST)_t;
				match(_t,89);
				_t = _t.getFirstChild();
				// java
				if ( inputState.guessing==0 ){
					aElse = true;
					if ( analyser.getGrammarLevel()  == 0 ){
						if (aThen) {
							// With both branches at level 0, the THEN body ends by falling into a
							// new label. doLabel receives the new label and the old THEN label, so
							// the jump target that skipped THEN now starts ELSE.
							EXIT_CODETOSWITCHTHENANDELSEPATH : {
								/**
								* a comment in the genrated java to know the line of the basic containing
								* the "else"
								*/
								println("//....ELSE");
								
								// try to retrieve the label corresponding to the "then" (first label)
								String tmpLabelThen = labelthen;
								// labelthen now names the label printed after the ELSE body. The
								// final doLabel closes the statement there.
								labelthen = createLabel();
								TreeWalkerParams argPrintLabel = new TreeWalkerParams(labelthen, tmpLabelThen);
								doLabel(argPrintLabel);
								
							}
						}
						else {
							/**
							* a comment in the genrated java to know the line of the basic containing
							* the "else" in the absence of the "then"
							*/
							println("//IF....ELSE");
							
							// Generate java code :
							// if (boolVal(condIf))
							println("if (boolVal(" + sCond + ")) {");
							indent();
							labelthen = createLabel();
							// Generate java code :
							// lstack.push(labelthen);
							println("lstack.push("+labelthen+");");
							
							// break;
							println("break;");
							unindent();
							println("}");
						}
					}else{
						if (!opennedif) {
							unindent();
							printlnif("if (!(boolVal(" +sCond + ")))"+sComment);
							println("{");
						} else {
							println("else {");
						}
						indent();
					}
					
					if (t1_AST != null) {
						int lineNumber = t1_AST.getLine();
						// In insert mode the ELSE line number is always printed. Otherwise
						// analyser.incNbrline decides whether the line is printed.
						boolean printLine = modeInsert;
						if (!modeInsert) {
							printLine = analyser.incNbrline(lineNumber);
						}
						if (printLine) {
							doLineNumber(lineNumber,false,34);
							println(" // ELSE");
						}
					}
				}
				{
				_loop332:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==93)) {
						label(_t);
						_t = _retTree;
					}
					else if ((_tokenSet_0.member(_t.getType()))) {
						statement(_t);
						_t = _retTree;
					}
					else {
						break _loop332;
					}
					
				} while (true);
				}
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 90:
				{
					// endifst reports whether it closed the block itself. When it did, the brace
					// below is not printed again.
					endifDone = endifst(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				_t = thenelse_AST;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ){
					if( !endifDone && analyser.getGrammarLevel()  != 0 ){
						unindent();
						println("}");
					}
				}
				{
				_loop335:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==30)||(_t.getType()==67)) {
						commentinst(_t);
						_t = _retTree;
					}
					else {
						break _loop335;
					}
					
				} while (true);
				}
			}
			else if (!_tokenSet_6.member(_t.getType())) {
				throw new NoViableAltException(_t);
			}
			if ( inputState.guessing==0 ) {
				
				// without "else", print the line number of the ENDIF
				if ( ! aElse && (endifLine > 0) && analyser.incNbrline(endifLine) ){
					doLineNumber(endifLine,false,34);
					println(" //ENDIF");
				}
				// java
				if( analyser.getGrammarLevel()  == 0){
					EXIT_MISSINGELSE : {
						// in the presence of "else" or "then"
						if (aElse || aThen){
							EXIT_STMT_CONTEXT:{
								TreeWalkerParams argPrintLabel = new TreeWalkerParams(labelthen , labelthen );
								doLabel(argPrintLabel);
							}
						}else{
							// Generate java code :
							// condIf;
							println(sCond +";");
						}
					}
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

	public final void inst(AST _t) throws RecognitionException {
		
		AST inst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType intVar = new ExprType("null", 0);
		// The default value is "0" when the optional clause is absent.
		ExprType intDft = new ExprType("0", 2);
		
		try {      // for error handling
			AST __t340 = _t;
			AST tmp44_AST_in = (AST)_t;
			match(_t,109);
			_t = _t.getFirstChild();
			intVar=identifierRW(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 170:
			{
				AST tmp45_AST_in = (AST)_t;
				match(_t,170);
				_t = _t.getNextSibling();
				intDft=expression(_t);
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
			_t = __t340;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("IN(" + intVar.getStr() + "," + intDft.getStr() + ");");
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
	
}
