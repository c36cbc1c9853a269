package com.fendenor.tafj.basic;

/**
 * Class to encapsulate a deprecated token
 *
 */
public class DeprecatedToken {

    
    /**
     * How serious the use of a deprecated word is.
     */
    public static enum LEVEL {
        WARNING,
        ERROR
    }
    
    private final String _word;
    private final LEVEL _level;
    private final String _replacement;
    private final int _nbParams;
    
    /**
     * Constructor with a word matching a token and associated level
     * 
     * @param pWord the deprecated word matching a token
     * @param pLevel the deprecation level or severity of the deprecation
     */
    public DeprecatedToken (String pWord, LEVEL pLevel) {
        // An empty replacement and -1 parameters mean there is no replacement token.
        this (pWord, pLevel, "", -1);
    }

    /**
     * Constructor with a word matching a token, associated level, associated 
     * replacement token and associated nb of parameters of the replacement 
     * token.
     * 
     * @param pWord the deprecated word matching a token
     * @param pLevel the deprecation level or severity of the deprecation
     * @param pReplacement The replacement token for the deprecated token
     * @param pNbParams The number of parameters expected by the replacement
     *                  token
     */
    public DeprecatedToken (
            String pWord, 
            LEVEL  pLevel,
            String pReplacement,
            int    pNbParams)
    {
        _word        = pWord;
        _level       = pLevel;
        _replacement = pReplacement;
        _nbParams    = pNbParams;
    }
    
    public final String getWord () {
        return _word;
    }
    
    public final LEVEL getLevel () {
        return _level;
    }
    
    public final String getReplacement () {
        return _replacement;
    }
    
    /**
     * Gives -1 when no replacement was given.
     */
    public final int getNbParams () {
        return _nbParams;
    }
    
}
