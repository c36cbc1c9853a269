/*
 * Writes a default configuration file in Java properties format. The file is made of comment lines
 * that start with '#', banner rules of asterisks that split it into titled sections, and key=value
 * entries. generatePropertiesFile is the guarded entry point: it writes only when the target path
 * does not exist. generateDefaultProperties always creates or truncates the file and fills it top
 * to bottom through one FileWriter. Most keys and values come from TAFJPropertyDefinition
 * constants through getKey and getDefaultValue, so a changed key or default in that type changes
 * the output text. The order of the write calls is the order of lines in the file.
 */
package com.fendenor.tafj.configuration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the default TAFJ properties file.
 */
public class TAFJPropertiesWriter {


    /**
     * Writes the default properties file if it does not exist yet.
     * @param propertiesFile - the file to store the properties
     * @throws IOException
     */
    public static void generatePropertiesFile(File propertiesFile) throws IOException {

        // An existing path is left untouched, so a file a user has already edited is not replaced
        // by this method. This holds for an existing empty file too. It also holds for a path that
        // names a directory, because File.exists returns true for directories as well. In that
        // case nothing is written and no exception is raised. Only a path that does not exist
        // reaches the writer below.
        if(!propertiesFile.exists()){
            // All the writing is delegated. Any IOException raised while creating, writing or
            // closing the file passes straight to the caller through the throws clause; nothing
            // here catches it.
            generateDefaultProperties(propertiesFile);
        }
    }

    /**
     * Writes the default properties, with their comments, to the given file.
     *
     * @param defaultFile
     * @throws IOException
     */

