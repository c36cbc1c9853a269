/*
 * Background thread that, every 30 seconds, pushes a StatisticsOutputStream's buffered bytes to
 * its target until terminate is called or a flush fails.
 */
package com.fendenor.tafj.common.statistics;

import java.io.IOException;

public class StatisticsFlusher extends Thread 
{
	private final StatisticsOutputStream _sos;
	private boolean _bDone = false;

	public StatisticsFlusher(final StatisticsOutputStream sosin)
	{
		super();
		setName("JIMI Flusher thread");
		_sos = sosin;
	}

	@Override
	public void run() 
	{
		if(_sos != null) 
		{
			try 
			{
				while(!_bDone) 
				{
					try 
					{
						Thread.sleep(30000);
					} 
					catch (InterruptedException e) 
					{
						// close terminates and then interrupts, so an interrupt after _bDone is
						// set is the normal exit and isn't printed.
						if(!_bDone)e.printStackTrace();
					}

					if(!_bDone) _sos.forceFlush();
				}
			} 
			catch (IOException e)
			{
				// A failed forceFlush ends the loop for good; nothing starts a new flusher.
				_bDone = true;
			}
		} //if(_sos != null)
	} //public void run() 

	public void terminate() 
	{
		_bDone = true;
	}
}
