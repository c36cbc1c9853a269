package com.fendenor.tafj.common.statistics;

import com.fendenor.tafj.common.BasicCallStack;
import com.fendenor.tafj.common.LockStack;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyRunner;
import com.fendenor.tafj.common.dynArray.Entry;
import com.fendenor.tafj.common.jSessionManagement;
import com.fendenor.tafj.metrics.MetricFacade;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * the client side of the monitor, that gathers the information to be pumped to
 * the same point
 * 
 */
public class jMonitorClient {

    /**
     * The singleton is built when the class loads, so the constructor reads the monitor properties
     * and may start the reconnection timer at that moment.
     */
    public static jMonitorClient INSTANCE = new jMonitorClient();

    /**
     * the status of the connection
     */
    private enum STATUS {
        /**
         * Once disabled, addSession ignores new sessions and no reconnection timer is ever
         * started.
         */
        DISABLED, // the client is disabled
        CONNECTING, // the connection is in the process of being established
        CONNECTED, // server is connected
        /**
         * This is the starting state, so the first run of the reconnection task tries to connect
         * straight away.
         */
        DISCONNECTED; // not connected, a reconnection is attempted every minute
    }

    /**
     * This field is read and written by the reconnection timer thread, the flushing timer thread
     * and callers of removeSession without a shared lock.
     */
    private STATUS status = STATUS.DISCONNECTED;

    /**
     * connection with the server
     */
    private Socket _socket = null;

    /**
     * output stream to the server
     */
    private OutputStream _os = null;

    /**
     * to delayed updates of the data
     */
    private Timer flusher = new Timer(true);

    /**
     * version of this monitor
     */
    private final int VERSION = 1;

    /**
     * the sessions that have registered for this monitor
     */
    private Vector<WeakReference<jSessionManagement>> sessions = new Vector<WeakReference<jSessionManagement>>();

    /**
     * With metrics enabled, sessions are still serialised and sent as metric events even when no
     * server is connected.
     */
    private boolean bMetricsEnabled = false;

    /**
     * private constructor for the singleton pattern
     */
    private jMonitorClient() {
        // The monitor is on by default; only an empty host or a port of zero or below disables it.
        if (TAFJSystem.getInstance().getProperty("temn.tafj.runtime.session.monitor.enable", true)) {
            String sHost = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.session.monitor.host", "localhost");
            int nPort = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.session.monitor.port", ConstantsKeyRunner.DEFAULT_SESSION_MONITOR_PORT);
            if ((sHost == null || sHost.length() <= 0) || nPort <= 0) {
                status = STATUS.DISABLED;
            } else {
                try {
                    // The host and port are joined here and split again at the first colon inside
                    // initiateConnection.
                    initiateConnection(sHost + ":" + nPort);
                } catch (Exception exception) {
                    status = STATUS.DISABLED;
                }
            }
        }

        // This is read after initiateConnection has returned, but the reconnection timer first
        // runs on another thread, so that first run may still see false.
        bMetricsEnabled = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.jbc.meter", true);
    }

