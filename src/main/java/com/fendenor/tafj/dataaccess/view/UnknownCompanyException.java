/*
 * Checked exception whose message is the company that could not be resolved.
 */
package com.fendenor.tafj.dataaccess.view;

public class UnknownCompanyException
  extends Exception
{
  private static final long serialVersionUID = -4618965206924418541L;
  
  public UnknownCompanyException(String stCompany)
  {
    super(stCompany);
  }
}
