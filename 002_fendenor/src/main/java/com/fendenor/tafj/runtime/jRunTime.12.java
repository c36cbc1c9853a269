package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.functions.jFunctions;
import com.fendenor.tafj.runtime.statements.jStatements;

/**
 * Adapter from loosely typed call arguments to the statement and function layers: each method
 * converts its Object arguments with toVar/toInt, delegates, and most then reset session.VarCache
 * so cached variable state is not reused across the statement.
 */
public class jRunTime extends jBaseInternalFunctions implements Constants {
    /**
     * ITYPE logger
     */
    static final Logger logger_ITYPE = LoggerFactory.getLogger("ITYPE");

    public jFunctions functions = null;
    public jStatements statements = null;

    public jSession session = null;
    public jAtVariable atVar = null;

    public final int FILELOCK(Object fileName, int lockDuration) {
        jVar l_filelock = toVar(fileName);

        int returnval = statements.FILELOCK(l_filelock, lockDuration);
        session.VarCache.reset();
        return returnval;
    }

    public final int FILEUNLOCK(Object fileName, int lockId) {
        jVar l_fileUnlock = toVar(fileName);

        int returnval = statements.FILEUNLOCK(l_fileUnlock, lockId);
        session.VarCache.reset();
        return returnval;
    }

    public final int FIND(Object valueList, Object oTrapStmtNum, Object oStartPos, Object oEndPos, Object oFieldPosRet,
            Object oMVPosRet, int findWhere) {
        jVar l_variableRA = toVar(valueList);
        jVar l_variableTrapStmtNum = toVar(oTrapStmtNum);
        jVar l_variableStartPos = toVar(oStartPos);
        jVar l_variableEndPos = toVar(oEndPos);
        jVar l_variableFieldPosRet = toVar(oFieldPosRet);
        jVar l_variableMVPosRet = toVar(oMVPosRet);

        int returnval = statements
                .FIND(l_variableRA, l_variableTrapStmtNum, l_variableStartPos, l_variableEndPos, l_variableFieldPosRet,
                        l_variableMVPosRet, findWhere);
        session.VarCache.reset();
        return returnval;
    }

    public final int FINDSTR(Object oValue, Object oRaw, Object oTrapStmtNum, Object oFieldPosRet, Object oMVPosRet,
            Object oSubValPosRet, int where) {
        jVar l_variableValue = toVar(oValue);
        jVar l_variableRaw = toVar(oRaw);
        jVar l_variableTrapStmtNum = toVar(oTrapStmtNum);
        jVar l_variableFieldPosRet = toVar(oFieldPosRet);
        jVar l_variableMVPosRet = toVar(oMVPosRet);
        jVar l_variableSubValPosRet = toVar(oSubValPosRet);

        int returnval = statements.FINDSTR(l_variableValue, l_variableRaw, l_variableTrapStmtNum,
                l_variableFieldPosRet, l_variableMVPosRet, l_variableSubValPosRet, where);
        session.VarCache.reset();
        return returnval;
    }

    public final void FORMLIST(Object oListDataArray, Object oBasicFileName) {
        // A null file name selects without a file argument rather than passing the null variable
        // on.
        if (toVar(oBasicFileName).isNull()) {
            SELECT(oListDataArray, null, null, 0);
        } else {
            SELECT(oListDataArray, oBasicFileName, null, 0);
        }
    }

    public final void FORMLIST(Object oListDataArray, int listNum) {
        SELECT(oListDataArray, listNum, null, 0);
    }

    public final int FLUSH(Object oFileName, int flushDir) {
        // Always returns 0; the file and direction are not used.
        int returnval = 0;
        session.VarCache.reset();
        return returnval;
    }

    public final void FOOTING(Object printWhere, Object footer) {
        jVar x_printWhere = toVar(printWhere);
        jVar x_footer = toVar(footer);
        statements.FOOTING(x_printWhere, x_footer);
        session.VarCache.reset();

    }

