/*
 * Forwards token reads to a lexer class found by name at run time and constructed over the given
 * input stream.
 */
package com.fendenor.sonar.plugins.proxy;

import antlr.Token;
import antlr.TokenStreamException;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * Delegates to the TAFJ lexer, loaded by reflection.
 */
public class BasicLexer {
	private Class<?> clazz;

	private Object lexer;

	private static final Logger LOG = Loggers.get(BasicLexer.class);

	public BasicLexer(InputStream is) {
		try {
			// A missing class or a failed construction is only logged, which leaves both fields
			// null.
			clazz = Class.forName("com.fendenor.tafj.basic.SonarBasicLexer");

			Constructor<?> cons = clazz.getConstructor(new Class<?>[] { InputStream.class });
			lexer = cons.newInstance(is);
		} catch (Exception e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (SonarBasicLexer->constructor)", e);
		}
	}

	public Token nextToken() throws TokenStreamException {
		try {
			// The method is looked up again on each call; errors thrown inside the lexer arrive as
			// InvocationTargetException, so they are logged and null is returned.
			Method method = clazz.getDeclaredMethod("nextToken");
			return (Token) method.invoke(lexer);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			LOG.error("BasicLexer error reflexion on TAFJCompiler (SonarBasicLexer->nextToken)", e);
			return null;
		}
	}
}
