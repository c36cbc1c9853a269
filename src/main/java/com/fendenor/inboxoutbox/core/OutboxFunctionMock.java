/*
 * Test double for the outbox class that OutboxEvents calls by name. raiseBusinessEvent writes each
 * event type as a RECID row through the given JDBC connection. It returns the three strings
 * OutboxEvents expects: connection factory, queue name and comma-joined event types. Exceptions
 * are logged, not rethrown, so the message then lists only types appended before the failure.
 */
package com.fendenor.inboxoutbox.core;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

public class OutboxFunctionMock {
    final static Logger logger = LoggerFactory.getLogger("RUNTIME");
    /**
     * Read once when the class initialises, so these are null if OutboxEvents.init has not set the
     * system properties by then.
     */
    public static final String sConnectionFactory = System.getProperty("outboxid.jms.connection.factory");
    public static final String sQueueName = System.getProperty("outboxid.jms.queue.name");
    public static final String sInsertStmt = "INSERT INTO TEST_OUTBOX_TABLE(RECID) VALUES('%s')";
    private static final String sInsertParameterizedStmt = "INSERT INTO TEST_OUTBOX_TABLE(RECID) VALUES(?)";

    public static String[] raiseBusinessEvent(Object conn, Object businessEvents)
            throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer eventTypes = new StringBuffer();
        try {
            // A non-Connection argument leaves both connection and statement null.
            if (conn instanceof Connection) {
                connection = (Connection) conn;
            }
            if (connection != null) {
                statement = connection.prepareStatement(sInsertParameterizedStmt);
            }
            int nBusinessEvents = 0;
            List<BusinessEvent> lBusinessEvents = null;
            if (businessEvents instanceof List) {
                lBusinessEvents = (List<BusinessEvent>) businessEvents;
                if (lBusinessEvents != null) {
                    for (BusinessEvent businessEvent : lBusinessEvents) {
                        nBusinessEvents++;
                        // String.valueOf stores a null event type as the text null.
                        statement.setString(1, String.valueOf(businessEvent.getEventType()));
                        statement.executeUpdate();
                        eventTypes.append(businessEvent.getEventType());
                        // The comma goes in only while the counter is below the list size, so
                        // events A, B, C give A,B,C with no trailing comma.
                        if (nBusinessEvents < lBusinessEvents.size()) {
                            eventTypes.append(",");
                        }
                    }

                }
            }

        } catch (Exception e) {
            logger.error("Exception occured in OutboxFunctionMock : ", e);

        } finally {
            // Closed in finally so the statement is released even when an insert fails.
            if (statement != null) {
                statement.close();
            }
        }
        return new String[] { sConnectionFactory, sQueueName,
                eventTypes.toString() };
    }
}