    public final void FOOTING(int printWhere, Object footer) {
        jVar x_footer = toVar(footer);
        statements.FOOTING(jVarFactory.get(printWhere), x_footer);
        session.VarCache.reset();
    }

    public final jVar GET(Object... arg) {

        // Always returns 0 whatever the arguments.
        return jVarFactory.get(0);
    }

    public final int GETLIST(Object listName, Object commandLineNo, Object oCount, int nonClearingSelects) {
        jVar l_variableListName = toVar(listName);
        jVar l_variableCommandLineNo1 = toVar(commandLineNo);
        jVar l_variableCount = toVar(oCount);

        // The count output is cleared before the list is fetched.
        l_variableCount.CLEAR();
        int returnval = statements.GETLIST(l_variableListName, l_variableCommandLineNo1, l_variableCount,
                nonClearingSelects);
        session.VarCache.reset();
        return returnval;
    }

    public final void HEADING(Object oWhere, Object oHeading) {
        jVar l_variableWhere = toVar(oWhere);
        jVar l_variableHeading = toVar(oHeading);
        statements.HEADING(l_variableWhere, l_variableHeading);
        // HEADING turns pagination on for the session.
        session.setPagination(true);
        session.VarCache.reset();
    }

    public final void HEADINGN(int where, Object oHeading) {
        jVar l_variableWhere = jVarFactory.get(where);
        jVar l_variableHeading = toVar(oHeading);

        statements.HEADINGN(l_variableWhere, l_variableHeading);
        // HEADINGN also turns pagination on for the session.
        session.setPagination(true);
        session.VarCache.reset();
    }

    public final void HUSH(Object waitFlag) {
        jVar l_filenum = toVar(waitFlag);

        statements.HUSH(l_filenum);
        session.VarCache.reset();
    }

    public final void HUSH(int inputFromFile) {

        statements.HUSH(jVarFactory.get(inputFromFile));
        session.VarCache.reset();
    }

    /**
     * Always returns 0 whatever the arguments.
     */
    public final jVar IN(Object arg1, Object arg2) {
        return jVarFactory.get(0);
    }

    public final jVar IN(Object arg1, int arg2) {
        return jVarFactory.get(0);
    }

    @Override
    public final int INPUT(Object inputText, Object echoFlag,
            Object eventualLength,
            boolean caseConvert, Object convCodes, Object timeOut,
            int inputFromFile) {
        // Short form: no input metadata and base delimiters left on.
        return INPUT(inputText, echoFlag, eventualLength, caseConvert, convCodes, timeOut, null, false, inputFromFile);
    }

    public final int INPUT(Object inputText, Object echoFlag, Object eventualLength, boolean caseConvert,
            Object convCodes, Object timeOut, jVar inputMeta,
            boolean baseDelimitersOff, int inputFromFile) {
        // Optional metadata is printed before the prompt is read; passing null skips it.
        if (inputMeta != null) {
            statements.CRT(inputMeta, baseDelimitersOff);
        }

        jVar l_variableInputText = toVar(inputText);
        jVar l_variableEchoFlag = toVar(echoFlag);
        jVar l_variableEventualLength = toVar(eventualLength);
        jVar l_variableConvCodes = toVar(convCodes);
        jVar l_variableTimeOut = toVar(timeOut);

        long time = 0;
        // A negative inputCount marks that no earlier INPUT timing exists; in that case the
        // elapsed time is not measured and inputTime restarts at 0.
        if (session.inputCount >= 0) {
            // Elapsed time since the previous INPUT returned, e.g. oldInputTime 1000 and now 4500
            // adds 3500 ms to inputTime.
            time = System.currentTimeMillis() - session.oldInputTime;

            session.inputTime = session.inputTime + time;
            session.inputCount += 1;

        } else {
            session.inputTime = time;
            session.inputCount += 1;

        }

        // Echo flag and timeout are narrowed from long to int, so values outside int range wrap.
        int returnVal = statements.INPUT(l_variableInputText, (int) l_variableEchoFlag.toLong(),
                l_variableEventualLength.toString(), caseConvert, l_variableConvCodes.toString(),
                (int) l_variableTimeOut.toLong(), inputFromFile);

        // Stamped after the statement returns so the next call measures time spent outside INPUT,
        // not the wait inside it.
        session.oldInputTime = System.currentTimeMillis();
        // Reached only when inputCount was still negative after the earlier increment, e.g. -2
        // becomes -1 then 0 here.
        if (session.inputCount < 0) {
            session.inputCount += 1;
        }
        session.VarCache.reset();

        return returnVal;
    }

