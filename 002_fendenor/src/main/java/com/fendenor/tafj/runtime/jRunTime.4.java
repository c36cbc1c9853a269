package com.fendenor.tafj.runtime;

import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.functions.jFunctions;
import com.fendenor.tafj.runtime.operators.jOperators;

/**
 * Runtime helpers for the generated code's AND, equality, inequality, >= and > operators. Every
 * result is a long, 1 for true and 0 for false, so results can be tested or stored like any other
 * numeric value.
 */
public class jRunTime extends jBaseInternalFunctions implements Constants {
	
	// Fields
	public jFunctions functions = null;

    public jOperators operators = null;

    public jSession session = null;
	
	// runtime Methods
	
	public final long op_and(Object o1, Object o2) {
        if (!toBoolean(o1))
            return (0);
        if (!toBoolean(o2))
            return (0);
        return (1);
    }

    public final long op_and(Object o1, long l) {
        if ((l) == 0)
            return (0);
        if (toBoolean(o1) == false)
            return (0);
        return (1);
    }

    public final long op_and(Object o1, PreciseDecimal bd) {
        if (bd.compareTo(PreciseDecimal.ZERO) == 0)
            return (0);
        if (toBoolean(o1) == false)
            return (0);
        return (1);
    }

    public final long op_and(long l1, Object o) {
        if ((l1) == 0)
            return (0);
        if (toBoolean(o) == false)
            return (0);
        return (1);
    }

    public final long op_and(long l1, long l2) {
        if ((l1) == 0)
            return (0);
        if ((l2) == 0)
            return (0);
        return (1);
    }

    public final long op_and(long l1, PreciseDecimal bd2) {
        if ((l1) == 0)
            return (0);
        if (bd2.compareTo(PreciseDecimal.ZERO) == 0)
            return (0);
        return (1);
    }

    public final long op_and(PreciseDecimal bd1, Object o2) {
        if (bd1.compareTo(PreciseDecimal.ZERO) == 0)
            return (0);
        if (toBoolean(o2) == false)
            return (0);
        return (1);
    }

    public final long op_and(PreciseDecimal bd1, long l) {
        if (bd1.compareTo(PreciseDecimal.ZERO) == 0)
            return (0);
        if ((l) == 0)
            return (0);
        return (1);
    }

    public final long op_and(PreciseDecimal bd1, PreciseDecimal bd2) {
        if (bd1.compareTo(PreciseDecimal.ZERO) == 0)
            return (0);
        if (bd2.compareTo(PreciseDecimal.ZERO) == 0)
            return (0);
        return (1);
    }
	
    public final long op_ne(String s1, char ch) {
        return op_equal(s1, ch) == 0 ? 1 : 0;
    }

    public final long op_ne(String s1, String s2) {
        return op_equal(s1, s2) == 0 ? 1 : 0;
    }

    public final long op_ne(String a, Object b) {
        jVar var1 = toVarNoCache(b);
        return op_equal(a, var1) == 0 ? 1 : 0;
    }

    public final long op_ne(String a, long b) {
        return op_equal(b, a) ==0 ?1:0;
    }

    public final long op_ne(String a, PreciseDecimal b) {
        return op_equal(b, a) ==0 ?1:0;
    }

    public final long op_ne(String a, jVar b) {
        // A null jVar is always treated as not equal.
        return (b != null && b.equals(a)) ? 0 : 1; 
    }

    public final long op_ne(String a, CharArray b) {
        CharArray a2 = new CharArray(a.toCharArray());
        return a2.equals(b) ? 0 : 1;
    }

    public final long op_equal(String a, char b) {
        // The string must be non-empty, because charAt(0) throws on an empty string. Only the
        // first character is compared, so "AB" equals 'A'.
        return (a.charAt(0) == b) ? 1 : 0;
    }

    public final long op_equal(String a, String b) {
        return a.compareTo(b) == 0 ? 1 : 0;
    }

    public final long op_equal(String a, Object b) {
        return op_equal(a, toVarNoCache(b));
    }

    public final long op_equal(String a, long b) {
        return op_equal(b, a);
    }

    public final long op_equal(String a, PreciseDecimal b) {
        return op_equal(b, a);
    }

    public final long op_equal(String s, jVar var) {
        jVar var1 = toVar(s);
        return operators.op_equal(var1, var);
    }

