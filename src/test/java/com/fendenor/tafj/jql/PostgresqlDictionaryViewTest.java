package com.fendenor.tafj.jql;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The dictionary view jobs on PostgreSQL, when a server is named by -Dtafj.test.postgresql.url
 * (with .username and .password); skipped otherwise. The tables of an earlier run are dropped
 * first, so that the database is new to the runtime.
 */
class PostgresqlDictionaryViewTest extends DictionaryViewTest {

    @Override
    List<String> jdbcSettings() {
        String url = System.getProperty("tafj.test.postgresql.url");
        String user = System.getProperty("tafj.test.postgresql.username", "");
        String password = System.getProperty("tafj.test.postgresql.password", "");
        assumeTrue(url != null && !url.isEmpty(), "no PostgreSQL server given by tafj.test.postgresql.url");
        Properties props = new Properties();
        props.setProperty("user", user);
        props.setProperty("password", password);
        try (Connection c = new org.postgresql.Driver().connect(url, props); Statement st = c.createStatement()) {
            st.execute("DROP TABLE IF EXISTS TAFJ_VOC, TAFJ_LOCKS, \"TAFJ_VIEWDEP\", \"F_X\", \"D_F_X\", \"F_NONE\", "
                    + "\"D_F_NONE\", \"F_STANDARD_SELECTION\", \"D_F_STANDARD_SELECTION\" CASCADE");
        } catch (Exception e) {
            assumeTrue(false, "PostgreSQL server at " + url + " not reachable: " + e.getMessage());
        }
        return Arrays.asList("temn.tafj.jdbc.url = " + url, "temn.tafj.jdbc.driver = org.postgresql.Driver",
                "temn.tafj.jdbc.username = " + user, "temn.tafj.jdbc.password = " + password);
    }
}
