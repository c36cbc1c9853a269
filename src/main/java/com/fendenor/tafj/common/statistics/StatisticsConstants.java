/*
 * Holds the byte-encoded text tokens of the statistics log format, made with getBytes in the
 * platform default charset. Event tags are upper-case names ending in a colon. Some tags continue
 * with a tab and a first field name such as FILENAME=, NAME=, SUBNAME= or COMMAND=. Further fields
 * are tab-led NAME= markers, and the last group gives literal values for flags.
 */
package com.fendenor.tafj.common.statistics;

/**
 * Interface fields are implicitly public static final, so these arrays are shared by every user of
 * the constant.
 */
public interface StatisticsConstants {
	public final static byte[] FILELOCK_FILENAME    = "FILELOCK:\tFILENAME=".getBytes();
	public final static byte[] FILEUNLOCK_FILENAME  = "FILEUNLOCK:\tFILENAME=".getBytes();
	public final static byte[] TRANSTART        = "TRANSTART:\tNAME=".getBytes();
	/**
	 * Tags without a trailing field name, like this one, end right after the colon.
	 */
	public final static byte[] TRANSEND         = "TRANSEND:".getBytes();
	public final static byte[] SELECT_FILENAME  = "SELECT:\tFILENAME=".getBytes();
	public final static byte[] RETURN_SUBNAME   = "RETURN:\tSUBNAME=".getBytes();
	public final static byte[] CALL_SUBNAME     = "CALL:\tSUBNAME=".getBytes();
	public final static byte[] RELEASE_FILENAME = "RELEASE:\tFILENAME=".getBytes();
	public final static byte[] RELEASE          = "RELEASE:".getBytes();
	public final static byte[] PERFORM_COMMAND  = "PERFORM:\tCOMMAND=".getBytes();
	// JIMI logging
	public final static byte[] OPEN_FILENAME                  = "OPEN:\tFILENAME=".getBytes();
	public final static byte[] READ_FILENAME                  = "READ:\tFILENAME=".getBytes();
	public final static byte[] WRITE_FILENAME                 = "WRITE:\tFILENAME=".getBytes();
	public final static byte[] WRITE_BEFORE_FILEIO_FILENAME   = "WRITE_BEFORE_FILEIO:\tFILENAME=".getBytes();
	public final static byte[] WRITE_AFTER_FILEIO_FILENAME    = "WRITE_AFTER_FILEIO:\tFILENAME=".getBytes();
	public final static byte[] DELETE_BEFORE_FILEIO_FILENAME  = "DELETE_BEFORE_FILEIO:\tFILENAME=".getBytes();
	public final static byte[] DELETE_AFTER_FILEIO_FILENAME   = "DELETE_AFTER_FILEIO:\tFILENAME=".getBytes();
	public final static byte[] WRITE_BEFORE_BEGIN     = "WRITE_BEFORE_BEGIN:".getBytes();
	public final static byte[] WRITE_BEFORE_END       = "WRITE_BEFORE_END:".getBytes();
	public final static byte[] WRITE_AFTER_BEGIN      = "WRITE_AFTER_BEGIN:".getBytes();
	public final static byte[] WRITE_AFTER_END        = "WRITE_AFTER_END:".getBytes();
	public final static byte[] WRITE_BEGIN_FILENAME   = "WRITE_BEGIN:\tFILENAME=".getBytes();
	public final static byte[] WRITE_END              = "WRITE_END:".getBytes();
	public final static byte[] DELETE_FILENAME        = "DELETE:\tFILENAME=".getBytes();
	public final static byte[] DELETE_BEGIN_FILENAME  = "DELETE_BEGIN:\tFILENAME=".getBytes();
	public final static byte[] DELETE_BEFORE_BEGIN    = "DELETE_BEFORE_BEGIN:".getBytes();
	public final static byte[] DELETE_BEFORE_END      = "DELETE_BEFORE_END:".getBytes();
	public final static byte[] DELETE_END             = "DELETE_END:".getBytes();
	public final static byte[] COMMIT_BEGIN     = "COMMIT_BEGIN:".getBytes();
	public final static byte[] COMMIT_END       = "COMMIT_END:".getBytes();

	/**
	 * Each field marker starts with a tab, so appending one after a tag or a previous value
	 * separates the fields.
	 */
	public final static byte[] KEY = "\tKEY=".getBytes();
	public final static byte[] IMAGE = "\tIMAGE=".getBytes();
	public final static byte[] LOCKED = "\tLOCK=".getBytes();

	public final static byte[] SUCCESS = "\tSUCCESS=".getBytes();
	public final static byte[] PATHLENGTH = "\tPATHLENGTH=".getBytes();
	public final static byte[] TIME = "\tTIME=".getBytes();
	public final static byte[] SOURCE = "\tSOURCE=".getBytes();
	public final static byte[] STACK = "\tSTACK=".getBytes();

	public final static byte[] SIZE = "\tSIZE=".getBytes();
	public final static byte[] TRANSACTION = "\tTRANSACTION=".getBytes();

	/**
	 * Value tokens for flag fields: 1/0 and YES/NO, as raw bytes ready to append.
	 */
	public final static byte[] BYTE1 = "1".getBytes();
	public final static byte[] BYTE0 = "0".getBytes();
	public final static byte[] BYTENO = "NO".getBytes();
	public final static byte[] BYTEYES = "YES".getBytes();

}
