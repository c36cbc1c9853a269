/*
 * Wraps BasicLexer, keeping its input stream so callers can close it after lexing, and makes a tab
 * advance the column by a tab size of one.
 */
package com.fendenor.tafj.basic;

import antlr.Token;
import antlr.TokenStreamException;

import java.io.IOException;
import java.io.InputStream;

public class SonarBasicLexer extends BasicLexer
{

    private InputStream stream;

    public SonarBasicLexer(InputStream paramInputStream)
    {
        super(paramInputStream);
        stream = paramInputStream;
    }

    /* TAB char in JBC has another meaning than 8 (space) */
    private int jbcTabsize = 1;

    public void tab()
    {
        // With jbcTabsize 1, column 5 gives ((5-1)/1+1)*1+1 = 6, so a tab counts as one column.
        setColumn(((getColumn() - 1) / jbcTabsize + 1) * jbcTabsize + 1);
    }
    
    public Token nextToken() throws TokenStreamException
    {
       return super.nextToken();
    }

    public void closeInputStream()
    {
        if (stream != null)
        {
            try
            {
                stream.close();
            } catch (IOException e)
            {
                // ignore
            }
        }
    }
}
