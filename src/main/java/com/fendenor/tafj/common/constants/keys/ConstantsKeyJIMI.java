package com.fendenor.tafj.common.constants.keys;

import com.fendenor.tafj.common.TAFJSystem;

import java.io.File;

/**
 * Runtime profiling keys.
 */
public interface ConstantsKeyJIMI {

	/** Key for profiling in runtime */
	public static final String	KEY_PROP_JIMI_ON			   = "temn.tafj.runtime.jimi.on";

	/** Default profiling in runtime is turned off */
	public static final int		DEFAULT_JIMI_ON				   = 0;

	/** Key for place where to put statistics file */
	public static final String	KEY_PROP_JIMI_DIR			   = "temn.tafj.runtime.directory.jimi";

	/** Default place where to put statistics file is HOME/statistics */
	public static final String	DEFAULT_JIMI_DIR			   = new File(
																			   TAFJSystem.findHome(),
																			   "statistics").getAbsolutePath();

	/** Key for jimi file append */
	public static final String	KEY_PROP_JIMI_APPEND		   = "temn.tafj.runtime.jimi.append";

	/** Default jimi file appending. If false, a new file will be created */
	public static final boolean	DEFAULT_JIMI_APPEND			   = false;

	/** Key for jimi buffer size */
	public static final String	KEY_PROP_JIMI_BUFFER_SIZE	   = "temn.tafj.runtime.jimi.buffer.size";

	/** Default the buffer size for each profiled entry */
	public static final int		DEFAULT_JIMI_BUFFER_SIZE	   = 100;

	/**
	 * Key for jimi image index (suffix) if profiled more than one load image
	 */
	public static final String	KEY_PROP_JIMI_IMAGE_INDEX	   = "temn.tafj.runtime.jimi.image.index";

	/**
	 * Default the image index (suffix) if profiled more than one load image in
	 * one machine
	 */
	public static final int		DEFAULT_JIMI_IMAGE_INDEX	   = 1;

}