    public final void INPUTCLEAR() {

        statements.INPUTCLEAR();
        session.VarCache.reset();
    }

    public final void INS_BEFORE(Object oDataObj, Object oElement, Object oFieldNum, Object oValueNum,
            Object oSubValuePosNum) {
        jVar l_variableDataObj = toVar(oDataObj);
        jVar l_variableElement = toVar(oElement);
        // Positions are converted to int up front; statements.INS_BEFORE takes them as primitives.
        int l_variableFieldNum = toInt(oFieldNum);
        int l_variableValueNum = toInt(oValueNum);
        int l_variableSubValuePosNum = toInt(oSubValuePosNum);
        statements.INS_BEFORE(l_variableDataObj, l_variableElement, l_variableFieldNum, l_variableValueNum,
                l_variableSubValuePosNum);
        session.VarCache.reset();
    }

    private int getFieldPos(String filename, String field) {

        // @ID always maps to position 0 and needs no dictionary lookup.
        if (field.equals("@ID"))
            return 0;

        jVar dictFile = jVarFactory.get();
        // The dictionary opened is the one for atVar.FILENAME; the filename parameter is not used.
        // A result of 1 is treated as failure and reported as -1.
        if (OPEN("DICT", atVar.FILENAME, dictFile, null, 2) == 1) {
            logger_ITYPE.error("ITYPE : getFieldPos:: Failed to opend Dict for " + atVar.FILENAME);
            return -1;
        }

        jVar fileVar = jVarFactory.get();
        // Reads the dictionary record whose key is the field name.
        if (READ(fileVar, dictFile, field, null, 2) == 1) {
            logger_ITYPE.error("getFieldPos:: Failed to read Dict for " + atVar.FILENAME + ", ID : " + field);
            return -1;
        }

        // Attribute 2 of the dictionary record must hold an integer; anything else makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(session.jvHelper.get(fileVar, 2, false).toString());
    }

    public final int JMSGETCONTEXT(Object jndiEntrys, Object jmsContext, int contextNumber) {

        jVar l_jndiEntries = toVar(jndiEntrys);

        jVar l_jmsContext = toVar(jmsContext);
        // The JMS context, session and queue methods do not reset VarCache.
        return statements.JMSGETCONTEXT(l_jndiEntries, l_jmsContext, contextNumber);
    }

    public final jVar JMSGETCONNECTION(Object oJmsContext) {
        jVar l_JMSContext = toVar(oJmsContext);
        jVar result = functions.JMSGETCONNECTION(l_JMSContext);
        // Records the call in the session runtime statistics; this method does not reset VarCache.
        session.get_runtimeStats().addMethodCall("JMSGETCONNECTION");
        return result;
    }

    public final int JMSGETSESSION(Object oTransacted, Object oJMSConnection, Object oAcknowledgeMode,
            int sessionNumber) {

        jVar l_transacted = toVar(oTransacted);
        jVar l_JMSConnection = toVar(oJMSConnection);
        jVar l_acknowledgeMode = toVar(oAcknowledgeMode);
        return statements.JMSGETSESSION(l_transacted, l_JMSConnection, l_acknowledgeMode, sessionNumber);
    }

