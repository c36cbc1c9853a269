/*
 * Wraps a jVarImpl value so that each mutating call is bracketed by notices to an optional
 * CommonTracker. setValueBefore runs before the inherited change, then setValueAfter and
 * trackCommonChange run after it. With a null tracker every override acts exactly like the
 * inherited method. The variable keeps a fixed name, which getAVar hands to jVarFactory.getCommon
 * when it builds a new variable, along with a clone of the tracker when one exists.
 */
package com.fendenor.tafj.common;

import com.fendenor.tafj.common.dynArray.CharArray;

public class jVarCommonImpl extends jVarImpl implements jVar{

	
	private final String name;
	/**
	 * May be null; each override checks it before every call, so a null tracker turns off all
	 * notices for this variable.
	 */
	private final CommonTracker _commonTracker;
	
	
	protected jVarCommonImpl(CommonTracker commontracker,String name){
		// Passes -1 to the superclass constructor, the same value jVarConstFactory.getIt uses for
		// its plain variables.
		super(-1);
		this.name=name;
		this._commonTracker=commontracker;
	}

	public final String getName(){
		return name;
	}

	/**
	 * The order matters: the tracker receives this variable once before the inherited change and
	 * once after it, and trackCommonChange comes only after setValueAfter.
	 */
	public final void set( long i, jPosition pos) {
		if (_commonTracker!=null) _commonTracker.setValueBefore(this);
		super.set(i, pos);
		if (_commonTracker!=null){
			_commonTracker.setValueAfter(this);
			_commonTracker.trackCommonChange();
		}
	}
	
	public void set(String str) {
		if (_commonTracker!=null) _commonTracker.setValueBefore(this);
		super.set(str);
		if (_commonTracker!=null){
			_commonTracker.setValueAfter(this);
			_commonTracker.trackCommonChange();
		}
	}


	public void setRef(CharArray ref) {
		if (_commonTracker!=null) _commonTracker.setValueBefore(this);
		super.setRef(ref);
		if (_commonTracker!=null){
			_commonTracker.setValueAfter(this);
			_commonTracker.trackCommonChange();
		}
				
	}
	

	/**
	 * Returns this rather than the superclass result, so chained calls keep acting on the tracked
	 * variable.
	 */
	public jVar set(jVarImpl var) {
		if (_commonTracker!=null) _commonTracker.setValueBefore(this);
		super.set(var);
		if (_commonTracker!=null){
			_commonTracker.setValueAfter(this);
			_commonTracker.trackCommonChange();
		}
		return this;
	}
	  
	
	public  jVar append(jVar v) {
		if (_commonTracker!=null) _commonTracker.setValueBefore(this);
		super.append(v);
		if (_commonTracker!=null){
			_commonTracker.setValueAfter(this);
			_commonTracker.trackCommonChange();
		}
	    return this;
	}
	
	public  jVar append(final String str) {
		if (_commonTracker!=null) _commonTracker.setValueBefore(this);
		super.append(str);
		if (_commonTracker!=null){
			_commonTracker.setValueAfter(this);
			_commonTracker.trackCommonChange();
		}
	    return this;
	}
	
	public  jVar append(CharArray v){
		if (_commonTracker!=null) _commonTracker.setValueBefore(this);
		super.append(v);
		if (_commonTracker!=null){
			_commonTracker.setValueAfter(this);
			_commonTracker.trackCommonChange();
		}
		
		return this;
	}
	 
	public jVar append(char[] a) {
		if (_commonTracker!=null) _commonTracker.setValueBefore(this);
		super.append(a);
		if (_commonTracker!=null){
			_commonTracker.setValueAfter(this);
			_commonTracker.trackCommonChange();
		}
	    return this;
	}
	

	public jVar append(char a) {
		if (_commonTracker!=null) _commonTracker.setValueBefore(this);
		super.append(a);
		if (_commonTracker!=null){
			_commonTracker.setValueAfter(this);
			_commonTracker.trackCommonChange();
		}
		return this;
	}

	public jVar DELETE_STMT(int a, int s, int v) {
		if (_commonTracker!=null) _commonTracker.setValueBefore(this);
		super.DELETE_STMT(a, s, v);
		if (_commonTracker!=null){
			_commonTracker.setValueAfter(this);
			_commonTracker.trackCommonChange();
		}
		
		return this;
	}
	
	public void set(int a, int s, int v, Object value, jPosition filePosition) {
		if (_commonTracker!=null) _commonTracker.setValueBefore(this);
		super.set(a, s, v, value, filePosition);
		if (_commonTracker!=null){
			_commonTracker.setValueAfter(this);
			_commonTracker.trackCommonChange();
		}
	}
	
	public void INS_BEFORE(int a, int v, int s, jVar value) {
		if (_commonTracker!=null) _commonTracker.setValueBefore(this);
		super.INS_BEFORE(a, v, s, value);
		if (_commonTracker!=null){
			_commonTracker.setValueAfter(this);
			_commonTracker.trackCommonChange();
		}
		
		
	}
	
	/**
	 * Notices are sent only when unmatRequired is false and a tracker exists; a call with
	 * unmatRequired true changes the value without telling the tracker.
	 */
	protected void setValue(CharArray data,boolean unmatRequired){
		if (!unmatRequired && _commonTracker!=null) _commonTracker.setValueBefore(this);
		super.setValue(data, unmatRequired);
		if (!unmatRequired && _commonTracker!=null){
			_commonTracker.setValueAfter(this);
			_commonTracker.trackCommonChange();
		}
	}
	
	public void CLEAR() {
		if (_commonTracker!=null) _commonTracker.setValueBefore(this);
		super.CLEAR();
		if (_commonTracker!=null){
			_commonTracker.setValueAfter(this);
			_commonTracker.trackCommonChange();
		}
	}
	
	/**
	 * Delegates to the four-argument superclass variant, passing this object as its last argument;
	 * aDim below does the same.
	 */
	public jVar aGet(int[] a, boolean createIfAbsent, boolean shouldMat){
		return super.aGet(a, createIfAbsent, shouldMat,this);
	}
	
	public void aDim(int[] a) {
		super.aDim(a,this);
	}
	
	
	/**
	 * Builds a new common variable with the same name. With a tracker, the copy gets the tracker's
	 * clone for proxy. Without one, proxy is unused, the new variable has no tracker, and
	 * fetchCommon only decides whether it is set to 0 before being returned.
	 */
	public jVar getAVar(int proxy,boolean fetchCommon) {
		jVar q;
		if(_commonTracker!=null){
			q = jVarFactory.getCommon(0, _commonTracker.clone(proxy), name);
		}else if(fetchCommon){
			q = jVarFactory.getCommon( null,name);
			q.set( 0L);
		}else{
			q = jVarFactory.getCommon( null,name);
		}
		return q;
}

	/**
	 * Returns null for a variable built without a tracker.
	 */
	public CommonTracker getCommonTracker() {
		return _commonTracker;
	}

	
	

}
