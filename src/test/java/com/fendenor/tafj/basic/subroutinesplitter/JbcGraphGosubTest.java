package com.fendenor.tafj.basic.subroutinesplitter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendenor.tafj.ProjectJvm;

/**
 * JbcGraphGosub as a user runs it (FILE LINE): it splits the label of LINE off into a child
 * subroutine and prints the child, then the parent that CALLs it.
 */
class JbcGraphGosubTest {

	@TempDir
	Path home;

	@BeforeEach
	void shippedConf() throws Exception {
		ProjectJvm.shippedConf(home);
	}

	/** The parent subroutine: what JbcGraphGosub prints after the last line of stars but one. */
	private String parent(String source, int line) throws Exception {
		Path file = Files.writeString(home.resolve("SPLIT.b"), source);
		String[] r = ProjectJvm.run(home, JbcGraphGosub.class.getName(), file.toString(), String.valueOf(line));
		// The exit code must be "0". The program output is the failure message, so a failed run
		// shows what it printed.
		assertEquals("0", r[0], r[1]);
		// A separator is a run of at least 20 stars ending a line. String.split drops trailing
		// empty pieces, so length - 2 counts back from the last non-empty piece.
		String[] parts = r[1].split("\\*{20,}\n");
		return parts[parts.length - 2];
	}

	@Test
	void theParentCallsTheChildInPlaceOfEachGosubAndOfTheFallThroughIntoTheFirstLabel() throws Exception {
		// GOSUB A is replaced, GOSUB AB on the same line is kept
		String parent = parent("SUBROUTINE SPLIT(X)\n    IF X > 1 THEN GOSUB A ELSE GOSUB AB\n    RETURN\n"
				+ "A:\n    X = X * 2\n    RETURN\nAB:\n    X = X - 1\n    RETURN\nEND\n", 4);
		assertTrue(parent.contains("IF X > 1 THEN CALL SPLIT.A(X) ELSE GOSUB AB\n"), parent);
		// the code before the first label runs on into it: the label's line becomes the CALL
		parent = parent("SUBROUTINE SPLIT(X)\n    X = X + 1\nFIRST:\n    X = X * 2\n    RETURN\nEND\n", 3);
		assertEquals("SUBROUTINE SPLIT(X)\n    X = X + 1\nCALL SPLIT.FIRST(X)\n", parent);
	}
}
