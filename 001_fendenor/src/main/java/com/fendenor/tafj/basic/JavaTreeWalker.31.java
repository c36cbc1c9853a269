package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import com.fendenor.tafj.basic.intern.ExprType;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.common.util.BasicConvert;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Generator of the JAVA code.
 */
public class JavaTreeWalker extends TreeParser       implements JavaTreeWalkerTokenTypes,JavaTreeWalkerTypeInt {
    public  static final List<String> nativeComponents = new ArrayList<String>();
    Hashtable sys_functions = new Hashtable();

        private boolean bConcatMode = false;
        private boolean bConcatModeInfer = false;
        private String  sOperatorsPrefix = "op_";
        private String iTypeCode = null;
 
              Analyser analyser;


	/**
	 * Translates a function-call node (type 77) into Java source text. Each argument is an
	 * expression child (type 76); the generated call is returned in the ExprType string and
	 * _retTree is left on the node after the call. Concat flags are saved and cleared so that
	 * arguments are not generated in the caller's concatenation mode.
	 */
	protected final ExprType  function(AST _t) throws RecognitionException {
		ExprType etype;
		
		AST function_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST id_AST = null;
		
		// Save & reset bConcatMode
		boolean bConcatModeSaved   = bConcatMode;
		boolean bConcatModeInferSaved = bConcatModeInfer;
		bConcatMode = false;
		bConcatModeInfer = false;
		etype = new ExprType();
		ExprType exp = null;
		Vector params = new Vector();
		
		try {      // for error handling
			id_AST = (AST)_t;
			// The node must be a function node; otherwise the recognition error is reported and
			// the walk moves on.
			match(_t,77);
			_t = _t.getFirstChild();
			_loop856:
			do {
				// Mapping a null child to ASTNULL lets the loop test a type instead of
				// dereferencing null when the argument list ends.
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==76)) {
					exp=expression(_t);
					_t = _retTree;
					
					// While the parser is guessing, only the tree is consumed and no code is
					// gathered.
					if ( inputState.guessing==0 ) {
						params.addElement(exp.getStr());
					}
				}
				else {
					break _loop856;
				}
				
			} while (true);
			// Resuming from the function node's sibling skips its whole subtree, whatever the
			// argument loop consumed.
			_t = function_AST_in.getNextSibling();
			if ( inputState.guessing==0 ) {
				String[] paramsTab = new String[params.size()];
				params.copyInto(paramsTab);
				
					// Names found in sys_functions get custom code per function number; any other
					// name is resolved as a component or user function below.
					if (sys_functions.containsKey((id_AST.getText())) )
				{
					int sysFunc = ((Integer) sys_functions.get(id_AST.getText()))
								.intValue();
					switch (sysFunc)
					{
						case 9:
						case 172:
							{
	                        etype.setType(5);
	                                        StringBuffer code = new StringBuffer();
	                                        // With exactly two arguments the first two become
	                                        // screen coordinates. With any other count only the
	                                        // first argument is used, so a call with no arguments
	                                        // fails on paramsTab[0].
	                                        if (paramsTab.length == 2)
		                                {
		                                        code.append("positionScreenAt(");
		                                        code.append(paramsTab[0]);
		                                        code.append(", ");
		                                        code.append(paramsTab[1]);
	                                        }
	                                        else
	                                        {
		                                        code.append("getEscapeSequence(");
		                                        code.append(paramsTab[0]);
	                                        }
	                                        code.append(")");
	                                        etype.setStr(code.toString());
								break;
							}

						case 173:
							{
								etype.setType(5);
	                                        StringBuffer code = new StringBuffer();
	                                        // This output starts at the second argument, drops the
	                                        // first one and adds no call name or parentheses. Up
	                                        // to three more arguments follow, so with five
	                                        // arguments it gives "p1, p2, p3, p4".
	                                        code.append(paramsTab[1]);
	                                        if (paramsTab.length > 2)
		                                {
		                                        code.append(", ");
		                                        code.append(paramsTab[2]);
	                                        }
	                                        if (paramsTab.length > 3)
		                                {
		                                        code.append(", ");
		                                        code.append(paramsTab[3]);
	                                        }
	                                        if (paramsTab.length > 4)
		                                {
		                                        code.append(", ");
		                                        code.append(paramsTab[4]);
	                                        }
	                                        etype.setStr(code.toString());
								break;
							}

						case 174:
							{
								etype.setType(5);
	                                        StringBuffer code = new StringBuffer();
                                                        if (analyser.isModeIDesc())
                                                        {
                                                            code.append(sOperatorsPrefix+"get(");
                                                        }
                                                        else
                                                        {
                                                            code.append("get(");
                                                        }
                                        // The index i tracks the optional third and fourth
                                        // arguments, so at most four arguments reach get(). With
                                        // three arguments it yields "get(p0, p1, p2)".
                                        int i = 2;
                                        code.append(paramsTab[0]);
	                                        code.append(", ");
	                                        code.append(paramsTab[1]);
	                                        if (paramsTab.length > i)
		                                {
		                                        code.append(", ");
		                                        code.append(paramsTab[i]);
		                                        i++;
	                                        }
	                                        if (paramsTab.length > i)
		                                {
		                                        code.append(", ");
		                                        code.append(paramsTab[i]);
		                                        i++;
	                                        }
	                                        code.append(")");
	                                        etype.setStr(code.toString());
								break;
							}

						case 175:
							{
								etype.setType(5);
	                                        StringBuffer code = new StringBuffer();
	                                        code.append(paramsTab[0]);
	                                        code.append(", new jPosition(");
	                                        code.append(paramsTab[1]);
	                                        // An argument written as the literal 0 is left out of
	                                        // the jPosition constructor. For example, (a, b, 0, 5)
	                                        // becomes "a, new jPosition(b, 5)".
	                                        if (paramsTab.length > 2 && !paramsTab[2].equals("0"))
		                                {
		                                        code.append(", ");
		                                        code.append(paramsTab[2]);
	                                        }
	                                        if (paramsTab.length > 3 && !paramsTab[3].equals("0"))
		                                {
		                                        code.append(", ");
		                                        code.append(paramsTab[3]);
	                                        }
	                                        code.append(")");
	                                        etype.setStr(code.toString());
								break;
							}

						case 176:
							{
								etype.setType(5);
								StringBuffer code = new StringBuffer();
							    
							    // A quoted string literal in first position is wrapped by
							    // jVarFactory.get so that the generated call receives a variable
							    // rather than a bare string.
							    if (paramsTab[0].startsWith("\"")) 
							    {
                                    paramsTab[0] = "jVarFactory.get(" + paramsTab[0] + ")";
                                }
							    
							    int nbParams = 0;
                            	if (analyser.isModeIDesc())
                            	{
	                                // In I-descriptor mode the prefix is chosen from iTypeCode. A
	                                // bracketed code with at most two comma-separated parts
	                                // selects substrings. More parts select field, which needs
	                                // four value arguments, so nbParams is set to 4. When
	                                // iTypeCode has no bracket, no call name is written at all.
	                                if (iTypeCode.indexOf("[") != -1)
	                                {
	                                	StringTokenizer st = new StringTokenizer(iTypeCode,",");
	                                	int nbTokens = st.countTokens();
	                                	if (nbTokens <= 2)
	                                		code.append(sOperatorsPrefix + "substrings(");
	                                	else
	                                	{
	                                		code.append(sOperatorsPrefix + "field(");
	                                		nbParams = 4;
	                                	}
	                                }
								}
                            	else
								{
									code.append("fGet(");
								}
							    
								int iEffParam = 0;
								code.append(paramsTab[0]);
							    code.append(", ");
							    code.append(paramsTab[1]);
							    
							    iEffParam = 2;
							    if (paramsTab.length > 2 && !paramsTab[2].equals("0"))
							    {
							    	code.append(", ");
							    	// In I-descriptor mode the quoted '0' is replaced by an empty
							    	// quoted string instead of being passed on.
							    	if( analyser.isModeIDesc() && paramsTab[2].equals("'0'") )
                                		code.append("''");
									else
							    		code.append(paramsTab[2]);
							    	iEffParam ++;
								}
							    
							    // The fourth argument is never passed in I-descriptor mode. A
							    // literal 0 is also omitted in the other mode.
							    if (paramsTab.length > 3 && !analyser.isModeIDesc() && !paramsTab[3].equals("0"))
							    {
							    	code.append(", ");
							    	code.append(paramsTab[3]);
							    	iEffParam ++;
							    }
								// Only for field: argument slots that are still missing are padded
								// with '-2147483648' up to four. For example, field(a, b, c)
								// becomes field(a, b, c, '-2147483648').
								if (analyser.isModeIDesc() && iEffParam < 4 && nbParams != 0)
                                {
                                        for(int i = iEffParam ; i < 4 ; i++)
                                            code.append(", '-2147483648'");

                                }
								
							    code.append(")");
								etype.setStr(code.toString());							
		                                                analyser.traceDebugDeveloper(true, "case BasicConstants.SUBB_FUNCTION " + code, 
		                                                                             (BasicAST) id_AST);
								break;
							}

						default:
							{
                 				// The result type comes from the analyser. In I-descriptor mode
                 				// the name is lower-cased and given the operator prefix, for
                 				// example op_len for LEN.
                 				etype.setType(analyser.functionGetType(id_AST.getText()));

    				            StringBuffer code = new StringBuffer();
    				            if (analyser.isModeIDesc())
                                {
                                    code.append(sOperatorsPrefix).append(id_AST.getText().toLowerCase());
                                }
                                else
                                {
                                    code.append(id_AST.getText());
                                }
                                code.append("(");
    				            for( int i=0; i<paramsTab.length; i++ )
								{ 
								  code.append(paramsTab[i]); 
								  if( i+1<paramsTab.length )
								  { 
									code.append(',');
								  }
								}
						          // Any FIELD-prefixed function in I-descriptor mode is padded
						          // with '-2147483648' up to four arguments. When there is at
						          // least one argument, each pad is appended after the normal
						          // comma list.
						          if (analyser.isModeIDesc() && id_AST.getText().startsWith("FIELD"))
						          {
						                  for(int i = paramsTab.length ; i < 4 ; i++)
						                      code.append(", '-2147483648'");
						  
						          }
						          code.append(')');
								etype.setStr(code.toString());							
								
								break;
							}

					}
				}
				else
				{
					StringBuffer code = new StringBuffer();
                   	String sComponent = analyser.getComponentForFunction(id_AST.getText());
                    if (sComponent != null) {
                        int idx = -1;
					    etype.setType(5);
					    // The text to strip is either "self." (five characters) or the component
					    // name plus its dot separator. The rest becomes the method name, with any
					    // further dots turned into underscores.
					    if (id_AST.getText().startsWith("self.")) {
					        idx = 5;
					    }
					    else { 
    					    idx = sComponent.length() + 1;
					    }
					    String func_name = id_AST.getText().substring(idx);

        	            func_name = func_name.replace('.', '_');
                        if (analyser.isModeExpr())
                        {
                            code.append("jrt."); 
                        }
    					// A registered native component is called directly as Component.func. Any
    					// other component is reached through its getter, getComponent().func.
    					if (nativeComponents.contains(sComponent.replace('_','.')))
    					    code.append(sComponent).append(".").append(func_name);
    					else 
    					    code.append("get")
						    .append(sComponent).append("().").append(func_name);
                    }
					else
					{
					    etype.setType(5);
					    String sFuncName = BasicConvert.convertName(id_AST.getText());
					    // Only functions listed in listFunctionsBasicJBase keep the plain
					    // converted name. Every other function gets an "f" prefix.
					    if (!analyser.listFunctionsBasicJBase.containsKey(id_AST.getText()))
                        {
                            code.append("f");
                        }
						code.append(sFuncName);
					}
					code.append('(') ;
					for( int i=0; i<paramsTab.length; i++ )
					{ code.append(paramsTab[i]); if( i+1<paramsTab.length )            { code.append(',') ; } }
					code.append(')') ;
					etype.setStr(code.toString());				
				}

				// Restore bConcatMode
				bConcatMode = bConcatModeSaved;		
				bConcatModeInfer = bConcatModeInferSaved;		
			}
		}
		
		catch (RecognitionException ex)
		{
			// During guessing the error is rethrown so that the syntactic predicate fails.
			// Otherwise it is reported and the walker skips to the next sibling.
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return etype;
	}
	
	/**
	 * Builds the by-value form of a variable, as a copy through jVarFactory.get. It handles an
	 * indexed array element or a plain identifier, both bracketed by node types 47 and 48.
	 */
	public final ExprType  byvalidentifier(AST _t) throws RecognitionException {
		AST id = null;
		AST id_AST = null;
		AST i_AST = null;
		
		ExprType exp = new ExprType();
		StringBuffer code = new StringBuffer();
	    int cpt = 0;
	 
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			// This branch is entered only when the type is not 47, but it then requires 47 again,
			// so it always throws. All real work happens in the else branch.
			if (_t.getType() != 47) {
				if (_t.getType() != 47) {
					throw new NoViableAltException(_t);
				}
				id_AST = (AST)_t;
				match(_t,47);
				_t = _t.getFirstChild();
				i_AST = (AST)_t;
				match(_t,73);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					exp.setType(((VariableData)analyser.getListVariable().getVariableTable().get(id.getText())).getType());
	                                switch(exp.getType()){
                                        case 1 :
                                        case 2 :
                                            if(analyser.getGrammarLevel()== 3)
                                            {
                                                code.append("("+ BasicConvert.convertNameVar(i_AST.getText()) +"[");
                                            }
                                            else
                                            {
                                                code.append("jVarFactory.get(aGet("+ BasicConvert.convertNameVar(i_AST.getText()) +",");
                                            }

                                            break;
                                            case 3 :
                                                code.append("jVarFactory.get(aGet("+ BasicConvert.convertNameVar(i_AST.getText()) +",");                                            break;
                                            case 4 :
                                                code.append("jVarFactory.get(aGet("+ BasicConvert.convertNameVar(i_AST.getText()) +",");
                                            break;

                                            case 5 :
                                                code.append("jVarFactory.get(aGet("+ BasicConvert.convertNameVar(i_AST.getText()) +",");
                                            break;
                                            default :
                                                code.append("jVarFactory.get(aGet("+ BasicConvert.convertNameVar(i_AST.getText()) +",");
                                            break;
						}
					cpt = 0;
				}
				{
				_loop862:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==76)) {
						ExprType param = expression(_t);
						_t = _retTree;
						if ( inputState.guessing==0 ) {
							if (cpt !=0){
								code.append(",");
							}
							code.append(param.getStr());
							cpt++;
						}
					}
					else {
						break _loop862;
					}
					
				} while (true);
				}
				match(_t,48);
				_t = _t.getNextSibling();
				
				_t = id_AST.getNextSibling();
				if ( inputState.guessing==0 ) {
					switch(exp.getType()){
	                                        case 1 :
	                                        case 2 :
	                                            if(analyser.getGrammarLevel()== 3)
	                                            {
	                                                code.append("])");
	                                            }
	                                            else
	                                            {
	                                                code.append("))");
	                                            }
	                                                
	                                            break;
	                                        case 3 :
	                                                    code.append("))");
	                                                    break;
	                                            case 4 :
	                                                                code.append("))");
	                                                                break;
	                                                                case 5 :
	                                                                code.append("))");
	                                                                break;
	                                                                default :
	                                                                code.append("))");
	                                                                break;
					}
					
					exp.setStr(code.toString());
				}
			}
			else {
				match(_t,47);
				_t = _t.getNextSibling();
				i_AST = (AST)_t;
				match(_t,70);
				_t = _t.getNextSibling();
				match(_t,48);
				_t = _t.getNextSibling();
				
				if ( inputState.guessing==0 ) {
					
					// In expression mode the variable is a field of jrt and takes no factory
					// wrapping.
					if ( analyser.isModeExpr() )
					{
					    exp.setStr("jrt." + BasicConvert.convertNameVar(i_AST.getText()));
					}
					else
					{
					    VariableData vd = (VariableData) analyser.getListVariable().getVariableTable().get(i_AST.getText());
                        // An undeclared variable gets type 0, which falls into the default
                        // jVarFactory.get wrapping.
                        if (vd == null)
                        {
                            exp.setType(0);
                        }
                        else
                        {
                            exp.setType(vd.getType());
                        }
                        
					    switch(exp.getType())
                        {
                        case 1 :
                        case 2 :
                           // Only types 1 and 2 at grammar level 3 are emitted as a bare
                           // parenthesised name without a copy. Every other combination goes
                           // through jVarFactory.get.
                           if(analyser.getGrammarLevel()== 3)
                           {
                               exp.setStr("("+BasicConvert.convertNameVar(i_AST.getText())+")");
                           }
                           else
                           {
                               exp.setStr("jVarFactory.get("+BasicConvert.convertNameVar(i_AST.getText())+")");
                           }
                        break;
                        case 3 :
                        	exp.setStr("jVarFactory.get("+BasicConvert.convertNameVar(i_AST.getText())+")");
                        break;
                        case 4 :
                            exp.setStr("jVarFactory.get("+BasicConvert.convertNameVar(i_AST.getText())+")");
                        break;
                        case 5 :
                            exp.setStr("jVarFactory.get("+BasicConvert.convertNameVar(i_AST.getText())+")");
                        break;
                        default :
                        	exp.setStr("jVarFactory.get("+BasicConvert.convertNameVar(i_AST.getText())+")");
                        break;
					    }
					    
					}
				}
			}
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return exp;
	}
	
	/**
	 * Builds the assignable (left-hand) form of an identifier: a plain name (type 70) or an array
	 * element (type 73) whose index expressions are its children. The generated text is not
	 * wrapped, so it refers to the variable itself.
	 */
	public final ExprType  identifierRWAssign(AST _t) throws RecognitionException {
		AST i_AST = null;
		AST t2_AST = null;
		
		ExprType exp = new ExprType();
		StringBuffer code = new StringBuffer();
	    int cpt = 0;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 70:
			{
				i_AST = (AST)_t;
				match(_t,70);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if ( analyser.isModeIDesc() )
					{
					    // In I-descriptor mode a name becomes a field reference, fieldName(name),
					    // instead of a Java variable.
					    String tmpId = i_AST.getText();
					    String sTmp = "fieldName(" + tmpId + ")";
						exp.setStr(sTmp);
					}
					else if (analyser.isModeExpr())
					{
					    // add the prefix 'jrt.';
					    String tmpId = i_AST.getText();
                        String sTmp = "jrt." + BasicConvert.convertNameVar(tmpId);
						exp.setStr(sTmp);						
					}
					else
					{
					    VariableData vd = (VariableData) analyser.getListVariable().getVariableTable().get(i_AST.getText());
					    if ( vd == null ) exp.setType(0);
					    else
						exp.setType(vd.getType());
						String tmpId = i_AST.getText();
						exp.setStr(BasicConvert.convertNameVar(tmpId));   
					}
				}
				break;
			}
			case 73:
			{
				t2_AST = (AST)_t;
				match(_t,73);
				_t = _t.getFirstChild();
				if ( inputState.guessing==0 ) {
					if ( analyser.isModeIDesc() )
					{
					    String sTmp = "fieldName(" + t2_AST.getText() + ")";
						code.append("aGet(");
						code.append(sTmp);
						code.append(",");
					}
					else if (analyser.isModeExpr())
					{
					    String sTmp = "jrt." + BasicConvert.convertNameVar(t2_AST.getText());
						code.append("aGet(");
						code.append(sTmp);
						code.append(",");						
					}
					else
					{
					    VariableData vd = (VariableData) analyser.getListVariable().getVariableTable().get(t2_AST.getText());
						// The type switch reads exp's type, which this path never sets; vd is
						// looked up but never used. As a result, the selection always takes the
						// default aGet form.
						switch(exp.getType()){
							
						case 1 :
						case 2 :
							if(analyser.getGrammarLevel()== 3)
							{
							code.append(BasicConvert.convertNameVar(t2_AST.getText()) +"[");
							}
							else
							{
							code.append("aGet("+ BasicConvert.convertNameVar(t2_AST.getText()) +",");
							}

							break;
						case 3 :
							code.append("aGet("+ BasicConvert.convertNameVar(t2_AST.getText()) +",");
							break;
						case 4 :
							code.append("aGet("+ BasicConvert.convertNameVar(t2_AST.getText()) +",");
							break;
						case 5 :
							code.append("aGet("+ BasicConvert.convertNameVar(t2_AST.getText()) +",");
							break;
						default :
							code.append("aGet("+ BasicConvert.convertNameVar(t2_AST.getText()) +",");
							break;
						}
					}
					cpt = 0;
				}
				{
				_loop853:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==76)) {
						ExprType param = expression(_t);
						_t = _retTree;
						if ( inputState.guessing==0 ) {
							// The index expressions are joined with commas after the array-access
							// prefix. For example, two indices i and j give aGet(A,i,j).
							if (cpt !=0){
								code.append(",");
							}
							code.append(param.getStr());
							cpt++;
						}
					}
					else {
						break _loop853;
					}
					
				} while (true);
				}
				
				// Jumping to the element node's sibling skips its whole subtree after the index
				// expressions are read.
				_t = t2_AST.getNextSibling();
				if ( inputState.guessing==0 ) {
					switch(exp.getType()){
						
					case 1 :
					case 2 :
						if(analyser.getGrammarLevel()== 3)
						{
						code.append("]");
						}
						else
						{
						code.append(")");
						}
						
						break;
					case 3 :
						code.append(")");
						break;
					case 4 :
						code.append(")");
						break;                                        
					case 5 :
						code.append(")");
						break;
					default :
						code.append(")");
						break;                                        }
					
					exp.setStr(code.toString());
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return exp;
	}
	
	/**
	 * Packed token-type bitsets for ANTLR lookahead tests. Bit n of word n/64 marks token type n
	 * as a member of the set.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = new long[10];
		data[0]=520764784640L;
		data[1]=-36034334305284088L;
		data[2]=-244170754646868001L;
		data[3]=-576531270566167587L;
		data[4]=547474013951L;
		return data;
	}
	private static final long[] mk_tokenSet_1() {
		long[] data = new long[10];
		data[0]=520764784648L;
		data[1]=-36034333701304312L;
		data[2]=-226103579579252769L;
		data[3]=-576531270566167587L;
		data[4]=547474013951L;
		return data;
	}
	private static final long[] mk_tokenSet_2() {
		long[] data = new long[10];
		data[0]=4294967296L;
		data[1]=-108092065782165504L;
		data[2]=-244170754655260649L;
		data[3]=-576531270566167587L;
		data[4]=547474013951L;
		return data;
	}
	private static final long[] mk_tokenSet_3() {
		long[] data = new long[10];
		data[0]=9152028029083418624L;
		data[1]=245696L;
		data[2]=-9142307243562106880L;
		data[3]=72057594037927936L;
		data[4]=1649267441664L;
		return data;
	}
	private static final long[] mk_tokenSet_4() {
		long[] data = new long[10];
		data[0]=520764784648L;
		data[1]=-36034333533532152L;
		data[2]=-244117978088734753L;
		data[3]=-576531270566167587L;
		data[4]=547474013951L;
		return data;
	}
	private static final long[] mk_tokenSet_5() {
		long[] data = new long[10];
		data[0]=520764784648L;
		data[1]=-36034333667749880L;
		data[2]=-244117978088734753L;
		data[3]=-576531270566167587L;
		data[4]=547474013951L;
		return data;
	}
	private static final long[] mk_tokenSet_6() {
		long[] data = new long[10];
		data[0]=520764784648L;
		data[1]=-36034333701304312L;
		data[2]=-244117978088734753L;
		data[3]=-576531270566167587L;
		data[4]=547474013951L;
		return data;
	}
	private static final long[] mk_tokenSet_7() {
		long[] data = new long[10];
		data[0]=520764784648L;
		data[1]=-36034333265096696L;
		data[2]=-244117978088734753L;
		data[3]=-576531270566167587L;
		data[4]=547474013951L;
		return data;
	}
	private static final long[] mk_tokenSet_8() {
		long[] data = new long[10];
		data[0]=2199023255560L;
		data[1]=1099511631872L;
		data[4]=256L;
		return data;
	}
	private static final long[] mk_tokenSet_9() {
		long[] data = new long[10];
		data[0]=9152028029083418632L;
		data[1]=245696L;
		data[2]=-9142307243562106880L;
		data[3]=72057594037927936L;
		data[4]=1649267441664L;
		return data;
	}
	
}
