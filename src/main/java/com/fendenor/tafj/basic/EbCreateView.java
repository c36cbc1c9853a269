package com.fendenor.tafj.basic;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.extension.BasicReplacement;
import com.fendenor.tafj.runtime.jRunTime;

/**
 * Replacement for EB.CREATE.VIEW(ID): makes the view of file F.ID from the STANDARD.SELECTION
 * record the caller put in THE.GLOBUS.COMMON, as EXECUTE "CREATE-VIEW F.ID" does.
 */
public class EbCreateView extends BasicReplacement {

	private static final String className = "EbCreateView";

	@Override
	public jVar invoke(Object... args) {
		// args[0] must be given. The file name is "F." followed by its text, e.g. ABC gives F.ABC.
		return jVarFactory.get(statements.CREATEVIEW(jVarFactory.get("F." + args[0])));
	}

	/**
	 * One instance per session is kept in the runtime cache under className and reused.
	 */
	public static jRunTime INSTANCE(jSession session) {
		jRunTime rt = session.getRuntimeCache(className);
		if (rt == null) {
			rt = new EbCreateView();
			rt.init(session);
		}
		return rt;
	}

	public void stack(jRunTime referent) {
		session.setRuntimeCache(className, referent);
	}
}