    public final int JMSGETQUEUE(Object oQueueName, Object oJMSSession, Object oJMSTransactionId, Object oAcknowledgement,
            int queueNumber) {

        jVar l_queueName = toVar(oQueueName);
        jVar l_JMSSession = toVar(oJMSSession);
        jVar l_JMSTransactionId = toVar(oJMSTransactionId);
        jVar l_JMSQueueId = toVar(oAcknowledgement);
        return statements.JMSGETQUEUE(l_queueName, l_JMSSession, l_JMSTransactionId, l_JMSQueueId, queueNumber);
    }

    public final int LOCATE(Object oFieldName, Object oDataObj, Object oFieldNum, Object oValueNum,
            Object oSubValuePosNum, Object oLocateBy, Object oFieldPosRet, Object oFlagPosRet, int where) {

        jVar strArray = toVar(oDataObj);
        int fieldNum = toInt(oFieldNum);
        int valueNum = toInt(oValueNum);
        int subValuePosNum = toInt(oSubValuePosNum);
        // oLocateBy becomes the ordering argument passed to statements.LOCATE; where is the
        // separate position argument.
        int where1 = toInt(oLocateBy);
        jVar fieldName = toVar(oFieldName);
        jVar fieldPosRet = toVar(oFieldPosRet);
        jVar flagPosRet = toVar(oFlagPosRet);

        int returnval = statements.LOCATE(strArray, fieldNum, valueNum, subValuePosNum, fieldName, where1,
                fieldPosRet, flagPosRet, where);
        session.VarCache.reset();
        return returnval;
    }

    public final int LOCATE(Object fieldName, Object data, Object locationInf, int where) {

        // The field name and data swap places for statements.LOCATE: data goes first.
        jVar where1 = toVar(data);
        jVar data1 = toVar(fieldName);
        jVar locationInf1 = toVar(locationInf);

        int returnval = statements.LOCATE(where1, data1, locationInf1, where);
        session.VarCache.reset();
        return returnval;
    }

    public final void MATBUILD(Object oDyn, Object oRA, Object oFieldNum, Object oValueNum, Object oSubValueNum) {
        jVar l_variableDyn = toVar(oDyn);
        jVar l_variableRA = toVar(oRA);
        jVar l_variableFieldNum = toVar(oFieldNum);
        jVar l_variableValueNum = toVar(oValueNum);
        jVar l_variableSubValueNum = toVar(oSubValueNum);
        statements.MATBUILD(l_variableDyn, l_variableRA, l_variableFieldNum, l_variableValueNum, l_variableSubValueNum);
        session.VarCache.reset();
    }

    public final void MAT(Object oArray, String stringData) {
        jVar array = toVar(oArray);
        statements.MAT(array, stringData);
    }

    public final void MAT(Object oArray, Object oArray2) {
        jVar array = toVar(oArray);
        jVar array2 = toVar(oArray2);
        statements.MAT(array, array2);
    }

    public final void MAT(Object oArray, int arraySize) {
        jVar array = toVar(oArray);
        jVar array2 = jVarFactory.get(arraySize);
        statements.MAT(array, array2);
    }

    public final void MATPARSE(Object oDyn, Object oRA, Object delVar, Object oField, Object oValue, Object oSubValue) {
        jVar field = toVar(oField);
        jVar delV = toVar(oDyn);
        jVar ra = toVar(oRA);
        jVar sub = toVar(delVar);
        jVar value = toVar(oValue);
        jVar subValue = toVar(oSubValue);
        // The sub-value output is cleared before parsing.
        subValue.CLEAR();
        statements.MATPARSE(delV, ra, sub, field, value, subValue);
    }

    public final int MATREAD(Object filenum, Object key, Object array, Object lockName, int mode) {

        jVar l_variableFileNum = toVar(filenum);
        jVar l_variableKeyId = toVar(key);
        jVar l_variableMatrix = toVar(array);
        jVar l_variableLockName = toVar(lockName);
        // Lock name is cleared so it reports only this read's lock state.
        l_variableLockName.CLEAR();
        int returnval = statements.MATREAD(l_variableFileNum, l_variableKeyId, l_variableMatrix, l_variableLockName,
                mode);
        session.VarCache.reset();
        return returnval;

    }

