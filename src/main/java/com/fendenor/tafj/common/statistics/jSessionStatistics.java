/*
 * Records a session's runtime events as text lines in a per-session JIMI statistics stream, keeps
 * rolling counters for file, lock, JMS and call activity, and can profile BASIC subroutines. The
 * constructor reads the JIMI property and, when it is 1, initialize opens the session file under
 * the configured directory. Each event method checks the master switch, any category switch and
 * the open stream, then writes marker, value and stack fields and ends the line. write, delete,
 * transtart and transend also pass through to the superclass, and transend copies its buffered
 * output into the stream. pushToCallStack and popFromCallStack keep the call stack that every
 * record reports, and drive the profiling ticks in a map that is locked on itself and exposed as a
 * map, an MBean table and a CSV file.
 */
package com.fendenor.tafj.common.statistics;

import com.fendenor.tafj.common.BasicCallStack;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyJIMI;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.BasicProfiling;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

import org.apache.log4j.Logger;

/**
 * This class is responsible of Logging events in a TAFJ session
 * 
 * Events are written as byte arrays to a StatisticsOutputStream (the JIMI file of the session).
 * 
 * This class is also a container for profiling informations. It exposes them as a map, as a {@link TabularData}
 * and as a CSV dump.
 */
public class jSessionStatistics extends jSessionTransactionStatistics {

   static final Logger               logger                           = Logger.getLogger("RUNTIME");

   /**
    * Owning session: supplies USERNO for the default log name, the UID for CSV dump names, and the
    * debugger flag that decides whether full stack frames are written.
    */
   private final jSession            _session;
   /**
    * Incremented only by incPathLength and never reset in this class; its current value goes into
    * the PATHLENGTH field of every record.
    */
   private long                      _lPathLength                     = 0;
   private final Date                _CreationDate                    = new Date();
   private SimpleDateFormat          dateFormat                       = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");

   /**
    * Read once, when the object is built: 1 turns tracing on at construction, -1 locks it so
    * setEnabled only logs a warning, and any other value starts disabled but can be changed.
    */
   private int                       _iEnabled                        = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.jimi.on", ConstantsKeyJIMI.DEFAULT_JIMI_ON);
   /**
    * Master switch checked first by every event method; while it is false nothing is written and
    * the superclass write, delete and transaction hooks are not reached either.
    */
   private boolean                   _bEnabled                        = false;
   /**
    * Category switches are read on each event: call and callReturn use _bTraceCall, fileLock,
    * fileUnlock and release share _bTraceLocks, and write and delete share _bTraceWrite.
    */
   private boolean                   _bTraceCall                      = true;
   private boolean                   _bTraceRead                      = true;
   private boolean                   _bTraceWrite                     = true;
   private boolean                   _bHoldIO                         = true;
   private boolean                   _bTraceOpen                      = true;
   private boolean                   _bTracePerform                   = true;
   private boolean                   _bTraceLocks                     = true;
   private boolean                   _bTraceSelect                    = true;
   private boolean                   _bTraceTrans                     = true;

   /**
    * The TimeAverageCounter fields count operations and are read through getCount and
    * getTotalCount; the DeltaTimeAverageCounter fields take elapsed times through inc(long) and
    * are read back as an int by the matching average getters.
    */
   private final TimeAverageCounter       tacLocks                         = new TimeAverageCounter(60);
   private final DeltaTimeAverageCounter  tacLockLockTime                  = new DeltaTimeAverageCounter(100);
   private final DeltaTimeAverageCounter  tacLockReleaseTime               = new DeltaTimeAverageCounter(100);
   private final DeltaTimeAverageCounter  tacLockTransactionReleaseTime    = new DeltaTimeAverageCounter(100);
   private final TimeAverageCounter       tacLocked                        = new TimeAverageCounter(60);
   private final DeltaTimeAverageCounter  tacJMSSendReplyTime              = new DeltaTimeAverageCounter(100);
   private final DeltaTimeAverageCounter  tacJMSCreateProducer             = new DeltaTimeAverageCounter(100);
   private final TimeAverageCounter       tacOpen                          = new TimeAverageCounter(60);
   private final DeltaTimeAverageCounter  tacOpenTime                      = new DeltaTimeAverageCounter(100);
   private final TimeAverageCounter       tacRead                          = new TimeAverageCounter(60);
   private final DeltaTimeAverageCounter  tacReadTime                      = new DeltaTimeAverageCounter(100);
   private final TimeAverageCounter       tacWrite                         = new TimeAverageCounter(60);
   private final DeltaTimeAverageCounter  tacWriteTime                     = new DeltaTimeAverageCounter(100);
   private final TimeAverageCounter       tacDelete                        = new TimeAverageCounter(60);
   private final DeltaTimeAverageCounter  tacDeleteTime                    = new DeltaTimeAverageCounter(100);
   private final TimeAverageCounter       tacInput                         = new TimeAverageCounter(60);
   private final DeltaTimeAverageCounter  tacInputTime                     = new DeltaTimeAverageCounter(100);
   private final TimeAverageCounter       tacClearFile                     = new TimeAverageCounter(60);
   private final DeltaTimeAverageCounter  tacClearFileTime                 = new DeltaTimeAverageCounter(100);
   private final TimeAverageCounter       tacCall                          = new TimeAverageCounter(60);
   private final TimeAverageCounter       tacPerform                       = new TimeAverageCounter(60);
   private final TimeAverageCounter       tacSelect                        = new TimeAverageCounter(60);
   private final TimeAverageCounter       tacTrans                         = new TimeAverageCounter(60);