    public final long op_equal(String s, CharArray b) {
		// -1 means the quick checks below have not decided the result. Empty strings and differing
		// first characters are settled here without building jVars.
		long ret = -1;
		if(s.length() == 0){
			//check other one to see if it has a length
			if(b.length() == 0){
				//two empty strings - thus equal
				ret = 1;
			}
			else{
				//one empty string - thus not equal
				ret = 0;
			}
		}
		else if(b.length() == 0){
			//we know that we have a non zero length string here - thus not equal
			ret = 0;
		}
		else if( s.charAt(0) != b.charAt(0)){
			//the length is non zero - check the first character - if different fail
			ret = 0;
		}

		// Only non-empty values with the same first character reach the full jVar comparison.
		if(ret >= 0) return ret; // result already known from the quick checks above
        jVar var1 = toVar(s);
		jVar var2 = toVar(b);
        return operators.op_equal(var1, var2);
    }

    public final long op_ne(jVar var1, char ch) {
        return op_equal(var1, ch) == 1 ? 0 : 1;
    }

    public final long op_ne(jVar var1 ,jVar var2) {
        return operators.op_equal(var1, var2) == 0 ? 1 : 0;
    }

    public final long op_ne(jVar b, CharArray another) {
        jVar a = b;
        return op_equal(another.toString(), a) == 0 ? 1 : 0;
    }

    public final long op_ne(jVar b, long another) {
        jVar a = b;
        return op_equal(another, a) == 0 ? 1 : 0;
    }

    public final long op_ne(jVar b, PreciseDecimal another) {
        jVar a = b;
        return op_equal(another, a) == 0 ? 1 : 0;
    }

    public final long op_ne(jVar b, String another) {
        jVar a = b;
        return op_equal(another, a) == 0 ? 1 : 0;
    }

    public final long op_ne(jVar b, Object another) {
        jVar a = b;
        jVar other = toVarNoCache(another);
        return op_equal(a, other) == 0 ? 1 : 0;
    }

    public final long op_equal(jVar var1, char ch) {
        String s = var1.toString();
        // A null string gives 0. An empty string throws at charAt(0), and only the first character
        // is checked.
        if (s != null)
            return (s.charAt(0) == ch) ? 1 : 0;
        else
            return 0;
    }

    public final long op_equal(jVar var1, jVar var2) {
        return operators.op_equal(var1, var2);
    }

    public final long op_equal(jVar var,CharArray b) {
        jVar a = toVar(b);
        return operators.op_equal(var, a);
    }

    public final long op_equal(jVar a, long b) {
        return op_equal(b, a);
    }

    public final long op_equal(jVar var, PreciseDecimal b) {
        return op_equal(b, var);
    }

    public final long op_equal(jVar var, String b) {
        return op_equal(b, var);
    }

    public final long op_equal(jVar var, Object b) {
        return op_equal(var, toVarNoCache(b));
    }

    public final long op_ne(char ch,jVar var) {
        return op_equal(var, ch) == 0 ? 1 : 0;
    }

    public final long op_ne(char a, long b) {
        return op_equal(b, a) == 0 ? 1 : 0;
    }

    public final long op_ne(char a, PreciseDecimal b) {
        return op_equal(b, a) == 0 ? 1 : 0;
    }

    public final long op_ne(char a, String b) {
        return op_equal(b, a) == 0 ? 1 : 0;
    }

    public final long op_ne(char a, Object b) {
        return op_equal(a, toVarNoCache(b)) == 0 ? 1 : 0;
    }

    public final long op_ne(char ch,CharArray var) {
        return op_equal(var, ch) == 0 ? 1 : 0;
    }

    public final long op_ne(char a, char b) {
        return a == b ? 0 : 1;
    }

    public final long op_equal(char ch, jVar var) {
        return op_equal(var, ch);
    }

    public final long op_equal(char a, long b) {
        return op_equal(b, a);
    }

    public final long op_equal(char a, PreciseDecimal b) {
        return op_equal(b, a);
    }

    public final long op_equal(char a, String b) {
        return op_equal(b, a);
    }

    public final long op_equal(char a, Object b) {
        return op_equal(a, toVarNoCache(b));
    }

    public final long op_equal(char ch,CharArray var) {
        return op_equal(var, ch);
    }

    public final long op_equal(char a, char b) {
        return a == b ? 1 : 0;
    }
	
    public final long op_ne(CharArray ch,jVar var) {
        return op_equal(var, ch) == 0 ? 1 : 0;
    }

