/*
 * Forwards every TAFJHoldReport call to a handler class that is named at construction, so
 * hold-report storage is picked by configuration. initialize must be called first: it creates the
 * named class by reflection through its public no-argument constructor and then runs that
 * handler's own initialize. Any other method called before that point dereferences a null handler
 * and throws NullPointerException.
 */
package com.fendenor.tafj.jlp;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.dynArray.CharArray;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.List;

public class jHoldReportPlugin  implements TAFJHoldReport {
	
	private TAFJHoldReport ioHandler = null;
	private String ioClass = null;
	static final Logger logger = LoggerFactory.getLogger("PRINTER");
	
	public jHoldReportPlugin(String ioClass) {
		// Only the class name is stored here; nothing is loaded until initialize runs.
		this.ioClass = ioClass;		
	}

	public void initialize() throws Exception {
		if (logger.isDebugEnabled())
            logger.debug("jHoldReportPlugin--> Trying to load " + ioClass);
		// A missing class, a missing no-argument constructor or a class that does not implement
		// TAFJHoldReport makes initialize throw, and the handler stays unset.
		Constructor constructor = Class.forName(ioClass).getConstructor(new Class[]{});

        if (constructor != null) {
        	ioHandler = (TAFJHoldReport) constructor.newInstance();
        }
        ioHandler.initialize();
	}

	public boolean saveData(StringBuffer sbRecord, String sFileRecord) {
		return ioHandler.saveData(sbRecord, sFileRecord);
	}

	public void close() {
		ioHandler.close();
	}

	public void disconnect() {
		ioHandler.disconnect();
	}

	public InputStream getData(StringBuffer sbRecord) {
		return ioHandler.getData(sbRecord);
	}

	@Override
	public List<String> select(String dir) {
		return ioHandler.select(dir);
	}

	@Override
	public CharArray read(String dir, String recordId) {
		return ioHandler.read(dir, recordId);
	}

	@Override
	public int write(String dir, String recordId, String data) {
		return ioHandler.write(dir, recordId, data);
	}

	@Override
	public int delete(String dir, String recordId) {
		return ioHandler.delete(dir, recordId);
	}

	@Override
	public int createDirectory(String dir) {
		return ioHandler.createDirectory(dir);
	}

}
