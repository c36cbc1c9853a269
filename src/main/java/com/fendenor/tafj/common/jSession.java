/*
 * Holds the state of one BASIC runtime session. The constructor builds the IO, database,
 * functions, statements, operators, @-variable and system-function helpers, passing this session
 * to each. Those helpers then use the session for COMMON groups, select lists, system variables,
 * properties, caches and the call-on-exit list. getRuntimeCache resolves a routine name by
 * checking, in order, basic overrides, special runtimes, mock and unit-test interception, and then
 * the runtime cache. Optional JMX beans are registered during construction. shutDown runs once: it
 * calls exit routines, aborts any open transaction and releases the port, then clears data and
 * nulls references.
 */
package com.fendenor.tafj.common;

import com.fendenor.inboxoutbox.core.OutboxEvents;
import com.fendenor.logging.facade.LogApi;
import com.fendenor.logging.facade.LogBackend;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.logging.facade.MDC;
import com.fendenor.t24.JBCMockServiceAddStubInterceptor;
import com.fendenor.tafj.applicationtest.tApplicationTestFramework;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.constants.keys.AppserverTransactionMode;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyAppserver;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDirectories;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyRunner;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.exception.SessionExpirationException;
import com.fendenor.tafj.common.net.IONet;
import com.fendenor.tafj.common.statistics.jMonitorClient;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.configuration.TAFJConfigurationFactory;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.dataaccess.DbCache;
import com.fendenor.tafj.dataaccess.DbCommitCapture;
import com.fendenor.tafj.dataaccess.DbWriteBatch;
import com.fendenor.tafj.dataaccess.specific.UniqueIdParams;
import com.fendenor.tafj.logging.TAFJDefaultLoggers;
import com.fendenor.tafj.logging.helper.LoggerHelperFactory;
import com.fendenor.tafj.performance.EventTrackerFactory;
import com.fendenor.tafj.runtime.CodeCoverage;
import com.fendenor.tafj.runtime.DirectGetCacheRuntime;
import com.fendenor.tafj.runtime.DoNothingRuntime;
import com.fendenor.tafj.runtime.RuntimeEvent;
import com.fendenor.tafj.runtime.RuntimeEventListener;
import com.fendenor.tafj.runtime.ShutDownThread;
import com.fendenor.tafj.runtime.TableDefRuntime;
import com.fendenor.tafj.runtime.cCallOnExit;
import com.fendenor.tafj.runtime.debugger.ConditionalBreakpointManager;
import com.fendenor.tafj.runtime.debugger.DebuggerBridge;
import com.fendenor.tafj.runtime.debugger.RemoteDebugger;
import com.fendenor.tafj.runtime.extension.CachedOPF;
import com.fendenor.tafj.runtime.functions.DbJobQueueManager;
import com.fendenor.tafj.runtime.functions.JmsJobQueueManager;
import com.fendenor.tafj.runtime.functions.JobQueueManager;
import com.fendenor.tafj.runtime.functions.jFunctions;
import com.fendenor.tafj.runtime.jAtVariable;
import com.fendenor.tafj.runtime.jRunTime;
import com.fendenor.tafj.runtime.jRunTimeStats;
import com.fendenor.tafj.runtime.jSysFunc;
import com.fendenor.tafj.runtime.operators.jOperators;
import com.fendenor.tafj.runtime.statements.jDB;
import com.fendenor.tafj.runtime.statements.jIO;
import com.fendenor.tafj.runtime.statements.jIOImpl;
import com.fendenor.tafj.runtime.statements.jStatements;
import com.fendenor.tafj.test.TestCaseJ24Int;
import com.fendenor.tafj.uid.UniqueID;
import com.fendenor.tafj.unittest.EASYQAConverter;
import com.fendenor.tafj.unittest.tUnitTestFramework;
import com.fendenor.tafj.unittest.tUnitTestRecorder;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.rmi.server.UID;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import javax.management.ObjectName;
import javax.transaction.UserTransaction;

import org.fusesource.jansi.AnsiConsole;

/**
 * The Class jSession is the root object for jIMI runtime.
 */
public final class jSession extends jSessionManagement
{
    /*********************************************************************************
     * ******************** Static System Variable
     * **************************
     *********************************************************************************/

    final static Logger                   logger           = LoggerFactory.getLogger("RUNTIME");

    // Pre Create Char table
    public final static jVar[]            CHARS            = new jVar[256];
    /**
     * Runs once when the class loads and fills all 256 slots. Code can then turn a character code
     * into a shared jVar by indexing CHARS[code], with no allocation per lookup.
     */
    static
    {
        // Codes 0 to 0xFA (251 values) become plain one-character variables holding that exact
        // char.
        for (int i = 0; i < 0xFB; i++)
            CHARS[i] = new jVarImpl((char) i);

        // The last five codes, 0xFB to 0xFF, are OR'd with ConstantsSystem.DOUBLE_BYTE_SEP.
        // CHARS[0xFB] therefore holds that marked character rather than (char) 0xFB.
        for (int i = 0xFB; i < 256; i++)
            CHARS[i] = new jVarImpl((char) (ConstantsSystem.DOUBLE_BYTE_SEP | i));
    }

    /*********************************************************************************
     * ******************************** System Variable ******************************
     *********************************************************************************/

    private int                           _nSys4           = 0;
    /**
     * _nSys4, _nSys5 and _nSys6 are plain holders behind setSystem4..6 and getSystem4..6. _nSys4
     * starts at 0, the other two at 1.
     */
    private int                           _nSys5           = 1;
    private int                           _nSys6           = 1;
    /**
     * A public array of 128 flags, all false until something sets them.
     */
    public boolean[]                      BitTests         = new boolean[128];

    /**
     * Built during field initialisation, so it exists before the constructor body runs and before
     * any helper below is created.
     */
    public final jVarHelper               jvHelper         = new jVarHelper(this);

    /**
     * Reads the working buffer size property and caps it at 10. For example 25 becomes 10 and 3
     * stays 3. A value of 0 passes through and selects the dynamic mode below.
     */
    private final int                     bufferSize       = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.working.buffer.maxsize", ConstantsKeyRunner.DEFAULT_WORKINGBUFFER_MAXSIZE) > 10 ? 10 : TAFJSystem
                                                                   .getInstance().getProperty("temn.tafj.runtime.working.buffer.maxsize", ConstantsKeyRunner.DEFAULT_WORKINGBUFFER_MAXSIZE);

    /**
     * A configured size of 0 means a dynamic buffer. The initial CharArray is still allocated as
     * one unit of 1024000 chars in that case.
     */
    public final boolean                  dynamicWorkingBuffer = bufferSize == 0;

    // A working buffer of 1024000 chars per unit of buffer size
    public final CharArray                workingBuffer    = new CharArray(1024000 * (bufferSize == 0 ? 1 : bufferSize));

    // columns containing information about Top Left Position
    public int                            col1             = 0;

    // columns containing information about Bottom Right Position
    public int                            col2             = 0;

    /**
     * Toggled only through setComparer and read through isComparer.
     */
    private boolean                       isComparer       = false;

    // ObjectName instances
    private ObjectName                    _mRegisteredBeanNameSession           = null;
    /**
     * These fields, with the session bean name above, hold the seven ObjectNames returned by
     * MBeanRegistrator.register. unregisterSession removes exactly these beans. All stay null when
     * registration is off or fails before a given bean.
     */
    private ObjectName                    _mRegisteredBeanNameJIMI              = null;
    private ObjectName                    _mRegisteredBeanNameDatabase          = null;
    private ObjectName                    _mRegisteredBeanNameLocks             = null;
    private ObjectName                    _mRegisteredBeanNameJMS               = null;
    private ObjectName                    _mRegisteredBeanNameRuntime           = null;
    private ObjectName                    _mRegisteredBeanNameSeqFile           = null;

    /**
     * registered becomes true only after all seven register calls return without throwing.
     * mBeanRegistration mirrors the enable property read in the constructor.
     */
    private boolean                       registered                            = false;
    private boolean                       mBeanRegistration                     = false;
    /**
     * Also used by the logoff and PID/port lookups. Once cleanReference nulls it, those lookups
     * answer false or 0.
     */
    private MBeanRegistrator              registration                          = null;

    /**
     * Hook added to the JVM runtime in the constructor when the property allows. cleanReference
     * removes it after a normal shutDown, so the runtime no longer holds this session.
     */
    private ShutDownThread                _shutDownThread                       = null;

    /**
     * Stays null until the first addCallOnExit, and getCallOnExit reports null in that case.
     * Callers must check for null before iterating.
     */
    private StatefulWrapper<Vector<cCallOnExit>> vCallOnExit                           = null;

    private String                        _lastErrorMsg                         = null;
    private String                        _lineArguments                        = "";

    /**
     * Classes directory read in the constructor, with each single backslash then doubled.
     */
    public String                         pathNameClasses                       = null;
    /**
     * Package prefix put before converted class names when override and common-tracker routines
     * are loaded by name.
     */
    public final String                   packageJava;

    /**
     * These helpers are final and are built once in the constructor with this session.
     * cleanReference can still null them through reflection during shutdown.
     */
    private final jFunctions              _functions;
    private final jStatements             _statements;
    private final jOperators              _operators;
    private final jIO                     _jIO;
    private final jDB                     _jDB;
    private final jSysFunc                _sysFunc;
    
    public final jAtVariable              atVar;

    /**
     * Chosen once in the constructor. The JMS-based manager is used in appserver mode when the JMS
     * job manager property is on, and the database-based one otherwise.
     */
    private final JobQueueManager         _QueueManager;

    private final jRunTimeStats           _runtimeStats;

    /**
     * Taken from the JVM runtime name. If that cannot be parsed, the constructing thread's hash
     * code is used instead.
     */
    private final long                    processID;
    /**
     * The hash code of the constructing thread, not its numeric thread id.
     */
    private final long                    threadID;
    /**
     * This random starting value is replaced in the constructor by one that also carries the port
     * number in its low 16 bits.
     */
    private int                           sessionID                             = Math.abs(new UID().hashCode()) ;
    private int                           PortNum;

    /**
     * Each store held in a StatefulWrapper is read only through getWrappedObject. The wrapper
     * decides which instance a call returns.
     */
    private final StatefulWrapper<jCache> _jCache                               = new StatefulWrapper(jCache.class, this);
    /**
     * Null when the runtime cache property is off. Every use in this class checks for null first,
     * and setRuntimeCache then returns false.
     */
    private final jRuntimeCache           _jRuntimeCache;
    public final jVarCache                VarCache                              = new jVarCache();
    /**
     * The read cache is a plain field bound to this session, unlike the wrapped write batch and
     * commit capture next to it. cleanData stops its caching during shutdown.
     */
    private final DbCache                 dbCache                               = new DbCache(this);
    private final StatefulWrapper<DbWriteBatch> dbWriteCache                          = new StatefulWrapper(DbWriteBatch.class,this);
    private final StatefulWrapper<DbCommitCapture> dbCommitCapture                       = new StatefulWrapper(DbCommitCapture.class,this);
    private StatefulWrapper<OutboxEvents> outBoxEvents;
    /**
     * Not final, but nothing in this class reassigns it. getJTableCache reads through it, and
     * cleanData clears its contents.
     */
    private StatefulWrapper<TableCache> jTableCache = new StatefulWrapper(TableCache.class);
    
    /**
     * Maps a converted routine name to the name of the subroutine that replaces it.
     * setBasicOverrides fills it and getRuntimeCache reads it. An entry whose class fails to load
     * is removed.
     */
    private HashMap<String, String>       hmBasicOverrides                      = new HashMap<String, String>();

    /**
     * Subroutine state code. getStateSubroutineAfterCall resets any value above -3 back to 0 and
     * keeps lower values.
     */
    private int                           _stateSubroutine                      = 0;

    /**
     * Session property table. getProperties fills it from the global properties whenever it is
     * found empty.
     */
    private final StatefulWrapper<Hashtable<String, String>> _properties                           = new StatefulWrapper(Hashtable.class);

    private int                           _inMat                                = 0;

    private int                           _status                               = 0;

    /**
     * -1 means the precision has not been read yet. getPrecision then loads the configured
     * default.
     */
    private int                           _nPrecision                           = -1;

    /**
     * Nesting depth kept by enterFunction and exitFunction. The two calls must be paired or the
     * count drifts; nothing here bounds it.
     */
    private int                           _inFunction                           = 0;

    private boolean                       _bHushed                              = false;
    /**
     * Set through setIsKilled. isValid reports false once it is true.
     */
    private boolean                       _bIsKilled                            = false;
    
    /**
     * The stream most recently handed to the IO layer by setOutputStream or setIsBackground.
     * getBackgroundOutput casts it.
     */
    private OutputStream                  _currentOutputStream                  = null;
    /**
     * Target of sendToBackgroundInputStream. setIsBackground sets it to null, and while it is null
     * that method sends nothing.
     */
    private PipedOutputStream             _pipedOutputStream                    = null;

    private String                        _callStackException                   = null;

    /**
     * Chosen in the constructor and null when debugging is disabled. setRemoteDebuggerBridge can
     * replace it later.
     */
    private DebuggerBridge                _debugger;
    private boolean                       _bIsRemoteDebugger                    = false;

