/*
 * Declares request processing on APICallObject values and a separate removal operation.
 */
package com.fendenor.tafj.sb;

public interface APIProcessingBeanStateful {
  
  public APICallObject processRequest(APICallObject request);   
  
  public void remove();

}
