package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.collections.AST;
import com.fendenor.tafj.basic.intern.ExprType;
import com.fendenor.tafj.common.TAFJSystem;

/**
 * ANTLR tree walker that turns expression subtrees into Java source text, returning each result as
 * an ExprType holding the generated string and a numeric type code that callers use to pick the
 * next wrapping.
 */
public class JavaTreeWalker extends antlr.TreeParser
	implements JavaTreeWalkerTokenTypes,JavaTreeWalkerTypeInt
 {

	/**
	 * Read once per instance from the system properties; any value not starting with "V_" is
	 * prepended to the generated op_neg call.
	 */
	public String prefixNameView = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.default.prefix.view.name", "V_") ;

	Analyser analyser; 
    
	private String sOperatorsPrefix = "op_";
    
public final ExprType  expressionRW(AST _t) throws RecognitionException {
		ExprType tExprType = new ExprType();
		// Unused; kept in the shape the tree walker pattern uses for every rule.
		AST expressionRW_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t76 = _t;
			AST tmp4_AST_in = (AST)_t;
			// Node 76 wraps a single expression; the walker descends into it, translates the
			// child, then resumes at the wrapper's sibling so the caller sees the whole wrapper
			// consumed.
			match(_t,76);
			_t = _t.getFirstChild();
			tExprType=expr(_t);
			_t = _retTree;
			_t = __t76;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside syntactic guessing an error is reported and the walker skips one sibling to
			// keep going; while guessing it must rethrow so the guess fails.
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		// Every rule hands the position after its subtree back through _retTree; callers must read
		// it right after the call, before the next rule overwrites it.
		_retTree = _t;
		return tExprType;
	}
	
/**
 * rw expressions parser
 */
public final ExprType  expr(AST _t) throws RecognitionException {
		ExprType tExprType = new ExprType();
		AST expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType e, e2;
		ExprType e3 = new ExprType();
		ExprType tmp1 = new ExprType();
		ExprType tExprType1 = null;
		ExprType tExprType3 = null;
	
		try {      // for error handling
			// Needed because getType() is called on _t just below.
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 74:
			{
				tExprType=assignExpression(_t);
				_t = _retTree;
				break;
			}
			case 57:
			{
				tExprType=concatExpression(_t);
				_t = _retTree;
				break;
			}
			case 60:
			{
				tExprType=plusExpression(_t);
				_t = _retTree;
				break;
			}
			case 59:
			{
				tExprType=minusExpression(_t);
				_t = _retTree;
				break;
			}
			case 25:
			{
				tExprType=multiplyExpression(_t);
				_t = _retTree;
				break;
			}
			case 58:
			{
				tExprType=divideExpression(_t);
				_t = _retTree;
				break;
			}
			case 26:
			{
				tExprType=powerExpression(_t);
				_t = _retTree;
				break;
			}
			case 22:
			{
				tExprType=concatAssignExpression(_t);
				_t = _retTree;
				break;
			}
			case 19:
			{
				tExprType=multiplyAssignExpression(_t);
				_t = _retTree;
				break;
			}
			case 23:
			{
				tExprType=plusAssignExpression(_t);
				_t = _retTree;
				break;
			}
			case 24:
			{
				tExprType=minusAssignExpression(_t);
				_t = _retTree;
				break;
			}
			case 21:
			{
				tExprType=divideAssignExpression(_t);
				_t = _retTree;
				break;
			}
			case 181:
			case 72:
			case 76:
			case 73:
			case 70:
			case 47:
			case 77:
			case 71:
			case 56:
			case 31:
			{
				tExprType=primaryExpression(_t);
				_t = _retTree;
				break;
			}
			case 295:
			{
				AST __t83 = _t;
				AST tmp1_AST_in = (AST)_t;
				match(_t,295);
				_t = _t.getFirstChild();
				tExprType1=expr(_t);
				_t = _retTree;
				tExprType3=expr(_t);
				_t = _retTree;
				_t = __t83;
				_t = _t.getNextSibling();
				// Text is built only when not guessing, so during a guess the returned ExprType
				// keeps its default contents.
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    // sOperatorsPrefix is "op_" and never reassigned here, so both branches
					    // currently emit the same call.
					    tExprType.setStr( sOperatorsPrefix+"or("+tExprType1.getStr()+
						","+
						tExprType3.getStr()+")");
					   }
					  else{
					   tExprType.setStr( "op_or("+tExprType1.getStr()+
					   ","+
					   tExprType3.getStr()+")");
					   }
					tExprType.setType(1);
				}
				break;
			}
			case 296:
			{
				AST __t84 = _t;
				AST tmp2_AST_in = (AST)_t;
				match(_t,296);
				_t = _t.getFirstChild();
				tExprType1=expr(_t);
				_t = _retTree;
				tExprType3=expr(_t);
				_t = _retTree;
				_t = __t84;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"and("+tExprType1.getStr()+ 
						","+
						tExprType3.getStr()+")");
					   }
					  else{
					   tExprType.setStr( "op_and("+tExprType1.getStr()+
					   ","+
					   tExprType3.getStr()+")");
					   }
					tExprType.setType(1);
				}
				break;
			}
			case 27:
			{
				AST __t85 = _t;
				AST tmp3_AST_in = (AST)_t;
				match(_t,27);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t85;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"or("+e.getStr()+ 
						","+
						e2.getStr()+")");
					   }
					  else{
					   tExprType.setStr( "op_or("+e.getStr()+
					   ","+
					   e2.getStr()+")");
					   }
					tExprType.setType(1);
				}
				break;
			}
			case 40:
			{
				AST __t86 = _t;
				AST tmp4_AST_in = (AST)_t;
				match(_t,40);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t86;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"and("+e.getStr()
						+","+
						e2.getStr()+")");
					   }
					   else{
					 
					   tExprType.setStr( "op_and("+e.getStr()+
					    ","+
					   e2.getStr()+")");
					   }
					tExprType.setType(1);
				}
				break;
			}
			case 81:
			{
				AST __t87 = _t;
				AST tmp5_AST_in = (AST)_t;
				match(_t,81);
				_t = _t.getFirstChild();
				tExprType=expr(_t);
				_t = _retTree;
				_t = __t87;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					// Type codes 1 and 2 give type 2 after negation; every other code gives 3,
					// while the text is wrapped in op_not either way.
					switch ( tExprType.getType()) {
					case 1:
					case 2:
					{
						tExprType.setType( 2);
						tExprType.setStr( "op_not(" + tExprType.getStr() + ")");
						break;
					}
					default:
					{
						tExprType.setType( 3);
						tExprType.setStr( "op_not(" + tExprType.getStr() + ")");
					}
					}
				}
				break;
			}
			case 75:
			{
				AST __t88 = _t;
				AST tmp6_AST_in = (AST)_t;
				match(_t,75);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t88;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"equal("+e.getStr()+", "+e2.getStr()+")");
					   }
					  else{
					    tExprType.setStr( "op_equal("+e.getStr()+", "+e2.getStr()+")");
					   }
					tExprType.setType(1);
					analyser.traceDebugDeveloper(true,"expr:op_equal", tExprType);
				}
				break;
			}
			case 62:
			{
				AST __t89 = _t;
				AST tmp7_AST_in = (AST)_t;
				match(_t,62);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t89;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"ne("+e.getStr()+","+ e2.getStr()+")");
					   }
					  else{
					    tExprType.setStr( "op_ne("+e.getStr()+","+ e2.getStr()+")");
					   }
					tExprType.setType(1);
				}
				break;
			}
			case 29:
			{
				AST __t91 = _t;
				AST tmp9_AST_in = (AST)_t;
				match(_t,29);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t91;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"ge("+e.getStr()+","+e2.getStr()+")");
					   }
					  else{
					    tExprType.setStr( "op_ge("+e.getStr()+","+e2.getStr()+")");
					   }
					tExprType.setType( 1);
				}
				break;
			}
			case 61:
			{
				AST __t92 = _t;
				AST tmp10_AST_in = (AST)_t;
				match(_t,61);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t92;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"lt("+e.getStr()+","+e2.getStr()+")");
					   }
					  else{
					    tExprType.setStr( "op_lt("+e.getStr()+","+e2.getStr()+")");
					   }
					tExprType.setType( 1);
					
				}
				break;
			}
			case 79:
			{
				AST __t93 = _t;
				AST tmp11_AST_in = (AST)_t;
				match(_t,79);
				_t = _t.getFirstChild();
				tExprType=expr(_t);
				_t = _retTree;
				_t = __t93;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
		 	  		switch ( tExprType.getType()) {
					case 1:
					case 2:
					{
		
						// Only at grammar level 3 does a code 1 or 2 operand become a plain Java
						// unary minus; otherwise the result is code 5 and goes through op_neg.
						if(analyser.getGrammarLevel()==3)
						{
							tExprType.setType( 2);
							tExprType.setStr( "-" + tExprType.getStr());
						}
						else
						{
							tExprType.setType( 5);
							
							// With the default "V_" prefix the call is emitted bare; any other
							// prefix is prepended, so a prefix "X_" yields "X_op_neg(a)".
							if(prefixNameView.startsWith("V_"))
							{
								tExprType.setStr( "op_neg(" + tExprType.getStr() + ")");						
							}
							else
							{
								tExprType.setStr( prefixNameView + "op_neg(" + tExprType.getStr() + ")");			
							}
						}
						break;
					}
					default:
					{
						tExprType.setType( 3);
						if(prefixNameView.startsWith("V_"))
						{
							tExprType.setStr( "op_neg(" + tExprType.getStr() + ")");						
						}
						else
						{
							tExprType.setStr( prefixNameView + "op_neg(" + tExprType.getStr() + ")");			
						}
					}
					}
				}
				break;
			}
			case 49:
			{
				AST __t94 = _t;
				AST tmp12_AST_in = (AST)_t;
				match(_t,49);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t94;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"gt("+e.getStr()+","+ e2.getStr()+")");
					   }
					  else{
					    tExprType.setStr( "op_gt("+e.getStr()+","+  e2.getStr()+")");
					   }
					tExprType.setType( 1);
					
				}
				break;
			}
			case 184:
			{
				AST __t95 = _t;
				AST tmp13_AST_in = (AST)_t;
				match(_t,184);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t95;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"matches("+e.getStr()+","+ e2.getStr()+")");
					   }
					  else{
					    // Outside IDesc mode the emitted function is op_match, while IDesc mode
					    // emits the prefix plus "matches".
					    tExprType.setStr( "op_match("+e.getStr()+","+  e2.getStr()+")");
					   }
					tExprType.setType( 1);
				}
				break;
			}
			case 191:
			{
				// conditional expression: condition, value if true, value if false
				AST __t96 = _t;
				AST tmp14_AST_in = (AST)_t;
				match(_t,191);
				_t = _t.getFirstChild();
				// The three children are read in order: condition into tExprType, true value into
				// tmp1, false value into e3.
				tExprType=expr(_t);
				_t = _retTree;
				tmp1=expr(_t);
				_t = _retTree;
				e3=expr(_t);
				_t = _retTree;
				_t = __t96;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					   String str2 = tmp1.getStr();
					   String str3 = e3.getStr();
					   int t2 = tmp1.getType();
					   int t3 = e3.getType();
					   // Branch values with type codes 0, 4 or 5 are wrapped in jVarFactory.get so
					   // both arms of the Java ternary are built through that factory.
					   if (t2 == 5 || t2 == 0 || t2 == 4) {
						  str2 = "jVarFactory.get("+tmp1.getStr()+")";
					   }
					   if (t3 == 5 || t3 == 0 || t3 == 4) {
						  str3 = "jVarFactory.get("+e3.getStr()+")";
					   }
	
					   if (!analyser.isModeIDesc()) {
						  tExprType.setStr("(boolVal("+tExprType.getStr()+") ? "+str2+" : "+str3+")");
					   }
					   else {
						  // In IDesc mode the condition is also wrapped in jVarFactory.get before
						  // boolVal.
						  tExprType.setStr("(boolVal(jVarFactory.get("+tExprType.getStr()+")) ? "+str2+" : "+str3+")");
					   }
					   // Result code rules, first match wins: both arms 4 gives 4; either arm 0, 4
					   // or 5 gives 5; either arm 6 gives 5; either arm 3 gives 3; either arm 2
					   // gives 2 at grammar level 3 and 5 otherwise; anything else gives 1.
					   // Example: arms 2 and 3 give 3.
					   if (t2 == 4 && t3 == 4) {
						  tExprType.setType(4);
					   }
					   else if ((t2 == 5 ||
								 t2 == 0 || t2 == 4) ||
						  (t3 == 5 ||
						   t3 == 0 || t3 == 4)) {
						  tExprType.setType(5);
					   }
					   else {
						  if ((t2 == 6) ||
							  (t3 == 6)) {
							 tExprType.setType(5);
						  }
						  else if ((t2 == 3) ||
							  (t3 == 3)) {
							 tExprType.setType( 3);
						  }
						  else if ((t2 == 2) ||
							  (t3 == 2)) {
							 // As with negation, code 2 survives only at grammar level 3.
							 if (analyser.getGrammarLevel()==3) {
								tExprType.setType( 2);
							 }
							 else {
								tExprType.setType( 5);
							 }
						  }
						  else {
							 tExprType.setType(1);
						  }
					   }
				   }
				break;
			}
			case 248:
			{
				tExprType=condStatement(_t);
				_t = _retTree;
				break;
			}
			case 43:
			{
				tExprType=referenceStringExpression(_t);
				_t = _retTree;
				break;
			}
			case 15:
			{
				AST __t98 = _t;
				AST tmp15_AST_in = (AST)_t;
				match(_t,15);
				_t = _t.getFirstChild();
				tExprType=expr(_t);
				_t = _retTree;
				_t = __t98;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					{
						switch ( tExprType.getType()) {
						case 1:
						case 2:
						{
							// At grammar level 3 code 1 and 2 operands use the native Java postfix
							// operator; otherwise the method call is emitted and the result
							// becomes code 5.
							if(analyser.getGrammarLevel()==3)
							{
								tExprType.setStr(tExprType.getStr() + "++");
								tExprType.setType(2);
							}
							else
							{
								tExprType.setStr(tExprType.getStr() + ".incPost()");
								tExprType.setType(5);				
							}
							break;
						}
						case 3:
						{
              		// For codes 3, 4 and 5 the type code is kept and only incPost() is appended;
              		// unknown codes become 5.
              		tExprType.setStr( tExprType.getStr() + ".incPost()");
              		tExprType.setType( 3);
							break;
						}
						case 4:
						{
                    tExprType.setStr( tExprType.getStr() + ".incPost()");
                    tExprType.setType( 4);
							break;
						}
						case 5:
						{
                    tExprType.setStr( tExprType.getStr() + ".incPost()");
                    tExprType.setType( 5);
							break;
						}
						default:
						{
							tExprType.setStr( tExprType.getStr() + ".incPost()");
							tExprType.setType( 5);
						}
						}
					}
				}
				break;
			}
			case 16:
			{
				AST __t99 = _t;
				AST tmp16_AST_in = (AST)_t;
				match(_t,16);
				_t = _t.getFirstChild();
				tExprType=expr(_t);
				_t = _retTree;
				_t = __t99;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					{
						switch ( tExprType.getType()) {
						case 1:
						case 2:
						{
							// Same rule as post-increment, using "--" or decPost().
							if(analyser.getGrammarLevel()==3)
							{
								tExprType.setStr(tExprType.getStr() + "--");
								tExprType.setType(2);
							}
							else
							{
								tExprType.setStr(tExprType.getStr() + ".decPost()");
								tExprType.setType(5);				
							}
							break;
						}
						case 3:
						{
                 		tExprType.setStr( tExprType.getStr() + ".decPost()");
                 		tExprType.setType( 3);
							break;
						}
						case 4:
						{
                    tExprType.setStr( tExprType.getStr() + ".decPost()");
                    tExprType.setType( 4);
							break;
						}
						case 5:
						{
                    tExprType.setStr( tExprType.getStr() + ".decPost()");
                    tExprType.setType( 5);
							break;
						}
						default:
						{
							tExprType.setStr( tExprType.getStr() + ".decPost()");
							tExprType.setType( 5);
						}
						}
					}
				}
				break;
			}
			case 17:
			{
				AST __t100 = _t;
				AST tmp17_AST_in = (AST)_t;
				match(_t,17);
				_t = _t.getFirstChild();
				tExprType=expr(_t);
				_t = _retTree;
				_t = __t100;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					{
						switch ( tExprType.getType()) {
						case 1:
						case 2:
						{
							if(analyser.getGrammarLevel()==3)
							{
								// Pre-increment puts "++" before the operand at grammar level 3;
								// in every other case incPre() is appended after the operand.
								tExprType.setStr("++" + tExprType.getStr());
								tExprType.setType(2);
							}
							else
							{
								tExprType.setStr(tExprType.getStr() + ".incPre()");
								tExprType.setType(5);				
							}
							break;
						}
						case 3:
						{
                 		tExprType.setStr( tExprType.getStr() + ".incPre()");
                 		tExprType.setType( 3);
							break;
						}
						case 4:
						{
                    tExprType.setStr( tExprType.getStr() + ".incPre()");
                    tExprType.setType( 4);
							break;
						}
						case 5:
						{
                    tExprType.setStr( tExprType.getStr() + ".incPre()");
                    tExprType.setType( 5);
							break;
						}
						default:
						{
							tExprType.setStr( tExprType.getStr() + ".incPre()");
							tExprType.setType( 5);
						}
						}
					}
				}
				break;
			}
			case 18:
			{
				AST __t101 = _t;
				AST tmp18_AST_in = (AST)_t;
				match(_t,18);
				_t = _t.getFirstChild();
				tExprType=expr(_t);
				_t = _retTree;
				_t = __t101;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					{
						switch ( tExprType.getType()) {
						case 1:
						case 2:
						{
							if(analyser.getGrammarLevel()==3)
							{
								// Same rule as pre-increment, using "--" or decPre().
								tExprType.setStr("--" + tExprType.getStr());
								tExprType.setType(2);
							}
							else
							{
								tExprType.setStr(tExprType.getStr() + ".decPre()");
								tExprType.setType(5);				
							}
							break;
						}
						case 3:
						{
                 		tExprType.setStr( tExprType.getStr() + ".decPre()");
                 		tExprType.setType( 3);
							break;
						}
						case 4:
						{
                    tExprType.setStr( tExprType.getStr() + ".decPre()");
                    tExprType.setType( 4);
							break;
						}
						case 5:
						{
                    tExprType.setStr( tExprType.getStr() + ".decPre()");
                    tExprType.setType( 5);
							break;
						}
						default:
						{
							tExprType.setStr( tExprType.getStr() + ".decPre()");
							tExprType.setType( 5);
						}
						}
					}
				}
				break;
			}
			default:
			{
				// Reached for any node type not listed above, including a null node turned into
				// ASTNULL; the catch below reports it and moves on one sibling.
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				// After a failure tExprType may still be the fresh default ExprType, so callers
				// can receive an empty result rather than an exception.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return tExprType;
	}
}