   /**
    * Null unless basic statistics are enabled by property, and every profiling method returns
    * early on null. Keyed by BASIC name, so runtimes that share a name share one profile. All
    * access synchronizes on the map itself.
    */
   private final HashMap<String,BasicProfiling> _hmBasicProfiling;
   
   /**
    * Lets initialize skip reopening a file that is already open; the stream's own append mode is
    * read from the same property again when the file is opened.
    */
   private boolean                bAppend                         = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.jimi.append", false);
   /**
    * Null while tracing is disabled, after closeFile, or when the file could not be opened; the
    * event methods return or skip writing in that case, so such events are dropped without error.
    */
   StatisticsOutputStream         _sos                             = null;
   private String                 _sCurrentFile                    = null;
   /**
    * Holds the runtimes pushed by pushToCallStack; its size goes into every STACK field and its
    * frames into SOURCE when the debugger is on.
    */
   private final BasicCallStack _callStack                       = new BasicCallStack();

   /**
    * Field initializers have already run here, so _iEnabled and bAppend hold their property values
    * before this body decides whether to open a file.
    */
   public jSessionStatistics(jSession session) {
      boolean tempBasicProfilingEnabled =TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.basic.statistics", false);
      this._hmBasicProfiling = (tempBasicProfilingEnabled ? new HashMap<String,BasicProfiling>() : null) ;
      _session = session;
      if (_iEnabled == 1) _bEnabled = true; else _bEnabled = false;
      if (_bEnabled) {
         // _sCurrentFile is still null at this point, so initialize falls back to the default
         // session file name.
         initialize(_sCurrentFile);
      }
   }

   /**
    * Step order matters: pick the name, return if that file is already open for append, record the
    * name, close the old stream, open the new one when enabled, then reset the superclass. Calling
    * it while disabled still closes any open stream and stores the name, which a later
    * setEnabled(true) then opens.
    */
   private void initialize(String sFile) {
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : Initialise");
      if (sFile == null) {
         // Default name comes from the session's USERNO, e.g. a value of 12 gives session_12.log.
         sFile = "session_" + _session.atVar.USERNO + ".log";
      }
      // Only all three conditions together skip the reopen; in non-append mode the same file is
      // closed and reopened, and FileOutputStream without append truncates it, so earlier records
      // are lost.
      if ((sFile.equals(_sCurrentFile)) && (_sos != null) && (bAppend)) { // same file already open in append mode, no need to reopen
         return;
      }
      // Stored before closeFile because closeFile only clears the stream, leaving this name
      // available to setEnabled(true).
      _sCurrentFile = sFile;

      if (_sos != null) {
         this.closeFile();
      }
      
      if (_bEnabled) {
         File fDir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.jimi", ConstantsKeyJIMI.DEFAULT_JIMI_DIR));
         // Missing directories are created; if that fails, the open below throws
         // FileNotFoundException and is only logged.
         if (!fDir.exists()) fDir.mkdirs();
         File fFile = new File(fDir, _sCurrentFile);
         try {
            _sos = new StatisticsOutputStream(new FileOutputStream(fFile, TAFJSystem.getInstance().getProperty("temn.tafj.runtime.jimi.append", false)));
         } catch (FileNotFoundException e) {
            logger.error(e);
         }
      } 
      
      // Runs on every path that reaches it, including disabled tracing and a failed open, so
      // superclass statistics restart whenever the output target is set.
      super.reset();
   }

   /**
    * Return the {@link BasicProfiling} from the given {@link jRunTime} reference. If the {@link #_hmBasicProfiling} is not activated or the {@link jRunTime} is null then return null. Otherwise return the Profile linked to the given JRT,
    * creating it if it does not exist yet.
    * 
    * @param jrt
    * @return a profile
    */

   private BasicProfiling getBasicProfiling(jRunTime jrt) {

      // Lookup and insert happen inside one synchronized block, so two threads asking for the same
      // BASIC name get the same BasicProfiling instead of one overwriting the other.
      if(jrt != null && _hmBasicProfiling != null) {
         BasicProfiling basicProfiling;
         synchronized(_hmBasicProfiling) {
            if((basicProfiling = _hmBasicProfiling.get(jrt.getBASICName())) == null) {
               _hmBasicProfiling.put(jrt.getBASICName(), basicProfiling = new BasicProfiling(jrt.getBASICName()));
            }
         }
         return basicProfiling;
      }
      return null;
   }
   
   
   /**
    * Add a call to the callStack and start the profiling tick for the called {@link jRunTime}.
    * 
    * @param jrt
    */
   public void pushToCallStack(jRunTime jrt) {
      
      // The push happens even when profiling is off, because the stack also feeds the STACK and
      // SOURCE fields of every record.
      _callStack.push(jrt);
      
      BasicProfiling basicProfiling = this.getBasicProfiling(jrt);
      if(basicProfiling != null)
         basicProfiling.tickStart();         
   }

