/*
 * Reads a .b source, strips its embedded validation block and writes that block back as a new or
 * updated code. Both constructors pass the text to init, which drops every @ValidationInfo line,
 * cuts out the @ValidationCode line and decodes it into a ValidationCode. init keeps the rest as
 * contentsWithoutCode, along with its line delimiter and a length delta. Later calls compare a
 * hash of that remaining text with the stored hash, build a new header, or change test counts,
 * coverage, rating or strict flag, then write header plus contents through the file handler. The
 * inner ValidationCode turns its fields into a colon-separated, Base64-encoded string and renders
 * the readable info lines.
 */
package com.fendenor.tafj.common.validation;

import com.fendenor.security.impl.Base64;
import com.fendenor.tafj.common.VersionManager;
import com.fendenor.tafj.common.constants.ConstantsOS;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashSet;

/**
 * <p>Title: ValidationCodeUpdater</p>
 * <p>Description: Utility class to update validation codes embedded in a file</p>
 *
 * <p>The validation code is stored in a comment line of a .b source, followed by
 * readable @ValidationInfo lines. The code fields are colon separated and the
 * whole code is Base64 encoded.</p>
 */

public class ValidationCodeUpdater {

	// ****************************************************************************************************
	// constants
	// ****************************************************************************************************

	private static int VERSION = 2;

	/**
	 * Marks the single encoded line; init searches only for its first occurrence.
	 */
	private static String VALIDATION_CODE_TAG = "@ValidationCode : ";
	/**
	 * Every line holding this tag is removed before hashing, so the readable info lines never
	 * affect the source hash.
	 */
	private static String VALIDATION_INFO_TAG = "@ValidationInfo : ";

	/**
	 * Shared static formatter for the Timestamp info line; it uses the JVM default locale and time
	 * zone.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

	// ****************************************************************************************************
	// class variables
	// ****************************************************************************************************

	private ValidationCode validationCode;
	/**
	 * Source text without the code line and info lines; this is what gets hashed and what is
	 * written back after a new header.
	 */
	private String contentsWithoutCode;
	/**
	 * Either "\r\n" or "\n", chosen by init and used for every header line so a rewritten file
	 * keeps its original line style.
	 */
	private String lineDelimiter;
	/**
	 * Read by getBypassGateKeeper, which runs whenever a new ValidationCode is built from a hash.
	 */
	private String fileName;

	/**
	 * Extra file names whose new codes get the gatekeeper bypass flag.
	 */
	private static HashSet<String> hsException = createExeptionList();

	/**
	 * Change in text length: negative after init removes the header, then raised by the header
	 * length when a new one is built.
	 */
	int deltaLength = 0;
	/**
	 * Built during field initialisation, before either constructor body runs, so the constructors
	 * can use it at once.
	 */
	ValidationCodeUpdaterFileHandler fileHandler = new ValidationCodeUpdaterFileHandler();

	/**
	 * True only when the file name ends in ".b".
	 */
	private boolean isValidFileForValidationCode;


	// ****************************************************************************************************
	// constructors
	// ****************************************************************************************************

	public ValidationCodeUpdater(boolean doNotUseCommentsHash, File file) {
		// The handler reads the file; its encoding is later copied into new codes.
		init(doNotUseCommentsHash, fileHandler.getFileContents(file), file.getName());
	}


	/**
	 * For text already in memory; sFileName decides through init whether a code is looked for.
	 */
	public ValidationCodeUpdater(boolean doNotUseCommentsHash, String data, String encoding, String sFileName) {
		// Set before init so codes built later record this encoding.
		fileHandler.setEncoding(encoding);
		init(doNotUseCommentsHash, data, sFileName);
	}


	// ****************************************************************************************************
	// methods
	// ****************************************************************************************************


