package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import com.fendenor.tafj.basic.intern.ExprType;
import java.util.Vector;

public class JavaTreeWalker extends TreeParser       implements JavaTreeWalkerTokenTypes,
                        JavaTreeWalkerTypeInt
 {
	
	//properties
	private int crtst_index = 0; 

	//----------Methods


	/*Statements*/

  public final String osbreadst(AST _t) throws RecognitionException {
    String ret = null;
    AST osbreadst_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType varName = new ExprType("null", 0);
    // Default offset used when the tree carries no explicit offset; here the offset token is
    // mandatory, so it is always replaced on success.
    ExprType offset = new ExprType("0", 2);
    ExprType size = new ExprType("null", 0);
    ExprType fileID = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp119_AST_in = (AST)_t;
      match(_t,221);
      _t = _t.getFirstChild();
      varName=expressionRW(_t);
      _t = _retTree;
      fileID=identifier(_t);
      _t = _retTree;
      AST tmp120_AST_in = (AST)_t;
      match(_t,222);
      _t = _t.getNextSibling();
      offset=expression(_t);
      _t = _retTree;
      AST tmp121_AST_in = (AST)_t;
      match(_t,223);
      _t = _t.getNextSibling();
      size=expression(_t);
      _t = _retTree;
      // Restores the statement root and steps past it, so the caller resumes after the whole
      // subtree regardless of how many children were read.
      _t = __t5;
      _t = _t.getNextSibling();
      // Code is only produced when not in a syntactic predicate guess, so trial parses leave no
      // output and ret stays null.
      if (0==inputState.guessing) {
      	StringBuffer sb = new StringBuffer();
      	sb.append("OSBREAD(");
      	sb.append(fileID.getStr());
      	sb.append(", ");
      	sb.append(varName.getStr());
      	sb.append(", ");
      	sb.append(offset.getStr());
      	sb.append(", ");
      	sb.append(size.getStr());
      	// The returned fragment has no closing parenthesis; the caller is expected to finish the
      	// call, unlike the println-based statements that emit a whole line.
      	ret = sb.toString();
      }
    }
    catch (RecognitionException ex) {
      // Outside a guess the error is reported and the walker skips to the next sibling to
      // continue; inside a guess it is rethrown so the predicate fails.
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    // Callers read the walker position from _retTree after every rule call.
    _retTree = _t;
    return ret;
  }

  public final String osbwritest(AST _t) throws RecognitionException {
    String ret = null;
    AST osbwritest_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType fileID = new ExprType("null", 0);
    ExprType offset = new ExprType("0", 2);
    ExprType src = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp122_AST_in = (AST)_t;
      match(_t,224);
      _t = _t.getFirstChild();
      src=expressionRW(_t);
      _t = _retTree;
      fileID=identifier(_t);
      _t = _retTree;
      {
      // An exhausted child list is mapped to ASTNULL so getType can be read without a null check.
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      // Token 3 ends the child list, meaning no offset was given; offset then stays at its default
      // "0".
      case 3:
      {
        break;
      }
      case 222:
      {
        AST tmp123_AST_in = (AST)_t;
        match(_t,222);
        _t = _t.getNextSibling();
        offset=expression(_t);
        _t = _retTree;
        break;
      }
      default:
      {
        // Any token other than end or 222 after the file identifier is a tree the walker cannot
        // handle.
        throw new NoViableAltException(_t);
      }
       }
      }
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	StringBuffer sb = new StringBuffer();
      	sb.append("OSBWRITE(");
      	sb.append(fileID.getStr());
      	sb.append(", ");
      	sb.append(src.getStr());
      	sb.append(", ");
      	sb.append(offset.getStr());
      	// Same as OSBREAD: an unclosed call fragment returned to the caller.
      	ret = sb.toString();
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
    return ret;
  }

  public final String osclosest(AST _t) throws RecognitionException {
    String ret = null;
    AST osclosest_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType fileID = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp124_AST_in = (AST)_t;
      match(_t,226);
      _t = _t.getFirstChild();
      fileID=identifier(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	StringBuffer sb = new StringBuffer();
      	sb.append("OSCLOSE(");
      	sb.append(fileID.getStr());
      	// Unclosed fragment, finished by the caller.
      	ret = sb.toString();
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
    return ret;
  }

  public final String osdeletest(AST _t) throws RecognitionException {
    String ret = null;
    AST osdeletest_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType fileID = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp125_AST_in = (AST)_t;
      match(_t,227);
      _t = _t.getFirstChild();
      fileID=identifier(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	StringBuffer sb = new StringBuffer();
      	sb.append("OSDELETE(");
      	sb.append(fileID.getStr());
      	// Unclosed fragment, finished by the caller.
      	ret = sb.toString();
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
    return ret;
  }

  public final String osopenst(AST _t) throws RecognitionException {
    String ret = null;
    AST osopenst_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType fileName = new ExprType("null", 0);
    ExprType fileID = new ExprType("null", 0);
    // Holds generated source text, not a value; it is pasted verbatim into the OSOPEN call.
    String openType = "Constants.OSOPEN_NULL";
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp126_AST_in = (AST)_t;
      match(_t,228);
      _t = _t.getFirstChild();
      fileName=expression(_t);
      _t = _retTree;
      {
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 220:
      {
        AST tmp127_AST_in = (AST)_t;
        match(_t,220);
        _t = _t.getNextSibling();
        if ( 0==inputState.guessing ) {
          openType="Constants.OSOPEN_READ_ONLY";
        }
        break;
      }
      case 229:
      {
        AST tmp128_AST_in = (AST)_t;
        match(_t,229);
        _t = _t.getNextSibling();
        if ( 0==inputState.guessing ) {
          openType="Constants.OSOPEN_WRITE_ONLY";
        }
        break;
      }
      // Tokens 70 and 73 are where the file identifier starts, meaning no access mode was given
      // and openType stays OSOPEN_NULL.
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
      fileID=identifierRW(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	StringBuffer sb = new StringBuffer();
      	sb.append("OSOPEN(");
      	sb.append(fileID.getStr());
      	sb.append(", ");
      	sb.append(fileName.getStr());
      	sb.append(", ");
      	sb.append(openType);
      	// Unclosed fragment; the argument order is handle, name, mode, which differs from the
      	// source order of name then handle.
      	ret = sb.toString();
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
    return ret;
  }

  public final String osreadst(AST _t) throws RecognitionException {
    String ret = null;
    AST osreadst_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType varName = new ExprType("null", 0);
    ExprType fileID = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp129_AST_in = (AST)_t;
      match(_t,230);
      _t = _t.getFirstChild();
      varName=identifierRW(_t);
      _t = _retTree;
      fileID=expression(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	StringBuffer sb = new StringBuffer();
      	sb.append("OSREAD(");
      	sb.append(fileID.getStr());
      	sb.append(", ");
      	sb.append(varName.getStr());
      	// Arguments are emitted as file, variable although the tree gives them as variable, file.
      	ret = sb.toString();
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
    return ret;
  }

  public final String oswritest(AST _t) throws RecognitionException {
    String ret = null;
    AST oswritest_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType data = new ExprType("null", 0);
    ExprType fileID = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp130_AST_in = (AST)_t;
      match(_t,231);
      _t = _t.getFirstChild();
      data=expression(_t);
      _t = _retTree;
      fileID=identifier(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	StringBuffer sb = new StringBuffer();
      	sb.append("OSWRITE(");
      	sb.append(fileID.getStr());
      	sb.append(", ");
      	sb.append(data.getStr());
      	// Arguments are emitted as file, data although the tree gives data first.
      	ret = sb.toString();
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
    return ret;
  }

  public final void outst(AST _t) throws RecognitionException {
    AST outst_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType expression = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp131_AST_in = (AST)_t;
      match(_t,232);
      _t = _t.getFirstChild();
      expression=expression(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	// Emits a complete statement line directly rather than returning a fragment.
      	println("OUT(" + expression.getStr() + ");");
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }

  public final void pagest(AST _t) throws RecognitionException {
    AST pagest_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType expr1 = new ExprType("null", 0);
    ExprType expr2 = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp132_AST_in = (AST)_t;
      match(_t,233);
      _t = _t.getFirstChild();
      {
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      // No channel token: 3 or 76 is left for the following switch, so expr1 keeps its "null"
      // default.
      case 3:
      case 76:
      {
        break;
      }
      case 98:
      {
        AST tmp133_AST_in = (AST)_t;
        match(_t,98);
        _t = _t.getNextSibling();
        expr1=expr(_t);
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
      case 76:
      {
        expr2=expression(_t);
        _t = _retTree;
        break;
      }
      default:
      {
        throw new NoViableAltException(_t);
      }
       }
      }
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	// Missing parts print as their "null" defaults, so PAGE with no arguments emits
      	// PAGE(null,null).
      	println("PAGE(" + expr1.getStr() + "," + expr2.getStr() + ");");
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }

  public final void pausest(AST _t) throws RecognitionException {
    AST pausest_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType expression = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp134_AST_in = (AST)_t;
      match(_t,234);
      _t = _t.getFirstChild();
      expression=expression(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	println("PAUSE(" + expression.getStr() + ");");
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }

  public final void precisionst(AST _t) throws RecognitionException {
    AST precisionst_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType expression = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp135_AST_in = (AST)_t;
      match(_t,235);
      _t = _t.getFirstChild();
      expression=expression(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	println("PRECISION(" + expression.getStr() + ");");
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }

  public final void printst(AST _t) throws RecognitionException {
    AST printst_AST_in = (_t == ASTNULL) ? null : _t;
    
    ExprType ch_num = null;
    String toprint = "\"\"";
    AST ln = null;
    String crlf = "true";
    
    Vector vec = new Vector();
    
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp136_AST_in = (AST)_t;
      match(_t,236);
      _t = _t.getFirstChild();
      {
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      // Tokens 3 and 76 mean no channel was given; they are left for the next switch to consume,
      // so nothing is matched here.
      case 3:
      case 76:
      {
        break;
      }
      case 98:
      {
        AST tmp137_AST_in = (AST)_t;
        match(_t,98);
        _t = _t.getNextSibling();
        ch_num=expr(_t);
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
      case 76:
      {
        {
        int cnt216=0;
        _loop216:
        do {
          if (_t==null) _t=ASTNULL;
          if ((_t.getType()==76)) {
            ExprType tmp;
            tmp=expression(_t);
            _t = _retTree;
            if ( 0==inputState.guessing ) {
              vec.addElement(tmp.getStr());
            }
          }
          else {
            // One-or-more loop: at least one expression is required once the 76 branch was chosen,
            // otherwise it fails with NoViableAltException.
            if ( cnt216>=1 ) { break _loop216; } else {throw new NoViableAltException(_t);}
          }
          
          cnt216++;
        } while (true);
        }
        {
        if (_t==null) _t=ASTNULL;
        switch ( _t.getType()) {
        case 3:
        {
          break;
        }
        case 57:
        {
          ln = (AST)_t;
          match(_t,57);
          _t = _t.getNextSibling();
          if ( 0==inputState.guessing ) {
            // A trailing token 57 after the expressions turns off the line end, so the generated
            // call passes false instead of true.
            crlf="false";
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
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
              // several expressions are joined with tabs into a temporary variable
              if ( vec.size() > 1 ) {
                // Each PRINT with several expressions takes a fresh index, so two such statements
                // in one routine get distinct temporary names; crtst_index only ever grows for the
                // life of this walker.
                toprint = "__crt" + crtst_index++;
                println("jVar "+ toprint + " = jVarFactory.get();");
                println("set("+ toprint + "," + (String) vec.elementAt(0) + ");");
                for (int i=1; i<vec.size(); i++){
                    // A tab is appended before every expression after the first, so three
                    // expressions a, b, c produce a, tab, b, tab, c in the temporary.
                    println( toprint + ".set(op_cat("+ toprint + ",'\t'));" );
                    println( toprint + ".set(op_cat("+ toprint + "," + (String) vec.elementAt(i) + "));" );
                }
              } 
              else if ( vec.size() > 0 ) {
                // A single expression is passed as is, without a temporary; with no expressions
                // toprint stays as the empty string literal.
                toprint = (String) vec.elementAt(0);
              }
      	// Without a channel expression the channel argument is written as 0.
      	if ( ch_num == null ) {
                println("PRINT( 0 , "+toprint+", "+ crlf +");"); 
            } else {
                println("PRINT("+ch_num.getStr()+", "+toprint+", "+ crlf +");");
            }
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }

  public final void printerst(AST _t) throws RecognitionException {
    AST printerst_AST_in = (_t == ASTNULL) ? null : _t;
    
    ExprType expr = null;
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp138_AST_in = (AST)_t;
      match(_t,237);
      _t = _t.getFirstChild();
      {
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 98:
      {
        AST tmp139_AST_in = (AST)_t;
        match(_t,98);
        _t = _t.getNextSibling();
        if ( 0==inputState.guessing ) {
          println("PRINTER(true);");
        }
        break;
      }
      case 99:
      {
        AST tmp140_AST_in = (AST)_t;
        match(_t,99);
        _t = _t.getNextSibling();
        if ( 0==inputState.guessing ) {
          println("PRINTER(false);");
        }
        break;
      }
      case 116:
      {
        AST tmp141_AST_in = (AST)_t;
        match(_t,116);
        _t = _t.getNextSibling();
        {
        if (_t==null) _t=ASTNULL;
        switch ( _t.getType()) {
        // Token 3 means CLOSE has no argument, leaving expr null so the no-argument form is
        // emitted.
        case 3:
        {
          break;
        }
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 31:
        case 40:
        case 43:
        case 47:
        case 49:
        case 56:
        case 57:
        case 58:
        case 59:
        case 60:
        case 61:
        case 62:
        case 70:
        case 71:
        case 72:
        case 73:
        case 74:
        case 75:
        case 76:
        case 77:
        case 79:
        case 80:
        case 81:
        case 181:
        case 184:
        case 191:
        case 248:
        case 295:
        case 296:
        {
          expr=expr(_t);
          _t = _retTree;
          break;
        }
        default:
        {
          throw new NoViableAltException(_t);
        }
         }
        }
        if (0==inputState.guessing) {
        	// expr is only set when an argument followed; null selects the empty PRINTER_CLOSE()
        	// call.
        	if (expr != null) {
        		println("PRINTER_CLOSE("+expr.getStr()+");");
        	} else { 
        		println("PRINTER_CLOSE();");
        	}
        }
        break;
      }
      case 238:
      {
        AST tmp142_AST_in = (AST)_t;
        match(_t,238);
        _t = _t.getNextSibling();
        if ( 0==inputState.guessing ) {
          println("PRINTER_RESET();");
        }
        break;
      }
      default:
      {
        throw new NoViableAltException(_t);
      }
       }
      }
      _t = __t5;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }

  public final void printerrst(AST _t) throws RecognitionException {
    AST printerrst_AST_in = (_t == ASTNULL) ? null : _t;
    
    ExprType ch_num = null;
    String toprint = "\"\"";
    AST ln = null;
    String crlf = "true";
    
    Vector vec = new Vector();
    
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp143_AST_in = (AST)_t;
      match(_t,239);
      _t = _t.getFirstChild();
      {
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 3:
      case 76:
      {
        break;
      }
      case 98:
      {
        AST tmp144_AST_in = (AST)_t;
        match(_t,98);
        _t = _t.getNextSibling();
        ch_num=expr(_t);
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
      case 76:
      {
        {
        int cnt225=0;
        _loop225:
        do {
          if (_t==null) _t=ASTNULL;
          if ((_t.getType()==76)) {
            ExprType tmp;
            tmp=expression(_t);
            _t = _retTree;
            if ( 0==inputState.guessing ) {
              vec.addElement(tmp.getStr());
            }
          }
          else {
            // Same one-or-more rule as the PRINT loop.
            if ( cnt225>=1 ) { break _loop225; } else {throw new NoViableAltException(_t);}
          }
          
          cnt225++;
        } while (true);
        }
        {
        if (_t==null) _t=ASTNULL;
        switch ( _t.getType()) {
        case 3:
        {
          break;
        }
        case 57:
        {
          ln = (AST)_t;
          match(_t,57);
          _t = _t.getNextSibling();
          if ( 0==inputState.guessing ) {
            // Token 57 suppresses the line end exactly as in PRINT.
            crlf="false";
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
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
              // several expressions are joined with tabs into a temporary variable
              if ( vec.size() > 1 ) {
                // Shares the same counter as PRINT, so PRINT and PRINTERR temporaries never
                // collide with each other either.
                toprint = "__crt" + crtst_index++;
                println("jVar "+ toprint + " = jVarFactory.get();");
                println("set("+ toprint + "," + (String) vec.elementAt(0) + ");");
                for (int i=1; i<vec.size(); i++){
                    // Same tab joining as PRINT: for n expressions this emits one declaration, one
                    // set and 2*(n-1) concatenation lines.
                    println( toprint + ".set(op_cat("+ toprint + ",'\t'));" );
                    println( toprint + ".set(op_cat("+ toprint + "," + (String) vec.elementAt(i) + "));" );
                }
              } 
              else if ( vec.size() > 0 ) {
                // With no expressions toprint keeps its initial empty string literal, so PRINTERR
                // still emits a call that prints nothing but the line end.
                toprint = (String) vec.elementAt(0);
              }
      	// Channel defaults to 0 here too when no channel expression was given.
      	if ( ch_num == null ) {
                println("PRINTERR( 0 , "+toprint+", "+ crlf +");"); 
            } else {
                println("PRINTERR("+ch_num.getStr()+", "+toprint+", "+ crlf +");");
            }
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }

  public final void promptst(AST _t) throws RecognitionException {
    AST promptst_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType expression = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp145_AST_in = (AST)_t;
      match(_t,240);
      _t = _t.getFirstChild();
      expression=expression(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	println("PROMPT(" + expression.getStr() + ");");
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }
}
