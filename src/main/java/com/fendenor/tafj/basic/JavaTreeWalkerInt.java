/*
 * Declares a walker over ANTLR AST nodes: it is initialised with an Analyser, arguments and an
 * output stream, translates trees, expressions (as strings) or statements, and exposes a text
 * result.
 */
package com.fendenor.tafj.basic;

import antlr.RecognitionException;
import antlr.collections.AST;

import java.io.IOException;
import java.io.OutputStream;

public interface JavaTreeWalkerInt extends BasicConstants {
    void translate(AST expr) throws IOException, RecognitionException;

    String expression(AST expr) throws RecognitionException;

    void statement(AST expr) throws RecognitionException;

    void setArguments(String[] args);

    void setOutputStream(OutputStream out);

    String getResult();

    void init(Analyser analyser);

}