	public void init(boolean doNotUseCommentsHash, String data, String sFileName) {

		// only .b tokens can have validation codes
		if(sFileName.endsWith(".b")) {
			// A .b file is valid for a code even if it has no code line yet.
			isValidFileForValidationCode = true;
			// Taken before any line is removed so deltaLength covers both the info lines and the
			// code line.
			int initialLength = data.length();

			// remove the validation information lines so they don't take part in the hash code
			data = removeValidationInfo(data);

			// check if contents has a validation code
			int index = data.indexOf(VALIDATION_CODE_TAG);
			// Only the first code line is handled; any later one stays in contentsWithoutCode.
			if(index >= 0) {
				// remove validation code line and save validation code

				int start = data.lastIndexOf("\n", index);
				// With no newline before the tag, the code line starts the text; otherwise it
				// starts just after that newline.
				if(start < 0) {
					start = 0;
				}
				else start++;

				// end includes the trailing newline, or is the text length when the code line is
				// last and unterminated.
				int end = data.indexOf("\n", index);
				if(end < 0) {
					end  = data.length();
				}
				else end++;

				// The whole code line, including its "* " prefix and its line ending.
				String line = data.substring(start, end);

				// get end of line, considering file can be in dos format (\r\n) or unix format (\n)
				int eol = 0;
				// eol is subtracted below so the decoded code carries no '\r' or '\n'.
				if (line.endsWith("\r\n")) {
					eol = 2;
				}
				else if (line.endsWith("\n")) {
					eol = 1;
				}

				// decode validation code information

				String validationCodeData = line.substring(index + VALIDATION_CODE_TAG.length() - start, end - eol - start);
				// The string constructor catches its own parse exceptions and zeroes the fields,
				// so a malformed code still yields a non-null object.
				ValidationCode vc = null;
				try {
					vc = new ValidationCode(validationCodeData);
				} catch (Exception e) {
				}
				// Non-null here, so hasValidationCode reports true even for a code that failed to
				// parse.
				validationCode = vc;

				// extract code from contents
				contentsWithoutCode = data.substring(0,start)+data.substring(end);
				// E.g. 1000 characters with 300 of info lines and an 80-character code line give
				// 620 remaining and a delta of -380.
				deltaLength = contentsWithoutCode.length()-initialLength;

			}
			else {
				// Info lines have still been removed here, but the delta stays 0.
				contentsWithoutCode = data;
				deltaLength = 0;
				validationCode = null;
			}
		}

		else {
			// Non-.b files keep empty contents, so their hash is that of the empty string.
			isValidFileForValidationCode = false;
			contentsWithoutCode = "";
			deltaLength = 0;
			validationCode = null;
		}


		// keep track of filename
		this.fileName = sFileName;

		// keep the line delimiter of the source (dos or unix format)
		if(contentsWithoutCode.indexOf("\r\n") >= 0) {
			// Any CRLF left in the text selects DOS endings; otherwise, including empty contents,
			// Unix endings are used.
			lineDelimiter = "\r\n";
		}
		else {
			lineDelimiter = "\n";
		}

	}


	public final boolean isValidFileForValidationCode() {
		return isValidFileForValidationCode;
	}

	public final int getDeltaLength() {
		return deltaLength;
	}


	// removes all lines containing the validation info tag
	private String removeValidationInfo(String data) {
		// Rescans from the start after each removal because the cut shifts every later index.
		int indexStart = data.indexOf(VALIDATION_INFO_TAG);
		while(indexStart >= 0) {
			// Same line bounds as init: from after the previous newline up to and including the
			// next one.
			int start = data.lastIndexOf("\n", indexStart);
			if(start < 0) {
				start = 0;
			}
			else start++;

			int end = data.indexOf("\n", indexStart);
			if(end < 0) {
				end = data.length();
			}
			else end++;

			// The line and its line ending go, so no blank line is left behind.
			data = data.substring(0, start) + data.substring(end);

			indexStart = data.indexOf(VALIDATION_INFO_TAG);
		}
		return data;
	}


	public boolean hasValidationCode() {
		return (validationCode != null);
	}


	/**
	 * A source with no code line is always treated as changed.
	 */
	public boolean hasSourceChanged() {
		if(validationCode == null) {
			return true;
		}
		// Only the hash is compared, so a changed test count or rating never counts as a source
		// change.
		return (getContentHashCode() != validationCode.sourceHash);
	}


	/**
	 * Computes the hash code of the contents without the validation code, ignoring line breaks.
	 */
	private int getContentHashCode() {
		// Dropping '\r' and '\n' makes DOS and Unix copies hash the same; it also means "a\nb" and
		// "ab" hash alike.
		return contentsWithoutCode.replace("\r", "").replace("\n", "").hashCode(); // just remove newlines
	}


	/**
	 * -1 counts mark tests as not yet run, which later allows updateValidationCodeInFile to fill
	 * them in.
	 */
	public String getValidationCodeToUpdate() {
		ValidationCode vc = new ValidationCode(getContentHashCode(), -1, -1, -1, -1);
		vc.timestamp = System.currentTimeMillis();
		vc.setCompilerVersion();
		String s = vc.asString(lineDelimiter);
		// E.g. a delta of -380 plus a 400-character header gives +20, the net length change of the
		// rewritten text.
		deltaLength += s.length();
		return s;
	}



