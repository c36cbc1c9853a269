/*
 * Links the BASIC runtime to a remote debugger front end over a duplex connection. Commands arrive
 * through RemoteDebuggerCommandHandler, which calls process. process dispatches on the command
 * name: it starts the program, edits breakpoints, resumes or steps sessions through the current
 * DebuggerEventHandler, and reads variables or evaluates expressions through a generated class.
 * Runtime events go the other way: DebuggerEventHandler calls eventOccured, and
 * RemoteDebuggerEventHandler sends them back. Every bridge this class attaches shares one
 * breakpoint map. The thread itself only announces ready and then waits until the connection
 * terminates.
 */
package com.fendenor.tafj.runtime.debugger;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.ExpressionCompiler;
import com.fendenor.tafj.common.BasicCallStack;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.listener.IBasicOutputListener;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.io.DuplexClient;
import com.fendenor.tafj.io.DuplexConnection;
import com.fendenor.tafj.io.DuplexOutput;
import com.fendenor.tafj.runtime.ContextDumper;
import com.fendenor.tafj.runtime.RuntimeEvent;
import com.fendenor.tafj.runtime.RuntimeEventListener;
import com.fendenor.tafj.runtime.debugger.eclipse.DebuggerEventHandler;
import com.fendenor.tafj.runtime.jRunTime;
import com.fendenor.tafj.runtime.trun;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteDebugger extends Thread implements IDebugCommandListener,IDebugListener {
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	/**
	 * Gets the connection's questions and messages and hands each command to process.
	 */
	private RemoteDebuggerCommandHandler _commandHandler=null;
	/**
	 * Sends the ready notice and runtime events back over the connection.
	 */
	private RemoteDebuggerEventHandler _eventHandler=null;
	
	/**
	 * initiateDebugger and the start command replace it with a new instance, and disconnect sets
	 * it to null. Later commands always use whichever instance is current.
	 */
	private DebuggerEventHandler _debugger=null;
	/**
	 * Bridges given the shared breakpoint map. Each add, remove or walk locks the vector itself,
	 * so disconnect can reach every bridge.
	 */
	private final Vector<DebuggerBridge> _bridges=new Vector<DebuggerBridge>();
	/**
	 * Polled by the program thread that start creates. start clears it before creating that
	 * thread. While it is still set, resume clears it instead of resuming the debugger.
	 */
	private boolean bWaitingForGo=true;
	private jRunTime _runner=null;
	private DebugClassGenerator dbcg=new DebugClassGenerator();
	private ExpressionCompiler expressionCompiler=new ExpressionCompiler();
	
	/**
	 * When true, process answers every command except start, ready, terminated and getresult with
	 * an "ignored" reply. Breakpoints, stepping, inspection and exit are then unavailable.
	 */
	private final boolean runMode;
	
	/**
	 * Separates the fields of one frame in the stack reply; frames themselves are joined by '#'.
	 */
	private static String SEP=Character.toString((char)30);
	private DuplexConnection connection=null;
	/**
	 * Sends each piece of program output to the front end as a DuplexOutput; attachSession adds it
	 * to each attached session's IO.
	 */
	private IBasicOutputListener outputRedirection = null;
	
	/**
	 * ready notifies only the first listener; disconnect notifies all of them.
	 */
	final Vector<DebuggerListener> _debuggerListeners = new Vector<DebuggerListener>();

	/**
	 * Maps a BASIC program name to its breakpoint lines. removeBreakPoint drops an entry once its
	 * last line is gone, so a present entry is never empty.
	 */
	private ConcurrentHashMap<String,Vector<Integer>> _hmBreakPoints = new ConcurrentHashMap<String,Vector<Integer>>();
	
	/**
	 * Tries to connect up to ten times, sleeping 2 s after each failure, so giving up takes about
	 * 20 s. On failure the connection and all handlers stay null: run then returns at once and
	 * initiateDebugger returns null. A null oRun is replaced with a new trun.
	 */
	public RemoteDebugger(trun oRun,String hostName, int port, boolean _runMode) {
		this._runner=oRun==null?new trun():oRun;
		boolean b=false;
		DuplexClient dc= new DuplexClient(hostName, port);
		int i=1;
		while(i<=10){
			 try {
				dc.connect();
				b=true;
				break;
			} catch (IOException e2) {
				System.out.println("Failed to connect to Eclipse environment. Retrying ... (" + i + ")");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					// Do nothing - Continue loop
				}
			}
			 i++;
		}
		runMode=_runMode;
		if(b==false){
			connection=null;
			_debugger=null;
			System.out.println("Failed to connect to Eclipse environment. Abandoning");
			outputRedirection=null;
			_commandHandler=null;
			_eventHandler=null;
		}
		else{
			initialise(dc);
		}
	}

	/**
	 * Uses a connection that is already open, in debug mode, with no runner until initiateDebugger
	 * supplies one. Because bWaitingForGo starts cleared, resume goes straight to the debugger.
	 */
	public RemoteDebugger(DuplexConnection dc){
		runMode=false;
		bWaitingForGo=false;
		this._runner=null;
		initialise(dc);
	}
	
	/**
	 * Makes the command handler both the question listener and a message listener of the
	 * connection, with this object as its command listener. Runtime events from the new
	 * DebuggerEventHandler come back through eventOccured.
	 */
	private void initialise(DuplexConnection dc){
		connection=dc;
		_commandHandler=new RemoteDebuggerCommandHandler(dc);
		_commandHandler.addCommandListener(this);
		dc.setQuestionListener(_commandHandler);
		dc.addMessageListener(_commandHandler);

		_eventHandler = new RemoteDebuggerEventHandler(dc);
		// Must run before the thread is started, because Thread.setDaemon throws on a live thread.
		setDaemon(true);
		outputRedirection= new IBasicOutputListener(){
			
			@Override
			public void outputReady(String s,boolean b) throws Exception{
				connection.send(new DuplexOutput(s));
			}
			
		};

		_debugger = new DebuggerEventHandler();
		_debugger.addDebugListener(this);
		
	}
	
	/**
	 * Returns at once if the connection was never made. Otherwise it sends ready and then checks
	 * every 500 ms until the connection terminates.
	 */
	public void run(){
		if(_eventHandler==null){
			return;
		}
		if(logger.isDebugEnabled()){		
			logger.debug("New Remote Debugger ....");
			logger.debug("Starting CommandHandler ....");
		}
		_eventHandler.sendReady();
		while(connection==null || !connection.isTerminated()){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}
	
	public void addDebuggerListener(DebuggerListener oListener) {
		_debuggerListeners.add(oListener);
	}

	public void removeDebuggerListener(DebuggerListener oListener) {
		_debuggerListeners.remove(oListener);
	}

	
	/**
	 * Does nothing if the session has no bridge. Otherwise it sends the session's output to the
	 * front end and points the bridge at the current handler, creating one if disconnect cleared
	 * it. It also gives the bridge the shared breakpoints, then registers the session with the
	 * handler.
	 */
	public void attachSession(jSession session){
		DebuggerBridge bridge=session.getDebugger();
		if(bridge!=null){
			session.setIsRemoteDebugger(true);
			session.getIO().addOutputListener(outputRedirection, false);

			if(_debugger==null){
				_debugger = new DebuggerEventHandler();
				_debugger.addDebugListener(this);
			}

			bridge.setDebugger(_debugger);
			bridge.setCentralizedBreakPoints(_hmBreakPoints);
			
			synchronized(_bridges){
				_bridges.add(bridge);
			}
			_debugger.registerSession(session);
		}
	}

	/**
	 * Returns null without a connection. Otherwise it records the runner and, when the session has
	 * a bridge, installs a new handler, so later commands go to it. Program output is added as a
	 * listener on the runner, not on the session IO.
	 */
	public DebuggerBridge initiateDebugger(jRunTime oRunner){
		if(connection==null){
			return null;
		}
		_runner=oRunner;
		DebuggerBridge bridge=oRunner.getSession().getDebugger();
		if(bridge!=null){
			_debugger=new DebuggerEventHandler();
			_debugger.addDebugListener(this);
			bridge.setDebugger(_debugger);
			bridge.setCentralizedBreakPoints(_hmBreakPoints);
			oRunner.getSession().setIsRemoteDebugger(true);
			bridge.registerSession(oRunner.getSession());
			oRunner.addOutputListener(new IBasicOutputListener(){
				@Override
				public void outputReady(String s,boolean b) throws Exception{
					connection.send(new DuplexOutput(s));
				}
			},false);
		}
		if(bridge!=null){
			synchronized(_bridges){
				_bridges.add(bridge);
			}
		}
		return bridge;
	}

	
	/**
	 * Dispatches one command by its name; most branches reply on the event and return. Order
	 * matters here. start, ready and terminated come before the run-mode check, and getresult is
	 * answered even in run mode. An expr get that finds no variable falls through to the
	 * back_to_expr block with the same param.
	 */
	public void process(RemoteDebuggerCommandEvent evt) {
		String command=evt.getCommand();
		String param=evt.getParam();
		if(logger.isDebugEnabled()){		
			logger.debug("process : " + command + " Param : " + param);
		}
		// param holds the program arguments. If the first token is -debug or -run, a new handler
		// and bridge are created, and the runtime gets the remaining tokens. Example: -debug PROG
		// "a b" gives args PROG and "a b". Any other first token passes every token to init.
		if(command.equals("start")){
			final trun trunner=(trun)_runner;
			DebuggerBridge finalBridge=null;
			try{
				String[] args;
				args=split(param,false);
				if(args.length>0 && (args[0].equals("-debug") || args[0].equals("-run"))){
					_debugger = new DebuggerEventHandler();
					_debugger.addDebugListener(this);
					finalBridge=new DebuggerBridge(_debugger);
					finalBridge.setCentralizedBreakPoints(_hmBreakPoints);
					synchronized(_bridges){
						_bridges.add(finalBridge);
					}
					args=split(param,true);
					// The new bridge is passed in only when no session exists yet; init is given
					// just the arguments.
					if(trunner.getSession()==null){
						trunner.initTAFJSystem(args,finalBridge);
					}
					else{
						trunner.init(args);
					}
				}
				else{
					trunner.init(args);
				}
				// The ok reply is sent before the program thread starts.
				bWaitingForGo=false;
				evt.reply("ok");
				final DebuggerBridge threadBridge=finalBridge;
				// Runs the program on its own thread, so the command handler is not blocked during
				// the run. When the program ends, the session is unregistered and the bridge is
				// taken off the shared list.
				new Thread(){
					public void run(){
						while(bWaitingForGo){
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						trunner.getSession().reset();
						trunner.getSession().setIsRemoteDebugger(true);
						trunner.run();
						trunner.getSession().unregisterSession();
						if(threadBridge!=null){
							threadBridge.unRegisterSession(trunner.getSession());
							synchronized(_bridges){
								_bridges.remove(threadBridge);
							}
						}
					}
					
				}.start();
				
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
			// Blocks the command thread, checking every 100 ms, until the session id is
			// non-negative. Only then is the session registered with the new bridge.
			while(((trun)_runner).getSession().getSessionID()<0){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(logger.isDebugEnabled()){
				logger.debug("raiseEvent : sessioncreated  Param : " + trunner.getSession().getSessionID());
			}
			if(finalBridge != null){
				finalBridge.registerSession(trunner.getSession());
			}
			return;			
		}
		else if(command.startsWith("ready")){
			for (DebuggerListener oListener : _debuggerListeners) {
				oListener.ready();
				break;
			}
			return;
		}
		else if(command.startsWith("terminated")){
			System.out.println("exit(0)");
			return;
		}
		if(command.equals("getresult")) {
			evt.reply("<result>TODO</result>");
			return;
		} else if(runMode){
			evt.reply("Ignored as in '-run' mode");
			return;
		} else if(command.startsWith("setbreakpoint")){
			if(!runMode) {
				String[] args=split(param,false);
				jRunTime brp = new jRunTime();
				brp.setBASICName(args[0]);
				addBreakPoint(brp, Integer.parseInt(args[1]));
				evt.reply("ok");
			}
			return;
		}
		else if(command.startsWith("disconnect")){
			_hmBreakPoints.clear();
			synchronized(_bridges){
				for (DebuggerBridge bridge : _bridges) {
					bridge.disconnectDebugger();
				}
			}
			_debugger.disconnectDebugger();
			_debugger=null;
			synchronized(_bridges){
				_bridges.clear();
			}
			_runner=null;
			for (DebuggerListener oListener : _debuggerListeners) {
				oListener.debuggerDisconnected();
			}
			evt.reply("ok");
			return;
		}
		else if(command.startsWith("clear")){
			String[] args=split(param,false);
			jRunTime brp = new jRunTime();
			brp.setBASICName(args[0]);
			removeBreakPoint(brp, Integer.parseInt(args[1]));
			evt.reply("ok");
			return;			
		}
		else if(command.startsWith("stack")){
			BasicCallStack lstStack=_debugger.getCallStack(evt.getSessionId());
			if(lstStack==null){
				evt.reply(null);
			}
			else{
				Enumeration stack=lstStack.elements();
				jRunTime brp=null;
				StringBuffer sb=null;
				while(stack.hasMoreElements()){
					if(sb==null){
						sb=new StringBuffer();
					}
					else{
						sb.append("#");
					}
					brp=(jRunTime)stack.nextElement(); 
					// Frame layout: path with '\' turned to '/', SEP, current line, SEP, current
					// file, SEP, BASIC name, then SEP and each getVarList entry. Two frames give
					// "p1 SEP 10 SEP f1 SEP A ... # p2 ...".
					sb.append(brp.getPathFileNameBasic().replace("\\", "/")).append(SEP).append(brp.getCurrentLine()).append(SEP).append(brp.getCurrentFile()).append(SEP).append(brp.getBASICName());
					
					String[] vars=brp.getVarList();
					if(vars!=null){
						for (String v : vars) {
							sb=sb.append(SEP).append(v);
						}
					}
				}
				if(sb==null){
					evt.reply(null);
				}
				else{
					evt.reply(sb.toString());
				}
			}
			return;			
		}
		else if(command.startsWith("resume")){
			if(bWaitingForGo){
				bWaitingForGo=false;
			}
			else{
				_debugger.resume(8,evt.getSessionId());
			}
			evt.reply("ok");
			return;			
		}
		else if(command.startsWith("step")){
			if(param.endsWith("over")){
				_debugger.resume(6,evt.getSessionId());
			}
			else if(param.endsWith("into")){
				_debugger.resume(5,evt.getSessionId());
			}
			else if(param.endsWith("out")){
				_debugger.resume(7,evt.getSessionId());
			}
			evt.reply("ok");
			return;			
		}
		else if(command.startsWith("var") || command.startsWith("expr")){
			StringTokenizer stok=new StringTokenizer(param," ");
			boolean b=stok.nextToken().equals("get");
			int stackPos=0;
			try{
				stackPos=Integer.parseInt(stok.nextToken());
			}catch(NumberFormatException e){
				// do nothing
			}
			String name=stok.nextToken();
			String value="N/A";
			if(!b){
				value=stok.nextToken();
				while(stok.hasMoreTokens()){
					value=value.concat(" ").concat(stok.nextToken());
				}
				value=_debugger.setVarValue(evt.getSessionId(), stackPos, name, value);
				evt.reply(value);
				return;
			}
			else{
				//Remove "[" and "]"
				if(name.startsWith("[") && name.endsWith("]")){
					name=name.substring(1,name.length()-1);
				}
				value=_debugger.getVarValue(evt.getSessionId(), stackPos, name);
				// For expr, a null or N/A value means the name is not a plain variable. command is
				// then rewritten, so control leaves this chain and enters the back_to_expr block.
				// For var, null is answered as N/A.
				if (command.startsWith("expr") && (value == null || value.equals("N/A"))) {
					command="back_to_expr";
					if(logger.isDebugEnabled()){
						logger.debug("Not a valid variable. Go to Expressions.");
					}
				}
				else if(value==null){
					value="N/A";
					evt.reply(value);
					return;
				}
				else{
					evt.reply(value);
					return;
				}
			}
		}
		
		// Evaluates the text between the first '[' and the last ']' of param in the frame at
		// stackPos. Example: "get 1 [A+B]" evaluates A+B one frame down. The expression is
		// compiled against that frame's variables and components, and a generated class runs it.
		// Its getExpressionValue result is the reply; every failure path replies N/A.
		if (command.startsWith("back_to_expr")) {
			StringTokenizer stok = new StringTokenizer(param, " ");
			boolean b = stok.nextToken().equals("get");
			int stackPos = 0;
			try {
				stackPos = Integer.parseInt(stok.nextToken());
			} catch (NumberFormatException e) {
				// do nothing
			}
			
			if (b) {
				int position = param.indexOf("[");
				int position2 = param.lastIndexOf("]");

				if(position > -1 && position2 > position){										
				String expression = param.substring(position+1, position2);
				
				jSession session = _debugger.getSession(evt.getSessionId());
				if (session==null){
					// Uses the runner's session when the handler does not know this session id.
					session = _runner.getSession();
				}
				
				jRunTime runner = _debugger.getRuntime(session,stackPos);
				
				if(runner == null){
					evt.reply("N/A");
				}
				else{
					boolean directFieldAccess = dbcg.directFieldAccess(runner);
					
					String executableExpression = expressionCompiler
							.getRunnableExpression(expression,
									runner.getVarList(),
									runner.getComponentList(),
									directFieldAccess);
					
					if(logger.isDebugEnabled()){
						logger.debug("Executable expression:" + executableExpression);
					}
					
					if (executableExpression != null) {
						// The generated class is named from the frame's toString plus ".cl"
						// through BasicConvert.convertName.
						String className = BasicConvert.convertName(runner.toString()+".cl");
						
						jRunTime expressionExecutor = dbcg.getInstance(className,
								executableExpression, session);
						if (expressionExecutor != null) {
							try {
								String value = expressionExecutor.getExpressionValue(runner);
								evt.reply(value);
								
								if(logger.isDebugEnabled()){
									logger.debug("reply " + value + " to " + command);
								}
							} catch (Exception error) {
								if (logger.isDebugEnabled()) {
									logger.debug("Error while invoking getExpressionValue");
									logger.debug(error.getMessage());
								}
								evt.reply("N/A");
							}
						} else {
							if (logger.isDebugEnabled()) {
								logger.debug("No expression executor found");
							}
							evt.reply("N/A");
						}
					}
					else{
						if (logger.isDebugEnabled()) {
							logger.debug("No runnable expression found");
						}
						evt.reply("N/A");
					}
				}
			}
			else{
				if (logger.isDebugEnabled()) {
					logger.debug("Malformed expression should be [exp]");
				}
				evt.reply("N/A");
			}
			}
			else{
				if (logger.isDebugEnabled()) {
					logger.debug("expression could only be get");
				}
				evt.reply("N/A");
			}
			return;
		}
		
		// Sends no reply.
		if(command.startsWith("suspend")){
			_debugger.suspend(evt.getSessionId());
			return;
		}
		// A relative path is resolved against TAFJSystem.findHome(). The top stack frame's session
		// and parameters are dumped and written to that file.
		if(command.startsWith("savecontext")){
			File f=new File(param);
			if(!f.isAbsolute()){
				f=new File(TAFJSystem.findHome(),param);
			}
			BasicCallStack lstStack=_debugger.getCallStack(evt.getSessionId());
			jRunTime runtime=lstStack.peek();
			if (runtime != null) {
				byte[] array = ContextDumper.getCurrentContext(
						runtime.getSession(), runtime.getParams());
				try {
					ContextDumper.saveContext(f, array);
					evt.reply("ok");
				} catch (Exception e) {
					e.printStackTrace();
					evt.reply("error " + e.getMessage());
				}
			} 
			else {
				evt.reply("No runtime avalable.");
			}
			return;			
		}
		else if (command.equals("exit")) {
			if(_runner instanceof trun){
				_eventHandler.raiseEvent(
						_debugger.getSession(evt.getSessionId()),
						RuntimeEventListener.EVENT_TYPE.COMPLETION, 
						"terminated");
	
				connection.terminate();
				
				trun runner=(trun)_runner;
				runner.terminate();
			}
		}
		else{
			evt.reply("not understood : '" + command + "'");
		}
	}

	/**
	 * Splits on spaces and joins the tokens from one starting with a double quote to one ending
	 * with it into a single argument, without the quotes. With skipFirst, the first token is
	 * dropped, and one token or none gives { "" }. Text whose quote never closes is never added.
	 */
	private String[] split(String s,boolean skipFirst) {
		ArrayList<String> alArgs=new ArrayList<String>();
		StringTokenizer stok=new StringTokenizer(s," ");
		int count=stok.countTokens();
		if(skipFirst){
			if(count<=1){
				return new String[]{""};
			}
			else{
				stok.nextToken();
				count--;
			}
		}
		boolean quoted=false;
		String currParam=null;
		String currToken=null;
		for (int i = 0; i < count; i++) {
			currToken=stok.nextToken();
			if(currToken.startsWith("\"")){
				quoted=true;
				currToken=currToken.substring(1);
			} 
			if(currToken.endsWith("\"")){
				quoted=false;
				currToken=currToken.substring(0,currToken.length()-1);
			}
			
			if (currParam == null) {
				currParam = currToken;
			} else {
				currParam = currParam.concat(" ").concat(currToken);
			}

			if(!quoted){
				alArgs.add(currParam);
				currParam=null;
			}
		}
		return alArgs.toArray(new String[] {});
	}
	
	public void addBreakPoint(jRunTime bp, int iLine) {
		String basicName=bp.getBASICName();
		Vector<Integer> lines = _hmBreakPoints.get(basicName);
		if (lines == null) {
			lines = new Vector<Integer>();
			_hmBreakPoints.put(basicName,lines);
		}
		lines.add(iLine);
	}

	/**
	 * Removes the first matching Integer by value, not by index. Emptying the list removes the
	 * program's entry.
	 */
	public void removeBreakPoint(jRunTime bp, int iLine) {
		String basicName=bp.getBASICName();
		Vector<Integer> lines = _hmBreakPoints.get(basicName);
		if (lines != null) {
			lines.remove(Integer.valueOf(iLine));
			if(lines.size()==0){
				_hmBreakPoints.remove(basicName);
			}
		}
	}

	/**
	 * Forwards the event as its string form through the event handler.
	 */
	public void eventOccured(jSession session, RuntimeEventListener.EVENT_TYPE iEventType, RuntimeEvent oEvent) {
		_eventHandler.raiseEvent(session,iEventType,oEvent.getStringEvent());
	}
}
