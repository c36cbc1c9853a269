/*
 * Edits one database record from a console. parseParameters yields the file name, record key and
 * the DICT and LOCK flags, and loadData opens the file through the session's data-access conductor
 * and reads the record, with a lock if asked. initDataDisplay splits the record into one
 * ConsoleAttribute per field, value or sub-value, held in order in recordData, while
 * attributePosition maps each key such as "1.1" to its list index. Edit, insert and delete
 * commands change those attributes, and saveRecord rebuilds the record from them and writes it
 * back. In script mode, "key=data;" pairs are applied and saved without prompting, and loads,
 * saves and deletes are logged to the DBTOOLS logger.
 */
package com.fendenor.tafj.tools.integration;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.logging.facade.MDC;
import com.fendenor.tafj.common.Environment;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.IDataAccessConductor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * recordData and attributePosition must describe the same attributes in the same order, so any
 * insert or delete that shifts indices is followed by resetAttributePosition.
 */
public class JedConsole extends AbstractConsole {
    /**
     * Handle filled in by the conductor's open call in loadData and passed to every later read,
     * write, delete and release.
     */
    protected jVar file;
    protected jVar recordKey;
    /**
     * Holds the last loaded or saved content; cancel rebuilds the display from it, which throws
     * away unsaved edits.
     */
    protected jVar record;
    /**
     * Fetched only when -cn was given at load time, so toggling column names later with no names
     * loaded shows none.
     */
    private jVar columnNames;
    // current opened jedi datastore to database
	private IDataAccessConductor jedi;
	/**
	 * Maps an attribute key to its index in recordData; it goes stale whenever entries are
	 * inserted or removed before the end.
	 */
	protected Map<String, Integer> attributePosition;
	/**
	 * Scratch state for a single insert, created lazily and reset before each insert or script
	 * step.
	 */
	private AttributeContext attributeContext;

    /**
     * Either empty or one of WAITING, PENDING or SAVED; it picks the prompt and footer text and
     * what the header shows.
     */
    protected String recordStatus = "";
    /**
     * True when LOCK=Y was given; it selects readu and writeu and the transaction calls instead of
     * plain read and write.
     */
    protected boolean lock;
    private boolean displayColumnNames;

    /**
     * Set only by main, so that exitOnError ends the process instead of throwing to an embedding
     * caller.
     */
    private boolean standalone = false;
    private static final String defaultCmdLine = "Command({l},i{l},d{l},b,f,c,r,s,x,help) :";
    private static final String waitingCmdLine = "Press ENTER to return to command line";

    private static final String _command_cancel = "c";
    private static final String _command_save = "s";
    /**
     * The trailing space tells "i 3" apart from other commands; the key is the text after it.
     */
    private static final String _command_insert = "i ";
    /**
     * With its trailing space this differs from the bare "d" that deletes the whole record, which
     * handleSpecificCommand tests first.
     */
    private static final String _command_delete_field = "d ";
    private static final String _command_delete_record = "d";
    private static final String _command_column_name = "cn";

    protected static final String LOCKED = " LOCKED ";
    protected static final String UNLOCKED = "UNLOCKED";
    protected static final String WAITING = "WAITING";
    protected static final String PENDING = "PENDING";
    protected static final String SAVED = " SAVED ";

    private static final String LOCK_OPTION = "LOCK=Y";

	/**
	 * fmPatttern, mvPatttern and svPatttern strip a leading "digits." prefix, and for the two
	 * longer forms the literal XX markers, from a column name. extractColumnName tries svPatttern
	 * first because mvPatttern would also match the longer form: "12.XXaXXNAME" gives "NAME"
	 * through svPatttern but "aXXNAME" through mvPatttern.
	 */
	private static final Pattern fmPatttern = Pattern.compile("(\\d*\\.)(.*)");
	private static final Pattern mvPatttern = Pattern.compile("(\\d*\\.)(XX)(.*)");
	private static final Pattern svPatttern = Pattern
			.compile("(\\d*\\.)(XX)(.)(XX)(.*)");
	private static final int fmPatternColNameGroup = 2;
	private static final int mvPatternColNameGroup = 3;
	private static final int svPatternColNameGroup = 5;
	/**
	 * Matches one or more "F[.M[.S]]=data;" groups. For "3.2=ABC;" group 2 is "3", group 3 is
	 * ".2", group 4 is null and group 6 is "ABC". Because group 6 is greedy, a whole multi-pair
	 * command still matches as a single string in parseParameters.
	 */
	private static final Pattern scriptPattern = Pattern
			.compile("((\\d+){1}(\\.\\d+){0,1}(\\.\\d+){0,1}(=){1}(.*)(;){1})+");
	private static final int scriptPatternFieldGroup = 2;
	private static final int scriptPatternVMGroup = 3;
	private static final int scriptPatternSVGroup = 4;
	private static final int scriptPatternDataGroup = 6;

	/**
	 * Spacing added to key and name lengths when manageConsoleDisplay computes margins and widths.
	 */
	private static final int key_name_space = 1;
	private static final int name_data_space = 2;
	private static final int key_data_space = 1;

	private static Logger logger = LoggerFactory.getLogger("DBTOOLS");
    /**
     * Reused by traceCommand for each log line, which is cleared before it is rebuilt.
     */
    private StringBuilder sb;

	/**
	 * Target field, value and sub-value numbers for one insert; the last numbers found in the
	 * field; the index after which new entries go; which level to bump in the entries that follow;
	 * and whether to add anything at all. A level number of 0 means that level is absent.
	 */
	private class AttributeContext {
		int fieldNumber = 0;
		int multiValueNumber = 0;
		int subValueNumber = 0;
		int lastFieldNumber = 0;
		int lastMultiValueNumber = 0;
		int lastSubValueNumber = 0;
		/**
		 * -1 means no anchor was found; adding 1 to it makes gap filling start at index 0.
		 */
		int insertPosition = -1;

		boolean incrementFieldNumber = false;
		boolean incrementMultiValueNumber = false;
		boolean incrementSubValueNumber = false;
		/**
		 * Cleared when the target already exists after renumbering, so that only editing happens,
		 * or when an insert cannot be placed, in which case nothing happens.
		 */
		boolean add = true;
		/**
		 * Index of an existing entry at the target key; when it is non-null the new entry is
		 * inserted there instead of gaps being filled after insertPosition.
		 */
		Integer attributePosition = null;

