/*
 * Writes a user record into F.USER under id and maps the sign-on name to that id in
 * F.USER.SIGN.ON.NAME, after checking that neither clashes with an existing entry; main only
 * prints a message.
 */
package com.fendenor.tafj.util;

import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRuntimeAPI;

import java.io.BufferedReader;
import java.io.IOException;

public class CreateT24User extends jRuntimeAPI
{
  private static BufferedReader reader = null;
  
  public void createUser(String id, String name, String pwd, boolean bOverwrite) throws Exception
  {
    // The current year as a number; for year Y the date fields below hold Y+1 followed by
    // 0101M0601 and Y+3 followed by 1231.
    int year = (int) super.OCONV(super.DATE(), "D4Y").toLong();
    
    jVar fu = super.open("F.USER");
    jVar fs = super.open("F.USER.SIGN.ON.NAME");
    
    try
    {
      super.read(fu, id).toString();

      // An existing record is replaced only when bOverwrite is true; an IOException from the read
      // is swallowed, so the method goes on to the next check.
      if (! bOverwrite)
      {
        throw new Exception("Record '" + id + "' already exists.");
      }
    }
    catch (IOException e)
    {
    }
    
    try
    {
      String s = super.read(fs, name).toString();
      // A sign-on name already mapped to this same id is accepted, so rewriting a user keeps its
      // name.
      if (! s.equals(id))
      {
        throw new Exception("The SignOnName '" + name + "' already used by another user.");
      }
    }
    catch (IOException e)
    {
    }
    
    String[] fields = new String[]{
        name, name, "INT", "1", pwd, "1", 
        (year+1) + "0101M0601",
        "19850101", (year+3) + "1231", 
        "01", "2359", "999", "9", "",
        "", "", pwd, "ALL.PG", "", "I L C S P A D E H R V", "", "", "", "", 
        "NO", "NO", "NO", "NO", "DDMM", "", "", "0425", "", "", "", "", "", "Y", 
        "", "", "01", "", "", "", "", "", "", "", ",.", "", "", "", "", "SUPER.USER", 
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", 
        "", "", "1", "", "", "", "", ""
        };
    
    jVar record = jVarFactory.get();
    
    for (int i=0; i<fields.length; i++)
    {
      set(record, Integer.valueOf(-1), Integer.valueOf(0), Integer.valueOf(0), fields[i]);
    }
    
    write(fu, id, record);
    
    jVar f_record = jVarFactory.get(id);
    
    // fields[0] is the sign-on name, so this entry maps the name to id.
    write(fs, fields[0], f_record);
    
    super.getSession().unregisterSession();
    
  }
  
  public static void main(String[] args)
  {
    System.out.println("This functionality is no more available since version 0.3.6.");
    System.out.println("Please use the Management Console to create a new T24 User.");
    
  }
}
