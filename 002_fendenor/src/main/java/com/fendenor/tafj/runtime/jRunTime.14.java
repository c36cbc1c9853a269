package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.dynArray.Entry;
import com.fendenor.tafj.common.jPosition;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.metrics.MetricFacade;
import com.fendenor.tafj.rules.RulesEngineFacade;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class jRunTime extends jBaseInternalFunctions implements Constants
{
    final static Logger logger = LoggerFactory.getLogger("RUNTIME");

    public jSession session = null;

    public jAtVariable atVar = null;

    /////////////////////////////////////////////////////////////////////
    // ------ Special runtime SET functions ------
    // -------------------------------------------------------------------
    // -- Set a value (String and CharArray values use their own setters)
    // -- and reset the variable cache afterwards
    // -------------------------------------------------------------------
    public final void set(jVar varRef, Object val)
    {
        // String and CharArray take their own setters; any other value goes through the general
        // setter with no position.
        if (val instanceof String)
            varRef.set(((String) val));
        else
            if (val instanceof CharArray)
                varRef.set(((CharArray) val));
            else
                varRef.set(val, null);
        // The variable cache is reset after every set made through this class.
        session.VarCache.reset();
    }

    // -------------------------------------------------------------------
    // -- Set a value using the jPosition object from the caller
    // -- and reset the variable cache afterwards
    // -------------------------------------------------------------------
    public final void set(final jVar varRef, Object val, jPosition pos)
    {
        varRef.set(val, pos);
        session.VarCache.reset();
    }

    // ---------------------------------------------------------------------
    // Statistics for runtime methods
    // --------------------------------------------------------------------
    private static boolean RUNTIME_STATS = false;

    private static long TICK_T = 0;

    public static long TICK_Count = 0;

    public static void startTick()
    {
        if (!RUNTIME_STATS) return;
        TICK_Count++;
        TICK_T = System.nanoTime();
    }

    public static long stopTick()
    {
        if (!RUNTIME_STATS) return 0;
        TICK_Count--;
        // Ticks nest: only the outermost stopTick (count back to 0) returns elapsed time; inner
        // calls return 0. The counter and start time are static and shared by all threads.
        if (TICK_Count > 0) {
            return 0;
        }

        long dt = System.nanoTime() - TICK_T;
        TICK_T = 0;
        return dt;
    }

    private static String convertStatName(String name)
    {
        // Stat fields are named like OP_ADD_TIME or READ_CALL; both suffixes become ")" so the
        // TIME and CALL fields of one keyword map to the same table key.
        name = name.replace("_TIME", ")").replace("_CALL", ")");
        int pos = name.indexOf("_");
        // The first underscore after position 0 becomes "(" and later ones become spaces, e.g.
        // "READ_NEXT_ITEM_CALL" gives "READ(NEXT ITEM)". A name with no underscore, or one
        // starting with it, is only upper-cased.
        if (pos > 0) {
            // Names starting with "op_" keep their first underscore, so the split moves to the
            // second one: "op_add_x_TIME" gives "OP_ADD(X)". With no second underscore, pos
            // becomes -1 and substring throws.
            if (name.startsWith("op_"))
                pos = name.indexOf("_", pos + 1);
            name = name.substring(0, pos) + "(" + name.substring(pos + 1).replace("_", " ");
        }
        return name.toUpperCase();
    }

    public static void dumpStats(jSession session) throws IOException
    {
        if (!RUNTIME_STATS) return;
        File destination = new File(TAFJSystem.getInstance().getHome(), "stats");
        if (!destination.exists()) destination.mkdirs();// Create folder if not exist
        String sessionID = "NA";
        if (session != null) sessionID = String.valueOf(session.getSessionID());
        File statFile = new File(destination, "RUNTIME_Stats_" + sessionID + ".csv");
        // An existing stats file is never overwritten; a suffix _1, _2, ... is tried until a free
        // name turns up.
        for (int i = 1; statFile.exists(); i++)
            statFile = new File(destination, "RUNTIME_Stats_" + sessionID + "_" + i + ".csv");
        java.io.PrintStream p = new java.io.PrintStream(statFile);
        p.println("Keyword,TotalTime(nano),Count");

        HashMap<String, String> table = new HashMap<String, String>();
        Field[] fields = jRunTime.class.getDeclaredFields();
        for (Field f : fields) {
            String name = f.getName();
            // The TIME pass runs first, so each row is "time,count". A keyword with only a CALL
            // field gets time "0"; one with only a TIME field has no count column.
            if (name.endsWith("_TIME") == false) continue;
            try {
                // Only static long fields can be read with a null instance; other matching fields
                // throw and are skipped in silence.
                table.put(convertStatName(name), String.valueOf(f.getLong(null)));
            }
            catch (Exception e) {
            }
        }

        for (Field f : fields) {
            String name = f.getName();
            if (name.endsWith("_CALL") == false) continue;
            try {
                name = convertStatName(name);
                String value = table.get(name);
                if (value == null) value = "0";
                value += "," + f.getLong(null);
                table.put(name, value);
            }
            catch (Exception e) {
            }
        }
        // Keys are sorted so the CSV rows come out in the same order on each run.
        String keywords[] = new ArrayList<String>(table.keySet()).toArray(new String[0]);
        Arrays.sort(keywords);
        for (String item : keywords) {
            String values = table.get(item);
            p.println(item + "," + values);
        }

        p.println();
        p.println("Created Read Statment : " + jTable.readStatementCount);
        p.println("Created Merge Statment : " + jTable.mergeStmtCount);
        p.println("Total Inserts : " + jTable.TotalInserts);
        p.println("Total Update : " + jTable.TotalUpdates);
        p.println("Total wrong guess on Inserts : " + jTable.WrongGuessesInsert);
        p.println("Total wrong guess on Updates : " + jTable.WrongGuessesUpdate);

        p.flush();
        p.close();
        return;
    }

    public final jVar DUMPVAR(jVar arg)
    {
        StringBuilder buf = new StringBuilder();
        arg.dumpVar(buf);
        System.out.println(buf.toString());
        return jVarFactory.get(buf.toString());
    }

    @Override
    public jVar CALLJEE(Object destination, Object object)
    {
        // An empty message counts as success (0) and nothing is sent.
        jVar vParameters = toVarNoCache(object);
        boolean bResult = false;
        DynArray replies = null;

        if (!session.isAppserverMode())
        {
            logger.error("CALLJEE statement must be used within an application server context");
            bResult = false;
        }
        else if (vParameters.length() == 0)
        {
            bResult = true;
        }
        else
        {
            String jdsn = toVarNoCache(destination).toString();
            if (logger.isInfoEnabled()){
                logger.info("Entering CALLJEE - destination: " + jdsn + " - message: " + vParameters.toString());
            }

            boolean bTECMessage = false;
            
            // An empty destination or "T24MONITOR" sends to the TEC topic from configuration
            // instead of a JMS queue.
            if (jdsn == null || jdsn.length() == 0 || jdsn.equals("T24MONITOR"))
            {
                jdsn = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_TOPIC_TEC.getKey(),
                        TAFJPropertyDefinition.APPSERVER_TOPIC_TEC.getDefaultValue()); // TEC topic name
                bTECMessage = true;
            }
            
            long timestamp = System.currentTimeMillis();
            jVar vMessage;
            String msgtype;
            int ix;

            if (bTECMessage)
            {
                msgtype = JMSUtilities.MessageType.TypeLogger.toString();
                // Each field-mark field of the parameters is published as its own message. All of
                // them share one timestamp, and bResult keeps only the last publish result.
                int mvCnt = vParameters.dCount(FM);
                for (ix = 1; ix <= mvCnt; ix++)
                {
                    vMessage = session.VarCache.get(); // Get messages
                    jVar vTypeAux = session.VarCache.get(); // Store tmp value of message type
                    session.jvHelper.getByRef(vMessage, vParameters, ix, 0,0);

                    // If value 3 of field 1 is set, it replaces the message type for this message
                    // and every later one in the loop, and value 6 becomes the payload. Otherwise
                    // the whole field is sent as is.
                    session.jvHelper.getByRef(vTypeAux, vMessage, 1, 3, 1);
                    if (vTypeAux.length() > 0) {
                        msgtype = vTypeAux.toString(); // The new JMS message TYPE
                        if (logger.isInfoEnabled()){
                            logger.info("TEC JMS Type : "+msgtype);
                        }
                        session.jvHelper.getByRef(vTypeAux, vMessage, 1, 6, 0); // Get the message
                        vMessage.set(vTypeAux);
                    }

                    bResult = JMSUtilities.INSTANCE.publishMessages(jdsn, vMessage.toString(), msgtype, "0",
                            timestamp, session.getHostname() + "-" + session.getVersion(),session.getSessionID(), msgtype.toString() );
                }
            }
            else
            {
                if (!session.runUnderGlobalTransaction())
                {
                    logger.warn("CALLJEE statement must be used within a global transaction");
                }

                String connectionFactory = null, replyQueue = null;
                // The destination may hold up to three VM-separated parts: destination, connection
                // factory, reply queue. Any other count returns 1 without sending.
                String[] jmsParams = jdsn.split(String.valueOf(ConstantsBasic.VM));
                if (jmsParams.length < 1 || jmsParams.length > 3) {
                    logger.error("CALLJEE requested with wrong JMS parameters: " + jdsn);
                    return jVarFactory.get(1);
                }

                if (jmsParams.length >= 2) {
                    jdsn = jmsParams[0];
                    connectionFactory = jmsParams[1];
                    if (logger.isInfoEnabled()){
                        logger.info("CALLJEE requested on connection factory: " + connectionFactory + " destination is: " + jdsn);
                    }
                    if (jmsParams.length == 3) {
                        replyQueue = jmsParams[2];
                        if (logger.isInfoEnabled()){
                            logger.info("CALLJEE replyQueue is specified: " + replyQueue);
                        }
                    }
                }
                String[] pending = JMSUtilities.INSTANCE.sendMessage(session, jdsn, replyQueue, connectionFactory, vParameters);
                // A reply array longer than one means element 0 is a status and the rest are
                // replies, stored as fields 1..n. A single element is a status where "0" means
                // success.
                if (pending.length > 1)
                {
                    replies = new DynArray();
                    for (int i = 1, n = 1; i < pending.length; i++) {
                        replies.set(pending[i], n++, 0,0);
                    }
                }
                else
                {
                    bResult = "0".equals(pending[0]);
                }
            }
        }

        // Return results
        if (bResult)
        {
            return jVarFactory.get(0);
        }
        else
        {
            // Return values: 0 on success, the reply dynamic array when replies came back,
            // otherwise 1 (including outside an application server).
            if (replies != null)
            {
                return jVarFactory.get(replies);

            }
            else
            {

                return jVarFactory.get(1);

            }
        }
    }

    public String getExpressionValue(jRunTime jRunTime)
    {
        return "N/A";
    }

    private void handleException(Exception e)
    {
        if (session != null && session.oTest != null) session.oTest.setException(e);

        AssertionEvent assertionFailEvent = new AssertionEvent(getBASICName(), AssertionEvent.STATUS.ERROR, -1);
        assertionFailEvent.setMessage(e.getMessage());
        raiseEvent(RuntimeEventListener.EVENT_TYPE.ERROR, assertionFailEvent);
    }

    public String getSSRecordFieldValue(String selectionKey, String fieldName)
    {
        jVar setting, fileHandle, fields, fld, fldType, fldNo, key, res;

        setting = session.VarCache.get();
        fileHandle = session.VarCache.get();
        fields = session.VarCache.get();
        fld = session.VarCache.get();
        fldType = session.VarCache.get();
        fldNo = session.VarCache.get();

        key = session.VarCache.get(selectionKey);
        res = session.VarCache.get(selectionKey);

        if (OPEN(null, "F.STANDARD.SELECTION", fileHandle, null, 2) == 0)
        {
            if (READ(fields, fileHandle, key, setting, 2) == 0)
            {

                // Field 1 of the record lists field names; fld becomes the position found and is
                // used as the value index into fields 2 (type) and 3 (number).
                LOCATE(fieldName, fields, 1, 1, 0, null, null, fld, 3);
                set(fldType, get(fields, 2, fld, 0));
                set(fldNo, get(fields, 3, fld, 0));
                if ((fldNo.equals("0")) || (fldNo.equals("@ID")))
                {
                    set(res, this.atVar.ID);

                }
                else
                {
                    if (!fldType.equals("I"))
                    {

                        set(res, get(this.atVar.RECORD, fldNo, 0, 0));
                    }
                }
            }
        }
        return (res.toString());
    }

    /**
     * Turns "key<VM>value<FM>key<VM>value..." into typed entries: values that parse as long become
     * Long, "true"/"false" in any case become Boolean, anything else stays String. The input is
     * XML-encoded first, so the strings hold encoded text.
     */
    public ArrayList<Entry> DYNTOXVEC(jVar dataVar)
    {
        ArrayList<Entry> params = new ArrayList<Entry>();

        CharArray charsarray = Util.XMLEncode(dataVar.getCharArrayRefX());
        int offset = charsarray.getOffset();
        int lenght = charsarray.length();
        char[] chars = new char[lenght];
        charsarray.getChars(offset, lenght, chars, 0);
        String str = new String(chars);
        int start = 0, end;
        String key = null, value = null;

        try
        {
            for (end = 0; end < chars.length; end++)
            {
                if (chars[end] == FM || chars[end] == AM)
                {
                    // A mark at index 0 gives no value. A value found after a mark reuses the last
                    // key, so a pair with no VM repeats the previous key, or null if none has come
                    // yet.
                    if (end != 0) value = str.substring(start, end);

                    start = end + 1;
                }
                else if (chars[end] == VM)
                {
                    key = str.substring(start, end);
                    start = end + 1;
                }
                else if (end + 1 == chars.length)
                {
                    value = str.substring(start, end + 1);
                }

                // Empty values are skipped, so "a<VM><FM>" adds no entry.
                if (value != null && value.length() > 0)
                {
                    Entry entry = null;
                    Object oValue = null;
                    try
                    {
                        Long lValue = Long.parseLong(value);
                        entry = new Entry(key, lValue);
                    }
                    catch (Exception ex)
                    {
                        if (value.toLowerCase().equals("false") || value.toLowerCase().equals("true"))
                        {
                            Boolean blValue = Boolean.parseBoolean(value);
                            entry = new Entry(key, blValue);
                        }
                        else
                        {
                            entry = new Entry(key, value);
                        }
                    }

                    params.add(entry);
                    value = null;
                }

            }
        }
        catch (Exception e)
        {
            logger.error("DYNTOXMLEXT error", e);
        }

        return params;
    }

    /**
     * ruleName holds class name, rule reference and subject in fields 1 to 3. The result puts row
     * index+1 of the engine output into field index+1 with one value per column; only the first
     * three rows are read. On any error an empty variable is returned.
     */
    public jVar RulesEvaluator(Object ruleName, Object facts)
    {
        Object[][] informations = null;

        try
        {
            jVar ruleInformation = toVarNoCache(ruleName);
            ArrayList<Entry> params = DYNTOXVEC(toVar(facts));
            String className = get(ruleInformation, 1L, 0, 0).toString();
            String ruleRef = get(ruleInformation, 2L, 0, 0).toString();
            String subject = get(ruleInformation, 3L, 0, 0).toString();

            informations = RulesEngineFacade.getInstance().evaluate(className, ruleRef, subject, params);
        }
        catch (Exception e)
        {
            logger.error("Exception processing RulesEvaluator", e);
        }

        jVar result = jVarFactory.get();
        if (informations != null)
        {
            for (int index = 0; index < 3; index++)
            {
                for (int i = 0; i < informations[index].length; i++)
                {

                    if (informations[index][i] != null)
                    {
                        set(result, index + 1, i + 1, 0, informations[index][i].toString());
                    }
                    else
                    {
                        set(result, index + 1, i + 1, 0, "");
                    }

                }
            }
        }
        return result;
    }

    public jVar GetRulesFromServer()
    {
        Object[][] informations = null;

        try
        {
            informations = RulesEngineFacade.getInstance().getRulesFromServer();
        }
        catch (Exception e)
        {
            logger.error("Exception processing RulesEvaluator", e);
        }

        jVar result = jVarFactory.get();
        if (informations != null)
        {
            for (int index = 0; index < informations.length; index++)
            {
                for (int i = 0; i < informations[index].length; i++)
                {
                    // Column 3 (the fourth) holds an array of parameters, written as subvalues of
                    // value 4 instead of a single value.
                    if (i != 3)
                    {
                        if (informations[index][i] != null)
                        {
                            set(result, index + 1, i + 1, 0, informations[index][i].toString());
                        }
                        else
                        {
                            set(result, index + 1, i + 1, 0, "");
                        }
                    }
                    else
                    {

                        Object[] parameters = ((Object[]) informations[index][i]);
                        for (int j = 0; j < parameters.length; j++)
                        {
                            if (parameters[j] != null)
                            {
                                set(result, index + 1, i + 1, j + 1, parameters[j].toString());
                            }
                            else
                            {
                                set(result, index + 1, i + 1, j + 1, "");
                            }

                        }
                    }

                }
            }
        }
        return result;
    }

    public jVar METRICEvent(Object name, Object type, Object unit, Object value, Object data, Object toJSON)
    {
        String eventName = toVar(name).toString();
        String ctype = toVar(type).toString().toLowerCase();
        String metricName = toVar(unit).toString();
        long valueMetric = toVar(value).toLong();
        String metricLevel = toVar(data).toString();
        String metricDesc = toVar(toJSON).toString();

        try
        {
            // This result is discarded; ctype was already lower-cased when it was read.
            ctype.toLowerCase();

            // The checks use contains and are not exclusive, so one type string such as
            // "counter,gauge" can fire several metrics.
            if (ctype.contains("counter")) MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).incCounter(
                    eventName, valueMetric);
            if (ctype.contains("gauge")) MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGauge(eventName,
                    valueMetric);
            if (ctype.contains("log")) MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setEvent(
                    session.getBusinessId(), eventName, metricName, metricLevel, valueMetric, metricDesc);
            if (ctype.contains("clock.start")) MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).startTimer(
                    eventName);
            if (ctype.contains("clock.stop")) MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).stopTimer(
                    eventName);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICEvent", e);
        }

        // All metric calls return 0 even after an error; failures only reach the log.
        return session.VarCache.get(0);
    }

    public jVar TecEvent(Object eventName, Object unit, Object identifer, Object data)
    {
        try
        {
            String metricName = toVar(unit).toString();
            long valueMetric = toVar(identifer).toLong();
            String eventId = toVar(eventName).toString();
            ArrayList<Entry> params = DYNTOXVEC(toVar(data));
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setEvent(session.getBusinessId(), eventId,
                    metricName, valueMetric, params);
        }
        catch (Exception e)
        {
            logger.error("Exception processing TecEvent", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICIncCounter(Object object, Object name)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();

        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).incCounter(eventName);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICIncCounter", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICIncCounter(Object object, Object name, Object value)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        long eventValue = toVar(value).toLong();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).incCounter(eventName, eventValue);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICIncCounter", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICSetGauge(Object object, Object name, Object value)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        // Read as int and widened to long, so values outside the int range are changed before they
        // are sent.
        long eventValue = toVar(value).toInt();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGaugeAPM(eventName, eventValue);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICSetGauge", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICIncGaugePerSecond(Object object, Object name)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGaugeAPMS(eventName, 1L);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICIncGaugePerSecond", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICSetTimerSecond(Object object, Object name, Object value)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        long eventValue = toVar(value).toLong();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGaugeTPS(eventName, 1, eventValue);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICSetTimerSecond", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICSetTimerMilliSecond(Object object, Object name, Object value)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        long eventValue = toVar(value).toLong();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGaugeTPMS(eventName, 1, eventValue);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICSetTimerMilliSecond", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICSetClockStart(Object object, Object name)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).startTimer(eventName);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICSetClockStart", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICSetClockStop(Object object, Object name)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).stopTimer(eventName);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICSetClockStop", e);
        }
        return session.VarCache.get(0);
    }

    public jVar METRICSetGaugeAveragePerSecond(Object object, Object name)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGaugeAPS(eventName, 1L);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICSetGaugeAveragePerSecond", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICSetGaugeAveragePerSecond(Object object, Object name, Object value)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        long metricValue = toVar(value).toLong();

        try
        {

            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGaugeAPS(eventName, metricValue);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICSetGaugeAveragePerSecond", e);
        }

        return session.VarCache.get(0);
    }
}
