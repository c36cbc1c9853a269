/*
 * Runs the duplicate class scan of tShow and turns its result into validator messages. Validation
 * fails when any class is found in more than one location.
 */
package com.fendenor.tafj.tools.tdiag;

import com.fendenor.tafj.tools.tShow;

import java.util.List;
import java.util.Map;

/**
 * Wrapper around tshow.
 *
 */
public class TShowDuplicateValidator extends AbstractTDiagValidator
{
    /**
     * Created with a null argument together with the validator, before validate is ever called.
     */
    tShow tshow = new tShow(null);
    
    @Override
    public boolean validate()
    {
        boolean valid = true;
        
        // The map is keyed by class name and lists every location of that class. isEmpty is called
        // on it directly, so the result must not be null.
        Map<String, List<String>> duplicateMap = tshow.getDuplicatedClass();
        
        if(duplicateMap.isEmpty())
        {
            addMessage("No duplicated classes found.");
        }
        else
        {
            valid = false;
            addMessage("Duplicated classes found:");
            
            for (Map.Entry<String, List<String>> entry : duplicateMap.entrySet())
            {
                String className = entry.getKey();
                List<String> paths = entry.getValue();
                
                StringBuilder sb = new StringBuilder();
                for (String path : paths)
                {
                    // Prints one line per location of each duplicated class.
                    // tShow gives each location with its precompile folder already.
                    sb.append("\t").append(path).append("!").append(className).append(".class");
                    addMessage(sb.toString());
                    // Clearing the builder after each message keeps every line down to one
                    // location. For example, a class com/x/Foo in two locations gives two lines,
                    // each a tab, then the location, then !com/x/Foo.class.
                    sb.delete(0, sb.length());
                }
            }
        }
        return valid;
    }
}
