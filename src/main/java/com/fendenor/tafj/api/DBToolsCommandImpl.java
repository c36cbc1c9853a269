/*
 * Runs database tool commands chosen by an enum value. Each run makes sure a session exists, takes
 * the command object for that enum from a cache or builds one, splits the parameter string into
 * tokens, and copies the log file name and the script, silent and commit flags onto the command
 * before executing it. doIt clears the cache and shuts the session down after a single run.
 * execute keeps both alive until terminate is called. Commands that need a console share one
 * in-memory console, which setUpParameters configures; the setup command instead gets a console
 * built over the session.
 */
package com.fendenor.tafj.api;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsConsole;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.api.IDBToolsUser;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.tools.integration.DBToolsConsole;
import com.fendenor.tafj.tools.integration.command.ChangeTableTypeCommand;
import com.fendenor.tafj.tools.integration.command.DBCheckCommand;
import com.fendenor.tafj.tools.integration.command.DBToolsAbstractCommand;
import com.fendenor.tafj.tools.integration.command.DBToolsCommand;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBToolsCommandImpl implements IDBToolsCommand {

   /**
    * Either passed to the constructor or created lazily by init; terminate shuts it down and nulls
    * it, so the next run creates a new session.
    */
   private jSession session;

   /**
    * Created on first need, then the same object is passed to every console-using command and
    * tuned by setUpParameters; it only ever holds a FakeDBToolsConsole, which the casts in
    * setUpParameters rely on.
    */
   private IDBToolsConsole console;

   /**
    * These settings are copied onto the command at every run, so a change reaches the next run
    * even when the command object comes from the cache.
    */
   private String logFileName = null;

   private boolean scriptMode = false;

   private boolean silentMode = false;

   private boolean commitMode = false;

   //Used to cache those commands used within the current session
   private Map<DBToolsCommandEnum, DBToolsAbstractCommand> commandMap = new HashMap<DBToolsCommandEnum, DBToolsAbstractCommand>();

   //This regexp matches anything that is not whitespace or anything within quotation marks (either double or single) or any other group of non whitespace.
   private static final Pattern regex = Pattern.compile("[^\\s\"']+|\"[^\"]*\"|'[^']*'");

   /**
    * Handed to each command only when it is first built, so setting a new user does not reach
    * commands already in the cache.
    */
   private IDBToolsUser user;

   public DBToolsCommandImpl() {

   }

   public DBToolsCommandImpl(jSession session) {
      this.session = session;
   }

   /**
    * One-shot run: terminate afterwards clears the cache and shuts the session down, including a
    * session passed to the constructor, so the next call starts with a new session.
    */
   public List<IDBToolsResult> doIt(DBToolsCommandEnum commandEnum, String parameterString) {
      init();
      List<IDBToolsResult> retVal = executeCommand(commandEnum, parameterString);
      terminate();
      return retVal;
   }

   @Override
   public List<IDBToolsResult> execute(DBToolsCommandEnum commandEnum, String parameterString) {
      init();
      return executeCommand(commandEnum, parameterString);
   }

   /**
    * The asserts only run when the JVM has assertions enabled; otherwise the only effect is
    * creating a session when none exists.
    */
   private void init() {
      assert TAFJSystem.getInstance() != null;
      assert TAFJSystem.getInstance().initialized();
      if(session == null) {
         session = new jSession();
      }
      assert session.getDB().getConductor().getConnection() != null;
   }

   /**
    * The same command object is reused across calls, so the flags are reapplied and its earlier
    * output cleared before every run.
    */
   private List<IDBToolsResult> executeCommand(DBToolsCommandEnum commandEnum, String parameterString) {
      DBToolsAbstractCommand command = getCommandFromCache(commandEnum);
      String[] parameters = splitParameters(parameterString);
      command.setLogFileName(logFileName);
      command.setScriptMode(scriptMode);
      command.setSilentMode(silentMode);
      command.setCommitMode(commitMode);
      // Clear the output from previous output.
      command.clearCommandOutput();

      return command.execute(parameters);
   }

   /**
    * Quoted groups stay whole, quotes included: -f 'my file' x gives [-f, 'my file', x]. An
    * unmatched quote is dropped: a "b c gives [a, b, c]. An empty string gives an empty array.
    */
   private String[] splitParameters(String parameterString) {
      //First, for however many matches we find, create a list of each found group
      List<String> matchList = new ArrayList<String>();
      Matcher regexMatcher = regex.matcher(parameterString);
      while(regexMatcher.find()) {
         matchList.add(regexMatcher.group());
      }

      //Finally, convert the list into a String[] array.
      return matchList.toArray(new String[matchList.size()]);
   }

   /**
    * Without clearing, cached commands would stay bound to the session shut down below; clearing
    * makes the next run build new commands on the new session.
    */
   @Override
   public void terminate() {
      //Clear the commands in order to reduce resource usage
      commandMap.clear();
      if(session != null) {
         session.shutDown();
         session = null;
      }
   }

   /**
    * Unknown names are ignored. "All rows" sets the fetch size to Integer.MAX_VALUE; any other
    * value must parse as an integer or Integer.valueOf throws NumberFormatException. ColumnMode is
    * true only for "true" in any case.
    */
   public void setUpParameters(String parameterName, String parameterValue) {
      if(console == null) {
         console = new FakeDBToolsConsole();
      }

      if("SQLFetchFirstParameter".equals(parameterName)) {
         if("All rows".equals(parameterValue)) {
            ((FakeDBToolsConsole) console).customFetchFirst = Integer.MAX_VALUE;
         }else {
            ((FakeDBToolsConsole) console).customFetchFirst = Integer.valueOf(parameterValue);
         }
      }else if("ColumnMode".equals(parameterName)) {
         ((FakeDBToolsConsole) console).columnDisplay = Boolean.valueOf(parameterValue);
      }else if("ResponseSeparator".equals(parameterName)) {
         ((FakeDBToolsConsole) console).responseSeparator = parameterValue;
      }
   }

   // if we already have a command for this user session, return it. Otherwise create a new one and add to the cache.
   private DBToolsAbstractCommand getCommandFromCache(DBToolsCommandEnum commandEnum) {
      // One command object per enum value for the life of the cache; the first request wraps it
      // with the current user and the current session.
      DBToolsAbstractCommand cmd = commandMap.get(commandEnum);
      if(cmd == null) {
         DBToolsCommand command = getCommand(commandEnum);
         cmd = new DBToolsAbstractCommand(command, user);

         assert session != null;

         cmd.setUpSession(session);

         commandMap.put(commandEnum, cmd);
      }
      return cmd;
   }

   /**
    * An enum value with no case below leaves the result null. Console-using commands share the
    * single console field, created here if setUpParameters has not made it yet.
    */
   private DBToolsCommand getCommand(DBToolsCommandEnum commandEnum) {
      DBToolsCommand command = null;

      switch (commandEnum) {
         case JQL2SQLCommand:
            command = new JQL2SQLCommand();
            break;
         case ReleaseLocksCommand:
            command = new ReleaseLocksCommand();
            break;
         case ShowItemLocksCommand:
            command = new ShowItemLocksCommand();
            break;
         case DBCheck:
            command = new DBCheckCommand();
            if(console == null) {
               console = new FakeDBToolsConsole();
            }
            ((DBCheckCommand) command).setParentConsole(console);
            break;
         case SQLCommand:
            command = new SQLCommand();
            if(console == null) {
               console = new FakeDBToolsConsole();
            }
            ((SQLCommand) command).setParentConsole(console);
            break;
         case StatCommand:
            command = new StatCommand();
            break;
         case TableExtractorCommand:
            command = new TableExtractorCommand();
            break;
         case TableLoaderCommand:
            command = new TableLoaderCommand();
            break;
         case TQLCommand:
            command = new TQLCommand();
            if(console == null) {
               console = new FakeDBToolsConsole();
            }
            ((TQLCommand) command).setParentConsole(console);
            break;
         case TempReleaseCommand:
            command = new TempReleaseCommand();
            break;
         case OFSCommand:
            if(console == null) {
               console = new FakeDBToolsConsole();
            }
            command = new OFSCommand();
            ((OFSCommand) command).setParentConsole(console);
            break;
         case ChangeTableTypeCommand:
            command = new ChangeTableTypeCommand();
            if(console == null) {
               console = new FakeDBToolsConsole();
            }
            ((ChangeTableTypeCommand) command).setParentConsole(console);
            break;
         case MoveTableCommand:
         command = new MoveTableSchemaCommand();
         if(console == null) {
            console = new FakeDBToolsConsole();
         }
            ((MoveTableSchemaCommand) command).setParentConsole(console);
            break;
         case HelpCommand:
            command = new DBToolsHelpCommand();
            break;
         case SetupCommand:
            // the settings a console starts with
            command = new SetUpCommand();
            ((SetUpCommand) command).setParentConsole(new DBToolsConsole(session));
            break;
      }

      return command;
   }

   /**
    * In-memory console that holds only the fetch size, column mode and response separator read by
    * commands; its other callbacks do nothing.
    */
   class FakeDBToolsConsole implements IDBToolsConsole {
      private int defaultFetchFirst = 200;

      /**
       * -1 means unset: getFetchFirst then returns the default of 200.
       */
      protected int customFetchFirst = -1;

      protected boolean columnDisplay = true;

      protected String responseSeparator = ",";

      @Override
      public void unholdFixedData() {
      }

      @Override
      public void setShowExitWarning(boolean showExitWarning) {

      }

      @Override
      public int getFetchFirst() {
         // Example: unset gives 200, "All rows" gives Integer.MAX_VALUE, "50" gives 50.
         if(customFetchFirst != -1)
            return customFetchFirst;
         else
            return defaultFetchFirst;
      }

      public void setColumnDisplay(boolean display) {
         columnDisplay = display;
      }

      public void setResponseSeparator(String separator) {
         responseSeparator = separator;
      }

      @Override
      public boolean getColumnDisplay() {
         return columnDisplay;
      }

      @Override
      public String getResponseSeparator() {
         return responseSeparator;
      }
   }

   /**
    * Stored only; applied to the command at the next run.
    */
   public void setScriptMode(boolean scriptMode) {
      this.scriptMode = scriptMode;
   }

   public void setLogFileName(String logFileName) {
      this.logFileName = logFileName;
   }

   @Override
   public void setSilentMode(boolean silentMode) {
      this.silentMode = silentMode;
   }

   public void setCommitMode(boolean commitMode) {
      this.commitMode = commitMode;
   }

   public void setUser(IDBToolsUser user) {
      this.user = user;
   }

}
