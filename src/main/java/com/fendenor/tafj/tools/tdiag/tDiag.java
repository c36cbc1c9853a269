package com.fendenor.tafj.tools.tdiag;

import com.fendenor.tafj.common.TAFJSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the common and project validators of TDiagValidatorFactory on the home (-cf NAME picks
 * conf/NAME.properties) and prints each one's messages (a message code as its text and fix) and
 * result.
 */
public class tDiag
{
    public static void main(String[] args)
    {
        TAFJSystem.init(args, "RUNTIME");
        TDiagValidatorFactory factory = new TDiagValidatorFactory();
        // Common validators run before project ones, and their output appears in that order.
        List<TDiagValidator> validators = new ArrayList<TDiagValidator>(factory.getCommonValidators());
        validators.addAll(factory.getProjectValidators());
        for (TDiagValidator validator : validators)
        {
            boolean valid = validator.validate();
            for (String message : validator.getMessage())
            {
                try
                {
                    // A message that is not a TDiagMessageCode name makes valueOf throw and is
                    // printed as it is.
                    TDiagMessageCode code = TDiagMessageCode.valueOf(message);
                    System.out.println(code.getMessage());
                    if (code.getFix() != null)
                    {
                        System.out.println(code.getFix());
                    }
                }
                catch (IllegalArgumentException notACode)
                {
                    System.out.println(message);
                }
            }
            // The OK or FAILED line comes after all of that validator's messages.
            TDiagHelper.printProperty(validator.getClass().getSimpleName(), valid ? "OK" : "FAILED");
        }
    }
}
