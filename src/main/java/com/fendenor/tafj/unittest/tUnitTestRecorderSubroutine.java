/*
 * Records one run of a JBC routine and turns it into a BASIC unit-test script. The runtime reports
 * each routine entry and exit through dumpCall and dumpSubroutineReturn. The first entry opens an
 * in-memory object stream, and entries and returns of the routine itself and of the routines it
 * calls directly are serialized with their arguments. Callbacks such as setCommonUsed,
 * setCacheSet, read, write and propertySet gather common, cache, file and property activity into
 * shared sets, and guard flags keep the recorder's own lookups out of them. When the outermost
 * return brings the depth counter back to zero, the buffer is replayed through StreamDeserialiser
 * and written as a .tut script with parameters, initial context, stubs and assertions, and the
 * previous recorder is handed back.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Common;
import com.fendenor.tafj.common.CommonGroups;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.api.IUnitTestParam;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * this is a delegate of jRunTime
 * it is called as soon as a JBC routine (global or cataloged subroutine) is called or returns
 *
 */
public class tUnitTestRecorderSubroutine implements IUnitTestRecorder {
    /**
     * Call depth while recording: it is 0 before the first call and again after the outermost
     * return, 1 while the recorded routine runs, and 2 or more inside the routines it calls.
     * dumpCall raises it after writing and dumpSubroutineReturn lowers it before writing, so a
     * call and its return see the same value.
     */
    private int dumpLevel = 0;
    /**
     * Created by the first dumpCall and closed at the outermost return; whether it is null is what
     * inRecordMode and inTopSubroutine test, and every write in dumpSituation goes through it.
     */
    private ObjectOutputStream dumpOS = null;
    /**
     * Holds the serialized call records until the outermost return, where its bytes are read back
     * through an ObjectInputStream to build the script.
     */
    private ByteArrayOutputStream tmpStorage = null;
    private final jSession _session;
    private final File fDumpDirectory;
    /**
     * File reads and writes seen during the recording, as tUnitTestIO entries. READ entries become
     * UTF.setRecord lines in the initial context and WRITE entries become UTF.getRecord checks in
     * the tests region.
     */
    private final ArrayList<IUnitTestParam> _alReadsWrites = new ArrayList<IUnitTestParam>();
    /**
     * One entry per component and property pair, found again with indexOf, so tUnitTestProperty
     * equality decides what counts as the same property. The script builder may remove entries
     * whose common is also declared by name.
     */
    private final ArrayList<tUnitTestProperty> _alProperties = new ArrayList<tUnitTestProperty>();
    /**
     * Set while the recorder reads common blocks itself, so the setCommonUsed callbacks these
     * reads cause return at once. dumpSituation also keeps it set from the call of a file routine
     * to its return, and during that span inRecordMode and inTopSubroutine answer false.
     */
    private boolean isLookingCommon = false;
    /**
     * Re-entrancy guard for the CacheGet lookups made inside setCacheGet and setCacheSet, which
     * could otherwise call back into these same methods.
     */
    private boolean isLookingCache = false;
    /**
     * Every common variable reported through setCommonUsed during the recording, each kept with
     * the value seen when it was first added. Outside stub mode getCommonModified compares these
     * against the live values; cleared once the script is written.
     */
    HashSet<tUnitTestCommon> commonUsed = new HashSet<tUnitTestCommon>();
    HashSet<tUnitTestCache> cacheUsed = new HashSet<tUnitTestCache>();
    /**
     * Commons touched since the last call at depth 0 or 1, each with the value seen at first
     * touch. Cleared by dumpCall, so at the matching return it holds only what the called routine
     * used.
     */
    HashSet<tUnitTestCommon> subroutineCommonUsed = new HashSet<tUnitTestCommon>();
    /**
     * Properties set since the last call at depth 0 or 1, written as the property list of the
     * matching return record.
     */
    HashSet<tUnitTestProperty> subroutinepropertieschanged = new HashSet<tUnitTestProperty>();
    /**
     * Cache entries set since the last call at depth 0 or 1, each holding the value read back
     * after the set; written as the cache list of the matching return record.
     */
    HashSet<tUnitTestCache> subroutineCacheUsed = new HashSet<tUnitTestCache>();
    /**
     * File writes done since the last call at depth 0 or 1, at any depth below it; written as the
     * write list of the matching return record.
     */
    HashSet<IUnitTestParam> subroutineWrites = new HashSet<IUnitTestParam>();
    /**
     * Named common variables declared by the recorded routine, filled from its variable list at
     * the first call. Their values are refreshed at each direct call; getFromTopLevelCommon and
     * stub-mode getCommonModified compare against them.
     */
    HashSet<tUnitTestCommon> topLevelCommon = new HashSet<tUnitTestCommon>();
    /**
     * Cache entries keyed by tUnitTestCache.hashCode; the first value stored for a key is kept.
     * Entries flagged as seen in the top subroutine become CachePut lines and decide which stub
     * cache changes are written.
     */
    HashMap<Integer, tUnitTestCache> topLevelCache = new HashMap<Integer, tUnitTestCache>();
    /**
     * Recorder returned by dumpSubroutineReturn once this recording is written, so the caller can
     * switch back to it.
     */
    private final tUnitTestRecorderSubroutine _previousDelegate;

    /**
     * Routine name used for UTF.setTarget and as the default file name, unless an alias from the
     * same package replaces it in stub mode.
     */
    private final String basicRoutine;
    /**
     * Set only in stub mode; while null, the same-package skip in dumpCall and
     * dumpSubroutineReturn and the alias-based naming are all off.
     */
    private final String packageBasic;

    /**
     * Target set by setSaveAs: an absolute path is used as given, a relative one keeps only its
     * file name inside fDumpDirectory.
     */
    private File _recordAs = null;
    /**
     * Absolute path of the last script written; null until a recording has finished.
     */
    private String _lastFileName = null;

    /**
     * Name given to common entries that have no declared variable name; such entries feed property
     * initial values but never appear in COM declarations.
     */
    private final String NONAME = "?";

    /**
     * Call stack text captured when recording starts.
     */
    private String sCallStack = "";

    /**
     * Kept as given to the constructor and exposed through getCaptureInnerCallLevel.
     */
    private int _nCaptureInnerCallLevel;
    /**
     * Owning recorder, asked for its stub mode in getCommonModified and for its header when the
     * script is written.
     */
    private final tUnitTestRecorder _recorder;
    public static Logger log = LoggerFactory.getLogger("UNITTEST");

    /**
     * Only stores its arguments: the recording stream is opened by the first dumpCall, and the
     * runtime's package name is read only in stub mode.
     */
    public tUnitTestRecorderSubroutine(jSession session, File fDumpDirectory, tUnitTestRecorderSubroutine previous, jRunTime x, String basicRoutine,
            final int captureInnerCallLevel, final tUnitTestRecorder recorder, final boolean stubMode) {
        super();
        this._session = session;
        this.fDumpDirectory = fDumpDirectory;
        this._previousDelegate = previous;
        this.basicRoutine = basicRoutine;
        if(stubMode) {
            this.packageBasic = x.getPackageBasic();
        } else {
            this.packageBasic = null;
        }
        this._nCaptureInnerCallLevel = captureInnerCallLevel;
        this._recorder = recorder;
    }

    public int getCaptureInnerCallLevel() {
        return this._nCaptureInnerCallLevel;
    }

    @Override
    public String toString() {
        return this.basicRoutine;
    }

    public String getPackageBasic() {
        return this.packageBasic;
    }

    /**
     * Takes effect when the current recording finishes and picks the script's path in place of the
     * generated name.
     */
    @Override
    public void setSaveAs(File saveAs) {
        _recordAs = saveAs;
    }

    /**
     * Path of the last written script; null while nothing has been written.
     */
    @Override
    public String getFileName() {
        return this._lastFileName;
    }

    /**
     * True only while the recorded routine itself runs (depth 1 with an open stream). Inside a
     * called routine the depth is 2 or more, so code reached from there is not treated as top
     * level; write, propertyGet and the cache callbacks use this to keep only the routine's own
     * actions.
     */
    @Override
    public boolean inTopSubroutine() {
        if(isLookingCommon) {
            return false;
        }
        return (dumpOS != null && dumpLevel == 1);
    }

