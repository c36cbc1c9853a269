package com.fendenor.tafj.jql;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * JQL on dictionary fields on PostgreSQL, when a server is named by -Dtafj.test.postgresql.url
 * (with .username and .password); skipped otherwise. The files of an earlier run are dropped
 * first; TAFJ_VOC and the database functions are made by the first runtime that finds no TAFJ_VOC.
 */
class PostgresqlDictionaryViewTest extends DictionaryViewTest {

    @Override
    List<String> jdbcSettings() {
        String url = System.getProperty("tafj.test.postgresql.url");
        String user = System.getProperty("tafj.test.postgresql.username", "");
        String password = System.getProperty("tafj.test.postgresql.password", "");
        // With no URL the test is skipped, not failed.
        assumeTrue(url != null && !url.isEmpty(), "no PostgreSQL server given by tafj.test.postgresql.url");
        Properties props = new Properties();
        props.setProperty("user", user);
        props.setProperty("password", password);
        try (Connection c = new org.postgresql.Driver().connect(url, props); Statement st = c.createStatement()) {
            // CASCADE also drops objects that depend on these tables, such as views over them.
            st.execute("DROP TABLE IF EXISTS \"F_X\", \"D_F_X\", \"F_Y\", \"D_F_Y\", \"F_NONE\", \"D_F_NONE\", \"F_Z\", \"D_F_Z\", \"F_STANDARD_SELECTION\", "
                    + "\"D_F_STANDARD_SELECTION\" CASCADE");
            // TAFJ_VOC stays (another test's sessions may still read it): only these files' rows go
            try (ResultSet rs = st.executeQuery("SELECT to_regclass('tafj_voc') IS NOT NULL")) {
                rs.next();
                if (rs.getBoolean(1)) {
                    try (PreparedStatement ps = c.prepareStatement("DELETE FROM TAFJ_VOC WHERE RECID IN (?, ?, ?, ?, ?)")) {
                        ps.setString(1, "F.X");
                        ps.setString(2, "F.NONE");
                        ps.setString(3, "F.STANDARD.SELECTION");
                        ps.setString(4, "F.Y");
                        ps.setString(5, "F.Z");
                        ps.execute();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while connecting or cleaning up skips the test.
            assumeTrue(false, "PostgreSQL server at " + url + " not reachable: " + e.getMessage());
        }
        // The runtime settings point at the same server and account as the cleanup above.
        return Arrays.asList("temn.tafj.jdbc.url = " + url, "temn.tafj.jdbc.driver = org.postgresql.Driver",
                "temn.tafj.jdbc.username = " + user, "temn.tafj.jdbc.password = " + password);
    }
}