		/**
		 * Clears every field so that no insert inherits flags or numbers left over from an earlier
		 * one.
		 */
		void reset() {
			fieldNumber = 0;
			multiValueNumber = 0;
			subValueNumber = 0;
			lastFieldNumber = 0;
			lastMultiValueNumber = 0;
			lastSubValueNumber = 0;
			insertPosition = -1;
			incrementFieldNumber = false;
			incrementMultiValueNumber = false;
			incrementSubValueNumber = false;
			add = true;
			attributePosition = null;
		}
	}

	


	/**
	 * Initialises the runtime, marks the console as standalone so that errors exit with status 1,
	 * and then passes the arguments to doIt.
	 */
	public static void main(String[] args) {
	    TAFJSystem.init(args, "RUNTIME");
		JedConsole dbtool = new JedConsole(new jSession());
		dbtool.standalone = true;
		dbtool.doIt(args);
	}

	/**
	 * Returns {fileName, recordId, dict flag, lock flag}. One argument means the key is read from
	 * standard input, two are file and key, and three add LOCK=Y or, in script mode, a script.
	 * Zero arguments or an empty key prints usage and exits, and any other count leaves both names
	 * null.
	 */
	public String[] parseParameters(String[] args) {
		String recordId = null;
		String fileName = null;
		boolean lockOption = false;
		boolean dictOption = false;

		// The -cn flag is handled before DICT is looked for in the first argument.
		if (Environment.searchInArguments(args, "-cn", true) != null) {
			displayColumnNames = true;
			args = removeArgs(args, 1);
		}

		if (args.length >= 1 && args[0].equalsIgnoreCase("DICT")) {
			args = removeArgs(args, 1);
			dictOption = true;
		}
		if (args.length == 1) {
			// Get Record Id
			System.err.print("Record Key:");
			fileName = args[0];
			// The prompt goes to stderr and the key is a single line of stdin; end of input gives
			// null, which is handled like an empty key.
			InputStreamReader inputReader = new InputStreamReader(System.in);
			BufferedReader bufferedReader = new BufferedReader(inputReader);
			try {
				recordId = bufferedReader.readLine();
				if (recordId == null || recordId.length() == 0) {
					usage();
					exitOnError();
				}
			} catch (IOException err) {
				System.err.println(err);
				exitOnError();
			}
		} else if (args.length == 0) {
			usage();
			exitOnError();
		} else if (args.length == 2) {
			fileName = args[0];
			recordId = args[1];
		} else if (args.length == 3) {
			fileName = args[0];
			recordId = args[1];
			// Compared without case, so only LOCK=Y turns locking on. Otherwise, in script mode, a
			// third argument that fully matches scriptPattern becomes the command to run.
			if (LOCK_OPTION.equalsIgnoreCase(args[2])) {
				lockOption = true;
			} else if (scriptMode && (scriptPattern.matcher(args[2]).matches()))
				command = args[2];
		}

		// The flags travel as strings and loadData decodes them with Boolean.valueOf, so this
		// order must match params[0..3] there.
		return new String[] { fileName, recordId, Boolean.toString(dictOption),
				Boolean.toString(lockOption) };
	}

	/**
	 * An embedded console throws instead of exiting, so that the host process survives bad
	 * arguments.
	 */
	private void exitOnError() {
		if (standalone) {
			System.exit(1);
		} else {
			throw new IllegalArgumentException();
		}
	}

    /**
     * Same rule as above, but a message is carried in a DBToolsException.
     */
    private void exitOnError(String message) throws DBToolsException {
        if (standalone) {
            System.exit(1);
        } else {
            throw new DBToolsException(message);
        }
    }

	/**
	 * The assert takes effect only when assertions are enabled; without them a null session fails
	 * on first use.
	 */
	public JedConsole(jSession session) {
		assert session != null;
		this.session = session;
	}

	/**
	 * Common options are removed by parseCommonParameters before this class parses what is left.
	 */
	public String[] init(String[] args) {
		return parseParameters(parseCommonParameters(args));
	}

	protected String getPrompt() {
		if (recordStatus.equals(WAITING))
			return waitingCmdLine;
		return defaultCmdLine;
	}

    /**
     * Expects the array built by parseParameters. It opens the file, DICT when flagged, reads the
     * record with or without a lock, and leaves record empty when the key is not found, so that a
     * new record can be entered.
     */
    protected void loadData(String[] params) {
        String fileName = params[0];
        String recordId = params[1];
        boolean dictFlag = Boolean.valueOf(params[2]);
        lock = Boolean.valueOf(params[3]);

        // OPEN DATABASE FILE
        jedi = session.getDB().getConductor();

        // DICT is requested by passing "y" as the first open argument; otherwise an empty jVar is
        // passed.
        jVar fileNameStr = jVarFactory.get(fileName);
        recordKey = jVarFactory.get(recordId);
        // This local jVar shadows the boolean field; it is the lock argument to the conductor
        // calls, and the field is read as this.lock below.
        jVar lock = jVarFactory.get((String) null);
        jVar passiveFile;
        // opening file using DICT
        if (dictFlag)
            passiveFile = jVarFactory.get("y");
        else
            passiveFile = jVarFactory.get((String) null);

        file = jVarFactory.get();
        // A non-zero return means the file could not be opened, and nothing further can work
        // without the handle.
        if (jedi.open(passiveFile, fileNameStr, file, lock) != 0) {
            System.err.println("OPEN FAILED: " + fileName);
            exitOnError("OPEN FAILED: " + fileName);
        }

        // READ RECORD
        record = jVarFactory.get();
        // Uses this.lock because the local jVar named lock hides the field.
        if (this.lock) { // read record with lock
            int rc;
            int wait = 4;
            
            //start transaction for data stores that can handle locking at transaction level
            if ( jedi.getDta().isDatabaseLockManager() )
            	jedi.transactionStart(fileNameStr, jVarFactory.get(), jVarFactory.get(), 2);
            
            // When the store is a lock manager, the transaction started just above holds the lock
            // until saveRecord ends it or exit aborts it.
            rc = jedi.readu(record, file, recordKey, lock, wait);
            // A return of 2 means the lock could not be had, and the editor stops. Any other
            // non-zero code is taken as an absent record, and editing starts from an empty one.
            if (rc == 2) {
                System.err.println("READ FAILED BECAUSE OF LOCK");
                exitOnError("READ FAILED BECAUSE OF LOCK");
            } else if (rc != 0){
            	record.set("");
            }
            
        } else { // read record without lock
            int rc;
            rc = jedi.read(record, file, recordKey, lock);
            // Codes 0 and 1 are accepted, with 1 leading to an empty record; any other code prints
            // usage and stops.
            if (rc != 0 && rc != 1) {
                System.err.println("READ FAILED: ");
                usage();
                exitOnError("READ FAILED");
            } else if (rc != 0){
            	record.set("");
            }        	
        }

        // Logs the file, key and record as read, before any editing.
        traceCommand("LOAD", new jVar[] {file, recordKey, record});

        if (this.displayColumnNames) {
            columnNames = GetApplicationFields.INSTANCE(session).invoke(
                    fileName, recordId);
        }

        // A fresh load has no pending or saved state to show.
        recordStatus = "";
    }

