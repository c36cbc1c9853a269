package com.fendenor.tafj.runtime;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.functions.jFunctions;
import com.fendenor.tafj.runtime.statements.jStatements;
import com.fendenor.tafj.uid.UniqueID;

/**
 * Implements various helper and delegate methods.
 */
public class jRunTime extends jBaseInternalFunctions implements Constants {

    /**
     * The helper targets start as null and must be assigned before any method runs; every method
     * dereferences one of them or session without a check.
     */
    public jFunctions functions = null;
    public jStatements statements = null;
    public jSession session = null;
    
    public final jVar DATEGREGORIANTOLOCALE (Object date, Object format, Object locale, Object tz, Object cal)
    {
        jVar v0=toVar(date);
        jVar v1=toVar(format);
        jVar v2=toVar(locale);
        jVar v3=toVar(tz);
        jVar v4=toVar(cal);
        jVar v5=functions.DATEGREGORIANTOLOCALE(v0, v1, v2, v3, v4);
        session.get_runtimeStats().addMethodCall("DATEGREGORIANTOLOCALE");
        return v5;
    }

    public final jVar DCOUNT (Object source, Object sep)
    {

        jVar v0=toVar(source);
        jVar v2;
        // A Character separator takes the char overload and skips building a jVar for the
        // delimiter; any other type is converted with toVar.
        if (sep instanceof Character) {
            v2=functions.DCOUNT (v0, ((Character)sep).charValue());
        }
        else {
            jVar v1=toVar(sep);
            v2=functions.DCOUNT (v0, v1);
        }
        session.get_runtimeStats().addMethodCall("DCOUNT");
        return v2;
    }

    public final jVar DELETE (Object var, Object p)
    {
        jVar v0=toVar(var);
        jVar v1=toVar(p);

        jVar v2=functions.DELETE (v0, v1);
        session.get_runtimeStats().addMethodCall("DELETE");
        return v2;
    }

    public final jVar DELETE (Object var, Object i, Object v)
    {
        jVar v0=toVar(var);
        jVar v1=toVar(i);
        jVar v2=toVar(v);
        jVar v3=functions.DELETE (v0, v1, v2);
        session.get_runtimeStats().addMethodCall("DELETE");
        return v3;
    }

    public final jVar DELETE (Object var, Object i, Object v, Object s)
    {
        jVar v0=toVar(var);
        jVar v1=toVar(i);
        jVar v2=toVar(v);
        jVar v3=toVar(s);
        jVar v4=functions.DELETE (v0, v1, v2, v3);
        session.get_runtimeStats().addMethodCall("DELETE");
        return v4;
    }

    public final jVar DIV(Object var1, Object var2)
    {
    	// Both operands become precise values first so the division is done in decimal arithmetic
    	// rather than on their plain conversions.
    	jVar v0=toPreciseVar(var1);
        jVar v1=toPreciseVar(var2);
        jVar v2=functions.DIV(v0, v1);
        // The quotient is brought to the session precision with the result rounding mode, so
        // callers get the same scale as other precise results; DIVS returns its result without
        // this step.
        v2=v2.makePreciseInternal(session.getPrecision(),PreciseDecimal.roundingModeResult);
        session.get_runtimeStats().addMethodCall("DIV");
        return v2;
    }

    public final jVar DIVS(Object var1, Object var2)
    {
    	jVar v0=toPreciseVar(var1);
        jVar v1=toPreciseVar(var2);
        jVar v2=functions.DIVS(v0, v1);
        session.get_runtimeStats().addMethodCall("DIVS");
        return v2;

    }

    public final jVar DIR (Object fileId)
    {
        jVar v0=toVar(fileId);
        jVar v1=functions.DIR(v0);
        session.get_runtimeStats().addMethodCall("DIR");
        return v1;

    }

    public final jVar DOWNCASE (Object source)
    {
        jVar v0=toVar(source);
        jVar v1=functions.DOWNCASE (v0);
        session.get_runtimeStats().addMethodCall("DOWNCASE");
        return v1;

    }

    public final jVar DQUOTE (Object source)
    {
        jVar v0=toVar(source);
        jVar v1=functions.DQUOTE (v0);
        session.get_runtimeStats().addMethodCall("DQUOTE");
        return v1;

    }

