/*
 * Collects report text for one print channel into a buffer, paginates it with headings, footings
 * and form feeds, and either stores it through an I/O handler (setup mode 3) or sends it to a
 * driver chosen by device name. The constructors or setPTR build a jSpoolerConfig, and init resets
 * the buffer and line counters from it. HEADING, PAGE and PRINT then append to doctoPrint, and
 * CLOSE appends the last footing and stores or prints the result. Every PRINT ends with FLUSH, so
 * in mode 3 text reaches the handler as it is printed. Session system values 4, 5 and 6 are kept
 * in step with lines left, page number and current line, and SELECT, READ, WRITE, DELETE and
 * CREATE_DIRECTORY pass straight to the same handler.
 */
package com.fendenor.tafj.jlp;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.functions.jFunctions;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

public class jSpooler {
	//Logger 
	final static Logger logger = LoggerFactory.getLogger("PRINTER");

	/**
	 * File name given to the I/O handler in mode 3 when the configuration has no banner mode.
	 */
	private final static String HOLD = "HOLD";
	
	public jSpoolerConfig spoolerConfig = null;
	public int channelNumber = -1;
	/**
	 * Set by every PRINT and cleared by FLUSH, CLOSE and init; FLUSH saves only while it is true.
	 */
	private boolean somethingtoprint = false;
	public boolean spoolerNotAttached = false;	
	/**
	 * Raw heading and footing templates, expanded by parsehf on each page; an empty string means
	 * none is printed.
	 */
	String strHeading = "", strFooting = "", strBody = "";
	StringBuffer doctoPrint = new StringBuffer();
	/**
	 * Lines built by parsehf in non-compatible mode; replaced with a new Vector on every call.
	 */
	private Vector<String> hfout;
	/**
	 * Zero means no page has started yet, which selects the first-page handling in HEADING, PAGE
	 * and PRINT.
	 */
	private int pagnum = 0;

	/**
	 * NOPT is set by the 'N' option in parsehf; heading becomes true after HEADING or HEADINGN and
	 * changes the first-page blanks and the line counting in PRINT.
	 */
	private boolean NOPT = false, SFLG = false, HFLG = true, heading = false;

	//System variable controlling the printing of empty pages at the start of the report 
	private boolean page_0_header = false;

	//System variable controlling the tafc compatibility mode 
	private boolean tafc_compatible = false;

	//System variable controlling the jbase compatibility mode 
	private boolean jbase_compatible = false;	

	/**
	 * Last usable line of a page, page length minus bottom margin; for example 66 minus 3 gives
	 * 63, and PRINT starts a new page once curLine reaches it.
	 */
	private int maxLinePage;
	/**
	 * Lines already used on the current page, including the top margin.
	 */
	private int curLine = 0;
	private String FF = "\f";	
	private jSession session = null;

	//list of jDriver
	private Hashtable<String, jDriver> driverTable = null;
	
	//system write read / select/ delete file
	private TAFJHoldReport ioHandler = null;
	public String defaultDevice = null;

	/**
	 * Width at which PRINT wraps each line through addLinebreaks.
	 */
	private int maxLineLen;
	
	//add FF at the next page break (TAFC)
	private boolean addFF = false;
	//add CR (TAFC) at the start of 1st page
	private boolean addCRLF = false;

