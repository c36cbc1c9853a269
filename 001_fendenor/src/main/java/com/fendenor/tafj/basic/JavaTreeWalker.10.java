package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import com.fendenor.tafj.basic.intern.ExprType;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.common.util.BasicConvert;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tree walker that emits Java source text for statement, insert, precompile, EQU, COMMON and DEFC
 * nodes; output goes to sbCourant through println, except while an $INSERT body is being captured
 * into its own buffer.
 */
public class JavaTreeWalker extends TreeParser       implements JavaTreeWalkerTokenTypes ,JavaTreeWalkerTypeInt
 {
  Analyser analyser;
  TreeWalker commonTreeWalker;
  
	int indentation=0;
	public StringBuffer sbCourant = new StringBuffer(1024);
	/**
	 * One saved outer buffer per open $INSERT nesting level, indexed by depth; more than ten
	 * nested levels would overflow this array.
	 */
	private StringBuffer[] saveInsertTable = new StringBuffer[10];
	int depth = 0;
	boolean lineNumer = false;
	 private Vector arguments = new Vector();
	 private Hashtable inserts = new Hashtable();
	 private Hashtable<String,String> constants = new Hashtable<String,String>();
	 private boolean modeInsert = false;
	 private boolean badInsert = false;
	 private boolean inDef = false;
	 /**
	  * Counts open statement lists so break and continue can be checked against an enclosing loop
	  * body; statementList raises it on entry and lowers it only on a successful, non-guessing
	  * exit.
	  */
	 private int inLoopOKBreak = 0;
	 private boolean withBreakOn = false;
	 private boolean withContinueOn = false;
	 public static final BitSet _tokenSet_0;

	   public final void statementList(AST _t,
	 		TreeWalkerParams  param
	) throws RecognitionException {
	  		
	  		AST statementList_AST_in = null;
	  		statementList_AST_in = (_t == ASTNULL) ? null : (AST)_t;
	  		// Incremented even while guessing or when matching fails, whereas the matching
	  		// decrement at line 73 only runs on success with guessing off, so a failed or
	  		// speculative walk leaves the count raised.
	  		inLoopOKBreak++;
	  		if (param.getNewLabel() != null) {
	  			doLabel(param);
	  		}
	  		
	  		try {      // for error handling
	  			AST __t2436 = _t;
	  			AST tmp151_AST_in = (AST)_t;
	  			match(_t,78);
	  			_t = _t.getFirstChild();
	  			{
	  			_loop2439:
	  			do {
	  				if (_t==null) _t=ASTNULL;
	  				// Token 93 is a label and _tokenSet_0 holds the statement starts; any other
	  				// child ends the list.
	  				if ((_t.getType()==93)) {
	  					label(_t);
	  					_t = _retTree;
	  				}
	  				else if ((_tokenSet_0.member(_t.getType()))) {
	  					statement(_t);
	  					_t = _retTree;
	  				}
	  				else {
	  					break _loop2439;
	  				}
	  				
	  			} while (true);
	  			}
	  			// Return to the list node itself so the walk resumes at its next sibling instead
	  			// of inside its children.
	  			_t = __t2436;
	  			_t = _t.getNextSibling();
	  			if( inputState.guessing==0 ) {
	  					inLoopOKBreak--;
	  					// At grammar levels other than 0, the break and continue flags are cleared
	  					// when a statement list closes, so they do not leak into the following
	  					// block.
	  					if (analyser.getGrammarLevel() != 0) {
	  						withBreakOn = false;withContinueOn=false;
	  					}	  				
	  			}
	  		}
	  		catch (RecognitionException ex) {
	  			// Outside guessing mode the error is reported and the node skipped so translation
	  			// can go on; during a syntactic guess it is rethrown so the guess fails.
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
	 * Same walk as statementList, but it leaves inLoopOKBreak and the break/continue flags
	 * untouched, so the list does not count as a new loop scope.
	 */
	public final void statementListSP(AST _t,
	 	TreeWalkerParams param
	) throws RecognitionException {
	  		
	  		AST statementListSP_AST_in = null;
	  		statementListSP_AST_in = (_t == ASTNULL) ? null : (AST)_t;
	  		
	  		if (param.getNewLabel() != null) {
	  			doLabel(param);
	  		}
	  		
	  		try {      // for error handling
	  			AST __t2442 = _t;
	  			AST tmp152_AST_in = (AST)_t;
	  			match(_t,78);
	  			_t = _t.getFirstChild();
	  			{
	  			_loop2444:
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
	  					break _loop2444;
	  				}
	  				
	  			} while (true);
	  			}
	  			_t = __t2442;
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
	  	
	  	public final void stopinsertst(AST _t) throws RecognitionException {
	  		
	  		AST stopinsertst_AST_in = null;
	  		stopinsertst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
	  		
	  		// if level = 0 => STOP
	  		// other level => update stringbuffer
	  		ExprType type0 = new ExprType("null",0);
	  		
	  		// Insert mode is turned off before the children are walked, but only when closing the
	  		// outermost insert (depth 1) at a non-zero grammar level.
	  		if(analyser.getGrammarLevel() != 0 && depth == 1) {
	  			modeInsert = false;
	  		}
	  		
	  		try {      // for error handling
	  			AST __t2458 = _t;
	  			AST tmp153_AST_in = (AST)_t;
	  			match(_t,101);
	  			_t = _t.getFirstChild();
	  			// The node has four expression children; only the last one, the insert name, is
	  			// used below.
	  			ExprType type1 = expression(_t);
	  			_t = _retTree;
	  			ExprType type2 = expression(_t);
	  			_t = _retTree;
	  			ExprType type3 = expression(_t);
	  			_t = _retTree;
	  			ExprType type = expression(_t);
	  			_t = _retTree;
	  			_t = __t2458;
	  			_t = _t.getNextSibling();
	  			if( inputState.guessing==0 ) {
	  				
	  				// At grammar level 0 only a marker comment is written and the insert frame
	  				// popped; depth and buffers are not touched.
	  				if(analyser.getGrammarLevel() == 0) {
	  					println("//STOP $INSERT " + type);
	  					commonTreeWalker.pop();
	  					modeInsert = false;
	  					
	  				} else { 
	  					commonTreeWalker.pop();
	  					// Depth drops first because saveInsertTable[depth] holds the buffer that
	  					// was current before this insert opened.
	  					depth--;
	  					// A bad insert is pasted inline: the outer buffer gets an indented marker
	  					// comment followed by the captured text, and becomes current again.
	  					if (badInsert) {
	  						for (int i =0 ; i < indentation; i++) {
	  							saveInsertTable[depth].append(' ');
	  						}
	  						saveInsertTable[depth].append("// $INSERT " +  type.getStr() +  "\r\n");
	  						saveInsertTable[depth].append(sbCourant.toString());
	  						sbCourant = saveInsertTable[depth];//recupere le stringbuffer hors INSERT
	  						saveInsertTable[depth] = null;
	  						
	  					} else {
	  						// The first captured body for a name wins; later inserts with the same
	  						// name keep the stored text and only emit a call.
	  						if(!inserts.containsKey(type.getStr())) {
	  							inserts.put(type.getStr(),new StringBuffer(sbCourant.toString()));
	  						}
	  						sbCourant = saveInsertTable[depth];//recupere le stringbuffer hors INSERT
	  						saveInsertTable[depth] = null;
	  						// lineNumer is raised only while the INSERT_ call line is printed, so
	  						// that single line is handled as a numbered line.
	  						lineNumer = true;
	  						
	  						// Component builds get no call line; the captured body stays in
	  						// inserts only.
	  						if(!analyser.isComponent)println("INSERT_"+type+"();  // $INSERT "+type);
	  							
	  						lineNumer = false;
	  					}
	  					// The bad-insert flag is kept across nested inserts and cleared only once
	  					// the outermost one has closed.
	  					if (depth == 0) badInsert = false;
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
	  	
	public final void precompiledef(AST _t) throws RecognitionException {
		
		AST precompiledef_AST_in = null;
		precompiledef_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType ch = new ExprType();
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 35:
			{
				AST __t2461 = _t;
				AST tmp154_AST_in = (AST)_t;
				match(_t,35);
				_t = _t.getFirstChild();
				ch = identifier(_t);
				_t = _retTree;
		  		if( inputState.guessing==0 ) {
		  			// Only the _WIN32 symbol is translated, into a runtime check on
		  			// Constants.isWindows; any other symbol produces no output, and inDef stays
		  			// false.
		  			if (ch.getStr().equals("_WIN32")){
		  	  			println("// #ifdef WIN32");
		  	  			println("if(Constants.isWindows){");
		  	  			inDef = true;
		  				}
		  		}
				_t = __t2461;
				_t = _t.getNextSibling();
				break;
			}
			case 36:
			{
				AST __t2463 = _t;
				AST tmp155_AST_in = (AST)_t;
				match(_t,36);
				_t = _t.getFirstChild();
				ch = identifier(_t);
				_t = _retTree;
		  		if( inputState.guessing==0 ) {
		  			if (ch.getStr().equals("_WIN32")){
		  	  			println("// #ifndef WIN32");
		  	  			println("if(!Constants.isWindows){");
		  	  			inDef = true;
		  				}
		  		}
				_t = __t2463;
				_t = _t.getNextSibling();
				break;
			}
			case 37:
			{
				AST __t2465 = _t;
				AST tmp156_AST_in = (AST)_t;
				match(_t,37);
				_t = _t.getFirstChild();
				if( inputState.guessing==0 ) {
					// #else and #endif produce output only inside a translated _WIN32 block;
					// #endif also ends that block, so an unmatched #else or #endif prints nothing.
					if(inDef) {
							println("// #else of WIN32");
							println("}else{");
						
					}
				}
				_t = __t2465;
				_t = _t.getNextSibling();
				break;
			}
			case 38:
			{
				AST __t2466 = _t;
				AST tmp157_AST_in = (AST)_t;
				match(_t,38);
				_t = _t.getFirstChild();
				if( inputState.guessing==0 ) {
					if(inDef) {
							println("// #endif of WIN32");
							println("}");
							inDef = false;
						
					}
				}
				_t = __t2466;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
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
	
	/**
	 * Walks an EQU list: each entry is an identifier followed by LIT (152) and an expression, or
	 * TO (96) and a real, integer, string or expression, optionally followed by comments.
	 */
	public final void equatest(AST _t) throws RecognitionException {
		
		AST equatest_AST_in = null;
		equatest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType ch = new ExprType("null",0);
		ExprType valeur = new ExprType("null",0);
		ExprType valeurlit = new ExprType("null",0);
		ExprType ch1 = new ExprType("null",0);
		ExprType ch2 = new ExprType("null",0);
		ExprType ch3 = new ExprType("null",0);
		
		String macro = "";
		String flp = "";
		
		try {      // for error handling
			AST __t2470 = _t;
			AST tmp162_AST_in = (AST)_t;
			match(_t,151);
			_t = _t.getFirstChild();
			{
			_loop2472:
			do {
				if (_t==null) _t=ASTNULL;
				if (((_t.getType()==70) || (_t.getType()==73))) {
					ch = identifier(_t);
					_t = _retTree;
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 152:
					{
						AST tmp163_AST_in = (AST)_t;
						match(_t,152);
						_t = _t.getNextSibling();
						ch1 = expression(_t);
						_t = _retTree;
				  		if( inputState.guessing==0 ) {
							macro += "/* MACRO : "+ch.getStr() +" EQU LIT : " +ch1.getStr()+"*/ "; 
							
						}	
						break;
					}
					case 96:
					{
						AST tmp164_AST_in = (AST)_t;
						match(_t,96);
						_t = _t.getNextSibling();
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case 181:
						{
							ch2 = real(_t);
							_t = _retTree;
				      		if( inputState.guessing==0 ) {
				      		  	// In component builds a literal EQU becomes a static final field
				      		  	// stored in constants by name, so a later EQU with the same name
				      		  	// replaces the earlier one; inside an insert no field is made.
				      		  	if(analyser.isComponent) {
				      			  	if(!modeInsert) {
					      		  	  	String nameConstantVar = ch.getStr();
					      		  	  	// The null!=null?...: wrapper keeps the field from being a
					      		  	  	// compile-time constant expression, so javac will not
					      		  	  	// inline its value into other classes; for example, a
					      		  	  	// value of 5 gives "= null!=null?0: 5;".
					      		  	  	constants.put(nameConstantVar,"public static final PreciseDecimal "+nameConstantVar+" = null!=null?null: "+ ch2.getStr()+ ";"  );
				      				}
				      			} else {
				      				macro += "/* MACRO : "+ch.getStr() +" EQU TO : " +ch2.getStr()+"*/ "; 
				      			}	
				      		}
							break;
						}
						case 76:
						{
							ch3 = expression(_t);
							_t = _retTree;
				      		if( inputState.guessing==0 ) {
				      		  	if(analyser.isComponent) {
				      		  		// A component EQU whose value is an expression produces
				      		  		// neither a field nor a comment, and also drops any LIT
				      		  		// comment still pending in macro.
				      		  		macro = "";
				      		  	} else {
				      				macro += "/* MACRO : "+ch.getStr() +" EQU TO : " +ch3.getStr()+"*/ "; 
				      			}	
				      		}
							break;
						}
						case 71:
						{
							valeur = integer(_t);
							_t = _retTree;
				      		if( inputState.guessing==0 ) {
				      		  	if(analyser.isComponent) {
				      			  	if(!modeInsert) {
					      		  	  	String nameConstantVar = ch.getStr();
					      		  	  	constants.put(nameConstantVar,"public static final int "+nameConstantVar+" = null!=null?0: "+ valeur.getStr()+ ";"  );
				      				}
				      			} else {
				      				macro += "/* MACRO : "+ch.getStr() +" EQU TO : " +valeur.getStr()+"*/ "; 
				      			}	
				      		}
							break;
						}
						case 72:
						{
							valeurlit = string(_t);
							_t = _retTree;
				      		if( inputState.guessing==0 ) {
				      		  	if(analyser.isComponent) {
				      			  	if(!modeInsert) {
					      		  	  	String nameConstantVar = ch.getStr();
					      		  	  	// String-type EQUs pick the Java field type from the
					      		  	  	// literal's ExprType code: 8 gives IntAndKey, 10 gives
					      		  	  	// String[], and any other code gives String.
					      		  	  	if (valeurlit.getType() == 8) {
					      		  			constants.put(nameConstantVar,"public static final IntAndKey "+nameConstantVar+" = null!=null?null: "+ valeurlit.getStr()+ ";"  );
					      		  	  	} else if (valeurlit.getType() == 10){
					      		  			constants.put(nameConstantVar,"public static final String[] "+nameConstantVar+" = null!=null?null: "+ valeurlit.getStr()+ ";"  );
					      		  	  	} else {
					      		  			constants.put(nameConstantVar,"public static final String "+nameConstantVar+" = null!=null?\"\": "+ valeurlit.getStr()+ ";"  );
					      		  		}
					      		  	  		
				      				}
				      			} else {
				      				macro += "/* MACRO : "+ch.getStr() +" EQU TO : " +valeurlit.getStr()+"*/ "; 
				      			}	
				      		}
							break;
						}
						default:
						{
							throw new NoViableAltException(_t);
						}
						}
						}
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					}
				   	// The pending macro comment is flushed after each entry, before its trailing
				   	// comments, so each EQU gets at most one comment line.
				   	if(inputState.guessing==0) {  
				   		if (macro.length() > 0) {
				   			println(macro);
				   			macro = "";
				   		}
				   	}	
					{
					_loop2475:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==30||_t.getType()==67)) {
							commentst(_t);
							_t = _retTree;
						}
						else {
							break _loop2475;
						}
						
					} while (true);
					}
				}
				else {
					break _loop2472;
				}
				
			} while (true);
			}
			_t = __t2470;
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
	
	public final void commonst(AST _t) throws RecognitionException {
		
		AST commonst_AST_in = null;
		commonst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST ch = null;
		AST exp = null;
		ExprType res = new ExprType("null",0);
		String macro = "";
		
		
		int nb=0;
		// Used when the COMMON statement names no group between the delimiters (token 58).
		String  commonGroupOfPrimaryExpression = "DEFAULT";
		Vector dimen = new Vector();
		
		try {      // for error handling
			AST __t2493 = _t;
			AST tmp169_AST_in = (AST)_t;
			match(_t,120);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 58:
			{
				AST tmp170_AST_in = (AST)_t;
				match(_t,58);
				_t = _t.getNextSibling();
				AST tmp171_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				primaryExpression(_t);
				_t = _retTree;
				AST tmp172_AST_in = (AST)_t;
				match(_t,58);
				_t = _t.getNextSibling();
	      		if( inputState.guessing==0 ) {
	      			// The group name is taken from the raw text of the primary expression node,
	      			// not from its translated form.
	      			commonGroupOfPrimaryExpression = tmp171_AST_in.getText();
 	      		}
				break;
			}
			case 30:
			case 67:
			case 70:
			case 73:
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
			int _cnt2499=0;
			_loop2499:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 70:
				{
					ch = (_t==null) ? null : (AST)_t;
					match(_t,70);
					_t = _t.getNextSibling();
		        	if(inputState.guessing==0) {  
									String nameVar = ch.getText();
									// Names missing from the variable table produce no output.
									if(analyser.getListVariable().getVariableTable().containsKey(nameVar)){
										String varName = BasicConvert.convertNameVar(nameVar);
										VariableData data = (VariableData)analyser.getListVariable().getVariableTable().get(nameVar);
										String strComment = "";
										// An already initialised common has its fetch code
										// commented out; otherwise the code is commented out only
										// if the variable is neither read nor written. Component
										// builds never comment it out, and never emit fetch code
										// either.
										if (data.getCommonInit()) {
											println("// already initialized");
											strComment = "//";
										} else {
											strComment = data.isUsed() || data.isWrite() ? "" : "//";
										}
										strComment = (analyser.isComponent ? "" : strComment ) ;
										if(!analyser.isComponent) {
											String getLine = varName + " = "
											+ "session.getCommonNamed(\"" + commonGroupOfPrimaryExpression + "\","	+ data.pos() + ", " + "\"" + nameVar + "\"" + ");";
											println(strComment + "if (" + varName + " == null) {");
											println(strComment + "   " + getLine);
											println(strComment + "}");
										}
										// Group and index are recorded even when no fetch code is
										// printed, so later code can locate the variable in the
										// named common.
										data.setCommonGroup(commonGroupOfPrimaryExpression);
										data.setCommonIdx(data.pos());
									}
							}
					break;
				}
				case 73:
				{
					AST __t2500 = _t;
					exp = (_t==ASTNULL) ? null : (AST)_t;
					match(_t,73);
					_t = _t.getFirstChild();
			        	if(inputState.guessing==0) {  
				        	// The dimension list is reset for each dimensioned variable but kept
				        	// in guessing mode, where it is also never filled.
				        	dimen.removeAllElements();
			        	}
				        nb=0;
				        
					{
					_loop2502:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==76)) {
							res = expression(_t);
							_t = _retTree;
				        	if(inputState.guessing==0) {  
				        		dimen.addElement(res.getStr());
				            }
							nb++;
						}
						else {
							break _loop2502;
						}
						
					} while (true);
					}
					// A dimensioned common needs at least one dimension expression.
					if ( !(nb>=1) ) throw new NoViableAltException(_t);
					_t = __t2500;
					_t = _t.getNextSibling();
			        	if(inputState.guessing==0) {  
			        		String nameVar = exp.getText();
			        		VariableData data = (VariableData)analyser.getListVariable().getVariableTable().get(nameVar);
			        		if(data != null) {
			        			String varName = BasicConvert.convertNameVar(nameVar);
								StringBuffer macro1 = new StringBuffer("");
								macro1.append("DIM(").append(varName);
								for (int i = 0;i<dimen.size();i++) {
									macro1.append(", ");
									String dim = (String)dimen.elementAt(i);
									// In component builds a dimension that is not an integer
									// literal is replaced by 500, so DIM always receives a number.
									if (analyser.isComponent) {
										try{
											int xx = Integer.parseInt(dim);
										}catch(NumberFormatException e) {
											dim = "500";
										}
									}
									macro1.append(dim);
								}
								macro1.append(" )");
								String strComment = "";
								// an already initialized common that is used gets fetched and dimensioned unconditionally
								boolean alreadyUsed = false;
								if (data.getCommonInit()) {
									if (data.isUsed()) {
										alreadyUsed = true;
									}
									println("// already initialized");
									strComment = "//";
								} else {
									strComment = data.isUsed() || data.isWrite() ? "" : "//";
								}
								String macro1String = macro1.toString();
								data.commonInitString = macro1String;
								data.setCommonGroup(commonGroupOfPrimaryExpression);
								data.setCommonIdx(data.pos());
								if(!analyser.isComponent) {
									String getLine = varName + " = "
									+ "session.getCommonNamed(\"" + commonGroupOfPrimaryExpression + "\","	+ data.pos() + ","+ varName + ", \"" + nameVar+ "\");";
									// A common that is already initialised but used is always
									// fetched and re-dimensioned; _commonWasNull records whether
									// this fetch created it, so only a freshly created array has
									// its init flag cleared.
									if (alreadyUsed) {
										println("if (" + varName + " == null) {");
										println("    " + getLine);
										println("    _commonWasNull = true;");
										println("}");
										println(macro1String + ";");
										println("");
										println("if (_commonWasNull) {");
										println("    " + varName + ".setNeedCommonInit(false);");
										println("    _commonWasNull = false; // Reset for next one");
										println("}");
									} else {
										println(strComment + "if (" + varName + " == null) {");
										println(strComment + "    " + getLine);
										// Otherwise the DIM runs only on a freshly fetched common
										// that still asks for initialisation.
										println(strComment + "    if (" + varName + ".getNeedCommonInit()) " +  macro1String + ";");
										println(strComment + "    " + varName + ".setNeedCommonInit(false);");
										println(strComment + "}");
									}
								}
			        		}
			            	}
					break;
				}
				case 30:
				case 67:
				{
					commentinst(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					// The loop needs at least one variable or comment; after that, any other token
					// ends it.
					if ( _cnt2499>=1 ) { break _loop2499; } else {throw new NoViableAltException(_t);}
				}
				}
				_cnt2499++;
			} while (true);
			}
			_t = __t2493;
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
	
	public final void defcest(AST _t) throws RecognitionException {
		
		AST defcest_AST_in = null;
		defcest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST ch = null;
		ExprType result = null;
		
		int nb=0;

		
		try {      // for error handling
			AST __t2521 = _t;
			AST tmp224_AST_in = (AST)_t;
			match(_t,131);
			_t = _t.getFirstChild();
			AST tmp225_AST_in = (AST)_t;
			match(_t,70);
			ch = (AST)_t;
			_t = _t.getNextSibling();
			{
			_loop2524:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==76)) {
					result = expression(_t);
					_t = _retTree;
			    	if(inputState.guessing==0) {  
		        		nb++;
		           	}
				}
				else {
					break _loop2524;
				}
				
			} while (true);
			}
			_t = __t2521;
			_t = _t.getNextSibling();
			if( inputState.guessing==0 ) {
				// The arguments field is printed as is; the expressions walked above are only
				// counted and are never added to it.
				println("// DEFCE "+ch.getText()+"("+arguments+")");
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
	
	public final void defcst(AST _t) throws RecognitionException {
		
		AST defcst_AST_in = null;
		defcst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST ch1 = null;
		AST ch2 = null;
		ExprType result = null;
		
		int nb = 0;

		
		try {      // for error handling
			AST __t2528 = _t;
			AST tmp231_AST_in = (AST)_t;
			match(_t,134);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 70:
			{
				ch1 = (AST)_t;
				match(_t,70);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ch2 = (AST)_t;
			match(_t,70);
			_t = _t.getNextSibling();
			{
			_loop2532:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==76)) {
					result = expression(_t);
					_t = _retTree;
			    	if(inputState.guessing==0) {  
						nb++;
			        }
				}
				else {
					break _loop2532;
				}
				
			} while (true);
			}
			_t = __t2528;
			_t = _t.getNextSibling();
			if( inputState.guessing==0 ) {
								
				// The first identifier is the return type; with none, void is printed. The default
				// branch above rejects a missing type, though, so the void line is only reached if
				// ch1 stays null some other way.
				if (ch1 == null)
					println("// DEFC void "+ ch2.getText()+ "("+arguments+")");
				else
					println("// DEFC "+ ch1.getText()+ " " + ch2.getText()+ "("+arguments+")");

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