	/**
	 * Rebuilds recordData and attributePosition from record, assigning keys in order so that each
	 * position equals its list index. It also resets paging and the widest-data tracking before
	 * recomputing line counts, line numbers and column numbers.
	 */
	public void initDataDisplay() {
		attributePosition = new HashMap<String, Integer>();

		// With column names shown, the loop also covers trailing empty fields up to the number of
		// names, so every named field gets a line.
		int nbFM = record.dCount(ConstantsBasic.FM);
		if (displayColumnNames) {
			jVar recordNames = session.VarCache.get();
			session.getStatements().MATBUILD(recordNames, columnNames, null, null, null);
			int nColNames = recordNames.dCount(ConstantsBasic.FM);
			if (nColNames > nbFM) {
				nbFM = nColNames;
			}
		}

		// initialize recordData
		if (recordData == null) {
			// Reusing the list keeps any references the parent console holds to it.
			recordData = new ArrayList<ConsoleAttribute>(nbFM);
		} else {
			recordData.clear();
		}

		// A rebuild always returns to page 1 and column 1; callers that need to keep the page save
		// and restore currentPageNumber around the call.
		currentPageNumber = 1;
		currentColNumber = 1;
		int attributeKey = 0;
		dataMaxLength = 0;
		// A field with two values, the second holding two sub-values, becomes entries (f,1,0),
		// (f,2,1) and (f,2,2): the outer loop runs count+1 times, once for each value.
		for (int i = 1; i <= nbFM; i++) {
			jVar data = jVarFactory.get(session.jvHelper.get(record, i, false).toCharArray());
			long nbVM = data.count(ConstantsBasic.VM);
			long nbSM = data.count(ConstantsBasic.SM);
			if (nbVM > 0) {
				for (int j = 1; j <= nbVM + 1; j++) {
					jVar dataVM = jVarFactory.get(session.jvHelper.get(record, i, j, false).toCharArray());
					long nbSMVM = dataVM.count(ConstantsBasic.SM);
					if (nbSMVM > 0) {
						for (int k = 1; k <= nbSMVM + 1; k++) {
							jVar dataSV = jVarFactory.get(session.jvHelper.get(record, i, j, k, false).toCharArray());
							addAttribute(attributeKey++, i, j, k, dataSV, -1);
						}
					} else {
						addAttribute(attributeKey++, i, j, 0, dataVM, -1);
					}
				}
			} else if (nbSM > 0) {
				// A field with sub-values but no value marks is treated as value 1 with sub-values
				// 1..count+1.
				for (int k = 1; k <= nbSM + 1; k++) {
					jVar dataSV = jVarFactory.get(session.jvHelper.get(record, i, 1,k, false).toCharArray());
					addAttribute(attributeKey++, i, 1, k, dataSV, -1);
				}

			} else {// only data
				// A plain field keeps value and sub-value numbers of 0.
				addAttribute(attributeKey++, i, 0, 0, data, -1);
			}
		}

		// Runs only after every attribute exists, because layout depends on the final margin that
		// manageConsoleDisplay widened while attributes were added.
		initNbLineForDisplay();
		initLineNumbers();
		initColNumbers();
	}

	/**
	 * Shows file, key and lock state; the lock text sits between escape sequences -13 and -14. Any
	 * status other than SAVED sits between -5 and -6, and an empty status is padded with eight
	 * spaces so the rest keeps its place.
	 */
	public String getHeader() {
		StringBuilder builder = new StringBuilder();
		builder.append("File ");
		builder.append(file);
		builder.append(", Record ");
		builder.append(recordKey);
		builder.append("    ");

		builder.append(session.getStatements().getEscapeSequence(-13).toString());
		builder.append(lock ? LOCKED : UNLOCKED);
		builder.append(session.getStatements().getEscapeSequence(-14).toString());

		builder.append("    ");
		if (!recordStatus.equals("")) {
			if (!recordStatus.equals(SAVED)) {
				builder.append(session.getStatements().getEscapeSequence(-5));
			}
			builder.append(recordStatus);
			if (!recordStatus.equals(SAVED)) {
				builder.append(session.getStatements().getEscapeSequence(-6));
			}
		} else {
			builder.append("    ");
			builder.append("    ");
		}
		// append other info
		if (columnMode) {
			builder.append("    ");
			builder.append("COLUMN MODE");
		}
		return builder.toString();
	}

	/**
	 * The footer repeats the waiting prompt only while input is awaited, and is empty otherwise.
	 */
	protected String getFooter() {
		if (recordStatus.equals(WAITING)) {
            return waitingCmdLine;
        } else {
			return "";
		}
	}

	/**
	 * Must run again after margin or column mode changes, since the line counts depend on
	 * maxLineLength.
	 */
	protected void initNbLineForDisplay() {
		for (ConsoleAttribute data : recordData) {
			data.setNbLineForDisplay(data.computeNbLineForDisplay(maxLineLength, columnMode));
		}
	}


	/**
	 * The key is printed at column 0, the column name at colNameStartIndex and the data after
	 * margin.
	 */
	protected void displayRecord(ConsoleAttribute data) {
		// When splitData reports true, each entry of the splitData list goes on its own screen
		// line, and only the first carries the column name. Otherwise the data is cut to the
		// visible window given by maxLineLength and the column offsets.
		if (splitData(data.getDisplayData())) {
			for (int idx = 0; idx < splitData.size(); idx++) {
				if (data.getFieldName() != null && idx == 0) {

					CRT(positionScreenAt(0,
							data.getLineNumber() + idx).concat(data.getAttributeKey()).concat(
							positionScreenAt(colNameStartIndex,
									data.getLineNumber() + idx)).concat(
							data.getFieldName()).concat(
							positionScreenAt(margin + 1,
									data.getLineNumber() + idx)).concat(splitData.get(idx)), true);
				} else {
					CRT(positionScreenAt(0,
							data.getLineNumber() + idx).concat(data.getAttributeKey()).concat(
							positionScreenAt(margin + 1,
									data.getLineNumber() + idx)).concat(splitData.get(idx)), true);
				}
			}
		} else if (data.getFieldName() != null) {
			CRT(positionScreenAt(0, data.getLineNumber()).concat(data.getAttributeKey()).concat(
					positionScreenAt(colNameStartIndex,
							data.getLineNumber())).concat(data.getFieldName()).concat(
					positionScreenAt(margin + 1, data.getLineNumber())).concat(
					data.getDisplayData(maxLineLength,
							currentColNumber, fixedColNumber)), true);
		} else {
			CRT(positionScreenAt(0, data.getLineNumber()).concat(data.getAttributeKey()).concat(
					positionScreenAt(margin + 1, data.getLineNumber())).concat(
					data.getDisplayData(maxLineLength,
							currentColNumber, fixedColNumber)), true);
		}

	}
	
