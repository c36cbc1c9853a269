/*
 * Creates database files for a name passed as the first argument, reporting status through the
 * third argument, which is cast to jVar. invoke opens VOC, turns the argument into a name, and
 * returns early when the "F."-prefixed file both opens and has a VOC record. A name without the
 * "F." prefix gets base, $NAU and $HIS files, plus the same three for each id selected from
 * F.MNEMONIC.COMPANY unless it starts with JOB.LIST. A prefixed name is looked up in
 * F.FILE.CONTROL by FileClassification, whose classification and type fields CalculateMnemonic
 * then uses, through shared instance fields, to pick the mnemonic placed after "F". Every create
 * goes through execute, and INSTANCE reuses a runtime that stack has stored in the session.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.IDataAccessConductor;
import com.fendenor.tafj.runtime.extension.BasicReplacement;
import com.fendenor.tafj.runtime.jRunTime;

public class FileControlSpecific extends BasicReplacement {
	
	// Instance Variables/Returned Items
	private String sFileClassification = null; 
	private String sFileType = null;
    /**
     * R_COMPANY holds the company record read by CalculateMnemonic, and Mnemonic is that method's
     * result, which invoke places after "F" in the created file name.
     */
    private jVar R_COMPANY = null;
    private String Mnemonic = null;

    //Initialise additional variables
	private long _DATA_FILE_EXISTS;                     
	protected jVar _R_DATA_VOC;
	protected jVar _F_VOC; 
	protected jVar _F_DUM_FILE;

    /**
     * Key under which INSTANCE looks up a cached runtime and stack stores one.
     */
    private static final String className="EbsCreateFile";

	@Override
	public jVar invoke(Object... aArg){
    	
		super.session.getDB().getConductor().getConnection();	
		IDataAccessConductor dbConductor = super.session.getDB().getConductor(); 

		//Initialize variables
		_R_DATA_VOC = jVarFactory.get();
		_F_VOC = jVarFactory.get();
		_F_DUM_FILE = jVarFactory.get();
		
		// A return of 1 prints a message and processing continues.
		switch (OPEN(null, "VOC", this._F_VOC, null, 2)) {
			case 1:
				CRT("Failed to Open VOC");
				break;
		}                
		
		// jVar and CharArray arguments give their attribute 1, while String and Long are used as
		// they are; any other type leaves the name null, so the startsWith call below throws into
		// the catch, which blanks the status.
		String fileName=null;
        if (aArg[0] instanceof jVar) {
        	jVar p = (jVar) aArg[0];
        	System.out.println(p);
        	fileName = super.session.jvHelper.get(p, 1, false).toString();
        } else if (aArg[0] instanceof String) {
        	fileName = (String) aArg[0];
        } else if (aArg[0] instanceof Long) {
        	fileName = String.valueOf((Long) aArg[0]);
        } else if (aArg[0] instanceof CharArray) {
            fileName = super.session.jvHelper.get(jVarFactory.get(aArg[0]), 1, false).toString();
        }

		try {
			_DATA_FILE_EXISTS = 0;                  
			String newFileName = fileName;
			
			// For example "ACCOUNT" becomes "F.ACCOUNT", while "F.ACCOUNT" is kept unchanged.
			if(!newFileName.startsWith("F.")){
				newFileName = "F." + newFileName;	
			}
			
			// The file counts as existing only when both this open and the VOC read of the same
			// name return 0.
			switch (OPEN("", newFileName, this._F_DUM_FILE, null, 1)){
				case 0:
					switch (READ(this._R_DATA_VOC, this._F_VOC, newFileName, null, 1)) {
						case 0:
							_DATA_FILE_EXISTS = 1;
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}

			if(!boolVal(NOT(_DATA_FILE_EXISTS))){
				return null;
			}
			
			//Performing the CREATE FILE actions themselves...
			if (!fileName.startsWith("F.")) {
				execute("CREATE.FILE F."+fileName, aArg[2]);
				// A status starting with "413" is blanked after this create; any other status is
				// left for the next create to receive.
				if (((jVar) aArg[2]).toString().startsWith("413")) {
					((jVar) aArg[2]).set("");
				}
				execute("CREATE.FILE F."+fileName+"$NAU", aArg[2]);
				if (((jVar) aArg[2]).toString().startsWith("413")) {
					((jVar) aArg[2]).set("");
				}
				execute("CREATE.FILE F."+fileName+"$HIS", aArg[2]);
				if (((jVar) aArg[2]).toString().startsWith("413")) {
					((jVar) aArg[2]).set("");
				}
				// Names starting with JOB.LIST get no per-company copies.
				if (!fileName.startsWith("JOB.LIST")) {
					jVar selectList = jVarFactory.get();
					jVar idVar = jVarFactory.get();
					jVar fName = jVarFactory.get("F.MNEMONIC.COMPANY");
					// If F.MNEMONIC.COMPANY cannot be opened, the per-company copies are skipped
					// without any status.
					if (this.session.getStatements().OPEN(null, fName, selectList, jVarFactory.get(), 2) == 0) {
						session.getStatements().SELECT(selectList, jVarFactory.get((String) null), jVarFactory.get((String) null), 0);
						// Reads ids until READNEXT returns 1, skipping empty ids; id "BNK" with
						// name "ACCOUNT" creates FBNK.ACCOUNT, FBNK.ACCOUNT$NAU and
						// FBNK.ACCOUNT$HIS.
						while (this.session.getStatements().READNEXT(idVar, jVarFactory.get((String) null), selectList, jVarFactory.get((String) null), 2) != 1) {
							// Handle record
							String idVarStr = idVar.toString();
							if ((idVarStr != null) && (idVarStr.length() > 0)) {
								String createFileStr = "CREATE.FILE F" + idVarStr + "." + fileName;
								execute(createFileStr, aArg[2]);
								if (((jVar) aArg[2]).toString().startsWith("413")) {
									((jVar) aArg[2]).set("");
								}
								createFileStr = "CREATE.FILE F" + idVarStr + "." + fileName + "$NAU";
								execute(createFileStr, aArg[2]);
								if (((jVar) aArg[2]).toString().startsWith("413")) {
									((jVar) aArg[2]).set("");
								}
								createFileStr = "CREATE.FILE F" + idVarStr + "." + fileName + "$HIS";
								execute(createFileStr, aArg[2]);
								if (((jVar) aArg[2]).toString().startsWith("413")) {
									((jVar) aArg[2]).set("");
								}
							}
						}
					}
				}
			}else{
					
				// Takes the text after the first dot, so "F.ACCOUNT" gives "ACCOUNT", the key read
				// from F.FILE.CONTROL.
				String info=fileName.substring(fileName.indexOf('.')+1, fileName.length());
				sFileClassification = null;
				sFileType = null;
				FileClassification(info, dbConductor);	
				// Null means the open or read failed or found no record, so the status is set to a
				// message instead; with mnemonic "BNK" and info "ACCOUNT" the command below is
				// "CREATE.FILE FBNK.ACCOUNT", and an empty mnemonic gives "F.ACCOUNT".
				if(sFileClassification != null)
				{
					CalculateMnemonic(sFileClassification);
					// sFileType is set in the same step as sFileClassification, so it is non-null
					// here; the explicit TYPE=UD also keeps execute from adding its own type.
					if(sFileType.equals("UD"))
						execute("CREATE.FILE F"+Mnemonic+"." + info + " TYPE=UD", aArg[2]);
					else
						execute("CREATE.FILE F"+Mnemonic+"." + info, aArg[2]);	
					return null;
				}
				else{
					((jVar) aArg[2]).set("No FileControl Record Found !!");											
					return null;
				}
			}
		} catch (Exception e) {
			// Any exception blanks the status when it is a jVar and ends the call with null.
			if (aArg[2] instanceof jVar) {
				((jVar) aArg[2]).set("");
			}	
			return null;
		}
		return null;
    }
	
	/**********************************************************************************
	* Method Name       : FileClassification()
	* Description       : This sub-routine is used to read the FileControl record id in filecontrol file
	**********************************************************************************/
    
	public jVar FileClassification(String recordId, IDataAccessConductor dbConductor){
		jVar fileHandle = jVarFactory.get((String) null);
		jVar id = jVarFactory.get(recordId);
		jVar fileName = jVarFactory.get("F.FILE.CONTROL");
		jVar openErrReturn = jVarFactory.get((String) null);
		jVar retRecord = jVarFactory.get((String) null);
		
		try {
		    // An open result of 1 or a read result of 3 throws, and the catch swallows it; any
		    // read result other than 0 leaves both fields as invoke reset them.
		    if (dbConductor.open(openErrReturn, fileName, fileHandle, openErrReturn) == 1) {
		    	throw new Exception("Failed to Open: " + recordId);
		    }
		    int readResult = dbConductor.read(retRecord, fileHandle, id, openErrReturn);
		    if (readResult == 3) {
		    	throw new Exception("Problem retrieving record: " + recordId);
		    }
		    if (readResult == 0) {
		    	sFileClassification  = get(retRecord, new Integer[] {6}).toString();
		    	sFileType            = get(retRecord, new Integer[] {4}).toString();
		    	
		    	// Types "1", "19" and "UD" are all stored as "UD"; other values are kept as read.
		    	if( sFileType.equals("1") || sFileType.equals("19") || sFileType.equals("UD")) 
		    		sFileType =  "UD"; 

		    }
		} catch (Exception e) {
			// failures leave the classification unset
		}
	    // Always returns null; the results reach invoke only through the two fields.
	    return null;
	}
	
	
	/**********************************************************************************
	* Method Name       :CalculateMnemonic()
	* Description       : This sub-routine is used to Find mnemonic
	**********************************************************************************/
	public jVar CalculateMnemonic(String sFileClass){
		
		// The company key is attribute 1 of record MASTER in F.COMPANY.CHECK, then read from
		// F.COMPANY into R_COMPANY, with one handle variable reused for both files; if either open
		// fails, R_COMPANY stays the fresh jVar created here.
		jVar idValue = jVarFactory.get();
		jVar COMPANY_CHECK=jVarFactory.get("F.COMPANY.CHECK");
		jVar F_COMPANY_CHECK=jVarFactory.get();
		R_COMPANY = jVarFactory.get();
		if(this.session.getStatements().OPEN(null,COMPANY_CHECK,F_COMPANY_CHECK, jVarFactory.get(),2)==0){
			this.session.getStatements().READ(idValue, F_COMPANY_CHECK, jVarFactory.get("MASTER"), jVarFactory.get((String) null), 2);
			jVar COMPANY=jVarFactory.get("F.COMPANY");
			if(this.session.getStatements().OPEN(null,COMPANY,F_COMPANY_CHECK, jVarFactory.get(),2)==0){
				this.session.getStatements().READ(R_COMPANY, F_COMPANY_CHECK, jVarFactory.get(this.session.jvHelper.get(idValue,1, false)), jVarFactory.get((String) null), 2);
			}
		}

		
		// Each classification picks one field of the company record; INT and any unlisted value
		// give an empty mnemonic, and CST or FTD take field 22 or 27 when it is non-empty, else
		// field 21 or 26.
		if(sFileClass.equals("INT"))
			Mnemonic = "";
		else if(sFileClass.equals("CUS"))
			Mnemonic = aGet(R_COMPANY,19).toString();
		else if(sFileClass.equals("FIN"))
			Mnemonic = aGet(R_COMPANY,65).toString();
		else if(sFileClass.equals("FTF")) 
			Mnemonic = aGet(R_COMPANY,33).toString();
		else if(sFileClass.equals("CCY"))
			Mnemonic = aGet(R_COMPANY,31).toString();
		else if(sFileClass.equals("NOS"))
			Mnemonic = aGet(R_COMPANY,35).toString();
		else if(sFileClass.equals("CST")) {
			Mnemonic = aGet(R_COMPANY,21).toString();
			String lCusHeraccmnemonic =  null;
			lCusHeraccmnemonic = aGet(R_COMPANY,22).toString();
			if(!(lCusHeraccmnemonic.isEmpty())){
				Mnemonic = lCusHeraccmnemonic;
			}
		}else if(sFileClass.equals("FTD")) {
			Mnemonic = aGet(R_COMPANY,26).toString();
			String lFtHeraccmnemonic =  null;
			lFtHeraccmnemonic = aGet(R_COMPANY,27).toString();
			if(!(lFtHeraccmnemonic.isEmpty())){
				Mnemonic = lFtHeraccmnemonic;
			}
		}else if(sFileClass.equals("FRP"))
			Mnemonic = aGet(R_COMPANY,3).toString();
		else
			Mnemonic = "";

		return null;
	}	

	private void execute(String cmd, Object status) {
			// On a jBASE driver, " TYPE=JR" is appended to every create that names no type of its
			// own, so a TYPE=UD create keeps its single type option.
			if (super.getSession().getDB().getConductor().getDriver().equals("com.jbase.jdbc.driver.JBaseJDBCDriver") && !cmd.contains(" TYPE=")) {
				cmd += " TYPE=JR";
			}
			// The status object goes to EXECUTE unchanged, and invoke reads it after each call.
			EXECUTE(cmd, null, null, null, null, null, status);
	}
	
    /**
     * A cache miss builds and initialises a new runtime but does not store it; stack must be
     * called for later calls to reuse it.
     */
    public static jRunTime INSTANCE(jSession session) {
    	jRunTime runTime = session.getRuntimeCache(className);
    	if (runTime==null) {
    		runTime = new FileControlSpecific ();
    		runTime.init(session);
    	}
    	return runTime;
    }
    
    public void stack(jRunTime runTime) {
    	session.setRuntimeCache(className, runTime);
    }
}
