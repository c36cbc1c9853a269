package com.fendenor.tafj.basic;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashSet;

/**
 * Holds the names of routines that are treated as non-strict; any routine not in this set is
 * strict.
 */
public class NonStrictRoutines
{
	static final Logger logger = LoggerFactory.getLogger("COMPILER");

	static final HashSet<String> hsRoutines = new HashSet<String>();
	static volatile boolean isLoaded=false;

	/**
	 * know if a routine (in BASIC) is a strict or not.
	 * @param routineName name to test. The ".b" suffix is added if missing, then the name
	 * 			is looked up in the list of non-strict routines.
	 * @return	true if strict.
	 */
	public static boolean isStrict(String routineName) {

        // The list is filled once, on first use; the check here avoids taking the lock after
        // loading.
        if(!isLoaded) {
            loadList();
        }
        // Entries are stored with the ".b" suffix, so "ABC" and "ABC.b" both look up "ABC.b".
        if(!routineName.endsWith(".b")) {
            routineName=routineName+".b";
        }
        
        return !hsRoutines.contains(routineName);
    }

    /**
     * A program or directory starting with "EM." or "m$." is non-strict.
     */
    public static boolean isStrictModule(String programordir) {

        // A null name counts as strict.
        if(programordir==null) return true;
        return (!programordir.startsWith("EM.")) && (!programordir.startsWith("m$."));
    }

    private static synchronized void loadList() 
    {
        // Second check under the lock, so two threads racing past the unsynchronized check load
        // the list only once.
        if(isLoaded) return;
        // Set once the list is filled; a failed read is logged and not retried, and only the fixed
        // names below are then present.
        
        URL url = new NonStrictRoutines().getClass().getResource("/nonStrictRoutines.txt");

        BufferedReader reader=null;
        try{
            // The file is read in the platform default charset.
            reader=new BufferedReader(new InputStreamReader(url.openStream()));
            
            String line = null;
            // read all the lines and record them
            while ((line = reader.readLine()) != null){
                // Surrounding spaces are trimmed and blank lines skipped, so the file may contain
                // empty lines.
                line = line.trim();
                if (line.length() > 0)
                    hsRoutines.add(line);
            }
        }catch(IOException ex){
            logger.error("Error while executing LoadList in NonStrictRoutines",ex);
        }finally{
            try{
                if(reader!=null) reader.close();
            }catch(IOException ex){
                //ignore
            }
        }

        // These names are added whatever the file held, even when reading it failed.
        hsRoutines.add("MOCK.CLEAR.TOKENS.b");
        hsRoutines.add("TESTCALLJEE.b");
        hsRoutines.add("SERVICE.HEARTBEAT.b");
        hsRoutines.add("TEST.RULES.ENGINE.b");
        hsRoutines.add("JF.INITIALISE.CONNECTION.b");
        hsRoutines.add("TESTCALLJEEWITHTRANS.b");
        hsRoutines.add("BROWSER.MESSAGE.PROCESSING.b");
        hsRoutines.add("MYROUTINEYOYO.b");
        hsRoutines.add("TEST.CALLONEXIT.b");
        hsRoutines.add("TEST.CALLAT.b");
        hsRoutines.add("TESTDB.CONN.PARAMS.b");
        hsRoutines.add("HELLO.MAVEN.SUB.b");
        isLoaded=true;
    }




}