   /**
    * Pop a call from the stack and stop the tick of the returning call against the caller if there is one.
    */
   public void popFromCallStack() {
      // Popping first means peek below sees the caller. Example: with A below B, popping B leaves
      // A on top and B's tick stops against A's profile. The outermost frame has no caller, so its
      // return is never ticked.
      jRunTime returning = _callStack.pop();  
      
      if(_callStack.size() > 0) {
         // only if there is something in the stack we can tick the returning from the caller
         jRunTime caller = _callStack.peek();
         
         BasicProfiling returningProf = this.getBasicProfiling(returning);
         BasicProfiling callerProf = this.getBasicProfiling(caller);
         
         if(returningProf != null)
            returningProf.tickStop(callerProf);   
      }      
   }

   /**
    * Returns the top runtime without removing it.
    */
   public jRunTime peekFromCallStack() {
      return _callStack.peek();
   }

   /**
    * Same rules as initialize: null selects the default session name, and the same name in
    * non-append mode restarts the file.
    */
   public void setOutputFile(String sFile) {
      this.initialize(sFile);
   }

   /**
    * Records carry this count as PATHLENGTH but do not reset it, so values rise across the whole
    * session.
    */
   public final void incPathLength() {
      _lPathLength++;
   }

   /**
    * No-op when no stream is open.
    */
   public void forceFlush() throws IOException {
      if (_sos != null) _sos.forceFlush();
   }

   /**
    * Each get/getTotal pair reads getCount and getTotalCount of one counter, and the matching inc
    * method adds a single event to it.
    */
   public long getNbLocked() {
      return tacLocked.getCount();
   }

   public long getNbLockedTotal() {
      return tacLocked.getTotalCount();
   }

   public void incNbLocked() {
      tacLocked.inc();
   }
   
   public long getNbCall() {
      return tacCall.getCount();
   }

   public long getNbCallTotal() {
      return tacCall.getTotalCount();
   }

   public void incNbCall() {
      tacCall.inc();
   }

   public long getNbPerform() {
      return tacPerform.getCount();
   }

   public long getNbPerformTotal() {
      return tacPerform.getTotalCount();
   }

   public void incNbPerform() {
      tacPerform.inc();
   }

   public long getNbSelect() {
      return tacSelect.getCount();
   }

   public long getNbSelectTotal() {
      return tacSelect.getTotalCount();
   }

   public void incNbSelect() {
      tacSelect.inc();
   }

   public long getNbTrans() {
      return tacTrans.getCount();
   }

   public long getNbTransTotal() {
      return tacTrans.getTotalCount();
   }

   public void incNbTrans() {
      tacTrans.inc();
   }

   public Date getCreationDate() {
      return _CreationDate;
   }

   /**
    * Formats the creation time on each call with the HH:mm:ss dd MMM yyyy pattern.
    */
   public String getCreationDateAsString() {
      return dateFormat.format(_CreationDate);
   }

   /**
    * Record layout shared by the event methods: marker, subject, STACK with 1,<depth>, SUCCESS
    * with the status code, SOURCE with frames or N/A, PATHLENGTH, TIME in epoch milliseconds, then
    * newLine. Example: depth 3, status 1 and path length 42 write 1,3, 1 and 42 in those fields.
    * Here the stream null check wraps the writes instead of returning early.
    */
   public void call(jRunTime jrt, int nSuccess) {
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : call");
      if (!_bEnabled || !_bTraceCall) return;
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : logging...");
      if (_sos != null) {
         _sos.write(CALL_SUBNAME);
         // getBytes uses the platform default charset, as do all the text fields written by this
         // class.
         _sos.write(jrt.getBASICName().getBytes());
         _sos.write(STACK);
         _sos.write(getStack());
         _sos.write(SUCCESS);
         _sos.write(Integer.toString(nSuccess).getBytes());
         _sos.write(SOURCE);
         writeCallStack();
         _sos.write(PATHLENGTH);
         _sos.write(Long.toString(_lPathLength).getBytes());
         _sos.write(TIME);
         _sos.write(Long.toString(System.currentTimeMillis()).getBytes());
         _sos.newLine();
      }
   }

   /**
    * sFileName must be non-null, since getBytes is called on it without a check.
    */
   public void open(String sFileName, int nSuccess) {
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : open");
      if (!_bEnabled || !_bTraceOpen) return;
      if (_sos == null) return;
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : logging...");
      _sos.write(OPEN_FILENAME);
      _sos.write(sFileName.getBytes());
      _sos.write(STACK);
      _sos.write(getStack());
      _sos.write(SUCCESS);
      _sos.write(Integer.toString(nSuccess).getBytes());
      _sos.write(SOURCE);
      this.writeCallStack();
      _sos.write(PATHLENGTH);
      _sos.write(Long.toString(_lPathLength).getBytes());
      _sos.write(TIME);
      _sos.write(Long.toString(System.currentTimeMillis()).getBytes());
      _sos.newLine();
   }

