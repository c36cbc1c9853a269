/*
 * Sends program output to the console through a jWriter on System.out, keeping page state
 * inherited from jChannel: current line, last printable line, header and footer. PRINT first
 * passes each value to registered listeners. Then, unless screen output is cancelled, it writes
 * the value to the writer on top of the channel stack, breaking the page when a heading is set and
 * maxpline is reached. FOOTING shrinks the printable area, and CLOSE, RESET and PAGE emit the
 * footer before ending a page.
 */
package com.fendenor.tafj.runtime.statements;

import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.listener.IBasicOutputListener;

import java.io.PrintWriter;
import java.util.Vector;

public class jScreen extends jChannel
{
	private Vector<IBasicOutputListener> _vOutputListener = null;
	private boolean _bCancelScreenOutput = false;
	
	
	/**
	 * Creates the listener list on first use. The cancel flag is overwritten on every call, so the
	 * last caller's choice applies.
	 */
	public final void addOutputListener(IBasicOutputListener basicOutputListener, boolean isCancelScreen)
	{
		if (_vOutputListener == null)
			_vOutputListener = new Vector<IBasicOutputListener>();
		_bCancelScreenOutput = isCancelScreen;
		_vOutputListener.add(basicOutputListener);
	}

	protected void cancelOutput()
	{
		_bCancelScreenOutput = true;
	}
	
	/**
	 * When no listener was ever added, returns without touching the cancel flag.
	 */
	public final void removeOutputListener(IBasicOutputListener basicOutputListener, boolean cancelScreenOutput)	
	{
		if (_vOutputListener == null)
			return;
		_bCancelScreenOutput = cancelScreenOutput;
			
		_vOutputListener.remove(basicOutputListener);
	}

	private void raiseEvent(jVar var, boolean bLineFeed)
	{
		if (_vOutputListener != null)
		{
			String sValue = null;
			IBasicOutputListener badOne = null;
			for (IBasicOutputListener o : _vOutputListener)
			{
				// The value is converted to text once, and only when at least one listener exists.
				if (sValue == null)
					sValue = var.toString();
				try
				{
					o.outputReady(sValue, bLineFeed);
				} catch (Exception e)
				{
					badOne = o; // protected against exception thrown by outputListener
				}
			}
			// A failing listener is removed after the loop, because removing inside the for-each
			// would throw ConcurrentModificationException. If several fail, only the last one is
			// removed.
			if (badOne != null)
				_vOutputListener.remove(badOne);
		}
	}
	
	public jScreen()
    {
        super( new jWriter( System.out, true ) );
    }

    @Override
    public void setPrintWriter( PrintWriter channel )
    {
        super.setPrintWriter( channel );
    }

    @Override
    public void setPTR( String Options )
    {
        super.setPTR(Options);
    }

    @Override
    public void init()
    {
        super.init();
        topmar = 0;
        botmar = 0;
        pagwid = 80;
        pagdep = 24;
        // With these defaults there are 24 printable lines until a footer is set.
        maxpline = pagdep - botmar;
    }  
    
    @Override
    public void CLOSE()
    {
    	PrintWriter channel = this.channel.peek();
    	if (channel == null)
    		return;
        if(foot.length() != 0) {
            // Pads with blank lines from the current line down to maxpline, so the footer lands at
            // the bottom of the page.
            for(int i = curline; i <= maxpline; i++)
                channel.println();
            parsehf(foot);
            printhf();
        }
        channel.flush();
    }   
    
    @Override
    public void RESET()
    {
    	PrintWriter channel = this.channel.peek();
    	if (channel == null)
    		return;

    	
    	if(foot.length() != 0) {
            for(int i = curline; i <= maxpline; i++)
                channel.println();
            parsehf(foot);
            printhf();
        }
        channel.flush();

        // Restores the 80x24 defaults after the page has been closed off.
        this.init();

    }
    
    @Override
    public void FOOTING( jVar Footing )
    {
        foot = Footing.toString();
        parsehf(foot);
        footlines = hfout.size();
        // Example: depth 24, bottom margin 0 and a footer that parses into 2 lines give maxpline
        // 22.
        maxpline = (pagdep - botmar) - footlines;
    }    

    @Override
    public void HEADING( jVar heading )
    {
        head = heading.toString();
        this.PAGE();
    }
    
    @Override
    public void HEADINGN( jVar heading )
    {
        head = heading.toString();
        this.PAGE();
    }

    @Override
    public void PAGE()
    {
    	PrintWriter channel = this.channel.peek();
    	if (channel == null)
    		return;
        
        if(foot.length() != 0) {
            parsehf(foot);
            printhf();
        }
        
        channel.print(FF);
        pagnum++;

        // Prints topmar + 1 blank lines after the form feed, then sets curline to topmar.
        for(int i = 0; i <= topmar; i++)
            channel.println();
        curline = topmar;

        parsehf(head);
        printhf();
    }


    @Override
    public void PAGE( jVar n )
    {
    	PrintWriter channel = this.channel.peek();
    	if (channel == null)
    		return;
        
        if(foot.length() != 0) {
            parsehf(foot);
            printhf();
        }
        
        // Same sequence as PAGE(), except that pagnum is not incremented.
        channel.print( FF );

        for( int i = 0; i <= topmar; i++ )
            channel.println();
        curline = topmar;
        parsehf( head );
        printhf();
    }

    @Override
    public void PRINT(jVar var, boolean bLineFeed )
    {
    	this.raiseEvent(var, bLineFeed);
    	
    	if (_bCancelScreenOutput)
    		return;	// screen output hiding: nothing will display, no screen scrolling

    	PrintWriter channel = this.channel.peek();
    	if (channel == null)
    		return;

    	
    	if (bLineFeed)
        {
            // Paging happens only when a heading is set; without one, curline keeps rising and no
            // page break is printed.
            if (curline >= maxpline &&  !this.head.equals("") )
            {
                PAGE();             
            }
            curline++;
            // A variable that holds no data but carries a select list prints that list's text
            // instead.
            if( !var.containsData() && var.getSelectList() != null )
            	channel.println(var.getSelectList().toString());
            else 
            	channel.println( var.toString() );
        } else
        {
            if( !var.containsData() && var.getSelectList() != null )
            	channel.print(var.getSelectList().toString());
            else 
            	channel.print(var.toString());
        }
        // Flushed after every print so the output appears immediately.
        channel.flush();
        
    }

    
    public boolean isScreenOutputCanceled()
    {
    	return _bCancelScreenOutput;
    }
    
	public boolean hasOutputListener()
	{
		return _vOutputListener != null && _vOutputListener.size() > 0;
	}
	
}
