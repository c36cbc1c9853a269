package com.fendenor.codecoverage.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Coverage data of all routines of one coverage instance, by BASIC routine name.
 */
public class SubroutineList implements Serializable {
	private static final long serialVersionUID = 1L;

	private final HashMap<String, SubroutineData> routines = new HashMap<>();

	public SubroutineData get(String name) {
		return routines.get(name);
	}

	/**
	 * Adds one line of the runtime's coverage frame: "name[/package] TAB nbLines TAB l1,l2,...,".
	 */
	public synchronized void add(String line) {
		String[] parts = line.split("\t");
		if (parts.length < 2)
			return;
		// Only the part before the first slash names the routine, so "ABC/pkg" and "ABC" share one
		// entry.
		String name = parts[0].contains("/") ? parts[0].substring(0, parts[0].indexOf('/')) : parts[0];
		List<Integer> lines = new ArrayList<>();
		if (parts.length > 2) {
			for (String l : parts[2].split(",")) {
				if (!l.isEmpty())
					lines.add(Integer.valueOf(l));
			}
		}
		// A non-numeric count or line number throws NumberFormatException before anything is
		// stored.
		routines.computeIfAbsent(name, n -> new SubroutineData(n, 0)).addTouchedLines(Integer.parseInt(parts[1]), lines);
	}
}