    public final int MATREADU(Object filenum, Object key, Object array, Object lockName, int mode) {

        jVar l_variableFileNum = toVar(filenum);
        jVar l_variableKeyId = toVar(key);
        jVar l_variableMatrix = toVar(array);
        jVar l_variableLockName = toVar(lockName);
        // Lock name is cleared so it reports only this read's lock state.
        l_variableLockName.CLEAR();
        int returnval = statements.MATREADU(l_variableFileNum, l_variableKeyId, l_variableMatrix, l_variableLockName,
                mode);
        session.VarCache.reset();
        return returnval;
    }

    public final int MATWRITE(Object matArray, Object fileNum, Object keyId, Object lockName, int mode) {
        jVar l_variableMatArray = toVar(matArray);
        jVar l_variableFileNum = toVar(fileNum);
        jVar l_variableKeyId = toVar(keyId);
        jVar l_variableLockName = toVar(lockName);
        // Lock name is cleared before the write.
        l_variableLockName.CLEAR();
        int returnval = statements.MATWRITE(l_variableMatArray, l_variableFileNum, l_variableKeyId, l_variableLockName,
                mode);
        session.VarCache.reset();
        return returnval;
    }

    public final int MATWRITEU(Object matArray, Object fileNum, Object keyId, Object lockName, int mode) {
        jVar l_variableMatArray = toVar(matArray);
        jVar l_variableFileNum = toVar(fileNum);
        jVar l_variableKeyId = toVar(keyId);
        jVar l_variableLockName = toVar(lockName);
        // Lock name is cleared before the write.
        l_variableLockName.CLEAR();
        int returnval = statements.MATWRITEU(l_variableMatArray, l_variableFileNum, l_variableKeyId, l_variableLockName,
                mode);
        session.VarCache.reset();
        return returnval;
    }

    public final void MSLEEP(Object msLimit) {
        jVar l_Number = toVar(msLimit);
        statements.MSLEEP(l_Number.toLong());
        session.VarCache.reset();
    }

    public final int NOBUF(Object fileNum, int mode) {
        jVar x_fileNum = toVar(fileNum);

        int returnval = statements.NOBUF(x_fileNum, mode);
        session.VarCache.reset();
        return returnval;
    }

    public final int OPEN(Object tableName, Object fileName, Object fileVar, Object createFlag, int openMode) {
        // Without a database the file variable just holds the file name and the open reports
        // success.
        if (session.isRunWithoutDatabase()) {

            toVar(fileVar).set(fileName.toString()); // fileVar keeps the fileName
            return 0; // return 0 here to avoid database access
        }

        jVar l_tableName = toVar(tableName);
        jVar l_fileName = toVar(fileName);

        jVar l_fileVar = toVar(fileVar);
        jVar l_createFlag = toVar(createFlag);
        // Create flag is cleared before the open so a stale value from the caller never survives.
        l_createFlag.CLEAR();

        int returnval = statements.OPEN(l_tableName, l_fileName, l_fileVar, l_createFlag, openMode);
        session.VarCache.reset();
        return returnval;

    }

    public final int OPEN(Object tableName, String fileName, Object fileVar, Object createFlag, int openMode) {

        if (session.isRunWithoutDatabase()) {

            toVar(fileVar).set(fileName); // fileVar keeps the fileName
            return 0; // return 0 here to avoid database access
        }

        jVar l_fileVar = toVar(fileVar);
        jVar l_createFlag = toVar(createFlag);
        l_createFlag.CLEAR();

        int ret;
        // A null table name is passed through as null instead of being wrapped by toVar.
        if (tableName == null) {
            ret = statements.OPEN(null, jVarFactory.get(fileName), l_fileVar, l_createFlag, openMode);
        } else {
            jVar l_tableName = toVar(tableName);
            ret = statements.OPEN(l_tableName, jVarFactory.get(fileName), l_fileVar, l_createFlag, openMode);
        }

        session.VarCache.reset();
        return ret;
    }

