/*
 * Models one constant declaration of the component DSL. parse splits text such as "public constant
 * MaxSize(MAX.SIZE) = 10" into scope, name, optional jBC name and value, and toString writes the
 * same shape back with its comment and deprecation. Values that are neither numbers nor quoted are
 * quoted on the way in. setValue also derives a TAFC value, and tojBCCase builds a dotted
 * upper-case name when none was given. Two constants are equal when their names are equal.
 */
package com.fendenor.tafj.component.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Constant extends DSLBlock<Constant> {

	public Features.Scope scope;
	public String name;
	public String description;
	private String stringValue = null;
	/**
	 * Set only by setValue: the value itself, or the text between "new IntAndKey(" and the next
	 * comma when that marker appears after position 0.
	 */
	private String TAFCValue;
	public String jBCName = null;
	public int LineNo = 0;
	public Features.Deprecation deprecation = null;
	public final List<Annotation> annotations = new ArrayList<Annotation>();

	public Constant() {
	}

	protected Constant(Features.Scope scope, String name, String value,
			String description, String jBCName, Features.Deprecation deprecation,
			List<Annotation> annotations) {
		this.scope = scope;
		this.name = name;
		this.setValue(value);
		this.description = description;
		this.jBCName = jBCName;
		this.deprecation = deprecation;
		if (annotations != null) {
			this.annotations.addAll(annotations);
		}
	}

	/**
	 * For "public constant MaxSize(MAX.SIZE) = 10", the name part is "public constant
	 * MaxSize(MAX.SIZE) " and the value is 10, which parses as a number and stays unquoted. The
	 * last token, "MaxSize(MAX.SIZE)", is split at '(' into name MaxSize and jBC name MAX.SIZE.
	 */
	@Override
	public Constant parse(String comment, String depecationLine,
			String constantString, LineCounter lineCounter,
			BufferedReader reader, List<Annotation> annotations)
			throws ComponentParserException {

		deprecation = Features.Deprecation.find(depecationLine);
		if (annotations != null) {
			this.annotations.addAll(annotations);
		}
		try {
			scope = Features.Scope.find(constantString);
			int n = constantString.indexOf('=');
			String value = null;
			String name = null;
			// Without an '=' after position 0, value stays null; the trim below then throws, and
			// the catch reports it with the current line number.
			if (n > 0) {
				name = constantString.substring(0, n);
				value = constantString.substring(n + 1);
			}

			description = comment;
			setValue(quote(value.trim()));

			// Only the last space-separated token is the name, so a jBC name must follow it with
			// no space in between.
			String[] tokens = name.split(" ");
			String constantName = tokens[tokens.length - 1].trim();
			String jbc = null;
			if ((n = constantName.indexOf("(")) > 0) {
				jbc = constantName.substring(n + 1).trim();
				constantName = constantName.substring(0, n);
				if (jbc.endsWith(")"))
					jbc = jbc.substring(0, jbc.length() - 1).trim();
			}

			this.name = constantName;
			this.jBCName = jbc;
			this.LineNo = lineCounter.lineNo;
		} catch (Exception ex) {
			throw new ComponentParserException(lineCounter.lineNo,
					"Bad constant definition : " + name, ex);
		}

		return this;
	}

	/**
	 * The value must be non-null. Quoting puts a '"' in front, so an input of new IntAndKey(3, k)
	 * becomes "new IntAndKey(3, k)" with the marker at index 1, and the TAFC value is 3; without a
	 * comma after the marker, substring throws.
	 */
	public void setValue(String stringValue) {
		this.stringValue = stringValue;

		int idx = stringValue.indexOf("new IntAndKey(");
		if (idx > 0) {
			int idx1 = stringValue.indexOf(",",
					idx + "new IntAndKey(".length());
			TAFCValue = stringValue.substring(idx + "new IntAndKey(".length(),
					idx1);
		} else {
			TAFCValue = stringValue;
		}
	}

	public String getValue() {
		return stringValue;
	}

	public String getTAFCValue() {
		return TAFCValue;
	}

	/**
	 * Returns the text unchanged when it is wrapped in single quotes (length over 1) or in double
	 * quotes, or when it parses as a double, such as 10 or 1e3. Otherwise it wraps the text in
	 * double quotes, or in single quotes when it holds a '"' after the first character: abc
	 * becomes "abc", and a"b becomes 'a"b'.
	 */
	private String quote(String quoted) {

		if ((quoted.length() > 1 && quoted.startsWith("'") && quoted
				.endsWith("'"))
				|| (quoted.startsWith("\"") && quoted.endsWith("\""))) {
			return quoted;
		}
		try {
			Double.parseDouble(quoted);
		} catch (NumberFormatException ex1) {
			if (quoted.indexOf('"') > 0) {
				quoted = "'" + quoted + "'";
			} else {
				quoted = "\"" + quoted + "\"";
			}
		}
		return quoted;
	}

	/**
	 * With no jBC name, upper-cases the name and puts a '.' before each capital after the first
	 * character, so maxSize and MaxSize both give MAX.SIZE. The result is stored in jBCName, so
	 * toString afterwards prints the bracketed form.
	 */
	public String tojBCCase() {
		if (jBCName != null)
			return jBCName;

		StringBuilder out = new StringBuilder(name.length());

		boolean upperCase = true;

		for (char c : name.toCharArray()) {
			if (!upperCase) {
				if (c >= 'A' && c <= 'Z') {
					out.append('.');
					out.append(c);
				} else if (c >= 'a' && c <= 'z') {
					out.append((char) (c - 'a' + 'A'));
				} else {
					out.append(c);
				}
			} else {
				if (c >= 'a' && c <= 'z') {
					out.append((char) (c - 'a' + 'A'));
				} else {
					out.append(c);
				}
			}
			upperCase = false;
		}

		jBCName = out.toString();
		return jBCName;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(commentFromString(description));

		if (sb.length() > 0)
			sb.append("\n");
		if (deprecation != null && !deprecation.equals(Features.Deprecation.NONE))
			sb.append("\n").append(deprecation).append("\n");

		if (jBCName != null && jBCName.length() != 0) {
			sb.append(scope).append(" constant ").append(name).append("(")
					.append(jBCName).append(") = ").append(stringValue);
		} else {
			sb.append(scope).append(" constant ").append(name).append(" = ")
					.append(stringValue);
		}
		return sb.toString();
	}

	@Override
	public Constant clone() {
		return new Constant(scope, name, stringValue, description, jBCName,
				deprecation, annotations);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Constant) {
			return ((Constant) obj).name.equals(name);
		}
		return false;
	}

	@Override
	public String getShortDescription() {
		return scope + " constant " + name;
	}

	/**
	 * A constant is complete on its declaration line, so no further lines are read.
	 */
	@Override
	public String consumeBlock(String line, LineCounter lineCounter,
			BufferedReader reader) throws IOException {
		return null;
	}
}
