package com.fendenor.t24;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A program for the background run: it leaves bg.done in the home, holding its session id, as
 * the trace that it ran.
 */
public class BG_cl extends jRunTime {

	public static jRunTime INSTANCE(jSession session) {
		// No cache: every call makes and initialises a new instance.
		jRunTime prg = new BG_cl();
		prg.init(session);
		return prg;
	}

	@Override
	public jVar invoke(Object... args) {
		try {
			// The session id in the file lets the test tell which session ran the program.
			Files.write(new File(TAFJSystem.getInstance().getHome(), "bg.done").toPath(), String.valueOf(getSession().getSessionID()).getBytes());
		} catch (IOException e) {
			// invoke cannot throw a checked exception, so the write failure is wrapped.
			throw new RuntimeException(e);
		}
		return null;
	}
}