    /**
     * True from the first call until the stream is closed, except while the common guard is set.
     */
    @Override
    public boolean inRecordMode() {
        if(isLookingCommon) {
            return false;
        }
        return (dumpOS != null);
    }

    /**
     * method called by dumpCall and dumpSubroutineReturn to print the call with its parameters
     *
     * @param x (jRunTime)
     * @param topLevel is it a call to the top subroutine?
     * @param bReturn is it the return of a subroutine?
     * @param returnValue if it's the return, here is the expected return value (jVar)
     * @param values list of parameters
     * @throws IOException
    */
    private void dumpSituation(jRunTime x, boolean topLevel, boolean bReturn, jVar returnValue, jVar... values) throws IOException {
        // A null argument list is treated as empty, so the parameter count written below is 0
        // rather than failing.
        if(values == null) {
            values = new jVar[0];
        }
        // Without an open stream there is nothing to record into.
        if(dumpOS == null) {
            return;
        }

        /* we are reading a file or writing a file */
        if(x.getBASICName().startsWith("F.READ") || x.getBASICName().startsWith("F.MATREAD") || x.getBASICName().startsWith("F.WRITE")
                || x.getBASICName().equals("F.MATWRITE") || x.getBASICName().equals("F.DELETE")) {
            // File read, write and delete routines are not written as calls. The guard is raised
            // at their call and lowered at their return, so common lookups made inside them are
            // ignored; their effect is logged afterwards through read and write in
            // dumpSubroutineReturn.
            this.isLookingCommon = !bReturn;
            return;
        }

        log.debug(" begin dumpSituation " + x.getBASICName() + (bReturn ? "   RETURN" : "   CALL"));

        /* Routine name */
        if(bReturn) {
            // Returns are marked with a fixed name instead of the routine name, so the reader can
            // tell a return record from a call record.
            dumpOS.writeUTF("-return-");
        } else if(x.getAlias() == null) {
            dumpOS.writeUTF(x.getBASICName());
        } else
            dumpOS.writeUTF(x.getAlias());

        /* call arguments */
        String[] sParams = null;
        // Parameter names are resized to the actual argument count: with 3 names and 2 values only
        // the first 2 names are kept, with 2 names and 3 values the third name is null.
        if(x != null) {
            sParams = x.getParamList();
            if(sParams != null && sParams.length != values.length) {
                String[] newArray = new String[values.length];
                for(int i = 0; i < Math.min(sParams.length, values.length); i++) {
                    newArray[i] = sParams[i];
                }
                sParams = newArray;
            }
        }
        if(sParams == null) {
            sParams = new String[values.length];
        }

        // The count goes first so the reader knows how many parameter objects follow.
        dumpOS.writeInt(values.length);
        int i = 0;
        for (jVar value : values) {
            dumpOS.writeUnshared(new tUnitTestParam(sParams[i++], value));
        }

        /* store return value */
        if(bReturn && dumpLevel > 0) {
            if(returnValue != null) {
                dumpOS.writeBoolean(true);
                dumpOS.writeUnshared(new tUnitTestParam("Return", returnValue));
            } else {
                dumpOS.writeBoolean(false);
            }
        }

        /* at calltime store all used variables (declared in the top level program unit) as values have to be stored */
        if(!bReturn && dumpLevel > 0) {
            for (tUnitTestCommon common : this.topLevelCommon) {
                Common currentBlock = _session.getCommon().get(common.getCommonBlock());
                jVar currentValue = currentBlock == null ? null : currentBlock.getVar(common.getCommonId());
                if(currentValue == null) {
                    continue;
                }
                // A first value seen is stored and flagged as modified; afterwards the flag is set
                // only when the binDump text differs from the stored copy.
                if(common.getCommon() == null) {
                    common.setCommon((jVar) currentValue.clone());
                    common.setModified(true);
                } else {
                    if(!currentValue.binDump().equals(common.getCommon().binDump())) {
                        common.getCommon().set((jVar) currentValue.clone());
                        common.setModified(true);
                    }
                }
            }
        }

        // Reached only for returns, because at calls topLevel is true only at depth 0. The record
        // then ends with four lists (commons, caches, writes, properties), each entry preceded by
        // true and each list ended by false.
        if(topLevel && (bReturn || dumpLevel > 0)) {
            // At the outermost return the depth is 0, so getCommonModified also reports commons
            // that were already flagged as modified earlier.
            HashSet<tUnitTestCommon> commonModified = getCommonModified(dumpLevel == 0);
            for (tUnitTestCommon common : commonModified) {
                dumpOS.writeBoolean(true);
                // writeUnshared makes each entry a fresh copy in the stream, so an object written
                // again later with new values is not read back as a reference to its first state.
                dumpOS.writeUnshared(common);
            }
            if(dumpLevel > 0) {
                // Commons the called routine used but did not change are written as well, using
                // the routine's own declared entry with its name wrapped in parentheses only for
                // the write; for example ACCOUNT is written as (ACCOUNT) and then renamed back.
                for (tUnitTestCommon common : subroutineCommonUsed) {
                    if(!commonModified.contains(common)) {
                        common = getFromTopLevelCommon(common);
                        if(common != null) {
                            dumpOS.writeBoolean(true);
                            String oldName = common.getName();
                            common.setName("(" + oldName + ")");
                            dumpOS.writeUnshared(common);
                            common.setName(oldName);
                        }
                    }
                }
            }

            // Ends the common list. At the outermost return the depth is 0, so the cache, write
            // and property lists that follow are written empty.
            dumpOS.writeBoolean(false);
            if(dumpLevel > 0) {
                for (tUnitTestCache cache : subroutineCacheUsed) {
                    dumpOS.writeBoolean(true);
                    dumpOS.writeUnshared(cache);
                }
            }

            dumpOS.writeBoolean(false);  // no more cache => end of list
            if(dumpLevel > 0) {
                for (IUnitTestParam write : subroutineWrites) {
                    dumpOS.writeBoolean(true);
                    dumpOS.writeUnshared(write);
                }
            }

            dumpOS.writeBoolean(false);  // no more write => end of list
            if(dumpLevel > 0) {
                for (tUnitTestProperty property : subroutinepropertieschanged) {
                    dumpOS.writeBoolean(true);
                    dumpOS.writeUnshared(property);
                }
            }

            dumpOS.writeBoolean(false);  // no more class property => end of list
        } else if(dumpLevel == 0) {
            /* in case this is the first call, store all common block variable/init value */
            for (String sVar : x.getVarList()) {
                // Variable list entries of the form NAME(Common:BLOCK:INDEX) mark common
                // variables. For ACCOUNT(Common:MYBLOCK:3), p is 7 and d is 22, which gives the
                // name ACCOUNT, the block MYBLOCK and index 3 read up to the closing bracket; p
                // greater than 0 requires a non-empty name.
                int p = sVar.indexOf("(Common:");
                if(p > 0) {
                    String sVarName = sVar.substring(0, p);
                    int d = sVar.indexOf(":", p + "(Common:".length());
                    if(d > 0) {
                        String sCommonName = sVar.substring(p + "(Common:".length(), d);
                        int nVarIndex = Integer.parseInt(sVar.substring(d + 1, sVar.length() - 1));

                        jVar jv = null;
                        // A missing block or index quietly leaves jv null, and the variable is
                        // still recorded with a null value.
                        try {
                            Common common = _session.getCommon().get(sCommonName);
                            if(common != null) {
                                try {
                                    jv = common.getVars().get(nVarIndex);
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e) {
                        }

                        // Added to topLevelCommon so that the loop over all blocks below does not
                        // write the same slot a second time.
                        tUnitTestCommon c = new tUnitTestCommon(sVarName, sCommonName, nVarIndex, jv == null ? null : (jVar) jv.clone());
                        topLevelCommon.add(c);
                        dumpOS.writeBoolean(true);
                        dumpOS.writeUnshared(c);
                    }
                }
            }
            /* and store all variables across all common block : VarName=NONAME, VarValue=Value */
            CommonGroups commonGroups = _session.getCommon();
            // Every non-null slot of every common block is written as well, under NONAME. Slots
            // already recorded by name are skipped according to tUnitTestCommon equality.
            for (String sCommon : commonGroups.keySet()) {
                ArrayList<jVar> vars = commonGroups.get(sCommon).getVars();
                int i1 = 0;
                for (jVar jv : vars) {
                    if(jv != null) {
                        tUnitTestCommon c = new tUnitTestCommon(NONAME, sCommon, i1, (jVar) jv.clone());
                        if(!topLevelCommon.contains(c)) {
                            dumpOS.writeBoolean(true);
                            dumpOS.writeUnshared(c);
                        }
                    }
                    // The counter also advances past null slots, so it always matches the slot's
                    // position in the block.
                    i1++;
                }
            }
            // Ends the initial common list written at the first call.
            dumpOS.writeBoolean(false);
        }

        log.debug(" end  dumpSituation " + x.getBASICName() + (bReturn ? "   RETURN" : "   CALL"));
    }

    /**
     * Get the current common variable from the top level unit test
     * @param common matching tUnitTestCommon (same variable block and ID)
     * @return the current common value
     */
    private tUnitTestCommon getFromTopLevelCommon(tUnitTestCommon common) {
        // Scans linearly and returns the stored top-level instance rather than the probe, so the
        // caller writes the declared name and the refreshed value; null when the routine never
        // declared that common.
        common.computeHash();
        for (tUnitTestCommon existingCommon : topLevelCommon) {
            if(existingCommon.equals(common)) {
                return existingCommon;
            }
        }

        return null;
    }

    /**
     * this method is called when jRunTime enters a new subroutine.
     *
     * @param x (jRunTime)
     * @param values call arguments
    */
    @Override
    public final void dumpCall(jRunTime x, jVar... values) {
        // The first call opens the buffer and captures the call stack; if that fails dumpOS stays
        // null and the whole run goes unrecorded.
        if(dumpOS == null) {
            try {
                this.sCallStack = x.getSession().getBasicCallStack().toString();
                this.tmpStorage = new ByteArrayOutputStream();
                dumpOS = new ObjectOutputStream(tmpStorage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(dumpOS != null) {
            try {
                // Only the recorded routine (depth 0) and routines it calls directly (depth 1) are
                // written. Deeper calls run inside a stub and only move the depth counter.
                if(dumpLevel <= 1) {
                    // In stub mode a direct call to a routine with an alias in the same package as
                    // the recorded routine is not written. dumpSubroutineReturn skips its return
                    // under the same test, so the record stays paired.
                    if(dumpLevel == 1 && this.getPackageBasic() != null && x.getAlias() != null && this.getPackageBasic().equals(x.getPackageBasic())) {
                        // do nothing
                    } else {
                        dumpSituation(x, dumpLevel == 0, false, null, values);
                    }

                    // Clearing at each written level makes these sets hold, at the matching
                    // return, only what that single call did.
                    subroutineCommonUsed.clear();
                    subroutineCacheUsed.clear();
                    subroutineWrites.clear();
                    subroutinepropertieschanged.clear();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Raised even when writing failed, so the depth stays in step with the returns that
            // will follow.
            dumpLevel++;
        }
    }

    /**
     * this method is called when jRunTime was within a subroutine call and is now leaving the subroutine.
     *
     * @param x (jRunTime)
     * @param returnValue the return value (jVar)
     * @param values the call arguments
     * @return the recorder to use from now on
    */
    public final tUnitTestRecorderSubroutine dumpSubroutineReturn(jRunTime x, jVar returnValue, jVar... values) throws Exception {
        // Lowered first so the depth equals the value the matching dumpCall saw before it raised
        // it.
        if(dumpOS != null) {
            dumpLevel--;
            if(dumpLevel <= 1) {
                try {
                    // Mirror of the same-package skip in dumpCall; returning early also skips the
                    // file logging below.
                    if(dumpLevel == 1 && this.getPackageBasic() != null && x.getAlias() != null && this.getPackageBasic().equals(x.getPackageBasic())) {
                        return this;
                    } else {
                        dumpSituation(x, true, true, returnValue, values);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            /* record the reads and writes done by the file and cache routines */
            if(x.getBASICName().startsWith("F.READ")) {
                int readI = 4;
                if(x.getBASICName().equals("F.READV")) {
                    readI = 5;
                }
                String errorStr = values[readI].toString();
                String record = values[2].toString();
                if(errorStr.length() == 0) {
                    this.read(values[0].toString(), values[1].toString(), record);
                }
            } else if(x.getBASICName().startsWith("CACHE.READ")) {
                // Cache reads use the same layout with the error text in argument 3, and are
                // logged as file reads of that group and key.
                String errorStr = values[3].toString();
                String record = values[2].toString();
                if(errorStr.length() == 0) {
                    this.read(values[0].toString(), values[1].toString(), record);
                }
            } else if(x.getBASICName().startsWith("F.MATREAD")) {
                // A MATREAD fills a dimensioned array, so argument 2 is rebuilt with MATBUILD over
                // argument 3 elements into one dynamic-array record before it is logged.
                String errorStr = values[5].toString();
                jVar jvReturnedMVRecord = jVarFactory.get();
                x.MATBUILD(jvReturnedMVRecord, values[2], 1, values[3].toInt(), null);
                String record = jvReturnedMVRecord.toString();
                if(errorStr.length() == 0) {
                    this.read(values[0].toString(), values[1].toString(), record);
                }
            } else if(x.getBASICName().equals("F.WRITE")) {
                this.write(values[0].toString(), values[1].toString(), values[2].toString());
            } else if(x.getBASICName().equals("F.MATWRITE")) {
                String file = values[0].toString();
                String recordID = values[1].toString();
                jVar jvReturnedMVRecord = jVarFactory.get();
                x.MATBUILD(jvReturnedMVRecord, values[2], 1, values[3].toInt(), null);
                this.write(file, recordID, jvReturnedMVRecord.toString());
            } else if(x.getBASICName().equals("F.DELETE")) {
                // A delete is logged as a write whose record is the text <deleted>, so the tests
                // check for that text.
                this.write(values[0].toString(), values[1].toString(), "<deleted>");
            }

            // Back at depth 0 the recorded routine has returned: the script is built and this
            // recorder gives way to the previous one.
            if(dumpLevel == 0) {
                try {
                    // Flushed and closed first so that all buffered records are in tmpStorage
                    // before its bytes are read back.
                    dumpOS.flush();
                    dumpOS.close();
                    int nCount = 0;
                    String sCount = "";
                    File saveAs = null;
                    String sBasicRoutine = this.basicRoutine;

                    String sNewBasicRoutine = x.getAlias();
                    // In stub mode an alias starting with the package name replaces the routine
                    // name in the target and the file name.
                    if(sNewBasicRoutine != null && this.packageBasic != null && sNewBasicRoutine.startsWith(this.packageBasic)) {
                        sBasicRoutine = sNewBasicRoutine;
                    }

                    // With no explicit target the name is ROUTINE.tut, then ROUTINE_0.tut,
                    // ROUTINE_1.tut and so on until a free name is found; if FOO.tut and FOO_0.tut
                    // exist, FOO_1.tut is used.
                    if(_recordAs != null) {
                        if(_recordAs.isAbsolute()) {
                            saveAs = _recordAs;
                        } else {
                            saveAs = new File(this.fDumpDirectory, _recordAs.getName());
                        }
                    } else {
                        saveAs = new File(this.fDumpDirectory, sBasicRoutine + ".tut");
                        while(saveAs.exists()) {
                            sCount = Integer.toString(nCount++);
                            saveAs = new File(this.fDumpDirectory, sBasicRoutine + "_" + sCount + ".tut");
                        }
                    }
                    String sSHortSaveAs = saveAs.getName();
                    _lastFileName = saveAs.getAbsolutePath();
                    if(log.isInfoEnabled()) {
                        log.debug("UTF : Flushing : " + saveAs.getAbsolutePath());
                    }
                    System.out.println("Save file : " + this._lastFileName);

                    FileWriter oswJBCTUT = new FileWriter(_lastFileName);
                    _recorder.getHeader();
                    // Replays the buffered records into the lists that drive every section below:
                    // call parameters, commons, nested calls, parameters after the run and the
                    // initial commons.
                    StreamDeserialiser deserialiser = new StreamDeserialiser(new ObjectInputStream(new ByteArrayInputStream(tmpStorage.toByteArray())));
                    List<IUnitTestParam> paramList = new ArrayList<IUnitTestParam>();
                    List<tUnitTestCommon> commonList = new ArrayList<tUnitTestCommon>();
                    List<tUnitTestCall> callList = new ArrayList<tUnitTestCall>();
                    List<tUnitTestParam> afterList = new ArrayList<tUnitTestParam>();
                    List<tUnitTestCommon> initialCommonList = new ArrayList<tUnitTestCommon>();
                    deserialiser.doIt(paramList, commonList, callList, afterList, initialCommonList);
                    deserialiser.close();
                    deserialiser.getSubroutine();

                    /* Recreate execution of the JBC routine in Basic Unit Test File */
                    if(sSHortSaveAs.endsWith(".tut")) {
                        // The test case is named after the file without its .tut extension.
                        oswJBCTUT.write("TESTCASE " + sSHortSaveAs.substring(0, sSHortSaveAs.length() - 4));
                    } else {
                        oswJBCTUT.write("TESTCASE " + sSHortSaveAs);
                    }
                    oswJBCTUT.write("\n");
                    // When this system property is set, a comment banner naming the source test is
                    // added under the header.
                    String cTUTFile = System.getProperty("easyqa.conversion");
                    if(cTUTFile != null && cTUTFile.length() > 0) {
                        oswJBCTUT.write("* ***************************************************************");
                        oswJBCTUT.write("\n");
                        oswJBCTUT.write("* Test file created from EASYQA test " + cTUTFile);
                        oswJBCTUT.write("\n");
                        oswJBCTUT.write("* ***************************************************************");
                        oswJBCTUT.write("\n");
                        oswJBCTUT.write("\n");
                    }

                    /* build the using part of the JBC routine */
                    for (tUnitTestProperty property : _alProperties) {
                        if(property.getGetSet() == tUnitTestProperty.GET_SET.SET || property.getInitialValue() != null) {
                            oswJBCTUT.write("    $USING " + property.getComponent());
                            oswJBCTUT.write("\n");
                        }
                    }
                    oswJBCTUT.write("\n");

                    /* build the JBC list of input/output parameters */
                    oswJBCTUT.write("    UTF.setTarget(\"" + sBasicRoutine + "\")");
                    oswJBCTUT.write("\n");
                    oswJBCTUT.write("    UTF.setDescription(\"\")");
                    oswJBCTUT.write("\n");
                    // Each call parameter is rebuilt: a dimensioned one gets a DIM line and one
                    // assignment for each assigned, non-empty element, and any other gets a single
                    // assignment; then it is registered with UTF.addParam.
                    for (IUnitTestParam p : paramList) {
                        final jVar jvParam = ((tUnitTestParam) p).getjVar();
                        String ss = getVarDimensions(jvParam);
                        // getVarDimensions returns an empty string for a plain variable and at
                        // least one size in brackets, such as (5), for an array, so a length above
                        // 2 means an array.
                        if(ss.length() > 2) {
                            oswJBCTUT.write("    DIM " + p.getName() + ss);
                            oswJBCTUT.write("\n");
                            // The bracketed sizes are parsed back into numbers: (10,3) gives {10,
                            // 3}.
                            String[] sDims = ss.substring(1, ss.length() - 1).split(",");
                            int[] dimensions = new int[sDims.length];
                            for (int i = 0; i < dimensions.length; i++) {
                                dimensions[i] = Integer.parseInt(sDims[i]);
                            }
                            final int[] max = new int[dimensions.length];
                            final IUnitTestParam oneParam = p;

                            // walkArray hands out zero-based index tuples and each callback adds 1
                            // to every index, so (0,0) becomes (1,1) before aGet and in the
                            // written subscript.
                            walkArray(max, dimensions, 0, new arrayWalkerNotification() {
                                @Override
                                void walk(int[] ns) {
                                    for (int i = 0; i < ns.length; i++) {
                                        ns[i]++;
                                    }
                                    jVar val = jvParam.aGet(ns);
                                    String sss = val.binDump();
                                    if(val.isAssigned() && sss.length() > 0) {
                                        try {
                                            oswJBCTUT.write("    " + oneParam.getName() + arrayToString(ns) + " = " + dynArrayBuild(sss));
                                            oswJBCTUT.write("\n");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else {
                            oswJBCTUT.write("    " + p.getName() + " = " + dynArrayBuild(p.getStringValue()));
                            oswJBCTUT.write("\n");
                        }
                        oswJBCTUT.write("    UTF.addParam(" + p.getName() + ")");
                        oswJBCTUT.write("\n");
                    }
                    oswJBCTUT.write("\n");

                    /* build the basic Context start with context variables' definition : COM/<block-name>/<varname1>,<varname2> */
                    int nCommon = 0;
                    // The initial context declares the commons by name, assigns their starting
                    // values and seeds the properties, file records and cache entries the routine
                    // reads.
                    oswJBCTUT.write("**** <region = \"Initial Context\" >");
                    oswJBCTUT.write("\n");
                    HashMap<String, List<String>> commonDefinitions = new HashMap<String, List<String>>();
                    HashMap<String, jVar> commonVars = new HashMap<String, jVar>();
                    // Named commons are laid out by block and index, take a missing value from the
                    // matching initial entry, and drop any property bound to the same common.
                    // NONAME entries only supply initial values to matching properties.
                    for (tUnitTestCommon common : commonList) {
                        if(!common.getName().equals(NONAME)) {
                            List<String> names = commonDefinitions.get(common.getCommonBlock());
                            if(names == null) {
                                names = new ArrayList<String>();
                                commonDefinitions.put(common.getCommonBlock(), names);
                            }
                            // Gaps are filled with null: a common at index 3 in an empty list adds
                            // four slots and then names slot 3.
                            while(common.getIndex() >= names.size()) {
                                names.add(null);
                            }
                            names.set(common.getIndex(), common.getName());
                            if(common.getCommon() == null) {
                                int nIdx = initialCommonList.indexOf(common);
                                if(nIdx >= 0) {
                                    common.setCommon(initialCommonList.get(nIdx).getCommon());
                                }
                            }
                            commonVars.put(common.getName(), common.getCommon());
                            for (Iterator<tUnitTestProperty> iterator = _alProperties.iterator(); iterator.hasNext();) {
                                tUnitTestProperty property = iterator.next();
                                if(property.getCommon().equals(common)) {
                                    iterator.remove();
                                }
                            }
                        } else {
                            for (tUnitTestProperty property : _alProperties) {
                                if(common.equals(property.getCommon())) {
                                    property.setInitialValue(common.getCommon());
                                }
                            }
                        }
                    }
                    // One COM line per block, in HashMap order. Unnamed slots get C plus a counter
                    // that runs over all slots of all blocks: names {null, X} in the first block
                    // give COM/BLK/C1,X, and an array variable gets its sizes appended.
                    for (String sCommonName : commonDefinitions.keySet()) {
                        List<String> names = commonDefinitions.get(sCommonName);
                        StringBuilder sb = new StringBuilder("    COM/" + sCommonName);
                        boolean bSlash = true;

                        for (String sVarName : names) {
                            nCommon++;
                            if(sVarName == null) {
                                sVarName = "C" + nCommon;
                            }
                            if(bSlash) {
                                sb.append("/");
                            } else {
                                sb.append(",");
                            }
                            sb.append(sVarName);
                            jVar variable = commonVars.get(sVarName);
                            if(variable != null && variable.aSize() > 0) {
                                sb.append(getVarDimensions(variable));
                            }
                            bSlash = false;
                        }
                        oswJBCTUT.write(sb.toString());
                        oswJBCTUT.write("\n");
                    }
                    /* output the content of the Common variables used by the called subroutines */
                    for (final String sCommonName : commonVars.keySet()) {
                        final jVar jvParam = commonVars.get(sCommonName);
                        if(jvParam != null) {
                            if(jvParam.aSize() > 0) {
                                String ss = getVarDimensions(jvParam);
                                if(ss.length() > 2) {
                                    String[] sDims = ss.substring(1, ss.length() - 1).split(",");
                                    int[] dimensions = new int[sDims.length];
                                    for (int i = 0; i < dimensions.length; i++) {
                                    	dimensions[i] = Integer.parseInt(sDims[i]);
                                    }
                                    final int[] max = new int[dimensions.length];
                                    walkArray(max, dimensions, 0, new arrayWalkerNotification() {
                                        @Override
                                        void walk(int[] ns) {
                                            for (int i = 0; i < ns.length; i++) {
                                                ns[i]++;
                                            }
                                            jVar val = jvParam.aGet(ns);
                                            String sss = val.toString();
                                            if(val.isAssigned() && !sss.equals("0")) {
                                                try {
                                                    oswJBCTUT.write("    " + sCommonName + arrayToString(ns) + " = " + dynArrayBuild(sss));
                                                    oswJBCTUT.write("\n");
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                String sss = jvParam.toString();
                                oswJBCTUT.write("    " + sCommonName + "= " + dynArrayBuild(sss));
                                oswJBCTUT.write("\n");
                            }
                        } else {
                            oswJBCTUT.write("    " + sCommonName + "= 0");
                            oswJBCTUT.write("\n");
                        }
                    }
                    // Properties with a recorded initial value are restored through their setter
                    // before the run.
                    for (tUnitTestProperty property : _alProperties) {
                        if(property.getInitialValue() != null) {
                            oswJBCTUT.write("    " + property.getComponent() + ".set" + property.getProperty() + "("
                                    + dynArrayBuild(property.getInitialValue().toString()) + ")");
                            oswJBCTUT.write("\n");
                        }
                    }

                    // Recorded reads become preset records, so the test finds the same file
                    // content the routine read.
                    for (IUnitTestParam readWrite : _alReadsWrites) {
                        if(readWrite.getType() == tUnitTestIO.READ) {
                            oswJBCTUT.write("    UTF.setRecord(" + dynArrayBuild(readWrite.getTableName()) + ", " + dynArrayBuild(readWrite.getRecordId())
                                    + ", " + dynArrayBuild(readWrite.getRecord()) + ")");
                            oswJBCTUT.write("\n");
                        }
                    }

                    // Cache entries seen in the top subroutine with a known value are put back
                    // before the run.
                    for (tUnitTestCache cacheItem : topLevelCache.values()) {
                        if(cacheItem.isInTopSubroutine() && cacheItem.getCommon() != null) {
                            String sss = cacheItem.getCommon().toString();
                            oswJBCTUT.write("    CachePut(" + dynArrayBuild(cacheItem.getGroup()) + ", " + dynArrayBuild(cacheItem.getName()) + ", "
                                    + dynArrayBuild(sss) + ")");
                            oswJBCTUT.write("\n");
                        }
                    }

                    /* write the stub definitions */
                    oswJBCTUT.write("**** </region>");
                    oswJBCTUT.write("\n");
                    oswJBCTUT.write("\n");
                    oswJBCTUT.write("**** <region = \"Stubs Definition\" >");
                    oswJBCTUT.write("\n");
                    /* for each stub build the calls and returns */
                    HashSet<String> callsDone = new HashSet<>();
                    for (tUnitTestCall call : callList) {
                        String callName = call.getRoutineName();
                        int nParams = call.getParamsIn().size();
                        String sParams = "";
                        String sValues = "";
                        // Builds the printable parameter names and the input values used for the
                        // call comment and the duplicate key.
                        for (int i = 0; i < nParams; i++) {
                            if(i > 0) {
                                sParams = sParams + ", ";
                                sValues = sValues + ", ";
                            }
                            sParams = sParams + call.getParamsIn().get(i).getName();
                            sValues = sValues + ((tUnitTestParam) call.getParamsIn().get(i)).getjVar().binDump();
                        }
                        if(sParams.length() > 0) {
                            sParams = "(" + sParams + ")";
                            sValues = "(" + sValues + ")";
                        }

                        // A call without a return value and without common, cache or write changes
                        // is written once per routine and inputs and flagged as repeatable, so
                        // later identical calls are skipped.
                        boolean isUnique = false;
                        if(call.getFunctionReturn() == null && call.getCommons().size() == 0 && call.getCacheChanged().size() == 0
                                && call.getWritesDone().size() == 0) {
                            isUnique = true;
                            // a call without side effects is written only once per routine and arguments
                            if(callsDone.contains(callName + sValues)) {
                                continue;
                            }
                            callsDone.add(callName + sValues);
                        }

                        oswJBCTUT.write("*************************************************\n");
                        oswJBCTUT.write("* CALL " + callName + sParams + "\n");
                        oswJBCTUT.write("    STUB = UTF.addStub(\"" + callName + "\")");
                        oswJBCTUT.write("\n");
                        if(isUnique) {
                            oswJBCTUT.write("    UTF.setRepeatable(STUB)");
                            oswJBCTUT.write("\n");
                        }

                        // Each parameter is written as an input and output pair. Arrays get DIM
                        // variables named stubParam, stubParam1 and so on with .in and .out
                        // suffixes; scalars are written inline.
                        for (int i = 0; i < nParams; i++) {
                            final jVar jvIn = ((tUnitTestParam) call.getParamsIn().get(i)).getjVar();
                            final jVar jvOut = ((tUnitTestParam) call.getParamsOut().get(i)).getjVar();

                            String ss = getVarDimensions(jvIn);
                            if(ss.length() > 2) {
                                final String sParamName = getUniqueName("stubParam", "");
                                oswJBCTUT.write("    DIM " + sParamName + ".in" + ss);
                                oswJBCTUT.write("\n");

                                String[] sDims = ss.substring(1, ss.length() - 1).split(",");
                                int[] dimensions = new int[sDims.length];
                                for (int d = 0; d < dimensions.length; d++) {
                                    dimensions[d] = Integer.parseInt(sDims[d]);
                                }
                                final int[] max = new int[dimensions.length];
                                walkArray(max, dimensions, 0, new arrayWalkerNotification() {
                                    @Override
                                    void walk(int[] ns) {
                                        for (int i = 0; i < ns.length; i++) {
                                            ns[i]++;
                                        }
                                        jVar val = jvIn.aGet(ns);
                                        String sss = val.binDump();
                                        if(val.isAssigned() && sss.length() > 0) {
                                            try {
                                                oswJBCTUT.write("    " + sParamName + ".in" + arrayToString(ns) + " = " + dynArrayBuild(sss));
                                                oswJBCTUT.write("\n");
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });

                                oswJBCTUT.write("    DIM " + sParamName + ".out" + ss);
                                oswJBCTUT.write("\n");

                                int[] maxOut = new int[dimensions.length];
                                walkArray(maxOut, dimensions, 0, new arrayWalkerNotification() {

                                    @Override
                                    void walk(int[] ns) {
                                        for (int i = 0; i < ns.length; i++) {
                                            ns[i]++;
                                        }
                                        jVar val = jvOut.aGet(ns);
                                        String sss = val.binDump();
                                        if(val.isAssigned() && sss.length() > 0) {
                                            try {
                                                oswJBCTUT.write("    " + sParamName + ".out" + arrayToString(ns) + " = " + dynArrayBuild(sss));
                                                oswJBCTUT.write("\n");
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                oswJBCTUT.write("    UTF.addStubParam(STUB, " + sParamName + ".in, " + sParamName + ".out)");
                                oswJBCTUT.write("\n");
                            } else {
                                oswJBCTUT.write("    UTF.addStubParam(STUB, " + dynArrayBuild(call.getParamsIn().get(i).getStringValue()) + ", "
                                        + dynArrayBuild(call.getParamsOut().get(i).getStringValue()) + ")");
                                oswJBCTUT.write("\n");
                            }
                        }

                        // Function-style calls also get the value the stub must return.
                        if(call.getFunctionReturn() != null) {
                            oswJBCTUT.write("    UTF.setStubReturnValue(STUB, " + dynArrayBuild(call.getFunctionReturn().getStringValue()) + ")");
                            oswJBCTUT.write("\n");
                        }

                        /* declare all property changed by the call */
                        for (tUnitTestProperty property : call.getPropertiesChanged()) {
                            // Each property change is written, and its common is removed from the
                            // call's changed commons so that the same change is not written a
                            // second time below.
                            oswJBCTUT.write("    UTF.addStubPropertyChange(STUB, \"" + property.getComponent() + "\", \"" + property.getProperty() + "\", "
                                    + dynArrayBuild(property.getValue().toString()) + ")");
                            oswJBCTUT.write("\n");
                            call.getCommonChanged().remove(property.getCommon());
                        }
                        /* declare all common changed by the call */
                        for (IUnitTestParam param1 : call.getCommonChanged()) {
                            // Commons of declared blocks are written only for named slots, as
                            // arrays through a stubCommon variable or inline. For undeclared
                            // blocks, matching properties are written as property changes and
                            // marked SET so the tests check them; the scan stops at the first
                            // match whose value was still null.
                            final tUnitTestCommon common = (tUnitTestCommon) param1;
                            List<String> names = commonDefinitions.get(common.getCommonBlock());
                            if(names != null) {
                                if(common.getIndex() >= names.size() || names.get(common.getIndex()) == null) {
                                    continue;
                                }

                                final jVar jvParam = common.getCommon();
                                String ss = getVarDimensions(jvParam);
                                if(ss.length() > 2) {
                                    String sParamName = getUniqueName("stubCommon", "");
                                    oswJBCTUT.write("    DIM " + sParamName + ss);
                                    oswJBCTUT.write("\n");

                                    String[] sDims = ss.substring(1, ss.length() - 1).split(",");
                                    int[] dimensions = new int[sDims.length];
                                    for (int i = 0; i < dimensions.length; i++) {
                                        dimensions[i] = Integer.parseInt(sDims[i]);
                                    }
                                    final int[] max = new int[dimensions.length];
                                    final String uniqueName = sParamName;
                                    walkArray(max, dimensions, 0, new arrayWalkerNotification() {
                                        @Override
                                        void walk(int[] ns) {
                                            for (int i = 0; i < ns.length; i++) {
                                                ns[i]++;
                                            }
                                            jVar val = jvParam.aGet(ns);
                                            String sss = val.binDump();
                                            if(val.isAssigned() && !sss.equals("0")) {
                                                try {
                                                    oswJBCTUT.write("    " + uniqueName + arrayToString(ns) + " = " + dynArrayBuild(sss));
                                                    oswJBCTUT.write("\n");
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                    oswJBCTUT.write("    UTF.addStubCommonChange(STUB, " + getCommonVarName(common, commonDefinitions) + ", " + sParamName
                                            + ")");
                                    oswJBCTUT.write("\n");
                                } else {
                                    oswJBCTUT.write("    UTF.addStubCommonChange(STUB, " + getCommonVarName(common, commonDefinitions) + ", "
                                            + dynArrayBuild(common.getStringValue()) + ")");
                                    oswJBCTUT.write("\n");
                                }
                            } else {
                                for (tUnitTestProperty property1 : _alProperties) {
                                    if(property1.getCommon().equals(common)) {
                                        oswJBCTUT.write("    UTF.addStubPropertyChange(STUB, \"" + property1.getComponent() + "\", \""
                                                + property1.getProperty() + "\", " + dynArrayBuild(common.getStringValue()) + ")");
                                        oswJBCTUT.write("\n");
                                        property1.setGetSet(tUnitTestProperty.GET_SET.SET);
                                        if(property1.getValue() == null) {
                                            property1.setValue(common.getCommon());
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        /* declare all cache changed by the call */
                        for (IUnitTestParam param2 : call.getCacheChanged()) {
                            final tUnitTestCache cache = (tUnitTestCache) param2;
                            // A cache change is written only when the same entry, by hash, was
                            // seen in the top subroutine.
                            tUnitTestCache mainCache = topLevelCache.get(cache.hashCode());
                            if(mainCache != null && mainCache.isInTopSubroutine()) {
                                oswJBCTUT.write("    UTF.addStubCacheChange(STUB, " + dynArrayBuild(cache.getCommonBlock()) + ", "
                                        + dynArrayBuild(cache.getName()) + ", " + dynArrayBuild(cache.getStringValue()) + ")");
                                oswJBCTUT.write("\n");
                            }
                        }

                        // Each file write the call did becomes an expected write of that stub.
                        for (IUnitTestParam write : call.getWritesDone()) {
                            final tUnitTestIO io = (tUnitTestIO) write;
                            oswJBCTUT.write("    UTF.addStubWriteDone(STUB, " + dynArrayBuild(io.getTableName()) + ", " + dynArrayBuild(io.getRecordId())
                                    + ", " + dynArrayBuild(io.getRecord()) + ")");
                            oswJBCTUT.write("\n");
                        }
                    }

                    oswJBCTUT.write("**** </region>");
                    oswJBCTUT.write("\n");
                    oswJBCTUT.write("\n");
                    // The run is placed after all stubs are defined and before the checks.
                    oswJBCTUT.write("    UTF.runTest()");
                    oswJBCTUT.write("\n");
                    oswJBCTUT.write("\n");

                    /* write the tests */
                    oswJBCTUT.write("**** <region =\"Tests\">");
                    oswJBCTUT.write("\n");
                    /* check the outputs of the JBC routine */
                    for (tUnitTestParam p : afterList) {
                        final jVar jvAfter = p.getjVar();
                        String ss = getVarDimensions(jvAfter);
                        final tUnitTestParam param = p;
                        jVar jv = null;
                        for (IUnitTestParam uP : paramList) {
                            if(uP.getName().equals(p.getName())) {
                                jv = ((tUnitTestParam) uP).getjVar();
                                break;
                            }
                        }
                        final jVar jvBefore = jv;

                        if(ss.length() > 2) {
                            String[] sDims = ss.substring(1, ss.length() - 1).split(",");
                            int[] dimensions = new int[sDims.length];
                            for (int i = 0; i < dimensions.length; i++) {
                                dimensions[i] = Integer.parseInt(sDims[i]);
                            }
                            final int[] max = new int[dimensions.length];
                            walkArray(max, dimensions, 0, new arrayWalkerNotification() {
                                @Override
                                void walk(int[] ns) {
                                    for (int i = 0; i < ns.length; i++) {
                                        ns[i]++;
                                    }
                                    jVar val = jvAfter.aGet(ns);
                                    String sss = val.toString();
                                    String sssBefore = jvBefore.aGet(ns).toString();
                                    if(val.isAssigned() && !sss.equals(sssBefore)) {
                                        try {
                                            oswJBCTUT.write("    UTF.assertEquals(" + param.getName() + arrayToString(ns) + ", " + dynArrayBuild(sss) + ")");
                                            oswJBCTUT.write("\n");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else {
                            oswJBCTUT.write("    UTF.assertEquals(" + p.getName() + ", " + dynArrayBuild(p.getStringValue()) + ")");
                            oswJBCTUT.write("\n");
                        }
                    }
                    /* check the common changed by the JBC routine */
                    for (tUnitTestCommon common : initialCommonList) {
                        List<String> names = commonDefinitions.get(common.getCommonBlock());
                        if(names == null) {
                            continue;
                        }
                        if(common.getIndex() >= names.size() || names.get(common.getIndex()) == null) {
                            continue;
                        }
                        String sCommonVarName = getCommonVarName(common, commonDefinitions);

                        final jVar jvParam = common.getCommon();
                        jVar jvBeginJBC = commonVars.get(sCommonVarName);
                        boolean commonNullAtBegining = false;
                        // The same object means the start value was copied from this very entry,
                        // so an empty jVar is used as the baseline and elements equal to 0 are
                        // then skipped.
                        if(jvBeginJBC == null || jvBeginJBC == jvParam) {
                        	jvBeginJBC = jVarFactory.get();
                        	commonNullAtBegining = true;
                        }
                        final jVar jvBefore = jvBeginJBC;
                        final boolean commonNullAtBeginingFinal = commonNullAtBegining;
                        String ss = getVarDimensions(common.getCommon());
                        if(ss.length() > 2) {
                            String[] sDims = ss.substring(1, ss.length() - 1).split(",");
                            int[] dimensions = new int[sDims.length];
                            for (int i = 0; i < dimensions.length; i++) {
                                dimensions[i] = Integer.parseInt(sDims[i]);
                            }
                            final int[] max = new int[dimensions.length];
                            walkArray(max, dimensions, 0, new arrayWalkerNotification() {
                                @Override
                                void walk(int[] ns) {
                                    for (int i = 0; i < ns.length; i++) {
                                        ns[i]++;
                                    }
                                    jVar val = jvParam.aGet(ns);
                                    String sss = val.toString();
                                    if(commonNullAtBeginingFinal && sss.equals("0")) return;
                                    // An element missing from the baseline compares as an empty
                                    // string.
                                    String sssBefore = jvBefore.aGet(ns) != null ? jvBefore.aGet(ns).toString() : "";
                                    if(val.isAssigned() && !sss.equals(sssBefore)) {
                                        try {
                                            oswJBCTUT.write("    UTF.assertEquals(" + sCommonVarName + arrayToString(ns) + ", " + dynArrayBuild(sss) + ")");
                                            oswJBCTUT.write("\n");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else {
                            // Scalar commons are always checked against their final value.
                            oswJBCTUT.write("    UTF.assertEquals(" + getCommonVarName(common, commonDefinitions) + ", "
                                    + dynArrayBuild(common.getStringValue()) + ")");
                            oswJBCTUT.write("\n");
                        }
                    }

                    // Each recorded write is checked by reading the record back and comparing it
                    // with the last record written.
                    for (IUnitTestParam readWrite : _alReadsWrites) {
                        if(readWrite.getType() == tUnitTestIO.WRITE) {
                            oswJBCTUT.write("    REC = UTF.getRecord(" + dynArrayBuild(readWrite.getTableName()) + ", "
                                    + dynArrayBuild(readWrite.getRecordId()) + ")");
                            oswJBCTUT.write("\n");
                            oswJBCTUT.write("    UTF.assertEquals(REC, " + dynArrayBuild(readWrite.getRecord()) + ")");
                            oswJBCTUT.write("\n");
                        }
                    }

                    // Properties marked SET are checked through their getter against the last
                    // value set.
                    for (tUnitTestProperty property : _alProperties) {
                        if(property.getGetSet() == tUnitTestProperty.GET_SET.SET) {
                            oswJBCTUT.write("    UTF.assertEquals(" + property.getComponent() + ".get" + property.getProperty() + "(), "
                                    + dynArrayBuild(property.getValue().toString()) + ")");
                            oswJBCTUT.write("\n");
                        }
                    }

                    oswJBCTUT.write("**** </region>");
                    oswJBCTUT.write("\n");
                    oswJBCTUT.write("END");
                    oswJBCTUT.write("\n");

                    // Clears the sets tied to this run; topLevelCache, _alProperties and
                    // uniqueNames are left as they are.
                    commonUsed.clear();
                    topLevelCommon.clear();
                    subroutineWrites.clear();
                    _alReadsWrites.clear();
                    subroutineCommonUsed.clear();
                    subroutinepropertieschanged.clear();

                    oswJBCTUT.flush();
                    oswJBCTUT.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // recording is finished, hand back to the previous recorder
                return _previousDelegate;
            }
        }
        // Recording goes on, so the caller keeps using this recorder.
        return this;
    }

    /**
     * Names handed out by getUniqueName; since the list is not cleared here, names stay taken
     * across recordings.
     */
    List<String> uniqueNames = new ArrayList<>();

    /**
     * Returns the prefix with the suffix first, then inserts 1, 2 and so on until the name is new:
     * stubParam, stubParam1, stubParam2.
     */
    private String getUniqueName(String prefix, String suffix) {
        String retour = "";

        int num = 0;

        retour = prefix + suffix;

        while(uniqueNames.contains(retour)) {
            num++;
            retour = prefix + Integer.toString(num) + suffix;
        }
        uniqueNames.add(retour);

        return retour;

    }

    /**
     * Declared name of the slot at the common's index in its block, or null when the index is past
     * the end of the list or the slot has no name.
     */
    private String getCommonVarName(tUnitTestCommon common, HashMap<String, List<String>> commonDefinitions) {
        String retour = null;

        List<String> names = commonDefinitions.get(common.getCommonBlock());
        if(common.getIndex() < names.size()) {
            retour = names.get(common.getIndex());
        }
        return retour;
    }

    private String dynArrayBuild(String ss) {
        char[] str = ss.toCharArray();
        StringBuilder retour = new StringBuilder(str.length);
        StringBuilder substring = new StringBuilder(str.length);

        // Tracks the last quote character seen in the current part: a middle part containing an
        // apostrophe is wrapped in double quotes, and any other middle part in single quotes.
        char qtSign = ' ';
        char s = 32;
        for (final char c : str) {
            if(c == (char) 0x27 || c == (char) 0x22) {
                qtSign = c;
            }
            if(c == Constants.FM || c == Constants.VM || c == Constants.SM) {
                /* terminate current quoted string */
                if(retour.length() > 0) {
                    retour.append(" : ");
                }
                if(substring.length() > 0) {
                    if(qtSign == 0x27) {
                        retour.append('"').append(substring).append('"');
                    } else {
                        retour.append('\'').append(substring).append('\'');
                    }
                    if(retour.length() > 0) {
                        retour.append(" : ");
                    }
                }
                /* Append the BASIC name of the delimiter */
                if(c == Constants.FM) {
                    retour.append("@FM");
                } else if(c == Constants.VM) {
                    retour.append("@VM");
                } else if(c == Constants.SM) {
                    retour.append("@SM");
                }
                qtSign = ' ';
                substring.setLength(0);
            } else {
                substring.append(c);
            }
        }
        // The last part is closed here: with an apostrophe seen, It's becomes 'It':"'":'s',
        // otherwise each double quote is split out in the same way inside double quotes.
        if(substring.length() > 0) {
            /* terminate current quoted string */
            if(retour.length() > 0) {
                retour.append(" : ");
            }
            if(qtSign == 0x27) {
                String substitution = substring.toString().replace("'", "':\"'\":'");
                retour.append('\'').append(substitution).append('\'');
            } else {
                String substitution = substring.toString().replace("\"", "\":'\"':\"");
                retour.append('"').append(substitution).append('"');
            }
        }
        if(retour.length() == 0) {
            return "''";
        }
        return retour.toString();
    }

    /**
     * Builds the bracketed sizes for DIM, one less than aSize at each level: aSize 11 whose
     * element 1 has aSize 4 gives (10,3); a plain variable gives an empty string.
     */
    private String getVarDimensions(jVar jvParam) {
        if(jvParam.aSize() > 0) {
            StringBuilder sbRetour = new StringBuilder("(");
            getVarDimensionsRecurs(jvParam, sbRetour);
            sbRetour.append(")");
            return sbRetour.toString();
        }
        return "";
    }

    /**
     * Only element 1 is followed at each level, so every level's size comes from its first
     * element.
     */
    private void getVarDimensionsRecurs(jVar jvParam, StringBuilder sbRetour) {
        int nDim = jvParam.aSize();
        if(nDim > 0) {
            if(sbRetour.length() > 1) {
                sbRetour.append(",");
            }
            sbRetour.append(nDim - 1);
            getVarDimensionsRecurs(jvParam.aGet(new int[]{1}), sbRetour);
        }
    }

    /**
     * Formats indexes as a subscript: {2, 5} gives (2,5).
     */
    private String arrayToString(int[] indexes) {
        StringBuilder sbRetour = new StringBuilder("(");
        for (int i = 0; i < indexes.length; i++) {
            if(i > 0) {
                sbRetour.append(",");
            }
            sbRetour.append(indexes[i]);
        }
        sbRetour.append(")");
        return sbRetour.toString();
    }

    /**
     * Callback that walkArray invokes once for each index tuple of an array.
     */
    abstract class arrayWalkerNotification {
        abstract void walk(int[] ns);
    }

    /**
     * Visits every index tuple below the given sizes in odometer order, with the last index
     * changing fastest: sizes {2, 3} give (0,0), (0,1), (0,2), (1,0) and so on. Each callback
     * receives a copy it may change, and a size of 0 means no visits.
     */
    private void walkArray(int[] max, int[] dimensions, int level, final arrayWalkerNotification notification) {
        int currentLine = max[level];
        while(currentLine < dimensions[level]) {
            max[level] = currentLine;
            for (int i = level + 1; i < max.length; i++) {
                max[i] = 0;
            }
            if(level < dimensions.length - 1) {
                walkArray(max, dimensions, level + 1, notification);
            } else {
                notification.walk(max.clone());
            }
            currentLine++;
        }
    }

    /**
     * The guard stays set so that the session lookups made here are not recorded as uses. Stub
     * mode compares the routine's own declared commons and other modes every used common; an entry
     * is reported when it is flagged at top level, has no snapshot, or its binDump differs, and
     * its snapshot is then refreshed.
     */
    private HashSet<tUnitTestCommon> getCommonModified(boolean topLevel) {
        isLookingCommon = true;
        HashSet<tUnitTestCommon> retour = new HashSet<tUnitTestCommon>();
        HashSet<tUnitTestCommon> currentCommon = null;
        if(_recorder.getStubMode()) {
            currentCommon = this.topLevelCommon;
        } else {
            currentCommon = this.commonUsed;
        }
        for (tUnitTestCommon common : currentCommon) {
            jVar jv = _session.getCommon().get(common.getCommonBlock()).getVar(common.getCommonId());
            if(jv != null && (common.isModified() && topLevel || common.getCommon() == null || !jv.binDump().equals(common.getCommon().binDump()))) {
                common.setCommon((jVar) jv.clone());
                retour.add(common);
                common.setModified(true);
            }
        }
        // At returns from called routines, the commons those routines used are also compared with
        // the values seen at their first use.
        if(!topLevel) {
            for (tUnitTestCommon common : subroutineCommonUsed) {
                jVar jv = _session.getCommon().get(common.getCommonBlock()).getVar(common.getCommonId());
                if(jv != null && !jv.binDump().equals(common.getCommon().binDump())) {
                    common.setCommon((jVar) jv.clone());
                    retour.add(common);
                    common.setModified(true);
                }
            }
        }
        isLookingCommon = false;
        return retour;
    }

    /**
     * remembers the value of a cache entry read while in the top subroutine
     * @param group - the name of the cache group
     * @param key - the key of the cache group
    */
    @Override
    public void setCacheGet(String group, String key) {
        // Only reads made while the recorded routine itself runs are kept, and the first value
        // seen for a group and key stays as the value preset before the test.
        if(isLookingCache) {
            return;
        }
        if(inTopSubroutine()) {
            isLookingCache = true;
            jVar cacheValue = _session.getCache().CacheGet(jVarFactory.get(group), jVarFactory.get(key));
            if(cacheValue != null && cacheValue.isAssigned()) {
                tUnitTestCache cache = new tUnitTestCache(group, key, null);
                tUnitTestCache cacheref = topLevelCache.get(cache.hashCode());
                if(cacheref != null) {
                    cache = cacheref;
                } else {
                    cache.setCommon((jVar) cacheValue.clone());
                    topLevelCache.put(cache.hashCode(), cache);
                }
                cache.setInTopSubroutine(true);
            }
            isLookingCache = false;
        }
    }

    @Override
    public void setCacheSet(String group, String key, jVar cacheValue) {
        if(isLookingCache) {
            return;
        }
        // The first value given for a group and key is kept for the initial context. The value
        // read back after the set goes into subroutineCacheUsed, which the matching return writes
        // as the call's cache change.
        isLookingCache = true;
        /* Remember the cache entry */
        tUnitTestCache cache = new tUnitTestCache(group, key, null);
        tUnitTestCache cacheref = topLevelCache.get(cache.hashCode());
        if(cacheref != null) {
            cache = cacheref;
        } else {
            if(cacheValue != null) {
                cache.setCommon((jVar) cacheValue.clone());
            }
            topLevelCache.put(cache.hashCode(), cache);
        }
        if(inTopSubroutine()) {
            cache.setInTopSubroutine(true);
        }
        cacheValue = (jVar) _session.getCache().CacheGet(jVarFactory.get(group), jVarFactory.get(key)).clone();
        tUnitTestCache c = new tUnitTestCache(group, key, cacheValue);
        subroutineCacheUsed.add(c);
        isLookingCache = false;
    }

    @Override
    public void setCommonUsed(String sCommon, int nId) {
        // Ignored while the recorder is reading commons itself.
        if(isLookingCommon) {
            return;
        }
        jVar jvCommon = null;
        isLookingCommon = true;
        Common common = _session.getCommon().get(sCommon);
        if(common != null) {
            jvCommon = common.getVar(nId);
        }
        isLookingCommon = false;
        // The first use since the last direct call stores a clone of the live value, or an empty
        // jVar when it is missing. commonUsed is a HashSet, so a later equal entry does not
        // replace the first snapshot.
        tUnitTestCommon c = new tUnitTestCommon("", sCommon, nId, null);
        if(!subroutineCommonUsed.contains(c)) {
            if(jvCommon == null) {
                jvCommon = jVarFactory.get();
            } else {
                jvCommon = (jVar) jvCommon.clone();
            }
            c.setCommon(jvCommon);
            subroutineCommonUsed.add(c);
        }
        commonUsed.add(c);
    }

    /**
     * A read is not kept when an equal READ exists or when the same entry exists as a WRITE. The
     * type is flipped for the second lookup and then restored, so a record the routine wrote
     * before reading is not seeded as input.
     */
    @Override
    public void read(String tableName, String recordId, String record) {
        final tUnitTestIO io = new tUnitTestIO(tUnitTestIO.READ, tableName, recordId, record);

        if(!_alReadsWrites.contains(io)) {
            io.setType(tUnitTestIO.WRITE);
            boolean found = _alReadsWrites.contains(io);
            io.setType(tUnitTestIO.READ);

            if(!found) {
                _alReadsWrites.add(io);
            }
        }
    }

    /**
     * Within the recorded routine the last record written wins for an equal entry; writes at any
     * depth also enter subroutineWrites, so a stub's writes are reported at its return.
     */
    @Override
    public void write(String tableName, String recordId, String record) {
        final tUnitTestIO io = new tUnitTestIO(tUnitTestIO.WRITE, tableName, recordId, record);
        if(inTopSubroutine()) {
            int p = _alReadsWrites.indexOf(io);
            if(p >= 0) {
                _alReadsWrites.get(p).setRecord(record);
            } else {
                _alReadsWrites.add(io);
            }
        }
        subroutineWrites.add(io);
    }

    @Override
    public void dumpReturn(jRunTime x, jVar returnValue, jVar... values) throws Exception {
    }

    /**
     * The first set of a property records SET mode, a NONAME common reference, the value and a
     * clone of the session value as the initial value. Later sets update mode and value; every set
     * also joins the per-call changed properties.
     */
    @Override
    public void propertySet(String component, String property, Object tempValue, String sCommon, int nId) {
        jVar value = tUnitTestFramework.asjVar(tempValue);
        tUnitTestProperty prop = new tUnitTestProperty(component, property);
        int nIdx = this._alProperties.indexOf(prop);
        if(nIdx < 0) {
            prop.setGetSet(tUnitTestProperty.GET_SET.SET);
            prop.setCommon(new tUnitTestCommon(NONAME, sCommon, nId, value));
            prop.setValue(value);
            isLookingCommon = true;
            Common common = _session.getCommon().get(sCommon);
            if(common != null) {

                prop.setInitialValue((jVar) common.getVar(nId).clone());
            }
            isLookingCommon = false;
            this._alProperties.add(prop);
        } else {
            prop = this._alProperties.get(nIdx);
            prop.setGetSet(tUnitTestProperty.GET_SET.SET);
            prop.setValue(value);
        }
        if(!subroutinepropertieschanged.contains(prop)) {
            subroutinepropertieschanged.add(prop);
        }
    }

    /**
     * Only the first read in the recorded routine itself is kept, with a clone of the session
     * value as the initial value and GET mode, so the test presets it but does not check it.
     */
    @Override
    public void propertyGet(String component, String property, String sCommon, int nId) {
        if(inTopSubroutine()) {
            tUnitTestProperty prop = new tUnitTestProperty(component, property);
            int nIndex = this._alProperties.indexOf(prop);
            if(nIndex < 0) {
                jVar value = null;
                isLookingCommon = true;
                Common common = _session.getCommon().get(sCommon);
                if(common != null) {
                    value = common.getVar(nId);
                }
                isLookingCommon = false;

                prop.setInitialValue(value == null ? null : (jVar) value.clone());
                prop.setGetSet(tUnitTestProperty.GET_SET.GET);
                prop.setCommon(new tUnitTestCommon(NONAME, sCommon, nId, null));
                this._alProperties.add(prop);
            }
        }
    }

    /**
     * Dimensioned property access and property clearing record nothing.
     */
    @Override
    public void propertySet(String component, String property, int[] dim, Object value, String sCommon, int nId) {
    }

    @Override
    public void propertyGet(String component, String property, int[] dim, String sCommon, int nId) {
    }

    @Override
    public void propertyClear(String component, String property, String sCommon, int nId) {
    }

}