    /**
     * activity that flushes the data - this is a delayed flushing (to
     * consolidate the amount of updates in case of batch data
     */
    private TimerTask flushingTask = new TimerTask() {
        @SuppressWarnings("unchecked")
        public void run() {

            // This renames the daemon thread of the flusher timer that runs this task.
            Thread.currentThread().setName("MonitorFlushing");

            try {
                // Holding the sessions lock keeps addSession and removeSession from changing the
                // list while it is iterated, and stops removeSession from writing to the socket
                // during a flush.
                synchronized (sessions) { // protect the thread from writting
                                          // into the stream
                    if (status == STATUS.CONNECTED || bMetricsEnabled) { // only flush the data if we've an active
                                          // server or the metrics are enabled
                        Iterator<WeakReference<jSessionManagement>> itrSession = sessions.iterator();
                        while (itrSession.hasNext()) {
                            WeakReference<jSessionManagement> wrSession = itrSession.next();
                            jSessionManagement session = wrSession.get();
                            // Sessions that have been garbage collected leave cleared references
                            // here; they are skipped but never pruned from the list.
                            if (session != null) {
                                // writes into the stream the buffer
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                DataOutputStream dos = new DataOutputStream(bos);

                                // The metric list mirrors most socket fields as strings, but the
                                // Min counters and the time averages are sent only on the socket.
                                ArrayList<Entry> lstMetrics = new ArrayList<Entry>();

                                // VERSION - the version of this monitor
                                dos.writeInt(VERSION);

                                // PROCESS ID - the process of the session
                                dos.writeLong(session.getProcessID());
                                lstMetrics.add(new Entry("ProcessId",String.valueOf(session.getProcessID())));
                                
                                // THREAD ID - the thread of the session
                                dos.writeLong(session.getThreadID());
                                lstMetrics.add(new Entry("ThreadId",String.valueOf(session.getThreadID())));

                                // SESSION ID - the current session of the thread
                                dos.writeInt(session.getSessionID());
                                lstMetrics.add(new Entry("SessionId",String.valueOf(session.getSessionID())));

                                // PORT NUMBER - the port that the incoming
                                // has hit
                                dos.writeLong(session.getPortNum());
                                lstMetrics.add(new Entry("PortNum",String.valueOf(session.getPortNum())));

                                // HOST NAME - the host name (could be also ip)
                                // of the computer that originated the
                                // connection
                                dos.writeUTF(session.getHostname());
                                lstMetrics.add(new Entry("HostName",String.valueOf(session.getHostname())));

                                // ACCOUNT NAME - the account name the session is
                                // logged as
                                dos.writeUTF(session.getAccountName());
                                lstMetrics.add(new Entry("AccountName",String.valueOf(session.getAccountName())));

                                // ARGS - the arguments under which this session
                                // was started without CF
                                dos.writeUTF(session.getInitialArgsNoCF());
                                lstMetrics.add(new Entry("Args",String.valueOf(session.getInitialArgsNoCF())));

                                // NbCall - the number of java calls
                                dos.writeLong(session.getNbCall());
                                lstMetrics.add(new Entry("NbCall",String.valueOf(session.getNbCall())));

                                // NbRead - the number of reads (data that
                                // actually hits the disk)
                                dos.writeLong(session.getNbReadMin());
                                // Each counter is written as its per-minute value followed by its
                                // total; the server must read the fields in exactly this order.
                                dos.writeLong(session.getNbRead());
                                lstMetrics.add(new Entry("NbRead",String.valueOf(session.getNbRead())));

                                // NbCacheRead - the number of cache read (data
                                // that hits the (f2) cache)
                                dos.writeLong(session.getNbCacheReadMin());
                                dos.writeLong(session.getNbCacheRead());
                                lstMetrics.add(new Entry("NbCacheRead",String.valueOf(session.getNbCacheRead())));

                                // NbWrite - the number of writes (data that
                                // actually hits the disk)
                                dos.writeLong(session.getNbWriteMin());
                                dos.writeLong(session.getNbWrite());
                                lstMetrics.add(new Entry("NbWrite",String.valueOf(session.getNbWrite())));

                                // NbLocks - the number of locks
                                dos.writeLong(session.getNbLocksMin());
                                dos.writeLong(session.getNbLocks());
                                lstMetrics.add(new Entry("NbLocks",String.valueOf(session.getNbLocks())));

                                // NbCollision - the number of collisions
                                dos.writeLong(session.getNbCollisionMin());
                                dos.writeLong(session.getNbCollision());
                                lstMetrics.add(new Entry("NbCollision",String.valueOf(session.getNbCollision())));

                                // NbSelect - the number of select statements
                                dos.writeLong(session.getNbSelectMin());
                                dos.writeLong(session.getNbSelect());
                                lstMetrics.add(new Entry("NbSelect",String.valueOf(session.getNbSelect())));

                                // ReadTimeAverage - time for one read (data
                                // that hits the disk)
                                dos.writeLong(session.getReadTimeAverage());

                                // CacheReadTimeAverage - time for one cache read
                                // (data that hits the cache)
                                dos.writeLong(session.getCacheReadTimeAverage());

                                // WriteTimeAverage - time for one write (data
                                // that hits the disk)
                                dos.writeLong(session.getWriteTimeAverage());

                                // TIME ALIVE - the time this session is alive
                                Date dtSessionStart = session.getCreationDate();
                                // Example: 3,725,000 ms alive gives 3725 s, which is 1 hour, 2
                                // minutes and 5 seconds, reported as "01:02". The seconds value is
                                // computed but left out of the string.
                                long nTimeAlive = (new Date(System.currentTimeMillis())).getTime()
                                        - dtSessionStart.getTime();
                                dos.writeLong(nTimeAlive);
                                int nSeconds = (int) (nTimeAlive / 1000);
                                int nHour = nSeconds / (60 * 60);
                                int nMinutes = (nSeconds - (nHour * (60 * 60))) / 60;
                                int nSecs = nSeconds - (nHour * (60 * 60)) - (nMinutes * 60);
                                lstMetrics.add(new Entry("timeAlive",Min2Digit(nHour) + ":" + Min2Digit(nMinutes)));
                                
                                // FULL CALL STACK
                                BasicCallStack callStack = session.getSession().getBasicCallStack();
                                if (callStack != null) {
                                    dos.writeUTF(callStack.toString());
                                    lstMetrics.add(new Entry("fullCallStack",callStack.toString().replace("\n"," ")));
                                    
                                    StringTokenizer st = new StringTokenizer(callStack.toString(), "\n");
                                    int nLines = 0;
                                    StringBuffer sMini = new StringBuffer();
                                    // The short call stack keeps only the first three lines,
                                    // joined with spaces.
                                    while (st.hasMoreTokens() && nLines < 3) {
                                        nLines++;
                                        sMini.append(st.nextToken()).append(" ");
                                    }
                                    
                                    lstMetrics.add(new Entry("callStack",sMini.toString()));
                               } else {
                                    dos.writeUTF("N/A");
                                    lstMetrics.add(new Entry("callStack","N/A"));
                               }
                                
                                // LOCK STACK
                                LockStack lockStack = session.getSession().getLockStack();
                                if (lockStack != null) {
                                    dos.writeUTF(lockStack.toString());
                                    lstMetrics.add(new Entry("lockStack",lockStack.toString().replace("\n"," ")));
                                } else {
                                    dos.writeUTF("N/A");
                                    lstMetrics.add(new Entry("lockStack","N/A"));
                                }

                                dos.flush();

                                byte[] buffSession = bos.toByteArray();                                
                                // The record is sent with a 4-byte length prefix so the server can
                                // frame each session's record.
                                if(status == STATUS.CONNECTED) {
                                	(new DataOutputStream(_os)).writeInt(buffSession.length);
                                	_os.write(buffSession); // send to the server
                                }    
                                
                                // A failing metric event is swallowed so that it cannot mark the
                                // connection as disconnected.
                                try {  // catch event
                                    MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setEvent(session.getSession().getBusinessId(),"SESSION.MONITOR","INFO", 1L, lstMetrics);
                                } catch (Exception exception) {
                                    
                                }
                                
                                dos.close();
                            }
                        }
                    } // if connected
                } // synchronized
            } catch (Exception exception) {
                // Any failure, including one caused only by building the metrics, drops the status
                // to DISCONNECTED, and the next minute's reconnection task then reopens the
                // socket.
                status = STATUS.DISCONNECTED;
            }
        } // run

        // Pads a value below 10 to two digits, for example 7 becomes "07". Values of 10 or more
        // are returned unchanged, so 100 hours gives "100".
        private String Min2Digit(int n) {
            if (n < 10) {
                String sTemp = "00" + n;
                return sTemp.substring(sTemp.length() - 2);            
            } else {
                return Integer.toString(n);
            }   
       }
    };

