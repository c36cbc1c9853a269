package com.fendenor.tafj.basic.subroutinesplitter;

import com.fendenor.logging.facade.Logger;
import com.fendenor.tafj.basic.Analyser;
import com.fendenor.tafj.basic.BasicCompiler;
import com.fendenor.tafj.basic.Translator;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;

import java.io.File;

public class TafjAnalyserFactory implements AnalyserFactory
{

	/**
	 * Static, so the last factory created sets the logger seen by every caller of getLogger.
	 */
	private static Logger logger = null;
	private Translator tl = null;
	
	public TafjAnalyserFactory()
	{
		initialiseTafj(null);
	}

	public TafjAnalyserFactory(String[] someParams)
	{
		initialiseTafj(someParams);
	}
	
	public void initialiseTafj(String[] someParams)
	{
		TAFJSystem.init(someParams, "ANALYSER");
		logger = TAFJSystem.getInstance().getDefaultLogger();
		// Java and class generation are turned off so parsing only fills the analyser without
		// writing output.
		TAFJSystem.getInstance().setProperty("temn.tafj.compiler.generate.java", "false");
		TAFJSystem.getInstance().setProperty("temn.tafj.compiler.generate.class", "false");
		// One global context is set up per factory; later factories initialise it again.
		StaticContext.getInstance().init(1, true, null);
		tl = new Translator();
	}

	/**
	 * Create an Analyser object
	 * @param aFile Name/path of the BASIC source file
	 * @return Created Analyser object 
	 */
	@Override
	public Analyser createAnalyser(File aFile)
	{
		return createAnalyserFromFile(aFile);
	}
	
	/**
	 * Create an Analyser object from a BASIC source file
	 * @param aFile Name/path of the BASIC source file
	 * @return Created Analyser object 
	 * @throws ExceptionInInitializerError if we can't create the analyser
	 */
	private Analyser createAnalyserFromFile(File aFile) throws ExceptionInInitializerError
	{
		Analyser analyser = null;

		// A file that cannot be read raises ExceptionInInitializerError instead of returning null.
		if (aFile.canRead())
		{
			BasicFile basicFile = new BasicFile(aFile);
			analyser = new Analyser(new BasicCompiler());
			// The analyser must be initialised before the translator parses into it.
			analyser.init();
			tl.parse(basicFile, analyser);
		}
		else
		{
			throw new ExceptionInInitializerError("Can't read " + aFile.getAbsolutePath());
		}
		return analyser;
	}
	
	public static Logger getLogger()
	{
		return logger;
	}
}