	/**
	 * Builds the same header as getValidationCodeToUpdate and puts it in front of the unchanged
	 * contents.
	 */
	public String getContentsWithValidations() {
		ValidationCode vc = new ValidationCode(getContentHashCode(), -1, -1, -1, -1);
		vc.timestamp = System.currentTimeMillis();
		vc.setCompilerVersion();
		String s = vc.asString(lineDelimiter);
		// keep track of delta length
		deltaLength += s.length();

		// return concatenation of validation code and non modified source
		return s+contentsWithoutCode;
	}

	/**
	 * Rebuilds the header from the code read in init, with a fresh encoding of any changed fields;
	 * it needs that code to exist.
	 */
	public String getContents() {
		String s = validationCode.asString(lineDelimiter);
		return s+contentsWithoutCode;
	}


    /**
     * Updates the test counts and coverage of the validation code and writes the file
     * if something changed. Nothing is done once both test counts are already set.
     *
     * @param file
     * @param nbSuccess
     * @param nbFailures
     * @param codeTotalLines
     * @param codeCoveredLines
     */


    public void updateValidationCodeInFile(File file,
    		int nbSuccess,
    		int nbFailures,
    		int codeTotalLines,
    		int codeCoveredLines) {

        // Relies on a code found by init, since its fields are read directly.
        ValidationCode vc = this.validationCode;
        // Runs only while either test count is still negative; once both are set, later results
        // are ignored.
        if(vc.nbFailures < 0 || vc.nbSuccess < 0) {
            boolean needToSaveCode = false;
            if(vc.nbSuccess != nbSuccess) {
                vc.nbSuccess = nbSuccess;
                needToSaveCode = true;
            }

            if(vc.nbFailures != nbFailures) {
                vc.nbFailures = nbFailures;
                needToSaveCode = true;
            }

            if(vc.totalLines != codeTotalLines) {
                vc.totalLines = codeTotalLines;
                needToSaveCode = true;
            }
            if(vc.coveredLines != codeCoveredLines) {
                vc.coveredLines = codeCoveredLines;
                needToSaveCode = true;
            }


            // The file is rewritten only when at least one value differs, and only then are
            // timestamp and user refreshed.
            if(needToSaveCode) {
                vc.timestamp = System.currentTimeMillis();
                vc.userName = ConstantsOS.USER_NAME;
                String s = vc.asString(lineDelimiter);
                String contents = s+contentsWithoutCode;
                fileHandler.setFileContents(file, contents);
            }
        }
    }


    public void overrideValidationCode(String validationCodeToSet) throws Exception{
        // Parsed first, so a malformed string becomes a zeroed code whose hash 0 is compared
        // below.
        ValidationCode newValidationCode = new ValidationCode(validationCodeToSet);

        // The existing code must be present because its hash is the reference.
        if(!hasValidationCode()) {
            throw new Exception("No Code to override");
        }

        // override only if the source hash of the new code matches the current one

        if(validationCode.sourceHash == newValidationCode.sourceHash) {
            // setCode reparses the string and replaces every field of the current code, not only
            // the hash.
            validationCode.setCode(validationCodeToSet);
        }
        else {
            throw new Exception("Source code doesn't match the new code.");
        }

    }


    /**
     * Raises the same exception as overrideValidationCode when there is no code to compare with.
     */
    public boolean codeMatch(String validationCodeToSet)throws Exception{
        ValidationCode newValidationCode = new ValidationCode(validationCodeToSet);

        if(!hasValidationCode()) {
            throw new Exception("No Code to override");
        }

        // Only the source hashes are compared; all other fields may differ.
        if(validationCode.sourceHash != newValidationCode.sourceHash) {
            return false;
        }
        else return true;

    }

