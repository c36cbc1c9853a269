package com.fendenor.tafj.runtime.debugger.eclipse;

import com.fendenor.tafj.common.BasicCallStack;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.runtime.DebuggerEvent;
import com.fendenor.tafj.runtime.RuntimeEvent;
import com.fendenor.tafj.runtime.RuntimeEventListener;
import com.fendenor.tafj.runtime.debugger.DebuggerInterface;
import com.fendenor.tafj.runtime.debugger.IDebugListener;
import com.fendenor.tafj.runtime.jRunTime;

import java.util.HashMap;
import java.util.Vector;

/**
 * Bridges the runtime and the debugger: keeps known sessions by session ID and forwards debugger
 * events to every registered listener.
 */
public class DebuggerEventHandler implements DebuggerInterface, RuntimeEventListener {
    
    /**
     * Stays null until the first listener is added, so disconnectDebugger needs at least one
     * addDebugListener call first.
     */
    private Vector<IDebugListener> _listener = null;
    private HashMap<Integer, jSession> _knownSessions = new HashMap<>();

    

    /**
     * It is called by jRuntime when it wants to show itself,
     * in case of breakpoint or when stepping.
     * 
     * @param runtimeExecuted : the current runtime executing
     * @param variableId : the line reported with a breakpoint
     * @param debugableFileName : filename displayed in the monitor
     * @param programName : program name displayed in the monitor
     * @param isEnd            boolean to define at end of program
     * @return the debug command of the session (step into at end of program becomes 10)
     */
    @Override
    public int showCode(jRunTime runtimeExecuted, int variableId, String debugableFileName, String programName, boolean isEnd){
        


        // Command 8 is the resume/run command (disconnectDebugger resumes with 8), so reaching
        // here under it means a breakpoint was hit; any other command means a step.
        if (runtimeExecuted.getSession().getDebugCommand() == 8) {
            suspend("breakpoint "+variableId, runtimeExecuted.getSession());
        }
        else{
            suspend("step", runtimeExecuted.getSession());
        }

        // Read after suspend returns, so this is the command the client set through resume while
        // the session was suspended.
        int command = runtimeExecuted.getSession().getDebugCommand();
        // At end of program a command 6 is reported as 10, as the showCode contract describes.
        if ((isEnd) && (command == 6)) {
            command = 10;
        }
        
        return command;
    }  


    
    public BasicCallStack getCallStack(int sessionID) {

        jSession session = getSession(sessionID);
        if(session==null)
            return null;
        
        return session.getBasicCallStack();

    }

    
    /**
     * Only asks the session to break; the actual suspension happens when the runtime next calls
     * showCode.
     */
    public void suspend(int sessionID) {

        jSession session = getSession(sessionID);
        if(session==null)
            return;
        session.setNeedToBreak(true);

    }

    
    public void suspend(String info, jSession session) {
        // Resets the command to 0 before notifying listeners, so a resume issued in response is
        // not overwritten afterwards.
        session.setDebugCommand(0);
        
        RuntimeEvent event = new DebuggerEvent("suspended "+info);
        eventOccured(session, EVENT_TYPE.DEBUGGER, event);

        // keepMoving on the top runtime is expected to hold execution until resume calls
        // stopMoving on the same top runtime.
        jRunTime rti = session.getBasicCallStack().peek();
        if(rti != null) {
            rti.keepMoving();
        }
        
    }






    
    /**
     * A sessionID of -1 applies the command to every known session; an unknown ID does nothing at
     * all, not even an event.
     */
    public void resume(int command, int sessionID) {
        jSession session = null;
        
        if (sessionID == -1) { //all the sessions
            for (jSession knownSession : _knownSessions.values()) {
                knownSession.setDebugCommand(command);
            }
        }
        else {
            session = getSession(sessionID);
            if(session==null)
                return;
            session.setDebugCommand(command);
        }

        if(command == 8) {
            RuntimeEvent event = new DebuggerEvent("resumed client");
            // For the all-sessions case session is still null here, so listeners receive a null
            // session.
            eventOccured(session, EVENT_TYPE.DEBUGGER, event);
        }
        else {
            RuntimeEvent event = new DebuggerEvent("resumed step");
            eventOccured(session, EVENT_TYPE.DEBUGGER, event);
        }
        
        
        
        // A null session here means the -1 branch ran, since an unknown single ID has already
        // returned.
        if(session==null) {    //all the sessions
            for (jSession knownSession : _knownSessions.values()) {
                // Only this branch checks for an empty stack before peek; the single-session
                // branch calls peek directly.
                if(!knownSession.getBasicCallStack().isEmpty()) {
                    jRunTime rti = knownSession.getBasicCallStack().peek();
                    if(rti != null) {
                        rti.stopMoving();
                    }
                }
            }
        }
        else {
            jRunTime rti = session.getBasicCallStack().peek();
            if(rti != null) {
                rti.stopMoving();
            }
        }

        
    }


