package com.fendenor.tafj.emulation;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

/**
 * Table-driven terminal: escape codes are negative so that -type gives the array index, e.g.
 * TERM_BLINKSTART (-5) reads array[5].
 */
public class vt100 implements jTerminal
{
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	  static final char CR = 13;
	  static final char ESC = 27;

	  /**
	   * Order is the index: entry n serves code -n. Inserting or removing a row shifts every later
	   * code, so the placeholder rows after the charset entries must keep keys starting at index
	   * 50 and bold on at 81.
	   */
	  static final String[] array =
	    {
	    /*unused*/      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {ESC,'[','2','J',ESC,'[','H'}),    // clear screen
	      new java.lang.String(new char[] {ESC,'H'}),    // home cursor
	      new java.lang.String(new char[] {ESC,'[','J'}),    // clear cursor to end of screen
	      new java.lang.String(new char[] {ESC,'[','K'}),    // clear cursor to end of line
	      new java.lang.String(new char[] {ESC,'[','5','m'}),    // start blink
	      new java.lang.String(new char[] {ESC,'[','2','5','m'}),    // stop blink
	      new java.lang.String(new char[] {ESC,'V'}),    // start protect
	      new java.lang.String(new char[] {ESC,'W'}),    // stop protect
	      new java.lang.String(new char[] {ESC,'D'}),    // move cursor left
	      new java.lang.String(new char[] {ESC,'A'}),    // move cursor up
	      new java.lang.String(new char[] {ESC}),    // start half brightness
	      new java.lang.String(new char[] {ESC,'[','2','2','m'}),    // end half brightness
	      new java.lang.String(new char[] {ESC,'[','7','m'}),    // start video reverse
	      new java.lang.String(new char[] {ESC,'[','2','7','m'}),    // end video reverse
	      new java.lang.String(new char[] {ESC,'[','4','m'}),    // start underscore
	      new java.lang.String(new char[] {ESC,'[','2','4','m'}),    // end underscore
	      new java.lang.String(new char[] {ESC,'B'}),    // move cursor down
	      new java.lang.String(new char[] {ESC,'C'}),    // move cursor forward
	      new java.lang.String(new char[] {ESC}),    // send bell (ignore)
	      new java.lang.String(new char[] {ESC}),    // delete char
	      new java.lang.String(new char[] {ESC}),    // insert char
	      new java.lang.String(new char[] {ESC}),    // delete line
	      new java.lang.String(new char[] {ESC}),    // insert line
	      new java.lang.String(new char[] {ESC,'[','?','5','i'}),    // start printer
	      new java.lang.String(new char[] {ESC,'[','?','4','i'}),    // stop printer
	      new java.lang.String(new char[] {ESC,'[','i'}),    // print screen
	      new java.lang.String(new char[] {ESC}),    // start charset
	      new java.lang.String(new char[] {ESC}),    // stop charset

	      new java.lang.String(new char[] {}),    // unused up to the keys below
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),
	      new java.lang.String(new char[] {}),

	      new java.lang.String(new char[] {ESC}),    // back space
	      new java.lang.String(new char[] {ESC}),    // clear
	      new java.lang.String(new char[] {ESC}),    // delete key
	      new java.lang.String(new char[] {ESC}),    // insert char
	      new java.lang.String(new char[] {ESC}),    // delete line
	      new java.lang.String(new char[] {ESC}),    // insert line
	      new java.lang.String(new char[] {ESC}),    // home
	      new java.lang.String(new char[] {ESC}),    // left arrow
	      new java.lang.String(new char[] {ESC}),    // up arrow
	      new java.lang.String(new char[] {ESC}),    // down arrow
	      new java.lang.String(new char[] {ESC}),    // right arrow
	      new java.lang.String(new char[] {ESC}),    // clear cursor to end of line
	      new java.lang.String(new char[] {ESC}),    // clear cursor to end of screen
	      new java.lang.String(new char[] {ESC}),    // F0 key
	      new java.lang.String(new char[] {ESC}),    // F1 key
	      new java.lang.String(new char[] {ESC}),    // F2 key
	      new java.lang.String(new char[] {ESC}),    // F3 key
	      new java.lang.String(new char[] {ESC}),    // F4 key
	      new java.lang.String(new char[] {ESC}),    // F5 key
	      new java.lang.String(new char[] {ESC}),    // F6 key
	      new java.lang.String(new char[] {ESC}),    // F7 key
	      new java.lang.String(new char[] {ESC}),    // F8 key
	      new java.lang.String(new char[] {ESC}),    // F9 key
	      new java.lang.String(new char[] {ESC}),    // F10 key
	      new java.lang.String(new char[] {ESC}),    // tab key (NEXTPAGE)
	      new java.lang.String(new char[] {ESC}),    // tab backwards (PREVPAGE)
	      new java.lang.String(new char[] {ESC}),    // scroll back (pgup)
	      new java.lang.String(new char[] {ESC}),    // scroll forward (pgdn)
	      new java.lang.String(new char[] {ESC}),

	      new java.lang.String(new char[] {ESC}),
	      new java.lang.String(new char[] {ESC}),
	      new java.lang.String(new char[] {ESC,'[','1','m'}), // bold on
	      new java.lang.String(new char[] {ESC, '[','2','2','m'}), // bold off
	      new java.lang.String(new char[] {ESC}),
	      new java.lang.String(new char[] {ESC})
	    };

	/**
	 * Builds its result from the ESC character and "[", followed by the
	 * position and "C".
	 */
	public String positionScreenAt(int position)
	{
		return ESC+"["+position + "C";
	}

	/**
	 * Row first, then column, e.g. (5, 10) gives ESC [ 5 ; 10 H.
	 */
	public String positionScreenAt(int line, int column){
		return ESC+"["+line+";"+column+"H";
	}
	
	/**
	 * No range check: a positive or zero type, or one below -84, maps outside the valid entries; 0
	 * returns the empty first entry, others throw ArrayIndexOutOfBoundsException.
	 */
	public String getEscapeSequence(int type)
	{
		return array[-type];
		
	}
}