    /**
     * Writes the file once if either the rating or the strict flag changed.
     */
    public void setCodeRatingAndStrictFlag(File file, int rating, Boolean strictFlag) {
        boolean needToSaveCode = false;
        // Strict flag mapping: null becomes 0, true becomes 1 and false becomes -1; 0 is shown as
        // "N/A".
        int newStrictFlag = 0;
        if(strictFlag != null) {
        	newStrictFlag = (strictFlag? 1 : -1);
        }
        // Assumes init found a code; these fields are read directly.
        if(validationCode.rating != rating) {
            validationCode.rating = rating;
            needToSaveCode = true;
        }
        if(validationCode.strictFlag != newStrictFlag) {
        	validationCode.strictFlag = newStrictFlag;
        	needToSaveCode = true;
        }
        if(needToSaveCode) {
            validationCode.timestamp = System.currentTimeMillis();
            validationCode.userName = ConstantsOS.USER_NAME;
            String s = validationCode.asString(lineDelimiter);
            String contents = s+contentsWithoutCode;
            fileHandler.setFileContents(file, contents);
        }
    }



    /**
     * Same mapping as setCodeRatingAndStrictFlag, but the rating is left alone.
     */
    public void setStrictFlag(File file, Boolean strictFlag) {
    	int newStrictFlag = 0;
    	if(strictFlag != null) {
    		newStrictFlag = (strictFlag? 1 : -1);
    	}
    	if(validationCode.strictFlag != newStrictFlag) {
            validationCode.strictFlag = newStrictFlag;
            validationCode.timestamp = System.currentTimeMillis();
            validationCode.userName = ConstantsOS.USER_NAME;
            String s = validationCode.asString(lineDelimiter);
            String contents = s+contentsWithoutCode;
            fileHandler.setFileContents(file, contents);
        }
    }


    /**
     * Null is treated as no flag; both 1 and -1 count as a set flag.
     */
    public boolean hasStrictFlag() {
		if(validationCode == null) return false;
		return (validationCode.strictFlag != 0);
	}


    /**
     * Returns the Base64 form rebuilt from the current fields, or "N/A" when there is no code.
     */
    public String getValidationCode() {
    	if(hasValidationCode()) {
    		return validationCode.getCode();
    	}
    	return "N/A";
    }


    /**
     * Readable lines without the info tag, except on the last line.
     */
    public String getValidationCodeDesc() {
    	if(hasValidationCode()) {
    		return validationCode.asDescription(lineDelimiter);
    	}
    	return "N/A";
    }



    /**
     * Decodes any given code string with this file's line delimiter; a malformed string gives
     * zeroed fields.
     */
    public String getValidationCodeDesc(String code) {
    	return new ValidationCode(code).asDescription(lineDelimiter);
    }


	// ****************************************************************************************************
	// inner classes
	// ****************************************************************************************************
	/**
	 * Holds the validation code of a source.
	 *
	 * VERSION:SOURCE_HASH:ENCODING:TIMESTAMP:USER:NB_SUCCESS:NB_FAILURES:RATING:STRICT_FLAG:BYPASS:SALT(:COMPILER_VERSION:TOTAL_LINES:COVERED_LINES)
	 *
	 */
	private final class ValidationCode {

		// ************************************************
		// class variables
		// ************************************************

		int version;
		/**
		 * Hash of contentsWithoutCode without its line breaks, compared by hasSourceChanged,
		 * codeMatch and overrideValidationCode.
		 */
		int sourceHash;
		String encoding = "N/A";
		long timestamp;
		String userName = "N/A";
		int nbSuccess;
		int nbFailures;
		int rating = 0;
		/**
		 * 0 means unset, 1 true, -1 false.
		 */
		int strictFlag = 0;
		boolean byPassGateKeeper = false;
		String salt = "N/A";
		/**
		 * Null until setCompilerVersion runs; a null is written as "N/A", and that text comes back
		 * non-null when the code is read again.
		 */
		String compilerVersion = null;
		int totalLines = 0;
		int coveredLines = 0;
		String  sCopyRightText = "Copyright Sample Vendor Corp 1993-2021. All rights reserved.";

		// ************************************************
		// constructors
		// ************************************************


	    /**
	     * Recreates a validation code from its encoded form
	     *
	     * @param validationCode
	     */
		private ValidationCode(String validationCode) {
			// Any exception from decoding or parsing, e.g. fewer than 11 fields or a non-numeric
			// number, is caught here.
			try {
				setCode(validationCode);
			}
			// if the code can't be decoded, reset the numeric fields
			catch(Exception e) {
				// String fields keep whatever was set before the failure, or their defaults.
				this.version = 0;
				this.sourceHash = 0;
				this.timestamp = 0;
				this.nbSuccess = 0;
				this.nbFailures = 0;
				this.rating = 0;
				this.strictFlag = 0;
				this.byPassGateKeeper = false;
				this.totalLines = 0;
				this.coveredLines = 0;
			}
		}