    public final jVar DTX (Object var)
    {
        jVar v0=toVar(var);
        jVar v1=functions.DTX (v0);
        session.get_runtimeStats().addMethodCall("DTX");
        return v1;

    }

    public final jVar DECRYPT (Object source, Object xor, Object key)
    {
        jVar v0=toVar(source);
        jVar v1=toVar(xor);
        // The key is passed as a long; conversion goes through toVar, so a non-numeric key gets
        // whatever get_longValue yields for it.
        long v2=toVar(key).get_longValue();
        jVar v3=functions.DECRYPT(v0, v1, v2);
        session.get_runtimeStats().addMethodCall("DECRYPT");
        return v3;

    }
    public final jVar ENCRYPT (Object source, Object xor, Object key)
    {
        jVar v0=toVar(source);
        jVar v1=toVar(xor);
        // Same key handling as DECRYPT, so an ENCRYPT and DECRYPT pair given equal arguments pass
        // equal key values to functions.
        long v2=toVar(key).get_longValue();
        jVar v3=functions.ENCRYPT(v0, v1, v2);
        session.get_runtimeStats().addMethodCall("ENCRYPT");
        return v3;

    }

    /**
     * The method name goes to functions unconverted, and the call is counted before the lookup
     * runs.
     */
    public final jVar GETSUBINFO (Object methodName)
    {
        session.get_runtimeStats().addMethodCall("GETSUBINFO");
        return functions.GETSUBINFO(methodName);

    }

    public final jVar EXECSQL (Object query) {
        session.get_runtimeStats().addMethodCall("EXECSQL");
        return functions.EXECSQL(toVar(query));
    }

    @Deprecated
    public final jVar EXECSQLQUERY (Object query, Object statementName) {
        session.get_runtimeStats().addMethodCall("EXECSQLQUERY");
        return functions.EXECSQLQUERY(toVar(query), toVar(statementName));
    }

    /**
     * Counted under the same name as EXECSQLQUERY, so statistics do not tell the two apart; the
     * extra true argument is the only difference in the delegate call.
     */
    public final jVar EXECSQLQUERY2 (Object query, Object statementName) {
        session.get_runtimeStats().addMethodCall("EXECSQLQUERY");
        return functions.EXECSQLQUERY(toVar(query), toVar(statementName), true);
    }

    public final jVar EBCDIC (Object source)
    {
        jVar v0=toVar(source);
        jVar v1=functions.EBCDIC(v0);
        session.get_runtimeStats().addMethodCall("EBCDIC");
        return v1;

    }

    public final jVar EQS (Object op1, Object op2)
    {
        jVar v0=toVar(op1);
        jVar v1=toVar(op2);
        jVar v2=functions.EQS(v0, v1);
        session.get_runtimeStats().addMethodCall("EQS");
        return v2;

    }

    public final jVar EREPLACE (Object source, Object search, Object repl)
    {
        jVar v0=toVar(source);
        jVar v1=toVar(search);
        jVar v2=toVar(repl);
        // Missing position arguments are passed as 0, so the three-argument form equals calling
        // the five-argument form with posf and posv both 0.
        jVar v3=functions.EREPLACE(v0, v1, v2, jVarFactory.get(0), jVarFactory.get(0));
        session.get_runtimeStats().addMethodCall("EREPLACE");
        return v3;
    }
    public final jVar EREPLACE (Object source, Object search, Object repl, Object posf)
    {
        jVar v0=toVar(source);
        jVar v1=toVar(search);
        jVar v2=toVar(repl);
        jVar v3=toVar(posf);
        // posv defaults to 0 here, as in the three-argument form.
        jVar v4=functions.EREPLACE(v0, v1, v2, v3, jVarFactory.get(0));
        session.get_runtimeStats().addMethodCall("EREPLACE");
        return v4;
    }
    public final jVar EREPLACE (Object source, Object search, Object repl, Object posf, Object posv)
    {
        jVar v0=toVar(source);
        jVar v1=toVar(search);
        jVar v2=toVar(repl);
        jVar v3=toVar(posf);
        jVar v4=toVar(posv);
        jVar v5=functions.EREPLACE(v0, v1, v2, v3, v4);
        session.get_runtimeStats().addMethodCall("EREPLACE");
        return v5;
    }

