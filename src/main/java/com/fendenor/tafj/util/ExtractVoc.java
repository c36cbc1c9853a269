/*
 * Interactive tool that shows a banner, lets the user quit with Q and asks for a VOC path until
 * one exists. It moves any existing output file named by the file.voc property aside, then creates
 * that output file afresh and exits. toOracle turns a slash-separated path into an upper-case name
 * with '.' and '$' replaced.
 */
package com.fendenor.tafj.util;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.File;
import java.io.FileWriter;
import java.util.StringTokenizer;

public class ExtractVoc extends jRunTime
{
  public ExtractVoc()
  {
  }
  
  private void doIt()
  {
    super.init(this);

    jVar vStars = jVarFactory.get();
    jVar vLine = jVarFactory.get();
    jVar vAll  = jVarFactory.get();
    
    String sVoc = TAFJSystem.getInstance().getProperty("file.voc");
    
    System.out.println("*******************************************************************");
    System.out.println("This program will extract all records from your VOC file");
    System.out.println("and create an immage in '" + sVoc + "'.");
    System.out.println("If the file '" + sVoc + "' already exists, it will ");
    System.out.println("rename it as '" + sVoc + "_back'.");
    System.out.println("*******************************************************************");
    
    if (Util.prompt("Press <ENTER> to continue or 'Q' to quit.", null).equalsIgnoreCase("Q"))
    {
      System.out.println("Aborting...");
      System.exit(0);
    }
    
    String path = "./VOC";
    
    String sPath = Util.prompt("Please enter the FULL path to your voc file", path);
    File fVoc = new File(sPath);
    
    // Repeats the prompt until the entered path exists; the default offered each time is ./VOC.
    while (! fVoc.exists())
    {
      System.out.println("Cannot find file '" + fVoc.getAbsolutePath() + "'");
      sPath = Util.prompt("Please enter the FULL path to your voc file", path);
      fVoc = new File(sPath);
    }
    
    File ofile = new File(sVoc);
    if (ofile.exists())
    {
      // The backup sits next to the absolute path of the output file; any older backup is deleted
      // first so renameTo has a free target.
      File bak = new File(ofile.getAbsoluteFile() + "_back");
      bak.delete();
      ofile.renameTo(bak);
      
      ofile = new File(sVoc);
    }
    
    ofile.delete();
    try
    {
      FileWriter ofw = new FileWriter(ofile);
      
      int iCnt = 0;
      
      ofw.flush();
      ofw.close();

      System.out.println();
      System.out.println();
      System.out.println("Extraction terminated for " + iCnt + " items.");
      
      System.exit(0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
  }
  
  private static String toOracle(String s, boolean bNoPrefix)
  {
    if (s == null || s.length() == 0)
      return "";

    // A trailing ]D is removed before splitting, even when the value is then returned unchanged.
    if (s.endsWith("]D"))
    {
      s = s.substring(0, s.length()-2);
    }
    
    StringTokenizer st = new StringTokenizer(s, "/");
    String[] VocStr = new String[st.countTokens()];
    for (int i=0; i<VocStr.length; i++)
    {
      VocStr[i] = st.nextToken();
    }
    
    String mStr = null;
    
    // StringTokenizer skips empty segments, so "a/b/c.d" gives three tokens and becomes "BC_D", or
    // "C_D" with bNoPrefix. "/x/y" gives only two tokens and comes back as "/x/y".
    if (VocStr.length > 2)
    {
      if (bNoPrefix)
      {
        mStr = VocStr[VocStr.length-1];
      }
      else
      {
        mStr = VocStr[VocStr.length-2] + VocStr[VocStr.length-1];
      }
      
      mStr = mStr.toUpperCase();
      
      mStr = mStr.replace('.','_');
      
      mStr = mStr.replace('$','#');
    }
    else
    {
      mStr = s;
    }
    
    return mStr;
  }
  
  public static void main(String[] args)
  {
    ExtractVoc instance = new ExtractVoc();
      instance.doIt();
  }
}