	    /**
	     * Creates a new validation code
	     *
	     * @param sourceHash
	     * @param nbSuccess
	     * @param nbFailures
	     * @param totalLines
	     * @param coveredLines
	     */
		private ValidationCode(int sourceHash, int nbSuccess, int nbFailures, int totalLines, int coveredLines) {
			this.version = VERSION;
			this.sourceHash = sourceHash;
			// Copies the encoding held by the outer updater's file handler.
			this.encoding = fileHandler.getEncoding();
			this.timestamp = System.currentTimeMillis();
			userName = ConstantsOS.USER_NAME;
			// A colon in the name would shift every later field when the code is split on ':'.
			userName = userName.replace(":", " ");
			this.nbSuccess = nbSuccess;
			this.nbFailures = nbFailures;
			// Uses the outer fileName, so init must already have run, which holds for every method
			// that builds a code this way.
			this.byPassGateKeeper = getBypassGateKeeper();
			this.totalLines = totalLines;
			this.coveredLines = coveredLines;

		}

		// ************************************************
		// methods
		// ************************************************

		private void setCompilerVersion() {
			// Reads the release number of the jar holding this class.
			VersionManager.setJarName(this.getClass());
			this.compilerVersion = VersionManager.getReleaseNumber();
		}

		private void setCode(String validation) {

			// 1. Base64 decode code
			String s = new String(Base64.decode(validation));

			// parse validation code
			String[] fields = s.split(":");

			// extract version
			version = Integer.parseInt(fields[0]);

			// extract source hash
			sourceHash = Integer.parseInt(fields[1]);

			// extract saved encoding
			encoding = fields[2];

			// extract timestamp
			this.timestamp = Long.parseLong(fields[3]);

			// extract user name
			this.userName = fields[4];

			// get number of test successes
			nbSuccess = Integer.parseInt(fields[5]);

			// get number of test failures
			nbFailures = Integer.parseInt(fields[6]);

			// get rating
			rating = Integer.parseInt(fields[7]);

			// get strict flag
			strictFlag = Integer.parseInt(fields[8]);

			// get gate keeper bypass flag
			byPassGateKeeper = Boolean.parseBoolean(fields[9]);

			// get salt value
			salt = fields[10];

			// get compiler version
			if(fields.length > 11) {
				// Fields 11 to 13 are optional so shorter codes still parse; missing ones keep
				// null or 0.
				this.compilerVersion = fields[11];
			}


			// Missing coverage fields stay 0 rather than the -1 used by new codes.
			if(fields.length > 12) {
				this.totalLines = Integer.parseInt(fields[12]);
			}

			if(fields.length > 13) {
				this.coveredLines = Integer.parseInt(fields[13]);
			}

		}


		/**
		 * Always writes all 14 fields, so any code read and written again gains the optional ones.
		 */
		private String getCode() {

			// start construction  b64 encoded code
			String code = version   + ":" + sourceHash + ":" + encoding + ":" + timestamp + ":" + userName + ":"
						+ nbSuccess + ":" + nbFailures + ":" + rating + ":" + strictFlag + ":" + byPassGateKeeper + ":" + salt;
			if(compilerVersion != null) {
				code = code + ":" + compilerVersion;
			}
			else {
				// Placeholder keeps field positions fixed for totalLines and coveredLines.
				code = code + ":N/A";
			}

			// append coverage fields
			code = code + ":" + totalLines;
			code = code + ":" + coveredLines;

			// Uses the platform default charset for both encoding and the returned String.
			byte[] byteArray = Base64.encode(code.getBytes());
			return new String(byteArray);
		}


