/*
 * Runs a runtime session on its own thread and talks to it one request at a time. initialise
 * starts the session with its input fed from a pipe and registers this object as its output
 * listener. process writes a request into that pipe, and outputReady stores the final output and
 * wakes the waiting caller. _lock and _sResponse are shared between the caller's thread and the
 * listener's thread. initialise must run before process, and terminate closes the pipe.
 */
package com.fendenor.tafj.ext;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Lock;
import com.fendenor.tafj.common.listener.IBasicOutputListener;
import com.fendenor.tafj.runtime.trun;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.StringTokenizer;

public class OFSConnection extends trun implements IBasicOutputListener
{
  static final Logger logger = LoggerFactory.getLogger("RUNTIME");

  private static final long serialVersionUID = 3842271483424791407L;

  private OutputStream _pos = null;
  private final Lock   _lock = new Lock();
  private String       _sResponse = null;
  
  public void initialise(String par)
  {
    if (logger.isDebugEnabled())
      logger.debug("OFS Connection Initialize. Params : '" + par + "'");
    
    // Splits par on whitespace into the init arguments; for example "-cf 200709 tSS TELNET" gives
    // four tokens, and an empty string gives an empty array.
    StringTokenizer st = new StringTokenizer(par);
    String[] args = new String[st.countTokens()];
    int i = 0;
    while (st.hasMoreTokens())
      args[i++] = st.nextToken();
    
    try
    {
      super.init(args);
      
      // the session reads its input from this pipe
      PipedInputStream pis = new PipedInputStream();
      _pos = new PipedOutputStream(pis);
      super.getSession().getIO().setInputStream(pis);
      
      addOutputListener(this, true);
      
      // The session runs on a separate thread so that this method can return to block on _lock
      // until the session's first final output arrives.
      Thread t = new Thread()
      {
        public void run()
        {
          OFSConnection.this.run();
        }
      };
      t.start();
      
      // wait until the session has produced its first output
      _lock.acquire();
    }
    catch (Exception e)
    {
      // Failures are printed and passed on to the caller; the connection is then unusable.
      e.printStackTrace();
      throw new IllegalStateException(e);
    }
  }
  
  public String process(String s)
  {
    if (logger.isDebugEnabled())
      logger.debug("OFS Connection Process. Params : '" + s + "'");
    
    try
    {
      s += "\n";
      _pos.write(s.getBytes());
      _pos.flush();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw new IllegalStateException(e);
    }
    
    // block until outputReady delivers the final response
    _lock.acquire();
    
    return _sResponse;
  }

  @Override
  public void outputReady(String s, boolean bLastOutput)
  {
    if (logger.isDebugEnabled())
      logger.debug("OFS Connection OutputReady. Output : '" + s + "'");
    
    // Only the last output of a request releases _lock; partial outputs are logged and dropped, so
    // _sResponse holds the final output only.
    if (! bLastOutput)
      return;
    
    
    _sResponse = s;
    
    _lock.release();
  }
  
  @Override
  public void terminate()
  {
    try
    {
      _pos.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    
  }
}
