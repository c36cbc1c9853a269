/*
 * Carries the identity of one common variable (its group, slot and name) plus before and after
 * snapshots. When trackCommonChange runs while enabled, it reports the pair to the runtime's
 * invoke.
 */
package com.fendenor.tafj.common;

import com.fendenor.tafj.runtime.jRunTime;

public class CommonTracker {

	private final jRunTime _delegate;
	private final String _groupName;
	private final int  _commonIdx;
	private final String _varName;
	private final int _arrayIndex;
	
	private jVar before = null;
	private jVar after = null;
	
	private boolean enable = true;
	
	protected CommonTracker(jRunTime delegate, String groupName, int varNo, String varName) {
		_delegate = delegate;
		_groupName = groupName;
		_commonIdx = varNo;
		_varName = varName;
		_arrayIndex = 0;
	}
	
	private CommonTracker(CommonTracker that, int arrayIndex) {
		_arrayIndex = arrayIndex;
		_commonIdx = that._commonIdx;
		_delegate = that._delegate;
		_groupName = that._groupName;
		// Element trackers keep the group and slot but name the element, so VAR with index 3
		// becomes VAR(3).
		_varName = that._varName + "(" + arrayIndex + ")"; 
	}
	
	public CommonTracker clone(int arrayIndex) {
		return new CommonTracker(this, arrayIndex);
	}
	
	public void setValueBefore(jVar b) {
		// Snapshots are clones, so later changes to the tracked variable do not alter them;
		// snapshots that were never set are passed as null.
		before = (jVar) b.clone();
	}
	
	public void setValueAfter(jVar a) {
		after = (jVar) a.clone();
	}
	
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	
	public void trackCommonChange() {
		if (enable)
			_delegate.invoke(_groupName, _commonIdx, _varName, before, after);
	}
}
