package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import com.fendenor.tafj.basic.intern.ExprType;
import java.util.Vector;

/**
 * Tree walker that turns statement subtrees into emitted Java source text. Each rule method takes
 * the subtree root, leaves the next node to visit in _retTree, and only prints or builds output
 * when inputState.guessing is 0, so a syntactic-predicate trial run produces no text.
 */
public class JavaTreeWalker extends TreeParser implements JavaTreeWalkerTokenTypes, JavaTreeWalkerTypeInt {

    /**
     * Counter for temporary prompt variable names; it is never reset, so every multi-part INPUT in
     * one walker instance gets a distinct name such as __crt0, __crt1.
     */
    private int crtst_index = 0;

    /**
     * Builds the INPUT call for an INPUT statement node. The returned text has no closing
     * parenthesis or semicolon, so the caller is expected to finish it. Returns null if an error
     * is reported, or while guessing.
     */
    public final String inputst(AST _t) throws RecognitionException {
        AST inputst_AST_in = (_t == ASTNULL) ? null : _t;
        String ret = null;
        ExprType targetVar = new ExprType("null", 0);
        ExprType prompt = new ExprType("null", 0);
        ExprType echo = new ExprType("0", 2);
        ExprType capcase = new ExprType("\"\"", 4);
        ExprType precision = new ExprType("\"\"", 4);
        ExprType internal = new ExprType("true", 1);
        ExprType passwd = new ExprType("\"\"", 4);
        ExprType timeOut = new ExprType("0", 2);
        Vector promptParts = new Vector();

        try {
        // Remember the statement node so the walker can step to its sibling after visiting its
        // children.
        AST __t199 = _t;
        AST tmp439_AST_in = _t;
        match(_t,192);
        _t = _t.getFirstChild();
{
// At least one identifier is required: on the first pass a non-identifier raises
// NoViableAltException; after that the loop simply ends.
int _cnt201=0;
_loop201:
do {
    if (_t == null) _t = ASTNULL;
    if ((_t.getType()==70||_t.getType()==73)) {
        targetVar=identifierRW(_t);
        _t = _retTree;
        if (inputState.guessing == 0) {
            promptParts.addElement(targetVar.getStr());
        }
    }
    else {
        if ( _cnt201>=1 ) { break _loop201; } else {throw new NoViableAltException(_t);}
    }
    _cnt201++;
} while (true);
}
{
    // Optional first comma-separated argument (echo), which may be followed by a second one
    // (capcase). Types 3, 46, 57, 170 and 193 are the tokens that may follow, so they mean the
    // argument is absent.
    if (_t == null) _t = ASTNULL;
    switch ( _t.getType()) {
    case 41:
    {
        AST tmp440_AST_in = _t;
        match(_t,41);
        _t = _t.getNextSibling();
        echo=expression(_t);
        _t = _retTree;
        {
        if (_t == null) _t = ASTNULL;
        switch ( _t.getType()) {
        case 41:
        {
            AST tmp441_AST_in = _t;
            match(_t,41);
            _t = _t.getNextSibling();
            capcase=expression(_t);
            _t = _retTree;
            break;
        }
        case 3:
        case 46:
        case 57:
        case 170:
        case 193:
        {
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
    case 3:
    case 46:
    case 57:
    case 170:
    case 193:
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
    // Flags in any order and any number of times. Type 46 copies capcase into precision, so
    // precision only gets a real value when a second comma argument was given; otherwise it keeps
    // the empty-string default. Type 57 switches internal to false.
    _loop205:
    do {
        if (_t == null) _t = ASTNULL;
        switch ( _t.getType()) {
        case 46:
        {
            AST tmp442_AST_in = _t;
            match(_t,46);
            _t = _t.getNextSibling();
            if (inputState.guessing == 0) {
                precision = capcase;
            }
            break;
        }
        case 57:
        {
            AST tmp443_AST_in = _t;
            match(_t,57);
            _t = _t.getNextSibling();
            if (inputState.guessing == 0) {
                internal = new ExprType("false", 1);
            }
            break;
        }
        default:
        {
            break _loop205;
        }
        }
    } while (true);
}
{
    // Optional argument introduced by type 193, stored as passwd. Types 3 and 170 may follow it
    // and mean it is absent.
    if (_t == null) _t = ASTNULL;
    switch ( _t.getType()) {
    case 193:
    {
        AST tmp444_AST_in = _t;
        match(_t,193);
        _t = _t.getNextSibling();
        passwd=expression(_t);
        _t = _retTree;
        break;
    }
    case 3:
    case 170:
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
    // Optional timeout argument introduced by type 170. Only type 3, the end of the child list,
    // may follow it.
    if (_t == null) _t = ASTNULL;
    switch ( _t.getType()) {
    case 170:
    {
        AST tmp445_AST_in = _t;
        match(_t,170);
        _t = _t.getNextSibling();
        timeOut=expression(_t);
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
        if ( inputState.guessing==0 ) {
          // With a single identifier, the target is that identifier as it is. capcase itself is
          // never emitted; only precision, which may have been set from it, is.
          String var = targetVar.getStr(); 
          // several prompt parts are joined with tabs into a temporary variable
          if (promptParts.size() > 1) {
          	// Example: parts a, b, c emit __crtN = a, then append a tab and b, then a tab and c,
          	// giving a\tb\tc. The INPUT call then uses __crtN. The tab is emitted as a character
          	// literal.
          	var = "__crt" + crtst_index++;
          	println("jVar" + " " + var + " = jVarFactory.get();");
          	println("set(" + var + "," + (String)promptParts.elementAt(0) + ");");
          	for(int i = 1; i < promptParts.size(); i++) {
          		println(var + "= op_cat(" + var + "," + "'\t');");
          		println(var + "= op_cat(" + var + "," + (String)promptParts.elementAt(i) + ");");	
          	}
          }
          
          ret = "INPUT(" + var + "," + echo.getStr() + "," + precision.getStr() + "," + internal.getStr() + "," + passwd.getStr() + "," + timeOut.getStr();
        }
        // Restore the statement node and advance to its sibling, so _retTree points past the whole
        // INPUT subtree.
        _t = __t199;
        _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
          // While guessing, the error is rethrown so the predicate fails. Otherwise it is reported
          // and the node is skipped so the walk can carry on.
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

    /**
     * Emits INPUTNULL(prompt); directly, instead of returning text.
     */
    public final void inputnullst(AST _t) throws RecognitionException {
        AST inputnullst_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType prompt = new ExprType("null", 0);
        
        try {
        AST __t204 = _t;
        AST tmp461_AST_in = _t;
        match(_t,194);
        _t = _t.getFirstChild();
        prompt=expression(_t);
        _t = _retTree;
        if ( inputState.guessing==0 ) {
          println("INPUTNULL(" + prompt.getStr() + ");");
        }
        _t = __t204;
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
     * A childless node that is matched and skipped past as a leaf. It prints INPUTCLEAR();.
     */
    public final void inputclearst(AST _t) throws RecognitionException {
        AST inputclearst_AST_in = (_t == ASTNULL) ? null : _t;
        
        try {
        AST tmp462_AST_in = _t;
        match(_t,195);
        _t = _t.getNextSibling();
        if ( inputState.guessing==0 ) {
          println("INPUTCLEAR();");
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
     * Emits INS_BEFORE(arr, id, var, num, sv); from up to three optional sub-values of type 76
     * that follow the id.
     */
    public final void insbeforest(AST _t) throws RecognitionException {
        AST insbeforest_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType arr = new ExprType("null", 0);
        ExprType id = new ExprType("null", 0);
        ExprType val = new ExprType("null", 0);
        Vector subvals = new Vector();
        
        try {
        AST __t208 = _t;
        AST tmp463_AST_in = _t;
        match(_t,196);
        _t = _t.getFirstChild();
        arr=expression(_t);
        _t = _retTree;
        AST tmp464_AST_in = _t;
        match(_t,197);
        _t = _t.getNextSibling();
        id=expression(_t);
        _t = _retTree;
{
        _loop210:
        do {
          if (_t == null) _t = ASTNULL;
          if ((_t.getType()==76)) {
            val=expression(_t);
            _t = _retTree;
            if ( inputState.guessing==0 ) {
              subvals.addElement(val.getStr());
            }
          }
          else {
            break _loop210;
          }
          
        } while (true);
        }
        _t = __t208;
        _t = _t.getNextSibling();
        if ( inputState.guessing==0 ) {
          StringBuffer toAdd = new StringBuffer();
          	String var = null, num = null, sv = null;
          	// A sub-value whose text is exactly "jVarFactory.get(0)", or one that is missing, is
          	// emitted as the literal null. Elements beyond the third are ignored.
          	if (subvals.size() > 0 && !(((String)subvals.elementAt(0)).equals("jVarFactory.get(0)")))
          		var = (String)subvals.elementAt(0);
          	if (subvals.size() > 1 && !(((String)subvals.elementAt(1)).equals("jVarFactory.get(0)")))
          		num = (String)subvals.elementAt(1);
          	if (subvals.size() > 2 && !(((String)subvals.elementAt(2)).equals("jVarFactory.get(0)")))
          		sv = (String)subvals.elementAt(2);
          	toAdd.append("INS_BEFORE(");
          	toAdd.append(arr.getStr());
          	toAdd.append(", ");
          	toAdd.append(id.getStr());
          	toAdd.append(", ");
          	toAdd.append(var);
          	toAdd.append(", ");
          	toAdd.append(num);
          	toAdd.append(", ");
          	toAdd.append(sv);
          	toAdd.append(");");
          	println(toAdd.toString());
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
     * Returns unterminated JMSGETCONTEXT(handle, context text; the caller must close it.
     */
    public final String  jmsgetcontextst(AST _t) throws RecognitionException {
        AST jmsgetcontextst_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType handle = new ExprType("null", 0);
        ExprType context = new ExprType("null", 0);
        String ret = null;
        
        try {
        AST __t218 = _t;
        AST tmp465_AST_in = _t;
        match(_t,198);
        _t = _t.getFirstChild();
        handle=expression(_t);
        _t = _retTree;
        AST tmp466_AST_in = _t;
        match(_t,96);
        _t = _t.getNextSibling();
        context=identifier(_t);
        _t = _retTree;
        _t = __t218;
        _t = _t.getNextSibling();
        if ( inputState.guessing==0 ) {
          StringBuffer toAdd = new StringBuffer();
          	toAdd.append("JMSGETCONTEXT(");
          	toAdd.append(handle.getStr());
          	toAdd.append(", ");
          	toAdd.append(context.getStr());
            ret = toAdd.toString();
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

    /**
     * Source order is context, then the handle after type 193, then the target. The emitted order
     * puts the handle first: JMSGETSESSION(conh, context, sessh. The text is returned
     * unterminated.
     */
    public final String  jmsgetsesionst(AST _t) throws RecognitionException {
        AST jmsgetsesionst_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType context = new ExprType("null", 0);
        ExprType conh = new ExprType("null", 0);
        ExprType sessh = new ExprType("null", 0);
        String ret = null;
        
        try {
        AST __t220 = _t;
        AST tmp467_AST_in = _t;
        match(_t,199);
        _t = _t.getFirstChild();
        context=expression(_t);
        _t = _retTree;
        AST tmp468_AST_in = _t;
        match(_t,193);
        _t = _t.getNextSibling();
        conh=expression(_t);
        _t = _retTree;
        AST tmp469_AST_in = _t;
        match(_t,96);
        _t = _t.getNextSibling();
        sessh=identifierRW(_t);
        _t = _retTree;
        _t = __t220;
        _t = _t.getNextSibling();
        if ( inputState.guessing==0 ) {
          StringBuffer toAdd = new StringBuffer();
          	toAdd.append("JMSGETSESSION(");
          	toAdd.append(conh.getStr()); 
          	toAdd.append(", ");
          	toAdd.append(context.getStr());
          	toAdd.append(", ");
          	toAdd.append(sessh.getStr());
            ret = toAdd.toString();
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

    /**
     * Emitted argument order differs from source order: the handle comes first, then context,
     * queue name and target identifier. The text is returned unterminated.
     */
    public final String  jmsgetqueust(AST _t) throws RecognitionException {
        AST jmsgetqueust_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType context = new ExprType("null", 0);
        ExprType conh = new ExprType("null", 0);
        ExprType qname = new ExprType("null", 0);
        ExprType queueh = new ExprType("null", 0);
        String ret = null;
        
        try {
        AST __t222 = _t;
        AST tmp470_AST_in = _t;
        match(_t,200);
        _t = _t.getFirstChild();
        context=expression(_t);
        _t = _retTree;
        AST tmp471_AST_in = _t;
        match(_t,193);
        _t = _t.getNextSibling();
        conh=expression(_t);
        _t = _retTree;
        AST tmp472_AST_in = _t;
        match(_t,41);
        _t = _t.getNextSibling();
        qname=expression(_t);
        _t = _retTree;
        AST tmp473_AST_in = _t;
        match(_t,96);
        _t = _t.getNextSibling();
        queueh=identifierRW(_t);
        _t = _retTree;
        _t = __t222;
        _t = _t.getNextSibling();
        if ( inputState.guessing==0 ) {
          StringBuffer toAdd = new StringBuffer();
          	toAdd.append("JMSGETQUEUE(");
          	toAdd.append(conh.getStr());
          	toAdd.append(", ");
          	toAdd.append(context.getStr());
          	toAdd.append(", ");
          	toAdd.append(qname.getStr());
          	toAdd.append(", ");
          	toAdd.append(queueh.getStr());
            ret = toAdd.toString();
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

    /**
     * Builds an unterminated LOCATE call. The position arguments are included only when something
     * differs from the defaults; otherwise the result is just LOCATE(expr, name, where.
     */
    public final String  locatest(AST _t) throws RecognitionException {
        AST locatest_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType expr = new ExprType("null", 0);
        ExprType name = new ExprType("null", 0);
        ExprType ll = new ExprType("null", 0);
        Vector subvals = new Vector();
        ExprType row = new ExprType("null", 0);
        ExprType mv = new ExprType("null", 0);
        ExprType where = new ExprType("null", 0);
        String ret = null;
        boolean hasSubVal = false, hasRow = false , hasColumn = false, hasNum = false, hasSV = false;
        
        try {
        AST __t224 = _t;
        AST tmp474_AST_in = _t;
        match(_t,201);
        _t = _t.getFirstChild();
        expr=expression(_t);
        _t = _retTree;
        AST tmp475_AST_in = _t;
        match(_t,109);
        _t = _t.getNextSibling();
        name=expression(_t);
        _t = _retTree;
{
        _loop226:
        do {
          if (_t == null) _t = ASTNULL;
          if ((_t.getType()==76)) {
            ll=expression(_t);
            _t = _retTree;
            if ( inputState.guessing==0 ) {
              subvals.addElement(ll.getStr());
            }
          }
          else {
            break _loop226;
          }
          
        } while (true);
        }
{
        if (_t == null) _t = ASTNULL;
        switch ( _t.getType()) {
        case 41:
        {
          AST tmp476_AST_in = _t;
          match(_t,41);
          _t = _t.getNextSibling();
          row=expression(_t);
          _t = _retTree;
          if ( inputState.guessing==0 ) {
            hasRow = true;
          }
          break;
        }
        case 104:
        case 202:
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
        if (_t == null) _t = ASTNULL;
        switch ( _t.getType()) {
        case 202:
        {
          AST tmp477_AST_in = _t;
          match(_t,202);
          _t = _t.getNextSibling();
          mv=expression(_t);
          _t = _retTree;
          if ( inputState.guessing==0 ) {
            hasColumn = true;
          }
          break;
        }
        case 104:
        {
          break;
        }
        default:
        {
          throw new NoViableAltException(_t);
        }
         }
}
        AST tmp478_AST_in = _t;
        match(_t,104);
        _t = _t.getNextSibling();
        where=identifier(_t);
        _t = _retTree;
        _t = __t224;
        _t = _t.getNextSibling();
        if ( inputState.guessing==0 ) {
          StringBuffer toAdd = new StringBuffer();
          	String var = null, num = null, ls = null;
          	// A sub-value counts as set only when it is present, is not the "jVarFactory.get(0)"
          	// text, and differs from its default: "1" for the first, "0" for the second and third.
          	// A sub-value equal to its default still fills its slot when another flag forces the
          	// long form, while a missing one is emitted as null.
          	if (subvals.size() > 0 && !(((String)subvals.elementAt(0)).equals("jVarFactory.get(0)"))) {
          		var = (String)subvals.elementAt(0);
          		if (!var.equals("1"))
          			hasNum = true;
          	}
          	if (subvals.size() > 1 && !(((String)subvals.elementAt(1)).equals("jVarFactory.get(0)"))) {
          		num = (String)subvals.elementAt(1);
          		if (!num.equals("0"))
          			hasSubVal = true;
          	}
          	if (subvals.size() > 2 && !(((String)subvals.elementAt(2)).equals("jVarFactory.get(0)"))) {
          		ls = (String)subvals.elementAt(2);
          		if (!ls.equals("0"))
          			hasSV = true;
          	}
          	toAdd.append("LOCATE(");
          	toAdd.append(expr.getStr());
          	toAdd.append(", ");
          	toAdd.append(name.getStr());
          	// In the long form, row and mv that were not given appear as the default text "null"
          	// from their ExprType defaults.
          	if (hasRow || hasColumn || hasNum || hasSV || hasSubVal) {
          		toAdd.append(", ");
          		toAdd.append(var);
          		toAdd.append(", ");
          		toAdd.append(num);
          		toAdd.append(", ");
          		toAdd.append(ls);
          		toAdd.append(", ");
          		toAdd.append(row.getStr());
          		toAdd.append(", ");
          		toAdd.append(mv.getStr());
          	}
          	toAdd.append(", ");
          	toAdd.append(where.getStr());
            ret = toAdd.toString();
        }
{
        // Any trailing comment nodes of type 30 or 67 are walked here, after the return text has
        // been built. Because the statement node's sibling position was already restored above,
        // these are the nodes that follow the statement.
        _loop230:
        do {
          if (_t == null) _t = ASTNULL;
          if ((_t.getType()==30||_t.getType()==67)) {
            commentinst(_t);
            _t = _retTree;
          }
          else {
            break _loop230;
          }
          
        } while (true);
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

    /**
     * Returns unterminated LOCK(rec; the caller must close it.
     */
    public final String  lockst(AST _t) throws RecognitionException {
        AST lockst_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType rec = new ExprType("null", 0);
        String ret = null;
        
        try {
        AST __t232 = _t;
        AST tmp479_AST_in = _t;
        match(_t,203);
        _t = _t.getFirstChild();
        rec=expression(_t);
        _t = _retTree;
        if ( inputState.guessing==0 ) {
          ret = "LOCK(" + rec.getStr(); 
        }
        _t = __t232;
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
        return ret;
    }

}
