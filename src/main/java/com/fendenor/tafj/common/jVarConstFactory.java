/*
 * Builds jVar values from Java primitives, wrapper objects, strings and character data. Strings
 * become jVarConstString objects. Most other inputs go into a new jVarImpl from getIt, which is
 * then set to the given value, so those results are ordinary jVarImpl objects and not constant
 * types. The boolean get overload instead delegates to jVarFactory.getBoolean.
 */
package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;

public class jVarConstFactory  {
	final static Logger logger= LoggerFactory.getLogger("RUNTIME");// NO I18N

	/**
	 * Each call builds a new instance, so no two callers ever share the returned variable.
	 */
	private static jVar getIt(){
		jVarImpl it= new jVarImpl(-1);

		return it;
	}

	public static jVar get(String str){
		jVar i= new jVarConstString(str);
		
		return i;
	}

		
	public static jVar getBoolean(boolean b){
		jVar it = jVarConstFactory.getIt();
		it.set(b);
		return it;
	}

	public static jVar get(boolean b){

		if (b){
			return jVarFactory.getBoolean(true);
		}else{
			return jVarFactory.getBoolean(false);
		}

	}

	public static jVar get(PreciseDecimal d){
		jVar it= jVarConstFactory.getIt();
		it.set(d);

		return it;
	}

	public static jVar get(long val){
		jVar i= jVarConstFactory.getIt();
		i.set(val);
		return i;
	}




	public static  jVar get(char c) {
		jVar i= jVarConstFactory.getIt();
		i.set(new CharArray(c));
		return i;
	}

	/**
	 * Unboxing means a null Character, Integer, Double or Long argument throws
	 * NullPointerException in these wrapper overloads.
	 */
	public static jVar get(Character c) {
		jVar i= jVarConstFactory.getIt();
		i.set(new CharArray(c.charValue()));
		return i;
	}

	public static  jVar get(Integer n) {
		jVar i= jVarConstFactory.getIt();
		i.set(n.intValue());
		return i;
	}

	/**
	 * The double is stored as a PreciseDecimal built from it, while the Integer and Long overloads
	 * store a long.
	 */
	public static  jVar get(Double n) {
		jVar i= jVarConstFactory.getIt();
		i.set(new PreciseDecimal(n.doubleValue()));
		return i;
	}

	public static jVar get(Long n) {
		jVar i= jVarConstFactory.getIt();
		i.set(n.longValue());
		return i;
	}
	
	
	public static  jVar get(DynArray da) {
		jVar i= jVarConstFactory.getIt();
		i.set(da);
		return i;
	}
	
	
	public static  jVar get(CharArray data) {
		jVar i= jVarConstFactory.getIt();
		i.set(data);
		return i;
	}
	
	public static jVar get(int val){

		jVar i= getIt();
		i.set(val);
		return i;
	}

	public static jVar get(char[] data){
		jVar i= getIt();
		i.set(new CharArray(data));

		return i;
	}

}
