/*
 * Deploys a temp release, a directory holding library jars, inserts, BP source and release data
 * files, and upgrades the current system release. execute parses the arguments, reads the current
 * release from the F.SPF SYSTEM record through a JedClient, and asks TempReleaseUtil whether and
 * to what release to upgrade. If an upgrade is due, it copies files into the destination folders
 * and reloads F.PGM.DATA.CONTROL and F.RELEASE.DATA through a DBToolsCommandImpl. The helper
 * methods share the jedClient, so each reload of a record replaces what the previous call loaded.
 * The OFS helpers rely on the user, language and saved SPF record fields being set before they
 * run.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.tafj.api.DBToolsCommandImpl;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.api.IJedAttribute;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.IDataAccessConductor;
import com.fendenor.tafj.runtime.jRunTime;
import com.fendenor.tafj.tools.TempReleaseUtil;
import com.fendenor.tafj.tools.client.IJedClient;
import com.fendenor.tafj.tools.client.JedClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 *
 * Temp Release combined with T24.UPGRADE and FRELEASE Etc
 * Deploy Temp.release on T24_BP and folder
 */
public class TempReleaseCommand extends LoggableCommand implements DBToolsCommand{

	/**
	 * Passing this exact text as the library destination argument skips jar deployment instead of
	 * naming a folder.
	 */
	public static final String TEMP_RELEASE_SKIP_JAR = "skipT24LibDeployment";
	/**
	 * Subfolder of the temp release path to copy from; the other folders below are used the same
	 * way for inserts and BP source.
	 */
	public static final String TEMP_RELEASE_LIB_FOLDER = "/t24lib";
	public static final String TEMP_RELEASE_BP_FOLDER = "/BP";
	public static final String TEMP_RELEASE_INSERT_FOLDER = "/t24inserts";
	/**
	 * Data files inside the temp release, each loaded into the named file that follows it.
	 */
	public static final String F_RELEASE_SHORT_NAME= "F.RELEASE000";
	public static final String F_RELEASE_DATA_FILE= "F.RELEASE.DATA";
	public static final String F_PGM_DATA_CONTROL_SHORT_NAME= "F.PGM.DAT000";
	public static final String F_PGM_DATA_CONTROL_FILE= "F.PGM.DATA.CONTROL";
	public static final String SPF_FILE= "F.SPF";
	public static final String OFS_SOURCE_FILE= "F.OFS.SOURCE";
	public static final String USER_FILE= "F.USER";
	public static final String LANGUAGE_FILE = "F.LANGUAGE";
	public static final String COMPANY_CHECK_FILE = "F.COMPANY.CHECK";
	public static final String COMPANY_FILE = "F.COMPANY";
	public static final String SYSTEM_RECORD = "SYSTEM";
	public static final String MASTER_RECORD = "MASTER";
	public static final String OFS_SOURCE = "GCS";
	/**
	 * Attribute numbers within records, kept as strings because JedClient looks attributes up by
	 * key.
	 */
	public static final String MASTER_COMPANY_ID_POSITION = "1";
	public static final String SPF_CURRENT_RELEASE_POSITION = "8";
	public static final String SPF_PRODUCT_LIST_POSITION ="39";
	public static final String SPF_PREVIOUS_RELEASE_POSITION ="30";
	public static final String SPF_T24_UPDATES_POSITION ="72";
	public static final String SPF_PATCHES_INSTLD_POSITION ="31";
	public static final String SPF_SERVICE_PCK_INSTLD_POSITION ="68";
	public static final String SPF_EXT_AI_USERS_POSITION ="73";
	public static final String SPF_CURR_NO_POSITION ="92";
	public static final String SPF_INPUTTER ="93";
	public static final String SPF_DATE_TIME_POSITION ="94";
	public static final String SPF_AUTHORISER_POSITION ="95";
	public static final String SPF_CO_CODE_POSITION ="96";
	public static final String SPF_DEPT_CODE_POSITION ="97";
	public static final String OFS_USER_POSITION ="26";
	public static final String USER_DEPARTEMENT_CODE_POSITION ="6";

