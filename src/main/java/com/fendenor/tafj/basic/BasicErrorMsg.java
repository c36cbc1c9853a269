/*
 * Holds the compiler's error and warning texts as string constants that any implementing type,
 * such as the parser interface, can use unqualified. Some are suffixes appended straight after a
 * name, most are java.util.Formatter patterns filled with %s and %d arguments, and E_ERR_MSG,
 * E_FTL_MSG and E_WARN_MSG are prefixes placed in front of a message, each with its own numeric or
 * text fields.
 */
package com.fendenor.tafj.basic;

// Error and warning messages
public interface BasicErrorMsg
{
	/**
	 * These first texts begin with a space because they follow a name directly, so "X" plus this
	 * one gives "X is not a dimensioned array - use DIM/MAT."; they contain no placeholders.
	 */
	public final static String E_ARRAY_USE = " is not a dimensioned array - use DIM/MAT.";
	public final static String E_ARRAY_NOT_USE = " is a dimensioned array - use var(n,n..).";
	public final static String E_ARRY_BADREF = " should have correct dimensions.";
	public final static String E_AREDEC = " has already been declared in COMMON area or in the decoration.";
	public final static String E_FUNC_DUP = " has already been declared/used.";
	/**
	 * Spans three lines joined by \n, and each continuation starts with a tab so it prints
	 * indented under the first line.
	 */
	public final static String E_IF_ENEST = 
		"Found second ELSE clause for previous conditional\n"+
		"\tthis may be due to nested conditionals on the same source line\n"+
		"\tIf so then expand the conditionals one per source line to fix.";
	/**
	 * Arguments go count first, then name: 3 and "FIELD" give "Invalid argument count (3) for
	 * FIELD"; swapping them hands %d a String, which the formatter rejects with an
	 * IllegalFormatConversionException.
	 */
	public final static String E_FUNC_ARGC = "Invalid argument count (%d) for %s";
	public final static String E_LOC_CARGC = "Invalid number of arguments (%d) before ';' in LOCATE()";
	public final static String E_FUNC_PARMC = "Invalid parameter count for function %s";
	public final static String E_LAB_DUP = "Label %s has already been declared!";
	public final static String E_LAB_UDEC = "Label %s was not declared!";
	public final static String E_FILE_FORM1 = "Must specify filename as {dict,}filename";
	public final static String E_LOC_SYN = "Must use a ';' if omitting parameters in LOCATE or REPLACE";
	public final static String E_FILE_FORM2 = "Must use a File Variable as in 'filevar, item, attr'";
	public final static String E_PREC_INT = "PRECISION must have an integer argument";
	public final static String E_REL_NFILE = "RELEASE must have a file variable as first argument of the two";
	public final static String E_ARRY_UDIM = "Reference to undimensioned array %s";
	public final static String E_MAT_NDIM = "Specify dimensioned array name only in MATREAD{U}/MATWRITE{U}/MATPARSE/MATBUILD"; 
	public final static String E_STR_BAD = "String \"%s\" is invalid in this context";
	/**
	 * Mixes placeholder kinds: the value and array name use %s, which takes any object, while the
	 * dimension must be an integer for %d; 12, 2 and "A" give "Value 12 is out of range for
	 * dimension 2 of array A".
	 */
	public final static String E_ARRY_RANG = "Value %s is out of range for dimension %d of array %s";
	public final static String E_ARRY_BADD = "Variable %s cannot be dimensioned after being used as a normal variable";
	public final static String E_NCOM_VREDEC = "Variable %s has already been declared in COMMON area %s";
	public final static String E_UCOM_VREDEC = "Variable %s has already been declared in unnamed COMMON space";
	public final static String E_ARRY_REDIM = "Array %s has already been DIMensioned";
	public final static String E_UCOM_VSDEC = "Variable %s is referenced in SUBROUTINE and in unnamed COMMON";
	public final static String E_NCOM_VSDEC = "Variable %s is referenced in SUBROUTINE and in named COMMON %s";
	public final static String E_INP_NMASK = "You must use INPUT @(n,n) when using an input mask";
	public final static String W_INP_ILIM = "INPUT limit is ignored when using input mask";
	public final static String E_STR_BADP = "string invalid as parameter";
	public final static String E_ERR_MAX = "Too many errors - aborting compilation";
	/**
	 * One declaration defines two prefixes: the error prefix needs two integers and the fatal
	 * prefix one string, and both end in a space so message text can follow directly.
	 */
	public final static String E_ERR_MSG ="[error %d\t(%d)] ", E_FTL_MSG ="[fatal\t(%s)] ";
	public final static String E_WARN_MSG ="[warning\t(%d)] ";
	/**
	 * The \n breaks the message in two, and the leading space on the second line indents the
	 * follow-up sentence.
	 */
	public final static String W_ARRY_CMN = "Array %s was used before being declared COMMON\n It will be regarded as a COMMON array now";			
	public final static String W_ARRY_D1 = "Array dimensions of 1 have no meaning";
	public final static String W_BRK_BAD = "BREAK/EXIT is invalid outside a FOR or LOOP - Ignored";
	public final static String W_DEFC_RPT = "C function %s is redeclared - repeated definition ignored";
	public final static String W_CONT_BAD = "CONTINUE is only valid within a FOR or LOOP statement";
	public final static String W_END_BAD = "END is misplaced as end of source or a THEN/ELSE structure is in error";
	public final static String W_FUNC_BAD = "Function name longer than 50 chars.\n"+
	"\tThis is not advisable for maintenance reasons.";
	/**
	 * Unlike the others this text ends in a newline, so output built from it already ends its
	 * line.
	 */
	public final static String W_SUB_NAME = "I name this SUBROUTINE %s\n";
	public final static String W_LABN_BAD = "Label name longer than 50 chars.\n"+
	"\tThis is not advisable for maintenance reasons.";
	public final static String W_VAR_CMN = "Variable %s was used before being declared COMMON\n It will be regarded as a COMMON variable now";
	public final static String W_SUBN_BAD = "subroutine name longer than 50 chars.\n"+
	"\tThis is not advisable for maintenance reasons.";
	public final static String E_JPP_ERR = "fatal pre-processor error - compilation abort";
	public final static String E_SUB_IACL = "Cannot use quoted string with indirect reference '@'"; 
	public final static String E_ARG_EXP = "Function expects at least 1 argument!";
	public final static String W_LST_STAT = "There may be redundant statements after the program END\n"+
		"\tCheck the placement of END statements";
	public final static String E_SQL_BAD = 
		"SQL declarations encountered but the compiler option -Jq was not specified!";
	public final static String E_SQL_NVAR = "The Embedded SQL variable \"%s\" is a normal variable";
	public final static String E_SQL_NDEC = "The Embedded SQL variable \"%s\" has never been declared";
	public final static String E_SQL_TERM = "The terminating semi-colon is missing from the Embedded SQL statement";
	public final static String W_FOR_VAR = "NEXT (%s) does not match the corresponding FOR %s ! Check loop organisation";
	public final static String E_ASS_CMP = "Operator is either disallowed, or lvalue is complex for this operator (C++ only)";
	public final static String E_DIV_ZERO = "Constant expression divides by 0";

