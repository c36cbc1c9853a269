/*
 * Starts a program run from the command line or from a caller that already holds a session, then
 * runs the program and tears the session down. init first pulls out the remote-console and
 * -basiccontext options. It may redirect standard output and input to a socket, or hand the run to
 * a remote debugger or a background launcher. Otherwise it initialises the system and session and
 * parses the rest into a program name plus jVar arguments. run then calls the program with a
 * loaded context, as a test run over .tut/.tat files, or directly, and always releases the
 * database, monitoring and session resources in its finally block. main calls run only when init
 * returns 0, and passes run's result to System.exit.
 */
package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.logging.facade.MDC;
import com.fendenor.tafj.common.DefaultLogger;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.Version;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.statistics.jMonitorClient;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.metrics.TracerFacade;
import com.fendenor.tafj.runtime.debugger.DebuggerBridge;
import com.fendenor.tafj.runtime.debugger.RemoteDebugger;
import com.fendenor.tafj.test.TestCaseJ24Int;
import com.fendenor.tafj.uid.UniqueID;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * Entry point for the T24toJava Runtime.
 */


public class trun extends jRunTime implements ConstantsSystem, Serializable
{
	private static final long serialVersionUID = -8479634695362649408L;
	
	/**
	 * General runtime logger; loggerTRun only records Started, Completed and Failed for each run.
	 */
	static Logger logger = LoggerFactory.getLogger("RUNTIME");
	static Logger loggerTRun = LoggerFactory.getLogger("TRUN");
	
	/**
	 * Set by parseArguments from the first non-option argument; run may strip a .tut/.tat suffix
	 * from it, and in test mode it may carry a "testcase." prefix.
	 */
	private String     programToCall = null;

	/**
	 * One jVar for each argument after the program name, in order; an empty array when the program
	 * takes no arguments.
	 */
	private Object[] argsForBasic = null;
	
	/**
	 * Path given with -basiccontext, with one surrounding quote removed from each end; when set,
	 * run loads jVars from this file and passes them to CALL_AT instead of using argsForBasic.
	 */
	String sBasicContext = null;
	
	/**
	 * Set by -test; makes run treat programToCall as a test file, a folder of tests, or a testcase
	 * name.
	 */
	boolean isTest = false;
	
	/**
	 * Set by -recurs; lets collectTestsToRun descend into subfolders.
	 */
	boolean recursTest = false;
	
	/**
	 * When true, only .tut files are picked up from test folders, and .tat files are skipped.
	 */
	boolean isComponentBuild = false;
	
	/**
	 * Read from the runtime property only in the -basiccontext branch of run.
	 */
	boolean JBCTRACERENABLED = false;


	/**
	 * Mutable holder so the anonymous event listener in run always sees the test file that is
	 * currently running, although its reference to the holder is final.
	 */
	class fileWrap
	{
		File file;
	}
	
