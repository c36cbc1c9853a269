/*
 * Command-line tool that initialises the system under the PRINTER logger, lists the printers it
 * can find with an index for each, and ends by printing a template of properties that map a
 * channel to a device. Printers come from the Java print service lookup when it returns any.
 * Otherwise, on systems other than Windows, the CUPS client configuration is read for a server
 * name, and that server's printers are listed over port 631. Failures on the CUPS path are logged
 * rather than thrown.
 */
package com.fendenor.tafj.jlp;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.cups4j.CupsClient;
import org.cups4j.CupsPrinter;

public class tspooler {

	public void init(final String[] iargs)  
	{
	    // initialize the TAFJSystem
	    TAFJSystem.init(iargs, "PRINTER");		
		
		System.out.println("__________________________________________________________________");
		System.out.println("");
		System.out.println("Device(s) on your system");
		System.out.println("__________________________________________________________________");
		System.out.println("");

		Logger logger = LoggerFactory.getLogger("PRINTER");
		
		// Declares dps and the array patt in one statement, but only patt is assigned here; null
		// arguments ask for every service without filtering.
		PrintService dps,patt[] = PrintServiceLookup.lookupPrintServices(null,null);
		
		if (patt != null && patt.length > 0) {
		
			dps = PrintServiceLookup.lookupDefaultPrintService();
			if (dps != null && dps.getName() != null) {
				System.out.println("Default printer : >"+dps.getName()+"<");
			} else {
				System.out.println("Default printer : > None <");
				logger.info("Default printer not configured");
			}
			for (int i=0;i<patt.length;i++) {
				// Angle brackets mark the exact bounds of each name, so leading or trailing spaces
				// are visible.
				System.out.println("Printer "+i+"       : >"+patt[i].getName()+"<");	
			}
		}
		else {
			// no local print service: ask the CUPS server named in the client configuration
			if (!ConstantsOS.isWindows) {  
				// Opened only when the file exists; the finally block closes it.
				BufferedReader lReader = null;				
				
				// Stays "localhost" when the file is missing or has no ServerName line, and in
				// that case no printer is listed.
				String lServerName = "localhost";
				// The property overrides the default path of the client configuration file.
				String lCUPSfile = TAFJSystem.getInstance().getProperty("temn.tafj.cups.conf.path", "//etc//cups//client.conf");
				logger.info("cups conf file is read from the path " + lCUPSfile);
				
				try{
				File fb = new File(lCUPSfile);
				if(fb.exists()){
					lReader = new BufferedReader(new FileReader(fb));  
					String sTmpLine;
					while (null != (sTmpLine = lReader.readLine())) {
						if (sTmpLine.startsWith("ServerName")) {
							// Takes the trimmed text after the keyword, so "ServerName printhost"
							// gives "printhost". Only the first matching line counts, and a
							// "#ServerName" line does not match because of startsWith.
							lServerName = sTmpLine.substring("ServerName".length(), sTmpLine.length()).trim();
							break;
						} 
					}
					logger.info("Getting printer configuration from CUPS server at  "+lServerName); 
				} else{
					logger.info("Getting printer configuration from localhost as cups conf file is not available");
				}
			
				if (lServerName.equals("localhost")) {
					logger.info("No printer configuration could be found for localhost");
					
				} else {  
					logger.info("Connecting to "+lServerName+":631");					
					// 631 is the standard IPP port that CUPS listens on.
					CupsClient cupsClient = new CupsClient(lServerName,631);
					if (cupsClient!=null && cupsClient.getDefaultPrinter()!=null){
					System.out.println("Default printer : >"+cupsClient.getDefaultPrinter().getName()+"<");
					} else {
						System.out.println("Default printer : > None <");						
						logger.info("Default printer not configured at "+lServerName);
					}
					List<CupsPrinter> printers = cupsClient.getPrinters();
					
					int ii = 0;
					for (CupsPrinter printer : printers) {
						if(printer != null && (printer.getName() != null && printer.getName().length() > 0))
						System.out.println("Printer "+ii+"       : >"+printer.getName()+"<");
						else {
							System.out.println("Printer "+ii+"       : > Error in retrieving printer name <");
						}
						// Incremented for unnamed entries too, so each index matches the printer's
						// position in the returned list.
						ii++;
					}
				   }
				}					 
				catch(Exception e){
					// Covers the file read and every CUPS call, so an unreachable server ends the
					// listing but still reaches the template below.
					logger.error("Exception while executing tFindDevice (Check the cups server, the network and your firewall).",e);  
				} finally{
					
					try {
						if(lReader != null) {
							lReader.close();
				}
					}catch (Exception e) {
						logger.error("Exception while closing the input stream reader",e);
					} 
					
			}
		}				
	}
		
		// Printed on every path, including when no printer was found.
		System.out.println("__________________________________________________________________");
		System.out.println("");
		System.out.println("You can add in your properties to the PRINTER Logger :");
		System.out.println("");
		System.out.println("temn.tafj.channel.name.#    = PRN#");
		System.out.println("");
		System.out.println("temn.tafj.driver.name.#     = PRN#");
		System.out.println("temn.tafj.driver.device.#   = <Device Name>");				
		System.out.println("temn.tafj.driver.class.#    = com.fendenor.tafj.jlp.drivers.jPrinterDriver");
		System.out.println("__________________________________________________________________");
	}
	
    public static void main(String[] args) throws Exception {
        tspooler main = new tspooler();
        // Arguments are passed unchanged to TAFJSystem.init.
        main.init(args);
    }
}
