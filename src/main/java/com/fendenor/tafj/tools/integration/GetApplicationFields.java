/*
 * Builds a numbered, padded list of an application's fields from a record read out of a named
 * file. INSTANCE hands out one cached object per session and resets it on reuse. invoke runs main
 * and then stores the object back in the session cache through stack. main opens the file and
 * reads the record; lbl_GET_APPLICATION_FIELDS then calls the application routine to fill the
 * common array _F and orders the output either by the standard-selection record or by plain field
 * position. _F and _V_d_FUNCTION come from session commons, while create and reset manage only the
 * routine's own variables.
 */
package com.fendenor.tafj.tools.integration;

import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jAtVariable;
import com.fendenor.tafj.runtime.jRunTime;

public class GetApplicationFields extends jRunTime {

   boolean _NeedInitialise = true;

   //Attributes
   protected jVar _R_SOURCE_REC;
   protected jVar _V_d_FUNCTION;
   protected jVar _CURR_VALUE;
   protected jVar _F_SOURCE_FILE;
   protected jVar _FIELD_ARRAY;
   protected jVar _SOURCE_ID;
   protected jVar _SOURCE_FILE;
   protected jVar _TOTAL_FIELDS;
   protected long _I;
   protected jVar _F;
   protected jVar _APPLICATION_NAME;

   /**
    * A cached object is reset instead of rebuilt, so values from a previous call do not carry into
    * this one.
    */
   public static synchronized jRunTime INSTANCE(jSession $session) {

      jRunTime jruntime = null;

      jruntime = $session.getRuntimeCache("GetApplicationFields");
      if (jruntime == null) {
         jruntime = new GetApplicationFields();
         jruntime.init($session);
      } else {
         ((GetApplicationFields) jruntime).reset();
      }
      return jruntime;
   }

   /**
    * This method initialises the object
    */
   public void init(jSession $session) {
      super.init($session);
      // _NeedInitialise becomes false only after stack has stored this object in the session
      // cache; until then create allocates fresh variables.
      if (_NeedInitialise) {
         create();
      } else {
         reset();
      }
   }

   /**
    * This method invokes the routine
    */
   public jVar invoke(Object... args) {

      // Both arguments are cast to String, so the first two arguments must be the file name and
      // the record id.
      jVar jv = main((String) args[0], (String) args[1]);
      stack(this);
      return jv;
   }

   protected jVar main(String $sourcefile, String $sourceid) {

      // _F is bound to slot 4 of the shared common on first use and given 500 elements only while
      // the common still needs initialising. It is cleared on every call, so entries left by an
      // earlier application cannot pass the check for loaded names.
      if (_F == null) {
         _F = session.getCommon("THE.GLOBUS.COMMON", 4, _F);
         if (_F.getNeedCommonInit()) {
            DIM(_F, 500);
         }
         _F.setNeedCommonInit(false);
      }
      _F.CLEAR();
      if (_V_d_FUNCTION == null) {
         _V_d_FUNCTION = session.getCommon("THE.GLOBUS.COMMON", 36);
      }
      set(_SOURCE_FILE, $sourcefile);
      set(_SOURCE_ID, $sourceid);
      // An empty source file name ends the routine with null before any file is opened.
      if (boolVal(NOT(_SOURCE_FILE))) {
         return null; // RETURN ;
      }
      set(_F_SOURCE_FILE, "");
      set(_R_SOURCE_REC, "");
      switch (OPEN("", _SOURCE_FILE, _F_SOURCE_FILE, null, 2)) {
      case 1:
         return null; // RETURN ;
      default:
         // The result array is sized and blanked before the read, so every slot above the last
         // filled field stays empty.
         DIM(_FIELD_ARRAY, 500);
         MAT(_FIELD_ARRAY, "");
         switch (READ(_R_SOURCE_REC, _F_SOURCE_FILE, _SOURCE_ID, null, 3)) {
         case 0:
            return lbl_GET_APPLICATION_FIELDS(); //GOSUB lbl_GET_APPLICATION_FIELDS ;
         default:
            return null; // RETURN ;
         }
      }
   }

