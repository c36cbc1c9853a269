/*
 * Reads one record by file name and record id and prints it in external form. Both values come
 * from the command line, with prompts for whichever are missing, and errors print only their
 * message.
 */
package com.fendenor.tafj.util;

import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.jRuntimeAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RecordViewer extends jRuntimeAPI
{
  private static BufferedReader reader = null;
  
  private RecordViewer()
  {
    super();
  }

  public void run(String argv[])
  {
    String filename = null;
    String recid    = null;
    
    // With no arguments both values are asked for, with one only the id, and arguments past the
    // second are ignored.
    if (argv.length < 1)
    {
      filename = prompt("File Name : ");
      recid    = prompt("Record ID :");
    }
    else if (argv.length < 2)
    {
      filename = argv[0];
      recid = prompt("Record ID :");
    }
    else
    {
      filename = argv[0];
      recid    = argv[1];
    }
    
    try
    {
      jVar record = read(open(filename), recid);
      
      System.out.println(record.toExternalString());
    }
    catch (Exception e)
    {
      System.out.println(e.getMessage());
    }
  }
  
  private static String prompt(String message)
  {
    // The reader on System.in is created once and shared; a read failure, like end of input,
    // yields null.
    if (reader == null)
    {
      reader = new BufferedReader(new InputStreamReader(System.in));
    }
    
    System.out.println(message);
    
    String sReturn = null;
    try
    {
      sReturn = reader.readLine();
    }
    catch (IOException e)
    {
      sReturn = null;
    }
    
    return sReturn;
  }
  
  public static void main(String[] args)
  {
    new RecordViewer().run(args);
  }
}
