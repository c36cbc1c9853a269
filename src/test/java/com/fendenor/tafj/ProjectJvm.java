package com.fendenor.tafj;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts a main class of the project in its own JVM as a user does (java -cp ... -Dtafj.home=HOME
 * MAIN ARGS); arguments starting with -D go to the JVM before the main class.
 */
public final class ProjectJvm {

    /**
     * Only static helpers.
     */
    private ProjectJvm() {
    }

    /** Lays the shipped home's settings (home/conf: tafj.properties, TAFJTrace.properties) into HOME/conf. */
    public static void shippedConf(Path home) throws IOException {
        Files.createDirectories(home.resolve("conf"));
        for (String conf : new String[] { "tafj.properties", "TAFJTrace.properties" }) {
            // Files.copy without REPLACE_EXISTING fails on an existing file, so this runs once per
            // home.
            Files.copy(Paths.get("home/conf", conf), home.resolve("conf").resolve(conf));
        }
    }

    /** Adds the DBTools user dbtest (password Secret#123) to HOME with DBToolsUserManager. */
    public static void dbtoolsUser(Path home) throws Exception {
        // Only the printed result is checked, not the exit code.
        String[] user = run(home, "com.fendenor.tafj.tools.integration.DBToolsUserManager", "--ADD", "-u", "dbtest", "-p", "Secret#123");
        assertTrue(user[1].contains("USER CREATION SUCCESSFUL"), user[1]);
    }

    /** Runs one DBTools console command (-s) as dbtest on HOME; returns as run. */
    public static String[] dbtoolsConsole(Path home, String... command) throws Exception {
        // Five fixed arguments (user, password, -s) come first; the command words follow them.
        String[] all = new String[command.length + 5];
        System.arraycopy(new String[] { "-u", "dbtest", "-p", "Secret#123", "-s" }, 0, all, 0, 5);
        System.arraycopy(command, 0, all, 5, command.length);
        return run(home, "com.fendenor.tafj.tools.integration.DBToolsConsole", all);
    }

    /** Returns {exit code, everything it printed}. */
    public static String[] run(Path home, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dtafj.home=" + home.toAbsolutePath()));
        List<String> rest = new ArrayList<>();
        for (String arg : args) {
            (arg.startsWith("-D") && rest.isEmpty() ? cmd : rest).add(arg);
        }
        cmd.add(mainClass);
        cmd.addAll(rest);
        // Output goes to a unique file in HOME instead of a pipe, so parallel runs never share
        // output and the child never blocks while nobody reads; the main class name is the prefix
        // and is at least three characters long, as the temp-file prefix needs.
        File out = Files.createTempFile(home, mainClass, ".out").toFile(); // two may run at once
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
        assertTrue(p.waitFor(5, TimeUnit.MINUTES));
        return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
    }
}
