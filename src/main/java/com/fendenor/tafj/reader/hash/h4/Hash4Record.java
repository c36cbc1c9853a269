/*
 * Holds one record's header values and raw data as Hash4Reader parsed them, and turns the data
 * into text. getDataToString splits the bytes at marker bytes -1 to -5. It decodes each run
 * between markers with the requested charset: UTF-8 goes through UTF8Decoder, and an unsupported
 * name falls back to the platform default. Each marker is replaced by the matching ConstantsBasic
 * character. The jVar and XML forms are both built from that string.
 */
package com.fendenor.tafj.reader.hash.h4;

import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.UTF8Decoder;
import com.fendenor.tafj.reader.IRecord;

import java.io.UnsupportedEncodingException;

/**
 * Hash type 4 record.
 */
public class Hash4Record implements IRecord {

  protected long TimeModified = 0;
  protected int keyLength = 0;
  protected int dataLength = 0;
  protected byte[] data = null;
  protected String recId = null;
  /**
   * Set when the data lives in another group chain, reached through nextBlockPtr.
   */
  protected boolean IsOutOfBlock = false;
  protected long nextBlockPtr = 0;

  public Hash4Record() {
  }

  public String getID() {
    return recId;
  }

  /**
   * For example, bytes {0x41, 0xFE, 0x42} give "A", then ConstantsBasic.FM, then "B". Adjacent
   * markers add their characters with no empty decode between them.
   */
  public String getDataToString(final String charSetName) {
    if (data == null || data.length == 0) return "";  
    StringBuffer sb = new StringBuffer(data.length);
    int start = 0;
    char ch = 0;
    String s;
    for (int i=0;i<data.length;i++) {      
      if((ch = getSystemSep(data[i]))!=0) {
        if(i > start) {          
          if(charSetName.equalsIgnoreCase("UTF-8") 
              || charSetName.equalsIgnoreCase("UTF8")) {
            UTF8Decoder utf8d = new UTF8Decoder();
            s = new String(utf8d.decode(data, start, i - start));
          } else {
            try {
              s = new String(data, start, i - start, charSetName);
            } catch (UnsupportedEncodingException e) {
              s = new String(data, start, i - start);
            }
          }
          sb.append(s);
        }    
        final char c = ch;
        sb.append(c);
        // The next run starts just after the marker byte.
        start = i + 1;
      }
    }    
    // Decodes the bytes after the last marker, or all of the data when no marker occurs.
    if(data.length > start) {
      if(charSetName.equalsIgnoreCase("UTF-8")
          || charSetName.equalsIgnoreCase("UTF8")) {
        UTF8Decoder utf8d = new UTF8Decoder();
        s = new String(utf8d.decode(data, start, data.length - start));
      } else {
        try {
          s = new String(data, start, data.length - start, charSetName);
        } catch (UnsupportedEncodingException e) {
          s = new String(data, start, data.length - start);
        }
      }
      sb.append(s);          
    }
    return sb.toString();
  }

  public jVar getDataTojVar(final String charSetName) {
    return jVarFactory.get(getDataToString(charSetName));
  }

  public String getDataToXML(final jSession jsession, final String charSetName) {
    return jsession.jvHelper.getXMLRecord(getDataTojVar(charSetName), getID());
  }

  public boolean isEmpty() {
    if(data == null) return true;
    return data.length == 0;
  }

  /**
   * Compares the raw first byte cast to char, with no charset decoding or marker mapping.
   */
  public boolean startsWith(char ch) {
    if(isEmpty()) return false;
    final char d = (char)data[0];
    return d == ch;
  }
  
//
// Private Content
//

  private char getSystemSep(byte b) {    
    if(b == (byte) -1) return ConstantsBasic.IM; 
    if(b == (byte) -2) return ConstantsBasic.FM; 
    if(b == (byte) -3) return ConstantsBasic.VM; 
    if(b == (byte) -4) return ConstantsBasic.SM;
    if(b == (byte) -5) return ConstantsBasic.TM; 
    return 0x0000;    
  }

}