    public final long op_ne(CharArray a, long b) {
        return op_equal(b, a) == 0 ? 1 : 0;
    }

    public final long op_ne(CharArray a, Object b) {
        return op_equal(a, toVarNoCache(b)) == 0 ? 1 : 0;
    }

    public final long op_ne(CharArray a, PreciseDecimal b) {
        return op_equal(b, a) == 0 ? 1 : 0;
    }

    public final long op_ne(CharArray a, String b) {
        return op_equal(b, a) == 0 ? 1 : 0;
    }

    public final long op_ne(CharArray ch, CharArray var) {
        return op_equal(ch, var) == 1 ? 0 : 1;
    }

    public final long op_ne(CharArray ch, char var) {
        return op_equal(ch, var) == 1 ? 0 : 1;
    }

    public final long op_equal(CharArray a, jVar b) {
        jVar var = b;
        return op_equal(var, a);
    }

    public final long op_equal(CharArray b, long another) {
        return op_equal(another, b);
    }

    public final long op_equal(CharArray b, PreciseDecimal another) {
        return op_equal(another, b);
    }

    public final long op_equal(CharArray b, String another) {
        return op_equal(another, b);
    }

    public final long op_equal(CharArray b, Object another) {
        return op_equal(b, toVarNoCache(another));
    }

    public final long op_equal(CharArray b, CharArray another) {
        jVar var = toVar(b);
        jVar var2 = toVar(another);
        return operators.op_equal(var, var2);
    }

    public final long op_equal(CharArray b, char another) {
        // The CharArray must be non-empty, and only its first character is compared.
        return b.charAt(0) == another ? 1 : 0;
    }
	
    public final long op_ne(long a, char b) {
        return op_equal(a, b) == 1 ? 0 : 1;
    }

    public final long op_ne(long l1, long l2) {
        return (l1 == l2) ? 0 : 1;
    }

