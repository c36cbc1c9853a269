/*
 * Fails validation when xmlparserv2.jar is present in the ext folder under the TAFJ home, or when
 * that folder is absent.
 */
package com.fendenor.tafj.tools.tdiag;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.util.Util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Validate the runtime classpath for classes which could cause
 * conflict.
 *
 */
public class ClasspathValidator extends AbstractTDiagValidator
{
    @Override
    public boolean validate()
    {
        boolean valid = true;
        
        Path path = Paths.get(TAFJSystem.getInstance().getHome().getAbsolutePath(), "ext");
        if (Files.exists(path))
        {
            // The jar check runs only if ext exists. A missing folder fails with a message that
            // contains the resolved path.
            valid = checkXMLParserv2(path);
        }
        else
        {
            addMessage(path.toString() + " cannot be resolved, please check that your deployment is correct.");
            valid = false;
        }
        
        return valid;
    }
    
    private boolean checkXMLParserv2(Path path)
    {
        boolean valid = true;
        List<Path> jarPaths = Util.getPathMathingPattern(path, "xmlparserv2.jar");
        // A single match is enough to fail, and a null result counts as no match.
        if ( jarPaths != null && jarPaths.size() > 0)
        {
            addMessage(TDiagMessageCode.XMLPARSERV2_DRIVER);
            valid = false;
        }
        return valid;
    }
}