   /**
    * Lock records have no SUCCESS field, unlike open, read or select.
    */
   public void fileLock(String sFileName) { 
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : filelock");
      if (!_bEnabled || !_bTraceLocks) return;
      if (_sos == null) return;
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : logging...");
      _sos.write(FILELOCK_FILENAME);
      _sos.write(sFileName.getBytes());
      _sos.write(STACK);
      _sos.write(getStack());
      _sos.write(SOURCE);
      this.writeCallStack();
      _sos.write(PATHLENGTH);
      _sos.write(Long.toString(_lPathLength).getBytes());
      _sos.write(TIME);
      _sos.write(Long.toString(System.currentTimeMillis()).getBytes());
      _sos.newLine();
   }

   public void fileUnlock(String sFileName) { 
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : filUnlock");
      if (!_bEnabled || !_bTraceLocks) return;
      if (_sos == null) return;
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : logging...");
      _sos.write(FILEUNLOCK_FILENAME);
      _sos.write(sFileName.getBytes());
      _sos.write(STACK);
      _sos.write(getStack());
      _sos.write(SOURCE);
      this.writeCallStack();
      _sos.write(PATHLENGTH);
      _sos.write(Long.toString(_lPathLength).getBytes());
      _sos.write(TIME);
      _sos.write(Long.toString(System.currentTimeMillis()).getBytes());
      _sos.newLine();
   }

   /**
    * Same layout as call, with the performed command text as the subject.
    */
   public void perform(String sCommand, int nSuccess) {
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : perform");
      if (!_bEnabled || !_bTracePerform) return;
      if (_sos == null) return;
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : logging...");
      _sos.write(PERFORM_COMMAND);
      _sos.write(sCommand.getBytes());
      _sos.write(STACK);
      _sos.write(getStack());
      _sos.write(SUCCESS);
      _sos.write(Integer.toString(nSuccess).getBytes());
      _sos.write(SOURCE);
      this.writeCallStack();
      _sos.write(PATHLENGTH);
      _sos.write(Long.toString(_lPathLength).getBytes());
      _sos.write(TIME);
      _sos.write(Long.toString(System.currentTimeMillis()).getBytes());
      _sos.newLine();
   }

   /**
    * Both arguments may be null or empty: without a file name only the plain RELEASE marker is
    * written, and without a key the KEY field is left out entirely.
    */
   public void release(String sFileName, String sKey) {
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : release");
      if (!_bEnabled || !_bTraceLocks) return;
      if (_sos == null) return;
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : logging...");
      if ((sFileName != null) && (sFileName.length() > 0)) {
         _sos.write(RELEASE_FILENAME);
         _sos.write(sFileName.getBytes());
      } else {
         _sos.write(RELEASE);
      }
      _sos.write(STACK);
      _sos.write(getStack());
      if ((sKey != null) && (sKey.length() > 0)) {
         _sos.write(KEY);
         _sos.write(sKey.getBytes());
      }
      _sos.write(SOURCE);
      this.writeCallStack();
      _sos.write(PATHLENGTH);
      _sos.write(Long.toString(_lPathLength).getBytes());
      _sos.write(TIME);
      _sos.write(Long.toString(System.currentTimeMillis()).getBytes());
      _sos.newLine();
   }

   /**
    * Return records carry no SUCCESS field; the stack depth written is whatever the stack holds
    * when this runs, before or after a pop by the caller.
    */
   public void callReturn(jRunTime jrt) {  
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : callReturn");
      if (!_bEnabled || !_bTraceCall) return;
      if (_sos == null) return;
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : logging...");
      _sos.write(RETURN_SUBNAME);
      _sos.write(jrt.getBASICName().getBytes());
      _sos.write(STACK);
      _sos.write(getStack());
      _sos.write(SOURCE);
      this.writeCallStack();
      _sos.write(PATHLENGTH);
      _sos.write(Long.toString(_lPathLength).getBytes());
      _sos.write(TIME);
      _sos.write(Long.toString(System.currentTimeMillis()).getBytes());
      _sos.newLine();
   }

   /**
    * Same layout as open, with the selected file name as the subject.
    */
   public void select(String sFileName, int nSuccess) {  
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : select");
      if (!_bEnabled || !_bTraceSelect) return;
      if (_sos == null) return;
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : logging...");
      _sos.write(SELECT_FILENAME);
      _sos.write(sFileName.getBytes());
      _sos.write(STACK);
      _sos.write(getStack());
      _sos.write(SUCCESS);
      _sos.write(Integer.toString(nSuccess).getBytes());
      _sos.write(SOURCE);
      this.writeCallStack();
      _sos.write(PATHLENGTH);
      _sos.write(Long.toString(_lPathLength).getBytes());
      _sos.write(TIME);
      _sos.write(Long.toString(System.currentTimeMillis()).getBytes());
      _sos.newLine();
   }