    private String[]                      args;

    /**
     * _isExpired and _isLogoff are independent flags. Only _isLogoff affects isValid.
     */
    private boolean                       _isExpired                            = false;
    private boolean                       _isLogoff                             = false;

    // Call stack implementation
    private CallStackInterface            callStacker                           = null;
    /**
     * Fixed at construction from whether a debugger bridge existed then. A later
     * setRemoteDebuggerBridge does not change it.
     */
    protected final boolean               _isDebuggerEnabled;

    public final Data                     data                                  = new Data();

    /**
     * COMMON groups by name. getCommonNamed creates each group on its first access.
     */
    private final StatefulWrapper<CommonGroups> common                                = new StatefulWrapper(CommonGroups.class);
    /**
     * The tracker callback routine is resolved at most once. initCommonTrackerHook sets the flag
     * below even when loading fails, so a failure is never retried.
     */
    private jRunTime commonTrackerHook = null;
    private boolean initCommonTrackerHook = false;
    
    /**
     * System variables by index. getSystemVar creates a missing entry with value 0 on first read.
     */
    private final StatefulWrapper<Hashtable<Integer, jVar>> systemVar                             = new StatefulWrapper(Hashtable.class);
    /**
     * Slot 0 is the default list that clearDefaultSelectList targets. Other slots are numbered
     * lists, created on demand by getSelectList and setSelectList.
     */
    public final jVar[]                   selectLists                           = new jVar[ConstantsSystem.MAX_NUM_NUMBERED_LISTS];
    /**
     * Current debugger command. It starts as ConstantsSystem.DEBUG_F8 and changes only through
     * setDebugCommand.
     */
    private int                           _debugCommand                         = ConstantsSystem.DEBUG_F8;
    /**
     * Set by checkConditionalBreak when a breakpoint matches, and read back through
     * getNeedToBreak.
     */
    private boolean                       _bNeedToBreak                         = false;

    // Como variable
    protected boolean                     isComoOn                              = false;
    /**
     * Used only when como output does not go to the logger. setComoOn(false) closes it but keeps
     * the reference.
     */
    protected BufferedWriter              comoFile                              = null;
    /**
     * Lock stack owned by this session. cleanData empties it with removeAll during shutdown.
     */
    private final LockStack               _LockStack                            = new LockStack();
    
    // Database server id
    private String                        sDatabaseSID                          = null;

    /**
     * Lock client port, 0 until setLockClientPort is called.
     */
    private int                           sLockClientPort                       = 0;
    /**
     * Acquired by lock() and freed by release(). Callers must pair the two calls.
     */
    private Lock                          _lock                                 = new Lock();

    /**
     * Construction time in milliseconds, set once in the constructor body.
     */
    private final long                    _startTime;
    // Bee Related variables
    public TestCaseJ24Int                 oTest                                 = null;
    
    //XA transaction
    protected UserTransaction userTX = null;
    
    // Shutdown flag
    private boolean                       shutdown                              = false;
    
    // Shutdown in progress flag
    private volatile boolean              shutdownInProgress                    = false;
    
    /**
     * True while call-on-exit routines run. shutDown does nothing while it is set, so a routine
     * that triggers shutDown cannot re-enter it.
     */
    private boolean                       onCallOnExitStack                     = false;     

    //return data from routines when beginTransaction is enabled
    private jVar returnData = null;

    //data EXECUTE ... PASSDATA hands to the program it runs (COLLECTDATA)
    private jVar passData = null;

    //the secondary index position SETINDEX sets, by file name
    private final HashMap<String, jVar> indexPositions = new HashMap<String, jVar>();
    
    public boolean superTransaction = false;
    
    /**
     * getSystemVar sets this to true whenever it must create a missing system variable. Nothing in
     * this class resets it to false.
     */
    public boolean                        bSysVarnull                           = false;
    
    // Mode DW Extract enabled
    private boolean                       bDWExtractActivated                   = false;

    // Mode DB Tools enabled
    private boolean                       isDBToolsContext                      = false;
    
    /**
     * Switched by setCoverageActivated and disableCoverage. shutDown decides whether to flush
     * coverage from a property instead of this flag.
     */
    private boolean                       _coverageActivated                    = false;
    
    /**
     * Adding and removing listeners synchronize on this Vector. raiseEvent iterates over a copy.
     */
    private final Vector<RuntimeEventListener> _RuntimeEventListeners                        = new Vector<RuntimeEventListener>();

    // Unit Test part
    private tUnitTestRecorder             _unitTestRecorder                     = null;
    /**
     * Public unit test runner. While it is non-null, getRuntimeCache bypasses the runtime cache
     * and may intercept IO calls, and findStub may return it.
     */
    public tUnitTestFramework             _unitTestRunner                       = null;                  
    private boolean                       runningTut                            = false;
    
    // Application Test part
    private tApplicationTestFramework     _applicationTestRunner                = null;

    // Dummy runtime used for OPF when running without database
    private final jRunTime                 _doNothingRuntime                     = new DoNothingRuntime();
    // CachedOPF management part
    private final boolean                  _bEnableCachedOPF;
    /**
     * Built only when the cached OPF property is on, otherwise null. getRuntimeCache returns it
     * for OPF_cl only when that property is on.
     */
    private final jRunTime                 _cachedOPFRuntime;
    // DirectGetCache management part
    private final boolean                 _bUseDirectGetCache;
    /**
     * Always constructed, but bound to this session through init only when the direct get cache
     * property is on.
     */
    private final jRunTime                _directGetCacheRuntime = new DirectGetCacheRuntime();

    /**
     * The three read-only flags start true and change only through their setters.
     */
    private boolean                       readOnlyRedirection                   = true;
    private boolean                       readOnlyQuery                         = true;
    private boolean                       readOnlyPDate                         = true;
    /**
     * Set by rewrapSysOut. shutDown undoes the console wrap only when it is true.
     */
    private boolean                       sysOutRewrapped                       = false;
    
    /**
     * Component runtimes by name, used only when not multitenant. reset and cleanData clear it.
     */
    private final HashMap<String, jRunTime> _ComponentCache = new HashMap<String, jRunTime>();
    /**
     * Instances keyed by class name. A WeakHashMap holds its keys weakly and can drop an entry
     * once its key is no longer strongly reachable.
     */
    private final WeakHashMap<String, Object> _ObjectCache = new WeakHashMap<String, Object>();

    // whether generate session logs
    private boolean _generateSessionLog = false;
    
    // avoid calling registration related JMX methods
    public boolean avoidJMX = false;
    
    // for OFS.SOURCE = ENQUIRY.DATA.MOBILE
    public boolean bPagination = false;

    // database prefixNameJoinView
    public String prefixNameJoinView = null;
    
    //database prefixNameView
    public String prefixNameView = null;
    
    /**
     * Fixed date and time used instead of the clock. Null means none has been set, and getNow then
     * returns null.
     */
    private Calendar now = null;

    /**
     * Formatter whose time zone is set to the override calendar's zone when that calendar is first
     * created.
     */
    private final SimpleDateFormat dateFormatNow = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
    
    private StatefulWrapper<ITAFJCache> dictCache = new StatefulWrapper(ITAFJCache.class,false);
    
    private boolean jta;
    
    /**
     * When true, getRuntimeCache answers OPF_cl with a runtime that does nothing, before any other
     * lookup.
     */
    private boolean runWithoutDatabase = false;
    
    private boolean bsha256Enc = false;
    
    // Transaction record part.
    private boolean isTransactionRecording = false;
    /**
     * Set and read by callers. Transaction recording itself is turned on in the constructor from a
     * property.
     */
    private String currentTransactionId = null;
    
    /**
     * Starts from the como property read in the constructor, which defaults to true. It decides
     * whether setComoOn(false) removes a logger appender or closes comoFile.
     */
    private boolean comoToLogger = false;
    
    // flag to detect appserver mode.
    private final boolean appserverMode = TAFJSystem.getInstance().getProperty(ConstantsKeyAppserver.KEY_PROP_APPSERVER_MODE,
            ConstantsKeyAppserver.DEFAULT_APPSERVER_MODE);
    
    //Session variable for the Command Line Remote
    private String vSessionAction = null;
    
    private String vSessionModule = null;
    
    private String vSessionClientIDindex = null;
    
    /**
     * Read once when the session is built, default false, and never changed afterwards.
     */
    private final boolean updateT24Metrics = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.update.t24.metrics",false);
    
    // used for command line remote catch mode
    private boolean isInCatchMode = false;
    
    //Nb Request for flat file based on session
    private int nbRequest = 0;
    
    // idle tracker
    private boolean idleDetection = true;
    /**
     * Time of the last ejbStart or ejbEnd. 0 means no activity yet, which the idle and execution
     * time methods report as -1.
     */
    private long lastEjbActivityTimestamp;
    /**
     * Volatile so getIdleTimeMillis and isIdle can read it without taking idleSyncObject.
     */
    private volatile boolean ejbWorkInProgress = false;
    
    //List of Sequential file
    private ArrayList<jVar> jvSequentialFileList = new ArrayList<jVar>();

    // Used for distinguishing tenant is initialized or not
    private StatefulWrapper<TenantInitStatus> tenantsInitStatus;
    
    //DB lock Table name
    private String DBLockingTableName = "TAFJ_HASHLOCKS";
    
    /**
     * Created by the first getTableDefRuntime call and reused afterwards.
     */
    private TableDefRuntime _tableDefRuntime = null;
    
    private boolean isConsistentConnection = false;
    
    /**
     * File names added by addFileToCallWithScript. As a Set it ignores duplicate names.
     */
    private Set<String> fileToCallWithScript = new HashSet<String>();
    
    /**
     * Random UUID generated per session. setBusinessId can replace it.
     */
    private String businessId = UUID.randomUUID().toString();

    /**
     * Delegates to the full constructor with no debugger, empty arguments and no transaction mode.
     */
    public jSession()
    {
        this(null, "", null);
    }

    /**
     * Same as the default constructor, but also records the appserver transaction mode in the
     * session properties.
     */
    public jSession(AppserverTransactionMode mode)
    {
        this(null, "", mode);
    }
    
    /**
     * Passes no transaction mode. A supplied debugger bridge is used even when debugging is
     * disabled in configuration.
     */
    public jSession(DebuggerBridge debugger, String args)
    {
        this(debugger, args, null);
    }

    /**
     * Builds the session in a fixed order. Arguments and transaction mode come first, then
     * configuration values, console and como logging. The helpers, queue manager, runtime cache,
     * ids, optional runtimes, debugger, unit test recorder, statistics, JMX beans and shutdown
     * hook follow, and basic overrides come last. The order matters: PortNum is read from atVar,
     * so atVar must be built before the ids are computed.
     */
    public jSession(DebuggerBridge debugger, String args, AppserverTransactionMode mode)
    {
        super.setInitialArgs(args);
        if (mode != null) {
            // This first getProperties call fills the session table from the global properties,
            // and the mode name is then put on top. For CONTAINER, runUnderGlobalTransaction later
            // matches this value.
            getProperties().put("temn.tafj.appserver.transaction.mode", mode.name());
        }
        prefixNameJoinView = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.default.prefix.join.view.name", "JV_");
        prefixNameView = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.default.prefix.view.name", "V_");
        pathNameClasses = TAFJSystem.getInstance().getProperty("temn.tafj.directory.classes", ConstantsKeyDirectories.DEFAULT_CLASSES_DIR);
        // Every single backslash in the classes path is replaced by two, as the arguments are one
        // and two backslash characters.
        pathNameClasses = Util.replaceAll(pathNameClasses, "\\", "\\\\");
        packageJava = TAFJSystem.getInstance().getProperty("temn.tafj.package", "com.fendenor.t24");
        _generateSessionLog = TAFJSystem.getInstance().getProperty("temn.tafj.generate.session.log", true);
        // rewrapSysOut also records in sysOutRewrapped whether the console was wrapped, so
        // shutDown can unwrap it later.
        if (rewrapSysOut()) {
            AnsiConsole.systemInstall(); // re-wrap System.out
            if (logger.isInfoEnabled())
            {
                logger.info("AnsiConsole - System.out rewrapped");
            }
        }
        // Defaults to true when the property is absent, so como goes to the logging API unless it
        // is switched off explicitly.
        comoToLogger = TAFJSystem.getInstance().getProperty("fendenor.log.como", true);
        if (comoToLogger) {
            String comoDir = TAFJSystem.getInstance().getProperty("fendenor.log.directory.como");
            logger.info("{} is true or undefined, como are generated using logging API under {}, "
                            + "this path could be changed by setting property {}",
                    new Object[] {"fendenor.log.como", comoDir, "fendenor.log.directory.como"});
            // Como-to-logger accepts only the LOG4J2, LOGBACK or COMMON backend. Any other backend
            // throws IllegalStateException, and the constructor does not complete.
            if (!LoggerFactory.getBackend().equals(LogBackend.LOG4J2) && !LoggerFactory.getBackend().equals(LogBackend.LOGBACK)
                    && !LoggerFactory.getBackend().equals(LogBackend.COMMON)) {
                throw new IllegalStateException("Error initialising TAFJ session, " + "fendenor.log.como"
                        + "=true must be used in conjunction with " + "fendenor.log.api" + "="
                        + LogApi.LOG4J2.name());
            }
        }
        _jIO = new jIOImpl(this);
        _startTime = System.currentTimeMillis();
        // The configuration dump is built only when debug logging is enabled.
        if (logger.isDebugEnabled())
        {
            printConfig();
        }
        // The remaining helpers each receive this session. They are assigned to final fields, so
        // each is created exactly once here.
        _jDB = new jDB(this);
        _functions = new jFunctions(this);
        _statements = new jStatements(this);
        _operators = new jOperators(this);
        atVar = new jAtVariable(this);
        _sysFunc = new jSysFunc(this);
        _runtimeStats = new jRunTimeStats();

        // If running on an application server, use the JMS job manager when enabled
        if (appserverMode && TAFJSystem.getInstance()
                .getProperty(TAFJPropertyDefinition.RUNTIME_USE_JMS_JOBMANAGER.getKey(), Boolean.valueOf(TAFJPropertyDefinition.RUNTIME_USE_JMS_JOBMANAGER.getDefaultValue()))) {
            // Both branches assign the final field, so the queue manager type cannot change after
            // construction.
            _QueueManager = new JmsJobQueueManager(this);
        } else {
            _QueueManager = new DbJobQueueManager(this);
        }

        if (TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_CACHE.getKey(), Boolean.valueOf(TAFJPropertyDefinition.RUNTIME_CACHE.getDefaultValue())))
        {
            _jRuntimeCache = new jRuntimeCache();
        } else
        {
            // A null runtime cache turns caching off: getRuntimeCache skips that step and
            // setRuntimeCache returns false.
            _jRuntimeCache = null;
        }

