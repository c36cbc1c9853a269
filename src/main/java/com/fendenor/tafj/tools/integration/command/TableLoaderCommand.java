/*
 * Loads records from disk files into database tables through a session. execute calls run, which
 * resets and parses options, resolves the last argument into a file and an optional record id,
 * then walks directories recursively or handles a single file. For each file, the table name and
 * record id come from the parent directory name, the file name, or the records of a hashed reader.
 * The content is read into a CharArray and then written directly, sometimes to a $NAU table, or,
 * in change-set mode, staged in F.RELEASE.DATA and handed to runtime routines. setUpSession must
 * be called before execute, and changeSetMode, moduleName and j4File keep their values across
 * calls because resetParameters leaves them alone.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyRunner;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.specific.NUODBSpecific;
import com.fendenor.tafj.reader.HashReaderFactory;
import com.fendenor.tafj.reader.IReader;
import com.fendenor.tafj.reader.IRecord;
import com.fendenor.tafj.reader.UnknowFileTypeException;
import com.fendenor.tafj.runtime.jRunTime;
import com.fendenor.tafj.tools.TempReleaseUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableLoaderCommand extends LoggableCommand implements DBToolsCommand
{
	/**
	 * Size limit read from a property; checkFileType multiplies it by 1,000,000 to get the mark
	 * limit in bytes, so a value of 10 allows 10,000,000 bytes to be re-read.
	 */
	private int UD_MAX_SIZE = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ud.file.maxsize", ConstantsKeyRunner.DEFAULT_UD_READFILE_MAXSIZE);
	private String UD_ENCODING = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ud.encoding", "UTF-8");
	/**
	 * An encoding name without "UTF" selects single-byte separator mode: "ISO-8859-1" gives true
	 * and "UTF-8" gives false.
	 */
	private boolean UD_IN_SINGLE_BYTE = !UD_ENCODING.toUpperCase().contains("UTF");
	/**
	 * When true, records outside the few control tables are sent to the table's $NAU variant with
	 * "INAU" written into their fields.
	 */
	private boolean authorizeRecord = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.authorize.record", true);
	/**
	 * Set by -cs; records are then staged through F.RELEASE.DATA and runtime routines instead of
	 * being written directly.
	 */
	private boolean changeSetMode = false;

	/*
	 * Constants
	 */
	public final static String F_RELEASE_SHORT_NAME     = "F.RELEASE.DATA";
	public final static String F_FILE_CONTROL           = "F.FILE.CONTROL";
	public final static String F_PGM_DATA_CONTROL 		= "F.PGM.DATA.CONTROL";
	public final static String F_USER 					= "F.USER"; 
	public final static String F_SAVEDLISTS 			= "&SAVEDLISTS&"; 
	public final static String OFS_SOURCE				= "GCS";
	
	private final static String user 		= "INPUTTER";
	/**
	 * Static, so it is shared by every instance; getCompanyDepartment fills it from the user
	 * record.
	 */
	private static String companyCode 		= "";
	/**
	 * Static; filled from getLanguage just before createInauRecords copies it into the common
	 * area.
	 */
	private static String sLanguage		    = "";
	/**
	 * Slot numbers in THE.GLOBUS.COMMON that createInauRecords fills before calling the routine.
	 */
	public static final int APPLICATION_COMMON_POSITION 	= 20;
	public static final int OPERATOR_COMMON_POSITION 		= 71;
	public static final int INPUT_BUFFER_COMMON_POSITION 	= 55;
	public static final int T_LANGUAGE_COMMON_POSITION 		= 102;
	
	/**
	 * Set by checkFileType when the content ends with the separator tag, then passed on to
	 * Util.readFileInCharArray.
	 */
	private boolean doubleByteTagMarker = false;
	private String moduleName = null;
	/**
	 * Holds the ids of F.PGM.DATA.CONTROL records whose first field equals moduleName; other
	 * tables load a record only if its id is already here, so control records must be processed
	 * first.
	 */
	private ArrayList<String> F_RELEASE_DATA_IDS = new ArrayList<String>();
		
	private jSession session;
	
	private boolean _bDirectoryMode = false;
	/**
	 * Set by -j4; the target is then read through a hashed-file reader instead of as plain text.
	 */
	private boolean readJ4 = false;
	/**
	 * Set in run when the target is not a release-record index, meaning every record of the hashed
	 * file is loaded.
	 */
	private boolean j4FullFile = false;

	private IReader reader;
	private File previousFile;

	/**
	 * Empty by default and "Y" after -dict; passed as the first argument to OPEN.
	 */
	private jVar dictVar = jVarFactory.get();
	/**
	 * Set by -j4File; in directory mode it replaces the parent directory name as the table name.
	 */
	private String j4File = null;
	
	private void showHelp()
	{
		addToResult("Syntax : DBLoadData [options] Directory|File") ;
		addToResult("    options");
		addToResult("      -dict  : Load dictionary") ;
		addToResult("      -j4File  : j4 filename to load data into") ;
		addToResult("      -cf : Configuration file");
		addToResult("      -d  : directory mode");
		addToResult("      -f  : file mode (default)");
		addToResult("      -fe : file encoding. If double byte separator the file encoding is force to UTF-8");
		addToResult("      -sb : force to single byte separator file mode");
		addToResult("      -db : force to double byte separator file mode");
		addToResult("      -ar : load as unauthorized record. Record goes to $NAU table and requires a manual authorization");
		addToResult("      -lr : load as live record. Record doesn't require a manual authorization");
		addToResult("");
		addToResult("directory mode : ");
		addToResult("   The last parameter must be a directory. This directory will be recursively processed");
		addToResult("   until a file is found. The parent directory of this file represents the FileName, the ");
		addToResult("   file name itself is the recordsId");
		addToResult("");
		addToResult("file mode (default) : ");
		addToResult("   The file name has the format <filename>-<recordId>");
		addToResult("   If the file passed is a directory, all files having the previous format will be processed");
	}

	private void run(String[] args)
	{
		File file;
		// With no arguments, or when the last one ends in "?" or "-h", only the help text is
		// produced.
		if (args.length > 0)
		{
			// The target is always the last argument, and every option comes before it.
			String target = args[args.length - 1];
			if(target.endsWith("?") || target.endsWith("-h"))
			{
				showHelp();
				return;
			}
		}
		else
		{
			showHelp();
			return;
		}
		
		//init global variables
		resetParameters();
		
		// Extract parameters
		extractParameters(args);

		// Resolve the file and the record id from the last parameter
		String target = args[args.length - 1];
		String recordId = null;
		// In j4 mode, "dir/FILE>ID" gives file "dir/FILE" and id "ID"; without ">" the whole path
		// is the file and its last path segment is the id, so "/data/F.X" gives id "F.X". A
		// release-record index instead cuts the id from the index onward and the file just before
		// it.
		if (readJ4) { 
			int fReleaseRecordIndex = TempReleaseUtil.getFReleaseRecordIndex(target);
			if (TempReleaseUtil.isFReleaseRecord(fReleaseRecordIndex)) {
				recordId = target.substring(fReleaseRecordIndex, target.length());
				file = new File(target.substring(0, fReleaseRecordIndex - 1));
			} else {
				if (target.indexOf(">") > -1 ) {
					int indexOf = target.indexOf(">");
					file = new File(target.substring(0, indexOf));
					recordId = target.substring(indexOf + 1);
				} else {
					file = new File(target);
					if (target.indexOf("\\") > -1) {
						recordId = target.substring(target.lastIndexOf("\\") + 1, target.length());
					} else {
						recordId = target.substring(target.lastIndexOf("/") + 1, target.length());
					}
				}
				// Set only outside the release-record branch, so both the ">" form and a plain
				// path load every record of the file.
				j4FullFile=true;
			}
		} else {
			file = new File(target);
		}

		// In j4 mode this checks the resolved hashed-file path, not the raw target.
		if (!file.exists())
		{
			addToResult("The file passed doesn't exist, please check the file path and name: " + file.getName());
			return;
		}

		// -d requires a directory, but a directory is still walked when -d is absent.
		if (_bDirectoryMode && !file.isDirectory())
		{
			addToResult("The file passed must be a directory option '-d' is passed");
			return;
		}

		// Good to go
		if (file.isDirectory())
			processDirectory(file);
		else
			processFile(file, recordId);
	}

	/**
	 * Restores the per-run flags to their property defaults; changeSetMode, moduleName and j4File
	 * are not touched.
	 */
	private void resetParameters()
	{
		dictVar = jVarFactory.get();

		readJ4 = false;
		j4FullFile = false;
		// Initialize parameters to default values
		_bDirectoryMode = false;
		doubleByteTagMarker = false;
		authorizeRecord = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.authorize.record", true);
		UD_ENCODING = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ud.encoding", "UTF-8");      
	    UD_IN_SINGLE_BYTE = !UD_ENCODING.toUpperCase().contains("UTF");
	}
	
	private void extractParameters(String[] args)
	{
		// Stops before the last argument so the target is never parsed as an option. -module and
		// -j4File skip their value, but -fe does not, so its value is also compared against the
		// options.
		for (int i=0; i < args.length - 1; i++)
		{
			if (args[i].equals("-d"))
			{
				_bDirectoryMode = true;
			}
			else if (args[i].equals("-f"))
			{
				_bDirectoryMode = false;
			}
			else if (args[i].equals("-sb"))
			{
				UD_IN_SINGLE_BYTE = true;
			}
			else if (args[i].equals("-db"))
			{
				UD_IN_SINGLE_BYTE = false;
			}
			else if (args[i].equals("-fe"))
			{
				UD_ENCODING = args[i + 1];
			}
			else if (args[i].equals("-ar"))
			{
				authorizeRecord = true;
			}
			else if (args[i].equals("-lr"))
			{
				authorizeRecord = false;
			}
			else if (args[i].equals("-j4"))
			{
				readJ4 = true;
			}
			else if (args[i].equals("-cs"))
			{
				changeSetMode = true;
			}
			else if (args[i].equals("-module"))
			{
				moduleName = args[++i];
			} else if (args[i].equals("-dict")) {
				dictVar=jVarFactory.get("Y");
			} else if (args[i].equals("-j4File")) {
				j4File =args[++i];
			}
		}
	}

	private void processDirectory(File directory)
	{
		// Recurses to any depth, and each plain file is processed with a null index.
		for (File file : directory.listFiles())
		{
			if (file.isDirectory())
				processDirectory(file);
			else
				processFile(file, null);
		}
	}

	private void processFile(File file, String index)
	{
		// Names starting with "." are skipped silently.
		if (file.getName().startsWith(".")) {
			return;
		}

		String j4File = this.j4File;
		String recordId = null;

		// When j4FullFile is set, the table and id come from the reader's records instead.
		if (!j4FullFile) {
			if (_bDirectoryMode)
			{

				if (this.j4File != null) {
					j4File = this.j4File;
				} else {
					j4File = file.getParentFile().getName();
				}

				// Adds the "F." prefix unless it is already there: "CUSTOMER" becomes
				// "F.CUSTOMER", while "FBNK.CUSTOMER" (where index 4 is '.') and "VOC" stay
				// unchanged.
				if(!j4File.startsWith("F.") && !(j4File.startsWith("F") && j4File.length() > 4 && j4File.charAt(4)=='.') && !j4File.equals("VOC"))
					j4File = "F." + j4File;
				recordId = file.getName();
				addToResult("Table : " + j4File + " / Id :" + recordId ) ;
			}
			else
			{
				// Get filename and recordId
				String fileName = file.getName();
				int indexOf = -1;

				// recordId
				if (fileName.toLowerCase().endsWith(".d"))
				{                    
					// "F.CUSTOMER!100.d" gives table "F.CUSTOMER" and id "100", with the trailing
					// ".d" cut off; a name with no "!" or starting with "!" gives an index of -1
					// or 0 and is skipped.
					indexOf = fileName.indexOf("!");
					if (indexOf <= 0)
					{
						addToResult("Skipping '" + fileName + "' as wrong file name format.");
						return;
					}
					recordId = fileName.substring(indexOf+1, fileName.length() - 2);
				}
				else
				{
					// File mode

					if (!readJ4 ){
						// The first "-" splits the name, so "F.CUSTOMER-10-A" gives table
						// "F.CUSTOMER" and id "10-A"; table names therefore cannot contain "-".
						indexOf = fileName.indexOf("-");
					} else {
						// In j4 mode the id resolved in run is split on ">" instead of the file
						// name.
						indexOf = index.indexOf(">");
					}

					if (indexOf <= 0)
					{
						addToResult("Skipping '" + fileName + "' as wrong file name format.");
						return;
					}

					if (!readJ4 ) {
						recordId = fileName.substring(indexOf + 1);
					} else {
						recordId = index.substring(indexOf+1);
					}
				}

				if (!readJ4) {
					j4File = fileName.substring(0, indexOf);
				} else {
					j4File = index.substring(0, indexOf);
				}

			}
		}

		// Checked after the name is parsed, so badly named files are reported as skipped before
		// any access check.
		if (!file.exists() || !file.canRead() || !file.isFile()){
			addToResult("Cannot open file : '" + file.getAbsolutePath() + "'. ABORT");
			return;
		}

		CharArray fileContent = null;
		if (!readJ4) {
			// Read file
			try (InputStream stream = new FileInputStream(file))
			{
				fileContent = readFileContent(stream);
			}
			catch (IOException e) {
				addToResult("Cannot read '" + file.getAbsolutePath() + "'. Skipping");
				return;
			}
		} else {
			try { 
				getReader(file);
				if (j4FullFile) {
					// Each record's data is decoded as UTF-8 and written at once; the id resolved
					// in run is passed as the table-name argument for every record.
					while (reader.hasMoreRecord()) {
						IRecord record = reader.getNextRecord();
						fileContent = new CharArray(record.getDataToString("UTF-8"));
						recordId = record.getID();						
						processFile(fileContent, file,index, recordId);
					}
				} else {
					// Only the single record named by the index is fetched.
					IRecord record = reader.getRecord(index);
					if (record == null) {
						addToResult("Skipping '" + index + "' record not found in "  + file);
						return;
					} else {
						fileContent = new CharArray( record.getDataToString("UTF-8"));
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				addToResult("Cannot read '" + file.getAbsolutePath() + "'. Skipping");
				return;
			} catch (IOException e) {
				e.printStackTrace();
				addToResult("Cannot read '" + file.getAbsolutePath() + "'. Skipping");
				return;
			} catch (UnknowFileTypeException e) {
				e.printStackTrace();
				addToResult("Cannot read '" + file.getAbsolutePath() + "'. Skipping");
				return;
			}			
		}
		// In full-file mode every record was already written inside the loop.
		if (!j4FullFile) {
			processFile(fileContent, file, j4File, recordId);
		}
	}

	// Reuses the current reader as long as the same file is read
	private void getReader(File file) throws FileNotFoundException, IOException, UnknowFileTypeException {
		if ((reader == null) || (!file.equals(previousFile))) {
			// A new reader is opened only when the file changes, using the configured encoding.
			reader= HashReaderFactory.getReader(file, true, UD_ENCODING, true);
			previousFile = file;
		}
	}

	/**
	 * Writes one record. With null content it logs an error but carries on with an empty value.
	 */
	private void processFile(CharArray fileContent, File file, String j4File, String recordId) {
		jVar dataVar = jVarFactory.get();
		if (fileContent != null)
			dataVar.set(fileContent);
		else
			addToResult("Error reading file " + file.getAbsolutePath());

		// With -module, only records tied to that module through F.PGM.DATA.CONTROL are loaded.
		if (moduleName != null)
		{
			if (F_PGM_DATA_CONTROL.equals(j4File)){
				
				if (moduleName.equals(session.jvHelper.EXTRACT(dataVar, 1).toString())){
					F_RELEASE_DATA_IDS.add(recordId);
				}
				else{
					return;
				}
			}
			else if (!F_RELEASE_DATA_IDS.contains(recordId)){
				return;
			}
		}

		if (!changeSetMode){
			// Adjust file name if Authorized or Unauthorized record

			if (authorizeRecord)
			{
				// matches treats these names as regular expressions, in which "." matches any
				// character.
				if ((!j4File.matches(F_FILE_CONTROL)) && (!j4File.matches("F.PGM.FILE")) && (!j4File.matches("F.CONVERSION.DETAILS")) && (!j4File.equals("VOC")))
				{
					j4File += "$NAU";
					// Counts fields from the end: a record with 30 fields gets "INAU" in field 24.
					dataVar.set(dataVar.dCount(ConstantsBasic.FM) - 6, 1, 1, "INAU", null);
				}
			}
			// Write file in database
			jVar openedFile = jVarFactory.get();
			jVar fileName = jVarFactory.get(j4File);
			// A result of 1 means the table could not be opened; it is then created with
			// CREATE-FILE and opened again, and a second failure skips the record.
			int iOpenResult = session.getStatements().OPEN(dictVar, fileName, openedFile, jVarFactory.get((String)null), 2);
			switch (iOpenResult)
			{
			case 1:
				addToResult(j4File + " doesn't exist. Creating file." );
				session.getStatements().EXECUTE(jVarFactory.get("CREATE-FILE " + j4File), jVarFactory.get((String)null), jVarFactory.get((String)null), jVarFactory.get((String)null), jVarFactory.get((String)null),jVarFactory.get((String)null),jVarFactory.get((String)null) );
				addToResult("File created.");
				iOpenResult = session.getStatements().OPEN(dictVar, fileName, openedFile, jVarFactory.get((String)null), 2);
				switch (iOpenResult)
				{
				case 1:
					addToResult("Cannot open file. Skipping");
					return;
				}
			}

			if (openedFile != null)
			{	
				// The id is converted twice, from the UD file-name form to the database form and
				// then from ASCII to meta characters; the converted id is the one written and
				// logged.
				recordId = BasicConvert.convertFileNameUDFiletoDB(recordId);
				String newId = BasicConvert.convertFileNameAsciiToMetaChars(recordId);
				session.getStatements().WRITE(dataVar, openedFile, jVarFactory.get(newId), null, 0);
				addToResult("file : '" + file.getAbsolutePath() + "' loaded in the table : " + j4File + " record Id : " + newId );
			}
		}else {
			
			// A new runtime is created and initialised for every record loaded in this mode.
			jRunTime jRT =  JFInitialize(null);
			
			// F.FILE.CONTROL records are written directly and then used to create their tables.
			if (j4File.equals(F_FILE_CONTROL)){
				updateFileControlCreateFile(recordId, dataVar, jRT);
			}
			else{
				
				// write file in database
				jVar fReleaseOpenedFile = jVarFactory.get();
				jVar fReleaseDataFile = jVarFactory.get(F_RELEASE_SHORT_NAME);
				int iOpenResult = session.getStatements().OPEN(null, fReleaseDataFile, fReleaseOpenedFile, jVarFactory.get((String)null), 2);
				switch (iOpenResult)
				{
				case 1:
					addToResult(j4File + " failed openning - Quit " );
					// On failure this only logs and leaves the switch; the code below still runs.
					break;
				}
				
				if (fReleaseOpenedFile != null)
				{	
					recordId = BasicConvert.convertFileNameUDFiletoDB(recordId);
					String newId = BasicConvert.convertFileNameAsciiToMetaChars(recordId);
					// Staged under the id "TABLE>ID", for example "F.CUSTOMER>100".
					session.getStatements().WRITE(dataVar, fReleaseOpenedFile, jVarFactory.get(j4File + ">" + newId), null, 0);
					// add DIM.ITEMS recordId to &SAVEDLISTS&
			        writeSavedlistRecord(j4File, newId);
					
					// get company code of the user
					getCompanyDepartment(user, jRT);
					// get language 
					sLanguage = getLanguage();
									
					if ( createInauRecords(jRT) != -1 ){
						addToResult("File loaded using T24 API (CREATE.INAU.RECORDS) in table : " + j4File + " record Id : " + newId);
						flushResult();
					}			        
				}
			}
		}
		
	}

	/**
	 * add record DIM.ITEMS to file &SAVEDLISTS&
	 * @param currentRecordTable - the name of the table of the current record
	 * @param currentRecordId - the id of the current record
	 */
	public void writeSavedlistRecord (String currentRecordTable, String currentRecordId)
	{		
		// write file in database
		jVar fReleaseOpenedFile = jVarFactory.get();
		jVar fReleaseDataFile = jVarFactory.get(F_SAVEDLISTS);
		int iOpenResult = session.getStatements().OPEN(null, fReleaseDataFile, fReleaseOpenedFile, jVarFactory.get((String)null), 2);
		switch (iOpenResult)
		{
		case 1:
			// A new home has no saved lists yet: the file is made as WRITELIST makes it.
			session.getStatements().EXECUTE(jVarFactory.get("CREATE-FILE " + F_SAVEDLISTS + " 1 1"), jVarFactory.get((String)null), jVarFactory.get((String)null), jVarFactory.get((String)null), jVarFactory.get((String)null),jVarFactory.get((String)null),jVarFactory.get((String)null) );
			if (session.getStatements().OPEN(null, fReleaseDataFile, fReleaseOpenedFile, jVarFactory.get((String)null), 2) == 1)
				addToResult(F_SAVEDLISTS + " failed openning - Quit " );
			break;
		}
		
		if (fReleaseOpenedFile != null)
		{	
			// Each call writes DIM.ITEMS again, holding only the current "TABLE>ID" entry, so the
			// routine sees one record at a time.
			session.getStatements().WRITE(jVarFactory.get(currentRecordTable + ">" + currentRecordId ),fReleaseOpenedFile,jVarFactory.get("DIM.ITEMS"), null, 0);
		}
	}
	
	public int createInauRecords(jRunTime jRT)
	{
        int iRetVal = 0;
		 	 
		// The common slots act as the routine's input: application "DIM", operator INPUTTER, input
		// buffer "DIM DIM.ITEMS Y", and the language list.
		session.getCommon("THE.GLOBUS.COMMON", APPLICATION_COMMON_POSITION).set( "DIM" );
		session.getCommon("THE.GLOBUS.COMMON", OPERATOR_COMMON_POSITION).set(user);
		session.getCommon("THE.GLOBUS.COMMON", INPUT_BUFFER_COMMON_POSITION).set("DIM DIM.ITEMS Y");
		session.getCommon("THE.GLOBUS.COMMON", T_LANGUAGE_COMMON_POSITION).set(sLanguage);
        jVarFactory.get(); 
        // Calls the routine only when the existence check returns 1; otherwise it returns -1 and
        // the caller skips its success message.
        if (jRT.JBASESubroutineExist("CREATE.INAU.RECORDS","").toInt() == 1)
        {
            jRT.CALL_AT("CREATE.INAU.RECORDS"); 
        }
        else
        {
            iRetVal = -1;
            addToResult("Failed Loading the class 'CREATE.INAU.RECORDS' ! Terminating ...");
            flushResult();
        }
      
	    return iRetVal;
	}

	/**
	 * Builds an FM-separated list from the first value of column 2 of each F_LANGUAGE row, ordered
	 * by RECID; three rows give "A", FM, "B", FM, "C". On an SQLException it prints the error and
	 * returns what was gathered so far.
	 */
	public String getLanguage (){
		Statement stmt = null;
		ResultSet resultSet = null;	
		
		T24JDBCConnection dbConnection = session.getDB().getConductor().getConnection();
		
		jVar sLanguage = jVarFactory.get();
		
		int  count = 0 ;
		String sAppQuery = "SELECT * FROM F_LANGUAGE ORDER BY RECID";
		
        try {
            if( dbConnection.getDbSpecific() instanceof NUODBSpecific ){
                stmt = dbConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            }
            else{
                stmt = dbConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            }
            
            resultSet = stmt.executeQuery(sAppQuery);
            int totalCount = 0;
            
            // The row count from last() lets the loop add a separator after every row except the
            // final one.
            if (resultSet.last()){
            	totalCount = resultSet.getRow();
            	resultSet.beforeFirst();
            }
            
            while (resultSet.next()) {
                count++;
                sLanguage.append(resultSet.getString(2).split(String.valueOf(ConstantsBasic.FM))[0]);
                if(count < totalCount){
                	sLanguage.append(ConstantsBasic.FM);
                }
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        
		return sLanguage.toString();		
	}
	
	/**
	 * Acts only when OPEN returns 0: it writes the record under its converted id and then calls
	 * EBS.CREATE.FILE with that id.
	 */
	public void updateFileControlCreateFile(String recordId, jVar dataVar, jRunTime jRT){
		jVar openedFile = jVarFactory.get();
		jVar fileName = jVarFactory.get(F_FILE_CONTROL);
		int iOpenResult = session.getStatements().OPEN(null, fileName, openedFile, jVarFactory.get((String)null), 2);
		switch (iOpenResult)
		{
		case 0:
			if (openedFile != null)
			{	
				recordId = BasicConvert.convertFileNameUDFiletoDB(recordId);
				String newId = BasicConvert.convertFileNameAsciiToMetaChars(recordId);
				session.getStatements().WRITE(dataVar, openedFile, jVarFactory.get(newId), null, 0);
				addToResult("File loaded in the table : " + F_FILE_CONTROL + " record Id : " + newId );
				jRT.CALL_AT("EBS.CREATE.FILE",newId,null,jVarFactory.get());
				addToResult("Creating files in T24 for table : " + newId);
			}
			break;
		}
	}
	
	/**
	 * Reads the INPUTTER record from F.USER and keeps field 5, value 1, subvalue 1 in the static
	 * companyCode; a failed open is only logged.
	 */
	public void getCompanyDepartment(String user, jRunTime jRT){

		jVar openedFile = jVarFactory.get();
		jVar fileName = jVarFactory.get(F_USER);
		int iOpenResult = session.getStatements().OPEN(null, fileName, openedFile, jVarFactory.get((String)null), 2);
		switch (iOpenResult)
		{
		case 1:			
			addToResult(F_USER + " failed openning - Quit " );
			break;
		}	
		
		jVar user_record = jVarFactory.get();
		session.getStatements().READ(user_record, openedFile, jVarFactory.get(user), jVarFactory.get((String)null), 2);
		companyCode = jRT.get(user_record, 5L, 1, 1).toString(); 
	}
	
	/**
	 * Reuses the given runtime or creates a new one bound to the session. Before calling
	 * JF.INITIALISE.CONNECTION it sets OFS_SOURCE=GCS in the environment.
	 */
	public jRunTime JFInitialize( jRunTime jRT){
			
		jRunTime jrt1=null;
	    if (jRT != null) {
	      jrt1=jRT;
	    } else {
		  jrt1=new jRunTime();
	      jrt1.init(session);
	    }
	    jrt1.PUTENV("OFS_SOURCE="+OFS_SOURCE);    
	    jrt1.CALL_AT("JF.INITIALISE.CONNECTION");
	    
	    return jrt1;
	}

	/*
	 * Read the file content from the stream
	 * 
	 */
	public CharArray readFileContent(InputStream fileStream)
	{
		CharArray result = null;
		BufferedInputStream bis = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		try
		{			
			bis = new BufferedInputStream(fileStream);
			int runSize = checkFileType(bis);
			isr = new InputStreamReader(bis, UD_ENCODING);
			reader = new BufferedReader(isr);
			result = Util.readFileInCharArray(reader, runSize, UD_IN_SINGLE_BYTE, doubleByteTagMarker,
					"<double-byte-sep/>");
		}			
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			try {
				if (reader != null) {
					reader.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {

			}
		}
		return result;
	}

	// Detects whether the content ends with the double byte separator tag and returns the content size in chars
	private int checkFileType(BufferedInputStream bis) throws IOException {
		doubleByteTagMarker = false;
		// Recomputed from the encoding for each file, so the result depends on the encoding and
		// the trailing tag.
		UD_IN_SINGLE_BYTE = !UD_ENCODING.toUpperCase().contains("UTF");

		// Reading more bytes than the mark limit invalidates the mark, so the reset below throws
		// an IOException and the read fails.
		bis.mark(UD_MAX_SIZE * 1000000);
		CharArrayWriter caw = new CharArrayWriter();
		InputStreamReader isr = new InputStreamReader(bis, UD_ENCODING);

		char[] buf = new char[4096];

		int nch;
		try {
			while (-1 != (nch = isr.read(buf))) {
				caw.write(buf, 0, nch);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		caw.close();

		char[] data = caw.toCharArray();

		char[] ttmTag = "<double-byte-sep/>".toCharArray();
		int dataSize = data.length;
		int ttmTagSize = ttmTag.length;

		// Content shorter than the tag leaves both flags as set above; a longer text that does not
		// end with the tag is forced to single byte.
		if (dataSize >= ttmTagSize) {
			char[] tagElem = new char[ttmTagSize];
			System.arraycopy(data, dataSize - ttmTagSize, tagElem, 0, ttmTagSize);
			if (!Arrays.equals(tagElem, ttmTag)) {
				UD_IN_SINGLE_BYTE = true;
			} else {
				doubleByteTagMarker = true;
			}
		}

		bis.reset();


		// The value is a count of characters, not bytes, and becomes runSize for the second read.
		return dataSize;
	}

	@Override
	public void setUpSession(jSession session) {
		this.session = session;
	}

	@Override
	public List<IDBToolsResult> execute(String[] params) {
		// The result is the inherited rows list filled by addToResult during the run.
		run(params);
		return rows;
		
	}

	public boolean isUDSingleByte(){
		// Reflects the detection made for the most recently read file.
		return UD_IN_SINGLE_BYTE;

	}

	@Override
	public IDBToolsCommand.DBToolsCommandEnum getCommandType() {
		return  IDBToolsCommand.DBToolsCommandEnum.TableLoaderCommand;
	}
}