	/**
	 * Builds a channel bound to a driver table, with the I/O handler picked by holdMode; holdMode
	 * must not be null, and an unrecognised mode falls back to jSaveFileData.
	 */
	public jSpooler(String defaultDevice, int channelNumber, Hashtable<String, jDriver> driverTable, String holdMode){
		this.defaultDevice = defaultDevice;
		this.channelNumber = channelNumber;
		this.driverTable = driverTable;	
		
		// The session field is still null at this point, so init does not update the system values
		// here.
		spoolerConfig = new jSpoolerConfig(null,  channelNumber, session);		
		init();
		
		// figure out which holdMode to use
		if (holdMode.equalsIgnoreCase("FILEHANDLER_SFTP")){
			// The property overrides the plugin class; the named class is only the fallback when
			// the property is unset.
			String className = TAFJSystem.getInstance().getProperty("temn.tafj.printer.iohandler.class", "com.fendenor.tafj.jlp.SFTPWrapper");
			ioHandler = new jHoldReportPlugin(className);			
		}else if (holdMode.equalsIgnoreCase("FILEHANDLER_JACKRABBIT")){
			String className = TAFJSystem.getInstance().getProperty("temn.tafj.printer.iohandler.class", "com.fendenor.tafj.jlp.JackRabbitPlugin");			
			ioHandler = new jHoldReportPlugin(className);
		}else if (holdMode.equalsIgnoreCase("FILEHANDLER_CUSTOM")){			
			// FILEHANDLER_CUSTOM has no default class, so an unset property falls back to file
			// storage.
			String className = TAFJSystem.getInstance().getProperty("temn.tafj.printer.iohandler.class");
			if (className == null){
				ioHandler = new jSaveFileData();
			}else{
				ioHandler = new jHoldReportPlugin(className);
			}
			
		}else{
			ioHandler = new jSaveFileData();
		}
		
		// A failed initialization is only logged, and the handler stays assigned and in use.
		try {
			ioHandler.initialize();
		} catch (Exception e) {
			logger.error("Failed initializing ioHandler. ", e);
		}            
		
		 // set driver to use the same I/O handler
		if (ioHandler != null){
			 // Every driver gets the same handler, so drivers and spooler read and write one
			 // store; driverTable must not be null here.
			 Enumeration<jDriver> enumItem = driverTable.elements();
			 while (enumItem.hasMoreElements()){
				 enumItem.nextElement().setIOHandlerInterface(ioHandler);
			 }
		}
	}

	/**
	 * Builds a channel with no driver table or default device, so printJob and spool find no
	 * driver, and spoolerNotAttached silences their debug logging.
	 */
	public jSpooler(int channel){
		this.channelNumber = channel;
		this.spoolerNotAttached = true;
		spoolerConfig = new jSpoolerConfig(null,  channelNumber, session);		
		init();
		
		ioHandler = new jSaveFileData();
		try {
			ioHandler.initialize();
		} catch (Exception e) {
			logger.error("Failed initializing ioHandler. ", e);
		}            		
	}


	public void setSession(jSession session){
		this.session = session;
	}

	/**
	 * Set printer configuration
	 * @param printerName
	 * @param printerNbr
	 */
	public void setPTR(String printerName, int printerNbr){			
		if(logger.isDebugEnabled())			
			if(!this.spoolerNotAttached)
				logger.debug("Channel ["+spoolerConfig.getNumberChannel()+"]->SETPTR("+printerName+")"); 

		spoolerConfig = new jSpoolerConfig(printerName, printerNbr, session);
		init();

		if (!spoolerConfig.isModeBrief()){
			logger.info("Unit Number   :{}", printerNbr);			
			logger.info("Page Width    :{}", spoolerConfig.getLineLenght());
			logger.info("Page Depth    :{}", spoolerConfig.getPageLenght());
			logger.info("Top Margin    :{}", spoolerConfig.getTopMargin());
			logger.info("Bottom Margin :{}", spoolerConfig.getBottomMargin());
			if (spoolerConfig.getModeSetup() == 3){
				logger.info("Print Mode    :{} - Output to HOLD file ( {} )", spoolerConfig.getModeSetup(), spoolerConfig.getNameBanner());
			}else{
				logger.info("Print Mode    :{}", spoolerConfig.getModeSetup());
			}
		}
	}