        // Generate Process Id
	    processID = resolveProcessID();
        
        // Generate Thread Id
        threadID = Thread.currentThread().hashCode();
        
        // Generate basic Unique Id 
        PortNum = atVar.USERNO.toInt();
        // Precedence gives (abs(hash << 16) & 0xFFFF0000) | (PortNum & 0xFFFF). For example, a
        // shifted hash of 0x12340000 with PortNum 5 gives 0x12340005. The low 16 bits of a
        // multiple of 65536 stay zero after abs, so the port bits are never overwritten.
        sessionID = Math.abs(new UID().hashCode()<<16) & 0xFFFF0000 | PortNum & 0xFFFF; //pad the port with some bytes 
        // @PID exposes the same sessionID value to running programs.
        atVar.PID.set(jVarFactory.get(sessionID));
        
        logger.debug("Process ID = " + processID + " Thread ID = " + threadID + " Session ID = " + sessionID + " PortNum = " + PortNum);

        _bEnableCachedOPF = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.cached.opf", false);
        _cachedOPFRuntime = _bEnableCachedOPF ? new CachedOPF(this) : null;

        _bUseDirectGetCache = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.cache.get", false);
        if (_bUseDirectGetCache)
        {
            // The direct get cache runtime exists either way. Only this init call binds it to the
            // session.
            _directGetCacheRuntime.init(this);
        }

        // A bridge passed in is used as is. Otherwise one is created only when the enable-debug
        // property is true, which is its default.
        if (debugger == null)
        {
            if (TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.debug", true))
            {
                _debugger = new DebuggerBridge();
            } else
            {
                _debugger = null;
            }
        } else
        {
            _debugger = debugger;
        }
        // If the debugger behind the bridge also listens for runtime events, it is registered so
        // raiseEvent reaches it.
        if (_debugger != null && _debugger.getDebugger() instanceof RuntimeEventListener)
        {
            addRuntimeEventListener((RuntimeEventListener) _debugger.getDebugger());
        }

        // initialize the unit test recorder
        try
        {
            // Any exception while creating the recorder leaves it null. getRuntimeCache treats
            // null as not recording.
            _unitTestRecorder = new tUnitTestRecorder(this);
        } catch (Exception e)
        {
            _unitTestRecorder = null;
        }
        // Records whether a debugger bridge existed at the end of this setup.
        _isDebuggerEnabled = _debugger != null;

        mBeanRegistration = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.mbean.registration", true);

        if (logger.isInfoEnabled())
        {
            logger.info("MBean registration enabled : '" + mBeanRegistration + "'");
        }

        /*
         * Call super for session management Object
         */
        super.initStat(this);

        // Beans are registered only when the property allows. registered is still false in a newly
        // built object.
        if (mBeanRegistration)
        {
            if (!registered)
            {
                try
                {
                    // Rebuilds the argument string without the config file option, so the bean
                    // name shows only the program arguments.
                    final String currentArgs = getInitialArgs();

                    // filter out the config file argument
                    final StringTokenizer stingTokenizer = new StringTokenizer(currentArgs);
                    final StringBuilder sb = new StringBuilder();
                    while (stingTokenizer.hasMoreTokens())
                    {
                        final String token = stingTokenizer.nextToken();
                        // -cf and the token after it are dropped. For example, '-cf conf.props RUN
                        // A' leaves 'RUN A '. If -cf is the last token, nextToken throws
                        // NoSuchElementException; the catch below logs it and no beans are
                        // registered.
                        if (token.equalsIgnoreCase("-cf"))
                        {
                            // config file
                            stingTokenizer.nextToken();
                            continue;
                        }

                        sb.append(token).append(" ");
                    }

                    String objectName = null;
                    // With arguments left, the name is sessionID-port-args, passed through
                    // ObjectName.quote so spaces and special characters are escaped. Without
                    // arguments it is just sessionID-port, such as 305397765-5.
                    if (sb.toString().trim().length() > 0)
                    {
                        objectName = ObjectName.quote(getSessionID() + "-" + getPortNum() + "-" + sb.toString().trim());
                    } else
                    {
                        objectName = getSessionID() + "-" + getPortNum();
                    }

                    registration = new MBeanRegistrator(); 

                    logger.info("Registering session : '{}'", new Object[] {objectName});

                    // All seven beans share objectName and differ only in their last key: Session,
                    // JIMI, Database, Lock, JMS, Runtime or SeqFile.
                    _mRegisteredBeanNameSession = registration.register(this, "com.fendenor", "tafj", "Sessions", objectName, "Session");
                    _mRegisteredBeanNameJIMI = registration.register(getStatisticsJIMI(), "com.fendenor", "tafj", "Sessions", objectName, "JIMI");
                    _mRegisteredBeanNameDatabase = registration.register(getStatisticsDatabase(), "com.fendenor", "tafj", "Sessions", objectName, "Database");
                    _mRegisteredBeanNameLocks = registration.register(getStatisticsLocks(), "com.fendenor", "tafj", "Sessions", objectName, "Lock");
                    _mRegisteredBeanNameJMS = registration.register(getStatisticsJMS(), "com.fendenor", "tafj", "Sessions", objectName, "JMS");
                    _mRegisteredBeanNameRuntime = registration.register(getStatisticsRuntime(), "com.fendenor", "tafj", "Sessions", objectName, "Runtime");
                    _mRegisteredBeanNameSeqFile = registration.register(getStatisticsSeq(), "com.fendenor", "tafj", "Sessions", objectName, "SeqFile");

                    // Reached only when every register call returned normally.
                    registered = true;
                } catch (Exception e)
                {
                    // Only the exception message is logged. The session carries on without beans.
                    logger.error("Failed to register: " + e.getMessage());
                }
            }
        }

        // Add hook to release session on shutdown
        boolean addShutDownThread = false;
        // The shutdown hook default depends on the mode: off in appserver mode and on for
        // standalone runs.
        if (appserverMode)
        {
            addShutDownThread = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.shutdown.thread.appserver", false);
        } else
        {
            addShutDownThread = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.shutdown.thread.standalone", true);
        }

        if (addShutDownThread)
        {
            _shutDownThread = new ShutDownThread(this);
            // The JVM starts this thread at exit. cleanReference removes it again after a normal
            // shutDown.
            Runtime.getRuntime().addShutdownHook(_shutDownThread);
        }

        if (TAFJSystem.getInstance().getProperty("temn.tafj.runtime.record.transactions",false))
        {
        	isTransactionRecording = true;
        }

        // Overrides are read last, once the session is otherwise ready for lookups.
        setBasicOverrides();
        super.setLinkedSession();
    }

    /**
     * disable code coverage
     */
    public void disableCoverage(){
        _coverageActivated = false;
    	
    }
    
    /**
     * Retrieve boolean value to know if code coverage is enabled
     * @return
     */
    public boolean isCoverageActivated(){
    	return _coverageActivated;
    }
    /**
     * getFileToCallWithScript returns the live set, not a copy, so changes made by callers affect
     * this session.
     */
    public void addFileToCallWithScript(String fileName)
    {
        fileToCallWithScript.add(fileName);
    }
    public Set<String> getFileToCallWithScript()
    {
        return fileToCallWithScript;
    }
    public void clearFileToCallWithScript()
    {
        if (fileToCallWithScript != null)
        {
            fileToCallWithScript.clear();
        }
    }
    /**
     * set enable:true;disable:false
     */
    public void setCoverageActivated(boolean enable){
        _coverageActivated = enable;
    }
    
	/**
	 * @return the _generateSessionLog
	 */
	public boolean is_generateSessionLog()
	{
		return _generateSessionLog;
	}