	/**
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public int init(String[] args) throws Exception
	{
		
		// First pass: only -remote, -remoteClient and -basiccontext are consumed here, each with
		// its value(s); every other argument is kept in order in rest for later passes.
		int i = 0;
        String serverHost = null;
        int remoteMonitor = -1;

		List rest = new ArrayList();
        while (i < args.length)
        {
            if (args[  i].equals("-remote"))
            {
                // skips the option and its port value
                Integer.parseInt(args[++i]);
                // The parsed port is discarded, but a non-numeric value still throws
                // NumberFormatException out of init.
                i++;
            }
            else if(args[i].equals("-remoteClient")) {
            	i++;
            	serverHost = args[i++];
                remoteMonitor = Integer.parseInt(args[i++]);
            	
            }
            else if(args[i].equals("-basiccontext")) {
            	sBasicContext = args[++i];
            	++i;
            	
            	// Quotes are stripped because init(String) splits on whitespace only and does not
            	// remove them; a value such as "ctx.dat" arrives with its quote characters.
            	if(sBasicContext.startsWith("\"")) {
            		sBasicContext = sBasicContext.substring(1);
            	}
            	if(sBasicContext.endsWith("\"")) {
            		sBasicContext = sBasicContext.substring(0, sBasicContext.length() -1);
            	}
            }
            else
            {
                rest.add(args[i++]);
            }
        }

        String argsF[] = new String[rest.size()];
        argsF = (String[])rest.toArray(argsF);
		
		// Redirection happens only for a port above zero, so without -remoteClient the default of
		// -1 keeps the local console. After setOut and setIn, every later System.out print and
		// console read goes through the socket.
		if (remoteMonitor > 0)
        {
			System.out.print("Connecting on remote client console, " + serverHost + ":" + remoteMonitor + "...");
			try{
	            Socket toServer = new Socket(serverHost, remoteMonitor);
	            System.out.println(" [OK]");
	            System.setOut(new PrintStream(toServer.getOutputStream()));
	            System.setIn(toServer.getInputStream());
			}catch (ConnectException e1) {
				System.err.println("[ERROR]");
				System.err.println("Client Console not running on " + serverHost + " or not listening on " + remoteMonitor);
				System.out.println("Please ensure you started the clientconsole.");
				// Only ConnectException is handled here; other socket failures, such as an unknown
				// host, propagate out of init.
				return -1;
			}
        }
		
		//-- check if any debug commands
		
		int iDebug = -1;
		int iRun = -1;
		// The first -debug or -run wins because of the break, so at most one of the two indexes is
		// set and Math.max picks it.
		for (i=0;i<argsF.length;i++)
		{
			if (argsF[i].equals("-debug"))
			{
				iDebug = i;
				break;
			}
			else if (argsF[i].equals("-run"))
			{
				iRun = i;
				break;
			}
		}

		if (iDebug>= 0 || iRun >= 0)
		{
			i = Math.max(iDebug, iRun) + 1;
			String sHost = null;
			
			// The next argument is host:port or a bare port, for example "srv:9000" gives host
			// "srv" and port 9000, while "9000" leaves sHost null, which the log shows as
			// localhost.
			String suiHost = argsF[i];
			int iHost = suiHost.indexOf(':');
			int iNewDebugPort;
			if (iHost > 0)
			{
				sHost = suiHost.substring(0, iHost);
				iNewDebugPort = Integer.parseInt(suiHost.substring(iHost + 1));
			}
			else
			{
				iNewDebugPort = Integer.parseInt(suiHost);
			}
			if (logger.isDebugEnabled())
			{
				logger.debug("New RemoteDebugger instance : ");
				logger.debug("Host : " + (sHost != null ? sHost : "localhost"));
				logger.debug("Request Port : " + iNewDebugPort);
			}
			new RemoteDebugger(this, sHost, iNewDebugPort, iRun >= 0).start();
			// -1 tells main not to call run; the debugger started above drives the program
			// instead.
			return -1;
		}
		else
		{
			
			
			
			//-- normal start -> check for -b
	        if(argsF!=null)
			{
				for (i=0;i<argsF.length; i++)
				{
					if (argsF[i].equals("-b"))
					{
						// -b anywhere in the remaining arguments hands the whole argument list to
						// a background runner and also returns -1.
						BackgroundLauncher.start(new BackgroundRunner(argsF, true, null));
						return -1;
					}
				}
			}
			
			
			// -getid is removed before the system sees the arguments; afterwards the session id is
			// printed between UID tags so a calling process can read it from standard output.
			boolean getid = false;
			ArrayList alA = new ArrayList();
			for (String s : argsF)
			{
				if (s.equals("-getid"))
				{
					getid = true;
				}
				else
				{
					alA.add(s);
				}
			}
			argsF = (String[])alA.toArray(new String[0]); 
			StringBuffer sb = new StringBuffer();
			for (i=0;i<argsF.length;i++)
			{
				sb.append(argsF[i]).append(" ");
			}
			logger.info("starting : '" + sb.toString() + "'");
			int ret = initTAFJSystem(argsF, null);
			if (getid)
			{
				if (logger.isDebugEnabled()) logger.debug("Process ID : " + getSession().getSessionID());
				this.setIsBackground(false);
				System.out.println("<UID>" + getSession().getSessionID() + "</UID>");
			}
			return ret;
		}
	}


	public void setIsComponentBuild(boolean value)
	{
		isComponentBuild = value;
	}

	/**
	 * Splits on whitespace only, so a quoted value that contains spaces becomes several arguments.
	 */
	public void init(String s) throws Exception
    {
		StringTokenizer st = new StringTokenizer(s);
		String[] args = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			args[i++] = st.nextToken();
		}
		init(args);
    }
	
	/**
	 * @param oTest
	 */
	public void initTestCase(TestCaseJ24Int oTest)
	{
		// getSession() must already exist here, so this is called after a session has been created
		// or passed in.
		getSession().oTest = oTest;
	}
    
	/**
	 * @param session
	 * @param args
	 * @return
	 */
	public int initFromAS(jSession session, String[] args)
	{
		// Reuses the caller's session: there is no TAFJSystem.init and no -b handling, and the UID
		// line is always printed. super.init(session) comes before parseArguments because
		// parseArguments writes the command line into getSession().
		String sArgs = Arrays.asList(args).stream().collect(Collectors.joining(" "));
		logger.info("Starting trun : '{}'", sArgs);
		super.init(session);
		int ret = parseArguments(args);
		this.setIsBackground(false);
		System.out.println("<UID>" + getSession().getSessionID() + "</UID>");
		logger.info("trun process ID : {}", getSession().getSessionID());
		return ret;
	}
	
	/**
	 * @param args
	 * @param debuggerBridge
	 * @return
	 * @throws Exception
	 */
	public int initTAFJSystem(String[] args,  DebuggerBridge debuggerBridge) throws Exception
    {
    	// System init, background check and session creation happen only when arguments are
    	// present. With none, parseArguments prints the usage and returns -1.
    	int ret = 0;
    	if (args.length > 0)
    	{
    		
    		TAFJSystem.init(args, "RUNTIME");
    		
    		String sA = "";
    		if(args!=null)
    		{
	    		for(int i=0; i<args.length; i++)
	    		{
	    			if (args[i].equals("-b"))
	    			{
	    				// Returns 0 after handing off, unlike init, which returns -1 for -b; when
	    				// reached through init, -b has already been handled there.
	    				BackgroundLauncher.start(new BackgroundRunner(args, true, debuggerBridge));
	    				return 0;
	    			}
	    			// Builds the command line with a trailing space, for example "PROG A B ",
	    			// which is used as the new session's description and in the debug log.
	    			sA += args[i] + " ";
	    		}
    		}
    		if(getSession()==null)
    		{
    			// A session is created only once; a trunk reused for another run has its existing
    			// session reset instead.
    			super.createSession(debuggerBridge, sA);
    		}
    		else
    		{
    			getSession().reset();
    		}

    		printTitle();
    		printArgs(sA);
    	}
    	
		ret = parseArguments(args);
		if (ret == -1) return ret;
		// super.init runs only after a successful parse, so a usage error leaves the runtime
		// uninitialised.
		super.init(super.getSession());

		return ret;
    }
	
	
	/**
	 * Print information about this class.
	 */
	private void printTitle ()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("--------------------------------------------------------------------------------");
			logger.debug("Fendenor TAFJ Compiler/Runner");
			logger.debug("Version " + Version.getFull());
			logger.debug("Copyright (c) 2009-2018 FENDENOR. All rights reserved");
			logger.debug("--------------------------------------------------------------------------------");
		}
	}

	/**
	 * @param sArgs
	 */
	private void printArgs (String sArgs)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("--------------------------------------------------------------------------------");
			logger.debug(sArgs);
		}
	}
	

	
	/**
	 * @param s
	 * @return
	 */
	public int inArrayOptions(String s)
	{
		// Returns the option's index in this table, but also 0 when the option is not found, so an
		// unknown option is handled exactly like "h". "f" (4) has no case in parseArguments and
		// falls into its default branch.
		String[] s1 = { "h", "?", "help", "cf", "f", "test", "recurs"};
		for (int i=0; i<s1.length; i++)
		{
			if (s.equals(s1[i]))
				return i;
		}
		return 0;
	}
	
	/**
	 * @param _args
	 * @return
	 */
	private int parseArguments(String _args[])
	{
		// Options are read only until the first argument that does not start with '-'. That
		// argument and everything after it, dashes included, go into v unchanged. ret stays -1
		// until a program name is seen, so an argument list with options only ends in usage output
		// and -1.
		Vector v = new Vector();
		
		String args[] = _args;
		int arg = 0;
		int ret;

		ret = -1;

		boolean getoptopts = true;
		while( arg < args.length)
		{
			String s = args[arg++];

			if(getoptopts)
			{
				switch ( s.charAt(0) )
				{
				   default:
						v.add(s);
						ret =0;
						getoptopts = false;
						break;
				   case '-':
						switch (inArrayOptions(s.substring(1)))
						{
							
							case 5:		// "test" :
								isTest = true;
								break;
							
							case 6:
								recursTest = true;
	                            break;	
                            
							
							
							case 0: // "h"
							case 1: // "?"
						    case 2: // "help"
								for (int i =0;i<RUNNER_USAGE.length;i++){
									logger.info(RUNNER_USAGE[i]);
								}
								// Emptying args ends the while loop; ret is still -1, so the check
								// below prints the usage to standard output and returns -1.
								args = new String[0];
								break;
						    case 3: // "cf"
								 // Skips the value that follows -cf without using it.
								 arg++;
								break;
							default:
								for (int i =0;i<RUNNER_USAGE.length;i++){
									logger.info(RUNNER_USAGE[i]);
								}
								args = new String[0];
								// ret is always -1 here, because options are read only before any
								// program name has been found.
								return ret;
						}
						break;
				}
			}
			else
			{
				v.add(s);
				ret = 0;
			}
		}

		if (ret == 0) // OK
		{
			args = new String[v.size()];
			for (int i=0;i<v.size(); i++)
				args[i] = (String)v.elementAt(i);
		}

		if (ret == -1)
		{
			for (int i =0;i<RUNNER_USAGE.length;i++)

				System.out.println(RUNNER_USAGE[i]);
			args = new String[0];
			return ret;
		}

		if (args != null)
		{
			ret = 0;

			// Example: ["-test","MYTEST","X"] sets isTest and v=[MYTEST,X]. programToCall becomes
			// "testcase.MYTEST" unless a file named MYTEST exists, argsForBasic holds jVar X, and
			// the line arguments are "MYTEST X".
			programToCall = args[0]; 
			
			if(isTest) {
				File f = new File(programToCall);
				if(!f.exists()) {
					programToCall = "testcase." + programToCall;
				}
			}
			
			getSession().setLineArguments(args[0]);
			argsForBasic = new Object[args.length-1];

			for (arg=0; arg<args.length-1; arg++)
			{
				getSession().setLineArguments(getSession().getLineArguments() + " " +
					args[arg+1]);
				
				argsForBasic[arg] = jVarFactory.get(args[arg+1]);
			}
		}

		return ret;
	}
	
	/**
	 * Marks the session killed, stops coverage and ignores its errors, waits two seconds,
	 * unregisters the session and ends the JVM with status 0, so nothing after a call to this
	 * method runs.
	 */
	public void terminate()
	{
		if(logger.isDebugEnabled())logger.debug("Terminating ....");
		
		getSession().setIsKilled(true);

		if(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.coverage", false))
		{
			try
			{
				CodeCoverage.INSTANCE.stopTask();
			} catch (Exception e) {}
		}

		try
		{
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}


		getSession().unregisterSession();
		logger.debug("System.exit()");
		System.exit(0);
    }
	
	
	

	
	/**
	 * @param out
	 * @return
	 */
	public int run(PrintStream out)
	{
		
		// The listener added in the test branch sets the exit code, so the value sits in this
		// local holder object, whose final reference the anonymous class can capture.
		class IntValue
		{
			private int value = 0;
			
			private void setValue(int value)
			{
				this.value = value;
			}
			
			private int getValue()
			{
				return this.value;
			}
		}
		final IntValue retVal = new IntValue();
		
		
		super.init(super.getSession());

		if(logger.isDebugEnabled())logger.debug("Program to call : " + this.programToCall);
		
		boolean runningTut = false;
		// Suffixes are stripped only when the name is not an existing file. For example, "ABC.tut"
		// becomes "ABC" and marks the run as a .tut run, while ".tat" is stripped without that
		// flag.
		if(!new File(this.programToCall).exists()) {
			if(this.programToCall.endsWith(".tut")) {
				runningTut = true;
				this.programToCall = this.programToCall.substring(0, this.programToCall.length() - 4);
			}
			if(this.programToCall.endsWith(".tat")) {
				this.programToCall = this.programToCall.substring(0, this.programToCall.length() - 4);
			}
		}
		StringBuffer sbS = new StringBuffer(BasicConvert.convertName(this.programToCall));
		
		String pwd = null;

		// Builds "NAME arg1 arg2 ..." for the session command and the MDC "command" entry.
		for (int args =0; args<argsForBasic.length; args++)
		{
			sbS.append(' ').append(argsForBasic[args]);
			// For DBTOOLS the value following "-p" is remembered so it is masked with asterisks in
			// the logged "command" MDC entry and thread name.
			if (programToCall.equals("DBTOOLS") && sbS.toString().endsWith(" -p") && args < argsForBasic.length - 1)
				pwd = argsForBasic[args+1].toString();
		}
		
		// Kept so the thread's name can be restored in the finally block after masking.
		String threadName = Thread.currentThread().getName();

		getSession().setCommand(sbS.toString());
		if(pwd!=null) Thread.currentThread().setName(Thread.currentThread().getName().replace(pwd, "******"));
		
		// For ComponentBuilder threads, the name goes straight back to its unmasked value.
		if(threadName!=null && threadName.startsWith("ComponentBuilder"))
		{
			Thread.currentThread().setName(threadName);
		}
		if(pwd!=null) MDC.put("command", sbS.toString().replace(pwd, "******"));
		else MDC.put("command", sbS.toString());
		
		MDC.put("sessionId", String.valueOf(getSession().getSessionID()));

		try
		{
			
			super.raiseEvent(RuntimeEventListener.EVENT_TYPE.CREATION, new DebuggerEvent("launching"));

			
			loggerTRun.info("Started");
			
			if(sBasicContext!=null)
			{
				// With a saved context, the loaded values replace argsForBasic as the call's
				// arguments.
				jVar[] arr = ContextDumper.loadContext(new File(sBasicContext), session, null);
				
				JBCTRACERENABLED = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.jbc.tracer", false);
				if(JBCTRACERENABLED)
				{
					TracerFacade.getInstance().setTracer(programToCall);
				}
				super.CALL_AT(this.programToCall, arr);
			}
			else if(this.isTest) {
				
				final fileWrap holder = new fileWrap();
				
				// When move.bad.tut is set, failing test files are moved under that directory and
				// do not set the exit code to 1 in the listener; otherwise each failure prints
				// [ERROR] and sets it to 1.
				String moveBadTutPath = TAFJSystem.getInstance().getProperty("move.bad.tut");
				final boolean deleteBadTut = moveBadTutPath!=null;
				
				final File fMoveBadTutTo = moveBadTutPath!=null ? new File(moveBadTutPath) : null;
				if(fMoveBadTutTo!=null) fMoveBadTutTo.mkdirs();
				
				session.addRuntimeEventListener(new RuntimeEventListener() {
					public void eventOccured(jSession session, RuntimeEventListener.EVENT_TYPE eventType, RuntimeEvent event) 
					{
						if(eventType == EVENT_TYPE.ERROR)
						{
							if (deleteBadTut && holder.file != null)
				            {
				                if (holder.file.exists())
				                {
				                    logger.error("Deleting test : " + holder.file.getAbsolutePath());
				                    String filePath;
				                    try
				                    {
				                        filePath = holder.file.getCanonicalPath();
				                    }
				                    catch (IOException  e)
				                    {
				                        filePath = holder.file.getAbsolutePath();
				                    }
				                    int iPos = filePath.lastIndexOf(ConstantsOS.FILE_SEP);
				                    if (iPos >= 0)
				                    {
				                        iPos = filePath.lastIndexOf(ConstantsOS.FILE_SEP, iPos-1);
				                        if (iPos >= 0)
				                        {
				                            iPos = filePath.lastIndexOf(ConstantsOS.FILE_SEP, iPos-1);
				                            if (iPos >= 0)
				                            {
				                                if ((iPos = filePath.lastIndexOf(ConstantsOS.FILE_SEP, iPos-1)) >= 0)
				                                {
				                                    // Keeps the last five path components, the file and
				                                    // its four parent folders. For example,
				                                    // /w/x/b/c/d/e/t.tut is moved to
				                                    // <move.bad.tut>/b/c/d/e/t.tut.
				                                    String path = filePath.substring(filePath.lastIndexOf(ConstantsOS.FILE_SEP, iPos-1)+1);
				                                    File f = new File(fMoveBadTutTo, path);
				                                    f.getParentFile().mkdirs();
				                                    holder.file.renameTo(f);
				                                }
				                            }
				                        }
				                    }
				                }
				            }
				            else
				            {
				                retVal.setValue(1);
				                if(event instanceof AssertionEvent)
				                {
					                AssertionEvent assertionEvent = (AssertionEvent)event;
					                System.out.println("[ERROR] " + assertionEvent.getMessage());
				                }
				                else
				                {
				                	System.out.println("[ERROR] " + event.getStringEvent());
				                }
				            }
						}
						else if(eventType == EVENT_TYPE.ASSERTION)
						{
							if (event instanceof AssertionEvent)
				            {
								AssertionEvent assertionEvent = (AssertionEvent)event;
				                // Only assertions whose status is ERROR count; passing assertions
				                // are ignored.
				                if (assertionEvent.getStatus() == AssertionEvent.STATUS.ERROR)
				                {
				                    
				                    if (deleteBadTut && holder.file != null)
				                    {
				                        if (holder.file.exists())
				                        {
				                            logger.error("Deleting test : " + holder.file.getAbsolutePath());
				                            String filePath;
				                            try
				                            {
				                                filePath = holder.file.getCanonicalPath();
				                            }
				                            catch (IOException  e)
				                            {
				                                filePath = holder.file.getAbsolutePath();
				                            }
				                            int iPos = filePath.lastIndexOf(ConstantsOS.FILE_SEP);
				                            if (iPos >= 0)
				                            {
				                                iPos = filePath.lastIndexOf(ConstantsOS.FILE_SEP, iPos-1);
				                                if (iPos >= 0)
				                                {
				                                    iPos = filePath.lastIndexOf(ConstantsOS.FILE_SEP, iPos-1);
				                                    if (iPos >= 0)
				                                    {
				                                        if ((iPos = filePath.lastIndexOf(ConstantsOS.FILE_SEP, iPos-1)) >= 0)
				                                        {
				                                            String path = filePath.substring(filePath.lastIndexOf(ConstantsOS.FILE_SEP, iPos-1)+1);
				                                            File f = new File(fMoveBadTutTo, path);
				                                            f.getParentFile().mkdirs();
				                                            holder.file.renameTo(f);
				                                        }
				                                    }
				                                }
				                            }
				                        }
				                    }
				                    else
				                    {
				                        retVal.setValue(1);
				                        System.out.println("[ERROR] " + assertionEvent.getTestCase() + " : " + assertionEvent.getMessage());
				                    }
				                }
				           }
				        }
					}
				});

				
				// An existing path is run as one test file, or every test collected from the
				// folder. Any other name is run as a testcase program after a session reset.
				File f = new File(programToCall);
				if(f.exists()) {
					if(f.isDirectory()) {
						for(File file : getTestsToRun(f)) {
							holder.file = file;
							int ret = runTutFile(file, out, deleteBadTut);
							// retVal keeps the last nonzero result, so a failing test is not
							// hidden by later passing ones.
							if(ret!=0)
							{
								retVal.setValue(ret);
							}
						}
					}
					else {
						holder.file = f;
						int ret = runTutFile(f, out, deleteBadTut);
						if(ret!=0)
						{
							retVal.setValue(ret);
						}
					}
				}
				else {
					getSession().reset();
					getSession().setIsRunningTut(runningTut);
					int ret = RUN(out, programToCall);
					if(ret!=0)
					{
						retVal.setValue(ret);
					}

				}
			}
			else
			{
				
				// Plain run: the exit code is RUN's return value.
				retVal.setValue(RUN(out, programToCall));
			}

			loggerTRun.info("Completed");
		}
		catch (Exception e)
		{
			logger.error("Error.", e);
			loggerTRun.info("Failed");
			// Any exception escaping the program yields exit code 1.
			retVal.setValue(1);
		}
		finally
		{
			MDC.remove("command");
			MDC.remove("sessionId");

			logger.info("Program terminated. releasing ....");
			// Each cleanup step below has its own try block, so one failure does not skip the
			// later steps.
			super.raiseEvent(RuntimeEventListener.EVENT_TYPE.COMPLETION, new DebuggerEvent("terminated"));
			
			try
			{
				getSession().getStatisticsJIMI().closeFile();
			}
			catch ( Exception e )
			{
			}
			try
			{
				jMonitorClient.INSTANCE.removeSession(getSession());
			} catch (Exception e) {}
			try
			{
				if (getSession().getDB().getConductor().isConnected())
				{
					// An open transaction is aborted rather than committed; if none is open, only
					// the JIMI statistics are told to abort.
					if(session.getDB().getConductor().isTransactionStarted())
					{
						getSession().getDB().TRANSABORT(null, 3);
					}
					else
					{
						try
						{
							if (session.isJimiOn())
								session.getStatisticsJIMI().transabort();
						}
						catch (Exception e) {
							System.out.println("Error during ShutDownThread : "
									+ e.getMessage());
						}
					}
				}
			}
			catch (Exception e) {}
			try
			{
				if (getSession().getDB().getConductor().isConnected())
					getSession().getDB().RELEASE(null, null, 0);
			}
			catch ( Exception e ){}
			try
			{
				getSession().unregisterSession();
			} catch (Exception e) {}
			if(getSession()!=null && getSession().atVar!=null)
			{
	    		UniqueID.releasePortNum(getSession().atVar.nUserNo);
				
				// Math.abs keeps the stored number negative even if it already was, after its port
				// number has been released.
				getSession().atVar.nUserNo = -Math.abs(getSession().atVar.nUserNo);
			}

			if(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.coverage", false))
			{
				try
				{
					CodeCoverage.INSTANCE.flush();
				} catch (Exception e) {}
			}
			if(threadName!=null)
				Thread.currentThread().setName(threadName);
		}
		return retVal.getValue();
	}
	
	/**
	 * "abc.tut" or "abc.tat" becomes "testcase.abc"; any other name gives null, and runTutFile
	 * then returns -1.
	 */
	private String getTestName(File file) {
		if(file.getName().endsWith(".tut") || file.getName().endsWith(".tat")) {
			String name = file.getName();
			return "testcase." + name.substring(0, name.length() - 4);
		}
		return null;
	}
	
	/**
	 * Gathers files depth-first; the order within each folder is whatever listFiles returns, which
	 * Java does not guarantee.
	 */
	private List<File> getTestsToRun(File folder) {
		List<File> files = new ArrayList<File>();
		collectTestsToRun(folder, files);
		return files;
	}
	
	private void collectTestsToRun(File folder, List<File> files) {
		
		File[] folderFiles = folder.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File file) {
				if(file.isDirectory()) {
					if(recursTest) {
						return true;
					}
					return false;
				}
				if(isComponentBuild)
				{
					return file.getName().endsWith(".tut");
				}
				return file.getName().endsWith(".tut") || file.getName().endsWith(".tat");
			}
		});

		for(File file : folderFiles) {
			if(file.isDirectory()) {
				collectTestsToRun(file, files);
			}
			else {
				files.add(file);
			}
		}
	}
	
	/**
	 * Resets the session before each test so that state from one test does not carry into the
	 * next. Only .tut files set the running-tut flag.
	 */
	private int runTutFile(File file, PrintStream out, boolean deleteBadTut) {
		String t = getTestName(file);
		if(t!=null) {
			getSession().reset();
			if(file.getName().endsWith(".tut"))
			{
				getSession().setIsRunningTut(true);
			}
			
			String sDt = TAFJSystem.getInstance().getProperty("temn.tafj.utf.default.date", null);
			if(sDt!=null)
			{
				// Expects three slash-separated integers, year, then month, then day. Other part
				// counts are ignored without a message, and non-numeric parts are logged.
				String[] sDtA = sDt.split("/");
				if(sDtA.length==3)
				{
					try
					{
						int y = Integer.parseInt(sDtA[0]);
						int m = Integer.parseInt(sDtA[1]);
						int d = Integer.parseInt(sDtA[2]);
						getSession().setDate(y,m,d);
					}
					catch(Exception e) 
					{
						logger.error("Wrong date format in temn.tafj.utf.default.date=" + sDt);
					}
				}
			}
			sDt = TAFJSystem.getInstance().getProperty("temn.tafj.utf.default.time", null);
			if(sDt!=null)
			{
				// Expects hours:minutes:seconds; other part counts are ignored without a message.
				String[] sDtA = sDt.split(":");
				if(sDtA.length==3)
				{
					try
					{
						int h = Integer.parseInt(sDtA[0]);
						int mi = Integer.parseInt(sDtA[1]);
						int s = Integer.parseInt(sDtA[2]);
						getSession().setTime(h, mi, s);
					}
					catch(Exception e) 
					{
						logger.error("Wrong date format in temn.tafj.utf.default.time=" + sDt);
					}
				}
			}

			
			int ret = RUN(out, t);
			
			
			if(ret!=0) {
				logger.error("Ret value for '" + file.getAbsolutePath() + "' : " + ret);
			}
			return ret;
		}
		return -1;
	}
	
	/**
	 * Convenience form that sends the program's output stream to standard error.
	 */
	public int run()
	{
		return run(System.err);
	}
	
	
	
	/**
	 * @param args
	 */
	public static void main(String[] args)
	{
		// System init runs before -version and help are checked, and those two are recognised only
		// as the sole argument. When init returns nonzero, as for the debugger or -b, main returns
		// without calling System.exit and does not run the program itself.
		TAFJSystem.init(args, "RUNTIME");
		
		if (DefaultLogger.isDebugEnabled()) DefaultLogger.debug("Initialisation Done.");
		
		int ret = -1;
		
		if(args.length==1 && args[0].equalsIgnoreCase("-version"))
		{
			
			System.out.println(Version.getFull());
			System.exit(0);
		}
		if(args.length==1 && (args[0].equalsIgnoreCase("-h") || args[0].equalsIgnoreCase("-help") || args[0].equalsIgnoreCase("-?"))) 
		{
			for (int i =0;i<RUNNER_USAGE.length;i++)
				System.out.println(RUNNER_USAGE[i]);
			
			System.exit(0);
		}
		trun runner = new trun();
		try
		{
			ret = runner.init(args);
			if (ret == 0)
			{
				System.exit(runner.run());
			}
		} catch (Exception e) {
			logger.error("Errir while executing trun", e);
			e.printStackTrace();
			System.exit(1);
		}
	}

}