	/**
	 * Rereads the three compatibility properties and resets the page geometry and buffer; for
	 * example top margin 2 and maxLinePage 63 give curLine 2 and SYSTEM(4) 61. pagnum and heading
	 * are not reset here.
	 */
	private void init() { 

		// Get system variable controlling the printing of empty pages at the start of the report
		page_0_header = TAFJSystem.getInstance().getProperty("temn.tafj.spooler.zero.empty.pages", true);

		// Get system variable controlling the TAFC compatibility mode 
		tafc_compatible = TAFJSystem.getInstance().getProperty("temn.tafj.printer.tafc.compatible", false);

		// Get system variable controlling the jBase header compatibility mode 
		jbase_compatible = TAFJSystem.getInstance().getProperty("temn.tafj.printer.header.jbase.compatible", false);

		//Get the number of line per page
		maxLinePage = spoolerConfig.getPageLenght() - spoolerConfig.getBottomMargin();

		// Get the current line 
		curLine = spoolerConfig.getTopMargin();

		//Get maximum line lenght 
		this.maxLineLen = spoolerConfig.getLineLenght();
		
		if (session != null){
			//Set system[4]
			session.setSystem4(maxLinePage - curLine);
			session.setSystem6(curLine);        
		}

		this.doctoPrint = new StringBuffer();
		this.strHeading = "";
		this.strFooting = "";
		this.strBody = "";
		this.somethingtoprint = false;

		// Arms the one-time top-margin or form-feed handling for the first page in TAFC mode
		// inside PAGE.
		this.addCRLF = true;
	}

	/**
	 * Releases the buffer, configuration and handler; it must be the last call, since the other
	 * methods dereference spoolerConfig and doctoPrint.
	 */
	public  void clean(){
		logger.debug("Clean Spooler [" + this.channelNumber + "]" );
		this.doctoPrint = null;
		this.hfout = null;		
		this.spoolerConfig = null;
		if (ioHandler != null){			
			ioHandler.disconnect();
			ioHandler = null;
		}
	}

	/**
	 * Acts only in mode 3 with pending text: it saves the buffer under the banner name or HOLD,
	 * then starts an empty buffer, so each save holds only the text since the previous flush.
	 */
	public void FLUSH(){ 
		// Controls print flushing
		if(logger.isDebugEnabled())
			logger.debug("PRINT ->Channel ["+spoolerConfig.getNumberChannel()+"]->Flush in &HOLD&"); 

		if (this.somethingtoprint && spoolerConfig.getModeSetup()==3){

			if (spoolerConfig.isModeBanner()){
				saveFileData(this.doctoPrint, spoolerConfig.getNameBanner());
			}else{          
				saveFileData(this.doctoPrint, HOLD);
			}		
			this.somethingtoprint=false; 
			this.doctoPrint=new StringBuffer(); 
		} 
	}

	public void CLOSE(){ 

		if(logger.isDebugEnabled())		
			if(!this.spoolerNotAttached)
				logger.debug("Channel ["+spoolerConfig.getNumberChannel()+"]->CLOSE()"); 

		// Pads the page with blank lines from curLine to maxLinePage so the footing sits at the
		// bottom; curLine 60 with maxLinePage 63 adds 3 separators.
		if (this.strFooting.length() != 0) {
			for (int idx = curLine; idx < this.maxLinePage; idx++) {
				this.doctoPrint.append(ConstantsOS.LINE_SEP);
			}
			String footing = parsehf(this.strFooting);
			doctoPrint.append(footing);
		}		

		// Mode 3 saves whatever is left, even an empty buffer, and then closes the handler; other
		// modes send the document to the driver.
		if (spoolerConfig.getModeSetup() == 3){

			if (spoolerConfig.isModeBanner()){
				saveFileData(this.doctoPrint, spoolerConfig.getNameBanner());
			}else{          
				saveFileData(this.doctoPrint, HOLD);
			} 			
			if (ioHandler != null){
				ioHandler.close();
			}			
		}else{	

			// Banner mode without the no-head flag sends a separate job, the user name and banner
			// name on two lines, before the document.
			if (spoolerConfig.isModeBanner() && ! spoolerConfig.getModeNoHead() ){
				StringBuffer buffer = new StringBuffer();
				buffer.append(TAFJSystem.getInstance().getProperty("user.name"));
				buffer.append(ConstantsOS.LINE_SEP);
				buffer.append(spoolerConfig.getNameBanner());
				buffer.append(ConstantsOS.LINE_SEP);
				printJob(buffer);
			}
			printJob(this.doctoPrint);			
		}

		this.somethingtoprint = false;
		this.doctoPrint = new StringBuffer();
	}