    /**
     * initiate the connection with the server
     * 
     * @param sDosLog
     * @exception Exception
     */
    private void initiateConnection(String sDosLog) throws Exception {

        // A null argument reaches indexOf and throws; the constructor then catches this and
        // disables the monitor.
        if (sDosLog != null)
            sDosLog = sDosLog.trim();
        final int nLocation = sDosLog.indexOf(":");
        final String sHost = nLocation > 0 ? sDosLog.substring(0, nLocation) : null;
        // A missing colon gives a null host and port 0, so the socket fails and the status stays
        // DISCONNECTED.
        final int nPort = (nLocation > 0) ? Integer.parseInt(sDosLog.substring(nLocation + 1)) : 0;

        final TimerTask remoteTimer = new TimerTask() {
            public void run() {

                Thread.currentThread().setName("MonitorClient");

                try {

                    // Only a client that is not connected or connecting reconnects; the old socket
                    // and stream are closed first.
                    if (status != STATUS.CONNECTED && status != STATUS.CONNECTING) {
                        if (_socket != null)
                            _socket.close();
                        if (_os != null)
                            _os.close();
                        status = STATUS.CONNECTING;
                        _socket = new Socket(sHost, nPort);
                        _socket.getOutputStream();
                        _os = _socket.getOutputStream();
                        status = STATUS.CONNECTED;
                    }

                } catch (Exception exception) {
                    status = STATUS.DISCONNECTED;

                }

                if (status == STATUS.CONNECTED || bMetricsEnabled) { // connection method
                    // success
                    // we're going to flush the data every 2 second
                    try {
                        // The same TimerTask can be scheduled only once, so later calls throw
                        // IllegalStateException, which is swallowed. This makes sure the flush
                        // runs every 2 s starting from the first success.
                        flusher.schedule(flushingTask, 2000, 2000);
                    } catch (Exception e) {

                    }
                }

            } // sTask
        }; // sTask

        // schedule the task every minute
        Timer remote = new Timer(true);
        // The task runs at once and then every 60 s on its own daemon timer.
        remote.schedule(remoteTimer, 0, 60000L);

    } // initiateConnection

