package com.fendenor.tafj.basic;

import com.fendenor.tafj.basic.precompile.CompilationMarker;
import com.fendenor.tafj.common.api.ICompilationMarker;
import com.fendenor.tafj.common.api.ICompilationMarker.MARKER_TYPE;
import com.fendenor.tafj.common.api.IJBCPrecompiler;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.tools.EbCodeReview;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * JBC precompiler: quality checks on a BASIC source, loaded by name by BasicCompiler (from
 * TAFJCore.jar) and by the code-quality plug-in. The checks follow the weights of EbCodeReview
 * (unconditional GOTO, statements after THEN/ELSE/LOCKED on the same line, nesting deeper than
 * three), the rating is EbCodeReview's, and a template rule lets a custom rule forbid a statement.
 */
public class JBCPrecompiler implements IJBCPrecompiler {

	static final String LEVEL_WARNING = "WARNING", LEVEL_INFO = "INFO";
	static final String RULE_GOTO = "gotoStatement", RULE_SAME_LINE = "sameLineStatement",
			RULE_NESTING = "deepNesting", TEMPLATE_FORBIDDEN = "forbiddenStatement";
	private static final int MAX_NEST = 3;

	private String sonarReportPath;
	private String[] directoryContents;
	private boolean strictMode;
	private boolean checkLegacyCode = true;
	/** Custom rule key created from the template -> forbidden statement keywords. */
	private final Map<String, List<String>> customChecks = new HashMap<>();
	private int rating, executableLines, commentLines;

	public JBCPrecompiler(String home) {
		this(home, false);
	}

