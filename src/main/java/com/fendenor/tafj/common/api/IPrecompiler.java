package com.fendenor.tafj.common.api;

import java.io.InputStream;
import java.util.Vector;

/**
 * Precompiles source read from a stream with a given class loader, returning markers, with a flag
 * for imported routines.
 */
public interface IPrecompiler {

	public Vector<ICompilationMarker> precompile(ClassLoader classLoader,
			InputStream inputStream, boolean importedRoutines);

}
