/*
 * Shared constants: fully qualified class names for the jQL AST node and token types, and the list
 * of jQL verb names, which includes both dotted and hyphenated spellings such as CREATE.FILE and
 * CREATE-FILE.
 */
package com.fendenor.tafj.jql;

public interface jQLConstants {
	public static final String AST_CLASS = "com.fendenor.tafj.jql.jQLAST";
	public static final String PROP_TOKEN_CLASS = "com.fendenor.tafj.jql.jQLToken";
	public static final String[] JQLVerbs = { "COPY", "CREATE-FILE",
			"CREATE.FILE", "DELETE-FILE", "DELETE.FILE", "CLEAR-FILE",
			"CLEAR.FILE", "COUNT", "SSELECT", "SELECT", "SETPTR", "GET.LIST",
			"GET-LIST", "BSELECT", "QSELECT" };

}
