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

    private ProjectJvm() {
    }

    /** Lays the shipped home's settings (home/conf: tafj.properties, TAFJTrace.properties) into HOME/conf. */
    public static void shippedConf(Path home) throws IOException {
        Files.createDirectories(home.resolve("conf"));
        for (String conf : new String[] { "tafj.properties", "TAFJTrace.properties" }) {
            Files.copy(Paths.get("home/conf", conf), home.resolve("conf").resolve(conf));
        }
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
        File out = Files.createTempFile(home, mainClass, ".out").toFile(); // two may run at once
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
        assertTrue(p.waitFor(5, TimeUnit.MINUTES));
        return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
    }
}
