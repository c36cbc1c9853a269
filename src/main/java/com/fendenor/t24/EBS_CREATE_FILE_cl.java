package com.fendenor.t24;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.runtime.jRunTime;
import com.fendenor.tafj.tools.integration.command.FileControlSpecific;

/** The routine EBS.CREATE.FILE of the home's package, replaced by FileControlSpecific (as EB_CREATE_VIEW_cl is by EbCreateView). */
public class EBS_CREATE_FILE_cl extends jRunTime {

	/**
	 * Returns the FileControlSpecific instance for the session, not an instance of this class.
	 */
	public static jRunTime INSTANCE(jSession session) {
		return FileControlSpecific.INSTANCE(session);
	}

	@Override
	public String getReplacementInfo() {
		return "true";
	}
}