	/*
	 * return : -3 if the record is deleted, the error code of a failed
	 * save or delete, 0 otherwise
	 */
	protected int handleSpecificCommand(String command) {
		// The command is first looked up as an attribute key, so a bare key such as "3.2" edits
		// that entry before any command word is tested; the exact-match "d" is tested before the
		// "d " prefix.
		int retCode = 0;
		// process substitution command
		Integer currentAttributePosition = attributePosition.get(command);

		// The status is WAITING while input is read, so that the prompt and footer show the return
		// hint; after the update the record is PENDING until it is saved.
		if (currentAttributePosition != null) {
			recordData.get(currentAttributePosition).putIntoBracket();;
			recordStatus = WAITING;
			setCursorAt(currentAttributePosition, margin + 2);
			updateData(inputData(), currentAttributePosition);
			// Data is updated. The record is pending to be saved.
			recordStatus = PENDING;
		} else if (command.equals(_command_save)) {
			retCode = saveRecord();
		} else if (command.startsWith(_command_insert)) {
			// The number of dots in the key picks the level: "3" inserts a field, "3.2" a value
			// and "3.2.1" a sub-value. Text of any other shape does nothing.
			String attributeKey = command.substring(_command_insert.length());
			// Resets the shared context so that flags from a previous insert cannot leak into this
			// one.
			initAttributeContext();

			if (attributeKey.matches("\\d*")) {
				insertField(attributeKey);
			} else if (attributeKey.matches("\\d*\\.\\d*")) {
				insertMultiValue(attributeKey);
			} else if (attributeKey.matches("\\d*\\.\\d*\\.\\d*")) {
				insertSubValue(attributeKey);
			}
		} else if (command.equals(_command_delete_record)) {
			// Only Y or y deletes; any other answer leaves retCode at 0 and keeps the record.
			prompt("Are you sure to delete this record Y/N ? ");
			if( (inputData().toString()).equalsIgnoreCase("Y"))
			retCode = deleteRecord();
		} else if (command.startsWith(_command_delete_field)) {
			String strKey = command.substring(_command_delete_field.length());
			currentAttributePosition = attributePosition.get(strKey);
			if (currentAttributePosition != null) {
				// Removing an entry shifts every later index, so the key map is rebuilt and line
				// numbers are recomputed before the screen is cleared.
				deleteAttribute(currentAttributePosition);
				resetAttributePosition();
				resetLineNumber = true;
				clearConsole();
				recordStatus = PENDING;
			}
		} else if (command.equals(_command_cancel)) {
			// Rebuilds from record, the last loaded or saved content, which discards every unsaved
			// change while keeping the current page.
			final int nbPage = currentPageNumber;
			clearConsole();
			initDataDisplay();
			// restore previous settings
			currentPageNumber = nbPage;
			recordStatus = "";
		} else if (command.equals(_command_column_name)) {
			// Turning names off restores the default margin and line length, because
			// manageConsoleDisplay can only widen the margin and would never shrink it back.
			final int nbPage = currentPageNumber;
			this.displayColumnNames = !this.displayColumnNames;

			if (!this.displayColumnNames) {
				margin = defaultMarginLength;
				maxLineLength = defaultLineLength;
			}
			initDataDisplay();

			// restore previous settings
			currentPageNumber = nbPage;
		}

		return retCode;
	}

	/**
	 * If key "3" exists, a new empty field 3 goes at its index and every later entry moves up one
	 * field number. If field 3 exists only as values, the new field goes before its first entry in
	 * the same way. If field 3 is absent, empty fields are appended from the last field number up
	 * to 3.
	 */
	private void insertField(String attributeKey) {
		attributeContext.fieldNumber = Integer.valueOf(attributeKey);
		attributeContext.attributePosition = attributePosition
				.get(attributeKey);

		// No entry has the plain key, because the field is either split into values or missing
		// altogether.
		if (attributeContext.attributePosition == null) {
			List<ConsoleAttribute> attributes = getAttributeByFieldNumber(attributeContext.fieldNumber);

			if (!attributes.isEmpty()) {
				// This is the field's first entry, so the new field lands in front of all its
				// values.
				ConsoleAttribute lastAttribute = attributes.get(0);

				attributeContext.insertPosition = attributePosition
						.get(lastAttribute.getAttributeKey());
				attributeContext.attributePosition = attributePosition
						.get(lastAttribute.getAttributeKey());
				// Every entry from the insertion point onward, in this field and in all later
				// fields, gets its field number raised by one.
				attributeContext.incrementFieldNumber = true;
				addAttributeAtExistingPosition();
			} else {
				// With fields 1..5 in the list, "i 7" sets insertPosition to 4 and lastFieldNumber
				// to 5, so fields 6 and 7 are added at indices 5 and 6. An empty list starts from
				// -1 and 0, giving fields 1..7 at indices 0..6.
				if (!recordData.isEmpty()) {
					attributeContext.insertPosition = recordData.size() - 1;

					ConsoleAttribute lastAttribute = recordData
							.get(attributeContext.insertPosition);
					attributeContext.lastFieldNumber = lastAttribute
							.getFieldNumber();
				}
				addNewAttributes(attributeKey);
			}
		} else {
			attributeContext.incrementFieldNumber = true;
			addAttributeAtExistingPosition();
		}
	}

