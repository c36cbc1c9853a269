/*
 * Hold-report plugin fixed to the JACKRABBIT plugin type; all behaviour is inherited.
 */
package com.fendenor.tafj.jlp;

public class JackRabbitPlugin extends PrintHoldPlugin {
	public JackRabbitPlugin() {
		super(PluginTypes.JACKRABBIT);
	}
}
