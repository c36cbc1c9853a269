/*
 * Hold-report plugin fixed to the SFTPWrapper type; all behaviour is inherited.
 */
package com.fendenor.tafj.jlp;

public class SFTPWrapper extends PrintHoldPlugin {
	public SFTPWrapper() {
		super(PluginTypes.SFTPWrapper);
	}
}
