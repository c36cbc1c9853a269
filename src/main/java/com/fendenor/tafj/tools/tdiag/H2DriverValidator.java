/*
 * Fails validation when the ext folder under the TAFJ home holds more than one jar matching
 * h2-*.jar, or when that folder is absent.
 */
package com.fendenor.tafj.tools.tdiag;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.util.Util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Verify the H2 driver do not have duplicated version.
 *
 */
public class H2DriverValidator extends AbstractTDiagValidator
{
    @Override
    public boolean validate()
    {
        boolean valid = true;
        
        Path path = Paths.get(TAFJSystem.getInstance().getHome().getAbsolutePath(), "ext");
        if (Files.exists(path))
        {
            valid = checkH2Duplicate(path);
        }
        else
        {
            // This message names the folder as TAFJ_HOME/ext rather than printing the resolved
            // path.
            addMessage("TAFJ_HOME/ext cannot be resolved, please check that your deployment is correct.");
            valid = false;
        }
        
        return valid;
    }
    
    private boolean checkH2Duplicate(Path path)
    {
        boolean valid = true;
        List<Path> jarPaths = Util.getPathMathingPattern(path, "h2-*.jar");
        // One H2 jar, or none, passes. For example, two jars such as h2-1.jar and h2-2.jar give a
        // size of 2 and report DUPLICATE_H2_DRIVERS.
        if ( jarPaths != null && jarPaths.size() > 1)
        {
            addMessage(TDiagMessageCode.DUPLICATE_H2_DRIVERS);
            valid = false;
        }
        return valid;
    }
}