    public final jVar EXP (Object op1)
    {
    	jVar v0=toPreciseVar(op1);
        jVar v1=functions.EXP(v0);
        // The result is brought to the session precision using the general rounding mode, unlike
        // DIV, which uses the result rounding mode.
        v1=v1.makePreciseInternal(session.getPrecision(),PreciseDecimal.roundingMode);
        session.get_runtimeStats().addMethodCall("EXP");
        return v1;
    }

    public final jVar EXTRACT (Object dynArr, Object pos)
    {
        jVar v0=toVar(dynArr);
        jVar v1=toVar(pos);
        jVar v2=functions.EXTRACT(v0, v1);
        session.get_runtimeStats().addMethodCall("EXTRACT");
        return v2;

    }

    public final jVar EXTRACT (Object object, Object fieldNo, Object valueNo) {
        jVar v0 = toVar(object);
        jVar v1 = toVar(fieldNo);
        jVar v2 = toVar(valueNo);
        jVar v3 = functions.EXTRACT(v0, v1, v2);
        session.get_runtimeStats().addMethodCall("EXTRACT");
        return v3;
    }

    public final jVar EXTRACT(Object object, Object fieldNo, Object valueNo, Object subValNo) {
        jVar v0 = toVar(object);
        jVar v1 = toVar(fieldNo);
        jVar v2 = toVar(valueNo);
        jVar v3 = toVar(subValNo);
        jVar v4 = functions.EXTRACT(v0, v1, v2, v3);
        session.get_runtimeStats().addMethodCall("EXTRACT");
        return v4;
    }

    public final jVar FADD(Object var1, Object var2)
    {
        // The F-prefixed arithmetic forms all pass 14 and true to the operator helpers and, unlike
        // most methods here, record no statistics call themselves.
        jVar v3=op_add(var1, var2, 14, true);
        return v3;
    }

    public final jVar FDIV(Object var1, Object var2)
    {
        jVar v3=op_div(var1, var2, 14, true);
        return v3;
    }

    public final jVar FSUB(Object var1, Object var2)
    {
        jVar v3=op_sub(var1, var2, 14, true);
        return v3;
    }

    public final jVar FMUL(Object var1, Object var2)
    {
        jVar v3=op_mult(var1, var2, 14, true);
        return v3;
    }

    public final CharArray FIELD (Object source, Object delimiter, Object fieldNo)
    {
        jVar v0=toVar(source);
        jVar v1=toVar(delimiter);
        int d2=toInt(fieldNo);
        CharArray ca=functions.FIELD(v0, v1, d2);
        session.get_runtimeStats().addMethodCall("FIELD");
        return ca;
    }

    public final CharArray FIELD (Object source, Object delimiter, Object fieldNo, Object valueNo)
    {
        jVar v0=toVar(source);
        jVar v1=toVar(delimiter);
        int d2=toInt(fieldNo);
        int d3=toInt(valueNo);
        CharArray ca=functions.FIELD(v0, v1, d2, d3);
        session.get_runtimeStats().addMethodCall("FIELD");
        return ca;

    }

    public final jVar FIELDS ( Object source,  Object delimiter,  Object fieldNo) {
        jVar v0=toVar(source);
        jVar v1=toVar(delimiter);
        int d2=toInt(fieldNo);
        // The three-argument form uses FIELDS_new with a value count of 1, while the four-argument
        // form goes through FIELDS; the two forms therefore run different implementations.
        jVar ca=functions.FIELDS_new(v0, v1, d2, 1);
        session.get_runtimeStats().addMethodCall("FIELDS");
        return ca;
    }

    public final jVar FIELDS ( Object source,  Object delimiter,  Object fieldNo,  Object valueNo) {
        jVar v0=toVar(source);
        jVar v1=toVar(delimiter);
        int d2=toInt(fieldNo);
        int d3=toInt(valueNo);
        jVar ca=functions.FIELDS(v0, v1, d2, d3);
        session.get_runtimeStats().addMethodCall("FIELDS");
        return ca;
    }

