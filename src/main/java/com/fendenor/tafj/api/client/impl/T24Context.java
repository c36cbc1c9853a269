/*
 * Holds the connection settings for jBC calls and creates a TAFJRuntime lazily in getRuntime.
 * Which constructor was used decides the mode. A project name gives a local runtime on a resolved
 * home directory. A host and port leave the runtime uncreated here. No arguments lead to a light
 * runtime on a session taken from the context, from a thread-local, or newly made. tafjHome is
 * static, so each constructor and setSession overwrite a value that all contexts share.
 * getInstanceOf caches the objects it creates in the session when there is one.
 */
package com.fendenor.tafj.api.client.impl;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.api.client.TAFJRuntime;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.jee.client.TAFJJEEClient;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

@SuppressWarnings("unchecked")
public class T24Context {

	public static Logger logger = LoggerFactory.getLogger("API");
	private static String tafjHome;
	private String contextName;
	private final String hostName;
	private final int port;
	private String user;
	private String password;
	private TAFJJEEClient client = null;
	private TAFJRuntime runtime = null;
	private static ThreadLocal<jSession> temporarySession = new ThreadLocal<jSession>();
	/**
	 * Hash code of the thread that built the context. T24ContextHelper compares it before jBC
	 * calls.
	 */
	protected final int threadCreator = Thread.currentThread().hashCode();

	public T24Context() {
		tafjHome = null;
		contextName = null;
		hostName = null;
		port = 0;
	}

	public T24Context(String projectName) {
		tafjHome = this.resolveTAFJHome();
		contextName = projectName;
		hostName = null;
		port = 0;
	}

	public T24Context(String clientHostName, int clientPort) {
		tafjHome = null;
		contextName = null;
		hostName = clientHostName;
		port = clientPort;
	}

	private jSession session =  null;

	/**
	 * First looks in the session cache. On a miss it prefers a constructor that takes this context
	 * and falls back to the no-argument constructor. Any failure is logged and null is returned. A
	 * new instance is cached only when a session exists.
	 */
	public <T> T getInstanceOf(Class<T> clazz) {
		Object t = null;
		if (session != null) {
			t = session.getInstanceFromCache(clazz);
		}
		if (t == null) {
			try {
				try {
					t = clazz.getConstructor(T24Context.class).newInstance(
							this);
				} catch (NoSuchMethodException e) {
					t = clazz.newInstance();
				}
			} catch (Exception e) {
				logger.error("Failed to create instance of '" +clazz.getName() + "'", e);
				return null;
			}
			if (session != null) {
				session.storeInstanceToCache(t);
			}
		}
		
		return (T) t;
	}

	private jSession getSession() {
		return session;
	}

	/**
	 * Clearing contextName makes getRuntime take the session branch instead of the local project
	 * branch.
	 */
	private void setSession(jSession session) {
		this.session = session;
		tafjHome = null;
		contextName = null;
	}

	private void setRuntime(TAFJRuntime runtime) {
		this.runtime = runtime;
	}

	private TAFJRuntime getRuntime() {
		// The runtime is built only once and only for contexts without a host or port. Other
		// contexts return whatever was set through setRuntime, possibly null.
		if (runtime == null && hostName == null && port <= 0) {
			if (contextName != null) {
				// Initialise local runtime with TAFJ_HOME & PROJECT
				this.runtime = TAFJRuntimeFactory.getTAFJRuntime();
				try {
					if (tafjHome == null) {
						tafjHome = this.resolveTAFJHome();
					}
					// If init fails, the runtime is reset to null so that a later call tries
					// again, and only the cause's message is rethrown.
					this.runtime.init(tafjHome, contextName, TenantContext.getTenantId());
					} catch (Exception e) {
					this.runtime = null;
					throw new RuntimeException(
						"Failed to create 'local' context on tafj.home = '"
							+ tafjHome + "' project : '" + contextName
							+ "' caused by " + e.getMessage());
				}
				// Standard output is swapped for a stream that discards everything while
				// JF.INITIALISE.CONNECTION runs. It is restored afterwards, also when the call
				// fails, because that failure is caught and only logged.
				PrintStream orgOut = System.out;
				// discard standard output while the connection is initialised
				System.setOut(new PrintStream(new OutputStream() {

					@Override
					public void write(int b) throws IOException {
					}
				}));
				try {
					((TAFJRuntimeImpl) this.runtime).session
							.setCommand("JF.INITIALISE.CONNECTION JAVA.FRAMEWORK");
					runtime.callJBC("JF.INITIALISE.CONNECTION");
				} catch (Exception e) {
					logger.error("JF.INITIALISE.CONNECTION not available in classpath. Only limitted functionalities available.");						
				}
				System.setOut(orgOut);
			} else {
				try {
					this.runtime = TAFJRuntimeFactory.getTAFJRuntime();
					if (session == null) {
						// Reuses a session held for this thread when there is one. Otherwise it
						// creates a new session and initialises it with initLight.
						session =  temporarySession.get();
						if (session == null) {
							// Saves the current MBean registration setting, turns it off while the
							// light session starts, and then puts the saved value back.
							boolean regMbcs = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.mbean.registration", true);
							TAFJSystem.getInstance().setProperty("temn.tafj.runtime.enable.mbean.registration", "false");
							session =  new jSession(null);
							session.setSuperTransaction(false);
							this.runtime.initLight(session);
							TAFJSystem.getInstance().setProperty("temn.tafj.runtime.enable.mbean.registration", String.valueOf(regMbcs));
						}else{
							this.runtime.init(session, false);							
						}						
					} else {
						this.runtime.init(session, false);
					}
				} catch (Exception e) {
					this.runtime = null;
					throw new RuntimeException(
							"Failed to initialise runtime, caused by "
								+ e.getMessage());
				}
			}
		}
		return runtime;
	}

	/**
	 * Releases only the JEE client. The runtime and session are left as they are.
	 */
	public void close() {
		if (client != null) {
			client.close();
			client = null;
		}
	}

	/**
	 * The tafj.home system property wins when it is set. Otherwise the home is derived from the
	 * location of the JVarUtils class file. For example,
	 * "file:/opt/t/lib/a.jar!/…/JVarUtils.class" is cut to "file:/opt/t/lib/a.jar", then to
	 * "file:/opt/t/lib", then to "file:/opt/t/", and becomes "/opt/t/". A class loaded outside a
	 * jar returns its file path unchanged.
	 */
	private String resolveTAFJHome() {
		String tmpHome = System.getProperty("tafj.home");
		if (tmpHome != null && tmpHome.length() > 0) {
			return tmpHome;
		}else{
			Class clazz = new JVarUtils().getClass();
			String name = clazz.getName();
			int dot = name.lastIndexOf(".");
			if (dot > -1) {
				name = name.substring(dot + 1);
			}
			String localhome = clazz.getResource(name + ".class").getFile();
			int pos = localhome.indexOf("!");
			if (pos > -1) {
				localhome = localhome.substring(0, pos);
				pos = localhome.lastIndexOf("/");
				if (pos > -1) {
					localhome = localhome.substring(0, pos);
				}
				pos = localhome.lastIndexOf("/lib");
				if (pos > -1) {
					localhome = localhome.substring(0, pos + 1);
				}
				if (localhome.startsWith("file:")) {
					localhome = localhome.substring(5);
				}
			}
			return localhome;
		}
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHostName() {
		return hostName;
	}

	public int getPort() {
		return port;
	}

	protected TAFJJEEClient getClient() {
		return client;
	}

	protected void setClient(TAFJJEEClient client) {
		this.client = client;
	}

}