   /**
    * sFileName and sKey must both be non-null. The lock flag is written as the single BYTE1 or
    * BYTE0 value.
    */
   public void read(String sFileName, String sKey, boolean bLocked, int nSuccess) { 
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : read");
      if (!_bEnabled || !_bTraceRead) return;
      if (_sos == null) return;
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : logging...");
      _sos.write(READ_FILENAME);
      _sos.write(sFileName.getBytes());
      _sos.write(STACK);
      _sos.write(getStack());
      _sos.write(KEY);
      _sos.write(sKey.getBytes());
      _sos.write(LOCKED);
      _sos.write((bLocked ? BYTE1 : BYTE0));
      _sos.write(SUCCESS);
      _sos.write(Integer.toString(nSuccess).getBytes());
      _sos.write(SOURCE);
      this.writeCallStack();
      _sos.write(PATHLENGTH);
      _sos.write(Long.toString(_lPathLength).getBytes());
      _sos.write(TIME);
      _sos.write(Long.toString(System.currentTimeMillis()).getBytes());
      _sos.newLine();
   }

   /**
    * _bTraceWrite only gates the trace line; super.write still runs whenever tracing is on and a
    * stream exists. The key and record images go only to the superclass and never into this line.
    */
   @Override
   public void write(String sFileName, String sKey, String sRecordBefore, String sRecordAfter, boolean bLocked, int nSuccess) {  
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : write");
      if (!_bEnabled) return;
      if (_sos == null) return;
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : logging...");
      if (_bTraceWrite) {
         _sos.write(WRITE_FILENAME);
         _sos.write(sFileName.getBytes());
         _sos.write(STACK);
         _sos.write(getStack());
         _sos.write(LOCKED);
         _sos.write((bLocked ? BYTE1 : BYTE0));
         _sos.write(SOURCE);
         this.writeCallStack();
         _sos.write(PATHLENGTH);
         _sos.write(Long.toString(_lPathLength).getBytes());
         _sos.write(TIME);
         _sos.write(Long.toString(System.currentTimeMillis()).getBytes());
         _sos.newLine();
      }
      super.write(sFileName, sKey, sRecordBefore, sRecordAfter, bLocked, nSuccess);
   }

   /**
    * Shares _bTraceWrite with write; the superclass delete call runs even when that switch is off,
    * as long as tracing is enabled and the stream is open.
    */
   @Override
   public void delete(String sFileName, String sKey, String sRecordBefore, boolean bLocked, int nSuccess) { 
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : delete");
      if (!_bEnabled) return;
      if (_sos == null) return;
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : logging...");
      if (_bTraceWrite) {
         _sos.write(DELETE_FILENAME);
         _sos.write(sFileName.getBytes());
         _sos.write(STACK);
         _sos.write(getStack());
         _sos.write(LOCKED);
         _sos.write((bLocked ? BYTE1 : BYTE0));
         _sos.write(SOURCE);
         this.writeCallStack();
         _sos.write(PATHLENGTH);
         _sos.write(Long.toString(_lPathLength).getBytes());
         _sos.write(TIME);
         _sos.write(Long.toString(System.currentTimeMillis()).getBytes());
         _sos.newLine();
      }
      super.delete(sFileName, sKey, sRecordBefore, bLocked, nSuccess);
   }

   /**
    * The name is written only into the trace line; super.transtart takes no argument.
    */
   public void transtart(String sName) { 
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : transtart");
      if (!_bEnabled) return;
      if (_sos == null) return;
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : logging...");
      if (_bTraceTrans) {
         _sos.write(TRANSTART);
         _sos.write(sName.getBytes());
         _sos.write(STACK);
         _sos.write(getStack());
         _sos.write(SOURCE);
         this.writeCallStack();
         _sos.write(PATHLENGTH);
         _sos.write(Long.toString(_lPathLength).getBytes());
         _sos.write(TIME);
         _sos.write(Long.toString(System.currentTimeMillis()).getBytes());
         _sos.newLine();
      }
      super.transtart();
   }

   /**
    * The superclass's buffered output is flushed into the stream after its transend runs, so it
    * follows the TRANSEND line. If tracing is off or no stream is open, neither step runs.
    */
   @Override
   public void transend() { 
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : transend");
      if (!_bEnabled) return;
      if (_sos == null) return;
      if (logger.isDebugEnabled()) logger.debug("jSessionStatistics : logging...");
      if (_bTraceTrans) {
         _sos.write(TRANSEND);
         _sos.write(STACK);
         _sos.write(getStack());
         _sos.write(SOURCE);
         this.writeCallStack();
         _sos.write(PATHLENGTH);
         _sos.write(Long.toString(_lPathLength).getBytes());
         _sos.write(TIME);
         _sos.write(Long.toString(System.currentTimeMillis()).getBytes());
         _sos.newLine();
      }
      super.transend();
      super.getOutputStream().flushTo(_sos);
   }

   public jVar getHoldIOBefore() {
      // Builds the result as the decimal image count followed by the before buffer. Example: a
      // count of 3 and buffer content xyz give 3xyz.
      char[] cImageCountBefore = String.valueOf(imageCountBefore).toCharArray();
      CharArrayWriter caw = new CharArrayWriter(super.cawIOBefore.size() + cImageCountBefore.length);
      try {
         caw.write(cImageCountBefore);
         caw.write(super.cawIOBefore.toCharArray());
      } catch (IOException e) {}
      return jVarFactory.get(caw.toCharArray());
   }

