/*
 * Keeps a flat file of user credentials under the configured home directory's conf folder, and
 * adds, resets, deletes and checks users there, either from the command line or for other callers.
 * doIt reads a mode word and the -u/-p options, prompting on the console when -u is absent. It
 * calls initFile to point the shared file field at the credential file, then dispatches to
 * addUser, resetUser or deleteUser. Each stored line holds a lower-cased username and a password
 * encrypted with a key built from the host name, and fetchPropFilePwd pulls that encrypted part
 * back out for matching. Blocked users live in a separate .ser file read through
 * DBToolsUserLoginAttempts. addUser consults that list and deleteUser clears it; resetUser reuses
 * addUser by setting bResetMode first, so initFile must run before addUser.
 */
package com.fendenor.tafj.tools.integration;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.security.impl.StringEncrypter;
import com.fendenor.tafj.common.Environment;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.net.IONet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Console;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBToolsUserManager {
    /**
     * Algorithm tag written into every stored line between "/{" and "}", for example
     * "temn.dbtools.username = alice/{AES}<encrypted>".
     */
    private final String sAlgorithm = "AES";
    static final Logger logger = LoggerFactory.getLogger("RUNTIME");
    /**
     * Set by verifyPasswordStrength and read by addUser, so "USER CREATION FAILED" is printed only
     * when the password passed the strength rules but creation still did not succeed.
     */
    boolean validPassword = false;
    /**
     * True only while resetUser's call to addUser runs; doIt clears it after a reset so later
     * addUser calls on the same instance append instead of replacing.
     */
    private boolean bResetMode = false;
    /**
     * Shared by addUser, deleteUser and the validation methods; initFile sets it first to the home
     * directory and then to the credential file, and addUser does not set it itself.
     */
    private File file;
    private static final String DBTOOLS_USERNAME = "temn.dbtools.username = ";
    private static final String PROP_FILE = ".dbtools.security";
    private static final String FRWDSLASH_OPENBRACES = "/{";
    private static final char CLOSE_FLOWER_BRACES = '}';
    private static final String CONF_FOLDER = "/conf/";

    private static final String NOT_A_VALID_USER = "INVALID USER ";
    private static final String USER_EXIST_IN_USE = "USER ALREADY IN USE ";
    private static final String USER_CREATE = "USER CREATION SUCCESSFUL";
    private static final String USER_RESET = "USER RESET SUCCESSFUL";
    private static final String USER_DELETE = "USER DELETION SUCCESSFUL";
    private static final String USER_RESET_FAILED = "USER RESET FAILED";
    private static final String USER_DELETE_FAILED = "USER DELETION FAILED";
    private static final String USER_CREATE_FAILED = "USER CREATION FAILED";
    private static final String MISSING_USER_CREDENTIALS = "Missing user credentials, please provide a user and password: -u username -p password";
    private static final String DBTOOLS_PROP_CREATE_FAILED = "DBTOOLS PROPERTY FILE CREATION FAILED";
    private static final String INVALID_TAFJ_HOME = "TAFJ HOME IS INVALID";

    private enum MODE {
        ADD("--ADD", 1), RESET("--RESET", 2), DEL("--DEL", 3), HELP("--HELP", 4);
        final String sMode;
        final int value;

        MODE(String sMode, int value) {
            this.sMode = sMode;
            this.value = value;
        }

        /**
         * Both the input and each mode are padded with spaces, so only whole words match: "--ADD"
         * gives 1, "--ADDX" gives -1. With several mode words present, the first in declaration
         * order wins. --HELP gives 4, which doIt handles through its default branch.
         */
        public static int find(String sDbComponent) {
            sDbComponent = " " + sDbComponent + " ";
            for (MODE dbc : MODE.values()) {
                if (sDbComponent.contains(" " + dbc.sMode + " ")) {
                    return dbc.value;
                }
            }
            return -1;
        }
    }
    
    /**
     * Static, so it holds the first argument of the most recent doIt call across all instances.
     */
    private static String sModePassed = null;

    public static void main(String args[]) {

        TAFJSystem.init(args, "RUNTIME");
        DBToolsUserManager dbToolsuserTool = new DBToolsUserManager();

        dbToolsuserTool.doIt(args);
    }

    /**
     * Returns true only when the selected add, reset or delete succeeded; help output, console
     * failure, missing credentials and any exception all return false.
     */
    public boolean doIt(String[] args) {

        int option = -1;
        String username = "";
        String password = "";
        boolean bStatus = false;

        try {
            if (args.length > 0) {
                // The first argument must be the mode word, while -u and -p are looked up among
                // the arguments.
                sModePassed = args[0];
                username = Environment.searchInArguments(args, "-u", false);
                if (username != null) {
                    args = Environment.removeArgs(args, 2);
                }
                password = Environment.searchInArguments(args, "-p", false);
                if (password != null) {
                    args = Environment.removeArgs(args, 2);
                }

                // Called before any operation so the file field points at the credential file; its
                // boolean result is not checked here.
                initFile();

                // The console path runs only when -u was not given. The password is then prompted
                // for every mode except delete (value 3), so a -p given without -u is replaced by
                // the prompted value.
                if (username == null) {
                    Console console = System.console();
                    if (console == null) {
                        System.out.println("Couldn't get Console instance. Not supported in IDE. ");
                        return false;
                    }

                    console.printf("Please enter your username: ");
                    username = console.readLine();

                    option = MODE.find(sModePassed.toUpperCase());
                    if (option != 3) {
                        char passwordArray[] = console.readPassword("Enter your password: ");
                        password = new String(passwordArray);
                        // Blanks the character array once it has been copied; the String copy in
                        // password is not affected.
                        Arrays.fill(passwordArray, ' ');
                        if (username.isEmpty() || password.isEmpty()) {
                            PrintToScreen(MISSING_USER_CREDENTIALS);
                            return false;
                        }
                    } else {
                        if (username.isEmpty()) {
                            PrintToScreen(MISSING_USER_CREDENTIALS);
                            return false;
                        }
                    }
                }
                
                // Recomputed because the console branch above is the only other place the mode is
                // derived.
                option = MODE.find(sModePassed.toUpperCase());
                switch (option) {
                    case 1:
                        bStatus = addUser(username, password);
                        if (bStatus) {
                            PrintToScreen(USER_CREATE);
                        }
                        break;
                    case 2:
                        bStatus = resetUser(username, password);
                        if (bStatus) {
                            PrintToScreen(USER_RESET);
                        } else {
                            PrintToScreen(USER_RESET_FAILED);
                        }
                        bResetMode = false;
                        break;
                    case 3:
                        bStatus = deleteUser(username);
                        if (bStatus) {
                            PrintToScreen(USER_DELETE);
                        } else {
                            PrintToScreen(USER_DELETE_FAILED);
                        }
                        break;
                    default:
                        showHelp();
                        break;
                }

            } else {
                showHelp();
            }
        } catch (Exception e) {
            PrintToScreen(MISSING_USER_CREDENTIALS);
            bStatus = false;
        }
        return bStatus;
    }

    /*
 * This function is to check whether the property folder exists with the property file if not
 * it will create the file
     */
    public boolean initFile() {

        // Returns true whenever the home directory exists, even if creating the credential file
        // failed; in that case the failure is only printed and logged.
        boolean bRet = false;

        String fileName = TAFJSystem.getInstance().getProperty("tafj.home");

        file = new File(fileName);

        if (file.exists()) {

            // Builds <home>/conf/.dbtools.security. The conf folder itself is never created, so
            // createNewFile throws when that folder is missing.
            fileName = TAFJSystem.getInstance().getProperty("tafj.home") + CONF_FOLDER + PROP_FILE;
            file = new File(fileName);

            if (!file.exists()) {

                try {
                    file.createNewFile();
                } catch (IOException e) {
                    logger.error("ERROR", e);
                    PrintToScreen(DBTOOLS_PROP_CREATE_FAILED);
                }

            }
            bRet = true;

        } else {
            PrintToScreen(INVALID_TAFJ_HOME);
        }
        return bRet;
    }

    /**
 * This function is to check whether the property folder exists & initialise serializable file (.ser).
     * @return file
     */
    public File initSerFile() {
        // Follows the same checks as initFile but for the .ser file. It returns the home-directory
        // File when the home does not exist, and otherwise the .ser path even if creation failed.
        String fileName = TAFJSystem.getInstance().getProperty("tafj.home");
        File file = new File(fileName);
        if (file.exists()) {
            fileName = TAFJSystem.getInstance().getProperty("tafj.home") + CONF_FOLDER + PROP_FILE + ".ser";
            file = new File(fileName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    logger.error("ERROR", e);
                }

            }
        } else {
            PrintToScreen(INVALID_TAFJ_HOME);
        }
        return file;
    }

    /*
 * This function is to reset the password of existing user, which will take input user name
 * and password
     */
    public boolean resetUser(String username, String password) {

        boolean bRet = false;
        // Switching to reset mode makes addUser replace the password of an existing line and
        // report an unknown name, instead of appending a new line.
        bResetMode = true;
        bRet = addUser(username, password);
        return bRet;
    }

    /*
 * To add a user with username and password
     */
    public boolean addUser(String username, String password) {
        // Checks run in order: blocked list, then username shape, then password strength. Only
        // after all three pass is the whole file read into a buffer, changed, and written back.
        // The file is rewritten even when the result is false, such as for a duplicate add or an
        // unknown reset; its content is then unchanged.
        boolean bRet = false;
        StringBuffer sBuff = new StringBuffer();
        BufferedWriter bw = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));

            if ((username != null) && (password != null)) {

                // In reset mode checkBlockedUser removes the name from the blocked list and
                // returns false, so a reset also unblocks the user; in add mode a blocked name
                // stops here.
                if (checkBlockedUser(username, bResetMode)) {
                    PrintToScreen("The user is already blocked. Please create user with different name or Reset using --Reset option");
                    return bRet;
                }

                // Usernames need at least four characters and no leading digit, so "abc" and
                // "1user" are rejected and "user1" is accepted.
                if (username.length() < 4 || Character.isDigit(username.charAt(0))) {
                    PrintToScreen("The username must be minimum of 4 characters and should not start with number");
                } else if (verifyPasswordStrength(password)) {

                    boolean bFound = false;
                    String line = null;
                    String userNPassword = null;
                    // Encrypted once before the loop, so the same text is used both for replacing
                    // on reset and for appending on add.
                    String encPwd = encryptPassword(password);

                    while ((line = br.readLine()) != null) {
                        userNPassword = fetchPropFilePwd(username, line);
                        if (userNPassword != null) {
                            bFound = true;
                            if (bResetMode) {
                                // String.replace swaps every occurrence of the old encrypted text
                                // within this line for the new one.
                                line = line.replace(userNPassword, encPwd);
                            }
                        }
                        sBuff.append(line);
                        sBuff.append('\n');
                    }
                    if (br != null) {
                        br.close();
                    }

                    // The new line is appended without a trailing newline; later rewrites rebuild
                    // every line with '\n', so it gets one then. The name is stored lower-cased to
                    // match fetchPropFilePwd's lower-cased lookup.
                    if ((!bFound) && (!bResetMode)) {
                        sBuff.append(DBTOOLS_USERNAME + username.toLowerCase() + FRWDSLASH_OPENBRACES + sAlgorithm + CLOSE_FLOWER_BRACES
                                + encPwd);
                    }

                    // FileWriter truncates the file before the rebuilt buffer is written.
                    bw = new BufferedWriter(new FileWriter(file));
                    bw.write(sBuff.toString());

                    // Found in add mode means a duplicate and not found in reset mode means an
                    // unknown user; both give false, and every other combination succeeds.
                    if (!bFound && bResetMode) {
                        System.err.println(NOT_A_VALID_USER);
                        bRet = false;
                    } else if (bFound && (!bResetMode)) {
                        System.err.println(USER_EXIST_IN_USE);
                        bRet = false;

                    } else {
                        bRet = true;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            bRet = false;
            logger.error("ERROR", e);
        } catch (IOException e) {
            bRet = false;
            logger.error("ERROR", e);
        } finally {
            // Closing the writer flushes the rebuilt content. The reader may already be closed
            // above, and closing it again has no effect.
            try {
                if (bw != null) {
                    bw.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                bRet = false;
                logger.error("ERROR", e);
            }
        }

        // Null username or password skips all file changes and ends here with the
        // missing-credentials message.
        if ((username != null) && (password != null)) {
            if ((!bRet) && (validPassword) && (!bResetMode)) {
                PrintToScreen(USER_CREATE_FAILED);
            }
        } else {
            PrintToScreen(MISSING_USER_CREDENTIALS);
        }
        return bRet;
    }
    
    /**
     * @return false if user credentials are invalid.
     */
	public boolean validateUser(String username, String password) {
		// Treats the password as plain text and encrypts it before comparing.
		return validateUserWithEncryption(username, password, false);
	}

	/**
	 * @return false if user credentials are invalid.
	 */
    public boolean validateUserWithEncryption(String username, String password, boolean isAlreadyEncrypted) {
        // When isAlreadyEncrypted is true the caller passes the stored encrypted form, which is
        // compared as given. initFile is called here, so a fresh instance works without doIt.
        boolean bRet = false;
        if ((username == null) || (password == null))
            return bRet;
        BufferedReader br = null;
        String userNPassword = null;
        initFile();
        String encPwd = password;

        if (!isAlreadyEncrypted) {
            encPwd = encryptPassword(password);
        }

        try {
            br = new BufferedReader(new FileReader(file));
            String line = null;

            // only the first entry of the user is compared
            while ((line = br.readLine()) != null) {
                userNPassword = fetchPropFilePwd(username, line);
                if (userNPassword != null) {
                    // Plain string equality on encrypted text, so a match requires that encrypting
                    // the same password with the same host-derived key yields the same string.
                    if (userNPassword.equals(encPwd)) {
                        bRet = true;
                    }
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            logger.error("ERROR", e);
        } catch (IOException e) {
            logger.error("ERROR", e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                logger.error("ERROR", e);
            }
        }
        return bRet;
    }
    /*
* Is the user registered
     */

    public boolean IsUserRegistered(String username) {
        // True when any line carries this name, whatever its password; it calls initFile itself
        // like the validation methods.
        boolean bRet = false;
        if (username == null)
            return bRet;
        BufferedReader br = null;
        String userNPassword = null;
        initFile();
        try {
            br = new BufferedReader(new FileReader(file));
            String line = null;

            while ((line = br.readLine()) != null) {
                userNPassword = fetchPropFilePwd(username, line);
                if (userNPassword != null) {
                    bRet = true;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            logger.error("ERROR", e);
        } catch (IOException e) {
            logger.error("ERROR", e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                logger.error("ERROR", e);
            }
        }
        return bRet;
    }

    /**
 * Parse the user credentials
     */
    private String fetchPropFilePwd(String username, String line) {
        // Matches the lower-cased name followed by "/" at a word boundary and returns the text
        // after the first "}" that follows. For example, name "Alice" against
        // "temn.dbtools.username = alice/{AES}XYZ" gives "XYZ", while "malice/" does not match.
        // Without any "}", indexOf gives -1 and the whole remainder is returned.
        Pattern pat = Pattern.compile("(\\b" + Pattern.quote(username.toLowerCase()) + "/)");
        String userNPassword = null;
        Matcher m = pat.matcher(line);
        if (m.find()) {
            String pwdStr = line.substring(m.end());
            userNPassword = pwdStr.substring(pwdStr.indexOf(CLOSE_FLOWER_BRACES) + 1);
        }
        return userNPassword;
    }

    /*
 * This function is to encrypt the password
     */
    public String encryptPassword(String password) {
        String encryptedPwd = null;
        StringEncrypter en;
        String key = fetchSecretKey();
        // The encrypter is built from the host-derived key and the numeric argument shown; callers
        // only rely on the encrypted string it returns.
        en = new StringEncrypter(key, 1073741832);
        encryptedPwd = en.encrypt(password);
        return encryptedPwd;
    }

    /**
     * To check the password strength 
     * 
     * @param password
     * @return true if valid
     */
    private boolean verifyPasswordStrength(String password) {
        // The rules are tested in order and only the first failure is printed, to stderr.
        // "Passw0rd" passes length, lowercase, uppercase and digit but fails the special-character
        // rule, while "Passw0rd!" passes all five. validPassword is reset at the start so a
        // previous result never carries over.
        int count = password.length();
        String[] passPattern = new String[4];
        passPattern[0] = ".*[a-z]+.*"; // check for atleast one lower case
        passPattern[1] = ".*[A-Z]+.*"; // check for atleast one upper case
        passPattern[2] = ".*[\\d]+.*"; // check for atleast one number
        passPattern[3] = ".*[^a-zA-Z0-9]+.*"; // check for atleast one special char

        validPassword = false;
        if (count < 8) {
            System.err.println("Password must be minimum of 8 characters");
            return false;
        } else if (!password.matches(passPattern[0])) {
            System.err.println("Password must contain atleast 1 lowercase");
            return false;
        } else if (!password.matches(passPattern[1])) {
            System.err.println("Password must contain atleast 1 uppercase");
            return false;
        } else if (!password.matches(passPattern[2])) {
            System.err.println("Password must contain atleast 1 number");
            return false;
        } else if (!password.matches(passPattern[3])) {
            System.err.println("Password must contain atleast 1 special character");
            return false;
        }

        validPassword = true;
        return validPassword;
    }

    /*
* Form the secret key using the host name and component name
     */
    private String fetchSecretKey() {
        String secretKey = "";
        String hostName = "";

        // The key is the host name followed by ".dbtools.security". Stored passwords therefore
        // validate only on a host reporting the same name.
        hostName = IONet.getHostName();
        secretKey = hostName + PROP_FILE;
        return secretKey;
    }

    /*
 * This function is to delete an existing user, which will take input user name
     */

    public boolean deleteUser(String username) {
        // Copies every line that does not carry the name, so all lines for that user are removed;
        // the result is true if at least one was dropped. The file is rewritten and the blocked
        // list updated even when nothing matched.
        boolean bRet = false;
        StringBuffer sBuff = new StringBuffer();
        BufferedWriter bw = null;
        BufferedReader br = null;
        initFile();

        try {
            br = new BufferedReader(new FileReader(file));

            String line = null;
            String userNPassword = null;
            if (username != null) {
                while ((line = br.readLine()) != null) {
                    userNPassword = fetchPropFilePwd(username, line);
                    if (userNPassword == null) {
                        sBuff.append(line);
                        sBuff.append('\n');
                    } else
                        bRet = true;
                }
                if (br != null) {
                    br.close();
                }
                bw = new BufferedWriter(new FileWriter(file));
                bw.write(sBuff.toString());
                // Clearing the blocked entry lets a later add with the same name proceed past the
                // blocked check.
                checkBlockedUser(username, true);
            } else {
                PrintToScreen(MISSING_USER_CREDENTIALS);
            }

            if ((username != null) && (!bRet)) {
                System.err.println(NOT_A_VALID_USER);
            }
        } catch (FileNotFoundException e) {
            bRet = false;
            logger.error("ERROR", e);
        } catch (IOException e) {
            bRet = false;
            logger.error("ERROR", e);
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                bRet = false;
                logger.error("ERROR", e);
            }
        }
        return bRet;
    }

    /**
     * Check the Blocked user
     * 
     * @param username
     * @param removeUser
     * @return true if user is blocked
     */
    private boolean checkBlockedUser(String username, boolean removeUser) {
        // A separate manager instance is used only to locate the .ser file. With removeUser true
        // the first matching entry is dropped and the list is always written back, even if no
        // entry matched; with false the list is only read.
        boolean userBlocked = false;
        DBToolsUserManager mgr = new DBToolsUserManager();
        DBToolsUserLoginAttempts dbToolsUserLogin = new DBToolsUserLoginAttempts(mgr.initSerFile());
        List<DBToolsUserLoginAttempts> list = new ArrayList<>();
        list = dbToolsUserLogin.readFromFile();
        for (DBToolsUserLoginAttempts user : list) {
            // Names are compared ignoring case here, so "Alice" and "alice" refer to the same
            // blocked entry.
            if (user != null && user.getUsername().equalsIgnoreCase(username)) {
                if (removeUser) {
                    userBlocked = false;
                    // The loop breaks right after this removal, so iteration does not continue
                    // over the changed list.
                    list.remove(user);
                } else {
                    userBlocked = true;
                }
                break;
            }
        }
        if (removeUser) {
            dbToolsUserLogin.writeToFile(list);
        }
        return userBlocked;
    }

    /*
* Prints the command usage
     */

    private void showHelp() {
        // Mode words are upper-cased before matching, so "--Add" shown here selects the same mode
        // as "--ADD".
        PrintToScreen("tUserMgnt << MODE >> << -u username>> << -p password>>");
        PrintToScreen("where MODE can be :");
        PrintToScreen("\t --Add   << -u username>> << -p password>> ; Add a new User.");
        PrintToScreen("\t --Reset << -u username>> << -p password>> ; Reset an existing User.");
        PrintToScreen("\t --Del   << -u username>> ; Delete an existing User.");
    }

    /**
     * Results and help go to standard output, while the strength and user-state messages elsewhere
     * go to standard error.
     */
    private void PrintToScreen(String outstring) {
        System.out.println(outstring);
    }
}
