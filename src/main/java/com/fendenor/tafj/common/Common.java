/*
 * Holds the numbered variable slots of one named common group for a session. Each jVar is created
 * lazily on first access and kept for later calls. groupName is filled in by CommonGroups.put, and
 * each access is reported to the session's unit test recorder while it records.
 */
package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public final class Common implements Serializable {

	private static final long serialVersionUID = -69927899945081867L;
	
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	private final ArrayList<jVar> common = new ArrayList<jVar>(50);
	public String groupName = "N/A";
	
	private final jSession _session;

	public Common(jSession session) {
		_session = session;
	}
	
	public void clear() {
		common.clear();
	}
	
	public final jVar getVar(int index) {
		return getVarNamed(index, "N/A");
	}
	
	public final jVar getVarNamed(int num, String varName) {
		if (_session.getUnitTestRecorder() != null && _session.getUnitTestRecorder().inRecordMode())
			_session.getUnitTestRecorder().setCommonUsed(groupName, num);

		// Pads the list with null slots up to index num: with size 3 and num 5, gap is 2, so three
		// nulls go in at indices 3, 4 and 5.
		if ((num + 1) > common.size()) {
			int oldSize = common.size();
			int gap = num - oldSize;
			for (int j = 0; j < gap + 1; j++) {
				common.add(oldSize + j, null);
			}
		}
		jVar varAtIndex = null;
		if (common.size() > num) {
			varAtIndex = common.get(num);
		}
		
		if (varAtIndex == null) {
			// An empty slot gets a new common jVar bound to a change tracker for this group, index
			// and name.
			varAtIndex = jVarFactory.getCommon(0, _session.getCommonTrackerForVar(groupName, num, varName), varName); 
			common.set(num, varAtIndex);
			varAtIndex.setIsCommon();
		}

		return varAtIndex;
	}
	
	public final jVar getVar(int num, jVar uninitializedVar) {
		return getVarNamed(num, uninitializedVar, "N/A");
	}
	
	public final jVar getVarNamed(int num, jVar uninitializedVar, String varName) {
		if (_session.getUnitTestRecorder() != null && _session.getUnitTestRecorder().inRecordMode())
			_session.getUnitTestRecorder().setCommonUsed(groupName, num);

		if ((num + 1) > common.size()) {
			int oldSize = common.size();
			int gap = num - oldSize;
			for (int j = 0; j < gap + 1; j++) {
				common.add(oldSize + j, null);
			}
		}
		jVar varAtIndex = null;
		if (common.size() > num) {
			varAtIndex = common.get(num);
		}
		
		if (varAtIndex == null) {
			// A caller-supplied variable is stored as is and flagged as needing common
			// initialisation; otherwise one is created.
			if (uninitializedVar == null)
				uninitializedVar = jVarFactory.getCommon(_session.getCommonTrackerForVar(groupName, num, varName), varName);
			common.set(num, uninitializedVar);
			uninitializedVar.setNeedCommonInit(true);
			uninitializedVar.setIsCommon();
			varAtIndex = uninitializedVar;
		} else {
			// An existing slot is flagged for initialisation only in record mode; otherwise the
			// flag is cleared.
			if (_session.getUnitTestRecorder() != null && _session.getUnitTestRecorder().inRecordMode()) {
				varAtIndex.setNeedCommonInit(true);
			} else {
				varAtIndex.setNeedCommonInit(false);
			}
		}
		
		return varAtIndex;
	}
	
	public final ArrayList<jVar> getVars() {
		return common;
	}

	public void dump(OutputStream os) throws IOException {
		// Serialises the slot list, nulls included, through a new ObjectOutputStream on each call,
		// which writes its own header.
		new ObjectOutputStream(os).writeObject(this.common);
	}
}