	/**
	 * For "F.M": when the key exists, a new empty value goes in at its index and later values of
	 * field F move up by one. When it does not, the gaps are filled after the field's last entry;
	 * a plain field is first renumbered as a value; and a field with no entries gets nothing.
	 */
	private void insertMultiValue(String attributeKey) {
		attributeContext.attributePosition = attributePosition
				.get(attributeKey);
		int firstDot = attributeKey.indexOf(".");
		attributeContext.fieldNumber = Integer.valueOf(attributeKey.substring(0,
				firstDot));
		attributeContext.multiValueNumber = Integer.valueOf(attributeKey.substring(
				firstDot + 1, attributeKey.length()));

		// The key can also be missing because value M exists but is split into sub-values.
		if (attributeContext.attributePosition == null) {
			List<ConsoleAttribute> attributes = getAttributeByFieldNumber(attributeContext.fieldNumber);
			if (!attributes.isEmpty()) {
				ConsoleAttribute lastAttribute = attributes
						.get(attributes.size() - 1);
				attributeContext.insertPosition = attributePosition
						.get(lastAttribute.getAttributeKey());

				// Looks for value M among the field's sub-value entries; if found, the new value
				// is inserted before its first sub-value and the values after it are shifted.
				boolean found = false;
				for (ConsoleAttribute attribute : attributes) {
					if (attribute.getMultiValueNumber() == attributeContext.multiValueNumber
							&& attribute.getSubValueNumber() != 0) {
						lastAttribute = attribute;
						found = true;
						break;
					}
				}

				if (found) {
					attributeContext.insertPosition = attributePosition
							.get(lastAttribute.getAttributeKey());
					attributeContext.attributePosition = attributePosition
							.get(lastAttribute.getAttributeKey());
					attributeContext.incrementMultiValueNumber = true;
				} else if (!lastAttribute.isMultiValue()) {
					// The plain field is renumbered as a value and the map is rebuilt; if that
					// creates the requested key, add is cleared so that the existing entry is only
					// edited.
					lastAttribute.incrementMultiValueNumber();
					resetAttributePosition();

					attributeContext.attributePosition = attributePosition
							.get(attributeKey);
					if (attributeContext.attributePosition != null) {
						attributeContext.add = false;
					}
				}

				// With values 4.1 and 4.2, "i 4.5" records 2 here, and addNewAttributes then
				// appends 4.3, 4.4 and 4.5 after 4.2.
				attributeContext.lastMultiValueNumber = lastAttribute
						.getMultiValueNumber();

			} else {
				// The field has no entries, so add is cleared and addNewAttributes does nothing.
				attributeContext.add = false;
			}
		} else {
			attributeContext.incrementMultiValueNumber = true;
		}

		if (attributeContext.attributePosition != null) {
			addAttributeAtExistingPosition();
		} else {
			addNewAttributes(attributeKey);
		}
	}

	/**
	 * For "F.M.S" the anchor is the field's last entry whose value number is M, or else the
	 * field's last entry. A non-sub-value anchor is first renumbered down to the sub-value level.
	 * An existing key is inserted at in place with later sub-values of value M shifted; otherwise
	 * missing values and sub-values are appended after the anchor.
	 */
	private void insertSubValue(String attributeKey) {
		int firstDot = attributeKey.indexOf(".");
		int lastDot = attributeKey.lastIndexOf(".");
		attributeContext.fieldNumber = Integer.valueOf(attributeKey.substring(0,
				firstDot));
		attributeContext.multiValueNumber = Integer.valueOf(attributeKey.substring(
				firstDot + 1, lastDot));
		attributeContext.subValueNumber = Integer.valueOf(attributeKey.substring(
				lastDot + 1, attributeKey.length()));
		attributeContext.attributePosition = attributePosition
				.get(attributeKey);

		if (attributeContext.attributePosition == null) {
			List<ConsoleAttribute> attributes = getAttributeByFieldNumber(attributeContext.fieldNumber);
			if (!attributes.isEmpty()) {
				ConsoleAttribute lastAttribute = attributes
						.get(attributes.size() - 1);

				// The loop keeps going after a match, so the anchor is the last entry of value M,
				// not the first.
				for (ConsoleAttribute attribute : attributes) {
					if (attribute.getMultiValueNumber() == attributeContext.multiValueNumber) {
						lastAttribute = attribute;
					}
				}

				attributeContext.insertPosition = attributePosition
						.get(lastAttribute.getAttributeKey());

				// If renumbering makes the requested key exist, add is cleared so that the entry
				// is only edited.
				if (!lastAttribute.isSubValue()) {
					if (!lastAttribute.isMultiValue()) {
						lastAttribute.incrementMultiValueNumber();
					}

					if (lastAttribute.getMultiValueNumber() == attributeContext.multiValueNumber) {
						lastAttribute.incrementSubValueNumber();
					}

					// The anchor's key changed when it was renumbered, so the map must be rebuilt
					// before the target key is looked up.
					resetAttributePosition();

					attributeContext.attributePosition = attributePosition
							.get(attributeKey);
					if (attributeContext.attributePosition != null) {
						attributeContext.add = false;
					}
				}

				// With 2.2.1 and 2.2.2 present, "i 2.2.4" records value 2 and sub-value 2, and
				// addNewAttributes then adds 2.2.3 and 2.2.4 after 2.2.2.
				attributeContext.lastSubValueNumber = lastAttribute
						.getSubValueNumber();
				attributeContext.lastMultiValueNumber = lastAttribute
						.getMultiValueNumber();

			} else {
				attributeContext.add = false;
			}
		} else {
			attributeContext.incrementSubValueNumber = true;
		}

		if (attributeContext.attributePosition != null) {
			addAttributeAtExistingPosition();
		} else {
			addNewAttributes(attributeKey);
		}
	}

	/**
	 * position is the index stored in the key map. arrayPosition at 0 or above inserts into the
	 * list at that index, and -1 appends. Inserting shifts the indices of later entries, so
	 * callers that insert rebuild the map afterwards.
	 */
	@SuppressWarnings("boxing")
    private void addAttribute(int position, int fieldNumber,
			int multiValueNumber, int subValueNumber, jVar data, int arrayPosition) {

		// The column name is null unless names are shown and available for this field number.
		String fieldName = extractColumnName(fieldNumber);

		ConsoleAttribute attribute = new ConsoleAttribute(fieldNumber,
				multiValueNumber, subValueNumber, data, fieldName,
				maxLineLength, columnMode);

		if (arrayPosition >= 0) {
			recordData.add(arrayPosition, attribute);
		} else {
			recordData.add(attribute);
		}
		// A duplicate key overwrites the map entry, so the map keeps only the latest index for it.
		attributePosition.put(attribute.getAttributeKey(), position);
		manageConsoleDisplay(attribute);
	}

