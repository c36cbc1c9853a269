/*
 * Gives typed Java access to two components, loaded by class name and shared through the session's
 * component cache, by calling their methods reflectively. getInstance takes the session's own
 * TableDefRuntime and, on first use, fetches or creates both component objects and looks up the
 * Method handles. The setter and clear methods then forward to the system-tables object, and
 * lookupList calls the template's LookupList. Each forwarding method needs getInstance to have run
 * first, or its Method field is still null. Lookup results are cached per list number on this
 * instance.
 */
package com.fendenor.tafj.runtime;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class TableDefRuntime extends jRunTime {
    /**
     * Method handles are filled once by getInstance and stay null until then.
     */
    private Method m_setIdF = null;
    private Method m_setIdN = null;
    private Method m_setIdT = null;
    private Method m_setIdConcatfile = null;
    private Method m_setIdCheckfile = null;
    private Method m_setConcatfile = null;
    private Method m_setCheckfile = null;
    private Method m_clearF = null;
    private Method m_clearN = null;
    private Method m_clearT = null;
    private Method m_clearCheckfile = null;
    private Method m_clearConcatfile = null;
    private Method m_setF = null;
    private Method m_setN = null;
    private Method m_setT = null;
    private Method m_lookupList = null;

    /**
     * Set by getInstance, either from the session's component cache or newly built and put into
     * it.
     */
    Object o_EB_SystemTables = null;
    Object o_EB_Template = null;

    /**
     * Each forwarding method passes its arguments unchanged; an exception thrown by the target
     * arrives wrapped in InvocationTargetException.
     */
    public void setIdF(String value) throws InvocationTargetException, IllegalAccessException {
        m_setIdF.invoke(o_EB_SystemTables, value);
    }

    public void setIdN(String value) throws InvocationTargetException, IllegalAccessException {
        m_setIdN.invoke(o_EB_SystemTables, value);
    }

    public void setIdT(String value) throws InvocationTargetException, IllegalAccessException {
        m_setIdT.invoke(o_EB_SystemTables, value);
    }

    public void setIdConcatfile(String value) throws InvocationTargetException, IllegalAccessException {
        m_setIdConcatfile.invoke(o_EB_SystemTables, value);
    }

    public void setIdCheckfile(String value) throws InvocationTargetException, IllegalAccessException {
        m_setIdCheckfile.invoke(o_EB_SystemTables, value);
    }

    public void setConcatfile(int i, String value) throws InvocationTargetException, IllegalAccessException {
        // The int is boxed to Integer, which matches the (Object, Object) signature looked up in
        // getInstance.
        m_setConcatfile.invoke(o_EB_SystemTables, i, value);
    }

    public void setCheckfile(int i, String value) throws InvocationTargetException, IllegalAccessException {
        m_setCheckfile.invoke(o_EB_SystemTables, i, value);
    }

    public void clearF() throws InvocationTargetException, IllegalAccessException {
        // The null array means no arguments, matching the parameterless lookup of this method.
        m_clearF.invoke(o_EB_SystemTables, (Object[]) null);
    }

    public void clearN() throws InvocationTargetException, IllegalAccessException {
        m_clearN.invoke(o_EB_SystemTables, (Object[]) null);
    }

    public void clearT() throws InvocationTargetException, IllegalAccessException {
        m_clearT.invoke(o_EB_SystemTables, (Object[]) null);
    }

    public void clearCheckfile() throws InvocationTargetException, IllegalAccessException {
        m_clearCheckfile.invoke(o_EB_SystemTables, (Object[]) null);
    }

    public void clearConcatfile() throws InvocationTargetException, IllegalAccessException {
        m_clearConcatfile.invoke(o_EB_SystemTables, (Object[]) null);
    }

    public void setF(int i, String value) throws InvocationTargetException, IllegalAccessException {
        m_setF.invoke(o_EB_SystemTables, i, value);
    }

    public void setN(int i, String value) throws InvocationTargetException, IllegalAccessException {
        m_setN.invoke(o_EB_SystemTables, i, value);
    }

    public void setT(int i, String value) throws InvocationTargetException, IllegalAccessException {
        m_setT.invoke(o_EB_SystemTables, i, value);
    }

    /**
     * Keyed by list number and holding the bare enquiry id, or "" when no mapping was found.
     * Nothing here removes entries, so they last as long as this instance.
     */
    private final HashMap<String, String> lookupCache = new HashMap<String, String>();

    /**
     * Resolves a list number to an enquiry id through LookupList, then, if fieldList is non-empty,
     * overlays the fields of fieldList onto that id.
     */
    public String lookupList(String listNumber, String fieldList) {
        jVar listNoVar = jVarFactory.get(listNumber);
        String enquiryId = lookupCache.get(listNumber);
        if (enquiryId == null) {
            // The jVar is the only argument; the result is read back from this same variable, not
            // from the return value of invoke.
            Object parameterObjects[] = {listNoVar};
            try {
                m_lookupList.invoke(o_EB_Template, parameterObjects);
            } catch (Exception e) {
                // On failure the stack trace is printed and listNoVar keeps its value, so the
                // entry is cached as "".
                e.printStackTrace();
            }
            // An unchanged value means no mapping: e.g. "12" still reading "12" gives "", while
            // "12" changed to "ENQ.X" gives "ENQ.X". The empty result is cached too, so LookupList
            // is not called again for that number.
            enquiryId = listNoVar.toString().equals(listNumber) ? "" : listNoVar.toString();
            lookupCache.put(listNumber, enquiryId);
        }
        if (fieldList.length() > 0) {
            jVar fieldListVar = jVarFactory.get(fieldList);
            jVar result = jVarFactory.get(enquiryId);
            // DCOUNT counts the field-mark separated fields; e.g. fieldList "A", "", "C" passes
            // "A" to set at position 1, skips position 2 and passes "C" at position 3.
            int fieldListSize = DCOUNT(fieldListVar, jAtVariable.FM).intValue();
            for (int i = 1; i <= fieldListSize; i++) {
                jVar columnItem = get(fieldListVar, i, 0, 0);
                if (columnItem.length() > 0) {
                    set(result, Integer.valueOf(i), Integer.valueOf(0), Integer.valueOf(0), columnItem);
                }
            }
            // The overlaid value is returned but not cached; the cache keeps the bare id.
            enquiryId = result.toString();
        }
        return enquiryId;
    }

    /**
     * Per instance, so the reflective setup runs once for the instance the session hands out.
     */
    private boolean isInitialised = false;

    public static TableDefRuntime getInstance(jSession aSession) throws Exception {
        TableDefRuntime o = aSession.getTableDefRuntime();
        // Setup runs only on the first call for this session's instance; later calls return it as
        // is.
        if (!o.isInitialised) {
            o.o_EB_SystemTables = aSession.getComponentCache("EB.SystemTables");
            Constructor<?> conSystemTables = null;
            Class<?> clSystemTables = null;
            // When absent from the cache, the class is loaded by name, built with the session and
            // stored; the value returned by putComponentInCache is the one kept.
            if (o.o_EB_SystemTables == null) {
                clSystemTables = TAFJSystem.getInstance().loadClass("com.fendenor.t24.component_EB_SystemTables_19_cl");
                conSystemTables = clSystemTables.getConstructor(jSession.class);
                o.o_EB_SystemTables = aSession.putComponentInCache("EB.SystemTables", (jRunTime) conSystemTables.newInstance(aSession));
            } else {
                // When cached, the methods are looked up on the cached object's runtime class.
                clSystemTables = o.o_EB_SystemTables.getClass();
            }
            o.o_EB_Template = aSession.getComponentCache("EB.Template");
            Constructor<?> conTemplate = null;
            Class<?> clTemplate = null;
            if (o.o_EB_Template == null) {
                clTemplate = TAFJSystem.getInstance().loadClass("com.fendenor.t24.component_EB_Template_16_cl");
                conTemplate = clTemplate.getConstructor(jSession.class);
                o.o_EB_Template = aSession.putComponentInCache("EB.Template", (jRunTime) conTemplate.newInstance(aSession));
            } else {
                clTemplate = o.o_EB_Template.getClass();
            }
            o.m_setIdF = clSystemTables.getMethod("setIdF", Object.class);
            o.m_setIdN = clSystemTables.getMethod("setIdN", Object.class);
            o.m_setIdT = clSystemTables.getMethod("setIdT", Object.class);
            o.m_setIdConcatfile = clSystemTables.getMethod("setIdConcatfile", Object.class);
            o.m_setIdCheckfile = clSystemTables.getMethod("setIdCheckfile", Object.class);
            o.m_setConcatfile = clSystemTables.getMethod("setConcatfile", Object.class, Object.class);
            o.m_setCheckfile = clSystemTables.getMethod("setCheckfile", Object.class, Object.class);
            // A null parameter-type array selects the method with no parameters.
            o.m_clearF = clSystemTables.getMethod("clearF", (Class<?>[]) null);
            o.m_clearN = clSystemTables.getMethod("clearN", (Class<?>[]) null);
            o.m_clearT = clSystemTables.getMethod("clearT", (Class<?>[]) null);
            o.m_clearCheckfile = clSystemTables.getMethod("clearCheckfile", (Class<?>[]) null);
            o.m_clearConcatfile = clSystemTables.getMethod("clearConcatfile", (Class<?>[]) null);
            o.m_setF = clSystemTables.getMethod("setF", Object.class, Object.class);
            o.m_setN = clSystemTables.getMethod("setN", Object.class, Object.class);
            o.m_setT = clSystemTables.getMethod("setT", Object.class, Object.class);
            // The template method is looked up by the capitalized name LookupList.
            o.m_lookupList = clTemplate.getMethod("LookupList", Object.class);
            // Set only after every lookup has succeeded, so an exception during setup leaves the
            // flag false and the next call repeats the whole setup.
            o.isInitialised = true;
        }
        return o;
    }
}
