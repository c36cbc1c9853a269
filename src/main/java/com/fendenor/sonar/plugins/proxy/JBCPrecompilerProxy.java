/*
 * Drives a precompiler class loaded by name at run time, holding one instance made in the
 * constructor and forwarding each call to its same-named method by reflection. The setters feed it
 * directory contents, strict mode, a report path, custom checks and the legacy-code flag.
 * getSonarIssues passes it one named stream, and the getters read a rating, executable-line and
 * comment-line counts from it. Each method looks up its target afresh on every call, using one of
 * the fixed parameter-type arrays below. Reflection failures are logged, and the method then
 * returns false, null or 0.
 */
package com.fendenor.sonar.plugins.proxy;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

public class JBCPrecompilerProxy {
	private Class<?> clazz;
	private Object JBCPrecompiler;	
	private static final Logger LOG = Loggers.get(JBCPrecompilerProxy.class);

    /**
     * Parameter-type signatures for getDeclaredMethod must match the target's declared types
     * exactly, so booleanParam uses the primitive Boolean.TYPE rather than Boolean.class.
     */
    private Class<?>[] noparams = new Class[] {};
    private Class<?>[] stringArrayParam = new Class[] {String[].class};
    private Class<?>[] booleanParam = new Class[] {Boolean.TYPE};
    private Class<?>[] twoStringParams = new Class[] {String.class, String.class};
    private Class<?>[] stringParam = new Class[] {String.class};
	private Class<?>[] stringAndStreamParams = new Class[] {String.class, InputStream.class};

    public JBCPrecompilerProxy(String home, boolean strictMode ) {
        try {
         	clazz = Class.forName("com.fendenor.tafj.basic.JBCPrecompiler");
         	// Needs a public constructor declared as (String, boolean). The clazz and instance
         	// fields every other method uses are set only if this succeeds.
         	JBCPrecompiler = clazz.getConstructor(String.class, boolean.class).newInstance((Object) null, strictMode);
		} catch (Exception e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (JBCPrecompiler->constructor)", e);
		} 
    }

    public boolean isAvailable()
    {
    	try {
			// invoke returns a boxed value that the cast unboxes. On a reflection failure false is
			// returned, which reads the same as not available.
			return (boolean)clazz.getDeclaredMethod("isAvailable", noparams).invoke(JBCPrecompiler, (Object[]) null);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (JBCPrecompiler->isAvailable)", e);
		}
		return false;
    	 
    }
   	
    @SuppressWarnings("unchecked")
	public Map<Integer, String[]> getPrecompilerRules()
    {
    	try {
			// The cast is unchecked: the map's key and value types are not verified here, so a
			// mismatch shows up only when entries are read.
			return (Map<Integer, String[]>)clazz.getDeclaredMethod("getPrecompilerRules", noparams).invoke(JBCPrecompiler, (Object[]) null);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (JBCPrecompiler->getPrecompilerRules)", e);
		}
		return null;
    	 
    }
    
    public void setDirectoryContents(String[] contents)
    {
    	try {
			// contents is wrapped in an Object array so invoke passes the whole String array as a
			// single argument.
			clazz.getDeclaredMethod("setDirectoryContents", stringArrayParam).invoke(JBCPrecompiler, new Object[] {contents});
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (JBCPrecompiler->setDirectoryContents)", e);
		}
    }

    public void setStrictMode(boolean strictMode)
    {
    	try {
			// strictMode is boxed for invoke and unboxed again to match the primitive parameter in
			// booleanParam.
			clazz.getDeclaredMethod("setStrictMode", booleanParam).invoke(JBCPrecompiler, strictMode);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (JBCPrecompiler->setStrictMode)", e);
		}
    }
    
    public void setSonarReportPath(String reportPath)
    {
    	try {
			// reportPath goes through as the single String argument matching stringParam.
			clazz.getDeclaredMethod("setSonarReportPath", stringParam).invoke(JBCPrecompiler, reportPath);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (JBCPrecompiler->setSonarReportPath)", e);
		}
    }

    @SuppressWarnings("unchecked")
	public List<Object> getSonarIssues(String fileName, InputStream input)
    {
    	try {
			// fileName and input are passed in the order of stringAndStreamParams. A null result
			// means either a reflection failure or a null returned by the target.
			return (List<Object>)clazz.getDeclaredMethod("getSonarIssues", stringAndStreamParams).invoke(JBCPrecompiler, fileName, input);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (JBCPrecompiler->getRating)", e);
		}
		return null;
    	 
    }

    public int getRating()
    {
    	try {
			// Returns 0 on failure, which cannot be told apart from a real rating of 0.
			return (int)clazz.getDeclaredMethod("getRating", noparams).invoke(JBCPrecompiler, (Object[]) null);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (JBCPrecompiler->getRating)", e);
		}
		return 0;
    	 
    }
    
    public int getExecutableLines()
    {
    	try {
			// As with getRating, a 0 result may mean a failed reflective call rather than zero
			// lines.
			return (int)clazz.getDeclaredMethod("getExecutableLines", noparams).invoke(JBCPrecompiler, (Object[]) null);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (JBCPrecompiler->setCustomCheck)", e);
		}
		return 0;
    	 
    }
    
    public int getCommentLines()
    {
    	try {
			return (int)clazz.getDeclaredMethod("getCommentLines", noparams).invoke(JBCPrecompiler, (Object[]) null);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (JBCPrecompiler->setCustomCheck)", e);
		} 
		return 0;
    	 
    }
    
    public void setCustomCheck(String key, String value)
    {
    	try {
			// key and value go through as two separate String arguments, matching twoStringParams.
			clazz.getDeclaredMethod("setCustomCheck", twoStringParams).invoke(JBCPrecompiler, key, value);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (JBCPrecompiler->setCustomCheck)", e);
		}
    	 
    }

    public void setCheckLegacyCode(boolean CheckLegacyCode)
    {
    	try {
			clazz.getDeclaredMethod("setCheckLegacyCode", booleanParam).invoke(JBCPrecompiler, CheckLegacyCode);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (JBCPrecompiler->setCheckLegacyCode)", e);
		}
    }
}