	/**
	 * Widens the margin to fit the key, column name and spacing, and narrows maxLineLength by the
	 * same amount. For key "12.3" with name "AMOUNT", minWidth is 4+6+1+2=13, so a margin of 10
	 * becomes 13 and the line loses 3 characters. The margin never shrinks here.
	 */
	protected void manageConsoleDisplay(ConsoleAttribute attribute) {
		int maxWidth = attribute.getAttributeKey().length() + key_name_space
				+ attribute.getDisplayData().length();

		if (attribute.getFieldName() != null) {
			maxWidth += attribute.getFieldName().length() + name_data_space;
		}

		// In column mode dataMaxLength follows the widest key, name and data seen so far, which
		// updateData uses to decide when to reset the column layout.
		if (maxWidth > dataMaxLength && columnMode) {
			dataMaxLength = maxWidth;
		}

		int minWidth = attribute.getAttributeKey().length()
				+ key_name_space;

		if (attribute.getFieldName() != null) {
			minWidth = attribute.getAttributeKey().length()
					+ attribute.getFieldName().length() + key_name_space
					+ name_data_space;
			// The name column starts just past the longest key seen with a name, at key length
			// plus 1.
			if (colNameStartIndex < attribute.getAttributeKey().length()
					+ key_name_space) {
				colNameStartIndex = attribute.getAttributeKey().length()
						+ key_name_space;
			}
		}

		if (minWidth > margin) {
			final int diff = minWidth - margin;
			margin = minWidth;
			maxLineLength = maxLineLength - diff;
		}
	}

	/**
	 * Inserts an empty entry at the existing target index, pushing the old entry down. It then
	 * renumbers the entries after it by the levels flagged in the context and asks for the new
	 * entry's data. When add is false it only asks for new data for the entry already there.
	 */
	private void addAttributeAtExistingPosition() {
		if (attributeContext.add) {
			addAttribute(attributeContext.attributePosition, attributeContext.fieldNumber,
					attributeContext.multiValueNumber, attributeContext.subValueNumber,
					jVarFactory.get(), attributeContext.attributePosition);

			// Only entries after the new one are renumbered. Sub-values are raised only inside
			// value M, while field numbers are raised for every later entry.
			for (int idx = attributeContext.attributePosition + 1; idx < recordData.size(); idx++) {
				ConsoleAttribute attribute = recordData.get(idx);
				if (attribute.getFieldNumber() == attributeContext.fieldNumber) {
					if (attributeContext.incrementMultiValueNumber) {
						attribute.incrementMultiValueNumber();
					}

					if (attributeContext.incrementSubValueNumber
							&& attribute.getMultiValueNumber() == attributeContext.multiValueNumber) {
						attribute.incrementSubValueNumber();
					}

					if (attributeContext.incrementFieldNumber) {
						attribute.incrementFieldNumber();
					}

				} else if (attributeContext.incrementFieldNumber) {
					attribute.incrementFieldNumber();
				}
			}
			resetAttributePosition();
		}
		// The map was rebuilt above, so the target index now points at the new empty entry.
		refreshAndInsertData(attributeContext.attributePosition);
	}

	/**
	 * Fills the gap between the last numbers found and the target with empty entries at
	 * consecutive indices after insertPosition, then asks for data for the target key if it now
	 * exists. Nothing happens when add is false.
	 */
	private void addNewAttributes(String attributeKey) {

		if (attributeContext.add) {
			if (attributeContext.multiValueNumber != 0
					&& attributeContext.subValueNumber != 0) {

				// With both levels set, the missing whole values before M are added first with
				// sub-value 0, stopping short of M; then sub-values lastSubValueNumber+1 through S
				// are added under value M.
				int insertion = attributeContext.insertPosition;
				int diff = attributeContext.multiValueNumber
						- attributeContext.lastMultiValueNumber;
				if (diff > 0) {
					for (int idx = 1; idx < diff; idx++) {
						insertion++;
						addAttribute(insertion, attributeContext.fieldNumber,
								attributeContext.lastMultiValueNumber + idx, 0,
								jVarFactory.get(), insertion);
					}
				}
				diff = attributeContext.subValueNumber
						- attributeContext.lastSubValueNumber;

				if (diff > 0) {
					for (int idx = 1; idx <= diff; idx++) {
						insertion++;
						addAttribute(insertion, attributeContext.fieldNumber,
								attributeContext.multiValueNumber,
								attributeContext.lastSubValueNumber + idx, jVarFactory.get(),
								insertion);
					}
				}

			} else if (attributeContext.subValueNumber != 0) {
				// Adds sub-values lastSubValueNumber+1 through S directly after the anchor.
				int diff = attributeContext.subValueNumber
						- attributeContext.lastSubValueNumber;

				if (diff > 0) {
					for (int idx = 1; idx <= diff; idx++) {
						addAttribute(attributeContext.insertPosition + idx,
								attributeContext.fieldNumber, attributeContext.multiValueNumber,
								attributeContext.lastSubValueNumber + idx, jVarFactory.get(),
								attributeContext.insertPosition + idx);
					}
				}
			} else if (attributeContext.multiValueNumber != 0) {
				// Adds values lastMultiValueNumber+1 through M directly after the anchor.
				int diff = attributeContext.multiValueNumber
						- attributeContext.lastMultiValueNumber;

				if (diff > 0) {
					for (int idx = 1; idx <= diff; idx++) {
						addAttribute(attributeContext.insertPosition + idx,
								attributeContext.fieldNumber,
								attributeContext.lastMultiValueNumber + idx, 0, jVarFactory.get(),
								attributeContext.insertPosition + idx);
					}
				}
			} else {
				// Adds whole fields lastFieldNumber+1 through F directly after the anchor.
				int diff = attributeContext.fieldNumber
						- attributeContext.lastFieldNumber;
				if (diff > 0) {
					for (int idx = 1; idx <= diff; idx++) {
						addAttribute(attributeContext.insertPosition + idx,
								attributeContext.lastFieldNumber + idx, 0, 0,
								jVarFactory.get(), attributeContext.insertPosition + idx);
					}
				}
			}
			// The indices shifted during the additions, so the map must match the list again
			// before the target key is looked up.
			resetAttributePosition();
			if (attributePosition.get(attributeKey) != null) {
				refreshAndInsertData(attributePosition.get(attributeKey));
			}
		}
	}

	/**
	 * Replaces an entry's text, and flags a line renumbering if its height changed. In column mode
	 * it also flags a column reset when the edit changes the widest data width.
	 */
	protected void updateData(jVar theNewData, int key) {
		ConsoleAttribute data = recordData.get(key);

		data.setDisplayData(theNewData.toString());

		int nbLines = data.computeNbLineForDisplay(maxLineLength, columnMode);

		if (data.getNbLineForDisplay() != nbLines) {
			resetLineNumber = true;// reset number of line for display;
			data.setNbLineForDisplay(nbLines);
		}

		if (columnMode) {
			int saveMaxLength = dataMaxLength;
			manageConsoleDisplay(data);

			if (dataMaxLength != saveMaxLength) {
				resetColNumber = true;// reset number of column for display;
			}
		}
	}

