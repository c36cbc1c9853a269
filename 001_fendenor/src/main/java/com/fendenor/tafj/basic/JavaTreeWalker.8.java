package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import com.fendenor.tafj.basic.intern.ExprType;
import com.fendenor.tafj.basic.intern.LabelData;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.common.util.BasicConvert;
import java.util.ArrayList;
import java.util.List;

public class JavaTreeWalker extends TreeParser implements JavaTreeWalkerTokenTypes
			, JavaTreeWalkerTypeInt
{
	Analyser analyser ;
	public static final List<String> nativeComponents = new ArrayList<String>();


	/**
	 * Walks an identifier node, either a plain variable (70) or an indexed access (73), and
	 * returns its Java expression text in the result; the walker's _retTree is left at the node
	 * after the one consumed.
	 */
	public final  ExprType  identifier(AST _t)  throws RecognitionException
	{


		AST identifier_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST name = null;
		AST var = null;
		ExprType exprType = new ExprType() ;
		StringBuffer tmpExpression = new StringBuffer();
		ExprType exprTmp = null;
		int i=0;

		try {      // for error handling
			if (_t==null) {_t=ASTNULL;}
			switch ( _t.getType() ) {
			case 70:
			{
				var = _t;
				match(_t,70);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {

					if(analyser.isModeIDesc()){

						exprType.setStr("fieldName("+ var.getText() +")");
					}

					else if(analyser.isModeExpr()){

						exprType.setStr("jrt."+ BasicConvert.convertNameVar(var.getText()))  ;

					}
					else { 

						VariableData variableData = (VariableData) analyser.getListVariable().getVariableTable().get(var.getText()) ; 
						if (variableData!=null){
							if (variableData.isArray()){
								exprType.setArrayType(true);
							}
						}

						// Variables missing from the table get type 0; array flag stays false for
						// them.
						if (variableData==null){

							exprType.setType(0) ;
						}
						else {

							exprType.setType(variableData.getType()) ;
						}

						if (analyser.isComponentVariable(var.getText())){
							String var2 = var.getText() ;

							if (var2.startsWith("self.")){

								// Replaces the leading "self" (four characters) with the basic
								// package, keeping the dot that follows.
								var2 = analyser.getPackageBasic() + var2.substring(4);
							}

							String component = analyser.getComponentForAST(var2) ;
							if (component != null ) {
								// Skips the component prefix plus the one separator character
								// after it, so a component of length n leaves the name from index
								// n+1 on.
								String _var = var2.substring(component.length() + 1) ;
								String appel  ;
								// Native components are reached as a static-style reference,
								// others through a generated getter named after the component with
								// dots turned to underscores.
								if (nativeComponents.contains(component)){
									appel = component.replace('.', '_') + "." + BasicConvert.convertNameVar(_var) ;
								}  else {

									appel = "get" + component.replace('.', '_') + "()." + BasicConvert.convertNameVar(_var) ;

								}
								exprType.setStr(appel) ;

							} else {
								exprType.setStr(BasicConvert.convertNameVar(var2)) ; 
							}
						} 
						else {

							String component = analyser.getComponentForAST(var.getText()) ;
							if (component != null ) {

								String _var = var.getText().substring(component.length() + 1) ;


								String appel  ;
								if (nativeComponents.contains(component)){
									// Unlike the component-variable branch above, the remaining
									// name is emitted as is, without BasicConvert.convertNameVar.
									appel = component.replace('.', '_') + "." + _var ;
								}  else {

									appel = "get" + component.replace('.', '_') + "()." + _var ;

								}
								exprType.setStr(appel) ;

							} else {
								exprType.setStr(BasicConvert.convertNameVar(var.getText())) ;
							}    
						}   
					}
				}
				break;
			}
			case 73:
			{
				AST __t32 = _t;
				name = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,73);
				_t = _t.getFirstChild();
				if ( inputState.guessing==0 ) {

					if(analyser.isModeIDesc()){
						String str = "fieldName("+ name.getText() +")";
						tmpExpression.append("aGet(");
						tmpExpression.append(str);
						tmpExpression.append(",");


					} 
					else if(analyser.isModeExpr()){

						String str = "jrt."+ BasicConvert.convertNameVar(name.getText())  ;
						tmpExpression.append("aGet(");
						tmpExpression.append(str);
						tmpExpression.append(",");


					}
					else {

						VariableData variableData = (VariableData) analyser.getListVariable().getVariableTable().get(name.getText()) ; 

						// exprType was just created here and its type is never set in this branch,
						// so the switch sees its initial type, not that of variableData.
						switch (exprType.getType()) { 
						case 1:
						case 2:

							// At grammar level 3, types 1 and 2 index with brackets; every other
							// case opens an aGet call. The closing switch below must pick the same
							// form so the brackets or parentheses pair up.
							if (analyser.getGrammarLevel() == 3 ){  
								tmpExpression.append(BasicConvert.convertNameVar(name.getText()) +"["); 
							} else {

								tmpExpression.append("aGet(" +BasicConvert.convertNameVar(name.getText())+",");
							}
							break ;
						case 3:
							tmpExpression.append("aGet(" +BasicConvert.convertNameVar(name.getText())+",");

							break;
						case 4:
							tmpExpression.append("aGet(" +BasicConvert.convertNameVar(name.getText())+",");

							break ;
						case 5:
							tmpExpression.append("aGet(" +BasicConvert.convertNameVar(name.getText())+",");

							break ;
						default:
							tmpExpression.append("aGet(" +BasicConvert.convertNameVar(name.getText())+",");

							break;
						}


					}
					i=0;
				}

				{
					// Each child of type 76 is one index expression; i counts those appended so
					// that commas go between them but not before the first.
					_loop35:
					do {
						if (_t==null) {_t=ASTNULL;}
						if ((_t.getType()==76)) {
							exprTmp=expression(_t);
							_t = _retTree;
							if ( inputState.guessing==0 ) {

								if ( i!=0 ) {
									tmpExpression.append(",");
								}
								tmpExpression.append(exprTmp.getStr());
								i++;	

							}
						}
						else {
							break _loop35;
						}

					} while (true);
				}
				// Returns to the node of type 73 itself so the walk resumes at its sibling, not
				// inside its children.
				_t = __t32;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {

					switch (exprType.getType()) { 
					case 1:
					case 2:

						if (analyser.getGrammarLevel() == 3 ){  
							tmpExpression.append("]") ; 
						} else { 

							tmpExpression.append(")");  
						}
						break ;
					case 3:

						tmpExpression.append(")");  

						break ;
					case 4:

						tmpExpression.append(")");  
						break ;
					case 5:

						tmpExpression.append(")");  
						break ;
					default:
						tmpExpression.append(")");  
						break;
					}

					exprType.setStr(tmpExpression.toString());    



				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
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
		return exprType;
	}

	/**
	 * Expects the two tokens 90 then 106 in sequence and emits an end-case marker line.
	 */
	public final void endcasest(AST _t) throws RecognitionException {




		AST endcasest_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		try {      // for error handling
			match(_t,90);
			_t = _t.getNextSibling();
			match(_t,106);
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				int lineNbr2 = endcasest_AST_in.getLine() ;
				// The line marker and comment are written only when the analyser accepts this line
				// number.
				if (analyser.incNbrline(lineNbr2)){

					doLineNumber(lineNbr2,false,34) ;
					println (" //END CASE") ;	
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

	public final void label(AST _t) throws RecognitionException {


		AST label_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		try {      // for error handling
			match(_t,93);
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {

				// At grammar level 0 every label is emitted; at other levels only labels recorded
				// in the label table and marked used are emitted.
				if (analyser.getGrammarLevel()==0) {

					String labelName = "lbl_" + BasicConvert.convertName(label_AST_in.getText());
					doLabel(new TreeWalkerParams(labelName,labelName));
				}
				else {
					String name = label_AST_in.getText();
					LabelData labelData = (LabelData) analyser.getListLabel().getLabelTable().get(name) ; 
					if (labelData != null && labelData.isUsed) {
						String labelName = "lbl_" + BasicConvert.convertName(name);
						// No first name is passed here, unlike the level 0 call, which passes the
						// label name twice.
						doLabel(new TreeWalkerParams(null,labelName));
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

}