   protected jVar lbl_GET_APPLICATION_FIELDS() {
	   
	  jVar G_LINE = jVarFactory.get();
      jVar _STP_V_F_STANDARD_SELECTION = jVarFactory.get("F.STANDARD.SELECTION");
	  jVar V_F = jVarFactory.get();
	  jVar DIS_REC = jVarFactory.get();
	  
      set(_V_d_FUNCTION, "GET.APPLICATION.FIELDS");
	  set(_APPLICATION_NAME, FIELD(_SOURCE_FILE,".",Integer.valueOf(2),Integer.valueOf(99)));
	  set(_APPLICATION_NAME, FIELD(_APPLICATION_NAME,"$",Integer.valueOf(1)));
      // This copy of the name is kept apart as the key for the standard-selection read below.
      jVar ApplicationName = jVarFactory.get(_APPLICATION_NAME);
	  CALL_AT(_APPLICATION_NAME.toString());
	  // A state of -3 after the call ends the routine with null.
	  if (session.getStateSubroutineAfterCall() == -3) {
	     return null; // RETURN ;
	  }
	  set(_TOTAL_FIELDS, DCOUNT(_R_SOURCE_REC, Character.valueOf(jAtVariable.FM)));
	  int dollarExist = 0;
	  for (int ctr=1;ctr<=_TOTAL_FIELDS.length();ctr++){
	     if (boolVal(aGet(_F, Integer.valueOf(ctr)))) {
	    	dollarExist = 1;
		    break;
	     }
	  }
	  // No field names loaded yet: try the application's .FIELDS routine
	  if(dollarExist == 0) {     
	      _APPLICATION_NAME.concat(".FIELDS");
	      CALL_AT(_APPLICATION_NAME.toString());
		  if (session.getStateSubroutineAfterCall() == -3) {
		     return null; // RETURN ;
		  }
	  }
	  switch (OPEN("", _STP_V_F_STANDARD_SELECTION, V_F, null, 2)) {
	  case 0:
	     switch (READ(DIS_REC, V_F, ApplicationName, null, 3)) {
	     case 0:
	        // Attribute 31 holds space-separated values that are later parsed as field numbers;
	        // the spaces become field marks so the values can be split below.
	        G_LINE.set(session.jvHelper.get(DIS_REC, 31, true));
	        G_LINE = CHANGE(G_LINE, jVarFactory.get(" "), ConstantsBasic.sFM);				
	        break;
	     default:
	        break;
	     }
	     break;
	  case 1:
	     return null; // RETURN ;
	  default:
	     break;
	  }
	  String splits[] = G_LINE.toString().split(ConstantsBasic.sFM);
	  if(splits.length > 1 && splits.length > Long.parseLong(_TOTAL_FIELDS.toString())) {
	      for (int ctr1 = 1; ctr1 <= splits.length; ctr1++) {
	         // A non-numeric entry makes Integer.parseInt throw NumberFormatException.
	         int f_no = Integer.parseInt(splits[ctr1 - 1]);
	         set(aGet(_FIELD_ARRAY, Integer.valueOf(ctr1)),
	                 op_cat(op_cat(FMT(Integer.valueOf(ctr1), "3R"), "."),
	                         FMT(aGet(_F, Integer.valueOf(f_no)),
	                                 "L#25")));            
	         }
  	  } else {

         // Each line pairs position _I with _F at the same position, so field 3 becomes "  3."
         // plus its entry padded to 25 characters.
         for (long l = 1; _TestFor_(l, _TOTAL_FIELDS, 1); l = _inc(_I, 1)) {
            _I = l;
            set(aGet(_FIELD_ARRAY, Long.valueOf(_I)),
                    op_cat(op_cat(FMT(Long.valueOf(_I), "3R"), "."),
                            FMT(aGet(_F, Long.valueOf(_I)),
                                    "L#25")));
         }
      }
	  return _FIELD_ARRAY; // RETURN;      
   }

   /**
    * Creates the routine's variables
    */
   public void create() {
      _R_SOURCE_REC = jVarFactory.get();
      _CURR_VALUE = jVarFactory.get();
      _F_SOURCE_FILE = jVarFactory.get();
      _FIELD_ARRAY = jVarFactory.get();
      _SOURCE_ID = jVarFactory.get();
      _SOURCE_FILE = jVarFactory.get();
      _TOTAL_FIELDS = jVarFactory.get();
      _I = 0;
      _APPLICATION_NAME = jVarFactory.get();
   };

   /**
    * Only the routine's own variables are cleared; _F and _V_d_FUNCTION live in session commons
    * and are handled in main.
    */
   public void reset() {
      _R_SOURCE_REC.reset();
      _CURR_VALUE.reset();
      _F_SOURCE_FILE.reset();
      _FIELD_ARRAY.reset();
      _SOURCE_ID.reset();
      _SOURCE_FILE.reset();
      _TOTAL_FIELDS.reset();
      _I = 0;
      _APPLICATION_NAME.reset();
   }

   public void stack(GetApplicationFields jruntime) {
      // Only when the session accepts the object does a later init reuse it through reset.
      if (session.setRuntimeCache("GetApplicationFields", jruntime)) {
         _NeedInitialise = false;
      }
   }
}
