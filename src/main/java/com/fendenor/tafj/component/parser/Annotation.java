/*
 * Turns one annotation, as written in source text, into a name and a value, and tells which
 * categories a known name belongs to. The value is the text after the first space, or the text
 * inside the parentheses up to the last ')', with one matching pair of surrounding quotes removed.
 * SUPPORTED_ANNOTATIONS lists the recognized names with their categories. hasType looks the parsed
 * name up there, so an unknown name belongs to no category.
 */
package com.fendenor.tafj.component.parser;

public class Annotation {

	public enum ANNOTATION_TYPE {
		Method,
		Parameter,
		Security,
		Verb,
		Component,
		Table
	}

	/**
	 * A constant may carry several categories; GET, for instance, is both Method and Verb.
	 */
	public static enum SUPPORTED_ANNOTATIONS {
		RolesAllowed(ANNOTATION_TYPE.Method, ANNOTATION_TYPE.Security),
		DeclareRoles(ANNOTATION_TYPE.Method, ANNOTATION_TYPE.Security),
		DenyAll(ANNOTATION_TYPE.Method, ANNOTATION_TYPE.Security),
		PermitAll(ANNOTATION_TYPE.Method, ANNOTATION_TYPE.Security),
		RunAs(ANNOTATION_TYPE.Method, ANNOTATION_TYPE.Security),

		Path(ANNOTATION_TYPE.Method, ANNOTATION_TYPE.Component),
		GET(ANNOTATION_TYPE.Method, ANNOTATION_TYPE.Verb),
		PUT(ANNOTATION_TYPE.Method, ANNOTATION_TYPE.Verb),
		POST(ANNOTATION_TYPE.Method, ANNOTATION_TYPE.Verb),
		DELETE(ANNOTATION_TYPE.Method, ANNOTATION_TYPE.Verb),

		Response(ANNOTATION_TYPE.Method),
		QueryParam(ANNOTATION_TYPE.Parameter),
		RequestBody(ANNOTATION_TYPE.Parameter),
		FormParam(ANNOTATION_TYPE.Parameter),
		HeaderParam(ANNOTATION_TYPE.Parameter),
		
		SessionTable(ANNOTATION_TYPE.Table),
		
		Consumes(ANNOTATION_TYPE.Method),

		L3GovernanceApproval(ANNOTATION_TYPE.Component),
		
		FromYaml(ANNOTATION_TYPE.Method),
		
	    NoFunctionForTAFC(ANNOTATION_TYPE.Method);

		private final ANNOTATION_TYPE[] type;

		SUPPORTED_ANNOTATIONS(ANNOTATION_TYPE... annotationType) {
			type = annotationType;
		}

		public boolean hasType(ANNOTATION_TYPE t) {
			for (ANNOTATION_TYPE t2 : type) {
				if (t2 == t) {
					return true;
				}
			}
			return false;
		}
	}

	final String name;
	final String value;
	final String original;

	public Annotation(String annotationString) {
		original = annotationString;
		String line = annotationString.trim();
		if (line.charAt(0) == '@')
			line = line.substring(1);
		String name = line;
		String value = "";
		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) == ' ') {
				name = line.substring(0, i);
				value = line.substring(i).trim();
				break;
			} else if (line.charAt(i) == '(') {
				name = line.substring(0, i);
				int end = line.lastIndexOf(')');
				// "@Deny()" puts ')' at i + 1, so this test fails and the value stays empty; it
				// also keeps the quote checks below from seeing an empty value.
				if (i + 1 < end) {
					value = line.substring(i + 1, end).trim();
					if (value.charAt(0) == '"'
							&& value.charAt(value.length() - 1) == '"') {
						value = value.substring(1, value.length() - 1).trim();
					} else if (value.charAt(0) == '\''
							&& value.charAt(value.length() - 1) == '\'') {
						value = value.substring(1, value.length() - 1).trim();
					}
				} else {
					value = "";
				}
				break;
			}
		}
		this.name = name;
		this.value = value;
	}

	/**
	 * toString yields a quoted form rebuilt from the name and value, not the text as it was
	 * written.
	 */
	public Annotation(String name, String value) {
		if (name.charAt(0) == '@')
			name = name.substring(1);
		this.name = name;
		this.value = value != null ? value : "";
		this.original = "@" + name + "(\"" + value + "\")";
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return original;
	}

	/**
	 * valueOf is case-sensitive and throws for a name not in SUPPORTED_ANNOTATIONS; that case is
	 * answered with false.
	 */
	public boolean hasType(ANNOTATION_TYPE type) {
		try {
			return SUPPORTED_ANNOTATIONS.valueOf(name).hasType(type);
		} catch (Exception e) {
			return false;
		}
	}

}