	public JBCPrecompiler(String home, boolean strictMode) {
		this.strictMode = strictMode;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * Rule fields: key, name, level, severity, type, base effort, template parameters (SM between
	 * parameters, TM between key, description and default) and status; empty fields take the
	 * reader's defaults.
	 */
	@Override
	public Map<Integer, String[]> getPrecompilerRules() {
		Map<Integer, String[]> rules = new TreeMap<>();
		rules.put(1, new String[] { RULE_GOTO, "Unconditional GOTO", LEVEL_WARNING, "", "", "", "", "" });
		rules.put(2, new String[] { RULE_SAME_LINE, "Statement on the same line as THEN, ELSE or LOCKED", LEVEL_INFO, "", "", "5min", "", "" });
		rules.put(3, new String[] { RULE_NESTING, "Statements nested more than " + MAX_NEST + " levels deep", LEVEL_WARNING, "", "", "", "", "" });
		rules.put(4, new String[] { TEMPLATE_FORBIDDEN, "Forbidden statement", LEVEL_WARNING, "", "", "",
				"keyword" + ConstantsBasic.TM + "Statement keyword not to be used", "" });
		return rules;
	}

	/**
	 * Compiler checks: the findings are only reported as compiler markers in strict mode, so a
	 * normal compilation is not changed; the rating is computed either way.
	 */
	@Override
	public Vector<ICompilationMarker> precompile(String fileName, InputStream source) {
		Vector<ICompilationMarker> issues = analyse(fileName, source);
		Vector<ICompilationMarker> markers = new Vector<>();
		if (strictMode) {
			for (ICompilationMarker m : issues) {
				// Only rule findings become warnings; the read-error marker and the metric marker
				// are dropped, so outside strict mode this always returns an empty vector.
				if (m.getType() == MARKER_TYPE.SONAR_ISSUE)
					markers.add(new CompilationMarker(m.getLine(), m.getMessage(), MARKER_TYPE.WARNING));
			}
		}
		return markers;
	}

	/**
	 * Issues of one file plus one SONAR_METRIC marker "rating#executable#comment"; when a report
	 * path is set they are also flushed to &lt;path&gt;/&lt;name&gt;.ser as a Vector of strings.
	 */
	@Override
	public Vector<ICompilationMarker> getSonarIssues(String fileName, InputStream source) {
		Vector<ICompilationMarker> markers = analyse(fileName, source);
		if (sonarReportPath != null) {
			Vector<String> report = new Vector<>();
			markers.forEach(m -> report.add(m.toString()));
			// Only a trailing ".b" is stripped, e.g. "ACCT.POST.b" gives ACCT.POST.ser; any other
			// name keeps its extension.
			String name = fileName.endsWith(".b") ? fileName.substring(0, fileName.length() - 2) : fileName;
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(sonarReportPath, name + ".ser")))) {
				out.writeObject(report);
			} catch (IOException e) {
				// The write error is added after serialisation, so it reaches the caller but never
				// the report file.
				markers.add(new CompilationMarker(0, "Cannot write report: " + e.getMessage(), MARKER_TYPE.ERROR));
			}
		}
		return markers;
	}

	private Vector<ICompilationMarker> analyse(String fileName, InputStream source) {
		Vector<ICompilationMarker> markers = new Vector<>();
		String text;
		try {
			text = new String(source.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			markers.add(new CompilationMarker(0, "Cannot read " + fileName + ": " + e.getMessage(), MARKER_TYPE.ERROR));
			return markers;
		}
		// Accepts both LF and CRLF line endings.
		String[] lines = text.split("\r?\n");
		// One $PACKAGE line anywhere makes the whole file a component; check gates only the
		// issues, never the counters.
		boolean component = Arrays.stream(lines).anyMatch(l -> l.trim().startsWith("$PACKAGE"));
		boolean check = component || checkLegacyCode;
		// The counters are fields read by the getters, so they are reset here and describe only
		// the last analysed file.
		executableLines = 0;
		commentLines = 0;
		int nestLevel = 0;
		for (int i = 0; i < lines.length; i++) {
			int lineNo = i + 1;
			String line = lines[i].trim();
			if (line.isEmpty())
				continue;
			// "REM " needs its space so that words such as REMOVE are not taken as comments.
			if (line.startsWith("*") || line.startsWith("!") || line.startsWith("REM ")) {
				commentLines++;
				continue;
			}
			// headers, $INSERT lines and labels are not executable (as in EbCodeReview)
			if (line.startsWith("PROGRAM ") || line.startsWith("SUBROUTINE ") || line.startsWith("FUNCTION ")
					|| line.startsWith("$") || (line.endsWith(":") && !line.contains("=")))
				continue;
			executableLines++;
			// Literals are blanked first so a ';' inside quotes does not split the statement.
			for (String statement : withoutStrings(line).split(";")) {
				if (statement.trim().startsWith("*") || statement.trim().startsWith("!"))
					break; // comment to the end of the line
				String nestWord = null;
				boolean first = true;
				StringTokenizer st = new StringTokenizer(statement, " \t");
				while (st.hasMoreTokens()) {
					String w = st.nextToken();
					// Read before this token updates nestWord: in "LOCKED GOTO 10" the GOTO sees
					// LOCKED and is exempt, though it still yields a same-line finding.
					boolean afterLocked = "LOCKED".equals(nestWord);
					// Forbidden keywords are matched only as the first token of a statement, by
					// exact case-sensitive equality.
					if (first && check) {
						for (Map.Entry<String, List<String>> custom : customChecks.entrySet()) {
							if (custom.getValue().contains(w))
								markers.add(issue(lineNo, custom.getKey(), "Statement " + w + " is not allowed", LEVEL_WARNING));
						}
					}
					first = false;
					if (w.equals("FOR") || w.equals("LOOP") || w.equals("THEN") || w.equals("ELSE") || w.equals("LOCKED")
							|| w.equals("BEGIN")) {
						nestWord = w;
						// nestLevel is kept across lines, so a fourth open FOR, LOOP or BEGIN
						// gives level 4 and a warning.
						if (++nestLevel > MAX_NEST && check)
							markers.add(issue(lineNo, RULE_NESTING, w + " opens nesting level " + nestLevel, LEVEL_WARNING));
					} else if (w.equals("NEXT") || w.equals("REPEAT") || w.equals("END")) {
						// Clamped so an unmatched NEXT, REPEAT or END cannot make the level
						// negative.
						nestLevel = Math.max(0, nestLevel - 1);
						nestWord = null;
					} else if (nestWord != null && !nestWord.equals("FOR") && !nestWord.equals("LOOP") && !nestWord.equals("BEGIN")) {
						nestLevel--;
						if (check)
							markers.add(issue(lineNo, RULE_SAME_LINE, w + " follows " + nestWord + " on the same line", LEVEL_INFO));
						nestWord = null;
					}
					// Checked for every token, not only the first of a statement.
					if (w.equals("GOTO") && !afterLocked && check)
						markers.add(issue(lineNo, RULE_GOTO, "GOTO outside a LOCKED clause", LEVEL_WARNING));
				}
			}
		}
		// The stream was consumed by readAllBytes, so the rating is computed from a new stream
		// over the decoded text; a missing rating gives 0.
		String r = EbCodeReview.INSTANCE.getRating(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).get("Rating");
		rating = r == null ? 0 : Integer.parseInt(r);
		markers.add(new CompilationMarker(0, rating + "#" + executableLines + "#" + commentLines, MARKER_TYPE.SONAR_METRIC));
		return markers;
	}

	private static ICompilationMarker issue(int line, String ruleKey, String message, String level) {
		return new CompilationMarker(line, ruleKey, message, level);
	}

	/** Drops quoted literals so keywords and ';' inside them are not seen. */
	private static String withoutStrings(String line) {
		StringBuilder sb = new StringBuilder();
		// 0 means outside a literal; a literal becomes one space so the tokens on each side stay
		// apart, and an unclosed quote blanks the rest of the line.
		char quote = 0;
		for (char c : line.toCharArray()) {
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '"' || c == '\'') {
				quote = c;
				sb.append(' ');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Values of a rule made from the template: the forbidden keywords, IM between them. */
	public void setCustomCheck(String ruleKey, String values) {
		// Replaces any keywords set earlier for the same key.
		customChecks.put(ruleKey, new ArrayList<>(Arrays.asList(values.split(String.valueOf(ConstantsBasic.IM)))));
	}

	/** Whether sources without $PACKAGE are checked too; metrics are always computed. */
	public void setCheckLegacyCode(boolean checkLegacyCode) {
		this.checkLegacyCode = checkLegacyCode;
	}

	@Override
	public void setDirectoryContents(String[] directoryContents) {
		this.directoryContents = directoryContents;
	}

	@Override
	public void setStrictMode(boolean strict) {
		this.strictMode = strict;
	}

	@Override
	public void setSonarReportPath(String sonarPath) {
		this.sonarReportPath = sonarPath;
	}

	@Override
	public int getRating() {
		return rating;
	}

	@Override
	public int getExecutableLines() {
		return executableLines;
	}

	@Override
	public int getCommentLines() {
		return commentLines;
	}

	@Override
	public void destroy() {
		// Only the custom rules and the directory list are dropped; strict mode, report path and
		// the last counters remain.
		customChecks.clear();
		directoryContents = null;
	}
}
