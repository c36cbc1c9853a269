/*
 * Runs a paged, terminal-based record viewer on top of a jSession. Subclasses supply parameter
 * parsing, loading, rendering and specific commands, while this base class owns the authentication
 * gate, the command loop, page and column navigation, header and footer drawing and line
 * splitting. doIt calls init, then, only for an authenticated user, loadData and initDataDisplay,
 * and either loops on handleCommand until it returns non-zero or runs the script and exits. Page
 * numbers assigned by initLineNumbers decide which attributes displayRecords shows, and the
 * navigation commands move through those pages. All output goes through the session's statements
 * object as CRT calls at screen positions.
 */
package com.fendenor.tafj.tools.integration;

import com.fendenor.tafj.common.Environment;
import com.fendenor.tafj.common.api.IDBToolsUser;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;

import java.io.Console;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractConsole {
	protected jSession session;
	/**
	 * When false, exit leaves the session running and only returns -3.
	 */
	protected boolean shutDownSessionOnExit = true;

	//display
	protected List<ConsoleAttribute> recordData;
  	
	protected String[] parameters;
 	protected List<String> splitData;

  	protected jVar header;
  	protected jVar headerUp;
  	protected jVar footer;
  	protected jVar footerDown;
  	protected jVar blankLine;
  	
  	protected static final String emptyString = "";
  	protected static final String space = "    ";
  	protected static final String COLUMN_MODE = "COLUMN MODE";

	protected String command = "";
  	/**
  	 * Header and footer rules are maxLineLength + margin dashes long, 80 with the defaults.
  	 */
  	protected int margin = defaultMarginLength;
  	protected int maxLineLength = defaultLineLength;
  	/**
  	 * Screen lines per page, changeable with -l; the footer rule is drawn at line maxRecordPerPage
  	 * + headerLength.
  	 */
  	protected int maxRecordPerPage = 20;
  	/**
  	 * When positive, the page-1 attribute at line headerLength is also drawn on every page, and
  	 * pages after the first start this many lines lower.
  	 */
  	protected int fixedLineNumber = 0;
  	protected int fixedColNumber = 0;
  	/**
  	 * Navigation keeps this between 1 and maxPageNumber, wrapping at either end.
  	 */
  	protected int currentPageNumber = 0;
  	protected int currentColNumber = 0;
  	protected int maxPageNumber = 0;
  	protected int maxColNumber = 0;
  	protected int dataMaxLength = 0;
  	/**
  	 * Three rows (rule, title, rule) precede the first record line.
  	 */
  	protected int headerLength = 3;

  	//Command parameter
	protected int colNameStartIndex = -1;
 	protected boolean displayHelp = false;
 	protected boolean columnMode = false;
 	protected boolean scriptMode = false;
 	protected boolean silentMode = false;
 	
 	protected boolean resetLineNumber = false;
 	protected boolean resetColNumber = false;
 	protected boolean unknownCommand = false;

 	protected static final int defaultMarginLength = 5;
	protected static final int defaultLineLength = 75;
	protected static final String script_args_separator = ";";
	
  	protected String logFileName;
 	protected boolean spoolOn = false;
 	       
	public static String columnSeperator = "|";
  
  	private static final String _command_forward = "f";
  	private static final String _command_backward = "b";
  	private static final String _command_scroll_left = "sl";
  	private static final String _command_scroll_right = "sr";
  	private static final String _command_exit = "x";
  	private static final String _command_column_mode = "cm";

  	protected static final String _command_help = "help";
  	
  	private static final String _command_refresh = "r";
  	private static final String _command_SPOOL_mode = "SPOOL";
  	
  	private static final String MISSING_USER = "Missing user/credentials, please provide a valid user and password: -u username -p password";
  	
  	protected IDBToolsUser user = null;
    
	protected abstract String[] init(String[] parameters);
	
	protected abstract void loadData(String[] parameters);
	
	protected abstract void initDataDisplay();
	
	protected abstract void displayRecord(ConsoleAttribute ca);
	
	protected abstract int handleSpecificCommand(String cmd);
	
	protected abstract String getHeader();
	
	protected abstract String getFooter();
	
	protected abstract String getPrompt();
	
	protected abstract void displayHelp();
	
	protected abstract void scriptIt();
	
	/**
	 * A return of 0 from handleCommand continues the loop; -3 (from exit) prints Exiting and any
	 * other non-zero code prints Failure, and both end the loop.
	 */
	public void doIt(String[] aParameters) {
		parameters = init(aParameters);
		
		if(user != null && user.isAuthenticated()) {
			if(displayHelp) {
				displayHelp();
			}
			
			loadData(parameters);
			initDataDisplay();
		
			if(!scriptMode) {
				int retus = 0;
				while (retus == 0) {
					// recordData may be null when nothing was loaded; then only the prompt is
					// shown.
					if (recordData != null) {
						clearConsole();
						displayRecords();
					}
					retus = handleCommand(getPrompt());
					if(retus == -3) {
						System.out.println("Exiting");
					} else if(retus != 0) {
						System.err.println("Failure");
					}
				}
				clearConsole();
			} else {
				scriptIt();
				exit();
			}
		} else {
			// A user that exists but failed authentication gets no message when it is registered;
			// only unregistered or absent users see the credentials hint.
			if(user != null) {
				if(!user.isRegisteredUser()) {
					System.out.println(MISSING_USER);
				}
			} else {
				System.out.println(MISSING_USER);
			}
		}
	}
	
	/**
	 * Each recognised option removes the first one or two elements whatever position it held, so
	 * options are expected first and in the order tested here: ["-u","name","-p","pw","TABLE"]
	 * leaves ["TABLE"].
	 */
	public String[] parseCommonParameters(String[] aParameters) {
		String user = Environment.searchInArguments(aParameters, "-u", false);
		String password = Environment.searchInArguments(aParameters, "-p", false);
		String certificate = Environment.searchInArguments(aParameters, "-cf", false);
		String length = Environment.searchInArguments(aParameters, "-l", false);
		String help = Environment.searchInArguments(aParameters, "-help", true);
		String script = Environment.searchInArguments(aParameters, "-s", true);
		String silent = Environment.searchInArguments(aParameters, "-silent", true);
		String logFile = Environment.searchInArguments(aParameters, "-log", false);
		String auth = Environment.searchInArguments(aParameters, "-auth", true);
		boolean authInConsole = auth != null;
		if(user != null) {
			aParameters = removeArgs(aParameters, 2);
		}
		if(password != null) {
			aParameters = removeArgs(aParameters, 2);
		}
		if(certificate != null) {
			aParameters = removeArgs(aParameters, 2);
		}
		// Only a positive integer changes the page length; zero, negatives or non-numeric text are
		// ignored, but the two elements are still removed.
		if(length != null) {
			try {
				int tmpMaxRecordPerPage = Integer.parseInt(length);
				if(tmpMaxRecordPerPage > 0) {
					maxRecordPerPage = tmpMaxRecordPerPage;
				}
			} catch(NumberFormatException nbEx) {
			}
			aParameters = removeArgs(aParameters, 2);
		}
		if(help != null) {
			displayHelp = true;
			aParameters = removeArgs(aParameters, 1);
		}
		if(script != null) {
			scriptMode = true;
			aParameters = removeArgs(aParameters, 1);
		}
		if(silent != null) {
			silentMode = true;
			aParameters = removeArgs(aParameters, 1);
		}
		if(logFile != null) {
			logFileName = logFile;
			spoolOn = true;
			aParameters = removeArgs(aParameters, 2);
		}
		
		// Explicit -u and -p always replace any existing user; otherwise credentials are read
		// interactively only when no user is set and -auth is absent.
		if(user != null && password != null) {
			this.user = new DBToolsUser(user, password);
		} else if (this.user == null && !authInConsole) {
			Console console = System.console();
			// System.console() returns null when no terminal is attached, in which case no user is
			// created.
			if (console == null) {
				System.out.println("Couldn't get Console instance. Not supported in IDE. ");
			} else {
				console.printf("Please enter your username: ");
				user = console.readLine();
				char passwordArray[] = console.readPassword("Enter your password: ");
				password = new String(passwordArray);
				// The password characters are overwritten once they have been copied into the
				// String.
				Arrays.fill(passwordArray, ' ');
				
				// An empty username or password leaves user unset, so doIt prints the missing-user
				// message.
				if(!user.isEmpty() && !password.isEmpty()) {
					this.user = new DBToolsUser(user, password);
				}
			}
		}
		
		return aParameters;
	}

	/**
	 * Drops the first startIndex elements: ["-s","T"] with 1 gives ["T"]; a startIndex above the
	 * length throws NegativeArraySizeException.
	 */
	protected static String[] removeArgs(String[] aParameters, int startIndex) {
		String tmpParameters[] = new String[aParameters.length - startIndex];
		int tmpIndex = 0;
		for(int i=startIndex;i<aParameters.length;i++) {
			tmpParameters[tmpIndex++] = aParameters[i];
		}
		return tmpParameters;
	}
	
	/**
	 * Built-in commands are matched first, exact-case except SPOOL and help; any other text goes
	 * to handleSpecificCommand, whose return value becomes the loop code.
	 */
	public int handleCommand(String promptStr) {
		unknownCommand = false;
		int rc = 0;
		prompt(promptStr);
		
		String cmd = inputData().toString().trim();
		// Paging wraps: with 3 pages, b on page 1 gives 3 and f on page 3 gives 1.
		if (cmd.equals(_command_backward)) {
			currentPageNumber--;
			if (currentPageNumber <= 0) {
				currentPageNumber = maxPageNumber;
			}
		} else if (cmd.equals(_command_forward)) {
			currentPageNumber++;
			if (currentPageNumber > maxPageNumber) {
				currentPageNumber = 1;
			}
		} else if (cmd.equals(_command_scroll_left) && columnMode) {
			currentColNumber--;
			if (currentColNumber <= 0) {
				currentColNumber = maxColNumber;
			}
		} else if (cmd.equals(_command_scroll_right) && columnMode) {
			currentColNumber++;
			if (currentColNumber > maxColNumber) {
				currentColNumber = 1;
			}
		} else if (cmd.equals(_command_column_mode)) {
			// The current page is saved and restored around initDataDisplay, so toggling column
			// mode keeps the user on the same page.
			int tmp = currentPageNumber;
			columnMode = !columnMode;
			initDataDisplay();
			currentPageNumber = tmp;
		} else if (cmd.equalsIgnoreCase(_command_SPOOL_mode)) {
			spoolOn = !spoolOn;
		} else if (cmd.equals(_command_refresh)) {
			loadData(parameters);
			initDataDisplay();
		} else if (cmd.equals(_command_exit)) {
			rc = exit();
		} else if (cmd.equalsIgnoreCase(_command_help)) {
			displayHelp();
		} else {
			rc = handleSpecificCommand(cmd);
		}
		
		return rc;
	}
	
	protected jVar inputData() {
		int n = 0;
		String err = emptyString;
		jVar gets = jVarFactory.get();
		boolean valTyp = true;
		String tag = err;
		int type = 0;
		// Reads one line of user input into a new jVar through the session's INPUT statement.
		session.getStatements().INPUT(gets, n, err, valTyp, tag, type, n);
		return gets;
	}

	/**
	 * Switches to the page holding attribute ind, redraws it, then places the cursor at column
	 * colNo on that attribute's line.
	 */
	protected void setCursorAt(int ind, int colNo) {
		ConsoleAttribute ca = recordData.get(ind);
		if (ca.getPageNumber() != currentPageNumber) {
			currentPageNumber = ca.getPageNumber();
		}
		clearConsole();
		displayRecords();
		prompt(emptyString);
		CRT(positionScreenAt(colNo, ca.getLineNumber()), false);
	}

	protected void displayRecords() {
		displayHeader();
		// Line and column numbers are recomputed only when their reset flags are set, and before
		// the page filter reads them.
		if (resetLineNumber) {
			initLineNumbers();
			resetLineNumber = false;
		}
		if (resetColNumber) {
			initColNumbers();
			resetColNumber = false;
		}
		for (ConsoleAttribute ca : recordData) {
			// An attribute is shown if it is on the current page, or if it is the fixed page-1
			// line kept on every page.
			if (ca.getPageNumber() == currentPageNumber || (fixedLineNumber > 0 && ca.getPageNumber() == 1 && ca.getLineNumber() <= getInitialLineNumber(true))) {
				displayRecord(ca);
			}
		}
		displayFooter();
	}

	protected void insertBlankLine() {
		// The blank line is built once and reused.
		if (blankLine == null) {
			blankLine = jVarFactory.get(emptyString);
		}
		
		CRT(blankLine, true);
	}

	protected void prompt(String promptStr) {
		session.getStatements().PROMPT(promptStr);
	}

	protected void clearConsole() {
		if(!session.isShutdown()) {
			CRT(jVarFactory.get(session.getStatements().getEscapeSequence(-1)), false);
		}
	}	
	
	protected void displayFooter() {
		// Built once and cached; footerDown replaces the last four dashes with DOWN wrapped in
		// escape sequences -13 and -14.
		if (footer == null) {
			StringBuilder bld = new StringBuilder();
		    for (int i = 0; i < maxLineLength + margin; i++) {
		    	bld.append("-");
			}
			String tmp = bld.toString();
		    footer = jVarFactory.get(tmp);	    
		    StringBuilder tmpBld = new StringBuilder();
			tmpBld.append(session.getStatements().getEscapeSequence(-13).toString());
			tmpBld.append("DOWN");
			tmpBld.append(session.getStatements().getEscapeSequence(-14).toString());
		    footerDown = jVarFactory.get(tmp.substring(0, tmp.length() - 4) + tmpBld.toString());
		}
		
		if (currentPageNumber < maxPageNumber) {
			CRT(positionScreenAt(0, maxRecordPerPage + headerLength).concat(footerDown), true);
		} else {
			CRT(positionScreenAt(0, maxRecordPerPage + headerLength).concat(footer), true);
		}
		
		// Subclass footer text, if any, goes one line below the rule.
		if(!getFooter().equals(emptyString)) {
			CRT(positionScreenAt(0, maxRecordPerPage + headerLength + 1).concat(jVarFactory.get(getFooter())), true);
		}
	}

	protected void displayHeader() {
		if (header == null) {
			StringBuilder bld = new StringBuilder();
			for (int i = 0; i < maxLineLength + margin; i++) {
				bld.append("-");
			}
			String tmp = bld.toString();
			header = jVarFactory.get(tmp);
			StringBuilder tmpBld = new StringBuilder();
			tmpBld.append(session.getStatements().getEscapeSequence(-13).toString());
			tmpBld.append("UP");
			tmpBld.append(session.getStatements().getEscapeSequence(-14).toString());
			// headerUp replaces the last two dashes with UP, shown from page 2 on to signal
			// earlier pages.
			headerUp = jVarFactory.get(tmp.substring(0, tmp.length() - 2) + tmpBld.toString());
		}

		CRT(header, true);
		CRT(jVarFactory.get(getHeader()), true);
		
		if (currentPageNumber > 1) {
			CRT(headerUp, true);
		} else {
			CRT(header, true);
		}
	}

	/**
	 * Places each attribute by its running line total: with 20 lines per page and one-line
	 * attributes, the 20th lands on page 1 and the 21st starts page 2 at line
	 * getInitialLineNumber(false).
	 */
	protected void initLineNumbers() {
		int nbLines = 0;
		int pgNo = 1;
		int lineNo = getInitialLineNumber(true);
		for (ConsoleAttribute ca : recordData) {
			nbLines = nbLines + ca.getNbLineForDisplay();
			// The page is the ceiling of lines used so far over page size, counting the
			// attribute's own lines, so a 3-line attribute after 19 lines goes to page 2.
			ca.setPageNumber(nbLines % maxRecordPerPage == 0 ? nbLines / maxRecordPerPage	: nbLines / maxRecordPerPage + 1);
			if (pgNo != ca.getPageNumber()) {
				pgNo = ca.getPageNumber();
				lineNo = getInitialLineNumber(pgNo == 1);
				ca.setLineNumber(lineNo);
			} else {
				ca.setLineNumber(lineNo);
			}
			lineNo += ca.getNbLineForDisplay();
		}
		
		// With no lines, maxPageNumber keeps its earlier value.
		if (nbLines > 0) {
			maxPageNumber = nbLines % maxRecordPerPage == 0 ? nbLines / maxRecordPerPage : nbLines / maxRecordPerPage + 1;
		}
	}
	
	protected int getInitialLineNumber(boolean isFirstPage) {
		int ln = headerLength;
		if(!isFirstPage) {
			ln = ln + fixedLineNumber;
		}
		return ln;
	}

	protected void initColNumbers() {
		if (dataMaxLength > 0) {
			// Ceiling division: 160 characters at 75 per column page gives 3.
			maxColNumber = dataMaxLength % maxLineLength == 0 ? dataMaxLength / maxLineLength  : dataMaxLength / maxLineLength + 1;
		}
	}

	/**
	 * In non-column mode, a string longer than maxLineLength is cut into chunks of that length:
	 * 160 characters at 75 gives 75, 75 and 10. An exact multiple such as 150 adds a final empty
	 * chunk. The list is reused, so it is only valid until the next call.
	 */
	protected boolean splitData(String str) {
		int len = str.length();
		if (len > maxLineLength && !columnMode) {
			
			if(splitData == null) {
				splitData = new ArrayList<>();
			} else {
				splitData.clear();
			}
			
			for (int i = 0; i <= len; i = i + maxLineLength) {
				if (i + maxLineLength > len) {
					splitData.add(str.substring(i, len));
					break;
				} else {
					splitData.add(str.substring(i, i + maxLineLength));
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Copies only the page length and the user from the other console.
	 */
	protected void cloneAttributes(AbstractConsole console) {
		this.maxRecordPerPage = console.maxRecordPerPage;
		this.user = console.user;
	}
	
	protected jVar positionScreenAt(int colNo, int lineNo) {
		return session.getStatements().positionScreenAt(colNo, lineNo);
	}
	
	protected void CRT(jVar _jVar, boolean withReturn) {
		session.getStatements().CRT(_jVar, withReturn);
	}

	public int exit() {
		// The screen is kept in script mode; -3 is the code doIt treats as a normal exit.
		if(!scriptMode) clearConsole();
		if(shutDownSessionOnExit) {
			session.shutDown();
		}
		return -3;
	}
	
	public int getMaxRecordPerPage() {
		return maxRecordPerPage;
	}

	/**
	 * Page numbers are not recomputed here; they change on the next initLineNumbers.
	 */
	public void setMaxRecordPerPage(int maxRecordPerPage) {
		this.maxRecordPerPage = maxRecordPerPage;
	}
	
	public void setMaxLineLength(int maxLineLength) {
		this.maxLineLength = maxLineLength;
		// Clearing the cached rules makes the header and footer rebuild at the new width on the
		// next display.
		this.footer = null;
		this.header = null;
	}
	
	public int getMaxLineLength() {
		return maxLineLength;
	}
	
	public List<ConsoleAttribute> getRecordData() {
		return recordData;
	}
	
	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}
	
	public String getLogFileName() {
		return logFileName;
	}
	
	public void setUser(IDBToolsUser user) {
		this.user = user;
	}
}
