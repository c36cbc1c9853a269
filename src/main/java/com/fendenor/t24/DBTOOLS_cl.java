package com.fendenor.t24;

import com.fendenor.tafj.basic.DBTools;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.runtime.jRunTime;

public class DBTOOLS_cl  extends  jRunTime{

	/**
	 * Get the instance for this class. If one does not exist in the session an
	 * instance will be created. Using this method, instead of newInstance,
	 * ensures that all routine is inited and stacked in session. If the
	 * declared variables upfront are used then newInstance must always have
	 * been called before using them, so called methods of all calls will not be
	 * stacked and common will not be initialized.
	 *
	 * @param session
	 * @return jRunTime
	 */
	public static jRunTime INSTANCE(jSession session){
		// Delegates to DBTools, so the instance is cached in the session under the DBTools key,
		// not under this class.
		return DBTools.INSTANCE(session);
	}
	
	@Override
	public boolean isMissing() { 
		// These fixed answers describe the DBTOOLS routine as present, not fake, and replaced by a
		// Java implementation.
		return false;
	}
	@Override
	public boolean isFake(){
		return false;
	}
	@Override
	public String getReplacementInfo(){
		return "true";
	}
	@Override
	public String getVersion(){
		return "Undefined";
	}
	@Override
	public String getBASICName(){
		return "DBTOOLS";
	}
	@Override
	public String getPathFileNameBasic(){
		return "C:\\data\\temenos\\src\\Enterprise\\dev\\tafj\\TAFJTest\\basic\\TAFJ.BP\\DBTOOLS.b";
	}
	@Override
	public String getCompileInfo(){
		return "1426676934225    18 Mar 2015 12:08:54    buildhost.example    #";
	}
}
