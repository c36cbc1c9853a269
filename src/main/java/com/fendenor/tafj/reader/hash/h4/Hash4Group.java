/*
 * Holds one group's header fields and the bytes of its whole frame chain, joined by Hash4Reader.
 * It gives a forward-only cursor over those bytes through a DataInputStream. _curs counts the
 * bytes consumed, so a record's offset can be stored in the index and reached again later through
 * jumpTo.
 */
package com.fendenor.tafj.reader.hash.h4;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Hash Type 4 group (header and data of a frame and its overflow frames)
 */
public class Hash4Group {

  private byte[] _data = null;
  /**
   * Each read method must add exactly the bytes it consumed, or stored offsets stop matching the
   * buffer.
   */
  private int _curs = 0;
  private DataInputStream _dataIS = null;
  
  
  /**
   * File offset of the group header, as given by Hash4Reader.
   */
  public int address = 0;
  public long fLink = 0;
  public int fQty = 0;
  public long bLink = 0;
  public int bQty = 0;
  public long bFid = 0;
  public int seqId = 0;
  public long updateTime = 0;
  public int flags = 0;
  public int length = 0;

  public Hash4Group(int address) {
    this.address = address;
  }

  protected int getCurrentPosition() {
    return _curs;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("_____________Block__" + address + "____");
    sb.append("\r\n");
    sb.append("fLink      : " + fLink);
    sb.append("\r\n");
    sb.append("fQty       : " + fQty);
    sb.append("\r\n");
    sb.append("bLink      : " + bLink);
    sb.append("\r\n");
    sb.append("bQty       : " + bQty);
    sb.append("\r\n");
    sb.append("bFid       : " + bFid);
    sb.append("\r\n");
    sb.append("seqId      : " + seqId);
    sb.append("\r\n");
    sb.append("updateTime : " + updateTime);
    sb.append("\r\n");
    sb.append("flags      : " + flags);
    sb.append("\r\n");
    sb.append("length     : " + length);
    sb.append("\r\n");
    sb.append("______________________________");
    return sb.toString();
  }

  /**
   * Replacing the bytes always rewinds the cursor to 0.
   */
  public void setBytes(byte[] data) {    
    _data = data;
    resetCursor();
  }
  
  private void resetCursor() {
    _dataIS = new DataInputStream(new ByteArrayInputStream(_data));   
    _curs = 0;
  }
  
  
  protected int readInt() throws IOException {
    int r = _dataIS.readInt();
    _curs+=4;
    return r;
  }

  protected long readLong() throws IOException {
    long r = _dataIS.readLong();
    _curs+=8;
    return r;
  }
  
  protected byte readByte() throws IOException {
    byte b = _dataIS.readByte();
    _curs+=1;
    return b;
  }
  
  protected byte[] readBytes(int len) throws IOException {
    // Checked against the bytes left after _curs, so a corrupted length fails here and never reads
    // past the end.
    if (len < 0 || _data == null || len > _data.length - _curs) throw new IOException("Corrupted group.");
    byte[] res = new byte[len];
    _dataIS.read(res);
    _curs+=len;
    return res;
  }
  
  /**
   * Consumes l bytes and moves _curs by the same amount.
   */
  protected void skip(int l) throws IOException {
    byte[] buf = new byte[l];
    _dataIS.read(buf);
    _curs+=l;
  }
  
  /**
   * A forward move reads and drops pos - _curs bytes. A backward move rebuilds the stream and
   * drops pos bytes; for example, _curs 40 and pos 12 restarts and reads 12.
   */
  protected void jumpTo(int pos) throws IOException {
    int curPos = 0;
    int len = pos - _curs;
    // moving backwards restarts from the beginning
    if(len < 0) {
      resetCursor();
      len = pos;
    }
    byte[] buf = new byte[len];
    _dataIS.read(buf);    
    _curs=pos;   
  }
  
}
