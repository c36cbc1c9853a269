/*
 * Scans a Basic source for regular expressions read from filter files and logs every match it
 * finds. init turns a comma-separated list of filter names into files conf/<name>.filter under the
 * TAFJ home and compiles each non-empty line of each file into mapFilter. executeFilters then runs
 * every compiled pattern over one source. init must run before executeFilters, because mapFilter
 * is only created there. A missing file or a bad pattern is logged and skipped, so the remaining
 * filters still load.
 */
package com.fendenor.tafj.basic.filter;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * BasicSourceFilter check that the Basic program don't use some special sequence. 
 * Used when the source code need some modification at post generation. 
 **/
public class BasicSourceFilter {
	final static Logger logger = LoggerFactory.getLogger("FILTER");
	/**
	 * Keyed by the pattern text, so the same line in two filter files is stored only once; a fresh
	 * empty map replaces it on each init call.
	 */
	public HashMap<String, Pattern> mapFilter;
	
	public void init(String strFilter) {
		mapFilter = new HashMap<String, Pattern>();
		
		String tab[] = strFilter.split(",");
		for (String filter: tab) {
			// Empty names, as produced by "a,,b" or a trailing comma, are skipped.
			if(filter.length() > 0)
				loadFileFilter(filter);
		}
	}

	private void loadFileFilter(String filterName) {
		File confFolder = new File(TAFJSystem.getInstance().getHome(), "conf");
 	    File filterFile = new File(confFolder, filterName+".filter");
        try{
        	loadPattern(filterFile);
		}catch(FileNotFoundException fnfe){
        	logger.error("Cannot open the filter file : '" + filterFile.getAbsolutePath() + "'");
        	logger.error("ERROR",fnfe);
		}		
	}

	private void loadPattern(File filterFile) throws FileNotFoundException {
		Pattern pattern;
		Scanner scanner = new Scanner(new FileInputStream(filterFile));
		try {
			while (scanner.hasNextLine()) {
				String pat = scanner.nextLine();
				if( pat.length() > 0) {
					try {
						// MULTILINE lets ^ and $ match at each line boundary, and CASE_INSENSITIVE
						// makes matches ignore case.
						pattern = Pattern.compile(pat, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
						mapFilter.put(pat, pattern);
					} catch (PatternSyntaxException pse) {
						logger.error("Syntax Error in the pattern : '" + pat + "'");
					}
				}
			}
		}finally {
			scanner.close();
		}
	}

	public void executeFilters(FileInputStream wis, String sourceName) {

		String strFile = loadText(wis);
		
		// Line separators become spaces so that one pattern can match across lines; m.start() and
		// m.end() are then offsets into this flattened text, not line numbers.
		strFile = Util.replaceAll(strFile,ConstantsOS.LINE_SEP, " ");
		
		Set<Map.Entry<String, Pattern>> set = mapFilter.entrySet();
	    for (Map.Entry<String, Pattern> pair: set) {
	    	Pattern p = pair.getValue();
	    	Matcher m = p.matcher(strFile);
	    	
	    	// Check all occurrences
	    	while (m.find()) {
	    		logger.info("In " + sourceName + " Pos : " + m.start() + "-" + m.end() + " -> Found a match: " + m.group());
	    	}
		}
	}

	private String loadText(FileInputStream is) {
		int i = 0;
		StringBuffer fileIn = new StringBuffer("");
		try {
			// Each byte read becomes one char; on a read error the text read so far is returned.
			while ((i = is.read()) != -1) {
 				fileIn.append((char) i);
			}	
			is.close();
		} catch (Exception e) {	}
		
		return fileIn.toString();
	}
    
	
}
