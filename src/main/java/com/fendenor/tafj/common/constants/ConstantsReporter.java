/*
 * Defines percent-delimited placeholder strings as constants in an interface, so other code can
 * refer to each template tag by name instead of repeating the literal.
 */
package com.fendenor.tafj.common.constants;

/**
 * Fields in an interface are implicitly public, static and final, so each string here is a
 * compile-time constant.
 */
public interface ConstantsReporter {
    
    //Reporter Constants* (template tags)
    public static final String TAG_FILENAMEBASIC    = "%FILENAMEBASIC%";        
    public static final String TAG_DATEBASIC        = "%DATEBASIC%";        
    public static final String TAG_DATETRANS        = "%DATETRANS%";        
    public static final String TAG_DATECOMP         = "%DATECOMP%";        
    public static final String TAG_GRAMMARUSED      = "%GRAMMARUSED%";            
    /**
     * The field name and its text differ, so a template must contain "%ALLBASIC%", not
     * "%ALLBODY%".
     */
    public static final String TAG_ALLBODY          = "%ALLBASIC%";
    public static final String TAG_BASICFILE        = "%BASICFILE%";            
    public static final String TAG_JAVAFILE         = "%JAVAFILE%";
    public static final String TAG_JAVAREFFILE      = "%JAVAREFFILE%";            
    public static final String TAG_CLASSFILE        = "%CLASSFILE%";            
    public static final String TAG_BASICFILE_NAME   = "%BASICFILENAME%";
    public static final String TAG_JAVAFILE_NAME    = "%JAVAFILENAME%";
    public static final String TAG_JAVAREFFILE_NAME = "%JAVAREFFILENAME%";
    public static final String TAG_CLASSFILE_NAME   = "%CLASSFILENAME%";    
    public static final String TAG_DEADCODE_BODY    = "%DEADCODE%";        
    
    /**
     * The closing percent sign keeps "%CALL%" from matching inside "%CALLAT%" or "%CALLER%".
     */
    public static final String TAG_INSERT  = "%INSERT%";                
    public static final String TAG_EXECUTE = "%EXECUTE%";                
    public static final String TAG_CALL    = "%CALL%";                
    public static final String TAG_CALLAT  = "%CALLAT%";                    
    public static final String TAG_CALLER  = "%CALLER%";    
    /**
     * Kept apart from TAG_DEADCODE_BODY: this tag's text is "%CALLDEAD%".
     */
    public static final String TAG_DEAD    = "%CALLDEAD%";                
    public static final String TAG_ERROR   = "%ERROR%";                
    public static final String TAG_FATAL   = "%FATAL%";                
    public static final String TAG_WARNING = "%WARNING%";                
    public static final String TAG_KEYWORD = "%KEYWORD%";                 
    public static final String TAG_KEYWORD_DESC = "%KEYWORDDESC%";
    public static final String TAG_LABEL   = "%LABEL%";                
    public static final String TAG_LABEL_DESC = "%LABELDESC%";
    public static final String TAG_FUNCTIONSUSER = "%FUNCTIONSUSER%";
    public static final String TAG_FUNCTIONSJBASE = "%FUNCTIONSJBASE%";
    public static final String TAG_EQUATETO = "%EQUATETO%";
    public static final String TAG_EQUATELIT = "%EQUATELIT%"; 
    public static final String TAG_VAR_ARGS     = "%VAR_ARGS%";
    public static final String TAG_VAR_RET      = "%VAR_RET%";
    /**
     * "%VAR%" does not occur inside "%VAR_ARGS%", "%VAR_RET%" or "%VAR_ARRAY%", because in those
     * tags an underscore follows VAR where "%VAR%" has a percent sign.
     */
    public static final String TAG_VAR          = "%VAR%";
    public static final String TAG_VAR_ARRAY    = "%VAR_ARRAY%";
    public static final String TAG_COMMON_VAR   = "%COMMON_VAR%";
    public static final String TAG_COMMON_ARRAY = "%COMMON_ARRAY%";
    public static final String TAG_COMMON_MUTAN = "%COMMON_MUTAN%";

}