	/**
	 * Builds a fresh record by inserting each entry's text at its field, value and sub-value
	 * numbers in list order, then writes it. A locked record uses writeu and ends the transaction
	 * on a lock-manager store; otherwise write is used. Success makes the new record the base for
	 * cancel and sets SAVED.
	 */
	protected int saveRecord() {
		int retCode;
		jVar updatedR = jVarFactory.get();

		for (ConsoleAttribute data : recordData) {
			jVar fk = jVarFactory.get(data.getDisplayData());
			updatedR = session.jvHelper.INSERT(updatedR, data.getFieldNumber(),
					data.getMultiValueNumber(), data.getSubValueNumber(),
					fk);
		}
		jVar nullStr = jVarFactory.get();
		retCode = 0;
        traceCommand("SAVE", new jVar[] {file, recordKey, updatedR});
		// With no conductor open nothing is written, and retCode stays 0.
		if (jedi != null){
		    if (lock) {
                retCode = jedi.writeu(updatedR, file, recordKey, nullStr, 3);
            	
            	//unlock the record if the database handle locking at transaction level
                if ( jedi.getDta().isDatabaseLockManager() )
                	jedi.transactionEnd(file, 2);

            	
            } else {
                retCode = jedi.write(updatedR, file, recordKey, nullStr, 3);
            }		    
		}

		assert retCode == 0;

		if (retCode == 0) {
			record = updatedR;
			recordStatus = SAVED;
		}
		return retCode;
	}

	/**
	 * Maps success to -3 so that the caller can tell a deleted record apart from a normal return
	 * of 0; a failure returns the conductor's own code.
	 */
	protected int deleteRecord() {
		int retCode;
		jVar nullStr = jVarFactory.get();
		retCode = jedi.delete(file, recordKey, nullStr, 3);
        traceCommand("DELETE", new jVar[] {file, recordKey});
        if (retCode == 0){
			retCode = -3;
		}
		return retCode;
	}

	/**
	 * Removes one entry and closes the numbering gap it leaves. Deleting the only entry of a field
	 * lowers the field number of every later field. Deleting a value lowers the later values of
	 * that field, so with 5.1, 5.2 and 5.3, deleting 5.2 renumbers 5.3 as 5.2. Deleting a
	 * sub-value lowers the later sub-values of its value.
	 */
	private void deleteAttribute(int position) {
		final ConsoleAttribute attribute = recordData.get(position);

		boolean updateField = true;
		boolean updateVM = false;

		// updateField stays true only if the entry is at index 0 or starts its field. updateVM
		// becomes true when the entry starts its value and the next entry belongs to another
		// value, that is, when it is the value's only entry.
		if (position > 0) {
			if (recordData.get(position - 1).getFieldNumber() == attribute
					.getFieldNumber()) {
				updateField = false;
				if (recordData.get(position - 1).getMultiValueNumber() != attribute
						.getMultiValueNumber()) {
					updateVM = true;

					if (recordData.size() > position + 1
							&& recordData.get(position + 1)
									.getMultiValueNumber() == attribute
									.getMultiValueNumber()) {
						updateVM = false;
					}
				}
			}
		}

		// The neighbours were examined before removal, because removal changes which entry sits at
		// position + 1.
		recordData.remove(position);
		boolean found = false;
		for (int idx = position; idx < recordData.size(); idx++) {
			final ConsoleAttribute data = recordData.get(idx);
			if (data.getFieldNumber() == attribute.getFieldNumber()) {
				found = true;
				if (attribute.isSubValue() && data.isSubValue()
						&& attribute.getMultiValueNumber() == data
								.getMultiValueNumber()) {
					data.decrementSubValueNumber();
				}

				if (attribute.isSubValue() && updateVM) {
					data.decrementMultiValueNumber();
				}

				if (!attribute.isSubValue() && data.isMultiValue()) {
					data.decrementMultiValueNumber();
				}
			}

			// Field numbers are lowered only until another entry of the same field is found; if
			// the field still has entries, later fields keep their numbers.
			if (!found && updateField) {
				data.decrementFieldNumber();
			}
		}
	}

	/**
	 * Redraws everything with the line and column layout reset, puts the cursor on the entry's
	 * data column and reads the new value. The status is WAITING during input and PENDING
	 * afterwards.
	 */
	protected void refreshAndInsertData(int key) {
		recordStatus = WAITING;
		resetLineNumber = true;
		resetColNumber = true;
		clearConsole();
		displayRecords();
		setCursorAt(key, margin + 1);
		updateData(inputData(), key);
		recordStatus = PENDING;
	}

	/**
	 * Rebuilds the map from scratch so that each key points at its current list index; it is
	 * required after any insert, delete or renumbering.
	 */
	private void resetAttributePosition() {
		attributePosition.clear();

		for (int idx = 0; idx < recordData.size(); idx++) {
			final ConsoleAttribute attribute = recordData.get(idx);
			attributePosition.put(attribute.getAttributeKey(), idx);
		}
	}

	/**
	 * Returns the field's entries in list order, so index 0 is its first entry and the last index
	 * its last; the list is empty when the field is absent.
	 */
	protected List<ConsoleAttribute> getAttributeByFieldNumber(
			int fieldNumber) {
		final List<ConsoleAttribute> attributeByField = new ArrayList<ConsoleAttribute>();
		for (final ConsoleAttribute data : recordData) {
			if (data.getFieldNumber() == fieldNumber) {
				attributeByField.add(data);
			}
		}

		return attributeByField;
	}

	protected void displayHelp() {
		clearConsole();
		displayFooter();
		CRT(jVarFactory.get("Type {line number}     to edit the record at specified line, i.e. 1.1 for VM"), true);
		CRT(jVarFactory.get("Type i {line number}   to insert a record at specified line, i.e. i 1.1.1 for SM"), true);
		CRT(jVarFactory.get("Type d {line number}   to delete the record at the specified line"), true);
		CRT(jVarFactory.get("Type r                 to reload data"), true);
		CRT(jVarFactory.get("Type d                 to delete the whole record"), true);
		CRT(jVarFactory.get("Type f                 to go forward to next page"), true);
		CRT(jVarFactory.get("Type b                 to go backward to previous page"), true);
		CRT(jVarFactory.get("Type cm                to enable / disable column mode"), true);
		CRT(jVarFactory.get("Type cn                to display / hide column names if available"), true);
		CRT(jVarFactory.get("Type sl                to scroll left in column mode"), true);
		CRT(jVarFactory.get("Type sr                to scroll right in column mode"), true);
		CRT(jVarFactory.get("Type c                 to cancel modifications"), true);
		CRT(jVarFactory.get("Type s                 to save modifications"), true);
		CRT(jVarFactory.get("Type x                 to exit"), true);
		displayFooter();
		prompt("Type enter to exit help");
		inputData();
		// Clears the parent's help flag once the user presses Enter.
		this.displayHelp = false;
	}

