/*
 * Defines how a terminal emulation turns symbolic screen actions and key identities into the
 * character strings a device sends or understands. Every action and key is a negative int
 * constant, so it cannot collide with a real character code, which is zero or above. Callers pass
 * a constant to getEscapeSequence and build cursor moves with positionScreenAt. vt100 implements
 * this by negating the code to index its table of strings.
 */
package com.fendenor.tafj.emulation;

public interface jTerminal
{
	/* Specific hard coded escape key values so that internal handling can be used for
	 * devices that have overlapping sequences
	 */
	public final static int 	TERM_CLEARSCREEN		= -1;
	public final static int 	TERM_HOMECURSOR			= -2;
	public final static int 	TERM_CLEARCURSORSCREEN	= -3;
	public final static int 	TERM_CLEARCURSORLINE	= -4;
	public final static int 	TERM_BLINKSTART			= -5;				
	public final static int 	TERM_BLINKSTOP			= -6;
	public final static int 	TERM_PROTECTSTART		= -7;
	public final static int 	TERM_PROTECTSTOP		= -8;
	public final static int 	TERM_LEFT				= -9;
	public final static int 	TERM_UPLINE				= -10;
	public final static int 	TERM_HALFINTENSITYSTART 	= -11;
	public final static int 	TERM_HALFINTENSITYSTOP 	= -12;
	public final static int 	TERM_REVERSESTART		= -13;
	public final static int 	TERM_REVERSESTOP		= -14;
	public final static int 	TERM_UNDERLINESTART		= -15;
	public final static int 	TERM_UNDERLINESTOP		= -16;
	public final static int 	TERM_DOWNLINE 			= -17;
	public final static int 	TERM_RIGHT 				= -18;
	public final static int 	TERM_BELL				= -19;
	public final static int 	TERM_DELETE				= -20;
	public final static int 	TERM_INSERT				= -21;
	public final static int 	TERM_DELETELINE			= -22;
	public final static int 	TERM_INSERTLINE			= -23;
	public final static int 	TERM_PRINTERSTART		= -24;
	public final static int 	TERM_PRINTERSTOP		= -25;
	public final static int 	TERM_PRINTSCREEN		= -26;		
	public final static int 	TERM_CHARSETSTART		= -27;
	public final static int 	TERM_CHARSETSTOP		= -28;

	
	/**
	 * Input keys start at -50, leaving -29 to -49 free; vt100 pads those indexes with empty
	 * strings so its table stays aligned with these codes.
	 */
	public final static int 	TERM_BACKSPACE			= -50;
	public final static int 	TERM_CLEARKEY			= -51;
	public final static int 	TERM_DELETEKEY			= -52;
	public final static int 	TERM_INSERTKEY			= -53;
	public final static int 	TERM_DELETELINEKEY		= -54;
	public final static int 	TERM_INSERTLINEKEY		= -55;
	public final static int 	TERM_HOMEKEY			= -56;
	public final static int 	TERM_LEFTARROWKEY		= -57;
	public final static int 	TERM_UPARROWKEY			= -58;
	public final static int 	TERM_DOWNARROWKEY		= -59;
	public final static int 	TERM_RIGHTARROWKEY		= -60;
	public final static int 	TERM_CLEARCURSORLINEKEY	= -61;
	public final static int 	TERM_CLEARCURSORSCREENKEY 	=-62;
	public final static int 	TERM_F0KEY				= -63;
	public final static int 	TERM_F1KEY				= -64;
	public final static int 	TERM_F2KEY				= -65;
	public final static int 	TERM_F3KEY				= -66;
	public final static int 	TERM_F4KEY				= -67;
	public final static int 	TERM_F5KEY				= -68;
	public final static int 	TERM_F6KEY				= -69;
	public final static int 	TERM_F7KEY				= -70;
	public final static int 	TERM_F8KEY				= -71;
	public final static int 	TERM_F9KEY				= -72;
	public final static int 	TERM_F10KEY				= -73;	
	public final static int 	TERM_NEXTPAGEKEY		= -74;
	public final static int 	TERM_PREVPAGEKEY		= -75;

	public final static int 	TERM_TABKEY				= -74;
	public final static int 	TERM_SCROLLBACKKEY		= -76;
	public final static int 	TERM_SCROLLFORWARDKEY	= -77;
		
	/* THIS SHOULD BE MAPPED INTO THE ABOVE ESCAPE SEQUENCES!!!!! */
	public final static int 	TERM_BOLDON				= -81;
	public final static int 	TERM_BOLDOFF			= -82;
	public final static int 	TERM_STANDOUTON			= -83;
	public final static int 	TERM_STANDOUTOFF		= -84;
	
	/**
	 * In vt100 the single-number form moves the cursor forward by that many columns from where it
	 * is, not to an absolute place; for example, 3 gives ESC [3C.
	 */
	public String positionScreenAt(int position);
	/**
	 * In vt100 a row and column become ESC [row;columnH, so (5, 10) yields ESC [5;10H.
	 */
	public String positionScreenAt(int row, int column);
	/**
	 * Expects one of the negative codes above. vt100 returns its table entry at -type, so -1 gives
	 * the clear-screen string, while a positive code, or one past the table's last index, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getEscapeSequence(int type);

}
