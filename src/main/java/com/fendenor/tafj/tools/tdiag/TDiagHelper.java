package com.fendenor.tafj.tools.tdiag;

/**
 * Various utility methods.
 *
 */
public class TDiagHelper
{
    //This value will be used to format tdiag output.
    //All the string need to be formated on that same length.
    //to keep the output of the app more user friendly.
    private static final int LENGTH = "Session monitor enabled".length();
    
    /**
     * A single static buffer shared by all callers, so printProperty must not run on more than one
     * thread at once.
     */
    private static StringBuilder sb;

    /**
     * Display a formatted output of the property.
     *
     * @param key
     * @param value
     */
    public static void printProperty(String key, String value)
    {
        if(sb == null){
            sb = new StringBuilder();
        }
        sb.delete(0, sb.length());
        sb.append(key);
        // Pads to one past the reference length, so keys line up as long as they are shorter;
        // longer keys get no padding.
        while(sb.toString().length() <= LENGTH)
        {                
            sb.append(" ");
        }
        sb.append(" : ");
        sb.append(value);
        System.out.println(sb.toString());
    }
}
