/*
 * Parses a comma-separated printer setup command into page-layout numbers and option flags, and
 * exposes them through plain getters and setters. The constructor ignores entry 0 and reads
 * entries 1 to 5 as numbers: line length, page length, top margin, bottom margin and setup mode.
 * It treats every entry from index 6 on as a space-separated keyword option. Parse failures are
 * swallowed, so a value that cannot be read keeps its prior value. reset() restores a default
 * layout, and the constructor calls it only when the command is null.
 */
package com.fendenor.tafj.jlp;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.BasicCallStack;
import com.fendenor.tafj.common.jSession;

public class jSpoolerConfig {
	
    /**
     * Shared by every instance; it only receives the report for an unknown option keyword.
     */
    static final Logger logger = LoggerFactory.getLogger("PRINTER");

    /**
     * Keeps the literal "Reset" when the constructor gets null; otherwise it holds the raw command
     * string as passed.
     */
    String lastCommandSetup = "Reset";
	/**
	 * Constructor with last command setup string, example : tRAW,220
	 * @param iCommandSetup
	 */
	public jSpoolerConfig(String iCommandSetup, int inumberChannel, jSession session) {
		// Stored before the null check, so the channel is kept even when reset() runs and the
		// constructor returns early.
		this.numberChannel =inumberChannel;
		String lCommandSetup;
		if (iCommandSetup == null) {
			// reset() gives page length 66, setup mode 1 and one copy, unlike the field
			// initializers (64, 0 and 0). So a null command yields a different layout than a
			// command such as "tRAW" with no numbers.
			reset();
			return;
		}
		lastCommandSetup = iCommandSetup;
		// For "tRAW,220" only lineLenght changes, to 220, while the page length, margins and setup
		// mode keep 64, 3, 3 and 0.
		String[] lCommandSetups = iCommandSetup.split(",");
		String lCommandSetup_token;
		// Keyword options start at index 6, just after the five numeric positions.
		int ii = 6;

		if (lCommandSetups.length>1) {
			// A non-numeric entry, such as the empty one in "tRAW,,66", leaves the field's initial
			// value (132 here) in place.
			try {lineLenght = Integer.parseInt(lCommandSetups[1]);} catch (Exception e) {};
		}
		if (lCommandSetups.length>2) {
			try {pageLenght = Integer.parseInt(lCommandSetups[2]);} catch (Exception e) {};
		}
		if (lCommandSetups.length>3) {
			try {topMargin = Integer.parseInt(lCommandSetups[3]);} catch (Exception e) {};
		}
		if (lCommandSetups.length>4) {
			try {bottomMargin = Integer.parseInt(lCommandSetups[4]);} catch (Exception e) {};
		}		
		if (lCommandSetups.length>5) {
			try {modeSetup = Integer.parseInt(lCommandSetups[5]);} catch (Exception e) {};
	}

		// Six or more entries turn on modeOptions, even when exactly six leave the loop below with
		// nothing to read.
		if (lCommandSetups.length>5) {
			// Any runtime exception inside the loop lands in the empty catch below, keeping
			// whatever options were set before it.
			try {
				modeOptions = true;

				for (int i = ii; i < lCommandSetups.length; i++) {
					
					lCommandSetup = lCommandSetups[i];

					// Splits on one whitespace character, so "COPIES  2" with two spaces gives an
					// empty second token, and that empty token is read as the argument.
					String[] lCommandSetupTokens = lCommandSetup.split("\\s");
					int lCommandSetupTokenCount=0;
					// The first token is the keyword; the counter then points at its argument, if
					// any.
					lCommandSetup_token = lCommandSetupTokens[lCommandSetupTokenCount++];
					// AS, AT, COPIES, FORM and DEFER need a second token; without it the keyword
					// is ignored and its flag stays as it was.
					if (lCommandSetup_token.equals("AS")) {
						if (lCommandSetupTokens.length>1) {
							modeAS = true;
							nameAS = lCommandSetupTokens[lCommandSetupTokenCount++];
						}
					} else if (lCommandSetup_token.equals("AT")) {
						if (lCommandSetupTokens.length>1) {
							modeAT = true;
							nameAT = lCommandSetupTokens[lCommandSetupTokenCount++];
						}
					} else if (lCommandSetup_token.equals("BANNER")) {						
						// A bare "BANNER" has no second token, so this read throws and the outer
						// catch stops parsing of every later option.
						lCommandSetup_token = lCommandSetupTokens[lCommandSetupTokenCount++];
						// NEXT and UNIQUE need a third token as the name; with only two tokens
						// neither flag is set.
						if (lCommandSetup_token.equals("NEXT")) {
							if (lCommandSetupTokens.length>2) {
								modeBannerNext = true;
								nameBannerNext = lCommandSetupTokens[lCommandSetupTokenCount++];
								// Returns from the constructor at once, so options listed after
								// BANNER NEXT are never parsed.
								return;
							}
						}
						else if( lCommandSetup_token.equals("UNIQUE")){
							if (lCommandSetupTokens.length>2) {
								modeBannerUnique = true;
								nameBannerUnique = lCommandSetupTokens[lCommandSetupTokenCount++];
							}								
						}
						else{
							// Any other second token is itself the banner name, as in "BANNER X".
							modeBanner = true;
							nameBanner = lCommandSetup_token;
						}
						
					} else if (lCommandSetup_token.equals("BRIEF")) {
						modeBrief = true;
					} else if (lCommandSetup_token.equals("COPIES")) {
						if (lCommandSetupTokens.length>1) {
							modeCopies = true;
							try {
								// A non-numeric count turns modeCopies back off, so "COPIES X"
								// leaves nbrCopies unchanged and the flag false.
								nbrCopies = Integer.parseInt(lCommandSetupTokens[lCommandSetupTokenCount++]);
							}
							catch (Exception e) {modeCopies = false;}
						}
					} else if (lCommandSetup_token.equals("FORM")) {
						if (lCommandSetupTokens.length>1) {
							try {
								// FORM has no mode flag; a non-empty form string is the only trace
								// that it was given.
								form = lCommandSetupTokens[lCommandSetupTokenCount++];
									
								}
							catch (Exception e) {};
						}						
					} else if (lCommandSetup_token.equals("DEFER")) {
						if (lCommandSetupTokens.length>1) {
							modeDefer = true;
							// The DEFER argument is kept as raw text; nothing here evaluates it.
							expression = lCommandSetupTokens[lCommandSetupTokenCount++];
						}
					} else if (lCommandSetup_token.equals("HOLD")) {
						// HOLD sets modeHold.
						modeHold = true;
					} else if (lCommandSetup_token.equals("LNUM")) {
						modeLNUM = true;
					} else if (lCommandSetup_token.equals("NFMT")) {
						// NFMT and NOFMT are synonyms for the same flag, as NHEAD and NOHEAD are
						// below.
						modeNoFMT = true;
					} else if (lCommandSetup_token.equals("NOFMT")) {
						modeNoFMT = true;
					} else if (lCommandSetup_token.equals("NOEJECT")) {
						// NOEJECT and EJECT set separate flags, so a command naming both leaves
						// both true.
						modeNoEject = true;
					} else if (lCommandSetup_token.equals("EJECT")) {
						modeEject = true;
					}
					else if (lCommandSetup_token.equals("NOHEAD")) {
						modeNoHead = true;
					}
					else if (lCommandSetup_token.equals("NHEAD")) {
						modeNoHead = true;
					}
					else {
						// For an unrecognised keyword, the current call stack is flattened to one
						// line and logged so the offending SETPTR can be found. Only a log entry
						// is written: the loop goes on with the next option, and flags already set
						// stay set.
						String lAt = " N/A";
						if (session!=null) {
							BasicCallStack lCallStack = session.getBasicCallStack();
							if (lCallStack!=null) lAt = lCallStack.toString().replace("\n", "");
						}
						logger.error("Command SETPTR cancelled. Syntax error at "+lAt+" \"SETPTR "+iCommandSetup+"\"");
					}

				}

			} catch (Exception lException) {

			}
		}

	}

