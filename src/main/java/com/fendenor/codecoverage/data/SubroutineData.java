package com.fendenor.codecoverage.data;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Line coverage of one BASIC routine as sent by the runtime (com.fendenor.tafj.runtime.CodeCoverage):
 * its number of source lines and the lines executed at least once.
 */
public class SubroutineData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private int nbLines;
	/**
	 * A set, so a line reported in several frames counts once.
	 */
	private final HashSet<Integer> touchedLines = new HashSet<>();

	public SubroutineData(String name, int nbLines) {
		this.name = name;
		this.nbLines = nbLines;
	}

	public String getName() {
		return name;
	}

	/** Adds lines reported by a later frame; the line count is the latest one received. */
	public void addTouchedLines(int nbLines, Iterable<Integer> lines) {
		// Replaced, not added, so the last frame's line count is the one used for the rate.
		this.nbLines = nbLines;
		lines.forEach(touchedLines::add);
	}

	public HashSet<Integer> getTouchedLines() {
		return touchedLines;
	}

	/**
	 * Share of the routine's lines that were executed, 0.0 to 1.0. The argument is not used (the
	 * plug-in passes an empty string).
	 */
	public Double getLineCoverageRate(String unused) {
		// Guards against dividing by zero or by a negative count.
		if (nbLines <= 0)
			return 0.0;
		// Capped at 1.0. For example, 3 touched lines out of 12 give 0.25, and 12 out of 10 give
		// 1.0.
		return Math.min(1.0, (double) touchedLines.size() / nbLines);
	}
}
