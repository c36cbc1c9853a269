package com.fendenor.tafj.api;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendenor.tafj.ProjectJvm;
import com.fendenor.tafj.api.client.TAFJRuntime;
import com.fendenor.tafj.api.client.impl.TAFJRuntimeFactory;
import com.fendenor.tafj.common.healthcheck.HealthCheck;
import com.fendenor.tafj.common.healthcheck.HealthCheckDetails;

/**
 * The client API's health check on a configuration whose JDBC URL is wrong, in a JVM started as the README starts
 * programs (so without the JVM flags the cache library on the classpath needs): it reports FAILURE with the
 * database's own error.
 */
class HealthCheckTest {

    @TempDir
    Path home;

    /** A client program: runs the health check on conf/bad.properties and prints each test's status and error. */
    public static void main(String[] args) throws Exception {
        TAFJRuntime runtime = TAFJRuntimeFactory.getTAFJRuntime();
        // The second argument selects conf/bad.properties in the home.
        runtime.init(null, "bad", null);
        // Each resource's details are printed, so the test can find the status and the database's
        // exception text.
        for (HealthCheck check : runtime.healthCheck().getHealthChecks()) {
            for (HealthCheckDetails details : check.getHealthCheckDetails()) {
                System.out.println(check.getResource() + " " + details.getStatus() + " " + details.getException());
            }
        }
    }

    /** What the client program prints with the given JDBC URL in conf/bad.properties. */
    String healthCheck(String url) throws Exception {
        Files.createDirectories(home.resolve("conf"));
        String conf = new String(Files.readAllBytes(Path.of("home/conf/tafj.properties")), StandardCharsets.UTF_8);
        // (?m) lets ^ and $ match each line; only a line spelled exactly "temn.tafj.jdbc.url = "
        // is replaced. The URL goes into a replacement string, where $ or \ would be read
        // specially; these URLs contain neither.
        Files.write(home.resolve("conf/bad.properties"),
                conf.replaceAll("(?m)^temn.tafj.jdbc.url = .*$", "temn.tafj.jdbc.url = " + url).getBytes(StandardCharsets.UTF_8));
        Files.copy(Path.of("home/conf/TAFJTrace.properties"), home.resolve("conf/TAFJTrace.properties"));
        // The child runs this class's main, which is found because the test classes are on the
        // class path.
        return ProjectJvm.run(home, HealthCheckTest.class.getName())[1];
    }

    @Test
    void wrongJdbcUrlGivesFailureWithTheDatabaseError() throws Exception {
        // The database itself rejects a relative path in the URL, and its message must reach the
        // report.
        String out = healthCheck("jdbc:h2:relative/nowhere");
        assertTrue(out.contains("DATABASE FAILURE") && out.contains("implicitly relative"), out);
        // A missing class would mean the check failed before it reached the database.
        assertFalse(out.contains("NoClassDefFoundError"), out);
    }

    @Test
    void aUrlTheDriverDoesNotTakeGivesFailure() throws Exception {
        // No driver accepts this URL, so DriverManager's own message is expected.
        String out = healthCheck("jdbc:nosuch:x");
        assertTrue(out.contains("DATABASE FAILURE") && out.contains("No suitable driver found for jdbc:nosuch:x"), out);
        assertFalse(out.contains("NoClassDefFoundError"), out);
    }
}