   /**
    * Same shape as getHoldIOBefore, using imageCountAfter and cawIOAfter; the writer grows if the
    * initial capacity is too small.
    */
   public jVar getHoldIOAfter() {
      char[] cImageCountAfter = String.valueOf(imageCountAfter).toCharArray();
      CharArrayWriter caw = new CharArrayWriter(super.cawIOBefore.size() + cImageCountAfter.length);
      try {
         caw.write(cImageCountAfter);
         caw.write(super.cawIOAfter.toCharArray());
      } catch (IOException e) {}
      return jVarFactory.get(caw.toCharArray());
   }

   // writes the BASIC call stack (name,line) when the debugger is enabled, "N/A" otherwise
   private void writeCallStack() {
      // Frames are emitted from the highest array index down to 0 as name,line pairs joined by
      // commas with no trailing comma. Example: two frames give NAME1,10,NAME2,25. Without the
      // debugger, N/A is written so the SOURCE field is never empty.
      if (_sos == null) return;
      if (_session.IsDebuggerEnabled()) {
         Object[] o = _callStack.toArray();
         StringBuffer sb = new StringBuffer();
         for (int i = (o.length - 1); i >= 0  ; i--) {
            jRunTime jrt = (jRunTime)o[i];
            sb.append(jrt.getBASICName()).append(',').append(jrt.getLastLineNumber());
            if (i > 0) sb.append(',');
         }
         _sos.write(sb.toString().getBytes());  //compute the String only if on Debug
      } else {
         _sos.write("N/A".getBytes());
      }
   }

   /**
    * @return is jimi enabled {@link Boolean}
    */
   public boolean isEnabled() {
      return _bEnabled;
   }

   /**
    * The first number is always 1 and the second is the current stack depth. Example: four frames
    * give 1,4.
    */
   private byte[] getStack() {
      int nNbProgram = 1;  // add CALLSTACK all in once at the end with source.
      int nNbCall = _callStack.size();
      return (nNbProgram + "," + nNbCall).getBytes();
   }

   /**
    * call parent to reset the database statistic if setting true
    * @param enabled
    */
   public void setEnabled(boolean enabled) {
      // Disabling does not close the file, it only stops writes. Enabling calls initialize on the
      // current name, which also resets the superclass statistics and, in non-append mode,
      // truncates the file.
      if (_iEnabled != -1) {
         _bEnabled = enabled;
         if (enabled) initialize(_sCurrentFile);
      } else {
         logger.warn("JIMI flag cannot be modified. Check Configuration 'temn.tafj.runtime.jimi.on'");
      }
   }

   /**
    * Close errors are ignored and the stream is cleared either way, so later events are dropped
    * until initialize opens a stream again.
    */
   public void closeFile() {
      if (_sos != null) {
         try {
            _sos.close();
         } catch (IOException e) {} // no reason to stop
         _sos = null;
      }
   }

   /**
    * Trace switch accessors take effect on the next event, but have no visible effect while the
    * master switch is off.
    */
   public boolean isJimiTraceCall() {
      return _bTraceCall;
   }

   public void setJimiTraceCall(boolean traceCall) {
      this._bTraceCall = traceCall;
   }

   public boolean isJimiTraceOpen() {
      return _bTraceOpen;
   }

   public void setJimiTraceOpen(boolean traceOpen) {
      this._bTraceOpen = traceOpen;
   }

   public boolean isJimiTracePerform() {
      return _bTracePerform;
   }

   public void setJimiTracePerform(boolean tracePerform) {
      this._bTracePerform = tracePerform;
   }

   public boolean isJimiTraceTrans() {
      return _bTraceTrans;
   }

   public void setJimiTraceTrans(boolean traceTrans) {
      this._bTraceTrans = traceTrans;
   }

   public boolean isJimiTraceWrite() {
      return _bTraceWrite;
   }

   public void setJimiTraceWrite(boolean traceWrite) {
      this._bTraceWrite = traceWrite;
   }

   public boolean isJimiTraceRead() {
      return _bTraceRead;
   }

   public void setJimiTraceRead(boolean traceRead) {
      this._bTraceRead = traceRead;
   }

   public boolean isJimiTraceLocks() {
      return _bTraceLocks;
   }

   public void setJimiTraceLocks(boolean traceLocks) {
      this._bTraceLocks = traceLocks;
   }

   public boolean isJimiTraceSelect() {
      return _bTraceSelect;
   }

   public void setJimiTraceSelect(boolean traceSelect) {
      this._bTraceSelect = traceSelect;
   }
   