    /**
     * FILEINFO goes straight to statements and records no statistics call.
     */
    public final jVar FILEINFO (Object fileId, Object option)
    {
        jVar v0=toVar(fileId);
        jVar v1=toVar(option);

        return (statements.FILEINFO(v0, v1));
    }

    public final jVar FILEINFO (Object fileId, int option) {
        jVar v0=toVar(fileId);
        // An int option is fetched from the session VarCache rather than converted, avoiding a new
        // jVar for each call.
        jVar v1=session.VarCache.get(option);
        return (statements.FILEINFO(v0, v1));
    }

    public final jVar DROUND(Object v0)
    {
        // With no precision given, 4 is passed as the second argument.
        return DROUND(v0, jVarFactory.get(4));
    }

    public final jVar DROUND(Object v0, Object v1)
    {
        jVar v2=toVar(v0);
        jVar v3=toVar(v1);
        jVar v4=functions.DROUND(v2, v3);
        session.get_runtimeStats().addMethodCall("DROUND");
        return v4;
    }

    public final jVar FMT(Object v0, Object v1)
    {
        jVar v2=toVar(v0);
        jVar v3=toVar(v1);
        jVar v4=functions.FMT(v2, v3);
        session.get_runtimeStats().addMethodCall("FMT");
        return v4;

    }

    public final jVar FMTS(Object v0, Object v1)
    {
        jVar v2=toVar(v0);
        jVar v3=toVar(v1);
        jVar v4=functions.FMTS(v2, v3);
        session.get_runtimeStats().addMethodCall("FMTS");
        return v4;
    }

    public final jVar FOLD(Object source, Object width) {
        jVar v0 = toVar(source);
        jVar v1 = toVar(width);
        jVar v2 = functions.FOLD(v0, v1);
        session.get_runtimeStats().addMethodCall("FOLD");
        return v2;
    }

    public final jVar GES(Object var1, Object var2)
    {
        jVar v3=toVar(var1);
        jVar v4=toVar(var2);
        jVar v5=functions.GES(v3, v4);
        session.get_runtimeStats().addMethodCall("GES");
        return v5;
    }

    public final jVar GETENV(Object variable) {
        jVar v0 = toVar(variable);
        jVar v1 = functions.GETENV(v0);
        session.get_runtimeStats().addMethodCall("GETENV");
        return v1;
    }

    public final jVar GETENV(Object variable, jVar v1) {
        jVar v0 = toVar(variable);
        jVar v2 = functions.GETENV (v0, v1);
        session.get_runtimeStats().addMethodCall("GETENV");
        return v2;
    }
    
    /**
     * HASHGET and HASHPUT ignore their arguments and always return 0.
     */
    public final jVar HASHGET(Object v1, Object value) {
        return jVarFactory.get(0);
    }
    
    public final jVar HASHPUT(Object v1, Object key, Object v2) {
        return jVarFactory.get(0);
    }

