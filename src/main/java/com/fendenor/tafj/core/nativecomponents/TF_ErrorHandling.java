/*
 * Keeps the session's current T24 exception in a named common variable and converts thrown Java
 * exceptions into it. The common is looked up from the container's session on first use and cached
 * in the instance, so every getter and setter here works on the same shared jVar. throwException
 * unwraps the throwable, maps generated class names in its message back to program names, and
 * stores an id, the simple class name and the message as three FM-separated fields.
 * consumeException returns a copy of the stored value and then clears it.
 */
package com.fendenor.tafj.core.nativecomponents;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.basic.jSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.exception.JBCCatchableException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;

import java.lang.reflect.InvocationTargetException;

public class TF_ErrorHandling {
    static final Logger logger = LoggerFactory.getLogger("RUNTIME");
    private final jRunTime container;
    
    public TF_ErrorHandling(jRunTime container) {
      	this.container = container;
    }

    private jSession _session = null;

    public jVar setException(Object v0, Object v1, Object v2) {
        try {
            // Example: RUNTIME_EXCEPTION, NullPointerException and msg become three FM-separated
            // fields. If no session is available, getT24Exception returns null, the set throws,
            // and the method returns 0.
            String e = v0.toString() + ConstantsBasic.FM + v1.toString() + ConstantsBasic.FM + v2.toString();
            this.getT24Exception().set(e);
        } catch (Exception e) {
            return jVarFactory.get(0);
        }
        return jVarFactory.get(1);
    }

    public jVar getException() {
        jVar exc = this.getT24Exception();
        // A clone is returned so that later sets or clears do not change the caller's copy.
        return (jVar) exc.clone();
    }

    public jVar initPtrT24Exception() {
        if (_T24Exception != null)
            return _T24Exception;

        // The session is fetched once. A null session is logged and returns null without being
        // cached, so the next call tries again.
        if (_session == null) {
            _session = this.container.getSession();

            if (_session == null) {
                logger.error("TF.ErrorHandling, null session.");
                return null;
            }
        }

        // The value lives in the common named T24Exception, under TF.ErrorHandling at index 0, and
        // its init flag is cleared on first access.
        _T24Exception = _session.getCommonNamed("TF.ErrorHandling", 0, "T24Exception");
        if (_T24Exception.getNeedCommonInit())
            _T24Exception.setNeedCommonInit(false);
        return _T24Exception;
    }

    private jVar _T24Exception = null;

    public jVar getT24Exception() {

        if (_T24Exception != null)
            return _T24Exception;

        return this.initPtrT24Exception();
    }

    public jVar consumeException() {
        jVar excCopy = this.getException();
        // The copy is taken before the clear, so the caller receives the old value.
        this.getT24Exception().set("");
        return excCopy;
    }

    public jVar throwException(Object obj) {
        // Logging defaults to true, so the method throws whenever a session has been obtained.
        return this.throwException(obj, true);
    }

    public jVar throwException(Object obj, boolean log) {
        return this.throwException(obj, log, false);
    }

    public jVar throwException(Object obj, boolean log, boolean isJBC) {
        String id = null;
        if (obj instanceof Throwable) {
            // Handle special case when InvocationTargetException wraps another throwable
            if (obj instanceof InvocationTargetException) {
				// Reflection wraps the real error, so the message is taken from the target
				// exception.
				InvocationTargetException ex = (InvocationTargetException) obj;
				Throwable t = ex.getTargetException();
				if (t != null) {
					obj = t;
				}
			}
            
            // Check to see if the throwable has a cause
            Throwable throwable = (Throwable)obj;
            // When the throwable has a cause, both the message and a JBCCatchableException id come
            // from the cause.
            if (throwable.getCause() != null) {
            	obj = throwable.getCause().getLocalizedMessage();
            	if (throwable.getCause() instanceof JBCCatchableException) {
                    id = ((JBCCatchableException) throwable.getCause()).getId();
                } 
            } else {
            	obj = throwable.getLocalizedMessage();
            	if (throwable instanceof JBCCatchableException) {
                    id = ((JBCCatchableException) throwable).getId();
                } 
            }
            // The name is reduced to the simple class name, for example
            // java.lang.IllegalStateException becomes IllegalStateException.
            String name = throwable.getClass().getName();
            int i = name.lastIndexOf('.');
            if (i > 0)
                name = name.substring(i + 1);
            String message = (String) ((obj == null) ? "null" : obj);
            // Generated class names in the message are mapped back with convertNameReverse and the
            // trailing three characters are dropped. For the component_ form, the part up to the
            // first dot is the location, and the rest, including the dot, is kept as a function
            // suffix.
            if (message.startsWith("com/fendenor/t24/") && message.endsWith("_cl")) {
                message = jSystem.convertNameReverse(message.substring("com/fendenor/t24/".length()));
                message = message.substring(0, message.length() - 3);
            } else if (message.startsWith("component_") && message.endsWith("_cl")) {
                message = jSystem.convertNameReverse(message.substring("component_".length()));
                message = message.substring(0, message.length() - 3);
            } else if (message.startsWith("com.fendenor.t24.component_")) {
                String locationName = message.substring("com.fendenor.t24.component_".length());
                int inner = locationName.indexOf('.');
                String csfunction = "";
                if (inner > 0) {
                    csfunction = locationName.substring(inner);
                    locationName = locationName.substring(0, inner);
                }
                String jbcProgName = jSystem.convertNameReverse(locationName);
                if (jbcProgName.endsWith(".cl")) {
                    jbcProgName = jbcProgName.substring(0, jbcProgName.length() - 3);
                }
                message = jbcProgName + csfunction;
            }
            // For JBC errors the first field is the exception's id, or RUNTIME_EXCEPTION when
            // there is none; other errors use SYS_EXCEPTION.
            if (isJBC == true) {
                setException((id != null) ? id.toString() : _RUNTIME__EXCEPTION, name, message);
            } else {
                setException(_SYS__EXCEPTION, name, message);
            }
        } else {
            setException(_RUNTIME__EXCEPTION, "JBCException", obj.toString());
        }

        // _session is set by initPtrT24Exception, which setException above has just triggered. For
        // a throwable, obj is by now its message text.
        if (_session != null && (_session.isInCatchMode() || log)) {
            throw new JBCCatchableException(String.valueOf(obj), id);
        }
        return jVarFactory.get(1);
    }

    /**
     * Evaluates to "RUNTIME_EXCEPTION".
     */
    public static final String _RUNTIME__EXCEPTION = null != null ? "" : "RUNTIME_EXCEPTION";

    public static final String _SYS__EXCEPTION = null != null ? "" : "SYS_EXCEPTION";

    public jVar setT24Exception(Object arg) {
        // A null argument clears the stored exception.
        if (arg != null)
            getT24Exception().set(arg.toString());
        else
            getT24Exception().set("");
        return jVarFactory.get(1);
    }
}