   // Generate the new profile for this session
   public HashMap<String,HashMap<String,Long>> getHMBasicProfilling() {
      
      // Returns null when profiling is off and an empty map when no profile exists yet; otherwise
      // it maps each subroutine name to NbCall, TotalTime, EffectiveTime and PercentTotal.
      HashMap<String,HashMap<String,Long>> ret = null;
      
      if(this._hmBasicProfiling != null) {
         ret = new HashMap<String,HashMap<String,Long>>();
         
         HashMap<String,Long> hmOneRow = null;
         
         synchronized(_hmBasicProfiling) {

            Collection<BasicProfiling> coll = _hmBasicProfiling.values();
            Iterator<BasicProfiling> iterator = coll.iterator();
            BasicProfiling prof;
            String basicProgram;
            long total = 0;
            
            // First pass sums only positive effective times, so zero or negative values do not
            // shrink the total.
            while(iterator.hasNext()) {
               prof = iterator.next();
               if(prof.getEffectiveTimeMs() > 0) {
                  total += prof.getEffectiveTimeMs();
               }
            }
            
            iterator = coll.iterator();
            // Second pass builds rows: a negative effective time drops the row, while zero keeps
            // it with 0 percent.
            while(iterator.hasNext()) {
               hmOneRow =  new HashMap<String,Long>();
               prof = iterator.next();
               basicProgram = prof.getBasicSubroutineName();
               if(prof.getEffectiveTimeMs() >= 0) {
                  hmOneRow.put("NbCall", prof.getNbCall());
                  hmOneRow.put("TotalTime", prof.getTotalTimeMs());
                  hmOneRow.put("EffectiveTime", prof.getEffectiveTimeMs());
                  if(total > 0) {
                     // Integer division truncates. Example: effective times 300 and 100 give a
                     // total of 400, so 75 and 25; three equal times give 33 each, which sums to
                     // 99.
                     hmOneRow.put("PercentTotal", (prof.getEffectiveTimeMs()*100)/total);
                  }
                  else {
                     hmOneRow.put("PercentTotal", (0L));
                  }
                  ret.put(basicProgram,hmOneRow);
               }
            }
         }
      }
      return ret;
   }
   
