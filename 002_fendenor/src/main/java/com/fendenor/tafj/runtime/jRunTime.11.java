package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.BackgroundOutputStream;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.basic.jSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.exception.AbortRuntimeException;
import com.fendenor.tafj.common.exception.MissingSubroutineRuntimeException;
import com.fendenor.tafj.common.exception.StopRuntimeException;
import com.fendenor.tafj.common.io.IOFile;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarConstFactory;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.net.IONet;
import com.fendenor.tafj.compiler.tcompile;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.jql.jQLParser;
import com.fendenor.tafj.runtime.functions.jFunctions;
import com.fendenor.tafj.runtime.statements.jStatements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Runtime entry point for BASIC statements; EXECUTE dispatches each command of a sentence to a
 * built-in handler, a program run by reflection, or the jQL engine.
 */
public class jRunTime extends jBaseInternalFunctions implements Constants{

	static final Logger logger = LoggerFactory.getLogger("RUNTIME");
	static final Logger logger_EXECUTE = LoggerFactory.getLogger("EXECUTE");

	//########################################################
	//##########           Objects               #############
	//########################################################

	public jFunctions functions = null;
	
	public jStatements statements = null;

	public jSession session = null;

	private String DF_COMMIT_CAPTURE = "DF_COMMIT_CAPTURE(";
	private String TIME = "TIME";
	
	//########################################################
	//##########                                 #############
	//##########           Statements            #############
	//##########                                 #############
	//########################################################



