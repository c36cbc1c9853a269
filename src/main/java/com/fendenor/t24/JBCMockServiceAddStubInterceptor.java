/*
 * Routine that registers an EasyQA stub and then forwards the same five arguments to the
 * JbcMockService_addStub_17_cl routine. The converter is turned off for the duration of the call.
 * INSTANCE builds a fresh interceptor for each call, so the reflective lookup runs once per
 * instance.
 */
package com.fendenor.t24;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.jRunTime;
import com.fendenor.tafj.unittest.EASYQAConverter;
import com.fendenor.tafj.unittest.tUnitTestFramework;

import java.lang.reflect.Method;

public class JBCMockServiceAddStubInterceptor extends jRunTime {

	/**
	 * Target routine, looked up lazily on the first invoke of this instance.
	 */
	private jRunTime JbcMockService_addStub_17_cl = null;
	
	public static jRunTime INSTANCE(jSession session) {
		jRunTime me = new JBCMockServiceAddStubInterceptor();
		me.init(session);
		return me;
	}

	@Override
	public jVar invoke(Object... params) {
		EASYQAConverter.setConverting(false);
		// On lookup failure the trace is printed and the field stays null, so the next invoke
		// retries.
		if (JbcMockService_addStub_17_cl == null) {
			try {
				Class JbcMockServiceAddStubClass = Class.forName("com.fendenor.t24.JbcMockService_addStub_17_cl");
				Method instance = JbcMockServiceAddStubClass.getMethod("INSTANCE", jSession.class);
				JbcMockService_addStub_17_cl = (jRunTime)instance.invoke(null, super.getSession());
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		// With no unit test runner on the session, the stub is recorded as a pre-stub on the
		// static framework; otherwise the runner records it.
		if (super.getSession().getUnitTestRunner() == null) {
			    tUnitTestFramework.addEasyQAPreStub(params[0], params[1], params[2], params[3], params[4]);
		}
		else {
		    super.getSession().getUnitTestRunner().addEasyQAStub(params[0], params[1], params[2], params[3], params[4]);
		}
		// Requires at least five parameters; any beyond the fifth are not forwarded.
		jVar response = JbcMockService_addStub_17_cl.invoke(params[0], params[1],params[2], params[3], params[4]);
		EASYQAConverter.setConverting(true);
		return response;
	}

}