    public final int OPENDEV(Object oDeviceName, Object deviceVar, Object oSplfVar, boolean hold,
            int inputFromFile) {

        // Always returns 1 without opening anything.
        return 1;

    }

    public final int OPENPATH(Object pathName, Object fileVar, Object createFlag, int openMode) {
        jVar pathName1 = toVar(pathName);

        jVar fileVar1 = toVar(fileVar);
        jVar createFlag1 = toVar(createFlag);
        createFlag1.CLEAR();

        // The file variable is passed in the file-name slot and the path in the file-variable slot
        // of statements.OPEN.
        int result = statements.OPEN(null, fileVar1, pathName1, createFlag1, openMode);

        session.VarCache.reset();
        return result;
    }

    public final int OPENSEQ(Object filePath, Object fileVar, Object createFlag, boolean backSlashes, int openMode) {
        jVar fileVar1 = toVar(fileVar);

        jVar createFlag1 = toVar(createFlag);

        jVar filePath1 = toVar(filePath);

        int result = statements.OPENSEQ(filePath1, fileVar1, createFlag1, backSlashes, openMode);

        session.VarCache.reset();
        return result;
    }

    public final int OSBREAD(Object varName, Object fileHandle, int fromPosn, int noOfBytes, int inputFromFile) {

        jVar l_variableName = toVar(varName);
        jVar l_fileHandle = toVar(fileHandle);

        int returnval = statements.OSBREAD(l_variableName, l_fileHandle, fromPosn, noOfBytes, inputFromFile);
        session.VarCache.reset();
        return returnval;
    }

    public final int OSCLOSE(Object fileHandle, int inputFromFile) {

        // Always returns 0; the handle is not closed here.
        return 0;

    }

    public final int OSOPEN(Object osFileNAme, Object varName, int openMode, int inputFromFile) {

        jVar l_osFileName = toVar(osFileNAme);
        jVar l_variableName = toVar(varName);

        int returnval = statements.OSOPEN(l_osFileName, l_variableName, openMode, inputFromFile);
        session.VarCache.reset();
        return returnval;
    }

    public final int OSREAD(Object varName, Object varName2, int inputFromFile) {

        // Always returns 1 without reading.
        return 1;

    }

    public final void PAGE(Object oPageText, Object where) {
        jVar l_variablePageText = toVar(oPageText);
        jVar l_variableWhere = toVar(where);
        statements.PAGE(l_variablePageText, l_variableWhere);
        session.VarCache.reset();
    }

    public final void PAGE(Object where) {
        jVar l_variableWhere = toVar(where);
        statements.PAGE(jVarFactory.get(0), l_variableWhere);
        session.VarCache.reset();

    }

    public final void PAGE(int where) {
        jVar nWhere = jVarFactory.get(where);
        statements.PAGE(nWhere, jVarFactory.get(0));
        session.VarCache.reset();
    }

    public final void PAGE() {
        statements.PAGE(jVarFactory.get(0), jVarFactory.get(0));
        session.VarCache.reset();
    }

    public final void PRECISION(Object oNumber) {
        jVar result = toVar(oNumber);
        // Precision is taken from the numeric value, narrowed to int.
        session.setPrecision((int) result.toLong());
        session.VarCache.reset();

    }

    public final void PRECISION(int number) {
        session.setPrecision(number);
        session.VarCache.reset();
    }

    public final void PRINT(Object printWhere, Object item, boolean horizontalTab) {
        // Print destination is narrowed from long to int.
        int iPrintWhere = (int) toVar(printWhere).toLong();
        jVar l_variableItem = toVar(item);

        statements.PRINT(iPrintWhere, l_variableItem, horizontalTab);
        session.VarCache.reset();

    }

    public final void PRINT(int printWhere, int item, boolean horizontalTab) {

        jVar l_variableItem = jVarFactory.get(item);
        statements.PRINT(printWhere, l_variableItem, horizontalTab);
        session.VarCache.reset();
    }