    public final long op_ne(long a, PreciseDecimal b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(long a, String b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(long a, jVar var2) {
        return op_equal(a, var2) == 0 ? 1 : 0;
    }

    public final long op_ne(long a, CharArray b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(long a,Object b) {
        return op_equal(a, toVarNoCache(b)) == 0 ? 1 : 0;
    }

    public final long op_equal(long a, char b) {
        // The cast keeps only the low 16 bits of the long. For example, 65 equals 'A', and so does
        // 65601, which is 65536 + 65.
        char c = (char) (a);
        return c == b ? 1 : 0;
    }

    public final long op_equal(long l1, long l2) {
        return (l1 == l2) ? 1 : 0;
    }

    public final long op_equal(long l, PreciseDecimal bd) {
        return op_equal(bd, l);
    }

    public final long op_equal(long l, String s) {
        long ret = 0;
		if (s == null) return ret;
		int len = s.length();
		try{
			// A trailing '.' is dropped so that "5." parses as 5. A fractional value such as
			// "5.5", a value outside the long range, or text that is not a number makes the parse
			// or longValueExact throw. The catch then leaves the result at 0.
			if (len > 0 && s.charAt(len-1) == '.') len--;
			PreciseDecimal bd = new PreciseDecimal(s.substring(0, len));
			if (bd.longValueExact() == l)ret = 1;
		}
		catch(Exception ex){
			// conversion error we cannot compare 
		}
		return ret;
    }

    public final long op_equal(long a, Object b) {
        return op_equal(a,toVarNoCache(b));
    }

    public final long op_equal(long l1, jVar var2) {
        long ret = 0;
		if (var2 == null) return ret;
		// compare l1 with the long value of var2 only if var2 holds an accurate long
		if (var2.makeLongAccurate() && var2.get_longValue() == l1) ret = 1;
		return ret;
 	}

    public final long op_equal(long a, CharArray b) {
        return op_equal(a,b.toString());
    }

    public final long op_ne(PreciseDecimal a, char b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(PreciseDecimal a, long b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(PreciseDecimal a, PreciseDecimal b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(PreciseDecimal a, String b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(PreciseDecimal a, Object b) {
        return op_equal(a, toVarNoCache(b)) == 0 ? 1 : 0;
    }

    public final long op_ne(PreciseDecimal a, CharArray b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(PreciseDecimal a, jVar var2) {
        return op_equal(a, var2) == 0 ? 1 : 0;
    }

    public final long op_equal(PreciseDecimal a, char b) {
        // With scale 0 the integer value is compared with the char code. Otherwise the result
        // depends on the numeric comparison with new PreciseDecimal(b).
        if(a.scale() == 0 && (char) a.longValue() == b) return 1l;
		if(a.compareTo(new PreciseDecimal(b)) == 0) return 1;
		return 0;
    }

    public final long op_equal(PreciseDecimal a, long b) {
       // A scale of 0 takes the plain long comparison path. Any other scale is compared
       // numerically, so 5.00 still equals 5.
       if(a.scale() == 0) return a.longValue() == b ? 1l : 0l;
       if(a.compareTo(new PreciseDecimal(b)) == 0) return 1l;
   	   return 0l;
     }

    public final long op_equal(PreciseDecimal a, PreciseDecimal b) {
        // use precise scale to compare
        if (a.makePrecise(session.getPrecision()).compareTo(b.makePrecise(session.getPrecision())) == 0) return 1;
        return 0;
    }

    public final long op_equal(PreciseDecimal a, String b) {
        // use precise scale to compare
        PreciseDecimal pd = new PreciseDecimal(b);
        // Only the left side is brought to session precision. The string is parsed exactly as
        // given, and text that is not a number makes the constructor fail.
        if (a.makePrecise(session.getPrecision()).compareTo(pd) == 0) return 1;
        return 0;
    }

    public final long op_equal(PreciseDecimal a, Object b) {
        return op_equal(a,toVarNoCache(b));
    }

    public final long op_equal(PreciseDecimal a, CharArray b) {
        // use precise scale to compare
        PreciseDecimal pd = new PreciseDecimal(b.toString());
        if (a.makePrecise(session.getPrecision()).compareTo(pd)==0) return 1;
        return 0;
    }

    public final long op_equal(PreciseDecimal a, jVar b) {
        // A null jVar, or one holding no data, is never equal to a decimal.
        if(b != null && b.containsData()) {
            // use precise scale to compare
            if (a.makePrecise(session.getPrecision()).compareTo(b.get_doubleValue()) == 0) return 1;
            return 0;
        }
        return 0;
    }

    public final long op_match(Object o1, Object o2) {
        jVar p1 = toVar(o1);
        jVar p2 = toVar(o2);
        // The MATCHES call is counted in the runtime stats only after it returns, so a call that
        // throws is not recorded.
        long ret = functions.MATCHES(p1, p2).toLong();
        session.get_runtimeStats().addMethodCall("MATCHES");
        return ret;
    }

    public final long op_ge(Object s1, Object s2) {
        jVar v1 = toVar(s1);
        jVar v2 = toVar(s2);
        return session.jvHelper.GE(v1, v2).toLong();
    }

    /**
     * An empty left operand is never >= a number. A non-numeric operand compares its element at
     * 1,1,1 against the decimal text of l, character by character.
     */
    public final long op_ge(Object o, long l) {
        jVar var1 = toPreciseVar(o);
        if ( var1.length() == 0 )
            return 0; 
        
        if (!var1.IsNumeric()) {
            CharArray arr1 = session.jvHelper.get(var1, 1, 1, 1, false).getArray();

            char c2[] = String.valueOf(l).toCharArray();
            // This check can never be true, because String.valueOf always yields at least one
            // character.
            if ( c2.length == 0 )
                return 1;

            int min = Math.min(c2.length, arr1.length());
            char[] data = arr1.getInternal(); int offset = arr1.getOffset();
            // The first differing char code decides the result. If one value is a prefix of the
            // other, the result is 1. For example, "AB" against 12 gives 1 because 'A' is greater
            // than '1'.
            for (int i = 0; i < min; i++) 
                if (data[offset+i] != c2[i]) 
                    return data[offset+i] > c2[i] ? 1 : 0;

  			return 1;
		}
		else {
			// When the value fits exactly in a long, the comparison avoids building a decimal.
			if (var1.get_longAccurate()) {
				return var1.toLong() >= l ? 1 : 0;
			} else {
				return var1.toBigDecimal().compareTo(new PreciseDecimal(l)) >= 0 ? 1 : 0;
			}
		}
	}

	/**
	 * Follows the same rules as the long overload, except the text of bd is used for the character
	 * comparison.
	 */
	public final long op_ge(Object o1, PreciseDecimal bd) {
        jVar var1 = toPreciseVar(o1);
        if (var1.length() == 0)
        	return 0;
        if( !var1.IsNumeric() ) {
            CharArray arr1 = session.jvHelper.get(var1, 1, 1, 1, false).getArray();
			char c2[] = bd.toString().toCharArray();
			int min = Math.min(c2.length, arr1.length());
			if ( c2.length == 0 )
				return 1;
			char[] data = arr1.getInternal(); int offset = arr1.getOffset();
			for ( int i = 0; i < min; i++ )
				if (data[offset+i] != c2[i])
					return data[offset+i] > c2[i]?1:0;
            return 1;
		} else {
			return var1.toBigDecimal().compareTo(bd) >= 0 ? 1 : 0;
        }
    }

    /**
     * An empty right operand makes any number >= it.
     */
    public final long op_ge(long l, Object o) {
        jVar var1 = toPreciseVar(o);
        if( var1.length() == 0)
            return 1;
        if( !var1.IsNumeric()) {
            CharArray arr1 = session.jvHelper.get(var1, 1, 1, 1, false).getArray();
			char c2[] = String.valueOf(l).toCharArray();
			// If the extracted element is empty, the result is 1.
			if( arr1.length() == 0)
				return 1;
			int min = Math.min(arr1.length(),c2.length);
            char[] data = arr1.getInternal(); int offset = arr1.getOffset();
            // Compares l's digits against the element's characters, with the first differing char
            // code deciding. If one is a prefix of the other, the result is 1.
            for( int i=0; i<min; i++ )
				if( c2[i] != data[offset+i] )
					return c2[i] > data[offset+i]?1:0;
            return 1;
		} else {
			if(var1.get_longAccurate()) {
                return l >= var1.toLong() ? 1 : 0;
			} else {
				return new PreciseDecimal(l).compareTo(var1.toBigDecimal()) >= 0 ? 1 : 0;
			}
        }
    }

    public final long op_ge(long l1, long l2) {
        return l1 >= l2 ? 1 : 0;
    }

    public final long op_ge(long l, PreciseDecimal bd) {
        return new PreciseDecimal(l).compareTo(bd) >= 0 ? 1 : 0;
    }

    /**
     * An empty operand gives 1. A non-numeric operand is compared by text with bd.
     */
    public final long op_ge(PreciseDecimal bd, Object o) {
        jVar var1 = toPreciseVar(o);
        if(var1.length() == 0)
           	return 1;              

        // not numeric: compare as strings
        if( !var1.IsNumeric()) {
            char c2[] = bd.toString().toCharArray();
            CharArray arr1 = session.jvHelper.get(var1, 1, 1, 1, false).getArray();

            if( arr1.length() == 0)
                return 1;

            int min = Math.min(arr1.length(),c2.length);
            char[] data = arr1.getInternal(); int offset = arr1.getOffset();
            // The first differing char code decides, and if one is a prefix of the other, the
            // result is 1.
            for( int i=0; i<min; i++ )
                if( c2[i] != data[offset+i] )
                    return c2[i] > data[offset+i]?1:0;
            return 1;
        } else {
            return bd.compareTo(var1.toBigDecimal()) >= 0 ? 1 : 0;
        }
    }

    public final long op_ge(PreciseDecimal bd0, long l) {
        return bd0.compareTo(new PreciseDecimal(l)) >= 0 ? 1 : 0;
    }

    public final long op_ge(PreciseDecimal bd0, PreciseDecimal bd1) {
        return bd0.compareTo(bd1) >= 0 ? 1 : 0;
    }

    /**
     * A numeric comparison is made only when both sides are numeric. Otherwise the two strings are
     * compared by char code.
     */
    public final long op_gt(Object o1, Object o2) {
        jVar var1 = toVar(o1);
        jVar var2 = toVar(o2);
        if( var1.IsNumeric() && var2.IsNumeric()) {
            return session.jvHelper.GT(var1, var2).toLong();
        } else {
            CharArray arr1 = var1.getCharArrayRefX();
            CharArray arr2 = var2.getCharArrayRefX();
            int min = Math.min(arr2.length(),arr1.length());
            char[] d1 = arr1.getInternal(); int as = arr1.getOffset();
            char[] d2 = arr2.getInternal(); int bs = arr2.getOffset();
            for(int i=0; i<min; i++ )
                if(d1[as+i] != d2[bs+i])
                    return d1[as+i] > d2[bs+i]?1:0;
            // When one string is a prefix of the other, the longer one is greater. So "AB" > "A"
            // gives 1, while "A" > "A" gives 0.
            return arr1.length() > arr2.length()?1:0;
        }
    }
}