	/**
	 * Field initializers run before the constructor body even though they are declared after it,
	 * so these are the starting values the parser overwrites.
	 */
	private int numberChannel=-1;
	private int lineLenght = 132;
	private int pageLenght = 64;
	private int topMargin = 3;
	private int bottomMargin = 3;
	private int modeSetup = 0;
	private boolean modeOptions = false;
	private boolean modeAS = false;
	private String nameAS = null;
	private boolean modeAT = false;
	private String nameAT = null;
	private boolean modeBanner = false;
	private String nameBanner = null;
	private boolean modeBannerUnique = false;
	private String nameBannerUnique = null;
	private boolean modeBannerNext = false;
	private String nameBannerNext = null;
	private boolean modeBrief = false;
	private boolean modeCopies = false;
	/**
	 * Starts at 0 here, but reset() sets it to 1.
	 */
	private int nbrCopies = 0;
	private boolean modeDefer = false;
	private String expression = "";
	private boolean modeHold = false;
	/**
	 * No parser keyword sets this; it changes only through its setter or reset().
	 */
	private boolean modePrintAdmin = false;
	/**
	 * LNUM sets this flag.
	 */
	private boolean modeLNUM = false; // set by LNUM
	private boolean modeNoFMT = false;
	private boolean modeNoEject = false;
	private boolean modeEject = false;
	private boolean modeNoHead= false;
	/**
	 * Changed only by a FORM option or setForm; otherwise it stays "".
	 */
	private String form = "";

	

	public boolean getModeNoHead() {
		return modeNoHead;
	}

	public void setModeNoHead(boolean modeNoHead) {
		this.modeNoHead = modeNoHead;
	}