	/**
	 * Indexes into THE.GLOBUS.COMMON, used by session.getCommon.
	 */
	public static final int COMPANY_COMMON_POSITION = 42;
	public static final int APPLICATION_COMMON_POSITION = 20;
	public static final int OPERATOR_COMMON_POSITION = 71;

	public static final int INPUT_BUFFER_COMMON_POSITION = 55;
	public static final int T_LANGUAGE_COMMON_POSITION = 102;
	public static final int R_SPF_SYSTEM_COMMON_POSITION = 93;
	private jSession session;
	private IDBToolsCommand dbToolsCommand;
	/**
	 * Shared by every JED read or update; each init/loadData call replaces the record seen by the
	 * previous one.
	 */
	private IJedClient jedClient;
	private TempReleaseUtil tempReleaseUtil;

	private String user;
	/**
	 * Written into the SPF department code by updateSPF; no shown method assigns it.
	 */
	private String companyCode;
	private jVar language;
	/**
	 * SPF SYSTEM record captured by getReleaseNumber, used by createInauRecords when no record is
	 * passed.
	 */
	private jVar spfSystemRecord;

	private String tempReleasePath = null;
	private String destinationLibPath = null;
	private String destinationBPPath = null;
	private String destinationInsertPath = null;
	private String t24ModuleName = null;
	/**
	 * Start and end times of the step being timed, reused for every step.
	 */
	private long lStart = 0;
	private long lEnd = 0;
	/**
	 * Set by any -module argument; it changes the messages, how F.PGM.DATA.CONTROL is cleared and
	 * the loader options.
	 */
	private boolean bModuleUpgrade = false;

	@Override
	public void setUpSession(jSession session) {
		this.session = session;
	}

