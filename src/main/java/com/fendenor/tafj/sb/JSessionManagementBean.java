/*
 * Remote EJB contract for session and server management. It has getters and setters for the
 * logoff-on-destroy flags, idle thresholds and registration timing. Its operations list sessions
 * as JSessionDetails, log sessions off, start and stop the idle-session cleaner and server
 * registration, and send ManagementMessage instances. Others read or change MBeans named by a JMX
 * ObjectName. JSessionManagementBeanLocal declares the same methods for local clients.
 */
package com.fendenor.tafj.sb;

import java.time.LocalDateTime;
import java.util.List;

import javax.ejb.Remote;
import javax.management.ObjectName;

@Remote
public interface JSessionManagementBean {

   void setLoggoffBatchSessionOnDestroy(boolean value);
   void setLogoffOnLineSessionOnDestroy(boolean value);
   void setShutdownIdleOnLineSession(boolean value);
   void setIdleOnLineSessionThreshold(long value);
   void setMinIdleThreshold(long value);
   boolean isLoggoffBatchSessionOnDestroy();
   boolean isLogoffOnLineSessionOnDestroy();
   boolean isShutdownIdleOnLineSession();
   long getIdleOnLineSessionThreshold();
   long getMinIdleThreshold();
   void logoffBatchSessions();
   void logoffOnlineSessions();
   void logoffAllSessions();
   boolean setSessionExpired(ObjectName value);
   /**
    * Two overloads, one also taking a session identifier string with the ObjectName; both report
    * the outcome as a boolean.
    */
   boolean logoffSession(String sessionIdentifier, ObjectName value);
   boolean logoffSession(ObjectName value);
   boolean startUpIdleSessionPeriodicCleaner();
   boolean shutdownIdleSessionPeriodicCleaner();
   boolean isIdleSessionPeriodicCleanerRunning();
   LocalDateTime getLastPeriodicCleanerExecution();
   void startup();
   void destroy();
   List<JSessionDetails> getOnlineSessionDetails();
   List<JSessionDetails> getBatchSessionDetails();
   List<JSessionDetails> getAllSessionDetails();
   /**
    * Works on any MBean named by the ObjectName, such as one taken from
    * JSessionDetails.getObjectName.
    */
   Object invokeMbeanOperation(ObjectName value, String operation);
   boolean setBooleanMbeanAttribute(ObjectName value, String attribute, Boolean attributeValue);
   /**
    * Returns T24Server entries, the same type that registerServer accepts.
    */
   List<T24Server> getServerRegistry();
   boolean publishToManagementTopic(ManagementMessage value);
   boolean executePhantom(ManagementMessage value);
   void registerServer(T24Server server);
   boolean isServerRegistrationRunning();
   boolean startUpServerRegistration();
   boolean shutdownServerRegistration();
   String getServerId();
   void setRegistrationFrequency(long value);
   void setRegistrationExpiration(long value);
   long getRegistrationFrequency();
   long getRegistrationExpiration();
   void setMinRegistrationFrequency(long value);
   long getMinRegistrationFrequency();
   boolean isServerRegistration();
   void setServerRegistration(boolean value);
   boolean setLoggerLevel(String logger, String loggerLevel);
   boolean warmup(String source, boolean simulation, long value);
}