    public void addDebugListener(IDebugListener l) {
        
        if (_listener==null) _listener=new Vector<>();
        // Duplicates are ignored, so each listener receives each event once.
        if (_listener.contains(l)==false) _listener.add(l);
        
    }
    
    
    public void removeDebugListener(IDebugListener l) {
        
        if (_listener==null) return;
        int size = _listener.size();
        // Removes only the first match; breaking right after the remove keeps the loop from
        // running past the shrunken size.
        for (int i=0; i<size; i++){
            Object listenerObject = (Object) _listener.get(i);
            if (listenerObject.equals(l) == true) {
                _listener.remove(i);
                break;
            }
        }
    }
    


    

    @Override
    public void eventOccured(jSession session, EVENT_TYPE type, RuntimeEvent event ) {
        
        
        // Nothing to notify if no listener was ever added, because _listener starts as null.
        if (_listener == null) return;
        for (IDebugListener l : _listener) {
            l.eventOccured(session, type, event);
        }
    }

    
    @Override
    public void callStackChanged(BasicCallStack callstack) {
        
    }


    

    /**
     * Give a String representation of the content of a variable
     * 
     * @param sessionID
     * @param level - where the variable is defined
     * @param varName
     * @return the value, or null if it cannot be read
     */
    public String getVarValue(int sessionID, int level, String varName) {
        jRunTime rti = null;
        try {
            jSession session = getSession(sessionID);
            if(session == null) {
                return null;
            }
            // The ArrayIndexOutOfBoundsException catch below covers an out-of-range level, leaving
            // rti null.
            rti=getRuntime(session, level);
        }
        catch(ArrayIndexOutOfBoundsException ex) {
            // unknown level: no runtime
        }
        
        if(rti!=null) {
            try {
                // Any failure in reading the variable is swallowed and reported as null.
                return rti.getVarValue(varName);
            }
            catch(Exception e) {}
        }

        return null;
    }
    


    

    /**
     * Set a new value for a variable, knowing it's name and level
     * 
     * @param sessionID
     * @param level - where the variable is defined
     * @param varName
     * @param newValue
     * @return the result of the runtime, null otherwise
     */
    public String setVarValue(int sessionID, int level, String varName, String newValue) {
        jRunTime rti = null;
        try {
            jSession session = getSession(sessionID);
            if(session == null) {
                return null;
            }
            rti=getRuntime(session, level);
        }
        catch(ArrayIndexOutOfBoundsException ex) {
            // unknown level: no runtime
        }
        
        if(rti!=null) {
            try {
                // Failures are swallowed, so null means the session, level or variable was not
                // usable, or the set failed.
                return rti.setVarValue(varName, newValue);
            }
            catch(Exception e) {}
        }
        return null;
    }

    
    /// jSession management ///

    @Override
    public void registerSession(jSession session) {
        // A session ID already registered keeps its first session, and no second creation event is
        // sent.
        if (!_knownSessions.containsKey(session.getSessionID())) {
            _knownSessions.put(session.getSessionID(),session);
            
            RuntimeEvent event = new DebuggerEvent("sessioncreated");
            eventOccured(session, EVENT_TYPE.CREATION, event);
        }
    }

    /**
     * Disconnect the debugger and resume the program
     */
    public void disconnectDebugger() {
        // Resumes every session with the run command before the listeners are dropped, so the
        // "resumed client" event still reaches them.
        resume(8, -1);
        
        for (jSession session : _knownSessions.values()) {
            // Clearing inside the loop just repeats the same clear; with no sessions the listeners
            // are not cleared at all.
            _listener.clear();
            session.setIsRemoteDebugger(false);
        }
       
    }

    
    @Override
    public void unRegisterSession(jSession session) {
        // The map entry is what counts; a second unregister finds nothing and sends no termination
        // event.
        session = _knownSessions.remove(session.getSessionID());
        // check if session is already removed
        if (session != null) {
            session.setIsRemoteDebugger(false);
            RuntimeEvent event = new DebuggerEvent("sessionterminated");
            eventOccured(session, EVENT_TYPE.COMPLETION, event);
        }
    }
    
    
    public jSession getSession(int sessionID) {

        return _knownSessions.get(sessionID);
        
    }
    
    
    /**
     * 
     * 
     * @param session
     * @param level - index in the call stack
     * @return the runtime at this level, null if not found
     */
    public jRunTime getRuntime(jSession session, int level) {

        jRunTime rti = null;

        try {
            if(session == null) {
                return null;
            }
            // level is the index in the session's call stack; an out-of-range index ends up as
            // null.
            rti = session.getBasicCallStack().get(level);
        }
        catch(ArrayIndexOutOfBoundsException ex) {
            // unknown level: no runtime
        }

        return rti;

    }

    
}
