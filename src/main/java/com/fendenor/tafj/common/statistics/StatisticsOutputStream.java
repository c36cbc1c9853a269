/*
 * Buffers statistics bytes in memory and hands them to a wrapped stream in three cases: once the
 * buffer passes a configured size, every 30 seconds through a daemon StatisticsFlusher, and on
 * close. Without a wrapped stream no flusher is started, and bytes stay in the buffer until
 * flushTo drains them. write and forceFlush are synchronized on this stream, so the flusher thread
 * can't drain the buffer while a writer is appending to it.
 */
package com.fendenor.tafj.common.statistics;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StatisticsOutputStream extends ByteArrayOutputStream {

	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	private int _maxSize = 100;

	OutputStream _finalOut = null;

	private StatisticsFlusher _flusher = null;

	@Override
	public void close()	throws IOException {
		forceFlush();
		// no flusher thread is started without a final output stream
		if (_flusher != null) {
			_flusher.terminate();
			_flusher.interrupt();
		}
		super.close();
	}

	public StatisticsOutputStream(final OutputStream out)
	{
		super();
		// The property is in kilobytes with default 100, so the threshold becomes 100 * 1024 =
		// 102400 bytes.
		_maxSize = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.jimi.buffer.size",_maxSize);
		_maxSize *= 1024;
		_finalOut = out;
        
        if(out != null)
        {
            _flusher = new StatisticsFlusher(this);
            _flusher.setDaemon(true);
            _flusher.start();
        }
	}

	public void newLine() 
	{
		write("\n".getBytes(),0,1);
	}

	@Override
	public void write(final byte[] ac) 
	{
		write(ac,0,ac.length);
	}

	@Override
	public synchronized void write(final byte[] ab, final int i, final int j) 
	{
		super.write(ab,i,j);
		// Strictly greater: a write that leaves count at exactly 102400 stays buffered until a
		// later write or flush.
		if(count > _maxSize && _finalOut != null)
		{
			try {
				_finalOut.write(buf,0,count);
				_finalOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			super.reset();
		}
	}

    /**
     * Not synchronized and ignores _finalOut; if the write fails the exception is printed and the
     * buffer is still cleared, dropping those bytes.
     */
    public void flushTo(final OutputStream out) 
    {
		try {out.write(buf,0,count);} catch (IOException e) {e.printStackTrace();}
        super.reset();
    }

	public synchronized void forceFlush() throws IOException 
	{
        // Unlike write, this doesn't call flush on the target, and it lets an IOException
        // propagate, which stops the flusher thread.
        if(count > 0 && _finalOut!=null)
        {
            _finalOut.write(buf,0,count);
            super.reset();
        }
	}
}
