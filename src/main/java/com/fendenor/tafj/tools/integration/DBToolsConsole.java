/*
 * Runs a database console, either interactive or scripted. Each input line is first resolved
 * through history recall, a mode prefix or an alias, then handleSpecificCommand routes it to a
 * built-in action or to a command object wrapped in DBToolsAbstractCommand. callExternalCommand
 * runs that wrapper with the session, log and script settings, and the returned rows fill the
 * shared results list, which initDataDisplay turns into padded ConsoleAttribute lines for the
 * inherited paging display. The mode set by one line decides how the next bare line is routed and
 * what the header shows. Aliases, history and display settings are read from a properties file in
 * the user home on init and written back on exit only when they changed.
 */
package com.fendenor.tafj.tools.integration;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IDBToolsConsole;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.tools.integration.command.ChangeTableTypeCommand;
import com.fendenor.tafj.tools.integration.command.DBCheckCommand;
import com.fendenor.tafj.tools.integration.command.DBToolsAbstractCommand;
import com.fendenor.tafj.tools.integration.command.DBToolsHelpCommand;
import com.fendenor.tafj.tools.integration.command.JQL2SQLCommand;
import com.fendenor.tafj.tools.integration.command.MoveTableSchemaCommand;
import com.fendenor.tafj.tools.integration.command.OFSCommand;
import com.fendenor.tafj.tools.integration.command.ReleaseLocksCommand;
import com.fendenor.tafj.tools.integration.command.SQLCommand;
import com.fendenor.tafj.tools.integration.command.SetUpCommand;
import com.fendenor.tafj.tools.integration.command.ShowItemLocksCommand;
import com.fendenor.tafj.tools.integration.command.StatCommand;
import com.fendenor.tafj.tools.integration.command.TQLCommand;
import com.fendenor.tafj.tools.integration.command.TableExtractorCommand;
import com.fendenor.tafj.tools.integration.command.TableLoaderCommand;
import com.fendenor.tafj.tools.integration.command.TempReleaseCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements IDBToolsConsole so command objects given this console through setParentConsole can
 * read its fetch limit, display and separator settings.
 */
public class DBToolsConsole extends AbstractConsole implements IDBToolsConsole
{
	/**
	 * Rows from the last command, header row first. It is cleared and refilled by
	 * callExternalCommand, loadHistory, loadAliases or extractDBToolsException, then laid out by
	 * initDataDisplay.
	 */
	private List<IDBToolsResult> results = new ArrayList<IDBToolsResult>();

	/**
	 * Created lazily by getSetUpCommand and reused, so each numbered setup edit and the redisplay
	 * that follows act on the same object.
	 */
	private SetUpCommand setUpCmd;/*DBTools instance*/
	private DBToolsHelpCommand helpCmd;/*DBTools instance*/

	/**
	 * Alias name to command text. The TreeMap keeps the aliases listing sorted by name; it is
	 * created in init, so init must run before any line is dispatched.
	 */
	protected SortedMap<String, String> aliases;
	/**
	 * Most recent command at index 0, so hN recalls get(N-1). SQL and JQL lines are stored with
	 * their mode prefix.
	 */
	protected List<String> history;

	/**
	 * Replaced by Integer.MAX_VALUE in script mode before SQL and JQL commands run; otherwise read
	 * from and saved to the configuration file.
	 */
	private int fetchFirst = 200; /*max rows retrieved by SQL and JQL commands*/
	/**
	 * The widest value per column index across all rows of the last result, rebuilt by
	 * initDataDisplay. It drives cell padding and the width of a held first column.
	 */
	private int[] colMaxWidth; /*Big array...size of the number of column */
	/**
	 * Raw column values of each result row, keyed by row index, kept so initSpecificDisplay can
	 * pad every cell once the final widths are known.
	 */
	private Map<Integer, List<String>> splitRecords;

	/*configuration read from the user home*/
	private Properties propertiesRead = null;

	/**
	 * Set just before an alias expansion re-enters handleSpecificCommand, so an expanded line that
	 * matches nothing is not looked up as an alias a second time.
	 */
	private boolean recursiveCall = false;
	private boolean showLongName = false;
	private boolean showPageNumber = true;
	/**
	 * When true and auto-commit is off, exit asks for confirmation and rolls back on Y.
	 */
	private boolean showExitWarning = false;
	/*Datas columns will be displayed instead of comma separated values if true*/
	private boolean columnDisplay = true;
	/**
	 * Prepended to OFS lines that do not start with a <SOURCE> marker.
	 */
	private String ofsSource = "GCS";
	private String responseSeparator = ",";

	/*specific attribute*/
	private String sessionShortName;
	/**
	 * Prompt texts built by parseURL, each ending with '>'. The long form resolves a loopback host
	 * to its address and adds the port.
	 */
	private String sessionLongName;

	/*mode*/
	private int currentMode;

	/*Constants*/
	private static final String consoleName = "DBTools";
	private static final String userHomeDir = "user.home";
	private static final String configurationFile = ".TAFJ_DBTools";
	private static final String alias_prefix = "alias";
	private static final String history_prefix = "history";
	private static final String SQL_prefix = "SQL ";
	private static final String JQL_prefix = "JQL ";
	private static final String OFS_prefix = "OFS ";
	private static final String DBCHECK_prefix = "DBCHECK ";
	private static final String defaultLogFileName = "DBToolsLog";

	/**
	 * Static, so a value loaded from the configuration or set through setMaxHistorySize applies to
	 * every instance in the JVM.
	 */
	private static int maxHistorySize = 10;

	//Mode
	private static final int helpMode = 0;
	/**
	 * Mode values index textForMode, so both lists must keep the same order. currentMode -1 means
	 * no mode and blanks that slot of the header.
	 */
	private static final int sqlMode = 1;
	private static final int jqlMode = 2;
	private static final int showLocksMode = 3;
	private static final int releaseLocksMode = 4;
	private static final int extractTableMode = 5;
	private static final int loadDataMode = 6;
	private static final int statMode = 7;
	private static final int historyMode = 8;
	private static final int aliasMode = 9;
	private static final int setupMode = 10;
	private static final int jql2sqlMode = 11;
	private static final int ofsMode = 12;
	private static final int dbCheckMode = 13;
	private static final int changeTableTypeMode = 14;
	private static final int moveTableMode = 15;

	/*mode header*/
	private static final String[] textForMode = {
			"     HELP    ",
			"     SQL     ",
			"     JQL     ",
			"  SHOW LOCKS ",
			"RELEASE LOCKS",
			"EXTRACT TABLE",
			"  LOAD DATA  ",
			"   DB STAT   ",
			"   HISTORY   ",
			"   ALIASES   ",
			"    SETUP   ",
			"   JQL2SQL  ",
			"     OFS     ",
			"   DBCHECK   ",
			"CHANGE-TABLETYPE",
			"MOVE-TABLE"
	};

	/**
	 * Tokenizes a command line into runs of characters that are neither whitespace nor quotes, or
	 * whole double- or single-quoted strings with their quotes kept. For example, LOAD-DATA "my
	 * file" x gives LOAD-DATA, "my file" and x.
	 */
	private static final Pattern regex = Pattern.compile("[^\\s\"']+|\"[^\"]*\"|'[^']*'");

	/* see AbstractConsole for description */
	protected boolean holdFirstLine = false;
	/**
	 * Both flags are toggled by the hc and hl commands, set together by holdFixedData before SQL
	 * commands and cleared together by unholdFixedData when help is shown.
	 */
	protected boolean holdFirstColumn = false;

	/* Supported commands */
	private static final String _command_SQL_mode = "SQL";
	private static final String _command_JQL_mode = "JQL";
	private static final String _command_JQL2SQL_mode = "JQL2SQL";
	private static final String _command_DB_CHECK = "DBCHECK";
	private static final String _command_OFS_mode = "OFS";

