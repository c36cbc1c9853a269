/*
 * A shared domain named "mml" holding the built-in Integer, string and Boolean classes, used to
 * resolve "mml:" types.
 */
package com.fendenor.tafj.component;

public class DomainNative extends DomainDefinition {

	public static final DomainNative INSTANCE = new DomainNative();

	private DomainNative() {
		super.setName("mml");

		super.addClass().setName("Integer");
		super.addClass().setName("string");
		super.addClass().setName("Boolean");
	}
}
