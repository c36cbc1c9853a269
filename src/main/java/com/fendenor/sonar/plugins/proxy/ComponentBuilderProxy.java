/*
 * Wraps a component-builder class that is loaded by name at run time, so this code compiles
 * without that class on the classpath. The constructor creates one instance, and init and doIt
 * call the same-named methods on it by reflection, passing the argument array through. Reflection
 * failures are logged rather than thrown.
 */
package com.fendenor.sonar.plugins.proxy;

import java.lang.reflect.InvocationTargetException;

import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

public class ComponentBuilderProxy {
	private Class<?> clazz;
	private Object ComponentBuilder;
	private static final Logger LOG = Loggers.get(ComponentBuilderProxy.class);

    public ComponentBuilderProxy() {
        try {
         	clazz = Class.forName("com.fendenor.tafj.tools.ComponentBuilder");
         	// The null Object[] cast gives the no-argument constructor an empty argument list. If
         	// loading or construction fails, both fields stay null, and later calls depend on this
         	// step having succeeded.
         	ComponentBuilder = clazz.getConstructor().newInstance((Object[]) null);
		} catch (Exception e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (ComponentBuilder->constructor)", e);
		} 
    }
    
    public void init(String[] args)
    {
    	try {
			// Wrapping args in an Object array makes invoke pass the whole String array as one
			// argument instead of spreading its elements.
			clazz.getDeclaredMethod("init", String[].class).invoke(ComponentBuilder, new Object[] {args});
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (ComponentBuilder->init)", e);
		}
    }
    
    public int doIt(String[] args)
    {
    	try {
			clazz.getDeclaredMethod("doIt", String[].class).invoke(ComponentBuilder, new Object[] {args});
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (ComponentBuilder->doit)", e);
		}
		// Returns 0 whether or not the reflected call succeeded, because any result it gives is
		// discarded.
		return 0;
    	 
    }
}
