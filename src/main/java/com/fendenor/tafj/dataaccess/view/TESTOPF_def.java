/*
 * Runtime state for a BASIC program that reports its name as TESTOPF, with each program variable
 * held as a named jVar field. init creates the program's own variables, and INSERT_I__COMMON must
 * come after it. That method binds the company record, company id and environment flag to session
 * common blocks, then writes to PASSED_NO and PASSED_CHAR. CLEAR empties every variable. release
 * gives back only the variables init created and leaves the common-bound ones to the session.
 */
package com.fendenor.tafj.dataaccess.view;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.runtime.jRuntimeAPI;

import java.lang.reflect.Field;

public abstract class TESTOPF_def
  extends jRuntimeAPI
{
  boolean _isBreak = false;
  boolean _loop_ = true;
  private final boolean _NeedInitialise = true;
  

  protected jVar F_FILE;
  

  protected jVar PASSED_CHAR;
  

  protected jVar ID_COMPANY;
  

  protected jVar LIST_COMPANY;
  

  protected jVar FN_FILE;
  

  protected jVar R_COMPANY;
  

  protected jVar F_COMPANY;
  

  protected jVar RUNNING_IN_JBASE;
  

  protected jVar PASSED_NO;
  
  protected static final int LABEL_EXIT = -3;
  
  protected static final int LABEL_STOP = -2;
  
  protected static final int LABEL_NULL = -1;
  

  public String getBASICName()
  {
    return "TESTOPF";
  }
  

  /**
   * Looks the converted name up by reflection among the fields declared by the runtime class's
   * direct superclass. It answers N/A on any failure, such as an unknown name or a variable not
   * yet set.
   */
  public String getVarValue(String varName)
  {
    String sName = BasicConvert.convertName(varName);
    try {
      Field f = getClass().getSuperclass().getDeclaredField(sName);
      jVar common = (jVar)f.get(this);
      return common.toExternalString();
    } catch (Exception e) {}
    return "N/A";
  }
  

  private String getLabelName(int label)
  {
    return "";
  }
  



  public int INSERT_I__COMMON()
  {
    R_COMPANY = session.getCommon("THE.GLOBUS.COMMON", 1, R_COMPANY);
    R_COMPANY.setName("R_COMPANY");
    // The common block is dimensioned to 500 elements only on first use; clearing the flag lets
    // later callers that share the same common keep its contents.
    if (R_COMPANY.getNeedCommonInit()) {
      DIM(R_COMPANY, 500);
    }
    R_COMPANY.setNeedCommonInit(false);
    ID_COMPANY = session.getCommon("THE.GLOBUS.COMMON", 42);
    ID_COMPANY.setName("ID_COMPANY");
    

    RUNNING_IN_JBASE = session.getCommon("GLOBUS1", 9);
    RUNNING_IN_JBASE.setName("RUNNING_IN_JBASE");
    set(PASSED_NO, "");set(PASSED_CHAR, "");
    

    // Precision is set to 13 when RUNNING_IN_JBASE is true and to 6 otherwise.
    if (boolVal(RUNNING_IN_JBASE)) {
      PRECISION(13);
    } else {
      PRECISION(6);
    }
    // Returns the main entry label, which is 0.
    return main;
  }
  





  public void init(jSession session)
  {
    super.init(session);
    

    F_FILE = jVarFactory.get();
    F_FILE.setName("F_CUSTOMER");
    PASSED_CHAR = jVarFactory.get();
    PASSED_CHAR.setName("PASSED_CHAR");
    LIST_COMPANY = jVarFactory.get();
    LIST_COMPANY.setName("LIST_COMPANY");
    FN_FILE = jVarFactory.get();
    FN_FILE.setName("FN_CUSTOMER");
    F_COMPANY = jVarFactory.get();
    F_COMPANY.setName("F_COMPANY");
    PASSED_NO = jVarFactory.get();
    PASSED_NO.setName("PASSED_NO");
  }
  

  public void CLEAR()
  {
    _file0001.CLEAR();
    F_FILE.CLEAR();
    PASSED_CHAR.CLEAR();
    ID_COMPANY.CLEAR();
    LIST_COMPANY.CLEAR();
    FN_FILE.CLEAR();
    R_COMPANY.CLEAR();
    F_COMPANY.CLEAR();
    RUNNING_IN_JBASE.CLEAR();
    PASSED_NO.CLEAR();
  }
  



  public void release()
  {
    F_FILE.release();
    PASSED_CHAR.release();
    LIST_COMPANY.release();
    FN_FILE.release();

    F_COMPANY.release();

    PASSED_NO.release();


  }
  


  protected static final int main = 0;
}
