/*
 * Sets tafj.home, starts an OFSConnection with fixed startup arguments and sends the same request
 * three times. It prints only the third response, then closes the connection, and any exception is
 * printed from main.
 */
package com.fendenor.tafj.ext;

import com.fendenor.tafj.common.TAFJSystem;

public class OFSConnectionTest
{
  public static void main(String[] args)
  {
    try
    {
      new OFSConnectionTest().start();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public void start() throws Exception
  {
    TAFJSystem.getInstance().setProperty("tafj.home","/home/tafjuser/j24.3.0.0");
    
    OFSConnection ofs = new OFSConnection();
    
    ofs.initialise("-cf 200709 tSS TELNET");
    
    String s = "ENQUIRY.SELECT,,INPUTT/PASSWORD,%CURRENCY";
    
    ofs.process(s);
    ofs.process(s);
    s = ofs.process(s);
    
    System.out.println(s);
    
    ofs.terminate();
  }
}