	/**
	 * 
	 * @param file
	 */
	public void spool(File file){		

		jDriver driver = null;
		String alternateDest = null;

		// The AT name from the configuration takes priority over the channel's default device; the
		// chosen name is the key into driverTable.
		if (this.spoolerConfig.getNameAT() != null){
			alternateDest = this.spoolerConfig.getNameAT();
		}else{
			alternateDest = this.defaultDevice;
		}

		driver = (driverTable != null) ? driverTable.get(alternateDest) : null;

		if (driver != null){

			if(logger.isDebugEnabled())
				if(!this.spoolerNotAttached)
					logger.debug("Channel ["+spoolerConfig.getNumberChannel()+"]->send job to driver :"+alternateDest);

			driver.printJob(file);

		}else{
			// A missing driver is reported only when debug logging is enabled, and the file is not
			// sent.
			if(logger.isDebugEnabled()){
				if(!this.spoolerNotAttached)
					logger.error("Channel ["+spoolerConfig.getNumberChannel()+"]->no device set to the channel!"); 
			}
		}
	}

	/**
	 * 
	 * @param buffer
	 */
	public void printJob(StringBuffer buffer){
		// Same device choice as spool, but the buffer is handed to the driver instead of a file.
		jDriver driver = null;
		String alternateDest = null;

		if (this.spoolerConfig.getNameAT() != null){
			alternateDest = this.spoolerConfig.getNameAT();
		}else{
			alternateDest = this.defaultDevice;      
		}

		driver = (driverTable != null) ? driverTable.get(alternateDest) : null;

		if (driver != null){

			if(logger.isDebugEnabled())
				if(!this.spoolerNotAttached)
					logger.debug("Channel ["+spoolerConfig.getNumberChannel()+"]->send job to driver :"+alternateDest);

			driver.printJob(buffer);

		}else{
			if(logger.isDebugEnabled()){
				if(!this.spoolerNotAttached)
					logger.error("Channel ["+spoolerConfig.getNumberChannel()+"]->no device set to the channel!"); 
			}
		}
	}


	public void STATUS(){ 
		if(logger.isDebugEnabled())		
			if(!this.spoolerNotAttached)
				logger.debug("Channel ["+spoolerConfig.getNumberChannel()+"]->STATUS()");
	}

	/**
	 * CLOSE first outputs the current document, then the channel restarts; in TAFC mode a positive
	 * top margin seeds the new buffer with a line separator and a form feed.
	 */
	public void RESET(){    

		if(logger.isDebugEnabled())
			if(!this.spoolerNotAttached)
				logger.debug("Channel ["+spoolerConfig.getNumberChannel()+"]->RESET()"); 

		CLOSE();
		doctoPrint = new StringBuffer(); 

		if (tafc_compatible){

			if (spoolerConfig.getTopMargin() > 0){
				this.doctoPrint.append(ConstantsOS.LINE_SEP).append(this.FF); 
			}

			this.curLine = 0;
		}

		// With pagnum back at 0, the next PAGE and PRINT apply first-page handling again.
		this.pagnum = 0;

		if (session != null)
			session.setSystem5(pagnum);       
	}

	/**
	 * Only stored; it is printed at the next page break or at CLOSE.
	 */
	public void FOOTING(jVar str){

		if(logger.isDebugEnabled()){
			if(!this.spoolerNotAttached)
				logger.debug("Channel [" + spoolerConfig.getNumberChannel() + "]->FOOTING() : '" + str.toString() + "'");
		}
		this.strFooting = str.toString();
	}

	/**
	 * Stores the heading and starts a page at once, so the heading is printed immediately.
	 */
	public void HEADING(jVar str){

		if(logger.isDebugEnabled())
			if(!this.spoolerNotAttached)
				logger.debug("Channel ["+spoolerConfig.getNumberChannel()+"]->HEADING() : '"+str.toString()+"'");

		this.heading = true;
		this.strHeading = str.toString();

		// In TAFC mode the first heading is preceded by a form feed when empty leading pages are
		// enabled.
		if (tafc_compatible && this.pagnum == 0 && page_0_header){
			this.doctoPrint.append(FF);
		}
		this.PAGE();

		if (tafc_compatible || jbase_compatible){

			// Only the exact templates 'L' and 'LL' count extra lines: 'L' adds 2 to curLine in
			// total, 'LL' adds 3, and any other heading adds 1.
			if(this.strHeading.equals("'L'")){
				curLine++;
			}

			if(this.strHeading.equals("'LL'")){
				curLine++;
				curLine++;
			}
			curLine++;
		}

	}

