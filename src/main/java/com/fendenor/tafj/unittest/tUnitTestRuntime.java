/*
 * Wraps a routine during unit-test replay and decides, in invoke, how each call is answered. File
 * routines, and calls from other components when the test does not allow real calls, are looked up
 * in the current tUnitTest. A recorded match writes back out parameters, common variables, cache
 * entries and fake writes, then returns the recorded function result. Otherwise the call is
 * rejected or the wrapped routine runs. newRuntime makes a fresh wrapper for a routine, and
 * setCurrentRoutine must be called before invoke, which dereferences the wrapped routine.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.Common;
import com.fendenor.tafj.common.api.IUnitTestParam;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;

import java.util.ArrayList;

public class tUnitTestRuntime extends jRunTime
{
    private final tUnitTest _currentTest;
    private final jSession  _session;
    private jRunTime        _inner            = null;
    private final String    _currentComponent;

    public tUnitTestRuntime(jSession session, tUnitTest test)
    {
        super.session = session;
        _session = session;
        _currentTest = test;
        // Without a header, the component is null, so no call counts as coming from the current
        // component.
        _currentComponent = (_currentTest.getHeader() != null)?_currentTest.getHeader().getComponentName():null;
    }

    public tUnitTestRuntime newRuntime(jRunTime innerRuntime)
    {
        tUnitTestRuntime newInstance = new tUnitTestRuntime(_session, _currentTest);
        newInstance.setCurrentRoutine(innerRuntime);
        return newInstance;
    }

    public void setCurrentRoutine(jRunTime currentRoutine)
    {
        _inner = currentRoutine;
    }

    private String tracableCall(String name, Object... args)
    {
        // For the arguments "A" and "B", the result is X('A', 'B'); with no arguments, it is X().
        String ret = null;
        for (Object o : args)
        {
            ret = ((ret != null) ? ret + ", " : "") + "'" + super.toVar(o).toString() + "'";
        }
        return name + "(" + ((ret != null) ? ret : "") + ")";
    }

    @Override
    public jVar invoke(Object... args)
    {
        tUnitTestCall currentCall = null;
        String currentBASICName = null;
        if (_inner != null)
            currentBASICName = _inner.getBASICName();

        // if runtime route from current component, nothing to do
        // if runtime route from another component, must get it from test file
        boolean isCallCurrentComponentFile = _inner.getPackageBasic().equals(_currentComponent);

        boolean isWriteRoutine = false;
        // These file routines are always answered from the test data, whatever their component or
        // the doCall setting.
        if (currentBASICName.equals("F.DELETE") ||
                currentBASICName.equals("F.MATWRITE") ||
                currentBASICName.equals("F.WRITE") ||
                currentBASICName.equals("F.MATREADU") ||
                currentBASICName.equals("F.MATREAD") ||
                currentBASICName.equals("F.READV") ||
                currentBASICName.equals("F.READU") ||
                currentBASICName.equals("F.READ")
           )
            isWriteRoutine = true;
        
        if (isWriteRoutine) {
            currentCall = _currentTest.findCall(currentBASICName, args);
        }
        else if (!isCallCurrentComponentFile && !_currentTest.doCall())
            currentCall = _currentTest.findCall(currentBASICName, args);

        if (currentCall != null)
        {
            // Recorded out values are copied to the same positions in args and replace the
            // caller's variables; args that are not jVars are skipped, and the recorded jVar is
            // preferred over its string form.
            ArrayList params = currentCall.getParamsOut();
            for (int i = 0; i < params.size(); i++)
            {
                if (args[i] instanceof jVar)
                {
                    jVar var = (jVar) args[i];
                    tUnitTestParam param = (tUnitTestParam) params.get(i);
                    if (param.getjVar() == null)
                    {
                        var.reset();
                        var.set(param.getStringValue());
                    }
                    else
                    {
                        var.reset();
                        var.set(param.getjVar());
                    }
                }
            }
            for (IUnitTestParam param : currentCall.getCommonChanged())
            {
                // Names wrapped in parentheses are skipped, so no common is written for them.
                if (param.getName().startsWith("(") && param.getName().endsWith(")"))
                    continue;
                // A missing common group is created and registered in the session so that the
                // variable can be set by index.
                Common common = _session.getCommon().get(param.getGroup());
                if (common == null)
                {
                    common = new Common(_session);
                    common.groupName = param.getGroup();
                    _session.getCommon().put(param.getGroup(), common);
                }
                if (common != null)
                {
                    jVar var = common.getVar(param.getIndex());
                    var.reset();
                    var.set(((tUnitTestCommon) param).getCommon());
                }
            }
            for (IUnitTestParam param : currentCall.getCacheChanged())
            {
                tUnitTestCache cache = (tUnitTestCache) param;
                // Cache entries with a null value are not put back.
                if (cache.getCommon() != null)
                  session.getCache().CachePut(jVarFactory.get(cache.getGroup()), jVarFactory.get(cache.getName()), cache.getCommon());
            }
            for (IUnitTestParam w : currentCall.getWritesDone())
            {
                // Recorded writes are replayed into the test's fake storage, so later reads in the
                // test see them.
                _currentTest.fakeWrite(w.getTableName(), w.getRecordId(), w.getRecord());
            }
            if (currentCall.getFunctionReturn() != null)
            {
                IUnitTestParam p = currentCall.getFunctionReturn();
                return ((tUnitTestParam) p).getjVar();
            }
            return null;
        }
        else
        {
            // A call from another component with no recorded match is an error unless the test
            // allows real calls.
            if (!isCallCurrentComponentFile && !_currentTest.doCall())
            {
                String msg = tracableCall(currentBASICName, args);
                System.out.println("[ERROR] call to '" + msg + "' not in test bundle.");
                throw new RuntimeException("call to '" + msg + "' not in test bundle.");
            }
            else
            {
              // EB.TRANS is never run during replay; it returns null.
              if (currentBASICName.equals("EB.TRANS")) {
              return null;
            }

              System.out.println(" --> " + tracableCall(_inner.getBASICName(), args));

                jVar res = null;
                // The wrapped routine runs for real, and its arguments and result are traced to
                // standard output.
                res = _inner.invoke(args);
                if (res != null)
                  System.out.println(" <-- " + res.toExternalString() + " : " + tracableCall(_inner.getBASICName(), args));
                return res;
            }
        }
    }
}