	public final void EXECUTE(final Object a1, final Object a2, final Object a3, final Object a4, final Object a5 , final Object a6 , final Object a7) {

		// The call stack is only rendered when the debugger is enabled, so a debug line without a
		// debugger shows N/A instead.
		if(logger_EXECUTE.isDebugEnabled()){
			if(session.IsDebuggerEnabled())
				logger_EXECUTE.debug("Statement : " + a1 + "  CallStack : " + session.getBasicCallStack().toString().replace("\n", ""));
			else 
				logger_EXECUTE.debug("Statement : " + a1 + "  CallStack : N/A");
		}
		
		jVar _a1 = toVar(a1);
		jVar _a2 = toVar(a2);
		jVar _a6 = toVar(a6);

		// Surrounding spaces are trimmed once here, so every prefix test below matches against the
		// command text exactly as written after that.
		String sentence = _a1.toString().trim();
		Vector<String> sentences = new Vector<String>();
		int posM, posSM = 0;

		// split the sentence on field marks, one command per field
		for (posSM = 0, posM = sentence.indexOf(ConstantsBasic.FM); posM > 0; posSM = posM + 1, posM = sentence.indexOf(ConstantsBasic.FM, posSM)) {
			sentences.add(sentence.substring(posSM, posM));
		}
		// Whatever follows the last field mark is kept as the final command; a sentence with no
		// field mark becomes a single command.
		if (posSM < sentence.length())
			sentences.add(sentence.substring(posSM));

		// Commands run in order, each writing its result into the same output variable, so after a
		// multi-command sentence the output holds the last command's result.
		for (final String s : sentences){

			jVar _sentence = jVarConstFactory.get(s);

			// HOSTNAME is matched case-insensitively and must be the whole command, unlike the
			// prefix matches used by the other handlers.
			if(s.equalsIgnoreCase("HOSTNAME")){
				_a2.set(IONet.getHostName());
				session.getAtVar().SYSTEM_RETURN_CODE.set(0L);
			} else if(s.startsWith("LOGOFF ")){
				// The first token is the verb itself and is skipped; a missing id throws from
				// nextToken and is not caught here.
				final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				st.nextToken();
				String id1 = st.nextToken();
				// A dash after the first character marks an id range; a leading dash is not
				// treated as a range and goes to Long.parseLong as a plain id.
				final int offset = id1.indexOf("-");
				if(offset > 0){
					final long from  = Long.parseLong(id1.substring(0,offset));
					final long to = Long.parseLong(id1.substring(0,offset));
					for(long k = from; k > to; k++){
						if(session.logoff(k)){
							_a2.set(0L);
							logger.info("LOGOFF " + k);
							logger_EXECUTE.info("LOGOFF " + k);
							session.getAtVar().SYSTEM_RETURN_CODE.set(0L);
						} else {
							_a2.set(1L);
							logger.error("Failed to LOGOFF " + k);
							session.getAtVar().SYSTEM_RETURN_CODE.set(1L);
						}
					}
				} else {
					// A single id: output and system return code are 0 when the session logs off,
					// 1 otherwise.
					final long ID = Long.parseLong(id1);
					if(session.logoff(ID)){
						_a2.set(0L);
						logger.info("LOGOFF " + ID);
						logger_EXECUTE.info("LOGOFF " + ID);
						session.getAtVar().SYSTEM_RETURN_CODE.set(0L);
					} else {
						_a2.set(1L);
						logger.error("Failed to LOGOFF " + ID);
						session.getAtVar().SYSTEM_RETURN_CODE.set(1L);
					}
				}
			} else if(s.startsWith("getTSAHolder")){

				final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				st.nextToken();
				final String tv = st.nextToken();
	
				// The token after the verb is looked up in the TSA holder and the value found goes
				// to the output variable.
				_a2.set(functions.getFromTSAHolder(jVarFactory.get(tv)));

			} else if (s.startsWith("DELETE ")) {

				final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				st.nextToken();
				final jVar a7v = toVar(a7);
				final jVar _SYSTEM_RETURN_CODE = jVarFactory.get();
				final jVar file = jVarFactory.get();
				final jVar fileName = jVarFactory.get(st.nextToken());
				final jVar keyId = jVarFactory.get(st.nextToken());

				// DELETE takes a file name and a key; the delete only runs when OPEN returned 0,
				// and whichever status came last becomes the system return code.
				int statusCode = statements.OPEN(_SYSTEM_RETURN_CODE,fileName,file,a7v,0);
				if (statusCode == 0) {
					statusCode = statements.DELETE(file, keyId, a7v, 0);
				}

				session.getAtVar().SYSTEM_RETURN_CODE.set(statusCode);

			} else if (s.startsWith("CD DVOC ")) {

				final jVar a7v = toVar(a7);
				final jVar _SYSTEM_RETURN_CODE = jVarFactory.get();
				final jVar _DICT = jVarFactory.get();
				final jVar _file = jVarFactory.get("VOC");
				final jVar _HISTORY_ID = jVarFactory.get("HISTORY.ID");
				final jVar _HISTORY_NUMBER = jVarFactory.get("HISTORY.NUMBER");
				final jVar _dynArrayId = jVarFactory.get();
				final jVar _dynArrayNb = jVarFactory.get();
				int statusCode = 0;
				// Option 2 is passed to both WRITEs of the dictionary items below.
				final int options = 2;

				statusCode = statements.OPEN(_SYSTEM_RETURN_CODE,_file,_DICT,a7v,0);

				if (statusCode == 0) {


					// Builds an I-type dictionary item: attribute 2 and 14 hold the expression, 4
					// the heading, 5 the justification and width, 6 the single/multi flag.
					_dynArrayId.set(1,1,1,"I",null);
					_dynArrayId.set(2,1,1,"FIELD(@ID,';',1)",null);
					_dynArrayId.set(4,1,1,"HISTORY.ID",null);
					_dynArrayId.set(5,1,1,"17R",null);
					_dynArrayId.set(6,1,1,"S",null);
					_dynArrayId.set(14,1,1,"FIELD(@ID,';',1)",null);

					// The status of this first WRITE is discarded; only the HISTORY.NUMBER write
					// decides the return code.
					statements.WRITE(_dynArrayId,_DICT,_HISTORY_ID,a7v,options);

					_dynArrayNb.set(1,1,1,"I",null);
					_dynArrayNb.set(2,1,1,"FIELD(@ID,';',2)",null);
					_dynArrayNb.set(4,1,1,"HISTORY.NUMBER",null);
					_dynArrayNb.set(5,1,1,"4R",null);
					_dynArrayNb.set(6,1,1,"S",null);
					_dynArrayNb.set(14,1,1,"FIELD(@ID,';',2)",null);

					statusCode = statements.WRITE(_dynArrayNb,_DICT,_HISTORY_NUMBER,a7v,options);
				}
				session.getAtVar().SYSTEM_RETURN_CODE.set(statusCode);

			} else if (s.startsWith("PHANTOM")) {

				boolean brief = false;
				// BRIEF, SQUAWK and UNIQUE are removed from the PHANTOM arguments; only BRIEF
				// changes behaviour, the rest is passed on as the command.
				String sentenceWithoutSQ = s.substring("PHANTOM".length()).trim();
				StringTokenizer st = new StringTokenizer(sentenceWithoutSQ);
				ArrayList<String> params = new ArrayList<String>();
				String attr = null;
				while (st.hasMoreTokens()){
					attr = st.nextToken();
					if(attr.equals("BRIEF")){
						brief = true;
						continue;
					}
					if(attr.equals("SQUAWK") || attr.equals("UNIQUE")){
						continue;
					}
					params.add(attr);
				}
				
				//in app server mode the phantom is handed to the MDB
				if(getSession().isAppserverMode()) {					
					PhantomMDBInvoker obj = new PhantomMDBInvoker();
					obj.sendMessageToMDB(params);
				} else {
					final BackgroundRunner runner = new BackgroundRunner(params, brief, getSession().getDebugger());
					BackgroundLauncher.start(runner);
					session.getAtVar().SYSTEM_RETURN_CODE.set(runner.getSessionID());
					_a2.set(runner.getSessionID());
				}
				
				// Return data is copied only when the caller passed a sixth argument and the
				// session holds some.
				if(a6 != null && session.getReturnData() != null)
					_a6.set(session.getReturnData());

			} else if (s.startsWith("BASIC")) {

				final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				st.nextToken();
				// Everything after BASIC is handed to the compiler as its command-line arguments.
				String[] args = new String[st.countTokens()];
				int i = 0;
				while (st.hasMoreTokens()){
					args[i] = st.nextToken();
					i++;
				}

				tcompile tcomp = new tcompile();
				try {
					tcomp.init(args);
					tcomp.doIt(); 
					// Note the two results are inverted: the system return code is 0 on success,
					// while the output variable is 1 on success and 0 on failure.
					session.getAtVar().SYSTEM_RETURN_CODE.set(0L);
					_a2.set(1L);
				} catch (Exception e) {
					session.getAtVar().SYSTEM_RETURN_CODE.set(1L);
					_a2.set(0L);
				}

			} else if (s.startsWith("jtimezones")) {

				// Time zone ids are sorted and each one is followed by a field mark, so the output
				// ends with a trailing field mark.
				StringBuffer sbr = new StringBuffer();
				final String tz[] = TimeZone.getAvailableIDs();
				Arrays.sort(tz);
				for (final String t : tz){
					sbr.append(t + ConstantsBasic.sFM);
				}
				_a2.set(sbr.toString());

			} else if (s.startsWith("CATALOG")) {

				// CATALOG does no work; it only reports 0.
				_a2.set(0L);

			} else if (s.startsWith("ICOMP")) {

				try {
				  final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				  st.nextToken();
				  String[] args = new String[st.countTokens()];
				  int i = 0;
				  while (st.hasMoreTokens()){
					args[i] = st.nextToken();
					i++;
				  }

				final jVar _DICT = jVarFactory.get();
				final jVar _file = jVarFactory.get();

				// OPEN THE DICTIONARY
				switch (OPEN("DICT",args[0],_DICT,null,2)) {
					case 1:
						logger.error("ICOMP Error : Unable to open file DICT " + args[0]);
						// continue skips to the next command of the sentence, not out of EXECUTE.
						continue;
					default:
						break;
				}
				// READ THE CURRENT ELEMENT
				switch (READ(_file,_DICT,args[1],null,2)) {
					case 1:
						logger.error("ICOMP Error : Record " + args[1] + " is not on file ");
						continue;
					default:
						break;
				}
				// COMPILE
				set(_file,14,0,0,get(_file,2L,0,0));

				// WRITE
				WRITE(_file,_DICT,args[1],null,0);

				} catch (Exception e) {
					logger.error("ICOMP Error",e);
				}

			} else if (s.startsWith("COUNT")) {

				final jVar a7v = toVar(a7);
				final jVar arg3 = toVar(a3);
				final jVar arg4 = toVar(a4);
				final jVar arg5 = toVar(a5);
				final jVar arg6 = toVar(a6);

				// COUNT goes straight to the jQL engine, without the select-list handling done for
				// other jQL verbs at the end.
				int retCode = statements.EXECUTE(_sentence,_a2,arg3,arg4,arg5,arg6,a7v);

				session.getAtVar().SYSTEM_RETURN_CODE.set(retCode);

			} else if (s.startsWith("COMO")) {

				try {
					// A bare COMO only reports whether capture is on; any argument switches it, to
					// the logger or to a file depending on the session setting.
					if(s.length() == 4){
						if(session.isComoOn())
							_a2.set("ON");
						else 
							_a2.set("OFF");
						session.getAtVar().SYSTEM_RETURN_CODE.set(0L);
						continue;
					}

					if(session.isComoToLogger())
						statements.doComoLogger(s);
					else 
						statements.doComo(s);
					_a2.set(0L);
					session.getAtVar().SYSTEM_RETURN_CODE.set(0L);
				} catch (final IOException e) {
					_a2.set(1L);
					session.getAtVar().SYSTEM_RETURN_CODE.set(1L);
				}

			} else if (s.startsWith("HUSH")) {

				statements.doHush(s);

			} else if (s.startsWith("GET.LIST") || s.startsWith("GET-LIST")) {

				statements.doGetList(s);
				// The message is set in the seventh argument as code, parameter and message key
				// separated by value marks; 404 carries the list size, 202 reports that nothing
				// was selected.
				final int selectSize = session.getSelectList(0).getSelectList().size();
				jVar msgV = null;
				if(selectSize > 0)
					msgV = jVarFactory.get("404" + ConstantsBasic.sVM + selectSize + ConstantsBasic.sVM + "QLNUMSEL");
				else
					msgV = jVarFactory.get("202" + ConstantsBasic.sVM + "EXTLIST" + ConstantsBasic.sVM + "QLNOSEL");
				toVar(a7).set(msgV);
				
			} else if (s.startsWith("SAVE.LIST") || s.startsWith("SAVE-LIST")) {

				statements.doSaveList(s);

				// The count is field marks plus one, and the list name is everything after the
				// first space.
				_a2.set(jVarFactory.get(session.getSelectList(0).getSelectList().count(ConstantsBasic.AM) + 1) + " record(s) saved to list '" + s.substring(s.indexOf(" ") + 1) + "'");

				// The active select list is cleared once it has been saved.
				CLEARSELECT(null);

			} else if (s.startsWith("DELETE.LIST") || s.startsWith("DELETE-LIST")) {

				final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				st.nextToken();
				final String listName = st.nextToken();
				// The list name is resolved to a cached variable before deletion; return code 1
				// yields message 242, anything else 202.
				final jVar listIdVar = session.VarCache.get(listName);

				final jVar retCodeVar = jVarFactory.get();

				statements.DELETELIST(listIdVar,retCodeVar);

				if (retCodeVar.get_longValue() == 1) {
					jVar jvar = jVarFactory.get("242"+ ConstantsBasic.sVM + "EXTLIST" + ConstantsBasic.sVM + "242");
					toVar(a7).set(jvar);
				} else {
					jVar jvar = jVarFactory.get("202"+ ConstantsBasic.sVM + "EXTLIST" + ConstantsBasic.sVM + "202");
					toVar(a7).set(jvar);
				}
				CLEARSELECT(null);

			} else if (s.startsWith("SETPTR")) {

				statements.doSetPtr(s); 

			} else if (s.startsWith("SPOOL")) { 

				statements.doSpool(s);
				session.getAtVar().SYSTEM_RETURN_CODE.set(0L);

			} else if (s.startsWith("CLEARSELECT")) { 

				statements.CLEARSELECT(null);
				
			} else if (s.startsWith("CREATE-VIEW")) {
				final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				st.nextToken();
				final String viewName = st.nextToken();
				final jVar viewNameVar = jVarFactory.get(viewName.toString());
				int returnCode = statements.CREATEVIEW(viewNameVar);
				session.getAtVar().SYSTEM_RETURN_CODE.set(returnCode);
				_a2.set(returnCode);				
			} else if (s.startsWith("GetComponentName")) {

				final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				st.nextToken();
				final String openBalProg = st.nextToken().trim();
				final String fileName = jSystem.convertName(openBalProg + ".cl");
				final String pkg = session.packageJava.concat(".");
				final Class openBalClass = TAFJSystem.getInstance().loadClass(pkg.concat(fileName));
				String packageName = "";
				if(openBalClass != null){
					try {
						// Failure to read the package name is ignored, so an unknown or broken
						// program yields an empty string.
						packageName = (String) openBalClass.getMethod("getPackageBasicStatic", (Class[]) null).invoke(null, (Object[]) null);
					} catch (Exception e) {
						//just eat the exception
					}
				}

				_a2.set(packageName);

			} else if (s.startsWith("SelectAndPopulate")) { 
				logger_EXECUTE.debug("Stored Procedure Call : " + s);
				T24JDBCConnection con = session.getDB().getConductor().getConnection();
				CallableStatement statementInstance = null;
				ResultSet rs = null;
				_a2.set("");
				// The sentence is split on commas; the procedure's three arguments are the second
				// to fourth parts.
				String[] query = s.split(",");
				try {
					statementInstance = con.prepareCall("{? = call SelectAndPopulate(?,?,?)}");
					statementInstance.registerOutParameter(1, java.sql.Types.VARCHAR);
					statementInstance.setString(2, query[1]);
					statementInstance.setString(3, query[2]);
					statementInstance.setString(4, query[3]);
					boolean executionResult = statementInstance.execute();
					rs = statementInstance.getResultSet();
					logger_EXECUTE.debug("query executed with result = " + executionResult);
					if(executionResult){
						while (rs.next()) {
							String executeSelectLoopOutPut = rs.getString(1);
							logger_EXECUTE.debug("result of iteration = " + executeSelectLoopOutPut);
							// A result containing a field mark is a success and only its first
							// field goes to @SELECTED; any other result is treated as an error
							// text and returned in the output.
							if(executeSelectLoopOutPut.indexOf(ConstantsBasic.sFM) > 0){
								logger_EXECUTE.debug("Populating @SELECTED variable with result.");
								session.getAtVar().SELECTED.set(executeSelectLoopOutPut.substring(0, executeSelectLoopOutPut.indexOf(ConstantsBasic.sFM)));
							} else {
								logger_EXECUTE.debug("Error in execution of procedure : " + executeSelectLoopOutPut);							
								_a2.set(executeSelectLoopOutPut);
							}
						}
					} else {
						// When the call produced no result set the answer is read from the
						// returned out parameter instead.
						String executeSelectLoopOutPut = statementInstance.getObject(1).toString();
						logger_EXECUTE.debug("result of iteration = " + executeSelectLoopOutPut);
						if(executeSelectLoopOutPut.indexOf(ConstantsBasic.sFM) > 0){
							logger_EXECUTE.debug("Populating @SELECTED variable with result.");
							session.getAtVar().SELECTED.set(executeSelectLoopOutPut.substring(0, executeSelectLoopOutPut.indexOf(ConstantsBasic.sFM)));
						} else {
							logger_EXECUTE.debug("Error in execution of procedure : " + executeSelectLoopOutPut);							
							_a2.set(executeSelectLoopOutPut);
						}
					}
				} catch (Exception e) {
					_a2.set(e.getMessage());
					logger_EXECUTE.debug("Error in execution of procedure at runtime : "+ _a2);
				} finally {
					try {
						if (rs != null)
							rs.close();
					} catch (final SQLException ex) {
					}
					try {
						if (statementInstance != null)
							statementInstance.close();
					} catch (final SQLException ex) {
					}
				}

			} else if (s.startsWith("MF_APPLICATION_GATEWAY")) {	
				logger_EXECUTE.debug("Stored Procedure Call : " + s);
				T24JDBCConnection con = session.getDB().getConductor().getConnection();
				CallableStatement statementInstance = null;
				ResultSet rs = null;
				_a2.set("");
				try {
					// the parameter is everything after the first comma, minus the last two comma-separated parts
					String[] query = s.split(",", 2);
					if (query.length > 1) {
						query[1] = query[1].substring(0, query[1].lastIndexOf(","));
						query[1] = query[1].substring(0, query[1].lastIndexOf(","));
					}
					String result = "";
					statementInstance = con.prepareCall("{call MF_APPLICATION_GATEWAY(?,?,?)}");
					statementInstance.setString(1, query[1]);
					statementInstance.registerOutParameter(2,java.sql.Types.CLOB);
					statementInstance.registerOutParameter(3,java.sql.Types.VARCHAR);
					statementInstance.execute();
					rs = statementInstance.getResultSet();
					logger_EXECUTE.debug("MF APP GATEWAY query string = {}", new Object[]{query[1]});
					// Output parameter 2 holds the response and 3 any error text; the error is
					// only logged, the response is always returned.
					result = statementInstance.getString(2);
					String error = statementInstance.getString(3);
					logger_EXECUTE.debug("MF APP GATEWAY response = {}", new Object[]{result});
					if (error != null && error.length() != 0) {
						logger_EXECUTE.debug("Error in execution of procedure : {}", new Object[]{error});
					}
					_a2.set(result);
				} catch (Exception e) {
					_a2.set(e.getMessage());
					logger_EXECUTE.debug("Error in execution of procedure at runtime : {}",new Object[]{_a2});
				} finally {
					try {
						if (rs != null)
							rs.close();
					} catch (final SQLException ex) {
						// A failure while closing overwrites the output variable with the close
						// error.
						_a2.set(ex.getMessage());
						logger_EXECUTE.debug("Error in execution of procedure at runtime : {}",new Object[]{_a2});
					}
					try {
						if (statementInstance != null)
							statementInstance.close();
					} catch (final SQLException ex) {
						_a2.set(ex.getMessage());
						logger_EXECUTE.debug("Error in execution of procedure at runtime : " + _a2);
					}
				}

			} else if (s.startsWith("SH -c") || s.startsWith("DOS -c") || s.startsWith("DOS /c")) {

				logger_EXECUTE.warn("EXECUTE : " + s);
				String[] cmdArray = new String[3];
				String command = "";
				if(s.startsWith("SH -c")){
					cmdArray[0] = "sh";
					cmdArray[1] = "-c";
					// "SH -c" is 5 characters and "DOS -c" or "DOS /c" 6, so the substring starts
					// right after the prefix.
					command = s.substring(5).trim();
				} else {
					cmdArray[0] = "cmd";
					cmdArray[1] = "/c";
					command = s.substring(6);
				}
				// strip surrounding quotes until none are left
				boolean end = false;
				// Each pass strips one layer of single or double quotes; a lone leading single
				// quote is dropped too, and the loop ends when a pass changes nothing.
				do {end = true;
					command = command.trim();
					if (command.startsWith("'") && !command.endsWith("'")){
						command = command.substring(1, command.length());
						end = false;
					}
					if (command.startsWith("'") && command.endsWith("'")){
						command = command.substring(1, command.length() - 1);
						end = false;
					}

					if (command.startsWith("\"") && command.endsWith("\"")){
						command = command.substring(1, command.length() - 1);
						end = false;
					}
				} while (end == false);
				command = command.trim();
				cmdArray[2] = command;
				try {
					// A missing working directory is only logged; exec then fails and is handled
					// by the IOException branch.
					if(!new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current")).exists())
						logger.error("Current directory (" + TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current") + ") doesn't exist");
					if(logger_EXECUTE.isDebugEnabled()){
						String eParamsDebug = "Exec params : ";
						for(String eParams:cmdArray){
							eParamsDebug += "[" + eParams + "]";
						}
						logger_EXECUTE.debug(eParamsDebug);
					}
					Process p = Runtime.getRuntime().exec(cmdArray, null, new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current")));
					InputStream input = p.getInputStream();
					InputStream error = p.getErrorStream();
					// Standard output is read completely before standard error.
					StringBuilder inputSb = IOFile.readInputStream(input);
					StringBuilder errorSb = IOFile.readInputStream(error);
					//any output on the error stream counts as a failure
					if(errorSb.length() > 0){
						logger.error("Fail to execute " + command + " with error : " + errorSb.toString());
						_a2.set(errorSb.toString().trim().replace('\n', FM));
						session.setSystemVar(0, session.VarCache.get(2));
					} else {
						_a2.set(inputSb.toString().trim().replace('\n', FM));
						session.getAtVar().SYSTEM_RETURN_CODE.set(0L);
					}
				} catch (IOException ioe) {
					logger.error("Fail to execute " + command,ioe);
					_a2.set(ioe.getMessage());
					session.setSystemVar(0, session.VarCache.get(2));
				}
			} else if (s.startsWith(DF_COMMIT_CAPTURE)){
				logger_EXECUTE.debug("Invoking DF_COMMIT_CAPTURE Call : " + s);
				_a2.set("");
				try {
					String callArg = s.substring(DF_COMMIT_CAPTURE.length(),s.length()-1);
					String argName[] = callArg.split(",");
					String argName1 = argName[0].replace("'", "");
					String argName2 = argName[1].replace("'", "");
					_a2.set(session.getDB().getConductor().UpdateCommitCapture(argName1, argName2));
				} catch (Exception e) {
					_a2.set(e.getMessage());
				}
			} else if (s.startsWith(TIME)) {
				_a2.set(TIMEDATE());
			} else {
				// Fallback: the first word is the verb, looked up as a jQL verb or else run as a
				// program.
				final int space = s.indexOf(' ');

				String functionName = s;

				if (space >=0){
					functionName = s.substring(0,space);
				}

				if(!jQLParser.isJQLVerb(functionName.toString())){

					//##############################################
					//#####   Not a jQL verb: run the program  #####
					//#####   by name with the given arguments #####
					//##############################################
					
					final java.util.StringTokenizer st = new java.util.StringTokenizer(s, " ");

					// The arguments exclude the program name itself, hence one fewer than the
					// token count.
					String args[] = new String[st.countTokens()-1];

					st.nextToken();

					int i = 0;

					while (st.hasMoreTokens()){
						args[i++] = st.nextToken();
					}

					OutputStream os = null;
					OutputStream lastOs = null;
					// When the caller wants output, the program's printing is captured in a
					// background stream and the previous stream is kept to restore afterwards.
					if(a2 != null){
						os = new BackgroundOutputStream();
						lastOs = session.setOutputStream(os);
					}
					try {
						// @SENTENCE is set to this command while the program runs; on a stop,
						// abort or missing subroutine it is not restored.
						final String saveSentence = getSession().getAtVar().SENTENCE.toString();
						getSession().getAtVar().SENTENCE.set(s);
						statements.reflexion(this,functionName,args);
						getSession().getAtVar().SENTENCE.set(saveSentence);
					} catch(final StopRuntimeException sre){//do nothing
					} catch (final AbortRuntimeException sre) {//do nothing
					} catch (MissingSubroutineRuntimeException e) {//do nothing
					}
					
					if(a6 != null && session.getReturnData() != null){
						_a6.set(session.getReturnData());
					}

					if(a2!= null){

						char[] testCh = os.toString().toCharArray();

						final CharArray rs = new CharArray(testCh.length);

						int _i = 1;

						for(final char ch:testCh){				
							// Newlines become field marks except a final one, which is dropped;
							// carriage returns are always dropped.
							if(ch == '\n' && _i != testCh.length){
								rs.write(ConstantsBasic.FM);
							} else if(ch == '\n' && _i == testCh.length){
								//skip the trailing newline
							} else if(ch == '\r') {
								//skip carriage returns
							} else {
								rs.write(ch);
							}
							_i++;
						}
						_a2.set(rs);

						try {
							os.close();
						} catch (final IOException e) {
						}

						// The previous output stream is restored only after the captured text has
						// been copied.
						session.setOutputStream(lastOs);
					}
					
				} else {
					final jVar a7v = toVar(a7);
					final jVar arg3 = toVar(a3);
					// arg4 is taken without the variable cache so that an empty result can become
					// the session's default select list.
					final jVar arg4 = toVarNoCache(a4);
					final jVar arg5 = toVar(a5);
					final jVar arg6 = toVar(a6);

					int retCode = statements.EXECUTE(_sentence,_a2,arg3,arg4,arg5,arg6,a7v);

					if(arg4.isNull() && session != null){

						boolean nullForCfile = true;

						// An internal select already active is kept instead of being replaced by
						// the empty list.
						if(session.getSelectList(0) != null && session.getSelectList(0).getSelectList() != null && session.getSelectList(0).getSelectList().isInternalSelect()){
							nullForCfile = false;
						}
						
						if(nullForCfile) {
							session.setSelectList(0, arg4, false);
						}
					}

					// A non-negative return code is turned into @SELECTED: the list size when a
					// list exists, 0 when the output holds a value-marked message, -1 in unit
					// tests otherwise.
					if(retCode > -1){

						if(arg4.getSelectList() != null)
							retCode = arg4.getSelectList().size();
						else { 
							if(_a2.toString().contains(ConstantsBasic.sVM))
								retCode = 0;
                            else if (session.isUnitTest()) {
                            	session.getAtVar().SYSTEM_RETURN_CODE.set(-1L);
                                retCode = -1;
                            }
						}
						session.getAtVar().SELECTED.set(retCode);
					}


				}
			}
		}

	}//end RUNTIME
} // end jRunTime
