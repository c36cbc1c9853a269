/*
 * Fixed terminal styling strings and the bracketed status tags built from them, for console
 * output. Each style string is decoded from a byte array with the platform default charset. Each
 * tag wraps a label in square brackets, with the style strings before the label and
 * TTY_COLOR_CANCEL after it, so the styling ends before the closing bracket. Because these values
 * are built at runtime rather than from literals, they are computed once, when the interface is
 * first initialized.
 */
package com.fendenor.tafj.common.constants;

public interface ConstantsTTY {
	String	TTY_COLOR_BOLD			= new String(
													  new byte[] { 27, 91, 49, 109 });
	String	TTY_COLOR_RED			= new String(
                                                      new byte[] {
																  (byte) 27,
																  (byte) 91,
																  (byte) 51,
																  (byte) 49,
																  (byte) 109
																});
	String	TTY_COLOR_GREEN			= new String(
                                                      new byte[] {
																  (byte) 27,
																  (byte) 91,
																  (byte) 51,
																  (byte) 50,
																  (byte) 109
																});
	String	TTY_COLOR_ORANGE		= new String(
                                                      new byte[] {
																  (byte) 27,
																  (byte) 91,
																  (byte) 51,
																  (byte) 51,
																  (byte) 109
																});
	String	TTY_COLOR_CANCEL		= new String(
													  new byte[] {
																  (byte) 27,
																  (byte) 91,
																  (byte) 48,
																  (byte) 109
																});

	int		TTY_COLPOS				= 70;
	/**
	 * The labels carry different padding: " FOUND " is seven characters while "FAKE" is four, so
	 * the visible widths of the tags differ.
	 */
	String	TTY_FOUND				= "["
											  + TTY_COLOR_BOLD
											  + TTY_COLOR_GREEN
											  + " FOUND "
											  + TTY_COLOR_CANCEL
											  + "]";
	String	TTY_WARN				= "["
											  + TTY_COLOR_BOLD
											  + TTY_COLOR_ORANGE
											  + "WARNING "
											  + TTY_COLOR_CANCEL
											  + "]";
	String	TTY_MISSING				= "["
											  + TTY_COLOR_BOLD
											  + TTY_COLOR_RED
											  + "MISSING"
											  + TTY_COLOR_CANCEL
											  + "]";
	String	TTY_FAKE				= "["
											  + TTY_COLOR_BOLD
											  + TTY_COLOR_RED
											  + "FAKE"
											  + TTY_COLOR_CANCEL
											  + "]";
	String	TTY_DONE				= "["
											  + TTY_COLOR_BOLD
											  + TTY_COLOR_GREEN
											  + "DONE "
											  + TTY_COLOR_CANCEL
											  + "]";
	String	TTY_ERROR				= "["
											  + TTY_COLOR_BOLD
											  + TTY_COLOR_RED
											  + "ERROR"
											  + TTY_COLOR_CANCEL
											  + "]";

	/**
	 * Unlike the bracketed tags, these two results begin with the word "Test" and end straight
	 * after the cancel sequence, with no bracket.
	 */
	String	TTY_Succceed			= "Test "
											  + TTY_COLOR_BOLD
											  + TTY_COLOR_GREEN
											  + "SUCCEED "
											  + TTY_COLOR_CANCEL;
	String	TTY_Failed				= "Test "
											  + TTY_COLOR_BOLD
											  + TTY_COLOR_RED
											  + "FAILED"
											  + TTY_COLOR_CANCEL;}
