/*
 * Reads metadata from generated table-definition classes by reflection: the table name has dots
 * replaced by underscores and is prefixed with "com.fendenor.t24.TableDef_", and a static method
 * of that class is called with the current session. The three public methods repeat these steps,
 * each with a different method name. A class that does not load is logged at info level; a
 * reflection or call error is logged as an error; in both cases the method returns a jVar holding
 * 0.
 */
package com.fendenor.tafj.core.nativecomponents;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;

import java.lang.reflect.Method;

public class TF_TableHandling {

    private final jRunTime container;

    /** The logger. */
    static final Logger logger = LoggerFactory.getLogger("RUNTIME");

    public TF_TableHandling(jRunTime container) {
        this.container = container;
    }

    /**
     * getPgmFile
     * Returns the program file value from the table definition.
     * @param tableName
     * @return the program file value, 0 on failure
     */
    public jVar getPgmFile(Object tableName) {
        // For table name "ACCOUNT.CLASS" the class looked up is
        // "com.fendenor.t24.TableDef_ACCOUNT_CLASS".
        String tblName = tableName.toString().replace('.', '_');
        String tableDefName = "com.fendenor.t24.TableDef_" + tblName.toString();

        TAFJSystem tafjSystem = TAFJSystem.getInstance();
        Class tableDefClass = tafjSystem.loadClass(tableDefName);
        // A null from loadClass is read as a table not yet in the new json format.
        if (tableDefClass != null) {
            try {
                Method getPgmFileMethod = tableDefClass.getMethod("getPgmFile", jSession.class);
                // The method is static, so it is invoked with a null receiver, and its result must
                // already be a jVar or the cast throws and the error is logged.
                return (jVar) getPgmFileMethod.invoke(null, container.getSession());
            } catch (Exception e) {
                logger.error("getPgmFile() failed. Reason :", e);
            }
        } else {
            logger.info("getPgmFile() failed. Reason : The table " + tableName + " has not yet been converted to new json format.");
        }

        // 0 is also the value returned when the table class does not load.
        return jVarFactory.get(0);
    }

    /**
     * getFileControl
     * Return the value for file control parameter
     * @param tableName
     * @return the value of file control parameter, 0 on failure
     */
    public jVar getFileControl(Object tableName) {
        String tblName = tableName.toString().replace('.', '_');
        String tableDefName = "com.fendenor.t24.TableDef_" + tblName.toString();

        TAFJSystem tafjSystem = TAFJSystem.getInstance();
        Class tableDefClass = tafjSystem.loadClass(tableDefName);
        if (tableDefClass != null) {
            try {
                Method getFileControlMethod = tableDefClass.getMethod("getFileControl", jSession.class);
                // Same static call pattern as getPgmFile, here with getFileControl.
                return (jVar) getFileControlMethod.invoke(null, container.getSession());
            } catch (Exception e) {
                logger.error("getFileControl() failed. Reason :", e);
            }
        } else {
            logger.info("getFileControl() failed. Reason : The table " + tableName + " has not yet been converted to new json format.");
        }

        return jVarFactory.get(0);
    }

    /**
     * Loads the definition of the given table.
     * @param tableName
     * @return the result of the table definition's loadTableDefinition, 0 on failure
     */
    public jVar loadTableDefinition(Object tableName) {
        String tblName = tableName.toString().replace('.', '_');
        String tableDefName = "com.fendenor.t24.TableDef_" + tblName.toString();

        TAFJSystem tafjSystem = TAFJSystem.getInstance();
        Class tableDefClass = tafjSystem.loadClass(tableDefName);
        if (tableDefClass != null) {
            try {
                Method loadTableDefinitionMethod = tableDefClass.getMethod("loadTableDefinition", jSession.class);
                // Unlike the other two methods, loadTableDefinition is expected to return an
                // Integer, which is wrapped in a new jVar; a null or non-Integer result is caught
                // and logged.
                return jVarFactory.get(((Integer) loadTableDefinitionMethod.invoke(null, container.getSession())).intValue());
            } catch (Exception e) {
                logger.error("loadTableDefinition() failed. Reason :", e);
            }

        } else {
            logger.info("loadTableDefinition() "
                    + " failed. Reason : The table " + tableName + " has not yet been converted to new json format.");
        }

        return jVarFactory.get(0);

    }
}
