package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.runtime.jRunTime;

public class tUnitTestRunner
{
  private final tUnitTest _currentTest;

  private final tUnitTestRuntime utRuntime;

  public boolean firstInvocation = true;

  private final jSession _session;

  public tUnitTestRunner(jSession session, tUnitTest utf)
  {
    _session = session;
    _currentTest = utf;
    utRuntime = new tUnitTestRuntime(_session, _currentTest);
  }

  public tUnitTest getCurrentTest()
  {
    return _currentTest;
  }

  public jSession getUnitTestSession()
  {
    return _session;
  }

  /**
   * Loads the routine class from the session's Java package and wraps an initialised instance of it in a unit test runtime.
   * 
   * @param class_o the name of the routine class
   * @return the unit test runtime, or null if the class cannot be loaded or instantiated
   */
  public tUnitTestRuntime getUnitTestRuntime(String class_o)
  {
    // className is worked out here but the class is loaded from class_o.
    String className = BasicConvert.convertNameReverse(class_o);
    if (className.endsWith(".cl"))
      className = className.substring(0, className.length() - ".cl".length());

    try
    {
      Class cls = TAFJSystem.getInstance().loadClass(_session.packageJava + "." + class_o);
      if (cls == null)
        return null;
      jRunTime runTime = (jRunTime) cls.newInstance();
      runTime.init(_session);

      return utRuntime.newRuntime(runTime);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

}
