/*
 * Caches the file descriptors produced by the OPF_cl program, keyed by company and file name.
 * Two-argument calls made while PC_CLOSING_DATE is false either fill both arguments from a cached
 * jTable or run the real program and cache the descriptor it leaves in the second argument. All
 * other calls go straight to the real program, which is loaded on first use; invoke returns null
 * in every case.
 */
package com.fendenor.tafj.runtime.extension;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.runtime.jRunTime;

import java.util.HashMap;

public class CachedOPF extends BasicReplacement {

    private final HashMap<String, jTable> _cache = new HashMap<>();
    private final Logger logger = LoggerFactory.getLogger("RUNTIME");
    private jRunTime _realOpf;
    
    // Opened files are cached per company and file name, unless PC_CLOSING_DATE is set.
    private final jVar R_COMPANY;
    private final jVar ETEXT;
    private final jVar PC_CLOSING_DATE;
    
    public CachedOPF(jSession session) {
        this.session = session;
        R_COMPANY = session.getCommon("THE.GLOBUS.COMMON", 1, null);
        // The shared common is dimensioned to 85 elements only while its init flag is set, and the
        // flag is then cleared.
        if (R_COMPANY.getNeedCommonInit()) {
            DIM(R_COMPANY, 85);
            R_COMPANY.setNeedCommonInit(false);
        }
        ETEXT = session.getCommon("THE.GLOBUS.COMMON", 33);
        PC_CLOSING_DATE = session.getCommon("GLOBUS1", 8);
    }

    @Override
    public jVar invoke(Object... args) {
    	if(args.length == 2 && !boolVal(PC_CLOSING_DATE)) {
	        String filename = args[0].toString();
	        int idx = filename.indexOf(jRunTime.FM);
	        // Keeps only the part before the first field mark; a mark at index 0 leaves the name
	        // whole.
	        if (idx>0) {
	            filename = filename.substring(0, idx);
	        }
	
	        jVar r3 = aGet(R_COMPANY, 3);
	        String rc = "";
	        if(r3!=null) {
	            rc = r3.toString();
	            // A company value of "0" counts as none, so company "BNK" with file "F.CUSTOMER"
	            // gives key "BNK[F.CUSTOMER", while "0" gives "[F.CUSTOMER".
	            if(rc.equals("0"))
	                rc = "";
	        }
	
	        // Try to get the cached jTable
	       String key = rc+"["+filename;
	       jTable cachedFile = _cache.get(key);
	
	       if(cachedFile != null) {
	           ETEXT.set("");
	           if (args[0] instanceof jVar) {
	               ((jVar)args[0]).set(cachedFile.getJbaseFileName());
	           }
	           if (args[1] instanceof jVar) {
	               ((jVar)args[1]).setFileDescriptor(cachedFile, cachedFile.getTableName(), cachedFile.getJbaseFileName());
	           }
	       }
	       else {
	           getRealOPF().invoke(args);
	           //to be sure the cast is possible
	           if (args[1] instanceof jVar) {
	               jVar fDescriptor = (jVar)args[1];
	               cachedFile = fDescriptor.getFileDescriptor();
	               // Only a non-null descriptor is stored, so an open that yields none goes to the
	               // real program again next time.
	               if(cachedFile != null) {
	                  _cache.put(key, cachedFile);
	               }
	           }
	       }
    	}
    	else {
    		getRealOPF().invoke(args);
    	}
    	
        return null;
    }

    private jRunTime getRealOPF() {
        if (_realOpf == null) {
            // If creating or initialising the instance throws, the trace is printed and the check
            // repeats on the next call.
            Class c = TAFJSystem.getInstance().loadClass(session.packageJava+".OPF_cl");
                try {
                    _realOpf = (jRunTime)c.newInstance();
                    _realOpf.init(super.session);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return _realOpf;
    }
    
}
