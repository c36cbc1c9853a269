package com.fendenor.tafj.status;

import com.fendenor.tafj.common.StaticContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Methods for searching a string in the program basic file
 */
public class StringSearch
{

    /**
     * This method searches the program name from the
     * the list of tagName supported in program.
     * @param f The file containing the source code
     * @return the name of the Basic program
     */
    public String searchProgName(File f)
    {
        FileReader fr = null;
        BufferedReader bf = null;
        String programName = "";
        String s = null;
        try
        {
            fr = new FileReader(f);
            bf = new BufferedReader(fr);
            String tagName = "PROGRAM";
            String tSubroutine = "SUBROUTINE";
            String tFunction = "FUNCTION";
            int indexLine = 0;
            boolean b = false;
            // The loop stops after the first line holding any tag; a later tag on that same line
            // is cut again from the remainder.
            while (b == false && (s = bf.readLine()) != null)
            {
                // Test of tagName SUBROUTINE
                if ((indexLine = s.indexOf(tSubroutine)) >= 0)
                {
                    // Skips the tag and the one character after it, e.g. "SUBROUTINE FOO(A)"
                    // leaves "FOO(A)"; a line ending right after the tag throws and the name stays
                    // empty.
                    s = s.substring(indexLine + tSubroutine.length() + 1);
                    b = true;
                }
                // Test of tagName PROGRAM
                if ((indexLine = s.indexOf(tagName)) >= 0)
                {
                    s = s.substring(indexLine + tagName.length() + 1);
                    b = true;
                }
                // Test of tagName FUNCTION
                if ((indexLine = s.indexOf(tFunction)) >= 0)
                {
                    s = s.substring(indexLine + tFunction.length() + 1);
                    b = true;
                }

                // Test of tagName COMPONENTDEF
                if ((indexLine = s.indexOf("COMPONENTDEF")) >= 0)
                {
                    s = s.substring(indexLine + "COMPONENTDEF".length());
                    b = true;
                }
            }
            bf.close();
            // With no tag in the file s is null here; the exception is caught and an empty name
            // returned.
            s = s.trim();
            programName = s;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return programName;
    }

    /**
     * Checks whether the file has an $INSERT line that contains tagName.
     *  
     * @param f The file containing the source code
     * @param tagName The name searched in the $INSERT lines
     * @return 1 if found, else 0
     */
    public int searchLineInsert(File f, String tagName)
    {
        FileReader fr = null;
        BufferedReader bf = null;
        int returned = 0;
        int indexLine = 0;
        String insertTag = "$INSERT ";
        String s = null;
        if (f.exists())
        {
            try
            {
                fr = new FileReader(f);
                bf = new BufferedReader(fr);
                boolean bStop = false;
                while (!bStop && (s = bf.readLine()) != null)
                {
                    // Matching is plain substring search: the tag may appear anywhere on the line,
                    // and a name that is part of a longer name also matches.
                    indexLine = s.indexOf(insertTag);
                    if (indexLine > -1)
                    {
                        if (s.indexOf(tagName) > -1)
                        {
                            bStop = true;
                            returned = 1;
                            // In mode 1 each matching file name is also printed to standard
                            // output.
                            if (StaticContext.getInstance().modeWorking == 1)
                            {
                                System.out.println(f.getName());
                            }
                        }
                    }
                }
                bf.close();
                bf = null;
                fr = null;
            }
            catch (Exception e)
            {
                // On a read error the stream is left open and the file counts as not matching.
                e.printStackTrace();
                returned = 0;
            }
        }
        return returned;
    }
}
