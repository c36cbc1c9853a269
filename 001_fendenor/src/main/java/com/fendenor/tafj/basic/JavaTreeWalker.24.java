package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import com.fendenor.tafj.basic.intern.ExprType;
import com.fendenor.tafj.common.util.BasicConvert;

/**
 * Walks the tree built by the parser and turns each statement node into Java source text. Every
 * rule method leaves the position after the node it consumed in _retTree, and the caller resumes
 * from there.
 */
public class JavaTreeWalker extends TreeParser       implements JavaTreeWalkerTokenTypes       ,JavaTreeWalkerTypeInt
{
	/**
	 * Supplies the grammar level and the isComponent flag, which decide what returnst emits.
	 */
	Analyser analyser;

	// counter for the generated case labels, counts downwards
	private int label_bullshit = -1;

	/**
	 * While modeInsert is set and the grammar level is not 0, a RETURN sets badInsert instead of
	 * failing on the spot.
	 */
	private boolean modeInsert = false;
	private boolean badInsert = false;
        
    /**
     * Selects how returnst stores a RETURN value: a direct jVarFactory assignment when set, a
     * set() call otherwise.
     */
    private boolean bFunction = false;

	/**
	 * Builds the READV call text and hands it back to the caller. The file argument defaults to
	 * _file0001 when only three expressions are given.
	 */
	public final String readvst(AST _t) throws RecognitionException {
		String r = null;;
		
		AST readvst_AST_in = (_t == ASTNULL) ? null : _t;
		AST readv_AST = null;
		ExprType name_expr1,name_expr2,name_expr3,name_expr4,name_expr5,name_expr6;
		name_expr1 = new ExprType("null",0);
		name_expr2 = new ExprType("null",0);
		name_expr3 = new ExprType("_file0001",5);
		name_expr4 = new ExprType("null",0);
		name_expr5 = new ExprType("null",0);
		name_expr6 = new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t242 = _t;
			AST tmp7_AST_in = (AST)_t;
			// Match the root of the subtree, then step into its children. The root is kept in
			// __t242 so the walk can later leave the whole subtree in one step.
			match(_t,253);
			_t = _t.getFirstChild();
			name_expr1=expression(_t);
			_t = _retTree;
			name_expr2=expression(_t);
			_t = _retTree;
			name_expr4=expression(_t);
			_t = _retTree;
			// Past the last child _t is null. ASTNULL stands in for it so that getType() can be
			// called and reach the empty alternative.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				name_expr6=expression(_t);
				_t = _retTree;
				// Actions run only when guessing is 0. During a syntactic-predicate guess nothing
				// may be emitted or reassigned.
				if ( inputState.guessing==0 ) {
					
					// a fourth expression means the file was given explicitly
					name_expr3 = name_expr2;
					// The arguments shift by one slot. For example, READV a, f, k, n gives
					// expr1=a, file(expr3)=f, expr2=k, expr4=n.
					name_expr2 = name_expr4;
					name_expr4 = name_expr6;
					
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 104:
			{
				AST tmp26_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				name_expr5=identifier(_t);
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
			// Return to the root and step to its sibling, so the caller continues after this
			// statement whatever was read inside it.
			_t = __t242;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("READV(");
				sb.append(name_expr1.getStr()).append(", ");
				sb.append(name_expr3.getStr()).append(", ");
				sb.append(name_expr2.getStr()).append(", ");
				sb.append(name_expr4.getStr()).append(", ");
				sb.append(name_expr5.getStr());
				r = sb.toString();
				
			}
		}
		catch (RecognitionException ex) {
			// Outside a guess the error is reported and the walk skips one node to keep going.
			// Inside a guess it is rethrown so the predicate fails and the other alternative is
			// tried.
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		// The caller reads the new position from _retTree, so this must be set on both the normal
		// path and the error path.
		_retTree = _t;
		return r;
	}
	
	/**
	 * The same as readvst but emits READVU. The argument shifting and the _file0001 default are
	 * identical.
	 */
	public final String readvust(AST _t) throws RecognitionException {
		String r = null;;
		
		AST readvust_AST_in = (_t == ASTNULL) ? null : _t;
		AST readvu_AST = null;
		ExprType name_expr1,name_expr2,name_expr3,name_expr4,name_expr5,name_expr6;
		name_expr1 = new ExprType("null",0);
		name_expr2 = new ExprType("null",0);
		name_expr3 = new ExprType("_file0001",5);
		name_expr4 = new ExprType("null",0);
		name_expr5 = new ExprType("null",0);
		name_expr6 = new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t244 = _t;
			AST tmp8_AST_in = (AST)_t;
			match(_t,254);
			_t = _t.getFirstChild();
			name_expr1=expression(_t);
			_t = _retTree;
			name_expr2=expression(_t);
			_t = _retTree;
			name_expr4=expression(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				name_expr6=expression(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					
					// a fourth expression means the file was given explicitly
					name_expr3 = name_expr2;
					name_expr2 = name_expr4;
					name_expr4 = name_expr6;
					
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 104:
			{
				AST tmp27_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				name_expr5=identifier(_t);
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
			_t = __t244;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("READVU(");
				sb.append(name_expr1.getStr()).append(", ");
				sb.append(name_expr3.getStr()).append(", ");
				sb.append(name_expr2.getStr()).append(", ");
				sb.append(name_expr4.getStr()).append(", ");
				sb.append(name_expr5.getStr());
				r = sb.toString();
				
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
		return r;
	}
	
	/**
	 * Both RELEASE arguments are optional, and any that is missing is emitted as the "null"
	 * default. The second can only be present if the first is.
	 */
	public final String releasest(AST _t) throws RecognitionException {
		String r = null;;
		
		AST releasest_AST_in = (_t == ASTNULL) ? null : _t;
		AST release_AST = null;
		ExprType name_expr1,name_expr2;
		name_expr1 = new ExprType("null",0);
		name_expr2 = new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t252 = _t;
			AST tmp9_AST_in = (AST)_t;
			match(_t,255);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				name_expr1=expression(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 76:
				{
					name_expr2=expression(_t);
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
			_t = __t252;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("RELEASE(");
				sb.append(name_expr1.getStr()).append(", ");
				sb.append(name_expr2.getStr());
				r = sb.toString();
				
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
		return r;
	}
	
	/**
	 * Unlike its neighbours, this prints the REMOVE statement itself, with a trailing semicolon,
	 * instead of returning text.
	 */
	public final void removest(AST _t) throws RecognitionException {
		
		AST removest_AST_in = (_t == ASTNULL) ? null : _t;
		AST remove_AST = null;
		ExprType fileNo,recordId,fieldNo;
		fileNo = new ExprType("null",0);
		recordId = new ExprType("null",0);
		fieldNo = new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t254 = _t;
			AST tmp10_AST_in = (AST)_t;
			match(_t,256);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The file number may be an identifier or an integer literal.
			case 70:
			case 73:
			{
				fileNo=identifier(_t);
				_t = _retTree;
				break;
			}
			case 71:
			{
				fileNo=integer(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			AST tmp11_AST_in = (AST)_t;
			match(_t,176);
			_t = _t.getNextSibling();
			recordId=identifier(_t);
			_t = _retTree;
			AST tmp12_AST_in = (AST)_t;
			match(_t,104);
			_t = _t.getNextSibling();
			fieldNo=identifier(_t);
			_t = _retTree;
			_t = __t254;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("REMOVE(");
				sb.append(fileNo.getStr()).append(", ");
				sb.append(recordId.getStr()).append(", ");
				sb.append(fieldNo.getStr()).append(");");
				println(sb.toString());
				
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
	
	/**
	 * Emits the code for RETURN, RETURN value and RETURN TO label. The form depends on the grammar
	 * level. bValue and bReturnTo record whether the trailing exit code below still has to be
	 * printed.
	 */
	public final void returnst(AST _t) throws RecognitionException {
		
		AST returnst_AST_in = (_t == ASTNULL) ? null : _t;
		AST _return_AST = null;
		
	    ExprType u = null;
	    
		boolean bValue = true;
		boolean bReturnTo = true;
		ExprType returnto = null;
		returnto= new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t256 = _t;
			AST tmp13_AST_in = (AST)_t;
			match(_t,257);
			_t = _t.getFirstChild();
			if ( inputState.guessing==0 ) {
				if ((analyser.getGrammarLevel() != 0) && (modeInsert))
				{
					// RETURN can't be used in an Insert statement
					badInsert = true;
				}
				
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				u=expression(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					if ((analyser.getGrammarLevel() == 0))
					{
						println("//RETURN");
						// At level 0 the label stack is emptied before returning a value, so no
						// pending return address survives the call.
						println("while (!lstack.empty()) { lstack.pop(); }");
						println("return jVarFactory.get(" + u + ");");
						// A fresh case label follows the return so that later statements still sit
						// under a label. label_bullshit counts down, giving -1, then -2, and so
						// on, so no two labels collide.
						println("case " + label_bullshit-- + ":");
						bValue = false;
					}
					else
					{
						println("//RETURN");
                        if (!bFunction){
                            // The value goes into _Sys_RetRoutine before returning LABEL_NULL.
                            // Both the bFunction branch and the other one make that assignment.
                            println("set(_Sys_RetRoutine," + u.getStr() + ");    //RETURN value ");
                           }
                        else {
                            println("_Sys_RetRoutine = jVarFactory.get(" + u.getStr() + ");");
                           }
                        println("if (true) return LABEL_NULL;       //RETURN");
                        
						bValue = false;
						bReturnTo = false;
					}
				}
				break;
			}
			case 93:
			{
				AST tmp14_AST_in = (AST)_t;
				match(_t,93);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if ((analyser.getGrammarLevel() == 0))
					{
						println(("//RETURN TO " + tmp14_AST_in.getText()));
						// At level 0, RETURN TO swaps the top return address for the target label.
						// The break printed later then jumps there.
						println("lstack.pop();");
						println(("lstack.push(lbl_" + BasicConvert.convertName(tmp14_AST_in.getText()) + ");"));
					}
					else
					{
						println(("//RETURN TO " + tmp14_AST_in.getText()));
						// Above level 0, the target is handed back through _Sys_ReturnTo rather
						// than through the stack.
						println(("_Sys_ReturnTo = lbl_" + BasicConvert.convertName(tmp14_AST_in.getText()) + ";    //RETURN TO"));
						bReturnTo = false;
					}
				}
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
			_t = __t256;
			_t = _t.getNextSibling();
			
			// Components get no trailing exit code. Elsewhere, a break is printed at level 0.
			// Above level 0, _Sys_ReturnTo is reset and LABEL_NULL returned, unless an earlier
			// branch already did this.
			if ( inputState.guessing==0 ) { 
				if (!analyser.isComponent){
					if ((analyser.getGrammarLevel() == 0))
					{
						if (bValue)
						{
							println("if (true) break;");
						}
					}
					else
					{
						if (bReturnTo)
							println("_Sys_ReturnTo = LABEL_NULL;   //RETURN");
						if (bValue)
							println("if (true) return LABEL_NULL;  //RETURN");
				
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
	
	public final void rtndatast(AST _t) throws RecognitionException {
		
		AST rtndatast_AST_in = (_t == ASTNULL) ? null : _t;
		AST rtndata_AST = null;
		ExprType u;
		u= new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t346 = _t;
			AST tmp15_AST_in = (AST)_t;
			match(_t,161);
			_t = _t.getFirstChild();
			u=expression(_t);
			_t = _retTree;
			_t = __t346;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println(("RTNDATA(" + u.getStr() + ");"));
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
	
	public final String rewindst(AST _t) throws RecognitionException {
		String r = null;;
		
		AST rewindst_AST_in = (_t == ASTNULL) ? null : _t;
		AST rewind_AST = null;
		// Without a file expression the file argument is "0".
		ExprType file=new ExprType("0",2);
		ExprType seek=new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t348 = _t;
			AST tmp16_AST_in = (AST)_t;
			match(_t,258);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The leading keyword token is only matched and skipped. Both variants lead to the
			// same file expression.
			case 98:
			case 251:
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 98:
				{
					AST tmp17_AST_in = (AST)_t;
					match(_t,98);
					_t = _t.getNextSibling();
					break;
				}
				case 251:
				{
					AST tmp18_AST_in = (AST)_t;
					match(_t,251);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				file=expr(_t);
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				seek=expression(_t);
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
			_t = __t348;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("REWIND(");
				sb.append(file.getStr()).append(", ");
				sb.append(seek.getStr());
				r = sb.toString();
				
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
		return r;
	}
	
	/**
	 * SEEK takes a required first expression and up to two more, each after its own separator
	 * token. Any missing one defaults to "0".
	 */
	public final String seekst(AST _t) throws RecognitionException {
		String r = null;;
		
		AST seekst_AST_in = (_t == ASTNULL) ? null : _t;
		AST seek_AST = null;
		ExprType name_expr2,name_expr3,name_expr4;
		name_expr2 = new ExprType("null",0);
		name_expr3 = new ExprType("0",2);
		name_expr4 = new ExprType("0",2);
		
		
		try {      // for error handling
			AST __t332 = _t;
			AST tmp19_AST_in = (AST)_t;
			match(_t,259);
			_t = _t.getFirstChild();
			name_expr2=expression(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 41:
			{
				AST tmp28_AST_in = (AST)_t;
				match(_t,41);
				_t = _t.getNextSibling();
				name_expr3=expression(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 41:
				{
					AST tmp29_AST_in = (AST)_t;
					match(_t,41);
					_t = _t.getNextSibling();
					name_expr4=expression(_t);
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
			_t = __t332;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("SEEK(");
				sb.append(name_expr2.getStr()).append(", ");
				sb.append(name_expr3.getStr()).append(", ");
				sb.append(name_expr4.getStr());
				r = sb.toString();
				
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
		return r;
	}
	
	/**
	 * Each of the three parts is optional, but they must appear in this order. The output order is
	 * expr3, expr2, expr1, so the identifier read first ends up as the first argument.
	 */
	public final String selectst(AST _t) throws RecognitionException {
		String r = null;;
		
		AST selectst_AST_in = (_t == ASTNULL) ? null : _t;
		AST seltect_AST = null;
		ExprType name_expr1,name_expr2,name_expr3;
		name_expr1 = new ExprType("null",0);
		// The default for the second part is created with type 5 rather than 0, just as in
		// selectest.
		name_expr2 = new ExprType("null",5);
		name_expr3  = new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t362 = _t;
			AST tmp20_AST_in = (AST)_t;
			match(_t,260);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 70:
			case 73:
			{
				name_expr3=identifier(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 96:
			case 104:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 96:
			{
				AST tmp21_AST_in = (AST)_t;
				match(_t,96);
				_t = _t.getNextSibling();
				name_expr2=expression(_t);
				_t = _retTree;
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 104:
			{
				AST tmp22_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				name_expr1=identifier(_t);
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
			_t = __t362;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("SELECT(");
				sb.append(name_expr3.getStr()).append(", ");
				sb.append(name_expr2.getStr()).append(", ");
				sb.append(name_expr1.getStr());
				r = sb.toString();
				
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
		return r;
	}
	
	/**
	 * The same tree shape as selectst. Only expr3 and expr2 are written into the SELECTE text.
	 */
	public final String selectest(AST _t) throws RecognitionException {
		String r = null;;
		
		AST selectest_AST_in = (_t == ASTNULL) ? null : _t;
		AST selecte_AST = null;
		ExprType name_expr2,name_expr3,name_expr4;
		name_expr3= new ExprType("null",5);
		name_expr4= new ExprType("null",0);
		name_expr2= new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t364 = _t;
			AST tmp23_AST_in = (AST)_t;
			match(_t,261);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 70:
			case 73:
			{
				name_expr4=identifier(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 96:
			case 104:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 96:
			{
				AST tmp24_AST_in = (AST)_t;
				match(_t,96);
				_t = _t.getNextSibling();
				name_expr3=expression(_t);
				_t = _retTree;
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 104:
			{
				AST tmp25_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				name_expr2=identifier(_t);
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
			_t = __t364;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("SELECTE(");
				sb.append(name_expr3.getStr()).append(", ");
				sb.append(name_expr2.getStr());
				r = sb.toString();
				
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
		return r;
	}

}
