package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.security.FendenorSecurityException;
import com.fendenor.tafj.cache.CacheDictItem;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.exception.AbortRuntimeException;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.ExitRuntimeException;
import com.fendenor.tafj.common.exception.SessionKilledException;
import com.fendenor.tafj.common.exception.StopRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.listener.IBasicInputListener;
import com.fendenor.tafj.common.listener.IBasicOutputListener;
import com.fendenor.tafj.io.DuplexClient;
import com.fendenor.tafj.io.DuplexConnection;
import com.fendenor.tafj.runtime.debugger.DebuggerListener;
import com.fendenor.tafj.runtime.debugger.RemoteDebugger;
import com.fendenor.tafj.runtime.functions.jFunctions;
import com.fendenor.tafj.runtime.statements.jStatements;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

/**
 * 
 * Base class for JBC programs and subroutines to be translated in Java. 
 * An instance of this class is created and hold the 
 * environment variables (ex. ID)
 * for next nested subroutines
 * 
 */
public class jRunTime 
extends jBaseInternalFunctions
implements Constants
{

	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	
	/** an instance to jFunctions in order to handle functions call <code>getLen(string)</code> */
	public jFunctions functions = null;
	/** an instance to jStatements in order to reflexive request */
	public jStatements statements = null;

	
	public jSession session = null;
	
	private static boolean ENABLEDEBUG = false;

	int lastLineNumber = -1;
	

	public final jVar CALLEXTAPI(jVar dataValue, jVar variable, jVar valuesRef, jVar usingRef, jVar outPutTypeRef )
	{
		jVar variableTrans = toVar(variable);
		jVar valuesRefTrans = toVar(valuesRef);
		jVar dataValueTrans = toVar(dataValue);
		jVar usingRefTrans = toVar(usingRef);
		jVar outPutTypeRefTrans = toVar(outPutTypeRef);
		jVar ret = functions.CALLEXTAPI(dataValueTrans, variableTrans, valuesRefTrans, usingRefTrans, outPutTypeRefTrans);
		session.get_runtimeStats().addMethodCall("CALLEXTAPI");
		return ret;
	}

	
	/**
	 * Call the method 'subName' at the specified entry point
	 * 
	 * @param subName
	 *            the name of the subroutine
	 * @param argsv
	 *            an array of arguments
	 */
	public final void CALL_AT(jVar subName, Object... argsv)
	{
		if(logger.isDebugEnabled()) logger.debug("CALL AT : "+subName);
		CALL(subName.toString(), argsv);
	}
	
	/**
	 * execute a subroutine at the specified entry point. 
	 * 
	 * @param param
	 *            the name of the subroutine
	 */
	public final void CALL(String param, Object... pvar) {

		if(session.getUnitTestRunner()!=null){
			session.getUnitTestRunner().doCallAt(param, pvar);
			return;
		}
		
		callIt(param, pvar);
	}
	
	public final jVar callItAPI(String param,Object...callParams)
	{
		return callItAPI(param, true, callParams);
	}
	
	public final jVar callItAPI(String param, boolean isAPI,Object...callParams)
	{
		if(param != null && param.startsWith("__table_api"))
		{
			String op = param.substring("__table_api_".length());
			
			jVar ret = null;
			boolean error = true;
			try
			{
				if("READ".equals(op))
				{
					jRuntimeAPI r = new jRuntimeAPI(this);
					jVar vTable = r.opf(callParams[0].toString());
					error = false;
					ret = r.read(vTable, callParams[1].toString());
				}
				
				else if("WRITE".equals(op))
				{
					jRuntimeAPI r = new jRuntimeAPI(this);
					jVar vTable = r.opf(callParams[0].toString());
					error = false;
					r.write(vTable, callParams[1].toString(), toVarNoCache(callParams[2]));
				}
				
				else if("DELETE".equals(op))
				{
					jRuntimeAPI r = new jRuntimeAPI(this);
					jVar vTable = r.opf(callParams[0].toString());
					error = false;
					r.delete(vTable, callParams[1].toString());
				}
				
				else if("SELECT".equals(op))
				{
					jRuntimeAPI r = new jRuntimeAPI(this);
					jVar vTable = r.opf(callParams[0].toString());
					error = false;
					
					String schemaName = vTable.getFileDescriptor().getTableDescItem().getSchema();
					String prefix = (schemaName != null && schemaName.length() > 0) ? schemaName + "." : "";
					String tableName = vTable.getFileDescriptor().getTableName();
					String nestedSelect="";
					if(callParams.length>1 && callParams[1].toString().trim().length() > 0){
						nestedSelect=" where "+ callParams[1].toString().trim();
						tableName = prefix + "\"" +session.prefixNameView + tableName + "\"";
					}
					ret = r.select("select RECID from " + tableName +nestedSelect);
				}
				
				
				else if("LOCK".equals(op))
				{
					jRuntimeAPI r = new jRuntimeAPI(this);
					jVar vTable = r.opf(callParams[0].toString());
					error = false;
					
					ret = jVarFactory.get(r.lock(vTable, callParams[1].toString()));
				}
				
				else if("RELEASE".equals(op))
				{
					jRuntimeAPI r = new jRuntimeAPI(this);
					jVar vTable = r.opf(callParams[0].toString());
					error = false;
					
					ret = jVarFactory.get(r.release(vTable, callParams[1].toString()));
				}
				
				else if("CLEAR".equals(op))
				{
					jRuntimeAPI r = new jRuntimeAPI(this);
					jVar vTable = r.opf(callParams[0].toString());
					jVarFactory.get();
					error = false;
					
					ret = jVarFactory.get(r.clear(vTable));
				}
				
				return ret;
			}
			catch(Exception e)
			{
				if(error)
				{
					throw new RuntimeException("Missing table or no File Control for '" + callParams[0].toString() + "'");
				}
				else
				{
					throw new RuntimeException(e.getLocalizedMessage());
				}
			}
		}
		else
		{
			DuplexConnection con = null;
			
			if(isAPI)
			{
				String cfg = System.getProperty("jbc.debug");
				if(cfg!=null)
				{
					int pos = cfg.indexOf(':');
					int port = 0;
					String host = null;
					
					if(pos>0)
					{
						host=cfg.substring(0, pos);
						port=Integer.parseInt(cfg.substring(pos+1));
					}
					
					if(port>0)
					{
						con = new DuplexClient(host, port);
						class MutableBoolean
						{
							boolean bool = false;
						};
						final MutableBoolean ready = new MutableBoolean();
						
						try
						{
							((DuplexClient)con).connect();
	
							RemoteDebugger dbg = new RemoteDebugger(con);
							dbg.addDebuggerListener(new DebuggerListener()
							{
								@Override
								public void ready()
								{
									ready.bool = true;
								}
	
								@Override
								public void debuggerDisconnected() {}
							});
							
							dbg.start();
							
							if(session==null)
							{
								createSession(null, "");
								init(session);
							}
							
							session.connectToDebugger(dbg);
							
							long ts = System.currentTimeMillis();
							
							// wait up to 5 seconds for the debugger to be ready
							while(!ready.bool && (System.currentTimeMillis() - ts) < 5000) 
							{
								Thread.sleep(100);	
							}
						}
						catch(Exception e) {}
					}
				}
			}
			
			jVar ret = callIt(param, callParams);
			
			if(con!=null)
			{
				if(getSession().getDebugger()!=null)
				{
					getSession().getDebugger().unRegisterSession(getSession());
				}
				
				if(con!=null)
				{
					con.terminate();
				}
			}
	
			return ret;
		}
	}
	
	public final jVar callIt(String param, Object... pvar)
	{
		if(session==null)
		{
			createSession(null, "");
			init(session);
		}
		
		if(logger.isDebugEnabled())
		{
			StringBuilder buff = new StringBuilder("CALL : ");
			buff.append(param).append("(");
			if(pvar!=null) for(int idx=0;idx<pvar.length;idx++)
			{
				buff.append("'").append(pvar[idx]);
				if (idx < (pvar.length - 1)) {
					buff.append("', ");
				} else {
					buff.append("'");
				}
			}
			buff.append(")");
			if (logger.isDebugEnabled())
				logger.debug(buff.toString());
		}
		
		if ((param.length() > 0) && (param.charAt(0) == '!')) {
			param = param.substring(1);
		}
		
		// keep the current precision from the session... Somehow the sub might modify it and not restore it
		int initPrecision = session.getPrecision();

		jVar result = null;
		// Subroutine into Subroutine (reflexion)
		result = statements.reflexion(this, param, pvar);
		
		session.setPrecision(initPrecision);

		if(logger.isDebugEnabled())
		{
			logger.debug("Return of CALL : " + param);
			logger.debug("Session killed : " + session.isKilled());
		}
		
		if (session.isKilled()) {
			throw new SessionKilledException(BasicErrors.SESSIONKILLED);
		}

		session.VarCache.reset();
		return result;
	}

	

	/**
	 * calls a method in a java class.
	 * <p>
	 * (value = Calls Java)
	 * </p>
	 * 
	 * @param className
	 *            the name of the class.
	 * @param methodName
	 *            the name of the method. (the method must have only one
	 *            argument String.)
	 * @param inputOuputParams
	 *            the parameter
	 * @param reply
	 *            the output (set from a returned String or byte[])
	 */
	public final int CALLJ(Object className, Object methodName, Object inputOuputParams, Object reply, int blkRtn) {
		jVar classNamejVarExt = toVar(className);
		String clname = classNamejVarExt.toString().replace('/', '.');
		jVar methodNamejVarExt = toVar(methodName);
		String meName = methodNamejVarExt.toString();
		jVar paramjVarExt = toVar(inputOuputParams);
		String Params = paramjVarExt.toString();
		Object invoke;
		try{
			invoke = statements.CALLJ(clname, meName, new Object[] { Params }, new Class<?>[] { String.class });
			if (reply != null)
				if (invoke instanceof String)
					toVar(reply).set((new String((String) invoke)));
				else if (invoke instanceof byte[])
					toVar(reply).set((new String((byte[]) invoke)));

		} catch (Exception e) {
			logger.error("CALLJ ERROR.", e);
			if (reply != null)
				toVar(reply).set((e.toString()));
			session.VarCache.reset();
			
			//Statistical Errno value set 
			int iErrNo = -1;
			if (e instanceof ClassNotFoundException)
				iErrNo = 3;
			else if (e instanceof InvocationTargetException) {
				iErrNo = 1;
				Throwable cause = e.getCause();
				
				if (cause != null)
						if (cause instanceof FendenorSecurityException)
							iErrNo = ((FendenorSecurityException) cause).getErrorNumber();
			} else if (e instanceof NoSuchMethodException)
				iErrNo = 5;
			else if (e instanceof InstantiationException)
				iErrNo = 7;
					
			session.setSystemVar(0, session.VarCache.get(iErrNo)); 
			
			return session.getCodeBlockClause(8, blkRtn);
			

		}
		return 0;

	}

	/**
	 * releases the common areas of a job and reinitializes them (the equivalent of
	 * issuing <code>RUN</code>).
	 * 
	 */
	public final void CLEARCOMMON() {
		session.clearCommon();
		if (session.getSystemVar(4000).isInt()) {
			session.getCache().CacheClearAll();
			if (session.getDictCache() != null) {
				CacheDictItem cdi = (CacheDictItem) session.getDictCache().get(CacheDictItem.CACHEKEYNAME);
				if (cdi != null)
					cdi.clearCache();
			}
		}
		session.VarCache.reset();
	}

	public final void CHANGE_STMT(Object source, Object find, Object convert, Object num, Object startv, Object fieldv) {
		jVar sourcejVarExt = toVar(source);
		jVar findjVarExt = toVar(find);
		jVar convertjVarExt = toVar(convert);
		int startInt = 0;
		int fieldInt = 0;
		int numInt = 0;
		if (startv != null)
			startInt = toInt(startv);
		if (fieldv != null)
			fieldInt = toInt(fieldv);
		if (num != null)
			numInt = toInt(num);
		jVar mckValExt = session.VarCache.get(0);
		jVar scKValExt = session.VarCache.get(0);
		convertjVarExt.set(functions.CHANGE(convertjVarExt, sourcejVarExt, findjVarExt, mckValExt, scKValExt, numInt, startInt, fieldInt));
		session.get_runtimeStats().addMethodCall("CHANGE");
	}

	/** removes all data placed there previously with the <code>DATA</code> statement. */
	public final void CLEARDATA() {
		session.data.clearData();
		session.VarCache.reset();
	}

	/** initialize a file variable to point to nothing. */
	public final int CLEARFILE(Object fileVariable, Object fileid, int blkRtn) {
		jVar fileVariablejVarExt = toVar(fileVariable);
		jVar fileidjVarExt = toVar(fileid);
		fileidjVarExt.CLEAR();
		int ret = statements.CLEARFILE(fileVariablejVarExt, fileidjVarExt, blkRtn);
		session.VarCache.reset();
		return ret;
	}

	/** empties the type-ahead keyboard buffer */
	public final void CLEARINPUT() {
		statements.CLEARINPUT();
		session.VarCache.reset();
	}

	/**
	 * within a table statement, clears the named list to an empty state
	 * <p>
	 * (value = Clears Select List)
	 * </p>
	 * 
	 * @param list
	 */
	public final void CLEARSELECT(Object list) {
		jVar listjVarExt = toVar(list);
		statements.CLEARSELECT(listjVarExt);
		session.VarCache.reset();
	}

	/**
	 * within a table statement, clears the specified active select list
	 * <p>
	 * (value = Clears Select List)
	 * </p>
	 * 
	 * @param varNo
	 *            the list number
	 */
	public final void CLEARSELECT(int varNo) {
		statements.CLEARSELECT(jVarFactory.get(varNo));
		session.VarCache.reset();

	}

	/** closes the specified files in a job. */
	public final int CLOSE(jVar[] args) {
		int ret = statements.CLOSE(args);
		session.VarCache.reset();
		return ret;
	}

	/**
	 * closes a file, device, or file group. Can be used when the number of open
	 * files is at a physical limit, or the file has been updated so that the
	 * channel does not have to close and reopen.
	 * 
	 * @param arg
	 *            file variable
	 * @return 0 if everything goes ok or negative integer
	 */
	public final int CLOSE(Object arg) {
		jVar argjVarExt = toVar(arg);
		int ret = statements.CLOSE(argjVarExt);
		session.VarCache.reset();
		return ret;
	}

	/**
	 * closes the file, printer, or device.
	 * 
	 * @param file_variable
	 *            a variable that hold a FileDescriptor
	 * @return 0 if all goes right or a negative error code
	 */
	public final int CLOSESEQ(Object file_variable) {
		jVar file_variablejVarExt = toVar(file_variable);
		int ret = statements.CLOSESEQ(file_variablejVarExt);
		session.VarCache.reset();
		return ret;
	}

	/**
	 * The CONVERT function replaces specified characters within a variable.
	 * 
	 * @param source
	 *            the string to be converted
	 * @param find
	 *            the string to be find or search
	 * @param convert
	 *            the string that replaces the <code>find</code> in the source
	 * 
	 */
	public final void CONVERT_STMT(Object source, Object find, Object convert, Object nums, Object mcvars, Object scvars) {
		jVar convertjVarExt = toVar(convert);
		jVar sourcejVarExt = toVar(source);
		jVar findjVarExt = toVar(find);
		int numsInt = toInt(nums);
		int mcvarsInt = toInt(mcvars);
		int scvarsInt = toInt(scvars);
		functions.CONVERT(sourcejVarExt, findjVarExt, convertjVarExt, numsInt, mcvarsInt, scvarsInt, true);
		session.get_runtimeStats().addMethodCall("CONVERT");
		session.VarCache.reset();
	}

	/**
	 * The CONVERT function replaces specified characters within a variable.
	 * <p>
	 * <b>T24 extension</b> to prevent degradation a version without parameters it constructed
	 * </p> 
	 * @param source
	 *            the string to be converted
	 * @param find
	 *            the string to be find or search
	 * @param convert
	 *            the string that replaces the <code>find</code> in the source
	 * 
	 */
	@Deprecated
	public final void CONVERT_STMT(Object source, Object find, Object convert) {
		jVar convertjVarExt = toVar(convert);
		jVar sourcejVarExt = toVar(source);
		jVar findjVarExt = toVar(find);
		functions.CONVERT(sourcejVarExt, findjVarExt, convertjVarExt, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, true);
		session.get_runtimeStats().addMethodCall("CONVERT");
		session.VarCache.reset();
	}

	/**
	 * creates a new file or empties an existing one.
	 * 
	 * @param fileVariable
	 *            a file variable
	 * @return the result code of the statement
	 */
	public final int CREATE(Object fileVariable, int arg1) {
		jVar fileVariablejVarExt = toVar(fileVariable);
		int ret = statements.CREATE(fileVariablejVarExt, arg1);
		session.VarCache.reset();
		return ret;
	}

	/**
	 * position cursor at specified line and column
	 * 
	 * @param line
	 * @param column
	 * @return
	 */
	public final jVar positionScreenAt(Object line, Object column) {
		jVar lineVal = toVar(line);
		jVar columnpVal = toVar(column);
		return statements.positionScreenAt((int) lineVal.toLong(), (int) columnpVal.toLong());
	}

	/**
	 * print the escape sequence associated with an ESCAPE or ATTRIBUTE code, convert the code into a string
	 * 
	 * @param arg
	 *            the value of the terminal escape sequence (code)
	 * @return a string of the escape sequence associated with the terminal
	 */
	public final jVar getEscapeSequence(Object arg) {
		jVar codeval = toVar(arg);
		return statements.getEscapeSequence((int) codeval.toLong());
	}

	/**
	 * print the escape sequence associated with an ESCAPE or ATTRIBUTE code, convert the code into a string
	 * 
	 * @param codeval
	 *            the value of the terminal escape sequence (code)
	 * @return a string of the escape sequence associated with the terminal
	 */
	public final jVar getEscapeSequence(int codeval) {
		return statements.getEscapeSequence(codeval);
	}

	/**
	 * statement is used to display information
	 * 
	 * @param param
	 */
	public final void CRT(Object param, boolean msg) {
		jVar paramjVarExt = toVar(param);
		statements.CRT(paramjVarExt, msg);
		session.VarCache.reset();
	}

	/**
	 * statement is used to display information on the standard output
	 * 
	 * @param param
	 */
	public final void CRT(Object param) {
		jVar paramjVarExt = toVar(param);
		statements.CRT(paramjVarExt, true);
		session.VarCache.reset();
	}

	/**
	 * <p>
	 * (value = Adds Ouput listener)
	 * <p>
	 * @param listener
	 * @param special
	 */
	public void addOutputListener(IBasicOutputListener listener, Boolean special) {
		this.session.getIO().addOutputListener(listener, special);
	}

	/**
	 * <p>
	 * (value = Removes Ouput listener)
	 * @param listener
	 * @param special
	 */
	public void removeOutputListener(IBasicOutputListener listener, Boolean special) {
		this.session.getIO().removeOutputListener(listener, special);
	}

	public final void addOutputListener(IBasicOutputListener listener) {
		this.session.getIO().addOutputListener(listener, false);
	}
	
	public final void addInputListener(IBasicInputListener listener) {
		this.session.getIO().addInputListener(listener);
	}
	
	/**
	 * DATA statement enables data to be placed into the type-ahead keyboard buffer
	 * 
	 * @param args
	 *            variable number of arguments
	 */
	public final void DATA(Object[] args) {
		for (int idx = 0; idx < args.length; idx++) {
			session.data.pushData(toVar(args[idx]));
		}
		session.VarCache.reset();
	}

	/** switches the session's debugger into debug mode when debugging is enabled */
	public final void DEBUG() {
		if (ENABLEDEBUG) {
			session.getDebugger().setDebug(true, session);
		}
	}

	/**
	 * <p>
	 * (value = Gets Path Basic<br>Info Program<br>Generated)
	 * </p>
	 * @return "N/A" by default
	 */
	public String getPathFileNameBasic() {
		return "N/A";
	}

	/**
	 * <p>
	 * (value = Gets Package<br>And<br>Path Enter)
	 * </p>
	 * @return "N/A" by default
	 */
	public String getCompileInfo() {
		return "N/A";
	}

	/**
	 * <p>
	 * (value = Gets class path Java program<br>Generated)
	 * </p>
	 * @return the path of the location of the class java of the program BASIC.
	 */
	public String getClassLocation() {
		String bname = this.getClass().getName();
		int checkDot = bname.lastIndexOf('.');
		if (checkDot > 0)
			bname = bname.substring(checkDot + 1);
		URL resource = getClass().getResource(bname + ".class");
		if (resource != null)
			return resource.getFile();
		else
			return "N/A";
	}

	/**
	 * <p>
	 * (value = Deletes a field or value)
	 * <pre>
	 * @param dynArray
	 *            a dynarray without escape sequence
	 * @param arg0
	 *            (Field position to delete)
	 * @param arg1
	 *            (Value position to delete)
	 * @param arg2
	 *            (sub-value position to delete)
	 * </pre>
	 */
	public final void DEL(Object dynArray, Object arg0, Object arg1, Object arg2) {
		jVar dynArrayjVarExt = toVar(dynArray);
		int arg0val = toInt(arg0);
		int arg1val = toInt(arg1);
		int arg2val = toInt(arg2);
		statements.DEL(dynArrayjVarExt, arg0val, arg1val, arg2val);
		session.VarCache.reset();
	}

	/**
	 * Deletes a record, it deletes only the dynarray of the record, the record_id
	 * still exists.
	 * 
	 * @param data_file
	 * @param record_id
	 * @param b
	 * @param blkRtn
	 *            code that returns
	 * @return
	 */
	public final int DELETE_STMT(Object data_file, Object record_id, Object b, int blkRtn) {
		jVar data_filejVarExt = toVar(data_file);
		jVar record_idjVarExt = toVar(record_id);
		jVar bjVarExt = toVar(b);
		int ret = statements.DELETE(data_filejVarExt, record_idjVarExt, bjVarExt, blkRtn);
		session.VarCache.reset();
		return ret;
	}

	/**
	 * Deletes a file or a record from a file.
	 * 
	 * @param fileVariable
	 *            a file variable
	 * @param fileid
	 *            file name to delete
	 * @param b
	 * @param blkRtn
	 *            code that returns
	 * @return
	 */
	public final int DELETESEQ(Object fileVariable, Object fileid, Object b, int blkRtn) {
		jVar fileVariablejVarExt = toVar(fileVariable);
		jVar fileidjVarExt = toVar(fileid);
		jVar bjVarExt = toVar(b);
		int ret = statements.DELETESEQ(fileVariablejVarExt, fileidjVarExt, bjVarExt, blkRtn);
		session.VarCache.reset();
		return ret;
	}

	/**
	 * removes a list that is not itself a phrase of a command.
	 * 
	 * @param listRank
	 *            number
	 */
	public final void DELETELIST(Object listRank) {
		jVar listRankjVarExt = toVar(listRank);
		statements.DELETELIST(listRankjVarExt, null);
		session.VarCache.reset();
	}

	/**
	 * display info to the standard output
	 * 
	 * @param msg
	 *            info message
	 * @param line
	 *            a bool to add an new line
	 */
	public final void DISPLAY(Object msg, boolean line) {
		jVar msgjVarExt = toVar(msg);
		statements.DISPLAY(msgjVarExt, line);
		session.VarCache.reset();

	}

	/**
	 * <p>
	 * (value = Echoes a flag)
	 */
	public final void ECHO(Object flag) {
		jVar flagjVarExt = toVar(flag);
		statements.ECHO(flagjVarExt);
		session.VarCache.reset();
	}

	/**
	 * <p>
	 * (value = Echoes a flag)
	 * </p>
	 * @param flag
	 *            the echo flag
	 */
	public final void ECHO(int flag) {
		jVar flagjVarExt = jVarFactory.get(flag);
		statements.ECHO(flagjVarExt);
		session.VarCache.reset();
	}

	/**
	 * causes the program to stop and exit the BASIC
	 * 
	 * @param objCode
	 */
	public final void EXIT(Object objCode) {
		EXIT(toInt(objCode));
	}

	/**
	 * causes the program to stop and exit the BASIC
	 * 
	 * @param exitCode
	 */
	public final void EXIT(int exitCode) {
		logger.warn("Exit(" + exitCode + ") statement " + getSession().getBasicCallStack().toString().replace("\n", ""));
		String rtnCode = "at " + getBASICName() + ".EXIT(" + exitCode + ") ^" + getBASICName() + ":" + lastLineNumber;
		throw new ExitRuntimeException(BasicErrors.EXITSTATEMENT, new Object[] { rtnCode });
	}

	/**
	 * The ABORT statement logs the call stack and aborts the program.
	 * 
	 * @param msg
	 *            info message
	 */
	public final void ABORT(Object msg) {
		logger.warn("Abort statement at " + getSession().getBasicCallStack().toString().replace("\n", ""));
		String rtnCode = "at " + getBASICName() + ".ABORT " + msg.toString() + "^" + getBASICName() + ":" + lastLineNumber;
		throw new AbortRuntimeException(BasicErrors.ABORTSTATEMENT, new Object[] { rtnCode });
	}

	/**
	 * The ABORT statement logs the call stack and aborts the program.
	 */
	public final void ABORT() {
		logger.warn("Abort statement at " + getSession().getBasicCallStack().toString().replace("\n", ""));

		String rtnCode = "at " + getBASICName() + ".ABORT ^" + getBASICName() + ":" + lastLineNumber;
		throw new AbortRuntimeException(BasicErrors.ABORTSTATEMENT, new Object[] { rtnCode });

	}

	 /**
	 *  The STOP statement stops the program 
	 *  if temn.tafj.runtime.never.stop property is set to false, <br/>otherwise just count the stop runtime for the stats.
	 * 
	 * @param msg
	 *           info message
	 */
	public final void STOP(Object msg) {
		logger.warn("Stop statement at " + getSession().getBasicCallStack().toString().replace("\n", ""));
		if (!TAFJSystem.getInstance().getProperty("temn.tafj.runtime.never.stop", false)) {
			String rtnCode = "at " + getBASICName() + ".STOP " + msg.toString() + "^" + getBASICName() + ":" + lastLineNumber;
			throw new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object[] { rtnCode });
		}else{
			session.getStatisticsRuntime().incStop();
		}
	}

	/**
	 * The STOP statement stops the program 
	 * if temn.tafj.runtime.never.stop property is set to false, <br/>otherwise just count the stop runtime for the stats.
	 */
	public final void STOP() {
		logger.warn("Stop statement at " + getSession().getBasicCallStack().toString().replace("\n", ""));
		if (!TAFJSystem.getInstance().getProperty("temn.tafj.runtime.never.stop", false)) {
			String rtnCode = "at " + getBASICName() + ".STOP ^" + getBASICName() + ":" + lastLineNumber;
			RuntimeException ex = null;
			if (getSession().getBasicCallStack() != null) {
				ex = new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object[] { getSession().getBasicCallStack().toString().replace("\n", "") });
			} else
				ex = new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object[] { rtnCode });
			((StopRuntimeException) ex).setRuntime(this);
			throw (RuntimeException) ((StopRuntimeException) ex);
		}else{
			session.getStatisticsRuntime().incStop();
		}
	}
	
}
