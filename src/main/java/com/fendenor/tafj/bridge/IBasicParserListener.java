/*
 * Callback contract for a Basic parsing run. Per-file events carry the BasicFile concerned,
 * counter events carry a count, a program name or a message, and the two print methods emit text
 * with or without a trailing newline.
 */
package com.fendenor.tafj.bridge;

import com.fendenor.tafj.basic.Analyser;
import com.fendenor.tafj.common.BasicFile;

import java.util.Vector;

public interface IBasicParserListener {
  @Deprecated
  public void eventOccured(BasicFile log_file, Analyser log_ao);

  public void eventAddBasicUseInsert(BasicFile log_file, Vector<String> insert_names);

  public void eventResetProblemMarkerOnFile(BasicFile log_file);

  public void eventAddNbrBasicFile(int cnt);

  public void eventAddNbrBasicOK(int cnt);

  public void eventAddNbrBasicMissing(String prog_name, boolean filename_differ);

  public void eventAddNbrInsertMissing(String prog_name);

  public void eventAddNbrBasicError(String err_msg);

  public void eventAddNbrBasicCancel(BasicFile log_file, String warn_msg);

  public void eventPrintMessage(String string);

  public void eventPrintMessageNoNL(String string);
}
