package com.fendenor.tafj.runtime;

/**
 * A runtime that does nothing.
 */
public class DoNothingRuntime extends jRunTime {
	
}
