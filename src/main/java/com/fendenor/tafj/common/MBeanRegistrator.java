/*
 * Registers objects in the platform MBean server under names built from domain, product, service,
 * optional category and id. It also finds TAFJ session MBeans by querying a name pattern and
 * calling their operations. The session methods query all names matching sessionObjectName, then
 * call jbcPID or jbcPORTNUM on each match until one equals the requested value; the logoff methods
 * then call logoff on that MBean. Failures are logged rather than thrown, and lookups report "not
 * found" as false or 0.
 */
package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyRunner;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Registers MBeans in the platform MBean server and looks up
 * TAFJ sessions through JMX.
 */
public class MBeanRegistrator {

	/**
	 * JMX keywords
	 */
	
	public static final String jbcPID = "jbcPID";	
	/**
	 * Both are invoked as operations without arguments, and their results are cast to Integer and
	 * Long respectively, so session MBeans must return those types.
	 */
	public static final String jbcPORTNUM = "jbcPORTNUM";		
	
	// operations
	public static final String logoff = "logoff";
	public static final String background = "background";
	public static final String shutdownIfIdle = "shutdownIfIdle";
	public static final String connectToDebugger = "connectToDebugger";

	public static final String Background = "Background";	
	public static final String InitialArgs = "InitialArgs";
	public static final String CreationDate = "CreationDate";		
	public static final String EjbWorkInProgress = "EjbWorkInProgress";	
	public static final String Expired = "Expired";
	public static final String IdleTimeMillis = "IdleTimeMillis";
	public static final String NbRequest = "NbRequest";
	public static final String OfsSource = "OfsSource";
	public static final String PortNum = "PortNum";
	
	public static final String ProcessID = "ProcessID";	
	public static final String SessionID = "SessionID";
	public static final String Shutdown = "Shutdown";
	public static final String ShutdownInProgress = "ShutdownInProgress";
	public static final String ThreadID = "ThreadID";
	public static final String ExecutionTimeMillis = "ExecutionTimeMillis";
	public static final String IdleDetection = "IdleDetection";
	
	/**
	 *  Predefined ObjectName
	 */

	public static final String sessionObjectName = "com.fendenor:Product=tafj,Service=Sessions,*,Id=Session";	
	
	
	private static Logger logger = LoggerFactory.getLogger("RUNTIME");
	private String _LocalDomain = null;

	/**
	 * Overload without a category; the resulting name then has no Category key.
	 */
	public ObjectName register(Object obj, String DomainName, String ProductName, String ServiceName, String TypeName) 
	{
		return register(obj, DomainName, ProductName, ServiceName, null, TypeName);
	}
	
	/**
	 * Example: domain "com.fendenor", product "tafj", service "Sessions", no category and type
	 * "Session" give "com.fendenor:Product=tafj,Service=Sessions,Id=Session", which matches
	 * sessionObjectName. TypeName is not checked, so null becomes "Id=null".
	 */
	public ObjectName register(Object obj, String DomainName, String ProductName, String ServiceName, String CategoryName, String TypeName) {
		if (DomainName == null || DomainName.length()==0) throw new RuntimeException("DomainName cannot be null.");
		if (ProductName == null || ProductName.length()==0) throw new RuntimeException("ProductName cannot be null.");
		if (ServiceName == null || ServiceName.length()==0) throw new RuntimeException("ServiceName cannot be null.");
		String Product="Product="+ProductName;
		String Service="Service="+ServiceName;
		if (CategoryName != null) CategoryName = "Category="+CategoryName;
		TypeName="Id="+TypeName;
		return registerMBean(obj, DomainName, Product, Service, CategoryName, TypeName);
	}
	