	/**
	 * Like HEADING, but without the leading form feed and without the extra line counting of the
	 * compatibility modes.
	 */
	public void HEADINGN(jVar str){
		if(logger.isDebugEnabled()){
			if(!this.spoolerNotAttached)
				logger.debug("Channel ["+spoolerConfig.getNumberChannel()+"]-> HEADINGN() : '" + str.toString()+"'");
		}
		this.heading = true;
		this.strHeading = str.toString();
		this.PAGE();
	}

	/**
	 * Ends the current page with its footing, writes the page break for the active mode, counts
	 * the page, resets the line position, and writes the expanded heading followed by curLine
	 * blank lines.
	 */
	public void PAGE() {

		if(logger.isDebugEnabled()){
			if(!this.spoolerNotAttached)
				logger.debug("Channel [" + spoolerConfig.getNumberChannel() + "]-> PAGE()");
		}

		//footing
		if (this.strFooting.length() > 0){		

			for (int idx = curLine; idx < this.maxLinePage; idx++) {
				this.doctoPrint.append(ConstantsOS.LINE_SEP);				
			}
			String footing = parsehf(this.strFooting);
			this.doctoPrint.append(footing);
		}

		// Page break
		if (tafc_compatible){			

			// Runs once per init because addCRLF is then cleared: a top margin gives that many
			// blank lines, otherwise form feeds are written depending on heading and
			// page_0_header.
			if (pagnum == 0 && addCRLF){					
				if (spoolerConfig.getTopMargin() > 0){					
					for (int i=0; i < spoolerConfig.getTopMargin(); i++){							
						this.doctoPrint.append(ConstantsOS.LINE_SEP);
					}
				}else{
					if(heading){
						this.doctoPrint.append(FF);
					}
					if (page_0_header){
						this.doctoPrint.append(FF).append(FF);
					}
				}
				addCRLF = false;
			}else{
				// In TAFC mode curLine is reset here only for later pages; on the first page it
				// keeps its value.
				this.curLine = spoolerConfig.getTopMargin();
			}

			// addFF is set by PAGE(jVar) when called with a null value, adding one more form feed
			// at this break.
			if(addFF){
				this.doctoPrint.append(FF);
				addFF =false;
			}

		}else{

			// With empty leading pages enabled, the first page gets two form-feed and line pairs,
			// or one when a heading is set, and later pages get one; otherwise the first page gets
			// none.
			if (page_0_header){
				if (pagnum == 0){
					int nb = 2 ;

					if (heading){
						nb = 1;	
					}
					for (int i=0; i < nb; i++){
						this.doctoPrint.append(FF).append(ConstantsOS.LINE_SEP);
					}
				}else{
					this.doctoPrint.append(FF).append(ConstantsOS.LINE_SEP);
				}
			}else{
				if (pagnum != 0){
					this.doctoPrint.append(FF).append(ConstantsOS.LINE_SEP);
				}
			}

		}
		pagnum++;

		if (session != null)
			session.setSystem5(pagnum);

		if(!tafc_compatible){
			curLine = spoolerConfig.getTopMargin();	
		}

		if (session != null){
			session.setSystem4(this.maxLinePage - this.curLine);
			session.setSystem6(this.curLine); 
		}    

		if (strHeading.length() > 0){
			String head = parsehf(this.strHeading);			
			doctoPrint.append(head);			
		}
		// Writes one blank line per line of curLine after the heading; a top margin of 2 adds two
		// separators.
		for (int idx = 1; idx <= curLine; idx++) {
			this.doctoPrint.append(ConstantsOS.LINE_SEP);
		}
	}
	/**
	 * A non-null value sets pagnum before PAGE increments it, so PAGE with 5 prints page 6 in the
	 * heading.
	 */
	public void PAGE(jVar value){
		if(logger.isDebugEnabled()){
			if(!this.spoolerNotAttached)
				logger.debug("Channel ["+spoolerConfig.getNumberChannel()+"]->PAGE() : '"+value.toString()+"'");
		}

		if (!value.isNull()){
			this.pagnum = value.toInt();	
			if (session != null)
				session.setSystem5(pagnum);
		}else{
			if (tafc_compatible){
				addFF = true;
			}
		}
		this.PAGE();
	}

