package com.fendenor.t24;

import com.fendenor.tafj.basic.EbCreateView;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.runtime.jRunTime;

/** The routine EB.CREATE.VIEW of the home's package, replaced by EbCreateView (as DBTOOLS_cl is by DBTools). */
public class EB_CREATE_VIEW_cl extends jRunTime {

	/**
	 * Returns the EbCreateView instance for the session, not an instance of this class.
	 */
	public static jRunTime INSTANCE(jSession session) {
		return EbCreateView.INSTANCE(session);
	}

	@Override
	public String getReplacementInfo() {
		return "true";
	}
}