	/**
	 * Returns the ObjectName even when the bean was already registered or registration failed, and
	 * null only when the name could not be parsed, so the return value does not tell these cases
	 * apart.
	 */
	private ObjectName registerMBean(Object obj, String DomainName, String ProductName, String ServiceName,String CategoryName, String TypeName) {
		ObjectName oname = null;		
		String objectName;
		MBeanServer _MBeanServer;

		_MBeanServer = ManagementFactory.getPlatformMBeanServer();

		_LocalDomain = _MBeanServer.getDefaultDomain();
		if (_LocalDomain == null) _LocalDomain = "DefaultDomain"; 
				
		if (CategoryName !=null)
		{
			objectName = DomainName + ":" + ProductName + "," + ServiceName + "," + CategoryName + "," + TypeName;
		}
		else
		{
			objectName = DomainName + ":" + ProductName + "," + ServiceName + "," + TypeName;
		}
		 	
		try {
			oname = new ObjectName(objectName); 
			// registerMBean rejects objects that are not compliant MBeans, and that failure lands
			// in the generic catch below.
			_MBeanServer.registerMBean(obj, oname);  
		} catch (InstanceAlreadyExistsException e) {
			logger.info("MBean already registered:" + oname,e);
		}catch(Exception e) {
			logger.error("Failed to register MBean:" + oname,e);
		}
		return oname;
	}

	/**
	 * An unknown name is logged at info level and other failures at error level; nothing is
	 * thrown.
	 */
	public void unregister(ObjectName oname) 
	{
		try {
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(oname);
		} catch(InstanceNotFoundException e) {
			logger.info("MBean already unregistered:"+oname,e);
		}catch(Exception e) {
			logger.error("Failed to unregister mbean:"+oname,e);
		}
	}
		
	/**
	 * UniqueID is compared with each session's jbcPID; the first match is logged off and true is
	 * returned without waiting for the session to go away.
	 */
	public boolean logoffSessionFromSessionID(int UniqueID)
	{	
		if(logger.isInfoEnabled()) logger.info("Logoff requested for session with uid:"+UniqueID);

		MBeanServer mbs =ManagementFactory.getPlatformMBeanServer();
		Long currentSessionPortNum;
		try {
			ObjectName target = new ObjectName(MBeanRegistrator.sessionObjectName);
			Set<ObjectName> session = mbs.queryNames(target,null);
			Integer currentSessionPID;
			// An InstanceNotFoundException from a session that closes during the scan ends the
			// whole scan here, unlike the port and PID lookups, which skip that session.
			for(ObjectName sessionObjName:session)
			{
				currentSessionPID = (Integer) mbs.invoke(sessionObjName, jbcPID, null, null);
				if(UniqueID == currentSessionPID.intValue())						
				{
					currentSessionPortNum = (Long) mbs.invoke(sessionObjName, jbcPORTNUM, null, null);
					mbs.invoke(sessionObjName, logoff, null, null);
					if(logger.isInfoEnabled()) logger.info("Logoff success session with PortNum:" +currentSessionPortNum);
					return true;
				}		
			}
		} catch (InstanceNotFoundException e) {
			logger.error("ERROR",e);
		}catch (ReflectionException e) {
			logger.error("ERROR",e);
		} catch (MalformedObjectNameException e) {
			logger.error("ERROR",e);
		} catch (MBeanException e) {
			logger.error("ERROR",e);
		}
		if(logger.isInfoEnabled()) logger.info("Failed to logoff session with UID:"+UniqueID);
		return false;		
	}
	