	/**
	 * This method sending data to the holding area, or printing line by line
	 * @param str
	 * @param bLine
	 */
	public void PRINT(jVar str, boolean bLine){ 

		if(logger.isDebugEnabled()){
			if(!this.spoolerNotAttached)
				logger.debug("Channel ["+spoolerConfig.getNumberChannel()+"]->PRINT() : '"+str.toString()+"'");
		}

		if (bLine){
			// The page is full, so a new page starts; in the compatibility modes the heading lines
			// are added to curLine as HEADING does.
			if (curLine >= maxLinePage){
				PAGE();
				if (tafc_compatible || jbase_compatible){
					if(heading){
						curLine++;
					}
					if(this.strHeading.equals("'L'")){
						curLine++;
					}
					if(this.strHeading.equals("'LL'")){
						curLine++;
						curLine++;
					}
				}				
			}

			// Adds the top margin as counted blank lines while no page has started; without a
			// heading, pagnum becomes 1 at the end of the first PRINT, so this happens once.
			if (tafc_compatible && pagnum == 0 ){

				if (spoolerConfig.getTopMargin() > 0){					
					for (int i=0; i < spoolerConfig.getTopMargin(); i++){							
						this.doctoPrint.append(ConstantsOS.LINE_SEP);
						curLine++;
					}
				}
			}					
			// curLine grows by the number of separators added by wrapping; split with -1 keeps
			// trailing empty parts. 300 characters at width 132 give 2 separators, and with the
			// increment below the line uses 3 lines.
			String arrange = addLinebreaks(str.toString(), this.maxLineLen);							
			this.doctoPrint.append(arrange);
			curLine += arrange.split(Pattern.quote(ConstantsOS.LINE_SEP), -1).length - 1;

			// In TAFC mode the line ends with a form feed instead of a separator when the next
			// line would not fit; with maxLinePage 63, curLine 61 gets a separator and 62 gets a
			// form feed.
			if (tafc_compatible) {

				if (curLine + 1 < this.maxLinePage) {
					this.doctoPrint.append(ConstantsOS.LINE_SEP);
				} else {
					this.doctoPrint.append(FF);
				}					
			}else{
				this.doctoPrint.append(ConstantsOS.LINE_SEP);
			}      

			curLine++;

		}else{
			this.doctoPrint.append(str.toString());
		}

		if (session != null){
			session.setSystem4(this.maxLinePage - this.curLine);
			session.setSystem6(this.curLine);
		}        
		// Without a heading, the first PRINT starts page 1, so pagnum stops being 0 and the
		// first-page handling no longer applies.
		if (!heading && pagnum == 0){
			this.pagnum++;
		}
		// Every printed line is flushed, so in mode 3 each PRINT reaches the handler at once.
		this.somethingtoprint = true;
		this.FLUSH();
	}