   // fill the own session Table of the BasicProfiling counts
   public TabularData getBasicProfiling()  {

      if(this._hmBasicProfiling == null) return null;

      String typeName = "BASICProfiling";
      String description = "BASIC Subroutines statistics";

      String[] ColumnNames = new String[] { "Subroutine", "NbCall", "TotalTime", "EffectiveTime", "PercentTotal" };
      OpenType<?>[] ColumnTypes = new OpenType[] { SimpleType.STRING, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG };

      TabularDataSupport returnTable = null;

      try {
         // The column names double as item descriptions.
         CompositeType cType = new CompositeType(typeName, description, ColumnNames, ColumnNames, ColumnTypes);

         String[] indexes = {"Subroutine"};
         TabularType tabulartype = new TabularType("MyTypeName", "MyDescription", cType, indexes);
         returnTable = new TabularDataSupport(tabulartype);

         // One row map is reused for every row; each iteration overwrites all five keys before the
         // CompositeDataSupport is built.
         HashMap hmOneRow =  new HashMap();

         synchronized(_hmBasicProfiling) {
            
            Collection<BasicProfiling> coll = _hmBasicProfiling.values();
            Iterator<BasicProfiling> iterator = coll.iterator();
            BasicProfiling prof;
            CompositeDataSupport dataSupport;
            long total = 0;
            
            while(iterator.hasNext()) {
               prof = iterator.next();
               if(prof.getEffectiveTimeMs() > 0) {
                  total += prof.getEffectiveTimeMs();
               }
            }
            
            iterator = coll.iterator();
            while(iterator.hasNext()) {
               prof = iterator.next();
               if(prof.getEffectiveTimeMs() >= 0) {
                  hmOneRow.put("Subroutine", prof.getBasicSubroutineName());
                  hmOneRow.put("NbCall", prof.getNbCall());
                  hmOneRow.put("TotalTime", prof.getTotalTimeMs());
                  hmOneRow.put("EffectiveTime", prof.getEffectiveTimeMs());
                  if(total > 0) {
                     hmOneRow.put("PercentTotal", (prof.getEffectiveTimeMs()*100)/total);
                  }
                  else {
                     hmOneRow.put("PercentTotal", 0L);
                  }
                  dataSupport = new CompositeDataSupport(cType, hmOneRow);
                  returnTable.put(dataSupport);
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return returnTable;
   }
   
   // dump this session profile statistics into a CSV file BASIC_Stats_{sessionUID}[_n].csv in the "stats" directory of the home
   public String dumpBasicProfiling() {

      // An empty string signals that profiling is off; otherwise the returned value is the
      // absolute path of the CSV file.
      if(this._hmBasicProfiling == null) return "";

      File fDir = new File(TAFJSystem.findHome().getAbsolutePath(),"stats");
      if (!fDir.exists()) 
         fDir.mkdirs();
      File f = new File(fDir,"BASIC_Stats_"+_session.getUID()+".csv");
      int cnt = 0;
      // Finds the first free name. Example: if BASIC_Stats_<uid>.csv and BASIC_Stats_<uid>_1.csv
      // exist, the dump goes to BASIC_Stats_<uid>_2.csv.
      while(f.exists()) {
         cnt++;
         f = new File(fDir,"BASIC_Stats_"+_session.getUID()+"_"+cnt+".csv");
      }
      
      try {
         BufferedWriter bufW = new BufferedWriter(new FileWriter(f));
         synchronized(_hmBasicProfiling) {
            Collection<BasicProfiling> coll = _hmBasicProfiling.values();
            BasicProfiling prof; Iterator<BasicProfiling> iterator = coll.iterator();
            // The CSV has no percentage column, and unlike the map and table views it writes every
            // profile, including negative effective times.
            bufW.write("SUBROUTINE,NbCall,TotalTime(ms),EffectiveTime");
            bufW.newLine();
            while(iterator.hasNext()) {            
               prof = iterator.next();
               bufW.append(prof.getBasicSubroutineName()).append(",");
               bufW.append(String.valueOf(prof.getNbCall())).append(",");
               bufW.append(String.valueOf(prof.getTotalTimeMs())).append(",");
               bufW.append(String.valueOf(prof.getEffectiveTimeMs()));
               bufW.newLine();
            }
         }
         bufW.flush();
         bufW.close();
      } catch (IOException e) {
         // The path is returned even after this error, so the file may be missing or partial.
         logger.error("Failed to dump BasicProfiling Informations in "+f.getAbsolutePath(),e);
      }
      return f.getAbsolutePath();
   }        
   
   // Reset the Map of the BasicProfiling counts for a further re-use
   public void resetBasicProfiling() {

      // Clearing drops every profile; frames pushed later get fresh profiles that start from zero,
      // and the call stack is left as it is.
      if(this._hmBasicProfiling == null) return;

      try {
         synchronized(_hmBasicProfiling) {
            this._hmBasicProfiling.clear();
         }
      } catch (Exception e) {
      }
   }
   
   public long getNbLocks() {
      return tacLocks.getCount();
   }

   public long getNbLocksTotal() {
      return tacLocks.getTotalCount();
   }

   public void incNbLocks() {
      tacLocks.inc();
   }

   /**
    * The average getters return the int from getCount of the matching delta counter, fed by the
    * inc...TimeAverage methods.
    */
   public int getLockLockTimeAverage() {
      return tacLockLockTime.getCount();
   }

   public void incLockLockTimeAverage(long lTime) {
      tacLockLockTime.inc(lTime);
   }

   public int getLockReleaseTimeAverage() {
      return tacLockReleaseTime.getCount();
   }

   public void incLockReleaseTimeAverage(long lTime) {
      tacLockReleaseTime.inc(lTime);
   }

   public int getLockTransactionReleaseTimeAverage() {
      return tacLockTransactionReleaseTime.getCount();
   }

   public void incLockTransactionReleaseTimeAverage(long lTime) {
      tacLockTransactionReleaseTime.inc(lTime);
   }

   public int getJMSSendReplyTimeAverage() {
      return tacJMSSendReplyTime.getCount();
   }

   public void incJMSSendReplyTimeAverage(long lTime) {
      tacJMSSendReplyTime.inc(lTime);
   }

   public int getJMSCreateProducerTimeAverage() {
      return tacJMSCreateProducer.getCount();
   }

   public void incJMSCreateProducerTimeAverage(long lTime) {
      tacJMSCreateProducer.inc(lTime);
   }

   public long getNbOpen() {
      return tacOpen.getCount();
   }

   public int getOpenTimeAverage() {
      return tacOpenTime.getCount();
   }
   
   public long getNbOpenTotal() {
      return tacOpen.getTotalCount();
   }

   public void incNbOpen() {
      tacOpen.inc();
   }

   public void incOpenTimeAverage(long lTime) {
      tacOpenTime.inc(lTime);
   }

   public long getNbRead() {
      return tacRead.getCount();
   }

   public int getReadTimeAverage() {
      return tacReadTime.getCount();
   }
   
   public long getNbReadTotal() {
      return tacRead.getTotalCount();
   }

   public void incNbRead() {
      tacRead.inc();
   }

   public void incReadTimeAverage(long lTime) {
      tacReadTime.inc(lTime);
   }

   public long getNbWrite() {
      return tacWrite.getCount();
   }

   public int getWriteTimeAverage() {
      return tacWriteTime.getCount();
   }
   
   public long getNbWriteTotal() {
      return tacWrite.getTotalCount();
   }

   public void incNbWrite() {
      tacWrite.inc();
   }

   public void incWriteTimeAverage(long lTime) {
      tacWriteTime.inc(lTime);
   }

   public long getNbDelete() {
      return tacDelete.getCount();
   }

   public int getDeleteTimeAverage() {
      return tacDeleteTime.getCount();
   }
   public long getNbDeleteTotal() {
      return tacDelete.getTotalCount();
   }

   public void incNbDelete() {
      tacDelete.inc();
   }

   public void incDeleteTimeAverage(long lTime) {
      tacDeleteTime.inc(lTime);
   }

   /**
    * Clear-file and input activity are exposed here only through their total counts.
    */
   public long getNbClearFileTotal() {
      return tacClearFile.getTotalCount();
   }

   public void incNbClearFile() {
      tacClearFile.inc();
   }

   public void incClearFileTimeAverage(long lTime) {
      tacClearFileTime.inc(lTime);
   }

   public long getNbInputTotal() {
      return tacInput.getTotalCount();
   }

   public void incNbInput() {
      tacInput.inc();
   }

   public void incInputTimeAverage(long lTime) {
      tacInputTime.inc(lTime);
   }
}
