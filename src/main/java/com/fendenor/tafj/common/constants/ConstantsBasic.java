/*
 * Defines the system delimiter characters in char, String and sometimes int form, plus a few
 * record-name keys and numeric return codes. Most delimiters are built by OR-ing a single-byte
 * code into ConstantsSystem.DOUBLE_BYTE_SEP.
 */
package com.fendenor.tafj.common.constants;

public interface ConstantsBasic
{
	// Basic Delimiters

	public final static char GS = 0xf81f;
	public final static String sGS = Character.toString('\uf81f');

	/** Item mark */
	public final static char IM = (char) (0xff | ConstantsSystem.DOUBLE_BYTE_SEP);
	public final static String sIM = Character.toString(ConstantsBasic.IM);
	public static final int nIM = (int) ConstantsBasic.IM;
	/**
	 * RM is computed exactly like IM, and FM exactly like AM, so each pair holds the same
	 * character and a test against either member of a pair matches it.
	 */
	public final static char RM = (char) (0xff | ConstantsSystem.DOUBLE_BYTE_SEP);
	public final static String sRM = Character.toString(ConstantsBasic.RM);
	public static final int nRM = (int) ConstantsBasic.RM;
	public final static char AM = (char) (0xfe | ConstantsSystem.DOUBLE_BYTE_SEP);
	public static final String sAM = Character.toString(ConstantsBasic.AM);
	public static final int nAM = (int) ConstantsBasic.AM;
	public final static char FM = (char) (0xfe | ConstantsSystem.DOUBLE_BYTE_SEP);
	public static final String sFM = Character.toString(ConstantsBasic.FM);
	
	/**
	 * Fixed numbers that do not read DOUBLE_BYTE_SEP: 63742 is 0xF8FE, that is 0xF800 with sb_FM's
	 * 254 in the low byte. db_VM and db_SM follow as 0xF8FD and 0xF8FC.
	 */
	public static final int db_FM = 63742;
	public static final int sb_FM = 254;
	public final static char VISUAL_FM = '^';
	public final static char VM = (char) (0xfd | ConstantsSystem.DOUBLE_BYTE_SEP);
	public static final String sVM = Character.toString(ConstantsBasic.VM);
	public static final int db_VM = 63741;
	public static final int sb_VM = 253;
	public final static char VISUAL_VM = ']';
	public final static char SM = (char) (0xfc | ConstantsSystem.DOUBLE_BYTE_SEP);
	public static final String sSM = Character.toString(ConstantsBasic.SM);
	public static final int db_SM = 63740;
	public static final int sb_SM = 252;
	public final static char VISUAL_SM = '\\';
	public final static char TM = (char) (0xfb | ConstantsSystem.DOUBLE_BYTE_SEP);
	public static final String sTM = Character.toString(ConstantsBasic.TM);
	public static final int nTM = (int) ConstantsBasic.TM;

	/** Internal component separator. */
	public final static char COMP_SEP = (char) (0xfa | ConstantsSystem.DOUBLE_BYTE_SEP);

	/**
	 * Holds FM, VM and SM in that order; a public array stays writable, so storing into it changes
	 * it for every reader.
	 */
	public static final char[] sysDelimiters = new char[]
	{
			ConstantsBasic.FM,
			ConstantsBasic.VM,
			ConstantsBasic.SM
	};

	public final static String	COMPANYNO	= "COMPANYNO";
	public final static String	LANGNO	= "LANGNO";

	/**
	 * Return codes numbered 0 to 3, with 0 meaning success.
	 */
	public static final int RTN_SUCCESS = 0;
	public static final int RTN_ELSE = 1;
	public static final int RTN_LOCKED = 2;
	public static final int RTN_ON_ERROR = 3;
	
}