	/**
	 * Expands a heading or footing template into text ending in line separators. Quoted option
	 * letters are decoded: T time and date, D date, L new line, P padded page number, S plain page
	 * number (non-compatible only), N no-page flag; other text is copied.
	 */
	private String parsehf(String strh) {
		String strout  = "", strdate = "";
		
		int d = 0;
		
		if(logger.isDebugEnabled()){
			if(!this.spoolerNotAttached)
				logger.debug("Channel ["+spoolerConfig.getNumberChannel()+"]->parsehf() : '"+strh+"'");
		}
		
		this.hfout = new Vector<String>();
		strout = "";		
		int j = strh.length();
		// NOPT is reset each call, so only an 'N' in this template sets it.
		NOPT = false;

		int state = 0;        
		
		for (int k = 0; k < j; k++) {
			char l = strh.charAt(k);

			if (state!=0) {
				switch (l) {
				case '\'': {
					if (String.valueOf(strh.charAt(k - 1)).equals("'"))
						strout += "'";
					state=0;
				}
					break;
				case 'T': {

					Calendar cal = Calendar.getInstance(jFunctions.getTimeZone());
					Date date = cal.getTime();

					if (tafc_compatible || jbase_compatible) {
						SimpleDateFormat ft = new SimpleDateFormat("HH:mm:ss  dd MMM yyyy");
						strout = ft.format(date).toUpperCase();
					} else {

						DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
						DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);

						strdate = dateFormat.format(date) + " " + timeFormat.format(date);

						strout += strdate;
					}

				}
					break;
				case 'L': {

					if (tafc_compatible || jbase_compatible) {
						strout += ConstantsOS.LINE_SEP;

					} else {
						this.hfout.addElement(strout);
						strout = "";
					}

				}
					break;
				case 'P': {				
					String pString = String.valueOf(pagnum);
					// Pads the page number to width 4 in the compatibility modes and width 3
					// otherwise; page 7 gives three spaces then 7, or two spaces then 7.
					int max = 4 - pString.length();
					int num = 1;
					if (tafc_compatible || jbase_compatible) {
						num = 0;
					}
					for (int i = num; i < max; i++) {
						strout += ' ';
					}

					strout += pString;
				}
					break;

				case 'S': {

					if (!tafc_compatible && !jbase_compatible) {
						strout += this.pagnum;
					}
				}
					break;

				case 'N': {

					NOPT=true;
				}
					break;

				case 'D': {
					Calendar cal = Calendar.getInstance(jFunctions.getTimeZone());
					Date date = cal.getTime();
					if (tafc_compatible || jbase_compatible) {
						SimpleDateFormat ft = new SimpleDateFormat("dd MMM yyyy");
						strout = ft.format(date).toUpperCase();
					} else {
						DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

						strdate = df.format(date);
						strout += strdate;
					}

				}
					break;
				default: {
					if(tafc_compatible || jbase_compatible) {
						strout += Character.toString(l);
					}
				}
				}
			}else {
				// Outside the compatibility modes, a quote starts option decoding only when the
				// character two positions ahead is also a quote, so only single-letter options are
				// decoded.
				if (!tafc_compatible && !jbase_compatible) {
					if(String.valueOf(l).equals("'")) {
						if((k+2 < j) && String.valueOf(strh.charAt(k+2)).equals("'")) {
							state = 1;
						}else {
							state = 0;
						}			
					}
					strout += l;
				} else {
					if(String.valueOf(l).equals("'")) {
						// In the compatibility modes the quoted text up to the next quote decides:
						// D, N, or text starting with L, P or T is decoded as options, anything
						// else is copied with its quotes.
						d = strh.indexOf(39, k+1);
						if(d>0) {
							String tmpstr = "";
							if(d-(k+1) == 1) {
								tmpstr = Character.toString(strh.charAt(k+1));
							}else if(d-(k+1) > 1) {
								tmpstr = strh.substring(k+1, d-1);
							}
							if(tmpstr.equals("D") || tmpstr.startsWith("L")|| tmpstr.equals("N") || tmpstr.startsWith("P") || tmpstr.startsWith("T")) {
								state = 1;
							}else {
								state= 0;
							}			 
						}else {
							state = 0;
						}			
					}


					char m = strh.charAt(k);
					if((m != '\'') || ((m == '\'') && state == 0))
						strout += l;
				}
			}
		}
		
		// In the compatibility modes an 'N' option makes the result a single line separator,
		// discarding the rest of the template.
		if ((tafc_compatible || jbase_compatible) && NOPT) {
			strout = ConstantsOS.LINE_SEP;

		} else {
			// Each collected line, the last partial one included, ends with a line separator; an
			// empty template gives an empty string.
			if(strout.length() > 0){
				this.hfout.addElement(strout);
				strout = "";
			}		
			Iterator<String> it = this.hfout.iterator();		
			while (it.hasNext()) {
				String tmp = it.next();
				strout += tmp + ConstantsOS.LINE_SEP;
			}
	   }

		if(logger.isDebugEnabled()){
			logger.debug("parsehf() result : '"+strout+"'");
		}
		