    public final void PRINTER(boolean newPage) {

        statements.PRINTER(newPage);
        session.VarCache.reset();
    }

    public final void PRINTER_CLOSE() {

        statements.PRINTER_CLOSE();
        session.VarCache.reset();
    }

    public final void PRINTER_CLOSE(Object printFlags) {
        jVar l_printerNumber = toVar(printFlags);

        statements.PRINTER_CLOSE(l_printerNumber);
        session.VarCache.reset();
    }

    public final void PRINTER_CLOSE(int printFlags) {
        jVar l_printerNumber = jVarFactory.get(printFlags);

        statements.PRINTER_CLOSE(l_printerNumber);
        session.VarCache.reset();
    }

    public final void PRINTER_RESET() {
        statements.PRINTER_RESET();
        session.VarCache.reset();
    }

    public final void PRINTERR(Object printerNumber, Object text, boolean hold) {

        jVar l_printerNumber = toVar(printerNumber);
        jVar l_text = toVar(text);
        statements.PRINTERR(l_printerNumber, l_text, hold);
        session.VarCache.reset();
    }

    public final void PRINTERR(Object printerNumber, String text, boolean hold) {
        jVar l_printerNumber = toVar(printerNumber);
        statements.PRINTERR(l_printerNumber, jVarFactory.get(text), hold);
        session.VarCache.reset();
    }

    public final void PRINTERR(int printerNumber, Object text, boolean hold) {
        jVar l_text = toVar(text);

        statements.PRINTERR(jVarFactory.get(printerNumber), l_text, hold);
        session.VarCache.reset();
    }

    public final void PRINTERR(int printerNumber, String text, boolean hold) {
        statements.PRINTERR(jVarFactory.get(printerNumber), jVarFactory.get(text), hold);
        session.VarCache.reset();
    }

    public final void PROMPT(Object variable) {

        jVar l_variable = toVar(variable);
        statements.PROMPT(l_variable.toString());
        session.VarCache.reset();
    }

    public final void PROMPT(String variable) {

        statements.PROMPT(variable);
        session.VarCache.reset();
    }

    /**
     * Has no effect.
     */
    public final void RANDOMIZE(Object seed) {
    }

    public final void RANDOMIZE(int seed) {
    }

    public final void RANDOMIZE() {
    }

    public final int READ(Object variableName, Object fileName, Object KeyVar, Object errorFlagVar, int readWhere) {
        // Without a database the read reports success and leaves every argument untouched.
        if (session.isRunWithoutDatabase())
            return 0; // return 0 here to avoid database access

        // Local names do not match roles: the first argument is passed where the record goes, the
        // second where the file goes.
        jVar l_fileName = toVar(variableName);
        jVar l_keyId = toVar(fileName);
        jVar l_KeyVar = toVar(KeyVar);

        jVar l_errorFlagVar;

        int ret;
        // A null error flag is passed on as null; otherwise it is cleared first so it only
        // reflects this read.
        if (errorFlagVar == null) {
            ret = statements.READ(l_fileName, l_keyId, l_KeyVar, null, readWhere);
        } else {
            l_errorFlagVar = toVar(errorFlagVar);
            l_errorFlagVar.CLEAR();
            ret = statements.READ(l_fileName, l_keyId, l_KeyVar, l_errorFlagVar, readWhere);
        }
        session.VarCache.reset();
        return ret;
    }

    public final int READXML(Object variableName, Object stringArg, Object KeyVar, Object errorFlagVar, int readWhere) {

        jVar l_fileName = toVar(variableName);
        jVar stringArg1 = toVar(stringArg);
        jVar l_KeyVar = toVar(KeyVar);

        jVar l_errorFlagVar;

        int ret;
        if (errorFlagVar == null) {
            ret = statements.READXML(l_fileName, stringArg1, l_KeyVar, null, readWhere);
        } else {
            l_errorFlagVar = toVar(errorFlagVar);
            l_errorFlagVar.CLEAR();
            ret = statements.READXML(l_fileName, stringArg1, l_KeyVar, l_errorFlagVar, readWhere);
        }

        session.VarCache.reset();
        return ret;
    }