		public String asString(String lineDelimiter) {


			// First line holds the encoded code; the rest are info lines that init removes before
			// hashing.
			StringBuilder sb = new StringBuilder();
			sb.append("* ").append(VALIDATION_CODE_TAG).append(getCode()).append(lineDelimiter);
			sb.append("* ").append(VALIDATION_INFO_TAG).append("Timestamp         : ").append(sdf.format(timestamp)).append(lineDelimiter);
			sb.append("* ").append(VALIDATION_INFO_TAG).append("Encoding          : ").append(encoding).append(lineDelimiter);
			sb.append("* ").append(VALIDATION_INFO_TAG).append("User Name         : ").append(userName).append(lineDelimiter);
			// Negative counts, such as the -1 of a new code, show as "N/A".
			sb.append("* ").append(VALIDATION_INFO_TAG).append("Nb tests success  : ").append((nbSuccess > -1)? nbSuccess : "N/A").append(lineDelimiter);
			sb.append("* ").append(VALIDATION_INFO_TAG).append("Nb tests failure  : ").append((nbFailures > -1)? nbFailures : "N/A").append(lineDelimiter);
			sb.append("* ").append(VALIDATION_INFO_TAG).append("Rating            : ").append((rating != 0)? rating : "N/A").append(lineDelimiter);
			// Shows coverage only for a non-negative covered count; a new code's -1 shows "N/A".
			sb.append("* ").append(VALIDATION_INFO_TAG).append("Coverage          : ").append((coveredLines >= 0)? coveredLines+"/"+totalLines+" " + getCoverageRatio(): "N/A").append(lineDelimiter);
			// Prints "true" for 1, "false" for -1 and "N/A" for 0.
			sb.append("* ").append(VALIDATION_INFO_TAG).append("Strict flag       : ").append((strictFlag == 0)? "N/A" : (strictFlag == 1)).append(lineDelimiter);
			sb.append("* ").append(VALIDATION_INFO_TAG).append("Bypass GateKeeper : ").append(byPassGateKeeper).append(lineDelimiter);

			// Line is left out when no compiler version is set.
			if (compilerVersion != null) {
				sb.append("* ").append(VALIDATION_INFO_TAG).append("Compiler Version  : ").append(compilerVersion).append(lineDelimiter);
			}

			// Also carries the info tag, so it is removed along with the other info lines.
			sb.append("* ").append(VALIDATION_INFO_TAG).append(sCopyRightText).append(lineDelimiter);


			return sb.toString();
		}


		public String asDescription(String lineDelimiter) {


			StringBuilder sb = new StringBuilder();
			sb.append("* ").append("Timestamp         : ").append(sdf.format(timestamp)).append(lineDelimiter);
			sb.append("* ").append("Encoding          : ").append(encoding).append(lineDelimiter);
			sb.append("* ").append("User Name         : ").append(userName).append(lineDelimiter);
			sb.append("* ").append("Nb tests success  : ").append((nbSuccess > -1)? nbSuccess : "N/A").append(lineDelimiter);
			sb.append("* ").append("Nb tests failure  : ").append((nbFailures > -1)? nbFailures : "N/A").append(lineDelimiter);
			sb.append("* ").append("Rating            : ").append((rating != 0)? rating : "N/A").append(lineDelimiter);
			// Here a covered count of 0 shows "N/A", while asString shows it as a ratio.
			sb.append("* ").append("Coverage          : ").append((coveredLines != 0)? coveredLines+"/"+totalLines+" " + getCoverageRatio(): "N/A").append(lineDelimiter);
			sb.append("* ").append("Strict flag       : ").append((strictFlag == 0)? "N/A" : (strictFlag == 1)).append(lineDelimiter);
			sb.append("* ").append("Bypass GateKeeper : ").append(byPassGateKeeper).append(lineDelimiter);

			if (compilerVersion != null) {
				sb.append("* ").append("Compiler Version  : ").append(compilerVersion).append(lineDelimiter);
			}

			sb.append("* ").append(VALIDATION_INFO_TAG).append(sCopyRightText).append(lineDelimiter);

			return sb.toString();
		}

	 	/**
	 	 * Truncates to one decimal with integer division; e.g. 2 of 3 lines gives 2000/3 = 666,
	 	 * then 66.6, so "(66.6%)".
	 	 */
	 	private String getCoverageRatio(){

	 		// A negative covered count or a non-positive total gives "(0%)" and avoids dividing by
	 		// zero.
	 		if(coveredLines < 0 || totalLines <= 0) return "(0%)";

			// percentage with one decimal
			float coverage = (coveredLines*1000/totalLines)/10F;
			// add parenthesis
			return "("+coverage+"%)";
	 	}

	}


		/**
		 * Names ending in ".FIELDS.b" or starting with "DAS." always get the bypass flag.
		 */
		private boolean getBypassGateKeeper() {
			// files ending in .FIELDS.b
			if(fileName.endsWith(".FIELDS.b")) {
				return true;
			}
			// DAS files
			if(fileName.startsWith("DAS.")) {
				return true;
			}
			// The set is built empty by createExeptionList, so this adds nothing unless names are
			// added to it.
			return hsException.contains(fileName);
		}


		static HashSet<String> createExeptionList() {
		 return new HashSet<>();
		}

}