	public boolean logoffSessionFromPortNum(long sessionPortNum)
	{	
		logger.info("Logoff requested for session with PortNum: {}",new Object[]{sessionPortNum});

		MBeanServer mbs =ManagementFactory.getPlatformMBeanServer();
		
		try {
			ObjectName target = new ObjectName(MBeanRegistrator.sessionObjectName);
			Set<ObjectName> session = mbs.queryNames(target,null);
			Long currentSessionPortNum;
			for(ObjectName sessionObjName:session)
			{
				currentSessionPortNum = (Long) mbs.invoke(sessionObjName, jbcPORTNUM, null, null);
				// Boxing the argument means that a null port result does not match instead of
				// throwing.
				if(Long.valueOf(sessionPortNum).equals(currentSessionPortNum))								
				{
					mbs.invoke(sessionObjName, logoff, null, null);
					logger.info("Logoff invoked on session with PortNum: {}",new Object[]{sessionPortNum});
					// With the check enabled, logoff is invoked again every 500 ms, and the first
					// InstanceNotFoundException shows the MBean is gone, which counts as
					// confirmation. For example, 120 attempts bound the wait to about 60 seconds.
					// The counter is raised before the sleep, so an interrupted sleep still uses
					// up an attempt.
					if (TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.logoff.check", true)) {
						int i = 0;
						int max_attempts = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.logoff.check.attempt", ConstantsKeyRunner.DEFAULT_LOGOFF_CHECK_ATTEMPT);
						
						while (i < max_attempts ) // default value = 120 times or 1 minute
						{
							try {
								mbs.invoke(sessionObjName, logoff, null, null);
								i++;
								Thread.sleep(500); // we sleep 500ms
							} catch ( 
									InstanceNotFoundException e) { 
								logger.info("Logoff success on session with PortNum: {}",new Object[]{sessionPortNum});
								return true; 
							} catch (InterruptedException e) {}
						}
						logger.info("Failed to get logoff confirmation under expected time frame for session with PortNum: {}",new Object[]{sessionPortNum});
						return false;					
					} else {
						logger.info("Logoff success but not acknowledged on session with PortNum: {}",new Object[]{sessionPortNum});
						return true;
					}
				}		
			}
		} catch (InstanceNotFoundException e) {
			logger.error("ERROR",e);
		}catch (ReflectionException e) {
			logger.error("ERROR",e);
		} catch (MalformedObjectNameException e) {
			logger.error("ERROR",e);
		} catch (MBeanException e) {
			logger.error("ERROR",e);
		}
		logger.info("Failed to logoff session with PortNum: {}",new Object[]{sessionPortNum});
		return false;				
	}

	/**
	 * Returns 0 when no session has the port or on a JMX error, so 0 cannot be told apart from a
	 * real PID of 0.
	 */
	public int getPIDfromPortNUM(long sessionPortNum)
	{		
		MBeanServer mbs =ManagementFactory.getPlatformMBeanServer();
		Long currentSessionPortNum;
		try {
			ObjectName target = new ObjectName(MBeanRegistrator.sessionObjectName);
			Set<ObjectName> session = mbs.queryNames(target,null);

			for(ObjectName sessionObjName:session)
			{
				// The per-session catch lets the scan continue past sessions that close while
				// being read.
				try {
					currentSessionPortNum = (Long) mbs.invoke(sessionObjName, jbcPORTNUM, null, null);
					if(Long.valueOf(sessionPortNum).equals(currentSessionPortNum)) return (Integer) mbs.invoke(sessionObjName, jbcPID, null, null);						
				} catch(InstanceNotFoundException e) {} // session closed while processing
			}
		}catch (ReflectionException e) {
			logger.error("ERROR",e);
		} catch (MalformedObjectNameException e) {
			logger.error("ERROR",e);
		} catch (MBeanException e) {
			logger.error("ERROR",e);
		}
		if(logger.isInfoEnabled()) logger.info("Failed to get session with PortNUmber:" +sessionPortNum);
		return 0;		
	}

	/**
	 * Mirrors getPIDfromPortNUM in the other direction and returns 0 when no session has the PID.
	 */
	public long getPortNUMfromPID(int sessionPID)
	{		
		MBeanServer mbs =ManagementFactory.getPlatformMBeanServer();
		Integer currentSessionPID;
		try {
			ObjectName target = new ObjectName(MBeanRegistrator.sessionObjectName);

			Set<ObjectName> session = mbs.queryNames(target,null);
			for(ObjectName sessionObjName:session)
			{
				try {
					currentSessionPID = (Integer) mbs.invoke(sessionObjName, jbcPID, null, null);
					if(sessionPID == currentSessionPID.intValue()) return (Long) mbs.invoke(sessionObjName, jbcPORTNUM, null, null);						
				}catch (InstanceNotFoundException e) {} // session closed while processing
			}
		}catch (ReflectionException e) {
			logger.error("ERROR",e);
		} catch (MalformedObjectNameException e) {
			logger.error("ERROR",e);
		} catch (MBeanException e) {
			logger.error("ERROR",e);
		}
		if(logger.isInfoEnabled()) logger.info("Failed to get session with pid:" +sessionPID);
		return 0;		
	}	
}
