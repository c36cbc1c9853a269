package com.fendenor.tafj.tools.tdiag;

import com.fendenor.tafj.common.TAFJSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple factory to get all the TDiag validators. Expose them via
 * the property KEY_COMMON_VALIDATION for all the
 * validation that can be shared with the jcorehome component.
 *
 */
public class TDiagValidatorFactory
{    
    //Common validation executed for both projects and jcorehome
    public static final String KEY_COMMON_VALIDATION = "temn.tafj.tdiag.common.validation";
    
    //Validation that can only be reproduced on project deployments
    public static final String KEY_PROJECT_VALIDATION = "temn.tafj.tdiag.project.validation";
    
    public static final String KEY_DATABASE_STORED_FUNC_VALIDATION = "temn.tafj.tdiag.database.stored.function";
    
    public static final String KEY_DUPLICATED_CLASSES_VALIDATION = "temn.tafj.tdiag.duplicated.classes";
    
    public List<TDiagValidator> getCommonValidators()
    {
        List<TDiagValidator> validators = new ArrayList<TDiagValidator>();
        
        // Each property defaults to true, so validators run unless they are turned off.
        if (TAFJSystem.getInstance().getProperty(KEY_COMMON_VALIDATION, true))
        {
            validators.add(new ClasspathValidator());
        }
        
        return validators;
    }
    
    public List<TDiagValidator> getProjectValidators()
    {
        List<TDiagValidator> validators = new ArrayList<TDiagValidator>();
        
        // When this flag is off, none of the checks below run, whatever their own flags say.
        if (TAFJSystem.getInstance().getProperty(KEY_PROJECT_VALIDATION, true))
        {
            if (TAFJSystem.getInstance().getProperty(KEY_DATABASE_STORED_FUNC_VALIDATION, true))
            {
                validators.add(new DatabaseFunctionValidator());
            }
            
            // The H2 check runs only when the configured driver is H2; it has no on/off property
            // of its own.
            if (TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.driver","").contains("org.h2.Driver"))
            {
                validators.add(new H2DriverValidator());
            }

            if (TAFJSystem.getInstance().getProperty(KEY_DUPLICATED_CLASSES_VALIDATION, true))
            {
                //Do not support yet for jcorehome.
                validators.add(new TShowDuplicateValidator());
            }
        }
        return validators;
    }
}