	@Override
	public List<IDBToolsResult> execute(String[] args){

		boolean failure = false;
		parseArgs(args);

		// invalid arguments: only the help text is returned
		if (!rows.isEmpty()) return rows;

		// Built only after parseArgs passed, so the temp release path and module name come from
		// the arguments.
		tempReleaseUtil = new TempReleaseUtil(tempReleasePath,t24ModuleName);
		try {
			// Throws NullPointerException, caught below, so the run is reported as aborted rather
			// than failing later.
			Objects.requireNonNull(destinationLibPath);
			tempReleaseUtil.validate(destinationLibPath,destinationBPPath, destinationInsertPath);
			addToResult("Deploying temp.release from: "+tempReleasePath);
			initJedCommand();

			//getting current release
			String currentRelease = getReleaseNumber();
			addToResult("Current release is: "+currentRelease );
			String majorRelease = tempReleaseUtil.getMajorReleaseNumber(currentRelease);

			// An unsupported type stops the run with a message; no files are touched.
			TempReleaseUtil.TempReleaseTypeEnum tempReleaseType = tempReleaseUtil.getTempReleaseType(majorRelease);
			if(!tempReleaseType.equals(TempReleaseUtil.TempReleaseTypeEnum.UNSUPPORTED_RELEASE_TYPE)){

				//Get a list of upgrade path
				String[] upgradePath = tempReleaseUtil.buildReleaseList();
				String upgradeToRelease = tempReleaseUtil.getUpgradeRelease(upgradePath);
				if (!bModuleUpgrade) {
					addToResult("Will upgrade to the following release: " + upgradeToRelease);
				}
				// Records the target release and returns the release that was current before it,
				// which decides below whether any work is needed.
				String previousRelease = tempReleaseUtil.updateCurrentReleaseNumber(  currentRelease,
						upgradeToRelease,tempReleaseType);

				if(tempReleaseUtil.doProcessUpgrade(previousRelease, upgradeToRelease)){
					if (bModuleUpgrade) {
						addToResult("Starting T24 upgrade process for Module : " + t24ModuleName);
					} else {
						addToResult("Starting T24 upgrade process");
					}					
					/**
					 * Copying jars into destinationLibPath
					 */	
					if(!TEMP_RELEASE_SKIP_JAR.equals(destinationLibPath)){
						addToResult("Deploying jars file into location : " + destinationLibPath);
						lStart = System.currentTimeMillis(); 
						tempReleaseUtil.deployFiles(destinationLibPath, TEMP_RELEASE_LIB_FOLDER, true /* remove existing jar */, true);
						lEnd  = System.currentTimeMillis();
						addToResult("Jars file upgraded", lStart, lEnd); 
					}else{
						addToResult("Jars file upgrade skipped by user");
					}
					/**
					 * Copying  inserts into destinationInsertPath
					 */				
					if(destinationInsertPath != null){
						addToResult("Deploying inserts file into location : " + destinationInsertPath);
						lStart = System.currentTimeMillis(); 
						tempReleaseUtil.deployFiles(destinationInsertPath, TEMP_RELEASE_INSERT_FOLDER,false, false);
						lEnd  = System.currentTimeMillis();
						addToResult("Inserts file code upgraded", lStart, lEnd);
					}
					/**
					 * Copying BP source file into destinationBPPath
					 */
					if(destinationBPPath != null){
						addToResult("Deploying source code into location : " + destinationBPPath);
						lStart = System.currentTimeMillis(); 
						tempReleaseUtil.deployFiles(destinationBPPath, TEMP_RELEASE_BP_FOLDER, false, false);
						lEnd  = System.currentTimeMillis();
						addToResult("Source code upgraded", lStart, lEnd);
					}					

					// Must come before updateSpecificFile and clearRecordsFromFile's report, since
					// dbToolsCommand is only created here.
					initDBToolsCommand();
					//Upgrading (F.PGM.DATA.CONTROL)
					addToResult("Upgrading " + F_PGM_DATA_CONTROL_FILE);  
					lStart = System.currentTimeMillis();
					// For a module, only that module's rows are deleted here; updateSpecificFile
					// then skips CLEAR-FILE so other modules' rows survive.
					if (bModuleUpgrade) {
						clearRecordsFromFile(F_PGM_DATA_CONTROL_FILE, t24ModuleName);
					}
					updateSpecificFile(tempReleasePath, F_PGM_DATA_CONTROL_SHORT_NAME, F_PGM_DATA_CONTROL_FILE);
					lEnd  = System.currentTimeMillis();
					addToResult(F_PGM_DATA_CONTROL_FILE + " upgraded", lStart, lEnd);

					//Upgrading FRELEASE to the last version
					addToResult("Upgrading " + F_RELEASE_DATA_FILE);  
					lStart = System.currentTimeMillis();
					updateSpecificFile(tempReleasePath, F_RELEASE_SHORT_NAME, F_RELEASE_DATA_FILE);
					lEnd  = System.currentTimeMillis();
					addToResult(F_RELEASE_DATA_FILE + " upgraded", lStart, lEnd);
				}
				else{
					addToResult("Your current release is up to date");
				}
			}
			else{
				addToResult("Your current release isn't compatible with T24 upgrade process: " + currentRelease);
			}
		} catch (TempReleaseUtil.TempReleaseException | NullPointerException e) {
			addToResult("temp.release deployment aborted: "+e.getMessage());
			failure = true;
		}

		if(!failure){
			addToResult("T24.UPGRADE terminated successfully");
		}
		return rows;
	}

	/**
	 * Validates any passed in arguments and sets up tool variables;
	 * shows the help text if they aren't valid
	 * @param args Input arguments
	 */
	private void parseArgs(String[] args)  {
		
		// Accepted lengths are 2, 4, 6 and 8: two paths plus up to three flag/value pairs, e.g.
		// {tmp, lib, -i, inc, -bp, src} has 6.
		if(args.length < 2 || args.length == 3 || args.length == 5 || args.length == 7 || args.length > 8){
			showHelp();
			return;
		}

		tempReleasePath = args[0];
		destinationLibPath = args[1];

		// Flags may come in any order; a flag given twice keeps its last value, and an unknown
		// flag shows help so execute returns only the help text.
		if(args.length > 2){  
			if(args[2].equals("-i")){
				destinationInsertPath = args[3];
			}else if(args[2].equals("-bp")){
				destinationBPPath = args[3];
			}else if(args[2].equals("-module")){
				t24ModuleName=args[3];
				bModuleUpgrade=true;
			}else{
				showHelp();
				return;
			}

			if(args.length > 4){
				if(args[4].equals("-bp")){
					destinationBPPath = args[5];
				}else if(args[4].equals("-i")){
					destinationInsertPath = args[5];
				}else if(args[4].equals("-module")){
					t24ModuleName=args[5];
					bModuleUpgrade=true;
				} else {
					showHelp();
					return;
				}
			}

			if(args.length > 6){
				if(args[6].equals("-bp")){
					destinationBPPath = args[7];
				}else if(args[6].equals("-i")){
					destinationInsertPath = args[7];
				}else if(args[6].equals("-module")){
					t24ModuleName=args[7];
					bModuleUpgrade=true;
				} else{
					showHelp();
					return;
				}
			}
		}
		
	}