	/**
	 * @param _generateSessionLog the _generateSessionLog to set
	 */
	public void set_generateSessionLog(boolean _generateSessionLog)
	{
		this._generateSessionLog = _generateSessionLog;
	}
    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }
    
    /**
     * Clears any override, then applies defaults from two properties. A date needs three '/' parts
     * in day/month/year order and a time three ':' parts; any other shape is ignored silently.
     */
    public void resetDateTime()
    {
        now = null;
        String dateDefault = TAFJSystem.getInstance().getProperty("temn.tafj.utf.default.date", null);
        if (dateDefault != null)
        {
            String[] dateParts = dateDefault.split("/");
            if (dateParts.length == 3)
            {
                try
                {
                    // A non-numeric part makes parseInt throw. The error is logged and the date
                    // part stays at the clock value the calendar was created with, or unset.
                    setDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
                }
                catch (Exception e)
                {
                    logger.error("Wrong date format in " + "temn.tafj.utf.default.date" + "=" + dateDefault);
                }
            }
        }
        String timeDefault = TAFJSystem.getInstance().getProperty("temn.tafj.utf.default.time", null);
        if (timeDefault != null)
        {
            String[] timeParts = timeDefault.split(":");
            if (timeParts.length == 3)
            {
                try
                {
                    // A bad time is logged, and a date already applied just above stays in place.
                    setTime(Integer.parseInt(timeParts[0]), Integer.parseInt(timeParts[1]), Integer.parseInt(timeParts[2]));
                }
                catch (Exception e)
                {
                    logger.error("Wrong date format in " + "temn.tafj.utf.default.time" + "=" + timeDefault);
                }
            }
        }
    }
    
    /**
     * Creates the override calendar from the current moment on first use, so fields not set keep
     * current values. The month is 1-based: setDate(5, 1, y) stores Calendar month 0.
     */
    public void setDate(int day, int month, int year)
    {
        if (now == null)
        {
            now = Calendar.getInstance();
            // The formatter takes the calendar's time zone, so formatted override times match the
            // calendar.
            dateFormatNow.setTimeZone(now.getTimeZone());
        }
        now.set(Calendar.YEAR, year);
        now.set(Calendar.MONTH, month - 1);
        now.set(Calendar.DAY_OF_MONTH, day);
    }
    
    /**
     * Keeps seconds precision and zeroes milliseconds. The date part keeps whatever the calendar
     * already holds.
     */
    public void setTime(int hour, int min, int sec)
    {
        if (now == null)
        {
            now = Calendar.getInstance();
            dateFormatNow.setTimeZone(now.getTimeZone());
        }
        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, min);
        now.set(Calendar.SECOND, sec);
        now.set(Calendar.MILLISECOND, 0);
    }
    
    /**
     * Returns null unless setDate, setTime or resetDateTime with a configured default has created
     * the override.
     */
    public Calendar getNow()
    {
        return now;
    }
    
    public DateFormat getDateFormatNow()
    {
        return dateFormatNow;
    }
    
    public void setIsRemoteDebugger(boolean isRemote)
    {
        _bIsRemoteDebugger = isRemote;
    }

    public boolean isRemoteDebugger()
    {
        return _bIsRemoteDebugger;
    }
    
    /**
     * Replaces only the bridge. _isDebuggerEnabled keeps its construction-time value.
     */
    public void setRemoteDebuggerBridge(DebuggerBridge debugger)
    {
        _debugger = debugger;
    }

    /** ************************ */
    /** set All Basic Overrides */
    /** ************************ */
    public void setBasicOverrides()
    {
        // Skipped entirely for multitenant configurations, where getRuntimeCache also ignores
        // overrides.
        if (!TAFJConfigurationFactory.isMultitenant())
        {
            // Iterates a clone of the global properties rather than the live object.
            Properties props = (Properties) TAFJSystem.getInstance().getProperties().clone();
            for (Iterator iterator = props.keySet().iterator(); iterator.hasNext();)
            {
                String key = (String) iterator.next();
                
                if (key.startsWith("temn.tafj.basic.override."))
                {
                    String basicOverrideSubroutine = props.getProperty(key);
                    // The text after the prefix names the overridden routine. For example, prefix
                    // plus ABC with value XYZ maps convertName("ABC.cl") to XYZ.
                    String baseName = key.substring("temn.tafj.basic.override.".length());
                    String overriden = jSystem.convertName(baseName + ".cl");
                    
                    // A later key that converts to the same name replaces the earlier entry.
                    hmBasicOverrides.put(overriden, basicOverrideSubroutine);
                }
            }
        }
    }
        
    public void setSuperTransaction(boolean isSuperTransaction)
    {
        this.superTransaction = isSuperTransaction;
    }
    
    public boolean getSuperTransaction()
    {
        return this.superTransaction;
    }
        
    public void enterFunction()
    {
        _inFunction++;
    }
    
    public void exitFunction()
    {
        _inFunction--;
    }

    public long getProcessID()
    {
        return processID;
    }

    public long getThreadID()
    {
        return threadID;
    }

    public int getSessionID()
    {
        return sessionID;
    }

    /**
     * Returns the same value as getSessionID.
     */
    public int getUID()
    {
        return sessionID;
    }
    
    public long getPortNum()
    {
        return PortNum ;
    }
    
    /**
     * The runtime MX bean name normally has the form pid@host, so the part before '@' is parsed;
     * 4321@host gives 4321. Any other form makes parsing throw, and the thread hash code is used
     * instead.
     */
    private long resolveProcessID() {

        try
        {
            return Long.valueOf(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
        }
        catch (Exception e)
        {
             logger.error("Failed to get ProcessID, using Thread number instead."); 
             return Thread.currentThread().hashCode(); 
        }          
  
    }


    public ShutDownThread getShutDownThread()
    {
        return _shutDownThread;
    }

    public final long getStartTime()
    {
        return _startTime;
    }

    /**
     * Removes the beans in reverse order of registration, and only when they were registered with
     * the feature on. registered is cleared even when registration is null.
     */
    public void unregisterSession()
    {
        if (registered && mBeanRegistration)
        {
            if (registration != null)
            {
                registration.unregister(_mRegisteredBeanNameSeqFile);
                registration.unregister(_mRegisteredBeanNameRuntime);
                registration.unregister(_mRegisteredBeanNameJMS);
                registration.unregister(_mRegisteredBeanNameLocks);
                registration.unregister(_mRegisteredBeanNameDatabase);
                registration.unregister(_mRegisteredBeanNameJIMI);
                registration.unregister(_mRegisteredBeanNameSession);
            }

            registered = false;
        }
    }

    public ObjectName getSessionMBeanName()
    {
        return _mRegisteredBeanNameSession;
    }

    /******************************************************
     * jIMI service management
     ******************************************************/
    public void lock()
    {
        // Each lock() must be matched by a release() on the same session.
        _lock.acquire();
    }

    public void release()
    {
        _lock.release();
    }

    public void setDebugCommand(int debugCommand)
    {
        _debugCommand = debugCommand;
    }

    public int getDebugCommand()
    {
        return _debugCommand;
    }

    public boolean getNeedToBreak()
    {
        return _bNeedToBreak;
    }

    public void setNeedToBreak(boolean bNeedToBreak)
    {
        _bNeedToBreak = bNeedToBreak;
    }

    public final boolean IsDebuggerEnabled()
    {
        return _isDebuggerEnabled;
    }

    /**
     * Returns _callStack, which is declared in jSessionManagement.
     */
    public BasicCallStack getBasicCallStack()
    {
        return _callStack;
    }

    public LockStack getLockStack()
    {
        return _LockStack;
    }

    /**
     * Setting a runner discards any unit test recorder, so recording and running never both apply.
     * Passing null leaves the recorder unchanged.
     */
    public void setUnitTestRunner(tUnitTestFramework utr)
    {
        _unitTestRunner = utr;
        if (utr != null)
        {
            _unitTestRecorder = null;
        }
    }

    public tUnitTestFramework getUnitTestRunner()
    {
        return _unitTestRunner;
    }

    public void setApplicationTestRunner(tApplicationTestFramework utr)
    {
        _applicationTestRunner = utr;
    }

    public tApplicationTestFramework getApplicationTestRunner()
    {
        return _applicationTestRunner;
    }
    
    public boolean isUnitTest()
    {
        return _unitTestRunner != null;
    }

    public boolean isRunningTut()
    {
        return runningTut;
    }

    public void setIsRunningTut(boolean b)
    {
        this.runningTut = b;
    }
    
    public tUnitTestRecorder getUnitTestRecorder()
    {
        return _unitTestRecorder;
    }

    public void setUnitTestRecorder(tUnitTestRecorder unitTestRecorder)
    {
        this._unitTestRecorder = unitTestRecorder;
    }

    /**
     * Returns null in multitenant mode, where storeInstanceToCache also stores nothing. Keys are
     * class names, so the cache holds one instance per class.
     */
    @SuppressWarnings("unchecked")
    public <T> T getInstanceFromCache(Class<T> cls)
    {
        if (TAFJConfigurationFactory.isMultitenant())
        {
            return null;
        }
        else
        {
            return (T) _ObjectCache.get(cls.getName());
        }
    }
    /**
     * A later instance of the same class replaces the earlier one.
     */
    public void storeInstanceToCache(Object instance)
    {
        if (!TAFJConfigurationFactory.isMultitenant())
        {
            _ObjectCache.put(instance.getClass().getName(), instance);
        }
    }
    public jRunTime getComponentCache(String name)
    {
        if(TAFJConfigurationFactory.isMultitenant())
        {
            return null;
        }
        else
        {
            return _ComponentCache.get(name);
        }
    }
    
    /**
     * Returns the instance whether or not it was cached, so callers can use the result directly.
     */
    public <T extends jRunTime> T putComponentInCache(String name, T instance)
    {
        if(!TAFJConfigurationFactory.isMultitenant())
        {
             _ComponentCache.put(name, instance);
        }
       return instance;
    }
    
    /**
     * Lookup for stub
     * 
     * @param targets
     * @return
     */
    public jRunTime findStub(String... targets)
    {
        // Returns the unit test runner as a stub when one is active and isTarget rejects the given
        // targets. Otherwise it returns null, meaning the real routine should be used.
        if (this._unitTestRunner != null)
        {
            if (!this._unitTestRunner.isTarget(targets))
            {
                return _unitTestRunner;
            }
        }
        return null;
    }
    

    /**
     * @param name
     * @return
     */
    public jRunTime getRuntimeCache(String name)
    {
      //for redirection tests do not create OPF object.
        if(isRunWithoutDatabase() && "OPF_cl".equals(name))
        {
            // Without a database, OPF_cl resolves to a runtime that does nothing, before overrides
            // or caches are checked.
            return _doNothingRuntime;
        }
        
        // Only perform the basic override test for SSO (this is ignored in MCO site)
        if(!TAFJConfigurationFactory.isMultitenant())
        {
            // Basic overrides are checked next, so they take priority over every cache below.
            String subroutine = null;
                {
                    subroutine = hmBasicOverrides != null ? hmBasicOverrides.get(name) : null;
                    if (subroutine != null)
                    {
                        // Skips the override when the routine on top of the call stack already is
                        // the override. The override can then call the routine it replaces without
                        // reaching itself again.
                        jRunTime currentRuntime = peekFromCallStack();
                        if (currentRuntime == null || !(currentRuntime.getBASICName().equals(subroutine)))
                        {
                            String className = jSystem.convertName(subroutine + ".cl");
                            try
                            {
                                // Each match loads and initialises a new instance, which is not
                                // cached, so every lookup pays for loading.
                                Class cl = TAFJSystem.getInstance().loadClass(packageJava + "." + className);
                                if (cl != null)
                                {
                                    jRunTime run = (jRunTime) cl.newInstance();
                                    run.init(this);
                                    return run;
                                }                       
                            } catch (Exception e)
                            {
                                // A failed load removes the mapping, so later lookups fall through
                                // to the normal path instead of retrying the load.
                                hmBasicOverrides.remove(name);
                                logger.error("Failed to load override ",e);
                            }
                        }
                    } 
                }
        }
        // These special runtimes are returned only when their features are on: the cached OPF for
        // OPF_cl and the direct get cache for System_getCache_12_cl.
        if(_bEnableCachedOPF && name.equals("OPF_cl"))
        {
            return _cachedOPFRuntime;
        }
        if(_bUseDirectGetCache && name.equals("System_getCache_12_cl"))
        {
            return _directGetCacheRuntime;
        }        
        
        // When needReload says so, the class is reloaded and fetched from its static
        // INSTANCE(jSession) method. A failure is logged and the lookup carries on.
        if(needReload(name))
        {
           String pkgName = TAFJSystem.getInstance().getProperty("temn.tafj.package", "com.fendenor.t24");
           Class cl = TAFJSystem.getInstance().reloadClass(pkgName + "." + name);
           try
           {
               return (jRunTime) cl.getMethod("INSTANCE", this.getClass()).invoke(null, this);
           } catch (Exception e)
           {
               logger.error("Failed to reload class " + name , e);   
           }
        }

        // Check for Mock Service trapper
        if(EASYQAConverter.isConverting() && name.equals("JbcMockService_addStub_17_cl"))
        {
            // While EASYQA conversion is active, the mock service addStub routine is replaced by
            // an interceptor bound to this session.
            return JBCMockServiceAddStubInterceptor.INSTANCE(this);
        }        

        // Use the runtime cache only when neither recording nor running unit tests
        if ((_jRuntimeCache != null) && (_unitTestRecorder == null) && (_unitTestRunner == null))
        {
            // The cache's answer is returned as is. The unit-test branch below is not consulted on
            // this path.
            return _jRuntimeCache.get(name);
        } 
        else if (_unitTestRunner != null && !EASYQAConverter.isRecording() )
        {
            // check for unit test overwrite
            if (_unitTestRunner.isIOCall(name))
            {
                // A name such as ABC_cl is stripped to ABC before convertNameReverse. The runner
                // is told which call comes next, then returned in place of the routine.
                if (name.endsWith("_cl"))
                {
                    name = name.substring(0, name.length() - "_cl".length());
                }
                String strippedName = jSystem.convertNameReverse(name);
                _unitTestRunner.setNextCall(strippedName);
                return _unitTestRunner;
            }
        }
        // Null tells the caller that no special or cached runtime applies.
        return null;
    }
    
    /**
     * Fixed to return false.
     */
    private boolean needReload(String filename)
    {
        return false;
    }

    /**
     * @param actionActive
     * @param filename
     */
    public void checkConditionalBreak(final String actionActive, final String filename, final String id)
    {
        // Prints the matching action, file, id and call stack to standard output, then sets the
        // break flag. The Enter prompt is printed here but not read in this method.
        if (ConditionalBreakpointManager.INSTANCE.matches(actionActive, filename, id))
        {
            System.out.println();
            System.out.println("=================================");
            System.out.println("Conditional breakpoint matching :");
            System.out.println("Action : " + actionActive);
            System.out.println("File   : " + filename);
            System.out.println("Id     : " + id);
            System.out.println("At : ");
            System.out.println(getBasicCallStack().toString());
            System.out.println("Press <ENTER> to continue ...");

            setNeedToBreak(true);
        }
    }
    
    /**
     * @param jRunTimeObj
     */
    public boolean setRuntimeCache(String key, jRunTime jRunTimeObj)
    {
        // Returns whether the object was stored. False means the runtime cache is disabled.
        if (_jRuntimeCache != null)
        {
            _jRuntimeCache.put(key, jRunTimeObj);
            return true;
        }

        return false;
    }
 
       
    /**
     * Sets the jimi output file.
     * 
     * @param jimiOutputFile
     *            the new jimi output file
     */
    public final void setJimiOutputFile(String jimiOutputFile)
    {
        getStatisticsJIMI().setOutputFile(jimiOutputFile);
    }

    /**
     * Sets the checks if is background.
     * 
     * @param isBackground
     *            the new checks if is background
     */
    public final void setIsBackground(boolean isBackground)
    {
        // The flag latches on the first call. Later calls return at once, whatever argument they
        // pass.
        if (this._bIsBackground)
        {
            return;
        }
        
        // Set before the argument is checked, so a first call with false also marks the session as
        // background.
        this._bIsBackground = true;

        if (isBackground)
        {
            // Installs a BackgroundOutputStream sized by property unless one is already current.
            // The previous stream is closed, and close errors are ignored.
            if (_currentOutputStream == null || !(_currentOutputStream instanceof BackgroundOutputStream))
            {
                if (_currentOutputStream != null)
                {
                    try
                    {
                        _currentOutputStream.close();
                    } catch (IOException e)
                    {
                    }
                }

                _currentOutputStream = new BackgroundOutputStream(TAFJSystem.getInstance().getProperty("temn.tafj.management.background.buffer.size", ConstantsSystem.DEFAULT_BACKGROUND_BUFFER_SIZE));
                getIO().setOutputStream(_currentOutputStream);

                _pipedOutputStream = null;
                // The piped stream is dropped and IO input is cancelled.
                getIO().cancelInputStream();
            }
        } else
        {
            // With the view-background-output property on, only input is cancelled. Otherwise
            // cancelIOStream cancels both input and output.
            if (TAFJSystem.getInstance().getProperty("temn.tafj.runtime.view.background.output",false))
            {
                getIO().cancelInputStream();
            } else
            {
                getIO().cancelIOStream();
            }
        }
    }
    /**
     * Set system.out
     * 
     * @return previous outputStream
     */
    public final OutputStream setOutputStream(OutputStream os)
    {
        // Returns the stream in use before the call so the caller can restore it. Null leaves the
        // IO stream unchanged but still clears _currentOutputStream.
        OutputStream previousOS = getIO().getOutputStream();
        if (os != null)
        {
            getIO().setOutputStream(os);
        }
 
        _currentOutputStream = os;
        return previousOS;
    }
    /**
     * Gets the background output.
     * 
     * @return the background output
     */
    public final ByteArrayOutputStream getBackgroundOutput()
    {
        // The cast succeeds only when the current stream is a ByteArrayOutputStream. Null gives
        // null, and any other type throws ClassCastException.
        return ((ByteArrayOutputStream) _currentOutputStream);
    }

    /**
     * Send to background input stream.
     * 
     * @param buffer
     *            the buffer
     */
    public final void sendToBackgroundInputStream(byte[] buffer)
    {
        try
        {
            // Nothing is sent unless a piped stream is set. Write errors are logged, not thrown.
            if (_pipedOutputStream != null)
            {
                _pipedOutputStream.write(buffer);
                _pipedOutputStream.flush();
            }
        } catch (IOException ioe)
        {
            logger.error("Error in jSession during sendToBackgroundInputStream",ioe);
        }
    }

    public final boolean isKilled()
    {
        return _bIsKilled;
    }

    public final void setIsKilled(boolean isKilled)
    {
        _bIsKilled = isKilled;
    }

    private void printConfig()
    {
        logger.debug("--------------------------------------------------------------------------------");
        logger.debug("Runtime         :" + ConstantsOS.JAVA_RUNTIME);
        logger.debug("Java Path       :" + ConstantsOS.JAVA_PATH);
        logger.debug("Version         :" + ConstantsOS.JAVA_VERSION);
        logger.debug("Encoding        :" + ConstantsOS.JAVA_ENCODING);
        logger.debug("Java Home       :" + ConstantsOS.JAVA_HOME);
        logger.debug("Classpath       :" + ConstantsOS.JAVA_CLASSPATH);
        logger.debug("--------------------------------------------------------------------------------");
        logger.debug("OS Type         :" + ConstantsOS.OS_NAME);
        logger.debug("Computer Name   :" + IONet.getHostName());
        logger.debug("Ip Adresse      :" + IONet.getIpAdresse());
        logger.debug("User Name       :" + ConstantsOS.USER_NAME);
        logger.debug("User Home       :" + ConstantsOS.USER_HOME);
        logger.debug("--------------------------------------------------------------------------------");
        logger.debug("TAFJ home        :" + TAFJSystem.getInstance().getHome().getAbsolutePath());
        logger.debug("--------------------------------------------------------------------------------");
        logger.debug("Config File   :" + TAFJSystem.getInstance().getProperty("temn.tafj.conf.file"));
        logger.debug("Policy File   :" + TAFJSystem.getInstance().getProperty("temn.tafj.policy.file"));
    }

    public void removeRuntimeEventListener(Class aClass)
    {
        // Removes listeners whose class is exactly aClass. Instances of subclasses stay
        // registered.
        synchronized (_RuntimeEventListeners)
        {
            Iterator iter = _RuntimeEventListeners.iterator();
            while (iter.hasNext())
            {
                final RuntimeEventListener rel = (RuntimeEventListener) iter.next();
                if (rel.getClass() == aClass)
                {
                    iter.remove();
                }
            }
        }
    }

    public void addRuntimeEventListener(RuntimeEventListener runtimeEventListener)
    {
        synchronized (_RuntimeEventListeners)
        {
            // A listener already present by equals is not added again.
            if (!_RuntimeEventListeners.contains(runtimeEventListener))
            {
                _RuntimeEventListeners.add(runtimeEventListener);
            }
        }
    }

    public boolean raiseEvent(RuntimeEventListener.EVENT_TYPE eventType, RuntimeEvent debugEvent)
    {
        // Works on a copy, so a listener may add or remove listeners while being notified without
        // breaking the iteration.
        final Vector<RuntimeEventListener> registeredListener = new Vector<RuntimeEventListener>(_RuntimeEventListeners);
        boolean canceled = false;
        for (RuntimeEventListener rle : registeredListener)
        {
            rle.eventOccured(this, eventType, debugEvent);
            // The result is true once at least one listener has been called, whatever that
            // listener did.
            canceled = true;
        }

        return canceled;
    }

    public final DebuggerBridge getDebugger()
    {
        return _debugger;
    }

    public final int getStatus()
    {
        return _status;
    }

    public final void setStatus(int status)
    {
        _status = status;
    }

    public final void setExpired(boolean expire)
    {
        _isExpired = expire;
    }

    public final boolean isExpired()
    {
        return _isExpired;
    }
    
    public final void setLogoff(boolean logoff)
    {
        _isLogoff = logoff;
    }

    public final boolean isLogoff()
    {
        return _isLogoff;
    }    
    
    public final jCache getCache()
    {
        return _jCache.getWrappedObject();
    }

    public final void setPrecision(int nPrecision)
    {
        _nPrecision = nPrecision;
    }

    public final int getPrecision()
    {
        // Any negative value, including -1 set explicitly, makes this call reload the configured
        // default.
        if (_nPrecision < 0)
        {
            _nPrecision = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.default.precision", ConstantsKeyRunner.DEFAULT_PRECISION);
        }
        return _nPrecision;
    }

    public final void clearDefaultSelectList()
    {
        jVar selectList = selectLists[0];

        // Only a slot that holds a select list is cleared. An empty slot is left alone.
        if (selectList != null && selectList.getSelectList() != null)
        {
            selectList.CLEAR();
        }
    }
    
    public final void clearNumberedSelectList(int number)
    {
        jVar selectList = selectLists[number];

        if (selectList != null && selectList.getSelectList() != null)
        {
            selectList.CLEAR();
        }
    }

    public final void setInMat(int nInMat)
    {
        _inMat = nInMat;
    }

    public final int getInMat()
    {
        return _inMat;
    }

    public final void setSelectList(int listNumber, jVar selectListDescriptor, boolean internal)
    {
        // List numbers at or above MAX_NUM_NUMBERED_LISTS are ignored without error.
        if (listNumber < ConstantsSystem.MAX_NUM_NUMBERED_LISTS)
        {
            // A slot is created only when there is a descriptor to copy into it.
            if (selectLists[listNumber] == null && selectListDescriptor != null)
            {
                selectLists[listNumber] = jVarFactory.get();
            }

            if (selectListDescriptor != null)
            {
                // Copies the descriptor's select list into this session's variable. The last
                // argument says whether the descriptor also has a file descriptor.
                selectLists[listNumber].setSelectList(selectListDescriptor.getSelectList(), internal, selectListDescriptor.getFileDescriptor()!= null);
            } else
            {
                // A null descriptor empties the slot, and getSelectList later creates a fresh
                // variable there.
                selectLists[listNumber] = null;
            }
        }
    }

    public final jVar getSelectList(int listNumber)
    {
        jVar sl = null;

        // Out-of-range numbers return null. In range, an empty slot is filled with a new variable,
        // so callers never get null.
        if (listNumber < ConstantsSystem.MAX_NUM_NUMBERED_LISTS)
        {
            sl = selectLists[listNumber];
            if (sl == null)
            {
                sl = jVarFactory.get();
                selectLists[listNumber] = sl;
            }
        }
        return sl;
    }

    private void closeSelectList()
    {
        /**
         * Si selectList.isInternalSelect() != true,
         * c'est un fileloader que l on doit pas fermer
         * --> selectList.close() ne doit etre appele que si c'est un selectInternal()
         */
        try
        {
            // Only internal selects are closed. Any exception stops the loop and is logged as a
            // warning.
            for (jVar selectList : selectLists)
            {
                if (selectList != null)
                {
                    jSelectList select = selectList.getSelectList();                    
                    
                    if (select != null)
                    {
                        if (select.isInternalSelect())
                        {
                        select.close();    
                        }
                    }
                }
            }
        } catch (Exception e)
        {
        	logger.warn("selectLists is null !",e);
		}
    }

    public final String getProperty(String propertyName)
    {
        // Session properties take priority over environment variables. The environment is read
        // only when the key is absent.
        String result = getProperties().get(propertyName);
        if (result == null)
        {
            result = System.getenv(propertyName);
        }
        return result;
    }

    public final void setProperty(final String propertyName, final String propertyValue)
    {
        // Stored in the current context first.
        getProperties().put(propertyName, propertyValue);
        
        if (TAFJConfigurationFactory.isMultitenant())
        {
            String currentTenantId = TenantContext.getTenantId();
            
            if (currentTenantId != null)
            {
                try
                {
                    // The tenant id is cleared for the second put and restored in the finally
                    // block, even when that put throws.
                    TenantContext.setTenantId(null); //unset
                    //store the property also outside the tenant context
                    getProperties().put(propertyName, propertyValue);
                } 
                finally
                {
                    TenantContext.setTenantId(currentTenantId); //restore
                }
            }
        }
        
    }

    /**
     * @return the _bHushed
     */
    public final boolean getHushed()
    {
        return _bHushed;
    }

    /**
     * @param hushed
     *            the _bHushed to set
     */
    public final void setHushed(boolean hushed)
    {
        _bHushed = hushed;
    }

    /**
     * @return the _functions
     */
    public final jFunctions getFunctions()
    {
        return _functions;
    }

    /**
     * @return the _QueueManager
     */
    public final JobQueueManager getJobQueueManager()
    {
        return _QueueManager;
    }

    /**
     * @return the _statements
     */
    public final jStatements getStatements()
    {
        return _statements;
    }

    /**
     * @return the _operators
     */
    public final jOperators getOperators()
    {
        return _operators;
    }

    public final jAtVariable getAtVar()
    {
        return atVar;
    }

    /**
     * @return the _sysFunc
     */
    public final jSysFunc getSysFunc()
    {
        return _sysFunc;
    }

    public final int getStateSubroutine()
    {
        return _stateSubroutine;
    }

    public final int getStateSubroutineAfterCall()
    {
        // For example, 1 or -2 become 0 and 0 is returned, while -3 or -5 stay and are returned
        // unchanged.
        if (_stateSubroutine > -3)
        {
        	 _stateSubroutine = 0;
        }
        return _stateSubroutine;
    }

    public final void setStateSubroutine(int nState)
    {
        _stateSubroutine = nState;
    }

    /**
     * N/A is passed as the variable name when no name is known.
     */
    public final jVar getCommon(String group, int pos)
    {
        return getCommonNamed(group, pos, "N/A");
    }
    
    public final jVar getCommonNamed(String group, int pos, String varName)
    {
        // A group missing on first access is created as a new Common bound to this session, and
        // later calls reuse it.
        Common var = getCommon().get(group);
        if (var == null)
        {
            var = new Common(this);
            getCommon().put(group, var);
        }

        return var.getVarNamed(pos, varName);
    }

    public final jVar getCommon(String group, int pos, jVar defaultVar)
    {
        return getCommonNamed(group, pos, defaultVar, "N/A");
    }
    
    public final jVar getCommonNamed(String group, int pos, jVar defaultVar,  String varName)
    {
        Common var = getCommon().get(group);
        if (var == null)
        {
            var = new Common(this);
            getCommon().put(group, var);
        }

        return var.getVarNamed(pos, defaultVar, varName);
    }

    /**
     * Resets per-run state but keeps the helpers, properties and IO. Date and time go back to the
     * configured defaults, or to none.
     */
    public final void reset()
    {
        getCommon().clear();
        if (getCache() != null)
        {
            getCache().CacheClearAll();
        }
        _ComponentCache.clear();
        setUnitTestRunner(null);
        setIsRunningTut(false);
        resetDateTime();
    }

    public final void clearCommon()
    {
        clearCommon(false);
    }
    
    public final void clearCommon(boolean disableTrackers)
    {
        // Groups listed in system variable 4000 are kept
        List systemVars = Arrays.asList(getSystemVar(ConstantsSystem.SYSTEM_4000).toString().split(","));
      
        // If system variable 4000 was never set, getSystemVar creates it as 0, so only a group
        // named "0" is kept and bSysVarnull is set. A value of "A,B" keeps A and B. No trimming is
        // done, so "A, B" keeps A and " B".
        for (Map.Entry<String, Common> grp : getCommon().entrySet()) 
        {
            if (!systemVars.contains(grp.getKey()))
            {   
                for(jVar varr: grp.getValue().getVars())
                {
                    if (varr != null)
                    {
                        // For arrays, elements 1 to aSize - 1 are each set to 0 before the
                        // variable itself.
                        if (varr.hasArray())
                        {
                            int index = 1;
                            int aSize = varr.aSize();
                            int[] indexes = new int[1];
                            while (index < aSize)
                            {
                                indexes[0] = index;
                                jVar pointer = varr.aGet(indexes, false);
                                // With disableTrackers, each element's tracker is switched off
                                // before its zeroing write.
                                if (disableTrackers)
                                {
                                    CommonTracker commonTracker = pointer.getCommonTracker();
                                    if (commonTracker != null)
                                    {
                                        commonTracker.setEnable(false);
                                    }
                                }
                                
                                pointer.set(0L);  
                                index++;
                            }
                        }
                        if (disableTrackers)
                        {
                            CommonTracker commonTracker = varr.getCommonTracker();
                            if (commonTracker != null)
                            {
                                commonTracker.setEnable(false);
                            }
                        }
                        varr.set(0L);
                    }
                }

            }
        }
    }

    public final void reportCommon()
    {
    }

    /**
     * Sums lengths recursively over array elements 1 to aSize - 1, while a scalar counts its own
     * length. With aSize 3 and elements "AB" and "CDE" the result is 5.
     */
    private final int getVarSize(jVar var)
    {
        int size = 0;

        if (var.hasArray())
        {
            int index = 1;
            int aSize = var.aSize();
            int[] indexes = new int[1];
            while (index < aSize)
            {
                indexes[0] = index;
                jVar var1 = var.aGet(indexes, false);
                size += getVarSize(var1);
                index++;
            }
        } else
            size += var.length();

        return size;
    }

    public final void setCommand(String command)
    {
        atVar.SENTENCE.set(command);
        super.setInitialArgs(command);
        
        // Unless the keep-thread-name property is true, the thread is renamed to the arguments
        // without the config file, followed by an underscore and the session id.
        if (!TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_KEEP_THREAD_NAME.getKey(), false))
        {
            Thread.currentThread().setName(getInitialArgsNoCF() + "_" + getSessionID());
        }
    }

    public void setSystem4(int i)
    {
        _nSys4 = i;
    }

    public int getSystem4()
    {
        return _nSys4;
    }

    public void setSystem5(int i)
    {
        _nSys5 = i;
    }

    public int getSystem5()
    {
        return _nSys5;
    }

    public void setSystem6(int i)
    {
        _nSys6 = i;
    }

    public int getSystem6()
    {
        return _nSys6;
    }

    public final String[] getArgs()
    {
        return args;
    }

    public final void setArgs(String[] args)
    {
        this.args = args;
    }

    public final CallStackInterface getCallStacker()
    {
        return callStacker;
    }

    public final void setCallStacker(CallStackInterface callStacker)
    {
        this.callStacker = callStacker;
    }

    public final void setCallStackException(String exception)
    {
        _callStackException = exception;
    }

    public final String getCallStackException()
    {
        return _callStackException;
    }

    public final String getLastErrorMsg()
    {
        return _lastErrorMsg;
    }

    public final void setLastErrorMsg(String _lastErrorMsg)
    {
        this._lastErrorMsg = _lastErrorMsg;
    }

    public final String getLineArguments()
    {
        return _lineArguments;
    }

    public final void setLineArguments(String lineArguments)
    {
        _lineArguments = lineArguments;
    }

    // Manage static components accross session
    public final jDB getDB()
    {
        return _jDB;
    }

    public final jIO getIO()
    {
        return _jIO;
    }

    // /////////////////////////////////
    // ////////// finalize /////////
    // /////////////////////////////////
    protected void finalize() throws Throwable
    {
        logger.debug("********* Session Finalize ! *************");

        logger.debug("Process ID = " + processID + " Thread ID = " + threadID + " Session ID = " + sessionID + " PortNum = " + PortNum);
        
        
        try
        {
            {
               // shutDown checks its own flag, so finalizing a session that is already shut down
               // does no more work.
               shutDown();
            }

        } finally
        {
            super.finalize();
        }
    }

    /**
     * @return
     */
    public final boolean isComoOn()
    {
        return isComoOn;
    }

    /**
     * @param isComoOn
     */
    public final void setComoOn(boolean isComoOn)
    {
        this.isComoOn = isComoOn;
        // Turning como off either removes the appender named by the COMO-NAME MDC entry or closes
        // the file. Close errors are ignored, and comoFile keeps its reference.
        if (!isComoOn)
        {
            // We close the como file
            if (isComoToLogger())
            {
                LoggerHelperFactory.getInstance().deleteAppender(TAFJDefaultLoggers.COMO.name(),
                        MDC.get("COMO-NAME"));
                MDC.remove("COMO-NAME");
            }
            else if (comoFile != null)
            {

                try
                {
                    comoFile.close();
                } catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * @return
     */
    public final BufferedWriter getComoFile()
    {
        return comoFile;
    }

    /**
     * @param comoFile
     */
    public final void setComoFile(BufferedWriter comoFile)
    {
        this.comoFile = comoFile;
    }

    /*
     * returns a value used as index
     */
    public final int getCodeBlockClause(int reason, int mask)
    {
        // Maps a statement outcome to the clause index to run. If the reason's bits overlap the
        // mask, the reason is mapped by exact value. Otherwise an ELSE in the mask still gives
        // RTN_ELSE, and anything else gives RTN_NO_CLAUSE.
        if ((reason & mask) > 0)
        {
            // The switch compares the whole reason value. A reason that overlaps the mask but
            // equals none of the four flags ends as RTN_NO_CLAUSE.
            switch (reason)
            {
                case ConstantsSystem.FLAG_SUCCESS:
                    return ConstantsSystem.RTN_SUCCESS;
                case ConstantsSystem.FLAG_ELSE:
                    return ConstantsSystem.RTN_ELSE;
                case ConstantsSystem.FLAG_LOCKED:
                    return ConstantsSystem.RTN_LOCKED;
                case ConstantsSystem.FLAG_ON_ERROR:
                    return ConstantsSystem.RTN_ON_ERROR;
            }
        } else
        {
            // A reason outside the mask falls to ELSE when the mask offers one. For example,
            // LOCKED with a mask holding only ELSE returns RTN_ELSE.
            if ((ConstantsSystem.FLAG_ELSE & mask) > 0)
            {
                return ConstantsSystem.RTN_ELSE;
            }
        }
        return ConstantsSystem.RTN_NO_CLAUSE;

    }

    /**
     * Gets the user transaction.
     * 
     * @return the userTX
     */
    public UserTransaction getUserTX()
    {
        return userTX;
    }

    /**
     * Sets the user transaction.
     * 
     * @param tx
     *            the userTX to set
     */
    public void setUserTX(UserTransaction tx)
    {
        // A null argument is refused with a warning, so userTX cannot be cleared through this
        // setter.
        if (tx != null)
        {
            userTX = tx;
        }
        else
        {
            logger.warn("Set XA Transaction context with a null object.");
        }
    }

    public void shutDown()
    {
        // Runs only once, and not while call-on-exit routines are running, which would otherwise
        // re-enter through this method.
        if (!shutdown && !onCallOnExitStack)
        {
            // Marks shutdown as in progress, so ejbStart stops recording work and isValid turns
            // false until the session is fully shut down.
            shutdownInProgress = true;
            if (appserverMode)
            {
                // SLF works with String, so :
                MDC.put("sessionId", String.valueOf(getSessionID()));
            }
            try
            {
                if (sysOutRewrapped)
                {
                    AnsiConsole.systemUninstall(); // unwrap System.out
                    if (logger.isInfoEnabled())
                    {
                        logger.info("AnsiConsole - System.out unwrapped");
                    }
                }
                // audit the session active commit capture
                boolean auditEnabled = Boolean.parseBoolean(TAFJSystem.getInstance().getProperty(
                        TAFJPropertyDefinition.RUNTIME_DF_CACHE_ENABLE.getKey(), TAFJPropertyDefinition.RUNTIME_DF_CACHE_ENABLE.getDefaultValue()));
                // When the cache property is on, the commit capture writes a shutdown audit entry
                // before call-on-exit routines run.
                if (auditEnabled)
                {
                this.dbCommitCapture.getWrappedObject().dfAuditLog(DbCommitCapture.AuditLogType.T24_SHUTDOWN);
                }
                // execute call on exit
                callOnExit(false);

                // Stats are shown first. Then select lists, sequential files and JMS queues are
                // closed, all before the database connection is handled.
                _runtimeStats.showStats();
                closeSelectList();
                closeSequentialFiles();
                closeQueueManger();
                // Handled only for an open connection. An open transaction is aborted; otherwise a
                // transaction start is counted when JIMI statistics are on. RELEASE is then
                // called.
                if (getDB().getConductor().getConnection(false)!=null && !getDB().getConductor().getConnection(false).isClosed())
                {
                    try
                    {
                        if (getDB().getConductor().isTransactionStarted())
                        {
                            getDB().TRANSABORT(null, 3);
                        }
                        else
                        {
                            if (isJimiOn())
                            {
                                getStatisticsDatabase().incTransStart();
                            }
                        }
                    } catch (RuntimeException e)
                    {
                        // An abort failure is logged and RELEASE still runs afterwards.
                        logger.error("Error during session shutdown TRANSABORT: " + e.getMessage());
                    }

                    getDB().RELEASE(null, null, 0);
                }
            } catch (Exception e)
            {
            } finally
            {
                 // Any exception in the steps above is swallowed. The data access object is closed
                 // whether or not they succeeded.
                 if (getDB().getConductor().getDta() != null )
                     getDB().getConductor().getDta().close();
                            
            }
            // Release USER NO.
            UniqueID.releasePortNum(getAtVar().nUserNo);
            // Coverage data is flushed according to the property, not _coverageActivated. Flush
            // errors are ignored.
            if (TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.coverage", false)){
                try {
                    CodeCoverage.INSTANCE.flush();
                }
                catch (Exception e){}
            }

            // Mark  running background program to be stopped
            getAtVar().nUserNo = -Math.abs(getAtVar().nUserNo);

            // The user number was negated just above: 5 becomes -5, and one already negative stays
            // negative because abs is applied first.
            getStatisticsJIMI().closeFile();
            
            getIO().cleanChannel();

            jMonitorClient.INSTANCE.removeSession(this);
            
            // Unregister bean
            try
            {
                // Failures while unregistering beans are ignored so shutdown can carry on.
                unregisterSession();
            } catch (Exception e)
            {
            }

            // Dump all relevant statistics here ...
            try
            {
                if (TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.basic.statistics", false))
                {
                    dumpBasicProfiling();
                }

                jRunTime.dumpStats(this);
            } catch (Exception e)
            {
                logger.error("Failed save statistics : " + e.getMessage());
            }

            // Como is closed before the shutdown flag is set and before data is cleared.
            setComoOn(false);

            // Set before the cleanup steps, so any call to shutDown during cleanData or
            // cleanReference returns at once.
            shutdown = true;
            cleanData();
            cleanReference();
            if (appserverMode)
            {
                MDC.remove("sessionId");
            }
            
            shutdownInProgress = false;
        }
    }
    
    /**
     * All steps share one try block. An exception skips the remaining clears and is logged at info
     * level.
     */
    private void cleanData() {
        try
        {
            dbCache.stopCaching();
            dbWriteCache.getWrappedObject().stopCaching();
            if (getJTableCache() != null)
            {
                getJTableCache().clear();
            }
            for (jVar sl : selectLists)
            {                
                if (sl != null)
                {
                    jSelectList select = sl.getSelectList();                    
                    
                    if (select != null)
                    {
                        sl.CLEAR();    
                    }
                }
            }
            
            _jDB.getVoc().clearElements();
            if (getCommon() != null){
                // Trackers are disabled before the values are zeroed. Then every group is removed,
                // including those kept by system variable 4000.
                clearCommon(true);
                getCommon().clear();
            }
            _functions.clean();
            _callStack.clear();
            _LockStack.removeAll();
            if (_jRuntimeCache != null){
                _jRuntimeCache.clear();
            }
            getCache().CacheClearAll();
            VarCache.clear(); //get rid of all the variables
            // After clearing, the next getProperties call would refill the table from the global
            // properties.
            getProperties().clear();
            if(getCallOnExit() != null){getCallOnExit().clear();}
            if(hmBasicOverrides != null){hmBasicOverrides.clear();}
            _ComponentCache.clear();
            ((Hashtable) systemVar.getWrappedObject()).clear();
        }catch (Exception e) {
            logger.info("error during session shutdown - cleanData", e);
        }
    }
    
    private void cleanReference() {
        try
        {
            if (_shutDownThread != null){
                // removeShutdownHook throws IllegalStateException once the JVM is already shutting
                // down, for example when this runs from the hook itself. That exception is
                // ignored.
                try{Runtime.getRuntime().removeShutdownHook(_shutDownThread); } catch(IllegalStateException e){} 
                _shutDownThread = null;
            }
            
            clearStat();
            
            _statements.clean();
            
            // Nullify registration for safety
            registration = null;

            // Nullify outbox events for safety
            outBoxEvents = null;
            
            // With the clean-all property, every field declared in jSession is nulled except
            // primitives and statics. Otherwise only the named holders listed below are.
            if (Boolean.valueOf(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_SHUTDOWN_CLEAN_ALL)))
            {
                // getDeclaredFields returns only fields declared in jSession, so fields inherited
                // from jSessionManagement are untouched.
                for (Field field : this.getClass().getDeclaredFields())
                {
                    dereferenceField(field, null);
                }
            }
            else
            {
                dereferenceField(null, "VarCache");
                dereferenceField(null, "_jCache"); //cache not needed in fact
                dereferenceField(null, "_jRuntimeCache"); //runtime cache leads to class cast exception in several cases
                dereferenceField(null, "workingBuffer"); //working buffer leaks the variables
                dereferenceField(null, "_jDB");
                dereferenceField(null, "_jIO");
                dereferenceField(null, "dbCache"); 
                dereferenceField(null, "dbWriteCache");
                dereferenceField(null, "dbCommitCapture");
                dereferenceField(null, "_properties");
                dereferenceField(null, "_cachedOPFRuntime");
                dereferenceField(null, "_doNothingRuntime");
                dereferenceField(null, "_directGetCacheRuntime");
                dereferenceField(null, "_QueueManager");
                dereferenceField(null, "_sysFunc");
                dereferenceField(null, "_functions");
                dereferenceField(null, "_statements");
                dereferenceField(null, "_runtimeStats");
                dereferenceField(null, "_operators");
                dereferenceField(null, "atVar"); //the session var leaks too.
            }
        }catch (Exception e){
            logger.info("error during session shutdown - cleanReference", e);
        } catch (NoClassDefFoundError e){
            logger.info("error during session shutdown - cleanReference", e);
        }  
    }
    
    /**
     * @param declaredField
     */
     private void dereferenceField(Field declaredField, String name)
     {
         // Clears the FINAL bit in the Field's own modifiers through reflection, so set can write
         // null to a final field. A missing field is logged, while argument and access errors are
         // ignored.
         try
         {
             if (declaredField == null)
             {
                 declaredField = getClass().getDeclaredField(name);
             }
             // Primitive and static fields are skipped, since only object references of this
             // instance are dropped.
             if (declaredField.getType().isPrimitive() || Modifier.isStatic(declaredField.getModifiers()))
             {
                 return;
             }
             // Bypass all modifiers
             Field field = Field.class.getDeclaredField("modifiers");
             field.setAccessible(true);
             field.setInt(declaredField, declaredField.getModifiers() & ~Modifier.FINAL);
             // Nullify
             declaredField.set(this, null);
         } catch (NoSuchFieldException e)
         {
             logger.info("error during session shutdown - dereference field {}", new Object[] {name, e});
         } catch (SecurityException e)
         {
             logger.info("error during session shutdown - dereference field security exception", e);
         } catch (IllegalArgumentException e)
         {}
         catch (IllegalAccessException e)
         {}
         
         catch (NoClassDefFoundError e)
         {}
     }

    public jVar getReturnData()
    {
        return returnData;
    }

    public void setReturnData(jVar returnData)
    {
        this.returnData = returnData;
    }

    public jVar getPassData()
    {
        return passData;
    }

    public void setPassData(jVar passData)
    {
        this.passData = passData;
    }

    /**
     * Keeps one position per file name. A later call for the same file replaces the earlier
     * position.
     */
    public void setIndexPosition(String fileName, jVar position)
    {
        indexPositions.put(fileName, position);
    }

    public final jVar setSystemVar(int index, jVar value)
    {
        // Returns the stored variable, which jVarFactory.get builds from value, and replaces any
        // previous entry at that index.
        jVar var = jVarFactory.get(value);
        ((Hashtable)systemVar.getWrappedObject()).put(index, var);
        return var;
    }
    
    @SuppressWarnings("unchecked")
    public final Hashtable<Integer, jVar> getSystemVarObject()
    {
        return systemVar.getWrappedObject();
    }
    
    public final jVar getSystemVar(int index)
    {
        // A missing index is created with value 0, stored and returned, and bSysVarnull is set. A
        // later setSystemVar replaces that entry.
        jVar var = (jVar) ((Hashtable)systemVar.getWrappedObject()).get(index);
        if (var == null)
        {
            bSysVarnull = true;
                
            var = jVarFactory.get(0);
            ((Hashtable)systemVar.getWrappedObject()).put(index, var);
        }
        return var;
    }
    
    public void callOnExit(boolean singleTenantOnly){
        // With singleTenantOnly false, the method runs once per tenant in multitenant mode, or
        // once otherwise. Each run calls itself with true to execute the routines.
        if(!singleTenantOnly)
        {
            if(TAFJConfigurationFactory.isMultitenant())
            {
                String previousTenant = TenantContext.getTenantId();
                // Each tenant gets its own pass with its context set, and the previous tenant is
                // restored afterwards.
                for (String tenant: (List<String>) (List) TAFJSystem.getInstance().getTenantIds())
                {
                    TenantContext.setTenantId(tenant);
                    callOnExit(true);
                }
                TenantContext.setTenantId(previousTenant);
            }
            else
            {
                callOnExit(true);
            }
        }
        else
        {
        // Keeps shutDown from re-entering while the routines run. The flag is cleared once the
        // loop ends.
        onCallOnExitStack = true;
        final Vector vCallOnExit = getCallOnExit();
        if (vCallOnExit != null)
        {
            try
            {
                // Routines run in the order they were added. One try block surrounds the loop, so
                // an exception ends it and later routines do not run.
                for (cCallOnExit callExit : (Vector<cCallOnExit>) vCallOnExit)
                {
                    if (logger.isInfoEnabled())
                    {
                        logger.info("Session shutdown callOnExit calling: {}", new Object[] {callExit.toString()});
                    }
                    getStatements().reflexion(null, callExit.Subroutine, callExit.Params);
                } 
            } catch (SessionExpirationException e)
            {
                logger.error("Error during session shutdown callOnExit SessionExpirationException : ", e);
            } 
            catch (Exception e)
            {
                logger.error("Error during session shutdown callOnExit : ", e);
            }
        }
        onCallOnExitStack = false;
    }
       
    }
    
    public void addCallOnExit(String name, String params)
    {
        // Appends a routine once. The holder is created on the first call.
        boolean found = false;
        if (getCallOnExit() == null)
        {
         vCallOnExit = new StatefulWrapper(Vector.class);
        }

        for (cCallOnExit cc : getCallOnExit())
        {
            // An entry counts as a duplicate only when names match, params is not null and the
            // params are equal. Entries with null params are therefore added on every call.
            if (cc.Subroutine.equals(name) && params != null && params.equals(cc.Params))
            {
                found = true;
                break;
            }
        }
        if (!found)
        {
            getCallOnExit().add(new cCallOnExit(name, params));
        }
    }

    public boolean isReadOnlyRedirection()
    {
        return readOnlyRedirection;
    }

    public boolean isReadOnlyQuery()
    {
        return readOnlyQuery;
    }

    public boolean isReadOnlyPDate()
    {
        return readOnlyPDate;
    }

    public void setReadOnlyRedirection(boolean readOnly)
    {
        readOnlyRedirection = readOnly;
    }

    public void setReadOnlyQuery(boolean readOnly)
    {
        readOnlyQuery = readOnly;
    }

    public void setReadOnlyPDate(boolean readOnly)
    {
        readOnlyPDate = readOnly;
    }

    public boolean rewrapSysOut()
    {
        boolean needConsoleRewrap = false;

        // When the property turns rewrapping off, the method returns before sysOutRewrapped is
        // touched.
        if (!TAFJSystem.getInstance().getProperty("temn.tafj.rewrap.sysout",true))
        {
            return false;
        }
        boolean isWindows = ConstantsOS.isWindows;
        boolean isEclipse = TAFJSystem.getInstance().getProperty("eclipse", false);

        if (logger.isInfoEnabled())
        {
            logger.info("needConsoleRewrap isWindows:" + isWindows);
            logger.info("needConsoleRewrap isEclipse:" + isEclipse);
            logger.info("needConsoleRewrap appserverMode:" + appserverMode);
        }

        // Rewrapping applies only on Windows, outside Eclipse and outside appserver mode. A
        // Windows standalone run gives true, and any non-Windows run gives false.
        needConsoleRewrap = isWindows && !isEclipse && !appserverMode;
        sysOutRewrapped = needConsoleRewrap;

        return needConsoleRewrap;
    }
    
    public boolean logoff(long i)
    {
        // These lookups go through the registrator, so they answer false or 0 when beans were
        // never registered or after cleanReference.
        if (registration!=null)
        {
            return registration.logoffSessionFromPortNum(i);
        }
        return false;
    }

    public boolean logoff(int sessionID)
    {
        if (registration!=null)
        {
            return registration.logoffSessionFromSessionID(sessionID);
        }
        return false;
    }
    
    public int getPIDfromPortNUM(long i)
    {
        if (registration!=null)
        {
            return registration.getPIDfromPortNUM(i);
        }
        return 0;
    }

    public long getPortNUMfromPID(int pid)
    {
        if (registration!=null)
        {
            return registration.getPortNUMfromPID(pid);
        }
        return 0;
    }

    public boolean isShutdown()
    {
        return shutdown;
    }
    
    public boolean isShutdownInProgress(){
        return this.shutdownInProgress;
    }
    
    public boolean isDBToolsContext()
    {
        return isDBToolsContext;
    }
    
    public void setDBToolsContext(boolean isDBToolsContext)
    {
        this.isDBToolsContext = isDBToolsContext;
    }

    public String getOfsSource()
    {
        return getProperty("OFS_SOURCE");
    }

    public boolean getPagination()
    {
        return bPagination;
    }

    public void setPagination(boolean pagination)
    {
        this.bPagination = pagination;
    }

    public String getDatabaseSID()
    {
        return sDatabaseSID;
    }
    
    public void setDatabaseSID(String databaseSID)
    {
        sDatabaseSID = databaseSID;
    }
    
    public ITAFJCache getDictCache()
    {
        return dictCache.getWrappedObject(false);
    }
    
    public void setDictCache(ITAFJCache dictCache)
    {
        this.dictCache.setWrappedObject(dictCache);
    }
    
    public String getUniqueId(UniqueIdParams params){
        return getDB().getConductor().getDta().getUniqueId(params);
    }

    public void setJta(boolean jta)
    {
        this.jta = jta;
    }
    
    public boolean isJta()
    {
        return jta;
    }

    public void setSha256Enc(boolean sha256Enc)
    {
        this.bsha256Enc = sha256Enc;
    }
    
    public boolean isSha256Enc()
    {
        return bsha256Enc;
    }    

    public boolean isTransactionRecording()
    {
        return isTransactionRecording;
    }
    public void setCurrentTransactionId(String transactionId) {
        this.currentTransactionId = transactionId;
    }
    public String getCurrentTransactionId() {
        return currentTransactionId;
    }   

    @Override
    /**
     * this method add the current session to the defined T24 Debugger in parameters.
     */
    public void connectToDebugger(RemoteDebugger remoteDebugger) {
        if (remoteDebugger!=null)
            remoteDebugger.attachSession(this);
    }
    
    public boolean isComoToLogger()
    {
        return comoToLogger;
    }

    public void setComoToLogger(boolean comoToLogger)
    {
        this.comoToLogger = comoToLogger;
    }
    public boolean isAppserverMode()
    {
        return appserverMode;
    }
    
    /**
     * This is normally set as true only from MCO context to avoid database connection.
     * @return
     */
    public final boolean isRunWithoutDatabase()
    {
        return runWithoutDatabase;
    }

    public final void setRunWithoutDatabase(boolean runWithoutDatabase)
    {
        this.runWithoutDatabase = runWithoutDatabase;
    }    
    
    /**
     * @return the updateT24Metrics
     */
    public boolean isUpdateT24Metrics()
    {
        return updateT24Metrics;
    }
    
    public String getvSessionAction()
    {
        return vSessionAction;
    }
    public void setvSessionAction(String vSessionAction)
    {
        this.vSessionAction = vSessionAction;
    }
    public String getvSessionModule()
    {
        return vSessionModule;
    }
    public void setvSessionModule(String vSessionModule)
    {
        this.vSessionModule = vSessionModule;
    }
    public String getvSessionClientIDindex()
    {
        return vSessionClientIDindex;
    }
    public void setvSessionClientIDindex(String vSessionClientIDindex)
    {
        this.vSessionClientIDindex = vSessionClientIDindex;
    }    

    /**
     * Determine whether the current session is running under a global transaction.
     * Test whether a User Transaction exists or we have the Container transaction mode.
     *  
     * @return true, if the user transaction exist, if not we check the system property.
     */
    public boolean runUnderGlobalTransaction()
    {
        // True when a user transaction was set, or when the session's transaction mode property
        // equals CONTAINER. That property may come from the constructor or from the global
        // properties.
        return getUserTX() != null || AppserverTransactionMode.CONTAINER.name().equals(getProperty("temn.tafj.appserver.transaction.mode"));
    }
    
    /**
     * used for command line remote catch mode
     */
    public void setInCatchMode(boolean value)
      {
          isInCatchMode=value;
      }
    /**
     * used for command line remote catch mode
     */
      public boolean isInCatchMode()
      {
      return isInCatchMode;
      }
      /**
       * increment nb request
       */
      public void incrementNbRequest()
      {
          nbRequest++;
      }
      /**
       * get nb request
       */
      public int getNbRequest()
      {
          return nbRequest;
      }
      /**
       * Mark the starting of EJB work. Should be called from the pre-jBC header in EJB method, typically just before
       * executing subroutine bytecode.
       */
      public void ejbStart()
      {
          // Checked outside and again inside the lock, so no work is marked as started once
          // shutdown has begun.
          if (!shutdownInProgress)
          {
              synchronized (idleSyncObject)
              {
                  if (!shutdownInProgress)
                  {
                      lastEjbActivityTimestamp = System.currentTimeMillis();
                      ejbWorkInProgress = true;
                  }
              }
          }
      }
      /**
       * Mark the end of EJB work. Should be called from the post-jBC footer in EJB method, typically just after returning
       * from subroutine bytecode.
       */
      public void ejbEnd()
      {
          // The end of work is recorded even while shutdown is in progress.
          synchronized (idleSyncObject)
          {
              lastEjbActivityTimestamp = System.currentTimeMillis();
              ejbWorkInProgress = false;
          }
      }

      /**
       * {@link ApplicationIntf#getIdleTimeMillis()}
       */
      public long getIdleTimeMillis()
      {
          // Returns 0 while work runs and -1 before any activity. Otherwise it returns the time
          // since the last activity: activity at 1000 ms and now at 4000 ms gives 3000.
          if (ejbWorkInProgress)
          {
              return 0;
          }
          return (this.lastEjbActivityTimestamp > 0) ? System.currentTimeMillis() - this.lastEjbActivityTimestamp : -1;
      }

      /**
       * {@link ApplicationIntf#getExecutionTimeMillis()}
       */
      public long getExecutionTimeMillis()
      {
          // Background sessions count from creation. Others count only while work is in progress,
          // give 0 between calls and -1 before any activity.
          if (this.isBackground())
          {
              return System.currentTimeMillis() - this.getCreationDate().getTime();
          }
          // NB: simply using the lastActivity timestamp below is approximative
          else if (this.lastEjbActivityTimestamp > 0)
          {
              if (ejbWorkInProgress)
              {
                  return System.currentTimeMillis() - this.lastEjbActivityTimestamp;
              }
              return 0;

          }
          // else : no EJB activity yet, assume no execution
          return -1;

      }

      /**
       * {@link ApplicationIntf#isIdle(long)}
       */
      public boolean isIdle(long idleTimeMillis)
      {
          // With detection on and no work running, last activity 5000 ms ago makes isIdle(3000)
          // true. Before any activity the idle time is -1, so the result is false.
          return idleDetection && !ejbWorkInProgress && getIdleTimeMillis() > idleTimeMillis;
      }

      /**
       * {@link ApplicationIntf#isEjbWorkInProgress()}
       */
      public boolean isEjbWorkInProgress()
      {
          return this.ejbWorkInProgress;
      }
      /**
       * @return if SCREEN is disable, that means an Omni channel
       */
      public boolean captureBackgroundOutput()
      {
          // True only when IO exists, has an output listener and screen output is cancelled.
          return _jIO != null && _jIO.hasOutputListener() && _jIO.isScreenOutputCanceled();
      }

      /**
       * @return whether this session is tracked by idle detection
       */
      public boolean isIdleDetection()
      {
          return idleDetection;
      }

      /**
       * @param idleDetection
       *            the idleDetection to set
       */
      public void setIdleDetection(boolean idleDetection)
      {
          this.idleDetection = idleDetection;
      }
      
      /**
       * Get the lock client port from jSession.
       * In case of MC0, this will return the remote user nb.
       * @return sLockClientPort
       */
      public int getLockClientPort()
      {
          return sLockClientPort;
      }
      
      /**
       * Set the lock client port for jSession.
       * Should be set from MCO package.
       * @param port
       */
      public void setLockClientPort(int port)
      {
          sLockClientPort = port;
      }
      
      public boolean isComparer()
      {
          return this.isComparer;
      }

      public void setComparer(boolean isComparer)
      {
          this.isComparer = isComparer;
      }

      public CommonGroups getCommon()
      {
          return common.getWrappedObject();
      }
      
      public Vector<cCallOnExit> getCallOnExit(){
          return vCallOnExit != null? vCallOnExit.getWrappedObject() : null;
      }
      
      /**
       * Method to check whether tenant init needs to be invoked
       * @return boolean (true if pending, false if completed, false if not set)
       */
      public boolean needTenantInit()
      {
          // Without a tenant in context there is nothing to initialise. Otherwise init is needed
          // only when a status exists and reports not yet initialised.
          if (TenantContext.getTenantId() == null)
          {
              return false;
          }
          
          TenantInitStatus status = this.getTenantInitStatus();
          
          if (status == null || status.getInitStatus())
          {
              return false;
          }
          
          return true;
      }
      
      /**
       * Method to set the initialization status for each tenant
       * @param initStatus 
       */
      
      public void setTenantInitStatus(boolean initStatus)
      {
          // Without a tenant id, the status is not recorded at all.
          if (TenantContext.getTenantId() == null)
          {
              return;
          }
          if (this.tenantsInitStatus == null)
          {
              tenantsInitStatus = new StatefulWrapper(TenantInitStatus.class);
          }
          this.getTenantInitStatus().setInitStatus(initStatus);
      }
      
      /**
       * Method to get initialization status for each tenant
       * @return initStatus (true if the tenant is initialized , false otherwise)
       */
      
      public TenantInitStatus getTenantInitStatus()
      {
          if (TenantContext.getTenantId() == null)
          {
              return null;
          }
          
          // The holder is created lazily, so asking for the status with a tenant set always
          // returns a status object.
          if (this.tenantsInitStatus == null)
          {
              this.tenantsInitStatus = new StatefulWrapper(TenantInitStatus.class);
          }
          
          return this.tenantsInitStatus.getWrappedObject();
      }
      
    
      public Hashtable<String, String> getProperties()
      {
          // Filled lazily: whenever the table is empty, every global property is copied into it.
          Hashtable localProperties = (Hashtable) _properties.getWrappedObject();
          // Initiate with the fallback properties unless already loaded
          if (localProperties.isEmpty())
          {
              Properties properties = TAFJSystem.getInstance().getProperties();
              // With an empty global set the table stays empty, and the copy is tried again on
              // every call.
              localProperties.putAll(properties.entrySet().stream().collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue())));
          }
          return localProperties;
      }
      
      public boolean isValid() 
      {
          // Shutdown, shutdown in progress, kill or logoff each make the session invalid. Expiry
          // does not.
          return !this.isShutdown() && !this.isShutdownInProgress() && !this.isKilled()&& !this.isLogoff();
      }

    public DbCommitCapture getCommitCapture()
    {
        return dbCommitCapture.getWrappedObject();
    }

    public DbWriteBatch getDbWriteBatch()
    {
        return dbWriteCache.getWrappedObject();
    }

    public DbCache getDbCache()
    {
        return dbCache;
    }
    
    /**
     * @return the jTableCache
     */
    public TableCache getJTableCache()
    {
        return jTableCache.getWrappedObject();
    }
    
    /**
     * Sequential files can be tracked for connection release when session is shutdown 
     * @param var
     */
    public void addToSequentialFileList(jVar var)
    {
        // Files still open at shutDown are closed there. A file closed normally is taken off the
        // list with RemoveFromSequentialFileList.
        jvSequentialFileList.add(var);
    }
    
    /**
     * Sequential files can be removed from the list when they are closed.
     * @param var
     */
    public void RemoveFromSequentialFileList(jVar var)
    {
        jvSequentialFileList.remove(var);
    }
    
    /**
     * Method used on shutdown to close the remaining connections
     */
    private void closeSequentialFiles()
    {
        try
        {
            // Each entry whose descriptor is still set is logged and closed. One failure stops the
            // rest and is logged as a warning.
            for(jVar var : jvSequentialFileList)
            {
                if (var.getFileDescriptor()!=null)
                {
                    logger.error("Closing sequential file : {}", new Object[] {var});
                    var.getFileDescriptor().close();
                }
            }
        }
        catch(Exception e)
        {
            logger.warn("Failed closing sequential files on session.", e);
        }
    }
    
    /**
     * If using, JmsJobqueueManager, close the JMS response queues instantiated for the session
     */
    private void closeQueueManger()
    {
        // Only the JMS manager has queues to close. The database manager is left alone.
        if (_QueueManager instanceof JmsJobQueueManager)
        {
            logger.info("Reseting queues for JmsJobQueueManager...");
            _QueueManager.closeJMSQueues();
        }
    }
    
    public String getDBLockingTableName()
    {
        return DBLockingTableName;
    }

    public void setDBLockingTableName(String name)
    {
        DBLockingTableName = name;
    }
    
    private jRunTime getCommonTrackerHook()
    {
        // The hook is resolved once. After that the cached result is returned, even when it is
        // null.
        if (!initCommonTrackerHook) //Don't execute every time
        {
            initCommonTrackerHook();
        }

        return commonTrackerHook;
    }
    
    private void initCommonTrackerHook()
    {
        // A hook is loaded only when a callback routine is configured and at least one COMMON is
        // listed for tracking.
        if ((EventTrackerFactory.getEventTracker().getCommonTrackerCallbackRoutine() != null) && !EventTrackerFactory.getEventTracker().getCommonToTrack().isEmpty())
        {
            try
            {
                // Load the Class
                String className = jSystem.convertName(EventTrackerFactory.getEventTracker().getCommonTrackerCallbackRoutine() + ".cl");
                Class<jRunTime> clz = (Class<jRunTime>) TAFJSystem.getInstance().loadClass(this.packageJava + "." + className);

                // The routine is obtained from its static INSTANCE(jSession) method, bound to this
                // session.
                commonTrackerHook = (jRunTime) clz.getDeclaredMethod("INSTANCE", jSession.class).invoke(null, this);
            } catch (Exception e)
            {
                logger.error("CommonTracker, failed to load routine '{}'. Tracker disabled", new Object[] {EventTrackerFactory.getEventTracker().getCommonTrackerCallbackRoutine(), e});
            }
        }

        // Set even after a failure, so loading is not retried and tracking stays off.
        initCommonTrackerHook = true;
    }
    
    /**
     * Build a Common Tracker for a Common variable.
     * 
     * @param subName
     * @param index Note that this index is 0-based
     * @param name The variable name (this is optional)
     * @return null if no tracker, initiated CommonTracker otherwise
     */
    public CommonTracker getCommonTrackerForVar(String subName, int index, String name)
    {
        // Check Tracker
        if ((getCommonTrackerHook() == null) || (EventTrackerFactory.getEventTracker().getCommonToTrack().isEmpty()))
        {
            return null;
        }

        // Check if corresponding var should be tracked
        List varList = (List) EventTrackerFactory.getEventTracker().getCommonToTrack().get(subName);
        // index is 0-based but the tracked list uses 1-based positions or names. Index 2 matches
        // an entry "3" or the variable's name, and the tracker is built with position 3.
        if ((varList != null) && ((varList.contains(name)) || (varList.contains(Integer.toString(index+1)))))
        {
            return new CommonTracker(getCommonTrackerHook(), subName, index+1, name);
        }
        return null;
    }
    
    public TableDefRuntime getTableDefRuntime()
    {
        if (_tableDefRuntime == null) 
        {
            _tableDefRuntime = new TableDefRuntime();
        }
        return _tableDefRuntime;
    }
    
    /**
     * @return the outBoxEvents
     */
    public OutboxEvents getOutboxEvents()
    {
        // Null until addOutboxEvents first runs, and null again after cleanReference.
        if (this.outBoxEvents != null) 
        {
            return outBoxEvents.getWrappedObject();
        }
        return null;
    }
    
    public void addOutboxEvents(jVar condition) {
        // The wrapper is created on first use and bound to this session. Events are then created
        // from the condition.
        if(this.outBoxEvents == null) 
        {
            this.outBoxEvents = new StatefulWrapper(OutboxEvents.class,this);
        }
        this.outBoxEvents.getWrappedObject().createEvents(condition);    
    }
    
    public boolean getIsConsistentConnection()
    {
        return isConsistentConnection;
    }

    public void setIsConsistentConnection(boolean isConsistentConnection)
    {
        this.isConsistentConnection = isConsistentConnection;
    }
    
    public jRunTimeStats get_runtimeStats()
    {
        return _runtimeStats;
    }  
    
    /**
     * Mode DW Extract enabled
     * @return  true if the run-time session has been started in DW Extract mode
     */
    public boolean isDWExtractActivated()
    {
    	return bDWExtractActivated;
    }
    
    /**
     * Mode DW Extract enabled
     * @param dwActivated true to enable DW Extract mode
     */
    public void setDWExtractActivated(boolean dwActivated)
    {
    	this.bDWExtractActivated = dwActivated;
    }
}
