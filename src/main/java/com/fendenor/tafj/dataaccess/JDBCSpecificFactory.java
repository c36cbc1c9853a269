/*
 * Maps a driver name to the dialect object (a JDBCSpecific) for a session, through a single shared
 * INSTANCE and a private constructor. In app-server mode the driver string is matched by
 * substring. Otherwise it must be one of the listed exact class names.
 */
package com.fendenor.tafj.dataaccess;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.H2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.MongodbSpecific;
import com.fendenor.tafj.dataaccess.specific.NUODBSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;

public class JDBCSpecificFactory {
    public static JDBCSpecificFactory INSTANCE = new JDBCSpecificFactory();

    private JDBCSpecificFactory() {

    }

    /**
     * An unrecognised driver throws RuntimeException. A null driver throws NullPointerException in
     * both modes, at toLowerCase or at the string switch, and name is not used.
     */
    public JDBCSpecific getJDBCSpecific(jSession session, String name, String driver) {
        if (session.isAppserverMode()) {
            // Lower-casing and stripping all whitespace turns "My H2 Pool" into "myh2pool", which
            // then matches "h2". The checks run in order, so the first key found wins.
            String lowCaseDriver = driver.toLowerCase().replaceAll("\\s+", "");
            if (lowCaseDriver.contains("oracle"))
                return new OracleSpecific(session);
            else if (lowCaseDriver.contains("ibmdataserver"))
                return new DB2Specific(session);
            else if (lowCaseDriver.contains("sqlserver"))
                return new SqlServerSpecific(session);
            else if (lowCaseDriver.contains("h2"))
                return new H2Specific(session);
            else if (lowCaseDriver.contains("nuodb"))
                return new NUODBSpecific(session);
            else if (lowCaseDriver.contains("postgresql"))
                return new PostgresqlSpecific(session);
            else if ("com.mongodb.client.MongoClients".equalsIgnoreCase(lowCaseDriver))
                return new MongodbSpecific(session);
            else
                throw new RuntimeException("Unsuported JDBC Driver : '" + lowCaseDriver + "'");
        } else {
            // Outside app-server mode the match is exact and case-sensitive.
            switch (driver) {
            case "oracle.jdbc.driver.OracleDriver":
                return new OracleSpecific(session);
            case "com.ibm.db2.jcc.DB2Driver":
                return new DB2Specific(session);
            case "com.microsoft.sqlserver.jdbc.SQLServerDriver":
                return new SqlServerSpecific(session);
            case "org.h2.Driver":
                return new H2Specific(session);
            case "com.nuodb.jdbc.Driver":
                return new NUODBSpecific(session);
            case "org.postgresql.Driver":
                return new PostgresqlSpecific(session);
            case "com.mongodb.client.MongoClients":
                return new MongodbSpecific(session);
            default:
                throw new RuntimeException("Unsuported JDBC Driver : '" + driver + "'");
            }
        }
    }
}
