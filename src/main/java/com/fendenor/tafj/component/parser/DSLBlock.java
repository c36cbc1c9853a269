package com.fendenor.tafj.component.parser;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class DSLBlock<T> {
	final static Logger logger = LoggerFactory.getLogger("COMPILER");

	/**
	 * getTypeDependencies returns this set itself, so callers share and may change it.
	 */
	final HashSet<String> typeDependencies = new HashSet<String>();
	private String sComponentName = null;
	private String sAPIClass = null;

	public abstract String toString();

	public abstract T clone();

	public HashSet<String> getTypeDependencies() {
		return typeDependencies;
	}

	protected String getMemberType(String key) {
		if (methodDefinitionProvider != null)
			return methodDefinitionProvider.getMemberTypes().get(key);
		else
			return null;
	}

	/**
	 * Returns the type previously stored for the key, as Map.put does; without a provider nothing
	 * is stored and null comes back.
	 */
	protected String setMemberType(String key, String type) {
		if (methodDefinitionProvider != null)
			return methodDefinitionProvider.getMemberTypes().put(key, type);
		else
			return null;
	}

	public abstract T parse(String comment,
			String depecationLine, String methodLine, LineCounter lineCounter,
			BufferedReader reader, List<Annotation> annotations)
			throws ComponentParserException;

	private ComponentMethodDefinitionProvider methodDefinitionProvider = null;

	/**
	 * The provider must be stored before the delegated parse runs, so that the member-type helpers
	 * and getMethodDefinitionProvider see it during parsing.
	 */
	public T parse(String comment,
			String depecationLine, String methodLine, LineCounter lineCounter,
			BufferedReader reader,
			ComponentMethodDefinitionProvider methodDefinitionProvider,
			List<Annotation> annotationLines) throws ComponentParserException {
		this.methodDefinitionProvider = methodDefinitionProvider;
		return parse(comment, depecationLine, methodLine, lineCounter, reader,
				annotationLines);
	}

	public abstract String consumeBlock(String line, LineCounter lineCounter,
			BufferedReader reader) throws IOException;

	protected ComponentMethodDefinitionProvider getMethodDefinitionProvider() {
		return methodDefinitionProvider;
	}

	protected void setComponentName(String sComponentName) {
		this.sComponentName = sComponentName;
	}

	protected String getComponentName() {
		return sComponentName;
	}

	protected void setAPIClass(String sAPIClass) {
		this.sAPIClass = sAPIClass;
	}

	/**
	 * When no API class is set, the part before the first dot is lower-cased, so "Account.Api"
	 * gives "account.Api" and "Customer" gives "customer"; the component name must then be set.
	 */
	protected String getAPIClass() {
		if (sAPIClass == null) {
			int n = sComponentName.indexOf('.');
			if (n > 0) {
				return sComponentName.substring(0, n).toLowerCase()
						+ sComponentName.substring(n);
			} else {
				return sComponentName.toLowerCase();
			}
		} else
			return sAPIClass;
	}

	/**
	 * With delimiters {','} and a ('(', ')') pair, "a(b,c),d" gives ["a(b,c)", "d"]: '(' raises
	 * the depth, the inner comma is ignored, ')' drops the depth back to 0, and the outer comma
	 * cuts. Empty pieces are dropped. A pair whose start equals its end, such as quotes, also
	 * works, because the closing test runs before the opening test.
	 */
	@SafeVarargs
	protected final String[] cleverSplit(String text, char[] delimiters,
			BlockDelimiter... blockDelimiters) {
		List<String> list = new ArrayList<String>();

		char[] data = text.toCharArray();

		int start = 0;
		int i = 0;
		int length = data.length;
		int l1 = length - 1;
		boolean isComment = false;
		int depth = 0;
		List<BlockDelimiter> ranges = new ArrayList<BlockDelimiter>();
		while (i < length) {

			// The character after a backslash is skipped entirely, so an escaped delimiter or
			// bracket neither splits nor nests.
			if (i > 0 && data[i - 1] == '\\') {
				i++;
				continue;
			}

			if (!isComment) {
				if (i < l1 && data[i] == '/' && data[i + 1] == '*') {
					isComment = true;
				}

				BlockDelimiter blockRange = depth > 0 ? ranges.get(depth - 1)
						: null;
				boolean end = false;
				if (blockRange != null && data[i] == blockRange.end) {
					depth--;
					ranges.remove(ranges.size() - 1);
					end = true;
				}

				if (!end) {
					for (BlockDelimiter blockDelimiter : blockDelimiters) {
						if (data[i] == blockDelimiter.start) {
							depth++;
							ranges.add(blockDelimiter);
							break;
						}
					}
				}

				if (depth == 0) {
					for (char delimiter : delimiters) {
						if (data[i] == delimiter) {
							// Only a piece of at least one character is taken; start then moves
							// past the delimiter either way.
							if (i - start - 1 >= 0) {
								String s = new String(data, start, i - start)
										.trim();
								if (s.length() > 0)
									list.add(s);
							}
							start = i + 1;
						}
					}
				}
			} else if (i < l1 && data[i] == '*' && data[i + 1] == '/') {
				isComment = false;
			}

			i++;
		}
		// The text after the last delimiter is the final piece; splitting runs to the end even if
		// a bracket is never closed.
		if (start < length) {
			String s = new String(data, start, length - start).trim();
			if (s.length() > 0)
				list.add(s);
		}
		return list.toArray(new String[0]);
	}

	protected class BlockDelimiter {
		final char start;
		final char end;

		BlockDelimiter(char start, char end) {
			this.start = start;
			this.end = end;
		}
	}

	protected class CommentAndLineAndAnnotation {
		final String comment;
		String line;
		final List<Annotation> annotations;

		CommentAndLineAndAnnotation(String comment, String line,
				List<Annotation> annotations) {
			this.comment = comment;
			this.line = line;
			this.annotations = annotations;
		}
	}

	protected CommentAndLineAndAnnotation seperateComment(String line) {

		line = line.trim();
		String comment = "";
		if (line.startsWith("/*")) {
			int n;
			while (line.startsWith("/*") && (n = line.indexOf("*/")) > 0) {
				if (comment.length() > 0)
					comment = comment + " ";
				comment = comment + line.substring(2, n).trim();
				line = line.substring(n + 2).trim();
			}
		}

		// A "//" at position 0 is not treated as a comment, because the test needs an index above
		// 0.
		int i = line.lastIndexOf("//");
		if (i > 0) {
			comment = line.substring(i + 2).trim();
			line = line.substring(0, i - 1).trim();
		}

		if (line.endsWith("*/")) {
			int n = line.lastIndexOf("/*");
			if (n > 0) {
				comment = line.substring(n + 2, line.length() - 2).trim();
				line = line.substring(0, n - 1).trim();
			}
		}

		List<Annotation> annotations = new ArrayList<Annotation>();
		int n;
		// Each pass removes one '@' annotation from the line: its name runs over letters, and an
		// argument list runs to its first ')', so "@Path(\"/a\")" is taken whole.
		while ((n = line.indexOf("@")) >= 0) {
			int nn = n;
			// the annotation name runs over letters; an argument list runs to ')'
			boolean inParenthesis = false;
			while (++nn < line.length()) {
				if (inParenthesis) {
					if (line.charAt(nn) == ')')
						break;
				} else if (line.charAt(nn) == '(') {
					inParenthesis = true;
				} else if (!Character.isAlphabetic(line.charAt(nn))) {
					break;
				}
			}
			String annotationComment = line.substring(n, Math.min(nn + 1, line.length())).trim();
			annotations.add(new Annotation(annotationComment));
			line = line.substring(0, n) + line.substring(Math.min(nn + 1, line.length())).trim();
		}

		return new CommentAndLineAndAnnotation(comment, line, annotations);
	}

	protected String commentFromString(String s) {
		if (s == null || s.length() == 0)
			return "\n";

		String lines[] = s.replace("\r", "").split("\n");
		StringBuilder result = new StringBuilder();
		result.append("\n").append("/*");

		for (String line : lines) {
			result.append("\n").append("* ").append(line);
		}
		result.append("\n").append("*/\n");

		return result.toString();
	}

	public abstract String getShortDescription();

	@Override
	public abstract boolean equals(Object obj);
}