    public final boolean GETCWD(Object var)
    {
        // Returns false when reading the property or setting the variable throws; the variable is
        // then left as it was before the failed set.
        boolean ret = true;
        jVar v0=toVar(var);
        try {
            // The working directory is written into the converted variable, so the caller sees it
            // only when toVar hands back the same jVar it was given.
            v0.set(TAFJSystem.getInstance().getProperty("user.dir"));
        }
        catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    /**
     * The no-argument form returns the next port number for the session and records no statistics
     * call.
     */
    public final jVar GETUNIQUEID() {
        return jVarFactory.get(UniqueID.getNextPortNum(session));
    }

    public final jVar GETUNIQUEID(Object prefix, Object suffix) {
        // Without a base, the VarCache entry for 31 is passed as the base.
        return GETUNIQUEID(prefix, suffix, session.VarCache.get(31));
    }

    public final jVar GETUNIQUEID (Object prefix, Object suffix, Object base) {
        // Unlike most methods, these use jVarFactory.get instead of toVar to wrap the prefix,
        // suffix and base.
        jVar v0 = jVarFactory.get(prefix);
        jVar v1 = jVarFactory.get(suffix);
        jVar v2 = jVarFactory.get(base);
        jVar v3 = functions.GETUNIQUEID(v0, v1, v2);
        session.get_runtimeStats().addMethodCall("GETUNIQUEID");
        return v3;
    }

    public final jVar GETSEQUENCEID(Object prefix, Object suffix, Object base) {
        jVar v0 = jVarFactory.get(prefix);
        jVar v1 = jVarFactory.get(suffix);
        jVar v2 = jVarFactory.get(base);
        // The three-argument sequence form uses a step of 1.
        jVar v3 = functions.GETUNIQUEID(v0, v1, v2, 1);
        session.get_runtimeStats().addMethodCall("GETSEQUENCEID");
        return v3;
    }

    public final jVar GETSEQUENCEID(Object prefix, Object suffix, Object base, Object step) {
        jVar v0 = jVarFactory.get(prefix);
        jVar v1 = jVarFactory.get(suffix);
        jVar v2 = jVarFactory.get(base);
        jVar v4 = jVarFactory.get(step);
        int d3 = v4.toInt();
        // A step of 0 would never advance the sequence, so it is replaced by 1; negative steps
        // pass through unchanged.
        if (d3 == 0) d3 = 1;
        jVar v3 = functions.GETUNIQUEID(v0, v1, v2, d3);
        session.get_runtimeStats().addMethodCall("GETSEQUENCEID");
        return v3;

    }

    public final CharArray GROUP (Object source, Object info, Object n) {
        // GROUP with no value number asks FIELD for value 1; GROUP is recorded in the statistics
        // as FIELD.
        return GROUP(source, info, n, 1);
    }

    public final CharArray GROUP (Object source, Object info, Object n, Object n2) {
        return FIELD(source, info, n, n2);
    }

    public final jVar PUTENV (Object var)
    {
        jVar v0=toVar(var);
        jVar v1=functions.PUTENV(v0);
        session.get_runtimeStats().addMethodCall("PUTENV");
        return v1;
    }

    public final jVar GTS(Object op1, Object op2) {
        jVar v1=toVar(op1);
        jVar v2=toVar(op2);
        jVar v3=functions.GTS(v1, v2);
        session.get_runtimeStats().addMethodCall("GTS");
        return v3;
    }

    public final jVar ICONV(Object object, Object conversion)
    {
        jVar v1=toVar(object);
        jVar v2=toVar(conversion);
        jVar v3=functions.ICONV(v1, v2);
        session.get_runtimeStats().addMethodCall("ICONV");
        return v3;
    }

    public final jVar ICONVS(Object source, Object info)
    {
        jVar v1=toVar(source);
        jVar v2=toVar(info);
        jVar v3=functions.ICONVS(v1, v2);
        session.get_runtimeStats().addMethodCall("ICONVS");
        return v3;

    }

    public final jVar IFS(Object arg1, Object arg2, Object arg3)
    {
        // This initial value is replaced by the result of functions.IFS, so only the returned jVar
        // matters.
        jVar v4 = jVarFactory.get();
        jVar v1 = toVar(arg1);
        jVar v2 = toVar(arg2);
        jVar v3 = toVar(arg3);
        v4 = functions.IFS(v1, v2, v3);
        session.get_runtimeStats().addMethodCall("IFS");
        return v4;

    }

    public final long INDEX(Object object, Object str, Object occurrence) {
        jVar v1 = toVar(object);
        jVar v2 = toVar(str);
        jVar v3 = toVar(occurrence);
        long v4 = functions.INDEX(v1,v2,v3);
        session.get_runtimeStats().addMethodCall("INDEX"); 
        return v4;
    }

    public final jVar INDICES(Object key1) {
        jVar k1=toVar(key1);
        // With a single key, the second key is passed as a jVar built from a null String.
        jVar k2=jVarFactory.get((String)null);
        jVar ret=functions.INDICES(k1, k2);
        session.get_runtimeStats().addMethodCall("INDICES");
        return ret;
    }

    public final jVar INDICES (Object key1, Object key2) {
        jVar k1=toVar(key1);
        jVar k2=toVar(key2);
        jVar ret=functions.INDICES (k1, k2);
        session.get_runtimeStats().addMethodCall("INDICES");
        return ret;
    }

    /**
     * The no-argument form reads the session's stored value directly and records no statistics
     * call.
     */
    public final jVar INMAT() {
        return jVarFactory.get(session.getInMat());
    }

    public final jVar INMAT (Object key) {
        jVar k1 = toVar(key);
        jVar ret = functions.INMAT(k1);
        session.get_runtimeStats().addMethodCall("INMAT");
        return ret;
    }

    public final jVar INSERT (Object dynArr, Object pos, Object subPos) {
        jVar v0 = toVar(dynArr);
        int p1 = toInt(pos);
        jVar v1 = toVar(subPos);
        // Unused position levels are passed as 0, so this form inserts at field level only; the
        // four-argument form adds the value level.
        jVar v2 = functions.INSERT(v0, p1, 0, 0, v1);
        session.get_runtimeStats().addMethodCall("INSERT");
        return v2;

    }

    public final jVar INSERT (Object dynArr, Object pos, Object pos2, Object subPos) {
        jVar v0 = toVar(dynArr);
        int p1 = toInt(pos);
        int p2 = toInt(pos2);
        jVar v1 = toVar(subPos);
        jVar v2 = functions.INSERT(v0, p1, p2, 0, v1);
        session.get_runtimeStats().addMethodCall("INSERT");
        return v2;

    }

    public final jVar INSERT(Object str1, Object pos, Object pos2, Object pos3, Object subPos) {
        jVar v0 = toVar(str1);
        int p1 = toInt(pos);
        int p2 = toInt(pos2);
        int p3 = toInt(pos3);
        jVar v1 = toVar(subPos);
        jVar v2 = functions.INSERT(v0, p1, p2, p3, v1);
        session.get_runtimeStats().addMethodCall("INSERT");
        return v2;
    }

    public final long INT(Object operand)
    {
        jVar v1=toVar(operand);
        long v2=functions.INT(v1);
        session.get_runtimeStats().addMethodCall("INT");
        return v2;

    }

    public final jVar ISALPHA(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        jVar v1 =functions.ISALPHA(v0);
        session.get_runtimeStats().addMethodCall("ISALPHA");
        return v1;
    }
    
    public final jVar ISDIGIT(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        jVar v1 =functions.ISDIGIT(v0);
        session.get_runtimeStats().addMethodCall("ISDIGIT");
        return v1;
    }
    
    public final jVar ISALNUM(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        jVar v1 =functions.ISALNUM(v0);
        session.get_runtimeStats().addMethodCall("ISALNUM");
        return v1;
    }

    public final jVar ISCNTRL(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        int v =functions.ISCNTRL(v0);
        session.get_runtimeStats().addMethodCall("ISCNTRL");
        // a result of 2 is reported as a control character (1)
        if (v == 2) v = 1;
        // The result is always 0 or 1 unless functions.ISCNTRL returns some value other than 0, 1
        // or 2.
        jVar v1 =jVarFactory.get(v);
        
        return v1;
    }
    
    public final jVar ISLOWER(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        jVar v1 =functions.ISLOWER(v0);
        session.get_runtimeStats().addMethodCall("ISLOWER");
        return v1;
    }

    public final jVar ISPRINT(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        // ISPRINT reuses the control test and is recorded as ISCNTRL, so statistics never show
        // ISPRINT.
        int v =functions.ISCNTRL(v0);
        session.get_runtimeStats().addMethodCall("ISCNTRL");
        // a result of 2 counts as a control character; printable is its inverse
        if (v == 2) v = 1;
        // With v limited to 0 or 1, 1-v flips it: a control character (1) gives 0, and anything
        // else (0) gives 1.
        jVar v1 =jVarFactory.get(1-v);
        
        return v1;
    }
    
    public final jVar ISSPACE(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        jVar v1 =functions.ISSPACE(v0);
        session.get_runtimeStats().addMethodCall("ISSPACE");
        return v1;
    }
    
    public final jVar ISUPPER(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        jVar v1 =functions.ISUPPER(v0);
        session.get_runtimeStats().addMethodCall("ISUPPER");
        return v1;
    }
}
