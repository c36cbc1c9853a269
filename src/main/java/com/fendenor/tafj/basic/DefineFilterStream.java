/*
 * Wraps a token stream and hands on only non-directive tokens, acting on the directives in the
 * stream. Define and undefine tokens add or remove a name in a shared table, $IFDEF/$IFNDEF tests
 * that table and either lets the block through or skips tokens to its matching else or end, an
 * else reached in a taken block skips to its end, and options are only reported on stderr. The
 * level counter tracks nesting while skipping, so nested conditionals inside a skipped block are
 * passed over whole.
 */
package com.fendenor.tafj.basic;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * 
 * This class is in charge to handle the conditional compilation statements
 * (defines, $IFDEF, $IFNDEF) found in the token stream.
 * 
 */

public class DefineFilterStream implements BasicParserTokenTypes, TokenStream {

    /**
     * Key and value are both the trimmed directive text; only key presence is ever tested.
     */
    protected Hashtable<String, String> defines = new Hashtable<String, String>();

    protected TokenStream lexer = null;

    protected int level = 0;

    public DefineFilterStream(TokenStream lexer) {
        this.lexer = lexer;
    }

    @Override
    public Token nextToken() throws TokenStreamException {
        Token token = lexer.nextToken();
        // Consumes consecutive directives in one call and returns the first other token, or null
        // if the lexer yields null.
        while (token != null
                && (token.getType() == DIRDEFINE || token.getType() == DIRELSE || token.getType() == DIRENDIF || token.getType() == DIRIFDEF || token.getType() == DIROPTIONS || token.getType() == DIRUNDEFINE)) {
            switch (token.getType()) {
                case DIRDEFINE: // define
                    String definestmts = token.getText();
                    definestmts = definestmts.trim();
                    defines.put(definestmts, definestmts);
                    break;
                case DIRUNDEFINE: // undefine
                    String rmdefinestmst = token.getText();
                    rmdefinestmst = rmdefinestmst.trim();
                    defines.remove(rmdefinestmst);
                    break;
                case DIRIFDEF: // $IFDEF / $IFNDEF
                    boolean isifdef = token.getText().startsWith("$IFDEF");
                    // Cutting seven characters serves both forms: "$IFDEF X" loses "$IFDEF " and
                    // "$IFNDEF X" loses "$IFNDEF", leaving "X" after trim.
                    String ifdefstmts = token.getText().substring("$IFNDEF".length());
                    ifdefstmts = ifdefstmts.trim();
                    boolean isDefined = defines.containsKey(ifdefstmts);
                    // True unless ($IFDEF and defined) or ($IFNDEF and not defined), that is, when
                    // the block must be skipped.
                    if (!(isifdef && isDefined) && !(!isifdef && !isDefined)) {
                        // condition not met: skip tokens up to the matching else or end
                        int oldlevel = level++;
                        Token skipped = lexer.nextToken();
                        do {
                            // End of input while skipping is returned at once, leaving level
                            // raised.
                            if (skipped.getType() == Token.EOF_TYPE)
                                return skipped;
                            if (skipped.getType() == DIRIFDEF)
                                level++;
                            if (skipped.getType() == DIRENDIF)
                                level--;
                            if (level == oldlevel + 1 && skipped.getType() == DIRELSE)
                                level--;
                            // The closing else or end is not read past here; the outer loop
                            // fetches the next token.
                            if (level > oldlevel)
                                skipped = lexer.nextToken();
                        } while (level > oldlevel);
                    }
                    break;
                case DIRELSE: // else branch: skip tokens up to the matching end
                    // The loop starts on the else token itself, which changes no count, then reads
                    // until the matching end brings level back.
                    int elselevel = level++;
                    do {
                        if (token.getType() == Token.EOF_TYPE)
                            return token;
                        if (token.getType() == DIRIFDEF)
                            level++;
                        if (token.getType() == DIRENDIF)
                            level--;
                        if (level > elselevel)
                            token = lexer.nextToken();
                    } while (level > elselevel);
                    break;
                case DIROPTIONS: // options
                    // Each whitespace-separated word is printed; options change neither the
                    // defines nor the tokens returned.
                    StringTokenizer st = new StringTokenizer(token.getText().trim());
                    while (st.hasMoreElements()) {
                        String tok = st.nextToken();
                        System.err.println("Unhandled option : " + tok);
                    }
                    break;
                default:
                    break;
            }
            token = lexer.nextToken();
        }
        return token;
    }

}