		return strout;
	}

	public String getStrHeading() {
		return strHeading;
	}

	public void setStrHeading(String strHeading) {
		this.strHeading = strHeading;
	}

	public String getStrFooting() {
		return strFooting;
	}

	public void setStrFooting(String strFooting) {
		this.strFooting = strFooting;
	}	



	/**
	 * Does nothing once clean has released the handler.
	 */
	public void saveFileData (StringBuffer data, String  fileName){

		if (ioHandler != null){
			ioHandler.saveData(data, fileName);
		}
	}

	/**
	 * Get the keys of the table used in the SELECT clause.
	 * 
	 * @param fileVariable
	 * @param selectVariable
	 * @param statusVariable
	 * @return the status
	 */
	public int SELECT(jVar fileVariable, jVar selectVariable, jVar statusVariable, boolean sortToken) {

		// Returns 1 when there is no handler or the lookup fails, in which case the exception
		// message goes into statusVariable; 0 means the file variable now holds the select list.
		int status = 1;
		List<String> keys = null;

		try {
			if(ioHandler == null){
				return status;
			}
			
			// Keys come from the handler using the file descriptor's jBASE file name of
			// fileVariable.
			keys= ioHandler.select(fileVariable.getFileDescriptor().getJbaseFileName());
			
			// SORT the IDs for the select-list, if required
			if (sortToken){
				Collections.sort(keys); 
			}    
			
			jSelectList selectList = new jSelectList();
			for (String key : keys){
				selectList.put(key);
			}
			
			//does not read all the data 
			selectList.doNotEmbbed();
			fileVariable.setSelectList(selectList, false);

			status = 0;

		} catch (Exception e) {
			statusVariable.set(e.getMessage());
		}

		return status;
	}

	/**
	 * @param table
	 * @param key
	 * @return the record
	 */
	public CharArray READ(String table, String key) {
		// Returns null when no handler is set.
		CharArray result = null;
		
		if (ioHandler != null){
			result = ioHandler.read(table, key);			
		}
		return result;
	}

	
	
	/**
	 * @param table
	 * @param key
	 * @param data
	 * @return
	 */
	public int WRITE(String table, String key, String data) {
		// The status stays 1 when there is no handler; otherwise it is whatever the handler
		// returns.
		int status = 1;
		
		if (ioHandler != null){
			status = ioHandler.write(table, key, data);
		}
		return status;
	}
	
	/**
	 * @param table
	 * @param key
	 * @return
	 */
	public int DELETE(String table, String key) {
		// As with WRITE, 1 is returned when no handler is set.
		int status = 1;
		
		if (ioHandler != null){
			status = ioHandler.delete(table, key);
		}
		return status;		
	}

	
	
	/**
	 * @param path
	 * @return
	 */
	public int CREATE_DIRECTORY(String path) {
		// As with WRITE, 1 is returned when no handler is set.
		int status = 1;
		
		if (ioHandler != null){
			status = ioHandler.createDirectory(path);			
		}
		return status;			
	}

	/**
	 * Adds linebreaks to a given string 
	 * @param unsafe the string to be processed
	 * @param charLimit the maximum allowed lenght
	 * @return the processed string
	 */
    public String addLinebreaks(String unsafe, int charLimit) {
		 // An empty delimiter set makes any non-empty string a single token, and i is reset but
		 // never increased, so breaks fall after every charLimit characters; empty input returns
		 // an empty string.
		 StringTokenizer st = new StringTokenizer(unsafe,"");    
         StringBuilder sb = new StringBuilder(unsafe.length());  
         String word;
         int i = 0;
         String chain = "";
                 
        while (st.hasMoreTokens()) {
        	word = st.nextToken();
			 for(int j=0;j<word.length();j++){
				 char ch = word.charAt(j);		
				 chain = chain + String.valueOf(ch); 
				 // With charLimit 0 or less this is true at once, so a separator follows every
				 // character.
				 if((i + chain.length()) >= charLimit){
					 sb.append(chain); 
					 sb.append(ConstantsOS.LINE_SEP);
					 chain = ""; 
					 i = 0;
				 }
			 }
			 // Appends the last run, which is shorter than charLimit and carries no separator.
			 sb.append(chain); 
        } 
        return sb.toString();
    }
    
	
	
}
