/*
 * Holds one error found in a BasicFile: the file, the line it was reported on and its message, all
 * fixed when the error is built.
 */
package com.fendenor.tafj.common;

public class BasicFileError
{
  private final BasicFile file;

  private final int       line;

  private final String    message;

  public BasicFileError(BasicFile file, int line, String message)
  {
    this.file = file;
    this.line = line;
    this.message = message;
  }

  public BasicFile getFile()
  {
    return file;
  }

  public int getLine()
  {
    return line;
  }

  public String getMessage()
  {
    return message;
  }

  /**
   * Compares line and file only, so two errors that differ only in their message are equal; when
   * either file is null the result is false.
   */
  public boolean equals(Object o)
  {
    if (o instanceof BasicFileError)
    {
      BasicFileError e = (BasicFileError) o;
      if (e.line != line)
        return false;
      else if (e.file != null && file != null)
        return e.file.equals(file);
      else
        return false;
    }
    else
      return false;
  }

  public int hashCode()
  {
    return (file == null ? 0 : file.hashCode()) * 31 + line;
  }
}