	/**
	 * Printed to stdout, while the key prompt and error messages go to stderr.
	 */
	public static void usage() {
	    System.out.println("JED");
        System.out.println("Commands supported:");
        System.out.println("\tJED <<-cf propertiesFile(optional)>> <<-l records per page(optional)>> <<-help show help>> <<-cn display column names (optional)>>");
        System.out.println("\t\t<<DICT (optional)>> <<VOCFILENAME>> <<RECORDID>> <<(optional)LOCK=(Y|N)>>");
	}

	private void initAttributeContext() {
		if (attributeContext == null) {
			attributeContext = new AttributeContext();
		} else {
			attributeContext.reset();
		}
	}

	/**
	 * Returns the name of this field's column with its numeric prefix and XX markers removed, or
	 * null when names are off or none exists for the field. Text that matches none of the patterns
	 * is returned trimmed but otherwise as it is.
	 */
	private String extractColumnName(int fieldNumber) {
		if (this.displayColumnNames && columnNames != null) {
			jVar fieldName = columnNames.aGet(new int[] { fieldNumber });
			if (fieldName != null) {
				String colName = fieldName.toString().trim();
				final Matcher matcher = svPatttern.matcher(colName);
				if (matcher.matches()) {
					colName = matcher.group(svPatternColNameGroup);
				} else {
					final Matcher matcherMV = mvPatttern.matcher(colName);
					if (matcherMV.matches()) {
						colName = matcherMV.group(mvPatternColNameGroup);
					} else {
						final Matcher matcherFM = fmPatttern.matcher(colName);
						if (matcherFM.matches()) {
							colName = matcherFM.group(fmPatternColNameGroup);
						}
					}
				}
				return colName;
			}
		}
		return null;
	}

	/**
	 * Applies each "key=data;" pair of the script command in turn, then saves once if anything
	 * changed. Pairs that do not match scriptPattern are skipped.
	 */
	protected void scriptIt() {
		// Splitting on ";" and appending it back lets each pair match alone, which means the data
		// of a pair cannot itself contain ";".
		final StringTokenizer tokenizer = new StringTokenizer(command, ";");
		boolean updated = false;
		while (tokenizer.hasMoreTokens()) {
			final Matcher matcher = scriptPattern.matcher(tokenizer
					.nextToken()
					+ ";");
			if (matcher.matches()) {
				String attributeKey = matcher
						.group(scriptPatternFieldGroup);
				// The key is rebuilt from the captured pieces, so "3.2.1=X;" gives "3" + ".2" +
				// ".1".
				if (matcher.group(scriptPatternVMGroup) != null) {
					attributeKey = attributeKey.concat(matcher
							.group(scriptPatternVMGroup));
					if (matcher.group(scriptPatternSVGroup) != null) {
						attributeKey = attributeKey.concat(matcher
								.group(scriptPatternSVGroup));
					}
				}
				String data = matcher
						.group(scriptPatternDataGroup);
				final Integer pos = attributePosition.get(attributeKey);

				// An existing entry only has its text replaced; layout is not recomputed, because
				// the record is saved rather than shown.
				if (pos != null) {
					recordData.get(pos).setDisplayData(data);
					updated = true;
					continue;
				}

				if (data != null) {
					initAttributeContext();

					if (attributeKey.matches("\\d*")) {
						attributeContext.fieldNumber = Integer
								.valueOf(attributeKey);

					} else if (attributeKey.matches("\\d*\\.\\d*")) {
						final int dot = attributeKey.indexOf(".");
						attributeContext.fieldNumber = Integer
								.valueOf(attributeKey.substring(0, dot));
						attributeContext.multiValueNumber = Integer
								.valueOf(attributeKey.substring(dot + 1,
										attributeKey.length()));
					} else if (attributeKey
							.matches("\\d*\\.\\d*\\.\\d*")) {
						final int dot = attributeKey.indexOf(".");
						final int lastDot = attributeKey
								.lastIndexOf(".");
						attributeContext.fieldNumber = Integer
								.valueOf(attributeKey.substring(0, dot));
						attributeContext.multiValueNumber = Integer
								.valueOf(attributeKey.substring(dot + 1,
										lastDot));
						attributeContext.subValueNumber = Integer
								.valueOf(attributeKey.substring(
										lastDot + 1, attributeKey
												.length()));
					}

					// After the reset this is always null, so the new entry is appended to the end
					// of the list.
					if (attributeContext.attributePosition == null) {
						attributeContext.attributePosition = 0;
					}

					addAttribute(attributeContext.attributePosition,
							attributeContext.fieldNumber,
							attributeContext.multiValueNumber,
							attributeContext.subValueNumber,
							jVarFactory.get(data), -1);

					// Once the new entry is in place, every entry carrying this key gets the data,
					// and the record is marked for saving.
					if (attributePosition.get(attributeKey) != null) {
						for (ConsoleAttribute attribute : recordData) {
							if (attribute.getAttributeKey().equals(
									attributeKey)) {
								attribute.setDisplayData(data);
								updated = true;
							}
						}
					}
				}
			}
		}
		// A single save writes all pairs together; if no pair matched, nothing is written.
		if (updated) {
			saveRecord();
		}
	}

	/**
	 * Unless the session is shut down on exit, the lock-manager transaction is aborted and the
	 * record lock released before the parent's exit runs.
	 */
	@Override
	public int exit() {
		if (!shutDownSessionOnExit) {
            if ( jedi.getDta().isDatabaseLockManager() )
            	jedi.transactionAbort(file, 2);

            // Releases the lock on this record key, taken by readu when LOCK=Y was given.
            jedi.release(file, recordKey, 0);
        }
		return super.exit();
	}

    private void traceCommand(String command, jVar[] params) {
        if (sb == null) {
            sb = new StringBuilder();
        }
        // The builder is emptied first because it is shared between calls.
        sb.delete(0, sb.length());
        sb.append("JED");
        sb.append(" ");
        sb.append(command);
        for (jVar param : params) {
            if (param != null) {
                sb.append(" ");
                sb.append(param);
            }
        }

        // The user name is put in the MDC before logging so that the log line can carry it; when
        // no user is set, it is not put.
        if (user != null) {
            MDC.put("userName", user.getUserName());
        }
        logger.info(sb.toString());
    }
}