    public final int READBLK(Object arg1, Object arg2, Object arg3, int arg4) {
        jVar l_arg1 = toVar(arg1);
        jVar l_arg2 = toVar(arg2);
        jVar l_arg3 = toVar(arg3);

        // The third argument is narrowed from long to int before the block read.
        int ret = statements.READBLK(l_arg1, l_arg2, (int) l_arg3.toLong(), arg4);
        session.VarCache.reset();
        return ret;
    }

    public final int READL(Object variableName, Object fileName, Object KeyVar, Object lockNumber, int readWhere) {
        jVar l_fileName = toVar(variableName);
        jVar l_keyId = toVar(fileName);
        jVar l_KeyVar = toVar(KeyVar);
        jVar l_lockNumber = toVar(lockNumber);
        // Lock number is cleared first so a value left from an earlier call is not reported.
        l_lockNumber.CLEAR();

        int ret = statements.READL(l_fileName, l_keyId, l_KeyVar, l_lockNumber, readWhere);
        session.VarCache.reset();
        return ret;
    }

    public final int READLIST(Object listName, Object commandLineNo, Object oCount, int nonClearingSelects) {
        // Delegates to GETLIST, which already clears the count and resets the cache.
        int ret = GETLIST(listName, commandLineNo, oCount, nonClearingSelects);
        session.VarCache.reset();
        return ret;

    }

    public final int READNEXT(Object id, Object where, Object oCount, jVar arrayVar, Object filename, int readWhere) {

        jVar l_id = toVar(id);
        jVar l_where = toVar(where);
        // without a list variable the default select list 0 is used
        if (arrayVar != null) {
            // if the jVar has no list yet but holds data, use its content as list
            if (arrayVar.getSelectList() == null && arrayVar.dCount(AM) >= 1) {
                // Makes the string form current before get_data is checked and the list is built
                // from it.
                arrayVar.makeStringAccurate();
                // if there is no available data return 1
                if (arrayVar.get_data() == null)
                    return 1;
                // fill in the jVar SelectList
                arrayVar.setSelectList(new jSelectList(arrayVar), false);
            }
        } else {
            // Without a list variable the default select list 0 is used.
            arrayVar = session.getSelectList(0);
        }

        jVar l_variableName = toVar(filename);
        // The file-name output is cleared before READNEXT so it carries only this call's result.
        l_variableName.CLEAR();
        int ret = statements.READNEXT(l_id, l_where, arrayVar, l_variableName, readWhere);
        session.VarCache.reset();
        return ret;

    }

    public final int READNEXT(Object id, Object where, Object oCount, int listNumber, Object filename, int readWhere) {
        jVar l_id = toVar(id);
        jVar l_where = toVar(where);

        jVar selectList = null;
        // Only list numbers 0 to 12 are honoured; any other value, including negatives, falls back
        // to list 0.
        if (listNumber >= 0 && listNumber <= 12) {

            selectList = session.getSelectList(listNumber);
        } else {
            selectList = session.getSelectList(0);
        }
        jVar l_variableName = toVar(filename);
        l_variableName.CLEAR();

        int ret = statements.READNEXT(l_id, l_where, selectList, l_variableName, readWhere);
        session.VarCache.reset();
        return ret;

    }

    public final int READSEQ(Object arg1, Object arg2, int arg3) {
        jVar l_arg1 = toVar(arg1);
        jVar l_arg2 = toVar(arg2);

        int ret = statements.READSEQ(l_arg1, l_arg2, arg3);
        session.VarCache.reset();
        return ret;
    }

    public final int READT(Object fileName, Object keyId, int lockFlag) {
        // Always returns 0 without reading.
        return 0;
    }

    public final int READT(int fileVar, Object keyId, int lockFlag) {
        return 0;

    }

}
