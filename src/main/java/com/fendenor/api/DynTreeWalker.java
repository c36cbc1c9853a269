package com.fendenor.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Walks a dynamic array as a tree, for its conversion to JSON.
 * <p>
 * A walker built on characters with a separator is split by that separator into parts (fields for
 * the field mark), each part being a walker split by the next lower mark (values, then
 * sub-values). A walker built on a String (a value read from JSON) is a single value; list items
 * are added to it with {@link #add(DynTreeWalker)}.
 * <p>
 * By value, the walker iterates its parts ({@link #hasNext()}, {@link #next()},
 * {@link #toString()}). In insertion mode (a field taken with {@link #nextField(int)}), it iterates
 * the values (level -1) or sub-values (level -2) of the field, one instance of a multi-value group
 * after the other: {@link #nextInsertion()} moves at the walker's own level,
 * {@link #moveNextInsertion(int)} at the given level.
 * <p>
 * Texts are returned escaped for a JSON string (backslash, quote, CR and LF).
 */
public class DynTreeWalker {

	/**
	 * A walker built on FM splits into fields on FM, each field into values on FM-1, and each
	 * value into sub-values on FM-2.
	 */
	private static final char FM = 0xF8FE;

	/** Mark splitting this walker into parts. */
	private final char sep;
	private final String text;
	/** Built on characters: the parts come from splitting the text. */
	private final boolean splittable;
	/** The parts: split from the text, or added. */
	private List<DynTreeWalker> parts;
	private boolean added;

	/** Part cursor, by value. */
	private int pos;
	/** Cursor of nextField. */
	private int fieldCursor;

	private boolean insertionMode;
	/** Depth of the insertion units below this walker: 0 the whole, 1 its parts, 2 their parts. */
	private int depth;
	/** cursor[0] is 0 while the whole is current, cursor[k] the part index at depth k. */
	private int[] cursor = new int[1];

	/**
	 * A single value, as read from JSON.
	 */
	public DynTreeWalker(String value) {
		// Not splittable, so it stays a leaf until add() gives it items, which rawText joins with
		// FM-1.
		this((char) (FM - 1), value, false);
	}

	/**
	 * A dynamic array split by separator.
	 */
	public DynTreeWalker(char separator, char[] dynArray) {
		this(separator, new String(dynArray), true);
	}

	private DynTreeWalker(char separator, String text, boolean splittable) {
		this.sep = separator;
		this.text = text != null ? text : "";
		this.splittable = splittable;
	}

	private List<DynTreeWalker> parts() {
		if (parts == null) {
			parts = new ArrayList<DynTreeWalker>();
			// A splittable text with n separators gives n+1 parts, so even "" gives one empty
			// part. Only a non-splittable walker without items is a leaf.
			if (splittable) {
				char partSep = (char) (sep - 1);
				int start = 0;
				for (int i = 0; i < text.length(); i++) {
					if (text.charAt(i) == sep) {
						parts.add(new DynTreeWalker(partSep, text.substring(start, i), true));
						start = i + 1;
					}
				}
				parts.add(new DynTreeWalker(partSep, text.substring(start), true));
			}
		}
		return parts;
	}

	/** A value without parts is its own single unit. */
	private boolean isLeaf() {
		return parts().isEmpty();
	}

	private DynTreeWalker copy() {
		DynTreeWalker copy = new DynTreeWalker(sep, text, splittable);
		if (added) {
			// The new list holds the same item walkers, and split parts are rebuilt from text on
			// demand. Cursors are not copied, so the copy starts at its first part.
			copy.parts = new ArrayList<DynTreeWalker>(parts);
			copy.added = true;
		}
		return copy;
	}

	private DynTreeWalker empty() {
		// Splittable on "", so it has one empty part and its toString is "".
		return new DynTreeWalker((char) (sep - 1), "", true);
	}

	/**
	 * The part at index (0-based), as a new walker; an empty walker past the end.
	 */
	public DynTreeWalker field(int index) {
		if (isLeaf()) {
			return index == 0 ? copy() : empty();
		}
		return index < parts().size() ? parts().get(index).copy() : empty();
	}

	/**
	 * The next part (the first one on the first call), walked in insertion mode at the given
	 * level: 0 the whole part, -1 its values, -2 their sub-values.
	 */
	public DynTreeWalker nextField(int level) {
		DynTreeWalker field = field(fieldCursor++);
		// Level -1 gives depth 1 and -2 gives depth 2. Levels above 0 count as 0.
		field.depth = Math.max(0, -level);
		field.cursor = new int[field.depth + 1];
		return field;
	}

	public void setInsertionMode(boolean insertionMode) {
		this.insertionMode = insertionMode;
		// Only the insertion cursors are reset, and pos keeps its place.
		Arrays.fill(cursor, 0);
	}

	/**
	 * Makes a single value a list of one value.
	 */
	public void makeMulti() {
		if (isLeaf()) {
			// isLeaf has already created the parts list. added stays false, so rawText still
			// returns the original text.
			parts.add(new DynTreeWalker((char) (sep - 1), text, splittable));
		}
	}

	public int size() {
		return parts().size();
	}

	public DynTreeWalker get(int index) {
		return parts().get(index).copy();
	}

	/**
	 * Adds a list item.
	 */
	public void add(DynTreeWalker item) {
		parts().add(item);
		added = true;
	}

	public boolean hasNext() {
		if (insertionMode) {
			return hasNextInsertion();
		}
		// A leaf is one unit, so hasNext is true only before the first next().
		return isLeaf() ? pos == 0 : pos < parts().size();
	}

	public void next() {
		if (insertionMode) {
			nextInsertion();
		} else {
			pos++;
		}
	}

	/**
	 * By value, the same as hasNext(); in insertion mode, whether the current unit exists.
	 */
	public boolean hasNextInsertion() {
		if (!insertionMode) {
			return hasNext();
		}
		return currentUnit() != null;
	}

	public void nextInsertion() {
		if (!insertionMode) {
			next();
		} else {
			// Only the deepest cursor moves, so the shallower units stay where they are.
			cursor[depth]++;
		}
	}

	/**
	 * Moves to the next unit at the given level (a deeper level than the walker's counts as its
	 * own) and back to the first unit of the levels below.
	 */
	public void moveNextInsertion(int level) {
		if (!insertionMode) {
			next();
			return;
		}
		// Example: with depth 1, level -2 is clamped to 1 and moves the value cursor.
		int k = Math.min(Math.max(0, -level), depth);
		cursor[k]++;
		for (int j = k + 1; j <= depth; j++) {
			cursor[j] = 0;
		}
	}

	private DynTreeWalker currentUnit() {
		// At depth 0 the whole walker is the only unit, so a single nextInsertion ends the walk.
		if (cursor[0] != 0) {
			return null;
		}
		DynTreeWalker unit = this;
		for (int k = 1; k <= depth; k++) {
			List<DynTreeWalker> unitParts = unit.parts();
			if (unitParts.isEmpty()) {
				// a single value has only itself as first part
				if (cursor[k] != 0) {
					return null;
				}
				continue;
			}
			if (cursor[k] >= unitParts.size()) {
				return null;
			}
			unit = unitParts.get(cursor[k]);
		}
		return unit;
	}

	/**
	 * Back to the first part, field and unit.
	 */
	public void reset() {
		pos = 0;
		fieldCursor = 0;
		Arrays.fill(cursor, 0);
	}

	/**
	 * The whole text of this walker (added items joined by the walker's separator).
	 */
	public String buildDynArray() {
		return escape(rawText());
	}

	private String rawText() {
		if (!added) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				sb.append(sep);
			}
			sb.append(parts.get(i).rawText());
		}
		return sb.toString();
	}

	/**
	 * The current unit: the current part by value, the current value or sub-value in insertion
	 * mode; "" past the end.
	 */
	@Override
	public String toString() {
		if (insertionMode) {
			DynTreeWalker unit = currentUnit();
			return unit != null ? unit.buildDynArray() : "";
		}
		if (isLeaf()) {
			return escape(text);
		}
		return pos < parts().size() ? parts().get(pos).buildDynArray() : "";
	}

	private static String escape(String s) {
		StringBuilder sb = null;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String replacement;
			switch (c) {
			case '\\':
				replacement = "\\\\";
				break;
			case '"':
				replacement = "\\\"";
				break;
			case '\r':
				replacement = "\\r";
				break;
			case '\n':
				replacement = "\\n";
				break;
			default:
				replacement = null;
			}
			if (replacement != null && sb == null) {
				// The builder is created only at the first character that needs escaping. Text
				// without such a character is returned as the same String.
				sb = new StringBuilder(s.length() + 8).append(s, 0, i);
			}
			if (sb != null) {
				if (replacement != null) {
					sb.append(replacement);
				} else {
					sb.append(c);
				}
			}
		}
		return sb != null ? sb.toString() : s;
	}
}