	/* Setting up a dbtool command 
	 * 
	 */
	public void initDBToolsCommand(){
		// Gives the new command this command's session by writing its declared "session" field
		// through reflection. getDeclaredField searches only DBToolsCommandImpl itself, not its
		// superclasses. Any reflection error is printed and ignored, leaving the command without
		// the session.
		dbToolsCommand = new DBToolsCommandImpl();
		Field sessionField;
		try {
			sessionField = dbToolsCommand.getClass().getDeclaredField("session");
			sessionField.setAccessible(true);
			sessionField.set(dbToolsCommand, session);
		}
		catch (SecurityException e) {
			e.printStackTrace();
		}
		catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public void initJedCommand(){
		// Called in execute before any JED read; every read helper below uses this client.
		jedClient = new JedClient(session);
	}

	/**
	 * Get the current release number and save jVar SPF record into "spfSystemRecord"
	 * @return
	 */
	private String getReleaseNumber(){
		// Loads F.SPF SYSTEM and returns the display value of attribute 8. As a side effect it
		// copies the loaded record out of the private "record" field of JedClient's superclass.
		// Later OFS calls need that whole record, not only one attribute. The asserts only run
		// when assertions are enabled.
		String[] input = {SPF_FILE,SYSTEM_RECORD,"-auth"};
		jedClient.init(input);
		jedClient.loadData();
		jedClient.initDataDisplay();
		assert(jedClient.getRecord() != null);

		IJedAttribute releaseAttribute = jedClient.getAttribute(SPF_CURRENT_RELEASE_POSITION);
		assert (SPF_CURRENT_RELEASE_POSITION.equals(releaseAttribute.getAttributeKey()));

		//Saving SPF record
		Class<?> clazzReleaseCommand = jedClient.getClass().getSuperclass();
		Field recordField;

		try {
			recordField = clazzReleaseCommand.getDeclaredField("record");
			recordField.setAccessible(true);
			spfSystemRecord = (jVar)recordField.get(jedClient);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}


		return releaseAttribute.getDisplayData();
	}

	/**
	 * Get t24 current user used in OFS
	 * @return
	 */
	public String getUser()
	{
		// Reads the OFS user from attribute 26 of the GCS record in F.OFS.SOURCE. This reloads the
		// shared jedClient, so any record loaded before is no longer current.
		String[] input = {OFS_SOURCE_FILE,OFS_SOURCE,"-auth"};
		jedClient.init(input);
		jedClient.loadData();
		jedClient.initDataDisplay();
		assert(jedClient.getRecord() != null);

		IJedAttribute ofsUserAttribute = jedClient.getAttribute(OFS_USER_POSITION);
		assert (OFS_USER_POSITION.equals(ofsUserAttribute.getAttributeKey()));

		return ofsUserAttribute.getDisplayData();
	}

	/**
	 * @param currentUser
	 */
	public void setUser(String currentUser)
	{
		// Must be set before createInauRecords, which copies this value into the operator common.
		this.user = currentUser;
	}


	/**
	 * Get the departement code of a given user
	 * @param userName
	 * @return
	 */
	private String getCompanyDepartment(String userName){
		assert(userName != null);
		// Reads attribute 6 of the user's F.USER record; like the other readers it reloads the
		// shared jedClient.
		String[] input = {USER_FILE,userName,"-auth"};
		jedClient.init(input);
		jedClient.loadData();
		jedClient.initDataDisplay();
		assert(jedClient.getRecord() != null);

		IJedAttribute departementAttribute = jedClient.getAttribute(USER_DEPARTEMENT_CODE_POSITION);
		assert (USER_DEPARTEMENT_CODE_POSITION.equals(departementAttribute.getAttributeKey()));

		return departementAttribute.getDisplayData();
	}

	/**
	 * Get the current language config 
	 * @return The language config jVar FM separated
	 */
	public jVar getLanguage()
	{  

		// Runs an SQL select on F_LANGUAGE and keeps the first FM field of column 1 for each row
		// between the first and last result rows. Those two rows are skipped, and with three rows
		// or fewer the result is empty. For example, five rows give noOfLanguages 4, so i runs
		// from 1 to 3 and FM goes only after the first two values. Needs initDBToolsCommand first.
		jVar languageAttributes  = jVarFactory.get();

		List<IDBToolsResult> lDBToolsResult = dbToolsCommand.execute(IDBToolsCommand.DBToolsCommandEnum.SQLCommand, "SELECT * FROM F_LANGUAGE ORDER BY RECID");

		if ((null != lDBToolsResult) && (lDBToolsResult.size() > 2)) {
			int noOfLanguages = lDBToolsResult.size()- 1;
			for(int i=1;i< noOfLanguages; i++) {
				languageAttributes.append(lDBToolsResult.get(i).getColumns().get(1).split(String.valueOf(ConstantsBasic.FM))[0]);
				if (i!=noOfLanguages-1) {
					languageAttributes.append(ConstantsBasic.FM);
				}
			}
		}


		return languageAttributes;
	}

	
	/**
	 * Stored for createInauRecords, which puts it in the language common.
	 */
	public void setLanguage(jVar language)
	{this.language = language;}
	/**
	 * Get the product list from F.SPF
	 * @return the installed products
	 */



	private List<String> getProductList(){
		// Reads the multi-valued attribute 39 of whatever record jedClient holds, so F.SPF SYSTEM
		// must be the last record loaded.
		assert(jedClient.getRecord() != null);
		List<String> productList = new ArrayList<>();
		List<IJedAttribute> productAttributes = jedClient.getAttributes(Integer.valueOf( SPF_PRODUCT_LIST_POSITION));
		for (IJedAttribute ijattribute : productAttributes) {
			productList.add(ijattribute.getDisplayData());
		}
		return productList;
	}

	/**
	 * Update F_PGM.DATA.CONTROL or F.RELEASE.DATA with the give file .data
	 * @param sourcePath path
	 * @param sourceFile The release .data file 
	 * @param targetFile The name of the file to load into (cleared first unless upgrading a module)
	 */
	private void updateSpecificFile(String sourcePath,String sourceFile, String targetFile){
		// A full upgrade empties the target before loading; a module upgrade relies on
		// clearRecordsFromFile having removed that module's rows.
		if (!bModuleUpgrade) {
			dbToolsCommand.execute(IDBToolsCommand.DBToolsCommandEnum.TQLCommand, "CLEAR-FILE "+ targetFile);
		}
		// Silent mode is switched on only around the table load and switched off right after it.
		dbToolsCommand.setSilentMode ( true );
		if (bModuleUpgrade) {
			// The loader argument is "source>target", e.g. tempReleasePath +
			// "/F.RELEASE000>F.RELEASE.DATA".
			dbToolsCommand.execute(IDBToolsCommand.DBToolsCommandEnum.TableLoaderCommand, "-j4 -lr -module " + t24ModuleName + " " + sourcePath+"/"+sourceFile+">"+ targetFile);	
		} else {
			dbToolsCommand.execute(IDBToolsCommand.DBToolsCommandEnum.TableLoaderCommand, "-j4 -lr " + sourcePath+"/"+sourceFile+">"+ targetFile);	
		}
		dbToolsCommand.setSilentMode ( false );	
	}

	/**
	 * Check if the given recordId is an existing product code in the given productList
	 * @param productList
	 * @param recordId
	 * @return
	 */
	private boolean processRecord (List<String> productList,String recordId){
		// Loads the given F.PGM.DATA.CONTROL record and tests whether its attribute 1 value is in
		// productList. A record without that attribute returns false.
		String[] input = {F_PGM_DATA_CONTROL_FILE,recordId,"-auth"};
		jedClient.init(input);
		jedClient.loadData();
		jedClient.initDataDisplay();
		assert(jedClient.getRecord() != null);

		IJedAttribute productAttribute = jedClient.getAttribute(MASTER_COMPANY_ID_POSITION);
		if (productAttribute!=null){
			return (productList.contains(productAttribute.getDisplayData()));
		}
		else {
			return false;
		}
	}



	/**
	 * Create all companies tables for the target table named after ">"
	 * @param fileName
	 */
	private void createFileControlTables(String fileName)
	{

		// Uses the text after the first ">", e.g. "path/F.RELEASE000>F.RELEASE.DATA" gives
		// "F.RELEASE.DATA"; without ">" nothing is created.
		int dashIndex = fileName.indexOf(">");
		if (dashIndex!= -1)			
		{
			String targetTable = fileName.substring(dashIndex+1);	

			addToResult("F.FILE.CONTROL record, creating all companies tables for: "+targetTable);											
			FileControlSpecific fileControl = (FileControlSpecific) FileControlSpecific.INSTANCE(session);
			fileControl.invoke(targetTable,"" ,jVarFactory.get());
		}
	}

	/**
	 * Init T24 runtime for OFS through JF.INITIALISE.CONNECTION
	 * @return
	 */
	public jRunTime JFInitialize(jRunTime jrt){
		jRunTime runTime;
		// Reuses a runtime passed in; otherwise it creates one and initialises it with this
		// session.
		if (null != jrt) {
			runTime = jrt;
		} else {
			runTime = new jRunTime();
			runTime.init(session);			
		}

		// The OFS_SOURCE environment value must be set before the connection routine runs.
		runTime.PUTENV("OFS_SOURCE=" + OFS_SOURCE);
		runTime.CALL_AT("JF.INITIALISE.CONNECTION");
		return runTime;
	}

	/**
	 * Create INAU records
	 * @param runTime jRunTime or jRunTimeOFS compatible
	 * @param operation a valid operation key word to be used with OFS
	 * @param otherInputs any other non common input  to be used with OFS
	 * @param spfSystem SPF system record, the saved one is used if null
	 */

	public void createInauRecords(jRunTime runTime ,String operation,String otherInputs,jVar spfSystem){

		// Fills the globus commons that CREATE.INAU.RECORDS reads. The application name becomes
		// "T24.UPGRADE", the operator comes from setUser and the language from setLanguage. The
		// input buffer is "operation otherInputs Y". These must all be set before the CALL_AT.
		jVar commonContext = session.getCommon("THE.GLOBUS.COMMON", APPLICATION_COMMON_POSITION);
		commonContext.set("T24.UPGRADE");
		commonContext = session.getCommon("THE.GLOBUS.COMMON", OPERATOR_COMMON_POSITION);
		commonContext.set(user);

		commonContext = session.getCommon("THE.GLOBUS.COMMON", INPUT_BUFFER_COMMON_POSITION);
		commonContext.set(operation+ " " + otherInputs+" Y");

		commonContext = session.getCommon("THE.GLOBUS.COMMON", T_LANGUAGE_COMMON_POSITION);
		commonContext.set(language);

		commonContext = session.getCommon("THE.GLOBUS.COMMON", R_SPF_SYSTEM_COMMON_POSITION);
		// Falls back to the record saved by getReleaseNumber, which must have run when spfSystem
		// is null.
		if (spfSystem!=null) commonContext.set(spfSystem);
		else commonContext.set(spfSystemRecord);

		runTime.CALL_AT("CREATE.INAU.RECORDS");

	}
	/**
	 * Update F.SPF with new values
	 * @param previousRelease
	 * @param currentRelease
	 */
	private void updateSPF(String previousRelease, String currentRelease){

		// Reloads F.SPF SYSTEM so the updates apply to a fresh copy. It sets the previous and
		// current release and clears the update, patch and service pack lists.
		String[] input = {SPF_FILE,SYSTEM_RECORD,"-auth"};
		jedClient.init(input);
		jedClient.loadData();
		jedClient.initDataDisplay();
		jedClient.updateData(previousRelease, SPF_PREVIOUS_RELEASE_POSITION);
		jedClient.updateData(currentRelease, SPF_CURRENT_RELEASE_POSITION);
		jedClient.updateData("", SPF_T24_UPDATES_POSITION);
		jedClient.updateData("", SPF_PATCHES_INSTLD_POSITION);
		jedClient.updateData("", SPF_SERVICE_PCK_INSTLD_POSITION);
		IJedAttribute extAIUsersAttribute = jedClient.getAttribute(SPF_EXT_AI_USERS_POSITION);
		String extAIUsersValue=extAIUsersAttribute.getDisplayData();
		// The external AI users flag is cleared only when it holds Y or N; any other value is
		// kept.
		if(extAIUsersValue!=null && (extAIUsersValue.equals("Y") || extAIUsersValue.equals("N"))){
			jedClient.updateData("", SPF_EXT_AI_USERS_POSITION);
		}
		// Resets the audit fields: the current number becomes 1, and the inputter and authoriser
		// both become "1_" plus the new release.
		jedClient.updateData("1", SPF_CURR_NO_POSITION);
		String inputter= "1_" + currentRelease;
		jedClient.updateData(inputter, SPF_INPUTTER);
		jedClient.updateData((tempReleaseUtil.getSPFUpdatedDate()), SPF_DATE_TIME_POSITION);
		jedClient.updateData("1_" + currentRelease, SPF_AUTHORISER_POSITION);

		//CO code and departement code
		jVar coCode = session.getCommon("THE.GLOBUS.COMMON", COMPANY_COMMON_POSITION);
		// The company code comes from the session common and is written only when that common is
		// non-null.
		if (coCode != null) {
			jedClient.updateData(coCode.toString(), SPF_CO_CODE_POSITION);
		}
		//Dpt Code
		jedClient.updateData(companyCode, SPF_DEPT_CODE_POSITION);

		// Nothing above reaches the database until this save.
		jedClient.save();
	}

	/**
	 * Help information
	 */

	private void showHelp(){

		// Each line goes into the result rows; because rows is then non-empty, execute returns
		// right after parseArgs.
		addToResult("Syntax : TEMP-RELEASE [options] pathToTempRelease pathToLibDestinationFolder [-i pathToInsertDestinationFolder] [-bp pathToSrcDestinationFolder] [-module T24_moduleName]");
		addToResult("    options");
		addToResult("      -cf : Configuration file");
		addToResult("    to avoid t24 lib deployment use value 'skipT24LibDeployment' instead of providing pathToLibDestinationFolder");
	}

	@Override
	public IDBToolsCommand.DBToolsCommandEnum getCommandType(){
		return IDBToolsCommand.DBToolsCommandEnum.TempReleaseCommand;
	}
	



	/**
	 * Delete the records of the given file belonging to the given product
	 * @param file
	 * @param product
	 */
	private void clearRecordsFromFile(String file, String product){	
		
		// Deletes every record of the file whose PRODUCT equals the given value and reports how
		// many were removed.
		IDataAccessConductor dataConductor = session.getDB().getConductor();		
		jVar returnCode = jVarFactory.get();
		jVar selectList = jVarFactory.get();
		jVar recordId = jVarFactory.get();
		jVar fileHandle = jVarFactory.get();
		
		// One returnCode jVar receives every status output of these calls, so only the last status
		// written remains.
		dataConductor.open(returnCode, jVarFactory.get(file), fileHandle, returnCode);
		
		dataConductor.execute(jVarFactory.get( "SELECT " + fileHandle + " WITH PRODUCT EQ '" + product + "'"), returnCode,
				returnCode, selectList, returnCode, returnCode, returnCode);
		
		int x = 0;
		
		// Reads ids from the select list until readnext returns 1, deleting each record and
		// counting it in x.
		while(dataConductor.readnext(recordId, returnCode, selectList, returnCode, 3) != 1)
		{
			x ++;
			dataConductor.delete(fileHandle, recordId, returnCode, 2);
		}
		
		// The message always names F.PGM.DATA.CONTROL, whatever file was passed in.
		addToResult("Deleting existing entries for table F.PGM.DATA.CONTROL : " + x);
	}
}