	/**
	 * Starts a JedConsole on the same session, with the remaining words as its arguments.
	 */
	private static final String _command_JED = "JED";

	/* DBtools functionality */
	private static final String _command_EXTRACT_TABLE = "EXTRACT-TABLE";
	private static final String _command_LOAD_DATA = "LOAD-DATA";
	private static final String _command_CHANGE_TABLETYPE="CHANGE-TABLETYPE";
	private static final String _command_MOVE_TABLE = "MOVE-TABLE";
	private static final String _command_STAT = "STAT";
	private static final String _command_SHOW_LOCKS = "LOCKS";
	private static final String _command_RELEASE_LOCKS = "RELEASE";
	private static final String _command_TEMP_RELEASE = "TEMP-RELEASE";
	private static final String _command_setup = "setup";
	private static final String _command_alias = "alias";
	private static final String _command_unalias = "unalias";
	private static final String _command_aliases = "aliases";
	private static final String _command_history = "history";
	private static final String _command_clear_history = "clear-history";

	private static final String _command_hold_column = "hc";
	private static final String _command_hold_line = "hl";

	/**
	 * Must match the whole line: h3 recalls the third most recent command, but h3x does not match.
	 */
	private static final Pattern historyPattern = Pattern.compile("(h\\d+)");

	/*commands for @see TQLCommand*/
	private static final String _command_create_file = "CREATE-FILE";
	private static final String _command_delete_file = "DELETE-FILE";
	private static final String _command_clear_file = "CLEAR-FILE";
	private static final String _command_create_view = "CREATE-VIEW";
	/**
	 * DELETE is also in the SQL list. The current mode decides which command runs it, because the
	 * TQL branch requires JQL mode and the SQL branch requires SQL mode.
	 */
	private static final String _command_delete_record = "DELETE";

	/*commands for @see SQLCommand*/
	private static final String _command_select = "SELECT";
	private static final String _command_insert = "INSERT";
	private static final String _command_update = "UPDATE";
	private static final String _command_delete = "DELETE";
	private static final String _command_create = "CREATE";
	private static final String _command_alter = "ALTER";
	private static final String _command_drop = "DROP";
	private static final String _command_commit = "COMMIT";
	private static final String _command_rollback = "ROLLBACK";
	private static final String _command_describe = "DESCRIBE";
	private static final String _command_truncate = "TRUNCATE";
	private static final String _command_listExtIndex = "LIST-EXTINDEX";

	/*commands for @see DBCheckCommand*/
	public static final String _command_check_numerics = "CHECK NUMERICS";
	public static final String _command_check_length = "CHECK LENGTH";
	/**
	 * Matched as prefixes of the upper-cased line by isDBCheckCommand, so trailing table names or
	 * options are allowed.
	 */
	public static final String _command_check_missing_table = "CHECK MISSING TABLE";

	/**
	 * Initialises the platform with the arguments and the DATABASE context, then hands the same
	 * arguments to doIt on a console bound to a new session.
	 */
	public static void main(String[] args)
	{
		TAFJSystem.init(args, "DATABASE");
		new DBToolsConsole(new jSession()).doIt(args);
	}

	/**
	 * Marks the session as a DBTools context. The assertions run only when assertions are enabled,
	 * so without them neither a null session nor a missing connection is checked here.
	 */
	public DBToolsConsole(jSession session)
	{
		assert session != null;
		this.session = session;
		this.session.setDBToolsContext(true);
		/*get the connection to validate it*/
		assert session.getDB().getConductor().getConnection() != null;
	}

	/**
	 * Switches the inherited display to column mode and creates the alias and history stores
	 * before any parsing. Outside script mode it then loads the saved configuration, builds the
	 * prompt from the connection URL (or from the temn.tafj.jdbc.url property when there is no
	 * connection), and either runs the command given on the command line or requests help.
	 */
	@Override
	public String[] init(String[] args)
	{
		columnMode = true;
		// The margin is folded into maxLineLength before being zeroed, so the total width is
		// unchanged; reversing these two lines would add zero and lose the margin.
		maxLineLength += margin;
		margin = 0;

		aliases = new TreeMap<String, String>();
		history = new ArrayList<String>(maxHistorySize);

		/*Arguments containing '^^' are converted to their DB file name form*/
		if (args != null && args.length > 0)
		{
			for(int index=0;index<args.length;index++)
			{
				if(args[index].toString().contains("^^"))
				{
					args[index]=BasicConvert.convertFileNameUDFiletoDB(args[index].toString());
				}
			}
		}

		// The parent's parseCommonParameters runs first, and parseParameters joins whatever it
		// returns into command.
		String[] userParameters = parseParameters(parseCommonParameters(args));

		if (!scriptMode)
		{
			loadConfiguration();

			// The prompt is only built when no name exists yet.
			if (sessionShortName == null)
			{
				String url;
				T24JDBCConnection connection = this.getConnection();
				if(null != connection)
				{
					url = connection.getURL();
				}
				else
				{
					url = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.url", "");
				}

				parseURL(url);
				// parseURL assigns both names on success and in its catch, so neither is null when
				// '>' is appended.
				sessionShortName += ">";
				sessionLongName += ">";
			}

			// An empty command means no words were left on the command line.
			if (!command.equals(""))
			{
				handleSpecificCommand(command);
			}
			else
			{
				displayHelp = true;
			}
		}
		return userParameters;

	}

	/**
	 * Joins the arguments with single spaces into command; for example {SQL, SELECT, *} gives "SQL
	 * SELECT *". The array itself is returned unchanged.
	 */
	protected String[] parseParameters(String[] args)
	{
		StringBuilder commandBuilder = new StringBuilder();

		for (String input : args)
		{
			commandBuilder.append(input).append(" ");
		}

		command = commandBuilder.toString().trim();

		return args;
	}