    public static void generateDefaultProperties(File defaultFile)
            throws IOException {

        // The timezone entry in the runtime section takes its value from this local, not from a
        // TAFJPropertyDefinition default. This assignment alone decides what follows the equals
        // sign on that line, so changing the written timezone means changing this line rather than
        // the definition.
        String defaultTimezone = "";

        // FileWriter opened without an append flag creates the file or truncates an existing one.
        // Calling this method directly, instead of through generatePropertiesFile, therefore
        // overwrites whatever was there. The writer encodes text with the platform default
        // charset. It throws an IOException, in the form of a FileNotFoundException, when the
        // parent directory is missing or the path cannot be opened for writing. The absolute form
        // of the path is taken, so a relative File resolves against the JVM's working directory at
        // the moment of the call.
        FileWriter fStream = new FileWriter(defaultFile.getAbsoluteFile());

        // Most writes end with an explicit carriage return and line feed pair rather than
        // System.lineSeparator(), so the output has CRLF line endings whatever the host system is.
        // The header tells readers that angle-bracket tags stand for values set earlier in the
        // file. This method only writes those tags as text and never replaces them.
        fStream.write("#********************************************************************\r\n");
        fStream.write("# TAFJ Main Configuration file\r\n");
        fStream.write("# \r\n");
        fStream.write("# The special tag <...> will be substituted by the values \r\n");
        fStream.write("# specified before.\r\n");
        fStream.write("#********************************************************************\r\n");
        fStream.write("\r\n");
        // Every section opens with the same five comment lines: an asterisk rule, a bare '#', a
        // title, another bare '#', and a closing rule. The method repeats this shape for each
        // section. All five lines start with '#', so they carry no settings and only give the file
        // its visual structure.
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("# \r\n");
        fStream.write("# Directories\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        // This installation-directory entry is the one entry whose key is a string literal rather
        // than a TAFJPropertyDefinition lookup. Its value is the bracketed marker, written exactly
        // as it appears here. The run of spaces before the equals sign only aligns the text, since
        // the properties format drops whitespace around the separator. Later comment lines refer
        // to this key as <tafj.home>.
        fStream.write("tafj.home                     = [INSTALL_DIR]\r\n");
        // This is the entry shape used for most settings: the key, an equals sign with no spaces,
        // the definition's default, then CRLF. For example, a key a.b with the default c becomes
        // the line a.b=c. If a default were null, Java string concatenation would write the four
        // letters null as the value. The policy file entry gets no explanatory comment of its own.
        fStream.write(TAFJPropertyDefinition.POLICY_FILE.getKey() + "=" + TAFJPropertyDefinition.POLICY_FILE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        // These comment lines say that several source directories may be joined with ':' or ';'.
        // The writer only documents that rule. The example paths in parentheses are plain text and
        // do not affect the DIR_BASIC value written below.
        fStream.write("# Specify the BASIC sources directories\r\n");
        fStream.write("# You can specify multiple directory, separated by\r\n");
        fStream.write("# ':' or ';' (eg /home/t24/T24_BP;/home/t24/LOCAL_BP))\r\n");
        fStream.write("#\r\n");
        // The key and the default are fetched in two separate calls and joined. The concatenation
        // is split over two source lines, but it produces one output line because only its last
        // piece carries the terminator.
        fStream.write(TAFJPropertyDefinition.DIR_BASIC.getKey() + "="
                + TAFJPropertyDefinition.DIR_BASIC.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Specify the Insert BASIC sources directories\r\n");
        fStream.write("# You can specify multiple directory, separated by\r\n");
        fStream.write("# ':' or ';' (eg /home/t24/INSERT;/home/t24/INSERT_MOD) \r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.DIR_INSERT.getKey() + "="
                + TAFJPropertyDefinition.DIR_INSERT.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Specify where the java files will be generated \r\n");
        fStream.write("# by the compiler\r\n");
        fStream.write("#\r\n");
        // The generated-java and generated-classes directories are written in that order, each
        // after a short explanation. DIR_CLASSES' key name appears again later inside comment
        // text: for the jar directory, for the unit-test results directory and as the first item
        // of the class-loading order. Because that text is built with getKey, those comments
        // follow any rename of the key.
        fStream.write(TAFJPropertyDefinition.DIR_JAVA.getKey()+"="+
                TAFJPropertyDefinition.DIR_JAVA.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Specify where the classes files will be generated \r\n");
        fStream.write("# by the compiler\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.DIR_CLASSES.getKey()+"="+
                TAFJPropertyDefinition.DIR_CLASSES.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Specify the Precompile classes directories\r\n");
        fStream.write(
                "# You can specify multiple directory, separated by\r\n");
        fStream.write(
                "# ':' or ';' (eg /home/t24/lib;/home/t24/FT)\r\n");
        fStream.write("#\r\n");
        // DIR_PRECOMPILE becomes an active entry here. Its key is cited again as the last item of
        // the numbered class-loading list in the runtime section, so both places change together
        // if the key name changes.
        fStream.write(TAFJPropertyDefinition.DIR_PRECOMPILE.getKey() + "="
                + TAFJPropertyDefinition.DIR_PRECOMPILE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("# \r\n");
        fStream.write("# Database setup\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("\r\n");
        // The connection URL examples are comment lines only. Their angle-bracket parts, such as
        // host and database name, are placeholders for the reader to fill in. The active value
        // that follows is whatever JDBC_URL's default holds, whichever example it resembles.
        fStream.write("# URL that describes database connection, \r\n");
        fStream.write("# ex.  oracle:          jdbc:oracle:thin:@<host_or_ip>:1521:<db_name>\r\n");
        fStream.write("# ex.  db2:             jdbc:db2://<host_or_ip>:50000/<db_name>\r\n");
        fStream.write("# ex.  ms-sql:          jdbc:sqlserver://<host_or_ip>:1433;databaseName=<db_name>;integratedSecurity=true\r\n");
        fStream.write("# ex.  H2:              jdbc:h2:tcp://<host_or_ip>/<db_name>\r\n");
        fStream.write("# ex.  H2(Embedded):    jdbc:h2:<path_to_my_db>\r\n");
        fStream.write("# ex.  nuodb:           jdbc:com.nuodb://<host_or_ip>/<db_name>\r\n");
        fStream.write("# ex.  postgresql:      jdbc:postgresql://<host_or_ip>:5432/<db_name>?autosave=always&tcpKeepAlive=true&cleanupSavepoints=true\r\n");
        fStream.write("#\r\n");
        // JDBC_URL and JDBC_DRIVER each come directly after their block of examples. A reader
        // editing the value therefore sees the matching URL or driver examples just above it. The
        // driver class names in those examples are text only; none of them is loaded or checked
        // here.
        fStream.write(TAFJPropertyDefinition.JDBC_URL.getKey() + "="
                + TAFJPropertyDefinition.JDBC_URL.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Class that describes the specific Driver for a database, \r\n");
        fStream.write("# ex. oracle:             oracle.jdbc.driver.OracleDriver\r\n");
        fStream.write("# ex. db2:                com.ibm.db2.jcc.DB2Driver\r\n");
        fStream.write("# ex. ms-sql:             com.microsoft.sqlserver.jdbc.SQLServerDriver\r\n");
        fStream.write("# ex. H2:                 org.h2.Driver\r\n");
        fStream.write("# ex. nuodb:              com.nuodb.jdbc.Driver\r\n");
        fStream.write("# ex. postgresql:         org.postgresql.Driver\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.JDBC_DRIVER.getKey() + "="
                + TAFJPropertyDefinition.JDBC_DRIVER.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        // The username and password entries are written back to back with no comment lines between
        // them. Both take their definitions' defaults, and the password value goes into the file
        // in exactly the form that default holds.
        fStream.write(TAFJPropertyDefinition.JDBC_USERNAME.getKey() + "=" + TAFJPropertyDefinition.JDBC_USERNAME.getDefaultValue()+"\r\n");
        fStream.write(TAFJPropertyDefinition.JDBC_PASSWORD.getKey() + "=" + TAFJPropertyDefinition.JDBC_PASSWORD.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("# \r\n");
        fStream.write("#  Read Only Database Resources" + "\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("#\r\n");
        // The key names inside this explanatory text come from getKey rather than being typed out.
        // Renaming JDBC_RO_URLS or the other read-only keys therefore updates the prose and the
        // entries together. The prose says the list is comma-separated, and that URLs and
        // data-source names are alternatives that should not be mixed.
        fStream.write("# Comma seperated list of URLs or dataSourceNames.  Use one or the other but not both.  If  "+TAFJPropertyDefinition.JDBC_RO_URLS.getKey()+" used, then fill out \r\n");
        // One comment line is built from four key names joined by commas and spaces. It lists the
        // companion keys that must accompany URLs, and then the database-link key that the next
        // line says is needed in either case.
        fStream.write("# " + TAFJPropertyDefinition.JDBC_RO_DRIVERS.getKey() + ", " +
                TAFJPropertyDefinition.JDBC_RO_USERNAMES.getKey() + ", " +
                TAFJPropertyDefinition.JDBC_RO_PASSWORDS.getKey() + " as well.  "+
                TAFJPropertyDefinition.JDBC_RO_DATABASELINKS.getKey()+" \r\n");
        fStream.write("# should be filled out in either case, and should match up with either the url or dataSourceName of the read-only database\r\n");
        fStream.write("# Database links are required in the parsing of urls for the dimensional database.  For $DIM files, they aren't actually used.\r\n");
        fStream.write("# See the documentation for more information.\r\n");
        fStream.write("#\r\n");
        // The deployment-descriptor fragment is written as comment lines, each starting with '#'.
        // Its XML angle brackets therefore have no meaning to a properties reader and appear only
        // as guidance.
        fStream.write("#  Datasource names are mapped in ejb descriptor like the below in the TAFJEE_EAR.ear file.       \r\n");
        fStream.write("#         <resource-ref>\r\n");
        fStream.write("#             <res-ref-name>jdbc/t24RODataSource</res-ref-name>\r\n");
        fStream.write("#             <res-type>javax.sql.DataSource</res-type>\r\n");
        fStream.write("#             <jndi-name>java:/jdbc/t24RODS</jndi-name>\r\n");
        fStream.write("#         </resource-ref>\r\n");
        fStream.write("#\r\n");
        fStream.write("# Example of a standalone TAFJ install not using an app-server\r\n");
        fStream.write("# ------------------------------------------------------------\r\n");
        // The standalone example lines start with '# ' and so stay inactive. They describe two
        // read-only databases, so each of the five read-only keys carries two comma-separated
        // values, listed in the same order from one key to the next.
        fStream.write("# " + TAFJPropertyDefinition.JDBC_RO_URLS.getKey() + "=jdbc:oracle:thin:@<host_or_ip>:1521:<read_only_db_name1>,jdbc:oracle:thin:@<host_or_ip>:1521:<read_only_db_name2>\r\n");
        fStream.write("# " + TAFJPropertyDefinition.JDBC_RO_DRIVERS.getKey() + "=oracle.jdbc.driver.OracleDriver,oracle.jdbc.driver.OracleDriver\r\n");
        fStream.write("# " + TAFJPropertyDefinition.JDBC_RO_USERNAMES.getKey() + "=myuser1,myuser2\r\n");
        fStream.write("# " + TAFJPropertyDefinition.JDBC_RO_PASSWORDS.getKey() + "=mypass1,mypass2\r\n");
        // The spaces between the key name and the equals sign on this commented example are only
        // part of the comment text. They have no effect, since the whole line is inactive.
        fStream.write("# " + TAFJPropertyDefinition.JDBC_RO_DATABASELINKS.getKey() + "     =read_only_db_name1_db_link,read_only_db_name2_db_link\r\n");
        fStream.write("#\r\n");
        fStream.write("# Uncomment the following lines to utilize a TAFJ Read-only datasource name t24RODS that is already defined in the TAFJEE_EAR.ear file.\r\n");
        fStream.write("#   More than one RO datasource requires manipulation of the ear file.  This assumes that there is a database link named TAFJRO in the transactional db.\r\n");
        fStream.write("#   Database links are required in the parsing of urls.  For $DIM files, they aren't actually used.  See the documentation for more information.\r\n");
        // The data-source alternative is also written commented out. It pairs the data-source name
        // from the descriptor fragment above with a single database link, which matches the prose
        // saying that links are filled in whichever alternative is chosen.
        fStream.write("# " + TAFJPropertyDefinition.JDBC_RO_DATASOURCE_NAMES.getKey() + "   =java:comp/env/jdbc/t24RODataSource\r\n");
        fStream.write("# " + TAFJPropertyDefinition.JDBC_RO_DATABASELINKS.getKey() + "     =TAFJRO\r\n");
        fStream.write("#\r\n");
        fStream.write("\r\n");
        // The five read-only keys become active entries here, holding their definitions' defaults.
        // They follow the same order as the commented examples above, so a user can copy the
        // example values over one line at a time.
        fStream.write(TAFJPropertyDefinition.JDBC_RO_URLS.getKey() + "=" + TAFJPropertyDefinition.JDBC_RO_URLS.getDefaultValue() + "\r\n");
        fStream.write(TAFJPropertyDefinition.JDBC_RO_DRIVERS.getKey() + "=" + TAFJPropertyDefinition.JDBC_RO_DRIVERS.getDefaultValue() + "\r\n");
        fStream.write(TAFJPropertyDefinition.JDBC_RO_USERNAMES.getKey() + "=" + TAFJPropertyDefinition.JDBC_RO_USERNAMES.getDefaultValue() + "\r\n");
        fStream.write(TAFJPropertyDefinition.JDBC_RO_PASSWORDS.getKey() + "=" + TAFJPropertyDefinition.JDBC_RO_PASSWORDS.getDefaultValue() + "\r\n");
        fStream.write(TAFJPropertyDefinition.JDBC_RO_DATABASELINKS.getKey() + "=" + TAFJPropertyDefinition.JDBC_RO_DATABASELINKS.getDefaultValue() + "\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("# \r\n");
        fStream.write("#  Database Specific setup" + "\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("\r\n");
        fStream.write("# Use the MERGE statement instead of UPDATE/INSERT for XML Schema \r\n");
        fStream.write("#\r\n");
        // MERGE use is governed by two separate flags, one for tables with an XML schema and one
        // for the non-XML case. Each is written with its own explanation and its own default, so
        // the two can be set independently.
        fStream.write(TAFJPropertyDefinition.JDBC_WRITE_MERGE.getKey() + "="
                + TAFJPropertyDefinition.JDBC_WRITE_MERGE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Use the MERGE statement instead of UPDATE/INSERT for NO XML Schema and NO XML Schema work \r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.JDBC_WRITE_MERGE_NO_XML.getKey() + "="
                + TAFJPropertyDefinition.JDBC_WRITE_MERGE_NO_XML.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Define if the database has been converted in UTF8 or not.\r\n");
        fStream.write("# This property is only valid for the TAFC database RDBMS \r\n");
        fStream.write("#\r\n");
        // The comment limits this UTF-8 flag to one kind of database. The writer still emits it
        // whatever database the URL names, like every other entry, because the method has no
        // branches.
        fStream.write(TAFJPropertyDefinition.JDBC_JBASE_UTF8.getKey() + "="
                + TAFJPropertyDefinition.JDBC_JBASE_UTF8.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Dict Tables are CLOB or BLOB ?\r\n");
        fStream.write(
                "# When running on a Database having been create by the jBase Export tool or DBUpdate, there are BLOB\r\n");
        fStream.write(
                "# When the Database has been created with DBImport, there are CLOB\r\n");
        fStream.write("# Default is CLOB\r\n");
        fStream.write("#\r\n");
        // The comment lines here are fixed strings. "Default is CLOB" is typed text, while the
        // value on the entry line is read from JDBC_DEFAULT_DICT_TYPE, so changing that
        // definition's default does not change the prose above it.
        fStream.write(TAFJPropertyDefinition.JDBC_DEFAULT_DICT_TYPE.getKey() + "="
                + TAFJPropertyDefinition.JDBC_DEFAULT_DICT_TYPE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Make use of TRUNCATE instead of DELETE for JBC CLEAR-FILE Statement. \r\n");
        fStream.write(
                "# Default is true. \r\n");
        fStream.write(
                "# Note. TRUNCATE produces error DB2 SQL Error: SQLCODE=-428, SQLSTATE=25001 on DB2 and not supported. \r\n");
        fStream.write("#\r\n");
        // The same pattern holds here: "Default is true" is fixed text next to the value read from
        // JDBC_TRUNCATE. The note that TRUNCATE fails on one database is documentation only.
        // Nothing in this method adjusts the value to suit the configured driver.
        fStream.write(TAFJPropertyDefinition.JDBC_TRUNCATE.getKey() + "="
                + TAFJPropertyDefinition.JDBC_TRUNCATE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Cache the dictionary items?  To be used only in a single JVM environment, ie. do not use in multi-appserver environment\r\n");
        fStream.write("#\r\n");
        // The warning about using the dictionary cache only in a single-JVM setup is written as
        // plain text. The value itself is the definition's default, with no check of the
        // deployment it will run in.
        fStream.write(TAFJPropertyDefinition.JDBC_CACHE_DICT.getKey() + "="
                + TAFJPropertyDefinition.JDBC_CACHE_DICT.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Cache batch writes?  Only applies to tables configured this way.  See TAFJ Caching documentation.\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_BATCH_WRITE.getKey() + "="
                + TAFJPropertyDefinition.RUNTIME_BATCH_WRITE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Use materialized views?  Only relevant for JSON storage.  See TAFJ DBSetup documentation.\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_CREATE_MATERIALIZED_VIEWS.getKey() + "="
                + TAFJPropertyDefinition.RUNTIME_CREATE_MATERIALIZED_VIEWS.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        // This entry has only a blank line before it and directly follows the materialized-views
        // entry. In the output it therefore sits under that entry's JSON-related comment and has
        // no description of its own.
        fStream.write(TAFJPropertyDefinition.RUNTIME_USE_TRANSACT_FIELDNAME_JSON.getKey() + "="
                + TAFJPropertyDefinition.RUNTIME_USE_TRANSACT_FIELDNAME_JSON.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Use External caching services?  See $TAFJ_HOME/doc/TAFJCache.pdf to set up correctly \r\n");
        fStream.write("#\r\n");
        // The constant name is used exactly as it stands. Its entry follows a comment that points
        // to the caching documentation under the home directory's doc folder.
        fStream.write(TAFJPropertyDefinition.RUNTIME_EXTERNALE_CACHING.getKey() + "="
                + TAFJPropertyDefinition.RUNTIME_EXTERNALE_CACHING.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("#\r\n");
        // Only a bare '#' line comes before the partition-size entry, so the generated file gives
        // no description of what this setting does.
        fStream.write(TAFJPropertyDefinition.RUNTIME_F_DATA_EVENTS_PARTITION_SIZE.getKey() + "=" 
                + TAFJPropertyDefinition.RUNTIME_F_DATA_EVENTS_PARTITION_SIZE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Provider of external caching services.  This overriders caching provider specified in the \r\n");
        fStream.write("# caching.properties file.  Default is TAFJ Local Cache Factory.  See $TAFJ_HOME/doc/TAFJCache.pdf to set up correctly for different providers \r\n");
        fStream.write("# Providers: Coherence use => com.tangosol.coherence.jcache.CoherenceBasedCachingProvider \r\n");
        fStream.write("# Providers: Jboss use => org.infinispan.jcache.embedded.JCachingProvider \r\n");
        fStream.write("# Providers: Websphere use => com.ibm.websphere.ObjectGridProvider \r\n");
        fStream.write("# Providers: ApacheIgnite use => org.apache.ignite.IgniteProvider \r\n");
        fStream.write("# Providers: Fendenor (local cache only across one jvm) use => com.fendenor.tafj.cache.TAFJLocalCacheFactory \r\n");
        fStream.write("#\r\n");
        // The override rule, that this key in the main file wins over the same key in
        // caching.properties, is only stated in the generated text. The key name is inserted with
        // getKey, and the providers listed above are example class names, not values this method
        // validates.
        fStream.write("# " + TAFJPropertyDefinition.RUNTIME_EXTERNAL_CACHE_PROVIDER.getKey() + " in tafj.properties overrides any in caching.properties.\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_EXTERNAL_CACHE_PROVIDER.getKey() + "="
                + TAFJPropertyDefinition.RUNTIME_EXTERNAL_CACHE_PROVIDER.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Override the ON ERROR clauses for READ/WRITE/DELETE and the ELSE clauses for TRANSTART/TRANSEND/TRANSABORT.\r\n");
        fStream.write(
                "# In place of going back to T24 just exit the process and roll back the transaction and exit the session.\r\n");
        fStream.write("#\r\n");
        // This flag's explanation says failures in reads, writes, deletes and transaction
        // boundaries would end the session instead of returning to the caller. The method just
        // writes the definition's default under that text.
        fStream.write(TAFJPropertyDefinition.JDBC_FAIL_IMMEDIATE_ERROR.getKey() + "="
                + TAFJPropertyDefinition.JDBC_FAIL_IMMEDIATE_ERROR.getDefaultValue()+"\r\n");
        fStream.write("#\r\n");
        fStream.write("# To connect session even when RO DB is unavailable, set the below property to false \r\n");
        fStream.write(
                "#\r\n");
        // A bare '#' comes before the read-only database check, and the comment explains that
        // false allows a session to connect while the read-only database is down. The value
        // written is the definition's default.
        fStream.write(TAFJPropertyDefinition.JDBC_FORCE_RO_DB_CHECK.getKey() + "="+TAFJPropertyDefinition.JDBC_FORCE_RO_DB_CHECK.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("# \r\n");
        fStream.write("#  Oracle Database Specific setup" + "\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("\r\n");
        fStream.write("# How do we want to make the commit.\r\n");
        fStream.write("# Could be : IMMEDIATE | BATCH, WAIT | NOWAIT\r\n");
        fStream.write("# The faster is BATCH, NOWAIT, however, it could have unpredictable results.\r\n");
        fStream.write("# All tests have been passed with IMMEDIATE, NOWAIT.\r\n");
        fStream.write("# If this value is remed out, the database default will be used (IMMEDIATE, WAIT)\r\n");
        fStream.write("#\r\n");
        // Commit logging and commit wait are two separate keys that together make up the pair
        // described above: one takes IMMEDIATE or BATCH, the other WAIT or NOWAIT. Each is written
        // with its definition's default. The comment notes that the database default applies when
        // they are commented out.
        fStream.write(TAFJPropertyDefinition.JDBC_COMMIT_LOGGING.getKey() + "=" + TAFJPropertyDefinition.JDBC_COMMIT_LOGGING.getDefaultValue()+"\r\n");
        fStream.write(TAFJPropertyDefinition.JDBC_COMMIT_WAIT.getKey() + "="+TAFJPropertyDefinition.JDBC_COMMIT_WAIT.getDefaultValue()+"\r\n");

        fStream.write("#\r\n");
        fStream.write("# Populate connection Metric information from T24 to V$SESSION (Oracle specific parameter).\r\n");
        fStream.write("\r\n");
        // A blank line, not a bare '#', separates this entry from its description. Both kinds of
        // line are ignored in the properties format, so the difference is only visual.
        fStream.write(TAFJPropertyDefinition.JDBC_T24_METRICS_UPDATE.getKey() + "="+TAFJPropertyDefinition.JDBC_T24_METRICS_UPDATE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");

        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("# \r\n");
        fStream.write("#  DB2 and DB2 zOS Database Specific setup" + "\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("\r\n");
        fStream.write("# DB2 page size, determines the max length of a VARCHAR column, default if property removed is 4096\r\n");
        fStream.write("# For 8K pages use 8128 bytes, for 16K pages use 16320 bytes and for 32K pages use 32250 bytes\r\n");
        fStream.write("#\r\n");
        // The per-page-size byte limits above are comment text. The value written comes from
        // JDBC_DB2_PAGE_SIZE, and the text says 4096 applies when the entry is removed from the
        // file altogether.
        fStream.write(TAFJPropertyDefinition.JDBC_DB2_PAGE_SIZE.getKey() + "="+TAFJPropertyDefinition.JDBC_DB2_PAGE_SIZE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("# \r\n");
        fStream.write("#  DB2 zOS Database Specific setup" + "\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("\r\n");
        fStream.write("# Set the mode zOS if the database is DB2 on zOS\r\n");
        fStream.write("#\r\n");
        // The zOS block writes five entries in a row, each with a one-line description: the mode
        // switch, then the default database, tablespace, storage group and buffer pool names that
        // the later tablespace comment builds on.
        fStream.write(TAFJPropertyDefinition.JDBC_DB2_ZOS_MODE.getKey()+"="+TAFJPropertyDefinition.JDBC_DB2_ZOS_MODE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Set the default database name in DB2 on zOS\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.JDBC_DB2_ZOS_DEFAULT_DB.getKey()+"="+TAFJPropertyDefinition.JDBC_DB2_ZOS_DEFAULT_DB.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Set the default tablsespace name in DB2 on zOS\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.JDBC_DB2_ZOS_DEFAULT_TABLESPACE.getKey()+"="+TAFJPropertyDefinition.JDBC_DB2_ZOS_DEFAULT_TABLESPACE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Set the default stogroup name in DB2 on zOS\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.JDBC_DB2_ZOS_DEFAULT_STOGROUP.getKey()+"="+TAFJPropertyDefinition.JDBC_DB2_ZOS_DEFAULT_STOGROUP.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Set the default Buffer pool name in DB2 on zOS\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.JDBC_DB2_ZOS_DEFAULT_BUFFER_POOL.getKey()+"="+TAFJPropertyDefinition.JDBC_DB2_ZOS_DEFAULT_BUFFER_POOL.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        // The backslash-quote escapes in the Java literal put plain double quotes into the output.
        // The line therefore shows the CREATE TABLESPACE expression as readable code text, and
        // nothing in this method evaluates it.
        fStream.write("# Used for dynamic table creation for zOS DB2, ie. CREATE TABLESPACE \" + tableSpace + \" IN \" + ZOS_DEFAULT_DB + \" \" + ZOS_DEFAULT_TABLESPACE_PROPERTIES;\r\n");
        // The alternative mentioned here names JDBC_DB2_ZOS_MODE through getKey, so the advice to
        // turn that mode off stays correct even if the key is renamed.
        fStream.write("# Alternatively, set " + TAFJPropertyDefinition.JDBC_DB2_ZOS_MODE.getKey() + " to false and let table be created in an autogenerated db and tablespace and let the DB2 dba worry about default properties...\r\n");
        fStream.write("\r\n");
        // The constant name contains a double underscore and is used exactly as it stands. Its
        // value is the tablespace properties string that the comment above says is appended when a
        // table is created.
        fStream.write(TAFJPropertyDefinition.JDBC_DB2__ZOS_DEFAULT_TABLESPACE_PROP.getKey()+"="+TAFJPropertyDefinition.JDBC_DB2__ZOS_DEFAULT_TABLESPACE_PROP.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# Compiler properties\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("\r\n");
        fStream.write("# Flag to indicate if development is internal or not.\r\n");
        fStream.write("# This will spawn additional development rules validation\r\n");
        fStream.write("# if turned on.\r\n");
        fStream.write("#\r\n");
        // The compiler section begins with the internal-development flag. Its comment says turning
        // it on adds extra rule validation, and the written value is the definition's default.
        fStream.write(TAFJPropertyDefinition.COMPILER_INTERNAL_DEVELOPMENT.getKey()+"="+TAFJPropertyDefinition.COMPILER_INTERNAL_DEVELOPMENT.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Maximum grammar level when compiling. The highest is 3.\r\n");
        fStream.write("#\r\n");
        // The max and min grammar entries are written in that order. The comments describe a
        // step-down retry: a program that fails at level 3 is retried at 2, then at 1. A minimum
        // above 0 stops the descent at that level, so failing there fails the compile.
        fStream.write(TAFJPropertyDefinition.COMPILER_GRAMMAR_MAX_LEVEL.getKey()+"="+TAFJPropertyDefinition.COMPILER_GRAMMAR_MAX_LEVEL.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Minimum grammar level. For example, if a program cannot be compiled in\r\n");
        fStream.write(
                "# grammar 3, it will tried to be compiled in grammar 2, then 1 ...\r\n");
        fStream.write(
                "# Setting this value higher than 0 will make the program to fail compiling \r\n");
        fStream.write(
                "# if it fails at the level specified. \r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.COMPILER_GRAMMAR_MIN_LEVEL.getKey()+"="+TAFJPropertyDefinition.COMPILER_GRAMMAR_MIN_LEVEL.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Specify if the source must be generated with the BASIC line numbers.\r\n");
        fStream.write(
                "# If set to false, no Debugger would be available.\r\n");
        fStream.write("#\r\n");
        // The comment ties BASIC line numbers in the generated source to debugger availability.
        // The value is the definition's default.
        fStream.write(TAFJPropertyDefinition.COMPILER_GRAMMAR_LINE_NUMBER.getKey()+"="+TAFJPropertyDefinition.COMPILER_GRAMMAR_LINE_NUMBER.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# set encoding of the BASIC Source\r\n");
        // The BASIC encoding gets no active entry. Its default appears only inside a comment line,
        // and the zOS example below it starts with '#'. The file therefore leaves this key unset
        // until a user removes the comment mark.
        fStream.write("# ex for zOS : "+TAFJPropertyDefinition.COMPILER_BASIC_ENCODING.getKey()+"= IBM-1047\r\n");
        fStream.write("# default is  "+TAFJPropertyDefinition.COMPILER_BASIC_ENCODING.getDefaultValue()+"\r\n");
        fStream.write("#\r\n");
        fStream.write("#" + TAFJPropertyDefinition.COMPILER_BASIC_ENCODING.getKey() + "            = IBM-1047\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Generate traces (logger COMPILER) if a Program cannot be compiled with the \r\n");
        fStream.write(
                "# highest grammar level.\r\n");
        fStream.write("#\r\n");
        // The two trace switches, for a fall back below the highest grammar and for duplicate
        // EQUATE names, are separate keys. Each has its own default and explanation.
        fStream.write(TAFJPropertyDefinition.COMPILER_GRAMMAR_WARNING_DEPRECATION.getKey()+"="+TAFJPropertyDefinition.COMPILER_GRAMMAR_WARNING_DEPRECATION.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Generate traces (logger COMPILER) if duplicates are found in EQUATE.\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.COMPILER_GRAMMAR_WARNING_EQUATE.getKey()+"="+TAFJPropertyDefinition.COMPILER_GRAMMAR_WARNING_EQUATE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Accept any name for $INSERT file\r\n");
        fStream.write("#\r\n");
        // Each of the next entries takes the same three-part form: a description, a bare '#', then
        // key=default.
        fStream.write(TAFJPropertyDefinition.COMPILER_INSERT_NAME_ANY.getKey()+"="+TAFJPropertyDefinition.COMPILER_INSERT_NAME_ANY.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Java package to be used when compiling a program.\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.COMPILER_PACKAGE.getKey()+"="+TAFJPropertyDefinition.COMPILER_PACKAGE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Is compilation specific to Multitenant mode ? default: false\r\n");
        fStream.write("\r\n");
        // The multitenant flag's comment states false as its default in fixed text. A blank line
        // rather than '#' separates it from the entry.
        fStream.write(TAFJPropertyDefinition.COMPILER_MULTITENANT_MODE.getKey()+"="+TAFJPropertyDefinition.COMPILER_MULTITENANT_MODE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Options for the java compiler. These options \r\n");
        fStream.write(
                "# have to be the same than the javac command of the JDK\r\n");
        fStream.write(
                "# This property is not used by the Eclipse plug-in builder\r\n");
        fStream.write("#\r\n");
        // The javac options value comes from the definition's default. The comment notes that
        // these options follow the command-line compiler's syntax and are not used by the IDE
        // builder.
        fStream.write(TAFJPropertyDefinition.COMPILER_JAVAC_OPTIONS.getKey()+"="+TAFJPropertyDefinition.COMPILER_JAVAC_OPTIONS.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Options for java compiler. Generate class files that target a specified version of the VM.\r\n");
        fStream.write(
                "# Class files will run on the specified target and on later versions, but not on earlier versions of the VM. \r\n");
        fStream.write(
                "# Valid targets are  1.8.  \r\n");
        fStream.write(
                "# This property set the compliance option of java compiler \r\n");
        fStream.write("#\r\n");
        // The valid compliance targets are listed only in the comment text. The written value is
        // whatever COMPILER_JAVAC_COMPLIANCE's default holds, and this method does not check it
        // against that list.
        fStream.write(TAFJPropertyDefinition.COMPILER_JAVAC_COMPLIANCE.getKey()+"="+TAFJPropertyDefinition.COMPILER_JAVAC_COMPLIANCE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# When compiling a JBC file, specify if we want to generate\r\n");
        fStream.write("# the java file or not. Note that we can generate the class \r\n");
        fStream.write("# without generating the java. \r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.COMPILER_GENERATE_JAVA.getKey()+"="+TAFJPropertyDefinition.COMPILER_GENERATE_JAVA.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# When asking for compilation, do we want to do the java compilation ?\r\n");
        fStream.write("# The obvious would be 'true', but in some cases, we could only want\r\n");
        fStream.write("# the java generation or nothing (just parsing)\r\n");
        fStream.write("#\r\n");
        // The generate-java and generate-class switches are independent keys. The comments note
        // that classes can be produced without keeping the java sources, and that turning class
        // generation off leaves only generation or parsing.
        fStream.write(TAFJPropertyDefinition.COMPILER_GENERATE_CLASS.getKey()+"="+TAFJPropertyDefinition.COMPILER_GENERATE_CLASS.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# When compiling, do we want to also put the classes in a jar file.\r\n");
        fStream.write(
                "# This will obviously only work if we are generating the classes (see above)\r\n");
        fStream.write(
                "# The jar name will be the name of the package with _ instead of .\r\n");
        fStream.write(
                "# The jar location will be defined by the property \r\n");
        // The jar directory key's name is printed inside the generate-jar explanation, ahead of
        // that key's own entry further down, so a reader learns where the jar location is set.
        fStream.write("# " + TAFJPropertyDefinition.COMPILER_GENERATED_JAR_DIR.getKey()+"\r\n");
        fStream.write("#\r\n");
        // The comment states a naming rule in which package dots become underscores. For example,
        // a package a.b.c would give a jar named a_b_c. The entry itself only carries the on/off
        // default.
        fStream.write(TAFJPropertyDefinition.COMPILER_GENERATE_JAR.getKey()+"="+TAFJPropertyDefinition.COMPILER_GENERATE_JAR.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Where should the jar be generated during compilation.\r\n");
        // This prose describes the default jar location relative to DIR_CLASSES, with "jars"
        // instead of "classes". For example, a classes directory ending in /classes corresponds to
        // one ending in /jars. The active value below still comes from
        // COMPILER_GENERATED_JAR_DIR's default.
        fStream.write("# default value is same as "+TAFJPropertyDefinition.DIR_CLASSES.getKey()+" directory but in \r\n");
        fStream.write("# \"jars\" instead of \"classes\"\r\n");
        fStream.write("#\r\n");
        fStream.write(
                TAFJPropertyDefinition.COMPILER_GENERATED_JAR_DIR.getKey() + "="+TAFJPropertyDefinition.COMPILER_GENERATED_JAR_DIR.getDefaultValue()+"\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "# When compiling a component, if there is a .domain file, should\r\n");
        fStream.write(
                "# we always generate the complex types ?\r\n");
        fStream.write(
                "# If set to false, the complex types are only generated if there is \r\n");
        fStream.write(
                "# a 'published' method or a method pointing to a 'javaClass' (T24_API) \r\n");
        fStream.write("#\r\n");
        // The complex-types explanation says a false value limits generation to published methods
        // or methods pointing at a javaClass. The entry writes the definition's default.
        fStream.write(TAFJPropertyDefinition.COMPILER_GENERATE_COMPLEX_TYPES.getKey()+"="+TAFJPropertyDefinition.COMPILER_GENERATE_COMPLEX_TYPES.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# When set to true enable compilation of new resources in eclipse\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.COMPILER_ECLIPSE_NEW_BASIC.getKey()+"="+TAFJPropertyDefinition.COMPILER_ECLIPSE_NEW_BASIC.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# ADDITIONAL extensions the compiler will consider.\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.COMPILER_ADDITIONAL_EXTENSIONS.getKey()+"="+TAFJPropertyDefinition.COMPILER_ADDITIONAL_EXTENSIONS.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# When set to true stop the compilation if an error append \r\n");
        fStream.write("# This property is not used by the Eclipse plug-in builder\r\n");
        fStream.write("#\r\n");
        // The exit-on-error flag, like the javac options, is documented as not used by the IDE
        // builder. Both notes are only text in the file.
        fStream.write(TAFJPropertyDefinition.COMPILER_EXIT_IF_ERROR.getKey()+"="+TAFJPropertyDefinition.COMPILER_EXIT_IF_ERROR.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Eclipse basic editor When set to true file parsing won't be processed on each CR.\r\n");
        fStream.write("# To be used to speed up edition.\r\n");
        fStream.write("#Live code colorizer will be executed on save only.\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.COMPILER_DISABLE_CR_REFRESH.getKey()+"="+TAFJPropertyDefinition.COMPILER_DISABLE_CR_REFRESH.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Generate an error if variable is not properly initialised.\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.COMPILER_FORCE_VARIABLE_INITIALISATION.getKey() + "="+TAFJPropertyDefinition.COMPILER_FORCE_VARIABLE_INITIALISATION.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Specify the folder for additional 3rdparty jars dependent for .java compilation (component builder).\r\n");
        fStream.write("#\r\n");
        // The third-party dependencies directory closes the compiler section. Two blank lines
        // follow before the next banner.
        fStream.write(TAFJPropertyDefinition.DIR_THIRD_PARTY_DEPENDENCIES.getKey()+"="+TAFJPropertyDefinition.DIR_THIRD_PARTY_DEPENDENCIES.getDefaultValue()+"\r\n");        
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# Component\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("\r\n");
        fStream.write("# When compiling a .component file, where should we generate the \r\n");
        fStream.write("# different files and the header for TAFC ?\r\n");
        // The double-asterisk placeholder is explained by example. Compiling XX.Test.component
        // turns the component name into XX_Test, giving <tafj.home>/tafc_components/XX_Test/. The
        // default path in the comment is fixed text, while the active entry uses
        // COMPILER_TAFC_COMPONENT_DIR's default.
        fStream.write("# ** will be replaced by the component name with underscore instead of dot.\r\n");
        fStream.write("# example : compiling XX.Test.component will generate data in\r\n");
        fStream.write("# <tafj.home>/tafc_components/XX_Test/\r\n");
        fStream.write("# The path can be absolute or relative to the .component file.\r\n");
        fStream.write("#\r\n");
        fStream.write("#default : <tafj.home>/tafc_components/**\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.COMPILER_TAFC_COMPONENT_DIR.getKey() + "="+TAFJPropertyDefinition.COMPILER_TAFC_COMPONENT_DIR.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# When compiling a .component file, where should we generate the \r\n");
        fStream.write("# different Enterprise artefacts ?\r\n");
        fStream.write("# ** will be replaced by the component name with underscore instead of dot.\r\n");
        fStream.write(
                "# example : compiling XX.Test.component will generate data in\r\n");
        fStream.write(
                "# ../../../build/XX_Test/generated/t24services/JBCAPI\r\n");
        fStream.write(
                "# and ../../../build/XX_Test/generated/t24services/JBCInsert\r\n");
        fStream.write(
                "# if not ending with *, everything will be generated in \r\n");
        fStream.write(
                "# ../../../build/XX_Test/generated/t24services/\r\n");
        fStream.write(
                "# The path can be absolute or relative to the .component file.\r\n");
        // Per the text, a trailing asterisk splits output into JBCAPI and JBCInsert subfolders,
        // and without it everything goes under t24services. For XX.Test.component the ** becomes
        // XX_Test. The default shown here is a literal string separate from the definition's
        // value.
        fStream.write("# default : ../../../build/**/generated/t24services/*\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.COMPILER_ENTERPRISE_COMPONENT_DIR.getKey() + "="+TAFJPropertyDefinition.COMPILER_ENTERPRISE_COMPONENT_DIR.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Generating tafc_artefacts."+"\r\n");
        fStream.write("# \r\n");
        fStream.write(TAFJPropertyDefinition.COMPILER_COMPONENT_TAFC_GENERATOR_VERSION.getKey()+"="+TAFJPropertyDefinition.COMPILER_COMPONENT_TAFC_GENERATOR_VERSION.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write("# Generating the necessary TAFC function and generic component implementation for Interface Method."+"\r\n");
        fStream.write("# \r\n");
        // The generator-version and GETJBCNAME entries each come after a short comment, and
        // several blank lines set the component section apart from the filter section.
        fStream.write(TAFJPropertyDefinition.COMPILER_COMPONENT_TAFC_GENERATE_GETJBCNAME.getKey()+"="+TAFJPropertyDefinition.COMPILER_COMPONENT_TAFC_GENERATE_GETJBCNAME.getDefaultValue()+"\r\n");
        fStream.write("\r\n");

        fStream.write("\r\n");

        fStream.write("#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# Filter on BASIC source\r\n");
        fStream.write("#\r\n");
        fStream.write("#********************************************************************\r\n");
        fStream.write("\r\n");
        fStream.write("# Switch to enable the filters apply on the BASIC code\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.COMPILER_FILTER_ENABLE.getKey()+"="+TAFJPropertyDefinition.COMPILER_FILTER_ENABLE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# name of filter separate by a coma\r\n");
        fStream.write("#\r\n");
        // Filter names are documented as comma-separated. The enable switch above is a separate
        // key, so names may be listed while filtering stays off.
        fStream.write(TAFJPropertyDefinition.COMPILER_FILTER_NAMES.getKey()+"="+TAFJPropertyDefinition.COMPILER_FILTER_NAMES.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# Runtime parameters\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("\r\n");
        fStream.write("# List the path / jars to consider at runtime.\r\n");
        fStream.write("#\r\n");
        fStream.write("#\r\n");
        fStream.write("# TAFJ Manage the classloader\r\n");
        // The numbered list records the class-loading order, built from key names. It runs from
        // the classes directory, through RUNTIME_CLASSPATH, the ext folder under tafj.home and
        // RUNTIME_EXTENDED_CLASSPATH, to the precompile directory. The two classpath entries below
        // are documented as loading before and after ext, which matches positions 2 and 4.
        fStream.write("# 1. <" + TAFJPropertyDefinition.DIR_CLASSES.getKey() + ">\r\n");
        fStream.write("# 2. <" + TAFJPropertyDefinition.RUNTIME_CLASSPATH.getKey() + ">\r\n");
        fStream.write("# 3. <tafj.home>/ext\r\n");
        fStream.write("# 4. <" + TAFJPropertyDefinition.RUNTIME_EXTENDED_CLASSPATH.getKey() + ">\r\n");
        fStream.write("# 5. <" + TAFJPropertyDefinition.DIR_PRECOMPILE.getKey()+"> \r\n");
        fStream.write("\r\n");
        fStream.write("# Specify the list of jars or directories to load in the classloader.\r\n");
        fStream.write("# Before <tafj.home>/ext\r\n");
        fStream.write(
                "# \r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_CLASSPATH.getKey()+"="+TAFJPropertyDefinition.RUNTIME_CLASSPATH.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Specify the list of jars or directories to load in the classloader.\r\n");
        fStream.write("# After <tafj.home>/ext\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_EXTENDED_CLASSPATH.getKey()+"="+TAFJPropertyDefinition.RUNTIME_EXTENDED_CLASSPATH.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Specify what will be considered as the \"current\" directory (eg in an OPEN \".\" ...)\r\n");
        fStream.write("#\r\n");
        // The current-directory entry sets what a relative OPEN of "." refers to, according to its
        // comment. The value is the definition's default.
        fStream.write(TAFJPropertyDefinition.RUNTIME_CURRENT_DIR.getKey()+"="+TAFJPropertyDefinition.RUNTIME_CURRENT_DIR.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# By default all UD Tables is no UTF-8 encoding.\r\n");
        fStream.write("# you have to specify the codepage of UD tables\r\n");
        fStream.write("# Latin character ISO-8859-1, cp1252 or UTF-8\r\n");
        fStream.write("#\r\n");
        // The UD encoding comment offers ISO-8859-1, cp1252 or UTF-8 as choices. The written value
        // is RUNTIME_UD_ENCODING's default, not checked against those options.
        fStream.write(TAFJPropertyDefinition.RUNTIME_UD_ENCODING.getKey()+"="+TAFJPropertyDefinition.RUNTIME_UD_ENCODING.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Specify the exceptions for creating UD files i.e only files specified (below) are allowed to create as type=UD \n");
        fStream.write("# file names are seperated using ';' \n");
        fStream.write("\r\n");
        // The UD exception list is documented as semicolon-separated file names. Per the comment,
        // only names on this list may be created as UD files.
        fStream.write(TAFJPropertyDefinition.RUNTIME_UD_EXCEPTION_LIST.getKey()+"="+TAFJPropertyDefinition.RUNTIME_UD_EXCEPTION_LIST.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Specify what is the COMO directory.\r\n");
        fStream.write("# COMOs are generated by default with the logging API under $TAFJ_HOME/log_T24/como\r\n");
        fStream.write("#\r\n");
        // The COMO directory and the COMO encoding that follows are separate keys. The encoding is
        // written only as a commented zOS example, with ISO-8859-1 given as its default in fixed
        // text.
        fStream.write(TAFJPropertyDefinition.RUNTIME_DIRECTORY_COMO.getKey()+"="+TAFJPropertyDefinition.RUNTIME_DIRECTORY_COMO.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# set the file encoding of the output file COMO\r\n");
        fStream.write("# ex for zOS : "+TAFJPropertyDefinition.RUNTIME_COMO_ENCODING.getKey()+"= IBM-1047\r\n");
        fStream.write("# default is ISO-8859-1\r\n");
        fStream.write("#\r\n");
        fStream.write("#" + TAFJPropertyDefinition.RUNTIME_COMO_ENCODING.getKey() + "          = IBM-1047\r\n");
        fStream.write("\r\n");
        // These comment lines spell key names as literal strings instead of calling getKey, so
        // renaming a definition does not change this text. The active entry below uses
        // PRINTER_HOLD_DIR's key and default.
        fStream.write("#Specify where is the &HOLD& folder outside the current directory of the UD Tables with the key :  temn.tafj.runtime.directory.hold in-order to use Printers.  [Path which is specified outside the current directory does not have TAFJ_VOC entry]\r\n");
        fStream.write("#example temn.tafj.printer.directory.hold = [PATH_OUTSIDE_CURRENT_DIRECTORY]/&HOLD&\r\n");
        fStream.write("#For the read & write operation, TAFJ_VOC entry should be available for &HOLD&.  In that case, specify the current directory of the UD Tables with the key :  temn.tafj.runtime.directory.hold.\r\n");
        fStream.write("#Specify where is the &HOLD& directory when SETPTR is used with the HOLD option\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.PRINTER_HOLD_DIR.getKey()+ "="+TAFJPropertyDefinition.PRINTER_HOLD_DIR.getDefaultValue()+"\r\n");      
        fStream.write("\r\n");
        fStream.write("# Directory where T24 TAFJ updates will be written to.\r\n");
        fStream.write("# This could be an appserver directory perhaps.\r\n");
        fStream.write(
                "# A TAFJ update that updates TAFJ core will directly overwrite the jar.\r\n");
        fStream.write("#\r\n");
        // The update directory's comment says an update to the core overwrites its jar in place.
        // The written value is the definition's default.
        fStream.write(TAFJPropertyDefinition.UPDATE_DIR.getKey()+"="+TAFJPropertyDefinition.UPDATE_DIR.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# set the port range of the system or set to get it from the database\r\n");
        fStream.write("#\r\n");
        // The commented example shows the port-range syntax, which mixes hyphenated ranges and
        // single ports in one comma-separated list. The active entry below holds
        // RUNTIME_PORT_RANGE's default, and the next key switches to taking a port from the
        // database instead.
        fStream.write("#ie : " + TAFJPropertyDefinition.RUNTIME_PORT_RANGE.getKey() + " = 10-45,76,89,2,130-150\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_PORT_RANGE.getKey() + "=" + TAFJPropertyDefinition.RUNTIME_PORT_RANGE.getDefaultValue() + "\r\n");
        fStream.write("\r\n");
        fStream.write("# set to true to get a unique port from the database\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_PORT_DATABASE.getKey() + "=" + TAFJPropertyDefinition.RUNTIME_PORT_DATABASE.getDefaultValue() + "\r\n");
        fStream.write("\r\n");
        fStream.write("# set the timezone of the system\r\n");
        fStream.write("#ie : " + TAFJPropertyDefinition.RUNTIME_TIMEZONE.getKey() + " = Europe/London\r\n");
        fStream.write("#\r\n");
        // The timezone value is the local set at the top of the method, while the example region
        // name above it is commented text.
        fStream.write(TAFJPropertyDefinition.RUNTIME_TIMEZONE.getKey() + "=" + defaultTimezone + "\r\n");
        fStream.write("\r\n");
        fStream.write("# set the locale language and country\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_LOCAL.getKey() + "=" + TAFJPropertyDefinition.RUNTIME_LOCAL.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Specify whether a \"EXECUTE PHANTOM ...\" will be a new process or\r\n");
        fStream.write(
                "# a new Thread. In multiple CPU machines, a new process (true) could\r\n");
        fStream.write("# be more efficient.\r\n");
        fStream.write("#\r\n");
        // When phantoms run as processes, RUNTIME_NEW_PROCESS_PARAM supplies the JVM options used
        // to start them, so the two entries are written next to each other.
        fStream.write(TAFJPropertyDefinition.RUNTIME_PHANTOM_AS_PROCESS.getKey()+"="+TAFJPropertyDefinition.RUNTIME_PHANTOM_AS_PROCESS.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#If the phantoms are executed as process, what JVM options to\r\n");
        fStream.write(
                "#use to launch them.\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_NEW_PROCESS_PARAM.getKey()+"="+TAFJPropertyDefinition.RUNTIME_NEW_PROCESS_PARAM.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Default precision when not specified.\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_PRECISION.getKey()+"="+TAFJPropertyDefinition.RUNTIME_PRECISION.getDefaultValue()+"\r\n");
        fStream.write("\r\n");

        fStream.write("# Rounding Mode for operands : HALF_UP(Default) (2.25 -> 2.3 and 2.24 -> 2.2)\r\n");
        fStream.write("# Possible values : HALF_DOWN, HALF_UP, HALF_EVEN, CEILING, FLOOR, UP\r\n");
        fStream.write("#\r\n");

        // The listed rounding names match constants of java.math.RoundingMode. The comment's
        // example uses HALF_UP at one decimal place: 2.25 becomes 2.3 and 2.24 becomes 2.2. The
        // operand and result rounding modes are separate keys with the same set of names.
        fStream.write(TAFJPropertyDefinition.RUNTIME_ROUNDING_MODE.getKey() + "=" + TAFJPropertyDefinition.RUNTIME_ROUNDING_MODE.getDefaultValue() + "\r\n");
        fStream.write("\r\n");

        fStream.write("# Rounding Mode result : HALF_UP(Default) (2.25 -> 2.3 and 2.24 -> 2.2)\r\n");
        fStream.write("# Possible values : HALF_DOWN, HALF_UP, HALF_EVEN, CEILING, FLOOR, UP\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_ROUNDING_MODE_RESULT.getKey() + "=" + TAFJPropertyDefinition.RUNTIME_ROUNDING_MODE_RESULT.getDefaultValue() + "\r\n");
        fStream.write("\r\n");
        fStream.write("# set to true if the runner is on a zOS LPar machine\r\n");
        fStream.write("# and it have to work in legacy mode\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_ZOS_MODE.getKey() + "=" + TAFJPropertyDefinition.RUNTIME_ZOS_MODE.getDefaultValue() + "\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Define if, in case of exception, we are stopping the execution or\r\n");
        fStream.write(
                "# just throwing the exception (in case of TAFJ is used like an API)\r\n");
        fStream.write("#\r\n");
        // The exception-mode comment contrasts stopping execution with throwing, for use as an
        // API. The missing-class entry after it has no bare '#' line between its description and
        // its value.
        fStream.write(TAFJPropertyDefinition.RUNTIME_EXCEPTION_MODE.getKey()+"="+TAFJPropertyDefinition.RUNTIME_EXCEPTION_MODE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Define if, in case of missing caller, should we terminate the session or not\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_MISSING_CLASS.getKey()+"="+TAFJPropertyDefinition.RUNTIME_MISSING_CLASS.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# By default data files loaded require manual authorization. \r\n");
        fStream.write("# When set to true data are uploaded in $INAU table.\r\n");
        fStream.write("# When set to false data are uploaded directly in the LIVE table\r\n");
        fStream.write("#\r\n");
        // Per the comment, true loads records into the $INAU table for authorisation and false
        // writes them straight to the LIVE table. The value is the definition's default.
        fStream.write(TAFJPropertyDefinition.RUNTIME_AUTHORIZE_RECORD.getKey()+"="+TAFJPropertyDefinition.RUNTIME_AUTHORIZE_RECORD.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# If set to false, any 'DEBUG' statement will be ignored.\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_ENABLE_DEBUG.getKey()+"="+TAFJPropertyDefinition.RUNTIME_ENABLE_DEBUG.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Performance :cache OPF \r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_CACHE_OPF.getKey()+"="+TAFJPropertyDefinition.RUNTIME_CACHE_OPF.getDefaultValue()+"\r\n");        
        fStream.write("\r\n");
        fStream.write("# Performance : internal java TAFJ System_getCache \r\n");
        fStream.write("#\r\n");
        // The two cache switches, OPF and the internal get cache, are separate keys. Each is
        // written with a one-line performance note.
        fStream.write(TAFJPropertyDefinition.RUNTIME_CACHE_GET.getKey()+"="+TAFJPropertyDefinition.RUNTIME_CACHE_GET.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# If set to false, data records changed in eclipse will not be loaded.\r\n");
        fStream.write("# into the database. by default the property is false .\r\n");
        fStream.write("#\r\n");
        // "by default the property is false" is fixed text. The entry's value comes from
        // RUNTIME_DATA_RECORD_LOAD's default.
        fStream.write(TAFJPropertyDefinition.RUNTIME_DATA_RECORD_LOAD.getKey()+"="+TAFJPropertyDefinition.RUNTIME_DATA_RECORD_LOAD.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("#If set to true, the correlation ID in CALLJEE would be produced unaltered without any message numbers suffixed (support option for Mule ESB).\r\n");
        fStream.write("#Property is applicable only in case of complex messages with single message on 11th field, setting this property to true will have no effect in case of multiple messages");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_SUPPRESS_CORRELATION_MESSAGE_NUMBER.getKey()+"="+TAFJPropertyDefinition.RUNTIME_SUPPRESS_CORRELATION_MESSAGE_NUMBER.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# If set to splunk, logs will be redirected to Splunk instance.\r\n");
        fStream.write("# by default the property is empty which denotes file explorer.\r\n");
        fStream.write("# ex.  component:         splunk\r\n");
        fStream.write("# ex.  url:               %scheme%://%host%:%port%\r\n");
        fStream.write("# ex.  token:             xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx\r\n");
        fStream.write("#\r\n");
        // The log-redirection key is active. The URL and token entries are written with a leading
        // '# ', so they stay inactive, even though their defaults are filled in from the
        // definitions. The percent-sign parts and the x pattern above are placeholders in comment
        // text.
        fStream.write(TAFJPropertyDefinition.RUNTIME_REDIRECT_LOGS.getKey()+"="+TAFJPropertyDefinition.RUNTIME_REDIRECT_LOGS.getDefaultValue()+"\r\n");
        fStream.write("# " + TAFJPropertyDefinition.RUNTIME_SPLUNK_URL.getKey() + "=" + TAFJPropertyDefinition.RUNTIME_SPLUNK_URL.getDefaultValue() + "\r\n");
        fStream.write("# " + TAFJPropertyDefinition.RUNTIME_SPLUNK_TOKEN.getKey() + "=" + TAFJPropertyDefinition.RUNTIME_SPLUNK_TOKEN.getDefaultValue() + "\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        // The comment doubles character counts to get bytes. The default of 10 Mb of chars is 20
        // Mb, and the dynamic minimum of 1 Mb is 2 Mb. By the same ratio, a setting of 5 would
        // mean 5 Mb of chars, or 10 Mb.
        fStream.write("# Size of XML conversion buffer. default is 10 Mb of char (20Mb)\r\n");
        fStream.write("# if set to 0 then dynamic allocation is used with a minimum of 1 Mb (2Mb) and growing on demand.\r\n");
        // This write has no line terminator, and the next call supplies it, so the two calls
        // together form one output line.
        fStream.write("# range : 0 - 10  i.e max 20Mb per session only.");
        fStream.write("\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_WORKING_BUFFER_MAX.getKey()+"="+TAFJPropertyDefinition.RUNTIME_WORKING_BUFFER_MAX.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write("# Property to display hostname and port number in DBTools console\r\n");
        fStream.write("# if set to true, then hostname and port number are displayed\r\n");
        fStream.write("\r\n");
        fStream.write(TAFJPropertyDefinition.DBTOOLS_DISPLAY_HOST_PORT.getKey()+"="+TAFJPropertyDefinition.DBTOOLS_DISPLAY_HOST_PORT.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# Tests\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        // This line contains a single space and no '#'. A whitespace-only line counts as blank in
        // the properties format, and the banners from here on use this form.
        fStream.write(" \r\n");
        fStream.write("# Set the date of the system for all tests.\r\n");
        fStream.write("# The format is dd/mm/yyyy\r\n");
        fStream.write("# If left blank, the system date is used\r\n");
        fStream.write("#\r\n");
        // The test date uses the format dd/mm/yyyy and the time the format hh:mm:ss, according to
        // the comments. An empty value falls back to the system clock, and each value comes from
        // its definition's default.
        fStream.write(TAFJPropertyDefinition.UTF_DEFAULT_DATE.getKey()+"="+TAFJPropertyDefinition.UTF_DEFAULT_DATE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Set the time of the system for all tests.\r\n");
        fStream.write("# The format is hh:mm:ss\r\n");
        fStream.write("# If left blank, the system time is used\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.UTF_DEFAULT_TIME.getKey()+"="+TAFJPropertyDefinition.UTF_DEFAULT_TIME.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Should we generate jUnit kind of report for unitTests ?\r\n");
        fStream.write("#\r\n");
        // The generate-results entry is written commented out with the literal false, not with the
        // definition's default. Only the key name comes from TAFJPropertyDefinition.
        fStream.write("# " + TAFJPropertyDefinition.UTF_GENERATE_RESULTS.getKey() + "         = false\r\n");
        fStream.write("\r\n");
        fStream.write("# Where should the UnitTests result be generated.\r\n");
        fStream.write(
                "# Default value is same as "+TAFJPropertyDefinition.DIR_CLASSES.getKey()+" directory but in \r\n");
        fStream.write("# testResults directory\r\n");
        fStream.write("#\r\n");
        // The results directory is documented relative to DIR_CLASSES, in a testResults folder.
        // The active value is UTF_RESULTS_DIRECTORY's default.
        fStream.write(TAFJPropertyDefinition.UTF_RESULTS_DIRECTORY.getKey()+"="+TAFJPropertyDefinition.UTF_RESULTS_DIRECTORY.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");

        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# Code coverage\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write(" \r\n");
        fStream.write("# Enable the Code Coverage of BASIC execution. \r\n");
        fStream.write(
                "# This feature will potentially slow down your runtime.\r\n");
        fStream.write("#\r\n");
        // Code coverage is controlled by three keys: an enable flag, a host and a port. The port
        // constant's spelling is used as it stands, and the comment warns that coverage can slow
        // execution.
        fStream.write(TAFJPropertyDefinition.RUNTIME_ENABLE_CODE_COVERAGE.getKey()+"="+TAFJPropertyDefinition.RUNTIME_ENABLE_CODE_COVERAGE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Host name or IP of where is cobertura server\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_COVERAGE_HOST.getKey()+"="+TAFJPropertyDefinition.RUNTIME_COVERAGE_HOST.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# TCP port of the cobertura server is listening on\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_COVERGARE_PORT.getKey()+"="+TAFJPropertyDefinition.RUNTIME_COVERGARE_PORT.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# TEC and logger API\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write(" \r\n");
        fStream.write("# JMS Connection settings \r\n");
        fStream.write("# used by the TEC Items logger (for Monitor) but also for all kind of \r\n");
        fStream.write("# JMS Communication. Note that the specific \r\n");
        fStream.write("#\r\n");
        // The naming-context lines are commented-out JNDI examples. They are not tied to any
        // TAFJPropertyDefinition key and stay inactive in the file.
        fStream.write("# java.naming.factory.initial=org.jnp.interfaces.NamingContextFactory\r\n");
        fStream.write("# java.naming.factory.url.pkgs=org.jboss.naming\r\n");
        fStream.write("# java.naming.provider.url=localhost:1099\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Enable the Logger api for TEC Items recording using JMS (used by T24Monitor)\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_LOGGER_JMS.getKey()+"="+TAFJPropertyDefinition.RUNTIME_LOGGER_JMS.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Enable the Logger api for TEC Items (used by T24Monitor)\r\n");
        fStream.write("#\r\n");
        // The JMS logger and the plain logger API are separate switches. Each is written with its
        // definition's default.
        fStream.write(TAFJPropertyDefinition.RUNTIME_LOGGER_API.getKey()+"="+TAFJPropertyDefinition.RUNTIME_LOGGER_API.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# JIMI\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write(" \r\n");
        fStream.write("# Specify if jimi is on, off or can be switched\r\n");
        fStream.write("# 1 : On, can be changed programatically \r\n");
        fStream.write("# 0 : Off, can be changed programatically \r\n");
        fStream.write("#-1 : Off CANNOT be changed programatically.\r\n");
        fStream.write("#\r\n");
        // The JIMI switch takes three documented values: 1 means on, 0 means off, and -1 means off
        // with no way to turn it on while running. Only the first two can be changed
        // programmatically.
        fStream.write(TAFJPropertyDefinition.RUNTIME_JIMI_ON.getKey()+"="+TAFJPropertyDefinition.RUNTIME_JIMI_ON.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Specify what directory will contains the jimi reports\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_JIMI_DIR.getKey()+"="+TAFJPropertyDefinition.RUNTIME_JIMI_DIR.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# Specify whether we want to append on existing trace files or create \r\n");
        fStream.write(
                "# a new file every times we start jimi.\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_JIMI_APPEND.getKey()+"="+TAFJPropertyDefinition.RUNTIME_JIMI_APPEND.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(
                "# The first index when using the FILEIO option\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_JIMI_IMAGE_INDEX.getKey()+"="+TAFJPropertyDefinition.RUNTIME_JIMI_IMAGE_INDEX.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# To switch off jimi logs (session/jLogs) in runtime change the below property to false in customer sites\r\n");
        fStream.write("#\r\n");
        // The session-log switch ends the JIMI section, after the report directory, append mode
        // and image index entries.
        fStream.write(TAFJPropertyDefinition.RUNTIME_SESSION_LOG.getKey()+"="+TAFJPropertyDefinition.RUNTIME_SESSION_LOG.getDefaultValue()+"\r\n");

        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("#  TAFJ Monitor\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write(" \r\n");
        fStream.write("# Enable the TAFJMonitorSession\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_SESSION_MONITOR.getKey()+"="+TAFJPropertyDefinition.RUNTIME_SESSION_MONITOR.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Host name or IP of where is the TAFJMonitorSession\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_SESSION_MONITOR_HOST.getKey()+"="+TAFJPropertyDefinition.RUNTIME_SESSION_MONITOR_HOST.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# TCP port of the TAFJMonitorSession \r\n");
        fStream.write("#\r\n");
        // The monitor's enable flag, host and port are written in a row. The port constant's
        // spelling is used as it stands.
        fStream.write(TAFJPropertyDefinition.RUNTIME_SESSION_MOINITOR_PORT.getKey()+"="+TAFJPropertyDefinition.RUNTIME_SESSION_MOINITOR_PORT.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("#  TAFJ Locking mechanism\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write(" \r\n");
        fStream.write("# Tafj locking mode\r\n");
        fStream.write("# Could be : JDBC | ORCL | MSQL | PROC | PROCHASH | DATABASE \r\n");
        fStream.write("# JDBC : locks managed in database uses TAFJ_LOCKS table.(Only for DEV environments)\r\n");
        fStream.write("# ORCL : locks managed in database using DBMS_LOCK Oracle specific package.\r\n");
        fStream.write("# MSQL : locks managed in database using DBMS_LOCK MS-SQL specific package.\r\n");
        fStream.write("# PROC : TAFJ lock manager, external process, server accepting client connections on a port.\r\n");
        fStream.write("# PROCHASH : TAFJ lock manager, external process, server accepting client connections on a port (for performance).\r\n");
        fStream.write("# DATABASE : Use database locks of the underlying database (Recommended for live implementations.)\r\n");
        fStream.write("#\r\n");
        // The comment lists six locking modes. Host, port and name further down apply to the
        // lock-manager process modes. The mode value comes from RUNTIME_LOCKING_MODE's default.
        fStream.write(TAFJPropertyDefinition.RUNTIME_LOCKING_MODE.getKey()+"="+TAFJPropertyDefinition.RUNTIME_LOCKING_MODE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Host name or IP of where is the tLockManager daemon\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_LOCKING_HOSTNAME.getKey()+"="+TAFJPropertyDefinition.RUNTIME_LOCKING_HOSTNAME.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# TCP port of the tLockManager daemon is listening on\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_LOCKING_PORT.getKey()+"="+TAFJPropertyDefinition.RUNTIME_LOCKING_PORT.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Bring the current call stack over to the LockManager?\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_LOCKING_CALLSTACK.getKey()+"="+TAFJPropertyDefinition.RUNTIME_LOCKING_CALLSTACK.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# if we want to override the URL as unique key for the DBInstance\r\n");
        fStream.write("# we have to give a name here (eg myDatabase). This is usefull\r\n");
        fStream.write("# if the DBServer has multiple adapters. The URL's are different\r\n");
        fStream.write("# but this is still the same Database.\r\n");
        fStream.write("# only for PROC and PROCHASH\r\n");
        fStream.write("#\r\n");
        // The locking name replaces the URL as the database's identity for the PROC and PROCHASH
        // modes. This lets several URLs reaching one server share locks.
        fStream.write(TAFJPropertyDefinition.RUNTIME_LOCKING_NAME.getKey() + "=" + TAFJPropertyDefinition.RUNTIME_LOCKING_NAME.getDefaultValue() + "\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write("# ORCL locking mode property to specify the oracle table names (seperated by ;) \r\n");
        fStream.write("# which should be used to invoke dbms_lock.allocate_unique to generate hash value. \r\n");
        fStream.write("\r\n");
        // For the ORCL mode, table names are documented as semicolon-separated. The written value
        // is the definition's default.
        fStream.write(TAFJPropertyDefinition.RUNTIME_LOCKING_ORCL_UNIQUE_NAME.getKey() + "=" + TAFJPropertyDefinition.RUNTIME_LOCKING_ORCL_UNIQUE_NAME.getDefaultValue() + "\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# Packaging\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write(" \r\n");
        fStream.write("# Specify the path to F.PGM.DATA CONTROL file\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_PGM_DATA_CONTROL.getKey()+"="+TAFJPropertyDefinition.RUNTIME_PGM_DATA_CONTROL.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Specify the default jar file name while using component splitting.\r\n");
        fStream.write("# mention only jar name without '.jar' extension \r\n");
        fStream.write("#\r\n");
        // The default jar name is documented without its .jar extension, so a value of core would
        // stand for core.jar.
        fStream.write(TAFJPropertyDefinition.RUNTIME_DEFAULT_JAR_NAME.getKey()+"="+TAFJPropertyDefinition.RUNTIME_DEFAULT_JAR_NAME.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write("# Specify the Temp.Release path for tIntegrate.bat/sh\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_EB_TEMP_RELEASE.getKey()+"="+TAFJPropertyDefinition.RUNTIME_EB_TEMP_RELEASE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# Basic Replacement\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write(" \r\n");
        fStream.write(
                "# These properties are shortcuting the CALL statement to invoke\r\n");
        fStream.write(
                "# Directly a javaClass.\r\n");
        fStream.write(
                "# The Parameters are all jVar and the count must match the\r\n");
        fStream.write(
                "# Basic equivalent.\r\n");
        fStream.write(
                "# The count must not be discountinuous. This means that if\r\n");
        fStream.write("# there is ...1, ...2, ...4 without ...3, ...4 will not be read and thus ignored.\r\n");
        fStream.write("#\r\n");
        // The extension directory entry comes before the numbered replacement pairs that follow.
        fStream.write(TAFJPropertyDefinition.RUNTIME_EXT_DIR.getKey()+"="+TAFJPropertyDefinition.RUNTIME_EXT_DIR.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        // Each replacement is a pair: a BASIC name under the _1 key and a Java class under the _1
        // java key. Only pairs 1 and 2 are written, so the numbering has no gap. Per the comment,
        // a gap causes every later pair to be skipped.
        fStream.write(TAFJPropertyDefinition.RUNTIME_BASIC_1.getKey()+"="+TAFJPropertyDefinition.RUNTIME_BASIC_1.getDefaultValue()+"\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_JAVA_1.getKey()+"="+TAFJPropertyDefinition.RUNTIME_JAVA_1.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_BASIC_2.getKey()+"="+TAFJPropertyDefinition.RUNTIME_BASIC_2.getDefaultValue()+"\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_JAVA_2.getKey()+"="+TAFJPropertyDefinition.RUNTIME_JAVA_2.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# Printer\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write(" \r\n");
        fStream.write(
                "# Default number of printer channels available, please increase if more is required by T24\r\n");
        fStream.write("#\r\n");
        // The channel count comes before the SFTP entries for a HOLD directory on another server.
        // Those entries include a password written as its definition's default holds it.
        fStream.write(TAFJPropertyDefinition.PRINTER_NUM_CHANNEL.getKey()+"="+TAFJPropertyDefinition.PRINTER_NUM_CHANNEL.getDefaultValue()+"\r\n");
        fStream.write("#\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "# Properties if HOLD handled on another server.  These are for the SFTP plugin.\r\n");
        fStream.write(TAFJPropertyDefinition.PRINTER_IOHANDLER_SFTP_HOST.getKey()+"="+TAFJPropertyDefinition.PRINTER_IOHANDLER_SFTP_HOST.getDefaultValue()+"\r\n");
        fStream.write(TAFJPropertyDefinition.PRINTER_IOHANDLER_SFTP_PORT.getKey()+"="+TAFJPropertyDefinition.PRINTER_IOHANDLER_SFTP_PORT.getDefaultValue()+"\r\n");
        fStream.write(TAFJPropertyDefinition.PRINTER_IOHANDLER_SFTP_USER.getKey()+"="+TAFJPropertyDefinition.PRINTER_IOHANDLER_SFTP_USER.getDefaultValue()+"\r\n");
        fStream.write(TAFJPropertyDefinition.PRINTER_IOHANDLER_SFTP_PASSWORD.getKey()+"="+TAFJPropertyDefinition.PRINTER_IOHANDLER_SFTP_PASSWORD.getDefaultValue()+"\r\n");
        fStream.write(TAFJPropertyDefinition.PRINTER_IOHANDLER_SFTP_DIR.getKey()+"="+TAFJPropertyDefinition.PRINTER_IOHANDLER_SFTP_DIR.getDefaultValue()+"\r\n");
        fStream.write("# \r\n");
        fStream.write("# Printer list\r\n");
        fStream.write("# This list has been generated during the setup. You can modify it at any moment to reflect any\r\n");
        fStream.write("# change to the printer list.\r\n");
        fStream.write("# If the Channel 1 is missing (or remed-out), it will be defaulted to the default printer (if any)\r\n");
        fStream.write("# of your operating system.\r\n");
        fStream.write("#\r\n");
        fStream.write("\r\n");
        // The bracketed marker is written as a literal line of its own. The surrounding comment
        // says the printer list is produced during setup, and this method emits only the marker.
        fStream.write("[PRINTERS]\r\n");
        fStream.write("\r\n");
        fStream.write("\r\n");
        fStream.write("# \r\n");
        fStream.write("# Generating the additional page breaks on the top of page for core reports.\r\n");
        fStream.write(TAFJPropertyDefinition.PRINTER_ZERO_EMPTY_PAGES.getKey()+"="+TAFJPropertyDefinition.PRINTER_ZERO_EMPTY_PAGES.getDefaultValue()+"\r\n");
        fStream.write("# \r\n");
        fStream.write("\r\n");
        fStream.write("# Below property is specific to Linux environment, to determine the path of the conf file to get the \r\n");
        fStream.write("# host in which cups server is configured, when CUPS client and server are in different hosts \r\n");
        // The CUPS configuration path follows the page-break flag. The comment ties it to setups
        // where the print client and server are on different hosts.
        fStream.write(TAFJPropertyDefinition.PRINTER_CUPS_CONF_PATH.getKey()+"="+TAFJPropertyDefinition.PRINTER_CUPS_CONF_PATH.getDefaultValue()+"\r\n");
        fStream.write("#\r\n");
        
        fStream.write("\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# Appserver\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write(" \r\n");
        fStream.write(
                "# Default appserver name\r\n");
        fStream.write(
                "# When running in appserver mode the MBean server will be queried to get the registered domain and\r\n");
        fStream.write(
                "# setup the application server provider. It's used to do specific DB parsing (XML - CLOB) depending on the provider.\r\n");
        fStream.write(
                "# If the appserver could not be infered a log error will report it, in that case only this property should be used \r\n");
        fStream.write(
                "# to determine the appserver provider. \r\n");
        fStream.write(
                "# Supported values are JBOSS - WEBLO - WAS\r\n");
        fStream.write(
                "# \r\n");
        // The supported appserver values are given only as text. Per the comment, this value is
        // used only when the server kind cannot be found at runtime.
        fStream.write(TAFJPropertyDefinition.RUNTIME_APPSERVER_NAME.getKey()+"="+TAFJPropertyDefinition.RUNTIME_APPSERVER_NAME.getDefaultValue()+"\r\n");
        // This banner comes directly after the appserver entry, with no blank line before it.
        fStream.write("#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# Commit Capture\r\n");
        fStream.write("#\r\n");
        fStream.write(
                "#********************************************************************\r\n");
        fStream.write(" \r\n");
        fStream.write(
                "# Enable Commit Capture\r\n");
        fStream.write(
                "#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_DF_CACHE_ENABLE.getKey()+"="+TAFJPropertyDefinition.RUNTIME_DF_CACHE_ENABLE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Enable Push Blocking Queue to pick up events.  EventStreamingPushAdapter.war should be deployed.\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_DF_EVENT_PUSH_QUEUE_ENABLE.getKey()+"="+TAFJPropertyDefinition.RUNTIME_DF_EVENT_PUSH_QUEUE_ENABLE.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("# Push Blocking Queue limit of number of elements which are F.DATA.EVENTS keys.\r\n");
        fStream.write("#\r\n");
        // The push-queue limit counts F.DATA.EVENTS keys, per the comment. It sits alongside the
        // enable flag and the commit-capture switch above.
        fStream.write(TAFJPropertyDefinition.RUNTIME_DF_EVENT_PUSH_QUEUE_LIMIT.getKey()+"="+TAFJPropertyDefinition.RUNTIME_DF_EVENT_PUSH_QUEUE_LIMIT.getDefaultValue()+"\r\n");
        fStream.write("\r\n");
        fStream.write("#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# Outbox Events :\r\n");
        fStream.write("#\r\n");
        fStream.write("#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# Enable outbox Events to raise part of T24-Transact transaction using outbox MS.\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_GENERATE_OUTBOX_EVENTS.getKey()+"="+TAFJPropertyDefinition.RUNTIME_GENERATE_OUTBOX_EVENTS.getDefaultValue()+"\r\n");
        fStream.write("#\r\n");
        fStream.write("# Queuename to which events has to be delivered using outbox MS.\r\n");
        fStream.write("#\r\n");
        fStream.write(TAFJPropertyDefinition.RUNTIME_OUTBOX_EVENTS_JMS_QUEUENAME.getKey()+"="+TAFJPropertyDefinition.RUNTIME_OUTBOX_EVENTS_JMS_QUEUENAME.getDefaultValue()+"\r\n");
        fStream.write("#\r\n");
        fStream.write("# connectionFactory with which events has to be delivered to the queue speficed above using outbox MS.\r\n");
        fStream.write("#\r\n");
        // The outbox entries come in three parts: the enable flag, the target queue name and the
        // connection factory used to deliver events to that queue.
        fStream.write(TAFJPropertyDefinition.RUNTIME_OUTBOX_EVENTS_JMS_CONNECTIONFACTORY.getKey()+"="+TAFJPropertyDefinition.RUNTIME_OUTBOX_EVENTS_JMS_CONNECTIONFACTORY.getDefaultValue()+"\r\n");
        fStream.write("#\r\n");

        fStream.write("\r\n");
        fStream.write("#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# Decrypt key Location :\r\n");        
        fStream.write("#\r\n");
        fStream.write("#********************************************************************\r\n");
        fStream.write("#\r\n");
        fStream.write("# Specify the .key location to decrypt the password encrypted.\r\n");
        fStream.write("# TAFJ_HOME/conf is considered as default .key locations.\r\n");
        fStream.write("#\r\n");        
        // The key-location entry is the last setting. Its comment says the conf folder under the
        // home directory is used when no location is given.
        fStream.write(TAFJPropertyDefinition.DECRYPT_KEY_LOC.getKey() + "=" + TAFJPropertyDefinition.DECRYPT_KEY_LOC.getDefaultValue() + "\r\n");
        fStream.write("#\r\n");
        fStream.write("\r\n");
        // Flushing pushes any buffered characters out before close releases the file handle, so
        // the file on disk is complete only after these two calls have run.
        fStream.flush();
        fStream.close();
    }

}
