/*
 * RecognitionException raised for the compiler's own errors; it carries a message and, optionally,
 * a file, line and column (column 0 when omitted).
 */
package com.fendenor.tafj.basic;

import antlr.RecognitionException;

public class InternalCompilerException extends RecognitionException {

  private static final long serialVersionUID = -3010988901666080296L;

  public InternalCompilerException(String message) {
    super(message);
  }

  public InternalCompilerException(String msg, String file, int line) {
    super(msg, file, line, 0);
  }

  public InternalCompilerException(String msg, String file, int line, int column) {
    super(msg, file, line, column);
  }
}