	protected void parseURL(String url)
	{
		StringBuilder builder = new StringBuilder();
		StringBuilder longNameBuilder = new StringBuilder();

		try
		{
			builder.append(session.getDB().getAccountName()).append("@");
			longNameBuilder.append(builder.toString());

			int indexOfDB = 0;
			String host = null;
			String port = null;
			String dbName = null;

			// In URLs containing '@' the host follows it directly, and '@//' skips two more
			// characters. URLs with a (HOST ...) part are read by named parameter instead, and the
			// positional parsing below is skipped.
			if (url.indexOf('@') != -1)
			{
				indexOfDB = url.indexOf('@');

				if ( url.contains("(HOST") )
				{
					host = Util.extractParameter(url, "(HOST", ')');
					port = Util.extractParameter(url, "(PORT", ')');
					dbName = Util.extractParameter(url, "(SERVICE_NAME", ')');
				}
				else
				{
					if ( url.contains("@//") )
					{
						indexOfDB = indexOfDB + 2;
					}
				}
			}
			else if (url.indexOf(":/") != -1)
			{
				// For ':/' the index ends on the slash and for '://' on the second slash, so the
				// host always starts at indexOfDB + 1.
				indexOfDB = url.indexOf(":/");

				if ( url.charAt(indexOfDB + 1) == "/".charAt(0) )
				{
					indexOfDB += 1;
				}

				indexOfDB += 1;
			}

			if ( host == null )
			{
				int indexColon = url.indexOf(':', indexOfDB + 1);
				int indexSlash = url.indexOf('/', indexOfDB + 1);
				if (indexColon != -1)
				{
					host = url.substring(indexOfDB + 1, indexColon);

					// When no '/' follows the host, the port ends at the next ':' or, failing
					// that, at the next ';'.
					if (indexSlash == -1)
					{
						indexSlash = url.indexOf(':', indexColon + 1);
					}
					if (indexSlash == -1)
					{
						indexSlash = url.indexOf(';', indexColon + 1);
					}

					if (indexSlash != -1)
					{
						port = url.substring(indexColon + 1, indexSlash);

						dbName = url.substring(indexSlash + 1);

						// When the remainder contains a databaseName parameter, the name is
						// narrowed to it through Util.extractParameter with ';' as the end mark.
						if ( dbName.contains("databaseName") )
						{
							dbName = Util.extractParameter(dbName, "databaseName", ';');
						}

						int indexSemi = -1;
						// Any ';' options still left after the name are cut off through
						// Util.extractParameter with an empty key.
						if ((indexSemi = dbName.indexOf(";")) > 0)
						{
							dbName = Util.extractParameter(dbName, "", ';');
						}
					}
					else
					{
						port = url.substring(indexColon + 1);
					}
				}
				else
				{
					// With no ':' after the host start, the rest of the URL is the host, cut at
					// ';'. Unless the URL contains tcp, it is also reduced to its last '/' or '\'
					// segment, so a file path keeps only its final name.
					host = url.substring(indexOfDB + 1);

					if (host.indexOf(';') != -1)
					{
						host = host.substring(0, host.indexOf(';'));
					}

					if ( !url.contains("tcp") )
					{
						if (host.indexOf('/') != -1)
						{
							host = host.substring(host.lastIndexOf('/') + 1);
						}
						if (host.indexOf('\\') != -1)
						{
							host = host.substring(host.lastIndexOf('\\') + 1);
						}
					}
				}
			}

			if ( host != null )
			{
				String hostAddress = null;

				// Only a loopback name is resolved to this machine's address, and only for the
				// long name; if the lookup fails, the name stays as written.
				if (host.equals("localhost") || host.equals("127.0.0.1"))
				{
					try
					{
						hostAddress = InetAddress.getLocalHost().getHostAddress();
					}
					catch (UnknownHostException e1)
					{
						//ignore this exception
					}
				}

				// Boolean.parseBoolean treats a missing or non-true property as false, so by
				// default the names show no host and no port.
				boolean displayHost = Boolean.parseBoolean(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.DBTOOLS_DISPLAY_HOST_PORT));

				if ( displayHost )
				{
					if (hostAddress != null)
					{
						longNameBuilder.append(hostAddress);
					}
					else
					{
						longNameBuilder.append(host);
					}
					builder.append(host);
					if ( port != null )
					{
						longNameBuilder.append(":").append(port);
					}
				}

				// The ':' before the database name is added only when a host was written in front
				// of it.
				if ( dbName != null )
				{
					if ( displayHost )
					{
						builder.append(":");
						longNameBuilder.append(":");
					}

					builder.append(dbName);
					longNameBuilder.append(dbName);
				}
				else
				{
					// With no database name and host display off, a host containing '/'
					// contributes the part after its first '/'. A URL containing h2 contributes
					// the host itself. Otherwise only account@ remains.
					if ( !displayHost )
					{
						if ( host.contains("/") )
						{
							builder.append(host.substring(host.indexOf("/") + 1));
							longNameBuilder.append(host.substring(host.indexOf("/") + 1));
						}
						else if ( url.contains("h2") )
						{
							builder.append(host);
							longNameBuilder.append(host);
						}
					}
				}
			}

			sessionShortName = builder.toString();
			sessionLongName = longNameBuilder.toString();
		}
		catch(Exception e)
		{
			/*keep what has been built so far*/
			sessionShortName = builder.toString();
			sessionLongName = longNameBuilder.toString();
		}
	}

	/**
	 * showLongName comes from the configuration file or from setShowLongName.
	 */
	@Override
	protected String getPrompt()
	{
		if (showLongName)
		{
			return sessionLongName;
		}

		return sessionShortName;
	}

	/**
	 * Central dispatcher. It resolves hN recall and mode prefixes, then takes the first branch
	 * whose test matches, so the order of the tests matters. Mode words only switch currentMode.
	 * Bare lines are routed by currentMode to the TQL, SQL, DB check or OFS commands, and whatever
	 * is left is tried as an alias. The returned status is always 0.
	 */
	@Override
	protected int handleSpecificCommand(String command)
	{
		//local variable
		int exitStatus = 0;
		this.command = command;

		if ( historyPattern.matcher(this.command).matches() )
		{
			int historyPosition = Integer.valueOf(this.command.substring(1));
			// A recalled line keeps its stored SQL or JQL prefix, so setModeAndExtractCommand
			// restores the mode it ran in. An out-of-range number such as h0 or h12 with ten
			// entries leaves the line as typed.
			if ( historyPosition > 0 && history.size() >= historyPosition )
			{
				//retrieve history command
				this.command = history.get(historyPosition - 1);
			}
		}
		/*extract the current selected mode*/
		setModeAndExtractCommand();

		/*Edit the setup*/
		/*extract the number*/
		Integer recordNumber = null;
		// This parses the line as passed in, not the prefix-stripped field, so a non-numeric line
		// leaves recordNumber null.
		try{recordNumber = Integer.valueOf(command);}catch(NumberFormatException e){}

		// In setup mode, a bare number N from 1 to the row count edits row N. The row is
		// bracketed, the cursor is placed one column past where displayRecord starts the value,
		// the typed input goes to SetUpCommand.updateData, and the setup list is shown again.
		if (currentMode == setupMode && recordNumber != null && recordNumber > 0 && recordNumber <= recordData.size())
		{
			ConsoleAttribute record = recordData.get(recordNumber - 1);
			/*Put the entire record into bracket*/
			record.putIntoBracket();
			/*Position the cursor accordingly*/
			setCursorAt(recordNumber - 1, SetUpCommand.FIELD_NAME_MAX_LENGTH + 5 + 1 + "    ".length());
			jVar inputVar = inputData();
			getSetUpCommand().updateData(inputVar, record.getFieldName());
			/*Show the list again with updated values*/
			handleSpecificCommand("setup");
		}
		else if (this.command.equals(_command_SQL_mode))
		{
			// Leaving setup clears its rows, because recordData there holds field/value pairs that
			// the other modes do not lay out.
			if (currentMode == setupMode)
			{
				recordData.clear();
			}
			currentMode = sqlMode;
		}
		else if (this.command.equals(_command_JQL_mode))
		{
			if (currentMode == setupMode)
			{
				recordData.clear();
			}
			currentMode = jqlMode;
		}
		else if (this.command.equals(_command_OFS_mode))
		{
			if (currentMode == setupMode)
			{
				recordData.clear();
			}
			currentMode = ofsMode;
		}
		else if (this.command.equals(_command_DB_CHECK))
		{
			if (currentMode == setupMode)
			{
				recordData.clear();
			}
			currentMode = dbCheckMode;
		}
		else if (this.command.equals(_command_aliases))
		{
			// Rebuilds results from the alias map; aliases are shown sorted by name.
			currentMode = aliasMode;
			recursiveCall = false;
			loadAliases();
			initDataDisplay();
		}
		else if (this.command.equals(_command_history))
		{
			currentMode = historyMode;
			recursiveCall = false;
			loadHistory();
			initDataDisplay();
		}
		else if (this.command.equals(_command_clear_history))
		{
			// Empties history and shows the list with only its header row; currentMode stays as it
			// was.
			history.clear();
			recursiveCall = false;
			loadHistory();
			initDataDisplay();
		}
		else if (this.command.equals(_command_hold_column))
		{
			// hc toggles freezing the first column; holdFirstColumn recomputes column paging
			// before the redraw.
			holdFirstColumn = !holdFirstColumn;
			holdFirstColumn();
			displayRecords();
		}
		else if (this.command.equals(_command_hold_line))
		{
			holdFirstLine = !holdFirstLine;
			holdFirstLine();
			displayRecords();
		}
		else if (this.command.equalsIgnoreCase(_command_setup))
		{
			currentMode = setupMode;
			callExternalCommand(new DBToolsAbstractCommand(getSetUpCommand(), user), true);
		}
		else if (this.command.startsWith(_command_alias))
		{
			// The prefix test would also match aliases, but that word is caught by an earlier
			// branch. The syntax is alias NAME WORDS..., and the words are rejoined with single
			// spaces. An existing name is reported and not overwritten.
			StringTokenizer st = new StringTokenizer(this.command);
			if (st.countTokens() < 3)
			{
				System.err.println("Syntax error");
			}
			else
			{
				st.nextToken(); /*trash alias*/

				String aliasName = st.nextToken();

				if (aliases.get(aliasName) != null)
				{
					System.err.println("Alias already registered");
				}
				else
				{
					StringBuilder builder = new StringBuilder();
					while (st.hasMoreTokens())
					{
						builder.append(st.nextToken()).append(" ");
					}
					aliases.put(aliasName, builder.toString().trim());
				}

			}

			recursiveCall = false;
		}
		else if (this.command.startsWith(_command_unalias))
		{
			// -1 leaves the mode slot of the header blank.
			currentMode = -1;

			// Exactly one name must follow unalias; the trimmed text after the keyword is the key
			// removed.
			StringTokenizer st = new StringTokenizer(this.command);
			if (st.countTokens() != 2)
			{
				System.err.println("Syntax error");
			}
			else
			{
				String aliasName = this.command.substring(_command_unalias.length()).trim();
				if (aliases.get(aliasName) != null)
				{
					aliases.remove(aliasName);
				}
				else
				{
					System.err.println("Alias not registered");
				}

			}
			recursiveCall = false;
		}
		else if (this.command.startsWith(_command_JED))
		{
			currentMode = -1;
			// The full JED line is recorded before the keyword is stripped. The rest is split on
			// single spaces into the editor's arguments.
			addCommandToHistory(this.command);

			this.command = this.command.substring(_command_JED.length()).trim();
			String[] args = new String[0];
			if (this.command.length() != 0)
			{
				args = this.command.split(" ");
			}

			JedConsole jedConsole = new JedConsole(session);
			// The editor gets this console's attributes through cloneAttributes, and
			// shutDownSessionOnExit is cleared so the shared session stays open after it exits.
			jedConsole.cloneAttributes(this);

			/*keep the same session*/
			jedConsole.shutDownSessionOnExit = false;

			try {
				jedConsole.doIt(args);
			} catch (DBToolsException dtx) {
				// A DBToolsException is shown as a one-row result. An IllegalArgumentException is
				// dropped and the console carries on.
				extractDBToolsException(dtx);
			} catch (IllegalArgumentException iax) {
				/*ignore it*/
			}

			recursiveCall = false;
		}
		else if (currentMode == jqlMode && isTQLCommand(this.command))
		{
			// TQL commands run only in JQL mode. Passing false keeps the command word in the
			// arguments, for example COUNT F gives {COUNT, F}.
			TQLCommand tqlCmd = new TQLCommand();
			tqlCmd.setParentConsole(this);

			DBToolsAbstractCommand dbToolsCommand = new DBToolsAbstractCommand(tqlCmd, user);
			if (scriptMode)
			{
				/*No limit*/
				fetchFirst = Integer.MAX_VALUE;
			}
			callExternalCommand(dbToolsCommand, false);
		}
		else if (currentMode == sqlMode && isSQLCommand(this.command) && getConnection() != null)
		{
			/*we could have click a cell*/
			/*avoid all columns to jump because of sqlCommand behaviour*/
			holdFixedData();
			// holdFixedData has just set both hold flags, so initDataDisplay freezes the header
			// row and first column of the result. In script mode the commit mode follows
			// scriptMode and there is no row limit.
			SQLCommand sqlCmd = new SQLCommand();
			sqlCmd.setParentConsole(this);

			DBToolsAbstractCommand dbToolsCommand = new DBToolsAbstractCommand(sqlCmd, user);
			dbToolsCommand.setCommitMode(scriptMode);
			if (scriptMode)
			{
				/*No limit*/
				fetchFirst = Integer.MAX_VALUE;
			}
			callExternalCommand(dbToolsCommand, false);
		}
		else if (currentMode == dbCheckMode && isDBCheckCommand(this.command) && getConnection() != null)
		{
			// DB check lines keep their command words, since the checks are matched by their full
			// multi-word names.
			DBCheckCommand dbCheckCommand = new DBCheckCommand();
			dbCheckCommand.setParentConsole(this);

			DBToolsAbstractCommand dbToolsCommand = new DBToolsAbstractCommand(dbCheckCommand, user);
			callExternalCommand(dbToolsCommand, false);
		}
		else if (this.command.startsWith(_command_JQL2SQL_mode))
		{
			// Matched by prefix in any mode. Passing true sends the line through removeArgs with 1
			// before execution.
			currentMode = jql2sqlMode;

			JQL2SQLCommand jql2sqlCmd = new JQL2SQLCommand();
			DBToolsAbstractCommand dbToolsCommand = new DBToolsAbstractCommand(jql2sqlCmd, user);

			callExternalCommand(dbToolsCommand, true);
		}
		else if (this.command.startsWith(_command_EXTRACT_TABLE))
		{
			currentMode = extractTableMode;

			TableExtractorCommand tableExtractorCmd = new TableExtractorCommand();
			DBToolsAbstractCommand dbToolsCommand = new DBToolsAbstractCommand(tableExtractorCmd, user);

			callExternalCommand(dbToolsCommand, true);

			// initDataDisplay has reset the page to 1; this moves the display to the last page of
			// the output.
			currentPageNumber = maxPageNumber;
		}
		else if (this.command.startsWith(_command_LOAD_DATA))
		{
			currentMode = loadDataMode;

			TableLoaderCommand tableLoaderCmd = new TableLoaderCommand();
			DBToolsAbstractCommand dbToolsCommand = new DBToolsAbstractCommand(tableLoaderCmd, user);

			callExternalCommand(dbToolsCommand, true);

			currentPageNumber = maxPageNumber;
		}

		else if (this.command.startsWith(_command_CHANGE_TABLETYPE))
		{
			currentMode = changeTableTypeMode;

			ChangeTableTypeCommand changeTableTypeCommand = new ChangeTableTypeCommand();
			DBToolsAbstractCommand dbToolsCommand = new DBToolsAbstractCommand(changeTableTypeCommand, user);

			callExternalCommand(dbToolsCommand, true);

			currentPageNumber = maxPageNumber;
		}

		else if (this.command.startsWith(_command_MOVE_TABLE))
		{
			currentMode = moveTableMode;

			MoveTableSchemaCommand moveSchemaCmd = new MoveTableSchemaCommand();
			DBToolsAbstractCommand dbToolsCommand = new DBToolsAbstractCommand(moveSchemaCmd, user);

			callExternalCommand(dbToolsCommand, true);

			currentPageNumber = maxPageNumber;
		}
		else if (this.command.startsWith(_command_STAT))
		{
			currentMode = statMode;

			StatCommand statCmd = new StatCommand();
			DBToolsAbstractCommand dbToolsCommand = new DBToolsAbstractCommand(statCmd, user);

			callExternalCommand(dbToolsCommand, true);
		}
		else if (this.command.startsWith(_command_SHOW_LOCKS))
		{
			currentMode = showLocksMode;

			ShowItemLocksCommand showlocksCmd = new ShowItemLocksCommand();
			DBToolsAbstractCommand dbToolsCommand = new DBToolsAbstractCommand(showlocksCmd, user);

			// Unlike the other tool commands, LOCKS keeps its keyword in the arguments it
			// receives.
			callExternalCommand(dbToolsCommand, false);
		}
		else if (this.command.startsWith(_command_RELEASE_LOCKS))
		{
			currentMode = releaseLocksMode;

			ReleaseLocksCommand releaseLocksCommand = new ReleaseLocksCommand();
			DBToolsAbstractCommand dbToolsCommand = new DBToolsAbstractCommand(releaseLocksCommand, user);

			callExternalCommand(dbToolsCommand, true);
		}
		else if (this.command.startsWith(_command_TEMP_RELEASE))
		{
			// No mode header is shown while TEMP-RELEASE runs.
			currentMode = -1;

			TempReleaseCommand tempReleaseCmd = new TempReleaseCommand();
			DBToolsAbstractCommand dbToolsCommand = new DBToolsAbstractCommand(tempReleaseCmd, user);

			callExternalCommand(dbToolsCommand, true);
		}
		else if (currentMode == ofsMode)
		{
			// In OFS mode, any line not caught by an earlier branch is sent as an OFS message.
			OFSCommand ofsCmd = new OFSCommand();
			ofsCmd.setParentConsole(this);

			DBToolsAbstractCommand dbToolsCommand = new DBToolsAbstractCommand(ofsCmd, user);
			/*
			 * A leading <SOURCE> gives the OFS source to use,
			 * otherwise the default OFS source is prepended
			 */
			if (this.command.trim().startsWith("<") && this.command.indexOf(">") != -1)
			{
				// This takes the text between the leading '<' and the first '>' as the source,
				// then a space and the rest. For example, "<SRC>abc" becomes "SRC abc". The '<' has to
				// be the very first character, and a '>' has to be present.
				this.command = this.command.substring(1, this.command.indexOf(">"))
						+ " " + this.command.substring(this.command.indexOf(">") + 1);
			}
			else
			{
				// With the default source, the line abc becomes GCS abc.
				this.command = ofsSource + " " + this.command;
			}
			callExternalCommand(dbToolsCommand, false);
		}
		else if (!recursiveCall)
		{
			// Alias expansion: the first word is looked up, and any further words are appended to
			// the alias text. For example, with ls = LIST-ITEM F, typing ls A runs "LIST-ITEM F A
			// ". An unknown first word sets unknownCommand, which the header shows.
			final StringTokenizer st = new StringTokenizer(this.command);
			if (st.hasMoreTokens())
			{
				String aliasedCommand = aliases.get(st.nextToken());

				if (aliasedCommand != null)
				{
					boolean argumentsExists = false;
					StringBuilder builder = null;

					while (st.hasMoreTokens())
					{
						if (!argumentsExists)
						{
							builder = new StringBuilder();
							builder.append(aliasedCommand).append(" ");
							argumentsExists = true;
						}
						builder.append(st.nextToken()).append(" ");
					}

					if (argumentsExists)
					{
						aliasedCommand = builder.toString();
					}

					recursiveCall = true;
					CRT(jVarFactory.get("Execute alias : ").concat(aliasedCommand), true);
					handleSpecificCommand(aliasedCommand);
				}
				else
				{
					unknownCommand = true;
				}
			}
		}
		else
		{
			// This is the second pass of an alias expansion that matched nothing; it only clears
			// the flag.
			recursiveCall = false;
		}

		return exitStatus;
	}

	/**
	 * A leading SQL, JQL, OFS or DBCHECK followed by a space switches mode and is stripped, so
	 * "SQL SELECT 1" runs SELECT 1 in SQL mode. The bare word without a space does not match and
	 * is handled later as a mode switch.
	 */
	private void setModeAndExtractCommand()
	{
		if (command.startsWith(SQL_prefix))
		{
			currentMode = sqlMode;
			command = command.substring(SQL_prefix.length());
		}
		else if (command.startsWith(JQL_prefix))
		{
			currentMode = jqlMode;
			command = command.substring(JQL_prefix.length());
		}
		else if (command.startsWith(OFS_prefix))
		{
			currentMode = ofsMode;
			command = command.substring(OFS_prefix.length());
		}
		else if (command.startsWith(DBCHECK_prefix))
		{
			currentMode = dbCheckMode;
			command = command.substring(DBCHECK_prefix.length());
		}
	}

	/**
	 * Records the line in history (with its mode prefix), then configures the wrapper with the
	 * session, the log name (the configured name, DBToolsLog when spooling without one, or none),
	 * and the script and silent flags. The line is then split into quote-aware tokens and
	 * executed. Outside script mode the returned rows replace results and are laid out.
	 */
	private void callExternalCommand(DBToolsAbstractCommand dbToolsCommand, boolean removeCommandFromArgs)
	{
		addCommandToHistory(command);

		dbToolsCommand.setUpSession(session);
		if (spoolOn)
		{
			if (logFileName != null && logFileName.length() != 0)
			{
				dbToolsCommand.setLogFileName(logFileName);
			}
			else
			{
				dbToolsCommand.setLogFileName(defaultLogFileName);
			}
		}
		else
		{
			dbToolsCommand.setLogFileName(null);
		}

		dbToolsCommand.setScriptMode(scriptMode);
		dbToolsCommand.setSilentMode(silentMode);

		String[] params = splitParameters(command);
		if (removeCommandFromArgs)
		{
			params = removeArgs(params, 1);
		}

		// Cleared before execution, so in script mode, or when execute throws, no earlier rows
		// remain in results.
		results.clear();
		List<IDBToolsResult> result = dbToolsCommand.execute(params);

		if (!scriptMode)
		{
			results.addAll(result);
			initDataDisplay();
		}

		// Reset here so a later unknown line can again be tried as an alias.
		recursiveCall = false;
	}

	/**
	 * Collects every match of regex in order; an empty or all-blank line gives an empty array.
	 */
	private String[] splitParameters(String command)
	{
		final List<String> matchList = new ArrayList<String>();
		final Matcher regexMatcher = regex.matcher(command);
		while (regexMatcher.find())
		{
			matchList.add(regexMatcher.group());
		}

		return matchList.toArray(new String[matchList.size()]);
	}

	/**
	 * Prevent creating SetUpCommand object for each call
	 */
	private SetUpCommand getSetUpCommand()
	{
		if (setUpCmd == null)
		{
			setUpCmd = new SetUpCommand();
			setUpCmd.setParentConsole(this);
		}

		return setUpCmd;
	}

	/**
	 * Builds the fixed-layout status line: console name, highlighted mode text, unknown-command
	 * flag, auto-commit state in SQL mode, spool state and page counters. Each optional field is
	 * replaced by spaces of the same width, so the following fields stay in place. Highlighted
	 * parts are wrapped in paired escape sequences from the session statements.
	 */
	@Override
	public String getHeader()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(consoleName);
		builder.append("    ");

		if (currentMode >= 0)
		{
			builder.append(session.getStatements().getEscapeSequence(-13).toString());
			builder.append(textForMode[currentMode]);
			builder.append(session.getStatements().getEscapeSequence(-14).toString());
		}
		else
		{
			// textForMode[0] is 13 characters, so a console with no mode keeps the same spacing.
			appendSpace(builder, textForMode[0].length());
		}

		builder.append("    ");

		if (unknownCommand)
		{
			builder.append(session.getStatements().getEscapeSequence(-5).toString());
			builder.append("UNKNOW COMMAND");
			builder.append(session.getStatements().getEscapeSequence(-6).toString());
		}

		builder.append("    ");
		if (currentMode == sqlMode)
		{
			builder.append(session.getStatements().getEscapeSequence(-13).toString());
			builder.append(" AUTO-COMMIT");
			if (this.getAutoCommitMode() == true)
			{
				builder.append(" ON  ");
			}
			else
			{
				builder.append(" OFF ");
			}
			builder.append(session.getStatements().getEscapeSequence(-14).toString());
		}
		else
		{
			// 17 spaces, the same as " AUTO-COMMIT" (12) plus " ON  " or " OFF " (5).
			appendSpace(builder, " AUTO-COMMIT OFF ".length());
		}

		builder.append("    ");
		if (spoolOn)
		{
			builder.append(session.getStatements().getEscapeSequence(-13).toString());
			builder.append(" SPOOL ON ");
			builder.append(session.getStatements().getEscapeSequence(-14).toString());
		}
		else
		{
			appendSpace(builder, " SPOOL ON ".length());
		}

		builder.append("    ");
		// For example, P3:7 C1:2 means page 3 of 7 and column page 1 of 2. The counters are hidden
		// on page 0 or when showPageNumber is off.
		if (currentPageNumber != 0 && showPageNumber)
		{
			builder.append("P").append(currentPageNumber).append(":").append(maxPageNumber);
			if (columnMode)
			{
				builder.append(" ").append("C").append(currentColNumber).append(":").append(maxColNumber);
			}
		}

		return builder.toString();
	}

	private void appendSpace(final StringBuilder builder, final int nbSpace)
	{
		for (int i = 0; i < nbSpace; i++)
		{
			builder.append(' ');
		}
	}

	@Override
	protected String getFooter()
	{
		return "";
	}

	/**
	 * Resets the mode to help, unfreezes rows and columns, runs the help command through the
	 * normal path with its words kept, then clears the displayHelp request.
	 */
	@Override
	protected void displayHelp()
	{
		currentMode = 0;

		unholdFixedData();

		if ( helpCmd == null )
		{
			helpCmd = new DBToolsHelpCommand();
		}

		callExternalCommand(new DBToolsAbstractCommand(helpCmd, user), false);

		displayHelp = false;
	}

	/**
	 * Load history data and set them in a new Data data object
	 */
	private void loadHistory()
	{
		results.clear();
		DBToolsConsoleRow row = new DBToolsConsoleRow();
		row.addColumn("History");
		row.addColumn("Last command used");
		results.add(row);
		int i = 1;
		for (final String command : history)
		{
			row = new DBToolsConsoleRow();
			row.addColumn("h" + String.valueOf(i));
			row.addColumn(command);
			results.add(row);
			i++;
		}
	}

	/**
	 * Load aliases and set them in a new Data data object
	 */
	private void loadAliases()
	{
		results.clear();
		DBToolsConsoleRow row = new DBToolsConsoleRow();
		row.addColumn("Alias");
		row.addColumn("Command");
		results.add(row);

		for (Map.Entry<String, String> entry : aliases.entrySet())
		{
			row = new DBToolsConsoleRow();
			row.addColumn(entry.getKey());
			row.addColumn(entry.getValue());
			results.add(row);
		}
	}

	/**
	 * A case-insensitive prefix test, so any line starting with one of these words, such as COUNT
	 * F, is routed to TQLCommand.
	 */
	public boolean isTQLCommand(String command)
	{
		final String upper = command.toUpperCase();
		return upper.startsWith("COPY") || upper.startsWith("COUNT")
				|| upper.startsWith("GETDBNAME") || upper.startsWith("LIST-ITEM")
				|| upper.startsWith("LOCATE-TABLE") || upper.startsWith("SHOWDICTS")
				|| upper.startsWith("USAGE") || upper.startsWith(_command_clear_file)
				|| upper.startsWith(_command_create_file) || upper.startsWith(_command_delete_file)
				|| upper.startsWith(_command_create_view) || upper.startsWith(_command_delete_record);
	}

	/**
	 * USAGE appears in all three command checks, so it reaches whichever command belongs to the
	 * current mode.
	 */
	public boolean isSQLCommand(String command)
	{
		final String upper = command.toUpperCase();
		return upper.startsWith(_command_select) || upper.startsWith(_command_update)
				|| upper.startsWith(_command_create) || upper.startsWith(_command_alter)
				|| upper.startsWith(_command_insert) || upper.startsWith(_command_drop)
				|| upper.startsWith("USAGE") || upper.startsWith(_command_commit)
				|| upper.startsWith(_command_rollback) || upper.startsWith(_command_delete)
				|| upper.startsWith(_command_describe) || upper.startsWith(_command_truncate)
				|| upper.startsWith(_command_listExtIndex);
	}

	public boolean isDBCheckCommand(String command)
	{
		final String upper = command.toUpperCase();
		return upper.startsWith(_command_check_numerics) || upper.startsWith("USAGE")
				|| upper.startsWith(_command_check_length) || upper.startsWith(_command_check_missing_table);
	}

	/**
	 * Does nothing here; display rows are built from results by initDataDisplay.
	 */
	@Override
	public void loadData(String[] items)
	{
	}

	/**
	 * Rebuilds recordData from results. Each row's values go into splitRecords and each column's
	 * widest value into colMaxWidth, and the array grows when a later row has more columns. An
	 * empty results list clears recordData and leaves the paging counters unchanged.
	 */
	@Override
	public void initDataDisplay()
	{
		if (recordData == null)
		{
			recordData = new ArrayList<ConsoleAttribute>();
		}
		else
		{
			recordData.clear();
		}

		if (!results.isEmpty())
		{
			final int resultSize = results.size();
			currentPageNumber = 1;
			currentColNumber = 1;
			dataMaxLength = 0;
			if (splitRecords == null)
			{
				splitRecords = new HashMap<Integer, List<String>>();
			}
			else
			{
				splitRecords.clear();
			}
			colMaxWidth = null;
			for (int recordNumber = 0; recordNumber < resultSize; recordNumber++)
			{
				final IDBToolsResult record = results.get(recordNumber);
				StringBuilder builder = new StringBuilder();
				int colNumber = 0;
				for (String columnValue : (List<String>) (List) record.getColumns())
				{
					List<String> colList = splitRecords.get(recordNumber);
					if (colList == null)
					{
						colList = new ArrayList<String>();
						splitRecords.put(recordNumber, colList);
					}
					colList.add(columnValue);

					// A null value is measured as 1 wide but is padded as empty text in
					// initSpecificDisplay.
					int width = 1;
					if (columnValue != null)
					{
						width = columnValue.length();
					}

					if (colMaxWidth == null)
					{
						colMaxWidth = new int[record.getColumns().size()];
					}
					if (colMaxWidth.length < record.getColumns().size())
					{
						colMaxWidth = Arrays.copyOf(colMaxWidth, record.getColumns().size());
					}
					if (colMaxWidth[colNumber] == 0 || colMaxWidth[colNumber] < width)
					{
						colMaxWidth[colNumber] = width;
					}

					builder.append(columnSeperator).append(columnValue);
					colNumber++;
				}

				ConsoleAttribute consoleAttribute;

				if (currentMode != setupMode)
				{
                    consoleAttribute = new ConsoleAttribute(recordNumber, jVarFactory.get(builder.toString()), maxLineLength,
						columnMode);
					recordData.add(consoleAttribute);
					// Re-pads every row added so far on each pass. The call after the last row
					// uses the final widths, so all rows end up aligned.
					initSpecificDisplay();
				}
				else
				{
                    // Setup rows are numbered from 1, matching the N typed to edit them. Column 1
                    // is the value and column 0 the field name.
                    consoleAttribute = new ConsoleAttribute(recordNumber + 1, 0,
						0, jVarFactory.get(record.getColumns().get(1)),
						record.getColumns().get(0), defaultLineLength, columnMode);
					recordData.add(consoleAttribute);
				}
			}

			dataMaxLength = 0;
			for (int i : colMaxWidth)
			{
				// Each column adds its width plus one separator, for example widths 3 and 5 give
				// 10.
				dataMaxLength += (i + 1); /* adding right separator */
			}

			holdFirstLine();
			holdFirstColumn();
		}
	}

	/**
	 * Pads each cell with spaces to its column's widest value and joins the cells with
	 * columnSeperator, with none before the first. For example, with widths 3 and 5, cells ab and
	 * x, and separator '|', the result is "ab |x    ".
	 */
	private void initSpecificDisplay()
	{
		for (ConsoleAttribute consoleAttribute : recordData)
		{
			final List<String> columns = splitRecords.get(consoleAttribute.getFieldNumber());
			StringBuilder columnBuilder = new StringBuilder();
			for (int j = 0; j < columns.size(); j++)
			{
				String tmp = columns.get(j);
				if (tmp == null)
				{
					tmp = "";
				}
				if (tmp.length() < colMaxWidth[j])
				{
					int nbSpace = colMaxWidth[j] - tmp.length();
					StringBuilder spaceBuilder = new StringBuilder();
					for (int k = 0; k < nbSpace; k++)
					{
						spaceBuilder.append(" ");
					}
					tmp = tmp.concat(spaceBuilder.toString());
				}

				if (j != 0)
				{
					columnBuilder.append(columnSeperator);
				}
				columnBuilder.append(tmp);

			}
            consoleAttribute.setDisplayData(columnBuilder.toString());
		}
	}

	/**
	 * Outside setup, a row that the inherited splitData breaks into pieces is drawn one piece per
	 * line from its line number. Otherwise the slice for the current column page is drawn, with
	 * fixedColNumber characters frozen. Setup rows show the key at column 0, the name at 5, then
	 * four spaces and the value at FIELD_NAME_MAX_LENGTH + 5.
	 */
	@Override
	protected void displayRecord(ConsoleAttribute consoleAttribute)
	{
		if (currentMode != setupMode)
		{
			if (splitData(consoleAttribute.getDisplayData()))
			{
				for (int i = 0; i < splitData.size(); i++)
				{
					CRT(positionScreenAt(0, consoleAttribute.getLineNumber() + i)
							.concat(splitData.get(i)), true);
				}
			}
			else
			{
				CRT(positionScreenAt(0, consoleAttribute.getLineNumber()).concat(
						consoleAttribute.getDisplayData(maxLineLength, currentColNumber, fixedColNumber)), true);
			}
		}
		else
		{
            CRT(positionScreenAt(0, consoleAttribute.getLineNumber()).concat(consoleAttribute.getAttributeKey())
                    .concat(positionScreenAt(5, consoleAttribute.getLineNumber())).concat(consoleAttribute.getFieldName())
                    .concat(positionScreenAt(SetUpCommand.FIELD_NAME_MAX_LENGTH + 5, consoleAttribute.getLineNumber())).concat("    ")
                    .concat(consoleAttribute.getDisplayData(maxLineLength, currentColNumber, fixedColNumber)), true);
		}
	}

	/**
	 * Reads .TAFJ_DBTools from the user.home directory given by TAFJSystem; a missing or
	 * unreadable file leaves the defaults. Keys starting with alias become aliases (aliasls gives
	 * ls). historyN entries are sorted by N in a TreeMap, so history10 follows history9, and are
	 * appended in that order. propertiesRead is kept so storeConfiguration can detect changes.
	 */
	private void loadConfiguration()
	{
		/*read configuration stored*/
		propertiesRead = new Properties();
		InputStream in = getInput(new File(TAFJSystem.getInstance().getProperty(userHomeDir), configurationFile));
		String propertyName, propertyValue;
		Map<Integer, String> history = new TreeMap<Integer, String>();
		if (in != null)
		{
			try
			{
				propertiesRead.load(in);
			}
			catch (IOException e)
			{
				/*ignore it*/
			}
			finally
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		for (Map.Entry<Object, Object> entry : propertiesRead.entrySet())
		{
			propertyName = (String) entry.getKey();
			propertyValue = (String) entry.getValue();

			if (propertyName.startsWith(alias_prefix))
			{
				aliases.put(propertyName.substring(alias_prefix.length(), propertyName.length()),
						(String) entry.getValue());
			}
			else if (propertyName.startsWith(history_prefix))
			{
				history.put(Integer.valueOf(propertyName.substring(history_prefix.length())), propertyValue);
			}
			else if (propertyName.equals("MAX ROW RETRIEVED(SQL/JQL)"))
			{
				fetchFirst = Integer.valueOf(propertyValue);
			}
			else if (propertyName.equals("SHOW SESSION LONG NAME"))
			{
				showLongName = Boolean.valueOf(propertyValue);
			}
			else if (propertyName.equals("SHOW PAGE NUMBER"))
			{
				showPageNumber = Boolean.valueOf(propertyValue);
			}
			else if (propertyName.equals("HISTORY SIZE MAX"))
			{
				maxHistorySize = Integer.valueOf(propertyValue);
			}
			else if (propertyName.equals("MAX RECORDS PER PAGE"))
			{
				maxRecordPerPage = Integer.valueOf(propertyValue);
			}
			else if (propertyName.equals("MAX LINE LENGTH"))
			{
				maxLineLength = Integer.valueOf(propertyValue);
			}
			else if (propertyName.equals("LOG FILE"))
			{
				logFileName = propertyValue;
			}
			else if (propertyName.equals("COLUMN SEPARATOR"))
			{
				columnSeperator = propertyValue;
			}
		}

		/*Now, read the entire history and store it with the right position in the list*/
		this.history.addAll(history.values());
	}

	/**
	 * Rebuilds the full property set from the current state: aliasNAME entries, historyN entries
	 * with N from 1 for the most recent, and the display settings. columnSeperator falls back to
	 * '|'. The file is overwritten only when this set differs from what was read, and write errors
	 * are ignored.
	 */
	private void storeConfiguration()
	{
		File f = new File(TAFJSystem.getInstance().getProperty(userHomeDir), configurationFile);
		Properties propertiesToStore = new Properties();

		for (Map.Entry<String, String> entry : aliases.entrySet())
		{
			propertiesToStore.put(alias_prefix.concat(entry.getKey()), entry.getValue());
		}

		for (int i = 0; i < history.size(); i++)
		{
			propertiesToStore.put(history_prefix.concat(Integer.toString(i + 1)), history.get(i));
		}

		propertiesToStore.put("MAX ROW RETRIEVED(SQL/JQL)", String.valueOf(fetchFirst));
		propertiesToStore.put("SHOW SESSION LONG NAME", String.valueOf(showLongName));
		propertiesToStore.put("SHOW PAGE NUMBER", String.valueOf(showPageNumber));
		propertiesToStore.put("HISTORY SIZE MAX", String.valueOf(maxHistorySize));
		propertiesToStore.put("MAX RECORDS PER PAGE", String.valueOf(maxRecordPerPage));
		propertiesToStore.put("MAX LINE LENGTH", String.valueOf(maxLineLength));
		if (logFileName != null)
		{
			propertiesToStore.put("LOG FILE", logFileName);
		}
		if (columnSeperator != null)
		{
			propertiesToStore.put("COLUMN SEPARATOR", columnSeperator);
		}
		else
		{
			propertiesToStore.put("COLUMN SEPARATOR", "|");
		}

		// Properties.equals compares all key/value pairs, so any changed alias, history order or
		// setting causes a write.
		if (propertiesToStore.equals(propertiesRead))
		{
			/*We didn't make any change*/
			return;
		}

		OutputStream out = getOutput(f);
		if (out != null)
		{
			try
			{
				propertiesToStore.store(out, "configuration");
			}
			catch (IOException e)
			{
				/*ignore it*/
			}
			finally
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * When getConnection returns null, the NullPointerException is caught and nothing is rolled
	 * back.
	 */
	private void rollback()
	{
		try
		{
			getConnection().rollback();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			/*ignore is good because no connection have been opened yet*/
		}
	}

	/**
	 * Avoid to add the same command again if already exists.
	 */
	private void addCommandToHistory(String command)
	{
		// SQL and JQL lines get their mode prefix so recall restores the mode. New lines go to
		// index 0; once the list exceeds maxHistorySize, the entry at that index is dropped. For
		// example, with a limit of 10, an eleventh distinct line removes the oldest. A repeated
		// line is not re-added and keeps its old position.
		if (currentMode == sqlMode)
		{
			command = SQL_prefix + command;
		}
		else if (currentMode == jqlMode)
		{
			command = JQL_prefix + command;
		}

		if (!command.equals("") && !history.contains(command))
		{
			history.add(0, command);
		}

		if (history.size() > maxHistorySize)
		{
			history.remove(maxHistorySize);
		}
	}

	/**
	 * With hold on in column mode, the frozen width is the first column's width plus one
	 * separator, for example 8 for a 7-wide first column. currentColNumber is then clamped to the
	 * recomputed page count.
	 */
	protected void holdFirstColumn()
	{
		if (holdFirstColumn && columnMode)
		{
			fixedColNumber = colMaxWidth[0] + 1;
			initSpecificColNumbers();
		}
		else
		{
			fixedColNumber = 0;
			initColNumbers();
		}
		if (currentColNumber > maxColNumber)
		{
			currentColNumber = maxColNumber;
		}
	}

	/**
	 * One header line is frozen in column mode when the hold is on, none otherwise; line paging is
	 * then recomputed.
	 */
	protected void holdFirstLine()
	{
		if (holdFirstLine && columnMode)
		{
			fixedLineNumber = 1;
		}
		else
		{
			fixedLineNumber = 0;
		}

		initLineNumbers();
	}

	/**
	 * Every column page after the first repeats the frozen prefix, so its width is added
	 * maxColNumber-1 times before pages are recounted by rounding up. For example, dataMaxLength
	 * 190, maxLineLength 100, fixedColNumber 20 and a first count of 2 give 210, so 3 pages.
	 */
	private void initSpecificColNumbers()
	{
		initColNumbers();
		if (dataMaxLength > 0)
		{
			int resultingLength = dataMaxLength + ((maxColNumber - 1) * fixedColNumber);
			maxColNumber = resultingLength % maxLineLength == 0 ? resultingLength / maxLineLength
					: (resultingLength / maxLineLength) + 1;
		}
	}

	/**
	 * Returns null for an unreadable file or a failed open; loadConfiguration treats that as no
	 * configuration.
	 */
	private InputStream getInput(final File setupFile)
	{
		if (!setupFile.canRead())
		{
			/*ignore it*/
			return null;
		}

		InputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(setupFile);
		}
		catch (FileNotFoundException e)
		{
			/*ignore it*/
		}

		return inputStream;
	}

	/**
	 * An existing file that cannot be written gives null and nothing is stored; otherwise
	 * FileOutputStream creates or truncates the file.
	 */
	private OutputStream getOutput(File setupFile)
	{
		OutputStream outputStream = null;
		if (setupFile.exists())
		{
			if (!setupFile.canWrite())
			{
				return null;
			}
		}

		try
		{
			outputStream = new FileOutputStream(setupFile);
		}
		catch (FileNotFoundException e)
		{
			/*ignore it*/
		}

		return outputStream;
	}

	@Override
	protected void scriptIt()
	{
		// Script mode runs the command line given at start-up through the same dispatcher.
		handleSpecificCommand(command);
	}

	/*GETTERS - SETTERS*/

	public void setFetchFirst(int fetchFirst)
	{
		this.fetchFirst = fetchFirst;
	}

	@Override
	public int getFetchFirst()
	{
		return fetchFirst;
	}

	public void setShowLongName(boolean showLongName)
	{
		this.showLongName = showLongName;
	}

	public boolean isShowLongName()
	{
		return showLongName;
	}

	/**
	 * Static, sharing the limit also used by addCommandToHistory.
	 */
	public static int getMaxHistorySize()
	{
		return maxHistorySize;
	}

	public void setShowPageNumber(boolean showPageNumber)
	{
		this.showPageNumber = showPageNumber;
	}

	public boolean isShowPageNumber()
	{
		return showPageNumber;
	}

	public void setMaxHistorySize(Integer maxHistSize)
	{
		maxHistorySize = maxHistSize;
	}

	/**
	 * Returns false when there is no connection or the driver raises an SQLException; getHeader
	 * and exit read it.
	 */
	public boolean getAutoCommitMode()
	{
		try
		{
			return getConnection().getAutoCommit();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			/*ignore is good because no connection have been opened yet*/
		}

		return false;
	}

	public void setAutoCommitMode(boolean autoCommit)
	{
		try
		{
			getConnection().setAutoCommit(autoCommit);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			/*ignore is good because no connection have been opened yet*/
		}
	}

	@Override
	public int exit()
	{
		// Any answer other than Y returns 0 without calling the parent exit, so the console stays
		// open. Y rolls back uncommitted work.
		if (getAutoCommitMode() == false && showExitWarning == true)
		{
			prompt("Some changes are not commited, do you want to quit Y/N ? ");
			if (!inputData().toString().equalsIgnoreCase("Y"))
			{
				return 0;
			}
			rollback();
		}

		// Configuration is saved only in interactive sessions, before the parent exit runs.
		if (!scriptMode)
		{
			storeConfiguration();
		}

		return super.exit();
	}

	@Override
	public void setShowExitWarning(boolean showExitWarning)
	{
		this.showExitWarning = showExitWarning;
	}

	@Override
	public void unholdFixedData()
	{
		// Only clears the flags; paging is recomputed on the next initDataDisplay or hc/hl
		// command.
		holdFirstColumn = false;
		holdFirstLine = false;
	}

	public void holdFixedData()
	{
		holdFirstColumn = true;
		holdFirstLine = true;
	}

	/**
	 * May return null before a connection exists; the SQL and DB check branches test for that.
	 */
	private T24JDBCConnection getConnection()
	{
		return session.getDB().getConductor().getConnection();
	}

	/**
	 * Shows the exception message as the only result row. In script mode nothing is displayed.
	 */
	private void extractDBToolsException(DBToolsException dtx)
	{
		if (!scriptMode)
		{
			results.clear();
			DBToolsConsoleRow row = new DBToolsConsoleRow();
			row.addColumn(dtx.getMessage());
			results.add(0, row);
			initDataDisplay();
		}
	}

	public void setColumnDisplay(boolean colDisplay)
	{
		this.columnDisplay = colDisplay;
	}

	public void setResponseSeparator(String Separator)
	{
		// Returned by getResponseSeparator through IDBToolsConsole.
		this.responseSeparator = Separator;
	}

	@Override
	public boolean getColumnDisplay()
	{
		return columnDisplay;
	}

	@Override
	public String getResponseSeparator()
	{
		return responseSeparator;
	}

	public String getOFSSource() {
		return ofsSource;
	}

	public void setOFSSource(String ofsSource) {
		// Replaces the GCS default that is prepended to OFS lines without a <SOURCE> marker.
		this.ofsSource = ofsSource;
	}

	public String getColumnSeparator() {
		return columnSeperator;
	}

	/**
	 * The same field that cells are joined with in initDataDisplay and that storeConfiguration
	 * saves as COLUMN SEPARATOR.
	 */
	public void setColumnSeparator(String colSeparator) {
		columnSeperator = colSeparator;
	}

}
