/*
 * Reads one hash file through HashReaderFactory and prints each record's key and UTF-8 text. It
 * then prints the record count and the elapsed milliseconds.
 */
package com.fendenor.tafj.reader.hash.h4;

import com.fendenor.tafj.reader.HashReaderFactory;
import com.fendenor.tafj.reader.IReader;
import com.fendenor.tafj.reader.IRecord;

import java.io.File;

public class Test {
  
  
  public static void main(String[] args) {
    try {
      // The file location is fixed here and must exist for the run to print anything.
      File f = new File("C:/Users/jdoe/Downloads/201206.aix61.temp.release.tar/temp.release", "F.RELEASE000");
      
      long timeT0 = System.currentTimeMillis();
      
      // create the appropriate reader
      IReader reader = HashReaderFactory.getReader(f, false, null, true);      
      // initialise the data
      reader.reset();
      // read all records
      int i=0;
      while(reader.hasMoreRecord()) {
        IRecord r = reader.getNextRecord();
        System.out.println(r.getID());
        System.out.println(r.getDataToString("UTF-8"));
        i++;
      }      
      long timeT1 = System.currentTimeMillis() - timeT0;
      System.out.println("Total record read : " + i + " in " + timeT1 + " ms.");
      
    } catch (Exception e) {
      e.printStackTrace();
    }
    
  }

}
