package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import com.fendenor.tafj.basic.intern.CallData;
import com.fendenor.tafj.basic.intern.ExprType;
import com.fendenor.tafj.common.util.BasicConvert;
import java.util.Stack;

/**
 * Tree walker that turns the parsed BASIC statement tree into Java source text. Each rule method
 * consumes one subtree starting at _t and leaves the next sibling in _retTree; output is emitted
 * only when inputState.guessing is 0, so speculative matches never write code.
 */
public class JavaTreeWalker extends TreeParser       implements JavaTreeWalkerTokenTypes
													 ,JavaTreeWalkerTypeInt
{

	/**
	 * Buffer that println output goes to. startinsertst swaps it out while an insert is being
	 * collected above grammar level 0.
	 */
	public  StringBuffer sbCourant=new StringBuffer(1024);
	/**
	 * Stack of outer buffers saved by startinsertst, indexed by depth. It holds only 10 entries,
	 * so nested inserts deeper than 10 overflow the array.
	 */
	private StringBuffer[] saveInsertTable=new StringBuffer[10];
	int depth=0;// level of insert
	Analyser analyser;
	TreeWalker commonTreeWalker;
	private int callst_index=0;
	/**
	 * Labels of the enclosing loops. breakst peeks the top one at grammar level 0, so it must not
	 * be empty whenever inLoopOKBreak is positive.
	 */
	private Stack _loop_exit=new Stack();
	private boolean modeInsert=false;
	/**
	 * Counter greater than 0 while inside a loop where a plain BREAK may be turned into a Java
	 * break. At 0, a bare BREAK produces only a comment.
	 */
	private int inLoopOKBreak=0;
	private boolean withBreakOn=false;
	public static final BitSet _tokenSet_3;
	
	/**
	 * ABORT statement: prints each message expression in order, then emits ABORT() after the
	 * trailing comments have been consumed.
	 */
	public final void abortst(AST _t) throws RecognitionException {
		
		AST abortst_AST_in = (AST)_t;
		AST a = null;
		ExprType e = new ExprType();
		
		try {      // for error handling
			AST __t5 = _t;
			a = _t==ASTNULL ? null :(AST)_t;
			match(_t,94);
			_t = _t.getFirstChild();
			{
			_loop7:
			do {
				// The tree may end with no further sibling. Using ASTNULL instead of null lets
				// getType() be called and the loop stop cleanly.
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==76)) {
					e=expression(_t);
					_t = _retTree;
					if ( inputState.guessing==0 ) {
						println("PRINT(0, " + e.getStr() + ", true);");
					}
				}
				else {
					break _loop7;
				}
				
			} while (true);
			}
			{
			_loop9:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==30||_t.getType()==67)) {
					commentinst(_t);
					_t = _retTree;
				}
				else {
					break _loop9;
				}
				
			} while (true);
			}
			// Go back to the statement root and step to its sibling, so the caller continues after
			// the whole ABORT subtree whatever the children consumed.
			_t = __t5;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println( "ABORT();" );
			}
		}
		catch (RecognitionException ex) {
			// Only real parsing reports and skips a bad node. During a syntactic predicate the
			// exception must go up so the guess fails.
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
	 * $INSERT statement. At grammar level 0 the inserted code is written inline between START
	 * markers. At higher levels the current buffer is pushed and a fresh one is started, so the
	 * inserted code can be collected on its own.
	 */
	public final void startinsertst(AST _t) throws RecognitionException {
		
		AST startinsertst_AST_in = (AST)_t;
		AST i = null;
		
		/* AT GRAMMAR LEVEL 0 THE INSERTED FILE IS WRITTEN INLINE;          */
		/* AT HIGHER LEVELS ITS CODE IS COLLECTED IN A SEPARATE BUFFER      */
		
		ExprType file = new ExprType("null",0);
		ExprType dir = new ExprType("null",0);
		
		if (analyser.getGrammarLevel()!=0)
		{
			// badInsert is reset only on the outermost insert, so a flag set by a nested insert
			// stays set until the next top-level one.
			if (depth==0)
				analyser.badInsert=false;
			// The swap happens before matching, so even a subtree that fails to parse leaves the
			// buffer pushed. The matching restore has to happen elsewhere for every insert.
			saveInsertTable[depth++]=sbCourant;
			sbCourant=new StringBuffer();
			modeInsert=true;
		}	
		
		
		try {      // for error handling
			AST __t35 = _t;
			i = _t==ASTNULL ? null :(AST)_t;
			match(_t,100);
			_t = _t.getFirstChild();
			file=string(_t);
			_t = _retTree;
			dir=expression(_t);
			_t = _retTree;
			if ( inputState.guessing==0 ) {
				if (analyser.getGrammarLevel()==0){
					/* ONLY ONE BLOC JAVA */
					println("//START $INSERT "+((BasicAST)i).getFile());
					// The real file name is pushed at both levels, so names reported later refer
					// to the inserted file rather than the includer.
					commonTreeWalker.pushRealFileName(((BasicAST)i).getFile());
					modeInsert=true;
				}
				else
				{
					// save the file name inserted 
					commonTreeWalker.pushRealFileName(((BasicAST)i).getFile());
					
				}	
	
			}
			_t = __t35;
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
	
	/**
	 * Assignment subtree with one or more targets. This walk only consumes the nodes and never
	 * prints anything.
	 */
	public final void assignst(AST _t) throws RecognitionException {
		
		AST assignst_AST_in = (AST)_t;
		AST e = null;
		
		ExprType what = new ExprType("null",0);
		ExprType index = new ExprType("null",0);
		ExprType msg1 = new ExprType("null",0);
		ExprType iv = new ExprType("null",0);
		ExprType dv = new ExprType("null",0);
		ExprType av = new ExprType("null",0);
		
		
		
		try {      // for error handling
			AST __t44 = _t;
			e = _t==ASTNULL ? null :(AST)_t;
			match(_t,95);
			_t = _t.getFirstChild();
			{
			int _cnt46=0;
			_loop46:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					{
					// Syntactic predicate: try the dynamic-array form (type 76 wrapping 43 with
					// three expressions) with guessing raised. If it matches, it is parsed again
					// for real. Otherwise the plain expr/expr form is used.
					boolean synPredMatched52 = false;
					if (((_t.getType()==76))) {
						AST __t52 = _t;
						synPredMatched52 = true;
						inputState.guessing++;
						try {
							{
							{
							AST tmp3_AST = null;
							tmp3_AST = _t==ASTNULL ? null :(AST)_t;
							match(_t,76);
							_t = _t.getFirstChild();
							AST tmp4_AST = null;
							tmp4_AST = _t==ASTNULL ? null :(AST)_t;
							match(_t,43);
							_t = _t.getFirstChild();
							av=expressionRW(_t);
							_t = _retTree;
							iv=expression(_t);
							_t = _retTree;
							dv=expression(_t);
							_t = _retTree;
							_t = __t52;
							_t = _t.getNextSibling();
							}
							}
						}
						catch (RecognitionException ex) {
							synPredMatched52 = false;
						}
						// The tree position is restored after the trial whether it succeeded or
						// not, so the real parse starts from the same node.
						_t = __t52;
						inputState.guessing--;
					}
					if ( synPredMatched52 ) {
						{
						AST __t57 = _t;
						AST tmp5_AST = null;
						tmp5_AST = _t==ASTNULL ? null :(AST)_t;
						match(_t,76);
						_t = _t.getFirstChild();
						AST __t58 = _t;
						AST tmp6_AST = null;
						tmp6_AST = _t==ASTNULL ? null :(AST)_t;
						match(_t,43);
						_t = _t.getFirstChild();
						av=expressionRW(_t);
						_t = _retTree;
						iv=expression(_t);
						_t = _retTree;
						dv=expression(_t);
						_t = _retTree;
						_t = __t58;
						_t = _t.getNextSibling();
						_t = __t57;
						_t = _t.getNextSibling();
						expression(_t);
						_t = _retTree;
						}
					}
					else if ((_tokenSet_3.member(_t.getType()))) {
						msg1=expr(_t);
						_t = _retTree;
						index=expr(_t);
						_t = _retTree;
					}
					else {
						throw new NoViableAltException(_t);
					}
					
					}
					{
					_loop60:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==30||_t.getType()==67)) {
							commentinst(_t);
							_t = _retTree;
						}
						else {
							break _loop60;
						}
						
					} while (true);
					}
				}
				else {
					// At least one target is required. An empty list is a NoViableAltException,
					// not a silent no-op.
					if ( _cnt46>=1 ) { break _loop46; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt46++;
			} while (true);
			}
			_t = __t44;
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
	
	/**
	 * BREAK statement. ON (98) becomes "1", OFF (99) becomes "0", an expression is evaluated, and
	 * a bare BREAK leaves tmp as the text "null".
	 */
	public final void breakst(AST _t) throws RecognitionException {
		
		AST breakst_AST_in = (AST)_t;
		AST b = null;
		
		ExprType tmp = new ExprType("null",0);
		
		try {      // for error handling
			AST __t67 = _t;
			b = _t==ASTNULL ? null :(AST)_t;
			match(_t,97);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 98:
			{
				AST tmp8_AST = null;
				tmp8_AST = _t==ASTNULL ? null :(AST)_t;
				match(_t,98);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					tmp.setStr("1");
				}
				break;
			}
			case 99:
			{
				AST tmp9_AST = null;
				tmp9_AST = _t==ASTNULL ? null :(AST)_t;
				match(_t,99);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					tmp.setStr("0");
				}
				break;
			}
			case 76:
			{
				tmp=expression(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					/* IF TMP is a VAR */
					tmp.setStr("(" + tmp.getStr()+ ").eval()");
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
			_t = __t67;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				if (analyser.getGrammarLevel()==0){
					println("//BREAK" );
					// "null" is the initial text of tmp, so it marks a bare BREAK with no
					// argument.
					if (tmp.getStr().equals("null")){
						if (inLoopOKBreak>0) {
							/* push breaking label in the stack */
							println("lstack.push(" + (String)_loop_exit.peek() + ");");
							withBreakOn=true;
							println("if(true) break;");
						}
						else
							println("/* BREAK outside a Loop */");
		
					}
					else	{
						// This concatenates the ExprType itself, while the branch below uses
						// getStr(). The text produced depends on ExprType.toString().
						println("BREAK(" + tmp  + ");");
					}
				}
				else	{
					println("//BREAK" );
					if (tmp.getStr().equals("null")){
						if (inLoopOKBreak>0) {
							withBreakOn=true;
							// Above level 0 there is no label stack. The _isBreak_ flag carries
							// the break out instead, and a bare BREAK outside a loop emits
							// nothing.
							println("_isBreak_ = true; if(true) break;");
						}
					}
					else	{
						println("BREAK(" + tmp.getStr()  + ");");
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
	
	public final void callst(AST _t) throws RecognitionException {
		
		AST callst_AST_in = (AST)_t;
		AST t = null;
		AST b = null;
		AST cxt = null;
		AST tc = null;
		
		String args="";
		String preargs="";
		AST xx=null;
		String cxxx="";
		AST short_name=null;
		boolean is_cancel=false;
		
		
		
		try {      // for error handling
			AST __t85 = _t;
			t = _t==ASTNULL ? null :(AST)_t;
			match(_t,102);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			// Type 73 also satisfies this first test, so the else-if branch for 73 below is
			// reached only for an input this test has already caught.
			if ((_t.getType()==70||_t.getType()==73)) {
				b = _t==ASTNULL ? null :(AST)_t;
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 56:
				{
					AST tmp10_AST = null;
					tmp10_AST = _t==ASTNULL ? null :(AST)_t;
					match(_t,56);
					_t = _t.getNextSibling();
					if ( inputState.guessing==0 ) {
						cxxx="@";
					}
					break;
				}
				case 3:
				case 30:
				case 67:
				case 70:
				case 73:
				case 76:
				case 132:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				args=callargs(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					String callee=BasicConvert.convertNameVar(b.getText());
					// Arguments get a leading comma only when there are any, e.g.
					// "CALL_AT(x.toString() ,a,b);" and "CALL_AT(x.toString() );".
					if (args.length()>0)
						args=","+args;
					println("CALL_AT(" + callee + ".toString() " + args +  ");");
				}
			}
			else if ((_t.getType()==73)) {
				cxt = _t;
				match(_t,73);
				_t = _t.getNextSibling();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 56:
				{
					AST tmp10_AST = null;
					tmp10_AST = _t==ASTNULL ? null :(AST)_t;
					match(_t,56);
					_t = _t.getNextSibling();
					if ( inputState.guessing==0 ) {
						cxxx="@";
					}
					break;
				}
				case 3:
				case 30:
				case 67:
				case 70:
				case 73:
				case 76:
				case 132:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				args=callargs(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					ExprType callee=identifier(cxt);
					if (args.length()>0)
						args=","+args;
					println(callee.getStr()+".INSTANCE(session).invoke(" + args + ");");
				}
			}
			else if ((_t.getType()==77)) {
				tc = _t;
				match(_t,77);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 25:
				{
					AST tmp11_AST = null;
					tmp11_AST = _t==ASTNULL ? null :(AST)_t;
					match(_t,25);
					_t = _t.getNextSibling();
					if ( inputState.guessing==0 ) {
						cxxx="*";
					}
					break;
				}
				case 27:
				{
					AST tmp12_AST = null;
					tmp12_AST = _t==ASTNULL ? null :(AST)_t;
					match(_t,27);
					_t = _t.getNextSibling();
					if ( inputState.guessing==0 ) {
						cxxx="!";
					}
					break;
				}
				case 59:
				{
					AST tmp13_AST = null;
					tmp13_AST = _t==ASTNULL ? null :(AST)_t;
					match(_t,59);
					_t = _t.getNextSibling();
					if ( inputState.guessing==0 ) {
						cxxx="-";
					}
					break;
				}
				case 306:
				{
					AST tmp14_AST = null;
					tmp14_AST = _t==ASTNULL ? null :(AST)_t;
					match(_t,306);
					_t = _t.getNextSibling();
					if ( inputState.guessing==0 ) {
						cxxx="$";
					}
					break;
				}
				case 3:
				case 30:
				case 67:
				case 70:
				case 73:
				case 76:
				case 132:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				args=callargs(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					// The routine name must already be in the call table. A missing entry gives
					// null, and the isDeadCall access then throws.
					CallData callInfos = (CallData)analyser.listCall.getCallTable().get(tc.getText());
					if (callInfos.isDeadCall) {
						/* manage deadcode */
						if (cxxx.equals("!")) {
							is_cancel=true;
							/* we push all arguments */
							int nbr_args=((args.length()>0)?1:0);
							for (int ii=0;ii<args.length();ii++)
								if (args.charAt(ii)==',')
									nbr_args++;
					
							// callst_index makes each argument array name unique within the
							// generated class: __call0, __call1, and so on.
							String nameVarCall="__call"+callst_index++;
							println("Object[] "+nameVarCall+" = {" + args + "};");
							println("CALL(\"!" + tc.getText() + "\", " + nameVarCall + ");");
						}
						else
						{
							String nameProgram=tc.getText(); 
							String nameVarCall=BasicConvert.convertName(nameProgram+".cl"); 
							
							// EB.TRACE.CALL is never emitted; the call is replaced by a comment
							// and treated as cancelled, so no STATE_EXIT check follows.
							if (!nameProgram.equals("EB.TRACE.CALL")){
								println("//CALL " + tc.getText());
								// In unit-test sessions the call is routed to a stub found by the
								// routine's name instead of the real class.
								println("if (session.isUnitTest()){");
								println("    session.findStub(\""+ nameProgram +"\").invoke(" + args + ");");
								println("}else{");
								println("    "+nameVarCall+".INSTANCE(session).invoke(" + args + ");");
								println("}");
							}else{
							 println("//cancel -> CALL " + nameProgram );
							 is_cancel=true;
							}
						}	
					}
					else
					{
						/* NO DEAD CODE */
						if (cxxx.equals("!")) {
							is_cancel=true;
							/* we push all arguments */
							int nbr_args=((args.length()>0)?1:0);
							for (int ii=0;ii<args.length();ii++)
								if (args.charAt(ii)==',')
									nbr_args++;
							String nameVarCall="__call"+callst_index++;
							println("Object[] "+nameVarCall+" = {" + args + "};");
							println("CALL(\"!" + tc.getText() + "\", " + nameVarCall + ");");
						}
						else
						{
							String nameProgram=tc.getText(); 
							String nameVarCall=BasicConvert.convertName(nameProgram+".cl"); 
							
							if (!nameProgram.equals("EB.TRACE.CALL")){
								println("//CALL " + tc.getText());
								println("if (session.isUnitTest()){");
								println("    session.findStub(\""+ nameProgram +"\").invoke(" + args + ");");
								println("}else{");
								println("    "+nameVarCall+".INSTANCE(session).invoke(" + args + ");");
								println("}");
							}else{
							 println("//cancel -> CALL " + tc.getText() );
							 is_cancel=true;
							}
						}
					}	
				}
			}
			else {
				throw new NoViableAltException(_t);
			}
			while ( true ) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==30||_t.getType()==67)) {
					commentinst(_t);
					_t = _retTree;
				} else {
					break;
				}
				
			}
			// Manage abort ( Cancel )
			if ( inputState.guessing==0 ) {
				if (analyser.getGrammarLevel()==0){
					if (!is_cancel){
						// At level 0 the code sits inside a loop, so break leaves it. At higher
						// levels it is in a method, so it returns LABEL_EXIT.
						println("if (session.getStateSubroutineAfterCall()==STATE_EXIT) break;");}
				}
				else
				{
					if (!is_cancel) {
						println("if (session.getStateSubroutineAfterCall()==STATE_EXIT){");
						indent();
						println("if (true) "+"return LABEL_EXIT;  //ABORT");
						unindent();
						println("}");
					}
					
				}
			}
			_t = __t85;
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
	
	/**
	 * CALL inside dead code: the prefix and arguments are consumed, but only a comment is written.
	 */
	public final void calldeadst(AST _t) throws RecognitionException {
		
		AST calldeadst_AST_in = (AST)_t;
		AST t = null;
		AST b = null;
		
		String args="";
		String preargs="";
		
		
		
		try {      // for error handling
			AST __t89 = _t;
			t = _t==ASTNULL ? null :(AST)_t;
			match(_t,82);
			_t = _t.getFirstChild();
			b = _t;
			match(_t,77);
			_t = _t.getNextSibling();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 25:
			{
				AST tmp15_AST = null;
				tmp15_AST = _t==ASTNULL ? null :(AST)_t;
				match(_t,25);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					preargs="*";
				}
				break;
			}
			case 27:
			{
				AST tmp16_AST = null;
				tmp16_AST = _t==ASTNULL ? null :(AST)_t;
				match(_t,27);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					preargs="!";
				}
				break;
			}
			case 59:
			{
				AST tmp17_AST = null;
				tmp17_AST = _t==ASTNULL ? null :(AST)_t;
				match(_t,59);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					preargs="-";
				}
				break;
			}
			case 306:
			{
				AST tmp18_AST = null;
				tmp18_AST = _t==ASTNULL ? null :(AST)_t;
				match(_t,306);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					preargs="$";
				}
				break;
			}
			case 3:
			case 30:
			case 67:
			case 70:
			case 73:
			case 76:
			case 132:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			args=callargs(_t);
			_t = _retTree;
			if ( inputState.guessing==0 ) {
				String nameVar=BasicConvert.convertName(b.getText());
				println("//cancel deadcode -> CALL " + b.getText() + "(" + args +  ")");
			}
			while ( true ) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==30||_t.getType()==67)) {
					commentinst(_t);
					_t = _retTree;
				} else {
					break;
				}
				
			}
			_t = __t89;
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
	
	/**
	 * CALLJ expression: builds "CALLJ(class,method,cb,short" and returns it without a closing
	 * parenthesis, which the caller must add. Without the optional 104 clause, the short-name part
	 * is the text "null".
	 */
	public final String  calljst(AST _t) throws RecognitionException {
		String sb=null;
		
		AST calljst_AST_in = (AST)_t;
		AST t = null;
		AST cad = null;
		
		ExprType cb=new ExprType("null", 0);
		ExprType method=new ExprType("null", 0);
		ExprType namecls=new ExprType("null", 0);
		ExprType nshort=new ExprType("null", 0);
		
		
		
		try {      // for error handling
			AST __t92 = _t;
			t = _t==ASTNULL ? null :(AST)_t;
			match(_t,103);
			_t = _t.getFirstChild();
			namecls=expression(_t);
			_t = _retTree;
			method=expression(_t);
			_t = _retTree;
			cb=expression(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 104:
			{
				cad = _t;
				match(_t,104);
				_t = _t.getNextSibling();
				nshort=identifier(_t);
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
			if ( inputState.guessing==0 ) {
				StringBuffer sbCALLJ = new StringBuffer();
				sbCALLJ.append("CALLJ(");
				sbCALLJ.append(namecls.getStr());
				sbCALLJ.append(',');
				sbCALLJ.append(method.getStr());
				sbCALLJ.append(',');
				sbCALLJ.append(cb.getStr());
				sbCALLJ.append(',');
				sbCALLJ.append(nshort.getStr());
				sb=sbCALLJ.toString();
			}
			_t = __t92;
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
		return sb;
	}
	
	}