	public int getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin(int bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public int getLineLenght() {
		return lineLenght;
	}

	public void setLineLenght(int lineLenght) {
		this.lineLenght = lineLenght;
	}

	public boolean isModeAS() {
		return modeAS;
	}

	public void setModeAS(boolean modeAS) {
		this.modeAS = modeAS;
	}

	public boolean isModeAT() {
		return modeAT;
	}

	public void setModeAT(boolean modeAT) {
		this.modeAT = modeAT;
	}

	public boolean isModeBanner() {
		return modeBanner;
	}

	public void setModeBanner(boolean modeBanner) {
		this.modeBanner = modeBanner;
	}
	public boolean isModeBannerNext() {
		return modeBannerNext;
	}

	public void setModeBannerNext(boolean modeBanner) {
		this.modeBannerNext = modeBanner;
	}
	
	public boolean isModeBannerUnique() {
		return modeBannerUnique;
	}

	public void setModeBannerUnique(boolean modeBanner) {
		this.modeBannerUnique = modeBanner;
	}
	public boolean isModeBrief() {
		return modeBrief;
	}

	public void setModeBrief(boolean modeBrief) {
		this.modeBrief = modeBrief;
	}

	public boolean isModeCopies() {
		return modeCopies;
	}

	public void setModeCopies(boolean modeCopies) {
		this.modeCopies = modeCopies;
	}

	public boolean isModeDefer() {
		return modeDefer;
	}

	public void setModeDefer(boolean modeDefer) {
		this.modeDefer = modeDefer;
	}

	public boolean isModeHold() {
		return modeHold;
	}

	public void setModeHold(boolean modeHold) {
		this.modeHold = modeHold;
	}

	public boolean isModeLNUM() {
		return modeLNUM;
	}

	public void setModeLNUM(boolean modeLNUM) {
		this.modeLNUM = modeLNUM;
	}

	public boolean isModeNoEject() {
		return modeNoEject;
	}

	public void setModeNoEject(boolean modeNoEject) {
		this.modeNoEject = modeNoEject;
	}

	public boolean isModeNoFMT() {
		return modeNoFMT;
	}

	public void setModeNoFMT(boolean modeNoFMT) {
		this.modeNoFMT = modeNoFMT;
	}

	public boolean isModeOptions() {
		return modeOptions;
	}

	public void setModeOptions(boolean modeOptions) {
		this.modeOptions = modeOptions;
	}

	public boolean isModePrintAdmin() {
		return modePrintAdmin;
	}

	public void setModePrintAdmin(boolean modePrintAdmin) {
		this.modePrintAdmin = modePrintAdmin;
	}

	public int getModeSetup() {
		return modeSetup;
	}

	public void setModeSetup(int modeSetup) {
		this.modeSetup = modeSetup;
	}

	public String getNameAS() {
		return nameAS;
	}

	public void setNameAS(String nameAS) {
		this.nameAS = nameAS;
	}

	public String getNameAT() {
		return nameAT;
	}

	public void setNameAT(String nameAT) {
		this.nameAT = nameAT;
	}

	public String getNameBanner() {
		return nameBanner;
	}

	public void setNameBanner(String nameBanner) {
		this.nameBanner = nameBanner;
	}
	
	public String getNameBannerNext() {
		return nameBannerNext;
	}

	public void setNameBannerNext(String nameBanner) {
		this.nameBannerNext = nameBanner;
	}
	
	public String getNameBannerUnique() {
		return nameBannerUnique;
	}

	public void setNameBannerUnique(String nameBanner) {
		this.nameBannerUnique = nameBanner;
	}

	public int getNbrCopies() {
		return nbrCopies;
	}

	public void setNbrCopies(int nbrCopies) {
		this.nbrCopies = nbrCopies;
	}

	public int getPageLenght() {
		return pageLenght;
	}

	public void setPageLenght(int pageLenght) {
		this.pageLenght = pageLenght;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}	

	public int getNumberChannel() {
		return numberChannel;
	}
	
	public void setForm(String iform){form=iform;}
	
	public String getForm(){return form;}

	public void setNumberChannel(int numberChannel) {
		this.numberChannel = numberChannel;
	}

	/**
	 * Returns the raw command string, or "Reset" when the object was built from null; the setters
	 * never update it.
	 */
	public String getLastCommand() {
		return lastCommandSetup;
	}

	/**
	 * Restores the layout defaults and clears the option flags and names, but leaves form,
	 * modeEject, numberChannel and lastCommandSetup as they were.
	 */
	public void reset() {
		lineLenght = 132;
		pageLenght = 66;
		topMargin = 3;
		bottomMargin = 3;
		modeSetup = 1;
		modeOptions = false;
		modeAS = false;
		nameAS = null;
		modeAT = false;
		nameAT = null;
		modeBanner = false;
		nameBanner = null;
		modeBannerUnique = false;
		nameBannerUnique = null;
		modeBannerNext = false;
		nameBannerNext = null;
		modeBrief = false;
		modeCopies = false;
		nbrCopies = 1;
		modeDefer = false;
		expression = "";
		modeHold = false;
		modePrintAdmin = false;
		modeLNUM = false;
		modeNoFMT = false;
		modeNoEject = false;	
		modeNoHead = false;	
	}

}