    /**
     * add a new session to the list of monitors
     * 
     * @param session
     */
    public void addSession(jSessionManagement session) {

        // A session added while disabled is never monitored, even if the status changes later.
        if (status != STATUS.DISABLED) { // add the session into the list - the
                                         // data will be flushed at the next
                                         // occasion
            WeakReference<jSessionManagement> wrSession = new WeakReference<jSessionManagement>(session);
            synchronized (sessions) {
                sessions.add(wrSession);
            }
        }

    } // addSession

    /**
     * remove a session from the list of monitors and notify the server
     * 
     * @param session
     */
    public void removeSession(jSessionManagement session) {
        WeakReference<jSessionManagement> wrRemove = null;
        synchronized (sessions) {
            jSessionManagement foundSess = null;
            for (WeakReference<jSessionManagement> wr : sessions) {
                foundSess = wr.get();
                // Sessions are matched by identity, not by equals.
                if (foundSess == session) {
                    wrRemove = wr;
                    break;
                }
            }
            if (wrRemove != null) {
                sessions.remove(wrRemove);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                try {
                    // VERSION - the version of this monitor
                    dos.writeInt(VERSION);
                    // A removal record is only the version and the negated session ID; a negative
                    // ID tells the server the session has ended.
                    dos.writeLong(-Math.abs(foundSess.getSessionID()));
                    dos.flush();
                    byte[] buffSession = bos.toByteArray();
                    (new DataOutputStream(_os)).writeInt(buffSession.length);
                    _os.write(buffSession); // send to the server
                    dos.close();
                } catch (Exception exception) {
                    status = STATUS.DISCONNECTED;
                }
            }

        }
    } // removeSession
}