	public final static String E_FUNC_BADC = "You cannot call a C++ function from straight C code. Function %s";
	public final static String W_FMT_DUP = "Multiple output formatting (%s %s). Is this correct??";
	public final static String W_SUBN_MISMATCH = "Subroutine name '%s' does not match source name '%s'";
	public final static String E_FUNC_VNBG = "Unknown @ system constant @%s specified";
	public final static String E_DIM_ASSUMED = "Variable %s was assumed to be a DIMensioned array but no DIM statement was found";
	public final static String E_NOT_INFUNCTION = "Statement %s only valid in a FUNCTION";
	public final static String E_INFUNCTION = "Statement %s not valid in a FUNCTION";
	public final static String E_SUB_ARG = "Variable %s is already declared as a SUBROUTINE argument";
	public final static String E_MULT_PRECISION = "Only one PRECISION nn allowed per source if nn is a constant value";
	
	/**
	 * The three %s fields are filled in order inside the quotes: "1", "=", "1" give "Expression
	 * always evaluates as TRUE '1 = 1'", and W_EXPR_FALSE below takes the same three arguments.
	 */
	public final static String W_EXPR_TRUE = "Expression always evaluates as TRUE '%s %s %s'";
	public final static String W_EXPR_FALSE = "Expression always evaluates as FALSE '%s %s %s'";

	
	
}
